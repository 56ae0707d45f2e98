/*
 * Builds the toolbar of file actions above the map and tracks which file the current map belongs
 * to. Saving and loading go through HexTiles.toString and fromString, and lastSave and
 * hasBeenSaved decide whether Save writes straight to the known file or asks for one. The static
 * needsToBeSaved flag is shared with the window-closing listener in main and with TilePanel, which
 * sets it when a tile is picked. The two tile-set removal buttons delete folders under
 * CreateLibrary.tilesetsFolder, then rebuild the whole window by disposing it and calling main
 * again.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportExportTools extends JPanel {
	private TilePanel tp;
	private HexTiles ht;
	public static final String FS = System.getProperty("file.separator");
	/**
	 * True once the map is tied to lastSave, either by a save through the dialog or by an open;
	 * while true, exportMap overwrites lastSave without asking.
	 */
	private boolean hasBeenSaved = false;
	/**
	 * Static so the close handler in main and TilePanel can read and set it without a reference to
	 * this panel; a successful save or Close sets it false.
	 */
	private static boolean needsToBeSaved = false;
	/**
	 * File the map is written to by Save and by the shutdown hook in main, which runs exportMap
	 * only while this is non-null.
	 */
	private File lastSave;
	/**
	 * Each dialog method replaces this with a fresh chooser from newFileChooser, so filters and
	 * selections do not carry over between dialogs.
	 */
	private static JFileChooser fc = new JFileChooser();
	/**
	 * Option codes for newFileChooser; any other value gives a chooser with no filter added.
	 */
	public static final int IMAGE_CHOSEN = 0;
	public static final int MAP_CHOSEN = 1;
	public static final int TILE_CHOSEN = 2;
	
	/**
	 * The local chooser shadows the static field; callers store the returned chooser in that field
	 * themselves.
	 */
	public JFileChooser newFileChooser(int option){
		JFileChooser fc = new JFileChooser();
		if (option == IMAGE_CHOSEN) {
			fc.addChoosableFileFilter(new FileNameExtensionFilter("Portable Network Graphics","png"));
		}
		else if (option == MAP_CHOSEN) {
			fc.addChoosableFileFilter(new FileNameExtensionFilter("Map Info","map"));
		}

		else if (option == TILE_CHOSEN) {
	        // Tile sets are imported as whole folders, so only directories can be picked.
	        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}

		// Drops the All Files entry, so only the .png or .map filter added above is offered.
		fc.setAcceptAllFileFilterUsed(false);
		
		return fc;
	}
	/**
	 * Each button's listener calls back into this panel, reaching the map through ht and the tile
	 * tabs through tp.
	 */
	public ImportExportTools(HexTiles ht,TilePanel tp){
		this.tp = tp;
		this.ht = ht;
		setLayout(new GridLayout(1,0));
		setPreferredSize(new Dimension(600,25));
		JButton close = new JButton("Close");
		JButton newFile = new JButton("New");
		JButton save = new JButton("Save");
		JButton saveAs = new JButton("Save As");
		JButton open = new JButton("Open");
		JButton importTile = new JButton("Import Tiles");
		JButton exportImage = new JButton("Export to Image");
		JButton clearAllTileSets = new JButton("Factory Reset");
		JButton clearTileSet = new JButton("Clear Tile Sets");
		
		for (JButton b:new JButton[]{close,newFile,save,saveAs,open,importTile,exportImage,clearAllTileSets,clearTileSet}){
			// A faint, mostly transparent black line separates the buttons.
			b.setBorder(BorderFactory.createLineBorder(new Color(0,0,0,20)));
		}
		close.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Close -- " + 
				(lastSave == null?"null":lastSave.getAbsolutePath()));
				// Forgetting the file also stops the shutdown hook from writing the cleared map
				// over it.
				lastSave = null;
				hasBeenSaved = false;
				needsToBeSaved = false;
				ht.clearTiles();
				ht.revalidate();
				// Puts back the normal cursor in place of any tile or delete cursor.
				HexographyMapDesigner.getFrame().setCursor(Cursor.getDefaultCursor());
			}
		});
		newFile.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.print("New File -- ");
				newFile();
				ht.revalidate();
			}
		});

		save.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.print("Save -- ");
				exportMap();
			}
		});
		saveAs.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.print("Save as -- ");
				// Clearing the file and hasBeenSaved forces exportMap into its dialog branch; if
				// that dialog is cancelled, needsToBeSaved stays true.
				lastSave = null;
				hasBeenSaved = false;
				needsToBeSaved = true;
				exportMap();
			}
		});

		open.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.print("Open -- ");
				importMap();
			}
		});
		importTile.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.print("Import Tileset -- ");
				importTileSet();
			}
		});
		
		exportImage.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.print("Export as Image -- ");

				int dialogResult = JOptionPane.showConfirmDialog (null, "Would you like the border overlay?","Draw Border",JOptionPane.YES_NO_OPTION);
				// The background is left out of the image; both flags go back to true once
				// exportToPNG returns, whatever the answer.
				HexTiles.setDrawBackGround(false);
				if (dialogResult == JOptionPane.YES_OPTION){
					HexTiles.setDrawBorder(true);
				}
				else{
					HexTiles.setDrawBorder(false);
				}
				exportToPNG();
				HexTiles.setDrawBorder(true);	//resetting it to normal settings
				HexTiles.setDrawBackGround(true);	//same here
			}

		});
		clearAllTileSets.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int choice = JOptionPane.showConfirmDialog(null,
	                    "This will remove all tilesets permanently, and it will restart the application. Are you sure?");
				if (choice == JOptionPane.YES_OPTION){
					// Every entry except the Solid Colors folder is deleted, loose files included.
					for(File x: CreateLibrary.tilesetsFolder.listFiles()){
						if(!x.getName().equals("Solid Colors")){
							deleteRecursively(x);
						}
					}
					// Also deletes the Output.txt log in the folder that holds the tilesets
					// folder, the same path main appends to.
					new File(CreateLibrary.tilesetsFolder.getAbsolutePath().
							substring(0,CreateLibrary.tilesetsFolder.getAbsolutePath().lastIndexOf(FS)) + FS + "Output.txt").delete();
					// The rebuild is queued, not run inline, so it happens after this listener
					// returns; main then builds a new frame and reloads the tabs from what is left
					// on disk.
					SwingUtilities.invokeLater(new Runnable() {
					    public void run() {
							HexographyMapDesigner.getFrame().dispose();
					    	HexographyMapDesigner.main(null);
					    }
					});
				}
			}
		});
		clearTileSet.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Solid Colors is never offered, so it cannot be removed here.
				ArrayList<String> tileSets = new ArrayList<>();
				for(File x: CreateLibrary.tilesetsFolder.listFiles()){
					if(!x.getName().equals("Solid Colors")){
						tileSets.add(x.getName());
					}
				}
				// The initial value is not one of the options; Cancel or closing the dialog gives
				// null.
				String input = (String) JOptionPane.showInputDialog(null,
	                    "Which should be removed? This will restart the application.","Remove Tile Sets",JOptionPane.INFORMATION_MESSAGE,
	                    null,tileSets.toArray(),"-Select Tile Set-");
				if (input == null) return;
				input = ImportExportTools.FS + input;
				// Example: choosing Forest gives the tilesets folder path, the separator and
				// Forest, and that folder is deleted with everything under it.
				input = CreateLibrary.tilesetsFolder.getAbsolutePath() + input;
				deleteRecursively(new File(input));
				SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
						HexographyMapDesigner.getFrame().dispose();
				    	HexographyMapDesigner.main(null);
				    }
				});
			}
		});
		
		add(close);
		add(newFile);
		add(save);
		add(saveAs);
		add(open);
		add(importTile);
		add(exportImage);
		add(clearAllTileSets);
		add(clearTileSet);
	}
	
	/**
	 * Paints the map component straight onto an off-screen ARGB image rather than capturing the
	 * screen, so the current draw flags apply.
	 */
	private void exportToPNG() {
		fc = newFileChooser(IMAGE_CHOSEN);
		int returnVal = fc.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Image size comes from HexTiles.screenWidth and screenHeight; the file is written
			// under the chosen name with no .png added, and a write error is shown.
			BufferedImage img = new BufferedImage(HexTiles.screenWidth,HexTiles.screenHeight,BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			ht.paintComponent(g); 
			try {
				ImageIO.write(img, "png", fc.getSelectedFile());
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, "The image could not be saved: "+e.getMessage(), "Not saved", JOptionPane.WARNING_MESSAGE);
			}
		}
		if (fc.getSelectedFile() != null)
			System.out.println(fc.getSelectedFile().getAbsolutePath());
	}
	/**
	 * CreateLibrary.createLibrary must report success before a tab is added, and that tab reads
	 * the folder of the same name under this panel's tile directory, not the chosen source folder.
	 */
	private void importTileSet(){
		fc = newFileChooser(TILE_CHOSEN);
		int returnVal = fc.showOpenDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if(CreateLibrary.createLibrary(fc.getSelectedFile(), fc.getSelectedFile().getName(), false)){
				tp.addTileSet(new File(tp.getDirectory() + FS + fc.getSelectedFile().getName()));
			}
		}
		if (fc.getSelectedFile() != null)
			System.out.println(fc.getSelectedFile().getAbsolutePath());
	}
	/**
	 * Serialises the map first, then writes straight to lastSave when hasBeenSaved is set, or else
	 * asks for a target through a .map chooser. It is called by Save, Save As, the window-closing
	 * prompt and the shutdown hook.
	 */
	void exportMap(){
		String map = ht.toString();
		fc = newFileChooser(MAP_CHOSEN);
		if (hasBeenSaved){
			// The existing file is removed and recreated before writing; errors there are ignored,
			// and if the writer cannot open, needsToBeSaved keeps its value.
			lastSave.delete();
			try {
				lastSave.createNewFile();
			} catch (IOException e) {}
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(lastSave);
				pw.println(map);
				needsToBeSaved = false;
			} catch (FileNotFoundException e){}
			finally{if (pw != null) pw.close();}
		}
		else{
			int returnVal = fc.showSaveDialog(null);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				PrintWriter pw = null;
				try {
					String filename = fc.getSelectedFile().getAbsolutePath();
					// Only a dot in the file's own name starts an extension.
					if(filename.lastIndexOf(".") > filename.lastIndexOf(FS)) filename = filename.substring(0,filename.lastIndexOf("."));
					// Example: /maps/world.txt becomes /maps/world.map, while /maps/v1.2/world
					// keeps its name and becomes /maps/v1.2/world.map, because that dot lies
					// before the last separator.
					filename+=".map";
					lastSave = new File(filename);
					pw = new PrintWriter(new File(filename));
					pw.println(map);
				} catch (FileNotFoundException e){
					// Nothing was written, so the map keeps no file and stays unsaved.
					lastSave = null;
					JOptionPane.showMessageDialog(null, "The map could not be saved: "+e.getMessage(), "Not saved", JOptionPane.WARNING_MESSAGE);
					return;
				}
				finally{if (pw != null) pw.close();}
				// The title shows the name as typed, which may differ from the .map file actually
				// written.
				HexographyMapDesigner.getFrame().setTitle(fc.getSelectedFile().getName());
				hasBeenSaved = true;
				needsToBeSaved = false; //just saved it so no worry if the user clicks exit.
			}
		}
		// On the direct-write branch the fresh chooser was never shown and holds no selection, so
		// this also logs Cancelled.
		try{
			System.out.println(fc.getSelectedFile().getAbsolutePath());
		}catch(NullPointerException e){System.out.println("Cancelled");}
	}
	
	/**
	 * Cancel returns with all state unchanged. Lines are rejoined with the platform separator. A
	 * read failure also returns, leaving the map and its file as they were.
	 */
	void importMap(){
		fc = newFileChooser(MAP_CHOSEN);
		int returnVal = fc.showOpenDialog(null);
		String filename = "";
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		filename = fc.getSelectedFile().getAbsolutePath();
    	} else {
    		return;
    	}
    	String everything = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filename));
		    StringBuilder sb = new StringBuilder();
		    String line = br.readLine();
		    while (line != null) {
		        sb.append(line);
		        sb.append(System.lineSeparator());
		        line = br.readLine();
		    }
		    everything = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		finally {
		    try {
				// br is still null when the reader could not be opened, which the
				// NullPointerException catch covers.
				br.close();
			} catch (IOException | NullPointerException e) {
				e.printStackTrace();
			}
		}
		// The map is replaced only after the whole file has been read; that file then becomes
		// lastSave, so later Saves overwrite it directly.
		ht.fromString(everything);
		lastSave = fc.getSelectedFile();
		HexographyMapDesigner.getFrame().setTitle(fc.getSelectedFile().getName());
		hasBeenSaved = true;
		System.out.println(fc.getSelectedFile().getAbsolutePath());
	}
	
	/**
	 * Reads a size such as 20, 30: the text is split at the comma and each part is trimmed, giving
	 * width 20 and height 30. A missing second part, text that is not a number, or a size outside
	 * 5 to 100 returns without changing anything.
	 */
	private void newFile(){
		int width;
		int height;
		try{
			JFrame frame = new JFrame();
			String result = JOptionPane.showInputDialog(frame,"Enter Dimensions of the Map.\n"
					+ "(In format width-x-height, separated by a comma)\n"
					+ "Dimensions must be between 5 and 100:");
			if (result!=null && result.length() > 0){
				width = Integer.parseInt(result.split(",")[0].trim());
				height = Integer.parseInt(result.split(",")[1].trim());
				if (width < 5 || height < 5
						|| width > 100 || height > 100){ 
					return;
				}
			} else{return;}
		}catch(Exception e){return;}
		// The map is rebuilt from a header-only string, for example [20:30] followed by a newline.
		ht.fromString("["+width+":"+height+"]\n");
		// The new map has no file yet, so Save asks for one.
		lastSave = null;
		hasBeenSaved = false;
		System.out.println("width = " + width+", height = "+height);
	}
	
	public static void setNeedsToBeSaved(boolean x){
		needsToBeSaved = x;
	}		
	
	public static boolean getNeedsToBeSaved(){
		return needsToBeSaved;
	}
	
	public File getFile(){
		return lastSave;
	}
	
	/**
	 * Depth first, so each directory is emptied before its own delete, which does not succeed on a
	 * directory that still has entries.
	 */
	public void deleteRecursively (File f){
    	if (f.isDirectory()){
    		for(File child:f.listFiles()){
	    		deleteRecursively(child);
    		}
    	}
    	f.delete();
    }
}
