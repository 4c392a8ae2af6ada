/*
 * Static access point for one shared CrystalResourcesFactory. Each lookup first resolves a
 * CrystalResources for the default or a given locale, then forwards the string or message request
 * to it. getCommandKeys instead scans the resource keys of a single fixed locale.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public final class ReportDefinitionResources {

	/**
	 * Created once when the class initializes; every static method below reads resources through
	 * this one factory.
	 */
	private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.reportdefinition.reportdefinition"); //$NON-NLS-1$

	public static CrystalResourcesFactory getFactory() {
 		return factory;
	}

	public static CrystalResources getInstance() {
 		return factory.getInstance();
	}

	public static CrystalResources getInstance(Locale var_locale) {
 		return factory.getInstance(var_locale);
	}

	public static String loadString(String var_id) {
 		return getInstance().loadString(var_id);
	}

	public static String loadString(Locale var_locale, String var_id) {
 		return getInstance(var_locale).loadString(var_id);
	}

	public static String loadMessage(Locale var_locale, String id, int var_value) {
		return getInstance(var_locale).loadMessage(id, var_value);
	}

	/**
	 * A single String argument is wrapped in a one-element array so it goes through the same
	 * Object[] path as the overload below, whereas the int overload is passed on unchanged.
	 */
	public static String loadMessage(Locale var_locale, String id, String var_value) {
		return getInstance(var_locale).loadMessage(id, new Object[]{var_value});
	}

	public static String loadMessage(Locale var_locale, String id, Object[] values) {
		return getInstance(var_locale).loadMessage(id, values);
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ReportDefinitionResources() {
 		super();
	}

	// Collects the resource keys that contain "Command".
	static List getCommandKeys() {
 		List var_keys = null;
		// Keys are read from the Locale.CANADA resources whatever the caller's locale, so the
		// result reflects that locale's key set.
		CrystalResources my_res = factory.getInstance(Locale.CANADA);
		List resultSet = new ArrayList();
		Enumeration keys = my_res.getKeys();
		while (keys.hasMoreElements()) {
 			String key = (String) keys.nextElement();
			// A case-sensitive substring test: "CommandName" and "RunCommand" match, "command"
			// does not; with no matches an empty list is returned.
			if (!(key.indexOf("Command", 0) == -1)) {
 				resultSet.add(key);
			}

		}

		var_keys = resultSet;
		return var_keys;
	}
}
