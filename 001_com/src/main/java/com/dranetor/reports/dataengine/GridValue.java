/*
 * Holds one grid cell value, either a string or a number, and moves it to and from an archive. The
 * stored form is a value-type enum, an unsigned 16-bit word count, then that many 16-bit words.
 * Strings take one word per character; numbers take four words holding the bits of the
 * NumberValue's scaled double, lowest word first. load reuses two scratch buffers across calls, so
 * repeated loads only reallocate when a longer value arrives.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;

public class GridValue
{
    ValueType valueType;
    /**
     * Number of 16-bit words that follow the header; load reads exactly this many, so it must
     * equal the string's length for strings and 4 for numbers.
     */
    int length;
    String stringValue;
    
    private CrystalValue value;
    /**
     * Scratch buffers reused by load; they grow on demand and never shrink.
     */
    private char[] charBuffer = new char[50];
    private int[] intBuffer = new int[4];
    
    public CrystalValue getValue() {
        return this.value;
    }
    
    public void setValue(final CrystalValue value) {
        this.value = value;
    }

    boolean isString() {
        return this.valueType == ValueType.string;
    }
    
    String getStringValue() {
        return this.stringValue;
    }
    
    /**
     * Any non-string value type counts as a number here.
     */
    boolean isNumber() {
        return !this.isString();
    }
    
    /**
     * Returns the existing buffer when it already holds n entries, so entries past n may keep data
     * from an earlier load.
     */
    private int[] ensureIntBuffer(final int n) {
        if (this.intBuffer == null || this.intBuffer.length < n) {
            this.intBuffer = new int[n];
        }
        return this.intBuffer;
    }
    
    private char[] ensureCharBuffer(final int n) {
        if (this.charBuffer == null || this.charBuffer.length < n) {
            this.charBuffer = new char[n];
        }
        return this.charBuffer;
    }
    
    void save(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException {
        tslvOutputRecordArchive.storeEnum(this.valueType.value());
        tslvOutputRecordArchive.storeInt16u(this.length);
        if (this.isString()) {
            for (int i = 0; i < this.stringValue.length(); ++i) {
                tslvOutputRecordArchive.storeInt16u((short) this.stringValue.charAt(i));
            }
        }
        else {
            double scaledDouble = 0.0;
            if (this.value instanceof NumberValue) {
                scaledDouble = ((NumberValue)this.value).getScaledDouble();
            }
            else {
                CrystalAssert.ASSERT(false);
            }
            // the double is written as four 16-bit words, lowest first
            long doubleToLongBits = Double.doubleToLongBits(scaledDouble);
            // Example: 1.0 has bits 0x3FF0000000000000 and is written as the words 0x0000, 0x0000,
            // 0x0000, 0x3FF0.
            tslvOutputRecordArchive.storeInt16u((int)(doubleToLongBits & 0xFFFFL));
            tslvOutputRecordArchive.storeInt16u((int)(doubleToLongBits >> 16 & 0xFFFFL));
            // Shifting the long right by 32 lets the same two mask-and-shift steps extract the
            // upper two words.
            doubleToLongBits >>= 32;
            tslvOutputRecordArchive.storeInt16u((int)(doubleToLongBits & 0xFFFFL));
            tslvOutputRecordArchive.storeInt16u((int)(doubleToLongBits >> 16 & 0xFFFFL));
        }
    }
    
    void load(final ITslvInputRecordArchive tslvInputRecordArchive) throws SaveLoadException {
        this.valueType = ValueType.fromInt(tslvInputRecordArchive.loadEnum());
        this.length = tslvInputRecordArchive.loadInt16u();
        final boolean b = true;
        if (this.isString()) {
            if (b) {
                final char[] ensureCharBuffer = this.ensureCharBuffer(this.length);
                for (int i = 0; i < this.length; ++i) {
                    ensureCharBuffer[i] = (char)tslvInputRecordArchive.loadInt16u();
                }
                // The String constructor copies the characters, so the buffer can be overwritten
                // by the next load.
                this.stringValue = new String(ensureCharBuffer, 0, this.length);
            }
            else {
                CrystalAssert.ASSERT(false);
            }
        }
        else {
            CrystalAssert.ASSERT(this.valueType == ValueType.number);
            if (b) {
                final int[] ensureIntBuffer = this.ensureIntBuffer(this.length);
                for (int i = 0; i < this.length; ++i) {
                    ensureIntBuffer[i] = tslvInputRecordArchive.loadInt16u();
                }
                // Reassembles the four words in the order save wrote them, masking each to 16 bits
                // before widening to long; only the first four buffer entries are used.
                this.value = NumberValue.fromScaledDouble(Double.longBitsToDouble(
                        ((long) (ensureIntBuffer[0] & 0xFFFF))
                        | (((long) (ensureIntBuffer[1] & 0xFFFF)) << 16)
                        | (((long) (ensureIntBuffer[2] & 0xFFFF)) << 32)
                        | (((long) (ensureIntBuffer[3] & 0xFFFF)) << 48)));
            }
            else {
                CrystalAssert.ASSERT(false);
            }
        }
    }
}
