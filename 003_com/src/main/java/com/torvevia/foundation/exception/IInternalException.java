package com.torvevia.foundation.exception;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This interface can be implemented by exceptions to build their error
 * messages dynamically instead of taking the plain string from the bundle.
 * 
 */
public interface IInternalException extends IException {
 /**
  * Method to get preprocessed error message.
  * @param bundle to use
  * @param locale to use
  * @param stringID the ID of the string to return
  * @return the updated string or null to use the string from the bundle
  */
  String constructErrorMessage(ResourceBundle bundle, Locale locale, String stringID);
}
