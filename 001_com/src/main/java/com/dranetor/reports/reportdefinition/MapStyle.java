/*
 * Reads and writes a map's display style as archive records: a main 0x220F record with the theme
 * and legend settings, then one theme record whose id and contents depend on the theme value. load
 * creates a style and fills it through loadFields, and save writes the same fields in the same
 * order, so a change on one side needs the same change on the other. Only the fields of the chosen
 * theme are read. The rest keep their defaults of null, zero or false.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.enums.MapEnums;

import java.awt.Color;

public class MapStyle
{   
    public static MapStyle load(ITslvInputRecordArchive inputRA, ReportDefinitionModel archiveContext)
        throws SaveLoadException
    {
        MapStyle mapStyle = new MapStyle();
        // load always returns a new style. It throws instead when the theme record does not match
        // the theme value.
        mapStyle.loadFields(inputRA, archiveContext);
        return mapStyle;
    }
    
    private void loadFields(ITslvInputRecordArchive inputRA, ReportDefinitionModel archiveContext)
        throws SaveLoadException
    {
        // This expects the main 0x220F record, and the fields below are read in the order save
        // stores them.
        inputRA.loadNextRecord(0x220F, 0x0C00, 0x214D);  

        // The theme value drives the switch below, so it is read before any theme record.
        this.themeType = MapEnums.ThemeType.fromInt(inputRA.loadInt16u());
        this.name = inputRA.loadString();
        this.precision = inputRA.loadInt16u();
        this.reverseOrder = inputRA.loadBoolean();
        this.legendTitle = inputRA.loadString();
        this.legendCaption = inputRA.loadString();
        this.enumValue = inputRA.loadEnum();
        
        // autoRange is optional in the record; it stays false when missing.
        if(inputRA.getNBytesLeftInRecord() > 0)
        {
            this.autoRange = inputRA.loadBoolean();
        }
        
        // Any bytes left after autoRange are skipped, so the next read starts at the theme record.
        inputRA.skipRestOfRecord();
        
        // we expect one of the next class of records:
        RecordInfo subRecord_recordInfo = new RecordInfo();
        // loadAnyRecord accepts whichever record comes next and fills its info, so its id can be
        // checked against the theme value below.
        RecordType typeOfRecord = inputRA.loadAnyRecord(subRecord_recordInfo);
        // Theme values 0 to 4 each require their matching record id, 0x2210 to 0x2214; a mismatch
        // throws. Any other theme value throws as well.
        switch(themeType.value())
        {
            case 0:
                if(typeOfRecord.id != 0x2210)
                    throw new SaveLoadException("JRC00001240", "", ReportDefinitionResources.getFactory() , "ErrorLoadingMap");
                
                // The colours are read low first, then high, the same order save writes them.
                this.distributionMethod = MapEnums.DistributionMethod.fromInt(inputRA.loadInt16u());
                this.classCount = inputRA.loadInt16u();
                this.useNullColour = inputRA.loadBoolean();
                this.lowColour = inputRA.loadColour();
                this.highColour = inputRA.loadColour();
                inputRA.skipRestOfRecord();
                break;
            
            case 1:
                if(typeOfRecord.id != 0x2211)
                    throw new SaveLoadException("JRC00001241", "", ReportDefinitionResources.getFactory() , "ErrorLoadingMap");
                
                this.symbolSize = inputRA.loadInt16u();
                inputRA.skipRestOfRecord();
                break;
                
            case 2:
                if(typeOfRecord.id != 0x2212)
                    throw new SaveLoadException("JRC00001242", "", ReportDefinitionResources.getFactory() , "ErrorLoadingMap");
                
                // For theme 2, MapSymbolStyle reads the record contents and skips the rest of the
                // record itself.
                this.symbolStyle = new MapSymbolStyle();
                this.symbolStyle.load(inputRA, archiveContext);                
                break;
                
            case 3:
                if(typeOfRecord.id != 0x2213)
                    throw new SaveLoadException("JRC00001243", "", ReportDefinitionResources.getFactory() , "ErrorLoadingMap");
                
                this.lineWidth = inputRA.loadInt16u();
                this.showLegend = inputRA.loadBoolean();
                inputRA.skipRestOfRecord();
                break;
                
            case 4:
                if(typeOfRecord.id != 0x2214)
                    throw new SaveLoadException("JRC00001244", "", ReportDefinitionResources.getFactory() , "ErrorLoadingMap");
                
                this.rangeCount = inputRA.loadInt16u();
                inputRA.skipRestOfRecord();
                break;

            default:
                // Unlike the mismatch errors above, this error carries no fmei code or extra info.
                throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
        }

    }    
    
    // data members
    MapEnums.ThemeType                  themeType;
    String                              name;
    int                                 precision;
    boolean                             reverseOrder;
    String                              legendTitle, legendCaption;
    int                                 enumValue;
    boolean                             autoRange;

    /**
     * The fields from here down belong to the theme records. Each theme reads and writes only its
     * own.
     */
    MapEnums.DistributionMethod         distributionMethod;
    int                                 classCount;
    boolean                             useNullColour;
    Color                               highColour, lowColour;
    int                                 symbolSize;
    MapSymbolStyle                      symbolStyle;
    int                                 lineWidth;  
    boolean                             showLegend, enabled;
    int                                 rangeCount;
    
    public void save(ITslvOutputRecordArchive oa, ReportDefinitionModel archiveContext)
        throws ArchiveException
    {
        // autoRange is always written, although loadFields treats it as optional.
        oa.startRecord(0x220F, (short)3072, 4);
        oa.storeInt16u(themeType.value());
        oa.storeString(name);
        oa.storeInt16u(precision);
        oa.storeBoolean(reverseOrder);
        oa.storeString(legendTitle);
        oa.storeString(legendCaption);
        oa.storeEnum(enumValue);
        oa.storeBoolean(autoRange);
        oa.endRecord();
        
        // we use one of the next class of records:
        switch(themeType.value())
        {
            // Theme values 0 to 4 each write the record id that loadFields checks for them, and
            // that record holds only that theme's fields.
            case 0:
                oa.startRecord(0x2210, (short)3072, 4);
                oa.storeInt16u(distributionMethod.value());
                oa.storeInt16u(classCount);
                oa.storeBoolean(useNullColour);
                oa.storeColour(lowColour);
                oa.storeColour(highColour);
                oa.endRecord();
                break;
            
            case 1:
                oa.startRecord(0x2211, (short)3072, 4);
                oa.storeInt16u(symbolSize);
                oa.endRecord();
                break;
            
            case 2:
                oa.startRecord(0x2212, (short)3072, 4);
                // symbolStyle.save ends the record itself, so no endRecord is needed here.
                this.symbolStyle.save(oa, archiveContext);
                break;
                
            case 3:
                oa.startRecord(0x2213, (short)3072, 4);
                oa.storeInt16u(lineWidth);
                oa.storeBoolean(showLegend);
                oa.endRecord();
                break;
                
            case 4:
                oa.startRecord(0x2214, (short)3072, 4);
                oa.storeInt16u(rangeCount);
                oa.endRecord();
                break;
        }
    }
}
