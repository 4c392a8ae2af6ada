/*
 * Holds this package's single message catalog, created when the class loads, and looks up bundles
 * and strings by locale through it. The private constructor leaves only the static methods.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.MessageBundle;
import com.dranetor.reports.common.MessageCatalog;

import java.util.Locale;

public final class SavedDataResources
{
	private static MessageCatalog factory = new MessageCatalog( "com.dranetor.reports.saveddata.saveddata" );
	
	public static MessageCatalog getFactory() 
	{
		return factory;
	}

	public static MessageBundle getInstance( Locale locale )
	{
		return factory.getBundle( locale );
	}

	public static String loadString( Locale locale, String key )
	{
		return getInstance( locale ).getString( key );
	}

	private SavedDataResources( )
	{
	}
}
