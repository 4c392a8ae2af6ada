package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.document.IReportDocument;

import java.util.Locale;

/**
 * Looks up groups, sorts and fields of a report document.
 * Lookups that fail throw exceptions.
 */
public class FetchReportInfoContext
{
	private IReportDocument document = null;
	private Locale locale = Locale.getDefault();

	/**
	 * This locale replaces the default and is used for every display-name lookup below.
	 */
	public FetchReportInfoContext(IReportDocument pReportDocument, Locale pLocale)
	{
		document = pReportDocument;
		locale = pLocale;
	}

	// the index convention for a group number is 1 based. A zero index refers to whole report groupings
	IGroup getGroup(int pGroupIndex)
	{
		IDataDefinition lDataDefinition = document.getDataDefinition();
		int lGroupCount = lDataDefinition.getGroups().size();
		IGroup lGroup;
		// Example with 3 groups: 0 gives null, 1 gives getGroup(0), 3 gives getGroup(2), and 4 or
		// -1 throw GeneralException.
		switch (pGroupIndex)
		{
			// Whole report grouping. Not a true group
			case 0:
				lGroup = null;
				break;
			// group index: valid range is 1 to the number of groups.
			default:
			{
				//array index conversion  input range is: 1 to ng maps to output array range: 0 to ng-1
				if ((( pGroupIndex < 0) || ( pGroupIndex > lGroupCount)))
				{
					throw new GeneralException("JRC00001757", "", JRCAdapterResources.getFactory(), "GroupNotFound");
				}
				lGroup = lDataDefinition.getGroups().getGroup((pGroupIndex - 1));
				break;
			}
		}
		return lGroup;
	}

	// the index convention for a group number is 1 based. A zero index refers to whole report groupings
	ISort getSort(int pGroupIndex)
	{
		ISort sort;
		IDataDefinition dataDefinition = document.getDataDefinition();
		Groups groups = dataDefinition.getGroups();
		int ngroups = groups.size();

		switch (pGroupIndex)
		{
			// Whole report grouping. Not a true group
			case 0:
				sort = null;
				break;
				// group index: valid range is 1 to the number of groups.
			default:
			{	// convert for 0 based array
				//array index conversion  value: 1->ng maps to array index range: 0 to ng-1
				if ((( pGroupIndex < 1) || ( pGroupIndex > ngroups)))
				{
					throw new GeneralException("JRC00001758", "", JRCAdapterResources.getFactory(), "Sorts");
				}
				sort = groups.getGroup((pGroupIndex - 1)).getSort();
			}
		}

		return sort;
	}

	// This function tries to map a JRC fieldDef to a EROM Ifield.
	IField findField(FieldDefinition pFieldDef)
	{
		IField lField = null;

		//------------------------------------------
		// Find the table
		IDatabase lDatabase = document.getDatabase();
		IDataDefinition lDataDefinition = document.getDataDefinition();
		if( pFieldDef.isDatabaseField())
        {
            DatabaseFieldDefinition lDatabaseFieldDef = (DatabaseFieldDefinition) pFieldDef;
            String t = lDatabaseFieldDef.getTableAlias();
            ITable lTable = lDatabase.getTables().findTableByAlias(t);
            assert lTable != null;
            // A database field is found through its table alias and then by its long name in that
            // table.
            lField = lTable.getDataFields().findField( pFieldDef.getQualifiedName(), FieldDisplayNameType.longName, locale);
        }
		else if (pFieldDef.isFormulaField() || pFieldDef.isSqlExpressionField() || pFieldDef.isSpecial())
			lField = findMatchingField(lDataDefinition.getFormulaFields(), pFieldDef);
		else if (pFieldDef.isRunningTotalField())
			lField = lDataDefinition.getRunningTotalFields().findField(
						pFieldDef.getFormulaForm(),
						FieldDisplayNameType.formulaName,
						locale);
		else if( pFieldDef.isSummary() )
		{
			lField = lDataDefinition.getResultFields().findField(
						JRCToEROMTypeUtility.formulaText(pFieldDef),
						FieldDisplayNameType.formulaName, locale);
		}
        else if (pFieldDef.isParameterField())
			lField = findMatchingField(lDataDefinition.getParameterFields(), pFieldDef);
		if ((lField == null))
		{
			String[] param = {
				pFieldDef.getDisplayName()
			};
			throw new GeneralException("JRC00001759", "", JRCAdapterResources.getFactory(), "FieldNotFound", param);
		}
		return lField;
	}

	/**
	 * Both the field name and the formula name must match, ignoring case, and the first match
	 * wins. Returns null when nothing matches, leaving the caller to throw.
	 */
	private IField findMatchingField( Fields pFields, FieldDefinition pFieldDef)
	{
		IField lField = null;
		
		String lFieldName = pFieldDef.getName();
		String lFormula = pFieldDef.getFormulaForm();
		
		for (int fieldCount = 0; fieldCount < pFields.size(); fieldCount++)
		{
			IField lTempField = pFields.getField(fieldCount);
			if(lTempField.getDisplayName(FieldDisplayNameType.fieldName,locale).equalsIgnoreCase(lFieldName) && 
				lTempField.getDisplayName(FieldDisplayNameType.formulaName,locale).equalsIgnoreCase(lFormula) )
			{
				lField = lTempField;
				break;
			}
		}		

		return lField;
	}

	/**
	 * Each lookup calls document.getDataDefinition() afresh instead of caching it, so later
	 * lookups use whatever the document returns after this.
	 */
	void setDataDefinition(IDataDefinition pDataDefinition)
	{
		document.setDataDefinition(pDataDefinition);
	}
}
