package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * ReportFormatInfoBase
 * 
 * Base class for report format info.
 * 
 */
public abstract class ReportFormatInfoBase {

	private final IReportDefinition reportDefinition;
	protected final boolean flagged;
	
	/**
	 * Shared with every section info built by subclasses, so entries added by one section are seen
	 * by all.
	 */
	protected final Map<ReportObject, ReportObjectFormatInfo> reportObjectInfos = new HashMap<>();
   protected Map<Section, SectionFormatInfo> sectionInfos;
    /**
     * Built on first use and keyed by identity, so two equal but distinct subreport objects get
     * separate entries.
     */
    private Map<SubreportObject, ReportFormatInfo> subreportInfos = null;

    /**
     * Whether a formatted page is shrunk to the height of its content; no report setting asks for
     * it, so pages keep the printable size.
     */
    private final boolean shrinkPageToContent = false;
	
    public ReportFormatInfoBase(IReportDefinition reportDefinition, boolean flag) {
       sectionInfos = new HashMap<>();
       flagged = flag;
       this.reportDefinition = reportDefinition;
        
	   // Calls the subclass before its own constructor has run, so subclass fields are still
	   // default values here.
	   createSectionInfos();
	}
    
    public ReportFormatInfoBase(IReportDefinition reportDefinition) {
        this(reportDefinition, true);
     }
	
	/** Creates the section format info objects. */
	protected abstract void createSectionInfos();
	
	/** the report definition */
	public IReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	/** Returns the section format information for a section. */ 
	public SectionFormatInfo getSectionInfo(Section section) {
		return sectionInfos.get(section);
	}

	/** Returns the report object format information for a report object. */
	public ReportObjectFormatInfo getReportObjectInfo(ReportObject obj) {
		return reportObjectInfos.get(obj);	
	}
	
	/** Returns the report format information of a subreport. */ 
	public ReportFormatInfo getSubreportInfo(SubreportObject subreportObject) {
	    if (subreportInfos == null) {
	        subreportInfos = new IdentityHashMap<>();
	    }
        
	    ReportFormatInfo subreportInfo = subreportInfos.get(subreportObject);
	    if (subreportInfo == null) {
	        // Subreport infos always use the one-argument constructor, so they are flagged
	        // whatever this report's flag is.
	        subreportInfo = new ReportFormatInfo(subreportObject.getSubreportDefinition());
	        subreportInfos.put(subreportObject, subreportInfo);
	    }
        
        return subreportInfo;
    }
    
    /** Returns the group region flags. */
    public abstract boolean[] getGroupRegionFlags();
    
    /** Returns whether any group region flag is set. */
    public abstract boolean isFlagged();
    
    /** Returns the flag of the report definition. */
   public abstract boolean getDefinitionFlag();
   
   /**
    * Whether the paginator must count all pages before it can finish one. The format info does not
    * know which formulas print the total page count, so it always asks for the count.
    */
   public boolean needsTotalPageCount() {
      return true;
   }

   /** Whether a formatted page is shrunk to the height of its content. */
   public boolean shrinksPageToContent() {
      return this.shrinkPageToContent;
   }

   /* Returns the flag passed to the constructor. */
   public boolean isFlaggedBase() {
      return this.flagged;
   }

   /**
    * Whether each page is sized to the one section being formatted (the area formatter then takes
    * the current section's own height as its maximum). A whole report is not; a report part is.
    */
   public boolean isSectionSized() {
      return false;
   }
}
