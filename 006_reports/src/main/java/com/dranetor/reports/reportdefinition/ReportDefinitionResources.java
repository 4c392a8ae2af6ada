/*
 * Gives static access to the localized string resources of the report definition package, backed
 * by a single CrystalResourcesFactory for a fixed bundle name. Each loader gets the resources for
 * the given locale from the factory and hands the key lookup or message formatting to them.
 * findCommandKeys lists every resource key whose name contains "Command". The private constructor
 * keeps the class from being instantiated.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

final class ReportDefinitionResources
{

    /**
     * Shared by every caller; command and load errors in this package pass it to their exceptions
     * to build localized messages.
     */
    private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.reportdefinition.reportdefinition");

    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }


    /*  return the resources for the given locale  */

    public static CrystalResources getInstance(java.util.Locale paramLocale)
    {
        return factory.getInstance(paramLocale);
    }

    public static String loadString(Locale loc, String key)
    {
        return getInstance(loc).loadString(key);
    }

    public static String loadMessage(Locale loc, String key, int i)
    {
        return getInstance(loc).loadMessage(key, i);
    }

    public static String loadMessage(Locale loc, String key, String s)
    {
        return getInstance(loc).loadMessage(key, s);
    }

    public static String loadMessage(Locale loc, String key, Object[] args)
    {
        return getInstance(loc).loadMessage(key, args);
    }


    /*  prevent instantiation  */

    private ReportDefinitionResources()
    {}

    static List findCommandKeys()
    {
        // Keys come from the Locale.CANADA resources only. Any key with "Command" anywhere in it
        // is collected, in enumeration order, into a raw list of strings.
        CrystalResources ress = factory.getInstance(Locale.CANADA);
        List list = new ArrayList();
        for (Enumeration enumeration = ress.getKeys(); enumeration.hasMoreElements();)
        {
            String s = (String)enumeration.nextElement();
            if (s.indexOf("Command", 0) != -1)
            {
                list.add(s);
            }
        }
        return list;
    }
}
