import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A panel which houses the tile map.
 */	
public class HexTiles extends JPanel{

	/**
	 * These flags are static, so every panel shares them. They only affect export, since screen
	 * painting always draws both.
	 */
	private static boolean drawBorder = true;
	private static boolean drawBackGround = true;
	/**
	 * An individual hex tile on the tile panel
	 */
	public static class HexTile{
		private BufferedImage tile;
		private String tilename;
		/**
		 * The side length of the hex.
		 */
		public final static int s = 30;
		/**
		 * s * 0.5* &#8730;3
		 */
		public final static int a = (int) ((Math.sqrt(3)*(s/2f)));
		int x;
		int y;
		/**
		 * Constructs an individual hex tile object from the x and y value.
		 * @param x the x index of the array from the tiles array
		 * @param y the y index of the array from the tiles array
		 */
		public HexTile(int x, int y){
			this.x = x;
			this.y = y;
			int i = x+1;
			int j = y+1;
			// Indices shift by one so tile (0,0) sits clear of the edge. With s=30 and a=25,
			// columns are 45px apart and rows 50px apart, and odd i drops by 25. Tile (0,0) has
			// centre (45,75) and tile (1,0) has centre (90,50).
			int X = i*(3*s/2), Y = (i%2 * a) + (2*j)*a;
			// The static extents only grow, each with a 20px margin. fromString resets them.
			screenWidth = Math.max(X+s+20, screenWidth);
			screenHeight = Math.max(Y+a+20, screenHeight);
		}
		/**
		 * Puts an image within this hex tile object
		 * @param selected
		 * An image to insert into this tile.
		 */
		public void setImage(BufferedImage selected, String name){
			this.tilename = name;
			this.tile = selected;
		}
		/**
		 * Draws this tile to the provided {@link Graphics2D}
		 * @param g
		 * Version 2 of {@link Graphics}
		 * @param isPaint
		 * If you're running paint then yes you are 'painting' ( true ), if you're exporting just yes ( false); when exporting, force a false boolean.
		 */
		public void draw(Graphics2D g, boolean isPaint){
			int i = x+1;
			int j = y+1;
			int X = i*(3*s/2), Y = (i%2 * a) + (2*j)*a;
			Polygon hex = new Polygon();
			hex.addPoint(X-s, Y);
			hex.addPoint(X-s/2, Y+a);
			hex.addPoint(X+s/2, Y+a);
			hex.addPoint(X+s, Y);
			hex.addPoint(X+s/2, Y-a);
			hex.addPoint(X-s/2, Y-a);
			if(tile!=null){
				// The image is scaled to the 60x60 box around the centre on every draw.
				g.drawImage(CreateLibrary.resize(tile, 2*s, 2*s),X-s,Y-s,null);
			}
			g.setColor(Color.black);
			// On screen the outline is always drawn. On export it is drawn only if drawBorder is
			// set.
			if(drawBorder||isPaint){
				g.drawPolygon(hex);
			}
		}
		/**
		 * Returns true if the provided point is contained in this hex tile.
		 * @param p
		 * @return
		 */
		public boolean containedIn(Point p){
			int i = x+1;
			int j = y+1;
			// This uses the same geometry as the constructor and draw, so change all three
			// together.
			int X = i*(3*s/2), Y = (i%2 * a) + (2*j)*a;
			Polygon hex = new Polygon();
			hex.addPoint(X-s, Y);
			hex.addPoint(X-s/2, Y+a);
			hex.addPoint(X+s/2, Y+a);
			hex.addPoint(X+s, Y);
			hex.addPoint(X+s/2, Y-a);
			hex.addPoint(X-s/2, Y-a);
			return hex.contains(p);
		}
		/**
		 * @return the x index of the array from the tiles array
		 */
		public int getX() {
			return x;
		}
		/**
		 * @return the y index of the array from the tiles array
		 */
		public int getY() {
			return y;
		}
		/**
		 * @return the image within this hex tile.
		 */
		public BufferedImage getImage(){
			return tile;
		}
		public String toString(){
			// The format is "[x:y],name". Library tiles store the path below
			// tilesetsFolder, so their tilename must begin with that folder's path.
			if(tilename.startsWith("null")){
				return "["+x+":"+y+"],null";
			}
			if(tilename.startsWith("custom")){
				return "["+x+":"+y+"],"+tilename;
			}else{
				return "["+x+":"+y+"],"+tilename.substring(CreateLibrary.tilesetsFolder.getAbsolutePath().length());
			}
		}
		public void fromString(String value){
			String location = value.split(",")[0];
			// Only the text between the first and second comma is read as the name.
			String name = value.split(",")[1];
			this.tilename = name;
			if(tilename.equals("null")){
				tilename = "";
				tile = null;
			}else{
				if(tilename.startsWith("custom")){
					// The colour is read without "custom" and the one character after it; the
					// name keeps them, as toString writes it back.
					tile=TilePanel.createCustomHexTile(tilename.substring(7));
				}else{
					try {
						// name is the relative path that toString wrote, joined back onto the
						// Tilesets folder, as toString expects.
						tilename=CreateLibrary.tilesetsFolder.getAbsolutePath()+name;
						tile=ImageIO.read(new File(tilename));
					} catch (IOException e) {
						JOptionPane.showMessageDialog(null, "Asset(s) not found for tile: "+value, "Assets not found", JOptionPane.WARNING_MESSAGE);
						return;
					}	
				}
			}
			// "[3:7]" gives x 3 (dropping '[') and y 7 (dropping ']').
			this.x=Integer.parseInt(location.split(":")[0].substring(1));
			this.y=Integer.parseInt(location.split(":")[1].substring(0,location.split(":")[1].length()-1));
			
			int i = x+1;
			int j = y+1;
			int X = i*(3*s/2), Y = (i%2 * a) + (2*j)*a;
			screenWidth = Math.max(X+s+20, screenWidth);
			screenHeight = Math.max(Y+a+20, screenHeight);
		}
	}
	/**
	 * A set of all hex tiles that represent the entire map.
	 */
	public HexTiles(int w, int h){
		this.setLayout(new GridLayout());
		width = w;
		height = h;
		setSize();
		tiles = new HexTile[width][height];
		for(int i=0; i< width;i++){
			for(int j=0; j<height;j++){
				tiles[i][j] = new HexTile(i,j);
			}
		}
		MouseListen ml = new MouseListen();
		this.addMouseListener(ml);
		ActionListener task = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(ml.isMouseDown()){
					ml.updateMouse();
				}
				repaint();
			}
		};
		// Every 50 ms, while a button is held, this places the tile under the pointer, giving drag
		// painting without a motion listener. It then repaints.
		new Timer(50, task).start();
	}
	@Override
	public void paintComponent(Graphics g){
		// Frame 0 is getStackTrace and frame 1 is paintComponent, so frame 2 is the caller.
		// isPaint is false only when that caller is named exportToPNG.
		boolean isPaint = !(Thread.currentThread().getStackTrace()[2].getMethodName().equals("exportToPNG"));
		Graphics2D page = (Graphics2D)g;
		page.setStroke(new BasicStroke(3F));
		page.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		page.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		page.setColor(Color.LIGHT_GRAY);
		if(drawBackGround||isPaint){
			// The background is at least 2000x2000 so it fills the viewport even for a small map.
			page.fillRect(0, 0, Math.max(screenWidth, 2000),Math.max(screenHeight, 2000));
		}
		for(HexTile[] t : tiles){
			for(HexTile tile : t){
				tile.draw(page,isPaint);
			}
		}
	}
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private int width = 1;
	private int height = 1;
	private HexTile[][] tiles;
	private BufferedImage selected;
	private String selectedName;
	/**
	 * An image that comes from the selected panel. 
	 * @param read the image that should be used next.
	 * @param name 
	 */
	public void setSelected(BufferedImage read, String name){
		this.selected = read;
		this.selectedName = name;
	}
	/**
	 * @see <b>setSelected</b>({@link BufferedImage} read)
	 * @return
	 */
	public BufferedImage getSelected() {
		return selected;
	}
	public class MouseListen extends MouseAdapter{
		private boolean isMouseDown=false;
		@Override
		public void mousePressed(MouseEvent e){
			isMouseDown=true;
			if(SwingUtilities.isRightMouseButton(e)){
				deleteTileAtClick();
			}else{
				if(SwingUtilities.isLeftMouseButton(e)){
					updateMouse();
				}
			}
		}
		public void mouseReleased(MouseEvent e){
			isMouseDown=false;
		}
		public void updateMouse(){
			// getMousePosition returns null while the pointer is outside the panel, for example
			// when dragging past its edge.
			if(getPosition()==null){
				return;
			}
			// This inverts the layout: mouse (100,80) gives column 100/45-1 = 1 and row 80/50-1 =
			// 0. Tiles from 3 before to 2 after the estimate are tested, clamped to the grid.
			int estimateX = (int)(getPosition().getX()/(3*HexTile.s/2))-1;
			int estimateY = (int)(getPosition().getY()/(2*HexTile.a))-1;
			for(int i = Math.max(0, estimateX-3);i<Math.min(width, estimateX+3);i++){
				for(int j = Math.max(0, estimateY-3);j<Math.min(height, estimateY+3);j++){
					try{
						if(tiles[i][j]==null){
							tiles[i][j] = new HexTile(i,j);
						}
						if(tiles[i][j].containedIn(getPosition())){
							tiles[i][j].setImage(selected,selectedName);
							// This ends only the row scan; other columns are still tested.
							break;
						}
					}catch(ArrayIndexOutOfBoundsException e){
						System.err.println("AIOOBE: "+e.getStackTrace());
					}
				}
			}
			ImportExportTools.setNeedsToBeSaved(true);
			if(selected!=null){
				HexographyMapDesigner.setCursorIcon(CreateLibrary.resize(selected, 32, 32));
			}
			repaint();
		}
		private boolean isMouseDown() {
			return isMouseDown;
		}
		public void deleteTileAtClick(){
			// Clearing the selection means the drag that follows, and later clicks, store null
			// images and so erase tiles until a new image is selected.
			selected=null;
			selectedName=null;
			HexographyMapDesigner.setCursorDelete();
		}
		public void mouseClicked(MouseEvent e){
			updateMouse();
		}
		private Point getPosition(){
			return HexTiles.this.getMousePosition();
		}
	}
	/**
	 * Sets the size of the panel dynamically depending on the width and height of the panel.
	 */
	public void setSize(){
		int w = screenWidth;
		int h = screenHeight;
		// This adds 5px beyond the extents, which already carry a 20px margin.
		w+=5;
		h+=5;
		this.setPreferredSize(new Dimension(w,h));
	}
	@Override
	public String toString(){
		// The output is "[w:h]", a newline, then each tile holding an image as "[x:y],name",
		// joined by "_". Empty tiles are omitted.
		StringBuilder representation = new StringBuilder("["+width+":"+height+"]\n");
		boolean isFirst=true;
		for(HexTile[] xRow : tiles){
			for(HexTile x : xRow){
				if(x.getImage()!=null){
					if(isFirst){
						isFirst=false;
					}else{
						representation.append("_");
					}
					representation.append(x.toString());
				}
			}
		}
		return representation.toString();
	}
	public void fromString(String x){
		// These are reset because the static extents only grow; the new tiles rebuild them.
		screenWidth=0;
		screenHeight=0;
		String dimension=x.split("\n")[0];
		width=Integer.parseInt(dimension.split(":")[0].substring(1));
		height=Integer.parseInt(dimension.split(":")[1].substring(0,dimension.split(":")[1].length()-1));
		tiles=new HexTile[width][height];
		for(int i=0; i< width;i++){
			for(int j=0; j<height;j++){
				tiles[i][j] = new HexTile(i,j);
			}
		}
		try{
			// With no tiles the text has no second line, so the index throws and the blank grid
			// stays.
			String rawTiles=x.split("\n")[1];
			// Tile names containing "_" or "," would be split apart here.
			String [] tilestring=rawTiles.split("_");
			for(String t: tilestring){
				HexTile tileObject = new HexTile(0,0);
				try{
					tileObject.fromString(t);
				}catch(Exception e){
					System.out.println(t);
					continue;
				}
				// A position outside width x height throws into the outer catch, and the remaining
				// tiles are not read. A tile without an image, as when its asset is missing, keeps
				// (0,0) as its position and is left out.
				if(tileObject.getImage()!=null){
					tiles[tileObject.getX()][tileObject.getY()]=tileObject;
				}
			}
		}catch(ArrayIndexOutOfBoundsException aioobe){
			//do nothing.
		}
		// extends screenWidth and screenHeight to cover the whole map
		new HexTile(width,height);
		setSize(new Dimension(screenWidth, screenHeight));
		this.setPreferredSize(new Dimension(screenWidth, screenHeight));
		// The scroll pane must revalidate to pick up the new preferred size.
		HexographyMapDesigner.getScrollPane().revalidate();
		this.revalidate();
		repaint();
	}
	/**
	 * @param drawBorder whether or not to draw a border around each tile when exporting; borders are always drawn during normal operation.
	 */
	public static void setDrawBorder(boolean drawBorder) {
		HexTiles.drawBorder = drawBorder;
	}
	/**
	 * @param drawBackGround whether or not to draw a background when exporting; it is always drawn during normal operation.
	 */
	public static void setDrawBackGround(boolean drawBackGround) {
		HexTiles.drawBackGround = drawBackGround;
	}
	public void clearTiles(){
		// With a zero-size grid, painting draws nothing and updateMouse's loops never run.
		tiles= new HexTile[0][0];
		width=0;
		height=0;
		selected=null;
		selectedName=null;
	}
}
