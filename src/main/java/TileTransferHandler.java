import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Takes folders of png files dropped on the window and imports each as a tile set, as the Import
 * Tiles button does with a chosen folder. Drops that carry no files are refused.
 */
public class TileTransferHandler extends TransferHandler {
	private TilePanel tp;

	public TileTransferHandler(TilePanel tp) {
		this.tp = tp;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean importData(TransferSupport support) {
		if(!canImport(support)){
			return false;
		}
		try {
			for(File folder:(List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)){
				// Plain files are skipped; only folders hold tiles.
				if(folder.isDirectory() && CreateLibrary.createLibrary(folder, folder.getName(), false)){
					tp.addTileSet(new File(tp.getDirectory() + ImportExportTools.FS + folder.getName()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
