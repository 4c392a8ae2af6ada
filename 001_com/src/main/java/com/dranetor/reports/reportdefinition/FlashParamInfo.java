/*
 * Holds a named parameter with two integer values and reads or writes it in two forms. In a record
 * archive it is its own record (load, loadRecord and the record save); in a general archive it is
 * three plain fields (the other save and load). Each pair writes and reads name, primary and
 * secondary in that order, with the numbers as unsigned 16-bit values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class FlashParamInfo
{
    private String name;
    int primary;
    int secondary;

    public static FlashParamInfo create()
    {
        return new FlashParamInfo();
    }

    public static FlashParamInfo create(String name, int primary, int secondary)
    {
        return new FlashParamInfo(name,primary, secondary);
    }

    /**
     * Defaults are an empty name and zeros, which loading then overwrites.
     */
    private FlashParamInfo()
    {
        this.name = "";
        this.primary = 0;
        this.secondary = 0;
    }

    private FlashParamInfo(String name, int primary,  int secondary)
    {
        this.name = name;
        this.primary = primary;
        this.secondary = secondary;
    }


 
    static FlashParamInfo load(ITslvInputRecordArchive recordArchive, ReportDocument readingProductLocale, Section section)
    throws SaveLoadException, ArchiveException
    {
        // Builds a default instance and fills it from the next record.
        FlashParamInfo fParamInfo = new FlashParamInfo();
        fParamInfo.loadRecord(recordArchive, readingProductLocale, section);
        return fParamInfo;
    }
    
      void loadRecord(ITslvInputRecordArchive recordArchive, ReportDocument readingProductLocale, Section section)
    throws SaveLoadException, ArchiveException
    {
        // The record header is read first. The fields follow in the order the record save writes
        // them, and any bytes left in the record are skipped so the archive ends up after it.
        recordArchive.loadNextRecord(8725, 3072, 8003);
        this.name = recordArchive.loadString();
        this.primary = recordArchive.loadInt16u();
        this.secondary = recordArchive.loadInt16u();        
        recordArchive.skipRestOfRecord();
    }

    public void save(ITslvOutputRecordArchive wtArchive) throws SaveLoadException, ArchiveException
    {
        // The record wraps the three fields so that loadRecord can find the record and move past
        // it.
        wtArchive.startRecord(8725, 3072, 2);
        wtArchive.storeString(this.name);
        wtArchive.storeInt16u(this.primary);
        wtArchive.storeInt16u(this.secondary);
        wtArchive.endRecord();
    }


    public String getName() {
        return name;
    }

    public int getPrimary() {
        return primary;
    }

    public int getSecondary() {
        return secondary;
    }
    
    public void setName (String name) {
        this.name = name;
    }


    /**
     * @param primary The primary to set.
     */
    public void setPrimary(int primary) {
        this.primary = primary;
    }
    
  
    /**
     * @param secondary The secondary to set.
     */
    public void setSecondary(int secondary) {
        this.secondary = secondary;
    }
    
    
    public void save(IOutputArchive archive) throws ArchiveException
   
    {
        // No record header is written here, so this form must be read with load(IInputArchive),
        // not with loadRecord.
        archive.storeString(name);
        archive.storeInt16u(primary);
        archive.storeInt16u(secondary);
    }
 

    public void load(IInputArchive archive) throws SaveLoadException
    { 
        name = archive.loadString();
        primary = archive.loadInt16u();
        secondary = archive.loadInt16u();
    }

}
