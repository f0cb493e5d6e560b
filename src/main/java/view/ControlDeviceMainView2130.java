/*
 * Builds a fixed-layout Swing window for one three-channel device and drives it with hex command
 * strings built by CreateCMDHelper and sent through BusinessOperate. setLastView (or
 * setViewShow(true)) must run first: it stores the device and sends the 2D query, whose reply
 * analysisData hands to analysisInitData, which fills every control and only then attaches the
 * listeners, so user edits become set commands while programmatic updates send nothing. Every
 * outgoing command goes through SendDataOrTimeOut, which resends it every two seconds until a
 * reply with the same command code arrives, and after three unanswered sends shows a dialog and
 * leaves the window. Once the initial data arrives, a one-second timer sends the 29 query, and its
 * replies update the bar chart, the six readouts and the T_Crest labels. Replies for this device
 * are also forwarded to the phase and alarm history windows this frame opens.
 */
package view;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoCache;

import helper.FindDeviceMacIp08K;
import helper.NetworkUtilsUDP;

import item.PartPanel;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalSliderUI;

import tcp.BusinessOperate;

public class ControlDeviceMainView2130 extends JFrame {

	private JPanel contentPane;
	private JLabel labelTitle;


	/**
	 * Shared by every instance and reassigned in each constructor from
	 * BaseVolume.NOW_LANGUAGE_TYPE, so all getTextByKey lookups use the language chosen when the
	 * latest frame was built.
	 */
	private static ResourceBundle rs = null;

	/**
	 * Drives the once-a-second 29 query. A cancelled java.util.Timer cannot schedule again, so
	 * StartQueryXinHaoZaoYin replaces it with a new Timer each time polling restarts; the close
	 * paths only cancel it.
	 */
	Timer ReadState = new Timer();

	/**
	 * Launch the application.
	 */
    public static void main(String[] args) {
        // Builds the frame on the Swing event thread; nowDevice stays null until setLastView
        // supplies a device, and the close handlers and command builders all read it.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    ControlDeviceMainView2130 frame = new ControlDeviceMainView2130();
                    frame.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
	 * Create the frame.
	 */
	public ControlDeviceMainView2130() {
		// 设置窗口不可改变大小
		setResizable(false);
		// 设置窗口右上方关闭按钮事件
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// The 900x720 size is what getSize reads further down for centring; the 100,100 origin is
		// replaced by that setLocation call.
		setBounds(100, 100, 900, 720);
		setTitle("AM Manager V4.1.2");
		ImageIcon icon = new ImageIcon("./res/img_normal.png");
		setIconImage(icon.getImage());

		//取消窗口关闭默认动作
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// DO_NOTHING_ON_CLOSE, set just above, replaces EXIT_ON_CLOSE, so closing is handled
		// entirely here: stop polling and any pending resend, close the serial port if the device
		// has one, show the window this frame was opened from, then dispose.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				StartQueryXinHaoZaoYin(false);
				SendDataOrTimeOut("", false);
				ReadState.cancel();
				if (nowDevice.getSerialPort() != null) {
					nowDevice.getSerialPort().close();
				}

				// isDeviceListView, stored by setLastView, selects which parent window is shown
				// again.
				if (isDeviceListView) {
					DeviceListView.getSelf().setViewShow(true);
				} else {
					GroupManageView.getSelf().setViewShow(false);
				}
				dispose();
			}
		});

		// Any language code other than C falls back to the English bundle.
		if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			rs = ResourceBundle.getBundle("language", Locale.CHINA);//指定中文
		} else {
			rs = ResourceBundle.getBundle("language", Locale.ENGLISH);//指定英文
		}
		// Publishes this frame for getSelf; every construction overwrites it, so getSelf returns
		// the most recently built frame.
		controlDeviceMainView = this;
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// Centres the frame on screen: on a 1920x1080 screen the origin becomes ((1920-900)/2,
		// (1080-720)/2) = (510, 180).
		setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);// 居中显示
		setContentPane(contentPane);

		// Back button; its click runs the same teardown as the window close handler.
		PartPanel partPanel = new PartPanel();
		partPanel.setBounds(10, 7, 84, 34);
		partPanel.setValue(new ImageIcon("./res/img_left.png"),
				BaseVolume.getTextByKey("fan_hui", rs), new Color(0, 185, 234), new Color(0, 160, 201), null);
		// A null layout makes each child's setBounds its absolute position inside contentPane,
		// which every component below relies on.
		contentPane.setLayout(null);

		// Row of six numeric readouts under the receiver chart, a left and a right value for each
		// channel, rewritten by every 29 reply.
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setBounds(502, 390, 357, 20);
		contentPane.add(panel);
		panel.setLayout(null);

		lbCH1L = new JLabel("0");
		lbCH1L.setHorizontalAlignment(SwingConstants.CENTER);
		lbCH1L.setBounds(7, 0, 40, 20);
		panel.add(lbCH1L);

		lbCH1R = new JLabel("0");
		lbCH1R.setHorizontalAlignment(SwingConstants.CENTER);
		lbCH1R.setBounds(62, 0, 40, 20);
		panel.add(lbCH1R);

		lbCH2L = new JLabel("0");
		lbCH2L.setHorizontalAlignment(SwingConstants.CENTER);
		lbCH2L.setBounds(126, 0, 40, 20);
		panel.add(lbCH2L);

		lbCH2R = new JLabel("0");
		lbCH2R.setHorizontalAlignment(SwingConstants.CENTER);
		lbCH2R.setBounds(183, 0, 40, 20);
		panel.add(lbCH2R);

		lbCH3L = new JLabel("0");
		lbCH3L.setHorizontalAlignment(SwingConstants.CENTER);
		lbCH3L.setBounds(246, 0, 40, 20);
		panel.add(lbCH3L);

		lbCH3R = new JLabel("0");
		lbCH3R.setHorizontalAlignment(SwingConstants.CENTER);
		lbCH3R.setBounds(300, 0, 40, 20);
		panel.add(lbCH3R);

		// Same teardown sequence as windowClosing; a change to one of them needs the same change
		// in the other to keep both exits consistent.
		partPanel.setOnClickListener(new PartPanel.ClickListener() {
			@Override
			public void onClickListener() {
				StartQueryXinHaoZaoYin(false);
				SendDataOrTimeOut("", false);
				ReadState.cancel();
				if (nowDevice.getSerialPort() != null) {
					nowDevice.getSerialPort().close();
				}

				if (isDeviceListView) {
					DeviceListView.getSelf().setViewShow(true);
				} else {
					GroupManageView.getSelf().setViewShow(false);
				}
				dispose();
			}
		});
		contentPane.add(partPanel);

		partPanelConfigNetWork = new PartPanel();
		partPanelConfigNetWork.setBounds(765, 7, 119, 34);
		partPanelConfigNetWork.setValue(new ImageIcon("./res/img_net.png"),
				BaseVolume.getTextByKey("peizhi_wangluo", rs), new Color(0, 185, 234), new Color(0, 160, 201), null);
		// Stops polling and pending resends, then swaps this frame for the network configuration
		// window, created once and reused; setVisible(false) hides this frame without disposing
		// it, so its state survives the round trip.
		partPanelConfigNetWork.setOnClickListener(new PartPanel.ClickListener() {
			@Override
			public void onClickListener() {
				StartQueryXinHaoZaoYin(false);
				SendDataOrTimeOut("", false);
				if (configNetWorkView == null) {
					configNetWorkView = new ConfigNetWorkView();
				}
				if (!configNetWorkView.isVisible()) {
					configNetWorkView.setVisible(true);
					configNetWorkView.setLastView(true);
					setVisible(false);
				}
			}
		});
		contentPane.add(partPanelConfigNetWork);

		// Replaced by setLastView with the device name, MAC and link details.
		labelTitle = new JLabel("设备名称/串口控制");
		labelTitle.setBounds(0, 0, 900, 48);
		labelTitle.setOpaque(true);
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setForeground(Color.WHITE);
		labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		labelTitle.setBackground(new Color(0, 204, 255));
		contentPane.add(labelTitle);

		// Replaced with the decimal device ID when setLastView or setViewShow(true) runs.
		lbDeviceID = new JLabel("ID：1000000");
		lbDeviceID.setBounds(297, 58, 300, 25);
		lbDeviceID.setHorizontalAlignment(SwingConstants.CENTER);
		lbDeviceID.setFont(new Font("微软雅黑", Font.BOLD, 16));
		contentPane.add(lbDeviceID);

		// Replaced by analysisInitData with the version bytes of the 2D reply.
		lbNowVerInfo = new JLabel("Ver No：V1 181207");
		lbNowVerInfo.setBounds(702, 58, 182, 25);
		lbNowVerInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		lbNowVerInfo.setFont(new Font("微软雅黑", Font.BOLD, 14));
		contentPane.add(lbNowVerInfo);

		lblState = new JLabel("Device State：");
		lblState.setBounds(10, 58, 109, 25);
		lblState.setFont(new Font("微软雅黑", Font.BOLD, 14));
		contentPane.add(lblState);

		panelReceiver = new JPanel();
		panelReceiver.setOpaque(false);
		panelReceiver.setBounds(454, 85, 430, 370);
		panelReceiver.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Receiver",
				TitledBorder.LEADING, TitledBorder.TOP, new Font("微软雅黑", Font.PLAIN, 14), new Color(0, 0, 0)));
		panelReceiver.setBackground(Color.WHITE);
		// A 1x1 grid lets the chart panel fill the Receiver box; the 29 handler relies on the box
		// holding only that one child.
		panelReceiver.setLayout(new GridLayout(1, 1, 10, 10));
		contentPane.add(panelReceiver);

		// The readout labels and the first bar chart come from the same six values, ordered CH1
		// L/R, CH2 L/R, CH3 L/R, so they agree until a 29 reply rewrites both.
		ArrayList<Integer> listI = new ArrayList<>();
		listI.add(120);
		listI.add(250);
		listI.add(330);
		listI.add(440);
		listI.add(570);
		listI.add(690);
		lbCH1L.setText(listI.get(0).toString());
		lbCH1R.setText(listI.get(1).toString());
		lbCH2L.setText(listI.get(2).toString());
		lbCH2R.setText(listI.get(3).toString());
		lbCH3L.setText(listI.get(4).toString());
		lbCH3R.setText(listI.get(5).toString());
		nowBarChart = new BarChart(listI);
		panelReceiver.add(nowBarChart.getChartPanel());

		panel_1 = new JPanel();
		panel_1.setBounds(10, 85, 430, 370);
		panel_1.setBorder(new TitledBorder(null, "System", TitledBorder.LEADING, TitledBorder.TOP,
				new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_1.setBackground(Color.WHITE);
		contentPane.add(panel_1);
		panel_1.setLayout(null);

		lblDeviceMode = new JLabel("Device Mode：");
		lblDeviceMode.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblDeviceMode.setBounds(20, 42, 119, 25);
		panel_1.add(lblDeviceMode);

		// The setName value of each radio is the key radioSelect matches to choose a command, so
		// renaming a button here needs the same change there.
		rdbtnNormal = new JRadioButton("Normal");
		rdbtnNormal.setOpaque(false);
		rdbtnNormal.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnNormal.setBounds(158, 43, 69, 23);
		rdbtnNormal.setName("Normal");
		panel_1.add(rdbtnNormal);

		rdbtnCompatible1 = new JRadioButton("Compatible1");
		rdbtnCompatible1.setOpaque(false);
		rdbtnCompatible1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCompatible1.setBounds(226, 43, 103, 23);
		rdbtnCompatible1.setName("Compatible1");
		panel_1.add(rdbtnCompatible1);

		rdbtnCompatible2 = new JRadioButton("Compatible2");
		rdbtnCompatible2.setOpaque(false);
		rdbtnCompatible2.setName("Compatible2");
		rdbtnCompatible2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCompatible2.setBounds(321, 43, 103, 23);
		panel_1.add(rdbtnCompatible2);

		JLabel lblRecognitionRate = new JLabel("Recognition rate：");
		lblRecognitionRate.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblRecognitionRate.setBounds(20, 77, 132, 25);
		panel_1.add(lblRecognitionRate);

		rdbtnLow = new JRadioButton("Low");
		rdbtnLow.setOpaque(false);
		rdbtnLow.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnLow.setBounds(158, 78, 79, 23);
		rdbtnLow.setName("Low");
		panel_1.add(rdbtnLow);

		// Named High, while the transmitter power button is named High_1 (and Low versus Low_1),
		// so radioSelect can tell the two groups apart by name alone.
		rdbtnHight = new JRadioButton("High");
		rdbtnHight.setOpaque(false);
		rdbtnHight.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnHight.setBounds(226, 78, 119, 23);
		rdbtnHight.setName("High");
		panel_1.add(rdbtnHight);

		JLabel lblSearchPed = new JLabel("Search Ped：");
		lblSearchPed.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblSearchPed.setBounds(20, 112, 132, 25);
		panel_1.add(lblSearchPed);

		rdbtnClose = new JRadioButton("Close");
		rdbtnClose.setOpaque(false);
		rdbtnClose.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnClose.setBounds(158, 113, 61, 23);
		rdbtnClose.setName("Close");
		panel_1.add(rdbtnClose);

		rdbtnCh1 = new JRadioButton("CH1");
		rdbtnCh1.setOpaque(false);
		rdbtnCh1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCh1.setBounds(226, 113, 61, 23);
		rdbtnCh1.setName("CH1");
		panel_1.add(rdbtnCh1);

		rdbtnCh2 = new JRadioButton("CH2");
		rdbtnCh2.setOpaque(false);
		rdbtnCh2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCh2.setBounds(284, 113, 61, 23);
		rdbtnCh2.setName("CH2");
		panel_1.add(rdbtnCh2);

		rdbtnCh3 = new JRadioButton("CH3");
		rdbtnCh3.setOpaque(false);
		rdbtnCh3.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCh3.setBounds(347, 113, 61, 23);
		rdbtnCh3.setName("CH3");
		panel_1.add(rdbtnCh3);

		JLabel lblSyncFre = new JLabel("Sync Fre：");
		lblSyncFre.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblSyncFre.setBounds(20, 205, 69, 25);
		panel_1.add(lblSyncFre);

		rdbtn50hz = new JRadioButton("50Hz");
		rdbtn50hz.setOpaque(false);
		rdbtn50hz.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtn50hz.setBounds(99, 206, 61, 23);
		panel_1.add(rdbtn50hz);

		// Disabled from the start; this frequency pair has no names and no listener, and
		// analysisInitData selects and enables only the frequency the device reports.
		rdbtn60hz = new JRadioButton("60Hz");
		rdbtn60hz.setEnabled(false);
		rdbtn60hz.setOpaque(false);
		rdbtn60hz.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtn60hz.setBounds(158, 206, 61, 23);
		panel_1.add(rdbtn60hz);

		// Button names are what onBtnClick compares against, case-insensitively.
		btnReset = new JButton("Reset");
		btnReset.setName("Reset");
		btnReset.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnReset.setBounds(20, 315, 103, 30);
		panel_1.add(btnReset);

		btnReboot = new JButton("Reboot");
		btnReboot.setName("Reboot");
		btnReboot.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnReboot.setBounds(162, 315, 103, 30);
		panel_1.add(btnReboot);

		labelXiangWeiValue = new JLabel("0");
		labelXiangWeiValue.setBounds(441, 469, 36, 25);
		labelXiangWeiValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		contentPane.add(labelXiangWeiValue);

		// The xiangwei slider runs 0 to 249 so its value fits the single hex byte onSliderChange
		// sends; 249 goes out as F9.
		sliderXiangWei = new JSlider();
		sliderXiangWei.setBounds(104, 466, 336, 30);
		sliderXiangWei.setPaintTicks(true);
		sliderXiangWei.setValue(0);
		sliderXiangWei.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		sliderXiangWei.setOpaque(false);
		sliderXiangWei.setMaximum(249);
		// The thumb is drawn with the inactive image until the pointer enters; the enter and exit
		// handlers below swap the images.
		onSliderEnableChange(sliderXiangWei, false);
		sliderXiangWei.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
				onSliderEnableChange(sliderXiangWei, false);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				onSliderEnableChange(sliderXiangWei, true);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		sliderXiangWei.setPaintTicks(true);
		sliderXiangWei.setPaintLabels(true);
		contentPane.add(sliderXiangWei);

		// Sends command 09 with no data through onBtnClick.
		btnSet = new JButton("Set");
		btnSet.setBounds(476, 465, 84, 32);
		btnSet.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnSet.setName("Set");
		contentPane.add(btnSet);

		JPanel panel_2 = new JPanel();
		panel_2.setBounds(10, 504, 874, 54);
		panel_2.setBorder(new TitledBorder(null, "CH1", TitledBorder.LEADING, TitledBorder.TOP,
				new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_2.setBackground(Color.WHITE);
		contentPane.add(panel_2);
		panel_2.setLayout(null);

		JLabel lblSens = new JLabel("SENS：");
		lblSens.setBounds(20, 20, 55, 25);
		panel_2.add(lblSens);
		lblSens.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		// SENS levels 1 to 8 are added further down; choiceSelect sends the selected index plus
		// one, so item 1 goes out as 01.
		choiceCH1SENS = new Choice();
		choiceCH1SENS.setBounds(82, 22, 84, 21);
		choiceCH1SENS.setName("ch1sens");
		panel_2.add(choiceCH1SENS);

		JLabel lblGain = new JLabel("Gain：");
		lblGain.setBounds(190, 20, 55, 25);
		panel_2.add(lblGain);
		lblGain.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		sliderCH1Gain = new JSlider();
		sliderCH1Gain.setBounds(245, 20, 156, 30);
		panel_2.add(sliderCH1Gain);
		sliderCH1Gain.setValue(0);
		sliderCH1Gain.setPaintTicks(true);
		sliderCH1Gain.setOpaque(false);
		// Gain 0 to 30 goes out as one hex byte, 30 becoming 1E.
		sliderCH1Gain.setMaximum(30);
		sliderCH1Gain.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		onSliderEnableChange(sliderCH1Gain, false);
		sliderCH1Gain.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
				onSliderEnableChange(sliderCH1Gain, false);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				onSliderEnableChange(sliderCH1Gain, true);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});

		labelCH1GainValue = new JLabel("0");
		labelCH1GainValue.setBounds(401, 20, 36, 25);
		panel_2.add(labelCH1GainValue);
		labelCH1GainValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		JLabel lblAlarms = new JLabel("Alarms：");
		lblAlarms.setBounds(438, 20, 65, 25);
		panel_2.add(lblAlarms);
		lblAlarms.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		labelCH1AlarmsValue = new JLabel("0");
		labelCH1AlarmsValue.setBounds(504, 20, 36, 25);
		panel_2.add(labelCH1AlarmsValue);
		labelCH1AlarmsValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		// Click target for toggling the CH1 alarm enable; its name must match the CH1Enbale check
		// in onEnableClick, spelling included.
		labelCH1AlarmsEnable = new JLabel("");
		labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		labelCH1AlarmsEnable.setBounds(571, 10, 96, 39);
		labelCH1AlarmsEnable.setName("CH1Enbale");
		panel_2.add(labelCH1AlarmsEnable);

		JPanel panel_3 = new JPanel();
		panel_3.setBounds(10, 556, 874, 54);
		panel_3.setLayout(null);
		panel_3.setBorder(new TitledBorder(null, "CH2", TitledBorder.LEADING, TitledBorder.TOP,
				new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_3.setBackground(Color.WHITE);
		contentPane.add(panel_3);

		JLabel label_3 = new JLabel("SENS：");
		label_3.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_3.setBounds(20, 20, 55, 25);
		panel_3.add(label_3);

		choiceCH2SENS = new Choice();
		choiceCH2SENS.setBounds(82, 22, 84, 21);
		choiceCH2SENS.setName("ch2sens");
		panel_3.add(choiceCH2SENS);

		JLabel label_4 = new JLabel("Gain：");
		label_4.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_4.setBounds(190, 20, 55, 25);
		panel_3.add(label_4);

		sliderCH2Gain = new JSlider();
		sliderCH2Gain.setValue(0);
		sliderCH2Gain.setPaintTicks(true);
		sliderCH2Gain.setOpaque(false);
		sliderCH2Gain.setMaximum(30);
		sliderCH2Gain.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		sliderCH2Gain.setBounds(245, 20, 156, 30);
		onSliderEnableChange(sliderCH2Gain, false);
		sliderCH2Gain.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
				onSliderEnableChange(sliderCH2Gain, false);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				onSliderEnableChange(sliderCH2Gain, true);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		panel_3.add(sliderCH2Gain);

		labelCH2GainValue = new JLabel("0");
		labelCH2GainValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH2GainValue.setBounds(401, 20, 36, 25);
		panel_3.add(labelCH2GainValue);

		JLabel label_6 = new JLabel("Alarms：");
		label_6.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_6.setBounds(438, 20, 65, 25);
		panel_3.add(label_6);

		labelCH2AlarmsValue = new JLabel("0");
		labelCH2AlarmsValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH2AlarmsValue.setBounds(504, 20, 36, 25);
		panel_3.add(labelCH2AlarmsValue);

		labelCH2AlarmsEnable = new JLabel("");
		labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		labelCH2AlarmsEnable.setBounds(571, 10, 96, 39);
		labelCH2AlarmsEnable.setName("CH2Enbale");
		panel_3.add(labelCH2AlarmsEnable);

		JPanel panel_4 = new JPanel();
		panel_4.setBounds(10, 609, 874, 54);
		panel_4.setLayout(null);
		panel_4.setBorder(new TitledBorder(null, "CH3", TitledBorder.LEADING, TitledBorder.TOP,
				new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_4.setBackground(Color.WHITE);
		contentPane.add(panel_4);

		JLabel label_8 = new JLabel("SENS：");
		label_8.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_8.setBounds(20, 20, 55, 25);
		panel_4.add(label_8);

		choiceCH3SENS = new Choice();
		choiceCH3SENS.setBounds(82, 22, 84, 21);
		choiceCH3SENS.setName("ch3sens");
		panel_4.add(choiceCH3SENS);

		JLabel label_9 = new JLabel("Gain：");
		label_9.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_9.setBounds(190, 20, 55, 25);
		panel_4.add(label_9);

		sliderCH3Gain = new JSlider();
		sliderCH3Gain.setValue(0);
		sliderCH3Gain.setPaintTicks(true);
		sliderCH3Gain.setOpaque(false);
		sliderCH3Gain.setMaximum(30);
		sliderCH3Gain.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		sliderCH3Gain.setBounds(245, 20, 156, 30);
		onSliderEnableChange(sliderCH3Gain, false);
		sliderCH3Gain.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
				onSliderEnableChange(sliderCH3Gain, false);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				onSliderEnableChange(sliderCH3Gain, true);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		panel_4.add(sliderCH3Gain);

		labelCH3GainValue = new JLabel("0");
		labelCH3GainValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH3GainValue.setBounds(401, 20, 36, 25);
		panel_4.add(labelCH3GainValue);

		JLabel label_11 = new JLabel("Alarms：");
		label_11.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_11.setBounds(438, 20, 65, 25);
		panel_4.add(label_11);

		labelCH3AlarmsValue = new JLabel("0");
		labelCH3AlarmsValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH3AlarmsValue.setBounds(504, 20, 36, 25);
		panel_4.add(labelCH3AlarmsValue);

		labelCH3AlarmsEnable = new JLabel("");
		labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		labelCH3AlarmsEnable.setBounds(571, 10, 96, 39);
		labelCH3AlarmsEnable.setName("CH3Enbale");
		panel_4.add(labelCH3AlarmsEnable);

		// Device state icon, switched between OK and error by the sync byte of the 2D reply and by
		// 28 replies.
		lbNowState = new JLabel("");
		lbNowState.setBounds(115, 53, 55, 34);
		lbNowState.setForeground(Color.BLACK);
		lbNowState.setIcon(new ImageIcon("./res/img_state_ok.png"));
		lbNowState.setFont(new Font("微软雅黑", Font.BOLD, 14));
		contentPane.add(lbNowState);

		JLabel lblRxDelay = new JLabel("Rx Delay：");
		lblRxDelay.setBounds(718, 469, 77, 25);
		lblRxDelay.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		contentPane.add(lblRxDelay);

		choiceYanShi = new Choice();
		choiceYanShi.setBounds(800, 471, 84, 21);
		// Rx delay items 1 to 15: a device value n selects index n-1, and choiceSelect sends
		// index+1, so the two mappings undo each other.
		for (int i = 1; i < 16; i++) {
			choiceYanShi.add(i + "");
		}
		choiceYanShi.setName("yanshi");
		contentPane.add(choiceYanShi);

		// 单选框依次添加到分组中
		ButtonGroup radioGroup = new ButtonGroup();
		// Grouping makes selection exclusive; radioSelect still receives a deselect event for the
		// button being cleared, which it skips through isSelected.
		radioGroup.add(rdbtnNormal);
		radioGroup.add(rdbtnCompatible1);
		radioGroup.add(rdbtnCompatible2);
		// Defaults are set before any listener is attached, so they send nothing.
		rdbtnNormal.setSelected(true);

		ButtonGroup radioGroup1 = new ButtonGroup();
		radioGroup1.add(rdbtnLow);
		radioGroup1.add(rdbtnHight);
		rdbtnLow.setSelected(true);

		ButtonGroup radioGroup2 = new ButtonGroup();
		radioGroup2.add(rdbtnClose);
		radioGroup2.add(rdbtnCh1);
		radioGroup2.add(rdbtnCh2);
		radioGroup2.add(rdbtnCh3);
		rdbtnClose.setSelected(true);

		ButtonGroup radioGroup3 = new ButtonGroup();
		radioGroup3.add(rdbtn50hz);
		radioGroup3.add(rdbtn60hz);
		rdbtn50hz.setSelected(true);

		JLabel lblSync = new JLabel("Sync State");
		lblSync.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblSync.setBounds(266, 205, 122, 25);
		panel_1.add(lblSync);

		// Sync State icon; stays empty until a 2D or 28 reply arrives.
		lbSyncState = new JLabel("");
		lbSyncState.setBounds(231, 205, 33, 25);
		panel_1.add(lbSyncState);

		btnRefresh = new JButton("Refresh");
		btnRefresh.setName("Refresh");
		btnRefresh.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnRefresh.setBounds(298, 315, 103, 30);
		panel_1.add(btnRefresh);

		JLabel lblTransmitterPower = new JLabel("Transmitter Power：");
		lblTransmitterPower.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTransmitterPower.setBounds(20, 175, 146, 25);
		panel_1.add(lblTransmitterPower);

		rdbtnLow_1 = new JRadioButton("Low");
		rdbtnLow_1.setSelected(true);
		rdbtnLow_1.setOpaque(false);
		rdbtnLow_1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnLow_1.setBounds(158, 176, 61, 23);
		rdbtnLow_1.setName("Low_1");
		panel_1.add(rdbtnLow_1);

		rdbtnMid = new JRadioButton("Mid");
		rdbtnMid.setOpaque(false);
		rdbtnMid.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnMid.setBounds(239, 176, 61, 23);
		rdbtnMid.setName("Mid");
		panel_1.add(rdbtnMid);

		rdbtnHigh = new JRadioButton("High");
		rdbtnHigh.setOpaque(false);
		rdbtnHigh.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnHigh.setBounds(311, 176, 61, 23);
		rdbtnHigh.setName("High_1");
		panel_1.add(rdbtnHigh);

		ButtonGroup radioGroup4 = new ButtonGroup();
		radioGroup4.add(rdbtnLow_1);
		radioGroup4.add(rdbtnMid);
		radioGroup4.add(rdbtnHigh);

		JLabel lblTransmitterFre = new JLabel("Transmitter Fre：");
		lblTransmitterFre.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTransmitterFre.setBounds(20, 145, 119, 25);
		panel_1.add(lblTransmitterFre);

		// Transmitter frequency names 578Khz, 580Khz and 582Khz map to values 02, 01 and 00 in
		// both radioSelect and analysisInitData.
		rdbtnkhz578 = new JRadioButton("57.8Khz");
		rdbtnkhz578.setSelected(true);
		rdbtnkhz578.setOpaque(false);
		rdbtnkhz578.setName("578Khz");
		rdbtnkhz578.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnkhz578.setBounds(158, 146, 79, 23);
		panel_1.add(rdbtnkhz578);

		rdbtnkhz580 = new JRadioButton("58Khz");
		rdbtnkhz580.setOpaque(false);
		rdbtnkhz580.setName("580Khz");
		rdbtnkhz580.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnkhz580.setBounds(239, 146, 69, 23);
		panel_1.add(rdbtnkhz580);

		rdbtnkhz582 = new JRadioButton("58.2Khz");
		rdbtnkhz582.setOpaque(false);
		rdbtnkhz582.setName("582Khz");
		rdbtnkhz582.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnkhz582.setBounds(311, 146, 79, 23);
		panel_1.add(rdbtnkhz582);

		ButtonGroup radioGroupKhz = new ButtonGroup();
		radioGroupKhz.add(rdbtnkhz578);
		radioGroupKhz.add(rdbtnkhz580);
		radioGroupKhz.add(rdbtnkhz582);
		rdbtnkhz578.setSelected(true);

		JLabel lblJammerEventTrigg = new JLabel("Jammer Event Trigg:");
		lblJammerEventTrigg.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblJammerEventTrigg.setBounds(20, 240, 146, 25);
		panel_1.add(lblJammerEventTrigg);

		// Jammer Event Trigg switch; toggled through onEnableClick and drawn with enable_open or
		// enable_close from the device's replies.
		JammerEnable = new JLabel("");
		JammerEnable.setName("JammerEnable");
		JammerEnable.setBounds(176, 240, 79, 25);
		panel_1.add(JammerEnable);

		JLabel lblPasswordDigits = new JLabel("Password(8 digits):");
		lblPasswordDigits.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblPasswordDigits.setBounds(20, 275, 132, 25);
		panel_1.add(lblPasswordDigits);

		JLabel label_2 = new JLabel("********");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_2.setBounds(158, 275, 103, 25);
		panel_1.add(label_2);

		// Opens the password prompt through onBtnClick; analysisInitData disables it for the old
		// device type.
		btnSetPwd = new JButton("SetPwd");
		btnSetPwd.setName("SetPwd");
		btnSetPwd.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnSetPwd.setBounds(298, 272, 103, 30);
		panel_1.add(btnSetPwd);

		// Eight SENS levels per channel, items 1 to 8.
		for (int i = 1; i < 9; i++) {
			choiceCH1SENS.add(i + "");
			choiceCH2SENS.add(i + "");
			choiceCH3SENS.add(i + "");
		}

		// Slider names are the keys onSliderChange uses to pick the label and command; the CH2 and
		// CH3 sliders are named further down.
		sliderXiangWei.setName("xiangwei");
		sliderCH1Gain.setName("ch1Gain");

		labelError1 = new JLabel("");
		labelError1.setBounds(541, 20, 25, 25);
		labelError1.setIcon(new ImageIcon("./res/img_alarm_error.png"));
		panel_2.add(labelError1);

		// Shows the T_Crest voltage, rewritten from the 2D and 29 replies.
		labelCH1T_CrestValue = new JLabel("T_Crest:100V");
		labelCH1T_CrestValue.setHorizontalAlignment(SwingConstants.CENTER);
		labelCH1T_CrestValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH1T_CrestValue.setBounds(668, 14, 96, 25);
		panel_2.add(labelCH1T_CrestValue);

		labelCH1T_CrestEnable = new JLabel("");
		labelCH1T_CrestEnable.setName("CH1T_CrestEnbale");
		labelCH1T_CrestEnable.setBounds(768, 10, 96, 39);
		panel_2.add(labelCH1T_CrestEnable);

		sliderCH2Gain.setName("ch2Gain");

		labelError2 = new JLabel("");
		labelError2.setBounds(541, 20, 25, 25);
		labelError2.setIcon(new ImageIcon("./res/img_alarm_error.png"));
		panel_3.add(labelError2);

		labelCH2T_CrestValue = new JLabel("T_Crest:100V");
		labelCH2T_CrestValue.setHorizontalAlignment(SwingConstants.CENTER);
		labelCH2T_CrestValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH2T_CrestValue.setBounds(668, 14, 96, 25);
		panel_3.add(labelCH2T_CrestValue);

		labelCH2T_CrestEnable = new JLabel("");
		labelCH2T_CrestEnable.setName("CH2T_CrestEnbale");
		labelCH2T_CrestEnable.setBounds(768, 10, 96, 39);
		panel_3.add(labelCH2T_CrestEnable);

		sliderCH3Gain.setName("ch3Gain");

		labelError3 = new JLabel("");
		labelError3.setBounds(541, 20, 25, 25);
		labelError3.setIcon(new ImageIcon("./res/img_alarm_error.png"));
		panel_4.add(labelError3);

		labelCH3T_CrestValue = new JLabel("T_Crest:100V");
		labelCH3T_CrestValue.setHorizontalAlignment(SwingConstants.CENTER);
		labelCH3T_CrestValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH3T_CrestValue.setBounds(668, 14, 96, 25);
		panel_4.add(labelCH3T_CrestValue);

		labelCH3T_CrestEnable = new JLabel("");
		labelCH3T_CrestEnable.setName("CH3T_CrestEnbale");
		labelCH3T_CrestEnable.setBounds(768, 10, 96, 39);
		panel_4.add(labelCH3T_CrestEnable);

		btnAlarmHistory = new JButton("Alarm History");
		btnAlarmHistory.setName("Alarm History");
		btnAlarmHistory.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnAlarmHistory.setBounds(570, 465, 138, 32);
		contentPane.add(btnAlarmHistory);

		btnPhase = new JButton("Phase");
		btnPhase.setName("Phase");
		btnPhase.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnPhase.setBounds(12, 465, 84, 32);
		contentPane.add(btnPhase);

		// Error icons start hidden; startErrorShow blinks them when an alarm count reply arrives.
		labelError1.setVisible(false);
		labelError2.setVisible(false);
		labelError3.setVisible(false);
	}

	// bar 渐变
	ImageIcon imgBar = null;

	private JLabel lbCH1L, lbCH1R, lbCH2L, lbCH2R, lbCH3L, lbCH3R;

	private JLabel JammerEnable;

	private BarChart nowBarChart;
	private JLabel lbNowState;
	private JLabel lbDeviceID;
	private JLabel lbNowVerInfo;
	private JRadioButton rdbtnNormal;
	private JRadioButton rdbtnCompatible1;
	private JRadioButton rdbtnCompatible2;
	private JRadioButton rdbtnLow;
	private JRadioButton rdbtnHight;
	private JRadioButton rdbtnClose;
	private JRadioButton rdbtnCh1;
	private JRadioButton rdbtnCh2;
	private JRadioButton rdbtnCh3;
	private JRadioButton rdbtnkhz578;
	private JRadioButton rdbtnkhz580;
	private JRadioButton rdbtnkhz582;
	private JRadioButton rdbtn50hz;
	private JRadioButton rdbtn60hz;
	private JRadioButton rdbtnLow_1;
	private JRadioButton rdbtnMid;
	private JRadioButton rdbtnHigh;
	private JSlider sliderXiangWei;
	private JLabel labelXiangWeiValue;
	private Choice choiceYanShi;
	private Choice choiceCH1SENS;
	private Choice choiceCH2SENS;
	private Choice choiceCH3SENS;
	private JSlider sliderCH1Gain;
	private JSlider sliderCH2Gain;
	private JSlider sliderCH3Gain;
	private JLabel labelCH1GainValue;
	private JLabel labelCH2GainValue;
	private JLabel labelCH3GainValue;
	private JLabel labelCH1AlarmsValue;
	private JLabel labelCH2AlarmsValue;
	private JLabel labelCH3AlarmsValue;
	private JLabel labelCH1AlarmsEnable;
	private JLabel labelCH2AlarmsEnable;
	private JLabel labelCH3AlarmsEnable;
	private JLabel labelCH1T_CrestValue;
	private JLabel labelCH2T_CrestValue;
	private JLabel labelCH3T_CrestValue;
	private JLabel labelCH1T_CrestEnable;
	private JLabel labelCH2T_CrestEnable;
	private JLabel labelCH3T_CrestEnable;
	private JButton btnReset;
	private JButton btnReboot;
	private JButton btnRefresh;
	private JButton btnSet;
	private JButton btnAlarmHistory;
	private JButton btnSetPwd;
	private JLabel lbSyncState;
	private JLabel labelError1;
	private JLabel labelError2;
	private JLabel labelError3;
	// 配置网络 仅在局域网状态下显示
	private PartPanel partPanelConfigNetWork;

	/**
	 * 进度条 背景色切换
	 */
	private void onSliderEnableChange(JSlider jslider, boolean isEnable) {
		// imgBar is a single field that the installed UI reads each time it paints, so every
		// slider's thumb uses the image chosen by the latest call, not the one current when its UI
		// was installed.
		if (isEnable) {
			imgBar = new ImageIcon("./res/img_slider_bar_yes.png");
		} else {
			imgBar = new ImageIcon("./res/img_slider_bar_no.png");
		}
		// Installing a new MetalSliderUI on each enter or exit makes the slider repaint with a
		// thumb image scaled to thumbRect.
		jslider.setUI(new MetalSliderUI() {
			@Override
			public void paintThumb(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
				g2d.fillRect(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);
				// Returning false tells AWT no further image updates are wanted, so the thumb is
				// not redrawn as the image finishes loading.
				ImageObserver imgOb = new ImageObserver() {
					@Override
					public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
						return false;
					}
				};
				g2d.drawImage(imgBar.getImage(), thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height, imgOb);
			}
		});
	}

	/**
	 * 添加事件
	 */
	private void AddViewListener() {
		// Called only at the end of analysisInitData, once the controls hold the device's values,
		// so later user changes become commands while the initial fill sends none. Each call
		// follows a RemoveViewListener, since adding the same listener twice would send every
		// command twice.
		btnReset.addMouseListener(onBtnClick);
		btnReboot.addMouseListener(onBtnClick);
		btnRefresh.addMouseListener(onBtnClick);
		btnSet.addMouseListener(onBtnClick);
		btnAlarmHistory.addMouseListener(onBtnClick);
		btnPhase.addMouseListener(onBtnClick);
		btnSetPwd.addMouseListener(onBtnClick);

		labelCH1AlarmsEnable.addMouseListener(onEnableClick);
		labelCH2AlarmsEnable.addMouseListener(onEnableClick);
		labelCH3AlarmsEnable.addMouseListener(onEnableClick);
		labelCH1T_CrestEnable.addMouseListener(onEnableClick);
		labelCH2T_CrestEnable.addMouseListener(onEnableClick);
		labelCH3T_CrestEnable.addMouseListener(onEnableClick);
		JammerEnable.addMouseListener(onEnableClick);

		// The 50Hz and 60Hz radios get no listener, so that pair only displays the device value.
		rdbtnCompatible1.addItemListener(radioSelect);
		rdbtnCompatible2.addItemListener(radioSelect);
		rdbtnNormal.addItemListener(radioSelect);
		rdbtnLow.addItemListener(radioSelect);
		rdbtnHight.addItemListener(radioSelect);
		rdbtnCh1.addItemListener(radioSelect);
		rdbtnCh2.addItemListener(radioSelect);
		rdbtnCh3.addItemListener(radioSelect);
		rdbtnkhz578.addItemListener(radioSelect);
		rdbtnkhz580.addItemListener(radioSelect);
		rdbtnkhz582.addItemListener(radioSelect);
		rdbtnClose.addItemListener(radioSelect);
		rdbtnLow_1.addItemListener(radioSelect);
		rdbtnMid.addItemListener(radioSelect);
		rdbtnHigh.addItemListener(radioSelect);

		sliderXiangWei.addChangeListener(onSliderChange);
		sliderCH1Gain.addChangeListener(onSliderChange);
		sliderCH2Gain.addChangeListener(onSliderChange);
		sliderCH3Gain.addChangeListener(onSliderChange);

		choiceYanShi.addItemListener(choiceSelect);
		choiceCH1SENS.addItemListener(choiceSelect);
		choiceCH2SENS.addItemListener(choiceSelect);
		choiceCH3SENS.addItemListener(choiceSelect);
	}

	/**
	 * 删除事件
	 */
	private void RemoveViewListener() {
		// Detaches everything AddViewListener attached; called before a full 2D re-query so
		// refilling the controls does not echo set commands back. Removing a listener that is not
		// registered does nothing, so the second call made at the start of analysisInitData is
		// harmless.
		btnReset.removeMouseListener(onBtnClick);
		btnReboot.removeMouseListener(onBtnClick);
		btnRefresh.removeMouseListener(onBtnClick);
		btnSet.removeMouseListener(onBtnClick);
		btnAlarmHistory.removeMouseListener(onBtnClick);
		btnPhase.removeMouseListener(onBtnClick);
		btnSetPwd.removeMouseListener(onBtnClick);

		labelCH1AlarmsEnable.removeMouseListener(onEnableClick);
		labelCH2AlarmsEnable.removeMouseListener(onEnableClick);
		labelCH3AlarmsEnable.removeMouseListener(onEnableClick);
		labelCH1T_CrestEnable.removeMouseListener(onEnableClick);
		labelCH2T_CrestEnable.removeMouseListener(onEnableClick);
		labelCH3T_CrestEnable.removeMouseListener(onEnableClick);
		JammerEnable.removeMouseListener(onEnableClick);

		rdbtnCompatible1.removeItemListener(radioSelect);
		rdbtnCompatible2.removeItemListener(radioSelect);
		rdbtnNormal.removeItemListener(radioSelect);
		rdbtnLow.removeItemListener(radioSelect);
		rdbtnHight.removeItemListener(radioSelect);
		rdbtnCh1.removeItemListener(radioSelect);
		rdbtnCh2.removeItemListener(radioSelect);
		rdbtnCh3.removeItemListener(radioSelect);
		rdbtnkhz578.removeItemListener(radioSelect);
		rdbtnkhz580.removeItemListener(radioSelect);
		rdbtnkhz582.removeItemListener(radioSelect);
		rdbtnClose.removeItemListener(radioSelect);
		rdbtnLow_1.removeItemListener(radioSelect);
		rdbtnMid.removeItemListener(radioSelect);
		rdbtnHigh.removeItemListener(radioSelect);

		sliderXiangWei.removeChangeListener(onSliderChange);
		sliderCH1Gain.removeChangeListener(onSliderChange);
		sliderCH2Gain.removeChangeListener(onSliderChange);
		sliderCH3Gain.removeChangeListener(onSliderChange);

		choiceYanShi.removeItemListener(choiceSelect);
		choiceCH1SENS.removeItemListener(choiceSelect);
		choiceCH2SENS.removeItemListener(choiceSelect);
		choiceCH3SENS.removeItemListener(choiceSelect);
	}

	// jButton 点击事件
	private MouseAdapter onBtnClick = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent arg0) {
			// Dispatches on the button name; the command branches only build strData, and the
			// shared tail below sends it.
			JButton now = ((JButton) arg0.getSource());
			String strN = now.getName();
			BaseVolume.showLog("按钮点击:" + strN);
			String strData = "";
			if (strN.equalsIgnoreCase("Reset")) {
				// Reset goes as set-and-save command 01; its 0A reply triggers a full re-read of
				// the settings.
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "01", "");
			} else if (strN.equalsIgnoreCase("Reboot")) {
				// Reboot uses the plain set form; the A0 27 reply waits one second and re-queries
				// 2D.
				strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "27", "");
			} else if (strN.equalsIgnoreCase("Refresh")) {
				// Refresh stops polling and detaches the listeners before sending 2D; the reply's
				// analysisInitData re-attaches them and polling restarts after it.
				StartQueryXinHaoZaoYin(false);
				String strInfo = "";
				// 36 zero bytes, 72 hex characters, the same data field every 2D query here
				// carries.
				for (int i = 0; i < 36; i++) {
					strInfo += "00";
				}
				BaseVolume.showLog("重新查询设备初始数据！！！");
				RemoveViewListener();
				strData = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
			} else if (strN.equalsIgnoreCase("Set")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "09", "");
			} else if (strN.equalsIgnoreCase("Phase")) {
				// Phase asks with data 01; the phase window opens only when the A0 33 reply echoes
				// 01.
				strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "33", "01");
			} else if (strN.equalsIgnoreCase("Alarm History")) {
				// 历史报警
				// 跳转到下一个页面
				BaseVolume.showLog("进入下一个页面。。。");
				StartQueryXinHaoZaoYin(false);
				// Created once and reused; this frame is hidden rather than disposed, so
				// analysisData keeps forwarding replies to the history window.
				if (alarmHistoryView == null) {
					alarmHistoryView = new AlarmHistoryView();
				}

				if (!alarmHistoryView.isVisible()) {
					alarmHistoryView.setLastView(nowDevice, true);
					alarmHistoryView.setVisible(true);
					setVisible(false);
				}
			}

			// Only a branch that built a command leaves strData non-empty. Stopping first resets
			// iSendCount to 0, which the send branch of SendDataOrTimeOut does not do, so the new
			// command gets its full three sends.
			if (strData != "") {
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			} else {
				// SetPwd builds no command here; it goes through the prompt, and clicks are
				// ignored for the old device type.
				if (strN.equalsIgnoreCase("SetPwd")) {
					if (!isOldDevInfoType) {
						updateCtrPwd();
					}
				}
			}
		}
	};

	/**
	 * Set while a password command is outstanding, so only a 2F reply following this frame's
	 * prompt shows the success message; cleared on success and on timeout.
	 */
	private boolean isSetPwding = false;

	// 更新控制口令
	private void updateCtrPwd() {
		// A null result ends the prompt without sending; any length other than 8 shows the
		// 8_wei_mima warning and prompts again by recursion, until the user enters 8 characters or
		// cancels.
		EditValueDialog d = new EditValueDialog();
		String strEditPwd1 = d.showDialog(this, BaseVolume.getTextByKey("8_wei_mima_new", rs), "", rs, 8, true);
		if (strEditPwd1 == null) {
			return;
		}

		if (strEditPwd1.length() != 8) {
			showMessage(BaseVolume.getTextByKey("8_wei_mima", rs), false);
			updateCtrPwd();
		} else {
			isSetPwding = true;
			// Reads the text as a decimal number and sends it as 8 hex digits: 12345678 becomes
			// 00BC614E, and 99999999 (05F5E0FF) still fits an int. Text with non-digits makes
			// parseInt throw NumberFormatException.
			String strCon = String.format("%08X", Integer.parseInt(strEditPwd1));
			String strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2F", strCon);
			SendDataOrTimeOut("", false);
			SendDataOrTimeOut(strData, true);
		}
	}

	/**
	 * Shows strMsg in a modal dialog titled with the xitong_tishi text, with a single que_ding
	 * button.
	 */
	private void showMessage(String strMsg, boolean isError) {
		Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
		JOptionPane.showOptionDialog(this,
				strMsg,
				BaseVolume.getTextByKey("xitong_tishi", rs),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				options[0]);
	}

	// 状态栏使能 点击事件
	private MouseAdapter onEnableClick = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent arg0) {
			// Each enable label toggles from the last state the device reported: 02 when currently
			// on, 01 when off. The flag and icon change only when the matching 0A reply arrives,
			// so clicks made before it send the same value again.
			JLabel now = ((JLabel) arg0.getSource());
			String strN = now.getName();
			BaseVolume.showLog("使能点击:" + strN);
			String strData = "";
			if (strN.equalsIgnoreCase("CH1Enbale")) {
				if (isCH1Enable) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "0D", "02");
				} else {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "0D", "01");
				}
			} else if (strN.equalsIgnoreCase("CH2Enbale")) {
				if (isCH2Enable) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "16", "02");
				} else {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "16", "01");
				}
			} else if (strN.equalsIgnoreCase("CH3Enbale")) {
				if (isCH3Enable) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "1F", "02");
				} else {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "1F", "01");
				}
			} else if (strN.equalsIgnoreCase("CH1T_CrestEnbale")) {
				if (isCH1_FaShe_Enable) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "0E", "02");
				} else {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "0E", "01");
				}
			} else if (strN.equalsIgnoreCase("CH2T_CrestEnbale")) {
				if (isCH2_FaShe_Enable) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "17", "02");
				} else {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "17", "01");
				}
			} else if (strN.equalsIgnoreCase("CH3T_CrestEnbale")) {
				if (isCH3_FaShe_Enable) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "20", "02");
				} else {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "20", "01");
				}
			} else if (strN.equalsIgnoreCase("JammerEnable")) {
				// For the old device type a jammer click builds nothing, so nothing is sent.
				if (!isOldDevInfoType) {
					if (isJammerEnable) {
						strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "32", "02");
					} else {
						strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "32", "01");
					}
				}
			}

			if (strData != "") {
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			}
		}
	};
	private ChangeListener onSliderChange = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			JSlider slider = (JSlider) e.getSource();
			String strN = slider.getName();

			// The value label follows every change, including mid-drag; analysisInitData's
			// setValue calls never reach here because the listeners are detached then.
			String strValue = slider.getValue() + "";

			if (strN.equalsIgnoreCase("xiangwei")) {
				labelXiangWeiValue.setText(strValue);
			} else if (strN.equalsIgnoreCase("ch1Gain")) {
				labelCH1GainValue.setText(strValue);
			} else if (strN.equalsIgnoreCase("ch2Gain")) {
				labelCH2GainValue.setText(strValue);
			} else if (strN.equalsIgnoreCase("ch3Gain")) {
				labelCH3GainValue.setText(strValue);
			}

			// Commands go out only once the drag ends, so dragging a gain from 0 to 30 sends one
			// command, not thirty.
			if (!slider.getValueIsAdjusting()) {
				BaseVolume.showLog(strN + "，当前值:" + slider.getValue());

				String strData = "";
				// One hex byte, e.g. 200 becomes C8. The xiangwei slider uses the plain set form
				// (08); the gains use set-and-save (13, 1C, 25).
				String strV = String.format("%02X", slider.getValue());

				if (strN.equalsIgnoreCase("xiangwei")) {
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "08", strV);
				} else if (strN.equalsIgnoreCase("ch1Gain")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "13", strV);
				} else if (strN.equalsIgnoreCase("ch2Gain")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "1C", strV);
				} else if (strN.equalsIgnoreCase("ch3Gain")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "25", strV);
				}

				if (strData != "") {
					SendDataOrTimeOut("", false);
					SendDataOrTimeOut(strData, true);
				}
			}
		}
	};

	private KeyListener keyListener = new KeyListener() {
		// 重写键盘监听事件
		@Override
		public void keyTyped(KeyEvent e) {
			// 获取键盘输入的字符，只允许 0-9、回车、小数点、退格
			int temp = e.getKeyChar();

			if (!(temp == KeyEvent.VK_ENTER || temp == 46 || temp == KeyEvent.VK_BACK_SPACE)) {
				if (temp > 57) {
					e.consume();
				} else if (temp < 48) { // 0-9数字的键值：48,49,50,51,52,53,54,55,56,57
					e.consume();
				}
				// e.consume();可以使键盘键值停止跳转，即keyPressed(KeyEvent e)看不到键值。
			}
		}

		// 以下两个为必须实现方法，即使不使用；
		@Override
		public void keyReleased(KeyEvent e) {

		}

		@Override
		public void keyPressed(KeyEvent e) {
		}
	};

	// 单选 点击事件
	private ItemListener radioSelect = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			JRadioButton radioBtn = (JRadioButton) e.getSource();
			String strN = radioBtn.getName();
			BaseVolume.showLog(strN + ",单选框:" + radioBtn.isSelected());

			// A group change fires a deselect on the old button and a select on the new one; only
			// the selected one builds a command, so each change sends exactly one.
			if (radioBtn.isSelected()) {
				String strData = "";
				if (strN.equalsIgnoreCase("Normal")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "06", "01");
				} else if (strN.equalsIgnoreCase("Compatible1")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "06", "02");
				} else if (strN.equalsIgnoreCase("Compatible2")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "06", "03");
				} else if (strN.equalsIgnoreCase("Low")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "07", "01");
				} else if (strN.equalsIgnoreCase("High")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "07", "02");
				} else if (strN.equalsIgnoreCase("Close")) {
					// Search Ped Close, CH1, CH2 and CH3 use the plain set form with data 00 to
					// 03.
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "00");
				} else if (strN.equalsIgnoreCase("CH1")) {
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "01");
				} else if (strN.equalsIgnoreCase("CH2")) {
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "02");
				} else if (strN.equalsIgnoreCase("CH3")) {
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "03");
				} else if (strN.equalsIgnoreCase("578Khz") && !isOldDevInfoType) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "31", "02");
				} else if (strN.equalsIgnoreCase("580Khz") && !isOldDevInfoType) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "31", "01");
				} else if (strN.equalsIgnoreCase("582Khz") && !isOldDevInfoType) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "31", "00");
				} else if (strN.equalsIgnoreCase("Low_1")) {
					// Transmitter power values run in reverse order, Low 02, Mid 01, High 00,
					// matching how analysisInitData reads them.
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2E", "02");
				} else if (strN.equalsIgnoreCase("Mid")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2E", "01");
				} else if (strN.equalsIgnoreCase("High_1")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2E", "00");
				}

				if (strData != "") {
					SendDataOrTimeOut("", false);
					SendDataOrTimeOut(strData, true);
				}
			}
		}
	};

	// 选项卡 点击事件
	private ItemListener choiceSelect = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			Choice tmp = (Choice) e.getSource();
			String strN = tmp.getName();
			// Sends index+1 as one hex byte: SENS item 8 (index 7) sends 08, and Rx delay 15
			// (index 14) sends 0F.
			int i = tmp.getSelectedIndex();
			String strV = tmp.getSelectedItem();
			BaseVolume.showLog(strN + ",选项卡:" + strV);
			String strData = "";

			String strHexV = String.format("%02X", i + 1);
			if (strN.equalsIgnoreCase("gongzuomoshi")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "05", strHexV);
			} else if (strN.equalsIgnoreCase("yanshi")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "0A", strHexV);
			} else if (strN.equalsIgnoreCase("ch1sens")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "0B", strHexV);
			} else if (strN.equalsIgnoreCase("ch2sens")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "14", strHexV);
			} else if (strN.equalsIgnoreCase("ch3sens")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "1D", strHexV);
			}

			if (strData != "") {
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			}
		}
	};

	/**
	 * Child windows are created on first use and reused; the phase and alarm history windows
	 * receive this device's replies through analysisData.
	 */
	private ConfigNetWorkView configNetWorkView;
	private PhaseDeviceView phaseDeviceView;
	private AlarmHistoryView alarmHistoryView;
	private static ControlDeviceMainView2130 controlDeviceMainView;

	/**
	 * 传递 服务器连接动作对象
	 */
	private BusinessOperate businessOperate;
	// 当前界面控制的设备
	private DeviceInfoCache nowDevice;
	private DeviceListView deviceListView;
	private JLabel lblState;
	private JPanel panelReceiver;
	private JPanel panel_1;
	private JLabel lblDeviceMode;
	/**
	 * True when opened from DeviceListView, false when opened from GroupManageView; chooses which
	 * window is restored when this frame goes away.
	 */
	private boolean isDeviceListView;

	/**
	 * 界面显示 或者 隐藏 及增加事件 删除事件处理
	 *
	 * @param isShow
	 */
	public void setViewShow(boolean isShow) {
		// Hiding runs the same teardown as the close handler, except that DeviceListView receives
		// setViewShow(false) here rather than true.
		if (!isShow) {
			StartQueryXinHaoZaoYin(false);
			SendDataOrTimeOut("", false);
			ReadState.cancel();
			if (nowDevice.getSerialPort() != null) {
				nowDevice.getSerialPort().close();
			}

			if (isDeviceListView) {
				DeviceListView.getSelf().setViewShow(false);
			} else {
				GroupManageView.getSelf().setViewShow(false);
			}
			dispose();
		} else {
			// Showing drops the cached network window so a new one is built on next use, then
			// re-queries 2D the way setLastView does; nowDevice must already be set.
			setVisible(true);

			configNetWorkView = null;
			// 获取实例对象
			businessOperate = new BusinessOperate();

			String strInfo = "";
			for (int i = 0; i < 36; i++) {
				strInfo += "00";
			}
			String strID = nowDevice.getStrDeviceID();
			// The stored device ID is hex and is shown in decimal, e.g. 0F4240 becomes 1000000;
			// text that is not hex throws NumberFormatException.
			strID = Integer.parseInt(strID, 16) + "";
			lbDeviceID.setText("ID:" + strID);
			BaseVolume.showLog("查询设备初始数据！！！");
			String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
			SendDataOrTimeOut("", false);
			SendDataOrTimeOut(strQueryAll, true);
		}
	}

	/**
	 * 获取自身方法提供调用
	 *
	 * @return
	 */
	public static ControlDeviceMainView2130 getSelf() {
		// Returns the frame stored by the latest constructor, or null before any frame is built.
		return controlDeviceMainView;
	}

	/**
	 * Set by setLastView; when true, the password, jammer and transmitter frequency controls are
	 * disabled and their commands are not built.
	 */
	private boolean isOldDevInfoType = false;

	/**
	 * 界面跳转方法
	 *
	 * @param nowDevice
	 */
	public void setLastView(boolean isDeviceListView, DeviceInfoCache nowDevice, boolean isOldDevType) {
		// Must run before the frame is used: every command builder, the timers and the close paths
		// read nowDevice.
		this.nowDevice = nowDevice;
		this.isDeviceListView = isDeviceListView;
		this.isOldDevInfoType = isOldDevType;
		// 当前连接wifi名称是否包含 EX-LINK字符
		String wifiName = FindDeviceMacIp08K.getWiFiName();
		// Link types are checked in order LAN, WAN, serial. Only LAN can show the network
		// configuration button, and only when the current Wi-Fi name is null or lacks EX-LINK.
		if (nowDevice.isLAN_ONLIN()) {
			if (wifiName != null && wifiName.contains("EX-LINK")) {
				partPanelConfigNetWork.setVisible(false);
			} else {
				partPanelConfigNetWork.setVisible(true);
			}
			labelTitle.setText(nowDevice.getName() + "(" + nowDevice.getMac() + ")\n---"
					+ BaseVolume.getTextByKey("juyuwang_zaixian", rs) + "(IP:" + nowDevice.getStrIP() + ",Port:"
					+ nowDevice.getStrPort() + ")");
		} else if (nowDevice.isWAN_ONLIN()) {
			partPanelConfigNetWork.setVisible(false);
			labelTitle.setText(
					nowDevice.getName() + "(" + nowDevice.getMac() + ")\n---" + BaseVolume.getTextByKey("yuancheng_zaixian", rs));
		} else if (nowDevice.isSERIAL_PORT()) {
			partPanelConfigNetWork.setVisible(false);
			// The serial title shows port name and baud rate; a device with none of the three
			// flags keeps the previous title.
			labelTitle.setText(BaseVolume.getTextByKey("chuankou_kongzhi", rs) + "(" + nowDevice.getSerialPort().getName()
					+ "，" + nowDevice.getSerialPort().getBaudRate() + ")");
		}

		// A new BusinessOperate on each call; the poll and resend timers read this field each time
		// they fire.
		businessOperate = new BusinessOperate();

		String strInfo = "";
		for (int i = 0; i < 36; i++) {
			strInfo += "00";
		}
		String strID = nowDevice.getStrDeviceID();
		strID = Integer.parseInt(strID, 16) + "";
		lbDeviceID.setText("ID:" + strID);
		BaseVolume.showLog("查询设备初始数据！！！");
		String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
		// The 2D reply reaches analysisData, which fills the controls and then starts polling.
		SendDataOrTimeOut("", false);
		SendDataOrTimeOut(strQueryAll, true);
	}

	/**
	 * 启动查询信号强度及噪音
	 */
	public void StartQueryXinHaoZaoYin(boolean isStart) {
		// Cancelling first keeps at most one poll timer active; isStart false stops here.
		ReadState.cancel();

		if (!isStart) {
			BaseVolume.showLog("取消定时查询信号和噪声......");
			return;
		}
		// A cancelled Timer rejects new tasks with IllegalStateException, so each restart needs a
		// new one.
		ReadState = new Timer();
		// First query at once, then every 1000 ms, sent straight through businessOperate without
		// resend tracking, so a missed 29 reply never triggers the timeout.
		ReadState.schedule(new TimerTask() {
			@Override
			public void run() {
				BaseVolume.showLog("定时查询信号和噪声！！！    29");

				String strInfo = "";
				// 18 zero bytes, 36 hex characters, as the 29 query's data.
				for (int i = 0; i < 18; i++) {
					strInfo += "00";
				}
				String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "29", strInfo);
				byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strQueryAll);
				businessOperate.sendCommmand(nowDevice, sendBytes);
			}
		}, 0, 1000);
	}

	/**
	 * The command being resent and its two-character command code; analysisData compares reply
	 * codes with strSendDataCommand to stop the resends.
	 */
	private String strSendDataBuffer = "";
	private String strSendDataCommand = "";
	/**
	 * Resend timer, replaced on every send because a cancelled Timer cannot be reused.
	 */
	private Timer timerByOut = new Timer();
	/**
	 * Sends made for the current command; only the stop branch resets it.
	 */
	private int iSendCount = 0;

	/**
	 * 发送数据并监控数据及超时未回复数据的处理
	 *
	 * @param strData
	 */
	public void SendDataOrTimeOut(String strData, boolean isSend) {
		// Only one command is tracked at a time: a new send replaces the buffer and cancels the
		// previous timer. Callers stop first so that iSendCount starts at 0.
		if (isSend) {
			strSendDataBuffer = strData;
			// The command code sits at hex characters 16-17, where analysisData also reads it from
			// replies; strData needs at least 18 characters or substring throws.
			strSendDataCommand = strData.substring(16, 18);

			timerByOut.cancel();
			timerByOut = new Timer();
			// With no matching reply: sends at 0, 2000 and 4000 ms take iSendCount to 3, and the
			// tick at 6000 ms runs the timeout branch.
			timerByOut.schedule(new TimerTask() {
				@Override
				public void run() {
					if (iSendCount < 3) {
						iSendCount++;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowDevice, sendBytes);
					} else {
						// 超时
						BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
						timerByOut.cancel();
						ReadState.cancel();
						// Clearing the flag keeps a late 2F reply from reporting success.
						isSetPwding = false;

						// 提示 跳转或者 退出页面
						Object[] options = {BaseVolume.getTextByKey("que_ding", rs),
								BaseVolume.getTextByKey("guanbi_ruanjian", rs)};
						// Index 1 is the guanbi_ruanjian button, which ends the process after
						// cleanup; closing the dialog returns CLOSED_OPTION (-1) and behaves like
						// the first button.
						int m = JOptionPane.showOptionDialog(ControlDeviceMainView2130.this,
								BaseVolume.getTextByKey("chuankou_wushuju", rs),
								BaseVolume.getTextByKey("xitong_tishi", rs),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.INFORMATION_MESSAGE,
								null,
								options,
								options[0]);

						// 关闭串口
						if (nowDevice.getSerialPort() != null) {
							nowDevice.getSerialPort().close();
						}
						// 跳转界面
						if (isDeviceListView) {
							DeviceListView.getSelf().closeContentByDeviceID(nowDevice.getMac());
							DeviceListView.getSelf().setViewShow(true);
						} else {
							GroupManageView.getSelf().setViewShow(false);
						}
						dispose();
						if (m == 1) {
							System.exit(0);
						}
					}
				}
			}, 0, 2000);
		} else {
			iSendCount = 0;
			timerByOut.cancel();
		}
	}

	private Timer ErrorShow1 = new Timer();
	private Timer ErrorShow2 = new Timer();
	private Timer ErrorShow3 = new Timer();
	private int iErrorShow1 = 0;
	private int iErrorShow2 = 0;
	private int iErrorShow3 = 0;

	/**
	 * Blinks a channel's error icon after an alarm: iNumber 1 to 3 picks the channel, any other
	 * number does nothing. Each start cancels that channel's earlier blink and restarts from
	 * hidden, so repeated alarms restart the flash.
	 */
	private void startErrorShow(int iNumber, boolean isShow) {
		if (isShow) {
			switch (iNumber) {
				case 1:
					ErrorShow1.cancel();
					iErrorShow1 = 0;
					labelError1.setVisible(false);
					ErrorShow1 = new Timer();
					// Every 500 ms: ticks 1 to 6 toggle the icon, shown on odd ticks and hidden on
					// even ones, giving three flashes over about three seconds; tick 7 hides it
					// and cancels the task.
					ErrorShow1.schedule(new TimerTask() {
						@Override
						public void run() {
							iErrorShow1++;
							if (iErrorShow1 > 6) {
								labelError1.setVisible(false);
								// TimerTask.cancel stops only this task; the channel's Timer is
								// cancelled on its next start or stop call.
								cancel();
							} else {
								if (labelError1.isVisible()) {
									labelError1.setVisible(false);
								} else {
									labelError1.setVisible(true);
								}
							}
						}
					}, 0, 500);
					break;
				case 2:
					ErrorShow2.cancel();
					iErrorShow2 = 0;
					labelError2.setVisible(false);
					ErrorShow2 = new Timer();
					ErrorShow2.schedule(new TimerTask() {
						@Override
						public void run() {
							iErrorShow2++;
							if (iErrorShow2 > 6) {
								labelError2.setVisible(false);
								cancel();
							} else {
								if (labelError2.isVisible()) {
									labelError2.setVisible(false);
								} else {
									labelError2.setVisible(true);
								}
							}
						}
					}, 0, 500);
					break;
				case 3:
					ErrorShow3.cancel();
					iErrorShow3 = 0;
					labelError3.setVisible(false);
					ErrorShow3 = new Timer();
					ErrorShow3.schedule(new TimerTask() {
						@Override
						public void run() {
							iErrorShow3++;
							if (iErrorShow3 > 6) {
								labelError3.setVisible(false);
								cancel();
							} else {
								if (labelError3.isVisible()) {
									labelError3.setVisible(false);
								} else {
									labelError3.setVisible(true);
								}
							}
						}
					}, 0, 500);
					break;
			}
		} else {
			// isShow false stops the blink and hides the icon at once.
			switch (iNumber) {
				case 1:
					ErrorShow1.cancel();
					labelError1.setVisible(false);
					iErrorShow1 = 0;
					break;
				case 2:
					ErrorShow2.cancel();
					labelError2.setVisible(false);
					iErrorShow2 = 0;
					break;
				case 3:
					ErrorShow3.cancel();
					labelError3.setVisible(false);
					iErrorShow3 = 0;
					break;
			}
		}
	}

	/**
	 * 数据解析方法 MAC地址验证
	 *
	 * @param strMac
	 * @param strData
	 */
	public void analysisData(String strMac, String strData) {
		// 解析数据
		boolean isNow = false;
		// A reply belongs to this frame when it is tagged Serial and the device uses a serial
		// port, or when its MAC matches and the device is LAN or WAN online; anything else is
		// dropped.
		if (strMac.equalsIgnoreCase("Serial") && nowDevice.isSERIAL_PORT()) {
			isNow = true;
		} else if (strMac.equalsIgnoreCase(nowDevice.getMac())) {
			if (nowDevice.isLAN_ONLIN() || nowDevice.isWAN_ONLIN()) {
				isNow = true;
			}
		}

		if (!isNow) {
			// 不是当前查询的 返回数据
			return;
		}

		// Child windows get the reply before the visibility check, so they keep receiving data
		// while this frame is hidden behind them; the phase window only while it is shown.
		if (phaseDeviceView != null) {
			if (phaseDeviceView.isVisible()) {
				phaseDeviceView.analysisData(strMac, strData);
			}
		}
		if (alarmHistoryView != null) {
			alarmHistoryView.analysisData(strMac, strData);
		}

		// While this frame is hidden, replies are passed on but not parsed here, and they do not
		// stop a pending resend.
		if (!this.isVisible()) {
			return;
		}

		// Hex characters 2-3 must be 01; any other value shows the shebei_yichang text and ends
		// the process.
		String strValid = strData.substring(2, 4);

		if (!strValid.equalsIgnoreCase("01")) {
			// 获取错误返回值 直接提示，并退出程序
			showMessage(BaseVolume.getTextByKey("shebei_yichang", rs));
			System.exit(0);
			return;
		}

		BaseVolume.showLog("ControlDeviceMainView2130,处理数据:" + strData);

		// Reply layout used below: type at characters 6-7, command code at 16-17, data from 18 up
		// to the last four characters, which are never parsed.
		String strType = strData.substring(6, 8);
		String strCommand = strData.substring(16, 18);
		// A reply carrying the pending command code stops the resends, whatever its type.
		if (strCommand.equalsIgnoreCase(strSendDataCommand)) {
			// 证明结果已返回
			SendDataOrTimeOut("", false);
		}

		// Type 05 covers the 2D, 29, alarm count (0C, 15, 1E) and 28 replies.
		if (strType.equalsIgnoreCase("05")) {

			if (strCommand.equalsIgnoreCase("2D")) {
				// analysisInitData needs at least 72 data characters; polling starts only after
				// the controls are filled and the listeners attached.
				String strContent = strData.substring(18, strData.length() - 4);
				// 初始化设置
				analysisInitData(strContent);
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("29")) {
				// 信号强度
				String strXinHaoContent = strData.substring(18, strData.length() - 16);
				ArrayList<Integer> listXinHao = new ArrayList<>();
				// Each 4 hex characters is one level, divided by 10 with integer division: 04B0
				// (1200) and 04B7 (1207) both show as 120. At least six levels are needed for the
				// get calls below.
				for (int i = 0; i < strXinHaoContent.length() / 4; i++) {
					String strV = strXinHaoContent.substring(i * 4, (i + 1) * 4);
					listXinHao.add(Integer.parseInt(strV, 16) / 10);
				}

				// 激励检测
				String strGongLvJianCe = strData.substring(strData.length() - 16, strData.length() - 4);
				int iFaSheGongLvJianCe1 = Integer.parseInt(strGongLvJianCe.substring(0, 4), 16);
				int iFaSheGongLvJianCe2 = Integer.parseInt(strGongLvJianCe.substring(4, 8), 16);
				int iFaSheGongLvJianCe3 = Integer.parseInt(strGongLvJianCe.substring(8, 12), 16);

				labelCH1T_CrestValue.setText("T_Crest:" + iFaSheGongLvJianCe1 + "V");
				labelCH2T_CrestValue.setText("T_Crest:" + iFaSheGongLvJianCe2 + "V");
				labelCH3T_CrestValue.setText("T_Crest:" + iFaSheGongLvJianCe3 + "V");

				lbCH1L.setText(listXinHao.get(0).toString());
				lbCH1R.setText(listXinHao.get(1).toString());
				lbCH2L.setText(listXinHao.get(2).toString());
				lbCH2R.setText(listXinHao.get(3).toString());
				lbCH3L.setText(listXinHao.get(4).toString());
				lbCH3R.setText(listXinHao.get(5).toString());
				nowBarChart.updateDataInfo(listXinHao);
				// 再次绘制展现
				panelReceiver.removeAll();
				panelReceiver.add(nowBarChart.getChartPanel());
			} else if (strCommand.equalsIgnoreCase("0C")) {
				// ch1 报警
				String strContent = strData.substring(18, strData.length() - 4);
				// Only the first data byte is the alarm count; the reply also restarts the CH1
				// error blink.
				int iAlarmCount = Integer.parseInt(strContent.substring(0, 2), 16);
				labelCH1AlarmsValue.setText(iAlarmCount + "");
				startErrorShow(1, true);
			} else if (strCommand.equalsIgnoreCase("15")) {
				// ch2 报警
				String strContent = strData.substring(18, strData.length() - 4);
				int iAlarmCount = Integer.parseInt(strContent.substring(0, 2), 16);
				labelCH2AlarmsValue.setText(iAlarmCount + "");
				startErrorShow(2, true);
			} else if (strCommand.equalsIgnoreCase("1E")) {
				// ch3 报警
				String strContent = strData.substring(18, strData.length() - 4);
				int iAlarmCount = Integer.parseInt(strContent.substring(0, 2), 16);
				labelCH3AlarmsValue.setText(iAlarmCount + "");
				startErrorShow(3, true);
			} else if (strCommand.equalsIgnoreCase("28")) {
				// 查询同步信号指示
				String strContent = strData.substring(18, strData.length() - 4);
				// With a first byte of 00, the rest of the data must be exactly two characters:
				// the sync icon is true when the second character is 0 (00 and 10), and the state
				// icon is OK only for 00.
				String strBeiAn = strContent.substring(0, 2);
				if (strBeiAn.equalsIgnoreCase("01")) {
					// 备案
				} else if (strBeiAn.equalsIgnoreCase("00")) {
					String strError = strContent.substring(2);
					if (strError.equalsIgnoreCase("00")) {
						lbSyncState.setIcon(new ImageIcon("./res/img_state_true.png"));
						lbNowState.setIcon(new ImageIcon("./res/img_state_ok.png"));
					} else if (strError.equalsIgnoreCase("01")) {
						lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));
						lbSyncState.setIcon(new ImageIcon("./res/img_state_false.png"));
					} else if (strError.equalsIgnoreCase("10")) {
						lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));
						lbSyncState.setIcon(new ImageIcon("./res/img_state_true.png"));
					} else if (strError.equalsIgnoreCase("11")) {
						lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));
						lbSyncState.setIcon(new ImageIcon("./res/img_state_false.png"));
					}
				}
			}
		} else if (strType.equalsIgnoreCase("A0")) {

			// Type A0 covers replies to plain set commands; an 08 reply restarts polling.
			if (strCommand.equalsIgnoreCase("08")) {
				// 相位调整
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("27")) {
				// 重新启动 -- 查询设备初始化数据
				final Timer rebootTimer = new Timer();
				// After a reboot reply, waits 1000 ms, then re-queries 2D with the listeners
				// detached, as Refresh does.
				rebootTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						rebootTimer.cancel(); // one run: its thread ends after it
						StartQueryXinHaoZaoYin(false);
						String strInfo = "";
						for (int i = 0; i < 36; i++) {
							strInfo += "00";
						}
						BaseVolume.showLog("重新查询设备初始数据！！！");
						RemoveViewListener();
						String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
						SendDataOrTimeOut("", false);
						SendDataOrTimeOut(strQueryAll, true);
					}
				}, 1000);
			} else if (strCommand.equalsIgnoreCase("33")) {
				String strContent = strData.substring(18, strData.length() - 4);
				// Only 01 opens the phase window, passing the current xiangwei slider value; this
				// frame is hidden and keeps feeding that window through analysisData.
				if (strContent.equalsIgnoreCase("01")) {
					// 打开相位图形窗口
					StartQueryXinHaoZaoYin(false);
					BaseVolume.showLog("相位图形窗口已开启，进入下一个页面。。。");
					if (phaseDeviceView == null) {
						phaseDeviceView = new PhaseDeviceView();
					}

					if (!phaseDeviceView.isVisible()) {
						phaseDeviceView.setLastView(nowDevice, sliderXiangWei.getValue(), true);
						phaseDeviceView.setVisible(true);
						setVisible(false);
					}
				} else {
					BaseVolume.showLog("相位图形窗口已关闭!");
				}
			}

		} else if (strType.equalsIgnoreCase("0A")) {
			// Type 0A covers replies to set-and-save commands; 01 is the Reset reply, which
			// re-reads all settings with the listeners detached.
			if (strCommand.equalsIgnoreCase("01")) {
				// 重置 -- 查询设备初始化数据
				StartQueryXinHaoZaoYin(false);
				String strInfo = "";
				for (int i = 0; i < 36; i++) {
					strInfo += "00";
				}
				BaseVolume.showLog("重新查询设备初始数据！！！");
				RemoveViewListener();
				String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strQueryAll, true);
			}

			// A saved gain (13, 1C, 25) restarts the 29 polling.
			if (strCommand.equalsIgnoreCase("13")) {
				// ch1 保存
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("1C")) {
				// ch2 保存
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("25")) {
				// ch3 保存
				StartQueryXinHaoZaoYin(true);
			}

			if (strCommand.equalsIgnoreCase("0D")) {
				// The enable state is the first data byte: 01 is on, anything else off; the flag
				// set here is what the next click toggles from.
				String strInfo = strData.substring(18, 20);
				isCH1Enable = strInfo.equalsIgnoreCase("01");
				if (strInfo.equalsIgnoreCase("01")) {
					labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
				} else {
					labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
				}
			} else if (strCommand.equalsIgnoreCase("16")) {
				String strInfo = strData.substring(18, 20);
				isCH2Enable = strInfo.equalsIgnoreCase("01");
				if (strInfo.equalsIgnoreCase("01")) {
					labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
				} else {
					labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
				}
			} else if (strCommand.equalsIgnoreCase("1F")) {

				String strInfo = strData.substring(18, 20);
				isCH3Enable = strInfo.equalsIgnoreCase("01");
				if (strInfo.equalsIgnoreCase("01")) {
					labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
				} else {
					labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
				}
			} else if (strCommand.equalsIgnoreCase("2F") && isSetPwding) {
				// 设置口令
				isSetPwding = false;
				// Shown only while isSetPwding is set, that is, after this frame's prompt sent the
				// password.
				showMessage("Success!");
			} else if (strCommand.equalsIgnoreCase("32")) {
				// 干扰发射开关
				isSetPwding = false;
				// The whole data field is parsed as one number, and only exactly 1 counts as
				// enabled.
				String strContent = strData.substring(18, strData.length() - 4);
				int iGanRaoFaSheKaiGuan = Integer.parseInt(strContent, 16);
				isJammerEnable = iGanRaoFaSheKaiGuan == 1;
				if (isJammerEnable) {
					JammerEnable.setIcon(new ImageIcon("./res/enable_open.png"));
				} else {
					JammerEnable.setIcon(new ImageIcon("./res/enable_close.png"));
				}
			} else if (strCommand.equalsIgnoreCase("0E")) {
				// T_Crest enable replies also parse the whole data field; 1 is on, anything else
				// off, and the flag drives the next toggle in onEnableClick.
				String strContent = strData.substring(18, strData.length() - 4);
				int iFaSheKaiGuan1 = Integer.parseInt(strContent, 16);
				isCH1_FaShe_Enable = iFaSheKaiGuan1 == 1;

				if (isCH1_FaShe_Enable) {
					labelCH1T_CrestEnable.setIcon(new ImageIcon("./res/define_open.png"));
				} else {
					labelCH1T_CrestEnable.setIcon(new ImageIcon("./res/define_close.png"));
				}
			} else if (strCommand.equalsIgnoreCase("17")) {
				String strContent = strData.substring(18, strData.length() - 4);
				int iFaSheKaiGuan2 = Integer.parseInt(strContent, 16);
				isCH2_FaShe_Enable = iFaSheKaiGuan2 == 1;

				if (isCH2_FaShe_Enable) {
					labelCH2T_CrestEnable.setIcon(new ImageIcon("./res/define_open.png"));
				} else {
					labelCH2T_CrestEnable.setIcon(new ImageIcon("./res/define_close.png"));
				}
			} else if (strCommand.equalsIgnoreCase("20")) {
				String strContent = strData.substring(18, strData.length() - 4);
				int iFaSheKaiGuan3 = Integer.parseInt(strContent, 16);
				isCH3_FaShe_Enable = iFaSheKaiGuan3 == 1;

				if (isCH3_FaShe_Enable) {
					labelCH3T_CrestEnable.setIcon(new ImageIcon("./res/define_open.png"));
				} else {
					labelCH3T_CrestEnable.setIcon(new ImageIcon("./res/define_close.png"));
				}
			}
		}

	}

	/**
	 * Last enable states reported by the device, from the 2D reply or a later 0A reply;
	 * onEnableClick reads them to decide between sending on and off.
	 */
	private boolean isCH1Enable = false;
	private boolean isCH2Enable = false;
	private boolean isCH3Enable = false;
	private boolean isCH1_FaShe_Enable = false;
	private boolean isCH2_FaShe_Enable = false;
	private boolean isCH3_FaShe_Enable = false;
	private boolean isJammerEnable = false;
	private JButton btnPhase;

	/**
	 * Detaching first keeps the setSelected, setValue and select calls below from firing listeners
	 * and sending commands. Data bytes: 0 state, 1 sync, 2 Sync Fre, 3 Search Ped, 4 Device Mode,
	 * 5 recognition rate, 6 xiangwei, 7 Rx delay, 8-11 CH1 SENS, alarm count, alarm switch, gain,
	 * 12-15 CH2, 16-19 CH3, 20-23 version, 24 power, 25 frequency, 26 jammer, then for CH1, CH2,
	 * CH3 an enable byte and a two-byte T_Crest value (27-35).
	 */
	private void analysisInitData(String strContent) {
		RemoveViewListener();
		int iDeviceState = Integer.parseInt(strContent.substring(0, 2), 16);
		// Sync counts as good only when byte 1 is 00.
		boolean isTongBuXinHao = strContent.substring(2, 4).equalsIgnoreCase("00");
		int iShiDianPinLv = Integer.parseInt(strContent.substring(4, 6), 16);
		int iStateSearchPed = Integer.parseInt(strContent.substring(6, 8), 16);
		int iSheBeiMoShi = Integer.parseInt(strContent.substring(8, 10), 16);
		int iShiBieJingDu = Integer.parseInt(strContent.substring(10, 12), 16);
		int iXiangWeiTiaoJie = Integer.parseInt(strContent.substring(12, 14), 16);
		int iJieShouYanShi = Integer.parseInt(strContent.substring(14, 16), 16);
		int iLingMinDu1 = Integer.parseInt(strContent.substring(16, 18), 16);
		int iBaoJingCiShu1 = Integer.parseInt(strContent.substring(18, 20), 16);
		int iBaoJingKaiGuan1 = Integer.parseInt(strContent.substring(20, 22), 16);
		int iXinHaoZengYi1 = Integer.parseInt(strContent.substring(22, 24), 16);

		int iLingMinDu2 = Integer.parseInt(strContent.substring(24, 26), 16);
		int iBaoJingCiShu2 = Integer.parseInt(strContent.substring(26, 28), 16);
		int iBaoJingKaiGuan2 = Integer.parseInt(strContent.substring(28, 30), 16);
		int iXinHaoZengYi2 = Integer.parseInt(strContent.substring(30, 32), 16);
		int iLingMinDu3 = Integer.parseInt(strContent.substring(32, 34), 16);
		int iBaoJingCiShu3 = Integer.parseInt(strContent.substring(34, 36), 16);
		int iBaoJingKaiGuan3 = Integer.parseInt(strContent.substring(36, 38), 16);
		int iXinHaoZengYi3 = Integer.parseInt(strContent.substring(38, 40), 16);


		// Version bytes are version, year, month and day, each shown in decimal: 01 12 0C 07 gives
		// Ver No:V1 181207.
		String strVerInfo = strContent.substring(40, 48);
		String strVer = Integer.parseInt(strVerInfo.substring(0, 2), 16) + "";
		String strYear = String.format("%02d", Integer.parseInt(strVerInfo.substring(2, 4), 16));
		String strMonth = String.format("%02d", Integer.parseInt(strVerInfo.substring(4, 6), 16));
		String strDay = String.format("%02d", Integer.parseInt(strVerInfo.substring(6), 16));
		int iTransmitterPower = Integer.parseInt(strContent.substring(48, 50), 16);
		int iFaSheZhongPin = Integer.parseInt(strContent.substring(50, 52), 16);
		int iGanRaoFaSheKaiGuan = Integer.parseInt(strContent.substring(52, 54), 16);
		int iFaSheKaiGuan1 = Integer.parseInt(strContent.substring(54, 56), 16);
		int iFaSheGongLvJianCe1 = Integer.parseInt(strContent.substring(56, 60), 16);

		int iFaSheKaiGuan2 = Integer.parseInt(strContent.substring(60, 62), 16);
		int iFaSheGongLvJianCe2 = Integer.parseInt(strContent.substring(62, 66), 16);

		int iFaSheKaiGuan3 = Integer.parseInt(strContent.substring(66, 68), 16);
		int iFaSheGongLvJianCe3 = Integer.parseInt(strContent.substring(68, 72), 16);

		// 存入状态
		isCH1Enable = iBaoJingKaiGuan1 == 1;
		isCH2Enable = iBaoJingKaiGuan2 == 1;
		isCH3Enable = iBaoJingKaiGuan3 == 1;
		isJammerEnable = iGanRaoFaSheKaiGuan == 1;

		// 设置 状态栏同步
		if (!isTongBuXinHao) {
			lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));
			lbSyncState.setIcon(new ImageIcon("./res/img_state_false.png"));
		} else {
			lbNowState.setIcon(new ImageIcon("./res/img_state_ok.png"));
			lbSyncState.setIcon(new ImageIcon("./res/img_state_true.png"));
		}
		// 同步同步频率
		if (iShiDianPinLv == 50) {
			rdbtn50hz.setSelected(true);
			rdbtn50hz.setEnabled(true);
			rdbtn60hz.setEnabled(false);
		} else {
			rdbtn60hz.setSelected(true);
			rdbtn60hz.setEnabled(true);
			rdbtn50hz.setEnabled(false);
		}
		// 设置 device mode
		if (iSheBeiMoShi == 1) {
			rdbtnNormal.setSelected(true);
		} else if (iSheBeiMoShi == 2) {
			rdbtnCompatible1.setSelected(true);
		} else if (iSheBeiMoShi == 3) {
			rdbtnCompatible2.setSelected(true);
		}

		//  Recognition rate
		if (iShiBieJingDu == 1) {
			rdbtnLow.setSelected(true);
		} else {
			rdbtnHight.setSelected(true);
		}

		// setValue reaches no ChangeListener here, so the value label is written directly.
		sliderXiangWei.setValue(iXiangWeiTiaoJie);
		labelXiangWeiValue.setText(iXiangWeiTiaoJie + "");
		// Rx delay 0 leaves the previous choice; 1 to 15 select index 0 to 14.
		if (iJieShouYanShi > 0) {
			choiceYanShi.select(iJieShouYanShi - 1);
		}
		// ch1
		choiceCH1SENS.select(iLingMinDu1 - 1);
		labelCH1AlarmsValue.setText("" + iBaoJingCiShu1);
		if (isCH1Enable) {
			labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}
		// JSlider's model clamps values above the maximum of 30, while the label beside it shows
		// the raw number.
		sliderCH1Gain.setValue(iXinHaoZengYi1);
		labelCH1GainValue.setText(iXinHaoZengYi1 + "");

		// ch2
		choiceCH2SENS.select(iLingMinDu2 - 1);
		labelCH2AlarmsValue.setText("" + iBaoJingCiShu2);
		if (isCH2Enable) {
			labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}
		sliderCH2Gain.setValue(iXinHaoZengYi2);
		labelCH2GainValue.setText(iXinHaoZengYi2 + "");

		// ch3
		choiceCH3SENS.select(iLingMinDu3 - 1);
		labelCH3AlarmsValue.setText("" + iBaoJingCiShu3);
		if (isCH3Enable) {
			labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}
		sliderCH3Gain.setValue(iXinHaoZengYi3);
		labelCH3GainValue.setText(iXinHaoZengYi3 + "");

		// 版本信息
		String strV = "Ver No:V" + strVer + " " + strYear + strMonth + strDay;
		lbNowVerInfo.setText(strV);

		//  transmitter power
		if (iTransmitterPower == 2) {
			rdbtnLow_1.setSelected(true);
		} else if (iTransmitterPower == 1) {
			rdbtnMid.setSelected(true);
		} else if (iTransmitterPower == 0) {
			rdbtnHigh.setSelected(true);
		}

		// The old device type disables the frequency, jammer and password controls.
		rdbtnkhz578.setEnabled(!isOldDevInfoType);
		rdbtnkhz580.setEnabled(!isOldDevInfoType);
		rdbtnkhz582.setEnabled(!isOldDevInfoType);
		JammerEnable.setEnabled(!isOldDevInfoType);
		btnSetPwd.setEnabled(!isOldDevInfoType);

		// Transmitter Fre
		if (iFaSheZhongPin == 2) {
			rdbtnkhz578.setSelected(true);
		} else if (iFaSheZhongPin == 1) {
			rdbtnkhz580.setSelected(true);
		} else if (iFaSheZhongPin == 0) {
			rdbtnkhz582.setSelected(true);
		}

		if (isJammerEnable) {
			JammerEnable.setIcon(new ImageIcon("./res/enable_open.png"));
		} else {
			JammerEnable.setIcon(new ImageIcon("./res/enable_close.png"));
		}

		isCH1_FaShe_Enable = iFaSheKaiGuan1 == 1;
		isCH2_FaShe_Enable = iFaSheKaiGuan2 == 1;
		isCH3_FaShe_Enable = iFaSheKaiGuan3 == 1;

		if (isCH1_FaShe_Enable) {
			labelCH1T_CrestEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH1T_CrestEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}
		if (isCH2_FaShe_Enable) {
			labelCH2T_CrestEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH2T_CrestEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}
		if (isCH3_FaShe_Enable) {
			labelCH3T_CrestEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH3T_CrestEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}

		labelCH1T_CrestValue.setText("T_Crest:" + iFaSheGongLvJianCe1 + "V");
		labelCH2T_CrestValue.setText("T_Crest:" + iFaSheGongLvJianCe2 + "V");
		labelCH3T_CrestValue.setText("T_Crest:" + iFaSheGongLvJianCe3 + "V");

		// Re-attaching last means only changes made after every control shows the device values
		// send commands.
		AddViewListener();
	}

	// 提示信息
	private void showMessage(String strMsg) {
		// Same dialog as the two-argument showMessage: a que_ding button under the xitong_tishi
		// title.
		Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
		JOptionPane.showOptionDialog(this,
				strMsg,
				BaseVolume.getTextByKey("xitong_tishi", rs),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				options[0]);
	}
}
