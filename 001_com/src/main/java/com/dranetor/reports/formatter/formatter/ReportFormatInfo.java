package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;

/**
 * ReportFormatInfo
 * 
 * This class provides information needed by the formatter to format sections and
 * report objects.
 * 
 */
public final class ReportFormatInfo extends ReportFormatInfoBase {
    
    /** The number of group regions. */
    private final int groupCount;
    
    /** The group region flags: keep the group together (SectionPositionTracker moves a page break back to the start
     * of a flagged group). */
    private final boolean[] groupFlags;
    
    /** Whether any group region flag is set. */
    private final boolean hasGroupFlag;
    
    /** The flag of the report definition. */
    private final boolean definitionFlag;

    /** Creates a new instance of the class. */
    public ReportFormatInfo(IReportDefinition rpt, boolean flag) {
       // The base constructor calls createSectionInfos before the fields below are set, so that
       // method must not read them.
       super(rpt, flag);
       
	   // Assumes getGroupRegion accepts each index from 0 up to the number of group area pairs.
	   this.groupCount = ReportHelper.getGroupAreaPairs(rpt).size();
	   this.groupFlags = new boolean[this.groupCount];
       boolean hasFlag = false;
	   for (int i=0; i < this.groupCount; ++i) {
         IGroupRegion region = rpt.getGroupRegion(i);
         // hasGroupFlag stays true once any region is flagged.
         this.groupFlags[i] = region.isKeepTogether();
         if (this.groupFlags[i]) {
            hasFlag = true;
         }
       }
       this.hasGroupFlag = hasFlag;
       this.definitionFlag = rpt.isDirty();
    }

    /** Creates a new instance of the class. */
    public ReportFormatInfo(IReportDefinition rpt) {
        this(rpt, true);
    }
    
    /** Creates the section format info objects. */
    @Override
    protected void createSectionInfos() {
        for (Section section : getReportDefinition().getSections()) {
            // Every section info gets the same shared report object map and the constructor flag.
            SectionFormatInfo sectionInfo = new SectionFormatInfo(section, reportObjectInfos, flagged);
            sectionInfos.put(section, sectionInfo);
        }
    }

    /** Returns the group region flags. */
    @Override
    public boolean[] getGroupRegionFlags() {
        // Returns the internal array itself, so a caller that writes to it changes this object.
        return this.groupFlags;
    }
    
    /** Returns whether any group region flag is set. */
    @Override
    public boolean isFlagged() {
       // Reports whether any group region is flagged, not the constructor flag; that one is in
       // isFlaggedBase.
       return this.hasGroupFlag;
    }
    
    /** Returns the number of group regions. */
    public int getGroupCount() {
       return this.groupCount;
    }
    
    /** Returns the flag of the report definition. */
    @Override
    public boolean getDefinitionFlag() {
       return this.definitionFlag;
    }
}
