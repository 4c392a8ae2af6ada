/*
 * Walks the sections of a report through a data processor and, at each position, gives the set of
 * fields whose values that section needs. At construction it scans every section once into a table
 * keyed by section code. Each entry holds the fields the section always needs and, when hidden
 * objects are skipped, the extra fields of each object that may or may not show. Every move drops
 * the cached section values, and the next getSectionValues call merges the current entry with the
 * fields of the objects reported as visible. Subreport processors reuse one table per subreport
 * object.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class SectionValuesProcessor2 implements ISectionValuesProcessor
{
    private final IDataProcessor dataProcessor;
    private final IReportDefinition reportDefinition;
    /**
     * When true, objects that are never visible add no fields, and objects that may be hidden keep
     * their fields apart, per object.
     */
    private final boolean skipHiddenObjects;

    /**
     * One section's field needs: fields is what the section always needs, and objectFieldInfos
     * holds the further fields of each conditionally visible object.
     */
    private static class SectionInfo
    {
        final Section section;
        final Set<FieldDefinition> fields;
        final Map<ReportObject, ReportObjectFieldInfo> objectFieldInfos;

        SectionInfo(Section section, Set<FieldDefinition> fields, Map<ReportObject, ReportObjectFieldInfo> objectFieldInfos)
        {
            this.section = section;
            // Read-only views over the sets passed in, so the shared table cannot be changed
            // through them; getVisibleFields copies before adding.
            this.fields = Collections.unmodifiableSet(fields);
            this.objectFieldInfos = Collections.unmodifiableMap(objectFieldInfos);
        }
    }

    private static class ReportObjectFieldInfo
    {
        /**
         * Fields this object needs beyond the section's own; collectFields strips out those
         * already in the section set.
         */
        final Set<FieldDefinition> fields;

        ReportObjectFieldInfo(Set<FieldDefinition> fields)
        {
            this.fields = fields;
        }
    }

    /**
     * One entry per section code of the report definition. It is either built here or handed in,
     * and in that case shared with the processor that passed it.
     */
    private Map<SectionCode, SectionInfo> sectionInfos = null;

    /**
     * Section tables per subreport object, keyed by object identity rather than equals; created on
     * the first createSubreportProcessor call.
     */
    private Map<SubreportObject, Map<SectionCode, SectionInfo>> subreportSectionInfos = null;

    /**
     * Values for the current position, built on demand and cleared by every move.
     */
    private ISectionValues sectionValues = null;

    public SectionValuesProcessor2(ViewContext viewContext, IReportDefinition reportDefinition, boolean skipHiddenObjects,
                            boolean positionOnFirstRecord, IDataProcessor dataProcessor,
                            Map<SectionCode, SectionInfo> sectionInfos) throws DataEngineException
    {
        this.reportDefinition = reportDefinition;
        this.skipHiddenObjects = skipHiddenObjects;
        try
        {
            // A given data processor is used as is; otherwise a new one is made from the view
            // context and definition with the positioning and hiding options.
            this.dataProcessor = dataProcessor != null ? dataProcessor : DataProcessor2.newDataProcessor(viewContext, reportDefinition, false, positionOnFirstRecord, skipHiddenObjects);
        }
        catch (DataEngineException dee)
        {
            // A DataEngineException passes through unchanged; any other CrystalException is
            // wrapped as a DataEngineException with code JRC00003203.
            throw dee;
        }
        catch (CrystalException ce)
        {
            throw new DataEngineException("JRC00003203", "", ce);
        }
        // A table passed in is reused without rebuilding, which is how processors for the same
        // subreport object share one.
        if (sectionInfos != null)
        {
            this.sectionInfos = sectionInfos;
        }
        else
        {
            buildSectionInfos();
        }
    }

    @Override
    public ISectionValues getSectionValues() throws DataEngineException
    {
        // Built at most once per position from getVisibleFields. The data processor must be on a
        // section whose code is in the table, or getCurrentSectionInfo throws.
        if (sectionValues == null)
        {
            Set<FieldDefinition> fields = getVisibleFields();
            sectionValues = new FieldSetSectionValues(dataProcessor, fields);
        }
        return sectionValues;
    }

    @Override
    public boolean moveFirst() throws DataEngineException {
        // Each move clears the cached values first, so values from the old position are not
        // returned after a move.
        invalidateCache();
        return dataProcessor.firstSection();
    }

    @Override
    public boolean moveNext() throws DataEngineException {
        invalidateCache();
        return dataProcessor.nextSection();
    }

    @Override
    public boolean movePrevious() throws DataEngineException {
        invalidateCache();
        // The data processor has no step back, so the sections are walked from the first one up to
        // the current one; on the first section this stays there and returns false.
        DataPosition current = dataProcessor.getDataPosition();
        DataPosition previous = null;
        // Example: sections S1 < S2 < S3 with the processor on S3. The loop records S1, then S2,
        // and stops at S3, which is not before the start. Started on S1, it stops at once and
        // previous stays null. The loop also ends when nextSection returns false.
        for (boolean more = dataProcessor.firstSection(); more && dataProcessor.getDataPosition().compareTo(current) < 0; more = dataProcessor.nextSection())
        {
            previous = dataProcessor.getDataPosition();
        }
        // The loop leaves the processor at or after the start, so it is set back to the last
        // earlier section found; with none, nothing is set and false is returned.
        return previous != null && dataProcessor.setDataPosition(previous);
    }

    @Override
    public DataPosition getPosition() {
        return dataProcessor.getDataPosition();
    }

    @Override
    public boolean moveTo(DataPosition ssdp) throws DataEngineException {
        invalidateCache();
        return dataProcessor.setDataPosition(ssdp);
    }

    @Override
    public GroupPath getGroupPath() throws DataEngineException {
        return dataProcessor.getGroupPath();
    }

    @Override
    public HierarchyLevels getHierarchyLevels() throws DataEngineException {
        return dataProcessor.getHierarchyLevels();
    }

    @Override
    public GroupPath getRootGroupPath() throws DataEngineException {
        return dataProcessor.getReportPartsGroupPath();
    }

    @Override
    public boolean moveToGroup(GroupPath gp) throws DataEngineException {
        invalidateCache();
        return dataProcessor.setGroupPath(gp, true, 0);
    }

    @Override
    public String getGroupName() throws DataEngineException {
        return dataProcessor.getGroupName();
    }

    @Override
    public Section getCurrentSection() throws DataEngineException {
        return dataProcessor.getCurrentSection();
    }

    @Override
    public void moveToPageBreak(PageBreakPosition pageBreakPosition) throws DataEngineException {
        invalidateCache();
        dataProcessor.advanceToPageBreak(pageBreakPosition);
    }

    @Override
    public ISectionValuesProcessor createSubreportProcessor(SubreportObject subreport) throws CrystalException
    {
        // A new sub data processor is created on every call; only the section table is reused.
        IDataProcessor subDataProcessor = dataProcessor.createSubreportProcessor(subreport, true);
        if (subreportSectionInfos == null)
        {
            subreportSectionInfos = new IdentityHashMap<SubreportObject, Map<SectionCode, SectionInfo>>();
        }
        Map<SectionCode, SectionInfo> subreportSectionInfo = subreportSectionInfos.get(subreport);
        // The first call for a subreport object passes null, so the new processor builds its own
        // table, which is then stored. Later calls for the same object pass that stored table in.
        SectionValuesProcessor2 subSvp = new SectionValuesProcessor2(ViewContext.ROOT_CONTEXT, subreport.getSubreportDefinition(), skipHiddenObjects, false, subDataProcessor, subreportSectionInfo);
        if (subreportSectionInfo == null)
        {
            subreportSectionInfos.put(subreport, subSvp.sectionInfos);
        }
        return subSvp;
    }

    @Override
    public IValueGrid getValueGrid(ReportObject reportObject) throws DataEngineException {
        return dataProcessor.getValueGrid(reportObject);
    }

    @Override
    public IReportViewInfo getViewInfo() {
        return dataProcessor.getViewInfo();
    }

    private void invalidateCache()
    {
        sectionValues = null;
    }

    private void buildSectionInfos()
    {
        assert reportDefinition != null;
        // Rebuilt from scratch; each section code must occur only once, as the asserts check.
        sectionInfos = new HashMap<SectionCode, SectionInfo>();
        for (Section section : reportDefinition.getSections())
        {
            SectionCode sectionCode = section.getSectionCode();
            Set<FieldDefinition> fields = new HashSet<FieldDefinition>();
            Map<ReportObject, ReportObjectFieldInfo> objectFieldInfos = new HashMap<ReportObject, ReportObjectFieldInfo>();
            collectFields(section, fields, objectFieldInfos);
            SectionInfo fi = new SectionInfo(section, fields, objectFieldInfos);
            assert !sectionInfos.containsKey(sectionCode);
            sectionInfos.put(sectionCode, fi);
            assert sectionInfos.containsKey(sectionCode);
        }
    }

    private void collectFields(Section section, Set<FieldDefinition> outFields,
                               Map<ReportObject, ReportObjectFieldInfo> outObjectFields)
    {
        assert section != null;

        // The same options are used for the section, area and object dependencies below.
        DependencyFieldSetOptions fsOptions = new DependencyFieldSetOptions();
        fsOptions.includeInternal = false;
        fsOptions.includeByte = false;
        fsOptions.includeTry = true;
        fsOptions.includeCase = false;

        // Collects section fields.
        Set<FieldDefinition> fields = new HashSet<FieldDefinition>();
        SectionProperties sectionProperties = section.getSectionProperties();
        sectionProperties.collectDependencyFields(fields, fsOptions);
        // From the section's properties, and then its area's, only format formula fields are kept,
        // and they go straight into the section-wide set.
        collectFormatFormulaFields(fields, outFields);

        // Collects the fields of the section's area.
        fields = new HashSet<FieldDefinition>();
        sectionProperties = section.getArea().getSectionProperties();
        sectionProperties.collectDependencyFields(fields, fsOptions);
        collectFormatFormulaFields(fields, outFields);

        // Collects fields per object.
        for (ReportObject object : section.getReportObjects())
        {
            ObjectVisibility visibility = ObjectVisibility.forObject(object);
            // With hiding on, an object that is never visible contributes no fields at all.
            if (skipHiddenObjects && visibility == ObjectVisibility.NEVER_VISIBLE)
            {
                continue;
            }
            // An object's fields are the definition of a field or blob field object, the fields a
            // text object collects, and the format formula fields among its dependencies; other
            // dependencies are dropped.
            fields = new HashSet<FieldDefinition>();
            FieldDefinition field = null;
            if (object instanceof FieldObject)
            {
                field = ((FieldObject)object).getFieldDefinition();
            }
            else if (object instanceof BlobFieldObject)
            {
                field = ((BlobFieldObject)object).getFieldDefinition();
            }
            if (field != null)
            {
                fields.add(field);
            }
            if (object instanceof TextObject)
            {
                TextObject to = (TextObject)object;
                Set<FieldDefinition> tmpFields = new HashSet<FieldDefinition>();
                to.collectFieldDefinitions(tmpFields);
                fields.addAll(tmpFields);
            }
            Set<FieldDefinition> dependentFields = new HashSet<FieldDefinition>();
            object.collectDependencies(dependentFields, fsOptions);
            collectFormatFormulaFields(dependentFields, fields);

            // With hiding on, an object that is not always visible keeps its fields apart, to be
            // added only when it shows. Otherwise its fields join the section set.
            if (skipHiddenObjects && visibility != ObjectVisibility.ALWAYS_VISIBLE)
            {
                ReportObjectFieldInfo ofi = new ReportObjectFieldInfo(fields);
                assert !outObjectFields.containsKey(object);
                outObjectFields.put(object, ofi);
            }
            else
            {
                outFields.addAll(fields);
            }
        }

        // exclude any object specific fields from the section fields
        for (Map.Entry<ReportObject, ReportObjectFieldInfo> entry : outObjectFields.entrySet())
        {
            // Runs after every object has been seen, so a field that any section-wide source needs
            // is removed from each per-object set. Example: section set {A, B} and object X with
            // {B, C} leaves X with {C}.
            entry.getValue().fields.removeAll(outFields);
        }
    }

    private static void collectFormatFormulaFields(Set<FieldDefinition> tmpFields, Set<FieldDefinition> outFields)
    {
        // Adds to outFields only the FormatFormulaFieldDefinition entries of tmpFields; tmpFields
        // is left unchanged.
        for (FieldDefinition formatField : tmpFields)
        {
            if (formatField instanceof FormatFormulaFieldDefinition)
            {
               outFields.add(formatField);
            }
        }
    }

    private Set<FieldDefinition> getVisibleFields() throws DataEngineException
    {
        // Stays null until a visible object is found, so with no visible conditional object the
        // shared read-only section set is returned without a copy.
        Set<FieldDefinition> visibleFields = null;
        SectionInfo sectionInfo = getCurrentSectionInfo();

        for (Map.Entry<ReportObject, ReportObjectFieldInfo> entry : sectionInfo.objectFieldInfos.entrySet())
        {
            ReportObject obj = entry.getKey();
            ReportObjectFieldInfo ofi = entry.getValue();
            assert obj != null;
            assert ofi != null;
            // An object's fields are merged only when it is visible.
            if (dataProcessor.isObjectInstanceVisible(obj))
            {
                if (visibleFields == null)
                {
                    // Copied before adding, since sectionInfo.fields is a read-only view shared
                    // across calls.
                    visibleFields = new HashSet<FieldDefinition>(sectionInfo.fields);
                }
                // Example: section set {A}, visible object X with {B} and hidden object Y with {C}
                // give {A, B}.
                visibleFields.addAll(ofi.fields);
            }
        }

        if (visibleFields == null)
        {
            visibleFields = sectionInfo.fields;
        }

        return visibleFields;
    }

    private SectionInfo getCurrentSectionInfo() throws DataEngineException
    {
        DataPosition position = getPosition();
        SectionInfo sectionInfo = sectionInfos.get(position.getSectionCode());
        // A position whose section code has no entry is reported as an unexpected data engine
        // error with code JRC00000255.
        if (sectionInfo == null)
        {
            throw new DataEngineException("JRC00000255", "", DataEngineResources.getFactory(),
                    "UnexpectedDataEngineError");
        }
        return sectionInfo;
    }

    @Override
    public boolean isVisible(ReportObject object) throws DataEngineException
    {
        return dataProcessor.isObjectInstanceVisible(object);
    }
}
