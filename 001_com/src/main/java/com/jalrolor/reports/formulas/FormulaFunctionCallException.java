/*
 * Reports a failure while calling a formula function. Each constructor passes its resource name,
 * its optional replacement texts and cause, or an existing CrystalException straight to
 * CrystalException without adding state.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class FormulaFunctionCallException extends CrystalException
{
    public FormulaFunctionCallException(final CrystalResourcesFactory resFactory, final String resourceName) {
        super(resFactory, resourceName);
    }
    
    public FormulaFunctionCallException(final CrystalResourcesFactory resFactory, final String resourceName, final String[] replacementText) {
        super(resFactory, resourceName, replacementText);
    }
    
    public FormulaFunctionCallException(final CrystalResourcesFactory resFactory, final String resourceName, final Throwable cause) {
        super(resFactory, resourceName, cause);
    }
    
    public FormulaFunctionCallException(final CrystalResourcesFactory resFactory, final String resourceName, final String[] replacementText, final Throwable cause) {
        super(resFactory, resourceName, replacementText, cause);
    }
    
    /**
     * Wraps an existing CrystalException, which keeps its message instead of resolving a new
     * resource.
     */
    public FormulaFunctionCallException(final CrystalException cause) {
        super(cause);
    }
}
