package com.dranetor.reports.recordcontentmodel;

/**
 * This data-field is one that comes directly from parts of your
 * database schema, or is the simple result of any SQL expressions on them.
 */
public interface IRCMDatabaseFieldDefinition extends IRCMFieldDefinition {
    /**
     * @return true if this may be the field that is a recurring field in a
     *         crosstab or databar object.
     */
    boolean isRecurringField();

    /**
     * @return true if this field value should be treated as a constant for
     *         expression evaluation purposes.
     */
    boolean isConstantField();

}
