/*
 * Adapts a function argument definition to the argument-object interface. A definition that
 * already implements that interface is returned unchanged. Any other definition is wrapped with
 * its value type, and the type's string form becomes its name. The wrapper has an empty
 * description and template, and its localized name is the plain name in any locale.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Locale;

public class FunctionArgumentObjectWrapper implements FormulaLanguageFunctionArgumentObject {   
    private FormulaValueType formuaValueType=null;
    private String name=null;
    
    public static FormulaLanguageFunctionArgumentObject wrap(final FormulaFunctionArgumentDefinition argDef) {
        if (argDef instanceof FormulaLanguageFunctionArgumentObject) {
            return (FormulaLanguageFunctionArgumentObject)argDef;            
        } else {
            // The name is the value type's string form, so two wrapped arguments of the same type
            // get the same name.
            String name=argDef.getFormulaValueType().toString();            
            return new FunctionArgumentObjectWrapper(name,argDef.getFormulaValueType());
        }
    }
    
    private FunctionArgumentObjectWrapper(final String name, final FormulaValueType formulaValueType) {
        this.name=name;
        this.formuaValueType=formulaValueType;        
    }
        
    public String getName() {
        return name;
    }
    
    public String getDescription(Locale locale) {
        return "";
    }
   
    public FormulaValueType getFormulaValueType() {
        return this.formuaValueType;
    }
    
    public String getLocalizedName(Locale locale) {
        return this.getName();
    }
    
    public String getTemplate() {
        return "";
    }              
}
