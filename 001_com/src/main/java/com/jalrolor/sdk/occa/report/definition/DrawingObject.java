package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.ColorConverter;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Generic drawing object.
 */
public abstract class DrawingObject extends ReportObject implements IDrawingObject, IClone, IXMLSerializable {
    /**
     * Null until set or read from XML; copyTo and hasContent pass it through as is, and the
     * comparison in hasContent ignores case.
     */
    private String endSectionName      = null;
    private boolean enableExtendToBottomOfSection = false;
    /**
     * Default thickness of 20 applies until setLineThickness or a "LineThickness" element replaces
     * it.
     */
    private int     lineThickness      = 20;
    private int     bottom             =  0;
    private int     right              =  0;

    /**
     * Gets the end section name of the drawing object.
     * The "end section name" is the name of the section in which this drawing object should finish.
     */
    public String getEndSectionName() {
        return endSectionName;
    }

    /**
     * Sets the end section name of the drawing object.
     * @param endSectionName
     */
    public void setEndSectionName(String endSectionName) {
        this.endSectionName = endSectionName;
    }

    /**
     * Gets flag indicating if the drawing object extends to the bottom of its section.
     */
    public boolean getEnableExtendToBottomOfSection() {
        return enableExtendToBottomOfSection;
    }

    /**
     * Sets flag indicating if the drawing object extends to the bottom of its section.
     * @param enableExtendToBottomOfSection
     */
    public void setEnableExtendToBottomOfSection(boolean enableExtendToBottomOfSection) {
        this.enableExtendToBottomOfSection = enableExtendToBottomOfSection;
    }

    /**
     * Gets line color.
     */
    public int getLineColorValue() {
        // Line color is not stored here: it lives in the border, so changing the border color also
        // changes what this returns.
        return getBorder().getBorderColorValue();
    }
    /**
     * Gets line color.
     */
    public Color getLineColor() {
        return ColorConverter.toColor(getBorder().getBorderColorValue());
    }

    /**
     * Set line color.
     * @param value
     */
    public void setLineColor(Color value) {
        // A null Color is rejected up front, so the border color is never touched on bad input.
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int intValue = ColorConverter.fromColor(value);
        getBorder().setBorderColorValue(intValue);
    }

   /**
    * Sets line color.
    */
   public void setLineColorValue(int value) {
       getBorder().setBorderColorValue(value);
   }


    /**
     * Set the line style.
     * @param value
     */
    public void setLineStyle(LineStyle value) {
    }

    /**
     * Set line thickness.
     * @param value
     */
    public void setLineThickness(int value) {
        lineThickness = value;
    }

    /**
     * Gets line style.
     * @return always LineStyle.noLine
     */
    public LineStyle getLineStyle() {
        // Always noLine, whatever was passed to setLineStyle, which keeps nothing.
        return LineStyle.noLine;
    }

    /**
     * Gets line thickness.
     * @return
     */
    public int getLineThickness() {
        return lineThickness;
    }

    /**
     * Gets bottom edge of the drawing object.
     */
    public int getBottom() {
        return bottom;
    }

    /**
     * Gets the right edge of the drawing object.
     */
    public int getRight() {
        return right;
    }

    /**
     * Sets the right edge of the drawing object.
     * @param right
     */
    public void setRight(int right) {
        this.right = right;
    }


    public void setBottom(int value) {
        bottom = value;
    }

    /**
     * Returns null; subclasses make their own copies.
     * @param copyNested
     */
    public Object clone(boolean copyNested) {
        // Returns null, so every concrete subclass must supply its own clone that creates an
        // instance and calls copyTo.
        return null;
    }

    /**
     * Copy this DrawingObject to the given object
     */
    public void copyTo(Object dest, boolean copyNested) {
        // The base class copies its part first; a destination that is not an IDrawingObject then
        // throws only after that part was already written.
        super.copyTo(dest, copyNested);

        if (!(dest instanceof IDrawingObject)) {
            throw new ClassCastException();
        }

        IDrawingObject newObj = (IDrawingObject)dest;
        newObj.setEndSectionName(endSectionName);
        newObj.setEnableExtendToBottomOfSection(enableExtendToBottomOfSection);
        // Line style and line color are not copied here; color travels with the border, if the
        // base copy carries it.
        newObj.setLineThickness(lineThickness);
        newObj.setBottom(bottom);
        newObj.setRight(right);
    }

    /**
     * Test that the other object has identically valued content
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof IDrawingObject)) {
            return false;
        }

        IDrawingObject otherObject = (IDrawingObject)other;

        // The base comparison runs before the drawing fields, so a difference there ends the test
        // early.
        if ( ! super.hasContent(otherObject)) {
            return false;
        }

        if (bottom != otherObject.getBottom()) {
            return false;
        }

        if (right != otherObject.getRight()) {
            return false;
        }

        if (lineThickness != otherObject.getLineThickness()) {
            return false;
        }

        if (enableExtendToBottomOfSection != otherObject.getEnableExtendToBottomOfSection()) {
            return false;
        }

        // The end section name is compared ignoring case, so "Detail" and "detail" count as the
        // same content.
        if (!CloneUtil.equalStringsIgnoreCase(endSectionName, otherObject.getEndSectionName())) {
            return false;
        }

        return true;
    }

    /**
     * Create member.
     */
    public Object createMember(String tag, Attributes attributeList, XMLSerializationContext xmlSerializationContext, Map options, boolean[] abortReading) {
        return super.createMember(tag, attributeList, xmlSerializationContext, options, abortReading);
    }

    /**
     * SaveContents
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        super.saveContents(writer, xmlSerializationContext);

        // Elements are written in alphabetical tag order after the base contents; readElement
        // matches by tag, so reading does not depend on this order.
        writer.writeIntElement("Bottom", bottom, null);
        writer.writeTextElement("EndSectionName", endSectionName, null);
        writer.writeBooleanElement("ExtendToBottomOfSection", enableExtendToBottomOfSection, null);
        writer.writeIntElement("LineThickness", lineThickness, null);
        writer.writeIntElement("Right", right, null);
    }

    /**
     * Read an element
     */
    public void readElement(String tag, String data, Attributes attributes, Map options)
    {
        // The base class sees every tag first; tags it also handles fall through here without a
        // match.
        super.readElement(tag, data, attributes, options);
        if (tag.equals("Bottom")) {
            // Bottom goes through getInt while LineThickness and Right go through getInteger; both
            // results land in int fields.
            bottom = XMLConverter.getInt(data);
        } else if (tag.equals("EndSectionName")) {
            this.endSectionName = data;
        } else if (tag.equals("LineThickness")) {
            lineThickness = XMLConverter.getInteger(data);
        } else if (tag.equals("Right")) {
            right = XMLConverter.getInteger(data);
        } else if (tag.equals("ExtendToBottomOfSection")) {
            enableExtendToBottomOfSection = XMLConverter.getBooleanValue(data);
        }
    }

    /**
     * End reading element
     */
    public void endElement(String tag, Map options) {
    }

    /**
     * StartElement
     */
    public void startElement(String tag, Map options, Attributes xmlAttributes) {
    }

    /**
     * Save to xml
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
    }

    /**
     * Save the object.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
    }
}
