/*
 * Numeric field for currency values; it adds no members to IRCMNumericField.
 */
package com.dranetor.reports.recordcontentmodel;

public interface IRCMCurrencyField extends IRCMNumericField{
}
