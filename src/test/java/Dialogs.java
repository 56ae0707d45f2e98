import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program as main builds it, presses its buttons and answers its dialogs from a test.
 */
public class Dialogs {
	static final long LIMIT = 30000;

	/**
	 * Runs main, answers the read.me message it shows and returns that message's text.
	 */
	static String start() throws Exception {
		if(HexographyMapDesigner.getFrame() != null){
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run(){
					HexographyMapDesigner.getFrame().dispose();
				}
			});
		}
		Thread main = new Thread(){
			public void run(){
				HexographyMapDesigner.main(null);
			}
		};
		main.start();
		String message = answer(null, "OK");
		main.join(LIMIT);
		return message;
	}

	/**
	 * Presses a button of the window, without waiting for what it opens.
	 */
	static void press(final String text){
		final AbstractButton button = find(HexographyMapDesigner.getFrame(), AbstractButton.class, text);
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				button.doClick();
			}
		});
	}

	/**
	 * Waits for a dialog to show, puts the value into its file chooser (and approves it), colour
	 * chooser, text field or list, then presses the button. Returns the message of an option
	 * pane, else null.
	 */
	static String answer(final Object value, final String button) throws Exception {
		final String[] message = new String[1];
		boolean shown = until(new Callable<Boolean>(){
			public Boolean call() throws Exception {
				for(final Window w : Window.getWindows()){
					if(w instanceof JDialog && w.isShowing()){
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run(){
								fill(w, value, button, message);
							}
						});
						return true;
					}
				}
				return false;
			}
		});
		if(!shown){
			throw new AssertionError("no dialog showed to answer " + button);
		}
		return message[0];
	}

	private static void fill(Window w, Object value, String button, String[] message){
		JFileChooser fc = find(w, JFileChooser.class, null);
		if(fc != null){
			fc.setSelectedFile((File) value);
			fc.approveSelection();
			return;
		}
		JOptionPane pane = find(w, JOptionPane.class, null);
		if(pane != null){
			message[0] = String.valueOf(pane.getMessage());
		}
		if(value instanceof Color){
			find(w, JColorChooser.class, null).setColor((Color) value);
		}else if(find(w, JComboBox.class, null) != null){
			find(w, JComboBox.class, null).setSelectedItem(value);
		}else if(value != null){
			find(w, JTextField.class, null).setText((String) value);
		}
		find(w, AbstractButton.class, button).doClick();
	}

	/**
	 * The first component of the type, and with the text when one is given, below c.
	 */
	static <T> T find(Component c, Class<T> type, String text){
		if(type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))){
			return type.cast(c);
		}
		if(c instanceof Container){
			for(Component child : ((Container) c).getComponents()){
				T found = find(child, type, text);
				if(found != null){
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Polls until the condition holds or the time limit is past, and tells which.
	 */
	static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + LIMIT;
		while(!condition.call()){
			if(System.currentTimeMillis() > end){
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}
}
