/*
 * Pushes a Wi-Fi setup to a device as a sequence of UDP text commands. The caller sets isAP and
 * the matching name and password fields, then calls startConfig once, which queues the mode,
 * credential and two closing commands and starts this thread.
 */
package udp;

import java.util.ArrayList;
import java.util.List;

public class SendNetWorkThread extends Thread {
	private MyThread.UDPListener udpListener;
	private String strIP = "";
	public boolean isAP = false;
	public String strASSID = "";
	public String strApw = "";
	public String strSssid = "";
	public String strSpw = "";

	public SendNetWorkThread(String strUDPIP, MyThread.UDPListener udpListener) {
		strIP = strUDPIP;
		this.udpListener = udpListener;
	}

	private List<String> queryDataList = new ArrayList<String>();

	public void startConfig() {
		if (isAP) {
			queryDataList.add("hlkATat+WA=1\r\n");
			queryDataList.add("hlkATat+Assid=" + strASSID + "\r\n");
			queryDataList.add("hlkATat+Apw=" + strApw + "\r\n");
		} else {
			queryDataList.add("hlkATat+WA=0\r\n");
			queryDataList.add("hlkATat+Sssid=" + strSssid + "\r\n");
			queryDataList.add("hlkATat+Spw=" + strSpw + "\r\n");
		}
		queryDataList.add("hlkATat+SAVE=0\r\n");
		queryDataList.add("hlkATat+Rb=0\r\n");
		start();
	}

	@Override
	public void run() {
		super.run();

		int size = queryDataList.size();
		for (int i = 0; i < size; i++) {
				// Each command goes out five times through separate MyThread instances running at
				// once, then the loop waits 200 ms, so five commands take about one second.
				for (int iN = 0; iN < 5; iN++) {
				new MyThread(i, queryDataList.get(i), udpListener, strIP,
						MyThread.UDP_SET_INFO);
			}

			try {
				sleep(200);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
		}

	}

}
