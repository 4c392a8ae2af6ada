package com.jalrolor.reports.formulas;

import java.util.Locale;

/**
 * Constants shared by the formula classes.
 */
final class FormulaConstants
{
    /**
     * The locale for case conversion of formula language names, so that it does not depend on the
     * default locale.
     */
    static final Locale LOCALE = Locale.US;

    private FormulaConstants()
    {
    }
}
