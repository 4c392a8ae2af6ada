package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.DIBEncoder;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.JavaImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.MapObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A map object whose image is a white placeholder sized to the object.
 */
public class FormattedMapObject extends FormattedAnalysisObject 
{
    
    private static final Logger log = LogManager.getLogger(FormattedMapObject.class.getPackage().getName());
    
	
	// The map is not rendered; a plain white image of the object's size stands in for it.
	
	FormattedMapObject(FormattedObjectState openBookmarkRetriever, FormattedObjectState parentState, MapObject mo, FormattingContext fc)
	{
		super(openBookmarkRetriever, parentState, mo, fc);
		
	}
	
	/**
     * Returns the image of this field, if any, converted to DIB format.
     * @return The image of this field in DIB format, or null if it could not be created.
     */
	@Override
	public byte[] getImageData() {
	    
	    byte [] data = null;
	    
	    //	convert the image to DIB format
        try
        {
            // The object size is used, not the formatted size, so cropping and scaling are applied
            // later, in getImageAtResolution.
            TwipSize size = this.getObjectSize();
            
            //Get a picture element
            Image img = this.createMapImage(CrystalGraphicsUtil.TwipsToPixelsInt(size.cx), CrystalGraphicsUtil.TwipsToPixelsInt(size.cy));
            
            //convert to dib bytes
            data = new DIBEncoder(img, null).getDibData();
            
        }
        catch (Exception e)
        {
            //Give upper layers a chance to recover from strange errors by not throwing this exception
            log.error("Failed to get the DibData for a map", e);
            
            data = null;
        }
	    
	    return data;
	}

	@Override
	public GraphicType getGraphicType()
	{
		return GraphicType.map;
	}

    @Override
    public ICrystalImage getCrystalImage()
    {
        
        // A new image is created on every call. getImageAtResolution and paintImage each call this
        // method.
        TwipSize size = this.getObjectSize();
        
        //Get a picture element
        Image img = this.createMapImage(CrystalGraphicsUtil.TwipsToPixelsInt(size.cx), CrystalGraphicsUtil.TwipsToPixelsInt(size.cy));
        
        //return the java image
        return new JavaImage(img);
        
    }
    
    /**
     * A width or height of 0 makes the BufferedImage constructor throw. getImageData catches
     * this, but getCrystalImage lets it propagate.
     */
    private Image createMapImage(int width, int height)
    {
        //Create an image
        Image img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        
        //Get the graphics object
        Graphics2D g2d = (Graphics2D)img.getGraphics();
        
        //Make it all white
        g2d.setColor(Color.white);
        // A new TYPE_INT_RGB image starts black, so the fill is what makes it white.
        g2d.fillRect(0, 0, width, height);
        
        //Return the fake image
        return img;
    }

	@Override
	public void encapsulate(EncapsulationInfo encapInfo,ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException
	{
	    // The index is checked before startRecord, so a map missing from encapInfo writes nothing
	    // rather than a partial record.
	    int imageIndex = encapInfo.getImageObjectIndex(this);
	    CrystalAssert.ASSERT(imageIndex != -1, "Cannot find map object in encapInfo");
	    //skip map object if the index is invalid.
	    if (imageIndex < 0) return;
	   	
	    // we store the base class first, followed by the map direct object.
		archive.startRecord(79, encapInfo.getStreamVersion(), 2);
		
		//Encapsulate the base class
		super.encapsulate(encapInfo, archive);

	    // then the index, the text, the hyperlink and the format properties
		archive.storeInt16Compressed(imageIndex);
		// The field order, after the base class and the index, is the record layout: text,
		// hyperlink, then the format properties (the bookmark).
		storeText(archive);
		archive.storeString(getHyperlink());
		
		// format properties
		encapsulateFormatProperties(encapInfo, archive);
	
		archive.endRecord();	
	}
	
}
