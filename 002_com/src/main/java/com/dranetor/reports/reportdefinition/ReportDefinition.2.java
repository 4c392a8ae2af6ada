package com.dranetor.reports.reportdefinition;
import com.torvevia.reports.datamodel.DFConnectionType;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.OperandField;
import com.priterio.reportformulacomponent.FormulaType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The definition of a report: its sections, selection formulas, page layout,
 * report options and the cache of fields in use.
 */
final class ReportDefinition extends CDObjectWithDependencies implements IReportDefinition, IDependeeChangedListener,
    InUseFieldProvider
{

    private static final Logger logger = Logger.getLogger(ReportDefinition.class);


    ReportDocument document = null;
    
    private ReportOptions reportOptions;

    private FieldManager fieldManager = null;
    
    // cache of the fields used anywhere in the report definition (sections, objects, formulas, etc).
    // It is up to date only at the time it's built; any change to the report definition
    // should invalidate it.
    private Set<FieldDefinition> fieldsInUse = new HashSet<>();
    
    // cache of the fields found while building the report's dependency field set.
    // Any change to the report definition should invalidate it.
    private Set<FieldDefinition> fieldsInUseByCanvas = new HashSet<>();
    
    // fields used by data source parameters.
    // Any change to the report definition should invalidate it.
    private Set<FieldDefinition> fieldsInUseByDSParams = new HashSet<>(0);

    private FormulaFieldDefinition recordSelectionFormula = null;
    private FormulaFieldDefinition savedDataSelectionFormula = null;
    private FormulaFieldDefinition groupSelectionFormula = null;

    // view time record selection formula
    private FormulaFieldDefinition viewTimeRecordSelectionFormula = null;

    private FormulaFieldDefinition recordSearchFormula = null;
    private FormulaFieldDefinition groupSearchFormula = null;

    /**
     * Stays invalid until margins are set, or until getMargins fills it in from the printer
     * defaults.
     */
    private Margins pageMargins = Margins.INVALID_MARGINS;
    
    private boolean autoUpdateMargins = false;
    
    private Printer printer = null;
    
    private List<Section> sections = new ArrayList<>();
    
// flag used by subreports.  The flag determines if this report should display
// headers on all slices of this subrep, or only the first one.  
    private boolean showAllHeaders = false;

    private ReportKind reportKind = ReportKind.columnar;
    private boolean readOnly = false;
    
    //cache value of usablePageWidth
    private int usablePageWidth = -1;
    /**
     * Only values 2 through 9 widen the page; 0, the default, leaves it alone.
     */
    private int pageWidthMultiplier;
    
    private ReportPartBookmark reportPartBookmark;
    
    private boolean bDissociateWithPrinterPaperSize = true;
    
    private final IReportDefinition.SavingLoadingSupportInfo savingLoadingSupportInfo = new IReportDefinition.SavingLoadingSupportInfo(this);

    /**
     * Returns the page size, taken from the custom page size or from the printer's page size.
     * The width is widened when a page width multiplier between 2 and 9 is set.
     * @return the page size.
     */
    public TwipSize getPageSize()
    {
        TwipSize size = null;

        // The page size comes from the custom size unless the report is tied to the printer's
        // paper size.
        if (bDissociateWithPrinterPaperSize) 
        {
            size = getCustomPageSize();            
        }
        else
        {
            size = getPrinterPageSize();
        }

        // looks like this is for wider report ...
        if(pageWidthMultiplier> 1 && pageWidthMultiplier < 10)
        {
            Margins margins = this.getMargins();
            // Worked example: a page 12240 wide with margins of 720 each side and a multiplier of
            // 3 gives (12240 - 1440) * 3 + 1440 = 33840. The height is unchanged. A multiplier of
            // 0, 1 or 10 or more leaves the size as is.
            int width = size.getWidth();

            // Multiply the content width and then add one set of margins.
            width = (width-(margins.getLeft()+margins.getRight())) * pageWidthMultiplier + 
                (margins.getLeft() + margins.getRight());

            size = new TwipSize(width, size.getHeight());
        }
        
        return size;
    }
    
    public int getPageWidthMultiplier()
    {
        return pageWidthMultiplier;
    }

    /**
     * Returns the logical page size.  The logical page content (sections with fields, objects, etc.) size 
     * is the physical page size minus the margins. Content size doesn't have any margin. 
     * @return the logical page size.
     */
    public TwipSize getPageContentSize()
    {
        TwipSize size = this.getPageSize();
        Margins margins = this.getMargins();
        // Uses getMargins(), so invalid stored margins are first resolved against the printer
        // before they are subtracted.
        int contentWidth = size.getWidth()-(margins.getLeft()+ margins.getRight());
        int contentHeight= size.getHeight()-(margins.getTop()+ margins.getBottom());
        
        return new TwipSize(contentWidth, contentHeight);
    }
    
    public FormulaFieldDefinition getRecordSearchFormula()
    {
        return recordSearchFormula;
    }

    public FormulaFieldDefinition getGroupSearchFormula()
    {
        return groupSearchFormula;
    }

    public Locale getLocale()
    {
        return document.getPreferredViewingLocale(); 
    }

    public StringComparisonMethod getStringComparisonMethod()
    {
        return reportOptions.getStringComparisonMethod();
    }

    public Comparator<String> fetchStringComparison()
    {
        return this.reportOptions.getStringComparator(getLocale());
    }
    
    private void setCaseSensitiveStringsOption(boolean compareStringCaseInsensitiveKey)
    {
        reportOptions.setCaseSensitiveStringsOption(compareStringCaseInsensitiveKey);
    }

    public ReportOptions getReportOptions()
    {
        return reportOptions;
    }

	public ReportOptionsDescription getReportOptionsDescription()
	{
		return new ReportOptionsDescription(this);
	}
    
	void setReportOptions(ReportOptionsDescription optiondesc)
    {
    	// A null description is rejected before any option is touched.
    	if (optiondesc == null)
    	{
    		throw new CrystalIllegalArgumentException("JRC00004460");
    	}
    	boolean changed = false;
    	// Save-data is applied first. That lets a single call turn on both saving data and saving
    	// summaries, since the summaries check below reads the already updated document.
    	if ( optiondesc.isSaveDataWithReport() != getDocument().getSaveDataWithReport())
    	{
    		getDocument().setSaveDataWithReport(optiondesc.isSaveDataWithReport());
    		changed = true;
    	}
    	boolean qoChanged = false;
    	if ( optiondesc.isUseIndexForSpeed() != reportOptions.getUseIndexForSpeedOption())
    	{
    		reportOptions.setUseIndexForSpeedOption(optiondesc.isUseIndexForSpeed());
    		qoChanged = true;
    	}
    	if ( optiondesc.getConvertDateTimeType() != reportOptions.getConvertDateTimeType())
    	{
    		reportOptions.setConvertDateTimeType(optiondesc.getConvertDateTimeType());
    		changed = true;
    	}
    	if ( optiondesc.isConvertDatabaseNullToDefault() != reportOptions.getConvertDatabaseNullToDefaultOption())
    	{
            reportOptions.setConvertDatabaseNullToDefaultOption(optiondesc.isConvertDatabaseNullToDefault()); 
            qoChanged = true;
    	}
    	if ( optiondesc.isConvertOtherNullsToDefault() != reportOptions.getConvertOtherNullsToDefaultOption())
        {
            reportOptions.setConvertOtherNullsToDefaultOption(optiondesc.isConvertOtherNullsToDefault()); 
            qoChanged = true;
        }
        // Query-option changes count as ordinary changes. Both kinds end up only as the modified
        // flag.
        if ( qoChanged )
        {
            changed = true;
        }
    	// debug mode is only changed for main reports

        if ( (optiondesc.isDebugMode() != reportOptions.getDebugModeOption()) &&
             (getDocument().isMainDocument()) )
        {
            this.setDebugModeOption(optiondesc.isDebugMode());
            changed = true;
        }
    	if ( optiondesc.isAutoArrangeLines() != reportOptions.getAutoArrangeLinesOption())
        {
        	reportOptions.setAutoArrangeLinesOption(optiondesc.isAutoArrangeLines());
            changed = true;
        }
    	if ( optiondesc.isCartesianProduct() != reportOptions.getCartesianProductOption())
        {
        	reportOptions.setCartesianProductOption(optiondesc.isCartesianProduct());
            changed = true;
        }
    	
     	if ( optiondesc.isMaintainPre9Behaviour() != reportOptions.getMaintainPre9BehaviourOption())
        {
        	reportOptions.setMaintainPre9BehaviourOption(optiondesc.isMaintainPre9Behaviour());
            changed = true;
        }

        if ( optiondesc.isEnableHorizontalFormatting() != reportOptions.getEnableHorizontalFormatting() )
        {
        	reportOptions.setEnableHorizontalFormatting(optiondesc.isEnableHorizontalFormatting());
            changed = true;
        }

    	if ( optiondesc.isShowAllHeadersOnDrillDown() != this.getShowAllHeaders())
        {
        	this.setShowAllHeaders(optiondesc.isShowAllHeadersOnDrillDown());
            changed = true;
        }
    	if ( optiondesc.isCaseSensitiveStrings()
    			 != reportOptions.getCaseSensitiveStringsOption())
        {
        	this.setCaseSensitiveStringsOption(
        		optiondesc.isCaseSensitiveStrings());
            changed = true;
        }

        // The two requested verify flags collapse into one. If neither is requested, verification
        // is turned off when either is currently on. Otherwise it is turned on unless both are
        // already on. Only setVerifyOnFirstRefreshOption is written here.
        if (!optiondesc.isVerifyOnFirstRefresh()
            && !optiondesc.isVerifyStoredProceduresOnFirstRefresh())
        {
            if (reportOptions.getVerifyOnFirstRefreshOption()
                || reportOptions.getVerifyStoredProceduresOnFirstRefreshOption())
            {
                reportOptions.setVerifyOnFirstRefreshOption(false);
                changed = true;
            }
        }
        else
        {
            if (!reportOptions.getVerifyOnFirstRefreshOption()
                || !reportOptions.getVerifyStoredProceduresOnFirstRefreshOption())
            {
                reportOptions.setVerifyOnFirstRefreshOption(true);
                changed = true;
            }
        }
        
    	if ( optiondesc.isIncludeDiscardedOthersInSummaryCalculation() != reportOptions.getIncludeDiscardedOthersInSummaryCalculationOption())
        {
        	reportOptions.setIncludeDiscardedOthersInSummaryCalculationOption(optiondesc.isIncludeDiscardedOthersInSummaryCalculation());
            changed = true;
        }
    	if ( optiondesc.isSaveSummariesWithReport() != getDocument().getSaveSummariesWithReport())
    	{
            // Summaries cannot be saved unless data is saved. The exception leaves every option
            // set earlier in this call applied, and the modified flag is not raised.
            if (!getDocument().getSaveDataWithReport()
                && optiondesc.isSaveSummariesWithReport())
            {
                // summaries can't be saved without the data
                throw new GeneralException(
                    "JRC00001369",
                    "",
                    ReportDefinitionResources.getFactory(),
                    "SetSaveSummariesWithReportError");
            }
            else
            {
                getDocument().setSaveSummariesWithReport(optiondesc.isSaveSummariesWithReport());

	            changed = true;
            }
    	}
    	if ( optiondesc.getZoomMode().value() != reportOptions.getZoomModeOption())
    	{
    		reportOptions.setZoomModeOption(optiondesc.getZoomMode().value());
    		changed = true;
    	}
        if ( optiondesc.isCreateGroupTree() != reportOptions.getCreateGroupTreeOption())
        {
                reportOptions.setCreateGroupTreeOption(optiondesc.isCreateGroupTree());
            changed = true;
        }
    	if (optiondesc.isDoAsyncQuery() != reportOptions.getAsyncQueryOption())
        {
        	reportOptions.setAsyncQueryOption(optiondesc.isDoAsyncQuery());
            changed = true;
        }
    	if (optiondesc.isSelectDistinctRecords() != reportOptions.getSelectDistinctRecordsOption())
        {
        	reportOptions.setSelectDistinctRecordsOption(optiondesc.isSelectDistinctRecords());
            changed = true;
        }
    	if(optiondesc.isBrowseDistinctRecords() != reportOptions.getBrowseDistinctRecordsOption())
        {
        	reportOptions.setBrowseDistinctRecordsOption(optiondesc.isBrowseDistinctRecords());
            changed = true;
        }
        if (optiondesc.isRespectKeepGroupTogetherOnFirstPage() != reportOptions.getRespectKeepGroupTogetherOnFirstPage())
        {
			reportOptions.setRespectKeepGroupTogetherOnFirstPage(optiondesc.isRespectKeepGroupTogetherOnFirstPage());
            changed = true;
        }
        if (optiondesc.isSuppressPrintingIfNoRecordsSelected() != this.getSuppressPrintingIfNoRecordsSelected())
        {
                this.setSuppressPrintingIfNoRecordsSelected(optiondesc.isSuppressPrintingIfNoRecordsSelected());
            changed = true;
        }
        if (optiondesc.isAlwaysSortLocally() != getAlwaysSortLocally())
        {
            setAlwaysSortLocally(optiondesc.isAlwaysSortLocally());
            changed = true;
        }
        if (optiondesc.isShowTriggeredAlerts() != getShowTriggeredAlerts())
        {
            setShowTriggeredAlerts(optiondesc.isShowTriggeredAlerts());
            changed = true;
        }
        if (optiondesc.getForceRegenFormulas() != reportOptions.getForceRegenFormulas())
        {
            reportOptions.setForceRegenFormulas(optiondesc.getForceRegenFormulas());
            changed = true;
        }
        if (optiondesc.getForceRegenGroups() != reportOptions.getForceRegenGroups()) 
        {
            reportOptions.setForceRegenGroups(optiondesc.getForceRegenGroups());
            changed = true;
        }
        if (optiondesc.getForceRegenSorting() != reportOptions.getForceRegenSorting()) 
        {
            reportOptions.setForceRegenSorting(optiondesc.getForceRegenSorting());
            changed = true;
        }
        if (optiondesc.getForceRegenSelection() != reportOptions.getForceRegenSelection())
        {
            reportOptions.setForceRegenSelection(optiondesc.getForceRegenSelection());
            changed = true;
        }
        if (optiondesc.getForceRegenSummaries() != reportOptions.getForceRegenSummaries()) 
        {
            reportOptions.setForceRegenSummaries(optiondesc.getForceRegenSummaries());
            changed = true;
        }
        if (optiondesc.isPromptForHyperlinks() != reportOptions.getPromptForHyperlinks()) 
        {
            reportOptions.setPromptForHyperlinks(optiondesc.isPromptForHyperlinks());
            changed = true;
        }
        if (optiondesc.isIncludeDynamicRRIActions() != reportOptions.getIncludeDynamicRRIActions())
        {
        	reportOptions.setIncludeDynamicActions(optiondesc.isIncludeDynamicRRIActions());
        	changed = true;
        }
        if (optiondesc.getShowDynamicColumns() != reportOptions.getShowDynamicColumns()) 
        {
            reportOptions.setShowDynamicColumns(optiondesc.getShowDynamicColumns());
            changed = true;
        }
        if (optiondesc.getUseCRPromptOrderForDataParameters() != reportOptions.getUseCRPromptOrderForDataParameters())
        {
        	reportOptions.setUseCRPromptOrderForDataParameters(optiondesc.getUseCRPromptOrderForDataParameters());
        	changed = true;
        }
        if (optiondesc.getDisableReportValidation() != reportOptions.getDisableReportValidationOption()) 
        {
            reportOptions.setDisableReportValidationOption(optiondesc.getDisableReportValidation());
            changed = true;
        }
        // The document is marked modified only when at least one option actually differed.
        if (changed) 
        {
            this.getDocument().setModifiedFlag(true);
        }
    }
    
	/**
     * Returns true if headers are to be shown on all slices --- only
     *  useful/meaningful for subreports.
     * @return Returns true if headers are to be shown on all slices. 
     */
    public boolean getShowAllHeaders() { return showAllHeaders; }


	/**
     * Set the flag being used by subreports that determines if the 
     * headers should be shown on all slices.
     * @param newval 
     */
    public void setShowAllHeaders(boolean newval) { showAllHeaders = newval; }

    
void setMargins(Margins margins)
    {
        // reset cache value.
        usablePageWidth = -1;
        pageMargins = margins;
        this.getDocument().setModifiedFlag(true);
    }
    
    /**
     * Returns the current margins as stored, without filling in the printer's
     * default margins. Generally you should be using getMargins() instead.
     */
    @Deprecated
    public Margins getRawMargins()
    {
        return pageMargins;
    }
    
    /**
     * Gets the actual margins used in laying out the report. If the stored
     * margins are not valid, they are combined with the printer's default
     * margins, the minimum margin is imposed and the result is kept.
     * @return The actual margins based upon both report 
     * definition & printer settings.
     */
    public Margins getMargins()
    {
        // Valid stored margins are returned untouched. Otherwise the printer defaults are combined
        // with them, the minimum margin is imposed, and the result replaces pageMargins. The
        // printer is consulted again only while the stored margins stay invalid.
        if (pageMargins.isValid())
        {
            return pageMargins;
        }

        // Need to calculate. 
        Margins defMargins = getPrinter().getDefaultMargins();
        if (defMargins == null)
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Cannot calculate printer margins. Using default margins.");
            }

    
            // With assertions enabled this throws AssertionError. Without them, zero margins are
            // used.
            assert (false);

            defMargins = Margins.ZERO_MARGINS;
        }    
        pageMargins = defMargins.combine (pageMargins).imposeMinMargin ();
        return pageMargins;
    }
    
    public Margins getDefaultMargins()
    {
        // Reads the printer field directly, not getPrinter(), and never stores the result in
        // pageMargins.
        Margins margins = printer.getDefaultMargins(); 
        if(margins == null)
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Cannot calculate printer margins. Using default margins.");
            }
            assert(false);
            margins = Margins.ZERO_MARGINS;            
        }
        return margins;
    }
    
    void setAutoUpdateMargins(boolean update)
    {
        // can't auto-update if margins are not valid.
    	CrystalAssert.ASSERT( !update || this.pageMargins.isValid(),
    	        "Failed Assert: !autoUpdate ||pageMargins.isValid ()");
        this.autoUpdateMargins = update;
    }
    
    /**
     * @return whether or not to auto-update if printer info changes.
     */
    public boolean getAutoUpdateMargins()
    {
        return autoUpdateMargins;
    }

    public ReportKind getReportKind()
    {
        return reportKind;
    }

    public void setReportKind(ReportKind reportKind) 
    { 
    	this.reportKind = reportKind; 
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    void setReadOnly(boolean flag)
    {
        readOnly = flag;
    }

    public SubreportObject getSubreportByName(String subreportName)
    {
        SubreportObject subReportObject = null;
        Collection<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator<SubreportObject> iter = subreportObjects.iterator();
        while( iter.hasNext() ){
            SubreportObject object = iter.next();
            String name = object.getSubreportName();
            // Matching ignores case and the first match wins. Returns null when no subreport
            // matches. subreportName must be non-null, while a null subreport name just fails to
            // match.
            if ( subreportName.equalsIgnoreCase(name)) {
                subReportObject = object;
                break;
            }
        }
        return subReportObject;
    }
    public SubreportObject getSubreportByDocument(ReportDocument document)
    {
        SubreportObject subReportObject = null;
        Collection<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator<SubreportObject> iter = subreportObjects.iterator();
        while( iter.hasNext() ){
            SubreportObject object = iter.next();
            ReportDocument doc = object.getSubreportDocument();
            // Compares by identity, not equals.
            if ( doc == document) {
                subReportObject = object;
                break;
            }
        }
        return subReportObject;
    }
    
    public ReportPartBookmark getReportPartBookmark()
    {
        return reportPartBookmark;
    }

    public void setReportPartBookmark(ReportPartBookmark pb)
    {
        reportPartBookmark = pb;
    }
    
    /**
     * sets the reportPartBookmark of the object with the one specified.
     * reportPart == null -> clear object specific bookmark
     * @param reportPart the new bookmark
     */
    void setReportPartBookmark(ReportObject obj, ReportPartBookmark reportPart)
    {
        // A null object means the report's own bookmark. Passing a null bookmark clears it.
        if (obj == null)
            reportPartBookmark = reportPart;
        else
            obj.setReportPartBookmark(reportPart);
    }

    /**
     * Sets the bookmark of the report or of an object.
     * If there is no ReportPartBookmark yet, one is created; the supplied
     * attributes are then applied to it.
     * @param obj null to set the report's bookmark. 
     * @param pAndvList the attributes to set (never null).
     */
    void setReportPartBookmark(ReportObject obj, Collection<FormattingAttribute<ReportPartBookmarkEnum>> pAndvList)
    {
        assert (pAndvList != null);
    
	
        ReportPartBookmark reportPart = null; 
        if (obj == null)
            reportPart = reportPartBookmark;
        else
            reportPart = obj.getReportPartBookmark();
    
        // The bookmark is created and attached before the changes are applied, so it stays
        // attached even when applyChanges reports no change.
        if (reportPart == null)
        {
            reportPart = new ReportPartBookmark(this, obj);
            if (obj == null)
                reportPartBookmark = reportPart;
            else
                obj.setReportPartBookmark(reportPart);
        }
    
        // The document is marked modified only when applyChanges reports a change.
        if (reportPart.applyChanges(pAndvList, this, obj))
        {
            this.getDocument().setModifiedFlag(true);
        }
    }

/**
 * Compiles all formulas that are in use <br>
 * Custom functions are compiled first, then the selection 
 * formulas, then the template fields and finally the other 
 * formula fields. Each formula's dependents are compiled 
 * before the formula itself.
 * 
 * @param fc
 * @param bIgnoreCompileErrors
 * @throws FormulaException 
 */
    public void compileAllInUseFormulas(FormulaContext fc, boolean bIgnoreCompileErrors) throws FormulaException
    {
        // build cache for faster access to essential fields        
        fieldManager.buildFormulaFieldMap();

        // compile in order of dependency chain
        this.compileFormulas(fieldManager.customFunctionFieldDefs.iterator(), fc, true, true);

        // Selection formulas are compiled even when not otherwise in use. A null formula is
        // skipped by compileFormula.
        this.compileFormula(this.recordSelectionFormula,fc,true, bIgnoreCompileErrors);        
        this.compileFormula(this.savedDataSelectionFormula, fc, true, bIgnoreCompileErrors);        
        this.compileFormula(this.groupSelectionFormula,fc,true, bIgnoreCompileErrors);        
        this.compileFormula(this.viewTimeRecordSelectionFormula,fc,true, bIgnoreCompileErrors);                        

        // Template and ordinary formulas are compiled only when in use.
        this.compileFormulas(fieldManager.templateFieldDefs.values().iterator(), fc, false, bIgnoreCompileErrors);
        this.compileFormulas(fieldManager.formulaFieldDefs.iterator(), fc, false, bIgnoreCompileErrors);
        
        // release cached fields
        fieldManager.discardFormulaFieldMap();
    }
    
    /**
     * Walk the dependents of current formula and compile them 
     * @param it
     * @param fc
     * @param forceCompile compile even if the formula is not in use
     * @param bIgnoreCompileErrors don't rethrow compile errors
     * @throws FormulaException
     */
    private void compileFormulas(Iterator it, FormulaContext fc, boolean forceCompile, 
        boolean bIgnoreCompileErrors) throws FormulaException
    {
        while(it.hasNext())
        {
            Object obj = it.next();
            
            // all members of the formula field list are of type OF
            assert (obj instanceof OperandField);
            
            if( obj instanceof FormulaFieldDefinitionBase ) 
            {
                FormulaFieldDefinitionBase ff = (FormulaFieldDefinitionBase)obj;
                // Placeholder formulas are skipped together with their dependents. Operand fields
                // that are not formula definitions are passed over.
                if( ff.getFormulaType() == FormulaType.gridPlaceholderFormula ) {
                    // grid placeholder formulas are not compiled
                    continue;
                }

                // compile all of the formula's dependents
                compileFormulas(ff.getFormulaInfo().getOperandFields().iterator(), fc, forceCompile, bIgnoreCompileErrors);
    
                // now compile itself
                compileFormula(ff, fc, forceCompile, bIgnoreCompileErrors);
            }
        }
    }

    private void compileFormula(FormulaFieldDefinitionBase ff, FormulaContext fc, boolean forceCompile, 
        boolean bIgnoreCompileErrors) throws FormulaException
    {
        // forceCompile bypasses the in-use check. Formulas with valid code are never recompiled.
        if ( ff != null &&
             (!ff.getFormulaInfo().hasValidCode ()) &&
             (forceCompile || this.fieldIsInUse(ff))
           )
        {
            // compile the field by getting the code
            try
            {
                ff.compile(fc);
            }
            catch(FormulaException e)
            {
                // When errors are ignored, the exception is dropped without logging and the
                // formula stays without valid code.
                if (!bIgnoreCompileErrors)
                {
                    logger.error("FormulaException caught during compile", e);
                    throw e;
                }
                else
                    return;
            }
        }
    }	
    
    private void compileAllInUseSQLExpressions() throws ReportDefinitionException
    {
        Iterator it =  fieldManager.sqlExpressionFields.iterator();
        SQLExpressionFieldDefinition sqlFieldDefn;
        while (it.hasNext())
        {
            sqlFieldDefn = (SQLExpressionFieldDefinition)it.next();
            // Only SQL expressions that are in use and not yet valid are compiled.
            if ( fieldIsInUse(sqlFieldDefn) && !sqlFieldDefn.isSQLValid() )
            {
                sqlFieldDefn.compile();
            }
        }		
    }
    
    /**
     * Create and cache report part bookmark objects
     */
    private void setupReportPartBookmarks()
    {
        // the document bookmark is set up first
        if (reportPartBookmark != null)
            reportPartBookmark.setup();
        
        Iterator sectionIter = sections.iterator();
        while (sectionIter.hasNext())
        {
            Section section = (Section)sectionIter.next();
            // Object bookmarks are set up section by section, after the report's own bookmark.
            for (ReportObject reportObj: section.getReportObjects() )
            {
                reportObj.setupReportPartBookmark();
            }
        }
    }

    /**
     * Builds the set of fields that are in use by the report
     * definition and updates the field manager's fields in use.
     */
    public void updateFieldsInUse()
    {
        updateFieldsInUse(true);
    }
        
    /**
     * Builds the set of fields that are in use by the report
     * definition if the cache is empty.
     * @param bUpdateFieldInUseOfFieldManager don't update fieldManager's field
     *  in use cache if flag is false
     */
    public void updateFieldsInUse(boolean bUpdateFieldInUseOfFieldManager)
    {
        // While the report structure is changing, nothing is built and the field manager is not
        // updated either. Callers then read whatever the caches hold.
        if(isReportStructureChanging()) return;
        
        if (logger.isDebugEnabled())
           logger.debug("Build fieldsInUse list - update field manager: " + bUpdateFieldInUseOfFieldManager);
           
        // build a complete list of fields referenced throughout the
            // report definition
            Set fieldSet = new HashSet();

            HashSet dsParamsFieldSet = new HashSet(0);

            // build list of all fields if list is not built yet.
        if (fieldsInUse.isEmpty() || fieldsInUseByCanvas.isEmpty()) 
        {
        	if (logger.isDebugEnabled())
        		logger.debug("FieldsInUse or fieldsInUseByCanvas cache empty; building cache...");
        	
            buildDependencyFieldSet(fieldSet);

            buildDSParameterDependencyFieldSet(dsParamsFieldSet);
            
            // fields used by data source parameters are counted as in use too
            fieldSet.addAll(dsParamsFieldSet);
            
            // The data source parameter set is replaced on every rebuild, whichever of the other
            // two caches was empty.
            fieldsInUseByDSParams = dsParamsFieldSet; 
                
            // Only a cache that is empty gets refilled. A cache that still holds entries keeps its
            // old contents, even though both are derived from the same fieldSet.
            if (fieldsInUseByCanvas.isEmpty())  
            	fieldsInUseByCanvas.addAll(fieldSet); 

            if (fieldsInUse.isEmpty()) 
            {
                // savingLoadingSupportInfo must be told whenever the fields in use are rebuilt
                this.savingLoadingSupportInfo.updateFieldsInUse(fieldSet); 

                fieldsInUse = fieldSet;

                if (logger.isDebugEnabled())
                {
                    Iterator itFields = fieldsInUse.iterator();
                    while (itFields.hasNext())
                    {
                        logger.debug("  fieldsInUse list includes " + (FieldDefinition)itFields.next());
                    }
                }
            }
        }
        
            // The field manager is updated even when the local cache was already built and nothing
            // was recomputed.
            if (bUpdateFieldInUseOfFieldManager)
                   fieldManager.updateFieldsInUse();
    }
    
    /** Used to provide saving & loading support information.
     * @return
     */
    public IReportDefinition.SavingLoadingSupportInfo getSavingLoadingSupportInfo()
    {
        return savingLoadingSupportInfo;
    }
    
/**
 * Force a rebuild of the fields in use list. This list is maintained by the reportdefinition object
 */
    public void invalidateFieldsInUse()
    {
        if (logger.isDebugEnabled())
            logger.debug("Invalidate fieldsInUse list");

        // Cleared in place, so the next updateFieldsInUse call sees empty caches and rebuilds
        // them.
        fieldsInUse.clear();

        fieldsInUseByDSParams.clear();
        
        fieldsInUseByCanvas.clear();
        
    }
    
/**
 * A fast method to determine if a field def object exists 
 * in the set of fields being used in the report. Intrinsic 
 * fields are always in use.
 */
    public boolean fieldIsInUse(FieldDefinition field)
    {
        // Intrinsic fields answer true without touching the cache. The field must be non-null.
        if (field.isIntrinsicField())
            return true;
                    
        // build the local cache if needed, without updating the field manager
        updateFieldsInUse(false);
        
        return fieldsInUse.contains(field);


    }
    
   /**
    * Get all fields currently in use by report 
    * definition. To check a single field, use 
    * fieldIsInUse
    * @return
    */
    public Set<FieldDefinition> getFieldsInUseSnapShot()
    {
        updateFieldsInUse(false);
        // The returned set is a read-only view of the current fieldsInUse object, not a copy.
        // Invalidation clears that object in place, so a view taken earlier becomes empty. A later
        // rebuild assigns a new set, which the old view never sees.
        return Collections.unmodifiableSet(fieldsInUse);
    }

	public Set<FieldDefinition> getFieldsInUseForDataSourceMapping(){
		// Starts from a copy of the in-use set, so adding to it leaves the cache unchanged.
		Set<FieldDefinition> fieldsInUseForMapping = new HashSet<FieldDefinition>();
		fieldsInUseForMapping.addAll( this.getFieldsInUseSnapShot() );
		IFieldManager fm = this.getFieldManager();

		List formulaFieldsCur = fm.getAllFormulas();
		DependencyFieldSetOptions depOpt =
			new DependencyFieldSetOptions();
		// Dependencies of every formula are added, not only formulas in use.
		for (int i = 0; i < formulaFieldsCur.size(); i++)
        {
            FormulaFieldDefinition ffd =
                (FormulaFieldDefinition)formulaFieldsCur.get(i);
            FieldDefinition.BuildDependencyFieldSet(ffd,
                fieldsInUseForMapping,
                depOpt);
        }
       // Add all fields of DSL tables
       Collection<IDFMTable> oDFMTables =
           this.getReportDataFoundation().getTablesInReport();
       for( IDFMTable oDFMTable: oDFMTables ) {
           DFConnectionType connectionType =
               DFConnectionType.lookupConnectionTypeByDll( oDFMTable
                   .getConnection()
                       .getDatabaseDriverName() );
           // For DSL connections every field of the table is added, whether used or not.
           if( connectionType == DFConnectionType.DSL ) {
               Collection< ? extends IDFField> fields = oDFMTable.getFields();
               for( IDFField field: fields ) {
                   fieldsInUseForMapping.add( fm.makeDatabaseFieldDefByIDFField(field) );
               }
           }
       }
       return fieldsInUseForMapping;
    }
	
 	public Set<FieldDefinition> getFieldsInUseByCanvasSnapShot()
 	{
 	    updateFieldsInUse(false);
 	    // fieldsInUseByCanvas is refilled in place rather than replaced, so a view returned here
 	    // does follow later rebuilds.
 	    return Collections.unmodifiableSet( fieldsInUseByCanvas);
 	}
    
    /**
     * Collects the FieldDefinitions used in the report, using default
     * dependency field set options.
     * @param fieldSet
     */
    public void buildDependencyFieldSet(Set<FieldDefinition> fieldSet)
    {        
        // Default options apply whenever the caller gives none.
        buildDependencyFieldSet(fieldSet, new DependencyFieldSetOptions());
    }
}
