/*
 * Embeds a subreport, referenced by index among the report root's items, with its definition
 * looked up lazily and cached. Alongside that reference it holds a border and font-colour property
 * set, a property group of on-demand and tab-name formulas with a suppress-if-blank flag, and an
 * optional container of report objects. It persists through two paths: writeObject and readFields
 * use block records, while writeProperties and loadFields use a property stream; the full
 * constructor and both read paths register the section with its report through addSubreport. reset
 * unregisters it, closes the subreport document and drops the cache.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.XmlException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.style.EdgeLine;

import java.awt.Color;
import java.util.Set;

public class Section extends ConnectionTarget {
    /**
     * Position of the subreport among the report root's items; changing it through
     * setSubreportIndex drops and re-resolves the cached definition.
     */
    private int m_subreportIndex = 0;
    /**
     * Filled lazily by getSubreportDefinition; several queries below read it directly and so rely
     * on it already being resolved.
     */
    private ReportDocument2 m_cachedDefinition;
    private ObjectProperties m_borderFormat;
    private PropertyGroup m_subreportLinks;
    private SectionContainer m_reportObjects = null;
    private boolean m_multicolumn = false;
    static final String SUBREPORT_KIND = "Subreport";

    /**
     * Used by read, where readFields sets the border format afterwards; only the link group is
     * created here.
     */
    Section(Formatting formatting) {
        super(formatting);
        this.m_subreportLinks = new PropertyGroup();
    }

    Section(Formatting formatting, ReportContext context, Color colour, int subreportIndex) {
        super(formatting);
        this.m_subreportIndex = subreportIndex;
        this.m_borderFormat = new ObjectProperties(formatting.getReportPart().getReportLog(), context, colour);
        this.m_subreportLinks = new PropertyGroup();
        if (formatting != null) {
            ReportDocument2 report = this.getReport();
            Assertions.check(report != null);
            // The new section is added to the report's subreports as soon as it is built.
            report.addSubreport(this);
        }

        // The object format gets its flag set and the default edge style before formatting
        // defaults are applied.
        this.objectFormat = this.objectFormat.withFlag(true).withStyle(EdgeLine.DEFAULT_STYLE);
        if (formatting != null) {
            this.applyFormatDefaults();
        }

    }

    /**
     * Border and links are cleared first, the section is removed from the report's subreports when
     * it still belongs to a section, and the subreport document is closed last, clearing the
     * cache.
     */
    public void reset() {
        this.m_borderFormat = null;
        this.m_subreportLinks = null;
        if (this.getSection() != null) {
            this.getReport().removeSubreport(this);
        }

        ReportDocument subreport = this.getSubreportDefinition();
        if (subreport != null) {
            subreport.closeDocument();
            subreport = null;
            this.m_cachedDefinition = null;
        }

    }

    public ReportDocument2 getCachedDefinition() {
        if (this.m_cachedDefinition == null) {
            this.getSubreportDefinition();
        }

        return this.m_cachedDefinition;
    }

    /**
     * The lookup chain is report, report root, item at the stored index, that item's definition; a
     * missing link at any step returns null, and on success the definition is cached and its
     * report root returned.
     */
    public ReportDocument getSubreportDefinition() {
        if (this.m_cachedDefinition == null) {
            ReportDocument2 report = this.getReport();
            if (report == null) {
                Assertions.checkWithMessage(false, "reportDefinition == null");
                return null;
            }

            ReportDocument subreport = (ReportDocument)report.getReportRoot().getItem(this.m_subreportIndex);
            if (subreport == null) {
                return null;
            }

            this.m_cachedDefinition = subreport.getReportDefinition();
            if (this.m_cachedDefinition == null) {
                return null;
            }
        }

        Assertions.check(this.m_cachedDefinition != null);
        return this.m_cachedDefinition.getReportRoot();
    }

    public String getSubreportName() {
        return this.getSubreportDefinition().getReportName();
    }

    int getSubreportIndex() {
        return this.m_subreportIndex;
    }

    /**
     * Clearing the cache before calling getCachedDefinition forces a fresh lookup for the new
     * index right away.
     */
    void setSubreportIndex(int subreportIndex) {
        this.m_subreportIndex = subreportIndex;
        this.m_cachedDefinition = null;
        this.getCachedDefinition();
    }

    /**
     * Dependencies come from the base, the border format, the link formulas and the object of
     * every container element, in that order.
     */
    public void collectDependencies(Set dependencies, DependencyCollector collector) {
        super.collectDependencies(dependencies, collector);
        this.m_borderFormat.collectDependencies(dependencies, collector);
        this.m_subreportLinks.collectDependencies(dependencies, collector);
        int count = this.m_reportObjects.getCount();

        for(int i = 0; i < count; ++i) {
            ContainerElement element = this.m_reportObjects.getItem(i);
            FieldDefinition2.collectField(element.getObject(), dependencies, collector);
        }

    }

    /**
     * The header record holds, in order: base data, subreport index, container-present flag,
     * multicolumn flag, on-demand and tab-name formulas, and the suppress flag; format data,
     * border format, container content and a closing block follow, and readFields reads back the
     * same sequence.
     */
    void writeObject(ITslvOutputRecordArchive writer, ReportDocument2 report) throws ReportException, ArchiveException {
        writer.storeBlock(163, 1792, 1);
        super.writeObject(writer, report);
        writer.storeInt32(this.m_subreportIndex);
        writer.storeBoolean(this.m_reportObjects != null);
        AttributeCodec codec = (AttributeCodec)report.getDefinitionRoot();
        writer.storeBoolean(this.m_multicolumn);
        codec.writeAttribute(this.m_subreportLinks.getOnDemandNameFormula(), writer);
        codec.writeAttribute(this.m_subreportLinks.getTabNameFormula(), writer);
        writer.storeBoolean(this.m_subreportLinks.isSuppressIfBlank());
        writer.endRecord();
        super.writeFormatData(writer, report);
        this.m_borderFormat.writeTo(writer, report);
        if (this.m_reportObjects != null) {
            // The container is prepared before its content is written.
            this.m_reportObjects.prepareForWrite();
            this.m_reportObjects.writeContent(writer);
        }

        writer.storeBlock(164, 1792, 0);
        writer.endRecord();
    }

    static ConnectionTarget read(ITslvInputRecordArchive reader, ReportDocument2 report, Formatting formatting) throws ReportException, ArchiveException {
        Section section = new Section(formatting);
        section.readFields(reader, report, formatting);
        return section;
    }

    void readFields(ITslvInputRecordArchive reader, ReportDocument2 report, Formatting formatting) throws ReportException, ArchiveException {
        super.readObject(reader, report);
        // Mirrors writeObject's header record field for field; suppress-if-blank is read only when
        // bytes remain, so a record without it still loads.
        this.m_subreportIndex = reader.readIndex();
        boolean hasReportObjects = reader.loadBoolean();
        AttributeCodec codec = (AttributeCodec)report.getDefinitionRoot();
        this.m_multicolumn = reader.loadBoolean();
        FormulaAttribute onDemandNameFormula = (FormulaAttribute)codec.readAttribute(reader);
        this.m_subreportLinks.setOnDemandNameFormula(onDemandNameFormula);
        // Each formula read back is given the text of its own property.
        if (onDemandNameFormula != null) {
            onDemandNameFormula.setFormulaText(ReportObjectProperty.OnDemandName);
        }

        FormulaAttribute tabNameFormula = (FormulaAttribute)codec.readAttribute(reader);
        this.m_subreportLinks.setTabNameFormula(tabNameFormula);
        if (tabNameFormula != null) {
            tabNameFormula.setFormulaText(ReportObjectProperty.TabName);
        }

        if (reader.getNBytesLeftInRecord() > 0) {
            this.m_subreportLinks.setSuppressIfBlank(reader.loadBoolean());
        }

        reader.skipRestOfRecord();
        this.m_subreportLinks.attachTo(this);
        super.readFormatData(reader, report, formatting);
        // Both assertions expect a fresh section from the minimal constructor, which has neither a
        // border format nor a container.
        Assertions.check(this.m_borderFormat == null);
        this.m_borderFormat = ObjectProperties.read(reader, report);
        this.m_borderFormat.attachTo(this);
        Assertions.check(this.m_reportObjects == null);
        if (hasReportObjects) {
            this.m_reportObjects = SectionContainer.readSection(reader, report);
        }

        // The closing block must follow the container content, and the section is registered as a
        // subreport only after a full read.
        reader.expectBlock(164, 1792, 101);
        reader.skipRestOfRecord();
        report.addSubreport(this);
    }

    public void writeProperties(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException, XmlException {
        super.writeProperties(writer);
        // The leading fields are the subreport index, container-present flag and multicolumn flag,
        // which loadFields reads back in the same order.
        writer.storeInt32(this.m_subreportIndex);
        writer.storeBoolean(this.m_reportObjects != null);
        writer.storeBoolean(this.m_multicolumn);
        this.m_subreportLinks.resolveFrom(writer);
        this.m_borderFormat.writeTo(writer);
        if (this.m_reportObjects != null) {
            this.m_reportObjects.writeTo(writer);
        }

    }

    void loadFields(ITslvInputRecordArchive reader, ReportObjectHolder holder) throws ArchiveException, ReportException {
        // The holder must be a Formatting; a new border property set replaces any existing one,
        // and a container is built only when the stream says one was written.
        Assertions.check(holder instanceof Formatting);
        super.loadFields(reader, holder);
        this.m_subreportIndex = reader.loadInt32();
        int index = 0;
        boolean hasReportObjects = reader.loadBoolean();
        this.m_multicolumn = reader.loadBoolean();
        ReportDocument2 report = this.getReport();
        AttributeCodec codec = (AttributeCodec)report.getDefinitionRoot();
        this.m_subreportLinks.populate(reader, codec);
        this.m_borderFormat = new ObjectProperties(this.getReport().getReportLog());
        this.m_borderFormat.populate(reader, codec);
        Assertions.check(this.m_reportObjects == null);
        if (hasReportObjects) {
            this.m_reportObjects = new SectionContainer();
            this.m_reportObjects.readContent(reader, codec);
        }

        report.addSubreport(this);
    }

    public boolean isSubreport() {
        return true;
    }

    public boolean isBarcode() {
        return true;
    }

    public boolean isPositionable() {
        return false;
    }

    public ObjectProperties getFontColourProperties() {
        return this.m_borderFormat;
    }

    void setBorderFormat(ObjectProperties borderFormat) {
        this.m_borderFormat = borderFormat;
    }

    public PropertyGroup getSubreportLinks() {
        // Each call first refreshes the on-demand name from the current subreport name, so the
        // subreport definition must be resolvable.
        String subreportName = this.getSubreportName();
        this.m_subreportLinks.setOnDemandName(subreportName);
        return this.m_subreportLinks;
    }

    void setSubreportLinks(PropertyGroup subreportLinks) {
        this.m_subreportLinks = subreportLinks;
    }

    /**
     * A null container, and containers whose elements all hold null objects, count as empty.
     */
    boolean hasObjectItems() {
        if (this.m_reportObjects == null) {
            return false;
        }
        int count = this.m_reportObjects.getCount();

        for(int i = 0; i < count; ++i) {
            ContainerElement element = this.m_reportObjects.getItem(i);
            if (element.getObject() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only non-null objects that are not SubreportLink count, so a container holding nothing but
     * links gives false.
     */
    public boolean hasNonLinkObjects() {
        int count = this.m_reportObjects.getCount();

        for(int i = 0; i < count; ++i) {
            ContainerElement element = this.m_reportObjects.getItem(i);
            FieldDefinition2 field = element.getObject();
            if (field != null && !(field instanceof SubreportLink)) {
                return true;
            }
        }

        return false;
    }

    public boolean isMultiColumn() {
        return this.m_multicolumn;
    }

    void setOnDemand(boolean onDemand) {
        this.m_multicolumn = onDemand;
        // The override name is cleared so getEffectiveName rebuilds the label with the resource
        // key that matches the new flag.
        this.setOverrideName("");
    }

    public SectionContainer getReportObjects() {
        return this.m_reportObjects;
    }

    void setReportObjects(SectionContainer reportObjects) {
        this.m_reportObjects = reportObjects;
    }

    boolean isCollapsible() {
        return true;
    }

    public boolean supportsFormatting() {
        return true;
    }

    public String getEffectiveName() {
        String name = super.getEffectiveName();
        if (name != null && name.length() > 0) {
            return name;
        } else {
            // The label is the resource text for the current flag, a colon and space, then the
            // subreport name, e.g. text X for report Sales gives "X: Sales"; it is then stored as
            // the override name.
            name = this.getResourceString(this.m_multicolumn ? "ON_DEMAND_SUBREPORT_FORMULA" : "INPLACE_SUBREPORT");
            ReportDocument subreport = this.getSubreportDefinition();
            StringBuffer buffer = new StringBuffer();
            buffer.append(name);
            buffer.append(": ");
            buffer.append(subreport.getReportName());
            name = buffer.toString();
            this.setOverrideName(name);
            return name;
        }
    }

    protected String getKindName() {
        return "Subreport";
    }

    protected int getKindCode() {
        return 5;
    }

    public boolean isEmptyContainer() {
        // The first test reads the cached definition field directly, so the definition must be
        // resolved before this call.
        if (this.m_cachedDefinition.getSharedObjectCount() > 0) {
            return true;
        } else if (this.hasObjectItems()) {
            return true;
        } else {
            return this.getCachedDefinition().isEmpty();
        }
    }

    boolean isSectionContainer() {
        if (super.isSectionContainer()) {
            return true;
        } else if (this.m_cachedDefinition.getSharedObjectCount() > 0) {
            return true;
        } else if (this.getCachedDefinition().isEmpty()) {
            return true;
        } else {
            // The scan returns true at the first int-kind field that is neither special nor a
            // subreport; summaries whose box is detached and not aligned are skipped, and finding
            // none gives false.
            if (this.hasObjectItems()) {
                SectionContainer reportObjects = this.getReportObjects();
                if (reportObjects != null) {
                    for(int i = 0; i < reportObjects.getCount(); ++i) {
                        ContainerElement element = reportObjects.getItem(i);
                        FieldDefinition2 field = element.getObject();
                        if (field != null && field.isIntKind() && !field.isSpecial() && !field.isSubreport()) {
                            if (field.isSummary()) {
                                BoxElement box = (BoxElement)field;
                                if (box.isDetached() && !box.isAligned()) {
                                    continue;
                                }
                            }

                            return true;
                        }
                    }

                    return false;
                }
            }

            return false;
        }
    }

    public boolean isFlowable() {
        if (super.isFlowable()) {
            return true;
        } else if (this.m_cachedDefinition.isModified()) {
            return true;
        } else {
            // Only summaries among int-kind, non-special, non-subreport fields count here, and the
            // first running-total or conditional box gives true.
            if (this.hasObjectItems()) {
                SectionContainer reportObjects = this.getReportObjects();
                if (reportObjects != null) {
                    for(int i = 0; i < reportObjects.getCount(); ++i) {
                        ContainerElement element = reportObjects.getItem(i);
                        FieldDefinition2 field = element.getObject();
                        if (field != null && field.isIntKind() && !field.isSpecial() && !field.isSubreport() && field.isSummary()) {
                            BoxElement box = (BoxElement)field;
                            if (box.isRunningTotal() || box.isConditional()) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            }

            return false;
        }
    }

    boolean hasSortFields() {
        // True when the subreport definition reports at least one visible item for the argument
        // true.
        return this.getCachedDefinition().countVisible(true) > 0;
    }

    public boolean isInsertable() {
        return this.getCachedDefinition().isReadyForInsert();
    }
}
