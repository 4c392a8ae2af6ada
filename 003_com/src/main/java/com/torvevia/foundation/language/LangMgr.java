package com.torvevia.foundation.language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells which languages are installed: English, which is always present, and the default locale
 * of the running machine.
 */
public class LangMgr
{
    private LangMgr()
    {
    }

    public static LangMgr makeLangMgr()
    {
        return new LangMgr();
    }

    /**
     * @return the installed locales, English first
     */
    public List getInstalledLocales() throws LangException
    {
        List locales = new ArrayList();
        locales.add(Locale.ENGLISH);
        Locale defaultLocale = Locale.getDefault();
        if (!locales.contains(defaultLocale))
        {
            locales.add(defaultLocale);
        }
        return locales;
    }
}
