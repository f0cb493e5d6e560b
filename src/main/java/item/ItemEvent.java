/*
 * A fixed-layout row that shows one EventsInfoCache as four centred columns: week, date, time and
 * event text. updateInfo copies the four strings straight into the labels and keeps the event for
 * getEventInfo, which returns null until the first call.
 */
package item;

import data.EventsInfoCache;

import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ItemEvent extends JPanel 
{
	private EventsInfoCache nowEvent;
	private ResourceBundle rs;
	
	private JLabel tvWeek;
	private JLabel tvDate;
	private JLabel tvTime;
	private JLabel tvEvent;
	
	public ItemEvent() 
	{
		// Null layout: the labels sit side by side at x 10, 130, 250 and 370, and the last one is
		// wider, at 180 pixels, for the event text.
		setLayout(null);
		
		{
			tvWeek = new JLabel("week");
			tvWeek.setHorizontalAlignment(SwingConstants.CENTER);
			tvWeek.setFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd", Font.BOLD, 14));
			tvWeek.setBounds(10, 0, 110, 25);
			add(tvWeek);
		}
		{
			tvDate = new JLabel("Date");
			tvDate.setHorizontalAlignment(SwingConstants.CENTER);
			tvDate.setFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd", Font.BOLD, 14));
			tvDate.setBounds(130, 0, 110, 25);
			add(tvDate);
		}
		{
			tvTime = new JLabel("Time");
			tvTime.setHorizontalAlignment(SwingConstants.CENTER);
			tvTime.setFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd", Font.BOLD, 14));
			tvTime.setBounds(250, 0, 110, 25);
			add(tvTime);
		}
		{
			tvEvent = new JLabel("Events");
			tvEvent.setHorizontalAlignment(SwingConstants.CENTER);
			tvEvent.setFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd", Font.PLAIN, 14));
			tvEvent.setBounds(370, 0, 180, 25);
			add(tvEvent);
		}
	}
	
	public void updateInfo(EventsInfoCache event, ResourceBundle rs)
	{
		this.rs = rs;
		this.nowEvent = event;
		
		tvWeek.setText(nowEvent.getStrWeek());
		tvDate.setText(nowEvent.getStrDate());
		tvTime.setText(nowEvent.getStrTime());
		tvEvent.setText(nowEvent.getStrEventInfo());
	}
	
	public EventsInfoCache getEventInfo()
	{
		return nowEvent;
	}
}
