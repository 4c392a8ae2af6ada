package com.dranetor.reports.formulas;

import com.dranetor.reports.common.LocalizedException;
import com.dranetor.reports.common.ResourceManager;

/**
 * An exception raised while working with formulas.
 */
public class FormulaContextException extends LocalizedException {

    /**
     * Create the exception.
     * 
     * @param resources The localized resources.
     * @param messageKey The name of the message in the localized resources.
     */
    public FormulaContextException(ResourceManager resources, String messageKey) {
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
    public FormulaContextException(ResourceManager resources, String messageKey, Object argument) {
        // The argument is handed to LocalizedException for the message text.
        super(resources, messageKey, argument);
    }

    /**
     * Create the exception.
     * 
     * @param resources The localized resources.
     * @param messageKey The name of the message in the localized resources.
     * @param innerException The inner exception that caused this exception to be raised.
     */
    public FormulaContextException(ResourceManager resources, String messageKey, Throwable innerException) {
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
    public FormulaContextException(ResourceManager resources, String messageKey, Object argument,
            Throwable innerException) {
        // Both the message argument and the cause are passed on.
        super(resources, messageKey, argument, innerException);
    }

    /**
     * Create the exception from another localized exception.
     * 
     * @param outerException The exception to copy.
     */
    public FormulaContextException(LocalizedException outerException) {
        // Lets a LocalizedException from elsewhere be rethrown as this type.
        super(outerException);
    }
}
