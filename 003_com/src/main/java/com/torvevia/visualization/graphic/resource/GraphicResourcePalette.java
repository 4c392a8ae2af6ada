/*
 * Palette resource that lazily parses its classpath text file into a Palette. The first getPalette
 * call reads the file, strips line breaks and surrounding whitespace, and builds the Palette from
 * the remaining single-line text. Later calls return the cached instance.
 */
package com.torvevia.visualization.graphic.resource;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.Palette;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphicResourcePalette extends GraphicResource {

    private Palette palette_;
    
    public GraphicResourcePalette( String id, String name, String file ){
        super(GraphicResourceType.PALETTE, id, name, file);
    }
    
    public Palette getPalette(){
        // Only the first successful call reads the file; a failure leaves palette_ null, so the
        // next call tries again.
        if( palette_==null ){
        try{
            final int chunkSize = 1024;
            URL url = GraphicResourcePalette.class.getClassLoader().getResource(getFileName());
            if( url==null ) throw new VisualizationRuntimeException("VIZ_00112_ERR_INVALID_FILENAME___0",
                                                    new Object[]{getFileName()});

            InputStream is = url.openStream();
            // Decodes with the platform default charset, since none is given.
            InputStreamReader isr = new InputStreamReader(is);
                        
            char[] buff = new char[chunkSize];
            int count = 0;
            StringBuffer sb = new StringBuffer();
            while((count=isr.read(buff, 0, chunkSize))>0){
                String s = new String(buff, 0, count);
                sb.append(s);
            }
            // Removes every line break so the palette text becomes one line. "\r\n" is removed
            // too, because "\r" and "\n" each match alone, so "a\r\nb" becomes "ab".
            String regexp = "\n\r|\n|\r";
            Pattern p = Pattern.compile(regexp);
            Matcher m = p.matcher(sb.toString());
            String res = m.replaceAll("");
            res = res.trim();
            is.close();
            
            palette_ = new Palette(res);
        }catch (FileNotFoundException e){
            throw new VisualizationRuntimeException("VIZ_00114_ERR_FILENOTFOUNDEXCEPTIO",
                                                    new Object[]{getFileName()}, e);
        }catch (IOException e){
            throw new VisualizationRuntimeException("VIZ_00113_ERR_IOEXCEPTION_FILENAME",
                                                    new Object[]{getFileName()});
        }
        }
        return palette_;
    }
    
}
