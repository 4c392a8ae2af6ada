package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;

import org.apache.log4j.Logger;

/**
 * Compiles the formula of a <code>FormulaEnvironment</code>: parses it, validates
 * and simplifies the expression tree and stores the result in its
 * <code>FormulaInfo</code>.
 */
class Compiler {
	private static final Logger logger = Logger.getLogger(Compiler.class);
	private final FormulaEnvironment environment;
	final FormulaTypeChecker validator;
	final Simplifier simplifier;

	/**
	 * Creates a new <code>Compiler</code> from an existing <code>FormulaEnvironment</code>
	 * object.
	 */
	public Compiler(FormulaEnvironment env) {
		this.environment = env;
		validator = new FormulaTypeChecker(environment);
		// One validator and simplifier are built per compiler and reused for each compile of this
		// environment.
		simplifier = new Simplifier(environment, false);
	}

	/**
	 * Compiles the formula of the environment and sets the resulting expression tree
	 * in its <code>FormulaInfo</code>. On failure the <code>FormulaInfo</code> is
	 * invalidated and the exception is rethrown.
	 */
	public void compile() throws FormulaException {
		FormulaInfo formulaInfo = environment.getFormulaInfo();
		FormulaDefinitionBase formula = environment.getFormula();
		String prefix = "Formula";
		String quotes = "";

		if (formula instanceof CustomFunctionDefinition) {
			prefix = "Custom function";
			quotes = "'";
		}

		if (logger.isDebugEnabled())
			logger.debug("Compiling " + StringUtil.toLowerCaseEng(prefix) + " " + quotes +
					formula.getFormulaForm() + quotes + "...");
		// Invalidated before parsing so that, if anything throws, no stale expression tree from an
		// earlier compile stays visible.
		formulaInfo.invalidate();

		try {
			// get an initial expression tree from the formula text
			FormulaParser parser = FormulaParser.create(environment);
			ExpressionNode nodes = parser.parse();

			// validate the various parts of the expression prior to simplifying
			nodes = validator.typeCheckFormula(nodes);

			// simplify the expression tree
			nodes = simplifier.simplify(nodes);
			// The tree is stored only after all steps succeed, and formulaInfoUpdated is notified
			// only after it is stored.
			formulaInfo.setExpression(nodes);
			formula.formulaInfoUpdated();
			if (logger.isDebugEnabled())
				logger.debug(prefix + " " + quotes + formula.getFormulaForm() + quotes + " compiled.");

		} catch (FormulaException e) {
			if (logger.isInfoEnabled())
				logger.info(prefix + " " + quotes + formula.getFormulaForm() + quotes + " did not compile: " + e);
			// Invalidated again because a failure never leaves a tree set, and callers see the
			// exception unchanged.
			formulaInfo.invalidate();
			throw e;
		}
	}
}
