/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.dranetor.reports.formulas;

class ExpressionTranslator$1 {
}
