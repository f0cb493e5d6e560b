/*
 * Maps the library's exceptions onto the serialException types, whose toString gives the text
 * shown to the user. findPort lists the names. openPort must succeed before the other calls, which
 * all take the SerialPort it returns. The caller owns that port and must close it.
 */
package serial;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import serialException.NoSuchPort;
import serialException.NotASerialPort;
import serialException.PortInUse;
import serialException.ReadDataFromSerialPortFailure;
import serialException.SendDataToSerialPortFailure;
import serialException.SerialPortInputStreamCloseFailure;
import serialException.SerialPortOutputStreamCloseFailure;
import serialException.SerialPortParameterFailure;
import serialException.TooManyListeners;

/**
 * Static helpers over the gnu.io (nrjavaserial) serial API. The port's streams are never closed
 * here; SerialPort.close() closes them. The two stream-close exceptions are only declared, because
 * callers catch them.
 */
public class SerialTool
{

	/**
	 * Names of all serial ports, including those listed in the gnu.io.rxtx.SerialPorts system
	 * property. Never null.
	 */
	public static List<String> findPort()
	{
		List<String> portNameList = new ArrayList<String>();
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements())
		{
			CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
			// Only PORT_SERIAL identifiers are kept, so parallel ports are left out; an empty list
			// means none was found.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				portNameList.add(portId.getName());
			}
		}
		return portNameList;
	}

	/**
	 * Opens the port as 8N1 at the given baud rate. rs is not used. On a failure after opening,
	 * the port is closed again.
	 */
	public static SerialPort openPort(String portName, int baudrate, ResourceBundle rs) throws SerialPortParameterFailure, NotASerialPort, NoSuchPort, PortInUse
	{
		try
		{
			// An unknown name throws NoSuchPortException, which the catch below turns into
			// NoSuchPort.
			CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
			// 等待打开端口的超时时间为2秒
			CommPort commPort = portIdentifier.open("SerialTool", 2000);
			if (!(commPort instanceof SerialPort))
			{
				// Closing before throwing keeps the port from staying owned by "SerialTool" after
				// the failure.
				commPort.close();
				throw new NotASerialPort();
			}
			SerialPort serialPort = (SerialPort) commPort;
			try
			{
				// Example: openPort("COM3", 9600, rs) gives 9600 baud, 8 data bits, 1 stop bit and
				// no parity; no flow control is set here.
				serialPort.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			}
			catch (UnsupportedCommOperationException e)
			{
				serialPort.close();
				throw new SerialPortParameterFailure(e);
			}
			return serialPort;
		}
		catch (NoSuchPortException e)
		{
			throw new NoSuchPort(e);
		}
		catch (PortInUseException e)
		{
			throw new PortInUse(e);
		}
	}

	/**
	 * Adds the listener and turns on data-available and break-interrupt events. A port takes only
	 * one listener.
	 */
	public static void addListener(SerialPort port, SerialPortEventListener listener) throws TooManyListeners
	{
		try
		{
			// Throws TooManyListenersException if a listener is already registered; the notify
			// flags are set only after registration succeeds.
			port.addEventListener(listener);
			port.notifyOnDataAvailable(true);
			// With both event types enabled, the listener must check which type arrived before
			// reading.
			port.notifyOnBreakInterrupt(true);
		}
		catch (TooManyListenersException e)
		{
			throw new TooManyListeners(e);
		}
	}

	public static void sendToPort(SerialPort serialPort, byte[] order) throws SendDataToSerialPortFailure, SerialPortOutputStreamCloseFailure
	{
		try
		{
			OutputStream out = serialPort.getOutputStream();
			out.write(order);
			// Flushing right after the write pushes buffered bytes on before the method returns;
			// the stream stays open for later sends.
			out.flush();
		}
		catch (IOException e)
		{
			throw new SendDataToSerialPortFailure(e);
		}
	}

	/**
	 * Returns the bytes available now, without waiting for more; an empty array if there are none.
	 */
	public static byte[] readFromPort(SerialPort serialPort) throws ReadDataFromSerialPortFailure, SerialPortInputStreamCloseFailure
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			InputStream in = serialPort.getInputStream();
			byte[] buffer = new byte[1024];
			// available() counts bytes already received, and reading no more than that keeps read
			// from blocking.
			int available = in.available();
			while (available > 0)
			{
				// Example: with 1500 bytes waiting, the reads take 1024 and then 476; bytes that
				// arrive during the loop are picked up by the next available() call.
				int n = in.read(buffer, 0, Math.min(available, buffer.length));
				// A read of 0 or -1 ends the loop, so a stream at its end cannot spin.
				if (n <= 0)
				{
					break;
				}
				bytes.write(buffer, 0, n);
				available = in.available();
			}
		}
		catch (IOException e)
		{
			throw new ReadDataFromSerialPortFailure(e);
		}
		return bytes.toByteArray();
	}
}
