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

public final class ValueGridObjectFunctionFactory implements FormulaFunctionFactory, FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{
  /**
   * Static initializers run in textual order, so this field must stay above the static block that
   * registers getInstance(). If it were moved below, the registration would pass null.
   */
  private static ValueGridObjectFunctionFactory instance = new ValueGridObjectFunctionFactory();
  /**
   * The order of this array sets the index used by getFunctionInstance. GridLabelAt is taken from
   * its shared instance rather than built with new, so the entry here is the same object listed in
   * argumentUpdateInfo.
   */
  private FormulaFunctionBase[] functions = {new GridValueAtFunction(), GridLabelAtFunction.getInstance(), new GetNumColumnGroupsFunction(), new GetNumRowGroupsFunction(), 
    new GetNumRowsFunction(), new GetNumColumnsFunction(), new GetNumSummariesFunction(), new CurrentRowIndexFunction(), new CurrentColumnIndexFunction(), new CurrentSummaryIndexFunction() };
  /**
   * Only GridLabelAt has an argument that the text updater may rewrite. Every other function
   * reports -1 from getUpdatableArgumentIndex and is left out of this list.
   */
  private FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] argumentUpdateInfo = { GridLabelAtFunction.getInstance() };

  static { FormulaTextUpdater.registerProvider(getInstance()); }

  public static ValueGridObjectFunctionFactory getInstance()
  {
    return instance;
  }

  /**
   * i must lie in 0..getNFunctionInstances()-1. Any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunctionInstance(int i)
  {
    return this.functions[i];
  }

  public int getNFunctionInstances()
  {
    return this.functions.length;
  }

  public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo()
  {
    return this.argumentUpdateInfo;
  }

  private ValueGridObjectFunctionFactory()
  {
  }

  /**
   * Single shared instance, so the function table and the argument-update table refer to one
   * object.
   */
  private static class GridLabelAtFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    private static GridLabelAtFunction instance;
    /**
     * This must stay declared above the static block that calls the constructor. Otherwise the
     * constructor would receive null, because the static fields of this class are also initialized
     * in textual order.
     */
    private static final FormulaFunctionArgumentDefinition[] labelAtArguments = { CommonArguments.rowOrColumnName, CommonArguments.rowOrColumnIndex };

    public static GridLabelAtFunction getInstance()
    {
      return instance;
    }

    private GridLabelAtFunction()
    {
      super("GridLabelAt", "gridlabelat", ValueGridObjectFunctionFactory.GridLabelAtFunction.labelAtArguments);
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 2; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 2; } 
    /**
     * The result type is the value type of the named group, so a string group yields a string and
     * a date group yields a date. Argument 0 must name an existing group and argument 1 must be
     * numeric.
     */
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      GridGroup localGridGroup = getGroupArgument(paramArrayOfFormulaValueReference, 0, paramFormulaEnvironment);
      checkArgumentType(paramArrayOfFormulaValueReference, 1, FormulaValueType.number);
      try
      {
        return CrossTabObject.getGroupValueType(localGridGroup).convertToFormulaValueType();
      }
      catch (FormulaException localFormulaException)
      {
        // The cast is valid because getGroupArgument has already checked that argument 0 is a
        // string.
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "GroupNameFormulaCompilationError", new String[] { ((StringValue)paramArrayOfFormulaValueReference[0].getFormulaValue()).getString() }, localFormulaException, 0);
      }
    }
    /**
     * Returns the label of the named group at a row or column position of the grid being
     * evaluated. The formula context must be a ValueGridFetchFieldValues.
     */
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues localValueGridFetchFieldValues = (ValueGridFetchFieldValues)paramFormulaEnvironment.getFormulaContext();
      FormulaValue localFormulaValue = paramArrayOfFormulaValueReference[0].getFormulaValue();
      String str1 = ((StringValue)localFormulaValue).getString();
      GridGroup localGridGroup = getCrossTabDefinition(paramFormulaEnvironment).findGroupByName(str1);
      int i = ((NumericValue)paramArrayOfFormulaValueReference[1].getFormulaValue()).getInt();
      // For a row group the index is checked against the row count, and for a column group against
      // the column count. With 4 rows, 0..3 are accepted for a row group. The final argument
      // reports argument 1 as the offending one.
      if ((localGridGroup.isRowGroup()) && ((i < 0) || (i >= localValueGridFetchFieldValues.getNumRows()))) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidRowIndex", 1);
      }
      if ((!localGridGroup.isRowGroup()) && ((i < 0) || (i >= localValueGridFetchFieldValues.getNumColumns())))
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidColIndex", 1);
      try
      {
        return (FormulaValue)localValueGridFetchFieldValues.getGroupLabel(str1, i);
      }
      catch (IllegalStateException localIllegalStateException)
      {
        throw new FormulaFunctionCallException("JRC00002270", "", FormulaResources.getFactory(), "ArgumentOutOfRange");
      }
      catch (FormulaException localFormulaException)
      {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "GroupNameFormulaCompilationError", new String[] { str1 }, localFormulaException, 0);
      }
    }

    /**
     * Argument 0 is the group name, so this is the argument the text updater inspects when the
     * grid changes.
     */
    protected int getUpdatableArgumentIndex()
    {
      return 0;
    }

    /**
     * Runs when this class is first initialized, so getInstance never returns null to callers.
     */
    static
    {
      instance = new GridLabelAtFunction();
    }
  }

  private static class GridValueAtFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    private static final FormulaFunctionArgumentDefinition[] valueAtArguments = { CommonArguments.rowIndex, CommonArguments.columnIndex, CommonArguments.summaryIndex };

    public GridValueAtFunction()
    {
      super("GridValueAt", "gridvalueat", ValueGridObjectFunctionFactory.GridValueAtFunction.valueAtArguments);
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 3; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 3; } 
    /**
     * The row and column arguments only need to be numeric. The result type comes from the summary
     * chosen by argument 2.
     */
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      checkArgumentType(paramArrayOfFormulaValueReference, 0, FormulaValueType.number);
      checkArgumentType(paramArrayOfFormulaValueReference, 1, FormulaValueType.number);
      return getSummaryArgumentType(paramArrayOfFormulaValueReference, 2, paramFormulaEnvironment);
    }

    /**
     * Returns the cell value at row i, column j for summary k. Row and column are checked here
     * against the grid's current size. The summary index is not checked here, because
     * getSummaryArgumentType validates it when the formula is validated.
     */
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues localValueGridFetchFieldValues = (ValueGridFetchFieldValues)paramFormulaEnvironment.getFormulaContext();

      int i = ((NumericValue)paramArrayOfFormulaValueReference[0].getFormulaValue()).getInt();

      if ((i < 0) || (i >= localValueGridFetchFieldValues.getNumRows())) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidRowIndex", 0);
      }
      int j = ((NumericValue)paramArrayOfFormulaValueReference[1].getFormulaValue()).getInt();
      if ((j < 0) || (j >= localValueGridFetchFieldValues.getNumColumns())) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidColIndex", 1);
      }
      int k = ((NumericValue)paramArrayOfFormulaValueReference[2].getFormulaValue()).getInt();
      // a negative index stands for the summary of the formula being evaluated
      if (k < 0) {
        k = getSummaryIndex(paramFormulaEnvironment);
      }
      CrystalValue localCrystalValue = localValueGridFetchFieldValues.getGridCellValue(i, j, k);
      // A special value in the cell is replaced by the zero value of the summary's type. Formulas
      // therefore always receive an ordinary value of the type reported by getReturnType.
      if ((localCrystalValue instanceof SpecialCrystalValue)) {
        localCrystalValue = zeroValueForSummary((FormulaFieldDefinition)paramFormulaEnvironment.getFormula(), k);
      }
      return (FormulaValue)localCrystalValue;
    }

    /**
     * Builds a zero of the summary field's value type, for example a numeric zero for a numeric
     * summary.
     */
    private FormulaValue zeroValueForSummary(FormulaFieldDefinition paramFormulaFieldDefinition, int paramInt)
    {
      return FormulaValue.makeZeroValue(getCrossTabObject(paramFormulaFieldDefinition).getSummaryField(paramInt).getFormulaValueType());
    }
  }

  private static class CurrentSummaryIndexFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public CurrentSummaryIndexFunction()
    {
      super("CurrentSummaryIndex", "currentsummaryindex", CommonArguments.noArguments);
    }

    /**
     * The summary index depends only on which summary this formula belongs to, not on the cell
     * being evaluated, so it can be folded at compile time.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return NumberValue.fromLong(getSummaryIndex(paramFormulaEnvironment));
    }
  }

  private static class CurrentColumnIndexFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public CurrentColumnIndexFunction()
    {
      super("CurrentColumnIndex", "currentcolumnindex", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      // The current column comes from the grid context at evaluation time, so this function keeps
      // the default that forbids compile-time evaluation.
      ValueGridFetchFieldValues localValueGridFetchFieldValues = (ValueGridFetchFieldValues)paramFormulaEnvironment.getFormulaContext();
      int i = localValueGridFetchFieldValues.getCurrentCol();
      return NumberValue.fromLong(i);
    }
  }

  private static class CurrentRowIndexFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public CurrentRowIndexFunction()
    {
      super("CurrentRowIndex", "currentrowindex", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      // Same as the current column: the value depends on the cell being evaluated.
      ValueGridFetchFieldValues localValueGridFetchFieldValues = (ValueGridFetchFieldValues)paramFormulaEnvironment.getFormulaContext();
      int i = localValueGridFetchFieldValues.getCurrentRow();
      return NumberValue.fromLong(i);
    }
  }

  private static class GetNumRowsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumRowsFunction()
    {
      super("GetNumRows", "getnumrows", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      // The row count is read from the evaluated grid data, not from the definition, so this is
      // not evaluated at compile time.
      ValueGridFetchFieldValues localValueGridFetchFieldValues = (ValueGridFetchFieldValues)paramFormulaEnvironment.getFormulaContext();
      int i = localValueGridFetchFieldValues.getNumRows();
      return NumberValue.fromLong(i);
    }
  }

  private static class GetNumColumnsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumColumnsFunction()
    {
      super("GetNumColumns", "getnumcolumns", CommonArguments.noArguments);
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      ValueGridFetchFieldValues localValueGridFetchFieldValues = (ValueGridFetchFieldValues)paramFormulaEnvironment.getFormulaContext();
      int i = localValueGridFetchFieldValues.getNumColumns();
      return NumberValue.fromLong(i);
    }
  }

  private static class GetNumSummariesFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumSummariesFunction()
    {
      super("GetNumSummaries", "getnumsummaries", CommonArguments.noArguments);
    }

    /**
     * The summary count comes from the crosstab definition alone, so it is fixed at compile time.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      int i = getCrossTabDefinition(paramFormulaEnvironment).getSummaryCount();
      return NumberValue.fromLong(i);
    }
  }

  private static class GetNumColumnGroupsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumColumnGroupsFunction()
    {
      super("GetNumColumnGroups", "getnumcolumngroups", CommonArguments.noArguments);
    }

    /**
     * The column group count is read from the definition and does not change between cells.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      int i = getCrossTabDefinition(paramFormulaEnvironment).getGroupColumnCount();
      return NumberValue.fromLong(i);
    }
  }

  private static class GetNumRowGroupsFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
  {
    public GetNumRowGroupsFunction()
    {
      super("GetNumRowGroups", "getnumrowgroups", CommonArguments.noArguments);
    }

    /**
     * The row group count is read from the definition and does not change between cells.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment)
    {
      return true;
    }

    protected int getMinArguments(FormulaEnvironment paramFormulaEnvironment)
    {
      return 0; } 
    protected int getMaxArguments(FormulaEnvironment paramFormulaEnvironment) { return 0; } 
    protected FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
    }
    public FormulaValue evaluate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      int i = getCrossTabDefinition(paramFormulaEnvironment).getGroupRowCount();
      return NumberValue.fromLong(i);
    }
  }

  /**
   * Base class for the grid functions. validate performs the shared context and argument-count
   * checks. Subclasses supply the counts and the result type.
   */
  protected static abstract class ValueGridObjectFunctions extends FormulaFunctionBase
    implements FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
  {
    public ValueGridObjectFunctions(String paramName, String paramIdentifier, FormulaFunctionArgumentDefinition[] paramArrayOfFormulaFunctionArgumentDefinition)
    {
      super(paramName, paramIdentifier, paramArrayOfFormulaFunctionArgumentDefinition);
    }

    protected abstract FormulaValueType getReturnType(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment)
      throws FormulaFunctionCallException;

    /**
     * The order of these checks matters. The crosstab context is checked first, so every
     * getReturnType may assume getCrossTabDefinition is non-null. The argument count is checked
     * before getReturnType indexes into the argument array.
     */
    public final FormulaValueType validate(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException {
      if (getCrossTabDefinition(paramFormulaEnvironment) == null) {
        throw new FormulaFunctionCallException("JRC99999999", "", ValueGridResources.getFactory(), "CrosstabContextError");
      }

      if (paramArrayOfFormulaValueReference.length < getMinArguments(paramFormulaEnvironment)) {
        throw new FormulaFunctionCallException("JRC00002270", "", FormulaResources.getFactory(), "NotEnoughArguments");
      }
      int i = getMaxArguments(paramFormulaEnvironment);
      // With a maximum of 3, a call with 4 arguments is rejected, and the maximum is passed along
      // for the message.
      if (paramArrayOfFormulaValueReference.length > i) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "ToManyArguments", i);
      }
      return getReturnType(paramArrayOfFormulaValueReference, paramFormulaEnvironment);
    }

    protected abstract int getMinArguments(FormulaEnvironment paramFormulaEnvironment);

    protected abstract int getMaxArguments(FormulaEnvironment paramFormulaEnvironment);

    protected final void checkArgumentType(FormulaValueReference[] paramArrayOfFormulaValueReference, int paramInt, FormulaValueType paramFormulaValueType)
      throws FormulaFunctionCallException
    {
      // An argument is accepted if its type equals the expected one, or if both the argument and
      // the expected type are numeric.
      if (paramArrayOfFormulaValueReference[paramInt].getFormulaValueType().value() == paramFormulaValueType.value())
        return;
      if ((paramArrayOfFormulaValueReference[paramInt].getFormulaValueType().isNumeric()) && (paramFormulaValueType.isNumeric()))
        return;
      throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidValueType", paramInt);
    }

    /**
     * Either returns an existing group of the crosstab or throws. Argument paramInt must be a
     * string holding the group name.
     */
    protected final GridGroup getGroupArgument(FormulaValueReference[] paramArrayOfFormulaValueReference, int paramInt, FormulaEnvironment paramFormulaEnvironment)
      throws FormulaFunctionCallException
    {
      CrossTabDefinition localCrossTabDefinition = getCrossTabDefinition(paramFormulaEnvironment);
      checkArgumentType(paramArrayOfFormulaValueReference, paramInt, FormulaValueType.string);
      FormulaValue localFormulaValue = paramArrayOfFormulaValueReference[paramInt].getFormulaValue();
      String str = ((StringValue)localFormulaValue).getString();
      GridGroup localGridGroup = localCrossTabDefinition.findGroupByName(str);
      if (localGridGroup == null) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidGroupName", new String[] { str }, paramInt);
      }
      return localGridGroup;
    }

    protected final FormulaValueType getSummaryArgumentType(FormulaValueReference[] paramArrayOfFormulaValueReference, int paramInt, FormulaEnvironment paramFormulaEnvironment) throws FormulaFunctionCallException
    {
      CrossTabDefinition localCrossTabDefinition = getCrossTabDefinition(paramFormulaEnvironment);

      checkArgumentType(paramArrayOfFormulaValueReference, paramInt, FormulaValueType.number);

      FormulaValue localFormulaValue = paramArrayOfFormulaValueReference[paramInt].getFormulaValue();
      int i = ((NumericValue)localFormulaValue).getInt();
      // a negative index stands for the summary of the formula being evaluated
      if (i < 0) {
        i = getSummaryIndex(paramFormulaEnvironment);
      }
      // After a negative index has been resolved, the index must still lie in 0..count-1. With 3
      // summaries, 0..2 pass. A resolved index that is still negative is also rejected.
      if ((i < 0) || (i >= localCrossTabDefinition.getSummaryCount())) {
        throw new FormulaFunctionArgumentException("JRC99999999", "", ValueGridResources.getFactory(), "InvalidSumIndex", paramInt);
      }

      return localCrossTabDefinition.getSummaryField(i).getFormulaValueType();
    }

    /**
     * Position of this formula's own field among the crosstab's summaries.
     */
    protected final int getSummaryIndex(FormulaEnvironment paramFormulaEnvironment)
    {
      FormulaFieldDefinition localFormulaFieldDefinition = (FormulaFieldDefinition)paramFormulaEnvironment.getFormula();
      return getCrossTabDefinition(paramFormulaEnvironment).getSummaryIndex(localFormulaFieldDefinition);
    }

    /**
     * Returns null when the formula is not attached to a crosstab. validate turns that case into a
     * context error.
     */
    protected final CrossTabDefinition getCrossTabDefinition(FormulaEnvironment paramFormulaEnvironment)
    {
      CrossTabObject localCrossTabObject = getCrossTabObject((FormulaFieldDefinition)paramFormulaEnvironment.getFormula());
      if (localCrossTabObject == null) {
        return null;
      }
      return (CrossTabDefinition)localCrossTabObject.getGridDefinition();
    }

    /**
     * Default is false. The definition-only functions override this.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] paramArrayOfFormulaValueReference, FormulaEnvironment paramFormulaEnvironment)
    {
      return false;
    }

    /**
     * A grid formula names its crosstab directly. A format formula reaches it through the object
     * being formatted, but only when that object sits inside a grid. Every other case yields null.
     */
    protected CrossTabObject getCrossTabObject(FormulaFieldDefinition paramFormulaFieldDefinition)
    {
      CrossTabObject localCrossTabObject = null;
      if ((paramFormulaFieldDefinition instanceof GridFormulaFieldDefinition)) {
        localCrossTabObject = ((GridFormulaFieldDefinition)paramFormulaFieldDefinition).getCrossTabObject();
      } else if ((paramFormulaFieldDefinition instanceof FormatFormulaFieldDefinition)) {
        FormatFormulaFieldDefinition localFormatFormulaFieldDefinition = (FormatFormulaFieldDefinition)paramFormulaFieldDefinition;
        ReportObject localReportObject = localFormatFormulaFieldDefinition.getReportObjectBeingFormatted();
        if (localReportObject == null) {
          return null;
        }
        if (localReportObject.isInGrid()) {
          localCrossTabObject = (CrossTabObject)localReportObject.getGridObject();
        }
      }
      return localCrossTabObject;
    }

    protected int getUpdatableArgumentIndex()
    {
      return -1;
    }

    /**
     * Matching is by object identity. A grid formula matches if it belongs to the context's grid.
     * A format formula matches if it formats the grid itself or an object inside it. Any other
     * context type never matches.
     */
    private static boolean matchesUpdateContext(FormulaDefinitionBase paramFormulaDefinitionBase, FormulaTextUpdater.FunctionArgumentUpdateContext paramFunctionArgumentUpdateContext)
    {
      if (!(paramFunctionArgumentUpdateContext instanceof UpdateInGridObjectContext)) {
        return false;
      }
      UpdateInGridObjectContext localUpdateInGridObjectContext = (UpdateInGridObjectContext)paramFunctionArgumentUpdateContext;
      if ((paramFormulaDefinitionBase instanceof GridFormulaFieldDefinition)) {
        return ((GridFormulaFieldDefinition)paramFormulaDefinitionBase).getCrossTabObject() == localUpdateInGridObjectContext.getGridObject();
      }if ((paramFormulaDefinitionBase instanceof FormatFormulaFieldDefinition)) {
        FormatFormulaFieldDefinition localFormatFormulaFieldDefinition = (FormatFormulaFieldDefinition)paramFormulaDefinitionBase;
        ReportObject localReportObject = localFormatFormulaFieldDefinition.getReportObjectBeingFormatted();
        if (localReportObject == null)
          return false;
        if (localReportObject == localUpdateInGridObjectContext.getGridObject()) {
          return true;
        }
        return localReportObject.getGridObject() == localUpdateInGridObjectContext.getGridObject();
      }

      return false;
    }

    /**
     * Functions whose updatable index is negative never need updating, whatever the context.
     */
    public final boolean formulaMightNeedUpdating(FormulaDefinitionBase paramFormulaDefinitionBase, FormulaTextUpdater.FunctionArgumentUpdateContext paramFunctionArgumentUpdateContext)
    {
      if (getUpdatableArgumentIndex() < 0) {
        return false;
      }
      return matchesUpdateContext(paramFormulaDefinitionBase, paramFunctionArgumentUpdateContext);
    }

    /**
     * Returns a one-element list holding the function-call argument at the updatable index, for
     * GridLabelAt the group name at position 0.
     */
    public final List<ExpressionNode> getExpressionsToCheckForUpdate(FunctionNode paramFunctionNode, FormulaTextUpdater.FunctionArgumentUpdateContext paramFunctionArgumentUpdateContext)
    {
      List localList = new ArrayList();
      localList.add(paramFunctionNode.get(getUpdatableArgumentIndex()));
      return localList;
    }
  }
}
