package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.ExpressionNodeList;
import com.jalrolor.reports.formulas.FieldFormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaDefinitionBase;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaTextUpdater;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.FunctionNode;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

/**
 * Function factory for the function that treat the Cross Tab row or column as a field.
 */
public class GridRowColumnValueFunctionFactory implements FormulaFunctionFactory, FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{

    /**
     * The single shared factory; the constructor is private, so callers reach it only through
     * getInstance.
     */
    private static GridRowColumnValueFunctionFactory instance = new GridRowColumnValueFunctionFactory();

    /**
     * Public so formula code can refer to the one GridRowColumnValue definition this factory
     * serves.
     */
    public static final FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments rowColumnValueFunction =
        new GridRowColumnValueFunction();


    /**
     * Handed back by getUpdatableFunctions so the text updater can visit this function when a grid
     * changes.
     */
    private static final FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] functions =
        { rowColumnValueFunction };

    private GridRowColumnValueFunctionFactory()
    {
    }

    public static GridRowColumnValueFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public int getNFunctionInstances()
    {
        // Fixed at one because the factory exposes only rowColumnValueFunction; keep it matching
        // if more functions are added.
        return 1;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance( int index )
    {
        // The index is ignored and every call returns the same definition, so any index works
        // here.
        return rowColumnValueFunction;
    }

    /**
     * Function to convert from Cross Tab row or column to a field.
     * This function should only be used in format formulas.
     */
    static private class GridRowColumnValueFunction extends FieldFormulaFunctionBase implements FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
    {
        /**
         * One string argument, the row or column name, whose default text is an empty quoted
         * string.
         */
        private static final FormulaFunctionArgumentDefinition arguments[] = {
            new CommonArguments("rowOrColumnName", FormulaValueTypeReference.stringValue, "\"\"")
        };

        public GridRowColumnValueFunction()
        {
            // The first name is the display form and the second the lower-case identifier used for
            // lookup.
            super("GridRowColumnValue", "gridrowcolumnvalue", arguments);
        }

        @Override
        public OperandField evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            // Assumes the argument already holds a StringValue; any other value type fails on this
            // cast.
            String rowOrColumnName = ((StringValue)args[0].getFormulaValue()).getString();
            // Assumes the running formula is a field formula; a different formula type fails on
            // this cast.
            FormulaFieldDefinitionBase thisField = (FormulaFieldDefinitionBase)env.getFormula();
            // Only format formulas have a report object being formatted, so every other formula
            // falls through to the exception.
            if ( thisField instanceof FormatFormulaFieldDefinition )
            {
                FormatFormulaFieldDefinition formatFormula = (FormatFormulaFieldDefinition)thisField;
                ReportObject formatObject = formatFormula.getReportObjectBeingFormatted();
                // The object must sit inside a grid; a missing object or one outside a grid falls
                // through to the exception.
                if ( formatObject != null && formatObject.isInGrid() )
                {
                    // A name the grid does not know returns null here and also ends in the
                    // "NoGrid" exception.
                    FieldDefinition field = formatObject.getGridObject().getRowOrColumnField( rowOrColumnName );
                    if ( field != null ) return field;
                }
            }

            // wrong context - we should not have gotten here
            throw new FormulaFunctionCallException( FormulaFunctionResources.getFactory(), "NoGrid" );
        }

        /**
         * See if this function needs to be update because of a change to name of a grid.
         * @param inFormula - formula containing function to be checked.
         * @param updateContext - information about what has changed.
         * @return true if inFormula needs to be updated.
         */
        @Override
        public boolean matchesUpdate( FormulaDefinitionBase inFormula, FormulaTextUpdater.FunctionArgumentUpdateContext updateContext )
        {
            // Only format formulas can refer to a grid through this function, so all others are
            // left as they are.
            if ( !(inFormula instanceof FormatFormulaFieldDefinition) )
                return false;

            // Only changes described by a grid update context concern this function.
            if ( !(updateContext instanceof GridGroup.UpdateInGridObjectContext) )
                return false;

            FormatFormulaFieldDefinition fmtFormula = (FormatFormulaFieldDefinition)inFormula;

            // Without an object being formatted there is no grid to compare, so no update is
            // needed.
            if ( fmtFormula.getReportObjectBeingFormatted() == null )
                return false;

            GridGroup.UpdateInGridObjectContext gridGroupContext = (GridGroup.UpdateInGridObjectContext)updateContext;

            // Reference comparison: the formula needs updating only when its object's grid is the
            // very grid that changed.
            if ( fmtFormula.getReportObjectBeingFormatted().getGridObject() == gridGroupContext.getGridObject() )
                return true;

            return false;
        }

        /**
         * Update ast to reflect the change described by updateContext.
         * @param ast - ast containing function referencing an object.
         * @param updateContext - update context describing a change to an object.
         * @return an expressionNode list containing node that should replace ast.
         */
        @Override
        public ExpressionNodeList getUpdatableArguments( FunctionNode ast, FormulaTextUpdater.FunctionArgumentUpdateContext updateContext )
        {
            // Guards that the node really calls this function with exactly its one declared
            // argument before that argument is reused.
            CrystalAssert.assertTrue( ast.getName().equalsIgnoreCase( getIdentifier() ) );
            CrystalAssert.assertTrue( ast.size() == getArguments().length );

            // There is no new grid name to put into the function, so just replace it with the old one.

            ExpressionNodeList ret = new ExpressionNodeList();
            // The existing argument node is returned unchanged, so the formula text keeps its
            // original row or column name.
            ret.add( ast.get( 0 ) );
            return ret;
        }
    }

    /**
     * Get the set of updatable functions found in my factory.
     * @return an array of FunctionDefinitionWithUpdatableArguments
     */
    @Override
    public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getUpdatableFunctions()
    {
        // Returns the shared array itself, so callers must not write into it.
        return functions;
    }
}
