/*
 * Looks up and formats messages from a ResourceBundle that a subclass or same-package caller
 * passes to the protected constructor. Missing keys are logged and replaced by the key itself, so
 * callers get a visible string instead of an exception. formatString builds on getString and
 * applies MessageFormat only when arguments are given.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class LocalizedStrings
{
    private ResourceBundle bundle;
    
    protected LocalizedStrings(final ResourceBundle bundle) {
        this.bundle = bundle;
    }
    
    public String getString(final String key) {
        String string = null;
        try {
            string = this.bundle.getString(key);
        }
        catch (MissingResourceException ex) {
            final StringBuffer sb = new StringBuffer();
            sb.append("Failed to load the resource '").append(key).append("' from the bundle ").append(this.bundle).append(".");
            Logger.getLogger("com.dranetor.reports.common").error(sb.toString(), (Throwable)ex);
            string = key;
        }
        return string;
    }
    
    public String formatString(final String key, final int argument) {
        // The boxed Integer goes through MessageFormat number formatting, so 1234 prints as 1,234
        // in an English locale.
        return this.formatString(key, new Object[] { new Integer(argument) });
    }
    
    public String formatString(final String key, final String argument) {
        return this.formatString(key, new Object[] { argument });
    }
    
    public String formatString(final String key, final Object[] arguments) {
        final String string = this.getString(key);
        if (string == null || string.length() == 0) {
            final String message = "Failed to load a valid resource string";
            Assertions.checkWithMessage(false, message);
            return key;
        }
        // Without arguments the text is returned as stored, so quotes and braces are not processed
        // as MessageFormat syntax.
        if (arguments == null) {
            return string;
        }
        return MessageFormat.format(string, arguments);
    }
}
