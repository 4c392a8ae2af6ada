/*
 * Computes YieldMat, the annual yield of a security that pays all its interest at maturity,
 * through a singleton factory offering the function with and without a basis argument. validate
 * checks whenever values are present that issue precedes settlement and settlement precedes
 * maturity, that the rate is non-negative, the price positive and the basis code in range.
 * evaluate reruns validate and gets three day counts from CouponSchedule under the chosen basis,
 * plus the days in the year basis. It compares what is received at maturity with what is paid at
 * settlement, both per unit of face value, and annualizes the gain over the days left.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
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
 * The file describes YIELDMAT function.
 *
 */
class YieldMatFactory implements FormulaFunctionFactory {

   /**
    * Single shared instance behind a private constructor.
    */
   private static final YieldMatFactory INSTANCE = new YieldMatFactory();

   private YieldMatFactory() {}

   public static YieldMatFactory getInstance() { return INSTANCE; }

   /**
    * Index 0 takes five arguments and index 1 adds the basis code as the sixth; args.length == 6
    * marks the longer form.
    */
   private static final FormulaFunctionArgumentDefinition[][] YIELDMAT_ARGS = {
         { CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.issueDate,
            CommonArguments.interestRate,
            CommonArguments.price },
         { CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.issueDate,
            CommonArguments.interestRate,
            CommonArguments.price,
            CommonArguments.basis },
   };


   /**
    * Both entries use the same name and identifier and differ only in the argument list.
    */
   private static final FormulaFunctionDefinition[] FUNCTIONS = { 
      new YieldMatFunction(YIELDMAT_ARGS[0]),
      new YieldMatFunction(YIELDMAT_ARGS[1]),
      };

   /**
    * 
    * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
    */
   public FormulaFunctionDefinition getFunctionInstance(int instanceNumber) { return FUNCTIONS[instanceNumber]; }

   /**
    * 
    * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
    */
   public int getNFunctionInstances() {return FUNCTIONS.length;}


   /**
    * Implementation of the YIELDMAT functions
    */
   private static class YieldMatFunction extends FormulaFunctionBase {

     
      /**
       * Name and identifier are fixed here, so the factory passes only the argument list.
       */
      public YieldMatFunction(FormulaFunctionArgumentDefinition[] args) {
         super("YieldMat",
               "yieldmat", 
               args);
      }

      /**
       * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[],com.dranetor.reports.formulas.FormulaEnvironment)
       */
      public FormulaValueType validate(final FormulaValueReference[] args, 
                                       final FormulaEnvironment callingEnvironment)
            throws FormulaFunctionCallException {
         
         
         // The date checks run only when all three dates have values.
         if ( (args[0].getFormulaValue() != null) && 
              (args[1].getFormulaValue() != null) &&
              (args[2].getFormulaValue() != null) ) {
         DateValue  settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
         DateValue  maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
         DateValue  issueDate = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
            // Settlement must be strictly before maturity, reported against argument 1.
            if (settlementDate.getCRDate() >= maturityDate.getCRDate()) {
              throw new FormulaFunctionArgumentException("JRC00002388","",
                    FormulaResources.getResources(),
                     "BadOrder",new String[]{"maturityDate","settlementDate"},
                    1);
            }
            // Issue must be strictly before settlement, reported against argument 0, the
            // settlement date. This also keeps the interest already accrued at settlement
            // non-negative.
            if (issueDate.getCRDate() >= settlementDate.getCRDate()) {
              throw new FormulaFunctionArgumentException("JRC00002389","",
                    FormulaResources.getResources(),
                     "BadOrder",new String[]{"settlementDate","issueDate"},
                    0);
            }
             
         }
          
         if (args[3].getFormulaValue() != null) {
              double rate = ((NumericValue)args[3].getFormulaValue()).getDouble();
            if (rate < 0) {
               throw new FormulaFunctionArgumentException("JRC00002390","",FormulaResources.getResources(),"ArgumentOutOfRange",3);
            }
            
         }
          
         if (args[4].getFormulaValue() != null) {
              double pr = ((NumericValue)args[4].getFormulaValue()).getDouble();
               // A zero price is rejected along with negative ones, since the price is part of the
               // divisor of the yield in evaluate.
               if (pr <= 0) {
               throw new FormulaFunctionArgumentException("JRC00002391","",FormulaResources.getResources(),"ArgumentOutOfRange",4);
            }
         }
          
         // Basis codes 0 through 4 pass, and only in the six-argument form.
         if (args.length == 6 && (args[5].getFormulaValue() != null)) {
              int basis = ((NumberValue)args[5].getFormulaValue()).getInt();
             if ( basis < 0 || basis > 4) {
               throw new FormulaFunctionArgumentException("JRC00002392","",FormulaResources.getResources(),"ArgumentOutOfRange",5);
            }
         }
            
         return FormulaValueType.number;
      }


      /* (non-Javadoc)
       * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#evaluate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
       */
      public FormulaValue evaluate(final FormulaValueReference[] args, 
      final FormulaEnvironment callingEnvironment)
            throws FormulaFunctionCallException {
         // Rerunning validate stops evaluate before the arithmetic when dates are out of order or
         // values are out of range.
         validate(args, callingEnvironment);
          
         DateValue  settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();          
         DateValue  maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
         DateValue  issueDate = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();          
         double rate = ((NumberValue)args[3].getFormulaValue()).getDouble();
         double price = ((NumericValue)args[4].getFormulaValue()).getDouble();
          
         // The 30/360 US basis applies when no basis argument is given.
         DayCountBasis basis = DayCountBasis.US30360;
         if ( args.length == 6)
              basis = DayCountBasis.forCode(((NumberValue)args[5].getFormulaValue()).getInt());
          
         // Element 0 of each result is the day count between the two dates, truncated to a whole
         // number here.
         double[] result = CouponSchedule.dayCountAndBasis(settlementDate, maturityDate, basis);
         int sm = (int) result[0];
          
         result = CouponSchedule.dayCountAndBasis(issueDate, settlementDate, basis);
         int is = (int) result[0];
         // Element 1 is the days in the year basis; it turns day counts into year fractions in the
         // formulas below.
         double issuedToFirstCpn = result[1];
          
         result = CouponSchedule.dayCountAndBasis(issueDate, maturityDate, basis);
         int im = (int) result[0];
          
         // Value at maturity per unit of face, 1 plus interest from issue to maturity, minus the
         // cost at settlement: price / 100 plus interest accrued from issue to settlement. With a
         // 360-day basis, 360 days issue to maturity, 90 issue to settlement, rate 0.06 and price
         // 99, this gives 1 + 0.06 - 0.99 - 0.015 = 0.055.
         double mat = 1 + im*rate/issuedToFirstCpn - price/100 -
                      is * rate / issuedToFirstCpn;
          
         // The gain is divided by the amount paid, then scaled by the year basis over the days
         // from settlement to maturity. Continuing the example with 270 days left: 0.055 / 1.005 *
         // 360 / 270 ≈ 0.0730.
         double yield = mat /
            (price/100 + is*rate/issuedToFirstCpn) * 
            (issuedToFirstCpn / sm);
          
         return NumberValue.fromDouble(yield);
      }

   }


}
