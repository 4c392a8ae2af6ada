/*
 * Texture resource whose getContent reads the whole classpath file into a byte array on each call,
 * with no caching. Stream failures become runtime exceptions carrying the file name.
 */
package com.torvevia.visualization.graphic.resource;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GraphicResourceImage extends GraphicResource {
    
    public GraphicResourceImage( String id, String name, String file ){
        super(GraphicResourceType.TEXTURE, id, name, file);
    }
    
    public byte[] getContent() {
        byte[] obj = null;
        try {
            // The file is looked up again even though the constructor checked it, so a file that
            // has gone since then yields the same exception as the constructor.
            URL url = GraphicResourceImage.class.getClassLoader().getResource(getFileName());
            if( url==null ) throw new VisualizationRuntimeException("VIZ_00112_ERR_INVALID_FILENAME___0",
                                                                    new Object[]{getFileName()});

            InputStream is = url.openStream();
            try {
            
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Bytes are copied in chunks of at most 1024 into a growing buffer. For a
                // 2500-byte file, reads may return 1024, 1024 and 452 bytes, and then read returns
                // -1, which ends the loop.
                final int maxBuff = 1024;
                byte[] buf = new byte[maxBuff];
                int byteRead=0;
                while((byteRead=is.read(buf))>0){  
                    baos.write(buf, 0, byteRead);
                }      
                obj = baos.toByteArray();
                // The input stream is closed in the finally block, also when an exception is
                // thrown.
                baos.close();
                return obj;
            } finally {
                is.close();
            }
        }catch (FileNotFoundException e){
            // Listed before the IOException handler because it is a subclass, so a missing stream
            // gets its own message key.
            throw new VisualizationRuntimeException("VIZ_00114_ERR_FILENOTFOUNDEXCEPTIO",
                                                    new Object[]{getFileName()}, e);
        }catch (IOException e){
            throw new VisualizationRuntimeException("VIZ_00113_ERR_IOEXCEPTION_FILENAME",
                                                    new Object[]{getFileName()}, e);
        }
    }
    
}
