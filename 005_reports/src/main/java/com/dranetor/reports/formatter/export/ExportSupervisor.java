/*
 * Finds, loads and runs report exporters. Candidate class names come from the constructor and from
 * jar files in the working directory; each name is instantiated and sorted into format exporters
 * or destination exporters. Every format an exporter offers is mapped back to that exporter, so a
 * caller can pick one format and one destination by name, or pass an exporter straight to
 * setExporter. An export needs both picks: startExport links the format exporter to the
 * destination and starts it once, the page methods feed each formatted page of a session through
 * exportObject, and stopExport ends the run only in the mode that began it.
 */
package com.dranetor.reports.formatter.export;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.dataengine.RowSource;
import com.dranetor.reports.exportinterface.ICommonPageExportFormatOptions;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.IExporter;
import com.dranetor.reports.exportinterface.IFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IPageRange;
import com.dranetor.reports.exportinterface.exceptions.ExportDestinationNotInitializedException;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.ExportFormatterNotInitializedException;
import com.dranetor.reports.exportinterface.exceptions.NoPageFormatterException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportFormatException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.lightmodel.ModellerAdapter;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPageInfo;
import com.dranetor.reports.formatter.formatter.paginator.FormatterSession;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ExportSupervisor implements ExportManager
{

    /**
     * Fully qualified names to try in loadExporters: the constructor's defaults plus any names
     * findExporterClassNames adds, kept free of duplicates by a contains check.
     */
    private List exporterClassNames;
    /**
     * Session of the last page export; exportObject reads its parameter set, so a later standalone
     * object export reuses the session of the previous page run.
     */
    private FormatterSession pageFormatter;
    /**
     * Set only by loadExporters; the getters and loadFormats use it to load lazily.
     */
    private boolean exportersLoaded;
    /**
     * Set only by the two name getters after loadFormats runs, so a later loadFormats call made
     * directly still refreshes the maps.
     */
    private boolean formatsLoaded;
    public List destinationExporters;
    public List formatExporters;
    
    /**
     * Active pair used by startExport; chosen by setDestinationFormat/setExportFormat or by
     * setExporter.
     */
    IExporter destinationExporter;
    IExporter formatExporter;
	/**
	 * Maps each offered format object to the exporter that offers it; a format equal to one
	 * already present replaces that entry's exporter.
	 */
	HashMap exportFormats;
	HashMap destinationFormats;
    
	/**
	 * Modes recorded in exportMode so nested calls cannot stop a run they did not start.
	 */
	private static int PAGES_MODE = 0;
	private static int OBJECT_MODE = 1;
	
	/**
	 * Mode passed to the startExport call that actually began the current run.
	 */
	private int exportMode;
    /**
     * True between the first startExport and the matching stopExport; nested starts are ignored
     * while it is set.
     */
    private boolean exporting;
    
    protected final ILoggerService logger = new LoggerServiceProvider();
    
    /**
     * Shared buffer of the logger; the debug messages in this class append to the alternate one
     * and hand it straight to the logger.
     */
    public StringBuffer getStringBuffer()
    {
    	return this.logger.getSharedStringBuffer().getBuffer();
    }
    public StringBuffer getAltStringBuffer()
    {
    	return this.logger.getSharedStringBuffer().getAltBuffer();
    }
    
    /**
     * Registers three built-in exporter class names; jar scanning later adds more.
     */
    public ExportSupervisor()
    {
      this.exporterClassNames = new ArrayList();
      this.exportersLoaded = false;
      this.formatsLoaded = false;
      this.destinationExporters = new ArrayList();
      this.formatExporters = new ArrayList();
  	  this.destinationExporter = null;
  	  this.formatExporter = null;
  	  this.exportFormats = new HashMap();
  	  this.destinationFormats = new HashMap();
  	  
  	  this.exportMode = PAGES_MODE;
      this.exporting = false;
      
      this.logger.setLogger(this.getClass());
      this.logger.logDebugMessage(new StringBuffer("Export Supervisor: constructor ").toString());      
      
      // These are only names; nothing is loaded until loadExporters.
      this.exporterClassNames.add(new String("com.dranetor.reports.exporters.format.page.rtf.RTFExporter"));
      this.exporterClassNames.add(new String("com.dranetor.reports.exporters.format.page.pdf.PDFExporter"));
      this.exporterClassNames.add(new String("com.dranetor.reports.exporters.destination.disk.DiskExporter"));
    
    }
    
    /**
     * Registers only the given class name, though findExporterClassNames still adds names found in
     * jar files when exporters load.
     */
    public ExportSupervisor(String className)
    {
    	this.exporterClassNames = new ArrayList();
        this.exportersLoaded = false;
        this.formatsLoaded = false;
        this.destinationExporters = new ArrayList();
        this.formatExporters = new ArrayList();
    	this.destinationExporter = null;
    	this.formatExporter = null;
    	this.exportFormats = new HashMap();
    	this.destinationFormats = new HashMap();
    	
    	this.exportMode = PAGES_MODE;
        this.exporting = false;
    	
    	this.logger.setLogger(this.getClass());
      	if (this.logger.isEnabled(LogLevel.DEBUG))
      	{
          this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: constructor exporter class names").append(className));
        }
      	this.exporterClassNames.add(className);
    }
    
    /**
     * Scans the working directory for jars accepted by ExporterJarFilter and adds every entry
     * whose name ends in "Exporter.class" as a class name, then returns the total count, defaults
     * included.
     */
    public int findExporterClassNames() 
    {
      JarFile jfile;
      Object jfileEntries;
      File dir;
      File jFiles[];
      int results;
  
      this.logger.logDebugMessage("Export Supervisor: loading available exporter class names");  
      results = 0;
      
      if (this.logger.isEnabled(LogLevel.DEBUG))
        this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: number of default exporter class names:").append(this.exporterClassNames.size()));
      
      // Relative to the process working directory, so which exporters are found depends on where
      // the program was started.
      dir = new File(".");
      if(!dir.exists())
      {
    	  // Returns 0 here even though the default names are still registered.
    	  return results;
      }
      if (this.logger.isEnabled(LogLevel.DEBUG))
          this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: current directory name:").append(dir.getAbsolutePath()));
      jFiles = dir.listFiles(new ExporterJarFilter());
      for(int i = 0; i < jFiles.length; i++)
        if(!jFiles[i].isDirectory())
        {
          jfile = null;
          try
          {
            // A file that cannot be opened as a jar is skipped, not reported.
            jfile = new JarFile(jFiles[i]);
          }
          catch(Exception excp)
          {
            continue;
          }
          // Walks every entry; the loop exits only when the enumeration is empty.
          jfileEntries = jfile.entries();
          do
          {
            if(!((Enumeration) (jfileEntries)).hasMoreElements())
              break;
            String entryName = ((JarEntry)((Enumeration) (jfileEntries)).nextElement()).getName();

            if(entryName.endsWith("Exporter.class"))
              try
              {
                // turn the entry path into a class name and drop the ".class" suffix
                StringBuffer sb = new StringBuffer(StringUtil.replaceAll(entryName, "/", "."));
                // Dot replacement keeps the length, so cutting 6 characters drops ".class":
                // "a/b/PDFExporter.class" becomes "a.b.PDFExporter".
                sb.setLength(entryName.length() - 6);
                entryName = sb.toString();
                // A name already listed, such as a default also packed in a jar, is not added
                // twice.
                if(!this.exporterClassNames.contains(entryName))
                {
                  this.exporterClassNames.add(entryName);
                  if(this.logger.isEnabled(LogLevel.DEBUG))
                     this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: adding exporter class name:").append(entryName));
                }
              }
              catch (Exception exception) { }
          } while(true);
          try { jfile.close(); } catch (Exception exception) { }
        }
        if(this.logger.isEnabled(LogLevel.DEBUG))
          this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: total number of exporter class names:").append(exporterClassNames.size()));
        // Counts all names, not only the ones found in jars.
        results = this.exporterClassNames.size();
        return results;
    }
    
    /**
     * Rebuilds the format-to-exporter maps from the loaded exporters, loading them first if
     * needed; with exporters already loaded the maps are cleared before refilling.
     */
    public void loadFormats()
    {
    	this.logger.logInfo((new StringBuffer("Export Supervisor: loading available export & destination formats")).toString());
    	if (!exportersLoaded)
    		this.loadExporters();
    	else
    	{
    		this.exportFormats.clear();
    		this.destinationFormats.clear();
    	}
    	
      	// Null entries are skipped; each exporter contributes getFormatCount formats, indexed from
      	// 0.
      	for (int i = 0; i < this.formatExporters.size(); i++)
      	{
      		IExporter formatExporter = (IExporter) this.formatExporters.get(i);
      		
    		if (formatExporter != null)
    		{
    			for (int j = 0; j < formatExporter.getFormatCount(); j++)
    			{
    				IFormat iFmt = formatExporter.getNthExportFormat(j);
    				
    				// Keyed by the format object, so names are later matched by scanning keys, not
    				// by lookup.
    				this.exportFormats.put(iFmt, formatExporter);
    			}
    		}
      	}
      	
      	for (int i = 0; i < this.destinationExporters.size(); i++)
      	{
      		IExporter destExporter = (IExporter) this.destinationExporters.get(i);
      		
    		if (destExporter != null)
    		{
    			for (int j = 0; j < destExporter.getFormatCount(); j++)
    			{
    				IFormat iFmt = destExporter.getNthExportFormat(j);
    				
    				this.destinationFormats.put(iFmt, destExporter);
    			}
    		}
      	}
      	
    	if (this.logger.isEnabled(LogLevel.DEBUG))
    	{
    		this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: number of destination formats:").append(this.destinationFormats.size()));
    	}
    	
    	if (this.logger.isEnabled(LogLevel.DEBUG))
    	{
    		this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: number of export formats:").append(this.exportFormats.size()));
    	}
    	
    		
    }
    
    /**
     * loads exporter objects
     */
    public void loadExporters()
    {
      Iterator ite;
      
      this.logger.logInfo((new StringBuffer("Export Supervisor: loading available exporters")).toString());
      
      this.findExporterClassNames();
     
      this.destinationExporters.clear();
      this.formatExporters.clear();
      
      for (ite = this.exporterClassNames.iterator(); ite.hasNext();)
      {
        String className = (String) ite.next();
        IExporter exporter = this.loadExporter(className);
        // An exporter is kept only if it instantiates, initExport(1) returns true and its major
        // version is at least 1; the && order means initExport runs only on a non-null exporter.
        if (exporter != null && exporter.initExport(1)&& exporter.getVersion().getMajorVersion() >= 1)
        {
        	// Anything that is not an IFormatExporter is treated as a destination exporter.
        	if (exporter instanceof IFormatExporter)
        		this.formatExporters.add(exporter);
        	else
        		this.destinationExporters.add(exporter);
        }
      }
      
      // Set even when no exporter loaded, so getters return empty lists without retrying.
      this.exportersLoaded = true;
      if (this.logger.isEnabled(LogLevel.DEBUG))
      {
        this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: number of destination exporters:").append(this.destinationExporters.size()));
      }
      
      if (this.logger.isEnabled(LogLevel.DEBUG))
      {
        this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: number of format exporters:").append(this.formatExporters.size()));
      }
    }
    
    /**
     * Loads formats on first call only, then lists the name of every destination format; order
     * follows HashMap iteration and is not fixed.
     */
    public List getDestinationFormatNames()
    {
    	List destinationFormatNames;
    	IFormat currentdestinationFormat;
    	Set ds;
        
    	if (!this.formatsLoaded)
    	{
    		this.loadFormats();
    		this.formatsLoaded = true;
    	}
    	
      	destinationFormatNames = new ArrayList();
      	
      	ds = this.destinationFormats.keySet();
      	Iterator iter = ds.iterator();
      	
      	// Each format's name is added in the loop's update step, after the body has fetched the
      	// format.
      	for (Iterator iterator = ds.iterator(); iterator.hasNext(); destinationFormatNames.add(currentdestinationFormat.getFormatName()))
      		currentdestinationFormat = (IFormat)iterator.next();
      	
      	return destinationFormatNames;
    }
    
    /**
     * Same lazy loading as getDestinationFormatNames; every key in exportFormats must be an
     * IExportFormat or the cast throws ClassCastException.
     */
    public List getExportFormatNames()
    {
    	List exportFormatNames;
    	IExportFormat currentExpFormat;
    	
    	if (!this.formatsLoaded)
    	{
    		this.loadFormats();
    		this.formatsLoaded = true;
    	}
    	
      	exportFormatNames = new ArrayList();
      	
      	for (Iterator iterator = this.exportFormats.keySet().iterator(); iterator.hasNext(); exportFormatNames.add(currentExpFormat.getFormatName()))
      		currentExpFormat = (IExportFormat)iterator.next();
      	
      	return exportFormatNames;
    }
    
    /**
     * Returns the live list, so caller changes affect this supervisor.
     */
    public List getFormatExporters()
    {
    	if (!this.exportersLoaded)
    		this.loadExporters();
      	return formatExporters;
    }
    
    public List getDestinationExporters()
    {
    	if (!this.exportersLoaded)
    		this.loadExporters();
    	return destinationExporters;
    }
    
	/**
	 * Instantiates the named class through its no-argument constructor; any failure, including a
	 * class that is not an IExporter, is logged and yields null.
	 */
	public IExporter loadExporter(String className)
    {
       Class eClass;
       IExporter exporter;

       this.logger.logInfo((new StringBuffer("Export Supervisor: loading exporter ")).append(className).toString());
       eClass = null;
       exporter = null;
 
       try
       {
         ClassLoader classLoader = new ExporterClassLoader(this);
         // Class.forName resolves through the caller's class loader; the ExporterClassLoader
         // created above is not passed to it.
         eClass = Class.forName(className);
         exporter = (IExporter) eClass.newInstance();		  
         return exporter;
       }
       catch(Exception e)
       {
        if(this.logger.isEnabled(LogLevel.ERROR))
          this.logger.logThrowable((new StringBuffer("Export Supervisor: fail to load exporter ")).append(className).toString(), e);
       }
       return null;
    }
   
    /**
     * Scans the loaded export formats for the first with an equal name and makes its exporter the
     * active format exporter; formats must already be loaded, since this method does not load them
     * and otherwise returns null.
     */
    public IExportFormat setExportFormat(String eFmtName)
    {
    	if (this.logger.isEnabled(LogLevel.INFO))
    		this.logger.logInfo((new StringBuffer("Export Supervisor: seting export format ")).append(eFmtName).toString());
    	
    	for (Iterator i = this.exportFormats.keySet().iterator(); i.hasNext();)
    	{
    		IExportFormat exportFormat = (IExportFormat) i.next();
    		// Objects.equals lets a null name match a format whose name is also null.
    		if (Objects.equals(exportFormat.getFormatName(), eFmtName))
    		{
    			this.formatExporter = (IExporter) exportFormats.get(exportFormat);
    			return exportFormat;
    		}
    	}
    	
    	if (this.logger.isEnabled(LogLevel.WARN))
    		this.logger.logWarning((new StringBuffer("Export Supervisor: format exporter for the format ")).append(eFmtName).append("was not found").toString());
    	
    	// The active format exporter is left unchanged when no name matches.
    	return null;
    }
    
    /**
     * Same lookup as setExportFormat, over destination formats; it sets the active destination
     * exporter on a match and returns null otherwise.
     */
    public IFormat setDestinationFormat(String dName)
    {
    	if (this.logger.isEnabled(LogLevel.INFO))
    		this.logger.logInfo((new StringBuffer("Export Supervisor: seting destination format ")).append(dName).toString());

   	
    	for (Iterator i = this.destinationFormats.keySet().iterator(); i.hasNext();)
    	{
    		IFormat destFormat = (IFormat) i.next();
    		if (Objects.equals(destFormat.getFormatName(), dName))
    		{
    			this.destinationExporter = (IExporter) this.destinationFormats.get(destFormat);
    			return destFormat;
    		}
    	}
    	if (this.logger.isEnabled(LogLevel.WARN))
    		this.logger.logWarning((new StringBuffer("Export Supervisor: destination exporter for the format ")).append(dName).append("was not found").toString());
    	
    	return null;
    }
    
    public IExporter getDestinationExporter()
    {
    	return this.destinationExporter;
    }
    
    public IExporter getFormatExporter()
    {
    	return this.formatExporter;
    }
    
    /**
     * Prepares the exporter for the mode, with its own defaults if no options are given, then
     * installs it by type; an exporter of neither type is prepared but not stored.
     */
    public void setExporter(IExporter exporter, int mode, IExportFormatProperties eOptions) throws UnknownExportFormatException
    {
     this.logger.logInfo((new StringBuffer("Export Supervisor: setting exporter options")).toString());
     if(eOptions == null)
      eOptions = getDefaultFormatOptions(exporter, mode);
      
      // Runs before the type check, so a prepare failure leaves the previous exporter in place.
      exporter.prepareToExport(mode, eOptions);
      
      // Checked first, so an exporter implementing both interfaces becomes the destination.
      if(exporter instanceof IDestinationExporter){
        destinationExporter = exporter;
        this.logger.logDebugMessage((new StringBuffer("Export Supervisor: destination exporter is set")).toString());
      } else if(exporter instanceof IFormatExporter){
        formatExporter = exporter;
        this.logger.logDebugMessage((new StringBuffer("Export Supervisor: format exporter is set")).toString());
      }
    }
    
    /**
     * Requires both exporters; the checks run before the exporting test, so even a nested call
     * fails if either is unset.
     */
    protected void startExport(int mode) throws ExportException
    {
    	
    	 if(this.formatExporter == null)
    	 {
    		 throw new ExportFormatterNotInitializedException();
    	 }
    	 if(this.destinationExporter == null)
    	 {
    		 throw new ExportDestinationNotInitializedException();
    	 }
    	 
    	 if (!this.exporting)
    	 {
    		 this.logger.logDebugMessage(new StringBuffer("Export Supervisor: starting export").toString());
    		 ((IFormatExporter)formatExporter).setExportDestination((IDestinationExporter)destinationExporter);
    		 formatExporter.startExport();
    		 this.exportMode = mode;
    		 this.exporting = true;
    	 }
    }
    
    
    /**
     * Ends the run only for the mode that started it: a page export calls exportObject per page,
     * and that call's stopExport(OBJECT_MODE) is ignored while PAGES_MODE is active.
     */
    protected void stopExport(int mode) throws ExportException
    {    	
    	if (this.exporting & (this.exportMode == mode))
    	{
    		this.logger.logDebugMessage(new StringBuffer("Export Supervisor: stopping export").toString());
    		this.exporting = false;
	    	this.formatExporter.termExport();
    	}
    }
    
    /**
     * Starts a page-mode run, then formats and exports pages one by one while the session's
     * isPaginationDone returns true.
     */
    public void exportAllPages(FormatterSession formatterSession) throws ExportException {
    	
    	logger.logInfo(new StringBuffer("Export Supervisor: exporting all pages").toString());
    	
    	if(formatterSession == null)
    	{
    		logger.logError(new StringBuffer("Export Supervisor: page formatter is null").toString());
    		throw new NoPageFormatterException();
    	}
    	
    	this.pageFormatter = formatterSession;
    	// Outside the try, so if starting fails no stopExport runs.
    	this.startExport(PAGES_MODE);
      
    	// Counts pages handed to exportObject, from 1, for the log and error messages.
    	int pageCount = 1;
    	try
    	{
    		while (pageFormatter.isPaginationDone())
    		{
    			FormattedPageInfo pageInfo = this.pageFormatter.formatNextPage();
        		
    			if(logger.isEnabled(LogLevel.DEBUG))
    				logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: exporting page number ").append(pageCount));
    			this.exportObject(pageInfo);
    			pageCount++;
    		}
    	}
    	catch (CrystalException exc)
    	{
    		if(this.logger.isEnabled(LogLevel.ERROR))
    			this.logger.logThrowable(new StringBuffer("Export Supervisor: failed to export page ").append(pageCount).toString(), exc);
    		// CrystalException is wrapped; other exceptions pass unchanged, and the finally still
    		// ends the run.
    		throw new ExportException(exc);
    	}
    	finally
    	{
    		this.stopExport(PAGES_MODE);
    	}
    }
    
    /**
     * Exports only pages inside the requested ranges, falling back to all pages when no ranges are
     * given.
     */
    public void exportPageRanges(FormatterSession formatterSession, ICommonPageExportFormatOptions ceFmts) throws ExportException
    {
        int totalPageRanges;
        IPageRange range;
        Integer sVal;
        Integer eVal;
        Integer eVal_prev;
        SortedMap pageRanges;
        
    	this.logger.logInfo(new StringBuffer("Export Supervisor: exporting page ranges").toString());
    	
    	if(formatterSession == null)
    	{
    		this.logger.logError(new StringBuffer("Export Supervisor: page formatter is null").toString());
    		throw new NoPageFormatterException();
    	}

    	pageFormatter = formatterSession;
        if(ceFmts == null || ceFmts.getPageRangeCount() == 0)
        {
          exportAllPages(formatterSession);
          return;
        }
        
        this.logger.logInfo(new StringBuffer("Export Supervisor: exporting page ranges").toString());
        // Sorted by start page; invalid or null ranges are skipped, and for equal starts the later
        // end wins, so [3-5] and [3-8] give {3=8}.
        pageRanges = new TreeMap();
        totalPageRanges = ceFmts.getPageRangeCount();
        
        for (int i = 0; i < totalPageRanges; i++)
        {
          range = ceFmts.getNthPageRange(i);
          if(range == null)
            continue;
          
          if(range.getStartValue() > range.getEndValue())
          {
            if(this.logger.isEnabled(LogLevel.DEBUG))
              this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: ").append(i).append(" page range is wrong"));
          } else
          {
            sVal = Integer.valueOf(range.getStartValue());
            eVal = Integer.valueOf(range.getEndValue());
            eVal_prev = (Integer)pageRanges.get(sVal);
            if(this.logger.isEnabled(LogLevel.DEBUG))
              this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: ").append(i).append(" page range start: ").append(sVal).append(" page range end: ").append(eVal));
            // keep the widest range for each start page
            if(eVal_prev == null || eVal_prev.compareTo(eVal) < 0)
              pageRanges.put(sVal, eVal);
          }
        }
      
        // The map is built before starting, so a run never starts when the session is null.
        this.startExport(PAGES_MODE);        
        Integer currentObjectPageNumber;
        Integer currentObjectEndPageNumber = null;
        Integer currentObjectStartPageNumber = null;
        // Counts every formatted page from 1, exported or not, so logs report position in the
        // formatting sequence.
        int pageRangeCount = 1;
        
        try
        {
          while (this.pageFormatter.isPaginationDone())
          {
            FormattedPageInfo pageInfo = this.pageFormatter.formatNextPage();
            currentObjectPageNumber = Integer.valueOf(pageInfo.getPageNumber());
            
            // With no current range, picks the first range whose start is at least this page; for
            // {3=8, 10=12}, page 1 picks 3-8 but exports nothing until page 3.
            if(currentObjectStartPageNumber == null)
            {
              SortedMap tailSubMap = pageRanges.tailMap(currentObjectPageNumber);
              if(!tailSubMap.isEmpty())
              {
                currentObjectStartPageNumber = (Integer)tailSubMap.firstKey();
                currentObjectEndPageNumber = (Integer)pageRanges.get(currentObjectStartPageNumber);
              }
            }
            
            // A range whose start lies ahead is held until pagination reaches it.
            if(currentObjectStartPageNumber != null && currentObjectStartPageNumber.compareTo(currentObjectPageNumber) <= 0)
            {
              if(currentObjectStartPageNumber.compareTo(currentObjectPageNumber) <= 0 && currentObjectEndPageNumber.compareTo(currentObjectPageNumber) >= 0)
              {
                if(this.logger.isEnabled(LogLevel.DEBUG))
                  this.logger.logDebugMessage(getAltStringBuffer().append("Export Supervisor: exporting page number ").append(pageRangeCount));
                this.exportObject(pageInfo);
              }
              // The range is dropped only when the page number equals its end; at page 8 the next
              // page looks up again, so page 9 picks 10-12, and an overlapping {5=6} inside 3-8 is
              // never chosen because its start is behind.
              if(currentObjectEndPageNumber.compareTo(currentObjectPageNumber) == 0)
              {
                currentObjectStartPageNumber = null;
                currentObjectEndPageNumber = null;
              }
            }
				pageRangeCount++;
            }
        }
        catch (CrystalException exc)
		{
			if (this.logger.isEnabled(LogLevel.ERROR))
			    this.logger.logThrowable(new StringBuffer("Export Supervisor: failed to export page ").append(pageRangeCount).toString(), exc);
			throw new ExportException(exc);
		}
        finally
        {
          this.stopExport(PAGES_MODE);
        }
    }
    
    /**
     * Builds a content modeller for the node at the origin point, using the current session's
     * parameter set when one is known, and hands it to the format exporter.
     */
    public void exportObject(FormatNode po) throws ExportException
    {
        // Starts an object-mode run only when none is active; inside a page run this is a no-op.
        this.startExport(OBJECT_MODE);
        
        RowSource groupPath = null;
        if(pageFormatter != null)
          groupPath = pageFormatter.getParameterSet();
        try
        {
          IFCMModeller modeller = ModellerAdapter.create(po, ScreenPoint.ORIGIN, groupPath);
          // A null modeller is logged but not reported to the caller.
          if(modeller == null)
            this.logger.logError((new StringBuffer("Export Supervisor: failed to create a modeller")).toString());
          else
            ((IFormatExporter)this.formatExporter).exportContent(modeller);
        }
        catch (CrystalException exc)
        {
          this.logger.logThrowable("Export Supervisor: failed to export an object", exc);
          throw new ExportException(exc);
        }
        catch (RuntimeException e)
        {
          this.logger.logThrowable("Export Supervisor: failed to export an object", e);
          // Runtime failures are logged and rethrown unchanged, unlike CrystalException, which is
          // wrapped.
          throw e;
        }
        finally
        {
           // Ends the run only if this call started it in object mode.
           this.stopExport(OBJECT_MODE);
        }
    }
    
    /**
     * Asks the exporter for its own properties for the mode; an unsupported mode surfaces as
     * UnknownExportFormatException.
     */
    IExportFormatProperties getDefaultFormatOptions(IExporter exporter, int mode) throws UnknownExportFormatException
    {
      logger.logInfo((new StringBuffer("Export Supervisor: setting default format options"))
			.toString());
      return exporter.getFormatProperties(mode);   
    }
    
    private class ExporterJarFilter
    implements FilenameFilter
{

    /**
     * Case-insensitive: "PdfExporters.JAR" passes, "reports.jar" does not.
     */
    public boolean accept(File dir, String name)
    {
        return name.toLowerCase().endsWith(".jar") && name.toLowerCase().indexOf("export") >= 0;
    }
    
    ExporterJarFilter()
    {
    	
    }
}
    /**
     * Loads an exporter class from the bytes of a matching entry in the same working-directory
     * jars the filter accepts.
     */
    private static class ExporterClassLoader extends ClassLoader
    {

        private final ExportSupervisor exportSupervisor;
      public ExporterClassLoader(ExportSupervisor es)
      {
        this.exportSupervisor = es;
      }

      /**
       * Looks for the class path form of the name plus ".class" in each jar; returns the defined
       * class from the first jar that yields one, or null if none does.
       */
      public Class findClass(String className)
      {
          JarFile jfile = null;
          InputStream classStream = null;
          JarEntry classEntry = null;
          File dir = null;
          Class result = null;
          dir = new File(".");
          if(!dir.exists())
        	  return result;
          File jarFiles[] = dir.listFiles(exportSupervisor.new ExporterJarFilter());
          // "a.b.PDFExporter" becomes "a/b/PDFExporter", the entry path inside the jar.
          String altClassName = (StringUtil.replaceAll(className, ".", "/"));
          for(int i = 0; i < jarFiles.length; i++)
            if(!jarFiles[i].isDirectory())
            {
              jfile = null;
              try
              {
                jfile = new JarFile(jarFiles[i]);
              }
              catch(Exception excp)
              {
                continue;
              }
              classEntry = (JarEntry)jfile.getEntry((new StringBuffer(altClassName)).append(".class").toString());
              if(classEntry != null)
                try
                {
                  classStream = jfile.getInputStream(classEntry);
                  // The array is sized from available(), and the loop reads until that many bytes
                  // are filled.
                  int size = classStream.available();
                  byte result1[] = new byte[size];
                  for(int offset = 0; offset < size; offset += classStream.read(result1, offset, size - offset));
                  // A read or define failure is swallowed and the search moves to the next jar.
                  return defineClass(className, result1, 0, result1.length);
                }
                catch(Exception e)
                {
                }
            }
            return result;
        }
    }

}
