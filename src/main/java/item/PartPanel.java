/*
 * A left-menu entry: a 26-pixel icon beside a white title on a transparent panel that lights up on
 * hover and press and reports clicks to one ClickListener. setValue supplies the icon, the title
 * and the three highlight colours. The setters after it replace only the icon or only the title.
 */
package item;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 左菜单
 */
public class PartPanel extends JPanel 
{
	/**
	 * Null until setValue supplies a colour. A null background together with setOpaque(false) lets
	 * the menu's own background show.
	 */
	private Color exitedColor = null;
	private Color enterdColor = SystemColor.activeCaption;
	private Color pressedColor = SystemColor.activeCaption;
	
    private ImageIcon imgIcon;
    private String strTitle;
    private ClickListener onClickListener;
    
	private JLabel imgView;
	private JLabel tvTitle;
	
	public PartPanel() 
	{		
		setLayout(null);
		setOpaque(false);
		setBackground(null); 
		
		imgView = new JLabel("");
		imgView.setBounds(10, 4, 26, 26);
		add(imgView);
		
		tvTitle = new JLabel("");
		tvTitle.setForeground(Color.WHITE);
		tvTitle.setFont(new Font("微软雅黑", Font.PLAIN, 13));
		tvTitle.setBounds(36, 0, 80, 34);
		add(tvTitle);	
		
		addMouseListener(new MouseListener() 
		{
			public void mouseReleased(MouseEvent arg0) 
			{
				setOpaque(false);
				setBackground(exitedColor);				
			}
			
			public void mousePressed(MouseEvent arg0) 
			{
				setOpaque(true);
				setBackground(pressedColor);
			}
			
			public void mouseExited(MouseEvent arg0) 
			{
				setOpaque(false);
				setBackground(exitedColor);
			}
			
			public void mouseEntered(MouseEvent arg0) 
			{
				setOpaque(true);
				setBackground(enterdColor);
			}
			
			public void mouseClicked(MouseEvent arg0) 
			{
				// Clicks are ignored until setOnClickListener has been called.
				if(onClickListener != null)
				{
					onClickListener.onClickListener();
				}
			}
		});
	}

	public void repaint()
	{
		super.repaint();
	}
	
	/**
	 * The colour parameters come in entered, pressed, exited order. They take effect on the next
	 * mouse event, not immediately.
	 */
	public void setValue(ImageIcon imgIcon, String strTitle, Color enteredColor, Color pressedColor, Color exitedColor)
	{
		this.imgIcon = imgIcon;
		this.strTitle = strTitle;
		
		this.pressedColor = pressedColor;
		this.enterdColor = enteredColor;
		this.exitedColor = exitedColor;
		
		imgView.setIcon(imgIcon);
		tvTitle.setText(strTitle);
	}
	
	public void setLeftImage(ImageIcon imgIcon)
    {
		this.imgIcon = imgIcon;
		imgView.setIcon(imgIcon);
    }
    
    public void setTextValue(String strV)
    {
    	strTitle = strV;
		tvTitle.setText(strTitle);
    }
    
    /**
     * Overrides the white text colour set in the constructor.
     */
    public void setTextValue(String strV, Color textColor)
    {
   	 	strTitle = strV;
   	 	tvTitle.setText(strTitle);
   	 	tvTitle.setForeground(textColor);
    }
	
    public interface ClickListener
    {
    	public void onClickListener();
    }
    
    public void setOnClickListener(ClickListener onClickListener)
    {
    	this.onClickListener = onClickListener;
    }	
}
