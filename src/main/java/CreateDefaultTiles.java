/*
 * Writes a read.me of usage hints into the folder that holds the Tilesets folder, then paints one
 * 500 by 500 solid PNG per colour into a Colors directory and hands that directory to
 * CreateLibrary.createLibrary as the "Solid Colors" library.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

/**
 * A static class for creating 'default' tiles.
 *
 */
public class CreateDefaultTiles {
	
	/**
	 * Creates default simple hex tiles. 
	 */
	public static void create(){
		PrintWriter pw = null;
		try {
			// The target folder is the Tilesets path cut at its last separator, so read.me sits in
			// its parent folder.
			pw = new PrintWriter(CreateLibrary.tilesetsFolder.getAbsolutePath().substring(0, CreateLibrary.tilesetsFolder.getAbsolutePath().lastIndexOf(ImportExportTools.FS))+ImportExportTools.FS+"read.me");
			pw.println("Clicking or dragging the mouse through any");
			pw.println("hexagon will place tiles directly into the map.");
			pw.println("From there the image selected will be placed.");
			pw.println("To delete any tiles, simply right click the mouse.");
			pw.close();
		} catch (FileNotFoundException e) {
			System.err.println("");
		}finally{
			if(pw!=null){
				pw.close();
			}
		}
		File dir = new File("Colors");
		dir.deleteOnExit();
		dir.mkdir();
		for (Color c : new Color[] {new Color(255,0,0), new Color(0,255,255), new Color(0,0,255), new Color(0,0,160), new Color(173,216,230), new Color(128,0,128), new Color(255,255,0), new Color(0,255,0), new Color(255,0,255), new Color(255,255,255), new Color(192,192,192), new Color(128,128,128), new Color(0,0,0), new Color(255,168,0), new Color(128,0,0), new Color(0,128,0), new Color(128,128,0) }) {
			BufferedImage img = new BufferedImage(500,500,BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			g.setColor(c);
			g.fillRect(0, 0, 500, 500);
			String filename="";
			// Digits go blue, green, red, alpha; only a first part shorter than two characters
			// gets a "0", so (255,0,0) gives "000ffff".
			for(int v : new int[]{c.getBlue(), c.getGreen(), c.getRed(), c.getAlpha()}){
				filename+=Integer.toString(v, 16);
				if(filename.length()<2){
					filename+="0";
				}
			}
			try {
				ImageIO.write(img, "png", new File(dir.getAbsolutePath()+ImportExportTools.FS+filename+".png"));
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		// Passing true deletes the Colors folder once its tiles have been copied.
		CreateLibrary.createLibrary(dir,"Solid Colors",true);
	}
}
