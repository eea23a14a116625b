/*
 * Handles drag and drop on the product table. Dragging exports the selected rows as a
 * ProductDataFlavors transfer of Producto objects. Dropping an image file onto a row stores that
 * image on the row's product. The first dropped file is checked against a 250 KB limit, re-encoded
 * as PNG and saved through DataService; the change is then announced through ChangeNotifier and
 * the product is put back into the table model.
 */
package com.fenvolio.bspos.dragdrop;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.category.tree.ProductDataFlavors;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class ProductTransferHandler extends TransferHandler {

	@Override
	public int getSourceActions(JComponent c) {
		// Drags out of the table are offered only as moves.
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return buildTransferable(c);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		super.exportDone(source, data, action);
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport info) {
		// we only import FileList
		if (!info.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			return false;
		// Clipboard pastes are refused; only real drops carrying a file list are accepted.
		if (!info.isDrop())
			return false;
		return true;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		if (!canImport(support))
		{
			return false;
		}
		try 
		{
			Transferable transferable = 
					support.getTransferable();
			List<?> files = (List<?>)transferable
					.getTransferData(DataFlavor.javaFileListFlavor);
			if(!files.isEmpty())
			{
				// Only the first dropped file is used; an empty list returns true without changing
				// anything.
				File file = (File)files.get(0);
				if(file.exists())
				{
					double fixedSize = 250.0;
					// The limit uses whole kilobytes: 256,000 bytes gives 250 and passes, while
					// 257,024 bytes gives 251 and is refused.
					if(file.length()/1024>fixedSize)
					{
						JOptionPane.showMessageDialog(null, 
								Message.instance.translate("forbidden image great than")
									+ " "
									+ fixedSize
									+ "KB");
						return false;
					}
				}
				// A file that is not a readable image yields null and the drop is rejected; a
				// missing file makes ImageIO throw an IOException, which is logged below.
				BufferedImage image = ImageIO.read(file);
				if (image == null)
					return false;
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// Whatever format was dropped is stored as PNG bytes.
				ImageIO.write(image, "png", bout);
				JTable.DropLocation dl = 
					(JTable.DropLocation)support.getDropLocation();
				// The row under the drop point names the product that receives the image.
				int row = dl.getRow();
				JTable table = (JTable)support.getComponent();
				BaseTableModel tModel = 
					(BaseTableModel)table.getModel();
				Producto p = (Producto)tModel.getItem(row);
				DataService handler = new DataService(p,Session.current);
				Producto updated = handler.updateImage(bout.toByteArray());
				com.fenvolio.propsbs.sync.ChangeNotifier.notifyChange(true, updated);
				// The returned product replaces the row's old product in the model.
				tModel.put(updated);	
			}
			return true;
		}
		catch (UnsupportedFlavorException | IOException e) 
		{
			Logger.getGlobal().log(Level.SEVERE, null, e);
			return false;			
		}
		catch (AppException e)
		{
			// Storage errors are shown to the user, and the drop reports failure.
			ExMessage.show(e);
		}

		return false;
	}

	private Transferable buildTransferable(JComponent comp) 
	{
		JTable table = (JTable) comp;
		BaseTableModel tModel = (BaseTableModel) table.getModel();
		// Every selected row is exported, in ascending row order.
		int[] selRows = table.getSelectedRows();
		List<Producto> productos = new ArrayList<>();
		for (int i : selRows) 
		{
			Producto prod = (Producto) tModel.getItem(i);
			productos.add(prod);
		}

		return new ProductDataFlavors(productos);
	}

}
