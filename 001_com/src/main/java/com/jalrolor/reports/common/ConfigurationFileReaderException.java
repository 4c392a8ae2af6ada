package com.jalrolor.reports.common;

/**
 * Thrown by ConfigurationFileReader when the configuration file cannot be found or read.
 */
public class ConfigurationFileReaderException extends CrystalException
{
    public ConfigurationFileReaderException(CrystalResourcesFactory factory, String key, Object arguments)
    {
        super(factory, key, arguments);
    }
}
