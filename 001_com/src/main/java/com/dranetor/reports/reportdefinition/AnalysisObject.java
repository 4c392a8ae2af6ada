package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

/**
 * Base class for report objects that show a value grid described by an AnalysisObjectDefinition.
 */
public abstract class AnalysisObject extends ReportObject implements IDependeeChangedListener
{
    protected AreaPair containingAreaPair;
    protected AnalysisObjectDefinition definition;


    AnalysisObject(Section sect)
    {
        super(sect);
    }

    AnalysisObject(Section sect, AnalysisObjectDefinition definition)
    {
        super(sect);
        setDefinition(definition);
    }

    /**
     * Releases the containing area pair and the definition before the object is disposed.
     */
    @Override
    public void unregisterName()
    {
        // The area pair is released first so this object stops listening for changes before the
        // definition is cleared.
        refresh(false);
        setContainingAreaPair(null);
        setDefinition(null);
        super.unregisterName();
    }

    /**
     * The base implementation has no font colour properties.
     */
    @Override
    public FontColourProperties getFontColourProperties()
    {
        return null;
    }

    public AnalysisObjectDefinition getAnalysisDefinition()
    {
        return definition;
    }

    void setDefinition(AnalysisObjectDefinition definition)
    {
        AnalysisObjectDefinition oldDef = this.definition;
        this.definition = definition;

        if (oldDef != null)
        {
            oldDef.clearValueGrid();
        }
    }

    public ValueGridType getGridType()
    {
        return getAnalysisDefinition().getGridType();
    }

    public ValueGridDefinition getValueGridDefinition()
    {
        return getAnalysisDefinition().getValueGridDefinition();
    }


    @Override
    void setSection(Section sectionNew)
    {
        // The area pair is updated before the base class records the new section.
        setContainingAreaPair(sectionNew.getAreaPair());
        super.setSection(sectionNew);
    }

    /**
     * Returns the index of the AreaPair in the Section the AnalysisObject is contained in.
     */
    public int getAreaPairIndex()
    {
        if (containingAreaPair == null)
        {
            // Returns -1 after the assertion so callers without assertions enabled still get a
            // value that is not a real index.
            CrystalAssert.ASSERT(false, "containingAreaPair == null");
            return -1;
        }

        return containingAreaPair.indexInDocument();
    }

    /**
     * The group level of the area pair the object is contained in: 0 in the report area, the group
     * index plus one in a group area, -1 while it is in none.
     */
    public int getGroupIndex()
    {
        return containingAreaPair == null ? -1 : containingAreaPair.getNestingLevel();
    }

    /**
     * Whether the object's value grid may be shared by data contexts over the same root source
     * (ValueGridKey). The com.jalrolor key (AnalysisObjectLoader.matches) restricts only cross tabs
     * at the same place, so an analysis object always may.
     */
    public boolean isOrderingEnabled()
    {
        return true;
    }


    /*
     * store the AreaPair the grid is currently contained in;
     * used for notification handling
     */
    void setContainingAreaPair(AreaPair areaPair)
    {
        // Only report-level or group area pairs are tracked; any other pair is ignored and the
        // current one is kept.
        assert areaPair == null || areaPair.getAreaPairCode().isReport() || areaPair instanceof AreaPair.GroupAreaPair;

        if ( !(areaPair == null || areaPair.getAreaPairCode().isReport() || areaPair instanceof AreaPair.GroupAreaPair))
        {
            // do nothing
            return;
        }

        // Setting the same pair again is skipped so the listener is not registered twice.
        if (containingAreaPair == areaPair)
        {
            return;
        }

        if (containingAreaPair != null)
        {
            containingAreaPair.removeDependent(this);
        }

        containingAreaPair = areaPair;

        if (containingAreaPair != null)
        {
            containingAreaPair.addDependent(this);
        }

        // The value grid follows the area pair, including null, so it never points to a pair this
        // object no longer listens to.
        ValueGridDefinition valueGrid = getValueGridDefinition();
        if (valueGrid != null)
            valueGrid.setAreaPair(areaPair);
    }

    @Override
    boolean isAnalysisObject()
    {
        return true;
    }

    /**
     * Is this analysis interactive?
     */
    public boolean isInteractive()
    {
        return getAnalysisDefinition().isInteractive();
    }

    @Override
    public void collectDependencies(Set<FieldDefinition> set, DependencyFieldSetOptions reagentsDescription) {
        super.collectDependencies(set, reagentsDescription);
        if (definition != null) {
            definition.collectDependencies(set, reagentsDescription);
        }
    }

    /**
     * Whether the object's grid can be calculated while the records are read: no formula that it
     * depends on is evaluated while the records are printed (as CrossTabDefinition.
     * hasFlaggedFormulaDependency tests a cross tab: its own summary and group name fields are what
     * it calculates, so they do not count).
     */
    public boolean canCalculateInFirstPass()
    {
        Set<FieldDefinition> fields = new java.util.HashSet<FieldDefinition>();
        collectDependencies(fields, new DependencyFieldSetOptions());
        for (FieldDefinition field : fields)
        {
            if (field instanceof FormulaFieldDefinition && field.isEvaluatedWhilePrintingRecords())
            {
                return false;
            }
        }
        return true;
    }

    public void dependeeChanged(Object who, ChangeType change, Object hint)
    {
        // Only notifications from the containing pair are handled; a group-number change pushes
        // the pair to the grid again.
        if (who == containingAreaPair)
        {
            if (change == ChangeType.toBeDeleted)
            {
                setContainingAreaPair(null);
            }
            else if (change == ChangeType.changeAreaGroupN)
            {
                ValueGridDefinition valueGrid = getValueGridDefinition();
                if (valueGrid != null)
                    valueGrid.setAreaPair(containingAreaPair);
            }
            else if (change == ChangeType.changeGroupOptions)
            {
            }
        }
    }

    @Override
    void loadTslvWithSection(ITslvInputRecordArchive archive, ReportDefinitionModel repDef, Section sect)
        throws SaveLoadException, ArchiveException
    {
        super.loadTslvWithSection(archive, repDef, sect);
        // The picture format is read and dropped, to match the empty one saveReferences writes.
        PictureFormat.load(archive);
    }

    /**
     * Loads the contents of the 8516 record.
     * @exception com.dranetor.reports.common.SaveLoadException thrown on error loading object
     */
    void loadBody(ITslvInputRecordArchive archive, ReportDefinitionModel repDef, Section sect)
        throws SaveLoadException, ArchiveException
    {
    	// Record 8516 wraps the base records followed by one optional 32-bit value, which is read
    	// and ignored.
    	archive.loadNextRecord(8516,3072,8001);
        super.loadTslv(archive, repDef);

        if (archive.getNBytesLeftInRecord() > 0)
        {
           archive.loadInt32();
        }
        archive.skipRestOfRecord();
    }

    void loadRecord(ITslvInputRecordArchive archive, ReportDefinitionModel repDef, Section sect)
        throws SaveLoadException, ArchiveException
    {
    	archive.loadNextRecord( 8521, 3072, 8001);
        loadBody(archive, repDef, sect);
        archive.skipRestOfRecord();
    }

    // --------------------------------------------------------------
    // Save
    // --------------------------------------------------------------
    @Override
    void saveReferences(ITslvOutputRecordArchive archive, ReportDefinitionModel rdSaving)
        throws SaveLoadException, ArchiveException
    {
        super.saveReferences(archive, rdSaving);

        // an empty picture format is still written
        (new PictureFormat()).save(archive);
    }

    void saveBody(ITslvOutputRecordArchive archive, ReportDefinitionModel rdSaving)
        throws SaveLoadException, ArchiveException
    {
        archive.startRecord( 8516, 3072, 1);

        super.saveTslv(archive, rdSaving);

        // A zero placeholder keeps the record layout that loadBody expects.
        archive.storeInt32(0);
        archive.endRecord();
    }

    @Override
    void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel rdSaving)
        throws SaveLoadException, ArchiveException
    {
        // Record 8521 encloses the 8516 body, and loadRecord reads them in the same order.
        archive.startRecord( 8521, 3072, 1);

        saveBody(archive, rdSaving);
        archive.endRecord();
    }


    public void refresh(boolean clearGroupDummyHeaders)
    {
        if (getReportDefinition().getReportDocument().getTraversalInfo() != null)
        {
        }
    }

}
