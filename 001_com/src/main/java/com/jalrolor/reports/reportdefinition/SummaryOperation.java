/*
 * Defines the fixed set of summary operations as shared instances, each carrying an integer code,
 * plus the rules about which operations fit which fields. The static block builds every constant
 * once, and fromCode and fromName map codes and names back to those same instances. Because equals
 * and hashCode are not overridden, callers compare operations with == and the HashSets built here
 * work by identity. getAvailableOperations and supportsValueType both go through
 * addOperationsForType, which picks operations by a base value type code. The remaining static
 * checks say whether an operation needs a second field or a parameter, what parameter range it
 * accepts and whether it can feed a percentage.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import com.jalrolor.reports.common.value.ValueType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class SummaryOperation
{
    // sum
    public static final int sumCode = 0;
    // average
    public static final int averageCode = 1;
    // variance
    public static final int sampleVarianceCode = 2;
    // standard deviation
    public static final int sampleStandardDeviationCode = 3;
    // maximum
    public static final int maximumCode = 4;
    // minimum
    public static final int minimumCode = 5;
    // count
    public static final int countCode = 6;
    // population variance
    public static final int populationVarianceCode = 7;
    // population standard deviation
    public static final int populationStandardDeviationCode = 8;
    // distinct count
    public static final int distinctCountCode = 9;
    // correlation
    public static final int correlationCode = 10;
    // covariance
    public static final int covarianceCode = 11;
    // weighted average
    public static final int weightedAverageCode = 12;
    // median
    public static final int medianCode = 13;
    // Pth percentile
    public static final int pthPercentileCode = 14;
    // Nth largest
    public static final int nthLargestCode = 15;
    // Nth smallest
    public static final int nthSmallestCode = 16;
    // mode
    public static final int modeCode = 17;
    // Nth most frequent
    public static final int nthMostFrequentCode = 18;
    // place holder operation
    public static final int placeHolderCode = 19;
    // no operation
    public static final int noOperationCode = 20;
    public static final int sortedValuesCode = 21;
    /**
     * The operations of the code constants above, one for each code from sum at 0 to sortedValues at 21; the static
     * block makes them.
     */
    public static final SummaryOperation sum;
    public static final SummaryOperation average;
    public static final SummaryOperation sampleVariance;
    public static final SummaryOperation sampleStandardDeviation;
    public static final SummaryOperation maximum;
    public static final SummaryOperation minimum;
    public static final SummaryOperation count;
    public static final SummaryOperation populationVariance;
    public static final SummaryOperation populationStandardDeviation;
    public static final SummaryOperation distinctCount;
    public static final SummaryOperation correlation;
    public static final SummaryOperation covariance;
    public static final SummaryOperation weightedAverage;
    public static final SummaryOperation median;
    public static final SummaryOperation pthPercentile;
    public static final SummaryOperation nthLargest;
    public static final SummaryOperation nthSmallest;
    public static final SummaryOperation mode;
    public static final SummaryOperation nthMostFrequent;
    public static final SummaryOperation placeHolder;
    /**
     * sortedValues is declared before noOperation although its code, 21, is the higher one; each
     * constant's code comes from its constructor argument, not from its declaration position.
     */
    public static final SummaryOperation sortedValues;
    public static final SummaryOperation noOperation;
    // operation a new summary takes when none is named
    public static final SummaryOperation STANDARD_DEFAULT;
    // operation a new summary of an array field takes when none is named
    public static final SummaryOperation ARRAY_DEFAULT;
    // operations offered for every summarizable field
    private static final SummaryOperation[] commonOperations;
    // operation code
    private int code;
    
    /**
     * Private, so the only instances are the constants made in the static block and the ones
     * fromCode makes for an unknown code.
     */
    private SummaryOperation(final int code) {
        this.code = 0;
        this.code = code;
    }
    
    // operation for the given code
    public static final SummaryOperation fromCode(final int code) {
        // Maps each code from 0 to 21 to its shared constant, so fromCode(op.getCode()) == op
        // holds for every constant; e.g. fromCode(9) returns distinctCount itself, not a copy.
        switch (code) {
            case 0: {
                return SummaryOperation.sum;
            }
            case 1: {
                return SummaryOperation.average;
            }
            case 2: {
                return SummaryOperation.sampleVariance;
            }
            case 3: {
                return SummaryOperation.sampleStandardDeviation;
            }
            case 4: {
                return SummaryOperation.maximum;
            }
            case 5: {
                return SummaryOperation.minimum;
            }
            case 6: {
                return SummaryOperation.count;
            }
            case 7: {
                return SummaryOperation.populationVariance;
            }
            case 8: {
                return SummaryOperation.populationStandardDeviation;
            }
            case 9: {
                return SummaryOperation.distinctCount;
            }
            case 10: {
                return SummaryOperation.correlation;
            }
            case 11: {
                return SummaryOperation.covariance;
            }
            case 12: {
                return SummaryOperation.weightedAverage;
            }
            case 13: {
                return SummaryOperation.median;
            }
            case 14: {
                return SummaryOperation.pthPercentile;
            }
            case 15: {
                return SummaryOperation.nthLargest;
            }
            case 16: {
                return SummaryOperation.nthSmallest;
            }
            case 17: {
                return SummaryOperation.mode;
            }
            case 18: {
                return SummaryOperation.nthMostFrequent;
            }
            case 19: {
                return SummaryOperation.placeHolder;
            }
            // Code 20 maps to noOperation and code 21 maps to sortedValues, in the reverse of their declaration
            // order.
            case 20: {
                return SummaryOperation.noOperation;
            }
            case 21: {
                return SummaryOperation.sortedValues;
            }
            default: {
                // An unknown code such as 22 or -1 reaches this assertion. If the call returns,
                // the code gets a new instance rather than a constant, so that instance is == to
                // none of them and is never in a set built by addOperationsForType.
                CrystalAssert.a(false);
                return new SummaryOperation(code);
            }
        }
    }
    
    // operation code
    public int getCode() {
        return this.code;
    }
    
    @Override
    public String toString() {
        // Gives a readable name for each code. These names differ from the ones fromName accepts:
        // code 3 prints as "standard deviation", while fromName wants "StandardDeviation" or
        // "StdDev". Only code 20's "No Operation" is the same in both.
        switch (this.code) {
            case 0: {
                return "sum";
            }
            case 1: {
                return "average";
            }
            case 2: {
                return "variance";
            }
            case 3: {
                return "standard deviation";
            }
            case 4: {
                return "maximum";
            }
            case 5: {
                return "minimum";
            }
            case 6: {
                return "count";
            }
            case 7: {
                return "population variance";
            }
            case 8: {
                return "population standard deviation";
            }
            case 9: {
                return "distinct count";
            }
            case 10: {
                return "correlation";
            }
            case 11: {
                return "covariance";
            }
            case 12: {
                return "weighted average";
            }
            case 13: {
                return "median";
            }
            case 14: {
                return "Pth percentile";
            }
            case 15: {
                return "Nth largest";
            }
            case 16: {
                return "Nth smallest";
            }
            case 17: {
                return "mode";
            }
            case 18: {
                return "Nth most frequent";
            }
            case 19: {
                return "place holder operation";
            }
            case 20: {
                return "No Operation";
            }
            default: {
                CrystalAssert.a(false, "SummaryOperation");
                return "";
            }
        }
    }
    
    // operations that can summarize the given field
    public static Set getAvailableOperations(final FieldDefinition fieldDefinition) {
        // A null field gives null, not an empty set. A blob field or one not evaluated while reading records gives an
        // empty set.
        if (fieldDefinition == null) {
            return null;
        }
        // Adding a shared instance twice keeps one entry, so the overlap between the numeric list
        // and commonOperations does no harm.
        final Set<SummaryOperation> summaryOperations = new HashSet<SummaryOperation>();
        // Both conditions must hold: the value type is not a blob, and the field is evaluated
        // while reading. Otherwise the set stays empty. The lookup then uses the base value type's
        // code rather than the value type itself.
        if (!fieldDefinition.getValueType().isBlob() && fieldDefinition.isEvaluatedWhileReading()) {
            addOperationsForType(fieldDefinition.getBaseValueType().getCode(), summaryOperations);
        }
        return summaryOperations;
    }

    // true when the operation can summarize values of the given type
    public static boolean supportsValueType(final SummaryOperation summaryOperation, final ValueType valueType) {
        // Unlike getAvailableOperations, a null argument gives false instead of null, and there is
        // no evaluated-while-reading check; only the blob test and the base type code decide.
        // Example: sum with a base type code of 13 yields false, since that code allows count
        // alone.
        if (summaryOperation == null || valueType == null || valueType.isBlob()) {
            return false;
        }
        final Set<SummaryOperation> summaryOperations = new HashSet<SummaryOperation>();
        addOperationsForType(valueType.getBaseType().getCode(), summaryOperations);
        return summaryOperations.contains(summaryOperation);
    }

    // adds the operations that can summarize values of the given type code
    private static void addOperationsForType(final int valueTypeCode, final Set<SummaryOperation> summaryOperations) {
        {
            // Codes 0 to 7 have no break, so they fall through into default and also receive
            // commonOperations: 11 + 8 = 19 operations in all. Code 13 gets count alone. Every
            // other code, including 8 to 12, gets only the eight common operations. placeHolder,
            // sortedValues and noOperation are added on no path, so supportsValueType is false for
            // them.
            switch (valueTypeCode) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    summaryOperations.add(SummaryOperation.sum);
                    summaryOperations.add(SummaryOperation.average);
                    summaryOperations.add(SummaryOperation.sampleVariance);
                    summaryOperations.add(SummaryOperation.sampleStandardDeviation);
                    summaryOperations.add(SummaryOperation.correlation);
                    summaryOperations.add(SummaryOperation.covariance);
                    summaryOperations.add(SummaryOperation.median);
                    summaryOperations.add(SummaryOperation.pthPercentile);
                    summaryOperations.add(SummaryOperation.populationVariance);
                    summaryOperations.add(SummaryOperation.populationStandardDeviation);
                    summaryOperations.add(SummaryOperation.weightedAverage);
                }
                // Reached directly for any code not listed and by fall-through from codes 0 to 7.
                // Its place before case 13 does not matter, because the switch jumps by value.
                default: {
                    summaryOperations.addAll(Arrays.asList(SummaryOperation.commonOperations));
                    break;
                }
                case 13: {
                    summaryOperations.add(SummaryOperation.count);
                    break;
                }
            }
        }
    }
    
    public static boolean canDoPercentage(final SummaryOperation summaryOperation, final boolean allowAggregates) {
        // With allowAggregates true, six operations qualify: sum, average, maximum, minimum, count
        // and distinct count. With it false, only count and distinct count do. A null operation
        // gives false either way.
        if (allowAggregates) {
            return summaryOperation == SummaryOperation.sum || summaryOperation == SummaryOperation.average || summaryOperation == SummaryOperation.maximum || summaryOperation == SummaryOperation.minimum || summaryOperation == SummaryOperation.count || summaryOperation == SummaryOperation.distinctCount;
        }
        return summaryOperation == SummaryOperation.count || summaryOperation == SummaryOperation.distinctCount;
    }
    
    // true for correlation, covariance and weighted average
    public static boolean requiresSecondField(final SummaryOperation summaryOperation) {
        // The operation must not be null, because its code field is read directly and a null
        // throws NullPointerException. Codes 10, 11 and 12 are correlation, covariance and
        // weighted average.
        switch (summaryOperation.code) {
            case 10:
            case 11:
            case 12: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    // true for operations that take a parameter
    public static boolean requiresParameter(final SummaryOperation summaryOperation) {
        // Codes 14, 15, 16 and 18 are Pth percentile, Nth largest, Nth smallest and Nth most
        // frequent. Mode, code 17, sits between them in the code order but takes no parameter. A
        // null operation throws NullPointerException here.
        switch (summaryOperation.code) {
            case 14:
            case 15:
            case 16:
            case 18: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    // checks the parameter range of an operation that takes one
    public static boolean isValidParameter(final SummaryOperation summaryOperation, final int parameter) {
        // An operation that takes no parameter is reported invalid for every value; e.g.
        // isValidParameter(sum, 0) is false.
        if (!requiresParameter(summaryOperation)) {
            return false;
        }
        switch (summaryOperation.code) {
            // Bounds are inclusive: a percentile accepts 0 to 100, so 0 and 100 pass and 101
            // fails.
            case 14: {
                return parameter >= 0 && parameter <= 100;
            }
            // N starts at 1 for the Nth operations: 0 fails, while 1 and 100 pass.
            case 15:
            case 16:
            case 18: {
                return parameter >= 1 && parameter <= 100;
            }
            // Not reached after the requiresParameter check, which admits only the four codes
            // above.
            default: {
                return false;
            }
        }
    }
    
    // operation for the given name
    public static final SummaryOperation fromName(final String name) {
        // Matching is exact and case-sensitive, and a null name throws NullPointerException.
        // Several operations accept two spellings, e.g. "StdDev" and "StandardDeviation", or
        // "PopVariance" and "PopulationVariance".
        if (name.equals("Sum")) {
            return SummaryOperation.sum;
        }
        if (name.equals("Average")) {
            return SummaryOperation.average;
        }
        if (name.equals("Variance")) {
            return SummaryOperation.sampleVariance;
        }
        if (name.equals("StandardDeviation") || name.equals("StdDev")) {
            return SummaryOperation.sampleStandardDeviation;
        }
        if (name.equals("Maximum")) {
            return SummaryOperation.maximum;
        }
        if (name.equals("Minimum")) {
            return SummaryOperation.minimum;
        }
        if (name.equals("Count")) {
            return SummaryOperation.count;
        }
        if (name.equals("PopVariance") || name.equals("PopulationVariance")) {
            return SummaryOperation.populationVariance;
        }
        if (name.equals("PopStandardDeviation") || name.equals("PopulationStdDev")) {
            return SummaryOperation.populationStandardDeviation;
        }
        if (name.equals("DistinctCount")) {
            return SummaryOperation.distinctCount;
        }
        if (name.equals("Correlation")) {
            return SummaryOperation.correlation;
        }
        if (name.equals("Covariance")) {
            return SummaryOperation.covariance;
        }
        if (name.equals("WeightedAverage")) {
            return SummaryOperation.weightedAverage;
        }
        if (name.equals("Median")) {
            return SummaryOperation.median;
        }
        if (name.equals("PthPercentile")) {
            return SummaryOperation.pthPercentile;
        }
        if (name.equals("NthLargest")) {
            return SummaryOperation.nthLargest;
        }
        if (name.equals("NthSmallest")) {
            return SummaryOperation.nthSmallest;
        }
        if (name.equals("Mode")) {
            return SummaryOperation.mode;
        }
        if (name.equals("NthMostFrequent")) {
            return SummaryOperation.nthMostFrequent;
        }
        if (name.equals("No Operation")) {
            return SummaryOperation.noOperation;
        }
        // Any other name throws IndexOutOfBoundsException, including "sum" in lower case or the
        // toString text "standard deviation". placeHolder and sortedValues have no name in this
        // method, so neither can be reached by name.
        throw new IndexOutOfBoundsException();
    }
    
    static {
        // Runs once when the class initializes and creates exactly one instance for each code from
        // 0 to 21. fromCode, fromName and the identity-based sets rely on these being the only
        // instances for those codes.
        sum = new SummaryOperation(0);
        average = new SummaryOperation(1);
        sampleVariance = new SummaryOperation(2);
        sampleStandardDeviation = new SummaryOperation(3);
        maximum = new SummaryOperation(4);
        minimum = new SummaryOperation(5);
        count = new SummaryOperation(6);
        populationVariance = new SummaryOperation(7);
        populationStandardDeviation = new SummaryOperation(8);
        distinctCount = new SummaryOperation(9);
        correlation = new SummaryOperation(10);
        covariance = new SummaryOperation(11);
        weightedAverage = new SummaryOperation(12);
        median = new SummaryOperation(13);
        pthPercentile = new SummaryOperation(14);
        nthLargest = new SummaryOperation(15);
        nthSmallest = new SummaryOperation(16);
        mode = new SummaryOperation(17);
        nthMostFrequent = new SummaryOperation(18);
        placeHolder = new SummaryOperation(19);
        sortedValues = new SummaryOperation(21);
        noOperation = new SummaryOperation(20);
        // The two defaults are aliases of existing constants, not new instances, so
        // STANDARD_DEFAULT == sum and ARRAY_DEFAULT == count.
        STANDARD_DEFAULT = SummaryOperation.sum;
        ARRAY_DEFAULT = SummaryOperation.count;
        // Must run after the constants it lists are assigned. The qualified names escape Java's
        // definite-assignment check, so placed earlier the array would hold nulls, and
        // addOperationsForType would add null to the sets.
        commonOperations = new SummaryOperation[] { SummaryOperation.maximum, SummaryOperation.minimum, SummaryOperation.count, SummaryOperation.distinctCount, SummaryOperation.mode, SummaryOperation.nthLargest, SummaryOperation.nthSmallest, SummaryOperation.nthMostFrequent };
    }
}
