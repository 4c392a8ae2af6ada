package com.dranetor.jakarta.rpoifs;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.poifs.filesystem.POIFSWriterListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//This File System reads Compound files through the POIFS api, which reads the file's
//structure and documents; the file itself stays open in the given mode until closeFile.
public class RandomAccessPOIFileSystem extends POIFSFileSystem {
	private static Logger logger = LogManager.getLogger("com.dranetor.jakarta.rpoifs");
	private RandomAccessFile compoundFile;
	private File file;
	
    /**
     * Constructor RandomAccessPOIFileSystem
     *
     */

    public RandomAccessPOIFileSystem()
    {
        super();
    }
    
    /**
     * Create a RandomAccessPOIFileSystem from a File.
     *
     * @param fileName the File from which to read the data
     * @param mode the mode in which to open the file, as for RandomAccessFile
     * @exception IOException on errors reading, or on invalid data
     */

    public RandomAccessPOIFileSystem(final String fileName, String mode ) throws IOException
    {
        // POIFS reads the whole compound file and closes the stream
        super(openFile(fileName));
        compoundFile = new RandomAccessFile(fileName, mode);
        file = new File(fileName);
    }

    private static InputStream openFile(final String fileName) throws IOException
    {
        return new BufferedInputStream(new FileInputStream(fileName));
    }
    
    /**
     * Method for closing the RandomAccessFile that this POIFSFileSystem is reading
     * from, optionally deleting the file afterwards.
     *
     */

    public void closeFile(boolean delete)
    {
        //close the underlying RandomAccessFile.
    	if (compoundFile != null) {		
    		try{
    			compoundFile.close();
				
				if(delete){
					if(file != null)
						file.delete();
				}
			}catch(IOException e){
				 logger.error("Failed to close the random access RPOIFS file.",e);
			}
    	}
    }
 
    public DocumentEntry createDocumentAtPath( String pathName, String name, int size,POIFSWriterListener listener) throws IOException{
    	if (listener == null)
    		throw new IOException();
    	
    	DirectoryNode root = getRoot();
    	DirectoryNode current  = null;
    	
    	if ( pathName == null)
    		current = root;
    	else
    		current = (DirectoryNode)root.getEntry( pathName );
    	
    	return current.createDocument(name, size, listener);
    }
    
    /**
     * Write this file system out to the given random access file.
     *
     * @param rpof The random access file to which to write to
     */

    public void writeToFile( RandomAccessFile rpof) throws IOException {

		FileOutputStream stream = new FileOutputStream(rpof.getFD());
				
		super.writeFilesystem(stream);
		stream.close();
    }
}
