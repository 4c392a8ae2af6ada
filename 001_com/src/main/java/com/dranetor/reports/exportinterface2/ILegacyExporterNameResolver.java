package com.dranetor.reports.exportinterface2;

import java.util.Properties;

/**
 * Maps both single names and whole Properties sets in each direction between legacy and current
 * naming. Each exporter exposes one resolver through ICrystalExporter.getNameResolver.
 */
public interface ILegacyExporterNameResolver
{
  /**
	 * Gets the new name for this legacy exporter or property name
	 *
	 * @param legName
	 *            the legacy name
	 * @return the name as used in the new API
	 */
  String getNewName(String legName);

  /**
	 * Gets the legacy name for this exporter or property name
	 *
	 * @param newName
	 *            the new name
	 * @return the name as used in the legacy system.
	 */
  String getLegacyName(String newName);

  /**
	 * Does a property translation from the new properties to the legacy
	 * properties
	 *
	 * @param newProps
	 *            The new properties
	 * @return The similarly set legacy properties
	 */
  Properties toLegacyProperties(Properties newProps);

  /**
	 * Does a property translation from the legacy properties to the new
	 * properties
	 *
	 * @param legacyProps
	 *            The legacy properties
	 * @return The similarly set new properties
	 */
  Properties toNewProperties(Properties legacyProps);
}
