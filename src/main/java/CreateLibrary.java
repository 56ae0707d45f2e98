import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

/**
 * A class for managing the importing of png files into library files to be used by designer panels.
 *
 */
public class CreateLibrary {

	public static File tilesetsFolder;
	public static String libraryFolder;
	public static String sourceFolder;
	static{ 
		// Any system whose os.name lacks "Windows" uses the Library/Application Support layout.
		if (System.getProperty("os.name").contains("Windows")){
			tilesetsFolder = new File(System.getProperty("user.home")+"\\Local Settings\\ApplicationData\\Hex Tiles Library\\Tilesets");
		}else{
			tilesetsFolder = new File(System.getProperty("user.home")+"/Library/Application Support/Hex Tiles Library/Tilesets");
		}
		// mkdirs creates every missing parent, so later writes below this folder find it present.
		tilesetsFolder.mkdirs();
	}	

	/**
	 * Creates a new library from a directory of png files.
	 * <p>Calls all the static subroutines to successfully create a library.
	 * @param directory the directory containing png files.
	 * @param library the output library name that will be used.
	 * @param deleteAfter if set to true, it will delete the directory afterwards.
	 * @return <i>true</i> if at least one png file was processed, otherwise <i>false</i>.
	 */
	public static boolean createLibrary(File directory, String library, boolean deleteAfter){
		// This is static state read by createCopy, so it must be set before any copy.
		libraryFolder = library;
		sourceFolder = directory.getAbsolutePath();
		boolean hasntfailed=false;
		for(File f : directory.listFiles(
				new FileFilter(){
					public boolean accept(File pathname) {
						// If the library folder already exists, every file is rejected. Nothing is
						// overwritten and the method returns false.
						if(new File(tilesetsFolder.getAbsolutePath()+ImportExportTools.FS+library).exists()){
							return false;
						}else{	
							int dot = pathname.getAbsolutePath().lastIndexOf(".");
							// Only a literal lower-case ".png" ending passes. "a.PNG" and names
							// without a dot are skipped.
							return dot>=0 && pathname.getAbsolutePath().substring(dot).equals(".png");
						}
					}
				}
			)){
			// This is set once any file passes the filter, whether or not createCopy then
			// succeeds.
			hasntfailed=true;
			createCopy(f);
		}
		// Deletion runs even when nothing was imported.
		if(deleteAfter){
			try {
				delete(directory);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return hasntfailed;
	}
	
	private static void createCopy(File pngFile){
		String tilename = pngFile.getName();
		tilename = tilename.substring(0,tilename.lastIndexOf("."));
		
		File tileFolder = new File(tilesetsFolder.getAbsolutePath()+ImportExportTools.FS+libraryFolder+ImportExportTools.FS+tilename);
		tileFolder.mkdirs();
		BufferedImage img = null;
		try {
			img = ImageIO.read(pngFile);
		} catch (Exception e) {}
		// A png that cannot be read is skipped, and the folder made for it removed.
		if(img == null){
			System.err.println("Cannot read image: " + pngFile);
			tileFolder.delete();
			return;
		}
		BufferedImage[] images = new BufferedImage[3];
		for(int i=0;i<3;i++){
			// Squaring comes first so the forced resize to size x size keeps proportions, and
			// framing comes last so the hex mask matches the final size. The sizes 250, 200 and
			// 150 pair with large, medium and small below.
			images[i] = frameIt(resize(squareIt(img),new int[]{250,200,150}[i],new int[]{250,200,150}[i]),new int[]{250,200,150}[i]);
		}
		try {
			for(int i=0;i<3;i++){
				ImageIO.write(images[i],"png", new File(tileFolder.getAbsolutePath()+ImportExportTools.FS+new String[]{"large","medium","small"}[i]+".png"));
			}
			PrintWriter pw = new PrintWriter(tileFolder.getAbsolutePath()+ImportExportTools.FS+"Meta.txt");
			String meta="";
			meta+="Tile name = "+tilename;
			meta+="\nSource = "+sourceFolder;
			// This records the size of the image as read, before squaring and scaling.
			meta+="\nOriginal Size = "+img.getWidth()+" x "+img.getHeight();
			pw.println(meta);
			pw.close();
		} catch (Exception e) {
			System.err.println(e);  
		} 
	}
	/***
	 * A method that resizes a BufferedImage to a given width and height.
	 * <p>Useful for making thumbnails. Does not keep the aspect ratio, just forces the resize.
	 * 
	 * @param img
	 * 	A {@link BufferedImage} to resize.
	 * @param newW
	 * 	The desired width of the new image
	 * @param newH
	 * 	The desired height of the new image
	 * @return
	 * 	A BufferedImage resized to the newW and newH
	 */
	public static BufferedImage resize(BufferedImage img, int newW, int newH) { 
		Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
		BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2d = dimg.createGraphics();
		g2d.drawImage(tmp, 0, 0, null);
		g2d.dispose();

		return dimg;  
	}
	/**
	 * Makes every pixel outside the hexagon fitted into the image fully transparent, <code>(0,0,0,0)</code>.
	 * 
	 * @param img the square image to frame, at least <code>size</code> by <code>size</code>.
	 * @param size the width and height of the frame.
	 * @return the same image, framed.
	 */
	public static BufferedImage frameIt(BufferedImage img, int size){
		BufferedImage framed = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) framed.getGraphics();
		// From here on, size is both the hex's circumradius and its centre. For 250: radius 125
		// and apothem (int)(1.732*62.5) = 108, so rows 17 to 233 stay inside.
		size/=2;
		int apothem = (int) ((Math.sqrt(3)*(size/2f)));
		int X = size, Y = size;
		Polygon hex = new Polygon();
        hex.addPoint(X-size, Y);
        hex.addPoint(X-size/2, Y+apothem);
        hex.addPoint(X+size/2, Y+apothem);
        hex.addPoint(X+size, Y);
        hex.addPoint(X+size/2, Y-apothem);
        hex.addPoint(X-size/2, Y-apothem);
        g.setColor(Color.black);
        g.fillPolygon(hex);
		for(int i=0;i<size*2;i++){
			for(int j=0;j<size*2;j++){
				// A fresh ARGB image is fully transparent, so alpha 0 marks pixels outside the
				// filled hex. img is changed in place.
				if(new Color(framed.getRGB(i, j),true).getAlpha()==0){
					img.setRGB(i, j, new Color(0,0,0,0).getRGB());
				}
			}
		}
		return img;
	}
	/**
	 * Converts a BufferedImage to a square-sized image.
	 * <p>Works with either a wider-than-tall matrix or a taller-than-wide matrix.
	 * @param img image to crop.
	 * @return a square-sized image.
	 */
	public static BufferedImage squareIt(BufferedImage img){
		int w = img.getWidth();
		int h = img.getHeight();
		// The canvas is w by w with img shifted vertically. A 400x300 image is drawn at y=50,
		// leaving bands top and bottom. A 300x400 image is drawn at y=-50, cutting 50 rows off
		// each end.
		int buffer = (w-h)/2;
		BufferedImage nimg = new BufferedImage(w,w,BufferedImage.TYPE_INT_ARGB);
		Graphics g = nimg.getGraphics();
		g.drawImage(img, 0, buffer, null);
		return nimg;
	}
	private static void delete(File f) throws IOException {
	  // Children are deleted first because a directory must be empty to delete. The first failure
	  // stops everything with an exception.
	  if (f.isDirectory()) {
	    for (File c : f.listFiles())
	      delete(c);
	  }
	  if (!f.delete())
	    throw new FileNotFoundException("Failed to delete file: " + f);
	}
}
