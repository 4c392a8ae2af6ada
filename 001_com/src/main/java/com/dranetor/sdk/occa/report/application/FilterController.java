package com.dranetor.sdk.occa.report.application;

public class FilterController implements com.dranetor.sdk.occa.report.lib.IFilterController
{
	private com.dranetor.sdk.occa.report.application.DataDefController dataDefController = null;

	private com.dranetor.sdk.occa.report.data.FilterType filterType;

	private java.util.Locale locale = null;

	private static final String OR_OPERATOR = "OR";

	private static final String AND_OPERATOR = "AND";

	private static final String OPEN_PAREN = "(";

	private static final String CLOSE_PAREN = ")";

	/**
	 * 
	 * @param dataDefController
	 * @param filterType
	 */
	FilterController(com.dranetor.sdk.occa.report.application.DataDefController dataDefController, com.dranetor.sdk.occa.report.data.FilterType filterType)
	{
		this.dataDefController = dataDefController;
		this.filterType = filterType;
		// The locale is taken once at construction and is used for all error messages.
		this.locale = this.dataDefController.getLocale();
	}

	/**
	 * Inserts the item at the specified position in the specified FilterItems.
	 * 
	 * @param filterItems
	 * @param location
	 * @param filterItem
	 * @return the final position that the item got inserted into
	 */
	int insertItemAt(com.dranetor.sdk.occa.report.data.FilterItems filterItems, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
	{
		// Verify the position we are asked to insert the item at.
		int count = filterItems.size();
		// Any location outside 0..count means append. The returned location is the index the item
		// actually got. Example: with 3 items, a location of 7 or -1 inserts at 3.
		if (location < 0 || location > count)
		{
			location = count;
		}

		// Add the item to the FilterItems:
		// insert it if the location lies inside the list, otherwise append it to the end.
		if (location < count)
		{
			filterItems.add(location, filterItem);
		}
		else
		{
			filterItems.add(filterItem);
		}

		return location;
	}

	/**
	 * This function represents a common entry point that calls the filter manipulation command
	 * to cause the specified filterItem to get inserted into the specified filter at the
	 * specified position.
	 * 
	 * @param filterType
	 * @param filter
	 * @param location
	 * @param filterItem
	 */
	int addItemCommand(com.dranetor.sdk.occa.report.data.FilterType filterType, com.dranetor.sdk.occa.report.data.IFilter filter, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		GroupFilterAction addItem = new GroupFilterAction();

		addItem.setController(this.dataDefController);
		addItem.setFilter(filterType, filter);
		addItem.restoreObjectAt(location, filterItem);

		this.dataDefController.recordAction(addItem, false);

		return addItem.getPosition();
	}

	/**
	 * Inserts a copy of the specified FilterItem into the specified filter at the specified
	 * position
	 * 
	 * @param filterType
	 * @param location
	 * @param filterItem
	 * @return the final position that the item got inserted into
	 */
	int insertClonedItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
	{
		if (filterItem == null)
		{
			throw new java.lang.IllegalArgumentException();
		}

		// Avoid modifying a live copy of the FilterItem. That is why we
		// take a clone of the input FilterItem that we insert into the
		// DataDefinition.
		//

		com.dranetor.sdk.occa.report.data.IFilterItem filterItemClone = (com.dranetor.sdk.occa.report.data.IFilterItem) filterItem.clone(true);

		// Add the item to the FilterItems
		com.dranetor.sdk.occa.report.data.FilterItems filterItems = ((com.dranetor.sdk.occa.report.data.Filter) getFilter(filterType)).getFilterItems();
		location = insertItemInto(filterItems, location, filterItemClone);

		return location;
	}

	/**
	 * Inserts the item at the specified position in the specified FilterItems.
	 * 
	 * @param filterItems
	 * @param location
	 * @param filterItem
	 * @return the final position that the item got inserted into
	 */
	int insertItemInto(com.dranetor.sdk.occa.report.data.FilterItems filterItems, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
	{
		// Verify the position we are asked to insert the item at.
		int count = filterItems.size();
		// Same clamping as insertItemAt. Here the add is positional even when location equals
		// count.
		if (location < 0 || location > count)
		{
			location = count;
		}

		// Add the item to the FilterItems
		filterItems.add(location, filterItem);

		return location;
	}

	/**
	 * Inserts a filter item into the specified filter.
	 * 
	 * @param filterType
	 * @param location
	 * @param filterItem
	 */
	int insertFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		if (filterItem == null)
		{
			throw new java.lang.NullPointerException();
		}

		// Avoid modifying a live copy of the IFilterItem. That is why we
		// take a clone of the input IFilterItem that we insert into the
		// DataDefinition.
		//
		com.dranetor.sdk.occa.report.data.IFilterItem filterItemClone = (com.dranetor.sdk.occa.report.data.IFilterItem) filterItem.clone(true);
		// Verify this filter item.

		validateFilterItem(filterType, filterItemClone);

		int index = -1;
		// The insertion goes through a command run by the data definition controller. The command
		// decides the final index, so it may differ from the requested location.
		index = addItemCommand(filterType, getFilter(filterType), location, filterItemClone);

		return index;
	}

	/**
	 * Inserts the specified IFilterItem at the specified position in this filter.
	 * 
	 * @param location
	 * @param filterItem
	 */
	private int insertItemForType(int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		// The view-time filter is changed without calling prepareModification. Every other filter
		// type prepares the controller first. The same rule applies to every entry point below
		// that changes this filter.
		if (this.filterType != com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			this.dataDefController.checkDesignRights();
		}
		return insertFilterItem(this.filterType, location, filterItem);
	}

	/**
	 * Returns true if this Filter may apply to the specified field.
	 * 
	 * @param field the field IField to query
	 */
	public boolean canFilterOn(com.dranetor.sdk.occa.report.data.IField field)
	{
		// A controller built without a data definition controller fails here with a
		// NullPointerException.
		if (this.dataDefController == null)
		{
			throw new java.lang.NullPointerException();
		}

		return this.dataDefController.isFilterableField(this.filterType, field);
	}

	/**
	 * Checks the specified filter item and throws a ReportSDKException with a localized
	 * description of the reason if it is not a valid filter item.
	 * 
	 * @param filterType determines the type of check done
	 * @param filterItem the filter item to check
	 */
	void validateFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, com.dranetor.sdk.occa.report.data.IFilterItem filterItem) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		if (filterItem == null)
		{
			throw new java.lang.NullPointerException();
		}

		if (filterItem instanceof com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem)
		{
			// common checks
			com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem fieldRangeItem = (com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem) filterItem;
			com.dranetor.sdk.occa.report.data.IField field = fieldRangeItem.getRangeField();

			// is there a field at all?

			if (field == null)
			{
				// A range item without a field is rejected before any type-specific check.
				com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147213299, com.dranetor.client.helper.SDKResourceManager
						.getString("Error_InvalidFilterItem", this.locale)); // I18N
			}

			// is this field something the controller thinks that we
			// can apply this filter on?
			if (!dataDefController.isFilterableField(filterType, field))
			{
				com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
						-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_InvalidRangeField_CantFilterOn", this.locale)); // I18N
			}

			// then field-type specific checks
			com.dranetor.sdk.occa.report.data.SelectionOperation op = fieldRangeItem.getOperation();
			com.jalrolor.sdk.occa.report.data.FieldValueType fvtype = field.getType();

			// number of values the operation needs, -1 for any number
			long requiredNumValues = 0;

			// Each field type has its own set of permitted operation codes. An operation outside
			// that set is rejected with the same error code as the other checks.
			if (com.dranetor.client.helper.FieldHelper.isNumericType(fvtype))
			{
				switch (op.value())
				{
				case 0:
					requiredNumValues = 0;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					requiredNumValues = 1;
					break;
				case 7:
				case 8:
					requiredNumValues = 2;
					break;
				case 9:
				case 10:
					requiredNumValues = -1; // however many they specified
					break;
				default:
					com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
							-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_Invalid_FieldRange_Operation", this.locale)); // I18N
				}

			}
			else if (fvtype.value() == 8)
			{

				switch (op.value())
				{
				// these ops take 0 values
				case 0:
				case 15:
				case 16:
					requiredNumValues = 0;
					break;
				// these take 1
				case 1:
				case 2:
					requiredNumValues = 1;
					break;
				// anything else is an invalid operation
				default:

					com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
							-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_Invalid_FieldRange_Operation", this.locale)); // I18N
				}

			}
			else if (com.dranetor.client.helper.FieldHelper.isDateTimeType(fvtype))
			{
				switch (op.value())
				{
				// these take 0 values
				case 0:
					requiredNumValues = 0;
					break;
				// these take 1 value
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 13:
				case 14:
					requiredNumValues = 1;
					break;
				// these take 2 values
				case 7:
				case 8:
					requiredNumValues = 2;
					break;
				// these take any number of values
				case 9:
				case 10:
					requiredNumValues = -1; // however many they specified
					break;
				default:

					com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
							-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_Invalid_FieldRange_Operation", this.locale)); // I18N
				}
			}
			else if (fvtype.value() == 11)
			{
				switch (op.value())
				{
				// these take 0 values
				case 0:
					requiredNumValues = 0;
					break;
				// these take 1 value
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 17:
				case 18:
				case 21:
				case 22:
					requiredNumValues = 1;
					break;
				// these take 2 values
				case 7:
				case 8:
					requiredNumValues = 2;
					break;
				// these take any number of values
				case 9:
				case 10:
				case 19:
				case 20:
				case 23:
				case 24:
					requiredNumValues = -1; // however many they specified
					break;
				default:
					com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
							-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_Invalid_FieldRange_Operation", this.locale)); // I18N
				}
			}
			else
			{
				// any other field type is not supported
				com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
						-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_InvalidRangeField_FieldType_NotSupported", this.locale)); // I18N
			}
			long specifiedNumValues = 0;
			// Verify the number of values.
			com.dranetor.sdk.occa.report.data.Values values = fieldRangeItem.getValues();
			if (values != null)
			{
				specifiedNumValues = values.size();
			}
			// A required count of -1 accepts any number of values. Otherwise the count must match
			// exactly. A null Values list counts as zero.
			if ((requiredNumValues >= 0) && (requiredNumValues != specifiedNumValues))
			{
				com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
						-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_Invalid_NumOf_FieldRange_Values", this.locale)); // I18N
			}

			// Verify each value.
			for (int i = 0; i < specifiedNumValues; i++)
			{
				// Verify i'th value.
				com.dranetor.sdk.occa.report.data.IValue ithValue = values.get(i);
				// If this is a formula, check for parameter references.
				if (ithValue instanceof com.dranetor.sdk.occa.report.data.IExpressionValue)
				{
					String formulaText = ((com.dranetor.sdk.occa.report.data.IExpressionValue) ithValue).getExpression();
					com.dranetor.sdk.occa.report.data.IParameterField parameterField = null;
					int arrayIndex = -1;
					// parameterField and arrayIndex are passed in as null and -1.
					boolean referencesParameterField = parseParameterFieldReference(formulaText, parameterField, arrayIndex);
					if (referencesParameterField)
					{
						boolean isMultiValue = false;
						if (parameterField != null)
						{
							// See if the parameter field allows multiple value.
							isMultiValue = parameterField.getAllowMultiValue();
						}
						// A single-value parameter may not carry a subscript.
						if (!isMultiValue)
						{
							if (arrayIndex != -1)
							{
								com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
											-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_InvalidParameterFieldValue", this.locale)); // I18N
							}
						}

						// For these operations an array operand needs a subscript.
						switch (op.value())
						{
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 19:
						case 20:
						case 23:
						case 24:
							if (isMultiValue)
							{
								if (arrayIndex == -1)
								{
									com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
											-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_ArrayNeedsSubscript", this.locale)); // I18N
								}
							}
							break;
						default:
							break;
						}

						// Apart from the -1 marker, a subscript must be 1 or more.
						if (arrayIndex < 1 && arrayIndex != -1)
						{
							com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
									-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_ArrayNeedsSubscript", this.locale)); // I18N
						}

					} // end of if (referencesParameterField)

				} // end of if (instanceof IExpressionValue)
			} // end of for looping through values
		}
		else if (filterItem instanceof com.dranetor.sdk.occa.report.data.IOperatorFilterItem)
		{
			// Get the operator
			String operator = ((com.dranetor.sdk.occa.report.data.IOperatorFilterItem) filterItem).getOperator();
			// Operator items may only be OR, AND, "(" or ")", compared ignoring case.
			if (!operator.equalsIgnoreCase("OR") && !operator.equalsIgnoreCase("AND") && !operator.equalsIgnoreCase("(")
					&& !operator.equalsIgnoreCase(")"))
			{
				com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
						-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_Invalid_FieldRange_Operator", this.locale)); // I18N
			}
		}
	}

	/**
	 * Starting at the specified location
	 * 
	 * @param filterType
	 * @param location
	 * @param field
	 * @return Returns the first position where the specified field is used.
	 */
	int findFieldIndex(com.dranetor.sdk.occa.report.data.FilterType filterType, int location, com.dranetor.sdk.occa.report.data.IField field)
	{
		if (field == null)
		{
			return -1;
		}
		com.dranetor.sdk.occa.report.data.FilterItems filterItems = ((com.dranetor.sdk.occa.report.data.Filter) getFilter(filterType)).getFilterItems();

		// get the formula form of this field for comparison with parameter fields
		String fieldFormulaForm = field.getFormulaForm();

		// The scan begins at location rather than 0. A caller can continue a search by passing the
		// previous hit plus two.
		int firstMatchIndex = location;

		int count = filterItems.size();
		// The index advances by two, so only the items at location, location + 2, and so on are
		// examined. This relies on operands and operators alternating in the list. Example:
		// starting at 0 in [A, AND, B], only A and B are checked.
		for (int index = location; index < count; index++, index++)
		{ // increment by 2 each time, skipping the item between two checked items

			com.dranetor.sdk.occa.report.data.IFilterItem filterItem = filterItems.getFilterItem(index);
			if (filterItem instanceof com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem)
			{
				com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem fieldRangeItem = (com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem) filterItem;
				com.dranetor.sdk.occa.report.data.IField rangeField = fieldRangeItem.getRangeField();

				// compare against range field
				if (rangeField != null && rangeField.getFormulaForm().equalsIgnoreCase(fieldFormulaForm))
				{
					return index;
				}
				// no match in range field; check to see if a parameter field in this filter item
				// matches
				com.dranetor.sdk.occa.report.data.Values values = fieldRangeItem.getValues();
				int valuesCount = (values == null) ? 0 : values.size();
				for (int valuesIndex = 0; valuesIndex < valuesCount; valuesIndex++)
				{
					com.dranetor.sdk.occa.report.data.IValue iValue = values.getValue(valuesIndex);

					if (iValue instanceof com.dranetor.sdk.occa.report.data.IExpressionValue)
					{
						String exprValueText = ((com.dranetor.sdk.occa.report.data.IExpressionValue) iValue).getExpression();
						int arrayIndex = -1;
						// A new ParameterField is built for every expression value and handed to
						// the parser, which copies the found field into it.
						com.dranetor.sdk.occa.report.data.ParameterField pfc = new com.dranetor.sdk.occa.report.data.ParameterField();
						boolean isParmField = parseParameterFieldReference(exprValueText, pfc, arrayIndex);
						// The second kind of match is a value that is a parameter reference whose
						// formula form equals the field's, ignoring case.
						if (isParmField && pfc.getFormulaForm().equalsIgnoreCase(fieldFormulaForm))
						{
							return index;
						}
					}
				}

			}

		}
		return -1;
	}

	/**
	 * Returns the IFilterItem at the specified position in the specified filter.
	 * 
	 * @param filterType
	 * @param location must be an existing position.
	 * @return The FilterItem
	 */
	com.dranetor.sdk.occa.report.data.IFilterItem getFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int location)
	{
		return ((com.dranetor.sdk.occa.report.data.Filter) getFilter(filterType)).getFilterItems().get(location);
	}

	/**
	 * Return an IFilter that corresponds to the specified FilterType.
	 * 
	 * @param filterType
	 */
	com.dranetor.sdk.occa.report.data.IFilter getFilter(com.dranetor.sdk.occa.report.data.FilterType filterType)
	{
		if (filterType == com.dranetor.sdk.occa.report.data.FilterType.record)
		{
			return this.dataDefController.dataDefinition.getRecordFilter();
		}
		else if (filterType == com.dranetor.sdk.occa.report.data.FilterType.group)
		{
			return this.dataDefController.dataDefinition.getGroupFilter();
		}
		else if (filterType == com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			return this.dataDefController.dataDefinition.getViewTimeFilter();
		}
		else if (filterType == com.dranetor.sdk.occa.report.data.FilterType.savedData)
		{
			return this.dataDefController.dataDefinition.getSavedDataFilter();
		}
		// Any filter type other than these four has no filter, so the result is null.
		return null;
	}

	/**
	 * Replaces the tree associated with this filter.
	 * 
	 * @param filter
	 */
	public void modify(com.dranetor.sdk.occa.report.data.IFilter filter) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		if (this.filterType != com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			this.dataDefController.checkDesignRights();
		}
		replaceFilter(this.filterType, filter);
	}

	/**
	 * Calls the filter manipulation command that replaces the filter item at the specified
	 * position in the specified filter with the specified filterItem.
	 * 
	 * @param filterType
	 * @param filter
	 * @param location
	 * @param filterItem
	 */
	void insertItemCommand(com.dranetor.sdk.occa.report.data.FilterType filterType, com.dranetor.sdk.occa.report.data.IFilter filter, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		AddItemCommand addItem = new AddItemCommand();

		addItem.setController(this.dataDefController);
		addItem.setFilter(filterType, filter);
		addItem.setModifyInfo(location, filterItem);

		this.dataDefController.recordAction(addItem, false);
	}

	/**
	 * Updates the filter item at the specified position with the contents of the input
	 * FilterItem.
	 * 
	 * @param filterType
	 * @param location
	 * @param filterItem
	 */
	void updateFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
	{
		// Find the necessary filter and item.
		com.dranetor.sdk.occa.report.data.IFilter filter = getFilter(filterType);
		if (filter != null)
		{

			com.dranetor.sdk.occa.report.data.FilterItems filterItems = ((com.dranetor.sdk.occa.report.data.Filter) filter).getFilterItems();

			// An out-of-range location or an unknown filter type is ignored without error.
			if (location < 0 || location >= filterItems.size())
			{
				return;
			}
			com.dranetor.sdk.occa.report.data.IFilterItem filterItemToBeUpdated = filterItems.get(location);

			com.dranetor.sdk.occa.report.data.FilterItem filterItemImpl = (com.dranetor.sdk.occa.report.data.FilterItem) filterItem;
			filterItemImpl.copyTo(filterItemToBeUpdated, true);

			// the copy also copied the range field; point it back to the report's own field
			if (filterItemToBeUpdated instanceof com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem)
			{
				com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem fieldRangeItem = (com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem) filterItemToBeUpdated;
				com.dranetor.sdk.occa.report.data.IField clientsField = fieldRangeItem.getRangeField();
				com.dranetor.sdk.occa.report.data.IField rptFieldRef = this.dataDefController.findMatchingField(clientsField);

				fieldRangeItem.setRangeField(rptFieldRef);
			}
		}
	}

	/**
	 * Replaces the specified IFilter by a new one.
	 * 
	 * @param filterType (record/group)
	 * @param filter
	 */
	void replaceFilter(com.dranetor.sdk.occa.report.data.FilterType filterType, com.dranetor.sdk.occa.report.data.IFilter filter)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		FilterModifyRequest dupFilter = new FilterModifyRequest();
		// A filter of unknown type takes on the target type. A filter already typed for another
		// target is rejected.
		if (filter.getFilterType() == com.dranetor.sdk.occa.report.data.FilterType.unknown)
		{
			filter.setFilterType(filterType);
		}
		else if (filter.getFilterType() != filterType)
		{
			com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
					-2147213299, com.dranetor.client.helper.SDKResourceManager.getString("Error_InvalidFilterType", this.locale)); // I18N
		}
		dupFilter.setController(this.dataDefController);
		dupFilter.setFilter(filterType, filter);
		// -1 is passed as the replacement position.
		dupFilter.initFilters(-1, filter);
		this.dataDefController.recordAction(dupFilter, false);

	}

	/**
	 * Replaces the contents of the specified IFilter by the contents of a new one.
	 * 
	 * @param filterType (record/group)
	 * @param filter
	 */
	void replaceFilterContents(com.dranetor.sdk.occa.report.data.FilterType filterType, com.dranetor.sdk.occa.report.data.IFilter filter)
	{
		if (this.dataDefController != null)
		{
			// Replace the filter by the newFilter.
			com.dranetor.sdk.occa.report.data.FilterItems currentFilterItems = null;
			// The new contents are copied into the live filter. The items are then read back from
			// that filter type's own controller so their fields can be re-pointed.
			if (filterType == com.dranetor.sdk.occa.report.data.FilterType.group)
			{
				((com.dranetor.sdk.occa.report.data.Filter) filter).copyTo(this.dataDefController.getDataDefinition().getGroupFilter(), true);
				currentFilterItems = ((com.dranetor.sdk.occa.report.data.Filter) this.dataDefController.getGroupFilterController().getFilter(filterType)).getFilterItems();
			}
			else if (filterType == com.dranetor.sdk.occa.report.data.FilterType.record)
			{
				((com.dranetor.sdk.occa.report.data.Filter) filter).copyTo(this.dataDefController.getDataDefinition().getRecordFilter(), true);
				currentFilterItems = ((com.dranetor.sdk.occa.report.data.Filter) this.dataDefController.getRecordFilterController().getFilter(filterType)).getFilterItems();
			}
			else if (filterType == com.dranetor.sdk.occa.report.data.FilterType.savedData)
			{
				((com.dranetor.sdk.occa.report.data.Filter) filter).copyTo(this.dataDefController.getDataDefinition().getSavedDataFilter(), true);
				currentFilterItems = ((com.dranetor.sdk.occa.report.data.Filter) this.dataDefController.getSavedDataFilterController().getFilter(filterType)).getFilterItems();
			}
			else if (filterType == com.dranetor.sdk.occa.report.data.FilterType.viewTime)
			{
				// View-time filters are never replaced by contents here.
				return;
			}

			// and update field references
			if (currentFilterItems != null)
			{
				int size = currentFilterItems.size();
				for (int i = 0; i < size; i++)
				{
					com.dranetor.sdk.occa.report.data.IFilterItem item = currentFilterItems.get(i);
					if (item instanceof com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem)
					{
						com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem fritem = (com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem) item;
						com.dranetor.sdk.occa.report.data.IField origField = fritem.getRangeField();
						// Items whose field is null, or whose field has no report counterpart,
						// keep their field as it is.
						if (origField != null)
						{
							com.dranetor.sdk.occa.report.data.IField field = this.dataDefController.findMatchingField(origField);
							if (field != null)
							{
								fritem.setRangeField(field);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the filter item at the specified position with the specified IFilterItem.
	 * 
	 * @param filterType
	 * @param location the position of the FilterItem to be replaced.
	 * @param filterItem
	 */
	void replaceFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		// Find the necessary filter and item.
		com.dranetor.sdk.occa.report.data.IFilter filter = getFilter(filterType);
		com.dranetor.sdk.occa.report.data.FilterItems filterItems = ((com.dranetor.sdk.occa.report.data.Filter) filter).getFilterItems();
		// If we can find a valid filterItem, then replace the filter at the
		// specified location with the one specified in the parameter.
		if (location >= 0 && filterItems.size() > location)
		{
			// Verify the FilterItem that will replace the indexed one.
			validateFilterItem(filterType, filterItem);

			// The replacement is carried out by executing an AddItemCommand at the given position.
			insertItemCommand(filterType, filter, location, filterItem);
		}
		else
		{
			throw new java.lang.IndexOutOfBoundsException();
		}
	}

	/**
	 * Replaces the IFilterItem at the specified location within this filter with the specified
	 * IFilterItem.
	 * 
	 * @param location where we want to replace the filter item at
	 * @param filterItem
	 */
	private void replaceFilterItemForType(int location, com.dranetor.sdk.occa.report.data.IFilterItem filterItem) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		if (this.filterType != com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			this.dataDefController.checkDesignRights();
		}
		replaceFilterItem(this.filterType, location, filterItem);
	}

	/**
	 * Generates a move item command for the specified filter.
	 * 
	 * @param filterType
	 * @param filter
	 * @param from
	 * @param to
	 */

	void moveItemCommand(com.dranetor.sdk.occa.report.data.FilterType filterType, com.dranetor.sdk.occa.report.data.IFilter filter, int from, int to)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		RecordFilterAction moveItem = new RecordFilterAction();

		moveItem.setController(this.dataDefController);
		moveItem.setFilter(filterType, filter);
		moveItem.setPositions(from, to);

		this.dataDefController.recordAction(moveItem, false);

	}

	/**
	 * Relocates the filter item at the specified position, by removing the item from its
	 * position and inserting it into its new position
	 * 
	 * @param filterType
	 * @param from
	 * @param to
	 */
	int relocateFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int from, int to)
	{
		com.dranetor.sdk.occa.report.data.IFilter filter = getFilter(filterType);
		if (filter == null)
		{
			return -1;
		}

		com.dranetor.sdk.occa.report.data.FilterItems filterItems = ((com.dranetor.sdk.occa.report.data.Filter) filter).getFilterItems();
		// The item is read before it is removed. insertItemAt then clamps the target against the
		// shortened list. Example: moving from 0 to 5 in 3 items appends at index 2.
		com.dranetor.sdk.occa.report.data.IFilterItem filterItem = filterItems.get(from);

		// Remove the item from its original position
		filterItems.remove(from);
		// Insert the item into the new position
		return insertItemAt(filterItems, to, filterItem);
	}

	/**
	 * Moves the filter item at the specified position to the specified position.
	 * 
	 * @param filterType
	 * @param from
	 * @param to
	 */
	void moveFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int from, int to) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		// A move onto the same position issues no command.
		if (from != to)
		{
			moveItemCommand(filterType, getFilter(filterType), from, to);
		}
	}

	/**
	 * Moves the IFilterItem at the specified position within this Filter to the specified
	 * position.
	 * 
	 * @param from
	 * @param to
	 */
	private void moveItemForType(int from, int to) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		if (this.filterType != com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			this.dataDefController.checkDesignRights();
		}
		moveFilterItem(this.filterType, from, to);
	}

	/**
	 * Returns true if fieldReference is a reference to a parameter field of the data
	 * definition, such as "{?parm}" or "{?parm}[1]".
	 * 
	 * @param fieldReference A String that may be a parameter field reference.
	 * @param parmFieldClone receives a copy of the referenced parameter field
	 * @param arrayIndex subscript of the reference
	 * @return true if fieldReference references a parameter field
	 */
	boolean parseParameterFieldReference(String fieldReference, com.dranetor.sdk.occa.report.data.IParameterField parmFieldClone, int arrayIndex)
	{
		if (fieldReference == null)
		{
			return false;
		}

		int len = fieldReference.length();

		if (len == 0)
		{
			return false;
		}

		int fieldStart = 0;
		int index = 0;

		// skipping leading spaces up to the opening brace
		for (index = 0; index < len; index++)
		{
			if (fieldReference.charAt(index) == '{')
			{
				fieldStart = index + 1;
				break;
			}
			else if (fieldReference.charAt(index) != ' ')
			{
				return false;
			}
		}

		int nameStart = 0;
		int nameEnd = 0;
		// skipping spaces to get to the field's name
		for (index = fieldStart; index < len; index++)
		{
			if (fieldReference.charAt(index) == '?')
			{
				fieldStart = (index + 1);
				nameStart = fieldStart;
				break;
			}
			else if (fieldReference.charAt(index) != ' ')
			{
				return false;
			}
		}

		// looking for the closing brace
		for (index = fieldStart; index < len; index++)
		{
			if (fieldReference.charAt(index) == '}')
			{
				fieldStart = (index + 1);
				nameEnd = index;
				break;
			}
		}

		// our syntax is like {?param}[subscript]
		// so now that we are at the end, let's check if there is a bracket
		boolean isArrayParameter = false;
		int arrayStart = 0;
		// After '}' only spaces may appear before an optional '['. Any other character rejects the
		// text.
		for (index = fieldStart; index < len; index++)
		{
			if (fieldReference.charAt(index) == '[')
			{
				fieldStart = index + 1;
				arrayStart = fieldStart;
				isArrayParameter = true;
				break;
			}
			else if (fieldReference.charAt(index) != ' ')
			{
				return false;
			}
		}
		if (isArrayParameter)
		{
			int arrayEnd = arrayStart;
			for (index = fieldStart; index < len; index++)
			{
				if (fieldReference.charAt(index) == ']')
				{
					fieldStart = index + 1;
					arrayEnd = index;
					break;
				}
			}
			// the rest of the string must be filled with spaces
			for (index = fieldStart; index < len; index++)
			{
				if (fieldReference.charAt(index) != ' ')
				{
					return false;
				}
			}

			// throws a NumberFormatException if the subscript is not a number
			Integer.parseInt(fieldReference.substring(arrayStart, arrayEnd));
		}

		// Let param field be string between nameStart and nameEnd.
		String parmFieldName = fieldReference.substring(nameStart, nameEnd);
		// The name is trimmed, so "{? p }" looks up "p".
		parmFieldName = parmFieldName.trim();

		// See if this parameter field is in the DataDefinition.
		com.dranetor.sdk.occa.report.data.Fields fields = this.dataDefController.dataDefinition.getParameterFields();
		// The lookup is by field name in the data definition's parameter fields, using the
		// controller's locale.
		int foundIndex = fields.find(parmFieldName, com.dranetor.sdk.occa.report.data.FieldDisplayNameType.fieldName,
				this.dataDefController.getLocale());
		com.dranetor.sdk.occa.report.data.IField actualField = fields.getField(foundIndex);
		// The reference only counts when the found field is a parameter field. Any other result
		// returns false.
		if (actualField != null && actualField instanceof com.dranetor.sdk.occa.report.data.IParameterField)
		{
			com.dranetor.sdk.occa.report.lib.IClone actualParmField = (com.dranetor.sdk.occa.report.data.IParameterField) actualField;
			// A null parmFieldClone is replaced by a fresh local object. The copy then lands in
			// that object, and the caller cannot see it.
			if (parmFieldClone == null)
			{
				parmFieldClone = new com.dranetor.sdk.occa.report.data.ParameterField();
			}
			actualParmField.copyTo(parmFieldClone, true);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Removes the FilterItem at the specified location from this filter tree.
	 * 
	 * @param filterType
	 * @param filter
	 * @param location its value must correspond to the location of a FilterItem in the tree,
	 *        however, it might refer to an invalid filter item.
	 */
	void removeItemCommand(com.dranetor.sdk.occa.report.data.FilterType filterType, com.dranetor.sdk.occa.report.data.IFilter filter, int location)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		PlainRequestHandler removeFilterItemRH = new PlainRequestHandler();

		removeFilterItemRH.setController(this.dataDefController);
		removeFilterItemRH.setFilter(filterType, filter);
		removeFilterItemRH.loadObjectAt(location);
		this.dataDefController.recordAction(removeFilterItemRH, false);
	}

	/**
	 * Removes the filter item at the specified location
	 * 
	 * @param filterType
	 * @param location
	 */
	void removeFilterItem(com.dranetor.sdk.occa.report.data.FilterType filterType, int location)
	{
		com.dranetor.sdk.occa.report.data.IFilter filter = getFilter(filterType);
		com.dranetor.sdk.occa.report.data.FilterItems filterItems = ((com.dranetor.sdk.occa.report.data.Filter) filter).getFilterItems();

		filterItems.remove(location);
		// When the last item is removed, the free editing text is cleared as well.
		if (filterItems.size() == 0)
		{
			filter.setFreeEditingText(null);
		}
	}

	/**
	 * Removes the FilterItem at the specified location from the tree. If removeOperator is
	 * true, one adjacent AND/OR operator is removed as well so that the formula stays
	 * well-formed.
	 * 
	 * @param filterType
	 * @param location its value must correspond to the location of a FilterItem in the tree,
	 *        however, it might refer to an invalid filter item.
	 * @param removeOperator whether this method call is allowed to remove the operator
	 *        surrounding location.
	 * @return the location of the removed operator, or -1 if no operator was removed.
	 */
	int removeFilterItemAndOperator(com.dranetor.sdk.occa.report.data.FilterType filterType, int location, boolean removeOperator)
			throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		// Get the controlling IFilter.
		com.dranetor.sdk.occa.report.data.IFilter filter = getFilter(filterType);
		// Get the IFilterItems of this filter.
		com.dranetor.sdk.occa.report.data.FilterItems filterItems = ((com.dranetor.sdk.occa.report.data.Filter) filter).getFilterItems();
		// The count is read before any removal. The neighbour checks below use the original
		// positions.
		long count = filterItems.size();
		// Verify the location.
		if (location < 0 || location >= count)
		{
			throw new java.lang.IllegalArgumentException();
		}

		int newLocation = -1;
		if (removeOperator)
		{
			// We do have to deal with the associated operator(s).
			// Get the current filterItem.
			com.dranetor.sdk.occa.report.data.IFilterItem filterItem = (filterItems.get(location));
			// Only field range items may have operators removed around them. Any other item kind
			// at this position makes the call fail before anything changes.
			if (!(filterItem instanceof com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem))
			{
				throw new java.lang.ClassCastException();
			}
			com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem fieldRangeFilterItem = (com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem) filterItem;
			if ((fieldRangeFilterItem != null))
			{
				// The four flags describe the neighbours of the removed item. An item counts as
				// preceded or followed by an operand unless the neighbour is an AND/OR operator, a
				// parenthesis, or the list boundary.
				boolean precededByOperand = true;
				boolean followedByOperand = true;
				boolean previousIsOpenParen = false;
				boolean nextIsCloseParen = false;
				com.dranetor.sdk.occa.report.data.IOperatorFilterItem previousOperator = null;
				com.dranetor.sdk.occa.report.data.IOperatorFilterItem nextOperator = null;
				if (location > 0)
				{
					Object potentialOperator = filterItems.get(location - 1);
					if (potentialOperator instanceof com.dranetor.sdk.occa.report.data.IOperatorFilterItem)
					{
						previousOperator = (com.dranetor.sdk.occa.report.data.IOperatorFilterItem) potentialOperator;
					}
					if (previousOperator != null)
					{
						String operator = previousOperator.getOperator();
						if (operator.equals(AND_OPERATOR) || operator.equals(OR_OPERATOR))
						{
							precededByOperand = false;
						}
						else if (operator.equals(OPEN_PAREN))
						{
							precededByOperand = false;
							previousIsOpenParen = true;
						}
					}
				}
				else
				{
					// This is the first filterItem
					precededByOperand = false;
				}
				// The following item is only inspected when the preceding side is not an operand.
				// If an operand precedes, no operator is removed.
				if (!precededByOperand)
				{
					if ((location + 1) < count)
					{
						Object potentialOperator = filterItems.get(location + 1);
						if (potentialOperator instanceof com.dranetor.sdk.occa.report.data.IOperatorFilterItem)
						{
							nextOperator = (com.dranetor.sdk.occa.report.data.IOperatorFilterItem) potentialOperator;
						}
						if (nextOperator != null)
						{
							String operator = nextOperator.getOperator();
							if (operator.equals(AND_OPERATOR) || operator.equals(OR_OPERATOR))
							{
								followedByOperand = false;
							}
							if (operator.equals(CLOSE_PAREN))
							{
								followedByOperand = false;
								nextIsCloseParen = true;
							}
						}
					}
					else
					{
						// This is the last filterItem
						followedByOperand = false;
					}
				}
				// Remove the previous AND/OR operator, or else the next one.
				if (!precededByOperand && !followedByOperand)
				{
					// The previous AND/OR is preferred. Removing it shifts the target item one
					// place down, so location is decremented before both removals. Example: in [A,
					// AND, B], removing B (2) first removes AND at 1, then B, now at 1.
					if (previousOperator != null && !previousIsOpenParen)
					{
						// the item moves one position down
						location--;
						newLocation = location;
						removeItemCommand(filterType, filter, newLocation);
					}
					else if (nextOperator != null && !nextIsCloseParen)
					{
						newLocation = location + 1;
						removeItemCommand(filterType, filter, newLocation);
					}
				}
			}
		}
		// The item itself is always removed, whether or not an operator was. The return value is
		// -1 when no operator was removed.
		removeItemCommand(filterType, filter, location);
		return newLocation;
	}

	/**
	 * Deletes the filter item with the specified location, without touching the surrounding
	 * operators.
	 * 
	 * @param location filter item that will be removed
	 * @return the location of the removed operator, or -1.
	 */
	private int removeItemForType(int location) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		if (this.filterType != com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			this.dataDefController.checkDesignRights();
		}

		return removeFilterItemAndOperator(this.filterType, location, false);
	}

	/**
	 * Deletes the filter item with the specified location. If the input removeOperator is true,
	 * an adjacent AND/OR operator to the left or to the right may be removed as well.
	 * 
	 * @param location filter item that will be removed
	 * @param removeOperator whether or not an associated operator might be removed, if any.
	 * @return the location of the removed operator, or -1.
	 */
	private int removeItemForTypeWithOperator(int location, boolean removeOperator) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		if (this.filterType != com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			this.dataDefController.checkDesignRights();
		}
		return removeFilterItemAndOperator(this.filterType, location, removeOperator);
	}

	/**
	 * Return the String representation of this filter in formula syntax.
	 * 
	 * @return formula text
	 */
	public String getFormulaText()
	{
		com.dranetor.sdk.occa.report.data.IFilter filter;

		filter = getFilter(this.filterType);

		if (filter == null)
		{
			return null;
		}
		else
		{
			return filter.computeText();

		}
	}

	/**
	 * Replaces the entire contents of this filter with a new filter made from the specified
	 * text, which is in Formula syntax.
	 * 
	 * @param formulaText formula text
	 */
	public void setFormulaText(String formulaText) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{

		if (this.filterType != com.dranetor.sdk.occa.report.data.FilterType.viewTime)
		{
			this.dataDefController.checkDesignRights();
		}

		com.dranetor.sdk.occa.report.data.IFilter filter = getFilter(this.filterType);
		if (filter == null)
		{
			// When this filter type has no filter, the text is dropped without error.
			// The rights check has already run at that point.
			return;
		}

		// Replace the old filter with a new one.
		com.dranetor.sdk.occa.report.data.IFilter newFilter = new com.dranetor.sdk.occa.report.data.Filter();
		newFilter.setFilterType(this.filterType);

		newFilter.setText(formulaText);
		newFilter.setName(filter.getName());

		replaceFilter(this.filterType, newFilter);

	}

	/**
	 * Sets the text of this filter.
	 * 
	 * @param text the filter text
	 */
	void setFilterText(String text) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
	{
		// Get the filter for the target
		com.dranetor.sdk.occa.report.data.IFilter filter = getFilter(this.filterType);
		// This sets the text directly, with no command and no prepareModification call.
		filter.setText(text);

	}

}
