/*
 * Report object that shows a map, with a twip size and a MapDefinition. Loading reads the header,
 * the size, the container data, the map definition and a closing record. It then registers
 * detail-value-grid summary and sort fields, and the object itself, with the report definition.
 * writeRecord produces the header, size, definition and closing records in matching order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

public class MapObject extends AnalysisObject {
    
    /**
     * Starts at zero size until a load replaces it from the archive.
     */
    private TwipSize size = TwipSize.ZERO_SIZE;

    public MapObject(final Section section) {
        super(section);
    }
    
    public MapObject(final Section section, final AnalysisObjectDefinition definition) {
        super(section, definition);
    }
    
    int getOffset() {
        return 0;
    }

    @Override
    public boolean isMapObject() {
        return true;
    }
    
    @Override
    protected String getDefaultBaseName() {
        return null;
    }

    @Override
    protected int getSerialType() {
        return 0;
    }
    
    /**
     * Creates the object for the section first and then fills it from the archive, so
     * loadWithHeader runs on a fresh instance.
     */
    static ReportObject load(ITslvInputRecordArchive ia, ReportDefinition rd, Section section) throws SaveLoadException, ArchiveException {
        final MapObject mapObject = new MapObject(section);
        mapObject.loadWithHeader(ia, rd, section);
        return mapObject;
    }
    
    @Override
    void loadWithHeader(ITslvInputRecordArchive ia, ReportDefinition rd, Section section) throws SaveLoadException, ArchiveException {
        super.loadWithHeader(ia, rd, section);
        // Size is read from the header record before that record is ended, matching writeRecord,
        // which stores it after the base header fields and before ending record 182.
        this.size = TwipSize.Load(ia);
        ia.endRecord();
        super.loadContainer(ia, rd, section);
        // Opens record 281 here because MapDefinition.loadFromArchive reads its field without
        // starting that record itself.
        ia.startRecord(281, 1792, 183);
        final MapDefinition definition = MapDefinition.load(ia, rd);
        this.setDefinition(definition);
        // Takes the area pair from the section the object is loaded into.
        this.setAreaPair(section.getAreaPair());
        ia.startRecord(183, 1792, 101);
        ia.endRecord();
        // Summary and detail fields are registered only for detail value grids: the summaries with
        // the field manager (its list of detail-value-grid summaries), the detail sort fields with
        // the report; other grid kinds register nothing here.
        final ValueGridDefinition valueGridDefinition = definition.getValueGridDefinition();
        if (valueGridDefinition instanceof DetailValueGridDefinition) {
            final DetailValueGridDefinition detailValueGridDefinition = (DetailValueGridDefinition)valueGridDefinition;
            final FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver) rd.getFieldManager();
            for (int i = 0; i < valueGridDefinition.getSummaryCount(); ++i) {
                fieldManager.addBackPropagationSummaryField(valueGridDefinition.getSummaryField(i));
            }
            for (int j = 0; j < detailValueGridDefinition.getDetailSortFieldCount(); ++j) {
                rd.registerDetailField(detailValueGridDefinition.getDetailSortField(j));
            }
        }
        // Registration comes last, after the definition and its grid fields are in place.
        rd.registerAnalysisObject(this);
    }
    
    @Override
    void writeRecord(ITslvOutputRecordArchive oa, ReportDefinition reportDef) throws SaveLoadException, ArchiveException {
        oa.startRecord(182, 1792, 4);
        super.writeRecord(oa, reportDef);
        this.size.store(oa);
        oa.endRecord();
        super.writeProperties(oa, reportDef);
        ((MapDefinition)super.getDefinition()).saveToArchive(oa, reportDef);
        oa.startRecord(183, 1792, 0);
        oa.endRecord();
    }
    
    @Override
    void refreshReferences() {
        // Nothing happens when no definition is set.
        if (this.getDefinition() != null) {
            this.getDefinition().ensureReportDefinition();
        }
    }
}
