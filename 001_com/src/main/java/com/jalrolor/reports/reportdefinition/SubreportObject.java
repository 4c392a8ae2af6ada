/*
 * Places a subreport in a section of the main report, referring to the subreport document by
 * documentIndex and lazily caching its report definition. It also holds font and colour
 * properties, subreport properties and optional parameter links. The object registers itself with
 * the containing report definition when built with a section and after each load, and unregisters
 * in dispose. Two persistence paths exist, a TSLV record archive (writeRecord/readRecord) and a
 * generic archive (saveContentsIn/loadContentsFrom), and each reader must consume fields in its
 * writer's order. Placement queries inspect the subreport definition and the source fields of the
 * parameter links.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;

import java.awt.Color;
import java.util.Set;

public class SubreportObject extends ReportObject
{

    /**
     * Used by loadSubreportObject before a read. fontProperties stays null, which readRecord
     * asserts, and registration happens in readRecord.
     */
    SubreportObject(Section section)
    {
        super(section);
        documentIndex = 0;
        parameterLinks = null;
        onDemand = false;
        subreportProperties = new SubreportProperties();
    }

    /**
     * i is the subreport's document index, which getReportDocument later resolves through the main
     * document.
     */
    SubreportObject(Section section, LogicalFont logicalfont, Color color, int i)
    {
        super(section);
        documentIndex = 0;
        parameterLinks = null;
        onDemand = false;
        documentIndex = i;
        fontProperties = new FontColourProperties(section.getReportDefinition().getFontManager(), logicalfont, color);
        subreportProperties = new SubreportProperties();
        if(section != null)
        {
            ReportDefinition reportcontext = getReportDefinition();
            CrystalAssert.assertTrue(reportcontext != null);
            reportcontext.addSubreportObject(this);
        }
        // properties is replaced by the values returned from its setters, not changed in place.
        properties = properties.setExpand(true);
        properties = properties.setHorAlignment(AlignmentType.defaultAlign);
        if(section != null)
            generateName();
    }

    @Override
    public void dispose()
    {
        fontProperties = null;
        subreportProperties = null;
        // Unregisters from the main report before disposing the subreport document, so the
        // definition no longer refers to a disposed subreport.
        if(getSection() != null)
            getReportDefinition().removeSubreportObject(this);
        ReportDocument reportdocument = getReportDocument();
        if(reportdocument != null)
        {
            reportdocument.dispose();
            Object obj = null;
        }
        if(parameterLinks != null)
            parameterLinks.clear();
        super.dispose();
    }

    public ReportDefinition getSubreportDefinition()
    {
        // Called for its side effect: getReportDocument fills the cached definition. The result
        // stays null when the subreport cannot be resolved.
        if(subreportDefinition == null)
            getReportDocument();
        return subreportDefinition;
    }

    /**
     * Resolves documentIndex through the main document's subreportDocumentFromID and caches only
     * the definition. Returns null if the main definition, the subreport document or its
     * definition is missing. Once cached, the document is reached through the definition.
     */
    public ReportDocument getReportDocument()
    {
        if(subreportDefinition == null)
        {
            ReportDefinition reportcontext = getReportDefinition();
            if(reportcontext == null)
            {
                CrystalAssert.assertTrue(false, "reportDefinition == null");
                return null;
            }
            ReportDocument reportdocument = reportcontext.getReportDocument().subreportDocumentFromID(documentIndex);
            if(reportdocument == null)
                return null;
            subreportDefinition = reportdocument.getReportDefinition();
            if(subreportDefinition == null)
                return null;
        }
        CrystalAssert.assertTrue(subreportDefinition != null);
        return subreportDefinition.getReportDocument();
    }

    public String getSubreportName()
    {
        ReportDocument reportdocument = getReportDocument();
        return reportdocument.getReportName();
    }

    int getDocumentIndex()
    {
        return documentIndex;
    }

    /**
     * Clears the cache and resolves again at once, so later getters see the document for the new
     * index.
     */
    void setDocumentIndex(int i)
    {
        documentIndex = i;
        subreportDefinition = null;
        getSubreportDefinition();
    }

    /**
     * Besides the base, font and subreport-property dependencies, the source field of each
     * parameter link is added. Linked subreport fields are not.
     */
    @Override
    public void addDependentFields(Set set, DependencyFieldSetOptions dependencyfieldsetoptions)
    {
        super.addDependentFields(set, dependencyfieldsetoptions);
        fontProperties.collectDependencies(set, dependencyfieldsetoptions);
        subreportProperties.collectDependencies(set, dependencyfieldsetoptions);
        int i = parameterLinks == null ? 0 : parameterLinks.size();
        for(int j = 0; j < i; j++)
        {
            ParameterLinkItem parameterlinkitem = parameterLinks.getItem(j);
            FieldDefinition fielddefinition = parameterlinkitem.getReportField();
            FieldDefinition.buildDependencyFieldSet(fielddefinition, set, dependencyfieldsetoptions);
        }

    }

    @Override
    void writeRecord(ITslvOutputRecordArchive itslvoutputrecordarchive, ReportDefinition reportcontext)
        throws SaveLoadException, ArchiveException
    {
        // Layout: the opening record with this object's own values, then base properties, font
        // properties, the parameter links if any, and an empty closing record. readRecord consumes
        // them in the same order.
        itslvoutputrecordarchive.startRecord(163, 1792, 1);
        super.writeRecord(itslvoutputrecordarchive, reportcontext);
        itslvoutputrecordarchive.writeTag(documentIndex);
        // The links-present flag comes before the links, so the reader knows whether a link block
        // follows the font block.
        itslvoutputrecordarchive.storeBoolean(parameterLinks != null);
        FieldDefinitionArchiver fielddefinitionarchiver = (FieldDefinitionArchiver)reportcontext.getFieldManager();
        itslvoutputrecordarchive.storeBoolean(onDemand);
        fielddefinitionarchiver.saveFieldDefinition(subreportProperties.getOnDemandNameFormula(), itslvoutputrecordarchive);
        fielddefinitionarchiver.saveFieldDefinition(subreportProperties.getTabNameFormula(), itslvoutputrecordarchive);
        itslvoutputrecordarchive.storeBoolean(subreportProperties.getSuppressIfBlank());
        itslvoutputrecordarchive.storeString(subreportProperties.getOnDemandName());
        itslvoutputrecordarchive.storeString(subreportProperties.getTabName());
        itslvoutputrecordarchive.endRecord();
        super.writeProperties(itslvoutputrecordarchive, reportcontext);
        fontProperties.writeTslv(itslvoutputrecordarchive, reportcontext);
        if(parameterLinks != null)
        {
            // Links are pruned before being written, so only the pruned set is saved.
            parameterLinks.prune();
            parameterLinks.writeTslv(itslvoutputrecordarchive);
        }
        itslvoutputrecordarchive.startRecord(164, 1792, 0);
        itslvoutputrecordarchive.endRecord();
    }

    static ReportObject loadSubreportObject(ITslvInputRecordArchive itslvinputrecordarchive, ReportDefinition reportcontext, Section section)
        throws SaveLoadException, ArchiveException
    {
        SubreportObject subreportobject = new SubreportObject(section);
        subreportobject.readRecord(itslvinputrecordarchive, reportcontext, section);
        return subreportobject;
    }

    void readRecord(ITslvInputRecordArchive itslvinputrecordarchive, ReportDefinition reportcontext, Section section)
        throws SaveLoadException, ArchiveException
    {
        super.readRecord(itslvinputrecordarchive, reportcontext);
        // Read with readLength to match the writeTag used when writing.
        documentIndex = itslvinputrecordarchive.readLength();
        // Remembers whether links were written. They come after the container and font blocks, so
        // they are read further down.
        boolean flag = itslvinputrecordarchive.loadBoolean();
        FieldDefinitionArchiver fielddefinitionarchiver = (FieldDefinitionArchiver)reportcontext.getFieldManager();
        onDemand = itslvinputrecordarchive.loadBoolean();
        FormatFormulaFieldDefinition formatformulafielddefinition = (FormatFormulaFieldDefinition)fielddefinitionarchiver.readField(itslvinputrecordarchive);
        subreportProperties.setOnDemandNameFormula(formatformulafielddefinition);
        formatformulafielddefinition = (FormatFormulaFieldDefinition)fielddefinitionarchiver.readField(itslvinputrecordarchive);
        subreportProperties.setTabNameFormula(formatformulafielddefinition);
        // Older records end before these optional values.
        if(itslvinputrecordarchive.getRemainingRecordLength() > 0)
        {
            subreportProperties.setSuppressIfBlank(itslvinputrecordarchive.loadBoolean());
            if(itslvinputrecordarchive.getRemainingRecordLength() > 0)
            {
                subreportProperties.setOnDemandName(itslvinputrecordarchive.loadString());
                subreportProperties.setTabName(itslvinputrecordarchive.loadString());
            }
        }
        itslvinputrecordarchive.endRecord();
        // Ties the subreport properties to this object before the container and font blocks are
        // read.
        subreportProperties.setReportObjectBeingFormatted(this);
        super.loadContainer(itslvinputrecordarchive, reportcontext, section);
        CrystalAssert.assertTrue(fontProperties == null);
        fontProperties = FontColourProperties.readTslv(itslvinputrecordarchive, reportcontext);
        fontProperties.setReportObjectBeingFormatted(this);
        CrystalAssert.assertTrue(parameterLinks == null);
        if(flag)
            parameterLinks = ParameterLinkObject.readTslv(itslvinputrecordarchive, reportcontext);
        // Consumes the empty closing record that writeRecord emits.
        itslvinputrecordarchive.startRecord(164, 1792, 101);
        itslvinputrecordarchive.endRecord();
        // Registration happens only after everything is read, so the definition sees a complete
        // object.
        reportcontext.addSubreportObject(this);
    }

    @Override
    public void saveContentsIn(IOutputArchive ioutputarchive)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveContentsIn(ioutputarchive);
        // Order: base contents, index, links flag, on-demand flag, subreport properties, font
        // properties, then links; loadContentsFrom reads in this order.
        ioutputarchive.storeInt(documentIndex);
        ioutputarchive.storeBoolean(parameterLinks != null);
        ioutputarchive.storeBoolean(onDemand);
        subreportProperties.save(ioutputarchive);
        fontProperties.save(ioutputarchive);
        if(parameterLinks != null)
            parameterLinks.save(ioutputarchive);
    }

    @Override
    void loadContentsFrom(IInputArchive iinputarchive, IReportObjectContainer ireportobjectcontainer)
        throws ArchiveException, SaveLoadException
    {
        CrystalAssert.assertTrue(ireportobjectcontainer instanceof Section);
        super.loadContentsFrom(iinputarchive, ireportobjectcontainer);
        documentIndex = iinputarchive.loadInt();
        int i = 0;
        boolean flag1 = iinputarchive.loadBoolean();
        onDemand = iinputarchive.loadBoolean();
        ReportDefinition reportcontext = getReportDefinition();
        FieldDefinitionArchiver fielddefinitionarchiver = (FieldDefinitionArchiver)reportcontext.getFieldManager();
        subreportProperties.load(iinputarchive, fielddefinitionarchiver);
        // Font properties are created fresh from the report's font manager and then filled from
        // the archive.
        fontProperties = new FontColourProperties(getReportDefinition().getFontManager());
        fontProperties.load(iinputarchive, fielddefinitionarchiver);
        CrystalAssert.assertTrue(parameterLinks == null);
        // Links are read only when the saved flag was set, otherwise parameterLinks stays null.
        if(flag1)
        {
            parameterLinks = new ParameterLinkObject();
            parameterLinks.readItems(iinputarchive, fielddefinitionarchiver);
        }
        reportcontext.addSubreportObject(this);
    }

    @Override
    public boolean isSubreportObject()
    {
        return true;
    }

    @Override
    public boolean isOpaque()
    {
        return true;
    }

    @Override
    public boolean isPrintable()
    {
        return false;
    }

    /**
     * Takes the subreport document out of its main document (as the other generation's
     * detachSubreport); it does not override isEnabled, which property changes ask while the
     * subreport stays.
     */
    boolean detachSubreport()
    {
        if(parameterLinks != null)
        {
            // Links are dropped before the document moves, since their fields belong to the report
            // being left.
            parameterLinks.clear();
            parameterLinks = null;
        }
        ReportDocument reportdocument = getReportDocument();
        CrystalAssert.assertTrue(reportdocument != null);
        ReportDocument reportdocument1 = (ReportDocument)reportdocument.getParent();
        CrystalAssert.assertTrue(reportdocument1 != null);
        CrystalAssert.assertTrue(reportdocument != reportdocument1);
        // The parent document takes the subreport document, which must differ from it. The cached
        // definition is then cleared so the next access resolves documentIndex again.
        reportdocument1.adoptSubreportDocument(reportdocument);
        subreportDefinition = null;
        return true;
    }

    @Override
    public FontColourProperties getFontColourProperties()
    {
        return fontProperties;
    }

    @Override
    void setFontColourProperties(FontColourProperties fontcolourproperties)
    {
        fontProperties = fontcolourproperties;
    }

    @Override
    void setColor(Color color)
    {
        // withValue returns a new properties object, which replaces the current one.
        fontProperties = fontProperties.withValue("colour", color);
    }

    /**
     * On read, an empty on-demand name is filled in with the subreport's report name, so this
     * getter can change the stored properties.
     */
    public SubreportProperties getSubreportProperties()
    {
        if(subreportProperties.getOnDemandName().length() == 0)
        {
            String s = getSubreportName();
            subreportProperties.setOnDemandName(s);
        }
        return subreportProperties;
    }

    void setSubreportProperties(SubreportProperties subreportproperties)
    {
        subreportProperties = subreportproperties;
    }

    /**
     * True as soon as any link item has a source field; items without one do not count.
     */
    boolean hasLinkedFields()
    {
        int i = parameterLinks == null ? 0 : parameterLinks.size();
        for(int j = 0; j < i; j++)
        {
            ParameterLinkItem parameterlinkitem = parameterLinks.getItem(j);
            FieldDefinition fielddefinition = parameterlinkitem.getReportField();
            if(fielddefinition != null)
                return true;
        }

        return false;
    }

    /**
     * True when some link's source field is not yet formula-evaluated.
     */
    public boolean hasUnresolvedLinks()
    {
        int i = parameterLinks == null ? 0 : parameterLinks.size();
        for(int j = 0; j < i; j++)
        {
            ParameterLinkItem parameterlinkitem = parameterLinks.getItem(j);
            FieldDefinition fielddefinition = parameterlinkitem.getReportField();
            if(fielddefinition != null && !fielddefinition.isFormulaEvaluated())
                return true;
        }

        return false;
    }

    @Override
    public boolean isBlobObject()
    {
        return onDemand;
    }

    public boolean isOnDemand()
    {
        return onDemand;
    }

    void setOnDemand(boolean flag)
    {
        onDemand = flag;
        // Clears the cached name so getName rebuilds it with the prefix for the new mode.
        setCachedName("");
    }

    public ParameterLinkObject getParameterLinks()
    {
        return parameterLinks;
    }

    void setParameterLinks(ParameterLinkObject subreportparameterlinkobject)
    {
        parameterLinks = subreportparameterlinkobject;
    }

    @Override
    boolean isLayoutFixed()
    {
        return true;
    }

    @Override
    public boolean isVisibleInSection()
    {
        return true;
    }

    @Override
    public String getName()
    {
        // A non-empty cached or set name wins. Otherwise the name is the localized mode prefix, ":
        // ", and the subreport's report name, and that name is cached.
        String s = super.getName();
        if(s != null && s.length() > 0)
            return s;
        String s1 = localize(onDemand ? "ON_DEMAND_SUBREPORT_FORMULA" : "INPLACE_SUBREPORT");
        ReportDocument reportdocument = getReportDocument();
        s1 = s1 + ": " + reportdocument.getReportName();
        setCachedName(s1);
        return s1;
    }

    @Override
    public boolean isSectionBound()
    {
        // Any OLAP grid, linked source field or prompting field in the subreport binds the object
        // to its section.
        if(getSubreportDefinition().getOlapGridObjectCount() > 0)
            return true;
        if(hasLinkedFields())
            return true;
        return getSubreportDefinition().hasPromptingFields();
    }

    @Override
    boolean isInHeaderOrFooter()
    {
        // Checks run from cheapest to most specific. The link loop only looks at sources evaluated
        // in a group that are neither summaries nor running totals.
        if(super.isInHeaderOrFooter())
            return true;
        if(getSubreportDefinition().getOlapGridObjectCount() > 0)
            return true;
        if(getSubreportDefinition().hasPromptingFields())
            return true;
        if(hasLinkedFields())
        {
            ParameterLinkObject subreportparameterlinkobject = getParameterLinks();
            if(subreportparameterlinkobject != null)
            {
                for(int i = 0; i < subreportparameterlinkobject.size(); i++)
                {
                    ParameterLinkItem parameterlinkitem = subreportparameterlinkobject.getItem(i);
                    FieldDefinition fielddefinition = parameterlinkitem.getReportField();
                    if(fielddefinition == null || !fielddefinition.isEvaluatedInGroup() || fielddefinition.isSummaryField() || fielddefinition.isRunningTotalField())
                        continue;
                    // A group-evaluated source that is not a formula forces header or footer
                    // placement.
                    if(!fielddefinition.isFormulaField())
                        return true;
                    // A formula source forces placement when it is not a pure formula or when it
                    // uses an evaluation-time special variable.
                    FormulaFieldDefinition formulafielddefinition = (FormulaFieldDefinition)fielddefinition;
                    if(!formulafielddefinition.isPureFormula() || formulafielddefinition.hasEvalTimeSpecialVar())
                        return true;
                }

            }
        }
        return false;
    }

    @Override
    public boolean isInSection()
    {
        // Besides the base test, a subreport holding subreports or OLE objects counts, as does a
        // link source formula that uses print or group state.
        if(super.isInSection())
            return true;
        if(getSubreportDefinition().hasSubreportOrOle())
            return true;
        if(hasLinkedFields())
        {
            ParameterLinkObject subreportparameterlinkobject = getParameterLinks();
            if(subreportparameterlinkobject != null)
            {
                for(int i = 0; i < subreportparameterlinkobject.size(); i++)
                {
                    ParameterLinkItem parameterlinkitem = subreportparameterlinkobject.getItem(i);
                    FieldDefinition fielddefinition = parameterlinkitem.getReportField();
                    // Only group-evaluated formula sources that are not summaries or running
                    // totals are checked here.
                    if(fielddefinition == null || !fielddefinition.isEvaluatedInGroup() || fielddefinition.isSummaryField() || fielddefinition.isRunningTotalField() || !fielddefinition.isFormulaField())
                        continue;
                    FormulaFieldDefinition formulafielddefinition = (FormulaFieldDefinition)fielddefinition;
                    if(formulafielddefinition.usesPrintState() || formulafielddefinition.usesGroupState())
                        return true;
                }

            }
        }
        return false;
    }

    boolean hasDeferredSummaries()
    {
        // True when getAlertCount(true) reports at least one alert in the subreport.
        return getSubreportDefinition().getAlertCount(true) > 0;
    }

    /**
     * Whether a formula in use in the subreport has side effects on shared variables, so that
     * printing the subreport can change values the containing report reads.
     */
    public boolean sharesVariables()
    {
        ReportDefinition definition = getSubreportDefinition();
        // Only formulas the subreport has in use count, and the first one found with
        // shared-variable side effects ends the scan.
        for (FormulaFieldDefinition formula : definition.getFieldManager().getFormulaFields())
        {
            if (definition.isFieldInUse(formula) && formula.getFormulaInfo().hasSideEffectsOnSharedVariables())
                return true;
        }
        return false;
    }

    @Override
    public boolean isSelectable()
    {
        // Selectable only when the subreport definition has a grid section.
        return getSubreportDefinition().hasGridSection();
    }

    @Override
    protected int getSerialType()
    {
        return 5;
    }

    @Override
    protected String getDefaultBaseName()
    {
        return "Subreport";
    }

    static final String SUBREPORT_TYPE = "Subreport";
    /**
     * Cache filled by getReportDocument and cleared by setDocumentIndex and detachSubreport.
     */
    private ReportDefinition subreportDefinition;
    private int documentIndex;
    private FontColourProperties fontProperties;
    private SubreportProperties subreportProperties;
    /**
     * Null means no links. It drives the links-present flag in both archive formats.
     */
    private ParameterLinkObject parameterLinks;
    private boolean onDemand;
}
