import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs a call that opens a modal dialog and answers the dialog as a user would.
 */
class Dialogs {

	static void answer(Runnable opener, Consumer<Dialog> user) throws Exception {
		Thread call = new Thread(opener);
		call.start();
		Dialog dialog = null;
		for (int i = 0; i < 400 && dialog == null; i++) {
			Thread.sleep(25);
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					dialog = (Dialog) w;
		}
		// Let the dialog finish showing first: JOptionPane clears its answer once it is shown.
		Thread.sleep(200);
		final Dialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> user.accept(shown));
		call.join(20000);
	}

	/** Puts the filter's window on a desktop in a showing frame, as FilterDesktop does. */
	static void show(EffectFilter filter) {
		JFrame frame = new JFrame("Test desktop");
		JDesktopPane desktop = new JDesktopPane();
		frame.setContentPane(desktop);
		frame.setSize(640, 480);
		desktop.add(filter.getWindow());
		frame.setVisible(true);
	}

	/** The first component of the type inside c, depth first. */
	static <T extends Component> T find(Container c, Class<T> type) {
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Every component of the type inside c, depth first. */
	static <T extends Component> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	/** Picks item index in the dialog's first combo box and presses OK. */
	static Consumer<Dialog> choose(int index) {
		return d -> {
			find(d, JComboBox.class).setSelectedIndex(index);
			click(d, "OK");
		};
	}

	/** Clicks the button labelled text inside c. */
	static void click(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				((AbstractButton) child).doClick();
			else if (child instanceof Container)
				click((Container) child, text);
		}
	}
}
