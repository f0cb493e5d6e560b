/*
 * Shows and edits the settings of one device in a fixed 900×720 Swing window and keeps that window
 * in step with the device's hex-string replies. The constructor only lays out the controls.
 * setLastView or setViewShow(true) must then supply the device and send the full-state query, and
 * analysisData hands the reply to analysisInitData, which fills the controls and attaches the
 * listeners. Each listener turns a user edit into a command and passes it to SendDataOrTimeOut,
 * which sends it at once and then every two seconds until analysisData sees a reply with the same
 * command code, giving up after three sends. A separate ReadState timer polls receiver levels
 * every second once the full state has arrived, and each exit path stops both timers, closes any
 * serial port and returns to the list or group view chosen by isDeviceListView.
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

/**
 * getSelf returns whichever instance was constructed last, because the constructor overwrites the
 * static controlDeviceMainView field.
 */
public class ControlDeviceMainView extends JFrame {

	private JPanel contentPane;
	private JLabel labelTitle;

	// 语言包资源
	private static ResourceBundle rs = null;

	/**
	 * Polling timer for receiver levels. A cancelled java.util.Timer cannot take new tasks, so
	 * StartQueryXinHaoZaoYin cancels it and builds a fresh one for each start, while the exit
	 * paths only cancel it.
	 */
	Timer ReadState = new Timer();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the window on the Swing event thread. nowDevice and businessOperate stay null
		// until setLastView runs, so device actions and the close handlers need that call first.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ControlDeviceMainView frame = new ControlDeviceMainView();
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
	public ControlDeviceMainView() {

		setResizable(false);
		// A few lines below, DO_NOTHING_ON_CLOSE replaces this choice, which leaves closing
		// entirely to the window listener.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setBounds(100, 100, 900, 720);
		this.setTitle("AM Manager V4.1.2");
		// The ./res image paths resolve against the process working directory, and ImageIcon
		// yields an empty image rather than an exception when a file is absent.
		ImageIcon icon = new ImageIcon("./res/img_normal.png"); // 图标的路径
		this.setIconImage(icon.getImage());

		// 设置窗口关闭模式,手动调用关闭
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// The teardown order matters. Polling and resend timers stop first, so no task sends to a
		// port that is about to close; then the serial port closes and the previous view
		// reappears. With isDeviceListView set, the device list is shown with true; otherwise the
		// group view gets false.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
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

		// "C", in any letter case, selects the Chinese bundle, and any other value falls back to
		// English. rs is static, so the bundle chosen by the last constructed window is shared by
		// every instance.
		if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			rs = ResourceBundle.getBundle("language", Locale.CHINA);
		} else {
			rs = ResourceBundle.getBundle("language", Locale.ENGLISH);
		}

		controlDeviceMainView = this;
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Centers the window using the size set by setBounds. On a 1920×1080 screen the corner
		// lands at (510, 180), since (1920 − 900) / 2 = 510 and (1080 − 720) / 2 = 180.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		setContentPane(contentPane);

		PartPanel pRem = new PartPanel();
		pRem.setBounds(10, 7, 84, 34);
		pRem.setValue(new ImageIcon("./res/img_left.png"), BaseVolume.getTextByKey("fan_hui", rs),
				new Color(0, 185, 234), new Color(0, 160, 201), null);

		contentPane.setLayout(null);

		// Holds the six numeric readouts under the bar chart in contentPane coordinates. Its
		// layout is null, so each label keeps its pixel bounds.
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

		// Runs the same teardown as closing the window, in the same order.
		pRem.setOnClickListener(new PartPanel.ClickListener() {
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
		contentPane.add(pRem);

		partPanelConfigNetWork = new PartPanel();
		partPanelConfigNetWork.setBounds(765, 7, 119, 34);
		partPanelConfigNetWork.setValue(new ImageIcon("./res/img_net.png"),
				BaseVolume.getTextByKey("peizhi_wangluo", rs), new Color(0, 185, 234), new Color(0, 160, 201), null);
		// Stops polling and any pending resend, then hides this window. The ConfigNetWorkView is
		// built once and reused until setViewShow(true) clears the field.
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
					configNetWorkView.setLastView(false);
					setVisible(false);
				}
			}
		});
		contentPane.add(partPanelConfigNetWork);

		// Placeholder text, which setLastView replaces with the device name and connection
		// details.
		labelTitle = new JLabel("设备名称/串口控制");
		labelTitle.setBounds(0, 0, 900, 48);
		labelTitle.setOpaque(true);
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setForeground(Color.WHITE);
		labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		labelTitle.setBackground(new Color(0, 204, 255));
		contentPane.add(labelTitle);

		lbDeviceID = new JLabel("ID：1000000");
		lbDeviceID.setBounds(297, 58, 300, 25);
		lbDeviceID.setHorizontalAlignment(SwingConstants.CENTER);
		lbDeviceID.setFont(new Font("微软雅黑", Font.BOLD, 16));
		contentPane.add(lbDeviceID);

		lbNowVerInfo = new JLabel("Ver No：V1 181207");
		lbNowVerInfo.setBounds(702, 58, 182, 25);
		lbNowVerInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		lbNowVerInfo.setFont(new Font("微软雅黑", Font.BOLD, 14));
		contentPane.add(lbNowVerInfo);

		lblState = new JLabel("Device State：");
		lblState.setBounds(10, 58, 109, 25);
		lblState.setFont(new Font("微软雅黑", Font.BOLD, 14));
		contentPane.add(lblState);

		// GridLayout(1, 1) lets the single chart panel fill the bordered area. analysisData swaps
		// that panel after each poll.
		panelReceiver = new JPanel();
		panelReceiver.setOpaque(false);
		panelReceiver.setBounds(454, 85, 430, 370);
		panelReceiver.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Receiver",
				TitledBorder.LEADING, TitledBorder.TOP, new Font("微软雅黑", Font.PLAIN, 14), new Color(0, 0, 0)));
		panelReceiver.setBackground(Color.WHITE);
		panelReceiver.setLayout(new GridLayout(1, 1, 10, 10));
		contentPane.add(panelReceiver);

		// Six starting values, one per readout in CH1L, CH1R, CH2L, CH2R, CH3L, CH3R order.
		// analysisData fills the same labels from list indices 0 to 5 in that order, so list order
		// and label order must stay aligned.
		ArrayList<Integer> listI = new ArrayList<Integer>();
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

		// This BarChart instance is kept, and analysisData later calls updateDataInfo on it
		// instead of building a new chart.
		nowBarChart = new BarChart(listI);
		panelReceiver.add(nowBarChart.getChartPanel());

		panel_1 = new JPanel();
		panel_1.setBounds(10, 85, 430, 370);
		panel_1.setBorder(new TitledBorder(null, "System", TitledBorder.LEADING, TitledBorder.TOP,
				new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_1.setBackground(Color.WHITE);
		contentPane.add(panel_1);
		panel_1.setLayout(null);

		lblPedestalMode = new JLabel("Pedestal Mode：");
		lblPedestalMode.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblPedestalMode.setBounds(24, 25, 119, 25);
		panel_1.add(lblPedestalMode);

		// The item index plus one is the mode code. choiceSelect sends index + 1 as two hex digits
		// and analysisInitData selects code − 1; for example "Ped2 MONO,Ped1 Rx,Ped3 Rx" is index
		// 2 and sends "03". Adding or reordering items shifts every code.
		choiceGongZuoMoShi = new Choice();
		choiceGongZuoMoShi.setBounds(162, 27, 178, 21);
		choiceGongZuoMoShi.add("MONO"); // 1
		choiceGongZuoMoShi.add("Ped1 MONO,Ped2 Rx,Ped3 Rx");// 2
		choiceGongZuoMoShi.add("Ped2 MONO,Ped1 Rx,Ped3 Rx");
		choiceGongZuoMoShi.add("Ped3 MONO,Ped1 Rx,Ped2 Rx");
		choiceGongZuoMoShi.add("Ped1 Rx,Ped2 Tx,Ped3 Tx");// 5
		choiceGongZuoMoShi.setName("gongzuomoshi");
		panel_1.add(choiceGongZuoMoShi);

		lblDeviceMode = new JLabel("Device Mode：");
		lblDeviceMode.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblDeviceMode.setBounds(24, 55, 119, 25);
		panel_1.add(lblDeviceMode);

		// The setName values on the radio buttons are the keys radioSelect compares against. A
		// renamed button stops sending its command unless the handler changes too.
		rdbtnNormal = new JRadioButton("Normal");
		rdbtnNormal.setOpaque(false);
		rdbtnNormal.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnNormal.setBounds(162, 56, 69, 23);
		rdbtnNormal.setName("Normal");
		panel_1.add(rdbtnNormal);

		rdbtnCompatible1 = new JRadioButton("Compatible1");
		rdbtnCompatible1.setOpaque(false);
		rdbtnCompatible1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCompatible1.setBounds(230, 56, 103, 23);
		rdbtnCompatible1.setName("Compatible1");
		panel_1.add(rdbtnCompatible1);

		rdbtnCompatible2 = new JRadioButton("Compatible2");
		rdbtnCompatible2.setOpaque(false);
		rdbtnCompatible2.setName("Compatible2");
		rdbtnCompatible2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCompatible2.setBounds(325, 56, 103, 23);
		panel_1.add(rdbtnCompatible2);

		JLabel lblRecognitionRate = new JLabel("Recognition rate：");
		lblRecognitionRate.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblRecognitionRate.setBounds(24, 85, 132, 25);
		panel_1.add(lblRecognitionRate);

		rdbtnLow = new JRadioButton("Low");
		rdbtnLow.setOpaque(false);
		rdbtnLow.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnLow.setBounds(162, 86, 79, 23);
		rdbtnLow.setName("Low");
		panel_1.add(rdbtnLow);

		// Named "High" for the recognition-rate group. The transmitter-power button with the same
		// caption is named "High_1" so radioSelect can tell the two apart.
		rdbtnHight = new JRadioButton("High");
		rdbtnHight.setOpaque(false);
		rdbtnHight.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnHight.setBounds(230, 86, 119, 23);
		rdbtnHight.setName("High");
		panel_1.add(rdbtnHight);

		JLabel lblSearchPed = new JLabel("Search Ped：");
		lblSearchPed.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblSearchPed.setBounds(24, 115, 132, 25);
		panel_1.add(lblSearchPed);

		rdbtnClose = new JRadioButton("Close");
		rdbtnClose.setOpaque(false);
		rdbtnClose.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnClose.setBounds(162, 116, 61, 23);
		rdbtnClose.setName("Close");
		panel_1.add(rdbtnClose);

		rdbtnCh1 = new JRadioButton("CH1");
		rdbtnCh1.setOpaque(false);
		rdbtnCh1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCh1.setBounds(230, 116, 61, 23);
		rdbtnCh1.setName("CH1");
		panel_1.add(rdbtnCh1);

		rdbtnCh2 = new JRadioButton("CH2");
		rdbtnCh2.setOpaque(false);
		rdbtnCh2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCh2.setBounds(288, 116, 61, 23);
		rdbtnCh2.setName("CH2");
		panel_1.add(rdbtnCh2);

		rdbtnCh3 = new JRadioButton("CH3");
		rdbtnCh3.setOpaque(false);
		rdbtnCh3.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnCh3.setBounds(351, 116, 61, 23);
		rdbtnCh3.setName("CH3");
		panel_1.add(rdbtnCh3);

		JLabel lblTransmitterVoltage = new JLabel("Transmitter Voltage：");
		lblTransmitterVoltage.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTransmitterVoltage.setBounds(24, 235, 146, 25);
		panel_1.add(lblTransmitterVoltage);

		lbTransmitterValue = new JLabel("-- V ");
		lbTransmitterValue.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lbTransmitterValue.setBounds(180, 235, 61, 25);
		panel_1.add(lbTransmitterValue);

		JLabel lblSyncFre = new JLabel("Sync Fre：");
		lblSyncFre.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblSyncFre.setBounds(24, 205, 69, 25);
		panel_1.add(lblSyncFre);

		// rdbtn50hz and rdbtn60hz get no name and no listener. analysisInitData selects and
		// enables the one matching the device and disables the other, so this pair only displays
		// the value.
		rdbtn50hz = new JRadioButton("50Hz");
		rdbtn50hz.setOpaque(false);
		rdbtn50hz.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtn50hz.setBounds(103, 206, 61, 23);
		panel_1.add(rdbtn50hz);

		rdbtn60hz = new JRadioButton("60Hz");
		rdbtn60hz.setEnabled(false);
		rdbtn60hz.setOpaque(false);
		rdbtn60hz.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtn60hz.setBounds(162, 206, 61, 23);
		panel_1.add(rdbtn60hz);

		// The names given to these buttons are the strings onBtnClick matches with
		// equalsIgnoreCase.
		btnReset = new JButton("Reset");
		btnReset.setName("Reset");
		btnReset.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnReset.setBounds(24, 330, 103, 30);
		panel_1.add(btnReset);

		btnReboot = new JButton("Reboot");
		btnReboot.setName("Reboot");
		btnReboot.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnReboot.setBounds(162, 330, 103, 30);
		panel_1.add(btnReboot);

		labelXiangWeiValue = new JLabel("0");
		labelXiangWeiValue.setBounds(441, 469, 36, 25);
		labelXiangWeiValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		contentPane.add(labelXiangWeiValue);

		// The maximum of 249 matches the range analysisInitData reads for this setting. Sent
		// values therefore run from "00" to "F9".
		sliderXiangWei = new JSlider();
		sliderXiangWei.setBounds(104, 466, 336, 30);
		sliderXiangWei.setPaintTicks(true);
		sliderXiangWei.setValue(0);
		sliderXiangWei.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		sliderXiangWei.setOpaque(false);
		sliderXiangWei.setMaximum(249);
		onSliderEnableChange(sliderXiangWei, false);
		// Only enter and exit do anything. Entering installs a UI that draws the active thumb
		// image, leaving restores the idle one, and each call replaces the slider's UI object.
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

		// Sends the save-style command with code "09" and no data.
		btnSet = new JButton("Set");
		btnSet.setBounds(476, 465, 84, 32);
		btnSet.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnSet.setName("Set");
		contentPane.add(btnSet);

		JPanel panel_2 = new JPanel();
		panel_2.setBounds(10, 504, 874, 54);
		panel_2.setBorder(
				new TitledBorder(null, "CH1", TitledBorder.LEADING, TitledBorder.TOP, new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_2.setBackground(Color.WHITE);
		contentPane.add(panel_2);
		panel_2.setLayout(null);

		JLabel lblSens = new JLabel("SENS：");
		lblSens.setBounds(50, 20, 55, 25);
		panel_2.add(lblSens);
		lblSens.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		choiceCH1SENS = new Choice();
		choiceCH1SENS.setBounds(112, 22, 84, 21);
		choiceCH1SENS.setName("ch1sens");
		panel_2.add(choiceCH1SENS);

		JLabel lblGain = new JLabel("Gain：");
		lblGain.setBounds(220, 20, 55, 25);
		panel_2.add(lblGain);
		lblGain.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		// Gain runs from 0 to 30, and onSliderChange sends it as two hex digits, so 30 becomes
		// "1E".
		sliderCH1Gain = new JSlider();
		sliderCH1Gain.setBounds(275, 20, 156, 30);
		panel_2.add(sliderCH1Gain);
		sliderCH1Gain.setValue(0);
		sliderCH1Gain.setPaintTicks(true);
		sliderCH1Gain.setOpaque(false);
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
		labelCH1GainValue.setBounds(431, 20, 36, 25);
		panel_2.add(labelCH1GainValue);
		labelCH1GainValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		JLabel lblAlarms = new JLabel("Alarms：");
		lblAlarms.setBounds(480, 20, 65, 25);
		panel_2.add(lblAlarms);
		lblAlarms.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		labelCH1AlarmsValue = new JLabel("0");
		labelCH1AlarmsValue.setBounds(550, 20, 36, 25);
		panel_2.add(labelCH1AlarmsValue);
		labelCH1AlarmsValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		// A clickable label used as a toggle. The name "CH1Enbale" is the exact string
		// onEnableClick compares, so both must change together.
		labelCH1AlarmsEnable = new JLabel("");
		labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		labelCH1AlarmsEnable.setBounds(640, 10, 96, 39);
		labelCH1AlarmsEnable.setName("CH1Enbale");
		panel_2.add(labelCH1AlarmsEnable);

		JPanel panel_3 = new JPanel();
		panel_3.setBounds(10, 556, 874, 54);
		panel_3.setLayout(null);
		panel_3.setBorder(
				new TitledBorder(null, "CH2", TitledBorder.LEADING, TitledBorder.TOP, new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_3.setBackground(Color.WHITE);
		contentPane.add(panel_3);

		JLabel label_3 = new JLabel("SENS：");
		label_3.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_3.setBounds(50, 20, 55, 25);
		panel_3.add(label_3);

		choiceCH2SENS = new Choice();
		choiceCH2SENS.setBounds(112, 22, 84, 21);
		choiceCH2SENS.setName("ch2sens");
		panel_3.add(choiceCH2SENS);

		JLabel label_4 = new JLabel("Gain：");
		label_4.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_4.setBounds(220, 20, 55, 25);
		panel_3.add(label_4);

		sliderCH2Gain = new JSlider();
		sliderCH2Gain.setValue(0);
		sliderCH2Gain.setPaintTicks(true);
		sliderCH2Gain.setOpaque(false);
		sliderCH2Gain.setMaximum(30);
		sliderCH2Gain.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		sliderCH2Gain.setBounds(275, 20, 156, 30);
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
		labelCH2GainValue.setBounds(431, 20, 36, 25);
		panel_3.add(labelCH2GainValue);

		JLabel label_6 = new JLabel("Alarms：");
		label_6.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_6.setBounds(480, 20, 65, 25);
		panel_3.add(label_6);

		labelCH2AlarmsValue = new JLabel("0");
		labelCH2AlarmsValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH2AlarmsValue.setBounds(550, 20, 36, 25);
		panel_3.add(labelCH2AlarmsValue);

		labelCH2AlarmsEnable = new JLabel("");
		labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		labelCH2AlarmsEnable.setBounds(640, 10, 96, 39);
		labelCH2AlarmsEnable.setName("CH2Enbale");
		panel_3.add(labelCH2AlarmsEnable);

		JPanel panel_4 = new JPanel();
		panel_4.setBounds(10, 609, 874, 54);
		panel_4.setLayout(null);
		panel_4.setBorder(
				new TitledBorder(null, "CH3", TitledBorder.LEADING, TitledBorder.TOP, new Font("微软雅黑", Font.PLAIN, 14), null));
		panel_4.setBackground(Color.WHITE);
		contentPane.add(panel_4);

		JLabel label_8 = new JLabel("SENS：");
		label_8.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_8.setBounds(50, 20, 55, 25);
		panel_4.add(label_8);

		choiceCH3SENS = new Choice();
		choiceCH3SENS.setBounds(112, 22, 84, 21);
		choiceCH3SENS.setName("ch3sens");
		panel_4.add(choiceCH3SENS);

		JLabel label_9 = new JLabel("Gain：");
		label_9.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_9.setBounds(220, 20, 55, 25);
		panel_4.add(label_9);

		sliderCH3Gain = new JSlider();
		sliderCH3Gain.setValue(0);
		sliderCH3Gain.setPaintTicks(true);
		sliderCH3Gain.setOpaque(false);
		sliderCH3Gain.setMaximum(30);
		sliderCH3Gain.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		sliderCH3Gain.setBounds(275, 20, 156, 30);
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
		labelCH3GainValue.setBounds(431, 20, 36, 25);
		panel_4.add(labelCH3GainValue);

		JLabel label_11 = new JLabel("Alarms：");
		label_11.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label_11.setBounds(480, 20, 65, 25);
		panel_4.add(label_11);

		labelCH3AlarmsValue = new JLabel("0");
		labelCH3AlarmsValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		labelCH3AlarmsValue.setBounds(550, 20, 36, 25);
		panel_4.add(labelCH3AlarmsValue);

		labelCH3AlarmsEnable = new JLabel("");
		labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		labelCH3AlarmsEnable.setBounds(640, 10, 96, 39);
		labelCH3AlarmsEnable.setName("CH3Enbale");
		panel_4.add(labelCH3AlarmsEnable);

		// Overall status icon, switched between the ok and error images by analysisInitData and by
		// code "28" reports.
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

		// Items "1" to "15" sit at indices 0 to 14, so the index + 1 that choiceSelect sends
		// equals the number shown. For example, choosing "7" (index 6) sends "07".
		choiceYanShi = new Choice();
		choiceYanShi.setBounds(800, 471, 84, 21);
		for (int i = 1; i < 16; i++) {
			choiceYanShi.add(i + "");
		}
		choiceYanShi.setName("yanshi");
		contentPane.add(choiceYanShi);

		// These groups are selected before any listener exists, because AddViewListener runs only
		// from analysisInitData. The defaults therefore send nothing to the device.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(rdbtnNormal);
		radioGroup.add(rdbtnCompatible1);
		radioGroup.add(rdbtnCompatible2);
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
		lblSync.setBounds(270, 205, 122, 25);
		panel_1.add(lblSync);

		lbSyncState = new JLabel("");
		lbSyncState.setBounds(235, 205, 33, 25);
		panel_1.add(lbSyncState);

		lbVoltageState = new JLabel("");
		lbVoltageState.setBounds(235, 235, 33, 25);
		lbVoltageState.setIcon(new ImageIcon("./res/img_state_true.png"));
		panel_1.add(lbVoltageState);

		JLabel lblState_1 = new JLabel("State");
		lblState_1.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblState_1.setBounds(270, 235, 85, 25);
		panel_1.add(lblState_1);

		btnRefresh = new JButton("Refresh");
		btnRefresh.setName("Refresh");
		btnRefresh.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnRefresh.setBounds(298, 330, 103, 30);
		panel_1.add(btnRefresh);

		JLabel lblTransmitterPower = new JLabel("Transmitter Power：");
		lblTransmitterPower.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTransmitterPower.setBounds(24, 175, 146, 25);
		panel_1.add(lblTransmitterPower);

		// Transmitter power buttons. The names Low_1, Mid and High_1 map to the values 02, 01 and
		// 00 in radioSelect.
		rdbtnLow_1 = new JRadioButton("Low");
		rdbtnLow_1.setSelected(true);
		rdbtnLow_1.setOpaque(false);
		rdbtnLow_1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnLow_1.setBounds(162, 176, 61, 23);
		rdbtnLow_1.setName("Low_1");
		panel_1.add(rdbtnLow_1);

		rdbtnMid = new JRadioButton("Mid");
		rdbtnMid.setOpaque(false);
		rdbtnMid.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnMid.setBounds(243, 176, 61, 23);
		rdbtnMid.setName("Mid");
		panel_1.add(rdbtnMid);

		rdbtnHigh = new JRadioButton("High");
		rdbtnHigh.setOpaque(false);
		rdbtnHigh.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnHigh.setBounds(315, 176, 61, 23);
		rdbtnHigh.setName("High_1");
		panel_1.add(rdbtnHigh);

		// 发射功率 单选
		ButtonGroup radioGroup4 = new ButtonGroup();
		radioGroup4.add(rdbtnLow_1);
		radioGroup4.add(rdbtnMid);
		radioGroup4.add(rdbtnHigh);

		JLabel lblTransmitterFre = new JLabel("Transmitter Fre：");
		lblTransmitterFre.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTransmitterFre.setBounds(24, 145, 119, 25);
		panel_1.add(lblTransmitterFre);

		// Frequency buttons. The names 578Khz, 580Khz and 582Khz map to the values 02, 01 and 00
		// in radioSelect, and the same codes select them in analysisInitData.
		rdbtnkhz578 = new JRadioButton("57.8Khz");
		rdbtnkhz578.setSelected(true);
		rdbtnkhz578.setOpaque(false);
		rdbtnkhz578.setName("578Khz");
		rdbtnkhz578.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnkhz578.setBounds(162, 146, 79, 23);
		panel_1.add(rdbtnkhz578);

		rdbtnkhz580 = new JRadioButton("58Khz");
		rdbtnkhz580.setOpaque(false);
		rdbtnkhz580.setName("580Khz");
		rdbtnkhz580.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnkhz580.setBounds(243, 146, 69, 23);
		panel_1.add(rdbtnkhz580);

		rdbtnkhz582 = new JRadioButton("58.2Khz");
		rdbtnkhz582.setOpaque(false);
		rdbtnkhz582.setName("582Khz");
		rdbtnkhz582.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnkhz582.setBounds(315, 146, 79, 23);
		panel_1.add(rdbtnkhz582);

		// 发射频率 单选
		ButtonGroup radioGroupKhz = new ButtonGroup();
		radioGroupKhz.add(rdbtnkhz578);
		radioGroupKhz.add(rdbtnkhz580);
		radioGroupKhz.add(rdbtnkhz582);
		rdbtnkhz578.setSelected(true);

		JLabel lblJammerEventTrigg = new JLabel("Jammer Event Trigg:");
		lblJammerEventTrigg.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblJammerEventTrigg.setBounds(24, 265, 146, 25);
		panel_1.add(lblJammerEventTrigg);

		// The label's name exists for onEnableClick, and its icon comes only from analysisInitData
		// or a code "32" reply.
		JammerEnable = new JLabel("");
		JammerEnable.setName("JammerEnable");
		JammerEnable.setBounds(180, 265, 79, 25);
		panel_1.add(JammerEnable);

		JLabel lblPasswordDigits = new JLabel("Password(8 digits):");
		lblPasswordDigits.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblPasswordDigits.setBounds(24, 295, 132, 25);
		panel_1.add(lblPasswordDigits);

		// Fixed mask text; the stored password is not read back into this label.
		JLabel label_2 = new JLabel("********");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_2.setBounds(162, 295, 103, 25);
		panel_1.add(label_2);

		btnSetPwd = new JButton("SetPwd");
		btnSetPwd.setName("SetPwd");
		btnSetPwd.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnSetPwd.setBounds(298, 295, 103, 30);
		panel_1.add(btnSetPwd);

		// Fills the three sensitivity lists with "1" to "8". Device values 1 to 8 map to indices 0
		// to 7 in analysisInitData.
		for (int i = 1; i < 9; i++) {
			choiceCH1SENS.add(i + "");
			choiceCH2SENS.add(i + "");
			choiceCH3SENS.add(i + "");
		}

		// The slider names are set here, before AddViewListener first runs, because onSliderChange
		// picks the label and the command from them.
		sliderXiangWei.setName("xiangwei");
		sliderCH1Gain.setName("ch1Gain");

		// The three error icons share the same spot in their own channel rows and are hidden at
		// the end of the constructor. startErrorShow makes them blink.
		labelError1 = new JLabel("");
		labelError1.setBounds(585, 20, 25, 25);
		labelError1.setIcon(new ImageIcon("./res/img_alarm_error.png"));
		panel_2.add(labelError1);

		sliderCH2Gain.setName("ch2Gain");
		labelError2 = new JLabel("");
		labelError2.setBounds(585, 20, 25, 25);
		labelError2.setIcon(new ImageIcon("./res/img_alarm_error.png"));
		panel_3.add(labelError2);

		sliderCH3Gain.setName("ch3Gain");
		labelError3 = new JLabel("");
		labelError3.setBounds(585, 20, 25, 25);
		labelError3.setIcon(new ImageIcon("./res/img_alarm_error.png"));
		panel_4.add(labelError3);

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

		labelError1.setVisible(false);
		labelError2.setVisible(false);
		labelError3.setVisible(false);
	}

	/**
	 * One image field serves every slider. paintThumb reads it when painting, not when the UI was
	 * installed, so any slider that repaints draws the image from the most recent
	 * onSliderEnableChange call.
	 */
	ImageIcon imgBar = null;

	private JLabel lbCH1L;
	private JLabel lbCH1R;
	private JLabel lbCH2L;
	private JLabel lbCH2R;
	private JLabel lbCH3L;
	private JLabel lbCH3R;
	private JLabel JammerEnable;

	private BarChart nowBarChart;

	private JLabel lbNowState;
	private JLabel lbDeviceID;
	private JLabel lbNowVerInfo;

	private Choice choiceGongZuoMoShi;// 工作模式
	private JRadioButton rdbtnNormal;// 普通设备模式
	private JRadioButton rdbtnCompatible1;// 兼容1设备模式
	private JRadioButton rdbtnCompatible2;// 兼容2设备模式

	private JRadioButton rdbtnLow;// 低识别精度
	private JRadioButton rdbtnHight;// 高识别精度

	private JRadioButton rdbtnClose;
	private JRadioButton rdbtnCh1;
	private JRadioButton rdbtnCh2;
	private JRadioButton rdbtnCh3;

	private JRadioButton rdbtnkhz578;
	private JRadioButton rdbtnkhz580;
	private JRadioButton rdbtnkhz582;

	// 同步频率
	private JRadioButton rdbtn50hz;
	private JRadioButton rdbtn60hz;

	// 发射功率
	private JRadioButton rdbtnLow_1;
	private JRadioButton rdbtnMid;
	private JRadioButton rdbtnHigh;

	private JSlider sliderXiangWei;// 相位调节值
	private JLabel labelXiangWeiValue;

	private Choice choiceYanShi;// 延时接收

	private Choice choiceCH1SENS;// 接收器灵敏度
	private Choice choiceCH2SENS;
	private Choice choiceCH3SENS;

	private JSlider sliderCH1Gain;// 接收器增益值
	private JSlider sliderCH2Gain;
	private JSlider sliderCH3Gain;
	private JLabel labelCH1GainValue;
	private JLabel labelCH2GainValue;
	private JLabel labelCH3GainValue;

	private JLabel labelCH1AlarmsValue;// 报警次数
	private JLabel labelCH2AlarmsValue;
	private JLabel labelCH3AlarmsValue;

	private JLabel labelCH1AlarmsEnable;// 报警使能
	private JLabel labelCH2AlarmsEnable;
	private JLabel labelCH3AlarmsEnable;

	private JButton btnReset;
	private JButton btnReboot;
	private JButton btnRefresh;
	private JButton btnSet;
	private JButton btnAlarmHistory;
	private JButton btnSetPwd;// 设置密码

	private JLabel lbTransmitterValue;
	private JLabel lbSyncState;
	private JLabel lbVoltageState;

	private JLabel labelError1;
	private JLabel labelError2;
	private JLabel labelError3;

	private PartPanel partPanelConfigNetWork;

	/**
	 * <b>功能描述: 进度条背景修改处理 </b>
	 * 
	 * @param jslider    对象
	 * @param isEnable   当前是否可编辑
	 */
	private void onSliderEnableChange(JSlider jslider, boolean isEnable) {
		// Chooses the active or idle thumb image, then installs a new MetalSliderUI subclass. Its
		// paintThumb first fills the thumb rectangle with a fully transparent color and then draws
		// imgBar scaled to that rectangle.
		if (isEnable) {
			imgBar = new ImageIcon("./res/img_slider_bar_yes.png");
		} else {
			imgBar = new ImageIcon("./res/img_slider_bar_no.png");
		}

		jslider.setUI(new MetalSliderUI() {
			@Override
			public void paintThumb(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(new Color(0, 0, 0, 0));
				g2d.fillRect(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);

				// ImageIcon has loaded its image before returning, so the observer returns false
				// to decline further update callbacks.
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
	 * <b>功能描述: 控件添加监听 </b>
	 * 
	 */
	private void AddViewListener() {
		// Attaches the four shared handlers to every control that sends commands. Swing and AWT
		// keep duplicate registrations, so each call must follow RemoveViewListener or every edit
		// would send its command twice. analysisInitData is the only caller and keeps that
		// pairing.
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
		JammerEnable.addMouseListener(onEnableClick);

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

		choiceGongZuoMoShi.addItemListener(choiceSelect);
		choiceYanShi.addItemListener(choiceSelect);
		choiceCH1SENS.addItemListener(choiceSelect);
		choiceCH2SENS.addItemListener(choiceSelect);
		choiceCH3SENS.addItemListener(choiceSelect);
	}

	/**
	 * <b>功能描述: 控件删除监听 </b>
	 * 
	 */
	private void RemoveViewListener() {
		// Removing a handler that is not registered does nothing. Refresh, the reset and reboot
		// re-queries and analysisInitData can therefore all call this in a row, while only one
		// matching add follows.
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

		choiceGongZuoMoShi.removeItemListener(choiceSelect);
		choiceYanShi.removeItemListener(choiceSelect);
		choiceCH1SENS.removeItemListener(choiceSelect);
		choiceCH2SENS.removeItemListener(choiceSelect);
		choiceCH3SENS.removeItemListener(choiceSelect);
	}

	/**
	 * <b>功能描述: 按钮单击监听 </b>
	 * 
	 */
	private MouseAdapter onBtnClick = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent arg0) {
			// Only buttons receive this handler, so the cast holds, and the button name chooses
			// the branch.
			String strN = ((JButton) arg0.getSource()).getName();
			BaseVolume.showLog("按钮点击:" + strN);
			String strData = "";
			// Reset uses the save-style builder with code "01". Its type "0A" reply makes
			// analysisData re-query the whole state.
			if (strN.equalsIgnoreCase("Reset")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "01", "");
			} else if (strN.equalsIgnoreCase("Reboot")) {
				// Reboot uses the plain builder with code "27". analysisData answers the type "A0"
				// reply by re-querying after one second.
				strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "27", "");
			} else if (strN.equalsIgnoreCase("Refresh")) {
				// Stops polling, removes listeners and asks for the full state again. The
				// listeners return only when the reply reaches analysisInitData, and if no reply
				// comes the resend timeout closes the window.
				StartQueryXinHaoZaoYin(false);

				String strInfo = "";
				// 27 zero bytes give 54 hex characters, the same length analysisInitData reads
				// from the reply; its last field is characters 52 to 53.
				for (int i = 0; i < 27; i++) {
					strInfo += "00";
				}
				BaseVolume.showLog("重新查询设备初始数据！！！");
				RemoveViewListener();
				strData = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
			} else if (strN.equalsIgnoreCase("Set")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "09", "");
			} else if (strN.equalsIgnoreCase("Phase")) {
				String phaseStrData = "";
				phaseStrData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "33", "01");
				if (phaseStrData == "") {
					SendPhaseDataOrTimeOut("", false);
					SendPhaseDataOrTimeOut(phaseStrData, true);
					return;
				}

				// Goes out through the common resend path. A type "A0" reply with code "33" and
				// content "01" makes analysisData open the phase window.
				strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "33", "01");
			} else if (strN.equalsIgnoreCase("Alarm History")) {
				BaseVolume.showLog("进入下一个页面。。。");
				StartQueryXinHaoZaoYin(false);
				if (alarmHistoryView == null) {
					alarmHistoryView = new AlarmHistoryView();
				}

				if (!alarmHistoryView.isVisible()) {
					alarmHistoryView.setLastView(nowDevice, false);
					alarmHistoryView.setVisible(true);
					setVisible(false);
				}
			}

			// Each branch that built a command leaves strData changed from its initial value.
			// Cancelling first matters because the false call resets iSendCount to zero and the
			// send call does not, so without it a new command could start with its retries already
			// spent.
			if (strData != "") { // 说明指令发送
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			} else {
				// Password setting runs only for newer device types, and analysisInitData also
				// disables the button for old ones.
				if (strN.equalsIgnoreCase("SetPwd")) {
					if (!isOldDevInfoType) {
						updateCtrPwd();
					}
				}
			}
		}
	};

	private String strSendPHaseDataBuffer = ""; // 发送相位图形数据缓存
	private String strSendPhaseDataCommand = ""; // 需要回复的现象应该是相同的指令
	private Timer phaseTimerByOut = new Timer(); // 检测超时定时器
	/**
	 * Retry count for phaseTimerByOut, reset only by the cancel branch.
	 */
	private int iSendPhaseCount = 0; // 发送超时重复次数

	/**
	 * <b>功能描述: 发送相位图形数据或超时处理 </b>
	 * 
	 * @param phaseStrData 需要发送的数据
	 * @param isSend       是否发送
	 */
	public void SendPhaseDataOrTimeOut(String phaseStrData, boolean isSend) {
		// Runs on its own timer. With isSend true the first tick fires at once and then every 2000
		// ms, sending on the first three ticks; the fourth tick cancels this timer and ReadState
		// and clears isSetPwding, with no dialog. phaseStrData needs at least 18 characters when
		// sent, because characters 16 to 17 are read.
		if (isSend) {
			strSendPHaseDataBuffer = phaseStrData;
			strSendDataCommand = phaseStrData.substring(16, 18);
			phaseTimerByOut.cancel();
			phaseTimerByOut = new Timer();
			phaseTimerByOut.schedule(new TimerTask() {
				public void run() {
					if (iSendPhaseCount < 3) {
						iSendPhaseCount++;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowDevice, sendBytes);
					} else {
						BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
						phaseTimerByOut.cancel();
						ReadState.cancel();
						isSetPwding = false;
					}
				}
			}, 0, 2000);
		} else {
			iSendPhaseCount = 0;
			phaseTimerByOut.cancel();
		}
	}

	/**
	 * True while a password change waits for its answer. A code "2F" reply clears it and shows a
	 * success note, and a "32" reply or a resend timeout also clears it.
	 */
	private boolean isSetPwding = false;

	/**
	 * <b>功能描述: 设置控制器密码 </b>
	 * 
	 */
	private void updateCtrPwd() {
		// A null result from the dialog ends the prompt. A wrong length shows a message and asks
		// again by calling this method, so each rejected entry adds one stack frame.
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
			// The eight characters are read as a decimal number and sent as eight hex digits; for
			// example "12345678" is 0xBC614E and is sent as "00BC614E". The largest eight-digit
			// value, 99999999, fits in an int, but non-digit text makes parseInt throw.
			strEditPwd1 = String.format("%08X", Integer.parseInt(strEditPwd1));
			String strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2F", strEditPwd1);
			SendDataOrTimeOut("", false);
			SendDataOrTimeOut(strData, true);
		}
	}

	/**
	 * <b>功能描述: 弹出提示信息 </b>
	 * 
	 * @param strMsg 需要弹出的信息
	 */
	private void showMessage(String strMsg, boolean isError) {
		// A modal one-button dialog. The options array supplies the only button, with the
		// localized confirm label, so the YES_NO_OPTION type adds no second button.
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs) };
		JOptionPane.showOptionDialog(this, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}

	/**
	 * <b>功能描述: 使能图片点击切换事件 </b>
	 * 
	 */
	private MouseAdapter onEnableClick = new MouseAdapter() {
		// The current flag decides the value sent: an enabled channel sends "02" and a disabled
		// one sends "01". Flags change only when a reply arrives through analysisData or
		// analysisInitData, so two clicks before an answer send the same value twice.
		@Override
		public void mouseClicked(MouseEvent arg0) {
			String strN = ((JLabel) arg0.getSource()).getName();
			BaseVolume.showLog("使能点击:" + strN);
			String strData = "";
			// Codes per label are "0D" for CH1, "16" for CH2, "1F" for CH3 and "32" for the
			// jammer. The matching type "0A" replies in analysisData update the flag and the icon.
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
			} else if (strN.equalsIgnoreCase("JammerEnable")) {
				// The jammer toggle sends only for newer device types. For old ones strData stays
				// empty and the click does nothing.
				if (!isOldDevInfoType) {
					if (isJammerEnable) {
						strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "32", "02");
					} else {
						strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "32", "01");
					}
				}
			}

			if (strData != "") { // 说明指令发送
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			}
		}
	};

	/**
	 * <b>功能描述: 进度条值改变监听 </b>
	 * 
	 */
	private ChangeListener onSliderChange = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			// Updates the readout label on every change but sends only once the value settles,
			// i.e. when getValueIsAdjusting is false at the end of a drag or on setValue. setValue
			// inside analysisInitData sends nothing because the listeners are removed at that
			// point.
			JSlider slider = (JSlider) e.getSource();
			String strN = slider.getName();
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

			if (!slider.getValueIsAdjusting()) {
				BaseVolume.showLog(strN + ",当前值:" + slider.getValue());
				String strData = "";

				// Two hex digits of the value; for example 249 gives "F9" and 7 gives "07".
				String strV = String.format("%02X", slider.getValue());
				// 发送指令设置
				if (strN.equalsIgnoreCase("xiangwei")) {
					// Phase uses the plain builder with code "08", and its type "A0" reply
					// restarts polling. The gain codes "13", "1C" and "25" use the save builder,
					// and their type "0A" replies restart polling.
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "08", strV);
				} else if (strN.equalsIgnoreCase("ch1Gain")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "13", strV);
				} else if (strN.equalsIgnoreCase("ch2Gain")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "1C", strV);
				} else if (strN.equalsIgnoreCase("ch3Gain")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "25", strV);
				}

				if (strData != "") { // 说明指令发送
					SendDataOrTimeOut("", false);
					SendDataOrTimeOut(strData, true);
				}
			}
		}
	};

	/**
	 * <b>功能描述: 限制文本输入框只能输入数字、小数点、回退键 </b>
	 * 
	 */
	private KeyListener keyListener = new KeyListener() {
		public void keyTyped(KeyEvent e) {
			// 限制只能输入数字、小数点、回退键
			int temp = e.getKeyChar();// 获取当前按下的键值
			// A character is kept only if it is a digit ('0' is 48 through '9' is 57) or one of
			// the three listed codes. For example 'a' (97) is consumed and '5' (53) passes.
			if (temp == 10 || temp == 46 || temp == 8) { // 值：10是回车键、46是小数点“.”的键值、8是回退键
			} else if (temp > 57) {
				e.consume();
			} else if (temp < 48) {
				e.consume();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
		}
	};

	/**
	 * <b>功能描述: 单选按钮监听 </b>
	 * 
	 */
	private ItemListener radioSelect = new ItemListener() {
		// Item events fire both for the button losing selection and for the one gaining it. Only
		// the selected one sends, so one click in a group sends one command.
		public void itemStateChanged(ItemEvent e) {
			JRadioButton radioBtn = (JRadioButton) e.getSource();
			String strN = radioBtn.getName();

			BaseVolume.showLog(strN + ",单选框:" + radioBtn.isSelected());
			if (radioBtn.isSelected()) {
				// 发送指令设置
				String strData = "";
				if (strN.equalsIgnoreCase("Normal")) {
					// Device mode uses code "06" with 01 to 03 in the order Normal, Compatible1,
					// Compatible2, the same values analysisInitData reads back.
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
					// Search channel uses the plain builder with code "26": Close sends 00 and CH1
					// to CH3 send 01 to 03. analysisInitData does not read this setting back.
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "00");
				} else if (strN.equalsIgnoreCase("CH1")) {
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "01");
				} else if (strN.equalsIgnoreCase("CH2")) {
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "02");
				} else if (strN.equalsIgnoreCase("CH3")) {
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "26", "03");
				} else if (strN.equalsIgnoreCase("578Khz")) {
					// Frequency changes are sent only for newer device types, and analysisInitData
					// also disables these buttons for old ones.
					if (!isOldDevInfoType) {
						strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "31", "02");
					}
				} else if (strN.equalsIgnoreCase("580Khz")) {
					if (!isOldDevInfoType) {
						strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "31", "01");
					}
				} else if (strN.equalsIgnoreCase("582Khz")) {
					if (!isOldDevInfoType) {
						strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "31", "00");
					}
				} else if (strN.equalsIgnoreCase("Low_1")) {
					// Power uses code "2E": Low_1 sends 02, Mid sends 01 and High_1 sends 00, the
					// same values analysisInitData maps back to buttons.
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2E", "02");
				} else if (strN.equalsIgnoreCase("Mid")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2E", "01");
				} else if (strN.equalsIgnoreCase("High_1")) {
					strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "2E", "00");
				}

				if (strData != "") { // 说明指令发送
					SendDataOrTimeOut("", false);
					SendDataOrTimeOut(strData, true);
				}
			}
		}
	};

	/**
	 * <b>功能描述: 选项卡改变监听 </b>
	 * 
	 */
	private ItemListener choiceSelect = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			Choice tmp = (Choice) e.getSource();
			String strN = tmp.getName();
			// The value sent is the selected index plus one as two hex digits. Choice.select does
			// not fire item events in AWT, so only user picks arrive here.
			int i = tmp.getSelectedIndex();
			String strV = tmp.getSelectedItem();
			BaseVolume.showLog(strN + ",选项卡:" + strV);
			String strData = "";
			String strHexV = String.format("%02X", i + 1);
			// The codes are "05" for working mode, "0A" for receive delay, and "0B", "14" and "1D"
			// for sensitivity on CH1 to CH3.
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

			if (strData != "") { // 说明指令发送
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			}
		}
	};

	private ConfigNetWorkView configNetWorkView; // 网络配置
	private PhaseDeviceView phaseDeviceView; // 相位图
	private AlarmHistoryView alarmHistoryView; // 报警历史值

	/**
	 * Set by the constructor and returned by getSelf.
	 */
	private static ControlDeviceMainView controlDeviceMainView;
	/**
	 * setLastView and setViewShow(true) each build a new one. Both timers send through it, so
	 * neither may start before one of those calls.
	 */
	private BusinessOperate businessOperate;
	// 当前连接设备信息
	private DeviceInfoCache nowDevice;
	private DeviceListView deviceListView; // 上一个窗口

	private JLabel lblState;
	private JPanel panelReceiver;
	private JPanel panel_1;
	private JLabel lblPedestalMode;
	private JLabel lblDeviceMode;
	/**
	 * Chooses which view the exit paths return to: the device list when true, the group manager
	 * otherwise.
	 */
	private boolean isDeviceListView;

	/**
	 * <b>功能描述: 设置可见 </b>
	 * 
	 * @param isShow 是否可见
	 */
	public void setViewShow(boolean isShow) {

		// With false, tears down like the close handlers but calls setViewShow(false) on the
		// device list rather than true. With true, reshows the window and repeats the start-up
		// query.
		if (!isShow) { // 关闭当前页面
			StartQueryXinHaoZaoYin(false);
			SendDataOrTimeOut("", false);
			ReadState.cancel();

			if (nowDevice.getSerialPort() != null) { // 若串口仍然被打开则关闭
				nowDevice.getSerialPort().close();
			}

			if (isDeviceListView) {
				DeviceListView.getSelf().setViewShow(false);
			} else {
				GroupManageView.getSelf().setViewShow(false);
			}

			ControlDeviceMainView.this.dispose();
			return;
		}

		setVisible(true);

		// 删除缓存的网络配置页面
		configNetWorkView = null;

		// A new BusinessOperate replaces the old one. The cached network view was dropped just
		// above, so the next click builds a fresh one.
		businessOperate = new BusinessOperate();
		String strInfo = "";
		for (int i = 0; i < 27; i++) {
			strInfo += "00";
		}

		String strID = nowDevice.getStrDeviceID();
		// The hex device ID is shown in decimal; for example "0F4240" displays as 1000000. The ID
		// must fit in an int for parseInt.
		strID = Integer.parseInt(strID, 16) + "";
		lbDeviceID.setText("ID:" + strID);
		BaseVolume.showLog("查询设备初始数据！！！");

		// 查询设备初始状态
		String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
		SendDataOrTimeOut("", false);
		SendDataOrTimeOut(strQueryAll, true);
	}

	/**
	 * Returns the instance stored by the last constructor, or null before any window is built.
	 */
	public static ControlDeviceMainView getSelf() {
		return controlDeviceMainView;
	}

	/**
	 * Set by setLastView. When true, the frequency, jammer and password controls are disabled and
	 * their handlers send nothing.
	 */
	private boolean isOldDevInfoType = false;

	/**
	 * <b>功能描述:  显示并设置UI类型</b>
	 * 
	 * @param isDeviceListView 是否是设备列表界面
	 * @param nowDevice 设备信息
	 * @param isOldDevType 是否旧设备类型
	 */
	public void setLastView(boolean isDeviceListView, DeviceInfoCache nowDevice, boolean isOldDevType) {
		// Must run before any action that uses nowDevice. The title follows the first matching
		// connection flag in the order LAN, WAN, serial; with none set, the title keeps its
		// previous text and the network button keeps its state.
		this.nowDevice = nowDevice;
		this.isDeviceListView = isDeviceListView;
		this.isOldDevInfoType = isOldDevType;

		// 根据连接方式设置标题和网络配置按钮
		String wifiName = FindDeviceMacIp08K.getWiFiName();
		// In LAN mode the network button hides when the current Wi-Fi name contains a fixed marker
		// string and shows otherwise. The WAN and serial branches hide it.
		if (nowDevice.isLAN_ONLIN()) {
			if (wifiName != null && wifiName.contains("EX-LINK")) {
				partPanelConfigNetWork.setVisible(false);
			} else {
				partPanelConfigNetWork.setVisible(true);
			}

			labelTitle
					.setText(nowDevice.getName() + "(" + nowDevice.getMac() + ")\n---" + BaseVolume.getTextByKey("juyuwang_zaixian", rs)
							+ "(IP:" + nowDevice.getStrIP() + ",Port:" + nowDevice.getStrPort() + ")");
		} else if (nowDevice.isWAN_ONLIN()) {
			partPanelConfigNetWork.setVisible(false);
			labelTitle.setText(
					nowDevice.getName() + "(" + nowDevice.getMac() + ")\n---" + BaseVolume.getTextByKey("yuancheng_zaixian", rs));
		} else if (nowDevice.isSERIAL_PORT()) {
			partPanelConfigNetWork.setVisible(false);
			labelTitle.setText(
					BaseVolume.getTextByKey("chuankou_kongzhi", rs) + "(" + nowDevice.getSerialPort().getName() + "," + nowDevice.getSerialPort().getBaudRate() + ")");
		}

		// Same start-up sequence as setViewShow(true): a new BusinessOperate, the decimal ID, then
		// the 54-character zero query with code "2D".
		businessOperate = new BusinessOperate();
		String strInfo = "";
		for (int i = 0; i < 27; i++) {
			strInfo += "00";
		}

		String strID = nowDevice.getStrDeviceID();
		strID = Integer.parseInt(strID, 16) + "";
		lbDeviceID.setText("ID:" + strID);
		BaseVolume.showLog("查询设备初始数据！！！");

		// 查询设备初始状态
		String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
		SendDataOrTimeOut("", false);
		SendDataOrTimeOut(strQueryAll, true);
	}

	/**
	 * <b>功能描述: 是否开启查询信号和噪声 </b>
	 * 
	 * @param isStart 是否开启
	 */
	public void StartQueryXinHaoZaoYin(boolean isStart) {
		// Cancelling first means at most one polling timer runs, whatever the argument. With
		// isStart true it sends the code "29" query at once and then every 1000 ms. These sends
		// skip the resend tracking, so a missing reply just waits for the next tick.
		ReadState.cancel();

		if (!isStart) {
			BaseVolume.showLog("取消定时查询信号和噪声......");
			return;
		}

		ReadState = new Timer();
		ReadState.schedule(new TimerTask() {
			public void run() {
				BaseVolume.showLog("定时查询信号和噪声！！！");
				String strInfo = "";
				// 12 zero bytes, which make 24 hex characters of request data.
				for (int i = 0; i < 12; i++) {
					strInfo += "00";
				}

				// 查询接收信号
				String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "29", strInfo);
				byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strQueryAll);
				businessOperate.sendCommmand(nowDevice, sendBytes);
			}
		}, 0, 1000);
	}

	/**
	 * The last command sent. Each resend tick converts it to bytes again, so a new send replaces
	 * what the remaining ticks would have sent.
	 */
	private String strSendDataBuffer = ""; // 发送数据缓存
	/**
	 * Characters 16 to 17 of the last command sent. analysisData compares them with the same
	 * characters of each reply to stop the resend.
	 */
	private String strSendDataCommand = ""; // 需要回复的后续指令
	private Timer timerByOut = new Timer(); // 检测超时定时器
	private int iSendCount = 0; // 发送超时重复次数

	/**
	 * <b>功能描述: 发送数据或超时处理 </b>
	 * 
	 * @param strData 需要发送的数据
	 * @param isSend  是否发送
	 */
	public void SendDataOrTimeOut(String strData, boolean isSend) {
		// With isSend true the first tick fires at once and then every 2000 ms, so sends happen at
		// 0, 2 and 4 s and the tick at 6 s gives up. Giving up stops polling, clears isSetPwding,
		// shows a two-button dialog from the timer thread, closes any serial port, returns to the
		// previous view and disposes this window.
		if (isSend) {
			strSendDataBuffer = strData;
			// strData needs at least 18 characters here, because characters 16 to 17 are read.
			// That is why every cancel passes isSend false.
			strSendDataCommand = strData.substring(16, 18);
			// A cancelled Timer cannot be rescheduled, so the old one is dropped and a new one is
			// built.
			timerByOut.cancel();
			timerByOut = new Timer();
			timerByOut.schedule(new TimerTask() {
				public void run() {
					if (iSendCount < 3) {
						iSendCount++;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowDevice, sendBytes);
					} else {
						BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
						timerByOut.cancel();
						ReadState.cancel();
						isSetPwding = false;
						Object[] options = { BaseVolume.getTextByKey("que_ding", rs),
								BaseVolume.getTextByKey("guanbi_ruanjian", rs) };
						int m = JOptionPane.showOptionDialog(ControlDeviceMainView.this,
								BaseVolume.getTextByKey("chuankou_wushuju", rs), BaseVolume.getTextByKey("xitong_tishi", rs),
								JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

						if (nowDevice.getSerialPort() != null) {
							nowDevice.getSerialPort().close();
						}

						if (isDeviceListView) {
							// The device list is told to close this device's entry by MAC before
							// it is shown again, while the group view gets setViewShow(false).
							DeviceListView.getSelf().closeContentByDeviceID(nowDevice.getMac());
							DeviceListView.getSelf().setViewShow(true);
						} else {
							GroupManageView.getSelf().setViewShow(false);
						}

						ControlDeviceMainView.this.dispose();

						// Index 1 is the second button, the localized close-software label, which
						// ends the process after the window has been disposed.
						if (m == 1) {
							System.exit(0);
						}
					}
				}
			}, 0, 2000);
		} else {
			// The only place iSendCount returns to zero. Every send in this class is preceded by
			// this call.
			iSendCount = 0;
			timerByOut.cancel();
		}
	}

	/**
	 * One blink timer and one tick counter per channel, so alarms on different channels blink
	 * independently.
	 */
	private Timer ErrorShow1 = new Timer();
	private Timer ErrorShow2 = new Timer();
	private Timer ErrorShow3 = new Timer();

	private int iErrorShow1 = 0;
	private int iErrorShow2 = 0;
	private int iErrorShow3 = 0;

	/**
	 * <b>功能描述: 显示报警标记 </b>
	 * 
	 * @param iNumber 需要显示的标记
	 * @param isShow  是否显示
	 */
	private void startErrorShow(int iNumber, boolean isShow) {
		// Restarting cancels the channel's old timer, resets its counter and hides the icon before
		// scheduling again. A new alarm during a blink therefore starts the sequence over.
		if (isShow) {
			switch (iNumber) {
			case 1:
				ErrorShow1.cancel();
				iErrorShow1 = 0;
				labelError1.setVisible(false);
				ErrorShow1 = new Timer();
				// Ticks every 500 ms from time 0. Ticks 1 to 6 toggle the icon (shown, hidden,
				// shown, hidden, shown, hidden), and tick 7, at 3000 ms, hides it and cancels the
				// task; the Timer itself is cancelled on the next call for this channel.
				ErrorShow1.schedule(new TimerTask() {
					public void run() {
						iErrorShow1++;
						if (iErrorShow1 > 6) {
							labelError1.setVisible(false);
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
			default:
				break;
			}
		} else {
			// With false, stops the channel's blink at once, hides its icon and resets its
			// counter.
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
			default:
				break;
			}
		}
	}

	/**
	 * <b>功能描述: 解析数据 </b>
	 * 
	 * @param strMac  数据来源MAC（串口为"Serial"）
	 * @param strData 数据
	 */
	public void analysisData(String strMac, String strData) {
		// Frames from "Serial" count only when this device is on a serial port. Any other source
		// must match the device MAC while the device is LAN or WAN online, and frames for other
		// devices are dropped.
		boolean isNow = false;
		if (strMac.equalsIgnoreCase("Serial") && nowDevice.isSERIAL_PORT()) {
			isNow = true;
		} else {
			if (strMac.equalsIgnoreCase(nowDevice.getMac()) && (nowDevice.isLAN_ONLIN() || nowDevice.isWAN_ONLIN())) {
				isNow = true;
			}
		}

		if (!isNow) {
			return;
		}

		// The child views get the frame before the visibility check, so they keep receiving data
		// while this window is hidden behind them. The phase view receives it only while visible;
		// the history view whenever it has been built.
		if (phaseDeviceView != null && phaseDeviceView.isVisible()) {
			phaseDeviceView.analysisData(strMac, strData);
		}

		if (alarmHistoryView != null) {
			alarmHistoryView.analysisData(strMac, strData);
		}

		if (!isVisible()) {
			return;
		}

		// Characters 2 to 3 must be "01". Anything else shows a device-error message and, once
		// that dialog is closed, exits the whole program.
		String strValid = strData.substring(2, 4);
		if (!strValid.equalsIgnoreCase("01")) {
			showMessage(BaseVolume.getTextByKey("shebei_yichang", rs));
			System.exit(0);
			return;
		}

		// The frame layout used throughout is: characters 6–7 type, 16–17 command, and content
		// from 18 up to four characters from the end. A full-state reply with 54 content
		// characters is therefore 18 + 54 + 4 = 76 characters long.
		String strType = strData.substring(6, 8); // 第6和第7位数据类型
		String strCommand = strData.substring(16, 18); // 第16和第17位指令
		// 收到等待回复的指令则停止超时重发
		if (strCommand.equalsIgnoreCase(strSendDataCommand)) {
			// Any reply whose command code matches the pending one stops the resend, whatever its
			// type.
			SendDataOrTimeOut("", false);
		}
		// 处理查询指令
		if (strType.equalsIgnoreCase("05")) {
			// Full-state reply: fills the controls and reattaches the listeners, then starts
			// signal polling.
			if (strCommand.equalsIgnoreCase("2D")) { // 说明这个是查询返回
				String strContent = strData.substring(18, strData.length() - 4);
				analysisInitData(strContent);
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("29")) {
				// 解析数据
				ArrayList<Integer> listXinHao = new ArrayList<Integer>();
				// 截取实际内容（去掉前18位和末尾4位）
				String strContent = strData.substring(18, strData.length() - 4);
				// Each group of four hex characters is one reading, divided by ten with integer
				// division; for example "04D2" is 1234 and shows as 123. At least 24 content
				// characters are needed, because readings 0 to 5 are read.
				for (int i = 0; i < strContent.length() / 4; i++) {
					String strV = strContent.substring(i * 4, (i + 1) * 4);
					listXinHao.add(Integer.parseInt(strV, 16) / 10);
				}

				lbCH1L.setText(listXinHao.get(0).toString());
				lbCH1R.setText(listXinHao.get(1).toString());
				lbCH2L.setText(listXinHao.get(2).toString());
				lbCH2R.setText(listXinHao.get(3).toString());
				lbCH3L.setText(listXinHao.get(4).toString());
				lbCH3R.setText(listXinHao.get(5).toString());

				nowBarChart.updateDataInfo(listXinHao);
				// The chart panel is removed and added back, so the receiver area holds just this
				// one panel after the update.
				panelReceiver.removeAll();
				panelReceiver.add(nowBarChart.getChartPanel());
			} else if (strCommand.equalsIgnoreCase("0C")) {
				String strContent = strData.substring(18, strData.length() - 4);
				// The first content byte is the channel's alarm count in hex; for example "0C"
				// shows 12. Each such frame restarts that channel's blink.
				int iAlarmCount = Integer.parseInt(strContent.substring(0, 2), 16);
				labelCH1AlarmsValue.setText(iAlarmCount + "");

				// 出现报警则图标显示
				startErrorShow(1, true);
			} else if (strCommand.equalsIgnoreCase("15")) {
				String strContent = strData.substring(18, strData.length() - 4);
				int iAlarmCount = Integer.parseInt(strContent.substring(0, 2), 16);
				labelCH2AlarmsValue.setText(iAlarmCount + "");

				// 出现报警则图标显示
				startErrorShow(2, true);
			} else if (strCommand.equalsIgnoreCase("1E")) {
				String strContent = strData.substring(18, strData.length() - 4);
				int iAlarmCount = Integer.parseInt(strContent.substring(0, 2), 16);
				labelCH3AlarmsValue.setText(iAlarmCount + "");

				// 出现报警则图标显示
				startErrorShow(3, true);
			} else if (strCommand.equalsIgnoreCase("28")) {
				// When the first content byte is "00", the rest decides the icons: "00" means all
				// fine, "01" a sync fault, "10" a voltage fault and "11" both. A first byte of
				// "01" or any other value, and any other rest, leave the icons as they are.
				String strContent = strData.substring(18, strData.length() - 4);
				String strBeiAn = strContent.substring(0, 2);
				if (!strBeiAn.equalsIgnoreCase("01")) {
					if (strBeiAn.equalsIgnoreCase("00")) {
						String strError = strContent.substring(2);
						if (strError.equalsIgnoreCase("00")) {
							lbSyncState.setIcon(new ImageIcon("./res/img_state_true.png"));
							lbVoltageState.setIcon(new ImageIcon("./res/img_state_true.png"));
							lbNowState.setIcon(new ImageIcon("./res/img_state_ok.png"));
						} else if (strError.equalsIgnoreCase("01")) {
							lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));
							lbSyncState.setIcon(new ImageIcon("./res/img_state_false.png"));
							lbVoltageState.setIcon(new ImageIcon("./res/img_state_true.png"));
						} else if (strError.equalsIgnoreCase("10")) {
							lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));
							lbSyncState.setIcon(new ImageIcon("./res/img_state_true.png"));
							lbVoltageState.setIcon(new ImageIcon("./res/img_state_false.png"));
						} else if (strError.equalsIgnoreCase("11")) {
							lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));
							lbSyncState.setIcon(new ImageIcon("./res/img_state_false.png"));
							lbVoltageState.setIcon(new ImageIcon("./res/img_state_false.png"));
						}
					}
				}
			}

		} else if (strType.equalsIgnoreCase("A0")) {
			if (strCommand.equalsIgnoreCase("08")) {
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("27")) {
				// 重新查询指令
				final java.util.Timer rebootTimer = new java.util.Timer();
				// Waits 1000 ms before asking for the full state again, with listeners removed
				// until analysisInitData runs.
				rebootTimer.schedule(new TimerTask() {
					public void run() {
						rebootTimer.cancel(); // one run: its thread ends after it
						StartQueryXinHaoZaoYin(false);

						String strInfo = "";
						for (int i = 0; i < 27; i++) {
							strInfo += "00";
						}
						BaseVolume.showLog("重新查询设备初始数据！！！");
						RemoveViewListener();
						String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D",
								strInfo);
						SendDataOrTimeOut("", false);
						SendDataOrTimeOut(strQueryAll, true);
					}
				}, 1000);
			} else if (strCommand.equalsIgnoreCase("33")) {
				// Content "01" opens the phase window with the current phase slider value and
				// hides this one, reusing the view once built. Any other content only logs.
				String strContent = strData.substring(18, strData.length() - 4);
				if (strContent.equalsIgnoreCase("01")) {
					BaseVolume.showLog("相位图形窗口已开启,进入下一个页面。。。");
					StartQueryXinHaoZaoYin(false);
					if (phaseDeviceView == null) {
						phaseDeviceView = new PhaseDeviceView();
					}

					if (!phaseDeviceView.isVisible()) {
						phaseDeviceView.setLastView(nowDevice, sliderXiangWei.getValue(), false);
						phaseDeviceView.setVisible(true);
						setVisible(false);
					}
				} else {
					BaseVolume.showLog("相位图形窗口已关闭!");
				}
			}
		} else if (strType.equalsIgnoreCase("0A")) {
			// Reset reply: re-queries the full state at once, with the same steps as Refresh.
			if (strCommand.equalsIgnoreCase("01")) {
				StartQueryXinHaoZaoYin(false);

				String strInfo = "";
				for (int i = 0; i < 27; i++) {
					strInfo += "00";
				}
				BaseVolume.showLog("重新查询设备初始数据！！！");
				RemoveViewListener();
				String strQueryAll = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "2D", strInfo);
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strQueryAll, true);
			}

			// Gain replies restart polling. These if-chains are separate, but the codes differ, so
			// a frame matches at most one branch overall.
			if (strCommand.equalsIgnoreCase("13")) {
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("1C")) {
				StartQueryXinHaoZaoYin(true);
			} else if (strCommand.equalsIgnoreCase("25")) {
				StartQueryXinHaoZaoYin(true);
			}

			if (strCommand.equalsIgnoreCase("0D")) {
				// Only the first content byte is read; "01" means enabled and any other value
				// means disabled.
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
			} else if (strCommand.equalsIgnoreCase("2F")) {
				// Success is shown only while a password change is pending. The flag clears first,
				// so one reply shows one message.
				if (isSetPwding) {
					isSetPwding = false;
					showMessage("Success!");
				}
			} else if (strCommand.equalsIgnoreCase("32")) {
				isSetPwding = false;
				String strContent = strData.substring(18, strData.length() - 4);
				// The whole content is read as one hex number, and only a value of exactly 1
				// counts as enabled.
				int iGanRaoFaSheKaiGuan = Integer.parseInt(strContent, 16);
				isJammerEnable = iGanRaoFaSheKaiGuan == 1;
				if (isJammerEnable) {
					JammerEnable.setIcon(new ImageIcon("./res/enable_open.png"));
				} else {
					JammerEnable.setIcon(new ImageIcon("./res/enable_close.png"));
				}
			}
		}
	}

	// 当前报警使能状态值
	private boolean isCH1Enable = false;
	/**
	 * Device-side enable states, written by analysisInitData and by the type "0A" replies.
	 * onEnableClick reads them to choose the opposite value.
	 */
	private boolean isCH2Enable = false;
	private boolean isCH3Enable = false;

	private boolean isJammerEnable = false;
	private JButton btnPhase;

	// 初始化设备数据
	private void analysisInitData(String strContent) {

		// 先移除全部监听，防止重复监听造成发送指令
		RemoveViewListener();

		// Reads 27 one-byte fields, two hex characters each, at fixed offsets from 0 to 53, so the
		// field order must match the device reply. A content string shorter than 54 characters
		// makes substring throw.
		int iGongFaSheDianYa = Integer.parseInt(strContent.substring(0, 2), 16);// 发射电压
		// A sync byte of "00" means in sync; any other value marks the sync icon false.
		boolean isTongBuXinHao = strContent.substring(2, 4).equalsIgnoreCase("00");
		int iShiDianPinLv = Integer.parseInt(strContent.substring(4, 6), 16);// 同步频率
		int iGongZuoMoShi = Integer.parseInt(strContent.substring(6, 8), 16);// 设置工作模式
		int iSheBeiMoShi = Integer.parseInt(strContent.substring(8, 10), 16);// 设置设备模式
		int iShiBieJingDu = Integer.parseInt(strContent.substring(10, 12), 16);// 设置识别精度
		int iXiangWeiTiaoJie = Integer.parseInt(strContent.substring(12, 14), 16);// 设置相位调节 0~249
		int iJieShouYanShi = Integer.parseInt(strContent.substring(14, 16), 16);// 设置接收延时 0~15
		int iLingMinDu1 = Integer.parseInt(strContent.substring(16, 18), 16);// 灵敏度 1~8
		int iBaoJingCiShu1 = Integer.parseInt(strContent.substring(18, 20), 16);// 报警次数
		int iBaoJingKaiGuan1 = Integer.parseInt(strContent.substring(20, 22), 16);
		int iXinHaoZengYi1 = Integer.parseInt(strContent.substring(22, 24), 16);// 增益值
		int iLingMinDu2 = Integer.parseInt(strContent.substring(24, 26), 16);
		int iBaoJingCiShu2 = Integer.parseInt(strContent.substring(26, 28), 16);
		int iBaoJingKaiGuan2 = Integer.parseInt(strContent.substring(28, 30), 16);
		int iXinHaoZengYi2 = Integer.parseInt(strContent.substring(30, 32), 16);
		int iLingMinDu3 = Integer.parseInt(strContent.substring(32, 34), 16);
		int iBaoJingCiShu3 = Integer.parseInt(strContent.substring(34, 36), 16);
		int iBaoJingKaiGuan3 = Integer.parseInt(strContent.substring(36, 38), 16);
		int iXinHaoZengYi3 = Integer.parseInt(strContent.substring(38, 40), 16);
		// Four version bytes: a version number, then three bytes each printed as two decimal
		// digits, so byte 0x05 becomes "05".
		String strVerInfo = strContent.substring(40, 48);
		String strVer = Integer.parseInt(strVerInfo.substring(0, 2), 16) + "";
		String strYear = String.format("%02d", Integer.parseInt(strVerInfo.substring(2, 4), 16));
		String strMonth = String.format("%02d", Integer.parseInt(strVerInfo.substring(4, 6), 16));
		String strDay = String.format("%02d", Integer.parseInt(strVerInfo.substring(6), 16));
		int iTransmitterPower = Integer.parseInt(strContent.substring(48, 50), 16);// 发射功率
		int iFaSheZhongPin = Integer.parseInt(strContent.substring(50, 52), 16);// 发射频率

		int iGanRaoFaSheKaiGuan = Integer.parseInt(strContent.substring(52, 54), 16);// 干扰发射

		isCH1Enable = iBaoJingKaiGuan1 == 1;
		isCH2Enable = iBaoJingKaiGuan2 == 1;
		isCH3Enable = iBaoJingKaiGuan3 == 1;

		isJammerEnable = iGanRaoFaSheKaiGuan == 1;

		lbTransmitterValue.setText(iGongFaSheDianYa + " V");
		if (!isTongBuXinHao) {
			// 当前同步信号异常
			lbNowState.setIcon(new ImageIcon("./res/img_state_error.png"));

			lbSyncState.setIcon(new ImageIcon("./res/img_state_false.png"));
		} else {
			lbNowState.setIcon(new ImageIcon("./res/img_state_ok.png"));

			lbSyncState.setIcon(new ImageIcon("./res/img_state_true.png"));
		}

		// Exactly 50 selects 50 Hz and any other value selects 60 Hz. The option not selected is
		// disabled, so the user cannot switch it.
		if (iShiDianPinLv == 50) { // 50Hz
			rdbtn50hz.setSelected(true);
			rdbtn50hz.setEnabled(true);
			rdbtn60hz.setEnabled(false);
		} else {
			rdbtn60hz.setSelected(true);
			rdbtn60hz.setEnabled(true);
			rdbtn50hz.setEnabled(false);
		}

		// Device codes 1 to 5 become indices 0 to 4. A value outside that range makes
		// Choice.select throw IllegalArgumentException.
		choiceGongZuoMoShi.select(iGongZuoMoShi - 1);

		// Device mode values other than 1 to 3 leave the current button. For recognition rate, 1
		// selects Low and every other value selects High.
		if (iSheBeiMoShi == 1) {
			rdbtnNormal.setSelected(true);
		} else if (iSheBeiMoShi == 2) {
			rdbtnCompatible1.setSelected(true);
		} else if (iSheBeiMoShi == 3) {
			rdbtnCompatible2.setSelected(true);
		}

		if (iShiBieJingDu == 1) {
			rdbtnLow.setSelected(true);
		} else { // 2
			rdbtnHight.setSelected(true);
		}

		// The slider clamps to 0–249, but the label shows the raw byte. A value of 255 puts the
		// thumb at 249 and the label at 255.
		sliderXiangWei.setValue(iXiangWeiTiaoJie);
		labelXiangWeiValue.setText(iXiangWeiTiaoJie + "");

		// A delay of 0 has no matching item and leaves the current selection.
		if (iJieShouYanShi > 0) {
			choiceYanShi.select(iJieShouYanShi - 1);
		}

		// Sensitivity 1 to 8 selects index 0 to 7, and the same out-of-range rule as the working
		// mode applies.
		choiceCH1SENS.select(iLingMinDu1 - 1);
		labelCH1AlarmsValue.setText(iBaoJingCiShu1 + "");
		if (isCH1Enable) {
			labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH1AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}

		// The slider clamps gain values above 30, while the label shows the raw number.
		sliderCH1Gain.setValue(iXinHaoZengYi1);
		labelCH1GainValue.setText(iXinHaoZengYi1 + "");

		choiceCH2SENS.select(iLingMinDu2 - 1);
		labelCH2AlarmsValue.setText(iBaoJingCiShu2 + "");
		if (isCH2Enable) {
			labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH2AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}

		sliderCH2Gain.setValue(iXinHaoZengYi2);
		labelCH2GainValue.setText(iXinHaoZengYi2 + "");

		choiceCH3SENS.select(iLingMinDu3 - 1);
		labelCH3AlarmsValue.setText(iBaoJingCiShu3 + "");
		if (isCH3Enable) {
			labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_open.png"));
		} else {
			labelCH3AlarmsEnable.setIcon(new ImageIcon("./res/define_close.png"));
		}

		sliderCH3Gain.setValue(iXinHaoZengYi3);
		labelCH3GainValue.setText(iXinHaoZengYi3 + "");

		// Rebuilds the version label; for example version byte 0x02 gives "Ver No:V2 " followed by
		// the three two-digit fields.
		String strV = "Ver No:V" + strVer + " " + strYear + strMonth + strDay;
		lbNowVerInfo.setText(strV);

		// Power values 2, 1 and 0 select Low, Mid and High, the same values radioSelect sends.
		// Other values leave the selection unchanged.
		if (iTransmitterPower == 2) {
			rdbtnLow_1.setSelected(true);
		} else if (iTransmitterPower == 1) {
			rdbtnMid.setSelected(true);
		} else if (iTransmitterPower == 0) {
			rdbtnHigh.setSelected(true);
		}

		// Old device types get the frequency, jammer and password controls disabled, matching the
		// checks in the handlers.
		rdbtnkhz578.setEnabled(!isOldDevInfoType);
		rdbtnkhz580.setEnabled(!isOldDevInfoType);
		rdbtnkhz582.setEnabled(!isOldDevInfoType);

		JammerEnable.setEnabled(!isOldDevInfoType);

		btnSetPwd.setEnabled(!isOldDevInfoType);
		
		if (iFaSheZhongPin == 2) {
			rdbtnkhz578.setSelected(true);
		} else if (iFaSheZhongPin == 1) {
			rdbtnkhz580.setSelected(true);
		} else if (iFaSheZhongPin == 0) {
			rdbtnkhz582.setSelected(true);
		}

		// Sets the jammer icon from the flag set above. The listeners are reattached only after
		// this, so none of the updates in this method reach the device.
		if (isJammerEnable) {
			JammerEnable.setIcon(new ImageIcon("./res/enable_open.png"));
		} else {
			JammerEnable.setIcon(new ImageIcon("./res/enable_close.png"));
		}

		// 重新添加监听
		AddViewListener();
	}

	/**
	 * <b>功能描述: 弹出提示信息 </b>
	 * 
	 * @param strMsg 需要弹出的信息
	 */
	private void showMessage(String strMsg) {
		// Same dialog as the two-argument form, used for the device-error exit and the password
		// success note.
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs) };
		JOptionPane.showOptionDialog(this, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}
}
