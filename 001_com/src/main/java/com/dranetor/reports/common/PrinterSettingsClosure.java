/*
 * Declares an empty package-private class, visible only within this package, with no fields or
 * methods.
 */
package com.dranetor.reports.common;

class PrinterSettingsClosure {}
