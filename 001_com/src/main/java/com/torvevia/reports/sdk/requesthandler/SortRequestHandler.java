/*
 * Translates sort requests into report-definition commands that run on the current document. Each
 * add, modify or remove targets one of two places. With the overall flag set, it targets the
 * record sort list at a position, through ChangeSortFieldsCommand. Otherwise it targets the sort
 * of group level plus one, through UnifiedGroupSortCommand, with top-N group info attached when
 * the sort field is a summary. buildSortField resolves the request's field and maps its direction,
 * and buildTopNGroupInfo and toReportSortDirection are shared static helpers. The class also
 * reorders record sorts, orders group sorts by group level, and converts interactive sorts in both
 * directions between the report definition and sort-info lists.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.builder.EROMReportDocumentBuilder;
import com.torvevia.reports.sdk.builder.JRCToEROMTypeUtility;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.ITopNGroupInfoAdapter;
import com.dranetor.reports.reportdefinition.InteractiveSortManager;
import com.dranetor.reports.reportdefinition.PromoteInteractiveSortCommand;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TopNGroupInfoDescription;
import com.dranetor.reports.reportdefinition.UnifiedGroupSortCommand;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulaType;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.reportsource.ISortInfo;
import com.dranetor.sdk.occa.report.reportsource.SortInfo;
import com.dranetor.sdk.occa.report.reportsource.SortInfos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortRequestHandler extends BaseRequestHandler
{
	public static SortRequestHandler create( ReportDocument reportDocument )
	{
		return new SortRequestHandler( reportDocument );
	}

	private SortRequestHandler( ReportDocument reportDocument )
	{
		super( reportDocument );
	}

	/**
	 * Reads the options of the group region at this level, which supply the existing top-N info
	 * and the group's condition field.
	 */
	private IGroupOptions getGroupOptions( int groupLevel )
	{
		return this.currentDocument.getReportDefinition().getGroupRegion( groupLevel ).getGroupOptions();
	}

	/**
	 * Returns null unless the sort is an ITopNSort over a summary field. With options given, it
	 * starts from the group's existing top-N info, otherwise from a fresh description.
	 */
	static ITopNGroupInfo buildTopNGroupInfo(
			ReportDocument reportDocument,
			ISort sort, IGroupOptions opt )
	{
		if (!(sort instanceof ITopNSort))
		{
			return null;
		}

		ITopNSort groupTopNSort = (ITopNSort) sort;
		if (!(groupTopNSort.getSortField() instanceof ISummaryField))
		{
			return null;
		}

		ITopNGroupInfoAdapter topNInfo = null;
		IReportDefinition reportDefinition = reportDocument.getReportDefinition();
		IFieldManager jrcFieldManager = reportDefinition.getFieldManager();
		if (opt == null)
		{
			topNInfo = new TopNGroupInfoDescription( jrcFieldManager);
		}
		else
		{
			topNInfo = new TopNGroupInfoDescription( opt.getTopNInfo(),
					jrcFieldManager );
		}
		// Codes 4 and 5 set a group count, and 6 and 7 set a percentage with the other value
		// zeroed. Codes 0 and 1 zero both values and leave the ascending flag untouched. Any other
		// code throws IllegalArgumentException.
		switch (groupTopNSort.getDirection().value())
		{
			case 4:
			case 5:
				// top / bottom n groups
				topNInfo.setGroupLimit( groupTopNSort.getNIndividualGroups() );
				topNInfo.setDefaultTopPercentage( 0.0 );
				topNInfo.setAscending( false );
				break;
			case 0:
			case 1:
				topNInfo.setGroupLimit( 0 );
				topNInfo.setDefaultTopPercentage( 0.0 );
				break;
			case 6:
			case 7:
				// top / bottom percentage
				topNInfo.setGroupLimit( 0 );
				topNInfo.setDefaultTopPercentage( groupTopNSort.getPercentageValue() );
				topNInfo.setAscending( true );
				break;
			default:
				log.error( "The sort direction is invalid" );
				throw new IllegalArgumentException();
		}
		topNInfo.setIncludeOthers( groupTopNSort.getDiscardOthers() );
		topNInfo.setSuppressOthers( groupTopNSort.getWithTies() );
		topNInfo.setFormulaName( groupTopNSort.getNotInTopBottomName() );

		// fd stays null when there are no condition formulas or no topNCount formula, and that
		// null is passed to setFormulaDescription.
		FormulaDescription fd = null;
		TopNConditionFormulas tncf = groupTopNSort.getConditionFormulas();
		if (tncf != null)
		{
			IDataConditionFormula formulaCondition = tncf
					.getFormula( TopNConditionFormulaType.topNCount );
			if (formulaCondition != null)
			{
				fd = new FormulaDescription( formulaCondition.getText(),
						EROMToJRCTypeUtility.convertFormulaSyntax( formulaCondition.getSyntax() ),
						EROMToJRCTypeUtility.convertFormulaNullTreatment( formulaCondition.getFormulaNullTreatment() ) );
			}
		}
		topNInfo.setFormulaDescription( fd );
		return topNInfo;
	}

	/**
	 * True only for codes 4, 5, 6 and 7, the top and bottom count and percentage directions.
	 */
	private static boolean isTopNDirection( SortDirection sortDirection )
	{
		switch (sortDirection.value())
		{
			case 4:
			case 6:
			case 5:
			case 7:
				return true;
		}
		return false;
	}

	/**
	 * Top directions 4 and 6 map to descending and bottom directions 5 and 7 to ascending; every
	 * other direction goes through convertSortDirectionWithGroupOptions with the given options.
	 */
	static com.dranetor.reports.common.enums.SortDirection toReportSortDirection(
			SortDirection sortDirection,
			com.dranetor.sdk.occa.report.data.IGroupOptions groupOptions )
	{
		com.dranetor.reports.common.enums.SortDirection result = null;
		if (!isTopNDirection( sortDirection ))
		{
			result = EROMToJRCTypeUtility.convertSortDirectionWithGroupOptions(
					sortDirection, groupOptions );
		}
		else
		{
			if (((sortDirection.value() == 4) || (sortDirection
					.value() == 6)))
			{
				// top n
				result = com.dranetor.reports.common.enums.SortDirection.descendingOrder;
			}
			else
			{
				// bottom n
				result = com.dranetor.reports.common.enums.SortDirection.ascendingOrder;
			}
		}
		return result;
	}

	/**
	 * A summary sort field is resolved in the area pair at position groupLevel of
	 * getGroupAreaPairs; other fields are looked up by formula form. Group options are passed as
	 * null when the direction is mapped.
	 */
	private SortField buildSortField( ISort sort, int groupLevel )
	{

		IField sortField = sort.getSortField();
		SortDirection sortDirection = sort.getDirection();
		FieldDefinition fd = null;
		IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
		IFieldManager jrcFieldManager = reportDefinition.getFieldManager();
		if (sortField instanceof ISummaryField)
		{
			AreaPair scopeAreaPair = (AreaPair) ReportHelper
					.getGroupAreaPairs( reportDefinition ).get( groupLevel );
			fd = ResultFieldRequestHandler.createSummaryDefinition(scopeAreaPair,
					jrcFieldManager, (ISummaryField) sortField);
		}
		else
		{
			fd = jrcFieldManager.getFieldByName(sortField.getFormulaForm());
		}
		return new SortField( fd, SortRequestHandler.toReportSortDirection(
				sortDirection, null ) );
	}

	public void handleAdd( AddObjectRequest addRequest, boolean isOverall )
			throws CrystalException
	{
		ISort erotmSort = (ISort) addRequest.getReqObject();
		// The request position serves both as the record sort index and as the zero-based group
		// level.
		int level = addRequest.getPosition();
		assert (level >= 0);
		applySort( isOverall, level, erotmSort );
	}

	/**
	 * Overall sorts insert the new field at position level. Group sorts replace the sort of group
	 * level + 1, so level 0 addresses group 1.
	 */
	void applySort( boolean isOverall, int level, ISort erotmSort )
			throws CrystalException
	{
		SortField sortField = this.buildSortField( erotmSort, level );
		ReportCommand command = null;
		if (isOverall)
		{
			command = ChangeSortFieldsCommand.addField( this.currentDocument,
					sortField, level );
		}
		else
		{
			ITopNGroupInfo topNInfo = null;
			IField field = erotmSort.getSortField();
			if (field instanceof ISummaryField)
			{
				// A summary field in a group sort is expected to come from a top-N sort; otherwise
				// buildTopNGroupInfo returns null.
				assert (erotmSort instanceof ITopNSort);
				IGroupOptions opt = getGroupOptions( level );

				topNInfo = SortRequestHandler.buildTopNGroupInfo(
						this.currentDocument, erotmSort, opt );
			}
			command = UnifiedGroupSortCommand.create( this.currentDocument,
					level + 1, sortField, topNInfo );
		}
		this.executeCommand( command );
	}

	public void handleModify( ModifyObjectRequest modifyRequest,
			boolean isOverAll )
			throws CrystalException
	{
		// A modify request carries a property bag with the new sort object and the index of the
		// sort being replaced.
		PropertyBag modifySortProp = (PropertyBag) modifyRequest
				.getReqObject();
		ISort erotmSort = (ISort) modifySortProp
				.get( "ModifyGeneric_NewObject" );
		int level = modifySortProp.getIntValue(
				"ModifyGeneric_OldIndex");
		assert (level >= 0);
		applyModifiedSort( isOverAll, level, erotmSort );
	}

	/**
	 * Same flow as applySort, except that overall sorts replace the field at level, and top-N info
	 * is skipped when the direction is noSort.
	 */
	void applyModifiedSort( boolean isOverAll, int level, ISort erotmSort )
			throws CrystalException
	{
		SortField sortField = this.buildSortField( erotmSort, level );
		ReportCommand command = null;
		if (isOverAll)
		{
			command = ChangeSortFieldsCommand.replaceField( this.currentDocument,
					sortField, level );
		}
		else
		{
			IField field = erotmSort.getSortField();
			ITopNGroupInfo topNInfo = null;
			SortDirection sortDirection = erotmSort.getDirection();
			if ((field instanceof ISummaryField)
					&& (sortDirection != SortDirection.noSort))
			{
				assert (erotmSort instanceof ITopNSort);
				IGroupOptions opt = getGroupOptions( level );
				topNInfo = SortRequestHandler.buildTopNGroupInfo(
						this.currentDocument, erotmSort, opt );
			}
			command = UnifiedGroupSortCommand.create( this.currentDocument,
					level + 1, sortField, topNInfo );
		}
		this.executeCommand( command );
	}

	/**
	 * Removing a group sort resets that group to ascending order on its own condition field with
	 * no top-N info, instead of deleting anything.
	 */
	public void handleRemove( RemoveObjectRequest removeRequest,
			boolean isOverAll )
			throws CrystalException
	{
		int level = removeRequest.getPosition();
		assert (level >= 0);
		ReportCommand command = null;

		if (isOverAll)
		{
			command = ChangeSortFieldsCommand.removeField( this.currentDocument, level );
		}
		else
		{
			IGroupOptions opt = getGroupOptions( level );
			FieldDefinition fd = opt.getConditionField();
			SortField sf = new SortField( fd,
					com.dranetor.reports.common.enums.SortDirection.ascendingOrder );
			command = UnifiedGroupSortCommand.create( this.currentDocument,
					level + 1, sf, null );
		}

		this.executeCommand( command );
	}

	/**
	 * Removes the source entry and inserts it at targetPosition in the shortened list. For
	 * example, [A, B, C] with source 0 and target 2 becomes [B, C] and then [B, C, A].
	 */
	public void handleReorder( ReorderObjectRequest reorderRequest )
			throws CrystalException
	{
		int targetPosition = reorderRequest.getTargetPosition();
		int sourcePosition = reorderRequest.getSourcePosition();

		List newSorts = new ArrayList( );

		IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
		// The moved sort is read before the list is rebuilt. Valid targets run from 0 to size - 1,
		// because the insert happens after one entry is removed.
		SortField sortToMove = reportDefinition.getSortFields()
				.get( sourcePosition);
		List oldSorts = reportDefinition.getSortFields();
		int size = oldSorts.size();
		for (int i = 0; i < size; i++)
		{
			if (i != sourcePosition)
			{
				newSorts.add( oldSorts.get( i ) );
			}
		}
		// A target greater than size - 1 makes ArrayList.add throw IndexOutOfBoundsException.
		newSorts.add( targetPosition, sortToMove );
		assert (newSorts.size() == size);
		Command command = ChangeSortFieldsCommand.createRecordSort( currentDocument,
				newSorts );
		this.executeCommand( command );
	}

	/**
	 * Orders the summary sort fields by the value getGroupLevel returns, ascending; the subtraction assumes
	 * that difference cannot overflow.
	 */
	void sortSummaryFields()
	{
		IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
		Comparator comp = new Comparator()
		{
			public int compare( Object first, Object second )
			{
				SortField sf1 = (SortField) first;
				SortField sf2 = (SortField) second;
				// Every group sort field must hold a SummaryFieldDefinition, or these casts throw
				// ClassCastException.
				SummaryFieldDefinition sfd1 = (SummaryFieldDefinition) sf1
						.getField();
				SummaryFieldDefinition sfd2 = (SummaryFieldDefinition) sf2
						.getField();
				return sfd1.getGroupLevel() - sfd2.getGroupLevel();
			}
		};
		// The list returned here is sorted in place, then handed to createGroupSort as the new
		// group sort order.
		List summarySortFields = reportDefinition.getGroupSortFields();
		Collections.sort( summarySortFields, comp );
		Command command = ChangeSortFieldsCommand.createGroupSort( this.currentDocument,
				summarySortFields );
		this.executeCommand( command );
	}

	/*
	 * Apply the sort infos to the report document and return the updated sorts list.
	 */
	public Sorts promoteInteractiveSorts( SortInfos sortInfos )
			throws CrystalException
	{
		int size = sortInfos.size();
		// An empty input returns an empty Sorts without adding commands or rebuilding the document
		// model.
		if (size == 0)
		{
			return new Sorts();
		}
		for (ISortInfo sortInfo : sortInfos)
		{
			SortInfo erotmSortInfo = (SortInfo) sortInfo;
			// Each sort info is keyed by its group number and sort field name, which identify the
			// interactive sort to promote.
			InteractiveSortManager.SortFieldKey sfk = new InteractiveSortManager.SortFieldKey(
					erotmSortInfo.getGroupNumber(), erotmSortInfo
							.getSortFieldName() );
			com.dranetor.reports.common.enums.SortDirection direction = EROMToJRCTypeUtility
					.convertSortDirection( erotmSortInfo
							.getSortDirection() );
			Command command = PromoteInteractiveSortCommand.create(
					this.currentDocument, sfk, direction );
			// Each promotion runs straight on the document instead of through executeCommand, one command
			// per sort info.
			currentDocument.addCommand( command );
		}

		// After all promotions, a fresh document model is built from currentDocument and its sorts
		// are returned, so the result reflects the promoted sorts.
		return EROMReportDocumentBuilder.create(
				this.currentDocument, 0 ).buildReportDocument().getDataDefinition().getSorts();
	}

	/**
	 * Reads every interactive sort from the report definition's manager and copies its group
	 * number, formula form and converted direction into a new SortInfo.
	 */
	public SortInfos getInteractiveSortInfos()
	{
		IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
		InteractiveSortManager interactiveSortManager = reportDefinition
				.getInteractiveSortManager();
		Collection interactiveSorts = interactiveSortManager.getSortInfos();
		SortInfos sortInfos = new SortInfos();
		for (Object o : interactiveSorts)
		{
			InteractiveSortManager.InteractiveSortInfo interactiveSortInfo = (InteractiveSortManager.InteractiveSortInfo) o;
			SortInfo si = new SortInfo();
			si.setGroupNumber( interactiveSortInfo.getGroupN() );
			si.setSortFieldName( interactiveSortInfo.getFormulaForm() );
			si.setSortDirection( JRCToEROMTypeUtility
					.convertToSortDirection( interactiveSortInfo
							.getDirection() ) );
			sortInfos.add( si );
		}
		return sortInfos;
	}
}
