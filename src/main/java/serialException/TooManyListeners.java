/*
 * Wraps the failure from registering a listener as its cause; toString returns a fixed message
 * instead of the cause.
 */
package serialException;

/**
 * Thrown by SerialTool.addListener when the port already has a listener. toString gives the short
 * message shown to the user.
 */
public class TooManyListeners extends Exception
{
	public TooManyListeners(Throwable cause)
	{
		super(cause);
	}

	@Override
	public String toString()
	{
		return "The serial port already has a listener!";
	}
}
