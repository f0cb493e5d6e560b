/*
 * Runs the main window of a Swing desktop tool that lists device groups stored in SQLite, lets the
 * user add, rename, delete and open groups, and connects to one controller over a serial port or a
 * direct TCP link. A startup check holds a local listening port so only one copy runs, then the
 * window loads the groups, sets the login identity from the disk or CPU id and checks the stored
 * activation value before registering with the remote server. A device connect runs as a small
 * state machine kept in iQueryDevStateStep: query the device ID, then its passwords, optionally
 * validate, then open a control view. Outgoing commands are resent by one shared Timer until a
 * matching reply reaches readStrData. Serial replies are reassembled from hex text in
 * nowSerialDataBuffer before they are parsed.
 */
package view;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoCache;
import data.DeviceInfoDao;
import data.GroupInfoCache;
import data.GroupInfoDao;
import data.LanguageInfoDao;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import helper.BaseServiceData;
import helper.FindDeviceMacIp08K;
import helper.NetworkUtilsUDP;
import helper.Utils;

import http.ConnectServerManage;

import item.ItemGroup;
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
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

import serial.SerialTool;

import serialException.ReadDataFromSerialPortFailure;
import serialException.SendDataToSerialPortFailure;
import serialException.SerialPortInputStreamCloseFailure;
import serialException.SerialPortOutputStreamCloseFailure;

import tcp.BusinessOperate;
import tcp.SocketThreadManager;
import tcp.TCPClient;

public class GroupManageView {

    /**
     * Main window; it is hidden while a group's device list or a control view is shown, and shown
     * again by setViewShow or closeContentByDeviceID.
     */
    private JFrame frame;

    // 定义服务端套接字
    private static ServerSocket srvSocket = null;
    // 定义服务端侦听端口号：12345
    private static final int srvPort = 12345;


    /***
     * 同一主机上面不能同时启动两个同样的程序，否则程序会出现一系列不该有的问题
     */
    protected void checkSingleInstance() {
        // Binding the port succeeds only if no other process holds it, so a second copy fails here
        // and exits; the socket stays open until closeAllConnected releases it.
        try {
            srvSocket = new ServerSocket(srvPort);
        } catch (IOException ex) {
            System.out.println("在一台主机上同时只能启动一个进程(Only one instance allowed).");
            System.exit(0);
        }
    }

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Startup work runs on the Swing event thread, because the window and its dialogs are
        // built inside it.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    String relativelyPath = System.getProperty("user.dir");
                    // Keeps the working directory's drive prefix up to and including the first
                    // colon, e.g. "C:\work\app" gives "c:" and the data folder
                    // "c:\ManagerDataTable"; with no colon, indexOf returns -1 and the prefix is
                    // empty, so the path starts at the separator.
                    String strFileUrlFirst = relativelyPath.substring(0, relativelyPath.indexOf(":") + 1);
                    strFileUrlFirst = strFileUrlFirst.toLowerCase();
                    String managerDataTableDirPath = strFileUrlFirst + File.separator + "ManagerDataTable";
                    File managerDataTableDir = new File(managerDataTableDirPath);
                    if (!managerDataTableDir.exists()) {
                        managerDataTableDir.mkdirs();
                    }
                    String sqliteDbPath = managerDataTableDirPath + File.separator + "hlk_ex1800.db";
                    // Must be set before any Dao is created, since the Daos below open the
                    // database at this URL.
                    BaseVolume.SQLITE_DB_URL = "jdbc:sqlite:" + sqliteDbPath;
                    GroupInfoDao groupInfoDao = new GroupInfoDao();
                    groupInfoDao.createData();

                    DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
                    deviceInfoDao.createData();

                    LanguageInfoDao languageInfoDao = new LanguageInfoDao();
                    languageInfoDao.createData();

                    // An empty language type means a fresh database, so "C" is stored and read
                    // back as the default.
                    String strType = languageInfoDao.queryNowType();
                    if (strType.equals("")) {
                        languageInfoDao.insertSingleData("C");
                        strType = languageInfoDao.queryNowType();
                    }

                    String strValidTime = languageInfoDao.queryValidTime();
                    // An empty activation value is seeded with the text "test" so later reads have
                    // a value to check.
                    if (strValidTime.equals("")) {
                        languageInfoDao.insertValidTime("test");
                    }

                    languageInfoDao.closeDB();

                    BaseVolume.NOW_LANGUAGE_TYPE = strType;
                    BaseVolume.NOW_LANGUAGE_TYPE = "E";

                    // Runs before the window is built so that group assignments already exist when
                    // initialize lists the groups.
                    initOldData();//初始化老数据

                    GroupManageView window = new GroupManageView();
                    window.frame.setVisible(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Moves devices that have no group into a newly created "default group"; it stops early if
     * addGroupID reports -1 or if the device table is empty, closing the Dao on every path.
     */
    private static void initOldData() {
        DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
        int iNum = deviceInfoDao.addGroupID();
        if (iNum == -1) {
            //更新失败
            deviceInfoDao.closeDB();
            return;
        }
        ArrayList<DeviceInfoCache> oldDeviceList = deviceInfoDao.queryAllDevice();
        if (oldDeviceList.size() == 0) {
            //无数据
            deviceInfoDao.closeDB();
            return;
        }
        //创建默认组
        GroupInfoDao groupInfoDao = new GroupInfoDao();
        GroupInfoCache newGroupInfo = new GroupInfoCache("default group");
        groupInfoDao.insertSingleData(newGroupInfo);
        // The new group's ID is read back by name, since insertSingleData's result is not used to
        // learn the generated key.
        GroupInfoCache defaultGroupInfo = groupInfoDao.queryGroupByName("default group").get(0);
        int iDefaultGroupId = defaultGroupInfo.getGroupID();
        groupInfoDao.closeDB();

        //遍历赋予默认值
        for (DeviceInfoCache deviceInfoCache : oldDeviceList) {
            // The group ID is stored on devices as text, so the int is turned into a String before
            // the update.
            deviceInfoCache.setGroupID(iDefaultGroupId + "");
            deviceInfoDao.updateGroupID(deviceInfoCache);
        }
        deviceInfoDao.closeDB();
    }

    /**
     * Create the application.
     */
    public GroupManageView() {
        // initialize sets EXIT_ON_CLOSE; the DO_NOTHING_ON_CLOSE set below replaces it, so the
        // close button goes only through closeAllConnected.
        initialize();
        frame.setTitle("AM Manager V4.1.2");
        ImageIcon icon = new ImageIcon("./res/img_normal.png");
        frame.setIconImage(icon.getImage());
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            //截取右上角的关闭图标的点击事件
            public void windowClosing(WindowEvent e) {
                closeAllConnected();
            }
        });
    }

    /***
     * 关闭时断开所有连接
     */
    public void closeAllConnected() {
        // Releases the single-instance port first so a new copy can start, then drops the group
        // items, TCP clients and server link before the process ends.
        try {
            srvSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        listView.clear();
        SocketThreadManager.sharedInstance().clearTCPClientList();
        connectServerManage.StopServerConnect();
        System.exit(0);
    }

    private JLabel lblNewLabel = null;
    /**
     * Group tiles in display order; their index decides each tile's grid cell, and
     * deleteGroupForView and isHaveByName rely on it matching what is on screen.
     */
    public ArrayList<ItemGroup> listView = new ArrayList<>();
    private JScrollPane scrollPane;
    private JLabel lblNewLabel_2;
    private GroupManageView mContext;
    private JLabel lblNewLabel_1;
    private JLabel lbLastTime;
    /**
     * Set in initialize and returned by getSelf so other windows can reach this instance.
     */
    private static GroupManageView groupManageView;
    private static ResourceBundle rs = null;           //语言资源
    private JLabel lblUdp;
    private JLabel udpResultInfo;

    //串口区域
    private TimeDialog checkSerialDialog = new TimeDialog();
    //串口相关区域
    private List<String> commList = null;   //保存可用端口号
    /**
     * Baud rates offered in the serial dialog, as text.
     */
    private ArrayList<String> bpsList = new ArrayList<>();
    /**
     * Port chosen in the serial dialog; SendDataBySerial writes to it and SerialListener reads
     * from it, and timeout or password cancel paths close it.
     */
    private SerialPort nowSerialPort = null;

    /**
     * Builds the whole window in a fixed order: claim the instance port, load the language bundle,
     * place the header buttons, fill the group grid from the database, apply language visibility,
     * then set up the server link, login name and activation check.
     */
    private void initialize() {
        //监测同一主机是否同时启动两个或两个以上的 AM Manager
        checkSingleInstance();
        //本地网络IP地址
        List<String> localList = BaseVolume.getLocalIPList();
        for (String strL : localList) {
            BaseVolume.showLog(strL);
        }
        groupManageView = this;
        //串口相关启动设置
        commList = SerialTool.findPort();//检查系统上连接的可用串口号
        bpsList.add("1200");
        bpsList.add("2400");
        bpsList.add("4800");
        bpsList.add("9600");
        bpsList.add("14400");
        bpsList.add("19200");
        bpsList.add("115200");
        // Any language type other than "C" (case-insensitive) loads the English bundle.
        if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
            rs = java.util.ResourceBundle.getBundle("language", Locale.CHINA);
        } else {
            rs = java.util.ResourceBundle.getBundle("language", Locale.ENGLISH);
        }

        frame = new JFrame();
        frame.getContentPane().setBackground(SystemColor.textHighlightText);
        frame.setResizable(false);
        frame.setBackground(Color.WHITE);
        frame.setBounds(100, 100, 653, 692);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // 设置窗口显示位置
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // Centers the fixed 653 by 692 frame; e.g. on a 1920 by 1080 screen it lands at (633,
        // 194).
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        // Null layout: every child below is placed by setBounds and nothing resizes.
        frame.getContentPane().setLayout(null);

        // Each header button exists twice, Chinese and English, with the same bounds;
        // updateTextShow shows exactly one of each pair.
        serialPortC = new PartPanel();
        serialPortC.setValue(new ImageIcon("./res/img_chuankou_s.png"), "串口控制", new Color(0, 185, 234), new Color(0, 160, 201), null);
        serialPortC.setOnClickListener(onSerialPortListener);
        serialPortC.setBounds(10, 8, 103, 34);
        frame.getContentPane().add(serialPortC);

        serialPortE = new PartPanel();
        serialPortE.setValue(new ImageIcon("./res/img_chuankou_s.png"), "SerialPort", new Color(0, 185, 234), new Color(0, 160, 201), null);
        serialPortE.setOnClickListener(onSerialPortListener);
        serialPortE.setBounds(10, 8, 103, 34);
        frame.getContentPane().add(serialPortE);

        localControlD = new PartPanel();
        localControlD.setValue(new ImageIcon("./res/img_chuankou_s.png"), "V4直连", new Color(0, 185, 234), new Color(0, 160, 201), null);
        localControlD.setOnClickListener(onLocalControlListener);
        localControlD.setBounds(116, 8, 103, 34);
        frame.getContentPane().add(localControlD);

        localControlF = new PartPanel();
        localControlF.setValue(new ImageIcon("./res/img_local_control.png"), "LocalControl", new Color(0, 185, 234), new Color(0, 160, 201), null);
        localControlF.setOnClickListener(onLocalControlListener);
        localControlF.setBounds(116, 8, 118, 34);
        frame.getContentPane().add(localControlF);

        sendMailC = new PartPanel();
        sendMailC.setValue(new ImageIcon("./res/img_send_mail.png"), "发送邮件", new Color(0, 185, 234), new Color(0, 160, 201), null);
        sendMailC.setOnClickListener(onSendMailListener);
        sendMailC.setBounds(420, 8, 103, 34);
        frame.getContentPane().add(sendMailC);

        sendMailE = new PartPanel();
        sendMailE.setValue(new ImageIcon("./res/img_send_mail.png"), "Send Mail", new Color(0, 185, 234), new Color(0, 160, 201), null);
        sendMailE.setOnClickListener(onSendMailListener);
        sendMailE.setBounds(420, 8, 103, 34);
        frame.getContentPane().add(sendMailE);

        labelTitle = new JLabel();
        labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        labelTitle.setForeground(Color.WHITE);
        labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
        labelTitle.setText("GroupManage");
        labelTitle.setBounds(230, 8, 187, 34);
        frame.getContentPane().add(labelTitle);

        addGroupC = new PartPanel();
        addGroupC.setBounds(527, 8, 110, 34);
        addGroupC.setValue(new ImageIcon("./res/img_manual_add.png"), "添加分组", new Color(0, 185, 234), new Color(0, 160, 201), null);
        addGroupC.setOnClickListener(onAddGroupListener);
        frame.getContentPane().add(addGroupC);

        addGroupE = new PartPanel();
        addGroupE.setBounds(527, 8, 110, 34);
        addGroupE.setValue(new ImageIcon("./res/img_manual_add.png"), "Add Group", new Color(0, 185, 234), new Color(0, 160, 201), null);
        addGroupE.setOnClickListener(onAddGroupListener);
        frame.getContentPane().add(addGroupE);

        lblNewLabel_1 = new JLabel("");
        lblNewLabel_1.setOpaque(true);
        lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
        lblNewLabel_1.setBackground(new Color(0, 204, 255));
        lblNewLabel_1.setFont(new Font("微软雅黑", Font.PLAIN, 17));
        lblNewLabel_1.setForeground(Color.WHITE);
        lblNewLabel_1.setBounds(-1, 1, 647, 48);
        frame.getContentPane().add(lblNewLabel_1);

        scrollPane = new JScrollPane();
        // Wheel scrolling is taken over by hand (built-in wheel scrolling is turned off below):
        // each unit-scroll event moves the view 20 pixels, e.g. from 40 down to 60 or up to 20.
        scrollPane.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent arg0) {
                if (arg0.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                    int totalScrollAmount = arg0.getUnitsToScroll();
                    JScrollBar sBar = scrollPane.getVerticalScrollBar();
                    Point p = new Point();
                    if (totalScrollAmount < 0) {
                        // At the top (value 0) an upward scroll leaves the point at (0, 0), so the
                        // view stays at the top.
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
        scrollPane.setWheelScrollingEnabled(false);
        scrollPane.setFocusTraversalPolicyProvider(true);
        scrollPane.setFocusTraversalKeysEnabled(false);
        scrollPane.setBackground(Color.WHITE);
        frame.getContentPane().add(scrollPane);

        lblNewLabel_2 = new JLabel("");
        lblNewLabel_2.setBackground(Color.WHITE);
        lblNewLabel_2.setOpaque(true);
        // This label is the scroll pane's content; group tiles are added to it with absolute
        // bounds and its preferred size sets how far the pane can scroll.
        scrollPane.setViewportView(lblNewLabel_2);

        lblUdp = new JLabel("New label");
        lblUdp.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        lblUdp.setBounds(5, 645, 210, 15);
        frame.getContentPane().add(lblUdp);

        udpResultInfo = new JLabel("");
        udpResultInfo.setHorizontalAlignment(SwingConstants.RIGHT);
        udpResultInfo.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        udpResultInfo.setBounds(178, 645, 464, 15);
        frame.getContentPane().add(udpResultInfo);

        // Groups are read once from the database and laid out in the order returned.
        listView.clear();
        GroupInfoDao groupInfoDao = new GroupInfoDao();
        ArrayList<GroupInfoCache> list0 = groupInfoDao.queryAllGroup();
        groupInfoDao.closeDB();
        for (GroupInfoCache group : list0) {
            addGroupForView(group);
        }

        lblUdp.setText("");

        final JPanel panel = new JPanel();
        panel.setBackground(SystemColor.control);
        panel.setBounds(0, 48, 647, 16);
        // Thin bar under the header; it only changes colors on hover and press, and a click is
        // just logged.
        panel.addMouseListener(new MouseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
                panel.setBackground(new Color(0, 185, 234));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                panel.setBackground(new Color(0, 160, 201));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                lbLastTime.setForeground(Color.BLACK);
                panel.setBackground(SystemColor.control);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                lbLastTime.setForeground(Color.WHITE);
                panel.setBackground(new Color(0, 185, 234));
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                BaseVolume.showLog("点击!");
            }
        });
        frame.getContentPane().add(panel);
        panel.setLayout(null);

        lbLastTime = new JLabel("");
        lbLastTime.setFont(new Font("微软雅黑", Font.PLAIN, 10));
        lbLastTime.setBounds(10, 0, 627, 16);
        panel.add(lbLastTime);

        // Called after all header buttons and lbLastTime exist, since it reads and toggles every
        // one of them.
        updateTextShow();

        //初始化服务器通讯
        connectServerManage = new ConnectServerManage(ServerListener);

        ArrayList<String> strHDIDList = ConnectServerManage.getSerialNumberByWuLi();
        String strCPUID = ConnectServerManage.getCPU();
        // The login name is the first physical disk serial number, or the CPU id when no disk
        // serial is returned, followed by a fixed domain suffix.
        if (strHDIDList.size() != 0) {
            //取第一个实体硬盘做身份码
            strLoginUser = strHDIDList.get(0) + "@client.example";
        } else {
            strLoginUser = strCPUID + "@client.example";
        }
        businessOperate = new BusinessOperate();

        LanguageInfoDao languageInfoDao = new LanguageInfoDao();
        String strValidTime = languageInfoDao.queryValidTime();
        // Runs last, once the window and server manager exist, because its callbacks may show
        // dialogs on the frame and start registration.
        startCheckValidTime(strValidTime);
    }

    /**
     * nowCurti receives the current time in whole seconds once a time source is read; iCheckTime
     * defaults to 180 and is replaced by the day count read from an "@" value.
     */
    long oldCurti = 0;
    long nowCurti = 0;
    int iCheckTime = 180;

    /**
     * Checks an activation value: one holding "@" is split into a hex day count and a time text;
     * any other value triggers a WAN check that reads the current time, stores the value and then
     * registers with the server or offers a retry.
     */
    private void startCheckValidTime(String strValidTime) {
        Boolean isCheckCode = false;
        if (isCheckCode && (strValidTime.equalsIgnoreCase("") || strValidTime.equalsIgnoreCase("test"))) {
            showEditValidTime(ErrorInfoValueInvalid);
            return;
        }
        ArrayList<String> strHDIDList = ConnectServerManage.getSerialNumberByWuLi();
        boolean isCheckOK = true;
        // Returns the first disk serial whose ASCII form begins the activation value, or null when
        // none matches.
        String strUnCryResultHD = checkHDIDByList(strValidTime, strHDIDList);
        String strCheckID = "";
        if (strUnCryResultHD != null) {
            isCheckOK = true;
            strCheckID = strUnCryResultHD;
        }
        if (!isCheckOK) {
            showEditValidTime(ErrorInfoCPUIDInvalid);
            return;
        }

        String strTimeinfo = "";
        // Needs at least three "@"-separated parts, since both index 1 and index 2 are read;
        // indexOf must be above zero, so a value starting with "@" takes the other branch.
        if (strValidTime.indexOf("@") > 0) {
            String[] strNewInfo = strValidTime.split("@");
            String strDay = ConnectServerManage.asciiToString(strNewInfo[1]);
            // The decoded day text is read as hex, e.g. "B4" gives 180.
            iCheckTime = Integer.parseInt(strDay, 16);
            strTimeinfo = ConnectServerManage.asciiToString(strNewInfo[2]);
        } else {
            // The reply arrives in a callback, so everything after the time lookup happens inside
            // it rather than after this call.
            BaseVolume.pingWan(new BaseVolume.CheckNetWanListener() {
                @Override
                public void onCheckNetWan(boolean isWan, String strInfo) {
                    String sNowTime = "";
                    String strTimeType = "";
                    if (isWan) {
                        strTimeType = "网络时间:";
                        sNowTime = BaseVolume.getNetworkTime("http://www.baidu.com");
                        // An empty result from the network time lookup falls back to the local
                        // clock, and the log label says so.
                        if (sNowTime.equals("")) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                            sNowTime = formatter.format(curDate);
                            strTimeType = "网络获取失败,转本地时间:";
                        }
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        sNowTime = formatter.format(curDate);
                        strTimeType = "本地时间:";
                    }
                    BaseVolume.showLog(strTimeType + sNowTime);
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date nowDate = df.parse(sNowTime);
                        // Date.getTime is in milliseconds, so dividing by 1000 stores whole
                        // seconds.
                        nowCurti = nowDate.getTime() / 1000;

                        //校验成功
                        LanguageInfoDao languageInfoDao = new LanguageInfoDao();
                        // The value is saved as soon as a time parses, before the server step, so
                        // the next start reads the same value.
                        languageInfoDao.updateValidTime(strValidTime);
                        languageInfoDao.closeDB();
                        if (isWan) {
                            BaseVolume.showLog("开始连接远程服务器!");
                            //注册
                            connectServerManage.startRegister(strLoginUser, strLoginPwd);
                        } else {
                            BaseVolume.showLog("网络出了问题,则不走远程服务器,直接初始化设备!");
                            //弹出提示框
                            Object[] options = {BaseVolume.getTextByKey("chong_shi", rs),
                                    BaseVolume.getTextByKey("que_ding", rs)};
                            int m = JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("yunduan_yichang", rs),
                                    BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
                                    JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                            // The first button asks to retry; it starts a fresh register on a
                            // background thread, any other choice leaves the server marked
                            // disconnected.
                            if (m == 0) {
                                reLoginUserInfo();
                            } else {
                                isServerConnected = false;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        BaseVolume.showLog("时间校验,出了问题!");
                        // A time text that fails to parse sends the user back to enter a new
                        // activation value.
                        showEditValidTime(ErrorInfoTimeFormatInvalid);
                        return;
                    }
                }
            });
        }
    }

    /**
     * Compares the given time with a fixed start time and, once more than 30 days (2,592,000
     * seconds) have passed, shows a notice and shuts the app down; a parse failure returns false.
     */
    private boolean isCheckBetaUseTimeOut(String sNowTime) {
        String strCreateTime = "2022-12-15 00:00:00";
        try {
            long nowStamp = BaseVolume.dateToStamp(sNowTime);
            long oldStamp = BaseVolume.dateToStamp(strCreateTime);
            long chaStamp = (nowStamp - oldStamp) / 1000;
            if (chaStamp <= (86400*30)) {
                return false;
            }
            BaseVolume.showLog("测试版本 到期喽！！！！");
            String strMsg = "测试版本已到期,请联系开发人员!";
            //弹出提示框
            Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
            int m = JOptionPane.showOptionDialog(frame, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            BaseVolume.showLog("弹窗回调:" + m);
            closeAllConnected();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each serial is turned to its ASCII form and matched only as a prefix at index 0; the first
     * match wins.
     */
    private String checkHDIDByList(String strValidTime, ArrayList<String> strHDIDList) {
        String strResult = null;
        for (String strNowHDID : strHDIDList) {
            String strUnCryResultHD = ConnectServerManage.stringToAscii(strNowHDID);
            if (strValidTime.indexOf(strUnCryResultHD) == 0) {
                //查询到硬盘ID
                strResult = strUnCryResultHD;
                return strResult;
            }
        }
        return strResult;
    }


    /**
     * Prefixes put before the activation prompt so the user sees why the dialog appeared; each
     * ends with a semicolon.
     */
    private final String ErrorInfoCPUIDInvalid = "CPUID_INVALID;";
    private final String ErrorInfoTimeOut = "TIME_OUT;";
    private final String ErrorInfoTimeInvalid = "TIME_INVALID;";
    private final String ErrorInfoTimeFormatInvalid = "TIME_FORMAT_INVALID;";
    private final String ErrorInfoValueInvalid = "VALUE_INVALID;";



    /**
     * Asks for an activation value with a length limit of 100; cancel exits the app, an empty
     * entry asks again, and any other entry starts the check over.
     */
    private void showEditValidTime(String strErrorInfo) {
        EditValueDialog d = new EditValueDialog();
        String inputValue = d.showDialog(frame, strErrorInfo + BaseVolume.getTextByKey("shuru_jihuoma", rs), "", rs, 100, false);
        if (inputValue == null) {
            System.exit(0);
            return;
        }
        if (inputValue.equals("")) {
            showEditValidTime(ErrorInfoValueInvalid);
            return;
        }

        startCheckValidTime(inputValue);
    }

    //控制器选择串口
    PartPanel.ClickListener onSerialPortListener = new PartPanel.ClickListener() {
        @Override
        public void onClickListener() {
            commList = SerialTool.findPort();//检查系统上连接的可用串口号
            if (commList.size() == 0) {//为0代表无可用串口号
                showMessage(BaseVolume.getTextByKey("weijiance_chuankou", rs), true);
                return;
            }
            SerialPortDialog d = new SerialPortDialog();
            // Returns an opened port with SerialListener attached, or null when the user cancels.
            SerialPort serialPort = d.showDialog(frame, BaseVolume.getTextByKey("xuanze_duankou", rs)
                    , BaseVolume.getTextByKey("xuanze_botelv", rs), commList, bpsList, rs, new SerialListener());
            if (serialPort != null) {
                // A stale partial frame from an earlier port must not be joined to the new port's
                // data.
                nowSerialDataBuffer = "";
                nowSerialPort = serialPort;
                nowControlDevice = new DeviceInfoCache();
                nowControlDevice.setSerialPort(nowSerialPort);
                nowControlDevice.setName("SerialDev");
                nowControlDevice.setSERIAL_PORT(true);
                BaseVolume.showLog("查询设备ID!");
                // Resets the connect state machine to its first step before the ID query goes out.
                iQueryDevStateStep = 0;
                // Characters 16 to 17 of this command are "2C", which become strSendDataCommand
                // and match the "2C" reply branch in readStrData.
                SendDataOrTimeOut("AC010605000000002C0038", true);
            }
        }
    };
    /**
     * Direct TCP link events: data goes into the same readStrData path as serial frames, keyed by
     * the device MAC.
     */
    private TCPClient.LANStateListener tcpListener = new TCPClient.LANStateListener() {
        @Override
        public void onResultMessage(String strMac, String strGoodData) {
            BaseVolume.showLog("BW16直连收到数据: " + strGoodData);
            readStrData(strMac, strGoodData);
        }

        @Override
        public void onDisConnected(String strMac) {
            BaseVolume.showLog("BW16直连断开: " + strMac);
            if (nowControlDevice != null) {
                // A disconnect only marks the current device offline when its MAC matches, so
                // other sockets closing leave it untouched.
                if (strMac.equals(nowControlDevice.getMac())) {
                    nowControlDevice.setLAN_ONLIN(false);
                }
            }

        }

        @Override
        public void onConnected(String strMac, String strIP, String strPort) {
            BaseVolume.showLog("BW16直连成功: " + strMac + " IP:" + strIP);
        }

        @Override
        public void onNotFoundMACList(ArrayList<String> macList) {
            BaseVolume.showLog("BW16直连: 未找到设备列表");
        }
    };
    /**
     * Direct connect, only when the current Wi-Fi name contains "EX-LINK"; otherwise the click
     * does nothing.
     */
    PartPanel.ClickListener onLocalControlListener = new PartPanel.ClickListener() {
        @Override
        public void onClickListener() {
            String wifiName = FindDeviceMacIp08K.getWiFiName();
            if (wifiName != null) {
                if (wifiName.contains("EX-LINK")) {
                    String bw16Info = getSelf().connectServerManage.getBW16DeviceInfo();
                    // The first 13 characters of the info text are dropped and the rest split on
                    // commas; index 6 is read below, so the text needs at least seven fields.
                    String[] datas = bw16Info.substring(13).split(",");
                    if (datas.length > 0) {
                        String bw16Mac = FindDeviceMacIp08K.getBW16Mac(bw16Info).toLowerCase();
                        String bw16Info2 = datas[0] + " " + datas[6];
                        BaseVolume.showLog("获取到的BW16MAC地址: " + bw16Info);
                        // Opens a socket to the device at BaseVolume.BW16_IP port 6000, with
                        // tcpListener receiving its data and state.
                        SocketThreadManager.sharedInstance().createSocket(bw16Mac, BaseVolume.BW16_IP, 6000, tcpListener);
                        nowControlDevice = new DeviceInfoCache();
                        nowControlDevice.setLAN_ONLIN(true);
                        nowControlDevice.setMac(bw16Mac);
                        nowControlDevice.setStrPort("6000");
                        nowControlDevice.setStrIP(BaseVolume.BW16_IP);
                        //请求设备ID
                        iQueryDevStateStep = 0;
                        SendDataOrTimeOut("AC010605000000002C0038", true);
                    }
                }
            }

        }
    };

    private SendMailView sendMailView;
    /**
     * Opens the mail view only after a device is connected; the view is created once and reused,
     * and gets the device plus whether its type is exactly "EX2130".
     */
    PartPanel.ClickListener onSendMailListener = new PartPanel.ClickListener() {
        @Override
        public void onClickListener() {
            BaseVolume.showLog("进入下一个页面。。。");
            if (nowControlDevice == null) {//尚未连接设备
                return;
            }
            if (sendMailView == null) {
                sendMailView = new SendMailView();
            }
            if (!sendMailView.isVisible()) {
                sendMailView.setVisible(true);
                sendMailView.setLastView(nowControlDevice, "EX2130".equals(nowControlDevice.getDeviceType()));
            }
        }
    };
    PartPanel.ClickListener onAddGroupListener = new PartPanel.ClickListener() {
        @Override
        public void onClickListener() {
            //录入保存
            EditValueDialog d = new EditValueDialog();
            // Asks for a group name of at most 20 characters; cancel or an empty name does
            // nothing.
            String strNewName = d.showDialog(frame, BaseVolume.getTextByKey("tianjia_fenzu", rs), "", rs, 20, false);
            if (strNewName == null || strNewName.equals("")) {

            } else {
                //判断是否重名
                boolean isHave = isHaveByName(strNewName);
                if (!isHave) {
                    //插入数据库
                    GroupInfoCache newGroup = new GroupInfoCache(strNewName);
                    GroupInfoDao groupInfoDao = new GroupInfoDao();
                    groupInfoDao.insertSingleData(newGroup);
                    // The group is read back by name to get the ID the database assigned, which
                    // the tile and later deletes need.
                    newGroup = groupInfoDao.queryGroupByName(strNewName).get(0);
                    groupInfoDao.closeDB();
                    //加到界面
                    addGroupForView(newGroup);
                }
            }
        }
    };

    public static GroupManageView getSelf() {
        return groupManageView;
    }

    private BusinessOperate businessOperate;

    /**
     * Writes raw bytes to the current serial port; send or stream failures are only logged, so the
     * caller's resend timer decides what happens next.
     */
    public void SendDataBySerial(byte[] sendBytes) {
        try {
            BaseVolume.showLog("串口发送的数据:" + NetworkUtilsUDP.bytesToHexString(sendBytes));
            //发送数据到串口
            SerialTool.sendToPort(nowSerialPort, sendBytes);
        } catch (SendDataToSerialPortFailure | SerialPortOutputStreamCloseFailure e) {
            e.printStackTrace();
            BaseVolume.showLog("串口发送异常！！！");
        }
    }

    /**
     * Refreshes tile texts, then shows the Chinese or English member of each header button pair
     * and tags lbLastTime with "C" or "E".
     */
    private void updateTextShow() {
        for (ItemGroup itemD : listView) {
            itemD.updateTextType(rs);
        }
        serialPortC.setTextValue(BaseVolume.getTextByKey("chuankou_kongzhi", rs));
        localControlD.setTextValue("V4直连");
        addGroupC.setTextValue(BaseVolume.getTextByKey("juyuwang", rs));
        if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
            lbLastTime.setName("C");
            addGroupE.setVisible(false);
            addGroupC.setVisible(true);

            serialPortE.setVisible(false);
            serialPortC.setVisible(true);

            localControlF.setVisible(false);
            localControlD.setVisible(true);

            sendMailE.setVisible(false);
            sendMailC.setVisible(true);
        } else {
            lbLastTime.setName("E");
            addGroupE.setVisible(true);
            addGroupC.setVisible(false);

            serialPortE.setVisible(true);
            serialPortC.setVisible(false);

            localControlF.setVisible(true);
            localControlD.setVisible(false);

            sendMailE.setVisible(true);
            sendMailC.setVisible(false);
        }
    }

    /**
     * Hands a command to the server manager as hex text for the device with this MAC.
     */
    public void SendData(String strMac, byte[] sendBytes) {
        String strSendMsg = BaseVolume.bytesToHexString(sendBytes);
        connectServerManage.onServerSendData(strMac, strSendMsg);
    }

    /**
     * Places a tile in a three-column grid from the current tile count: column = count % 3, row =
     * count / 3, x = col * 195 + 25, y = row * 150 + 20; e.g. the fourth group (count 3) lands at
     * (25, 170) and the content height grows to 300.
     */
    private void addGroupForView(GroupInfoCache newGroup) {
        int iX = 25;
        int iY = 0;
        int iCounts = listView.size();
        int iRow = iCounts / 3;
        iX = (iCounts % 3) * 195 + 25;
        iY = iRow * 150 + 20;
        ItemGroup itemD = new ItemGroup();
        itemD.setBackground(SystemColor.textHighlightText);
        itemD.setBounds(iX, iY, 170, 130);
        itemD.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
        itemD.updateInfo(newGroup, rs);
        itemD.setListener(itemActionListener);

        listView.add(itemD);
        lblNewLabel_2.setPreferredSize(new Dimension(570, (iRow + 1) * 150));
        // The content label gets a new preferred height before the tile is added, and validate
        // plus repaint on both it and the scroll pane update the scroll range.
        lblNewLabel_2.add(itemD);

        lblNewLabel_2.validate();
        lblNewLabel_2.repaint();

        scrollPane.validate();
        scrollPane.repaint();
    }

    /**
     * Deletes a group in the database, then its devices, unbinds those devices on the server and
     * re-lays out the remaining tiles; a failed group delete stops before anything else changes.
     */
    private void deleteGroupForView(GroupInfoCache deleteGroup) {
        //从数据库中删除
        GroupInfoDao groupInfoDao = new GroupInfoDao();
        boolean isResult = groupInfoDao.deleteData(deleteGroup);
        groupInfoDao.closeDB();
        if (!isResult) {
            BaseVolume.showLog("删除失败!");
            return;
        }
        //数据库中,删除分组所有设备
        DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
        // Devices are read before they are deleted so their MACs are still known for unBindDevice.
        ArrayList<DeviceInfoCache> deviceList = deviceInfoDao.queryAllDeviceByGroupID(deleteGroup.getGroupID() + "");
        deviceInfoDao.deleteDataByGroupID(deleteGroup.getGroupID() + "");
        deviceInfoDao.closeDB();
        for (DeviceInfoCache device : deviceList) {
            connectServerManage.unBindDevice(device.getMac());
        }

        //1.删除内容
        lblNewLabel_2.removeAll();
        for (ItemGroup itemD : listView) {
            if (itemD.getGroupID() == deleteGroup.getGroupID()) {
                // Removing inside the for-each is followed at once by break, so the loop never
                // advances over the changed list.
                listView.remove(itemD);
                break;
            }
        }
        //重新排序
        int iX = 25;
        int iY = 0;
        int iCounts = listView.size();
        int iRow = iCounts / 3;
        // Height comes from the remaining count, e.g. 3 tiles give row 1 and a height of 300.
        lblNewLabel_2.setPreferredSize(new Dimension(570, (iRow + 1) * 150));
        for (int i = 0; i < listView.size(); i++) {
            iCounts = i;
            iRow = iCounts / 3;
            // Same grid formula as addGroupForView, applied by list index, so removing the second
            // of four moves the third to (220, 20).
            iX = (iCounts % 3) * 195 + 25;
            iY = iRow * 150 + 20;
            ItemGroup itemD = listView.get(i);
            itemD.setBounds(iX, iY, 170, 130);
            lblNewLabel_2.add(itemD);
        }

        lblNewLabel_2.validate();
        lblNewLabel_2.repaint();

        scrollPane.validate();
        scrollPane.repaint();
    }

    /**
     * Looks only at tiles on screen, with a case-insensitive name match.
     */
    private boolean isHaveByName(String strName) {
        boolean isHave = false;
        for (ItemGroup itemD : listView) {
            if (itemD.getGroupInfo().getName().equalsIgnoreCase(strName)) {
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    /**
     * Tile callbacks: open a group, rename it, or delete it after confirmation.
     */
    ItemGroup.ItemActionListener itemActionListener = new ItemGroup.ItemActionListener() {
        @Override
        public void onSelectGroup(GroupInfoCache nowGroup) {
            if (deviceListView == null) {
                deviceListView = new DeviceListView();
            }
            // The main frame is hidden while the device list is open; setViewShow brings it back.
            frame.setVisible(false);
            if (!deviceListView.isVisible()) {
                deviceListView.setVisible(true);
                deviceListView.setLastView(nowGroup);
            }
        }

        @Override
        public void onReName(GroupInfoCache nowGroup) {
            //录入保存
            EditValueDialog d = new EditValueDialog();
            String inputValue = d.showDialog(frame, BaseVolume.getTextByKey("xiugai_mingcheng", rs), nowGroup.getName(), rs, 20, false);
            // Cancel, an empty entry or an unchanged name skip the update.
            if (inputValue == null || inputValue.equals("")) {
            } else if (nowGroup.getName().equals(inputValue)) {
            } else {
                nowGroup.setName(inputValue);
                //更新数据库
                GroupInfoDao groupInfoDao = new GroupInfoDao();
                boolean isResult = groupInfoDao.updateData(nowGroup);
                groupInfoDao.closeDB();
                // The tile is updated below whether or not the database update worked; the result
                // is only logged.
                if (isResult) {
                    BaseVolume.showLog("修改名称,成功!");
                } else {
                    BaseVolume.showLog("修改名称,失败!");
                }
                //更新界面
                for (ItemGroup itemD : listView) {
                    if (itemD.getGroupID() == nowGroup.getGroupID()) {
                        itemD.updateInfo(nowGroup, rs);
                    }
                }
            }
        }

        @Override
        public void onDelete(GroupInfoCache nowGroup) {
            //弹出提示框
            Object[] options = {BaseVolume.getTextByKey("que_ding", rs),
                    BaseVolume.getTextByKey("qu_xiao", rs)};
            int m = JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("queding_shanchu_zu", rs),
                    BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Index 0 is the first button (confirm); any other choice, including closing the
            // dialog, keeps the group.
            if (m == 0) {
                deleteGroupForView(nowGroup);
            }
        }
    };
    /**
     * One-button modal notice; it blocks the calling thread until dismissed, and isError does not
     * change how it looks.
     */
    private void showMessage(String strMsg, boolean isError) {
        //弹出提示框
        Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
        int m = JOptionPane.showOptionDialog(frame, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        BaseVolume.showLog("弹窗回调:" + m);
    }

    /**
     * Control views are created on first use and set back to null by setViewShow and
     * closeContentByDeviceID so the next connect builds new ones.
     */
    private ControlDeviceMainView relayControlDeviceView = null;
    private ControlDeviceMainView2130 relayControlDeviceView2130 = null;
    private DeviceListView deviceListView = null;


    private String strLoginUser = "";                   //用户
    private String strLoginPwd = "<LOGIN_PASSWORD>";                 //密码
    public ConnectServerManage connectServerManage = null;
    /**
     * Tracks whether the server login succeeded; setViewShow re-logs in when it is false.
     */
    public boolean isServerConnected = false;//默认服务器是断开的

    /**
     * Server callbacks: registration leads to login, and the rest are passed to the device list
     * view when one exists.
     */
    private ConnectServerManage.ServerManageListener ServerListener = new ConnectServerManage.ServerManageListener() {
        @Override
        public void registerListener(int code, String strMsg) {
            if (code == BaseServiceData.CALL_BACK_SUCCESS) {
                connectServerManage.startLogin(strLoginUser, strLoginPwd);
            } else {
                // A "user already exists" reply is treated like success and goes straight to
                // login, so the same identity works on every start.
                if (strMsg.equals("用户已存在")) {
                    connectServerManage.startLogin(strLoginUser, strLoginPwd);
                } else if (strMsg.indexOf("HTTP,调用接口异常") >= 0) {
                    //弹出提示框
                    Object[] options = {BaseVolume.getTextByKey("chong_shi", rs),
                            BaseVolume.getTextByKey("que_ding", rs)};
                    int m = JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("yunduan_yichang", rs),
                            BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                    // The first button retries the whole register; the other refreshes the device
                    // list in offline mode.
                    if (m == 0) {
                        reLoginUserInfo();
                    } else {
                        if (deviceListView != null) {
                            deviceListView.initDevice();
                        }
                        isServerConnected = false;
                    }
                } else {
                    showMessage(strMsg, false);
                }
            }
        }

        @Override
        public void loginListener(int code, String strMsg) {
            //连接上了
            if (code == 1) {
                isServerConnected = true;
                if (deviceListView != null) {
                    deviceListView.initDevice();
                }
                showMessage(BaseVolume.getTextByKey("yunduan_keyong", rs), false);
            } else {
                isServerConnected = false;
                if (deviceListView != null) {
                    deviceListView.initDevice();
                }
                showMessage(strMsg, false);
            }
        }

        @Override
        public void getBindDeviceList(int code, ArrayList<DeviceInfoCache> deviceList) {

        }

        @Override
        public void queryDeviceState(int code, ArrayList<DeviceInfoCache> stateList) {
            if (deviceListView != null) {
                deviceListView.queryDeviceState(code, stateList);
            }
        }

        @Override
        public void setSubDevice(int code, int stateCode, String strSubMac) {
            if (deviceListView != null) {
                deviceListView.setSubDevice(code, stateCode, strSubMac);
            }
        }

        @Override
        public void unBindDevice(int code, String strMac) {
        }

        @Override
        public void getMsgInfoListener(int code, String strMsg) {

        }

        @Override
        public void createWanConnectError(String strMsg) {
            //弹出提示框
            String strMsgInfo = strMsg;
            // A disconnect message is replaced with the localized text before it is shown and
            // passed on.
            if (strMsgInfo.indexOf("与远程服务器断开连接") >= 0) {
                strMsgInfo = BaseVolume.getTextByKey("yuancheng_duankai", rs);
            }
            showMessage(strMsgInfo, true);
            isServerConnected = false;
            if (deviceListView != null) {
                deviceListView.createWanConnectError(strMsgInfo);
            }
        }

        @Override
        public void onMessageReceived(String strMac, String strMsg) {
            if (deviceListView != null) {
                deviceListView.onMessageReceived(strMac, strMsg);
            }
        }

        @Override
        public void onDeviceStateChange(String strMac, int iState) {
            if (deviceListView != null) {
                deviceListView.onDeviceStateChange(strMac, iState);
            }
        }

        // Has no @Override and forwards to the same state-change handler as onDeviceStateChange.
        public void onDeviceInfoReceived(String strMac, int iState) {
            if (deviceListView != null) {
                deviceListView.onDeviceStateChange(strMac, iState);
            }
        }
    };

    //登录选择设备,写入设备ID
    private int iQueryDevStateStep = 0;
    /**
     * Sends a hex command and resends it every 3000 ms until readStrData stops it, or with isSend
     * false just stops waiting and closes the wait dialog.
     */
    public void SendDataOrTimeOut(String strData, boolean isSend) {
        // Cancelling first stops any earlier resend loop and the count is reset, so a new command
        // always gets its own three tries.
        timerByOut.cancel();
        iSendCount = 0;
        if (isSend) {
            strSendDataBuffer = strData;
            // Characters 16 to 17 of the command hold the command code, kept for matching replies.
            strSendDataCommand = strData.substring(16, 18);
            timerByOut.cancel();
            // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is needed for
            // every send.
            timerByOut = new Timer();
            if (!checkSerialDialog.isShow()) {
                checkSerialDialog.showDialog(frame, BaseVolume.getTextByKey("zhengzai_yanheng", rs), 5, null, false, rs);
            }
            // Delay 0 and period 3000 ms: sends go out at 0, 3 and 6 seconds, and the fourth run
            // at 9 seconds reports the timeout.
            timerByOut.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (iSendCount < 3) {
                        iSendCount++;
                        Boolean isBW16 = String.valueOf(FindDeviceMacIp08K.getWiFiName()).contains("EX-LINK"); // null: no Wi-Fi
                        byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
                        // Route by Wi-Fi name at send time: an "EX-LINK" network sends through
                        // businessOperate to the current device, any other network writes to the
                        // serial port.
                        if (isBW16) {
                            businessOperate.sendCommmand(nowControlDevice, sendBytes);
                        } else {
                            SendDataBySerial(sendBytes);
                        }
                    } else {
                        BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
                        timerByOut.cancel();
                        // A timeout during the password query asks whether to go on; confirming
                        // moves to step 2 and sends a "2B" query with the device ID, and declining
                        // resets and closes the serial port.
                        if (iQueryDevStateStep == 1) {
                            //利用设备ID验证密码时超时
                            //弹出提示框
                            Object[] options = {BaseVolume.getTextByKey("que_ding", rs),
                                    BaseVolume.getTextByKey("qu_xiao", rs)};
                            int m = JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("shifou_jixu_yanzheng", rs),
                                    BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                            if (m == 0) {
                                iQueryDevStateStep = 2;
                                BaseVolume.showLog("开始校验设备信息是否有效！！！");
                                String strSendData = CreateCMDHelper.getCMDByQuery(nowControlDevice.getStrDeviceID(), "2B", "0000000000000000");
                                SendDataOrTimeOut(strSendData, true);
                            } else {
                                iQueryDevStateStep = 0;
                                if (nowSerialPort != null) {
                                    nowSerialPort.close();
                                }
                            }
                        } else {
                            // Any other timeout closes the port, resets the step and asks the user
                            // to check the connection.
                            if (nowSerialPort != null) {
                                nowSerialPort.close();
                            }
                            iQueryDevStateStep = 0;
                            checkSerialDialog.closeDialog();
                            showMessage(BaseVolume.getTextByKey("jiancha_chuankou", rs), true);
                        }
                    }
                }
            }, 0, 3000);//立即开始，循环间隔3000ms
        } else {
            BaseVolume.showLog("结束校验！！！");
            checkSerialDialog.closeDialog();
        }
    }

    /**
     * Command being resent and its code; both are replaced by every new send.
     */
    private String strSendDataBuffer = "";
    private String strSendDataCommand = "";
    private Timer timerByOut = new Timer();
    private int iSendCount = 0;
    /**
     * Device of the connect in progress; set by the serial or direct click and filled with ID, MAC
     * and password as replies come in.
     */
    private DeviceInfoCache nowControlDevice = null;

    /**
     * Handles one complete reply frame in hex text: it is first passed to any open control or mail
     * view, then used to drive the connect steps.
     */
    private void readStrData(String strMac, String newData) {
        if (relayControlDeviceView != null) {
            relayControlDeviceView.analysisData(strMac, newData);
        }
        if (relayControlDeviceView2130 != null) {
            relayControlDeviceView2130.analysisData(strMac, newData);
        }
        if (sendMailView != null) {
            sendMailView.analysisData(strMac, newData);
        }
        // Characters 2 to 3 must be "01"; any other value stops the resend loop and shows a device
        // error.
        String strValid = newData.substring(2, 4);
        //发送失败
        if (!strValid.equalsIgnoreCase("01")) {
            SendDataOrTimeOut("", false);

            showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), true);

            return;
        }
        String strType = newData.substring(6, 8);
        String strCommand = newData.substring(16, 18);
        if (strType.equalsIgnoreCase("05")) {
            //---------------获取设备ID----------------
            if (("Serial".equals(strMac) && checkSerialDialog != null && checkSerialDialog.isShow()) || (String.valueOf(FindDeviceMacIp08K.getWiFiName()).contains("EX-LINK"))) {
                if (strCommand.equalsIgnoreCase("2C")) {
                    // Characters 8 to 15 hold the device ID; a serial device has no MAC, so its ID
                    // is used as the MAC.
                    String strDeviceID = newData.substring(8, 16);
                    nowControlDevice.setStrDeviceID(strDeviceID);
                    if (!"Serial".equals(strMac)) {
                        nowControlDevice.setMac(strMac);
                    } else {
                        nowControlDevice.setMac(strDeviceID);
                    }

                    String strDevType = nowControlDevice.getDeviceType();
                    // An empty device type stops the connect with a notice and closes the serial
                    // port.
                    if (strDevType.equals("")) {
                        SendDataOrTimeOut("", false);
                        //弹出提示框
                        Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
                        int m = JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("shiyong_shouxian", rs),
                                BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
                                JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

                        if ("Serial".equals(strMac) && nowSerialPort != null) {
                            nowSerialPort.close();
                        }
                        return;
                    }
                    //老用户用户，但是新设备就要保存
                    DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
                    List<DeviceInfoCache> devList;
                    if (!"Serial".equals(strMac)) {
                        devList = deviceInfoDao.queryDeviceByMAC(strMac);
                    } else {
                        devList = deviceInfoDao.queryDeviceByMAC(strDeviceID);
                    }
                    // An unknown device is saved with no password, while a known one takes its
                    // stored password so a match later skips the prompt.
                    if (devList.size() == 0) {
                        if (!"Serial".equals(strMac)) {
                            deviceInfoDao.insertSingleData(new DeviceInfoCache(strMac, "BW16Dev", strDeviceID));
                        } else {
                            deviceInfoDao.insertSingleData(new DeviceInfoCache(strDeviceID, "SerialDev", ""));
                        }
                    } else {
                        nowControlDevice.setPwd(devList.get(0).getPwd());
                    }
                    deviceInfoDao.closeDB();
                    // Moves to step 1 and queries the passwords with a "30" command carrying the
                    // device ID and a zero payload.
                    iQueryDevStateStep = 1;
                    BaseVolume.showLog("拿到设备ID:" + strDeviceID + ",开始查询设备密码！！！");
                    String strSendData = CreateCMDHelper.getCMDByQuery(strDeviceID, "30", "0000000000000000");
                    SendDataOrTimeOut(strSendData, true);
                } else if (strCommand.equalsIgnoreCase("30")) {
                    // The content sits between the 18-character header and the 4-character
                    // checksum; its first two 8-digit hex groups are read as decimal passwords,
                    // e.g. "0001E240" gives "123456".
                    String strContent = newData.substring(18, newData.length() - 4);
                    String strPwd1 = Integer.parseInt(strContent.substring(0, 8), 16) + "";
                    String strPwd2 = Integer.parseInt(strContent.substring(8, 16), 16) + "";

                    SendDataOrTimeOut("", false);
                    //先判断历史记录
                    if (nowControlDevice.getPwd().equalsIgnoreCase(strPwd1) || nowControlDevice.getPwd().equalsIgnoreCase(strPwd2)) {
                        gotoNextControlView(false);
                    } else {
                        //第一次使用
                        checkPwd(strPwd1, strPwd2);
                    }
                } else if (strCommand.equalsIgnoreCase("2B")) {
                    String strContent = newData.substring(18, newData.length() - 4);

                    // Two hex characters per byte, so a valid reply has 16 characters whose first
                    // half equals its second half.
                    int iCommandLength = strContent.length() / 2;
                    iQueryDevStateStep = 0;
                    SendDataOrTimeOut("", false);
                    if (iCommandLength != 8 || !(strContent.substring(0, 8).equalsIgnoreCase(strContent.substring(8)))) {
                        if ("Serial".equals(strMac) && nowSerialPort != null) {
                            nowSerialPort.close();
                        }
                        showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), true);
                    } else {
                        gotoNextControlView(true);
                    }
                }
            }
        }
    }

    /**
     * Opens the control view that suits the device type and hides the main frame; a type read as
     * the text "null" is refused with a notice.
     */
    private void gotoNextControlView(boolean isOldDevType) {
        String strType = nowControlDevice.getDeviceType();
        if (strType.equals("null")) {
            BaseVolume.showLog("设备ID:" + nowControlDevice.getStrDeviceID() + ",非法,不能进入");
            Object[] options = {BaseVolume.getTextByKey("que_ding", rs)};
            int m = JOptionPane.showOptionDialog(frame, BaseVolume.getTextByKey("shiyong_shouxian", rs),
                    BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            return;
        }
        // Type "EX2130" gets its own view; every other type uses the general control view, and
        // each is created once and reused while open.
        if (strType.equals("EX2130")){
            if (relayControlDeviceView2130 == null) {
                relayControlDeviceView2130 = new ControlDeviceMainView2130();
            }
            if (!relayControlDeviceView2130.isVisible()) {
                relayControlDeviceView2130.setLastView(false, nowControlDevice, isOldDevType);
                relayControlDeviceView2130.setVisible(true);
                frame.setVisible(false);
            }
        } else {
            if (relayControlDeviceView == null) {
                relayControlDeviceView = new ControlDeviceMainView();
            }
            if (!relayControlDeviceView.isVisible()) {
                relayControlDeviceView.setLastView(false, nowControlDevice, isOldDevType);
                relayControlDeviceView.setVisible(true);
                frame.setVisible(false);
            }
        }

    }
    /**
     * Saves changed device fields to the database; used by other windows that hold a device.
     */
    public void updateDeviceInfo(DeviceInfoCache deviceInfoCache) {
        //更新数据库
        DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
        deviceInfoDao.updateData(deviceInfoCache);
        deviceInfoDao.closeDB();
    }

    /**
     * Prompts for an 8-character password until it has exactly 8 characters and matches either
     * device value; cancel closes the serial port (a direct link has none) and ends the connect.
     */
    private void checkPwd(String strNowPwd1, String strNowPwd2) {
        EditValueDialog d = new EditValueDialog();
        String strEditPwd1 = d.showDialog(frame, BaseVolume.getTextByKey("8_wei_mima", rs), "", rs, 8, true);
        if (strEditPwd1 == null) {
            if (nowControlDevice.getSerialPort() != null) {//BW16直连没有串口
                nowControlDevice.getSerialPort().close();
            }
            return;
        }
        if (strEditPwd1.length() != 8) {
            showMessage(BaseVolume.getTextByKey("8_wei_mima", rs), false);
            checkPwd(strNowPwd1, strNowPwd2);
            return;
        }
        if (!strEditPwd1.equalsIgnoreCase(strNowPwd1) && !strEditPwd1.equalsIgnoreCase(strNowPwd2)) {//密码错误
            showMessage(BaseVolume.getTextByKey("mima_cuowu", rs), false);
            checkPwd(strNowPwd1, strNowPwd2);
        } else {
            // The accepted password is saved so the next connect to this device skips the prompt.
            nowControlDevice.setPwd(strEditPwd1);
            DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
            deviceInfoDao.updateData(nowControlDevice);
            deviceInfoDao.closeDB();
            gotoNextControlView(false);
        }
    }

    /**
     * Called when a child window closes: shows this frame, drops the cached child views and, when
     * offline, starts a new server login.
     */
    public void setViewShow(boolean isReConnect) {
        frame.setVisible(true);
        deviceListView = null;
        relayControlDeviceView = null;
        relayControlDeviceView2130 = null;
        if (!isServerConnected) {
            reLoginUserInfo();
        }
    }

    /**
     * Runs on a new thread so the network calls do not block the caller; clearing TCP clients and
     * stopping the old link come before register, whose callback then starts login.
     */
    private void reLoginUserInfo() {
        new Thread() {
            public void run() {
                BaseVolume.showLog("开始连接远程服务器!");
                SocketThreadManager.sharedInstance().clearTCPClientList();
                connectServerManage.StopServerConnect();
                connectServerManage.startRegister(strLoginUser, strLoginPwd);
            }
        }.start();
    }

    /**
     * Shows this frame again and drops the cached child views so they are rebuilt next time.
     */
    public void closeContentByDeviceID(String strID) {
        frame.setVisible(true);
        deviceListView = null;
        relayControlDeviceView = null;
        relayControlDeviceView2130 = null;
    }

    //======================================================串口相关==============================================================
    private PartPanel serialPortC;
    private PartPanel addGroupC;
    private PartPanel sendMailC;
    private PartPanel serialPortE;
    private PartPanel addGroupE;
    private PartPanel localControlD;
    private PartPanel localControlF;
    private PartPanel sendMailE;
    private JLabel labelTitle;

    //------------------------------------------------串口相关----------------------------------------------
    //串口事件监听
    public class SerialListener implements SerialPortEventListener {
        //中断方法：当前串口有数据时，该方法中就会回调,在子线程中执行的哟！
        public void serialEvent(SerialPortEvent serialPortEvent) {
            //所有的监听事件都封装在SerialPortEvent对象里面的
            switch (serialPortEvent.getEventType()) {
                //首先是获取事件类型，然后针对性的进行操作
                case SerialPortEvent.BI:        /*Break interrupt,通讯中断*/
                    // A break condition only shows a notice; the port stays open.
                    JOptionPane.showMessageDialog(null, BaseVolume.getTextByKey("chuankou_duankai", rs), BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.INFORMATION_MESSAGE);
                    break;
                case SerialPortEvent.OE:        /*Overrun error，溢位错误*/
                case SerialPortEvent.FE:        /*Framing error，传帧错误*/
                case SerialPortEvent.PE:        /*Parity error，校验错误*/
                case SerialPortEvent.CD:        /*Carrier detect，载波检测*/
                case SerialPortEvent.CTS:       /*Clear to send，清除发送*/
                case SerialPortEvent.DSR:       /*Data set ready，数据设备准备好*/
                case SerialPortEvent.RI:        /*Ring indicator，响铃指示*/
                // Line status events fall through to this break and are ignored.
                case SerialPortEvent.OUTPUT_BUFFER_EMPTY:break;        /*Output buffer is empty，输出缓冲区清空*/
                case SerialPortEvent.DATA_AVAILABLE:        /*Data available at the serial port，端口有可用数据。读到缓冲数组，输出到终端*/
                    byte[] data1 = null;
                    try {
                        if (nowSerialPort == null) {
                            JOptionPane.showMessageDialog(null, BaseVolume.getTextByKey("chuankou_weikong", rs), BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            data1 = SerialTool.readFromPort(nowSerialPort);//读取数据，存入字节数组
                            // An empty or failed read ends the whole program after the notice.
                            if (data1 == null || data1.length < 1) {//检查数据是否读取正确
                                JOptionPane.showMessageDialog(null, BaseVolume.getTextByKey("chuankou_wushuju", rs), BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.INFORMATION_MESSAGE);
                                System.exit(0);//结束程序
                            } else {
                                String strHexData = Utils.bytesToHex(data1);
                                BaseVolume.showLog("串口收到的数据:" + strHexData);
                                // The read bytes may hold part of a frame or several frames, so
                                // they go through the frame buffer rather than straight to
                                // readStrData.
                                checkDataBySerial(strHexData);
                            }
                        }
                    } catch (ReadDataFromSerialPortFailure | SerialPortInputStreamCloseFailure e) {
                        JOptionPane.showMessageDialog(null, e, BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.INFORMATION_MESSAGE);
                        System.exit(0);//结束程序
                    }
                    break;
            }
        }
    }

    /**
     * Unparsed hex text left over from earlier reads; it is kept between port events and cleared
     * when a new port is chosen.
     */
    private String nowSerialDataBuffer = "";

    /**
     * Cuts frames out of the accumulated hex text: a frame starts with "A5", chars 4 to 5 give the
     * payload length n, and a full frame is 6 + 2n + 4 characters whose last 4 must equal the
     * checksum of chars 2 to 6 + 2n.
     */
    private void checkDataBySerial(String data1) {
        String strOldBuffer = nowSerialDataBuffer;
        strOldBuffer += data1;
        //循环处理数据
        while (strOldBuffer.length() >= 6) {//去除头尾共6位数据后还需要长度
            boolean isHead = strOldBuffer.substring(0, 2).equalsIgnoreCase("A5");
            if (isHead) {//有头
                // At least 18 characters are needed before the command code at 16 to 17 can be
                // read; a shorter frame waits for more data.
                if (strOldBuffer.length() < 18) {//命令类型尚未收全
                    break;
                }
                int iLength = Integer.parseInt((strOldBuffer.substring(4, 6)), 16);//数据长度
                String strCommandType = strOldBuffer.substring(16, 18);
                if (strCommandType.equalsIgnoreCase("34") ||
                        strCommandType.equalsIgnoreCase("35") ||
                        strCommandType.equalsIgnoreCase("36") ||
                        strCommandType.equalsIgnoreCase("37")) {
                    BaseVolume.showLog("串口,命令类型:" + strCommandType + ",该指令数据过长,超过0XFF,且长度固定为256,单独处理");
                    // These four commands carry a fixed 256-byte payload that does not fit the
                    // one-byte length, so their frames are 6 + 512 + 4 = 522 characters.
                    iLength = 256;
                }
                // Example: length 0x06 needs 22 characters, checksum at 18 to 21; anything shorter
                // waits for the next read.
                if (strOldBuffer.length() < (6 + iLength * 2 + 4)) {//数据不完整
                    break;
                } else {//数据完整
                    final String strContent = strOldBuffer.substring(2, (6 + iLength * 2));//校验和前面那个数据
                    String strOldCheck = strOldBuffer.substring((6 + iLength * 2), (6 + iLength * 2 + 4));//本条校验和后面4位
                    String strNewCheck = NetworkUtilsUDP.SumCheck(strContent);//生成当前校验和
                    if (strNewCheck.equalsIgnoreCase(strOldCheck)) {//校验通过，判断数据是否正确
                        final String strGoodData = strOldBuffer.substring(0, (6 + iLength * 2 + 4));
                        readStrData("Serial", strGoodData);
                        // A good frame is handled, then cut off, and the loop tries the rest of
                        // the buffer.
                        strOldBuffer = strOldBuffer.substring((6 + iLength * 2 + 4));
                    } else {
                        // A checksum mismatch drops one byte (two hex characters) and searches for
                        // the next "A5".
                        strOldBuffer = strOldBuffer.substring(2);
                        continue;
                    }
                }
            } else {
                // Text not starting with "A5" is dropped a byte at a time until a header lines up.
                strOldBuffer = strOldBuffer.substring(2);
            }
        }
        // Whatever is left, from an incomplete frame down to under 6 characters, is kept for the
        // next read.
        nowSerialDataBuffer = strOldBuffer;
    }
}
