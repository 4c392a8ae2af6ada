/*
 * Defines the formula functions that work only inside value-grid (cross-tab) objects and serves
 * them through one shared factory instance, indexed by position in a fixed array. Every function
 * extends ValueGridObjectFunctions, whose final validate first checks that the formula belongs to
 * a grid object, then checks the argument count, then hands off to the subclass's
 * validateArguments for type and range checks. At evaluation a function reads either the grid
 * definition found from the current formula or the ValueGridFetchFieldValues held as the
 * environment's formula context. The factory registers itself with FormulaTextUpdater at class
 * load, so GridLabelAt's group-name argument can be checked against an UpdateInGridObjectContext
 * when group aliases are renamed.
 */
package com.dranetor.reports.valuegrid.ValueGridFormulaFunctions;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.ValueGridResources;
import com.priterio.reportformulacomponent.IValueGridFunction;
import com.priterio.reportformulacomponent.RFCFormatFormulaFieldDefinition;
import com.priterio.reportformulacomponent.RFCGridDefinition;
import com.priterio.reportformulacomponent.RFCGridFormulaFieldDefinition;
import com.priterio.reportformulacomponent.RFCGridGroup;
import com.priterio.reportformulacomponent.RFCGridObject;
import com.priterio.reportformulacomponent.RFCReportObject;
import com.priterio.reportformulacomponent.UpdateInGridObjectContext;

import java.util.ArrayList;
import java.util.List;

/**
 * All definitions for value Grid object related functions.
 */
public final class ValueGridObjectFunctionFactory implements FormulaFunctionFactory, FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{

	/**
	 * Static initializers run in textual order, so this field must stay above the static block;
	 * moved below it, getInstance() would still return null when registration runs.
	 */
	private static ValueGridObjectFunctionFactory instance = new ValueGridObjectFunctionFactory();

	static
	{
		// Registers the factory as the provider of getFunctionArgumentUpdateInfo(), which lets the
		// text updater find GridLabelAt among the functions whose arguments may need rewriting.
		FormulaTextUpdater.registerFunctionProvider(getInstance());
	}

	/**
	 * Private so the single instance above is the only one, and registration happens exactly once.
	 */
	private ValueGridObjectFunctionFactory()
	{
	}

	public static ValueGridObjectFunctionFactory getInstance()
	{
		return instance;
	}

	/**
	 * Return an instance of a particular "built in" function by its index.
	 * @param functionIndex the index of the function.  This should be &gt;= 0 and &lt; getNFunctionInstances().
	 */
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// There is no bounds check: an index outside 0 to getNFunctionInstances() - 1 throws
		// ArrayIndexOutOfBoundsException.
		return functions[functionIndex];
	}

	public int getNFunctionInstances()
	{
		return functions.length;
	}

	/**
	 * Implementation of {@link FormulaTextUpdater.FunctionArgumentUpdateInfoProvider}.  Returns info on the
	 * functions whose arguments might have to be updated.
	 * @return not null.
	 *
	 * @see com.dranetor.reports.formulas.FormulaTextUpdater.FunctionArgumentUpdateInfoProvider#getFunctionArgumentUpdateInfo()
	 */
	public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo()
	{
		return updatableFunctions;
	}

	/**
	 * Array position is the function index seen by getFunctionInstance; GridValueAt is 0 and
	 * GridLabelAt is 1. GridLabelAt comes from its own singleton, so this array and
	 * updatableFunctions hold the same object.
	 */
	private FormulaFunctionBase[] functions = {new GridValueAtFunction(), GridLabelAtFunction.getInstance(),
		new GetNumColumnGroupsFunction(), new GetNumRowGroupsFunction(), new GetNumRowsFunction(), new GetNumColumnsFunction(),
		new GetNumSummariesFunction(), new CurrentRowIndexFunction(), new CurrentColumnIndexFunction(),
		new CurrentSummaryIndexFunction()};

	/**
	 * GridLabelAt is listed because, of the functions here, only it overrides getGroupAliasIndex
	 * with a non-negative value, so its group-name argument is the only one that can need
	 * rewriting.
	 */
	private FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] updatableFunctions = {GridLabelAtFunction.getInstance()};

	/**
	 * This base class is used by functions that call {@link #getGridObjectDefinition(FormulaEnvironment)}.
	 * Note that the existence of the grid object definition in the formula environment is checked in
	 * {@link #validate(FormulaValueReference[], FormulaEnvironment)}.
	 */
	protected abstract static class  ValueGridObjectFunctions extends FormulaFunctionBase implements FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
	{

		public ValueGridObjectFunctions(String name, String internalName, FormulaFunctionArgumentDefinition[] args)
		{
			super(name, internalName, args);
		}

		/**
		 * Checks the grid object context and the argument count.  The subclass must implement
		 * validateArguments() instead.
		 */
		public final FormulaValueType validate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// The context check runs before the count checks, so a call outside any grid object
			// reports the context error even when its argument count is also wrong.
			if (getGridObjectDefinition(env) == null)
			{
				throw new FormulaFunctionCallException("JRC00004006", "", ValueGridResources.getFactory(), "CrosstabContextError");
			}

			// Both bounds are inclusive; every function in this factory returns the same value for
			// minimum and maximum, so the count must match exactly.
			if (allArguments.length < getMinimumArgumentCount(env))
			{
				throw new FormulaFunctionCallException("JRC00005013", "", FormulaResources.getFactory(), "NotEnoughArguments");
			}
			int max = getMaximumArgumentCount(env);
			if (allArguments.length > max)
			{
				throw new FormulaFunctionArgumentException("JRC00004007", "", ValueGridResources.getFactory(), "ToManyArguments", max);
			}

			// Reached only once a grid definition exists, so subclasses may call
			// getGridObjectDefinition(env) without a null check.
			return validateArguments(allArguments, env);
		}

		protected abstract FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException;

		protected abstract int getMinimumArgumentCount(FormulaEnvironment env);
		protected abstract int getMaximumArgumentCount(FormulaEnvironment env);

		/**
		 * Accepts the argument in three cases: the declared and required types have the same
		 * value(), both types report isNumeric(), or a string is given where a member is required.
		 * Any other pair throws InvalidValueType, naming the argument's index.
		 */
		protected final void validateArgumentType(FormulaValueReference[] allArguments, int index, FormulaValueType type) throws FormulaFunctionCallException
		{
			FormulaValueType actualType = allArguments[index].getFormulaValueType();

			// Compares the underlying value() codes rather than the type objects themselves.
			if (actualType.value() == type.value())
			{
				return;
			}
			else if ((actualType.isNumeric()) && (type.isNumeric()))
			{
				return;
			}
			else if ((actualType == FormulaValueType.string) && (type == FormulaValueType.member))
			{
				return;
			}
			throw new FormulaFunctionArgumentException("JRC00004008", "", ValueGridResources.getFactory(), "InvalidValueType", index);
		}

		/**
		 * @return the grid group named by the argument at index
		 */
		protected final RFCGridGroup validateGroupName(FormulaValueReference[] allArguments, int index, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// The group name must be known while the formula is being validated: a null value
			// fails with StringRequired, and a value that is not a StringValue leaves
			// groupArgument null, so the lookup is skipped and InvalidGroupName follows.
			validateArgumentType(allArguments, index, FormulaValueType.string);

			RFCGridGroup gridGroup = null;
			FormulaValueReference ref = allArguments[index];
			FormulaValue v = ref.getFormulaValue();
			if (v == null)
			{
				throw new FormulaFunctionArgumentException("JRC00005524", "", FormulaResources.getFactory(), "StringRequired", index);
			}
			String groupArgument = (v instanceof StringValue) ? ((StringValue)v).getString() : null;
			if (groupArgument != null)
			{
				gridGroup = getGridObjectDefinition(env).getGridGroupByName(groupArgument);
			}

			if (gridGroup == null)
			{
				if (groupArgument == null)
				{
					// With no usable string, the error shows the argument's formula text when it
					// is an ExpressionNode, or else its toString().
					groupArgument = (ref instanceof ExpressionNode) ? ((ExpressionNode)ref).getFormulaExcerpt() : ref.toString();
				}
				throw new FormulaFunctionArgumentException("JRC00004009", "", ValueGridResources.getFactory(), "InvalidGroupName", new String[] {groupArgument}, index);
			}

			return gridGroup;
		}

		/**
		 * Returns the value type of the chosen summary field, which becomes GridValueAt's result
		 * type. A value that is not a NumericValue keeps summaryIndex at -1 and is rejected; with
		 * 3 summaries, 0 to 2 pass and 3 throws InvalidSumIndex.
		 */
		protected final FormulaValueType validateSummaryIndex(FormulaValueReference[] allArguments, int index, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			RFCGridDefinition gridDef = getGridObjectDefinition(env);

			validateArgumentType(allArguments, index, FormulaValueType.number);
			int summaryIndex = -1;
			if (allArguments[index].getFormulaValue() instanceof NumericValue)
			{
				summaryIndex = ((NumericValue)allArguments[index].getFormulaValue()).getInt();
			}
			if ((summaryIndex < 0) || (summaryIndex >= gridDef.getNSummaries()))
			{
				throw new FormulaFunctionArgumentException("JRC00004010", "", ValueGridResources.getFactory(), "InvalidSumIndex", index);
			}
			return gridDef.getNthSummaryField(summaryIndex).getFormulaValueType();
		}

		/**
		 * No null check on the grid object; this relies on validate having confirmed that the
		 * formula belongs to one.
		 */
		protected final int getCurrentSummaryIndex(FormulaEnvironment env)
		{
			FormulaDefinitionBase currentFormula = env.getFormula();
			RFCGridObject gridObject = lookupGridObject(currentFormula);

			return  gridObject.getSummaryIndexFrom(currentFormula, env);
		}

		/**
		 * Returns null when the formula is neither a grid field formula nor a format formula for
		 * an object inside a grid; validate turns that null into the context error.
		 */
		protected final RFCGridDefinition getGridObjectDefinition(FormulaEnvironment env)
		{
			RFCGridObject gridObject = lookupGridObject(env.getFormula());

			if (gridObject == null)
			{
				return null;
			}
			else
			{
				return gridObject.getDefinition();
			}
		}

		/**
		 * Disallow compile time evaluation by default.
		 */
		public boolean allowCompileTimeEvaluation(FormulaValueReference[] allArguments, FormulaEnvironment env)
		{
			// Functions that read only the grid definition (GetNumSummaries, GetNumColumnGroups,
			// GetNumRowGroups and CurrentSummaryIndex) override this to true; those reading row
			// and column data from the fetch context keep false.
			return false;
		}

		/**
		 * Only two formula kinds can resolve to a grid object; any other FormulaDefinitionBase,
		 * including null, falls through and returns null.
		 */
		protected RFCGridObject lookupGridObject(FormulaDefinitionBase fd)
		{
			RFCGridObject gridObject = null;
			if (fd instanceof RFCGridFormulaFieldDefinition)
			{
				// the formula is a field in the Xtab object itself
				gridObject = ((RFCGridFormulaFieldDefinition)fd).getCrossTab();
			}
			else if (fd instanceof RFCFormatFormulaFieldDefinition)
			{
				// if you're formatting an object inside the grid-object, go to the grid-object
				RFCReportObject reportObject = ((RFCFormatFormulaFieldDefinition)fd).getReportObjectBeingFormatted();
				// A format formula with nothing to format has no grid to resolve.
				if (reportObject == null)
				{
					// formula not in the context of a grid-object.
					return null;
				}
				// When the formatted object is not in a grid, gridObject stays null and the
				// formula is treated as outside any grid.
				if (reportObject.isInGridObject())
				{
					// there can be other formatted report objects, in which case we shouldn't care about them so gridObject should remain null.
					gridObject = reportObject.getGridObject();
				}
			}
			return gridObject;
		}

		/**
		 * A negative alias index means the function has no group-name argument, so its formulas
		 * never need updating whatever the context.
		 */
		public final boolean formulaMightNeedUpdating(FormulaDefinitionBase formula, FormulaTextUpdater.FunctionArgumentUpdateContext context)
		{
			if (getGroupAliasIndex() < 0)
			{
				return false;
			}

			// only in formulas inside grid objects are group aliases (presentation-time overridden names)
			return canUpdateFormulaGroupAlias(formula, context);
		}

		/**
		 * Overridden by subclasses to return the index of the arguments that might need updating
		 */
		protected int getGroupAliasIndex()
		{
			// -1 means no argument is updatable; GridLabelAt returns 0 for its group-name
			// argument.
			return -1;
		}

		/**
		 * @return true if the formula belongs to the grid object in context.
		 *
		 * @param fd the formula we're working on
		 * @param context the model we use for matching
		 */
		private static boolean canUpdateFormulaGroupAlias(FormulaDefinitionBase fd, FormulaTextUpdater.FunctionArgumentUpdateContext context)
		{
			// Any other kind of update context never matches, because only an
			// UpdateInGridObjectContext carries a grid object to compare against.
			if (context instanceof UpdateInGridObjectContext == false)
			{
				return false;
			}
			UpdateInGridObjectContext matchContext = (UpdateInGridObjectContext)context;
			if (fd instanceof RFCGridFormulaFieldDefinition)
			{
				// only update return from formula in owning object
				RFCGridFormulaFieldDefinition gridFormula = (RFCGridFormulaFieldDefinition)fd;

				// Object identity is compared, so a formula field belonging to a different grid
				// instance is left untouched, even one with identical content.
				return (gridFormula.getCrossTab() == matchContext.getGridObject());
			}
			if (fd instanceof RFCFormatFormulaFieldDefinition)
			{
				RFCFormatFormulaFieldDefinition reportObjectFormat = (RFCFormatFormulaFieldDefinition)fd;

				// can we find the object the formula is formatting?
				RFCReportObject objectBeingFormatted = reportObjectFormat.getReportObjectBeingFormatted();
				if (objectBeingFormatted == null)
				{
					return false;
				}
				// Covers a format formula on the grid object itself; the next check covers objects
				// placed inside that grid.
				if (objectBeingFormatted == matchContext.getGridObject())
				{
					// direct match
					return true;
				}
				// A formatted object that lives inside the matching grid also qualifies, because
				// its group-name arguments refer to that grid's groups.
				if (objectBeingFormatted.getGridObject() == matchContext.getGridObject())
				{
					return true;
				}
				return false;
			}

			return false;
		}

		/**
		 * Give us a list of the expressions that might be possibly matched against the {@link UpdateInGridObjectContext} when
		 * the decision to update will be made.
		 *
		 * @param node not null
		 * @param context not null
		 * @return a List, each element is an {@link ExpressionNode}.  List not null.
		 */
		public final List<ExpressionNode> getExpressionsToCheckForUpdate(FunctionNode node, FormulaTextUpdater.FunctionArgumentUpdateContext context)
		{
			// The list always holds exactly one node, the call argument at getGroupAliasIndex();
			// for GridLabelAt that is argument 0, the group name.
			List<ExpressionNode> list = new ArrayList<ExpressionNode>();
			list.add(node.get(getGroupAliasIndex()));
			return list;
		}

	}
	/**
	 * Returns the column count of the grid data being evaluated; it depends on fetched data, so
	 * compile-time evaluation stays disabled.
	 */
	private static class GetNumColumnsFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public GetNumColumnsFunction()
		{
			super("GetNumColumns", "getnumcolumns", CommonArguments.noArguments);
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// The cast assumes that, at evaluation time, the environment's formula context is the
			// ValueGridFetchFieldValues for the grid being evaluated.
			ValueGridFetchFieldValues fetchVals = (ValueGridFetchFieldValues)env.getFormulaContext();

			return NumberValue.fromLong(fetchVals.getNumColumns());
		}
	}

	/**
	 * Returns the row count from the fetch context, like GetNumColumns but for rows; it also stays
	 * out of compile-time evaluation.
	 */
	private static class GetNumRowsFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public GetNumRowsFunction()
		{
			super("GetNumRows", "getnumrows", CommonArguments.noArguments);
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			ValueGridFetchFieldValues fetchVals = (ValueGridFetchFieldValues)env.getFormulaContext();

			return NumberValue.fromLong(fetchVals.getNumRows());
		}
	}

	/**
	 * The summary count comes from the grid definition rather than fetched data, which is why
	 * compile-time evaluation is allowed.
	 */
	private static class GetNumSummariesFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public GetNumSummariesFunction()
		{
			super("GetNumSummaries", "getnumsummaries", CommonArguments.noArguments);
		}

		public boolean allowCompileTimeEvaluation(FormulaValueReference[] allArguments, FormulaEnvironment env)
		{
			return true;
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			RFCGridDefinition gridDef = getGridObjectDefinition(env);

			return NumberValue.fromLong(gridDef.getNSummaries());
		}
	}

	/**
	 * Returns the number of column groups defined on the grid; it reads only the definition, so it
	 * may be evaluated at compile time.
	 */
	private static class GetNumColumnGroupsFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public GetNumColumnGroupsFunction()
		{
			super("GetNumColumnGroups", "getnumcolumngroups", CommonArguments.noArguments);
		}

		public boolean allowCompileTimeEvaluation(FormulaValueReference[] allArguments, FormulaEnvironment env)
		{
			return true;
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			RFCGridDefinition gridDef = getGridObjectDefinition(env);

			return NumberValue.fromLong(gridDef.getNColumnGroups());
		}
	}

	/**
	 * Returns the number of row groups defined on the grid; like GetNumColumnGroups it reads only
	 * the definition.
	 */
	private static class GetNumRowGroupsFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public GetNumRowGroupsFunction()
		{
			super("GetNumRowGroups", "getnumrowgroups", CommonArguments.noArguments);
		}

		public boolean allowCompileTimeEvaluation(FormulaValueReference[] allArguments, FormulaEnvironment env)
		{
			return true;
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			RFCGridDefinition gridDef = getGridObjectDefinition(env);

			return NumberValue.fromLong(gridDef.getNRowGroups());
		}
	}

	/**
	 * Returns the column index currently being evaluated, read from the fetch context, so it
	 * cannot be computed at compile time.
	 */
	private static class CurrentColumnIndexFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public CurrentColumnIndexFunction()
		{
			super("CurrentColumnIndex", "currentcolumnindex", CommonArguments.noArguments);
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			ValueGridFetchFieldValues fetchVals = (ValueGridFetchFieldValues)env.getFormulaContext();

			return NumberValue.fromLong(fetchVals.getCurrentCol());
		}
	}

	/**
	 * Returns the current row index from the fetch context, the row counterpart of
	 * CurrentColumnIndex.
	 */
	private static class CurrentRowIndexFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public CurrentRowIndexFunction()
		{
			super("CurrentRowIndex", "currentrowindex", CommonArguments.noArguments);
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			ValueGridFetchFieldValues fetchVals = (ValueGridFetchFieldValues)env.getFormulaContext();

			return NumberValue.fromLong(fetchVals.getCurrentRow());
		}
	}

	/**
	 * The summary index is found from the grid object that owns the current formula, not from
	 * fetched data, so compile-time evaluation is allowed.
	 */
	private static class CurrentSummaryIndexFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		public CurrentSummaryIndexFunction()
		{
			super("CurrentSummaryIndex", "currentsummaryindex", CommonArguments.noArguments);
		}

		public boolean allowCompileTimeEvaluation(FormulaValueReference[] allArguments, FormulaEnvironment env)
		{
			return true;
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 0;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			return NumberValue.fromLong(getCurrentSummaryIndex(env));
		}
	}

	/**
	 * GridValueAt(row, column, summary) returns one cell's summary value; row and column are
	 * checked against the fetched data only at evaluation, and the summary index is checked
	 * against the definition during validation.
	 */
	private static class GridValueAtFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		/**
		 * These positions must match the order of the args array below: row, then column, then
		 * summary.
		 */
		private static final int rowArgIndex = 0;
		private static final int colArgIndex = 1;
		private static final int summaryArgIndex = 2;

		private static final FormulaFunctionArgumentDefinition[] args =
		{	CommonArguments.rowIndex,
			CommonArguments.columnIndex,
			CommonArguments.summaryIndex
		};

		public GridValueAtFunction()
		{
			super("GridValueAt", "gridvalueat", args);
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 3;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 3;
		}

		/**
		 * Row and column are only type-checked here, because their valid range depends on data not
		 * yet fetched.
		 */
		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			validateArgumentType(allArguments, rowArgIndex, FormulaValueType.number);
			validateArgumentType(allArguments, colArgIndex, FormulaValueType.number);
			return validateSummaryIndex(allArguments, summaryArgIndex, env);
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			ValueGridFetchFieldValues fetchVals = (ValueGridFetchFieldValues) env.getFormulaContext();
			// With 4 fetched rows, indexes 0 to 3 pass and 4 or -1 throw InvalidRowIndex; columns
			// are checked the same way against getNumColumns().
			int rowIndex = ((NumericValue) allArguments[rowArgIndex].getFormulaValue()).getInt();
			if ((rowIndex < 0) || (rowIndex >= fetchVals.getNumRows()))
			{
				throw new FormulaFunctionArgumentException("JRC00004011", "", ValueGridResources.getFactory(), "InvalidRowIndex", rowArgIndex);
			}
			int colIndex = ((NumericValue) allArguments[colArgIndex].getFormulaValue()).getInt();
			if ((colIndex < 0) || (colIndex >= fetchVals.getNumColumns()))
			{
				throw new FormulaFunctionArgumentException("JRC00004012", "", ValueGridResources.getFactory(), "InvalidColIndex", colArgIndex);
			}
			// The summary index is not checked again here; validateSummaryIndex already checked it
			// against getNSummaries() during validation.
			int summaryIndex = ((NumericValue) allArguments[summaryArgIndex].getFormulaValue()).getInt();
			CrystalValue ret = fetchVals.getGridCellValue(rowIndex, colIndex, summaryIndex);
			// The zero value takes its type from the same summary field that set the validated
			// return type, so the value's type matches what validation declared.
			if (ret instanceof SpecialCrystalValue)
			{
				// a special (null/none) cell value is replaced by the summary's zero value
				ret = lookupZeroValue(env.getFormula(), summaryIndex);
			}

			return (FormulaValue) ret;
		}

		/**
		 * No null check on the grid object; evaluation runs only after validate has confirmed the
		 * formula's grid context.
		 */
		private FormulaValue lookupZeroValue(FormulaDefinitionBase fd, int summaryOffset)
		{
			RFCGridObject gridObject = lookupGridObject(fd);
			RFCGridDefinition def = gridObject.getDefinition();
			return FormulaValue.makeZeroValue(def.getNthSummaryField(summaryOffset).getFormulaValueType());
		}
	}

	/**
	 * GridLabelAt(groupName, index) returns the label of a row or column group at the given
	 * position; its group-name argument is the one that alias updates may rewrite.
	 */
	private static class GridLabelAtFunction extends ValueGridObjectFunctions implements IValueGridFunction
	{
		private static final FormulaFunctionArgumentDefinition[] args = {
			                                                              CommonArguments.rowOrColumnName, CommonArguments.rowOrColumnIndex
		};

		/**
		 * One shared instance, so the factory's function list and its updatable list refer to the
		 * same object.
		 */
		private static GridLabelAtFunction gridLabelAtInstance = new GridLabelAtFunction();

		public static GridLabelAtFunction getInstance()
		{
			return gridLabelAtInstance;
		}

		private GridLabelAtFunction()
		{
			super("GridLabelAt", "gridlabelat", args);
		}

		protected int getMinimumArgumentCount(FormulaEnvironment env)
		{
			return 2;
		}

		protected int getMaximumArgumentCount(FormulaEnvironment env)
		{
			return 2;
		}

		protected FormulaValueType validateArguments(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// The group must be resolved first because the result type depends on it, namely the
			// group's label base type converted to a formula type.
			RFCGridGroup gridGroup = validateGroupName(allArguments, 0, env);

			validateArgumentType(allArguments, 1, FormulaValueType.number);

			try
			{
				return CrossTabObject.getGroupLabelBaseValueType(gridGroup).convertToFormulaValueType();
			}
			catch (FormulaException e)
			{
				// Argument 0 passed validateGroupName just above, so it is a StringValue here and
				// the cast holds.
				throw new FormulaFunctionArgumentException("JRC00004013", "", ValueGridResources.getFactory(), "GroupNameFormulaCompilationError", new String[] {((StringValue)allArguments[0].getFormulaValue()).getString()}, e, 0);
			}
		}

		public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			ValueGridFetchFieldValues fetchVals = (ValueGridFetchFieldValues) env.getFormulaContext();
			String groupName = ((StringValue)allArguments[0].getFormulaValue()).getString();
			// The group is looked up again by name at evaluation; validation already confirmed
			// that the name resolves in this grid's definition.
			RFCGridGroup gridGroup = getGridObjectDefinition(env).getGridGroupByName(groupName);
			int index = ((NumericValue) allArguments[1].getFormulaValue()).getInt();
			// The valid index range follows the group's axis: with 5 fetched columns, a column
			// group accepts 0 to 4 and rejects 5, while a row group is checked against
			// getNumRows().
			if (gridGroup.isRow())
			{
				if ((index < 0) || (index >= fetchVals.getNumRows()))
				{
					throw new FormulaFunctionArgumentException("JRC00004014", "", ValueGridResources.getFactory(), "InvalidRowIndex", 1);
				}
			}
			else
			{
				if ((index < 0) || (index >= fetchVals.getNumColumns()))
				{
					throw new FormulaFunctionArgumentException("JRC00004015", "", ValueGridResources.getFactory(), "InvalidColIndex", 1);
				}
			}
			try
			{
				// An IllegalStateException from the label lookup becomes ArgumentOutOfRange, and a
				// FormulaException becomes the group-name compilation error on argument 0.
				return (FormulaValue) fetchVals.getGroupLabel(groupName, index);
			}
			catch (IllegalStateException e)
			{
				throw new FormulaFunctionCallException("JRC00005014", "", FormulaResources.getFactory(), "ArgumentOutOfRange");
			}
			catch (FormulaException e)
			{
				throw new FormulaFunctionArgumentException("JRC00004016", "", ValueGridResources.getFactory(), "GroupNameFormulaCompilationError", new String[] {groupName}, e, 0);
			}
		}

		/**
		 * Marks argument 0, the group name, as the argument that alias updates may rewrite.
		 */
		protected int getGroupAliasIndex()
		{
			return 0;
		}

	}

}
