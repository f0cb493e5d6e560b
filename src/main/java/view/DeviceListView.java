/*
 * Shows one group's devices as a scrollable list and keeps each device's LAN and WAN online state
 * up to date. It also checks a selected device's identity and password before opening a control
 * window. setLastView loads the group from DeviceInfoDao, builds an ItemDevice row per device and
 * calls initDevice, which sends offline devices to ScanDeviceUDP and queues them for server status
 * queries in batches of 30. LAN events arrive through LANListener, UDP discovery through
 * scanListener, and server replies through public callbacks such as queryDeviceState and
 * onMessageReceived. Clicking an online row starts the check: SendDataOrTimeOut sends the
 * commands, and readStrData answers them step by step until gotoNextControlView opens a control
 * view.
 */
package view;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoCache;
import data.DeviceInfoDao;
import data.GroupInfoCache;

import helper.BaseServiceData;
import helper.FindDeviceMacIp08K;
import helper.NetworkUtilsUDP;

import item.ItemDevice;
import item.PartPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import tcp.BusinessOperate;
import tcp.ScanDeviceUDP;
import tcp.SocketThreadManager;
import tcp.TCPClient;

/**
 * One live instance is kept in a static field so other views reach it through getSelf. The fields
 * below are read and written from Swing listeners, Timer threads and network callbacks alike.
 */
public class DeviceListView extends JFrame {

	/**
	 * Builds and shows the frame on the event dispatch thread; setLastView is not called here, so
	 * the list starts with no rows.
	 */
	public static void main(String[] args) {
		// 启动界面
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					DeviceListView view = new DeviceListView();
					view.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public DeviceListView() {
		setResizable(false);// 不允许用户改变大小
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The size must be set before initialize runs, because the centring there reads the frame
		// size of 653 x 692.
		setBounds(100, 100, 653, 692);
		setTitle("AM Manager V4.1.2");
		ImageIcon icon = new ImageIcon("./res/img_normal.png");
		setIconImage(icon.getImage());
		// This replaces the EXIT_ON_CLOSE set a few lines above, so closing the window runs only
		// the listener below, which tears down connections before ending the program.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				DeviceListView.this.closeAllConnected();
			}
		});
		initialize();
	}

	/**
	 * Clears the rows and all TCP clients and stops the server connection held by the group view,
	 * then ends the JVM. It relies on GroupManageView.getSelf() returning that view.
	 */
	public void closeAllConnected() {
		listView.clear();
		SocketThreadManager.sharedInstance().clearTCPClientList();
		GroupManageView.getSelf().connectServerManage.StopServerConnect();
		System.exit(0);
	}

	private JLabel lblNewLabel = null;
	/**
	 * Rows in display order; row i sits at y = i * 105 in the scroll content, and every MAC lookup
	 * in this class walks this list comparing MACs without regard to case.
	 */
	public ArrayList<ItemDevice> listView = new ArrayList<ItemDevice>();
	private JScrollPane scrollPane;
	private JLabel lblNewLabel_2;
	private DeviceListView mContext;
	private FindDeviceMacIp08K findDeviceMacIp08K = null;// 获取UDP组播的类
	private JLabel lblNewLabel_1;
	/**
	 * Set to this frame in initialize; getSelf returns null until a frame has been built.
	 */
	private static DeviceListView deviceListView;
	/**
	 * Language bundle chosen in initialize; every text lookup through BaseVolume.getTextByKey
	 * passes it, so it must be set before any dialog text is read.
	 */
	private static ResourceBundle rs = null;
	private JLabel lblUdp;
	private JLabel udpResultInfo;

	/**
	 * One shared progress dialog for the device check. Its isShow state stops a second dialog from
	 * opening and also decides whether readStrData still accepts type 05 replies.
	 */
	private TimeDialog checkSerialDialog = new TimeDialog();

	private BusinessOperate businessOperate;
	private PartPanel partPanelManualAdd;
	private PartPanel lanSearchC;
	/**
	 * Both LAN search buttons share the same bounds and listener; updateTextShow makes only the
	 * one matching the current language visible.
	 */
	private PartPanel lanSearchE;
	private JPanel frame;

	/**
	 * 界面UI布局
	 *
	 **/
	private void initialize() {
		// 获取到本机所有IP，以查验是否有外网IP
		List<String> localList = BaseVolume.getLocalIPList();
		for (String strL : localList) {
			BaseVolume.showLog(strL);
		}

		deviceListView = this;
		// Language "C" loads the Chinese bundle; any other value falls back to English.
		if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			rs = ResourceBundle.getBundle("language", Locale.CHINA);
		} else {
			rs = ResourceBundle.getBundle("language", Locale.ENGLISH);
		}
		// scanListener is a field with an initializer, so it is already set before the constructor
		// body calls initialize and is never null here.
		findDeviceMacIp08K = new FindDeviceMacIp08K(scanListener);
		frame = new JPanel();
		frame.setBackground(Color.WHITE);
		frame.setBorder(new EmptyBorder(5, 5, 5, 5));

		// 获取屏幕的大小
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// 获取窗体的大小（JFrame类中的方法）
		Dimension frameSize = this.getSize();

		// 设置窗体在屏幕中的位置（JFrame类的方法）
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		// With a null layout every component below is placed only by its own setBounds call.
		frame.setLayout(null);

		setContentPane(frame);

		PartPanel partPanel = new PartPanel();

		partPanel.setBounds(10, 8, 103, 34);
		partPanel.setOnClickListener(onBackListener);
		partPanel.setValue(new ImageIcon("./res/img_left.png"), BaseVolume.getTextByKey("fan_hui", rs),
				new Color(0, 185, 234), new Color(0, 160, 201), null);
		frame.add(partPanel);

		partPanelManualAdd = new PartPanel();
		partPanelManualAdd.setValue(new ImageIcon("./res/img_manual_add.png"), "Add Device",
				new Color(0, 185, 234), new Color(0, 160, 201), null);
		partPanelManualAdd.setBounds(267, 8, 110, 34);
		partPanelManualAdd.setOnClickListener(new PartPanel.ClickListener() {
			@Override
			public void onClickListener() {
				// 输入12位MAC
				EditValueDialog d = new EditValueDialog();
				String strNewMac = d.showDialog(DeviceListView.this,
						BaseVolume.getTextByKey("shoudong_tianjia", rs), "", rs, 12, false);

				// A null result means the input dialog was cancelled, so nothing is added.
				if (strNewMac == null) {
					return;
				}

				// Only the length is checked. A 12-character value is lowercased so that the
				// database lookup and the stored MAC use one case.
				if (strNewMac.equals("") || strNewMac.length() != 12) {
					showMessage(BaseVolume.getTextByKey("12_wei", rs), false);
				} else {
					strNewMac = strNewMac.toLowerCase();
					boolean isHave = isHaveByMac(strNewMac);
					if (isHave) {
						showMessage("Device already exists!", false);
					} else {
						// 手动添加不了解设备详细信息，仅保存MAC，
						DeviceInfoCache newDevice = new DeviceInfoCache(strNewMac, " AM-Device",
								nowGroupInfo.getGroupID() + "");
						// Manual entry stores only the MAC, a default name and the current group
						// id. nowGroupInfo comes from setLastView, so this button works only after
						// that call.
						DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
						deviceInfoDao.insertSingleData(newDevice);
						deviceInfoDao.closeDB();
						addDeviceForView(newDevice);

						// 调用扫描,确认本地连接情况
						ArrayList<DeviceInfoCache> conList = new ArrayList<DeviceInfoCache>();

						// Finds the row just added by its MAC and marks it connecting, then asks
						// ScanDeviceUDP for a LAN connection; the results come back through
						// LANListener.
						for (ItemDevice itD : listView) {
							DeviceInfoCache nowD = itD.getDevice();
							if (nowD.getMac().equalsIgnoreCase(newDevice.getMac())) {
								nowD.setLAN_ONLIN(false);
								nowD.setWAN_ONLIN(false);
								nowD.setState(DeviceInfoCache.IS_CONNECTING);
								itD.updateInfo(nowD, rs);
								conList.add(nowD);
							}
						}

						ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(conList, LANListener);
					}
				}
			}
		});
		frame.add(partPanelManualAdd);

		lanSearchC = new PartPanel();
		lanSearchC.setBounds(527, 8, 110, 34);
		lanSearchC.setValue(new ImageIcon("./res/img_scan.png"), "局域网搜索", new Color(0, 185, 234),
				new Color(0, 160, 201), null);
		lanSearchC.setOnClickListener(onSearchLanListener);
		frame.add(lanSearchC);

		lanSearchE = new PartPanel();
		lanSearchE.setBounds(527, 8, 110, 34);
		lanSearchE.setValue(new ImageIcon("./res/img_scan.png"), "LAN search", new Color(0, 185, 234),
				new Color(0, 160, 201), null);
		lanSearchE.setOnClickListener(onSearchLanListener);
		frame.add(lanSearchE);

		lblNewLabel_1 = new JLabel("");
		lblNewLabel_1.setOpaque(true);
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_1.setBackground(new Color(0, 204, 255));
		lblNewLabel_1.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		lblNewLabel_1.setForeground(Color.WHITE);
		lblNewLabel_1.setBounds(-1, 1, 647, 48);
		frame.add(lblNewLabel_1);

		scrollPane = new JScrollPane();
		scrollPane.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent event) {
				// Any unit-scroll event moves the view by a fixed 20 pixels, whatever the number
				// of units; scrolling up from position 0 leaves the point at (0, 0).
				if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					int totalScrollAmount = event.getUnitsToScroll();
					JScrollBar sBar = scrollPane.getVerticalScrollBar();
					Point p = new Point();
					if (totalScrollAmount < 0) {
						if (sBar.getValue() > 0) {
							p.setLocation(0, sBar.getValue() - 20);
						}
					} else {
						p.setLocation(0, sBar.getValue() + 20);
					}
					scrollPane.getViewport().setViewPosition(p);
				}

			}
		});
		scrollPane.setBounds(10, 64, 627, 576);
		scrollPane.setBorder(null);
		// Built-in wheel scrolling is switched off, so only the listener above moves the view.
		scrollPane.setWheelScrollingEnabled(false);
		scrollPane.setFocusTraversalPolicyProvider(true);
		scrollPane.setFocusTraversalKeysEnabled(false);
		scrollPane.setBackground(Color.WHITE);
		frame.add(scrollPane);

		lblNewLabel_2 = new JLabel("");
		lblNewLabel_2.setBackground(Color.WHITE);
		lblNewLabel_2.setOpaque(true);
		// The label is the scroll content: rows are added to it as children with absolute bounds,
		// and its preferred size sets how far the pane can scroll.
		scrollPane.setViewportView(lblNewLabel_2);

		// 设备UDP的IP
		lblUdp = new JLabel("New label");
		lblUdp.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblUdp.setBounds(5, 645, 210, 15);
		frame.add(lblUdp);

		udpResultInfo = new JLabel("");
		udpResultInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		udpResultInfo.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		udpResultInfo.setBounds(178, 645, 464, 15);
		frame.add(udpResultInfo);

		lblUdp.setText("");
		updateTextShow();
	}

	/**
	 * Clears rows and TCP clients, tells the group view to hide, then disposes this frame.
	 */
	PartPanel.ClickListener onBackListener = new PartPanel.ClickListener() {
		@Override
		public void onClickListener() {
			listView.clear();
			SocketThreadManager.sharedInstance().clearTCPClientList();
			GroupManageView.getSelf().setViewShow(false);
			dispose();
		}
	};

	PartPanel.ClickListener onSearchLanListener = new PartPanel.ClickListener() {
		@Override
		public void onClickListener() {
			// 多链接搜索
			ArrayList<String> udpList = BaseVolume.getUdpServiceIPList();

			ArrayList<String> doubleUdpList = new ArrayList<String>();

			// Each UDP service address is queued three times, and the timer sends one find command
			// from the head every 500 ms. Example: two addresses give six entries, sent at 0, 0.5,
			// 1, 1.5, 2 and 2.5 s.
			for (String strIP : udpList) {
				doubleUdpList.add(strIP);
				doubleUdpList.add(strIP);
				doubleUdpList.add(strIP);
			}

			// The Timer runs on its own thread and only ever removes from doubleUdpList; replies
			// come back through scanListener.
			Timer timer = new Timer();// 实例化Timer类
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (doubleUdpList.size() > 0) {
						String strUDPIP = doubleUdpList.get(0);
						findDeviceMacIp08K.startFindCommandByIP(strUDPIP);
						doubleUdpList.remove(0);
					}
				}
			}, 0, 500);

			TimeDialog d = new TimeDialog();
			// The dialog is given the address count plus 2 as its time value. Closing the dialog
			// or letting it time out cancels the timer, and any sends still queued are dropped.
			d.showDialog(DeviceListView.this, BaseVolume.getTextByKey("zhengzai_sousuo", rs), udpList.size() + 2,
					new TimeDialog.DialogDisposeListener() {
						@Override
						public void onDisposeListener() {
							timer.cancel();
						}

						@Override
						public void onTimeOutListener() {
							timer.cancel();
						}
					}, true, rs);
		}
	};

	/**
	 * 0 means idle or the device-ID query, 1 means the password query is pending, and 2 means the
	 * fallback 2B query was sent after the user agreed to keep checking.
	 */
	private int iQueryDevStateStep = 0;// 训码时,当前是第几步 0默认，1第一步，2第二步

	/**
	 * 串口整题流程 ----------------------开始-------------------------
	 **/
	// 开始检查设备是否有效
	private void StartCheckDevice(boolean isStart) {
		// With isStart true it shows the check dialog with a time value of 5, unless the dialog is
		// already up. On timeout during step 1 the user may choose the 2B query, which is sent
		// once through businessOperate without the retry timer. With isStart false it only closes
		// the dialog.
		if (isStart) {
			// 开始检查
			if (checkSerialDialog.isShow()) {
				return;
			}
			checkSerialDialog.showDialog(this, BaseVolume.getTextByKey("zhengzai_yanheng", rs), 5,
					new TimeDialog.DialogDisposeListener() {
						@Override
						public void onDisposeListener() {
							// 手动关闭的
						}

						@Override
						public void onTimeOutListener() {
							if (iQueryDevStateStep == 1) {
								// 弹窗确认是否要继续校验//取消才-1
								Object[] options = { BaseVolume.getTextByKey("que_ding", rs),
										BaseVolume.getTextByKey("qu_xiao", rs) };
								int m = JOptionPane.showOptionDialog(frame,
										BaseVolume.getTextByKey("shifou_jixu_yanzheng", rs),
										BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
								if (m == 0) {
									// Reopens the check dialog before moving to step 2 and sending
									// the 2B query for nowControlDevice.
									StartCheckDevice(true);
									iQueryDevStateStep = 2;
									BaseVolume.showLog("开始校验设备信息是否有效！！！");
									String strSendData = CreateCMDHelper.getCMDByQuery(
											nowControlDevice.getStrDeviceID(), "2B", "0000000000000000");
									businessOperate.sendCommmand(nowControlDevice,
											NetworkUtilsUDP.hexStringToBytes(strSendData));
								} else {
									iQueryDevStateStep = 0;
								}

							} else {
								showMessage(BaseVolume.getTextByKey("jiancha_chuankou", rs), true);
							}

						}
					}, true, rs);
		} else {

			// 结束检查
			BaseVolume.showLog("结束校验！！！");
			checkSerialDialog.closeDialog();
		}
	}

	// ================串口通信，发送数据，超时机制===================
	private String strSendDataBuffer = "";
	/**
	 * Hex text of the command being retried by timerByOut, and the command byte cut from it.
	 */
	private String strSendDataCommand = "";
	/**
	 * A cancelled Timer cannot schedule again, so SendDataOrTimeOut replaces this one with a new
	 * Timer on every send.
	 */
	private Timer timerByOut = new Timer();// 发送超时3次重新发送
	private int iSendCount = 0;

	/**
	 * Sends a check command with retries. With isSend true it stores strData, shows the check
	 * dialog if needed and sends the command at 0, 3 and 6 s; the fourth tick, at 9 s, counts as a
	 * timeout. With isSend false it stops the retries and closes the dialog; readStrData does this
	 * once a reply arrives.
	 */
	public void SendDataOrTimeOut(String strData, boolean isSend) {
		// Stops any earlier send and resets the count first, so only one command is retried at a
		// time.
		timerByOut.cancel();
		iSendCount = 0;
		if (isSend) {
			strSendDataBuffer = strData;
			// strData must be at least 18 hex characters, because the command byte is at positions
			// 16 to 18; in the device-ID query sent by mouseListener that is "2C".
			strSendDataCommand = strData.substring(16, 18);
			timerByOut.cancel();
			// 开始检查
			timerByOut = new Timer();

			if (!checkSerialDialog.isShow()) {
				checkSerialDialog.showDialog(this, BaseVolume.getTextByKey("zhengzai_yanheng", rs), 5,
						new TimeDialog.DialogDisposeListener() {
							@Override
							public void onTimeOutListener() {

							}

							@Override
							public void onDisposeListener() {
								// 手动关闭的
								SendDataOrTimeOut("", false);
							}
						}, false, rs);
			}

			timerByOut.schedule(new TimerTask() {
				@Override
				public void run() {
					// iSendCount rises 1, 2, 3 on the first three ticks; only the fourth tick
					// reaches the timeout branch.
					if (iSendCount < 3) {
						iSendCount++;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowControlDevice, sendBytes);
					} else {
						BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
						timerByOut.cancel();

						// Step 1 means the password query got no reply. If the user agrees, the 2B
						// query is sent through this method again, which replaces the current
						// timer.
						if (iQueryDevStateStep == 1) {
							// 弹窗确认是否要继续校验//取消才-1
							Object[] options = { BaseVolume.getTextByKey("que_ding", rs),
									BaseVolume.getTextByKey("qu_xiao", rs) };
							int m = JOptionPane.showOptionDialog(frame,
									BaseVolume.getTextByKey("shifou_jixu_yanzheng", rs),
									BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
							if (m == 0) {
								iQueryDevStateStep = 2;
								BaseVolume.showLog("开始校验设备信息是否有效！！！");
								String strSendData = CreateCMDHelper.getCMDByQuery(
										nowControlDevice.getStrDeviceID(), "2B", "0000000000000000");
								SendDataOrTimeOut(strSendData, true);
							} else {
								iQueryDevStateStep = 0;
							}
						} else {
							// A timeout at any other step resets the step, closes the dialog and
							// asks the user to check the serial link.
							iQueryDevStateStep = 0;
							checkSerialDialog.closeDialog();
							showMessage(BaseVolume.getTextByKey("jiancha_chuankou", rs), true);
						}
					}
				}
			}, 0, 3000);

		} else {
			BaseVolume.showLog("结束校验！！！");
			checkSerialDialog.closeDialog();
		}
	}
	// ----------------------结束-------------------------

	public void initDevice() {
		// 不管网络能否访问服务器,都要初始化设备！！！
		BaseVolume.showLog("不管网络能否访问服务器,都要初始化设备！！！");
		// Skips devices that are already online or connecting. The rest are reset to connecting,
		// sent together to ScanDeviceUDP for a LAN search and queued for batched server status
		// queries. The queue is cleared first, so a second call replaces the old queue instead of
		// adding to it.
		ArrayList<DeviceInfoCache> conList = new ArrayList<DeviceInfoCache>();
		this.willQueryStateList.clear();
		for (ItemDevice itD : listView) {
			DeviceInfoCache nowD = itD.getDevice();
			if (nowD.isLAN_ONLIN() || nowD.isWAN_ONLIN()) {

			} else if (nowD.getState() == DeviceInfoCache.IS_CONNECTING) {
				// 正在连接,则不用再连接
			} else {
				nowD.setLAN_ONLIN(false);
				nowD.setWAN_ONLIN(false);
				nowD.setState(DeviceInfoCache.IS_CONNECTING);
				itD.updateInfo(nowD, rs);
				conList.add(nowD);
				willQueryStateList.add(nowD);
			}
		}

		ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(conList, LANListener);
		// Starts the first batch; each later batch starts when queryDeviceState gets a reply.
		queryDeviceStateList();
	}

	/**
	 * 搜索服务器状态监听 =============================================
	 */

	// 查询状态
	public void queryDeviceState(int code, ArrayList<DeviceInfoCache> stateList) {
		// Takes the next batch before handling this reply, so batches of 30 follow one another
		// until the queue is empty; this also happens when the reply reports a failure.
		queryDeviceStateList();
		if (code == BaseServiceData.CALL_BACK_SUCCESS) {
			for (DeviceInfoCache de : stateList) {
				int state = de.getState();
				// Each case finds the row by MAC, sets WAN online and a display state, and resets
				// that MAC's WAN packet buffer to an empty string so checkData starts fresh.
				// Codes: 0 not on the server, 1 online, 2 offline, 3 not activated, 5 and -1
				// password error, -2 timeout. Code 4 asks the server to subscribe instead, and
				// that reply comes back through setSubDevice.
				switch (state) {
					case 0:
						BaseVolume.showLog("DeviceListView," + de.getMac() + ",设备不存在!");
						for (ItemDevice itDe : listView) {
							DeviceInfoCache nowD = itDe.getDevice();
							if (nowD.getMac().equalsIgnoreCase(de.getMac())) {
								nowD.setWAN_ONLIN(false);
								nowD.setState(DeviceInfoCache.NOT_HAVE);
								itDe.updateInfo(nowD, rs);
								wanDataBuffer.put(itDe.getDevice().getMac(), "");
								break;
							}
						}
						break;
					case 1:
						BaseVolume.showLog("DeviceListView," + de.getMac() + ",远程在线!");
						for (ItemDevice itDe : listView) {
							DeviceInfoCache nowD = itDe.getDevice();
							if (nowD.getMac().equalsIgnoreCase(de.getMac())) {
								nowD.setWAN_ONLIN(true);
								nowD.setState(DeviceInfoCache.NOT_CONNECTING);
								itDe.updateInfo(nowD, rs);
								wanDataBuffer.put(itDe.getDevice().getMac(), "");
								break;
							}
						}
						break;
					case 2:
						BaseVolume.showLog("DeviceListView," + de.getMac() + ",离线!");
						for (ItemDevice itDe : listView) {
							DeviceInfoCache nowD = itDe.getDevice();
							if (nowD.getMac().equalsIgnoreCase(de.getMac())) {
								nowD.setWAN_ONLIN(false);
								nowD.setState(DeviceInfoCache.NOT_CONNECTING);
								itDe.updateInfo(nowD, rs);
								wanDataBuffer.put(itDe.getDevice().getMac(), "");
								break;
							}
						}
						break;
					case 3:
						BaseVolume.showLog("DeviceListView," + de.getMac() + ",未激活!");
						for (ItemDevice itDe : listView) {
							DeviceInfoCache nowD = itDe.getDevice();
							if (nowD.getMac().equalsIgnoreCase(de.getMac())) {
								nowD.setWAN_ONLIN(false);
								nowD.setState(DeviceInfoCache.NOT_ACTION);
								itDe.updateInfo(nowD, rs);
								wanDataBuffer.put(itDe.getDevice().getMac(), "");
								break;
							}
						}
						break;
					case 4:
						// 未订阅
						BaseVolume.showLog("DeviceListView," + de.getMac() + ",未订阅,则去订阅!");
						GroupManageView.getSelf().connectServerManage.setSubDevice(de.getMac());
						break;
					case 5:
						BaseVolume.showLog("DeviceListView," + de.getMac() + ",密码错误!");
						for (ItemDevice itDe : listView) {
							DeviceInfoCache nowD = itDe.getDevice();
							if (nowD.getMac().equalsIgnoreCase(de.getMac())) {
								nowD.setWAN_ONLIN(false);
								nowD.setState(DeviceInfoCache.NOT_CONNECTING);
								itDe.updateInfo(nowD, rs);
								wanDataBuffer.put(itDe.getDevice().getMac(), "");
								break;
							}
						}
						break;
					case -1:
						BaseVolume.showLog("DeviceListView," + de.getMac() + ",密码错误!");
						for (ItemDevice itDe : listView) {
							DeviceInfoCache nowD = itDe.getDevice();
							if (nowD.getMac().equalsIgnoreCase(de.getMac())) {
								nowD.setWAN_ONLIN(false);
								nowD.setState(DeviceInfoCache.NOT_CONNECTING);
								itDe.updateInfo(nowD, rs);
								wanDataBuffer.put(itDe.getDevice().getMac(), "");
								break;
							}
						}
						break;
					case -2:
						BaseVolume.showLog("DeviceListView,操作超时!");
						for (ItemDevice itDe : listView) {
							DeviceInfoCache nowD = itDe.getDevice();
							if (nowD.getMac().equalsIgnoreCase(de.getMac())) {
								nowD.setWAN_ONLIN(false);
								nowD.setState(DeviceInfoCache.NOT_CONNECTING);
								itDe.updateInfo(nowD, rs);
								wanDataBuffer.put(itDe.getDevice().getMac(), "");
								break;
							}
						}
						break;
					default:
						break;
				}
			}
		} else {
			// A failed status call changes no row and only shows the timeout message.
			showMessage(BaseVolume.getTextByKey("caozuo_chaoshi", rs), true);
		}
	}

	public void setSubDevice(int code, int stateCode, String strSubMac) {
		// On success it queries the state of the subscribed MAC alone. On failure, stateCode 119
		// marks the device as not on the server and any other code marks it not connecting; both
		// cases set WAN offline and clear the packet buffer.
		if (code == BaseServiceData.CALL_BACK_SUCCESS) {
			for (ItemDevice itDe : listView) {
				DeviceInfoCache nowD = itDe.getDevice();
				if (nowD.getMac().equalsIgnoreCase(strSubMac)) {
					ArrayList<DeviceInfoCache> deList = new ArrayList<DeviceInfoCache>();
					deList.add(nowD);
					GroupManageView.getSelf().connectServerManage.doQueryDeviceState(deList);
					break;
				}
			}
		} else {
			for (ItemDevice itDe : listView) {
				DeviceInfoCache nowD = itDe.getDevice();
				if (itDe.getDevice().getMac().equalsIgnoreCase(strSubMac)) {
					// 之前未订阅
					if (stateCode == 119) {
						// 之前未订阅,然后订阅也未添加服务器
						BaseVolume.showLog(strSubMac + ",未添加服务器!");
						nowD.setState(DeviceInfoCache.NOT_HAVE);
					} else {
						BaseVolume.showLog(strSubMac + ",订阅设备,操作超时!");
						nowD.setState(DeviceInfoCache.NOT_CONNECTING);
					}
					nowD.setWAN_ONLIN(false);
					itDe.updateInfo(nowD, rs);
					wanDataBuffer.put(itDe.getDevice().getMac(), "");
					break;
				}
			}
		}
	}

	/**
	 * =====================连接网络异常==================
	 *
	 * @param strMsg
	 */
	public void createWanConnectError(String strMsg) {
		// Marks the server as disconnected, which changes how LANListener handles disconnects and
		// devices it cannot find, and clears WAN online on every row without touching the LAN
		// state.
		GroupManageView.getSelf().isServerConnected = false;
		for (ItemDevice itDe : listView) {
			DeviceInfoCache nowD = itDe.getDevice();
			nowD.setWAN_ONLIN(false);
			itDe.updateInfo(nowD, rs);
		}
	}

	/**
	 * 通信指令监听 =============================================
	 */
	public void onMessageReceived(String strMac, String strMsg) {
		BaseVolume.showLog("DeviceListView,收到 " + strMac + "的远端数据:" + strMsg);
		// Server data is passed to checkData only for a device that is WAN online and not LAN
		// online; LAN data reaches readStrData directly through LANListener, so the LAN link takes
		// priority.
		for (ItemDevice de : listView) {
			DeviceInfoCache device = de.getDevice();
			if (device.getMac().equalsIgnoreCase(strMac)) {
				// 局域网优先级大于广域网
				if (device.isLAN_ONLIN()) {

				} else {
					if (device.isWAN_ONLIN()) {
						// 局域网中未找到此设备,则用广域网查找
						checkData(strMac, strMsg);
					}
				}
				break;
			}
		}
	}

	/**
	 * 订阅,在线状态监听 =============================================
	 */
	public void onDeviceStateChange(String strMac, int iState) {
		for (ItemDevice de : listView) {
			DeviceInfoCache device = de.getDevice();
			if (device.getMac().equalsIgnoreCase(strMac)) {
				// Any state other than 1 counts as WAN offline; the LAN flag and the display state
				// are left as they are.
				if (iState == 1) {
					device.setWAN_ONLIN(true);
				} else {
					device.setWAN_ONLIN(false);
				}
				de.updateInfo(device, rs);
				break;
			}
		}
	}

	public static DeviceListView getSelf() {
		return deviceListView;
	}

	/**
	 * 是否显示此界面,不显示则返回分组界面 =============================================
	 */
	public void setViewShow(boolean isShow) {
		// Called when coming back from a control window. Dropping the ControlDeviceMainView
		// reference makes the next visit build a new one, while the 2130 view is kept and reused.
		if (isShow) {
			this.setVisible(true);
			relayControlDeviceView = null;
		} else {
			// Hiding clears the rows and TCP clients, shows the group view again and disposes this
			// frame, so coming back needs a new frame and a new setLastView call.
			listView.clear();
			SocketThreadManager.sharedInstance().clearTCPClientList();
			GroupManageView.getSelf().setViewShow(true);
			dispose();
		}
	}

	public void closeContentByDeviceID(String strID) {
		// 关闭设备连接,并显示为离线
		SocketThreadManager.sharedInstance().closeTCPClient(strID);
		for (ItemDevice itemD : listView) {
			DeviceInfoCache nowD = itemD.getDevice();
			if (nowD.getMac().equalsIgnoreCase(strID)) {
				nowD.setLAN_ONLIN(false);
				nowD.setWAN_ONLIN(false);
				nowD.setState(DeviceInfoCache.NOT_CONNECTING);
				itemD.updateInfo(nowD, rs);
				break;
			}
		}
	}

	private void updateTextShow() {
		for (ItemDevice itemD : listView) {
			// Updates each row's text for the current bundle, then shows only the search button
			// for the active language.
			itemD.updateTextType(rs);
		}

		lanSearchC.setTextValue(BaseVolume.getTextByKey("juyuwang", rs));

		if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			lanSearchE.setVisible(false);
			lanSearchC.setVisible(true);
		} else {
			lanSearchE.setVisible(true);
			lanSearchC.setVisible(false);
		}
	}

	/**
	 * 添加对应的模块到界面中
	 * 
	 * @param newDevice
	 */
	private void addDeviceForView(DeviceInfoCache newDevice) {
		// 新建模块
		int iY = listView.size() * 105;
		// The row position comes from the count before this row is added. Example: with three rows
		// the new one goes at y = 315 and the content height becomes 420, which is 95 pixels of
		// row plus 10 of gap per row.
		ItemDevice itemD = new ItemDevice();
		itemD.setBackground(SystemColor.textHighlightText);
		itemD.setBounds(25, iY, 570, 95);
		itemD.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
		itemD.updateInfo(newDevice, rs);
		itemD.setListener(itemActionListener);
		itemD.addMouseListener(mouseListener);

		listView.add(itemD);

		// 设置滚动条的大小
		lblNewLabel_2.setPreferredSize(new Dimension(570, listView.size() * 105));
		// The preferred size set above grows the scroll range; validate and repaint make the new
		// child appear in the panel that has no layout manager.
		lblNewLabel_2.add(itemD);
		lblNewLabel_2.validate();
		lblNewLabel_2.repaint();
		scrollPane.validate();
		scrollPane.repaint();
	}

	MouseListener mouseListener = new MouseListener() {
		@Override
		public void mouseReleased(MouseEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {

		}

		@Override
		public void mouseExited(MouseEvent e) {

		}

		@Override
		public void mouseEntered(MouseEvent e) {

		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// This listener is added only to ItemDevice rows, so the cast always holds.
			ItemDevice item1 = (ItemDevice) e.getComponent();
			BaseVolume.showLog("clicked :" + item1.getMacInfo());
			DeviceInfoCache dev = item1.getDevice();
			// An online device, on LAN or WAN, starts the check with a device-ID query. An offline
			// device that is not already connecting gets a new LAN connection attempt instead.
			if (dev.isLAN_ONLIN() || dev.isWAN_ONLIN()) {
				// 在线，判断情况
				nowControlDevice = item1.getDevice();
				// With the step reset, a timeout during the ID query shows the serial-check
				// message rather than offering the 2B fallback.
				iQueryDevStateStep = 0;
				// 开始查询设备编号
				String strSendData = "AC010605000000002C0038";
				// The reply to this query is handled by the "2C" branch of readStrData.
				SendDataOrTimeOut(strSendData, true);
			} else {
				if (dev.getState() == DeviceInfoCache.IS_CONNECTING) {
					// 正在连接中
				} else {
					// 未连接，启动连接
					dev.setLAN_ONLIN(false);
					dev.setWAN_ONLIN(false);
					dev.setState(DeviceInfoCache.IS_CONNECTING);
					item1.updateInfo(dev, rs);
					ArrayList<DeviceInfoCache> conList = new ArrayList<DeviceInfoCache>();
					conList.add(dev);
					ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(conList, LANListener);
				}
			}
		}
	};

	/**
	 * 删除设备并刷新列表
	 * 
	 * @param deleteDevice
	 */
	private void deleteDeviceForView(DeviceInfoCache deleteDevice) {
		// 先从数据库删除设备信息
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
		// The database delete comes first, and a failure leaves everything else unchanged. On
		// success the server binding and any TCP client for that MAC are removed.
		boolean isResult = deviceInfoDao.deleteData(deleteDevice);
		deviceInfoDao.closeDB();

		if (isResult) {
			BaseVolume.showLog(deleteDevice.getMac() + "删除成功!");
			GroupManageView.getSelf().connectServerManage.unBindDevice(deleteDevice.getMac());
			SocketThreadManager.sharedInstance().closeTCPClient(deleteDevice.getMac());
		} else {
			BaseVolume.showLog(deleteDevice.getMac() + "删除失败!");
			return;
		}

		// 删除与其相关的组件
		lblNewLabel_2.removeAll();
		// 删除此组件
		for (ItemDevice itemD : listView) {
			// The break right after remove ends the loop before the iterator is used again.
			if (itemD.getMacInfo().equalsIgnoreCase(deleteDevice.getMac())) {
				listView.remove(itemD);
				break;
			}
		}

		// 改变滚动布局
		lblNewLabel_2.setPreferredSize(new Dimension(460, listView.size() * 110));
		// The remaining rows are added back after removeAll at compacted positions i * 105; the
		// preferred height here is counted at 110 per row.
		for (int i = 0; i < listView.size(); i++) {
			// 设置界面相关位置
			ItemDevice itemD = listView.get(i);
			int iY = i * 105;
			itemD.setBounds(25, iY, 570, 95);
			lblNewLabel_2.add(itemD);
		}

		lblNewLabel_2.validate();
		lblNewLabel_2.repaint();
		scrollPane.validate();
		scrollPane.repaint();
	}

	// 根据MAC查询数据库中是否已有此设备
	private boolean isHaveByMac(String strMac) {
		boolean isHave = false;
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
		ArrayList<DeviceInfoCache> lsDe = deviceInfoDao.queryDeviceByMAC(strMac);
		deviceInfoDao.closeDB();
		// Checks the database rather than the visible rows; a null or empty result means the MAC
		// is not stored. Manual add lowercases the MAC before calling, while scan results are
		// passed as received.
		if (lsDe == null || lsDe.size() == 0) {
			// 不存在
			isHave = false;
		} else {
			isHave = true;
		}
		return isHave;
	}

	ItemDevice.ItemActionListener itemActionListener = new ItemDevice.ItemActionListener() {
		@Override
		public void onReName(DeviceInfoCache nowDevice) {
			EditValueDialog d = new EditValueDialog();
			String inputValue = d.showDialog(DeviceListView.this, BaseVolume.getTextByKey("xiugai_mingcheng", rs),
					nowDevice.getName(), rs, 20, false);
			// Cancelled, empty or unchanged names are ignored. Otherwise the name is saved, and
			// the row text is refreshed whatever the database update returns.
			if (inputValue != null && !inputValue.equals("") && !nowDevice.getName().equals(inputValue)) {
				nowDevice.setName(inputValue);

				DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
				boolean isResult = deviceInfoDao.updateData(nowDevice);
				deviceInfoDao.closeDB();

				if (isResult) {
					BaseVolume.showLog(nowDevice.getMac() + "修改名称,成功!");
				} else {
					BaseVolume.showLog(nowDevice.getMac() + "修改名称,失败!");
				}

				for (ItemDevice itemD : listView) {
					if (itemD.getMacInfo().equalsIgnoreCase(nowDevice.getMac())) {
						itemD.updateInfo(nowDevice, rs);
					}
				}
			}
		}

		@Override
		public void onDelete(DeviceInfoCache nowDevice) {
			Object[] options = { BaseVolume.getTextByKey("que_ding", rs), BaseVolume.getTextByKey("qu_xiao", rs) };
			int m = JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("queding_shanchu", rs),
					BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);
			// Index 0 is the confirm button, the first entry in options; any other choice or
			// closing the dialog keeps the device.
			if (m == 0) {
				deleteDeviceForView(nowDevice);
			}
		}
	};

	private void showMessage(String strMsg, boolean isError) {
		// Shows a one-button information dialog over the frame, using the localised confirm text
		// and title.
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs) };
		JOptionPane.showOptionDialog(frame, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs),
				JOptionPane.YES_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}

	public void triggerScanDeviceListener(String strMac, String strIP, String strInfo) {
		// Lets other code push a discovery result through the same path as a UDP reply.
		if (scanListener != null) {
			scanListener.onScanDeviceListener(strMac, strIP, strInfo);
		}
	}

	/**
	 * UDP扫描监听响应 =============================================
	 */
	private FindDeviceMacIp08K.UDPScanListener scanListener = new FindDeviceMacIp08K.UDPScanListener() {
		@Override
		public void onScanDeviceListener(String strMac, String strIP, String strInfo) {

			udpResultInfo.setText(strInfo);

			// 判断此设备是否库里已有
			boolean isHave = isHaveByMac(strMac);

			FindDeviceMacIp08K.getWiFiName();

			// A known device is reconnected only if it is offline and not already connecting, so
			// repeated replies during one search do not start parallel connections.
			if (isHave) {
				// 找到之后,未在线且未在连接的才去连接
				for (ItemDevice itD : listView) {
					DeviceInfoCache nowD = itD.getDevice();
					if (nowD.getMac().equalsIgnoreCase(strMac) && !nowD.isLAN_ONLIN() && !nowD.isWAN_ONLIN()
							&& nowD.getState() != DeviceInfoCache.IS_CONNECTING) {
						nowD.setLAN_ONLIN(false);
						nowD.setWAN_ONLIN(false);
						nowD.setState(DeviceInfoCache.IS_CONNECTING);
						itD.updateInfo(nowD, rs);

						ArrayList<DeviceInfoCache> conList = new ArrayList<DeviceInfoCache>();
						conList.add(nowD);
						ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(conList, LANListener);
						break;
					}
				}

			} else {
				// 不存在，则要创建
				DeviceInfoCache newDevice = new DeviceInfoCache(strMac, " AM-Device", nowGroupInfo.getGroupID() + "");
				DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
				deviceInfoDao.insertSingleData(newDevice);
				deviceInfoDao.closeDB();

				newDevice.setLAN_ONLIN(false);
				newDevice.setWAN_ONLIN(false);
				newDevice.setState(DeviceInfoCache.IS_CONNECTING);

				addDeviceForView(newDevice);

				// 调用扫描,确认本地连接情况
				ArrayList<DeviceInfoCache> conList = new ArrayList<DeviceInfoCache>();
				conList.add(newDevice);
				ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(conList, LANListener);

			}
		}

		@Override
		public void onGetUDPIP(String strUdpIP) {
			lblUdp.setText("UDP:" + strUdpIP);
		}
	};

	/**
	 * 局域网TCP事件 =============================================
	 */
	// 控制老产品
	private ControlDeviceMainView relayControlDeviceView = null;
	/**
	 * Both control windows are created on first use by gotoNextControlView, and readStrData
	 * forwards every packet to them.
	 */
	private ControlDeviceMainView2130 relayControlDeviceView2130 = null;// 控制2130

	private TCPClient.LANStateListener LANListener = new TCPClient.LANStateListener() {
		@Override
		public void onResultMessage(String strMac, String strGoodData) {
			// LAN packets go straight to readStrData without the WAN reassembly done in checkData.
			readStrData(strMac, strGoodData);
		}

		@Override
		public void onDisConnected(String strMac) {
			// While the server is connected, a LAN drop clears only the LAN flag and leaves WAN
			// state alone. Without a server the device is shown fully offline.
			if (GroupManageView.getSelf().isServerConnected) {
				BaseVolume.showLog("局域网TCP断开了:" + strMac);
				for (ItemDevice itemD : listView) {
					DeviceInfoCache nowD = itemD.getDevice();
					if (nowD.getMac().equalsIgnoreCase(strMac)) {
						nowD.setLAN_ONLIN(false);
						itemD.updateInfo(nowD, rs);
						break;
					}
				}
			} else {
				BaseVolume.showLog("局域网TCP断开了,远程未连接,则直接显示离线" + strMac);
				for (ItemDevice itemD : listView) {
					DeviceInfoCache nowD = itemD.getDevice();
					if (nowD.getMac().equalsIgnoreCase(strMac)) {
						nowD.setLAN_ONLIN(false);
						nowD.setWAN_ONLIN(false);
						nowD.setState(DeviceInfoCache.NOT_CONNECTING);
						itemD.updateInfo(nowD, rs);
						break;
					}
				}
			}
		}

		@Override
		public void onConnected(String strMac, String strIP, String strPort) {
			for (ItemDevice itemD : listView) {
				DeviceInfoCache nowD = itemD.getDevice();
				if (nowD.getMac().equalsIgnoreCase(strMac)) {
					nowD.setLAN_ONLIN(true);
					nowD.setStrIP(strIP);
					nowD.setStrPort(strPort);
					// A LAN connection stores the address and port and ends the connecting state.
					nowD.setState(DeviceInfoCache.NOT_CONNECTING);
					itemD.updateInfo(nowD, rs);
					break;
				}
			}
		}

		@Override
		public void onNotFoundMACList(ArrayList<String> macList) {
			// 局域网未报到,则当做远程查询,
			BaseVolume.showLog("局域网udp,剩余" + macList.size() + "个未找到:" + macList);
			// With the server connected, devices the LAN search missed are queried remotely, but
			// only when there are at most 30 of them, the same batch size queryDeviceStateList
			// uses. Without a server they are simply shown offline.
			if (GroupManageView.getSelf().isServerConnected) {
				ArrayList<DeviceInfoCache> conList = new ArrayList<DeviceInfoCache>();
				for (int i = 0; i < macList.size(); i++) {
					String strM = macList.get(i);
					for (ItemDevice itemD : listView) {
						DeviceInfoCache nowD = itemD.getDevice();
						if (nowD.getMac().equalsIgnoreCase(strM)) {
							nowD.setLAN_ONLIN(false);
							itemD.updateInfo(nowD, rs);
							conList.add(nowD);
						}
					}

				}

				if (conList.size() <= 30) {
					GroupManageView.getSelf().connectServerManage.doQueryDeviceState(conList);
				}
			} else {
				// 远程没有连接，那直接显示未查到就行
				for (String strM : macList) {
					for (ItemDevice itemD : listView) {
						DeviceInfoCache nowD = itemD.getDevice();
						if (nowD.getMac().equalsIgnoreCase(strM)) {
							nowD.setLAN_ONLIN(false);
							nowD.setWAN_ONLIN(false);
							nowD.setState(DeviceInfoCache.NOT_CONNECTING);
							itemD.updateInfo(nowD, rs);
						}
					}
				}
			}
		}
	};

	// 防止多次并发，使用队列
	// 单次最多查询30个设备状态
	private ArrayList<DeviceInfoCache> willQueryStateList = new ArrayList<DeviceInfoCache>();

	private void queryDeviceStateList() {
		ArrayList<DeviceInfoCache> conList = new ArrayList<DeviceInfoCache>();
		// Removes up to 30 entries from the head of the queue and queries the server for them only
		// if pingWan reports WAN access. Example: 75 queued devices go out as 30, 30 and 15 over
		// three replies.
		for (int iN = 0; willQueryStateList.size() > 0 && iN < 30; iN++) {
			conList.add(willQueryStateList.remove(0));
		}
		if (conList.size() > 0) {
			BaseVolume.pingWan(new BaseVolume.CheckNetWanListener() {
				@Override
				public void onCheckNetWan(boolean isWan, String strInfo) {
					if (isWan) {
						BaseVolume.showLog("批量查询设备状态:" + conList.size() + "个,剩余" + willQueryStateList.size()
								+ "个待查询!");
						GroupManageView.getSelf().connectServerManage.doQueryDeviceState(conList);
					}
				}
			});
		}
	}

	/**
	 * 广域网事件 =============================================
	 */
	private HashMap<String, String> wanDataBuffer = new HashMap<String, String>();

	private void checkData(String strMac, String strData) {
		// The MAC is lowercased so that every fragment of one device adds to the same buffer
		// entry.
		strMac = strMac.toLowerCase();
		// 先获取未处理的数据
		String strOldBuffer = wanDataBuffer.get(strMac);
		strOldBuffer = strOldBuffer + strData;

		// 数据不足一个包头时,先存起来
		while (strOldBuffer.length() >= 6) {
			// 取前两位
			boolean isHead = strOldBuffer.substring(0, 2).equalsIgnoreCase("A5");
			// Frame layout: "A5" head, a length byte at hex positions 4 to 6, the command at 16 to
			// 18, the payload ending at 6 + 2 × length, then 4 checksum characters. Example:
			// length 08 gives a 26-character packet, checksummed over characters 2 to 22 and
			// compared with characters 22 to 26.
			if (isHead) {
				// 命令类型尚未收全,等待后续数据
				if (strOldBuffer.length() < 18) {
					break;
				}
				String strLength = strOldBuffer.substring(4, 6);
				int iLength = Integer.parseInt(strLength, 16);

				String strCommandType = strOldBuffer.substring(16, 18);
				if (strCommandType.equalsIgnoreCase("34") || strCommandType.equalsIgnoreCase("35")
						|| strCommandType.equalsIgnoreCase("36") || strCommandType.equalsIgnoreCase("37")) {
					BaseVolume.showLog(
							"外网,命令类型:" + strCommandType + ",该指令数据过长,超过0XFF,且长度固定为256,单独处理");
					// Commands 34 to 37 carry 256 bytes, more than the one-byte length field can
					// hold, so their packet is 6 + 512 + 4 = 522 characters.
					iLength = 256;
				}

				// 4个校验和
				if (strOldBuffer.length() >= 6 + iLength * 2 + 4) {
					String strContent = strOldBuffer.substring(2, 6 + iLength * 2);
					String strOldCheck = strOldBuffer.substring(6 + iLength * 2, 6 + iLength * 2 + 4);
					// The checksum covers everything after the head up to the end of the payload.
					String strNewCheck = NetworkUtilsUDP.SumCheck(strContent);

					if (strNewCheck.equalsIgnoreCase(strOldCheck)) {
						// 校验和一样的
						String strGoodData = strOldBuffer.substring(0, 6 + iLength * 2 + 4);
						readStrData(strMac, strGoodData);
						// The rest of the buffer stays in the loop, so several packets in one
						// message are all handled.
						strOldBuffer = strOldBuffer.substring(6 + iLength * 2 + 4);
					} else {
						// 校验和不一样
						strOldBuffer = strOldBuffer.substring(2);
					}
				} else {
					break;
				}
			} else {
				// A byte that is not a head is dropped two characters at a time, as a bad checksum
				// is, until an "A5" is found.
				strOldBuffer = strOldBuffer.substring(2);
			}
		}

		// Leftover characters wait under this MAC until the next message for it arrives.
		wanDataBuffer.put(strMac, strOldBuffer);
	}

	/**
	 * The device chosen by the last click on an online row; null until then.
	 */
	private DeviceInfoCache nowControlDevice = null;

	private void readStrData(String strMac, String newData) {
		if (nowControlDevice == null) {
			// 防止来数据时，界面已退掉
			return;
		}

		// Open control windows get every packet, even ones for other devices; they must filter by
		// MAC themselves.
		if (relayControlDeviceView != null) {
			relayControlDeviceView.analysisData(strMac, newData);
		}
		if (relayControlDeviceView2130 != null) {
			relayControlDeviceView2130.analysisData(strMac, newData);
		}

		if (!nowControlDevice.getMac().equalsIgnoreCase(strMac)) {
			return;
		}

		// The byte at positions 2 to 4 must be "01"; any other value stops the check and reports a
		// device fault.
		String strValid = newData.substring(2, 4);// 返回数据的设备ID之前先判断返回数据是否有效
		if (!strValid.equalsIgnoreCase("01")) {
			SendDataOrTimeOut("", false);
			showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), true);
			return;
		}

		String strType = newData.substring(6, 8);
		String strCommand = newData.substring(16, 18);
		if (strType.equalsIgnoreCase("05")) {
			// Only type 05 replies are used, and only while the check dialog is showing, so a
			// reply that arrives after a timeout or a manual close is ignored.
			if (checkSerialDialog == null || !checkSerialDialog.isShow()) {
				return;
			}
			// 查询设备ID的返回结果
			if (strCommand.equalsIgnoreCase("2C")) {
				// The device ID is the four bytes at hex positions 8 to 16 and is stored on the
				// device before its type is read.
				String strDeviceID = newData.substring(8, 16);
				nowControlDevice.setStrDeviceID(strDeviceID);
				String strDevType = nowControlDevice.getDeviceType();
				// An empty device type ends the check with a message; otherwise step 1 begins with
				// the password query, command "30".
				if (strDevType.equals("")) {
					SendDataOrTimeOut("", false);
					Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
					JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("shiyong_shouxian", rs),
							BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
				} else {
					iQueryDevStateStep = 1;
					// 查询设备密码
					BaseVolume.showLog("拿到设备ID:" + strDeviceID + ",开始查询设备密码！！！");
					String strSendData = CreateCMDHelper.getCMDByQuery(strDeviceID, "30", "0000000000000000");
					SendDataOrTimeOut(strSendData, true);
				}
			} else if (strCommand.equalsIgnoreCase("30")) {
				String strContent = newData.substring(18, newData.length() - 4);
				// 拿到密码
				String strPwd1 = Integer.parseInt(strContent.substring(0, 8), 16) + "";
				String strPwd2 = Integer.parseInt(strContent.substring(8, 16), 16) + "";
				SendDataOrTimeOut("", false);
				if(nowControlDevice.getPwd().equalsIgnoreCase(strPwd1) ||nowControlDevice.getPwd().equalsIgnoreCase(strPwd2) ){
					gotoNextControlView(false);
				}else{
					checkPwd(strPwd1, strPwd2);
				}

			} else if (strCommand.equalsIgnoreCase("2B")) {
				iQueryDevStateStep = 0;
				String strContent = newData.substring(18, newData.length() - 4);
				// The content has its 4 checksum characters removed. It must be exactly 8 bytes
				// whose two 4-byte halves are equal; only then is the control view opened with
				// isOldDevType true.
				int iCommandLength = strContent.length() / 2;// 所有返回数据一般是偶数
				SendDataOrTimeOut("", false);
				if (iCommandLength == 8) {
					if (strContent.substring(0, 8).equalsIgnoreCase(strContent.substring(8))) {
						gotoNextControlView(true);
					} else {
						showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), true);
					}
				} else {
					showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), true);
				}
			}
		}
	}

	/**
	 * 根据设备类型进入对应的控制界面
	 *
	 * @param isOldDevType
	 */
	private void gotoNextControlView(boolean isOldDevType) {
		String strType = nowControlDevice.getDeviceType();

		// A device type of the text "null" stops here with a message instead of opening a control
		// window.
		if (strType.equals("null")) {
			BaseVolume.showLog("设备ID:" + nowControlDevice.getStrDeviceID() + ",非法,不能进入");
			Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
			JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("shiyong_shouxian", rs),
					BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		} else {
			if (strType.equals("EX2130")) {
				if (relayControlDeviceView2130 == null) {
					relayControlDeviceView2130 = new ControlDeviceMainView2130();
				}
				// The window opens only if it is not already visible; this frame is then hidden,
				// and the way back is setViewShow(true).
				if (!relayControlDeviceView2130.isVisible()) {
					relayControlDeviceView2130.setLastView(true, nowControlDevice, isOldDevType);
					relayControlDeviceView2130.setVisible(true);
					this.setVisible(false);
				}
			} else {
				if (relayControlDeviceView == null) {
					relayControlDeviceView = new ControlDeviceMainView();
				}
				if (!relayControlDeviceView.isVisible()) {
					relayControlDeviceView.setLastView(true, nowControlDevice, isOldDevType);
					relayControlDeviceView.setVisible(true);
					this.setVisible(false);
				}
			}
		}
	}

	private void checkPwd(String strNowPwd1, String strNowPwd2) {

		EditValueDialog d = new EditValueDialog();
		// Asks for an 8-character password and calls itself again after a wrong length or a
		// mismatch, until the user cancels (null) or enters one of the device's two values. A
		// match is saved to the database and shown on the row before the control view opens.
		String strEditPwd1 = d.showDialog(this, BaseVolume.getTextByKey("8_wei_mima", rs), "", rs, 8, true);
		if(strEditPwd1==null){
			return;
		}else if (strEditPwd1.length() != 8) {
			showMessage(BaseVolume.getTextByKey("8_wei_mima", rs), false);
			checkPwd(strNowPwd1, strNowPwd2);
		} else {
			if ( strEditPwd1.equalsIgnoreCase(strNowPwd1) || strEditPwd1.equalsIgnoreCase(strNowPwd2)) {
				nowControlDevice.setPwd(strEditPwd1);
				DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
				deviceInfoDao.updateData(nowControlDevice);
				deviceInfoDao.closeDB();
				for(ItemDevice itemD:listView){
					if (itemD.getMacInfo().equalsIgnoreCase(nowControlDevice.getMac())) {
						itemD.updateInfo(nowControlDevice, rs);
					}
				}
				gotoNextControlView(false);
			} else {
				showMessage(BaseVolume.getTextByKey("mima_cuowu", rs), false);
				checkPwd(strNowPwd1, strNowPwd2);
			}
		}
	}

	private GroupInfoCache nowGroupInfo = null;

	public void setLastView(GroupInfoCache nowGroupInfo) {
		this.nowGroupInfo = nowGroupInfo;
		// Each group visit gets a new BusinessOperate, which the StartCheckDevice and
		// SendDataOrTimeOut paths use to send commands.
		businessOperate = new BusinessOperate();
		listView.clear();

		// 加载此分组的设备信息
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
		ArrayList<DeviceInfoCache> list0 = deviceInfoDao.queryAllDeviceByGroupID(nowGroupInfo.getGroupID() + "");
		deviceInfoDao.closeDB();

		// Rows are built in the order the query returns, before initDevice reads their online
		// flags.
		for (DeviceInfoCache de : list0) {
			addDeviceForView(de);
		}

		initDevice();
	}

	public void updateDeviceInfo(DeviceInfoCache deviceInfoCache) {
		// Saves the device and refreshes every row whose MAC matches, without regard to case.
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
		deviceInfoDao.updateData(deviceInfoCache);
		deviceInfoDao.closeDB();

		for (ItemDevice itemD : listView) {
			if (itemD.getMacInfo().equalsIgnoreCase(deviceInfoCache.getMac())) {
				itemD.updateInfo(deviceInfoCache, rs);
			}
		}
	}
}
