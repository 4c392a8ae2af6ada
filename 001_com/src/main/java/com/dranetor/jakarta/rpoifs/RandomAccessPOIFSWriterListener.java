/*
 * Base for writer listeners that handle each write event in one of two ways: writing the
 * document's bytes straight into a shared random access file, or into the event's own stream.
 * Subclasses supply both write methods.
 */
package com.dranetor.jakarta.rpoifs;

import org.apache.poi.poifs.filesystem.DocumentOutputStream;
import org.apache.poi.poifs.filesystem.POIFSWriterEvent;
import org.apache.poi.poifs.filesystem.POIFSWriterListener;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RandomAccessPOIFSWriterListener  implements POIFSWriterListener
{
    private static Logger logger = LogManager.getLogger("com.dranetor.jakarta.rpoifs");
    private RandomAccessFile file = null;

	protected abstract int writeToFile(RandomAccessFile writeTo);
	protected abstract int writeToStream(DocumentOutputStream writeTo);

	public RandomAccessPOIFSWriterListener(RandomAccessFile toWriteTo){
		file = toWriteTo;
		
	}

    /**
     * Write a POIFSDocument event
     *
     * @param event the event encapsulating the POIFSDocument being
     *              written
     */    
	@Override
    public void a(POIFSWriterEvent event) {
		DocumentOutputStream stream = event.do_();
		try{
		// For the random access stream, the bytes go straight to the file and the stream's size is
		// reset to the count written.
		if(stream instanceof RandomAccessDocumentOutputStream){
				// The start position is saved so the pointer can be set just past the written
				// bytes whatever writeToFile leaves it at, e.g. start 1024 with 300 bytes written
				// gives 1324.
				long lastPos = file.getFilePointer();
				int byteWritten = writeToFile(file);
				
				((RandomAccessDocumentOutputStream)event.do_()).setSize(byteWritten);
			
				file.seek(lastPos+byteWritten);
		}else{
			writeToStream(stream);
		}
		}catch(IOException e){
			logger.error("Failed to process writer event in RPOIFS.",e);
			// The overridden method declares no checked exception, so the IOException is wrapped.
			throw new RuntimeException("Failed to process writer event in RPOIFS.", e);

		}
	}
}
