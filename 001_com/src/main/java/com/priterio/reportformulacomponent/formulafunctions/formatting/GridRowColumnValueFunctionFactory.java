/*
 * Supplies the formula function GridRowColumnValue, which takes one string naming a row or column
 * field and resolves it to that field of a grid object. It also tells FormulaTextUpdater which
 * formulas and argument expressions to re-examine when an update happens inside a grid object. A
 * single factory instance is built and registered with FormulaTextUpdater when the class loads,
 * and it hands out one shared function definition. At evaluation the grid comes either from the
 * report object a format formula is formatting or from the grid a grid formula owns. Failing to
 * find a grid or a matching field raises a FormulaFunctionCallException.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormatFormulaFieldDefinition;
import com.priterio.reportformulacomponent.RFCGridFormulaFieldDefinition;
import com.priterio.reportformulacomponent.RFCGridObject;
import com.priterio.reportformulacomponent.RFCReportObject;
import com.priterio.reportformulacomponent.UpdateInGridObjectContext;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

import java.util.ArrayList;
import java.util.List;

/*
 This class is used to support the GridRowColumnValue function in
 formulas.
 */
public class GridRowColumnValueFunctionFactory implements FormulaFunctionFactory,
		FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{
	/**
	 * Singleton created by the static block below and returned by getInstance.
	 */
	private static GridRowColumnValueFunctionFactory gridRowColumnValueInstance = null;
	/**
	 * Registration runs once, at class load, so the updater can later ask this instance for
	 * getFunctionArgumentUpdateInfo.
	 */
	static
	{
		gridRowColumnValueInstance = new GridRowColumnValueFunctionFactory();
		FormulaTextUpdater.registerProvider(gridRowColumnValueInstance);
	}

	/**
	 * Private so that only the static block creates an instance.
	 */
	private GridRowColumnValueFunctionFactory()
	{
	}

	/*
	 Returns an instance of this class.
	 */
	public static GridRowColumnValueFunctionFactory getInstance()
	{
		return gridRowColumnValueInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		return 0;
	}

	/**
	 * Ignores functionIndex and returns the same shared definition for every index.
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		return gridRowColumnValueFunction;
	}

	/**
	 * A field-returning function: evaluateField resolves to a field definition rather than a plain
	 * value. The two update methods let FormulaTextUpdater decide which formulas and which
	 * argument nodes involve a grid.
	 */
	private static class GridRowColumnValueFunction extends FieldFormulaFunctionBase implements
																											 FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
	{
		public GridRowColumnValueFunction()
		{
			// Passes the display name, the identifier that getExpressionsToCheckForUpdate compares
			// case-insensitively with the call's name, and the one-argument list declared at the
			// end of this class.
			super("GridRowColumnValue", "gridrowcolumnvalue", argumentDefinitions);
		}

		@Override
		public OperandField evaluateField(FormulaValueReference[] parameterValues, FormulaEnvironment fe)
			throws FormulaFunctionCallException
		{
			// The single argument is declared as a string, so its value is cast to StringValue.
			// The resulting ID is the key passed to getField on the grid.
			String desiredFieldID = ((StringValue)parameterValues[0].getFormulaValue()).getString();

			FormulaDefinitionBase formula = fe.getFormula();
			RFCGridObject gridObject = null;
			// Format formula case: the grid is taken from the report object being formatted, but
			// only when that object exists and is visible. For a missing or invisible object
			// gridObject stays null, and evaluation ends in the exception below.
			if (formula instanceof RFCFormatFormulaFieldDefinition)
			{
				RFCFormatFormulaFieldDefinition formatFormula = (RFCFormatFormulaFieldDefinition)formula;
				RFCReportObject objectBeingFormatted = formatFormula.getReportObjectBeingFormatted();

				if ((objectBeingFormatted != null && objectBeingFormatted.isVisible()))
				{
					gridObject = objectBeingFormatted.getGridObject();
					RFCFieldDefinition fieldDef = gridObject != null ? gridObject.getField(desiredFieldID) : null;
					if (fieldDef != null)
					{
						return fieldDef;
					}
				}
			}
			else if (formula instanceof RFCGridFormulaFieldDefinition)
			{
				// Grid formula case: the formula carries its grid directly, with no visibility
				// check.
				gridObject = ((RFCGridFormulaFieldDefinition)formula).getGridObject();
			}
			// Reached for grid formulas, for other formula kinds (gridObject still null), and for
			// format formulas whose lookup found no field. Any grid found above is searched for
			// the ID here.
			if (gridObject != null)
			{
				RFCFieldDefinition fieldDef = gridObject.getField(desiredFieldID);
				if (fieldDef != null)
				{
					return fieldDef;
				}
			}

			// Every path that finds no grid or no matching field ends here, with this error code
			// and the NoGrid message key from FormulaFunctionResources.
			throw new FormulaFunctionCallException("RCIRFC00000008", "",
															   FormulaFunctionResources.getFactory(),
															   "NoGrid");
		}

		/*
		 Returns true if the formula '<fd>' might refer to the object being updated.
		 */
		@Override
		public boolean formulaMightNeedUpdating(FormulaDefinitionBase fd,
																						FormulaTextUpdater.FunctionArgumentUpdateContext updateContext)
		{
			// Only format formulas can match; grid formulas and every other kind report false.
			if (!(fd instanceof RFCFormatFormulaFieldDefinition))
			{
				return false;
			}
			// The context must be a grid update context, or there is no grid to compare against.
			if (!(updateContext instanceof UpdateInGridObjectContext))
			{
				return false;
			}
			RFCFormatFormulaFieldDefinition formatFormulaFieldDefinition = (RFCFormatFormulaFieldDefinition)fd;
			// A format formula not attached to a report object cannot point at any grid.
			if (formatFormulaFieldDefinition.getReportObjectBeingFormatted() == null)
			{
				return false;
			}

			UpdateInGridObjectContext guc = (UpdateInGridObjectContext)updateContext;
			// Reference comparison: true only when the formatted object's grid is the very same
			// instance as the context's grid. A null grid on the object matches only a context
			// whose grid is also null.
			if (formatFormulaFieldDefinition.getReportObjectBeingFormatted().getGridObject()
				== guc.getGridObject())
			{
				return true;
			}
			return false;
		}

		/*
		 Returns the expressions which are of interest for the formula
		 function.
		 */
		@Override
		public List<ExpressionNode> getExpressionsToCheckForUpdate(FunctionNode fNode,
																															 FormulaTextUpdater.FunctionArgumentUpdateContext updateContext)
		{
			// Both asserts expect a call to this function with exactly one argument, because
			// argument 0 is read unconditionally below.
			CrystalAssert.ASSERT(fNode.getName().equalsIgnoreCase(this.getIdentifier()));
			CrystalAssert.ASSERT(fNode.size() == this.getArguments().length);

			List<ExpressionNode> expsOfInterest = new ArrayList<ExpressionNode>();

			// Only the row or column name argument is of interest.
			expsOfInterest.add(fNode.get(0));

			return expsOfInterest;
		}

		/**
		 * One string parameter, rowOrColumnName. Its length of one is what the second assert in
		 * getExpressionsToCheckForUpdate checks the call against.
		 */
		private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
			new FormulaFunctionArgumentDefinition[]
			{
				new CommonArguments("rowOrColumnName", FormulaValueTypeReference.stringValue, "\"\"")
			};

	} // GridRowColumnValueFunction


	/*
	 Returns the instances of the GridRowColumnValue function that can update formulas
	 when the arguments of this function change
	 */
	@Override
	public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo()
	{
		// The array holds only gridRowColumnValueFunction, so the updater consults just this one
		// definition.
		return gridRowColumnValueFunctions;
	}

	/*
	 The GridRowColumnValue function.
	 */
	public static final FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments gridRowColumnValueFunction = new
		GridRowColumnValueFunction();

	/**
	 * One-element array over the public definition, returned as-is by
	 * getFunctionArgumentUpdateInfo.
	 */
	private static final FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] gridRowColumnValueFunctions =
		new FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[]
		{
			gridRowColumnValueFunction
		};

}
