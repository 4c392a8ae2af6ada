/*
 * Declares a value that a flag can mark as null.
 */
package com.dranetor.sdk.prompting;

public interface IValue {
   boolean getIsNull();
   void setIsNull(boolean isNull);
}
