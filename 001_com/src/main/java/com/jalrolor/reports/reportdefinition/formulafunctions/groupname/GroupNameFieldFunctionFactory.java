/*
 * Provides two GroupName formula functions with the same name, one taking only a field and one
 * also taking a condition string; they differ only in their argument lists. Each evaluate reads
 * the field definition from its first argument and works out a group condition number. It then
 * hands both to findGroupField, which asks the report formula client to create the group name
 * field. The field-only form always passes condition 0. The condition form first checks that the
 * field type permits a condition and parses it, and reports a bad string as an argument error on
 * argument 1.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.groupname;

import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FieldFormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupOptionsHelper;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public class GroupNameFieldFunctionFactory implements FormulaFunctionFactory
{

	private GroupNameFieldFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return instance;
	}

	// must be initialized before the function instances that refer to it
	private static final FormulaFunctionArgumentDefinition condFieldArgument = new CommonArguments(
		"condFld", FormulaValueTypeReference.anyField);

	/**
	 * The constructor is empty, so creating the shared instance here touches none of the static
	 * fields declared below it.
	 */
	static private FormulaFunctionFactory instance = new GroupNameFieldFunctionFactory();

	@Override
	public int getNFunctionInstances()
	{
		return functions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx)
	{
		return functions[idx];
	}

	/**
	 * The condition overload sits at index 0 and the field-only one at index 1. Building them here
	 * loads each nested class, whose argument arrays then read condFieldArgument, which is already
	 * set at that point.
	 */
	static private FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]
	{ new GroupNameWithConditionFunction(), new GroupNameFunction() };

	private static class GroupNameFunction extends FieldFormulaFunctionBase
	{

		static private final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]
		{ condFieldArgument };

		public GroupNameFunction()
		{
			super("GroupName", "groupname", arguments);
		}

		@Override
		public OperandField evaluate(FormulaValueReference arguments[],
			FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// Both casts assume the first argument is a field reference wrapping a
			// FieldDefinition; anything else fails with a ClassCastException.
			FieldDefinition fieldDef = (FieldDefinition)((OperandFieldReference)arguments[0])
				.getOperandField();
			return GroupNameFieldFunctionFactory.findGroupField(env, fieldDef, 0);
		}
	}

	private static class GroupNameWithConditionFunction extends FieldFormulaFunctionBase
	{

		static private final FormulaFunctionArgumentDefinition conditionArgument = new CommonArguments(
			"cond", FormulaValueTypeReference.stringValue, "\"\"");

		static private final FormulaFunctionArgumentDefinition arguments[] = new FormulaFunctionArgumentDefinition[]
		{ condFieldArgument, conditionArgument };

		public GroupNameWithConditionFunction()
		{
			super("GroupName", "groupname", arguments);
		}

		@Override
		public OperandField evaluate(FormulaValueReference arguments[],
			FormulaEnvironment env) throws FormulaFunctionCallException
		{
			FieldDefinition fieldDef = (FieldDefinition)((OperandFieldReference)arguments[0])
				.getOperandField();
			// The second argument is declared as a string value, which is what makes the
			// StringValue cast hold.
			String condStr = ((StringValue)arguments[1].getFormulaValue()).getString();
			int group;
			// a grouping condition is only allowed for these field value types
			switch (fieldDef.getFormulaValueType().value())
			{
			case 8:
			case 9:
			case 10:
			case 15:
				try
				{
					// parseCondition turns the text into a group number for the field's value
					// type. Its IllegalArgumentException becomes an argument exception at index 1,
					// so the error points at the condition rather than the field.
					group = GroupOptionsHelper.parseCondition(condStr, fieldDef.getFormulaValueType()
						.toValueType());
				}
				catch (IllegalArgumentException ex)
				{
					throw new FormulaFunctionArgumentException(
						FormulaFunctionResources.getFactory(),
						"InvalidGroupingConditionString", 1);
				}

				break;

			default:
					throw new FormulaFunctionArgumentException(
						FormulaFunctionResources.getFactory(),
						"GroupingConditionStringNotAllowed", 1);
			}
			// find appropriate group Name
			return GroupNameFieldFunctionFactory.findGroupField(env, fieldDef, group);
		}
	}

	// utility functions
	static final OperandField findGroupField(FormulaEnvironment env,
		FieldDefinition fieldDef, int group) throws FormulaFunctionCallException
	{
		try
		{
			// Assumes the environment's client is a ReportFormulaClient. A group lookup that finds
			// nothing surfaces as a NotFoundException, which is turned into a call exception keyed
			// NoGroupMatchesField, so both GroupName forms fail the same way.
			return ((ReportFormulaClient)env.getFormulaClient()).createGroupNameField(
				fieldDef, group);
		}
		catch (AreaPair.GroupAreaPair.NotFoundException ex)
		{
			throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(),
				"NoGroupMatchesField");
		}
	}

}
