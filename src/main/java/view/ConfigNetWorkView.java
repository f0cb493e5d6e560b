/*
 * Shows a fixed-size Swing window that reads and writes a device's Wi-Fi setup over UDP: network
 * mode (AP or STA), SSID and password. A read sends the five queries in queryDataList one at a
 * time through SendUDPCmdHelper. udpListener sends the next query only after a reply to the
 * previous one, caching the AP and STA values. Confirm builds setDataList from the form and runs
 * it the same way, advancing on "ok" replies. The isRefreshing and isConfiging flags stop a second
 * run from starting. setLastView records which main view to return to and starts the first read.
 */
package view;

import data.BaseVolume;

import item.PartPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import udp.MyThread;
import udp.SendUDPCmdHelper;

public class ConfigNetWorkView extends JFrame {

	private JPanel contentPane; 
	private JLabel labelTitle;
	/**
	 * Picked in the constructor from BaseVolume.NOW_LANGUAGE_TYPE; every localized text in the
	 * window is looked up through it.
	 */
	private static ResourceBundle rs = null;

	/**
	 * Daemon timer, so its thread does not keep the JVM alive once other threads end.
	 */
	Timer ReadState = new Timer(true);
	private JRadioButton rdAPMode;
	private JRadioButton rdSTAMode;
	private JLabel lblSsid;
	private JLabel lblPwd;
	private JTextField textFieldSSID;
	private JTextField textFieldPwd;
	private JButton buttonConfig;
	private JButton btnRefresh;
	
	/**
	 * Launch the application.
	 */ 
	public static void main(String[] args) {
		// Builds and shows the window on the Swing event thread; setLastView is not called on this
		// path, so the fields stay empty until Refresh is clicked.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ConfigNetWorkView frame = new ConfigNetWorkView();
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
	public ConfigNetWorkView() {
		
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		

		setBounds(100, 100, 545, 400); 
		setTitle("AM Manager V4.1.2"); 

		ImageIcon icon = new ImageIcon("./res/img_normal.png");
		setIconImage(icon.getImage());

		// Overrides the EXIT_ON_CLOSE set above, so closing no longer ends the program; the
		// listener below shows the previous main view again and disposes only this window.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if(isFrom2130View)
					ControlDeviceMainView2130.getSelf().setViewShow(true);
				else
					ControlDeviceMainView.getSelf().setViewShow(true);
				ConfigNetWorkView.this.dispose();
			}
		});

		if(BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C"))
			rs = ResourceBundle.getBundle("language", Locale.CHINA);
		else
			rs = ResourceBundle.getBundle("language", Locale.ENGLISH);

		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// Centres with the 545x400 size from setBounds; on a 1920x1080 screen the window lands at
		// (687, 340).
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

		setContentPane(contentPane);
		
		PartPanel partPanel = new PartPanel();
		partPanel.setBounds(10, 7, 84, 34);
		partPanel.setValue(new ImageIcon("./res/img_left.png"),  BaseVolume.getTextByKey("fan_hui", rs) ,new Color(0, 185, 234), new Color(0, 160, 201), null);
		// Null layout: every component is placed by its own setBounds call.
		contentPane.setLayout(null);
		partPanel.setOnClickListener(new PartPanel.ClickListener() {

			@Override
			public void onClickListener() {
				
				if(isFrom2130View)
					ControlDeviceMainView2130.getSelf().setViewShow(true);
				else
					ControlDeviceMainView.getSelf().setViewShow(true);
				
				ConfigNetWorkView.this.dispose();
			}
		});
		contentPane.add(partPanel);
		
		labelTitle = new JLabel(BaseVolume.getTextByKey("peizhi_wangluo", rs)+"(M50)");
		labelTitle.setBounds(0, 0, 539, 48);
		labelTitle.setOpaque(true);
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setForeground(Color.WHITE);
		labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		labelTitle.setBackground(new Color(0, 204, 255));
		contentPane.add(labelTitle);
		
		ButtonGroup radioGroup1 = new ButtonGroup();
		rdAPMode = new JRadioButton("AP Mode");
		rdAPMode.setBackground(Color.WHITE);
		rdAPMode.setBounds(208, 77, 124, 42);
		contentPane.add(rdAPMode);
		rdAPMode.setOpaque(false);
		rdAPMode.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		// The names ap and sta are what radioSelect checks to choose which cached values to show.
		rdAPMode.setName("ap");
		radioGroup1.add(rdAPMode);
		rdAPMode.setSelected(false);
		
		rdSTAMode = new JRadioButton("STA Mode");
		rdSTAMode.setBounds(334, 77, 119, 42);
		contentPane.add(rdSTAMode);
		rdSTAMode.setOpaque(false);
		rdSTAMode.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		rdSTAMode.setName("sta");
		radioGroup1.add(rdSTAMode);
		
		lblSsid = new JLabel("AP SSID:");
		lblSsid.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSsid.setFont(new Font("微软雅黑", Font.BOLD, 16));
		lblSsid.setBounds(67, 145, 109, 25);
		contentPane.add(lblSsid);
		
		textFieldSSID = new JTextField();
		textFieldSSID.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		textFieldSSID.setBounds(209, 141, 217, 34);
		contentPane.add(textFieldSSID);
		textFieldSSID.setColumns(10);
		
		lblPwd = new JLabel("AP PWD:");
		lblPwd.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPwd.setFont(new Font("微软雅黑", Font.BOLD, 16));
		lblPwd.setBounds(67, 204, 109, 25);
		contentPane.add(lblPwd);
		
		textFieldPwd = new JTextField();
		textFieldPwd.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		textFieldPwd.setColumns(10);
		textFieldPwd.setBounds(209, 200, 217, 34);
		contentPane.add(textFieldPwd);
		
		buttonConfig = new JButton("Confirm");
		buttonConfig.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		buttonConfig.setBounds(261, 277, 165, 39);
		buttonConfig.setName("config");
		buttonConfig.addMouseListener(onBtnClick);
		contentPane.add(buttonConfig);
		
		lblNetWorkMode = new JLabel("Network:");
		lblNetWorkMode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNetWorkMode.setFont(new Font("微软雅黑", Font.BOLD, 16));
		lblNetWorkMode.setBounds(67, 86, 109, 25);
		contentPane.add(lblNetWorkMode);
		
		btnRefresh = new JButton("Refresh");
		btnRefresh.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		btnRefresh.setBounds(86, 277, 165, 39);
		btnRefresh.setName("refresh");
		btnRefresh.addMouseListener(onBtnClick);
		contentPane.add(btnRefresh);
		
		rdAPMode.addItemListener(radioSelect);
		rdSTAMode.addItemListener(radioSelect);
		
		// The query order matters: at+WA comes last, so the mode is applied only after both SSID
		// and password pairs have been cached.
		queryDataList.clear();
		queryDataList.add("at+Sssid");
		queryDataList.add("at+Spw");
		queryDataList.add("at+Assid");
		queryDataList.add("at+Apw");
		queryDataList.add("at+WA");
		
		// One helper and one listener serve both the query sequence and the configuration
		// sequence.
		sendUDPCmdHelper=new SendUDPCmdHelper(udpListener);
	}
	
	private boolean isConfiging=false;
	private boolean isRefreshing=false;
	
	/**
	 * Routes clicks by button name; any name other than refresh is handled as Confirm.
	 */
	private MouseAdapter onBtnClick=new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			String strN = ((JButton) e.getSource()).getName();
			if (strN.equals("refresh")) {
				if(isRefreshing)
					return;
				startQueryParameter();
			} else {
				if(isConfiging)
					return;
				
				 String strSSID=textFieldSSID.getText();
				 String strPwd=textFieldPwd.getText();
				 
				 // An empty SSID or password cancels without any message, and nothing is sent.
				 if(strSSID.equals("")||strPwd.equals(""))
				 {
					 return;
				 }
				
				 // Example: AP mode with SSID lab gives at+WA=1, at+Assid=lab, at+Apw=<password>,
				 // at+SAVE=0, at+Rb=0.
				 setDataList.clear();
				 if(rdAPMode.isSelected())
				 {
					 setDataList.add("at+WA=1") ;
					 setDataList.add("at+Assid="+strSSID) ;
					 setDataList.add("at+Apw="+strPwd) ;
				 }
				 else
				 {
					 setDataList.add("at+WA=0") ;
					 setDataList.add("at+Sssid="+strSSID) ;
					 setDataList.add("at+Spw="+strPwd) ;
				 }
				 
				 setDataList.add("at+SAVE=0") ;
				 setDataList.add("at+Rb=0") ;
				 
				 isConfiging=true;
				 buttonConfig.setEnabled(false);
				 buttonConfig.setText("waiting...");
				 // Only the first command goes out here; udpListener sends each following one
				 // after an ok reply.
				 sendUDPCmdHelper.startSendByCmd(MyThread.UDP_SET_INFO, "hlkAT"+setDataList.get(0)+"\r\n");
			}
		}
	};
 
	/**
	 * Modal dialog with a single localized button and a localized title.
	 */
	private void showMessage(String strMsg,boolean isError)
	{
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs)};
		JOptionPane.showOptionDialog(this, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}
	
	private KeyListener  keyListener =new KeyListener() {
		
		@Override
		public void keyTyped(KeyEvent e) {
			   // Lets through Enter (10), '.' (46) and backspace (8), and consumes any other
			   // character outside '0' to '9' (48 to 57); 'a' (97) is consumed and '5' (53)
			   // passes.
			   int temp=e.getKeyChar();
			   // 回车、点号和退格键直接放行
			   if(temp ==10 || temp ==46 || temp ==8 )
			   {
			       return ;
			   }
			   // 只能输入0－9间的数字，否则该事件无效
			   if(temp> 57 )
			   {
			       e.consume();
			   }
			   else if( temp < 48)
			   {
			       e.consume();
			   }
		}
		
		@Override
		public void keyReleased(KeyEvent e) {
			
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
		}
	};
	
	private ItemListener  radioSelect =new ItemListener() {
		
		@Override
		public void itemStateChanged(ItemEvent e) {
			// In a ButtonGroup, a change fires this for both the button losing selection and the
			// one gaining it; only the selected one acts.
			JRadioButton radioBtn = (JRadioButton) e.getSource();
			String strN = radioBtn.getName();
			if(radioBtn.isSelected())
			{
				 if(strN.equalsIgnoreCase("ap"))
				 {
					 lblSsid.setText("AP SSID:");
					 lblPwd.setText("AP PWD:");
					 // Shows the values cached by the last query, which are empty strings if that
					 // read was cleared and got no reply.
					 textFieldSSID.setText(strAPSSID);
					 textFieldPwd.setText(strAPPWD);
				 }
				 else if(strN.equalsIgnoreCase("sta"))
				 {
					 lblSsid.setText("STA SSID:");
					 lblPwd.setText("STA PWD:");
					 textFieldSSID.setText(strSTASSID);
					 textFieldPwd.setText(strSTAPWD);
				 }
			}
		}
	};
	private JLabel lblNetWorkMode;
	ArrayList<String> queryDataList=new ArrayList<>();
	ArrayList<String> setDataList=new ArrayList<>();
	
	private SendUDPCmdHelper sendUDPCmdHelper=null;
	private boolean isFrom2130View;
	
	public void setLastView(boolean isFrom2130View)
	{
		this.isFrom2130View=isFrom2130View;
		startQueryParameter();
	}

	/**
	 * Clears the cached strings first, so values from an earlier read cannot come back if this one
	 * times out; only the first query is sent here.
	 */
	private void startQueryParameter() {
		isRefreshing=true;
		btnRefresh.setEnabled(false);
		strAPSSID = "";
		strAPPWD = "";
		strSTASSID = "";
		strSTAPWD = "";
 
		sendUDPCmdHelper.startSendByCmd(MyThread.UDP_RESULT_INFO, "hlkAT"+queryDataList.get(0)+"=?\r\n");
	}
	
	private String strAPSSID="";
	private String strAPPWD="";
	private String strSTASSID="";
	private String strSTAPWD="";
	/**
	 * Handles replies and timeouts for both sequences; it finds its position by searching the sent
	 * list for an entry contained in strType, so neither list may change while a sequence runs.
	 */
	private MyThread.UDPListener udpListener=new MyThread.UDPListener() {
		
		@Override
		public void onReceiveUDPData(int iRequestType, String strType,String strData) {
			// UDP_RESULT_INFO marks query replies and UDP_SET_INFO configuration replies. They are the same
			// codes passed to startSendByCmd, which is how one listener serves both sequences.
			if(iRequestType==MyThread.UDP_RESULT_INFO)
			{
				 // The value is taken from the second line of the reply.
				 String[] arrayValue=strData.split("\r\n");
				 if (arrayValue.length < 2) {
					 // A single-line reply, such as ERROR, sets no value; the next query still goes out.
				 } else if (strType.indexOf("Sssid") > 0) {
					 strSTASSID = arrayValue[1];
                 	} else if (strType.indexOf("Spw") >0) {
                	 	strSTAPWD = arrayValue[1];
                    } else if (strType.indexOf("Assid") > 0) {
                        strAPSSID = arrayValue[1];
                    } else if (strType.indexOf("Apw") > 0) {
                        strAPPWD = arrayValue[1];
                    } else if (strType.indexOf("WA") > 0) {//网络模式查询
                        // A value of 1 means AP, and any other value selects STA; setSelected also
                        // fires radioSelect, which fills the same fields from the same cache.
                        if (arrayValue[1].equals("1")) {//ap模式
                            rdAPMode.setSelected(true);
                            rdSTAMode.setSelected(false);
                            textFieldSSID.setText(strAPSSID);
                            textFieldPwd.setText(strAPPWD);
                            
                        } else {// STA模式
                        	rdAPMode.setSelected(false);
                        	rdSTAMode.setSelected(true);
                        	textFieldSSID.setText(strSTASSID);
                            textFieldPwd.setText( strSTAPWD);
                        }
                    }
				 
				 // Index of the first queryDataList entry found in strType; if none is found it
				 // stays 0, so the second query goes out next. Example: a reply for at+Assid gives
				 // 2, so at+Apw=? is sent next.
				 int iNowSendNumber=0;
					for(int i=0;i<queryDataList.size();i++)
					{
						if(strType.indexOf(queryDataList.get(i))>=0)
						{
							iNowSendNumber=i;
							break;
						}
					}
						
					iNowSendNumber++;
					// After the at+WA reply the index becomes 5, equal to the list size, so the
					// read ends and Refresh is enabled again.
					if(iNowSendNumber>=queryDataList.size())
					{
						//如果都发完毕,停止发送
						isRefreshing=false;
						btnRefresh.setEnabled(true);
						sendUDPCmdHelper.stopSendCmd();
					}
					else
						sendUDPCmdHelper.startSendByCmd(MyThread.UDP_RESULT_INFO, "hlkAT"+queryDataList.get(iNowSendNumber)+"=?\r\n");
			}
			else if(iRequestType==MyThread.UDP_SET_INFO)
			{
				// Any reply that contains ok moves on to the next command; any other reply ends
				// the sequence and shows the failure message.
				if(strData.indexOf("ok")>=0)
				{
					int iNowSendNumber=0;
					// Same search over setDataList; for the example list, ok for at+Assid=lab
					// gives index 1, so at+Apw goes next, and ok for at+Rb=0 ends the run.
					for(int i=0;i<setDataList.size();i++)
					{
						if(strType.indexOf(setDataList.get(i))>=0)
						{
							iNowSendNumber=i;
							break;
						}
					}
					
					iNowSendNumber++;
					if(iNowSendNumber>=setDataList.size())
					{
						//如果都发完毕,停止发送
						isConfiging=false;
						buttonConfig.setEnabled(true);
						buttonConfig.setText("Confirm");
						sendUDPCmdHelper.stopSendCmd();
					}
					else {
						sendUDPCmdHelper.startSendByCmd(MyThread.UDP_SET_INFO, "hlkAT"+setDataList.get(iNowSendNumber)+"\r\n");
					}
					
				}
				else {
					 isConfiging=false;
					 buttonConfig.setEnabled(true);
					 buttonConfig.setText("Confirm");
					 sendUDPCmdHelper.stopSendCmd();
					 
					 showMessage(BaseVolume.getTextByKey("caozuo_shibai", rs));
				}
			}
		}
		
		@Override
		public void onTimeOut(int iRequestType, String strType) {
			// A query timeout ends the read and re-enables Refresh; values that arrived before it
			// stay cached.
			if(iRequestType==MyThread.UDP_RESULT_INFO)
			{
				isRefreshing=false;
				btnRefresh.setEnabled(true);
				showMessage(BaseVolume.getTextByKey("caozuo_chaoshi", rs));
			}
			else if(iRequestType==MyThread.UDP_SET_INFO)
			{
				isConfiging=false;
				// A timeout on the reboot command counts as success: after 2000 ms the button is
				// reset, a success message is shown, setViewShow(false) is called on the previous
				// main view and this window is disposed.
				if(strType.indexOf("at+Rb")>=0)
				{
					// The task cancels its own timer, so the timer's thread ends after its single
					// run.
					Timer timer = new Timer(); // 设备重启命令无应答,延时2s后提示配置成功
                    timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							 timer.cancel();
							 buttonConfig.setEnabled(true);
							 buttonConfig.setText("Confirm");
							 showMessage( BaseVolume.getTextByKey("peizhi_chenggong", rs));
							    if(isFrom2130View)
							    	ControlDeviceMainView2130.getSelf().setViewShow(false);
							    else
							    	ControlDeviceMainView.getSelf().setViewShow(false);
							    ConfigNetWorkView.this.dispose();
						}
					}, 2000);
				}
				else
				{
					 buttonConfig.setEnabled(true);
					 buttonConfig.setText("Confirm");
					 showMessage(BaseVolume.getTextByKey("caozuo_chaoshi", rs));
				}
			}
		}
	};
	
	
	/**
	 * Same one-button dialog as the two-argument overload; the listener uses this form.
	 */
	private void showMessage(String strMsg)
	{
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs)};
		JOptionPane.showOptionDialog(this, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}
}
