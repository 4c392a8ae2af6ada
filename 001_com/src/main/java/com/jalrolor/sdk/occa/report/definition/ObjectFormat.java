/*
 * Holds the formatting settings of a report object (suppress, keep-together, close at page break,
 * can-grow, horizontal alignment, tooltip, CSS class, hyperlink text and type, text rotation,
 * repeat on horizontal pages) plus an optional map of condition formulas. Values move between
 * instances through copyTo, which both clone and the copy constructor use. They move to XML
 * through save and saveContents, and back from XML through readElement for plain elements and
 * createMember for the nested formula map. The formula map is the one piece of state that can be
 * shared: it stays null until the getter creates it or a copy or read supplies one, and copyTo
 * either clones it or hands over the same reference depending on its flag.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * saveContents writes every setting and readElement or createMember reads each one back, so a new
 * field needs a matching entry in copyTo, saveContents, readElement and hasContent.
 */
public class ObjectFormat implements IObjectFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{
    /**
     * The defaults differ: keep-together and close-at-page-break start true, while suppress starts
     * false.
     */
    private boolean enableSuppress = false;
    private boolean enableKeepTogether = true;
    private boolean enableCloseAtPageBreak = true;
    private Alignment horizontalAlignment;
    private boolean enableCanGrow;
    private String toolTipText;
    private String cssClass;
    /**
     * Null until getConditionFormulas creates it, a setter or copy supplies it, or XML reading
     * builds it; code inside the class reads the field directly, so comparing and saving never
     * create a map as a side effect.
     */
    private ObjectFormatConditionFormulas conditionFormulas;
    private String hyperlinkText;
    private HyperlinkType hyperlinkType;
    private TextRotationAngle textRotationAngle;
    private boolean enableRepeatOnHorizontalPages;

    /**
     * Defaults: alignment useDefault, empty strings for tooltip, CSS class and hyperlink text,
     * undefined hyperlink type, rotation of zero, and no condition-formula map.
     */
    public ObjectFormat() {
        this.horizontalAlignment = Alignment.useDefault;
        this.enableCanGrow = false;
        this.toolTipText = "";
        this.cssClass = "";
        this.conditionFormulas = null;
        this.hyperlinkText = "";
        this.hyperlinkType = HyperlinkType.undefined;
        this.textRotationAngle = TextRotationAngle.rotate0;
        this.enableRepeatOnHorizontalPages = false;
    }

    /**
     * Starts from the same defaults as the no-argument constructor, then lets the source overwrite
     * them through its own copyTo with deep copying on; a null source fails with
     * NullPointerException.
     */
    public ObjectFormat(final IObjectFormat iobjectFormat) {
        this.horizontalAlignment = Alignment.useDefault;
        this.enableCanGrow = false;
        this.toolTipText = "";
        this.cssClass = "";
        this.conditionFormulas = null;
        this.hyperlinkText = "";
        this.hyperlinkType = HyperlinkType.undefined;
        this.textRotationAngle = TextRotationAngle.rotate0;
        this.enableRepeatOnHorizontalPages = false;
        iobjectFormat.copyTo(this, true);
    }

    /**
     * Rejects null with IllegalArgumentException, as the alignment and hyperlink-type setters also
     * do, while the string setters accept null.
     */
    public void setTextRotationAngle(final TextRotationAngle textRotationAngle) {
        if (textRotationAngle == null) {
            throw new IllegalArgumentException();
        }
        this.textRotationAngle = textRotationAngle;
    }

    public void setEnableSuppress(final boolean enableSuppress) {
        this.enableSuppress = enableSuppress;
    }

    public void setEnableKeepTogether(final boolean enableKeepTogether) {
        this.enableKeepTogether = enableKeepTogether;
    }

    public void setEnableCloseAtPageBreak(final boolean enableCloseAtPageBreak) {
        this.enableCloseAtPageBreak = enableCloseAtPageBreak;
    }

    public void setEnableCanGrow(final boolean enableCanGrow) {
        this.enableCanGrow = enableCanGrow;
    }

    public void setHorizontalAlignment(final Alignment horizontalAlignment) {
        if (horizontalAlignment == null) {
            throw new IllegalArgumentException();
        }
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * Accepts null; hasContent then compares it through CloneUtil.equalStrings, and saveContents
     * hands it to writeTextElement as it is.
     */
    public void setToolTipText(final String toolTipText) {
        this.toolTipText = toolTipText;
    }

    public void setCssClass(final String cssClass) {
    	this.cssClass = cssClass;
	}

    /**
     * Stores the reference as given, so the caller and this format share one map; passing null
     * clears it until the getter next creates an empty one.
     */
    public void setConditionFormulas(final ObjectFormatConditionFormulas conditionFormulas) {
        this.conditionFormulas = conditionFormulas;
    }

    public void setHyperlinkText(final String hyperlinkText) {
        this.hyperlinkText = hyperlinkText;
    }

    public void setHyperlinkType(final HyperlinkType hyperlinkType) {
        if (hyperlinkType == null) {
            throw new IllegalArgumentException();
        }
        this.hyperlinkType = hyperlinkType;
    }

    public TextRotationAngle getTextRotationAngle() {
        return this.textRotationAngle;
    }

    public boolean getEnableSuppress() {
        return this.enableSuppress;
    }

    public boolean getEnableKeepTogether() {
        return this.enableKeepTogether;
    }

    public boolean getEnableCloseAtPageBreak() {
        return this.enableCloseAtPageBreak;
    }

    public boolean getEnableCanGrow() {
        return this.enableCanGrow;
    }

    public Alignment getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public String getToolTipText() {
        return this.toolTipText;
    }

    public String getCssClass() {
    	return this.cssClass;
	}

    /**
     * Creates an empty map on the first call, so this getter changes state and never returns null;
     * peekConditionFormulas reads the field without creating anything.
     */
    public ObjectFormatConditionFormulas getConditionFormulas() {
        if (this.conditionFormulas == null) {
            this.conditionFormulas = new ObjectFormatConditionFormulas();
        }
        return this.conditionFormulas;
    }

    public String getHyperlinkText() {
        return this.hyperlinkText;
    }

    public HyperlinkType getHyperlinkType() {
        return this.hyperlinkType;
    }

    public boolean getEnableRepeatOnHorizontalPages() {
        return this.enableRepeatOnHorizontalPages;
    }

    public void setEnableRepeatOnHorizontalPages(final boolean enableRepeatOnHorizontalPages) {
        this.enableRepeatOnHorizontalPages = enableRepeatOnHorizontalPages;
    }
    
    /**
     * Builds a default instance and fills it through copyTo; b decides whether the
     * condition-formula map is cloned or shared.
     */
    public Object clone(final boolean b) {
        final ObjectFormat objectFormat = new ObjectFormat();
        this.copyTo(objectFormat, b);
        return objectFormat;
    }

    /**
     * Copies every setting into any IObjectFormat through its public setters, so the target's own
     * setter rules apply; a null target throws NullPointerException and a target of another type
     * throws ClassCastException.
     */
    public void copyTo(final Object o, final boolean b) {
        if (o == null) {
            throw new NullPointerException();
        }
        if (!(o instanceof IObjectFormat)) {
            throw new ClassCastException();
        }
        final IObjectFormat objectFormat = (IObjectFormat)o;
        objectFormat.setTextRotationAngle(this.textRotationAngle);
        objectFormat.setEnableSuppress(this.enableSuppress);
        objectFormat.setEnableKeepTogether(this.enableKeepTogether);
        objectFormat.setEnableCloseAtPageBreak(this.enableCloseAtPageBreak);
        objectFormat.setEnableCanGrow(this.enableCanGrow);
        objectFormat.setToolTipText(this.toolTipText);
        objectFormat.setCssClass(this.cssClass);
        objectFormat.setHyperlinkText(this.hyperlinkText);
        objectFormat.setHyperlinkType(this.hyperlinkType);
        objectFormat.setHorizontalAlignment(this.horizontalAlignment);
        // The map is deep-copied only when b is true and a map exists; with b false the target
        // gets the very same map reference, so editing the formulas of one format changes the
        // other, and a null map is passed on as null.
        if (this.conditionFormulas != null && b) {
            objectFormat.setConditionFormulas((ObjectFormatConditionFormulas)this.conditionFormulas.clone(b));
        }
        else {
            objectFormat.setConditionFormulas(this.conditionFormulas);
        }
        objectFormat.setEnableRepeatOnHorizontalPages(this.enableRepeatOnHorizontalPages);
    }

    /**
     * Writes a complete top-level element whose header attributes come from the runtime class
     * name, then fills it with saveContents.
     */
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.ObjectFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.ObjectFormat");
    }

    /**
     * Writes the same body under the caller-chosen element name s, so the format can be nested
     * inside another object's XML.
     */
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }

    /**
     * Element names written here must match the names handled in readElement and createMember, or
     * a saved value will not read back.
     */
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeBooleanElement("CanGrow", this.enableCanGrow, null);
        xmlWriter.writeBooleanElement("Suppress", this.enableSuppress, null);
        xmlWriter.writeBooleanElement("CloseAtPageBreak", this.enableCloseAtPageBreak, null);
        xmlWriter.writeBooleanElement("KeepTogether", this.enableKeepTogether, null);
        xmlWriter.writeTextElement("HorizontalAlignment", this.horizontalAlignment.toString(), null);
        xmlWriter.writeTextElement("ToolTipText", this.getToolTipText(), null);
		xmlWriter.writeTextElement("CssClass", this.getCssClass(), null);
		// A missing map or one whose count() is zero is passed as null instead of as the map
		// object.
		xmlWriter.writeObjectElement((this.conditionFormulas == null || this.conditionFormulas.count() <= 0) ? null : this.conditionFormulas, "ConditionFormulas", xmlSerializationContext);
        xmlWriter.writeTextElement("HyperlinkText", this.getHyperlinkText(), null);
        xmlWriter.writeTextElement("HyperlinkType", this.hyperlinkType.toString(), null);
        xmlWriter.writeEnumElement("TextRotationAngle", this.textRotationAngle, null);
        xmlWriter.writeBooleanElement("EnableRepeatOnHorizontalPages", this.enableRepeatOnHorizontalPages, null);
    }

    /**
     * Returns true only when o is an IObjectFormat whose every setting equals this one's: rotation
     * by equals, the other enums by identity, strings by CloneUtil.equalStrings, and formula maps
     * by CloneUtil.hasContent. Null or another type gives false.
     */
    public boolean hasContent(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IObjectFormat)) {
            return false;
        }
        final IObjectFormat iObjectFormat = (IObjectFormat)o;
        if (!this.textRotationAngle.equals(iObjectFormat.getTextRotationAngle())) {
            return false;
        }
        if (this.enableSuppress != iObjectFormat.getEnableSuppress()) {
            return false;
        }
        if (this.enableKeepTogether != iObjectFormat.getEnableKeepTogether()) {
            return false;
        }
        if (this.enableCloseAtPageBreak != iObjectFormat.getEnableCloseAtPageBreak()) {
            return false;
        }
        if (this.enableCanGrow != iObjectFormat.getEnableCanGrow()) {
            return false;
        }
        if (this.horizontalAlignment != iObjectFormat.getHorizontalAlignment()) {
            return false;
        }
        if (this.hyperlinkType != iObjectFormat.getHyperlinkType()) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.hyperlinkText, iObjectFormat.getHyperlinkText())) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.toolTipText, iObjectFormat.getToolTipText())) {
            return false;
        }
		if (!CloneUtil.equalStrings(this.cssClass, iObjectFormat.getCssClass())) {
			return false;
		}
        // For an ObjectFormat the raw field is read so that the comparison does not create an
        // empty map on o, as getConditionFormulas would; other implementations can only be read
        // through their getter.
        ObjectFormatConditionFormulas conditionFormulas = null;
        if (iObjectFormat instanceof ObjectFormat) {
            conditionFormulas = ((ObjectFormat)iObjectFormat).peekConditionFormulas();
        }
        else {
            conditionFormulas = iObjectFormat.getConditionFormulas();
        }
        if (!CloneUtil.hasContent(this.conditionFormulas, conditionFormulas)) {
            return false;
        }
        return this.enableRepeatOnHorizontalPages == iObjectFormat.getEnableRepeatOnHorizontalPages();
    }

    /**
     * Package-private raw read of the map field; unlike getConditionFormulas it can return null.
     */
    ObjectFormatConditionFormulas peekConditionFormulas() {
        return this.conditionFormulas;
    }

    /**
     * Called once for each simple child element with its name and text s. Names not listed here,
     * including ConditionFormulas, are ignored. Fields are assigned directly, without the null
     * checks the setters make.
     */
    public void readElement(final String anObject, final String s, final Attributes attributes, final Map map) {
        if (anObject.equals("Suppress")) {
            this.enableSuppress = XMLConverter.getBooleanValue(s);
        }
        else if (anObject.equals("KeepTogether")) {
            this.enableKeepTogether = XMLConverter.getBooleanValue(s);
        }
        else if (anObject.equals("CloseAtPageBreak")) {
            this.enableCloseAtPageBreak = XMLConverter.getBooleanValue(s);
        }
        else if (anObject.equals("HorizontalAlignment")) {
            this.horizontalAlignment = Alignment.from_string(s);
        }
        else if (anObject.equals("CanGrow")) {
            this.enableCanGrow = XMLConverter.getBooleanValue(s);
        }
        else if (anObject.equals("ToolTipText")) {
            this.toolTipText = s;
        }
		else if (anObject.equals("CssClass")) {
			this.cssClass = s;
		}
        else if (anObject.equals("HyperlinkText")) {
            this.hyperlinkText = s;
        }
        else if (anObject.equals("HyperlinkType")) {
            this.hyperlinkType = HyperlinkType.from_string(s);
        }
        else if (anObject.equals("TextRotationAngle")) {
            this.textRotationAngle = TextRotationAngle.from_string(s);
        }
        else if (anObject.equals("EnableRepeatOnHorizontalPages")) {
            this.enableRepeatOnHorizontalPages = XMLConverter.getBooleanValue(s);
        }
    }

    /**
     * Handles the single nested object element, ConditionFormulas: ClassFactory builds the object
     * from the element's attributes, and a non-null result is both stored and returned to the
     * reader. Any other name returns null.
     */
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        Object o = null;
        if (s.equals("ConditionFormulas")) {
            o = ClassFactory.createObject(attributes, xmlSerializationContext, array);
            if (o != null) {
                this.conditionFormulas = (ObjectFormatConditionFormulas)o;
            }
        }
        return o;
    }

    /**
     * No work is done when an element starts or ends; all state is set in readElement and
     * createMember.
     */
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }

    public void endElement(final String s, final Map map) {
    }

    /**
     * Returns true unconditionally; the XML writer reads this option.
     */
    public boolean skipWritingIdenticalObject() {
        return true;
    }
}
