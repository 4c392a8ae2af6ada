package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.URLUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Utility function to encode the string provided.
 * It supports various encoding schemes and character sets.
 */
class UrlEncodeFunctionFactory implements FormulaFunctionFactory {

    private UrlEncodeFunctionFactory() {
    }

    private static UrlEncodeFunctionFactory instance = new UrlEncodeFunctionFactory();

    public static UrlEncodeFunctionFactory getInstance() {
        return instance;
    }

    // Following are the arguments list for all function definitions.
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
        {
            // urlEncode(inputString){ Default encoding}
            { CommonArguments.inputString },

            // urlEncode(inputString, encodingScheme){Custom encoding}
            { CommonArguments.inputString, CommonArguments.encodingScheme },

            // urlEncode(inputString, encodingScheme, neverEncode){Custom encoding, never encoded}
            { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.neverEncode },

            // urlEncode(inputString, encodingScheme, neverEncode, alwaysEncode){Custom encoding, never encoded, always encoded}
            { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.neverEncode, CommonArguments.alwaysEncode },

            // urlEncode(inputString, encodingScheme, encodingCharacterSet){Custom encoding, custom character set}
            { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.characterSet },

            // urlEncode(inputString, encodingScheme, encodingCharacterSet, neverEncode}{Custom encoding, custom character set, never encoded}
            { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.characterSet, CommonArguments.neverEncode },

            // urlEncode(inputString, encodingScheme, encodingCharacterSet, neverEncode, alwaysEncode){Custom encoding, custom character set, never encoded, always encoded}
            { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.characterSet, CommonArguments.neverEncode, CommonArguments.alwaysEncode },

        };

    // Function Definitions
    private static final FormulaFunctionDefinition[] functionDefinitions =
        {
            new UrlEncodeBasicFunction(argumentDefinitions[0]),
            new UrlEncodeBasicFunction(argumentDefinitions[1]),
            new UrlEncodeBasicFunction(argumentDefinitions[2]),
            new UrlEncodeBasicFunction(argumentDefinitions[3]),
            new UrlEncodeCharsetFunction(argumentDefinitions[4]),
            new UrlEncodeCharsetFunction(argumentDefinitions[5]),
            new UrlEncodeCharsetFunction(argumentDefinitions[6])
        };

    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return functionDefinitions[i];
    }

    // Inner class - functions base class to maximize reuse.
    private static abstract class UrlEncodeFunctionBase extends FormulaFunctionBase {
        /**
         * All overloads share one name and identifier, so the argument lists must differ for them
         * to be told apart.
         */
        public UrlEncodeFunctionBase(FormulaFunctionArgumentDefinition[] arguments) {
            // FormulaFunctionBase constants
            super("URLEncode", "urlencode", arguments);
        }

        /**
         * Helper function to perform validation of second argument.
         */
        protected void validateSecondArgument(FormulaValueReference args[]) throws FormulaFunctionCallException {
            // The encoding scheme, argument 1, must be an integer from 0 to 2.
            CommonArguments.validateIntegerArgument(args, 1, 0, 2, "ArgumentOutOfRange");
        }

        /**
         * Helper function to perform validation of third argument.
         */
        protected void validateThirdArgument(FormulaValueReference args[]) throws FormulaFunctionCallException {
            // The character set, argument 2, must be an integer from 0 to 2.
            CommonArguments.validateIntegerArgument(args, 2, 0, 2, "ArgumentOutOfRange");
        }

        /**
         * Helper function to validate string arguments.
         */
        protected FormulaValueType validateStringArguments(FormulaValueReference args[], int startIndex)
            throws FormulaFunctionCallException {
            // Every string argument from startIndex on must be plain ASCII; the exception names
            // the failing argument index.
            for (int i = startIndex; i < args.length; i++) {
                StringValue neverEncodeString = (StringValue) args[i].getFormulaValue();
                validateAsciiString(neverEncodeString, i);
            }
            return FormulaValueType.string;

        }

        private void validateAsciiString(StringValue stringValue, int param)
            throws FormulaFunctionCallException {
            // A null value is accepted and not checked.
            if (stringValue == null) {
                return;
            }

            String stringValueInString = stringValue.getString();
            for (int i = 0; i < stringValueInString.length(); i++) {
                // Any character at or above 128 rejects the whole string.
                if (stringValueInString.charAt(i) >= 128) {
                    throw new FormulaFunctionArgumentException("JRC00002498", "", FormulaResources.getResources(),
                        "InvalidCharacterInEncodingRule", param);
                }
            }

        }


        /**
         * Helper to read and process given string pair from arguments.
         */
        private String[] readStringPair(FormulaValueReference args[], int startIndex) {
            // Reads the never-encode string at startIndex and the always-encode string after it;
            // an absent one is taken as "".
            int i = startIndex;
            String[] stringPair = {"", ""};

            if (args.length <= i) {
                return stringPair;
            }
            StringValue neverEncodeString = (StringValue) args[i].getFormulaValue();
            stringPair[0] = neverEncodeString.getString();
            i++;
            if (args.length <= i) {
                return stringPair;
            }
            StringValue alwaysEncodeString = (StringValue) args[i].getFormulaValue();
            stringPair[1] = alwaysEncodeString.getString();

            return stringPair;
        }

        /**
         * Helper to encode the given string.
         */
        protected FormulaValue encodeUrl(FormulaValueReference args[], int encodingScheme, int encodingCharSet,
            int stringPairStartIndex)
            throws FormulaFunctionCallException {
            String inputString = ((StringValue) args[0].getFormulaValue()).getString();

            // The integers were range-checked in validate before reaching these conversions.
            URLUtil.EncodingScheme encodingSchemeValue = URLUtil.EncodingScheme.fromValue(encodingScheme);

            URLUtil.EncodingCharacterSet encodingCharSetValue = URLUtil.EncodingCharacterSet.fromIndex(encodingCharSet);

            String[] stringPair = readStringPair(args, stringPairStartIndex);
            String encodedUrl;
            try {
                encodedUrl = URLUtil.encode(inputString, encodingSchemeValue, encodingCharSetValue, stringPair[0],
                    stringPair[1]);
            } catch (URLUtil.EncodeDecodeException ed) {
                // Encoding failures are reported as a formula call failure, keeping the original
                // cause.
                throw new FormulaFunctionCallException("JRC00002499", "", ed);
            }
            return StringValue.fromString(encodedUrl);
        }

    }

    // Inner class - function without a character set argument.
    private static class UrlEncodeBasicFunction extends UrlEncodeFunctionBase {
        UrlEncodeBasicFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super(arguments);
        }

        /**
         * Validation
         * @param arguments the arguments.
         * @param formula the formula in which the function is being referenced.
         * @return a non-null FormulaValueType if the function can be called with
         * by the specified parameters in the specified formula.
         * @throws FormulaFunctionCallException If the formula function cannot be called with the
         * parameters specified, but the parameters are otherwise semantically correct.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formula)
            throws FormulaFunctionCallException {

            // validate scheme type if provided.
            if (arguments.length > 1) {
                validateSecondArgument(arguments);
            }

            // validate string arguments starting at index = 2.
            return validateStringArguments(arguments, 2);
        }

        /**
         * Evaluation
         * @param args the non-null arguments.
         * @param formula the formula in which the function is being referenced.
         * @return the function result.
         * @throws FormulaFunctionCallException If the function is called with invalid arguments.
         */
        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment formula)
            throws FormulaFunctionCallException {
            // Scheme 0 and character set 0 are the defaults when those arguments are absent.
            int encodingScheme = 0;

            if (args.length > 1) {
                encodingScheme = ((NumberValue) args[1].getFormulaValue()).getInt();
            }
            int encodingCharSet = 0;

            // The never/always strings follow the scheme, starting at index 2.
            return encodeUrl(args, encodingScheme, encodingCharSet, 2);
        }

    }


    // Inner class - function with a character set argument.
    private static class UrlEncodeCharsetFunction extends UrlEncodeFunctionBase {
        UrlEncodeCharsetFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super(arguments);
        }

        /**
         * Validation
         * @param arguments the non-null arguments.
         * @param formula the formula in which the function is being referenced.
         * @return a non-null FormulaValueType if the function can be called with
         * the specified parameters in the specified formula.
         * @throws FormulaFunctionCallException If the formula any parameters
         * specified, but the parameters are otherwise semantically correct.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formula)
            throws FormulaFunctionCallException {

            // validate scheme type.
            validateSecondArgument(arguments);

            // validate text character set type.
            validateThirdArgument(arguments);

            // validate string arguments starting at index = 3.
            return validateStringArguments(arguments, 3);
        }

        /**
         * Evaluation
         * @param args the non-null arguments.
         * @param formula the formula in which the function is being referenced.
         * @return the function result.
         * @throws FormulaFunctionCallException If the function is called with invalid arguments.
         */
        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment formula)
            throws FormulaFunctionCallException {

            // Both numbers are narrowed to int; validate has already limited them to 0..2.
            int encodingScheme = ((NumberValue) args[1].getFormulaValue()).getInt();
            int encodingCharSet = ((NumberValue) args[2].getFormulaValue()).getInt();

            // With a character set present, the never/always strings start at index 3.
            return encodeUrl(args, encodingScheme, encodingCharSet, 3);
        }

    }
}
