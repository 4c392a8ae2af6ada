package com.jalrolor.reports.reportdefinition;

import java.util.List;

/**
 *  Represents a unique identifier for a Grid Formula Definition (value grids)
 */

public class FlashGridFormulaFieldId extends FormulaFieldID
{
	/**
	 *  The name of the formula
	 */
	private String formulaName = null;

	/**
	 *  The reference to the flash object for which the formula is defined
	 */
	private ReportObjectReference reportObjectReference = null;

	/**
	 *  The index of the data binding within the flash object's bindings
	 */
	private int flashDataBindingIndex;

	/**
	 *  The report definition
	 */
	private IReportDefinition reportDefinition = null;

	/**
	 *  Returns a string description of the identifier that distinguishes this
	 *  formula per report instance
	 * 
	 *  @returns the string description of the identifier that distinguishes this
	 *  formula per report instance.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("FlashGridFormulaFieldId: ");
		sb.append("formulaName=" + formulaName + ">");
		sb.append("<reportObjectReference=" + reportObjectReference + ">");
		sb.append("<flashDataBindingIndex=" + flashDataBindingIndex + ">");
		return sb.toString();
	}

	/**
	 *  Constructs a new id which represents this formula
	 * 
	 *  @param formula
	 *          the formula to represent
	 * 
	 *  @param flashObject
	 *          the object that contains this formula
	 * 
	 *  @param flashDataBindingIndex
	 *          the index of the formula's data binding
	 */
	private FlashGridFormulaFieldId(FormulaFieldDefinition formula, FlashObject flashObject, int _flashDataBindingIndex)
	{
		// Requires a formula that has a field manager. The report definition is kept so the id can
		// be resolved later.
		formulaName = formula.getName();
		this.flashDataBindingIndex = _flashDataBindingIndex;
		reportDefinition = formula.getFieldManager().getReportDefinition();
		this.reportObjectReference = reportDefinition.getObjectReference(flashObject);
	}

	/**
	 *  Constructs a new id which represents this formula.
	 * 
	 *  @param formula
	 *          the formula to represent
	 * 
	 *  @return instance of this FormulaFieldID representing the formula.
	 */
	public static FlashGridFormulaFieldId fromDefinition(FlashGridFormulaFieldDefinition formula)
	{
		// A null formula gives a null id, and a formula that is not a value grid formula gives an
		// exception.
		if (formula == null)
			return null;

		// can't handle any formula type, only value grids
		if (!formula.isValueGrid())
		{
			throw new IllegalArgumentException("Formula must be Value Grid formula.");
		}

		IReportDefinition reportDefinition = formula.getFieldManager().getReportDefinition();
		Section section = null;
		// The binding is matched against each Flash object's bindings by identity, not by equals.
		FlashDataBinding binding = formula.getDataBinding();
		int flashDataBindingIndex = 0;

		// loop over sections
		for (int i = 0; i < reportDefinition.getSectionCount(); ++i)
		{
			section = reportDefinition.getSection(i);

			// loop over report objects within each section
			for (ReportObject ro : section.getObjects())
			{
				if (ro instanceof FlashObject)
				{
					// look for the matching formula
					final FlashObject fObj = (FlashObject) ro;
					// The index restarts for every Flash object, so it counts positions in that
					// object's own list. For example, the third binding of the matching object
					// gives 2.
					flashDataBindingIndex = 0;
					for (FlashDataBinding otherBinding : fObj.getDataDescription().getBindings())
					{
						if (binding == otherBinding)
						{
							return new FlashGridFormulaFieldId(formula, fObj, flashDataBindingIndex);
						}

						flashDataBindingIndex++; // keep track of the index
					}
				}
			}
		}

		// No Flash object holds this binding, so there is no id.
		return null;
	}

	/**
	 *  Resolve this id to a formula within the report definition.
	 * 
	 *  @param fieldmgr
	 *          the field manager (not used)
	 * 
	 */
	@Override
	public FieldDefinition resolve(IFieldManager fieldmgr)
	{
		// get the object from the reference
		ReportObject object = reportDefinition.getReportObject(this.reportObjectReference);

		// fieldmgr is ignored and the stored report definition is used instead. The result is null
		// when the object is missing or not a Flash object, when the index is past the list (index
		// 2 with two bindings), or when the binding slot is null.
		FormulaFieldDefinition result = null;
		if (object instanceof FlashObject)
		{
			// get the index within the value grids
			FlashObject fObj = (FlashObject) object;
			FlashDataDescription dataDesc = fObj.getDataDescription();
			List bindings = dataDesc.getBindings();
			if (flashDataBindingIndex < bindings.size())
			{
				FlashDataBinding binding = (FlashDataBinding) bindings.get(flashDataBindingIndex);
				if (binding != null)
				{
					return binding.getFormulaField();
				}
			}
		}
		return result;
	}
}
