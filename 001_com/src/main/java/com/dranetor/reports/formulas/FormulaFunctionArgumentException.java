/*
 * Exception for a function call that failed because of one argument, recording that argument's
 * index alongside the message. The constructors chain down to two that call the base class: one
 * builds a message from resources, the other wraps an existing CrystalException.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class FormulaFunctionArgumentException extends FormulaFunctionCallException {
   /**
    * Position of the offending argument in the call's argument list; it is fixed at construction
    * and readable only within this package.
    */
   final int argumentIndex;

   public FormulaFunctionArgumentException(String transId, String callId, CrystalResourcesFactory rf, String message, int argumentIndex) {
      this(transId, callId, rf, message, (String[])null, (Throwable)null, argumentIndex);
   }

   public FormulaFunctionArgumentException(String transId, String callId, CrystalResourcesFactory rf, String message, String[] params, int argumentIndex) {
      this(transId, callId, rf, message, params, (Throwable)null, argumentIndex);
   }

   public FormulaFunctionArgumentException(String transId, String callId, CrystalResourcesFactory rf, String message, Throwable cause, int argumentIndex) {
      this(transId, callId, rf, message, (String[])null, cause, argumentIndex);
   }

   /**
    * Full constructor; the other message-based forms pass null for the parameters or cause they
    * lack.
    */
   public FormulaFunctionArgumentException(String transId, String callId, CrystalResourcesFactory rf, String message, String[] params, Throwable cause, int argumentIndex) {
      super(transId, callId, rf, message, params, cause);
      this.argumentIndex = argumentIndex;
   }

   /**
    * Wraps an existing CrystalException as the cause and adds the argument index.
    */
   public FormulaFunctionArgumentException(String transId, String callId, CrystalException cause, int argumentIndex) {
      super(transId, callId, cause);
      this.argumentIndex = argumentIndex;
   }

   /**
    * The short forms name only the resources and the message key; they carry no transaction or
    * call id.
    */
   public FormulaFunctionArgumentException(CrystalResourcesFactory rf, String message, int argumentIndex) {
      this("", "", rf, message, argumentIndex);
   }

   public FormulaFunctionArgumentException(CrystalResourcesFactory rf, String message, String[] params, int argumentIndex) {
      this("", "", rf, message, params, argumentIndex);
   }

   /**
    * Short form for wrapping an existing exception; the ids passed on are empty strings.
    */
   public FormulaFunctionArgumentException(CrystalException cause, int argumentIndex) {
      this("", "", cause, argumentIndex);
   }

   public FormulaFunctionArgumentException(CrystalResourcesFactory rf, String message, Throwable cause, int argumentIndex) {
      this("", "", rf, message, cause, argumentIndex);
   }

   public FormulaFunctionArgumentException(CrystalResourcesFactory rf, String message, String[] params, Throwable cause, int argumentIndex) {
      this("", "", rf, message, params, cause, argumentIndex);
   }
}
