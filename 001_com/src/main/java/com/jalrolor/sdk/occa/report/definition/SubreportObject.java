/*
 * Describes a subreport placed in a report: its name, the on-demand and preview-tab captions, the
 * on-demand and suppress-when-blank flags, the links to the main report, a font colour and a set
 * of condition formulas. Instances are copied through copyTo, compared through hasContent and
 * written by save and saveContents. They are rebuilt from XML: readElement takes the simple text
 * values and createMember builds the three object-valued members. Links, font colour and condition
 * formulas start out null and are created empty by their getters on first access, so calling one
 * of those getters changes the object.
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

public class SubreportObject extends ReportObject implements ISubreportObject, IClone {
    // The subreport's name
    private String subreportName = null;

    // The on-demand caption
    private String onDemandCaption = "";

    // The preview tab caption
    private String previewTabCaption = "";

    // Is "On Demand"
    private boolean enableOnDemand = false;

    // Contains the links between the main report and the subreport.
    private SubreportLinks subreportLinks = null;

    // Indicates whether or not to suppress the subreport when it is blank
    private boolean suppressBlankSubreport = false;

    // The font color of the subreport
    private IFontColor fontColor = null;

    // The condition formulas
    private SubreportObjectConditionFormulas conditionFormulas = null;

    /**
     * Element names shared by readElement, createMember and saveContents, so a change here alters
     * both reading and writing; the condition formulas element is instead spelled out as a literal
     * in both createMember and saveContents, and those two must stay in step.
     */
    private static final String SUBREPORT_NAME_TAG = "SubreportName";
    private static final String ON_DEMAND_CAPTION_TAG = "OnDemandCaption";
    private static final String PREVIEW_TAB_CAPTION_TAG = "PreviewTabCaption";
    private static final String ON_DEMAND_TAG = "OnDemand";
    private static final String LINKS_TAG = "Links";
    private static final String SUPPRESS_BLANK_SUBREPORT_TAG = "SuppressBlankSubreport";
    private static final String FONT_COLOR_TAG = "FontColor";

    /**
     * Constructor
     */
    public SubreportObject(ISubreportObject copyFrom) {
        // The kind is set first, then copyFrom.copyTo fills the fields with deep set to true; a
        // null argument throws NullPointerException.
        setKind(ReportObjectKind.subreport);
        copyFrom.copyTo(this, true);
    }

    /**
     * Constructor
     */
    public SubreportObject() {
        setKind(ReportObjectKind.subreport);
    }

    public Object clone(boolean deep) {
        // Builds an empty object and lets copyTo fill it, so clone and copyTo agree on which
        // members are duplicated.
        SubreportObject newObject = new SubreportObject();
        this.copyTo(newObject, deep);
        return newObject;
    }

    public void copyTo(Object copyTo, boolean deep) {
        // Base-class fields are copied first by super.copyTo; then the target is checked and must
        // be a SubreportObject, else ClassCastException.
        super.copyTo(copyTo, deep);
        if (!(copyTo instanceof SubreportObject)) {
            throw new ClassCastException();
        }
        SubreportObject subreportObject = (SubreportObject) copyTo;
        // Plain setters are used, so the target's lazy getters are not triggered and null members
        // stay null in the copy.
        subreportObject.setEnableOnDemand(this.enableOnDemand);
        subreportObject.setSubreportName(this.subreportName);
        subreportObject.setOnDemandCaption(this.onDemandCaption);
        subreportObject.setPreviewTabCaption(this.previewTabCaption);
        // For links, font colour and formulas, a deep copy clones a non-null value, while a
        // shallow copy or a null value passes the same reference, so after copyTo(x, false) both
        // objects share one SubreportLinks.
        if (this.subreportLinks != null && deep) {
            subreportObject.setSubreportLinks((SubreportLinks) this.subreportLinks.clone(deep));
        } else {
            subreportObject.setSubreportLinks(this.subreportLinks);
        }
        subreportObject.setSuppressBlankSubreport(this.suppressBlankSubreport);
        if (this.fontColor != null && deep) {
            subreportObject.setFontColor((IFontColor) this.fontColor.clone(true));
        } else {
            subreportObject.setFontColor(this.fontColor);
        }
        if (this.conditionFormulas != null && deep) {
            subreportObject.setSubreportObjectConditionFormulas((SubreportObjectConditionFormulas) this.conditionFormulas.clone(deep));
        } else {
            subreportObject.setSubreportObjectConditionFormulas(this.conditionFormulas);
        }
    }

    /**
     * Links, FontColor and SubreportConditionFormulas elements are built by ClassFactory from the
     * element's attributes, stored only when non-null and returned to the caller; any other tag
     * goes to the base class.
     */
    public Object createMember(String memberTag, Attributes member_attributes, XMLSerializationContext xmlsc, Map idMap, boolean[] stripNameSpaces) {
        Object member = null;
        if (memberTag.equals(LINKS_TAG)) {
            member = ClassFactory.createObject(member_attributes, xmlsc, stripNameSpaces);
            if (member != null) {
                this.subreportLinks = (SubreportLinks) member;
            }
        } else if (memberTag.equals(FONT_COLOR_TAG)) {
            member = ClassFactory.createObject(member_attributes, xmlsc, stripNameSpaces);
            if (member != null) {
                // The result is cast to the concrete FontColor class, so an element that builds
                // any other IFontColor type throws ClassCastException here.
                this.fontColor = (FontColor) member;
            }
        } else if (memberTag.equals("SubreportConditionFormulas")) {
            member = ClassFactory.createObject(member_attributes, xmlsc, stripNameSpaces);
            if (member != null) {
                this.conditionFormulas = (SubreportObjectConditionFormulas) member;
            }
        } else {
            return super.createMember(memberTag, member_attributes, xmlsc, idMap, stripNameSpaces);
        }

        return member;
    }

    /**
     * No work at element boundaries; values arrive through readElement and createMember.
     */
    public void endElement(String name, Map map) {
    }

    public boolean getEnableOnDemand() {
        return enableOnDemand;
    }

    public SubreportLinks getSubreportLinks() {
        // Creates and keeps an empty SubreportLinks the first time it is read, so callers never
        // get null.
        if (subreportLinks == null) {
            subreportLinks = new SubreportLinks();
        }
        return subreportLinks;
    }

    public String getSubreportName() {
        return subreportName;
    }

    /**
     * Returns false for null or a non-SubreportObject argument. Otherwise the base content and
     * both flags must be equal, the name is compared with equalStrings, and both captions are
     * compared with equalStringsIgnoreCase, so captions that differ only in letter case still
     * match.
     */
    public boolean hasContent(Object contentToCompareTo) {
        if (contentToCompareTo == null)
            return false;

        if (!(contentToCompareTo instanceof SubreportObject)) {
            return false;
        }
        SubreportObject obj = (SubreportObject) contentToCompareTo;
        // Check for base;
        if (!super.hasContent(obj)) {
            return false;
        }
        // Check for enable on demand.
        if (this.enableOnDemand != obj.getEnableOnDemand()) {
            return false;
        }

        // Check for subreport name.
        if (!CloneUtil.equalStrings(this.subreportName, obj.getSubreportName())) {
            return false;
        }

        // Check for On Demand Caption.
        if (!CloneUtil.equalStringsIgnoreCase(this.onDemandCaption, obj.getOnDemandCaption())) {
            return false;
        }

        // Check for Preview Tab Caption.
        if (!CloneUtil.equalStringsIgnoreCase(this.previewTabCaption, obj.getPreviewTabCaption())) {
            return false;
        }

        // Check for links.
        if (!CloneUtil.hasContent(this.getSubreportLinks(), obj.getSubreportLinks())) {
            return false;
        }

        // Check for suppressBlankSubreport.
        if (this.suppressBlankSubreport != obj.getSuppressBlankSubreport()) {
            return false;
        }

        // Check for font color.
        if (!CloneUtil.hasContent(this.getFontColor(), obj.getFontColor())) {
            return false;
        }

        // Check for condition formulas.
        SubreportObjectConditionFormulas objectCondFormulas = obj.peekSubreportObjectConditionFormulas();
        if (!CloneUtil.hasContent(this.conditionFormulas, objectCondFormulas)) {
            return false;
        }

        return true;
    }

    // Returns the condition formulas without creating them when absent.
    private SubreportObjectConditionFormulas peekSubreportObjectConditionFormulas() {
        return conditionFormulas;
    }

    public void readElement(String tag, String value, Attributes member_attributes, Map idMap) {
        // The base class sees every tag first; then the five simple members are matched by tag,
        // with booleans parsed by XMLConverter.getBooleanValue.
        super.readElement(tag, value, member_attributes, idMap);
        if (tag.equals(SUBREPORT_NAME_TAG)) {
            this.subreportName = value;
        } else if (tag.equals(ON_DEMAND_CAPTION_TAG)) {
            this.onDemandCaption = value;
        } else if (tag.equals(PREVIEW_TAB_CAPTION_TAG)) {
            this.previewTabCaption = value;
        } else if (tag.equals(ON_DEMAND_TAG)) {
            this.enableOnDemand = XMLConverter.getBooleanValue(value);
        } else if (tag.equals(SUPPRESS_BLANK_SUBREPORT_TAG)) {
            this.suppressBlankSubreport = XMLConverter.getBooleanValue(value);
        }

    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException {
        // The element is named after the runtime class through getXMLFromClassName, so a subclass
        // is written under its own name; the same string closes it.
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlWriter.writeStartElement(className, XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(className);
    }

    public void save(XMLWriter xmlWriter, String dataMemberName, XMLSerializationContext context) throws IOException {
        // Used when this object is a member of another: the element takes the member's name
        // instead of the class name, with the same saveContents body.
        xmlWriter.writeStartObjectElement(dataMemberName, "2", this, context);
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(dataMemberName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException {
        // Base members are written before the subreport's own, in a fixed order. Fields are read
        // directly, so a member never requested through its getter reaches the writer as null.
        super.saveContents(xmlWriter, context);
        // Now add data members to the XMLWriter
        xmlWriter.writeTextElement(SUBREPORT_NAME_TAG, this.subreportName, null);
        xmlWriter.writeTextElement(ON_DEMAND_CAPTION_TAG, this.onDemandCaption, null);
        xmlWriter.writeTextElement(PREVIEW_TAB_CAPTION_TAG, this.previewTabCaption, null);
        xmlWriter.writeBooleanElement(ON_DEMAND_TAG, this.enableOnDemand, null);
        xmlWriter.writeObjectElement(this.subreportLinks, LINKS_TAG, context);
        xmlWriter.writeBooleanElement(SUPPRESS_BLANK_SUBREPORT_TAG, this.suppressBlankSubreport, null);
        // The cast means any IFontColor given to setFontColor must implement IXMLSerializable, or
        // saving throws ClassCastException.
        xmlWriter.writeObjectElement((IXMLSerializable) this.fontColor, FONT_COLOR_TAG, context);
        // Empty condition formulas are not written.
        SubreportObjectConditionFormulas obj = ((this.conditionFormulas != null) && (this.conditionFormulas.count() > 0)) ? this.conditionFormulas : null;
        xmlWriter.writeObjectElement(obj, "SubreportConditionFormulas", context);
    }

    public void setEnableOnDemand(boolean enable) {
        this.enableOnDemand = enable;
    }

    public void setSubreportLinks(SubreportLinks links) {
        this.subreportLinks = links;
    }

    public void setSubreportName(String subreportName) {
        this.subreportName = subreportName;
    }

    public void startElement(String name, Map map, Attributes attributes) {
    }

    public boolean getSuppressBlankSubreport() {
        return suppressBlankSubreport;
    }

    public void setSuppressBlankSubreport(boolean b) {
        suppressBlankSubreport = b;
    }

    public IFontColor getFontColor() {
        // Creates and keeps an empty FontColor on first call, so a later save writes that empty
        // colour instead of nothing.
        if (fontColor == null) {
            fontColor = new FontColor();
        }
        return fontColor;
    }

    public void setFontColor(IFontColor fontColorNew) {
        fontColor = fontColorNew;
    }

    /**
     * Creates and keeps an empty formula set on first call; use
     * peekSubreportObjectConditionFormulas inside this class to test for absence without creating
     * one.
     */
    public SubreportObjectConditionFormulas getSubreportObjectConditionFormulas() {
        if (conditionFormulas == null) {
            conditionFormulas = new SubreportObjectConditionFormulas();
        }
        return conditionFormulas;
    }

    public void setSubreportObjectConditionFormulas(SubreportObjectConditionFormulas formulas) {
        conditionFormulas = formulas;
    }

    public String getOnDemandCaption() {
        return onDemandCaption;
    }

    public String getPreviewTabCaption() {
        return previewTabCaption;
    }

    public void setOnDemandCaption(String onDemandCaption) {
        this.onDemandCaption = onDemandCaption;
    }

    public void setPreviewTabCaption(String label) {
        previewTabCaption = label;
    }
}
