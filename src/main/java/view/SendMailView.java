/*
 * A Swing window lists the event records held by one device and can export them to CSV.
 * setLastView stores the device and sends a 3B count query for today's date range. The Today, Last
 * week and Last month radio buttons send the same query for other ranges. Replies reach
 * analysisData from outside this class: a 3B reply gives the record count, which is split into
 * 30-record pages fetched one at a time with 3C queries, and each 3C page is parsed into rows by
 * initEventInfo. Every command is sent through SendDataOrTimeOut, and only one command is
 * outstanding at a time, tracked in strSendDataCommand.
 */
package view;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoCache;
import data.EventsInfoCache;

import helper.CSVUtils;
import helper.NetworkUtilsUDP;

import item.ItemEvent;
import item.PartPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.swingx.JXDatePicker;

import tcp.BusinessOperate;

/**
 * Must be given a device through setLastView before any click that builds a command, because
 * nowDevice and businessOperate are set only there.
 */
public class SendMailView extends JFrame {

	private JPanel contentPane;

	private JLabel labelTitle;
	private JRadioButton rdbtnToday;
	private JRadioButton rdbtnLastWeek;
	private JRadioButton rdbtnLastMonth;
	private JRadioButton todayButton;
	private JRadioButton lastWeekButton;
	private JRadioButton lastMonthButton;
	/** 语言 */
	private static ResourceBundle rs = null;

	Timer ReadState1 = new Timer(true);

	JXDatePicker startTime;
	JXDatePicker endTime;
	JScrollPane scrollPane;
	JLabel lblNewLabel_2;

	JButton btnToday;
	JButton btnLastWeak;
	JButton btnLastMonth;
	JButton btnQuery;
	JButton btnClearAll;
	
	/**
	 * Range bounds as yyyy-MM-dd strings. They are written by the date pickers and initValue and
	 * read by the two query builders. Those builders split them on "-" and expect exactly three
	 * numeric parts.
	 */
	private String strStartTime;
	private String strEndTime;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SendMailView frame = new SendMailView();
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
	public SendMailView() {
		setResizable(false);
		// Overridden below by DO_NOTHING_ON_CLOSE, so closing the window never exits the program.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 600, 720);
		setTitle("AM Manager V4.0");
		
        ImageIcon icon = new ImageIcon("./res/img_normal.png");
        this.setIconImage(icon.getImage());
        
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Closing only stops any pending retries and hides the frame, so the instance and its
		// state survive for the next setLastView.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				SendDataOrTimeOut("",false);
				setVisible(false);
			}
		});
		
		// 根据本地语言 设置对应的语言资源
		if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			rs = ResourceBundle.getBundle("language", Locale.CHINA);
		} else {
			rs = ResourceBundle.getBundle("language", Locale.ENGLISH);
		}
		
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(null);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// setBounds has already fixed the size at 600x720, so this centres the frame on the
		// screen.
		Dimension frameSize = this.getSize();
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		setContentPane(contentPane);

		PartPanel partPanel = new PartPanel();
		partPanel.setBounds(10, 7, 84, 34);
		partPanel.setValue( 
				new ImageIcon("./res/img_left.png"), 
				BaseVolume.getTextByKey("fan_hui", rs), 
				new Color(0, 185, 234), 
				new Color(0, 160, 201), 
				null);
		// Absolute layout: every child below is positioned only by its setBounds call.
		contentPane.setLayout(null);
		
		partPanel.setOnClickListener(new PartPanel.ClickListener() {
			@Override
			public void onClickListener() {
				SendDataOrTimeOut("",false);
				setVisible(false);
			}
		});
		contentPane.add(partPanel);
		
		labelTitle = new JLabel("Send Mail");
		labelTitle.setBounds(0, 0, 594, 48);
		labelTitle.setOpaque(true);
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setForeground(Color.WHITE);
		labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		labelTitle.setBackground(new Color(0, 204, 255));
		contentPane.add(labelTitle);
		
		JLabel label = new JLabel("Date from:");
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label.setBounds(10, 58, 101, 23);
		contentPane.add(label);
		
		btnClearAll = new JButton("Clear all");
		btnClearAll.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnClearAll.setName("Clear_all");
		btnClearAll.setBounds(471, 135, 113, 34);
		contentPane.add(btnClearAll);
		
		JPanel panel = new JPanel();
		panel.setBorder(null);
		panel.setBounds(0, 179, 594, 512);
		contentPane.add(panel);
		panel.setLayout(null);
		
		JLabel lblWeak = new JLabel("week");
		lblWeak.setHorizontalAlignment(SwingConstants.CENTER);
		lblWeak.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblWeak.setBounds(30, 0, 110, 23);
		panel.add(lblWeak);
		
		JLabel lblDate = new JLabel("Date");
		lblDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblDate.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblDate.setBounds(150, 0, 110, 23);
		panel.add(lblDate);
		
		JLabel lblTime = new JLabel("Time");
		lblTime.setHorizontalAlignment(SwingConstants.CENTER);
		lblTime.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTime.setBounds(270, 0, 110, 23);
		panel.add(lblTime);
		
		JLabel lblEvents = new JLabel("Send Mail");
		lblEvents.setHorizontalAlignment(SwingConstants.CENTER);
		lblEvents.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblEvents.setBounds(390, 0, 170, 23);
		panel.add(lblEvents);
		
		scrollPane = new JScrollPane();
		scrollPane.setWheelScrollingEnabled(false);
		scrollPane.setFocusTraversalPolicyProvider(true);
		scrollPane.setFocusTraversalKeysEnabled(false);
		scrollPane.setBorder(null);
		scrollPane.setBackground(Color.WHITE);
		scrollPane.setBounds(10, 22, 574, 475);
		panel.add(scrollPane);
		
		lblNewLabel_2 = new JLabel("");
		lblNewLabel_2.setBackground(Color.WHITE);
		lblNewLabel_2.setOpaque(true);
		// A plain JLabel serves as the scroll view and as the container for the event rows, which
		// addDeviceForView places by absolute bounds. Its preferred size, not its children,
		// decides the scroll extent.
		scrollPane.setViewportView(lblNewLabel_2);
		
		
		// The names set on these buttons are the keys that onBtnClick compares, so a name must
		// match its branch there, for example "Last_month".
		rdbtnToday = new JRadioButton("Today");
		rdbtnToday.setSelected(true);
		rdbtnToday.setOpaque(false);
		rdbtnToday.setName("Today");
		rdbtnToday.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		rdbtnToday.setBounds(330, 58, 113, 34);
		contentPane.add(rdbtnToday);
		
		rdbtnLastWeek = new JRadioButton("Last week");
		rdbtnLastWeek.setSelected(true);
		rdbtnLastWeek.setOpaque(false);
		rdbtnLastWeek.setName("Last week");
		rdbtnLastWeek.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		rdbtnLastWeek.setBounds(400, 58, 113, 34);
		contentPane.add(rdbtnLastWeek);
		
		rdbtnLastMonth = new JRadioButton("Last month");
		rdbtnLastMonth.setSelected(true);
		rdbtnLastMonth.setOpaque(false);
		rdbtnLastMonth.setName("Last_month");
		rdbtnLastMonth.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		rdbtnLastMonth.setBounds(490, 58, 113, 34);
		contentPane.add(rdbtnLastMonth);
		
		// The group keeps only one of the three selected, even though each one calls
		// setSelected(true).
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(rdbtnToday);
		radioGroup.add(rdbtnLastWeek);
		radioGroup.add(rdbtnLastMonth);
		
		JLabel lblTo = new JLabel("to");
		lblTo.setHorizontalAlignment(SwingConstants.CENTER);
		lblTo.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTo.setBounds(187, 60, 32, 23);
		contentPane.add(lblTo);

		//startTime
		startTime = new JXDatePicker();
		// The pickers start on a fixed date until setLastView or a radio click calls initValue,
		// which replaces it with the real range.
		startTime.setDate(getDateByDateStr("2023-01-10"));
		startTime.setBounds(80, 58, 105, 23);
		startTime.getEditor().setEditable(false);// *设置时间编辑不可选*/
		startTime.setFormats("yyyy-MM-dd"); // 设置日期显示样式
		startTime.setLocale(Locale.ENGLISH);
		startTime.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// 获取控件中的日期
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// A manual pick only updates the string used by the next query. Nothing is sent
				// until a radio button or setLastView builds a query.
				strStartTime = dateFormat.format(startTime.getDate());
				BaseVolume.showLog("获取控件中的日期 :" + strStartTime);
				
			}
		});
		contentPane.add(startTime);
		//endTime
		endTime = new JXDatePicker();
		endTime.setDate(getDateByDateStr("2023-01-10"));
		endTime.setBounds(220, 58, 105, 23);
		endTime.getEditor().setEditable(false);// *设置时间编辑不可选*/
		endTime.setFormats("yyyy-MM-dd"); // 设置日期显示样式
		endTime.setLocale(Locale.ENGLISH);
		endTime.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// 获取控件中的日期
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				strEndTime = dateFormat.format(endTime.getDate());
				BaseVolume.showLog("获取控件中的日期 :" + strEndTime);
				
			}
		});
		contentPane.add(endTime);
		
		btnSave = new JButton("Save");
		btnSave.setName("Save");
		btnSave.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnSave.setBounds(240, 135, 113, 34);
		contentPane.add(btnSave);
		
		AddViewListener();
	}
	
	/**
	 * 获取日期
	 *
	 * @param strDate
	 * @return
	 */
	private Date getDateByDateStr(String strDate) {
		// 初始化控件值，定义日期格式
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Returns null when the string does not parse; the stack trace is printed and no exception
		// reaches the caller.
		Date date = null;
		try {
			date = sdFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 初始化输入控件
	 */
	private void initValue(int iLastDayNum) {
		// 格式化显示日期
			Calendar cal=Calendar.getInstance();
			int y=cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence +1. Month and day are zero-padded so the string
			// stays yyyy-MM-dd for the split in the query builders.
			int m=cal.get(Calendar.MONTH)+1;
			int d=cal.get(Calendar.DAY_OF_MONTH);
			strEndTime = y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d);
			strStartTime = CreateCMDHelper.getDayBefore(strEndTime, iLastDayNum);

			startTime.setDate(getDateByDateStr(strStartTime));
			endTime.setDate(getDateByDateStr(strEndTime));
	}
	/**
	 * Rows currently shown, in arrival order. The same list feeds formatExportData, so the export
	 * holds exactly what is on screen.
	 */
	private ArrayList<ItemEvent> listView = new ArrayList<ItemEvent>();
	
	/**
	 * 动态新增
	 * @param eventsInfoCache
	 */
	private void addDeviceForView(EventsInfoCache eventsInfoCache) {
		// Rows stack 30 px apart with 25 px height. The third row (size 2) sits at y=60, and the
		// label's preferred height becomes 90 after it is added.
		int iY = listView.size()*30;
		
		ItemEvent itemD = new ItemEvent();
		itemD.setBackground(SystemColor.textHighlightText);
		itemD.setBounds(10, iY, 550, 25);
		itemD.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
		// The row keeps the EventsInfoCache, which formatExportData later reads back through
		// getEventInfo.
		itemD.updateInfo(eventsInfoCache,rs);
		
		listView.add(itemD);
		lblNewLabel_2.setPreferredSize(new Dimension(550, listView.size()*30));
		lblNewLabel_2.add(itemD);
		
		lblNewLabel_2.validate();
		lblNewLabel_2.repaint();
		
		scrollPane.validate();
		scrollPane.repaint();
		
	}
	
	
	
	private void clearEventList() {
		listView.clear();
		// Clears both the list and the label's child components, so row positions restart at y=0
		// for the next result.
		lblNewLabel_2.removeAll();
		
		lblNewLabel_2.validate();
		lblNewLabel_2.repaint();
		
		scrollPane.validate();
		scrollPane.repaint();
		
	}
	
	
	private double[][] receiveDatas = new double[4][255];
	private void AddViewListener() {
		btnSave.addMouseListener(onBtnClick);
		btnClearAll.addMouseListener(onBtnClick);
		rdbtnToday.addMouseListener(onBtnClick);
		rdbtnLastWeek.addMouseListener(onBtnClick);
		rdbtnLastMonth.addMouseListener(onBtnClick);
	}
	
	private void RemoveViewListener() {
		btnQuery.removeMouseListener(onBtnClick);
		btnSave.removeMouseListener(onBtnClick);
		btnClearAll.removeMouseListener(onBtnClick);
		btnToday.removeMouseListener(onBtnClick);
		btnLastWeak.removeMouseListener(onBtnClick);
		btnLastMonth.removeMouseListener(onBtnClick);
	}

	/**
	 * One listener serves buttons and radio buttons alike and dispatches on the component name. It
	 * reacts to mouse clicks only, so keyboard activation does nothing.
	 */
	private MouseAdapter onBtnClick = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent arg0) {
			// 按钮与单选按钮共用此监听
			String strN = ((AbstractButton) arg0.getSource()).getName();
			BaseVolume.showLog("按钮点击:"+strN);
			
			String strData = "";
			if (strN.equalsIgnoreCase("Today")) {
				initValue(0);
				// Each range button resets the dates through initValue and then builds a 3B count
				// query for that range.
				strData = queryEventsNumberByTime();
			} else if (strN.equalsIgnoreCase("Last week")) {
				initValue(6);
				strData = queryEventsNumberByTime();
			} else if (strN.equalsIgnoreCase("Last_month")) {
				initValue(29);
				strData = queryEventsNumberByTime();
			} else if (strN.equalsIgnoreCase("Save")) {
				formatExportData();// 格式化导出数据
			}else if (strN.equalsIgnoreCase("Clear_all")) {
				// 提示
						Object[] options = { BaseVolume.getTextByKey("que_ding", rs),BaseVolume.getTextByKey("qu_xiao", rs) };
						int m = JOptionPane.showOptionDialog(contentPane, "Are you sure you want to clear all events?",BaseVolume.getTextByKey("xitong_tishi", rs),
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
						// showOptionDialog returns the index of the chosen option. Index 0, the
						// confirm button, equals OK_OPTION; cancel or closing the dialog leaves
						// strData empty.
						if (m == JOptionPane.OK_OPTION) {
							strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "3A", "");
						}
			}
			// strData still holds the initial empty literal when no branch built a command, as
			// with Save or a cancelled Clear all. In that case nothing is sent.
			if (strData!= "") {
				// Stops and resets any earlier retry cycle first, so the new command starts with a
				// zero retry count.
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			}
			
		}
	};
	
	/**
	 * 指定范围按时间查询
	 * @return
	 */
	private String queryEventsNumberByTime(){
		String strData = "";
		String strInfo = "";
		String[] startTimeInfo = strStartTime.split("-");
		String[] endTimeInfo = strEndTime.split("-");

		// Payload is a leading 00 byte, then start and end dates, each as year-2000, month and day
		// in two hex digits. For example, 2023-01-10..2023-01-16 gives "0017010A170110". Years
		// outside 2000–2255 do not fit in two digits.
		strInfo = strInfo + "00";
		strInfo = strInfo + String.format("%02X", Integer.parseInt(startTimeInfo[0]) - 2000)
		                  + String.format("%02X", Integer.parseInt(startTimeInfo[1]))
		                  + String.format("%02X", Integer.parseInt(startTimeInfo[2]));
		strInfo = strInfo + String.format("%02X", Integer.parseInt(endTimeInfo[0]) - 2000)
		                  + String.format("%02X", Integer.parseInt(endTimeInfo[1]))
		                  + String.format("%02X", Integer.parseInt(endTimeInfo[2]));
		        
		
		strData = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "3B", strInfo);
		
		return strData;
	}
	
	/**
	 * 依据编号查询事件
	 * @return
	 */
	private String queryEventsInfoByNumber(int iNumber){
		String strData = "";
		String strInfo = "";
		String[] startTimeInfo = strStartTime.split("-");
		String[] endTimeInfo = strEndTime.split("-");

		// Same layout as the 3B payload, but the first byte is the 1-based page number. Page 2
		// gives "02" in front of the six date bytes.
		strInfo = strInfo + String.format("%02X", iNumber);
		strInfo = strInfo + String.format("%02X", Integer.parseInt(startTimeInfo[0]) - 2000)
		                  + String.format("%02X", Integer.parseInt(startTimeInfo[1]))
		                  + String.format("%02X", Integer.parseInt(startTimeInfo[2]));
		strInfo = strInfo + String.format("%02X", Integer.parseInt(endTimeInfo[0]) - 2000)
		                  + String.format("%02X", Integer.parseInt(endTimeInfo[1]))
		                  + String.format("%02X", Integer.parseInt(endTimeInfo[2]));
		strData = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "3C", strInfo);
		BaseVolume.showLog("事件查询,第"+iNumber+"次。。。。。。。。。。");
		
		return strData;
	}
	
	/**
	 * Number of 30-record pages announced by the last 3B reply. 3C replies keep requesting pages
	 * until the reply's page number reaches it.
	 */
	private int iQueryMaxCount = 0;
	private void initEventInfo(String strContent) {
		// Skips the first 14 hex characters (7 bytes), whose first byte analysisData reads as the
		// page number. The rest is cut into 16-character records, and any trailing partial record
		// is dropped. For example, 14+48 characters give three records, and all-zero records add
		// no row.
		String strEventInfo = strContent.substring(14);
		int iCount = strEventInfo.length()/16;
		for (int i = 0; i < iCount; i++) {
			String strEventHex = strEventInfo.substring(i*16, (i+1)*16);
			if (!strEventHex.equals("0000000000000000")) {
				EventsInfoCache eventsInfoCache = new EventsInfoCache(strEventHex);
				addDeviceForView(eventsInfoCache);
			}
		}
		
	}
	
	
	/****************************************
	 *             发送数据功能              *
	 ***************************************/
	private String strSendDataBuffer = "";
	/**
	 * Two-character command code of the frame awaiting a reply, taken from characters 16–17 of the
	 * sent hex. analysisData drops replies whose code differs and empties this field on a match.
	 */
	private String strSendDataCommand = "";
	/**
	 * Non-daemon timer that drives the retries. It is replaced rather than reused because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timerByOut = new Timer();
	/**
	 * Number of sends made for the current command. It is reset only by the isSend=false branch of
	 * SendDataOrTimeOut.
	 */
	private int iSendCount = 0;
	private BusinessOperate businessOperate;
	
	private DeviceInfoCache nowDevice;
	private JButton btnSave;
	/**
	 * Sends strData at once and then every 2 s until a matching reply cancels the timer. Three
	 * sends go out in all; the fourth tick gives up and shows the no-data message. iSendCount is
	 * only reset by the isSend=false branch, so callers call ("", false) first, or a new command
	 * inherits the old retry count.
	 */
	public void SendDataOrTimeOut(String strData, boolean isSend) {
		if (isSend) {
			strSendDataBuffer = strData;
			// Requires strData to be at least 18 hex characters, or substring throws before
			// anything is sent.
			strSendDataCommand = strData.substring(16, 18);// 赋值发送数据的功能码
			timerByOut.cancel();
			timerByOut = new Timer();
			timerByOut.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (iSendCount < 3) {
						iSendCount++;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowDevice, sendBytes);
					} else {
						BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
						timerByOut.cancel();
						showMessage(BaseVolume.getTextByKey("chuankou_wushuju", rs), true);
					}
					
				}
				
			}, 0, 2000);
		} else {
			iSendCount = 0;
			timerByOut.cancel();
			
		}
		
	}
	/**
	 * 提示框
	 * 
	 * @param strMsg
	 * @param isError
	 */
	private void showMessage(String strMsg, boolean isError) {
		// 提示
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs) };
		// isError is not used. Every message uses the same information icon and a single confirm
		// button.
		JOptionPane.showOptionDialog(SendMailView.this, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs),
				JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		
	}
	
	public void setLastView(final DeviceInfoCache nowDevice,boolean isFrom2130View) {
		this.nowDevice = nowDevice;
		// A new BusinessOperate is made for each call; all later sends from this view go through
		// it.
		businessOperate = new BusinessOperate();
		this.isFrom2130View = isFrom2130View;
		// Sets both range strings to today before building the query, because
		// queryEventsNumberByTime splits them and would fail on null.
		initValue(0);
		
		String strData = queryEventsNumberByTime();
		SendDataOrTimeOut("",false);
		SendDataOrTimeOut(strData, true);
		return;
	}
	
	private boolean isFrom2130View;
	/**
	 * 解析数据
	 * @param strMac
	 * @param strData
	 */
	public void analysisData(String strMac,String strData) {
		// 根据MAC确认设备 确认视图
		boolean isNow = false;
		// A reply counts only if it comes from the serial port while the device is on serial, or
		// from the device's MAC while it is LAN or WAN online. Replies from other devices are
		// ignored.
		if (strMac.equalsIgnoreCase("Serial")&&nowDevice.isSERIAL_PORT()) {
			isNow = true;
		}else if (strMac.equalsIgnoreCase(nowDevice.getMac())&&(nowDevice.isLAN_ONLIN()||nowDevice.isWAN_ONLIN())) {
			isNow = true;
		}
		if (!isNow) {
			return;
		}
		
		// Replies arriving while the window is hidden are ignored, and any retry timer keeps
		// running.
		if (!this.isVisible()) {
			return;
		}
		// 功能码
		String strValid = strData.substring(2, 4);
		// Any reply whose status byte (characters 2–3) is not "01" stops the retries and shows a
		// message.
		if (!strValid.equalsIgnoreCase("01")) {// 功能不执行
			SendDataOrTimeOut("", false);
			showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), false);
			return;
		}
		
		// 获取控制符
		String strType = strData.substring(6, 8);
		// 获取命令码
		String strCommand = strData.substring(16, 18);
		// 数据返回时强判断数据是否返回正确
		if (!strCommand.equalsIgnoreCase(strSendDataCommand)) {
			return;
		} else {
			strSendDataCommand = "";
			SendDataOrTimeOut("", false);
		}
		
		if (strType.equalsIgnoreCase("05")) {
			// 设备上送
			if (strCommand.equalsIgnoreCase("3B")) {
				// Drops the 18-character header and the last 4 characters, leaving only the
				// payload.
				String strContent = strData.substring(18, strData.length() - 4);
				BaseVolume.showLog("事件查询数量,数据内容:"+strContent);
				clearEventList();
				int iMaxNum = Integer.parseInt(strContent.substring(0, 2), 16);
				// Rounds the record count up to whole pages of 30. For example, 65 records give 2
				// full pages plus 5 extra, so 3 pages; 0 records send no page query and leave the
				// list empty.
				iQueryMaxCount = iMaxNum/30;
				if (iMaxNum%30>0) {
					iQueryMaxCount = iQueryMaxCount+1;
				}
				
				if (iQueryMaxCount > 0) {
					BaseVolume.showLog("有事件可以查询,一共"+iMaxNum+"条，需要查"+iQueryMaxCount+"次！！！！！！！！");
					String strSendCmd = queryEventsInfoByNumber(1);// 根据编号查询
					SendDataOrTimeOut("",false);
					SendDataOrTimeOut(strSendCmd, true);
				}
			}else if (strCommand.equalsIgnoreCase("3C")) {
				String strContent = strData.substring(18, strData.length() - 4);
				BaseVolume.showLog("事件查询,数据内容:"+strContent);
				// 接收
				initEventInfo(strContent);
				
				// The page number echoed in the reply drives the next request. With 3 pages,
				// replies 1 and 2 ask for pages 2 and 3, and reply 3 stops.
				int iQueryCount = Integer.parseInt(strContent.substring(0, 2), 16);
				if (iQueryCount<iQueryMaxCount) {
					iQueryCount++;
					String strSendCmd = queryEventsInfoByNumber(iQueryCount);// 根据编号查询
					SendDataOrTimeOut("",false);
					SendDataOrTimeOut(strSendCmd, true);
				}
			}
		} else if(strType.equalsIgnoreCase("A0")){
			// 错误码
			if (strCommand.equalsIgnoreCase("3A")) {
				// An A0 reply to the 3A clear command empties the list. A 3A reply of type 05
				// changes nothing on screen.
				clearEventList();
			}
		}
		
		
	}
	
	/**
	 * 保存事件信息
	 */
	private void formatExportData() {
		// 导出功能
		if (listView.size() == 0) {
			showMessage("no data!" , true);
			return;
		}
		// Header map: the keys "1"–"4" fix the column order, which LinkedHashMap preserves, and
		// the values are the header texts. Each row map below uses the same keys.
		LinkedHashMap map = new LinkedHashMap();
		map.put("1", "week");
		map.put("2", "Date");
		map.put("3", "Time");
		map.put("4", "Send Mail");

		List exportData = new ArrayList<>();
		for (ItemEvent itemEvent : listView) {
			EventsInfoCache eventInfo = itemEvent.getEventInfo();
			LinkedHashMap datamMap = new LinkedHashMap();
			datamMap.put("1", " " + eventInfo.getStrWeek());
			datamMap.put("2", " " + eventInfo.getStrDate());
			datamMap.put("3", " " + eventInfo.getStrTime());
			datamMap.put("4", " " + eventInfo.getStrEventInfo());
			exportData.add(datamMap);
		}
		fileChooser(exportData, map);

	}
	
	/**
	 * 选择文件存放路径 记录文件夹信息
	 *
	 * @param exportData
	 * @param map
	 */
	public void fileChooser(List exportData, LinkedHashMap map) {
		String saveFolder = "C:\\";
		// The last chosen file path is stored per user under a node named after this class. It
		// becomes the chooser's starting point the next time.
		Preferences preferences = Preferences.userRoot().node(this.getClass().getName());
		String lastPath = preferences.get("lastPath", "");
		JFileChooser chooser = null;
		if (!"".equals(lastPath)) {
			chooser = new JFileChooser(lastPath);
		} else {
			chooser = new JFileChooser(saveFolder);
		}
		FileNameExtensionFilter filter = new FileNameExtensionFilter("csv", "csv");
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setFileFilter(filter);
		int returnVal = chooser.showSaveDialog(SendMailView.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			BaseVolume.showLog("导出的文件路径: " + chooser.getSelectedFile().getPath());
			saveFolder = chooser.getSelectedFile().getPath();
			// The full path of the chosen file is stored and flushed at once. A flush failure is
			// only printed and does not stop the export.
			preferences.put("lastPath", saveFolder);
			try {
				preferences.flush();
			} catch (BackingStoreException e1) {
				e1.printStackTrace();
			}
			String path = chooser.getSelectedFile().getPath();
			try {
				// The chosen path is split at the last separator into the folder and file name
				// passed to CSVUtils. Any failure is caught and shown to the user.
				String strPath = path.substring(0, path.lastIndexOf(java.io.File.separator));
				String strName = path.substring(path.lastIndexOf(java.io.File.separator) + 1);
				CSVUtils.createCSVFile(exportData, map, strPath, strName);
				showMessage(BaseVolume.getTextByKey("caozuo_chenggong", rs), true);
			} catch (Exception e) {
				BaseVolume.showLog("文件导出异常:" + e.hashCode() + "," + e.getMessage());
				e.printStackTrace();
				showMessage("File export exception!"+e.toString(), true);
			}
			
		}

	}

}
