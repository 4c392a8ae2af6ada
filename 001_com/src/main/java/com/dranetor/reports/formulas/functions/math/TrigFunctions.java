/*
 * Provides Sin, Cos, Tan and Atn as four single-argument number functions. TrigBase gives them all
 * the same one-element argument list and a number result type, so each subclass only names itself
 * and applies the matching java.lang.Math function in evaluate. Sin, Cos and Tan take their
 * argument in radians, as Math expects, and Atn returns radians.
 */
package com.dranetor.reports.formulas.functions.math;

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

class TrigFunctions implements FormulaFunctionFactory
{
   static private TrigFunctions instance;
   static private final FormulaFunctionDefinition[] DEFINITIONS;

   private TrigFunctions()
   {
   }

   public static TrigFunctions getInstance()
   {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance( int functionIndex )
   {
      return DEFINITIONS[functionIndex];
   }

   public int getNFunctionInstances()
   {
      return DEFINITIONS.length;
   }

   abstract private static class TrigBase extends FormulaFunctionBase
   {
      /**
       * A single array shared by every trig definition; it declares the one number argument that
       * the NumberValue casts in each evaluate depend on.
       */
      static private FormulaFunctionArgumentDefinition[] ARGS = { CommonArguments.numX };

      public TrigBase( String formulaFormName, String keyword )
      {
         super(formulaFormName, keyword, ARGS);
         return;
      }

      public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // Fixed to number because every subclass returns NumberValue.fromDouble.
         return FormulaValueType.number;
      }
   }

   private static class SinDefinition extends TrigBase
   {
      public SinDefinition()
      {
         super("Sin", "sin"); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         double argValue = ((NumberValue)(args[0].getFormulaValue())).getDouble();
         // Sin of Math.PI gives a tiny nonzero value rather than exactly 0, because Math.PI is
         // only the nearest double to π.
         return NumberValue.fromDouble(Math.sin(argValue));
      }
   }

   private static class CosDefinition extends TrigBase
   {
      public CosDefinition()
      {
         super("Cos", "cos"); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         double argValue = ((NumberValue)(args[0].getFormulaValue())).getDouble();
         // Cos(0) is exactly 1.
         return NumberValue.fromDouble(Math.cos(argValue));
      }
   }

   private static class TanDefinition extends TrigBase
   {
      public TanDefinition()
      {
         super("Tan", "tan"); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         double argValue = ((NumberValue)(args[0].getFormulaValue())).getDouble();
         // Math.tan never meets an exact pole, because π/2 is not representable as a double; near
         // it the result is a very large finite value.
         return NumberValue.fromDouble(Math.tan(argValue));
      }
   }

   private static class AtnDefinition extends TrigBase
   {
      public AtnDefinition()
      {
         super("Atn", "atn"); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         double argValue = ((NumberValue)(args[0].getFormulaValue())).getDouble();
         // Results lie between -π/2 and π/2; Atn(1) gives π/4, about 0.785.
         return NumberValue.fromDouble(Math.atan(argValue));
      }
   }

   static
   {
      instance = new TrigFunctions();
      // Index 0 is Sin, 1 is Cos, 2 is Tan and 3 is Atn, and getFunctionInstance returns them in
      // that order.
      DEFINITIONS = new FormulaFunctionDefinition[] {
         new SinDefinition(),
         new CosDefinition(),
         new TanDefinition(),
         new AtnDefinition(),
      };
   }
}
