/*
 * Holds one grid cell value, either a string or a number, and moves it to and from a record
 * archive. save writes the type code, the entry count and then either one entry per character or
 * the four words of the double's bits. get reads that layout back, reusing buffers that only ever
 * grow. Strings go to stringValue, while numbers go to value as a NumberValue.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;

public class GridValue {

    /**
     * Reused by get for string characters and replaced only when a longer string arrives.
     */
    private char[] charBuffer = new char[50];

    /**
     * Reused by get for number words, with room from the start for the four words of a double.
     */
    private int[] intBuffer = new int[4];
    ValueType valueType;
    /**
     * Count of entries after the type code: the character count for a string; for a number save
     * always writes four words, so get needs 4 here.
     */
    int length;
    String stringValue;
    private CrystalValue value;

    public CrystalValue getValue() {
        return this.value;
    }

    public void setValue(CrystalValue crystalValue) {
        this.value = crystalValue;
    }

    boolean isString() {
        return this.valueType == ValueType.stringType;
    }

    String getString() {
        return this.stringValue;
    }

    /**
     * Any type other than string counts as a number here; get asserts the number type separately.
     */
    boolean isNumber() {
        return !isString();
    }

    private int[] getIntBuffer(int i) {
        if (this.intBuffer == null || this.intBuffer.length < i) {
            this.intBuffer = new int[i];
        }
        return this.intBuffer;
    }

    /**
     * Grows to at least i entries; a shorter request reuses the larger buffer, so only the first i
     * entries hold current data.
     */
    private char[] getCharBuffer(int i) {
        if (this.charBuffer == null || this.charBuffer.length < i) {
            this.charBuffer = new char[i];
        }
        return this.charBuffer;
    }

    void save(ITslvOutputRecordArchive iTslvOutputRecordArchive) throws SaveLoadException {
        iTslvOutputRecordArchive.writeLength(this.valueType.getCode());
        // get reads exactly this many entries back, so for a string it must equal the string's
        // length.
        iTslvOutputRecordArchive.writeInt(this.length);
        if (isString()) {
            for (int i = 0; i < this.stringValue.length(); i++) {
                iTslvOutputRecordArchive.writeInt((short) this.stringValue.charAt(i));
            }
            return;
        }
        double doubleValue = 0.0d;
        if (this.value instanceof NumberValue) {
            doubleValue = ((NumberValue) this.value).getDouble();
        } else {
            // Only a NumberValue supplies the double; any other value trips the assertion, and if
            // execution goes on, 0.0 is written.
            CrystalAssert.assertTrue(false);
        }
        // The double is written as four 16-bit words, lowest first.
        long bits = Double.doubleToLongBits(doubleValue);
        iTslvOutputRecordArchive.writeInt((int) (bits & 65535));
        iTslvOutputRecordArchive.writeInt((int) ((bits >> 16) & 65535));
        iTslvOutputRecordArchive.writeInt((int) ((bits >> 32) & 65535));
        iTslvOutputRecordArchive.writeInt((int) ((bits >> 48) & 65535));
    }

    void get(ITslvInputRecordArchive iTslvInputRecordArchive) throws SaveLoadException {
        boolean readable = true;
        this.valueType = ValueType.forCode(iTslvInputRecordArchive.readCount());
        this.length = iTslvInputRecordArchive.readByte();
        if (isString()) {
            if (readable) {
                char[] chars = getCharBuffer(this.length);
                for (int i = 0; i < this.length; i++) {
                    chars[i] = (char) iTslvInputRecordArchive.readByte();
                }
                // Only the first length characters are taken, since the buffer may be longer from
                // an earlier call.
                this.stringValue = new String(chars, 0, this.length);
                return;
            }
            CrystalAssert.assertTrue(false);
            return;
        }
        CrystalAssert.assertTrue(this.valueType == ValueType.numberType);
        if (readable) {
            int[] words = getIntBuffer(this.length);
            for (int i2 = 0; i2 < this.length; i2++) {
                words[i2] = iTslvInputRecordArchive.readByte();
            }
            // Rebuilds the bits lowest word first, masking each word to 16 bits: for 1.0 the words
            // are 0, 0, 0 and 0x3FF0, giving 0x3FF0000000000000.
            this.value = NumberValue.fromDouble(Double.longBitsToDouble((words[0] & 65535) | ((long) (words[1] & 65535) << 16) | ((long) (words[2] & 65535) << 32) | ((long) (words[3] & 65535) << 48)));
            return;
        }
        CrystalAssert.assertTrue(false);
    }
}
