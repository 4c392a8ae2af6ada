/*
 * Abstract report object for pictures that adds an optional picture format and the picture's
 * original width and height to what ReportObject carries. copyTo, hasContent, readElement and
 * saveContents first call the ReportObject version, then handle the format and the two dimensions.
 * getPictureFormat creates the format lazily. The scaling methods read the field directly and
 * treat a missing format as no cropping. getXscaling and getYscaling relate the displayed size to
 * the original size minus cropping.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class GraphicObject extends ReportObject implements IGraphicObject, IClone
{
    private IPictureFormat pictureFormat = null;
    private int originalWidth = 0;
    private int originalHeight = 0;


    /**
     * New objects get kind picture and an original size of 1440 by 1440 until one is set or read.
     */
    public GraphicObject()
    {
        setKind(ReportObjectKind.picture);
        setOriginalWidth(1440);
        setOriginalHeight(1440);
    }

    public Object clone(boolean deep)
    {
        return null;
    }

    public void copyTo(Object destination, boolean deep)
    {
        // The base copy runs first, so a destination that is not an IGraphicObject throws
        // ClassCastException only after the base copyTo has run.
        super.copyTo(destination, deep);
        if (!(destination instanceof IGraphicObject))
            throw new ClassCastException();
        IGraphicObject target = (IGraphicObject)destination;
        target.setOriginalWidth(originalWidth);
        target.setOriginalHeight(originalHeight);
        IPictureFormat formatCopy = null;
        // With deep true the format is cloned; otherwise source and target share the same format
        // instance.
        if (pictureFormat != null && deep)
            formatCopy = (IPictureFormat)pictureFormat.clone(deep);
        else
            formatCopy = pictureFormat;
        target.setPictureFormat(formatCopy);
    }

    /**
     * A PictureFormat child is built by ClassFactory, stored and returned; every other element is
     * handed to ReportObject.
     */
    public Object createMember(String elementName, Attributes attribs, XMLSerializationContext xmlContext, Map readElementNames, boolean[] readAttribs) {
        Object retValue = null;
        if ( elementName.equals( "PictureFormat" ) )
        {
            retValue = ClassFactory.createObject( attribs, xmlContext, readAttribs );

            if ( retValue != null )
            {
                pictureFormat = (IPictureFormat) retValue;
            }
            return retValue;
        }
            else
        {
            retValue = super.createMember(elementName, attribs, xmlContext, readElementNames, readAttribs);
        }
        return retValue;
    }

    public void endElement(String elementName, Map readElementNames) {
    }

    /**
     * Creates and stores a default PictureFormat on first call, so callers never receive null.
     */
    public IPictureFormat getPictureFormat()
    {
        if (pictureFormat == null)
            pictureFormat = new PictureFormat();
        return pictureFormat;
    }

    public int getOriginalWidth()
    {
        return originalWidth;
    }

    public int getOriginalHeight()
    {
        return originalHeight;
    }

    /**
     * getPictureFormat is called on both sides, which stores a default format on any object that
     * had none. A missing format is therefore compared as a newly created default one.
     */
    public boolean hasContent(Object value)
    {
        if (value == null)
            return false;
        if (!(value instanceof IGraphicObject))
            return false;
        IGraphicObject other = (IGraphicObject)value;
        if (!super.hasContent(other))
            return false;
        if (!CloneUtil.hasContent(getPictureFormat(), other.getPictureFormat()))
            return false;
        if (originalWidth != other.getOriginalWidth())
            return false;
        if (originalHeight != other.getOriginalHeight())
            return false;
        return true;
    }

    public void readElement(String elementName, String contents, Attributes attribs, Map readElementNames) {
        // ReportObject sees every element first; the two dimension elements are then also taken
        // here.
        super.readElement(elementName, contents, attribs, readElementNames);
        if ( elementName.equals("OriginalWidth") ) {
            originalWidth = XMLConverter.getInt( contents );
        } else if ( elementName.equals( "OriginalHeight" ) ) {
            originalHeight = XMLConverter.getInt( contents );
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        writer.writeStartElement("PriteRio.GraphicObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents( writer, xmlContext );
        writer.writeEndElement("PriteRio.GraphicObject");
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException {
        writer.writeStartObjectElement( elementName, "2", this, xmlContext );
        saveContents( writer, xmlContext );
        writer.writeEndElement(elementName);
    }

    /**
     * Base contents are written before the format and the sizes; a null format is passed to the
     * writer as is.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        super.saveContents(writer, xmlContext);
        writer.writeObjectElement((IXMLSerializable)pictureFormat, "PictureFormat", xmlContext);
        writer.writeIntElement("OriginalWidth", originalWidth, null);
        writer.writeIntElement("OriginalHeight", originalHeight, null);
    }


    public void setPictureFormat(IPictureFormat format)
    {
        pictureFormat = format;
    }

    public void setOriginalWidth(int width)
    {
        originalWidth = width;
    }

    public void setOriginalHeight(int height)
    {
        originalHeight = height;
    }

    public void startElement(String elementName, Map readElementNames, Attributes attribs) {
    }

    // Ratio of the displayed width to the cropped original width.
    public double getXscaling()
    {
        // Returns 0 when the original width is not positive or cropping leaves no width. Example:
        // original 1000 with left and right cropping of 100 each leaves k = 800, and a displayed
        // width of 1600 gives 2.0.
        double scaling = 0.0D;
        if (originalWidth > 0)
        {
            int i = pictureFormat == null ? 0 : pictureFormat.getLeftCropping();
            int j = pictureFormat == null ? 0 : pictureFormat.getRightCropping();
            int k = 0;
            if ((k = originalWidth - i - j) > 0)
                scaling = (double) getWidth() / k;
        }
        return scaling;
    }

    // Ratio of the displayed height to the cropped original height.
    public double getYscaling()
    {
        // Same as the x case with top and bottom cropping: original 1000 with 250 cropped on top
        // and none at the bottom leaves 750, so a height of 1500 gives 2.0.
        double scaling = 0.0D;
        if (originalHeight > 0)
        {
            int i = pictureFormat == null ? 0 : pictureFormat.getTopCropping();
            int j = pictureFormat == null ? 0 : pictureFormat.getBottomCropping();
            int k = 0;
            if ((k = originalHeight - i - j) > 0)
                scaling = (double) getHeight() / k;
        }
        return scaling;
    }
}
