/*
 * Provides the random-number function in two overloads, one with no argument and one taking a
 * seed, both backed by one static generator whose state persists across every call. evaluate
 * treats a missing argument as 1.0. A positive value draws the next number, zero rescales the
 * current state without advancing it, and a negative value reseeds from its magnitude. The
 * generator keeps a 32-slot shuffle table and seeds itself from the clock the first time nextValue
 * finds current still zero.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

public class RndFunctionFactory implements FormulaFunctionFactory
{
    private static RndFunctionFactory instance;
    
    private RndFunctionFactory() {
    }
    
    public static RndFunctionFactory getInstance() {
        return RndFunctionFactory.instance;
    }
    
    @Override
	public FormulaFunctionDefinition getFunctionInstance(final int indexWithinGroup) {
        // Index 0 is the no-argument overload and index 1 the seeded one; any other index throws
        // IndexOutOfBoundsException.
        switch (indexWithinGroup) {
            case 0: {
                return RndFunctionFactory.noArgumentFunction;
            }
            case 1: {
                return RndFunctionFactory.seededFunction;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    @Override
	public int getNFunctionInstances() {
        return 2;
    }
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    private static RndFunction seededFunction;
    private static RndFunction noArgumentFunction;
    private static RandomNumberGenerator generator;
    
    static {
        RndFunctionFactory.instance = new RndFunctionFactory();
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { CommonArguments.noArguments, { CommonArguments.seed } };
        RndFunctionFactory.seededFunction = new RndFunction(RndFunctionFactory.argumentDefinitions[1]);
        RndFunctionFactory.noArgumentFunction = new RndFunction(RndFunctionFactory.argumentDefinitions[0]);
        RndFunctionFactory.generator = new RandomNumberGenerator();
    }
    
    private static class RndFunction extends FormulaFunctionBase
    {
        public RndFunction(final FormulaFunctionArgumentDefinition[] definitions) {
            super("Rnd", "rnd", definitions);
        }
        
        @Override
		public boolean allowCompileTimeEvaluation() {
            return false;
        }
        
        @Override
		public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            return FormulaValueType.number;
        }
        
        @Override
		public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            double value = 1.0;
            if (args.length == 1) {
                value = ((NumberValue)args[0].getFormulaValue()).getDouble();
            }
            // For example, Rnd(-5) reseeds with 5 and returns the first number of that sequence,
            // Rnd(0) returns the current state as a fraction, and Rnd(3) or Rnd() advances the
            // sequence.
            final double result = (value == 0.0) ? RndFunctionFactory.generator.toFraction() : ((value < 0.0) ? RndFunctionFactory.generator.reseed(value) : RndFunctionFactory.generator.nextValue());
            return NumberValue.fromDouble(result);
        }
    }
    
    // Multiplicative congruential generator (Schrage's method) with a shuffle table.
    private static class RandomNumberGenerator
    {
        private final int tableSize = 32;
        long[] table = new long[32];
        private final long multiplier = 16807L;
        private final long modulus = 2147483647L;
        private final long quotient = 127773L;
        private final long remainder = 2836L;
        private final double scale = 4.656612875245797E-10;
        private final long shiftDivisor = 67108864L;
        private final double maxValue = 0.99999988;
        long current;
        long lastValue;
        
        public RandomNumberGenerator() {
            this.current = 0L;
            this.lastValue = 0L;
        }
        
        public long advanceSeed(final long seed) {
            final long q = seed / 127773L;
            // Computes 16807 * seed mod 2147483647 without forming the full product, because
            // 127773 and 2836 are the quotient and remainder of 2147483647 / 16807. For example,
            // seed 1 gives 16807, and seed 127773 gives -2836, which wraps to 2147480811.
            long nextSeed = 16807L * (seed - q * 127773L) - 2836L * q;
            if (nextSeed < 0L) {
                nextSeed += 2147483647L;
            }
            return nextSeed;
        }
        
        public double reseed(final double value) {
            // A seed of zero, or one at or above the modulus, is replaced by 1, so a reseed with
            // -0.5 starts from 1.
            final long seed = (long)Math.abs(value);
            if (seed != 0L && seed < 2147483647L) {
                this.current = seed;
            }
            else {
                this.current = 1L;
            }
            // The loop advances 40 times: the first 8 results are discarded and the remaining 32
            // fill table[31] down to table[0], so on exit current equals table[0].
            for (int i = 39; i >= 0; --i) {
                this.current = this.advanceSeed(this.current);
                if (i < 32) {
                    this.table[i] = this.current;
                }
            }
            this.lastValue = this.current;
            return this.nextValue();
        }
        
        public double nextValue() {
            if (this.current == 0L) {
                this.reseed(this.advanceSeed(System.currentTimeMillis() % 2147483647L));
            }
            this.lastValue = this.advanceSeed(this.lastValue);
            // current is below 2147483647, so dividing by 67108864 gives 0 to 31, a valid slot;
            // the value in that slot becomes the output and is replaced by the newly advanced
            // lastValue.
            final int i = (int)(this.current / 67108864L);
            CrystalAssert.assertTrue(i >= 0 && i < 32);
            this.current = this.table[i];
            this.table[i] = this.lastValue;
            return this.toFraction();
        }
        
        public double toFraction() {
            // The factor is about 1 / 2147483647 and maps current onto 0..1, with results above
            // 0.99999988 capped; before any seeding current is 0, so this returns 0.0.
            double value = 4.656612875245797E-10 * this.current;
            CrystalAssert.assertTrue(0.0 <= value && value <= 1.0);
            if (value > 0.99999988) {
                value = 0.99999988;
            }
            return value;
        }
    }
}
