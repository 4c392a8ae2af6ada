/*
 * Exception for a failed call of a formula function. Its message is built from a resource factory
 * and key with optional parameters and cause, or taken from a wrapped CrystalException. Each
 * constructor hands its arguments to CrystalException unchanged.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class FormulaFunctionCallException extends CrystalException {
   /**
    * Long forms take the transaction and call ids first, then the resources and the message key.
    */
   public FormulaFunctionCallException(String transId, String callId, CrystalResourcesFactory rf, String message) {
      super(transId, callId, rf, message);
   }

   public FormulaFunctionCallException(String transId, String callId, CrystalResourcesFactory rf, String message, String[] params) {
      super(transId, callId, rf, message, params);
   }

   public FormulaFunctionCallException(String transId, String callId, CrystalResourcesFactory rf, String message, Throwable cause) {
      super(transId, callId, rf, message, cause);
   }

   public FormulaFunctionCallException(String transId, String callId, CrystalResourcesFactory rf, String message, String[] params, Throwable cause) {
      super(transId, callId, rf, message, params, cause);
   }

   /**
    * Wraps an existing CrystalException as the cause instead of taking a resource key.
    */
   public FormulaFunctionCallException(String transId, String callId, CrystalException cause) {
      super(transId, callId, cause);
   }

   /**
    * The short forms name only the resources and the message key; they carry no transaction or
    * call id.
    */
   public FormulaFunctionCallException(CrystalResourcesFactory rf, String message) {
      this("", "", rf, message);
   }

   public FormulaFunctionCallException(CrystalResourcesFactory rf, String message, String[] params) {
      this("", "", rf, message, params);
   }

   public FormulaFunctionCallException(CrystalResourcesFactory rf, String message, Throwable cause) {
      this("", "", rf, message, cause);
   }

   public FormulaFunctionCallException(CrystalResourcesFactory rf, String message, String[] params, Throwable cause) {
      this("", "", rf, message, params, cause);
   }
}
