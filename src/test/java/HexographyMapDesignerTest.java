/*
 * Drives the program end to end, one test per job, through the real window that main builds.
 * Before each test Dialogs.start shows a new window, and the test finds the map and tile panel in
 * it. Buttons are pressed and dialogs answered through Dialogs, while a Robot moves the real
 * pointer wherever the map reads its position. Results are polled rather than read once: the map's
 * text from HexTiles.toString on the event thread, or a file's bytes on disk. HOME is emptied once
 * for the whole class, so the tile library built by the first start carries over to later tests,
 * and tests can leave sets behind.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test a job of the program, each through the window that main builds, with the real pointer
 * where the program reads it.
 */
public class HexographyMapDesignerTest {
	/**
	 * The program takes its home from user.home, and the child JVM in the Factory Reset test is
	 * started with this same folder as its home.
	 */
	static final File HOME = new File(System.getProperty("user.home"));
	/**
	 * The library folder under HOME that the tests read: read.me, Output.txt and the Tilesets
	 * folder sit here.
	 */
	static final File LIBRARY = new File(HOME, "Library/Application Support/Hex Tiles Library");
	static final File TILESETS = new File(LIBRARY, "Tilesets");
	/**
	 * Expected twice: as the lines of read.me on disk and inside the message that start answers.
	 */
	static final String[] README = {"Clicking or dragging the mouse through any",
			"hexagon will place tiles directly into the map.",
			"From there the image selected will be placed.",
			"To delete any tiles, simply right click the mouse."};
	/**
	 * Text of the read.me dialog answered by Dialogs.start, set again before each test.
	 */
	String message;
	JFrame frame;
	HexTiles map;
	TilePanel tiles;
	Robot robot;

	@BeforeAll
	static void freshHome(){
		// Runs once before all tests, so the first start must build the library from nothing;
		// later starts in this JVM find it in place.
		new ImportExportTools(null, null).deleteRecursively(HOME);
		HOME.mkdirs();
	}

	@BeforeEach
	void startProgram() throws Exception {
		// start disposes any window left by the previous test, so each test begins with a fresh
		// frame and map.
		message = Dialogs.start();
		frame = HexographyMapDesigner.getFrame();
		map = Dialogs.find(frame, HexTiles.class, null);
		tiles = Dialogs.find(frame, TilePanel.class, null);
		robot = new Robot();
		// Puts 20 ms between robot events so the event thread keeps pace with the pointer.
		robot.setAutoDelay(20);
	}

	@Test
	void startMakesTheLibraryAndShowsTheWindow() throws Exception {
		File[] colors = new File(TILESETS, "Solid Colors").listFiles();
		// Each of the 17 Solid Colors tiles is a folder holding three image sizes and a Meta.txt.
		assertEquals(17, colors.length);
		for(File tile : colors){
			for(String file : new String[]{"small.png", "medium.png", "large.png", "Meta.txt"}){
				assertTrue(new File(tile, file).isFile(), tile + "/" + file);
			}
		}
		assertEquals(Arrays.asList(README), Files.readAllLines(new File(LIBRARY, "read.me").toPath()));
		for(String line : README){
			assertTrue(message.contains(line), message);
		}
		assertTrue(frame.isShowing());
		assertEquals(9, Dialogs.find(frame, ImportExportTools.class, null).getComponentCount());
		assertEquals(17, buttons("Solid Colors").getComponentCount());
		assertTrue(map.isShowing());
		String output = new String(Files.readAllBytes(new File(LIBRARY, "Output.txt").toPath()));
		// The session log must hold a header followed by today's date, such as 2 digits of month
		// and day after the year.
		assertTrue(output.contains("New Session:\n\n" + new SimpleDateFormat("yyyy/MM/dd").format(new Date())), output);
	}

	@Test
	void newMapTakesValidSizesOnly() throws Exception {
		newMap("10, 8");
		// Each answer is refused: "abc" is not a size, "3, 3" is a size the program turns down,
		// and "" is empty.
		for(String bad : new String[]{"abc", "3, 3", ""}){
			Dialogs.press("New");
			Dialogs.answer(bad, "OK");
			robot.waitForIdle();
			// The map must still read 10 by 8 after each refused answer, so no bad size replaced
			// the map.
			untilMap("[10:8]\n");
		}
	}

	@Test
	void leftClickOnATileSelectsIt() throws Exception {
		assertNull(map.getSelected());
		pickFirstTile();
		// Choosing a tile changes the window's pointer to a custom cursor.
		assertEquals(Cursor.CUSTOM_CURSOR, frame.getCursor().getType());
	}

	@Test
	void rightClickOnATilePicksACustomColour() throws Exception {
		newMap("6, 6");
		// Button 3 is the right button; on a tile button it opens a colour chooser instead of
		// selecting the tile.
		click(center(firstTileButton()), InputEvent.BUTTON3_DOWN_MASK);
		Dialogs.answer(new Color(10, 200, 30), "OK");
		waitForSelection();
		click(hex(2, 2), InputEvent.BUTTON1_DOWN_MASK);
		// The map writes the colour as hex RGBA: 10, 200, 30 and alpha 255 give 0a, c8, 1e, ff.
		untilMap("[6:6]\n[2:2],custom:0ac81eff");
	}

	@Test
	void clickAndDragPaintTheHexesUnderThePointer() throws Exception {
		String tile = paintFirstHex("10, 8");
		// along a line 10 px below the centres of (1, 2) and (3, 2), through (2, 2)
		Point from = hex(1, 2), to = hex(3, 2);
		robot.mouseMove(from.x, from.y + 10);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// Steps of 5 px give the map a drag event inside each hex along the line, so none is
		// skipped.
		for(int x = from.x; x <= to.x; x += 5){
			robot.mouseMove(x, from.y + 10);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Hex (0, 0) is still there from paintFirstHex, ahead of the three dragged hexes.
		untilMap("[10:8]\n[0:0]," + tile + "_[1:2]," + tile + "_[2:2]," + tile + "_[3:2]," + tile);
	}

	@Test
	void rightClickOnTheMapErases() throws Exception {
		newMap("10, 8");
		String tile = pickFirstTile();
		for(int x = 1; x <= 3; x++){
			click(hex(x, 2), InputEvent.BUTTON1_DOWN_MASK);
		}
		untilMap("[10:8]\n[1:2]," + tile + "_[2:2]," + tile + "_[3:2]," + tile);
		// Kept so the test can show that a right click on the map swaps the cursor.
		Cursor tileCursor = frame.getCursor();
		click(hex(3, 2), InputEvent.BUTTON3_DOWN_MASK);
		untilMap("[10:8]\n[1:2]," + tile + "_[2:2]," + tile);
		assertNotSame(tileCursor, frame.getCursor());
		// After the right click a left click removes a tile too, so the right click left the
		// pointer in erase mode.
		click(hex(1, 2), InputEvent.BUTTON1_DOWN_MASK);
		untilMap("[10:8]\n[2:2]," + tile);
	}

	@Test
	void saveAsksForAFileOnceAndSaveAsAlways() throws Exception {
		// The chooser is given only "town"; the program adds the .map extension.
		String tile = paintAndSave("town");
		File town = new File(HOME, "town.map");
		assertEquals("town", frame.getTitle());

		click(hex(1, 1), InputEvent.BUTTON1_DOWN_MASK);
		String painted = "[6:6]\n[0:0]," + tile + "_[1:1]," + tile;
		untilMap(painted);
		// No dialog is answered here: once the map has a file, Save writes to it straight away.
		Dialogs.press("Save");
		untilFile(town, painted + "\n");

		Dialogs.press("Save As");
		Dialogs.answer(new File(HOME, "other.map"), "Save");
		untilFile(new File(HOME, "other.map"), painted + "\n");
		assertEquals("other.map", frame.getTitle());

		// a dot in the folder's name is no extension
		File dotted = new File(HOME, "my.maps");
		dotted.mkdirs();
		Dialogs.press("Save As");
		Dialogs.answer(new File(dotted, "third"), "Save");
		untilFile(new File(dotted, "third.map"), painted + "\n");

		// a folder that is not there: the map stays unsaved and the user is told
		Dialogs.press("Save As");
		// The error message is its own dialog, answered after the chooser closes.
		Dialogs.answer(new File(HOME, "missing/fourth"), "Save");
		assertTrue(Dialogs.answer(null, "OK").startsWith("The map could not be saved"));
		// The title and the unsaved flag stay as they were after the save to "third".
		assertEquals("third", frame.getTitle());
		assertTrue(ImportExportTools.getNeedsToBeSaved());
	}

	@Test
	void anOpenedMapShowsItsTilesAndSavesTheSameText() throws Exception {
		// One tile from the library and one custom colour; the file ends in a newline, which
		// untilMap trims off before comparing.
		String text = "[6:6]\n[1:1]," + firstTile() + "_[2:3],custom:0ac81eff\n";
		final File opened = new File(HOME, "opened.map");
		Files.write(opened.toPath(), text.getBytes());
		// The time is set to zero so the poll below can see Save rewrite the file even though the
		// text does not change.
		opened.setLastModified(0);
		Dialogs.press("Open");
		Dialogs.answer(opened, "Open");
		untilMap(text.trim());
		assertEquals("opened.map", frame.getTitle());
		Dialogs.press("Save");
		assertTrue(Dialogs.until(new Callable<Boolean>(){
			public Boolean call(){
				return opened.lastModified() > 0;
			}
		}));
		untilFile(opened, text);

		// a new map has no file, so Save asks for one
		newMap("5, 5");
		Dialogs.press("Save");
		Dialogs.answer(new File(HOME, "fresh"), "Save");
		untilFile(new File(HOME, "fresh.map"), "[5:5]\n\n");
		// Saving the new map to fresh.map leaves the file of the earlier map as it was.
		assertEquals(text, new String(Files.readAllBytes(opened.toPath())));

		// a tile whose asset is gone, or an entry that is not one, replaces no other tile
		Files.write(opened.toPath(), "[6:6]\n[0:0],custom:0ac81eff_[1:1],/Gone/small.png_junk\n".getBytes());
		Dialogs.press("Open");
		Dialogs.answer(opened, "Open");
		// The bad entries bring up one message; only the valid custom hex (0, 0) is loaded.
		Dialogs.answer(null, "OK");
		untilMap("[6:6]\n[0:0],custom:0ac81eff");
	}

	@Test
	void closeClearsTheMapWithoutSaving() throws Exception {
		String tile = paintAndSave("closed");
		File closed = new File(HOME, "closed.map");
		click(hex(1, 1), InputEvent.BUTTON1_DOWN_MASK);
		untilMap("[6:6]\n[0:0]," + tile + "_[1:1]," + tile);
		Dialogs.press("Close");
		untilMap("[0:0]\n");
		assertEquals("[6:6]\n[0:0]," + tile + "\n", new String(Files.readAllBytes(closed.toPath())));
	}

	@Test
	void importTilesMakesHexTilesOfAFolderOfPngs() throws Exception {
		File forest = folder("Forest", "sand");
		// 400 by 300 sets the Original Size line; notes.txt is no png and broken.png cannot be
		// decoded.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(forest, "tree.png"));
		Files.write(new File(forest, "notes.txt").toPath(), "not a tile".getBytes());
		Files.write(new File(forest, "broken.png").toPath(), "not an image".getBytes());
		Dialogs.press("Import Tiles");
		Dialogs.answer(forest, "Open");
		waitForTab("Forest");
		// Two buttons: sand.png from folder and tree.png, with the two bad files skipped.
		assertEquals(2, buttons("Forest").getComponentCount());
		File tree = new File(TILESETS, "Forest/tree");
		String[] sizes = {"large", "medium", "small"};
		for(int i = 0; i < 3; i++){
			BufferedImage img = ImageIO.read(new File(tree, sizes[i] + ".png"));
			// Worked sizes: i = 0 gives large at 250, i = 1 medium at 200, i = 2 small at 150.
			assertEquals(250 - 50 * i, img.getWidth());
			assertEquals(250 - 50 * i, img.getHeight());
			// hex-framed: clear in the corner, filled in the middle
			assertEquals(0, img.getRGB(0, 0) >>> 24);
			assertEquals(255, img.getRGB(img.getWidth() / 2, img.getHeight() / 2) >>> 24);
		}
		assertEquals(Arrays.asList("Tile name = tree", "Source = " + forest.getAbsolutePath(), "Original Size = 400 x 300"),
				Files.readAllLines(new File(tree, "Meta.txt").toPath()));
		assertFalse(new File(TILESETS, "Forest/notes").exists());
		assertFalse(new File(TILESETS, "Forest/broken").exists());
	}

	@Test
	void aFolderDroppedOnTheWindowIsImported() throws Exception {
		// The import panel, the tile panel and the map each take a dropped folder; each folder
		// holds one png, dune.
		JComponent[] targets = {Dialogs.find(frame, ImportExportTools.class, null), tiles, map};
		for(int i = 0; i < targets.length; i++){
			final List<File> dropped = Arrays.asList(folder("Dropped" + i, "dune"));
			assertTrue(drop(targets[i], new Transferable(){
				public DataFlavor[] getTransferDataFlavors(){
					return new DataFlavor[]{DataFlavor.javaFileListFlavor};
				}
				public boolean isDataFlavorSupported(DataFlavor flavor){
					return DataFlavor.javaFileListFlavor.equals(flavor);
				}
				public Object getTransferData(DataFlavor flavor){
					return dropped;
				}
			}));
			waitForTab("Dropped" + i);
		}
		int tabs = tiles.getTabCount();
		// A StringSelection offers only string flavours, so canImport refuses it and no tab is
		// added.
		assertFalse(drop(map, new StringSelection(HOME.getAbsolutePath())));
		assertEquals(tabs, tiles.getTabCount());
	}

	@Test
	void exportDrawsBordersOnlyWhenAsked() throws Exception {
		paintFirstHex("6, 6");
		String[] answers = {"Yes", "No"};
		for(int i = 0; i < 2; i++){
			Dialogs.press("Export to Image");
			// The first dialog asks whether to draw borders; the png is then named after the
			// answer, as Yes.png and No.png.
			Dialogs.answer(null, answers[i]);
			File png = new File(HOME, answers[i] + ".png");
			Dialogs.answer(png, "Save");
			// the image is written once the chooser closes, before the button's handler ends
			robot.waitForIdle();
			BufferedImage img = ImageIO.read(png);
			// The corner pixel stays clear, while (45, 75) falls in the painted hex (0, 0) and is
			// opaque.
			assertEquals(0, img.getRGB(2, 2) >>> 24);
			assertEquals(255, img.getRGB(45, 75) >>> 24);
			// the top edge of the empty hex (1, 1)
			assertEquals(i == 0 ? 0xff000000 : 0, img.getRGB(90, 75));
		}
	}

	@Test
	void factoryResetKeepsOnlySolidColors() throws Exception {
		// An extra set is made on disk, which the reset must remove.
		new File(TILESETS, "Extra/tile").mkdirs();
		Dialogs.press("Factory Reset");
		Dialogs.answer(null, "Yes");
		Dialogs.answer(null, "OK");
		// The reset replaces the window, and waitForNewFrame checks that the old one was disposed.
		waitForNewFrame();
		assertEquals(Arrays.asList("Solid Colors"), Arrays.asList(TILESETS.list()));
		String output = new String(Files.readAllBytes(new File(LIBRARY, "Output.txt").toPath()));
		// The header appears at most once, so the reset began no new session in the log.
		assertEquals(output.indexOf("New Session"), output.lastIndexOf("New Session"));

		// at exit the window that a reset replaced writes nothing over the map it had open
		File kept = new File(HOME, "kept.map");
		Files.write(kept.toPath(), "[5:5]\n".getBytes());
		// The child runs this class's main with the same class path and home; inheritIO shows its
		// output here.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + HOME, getClass().getName(), kept.getPath()).inheritIO().start();
		child.waitFor();
		// The file holds what the child wrote last, so the replaced window did not save its map
		// over it at exit.
		assertEquals("[6:6]\n", new String(Files.readAllBytes(kept.toPath())));
	}

	/**
	 * Run by the Factory Reset test in a JVM of its own: opens the map, resets, writes other text
	 * to the map's file and exits.
	 */
	public static void main(String[] args) throws Exception {
		// The finally ends the child JVM even when a step throws, since the window's threads would
		// otherwise keep it running.
		try{
			Dialogs.start();
			Dialogs.press("Open");
			Dialogs.answer(new File(args[0]), "Open");
			Dialogs.press("Factory Reset");
			Dialogs.answer(null, "Yes");
			Dialogs.answer(null, "OK");
			// Written after the reset; if the old window saved at exit, this text would be
			// replaced.
			Files.write(new File(args[0]).toPath(), "[6:6]\n".getBytes());
		}finally{
			System.exit(0);
		}
	}

	@Test
	void clearTileSetsRemovesTheChosenSet() throws Exception {
		new File(TILESETS, "Alpha").mkdirs();
		new File(TILESETS, "Beta").mkdirs();
		Dialogs.press("Clear Tile Sets");
		// Cancel leaves every set on disk and the window open.
		Dialogs.answer(null, "Cancel");
		robot.waitForIdle();
		assertTrue(new File(TILESETS, "Alpha").exists());
		assertTrue(frame.isShowing());
		Dialogs.press("Clear Tile Sets");
		// "Alpha" is chosen in the dialog's list; the next answer closes the message that follows.
		Dialogs.answer("Alpha", "OK");
		Dialogs.answer(null, "OK");
		waitForNewFrame();
		assertFalse(new File(TILESETS, "Alpha").exists());
		assertTrue(new File(TILESETS, "Beta").exists());
	}

	@Test
	void cancelOnCloseKeepsTheWindowOpen() throws Exception {
		// Marks the map unsaved so that closing the window asks to save.
		ImportExportTools.setNeedsToBeSaved(true);
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// Sent later on the event thread, since the Save? dialog blocks it until answered
				// from the test thread.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals("Save?", Dialogs.answer(null, "Cancel"));
		robot.waitForIdle();
		assertTrue(frame.isShowing());
	}

	void newMap(String size) throws Exception {
		Dialogs.press("New");
		Dialogs.answer(size, "OK");
		// "10, 8" becomes the empty map's header "[10:8]" and a newline.
		untilMap("[" + size.replace(", ", ":") + "]\n");
	}

	/**
	 * Paints hex (0, 0) of a new map of the size with the first tile. Returns the tile's name in
	 * the map.
	 */
	String paintFirstHex(String size) throws Exception {
		newMap(size);
		String tile = pickFirstTile();
		click(hex(0, 0), InputEvent.BUTTON1_DOWN_MASK);
		untilMap("[" + size.replace(", ", ":") + "]\n[0:0]," + tile);
		return tile;
	}

	/**
	 * Paints hex (0, 0) of a new 6 x 6 map and saves the map as name.map, the chooser answered
	 * with the name alone. Returns the tile's name in the map.
	 */
	String paintAndSave(String name) throws Exception {
		String tile = paintFirstHex("6, 6");
		Dialogs.press("Save");
		Dialogs.answer(new File(HOME, name), "Save");
		untilFile(new File(HOME, name + ".map"), "[6:6]\n[0:0]," + tile + "\n");
		return tile;
	}

	JPanel buttons(String tab){
		// Each tab holds a scroll pane whose view is the panel of tile buttons.
		return (JPanel) ((JScrollPane) tiles.getComponentAt(tiles.indexOfTab(tab))).getViewport().getView();
	}

	/**
	 * The name a map gives the first Solid Colors tile.
	 */
	String firstTile(){
		String folder = ((JButton) buttons("Solid Colors").getComponent(0)).getActionCommand();
		// The button's action command is the tile's folder; cutting off the Tilesets path and
		// adding /small.png gives the form the map text uses.
		return folder.substring(TILESETS.getAbsolutePath().length()) + "/small.png";
	}

	/**
	 * Shows the Solid Colors tab and returns its first tile button.
	 */
	Component firstTileButton() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable(){
			public void run(){
				// Done on the event thread, as the tab must show before its button can be clicked
				// on screen.
				tiles.setSelectedIndex(tiles.indexOfTab("Solid Colors"));
			}
		});
		return buttons("Solid Colors").getComponent(0);
	}

	String pickFirstTile() throws Exception {
		click(center(firstTileButton()), InputEvent.BUTTON1_DOWN_MASK);
		waitForSelection();
		return firstTile();
	}

	/**
	 * Also waits for the tile button's handler to end, as it moves the pointer away and back.
	 */
	void waitForSelection() throws Exception {
		assertTrue(Dialogs.until(new Callable<Boolean>(){
			public Boolean call(){
				return map.getSelected() != null;
			}
		}));
		robot.waitForIdle();
	}

	/**
	 * The centre of a hex on the screen, laid out as HexTile lays it out.
	 */
	Point hex(int x, int y){
		Point p = map.getLocationOnScreen();
		int s = HexTiles.HexTile.s, a = HexTiles.HexTile.a;
		// Worked: x = 1, y = 2 moves 2 * (3s/2) right and 0 + 6a down; x = 2, y = 2 moves 3 *
		// (3s/2) right and a + 6a down, so odd columns sit half a hex lower.
		p.translate((x + 1) * (3 * s / 2), ((x + 1) % 2) * a + 2 * (y + 1) * a);
		return p;
	}

	Point center(Component c){
		Point p = c.getLocationOnScreen();
		p.translate(c.getWidth() / 2, c.getHeight() / 2);
		return p;
	}

	/**
	 * Waits for the click to be handled before the pointer moves on, as the map reads where the
	 * pointer is while it handles it.
	 */
	void click(Point p, int button){
		robot.mouseMove(p.x, p.y);
		// Press and release at one spot, so the map sees a click and no drag.
		robot.mousePress(button);
		robot.mouseRelease(button);
		robot.waitForIdle();
	}

	boolean drop(final JComponent target, final Transferable data) throws Exception {
		final boolean[] imported = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable(){
			public void run(){
				// Calls the target's handler straight on the event thread, skipping any real drag
				// gesture.
				imported[0] = target.getTransferHandler().importData(new TransferSupport(target, data));
			}
		});
		return imported[0];
	}

	/**
	 * Reads the map's text on the event thread, where the program changes it.
	 */
	void untilMap(String text) throws Exception {
		waitFor(text, new Callable<String>(){
			public String call() throws Exception {
				final String[] mapText = new String[1];
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						mapText[0] = map.toString();
					}
				});
				return mapText[0];
			}
		});
	}

	void untilFile(final File file, String text) throws Exception {
		waitFor(text, new Callable<String>(){
			public String call() throws Exception {
				// Null while the file is missing keeps the poll going.
				return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
			}
		});
	}

	static void waitFor(final String expected, final Callable<String> actual) throws Exception {
		// The poll's result is ignored; the assertion after it reports the last text seen when
		// time runs out.
		Dialogs.until(new Callable<Boolean>(){
			public Boolean call() throws Exception {
				return expected.equals(actual.call());
			}
		});
		assertEquals(expected, actual.call());
	}

	void waitForTab(final String name) throws Exception {
		assertTrue(Dialogs.until(new Callable<Boolean>(){
			public Boolean call(){
				return tiles.indexOfTab(name) >= 0;
			}
		}));
	}

	void waitForNewFrame() throws Exception {
		assertTrue(Dialogs.until(new Callable<Boolean>(){
			public Boolean call(){
				// The frame must be a different one and already showing.
				return HexographyMapDesigner.getFrame() != frame && HexographyMapDesigner.getFrame().isShowing();
			}
		}));
		// Disposing the old frame leaves it not displayable.
		assertFalse(frame.isDisplayable());
	}

	/**
	 * A folder in the home folder holding a 60 x 60 png of each name.
	 */
	static File folder(String name, String... pngs) throws Exception {
		File folder = new File(HOME, name);
		folder.mkdirs();
		for(String png : pngs){
			BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
			// Fills the whole 60 by 60 image with the graphics' current colour.
			img.getGraphics().fillRect(0, 0, 60, 60);
			ImageIO.write(img, "png", new File(folder, png + ".png"));
		}
		return folder;
	}
}
