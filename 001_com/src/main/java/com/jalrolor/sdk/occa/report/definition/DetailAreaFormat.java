package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 *  DetailAreaFormat class.
 *
 */

public class DetailAreaFormat extends AreaFormat
implements IDetailAreaFormat, IXMLSerializable, IClone {

    /**
     *  Constructor.
     *
     *  @param i_detailAreaFormat IDetailAreaFormat representing Detail area formatting
     */
    public DetailAreaFormat(IDetailAreaFormat i_detailAreaFormat) {
        // The source must not be null; its base-area and detail settings are copied with
        // references created.
        i_detailAreaFormat.copyTo(this, true);
    }

    /**
     *  Constructor.
     */
    public DetailAreaFormat() {
    }

    /**
     *  Create copy of this object, use the i_createReferences to determine whether child objects
     *  should be referenced by the new instance, else they are copied if they exist.
     *
     *  @param i_createReferences boolean
     *
     *  @return Object
     */
    @Override public Object clone(boolean i_createReferences) {
        DetailAreaFormat newInst = new DetailAreaFormat();

        copyTo(newInst, i_createReferences);

        return newInst;
    }

    /**
     *  Copy contents of this object into i_targetObj, use the i_createReferences to determine
     *  whether child objects should be referenced by the new instance, else they are copied if they exist.
     *
     *  @param i_targetObj Object
     *  @param i_createReferences boolean
     */
    @Override public void copyTo(Object i_targetObj, boolean i_createReferences) {
        // Base fields are copied first; a target that is not an IDetailAreaFormat is rejected only
        // after they have been written.
        super.copyTo(i_targetObj, i_createReferences);

        if (!(i_targetObj instanceof IDetailAreaFormat)) throw new ClassCastException();

        IDetailAreaFormat areaFormat = (IDetailAreaFormat)i_targetObj;

        areaFormat.setEnableMultipleColumnFormatting(enableMultipleColumnFormatting);

        areaFormat.setEnableFormatGroupWithMultipleColumn(enableFormatGroupWithMultipleColumn);

        areaFormat.setDetailWidth(detailWidth);

        areaFormat.setHorizontalGap(horizontalGap);

        areaFormat.setVerticalGap(verticalGap);

        areaFormat.setDetailPrintDirection(detailPrintDirection);

        // detailHeight has no interface setter, so it is copied only when the target is this class
        // and is left unchanged otherwise.
        if (areaFormat instanceof DetailAreaFormat) ((DetailAreaFormat)areaFormat).setDetailHeight(detailHeight);
    }

    /**
     *  Determines whether this object's properties match those of i_other.
     *
     *  @param i_other java.lang.Object
     *
     *  @return boolean
     */
    @Override public boolean hasContent(Object i_other) {
        if (i_other == null) return false;

        if (!(i_other instanceof IDetailAreaFormat)) return false;

        IDetailAreaFormat target = (IDetailAreaFormat)i_other;

        // Base properties are compared first; any mismatch there ends the check early.
        if (!super.hasContent(target)) return false;

        if (enableMultipleColumnFormatting != target.getEnableMultipleColumnFormatting()) return false;

        if (enableFormatGroupWithMultipleColumn != target.getEnableFormatGroupWithMultipleColumn()) return false;

        if (detailWidth != target.getDetailWidth()) return false;

        // Height is compared only against this class, so two formats that differ only in height
        // compare equal when the other is another IDetailAreaFormat.
        if (target instanceof DetailAreaFormat) {
            if (detailHeight != ((DetailAreaFormat)target).getDetailHeight()) return false;
        }

        if (horizontalGap != target.getHorizontalGap()) return false;

        if (verticalGap != target.getVerticalGap()) return false;

        if (detailPrintDirection != target.getDetailPrintDirection()) return false;

        return true;
    }

    /**
     *  Gets the EnableMultipleColumnFormatting property.
     *
     */
    @Override public boolean getEnableMultipleColumnFormatting() {
        return enableMultipleColumnFormatting;
    }

    /**
     *  Sets the EnableMultipleColumnFormatting property.
     *
     */
    @Override public void setEnableMultipleColumnFormatting(boolean i_enable) {
        enableMultipleColumnFormatting = i_enable;
    }

    /**
     *  Gets the EnableFormatGroupWithMultipleColumn property.
     *
     */
    @Override public boolean getEnableFormatGroupWithMultipleColumn() {
        return enableFormatGroupWithMultipleColumn;
    }

    /**
     *  Sets the EnableFormatGroupWithMultipleColumn property.
     *
     */
    @Override public void setEnableFormatGroupWithMultipleColumn(boolean i_enable) {
        enableFormatGroupWithMultipleColumn = i_enable;
    }

    /**
     *  Gets the DetailWidth property.
     *
     */
    @Override public int getDetailWidth() {
        return detailWidth;
    }

    /**
     *  Sets the DetailWidth property.
     *
     */
    @Override public void setDetailWidth (int i_width){
        detailWidth = i_width;
    }

    /**
     * Package-private because IDetailAreaFormat has no height accessor.
     */
    int getDetailHeight() {
        return detailHeight;
    }

    void setDetailHeight(int i_height) {
        detailHeight = i_height;
    }

    /**
     *  Gets the HorizontalGap property.
     *
     */
    @Override public int getHorizontalGap() {
        return horizontalGap;
    }

    /**
     *  Sets the HorizontalGap property.
     *
     */
    @Override public void setHorizontalGap(int i_gap) {
        horizontalGap = i_gap;
    }

    /**
     *  Gets the VerticalGap property.
     *
     */
    @Override public int getVerticalGap() {
        return verticalGap;
    }

    /**
     *  Sets the VerticalGap property.
     *
     */
    @Override public void setVerticalGap(int i_gap) {
        verticalGap = i_gap;
    }

    /**
     *  Gets the DetailPrintDirection property.
     *
     */
    @Override public DetailPrintDirection getDetailPrintDirection() {
        return detailPrintDirection;
    }

    /**
     *  Sets the DetailPrintDirection property.
     *
     */
    @Override public void setDetailPrintDirection(DetailPrintDirection i_direction) {
        detailPrintDirection = i_direction;
    }

    /**
     *  Enables creation of objects that are members of this object in the serialization hierarchy.
     *  Delegates to the base area format.
     *
     *  @param localName java.lang.String
     *  @param xmlAttributes org.xml.sax.Attributes
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     *  @param objCollection java.util.Map
     *  @param pushedXMLFormat boolean[]
     *
     *  @return java.lang.Object
     */
    @Override public Object createMember(java.lang.String localName
                                        ,org.xml.sax.Attributes xmlAttributes
                                        ,XMLSerializationContext scp
                                        ,java.util.Map objCollection
                                        ,boolean[] pushedXMLFormat) {
        return super.createMember(localName,xmlAttributes,scp,objCollection,pushedXMLFormat);
    }
    /**
     *  Callback function that indicates end of this object in the XML.
     *
     *  @param elementName java.lang.String
     *  @param objCollection java.util.Map
     */
    @Override public void endElement(String elementName,java.util.Map objCollection) {
    }

    /**
     *  Set a specific Attribute value
     *  Callback function for reading attributes & element character data
     *  Note: elementName will be the local name (no namespace prefix)
     *
     *  @param elementName String
     *  @param characterData String
     *  @param attr org.xml.sax.Attributes
     *  @param objCollection java.util.Map
     */
    @Override public void readElement(String elementName,String characterData,Attributes attr, Map objCollection) {
        // The base class reads its own elements first; the tags below are checked afterwards, so a
        // tag name shared with the base would be applied by both.
        super.readElement(elementName,characterData,attr,objCollection);

        if (elementName.equals(enableMultipleColumnFormattingTag)) {
            enableMultipleColumnFormatting = XMLConverter.getBooleanValue(characterData);
        }
        else if (elementName.equals(enableFormatGroupWithMultipleColumnTag)) {
            enableFormatGroupWithMultipleColumn = XMLConverter.getBooleanValue(characterData);
        }
        else if (elementName.equals(detailWidthTag)) {
            // A malformed number here fails the read through XMLConverter.getInt.
            detailWidth = XMLConverter.getInt(characterData);
        }
        else if (elementName.equals(detailHeightTag)) {
            detailHeight = XMLConverter.getInt(characterData);
        }else if (elementName.equals(horizontalGapTag)) {
            horizontalGap = XMLConverter.getInt(characterData);
        }
        else if (elementName.equals(verticalGapTag)) {
            verticalGap = XMLConverter.getInt(characterData);
        }
        else if (elementName.equals(detailPrintDirectionTag)) {
            // An unknown direction name throws IndexOutOfBoundsException.
            detailPrintDirection = DetailPrintDirection.from_string(characterData);
        }
    }

    /**
     *  Write the XML representation of this object starting with the <format> tag.
     *
     *  @param xmlWriter "com.jalrolor.xml.serialization.XMLWriter"
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     */
    @Override public void save(XMLWriter xmlWriter, XMLSerializationContext scp) throws java.io.IOException {
        // The element name comes from the runtime class, so a subclass is written under its own
        // tag.
        String formatTag = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(formatTag
                                   ,XMLSerializationHelper.getHeaderAttributes(formatTag)
                                   );
        saveContents(xmlWriter,scp);
        xmlWriter.writeEndElement(formatTag);
    }

    /**
     *  Write the XML representation of this object starting with the <format> tag.
     *
     *  @param xmlWriter "com.jalrolor.xml.serialization.XMLWriter"
     *  @param localName java.lang.String
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     */
    @Override public void save(XMLWriter xmlWriter, String localName, XMLSerializationContext scp) throws java.io.IOException {
        xmlWriter.writeStartObjectElement(localName,"2",this,scp);
        saveContents(xmlWriter,scp);
        xmlWriter.writeEndElement(localName);
    }

    /**
     *  Write the contents of this object.
     *
     *  @param xmlWriter "com.jalrolor.xml.serialization.XMLWriter"
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     */
    @Override public void saveContents(XMLWriter xmlWriter, XMLSerializationContext scp) throws java.io.IOException {
        // Base contents are written before the detail elements, so the base elements come first in
        // the XML.
        super.saveContents(xmlWriter,scp);

        xmlWriter.writeBooleanElement(enableFormatGroupWithMultipleColumnTag, enableFormatGroupWithMultipleColumn, null);

        xmlWriter.writeBooleanElement(enableMultipleColumnFormattingTag, enableMultipleColumnFormatting, null);

        xmlWriter.writeIntElement(detailWidthTag, detailWidth, null);

        // Height is always written, even though it can only be set from within this package.
        xmlWriter.writeIntElement(detailHeightTag, detailHeight, null);

        xmlWriter.writeIntElement(horizontalGapTag, horizontalGap, null);

        xmlWriter.writeIntElement(verticalGapTag, verticalGap, null);

        xmlWriter.writeEnumElement(detailPrintDirectionTag, detailPrintDirection, null);
    }

    /**
     *  Optional callback function to indicate the start of this object in the XML object.
     *
     *  @param elementName java.lang.String
     *  @param objCollection java.util.Map
     *  @param attr org.xml.sax.Attributes
     *
     */
    @Override public void startElement(String elementName,java.util.Map objCollection,org.xml.sax.Attributes attr) {
    }
    //
    // Member Variables
    //

   private boolean enableMultipleColumnFormatting = false;

   private boolean enableFormatGroupWithMultipleColumn = false;

   private int detailWidth = 0;

   private int detailHeight = 0;

   private int horizontalGap = 0;

   private int verticalGap = 0;

   /**
    * New instances default to downThenAcross, and the writer always emits this value, which is
    * never null unless a caller sets it to null.
    */
   private DetailPrintDirection detailPrintDirection = DetailPrintDirection.downThenAcross;

   private static final String enableMultipleColumnFormattingTag = "EnableMultipleColumnFormatting";

   private static final String enableFormatGroupWithMultipleColumnTag = "EnableFormatGroupWithMultipleColumn";

   private static final String detailWidthTag = "DetailWidth";

   private static final String detailHeightTag = "DetailHeight";

   private static final String horizontalGapTag = "HorizontalGap";

   private static final String verticalGapTag = "VerticalGap";

   private static final String detailPrintDirectionTag = "DetailPrintDirection";

}
