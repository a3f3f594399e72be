/*
 * Deletes and writes files and directories at given paths; LocalFs hands saving, recursive
 * deletion and watch-folder recreation to it.
 */
package de.garroria.localFileSystem;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Collects different functions to manipulate the filesystem
 *
 */
public class FsManipulator
{

	public FsManipulator()
	{
		
	}
	
	public void saveFile(String aTargetPath, byte[] aContent) throws IOException
	{
		File file = new File(aTargetPath);
		// Any existing file is removed first, so the content is written fresh.
		file.delete();
		FileOutputStream file_output = new FileOutputStream(file);
		
		DataOutputStream data_out = new DataOutputStream(file_output);
	    data_out.write(aContent);
	    data_out.close();
	}
	
	public int recDeleteFolder(File aTop) 
	{
		if(aTop.exists() && aTop.isDirectory())
		{
		    File[] files = aTop.listFiles();
		    // Each entry goes through the recursive call, which returns 0 at once for plain files,
		    // and is then deleted.
		    for (File file : files) 
		    {
		        if (aTop.isDirectory()) 
		        {
		        	recDeleteFolder(file);
		        	file.delete();
		        } 
		        else 
		        {
		            file.delete();
		        }
		    }
		    aTop.delete();
		    // Counts only direct entries: two files plus one subfolder give 3.
		    return files.length;
		}
		else
		{
			return 0;
		}
	}
	
	public boolean reCreateDir(String aPath)
	{
		File file = new File(aPath);
		recDeleteFolder(file);
		// mkdir creates only the last path element, so it returns false if the parent is missing.
		return file.mkdir();
	}
	
	/**
	 * Checks whether the given path exists as a directory
	 * @param aPath
	 * @return true, if the given dir already exists
	 */
	public boolean folderExists(String aPath)
	{
		File file = new File(aPath);
		if(file.exists() && file.isDirectory())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
