/*
 * Definition of a map analysis object that holds one map field and a MapStyle, and reads or writes
 * them as archive records around the base definition's own data. It listens to its map field, so
 * deletion of that field clears the reference.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

public class MapDefinition extends AnalysisObjectDefinition implements IDependeeChangedListener {
    /**
     * Set only through setMapField so that listener registration follows the field; null after the
     * field is deleted.
     */
    FieldDefinition mapField;
    MapStyle style;
    
    MapDefinition(ReportDefinition rd) {
        super(rd);
    }
    
    public static MapDefinition load(ITslvInputRecordArchive ia, ReportDefinition rd) throws ArchiveException, SaveLoadException {
        MapDefinition mapDef = new MapDefinition(rd);
        mapDef.loadFromArchive(ia, rd);
        return mapDef;
    }
    
    @Override
    void loadFromArchive(ITslvInputRecordArchive ia, ReportDefinition rd) throws SaveLoadException, ArchiveException {
        final IFieldManager accessor = rd.getFieldManager();
        this.setMapField(accessor.readField(ia));
        ia.endRecord();
        super.loadFromArchive(ia, rd);
        this.setStyle(MapStyle.load(ia, rd));
        ia.startRecord(282, 1792, 183);
        ia.endRecord();
    }
    
    @Override
    void saveToArchive(ITslvOutputRecordArchive oa, ReportDefinition rd) throws SaveLoadException, ArchiveException {
        oa.startRecord(281, 1792, 4);
        final IFieldManager accessor = rd.getFieldManager();
        accessor.writeField(this.mapField, oa);
        oa.endRecord();
        super.saveToArchive(oa, rd);
        this.style.writeFields(oa, rd);
        oa.startRecord(282, 1792, 4);
        oa.endRecord();
    }
    
    private void setStyle(MapStyle ms) {
        this.style = ms;
    }
    
    private void setMapField(FieldDefinition fd) {
        // Goes through swapDefinition so this definition is registered as a listener on the new
        // field and released from the old one.
        this.mapField = FieldDefinition.swapDefinition(this.mapField, fd, this);
    }
    
    @Override
    public void onDependeeChanged(final Object o, final ChangeType changeType, final Object o2) {
        if (o == this.mapField && changeType == ChangeType.DELETED) {
            this.setMapField(null);
        }
    }

}
