/*
 * Keeps one static CrystalResourcesFactory for this package's message strings and offers
 * per-locale lookups through it. Formula functions pass the factory to their exceptions together
 * with a message key.
 */
package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class FormulaFunctionResources
{
    private static CrystalResourcesFactory factory;

    private FormulaFunctionResources() { }

    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    public static CrystalResources getInstance( final Locale locale )
    {
        return factory.getInstance( locale );
    }

    public static String loadString( final Locale locale, final String s )
    {
        // Resolves the locale's resources through getInstance, then loads the string stored under
        // key s.
        return getInstance( locale ).loadString( s );
    }

    static
    {
        FormulaFunctionResources.factory = new CrystalResourcesFactory( "com.dranetor.reports.reportdefinition.formulafunctions.formulafunctions" );
    }
}
