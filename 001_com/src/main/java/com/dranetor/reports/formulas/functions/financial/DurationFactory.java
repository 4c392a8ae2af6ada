/*
 * Computes bond duration (Duration) and modified duration (MDuration) for the formula engine
 * through a singleton factory that serves four function definitions, each name with and without
 * the optional basis argument. validate checks date order, non-negative coupon rate and yield,
 * frequency and basis whenever those values are present. evaluate reruns validate and gets the
 * coupon count and the fraction of the current period from CouponSchedule. It then sums present
 * values of the coupons and the redemption of 100, weights each by its time, and divides by the
 * total price. MDuration further divides that result by one plus the yield per period.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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
 * The file describes Macauley's duration functions.
 *
 */
class DurationFactory implements FormulaFunctionFactory {

   /**
    * Single shared instance; the private constructor prevents others.
    */
   private static final DurationFactory INSTANCE = new DurationFactory();

   private DurationFactory() {}

   public static DurationFactory getInstance() { return INSTANCE; }
   

   /**
    * Index 0 has five arguments and index 1 adds the basis code as a sixth; the code tests
    * args.length == 6 to detect the optional basis.
    */
   private static final FormulaFunctionArgumentDefinition[][] DURATION_ARGS = {
                        { CommonArguments.settlementDate,
                        CommonArguments.maturityDate,
                        CommonArguments.couponRate,
                        CommonArguments.yield,
                        CommonArguments.frequency},
                        { CommonArguments.settlementDate,
                        CommonArguments.maturityDate,
                        CommonArguments.couponRate,
                        CommonArguments.yield,
                        CommonArguments.frequency,
                        CommonArguments.basis},
      
   };


   /**
    * The FunctionNameDefinition for DURATION function
    */
   private static final String DURATION_ID = "duration";
   
   /**
    * The FunctionNameDefinition for MDURATION function
    */
   private static final String MDURATION_ID = "mduration";

   /**
    * Both names appear once per argument list, giving four entries. Duration and MDuration share
    * the same class and are told apart only by identifier at the end of evaluate.
    */
   private static final FormulaFunctionDefinition[] FUNCTIONS = { 
         new DurationFunction("Duration",
               DURATION_ID, DURATION_ARGS[0]),
         new DurationFunction("Duration",
               DURATION_ID, DURATION_ARGS[1]),
         new DurationFunction("MDuration",
               MDURATION_ID, DURATION_ARGS[0]),
         new DurationFunction("MDuration",
               MDURATION_ID, DURATION_ARGS[1])};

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
    * Implementation of the DURATION and MDURATION functions.
    */
   private static class DurationFunction extends FormulaFunctionBase {

      public DurationFunction(String canonicalName, 
                              String identifier, 
                              FormulaFunctionArgumentDefinition[] args) {
         
         super(canonicalName, identifier, args);
      }
      
      /**
       * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[],com.dranetor.reports.formulas.FormulaEnvironment)
       */
      public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment callingEnvironment)
            throws FormulaFunctionCallException {

         FormulaValue dateArg1, dateArg2;
         DateValue settlementDate;
         // The order check runs only when both dates have values. Equal dates are rejected as
         // well, reported against argument 1.
         if ( (args[0].getFormulaValue() != null) &&
              (args[1].getFormulaValue() != null) ) {
            dateArg1 = args[0].getFormulaValue();
            settlementDate = ((DateTimeValue) dateArg1).getDateValue();
            dateArg2 = args[1].getFormulaValue();
            DateValue maturityDate = ((DateTimeValue) dateArg2).getDateValue();
            if (maturityDate.getCRDate() <= settlementDate.getCRDate()) {
               throw new FormulaFunctionArgumentException("JRC00002351","",FormulaResources.getResources(),"BadOrder",new String[]{"maturityDate","settlementDate"},1);
            }
         }
         
       
         // One variable is reused for both the coupon rate and the yield checks.
         NumberValue numericValue = null;

         if (args[2].getFormulaValue() != null) {
            numericValue = (NumberValue)args[2].getFormulaValue();

            // Negative coupon rates are rejected; zero is allowed and simply drops the coupon
            // terms.
            if (numericValue.getDouble() < 0) {
               throw new FormulaFunctionArgumentException("JRC00002352","",FormulaResources.getResources(),"ArgumentOutOfRange",2);
            }
            
         }

         if (args[3].getFormulaValue() != null) {
            numericValue = (NumberValue)args[3].getFormulaValue();

            // Yield may be zero; evaluate has a separate branch for that case.
            if (numericValue.getDouble() < 0) {
               throw new FormulaFunctionArgumentException("JRC00002353","",FormulaResources.getResources(),"ArgumentOutOfRange",3);
            }
            
         }

         if (args[4].getFormulaValue() != null) {
            int frequency = ((NumberValue)args[4].getFormulaValue()).getInt();
             // Frequency must be 1, 2 or 4 payments a year.
             if (frequency != 1 && 
                 frequency != 2 &&
                 frequency != 4) {
              throw new FormulaFunctionArgumentException("JRC00002354","",FormulaResources.getResources(),"ArgumentOutOfRange",4);
           }
         }

         // Basis codes 0 through 4 are accepted, and only in the six-argument form.
         if ((args.length == 6) && (args[5].getFormulaValue() != null)) {
            int basis = ((NumberValue)args[5].getFormulaValue()).getInt();
            if ( basis < 0 || basis > 4) {
               throw new FormulaFunctionArgumentException("JRC00002355","",FormulaResources.getResources(),"ArgumentOutOfRange",5);
            }
         }
         
         return FormulaValueType.number;

      }
            
      /**
       * 
       * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#evaluate(com.dranetor.reports.formulas.FormulaValueReference[],com.dranetor.reports.formulas.FormulaEnvironment)
       */
      public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment callingEnvironment)
            throws FormulaFunctionCallException {
         
         FormulaValue arg;
         
         // validate runs before the numbers are read, so evaluate never proceeds with reversed
         // dates or out-of-range arguments.
         validate(args, callingEnvironment);
         
         arg = args[0].getFormulaValue();
         DateValue settlementDate = ((DateTimeValue) arg).getDateValue();
         arg = args[1].getFormulaValue();
         DateValue maturityDate = ((DateTimeValue) arg).getDateValue();
         
         arg = args[2].getFormulaValue();
         double couponRate = ((NumberValue) arg).getDouble();
         
         arg = args[3].getFormulaValue();
         double yield = ((NumberValue) arg).getDouble();
         
         arg = args[4].getFormulaValue();
         int frequency = ((NumberValue) arg).getInt();
         // Without a basis argument the 30/360 US basis applies.
         DayCountBasis basis = DayCountBasis.US30360;
         
         if (args.length == 6) {
           arg = args[5].getFormulaValue();
           basis = DayCountBasis.forCode(((NumberValue) arg).getInt());
         }
         

         // Yield per coupon period. For example, a yield of 0.08 paid semiannually gives 0.04.
         double yf = yield/frequency;
         
         // retrieve the coupon number and the fraction of the coupon period
         // between the settlement and the effective coupon date
         double[] result = CouponSchedule.couponPeriodFraction(settlementDate,
                                                              maturityDate,
                                                              frequency,
                                                              basis,
                                                              false); 
         
         // zNext is one minus the period fraction from result[0]. It sets how far the cash-flow
         // times are shifted from whole periods.
         double nextCouponDayFraction = result[0];
         int couponNumber = (int) result[1];
         double zNext = 1.0 - nextCouponDayFraction;
         
         double t,t1;
         // y is the growth factor for one period, so 1 / y is the per-period discount factor used
         // in the sums below.
         double y = 1.0 + yf;
         // At zero yield y is exactly 1, so the geometric-series formulas below would divide by
         // zero. Plain sums replace them: t is the undiscounted coupon total, and t1 = 1 + 2 + ...
         // + n = n(n+1)/2, which is exact in integer arithmetic because n(n+1) is always even. For
         // n = 2, t1 is 3.
         if (yield == 0.0) {
           t = 100.0 * couponRate / frequency * couponNumber;
           t1 = couponNumber * (couponNumber + 1) / 2;
         } else {
           // 100 * couponRate / frequency is the coupon per period per 100 face. The bracket is
           // the closed form of the sum of (1/y)^k for k = 1..n: the full series from k = 0 minus
           // its first term of 1. It is then shifted by y^(1 - zNext).
           t = 100.0 * couponRate / frequency *
              Math.pow(y, 1.0 - zNext)*
              (((1.0 - Math.pow(1.0 / y, couponNumber + 1)) / 
                (1.0 - 1.0 / y)) - 1);
           
           // Closed form of the sum of k * (1/y)^k for k = 1..n, the time-weighted discount sum.
           // It reduces to n(n+1)/2 as y approaches 1, matching the zero-yield branch.
           t1 = (couponNumber + 1) / Math.pow(y, couponNumber + 1) / 
              (1.0 / y - 1.0) + 
              (1.0 - Math.pow(1.0 / y, couponNumber + 1)) / 
              Math.pow(1.0 - 1.0 / y, 2.0) / y;
         }
         // Present value of the redemption of 100, discounted over n - 1 + zNext periods.
         double p = 100.0 / Math.pow(y,couponNumber - 1 + zNext);
         // The time-weighted present values of the redemption and coupons are divided by the total
         // present value p + t, giving a duration in periods. Dividing by frequency converts that
         // to years.
         double ans = (p * (zNext + couponNumber - 1.0) +
                      t * (zNext - 1.0) +
                      (100.0 * couponRate / frequency) *
                      Math.pow(y, (1.0 - zNext)) * t1) /
                      (p + t) / frequency;
         
         // Duration returns the value as is. MDuration divides it by one plus the periodic yield.
         if (this.getIdentifier()==DURATION_ID) {
           return NumberValue.fromDouble(ans);
         } else {
           CrystalAssert.ASSERT(this.getIdentifier()==MDURATION_ID);
           return NumberValue.fromDouble(ans / y);
         }
           
      }

   }



}
