/*
 * Signals a failed function call that is tied to one argument and carries a character index next
 * to the resource-based message it inherits from FormulaFunctionCallException.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class FormulaFunctionArgumentException extends FormulaFunctionCallException
{
    /**
     * Set by every constructor and visible only within the package. The first four constructors
     * chain to the full one, and the last one wraps an existing CrystalException instead of naming
     * a resource.
     */
    final int charIndex;
    
    public FormulaFunctionArgumentException(final CrystalResourcesFactory resFactory, final String resourceName, final int charIndex) {
        this(resFactory, resourceName, null, null, charIndex);
    }
    
    public FormulaFunctionArgumentException(final CrystalResourcesFactory resFactory, final String resourceName, final String[] replacementText, final int charIndex) {
        this(resFactory, resourceName, replacementText, null, charIndex);
    }
    
    public FormulaFunctionArgumentException(final CrystalResourcesFactory resFactory, final String resourceName, final Throwable cause, final int charIndex) {
        this(resFactory, resourceName, null, cause, charIndex);
    }
    
    public FormulaFunctionArgumentException(final CrystalResourcesFactory resFactory, final String resourceName, final String[] replacementText, final Throwable cause, final int charIndex) {
        super(resFactory, resourceName, replacementText, cause);
        this.charIndex = charIndex;
    }
    
    public FormulaFunctionArgumentException(final CrystalException cause, final int charIndex) {
        super(cause);
        this.charIndex = charIndex;
    }
}
