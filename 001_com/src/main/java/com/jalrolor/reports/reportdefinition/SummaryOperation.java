package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One shared instance exists per code, created in the static block. Callers compare with ==, and
 * no equals is shown, so identity decides equality here and in the HashSet built below.
 */
public final class SummaryOperation
{
    // sum
    public static final int h = 0;
    // average
    public static final int A = 1;
    // variance
    public static final int x = 2;
    // standard deviation
    public static final int do_ = 3;
    // maximum
    public static final int if_ = 4;
    // minimum
    public static final int F = 5;
    // count
    public static final int C = 6;
    // population variance
    public static final int t = 7;
    // population standard deviation
    public static final int else_ = 8;
    // distinct count
    public static final int b = 9;
    // correlation
    public static final int m = 10;
    // covariance
    public static final int r = 11;
    // weighted average
    public static final int g = 12;
    // median
    public static final int E = 13;
    // Pth percentile
    public static final int try_ = 14;
    // Nth largest
    public static final int w = 15;
    // Nth smallest
    public static final int y = 16;
    // mode
    public static final int long_ = 17;
    // Nth most frequent
    public static final int o = 18;
    // place holder operation
    public static final int case_ = 19;
    // no operation
    public static final int f = 20;
    public static final int v = 21;
    /**
     * These names do not follow the code constants above. The static block maps them: i is 0, j is
     * 1 and so on to void_ at 18, B is 19, int_ is 20 and new_ is 21.
     */
    public static final SummaryOperation i;
    public static final SummaryOperation j;
    public static final SummaryOperation e;
    public static final SummaryOperation l;
    public static final SummaryOperation s;
    public static final SummaryOperation n;
    public static final SummaryOperation z;
    public static final SummaryOperation k;
    public static final SummaryOperation D;
    public static final SummaryOperation a;
    public static final SummaryOperation d;
    public static final SummaryOperation for_;
    public static final SummaryOperation byte_;
    public static final SummaryOperation u;
    public static final SummaryOperation q;
    public static final SummaryOperation c;
    public static final SummaryOperation p;
    public static final SummaryOperation goto_;
    public static final SummaryOperation void_;
    public static final SummaryOperation B;
    public static final SummaryOperation new_;
    public static final SummaryOperation int_;
    // operations offered for every summarizable field
    private static final SummaryOperation[] char_;
    // operation code
    private int G;
    
    private SummaryOperation(final int code) {
        this.G = 0;
        this.G = code;
    }
    
    // operation for the given code
    public static final SummaryOperation a(final int code) {
        // An unknown code asserts and then returns a new instance. That instance never compares ==
        // to any shared one.
        switch (code) {
            case 0: {
                return SummaryOperation.i;
            }
            case 1: {
                return SummaryOperation.j;
            }
            case 2: {
                return SummaryOperation.e;
            }
            case 3: {
                return SummaryOperation.l;
            }
            case 4: {
                return SummaryOperation.s;
            }
            case 5: {
                return SummaryOperation.n;
            }
            case 6: {
                return SummaryOperation.z;
            }
            case 7: {
                return SummaryOperation.k;
            }
            case 8: {
                return SummaryOperation.D;
            }
            case 9: {
                return SummaryOperation.a;
            }
            case 10: {
                return SummaryOperation.d;
            }
            case 11: {
                return SummaryOperation.for_;
            }
            case 12: {
                return SummaryOperation.byte_;
            }
            case 13: {
                return SummaryOperation.u;
            }
            case 14: {
                return SummaryOperation.q;
            }
            case 15: {
                return SummaryOperation.c;
            }
            case 16: {
                return SummaryOperation.p;
            }
            case 17: {
                return SummaryOperation.goto_;
            }
            case 18: {
                return SummaryOperation.void_;
            }
            case 19: {
                return SummaryOperation.B;
            }
            // Code 20 maps to int_ and code 21 maps to new_, in the reverse of their declaration
            // order.
            case 20: {
                return SummaryOperation.int_;
            }
            case 21: {
                return SummaryOperation.new_;
            }
            default: {
                CrystalAssert.a(false);
                return new SummaryOperation(code);
            }
        }
    }
    
    // operation code
    public int a() {
        return this.G;
    }
    
    @Override
    public String toString() {
        switch (this.G) {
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
    public static Set a(final FieldDefinition fieldDefinition) {
        // A null field gives null, not an empty set. A field with i6() true or i3() false gives an
        // empty set.
        if (fieldDefinition == null) {
            return null;
        }
        // Adding a shared instance twice keeps one entry, so the overlap between the numeric list
        // and char_ does no harm.
        final Set<SummaryOperation> summaryOperations = new HashSet<SummaryOperation>();
        if (!fieldDefinition.i6() && fieldDefinition.i3()) {
            // Value types 0 to 7 get the numeric operations plus the common ones. Type 13 gets
            // count alone. Every other type gets the common operations only.
            switch (fieldDefinition.jb().int_()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    summaryOperations.add(SummaryOperation.i);
                    summaryOperations.add(SummaryOperation.j);
                    summaryOperations.add(SummaryOperation.e);
                    summaryOperations.add(SummaryOperation.l);
                    summaryOperations.add(SummaryOperation.d);
                    summaryOperations.add(SummaryOperation.for_);
                    summaryOperations.add(SummaryOperation.u);
                    summaryOperations.add(SummaryOperation.q);
                    summaryOperations.add(SummaryOperation.k);
                    summaryOperations.add(SummaryOperation.D);
                    summaryOperations.add(SummaryOperation.byte_);
                }
                default: {
                    summaryOperations.addAll(Arrays.asList(SummaryOperation.char_));
                    break;
                }
                // Sits after default in source order, but the switch still matches 13 here. It
                // stops before the common operations.
                case 13: {
                    summaryOperations.add(SummaryOperation.z);
                    break;
                }
            }
            return summaryOperations;
        }
        return summaryOperations;
    }
    
    /**
     * With allowAggregates, sum, average, maximum, minimum, count and distinct count pass. Without
     * it, only count and distinct count pass.
     */
    public static boolean a(final SummaryOperation summaryOperation, final boolean allowAggregates) {
        if (allowAggregates) {
            return summaryOperation == SummaryOperation.i || summaryOperation == SummaryOperation.j || summaryOperation == SummaryOperation.s || summaryOperation == SummaryOperation.n || summaryOperation == SummaryOperation.z || summaryOperation == SummaryOperation.a;
        }
        return summaryOperation == SummaryOperation.z || summaryOperation == SummaryOperation.a;
    }
    
    // true for correlation, covariance and weighted average
    public static boolean if_(final SummaryOperation summaryOperation) {
        switch (summaryOperation.G) {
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
    public static boolean a(final SummaryOperation summaryOperation) {
        // Codes 14, 15, 16 and 18: Pth percentile, Nth largest, Nth smallest and Nth most
        // frequent.
        switch (summaryOperation.G) {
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
    public static boolean a(final SummaryOperation summaryOperation, final int parameter) {
        // An operation that takes no parameter never has a valid one, whatever the value.
        if (!a(summaryOperation)) {
            return false;
        }
        switch (summaryOperation.G) {
            case 14: {
                // Both ends are inclusive. For example, 0 and 100 are valid percentiles.
                return parameter >= 0 && parameter <= 100;
            }
            case 15:
            case 16:
            case 18: {
                // Counting starts at 1, so 0 is rejected here even though it is valid for a
                // percentile. The upper limit is 100.
                return parameter >= 1 && parameter <= 100;
            }
            default: {
                return false;
            }
        }
    }
    
    // operation for the given name
    public static final SummaryOperation a(final String name) {
        // The match is exact and case-sensitive, and some operations accept two spellings. Apart
        // from "No Operation", these names differ from toString output, so toString does not
        // round-trip through this method. A null name throws from equals.
        if (name.equals("Sum")) {
            return SummaryOperation.i;
        }
        if (name.equals("Average")) {
            return SummaryOperation.j;
        }
        if (name.equals("Variance")) {
            return SummaryOperation.e;
        }
        if (name.equals("StandardDeviation") || name.equals("StdDev")) {
            return SummaryOperation.l;
        }
        if (name.equals("Maximum")) {
            return SummaryOperation.s;
        }
        if (name.equals("Minimum")) {
            return SummaryOperation.n;
        }
        if (name.equals("Count")) {
            return SummaryOperation.z;
        }
        if (name.equals("PopVariance") || name.equals("PopulationVariance")) {
            return SummaryOperation.k;
        }
        if (name.equals("PopStandardDeviation") || name.equals("PopulationStdDev")) {
            return SummaryOperation.D;
        }
        if (name.equals("DistinctCount")) {
            return SummaryOperation.a;
        }
        if (name.equals("Correlation")) {
            return SummaryOperation.d;
        }
        if (name.equals("Covariance")) {
            return SummaryOperation.for_;
        }
        if (name.equals("WeightedAverage")) {
            return SummaryOperation.byte_;
        }
        if (name.equals("Median")) {
            return SummaryOperation.u;
        }
        if (name.equals("PthPercentile")) {
            return SummaryOperation.q;
        }
        if (name.equals("NthLargest")) {
            return SummaryOperation.c;
        }
        if (name.equals("NthSmallest")) {
            return SummaryOperation.p;
        }
        if (name.equals("Mode")) {
            return SummaryOperation.goto_;
        }
        if (name.equals("NthMostFrequent")) {
            return SummaryOperation.void_;
        }
        if (name.equals("No Operation")) {
            return SummaryOperation.int_;
        }
        // The placeholder operation and code 21 have no name here, so they end up here too.
        throw new IndexOutOfBoundsException();
    }
    
    static {
        i = new SummaryOperation(0);
        j = new SummaryOperation(1);
        e = new SummaryOperation(2);
        l = new SummaryOperation(3);
        s = new SummaryOperation(4);
        n = new SummaryOperation(5);
        z = new SummaryOperation(6);
        k = new SummaryOperation(7);
        D = new SummaryOperation(8);
        a = new SummaryOperation(9);
        d = new SummaryOperation(10);
        for_ = new SummaryOperation(11);
        byte_ = new SummaryOperation(12);
        u = new SummaryOperation(13);
        q = new SummaryOperation(14);
        c = new SummaryOperation(15);
        p = new SummaryOperation(16);
        goto_ = new SummaryOperation(17);
        void_ = new SummaryOperation(18);
        B = new SummaryOperation(19);
        new_ = new SummaryOperation(21);
        int_ = new SummaryOperation(20);
        // The operations offered for every summarizable value type. None of them computes on the
        // values arithmetically.
        char_ = new SummaryOperation[] { SummaryOperation.s, SummaryOperation.n, SummaryOperation.z, SummaryOperation.a, SummaryOperation.goto_, SummaryOperation.c, SummaryOperation.p, SummaryOperation.void_ };
    }
}
