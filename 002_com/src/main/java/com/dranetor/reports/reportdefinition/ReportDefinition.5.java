package com.dranetor.reports.reportdefinition;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

final class ReportDefinition extends CDObjectWithDependencies implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider
{

	/**
	 * Whether grouping evaluations are to be performed on the server.
	 */
	private boolean performGroupingOnServer = false;

	private void setPerformGroupingOnServer(boolean bFlag, boolean bSetDocumentDirty)
	{
		boolean bOldValue = this.performGroupingOnServer;
		
		// The flag is cleared first and only set again when server grouping is requested and the
		// use-index-for-speed option is on. Asking for true without that option leaves it false.
		this.performGroupingOnServer = false;
		
		if (bFlag && 
		    reportOptions.getUseIndexForSpeedOption()   )
		{
			this.performGroupingOnServer = true;
		}

		// grouping on the server does not go together with converting database nulls to default
		if (this.performGroupingOnServer && reportOptions.getConvertDatabaseNullToDefaultOption())
		{
			// Turning server grouping on forces this option off. Turning server grouping off later
			// does not restore it, and this change happens even when the document is not marked
			// dirty.
			reportOptions.setConvertDatabaseNullToDefaultOption(false);
		}
		

		// The document is marked modified only when the caller asks for it, the flag really
		// changed, and no report structure change is in progress.
		boolean bValueChanged = (bOldValue != this.performGroupingOnServer);
		if (  bSetDocumentDirty &&
			  bValueChanged           &&	
			  !isReportStructureChanging()  )
		{
			this.getDocument().setModifiedFlag(true);
		}
	}

	
	/**
	 * A logger.
	 */
	private static final Logger logger = Logger.getLogger ("com.dranetor.reports.reportdefinition." +
															  "ReportDefinition");
	
	/**
	 * Associated document.
	 */
	ReportDocument document = null;

	/**
	 * Whether the document is changing the Report Structure.
	 */
	private boolean changingReportStructure = false;
	
	/**
	 * Whether the document is mapping Report fields.
	 */
	private boolean mappingFields = false;

	/** 
	 * Contains Report Definition level Options.   
	 */
	private ReportOptions reportOptions;

	/**
	 * Contains the Field Definitions for this Report Definition.
	 */
	private FieldManager fieldManager = null;
	/**
	Contains the bursting index fields.
	*/
	private List<BurstingField> burstingIndexFields = new ArrayList<BurstingField>(0);

	private Margins pageMargins = Margins.INVALID_MARGINS;
	private boolean autoUpdateMargins = false;
	private Printer printer = null;
	private List<AreaPair>          areaPairs = new ArrayList<AreaPair>();

	// a list of all sections in the ReportDefinition ... this list contains a redundant reference 
	// to all the sections within an AreaPair (reportPair, pagePair, etc).
	// this list is sorted sequentially in the order which the sections appear on the report
	private List<Section> sections = new ArrayList<Section>();

	/**
	 * List of subreport objects in Report Definition.
	 */
	private List<SubreportObject> subreportObjects = new ArrayList<SubreportObject>(0);
	
	/**
	 * Multi-Column Info (report-level).
	 */
	private MultiColumnInfo multiColumnInfo = MultiColumnInfo.DEFAULT_MULTICOLUMN_INFO;
	/** 
	 *  ReportAlert list (report-level)
	*/
	private List<ReportAlert> reportAlertList = new ArrayList<ReportAlert>(0);

	/**
	 * Cached usable page width; -1 when it has to be recomputed.
	 */
	private int usablePageWidth = -1;

	/******** XML -- for exporting to XML ********/
	/** contains all tags, so we know what strings we can't create
	 */
	private SortedSet<String>xmlTagNameArray = new TreeSet<String>();

	/** the associate tag for this report
	 */
	private XmlTag reportXmlTag;

	/** true means that xml tag name generation should make them very unique
	 */
	private boolean bXMLUseUniqueNames;

	/**
	 * Build back propagation summaries on demand.
	 */
	public void buildBackPropagationSummaries()
	{
		fieldManager.clearBackPropagationSummaries();
	}
	
	/**
	 * Checks to see whether the back propagation summaries have changed on demand.
	 */
	public boolean checkForChangesToBackPropagationSummaries()
	{
        return false;
	}
    
    
    /***
     * Find out which sql expressions are affected by changing the types of some database fields.
     * Returns the sql expression names.
     * @param fields
     * @return List of String, or null if no fields are given.
     */
    public List<String> fetchAffectedSQLExpressions (List<IDFField> fields)
    {
        // Returns null for null or empty input, but an empty list when no SQL expression is
        // affected.
        if (fields == null || fields.size() == 0)
        {
            return null;
        }
        
        List<String> dependents = new ArrayList<String>(1) ; // most likely to be only one sql expression affected
        
        //loop through each of the sqlexpressions in use
        for (SQLExpressionFieldDefinition sqlExp : fieldManager.sqlExpressionFields)
        {
            // Only SQL expressions in use are checked. Changed fields that the field manager
            // cannot find by full name are skipped.
            if (fieldIsInUse(sqlExp))
            {
                Set operands = sqlExp.getOperandFields();
                for (IDFField field : fields)
                {
                    // if one of the changed fields is amongst the operand fields of this sql expression
                    // one field belonging to the set is enough to add it
                    DatabaseFieldDefinition fakeFieldDef = fieldManager.findDatabaseFieldDef(field.getFullName());
                    if (fakeFieldDef != null && operands.contains (fakeFieldDef))
                    {
                        dependents.add (sqlExp.getFormulaForm());
                        // One matching operand is enough, so each SQL expression name is added at
                        // most once.
                        break; 
                    }   
                }
                             
            }
        }
        
        return dependents;
    }
    
    /**
     * Set the type and size of an SQL Expression field.
     * 
     * @param sFormulaFormSQLExp The formula form of the SQL Expression.
     * @param type The field value type;
     * @param size The field size.
     */

    public void setSQLExpressionFieldType (String sFormulaFormSQLExp, ValueType type, int size)
    {

        SQLExpressionFieldDefinition sqlExp = getFieldManager().findSQLExpressionFieldDef (sFormulaFormSQLExp);
        if (sqlExp == null)
        {
            // A missing SQL expression is logged and then reported as a FieldNotFound
            // GeneralException; nothing is changed.
            ReportDefinition.logger.error ("SQL Expression Field was not found");
            String[] argStrings = {sFormulaFormSQLExp};
            throw new GeneralException ("JRC00003920"/* Tag */, "" /* Description */, ReportDefinitionResources.getFactory(), "FieldNotFound"/* RCTag */, argStrings /* ReplaceTokensWith */);
        }

        sqlExp.setTypeAndSize (type, size);

    }

    /**
     * Called to recompile all formulas and SQL Expressions after the Report has been
     * modified.  This is called from endChangingReportStructure, but it can also
     * be called explicitly.
     *
     * @throws ReportDefinitionException
     */
    void compileFormulasAfterReportModification () throws ReportDefinitionException
    {
        // Parameter LOV formulas are compiled first, and fields in use are updated before the SQL
        // expressions and formulas in use are compiled.
        compileParameterFormulas ();
        updateFieldsInUse (false);
        compileAllInUseSQLExpressions ();
        try 
        {
            compileAllInUseFormulas (getDocument().getNullReportFormulaContext(), false);
        }
        catch (FormulaException e)
        {
            // Formula errors leave this method wrapped in a ReportDefinitionException.
            throw new ReportDefinitionException ("", e);
        }
        finally
        {
            // Bookmarks and fields in use are refreshed even when compiling fails. Fields are
            // invalidated and recomputed so the dependencies reflect whatever code did compile.
            setupReportPartBookmarks ();

            // call update in-use fields again to make sure that 
            // the dependencies are properly set.
            invalidateFieldsInUse ();
            updateFieldsInUse (false);
        }
    }

    private void compileParameterFormulas ()
    {
        NullReportFormulaContext usContext = getDocument().getNullReportFormulaContext();
        for (ParameterFieldDefinition paramField : fieldManager.getParameters())
        {
            try
            {
                FormulaFieldDefinition lovFormula = paramField.getLOVFilterFormula();
                // Already valid code is kept, so only formulas that are uncompiled or invalid pay
                // the compile cost. Errors are swallowed per parameter, so one bad formula does
                // not stop the rest.
                if (!lovFormula.hasValidCode ())
                {
                    // only compile if not having a valid code, else keep the previously compiled code
                    lovFormula.compile (usContext);
                }
            }
            catch (FormulaException fe)
            {
                // ignored: all in-use formulas are compiled again afterwards
            }
        }
    }

    /**
     * Call to denote to the document that the report structure is about to be changed.
     */
    public void beginChangingReportStructure()
    {
        if (ReportDefinition.logger.isDebugEnabled())
        {

            ReportDefinition.logger.debug ("Changing report structure - BEGIN");

        }
        changingReportStructure = true;
    }
    
	/**
	 * Call to denote to the document that the report fields are about to be mapped.
	 */
	public void beginMappingFields ()
	{
	    mappingFields = true;
	}

	/**
	 * Call to mark the end of the field mapping
	 */
	public void endMappingFields ()
	{
	    mappingFields = false;
        // toggle the long field name cache so that it is rebuilt
        if (fieldManager.getCacheLongFieldNames())
        {
            // Switching the cache off and back on makes the long field name cache rebuild after
            // fields were remapped. It only happens when caching was already enabled.
            fieldManager.setCacheLongFieldNames(false);
            fieldManager.setCacheLongFieldNames(true);
        }
	}
	
	/**
	 * @return true if the report is mapping fields. False otherwise.
	 */
	public boolean isMappingFields()
	{
		return mappingFields;
	}

    /**
     * Call to denote to the document that the report structure is done being changed.
     */
    public void endChangingReportStructure()
        throws ReportDefinitionException

    {
        endChangingReportStructure(false);
    }

    protected void endChangingReportStructure(boolean disableValidationTemporarily)
    throws ReportDefinitionException
    {
        // The flag is cleared before recompiling, so dirty marking that checks
        // isReportStructureChanging applies again from here on.
        changingReportStructure = false;
        if (ReportDefinition.logger.isDebugEnabled())
        {

            ReportDefinition.logger.debug ("Changing report structure - END");

        }
        try
        {
            compileFormulasAfterReportModification();
        }
        finally
        {
            // This block runs even when recompiling throws, unless validation is disabled for this
            // call.
            if (!disableValidationTemporarily)
            {
                fieldManager.fixDatabaseParameterFields ();
                // only the main report validates its printer
                if (document.isMainDocument())
				{
                    // setPrinter asserts that this is the main document, so printer validation is
                    // limited to the main report.
                    if (!this.printer.validate())
                    {
                        // An invalid default printer falls back to the UnPrinter; any other
                        // invalid printer falls back to the default printer. Both are built from a
                        // clone of the invalid printer's settings.
                        Printer defaultPrinter = null;
                        if (printer.isDefaultPrinter())
                        {
                    		logger.error (
                    				"Default printer was not valid, switching to 'GetUnPrinter'.");
                        	defaultPrinter = Printer.GetUnPrinter(printer.cloneSettings());	
                        }
                        else
                        {
							logger.error("Report printer was not valid, switching to default printer.");
							defaultPrinter = Printer.GetDefaultPrinter(printer.cloneSettings(), false);	
                        }
                		// Passing false keeps this automatic switch from being announced as a user
                		// change.
                		setPrinter(defaultPrinter, false);
                    }
				}
            }
        }
    }
    /**
     * Sets the default printer for the report.
     *
     * @param newPrinter the new default printer
     * @param notifyListeners notifies the listeners of this object of the printer
     *   change is TRUE; the user does not want the listeners to know the printer changed
     *   if FALSE.
     */
    void setPrinter (Printer newPrinter, boolean notifyListeners)
    {
    	// The cached usable page width is invalidated before anything else, including the early
    	// return for an unchanged printer.
    	usablePageWidth = -1;

		CrystalAssert.ASSERT (document.isMainDocument (), "Failed Assert: document.isMainDocument ()");
        
        assert (newPrinter!=null);
        
        // are we even changing
        if (newPrinter == printer )
        {
            assert (false);
            return;
        }

        // set
        Printer oldPrinter = printer;
        printer = newPrinter;

        // deal with margins if needed
        if (autoUpdateMargins && !this.isDissociatedFromPrinterPaperSize ())
        {
            // The previous printer's page size is the base for the new margins, and margins are
            // only recalculated when auto-update is on and the report is tied to the printer's
            // paper size.
            Margins newMargins = ReportDefinition.CalcNewMargins (oldPrinter.getPageSize (), newPrinter.getPageSize (), pageMargins, newPrinter.getDefaultMargins ());
            if (!EqualsUtil.areEqual (newMargins, pageMargins)) 
            {
                setMargins (newMargins);
            }
        }


        // mark modified
        getDocument().setModifiedFlag (true);
        
        // Recache the font render context.
        initFontRenderContext ();
    }


    /**
     *  Computes the margins for a new paper size, keeping the used area and distributing
     *  the remaining space in proportion to the old margins.
     */
    static Margins CalcNewMargins (TwipSize oldPaperSize, TwipSize newPaperSize, Margins oldMargins, Margins defaultMargins)
    {
        CrystalAssert.ASSERT (oldMargins.isValid (), "Failed Assert: oldMargins.isValid ()");

        // check for the trivial case of no changes
        if ( newPaperSize.equals (oldPaperSize ))
        {
            // The same Margins instance is returned when the paper size is unchanged, so the
            // caller's equality check sees no change.
            return oldMargins;
        }

        // compute deltas
        int oldUsedWidth = oldPaperSize.getWidth () - (oldMargins.getLeft () + oldMargins.getRight ());
        int oldUsedHeight = oldPaperSize.getHeight () - (oldMargins.getTop () + oldMargins.getBottom ());
        int newRemainingWidth = newPaperSize.getWidth () - oldUsedWidth;
        int newRemainingHeight = newPaperSize.getHeight () - oldUsedHeight;
        int newLeftMargin, newRightMargin, newTopMargin, newBottomMargin;

        // distribute the new width
        if (oldMargins.getLeft () + oldMargins.getRight () != 0 )
        {
            // The old margins split the leftover width in their own ratio. Example: paper 12240
            // wide with margins 720 and 1440 uses 10080; on paper 11906 wide, 1826 is left, so
            // left = 1826*720/2160 = 608 (integer division truncates) and right takes the other
            // 1218.
            newLeftMargin = newRemainingWidth * oldMargins.getLeft () / (oldMargins.getLeft () + oldMargins.getRight ());
        }
        else
        {
            // With both old margins zero the leftover is halved, and any odd twip goes to the
            // right margin through the subtraction below.
            newLeftMargin = newRemainingWidth / 2;
        }
        newRightMargin = newRemainingWidth - newLeftMargin;

        // distribute the new height
        if (oldMargins.getTop () + oldMargins.getBottom () != 0 )
        {
            newTopMargin = newRemainingHeight * oldMargins.getTop () / (oldMargins.getTop () + oldMargins.getBottom ());
        }
        else
        {
            newTopMargin = newRemainingHeight / 2;
        }
        newBottomMargin = newRemainingHeight - newTopMargin;

        // ensure correctness
        if (defaultMargins == null )
        {
            defaultMargins = Margins.ZERO_MARGINS;
        }
        // A negative margin means the new paper is narrower than the area in use. That axis then
        // takes the default margins (zero when none are given), so the used area is not kept. The
        // width and height axes fall back independently.
        if (newLeftMargin < 0 || newRightMargin < 0 )
        {
            newLeftMargin = defaultMargins.getLeft ();
            newRightMargin = defaultMargins.getRight ();
        }
        if (newTopMargin < 0 || newBottomMargin < 0 )
        {
            newTopMargin = defaultMargins.getTop ();
            newBottomMargin = defaultMargins.getBottom ();
        }

        Margins newMargins = new Margins (newLeftMargin, newRightMargin, newTopMargin, newBottomMargin);
        return newMargins;
    }

    /**
     * Whether the document is in the middle of changing its structure.
     *
     * @return true if currently executing changingReportStructure section, false
     *         otherwise.
     */
    boolean isReportStructureChanging()
    {
        return changingReportStructure;
    }


    /**
     * Sets up the section list, the field manager, the report objects and the sections
     * after loading.
     */
    void setupAfterLoading() {
        // The section list must be rebuilt first because the loop below walks it. Each section's
        // objects are set up before the section itself.
        updateSectionList(); // section membership
        assert (fieldManager != null);
        fieldManager.setupAfterLoading (); // field manager and field values

        for (Section section : sections)
        {
            for (ReportObject ro : section.getReportObjects())
            {
                ro.setupAfterLoading();
            }
            section.setupAfterLoading();
        }

    }
    
	/**
	 * Clears and regenerates the list of sections in the ReportDefinition object from the
	 * existing area pairs, in the order in which they are laid out on the report.
	 */
	void updateSectionList() {
		// The order built here is report header, page header, group headers from outer to inner,
		// details, group footers from inner to outer, report footer, then page footer.
		// objectToReference and referenceToObject store and read positions in this list, so
		// changing the order changes what existing references point to.
		sections.clear();

		AreaPair reportPair = getReportPair();
		if (reportPair != null)
		{
			sections.addAll(reportPair.getHeader().getSections());
		}
		AreaPair pagePair = getPagePair();
		if (pagePair != null)
		{
			sections.addAll(pagePair.getHeader().getSections());
		}
		// GroupAreaPairs are already in right order
        List groupAreaPairs = ReportHelper.getGroupAreaPairs(this);
		for (AreaPair.GroupAreaPair groupAreaPair : (List<AreaPair.GroupAreaPair>) groupAreaPairs)
		{
			sections.addAll(groupAreaPair.getHeader().getSections());            
		}
		AreaPair.DetailAreaPair detailPair = getDetailPair();
		if (detailPair != null)
		{
			sections.addAll(detailPair.getSections());
		}
        // Group footers are appended in reverse so that the innermost group's footer comes right
        // after the details.
        for (int i=groupAreaPairs.size()-1;i>=0; --i)
        {
            AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)groupAreaPairs.get(i);
            sections.addAll(groupAreaPair.getFooter().getSections());
        }
		if (reportPair != null)
		{
			sections.addAll(reportPair.getFooter().getSections());
		}
		if (pagePair != null)
		{
			sections.addAll(pagePair.getFooter().getSections());
		}
	}

    /***
     * Returns the Report level Debug Mode Option.
     *
     * @return The Debug Mode Option
     */

    protected boolean getDebugModeOption()
    {
        return (reportOptions.getDebugModeOption());
    }

    /***
     * Set the Report level Debug Mode Value on the main report and its subreports.
     *
     * @param newOption The Debug Mode Value.
     */
     protected void setDebugModeOption(boolean newOption)
    {
        // Only the main document applies the option, and it copies the value to every subreport
        // that has a definition. Calls on a subreport do nothing.
        if (this.document.isMainDocument())
        {
            reportOptions.setDebugModeOption (newOption);

            Iterator itr = this.document.getSubreports().iterator();
            while (itr.hasNext())
            {
                ReportDocument subreportDoc = (ReportDocument)(itr.next());
                ReportDefinition subrptRptDef = (ReportDefinition)(subreportDoc.getReportDefinition());
                if (subrptRptDef != null)
                {                
                    subrptRptDef.reportOptions.setDebugModeOption (newOption);
                }
            }
        }
    }


    /**
     * for a given object and its associate XmlTag, make sure the XmlTag has a valid tagname
     * To be called before stream out to XML.
     */
    void setupAllXmlTags()
    {
            //========= for the Report's Tagname
        String ReportTagName = reportXmlTag.getTagName ();

        // The default report tag name depends on the unique-names setting. An existing non-empty
        // name is kept.
        if (ReportTagName == null || ReportTagName.length () == 0) // if no tagname, set to report default
        {
            String defaultName = null;
            if (bXMLUseUniqueNames)
            {
                defaultName = ReportDefinitionResources.loadString ("XMLTYPE_REPORT");
            }
            else
            {
                defaultName = "FormattedReport";
            }
            reportXmlTag.setTagName (defaultName);
        }


           //====================
           //   for each AreaPair:
           //         for the Area Pair's XMLtag:
           //         for each Area  (header and footer)'s XmlTag
           //   for each Section
           //      For each Section's XmlTag
           //         for each Section's Object's XmlTag
        Area anArea;
        
        for (AreaPair areaPair : areaPairs )
        {
            //================ for the areapair's XmlTag
            areaPair.setupXmlTag ();

            //========  For each area's XmlTag
            areaPair.getHeader ().setupXmlTag ();
            anArea = areaPair.getFooter ();

            // A footer area gets a tag only when it has sections; the header area always does.
            // clearAllXmlTags follows the same rule.
            if (anArea.getSections().size() > 0)
            {
                anArea.setupXmlTag ();
            }
        }

            //===============================================
        XmlTag theXmlTag;
        String tagName;

        for (Section section : sections)
        {
            //=======  for the section's XMLtag
            section.setupXmlTag ();

            //=======  for the objects' XmlTags
            for (ReportObject object : section.getReportObjects())
            {
                //    set  up the XmlTag
                theXmlTag = object.getXmlTag ();
                tagName = theXmlTag.getTagName ();

                //---    now make sure each object's has a tag
                if (tagName == null || tagName.length () == 0)
                {
                    // Objects without a tag name get a default one. Existing names are recorded in
                    // the known tag name set instead.
                    object.setupXmlTag ();   // forces it to a default
                }
                else
                {
                    // update the array with this tagname
                    addXmlTagNameToArray (tagName);
                }

                //--- do some object specific stuff for the tags
                boolean bSuppressTag = false;

                if (object instanceof DrawingObject ||
                    object instanceof VisualizationObject ||
                    object instanceof OleObject ||
                    object instanceof BlobFieldObject)
                {
                    bSuppressTag = true;
                }        
                else
                {
                    if (object instanceof FieldObject)
                    {
                        FieldObject fo = (FieldObject)object;

                        FieldDefinition fd = fo.getFieldDefinition ();
                        if (fd.isGraphicField ())
                        {
                            bSuppressTag = true;
                        }
                    }
                }
                
                // The suppressed flag is only ever set here, never cleared, for drawing,
                // visualization, OLE, blob and graphic field objects.
                if (bSuppressTag)
                {
                    theXmlTag.setXmlTagSuppressedFlag (true);
                }
                
            }
        }
    } // Report.setupAllXmlTags

    void clearAllXmlTags ()
    {
        xmlTagNameArray.clear ();
        if (reportXmlTag != null)
            reportXmlTag.clear ();

        // all area's and area pairs
        for (AreaPair areaPair : areaPairs )
        {
            areaPair.getXmlTag ().clear ();
            areaPair.getHeader ().getXmlTag ().clear ();
            Area footer = areaPair.getFooter ();
            if (footer.getSections ().size () > 0)
            {
                footer.getXmlTag ().clear ();
            }
        }
        

        // all sections and section's objects
        for (Section section : sections)
        {
            section.getXmlTag ().clear ();
            for (ReportObject object : section.getReportObjects())
            {
                object.getXmlTag ().clear ();
            }
        }
    } // Report.clearAllXmlTags

    String createUniqueXmlTagName (String namePrefix)
    {
        return  createUniqueXmlTagName (namePrefix, true);
    }

    /**
     * Returns a tag name for the given prefix.
     * @return the prefix itself
     */
    String createUniqueXmlTagName (String namePrefix, boolean bUsePrefix)
    {
        // simply return the namePrefix - the complexity of checking 
        // for uniqueness is unnecessary.
        return namePrefix;
    }


    /***
     * Adds the tag name of a node to the array of known tag names
     * @param newTagName
     * @returns - true added, false did not (because it was not a new tag)
     */
    boolean addXmlTagNameToArray (String newTagName)
    {
        return xmlTagNameArray.add (newTagName);
    }

    /***
     * Determines if unique Xml tagnames will be created
     *
     * @return
     */
    boolean getXMLUseUniqueNames ()
    {
        return bXMLUseUniqueNames;
    }

	/**
	 * Returns the Multi-Column Info (report-level).
	 * @return the Multi-Column Info.
	 */
	public MultiColumnInfo getMultiColumnInfo()
	{
		return multiColumnInfo;
	}

	/**
	 * Sets the Multi-Column Info (report-level).
	 * @param newInfo
	 */
	void setMultiColumnInfo(MultiColumnInfo newInfo)
	{
		// A null value is ignored and the current info is kept.
		if (newInfo == null)
		{
			return;
		}
		multiColumnInfo = newInfo;
	}
	
	/**
	 * Returns the Report Object references of a given report object (if any).
	 * 
	 * @param obj The report object.
	 * @return The Report Object references (if any).
	 */
    public ReportObjectReference objectToReference (ReportObject obj)
	{
		if (obj == null)
		{ return null; }

		Section sec = obj.getSection ();
		int objN = sections.indexOf(sec);
		if (objN != -1)
		{
			ReportObjectReference ref = sec.objectToReference (obj);
			if (ref != null)
			{
				// sectionN is overwritten with the section's position in the flattened section
				// list. The result is null when the object's section is not in that list.
				ref.sectionN = objN;
			}
			return ref;
		}
		return null;
	}

	/**
	 * Converts a report object reference into a report object.
	 * 
	 * @param ref The report object reference.
	 * @return The report object associate to a report object reference.
	 */
    public ReportObject referenceToObject (ReportObjectReference ref)
	{
		// ref must be non-null, and sectionN must be a valid index into the section list built by
		// updateSectionList.
		Section sec = sections.get(ref.sectionN);
		if ((sec == null) || (ref.objectN < 0))
		{ return null; }
		return sec.referenceToObject (ref);
	}
	


	/**
	 * Adds the specified subreport object to the 'sub-report objects' list.
	 * @param obj
	 */
	void addSubreportObjectToList(SubreportObject obj)
	{
		subreportObjects.add(obj);
	}
	
	/**
	 * Detaches the specified subreport object from the 'sub-report objects' list.
	 * @param obj
	 */
	void detachSubreportObjectFromList (SubreportObject obj)
	{
		subreportObjects.remove(obj);
	}

	/**
	 * Returns the subreport object list (for this report definition object).
	 * @return the subreport object list (for this report definition object).
	 */
	public List<SubreportObject> getSubreportObjects()
	{
		// The returned list is a read-only view, so later add and detach calls show through it.
		return Collections.unmodifiableList (subreportObjects);
	}
	
	/**
	 * Add/Edit/Remove the linking fields (and dynamic parameter) for a subreport.
	 * @param parameterField
	 * @param mainReportField
	 * @param subreportField
	 * @param subreport
	 */
	void changeSubreportLink (ParameterFieldDefinition parameterField,
							  FieldDefinition          mainReportField,
							  FieldDefinition          subreportField,
							  SubreportObject          subreport)
	{
		assert (parameterField != null && subreport != null );	
		SubreportParameterLinkObject linkObj = subreport.getParameterLinkObject();
		assert (linkObj != null);
		
		// NULL mainReportField means delete the link.
		// However, this is not allowed if no existing item found for that parameterField, an exception is thrown
		if (mainReportField == null)
		{
			ParameterLinkItem thisLinkItem = linkObj.findParameterLinkItem (parameterField.getID ());
			if (thisLinkItem == null)
			{

				throw new GeneralException ("JRC00001372"/* Tag */, "" /* Description */, ReportDefinitionResources.getFactory(), "SubreportLinkDoesNotExist"/* RCTag */);
			}
			else
			{
				linkObj.deleteParameterLinkItem (thisLinkItem);
			}
		}
		else
		{
			// search this one
			ParameterLinkItem thisLinkItem = linkObj.findParameterLinkItem (parameterField.getID ());

			// if not there add it
			if (thisLinkItem != null)
			{
				//edit
				thisLinkItem.setLinkingFieldDefinition (mainReportField);
				thisLinkItem.setLinkedFieldDefinition (subreportField);
			}
			else
			{
				// creates it and adds the param link item appropriately
				linkObj.addParameterLinkItem (parameterField, mainReportField, subreportField, -1);
			}
		}

		// mark dirty and hook up deps
		ReportDefinition subreportDefinition = subreport.getSubreportDefinition();
		assert (subreportDefinition != null);

		// Both this definition and the subreport's definition recompute their fields in use, and
		// both documents are marked modified, because a link creates dependencies on both sides.
		invalidateFieldsInUse ();

		// the subreport needs to recalculate its fields in use as well
		subreportDefinition.invalidateFieldsInUse ();

		getDocument().setModifiedFlag(true);

		ReportDocument subreportDocument = subreport.getSubreportDocument ();
		assert (subreportDocument != null);
		subreportDocument.setModifiedFlag(true);
		subreportDocument.invalidateReportDefinitionInterface();
	}



	boolean hasSideEffectsOnSharedVariables ()
	{
		for (AreaPair areaPair : areaPairs)
		{
			// Null header or footer areas are skipped, and one area with side effects is enough.
			if ((areaPair.getHeader () != null && areaPair.getHeader ().hasSideEffectsOnSharedVariables ()) 
				|| (areaPair.getFooter () != null && areaPair.getFooter ().hasSideEffectsOnSharedVariables ()))
			{
				return true;
			}
		}
		return false;
	}

	boolean isDependentOnSharedVariables ()
	{
		return fieldManager.isDependentOnSharedVariables ();
	}


	public boolean hasDynamicOleObjects ()
	{
		List<OleObject> oleObjects = ReportHelper.getOleItemList (this);
		for (OleObject obj : oleObjects)
		{
			FormatFormulaFieldDefinition locFormula = obj.getObjectProperties ().getGraphicLocationFormula ();
			if (locFormula != null && !FormulaUtils.skipEvaluation (locFormula))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasPageFormattingSpecificObjects ()
	{
		List<SubreportObject> subreports = ReportHelper.getSubreportObjects (this);
		for (SubreportObject subreportObj : subreports)
		{
			if (subreportObj.hasPageFormattingSpecificData ())
			{
				return true;
			}
		}
		if (hasDynamicOleObjects ())
		{
			return true;
		}
		return false;
	}

	public boolean requiresDatabaseConnectivity ()
	{
		//if there are any database fields, sql expr fields or database parameter fields in use
		Set<FieldDefinition> inUseFields = getFieldsInUseSnapShot ();
		for (FieldDefinition fieldDef : inUseFields)
		{
			// Database and SQL expression fields always need a connection. Parameter fields need
			// one only when they say so themselves.
			boolean bRequiresConnectivity = fieldDef.isDatabaseField () || fieldDef.isSQLExpressionField () 
				|| (fieldDef.isParameterField () && ((ParameterFieldDefinition)fieldDef).requiresDatabaseConnectivity ());
			if (bRequiresConnectivity)
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasInstanceSpecificObjects ()
	{
		return  ReportHelper.getSubreportObjects (this).size () > 0
		|| getNCrossTabObjects () > 0
		|| ReportHelper.getChartObjects(this).size () > 0;
	}

  
	/**
	 * Add a bursting field to the report definition
	 * 
	 * @param fd The field definition associate to the bursting field
	 */
	public void addBurstingField ( FieldDefinition fd)
	{
		// fail if a bursting field with the same formula already exists
		if (getBurstingFieldbyFormulaForm (fd.getFormulaForm ()) != null)
		{
			throw new GeneralException ("JRC00003921"/*tag*/, "", ReportDefinitionResources.getFactory (), "BurstingFieldExistsOnCreate"/*RCTag*/, fd.getFullName ());
		}
		addBurstingField (BurstingField.makeBurstingField (fd));
	}

	/**
	* Add a bursting field to the report definition
	* 
	* @param bf The bursting field entry
	* @return true if the field was added
	*/
        public boolean addBurstingField (BurstingField bf)
	{
		// don't throw an exception if bf is null
		if (bf == null)
		{
			return false;
		}

		// Make sure we are not replacing an existing field
		if (getBurstingFieldbyFormulaForm (bf.getField ().getFormulaForm ()) != null)
		{
			return false;
		}

		// Add the bursting field to the list, and add a dependency to ourselves
		burstingIndexFields.add (bf);
		// The definition registers itself as a dependent of the bursting field;
		// removeBurstingField drops this again.
		bf.addDependent (this);

		return true;
	}


    
	/**
	 * Obtains a bursting field by its formula form
	 * 
	 * @param formulaform The formulaform of the field to look for
	 * 
	 * @returns The <code>BurstingField<code> object or <code>null</code> if it is not found
	 */
	public BurstingField getBurstingFieldbyFormulaForm (String formulaform)
	{
		Iterator<BurstingField> itr = burstingIndexFields.iterator ();
		
		while (itr.hasNext ())
		{
			BurstingField bf = itr.next ();
			if (bf.getField ().getFormulaForm ().equalsIgnoreCase (formulaform))
			{
				return bf;
			}
		}

		return null;
	}

	
	/**
	 * Remove a bursting field from the report definition
	 * 
	 * @param formulaform The formula form of the field to remove
	 */
	public void removeBurstingField (String formulaform)
	{
		BurstingField bf = getBurstingFieldbyFormulaForm (formulaform);
		
		if (bf == null)
		{
			// Removing a formula form that is not registered throws, whereas the private overload
			// ignores unknown fields.
			throw new GeneralException ("JRC00003922"/*tag*/, "", ReportDefinitionResources.getFactory (), "burstingFieldDoesntExist"/*RCTag*/, formulaform);
		}

		// Remove it
		removeBurstingField(bf);
	}

	/**
	 * Remove a bursting field from the report definition
	 * 
	 * @param bf The BurstingField entry to remove
	 * 
	 */
	private void removeBurstingField (BurstingField bf)
	{
		if (bf != null && burstingIndexFields.contains (bf))
		{
			bf.removeDependent( this);
			burstingIndexFields.remove (bf);
		}
	}

	void removeAllReportAlerts ()
	{
		Iterator<ReportAlert> itr = reportAlertList.iterator ();
		while (itr.hasNext ())
		{
			// remove back pointers
			ReportAlert ra = itr.next ();
			ra.removeDependent (this);
			itr.remove ();
			ra.dispose ();
		}
	}

	public void sortReportAlerts ()
	{
            // sort the array
            ReportAlert.SortReportAlerts (reportAlertList);

            // the alerts of each of the subreports must be sorted too
            List<SubreportObject> subreportObjs = ReportHelper.getSubreportObjects (this);                
            for (SubreportObject subreportObj : subreportObjs)
            {
                // skip subreports without reportDefinition objects
                ReportDefinition subReportDefinition = subreportObj.getSubreportDefinition ();
                assert (subReportDefinition != null);
                // Subreports without a definition are skipped, so sorting reaches every subreport
                // that has one, at any depth.
                if (subReportDefinition == null)
                {
                    continue;
                }
                subReportDefinition.sortReportAlerts ();
            }
	}

	public  void adjustReportAlerts ()
	{
            for (ReportAlert reportAlert : reportAlertList)
            {
                reportAlert.adjustGroupLevel ();
            }

            // forward the call to the subreports too
            List<SubreportObject> subreportObjs = ReportHelper.getSubreportObjects (this);                
            for (SubreportObject subreportObj : subreportObjs)
            {
                ReportDefinition subReportDefinition = subreportObj.getSubreportDefinition ();
                assert (subReportDefinition != null);
                if (subReportDefinition == null)
                {
                    continue;
                }
                // Group levels are adjusted in this definition and then in each subreport, at any
                // depth.
                subReportDefinition.adjustReportAlerts ();
            }
	}

	// checks that the alerts are sorted by descending group level
	public boolean verifyReportAlertsAreSorted ()
	{
		// Starting at Integer.MAX_VALUE accepts any first level. Equal neighbouring levels are
		// allowed, and an empty list counts as sorted.
		int groupCountLastObject = Integer.MAX_VALUE;
		for (int i = 0; i < reportAlertList.size(); i++)
		{
			ReportAlert reportAlert = reportAlertList.get(i);

			if (reportAlert.getGroupLevel () > groupCountLastObject)
			{
				return false;
			}
			groupCountLastObject = reportAlert.getGroupLevel ();
		}
		return true;
	}

	/**
	 * Gets a reference to a report alert specified by name (if any)
	 * 
	 * @param name The name of the report alert
	 * @return The report alert object reference or null if not found.
	 */
	public ReportAlert getReportAlertByName (String name)
	{
		Iterator<ReportAlert> itr = reportAlertList.iterator ();
		while (itr.hasNext ())
		{
			ReportAlert ra = itr.next ();
			// Names are compared ignoring case, so alert names are unique regardless of case. name
			// must be non-null.
			if (name.equalsIgnoreCase (ra.getName ()))
			{
				return ra;
			}
		}
		return null;
	}

	/**
	 * Returns the report alerts
	 * 
	 * @returns An unmodifiable list of all the alerts in the report
	 */
	public List<ReportAlert> getReportAlerts ()
	{
		return Collections.unmodifiableList (reportAlertList);
	}

	/**
	 * Obtains a list of the active report alerts for a specific group level
	 * 
	 * @param level The level to look for
	 * 
	 * @return A java.util.List of the active ReportAlert objects in the report definition for this group level
	 */
	public List<ReportAlert> getActiveReportAlertsByGroupLevel (int level)
	{
		// note that they are sorted highest group level first in the list!
		List<ReportAlert> alerts = new ArrayList<ReportAlert>(0);
		Iterator<ReportAlert> itr = reportAlertList.iterator ();
		while (itr.hasNext ())
		{
			ReportAlert alert = itr.next ();
			if (alert.getGroupLevel () == level && alert.isActive ())
			{
				alerts.add (alert);
			}

			// The scan stops at the first alert below the requested level. This relies on the list
			// being sorted by descending group level; an unsorted list can give an incomplete
			// result.
			if (alert.getGroupLevel () < level)
			{
				break;
			}
		}

		return alerts;
	}

	public List<ReportAlert> getAllActiveGroupAlerts ()
	{
		List<ReportAlert> alerts = new ArrayList<ReportAlert>(0);
		Iterator<ReportAlert> itr = reportAlertList.iterator();
		while (itr.hasNext ())
		{
			ReportAlert alert = itr.next ();
			if (alert.isGroupAlert () && alert.isActive ())
			{
				alerts.add (alert);
			}
		}

		return alerts;
	}

	/**
	 * Adds a report alert to the list of report alerts in this report definition.
	 * 
	 * @param alert The report alert to be added.
	 * 
	 * @return true = the alert was added to the list, false = the alert is null or an alert with the same name is already in the list
	 */
	public boolean addReportAlert (ReportAlert alert)
	{
		if (alert == null)
		{
			return false;
		}

		// Make sure we are not trying to add an existing alert
		if (getReportAlertByName (alert.getName ()) != null)
		{
			return false;
		}

		reportAlertList.add (alert);
		// The definition registers itself as a dependent of the alert. removeReportAlert and
		// removeAllReportAlerts undo this.
		alert.addDependent (this);

		document.setModifiedFlag (true);

		return true;
	}

	/**
	 * Create and add a report alert to the list of report alerts in this report definition.
	 * 
	 * @param name The name of the report alert.
	 * @param active Whether the alert is active.
	 * @param Owner The owner of the alert.
	 * @param cond The condition formula.
	 * @param frequency The frequency formula.
	 */
	public void addReportAlert (String name, boolean active, String Owner, FormulaDescription cond, FormulaDescription frequency)
	{
		// Make sure we are not trying to add an existing alert
		if (getReportAlertByName (name) != null)
		{
			throw new GeneralException ("JRC00001373"/*Tag*/, "" /* Description */, ReportDefinitionResources.getFactory(), "AlertExistsOnCreate"/* RCTag */, name /* ReplaceTokensWith */);
		}

		// create it
		ReportAlert alert = ReportAlert.CreateReportAlert (this, name, active, Owner, cond, frequency);

		// add it
		addReportAlert (alert);
	}

	void removeReportAlert (ReportAlert alert)
	{
		if (alert != null && reportAlertList.contains (alert))
		{
			alert.removeDependent (this);
			reportAlertList.remove (alert);
		}

		// The document is marked modified even when the alert was null or not in the list.
		document.setModifiedFlag (true);
	}
}
