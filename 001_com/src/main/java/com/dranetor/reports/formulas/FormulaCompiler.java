package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;

import org.apache.log4j.Logger;

/**
 * Parses and optimizes the strings that hold the text of a formula. Calls the optimizer and
 * translator for the actual work, but provides some essential supporting services.
 *
 *
 */
class FormulaCompiler {
	private static final Logger LOG;

	// Initialization of static members
	static {
		LOG = Logger.getLogger("com.dranetor.reports.formulas.Compiler");
	}

	/** Type checker used by this compiler */
	final FormulaTypeChecker transformer;

	/** Simplifier used by this compiler */
	final Simplifier resolver;

	private final FormulaEnvironment environment;

	/** Constructor. */
	public FormulaCompiler(FormulaEnvironment environment) {
		this.environment = environment;
		transformer = new FormulaTypeChecker(this.environment);
		resolver = new Simplifier(this.environment, false);
	}

	/**
	 * Compile the formula of the environment given to this compiler.
	 */
	public void compile() throws FormulaException {
		FormulaInfo info = environment.getFormulaInfo();
		FormulaDefinitionBase defn = environment.getFormula();
		String desc = "Formula";
		// Custom function names are quoted with apostrophes in log messages.
		String marker = "";
		if (defn instanceof CustomFunctionDefinition) {
			desc = "Custom function";
			marker = "'";
		}
		if (LOG.isDebugEnabled()) {
			LOG
				.debug("Compiling "
					+ StringUtil.toLowerCaseEng(desc)
					+ " "
					+ marker
					+ defn.getFormulaForm()
					+ marker
					+ "...");
		}

		// The previous code is invalidated first, so a failure at any stage leaves no stale
		// compiled code.
		info.invalidate();
		ExpressionNode parsedFormula;
		try {
			// Parse the formula text into an expression node tree
			parsedFormula = FormulaParser.create(environment).parse();
			// Type-check the parsed tree
			ExpressionNode optimizedTree = transformer.typeCheckFormula(parsedFormula);
			// Simplify the checked tree into the code that is evaluated
			info.setExpression(resolver.simplify(optimizedTree));
			// Compiled code is stored and the definition notified only after parse, type check and
			// translation have all succeeded.
			defn.formulaInfoUpdated();
			if (LOG.isInfoEnabled()) {
				LOG.info(desc + " " + marker + defn.getFormulaForm() + marker + " compiled.");
			}
		} catch (FormulaException e) {
			// We failed to compile. Mark the formula invalid and rethrow the error.
			if (LOG.isInfoEnabled()) {
				LOG.info(desc
					+ " "
					+ marker
					+ defn.getFormulaForm()
					+ marker
					+ " did not compile: "
					+ e);
			}
			// Invalidated again before rethrowing, so the formula info is left invalid whichever
			// stage failed.
			info.invalidate();
			throw e;
		}
	}
}
