/*
 * Wraps one number pattern string given at construction and returns it both raw and as the
 * serialized form.
 */
package com.torvevia.visualization.formatting.defaultimpl;

import com.torvevia.visualization.formatting.INumericFormatPattern;

/**
 * A java.text.DecimalFormat pattern; its serialized form is the pattern itself.
 */
public class SimpleNumericFormatPattern implements INumericFormatPattern {
    private final String pattern_;

    public SimpleNumericFormatPattern(String pattern) {
        pattern_ = pattern;
    }

    public String getPattern() {
        return pattern_;
    }

    /**
     * Identical to getPattern, with no prefix or escaping added.
     */
    public String getSerializedForm() {
        return pattern_;
    }
}
