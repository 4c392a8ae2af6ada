package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.dranetor.reports.common.EqualsUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This class contains data from the ReportDocument and ReportDefinition classes.
 *
 * <P>
 * The class implements <code>equals</code> and <code>hashCode</code>.
 * </P>
 *
 */
public class ReportOptionsDescription
{

	private boolean debugMode = true;
    private boolean maintainPre9Behaviour = false;

	private boolean forceRegenSelection = false;
	private boolean forceRegenGroups = false;
	private boolean forceRegenFormulas = false;
	private boolean forceRegenSorting = false;
	private boolean forceRegenSummaries = false;

	private boolean convertDatabaseNullToDefault = false;
	private boolean convertOtherNullsToDefault = false;

	private boolean caseSensitiveStrings = false;
	
	private boolean useIndexForSpeed = true;
	private boolean cartesianProduct = false;
	private boolean doAsyncQuery = false;
	
	private boolean selectDistinctRecords = false;
	
	private boolean browseDistinctRecords = true;
	private ConvertDateTimeType convertDateTimeType = ConvertDateTimeType.keepDateTime;
	private boolean verifyOnFirstRefresh = true;

    private boolean verifyStoredProceduresOnFirstRefresh = true;

	private boolean includeDiscardedOthersInSummaryCalculation = true;
	private boolean autoArrangeLines = false;
	
	private ZoomMode zoomMode = ZoomMode.fitOneSide;
	
	private boolean createGroupTree = true;
	private boolean enableHorizontalFormatting = true;
	private boolean respectKeepGroupTogetherOnFirstPage = false;
	
	private boolean showAllHeadersOnDrillDown = false;

	//flag to save data with the report
	private boolean saveDataWithReport = false;
	
	//Same as above, but for summaries.
	private boolean saveSummariesWithReport = false;
	
	private boolean suppressPrintingIfNoRecordsSelected = false;
	private boolean alwaysSortLocally = false;
	private boolean showTriggeredAlerts = false;
	private boolean promptForHyperlinks = true;
	private boolean includeDynamicRRIActions = false;
	private boolean showDynamicColumns = true;
    private boolean useCRPromptOrderForDataParameters = false;
    private boolean bDisableReportValidation = false;
    
	/**
	 * Typesafe set of zoom modes. The constructor is private, so the three constants below are the
	 * only instances that can exist. That is why equals can compare zoomMode with == instead of
	 * calling equals().
	 */
	public static class ZoomMode
	{
		private int value;
		
	    /**
	     * These int codes are what fromValue and value() translate between. Changing one changes
	     * how stored zoom options are read back through fromValue.
	     */
	    public static final int _fitFullSize = 2;
	    public static final int _fitOneSide = 1;
	    public static final int _fitBothSides = 0;

	    public static final ZoomMode fitFullSize = new ZoomMode(_fitFullSize);
	    public static final ZoomMode fitOneSide = new ZoomMode(_fitOneSide);
	    public static final ZoomMode fitBothSides = new ZoomMode(_fitBothSides);
	    
	    public static final String FIT_BOTH_SIDES = "fitBothSides";
	    public static final String FIT_ONE_SIDE = "fitOneSide";
	    public static final String FIT_FULL_SIZE = "fitFullSize";
	    
	    private ZoomMode(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}
		
		/**
		 * Maps a stored int code to its shared instance. Any code other than 0, 1 or 2 returns
		 * null, so callers such as the IReportDefinition constructor can end up with a null
		 * zoomMode.
		 */
		public static ZoomMode fromValue(int v)
		{
			switch(v)
			{
				case _fitBothSides: return fitBothSides;
				case _fitOneSide: return fitOneSide;
				case _fitFullSize: return fitFullSize;
				default: return null;
			}
		}
	 
		/**
		 * Gives the name constant for each code. The assert and the null return can only be
		 * reached if value is not one of the three codes, and the private constructor never
		 * creates such an instance.
		 */
		public String toString()
	    {
			switch(value)
	        {
	    	case _fitBothSides: return FIT_BOTH_SIDES;
			case _fitOneSide: return FIT_ONE_SIDE;
			case _fitFullSize: return FIT_FULL_SIZE;
	        }

	        CrystalAssert.ASSERT(false, "programming error");
	        return null;
	    }
    
	}

	/**
	 * Constructs an empty description.
	 */
	public ReportOptionsDescription()
	{
		// Every field keeps the default from its declaration. Several options start out true, such
		// as debugMode, useIndexForSpeed, browseDistinctRecords and createGroupTree, so an empty
		// description is not all false.
		return;
	}

	/**
	 * Copy constructor
	 */
    public ReportOptionsDescription(ReportOptionsDescription opt)
    {
        // Copies every option field one by one. When a field is added to this class, it has to be
        // added here, in the IReportDefinition constructor, in equals, in hashCode and in
        // toString. Otherwise copies and comparisons will silently disagree.
        convertDatabaseNullToDefault = opt.convertDatabaseNullToDefault;
        convertOtherNullsToDefault = opt.convertOtherNullsToDefault;

        caseSensitiveStrings = opt.caseSensitiveStrings;

        useIndexForSpeed = opt.useIndexForSpeed;
        doAsyncQuery = opt.doAsyncQuery;

        verifyOnFirstRefresh = opt.verifyOnFirstRefresh;

		verifyStoredProceduresOnFirstRefresh =
		    opt.verifyStoredProceduresOnFirstRefresh;

		includeDiscardedOthersInSummaryCalculation =
            opt.includeDiscardedOthersInSummaryCalculation;

        // The same ZoomMode instance is shared rather than duplicated. This is fine because
        // ZoomMode has no setters.
        zoomMode = opt.zoomMode;
		
		createGroupTree = opt.createGroupTree;
		respectKeepGroupTogetherOnFirstPage = opt.respectKeepGroupTogetherOnFirstPage;
		
		selectDistinctRecords = opt.selectDistinctRecords;
		
		browseDistinctRecords = opt.browseDistinctRecords;
		convertDateTimeType = opt.convertDateTimeType;
		
		showAllHeadersOnDrillDown = opt.showAllHeadersOnDrillDown; 

		saveDataWithReport = opt.saveDataWithReport;

	    saveSummariesWithReport = opt.saveSummariesWithReport;
	    
	    suppressPrintingIfNoRecordsSelected = opt.suppressPrintingIfNoRecordsSelected;
	    
	    alwaysSortLocally = opt.alwaysSortLocally;
	    
		debugMode = opt.debugMode;
	    
	    autoArrangeLines = opt.autoArrangeLines;
	    
	    cartesianProduct = opt.cartesianProduct;
        
        maintainPre9Behaviour = opt.maintainPre9Behaviour;

        enableHorizontalFormatting = opt.enableHorizontalFormatting;
        showTriggeredAlerts = opt.showTriggeredAlerts;
        forceRegenFormulas = opt.forceRegenFormulas;
        forceRegenGroups = opt.forceRegenGroups;
        forceRegenSelection = opt.forceRegenSelection;
        forceRegenSorting = opt.forceRegenSorting;
        forceRegenSummaries = opt.forceRegenSummaries;      
        promptForHyperlinks = opt.promptForHyperlinks;
        includeDynamicRRIActions = opt.includeDynamicRRIActions;
        showDynamicColumns = opt.showDynamicColumns;
        useCRPromptOrderForDataParameters = opt.useCRPromptOrderForDataParameters;
        bDisableReportValidation = opt.bDisableReportValidation;
    }
    
    /**
     * Builds a description from the options of the report definition and its document.
     */
    public ReportOptionsDescription (IReportDefinition repDef)
    {
        // With a null definition this asserts and returns, and every field keeps its declared
        // default.
        if (repDef == null)
        {
            CrystalAssert.ASSERT(false);
            return;
        }
        
        // Most options come from the definition's ReportOptions. A few are read from the
        // definition itself, and the two save flags come from its document.
        ReportOptions opt = repDef.getReportOptions();
        
        convertDatabaseNullToDefault = opt.getConvertDatabaseNullToDefaultOption();
        convertOtherNullsToDefault = opt.getConvertOtherNullsToDefaultOption();

        caseSensitiveStrings = opt.getCaseSensitiveStringsOption();

        useIndexForSpeed = opt.getUseIndexForSpeedOption();
        doAsyncQuery = opt.getAsyncQueryOption();

        verifyOnFirstRefresh = opt.getVerifyOnFirstRefreshOption();

		verifyStoredProceduresOnFirstRefresh = opt.getVerifyStoredProceduresOnFirstRefreshOption();

		includeDiscardedOthersInSummaryCalculation =
            opt.getIncludeDiscardedOthersInSummaryCalculationOption();

        // fromValue returns null for a code it does not know, so zoomMode can be null after this
        // line. hashCode allows for that with its -1 term.
        zoomMode = ZoomMode.fromValue(opt.getZoomModeOption());
		
		createGroupTree = opt.getCreateGroupTreeOption();
		respectKeepGroupTogetherOnFirstPage = opt.getRespectKeepGroupTogetherOnFirstPage();
		
		selectDistinctRecords = opt.getSelectDistinctRecordsOption();
		
		browseDistinctRecords = opt.getBrowseDistinctRecordsOption();

		debugMode = opt.getDebugModeOption();
	    
	    autoArrangeLines = opt.getAutoArrangeLinesOption();
	    
	    cartesianProduct = opt.getCartesianProductOption();
               
        maintainPre9Behaviour = opt.getMaintainPre9BehaviourOption();
	    
        enableHorizontalFormatting = opt.getEnableHorizontalFormatting();
            
        convertDateTimeType = opt.getConvertDateTimeType();
        
        // These two options, and the drill-down and alert flags below, are read from the
        // definition itself and not from ReportOptions.
        suppressPrintingIfNoRecordsSelected = repDef.getSuppressPrintingIfNoRecordsSelected();
        alwaysSortLocally = repDef.getAlwaysSortLocally(); 

        //Attributes from Report Definition:
        showAllHeadersOnDrillDown = repDef.getShowAllHeaders();
        showTriggeredAlerts = repDef.getShowTriggeredAlerts();

        forceRegenFormulas = opt.getForceRegenFormulas();
        forceRegenGroups = opt.getForceRegenGroups();
        forceRegenSelection = opt.getForceRegenSelection();
        forceRegenSorting = opt.getForceRegenSorting();
        forceRegenSummaries = opt.getForceRegenSummaries(); 
        promptForHyperlinks = opt.getPromptForHyperlinks();
        includeDynamicRRIActions = opt.getIncludeDynamicRRIActions();
        showDynamicColumns = opt.getShowDynamicColumns();
        useCRPromptOrderForDataParameters = opt.getUseCRPromptOrderForDataParameters();     
        bDisableReportValidation = opt.getDisableReportValidationOption();
        //Options from ReportDocument:
        ReportDocument doc = repDef.getDocument();
        // A missing document asserts and returns after all earlier fields have been set. The two
        // save flags then stay false, their declared defaults.
        if (doc == null)
        {
            CrystalAssert.ASSERT(false);
            return;     
        }
        
        saveDataWithReport = doc.getSaveDataWithReport();        
	    saveSummariesWithReport = doc.getSaveSummariesWithReport();
    }

	/**
	 * Tests objects for equality
	 */
	public boolean equals(Object obj)
	{
        // The shortcut for the same object also covers two null zoomModes or convertDateTimeTypes
        // held by a single instance.
        if (this == obj)
        {
            return true;
        }
        
     	// instanceof also rejects null. Any subclass instance is compared only on the fields
     	// declared here.
     	if (!(obj instanceof ReportOptionsDescription))
		{
			return false;
		}	
		
		ReportOptionsDescription other = (ReportOptionsDescription)obj;

		//return true only if all options match
		return convertDatabaseNullToDefault == other.convertDatabaseNullToDefault
           && convertOtherNullsToDefault == other.convertOtherNullsToDefault
           && caseSensitiveStrings == other.caseSensitiveStrings
           && useIndexForSpeed == other.useIndexForSpeed
           && doAsyncQuery == other.doAsyncQuery
           && verifyOnFirstRefresh == other.verifyOnFirstRefresh
           && verifyStoredProceduresOnFirstRefresh == other.verifyStoredProceduresOnFirstRefresh
           && includeDiscardedOthersInSummaryCalculation == other.includeDiscardedOthersInSummaryCalculation
           && zoomMode == other.zoomMode
		   && createGroupTree == other.createGroupTree
		   && respectKeepGroupTogetherOnFirstPage == other.respectKeepGroupTogetherOnFirstPage
		   && selectDistinctRecords == other.selectDistinctRecords
		   && browseDistinctRecords == other.browseDistinctRecords
		   && convertDateTimeType == other.convertDateTimeType
     	   && debugMode == other.debugMode
           && autoArrangeLines == other.autoArrangeLines
           && cartesianProduct == other.cartesianProduct
           && maintainPre9Behaviour == other.maintainPre9Behaviour
           && enableHorizontalFormatting == other.enableHorizontalFormatting
           && showAllHeadersOnDrillDown == other.showAllHeadersOnDrillDown
           && saveDataWithReport == other.saveDataWithReport
           && saveSummariesWithReport == other.saveSummariesWithReport
           && suppressPrintingIfNoRecordsSelected == other.suppressPrintingIfNoRecordsSelected
           && alwaysSortLocally == other.alwaysSortLocally
           && forceRegenFormulas == other.forceRegenFormulas
           && forceRegenGroups == other.forceRegenGroups
           && forceRegenSelection == other.forceRegenSelection
           && forceRegenSorting == other.forceRegenSorting
           && forceRegenSummaries == other.forceRegenSummaries
           && showTriggeredAlerts == other.showTriggeredAlerts
           && promptForHyperlinks == other.promptForHyperlinks
           && includeDynamicRRIActions == other.includeDynamicRRIActions
           && showDynamicColumns == other.showDynamicColumns
           && useCRPromptOrderForDataParameters == other.useCRPromptOrderForDataParameters
           && bDisableReportValidation == other.bDisableReportValidation;
	}
	
	/**
	 * Compute hashCode from each of the object's fields
	 */
	public int hashCode()
	{
		// Standard 17/37 fold: each field multiplies the running value by 37 and adds its own
		// term. With int arithmetic, overflow wraps and does not throw. For example, starting at
		// 17 with convertDatabaseNullToDefault true gives 37*17+0 = 629, and false gives 630.
		int hashCode = 17; //any prime number

		// Booleans map true to 0 and false to 1. The direction does not matter as long as equal
		// objects map alike.
		hashCode = 37 * hashCode + (convertDatabaseNullToDefault?0:1);
		hashCode = 37 * hashCode + (convertOtherNullsToDefault?0:1);
		hashCode = 37 * hashCode + (caseSensitiveStrings?0:1);
		hashCode = 37 * hashCode + (useIndexForSpeed?0:1);
		hashCode = 37 * hashCode + (doAsyncQuery?0:1);
		hashCode = 37 * hashCode + (verifyOnFirstRefresh?0:1);
		hashCode = 37 * hashCode + (verifyStoredProceduresOnFirstRefresh?0:1);
		hashCode = 37 * hashCode + (includeDiscardedOthersInSummaryCalculation?0:1);
		// zoomMode can be null after the IReportDefinition constructor. The -1 keeps hashing from
		// throwing and differs from the codes 0, 1 and 2.
		hashCode = 37 * hashCode + (zoomMode == null ? -1 : zoomMode.value()); 
		hashCode = 37 * hashCode + (createGroupTree?0:1);
		hashCode = 37 * hashCode + (respectKeepGroupTogetherOnFirstPage?0:1);
		hashCode = 37 * hashCode + (selectDistinctRecords?0:1);
	    hashCode = 37 * hashCode + (browseDistinctRecords?0:1);
	    // EqualsUtil.getHashCode is used here for convertDateTimeType. The term at 356 also folds
	    // in the same field, but by calling hashCode() on it directly.
	    hashCode = 37 * hashCode + EqualsUtil.getHashCode(convertDateTimeType);
		hashCode = 37 * hashCode + (showAllHeadersOnDrillDown?0:1);
		hashCode = 37 * hashCode + (saveDataWithReport?0:1);
		hashCode = 37 * hashCode + (saveSummariesWithReport?0:1);
        hashCode = 37 * hashCode + (debugMode?0:1);
        hashCode = 37 * hashCode + (autoArrangeLines?0:1);
        hashCode = 37 * hashCode + (cartesianProduct?0:1);
        hashCode = 37 * hashCode + (maintainPre9Behaviour?0:1);
        hashCode = 37 * hashCode + (enableHorizontalFormatting?0:1);
        hashCode = 37 * hashCode + EqualsUtil.getHashCode(convertDateTimeType);

		hashCode = 37 * hashCode + (suppressPrintingIfNoRecordsSelected?0:1);
		hashCode = 37 * hashCode + (alwaysSortLocally?0:1);
		
		// Fields hashed from here on must stay in the equals comparison as well. Reordering the
		// terms changes hash values but not correctness.
		hashCode = 37 * hashCode + (forceRegenFormulas ? 0 : 1);
		hashCode = 37 * hashCode + (forceRegenGroups ? 0 : 1);
		hashCode = 37 * hashCode + (forceRegenSelection ? 0 : 1);
		hashCode = 37 * hashCode + (forceRegenSorting ? 0 : 1);
		hashCode = 37 * hashCode + (forceRegenSummaries ? 0 : 1);		 
		hashCode = 37 * hashCode + (showTriggeredAlerts ? 0 : 1);
		
		hashCode = 37 * hashCode + (promptForHyperlinks ? 0 : 1);
		hashCode = 37 * hashCode + (includeDynamicRRIActions ? 0 : 1);
		hashCode = 37 * hashCode + (showDynamicColumns ? 0 : 1);
        hashCode = 37 * hashCode + (useCRPromptOrderForDataParameters ? 0 : 1);
        hashCode = 37 * hashCode + (bDisableReportValidation ? 0 : 1);

		return hashCode;
	}
    
    /**
	 * @return Returns the debugMode.
	 */
	public boolean isDebugMode()
	{
		return debugMode;
	}

	/**
	 * @param debugMode The debugMode to set.
	 */
	public void setDebugMode(boolean debugMode)
	{
		this.debugMode = debugMode;
	}
    
    /**
     * @return Returns the autoArrangeLines.
     */
    public boolean isAutoArrangeLines()
    {
        return autoArrangeLines;
    }

    /**
     * @param autoArrangeLines The autoArrangeLines to set.
     */
    public void setAutoArrangeLines(boolean autoArrangeLines)
    {
        this.autoArrangeLines = autoArrangeLines;
    }
    
    /**
     * @return Returns maintainPre9Behaviour.
     */
    public boolean isMaintainPre9Behaviour()
    {
        return maintainPre9Behaviour;
    }

    /**
     * @param maintainPre9Behaviour The maintainPre9Behaviour option to set.
     */
    public void setMaintainPre9Behaviour(boolean maintainPre9Behaviour)
    {
        this.maintainPre9Behaviour = maintainPre9Behaviour;
    }
	
    /**
     * @return Returns the browseDistinctRecords.
     */
    public boolean isBrowseDistinctRecords()
    {
        return browseDistinctRecords;
    }

    /**
     * @param browseDistinctRecords The browseDistinctRecords option to set.
     */
    public void setBrowseDistinctRecords(boolean browseDistinctRecords)
    {
        this.browseDistinctRecords = browseDistinctRecords;
    }
    
    /**
     * @return Returns the cartesianProduct.
     */
    public boolean isCartesianProduct()
    {
        return cartesianProduct;
    }

    /**
     * @param cartesianProduct The cartesianProduct option to set.
     */
    public void setCartesianProduct(boolean cartesianProduct)
    {
        this.cartesianProduct = cartesianProduct;
    }
    
    /**
     * @param forceRegenSummaries option for forcing regenerations of summary information.
     */
    public void setForceRegenSummaries(boolean forceRegenSummaries)
    {
        this.forceRegenSummaries = forceRegenSummaries;
    }

    /**
     * @return option for forcing regenerations of summary information.
     */
    public boolean getForceRegenSummaries()
    {
        return forceRegenSummaries;
    }
    
    /**
     * @param forceRegenSorting option for forcing regenerations of sorting information.
     */
    public void setForceRegenSorting(boolean forceRegenSorting)
    {
        this.forceRegenSorting = forceRegenSorting;
    }

    /**
     * @return option for forcing regenerations of sorting information.
     */
    public boolean getForceRegenSorting()
    {
        return forceRegenSorting;
    }
    
    /**
     * @param forceRegenFormulas option for forcing regenerations of formula information.
     */
    public void setForceRegenFormulas(boolean forceRegenFormulas)
    {
        this.forceRegenFormulas = forceRegenFormulas;
    }

    /**
     * @return option for forcing regenerations of formula information.
     */
    public boolean getForceRegenFormulas()
    {
        return forceRegenFormulas;
    }
    
    /**
     * @param forceRegenGroups option for forcing regenerations of group information.
     */
    public void setForceRegenGroups(boolean forceRegenGroups)
    {
        this.forceRegenGroups = forceRegenGroups;
    }

    /**
     * @return option for forcing regenerations of group information.
     */
    public boolean getForceRegenGroups()
    {
        return forceRegenGroups;
    }
    
    /**
     * @param forceRegenSelection option for forcing regenerations of selection information.
     */
    public void setForceRegenSelection(boolean forceRegenSelection)
    {
        this.forceRegenSelection = forceRegenSelection;
    }

    /**
     * @return option for forcing regenerations of selection information.
     */
    public boolean getForceRegenSelection()
    {
        return forceRegenSelection;
    }

    /**
	 * @return True if strings are compared in a caseSensitive manner.
	 */
	public boolean isCaseSensitiveStrings()
	{
		return caseSensitiveStrings;
	}

	/**
	 * @param caseSensitiveStrings - set strings to be compared in a caseSensitive manner.
	 */
	public void setCaseSensitiveStrings(boolean caseSensitiveStrings)
	{
		this.caseSensitiveStrings = caseSensitiveStrings;
	}

	/**
	 * @return True if database null values are converted to default.
	 */
	public boolean isConvertDatabaseNullToDefault()
	{
		return convertDatabaseNullToDefault;
	}

	/**
	 * @param convertDatabaseNullToDefault - set the convertDatabaseNullToDefault
	 * 										 option.
	 */
	public void setConvertDatabaseNullToDefault(boolean convertDatabaseNullToDefault)
	{
		this.convertDatabaseNullToDefault = convertDatabaseNullToDefault;
	}
	
	/**
     * @return Returns how to convert DateTime type values.
     */
    public ConvertDateTimeType getConvertDateTimeType()
    {
        return convertDateTimeType;
    }

    /**
     * @param convertDateTimeType the value converting  DateTime type values to be set.
     */
    public void setConvertDateTimeType(ConvertDateTimeType convertDateTimeType)
    {
        this.convertDateTimeType = convertDateTimeType;
    }


	/**
	 * @return True if other nulls (that are not database nulls) are converted to default.
	 */
	public boolean isConvertOtherNullsToDefault()
	{
		return convertOtherNullsToDefault;
	}

	/**
	 * @param convertOtherNullsToDefault - set the convertOtherNullsToDefault
	 * 									   option.
	 */
	public void setConvertOtherNullsToDefault(boolean convertOtherNullsToDefault)
	{
		this.convertOtherNullsToDefault = convertOtherNullsToDefault;
	}

	/**
	 * @return True if the create group tree option is enabled.
	 */
	public boolean isCreateGroupTree()
	{
		return createGroupTree;
	}

	/**
	 * @param createGroupTree - set the create group tree option.
	 */
	public void setCreateGroupTree(boolean createGroupTree)
	{
		this.createGroupTree = createGroupTree;
	}

	/**
	 * @return True if the do async query option is enabled.
	 */
	public boolean isDoAsyncQuery()
	{
		return doAsyncQuery;
	}

	/**
	 * @param doAsyncQuery - set the do async query option.
	 */
	public void setDoAsyncQuery(boolean doAsyncQuery)
	{
		this.doAsyncQuery = doAsyncQuery;
	}

	/**
	 * @return True if the enable horizontal Formatting is enabled.
	 */
	public boolean isEnableHorizontalFormatting()
	{
		return enableHorizontalFormatting;
	}

	/**
	 * @param enableHorizontalFormatting - set the enable horizontal formatting option.
	 */
	public void setEnableHorizontalFormatting(boolean enableHorizontalFormatting)
	{
		this.enableHorizontalFormatting = enableHorizontalFormatting;
	}

	/**
	 * @return True if the include discarded others in summary calculation is enabled.
	 */
	public boolean isIncludeDiscardedOthersInSummaryCalculation()
	{
		return includeDiscardedOthersInSummaryCalculation;
	}

	/**
	 * @param includeDiscardedOthersInSummaryCalculation - set the include discarded others
	 * 													   in summary calculation options.
	 */
	public void setIncludeDiscardedOthersInSummaryCalculation(boolean includeDiscardedOthersInSummaryCalculation)
	{
		this.includeDiscardedOthersInSummaryCalculation = includeDiscardedOthersInSummaryCalculation;
	}

	/**
	 * @return True if the respect KeepGroupTogether option on first page in enabled.
	 */
	public boolean isRespectKeepGroupTogetherOnFirstPage()
	{
		return respectKeepGroupTogetherOnFirstPage;
	}

	/**
	 * @param respectKeepGroupTogetherOnFirstPage - set the respect KeepGroupTogether 
	 * 												on first page option.
	 */
	public void setRespectKeepGroupTogetherOnFirstPage(boolean respectKeepGroupTogetherOnFirstPage)
	{
		this.respectKeepGroupTogetherOnFirstPage = respectKeepGroupTogetherOnFirstPage;
	}

	/**
	 * @return True if the select distinct records option is enabled.
	 */
	public boolean isSelectDistinctRecords()
	{
		return selectDistinctRecords;
	}

	/**
	 * @param selectDistinctRecords - set the select distinct records option.
	 */
	public void setSelectDistinctRecords(boolean selectDistinctRecords)
	{
	    this.selectDistinctRecords = selectDistinctRecords;
	}

	/**
	 * @return True if the ShowAllHeadersOnDrillDown option is enabled.
	 */
	public boolean isShowAllHeadersOnDrillDown()
	{
		return showAllHeadersOnDrillDown;
	}

	/**
	 * @param showAllHeadersOnDrillDown - set the ShowAllHeadersOnDrillDown option.
	 */
	public void setShowAllHeadersOnDrillDown(boolean showAllHeadersOnDrillDown)
	{
	    this.showAllHeadersOnDrillDown = showAllHeadersOnDrillDown;
	}

	/**
	 * @return True if the use index for speed option is enabled.
	 */
	public boolean isUseIndexForSpeed()
	{
		return useIndexForSpeed;
	}

	/**
	 * @param useIndexForSpeed - set the use index for speed option.
	 */
	public void setUseIndexForSpeed(boolean useIndexForSpeed)
	{
		this.useIndexForSpeed = useIndexForSpeed;
	}

	/**
	 * @return True if the verify on first refresh option is enabled.
	 */
	public boolean isVerifyOnFirstRefresh()
	{
		return verifyOnFirstRefresh;
	}

	/**
	 * @param verifyOnFirstRefresh - set the verify on first refresh option.
	 */
	public void setVerifyOnFirstRefresh(boolean verifyOnFirstRefresh)
	{
		this.verifyOnFirstRefresh = verifyOnFirstRefresh;
	}

	/** 
	 * Returns option for verifying stored procedures on first refresh.
	 */
	public boolean isVerifyStoredProceduresOnFirstRefresh()
	{
	    return verifyStoredProceduresOnFirstRefresh;
	}

	/**
	 * Sets option for verifying stored procedures on first refresh.
	 */
	public void setVerifyStoredProceduresOnFirstRefresh(boolean value)
	{

	    verifyStoredProceduresOnFirstRefresh = value;
	}

	/**
	 * @return zoom mode.
	 */
	public ZoomMode getZoomMode()
	{
		return zoomMode;
	}

	/**
	 * @param zoomMode - set zoom mode.
	 */
	public void setZoomMode(ZoomMode zoomMode)
	{
		this.zoomMode = zoomMode;
	}

	/**
     * @return True if the save data with report option is enabled.
     */
    public boolean isSaveDataWithReport()
    {
        return saveDataWithReport;
    }

    /**
     * @param saveDataWithReport - set the save data with report
     *                             option.
     */
    public void setSaveDataWithReport(boolean saveDataWithReport)
    {
        this.saveDataWithReport = saveDataWithReport;
    }


	/**
	 * @return True if the saveSummariesWithReport option is enabled.
	 */
	public boolean isSaveSummariesWithReport()
	{
		return saveSummariesWithReport;
	}

	/**
	 * @param saveSummariesWithReport - set the saveSummariesWithReport option.
	 */

	public void setSaveSummariesWithReport(boolean saveSummariesWithReport)
	{

        this.saveSummariesWithReport = saveSummariesWithReport;

	}


	/**
	 * @return True if we suppress printing if no records are selected.
	 */
	public boolean isSuppressPrintingIfNoRecordsSelected()
	{
		return suppressPrintingIfNoRecordsSelected;
	}

	/**
	 * @param suppressPrintingIfNoRecordsSelected - set the suppressPrintingIfNoRecordsSelected option.
	 */

	public void setSuppressPrintingIfNoRecordsSelected(boolean suppressPrintingIfNoRecordsSelected)
	{

		this.suppressPrintingIfNoRecordsSelected = suppressPrintingIfNoRecordsSelected;

	}

	/**
	 * @return True if we alwaysSortLocally
	 */
	public boolean isAlwaysSortLocally()
	{
		return alwaysSortLocally;
	}

	/**
	 * @param alwaysSortLocally - set the alwaysSortLocally option.
	 */

	public void setAlwaysSortLocally(boolean alwaysSortLocally)
	{
		this.alwaysSortLocally = alwaysSortLocally;

	}

	/**
	 * @return True if we showTriggeredAlerts
	 */
	public boolean isShowTriggeredAlerts()
	{
		return showTriggeredAlerts;
	}

	/**
	 * @param showTriggeredAlerts - set the showTriggeredAlerts option.
	 */

	public void setShowTriggeredAlerts(boolean showTriggeredAlerts)
	{
		this.showTriggeredAlerts = showTriggeredAlerts;
	}
    
    /**
     * @return True if we promptForHyperlinks
     */
    public boolean isPromptForHyperlinks()
    {
        return promptForHyperlinks;
    }

    /**
     * @param promptForHyperlinks - set the promptForHyperlinks option.
     */
    public void setPromptForHyperlinks(boolean promptForHyperlinks)
    {
        this.promptForHyperlinks = promptForHyperlinks;
    }
    
    /**
     * Returns if dynamic drill down options should be shown.
     * 
     * @return true if dynamic drill down should be shown, false otherwise.
     */
    public boolean isIncludeDynamicRRIActions()
    {
        return includeDynamicRRIActions;
    }

    /**
     * Sets the option to show or hide dynamic drill down options.
     * 
     * @param includeDynamicRRIActions true if dynamic drill down should be shown, false otherwise.
     */
    public void setIncludeDynamicRRIActions(boolean includeDynamicRRIActions)
    {
        this.includeDynamicRRIActions = includeDynamicRRIActions;
    }

	/**
	 * @return True if dynamic columns should be shown, false otherwise.
	 */
	public boolean getShowDynamicColumns()
	{
		return showDynamicColumns;
	}

	/**
	 * Sets the option to show or hide dynamic columns.
	 */
	public void setShowDynamicColumns(boolean showDynamicColumns)
	{
        this.showDynamicColumns = showDynamicColumns;
	}

    public boolean getUseCRPromptOrderForDataParameters()
    {
        return useCRPromptOrderForDataParameters;
    }
    
    public void setUseCRPromptOrderForDataParameters(boolean useCRPromptOrderForDataParameters)
    {
        this.useCRPromptOrderForDataParameters = useCRPromptOrderForDataParameters;
    }
    /**
     * Set the disable report validation option
     * @param bDisableReportValidation
     */
    public void setDisableReportValidation(boolean bDisableReportValidation)
    {
        this.bDisableReportValidation = bDisableReportValidation;
    }
    public boolean getDisableReportValidation()
    {
        return bDisableReportValidation;
    }

	/**
	 * @return String version of the options in this description object.
	 */
	public String toString()
	{
		// Builds a single-line dump of every option as <name=value> pairs. It is meant for
		// diagnostics and is not parsed anywhere in this class.
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("ReportOptionsDescription:");
		
		buffer.append("<forceRegenFormulas=").append(forceRegenFormulas).append(">");
		buffer.append("<forceRegenSelection=").append(forceRegenSelection).append(">");
		buffer.append("<forceRegenGroups=").append(forceRegenGroups).append(">");		
		buffer.append("<forceRegenSummaries=").append(forceRegenSummaries).append(">");		
		buffer.append("<forceRegenSorting=").append(forceRegenSorting).append(">");		
		
		buffer.append("<caseSensitiveStrings=").append(caseSensitiveStrings).append(">");
		buffer.append("<convertDatabaseNullToDefault=").append(convertDatabaseNullToDefault).append(">");
		buffer.append("<convertOtherNullsToDefault=").append(convertOtherNullsToDefault).append(">");
		buffer.append("<createGroupTree=").append(createGroupTree).append(">");
		buffer.append("<doAsyncQuery=").append(doAsyncQuery).append(">");
		buffer.append("<includeDiscardedOthersInSummaryCalculation=").append(includeDiscardedOthersInSummaryCalculation).append(">");
		buffer.append("<respectKeepGroupTogetherOnFirstPage=").append(respectKeepGroupTogetherOnFirstPage).append(">");
		buffer.append("<saveDataWithReport=").append(saveDataWithReport).append(">");
		
		buffer.append("<saveSummariesWithReport").append(saveSummariesWithReport).append(">");
		buffer.append("<selectDistinctRecords=").append(selectDistinctRecords).append(">");
		
		buffer.append("<browseDistinctRecords=").append(browseDistinctRecords).append(">");
		buffer.append("<convertDateTimeType=").append(convertDateTimeType).append(">");
		
		buffer.append("<debugMode =").append(debugMode).append(">");
		
		buffer.append("<autoArrangeLines =").append(autoArrangeLines).append(">");
		
		buffer.append("<cartesianProduct =").append(cartesianProduct).append(">");
		buffer.append("<maintainPre9Behaviour =").append(maintainPre9Behaviour).append(">");
		buffer.append("<enableHorizontalFormatting =").append(enableHorizontalFormatting).append(">");

		buffer.append("<showAllHeadersOnDrillDown=").append(showAllHeadersOnDrillDown).append(">");
		buffer.append("<suppressPrintingIfNoRecordsSelected=").append(suppressPrintingIfNoRecordsSelected).append(">");
		buffer.append("<alwaysSortLocally=").append(alwaysSortLocally).append(">");
		buffer.append("<useIndexForSpeed=").append(useIndexForSpeed).append(">");
		buffer.append("<verifyOnFirstRefresh=").append(verifyOnFirstRefresh).append(">");
		
		buffer.append("<verifyStoredProceduresOnFirstRefresh=").append(verifyStoredProceduresOnFirstRefresh).append(">");
		// ZoomMode.toString gives the constant's name, such as fitOneSide. A null zoomMode is
		// appended as the text null by StringBuilder.
		buffer.append("<zoomMode=").append(zoomMode).append(">");
		buffer.append("<showTriggeredAlerts=").append(showTriggeredAlerts).append(">");
		buffer.append("<promptForHyperlinks=").append(promptForHyperlinks).append(">");
		buffer.append("<includeDynamicRRIActions=").append(includeDynamicRRIActions).append(">");
		buffer.append("<showDynamicColumns=").append(showDynamicColumns).append(">");
		buffer.append("<useCRPromptOrderForDataParameters=").append(useCRPromptOrderForDataParameters).append(">");
		buffer.append("<disableReportValidation=").append(bDisableReportValidation).append(">");
		
		return buffer.toString();
	}
    
}
