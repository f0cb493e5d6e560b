/*
 * Drives a fixed-size Swing window that shows the computer's clock beside a device's clock and
 * edits a seven-day opening-hours schedule on that device. setLastView must supply the device and
 * create the sender before anything is sent; it then rebuilds the day lists and asks the device
 * for its schedule with command 39. Outgoing hex commands go through SendDataOrTimeOut, which
 * resends every two seconds until analysisData sees a reply carrying the same command code, or
 * until three sends go unanswered. A schedule reply of type 05 starts the device-time query with
 * command 38. Each valid time reply schedules the next query just after the device's minute turns,
 * while a separate timer refreshes the local clock the same way. Closing, the back panel and the
 * Events button cancel all three timers before the window is hidden.
 */
package view;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoCache;

import helper.NetworkUtilsUDP;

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
import java.util.Calendar;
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
import javax.swing.border.LineBorder;

import tcp.BusinessOperate;

/**
 * The frame keeps one static reference to itself for getSelf. It holds three java.util.Timer
 * fields: the local clock, the device-time query and the send retry.
 */
public class AlarmHistoryView extends JFrame {

	private JPanel contentPane;
	private JLabel labelTitle;
	/**
	 * Language bundle read by every BaseVolume.getTextByKey call here. It is static, so each new
	 * frame reloads it and replaces it for all instances.
	 */
	private static ResourceBundle rs = null;

	/**
	 * Runs the one-shot device-time query. StartQueryDevTime cancels it and builds a new Timer,
	 * because a cancelled java.util.Timer cannot take further tasks.
	 */
	Timer ReadState1 = new Timer();
	/**
	 * localTime is filled by syncLocalTime from the computer's clock. PedestalTime is filled by
	 * updateDevTimeView from the device's reply.
	 */
	JLabel localTime, PedestalTime;
	JButton btnNewButton, btnEvents, btnOpeningHoursSave;
	/**
	 * Each weekday has three buttons. The rdbtn ones are Sunday. For the k-th day after Sunday,
	 * radioButton_(3k-3), _(3k-2) and _(3k-1) are Closed, Opened and Opened from, so Tuesday uses
	 * radioButton_3 to radioButton_5. initValue puts them into lists in that order.
	 */
	JRadioButton rdbtnClosed, rdbtnOpened, rdbtnOpenedFrom, radioButton, radioButton_1, radioButton_2, radioButton_3,
			radioButton_4, radioButton_5, radioButton_6, radioButton_7, radioButton_8, radioButton_9, radioButton_10,
			radioButton_11, radioButton_12, radioButton_13, radioButton_14, radioButton_15, radioButton_16,
			radioButton_17;
	/**
	 * Each weekday has a start and an end time field. Sunday uses textField and textField_1. For
	 * the k-th day after Sunday the fields are textField_(2k) and textField_(2k+1), so Saturday
	 * uses textField_12 and textField_13.
	 */
	private JTextField textField, textField_1, textField_2, textField_3, textField_4, textField_5, textField_6,
			textField_7, textField_8, textField_9, textField_10, textField_11, textField_12, textField_13;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the frame on the Swing event thread. setLastView is not called here, so nowDevice
		// stays null in a frame launched this way.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					AlarmHistoryView frame = new AlarmHistoryView();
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
	public AlarmHistoryView() {
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 600, 720);
		setTitle("AM Manager V4.1.2");
		ImageIcon icon = new ImageIcon("./res/img_normal.png");
		setIconImage(icon.getImage());
		// This later setting replaces EXIT_ON_CLOSE above. Closing the window therefore runs only
		// the windowClosing handler below and does not end the program.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Stops the send retry, the device-time query and the local clock before hiding,
				// so no timer keeps sending or writing to the labels of the hidden frame.
				SendDataOrTimeOut("", false);
				StartQueryDevTime(-1);
				syncLocalTime(-1);
				setVisible(false);
				// isFrom2130View, set in setLastView, picks which main view is shown again.
				if (isFrom2130View) {
					ControlDeviceMainView2130.getSelf().setViewShow(true);
				} else {
					ControlDeviceMainView.getSelf().setViewShow(true);
				}
			}
		});
		// Any language code other than C, compared without regard to case, falls back to the
		// English bundle.
		if (BaseVolume.NOW_LANGUAGE_TYPE.equalsIgnoreCase("C")) {
			rs = ResourceBundle.getBundle("language", Locale.CHINA);
		} else {
			rs = ResourceBundle.getBundle("language", Locale.ENGLISH);
		}
		// getSelf returns whichever frame was constructed last.
		alarmHistoryView = this;
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(null);

		// Centres the frame using the 600x720 size set above. On a 1920x1080 screen the top-left
		// corner lands at (660, 180).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		setContentPane(contentPane);

		PartPanel partPanel = new PartPanel();
		partPanel.setBounds(10, 7, 84, 34);
		partPanel.setValue(new ImageIcon("./res/img_left.png"), BaseVolume.getTextByKey("fan_hui", rs),Color.decode("#00B9EA"), Color.decode("#00A0C9"), null);
		contentPane.setLayout(null);
		// The back panel does the same cleanup and hand-back as closing the window.
		partPanel.setOnClickListener(new PartPanel.ClickListener() {
			@Override
			public void onClickListener() {
				SendDataOrTimeOut("", false);
				StartQueryDevTime(-1);
				syncLocalTime(-1);
				setVisible(false);
				if (isFrom2130View) {
					ControlDeviceMainView2130.getSelf().setViewShow(true);
				} else {
					ControlDeviceMainView.getSelf().setViewShow(true);
				}
			}
		});
		contentPane.add(partPanel);

		labelTitle = new JLabel("Alarm History");
		labelTitle.setBounds(0, 0, 594, 48);
		labelTitle.setOpaque(true);
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setForeground(Color.WHITE);
		labelTitle.setFont(new Font("微软雅黑", Font.PLAIN, 17));
		labelTitle.setBackground(new Color(0, 204, 255));
		contentPane.add(labelTitle);
		{
			JLabel lblNewLabel = new JLabel("Local Date/Time:");
			lblNewLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
			lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);
			lblNewLabel.setBounds(10, 65, 148, 23);
			contentPane.add(lblNewLabel);

			localTime = new JLabel("--");
			localTime.setHorizontalAlignment(SwingConstants.LEFT);
			localTime.setFont(new Font("微软雅黑", Font.BOLD, 14));
			localTime.setBounds(184, 65, 400, 23);
			contentPane.add(localTime);
		}
		{
			JLabel lblPedestalDatetime = new JLabel("Pedestal Date/Time:");
			lblPedestalDatetime.setHorizontalAlignment(SwingConstants.LEFT);
			lblPedestalDatetime.setFont(new Font("微软雅黑", Font.PLAIN, 14));
			lblPedestalDatetime.setBounds(10, 100, 148, 23);
			contentPane.add(lblPedestalDatetime);

			PedestalTime = new JLabel("--");
			PedestalTime.setHorizontalAlignment(SwingConstants.LEFT);
			PedestalTime.setFont(new Font("微软雅黑", Font.BOLD, 14));
			PedestalTime.setBounds(184, 100, 400, 23);
			contentPane.add(PedestalTime);
		}

		{
			btnNewButton = new JButton("SYNC");
			btnNewButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
			// onBtnClick dispatches on this component name, not on the caption.
			btnNewButton.setName("SYNC");
			btnNewButton.setBounds(10, 140, 148, 34);
			contentPane.add(btnNewButton);
		}

		{
			btnEvents = new JButton("Events");
			btnEvents.setFont(new Font("微软雅黑", Font.PLAIN, 14));
			btnEvents.setName("Events");
			btnEvents.setBounds(436, 140, 148, 34);
			contentPane.add(btnEvents);
		}

		// Holds the schedule button and seven day rows. Each row is 57 pixels tall, and row i
		// starts at y = 50 + 66 * i, so Saturday, with i = 6, starts at 446.
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel.setBounds(0, 184, 594, 512);
		contentPane.add(panel);
		panel.setLayout(null);

		JPanel panel_1 = new JPanel();
		panel_1.setBackground(Color.WHITE);
		panel_1.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_1.setBounds(10, 50, 574, 57);
		panel.add(panel_1);
		panel_1.setLayout(null);

		JLabel lblNewLabel_1 = new JLabel("Sunday");
		lblNewLabel_1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblNewLabel_1.setBounds(5, 5, 98, 15);
		panel_1.add(lblNewLabel_1);

		// Closed is selected by default in every row, matching the 00 switch code that
		// setOpeningHours sends when neither Opened option is chosen.
		rdbtnClosed = new JRadioButton("Closed");
		rdbtnClosed.setSelected(true);
		rdbtnClosed.setOpaque(false);
		// AddViewListener replaces this name with Close_0. radioSelect reads only that later form.
		rdbtnClosed.setName("Closed_0");
		rdbtnClosed.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnClosed.setBounds(28, 28, 74, 23);
		panel_1.add(rdbtnClosed);

		rdbtnOpened = new JRadioButton("Opened");
		rdbtnOpened.setOpaque(false);
		rdbtnOpened.setName("Opened_0");
		rdbtnOpened.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnOpened.setBounds(116, 28, 74, 23);
		panel_1.add(rdbtnOpened);

		rdbtnOpenedFrom = new JRadioButton("Opened from");
		rdbtnOpenedFrom.setOpaque(false);
		rdbtnOpenedFrom.setName("Opened-from_0");
		rdbtnOpenedFrom.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		rdbtnOpenedFrom.setBounds(215, 28, 110, 23);
		panel_1.add(rdbtnOpenedFrom);

		JLabel lblTo = new JLabel("to");
		lblTo.setHorizontalAlignment(SwingConstants.CENTER);
		lblTo.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblTo.setBounds(402, 32, 36, 15);
		panel_1.add(lblTo);

		JLabel lblHours = new JLabel("hours");
		lblHours.setHorizontalAlignment(SwingConstants.CENTER);
		lblHours.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblHours.setBounds(503, 32, 50, 15);
		panel_1.add(lblHours);

		// Sunday's start field opens as 00:00. initValue makes it read-only until Opened from is
		// chosen.
		textField = new JTextField();
		textField.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		textField.setText("00:00");
		textField.setBounds(337, 29, 66, 21);
		panel_1.add(textField);
		textField.setColumns(10);

		textField_1 = new JTextField();
		textField_1.setText("00:00");
		textField_1.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_1.setHorizontalAlignment(SwingConstants.CENTER);
		textField_1.setColumns(10);
		textField_1.setBounds(438, 29, 66, 21);
		panel_1.add(textField_1);

		JPanel panel_2 = new JPanel();
		panel_2.setLayout(null);
		panel_2.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_2.setBackground(Color.WHITE);
		panel_2.setBounds(10, 116, 574, 57);
		panel.add(panel_2);

		JLabel lblMonday = new JLabel("Monday");
		lblMonday.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblMonday.setBounds(5, 5, 98, 15);
		panel_2.add(lblMonday);

		radioButton = new JRadioButton("Closed");
		radioButton.setSelected(true);
		radioButton.setOpaque(false);
		radioButton.setName("Closed_1");
		radioButton.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton.setBounds(28, 28, 74, 23);
		panel_2.add(radioButton);

		radioButton_1 = new JRadioButton("Opened");
		radioButton_1.setOpaque(false);
		radioButton_1.setName("Opened_1");
		radioButton_1.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_1.setBounds(116, 28, 74, 23);
		panel_2.add(radioButton_1);

		radioButton_2 = new JRadioButton("Opened from");
		radioButton_2.setOpaque(false);
		radioButton_2.setName("Opened-from_1");
		radioButton_2.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_2.setBounds(215, 28, 110, 23);
		panel_2.add(radioButton_2);

		JLabel label_3 = new JLabel("to");
		label_3.setHorizontalAlignment(SwingConstants.CENTER);
		label_3.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_3.setBounds(402, 32, 36, 15);
		panel_2.add(label_3);

		JLabel label_4 = new JLabel("hours");
		label_4.setHorizontalAlignment(SwingConstants.CENTER);
		label_4.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_4.setBounds(503, 32, 50, 15);
		panel_2.add(label_4);

		textField_2 = new JTextField();
		textField_2.setText("00:00");
		textField_2.setHorizontalAlignment(SwingConstants.CENTER);
		textField_2.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_2.setColumns(10);
		textField_2.setBounds(337, 29, 66, 21);
		panel_2.add(textField_2);

		textField_3 = new JTextField();
		textField_3.setText("00:00");
		textField_3.setHorizontalAlignment(SwingConstants.CENTER);
		textField_3.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_3.setColumns(10);
		textField_3.setBounds(438, 29, 66, 21);
		panel_2.add(textField_3);

		JPanel panel_3 = new JPanel();
		panel_3.setLayout(null);
		panel_3.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_3.setBackground(Color.WHITE);
		panel_3.setBounds(10, 182, 574, 57);
		panel.add(panel_3);

		JLabel lblTuesday = new JLabel("Tuesday");
		lblTuesday.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblTuesday.setBounds(5, 5, 98, 15);
		panel_3.add(lblTuesday);

		radioButton_3 = new JRadioButton("Closed");
		radioButton_3.setSelected(true);
		radioButton_3.setOpaque(false);
		radioButton_3.setName("Closed_2");
		radioButton_3.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_3.setBounds(28, 28, 74, 23);
		panel_3.add(radioButton_3);

		radioButton_4 = new JRadioButton("Opened");
		radioButton_4.setOpaque(false);
		radioButton_4.setName("Opened_2");
		radioButton_4.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_4.setBounds(116, 28, 74, 23);
		panel_3.add(radioButton_4);

		radioButton_5 = new JRadioButton("Opened from");
		radioButton_5.setOpaque(false);
		radioButton_5.setName("Opened-from_2");
		radioButton_5.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_5.setBounds(215, 28, 110, 23);
		panel_3.add(radioButton_5);

		JLabel label_6 = new JLabel("to");
		label_6.setHorizontalAlignment(SwingConstants.CENTER);
		label_6.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_6.setBounds(402, 32, 36, 15);
		panel_3.add(label_6);

		JLabel label_7 = new JLabel("hours");
		label_7.setHorizontalAlignment(SwingConstants.CENTER);
		label_7.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_7.setBounds(503, 32, 50, 15);
		panel_3.add(label_7);

		textField_4 = new JTextField();
		textField_4.setText("00:00");
		textField_4.setHorizontalAlignment(SwingConstants.CENTER);
		textField_4.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_4.setColumns(10);
		textField_4.setBounds(337, 29, 66, 21);
		panel_3.add(textField_4);

		textField_5 = new JTextField();
		textField_5.setText("00:00");
		textField_5.setHorizontalAlignment(SwingConstants.CENTER);
		textField_5.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_5.setColumns(10);
		textField_5.setBounds(438, 29, 66, 21);
		panel_3.add(textField_5);

		JPanel panel_4 = new JPanel();
		panel_4.setLayout(null);
		panel_4.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_4.setBackground(Color.WHITE);
		panel_4.setBounds(10, 248, 574, 57);
		panel.add(panel_4);

		JLabel lblWednesday = new JLabel("Wednesday");
		lblWednesday.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblWednesday.setBounds(5, 5, 98, 15);
		panel_4.add(lblWednesday);

		radioButton_6 = new JRadioButton("Closed");
		radioButton_6.setSelected(true);
		radioButton_6.setOpaque(false);
		radioButton_6.setName("Closed_3");
		radioButton_6.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_6.setBounds(28, 28, 74, 23);
		panel_4.add(radioButton_6);

		radioButton_7 = new JRadioButton("Opened");
		radioButton_7.setOpaque(false);
		radioButton_7.setName("Opened_3");
		radioButton_7.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_7.setBounds(116, 28, 74, 23);
		panel_4.add(radioButton_7);

		radioButton_8 = new JRadioButton("Opened from");
		radioButton_8.setOpaque(false);
		radioButton_8.setName("Opened-from_3");
		radioButton_8.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_8.setBounds(215, 28, 110, 23);
		panel_4.add(radioButton_8);

		JLabel label_9 = new JLabel("to");
		label_9.setHorizontalAlignment(SwingConstants.CENTER);
		label_9.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_9.setBounds(402, 32, 36, 15);
		panel_4.add(label_9);

		JLabel label_10 = new JLabel("hours");
		label_10.setHorizontalAlignment(SwingConstants.CENTER);
		label_10.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_10.setBounds(503, 32, 50, 15);
		panel_4.add(label_10);

		textField_6 = new JTextField();
		textField_6.setText("00:00");
		textField_6.setHorizontalAlignment(SwingConstants.CENTER);
		textField_6.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_6.setColumns(10);
		textField_6.setBounds(337, 29, 66, 21);
		panel_4.add(textField_6);

		textField_7 = new JTextField();
		textField_7.setText("00:00");
		textField_7.setHorizontalAlignment(SwingConstants.CENTER);
		textField_7.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_7.setColumns(10);
		textField_7.setBounds(438, 29, 66, 21);
		panel_4.add(textField_7);

		JPanel panel_5 = new JPanel();
		panel_5.setLayout(null);
		panel_5.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_5.setBackground(Color.WHITE);
		panel_5.setBounds(10, 314, 574, 57);
		panel.add(panel_5);

		JLabel lblThursday = new JLabel("Thursday");
		lblThursday.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblThursday.setBounds(5, 5, 98, 15);
		panel_5.add(lblThursday);

		radioButton_9 = new JRadioButton("Closed");
		radioButton_9.setSelected(true);
		radioButton_9.setOpaque(false);
		radioButton_9.setName("Closed_4");
		radioButton_9.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_9.setBounds(28, 28, 74, 23);
		panel_5.add(radioButton_9);

		radioButton_10 = new JRadioButton("Opened");
		radioButton_10.setOpaque(false);
		radioButton_10.setName("Opened_4");
		radioButton_10.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_10.setBounds(116, 28, 74, 23);
		panel_5.add(radioButton_10);

		radioButton_11 = new JRadioButton("Opened from");
		radioButton_11.setOpaque(false);
		radioButton_11.setName("Opened-from_4");
		radioButton_11.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_11.setBounds(215, 28, 110, 23);
		panel_5.add(radioButton_11);

		JLabel label_12 = new JLabel("to");
		label_12.setHorizontalAlignment(SwingConstants.CENTER);
		label_12.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_12.setBounds(402, 32, 36, 15);
		panel_5.add(label_12);

		JLabel label_13 = new JLabel("hours");
		label_13.setHorizontalAlignment(SwingConstants.CENTER);
		label_13.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_13.setBounds(503, 32, 50, 15);
		panel_5.add(label_13);

		textField_8 = new JTextField();
		textField_8.setText("00:00");
		textField_8.setHorizontalAlignment(SwingConstants.CENTER);
		textField_8.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_8.setColumns(10);
		textField_8.setBounds(337, 29, 66, 21);
		panel_5.add(textField_8);

		textField_9 = new JTextField();
		textField_9.setText("00:00");
		textField_9.setHorizontalAlignment(SwingConstants.CENTER);
		textField_9.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_9.setColumns(10);
		textField_9.setBounds(438, 29, 66, 21);
		panel_5.add(textField_9);

		JPanel panel_6 = new JPanel();
		panel_6.setLayout(null);
		panel_6.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_6.setBackground(Color.WHITE);
		panel_6.setBounds(10, 380, 574, 57);
		panel.add(panel_6);

		JLabel lblFriday = new JLabel("Friday");
		lblFriday.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblFriday.setBounds(5, 5, 98, 15);
		panel_6.add(lblFriday);

		radioButton_12 = new JRadioButton("Closed");
		radioButton_12.setSelected(true);
		radioButton_12.setOpaque(false);
		radioButton_12.setName("Closed_5");
		radioButton_12.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_12.setBounds(28, 28, 74, 23);
		panel_6.add(radioButton_12);

		radioButton_13 = new JRadioButton("Opened");
		radioButton_13.setOpaque(false);
		radioButton_13.setName("Opened_5");
		radioButton_13.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_13.setBounds(116, 28, 74, 23);
		panel_6.add(radioButton_13);

		radioButton_14 = new JRadioButton("Opened from");
		radioButton_14.setOpaque(false);
		radioButton_14.setName("Opened-from_5");
		radioButton_14.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_14.setBounds(215, 28, 110, 23);
		panel_6.add(radioButton_14);

		JLabel label_15 = new JLabel("to");
		label_15.setHorizontalAlignment(SwingConstants.CENTER);
		label_15.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_15.setBounds(402, 32, 36, 15);
		panel_6.add(label_15);

		JLabel label_16 = new JLabel("hours");
		label_16.setHorizontalAlignment(SwingConstants.CENTER);
		label_16.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_16.setBounds(503, 32, 50, 15);
		panel_6.add(label_16);

		textField_10 = new JTextField();
		textField_10.setText("00:00");
		textField_10.setHorizontalAlignment(SwingConstants.CENTER);
		textField_10.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_10.setColumns(10);
		textField_10.setBounds(337, 29, 66, 21);
		panel_6.add(textField_10);

		textField_11 = new JTextField();
		textField_11.setText("00:00");
		textField_11.setHorizontalAlignment(SwingConstants.CENTER);
		textField_11.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_11.setColumns(10);
		textField_11.setBounds(438, 29, 66, 21);
		panel_6.add(textField_11);

		JPanel panel_7 = new JPanel();
		panel_7.setLayout(null);
		panel_7.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel_7.setBackground(Color.WHITE);
		panel_7.setBounds(10, 446, 574, 57);
		panel.add(panel_7);

		JLabel lblSaturday = new JLabel("Saturday");
		lblSaturday.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		lblSaturday.setBounds(5, 5, 98, 15);
		panel_7.add(lblSaturday);

		radioButton_15 = new JRadioButton("Closed");
		radioButton_15.setSelected(true);
		radioButton_15.setOpaque(false);
		radioButton_15.setName("Closed_6");
		radioButton_15.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_15.setBounds(28, 28, 74, 23);
		panel_7.add(radioButton_15);

		radioButton_16 = new JRadioButton("Opened");
		radioButton_16.setOpaque(false);
		radioButton_16.setName("Opened_6");
		radioButton_16.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_16.setBounds(116, 28, 74, 23);
		panel_7.add(radioButton_16);

		radioButton_17 = new JRadioButton("Opened from");
		radioButton_17.setOpaque(false);
		radioButton_17.setName("Opened-from_6");
		radioButton_17.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		radioButton_17.setBounds(215, 28, 110, 23);
		panel_7.add(radioButton_17);

		JLabel label_18 = new JLabel("to");
		label_18.setHorizontalAlignment(SwingConstants.CENTER);
		label_18.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_18.setBounds(402, 32, 36, 15);
		panel_7.add(label_18);

		JLabel label_19 = new JLabel("hours");
		label_19.setHorizontalAlignment(SwingConstants.CENTER);
		label_19.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		label_19.setBounds(503, 32, 50, 15);
		panel_7.add(label_19);

		textField_12 = new JTextField();
		textField_12.setText("00:00");
		textField_12.setHorizontalAlignment(SwingConstants.CENTER);
		textField_12.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_12.setColumns(10);
		textField_12.setBounds(337, 29, 66, 21);
		panel_7.add(textField_12);

		textField_13 = new JTextField();
		textField_13.setText("00:00");
		textField_13.setHorizontalAlignment(SwingConstants.CENTER);
		textField_13.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		textField_13.setColumns(10);
		textField_13.setBounds(438, 29, 66, 21);
		panel_7.add(textField_13);

		// One group per day keeps exactly one of the three options selected in each row. A new
		// selection fires radioSelect for both the button turned off and the one turned on.
		ButtonGroup radioGroup0 = new ButtonGroup();
		radioGroup0.add(rdbtnClosed);
		radioGroup0.add(rdbtnOpened);
		radioGroup0.add(rdbtnOpenedFrom);

		ButtonGroup radioGroup1 = new ButtonGroup();
		radioGroup1.add(radioButton);
		radioGroup1.add(radioButton_1);
		radioGroup1.add(radioButton_2);

		ButtonGroup radioGroup2 = new ButtonGroup();
		radioGroup2.add(radioButton_3);
		radioGroup2.add(radioButton_4);
		radioGroup2.add(radioButton_5);

		ButtonGroup radioGroup3 = new ButtonGroup();
		radioGroup3.add(radioButton_6);
		radioGroup3.add(radioButton_7);
		radioGroup3.add(radioButton_8);

		ButtonGroup radioGroup4 = new ButtonGroup();
		radioGroup4.add(radioButton_9);
		radioGroup4.add(radioButton_10);
		radioGroup4.add(radioButton_11);

		ButtonGroup radioGroup5 = new ButtonGroup();
		radioGroup5.add(radioButton_12);
		radioGroup5.add(radioButton_13);
		radioGroup5.add(radioButton_14);

		ButtonGroup radioGroup6 = new ButtonGroup();
		radioGroup6.add(radioButton_15);
		radioGroup6.add(radioButton_16);
		radioGroup6.add(radioButton_17);

		btnOpeningHoursSave = new JButton("Opening hours");
		// onBtnClick maps this name to setOpeningHours.
		btnOpeningHoursSave.setName("Opening-hours");
		btnOpeningHoursSave.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		btnOpeningHoursSave.setBounds(10, 9, 165, 32);
		panel.add(btnOpeningHoursSave);

		// initValue must run before AddViewListener, because the listener loop reads the day lists
		// that initValue fills.
		initValue();
		AddViewListener();
	}

	/**
	 * These are parallel lists, with seven entries each after initValue. Index 0 is Sunday and
	 * index 6 is Saturday, and index i matches the i-th 10-character block of the schedule
	 * payload.
	 */
	private ArrayList<JRadioButton> radioBtnClosedList = new ArrayList<JRadioButton>();
	private ArrayList<JRadioButton> radioBtnOpenedList = new ArrayList<JRadioButton>();
	private ArrayList<JRadioButton> radioBtnOpenedFromList = new ArrayList<JRadioButton>();
	private ArrayList<JTextField> textFieldOpenedStartList = new ArrayList<JTextField>();
	private ArrayList<JTextField> textFieldOpenedEndList = new ArrayList<JTextField>();

	/**
	 * Rebuilds the day lists, locks the time fields, attaches the key filter and restarts the
	 * local clock. It runs on construction, in setLastView and when the frame is shown again, and
	 * it does not change which radio button is selected.
	 */
	private void initValue() {
		// Clearing first keeps each list at seven entries however often this runs.
		radioBtnClosedList.clear();
		radioBtnOpenedList.clear();
		radioBtnOpenedFromList.clear();
		textFieldOpenedStartList.clear();
		textFieldOpenedEndList.clear();
		{
			radioBtnClosedList.add(rdbtnClosed);
			radioBtnClosedList.add(radioButton);
			radioBtnClosedList.add(radioButton_3);
			radioBtnClosedList.add(radioButton_6);
			radioBtnClosedList.add(radioButton_9);
			radioBtnClosedList.add(radioButton_12);
			radioBtnClosedList.add(radioButton_15);
		}

		{
			radioBtnOpenedList.add(rdbtnOpened);
			radioBtnOpenedList.add(radioButton_1);
			radioBtnOpenedList.add(radioButton_4);
			radioBtnOpenedList.add(radioButton_7);
			radioBtnOpenedList.add(radioButton_10);
			radioBtnOpenedList.add(radioButton_13);
			radioBtnOpenedList.add(radioButton_16);
		}
		{
			radioBtnOpenedFromList.add(rdbtnOpenedFrom);
			radioBtnOpenedFromList.add(radioButton_2);
			radioBtnOpenedFromList.add(radioButton_5);
			radioBtnOpenedFromList.add(radioButton_8);
			radioBtnOpenedFromList.add(radioButton_11);
			radioBtnOpenedFromList.add(radioButton_14);
			radioBtnOpenedFromList.add(radioButton_17);
		}

		{
			textFieldOpenedStartList.add(textField);
			textFieldOpenedStartList.add(textField_2);
			textFieldOpenedStartList.add(textField_4);
			textFieldOpenedStartList.add(textField_6);
			textFieldOpenedStartList.add(textField_8);
			textFieldOpenedStartList.add(textField_10);
			textFieldOpenedStartList.add(textField_12);
		}
		{
			textFieldOpenedEndList.add(textField_1);
			textFieldOpenedEndList.add(textField_3);
			textFieldOpenedEndList.add(textField_5);
			textFieldOpenedEndList.add(textField_7);
			textFieldOpenedEndList.add(textField_9);
			textFieldOpenedEndList.add(textField_11);
			textFieldOpenedEndList.add(textField_13);
		}

		// Fields are locked here even in rows set to Opened from. updateHuanBaoView, or a new
		// selection, unlocks them again.
		for (int i = 0; i < 7; i++) {
			textFieldOpenedStartList.get(i).setEditable(false);
			textFieldOpenedEndList.get(i).setEditable(false);
			// Removing the listener before adding it leaves exactly one copy on each field, so
			// repeated initValue calls do not stack filters.
			textFieldOpenedStartList.get(i).removeKeyListener(keyListener);
			textFieldOpenedEndList.get(i).removeKeyListener(keyListener);
			textFieldOpenedStartList.get(i).addKeyListener(keyListener);
			textFieldOpenedEndList.get(i).addKeyListener(keyListener);
		}
		// A delay of 0 shows the local time at once and starts the per-minute refresh.
		syncLocalTime(0);
	}

	/**
	 * The key filter accepts only these characters: digits and the colon.
	 */
	private char[] txtArray = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', ':' };

	/**
	 * Searches txtArray linearly for the typed character.
	 */
	private boolean isHave(char chV) {
		for (int i = 0; i < txtArray.length; i++) {
			if (txtArray[i] == chV) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Filters typed characters only. A rejected character is consumed in keyTyped, so it is not
	 * inserted into the field. setOpeningHours checks the H:MM shape later.
	 */
	private KeyListener keyListener = new KeyListener() {
		@Override
		public void keyTyped(KeyEvent e) {
			char keyCh = e.getKeyChar();
			BaseVolume.showLog("keyTyped:" + keyCh);
			if (!isHave(keyCh)) {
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

	/**
	 * Drives the local clock label. It is replaced on each reschedule, because a cancelled Timer
	 * cannot be reused.
	 */
	private Timer timerBySyncLoacl = new Timer();

	/**
	 * Shows the local time after iLastSecond seconds, then reschedules itself for two seconds past
	 * the next minute. The label therefore changes at second 2 of each minute. A negative value
	 * stops the cycle.
	 */
	public void syncLocalTime(int iLastSecond) {
		if (iLastSecond >= 0) {
			// Cancelling first drops any pending refresh, so only one cycle runs. Calling this
			// from inside the task works because the running task still finishes after its Timer
			// is cancelled.
			timerBySyncLoacl.cancel();
			timerBySyncLoacl = new Timer();
			timerBySyncLoacl.schedule(new TimerTask() {
				public void run() {
					Calendar cal = Calendar.getInstance();
					// Calendar numbers Sunday as 1 and Saturday as 7 in every locale. The value is
					// shifted so Monday is 1 and Sunday is 7. For example, Sunday 1 becomes 0 and is
					// then set to 7.
					int y = cal.get(Calendar.YEAR);
					int m = cal.get(Calendar.MONTH) + 1;
					int d = cal.get(Calendar.DATE);
					int h = cal.get(Calendar.HOUR_OF_DAY);
					int mi = cal.get(Calendar.MINUTE);
					int s = cal.get(Calendar.SECOND);
					int w = cal.get(Calendar.DAY_OF_WEEK);
					w = w - 1;
					if (w == 0) {
						w = 7;
					}
					BaseVolume.showLog("现在时刻是" + y + "年" + String.format("%02d", m) + "月"
							+ String.format("%02d", d) + "日" + String.format("%02d", h) + "时"
							+ String.format("%02d", mi) + "分" + String.format("%02d", s) + "秒,周" + w);
					// Shows the weekday text from CreateCMDHelper, then the date and the time to
					// the minute, without seconds.
					localTime.setText(CreateCMDHelper.getWeekInfoByNumber(w) + " " + y + "-"
							+ String.format("%02d", m) + "-" + String.format("%02d", d) + " "
							+ String.format("%02d", h) + ":" + String.format("%02d", mi));
					// With s = 15 the next run comes 60 - 15 + 2 = 47 seconds later, at second 2
					// of the next minute. With s = 59 it comes 3 seconds later.
					syncLocalTime(60 - s+2);
				}
			}, 1000 * iLastSecond);
		} else {
			// Any negative value, as passed by the close paths, only cancels.
			timerBySyncLoacl.cancel();
		}
	}

	private double[][] receiveDatas = new double[4][255];

	/**
	 * Attaches the click and radio listeners. It runs once, from the constructor, whereas
	 * initValue can run again later without re-adding these.
	 */
	private void AddViewListener() {
		btnNewButton.addMouseListener(onBtnClick);
		btnEvents.addMouseListener(onBtnClick);
		btnOpeningHoursSave.addMouseListener(onBtnClick);
		{
			for (int i = 0; i < 7; i++) {
				{
					// Replaces the constructor names with Close_i, Opened_i and Openedfrom_i.
					// radioSelect takes the day index after the underscore and unlocks fields only
					// for names containing Openedfrom.
					radioBtnClosedList.get(i).setName("Close_" + i);
					radioBtnClosedList.get(i).addItemListener(radioSelect);
				}
				{
					radioBtnOpenedList.get(i).setName("Opened_" + i);
					radioBtnOpenedList.get(i).addItemListener(radioSelect);
				}
				{
					radioBtnOpenedFromList.get(i).setName("Openedfrom_" + i);
					radioBtnOpenedFromList.get(i).addItemListener(radioSelect);
				}
			}
		}
	}

	/**
	 * Detaches the same listener instances that AddViewListener attached, reaching the radio
	 * buttons through the day lists.
	 */
	private void RemoveViewListener() {
		btnNewButton.removeMouseListener(onBtnClick);
		btnEvents.removeMouseListener(onBtnClick);
		btnOpeningHoursSave.removeMouseListener(onBtnClick);
		{
			for (int i = 0; i < 7; i++) {
				{
					radioBtnClosedList.get(i).removeItemListener(radioSelect);
				}
				{
					radioBtnOpenedList.get(i).removeItemListener(radioSelect);
				}
				{
					radioBtnOpenedFromList.get(i).removeItemListener(radioSelect);
				}
			}
		}
	}

	private MouseAdapter onBtnClick = new MouseAdapter() {
		public void mouseClicked(MouseEvent arg0) {
			// The button's component name selects the branch. An empty strData at the end means
			// nothing is sent.
			String strN = ((JButton) arg0.getSource()).getName();
			BaseVolume.showLog("按钮点击:" + strN);
			String strData = "";
			if (strN.equalsIgnoreCase("SYNC")) {
				// Builds a time-sync command with code 38 for the current device. analysisData
				// matches its reply like any other send.
				strData = CreateCMDHelper.getCMDBySyncTime(nowDevice.getStrDeviceID(),"38");
			} else if (strN.equalsIgnoreCase("Events")) {
				// Stops all three timers before leaving, as the close paths do, because this frame
				// is hidden while the events view is shown.
				SendDataOrTimeOut("", false);
				StartQueryDevTime(-1);
				syncLocalTime(-1);
				// The events view is created once and reused on later clicks. If it is already
				// visible, nothing changes.
				if (eventsView == null) {
					eventsView = new EventsView();
				}
				if (!eventsView.isVisible()) {
					eventsView.setLastView(nowDevice, false);
					eventsView.setVisible(true);
					setVisible(false);
				}
			} else if (strN.equalsIgnoreCase("Save")) {

			} else if (strN.equalsIgnoreCase("Opening-hours")) {
				// setOpeningHours returns an empty string when any day's times fail validation, so
				// no command goes out.
				strData = setOpeningHours();
			}
			// The reset call must come before the send. The retry count is cleared only in the
			// reset branch, so without it a new command could inherit a used-up count and time out
			// on its first tick.
			if (strData != "") {
				SendDataOrTimeOut("",false);
				SendDataOrTimeOut(strData, true);
			}
		}
	};
	/**
	 * Locks both time fields of the row whose button was selected and unlocks them only for Opened
	 * from. Events for the button being deselected are ignored.
	 */
	private ItemListener radioSelect = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			JRadioButton radioBtn = (JRadioButton) e.getSource();
			String strN = radioBtn.getName();
			BaseVolume.showLog(strN + "，单选框:" + radioBtn.isSelected());
			if (radioBtn.isSelected()) {
				// The name Openedfrom_4 gives index 4, which is Thursday.
				int iOper = Integer.parseInt(strN.split("_")[1]);
				textFieldOpenedStartList.get(iOper).setEditable(false);
				textFieldOpenedEndList.get(iOper).setEditable(false);
				if (strN.indexOf("Openedfrom") >= 0) {
					textFieldOpenedStartList.get(iOper).setEditable(true);
					textFieldOpenedEndList.get(iOper).setEditable(true);
				}
			}
		}
	};

	/**
	 * Holds the last command sent with retry; each tick resends it unchanged.
	 */
	private String strSendDataBuffer = "";
	/**
	 * A reply must carry this two-character code at characters 16-17 to stop the retries.
	 * StartQueryDevTime also sets it to 38.
	 */
	private String strSendDataCommand = "";
	/**
	 * The retry timer is replaced on each send, because a cancelled Timer cannot be reused.
	 */
	private Timer timerByOut = new Timer();
	/**
	 * Counts the sends made for the current command. Only SendDataOrTimeOut with isSend false
	 * clears it.
	 */
	private int iSendCount = 0;

	/**
	 * With isSend true, sends strData at once and then every two seconds. With isSend false, stops
	 * the retry and clears the count. strData must hold at least 18 characters, since characters
	 * 16-17 are taken as the command code.
	 */
	public void SendDataOrTimeOut(String strData, boolean isSend) {
		if (isSend) {
			strSendDataBuffer = strData;
			strSendDataCommand = strData.substring(16, 18);
			timerByOut.cancel();
			timerByOut = new Timer();
			// The ticks at 0, 2 and 4 seconds send the command. The tick at 6 seconds finds the
			// count at 3, stops this timer and the device-time query, and shows the no-data
			// message.
			timerByOut.schedule(new TimerTask() {
				public void run() {
					if (iSendCount < 3) {
						++iSendCount;
						byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strSendDataBuffer);
						businessOperate.sendCommmand(nowDevice, sendBytes);
					} else {
						BaseVolume.showLog("发送超时啦！！！！" + strSendDataBuffer);
						timerByOut.cancel();
						StartQueryDevTime(-1);
						showMessage(BaseVolume.getTextByKey("chuankou_wushuju", rs), true);
					}
				}
			}, 0, 2000);
		} else {
			// analysisData also calls this branch when a matching reply arrives.
			iSendCount = 0;
			timerByOut.cancel();
		}
	}

	/**
	 * Reads seven hex bytes in order: weekday, year offset from 2000, month, day, hour, minute and
	 * second. Content that is too short or not hex is ignored and does not reschedule the query.
	 */
	private void updateDevTimeView(String strData) {
		if (strData.length() < 14 || !isHexString(strData.substring(0, 14))) {
			return;
		}
		int iW = Integer.parseInt(strData.substring(0, 2), 16);
		int iY = Integer.parseInt(strData.substring(2, 4), 16) + 2000;
		int iM = Integer.parseInt(strData.substring(4, 6), 16);
		int iD = Integer.parseInt(strData.substring(6, 8), 16);
		int iH = Integer.parseInt(strData.substring(8, 10), 16);
		int iMi = Integer.parseInt(strData.substring(10, 12), 16);
		int iS = Integer.parseInt(strData.substring(12, 14), 16);
		String strDevTime = CreateCMDHelper.getWeekInfoByNumber(iW) + " " + iY + "-" + String.format("%02d", iM) + "-"
				+ String.format("%02d", iD) + " " + String.format("%02d", iH) + ":" + String.format("%02d", iMi);
		BaseVolume.showLog("查询到设备时间:" + strDevTime + ":" + String.format("%02d", iS));
		PedestalTime.setText(strDevTime);
		// Schedules the next query two seconds past the device's next minute. A seconds byte of
		// 2D, which is 45, gives 60 - 45 + 2 = 17 seconds.
		StartQueryDevTime(60 - iS+2);
	}

	/**
	 * Cancels any pending device-time query. A non-negative iTime schedules one query after that
	 * many seconds, and a negative one only cancels. The query is sent once, without the retry
	 * timer.
	 */
	public void StartQueryDevTime(int iTime) {
		ReadState1.cancel();
		if (iTime < 0) {
			BaseVolume.showLog("取消定时查询时间......");
			return;
		}
		ReadState1 = new Timer();
		ReadState1.schedule(new TimerTask() {
			public void run() {
				String strNowQueryCmd;
				String strInfo = "";
				// Builds seven zero bytes, the same length as the time content that
				// updateDevTimeView reads.
				for (int i = 0; i < 7; i++) {
					strInfo += "00";
				}
				// Sets the expected reply code to 38, so a 38 reply in analysisData also stops the
				// retry timer.
				strSendDataCommand = "38";
				strNowQueryCmd = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "38", strInfo);
				BaseVolume.showLog("定时查询时间！！！" + strNowQueryCmd);
				byte[] sendBytes = NetworkUtilsUDP.hexStringToBytes(strNowQueryCmd);
				businessOperate.sendCommmand(nowDevice, sendBytes);
			}
		}, iTime * 1000);
	}

	/**
	 * Shows a modal dialog with one button and blocks the calling thread until the dialog is
	 * closed. isError does not change the dialog.
	 */
	private void showMessage(String strMsg, boolean isError) {
		Object[] options = { BaseVolume.getTextByKey("que_ding", rs) };
		JOptionPane.showOptionDialog(this, strMsg, BaseVolume.getTextByKey("xitong_tishi", rs),
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}

	private static AlarmHistoryView alarmHistoryView;

	/**
	 * Returns the frame most recently constructed, or null before any frame is built.
	 */
	public static AlarmHistoryView getSelf() {
		return alarmHistoryView;
	}

	/**
	 * Only setLastView sets nowDevice and businessOperate, and every send reads both.
	 */
	private DeviceInfoCache nowDevice;
	private BusinessOperate businessOperate;
	private boolean isFrom2130View;
	private EventsView eventsView;

	/**
	 * Must be called before any send. Each call creates a new BusinessOperate, rebuilds the lists
	 * and requests the schedule, whose reply then starts the device-time query.
	 */
	public void setLastView(DeviceInfoCache nowDevice, boolean isFrom2130View) {
		this.nowDevice = nowDevice;
		businessOperate = new BusinessOperate();
		this.isFrom2130View = isFrom2130View;
		initValue();
		queryHuanBaoData();
	}

	// 查询环保数据
	private void queryHuanBaoData() {
		// Requests the schedule with command 39 and a payload of 35 zero bytes, the size of seven
		// 5-byte day blocks.
		String strInfo = "";
		for (int i = 0; i < 35; i++) {
			strInfo += "00";
		}
		String strData = CreateCMDHelper.getCMDByQuery(nowDevice.getStrDeviceID(), "39", strInfo);
		// An empty command from CreateCMDHelper sends nothing. Otherwise the retry count is
		// cleared before the send, for the same reason as in onBtnClick.
		if (strData != "") {
			SendDataOrTimeOut("", false);
			SendDataOrTimeOut(strData, true);
		}
	}

	// 设置环保数据巍峨星期整合
	private String setOpeningHours() {
		// Builds the 70-character schedule payload. Each day contributes a switch byte, then start
		// hour, start minute, end hour and end minute.
		String strInfo = "";
		// Accepts hours from 0 to 23 and minutes from 0 to 59, each with one or two digits. So 8:5
		// and 23:59 pass, and 24:00 does not.
		String strTime = "([01]?[0-9]|2[0-3]):[0-5]?[0-9]";
		for (int i = 0; i < 7; i++) {
			// The switch byte is 00 for Closed, 01 for Opened and 02 for Opened from. The row's
			// ButtonGroup keeps exactly one of these selected.
			String strSwitch = "00";
			if (radioBtnOpenedList.get(i).isSelected()) {
				strSwitch = "01";
			} else if (radioBtnOpenedFromList.get(i).isSelected()) {
				strSwitch = "02";
			}
			String[] strStart = textFieldOpenedStartList.get(i).getText().split(":");
			String[] strEnd = textFieldOpenedEndList.get(i).getText().split(":");
			// Times are checked for every day, including Closed and Opened days whose fields are
			// locked, so one bad entry anywhere stops the whole save.
			if (strStart.length != 2 || strEnd.length != 2 || !textFieldOpenedStartList.get(i).getText().matches(strTime)
					|| !textFieldOpenedEndList.get(i).getText().matches(strTime)) {
				showMessage("Please enter a valid time", false);
				return "";
			}
			// Each part is written as one byte in hex. For example, "08:30" becomes 08 and 1E. A
			// missing colon, an empty part such as ":30" or a time past 23:59 is caught above.
			String strStartH = String.format("%02X", Integer.parseInt(strStart[0]));
			String strStartM = String.format("%02X", Integer.parseInt(strStart[1]));
			String strEndH = String.format("%02X", Integer.parseInt(strEnd[0]));
			String strEndM = String.format("%02X", Integer.parseInt(strEnd[1]));
			// A Sunday set to Opened from 08:30 to 17:00 adds 02081E1100.
			strInfo = strInfo + strSwitch + strStartH + strStartM + strEndH + strEndM;
		}
		String strData = "";
		// Wraps the payload into a set command with code 39 for the current device.
		strData = CreateCMDHelper.getCMDBySetSave(nowDevice.getStrDeviceID(), "39", strInfo);
		return strData;
	}

	/**
	 * Also accepts an empty string, so callers check the length first.
	 */
	private boolean isHexString(String strValue) {
		return strValue.matches("[0-9A-Fa-f]*");
	}

	/**
	 * Drops an 18-character header, which ends with the command code, and a 4-character tail. A
	 * 92-character schedule packet leaves 70 characters, and a 36-character time packet leaves 14.
	 */
	private String getPacketContent(String strData) {
		if (strData.length() < 22) {
			return "";
		}
		return strData.substring(18, strData.length() - 4);
	}

	/**
	 * Writes seven 10-character day blocks into the radio buttons and time fields. Content shorter
	 * than 70 characters, or not hex, is ignored.
	 */
	private void updateHuanBaoView(String strContent) {
		if (strContent.length() < 70 || !isHexString(strContent.substring(0, 70))) {
			return;
		}
		for (int i = 0; i < 7; i++) {
			// Block i covers characters 10*i to 10*i+9, so Monday, with i = 1, reads characters
			// 10-19.
			String strData = strContent.substring(i * 10, (i + 1) * 10);
			int iSwitch = Integer.parseInt(strData.substring(0, 2), 16);
			int iStartH = Integer.parseInt(strData.substring(2, 4), 16);
			int iStartM = Integer.parseInt(strData.substring(4, 6), 16);
			int iEndH = Integer.parseInt(strData.substring(6, 8), 16);
			int iEndM = Integer.parseInt(strData.substring(8, 10), 16);
			// Selecting a button here also fires radioSelect, which sets the same field locks.
			switch (iSwitch) {
			case 0:
				textFieldOpenedStartList.get(i).setEditable(false);
				textFieldOpenedEndList.get(i).setEditable(false);
				radioBtnClosedList.get(i).setSelected(true);
				break;
			case 1:
				textFieldOpenedStartList.get(i).setEditable(false);
				textFieldOpenedEndList.get(i).setEditable(false);
				radioBtnOpenedList.get(i).setSelected(true);
				break;
			case 2:
				textFieldOpenedStartList.get(i).setEditable(true);
				textFieldOpenedEndList.get(i).setEditable(true);
				radioBtnOpenedFromList.get(i).setSelected(true);
				break;
			// An unknown switch code leaves the selection and the locks as they were, but the
			// times below are still written.
			default:
				break;
			}
			// Hex bytes are shown as decimal, so the block 02081E1100 shows 08:30 and 17:00.
			textFieldOpenedStartList.get(i).setText(
					String.format("%02d", iStartH) + ":" + String.format("%02d", iStartM));
			textFieldOpenedEndList.get(i).setText(
					String.format("%02d", iEndH) + ":" + String.format("%02d", iEndM));
		}
	}

	/**
	 * false disposes the frame. true shows it, rebuilds the lists and requests the schedule again,
	 * which restarts the device-time chain.
	 */
	public void setViewShow(boolean isShow) {
		if (!isShow) {
			dispose();
		} else {
			setVisible(true);
			initValue();
			queryHuanBaoData();
		}
	}

	/**
	 * Entry point for incoming packets as hex strings. A packet is used only if it comes from the
	 * serial port while the device uses it, or from the device's MAC while the device is online on
	 * LAN or WAN.
	 */
	public void analysisData(String strMac, String strData) {
		boolean isNow = false;
		if (strMac.equalsIgnoreCase("Serial") && nowDevice.isSERIAL_PORT()) {
			isNow = true;
		} else if (strMac.equalsIgnoreCase(nowDevice.getMac())) {
			if (nowDevice.isLAN_ONLIN() || nowDevice.isWAN_ONLIN()) {
				isNow = true;
			}
		}
		if (!isNow) {
			return;
		}
		// The events view gets matching packets before the visibility check, so it still receives
		// data while this frame is hidden.
		if (eventsView != null && eventsView.isVisible()) {
			eventsView.analysisData(strMac, strData);
		}
		if (!isVisible()) {
			return;
		}
		// 18 characters is the least length needed to read the command code at characters 16-17.
		if (strData == null || strData.length() < 18) {
			return;
		}
		String strValid = strData.substring(2, 4);
		// If characters 2-3 are anything but "01", the retries stop and a message is shown.
		if (!strValid.equalsIgnoreCase("01")) {
			SendDataOrTimeOut("", false);
			showMessage(BaseVolume.getTextByKey("shebei_yichang", rs), false);
		} else {
			// The type at characters 6-7 and the command code at characters 16-17 decide the
			// handling below.
			String strType = strData.substring(6, 8);
			String strCommand = strData.substring(16, 18);
			// A reply carrying the code of the pending command stops the resends, whatever its
			// type.
			if (strCommand.equalsIgnoreCase(strSendDataCommand)) {
				SendDataOrTimeOut("", false);
			}
			if (strType.equalsIgnoreCase("05")) {
				if (strCommand.equalsIgnoreCase("39")) {
					String strContent = getPacketContent(strData);
					BaseVolume.showLog("环保功能，数据内容:" + strContent);
					updateHuanBaoView(strContent);
					// A 05 schedule reply starts the device-time query at once. An A0 schedule
					// reply, handled below, only refreshes the schedule.
					StartQueryDevTime(0);
				} else if (strCommand.equalsIgnoreCase("38")) {
					String strContent = getPacketContent(strData);
					BaseVolume.showLog("设备时间,数据内容:" + strContent);
					updateDevTimeView(strContent);
				}
			} else if (strType.equalsIgnoreCase("A0")) {
				if (strCommand.equalsIgnoreCase("39")) {
					String strContent = getPacketContent(strData);
					updateHuanBaoView(strContent);
				}
			} else if (strType.equalsIgnoreCase("0A")) {
				if (strCommand.equalsIgnoreCase("38")) {
					String strContent = getPacketContent(strData);
					updateDevTimeView(strContent);
				}
			}
		}
	}
}
