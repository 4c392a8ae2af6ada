/*
 * Compiles the formula held by a FormulaEnvironment in three stages: the parser builds an untyped
 * tree, FormulaTypeChecker turns it into a typed tree, and FormulaValidator checks it before the
 * result is stored in the FormulaInfo and the formula is told of the update. The FormulaInfo is
 * invalidated first and again on any FormulaException, so a failed compile leaves no runnable
 * expression behind, and the exception is rethrown to the caller.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;

import org.apache.log4j.Logger;

class FormulaCompiler
{
    private static final Logger LOG = Logger
        .getLogger("com.dranetor.reports.formulas.Compiler");

    private final FormulaEnvironment environment;
    final FormulaTypeChecker transformer;
    final FormulaValidator validator;

    public FormulaCompiler(FormulaEnvironment env)
    {
        environment = env;
        transformer = new FormulaTypeChecker(environment);
        validator = new FormulaValidator(environment, false);
    }

    public void compile() throws FormulaException
    {
        FormulaInfo formulaInfo = environment.getFormulaInfo();
        FormulaDefinitionBase formula = environment.getFormula();

        // Custom functions are logged with their name in single quotes, e.g. Custom function
        // 'name' compiled.
        String category = "Formula";
        String quoteMark = "";
        if (formula instanceof CustomFunctionDefinition)
        {
            category = "Custom function";
            quoteMark = "'";
        }

        if (LOG.isDebugEnabled())
            LOG.debug("Compiling "
                + StringUtil.toLowerCaseEng(category)
                + " "
                + quoteMark
                + formula.getFormulaForm()
                + quoteMark
                + "...");

        formulaInfo.invalidate();
        // Make invalid on error to ensure no attempt is made at execution when
        // there's a problem.

        try
        {
            ExpressionNode untyped = FormulaParser.createParser(environment).parse();

            ExpressionNode typed = transformer.checkFormula(untyped);

            ExpressionNode valid = validator.validate(typed);

            // Stored only after all three stages have succeeded.
            formulaInfo.setExpression(valid);
            formula.formulaInfoUpdated();

            if (LOG.isInfoEnabled())
                LOG.info(category + " " + quoteMark + formula.getFormulaForm() + quoteMark
                    + " compiled.");
        }
        catch (FormulaException e)
        {
            if (LOG.isInfoEnabled())
                LOG.info(category + " " + quoteMark + formula.getFormulaForm() + quoteMark
                    + " did not compile: " + e);

            formulaInfo.invalidate();

            throw e;
        }
    }
}
