/*
 * Lets tests find and work the program's windows as a user would. all walks a component tree,
 * while dialog and frame poll the open windows until one shows what is wanted. answer types into a
 * dialog and presses a button on the event thread, and click posts a mouse click. ExitTrap records
 * a System.exit instead of letting it end the JVM. dialog and frame are called from the test
 * thread and read Swing state off the event thread.
 */
package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helper: finds showing dialogs and components, the way a person would see them. */
public class Ui
{
	/**
	 * Depth first through every nested container, each parent before its children; the root itself
	 * is never included.
	 */
	public static <T extends Component> List<T> all(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Container)
			{
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/** Waits for a showing dialog that holds the text, in a label or an option pane message. */
	public static JDialog dialog(String text, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		// Polls every 50 ms; the first matching window in Window.getWindows order is returned.
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && holds((JDialog) w, text))
				{
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog showing \"" + text + "\"");
	}

	private static boolean holds(JDialog d, String text)
	{
		for (JOptionPane pane : all(d.getContentPane(), JOptionPane.class))
		{
			// String.valueOf turns a null or non-string message into text, so this check never
			// throws.
			if (String.valueOf(pane.getMessage()).contains(text))
			{
				return true;
			}
		}
		for (JLabel label : all(d.getContentPane(), JLabel.class))
		{
			if (label.getText() != null && label.getText().contains(text))
			{
				return true;
			}
		}
		return false;
	}

	/** Types the text into the dialog's text field, if any, then presses its button. */
	public static void answer(final JDialog d, final String typed, final String button) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// With typed null the button is pressed without touching any field.
				if (typed != null)
				{
					// Swing field, or the AWT TextField that EditValueDialog uses
					List<JTextComponent> swing = all(d.getContentPane(), JTextComponent.class);
					if (swing.isEmpty())
					{
						// Only the first field is filled; with neither kind present this throws an
						// IndexOutOfBoundsException.
						all(d.getContentPane(), TextComponent.class).get(0).setText(typed);
					}
					else
					{
						swing.get(0).setText(typed);
					}
				}
				for (AbstractButton b : all(d.getContentPane(), AbstractButton.class))
				{
					// The button is matched by its exact text; doClick runs its action listeners
					// at once, here on the event thread.
					if (button.equals(b.getText()))
					{
						b.doClick();
						return;
					}
				}
				throw new AssertionError("no button " + button);
			}
		});
	}

	/** Waits for a showing frame of the class. */
	public static <T extends Window> T frame(Class<T> type, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (type.isInstance(w) && w.isShowing())
				{
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/** A mouse click, for the buttons and panels that listen for mouse events rather than actions. */
	public static void click(final Component c)
	{
		// Posted with invokeLater, so the caller does not wait while a handler that opens a modal
		// dialog runs.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// A single click at 1,1 with no modifiers, dispatched to this component only, so
				// only its own mouse listeners receive it.
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			}
		});
	}

	/**
	 * Turns System.exit into a SecurityException and notes it, until closed. JFrame's
	 * setDefaultCloseOperation(EXIT_ON_CLOSE) asks too, so make the frames before.
	 */
	static final class ExitTrap extends SecurityManager implements AutoCloseable
	{
		/**
		 * volatile because checkExit may run on the event thread while the test thread reads the
		 * flag.
		 */
		volatile boolean exited;

		ExitTrap()
		{
			System.setSecurityManager(this);
		}

		/**
		 * Every other permission is allowed, so only System.exit behaves differently while the
		 * trap is set.
		 */
		@Override
		public void checkPermission(Permission permission)
		{
		}

		@Override
		public void checkExit(int status)
		{
			exited = true;
			throw new SecurityException("System.exit(" + status + ")");
		}

		@Override
		public void close()
		{
			System.setSecurityManager(null);
		}
	}
}
