/*
 * A fixed-layout tile for one GroupInfoCache that shows the group name and rename/delete buttons,
 * with a hover highlight painted on the panel itself. A click on the tile background selects the
 * group, and the two buttons report rename and delete. All three go to a single
 * ItemActionListener, together with the group last passed to updateInfo.
 */
package item;

import data.BaseVolume;
import data.GroupInfoCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 设备组
 */
public class ItemGroup extends JPanel 
{
	/**
	 * Null so that, once opacity is switched off, the parent shows through while the pointer is
	 * away.
	 */
	private Color exitedColor = null;
	private Color enterdColor = SystemColor.activeCaption;
	private Color pressedColor = SystemColor.activeCaption;
	
	private JLabel tvName;
	private JButton btnReName;
	private JButton btnDelete;
	private GroupInfoCache nowGroup;
	private ResourceBundle rs;

	public ItemGroup() 
	{
		setLayout(null); 

		{
			tvName = new JLabel("设备名称(在线)");
			tvName.setFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd", Font.PLAIN, 17)); 
			tvName.setBounds(10, 10, 150, 51);
			tvName.setHorizontalTextPosition(SwingConstants.CENTER); 
			tvName.setHorizontalAlignment(SwingConstants.CENTER);
			add(tvName);	
		}
	
		{
			btnReName = new JButton("修改名称");
			btnReName.setFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd", Font.PLAIN, 12)); 
			btnReName.setBounds(10, 65, 150, 23);
			btnReName.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					itemActionListener.onReName(nowGroup);
				}
			});
			add(btnReName);
		}
	
		{
			btnDelete = new JButton("删除设备");
			btnDelete.setFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd", Font.PLAIN, 12)); 
			btnDelete.setBounds(10, 93, 150, 23);
			btnDelete.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					itemActionListener.onDelete(nowGroup);
				}
			});
			add(btnDelete);
		}

		// The listener is registered on the panel only, so presses on the buttons are handled by
		// the buttons and trigger neither the highlight nor the selection.
		addMouseMove();
	}

	private void addMouseMove()
	{
		this.addMouseListener(new MouseListener()
		{
			public void mouseReleased(MouseEvent arg0) 
			{
				// The highlight works by toggling opacity: an opaque panel paints its background
				// colour, and a non-opaque one paints nothing behind its children.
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
				if(itemActionListener != null)
				{
					itemActionListener.onSelectGroup(nowGroup);
				}
			}
		});
	}
	
	/**
	 * Always paints the name black and fills the button texts from the bundle. group must not be
	 * null, because its name is read at once.
	 */
	public void updateInfo(GroupInfoCache group, ResourceBundle rs)
	{
		this.rs = rs;
		this.nowGroup = group;
		
		Color colorName = Color.BLACK;	
				
		tvName.setForeground(colorName);
		tvName.setText(nowGroup.getName());
		btnReName.setText(BaseVolume.getTextByKey("chong_mingming", rs));
		btnDelete.setText(BaseVolume.getTextByKey("shanchu_shebei", rs));
	}
	
	public void updateTextType(ResourceBundle rs)
	{
		btnReName.setText(BaseVolume.getTextByKey("chong_mingming", rs));
		btnDelete.setText(BaseVolume.getTextByKey("shanchu_shebei", rs));
		
		// Re-renders from the stored group, so updateInfo must have run at least once.
		updateInfo(nowGroup, rs);
	}

	private ItemActionListener itemActionListener;
	
	public void setListener(ItemActionListener itemActionListener)
	{
		this.itemActionListener = itemActionListener;		
	}
	
	public GroupInfoCache getGroupInfo()
	{
		return nowGroup;
	}

	public int getGroupID()
	{
		if(nowGroup != null)
		{
			return nowGroup.getGroupID();
		}
		return 0;
	}
	
	public interface ItemActionListener
	{
		void onSelectGroup(GroupInfoCache group);
		void onReName(GroupInfoCache group);
		void onDelete(GroupInfoCache group);
	}
	
}
