/*
 * A report object that shows a map: an analysis object in a section whose definition is a
 * MapDefinition. create builds the object for a section and fills it through loadRecord. saveTslv
 * writes record 0x214C with the base data and the size, then the base references, the definition
 * and an empty 0x214D closing record. loadRecord reads the same sequence, and each step starts
 * where the previous one stopped, so the order on both sides must stay in step.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public  class MapObject extends AnalysisObject
{
    /**
     * The object-level format; off from creation.
     */
    final ReportObjectFormat objectFormat = new ReportObjectFormat();

    public MapObject(Section section)
    {
        super(section);
        objectFormat.setEnabled(false);
    }

    public MapObject(Section section, AnalysisObjectDefinition objectDefinition)
    {
        super(section, objectDefinition);
        objectFormat.setEnabled(false);
    }

    int getDefaultIndex()
    {
        return 0;
    }

    @Override
    protected String getDefaultNameBase()
    {
        return null;
    }
    @Override
    protected int getNameStartIndex()
    {
        return 0;
    }

    static ReportObject create(ITslvInputRecordArchive inputRecMiddleware, ReportDefinitionModel archiveContext, Section section)
         throws SaveLoadException, ArchiveException
    {
        MapObject mapobject = new MapObject(section);
        mapobject.loadRecord(inputRecMiddleware, archiveContext, section);
        return mapobject;
    }

    @Override
    void loadRecord(ITslvInputRecordArchive inputRecMiddleware, ReportDefinitionModel archiveContext, Section section)
         throws SaveLoadException, ArchiveException
    {
        // The base object data, the size and the analysis records share one record, and any unread
        // tail is skipped; saveTslv writes them in the same order inside record 0x214C.
        super.loadRecord(inputRecMiddleware, archiveContext, section);
        size = TwipSize.Load(inputRecMiddleware);
        inputRecMiddleware.skipRestOfRecord();
        // This reads from the point where saveTslv writes the base references, right after the
        // 0x214C record.
        super.loadTslvWithSection(inputRecMiddleware, archiveContext, section);

        inputRecMiddleware.loadNextRecord(0x220D, 0x0C00, 0x214D);
        // The definition starts inside the 0x220D record just loaded. The object's area pair is
        // taken from its section.
        setDefinition((AnalysisObjectDefinition) MapDefinition.load(inputRecMiddleware, archiveContext));
        setContainingAreaPair(section.getAreaPair());


        inputRecMiddleware.loadNextRecord(0x214D, 0x0C00, 0x1F41);
        inputRecMiddleware.skipRestOfRecord();
    }

    @Override
    void saveTslv(ITslvOutputRecordArchive outputRecMiddleware, ReportDefinitionModel archiveContext)
         throws SaveLoadException, ArchiveException
    {
        outputRecMiddleware.startRecord(0x214C, (short)3072, 4);
        super.saveTslv(outputRecMiddleware, archiveContext);
        // For an object that was never loaded, size is still ZERO_SIZE, so a zero size is written.
        size.store(outputRecMiddleware);
        
        outputRecMiddleware.endRecord();

        super.saveReferences(outputRecMiddleware, archiveContext);
        
        ((MapDefinition)super.getAnalysisDefinition()).saveDefinition(outputRecMiddleware, archiveContext);

        // The empty 0x214D record closes the object; loadRecord reads it and skips it as its last
        // step.
        outputRecMiddleware.startRecord(0x214D, (short)3072, 0);
        outputRecMiddleware.endRecord();
    }

    /**
     * Clears only the value grid of the definition. The object keeps its definition, and nothing
     * happens when it has none.
     */
    void releaseDefinition()
    {
        if(getAnalysisDefinition() != null)
            getAnalysisDefinition().clearValueGrid();
    }

    /**
     * The size stays zero until loadRecord reads it.
     */
    private TwipSize size = TwipSize.ZERO_SIZE;
}
