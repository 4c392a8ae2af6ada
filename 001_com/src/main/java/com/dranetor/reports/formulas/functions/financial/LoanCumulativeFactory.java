package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * <p>
 * A FormulaFunctionFactory class that manufactures functionality related functions.
 * </p>
 * 
 * <p>
 * Currently this factory manufactures and supports the following functions:
 * <li>
 * <ul>
 * CumIPMT
 * </ul>
 * <ul>
 * CumPRINC
 * </ul>
 * </li>
 * </p>
 * 
 * <p>
 * This class is a singleton instantiated via a static member.
 * </p>
 */

/*package*/class LoanCumulativeFactory implements FormulaFunctionFactory {

    private static final LoanCumulativeFactory instance = new LoanCumulativeFactory();

    /**
     * Private constructor, use getInstance() to get singleton instance.
     */
    private LoanCumulativeFactory() {
    }

    /**
     * Get the singleton instance of this functionality factory.
     * 
     * @return this class' singleton instance
     */
    public static LoanCumulativeFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.startPeriod, CommonArguments.endPeriod, CommonArguments.paymentType}};
    private static final String CUM_IPMT = "cumipmt";
    private static final String CUM_PRINC = "cumprinc";
    /**
     * evaluate compares identifiers with ==, so these must stay the same literals as the constants
     * above.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[]{new LoanCumulativeFactory.CumulativeFunction("CumIPMT", "cumipmt", argumentDefinitions[0]), new LoanCumulativeFactory.CumulativeFunction("CumPRINC", "cumprinc", argumentDefinitions[0])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return functionDefinitions[index];
    }

    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }


    /**
     * A member class that implements all variants of cumulative loan functions.
     * <p>
     * The function set is implemented by specifying information in the base class
     * constructor and providing an overloaded evaluation function.
     * </p>
     */
    private static class CumulativeFunction extends FormulaFunctionBase {

        public CumulativeFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] definitions) {
            super(name, identifier, definitions);
        }

        /**
         * Validate the arguments and return the result type.
         *
         * @throws FormulaFunctionCallException Thrown if the validation routine detects
         * illegal arguments or parameters for the function. The
         * exception is raised with appropriate details including the function call
         * position within the formula and details illegal value encountered.
         */
        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Rate must be strictly positive; a zero rate would also divide by zero in evaluate.
            if(references[0].getFormulaValue() != null && ((NumberValue)references[0].getFormulaValue()).getDouble() <= 0.0D) {
                throw new FormulaFunctionArgumentException("JRC00002316", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
            } else if(references[1].getFormulaValue() != null && Math.floor(((NumberValue)references[1].getFormulaValue()).getDouble()) <= 0.0D) {
                throw new FormulaFunctionArgumentException("JRC00002317", "", FormulaResources.getResources(), "ArgumentOutOfRange", 1);
            } else if(references[2].getFormulaValue() != null && Math.floor(((CurrencyValue)references[2].getFormulaValue()).getDouble()) <= 0.0D) {
                throw new FormulaFunctionArgumentException("JRC00002318", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            } else {
                if(references[3].getFormulaValue() != null) {
                    // Periods are whole numbers; start must be at least 1 after flooring.
                    double startPeriod = Math.floor(((NumberValue)references[3].getFormulaValue()).getDouble());
                    if(startPeriod < 1.0D) {
                        throw new FormulaFunctionArgumentException("JRC00002319", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                    }

                    if(references[4].getFormulaValue() != null) {
                        double endPeriod = Math.floor(((NumberValue)references[4].getFormulaValue()).getDouble());
                        // Start and end may be equal, giving a single period.
                        if(endPeriod < startPeriod) {
                            String[] names = new String[]{"endPeriod", "startPeriod"};
                            throw new FormulaFunctionArgumentException("JRC00002320", "", FormulaResources.getResources(), "BadOrder", names, 4);
                        }

                        // The end period may not exceed the floored total number of periods; the
                        // error names argument 1.
                        if(references[1].getFormulaValue() != null && endPeriod > Math.floor(((NumberValue)references[1].getFormulaValue()).getDouble())) {
                            throw new FormulaFunctionArgumentException("JRC00002321", "", FormulaResources.getResources(), "ArgumentOutOfRange", 1);
                        }
                    }
                }

                return FormulaValueType.currency;
            }
        }

        /**
         * Evaluate the formula value and return the result.
         *
         * @throws FormulaFunctionCallException Thrown if the validation routine detects
         * illegal arguments or parameters for the function. The
         * exception is raised with appropriate details including the function call
         * position within the formula and details illegal value encountered.
         */
        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(references, environment);
            double rate = ((NumberValue)references[0].getFormulaValue()).getDouble();
            double periods = Math.floor(((NumberValue)references[1].getFormulaValue()).getDouble());
            // The scaled double is floored to whole scaled units, and the result is returned with
            // fromScaledDouble to match.
            double presentValue = Math.floor(((CurrencyValue)references[2].getFormulaValue()).getScaledDouble());
            double startPeriod = Math.floor(((NumberValue)references[3].getFormulaValue()).getDouble());
            double endPeriod = Math.floor(((NumberValue)references[4].getFormulaValue()).getDouble());
            double paymentType = Math.floor(((NumberValue)references[5].getFormulaValue()).getDouble());
            double growth = Math.pow(1.0D + rate, periods);
            // paymentType of 1 means payments at the start of each period, dividing the payment by
            // 1 + rate; 0 means payments at period end.
            double typeFactor = 1.0D + rate * paymentType;
            // If compounding leaves growth at exactly 1.0, the payment formula would divide by
            // zero.
            if(growth == 1.0D) {
                throw new FormulaFunctionCallException("JRC00002322", "", FormulaResources.getResources(), "CompoundingInterestRateTooBig");
            } else {
                // Level payment for the loan; for example presentValue 1000, rate 0.1, 2 periods,
                // end-of-period gives growth 1.21 and payment 1000*1.21*0.1/0.21 ≈ 576.19.
                double payment = presentValue * growth * rate / typeFactor / (growth - 1.0D);
                double endBalanceTerm = presentValue * Math.pow(1.0D + rate, endPeriod) * rate / typeFactor - payment * (Math.pow(1.0D + rate, endPeriod) - 1.0D);
                double startBalanceTerm = presentValue * Math.pow(1.0D + rate, startPeriod - 1.0D) * rate / typeFactor - payment * (Math.pow(1.0D + rate, startPeriod - 1.0D) - 1.0D);
                double endTotal;
                // At the final period the total is taken directly from all payments less
                // principal, avoiding the balance formula.
                if(endPeriod == periods) {
                    endTotal = periods * payment - presentValue;
                } else {
                    endTotal = endBalanceTerm / rate + endPeriod * payment - presentValue;
                }

                double startTotal;
                // With start-of-period payments nothing has accrued before the first period, so
                // the opening total is zero.
                if(startPeriod == 1.0D && paymentType == 1.0D) {
                    startTotal = 0.0D;
                } else {
                    startTotal = startBalanceTerm / rate + (startPeriod - 1.0D) * payment - presentValue;
                }

                double result;
                if(this.getIdentifier() == "cumipmt") {
                    // Interest is the difference between the opening and closing cumulative
                    // totals; principal subtracts the payments made in the range from the
                    // difference.
                    result = startTotal - endTotal;
                } else {
                    result = endTotal - startTotal - (endPeriod - startPeriod + 1.0D) * payment;
                }

                return CurrencyValue.fromScaledDouble(result);
            }
        }
    }
}
