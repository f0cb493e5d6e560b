/*
 * The IOException from the input stream is kept as the cause; toString gives only the fixed text
 * in place of it.
 */
package serialException;

/**
 * Thrown by SerialTool.readFromPort when reading fails. toString gives the short message shown to
 * the user.
 */
public class ReadDataFromSerialPortFailure extends Exception
{
	public ReadDataFromSerialPortFailure(Throwable cause)
	{
		super(cause);
	}

	@Override
	public String toString()
	{
		return "Failed to read data from the serial port!";
	}
}
