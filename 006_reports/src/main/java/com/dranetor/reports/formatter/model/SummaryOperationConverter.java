/*
 * Translates a definition-side summary operation into the matching IRCMSummaryOperation constant
 * by its integer code.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryOperation;
import com.dranetor.reports.reportdefinition.Comparator2;

final class SummaryOperationConverter extends IRCMSummaryOperation
{

    private SummaryOperationConverter(int i)
    {
        super(i);
    }



    /**
     * The argument must be non-null, as getCode is called on it directly.
     */
    static public IRCMSummaryOperation fromSummaryOperation (Comparator2 sumOper)
    {
        // Codes 0 to 19 map one to one onto constants in the listed order; for example a code of
        // 13 returns median and 19 returns placeHolderOperation.
        switch(sumOper.getCode())
        {
        case 0:   return IRCMSummaryOperation.sum;
        case 1:   return IRCMSummaryOperation.average;
        case 2:   return IRCMSummaryOperation.variance;
        case 3:   return IRCMSummaryOperation.standardDeviation;
        case 4:   return IRCMSummaryOperation.maximum;
        case 5:   return IRCMSummaryOperation.minimum;
        case 6:   return IRCMSummaryOperation.count;
        case 7:   return IRCMSummaryOperation.popVariance;
        case 8:   return IRCMSummaryOperation.popStandardDeviation;
        case 9:   return IRCMSummaryOperation.distinctCount;
        case 10:  return IRCMSummaryOperation.correlation;
        case 11:  return IRCMSummaryOperation.covariance;
        case 12:  return IRCMSummaryOperation.weightedAvg;
        case 13:  return IRCMSummaryOperation.median;
        case 14:  return IRCMSummaryOperation.percentile;
        case 15:  return IRCMSummaryOperation.nthLargest;
        case 16:  return IRCMSummaryOperation.nthSmallest;
        case 17:  return IRCMSummaryOperation.mode;
        case 18:  return IRCMSummaryOperation.nthMostFrequent;
        case 19:  return IRCMSummaryOperation.placeHolderOperation;
        // Any other code fails an assertion check whose message includes the operation's toString;
        // if that check returns, control leaves the switch and the method answers unknown rather
        // than null.
        default:
            CrystalAssert.check( false, "RCMSummaryOperation - unknown SummaryOperation: " + sumOper.toString() );
        }
        return IRCMSummaryOperation.unknown;
    }

}
