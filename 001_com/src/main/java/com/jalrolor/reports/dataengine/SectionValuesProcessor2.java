package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.HierarchyLevels;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ISectionValues;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SectionCode;
import com.jalrolor.reports.reportdefinition.SectionProperties;
import com.jalrolor.reports.reportdefinition.SubreportObject;
import com.jalrolor.reports.reportdefinition.TextObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Supplies field values for the section at the current data position. Field sets per section code
 * are computed once and shared with subreport processors. Cached values are dropped on every move
 * or state query.
 */
public class SectionValuesProcessor2 implements ISectionValuesProcessor
{

    // Section data.
    private static class SectionData
    {
        final Section section;

        // All fields in the section except for those in hidden objects
        final Set fields;

        // Map from ReportObjects that may be hidden to their ObjectFieldSet
        final Map objectFieldSets;

        /**
         * The field set and the map are wrapped read-only, but the ObjectFieldSet values inside
         * remain mutable.
         */
        SectionData(Section section, Set fields, Map objectFieldSets)
        {
            this.section = section;
            this.fields = Collections.unmodifiableSet(fields);
            this.objectFieldSets = Collections.unmodifiableMap(objectFieldSets);
        }
    }

    // This class is used to associate a set of fields
    // with a ReportObject in the Section, when the Object
    // might be hidden.
    private static class ObjectFieldSet
    {
        final Set fields;

        /**
         * Stores the set as given; collectSectionFields later removes from it the fields already
         * in the section set.
         */
        ObjectFieldSet(Set fields)
        {
            this.fields = fields;
        }
    }

    // The report we are processing
    private final IReportDefinition reportDefinition;

    // The data processor we are using
    private final IDataProcessor dataProcessor;

    // True if we want to use suppression info
    private final boolean ignoreHiddenObjects;

    // Map all sections in the document to SectionData
    // We use the actual sectionCodes as keys
    // @keys SectionCode
    // @values SectionData
    private Map sectionDataMap = null;

    // Map subreportobjects to the corresponding sectionDataMap
    // @keys SubreportObject
    // @values Map (from sectionCodes to SectionData)
    private Map subreportDataMap = null;

    // The last set of sectionValues obtained
    // We keep a pointer to avoid re-initialization each time we call getSectionValues.
    private ISectionValues sectionValues = null;

    // ======================================================================
    // Public interface
    // ======================================================================

    public SectionValuesProcessor2(ViewContext viewContext, final IReportDefinition reportDefinition,
                                   boolean ignoreHiddenObjects, boolean reversePageMode, IDataProcessor dataProcessor,
                                   Map sectionDataMap) throws DataEngineException
    {

        // store fields
        this.reportDefinition = reportDefinition;
        // Also passed on to every subreport processor created here.
        this.ignoreHiddenObjects = ignoreHiddenObjects;

        // Create a data processor
        if (dataProcessor != null)
            this.dataProcessor = dataProcessor;
        else
            this.dataProcessor = DataProcessor2.createProcessor(viewContext, this.reportDefinition, this.ignoreHiddenObjects,
                                                                reversePageMode);

        // A map passed in is shared, not rebuilt. Subreport processors reuse the map built by the
        // first processor for the same subreport object.
        if (sectionDataMap != null)
        {
            this.sectionDataMap = sectionDataMap;
        }
        else
        {
            buildSectionDataMap();
        }
    }

    // ======================================================================
    // Implementation of ISectionValuesProcessor
    // ======================================================================

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getSectionValues()
     */
    @Override
    public ISectionValues getSectionValues () throws DataEngineException
    {
        // Cached until invalidateSectionValues runs; the next call recomputes the field set for
        // the section now current.
        if (this.sectionValues == null)
        {
            // Create a set of fields to read
            Set fields = computeFieldSet();

            // Create a set of values
            IReportDefinition reportDefinition = getCurrentSectionData().section.getReportDefinition();
            FormulaService formulaService = reportDefinition.getReportDocument().getFormulaService();
            // The field set depends on which hideable objects are visible at this position.
            this.sectionValues = new SectionFieldValues(this.dataProcessor, fields, reportDefinition, formulaService);
        }

        return this.sectionValues;
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#isSectionDone()
     *
     */
    @Override
    public boolean isSectionDone () throws DataEngineException
    {
        // Create a new set of values
        invalidateSectionValues();

        // and move on to the next section (false when there is none)
        return (this.dataProcessor.moveNext());
    }
    
    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#hasSectionValues()
     */
    @Override
    public boolean hasSectionValues () throws DataEngineException
    {
        // Create a new set of values
        invalidateSectionValues();
        // Moves to the first section (false when there is none). The values are invalidated, so
        // the next getSectionValues recomputes them.
        return this.dataProcessor.moveFirst();
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getDataPosition()
     */
    @Override
    public DataPosition getDataPosition ()
    {
        return (this.dataProcessor.getDataPosition());
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#seekDataPosition(DataPosition)
     */
    @Override
    public boolean seekDataPosition (DataPosition dataPosition) throws DataEngineException
    {
        // The cache is cleared before seeking, whether or not the seek succeeds.
        invalidateSectionValues();
        return (this.dataProcessor.seekTo(dataPosition));
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getPreviousGroupPath()
     */
    @Override
    public GroupPath getPreviousGroupPath () throws DataEngineException
    {
        return (this.dataProcessor.getPreviousGroupPath());
    }
    
    @Override
    public HierarchyLevels getHierarchyLevels () throws DataEngineException
    {
        return (this.dataProcessor.getHierarchyLevels());
    }

    
    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getGroupPath()
     */
    @Override
    public GroupPath getGroupPath () throws DataEngineException
    {
        return this.dataProcessor.getGroupPath();
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#seekGroupPath(GroupPath)
     */
    @Override
    public boolean seekGroupPath (GroupPath path) throws DataEngineException
    {
        invalidateSectionValues();
        return this.dataProcessor.seekGroup(path, true, 0);
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getSectionName()
     */
    @Override
    public String getSectionName () throws DataEngineException
    {
        return this.dataProcessor.getSectionName();
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getSection()
     */
    @Override
    public Section getSection () throws DataEngineException
    {
        // Get the current section
        return this.dataProcessor.getSection();
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#seekPageBreak(PageBreakPosition)
     */
    @Override
    public void seekPageBreak (PageBreakPosition pageBreakPos) throws DataEngineException
    {
        invalidateSectionValues();
        this.dataProcessor.applyPageBreak(pageBreakPos);
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#createSubreportProcessor(SubreportObject)
     */
    @Override
    public ISectionValuesProcessor createSubreportProcessor (SubreportObject subreportObj) throws DataEngineException
    {
        // Get the dataProcessor for the underlying report
        IDataProcessor subrptDataProc = this.dataProcessor.createSubreportProcessor(subreportObj, true);

        // get section map for subreport
        if (this.subreportDataMap == null)
        {
            // Identity keys, so subreport objects are matched by reference, not by equals.
            this.subreportDataMap = new IdentityHashMap();
        }
        // Null on first use of this subreport object. The new processor then builds its own map,
        // which is stored below for later calls.
        final Map subreportSectionMap = (Map)this.subreportDataMap.get(subreportObj);

        // Create processor with supplied data processor
        SectionValuesProcessor2 subreportProc = new SectionValuesProcessor2(ViewContext.EMPTY,
                                                                              subreportObj.getSubreportDefinition(),
                                                                              this.ignoreHiddenObjects,
                                                                              false,
                                                                              subrptDataProc, subreportSectionMap);
        if (subreportSectionMap == null)
        {
            this.subreportDataMap.put(subreportObj, subreportProc.sectionDataMap);
        }

        return subreportProc;
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getGridValues(ReportObject)
     */
    @Override
    public IGridValues getGridValues (ReportObject reportObject) throws DataEngineException
    {
        return this.dataProcessor.getGridValues(reportObject);
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getChartKey(ReportObject)
     */
    @Override
    public IChartKey getChartKey (ReportObject reportObject) throws DataEngineException
    {
        if (reportObject instanceof ChartObject)
        {
            return (this.dataProcessor.getChartKey((ChartObject)reportObject));
        }
        // Only chart objects have a chart key; any other object trips the assertion and yields
        // null.
        CrystalAssert.assertTrue(false);
        return null;
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#getReportViewInfo()
     */
    @Override
    public IReportViewInfo getReportViewInfo ()
    {
        return (this.dataProcessor.getViewInfo());
    }

    private void invalidateSectionValues ()
    {
        this.sectionValues = null;
    }

    // ======================================================================
    // Helper methods
    // ======================================================================

    /**
     * Build a Map from sectionCodes in the report to SectionData objects
     */
    @SuppressWarnings("unchecked")
    private void buildSectionDataMap ()
    {

        CrystalAssert.assertTrue(this.reportDefinition != null);

        // actually it's section code/section data.
        this.sectionDataMap = new HashMap();

        // Loop over all section
        final int sectionCount = this.reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            // Get the section and the matching sectionCode
            final Section section = this.reportDefinition.getSection(i);
            final SectionCode sectionCode = section.getSectionCode();

            // Collect the fields required for this section
            Set fields = new HashSet();

            final Map objectFieldSets = new HashMap();

            collectSectionFields(section, fields, objectFieldSets);

            // Create a SectionData object
            final SectionData sectiondata = new SectionData(section, fields, objectFieldSets);

            // Each section code must appear once; a duplicate would overwrite the earlier entry.
            CrystalAssert.assertTrue(!sectionDataMap.containsKey(sectionCode));
            
            // Add the object to the map
            this.sectionDataMap.put(sectionCode, sectiondata);

            CrystalAssert.assertTrue(sectionDataMap.containsKey(sectionCode));

        }
    }

    /**
     * This method collects the fields required for a report section.
     * 
     * @param section
     * @param fields fields of the section and of the objects that are always shown
     * @param obFldSets fields of objects that may be hidden, not present in fields
     */
    @SuppressWarnings("unchecked")
    private void collectSectionFields (Section section, Set fields, Map obFldSets)
    {
        CrystalAssert.assertTrue(section != null);

        // Only format formula fields survive addFormatFormulaFields. Formulas, groups and the
        // selection formula are left out, while summary fields are included.
        DependencyFieldSetOptions dependencyOptions = new DependencyFieldSetOptions();
        dependencyOptions.includeFormulas = false;
        dependencyOptions.includeGroups = false;
        dependencyOptions.includeSummaryFields = true;
        dependencyOptions.includeSelectionFormula = false;

        // add format formula fields of the section properties
        SectionProperties sectionProps = section.getSectionProperties();
        HashSet secFormulas = new HashSet();
        // Fields from section and area properties always go into the section set, never into a
        // hideable object's set.
        sectionProps.collectDependencies(secFormulas, dependencyOptions);
        addFormatFormulaFields(secFormulas, fields);

        // add format formula fields of the area properties
        SectionProperties padProps = section.getArea().getSectionProperties();
        secFormulas = new HashSet();
        padProps.collectDependencies(secFormulas, dependencyOptions);
        addFormatFormulaFields(secFormulas, fields);

        // Loop over the objects in the section
        final int numOfReportObjects = section.getObjectCount();
        // Never-visible objects are skipped only when hidden objects are ignored; otherwise every
        // object contributes fields.
        for (int i = 0; i < numOfReportObjects; ++i)
        {

            // Get the object
            final ReportObject reportObject = section.getObject(i);

            // look at visibility
            ObjectVisibility visibility = ObjectVisibility.getVisibility(reportObject);

            // ignore if it's never visible and we are ignoring hidden objects
            if (!ignoreHiddenObjects || visibility != ObjectVisibility.neverVisible)
            {
                // Create fields for this object
                Set theseFields = new HashSet();

                // Add the object's database field
                final FieldDefinition field = reportObject.getFieldDefinition();
                // An object without a field definition contributes only embedded and format
                // formula fields.
                if (field != null)
                {
                    theseFields.add(field);
                }

                // Add fields in text fields
                if (reportObject instanceof TextObject)
                {
                    final TextObject textObj = (TextObject)reportObject;

                    Set joinedFlds = new HashSet();
                    textObj.collectDependencies(joinedFlds);

                    theseFields.addAll(joinedFlds);
                }

                // If the object is formated then add the format formula fields
                Set fmtFields = new HashSet();
                reportObject.addDependentFields(fmtFields, dependencyOptions);

                addFormatFormulaFields(fmtFields, theseFields);

                // If the object could be hidden add it to the map, otherwise
                // add to the section field list
                if (this.ignoreHiddenObjects && visibility != ObjectVisibility.alwaysVisible)
                {
                    // A hideable object keeps its own set, read only while it is visible.
                    // Always-visible objects, or all objects when hidden ones are not ignored,
                    // merge into the section set.
                    final ObjectFieldSet objFldSet = new ObjectFieldSet(theseFields);
                    CrystalAssert.assertTrue(!obFldSets.containsKey(reportObject));

                    obFldSets.put(reportObject, objFldSet);
                }
                else
                {
                    fields.addAll(theseFields);
                }
            }
        }

        // remove field in FieldSet that is in common section fields
        final Iterator it = obFldSets.entrySet().iterator();
        // Removing the section fields keeps each object set disjoint from the section set, as
        // computeFieldSet assumes.
        while (it.hasNext())
        {
            final Map.Entry entry = ((Map.Entry)it.next());
            final ObjectFieldSet objFldSet2 = (ObjectFieldSet)entry.getValue();
            objFldSet2.fields.removeAll(fields);
        }
    }

    /**
     * Add the fields referenced by format formula fields
     */
    @SuppressWarnings("unchecked")
    private static void addFormatFormulaFields (Set sourceFieldSet, Set targetFieldSet)
    {
        // Loop over the fields and look for formatformulas
        final Iterator fldIt = sourceFieldSet.iterator();
        // Only FormatFormulaFieldDefinition entries are copied; other dependencies are dropped.
        while (fldIt.hasNext())
        {
            final FieldDefinition field = (FieldDefinition)fldIt.next();
            if (field instanceof FormatFormulaFieldDefinition)
                targetFieldSet.add(field);
        }
    }

    /**
     * Returns the shared section set unless some hideable object is visible.
     * In that case it returns a copy extended with the visible objects' fields; e.g. section {a},
     * visible {b} and hidden {c} give {a, b}.
     */
    @SuppressWarnings("unchecked")
    private Set computeFieldSet () throws DataEngineException
    {
        // This algorithm assumes that the report object fields are disjoint

        // Get the current section
        final SectionData sectionData = this.getCurrentSectionData();

        // Loop over all ReportObject's in FieldSet and add the fields where applicable
        Set fields = null;

        final Iterator itr = sectionData.objectFieldSets.entrySet().iterator();
        while (itr.hasNext())
        {
            final Map.Entry entry = (Map.Entry)itr.next();
            final ReportObject reportObject = (ReportObject)entry.getKey();
            final ObjectFieldSet objFldSet = (ObjectFieldSet)entry.getValue();

            CrystalAssert.assertTrue(reportObject != null);
            CrystalAssert.assertTrue(objFldSet != null);

            // If the object is visible
            if (this.dataProcessor.hasObjectData(reportObject))
            {
                // The copy is made once, so the shared read-only section set is never
                // modified.
                if (fields == null)
                {
                    // Make safe copy of fields
                    fields = new HashSet(sectionData.fields);
                }
                // Add the fields of the visble objects
                fields.addAll(objFldSet.fields);
            }
        }
        if (fields == null)
        {
            fields = sectionData.fields;
        }
        return fields;
    }

    /**
     * @return the SectionData for the current section
     */
    private SectionData getCurrentSectionData () throws DataEngineException
    {
        // Find the section matching the current section code
        final DataPosition dataPosition = getDataPosition();
        final SectionCode sectionCode = dataPosition.getSectionCode();

        final SectionData sectionData = (SectionData)this.sectionDataMap.get(sectionCode);

        // Throws when the current section code has no entry, so the map must cover every code the
        // processor can reach.
        if (sectionData == null)
        {
            throw new DataEngineException(DataEngineResources.getFactory(),
                                          "UnexpectedDataEngineError");

        }

        return sectionData;
    }

    /**
     * @see com.jalrolor.reports.dataengine.ISectionValuesProcessor#isReportObjectVisible(ReportObject)
     */
    @Override
    public boolean isReportObjectVisible (com.jalrolor.reports.reportdefinition.ReportObject figure) throws DataEngineException
    {

        return this.dataProcessor.hasObjectData(figure);
    }
}
