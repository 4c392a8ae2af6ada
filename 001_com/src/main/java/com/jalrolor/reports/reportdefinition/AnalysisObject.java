package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.PictureFormat;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

/**
 * The base class for 'analysis' objects (OLAP, Chart, etc)
 */
public abstract class AnalysisObject extends ReportObject implements IDependeeChangedListener
{

    /**
    * Creates an analysis object in the given section.
    */
    AnalysisObject(Section theContainingSection)
    {
        super(theContainingSection);
    }

    AnalysisObject(Section theContainingSection, AnalysisObjectDefinition definition)
    {
        super(theContainingSection);
        setDefinition(definition);
    }

    /**
     * Ordering matters: the object leaves the data source and the area pair while its definition
     * is still set, because setAreaPair reads the value grid through the definition.
     */
    @Override
    public void dispose()
    {
        // detach from the data source before the base class detaches
        updateDataSource(false);

        // detach from containing area pair, if any
        setAreaPair((AreaPair)null);

        // Clearing the definition also detaches and disposes the old definition's value grid.
        setDefinition((AnalysisObjectDefinition)null);

        super.dispose();
    }

    /**
     * @return null, analysis objects have no font and colour properties
     */
    @Override
    public FontColourProperties getFontColourProperties()
    {
        return null;
    }


    /**
    * Is this an analysis object?
    *
    * @return TRUE (overides this method from the parent)
    */
    public boolean isAnalysis()
    {
        return true;
    }

    /**
    * @return My definition, may be null.
    */
    public AnalysisObjectDefinition getDefinition()
    {
        return definition;
    }
    /**
     * The old definition always releases its grid, even when the same definition is set again.
     */
    void setDefinition(AnalysisObjectDefinition definition)
    {
        AnalysisObjectDefinition oldDef = this.definition;
        this.definition = definition;
        if (oldDef != null)
        {
            oldDef.detachValueGrid();
        }
    }

    public ValueGridType getValueGridType()
    {
        // This throws when no definition is set, and so do getValueGridDefinition and
        // hasValidGrid.
        return getDefinition().getValueGridType();
    }

    public ValueGridDefinition getValueGridDefinition()
    {
        return getDefinition().getValueGridDefinition();
    }
    /**
     * Attaches to the section's area pair before setting the section.
     * @param theSection
     */
    @Override
    void setSection(Section theSection)
    {

        // attach to containing area pair
        setAreaPair(theSection.getAreaPair());

        super.setSection(theSection);
    }

    /**
     * Returns the index of this object's area pair.
     * 
     * @return Index, or -1 if there is no area pair
     */
    public int getAreaPairIndex()
    {
        if (containingAreaPair == null)
        {
            CrystalAssert.assertTrue(false, "containingAreaPair == null");
            return -1;
        }
        else
        {
            return containingAreaPair.getReportIndex();
        }
    }

    /**
     * Set this object's area pair.
     */
    void setAreaPair(AreaPair pair)
    {
        // algorithm: remove from old location, add to new.
        // only report or group area pairs are accepted

        CrystalAssert.assertTrue(pair == null || pair.isReportArea() || pair.isGroupArea(),
            "Failed Assert: pair == null || pair.isReportArea() || pair.isGroupArea()");

        // An unsupported pair is ignored when assertions are disabled, so the current pair is
        // kept.
        if (pair == null || pair.isReportArea() || pair.isGroupArea())
        {
            // Setting the pair it already has returns early and does not update the grid again.
            if (this.containingAreaPair == pair)
            {
                return;
            }

            if (containingAreaPair != null)
            {
                containingAreaPair.removeDependent(this);
            }

            this.containingAreaPair = pair;

            if (containingAreaPair != null)
            {
                containingAreaPair.addDependent(this);
            }

            // The grid is refreshed from the new pair even when that pair is null.
            ValueGridDefinition definition = getValueGridDefinition();
            if (definition != null)
            {
                definition.updateAreaIndex(pair);
            }
        }
    }

    /**
    * Overridden to return TRUE
    */
    @Override
    public boolean isAnalysisObject()
    {
        return true;
    }

    public boolean hasValidGrid()
    {
        return getDefinition().isGridValid();
    }

    /**
     * True when the object's values come from an attached cross-tab (a CrossTabValueGridDefinition)
     * rather than from a grid of its own.
     */
    public boolean isBasedOnGridObject()
    {
        return getDefinition().getValueGridDefinition() instanceof CrossTabValueGridDefinition;
    }


    /**
     * Collects the dependency fields of this object and of its definition.
     *
     * @param set To supply the set of DependencyField objects.
     * @param options Dependency options.
     */

    @Override
    public void addDependentFields(Set set, DependencyFieldSetOptions options)
    {
        super.addDependentFields(set, options);
        if (definition != null)
        {
            definition.collectFields(set, options);
        }
    }

    /**
     * Whether the object's grid can be calculated while the records are read: no formula that it
     * depends on is evaluated while the records are printed.
     */
    public boolean canCalculateInFirstPass()
    {
        Set fields = new java.util.HashSet();
        addDependentFields(fields, new DependencyFieldSetOptions());
        for (Object field : fields)
        {
            if (field instanceof FormulaFieldDefinition && ((FormulaFieldDefinition) field).getEvaluationType() == com.jalrolor.reports.common.EvaluationType.PRINT_TIME)
            {
                return false;
            }
        }
        return true;
    }

    /**
    * Fulfill the IDependeeChangedListener contract
    *
    * @param dependee Entity that has changed
    * @param changeType Type of change
    * @param changeData Extra data associated with the change, may be null
    */

    @Override
    public void onDependeeChanged(Object dependee, ChangeType changeType, Object changeData)
    {
        if (dependee == containingAreaPair)
        {
            // When the area pair is deleted, the object detaches from it; a move refreshes the
            // grid from the pair, and a switch is ignored.
            if (changeType == ChangeType.AREA_PAIR_DELETED)
            {
                // area pair deleted.
                setAreaPair((AreaPair)null);
            }
            else if (changeType == ChangeType.AREA_PAIR_MOVED)
            {
                // update the grid from the area pair.
                ValueGridDefinition definition = getValueGridDefinition();
                if (definition != null)
                {
                    definition.updateAreaIndex(containingAreaPair);
                }
            }
            else if (changeType == ChangeType.AREA_SWITCHED)
            {
            }
        }
    }

    /**
     * Reads the base record, then reads and discards the picture format.
     */
    @Override
    void loadContainer(ITslvInputRecordArchive archive,
        ReportDefinition outerReportDefinition,
        Section containingSection) throws SaveLoadException, ArchiveException
    {
        super.loadContainer(archive, outerReportDefinition, containingSection);
        // The picture format is not used by analysis objects but must be consumed so the archive
        // stays in step. writeProperties writes a default one for the same reason.
        PictureFormat.load(archive); // read and discard the picture format
    }

    /**
     *  Read the header for an Analysis object.
     */
    void loadBody(ITslvInputRecordArchive archive,
        ReportDefinition outerReportDefintion,
        Section containingSection) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(174, 1792, 101);
        super.readRecord(archive, outerReportDefintion);
        // read the optional trailing byte.
        if (archive.getRemainingRecordLength() > 0)
        {
            archive.loadInt8();
        }
        archive.endRecord();
    }

    /**
    * Checks the outer record header, reads the body and the end of the outer record.
    *
    * @param archive Source records
    *
    * @exception SaveLoadException if archive stream is corrupt or invalid
    * @exception ArchiveException if archive stream damaged
    */
    void loadWithHeader(ITslvInputRecordArchive archive,
        ReportDefinition outerReportDefinition,
        Section containingSection) throws SaveLoadException, ArchiveException
    {
        // The load order, outer header 179 then body record 174, must match writeRecord.
        archive.startRecord(179, 1792, 101);
        loadBody(archive, outerReportDefinition, containingSection);
        archive.endRecord();
    }

    /**
     * Writes the base format, then a default picture format.
     * 
     * @param archive a
     * @exception SaveLoadException if archive stream is corrupt or invalid.
     * @exception ArchiveException if archive stream damaged.
     */
    @Override
    void writeProperties(ITslvOutputRecordArchive archive, ReportDefinition outerReportDefinition)
        throws SaveLoadException, ArchiveException
    {
        super.writeProperties(archive, outerReportDefinition);
        new PictureFormat().save(archive);
    }

    /**
     *  Write out the header for an Analysis object.
     */
    void saveBody(ITslvOutputRecordArchive archive, ReportDefinition outerReportDefinition)
        throws SaveLoadException, ArchiveException
    {
        archive.startRecord(174, 1792, 1);
        super.writeRecord(archive, outerReportDefinition);
        archive.writeByte(0);
        archive.endRecord();
    }

    /**
     * Write out the outer record header, the body and the end of the outer record.
     *
     * @param archive contains data to be saved
     *
     * @exception SaveLoadException if archive stream is corrupt or invalid
     * @exception ArchiveException if archive stream damaged
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition outerReportDefinition)
        throws SaveLoadException, ArchiveException
    {
        archive.startRecord(179, 1792, 1);
        saveBody(archive, outerReportDefinition);
        archive.endRecord();
    }


    /**
     * Attach or detach from data source.
     */
    public void updateDataSource(boolean attach)
    {
        // Only works once the object belongs to a definition in a document; with no data source
        // manager it does nothing.
        IDataSourceManager mgr = getReportDefinition().getReportDocument().getDataSourceManager();
        if (mgr != null)
        {
            // Attaching applies the object to the manager's caches with a refresh; detaching
            // removes it.
            if (attach)
            {
                mgr.applyAnalysis(this, true);
            }
            else
            {
                mgr.removeAnalysis(this);
            }

        }
    }

    /**
     * My definition
     */
    protected AnalysisObjectDefinition definition;

    /**
     * My containing area pair.
     */
    protected AreaPair containingAreaPair;
}
