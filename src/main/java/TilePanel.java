/*
 * Shows the tile library as tabs, one per tile-set folder, each listing a button for every tile
 * folder that holds a readable small.png. Clicking a button hands that image and its path to the
 * shared HexTiles as the selected tile and turns the cursor into it. A right click instead builds
 * a solid-colour tile from a picked colour, keyed as custom: followed by eight hex digits, and
 * createCustomHexTile turns those digits into the tile image.
 */
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class TilePanel extends JTabbedPane{
	/**
	 * Starts at the tilesets folder; the constructor scans it once, and importTileSet later reads
	 * new tabs from under it.
	 */
	private String directory = CreateLibrary.tilesetsFolder.getAbsolutePath();
	private HexTiles hextiles;
	
	public TilePanel(HexTiles hextiles) {
		this.hextiles = hextiles;

		setPreferredSize(new Dimension(200,620));
		// Only directories become tabs; loose files in the tilesets folder are skipped.
		for(File f:new File(directory).listFiles()){
			if(f.isDirectory()){
				addTileSet(f);
			}
		}
	}
	
	public void addTileSet(File tileSet){
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(0,1));
		for(File file:tileSet.listFiles()){
			if(file.isDirectory()){
				BufferedImage img = null;
				try{
					img = ImageIO.read(new File(file.getAbsolutePath()+ImportExportTools.FS+"small.png"));
				}catch(Exception e){
					continue; 	//this is in case a folder isnt a tile (misc files etc)
				}
				final JButton button = new JButton(new ImageIcon(CreateLibrary.resize(img,70,70)));
				// The action command holds the tile folder's full path, from which both the image
				// path and the selection key are built.
				button.setActionCommand(tileSet.getAbsolutePath() +ImportExportTools.FS+ file.getName());
				button.setToolTipText(file.getName());
				button.setBorder(BorderFactory.createLineBorder(new Color(0,0,0,0)));
				button.addMouseListener(new MouseAdapter(){
					
					@Override
					public void mouseClicked(MouseEvent e) {
						// Any other mouse button falls through to loading the tile's small.png.
						if (SwingUtilities.isRightMouseButton(e)){
							Color selectedColor = 
								      JColorChooser.showDialog(null, "Pick a Color", Color.ORANGE);
							if (selectedColor == null)
								return;
							// Example: Color(10,200,0,255) gives a, c8, 0 and ff, which padding
							// turns into 0ac800ff.
							String r = Integer.toString(selectedColor.getRed(),16);
							String g = Integer.toString(selectedColor.getGreen(),16);
							String b = Integer.toString(selectedColor.getBlue(),16);
							String a = Integer.toString(selectedColor.getAlpha(),16);

							r = (r.length() == 1?"0"+r:r);		//append the 0 to the front if the number
							g = (g.length() == 1?"0"+g:g);		//is less than 2 digits. 
							b = (b.length() == 1?"0"+b:b);		//This way, when the result is parsed,
							a = (a.length() == 1?"0"+a:a);		//it isn't parsed to a different color
							BufferedImage img = createCustomHexTile(r+g+b+a);
							System.out.println("custom:"+r+g+b+a);
							hextiles.setSelected(img,"custom:"+r+g+b+a);
							HexographyMapDesigner.setCursorIcon(CreateLibrary.resize(hextiles.getSelected(),32,32));
							hextiles.revalidate();
							hextiles.repaint();
							try {
								Robot robot = new Robot();
								Point p = MouseInfo.getPointerInfo().getLocation();
								robot.mouseMove(0, 0);
								robot.mouseMove((int) p.getX(), (int) p.getY());
							} catch (AWTException e1) {
								e1.printStackTrace();
							}
							return;
						}
						
						try {
							System.out.println(((JButton)e.getSource()).getActionCommand()+ImportExportTools.FS+"small.png");
							hextiles.setSelected(ImageIO.read(new File(((JButton)e.getSource()).getActionCommand()+ImportExportTools.FS+"small.png")),((JButton)e.getSource()).getActionCommand()+ImportExportTools.FS+"small.png");
							HexographyMapDesigner.setCursorIcon(CreateLibrary.resize(hextiles.getSelected(),32,32));
						}catch(Exception e1){
							e1.printStackTrace();
						}
						
						// Only the non-right-click path marks the map unsaved, and it does so even
						// when the image failed to load.
						ImportExportTools.setNeedsToBeSaved(true);
						try {
							Robot robot = new Robot();
							Point p = MouseInfo.getPointerInfo().getLocation();
							robot.mouseMove(0, 0);
							robot.mouseMove((int) p.getX(), (int) p.getY());
						} catch (AWTException e1) {
							e1.printStackTrace();
						}

					}
					@Override
					public void mousePressed(MouseEvent e) {
						// A black border shows while the button is held down and goes back to
						// transparent on release.
						button.setBorder(BorderFactory.createLineBorder(Color.BLACK));
					}
				
					public void mouseReleased(MouseEvent e) {
						button.setBorder(BorderFactory.createLineBorder(new Color(0,0,0,0)));
					}


				});
				panel.add(button);
			}
		}
		JScrollPane scroll = new JScrollPane(panel);
		addTab(tileSet.getName(), scroll);
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	/**
	 * Expects at least eight hex digits in RRGGBBAA order and fills a 150 by 150 square with that
	 * colour before CreateLibrary.frameIt shapes it; shorter or non-hex input throws.
	 */
	public static BufferedImage createCustomHexTile(String value){
    	BufferedImage img = new BufferedImage(150,150,BufferedImage.TYPE_INT_ARGB);

    	Graphics g = img.getGraphics();
    	g.setColor(new Color(Integer.parseInt(value.substring(0,2),16), 
    			Integer.parseInt(value.substring(2,4),16),
    			Integer.parseInt(value.substring(4,6),16), 
    			Integer.parseInt(value.substring(6,8),16)));
    	g.fillRect(0, 0, 150, 150);

    	img = CreateLibrary.frameIt(img,150);
    	return img;
	}
}
