package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.Printer;
import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.enums.ReportKind;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Clients with access to an IReportDefinition object can ask questions about it.
 *
 */
public interface IReportDefinition
{
	/**
	 * Keeps a set of fields used for saving and loading support.
	 */
	public class SavingLoadingSupportInfo
	{
		/**
		 * Back reference to the owning report. Every change to the field set calls invalidate on
		 * it.
		 */
		private final IReportDefinition	reportDefinition;

		/**
		 * Created on the first addField. Null means no fields, and containsField and copyFieldsTo
		 * treat it as empty.
		 */
		private Set<FieldDefinition>	fields	= null;

		SavingLoadingSupportInfo(IReportDefinition reportDefinition)
		{
			this.reportDefinition = reportDefinition;
		}

		/**
		 * Invalidates only when the field is new to the set. Adding a field already present, as
		 * decided by FieldDefinition equals and hashCode, leaves the report untouched.
		 */
		public void addField(FieldDefinition field)
		{
			if (fields == null)
			{
				fields = new HashSet<FieldDefinition>();
			}
			if (fields.add(field))
			{
				reportDefinition.invalidate();
			}
		}

		/**
		 * Always invalidates, even when no fields were held. The set is dropped, not emptied, so
		 * the next addField creates a new one.
		 */
		public void clearFields()
		{
			fields = null;
			reportDefinition.invalidate();
		}

		/**
		 * Adds into the caller's collection without clearing it. Does nothing when no field was
		 * ever added.
		 */
		void copyFieldsTo(Set<FieldDefinition> collection)
		{
			if (fields != null)
				collection.addAll(fields);
		}

		public boolean containsField(FieldDefinition field)
		{
			return (fields == null) ? false : fields.contains(field);
		}
	}

	public IFieldManager getFieldManager();

	public IPromptManager getPromptManager();

	public InteractiveSortManager getInteractiveSortManager();

	/**
	 * Reinitialize all cached data that is derived from the report contents.
	 */
	public void refresh();

	public boolean isDirty();

	public int getAreaCount();

	public AreaPair getAreaPair(int i);

	public int getGroupCount();

	public AreaPair.GroupAreaPair getGroupAreaPair(int i);

	public AreaPair getAreaPair(AreaPairKind kind, int pairindex);

	public AreaPair getAreaPairAt(int i);

	public int getAreaIndex(AreaPair pair);

	public ReportStyle getReportStyle();

	public int getSectionCount();

	/**
	 * Same as getSectionCount and getSection(int): every section of the report, in order.
	 */
	public int getReportSectionCount();

	public Section getReportSection(int index);

	/**
	 * The live list of area pairs.
	 */
	public List getAreaPairs();

	public AreaPair.GroupAreaPair getGroupAreaPairAt(int index);

	public AreaPair.PageAreaPair getPageAreaPair();

	public AreaPair.ReportAreaPair getReportAreaPair();

	public AreaPair.DetailArea getDetailArea();

	public Area getArea(String name);

	public int getFormulaCount();

	public Section getSection(int index);

	public Section getSection(AreaPairKind areapairkind, int areapairindex, int sectionindex, boolean create);

	public Section getSection(SectionCode sectioncode);

	public Section getSectionByName(String sectionname);

	public Area getArea(AreaCode code);

	public List<Guideline> getGuidelines();

	public FormulaFieldDefinition getRecordSelectionFormula();

	/**
	 * The formula that selects records when the report is viewed; null when the report has none.
	 */
	public FormulaFieldDefinition getViewTimeRecordSelectionFormula();

	/**
	 * The formula that selects records from saved data; empty text when the report sets none.
	 */
	public FormulaFieldDefinition getSavedDataSelectionFormula();

	public FormulaFieldDefinition getRecordSearchFormula();

	public FormulaFieldDefinition getGroupSelectionFormula();

	public FormulaFieldDefinition getGroupSearchFormula();

	public FormulaFieldDefinition getFormulaField5();

	public FormulaFieldDefinition getGroupSortFormulaField();

	/**
	 * Returns the number of sort fields,
	 */
	public int getSortFieldCount();

	/**
	 * Retrieves a sortfield.
	 */
	public SortField getSortField(int index);

	/**
	 * Returns the number of sort fields.
	 */
	public int getSortCount();

	/**
	 * Retrieves a sortfield.
	 */
	public SortField getSortFieldAt(int index);

	/**
	 * Returns the alternate sort fields.
	 */
	public SortField getSortFieldAlt(int index);

	public int getCrossTabCount();

	/**
	 * Same count as getCrossTabCount.
	 */
	public int getCrossTabObjectCount();

	/**
	 * The cross-tab's object index, as getObjectIndex gives it.
	 */
	public short indexOfCrossTab(CrossTabObject crossTab);

	public short indexOfCrossTabObject(CrossTabObject crossTab);

	public CrossTabObject getCrossTab(int index);

	/**
	 * Object indexes are shorts here, the same type getGridObject and getCrossTabObject take.
	 */
	public short getObjectIndex(ReportObject obj);

	public int getSubreportCount();

	public SubreportObject getSubreport(int index);

	public SubreportObject getSubreportByName(String scname);

	public SubreportObject getSubreportFor(ReportDocument subrptdoc);

	public ParameterLinkObject getParameterLinkObject(ReportDocument subrptdoc);

	public int getSectionIndex(Section s);

	public List getBoxObjectList();

	public List getLineObjectList();

	public List getDrawingObjectList();

	public List getAllAreaPairs();

	public List getList5();

	public List getChartObjectList(boolean prmlinkfields);

	public void addField(FieldDefinition f);

	public boolean containsField(FieldDefinition fld);

	public void invalidateFields();

	public void invalidate();

	public boolean removeField(FieldDefinition f);

	public SavingLoadingSupportInfo getSavingLoadingSupportInfo();

	public boolean isModified();

	/**
	 * Marks the owning document modified.
	 */
	public void markModified();

	public ReportDocument getReportDocument();

	public DataInterface getDataInterface();

	public Printer getPrinter();

	public TwipSize getPageSize();

	public TwipSize getPaperSize();

	public Locale getLocale();

	public StringComparisonMethod getStringComparisonMethod();

	/**
	 * Returns the Comparator object based on this report definition's comparison method.
	 */
	public Comparator getComparator();

	public Comparator getCollator();

	public ReportOptions getReportOptions();

	public boolean isPrintable();

	public boolean isLandscape();

	/**
	 * The in-effect datetime conversion type for this report.
	 */
	public ConvertDateTimeType getConvertDateTimeType();

	public boolean isEnabled();

	public boolean getShowAllHeaders();

	/**
	 * The suppress-printing-if-no-records option, under the name the data processor asks it by
	 * (ReportDefinition.getSuppressPrintingIfNoRecordsSelected()).
	 */
	public boolean isSuppressPrintingIfNoRecords();

	/**
	 * Whether the report needs the total page count: its TotalPageCount field is in use, a subreport has an
	 * enabled alert, or a subreport needs it (ReportDefinition.needIntermediatePass()).
	 */
	public boolean hasTotalPageCount();

	public Margins getMargins();

	public Margins getDefaultMargins();

	public RulerDefinition.Horizontal getRulerHorizontal();

	public void setRulerHorizontal(RulerDefinition.Horizontal rulerHorizontal);

	public ReportKind getReportKind();

	public MultiColumnInfo getMultiColumnInfo();

	public boolean isMultiColumn();

	public FontManager getFontManager();

	public LogicalFont getLogicalFont(int index);

	public ReportAlert getReportAlert(String name);

	public int getAlertCount(boolean flag);

	public ReportAlert getReportAlertAt(int index, boolean create);

	public void resetAlerts();

	public boolean isSaved();

	public boolean collectNonPlaceholderSummaries(Set areaset);

	public boolean collectNonPlaceholderSummariesForArea(Area area, Set areaset);

	public List<BurstingField> getBurstingFields();

	public int getBurstingFieldCount();

	/**
	 * getReportObject and getObjectReference convert between a report object and its reference in
	 * opposite directions.
	 */
	public ReportObject getReportObject(ReportObjectReference refobj);

	// Returns a ReportObjectReference for the report object.
	public ReportObjectReference getObjectReference(ReportObject reportObject);

	public int getObjectCount();

	public GridObject getGridObject(short objindex);

	public CrossTabObject getCrossTabObject(short objindex);

	public OlapGridObject getOlapGridObject(short ogoindex);

	public FieldHeadingObject getFieldHeadingObject(String headname);

	public Collection filterCollection(Collection ai);

	/**
	 * Same as the one-argument filterCollection, with an explicit evaluation type.
	 */
	public Collection filterCollection(Collection ai, EvaluationType evalType);

	public boolean isChanged();

	public boolean isFieldInUse(FieldDefinition field);

	/**
	 * True when a cross-tab of the report has its flag set (hasSpecifiedOrderGroup()).
	 */
	public boolean hasCrossTabWithFlag();

	public void evaluateFormulas(FormulaContext formulaContext, Iterator iterator) throws FormulaException;

	public void clearCache();

	public void updateCache();

	public ReportPartBookmark getReportPartBookmark();

	public boolean isReportPartEnabled();

	public boolean isDrillDownEnabled();

	public boolean isBrowsingEnabled();

	public boolean isSearchEnabled();

	public OlapCubeInfoList getCubeInfoList();

	public boolean hasCustomMargins();

	public Margins getMargins2();

	public boolean isMarginsAutoUpdate();

	public MarginFormulas getMarginFormulas();

	public TwipSize getPaperSizeAlt();

	public boolean hasCustomPaperSize();

	public boolean isReadOnly();

	public FormulaFieldDefinitionBase createFormulaField(String name, FormulaFieldDefinitionBase.FormulaType formulaType, FormatFormulaNameIndex formatFormulaIndex, String formula,
			FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, ReportObject reportObject, String clientInfo) throws FormulaException;

	public SQLExpressionFieldDefinition getSQLExpressionField(String sqlExprFieldName) throws ReportDefinitionException;

	public AreaPair.GroupAreaPair getGroupAreaPairFor(FieldDefinition field, int level);

	public Set filterSet(Set areas);

	public ReportObject getReportObjectByName(String name);

	public void setReadOnly(boolean b);

	public void setProperties(Map<String, Object> map, boolean b);

	public Map<String, Object> getProperties();

	public void setGroupingOnServer(boolean b);

	/**
	 * Returns the XSLT info.
	 */
	public XsltInfo getXsltInfo();
	/**
	 * The key of the query engine session the data interfaces share: one per main report, so its
	 * subreports use the same session.
	 */
	public int getSessionToken();
	/**
	 * Those of the given fields that the report uses.
	 */
	public Set getFieldUsages(Set fields);

	public void setXsltInfo(XsltInfo prop);

	/**
	 * The area pair of a level: 0 is the report area, 1 to the group count the groups and one
	 * past them the detail area (ReportDefinition.getAreaPairFromGroupingLevel(int)).
	 */
	public AreaPair getAreaPairForLevel(int level);

	/**
	 * The number of original-order groups, the groups getGroupAreaPairAt counts (ReportDefinition.getNOriginalOrderGroupAreaPairs()).
	 */
	public int getOriginalOrderGroupCount();

	/**
	 * Whether the saved summaries must be rebuilt whatever changed (ReportDefinition.checkForChangesToBackPropagationSummaries()).
	 */
	public boolean isSummaryRebuildForced();

	/**
	 * Clears the field manager's summary fields (ReportDefinition.buildBackPropagationSummaries()).
	 */
	public void clearSummaryFields();

	/**
	 * Whether a database, SQL expression or database parameter field is in use (ReportDefinition.requiresDatabaseConnectivity()).
	 */
	public boolean usesDatabaseFields();

}
