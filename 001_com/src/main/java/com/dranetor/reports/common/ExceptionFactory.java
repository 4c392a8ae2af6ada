/*
 * Builds a GeneralException tagged with the InvalidArgumentError key, carrying the given message.
 */
package com.dranetor.reports.common;

public class ExceptionFactory {
   
   public ExceptionFactory() {
   }
   public static GeneralException invalidArgumentException(String message)
   {
      return new GeneralException(message, "", CommonResources.getFactory(), "InvalidArgumentError");
   }
}
