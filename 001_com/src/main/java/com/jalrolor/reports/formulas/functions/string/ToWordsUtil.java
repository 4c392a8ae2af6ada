package com.jalrolor.reports.formulas.functions.string;

import com.ibm.icu.text.RuleBasedNumberFormat;
import com.ibm.icu.util.ULocale;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Spells a number in words for the ToWords function: the whole part in the words of the locale
 * (ICU's spell-out rules), the decimal places as a fraction of a power of ten, as in "one hundred
 * twenty-three and 45 / 100".
 */
public final class ToWordsUtil
{
    private ToWordsUtil()
    {
    }

    /**
     * @param locale the locale whose words are used; null means the default locale.
     * @param number the number to spell.
     * @param formType 0, 1 or 2, checked by the callers; the spell-out rules of ICU have one form,
     *            so every form type gives it.
     * @param nDecimalPlaces how many decimal places follow the whole part, 0 for none; the number is
     *            rounded half up to them first.
     */
    public static String toWords(Locale locale, double number, int formType, int nDecimalPlaces)
    {
        if (Double.isNaN(number) || Double.isInfinite(number))
        {
            return "";
        }
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        int places = Math.max(nDecimalPlaces, 0);
        BigDecimal rounded = BigDecimal.valueOf(Math.abs(number)).setScale(places, RoundingMode.HALF_UP);
        BigDecimal whole = rounded.setScale(0, RoundingMode.DOWN);
        boolean negative = number < 0 && rounded.signum() != 0;

        RuleBasedNumberFormat spellOut = new RuleBasedNumberFormat(ULocale.forLocale(locale), RuleBasedNumberFormat.SPELLOUT);
        String words = spellOut.format(negative ? whole.negate() : whole);
        if (negative && whole.signum() == 0)
        {
            // The minus of a number below one goes before the zero, as it would before any whole
            // part.
            words = spellOut.format(-1).replace(spellOut.format(1), words);
        }
        if (places == 0)
        {
            return words;
        }
        String fraction = rounded.subtract(whole).movePointRight(places).toPlainString();
        StringBuilder digits = new StringBuilder(fraction);
        while (digits.length() < places)
        {
            digits.insert(0, '0');
        }
        String joiner = Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) ? " and " : " "; //$NON-NLS-1$ //$NON-NLS-2$
        return words + joiner + digits + " / " + BigDecimal.ONE.movePointRight(places).toPlainString(); //$NON-NLS-1$
    }
}
