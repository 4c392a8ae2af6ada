/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.jalrolor.sdk.occa.report.data;

public abstract class ConditionFormulaType {
}
