/*
 * Gives the RTF exporter localized error strings. One static CrystalResourcesFactory, built on the
 * errorstrings bundle with an ExportResourceLoader, returns resources per locale.
 */
package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.exportinterface.resources.ExportResourceLoader;

import java.util.Locale;

public class RTFExporterResources {
	
	private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.exporters.format.page.rtf.errorstrings", new ExportResourceLoader());
	
	protected RTFExporterResources()
	{
	}

	public static CrystalResourcesFactory getFactory()
	{
		return factory;
	}

	public static CrystalResources getInstance(Locale inLocale)
	{
		return factory.getInstance(inLocale);
	}

	/**
	 * RtfFormatter calls this with the key ErrNullModelledContents to build the message of the
	 * exception it throws for null contents.
	 */
	public static String loadString(Locale inLocale, String errorCode)
	{
		return getInstance(inLocale).loadString(errorCode);
	}
}
