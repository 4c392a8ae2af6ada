/*
 * Defines the checked exception for errors raised by FormulaClient calls. It is built either from
 * a language id, a bundle name, a resource factory and a message id, optionally with message
 * arguments and a cause, or by wrapping an existing exception.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;

/**
 * This exception represents most if not all the errors that may occur when
 * calling the interface methods of <code>FormulaClient</code>
 */
public class FormulaClientException extends CrystalException
{
    /**
     * Each constructor passes its arguments unchanged to the superclass constructor of the same
     * shape.
     */
    public FormulaClientException(String languageID, String bundle,
            CrystalResourcesFactory resFactory, String messageID)
    {
        super(languageID, bundle, resFactory, messageID);
    }

    public FormulaClientException(String languageID, String bundle,
            CrystalResourcesFactory resFactory, String messageID, Object arguments)
    {
        super(languageID, bundle, resFactory, messageID, arguments);
    }

    public FormulaClientException(String languageID, String bundle,
            CrystalResourcesFactory resFactory, String messageID, Throwable cause)
    {
        super(languageID, bundle, resFactory, messageID, cause);
    }

    public FormulaClientException(String languageID, String bundle,
            CrystalResourcesFactory resFactory, String messageID, Object arguments,
            Throwable cause)
    {
        super(languageID, bundle, resFactory, messageID, arguments, cause);
    }

    /**
     * Wraps an existing checked exception instead of naming a message id; the constructor below
     * does the same for a runtime exception.
     */
    public FormulaClientException(String languageID, String bundle,
            CrystalException cause)
    {
        super(languageID, bundle, cause);
    }

    public FormulaClientException(String languageID, String bundle,
            CrystalRuntimeException cause)
    {
        super(languageID, bundle, cause);
    }

}
