/*
 * Created without a cause; openPort throws it after closing a port that opened but was not a
 * serial port.
 */
package serialException;

/**
 * Thrown by SerialTool.openPort when the named port is not a serial port. toString gives the short
 * message shown to the user.
 */
public class NotASerialPort extends Exception
{
	@Override
	public String toString()
	{
		return "The port is not a serial port!";
	}
}
