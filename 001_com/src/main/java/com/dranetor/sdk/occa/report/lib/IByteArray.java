/*
 * Byte-array holder that can be filled from a String and read as bytes or text.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IByteArray {
   void fromString(String value);

   byte[] getBytes();

   @Override
   String toString();
}
