/*
 * Holds the display settings of a map and converts them to and from archive records. Header record
 * 283 carries the theme type, name, depth, null handling, labels, precision and an optional flag.
 * It is followed by one settings record chosen by the theme type value, with values 0 to 4 mapping
 * to records 298 to 302. readFields checks that the record found matches the theme and fails with
 * ErrorLoadingMap otherwise; writeFields emits the same layout.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.enums.MapEnums;

import java.awt.Color;

public class MapStyle
{
    boolean enabled;
    String name;
    MapEnums.ThemeType themeType;
    
    /**
     * Used only when the theme type value is 0, together with distributionParam, distributionFlag
     * and the two colors.
     */
    MapEnums.DistributionMethod distributionMethod;
    int distributionParam;
    boolean distributionFlag;
    Color lowColor, highColor;
    
    /**
     * Used only for theme type value 1.
     */
    int rangeCount;
    
    /**
     * Set only for theme type value 2, so it stays null after loading any other theme.
     */
    MapSymbolStyle symbolStyle;
    
    /**
     * markerSize and markerFlag are used only for theme type value 3.
     */
    int markerSize;
    boolean markerFlag;
    
    /**
     * Used only for theme type value 4.
     */
    int gridSize;

    boolean includeNulls;
    int themeDepth;
    String lowLabel, highLabel;
    boolean optionalFlag;
    /**
     * Read with readCount and written with writeCount, unlike the other integers, so both sides
     * must keep that pairing.
     */
    int precision;
    
    public static MapStyle load(final ITslvInputRecordArchive ia, final ReportDefinition rd) throws SaveLoadException {
        final MapStyle mapFormat = new MapStyle();
        mapFormat.readFields(ia, rd);
        return mapFormat;
    }
    
    private void readFields(final ITslvInputRecordArchive ia, final ReportDefinition rd) throws SaveLoadException {
        ia.startRecord(283, 1792, 183);
        this.themeType = MapEnums.ThemeType.fromInt(ia.loadInt32());
        this.name = ia.loadString();
        this.themeDepth = ia.loadInt32();
        this.includeNulls = ia.loadBoolean();
        this.lowLabel = ia.loadString();
        this.highLabel = ia.loadString();
        this.precision = ia.readCount();
        // older archives end the record before this flag
        if (ia.getRemainingRecordLength() > 0) {
            this.optionalFlag = ia.loadBoolean();
        }
        ia.endRecord();
        // the next record holds the settings of the theme type
        final RecordInfo recordInfo = new RecordInfo();
        // Reads the type of the following record so it can be checked against the theme before any
        // contents are read. The loads below then come from that record.
        final RecordType nextRecordType = ia.readRecordType(recordInfo);
        // A theme type outside 0 to 4 has no settings record, so loading fails.
        switch (this.themeType.value()) {
            // Example: theme value 0 requires record 298 and reads the distribution method,
            // parameter and flag, then the high color before the low color, the same order
            // writeFields uses.
            case 0:
                if (nextRecordType.typeId != 298) {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.distributionMethod = MapEnums.DistributionMethod.fromInt(ia.loadInt32());
                this.distributionParam = ia.loadInt32();
                this.distributionFlag = ia.loadBoolean();
                this.highColor = ia.loadColor();
                this.lowColor = ia.loadColor();
                ia.endRecord();
                break;
            case 1:
                if (nextRecordType.typeId != 299) {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.rangeCount = ia.loadInt32();
                ia.endRecord();
                break;
            case 2:
                if (nextRecordType.typeId != 300) {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                (this.symbolStyle = new MapSymbolStyle()).readFrom(ia, rd);
                break;
            case 3:
                if (nextRecordType.typeId != 301) {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.markerSize = ia.loadInt32();
                this.markerFlag = ia.loadBoolean();
                ia.endRecord();
                break;
            case 4:
                if (nextRecordType.typeId != 302) {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.gridSize = ia.loadInt32();
                ia.endRecord();
                break;
            default:
                throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
        }
    }
    
    public void writeFields(final ITslvOutputRecordArchive oa, final ReportDefinition rd) throws ArchiveException {
        // Always writes optionalFlag, so archives written here carry the flag that readFields
        // treats as optional.
        oa.startRecord(283, 1792, 4);
        oa.storeInt32(this.themeType.value());
        oa.storeString(this.name);
        oa.storeInt32(this.themeDepth);
        oa.storeBoolean(this.includeNulls);
        oa.storeString(this.lowLabel);
        oa.storeString(this.highLabel);
        oa.writeCount(this.precision);
        oa.storeBoolean(this.optionalFlag);
        oa.endRecord();
        switch (this.themeType.value()) {
            case 0:
                oa.startRecord(298, 1792, 4);
                oa.storeInt32(this.distributionMethod.value());
                oa.storeInt32(this.distributionParam);
                oa.storeBoolean(this.distributionFlag);
                oa.storeColor(this.highColor);
                oa.storeColor(this.lowColor);
                oa.endRecord();
                break;
            case 1:
                oa.startRecord(299, 1792, 4);
                oa.storeInt32(this.rangeCount);
                oa.endRecord();
                break;
            case 2:
                // The record opened here is ended by MapSymbolStyle.writeTo.
                oa.startRecord(300, 1792, 4);
                this.symbolStyle.writeTo(oa, rd);
                break;
            case 3:
                oa.startRecord(301, 1792, 4);
                oa.storeInt32(this.markerSize);
                oa.storeBoolean(this.markerFlag);
                oa.endRecord();
                break;
            case 4:
                oa.startRecord(302, 1792, 4);
                oa.storeInt32(this.gridSize);
                oa.endRecord();
                break;
        }
    }
}
