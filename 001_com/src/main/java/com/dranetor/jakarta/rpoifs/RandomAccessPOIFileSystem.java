package com.dranetor.jakarta.rpoifs;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import com.dranetor.jakarta.poi.poifs.filesystem.POIFSDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.poifs.property.DirectoryProperty;
import org.apache.poi.poifs.property.DocumentProperty;
import org.apache.poi.poifs.property.Property;
import org.apache.poi.poifs.storage.BlockList;
import org.apache.poi.poifs.storage.HeaderBlockReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//This File System reads Compound files in a random access manner.
//The file structure is initialized through the POIFS api, while the
//documents' data is read internally in a random access manner.
public class RandomAccessPOIFileSystem extends POIFSFileSystem {
	private static Logger logger = LogManager.getLogger("com.dranetor.jakarta.rpoifs");
	private RandomAccessCompoundFile compoundFile;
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
        this(); //Make an empty writable file system.
        //Read in all the files from the disk.
        FileInputStream fileInputStream = new FileInputStream(fileName);

        BufferedInputStream stream = new BufferedInputStream(fileInputStream);

        try{
        	
        	compoundFile = new RandomAccessCompoundFile(fileName,mode);
			try {
				file = new File(fileName);
	            HeaderBlockReader header_block_reader = new HeaderBlockReader( stream );
	
	            // set up the block allocation table
	            RandomAccessBlockAllocationTableReader bat_table =  new RandomAccessBlockAllocationTableReader(compoundFile,
	            		header_block_reader, -1);
	            // read in the property list
	
	            int propertyBlock = header_block_reader.else_();
	            RandomAccessPropertyTable property_table =
	                new RandomAccessPropertyTable(propertyBlock, bat_table,compoundFile);
	
	            // read in the small block list, then use it to create the small store
	            int smallBlock =header_block_reader.case_();
	            BlockList smallBlockTable = compoundFile.readMiniStore(bat_table,property_table.Y(),smallBlock);
	
	            // now it's time to read in the files
	            readEntries(compoundFile ,bat_table, smallBlockTable, property_table.Y().o(), null);
			}catch(IOException e){
				compoundFile.close();
				throw e;
			}catch(RuntimeException e){
				compoundFile.close();
				throw e;
			}
        }finally{
        	stream.close();
        }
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
 
    /**
     * Read and process the properties
     *
     * @param file the file holding the blocks
     * @param reader the block allocation table
     * @param small_blocks the small store blocks
     * @param properties the properties to process
     * @param parent the directory into which the properties are
     *               to be placed, or null for the root
     *
     *@exception IOException on errors reading the properties
     */

    
    private void readEntries(RandomAccessCompoundFile file, RandomAccessBlockAllocationTableReader reader,
    		BlockList small_blocks, Iterator properties, DirectoryNode parent) throws IOException {
        
    	while (properties.hasNext())
        { 
            Property property = ( Property ) properties.next();
            String name = property.v();
            DirectoryNode children = (parent == null) ? ( DirectoryNode ) B()
                                                      : parent;

            if (property.y())
            {
                DirectoryNode newChildren  = (DirectoryNode)children.new_(name);
                newChildren.if__2(property.w());
                Iterator iter = (( DirectoryProperty ) property).o();

                readEntries(file,reader,small_blocks, iter,newChildren);
            }
            else
            {
                int startBlock = property.t();
                int size = property.s();
                POIFSDocument newDocument = null;

                if ( size==0 )
                    startBlock = -2;

                if (property.x())
                {
                    newDocument =
                        new POIFSDocument(name, small_blocks.a(startBlock),size);
                }
                else
                {
                	newDocument =  new RandomAccessPOIFSDocument(file, name, startBlock, reader,size);
                }
                children.do_(newDocument);
            }
        }
    }
    
    
    private DocumentEntry addDocument( DirectoryNode path ,String name, int size,RandomAccessPOIFSWriterListener listener) throws IOException {
    	DirectoryNode entry = path;
    	if ( entry == null)
    		entry = (DirectoryNode)B();
    	
    	
    	POIFSDocument addedDoc = null;
    	DocumentProperty prop = new DocumentProperty(name,size);
    	
        if (prop.x())
        {
            addedDoc = new POIFSDocument(name, size,entry.P(),listener);
        }
        else
        {
        	addedDoc = new RandomAccessPOIFSDocument(name, size,entry.P(),listener);
        }
		DocumentEntry newDoc = entry.do_(addedDoc);
		return newDoc;
    }
    
    public DocumentEntry createDocumentAtPath( String pathName, String name, int size,RandomAccessPOIFSWriterListener listener) throws IOException{
    	if (listener == null)
    		throw new IOException();
    	
    	DirectoryNode root = (DirectoryNode)B();
    	DirectoryNode current  = null;
    	
    	if ( pathName == null)
    		current = root;
    	else
    		current = (DirectoryNode)root.int_( pathName );
    	
    	return addDocument(current, name, size, listener);
    }
    
    /**
     * Write this file system out to the given random access file.
     *
     * @param rpof The random access file to which to write to
     */

    public void writeToFile( RandomAccessFile rpof) throws IOException {

		FileOutputStream stream = new FileOutputStream(rpof.getFD());
				
		super.for_(stream);
		stream.close();
    }
}
