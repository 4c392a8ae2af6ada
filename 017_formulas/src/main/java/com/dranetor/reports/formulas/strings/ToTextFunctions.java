/*
 * Registers every ToText overload with the formula engine: 28 signatures, each turned into a
 * ToTextFunction with the same name and key. The static block builds the list after the signatures
 * are initialized. getFunction and getFunctionCount read that list by index, so a signature's
 * position in the table is its provider index. The overloads cover string, boolean, number,
 * currency, date, time and dateTime first arguments, with up to four further number or string
 * arguments.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

class ToTextFunctions implements FormulaFunctionProvider {

    /**
     * Raw list declared ahead of instance and signatures so it exists before the static block adds
     * to it; after that the shown code only reads it.
     */
    private static ArrayList functions = new ArrayList();

    /**
     * Sole provider instance; the private constructor prevents others.
     */
    private static ToTextFunctions instance = new ToTextFunctions();

    /**
     * Number and currency forms come in two families: one whose second argument is a number (Y)
     * and one whose second argument is a string (Y). Each family adds the Z, W and Q arguments in
     * a fixed order, and adding or reordering entries shifts every later index.
     */
    private static final FormulaFunctionArgumentDefinition[][] signatures = {
        { FormulaFunctionArguments.stringArgument }, // ToText( string)
        {FormulaFunctionArguments.booleanArgument}, // ToText( boolean)
        {FormulaFunctionArguments.numberArgument}, // ToText( number)
        {FormulaFunctionArguments.numberArgument,
            FormulaFunctionArguments.numberYArgument}, // ToText( number, number)
        {FormulaFunctionArguments.numberArgument,
            FormulaFunctionArguments.numberYArgument,
            FormulaFunctionArguments.stringZArgument}, //ToText( number, number, string)
        {FormulaFunctionArguments.numberArgument,
            FormulaFunctionArguments.numberYArgument,
            FormulaFunctionArguments.stringZArgument,
            FormulaFunctionArguments.stringWArgument}, //ToText( number, number, string, string)
        {FormulaFunctionArguments.currencyArgument}, //ToText( currency)
        {FormulaFunctionArguments.currencyArgument,
            FormulaFunctionArguments.numberYArgument}, //ToText( currency, number)
        {FormulaFunctionArguments.currencyArgument,
            FormulaFunctionArguments.numberYArgument,
            FormulaFunctionArguments.stringZArgument, },//ToText( currency, number, string)
        {FormulaFunctionArguments.currencyArgument,
            FormulaFunctionArguments.numberYArgument,
            FormulaFunctionArguments.stringZArgument,
            FormulaFunctionArguments.stringWArgument,},//ToText( currency, number, string, string)
        { FormulaFunctionArguments.numberArgument,
            FormulaFunctionArguments.stringYArgument }, // ToText( number, string)
        { FormulaFunctionArguments.numberArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.numberZArgument }, // ToText( number, string, number)
        { FormulaFunctionArguments.numberArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.numberZArgument,
            FormulaFunctionArguments.stringWArgument }, //ToText( number, string, number, string)
        { FormulaFunctionArguments.numberArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.numberZArgument,
            FormulaFunctionArguments.stringWArgument,
            FormulaFunctionArguments.stringQArgument }, //ToText( number, string, number, string, string)
        {FormulaFunctionArguments.currencyArgument,
            FormulaFunctionArguments.stringYArgument,}, //ToText( currency, string)
        {FormulaFunctionArguments.currencyArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.numberZArgument }, //ToText( currency, string, number)
        {FormulaFunctionArguments.currencyArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.numberZArgument,
            FormulaFunctionArguments.stringWArgument}, //ToText( currency, string, number, string)
        {FormulaFunctionArguments.currencyArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.numberZArgument,
            FormulaFunctionArguments.stringWArgument,
            FormulaFunctionArguments.stringQArgument},//ToText( currency, string, number, string, string)
        {FormulaFunctionArguments.dateArgument}, //ToText( date)
        {FormulaFunctionArguments.dateArgument,
            FormulaFunctionArguments.stringYArgument}, //ToText( date, string)
        {FormulaFunctionArguments.timeArgument}, //ToText( time)
        {FormulaFunctionArguments.timeArgument,
            FormulaFunctionArguments.stringYArgument}, //ToText( time, string)
        {FormulaFunctionArguments.timeArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.stringZArgument}, //ToText( time, string, string)
        {FormulaFunctionArguments.timeArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.stringZArgument,
            FormulaFunctionArguments.stringWArgument}, //ToText( time, string, string, string)
        {FormulaFunctionArguments.dateTimeArgument}, //ToText( dateTime)
        {FormulaFunctionArguments.dateTimeArgument,
            FormulaFunctionArguments.stringYArgument}, //ToText( dateTime, string)
        {FormulaFunctionArguments.dateTimeArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.stringZArgument}, // ToText( dateTime, string, string)
        {FormulaFunctionArguments.dateTimeArgument,
            FormulaFunctionArguments.stringYArgument,
            FormulaFunctionArguments.stringZArgument,
            FormulaFunctionArguments.stringWArgument} // ToText( dateTime, string, string, string)
    };

    static {
        // Adds one ToTextFunction per signature in table order, so functions.get(i) matches
        // signatures[i].
        for (int i=0; i< signatures.length; ++i) {               
            functions.add(new ToTextFunction("ToText", "totext", signatures[i]));
        }
    }

    public static ToTextFunctions getInstance() {
        return instance;
    }

    private ToTextFunctions() {
        super();
    }

    /**
     * The cast holds because the static block adds only ToTextFunction instances; an index outside
     * 0..27 makes ArrayList.get throw.
     */
    public FormulaFunctionDefinition getFunction(int i) {
        return (ToTextFunction)functions.get(i);            
    }

    /**
     * Returns 28, the size of the signature table.
     */
    public int getFunctionCount() {
        return functions.size();
    }

}
