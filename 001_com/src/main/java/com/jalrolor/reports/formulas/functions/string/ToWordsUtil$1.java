/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package com.jalrolor.reports.formulas.functions.string;

class ToWordsUtil$1
{
}
