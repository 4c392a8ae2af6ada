/*
 * Describes the formatting of one row or column grouping level in a cross-tab: a group label, a
 * subtotal label, a list of per-summary labels, two suppression flags, a background colour and a
 * formula alias. The owning cross-tab format resizes the summary label list through
 * adjustGroupSummaryLabelSize when its summary count changes, and reads and writes labels by
 * summary index. createMember restores the object-valued members from XML and readElement restores
 * the scalar ones, mirroring what saveContents writes. copyTo and hasContent cover the same fields
 * for cloning and comparison.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.ColorConverter;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabGroupFormat implements ICrossTabGroupFormat, IClone, IXMLSerializable {
    private IReportObject m_groupLabel;
    private ITextObject m_groupSubTotalLabel;
    /**
     * Null after the no-arg constructor until adjustGroupSummaryLabelSize, copyTo (as a target) or
     * deserialization assigns a list. Indexed label access needs it set and sized.
     */
    private ReportObjects m_groupSummaryLabels;
    private boolean m_enableSuppressSubtotal;
    private boolean m_enableSuppressLabel;
    /**
     * The colour is held as a packed RGBA int and converted to and from java.awt.Color by
     * ColorConverter on each access. The initial stored value is -1.
     */
    private int m_backGroundColor = -1;
    private String m_aliasForFormulas;
    private static final String XML_TAG_GROUPLABEL = "GroupLabel";
    private static final String XML_TAG_GROUPSUBTOTALLABEL = "GroupSubTotalLabel";
    private static final String XML_TAG_GROUPSUMMARYLABELS = "GroupSummaryLabels";
    private static final String XML_TAG_ENABLESUPPRESSSUBTOTAL = "EnableSuppressSubtotal";
    private static final String XML_TAG_ENABLESUPPRESSLABEL = "EnableSuppressLabel";
    private static final String XML_TAG_BACKGROUNDCOLOR = "BackGroundColor";
    private static final String XML_TAG_ALIASFORFORMULAS = "AliasForFormulas";

    public CrossTabGroupFormat() {
    }

    /**
     * Pre-sizes the summary label list to sumnum slots;
     * CrossTabGroupFormats.BuildCrossTabGroupFormats uses this constructor.
     */
    public CrossTabGroupFormat(int sumnum) {
        this.m_groupSummaryLabels = new ReportObjects();
        this.m_groupSummaryLabels.setSize(sumnum);
    }

    private ReportObjects getGroupSummaryLabels() {
        return this.m_groupSummaryLabels;
    }

    @Override
    public IReportObject getGroupLabel() {
        return this.m_groupLabel;
    }

    @Override
    public void setGroupLabel(IReportObject groupLabel) {
        this.m_groupLabel = groupLabel;
    }

    @Override
    public ITextObject getGroupSubTotalLabel() {
        return this.m_groupSubTotalLabel;
    }

    @Override
    public void setGroupSubTotalLabel(ITextObject groupSubTotalLabel) {
        this.m_groupSubTotalLabel = groupSubTotalLabel;
    }

    @Override
    public ITextObject getGroupSummaryLabel(int index) {
        // The index must lie within the label list's current size, which was set by the
        // constructor, adjustGroupSummaryLabelSize or deserialization.
        return (ITextObject) this.m_groupSummaryLabels.get(index);
    }

    @Override
    public void setGroupSummaryLabel(int summaryIndex, ITextObject summaryLabel) {
        this.m_groupSummaryLabels.set(summaryIndex, summaryLabel);
    }

    @Override
    public void enableSuppressSubtotal(boolean enabled) {
        this.m_enableSuppressSubtotal = enabled;
    }

    @Override
    public boolean isSuppressSubtotalEnabled() {
        return this.m_enableSuppressSubtotal;
    }

    @Override
    public void enableSuppressLabel(boolean enabled) {
        this.m_enableSuppressLabel = enabled;
    }

    @Override
    public boolean isSuppressLabelEnabled() {
        return this.m_enableSuppressLabel;
    }

    @Override
    public Color getBackgroundColor() {
        // Converts on every call, so the result is built from the stored int rather than being the
        // Color instance passed to the setter.
        return ColorConverter.convertRgbaValueToAwtColor(this.m_backGroundColor);
    }

    @Override
    public void setBackgroundColor(Color bkgndColor) {
        this.m_backGroundColor = ColorConverter.convertAwtColorToRgbaValue(bkgndColor);
    }

    @Override
    public String getAliasForFormulas() {
        return this.m_aliasForFormulas;
    }

    @Override
    public void setAliasForFormulas(String aliasForFormulas) {
        this.m_aliasForFormulas = aliasForFormulas;
    }

    @Override
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map objectMap, boolean[] handled) {
        // Handles the three object-valued children. ClassFactory builds each one from its
        // attributes, and a null result leaves the field as it was. Scalar children are handled by
        // readElement instead.
        Object member = ClassFactory.createObject(attribs, context, handled);
        if (name.equals("GroupLabel")) {
            if (member != null) {
                this.m_groupLabel = (IReportObject) member;
            }
        } else if (name.equals("GroupSubTotalLabel")) {
            if (member != null) {
                this.m_groupSubTotalLabel = (ITextObject) member;
            }
        } else if (name.equals("GroupSummaryLabels") && member != null) {
            this.m_groupSummaryLabels = (ReportObjects) member;
        }
        return member;
    }

    @Override
    public void endElement(String str, Map objectMap) {
    }

    @Override
    public void readElement(String elemName, String elemData, Attributes attributes, Map objectMap) {
        // Parses the scalar children written by saveContents and ignores unknown names.
        // BackGroundColor is read back as the raw packed int, with no colour conversion.
        if (elemName.equals("EnableSuppressLabel")) {
            this.m_enableSuppressLabel = XMLConverter.getBooleanValue(elemData);
            return;
        }
        if (elemName.equals("EnableSuppressSubtotal")) {
            this.m_enableSuppressSubtotal = XMLConverter.getBooleanValue(elemData);
        } else if (elemName.equals("BackGroundColor")) {
            this.m_backGroundColor = XMLConverter.getInt(elemData);
        } else if (elemName.equals("AliasForFormulas")) {
            this.m_aliasForFormulas = elemData;
        }
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.CrossTabGroupFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.CrossTabGroupFormat");
    }

    @Override
    public void save(XMLWriter writer, String header, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(header, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(header);
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // These element names match the ones createMember and readElement recognise, so a saved
        // group format can be read back. The label casts require non-null labels to implement
        // IXMLSerializable.
        writer.writeObjectElement(this.m_groupSummaryLabels, "GroupSummaryLabels", context);
        writer.writeObjectElement((IXMLSerializable) this.m_groupLabel, "GroupLabel", context);
        writer.writeObjectElement((IXMLSerializable) this.m_groupSubTotalLabel, "GroupSubTotalLabel", context);
        writer.writeBooleanElement("EnableSuppressLabel", this.m_enableSuppressLabel, null);
        writer.writeBooleanElement("EnableSuppressSubtotal", this.m_enableSuppressSubtotal, null);
        writer.writeTextElement("AliasForFormulas", this.m_aliasForFormulas, null);
        writer.writeIntElement("BackGroundColor", this.m_backGroundColor, null);
    }

    @Override
    public void startElement(String elemName, Map objectMap, Attributes attribs) {
    }

    @Override
    public Object clone(boolean deep) {
        Object newObject = new CrossTabGroupFormat();
        copyTo(newObject, deep);
        return newObject;
    }

    @Override
    public void copyTo(Object target, boolean deep) {
        // A shallow copy shares the group and subtotal labels; a deep copy clones them.
        CrossTabGroupFormat ctgf = (CrossTabGroupFormat) target;
        if (this.m_groupLabel != null && deep) {
            ctgf.setGroupLabel((IReportObject) getGroupLabel().clone(deep));
        } else {
            ctgf.setGroupLabel(this.m_groupLabel);
        }
        if (this.m_groupSubTotalLabel != null && deep) {
            ctgf.setGroupSubTotalLabel((ITextObject) getGroupSubTotalLabel().clone(deep));
        } else {
            ctgf.setGroupSubTotalLabel(this.m_groupSubTotalLabel);
        }
        // The target's label list is replaced by a new one of the same size, dropping anything it
        // held. Each non-null label is cloned with the deep flag even in a shallow copy, so
        // summary labels go through clone instead of being shared by reference. Null slots are
        // left unset.
        if (this.m_groupSummaryLabels != null) {
            int summarysize = this.m_groupSummaryLabels.size();
            ctgf.adjustGroupSummaryLabelSize(summarysize);
            for (int i = 0; i < summarysize; i++) {
                IClone summaryLabel = getGroupSummaryLabel(i);
                if (summaryLabel != null) {
                    ctgf.setGroupSummaryLabel(i, (ITextObject) summaryLabel.clone(deep));
                }
            }
        }
        ctgf.setAliasForFormulas(this.m_aliasForFormulas);
        // The colour makes a round trip through java.awt.Color, so the target stores whatever
        // packed value the converter produces from that Color.
        ctgf.setBackgroundColor(ColorConverter.convertRgbaValueToAwtColor(this.m_backGroundColor));
        ctgf.enableSuppressLabel(this.m_enableSuppressLabel);
        ctgf.enableSuppressSubtotal(this.m_enableSuppressSubtotal);
    }

    @Override
    public boolean hasContent(Object other) {
        // Accepts any ICrossTabGroupFormat, but the label-list comparison below casts it to
        // CrossTabGroupFormat, so any other implementation throws ClassCastException.
        if (other == null || !(other instanceof ICrossTabGroupFormat)) {
            return false;
        }
        ICrossTabGroupFormat otherGroupFormat = (ICrossTabGroupFormat) other;
        if (!CloneUtil.hasContent(this.m_groupSummaryLabels, ((CrossTabGroupFormat) otherGroupFormat).getGroupSummaryLabels())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.m_groupSubTotalLabel, otherGroupFormat.getGroupSubTotalLabel())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.m_groupLabel, otherGroupFormat.getGroupLabel())) {
            return false;
        }
        // Null-safe equality: two null aliases count as equal, while one null and one non-null do
        // not.
        if (getAliasForFormulas() != null) {
            if (!getAliasForFormulas().equals(otherGroupFormat.getAliasForFormulas())) {
                return false;
            }
        } else if (otherGroupFormat.getAliasForFormulas() != null) {
            return false;
        }
        // Colours are compared as converted Color objects, so the result follows Color.equals on
        // the converted values.
        if (getBackgroundColor() != null) {
            if (!getBackgroundColor().equals(otherGroupFormat.getBackgroundColor())) {
                return false;
            }
        } else if (otherGroupFormat.getBackgroundColor() != null) {
            return false;
        }
        if (isSuppressLabelEnabled() != otherGroupFormat.isSuppressLabelEnabled() || isSuppressSubtotalEnabled() != otherGroupFormat.isSuppressSubtotalEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces rather than resizes, so every existing summary label is discarded.
     * CrossTabFormat.adjustGroupSummaryLabelSize calls this, so a summary-count change there loses
     * label content.
     */
    public void adjustGroupSummaryLabelSize(int size) {
        this.m_groupSummaryLabels = new ReportObjects();
        this.m_groupSummaryLabels.setSize(size);
    }
}
