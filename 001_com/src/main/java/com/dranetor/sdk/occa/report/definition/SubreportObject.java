package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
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
 * Represents a subreport object.
 */
public class SubreportObject
        extends ReportObject
        implements ISubreportObject, IClone {
    /**
     * Possible values:
     * <UL>
     * <LI> Existing subreport name
     * </UL>
     * <p/>
     * The name of the subreport that will be displayed in this subreport
     * object.
     */
    private String subreportName = null;

    /**
     * Caption shown for the on-demand placeholder; starts as an empty string, not null, and is
     * compared ignoring case in hasContent.
     */
    private String onDemandCaption = "";

    /**
     * Caption for the preview tab; starts as an empty string and is compared ignoring case in
     * hasContent.
     */
    private String previewTabCaption = "";

    /**
     * Possible values:
     * <UL>
     * <LI> true: enable On Demand
     * <LI> false: disable On Demand
     * </UL>
     * <p/>
     * <p/>
     * True enables On Demand feature. False disables On Demand feature.
     */
    private boolean enableOnDemand = false;

    /**
     * Possible values:
     * <UL>
     * <LI> none
     * </UL>
     * <p/>
     * Links between the main report and the subreport
     */
    private SubreportLinks subreportLinks = null;

    /**
     * Possible values:
     * <UL>
     * <LI> true: suppress blank subreport
     * <LI> false: do not suppress blank subreport
     * </UL>
     * <p/>
     * true: blank suppression is on. false: blank suppression is off
     */
    private boolean suppressBlankSubreport = false;

    /**
     * Possible values:
     * <UL>
     * <LI> null
     * <LI> IFontColor
     * </UL>
     * <p/>
     * <p/>
     * Property to access a object's FontColor.
     */
    private IFontColor fontColor = null;

    /**
     * Created lazily by getSubreportObjectConditionFormulas; saveContents omits it when it is null
     * or holds no formulas.
     */
    private SubreportObjectConditionFormulas subreportObjectConditionFormulas = null;

    /**
     * Possible values:
     * <UL>
     * <LI> path to external RPT file
     * <LI> null
     * </UL>
     * <p/>
     * Holds the location of the external RPT file from which this subreport links.
     */
    private String importLocation;


    //	tags
    private final static String subreportNameTag = "SubreportName";
    /**
     * These tag names must match the element names readElement and createMember look for, or saved
     * values will not load back.
     */
    private final static String onDemandCaptionTag = "OnDemandCaption";
    private final static String previewTabCaptionTag = "PreviewTabCaption";
    private final static String onDemandTag = "OnDemand";
    private final static String linksTag = "Links";
    private final static String suppressBlankSubreportTag = "SuppressBlankSubreport";
    private final static String fontColorTag = "FontColor";
    private final static String importLocationTag = "ImportLocation";

    //	end tags

    /**
     * Initializes a new instance of the SubreportObject class
     *
     * @param original use values from this instance to initialize this one
     */
    public SubreportObject(ISubreportObject original) {
        super();
        setKind(ReportObjectKind.subreport);
        // The kind is set before copying, so a copy source whose copyTo sets the kind itself still
        // has the last word.
        original.copyTo(this, true);
    }

    /**
     * Initializes a new instance of the SubreportObject class
     */
    public SubreportObject() {
        super();
        setKind(ReportObjectKind.subreport);
    }

    public Object clone(boolean deep) {
        SubreportObject clone = new SubreportObject();
        copyTo(clone, deep);
        return clone;
    }

    public void copyTo(Object otherObj, boolean deep) {
        // The base class copies first; the type check follows, so a wrong target type may already
        // have had base fields written before the ClassCastException.
        super.copyTo(otherObj, deep);

        if (!(otherObj instanceof SubreportObject)) {
            throw new ClassCastException();
        }

        SubreportObject other = (SubreportObject) otherObj;

        other.setEnableOnDemand(enableOnDemand);
        other.setSubreportName(subreportName);
        other.setOnDemandCaption(onDemandCaption);
        other.setPreviewTabCaption(previewTabCaption);
        // A shallow copy, or a null source, shares the same reference with the target. A deep copy
        // reuses the target's existing object when CloneUtil allows it, so controllers already
        // attached there stay in place.
        if (subreportLinks != null && deep) {
            // getSubreportLinks on the target creates an empty instance if it had none, so the
            // copy always has something to copy into.
            if (CloneUtil.canCopyTo(subreportLinks, other.getSubreportLinks())) {
                subreportLinks.copyTo(other.getSubreportLinks(), deep);
            } else {
                other.setSubreportLinks((SubreportLinks) subreportLinks.clone(deep));
            }
        } else {
            other.setSubreportLinks(subreportLinks);
        }
        other.setSuppressBlankSubreport(suppressBlankSubreport);
        if (fontColor != null && deep) {
            if (CloneUtil.canCopyTo(fontColor, other.getFontColor())) {
                fontColor.copyTo(other.getFontColor(), deep);
            } else {
                // Always clones deeply here, whatever the value of deep.
                other.setFontColor((IFontColor) fontColor.clone(true));
            }
        } else {
            other.setFontColor(fontColor);
        }
        if (subreportObjectConditionFormulas != null && deep) {
            if (CloneUtil.canCopyTo(subreportObjectConditionFormulas, other.getSubreportObjectConditionFormulas())) {
                subreportObjectConditionFormulas.copyTo(other.getSubreportObjectConditionFormulas(), deep);
            } else {
                other.setSubreportObjectConditionFormulas((SubreportObjectConditionFormulas) subreportObjectConditionFormulas.clone(deep));
            }
        } else {
            other.setSubreportObjectConditionFormulas(subreportObjectConditionFormulas);
        }

        // Strings are immutable, so sharing the reference is enough.
        other.setImportLocation(importLocation);
    }

    /* (non-Javadoc)
    * @see com.dranetor.sdk.occa.report.definition.ReportObject#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
    */
    public Object createMember(final String memberName,
                               final Attributes attrs,
                               final XMLSerializationContext context,
                               final Map externalContext,
                               boolean[] created) {
        Object member = null;

        if (memberName.equals(linksTag)) {
            // A null result leaves the current links untouched, and null is returned to the
            // caller.
            member = ClassFactory.createObject(attrs, context, created); // can be null
            if (member != null) {
                this.subreportLinks = (SubreportLinks) member;
            }
        } else if (memberName.equals(fontColorTag)) {
            member = ClassFactory.createObject(attrs, context, created);    // can be null
            if (member != null) {
                // The cast is to the concrete FontColor, so any other IFontColor class named in
                // the XML throws ClassCastException.
                this.fontColor = (FontColor) member;
            }
        } else if (memberName.equals("SubreportConditionFormulas")) {
            member = ClassFactory.createObject(attrs, context, created);
            if (member != null) {
                this.subreportObjectConditionFormulas = (SubreportObjectConditionFormulas) member;
            }
        } else {
            member = super.createMember(memberName, attrs, context, externalContext, created);
        }


        return member;
    }

    public void endElement(String name, Map map) {

    }

    /**
     * Possible values:
     * <UL>
     * <LI> Try to enable On Demand Subreport.
     * <LI> true: enable On Demand
     * <LI> false: disable On Demand
     * </UL>
     * <p/>
     * Indicate if the subreport should be tried to display On Demand.
     */
    public boolean getEnableOnDemand() {
        return enableOnDemand;
    }


    /**
     * Possible values:
     * <UL>
     * <LI> none
     * </UL>
     * <p/>
     * <p/>
     * Link information for the this subreport object.
     */
    public SubreportLinks getSubreportLinks() {
        // Lazily creates empty links and attaches this object's controller, so a caller never gets
        // null and later edits go through the controller.
        if (this.subreportLinks == null) {
            subreportLinks = new SubreportLinks();
            controllableMixin.propagateController(subreportLinks);
        }
        return subreportLinks;
    }

    /**
     * Possible values:
     * <UL>
     * <LI> Existing subreport name.
     * </UL>
     * <p/>
     * <p/>
     * The name of the subreport that will be displayed in this subreport object
     * instance.
     */
    public String getSubreportName() {
        return subreportName;
    }

    public boolean hasContent(Object otherObj) {
        if (otherObj == null) {
            return false;
        }

        if (!(otherObj instanceof SubreportObject)) {
            return false;
        }

        SubreportObject other = (SubreportObject) otherObj;

        // The base check runs first and the cheap scalar checks follow, so a mismatch returns
        // early.
        if (!super.hasContent(other)) {
            return false;
        }

        if (enableOnDemand != other.getEnableOnDemand()) {
            return false;
        }

        if (!CloneUtil.equalStrings(subreportName, other.getSubreportName())) {
            return false;
        }

        // Captions compare ignoring case, while names and the import location compare exactly.
        if (!CloneUtil.equalStringsIgnoreCase(onDemandCaption, other.getOnDemandCaption())) {
            return false;
        }

        if (!CloneUtil.equalStringsIgnoreCase(previewTabCaption, other.getPreviewTabCaption())) {
            return false;
        }

        // The getters create empty defaults on both sides, so a null on one side equals an empty
        // instance on the other.
        if (!CloneUtil.hasContent(getSubreportLinks(), other.getSubreportLinks())) {
            return false;
        }

        if (suppressBlankSubreport != other.getSuppressBlankSubreport()) {
            return false;
        }

        if (!CloneUtil.hasContent(getFontColor(), other.getFontColor())) {
            return false;
        }

        // Reads the raw field so that no empty formula map is created as a side effect of
        // comparing.
        SubreportObjectConditionFormulas otherSubFormulas = other.peekSubreportObjectConditionFormulas();
        if (!CloneUtil.hasContent(subreportObjectConditionFormulas, otherSubFormulas)) {
            return false;
        }

        if (!CloneUtil.equalStrings(importLocation, other.getImportLocation())) {
            return false;
        }

        return true;
    }

    /**
     * Returns the actual object (or null) of subreportObjectConditionFormulas
     */
    private SubreportObjectConditionFormulas peekSubreportObjectConditionFormulas() {
        return subreportObjectConditionFormulas;
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.definition.ReportObject#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
     */
    public void readElement(String name, String value,
                            Attributes attrs,
                            Map externalContext) {
        // The base class sees every element first; the names handled below are expected not to
        // clash with the base's own names.
        super.readElement(name, value, attrs, externalContext);
        if (name.equals(subreportNameTag)) {
            this.subreportName = value;
        } else {
            if (name.equals(onDemandCaptionTag)) {
                this.onDemandCaption = value;
            } else {
                if (name.equals(previewTabCaptionTag)) {
                    this.previewTabCaption = value;
                } else if (name.equals(onDemandTag)) {
                    // Unrecognised names fall through with no effect.
                    enableOnDemand = XMLConverter.getBooleanValue(value);
                } else if (name.equals(suppressBlankSubreportTag)) {
                    suppressBlankSubreport =
                            XMLConverter.getBooleanValue(value);
                } else if (name.equals(importLocationTag)) {
                    this.importLocation = value;
                }
            }
        }
    }

    /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
    public void save(XMLWriter xw, XMLSerializationContext context) throws IOException {
        // The element name comes from the runtime class, so a subclass is written under its own
        // name.
        String fullName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        Properties atts = XMLSerializationHelper.getHeaderAttributes(fullName);
        xw.writeStartElement(fullName, atts);
        saveContents(xw, context);
        xw.writeEndElement(fullName);
    }

    /* (non-Javadoc)
     * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter xw, String memberName, XMLSerializationContext context) throws IOException {
        // "2" is passed to writeStartObjectElement exactly as the other classes here pass it.
        xw.writeStartObjectElement(memberName, "2", this, context);
        saveContents(xw, context);
        xw.writeEndElement(memberName);
    }

    /**
     * Save all the content of this class
     *
     * @param xw
     * @param context
     * @throws IOException
     */
    public void saveContents(XMLWriter xw, XMLSerializationContext context) throws IOException {
        super.saveContents(xw, context);

        // The write order here sets the element order in the output; keep it in step with the
        // reader.
        xw.writeTextElement(subreportNameTag, subreportName, null);
        xw.writeTextElement(onDemandCaptionTag, onDemandCaption, null);
        xw.writeTextElement(previewTabCaptionTag, previewTabCaption, null);
        xw.writeBooleanElement(onDemandTag, enableOnDemand, null);
        // Fields read as null are passed as null here and not created by a getter, so unset
        // members stay unset.
        xw.writeObjectElement(subreportLinks, linksTag, context);
        xw.writeBooleanElement(suppressBlankSubreportTag, suppressBlankSubreport, null);
        xw.writeObjectElement((IXMLSerializable) fontColor, fontColorTag, context);
        // An empty formula map is written as null, so saving does not add an empty element.
        IXMLSerializable values = (subreportObjectConditionFormulas != null && subreportObjectConditionFormulas.count() > 0) ? subreportObjectConditionFormulas : null;

        xw.writeObjectElement(values, "SubreportConditionFormulas", context);
        xw.writeTextElement(importLocationTag, importLocation, null);
    }

    public void setEnableOnDemand(final boolean value) {
        // Every setter goes through the controller mixin, so the change can be run or routed by a
        // controller and not only assigned.
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.enableOnDemand = value;

            }
        });
    }

    public void setSubreportLinks(final SubreportLinks value) {
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.subreportLinks = value;
            }
        });
    }

    public void setSubreportName(final String value) {
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.subreportName = value;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.definition.ReportObject#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
     */
    public void startElement(String pName, Map externalContext, Attributes attrs) {
    }

    public boolean getSuppressBlankSubreport() {
        return suppressBlankSubreport;
    }


    public void setSuppressBlankSubreport(final boolean value) {
        controllableMixin.makeChange(new IChange() {
            public void run() {

                SubreportObject.this.suppressBlankSubreport = value;
            }
        });
    }

    /*
     * @see ISubreportObject#getFontColor
     */
    public IFontColor getFontColor() {
        // Lazily creates a default colour and attaches the controller before it is returned.
        if (this.fontColor == null) {
            this.fontColor = new FontColor();
//			make fontColor Controllable
            controllableMixin.propagateController(fontColor);
        }
        return fontColor;
    }

    /*
     * @see ISubreportObject#setFontColor(IFontColor)
     */
    public void setFontColor(final IFontColor value) {
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.fontColor = value;
            }
        });
    }

    public SubreportObjectConditionFormulas getSubreportObjectConditionFormulas() {
        if (subreportObjectConditionFormulas == null) {
            subreportObjectConditionFormulas = new SubreportObjectConditionFormulas();
            controllableMixin.propagateController(subreportObjectConditionFormulas);
        }
        return subreportObjectConditionFormulas;
    }

    public void setSubreportObjectConditionFormulas(final SubreportObjectConditionFormulas value) {
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.subreportObjectConditionFormulas = value;
            }
        });
    }

    public String getOnDemandCaption() {
        return onDemandCaption;
    }

    public String getPreviewTabCaption() {
        return previewTabCaption;
    }

    public void setOnDemandCaption(final String s) {
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.onDemandCaption = s;
            }
        });
    }

    public void setPreviewTabCaption(final String s) {
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.previewTabCaption = s;
            }
        });
    }

    /**
     * Possible values:
     * <UL>
     * <LI> path to external RPT file
     * <LI> null
     * </UL>
     * <p/>
     * Holds the location of the external RPT file from which this subreport links.
     */
    public String getImportLocation() {
        return this.importLocation;
    }

    /**
     * Possible values:
     * <UL>
     * <LI> path to external RPT file
     * <LI> null
     * </UL>
     * <p/>
     * Holds the location of the external RPT file from which this subreport links.
     */
    public void setImportLocation(final String str) {
        controllableMixin.makeChange(new IChange() {
            public void run() {
                SubreportObject.this.importLocation = str;
            }
        });
    }

    /**
     * Overrides the base class implementation to also visit this object's members.
     *
     * @see ReportObject#enumerateMembers(IMemberVisitor)
     */
    public void enumerateMembers(IMemberVisitor visitor) {
        super.enumerateMembers(visitor);

        // The visitor's return value replaces each field, so a visitor can swap or clear members.
        this.fontColor = visitor.visit(this.fontColor, true);
        this.subreportObjectConditionFormulas = visitor.visit(subreportObjectConditionFormulas, true);
        this.subreportLinks = visitor.visit(subreportLinks, true);
    }
}
