/*
 * Carries the port's underlying failure as its cause, while toString shows only a fixed short
 * message.
 */
package serialException;

/**
 * Thrown by SerialTool.openPort when the port rejects the baud rate or 8N1 settings. toString
 * gives the short message shown to the user.
 */
public class SerialPortParameterFailure extends Exception
{
	public SerialPortParameterFailure(Throwable cause)
	{
		super(cause);
	}

	@Override
	public String toString()
	{
		return "Failed to set the serial port parameters!";
	}
}
