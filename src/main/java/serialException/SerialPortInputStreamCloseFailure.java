/*
 * Built with neither cause nor message, so toString's fixed text is all it carries.
 */
package serialException;

/**
 * Declared by SerialTool.readFromPort, whose callers catch it. toString gives the short message
 * shown to the user.
 */
public class SerialPortInputStreamCloseFailure extends Exception
{
	@Override
	public String toString()
	{
		return "Failed to close the serial port input stream!";
	}
}
