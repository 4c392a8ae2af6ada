package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.awt.font.FontRenderContext;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Represents the structure of the report.
 */
public interface IReportDefinition
{
	 /**
	  * Holds the field definitions that must be saved with the report. The set stays null until
	  * the first add, and each real change is reported to the owning definition.
	  */
	 class SavingLoadingSupportInfo {

		// set containing the FieldDefinitions to save with the report. May be null.
		private Set<FieldDefinition> definitions = null;
		/**
		 * Owner that receives notifyChanged whenever the saved set changes, so the report is
		 * marked as modified.
		 */
		private final IReportDefinition reportDefinition;

		/**
		 *
		 * @param reportDefinition The report definition that owns us.
		 */
		SavingLoadingSupportInfo(IReportDefinition reportDefinition)
		{
			// The owner is fixed for the life of the holder. The constructor is package-private,
			// so only code in this package creates holders.
			this.reportDefinition = reportDefinition;
		}

		/**
		 * Adds a definition to the list of definitions to save.
		 *
		 * @param fieldDefinition The definition to add
		 */
		public void addDefinition(FieldDefinition fieldDefinition)
		{
			// Lazy creation: a report that never registers a definition keeps no set.
			// collectDefinitions therefore has to handle null.
			if (definitions == null)
			{
				// Membership follows FieldDefinition equals and hashCode, and so does whether an
				// add counts as a change.
				definitions = new HashSet();
			}
			// Set.add returns false for a definition already present, so adding a duplicate does
			// not notify the owner.
			if (definitions.add(fieldDefinition) == true) {
				// Reported only for a newly added definition, never for a repeat.
				reportDefinition.notifyChanged();
			}
		}

		/**
		 * clears the list of definitions.
		 */
		public void clearDefinitions()
		{
			// Dropping the set returns the holder to its never-used state rather than leaving an
			// empty set behind.
			definitions = null;
				// The owner is notified even when nothing was registered, so clearing always marks
				// the report as changed.
				reportDefinition.notifyChanged();
		}
		/**
		 * Adds all our definitions to the given set.
		 *
		 * @param fieldDefinitions the set to add the definitions to
		 */
		void collectDefinitions(Set<FieldDefinition> fieldDefinitions)
		{
			// Null means nothing was added since creation or the last clear; the caller's set is
			// then left untouched.
			if (definitions != null)
			{
					// Existing entries in the caller's set are kept. Definitions already present
					// are merged by the set rather than duplicated.
					fieldDefinitions.addAll(definitions);
			}
		}
	}

	public IFieldManager getFieldManager();

	public IPromptManager getPromptManager();

	public IPromptService getPromptService();

	public InteractiveSortManager getInteractiveSortManager();

	public void setPromptService(IPromptService promptService);

	/**
	 * On-demand state initializer.
	 */
	public void resetState();
	
	/**
	 * Validates the report definition.
	 */
	public void validate() throws ReportDefinitionException;

	public void commitChanges();
	
	public void rollbackChanges();
	
	/**
	 * A more aggressive variant of rollbackChanges.
	 */
	public void reset();
	
	public boolean hasChanges();
	
	/**
	 * @return a new list containing all the AreaPairs declared in this report
	 */
	public List<AreaPair> getAreaPairs();

	/**
	 * @return the live list of this report's AreaPairs; changes made through it change the report
	 */
	public List<AreaPair> getAreaPairList();
    
    /**
     * Returns a GroupRegion for the given index.
     * 
     */
    public IGroupRegion getGroupRegion(final int kind);
	
	/**
	 * @return the number of Group AreaPairs declared in this report
	 */
	public int getGroupCount();
	/**
	 * True when a cross-tab of the report has a specified-value group, so group order formulas are kept.
	 */
	public boolean shouldKeepGroupOrderFormulas();

	/**
	 * @return The group area pair at the given group index (zero-based).
	 */
	public AreaPair.GroupAreaPair getGroupAreaPair(int groupIndex);
	
	/**
	 * Return the AreaPair of the specified kind. If this is a Group kind, the
	 * <code>groupIndex</code> should identify the group; for any other kind,
	 * <code>groupIndex</code> is ignored.
	 * @return The requested AreaPair, or <code>null</code> if no such group.
	 */
	public AreaPair getAreaPair(AreaPairKind kind, int groupIndex);

	/**
	 * Return the AreaPair represented as row number.
	 * @return The requested AreaPair, or <code>null</code> if no such group.
	 */
	
	public AreaPair getAreaPairAt(int areaPairRow);

	
	/**
	 * @return The page area pair.
	 */
	public AreaPair.PageAreaPair getPageAreaPair();

	/**
	 * @return The report area pair.
	 */
	public AreaPair.ReportAreaPair getReportAreaPair();

	/**
	 * @return The detail area pair.
	 */
	public AreaPair.DetailAreaPair getDetailAreaPair();
	
	/**
	 * @return The area with the specified code or null if there are none.
	 */
	public Area getArea(String code);
	
	/**
	 * @return All sections in this ReportDefinition.
	 * @see Section
	 */
	public List<Section> getSections(); 
	
	/**
	 * Returns the section with the specified code or <code>null</code> if there
	 * are none.
	 * 
	 * @param sectionCode
	 * @return The section with the specified code (if found), else <code>null</code>.
	 */
	public Section getSection(String sectionCode);

	/**
	 * @return The report object with the specified name or null of there are none.
	 */
	public ReportObject getReportObject(String name);


	public FormulaFieldDefinition getRecordSelectionFormula();
	
	/**
	 * @return the group formula or null if there isn't one.
	 */
	public FormulaFieldDefinition getSavedDataSelectionFormula();

	public FormulaFieldDefinition getGroupSelectionFormula();
	
	public FormulaFieldDefinition getRecordSearchFormula();
	
	/**
	 * @return the page formula or null if there isn't one.
	 */
	public FormulaFieldDefinition getGroupSearchFormula();
	
	/**
	 * @return the display string formula or null if there isn't one.
	 */
	public FormulaFieldDefinition getViewTimeRecordSelectionFormula();
	
	/**
	 * @return the list of SortFields used to sort the detail records.
	 */
	public List<SortField> getSortFields();

	public int getSortFieldCount();

	/**Return the list of group sort fields.
	 */
	public List<SortField> getGroupSortFields();

	/*
	* Return a SortField in a given order.
	*/
	public SortField getSortField(final int i);

	public void setSortFields(List<SortField> sortFields);
	
	/**
	 * @return The number of sections
	 */
	public int getSectionCount();

	public CrossTabObject getCrossTabObject(final int index);
	public int getNCrossTabObjects();

	/**
	 * @return the object type.
	 */
	public short getCrossTabObjectIndex(ReportObject object);

	/**
	 * @return list of SubreportObject's from our description.
	 */
	public List<SubreportObject> getSubreportObjects();

	public SubreportObject getSubreportObject(String subreportName);

	public SubreportObject findSubreportObject(ReportDocument newChild);

	/**
	 * @return Guidelines associated with this Report.
	 */
	public List<Guideline> getGuidelines();
	
	/**
	 * Return the ParameterLinkObject that's linked to the given SubreportDocument
	 *
	 * @param subreportDocument
	 * @return a ParameterLinkObject, or null, if there's no link to that subreport.
	 */
	public ParameterLinkObject getParameterLinkObject(ReportDocument subreportDocument);
	
	/**
	 * @return The index of a given section in this ReportDefinition.
	 */
	public int getSectionIndex (final Section section);
	
	/**
	 * Add a new Section to a given Area.
	 *
	 * @return a newly added Section
	 */ 
	public Section getSectionByKind(final AreaPairKind pairKind,
								 final int groupIndex,
							     final int sectionKind,
							     final boolean layoutLock);

	/**
	 * Get a Section by the SectionCode.
	 * @param sectionCode The sectionCode reference returned from a Section.
	 * @return The desired Section or null if not found.
	 */
	public Section getSectionByCode(final SectionCode sectionCode);

	/**
	 * Get an Area by the AreaCode.
	 * @param areaCode The areaCode reference returned from an Area.
	 * @return The desired Area or null if not found.
	 */
	public Area getAreaByCode(final AreaCode areaCode);

	/**
	 * @return An ordered (as they appear on the report) list of all the AreaPairs
	 * on the report.
	 */
	public List<AreaPair> getAllAreaPairs();

	/**
	 * Tell this ReportDefinition to clear the modified flag.
	 */
	public void clearModified();
	
	/**
	 * Notify the IReportDefinition that it's been changed.
	 */
	public void notifyChanged();

	/**
	 * Opens a change of the definition; changes nest, and closing the outermost one with
	 * endUpdate notifies the change.
	 */
	public void beginUpdate();

	public void endUpdate();

	/**
	 * Locks the definition while a command works on it; every lock is released by one unlock.
	 */
	public void lock();

	public void unlock();

	public String getLinkEditorProperties();

	public void setLinkEditorProperties(String properties);

	public boolean getLinkOrderingEnforced();

	public void setLinkOrderingEnforced(boolean b);
	
	/**
	 * Does this report definition contain the specified FieldDefinition
	 */
	public boolean containsField(FieldDefinition field);
	
	/**
	 * Returns the holder declared above. Its addDefinition and clearDefinitions call notifyChanged
	 * on this definition.
	 */
	public IReportDefinition.SavingLoadingSupportInfo getSavingLoadingSupportInfo();
	
	/**
	 * 
	 * @return true if we have unsaved changes, false otherwise.
	 */
	public boolean isDirty();
	
	/**
	 * @return the ReportDocument for this ReportDefinition
	 */
	public ReportDocument getReportDocument();
	
	/**
	 * The report context: the definition model itself, as Section.getReportContext gives it for a
	 * section. DFAdapter hands it to the data foundation design it wraps.
	 */
	public ReportDefinitionModel getReportContext();
	
	/**
	 * This the source of the data we need to open reports from various sources.
	 */
	public IReportDataFoundation getDataFoundation();
	
	/**
	 * @return The currently selected printer for this report
	 */
	public Printer getPrinter();
	
	/**
	 * Report definition is carrying an instance of FontRenderContext around.
	 */
	public FontRenderContext getFontRenderContext();
	
	/**
	 * @return width and height of the page from the printer configuration.
	 */
	public TwipSize getPageSize();
	
	/**
	 * @return the number of physical pages that will be used when printing parts of the
	 *         report.
	 */
	public int getPageCount();
	
	/**
	 * @return the paper form factor of this report.
	 */
	public TwipSize getPaperSize();
	
	/**
	 * @return the locale that should be used in formatting report fields such as date/time
	 */
	public Locale getLocale();
	
	public StringComparisonMethod getStringComparisonMethod();
	public Comparator<String> getStringComparator();
	
	/**
	 * @return the ReportOptions for this report.
	 */
	public ReportOptions getReportOptions();
	
	/**
	 * Is some area suppressed?
	 */
	public boolean isSuppressed();
	
	public boolean isPrintSuppressed();

	/**
	 * Whether an intermediate pass is needed (total page count in use, enabled alerts of a
	 * subreport, or a subreport that needs one).
	 */
	public boolean needIntermediatePass();
	
	public void setPrintSuppressed(boolean printSuppressed);
	
	/**
	 * Return the margins defined by this report's printer.
	 * 
	 * @return the margins that this reports page has. 
	 */
	public Margins getPageMargins();
	
	/**
	 * Return the margins that define the page section of the report layout.
	 */
	public Margins getReportMargins();
	
	/**
	 * Set the ruler to be applied to this report.
	 *
	 * @param horizontalRuler Definition of the ruler to be applied horizontally.
	 */
	public void setHorizontalRuler(final RulerDefinition.Horizontal horizontalRuler);
	
	/**
	 * @return the horizontal ruler to be applied to this report.
	 */
	public RulerDefinition.Horizontal getHorizontalRuler();
	
	public ReportKind getReportKind();
	
	public void setReportKind(ReportKind kind);
	
	/**
	 * @return the multi-column info or null if there isn't one.
	 */
	public MultiColumnInfo getMultiColumnInfo();
	
	public boolean isMultiColumn();
	
	public FontManager getFontManager();
	
	public LogicalFont getLogicalFont(final int formattingAttribute);

	/**
	 * Get an Alert from this ReportDefinition by name.
	 * @param alertName which must be not null.
	 * @return the requested Alert, or null if no such Alert is defined in this ReportDefinition.
	 */
	public ReportAlert getReportAlert(final String alertName);
	
	/**
	 * @return this ReportDefinition's own Alerts, in order.
	 */
	public List<ReportAlert> getReportAlerts();
	
	/**
	 * @param includeDisabled make sure to include the disabled alerts in the count
	 * @return the number of Alerts on this ReportDefinition.
	 */
	public int countAlerts(final boolean includeDisabled);
	
	/**
	 * Create a new Alert.
	 */
	public ReportAlert createReportAlert ( final int newAlertNum, boolean forEdit);
	
	public void refreshAlerts();
	
	/**
	 * @return true if any of our field definitions are Summary fields
	 */
	public boolean hasSummaryFields();
	
	/**
	 * Is a particular summary field used by this report definition
	 * 
	 * @param summaries is the collection of summaries that are used to search for
	 * @return true if any of summaries in the collection are used by this report, false otherwise
	 */
	public boolean getNonPlaceholderSummaries(Set<SummaryFieldDefinition> summaries);
	
	/**
	 * Is the specified summary used in the specified area
	 * 
	 * @param area the area to look to see if our summaries are used
	 * @param summaries a list of summaries to look for
	 * @return true if any of the summaries are used in the specified area, false otherwise
	 */
	public boolean getNonPlaceholderSummariesForArea(Area area, Set<SummaryFieldDefinition> summaries);
	
	/**
	 *@return BurstingFields for this ReportDefinition, or null if
	 * none are defined.
	 */
	public List<BurstingField> getBurstingFields();
	
	/**
	 * @return # of BurstingFields associated with this ReportDefinition.
	 */
	public int getBurstingFieldCount();
	
	public ReportObject getReportObjectByReference(ReportObjectReference reference);
	
	public ReportObjectReference getReportObjectReference(ReportObject reportObject);
	
	public int getObjectCount();
	
	public GridObject findGridByID(short gridObjectType);
	
	public CrossTabObject findCrossTabByID(short crosstabObjectType);
	
	public FieldHeadingObject getFieldHeadingObject(String fieldObjectName);
	
	/** <p>Filter a bunch of field definitions to only those that otherwise match our
	 * current state.
	 *
	 * @param fields must be not null.
	 * @return a filtered collection.
	 **/
	public Collection<FieldDefinition> orderFormulasForEvaluation(Collection<FieldDefinition> fields);
	
	/** <p>From a bunch of field definitions, choose those whose evaluation contexts precisely
	 * match the requested criteria.
	 *
	 * @param fields must be not null and may be empty.
	 * @param criteria must be not null.
	 * @return a possibly empty collection containing the subset of argument definitions
	 * matching the criteria.
	 **/
	public Collection<FieldDefinition> orderFormulasForEvaluation(Collection<FieldDefinition> fields, EvaluationType criteria);
	
	/**
	 * true if we're holding in-memory unsaved formula changes.
	 */
	public boolean hasFormulaChanges();
	
	public void evaluateFormulas(final FormulaContext context, final Iterator<FormulaFieldDefinitionBase> formulas) throws FormulaException;
	public void refreshFormulas();
	
	public void rebuildIndexes() throws ReportDefinitionException;
	
	/**
	 * Returns the report part bookmark.
	 * @return ReportPartBookmark
	 */
	public ReportPartBookmark getReportPartBookmark();
	
	/**
	 * @param reportPartBookmark
	 */
	public void setReportPartBookmark(ReportPartBookmark reportPartBookmark);
	
	public boolean isKeepTogether();
	
	/**
	 * True if there are pending changes that have not been committed.
	 */
	public boolean hasPendingChanges();
	
	/**
	 * Whether pagination has concluded and the model represents the full list of pages.
	 */
	public boolean isPaginationComplete();

	/**
	 * @return true when a subreport has page-formatting-specific data or the report has dynamic OLE
	 *         objects: its pages must be formatted before saving.
	 */
	public boolean hasPageFormattingSpecificObjects();

	/**
	 * @return true when the report has subreports, crosstabs or visualization objects, whose
	 *         instances are processed before saving.
	 */
	public boolean hasInstanceSpecificObjects();
	
	public boolean isSectionLocked();
	
	/**
	 * Whether this report definition is currently sorted by record/group.
	 */
	public boolean isRecordsSorted();
	
	/**
	 * @return calculated and interpreted margins
	 */
	public Margins getMargins();

	public MarginFormulas getMarginFormulas();
	
	public TwipSize getMaxPageSize();

	public boolean isCustomPaper();

	public boolean isLandscape();
	
	public FormulaFieldDefinitionBase createFormulaField(String name,
			 											   FormulaType formulaType,
														 FormatFormulaNameIndex formatFormulaNameIndex,
														 String text,
														 FormulaInfo.Syntax syntax,
														 FormulaInfo.NullTreatment nullTreatment,
														 ReportObject reportObject,
														 String styleName)
												  throws FormulaException;

	public SQLExpressionFieldDefinition getSqlExpressionField(String name) throws ReportDefinitionException;

	public AreaPair.GroupAreaPair findGroupAreaPair(FieldDefinition fieldDefinition, int nGroupIndex) throws AreaPair.GroupAreaPair.NotFoundException;

	public Set<?> getFieldDependencies(Set<FieldDefinition> summaryFields);

	public void applyModifications() throws ReportModificationException;

	public void renameField(String oldName, String newName);

	/** The CUID stored for an RUID by renameField, or null when none is stored. */
	public String getCUIDFromRUID(String ruid);

	/** Whether any RUID to CUID pair is stored, so relative (RUID) links are to be rewritten to CUIDs. */
	public boolean isNeededToConvertRUIDToCUID();

	public String getFormulaName(String name);
	
	public boolean isEditable();

	public void resetLayout();
	
	public void removeReportObject(ReportObject obj);
	public void addSection(Section section);
	
	public void removeSection(Section section);

	public AreaPair.GroupAreaPair createGroupAreaPair();

	public void removeGroupAt(int idx);

	public void insertGroupAreaPair(AreaPair.GroupAreaPair pair, int sourceIndex);
	
	public void removeFormula(FormulaFieldDefinition field);
	
	public FormulaFieldDefinition addFormula(String name, String text, FormulaInfo.Syntax syntax,
											 FormulaInfo.NullTreatment nullTreatment)
											throws ReportModificationException;

	public TwipSize getDefaultSize();
	
	public void _image(Map<String, Object> properties, boolean runtime);

	public Map<String, Object> _image();

	public List<String> fetchAffectedSQLExpressions(List<IDFField> columns);

	/**
	 * Add a new parameter to the report definition.
	 *
	 * @param displayName
	 * @param resultFieldValueType
	 * @param index
	 */
	public void setSQLExpressionFieldType(String displayName, ValueType resultFieldValueType, int index);

	public void saveChanges();

	public void reloadData();

	/**
	 * Get the title of the report.
	 * 
	 * @return the title of this report definition object.
	 */
	public String getReportName();

	/**
	 * Set the title of the report.
	 * 
	 */
	public void setTitle(String title);
	
	public void setEditable(boolean isSaved);

	public boolean isSaved();

	public void setSaved(boolean isSaved);

	public void setXsltInfo(XsltInfo xsltInfo);
	public XsltInfo getXsltInfo();

	public ReportObjectReference createReference(ReportObject reportObject);

	public ReportObject resolveReference(ReportObjectReference reference);

	public LogicalFont getFont(int fontId);

	public LogicalFont getDefaultFont(int defaultFontId);

	public void invalidateFieldsInUse();

	public void updateFieldsInUse();

	public boolean isMarginsAutoUpdate();

	public boolean isWebPaginationSetting();

	public boolean isDissociatedFromPrinterPaperSize();

	public TwipSize getCustomPageSize();

	public boolean getShowAllHeaders();

	public void sortReportAlerts();

	/**
	 * Whether the report shows every level of detail at once (no level is hidden for being above
	 * the requested one). Reports keep no such setting, so none does.
	 */
	public default boolean showsAllLevels() {
		return false;
	}

	/**
	 * Whether the report is managed by a CMS repository, whose object ids (CUID/RUID) its
	 * report-object hyperlinks may name: its document holds the CMS info.
	 */
	public default boolean isManagedReport() {
		ReportDocument document = getReportDocument();
		return document != null && document.getCmsInfo() != null;
	}
}
