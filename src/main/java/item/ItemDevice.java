/*
 * A fixed-layout list row that shows one DeviceInfoCache: its name with a localized state suffix,
 * its MAC, a state icon, and rename/delete buttons that pass the current device to an
 * ItemActionListener. nowDevice starts null, so updateInfo must run before the buttons or
 * getDevice are useful. Showing a device as connecting arms a 10-second timer. If nothing
 * refreshes the row first, the timer marks the device not connecting and offline and redraws the
 * row, so a stalled connection falls back to the offline look.
 */
package item;

import data.BaseVolume;
import data.DeviceInfoCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 设备信息
 */
public class ItemDevice extends JPanel 
{
	private JLabel tvName;
	private JLabel tvMac;
	private JLabel lblNewLabel_1;
	private JButton btnReName;
	private JButton btnDelete;
	/**
	 * Set by updateInfo and passed to the listener on each button click. The timeout task also
	 * changes this same object.
	 */
	private DeviceInfoCache nowDevice;
	private ResourceBundle rs;

	public ItemDevice() 
	{
		// Null layout: each child is placed at the pixel bounds given to setBounds.
		setLayout(null); 

		{
			tvName = new JLabel("设备名称(在线)");
			tvName.setVerticalAlignment(SwingConstants.BOTTOM);
			tvName.setVerticalTextPosition(SwingConstants.BOTTOM);
			tvName.setFont(new Font("微软雅黑", Font.PLAIN, 17)); 
			tvName.setBounds(92, 10, 299, 40);
			tvName.setHorizontalTextPosition(SwingConstants.CENTER); 
			tvName.setHorizontalAlignment(SwingConstants.LEFT);
			add(tvName);	
		}
	
		{
			tvMac = new JLabel("MAC:010203040506");
			tvMac.setForeground(Color.LIGHT_GRAY);
			tvMac.setHorizontalTextPosition(SwingConstants.CENTER); 
			tvMac.setHorizontalAlignment(SwingConstants.LEFT);
			tvMac.setFont(new Font("微软雅黑", Font.PLAIN, 12)); 
			tvMac.setBounds(92, 54, 212, 25);
			add(tvMac);			
		}
		
		{
			// Holds the online or offline state image chosen in updateInfo.
			lblNewLabel_1 = new JLabel("");
			lblNewLabel_1.setBounds(24, 18, 60, 60);
			add(lblNewLabel_1);
		}
	
		{
			btnReName = new JButton("修改名称");
			btnReName.setFont(new Font("微软雅黑", Font.PLAIN, 12)); 
			btnReName.setBounds(314, 38, 93, 23);
			btnReName.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					itemActionListener.onReName(nowDevice);
				}
			});
			add(btnReName);
		}
	
		{
			btnDelete = new JButton("删除设备");
			btnDelete.setFont(new Font("微软雅黑", Font.PLAIN, 12)); 
			btnDelete.setBounds(415, 38, 93, 23);
			btnDelete.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					itemActionListener.onDelete(nowDevice);
				}
			});
			add(btnDelete);
		}
	

		{
			JLabel label = new JLabel("");
			label.setIcon(new ImageIcon("./res/right.png"));
			label.setBounds(518, 15, 54, 69);
			add(label);	
		}
	}

	/**
	 * Chooses the text, name colour and icon from the device flags. If either LAN or WAN is
	 * online, the row gets the online suffix and image and the timer is cancelled. Otherwise the
	 * state code decides, and only IS_CONNECTING arms the timeout. An offline state matching none
	 * of the four codes keeps the offline text with a black name and leaves any pending timer
	 * running.
	 */
	public void updateInfo(DeviceInfoCache device, ResourceBundle rs)
	{
		this.rs = rs;
		this.nowDevice = device;

		// These defaults remain when the device is offline and its state matches none of the
		// branches below.
		String strState = "(" + BaseVolume.getTextByKey("li_xian", rs) + ")";
		String strImgUrl = "./res/img_state_off_line.png";
		Color colorName = Color.BLACK;	
		
		if(!nowDevice.isLAN_ONLIN() && !nowDevice.isWAN_ONLIN())
		{			
			if(nowDevice.getState() == DeviceInfoCache.IS_CONNECTING)
			{
				strState = "(" + BaseVolume.getTextByKey("zhengzai_lianjie", rs) + ")";
				colorName = Color.BLACK;	
				
				startTimer(true);
			}
			else if(nowDevice.getState() == DeviceInfoCache.NOT_CONNECTING)
			{
				strState = "(" + BaseVolume.getTextByKey("li_xian", rs) + ")";
				colorName = Color.LIGHT_GRAY;	
				
				startTimer(false);
			}
			else if(nowDevice.getState() == DeviceInfoCache.NOT_ACTION)
			{
				strState = "(" + BaseVolume.getTextByKey("wei_jihuo", rs) + ")";
				colorName = Color.LIGHT_GRAY;	
				
				startTimer(false);
			}
			else if(nowDevice.getState() == DeviceInfoCache.NOT_HAVE)
			{
				strState = "(" + BaseVolume.getTextByKey("shebei_feifa", rs) + ")";
				colorName = Color.LIGHT_GRAY;
				
				startTimer(false);
			}
			strImgUrl = "./res/img_state_off_line.png";		
		}
		else if(nowDevice.isLAN_ONLIN() || nowDevice.isWAN_ONLIN())
		{
			startTimer(false);
			
			strState = "(" + BaseVolume.getTextByKey("zai_xian", rs) + ")";
			strImgUrl = "./res/img_state_on_line.png";	
			colorName = Color.BLACK;	
		}
				
		tvName.setForeground(colorName);
		tvName.setText(nowDevice.getName() + strState);
		tvMac.setText("MAC:" + nowDevice.getMac());
		lblNewLabel_1.setIcon(new ImageIcon(strImgUrl));
		btnReName.setText(BaseVolume.getTextByKey("chong_mingming", rs));
		btnDelete.setText(BaseVolume.getTextByKey("shanchu_shebei", rs));
	}
	
	public void updateTextType(ResourceBundle rs)
	{
		btnReName.setText(BaseVolume.getTextByKey("chong_mingming", rs));
		btnDelete.setText(BaseVolume.getTextByKey("shanchu_shebei", rs));
		
		// Re-runs updateInfo on the stored device so the name suffix is also shown in the new
		// language. nowDevice must already be set.
		updateInfo(nowDevice, rs);
	}

	private ItemActionListener itemActionListener;
	
	public void setListener(ItemActionListener itemActionListener)
	{
		this.itemActionListener = itemActionListener;		
	}
	
	public String getMacInfo()
	{
		if(nowDevice != null)
		{
			return nowDevice.getMac();
		}
		return "";
	}
	
	public DeviceInfoCache getDevice()
	{
		return nowDevice;
	}

	public interface ItemActionListener
	{
		void onReName(DeviceInfoCache device);
		void onDelete(DeviceInfoCache device);
	}
	
	/**
	 * The initial Timer is only ever cancelled. A cancelled java.util.Timer cannot schedule again,
	 * so startTimer creates a new one before each schedule.
	 */
	private Timer timeOut = new Timer(); 
	/**
	 * Always cancels the pending timeout first. Calling with false just stops it; calling with
	 * true restarts the 10-second countdown from zero.
	 */
	private void startTimer(boolean isStart)
	{
		timeOut.cancel(); 
		if(isStart)
		{
			timeOut = new Timer();
			timeOut.schedule(new TimerTask() 
			{ 
				public void run() 
				{ 
					// Runs on the timer's own thread, so the device object is updated here and
					// only the redraw is handed to the event thread.
					BaseVolume.showLog("10秒,设备连接超时！！！MAC:" + nowDevice.getMac()); 
					nowDevice.setState(DeviceInfoCache.NOT_CONNECTING);
					nowDevice.setLAN_ONLIN(false);
					nowDevice.setWAN_ONLIN(false);	
					
					// the tile's labels and the timer field belong to the event thread
					SwingUtilities.invokeLater(new Runnable() 
					{ 
						public void run() 
						{ 
							updateInfo(nowDevice, rs);
						}
					});
				}
			}, 10000);
		}
	}
}
