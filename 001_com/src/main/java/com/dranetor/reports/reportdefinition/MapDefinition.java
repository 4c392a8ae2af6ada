/*
 * Holds a map's analysis definition, its field and its MapStyle, and reads and writes them as a
 * run of archive records. load builds an instance and hands the reader to loadDefinition, which
 * must read in the order saveDefinition writes: the field record, the base definition, the style,
 * then a closing record. The field is stored through swapDependee with this object passed in, and
 * dependeeChanged drops the field when it is about to be deleted.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class MapDefinition
    extends AnalysisObjectDefinition
    implements IDependeeChangedListener
{

    MapDefinition(ReportDefinitionModel archiveContext)
    {
        super(archiveContext);
    }

    public static MapDefinition load(ITslvInputRecordArchive inReader, ReportDefinitionModel archiveContext)
         throws ArchiveException, SaveLoadException
    {
        MapDefinition newMapDefinition = new MapDefinition(archiveContext);
        newMapDefinition.loadDefinition(inReader, archiveContext);
        return newMapDefinition;
    }

    /**
     * The read order must match saveDefinition exactly: field record, base records, style, then the
     * empty closing 0x220E record.
     */
    @Override
    void loadDefinition(ITslvInputRecordArchive inWriter, ReportDefinitionModel archiveContext)
         throws SaveLoadException, ArchiveException
    {
        // The caller has already loaded record 0x220D (MapObject.loadRecord does so), so reading
        // starts with the field inside it. The rest of that record is skipped before the base
        // data.
        FieldManagerBase fieldContext = (FieldManagerBase)archiveContext.getFieldContext();
        setField(fieldContext.loadField(inWriter));
        inWriter.skipRestOfRecord();

        super.loadDefinition(inWriter, archiveContext);
        
        setStyle( MapStyle.load(inWriter, archiveContext) );

        inWriter.loadNextRecord(0x220E, 0x0C00, 0x214D);
        inWriter.skipRestOfRecord();

    }

    @Override
    void saveDefinition(ITslvOutputRecordArchive outWriter, ReportDefinitionModel archiveContext)
         throws SaveLoadException, ArchiveException
    {
        // 3072 is 0x0C00, the same value passed when these records are loaded.
        outWriter.startRecord(0x220D, (short)3072, 4);
        
        FieldManagerBase fieldContext = (FieldManagerBase)archiveContext.getFieldContext();
        fieldContext.saveField(field, outWriter);
        
        outWriter.endRecord();

        super.saveDefinition(outWriter, archiveContext);
        
        style.save(outWriter, archiveContext);

        // An empty closing record is written to mark the end of the definition; loadDefinition reads
        // it and skips it.
        outWriter.startRecord(0x220E, (short)3072, 4);
        
        outWriter.endRecord();
    }
    
    private void setStyle(MapStyle aStyle)
    {
        style = aStyle;
    }

    private void setField(FieldDefinition field)
    {
        this.field = FieldDefinition.swapDependee(this.field, field, this);
    }
    
    @Override
    public void dependeeChanged(Object dependee, ChangeType changeType, Object contextInfo)
    {
        // Only deletion of the current field counts, and other changes or dependees are ignored.
        // Clearing goes through setField, so the swap runs with null the same way it runs for a
        // new field.
        if (dependee == field && changeType == ChangeType.toBeDeleted)
            setField(null);
    }

    FieldDefinition field;
    MapStyle style;
}
