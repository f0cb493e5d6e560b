package udp;

import data.BaseVolume;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SendUDPCmdHelper {
	private MyThread.UDPListener udpListener;

	public SendUDPCmdHelper(MyThread.UDPListener udpListener) {
		this.udpListener = udpListener;
	}

	 private Timer sendTimer = new Timer();
	 public synchronized void stopSendCmd()
	 {
	 sendTimer.cancel();
	 }

	
	private int iSendCount = 0;
	private int iSendMaxCount = 10;
	private String strSendCmd = "";
	private int iSendType = 0;

	// synchronized with the rounds, which run on the timer's thread, so one chain holds the timer.
	public synchronized void startSendByCmd(int iType, String strUDPCmd) {
		// Cancels any earlier resend chain, so only one runs.
		stopSendCmd();
		iSendType = iType;
		strSendCmd = strUDPCmd;		
		iSendCount = 0;
		startSendCmd();
		
	}

	private synchronized void startSendCmd()
	{				
		iSendCount++;
		// The count is incremented first, so a maximum of 10 gives 9 rounds 200 ms apart.
		// onTimeOut then fires unless stopSendCmd was called.
		if (iSendCount < iSendMaxCount) {
			ArrayList<String> udpList = BaseVolume
					.getUdpServiceIPList();
			for (int i = 0; i < udpList.size(); i++) {
				String strIP = udpList.get(i);
				new MyThread(iSendCount ,strSendCmd,udpListener,strIP,iSendType);	
			}
			// A cancelled Timer cannot schedule again, so each round ends the last round's timer
			// (and its thread) and creates a fresh one.
			sendTimer.cancel();
			sendTimer = new Timer();
			sendTimer.schedule(new TimerTask() {				
				@Override
				public void run() {
					startSendCmd();
					
				}
			}, 200);
		} else {			
			stopSendCmd();
			udpListener.onTimeOut(iSendType,strSendCmd);			
		}		
		
	}
	
	
}
