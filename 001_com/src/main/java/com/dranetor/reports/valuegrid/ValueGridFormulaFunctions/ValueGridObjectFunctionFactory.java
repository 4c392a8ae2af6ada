/*
 * Supplies the formula functions that read a crosstab's value grid: cell values, group labels,
 * row, column, summary and group counts, and the current cell's position. It also registers itself
 * with FormulaTextUpdater so that group-name arguments can be tracked. One factory instance holds
 * ten function objects, handed out by index through getFunctionInstance and getNFunctionInstances.
 * Every function extends ValueGridObjectFunctions, whose final validate method first finds the
 * crosstab through the formula being compiled, then checks the argument count, and only then lets
 * the subclass type-check arguments in getReturnType. At evaluation most functions cast the
 * environment's formula context to ValueGridFetchFieldValues and read from it, while the summary
 * and group counts come from the crosstab definition alone.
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
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.ValueGridResources;
import com.priterio.reportformulacomponent.UpdateInGridObjectContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves two roles: it is the function source for the formula engine and the provider of update
 * information for FormulaTextUpdater, each backed by one of the arrays below.
 */
public final class ValueGridObjectFunctionFactory implements FormulaFunctionFactory, FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{
  /**
   * Initialized before the static block that follows the field declarations, which passes
   * getInstance() to FormulaTextUpdater.registerProvider. Static initializers run in textual
   * order, so moving that block above this field would register null.
   */
  private static ValueGridObjectFunctionFactory instance = new ValueGridObjectFunctionFactory();
  /**
   * Building this array calls GridLabelAtFunction.getInstance(), which initializes that nested
   * class and creates its singleton first; argumentUpdateInfo then shares the same object. The
   * order here fixes the indices seen through getFunctionInstance, e.g. index 0 is GridValueAt and
   * index 1 is GridLabelAt.
   */
  private FormulaFunctionBase[] functions = {new GridValueAtFunction(), GridLabelAtFunction.getInstance(), new GetNumColumnGroupsFunction(), new GetNumRowGroupsFunction(), 
    new GetNumRowsFunction(), new GetNumColumnsFunction(), new GetNumSummariesFunction(), new CurrentRowIndexFunction(), new CurrentColumnIndexFunction(), new CurrentSummaryIndexFunction() };
  /**
   * Lists only the functions whose arguments FormulaTextUpdater may rewrite; it refers to the same
   * GridLabelAt object as the functions array.
   */
  private FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] argumentUpdateInfo = { GridLabelAtFunction.getInstance() };

  static { FormulaTextUpdater.registerProvider(getInstance()); }

  public static ValueGridObjectFunctionFactory getInstance()
  {
    return instance;
  }

  /**
   * Indexes straight into the array with no bounds check, so i must stay within 0 to
   * getNFunctionInstances() - 1, or ArrayIndexOutOfBoundsException is thrown.
   */
  public FormulaFunctionDefinition getFunctionInstance(int i)
  {
    return this.functions[i];
  }

  /**
   * The array is built once at construction and never reassigned, so this is the fixed count of
   * ten.
   */
  public int getNFunctionInstances()
  {
    return this.functions.length;
  }

  /**
   * Returns the internal array itself, so a caller that writes into it changes what later callers
   * see.
   */
  public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo()
  {
    return this.argumentUpdateInfo;
  }

  /**
   * Private so the static instance is the only factory.
   */
  private ValueGridObjectFunctionFactory()
  {
  }

  /**
   * GridLabelAt(groupName, index) returns the label of a row or column group at a given row or
   * column position; one shared instance serves both the function list and the updater list.
   */
  private static class GridLabelAtFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    /**
     * Assigned by the static block at the end of this class, after labelAtArguments has been
     * initialized, which matters because the constructor hands that array to the superclass.
     */
    private static GridLabelAtFunction instance;
    private static final FormulaFunctionArgumentDefinition[] labelAtArguments = { CommonArguments.rowOrColumnName, CommonArguments.rowOrColumnIndex };

    public static GridLabelAtFunction getInstance()
    {
      return instance;
    }

    private GridLabelAtFunction()
    {
      super("GridLabelAt", "gridlabelat", ValueGridObjectFunctionFactory.GridLabelAtFunction.labelAtArguments);
    }

    /**
     * validate enforces exactly two arguments before calling getReturnType, so getReturnType can
     * index arguments 0 and 1 directly.
     */
    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 2; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 2; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      // Rejects a non-string or unknown group name; the group found here also decides the result
      // type.
      GridGroup gridGroup = getGroupArgument(arguments, 0, environment);
      checkArgumentType(arguments, 1, FormulaValueType.number);
      try
      {
        // The result type is the group's own value type converted to a formula type, so different
        // groups can give GridLabelAt different return types.
        return CrossTabObject.getGroupValueType(gridGroup).convertToFormulaValueType();
      }
      catch (FormulaException e)
      {
        // A failure to work out the group's type is reported against argument 0 with the group
        // name as message parameter; the StringValue cast relies on getGroupArgument having
        // already checked the type.
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "GroupNameFormulaCompilationError", new String[] { ((StringValue)arguments[0].getFormulaValue()).getString() }, e, 0);
      }
    }
    /**
     * Evaluation assumes validate has run: the group is looked up again by name and used with no
     * null check.
     */
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      // The formula context must be a ValueGridFetchFieldValues during grid evaluation; any other
      // context fails this cast.
      ValueGridFetchFieldValues valueGridFetchFieldValues = (ValueGridFetchFieldValues)environment.getFormulaContext();
      FormulaValue formulaValue = arguments[0].getFormulaValue();
      String groupName = ((StringValue)formulaValue).getString();
      GridGroup gridGroup = getCrossTabDefinition(environment).findGroupByName(groupName);
      int i = ((NumericValue)arguments[1].getFormulaValue()).getInt();
      // A row group's index is checked against the row count and any other group's against the
      // column count. Example: with 5 rows, index 5 or -1 on a row group fails with
      // InvalidRowIndex while 0 through 4 pass; the error names argument 1, the index.
      if ((gridGroup.isRowGroup()) && ((i < 0) || (i >= valueGridFetchFieldValues.getNumRows()))) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidRowIndex", 1);
      }
      if ((!gridGroup.isRowGroup()) && ((i < 0) || (i >= valueGridFetchFieldValues.getNumColumns())))
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidColIndex", 1);
      try
      {
        // The fetcher resolves the label. An IllegalStateException from it becomes a generic
        // out-of-range error, and a FormulaException becomes the group-name compilation error on
        // argument 0.
        return (FormulaValue)valueGridFetchFieldValues.getGroupLabel(groupName, i);
      }
      catch (IllegalStateException e)
      {
        throw new FormulaFunctionCallException("JRC00002270", "", FormulaResources.getFactory(), "ArgumentOutOfRange");
      }
      catch (FormulaException formulaException)
      {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "GroupNameFormulaCompilationError", new String[] { groupName }, formulaException, 0);
      }
    }

    /**
     * Marks argument 0, the group name, as the one FormulaTextUpdater should inspect; this
     * override is what lets formulaMightNeedUpdating return true for GridLabelAt.
     */
    protected int getUpdatableArgumentIndex()
    {
      return 0;
    }

    /**
     * Runs when GridLabelAtFunction is first initialized, which happens while the outer factory
     * builds its functions array.
     */
    static
    {
      instance = new GridLabelAtFunction();
    }
  }

  /**
   * GridValueAt(row, column, summary) returns one summary value from the grid cell at the given
   * row and column.
   */
  private static class GridValueAtFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    private static final FormulaFunctionArgumentDefinition[] valueAtArguments = { CommonArguments.rowIndex, CommonArguments.columnIndex, CommonArguments.summaryIndex };

    public GridValueAtFunction()
    {
      super("GridValueAt", "gridvalueat", ValueGridObjectFunctionFactory.GridValueAtFunction.valueAtArguments);
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 3; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 3; } 
    /**
     * Row and column must be numeric; the result type is that of the summary chosen by argument 2.
     */
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      checkArgumentType(arguments, 0, FormulaValueType.number);
      checkArgumentType(arguments, 1, FormulaValueType.number);
      return getSummaryArgumentType(arguments, 2, environment);
    }

    /**
     * Each of row and column must satisfy 0 <= index < count, using getNumRows and getNumColumns.
     * The failure is reported by position: 0 for the row, 1 for the column.
     */
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues valueGridFetchFieldValues = (ValueGridFetchFieldValues)environment.getFormulaContext();

      int i = ((NumericValue)arguments[0].getFormulaValue()).getInt();

      if ((i < 0) || (i >= valueGridFetchFieldValues.getNumRows())) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidRowIndex", 0);
      }
      int j = ((NumericValue)arguments[1].getFormulaValue()).getInt();
      if ((j < 0) || (j >= valueGridFetchFieldValues.getNumColumns())) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidColIndex", 1);
      }
      int k = ((NumericValue)arguments[2].getFormulaValue()).getInt();
      // a negative index stands for the summary of the formula being evaluated
      if (k < 0) {
        k = getSummaryIndex(environment);
      }
      // Example: in a formula attached to summary 2, GridValueAt(0, 1, -1) reads cell (0, 1) for
      // summary 2. A SpecialCrystalValue from the fetcher is not returned as is; the formula gets
      // the zero value of that summary's type instead.
      CrystalValue crystalValue = valueGridFetchFieldValues.getGridCellValue(i, j, k);
      if ((crystalValue instanceof SpecialCrystalValue)) {
        crystalValue = zeroValueForSummary((FormulaFieldDefinition)environment.getFormula(), k);
      }
      return (FormulaValue)crystalValue;
    }

    /**
     * Builds the zero value for the summary field at summaryIndex, finding the crosstab through
     * the formula being evaluated.
     */
    private FormulaValue zeroValueForSummary(FormulaFieldDefinition formulaFieldDefinition, int summaryIndex)
    {
      return FormulaValue.makeZeroValue(getCrossTabObject(formulaFieldDefinition).getSummaryField(summaryIndex).getFormulaValueType());
    }
  }

  /**
   * CurrentSummaryIndex() returns the index of the summary that the formula being evaluated
   * belongs to.
   */
  private static class CurrentSummaryIndexFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public CurrentSummaryIndexFunction()
    {
      super("CurrentSummaryIndex", "currentsummaryindex", CommonArguments.noArguments);
    }

    /**
     * Allowed at compile time because the result depends only on the formula and the crosstab
     * definition, not on fetched grid values.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments, FormulaEnvironment environment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return NumberValue.fromLong(getSummaryIndex(environment));
    }
  }

  /**
   * CurrentColumnIndex() returns the column of the cell being processed, read from the fetcher in
   * the formula context. It keeps the base class's refusal of compile-time evaluation because that
   * position exists only at run time.
   */
  private static class CurrentColumnIndexFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public CurrentColumnIndexFunction()
    {
      super("CurrentColumnIndex", "currentcolumnindex", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues valueGridFetchFieldValues = (ValueGridFetchFieldValues)environment.getFormulaContext();
      int i = valueGridFetchFieldValues.getCurrentCol();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * CurrentRowIndex() mirrors CurrentColumnIndex for the row being processed, and is likewise
   * run-time only.
   */
  private static class CurrentRowIndexFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public CurrentRowIndexFunction()
    {
      super("CurrentRowIndex", "currentrowindex", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues valueGridFetchFieldValues = (ValueGridFetchFieldValues)environment.getFormulaContext();
      int i = valueGridFetchFieldValues.getCurrentRow();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * GetNumRows() returns the fetcher's row count; because that depends on fetched data, it is not
   * evaluated at compile time.
   */
  private static class GetNumRowsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumRowsFunction()
    {
      super("GetNumRows", "getnumrows", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues valueGridFetchFieldValues = (ValueGridFetchFieldValues)environment.getFormulaContext();
      int i = valueGridFetchFieldValues.getNumRows();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * GetNumColumns() mirrors GetNumRows for the fetcher's column count.
   */
  private static class GetNumColumnsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumColumnsFunction()
    {
      super("GetNumColumns", "getnumcolumns", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues valueGridFetchFieldValues = (ValueGridFetchFieldValues)environment.getFormulaContext();
      int i = valueGridFetchFieldValues.getNumColumns();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * GetNumSummaries() returns the number of summary fields in the crosstab definition; since the
   * definition fixes that number, compile-time evaluation is allowed.
   */
  private static class GetNumSummariesFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumSummariesFunction()
    {
      super("GetNumSummaries", "getnumsummaries", CommonArguments.noArguments);
    }

    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments, FormulaEnvironment environment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      int i = getCrossTabDefinition(environment).getSummaryCount();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * GetNumColumnGroups() counts the column groups of the crosstab definition and, like the other
   * definition-only counts, may be evaluated at compile time.
   */
  private static class GetNumColumnGroupsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumColumnGroupsFunction()
    {
      super("GetNumColumnGroups", "getnumcolumngroups", CommonArguments.noArguments);
    }

    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments, FormulaEnvironment environment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      int i = getCrossTabDefinition(environment).getGroupColumnCount();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * GetNumRowGroups() does the same for row groups.
   */
  private static class GetNumRowGroupsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumRowGroupsFunction()
    {
      super("GetNumRowGroups", "getnumrowgroups", CommonArguments.noArguments);
    }

    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments, FormulaEnvironment environment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment environment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment environment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      int i = getCrossTabDefinition(environment).getGroupRowCount();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * Shared base for every function here: it fixes the validation order, gives subclasses argument
   * checks and crosstab lookups, and answers FormulaTextUpdater queries for them.
   */
  protected static abstract class ValueGridObjectFunctions extends FormulaFunctionBase
    implements FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
  {
    public ValueGridObjectFunctions(String paramName, String paramIdentifier, FormulaFunctionArgumentDefinition[] argumentDefinitions)
    {
      super(paramName, paramIdentifier, argumentDefinitions);
    }

    protected abstract FormulaValueType getReturnType(FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException;

    /**
     * Final so that every function is checked in the same order: a formula outside any crosstab
     * fails first with CrosstabContextError, then too few arguments, then too many. Too many
     * arguments are reported with the maximum count as the argument position, e.g. three arguments
     * to GridLabelAt point at index 2, the first extra one.
     */
    public final FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
      if (getCrossTabDefinition(environment) == null) {
        throw new FormulaFunctionCallException("JRC99999999", "", ValueGridResources.getFactory(), "CrosstabContextError");
      }

      if (arguments.length < getMinArguments(environment)) {
        throw new FormulaFunctionCallException("JRC00002270", "", FormulaResources.getFactory(), "NotEnoughArguments");
      }
      int i = getMaxArguments(environment);
      if (arguments.length > i) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "ToManyArguments", i);
      }
      return getReturnType(arguments, environment);
    }

    protected abstract int getMinArguments(FormulaEnvironment paramFormulaEnvironment);

    protected abstract int getMaxArguments(FormulaEnvironment paramFormulaEnvironment);

    /**
     * Accepts an argument whose type equals the expected type, or any numeric type where a numeric
     * type is expected; anything else is reported against argumentIndex.
     */
    protected final void checkArgumentType(FormulaValueReference[] arguments, int argumentIndex, FormulaValueType formulaValueType)
      throws FormulaFunctionCallException
    {
      if (arguments[argumentIndex].getFormulaValueType().value() == formulaValueType.value())
        return;
      if ((arguments[argumentIndex].getFormulaValueType().isNumeric()) && (formulaValueType.isNumeric()))
        return;
      throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidValueType", argumentIndex);
    }

    /**
     * Either returns an existing group of the crosstab or throws. Argument argumentIndex must be a
     * string holding the group name.
     */
    protected final GridGroup getGroupArgument(FormulaValueReference[] arguments, int argumentIndex, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      CrossTabDefinition crossTabDefinition = getCrossTabDefinition(environment);
      checkArgumentType(arguments, argumentIndex, FormulaValueType.string);
      FormulaValue formulaValue = arguments[argumentIndex].getFormulaValue();
      String str = ((StringValue)formulaValue).getString();
      GridGroup gridGroup = crossTabDefinition.findGroupByName(str);
      if (gridGroup == null) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidGroupName", new String[] { str }, argumentIndex);
      }
      return gridGroup;
    }

    /**
     * Reads the summary index from the argument's value during validation, so the returned type
     * depends on that index.
     */
    protected final FormulaValueType getSummaryArgumentType(FormulaValueReference[] arguments, int argumentIndex, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      CrossTabDefinition crossTabDefinition = getCrossTabDefinition(environment);

      checkArgumentType(arguments, argumentIndex, FormulaValueType.number);

      FormulaValue formulaValue = arguments[argumentIndex].getFormulaValue();
      int i = ((NumericValue)formulaValue).getInt();
      // a negative index stands for the summary of the formula being evaluated
      if (i < 0) {
        i = getSummaryIndex(environment);
      }
      // Rechecked after the negative-index mapping, since the formula's own summary index may
      // itself be out of range. Example: with 3 summaries, indices 0 to 2 pass and 3 fails.
      if ((i < 0) || (i >= crossTabDefinition.getSummaryCount())) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidSumIndex", argumentIndex);
      }

      return crossTabDefinition.getSummaryField(i).getFormulaValueType();
    }

    /**
     * Asks the crosstab definition where the formula being evaluated sits among its summaries;
     * callers use this when a summary argument is negative.
     */
    protected final int getSummaryIndex(FormulaEnvironment environment)
    {
      FormulaFieldDefinition formulaFieldDefinition = (FormulaFieldDefinition)environment.getFormula();
      return getCrossTabDefinition(environment).getSummaryIndex(formulaFieldDefinition);
    }

    /**
     * Returns null when the formula is not tied to a crosstab, which validate turns into
     * CrosstabContextError.
     */
    protected final CrossTabDefinition getCrossTabDefinition(FormulaEnvironment environment)
    {
      CrossTabObject crossTabObject = getCrossTabObject((FormulaFieldDefinition)environment.getFormula());
      if (crossTabObject == null) {
        return null;
      }
      return crossTabObject.getGridDefinition();
    }

    /**
     * Defaults to run-time-only evaluation; only the functions whose result comes from the
     * crosstab definition or the formula override this.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments, FormulaEnvironment environment)
    {
      return false;
    }

    /**
     * A grid formula field knows its crosstab directly, while a format formula uses the grid of
     * the report object it formats, and only when that object is inside a grid. Any other formula
     * kind, or a format formula with no object, yields null.
     */
    protected CrossTabObject getCrossTabObject(FormulaFieldDefinition formulaFieldDefinition)
    {
      CrossTabObject crossTabObject = null;
      if ((formulaFieldDefinition instanceof GridFormulaFieldDefinition)) {
        crossTabObject = ((GridFormulaFieldDefinition)formulaFieldDefinition).getCrossTabObject();
      } else if ((formulaFieldDefinition instanceof FormatFormulaFieldDefinition)) {
        FormatFormulaFieldDefinition formatFormulaFieldDefinition = (FormatFormulaFieldDefinition)formulaFieldDefinition;
        ReportObject reportObject = formatFormulaFieldDefinition.getReportObjectBeingFormatted();
        if (reportObject == null) {
          return null;
        }
        if (reportObject.isInGrid()) {
          crossTabObject = (CrossTabObject)reportObject.getGridObject();
        }
      }
      return crossTabObject;
    }

    /**
     * -1 means no argument may be rewritten; GridLabelAt is the only override.
     */
    protected int getUpdatableArgumentIndex()
    {
      return -1;
    }

    /**
     * Decides whether a formula belongs to the grid object named by an in-grid update context. A
     * grid formula matches by identity of its crosstab; a format formula matches when the object
     * it formats is the grid object itself or sits in it. Any other context or formula kind does
     * not match.
     */
    private static boolean matchesUpdateContext(FormulaDefinitionBase formulaDefinitionBase, FormulaTextUpdater.FunctionArgumentUpdateContext functionArgumentUpdateContext)
    {
      if (!(functionArgumentUpdateContext instanceof UpdateInGridObjectContext)) {
        return false;
      }
      UpdateInGridObjectContext updateInGridObjectContext = (UpdateInGridObjectContext)functionArgumentUpdateContext;
      if ((formulaDefinitionBase instanceof GridFormulaFieldDefinition)) {
        return ((GridFormulaFieldDefinition)formulaDefinitionBase).getCrossTabObject() == updateInGridObjectContext.getGridObject();
      }if ((formulaDefinitionBase instanceof FormatFormulaFieldDefinition)) {
        FormatFormulaFieldDefinition formatFormulaFieldDefinition = (FormatFormulaFieldDefinition)formulaDefinitionBase;
        ReportObject reportObject = formatFormulaFieldDefinition.getReportObjectBeingFormatted();
        if (reportObject == null)
          return false;
        if (reportObject == updateInGridObjectContext.getGridObject()) {
          return true;
        }
        return reportObject.getGridObject() == updateInGridObjectContext.getGridObject();
      }

      return false;
    }

    /**
     * Pre-check for the updater: a function without an updatable argument never needs updating,
     * and the others need it only for formulas tied to the context's grid object.
     */
    public final boolean formulaMightNeedUpdating(FormulaDefinitionBase formulaDefinitionBase, FormulaTextUpdater.FunctionArgumentUpdateContext functionArgumentUpdateContext)
    {
      if (getUpdatableArgumentIndex() < 0) {
        return false;
      }
      return matchesUpdateContext(formulaDefinitionBase, functionArgumentUpdateContext);
    }

    /**
     * Returns a new one-element list holding the call's argument at the updatable index, which for
     * GridLabelAt is the group-name expression.
     */
    public final List<ExpressionNode> getExpressionsToCheckForUpdate(FunctionNode functionNode, FormulaTextUpdater.FunctionArgumentUpdateContext functionArgumentUpdateContext)
    {
      List updatableArguments = new ArrayList();
      updatableArguments.add(functionNode.get(getUpdatableArgumentIndex()));
      return updatableArguments;
    }
  }
}
