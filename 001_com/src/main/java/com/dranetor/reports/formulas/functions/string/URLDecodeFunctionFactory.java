package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.URLUtil;
import com.dranetor.reports.common.URLUtil.EncodeDecodeException;
import com.dranetor.reports.common.URLUtil.EncodingCharacterSet;
import com.dranetor.reports.common.URLUtil.EncodingScheme;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * This factory class returns instances of the string function <i>URLDecode</i>.
 *
 */
class URLDecodeFunctionFactory implements FormulaFunctionFactory
{
    private static URLDecodeFunctionFactory instance;

    static
    {
        instance = new URLDecodeFunctionFactory();
    }

    private URLDecodeFunctionFactory()
    {
    }

    public static URLDecodeFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance( int nIndex )
    {
        return functionTable[nIndex];
    }

    public int getNFunctionInstances()
    {
        return functionTable.length;
    }


  private static final FormulaFunctionArgumentDefinition[][] argumentTable = {
      { CommonArguments.inputString },
      { CommonArguments.inputString, CommonArguments.encodingScheme },
      { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.characterSet }
  };

  /**
   * The position in this table matches the argument count minus one, so index 2 is the form that
   * takes all three arguments.
   */
  private static final FormulaFunctionDefinition[] functionTable = {
      new URLDecodeFunction( argumentTable[0] ),
      new URLDecodeFunction( argumentTable[1] ),
      new URLDecodeFunction( argumentTable[2] )
  };

  /**
   * This is the actual URLDecode function.
   */
  private static class URLDecodeFunction extends FormulaFunctionBase
  {

    /**
     * The Constructor.
     *
     *  @param someArguments The arguments for the function
     */
    public URLDecodeFunction( FormulaFunctionArgumentDefinition[] someArguments )
    {
      super( "URLDecode", "urldecode", someArguments );
    }

    /**
     * Validate that the arguments are correct.
     *
     *  @return FormulaValueType  the type of the result of evaluate
     *  @param someArguments  the argument list.  The FormulaValue object
     *    referenced by each of the array elements may be null.
     *  @param env the FormulaEnvironment context
     *
     *  @exception FormulaFunctionCallException thrown to describe the errors
     */
    public FormulaValueType validate(
                              FormulaValueReference[] someArguments, 
                              FormulaEnvironment env )
      throws FormulaFunctionCallException
    {
      if (someArguments.length == 3)
      {
        // The character set is checked only in the three-argument form and must be an integer from
        // 0 to 2.
        CommonArguments.validateIntegerArgument( someArguments, 2, 0, 2, "ArgumentOutOfRange" );  
      }
      
      if (someArguments.length >= 2)
      {
        // The encoding scheme is present in both the two- and three-argument forms, with the same
        // 0 to 2 range.
        CommonArguments.validateIntegerArgument( someArguments, 1, 0, 2, "ArgumentOutOfRange" );
      }
          
      return( FormulaValueType.string );
    }

    /**
     * Evaluate the URLDecode function.
     *
     *  @param someArguments  the arguments list.
     *  @param env FormulaEnvironment
     *
     *  @return FormulaValue  the String that is the result.
     *
     *  @exception FormulaFunctionCallException thrown if evaluation fails
     */
    public FormulaValue evaluate(
                              FormulaValueReference[] someArguments, 
                              FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      validate(someArguments, env);

      String url = ((StringValue)someArguments[0].getFormulaValue()).getString();

      // When the optional arguments are omitted, 0 is passed to fromInt for both the scheme and
      // the character set, which acts as the default.
      int encodingScheme = 0; 
      if (someArguments.length >= 2) { encodingScheme = ((NumberValue)someArguments[1].getFormulaValue()).getInt(); }

      int characterSet = 0;
      if (someArguments.length == 3) { characterSet = ((NumberValue)someArguments[2].getFormulaValue()).getInt(); }
      
      EncodingScheme encoding = EncodingScheme.fromValue(encodingScheme);
      EncodingCharacterSet charset = EncodingCharacterSet.fromIndex(characterSet);

      String result = null;

      try
      {
        // A decode failure is wrapped as a formula call error, so the caller sees a
        // FormulaFunctionCallException and not the URLUtil exception.
        result = URLUtil.decode(url, encoding, charset);
      }
      catch (EncodeDecodeException ed)
      {
        throw new FormulaFunctionCallException("JRC00002497", "", ed );
      } 
           
      return(StringValue.fromString(result));
    }
  }

}
