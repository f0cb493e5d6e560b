/*
 * Sends one UDP text request to a given IP and waits for a single reply, on its own thread, which
 * the constructor starts. The reply goes to the listener's onReceiveUDPData with the request type
 * and the text sent; iNumber only tags the log lines.
 */
package udp;

import data.BaseVolume;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MyThread extends Thread {
	private int iNumber = -1;
	private String strSendData = "";
	private final int DEFAULT_PORT = 988;	
	private DatagramSocket udpSocket;
	private String deviceIp;
	private int iRequestType;	
	private UDPListener udpListener;
	public static final int UDP_RESULT_INFO = 11111;// 查询参数
	public static final int UDP_SET_INFO = 22222;
	public interface UDPListener
	{
		public void onReceiveUDPData(int iRequestType,String strSendData,String strResult);					
		public void onTimeOut(int iRequestType,String strSendData);
	}
	public MyThread(int iNumber,String strSendData,UDPListener udpListener,String strIP,int iRequestType) {
		this.iNumber = iNumber;	
		this.strSendData = strSendData;		
		this.deviceIp = strIP;
		this.udpListener = udpListener;	
		this.iRequestType = iRequestType;
		start();
	}

	public void run() {			
		super.run();
		DatagramPacket dataPacket = null;
		try {
			if(udpSocket==null)
			{				
				udpSocket= new DatagramSocket();				
			}
			InetAddress broadcastAddr = InetAddress.getByName(deviceIp);
						
			BaseVolume.showLog("MyThread,"+deviceIp+",发送数据:"+strSendData+"----"+iNumber);
			// The text is encoded as UTF-8; a reply longer than the 256-byte buffer is cut to that
			// size.
			byte[] data1 = strSendData.getBytes("utf8");
			dataPacket = new DatagramPacket(data1,data1.length, broadcastAddr, DEFAULT_PORT);
			udpSocket.send(dataPacket);
			byte[] dataReceive = new byte[256];
			DatagramPacket packetReceive = new DatagramPacket(dataReceive,
					dataReceive.length);
			// If no reply comes, receive throws SocketTimeoutException, an IOException that is
			// only printed; no listener method is called and the socket is closed in finally.
			udpSocket.setSoTimeout(2000);// 如果2秒后收不到,则判断为超时					
			udpSocket.receive(packetReceive);
			String udpresult = new String(packetReceive.getData(),packetReceive.getOffset(), packetReceive.getLength());
			BaseVolume.showLog("MyThread,返回数据:"+udpresult+"----"+iNumber);	
			if(udpListener!=null)
			udpListener.onReceiveUDPData(iRequestType,strSendData, udpresult);				
						
		} catch (IOException e) {			
			e.printStackTrace();
		} finally {
			if(udpSocket!=null)
			udpSocket.close();
		}

		
	}

}
