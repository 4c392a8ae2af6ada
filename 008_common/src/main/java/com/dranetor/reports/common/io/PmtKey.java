package com.dranetor.reports.common.io;

import com.dranetor.reports.common.CommonException;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ByteReader;

/**
 * Key identifying a subfile by name and number.
 *
 */
public class PmtKey {
    private int number = 0;
    private String name = "";


    /**
     * Copies all five fields. Any field added to this class must be copied here too.
     */
    public PmtKey(PmtKey source) {
        this.number = source.number;
        this.name = source.name;
        this.flags = source.flags;
        this.index = source.index;
        this.extra = source.extra;
    }

    public PmtKey() {
    }

    /**
     * Builds the suffix (a space, the number and an 'l') that follows the name in the full name.
     * @return the suffix
     */
    private StringBuffer buildSuffix() {
        // For number 12 this gives " 12l".
        StringBuffer buf = new StringBuffer(" ");
        buf.append(number);
        buf.append("l");
        return buf;
    }

    // name or graphic name + number
    public String getFullName() {
        // For example, name "Chart" and number 12 give "Chart 12l".
        StringBuffer buf = buildSuffix();
        buf.insert(0, name);
        return buf.toString();
    }

    // this strips the embedded name +number off and returns the underlying base
    // name
    private String stripSuffix(StringBuffer nam) {
        // Only the suffix for this key's current number is recognised, so setNumber must come
        // before setStrippedName. With number 12, "Chart 12l" becomes "Chart", while "Chart 7l" is
        // kept whole.
        String suffix = buildSuffix().toString();
        int index = nam.toString().lastIndexOf(suffix);
        if (index == -1) {
            return nam.toString(); // return unmodified
        }
        // Everything from the last occurrence of the suffix onward is dropped, so with number 12,
        // "A 12lB" becomes "A".
        return nam.substring(0, index);
    }

    // name without number
    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int value) {
        this.number = value;
    }

    public void setName(String attributeValue) {
        this.name = attributeValue;
    }

    // sets the name, stripping the trailing number suffix off the given value if present
    public void setStrippedName(String Input) {
        StringBuffer name = new StringBuffer(Input);
        this.name = stripSuffix(name);
    }

    /**
     * @return Returns the flags.
     */
    public int getFlags() {
        return flags;
    }
    /**
     * @param flags The flags to set.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }
    /**
     * @return Returns the index.
     */
    public int getIndex() {
        return index;
    }
    /**
     * @param index The index to set.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return Returns the extra.
     */
    public int getExtra() {
        return extra;
    }
    /**
     * @param extra The extra to set.
     */
    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * These fields are declared here but are still set to zero before any constructor body runs.
     */
    private int flags = 0;
    private int index = 0;
    private int extra = 0;


    /**
     * Not supported; always fails an assertion.
     *
     * @param writer target writer
     * @throws CommonException declared for callers
     * @throws ReaderException declared for callers
     */
    public void validateSource(ObjectWriter writer) throws CommonException, ReaderException {
        Assert.assertTrue(false);
    }

    /**
     * Not supported; always fails an assertion.
     *
     * @param reader target element
     * @throws CommonException declared for callers
     * @throws ReaderException declared for callers
     */
    public void validateElement(ByteReader reader) throws CommonException, ReaderException {
       Assert.assertTrue(false);
    }
}
