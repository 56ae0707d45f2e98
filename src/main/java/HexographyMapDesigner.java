import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HexographyMapDesigner {
	private static JFrame frame;
	private static JScrollPane scrollPane;
	private static Thread shutdownHook;
	private static PrintStream output;

	/**
	 * Also re-run by the Factory Reset and Clear Tile Sets buttons after the old frame is
	 * disposed, so the static frame, scrollPane, shutdown hook and log stream are replaced on each
	 * run.
	 */
	public static void main(String[] args) {
		// Kept before TilePanel is built, because TilePanel lists the library folder's subfolders
		// as tabs in its constructor.
		CreateDefaultTiles.create();
		
		HexographyMapDesigner.frame = new JFrame("Hex-ography Map Designer");
		JPanel panel = new JPanel(new BorderLayout());
		HexTiles hpanel = new HexTiles(0,0);
		hpanel.setSize();
		scrollPane = new JScrollPane(hpanel);
		TilePanel tpanel = new TilePanel(hpanel);
		final ImportExportTools ietpanel = new ImportExportTools(hpanel, tpanel);
		// The listener below decides whether the window closes.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter(){
		    public void windowClosing(WindowEvent e) {
		         // When nothing needs saving, the program exits.
		         if(ImportExportTools.getNeedsToBeSaved()){
		        	 int i = JOptionPane.showConfirmDialog(null, "Save?");
 					System.out.println(i);
		        	 // Yes saves then exits, No exits without saving, Cancel keeps the window open.
		        	 if(i==JOptionPane.YES_OPTION){
		        		 ietpanel.exportMap();
		        	 }
		        	 if(i != JOptionPane.CANCEL_OPTION){
	    	            System.exit(0);
	    	         }
		         }else{
		        	 System.exit(0);
		         }
		    }
		});
		
		// All three share one handler so a tile can be dropped on any of them.
		for(JComponent c:new JComponent[]{tpanel,ietpanel,hpanel}){
			c.setTransferHandler(new TileTransferHandler(tpanel));
		}
		
		// Runs on every JVM exit, including the System.exit above, so a map that has a file is
		// written back to it. A rebuild removes the previous window's hook, so only this map is.
		if(shutdownHook != null){
			Runtime.getRuntime().removeShutdownHook(shutdownHook);
		}
		shutdownHook = new Thread() {
		    public void run() {
		    		if (ietpanel.getFile()!=null) ietpanel.exportMap();
		    }
		};
		Runtime.getRuntime().addShutdownHook(shutdownHook);

		panel.add(tpanel,BorderLayout.WEST);
		panel.add(scrollPane,BorderLayout.CENTER);
		panel.add(ietpanel,BorderLayout.NORTH);
		scrollPane.revalidate();
		frame.revalidate();
		// The screen size as preferred size makes pack() fill the screen.
		frame.setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize());
		frame.getContentPane().add(panel);
		frame.pack();
		frame.setVisible(true);
		
		try {
			String folder = CreateLibrary.tilesetsFolder.getAbsolutePath();
			// Keeps the trailing separator, so a library at a/b/Tiles gives a/b/Output.txt, beside
			// the library folder.
			folder = folder.substring(0,folder.lastIndexOf(ImportExportTools.FS) + 1);
			folder = folder + "Output.txt";
		    // Appends, so sessions pile up; anything printed before this line still goes to the
		    // console. The previous run's stream is closed first.
		    if(output != null){
		    	output.close();
		    }
		    output = new PrintStream(new FileOutputStream(folder, true));
		    System.setOut(output);
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();
		    System.out.println("\n\nNew Session:\n\n" + dateFormat.format(date) + "\n\n");
		}catch(Exception e){
		    e.printStackTrace();
		}
		try {
			// The read.me that CreateDefaultTiles.create() writes beside the Tilesets folder, shown
			// as HTML 225 wide with newlines turned into breaks; a missing read.me is skipped
			// without a message.
			Scanner readMe = new Scanner(new File(CreateLibrary.tilesetsFolder.getParent() + ImportExportTools.FS +"read.me"));
			StringBuilder sb = new StringBuilder();
			while(readMe.hasNext()){
					sb.append(readMe.nextLine()).append("\n");
			} 
			JOptionPane.showMessageDialog(null, "<html><body width=225><div>"+ sb.toString().replace("\n","<br/>") + "</div></body></html>");
			readMe.close();
		} catch (FileNotFoundException e) {}
		// nudge the mouse so the cursor gets refreshed
		try {
			Robot robot = new Robot();
			Point p = MouseInfo.getPointerInfo().getLocation();
			robot.mouseMove(0, 0);
			robot.mouseMove((int) p.getX(), (int) p.getY());
		} catch (AWTException e1) {
			e1.printStackTrace();
		}

		
		
	}
	public static JScrollPane getScrollPane() {
		return scrollPane;
	}
	public static JFrame getFrame() {
		return frame;
	}


	/**
	 * Draws on a copy, leaving the passed image untouched. The hexagon outline coordinates assume
	 * a 32x32 image, and the hotspot is its centre.
	 */
	public static void setCursorIcon(BufferedImage img){
		img = copyBuffered(img);		// just copying the hex tile here

		Graphics2D page = (Graphics2D) img.getGraphics();
		page.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		page.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		page.setStroke(new BasicStroke(1));
		page.setColor(Color.black);
		page.drawPolygon(new Polygon(new int[]{0,8,24,32,24,8},new int[]{16,2,2,16,29,29},6));
		
		frame.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(CreateLibrary
				.resize(img, 32, 32)).getImage(),new Point(16,16),""));
	}
	
	/**
	 * Red circle with a slash, hotspot at the centre of the 32x32 image.
	 */
	public static void setCursorDelete(){		
		BufferedImage img = new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB);
		Graphics2D page = (Graphics2D) img.getGraphics();
		page.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		page.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		page.setStroke(new BasicStroke(2));
		page.setColor(Color.RED);
		page.drawOval(2, 2, 28, 28); //size 32,32 centered at 16,16
		page.drawLine(6, 6, 24, 24);
			
		frame.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(img).getImage(),new Point(16,16),""));
	}

	/**
	 * copyData(null) allocates a new raster, so the result shares no pixels with bi; colour model
	 * and premultiplication are kept.
	 */
	private static BufferedImage copyBuffered(BufferedImage bi) {
		ColorModel cm = bi.getColorModel();
	    boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
	    WritableRaster raster = bi.copyData(null);
	    return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
	}
}
