package com.dranetor.reports.enterpriserepository;

/**
 * @exclude
 * Factory interface for creating plugin controllers for use in working with
 * the enterprise repository.
 * 
 */
public interface IPluginFactory
{
    /**
     * Builds a controller bound to the given CMS info for the given plugin class.
     */
    <T> IRepositoryPluginController<T>
        createPluginController(ICMSInfo cmsInfo, Class<T> pluginClass)
        throws EnterpriseException;
}
