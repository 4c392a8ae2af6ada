/*
 * Holds the single resource factory for the report definition bundle and offers static lookups
 * through it. getInstance picks the resources for a locale, and loadString and loadMessage fetch a
 * string or a formatted message by key from them. getCommandKeys lists the bundle's keys that
 * contain "Command".
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * <b>Internal Only.</b>
*
* <p><font color="#FF0000"><strong>The code and information in this documentation is subject to change
* without notice.</strong></font> </p>
 */
final class ReportDefinitionResources {

    static private CrystalResourcesFactory factory = new CrystalResourcesFactory("com.jalrolor.reports.reportdefinition.reportdefinition");

    static public CrystalResourcesFactory getFactory() {
        return factory;
    }

    static public CrystalResources getInstance(Locale locale) {
        return factory.getInstance(locale);
    }

    static public String loadString(Locale locale, String key) {
        return getInstance(locale).loadString(key);
    }
    static public String loadMessage(Locale locale, String key, int count) {
        return getInstance(locale).loadMessage(key,count);
    }
    static public String loadMessage(Locale locale, String key, String message) {
        return getInstance(locale).loadMessage(key,message);
    }
    static public String loadMessage(Locale locale, String key, Object[] messages) {
        return getInstance(locale).loadMessage(key,messages);
    }

    private ReportDefinitionResources() {}

    static List getCommandKeys()
    {
        // Keys are read from the resources for Locale.CANADA whatever the caller's locale.
        Locale l = Locale.CANADA;
        CrystalResources r = factory.getInstance(l);
        List keys = new ArrayList();
        Enumeration enumeration = r.getKeys();
        while(enumeration.hasMoreElements())
        {
           String s = (String)enumeration.nextElement();
           // Matches "Command" anywhere in the key, not only as a suffix, and the match is
           // case-sensitive.
           if(s.indexOf("Command",0)!=-1)
               keys.add(s);
        }
        return keys;
    }

}
