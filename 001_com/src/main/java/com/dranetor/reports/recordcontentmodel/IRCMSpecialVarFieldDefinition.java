package com.dranetor.reports.recordcontentmodel;

/**
 * Special variables are a set of built-in fields supplied by the reporting
 * system.
 */
public interface IRCMSpecialVarFieldDefinition extends IRCMFieldDefinition {

}
