/*
 * Loads each named formula function library by reflection, expands every function it holds into
 * its overloads, and turns each overload into a FunctionInformation record carrying three
 * signature strings. getFunctionInformation drives the walk, buildFunctionInformation formats one
 * overload, and getTypeName supplies the type words used in every string. An overload whose return
 * or argument type has no name in getTypeName is dropped rather than reported. Results keep the
 * order libraries, then function index, then overload, and no state is shared between calls.
 */
package com.dranetor.reports.ufltoexternalfunctionbridge;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionLibrary;
import com.dranetor.reports.formulas.FormulaFunctionSetupException;
import com.dranetor.reports.formulas.FormulaFunctionCousin;
import com.dranetor.reports.formulas.FormulaFunctionDefinitionBase;

import java.util.Iterator;
import java.util.Vector;

/**
 * Holds only static methods and keeps no fields, so calls are independent of one another.
 */
public final class JavaUFLLocator {

    public static FunctionInformation[] getFunctionInformation(String[] sa) {
        // Find all of the information for each function found in the passed in libraries.
        // 
        //		Parameters :
        //			sa : an array of fully qualified java class names for the 
        //				 set libraries that you want to plumb
        //		Comments :
        //			The order of the name of the function in the array returned by this
        //			method will be the same for every call with the same set list of 
        //			libraries.  This is to facilitate comparing the call identifiers generated 
        //			by this call against other calls to this method.
        //		Return :
        //			An array of FunctionInformation structures, one for each function found.
        Vector vector = new Vector();
        for (int i = 0; i < sa.length; i++) {
            FormulaFunctionLibrary library;
            // Any failure to load, instantiate or cast the class, including a name that is not a
            // FormulaFunctionLibrary, is caught as Exception and that library is skipped silently.
            try {
                library = (FormulaFunctionLibrary)Class.forName(sa[i]).newInstance();
            } catch (Exception _ex) {
                continue;
            }
            for (int j = 0; j < library.size(); j++) {
                try {
                    // One library entry can expand into several definitions, and each is cast to
                    // FormulaFunction and described separately.
                    FormulaFunctionDefinition[] definitions = FormulaFunctionCousin.createOverloads(FormulaFunctionDefinitionBase.getFunctionFromLibrary(library, j));
                    for (int k = 0; k < definitions.length; k++) {
                        // A null result means missing arguments, a missing return type or an
                        // unsupported type, and that overload is left out of the output.
                        FunctionInformation functionInformation = buildFunctionInformation((FormulaFunction)definitions[k], sa[i]);
                        if (functionInformation != null)
                            vector.add(functionInformation);
                    }
                    
                } catch (FormulaFunctionSetupException _ex) {
                    // A setup failure skips only the function at index j, and the loop moves on to
                    // the next index of the same library.
                    continue;
                }
            }            
        }

        // The vector is copied in insertion order, so an empty name array or libraries that yield
        // nothing give an empty array, not null.
        int index = 0;
        FunctionInformation[] aFunctionInformation = new FunctionInformation[vector.size()];
        for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
            aFunctionInformation[index++] = (FunctionInformation)iterator.next();
        }

        return aFunctionInformation;
    }

    /**
     * Builds three strings from the identifier and type names: for return number, identifier Foo
     * and arguments (number, string), the definition is "number Foo(number,string)", the example
     * is a tab then "Foo(number,string)", and the template is "Foo(!, )". With no arguments they
     * become "number Foo", a tab then "Foo", and "Foo!".
     */
    private static FunctionInformation buildFunctionInformation(FormulaFunction functionInstance, String library) {
        
        // Construct a structure that contains all the information about this function
        String temp1, temp2, temp3, temp4;
                
        FormulaFunctionArgumentDefinition[] arguments = functionInstance.getArguments();
        if (arguments == null)
            return null;
        FormulaValueType formulavaluetype = functionInstance.getReturnType();
        if (formulavaluetype == null)
            return null;

        temp1 = "";
        temp2 = "";
        // The example string alone starts with a tab, and unlike the definition it carries no
        // return type.
        temp3 = "\t";
        String temp5 = getTypeName(formulavaluetype);
        if (temp5 == null)		// Unsupported type, return null
            return null;

        temp1 += (temp5 + " ");
        temp1 += functionInstance.getIdentifier();
        temp2 += functionInstance.getIdentifier();
        temp3 += functionInstance.getIdentifier();
        // Parentheses are added only when there are arguments, so a zero-argument definition or
        // example ends at the bare identifier.
        if (arguments.length != 0) {
            temp4 = getTypeName(arguments[0].getFormulaValueType());
            if (temp4 == null)		// Unsupported type, return null
                return null;
            temp1 += ("(" + temp4);
            temp3 += ("(" + temp4);

            // The template lists no type names: "!" follows the opening parenthesis, and each
            // later argument adds only a ", " separator.
            temp2 += "(!";

            // Starting at index 1 keeps the first type free of a leading comma, and one
            // unsupported argument type rejects the whole overload.
            for (int j = 1; j < arguments.length; j++) {
                temp4 = getTypeName(arguments[j].getFormulaValueType());
                if (temp4 == null)		// Unsupported type, return null
                    return null;

                temp1 += ("," + temp4);
                temp3 += ("," + temp4);

                temp2 += ", ";
            }

            temp1 += ")";
            temp3 += ")";

            temp2 += ")";
        } else {
            temp2 += "!";
        }
        FunctionInformation functionInformation = new FunctionInformation();
        functionInformation.functionInstance = functionInstance;
        functionInformation.returnType = functionInstance.getReturnType();
        functionInformation.functionDefinitionString = temp1;
        functionInformation.functionExample = temp3;
        functionInformation.functionTemplate = temp2;
        functionInformation.functionLibrary = library;
        // Impurity is read from the function instance itself, not from the library name that is
        // passed in.
        functionInformation.isImpure = FormulaFunctionDefinitionBase.isImpure(functionInstance);
        return functionInformation;
    }

    /**
     * Matches by reference equality against each known constant, and any other value, including
     * null, yields null, which makes buildFunctionInformation reject the overload. bool maps to
     * "boolean", and range and array kinds wrap the element name, for example "rangearray(date)".
     */
    private static String getTypeName(FormulaValueType formulavaluetype) {
        // Convert the Crystal FormulaValueType into a string name used for it in the
        // definition file.

        if (formulavaluetype == FormulaValueType.number)
            return "number";
        if (formulavaluetype == FormulaValueType.currency)
            return "currency";
        if (formulavaluetype == FormulaValueType.bool)
            return "boolean";
        if (formulavaluetype == FormulaValueType.date)
            return "date";
        if (formulavaluetype == FormulaValueType.time)
            return "time";
        if (formulavaluetype == FormulaValueType.dateTime)
            return "datetime";
        if (formulavaluetype == FormulaValueType.string)
            return "string";
        if (formulavaluetype == FormulaValueType.numberRange)
            return "range(number)";
        if (formulavaluetype == FormulaValueType.currencyRange)
            return "range(currency)";
        if (formulavaluetype == FormulaValueType.dateRange)
            return "range(date)";
        if (formulavaluetype == FormulaValueType.timeRange)
            return "range(time)";
        if (formulavaluetype == FormulaValueType.dateTimeRange)
            return "range(datetime)";
        if (formulavaluetype == FormulaValueType.stringRange)
            return "range(string)";
        if (formulavaluetype == FormulaValueType.numberArray)
            return "array(number)";
        if (formulavaluetype == FormulaValueType.currencyArray)
            return "array(currency)";
        if (formulavaluetype == FormulaValueType.booleanArray)
            return "array(boolean)";
        if (formulavaluetype == FormulaValueType.dateArray)
            return "array(date)";
        if (formulavaluetype == FormulaValueType.timeArray)
            return "array(time)";
        if (formulavaluetype == FormulaValueType.dateTimeArray)
            return "array(datetime)";
        if (formulavaluetype == FormulaValueType.stringArray)
            return "array(string)";
        if (formulavaluetype == FormulaValueType.numberRangeArray)
            return "rangearray(number)";
        if (formulavaluetype == FormulaValueType.currencyRangeArray)
            return "rangearray(currency)";
        if (formulavaluetype == FormulaValueType.dateRangeArray)
            return "rangearray(date)";
        if (formulavaluetype == FormulaValueType.timeRangeArray)
            return "rangearray(time)";
        if (formulavaluetype == FormulaValueType.dateTimeRangeArray)
            return "rangearray(datetime)";
        if (formulavaluetype == FormulaValueType.stringRangeArray)
            return "rangearray(string)";
        return null;
    }

}
