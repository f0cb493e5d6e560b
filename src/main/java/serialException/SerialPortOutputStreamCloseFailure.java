/*
 * Built with neither cause nor message, so toString's fixed text is all it carries.
 */
package serialException;

/**
 * Declared by SerialTool.sendToPort, whose callers catch it. toString gives the short message
 * shown to the user.
 */
public class SerialPortOutputStreamCloseFailure extends Exception
{
	@Override
	public String toString()
	{
		return "Failed to close the serial port output stream!";
	}
}
