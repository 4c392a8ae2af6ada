package com.dranetor.reports.recordcontentmodel;

/**
 * Controls how the value of a boolean field is rendered to produce
 * a text serialised version of the field.
 */
public class
IRCMBooleanOutputType {
    /**
     * These codes are the values of val and match the order of the public instances below; switch
     * statements and stored settings compare against them, so existing numbers must not change.
     */
    public static final int _trueOrFalse = 0;
    public static final int _tOrF = 1;
    public static final int _yesOrNo = 2;
    public static final int _yOrN = 3;
    public static final int _oneOrZero = 4;

    /**
     * Construct a value of a type.
     */
    protected IRCMBooleanOutputType(int enum_) {
        // Set once here and final; the constructor is protected so only this class and subclasses
        // can add values beyond the fixed set.
        val = enum_;
    }

    /**
     * Print "True" or "False" according to value.
     */
    public static final IRCMBooleanOutputType trueOrFalse = new IRCMBooleanOutputType(_trueOrFalse);
    /**
     * Print "T" or "F" according to value.
     */
    public static final IRCMBooleanOutputType tOrF = new IRCMBooleanOutputType(_tOrF);
    /**
     * Print "Yes" or "No" according to value.
     */
    public static final IRCMBooleanOutputType yesOrNo = new IRCMBooleanOutputType(_yesOrNo);
    /**
     * Print "Y" or "N" according to value.
     */
    public static final IRCMBooleanOutputType yOrN = new IRCMBooleanOutputType(_yOrN);
    /**
     * Print a 1 if it's true, or a 0 if it's false.
     */
    public static final IRCMBooleanOutputType oneOrZero = new IRCMBooleanOutputType(_oneOrZero);

    /**
     * An integer value that uniquely identifies an enum value.
     */
    public final int val;
}
