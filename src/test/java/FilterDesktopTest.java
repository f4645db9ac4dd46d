/*
 * Drives a real FilterDesktop the way a user would: it fires menu action commands, answers the
 * modal dialogs through the Dialogs helpers, and reads the private fields "filters", "links",
 * "frame" and "projectorScreen" by reflection to check the result. Each test gets a fresh desktop
 * from the constructor. add() depends on the desktop appending each new filter to the end of its
 * list. The projector test runs the desktop's own Runnable on a daemon thread and waits for it to
 * push a frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The main program: its window, its menus' jobs and the update thread.
 */
public class FilterDesktopTest {

	private final FilterDesktop desktop;

	public FilterDesktopTest() throws Exception {
		// The robot filters open the serial ports; point them at files first.
		Fixture.port(9);
		Fixture.port(10);
		// The desktop is built only after both port properties are set. Fixture.port sets each
		// property once per run, so later tests reuse the same files.
		desktop = new FilterDesktop();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// The lookup is on FilterDesktop.class rather than o's class, so the field must be
		// declared on FilterDesktop itself. setAccessible lets private fields be read.
		Field f = FilterDesktop.class.getDeclaredField(name);
		f.setAccessible(true);
		// The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
		// assigns the result.
		return (T) f.get(o);
	}

	private List<EffectFilter> filters() throws Exception {
		return field(desktop, "filters");
	}

	private EffectFilter add(String command) throws Exception {
		// The command string is the same one the menu item carries, such as "add_invert", so this
		// takes the same path as a click.
		desktop.actionPerformed(new ActionEvent(this, 0, command));
		// The filter list is fetched by reflection twice, once for the size and once for the
		// element.
		return filters().get(filters().size() - 1);
	}

	private JFrame frame() throws Exception {
		return field(desktop, "frame");
	}

	// Picks, in each combo box of the dialog, the item that starts with the given text, then OK.
	private void answer(Runnable dialog, String... items) throws Exception {
		Dialogs.answer(dialog, d -> {
			// The b-th prefix is applied to the b-th combo box, in the order findAll returns the
			// boxes.
			List<JComboBox> boxes = Dialogs.findAll(d, JComboBox.class);
			for (int b = 0; b < items.length; b++)
				for (int i = 0; i < boxes.get(b).getItemCount(); i++)
					if (((String) boxes.get(b).getItemAt(i)).startsWith(items[b]))
						boxes.get(b).setSelectedIndex(i);
			Dialogs.click(d, "OK");
		});
	}

	@Test
	public void itStartsWithABaseFilterInTheFilterSystemWindow() throws Exception {
		assertEquals("Filter System", frame().getTitle());
		// Later tests use menu 1 as the source of "add_" items and menu 2 as the links menu.
		assertEquals(3, frame().getJMenuBar().getMenuCount());
		assertEquals(1, filters().size());
		assertEquals(EffectFilter.class, filters().get(0).getClass());
		// The base filter's window is a direct child of the content pane, not of some inner
		// container.
		assertSame(frame().getContentPane(), filters().get(0).getWindow().getParent());
	}

	@Test
	public void makeConnectionLinksAnOutputIntoAnInputReplacingTheOldLink() throws Exception {
		EffectFilter base = filters().get(0);
		base.setName("Base");
		EffectFilter invert = add("add_invert");
		invert.setName("Invert");
		EffectFilter display = add("add_display");
		display.setName("Display");
		// The first box picks the filter that receives the link and the second picks its source,
		// so display's input 0 comes from invert.
		answer(desktop::makeConnection, "Display:", "Invert:");
		assertSame(invert, display.getInputs()[0].getSource());
		answer(desktop::makeConnection, "Display:", "Base:");
		assertSame(base, display.getInputs()[0].getSource());
		List<FilterLink> links = field(desktop, "links");
		// Reconnecting the same input replaces the old link rather than adding one, so exactly one
		// link and one arrow remain.
		assertEquals(1, links.size());
		assertEquals(1, desktop.getArrows().size());
		// Links > Draw Links turns the arrows off
		LinkDisplayDesktop pane = (LinkDisplayDesktop) frame().getContentPane();
		assertTrue(pane.drawingLinks);
		// The second leaf item of the links menu toggles drawingLinks off.
		menuItems(frame().getJMenuBar().getMenu(2)).get(1).doClick();
		assertTrue(!pane.drawingLinks);
	}

	@Test
	public void renameFilterRetitlesTheChosenFilter() throws Exception {
		EffectFilter shrink = add("add_shrink");
		shrink.setName("Shrinker");
		Dialogs.answer(desktop::renameFilter, d -> {
			Dialogs.find(d, JComboBox.class).setSelectedItem("Shrinker");
			Dialogs.find(d, JTextArea.class).setText("Small");
			Dialogs.click(d, "OK");
		});
		assertEquals("Small", shrink.getName());
		assertEquals("Small", shrink.getWindow().getTitle());
	}

	@Test
	public void closingAFiltersWindowRemovesTheFilter() throws Exception {
		EffectFilter blur = add("add_blur");
		// Closing the internal frame is enough to remove the filter, so only the base filter is
		// left.
		blur.getWindow().setClosed(true);
		assertEquals(1, filters().size());
		assertTrue(!filters().contains(blur));
	}

	@Test
	public void saveThenLoadBringsBackFiltersSettingsAndLinks() throws Exception {
		EffectFilter slider = add("add_value_slider");
		Dialogs.find(slider.getWindow(), JSlider.class).setValue(30);
		EffectFilter invert = add("add_invert");
		Fixture.link(slider, invert, 0);
		EffectFilter note = add("add_note");
		Dialogs.find(note.getWindow(), JTextArea.class).setText("calibrate at noon");
		EffectFilter calibration = add("add_manual_calibration");
		Dialogs.findAll(calibration.getWindow(), JSlider.class).get(2).setValue(150);
		File saved = File.createTempFile("desktop", ".ser");
		saved.deleteOnExit();
		Dialogs.answer(desktop::doSave, d -> {
			Dialogs.find(d, JFileChooser.class).setSelectedFile(saved);
			Dialogs.find(d, JFileChooser.class).approveSelection();
		});
		Dialogs.answer(desktop::doLoad, d -> {
			Dialogs.find(d, JFileChooser.class).setSelectedFile(saved);
			Dialogs.find(d, JFileChooser.class).approveSelection();
		});
		List<EffectFilter> loaded = filters();
		// Five filters: the base plus the four added above, in their original order, which is why
		// index 2 is the invert.
		assertEquals(5, loaded.size());
		EffectFilter newInvert = loaded.get(2);
		assertTrue(newInvert != invert);
		assertSame(loaded.get(1), newInvert.getInputs()[0].getSource());
		// The slider set to 30 outputs 0.3, and the invert negates it, giving -0.3. This proves
		// both the setting and the link were restored.
		assertEquals(-0.3, Fixture.at(Fixture.pull(newInvert), 0, 0, 0), 1e-9);
		assertEquals("calibrate at noon", Dialogs.find(loaded.get(3).getWindow(), JTextArea.class).getText());
		assertEquals(150, Dialogs.findAll(loaded.get(4).getWindow(), JSlider.class).get(2).getValue());
		// Loaded windows are placed back into the same content pane.
		assertSame(frame().getContentPane(), newInvert.getWindow().getParent());
	}

	/**
	 * Flattens submenus depth first, keeping menu order, so a position in this list is not a
	 * position in the menu.
	 */
	private static List<JMenuItem> menuItems(JMenu menu) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) instanceof JMenu)
				items.addAll(menuItems((JMenu) menu.getItem(i)));
			else
				items.add(menu.getItem(i));
		}
		return items;
	}

	@Test
	public void everyFilterTheMenusAddSurvivesSaveAndLoad() throws Exception {
		List<String> added = new ArrayList<String>();
		for (JMenuItem item : menuItems(frame().getJMenuBar().getMenu(1)))
			if (item.getActionCommand().startsWith("add_")) {
				added.add(item.getActionCommand());
				item.doClick();
			}
		// 59 add commands, and together with the base filter that makes 60 filters.
		assertEquals(59, added.size());
		assertEquals(60, filters().size());
		File saved = File.createTempFile("desktop", ".ser");
		saved.deleteOnExit();
		List<EffectFilter> before = new ArrayList<EffectFilter>(filters());
		desktop.saveDesktop(saved);
		desktop.loadDesktop(saved);
		assertEquals(60, filters().size());
		// Disjointness shows that loading builds new filter instances instead of reusing the old
		// ones.
		assertTrue(Collections.disjoint(before, filters()));
		// Exactly 60 internal frames remain, so the old windows were removed when the file was
		// loaded.
		assertEquals(60, ((JDesktopPane) frame().getContentPane()).getAllFrames().length);
	}

	@Test
	public void projectorOutputMirrorsTheChosenDisplay() throws Exception {
		EffectFilter display = add("add_display");
		display.setName("Show");
		// An 8x8 image with red at 1 and the other channels at -1.
		Fixture.link(Fixture.image(8, 8, 1, -1, -1), display, 0);
		answer(desktop::selectProjectorOutput, "Show");
		Thread updates = new Thread(desktop);
		// As a daemon thread, the update loop cannot keep the JVM alive after the test ends.
		updates.setDaemon(true);
		updates.start();
		Thread.sleep(300);
		FloatImageScreen projected = field(desktop, "projectorScreen");
		assertNotNull(projected);
		assertEquals(8, projected.getImage().getWidth());
		// A channel value of 1.0 maps to 254, not 255. So pure red reads 0xFE0000 once the alpha
		// byte is masked off.
		assertEquals(254 << 16, projected.getImage().getRGB(3, 3) & 0xffffff);
	}
}
