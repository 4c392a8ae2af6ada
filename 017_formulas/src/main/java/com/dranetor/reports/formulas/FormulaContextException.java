package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * An exception raised while working with formulas.
 */
public class FormulaContextException extends CrystalException {

    /**
     * Create the exception.
     * 
     * @param resources The localized resources.
     * @param messageKey The name of the message in the localized resources.
     */
    public FormulaContextException(CrystalResourcesFactory resources, String messageKey) {
        // The message key is resolved against the given resources, so the key must exist in that
        // resource set.
        super(resources, messageKey);
    }

    /**
     * Create the exception.
     * 
     * @param resources The localized resources.
     * @param messageKey The name of the message in the localized resources.
     * @param argument Optional argument for the message.
     */
    public FormulaContextException(CrystalResourcesFactory resources, String messageKey, Object argument) {
        // The argument is handed to CrystalException for the message text.
        super(resources, messageKey, argument);
    }

    /**
     * Create the exception.
     * 
     * @param resources The localized resources.
     * @param messageKey The name of the message in the localized resources.
     * @param innerException The inner exception that caused this exception to be raised.
     */
    public FormulaContextException(CrystalResourcesFactory resources, String messageKey, Throwable innerException) {
        // The inner exception is kept as the cause.
        super(resources, messageKey, innerException);
    }

    /**
     * Create the exception.
     * 
     * @param resources The localized resources.
     * @param messageKey The name of the message in the localized resources.
     * @param argument Optional argument for the message.
     * @param innerException The inner exception that caused this exception to be raised.
     */
    public FormulaContextException(CrystalResourcesFactory resources, String messageKey, Object argument,
            Throwable innerException) {
        // Both the message argument and the cause are passed on.
        super(resources, messageKey, argument, innerException);
    }

    /**
     * Create the exception from another localized exception.
     * 
     * @param outerException The exception to copy.
     */
    public FormulaContextException(CrystalException outerException) {
        // Lets a CrystalException from elsewhere be rethrown as this type.
        super(outerException);
    }
}
