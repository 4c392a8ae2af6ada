/*
 * Provides the ToWords formula function in three overloads: a currency amount alone, the amount
 * with a decimal-place count, and both with a form type as well. validate flags the formula as
 * depending on this function and range-checks the optional arguments. evaluate reruns validate,
 * then collects the amount, decimal places and form type and hands them with the client locale to
 * ToWordsUtil.toWords. When no decimal count is given, it comes from per-thread cached default
 * properties for the currency type.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.string.ToWordsUtil;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.SystemFieldProperties;

import java.util.HashMap;
import java.util.Locale;

/**
 * Function factory for ToWords function
 *
 * most of the work is done in ToWordsUtil
 */
public class ToWordsFunctionFactory implements FormulaFunctionFactory {

    // ================= Public interface ===========================
    public static ToWordsFunctionFactory getInstance() {
        return INSTANCE;
    }

    public FormulaFunctionDefinition getFunctionInstance(int functionNum) {
        // Index 0, 1 or 2 selects the one-, two- or three-argument overload; any other index
        // throws ArrayIndexOutOfBoundsException.
        return functionInstances[functionNum];
    }

    /**
     * Number of Function instances the factory provides.
     *
     * @return Number of Function instances the factory provides
     */
    public int getNFunctionInstances() {
        // Three instances, one per row of argumentDefinitions.
        return functionInstances.length;
    }

    // =====================  Implementation ========================

    private ToWordsFunctionFactory() {
    } // ToWordsFunctionFactory
    private static ToWordsFunctionFactory INSTANCE = new ToWordsFunctionFactory();
    /**
     * Gives each thread its own cache, so its HashMap is only touched by one thread.
     */
    private static ThreadLocal cache = new ThreadLocal() {
        public Object initialValue() {
            return new FieldPropertiesCache();
        }
    };
    
    /**
     * Numeric argument used only by the three-argument overload; validate accepts values 0 to 2.
     */
    private static final FormulaFunctionArgumentDefinition formTypeArgument =
        new CommonArguments("formtype", FormulaValueTypeReference.numberValue);
        
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        { CommonArguments.currX },
        { CommonArguments.currX,
          CommonArguments.nPlaces },
        { CommonArguments.currX,
          CommonArguments.nPlaces,
          formTypeArgument  }
    };
    /**
     * Relies on argumentDefinitions being set first, which holds because it is declared above and
     * static fields initialize in textual order.
     */
    private static FormulaFunctionDefinition[] functionInstances = {
        new ToWordsFunction(argumentDefinitions[0]),
        new ToWordsFunction(argumentDefinitions[1]),
        new ToWordsFunction(argumentDefinitions[2])
    };
        
 
    /**
     * Returns the string value of the amount of currency in words.
     * ToWords (Currency x, numberA, integerB)
     *
     * @see com.jalrolor.reports.formulas.FormulaFunctionDefinition#evaluate(FormulaValueReference[], FormulaEnvironment)
     */
    private static class ToWordsFunction extends FormulaFunctionBase {
        
        /**
         * Upper bound for the decimal-place argument checked in validate; counts from 0 to 10
         * inclusive are accepted.
         */
        static final int MAX_DECIMAL_PLACES = 10;
        
        public ToWordsFunction(FormulaFunctionArgumentDefinition[] argumentDefs) {
            super("ToWords", "towords", argumentDefs);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment)
                                    throws FormulaFunctionCallException {
            // Records on the formula info that this formula uses ToWords, on every validate call,
            // including the one evaluate makes.
            formulaEnvironment.getFormulaInfo().dependsOnToWordsFunction(true);
            
            // Checked only when the value is known; a null value here skips the range check.
            // Example: ToWords(x, 11) fails with NDecimalPlacesOutofRange on argument index 1.
            if(arguments.length>=2 && (arguments[1].getFormulaValue()!=null)){
                int nDecimalPlaces = ((NumberValue) (arguments[1].getFormulaValue())).getInt();
                if (nDecimalPlaces > MAX_DECIMAL_PLACES || nDecimalPlaces < 0) {
                    throw new FormulaFunctionArgumentException(
                        FormulaResources.getResources(),
                        "NDecimalPlacesOutofRange",
                        1);
                }
            }
            // A form type of 3 or -1 raises InvalidFormType on argument index 2.
            if(arguments.length==3 && (arguments[2].getFormulaValue()!=null)){
                int formType = ((NumberValue)(arguments[2].getFormulaValue())).getInt();
                if (formType > 2 || formType < 0) {
                    throw new FormulaFunctionArgumentException(
                        FormulaResources.getResources(),
                        "InvalidFormType",
                        2);
                }
            }            
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment)
                                    throws FormulaFunctionCallException {

            // Calling validate first makes the range checks apply to the actual values at
            // evaluation too.
            validate(arguments, formulaEnvironment);
            
            // The amount is taken as a double, whatever numeric class the first argument holds.
            double currency = ((NumericValue) (arguments[0].getFormulaValue())).getDouble();

            int nDecimalPlaces = 0;
            int formType = 0;
            
            if (arguments.length >= 2) {
                nDecimalPlaces = ((NumberValue)(arguments[1].getFormulaValue())).getInt();                
                if (arguments.length == 3) {
                    formType = ((NumberValue)(arguments[2].getFormulaValue())).getInt();                
                }
            }else{
                // Without a decimal argument, the decimal places come from the numeric format of
                // the cached currency-type defaults, and formType stays 0.
                FieldPropertiesCache fieldPropertiesCache = (FieldPropertiesCache) cache.get();
                FieldProperties fieldProps = fieldPropertiesCache.getFieldProperties(ValueType.currencyType);
                nDecimalPlaces = fieldProps.getNumericFormat().getDecimalPlaces();
            }
            //(this gets the words of the locale of the user) 
            String currencyAsWords = ToWordsUtil.toWords( formulaEnvironment.getFormulaClient().getLocale(),
                                                     currency,
                                                     formType,
                                                     nDecimalPlaces);                        

            // An empty result maps to the shared StringValue.empty rather than a new value.
            return currencyAsWords.length() == 0 
                            ? StringValue.empty
                            : StringValue.fromString(currencyAsWords);
        }
    };
    
    /**
     * Lazily builds one FieldProperties per ValueType for each thread, from SystemFieldProperties
     * for the JVM default locale.
     */
    private static class FieldPropertiesCache{
        private HashMap propertiesByType;
        
        FieldPropertiesCache(){
            propertiesByType= new HashMap();
        }
        
        FieldProperties getFieldProperties(ValueType valueType){
            
            FieldProperties fieldProperties = (FieldProperties) propertiesByType.get(valueType);
            //default field properties for report global locale
            if(fieldProperties==null){
                fieldProperties = SystemFieldProperties.getFieldProperties( Locale.getDefault(), valueType, new FieldProperties());
                propertiesByType.put(valueType, fieldProperties);
            }
            
            return fieldProperties;
        }
    };

}
