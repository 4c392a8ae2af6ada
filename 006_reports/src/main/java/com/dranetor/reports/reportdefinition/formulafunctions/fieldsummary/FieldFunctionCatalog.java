/*
 * Publishes a fixed table of formula function definitions for field summaries through the
 * FormulaFunctionProvider interface. Callers take the shared instance from getInstance, ask
 * getFunctionCount for the table size and read entries by position with getFunction. The table
 * pairs each Comparator2 constant with several argument shapes. Each shape is a separate
 * BaseFieldFunction subclass whose evaluate method checks its arguments and asks the
 * ReportFormulaClient to build the summary. No method here modifies the table, so every caller
 * sees the same 93 entries in the same order.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.reportdefinition.Comparator2;

/**
 * Holds no per-instance state; the instance exists only so the static table can be handed out
 * through the provider interface.
 */
public final class FieldFunctionCatalog implements FormulaFunctionProvider
{
   /**
    * Initialised before DEFINITIONS in textual order, which is harmless because the empty
    * constructor touches neither static field.
    */
   private static FieldFunctionCatalog INSTANCE = new FieldFunctionCatalog();

   /**
    * Array positions are the function indices exposed by getFunction, so inserting or reordering
    * entries shifts the index of every later entry. The FLAGGABLE constants get the three
    * single-field shapes and, in the last block, six further shapes each. The BASIC constants get
    * only the three single-field shapes. The PAIRED constants take a second field, and the
    * NUMBERED constants take a leading number. NUMBERED_ALTERNATE switches to the alternate number
    * argument inside its classes. The count is 12×3 + 3×3 + 4×3 + 6×6 = 93 entries.
    */
   private static FormulaFunctionDefinition[] DEFINITIONS =
   {
      new SingleFieldFunction(Comparator2.FLAGGABLE_ONE),
      new FieldPairWithFlagFunction(Comparator2.FLAGGABLE_ONE),
      new FieldPairStringFunction(Comparator2.FLAGGABLE_ONE),

      new SingleFieldFunction(Comparator2.FLAGGABLE_TWO),
      new FieldPairWithFlagFunction(Comparator2.FLAGGABLE_TWO),
      new FieldPairStringFunction(Comparator2.FLAGGABLE_TWO),

      new SingleFieldFunction(Comparator2.BASIC_ONE),
      new FieldPairWithFlagFunction(Comparator2.BASIC_ONE),
      new FieldPairStringFunction(Comparator2.BASIC_ONE),

      new SingleFieldFunction(Comparator2.BASIC_TWO),
      new FieldPairWithFlagFunction(Comparator2.BASIC_TWO),
      new FieldPairStringFunction(Comparator2.BASIC_TWO),

      new SingleFieldFunction(Comparator2.BASIC_THREE),
      new FieldPairWithFlagFunction(Comparator2.BASIC_THREE),
      new FieldPairStringFunction(Comparator2.BASIC_THREE),

      new SingleFieldFunction(Comparator2.BASIC_FOUR),
      new FieldPairWithFlagFunction(Comparator2.BASIC_FOUR),
      new FieldPairStringFunction(Comparator2.BASIC_FOUR),

      new SingleFieldFunction(Comparator2.BASIC_FIVE),
      new FieldPairWithFlagFunction(Comparator2.BASIC_FIVE),
      new FieldPairStringFunction(Comparator2.BASIC_FIVE),

      new SingleFieldFunction(Comparator2.BASIC_SIX),
      new FieldPairWithFlagFunction(Comparator2.BASIC_SIX),
      new FieldPairStringFunction(Comparator2.BASIC_SIX),

      new SingleFieldFunction(Comparator2.FLAGGABLE_THREE),
      new FieldPairWithFlagFunction(Comparator2.FLAGGABLE_THREE),
      new FieldPairStringFunction(Comparator2.FLAGGABLE_THREE),

      new SingleFieldFunction(Comparator2.FLAGGABLE_FOUR),
      new FieldPairWithFlagFunction(Comparator2.FLAGGABLE_FOUR),
      new FieldPairStringFunction(Comparator2.FLAGGABLE_FOUR),

      new SingleFieldFunction(Comparator2.FLAGGABLE_FIVE),
      new FieldPairWithFlagFunction(Comparator2.FLAGGABLE_FIVE),
      new FieldPairStringFunction(Comparator2.FLAGGABLE_FIVE),

      new SingleFieldFunction(Comparator2.FLAGGABLE_SIX),
      new FieldPairWithFlagFunction(Comparator2.FLAGGABLE_SIX),
      new FieldPairStringFunction(Comparator2.FLAGGABLE_SIX),

      new PlainFieldPairFunction(Comparator2.PAIRED_ONE),
      new FieldPairFlagStringFunction(Comparator2.PAIRED_ONE),
      new FieldTripleStringFunction(Comparator2.PAIRED_ONE),
      new PlainFieldPairFunction(Comparator2.PAIRED_TWO),
      new FieldPairFlagStringFunction(Comparator2.PAIRED_TWO),
      new FieldTripleStringFunction(Comparator2.PAIRED_TWO),
      new PlainFieldPairFunction(Comparator2.PAIRED_THREE),
      new FieldPairFlagStringFunction(Comparator2.PAIRED_THREE),
      new FieldTripleStringFunction(Comparator2.PAIRED_THREE),

      new NumberFieldFunction(Comparator2.NUMBERED_ALTERNATE),
      new NumberedFieldFunction(Comparator2.NUMBERED_ALTERNATE),
      new NumberPairFunction(Comparator2.NUMBERED_ALTERNATE),
      new NumberFieldFunction(Comparator2.NUMBERED_ONE),
      new NumberedFieldFunction(Comparator2.NUMBERED_ONE),
      new NumberPairFunction(Comparator2.NUMBERED_ONE),
      new NumberFieldFunction(Comparator2.NUMBERED_TWO),
      new NumberedFieldFunction(Comparator2.NUMBERED_TWO),
      new NumberPairFunction(Comparator2.NUMBERED_TWO),
      new NumberFieldFunction(Comparator2.NUMBERED_THREE),
      new NumberedFieldFunction(Comparator2.NUMBERED_THREE),
      new NumberPairFunction(Comparator2.NUMBERED_THREE),

      new FlaggedFieldPairFunction(Comparator2.FLAGGABLE_ONE),
      new FlaggedFieldPairStringFunction(Comparator2.FLAGGABLE_ONE),
      new FieldPairNumberFunction(Comparator2.FLAGGABLE_ONE),
      new FlaggedFieldPairNumberFunction(Comparator2.FLAGGABLE_ONE),
      new FlaggedFieldTripleStringFunction(Comparator2.FLAGGABLE_ONE),
      new FlaggedSingleFieldFunction(Comparator2.FLAGGABLE_ONE),

      new FlaggedFieldPairFunction(Comparator2.FLAGGABLE_TWO),
      new FlaggedFieldPairStringFunction(Comparator2.FLAGGABLE_TWO),
      new FieldPairNumberFunction(Comparator2.FLAGGABLE_TWO),
      new FlaggedFieldPairNumberFunction(Comparator2.FLAGGABLE_TWO),
      new FlaggedFieldTripleStringFunction(Comparator2.FLAGGABLE_TWO),
      new FlaggedSingleFieldFunction(Comparator2.FLAGGABLE_TWO),

      new FlaggedFieldPairFunction(Comparator2.FLAGGABLE_THREE),
      new FlaggedFieldPairStringFunction(Comparator2.FLAGGABLE_THREE),
      new FieldPairNumberFunction(Comparator2.FLAGGABLE_THREE),
      new FlaggedFieldPairNumberFunction(Comparator2.FLAGGABLE_THREE),
      new FlaggedFieldTripleStringFunction(Comparator2.FLAGGABLE_THREE),
      new FlaggedSingleFieldFunction(Comparator2.FLAGGABLE_THREE),

      new FlaggedFieldPairFunction(Comparator2.FLAGGABLE_FOUR),
      new FlaggedFieldPairStringFunction(Comparator2.FLAGGABLE_FOUR),
      new FieldPairNumberFunction(Comparator2.FLAGGABLE_FOUR),
      new FlaggedFieldPairNumberFunction(Comparator2.FLAGGABLE_FOUR),
      new FlaggedFieldTripleStringFunction(Comparator2.FLAGGABLE_FOUR),
      new FlaggedSingleFieldFunction(Comparator2.FLAGGABLE_FOUR),

      new FlaggedFieldPairFunction(Comparator2.FLAGGABLE_FIVE),
      new FlaggedFieldPairStringFunction(Comparator2.FLAGGABLE_FIVE),
      new FieldPairNumberFunction(Comparator2.FLAGGABLE_FIVE),
      new FlaggedFieldPairNumberFunction(Comparator2.FLAGGABLE_FIVE),
      new FlaggedFieldTripleStringFunction(Comparator2.FLAGGABLE_FIVE),
      new FlaggedSingleFieldFunction(Comparator2.FLAGGABLE_FIVE),

      new FlaggedFieldPairFunction(Comparator2.FLAGGABLE_SIX),
      new FlaggedFieldPairStringFunction(Comparator2.FLAGGABLE_SIX),
      new FieldPairNumberFunction(Comparator2.FLAGGABLE_SIX),
      new FlaggedFieldPairNumberFunction(Comparator2.FLAGGABLE_SIX),
      new FlaggedFieldTripleStringFunction(Comparator2.FLAGGABLE_SIX),
      new FlaggedSingleFieldFunction(Comparator2.FLAGGABLE_SIX),
   };

   /**
    * Private so that INSTANCE stays the only object of this class.
    */
   private FieldFunctionCatalog()
   {
   }

   public static FormulaFunctionProvider getInstance()
   {
      // Returned as the provider interface, so callers reach the table only through
      // getFunctionCount and getFunction.
      return INSTANCE;
   }

   public int getFunctionCount()
   {
      // Upper bound for getFunction: valid indices run from 0 to 92.
      return DEFINITIONS.length;
   }

   public FormulaFunctionDefinition getFunction(int index)
   {
      // There is no range check, so an index outside 0 to getFunctionCount() minus one throws
      // ArrayIndexOutOfBoundsException. The same definition object is returned on every call, so
      // one definition is shared by all formulas that use it.
      return DEFINITIONS[index];
   }

}
