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

/**
 * implemention of the ITextObject interface
 */
public class TextObject extends ReportObject implements ITextObject, IClone
{

    /** default constructor */
    public TextObject()
    {
        // Set object kind type
        setKind(ReportObjectKind.text);

        // set reasonable default size...
        setWidth(1440);
        // The size stays at these values unless a caller or a later copy changes it.
        setHeight(200);
    }

    /**
     * copy/clone constructor
     *
     * @param src Object to be copied
     */
    public TextObject(ITextObject src)
    {
        this();
        // The default constructor runs first so kind and size are set, then the source overwrites
        // every field copyTo touches, including the size handled by the base class.
        src.copyTo(this, true);
    }

    /**
     * create a textobject and set it's text - convienence member function
     *
     * @param s The text to be set
     */
    public TextObject(String s)
    {
        // Set object kind type
        setKind(ReportObjectKind.text);

        // set reasonable default size...
        setWidth(1440);
        setHeight(200);

        // getParagraphs creates the collection on first use, so the text constructor always ends
        // with exactly one paragraph holding one text element.
        Paragraphs paragraphs = getParagraphs();
        IParagraph paragraph = new Paragraph();
        paragraphs.add(paragraph);
        ParagraphElements pes = paragraph.getParagraphElements();
        IParagraphTextElement pte = new ParagraphTextElement();
        pes.add(pte);
        // A null string is stored as given, and getText then skips that element and adds nothing
        // for it.
        pte.setText(s);
    }

    /**
     *
     * @param deep If "true" make a deep copy of object members,
     *        otherwise just copy reference handles
     * @return Smart pointer to copied object
     */
    public Object clone(boolean deep)
    {
        // The default constructor sets kind and size first, and copyTo then overwrites the size
        // from this object.
        TextObject textObject = new TextObject();
        copyTo(textObject, deep);
        return textObject;
    }

    /**
     * Copy current object to specified object
     *
     * @param obj Reference to handle of object to receive (over-write) copied/cloned
     * content
     * @param deep If "true" make a deep copy of object members,
     * otherwise just copy reference handles
     */
    public void copyTo(Object obj, boolean deep)
    {
        // The base class copies its own fields first; this method only adds the text-specific
        // ones.
        super.copyTo(obj, deep);

        // A target that is not an ITextObject gets a ClassCastException, but only after the base
        // class has already written into it.
        if (obj instanceof ITextObject) {
            ITextObject textObject = (ITextObject) obj;
            textObject.setMaxNumberOfLines(maxNumberOfLines);
            // setReadingOrder on the target pushes the value into the target's current paragraphs,
            // which are replaced just below.
            textObject.setReadingOrder(readingOrder);

            //deep copy
            if (this.fontColor != null && deep)
                textObject.setFontColor((IFontColor) fontColor.clone(deep));
            else
                textObject.setFontColor(fontColor);

            // In a shallow copy both objects share one Paragraphs instance, so editing one
            // object's paragraphs changes the other.
            if (this.paragraphs != null && deep)
                textObject.setParagraphs((Paragraphs) paragraphs.clone(deep));
            else
                textObject.setParagraphs(paragraphs);

            // These flags are copied after the paragraphs so the setters above cannot touch them.
            textObject.setEnableSuppressIfDuplicated(enableSuppressIfDuplicated);
            textObject.setSuppressEmbeddedFieldBlankLines(suppressEmbeddedFieldBlankLines);

        } else
            throw new ClassCastException();
    }

    //IXMLSerializable
    /**
     * XMLSerialization creation helper method
     */
    public Object createMember(
        String XMLTag,
        Attributes attributes,
        XMLSerializationContext xmlSerializationContext,
        Map kv,
        boolean[] ref)
    {
        Object xmlObject = null;

        // A null result from the factory leaves the current paragraphs as they were.
        if (XMLTag.equals(PARAGRAPHS_TAG)) {
            xmlObject = ClassFactory.createObject(attributes, xmlSerializationContext, ref);
            if (xmlObject != null)
                paragraphs = (Paragraphs) xmlObject;
        } else if (XMLTag.equals(FONT_COLOR_TAG)) {
            xmlObject = ClassFactory.createObject(attributes, xmlSerializationContext, ref);
            if (xmlObject != null)
                fontColor = (FontColor) xmlObject;
        } else
            xmlObject = super.createMember(XMLTag, attributes, xmlSerializationContext, kv, ref);

        return xmlObject;
    }

    /** IXMLSerializable **/
    public void endElement(String tag, Map kv)
    {
    }

    /**
     * get property value
     *
     * result contains read order of first paragraph if it exists, otherwise
     * grabs the objects read oder if otherwise
     */
    public ReadingOrder getReadingOrder()
    {
        // The first paragraph wins over the object's own field, so after setParagraphs with
        // different orders this can disagree with the value that is saved.
        if (paragraphs != null && paragraphs.size() != 0) {
            return paragraphs.getParagraph(0).getReadingOrder();
        } else {
            return this.readingOrder;
        }
    }

    /**
     * get property value
     *
     * result contains font color of first paragraph if it exists, otherwise
     * the object's own font color
     */
    public IFontColor getFontColor()
    {
        // The object's own color is created lazily even when a paragraph color is returned, so
        // this getter can change state.
        if (fontColor == null)
            fontColor = new FontColor();

        if (paragraphs != null && paragraphs.size() != 0) {
            // This can return null if the first paragraph has no color of its own.
            return paragraphs.getParagraph(0).getFontColor();
        } else {
            return this.fontColor;
        }
    }

    /**
     * get property value
     */
    public int getMaxNumberOfLines()
    {
        return maxNumberOfLines;
    }

    /**
     * get property value
     */
    public Paragraphs getParagraphs()
    {
        if (paragraphs == null)
            paragraphs = new Paragraphs();
        return paragraphs;
    }

    /**
     * get text contained in paragraphs (particularly convienent call for simplified
     * screen objects
     */
    public String getText()
    {
        // A null collection reads as empty text and is not created here.
        if (paragraphs == null)
            return "";

        StringBuilder text = new StringBuilder();
        // Paragraphs are joined with no separator, so two paragraphs "ab" and "c" give "abc".
        int p, P = paragraphs.size();
        for (p = 0; p < P; ++p) {

            IParagraph paragraph = paragraphs.getParagraph(p);
            ParagraphElements elems = paragraph.getParagraphElements();
            int e, E = elems.size();

            for (e = 0; e < E; ++e) {
                IParagraphElement elem = elems.getParagraphElement(e);

                if (elem instanceof IParagraphTextElement) {
                    IParagraphTextElement txtElem = (IParagraphTextElement) elem;
                    // Null text and null data sources are skipped, and element kinds other than
                    // text or field add nothing.
                    if (txtElem.getText() != null)
                        text.append(txtElem.getText());
                } else if (elem instanceof IParagraphFieldElement) {
                    IParagraphFieldElement fieldElem = (IParagraphFieldElement) elem;
                    if (fieldElem.getDataSource() != null)
                        text.append(fieldElem.getDataSource());
                }
            }
        }
        return text.toString();
    }

    /**
     * get property value
     *
     * @return Enable suppress if duplicated
     */
    public boolean getEnableSuppressIfDuplicated()
    {
        return enableSuppressIfDuplicated;
    }

    /**get property value
     *
     * @return SuppressEmbeddedFieldBlankLines
     */
    public boolean getSuppressEmbeddedFieldBlankLines()
    {
        return suppressEmbeddedFieldBlankLines;
    }

    /**
     * Compares the content of this object with the given object
     */
    public boolean hasContent(Object src)
    {
        // Null or a non-ITextObject never matches.
        if (src == null)
            return false;

        if (!(src instanceof ITextObject))
            return false;

        ITextObject srcTextObj = (ITextObject) src;
        if (!super.hasContent(srcTextObj))
            return false;
        if (suppressEmbeddedFieldBlankLines != srcTextObj.getSuppressEmbeddedFieldBlankLines())
            return false;
        if (maxNumberOfLines != srcTextObj.getMaxNumberOfLines())
            return false;
        // Both getters create missing paragraphs and font color, so comparing can add empty
        // members to either object.
        if (!CloneUtil.hasContent(getParagraphs(), srcTextObj.getParagraphs()))
            return false;
        // Reading order is compared through the getters, so the first paragraph's value counts,
        // not the stored field.
        if (getReadingOrder() != srcTextObj.getReadingOrder())
            return false;
        if (enableSuppressIfDuplicated != srcTextObj.getEnableSuppressIfDuplicated())
            return false;
        if (!CloneUtil.hasContent(getFontColor(), srcTextObj.getFontColor()))
            return false;

        return true;
    }

    //IXMLSerializable
    /**
     * XMLSerialization helper method
     */
    public void readElement(String tag, String content, Attributes attributes, Map kv)
    {
        //pick off elements for base object
        super.readElement(tag, content, attributes, kv);

        // The base class has already read its own tags, and any tag not listed here is ignored at
        // this level.
        if (tag.equals(MAX_NUMBER_OF_LINES_TAG))
            maxNumberOfLines = XMLConverter.getInt(content);
        else if (tag.equals(ENABLE_SUPPRESS_IF_DUPLICATED_TAG))
            enableSuppressIfDuplicated = XMLConverter.getBooleanValue(content);
        else if (tag.equals(SUPPRESS_EMBEDDED_FIELD_BLANK_LINES_TAG))
            suppressEmbeddedFieldBlankLines = XMLConverter.getBooleanValue(content);
        else if (tag.equals(READING_ORDER_TAG))
            readingOrder = ReadingOrder.from_string(content);
    }

    /** IXMLSerializable - save self */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // The element name is taken from the runtime class, so a subclass writes its own name.
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(className, XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(writer, context);
        writer.writeEndElement(className);
    }

    /** IXMLSerializable - save self using provided startXMLElementName */
    public void save(XMLWriter writer, String startXMLElementName, XMLSerializationContext context)
        throws IOException
    {
        // The "2" is passed through to the writer as given.
        writer.writeStartObjectElement(startXMLElementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(startXMLElementName);
    }

    /** IXMLSerializable */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        //save base object fields
        super.saveContents(writer, context);

        // The order here is the order in which the fields appear in the XML.
        writer.writeIntElement(MAX_NUMBER_OF_LINES_TAG, maxNumberOfLines, null);

        // Save "Paragraphs" content
        writer.writeObjectElement(paragraphs, PARAGRAPHS_TAG, context);
        writer.writeBooleanElement(ENABLE_SUPPRESS_IF_DUPLICATED_TAG, enableSuppressIfDuplicated, null);
        writer.writeBooleanElement(SUPPRESS_EMBEDDED_FIELD_BLANK_LINES_TAG, suppressEmbeddedFieldBlankLines, null);

        // Only the object's own color and reading order are written, not the first paragraph's
        // values that the getters return.
        writer.writeObjectElement((IXMLSerializable) fontColor, FONT_COLOR_TAG, context);
        writer.writeEnumElement(READING_ORDER_TAG, readingOrder, null);
    }

    /**
     * set property value
     */
    public void setFontColor(IFontColor value)
    {
        // propagate down to associated paragraph elements
        fontColor = value;
        // Each paragraph gets its own deep clone, so later edits to one paragraph's color do not
        // reach the others or this object.
        if (this.paragraphs != null) {
            int paragraphSize = this.paragraphs.size();
            for (int p = 0; p < paragraphSize; ++p) {
                IFontColor paraColor = null;
                // A null value clears the color on every paragraph.
                if (value != null)
                    paraColor = (IFontColor) value.clone(true);
                this.paragraphs.getParagraph(p).setFontColor(paraColor);
            }
        }
    }

    /**
     * set property value
     */
    public void setMaxNumberOfLines(int value)
    {
        maxNumberOfLines = value;
    }

    /**
     * set property value
     */
    public void setReadingOrder(com.jalrolor.sdk.occa.report.definition.ReadingOrder value)
    {
        // propagate down to associated paragraph elements
        readingOrder = value;
        // Every existing paragraph takes the same order; paragraphs added later keep whatever
        // order they have.
        if (this.paragraphs != null) {
            int paragraphSize = this.paragraphs.size();
            for (int p = 0; p < paragraphSize; ++p)
                this.paragraphs.getParagraph(p).setReadingOrder(value);
        }
    }

    /**
     * set property value
     *
     * this data is loosely associated with settings on property FontsColor and
     * ReadingOrder, which pass along information to their contained paragraph and
     * subobjects
     */
    public void setParagraphs(Paragraphs value)
    {
        // Neither font color nor reading order is pushed into the new paragraphs, so the getters
        // may then report their values.
        paragraphs = value;
    }

    /**
     * set property value
     *
     * @param bEnable - enable state of suppress if duplicated
     */
    public void setEnableSuppressIfDuplicated(boolean bEnable)
    {
        enableSuppressIfDuplicated = bEnable;
    }

    /**
     * set property value
     *
     * @param bSuppress - state of SuppressEmbeddedFieldBlankLines
     */
    public void setSuppressEmbeddedFieldBlankLines(boolean bSuppress)
    {
        suppressEmbeddedFieldBlankLines = bSuppress;
    }

    /** IXMLSerializable **/
    public void startElement(String tag, Map kv, Attributes attributes)
    {
    }

    /**
     * Null until first read, saved or set; getFontColor creates it on demand.
     */
    private IFontColor fontColor = null;
    private Paragraphs paragraphs = null;
    private int maxNumberOfLines = 0;
    private ReadingOrder readingOrder = ReadingOrder.leftToRight;
    private boolean enableSuppressIfDuplicated = false;
    private boolean suppressEmbeddedFieldBlankLines = false;

    // XML tags
    private static final String FONT_COLOR_TAG = "FontColor";
    private static final String PARAGRAPHS_TAG = "Paragraphs";
    private static final String MAX_NUMBER_OF_LINES_TAG = "MaxNumberOfLines";
    private static final String READING_ORDER_TAG = "ReadingOrder";
    private static final String ENABLE_SUPPRESS_IF_DUPLICATED_TAG = "EnableSuppressIfDuplicated";
    private static final String SUPPRESS_EMBEDDED_FIELD_BLANK_LINES_TAG =
        "SuppressEmbeddedFieldBlankLines";
}
