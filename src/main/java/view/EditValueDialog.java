/*
 * Shows a modal prompt with a message label, a pre-filled text field and two buttons, and returns
 * the edited text to the caller. showDialog builds every widget and wires a key filter that caps
 * the length and can limit input to digits. It then opens the dialog, which blocks until a button
 * disposes it. Confirm copies the text into strNowValue and cancel sets it to null, so the
 * returned value tells the caller which button ended the dialog.
 */
package view;

import data.BaseVolume;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class EditValueDialog
{
    private String message = null;

    private JLabel label = new JLabel("", SwingConstants.CENTER);

    private TextField textField = new TextField("", 1);

    private JButton confirm,cancel;

    private JDialog dialog = null;

    int result = -5;

    //加入此參數用於判斷輸入的字串是否為數字
    private boolean isOnlyNumber = false;

    /**
     * Default cap; showDialog always overwrites it with its argument.
     */
    private int iMaxLength =20;

    JFrame father;

    /**
     * Written by the button handlers and read once the modal dialog closes; closing through the
     * window frame leaves it unchanged, so a fresh dialog then returns null.
     */
    private String strNowValue = null;

    public String showDialog(JFrame father, String message,String strV,ResourceBundle rs,int iMaxLength,boolean isOnlyNumber)
    {
        this.message = message;
        this.father = father;
        this.iMaxLength = iMaxLength;
        this.isOnlyNumber = isOnlyNumber;

        label.setText(message);
        label.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        label.setBounds(0, 6, 300, 20);

        textField.setText(strV);
        textField.setFont(new Font("微软雅黑", Font.PLAIN, 15));
        textField.setBounds(50, 32, 200, 30);
        textField.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {

            }

            @Override
            public void keyReleased(KeyEvent e) {

            }

            @Override
            public void keyTyped(KeyEvent e) {
                String s = textField.getText();
                // The check runs on the text before the typed character is added, so a cap of 20
                // lets the 20th character in and blocks the 21st.
                if(s.length()>=iMaxLength){
                    e.consume();
                }else if(isOnlyNumber){
                    int keyChar = e.getKeyChar();
                    // When digit-only input is on, any character outside 0 to 9 is discarded,
                    // including '-' and '.'.
                    if(keyChar <'0' || keyChar>'9'){
                        e.consume();
                    }
                }
            }
        });

        confirm = new JButton(BaseVolume.getTextByKey("que_ding",rs));
        confirm.setBounds(50, 70, 80, 30);
        confirm.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                strNowValue = textField.getText();
                dialog.dispose();

            }

        });

        cancel = new JButton(BaseVolume.getTextByKey("qu_xiao",rs));
        cancel.setBounds(160, 70, 80, 30);
        cancel.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                strNowValue = null;
                dialog.dispose();

            }

        });

        dialog = new JDialog(father, true);
        dialog.setTitle(BaseVolume.getTextByKey("xitong_tishi",rs));
        // With a null layout, every component is placed only by the setBounds calls above.
        dialog.setLayout(null);
        dialog.add(label);
        dialog.add(textField);
        dialog.add(confirm);
        dialog.add(cancel);

        dialog.setIconImage(new ImageIcon("./res/img_normal.png").getImage());
        dialog.pack();


        // This fixed size is applied after pack, so it replaces the packed size.
        dialog.setSize(new Dimension(300, 150));

        dialog.setLocationRelativeTo(father);

        dialog.setResizable(false);
        // The dialog is modal, so this call blocks until confirm or cancel disposes it; only then
        // is strNowValue read and returned.
        dialog.setVisible(true);
        return strNowValue;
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
