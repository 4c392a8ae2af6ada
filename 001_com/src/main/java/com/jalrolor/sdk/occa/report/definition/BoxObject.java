package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.ColorConverter;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Box drawing object whose fill colour and line style are held in the inherited border, while
 * corner rounding and border closing are stored here.
 */
public class BoxObject
    extends DrawingObject
    implements IBoxObject, IClone
{
    ///////////////////////////////////////////////////////////////////////////
    //Constructors
    
    public BoxObject(IBoxObject src)
    {
        this();
        // this() runs first so that the kind is set to box before the copy overwrites the fields.
        src.copyTo(this, true);
    }
    
    public BoxObject()
    {
        super();
        setKind(ReportObjectKind.box);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //Object Methods
    
    public Object clone(boolean cloneFormulas)
    {
        BoxObject clone = new BoxObject();
        copyTo((Object)clone, cloneFormulas);
        return (Object)clone;
    }
    
    public void copyTo(Object dst, boolean cloneFormulas)
    {
        // The inherited state is copied first; the box-specific fields follow only when the target
        // is also a box.
        super.copyTo(dst, cloneFormulas);
        
        if (dst instanceof IBoxObject)
        {
            IBoxObject dstBox = (IBoxObject)dst;
            dstBox.setCornerEllipseHeight(cornerEllipseHeight);
            dstBox.setCornerEllipseWidth(cornerEllipseWidth);
            dstBox.setAlwaysCloseBorder(alwaysCloseBorder);
        }
        else
        {
            // Copying into anything that is not an IBoxObject fails instead of silently copying
            // only the base part.
            throw new ClassCastException();
        }
        
    }//end function
    
    
    ///////////////////////////////////////////////////////////////////////////
    //IXMLSerializable Methods
    
    public void endElement(String memberName, Map options)
    {
        //do nothing
    }
    
    public Object createMember(String memberName,
        Attributes attributes,
        XMLSerializationContext context,
        Map options,
        boolean[] stop)
    {
        // Child objects are created by the superclass alone; a box has no object-valued members of
        // its own.
        Object retValue = super.createMember(memberName, attributes, context, options, stop);
        //no need to process members
        return retValue;
    }
    
    public void readElement(String memberName,
        String data,
        Attributes attributes,
        Map options)
    {
        //read my members
        super.readElement(memberName, data, attributes, options);

        if (memberName.equals("CornerEllipseHeight"))
        {
            cornerEllipseHeight = XMLConverter.getInt(data);
        }
        else if (memberName.equals("CornerEllipseWidth"))
        {
            cornerEllipseWidth = XMLConverter.getInt(data);
        }
        else if (memberName.equals("AlwaysCloseBorder"))
        {
            alwaysCloseBorder = XMLConverter.getBooleanValue(data);
        }
    }
    
    public void startElement(String memberName,
        Map allowableMembers,
        Attributes attributes)
    {
        //do nothing
    }
    
    public void save(XMLWriter writer, String attribute, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(attribute, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(attribute);
    }
    
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.BoxObject", XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.BoxObject");
    }
    
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        super.saveContents(writer, context);
            
        // These element names must match the ones readElement checks, or the values will not
        // survive a save and reload.
        writer.writeIntElement("CornerEllipseHeight", cornerEllipseHeight, null);
        writer.writeIntElement("CornerEllipseWidth", cornerEllipseWidth, null);
        writer.writeBooleanElement("AlwaysCloseBorder", alwaysCloseBorder, null);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //IClone Interface Definition
    
    public boolean hasContent(Object obj)
    {
        // a little defensive programming
        if (obj == null)
            return false;
        
        if (! (obj instanceof IBoxObject))
            return false;
        
        IBoxObject testObj = (IBoxObject)obj;
        
        // Inherited content has to match before the box fields are compared.
        if (! super.hasContent(testObj))
            return false;
        
        if (cornerEllipseHeight != testObj.getCornerEllipseHeight())
            return false;
        
        if (cornerEllipseWidth != testObj.getCornerEllipseWidth())
            return false;
            
        if (alwaysCloseBorder != testObj.getAlwaysCloseBorder())
            return false;
        
        return true;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //Public Methods
    
    /**
     * Gets the height of the ellipse that rounds the corners of the box.
     * @return The height of the ellipse that rounds the corners of the box.
     */
    public int getCornerEllipseHeight()
    {
        return cornerEllipseHeight;
    }
    
    
    /**
     * Gets the width of the ellipse that rounds the corners of the box.
     * @return The width of the ellipse that rounds the corners of the box.
     */
    public int getCornerEllipseWidth()
    {
        return cornerEllipseWidth;
    }
    
    
    /**
     * Gets the fill color of the box.
     * @return The fill color of the box.
     */
    public Color getFillColor()
    {
        // The fill colour is the border's background colour, so setting one changes the other.
        return ColorConverter.toColor(getBorder().getBackgroundColorValue());
    }
    
    
    /**
     * Gets the internal color value used to fill the box.
     * @return The internal color value used to fill the box.
     */
    public int getFillColorValue()
    {
        return getBorder().getBackgroundColorValue();
    }
    
    
    /**
     * Gets the line style of the box.
     * @return The line style of the box.
     */
    public LineStyle getLineStyle()
    {
        // Only the left side is reported; if the sides were set separately, the other three may
        // differ.
        return getBorder().getLeftLineStyle();
    }
    
    
    /**
     * Gets whether the border of the box is always closed.
     * @return True if the border is always closed.
     */
    public boolean getAlwaysCloseBorder()
    {
        return alwaysCloseBorder;
    }
    
    
    /**
     * Sets the height of the ellipse used to round the corners of the box.
     * @param height The height of the ellipse.
     */
    public void setCornerEllipseHeight(int height)
    {
        cornerEllipseHeight = height;
    }
    
    
    /**
     * Sets the width of the ellipse used to round the corners of the box.
     * @param width The width of the ellipse.
     */
    public void setCornerEllipseWidth(int width)
    {
        cornerEllipseWidth = width;
    }
    
    
    /**
     * Sets the fill color of the box.
     * @param color The fill color of the box.
     */
    public void setFillColor(Color color)
    {
        if (color == null)
        	throw new IllegalArgumentException();
        
        int colorValue = ColorConverter.fromColor(color);
        getBorder().setBackgroundColorValue(colorValue);
    }
    
    
    /**
     * Sets the fill color of the box to the specified internal color value.
     * @param color The internal color value to use to fill the box.
     */
    public void setFillColorValue(int color)
    {
        getBorder().setBackgroundColorValue(color);
    }
    
    
    /**
     * Sets the line style of the box.  Since only one Line Style is specified, all
     * sides of the box will be set to the same line style.
     * @param lineStyle The line style to set this box to.
     */
    public void setLineStyle(LineStyle lineStyle)
    {
        if (lineStyle == null)
        	throw new IllegalArgumentException();
    
        // All four sides get the same style, which keeps getLineStyle, which reads only the left
        // side, accurate for the whole box.
        IBorder border = getBorder();
        border.setLeftLineStyle(lineStyle);
        border.setRightLineStyle(lineStyle);
        border.setTopLineStyle(lineStyle);
        border.setBottomLineStyle(lineStyle);
    }
    
    
    /**
     * Sets whether the border of the box is always closed.
     * @param close True to keep the border closed.
     */
    public void setAlwaysCloseBorder(boolean close)
    {
        alwaysCloseBorder = close;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //Private Variables
    
    private int cornerEllipseHeight = 0;
    private int cornerEllipseWidth = 0;
    /**
     * A new box has square corners (0 by 0) and a border that is always closed.
     */
    private boolean alwaysCloseBorder = true;
    
}
