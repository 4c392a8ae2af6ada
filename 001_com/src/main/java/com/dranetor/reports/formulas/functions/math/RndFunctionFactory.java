package com.dranetor.reports.formulas.functions.math;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 *
 * Math Function Directory - Rnd() and Rnd(n) math functions.
 */
public class RndFunctionFactory implements FormulaFunctionFactory
{
    private static RndFunctionFactory INSTANCE = new RndFunctionFactory();

    //not meant to be instantiated.
    private RndFunctionFactory(){}

    public static RndFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Rnd() and Rnd(n) are two separate definitions. evaluate tells them apart by the argument
     * count.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        CommonArguments.noArguments,    // signature 1 - Rnd()
        new FormulaFunctionArgumentDefinition[]     // signature 2 - Rnd(n)
        {
            CommonArguments.seed
        }
    };

    private static RndFunction NO_ARG_FUNCTION = new RndFunction(ARGUMENTS[0]);
    private static RndFunction SEEDED_FUNCTION = new RndFunction(ARGUMENTS[1]);

    private static class RndFunction extends FormulaFunctionBase
    {
        public RndFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("Rnd", "rnd", args);
        }

        /* Rnd is never evaluated at compile time. */
        public boolean allowCompileTimeEvaluation(FormulaValueReference[] args, FormulaEnvironment environ)
        {
            // The result depends on the generator state, so a call cannot be folded into a
            // constant when the formula is compiled.
            return false;
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            return FormulaValueType.number;     // returns a number
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            //
            // Compute the result
            //
            double seed = 1.0;
            if (args.length == 1) {
                seed = (((NumberValue)args[0].getFormulaValue()).getDouble());
            }

            double result;
            // a zero seed returns the most recent random value again
            if (seed == 0.0) {
                result = GENERATOR.toUnitDouble();
            }
            else if (seed < 0.0) {
                // makes the sequence repeatable on the same machine
                result = GENERATOR.seed(seed);
            }
            else {
                result = GENERATOR.nextRandom();
            }

            return NumberValue.fromDouble(result);
        }
    }

    //
    // interface FunctionFactory
    //

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        switch (id)
        {
            case 0:
                return NO_ARG_FUNCTION;
            case 1:
                return SEEDED_FUNCTION;
            default:
                throw new IndexOutOfBoundsException();
        }
    }


    public int getNFunctionInstances()
    {
        return 2;
    }

    //
    // AND START THE RANDOM GENERATOR LOGIC
    //

    /**
     * Linear Congruential generator (LCG), augmented with a shuffle table.
     * Output of LCG's is permuted through table to improve randomness.
     * All integer arithmetic is done with longs.
     */

    private static class RandomGenerator
    {
        private final int TABLE_SIZE = 32;
        long shuffleTable[] = new long[TABLE_SIZE];
        private final long MULTIPLIER = 16807;
        /**
         * This is 2^31 - 1 = 2147483647, so every state lies in the range 1..MODULUS-1.
         */
        private final long MODULUS = ( (long)1<<31 ) -1 ;
        /**
         * QUOTIENT and OFFSET let nextSeed compute MULTIPLIER * seed mod MODULUS without overflow.
         * 16807 * 127773 + 2836 = MODULUS.
         */
        private final long QUOTIENT = 127773;       // Qutient = MODULUS div MULTPLIER
        private final long OFFSET = 2836;           // Offset =  MODULUS mod MULTPLIER
        private final double SCALE = 1.0 / MODULUS; // Scale = 1/MODULUS, the last calculation before the seed is returned, and returned expressed in a range of 0 - 1.0 exclusive. (note: MODULUS is exclusive)
        /**
         * 2^26. A state below 2^31 divided by this gives 0..31, one shuffle-table slot each.
         */
        private final long DIVISOR = 64L * 1024*1024;
        /**
         * The output is clamped here so that a result can never round to 1.0.
         */
        private final double MAX_VALUE = 0.99999988;

        /**
         *State is the prior value of the seed calculation, and is the value returned to the call done. It is initialized to zero to ensure the random generator has been seeded before use.
         */
        long state = 0;

        /**
         * LastValue is the most recent, unnormalized value of the seed calculation
         */
        long lastValue = 0;

        /**
         * nextSeed computes the next unnormalized value of the LCG
         */
        public long nextSeed( long lastSeed )
        {
            long result, quotient;

            quotient = lastSeed / QUOTIENT;
            // This is Schrage's method. For any lastSeed in range, the result is congruent to
            // 16807 * lastSeed mod MODULUS and lies within (-MODULUS, MODULUS), so a single
            // correction is enough.
            result = MULTIPLIER * (lastSeed - quotient * QUOTIENT) - quotient * OFFSET;
            if ( result < 0 ) {
                result += MODULUS;
            }
            return result;
        }

       /** The Seed method seeds the most recent state of the generator, updates the shuffle table based on the new seed, and calculates the first random value based on the new seed.*/
       /**
        * Seeds first call to the Random generator.  Passed an argument to
        * initialize the random number generator.
        * <P>
        * @param libSeed the first state of the random generator
        * @return the first value of the random generator
        */
        public double seed ( double libSeed )
        {
            int j;

            long seed = (long)Math.abs(libSeed);

            // A seed of 0 would stay 0 forever, and a seed of MODULUS or more is out of range, so
            // both fall back to 1. Fractions are truncated by the cast.
            if ( seed != 0 && seed < MODULUS )  {
                state = seed;
            } else {
                state = 1;
            }

            //
            // Priming the shuffle table.  Load the shuffleTable after
            // discarding 8 'warm-up' values.
            //
            for ( j=39; j >= 0; j--)
            {
                state = nextSeed( state );
                if (j < TABLE_SIZE)
                {
                    shuffleTable[j] = state;
                }
            }
            lastValue = state;

            // ... and we'll get our first random normalized value after a little warmup/loading is done.
            return nextRandom();
        }

       /** NextRandom method creates the base random number between 0 and 1.0 exclusive;
        *
         *  <p>
         *  nextRandom seeds the generator via a call to seed() if it was never seeded. It then returns the random numbers via a call to toUnitDouble()
         *
         * @see #toUnitDouble
         */
        public double nextRandom()
        {
            // in case seed was never called, set a seed.
            if (state == 0) {
                seed((double)nextSeed( System.currentTimeMillis() % MODULUS ));
            }

            lastValue = nextSeed( lastValue );  // moderately random seed

            //  load the ShuffleTable through the state variable - and
            //  setting state to the new shuffletable value.
            int j = (int)(state / DIVISOR);  // should be between 0 and TABLE SIZE
            CrystalAssert.ASSERT( j >=0 && j < TABLE_SIZE );

            // The slot is chosen by the previous output. That output is returned, and the slot is
            // refilled with the fresh LCG value, which shuffles the order of the sequence.
            state = shuffleTable[j];
            shuffleTable[ j ] = lastValue;

            return this.toUnitDouble();
        }

        /**
         * toUnitDouble simply converts the seed to a value between 0 and 1.0 exclusive of 1.0 in this case
         */
        public double toUnitDouble()
        {
            // Normalize state to be between 0.0 and 1.0
            // double is limited to MaxValue
            double result = SCALE * state;
            CrystalAssert.ASSERT( 0.0 <= result && result <= 1.0 );
            if ( result > MAX_VALUE){
                result = MAX_VALUE;
            }
            return result;
        }

    }

    // Fields for the random generator.

    private static RandomGenerator GENERATOR = new RandomGenerator();

}
