/*
 * Exposes a list of proxy functions as a named formula function library. Functions are appended in
 * order, and size and getFunction index that same list. Calls go through the shared manager proxy,
 * one at a time per library instance. Two libraries are equal when their names are equal.
 */
package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 
 *
 * <p> This class binds one or more native functions with a FormulaFunctionLibrary interface </p>
 * @see FormulaFunctionLibrary 
 */
public class NonJavaFormulaFunctionLibrary implements NamedFormulaFunctionLibrary
{
    //  The functions in this library
    private final List<UFFunctionProxy> functions = new ArrayList<>();
    
    private final String libraryName;
    private final UFManagerProxy managerProxy;

    NonJavaFormulaFunctionLibrary(String libraryName, UFManagerProxy managerProxy) 
    {
        this.libraryName = libraryName;
        this.managerProxy = managerProxy;
    }

    /**
     * The order of additions fixes each function's index. FunctionManager.addFunctionsFromLibrary
     * and removeFunctionsFromLibrary walk indices 0 to size minus 1.
     */
    void addProxyFunction(UFFunctionProxy functionProxy) 
    {
        functions.add(functionProxy);
    }
    
    /**
     * @see FormulaFunctionLibrary#getFunction(int)
     */
    @Override
    public UFFunctionProxy getFunction(int index)
    {
        return functions.get(index);
    }

    @Override
    public String getName() 
    {
        return libraryName;
    }

    @Override
    public int size() 
    {
        return functions.size();
    }

    /**
     * Synchronized on this library, so calls to the manager proxy from the same library never
     * overlap.
     */
    synchronized void invokeFunction(UFFunctionProxy functionProxy, UFParamBlock result) throws FormulaFunctionCallException, UFManagerProxy.AccessException
    {
        managerProxy.callFunction(functionProxy, result);
    }
    
    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof NonJavaFormulaFunctionLibrary))
        {
            return false;
        }

        // Equality looks only at the library name, and hashCode is also built from it, so two
        // libraries with the same name but different proxies compare equal.
        return Objects.equals(libraryName, ((NonJavaFormulaFunctionLibrary) obj).getName());
    }
    
    @Override
    public int hashCode() 
    {
        return libraryName.hashCode();
    }
}
