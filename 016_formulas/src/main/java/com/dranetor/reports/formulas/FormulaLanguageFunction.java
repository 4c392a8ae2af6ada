package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * The <code>"FormulaLanguageFunction"</code> is the implementation of the <code>"FormulaLanguageFunctionObject"</code>.
 *
 */
public class FormulaLanguageFunction implements FormulaLanguageFunctionObject {
	
	/**
	 * The <code>"name"</code> of the <code>"FormulaLanguageFunction"</code>.
	 */
	private String name;
	
	/**
	 * The return type of the function.
	 */
	private FormulaValueType returnType;
	
	/**
	 * Information about the arguments for the <code>"FormulaLanguageFunction"</code>
	 */
	private FormulaLanguageFunctionArgumentObject[] argumentObjects;

	/**
	 * Used to create a <code>"FormulaLanguageFunction"</code> from a <code>"FormulaFunctionDefinition"</code>. 
	 * 
	 * @param functionDef <code>"FormulaFunctionDefinition"</code> of interest
	 * @return a <code>"FormulaLanguageFunction"</code>
	 */
	static public FormulaLanguageFunctionObject asLanguageObject(FormulaFunctionDefinition functionDef) {
		// An object that already implements the interface is returned as is, without a wrapper.
		if (functionDef instanceof FormulaLanguageFunctionObject) {
			return (FormulaLanguageFunctionObject) functionDef;
		} else {
			FormulaFunctionArgumentDefinition[] defs = functionDef.getArguments();
			// The argument definitions are wrapped one by one, in the same order.
			FormulaLanguageFunctionArgumentObject[] objects = new FormulaLanguageFunctionArgumentObject[defs.length];
			for (int i=0; i < defs.length; i++) {
				objects[i] = FormulaArgumentObject.wrapDefinition(defs[i]);
			}
			// The function's identifier becomes the wrapper's name.
			return new FormulaLanguageFunction(functionDef.getIdentifier(), functionDef.getReturnType(), objects);
	
		}
	}
	
	/**
	 * Creates a <code>"FormulaLanguageFunction"</code>
	 * 
	 * @param name <code>"name"</code> for the function
	 * @param returnType type of the return value
	 * @param argumentObjects argument objects 
	 */
	private FormulaLanguageFunction(String name, FormulaValueType returnType, FormulaLanguageFunctionArgumentObject[] argumentObjects) {
		this.name = name;
		this.returnType = returnType;
		this.argumentObjects = argumentObjects;
	}
	
    /**
     * Returns the <code>"name"</code> of the function
     * @return the <code>"name"</code> of the function
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the text describing how to use this function; always empty here.
     * 
     * @param locale Locale
     * @return Help text
     */
    public String getHelpText(Locale locale) {
    	// Wrapped definitions carry no help text, so callers get an empty string, never null.
    	return ""; //$NON-NLS-1$
    }

    /**
     * Returns the type of the function.
     * @return the type of the function.
     */
    public FormulaValueType getReturnType() {
        return returnType;
    }

    /**
     * Returns <code>"Array"</code> of <code>FormulaLanguageFunctionArgumentObjects</code> defining 
     * the function arguments. The array includes an object for each argument, in order.
     * @return <code>"Array"</code> of <code>FormulaLanguageFunctionArgumentObjects</code> defining 
     * the function arguments.
     */
    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects() {
        // This is the array passed at construction, not a copy.
        return argumentObjects;
    }

    /**
     * Returns the Syntaxes where the function is valid.
     * @return the Syntaxes where the function is valid.
     */
    public FormulaInfo.Syntax[] getSyntaxes() {
        // Wrapped functions are valid in every syntax.
        return FormulaInfo.Syntax.allSyntaxesArray;
    }

    /**
     * Returns the Syntaxes where the function is visible; here the same as the Syntaxes
     * where it is valid.
     * @return the Syntaxes where the function is visible.
     */
    public FormulaInfo.Syntax[] getVisibleSyntaxes() {
        return getSyntaxes();
    }
}
