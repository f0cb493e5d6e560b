/*
 * The IOException from the output stream is kept as the cause; toString gives only the fixed text
 * in place of it.
 */
package serialException;

/**
 * Thrown by SerialTool.sendToPort when writing fails. toString gives the short message shown to
 * the user.
 */
public class SendDataToSerialPortFailure extends Exception
{
	public SendDataToSerialPortFailure(Throwable cause)
	{
		super(cause);
	}

	@Override
	public String toString()
	{
		return "Failed to send data to the serial port!";
	}
}
