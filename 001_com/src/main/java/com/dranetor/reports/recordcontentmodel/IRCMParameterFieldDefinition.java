package com.dranetor.reports.recordcontentmodel;

/**
 * Parameters are custom created fields that exist to carry
 * information through to other parts of the report.
 *<P>
 * Parameter fields are different to user-defined formulas in that their
 * values are supplied to the report rather than calculated by it.
 */
public interface IRCMParameterFieldDefinition extends IRCMFieldDefinition {

}
