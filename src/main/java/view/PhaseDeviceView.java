/*
 * A Swing window that plots four 255-point phase curves from one device and lets the user send a
 * phase value with a slider. Once setLastView supplies the device, it polls with query "34". Each
 * reply that analysisData accepts fills one row of receiveDatas, redraws the chart and moves the
 * poll to the next query: "35", then "36", then "37", then back to "34" after one second. User
 * commands go through SendDataOrTimeOut, which resends every two seconds until a reply with the
 * same command byte arrives or three sends have failed. Leaving the window sends a "33"/"02" set
 * command, after which the previous main view is shown again.
 */
package view;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoCache;

import helper.NetworkUtilsUDP;

import item.PartPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

import tcp.BusinessOperate;

public class PhaseDeviceView extends JFrame {

	private JPanel contentPane;
	private JLabel labelTitle;
	private LineChart ct;
	private JPanel panel_2;

	// 语言包
	private static ResourceBundle rs = null;

	/**
	 * Standalone entry point. setLastView is never called here, so no device is set, no listeners
	 * are attached and closing the window just disposes it.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					PhaseDeviceView frame = new PhaseDeviceView();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Periodic query timer. StartQueryXiangWeiTuXing cancels it and replaces it on every call,
	 * because a cancelled java.util.Timer cannot be scheduled again.
	 */
	Timer ReadState1 = new Timer();
	/**
	 * Create the frame.
	 */
	public PhaseDeviceView() {
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 900, 720);
		setTitle("AM Manager V4.1.2");
		ImageIcon icon = new ImageIcon("./res/img_normal.png");// 相对路径
		this.setIconImage(icon.getImage());
		
		// Replaces the EXIT_ON_CLOSE set above, so closing the window only runs the listener
		// below. When a device is set, that listener hides the frame and never disposes it.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() { // 关闭窗口时通知设备退出相位图形，并返回上级页面
			public void windowClosing(WindowEvent e) {
				if (nowDevice == null) { // opened alone by main, without setLastView
					dispose();
					return;
				}
				// Stops polling first so that no further query frames go out after the exit
				// command.
				StartQueryXiangWeiTuXing(-1,"");
				String strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(),"33", "02");
				// The reset call clears iSendCount and any pending retry. Without it, a count left
				// at 3 by an earlier timeout would make the new command give up on its first timer
				// run.
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
				// The window hides at once here, unlike the back panel, which waits for the
				// device's "33" reply in analysisData.
				setVisible(false);
				if(isFrom2130View){
					ControlDeviceMainView2130.getSelf().setViewShow(true);
				}else{
					ControlDeviceMainView.getSelf().setViewShow(true);
				}
			}
		});

		// 初始化语言
		if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			rs = ResourceBundle.getBundle("language", Locale.CHINA);
		} else {
			rs = ResourceBundle.getBundle("language", Locale.ENGLISH);
		}

		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(null);
		Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
		Dimension screenSize = kit.getScreenSize(); // 获取屏幕的尺寸
		Dimension frameSize = this.getSize();
		// getSize already returns the 900x720 set above, so the frame is centred. For example, a
		// 1920x1080 screen gives the location (510, 180).
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		setContentPane(contentPane);
		
		PartPanel partPanel = new PartPanel();
		partPanel.setBounds(10, 7, 84, 34);
		partPanel.setValue(new ImageIcon("./res/img_left.png"), BaseVolume.getTextByKey("fan_hui", rs),
				new Color(0, 185, 234), new Color(0, 160, 201), null);
		// With a null layout every child is placed only by its own setBounds.
		contentPane.setLayout(null);
		
		panel_2 = new JPanel();
		// Strip that initValue fills with the x-axis tick labels under the chart.
		panel_2.setBounds(41, 543, 832, 15);
		contentPane.add(panel_2);
		panel_2.setForeground(Color.BLACK);
		panel_2.setBackground(Color.WHITE);
		panel_2.setLayout(null);

		partPanel.setOnClickListener(new PartPanel.ClickListener() {
			@Override
			public void onClickListener() {
				// Same exit sequence as closing the window, but it does not hide the frame. Hiding
				// happens only when analysisData receives the A0/"33" reply carrying "02".
				StartQueryXiangWeiTuXing(-1,"");
				String strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(),"33", "02");
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			}
		});
		contentPane.add(partPanel);
		
		labelTitle = new JLabel("Phase");
		labelTitle.setBounds(0, 0, 894, 48);
		labelTitle.setOpaque(true);
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setForeground(Color.WHITE);
		labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		labelTitle.setBackground(new Color(0, 204, 255));
		contentPane.add(labelTitle);
	
		
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		panel.setBounds(41, 600, 808, 48);
		contentPane.add(panel);
		panel.setLayout(null);
		
		JLabel lblPhase = new JLabel("Phase：");
		lblPhase.setBounds(22, 11, 61, 25);
		panel.add(lblPhase);
		lblPhase.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		
		slider = new JSlider();
		slider.setBounds(93, 9, 544, 30);
		panel.add(slider);
		slider.setValue(0);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setOpaque(false);
		slider.setName("xiangwei");
		// The slider runs from 0 to 249. Its value is later sent as two uppercase hex digits, for
		// example 249 becomes "F9".
		slider.setMaximum(249);
		slider.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		
		label = new JLabel("0");
		label.setBounds(647, 11, 36, 25);
		panel.add(label);
		label.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		
		button = new JButton("Set");
		button.setBounds(693, 8, 84, 32);
		panel.add(button);
		button.setName("Set");
		button.setFont(new Font("微软雅黑", Font.PLAIN, 14));

		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel_1.setBackground(Color.WHITE);
		panel_1.setBounds(15, 73, 864, 505);
		contentPane.add(panel_1);
		panel_1.setLayout(null);
		ct = new LineChart();
		ChartPanel chartf = new ChartPanel(ct.freeChart, true);
		chartf.setBounds(0,0,864,505);
		// panel_1 has a null layout, so the BorderLayout.WEST constraint has no effect and
		// chartf's bounds decide where it sits.
		panel_1.add(chartf,BorderLayout.WEST);
		
		// The two hidden test buttons only fill receiveDatas with local ramps and send nothing to
		// the device.
		btnTest = new JButton("test1");
		btnTest.setName("test1");
		btnTest.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnTest.setBounds(150, 649, 84, 32);
		btnTest.setVisible(false);
		contentPane.add(btnTest);
		
		btnTest_1 = new JButton("test2");
		btnTest_1.setName("test2");
		btnTest_1.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnTest_1.setBounds(273, 649, 84, 32);
		btnTest_1.setVisible(false);
		contentPane.add(btnTest_1);

		// 假UI数据，，没数据前
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 255; j++) {
				receiveDatas[i][j] = 0;
			}
		}

		ct.upateData(receiveDatas);
		
		initValue();
	}
	/**
	 * Rebuilds the tick-label strip. removeAll comes first so that repeated calls do not stack
	 * duplicate labels. Each label sits at x = value / 10 * 32, so "10" is at 32, "240" at 768 and
	 * "250" at 800.
	 */
	private void initValue(){
		panel_2.removeAll();
		//数据之间序号
		JLabel lblNewLabel = new JLabel("250");
		lblNewLabel.setBounds(800, 0, 32, 15);
		panel_2.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		
		JLabel label_1 = new JLabel("10");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_1.setBounds(32, 0, 32, 15);
		panel_2.add(label_1);
		
		JLabel label_2 = new JLabel("20");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_2.setBounds(64, 0, 32, 15);
		panel_2.add(label_2);
		
		JLabel label_3 = new JLabel("30");
		label_3.setHorizontalAlignment(SwingConstants.CENTER);
		label_3.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_3.setBounds(96, 0, 32, 15);
		panel_2.add(label_3);
		
		JLabel label_4 = new JLabel("40");
		label_4.setHorizontalAlignment(SwingConstants.CENTER);
		label_4.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_4.setBounds(128, 0, 32, 15);
		panel_2.add(label_4);
		
		JLabel label_5 = new JLabel("50");
		label_5.setHorizontalAlignment(SwingConstants.CENTER);
		label_5.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_5.setBounds(160, 0, 32, 15);
		panel_2.add(label_5);
		
		JLabel label_6 = new JLabel("60");
		label_6.setHorizontalAlignment(SwingConstants.CENTER);
		label_6.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_6.setBounds(192, 0, 32, 15);
		panel_2.add(label_6);
		
		JLabel label_7 = new JLabel("70");
		label_7.setHorizontalAlignment(SwingConstants.CENTER);
		label_7.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_7.setBounds(224, 0, 32, 15);
		panel_2.add(label_7);
		
		JLabel label_8 = new JLabel("80");
		label_8.setHorizontalAlignment(SwingConstants.CENTER);
		label_8.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_8.setBounds(256, 0, 32, 15);
		panel_2.add(label_8);
		
		JLabel label_9 = new JLabel("90");
		label_9.setHorizontalAlignment(SwingConstants.CENTER);
		label_9.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_9.setBounds(288, 0, 32, 15);
		panel_2.add(label_9);
		
		JLabel label_10 = new JLabel("100");
		label_10.setHorizontalAlignment(SwingConstants.CENTER);
		label_10.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_10.setBounds(320, 0, 32, 15);
		panel_2.add(label_10);
		
		JLabel label_11 = new JLabel("110");
		label_11.setHorizontalAlignment(SwingConstants.CENTER);
		label_11.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_11.setBounds(352, 0, 32, 15);
		panel_2.add(label_11);
		
		JLabel label_12 = new JLabel("120");
		label_12.setHorizontalAlignment(SwingConstants.CENTER);
		label_12.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_12.setBounds(384, 0, 32, 15);
		panel_2.add(label_12);
		
		JLabel label_13 = new JLabel("130");
		label_13.setHorizontalAlignment(SwingConstants.CENTER);
		label_13.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_13.setBounds(416, 0, 32, 15);
		panel_2.add(label_13);
		
		JLabel label_14 = new JLabel("140");
		label_14.setHorizontalAlignment(SwingConstants.CENTER);
		label_14.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_14.setBounds(448, 0, 32, 15);
		panel_2.add(label_14);
		
		JLabel label_15 = new JLabel("150");
		label_15.setHorizontalAlignment(SwingConstants.CENTER);
		label_15.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_15.setBounds(480, 0, 32, 15);
		panel_2.add(label_15);
		
		JLabel label_16 = new JLabel("160");
		label_16.setHorizontalAlignment(SwingConstants.CENTER);
		label_16.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_16.setBounds(512, 0, 32, 15);
		panel_2.add(label_16);
		
		JLabel label_17 = new JLabel("170");
		label_17.setHorizontalAlignment(SwingConstants.CENTER);
		label_17.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_17.setBounds(544, 0, 32, 15);
		panel_2.add(label_17);
		
		JLabel label_18 = new JLabel("180");
		label_18.setHorizontalAlignment(SwingConstants.CENTER);
		label_18.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_18.setBounds(576, 0, 32, 15);
		panel_2.add(label_18);
		
		JLabel label_19 = new JLabel("190");
		label_19.setHorizontalAlignment(SwingConstants.CENTER);
		label_19.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_19.setBounds(608, 0, 32, 15);
		panel_2.add(label_19);
		
		JLabel label_20 = new JLabel("200");
		label_20.setHorizontalAlignment(SwingConstants.CENTER);
		label_20.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_20.setBounds(640, 0, 32, 15);
		panel_2.add(label_20);
		
		JLabel label_21 = new JLabel("210");
		label_21.setHorizontalAlignment(SwingConstants.CENTER);
		label_21.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_21.setBounds(672, 0, 32, 15);
		panel_2.add(label_21);
		
		JLabel label_22 = new JLabel("220");
		label_22.setHorizontalAlignment(SwingConstants.CENTER);
		label_22.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_22.setBounds(704, 0, 32, 15);
		panel_2.add(label_22);
		
		JLabel label_23 = new JLabel("230");
		label_23.setHorizontalAlignment(SwingConstants.CENTER);
		label_23.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_23.setBounds(736, 0, 32, 15);
		panel_2.add(label_23);
		
		JLabel label_24 = new JLabel("240");
		label_24.setHorizontalAlignment(SwingConstants.CENTER);
		label_24.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_24.setBounds(768, 0, 32, 15);
		panel_2.add(label_24);
		
		JLabel label_25 = new JLabel("0");
		label_25.setHorizontalAlignment(SwingConstants.CENTER);
		label_25.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_25.setBounds(0, 0, 32, 15);
		panel_2.add(label_25);
		// A repaint is needed after removeAll and re-adding, otherwise the old labels can stay on
		// screen.
		panel_2.repaint();
	}
	/**
	 * Four rows, one per query command from "34" to "37", with 255 points each. The constructor,
	 * the test buttons and analysisData all write into this array, and the whole array is handed
	 * to ct.upateData after each change.
	 */
	private double[][] receiveDatas = new double[4][255];

	/**
	 * Called only from setLastView, after the slider has been preset. As a result, the initial
	 * setValue there does not fire onSliderChange and send an "08" command.
	 */
	private void AddViewListener() {
		button.addMouseListener(onBtnClick);
		btnTest.addMouseListener(onBtnClick);
		btnTest_1.addMouseListener(onBtnClick);
		slider.addChangeListener(onSliderChange);
	}

	private void RemoveViewListener() {
		button.removeMouseListener(onBtnClick);
		slider.removeChangeListener(onSliderChange);
	}

	private MouseAdapter onBtnClick = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent event) {
			String strN = ((JButton) event.getSource()).getName();
			BaseVolume.showLog("按钮点击:" + strN);
			String strData = "";
			// Set sends the save command "09" with an empty data field. The test branches leave
			// strData as the initial literal, so the check below sends nothing for them.
			if (strN.equalsIgnoreCase("Set")) {
				strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(),"09", "");
			} else if (strN.equalsIgnoreCase("test1")) {
				for (int j = 0; j < 255; j++) {
					receiveDatas[0][j] = j*10;
				}
				for (int j = 0; j < 255; j++) {
					receiveDatas[1][j] = j*5;
				}
				for (int j = 0; j < 255; j++) {
					receiveDatas[2][j] = j*3;
				}
				for (int j = 0; j < 255; j++) {
					receiveDatas[3][j] = j*8;
				}
				ct.upateData(receiveDatas);
				initValue();
			} else if (strN.equalsIgnoreCase("test2")) {
				// test2 fills only the first 250 columns. Columns 250 to 254 keep whatever values
				// they held before.
				for (int j = 0; j < 250; j++) {
					receiveDatas[0][j] = j*1;
				}
				for (int j = 0; j < 250; j++) {
					receiveDatas[1][j] = j*5;
				}
				for (int j = 0; j < 250; j++) {
					receiveDatas[2][j] = j*9;
				}
				for (int j = 0; j < 250; j++) {
					receiveDatas[3][j] = j*7;
				}
				ct.upateData(receiveDatas);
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
			// The label follows every slider movement. The "08" command goes out only once
			// dragging has ended, for example a value of 200 is sent as "C8". The device's A0/"08"
			// reply then restarts the poll cycle from "34".
			JSlider slider = (JSlider) e.getSource();
			String strN = slider.getName();
			String strValue = slider.getValue() + "";
			if (strN.equalsIgnoreCase("xiangwei")) {
				label.setText(strValue);
			}
			if (!slider.getValueIsAdjusting()) { // 获得滑块结束时的值
				if (strN.equalsIgnoreCase("xiangwei")) {
					String strData = "";
					String strV = String.format("%02X", slider.getValue());
					strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(),"08", strV);
					SendDataOrTimeOut("", false);
					SendDataOrTimeOut(strData, true);
				}
			}
		}
	};

	/**
	 * The frame awaiting a reply and its command byte (characters 16–17). analysisData compares
	 * each incoming command byte with strSendDataCommand to stop the retries.
	 */
	private String strSendDataBuffer = "";
	private String strSendDataCommand = "";
	private Timer timerByOut = new Timer();
	private int iSendCount = 0;

	/**
	 * With isSend true, strData must be at least 18 characters long. The first timer run happens
	 * at once and sends with iSendCount at 1, then runs follow every 2 s. After sends at 0, 2 and
	 * 4 s, the run at 6 s finds the count at 3 and gives up. Callers always call with false first
	 * so the count restarts from 0.
	 */
	public void SendDataOrTimeOut(String strData, boolean isSend) {
		if (isSend) {
			strSendDataBuffer = strData;
			strSendDataCommand = strData.substring(16, 18);
			// The old retry timer is cancelled and replaced, so only one command is ever being
			// retried at a time.
			timerByOut.cancel();
			timerByOut = new Timer();
			timerByOut.schedule(new TimerTask() {
				public void run() {
					if (iSendCount < 3) {
						iSendCount++;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowDevice, sendBytes);
					} else {
						// Runs on the timer thread. It stops polling as well, and the dialog
						// blocks this thread until the user dismisses it.
						BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
						timerByOut.cancel();
						StartQueryXiangWeiTuXing(-1,"");
						showMessage(BaseVolume.getTextByKey("chuankou_wushuju", rs), true);
					}
				}
			}, 0, 2000);// 隔2秒执行一次,延迟0秒后
		} else {
			// Stops retrying without clearing strSendDataCommand, so later replies with that
			// command byte still match and simply cancel again.
			iSendCount = 0;
			timerByOut.cancel();
		}
	}

	private String strNowQueryCmd = "";
	private BusinessOperate businessOperate;
	private DeviceInfoCache nowDevice;
	private JSlider slider;
	private JLabel label;
	private JButton button;
	private JButton btnTest;
	private JButton btnTest_1;
	private boolean isFrom2130View;
	// 定时查询相位图形，iTime 小于 0 时取消查询
	public void StartQueryXiangWeiTuXing(int iTime,String strType){
		ReadState1.cancel();
		strNowQueryCmd = "";	
		if (iTime<0){
			BaseVolume.showLog("取消定时查询相位图形......");
			return;
		}
		strNowQueryCmd = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(),strType, "");
		ReadState1 = new Timer();
		ReadState1.schedule(new TimerTask(){
			public void run(){
				BaseVolume.showLog("定时查询相位图形！！！"+strNowQueryCmd);
				byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strNowQueryCmd);
				businessOperate.sendCommmand(nowDevice, sendBytes);
			}
	     }, iTime, 3000);//隔3秒執行一次
	}
	
	/**
	 * The dialog is modal with a single confirm button, so the calling thread waits until it is
	 * closed.
	 */
	private void showMessage(String strMsg, boolean isError) {
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs) };
		JOptionPane.showOptionDialog(this, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs),
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}

	/**
	 * Must be called before the window is used with a device, because nowDevice and
	 * businessOperate are used by every send and reply. The slider is set before the listeners are
	 * attached, and polling starts immediately with "34".
	 */
	public void setLastView(DeviceInfoCache nowDevice,int iSliderValue,boolean isFrom2130View) {
		this.nowDevice = nowDevice;
		businessOperate = new BusinessOperate();
		this.isFrom2130View = isFrom2130View;
		label.setText(iSliderValue+"");
		slider.setValue(iSliderValue);
		AddViewListener();
		StartQueryXiangWeiTuXing(0,"34");
	}

	/**
	 * Accepts a frame only if it comes from the current device: either "Serial" while the device
	 * is on the serial port, or the device's own MAC while it is online over LAN or WAN. Frames
	 * are also ignored while the window is hidden.
	 */
	public void analysisData(String strMac, String strData) {
		boolean isNow = false;
		if (strMac.equalsIgnoreCase("Serial") && nowDevice.isSERIAL_PORT()) {
			isNow = true;
		} else if (strMac.equalsIgnoreCase(nowDevice.getMac()) && (nowDevice.isLAN_ONLIN() || nowDevice.isWAN_ONLIN())) {
			isNow = true;
		}
		if (!isNow) {
			return;
		}
		if (!this.isVisible()) {
			return;
		}
		// Characters 2–3 must be "01". Any other value stops both retries and polling and shows a
		// device-error dialog.
		String strValid = strData.substring(2, 4);
		if (!strValid.equalsIgnoreCase("01")) {// 校验位
			SendDataOrTimeOut("", false);
			StartQueryXiangWeiTuXing(-1,"");
			showMessage(BaseVolume.getTextByKey("shebei_yichang",rs), false);
			return;
		}
		// 命令类型
		String strType = strData.substring(6, 8);
		// 命令分类
		String strCommand = strData.substring(16, 18);
		// Any reply carrying the pending command's byte counts as its acknowledgement, whatever
		// the reply type.
		if (strCommand.equalsIgnoreCase(strSendDataCommand)) {
			SendDataOrTimeOut("", false);
		}
		
		if (strType.equalsIgnoreCase("05")) { // 查询的数据返回
			if (strCommand.equalsIgnoreCase("34")) {
				// The payload lies between character 18 and the last four characters and must hold
				// at least 500 hex characters. Point j reads characters 2j to 2j+1, for example
				// j=3 reads characters 6–8 exclusive. Points 250 to 254 all repeat byte 249, which
				// is characters 498–499.
				String strContent = strData.substring(18, strData.length() - 4);
				String strValue = "";
				for (int j = 0; j < 255; j++) {
					if (j>249){
						receiveDatas[0][j] = Integer.parseInt(strContent.substring(498,500), 16);
						
					}else{
						receiveDatas[0][j] = Integer.parseInt(strContent.substring(j * 2, ((j + 1) * 2)), 16);
					}
					strValue = strValue + receiveDatas[0][j] + "||";
				}
				BaseVolume.showLog("相位信号1,数据内容:" + strValue);
				ct.upateData(receiveDatas);
				initValue();
				// Each successful parse moves the poll to the next row's query with no delay.
				StartQueryXiangWeiTuXing(0,"35");
			} else if (strCommand.equalsIgnoreCase("35")) {
				String strContent = strData.substring(18, strData.length() - 4);
				String strValue = "";
				for (int j = 0; j < 255; j++) {
					if (j>249){
						receiveDatas[1][j] = Integer.parseInt(strContent.substring(498,500), 16);
					}else{
						receiveDatas[1][j] = Integer.parseInt(strContent.substring(j * 2, ((j + 1) * 2)), 16);
					}
					strValue = strValue + receiveDatas[1][j] + "||";
				}
				BaseVolume.showLog("相位信号2,数据内容:" + strValue);
				ct.upateData(receiveDatas);
				initValue();
				StartQueryXiangWeiTuXing(0,"36");
			} else if (strCommand.equalsIgnoreCase("36")) {
				String strContent = strData.substring(18, strData.length() - 4);
				String strValue = "";
				for (int j = 0; j < 255; j++) {
					if (j>249){
						receiveDatas[2][j] = Integer.parseInt(strContent.substring(498,500), 16);
					}else{
						receiveDatas[2][j] = Integer.parseInt(strContent.substring(j * 2, ((j + 1) * 2)), 16);
					}
					strValue = strValue + receiveDatas[2][j] + "||";
				}
				BaseVolume.showLog("相位信号3,数据内容:" + strValue);
				ct.upateData(receiveDatas);
				initValue();
				StartQueryXiangWeiTuXing(0,"37");
			} else if (strCommand.equalsIgnoreCase("37")) {
				String strContent = strData.substring(18, strData.length() - 4);
				String strValue = "";
				for (int j = 0; j < 255; j++) {
					if (j>249){
						receiveDatas[3][j] = Integer.parseInt(strContent.substring(498,500), 16);
					}else{
						receiveDatas[3][j] = Integer.parseInt(strContent.substring(j * 2, ((j + 1) * 2)), 16);
					}
					strValue = strValue + receiveDatas[3][j] + "||";
				}
				BaseVolume.showLog("时序图,数据内容:" + strValue);
				ct.upateData(receiveDatas);
				initValue();
				// The last row closes the cycle by restarting at "34" after a 1000 ms delay.
				StartQueryXiangWeiTuXing(1000,"34");
			}
		} else if (strType.equalsIgnoreCase("A0")) { // 设置的数据返回
			if (strCommand.equalsIgnoreCase("08")) {
				// The device has acknowledged the slider value, so the whole cycle is re-read from
				// the first row.
				StartQueryXiangWeiTuXing(0,"34");
			}else if (strCommand.equalsIgnoreCase("33")) {
				String strContent = strData.substring(18, strData.length() - 4);
				// A "02" payload confirms the exit command. Polling stops, this window hides and
				// the main view it was opened from is shown again.
				if (strContent.equalsIgnoreCase("02")) {
					BaseVolume.showLog("相位图形窗口已关闭，返回上级页面《《《《《《《《");
					StartQueryXiangWeiTuXing(-1,"34");
					this.setVisible(false);
					if(isFrom2130View){
						ControlDeviceMainView2130.getSelf().setViewShow(true);
					}else{
						ControlDeviceMainView.getSelf().setViewShow(true);
					}
				}
			}
		}
	}
}
