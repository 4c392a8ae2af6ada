/*
 * Provides the spreadsheet-style bond coupon functions CoupDayBS, CoupDays, CoupDaysNC and CoupNum
 * to the formula engine through a singleton factory that hands out a fixed table of function
 * definitions by index. One private function class serves all four names and switches on its
 * identifier in evaluate. evaluate first reruns validate, then finds the next coupon date, steps
 * one period back to get the previous one, and measures the days between coupon dates and the
 * settlement date under the chosen day-count basis. CoupNum counts whole coupon periods instead of
 * days.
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
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

/**
 * The file describes coupon calculation functions.
 *
 */
class CouponFactory implements FormulaFunctionFactory {

   /**
    * Eagerly created single instance; the private constructor keeps it the only one.
    */
   private static final CouponFactory INSTANCE = new CouponFactory();

   private CouponFactory() {}

   public static CouponFactory getInstance() { return INSTANCE; }

   /**
    * Index 0 is the three-argument form and index 1 adds the optional basis code as a fourth
    * argument, so evaluate and validate can tell the forms apart by args.length.
    */
   private static final FormulaFunctionArgumentDefinition[][] COUPON_ARGS = {
         { CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.frequency},
         { CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.frequency,
            CommonArguments.basis},
   };


   /**
    * The FunctionNameDefinition for COUPDAYBS function
    */
   private static final String COUPDAYBS_ID = "coupdaybs";

   /**
    * The FunctionNameDefinition for COUPDAYS function
    */
   private static final String COUPDAYS_ID = "coupdays";

   /**
    * The FunctionNameDefinition for COUPDAYSNC function
    */
   private static final String COUPDAYSNC_ID = "coupdaysnc";

   /**
    * The FunctionNameDefinition for COUPNUM function
    */
   private static final String COUPNUM_ID = "coupnum";


   /**
    * CoupDayBS, CoupDays and CoupDaysNC are each registered twice, once per argument list, which
    * makes the basis optional. CoupNum is registered only in the three-argument form, giving seven
    * entries in all. Overloads share one identifier string, and evaluate branches on that
    * identifier.
    */
   private static final FormulaFunctionDefinition[] FUNCTIONS = {
         new CouponFunction("CoupDayBS", COUPDAYBS_ID, COUPON_ARGS[0]),
         new CouponFunction("CoupDayBS", COUPDAYBS_ID, COUPON_ARGS[1]),
         new CouponFunction("CoupDays", COUPDAYS_ID, COUPON_ARGS[0]),
         new CouponFunction("CoupDays", COUPDAYS_ID, COUPON_ARGS[1]),
         new CouponFunction("CoupDaysNC", COUPDAYSNC_ID, COUPON_ARGS[0]),
         new CouponFunction("CoupDaysNC", COUPDAYSNC_ID, COUPON_ARGS[1]),
         new CouponFunction("CoupNum", COUPNUM_ID, COUPON_ARGS[0]),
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
    * Coupon functions.  
    */
   private static class CouponFunction extends FormulaFunctionBase {

      /**
       * The canonical name, identifier and argument list all go straight to the base class; the
       * class itself keeps no other state.
       */
      public CouponFunction(final String canonicalName,
                            final String identifier, 
                            final FormulaFunctionArgumentDefinition[] args) {
         super(canonicalName, identifier, args);
      }

      /**
       * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#validate(com.dranetor.reports.formulas.FormulaValueReference[],com.dranetor.reports.formulas.FormulaEnvironment)
       */
      public FormulaValueType validate(final FormulaValueReference[] args, 
                                       final FormulaEnvironment callingEnvironment)
            throws FormulaFunctionCallException {
         FormulaValue arg;

         DateValue settlementDate,maturityDate; 
         // Date order is checked only when both date values are already available; any null value
         // skips the check. evaluate calls this method again, so the checks still apply to the
         // values it computes with.
         if ((args[0].getFormulaValue() != null)&&(args[1].getFormulaValue() != null)) {
              arg = args[0].getFormulaValue();
              settlementDate = ((DateTimeValue) arg).getDateValue();
              arg = args[1].getFormulaValue();
              maturityDate = ((DateTimeValue) arg).getDateValue();
              // Equal dates are rejected as well as reversed ones. The trailing 1 matches the
              // position of the maturity date argument being reported.
              if (settlementDate.getCRDate() >= maturityDate.getCRDate()) {
                 throw new FormulaFunctionArgumentException("JRC00002313","",FormulaResources.getResources(),
                                                               "BadOrder",new String[]{"maturityDate","settlementDate"},
                                                               1);
              }
           }

          if (args[2].getFormulaValue() != null) {
             int frequency = ((NumberValue)args[2].getFormulaValue()).getInt();
             // Only annual, semiannual and quarterly coupons are accepted; any other whole number,
             // such as 3 or 12, is reported against argument 2.
             if (frequency != 1 && 
                 frequency != 2 &&
                 frequency != 4) {
              throw new FormulaFunctionArgumentException("JRC00002314","",FormulaResources.getResources(),"ArgumentOutOfRange",2);
           }
         }

         // The basis is checked only in the four-argument form, and only codes 0 through 4 pass.
         if ((args.length == 4) && (args[3].getFormulaValue() != null)) {
              int basis = ((NumberValue)args[3].getFormulaValue()).getInt();
              if ( basis < 0 || basis > 4) {
                 throw new FormulaFunctionArgumentException("JRC00002315","",FormulaResources.getResources(),
                     "ArgumentOutOfRange",3);
              }
           }

         // The declared result type is numeric whichever of the four functions this instance is.
         return FormulaValueType.number;
      }

      /**
       * 
       * @see com.dranetor.reports.formulas.FormulaFunctionDefinition#evaluate(com.dranetor.reports.formulas.FormulaValueReference[],com.dranetor.reports.formulas.FormulaEnvironment)
       */
      public FormulaValue evaluate(final FormulaValueReference[] args, 
                                   final FormulaEnvironment callingEnvironment)
            throws FormulaFunctionCallException {

         FormulaValue arg;

         // validate runs again here so that bad order, frequency or basis raises an argument
         // exception before any date arithmetic.
         validate(args, callingEnvironment);

         arg = args[0].getFormulaValue();
         DateValue settlementDate = ((DateTimeValue) arg).getDateValue();
         arg = args[1].getFormulaValue();
         DateValue maturityDate = ((DateTimeValue) arg).getDateValue();


         int frequency = ((NumberValue) args[2].getFormulaValue()).getInt();
         // With no basis argument the 30/360 US basis is used.
         DayCountBasis basis = DayCountBasis.US30360;

         if (args.length == 4) {
               arg = args[3].getFormulaValue();
               basis = DayCountBasis.forCode(((NumberValue) arg).getInt());
         }

         double[] result;
         // get the first coupon date
         int numberOfMonths = CouponSchedule.monthsPerPeriod(frequency);
         
         // The date returned with the false flag is treated as the next coupon date after
         // settlement. When the schedule yields null, the function returns null instead of a
         // number.
         DateValue nextCouponDate = CouponSchedule.couponDateBefore(settlementDate, maturityDate,
                                                                       numberOfMonths, false);
         if ( nextCouponDate == null ) {
            return null;
         }
         
         // The previous coupon date is the next one moved back one period in months, passed
         // through adjustToDayOf with the maturity date.
         DateValue previousCouponDate = 
                CouponSchedule.adjustToDayOf(maturityDate, 
                       DateTimeHelper.addInterval("m", 
                                 -numberOfMonths, nextCouponDate));
         
         double couponDays;
         // In each call to dayCountAndBasis below, element 0 of the result is taken as the day
         // count between the two dates and element 1 as the days in the year basis.
         if (this.getIdentifier() == COUPDAYS_ID) {
            result = CouponSchedule.dayCountAndBasis(previousCouponDate, 
                  nextCouponDate, basis);
            
            // Actual/actual uses the real number of days between the two coupon dates. Every other
            // basis uses a fixed share of the year, so a 360-day basis with quarterly coupons
            // gives 360 / 4 = 90.
            if ( basis == DayCountBasis.ACTUAL_ACTUAL ) {
               couponDays = result[0];
            } else {
               // divide the days of the year basis by the frequency
               couponDays = result[1]/frequency;
            }

         } else if (this.getIdentifier() == COUPDAYSNC_ID) {
            // Under 30/360 US the days to the next coupon are the fixed period length minus the
            // days already run. For example, semiannual with 40 days since the previous coupon
            // gives 360 / 2 - 40 = 140. Because frequency is 1, 2 or 4, the integer division is
            // exact.
            if ( basis == DayCountBasis.US30360 ) {
               result = CouponSchedule.dayCountAndBasis(previousCouponDate, 
                     settlementDate, basis);
               couponDays = 360/frequency - result[0];
            } else {
               // Other bases count directly from settlement to the next coupon date.
               result = CouponSchedule.dayCountAndBasis(settlementDate, 
                     nextCouponDate, basis);
               couponDays = result[0];               
            }
            
         } else if (this.getIdentifier() == COUPDAYBS_ID) {
            // Days from the previous coupon date up to settlement.
            result = CouponSchedule.dayCountAndBasis(previousCouponDate, 
                  settlementDate, basis);
            couponDays = result[0];
         } else if (this.getIdentifier() == COUPNUM_ID) {
            // Dates are turned into month counts (year * 12 + month), so only whole months matter
            // here, not days.
            int nd = nextCouponDate.getYear() * 12 + nextCouponDate.getMonth();
            int md = maturityDate.getYear() * 12 + maturityDate.getMonth();
            // Whole periods from the next coupon to maturity, plus one for the next coupon itself.
            // For example, 18 months apart with 6-month periods gives 18 / 6 + 1 = 4.
            int couponNumber = (md - nd)/numberOfMonths + 1;
            
            return NumberValue.fromDouble(couponNumber);
         } else {
            // Any other identifier trips the assertion and yields 0.
            CrystalAssert.ASSERT(false);
            couponDays = 0.0;
         }

          return NumberValue.fromDouble(couponDays);
      }
   }
}
