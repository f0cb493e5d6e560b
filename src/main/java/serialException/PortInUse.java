/*
 * The library's PortInUseException is kept as the cause; toString hides it, so a log that needs
 * the detail must use getCause.
 */
package serialException;

/**
 * Thrown by SerialTool.openPort when another owner holds the port. toString gives the short
 * message shown to the user.
 */
public class PortInUse extends Exception
{
	public PortInUse(Throwable cause)
	{
		super(cause);
	}

	@Override
	public String toString()
	{
		return "The serial port is in use!";
	}
}
