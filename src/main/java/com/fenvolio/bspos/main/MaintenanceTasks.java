package com.fenvolio.bspos.main;

import com.fenvolio.bspos.progress.ProgressDialog;
import com.fenvolio.bspos.update.InventoryKardexUpdate;
import com.fenvolio.propsbs.update.UpdateDownloader;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsbs.backup.BackupWriter;
import com.fenvolio.propsbs.lifecycle.AppCleanup;
import com.fenvolio.propsbs.checksum.ChecksumIndex;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.config.AppPaths;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Message;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Gestiona las tareas de mantenimiento del software
 * 
 */
public class MaintenanceTasks
{
	/**
	Modulo que se encarga de hacer la actualizacion del software
	*/
	public static void runUpdate() throws InitializationException, ParserConfigurationException, SAXException, IOException, InterruptedException
	{
		// Windows uses a single installer file. Other systems use Update.jar plus the update/
		// folder.
		File update;
		if(AppContext.operatingSystem.equals("Windows"))
			update = new File(AppPaths.appDir + "setupUpdate.exe");
		else
			update = new File(AppPaths.appDir + "Update.jar");

		boolean wasChecked;
		// check a while loop to ask user if make the update again
		// if the process of check is fail
		do
		{
			// Downloads only when the file is missing, but verification always runs, so a leftover
			// file is checked too.
			if(!update.exists())
				downloadUpdate();

			wasChecked = verifyUpdateFiles();	
			if(!wasChecked)
			{
				// delete the files
				deleteUpdateFiles();
				// preguntar si vuelve a hacer la descarga
				int reply = JOptionPane.showConfirmDialog(null,Message.INSTANCE.get("the downloas was fail download again?"),Message.INSTANCE.get("update"), JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
				// YES_OPTION is 0, so "No" or closing the dialog ends the update with an
				// exception.
				if(reply!=0)
					throw new InitializationException("the download was cancelled");
			}
		}
		while(!wasChecked);

		// mostrar el mensaje preguntando si desea finalizar el programa y hacer la actualizacion
		int result = JOptionPane.showConfirmDialog(null, Message.INSTANCE.get("make update"), Message.INSTANCE.get("update"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		// Declining keeps the verified files, so the next run skips the download and goes straight
		// to this question.
		if(result == JOptionPane.YES_OPTION)
		{
			launchInstaller();
		}
		else
			throw new InitializationException("the update will make the next time it opens");
	}
	/**
	 * exec does not wait for the installer. The application closes its resources and exits at
	 * once, leaving the installer running alone.
	 */
	private static void launchInstaller() throws IOException
	{
		// ejecutar el instalador
		if(AppContext.operatingSystem.equals("Windows"))
		{
			String executable = AppPaths.appDir + "setupUpdate.exe";
			// Start-Process with -verb RunAs asks Windows for elevated rights. The single quotes
			// keep a path with spaces as one argument.
			Runtime.getRuntime().exec("powershell.exe Start-Process '"+ executable + "' -verb RunAs");
		}
		else
		{
			String executable = AppPaths.appDir + "Update.jar";
			Runtime.getRuntime().exec(new String[]{"java", "-jar", executable});
		}
		// botar la aplicacion
		AppCleanup.closeResources();
		System.exit(0);	
	}
	/**
	Se descarga el archivo de actulizacion en base al sistem operativo
	*/
	private static void downloadUpdate() throws InitializationException, IOException, ParserConfigurationException, SAXException, InterruptedException
	{
		// The downloader runs on its own thread, but join() makes this method block until the
		// download ends.
		ProgressDialog indeterminate = new ProgressDialog(Basic.INSTANCE.get("download update"));
		indeterminate.showProgress();

		// When no update is found, the dialog is hidden before the exception is thrown.
		UpdateDownloader downloader = new UpdateDownloader(8, 1299);
		if(downloader.checkForUpdate(false))
		{
			// create a downloader thread and join it
			Thread t = new Thread(downloader);
			t.start();
			t.join();
			indeterminate.hideProgress();
		}
		else
		{
			indeterminate.hideProgress();
			throw new InitializationException("you are in last version");	
		}
	}
	/*
	Se verifica que los archivos que se descargaron coincidan con los indicados en el index.
	*/
	private static boolean verifyUpdateFiles() throws IOException
	{
		// se obtiene el index
		ChecksumIndex index = new ChecksumIndex();
		// se compara el numero de items recuperados con el nuemero de archivos descargados
		// si coincide todo bien se hace la actulizacion
		File d = null;
		// On Windows only the installer is compared, and the index size is not used.
		if(AppContext.operatingSystem.equals("Windows"))
		{
			d = new File(AppPaths.appDir + "setupUpdate.exe");		
			// return the result true if the file checksum is equal to the checksum in the index
			return DateUtil.fileStamp(d).equals(index.checksumOf(d.getName())); 
		}
		else
		{
			// Example: an index of 10 entries, 2 files in update/ and 8 in update/lib/ gives 10
			// and passes. One extra file makes 11 and fails even if every stamp matches.
			// Subfolders of update/ are not counted, but entries of lib/ always are.
			d = new File(AppPaths.appDir + "update/");		
			int checksums = index.getSize();
			int files = 0;
			// validar los archivos el nombre del archivo
			File update[] = d.listFiles();
			for(File f : update) {if(!f.isDirectory())files++;if(!f.isDirectory() && !DateUtil.fileStamp(f).equals(index.checksumOf(f.getName())))return false;}
			// realizar la validacion de los archivos en la carpeta libraria
			d = new File(AppPaths.appDir + "update/lib/");
			File lib[] = d.listFiles();
			for(File f : lib) {files++;if(!f.isDirectory() && !DateUtil.fileStamp(f).equals(index.checksumOf(f.getName())))return false;}

			// si el numero de item no es igual se tiene que redescargar
			if(checksums != files)	return false;
		}
		// si coincide todo retornar true
		return true;	
	}
	/**
	 * Order matters: File.delete fails without error on a folder that is not empty. So lib/ is
	 * emptied first, then update/ including the now empty lib/, and then update/ itself.
	 */
	public static void deleteUpdateFiles() throws IOException
	{
		// eliminar archivos
		if(AppContext.operatingSystem.equals("Windows"))
		{
			File update = new File(AppPaths.appDir + "setupTerminal.exe");
			update.delete();
			update = new File(AppPaths.appDir + "setupUpdate.exe");
			update.delete();
		}
		else
		{	
			File update = new File(AppPaths.appDir + "Update.jar");
			update.delete();
			update = new File(AppPaths.appDir + "update/lib/");
			if(update.exists())
				for(File child : update.listFiles())
					child.delete();
			// delete the contents of the container folder
			update = new File(AppPaths.appDir + "update/");
			if(update.exists())
				for(File child : update.listFiles())
					child.delete();
			update = new File(AppPaths.appDir + "update/");
			update.delete();
		}
		// The version file is removed on every system.
		File version = new File(AppPaths.appDir + "version");		
		version.delete();		
	}
	/**
	 * Cancelling the chooser and a failed backup show the same message. Failures are also logged.
	 */
	public static void makeBackup()
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Ruta donde se desea hacer el respaldo");
		fc.setApproveButtonText(Basic.INSTANCE.get("backup"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(null);
		if(returnVal==JFileChooser.APPROVE_OPTION)
		{
			try
			{
				new BackupWriter().write(fc.getSelectedFile().toString(), AppContext.host, AppContext.user, AppContext.password, AppContext.database);
				JOptionPane.showMessageDialog(null,Message.INSTANCE.format("backup was made",new Object[]{fc.getSelectedFile().toString()}));
			}
			catch(Exception e)
			{
				Logger.getGlobal().log(Level.SEVERE, null, e);
				JOptionPane.showMessageDialog(null,Message.INSTANCE.get("backup was not made"));	
			}
		}
		else
			JOptionPane.showMessageDialog(null,Message.INSTANCE.get("backup was not made"));	
	}
	public static void uploadSatCatalog()
	{
		// The filter only limits what the chooser lists, and any failure from the import is logged
		// and reported.
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivo sat","txt");
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(filter);
	    fc.setDialogTitle("Catalogo sat");
	    fc.setApproveButtonText(Basic.INSTANCE.get("upload"));
	    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    int returnVal = fc.showOpenDialog(null);
	    if (returnVal == JFileChooser.APPROVE_OPTION)
	    {
			try
			{
				InventoryKardexUpdate.importCatalog(fc.getSelectedFile().toString());
				JOptionPane.showMessageDialog(null,Message.INSTANCE.format("tha catalog was upload",new Object[]{fc.getSelectedFile().toString()}));
			}
			catch(Exception e)
			{
				Logger.getGlobal().log(Level.SEVERE, null, e);
				JOptionPane.showMessageDialog(null,Message.INSTANCE.get("upload was not made"));		    	
			}
	    }
	    else	
			JOptionPane.showMessageDialog(null,Message.INSTANCE.get("upload was not made"));
	}
	/**
	 * Mestro estos mensajes cuando se cierra la sesion
	 */
	public static void handleSessionClosed(boolean byOther)
    {
		// The session is marked blocked before any frame is touched. A frame that vetoes
		// iconifying is logged, and the loop goes on with the rest.
		AppContext.session.blocked=true;
		AppContext.session.closedByOther = byOther;
		
		for(JInternalFrame form:MainFrame.desktop.getAllFrames())
		{
			try
			{
				form.setIcon(true);
				form.setIconifiable(true);				
			}
			catch(PropertyVetoException e)
			{Logger.getGlobal().log(Level.SEVERE, null, e);}	
		}
		
		if(AppContext.session.closedByOther)
			JOptionPane.showMessageDialog(null,Message.INSTANCE.get("this session was close by other user"));
		else
			JOptionPane.showMessageDialog(null,Message.INSTANCE.get("session has been blocked"));

    }
}
