/*
 * The library's NoSuchPortException is kept as the cause, while toString returns only the fixed
 * text and leaves it out.
 */
package serialException;

/**
 * Thrown by SerialTool.openPort when no port has the given name. toString gives the short message
 * shown to the user.
 */
public class NoSuchPort extends Exception
{
	public NoSuchPort(Throwable cause)
	{
		super(cause);
	}

	@Override
	public String toString()
	{
		return "No such serial port!";
	}
}
