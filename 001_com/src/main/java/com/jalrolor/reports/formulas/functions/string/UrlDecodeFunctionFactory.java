/*
 * Provides the URLDecode formula function, which decodes a URL-encoded string through URLUtil.
 * Three definitions share the name and accept one, two or three arguments: the string, then an
 * optional encoding scheme id, then an optional character set id. Validate range-checks the ids
 * that are present. Evaluate reruns validate, maps the ids to URLUtil enum values, and turns
 * decoding failures into formula call errors.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.URLUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class UrlDecodeFunctionFactory implements FormulaFunctionFactory
{
    /** Creates a new instance of UrlDecodeFunctionFactory */
    private UrlDecodeFunctionFactory() {
        
    }
    
    public static UrlDecodeFunctionFactory getInstance() {
        return instance;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index equals the argument count minus one; an index outside 0 to 2 throws from the
        // array access.
        return functionDefinitions[index];
    }
    
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }


    /**
     * Definition of the functions in this family. The string to decode is required;
     * the encoding scheme and the character set are optional.
     */
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions 
        = new FormulaFunctionArgumentDefinition[][] {
            { // inputString
                CommonArguments.inputString
            },
            { // inputString, encodingScheme
                CommonArguments.inputString,
                CommonArguments.encodingScheme
            },
            { // inputString, encodingScheme, characterSet
                CommonArguments.inputString,
                CommonArguments.encodingScheme,
                CommonArguments.characterSet
            }
    };
    
    /**
     * Entry i uses row i of argumentDefinitions, so a definition is chosen by how many arguments
     * are passed.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[] {
        new UrlDecodeFunction(argumentDefinitions[0]),
        new UrlDecodeFunction(argumentDefinitions[1]),
        new UrlDecodeFunction(argumentDefinitions[2])        
    };
    
    
    private static class UrlDecodeFunction extends FormulaFunctionBase
    {
        public UrlDecodeFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super(
                "URLDecode",
                "urldecode",
                argumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException {
            // Each check passes the argument index, the bounds 0 and 2 and the message key; only
            // arguments actually supplied are checked.
            if (argumentValues.length == 3) {
                // check that the characterSet is valid
                CommonArguments.validateIntegerArgument(argumentValues, 2, 0, 2, "ArgumentOutOfRange");
            }
            if (argumentValues.length >= 2) {
                // check that the encodingScheme is valid
                CommonArguments.validateIntegerArgument(argumentValues, 1, 0, 2, "ArgumentOutOfRange");
            }
            
            return FormulaValueType.string;
        }
        
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // Running validate first means out-of-range ids are handled before fromId sees them.
            validate(argumentValues, formulaEnvironment);
            
            String result;
            // get the string argument from the input
            String inputString = ((StringValue)argumentValues[0].getFormulaValue()).getString();
            
            // Omitted arguments default to id 0 for both the scheme and the character set.
            int encodingScheme = 0;
            if (argumentValues.length >= 2) {
                encodingScheme = ((NumberValue)argumentValues[1].getFormulaValue()).getInt();
            }
            int characterSet = 0;
            if (argumentValues.length == 3) {
                characterSet = ((NumberValue)argumentValues[2].getFormulaValue()).getInt();
            }
            
            // fromId turns the numeric ids that validate accepts into the enum values
            // URLUtil.decode expects.
            URLUtil.EncodingScheme encoding = URLUtil.EncodingScheme.fromId(encodingScheme);
            URLUtil.EncodingCharacterSet charSet = URLUtil.EncodingCharacterSet.fromId(characterSet);
            
            try {
                result = URLUtil.decode(inputString, encoding, charSet);
            } catch (URLUtil.EncodeDecodeException e) {
                // Wrapping puts the decoder's checked exception inside the
                // FormulaFunctionCallException that evaluate declares, so callers handle one error
                // type.
                throw new FormulaFunctionCallException(e);
            }
            
            return StringValue.fromString(result);
        }
    }
    /**
     * Static singleton returned by getInstance.
     */
    private static UrlDecodeFunctionFactory instance = new UrlDecodeFunctionFactory();
    

}
