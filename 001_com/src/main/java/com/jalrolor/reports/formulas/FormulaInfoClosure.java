/*
 * Declares an empty package-private class, visible only inside this package.
 */
package com.jalrolor.reports.formulas;

class FormulaInfoClosure {}
