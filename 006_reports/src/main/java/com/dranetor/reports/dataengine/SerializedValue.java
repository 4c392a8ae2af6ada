/*
 * Converts a single string or numeric value to and from a record archive as a type code, a 16-bit
 * length and a run of 16-bit words. Strings are stored one UTF-16 unit per word; numbers are
 * stored as the four 16-bit pieces of a double's IEEE 754 bit pattern. readValue reuses growable
 * char and int buffers across calls and leaves a string in text or a number in value.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;

public class SerializedValue {
   private Value value;
   private char[] charBuffer = new char[50];
   private int[] intBuffer = new int[4];
   ValueType kind;
   String text;
   int length;

   public Value getValue() {
      return this.value;
   }

   public void setValue(Value value) {
      this.value = value;
   }

   boolean isString() {
      return this.kind == ValueType.STRING;
   }

   String getText() {
      return this.text;
   }

   /**
    * Any kind other than STRING counts as numeric, including a kind that was never set.
    */
   boolean isNumeric() {
      return !this.isString();
   }

   /**
    * Reallocates only when the current buffer is missing or shorter than needed; otherwise it
    * returns the same array with its old contents.
    */
   private int[] getIntBuffer(int minSize) {
      if (this.intBuffer == null || this.intBuffer.length < minSize) {
         this.intBuffer = new int[minSize];
      }

      return this.intBuffer;
   }

   private char[] getCharBuffer(int minSize) {
      if (this.charBuffer == null || this.charBuffer.length < minSize) {
         this.charBuffer = new char[minSize];
      }

      return this.charBuffer;
   }

   void writeValue(ITslvOutputRecordArchive out) throws ReportException {
      out.storeInt8u(this.kind.getTypeCode());
      out.storeInt16s(this.length);
      int index;
      if (this.isString()) {
         for(index = 0; index < this.text.length(); ++index) {
            out.storeInt16s((short)this.text.charAt(index));
         }

      } else {
         double value = 0.0;
         if (this.value instanceof NumberValue) {
            value = ((NumberValue)this.value).getDouble();
         } else {
            CrystalAssert.check(false);
         }

         // the double is written as four 16-bit words, lowest first
         long bits = Double.doubleToLongBits(value);
         // For 1.0 the bit pattern is 0x3FF0000000000000, so the words written are 0, 0, 0 and
         // 0x3FF0.
         out.storeInt16s((int)(bits & 65535L));
         out.storeInt16s((int)(bits >> 16 & 65535L));
         out.storeInt16s((int)(bits >> 32 & 65535L));
         out.storeInt16s((int)(bits >> 48 & 65535L));
      }
   }

   void readValue(ITslvInputRecordArchive in) throws ReportException {
      this.kind = ValueType.fromInt(in.loadInt8u());
      this.length = in.loadInt16s();
      boolean supported = true;
      int index;
      if (this.isString()) {
         if (supported) {
            char[] chars = this.getCharBuffer(this.length);

            for(index = 0; index < this.length; ++index) {
               chars[index] = (char)in.loadInt16s();
            }

            // Only the first length characters are used, since the buffer may be longer from an
            // earlier read.
            this.text = new String(chars, 0, this.length);
         } else {
            CrystalAssert.check(false);
         }
      } else {
         CrystalAssert.check(this.kind == ValueType.NUMBER);
         if (supported) {
            int[] words = this.getIntBuffer(this.length);

            for(index = 0; index < this.length; ++index) {
               words[index] = in.loadInt16s();
            }

            // Masking with 0xffff undoes sign extension from the signed 16-bit reads before the
            // words are reassembled, lowest first.
            long bits = (long)(words[0] & 0xffff) | (long)(words[1] & 0xffff) << 16 | (long)(words[2] & 0xffff) << 32 | (long)(words[3] & 0xffff) << 48;
            this.value = NumberValue.fromDouble(Double.longBitsToDouble(bits));
         } else {
            CrystalAssert.check(false);
         }
      }
   }
}
