/*
 * Collects the singleton factories of the financial formula functions into one fixed array and
 * exposes it, under the identifier "Financial", through a single shared directory object. Callers
 * reach the directory through getInstance and read the factories from getFunctionFactoryList. The
 * array is built once, when this class is initialized, and building it also initializes each
 * listed factory class.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * <p>An entry provider for the formula functions which implement common
 * financial calculations.</p>
 *
 * <p>The implementation is spread over a number of factory classes in this
 * package.</p>
 *
 */
public class FinancialFunctionDirectory extends FunctionDirectoryWithFactories {

	/**
	 * Private, so the only instance is the one built in the static field below.
	 */
	private FinancialFunctionDirectory() {
	   
	}

	/** 
	 * The singular instance of this class.
	 */
	private static final FinancialFunctionDirectory instance = 
		new FinancialFunctionDirectory();

	/**
	 * Returns the singular instance of this provider.
	 * 
	 * @return the singular instance
	 */
	public static FinancialFunctionDirectory getInstance() {
		return instance;
	}

	@Override
	public String getIdentifier() {
		// The same literal is returned on every call, so this identifier names the whole financial
		// group.
		return "Financial";
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories#getFunctionFactoryList()
	 */
	@Override
	public FormulaFunctionFactory[] getFunctionFactoryList() {
		// Returns the static array itself rather than a copy, so every caller shares the same
		// entries.
		return functionFactoryList;
	}

	/**
	 * Static fields initialize in textual order, so this array is filled after instance is
	 * created. That order is harmless because the constructor is empty and the array is only read
	 * when getFunctionFactoryList runs. Each getter call here forces that factory class to
	 * initialize.
	 */
	private static final FormulaFunctionFactory[] functionFactoryList =
   {
		AccrintFunctionFactory.getInstance(),
		AccrintmFactory.getInstance(),
		AmortizationFactory.getInstance(),
		CouponFunctionFactory.getInstance(),
		CouponDateFunctionFactory.getInstance(),
	 	CumulativeFunctionFactory.getCumulativeFunctionFactory(),
	 	DecliningBalanceFunctionFactory.getInstance(),
	 	DdbFunctionFactory.getInstance(),
		Days360FunctionFactory.getDays360FunctionFactory(),
		DiscFactory.getInstance(),
	 	DollarFractionFunctionFactory.getInstance(),
		DurationFunctionFactory.getInstance(),
	 	EffectNominalFunctionFactory.getInstance(),
	 	FvFunctionFactory.getInstance(),
	 	FvScheduleFunctionFactory.getInstance(),
		IntRateFactory.getIntRateFactory(),
		IpmtFactory.getIpmtFactory(),
		IrrFactory.getIrrFactory(),
	 	IspmtFunctionFactory.getIspmtFactory(),
	 	MirrFunctionFactory.getMirrFactory(),
	 	NPerFunctionFactory.getInstance(),
	 	NpvFunctionFactory.getNpvFactory(),
		OddFunctionFactory.getOddFunctionFactory(),
		OddLFunctionFactory.getOddLFactory(),
	 	PmtFunctionFactory.getInstance(),
	 	PpmtFactory.getInstance(),
		PeriodicSecurityPriceFunctionFactory.getInstance(),
		PresentValueFunctionFactory.getInstance(),
		PriceDiscFunctionFactory.getPriceDiscFactory(),
		PriceMatFunctionFactory.getInstance(),
		YieldMatFactory.getInstance(),
	 	RateFactory.getRateFactory(),
		ReceivedFunctionFactory.getInstance(),
		RatioFunctionFactory.getInstance(),
	 	SlnSydFunctionFactory.getInstance(),
	 	TBillFunctionFactory.getTBillFunctionFactory(),
		XirrFunctionFactory.getInstance(),
	 	YearFracFactory.getYearFracFactory(),
		PeriodicSecurityYieldFunctionFactory.getInstance(),
		YieldDiscFactory.getInstance(),
		VdbFactory.getInstance(),
		XnpvFunctionFactory.getInstance()
	};

 }
