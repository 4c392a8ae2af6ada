package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;


/**
 * Text report object. Its content lives in Paragraphs. The object-level font color and reading
 * order only act as defaults: once any paragraph exists, the getters report the first paragraph's
 * values instead.
 */
public class TextObject extends ReportObject implements ITextObject, IRepositoryObjectInternal, IHasEmbeddedContentType
{
    private Paragraphs paragraphs;
    private IFontColor fontColor;
    private int maxNumberOfLines;
    private ReadingOrder readingOrder;
    private boolean enableSuppressIfDuplicated;
    private boolean suppressEmbeddedFieldBlankLines;
    private EmbeddedContentType embeddedContentType;

    // xml strings

    private static final String fontColorName = "FontColor";
    private static final String paragraphsName = "Paragraphs";
    private static final String maxNumberOfLinesName = "MaxNumberOfLines";
    private static final String readingOrderName = "ReadingOrder";
    private static final String enableSuppressIfDuplicatedName = "EnableSuppressIfDuplicated";
    private static final String suppressEmbeddedFieldBlankLinesName = "SuppressEmbeddedFieldBlankLines";
    private String embeddedContentTypeName = "EmbeddedContentType";


    /**
     * Copy constructor.
     */
    public TextObject(ITextObject var)
    {
        // this() sets every default first, so anything copyTo leaves untouched keeps its default.
        // The copy is always deep.
        this();
        var.copyTo(this,true);
    }


    /**
     * Constructor
     */
    public TextObject()
    {
        this.paragraphs = null;
        this.fontColor = null;
        this.maxNumberOfLines = 0;
        this.readingOrder = ReadingOrder.leftToRight;
        this.enableSuppressIfDuplicated = false;
        this.suppressEmbeddedFieldBlankLines = false;
        this.embeddedContentType = EmbeddedContentType.none;
        setKind(ReportObjectKind.text);
        // All constructors use this default size: 1440 wide, 200 high.
        setWidth(1440);
        setHeight(200);

    }

    /**
     * Creates a new TextObject with default width and height and sets the
     * strText parameter to be its text. 
     */
    public TextObject(String strText) {
        this.paragraphs = null;
        this.fontColor = null;
        this.maxNumberOfLines = 0;
        this.readingOrder = ReadingOrder.leftToRight;
        this.enableSuppressIfDuplicated = false;
        this.suppressEmbeddedFieldBlankLines = false;
        this.embeddedContentType = EmbeddedContentType.none;
        setKind(ReportObjectKind.text);
        setWidth(1440);
        setHeight(200);
        // getParagraphs() creates the collection on first use. The result is exactly one paragraph
        // holding one text element.
        Paragraphs pars = this.getParagraphs();
        IParagraph pe = new Paragraph();
        pars.add(pe);
        ParagraphElements pes = pe.getParagraphElements();
        IParagraphTextElement textEl = new ParagraphTextElement();
        pes.add(textEl);
        textEl.setText(strText);
    }

    /**
     *
     * Clone method which creates a clone of this instance.
     *
     * @param bDeepCopy : if true it will do a deep copy of all contents of
     * this object. if false it will do a shallow copy only
     */
    public Object clone(boolean bDeepCopy)
    {
        TextObject var = new TextObject();
        copyTo(var, bDeepCopy);
        return var;
    }



    
    /**
     * Copies into an existing TextObject. With b false, or a null source field, the target shares
     * this object's font color and paragraphs instead of copying them. The type check runs only
     * after the superclass part has already been copied.
     */
    public void copyTo(Object dest, boolean b) {
        super.copyTo(dest, b);
        
        if ( !(dest instanceof TextObject))
            throw new ClassCastException();

        TextObject iTgt = (TextObject) dest;

        // The stored field is copied, not getReadingOrder(). The setter also pushes the value into
        // the target's current paragraphs, which the paragraph copy below then overwrites.
        iTgt.setMaxNumberOfLines(this.maxNumberOfLines);
        iTgt.setReadingOrder(this.readingOrder);

        // For a deep copy, copy into the target's existing font color when CloneUtil allows it;
        // otherwise install a clone.
        if (this.fontColor != null && b)
        {
            if (CloneUtil.canCopyTo(this.fontColor, iTgt.fontColor))
            {
                this.fontColor.copyTo(iTgt.fontColor, b);
            }
            else
            {
                iTgt.setFontColor((IFontColor) this.fontColor.clone(b));
            }
        }
        else
        {
            // A direct assignment: unlike setFontColor, nothing is pushed into the target's
            // paragraphs and no change is recorded.
            iTgt.fontColor = this.fontColor;
        }

        if (this.paragraphs != null && b)
        {
            // getParagraphs() on the target creates an empty collection if it had none.
            if (CloneUtil.canCopyTo(this.paragraphs, iTgt.getParagraphs()))
            {
                this.paragraphs.copyTo(iTgt.getParagraphs(), b);
            }
            else
            {
                iTgt.setParagraphs((Paragraphs) this.paragraphs.clone(b));
            }
        }
        else
        {
            // A shallow copy makes both objects share one Paragraphs instance. A null source
            // leaves the target with no paragraphs.
            iTgt.setParagraphs(this.paragraphs);
        }

        iTgt.setEnableSuppressIfDuplicated(this.enableSuppressIfDuplicated);
        iTgt.setSuppressEmbeddedFieldBlankLines(this.suppressEmbeddedFieldBlankLines);
        iTgt.setEmbeddedContentType(this.embeddedContentType);
    }

    /**
     * Only the Paragraphs and FontColor child elements are built here; other tags go to the
     * superclass. A null factory result leaves the field unchanged. The assignments bypass
     * makeChange.
     */
    public Object createMember(String tag, Attributes attLst, 
                               XMLSerializationContext xmlContext, Map mapIDsToUnknownObj, 
                               boolean[] inconsistent)
    {
        Object newClass = null;
        if (tag.equals(paragraphsName))
        {
            newClass = ClassFactory.createObject(attLst, xmlContext, inconsistent);
            if (newClass != null)
            {
                this.paragraphs = (Paragraphs) newClass;
            }
        }
        else if (tag.equals(fontColorName))
        {
            newClass = ClassFactory.createObject(attLst, xmlContext, inconsistent);
            if (newClass != null)
            {
                this.fontColor = (FontColor) newClass;
            }
        }
        else
        {
            newClass =
                super.createMember(tag, attLst, xmlContext, mapIDsToUnknownObj, inconsistent);
        }
        
        return newClass;
    }

    public void endElement(String tag, Map mapIDsToUnknownObj)
    {
    }

    /**
     * @return the TextObject's ReadingOrder or one of the paragraphs reading order
     */
    public ReadingOrder getReadingOrder()
    {
        // The stored value is returned only when there are no paragraphs. With paragraphs present,
        // the first paragraph's order wins even if later ones differ.
        if (this.paragraphs == null || paragraphs.size() == 0)
        {
            // We are using the default value.
            return this.readingOrder;
        }
        else
        {
            // we'll retrieve the reading order from the first paragraph.
            return paragraphs.getParagraph(0).getReadingOrder();
        }
    }

    /**
     * @return the fontcolor or one of the paragraphs font color
     */
    public IFontColor getFontColor()
    {
        // Reading the font color creates one when absent, so save writes a FontColor element from
        // then on.
        if (this.fontColor == null)
        {
        //set property controller
        this.fontColor = new FontColor();
        controllableMixin.propagateController(fontColor);
        }

        if (this.paragraphs == null || paragraphs.size() == 0)
        {
            // We are using the default font color.
            return this.fontColor;
        }
        else
        {
            // we'll retrieve the font color from the first paragraph.
            return paragraphs.getParagraph(0).getFontColor();
        }

    }

    /**
     * @return the MaxNumberOfLines
     */
    public int getMaxNumberOfLines()
    {
        return this.maxNumberOfLines;
    }

    /**
     * @return the Paragraphs of this TextObject
     */
    public Paragraphs getParagraphs()
    {
        // Never returns null. The first call creates an empty collection and attaches the
        // controller to it.
        if (this.paragraphs == null)
        {
            this.paragraphs = new Paragraphs();
            controllableMixin.propagateController(paragraphs);
        }
        return this.paragraphs;
    }

    /**
     * @return the text for this paragraph of this TextObject
     */
    public String getText()
    {
        // Joins paragraphs with "\n" and adds no trailing newline. Text elements add their text
        // and field elements add their data source; other element kinds add nothing. For example,
        // paragraphs "A" and "B" give "A\nB". Null or empty paragraphs give "".
        StringBuffer sTextRetrieved = new StringBuffer();
        // verify if there is a Paragraph
        if (this.paragraphs == null)
        {
            return "";
        }
        else
        {
            // There are some paragraphs.
            int nCountParagraph = paragraphs.size();
            int nCountPara;

            // we are accumulating all paragraph texts
            // and put a carriage return between each paragraph
            for (nCountPara = 0; nCountPara < nCountParagraph; nCountPara++)
            {
                IParagraph currentParagraph = paragraphs.getParagraph(nCountPara);
                // now grab all Paragraph elements contained in this paragraph
                ParagraphElements paragraphElements = currentParagraph.getParagraphElements();
                // check the type
                int nCountElement = paragraphElements.size();
                int nCountElems;
                // we are accumulating here all types of text in the current paragrah
                for (nCountElems = 0; nCountElems < nCountElement; nCountElems++)
                {
                    IParagraphElement paragraphElement =
                        paragraphElements.getParagraphElement(nCountElems);
                    // determine the nature of this paragraph element.
                    if (paragraphElement instanceof IParagraphTextElement)
                    {
                        IParagraphTextElement textParagraphElement =
                            (IParagraphTextElement) paragraphElement;
                        // accumulate this text
                        if (textParagraphElement.getText() != null)
                        {
                            sTextRetrieved.append(textParagraphElement.getText());
                        }
                    }
                    else if (paragraphElement instanceof IParagraphFieldElement)
                    {
                        IParagraphFieldElement fieldParagraphElement =
                            (IParagraphFieldElement) paragraphElement;
                        // accumulate this text
                        if (fieldParagraphElement.getDataSource() != null)
                        {
                            sTextRetrieved.append(fieldParagraphElement.getDataSource());
                        }
                    }
                }
                // now that we have done with this paragraph, we go the next one by shipping a carriage return.
                if (nCountPara < (nCountParagraph - 1))
                {
                    // shipped a carriage return
                    sTextRetrieved.append("\n");
                }
            }
        }
        return sTextRetrieved.toString();
    }

    /**
     * @return the EnableSuppressIfDuplicated
     */
    public boolean getEnableSuppressIfDuplicated()
    {
    	return enableSuppressIfDuplicated;
    }

    /**
     * @return the SuppressEmbeddedFieldBlankLines
     */
    public boolean getSuppressEmbeddedFieldBlankLines()
    {
    	return suppressEmbeddedFieldBlankLines;
    }
    
    public EmbeddedContentType getEmbeddedContentType() {
        return embeddedContentType;
    }


    /**
     * @return true if object has content.  false otherwise.
     */
    public boolean hasContent(Object objForCompare)
    {
        // Compares content, not identity. Null or a non-TextObject never matches.
        if (objForCompare == null)
        {
            return false;
        }

        if ( !(objForCompare instanceof TextObject))
        {
            return false;
        }

        TextObject textOrigin = (TextObject) objForCompare;

        if ( !super.hasContent(textOrigin))
        {
            return false;
        }

        if (this.suppressEmbeddedFieldBlankLines != textOrigin.getSuppressEmbeddedFieldBlankLines())
        {
        	return false;
        }
        
        if (this.maxNumberOfLines != textOrigin.getMaxNumberOfLines())
        {
            return false;
        }

        // Ask to the Paragraphs class to validate the current one with the one in parameter.
        if (!CloneUtil.hasContent(this.getParagraphs(), textOrigin.getParagraphs()))
        {
            return false;
        }

        // Compares the effective values, which come from the first paragraph when one exists. It
        // does not compare the stored fields.
        if (this.getReadingOrder() != textOrigin.getReadingOrder())
        {
            return false;
        }

        if (this.enableSuppressIfDuplicated != textOrigin.getEnableSuppressIfDuplicated() )
		{
			return false;
		}

        if (!CloneUtil.hasContent(this.getFontColor(), textOrigin.getFontColor())) {
            return false;
        }

        if (embeddedContentType != textOrigin.getEmbeddedContentType()) {
            return false;
        }

        return true;
    }


    /**
     * The superclass reads its elements first. Unknown names are ignored here. The reading order
     * is stored without being pushed into the paragraphs.
     */
    public void readElement(String name, String value, 
                            Attributes attLst, Map mapIDsToUnknownObj)
    {
        super.readElement(name, value, attLst, mapIDsToUnknownObj);
        
        if (name.equals(maxNumberOfLinesName))
        {
            this.maxNumberOfLines = XMLConverter.getInt(value);
        }        
        else if (name.equals(enableSuppressIfDuplicatedName))
        {
            this.enableSuppressIfDuplicated = XMLConverter.getBooleanValue(value);
        }        
		else if (name.equals(suppressEmbeddedFieldBlankLinesName))
		{
			this.suppressEmbeddedFieldBlankLines = XMLConverter.getBooleanValue(value);
		}
        else if (name.equals(readingOrderName))
        {
            this.readingOrder = ReadingOrder.from_string(value);
        }
        else if (name.equals(embeddedContentTypeName))
        {
            this.embeddedContentType = EmbeddedContentType.from_string(value);
        }
    }


    public void save(XMLWriter xmlWriter,
                     XMLSerializationContext xmlContext) throws java.io.IOException
    {
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        // Writes a top-level element named after the class, with header attributes.
        xmlWriter.writeStartElement(className, 
                                    XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(xmlWriter,xmlContext);
        xmlWriter.writeEndElement(className);
    }


    public void save(XMLWriter xmlWriter, String elemName,
                     XMLSerializationContext xmlContext) throws java.io.IOException
    {
        // Writes this object nested under the given element name.
        xmlWriter.writeStartObjectElement(elemName, "2", this, xmlContext);
        saveContents(xmlWriter, xmlContext);
        xmlWriter.writeEndElement(elemName);
    }


    /**
     * write only the contents of this object and not the headers
     */
    public void saveContents(XMLWriter xmlWriter,
                          XMLSerializationContext xmlContext)
        throws java.io.IOException
    {
        // save all the superclass contents
        super.saveContents(xmlWriter,xmlContext);

        xmlWriter.writeIntElement(maxNumberOfLinesName, 
                                  maxNumberOfLines, null);

        xmlWriter.writeObjectElement(this.paragraphs, 
                                     paragraphsName, xmlContext);

        xmlWriter.writeBooleanElement(enableSuppressIfDuplicatedName, enableSuppressIfDuplicated, null);
		xmlWriter.writeBooleanElement(suppressEmbeddedFieldBlankLinesName, suppressEmbeddedFieldBlankLines, null);
        
		xmlWriter.writeObjectElement((IXMLSerializable) this.fontColor, 
                                     fontColorName, xmlContext);
        
		xmlWriter.writeEnumElement(readingOrderName, this.readingOrder, null);

        xmlWriter.writeEnumElement(embeddedContentTypeName, embeddedContentType, null);
    }




    /**
     * @param fontColorParameter the FontColor to set on the Paragraphs of this TextObject
     */
    public void setFontColor(final IFontColor fontColorParameter)
    {
        // Runs through the controller as one change. Each existing paragraph gets its own deep
        // clone, so paragraphs never share a FontColor instance. Null clears every paragraph's
        // color.
        controllableMixin.makeChange(new IChange()
            {
                public void run() 
                {
                    TextObject.this.fontColor = fontColorParameter;
                
                    // propagate the font color to the paragraphs.
                    if (TextObject.this.paragraphs != null)
                    {
                        // ok this TextObject has some Paragraphs, so we'll set the change to 
                        // all of them.
                        int nCountParagraphs = TextObject.this.paragraphs.size();
                        for (int nCountPara = 0; nCountPara < nCountParagraphs; nCountPara++)
                        {
                            IParagraph currentPara = TextObject.this.paragraphs.getParagraph(nCountPara);
                            // put the font color to this paragraph.
                            IFontColor currentFontColor = null;
                            if (fontColorParameter != null)
                            {
                                currentFontColor = (IFontColor) fontColorParameter.clone(true);
                            }
                            currentPara.setFontColor(currentFontColor);
                        }
                    }
                }
        });
    }

    /**
     * @param maxNbLines the maximum number of lines for this TextObject
     */
    public void setMaxNumberOfLines(final int maxNbLines)
    {
        // The value is stored as given; no range is enforced here.
        controllableMixin.makeChange(new IChange()
        {
            public void run() 
            {
                TextObject.this.maxNumberOfLines = maxNbLines;
            }
        });
    }

    /**
     * @param reading_order the ReadingOrder to set on the Paragraphs of this TextObject
     */
    public void setReadingOrder(final ReadingOrder reading_order)
    {
        // Runs as one change. Every existing paragraph gets the same value, so getReadingOrder
        // then returns it.
        controllableMixin.makeChange(new IChange() 
        {            
            public void run() 
            {
                TextObject.this.readingOrder = reading_order;
                // propagate the reading order to the paragraphs.
                if (TextObject.this.paragraphs != null)
                {
                    // ok this TextObject has some Paragraphs, so we'll set the change to 
                    // all of them.
                    int nCountParagraphs = TextObject.this.paragraphs.size();
                    for (int nCountPara = 0; nCountPara < nCountParagraphs; nCountPara++)
                    {
                        IParagraph currentPara = TextObject.this.paragraphs.getParagraph(nCountPara);
                        // put the reading order to this paragraph.
                        currentPara.setReadingOrder(reading_order);
                    }
                }
            }
        });
    }

    /**
     * @param paraParameter the paragraphs to set 
     */
    public void setParagraphs(final Paragraphs paraParameter)
    {
        // Replaces the collection wholesale. Null is accepted, and getParagraphs() later replaces
        // it with an empty collection.
        controllableMixin.makeChange(new IChange() 
        {           
            public void run() 
            {
                TextObject.this.paragraphs = paraParameter;
            }
        });
    }

    /**
     * @param b true to enable suppress line if duplicate, false otherwise
     */
    public void setEnableSuppressIfDuplicated(final boolean b)
    {
        controllableMixin.makeChange(new IChange()
                                     {
                                         public void run()
                                         {
                                             TextObject.this.enableSuppressIfDuplicated = b;
                                         }
                                     });
    }

    /**
     * @param b true to enable suppress lines for embedded fields, false otherwise
     */
    public void setSuppressEmbeddedFieldBlankLines(final boolean b)
    {
        controllableMixin.makeChange(new IChange()
                                     {
                                         public void run()
                                         {
                                             TextObject.this.suppressEmbeddedFieldBlankLines = b;
                                         }
                                     });
    }

    /**
     * sets the embedded content type.
     */
    public void setEmbeddedContentType(final EmbeddedContentType embeddedContentType)
    {
        // Null is rejected before any change is queued; the other setters accept null.
        if (embeddedContentType == null)
        {
            throw new IllegalArgumentException();
        }
         controllableMixin.makeChange(new IChange()
                                     {
                                         public void run()
                                         {
                                             TextObject.this.embeddedContentType = embeddedContentType;
                                         }
                                     });
    }
    
    public void startElement(String tag, Map mapIDsToUnknownObj, Attributes attLst)
    {
    }

    /**
     * Connected only when the linked URI is non-null and non-empty.
     */
    public boolean isConnected() {
        String uri = this.getLinkedURI();
        return ((uri != null && uri.length() > 0) ? true : false);

    }

    public void disconnect() {
        setLinkedURI(null);
    }

    public void refresh() {
        // Needs an attached controller whose interface is an IEROMControllerInterface; otherwise
        // the cast or the call fails.
        IEROMControllerInterface eromCI =
            (IEROMControllerInterface)controllableMixin.getControllerInterface();
        eromCI.getRepositoryService().refreshRepositoryObject(this);
    }


    //------------------------------------------------------------
    // Member Enumeration:
    //------------------------------------------------------------
    public void enumerateMembers(IMemberVisitor visitor) {
        // The visitor may return a replacement, which is stored back. Fields are visited directly,
        // so null may be passed.
        super.enumerateMembers(visitor);
        fontColor = visitor.visit(fontColor, true);
        paragraphs = visitor.visit(paragraphs, true);
    }

    
}
