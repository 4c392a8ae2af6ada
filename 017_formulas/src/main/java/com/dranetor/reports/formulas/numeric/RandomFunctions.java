/*
 * Implements Rnd as two overloads, one with no argument and one with a seed, both backed by one
 * static generator. RndFunction.evaluate chooses among repeating the last value, reseeding, or
 * drawing the next value. The generator advances a multiplicative congruential state and shuffles
 * it through a 32-entry table, and it seeds itself from the clock on the first draw if no negative
 * argument has seeded it. Because the generator is static, every Rnd call shares one sequence.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

public class RandomFunctions
implements FormulaFunctionProvider {
    private static RandomFunctions instance = new RandomFunctions();
    /**
     * Index 0 is the no-argument overload and index 1 takes a seed, matching the cases in
     * getFunction.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{FormulaFunctionArguments.NO_ARGUMENTS, new FormulaFunctionArgumentDefinition[]{FormulaFunctionArguments.SEED}};
    private static RndFunction noArgRnd = new RndFunction(argumentLists[0]);
    private static RndFunction oneArgRnd = new RndFunction(argumentLists[1]);
    private static ParkMillerGenerator generator = new ParkMillerGenerator();

    private RandomFunctions() {
    }

    public static RandomFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        switch (index) {
            case 0: {
                return noArgRnd;
            }
            case 1: {
                return oneArgRnd;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    public int getFunctionCount() {
        return 2;
    }

    /**
     * Multiplicative congruential generator (computed with Schrage's method) whose output is shuffled through a table.
     */
    private static class ParkMillerGenerator {
        private final int TABLE_SIZE = 32;
        /**
         * Holds 32 earlier states; each draw reads one entry and puts the newest state in its
         * place.
         */
        long[] table = new long[32];
        private final long MULTIPLIER = 16807L;
        private final long MODULUS = Integer.MAX_VALUE;
        private final long QUOTIENT = 127773L;
        private final long REMAINDER = 2836L;
        private final double SCALE = 4.656612875245797E-10;
        private final long TABLE_DIVISOR = 67108864L;
        private final double MAX_UNIT = 0.99999988;
        /**
         * Zero means not yet seeded. After seeding it holds the last table entry drawn, which both
         * picks the next table slot and is scaled to give the returned value.
         */
        long seed = 0L;
        long current = 0L;

        public ParkMillerGenerator() {
        }

        public long nextState(long state) {
            long quotient = state / 127773L;
            // Schrage's split keeps each step in range. For example, state 127773 gives quotient 1
            // and 16807*0 - 2836 = -2836, and adding the modulus yields 2147480811.
            long result = 16807L * (state - 127773L * quotient) - 2836L * quotient;
            if (result < 0L) {
                result += Integer.MAX_VALUE;
            }
            return result;
        }

        public double reseed(double value) {
            int i;
            long newSeed = (long)Math.abs(value);
            // The sign and the fraction are dropped, so -5.7 seeds with 5. Zero, or a value at or
            // above the modulus, becomes 1, because a zero state would map to zero on every step.
            if (newSeed == 0L || newSeed >= Integer.MAX_VALUE) {
                newSeed = 1L;
            }
            this.seed = newSeed;
            // Forty steps run: the first eight are discarded, and the last 32 fill the table from
            // slot 31 down to 0.
            for (i = 39; i >= 0; --i) {
                this.seed = this.nextState(this.seed);
                if (i >= 32) continue;
                this.table[i] = this.seed;
            }
            this.current = this.seed;
            return this.nextValue();
        }

        public double nextValue() {
            if (this.seed == 0L) {
                // Clock milliseconds are reduced modulo the modulus and passed through one step
                // first, so the seed stays in range and varies between runs.
                this.reseed(this.nextState(System.currentTimeMillis() % Integer.MAX_VALUE));
            }
            this.current = this.nextState(this.current);
            // The seed is at most 2147483646, and 2147483646 / 67108864 is 31, so the index stays
            // within 0 to 31, as the assertion checks.
            int index = (int)(this.seed / 67108864L);
            Assertions.check(index >= 0 && index < 32);
            this.seed = this.table[index];
            this.table[index] = this.current;
            return this.toUnitInterval();
        }

        public double toUnitInterval() {
            double result = 4.656612875245797E-10 * (double)this.seed;
            Assertions.check(0.0 <= result && result <= 1.0);
            // The clamp keeps results below 1, so a seed at the top of the range never yields
            // exactly 1.0.
            if (result > 0.99999988) {
                result = 0.99999988;
            }
            return result;
        }
    }

    private static class RndFunction
    extends BaseFormulaFunction {
        public RndFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super("Rnd", "rnd", formulaFunctionArgumentDefinitionArray);
        }

        @Override
        public boolean allowCompileTimeEvaluation() {
            return false;
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // With no argument the default of 1.0 is positive, so a plain Rnd() always draws the
            // next value.
            double argument = 1.0;
            if (formulaValueReferenceArray.length == 1) {
                argument = ((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble();
            }
            // zero repeats the last value, a negative argument reseeds, otherwise the next value is drawn
            double result = argument == 0.0 ? generator.toUnitInterval() : (argument < 0.0 ? generator.reseed(argument) : generator.nextValue());
            return NumberValue.fromDouble(result);
        }
    }
}
