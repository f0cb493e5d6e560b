/*
 * Shows a non-modal message with an optional countdown that ticks once a second, and reports how
 * the dialog closed through a DialogDisposeListener. showDialog builds the label and buttons. When
 * isStart is set, it schedules a timer task that lowers the seconds and rewrites the label as the
 * message plus "(Ns)". On reaching zero the task disposes the dialog and fires onTimeOutListener.
 * A button press instead cancels the timer, disposes the dialog and fires onDisposeListener.
 */
package view;

import data.BaseVolume;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TimeDialog
{
    private String message=null;

    private int secends = 0;

    private JLabel label=new JLabel("",SwingConstants.CENTER);

    private JButton confirm,cancel;

    private JDialog dialog=null;

    int result =-5;

    JFrame father;

    Timer timer = new Timer();

    //是否已经输入判断
    private boolean isInput = false;

    private DialogDisposeListener dialogDisposeListener;

    public int showDialog(JFrame father, String message, int sec,  DialogDisposeListener dialogDisposeListener, boolean isStart,ResourceBundle rs)
    {
        this.dialogDisposeListener = dialogDisposeListener;
        this.message=message;
        this.father=father;
        this.secends = sec;
        label.setText(message);
        label.setBounds(50,6,150,20);

        confirm =new JButton(BaseVolume.getTextByKey("que_ding",rs));
        confirm.setBounds(100,40,60,20);
        confirm.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                result=0;
                timer.cancel();
                dialog.dispose();
                dialogDisposeListener.onDisposeListener();
            }

        });

        cancel =new JButton(BaseVolume.getTextByKey("qu_xiao",rs));
        cancel.setBounds(75,40,80,20);
        cancel.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                result=1;
                timer.cancel();
                dialog.dispose();
                dialogDisposeListener.onDisposeListener();
            }

        });

        dialog=new JDialog(father,true);
        // This overrides the modal flag passed to the constructor, so setVisible below returns at
        // once.
        dialog.setModal(false);
        dialog.setTitle(BaseVolume.getTextByKey("xitong_tishi",rs));
        dialog.setLayout(null);
        dialog.add(label);
        dialog.add(cancel);

        if(isStart){
            // A cancelled Timer cannot schedule again, so a new one replaces it; cancelling first
            // also stops any countdown left from an earlier showDialog on this instance.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The first run comes at once (delay 0), so with sec 5 the label shows 4s
                    // right away and the timeout fires about 4 seconds later; with sec 0 or less
                    // the count never equals 0, so the timeout never fires.
                    secends--;
                    if(secends==0){
                        // This is TimerTask.cancel, which stops only this task's further runs.
                        cancel();
                        dialog.dispose();
                        dialogDisposeListener.onTimeOutListener();
                    }else{
                        label.setText(TimeDialog.this.message+"("+secends+"s)");
                    }

                }
            },0,1000);
        }

        dialog.pack();
        dialog.setSize(new Dimension(250, 100));

        dialog.setLocationRelativeTo(father);

        dialog.setVisible(true);
        // Because the dialog is non-modal, this returns the earlier result, which is -5 on first
        // use; the real outcome reaches the caller through the listener.
        return result;
    }



    public void closeDialog()
    {
        // The timer is cancelled first so no later tick can dispose the dialog again or fire a
        // timeout after an explicit close; the null check allows calls before showDialog.
        timer.cancel();
        if (dialog != null)
        {
            dialog.dispose();
        }
    }

    public boolean isShow()
    {
        if (dialog != null)
        {
            return dialog.isShowing();
        }
        else
        {
            return false;
        }
    }

    public interface DialogDisposeListener{
        void onDisposeListener();

        /**
         * 输入超时回调
         */
        void onTimeOutListener();
    }

    public boolean isInput()
    {
        return isInput;
    }

    public void setInput(boolean input)
    {
        isInput = input;
    }
}
