/*
 * Lets the user pick a serial port from a list, opens it, and returns the open SerialPort or null.
 * showDialog fills the port and baud-rate choices, builds a modal dialog and blocks until the
 * dialog is disposed. Confirm runs openSerial, which checks the selections, opens the port through
 * SerialTool, attaches the listener given to showDialog and closes the dialog. Any failure to open
 * is shown to the user and leaves the result null. The listener and resource bundle are kept in
 * fields because openSerial runs later, from the button handler.
 */
package view;

import data.BaseVolume;

import gnu.io.SerialPort;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import serial.SerialTool;

import serialException.NoSuchPort;
import serialException.NotASerialPort;
import serialException.PortInUse;
import serialException.SerialPortParameterFailure;
import serialException.TooManyListeners;

public class SerialPortDialog
{
    private JLabel label = new JLabel("", SwingConstants.LEFT);
    private JLabel label1 = new JLabel("", SwingConstants.LEFT);

    private JButton confirm, cancel;

    private JDialog dialog = null;

    int result = -5;

    JFrame father;

    private String strNowValue = "";

    private Choice commChoice = new Choice();
    private Choice bpsChoice = new Choice();

    /**
     * Returned once the modal dialog closes; openSerial sets it on success, and cancel or a
     * failure sets it back to null.
     */
    private SerialPort nowSerialPort = null;

    private GroupManageView.SerialListener nowListener = null;

    private ResourceBundle rs = null;

    private Font font = new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd",Font.PLAIN, 14);
    public SerialPort showDialog(JFrame father, String message0, String message1, List<String> commList, List<String> bpsList, ResourceBundle rs,GroupManageView.SerialListener listener)
    {
        this.father = father;
        this.nowListener = listener;
        this.rs = rs;
        label.setText(message0);
        label.setFont(font);
        label.setBounds(50, 16, 250, 20);

        label1.setText(message1);
        label1.setFont(font);
        label1.setBounds(50, 92, 250, 20);

        commChoice.setBounds(50, 42, 200, 30);
        for(String s:commList){
            commChoice.add(s);
        }

        bpsChoice.setBounds(50, 122, 200, 30);
        for(String s:bpsList){
            bpsChoice.add(s);
        }
        // Preselects the last baud rate; bpsList must not be empty, since select(-1) throws
        // IllegalArgumentException.
        bpsChoice.select(bpsList.size()-1);
        confirm = new JButton(BaseVolume.getTextByKey("que_ding", rs));
        confirm.setBounds(50, 80, 80, 30);
        confirm.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // openSerial reports its own failures and disposes the dialog on both success
                    // and failure, but leaves it open when a selection is empty.
                    openSerial();
                }
                catch (TooManyListeners tooManyListeners)
                {
                    tooManyListeners.printStackTrace();
                }

            }

        });

        cancel = new JButton(BaseVolume.getTextByKey("qu_xiao", rs));
        cancel.setBounds(160, 80, 80, 30);
        cancel.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                nowSerialPort = null;
                dialog.dispose();

            }

        });

        dialog = new JDialog(father, true);
        dialog.setTitle(BaseVolume.getTextByKey("xitong_tishi", rs));
        dialog.setLayout(null);
        dialog.add(label);
        dialog.add(commChoice);
        dialog.add(confirm);
        dialog.add(cancel);
        dialog.pack();


        dialog.setSize(new Dimension(300, 170));

        dialog.setLocationRelativeTo(father);

        // The dialog is modal, so this blocks until a button disposes it, and only then is
        // nowSerialPort returned.
        dialog.setVisible(true);
        dialog.setResizable(false);
        return nowSerialPort;
    }

    private void openSerial() throws TooManyListeners
    {
        // Choice returns null when it has no items, and the check below catches that case.
        String commName = commChoice.getSelectedItem();
        // bpsChoice still holds the entry selected in showDialog, which is the last item of
        // bpsList.
        String bpsStr = bpsChoice.getSelectedItem();

        // 检查串口名称是否获取正确
        if (commName == null || commName.equals(""))
        {
            // Shows a message only; the dialog stays open so another port can be picked.
            JOptionPane.showMessageDialog(null, BaseVolume.getTextByKey("weisousuo_youxiao_chuankou", rs), BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            if (bpsStr == null || bpsStr.equals(""))
            {
                JOptionPane.showMessageDialog(null, BaseVolume.getTextByKey("botelv_cuowu", rs), BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                // bpsList entries must be decimal integers, since anything else makes parseInt
                // throw NumberFormatException here.
                int bps = Integer.parseInt(bpsStr);

                try
                {
                    // The port is opened before the listener is attached; if attaching fails, the
                    // catch below still sets the result to null.
                    nowSerialPort = SerialTool.openPort(commName, bps,rs);
                    SerialTool.addListener(nowSerialPort, nowListener);
                    BaseVolume.showLog("\ufffd\ufffd\ufffd\ufffd\ufffd\u0474\ufffd!");
                    dialog.dispose();
                }
                catch (SerialPortParameterFailure | NotASerialPort | NoSuchPort | PortInUse | TooManyListeners e1)
                {
                    e1.printStackTrace();
                    Object[] options =
                            { BaseVolume.getTextByKey("que_ding", rs) };
                    // Shows the exception text with a single button, parented to the owner frame.
                    JOptionPane.showOptionDialog(father, e1, BaseVolume.getTextByKey("xitong_tishi", rs), JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                    nowSerialPort = null;
                    dialog.dispose();

                }

            }
        }
    }

    /**
     * Needs showDialog to have run first, since dialog is null until then.
     */
    public void closeDialog()
    {
        dialog.dispose();
    }

    public boolean isShow()
    {
        return dialog.isShowing();
    }
}
