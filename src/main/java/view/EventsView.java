/*
 * Shows a window listing one device's stored events for a chosen date range, and can clear them on
 * the device or export them to CSV. setLastView binds the device, sets the range to today and
 * sends the event-count query through SendDataOrTimeOut, which resends a hex command every two
 * seconds until a reply arrives or it gives up. analysisData takes each incoming frame, keeps only
 * the reply to the command last sent, and either requests pages of events or adds rows to the
 * list. The fields strStartTime, strEndTime, strSendDataCommand, iQueryMaxCount and listView are
 * the state that ties these steps together.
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.swingx.JXDatePicker;

import tcp.BusinessOperate;

public class EventsView extends JFrame {

	 private JPanel contentPane;
	 private JLabel labelTitle;
	 /**
	  * Static, so it is reassigned for every instance by the constructor's language check; both
	  * ItemEvent rows and dialogs read their texts from it.
	  */
	 private static ResourceBundle rs = null;		// 语言包资源文件
	 Timer ReadState1=new Timer(true);

	 JXDatePicker startTime;
	 JXDatePicker endTime;

	 JScrollPane scrollPane;
	 JLabel lblNewLabel_2;
	 
	 

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					EventsView frame = new EventsView();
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
	public EventsView() {
		setResizable(false);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 600, 720);
		setTitle("AM Manager V4.1.2");
		ImageIcon icon=new ImageIcon("./res/"+"img_normal.png");
		this.setIconImage(icon.getImage());
		// Replaces the EXIT_ON_CLOSE set above, so closing only stops pending retries and hands
		// control back to the alarm history window instead of ending the program.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);//关闭由窗口监听处理
		this.addWindowListener(new WindowAdapter(){  //监听窗口关闭事件
				  public void windowClosing(WindowEvent e){
					  SendDataOrTimeOut("",false);
					  setVisible(false);
				      AlarmHistoryView.getSelf().setViewShow(true); //显示窗体
				  }});
		
		// 从语言包资源文件中获取默认语言
		if( BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			rs=ResourceBundle.getBundle("language",Locale.CHINA);
		}else {
			rs=ResourceBundle.getBundle("language",Locale.ENGLISH);
		}
		

		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(null);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();// 获得屏幕宽、高的尺寸
		Dimension frameSize = this.getSize();//主面板窗口的尺寸
		// The size is read after setBounds, so this centres the 600x720 frame on the screen.
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		setContentPane(contentPane);

		//返回 按钮
		PartPanel partPanel=new PartPanel();
		partPanel.setBounds(10,7,84,34);
		partPanel.setValue(new ImageIcon("./res/"+"img_left.png"),  BaseVolume.getTextByKey("fan_hui", rs), (new Color(0,185,234)),  (new Color(0,160,201)), null);
		contentPane.setLayout(null);
		partPanel.setOnClickListener(new PartPanel.ClickListener() {
			@Override
			public void onClickListener() {
				SendDataOrTimeOut("",false);
				setVisible(false);
			    AlarmHistoryView.getSelf().setViewShow(true); //显示窗体
			}
		});
		contentPane.add(partPanel);
		
		//标题
		labelTitle = new JLabel("Events");
		labelTitle.setBounds(0, 0, 594, 48);
		labelTitle.setOpaque(true);
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setForeground(Color.WHITE);
		labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		labelTitle.setBackground(new Color(0,204, 255));
		contentPane.add(labelTitle);
		

		JLabel label = new JLabel("Date from:");
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		label.setBounds(10, 102, 101, 23);
		contentPane.add(label);
		
		btnQuery = new JButton("Query");
		btnQuery.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnQuery.setName("Query");
		btnQuery.setBounds(10, 135, 113, 34);
		contentPane.add(btnQuery);
		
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
		
		JLabel lblEvents = new JLabel("Events");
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
		// The label serves as the row container; a JLabel has no layout manager, so the bounds
		// given to each row in addDeviceForView place it directly.
		scrollPane.setViewportView(lblNewLabel_2);
	        
		
		btnToday = new JButton("Today");
		btnToday.setName("Today");
		btnToday.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnToday.setBounds(10, 58, 113, 34);
		contentPane.add(btnToday);
		
		btnLastWeak = new JButton("Last week");
		btnLastWeak.setName("last_weak");
		btnLastWeak.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnLastWeak.setBounds(240, 58, 113, 34);
		contentPane.add(btnLastWeak);
		
		btnLastMonth = new JButton("Last month");
		btnLastMonth.setName("Last_month");
		btnLastMonth.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnLastMonth.setBounds(471, 58, 113, 34);
		contentPane.add(btnLastMonth);
		
		JLabel lblTo = new JLabel("to");
		lblTo.setHorizontalAlignment(SwingConstants.CENTER);
		lblTo.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		lblTo.setBounds(268, 102, 32, 23);
		contentPane.add(lblTo);
		
		startTime = new JXDatePicker();
		// Placeholder date only; setLastView and the range buttons overwrite both pickers with
		// real dates.
		startTime.setDate(getDateByDateStr("2023-01-10"));
		startTime.setBounds(121, 102, 120, 23);
		startTime.getEditor().setEditable(false);
		startTime.setFormats("yyyy-MM-dd");
		startTime.setLocale(Locale.ENGLISH); 
		startTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");   
		        // Only a user pick updates strStartTime; setDate calls made in code set the string
		        // directly in initValue, and the yyyy-MM-dd form must match the split on "-" in
		        // the query builders.
		        strStartTime = dateFormat.format(startTime.getDate()); 
		        BaseVolume.showLog("获取控件中的日期 :" + strStartTime);
			}
		});
		contentPane.add(startTime);
		
		
		endTime = new JXDatePicker();
		endTime.setDate(getDateByDateStr("2023-01-10"));
		endTime.setBounds(323, 102, 120, 23);
		endTime.getEditor().setEditable(false);
		endTime.setFormats("yyyy-MM-dd");
		endTime.setLocale(Locale.ENGLISH); 
		endTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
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
	
	
	// 将string转为date
	private  Date getDateByDateStr(String strDate) {
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");  
        Date date = null;
		try {
			date = sdFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
        return date;  
    }
	
	
	// 初始化显示时间
	private void initValue(int iLastDayNum) {
		
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		strEndTime =  y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d);
		strStartTime = CreateCMDHelper.getDayBefore(strEndTime, iLastDayNum);
		
		startTime.setDate(getDateByDateStr(strStartTime));
		endTime.setDate(getDateByDateStr(strEndTime));
	}
	

	//默认加载空的列表
	private ArrayList<ItemEvent> listView = new ArrayList<>();
	JButton btnToday;
	JButton btnLastWeak;
	JButton btnLastMonth;
	JButton btnQuery;
	JButton btnClearAll;
	private JButton btnSave;
	
	// 往view列表中添加一个元素显示
	private void addDeviceForView(EventsInfoCache eventsInfoCache) {
		// Rows are 25 px high on a 30 px pitch: the third row goes at y=60, and the container's
		// preferred height becomes 90 so the scroll pane can reach it.
		int iY = listView.size() * 30;
		ItemEvent itemD = new ItemEvent();
		itemD.setBackground(SystemColor.textHighlightText);
		itemD.setBounds(10, iY, 550, 25);
		itemD.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
		itemD.updateInfo(eventsInfoCache, rs);
		listView.add(itemD);
		lblNewLabel_2.setPreferredSize(new Dimension(550, listView.size() * 30));
		lblNewLabel_2.add(itemD);
		lblNewLabel_2.validate();
		lblNewLabel_2.repaint();
		scrollPane.validate();
		scrollPane.repaint();
	}
	
	
	// 清空列表中的元素
	private void clearEventList() {
		// Emptying listView resets the next row's position to y=0; the container's preferred size
		// is left unchanged.
		listView.clear();
		lblNewLabel_2.removeAll();
		lblNewLabel_2.validate();
		lblNewLabel_2.repaint();
		scrollPane.validate();
		scrollPane.repaint();
		
	}
	
	
	private String strStartTime;      //开始时间 输入框
	private String strEndTime;		  //结束时间 输入框

	
	/**
	 * Sized 4 by 255 at construction.
	 */
	private  double[][] receiveDatas=new double[4][255];

	//初始化界面监听器
	private void AddViewListener() {
		btnQuery.addMouseListener(onBtnClick);
		btnSave.addMouseListener(onBtnClick);
		btnClearAll.addMouseListener(onBtnClick);
		btnToday.addMouseListener(onBtnClick);
		btnLastWeak.addMouseListener(onBtnClick);
		btnLastMonth.addMouseListener(onBtnClick);
	}
	private void RemoveViewListener() {
		btnQuery.removeMouseListener(onBtnClick);
		btnSave.removeMouseListener(onBtnClick);
		btnClearAll.removeMouseListener(onBtnClick);
		btnToday.removeMouseListener(onBtnClick);
		btnLastWeak.removeMouseListener(onBtnClick);
		btnLastMonth.removeMouseListener(onBtnClick);
	}
	
	//按钮监听事件
	private MouseAdapter onBtnClick=new MouseAdapter() {
		public void mouseClicked(MouseEvent arg0) {
			String strN = ((JButton) arg0.getSource()).getName();
			BaseVolume.showLog("按钮点击:"+strN);
			String strData = "";
			if(strN.equalsIgnoreCase("Today")){
				initValue(0);
				strData = queryEventsNumberByTime();
			}else if(strN.equalsIgnoreCase("last_weak")){
				// Today, Last week and Last month first rewrite the range and then query it; Query
				// uses whatever range the pickers last set.
				initValue(6);
				strData = queryEventsNumberByTime();
			}else if(strN.equalsIgnoreCase("Last_month")){
				initValue(29);
				strData = queryEventsNumberByTime();
			}else if(strN.equalsIgnoreCase("Query")){
				strData = queryEventsNumberByTime();
			}else if(strN.equalsIgnoreCase("Save")){
				formatExportData();
			}else if(strN.equalsIgnoreCase("Clear_all")){
				 Object[] options1 = { BaseVolume.getTextByKey("que_ding", rs), BaseVolume.getTextByKey("qu_xiao", rs)};
				 int m=JOptionPane.showOptionDialog( contentPane, "Are you sure you want to clear all events?", BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, options1, options1[0]);
				 // Index 0 is the first option, the confirm text, so a dismissed dialog or cancel
				 // sends nothing.
				 if (m==0){
					 strData = CreateCMDHelper.getCMDBySet(nowDevice.getStrDeviceID(), "3A", "");
				 }
			}
			if(strData != ""){
				// Cancelling first resets the retry counter; sending without this step would
				// continue counting from a previous command's attempts.
				SendDataOrTimeOut("", false);
				SendDataOrTimeOut(strData, true);
			}
		}
	};
	
	

	// 查询事件数量
	private String queryEventsNumberByTime(){
		String strData = "";
		String strInfo = "";
		String[] startTimeInfo = strStartTime.split("-");
		String[] endTimeInfo = strEndTime.split("-");
		strInfo += "00";
		strInfo += String.format("%02X", Integer.parseInt(startTimeInfo[0])- 2000) + String.format("%02X", Integer.parseInt(startTimeInfo[1])) + String.format("%02X", Integer.parseInt(startTimeInfo[2]));
		strInfo += String.format("%02X", Integer.parseInt(endTimeInfo[0]) - 2000) + String.format("%02X", Integer.parseInt(endTimeInfo[1])) + String.format("%02X", Integer.parseInt(endTimeInfo[2]));
		strData = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "3B", strInfo);
		return strData;
	}
	
	
	// 查询事件信息
	private String queryEventsInfoByNumber(int iNumber){
		String strData = "";
		String strInfo = "";
		String[] startTimeInfo = strStartTime.split("-");
		String[] endTimeInfo = strEndTime.split("-");
		strInfo += String.format("%02X", iNumber);
		strInfo += String.format("%02X", Integer.parseInt(startTimeInfo[0])- 2000) + String.format("%02X", Integer.parseInt(startTimeInfo[1])) + String.format("%02X", Integer.parseInt(startTimeInfo[2]));
		strInfo += String.format("%02X", Integer.parseInt(endTimeInfo[0]) - 2000) + String.format("%02X", Integer.parseInt(endTimeInfo[1])) + String.format("%02X", Integer.parseInt(endTimeInfo[2]));
		strData = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "3C", strInfo);
		BaseVolume.showLog("事件查询,第" + iNumber + "次。。。。。。。。。。。。");
		return strData;
	}
	
	/**
	 * Number of pages, 30 events each, the device reported for the current range; compared with
	 * each page reply to decide whether to ask for the next one.
	 */
	private int iQueryMaxCount = 0;
	
	// 初始化事件信息
	private void initEventInfo(String strContent){
		// The first 14 hex characters (seven bytes) are skipped; the first byte among them is the
		// page number read in analysisData. The rest is cut into 16-character records, so 62
		// characters give three records, and any leftover under 16 characters is dropped.
		String strEventInfo = strContent.substring(14);
		int iCount = strEventInfo.length() / 16;
		for (int i = 0; i < iCount; i++) {
			String strEventHex = strEventInfo.substring(i * 16, (i + 1 )* 16);
			// An all-zero record is skipped rather than shown as a row.
			if (strEventHex.equals("0000000000000000")) {
				//当前Hex，无效数据
			}else {
				EventsInfoCache eventsInfoCache = new EventsInfoCache(strEventHex);
				addDeviceForView(eventsInfoCache);
			}
		}
	}
	
	private String strSendDataBuffer = "";
	/**
	 * The two-hex-digit command code of the outstanding request; analysisData accepts only replies
	 * carrying it and clears it on a match, so a repeated reply to the same send is ignored.
	 */
	private String strSendDataCommand = "";

	private Timer timerByOut = new Timer();
	private int iSendCount = 0;

	/**
	 * Created in setLastView; SendDataOrTimeOut and the button actions need setLastView to have
	 * run first, since both this and nowDevice start null.
	 */
	private BusinessOperate businessOperate;
	
	private DeviceInfoCache nowDevice;
	
	private boolean isFrom2130View;
	
	/**
	 * With isSend true, starts resending strData; with false, stops it and resets the counter.
	 * Callers always pass false first, because only the false branch sets iSendCount back to 0.
	 */
	public void SendDataOrTimeOut(String strData,boolean isSend) {
		if(isSend) {
			strSendDataBuffer = strData;
			// The command code sits at hex characters 16 to 18, the same offset analysisData reads
			// from replies, so strData must be at least 18 characters long.
			strSendDataCommand = strData.substring(16, 18);
			timerByOut.cancel();
			// A cancelled java.util.Timer cannot be scheduled again, so every send needs a fresh
			// one.
			timerByOut = new Timer();
			timerByOut.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs at 0, 2 and 4 seconds, sending three times; the run at 6 seconds finds
					// the count at 3, stops the timer and reports that no data came back.
					if(iSendCount < 3) {
						iSendCount++;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowDevice, sendBytes);
					}else {
						BaseVolume.showLog("发送超时啦！！！！"+strSendDataBuffer);
						timerByOut.cancel();
						showMessage(BaseVolume.getTextByKey("chuankou_wushuju", rs), true);
					}
				}
			}, 0, 2000);
		}else {
			iSendCount = 0;
			timerByOut.cancel();
		}
	}	
	
	
	/**
	 * Shows a modal dialog with one confirm button and blocks until it is dismissed.
	 */
	private void showMessage(String strMsg,boolean isError) {
		// 设置按钮中的文字
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs), };
		JOptionPane.showOptionDialog(this, strMsg, BaseVolume.getTextByKey("xitong_tishi",rs), 
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,	null, options, options[0]);	
	}	
	
	/**
	 * 开始加载和显示页面数据
	 *
	 * @param nowDevice
	 * @param isFrom2130View
	 */
	public void setLastView(DeviceInfoCache nowDevice,boolean isFrom2130View) {
		this.nowDevice = nowDevice;
		businessOperate = new BusinessOperate();
		this.isFrom2130View = isFrom2130View;

		initValue(0);
		String strData = queryEventsNumberByTime();
		SendDataOrTimeOut("", false);
		SendDataOrTimeOut(strData, true);
	}
	
	/**
	 * Frames are hex strings: characters 2 to 4 hold a status, 6 to 8 a type, 16 to 18 the
	 * command, and the content runs from 18 up to the last four characters.
	 */
	public void analysisData(String strMac, String strData) {
		boolean isNow= false;
		// A frame counts as this device's if it came over serial while the device uses the serial
		// port, or carries the device's MAC while it is online on LAN or WAN.
		if(strMac.equalsIgnoreCase("Serial")&&nowDevice.isSERIAL_PORT()) {
			isNow= true;
		}else if(strMac.equalsIgnoreCase(nowDevice.getMac())&&(nowDevice.isLAN_ONLIN()||nowDevice.isWAN_ONLIN())) {
			isNow= true;
		}
		if(!isNow) {
			return;
		}
		// Replies that arrive while the window is hidden are dropped, including ones for commands
		// still being retried.
		if(!isVisible()) {
			return;
		}
		String strValid = strData.substring(2, 4);
		// Any frame from this device whose status byte is not "01" stops the retries and shows a
		// message.
		if (!strValid.equalsIgnoreCase("01")) {
			SendDataOrTimeOut("", false);
			showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), false);
			return ;
		}
		String strType = strData.substring(6, 8);
		String strCommand = strData.substring(16, 18);
		if (!strCommand.equalsIgnoreCase(strSendDataCommand)) {
			return ;
		}//只处理当前发送命令的响应
		strSendDataCommand = "";
		// The matching reply ends the retries before any follow-up request is built.
		SendDataOrTimeOut("", false);
		if(strType.equalsIgnoreCase("05")) {
			if (strCommand.equalsIgnoreCase("3B")) {//事件查询数量
				String strContent = strData.substring(18, strData.length() - 4);
				BaseVolume.showLog("事件查询数量,数据内容:" + strContent);
				clearEventList();
				// The first content byte is the event total, paged by 30: 65 events give 65/30 = 2
				// plus one for the remainder, so 3 requests; 0 events clear the list and send
				// nothing.
				int iMaxNum = Integer.parseInt(strContent.substring(0, 2), 16);
				iQueryMaxCount = iMaxNum / 30;
				if (iMaxNum % 30 > 0) {//小于30的也查询
					iQueryMaxCount++;
				}
				if (iQueryMaxCount > 0) {//有数据再查询
					BaseVolume.showLog("有事件可以查询,一共" + iMaxNum + "条,"+"需要查" + iQueryMaxCount + "次！！！！！！！！");
					String strSendCmd = queryEventsInfoByNumber(1);
					SendDataOrTimeOut("", false);
					SendDataOrTimeOut(strSendCmd, true);
				}
			}else if (strCommand.equalsIgnoreCase("3C")) {//事件查询
				String strContent = strData.substring(18, strData.length() - 4);
				BaseVolume.showLog("事件查询,数据内容:" + strContent);
				initEventInfo(strContent);

				// Each page reply echoes its page number in its first byte; requests continue one
				// page at a time until that number reaches iQueryMaxCount, so with 3 pages,
				// replies 1 and 2 each trigger the next request.
				int iQueryCount = Integer.parseInt(strContent.substring(0, 2), 16);
				if (iQueryCount < iQueryMaxCount) {
					iQueryCount++;
					String strSendCmd = queryEventsInfoByNumber(iQueryCount);
					SendDataOrTimeOut("", false);
					SendDataOrTimeOut(strSendCmd, true);
				}
			}
		}else if(strType.equalsIgnoreCase("A0")) {
			// The list is cleared only on the device's confirming reply to the clear command, not
			// when the user confirms the dialog.
			if (strCommand.equalsIgnoreCase("3A")) {//清除事件
				clearEventList();
			}
		}
	}
	
	
	
   /**
 	*导出数据为CSV
    */
	private void formatExportData( ) {
		// 列表没有数据时进行提示
    	if (listView.size() == 0) {
			showMessage("no data!",true);
			return;
		}
    	
    	// The keys 1 to 4 link each header to the same column in every row map; the insertion
    	// order of LinkedHashMap fixes the column order.
    	LinkedHashMap map = new LinkedHashMap();
        map.put("1", "week");
        map.put("2", "Date");
        map.put("3", "Time");
        map.put("4", "Events");
        List exportData = new ArrayList<>();
		for (ItemEvent itemEvent : listView) {
			EventsInfoCache eventInfo = itemEvent.getEventInfo();
			LinkedHashMap datamMap = new LinkedHashMap<>();
            // Every value gets a leading space before being written to the CSV.
            datamMap.put("1", " " + eventInfo.getStrWeek());
            datamMap.put("2", " " + eventInfo.getStrDate());
            datamMap.put("3", " " + eventInfo.getStrTime());
            datamMap.put("4", " " + eventInfo.getStrEventInfo());
            exportData.add(datamMap);
		}	

        fileChooser(exportData,map);//调用保存的方法  
        
	}
	
	// 选中要保存在的指定目录
	 public void fileChooser(List exportData,LinkedHashMap map) {
		// 指定默认路径
		String saveFolder="C:\\";  
		//选择文件夹时，设置记住上一次选择的文件路径
		Preferences preferences = Preferences.userRoot().node(getClass().getName());   
		String lastPath=preferences.get("lastPath", "");		   
		JFileChooser chooser=null;
		if (!lastPath.equals("")) {     
			chooser = new JFileChooser(lastPath);   
		} else {     
			chooser = new JFileChooser(saveFolder);    
		}   
		FileNameExtensionFilter filter =   
		     new FileNameExtensionFilter("csv","csv" );   
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);    
		chooser.setFileFilter(filter);  
		int returnVal = chooser.showSaveDialog(this);  
		if (returnVal == JFileChooser.APPROVE_OPTION) {    
			BaseVolume.showLog("导出的文件路径: " + chooser.getSelectedFile().getPath());    
			saveFolder = chooser.getSelectedFile().getPath();    
			// The full selected file path is stored and flushed before writing, so a failed export
			// still updates the remembered location.
			preferences.put("lastPath", saveFolder);    		
			try {
				preferences.flush();
			} catch (BackingStoreException e1) {
				e1.printStackTrace();
			}  	       
			try {
				String path = chooser.getSelectedFile().getPath();  
		   		// Split at the last separator into the folder and the file name.
		   		String strPath= path.substring(0,path.lastIndexOf(java.io.File.separator));
		   		String strName= path.substring(path.lastIndexOf(java.io.File.separator) + 1);		   		
		   		CSVUtils.createCSVFile(exportData, map, strPath,strName);//保存的位置
		   		showMessage(BaseVolume.getTextByKey("caozuo_chenggong",rs), true);
			} 
			catch (Exception e) {
				BaseVolume.showLog("文件导出异常:"+e.hashCode()+","+e.getMessage());
				e.printStackTrace();
				showMessage("File export exception!" + e.toString(), true);
			}		
		}	
	}
	
}
