package com.dranetor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.functions.string.ToWordsUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

/**
 * A factory class for the "ToWords" functions.
 * <p>
 * Three arguments are passed to the ToWords function,
 * second(optional) dictates number of decimal places to display and
 * third(optional) dictates
 * the format of the return string
 * </p>
 */
class ToWordsFactory
                    implements com.dranetor.reports.formulas.functions.FormulaFunctionFactory
{
  /**
   * The singleton instance of this class.
   */
  private static ToWordsFactory instance = new ToWordsFactory();

  /**
   * Default constructor. This is private as this is a "singleton" class.
   */
  private ToWordsFactory()
  {
  }

  /**
   * This method returns the singleton instance of this class.
   * @return the singleton instance
   */
  public static ToWordsFactory getInstance()
  {
    return instance;
  }

  /**
   * Indexes 0..2 choose the 1-, 2- or 3-argument form.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index) {
    return functions[index];
  }

  public int getNFunctionInstances() {
    return functions.length;
  }

  private static final FormulaFunctionArgumentDefinition formTypeArgument =
                                               new CommonArguments("formtype", FormulaValueTypeReference.numberValue);

  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    new FormulaFunctionArgumentDefinition[][]
      {
        // No optional arguments
        new FormulaFunctionArgumentDefinition[]  {
            CommonArguments.currX
          },
         // One optional arguments
         new FormulaFunctionArgumentDefinition[]  {
            CommonArguments.currX,
            CommonArguments.nPlaces
          },
          // Two optional arguments
          new FormulaFunctionArgumentDefinition[]  {
              CommonArguments.currX,
              CommonArguments.nPlaces,
              formTypeArgument
            }
      };

  /** Stores the function definitions. */
  private static FormulaFunctionDefinition[] functions =
    new FormulaFunctionDefinition[]        {
      new ToWordsFunction(argumentDefinitions[0]),
      new ToWordsFunction(argumentDefinitions[1]),
      new ToWordsFunction(argumentDefinitions[2])
    };

  /**
   * Implementation for the ToWords function.
   */
  private static class ToWordsFunction extends FormulaFunctionBase
  {
	/**
	 * Used by validate as the upper bound, so nPlaces must lie in 0..10.
	 */
	static final int maxDecimalPlaces = 10; //maximum value for nDecimalPlaces argument
    public ToWordsFunction(FormulaFunctionArgumentDefinition[] definitions) {
      super("ToWords","towords",definitions);
    }

    public FormulaValueType validate(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment)
                                                                                          throws FormulaFunctionCallException
    {
      // Records the dependency before any argument check, so it is noted even when validation
      // throws.
      formulaEnvironment.getFormulaInfo().dependsOnToWordsFunction(true);

      // A decimal-places value that is still unknown is not range-checked yet.
      if ( formulaValueReferences.length >= 2 && formulaValueReferences[1].getFormulaValue() != null )  {

        // add check for nDecimalPlaces arg range
        int intVal = ((NumberValue)formulaValueReferences[1].getFormulaValue()).getInt();

        if ( intVal > maxDecimalPlaces || intVal < 0 ) {
          throw new FormulaFunctionArgumentException(
                            "JRC00002495",
                            "",
                            FormulaResources.getResources(),
                            "NDecimalPlacesOutofRange" , 1);
      	}
      }
      // The form type is checked only in the three-argument form and only once its value is known.
      if ( formulaValueReferences.length == 3 && formulaValueReferences[2].getFormulaValue() != null )  {

        // add check for formType arg range
        int intVal = ((NumberValue)formulaValueReferences[2].getFormulaValue()).getInt();

        // formType should be 0,1,2 (inclusive)
        if ( intVal > 2 || intVal < 0 ) {
          throw new FormulaFunctionArgumentException(
                            "JRC00002496",
                            "",
                            FormulaResources.getResources(),
                            "InvalidFormType" , 2);
      	}
      }
      return FormulaValueType.string;
    }

    public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment)
                                                                                         throws FormulaFunctionCallException
    {
      // Runs validate again so that values unknown earlier are range-checked before use.
      validate(formulaValueReferences,formulaEnvironment);

      double numberValue = ((NumericValue)formulaValueReferences[0].getFormulaValue()).getDouble();

      // Missing optional arguments default to 0 decimal places and form type 0.
      int decimalPlaces = 0;
      int formType = 0;
      if ( formulaValueReferences.length >= 2 )  {

        decimalPlaces = ((NumberValue)formulaValueReferences[1].getFormulaValue()).getInt();
        if ( formulaValueReferences.length == 3 )
            formType = ((NumberValue)formulaValueReferences[2].getFormulaValue()).getInt();
      }

      String result = ToWordsUtil.toWords(formulaEnvironment.getFormulaContext().getLocale(),numberValue, formType,decimalPlaces);
      // An empty result reuses the shared empty value rather than creating a new one.
      if ( result.length() == 0 ) {
        // avoid making new stringValue objects - use the static value instead
        return StringValue.empty;
      }
      else {
        return StringValue.fromString(result);
      }
    }

  }
}
