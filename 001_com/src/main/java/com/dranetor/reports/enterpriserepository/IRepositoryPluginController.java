package com.dranetor.reports.enterpriserepository;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An interface for a controller which knows how to talk with the enterprise repository.
 */
public interface IRepositoryPluginController<T>
{
    /**
     * Get a plugin by the specified plugin's uri.
     * @param uri EnterpriseRepositoryURI of the plugin.
     * @return the plugin for the specified uri.
     * @throws EnterpriseException 
     */
    IRepositoryPlugin getPluginByUri(EnterpriseRepositoryURI uri) throws EnterpriseException;

    /**
     * Takes a set of ids and returns a Map. Raw types leave the key and value types to the
     * implementation.
     */
    Map getPluginsByUri(Set ids) throws EnterpriseException;

    /**
     * Create an instance of IRepositoryPlugin for use with InfoObject data.
     * <p> 
     * Important Note: Need to keep up to date with InformationObject.kind.
     * @param session IEnterpriseRepositorySession
     * @param pluginType value of plugin's type string which is defined as InformationObject.kind 
     * @param name name of the plugin instance
     * @param owner owner of the plugin instance
     * @param parentUri path of plugin instance
     * @param properties Map of properties according to the InformationObject.kind.
     * @param readOnly whether the plugin is read only
     * @return IRepositoryPlugin
     * @throws EnterpriseException 
     */
    IRepositoryPlugin addPlugin(Object session, String pluginType, String name, String owner, String parentUri, Map properties, boolean readOnly) throws EnterpriseException;
    
    
    /**
     * Get plugins winch fulfill specified query restrictions.
     * @param resultsColumns specified columns of returned results
     * @param types specified plugin's type list 
     * @param sources specified plugin names
     * @param parentIds the parent ids of the plugins
     * @param paths the parent paths of the plugins
     * @param conditions routine conditions
     * @param restrictToContentObject whether restrict to Content Object
     * @return plugins winch fulfill specified query restrictions.
     * @throws EnterpriseException 
     */
    List addPlugins(List resultsColumns, List types, List sources, List parentIds, List paths, List conditions, boolean restrictToContentObject) throws EnterpriseException;
    
    /**
     * Unlike createInfoObjectPlugin, this takes no owner and no read-only flag.
     */
    IRepositoryPlugin updatePlugin(Object session, String type, String name, String parentUri, Map properties) throws EnterpriseException;

    /**
     * Same filters as queryInfoObjects, minus the conditions list and the content-object
     * restriction.
     */
    List updatePlugins(List resultsColumns, List types, List sources, List parentIds, List paths) throws EnterpriseException;

    /**
     * Looks up by id string. getPluginByUri and getPluginForUri look up by URI instead.
     */
    IRepositoryPlugin getPluginByObjectUri(String Id) throws EnterpriseException;
    /**
     * getPropertiesByIds, getPropertiesForIds, getPropertyValues and getPropertyMaps all share the
     * shape Map f(Set ids). Each is a separate method an implementation must supply.
     */
    Map getPluginsByCuid(Set ids) throws EnterpriseException;

    /**
     * Get a specified plugin
     * @param uri EnterpriseRepositoryURI of the plugin
     * @return IRepositoryPlugin
     * @throws EnterpriseException 
     */
    IRepositoryPlugin getShallowPluginByUri(EnterpriseRepositoryURI uri) throws EnterpriseException;
    Map getShallowPluginsByUri(Set ids) throws EnterpriseException;
    /**
     * Looks up by name. What happens when several plugins share a name is left to the
     * implementation.
     */
    IRepositoryPlugin getShallowPluginByObjectUri(String name) throws EnterpriseException;
    Map getShallowPluginsByCuid(Set ids) throws EnterpriseException;

    /**
     * Get all related plugins for a specified plugin by the relation type.
     * @param relationType relation type 
     * @param nameCSV plugin names
     * @param properties specified columns of the results.
     * @return names of all related plugins.
     * @throws EnterpriseException 
     */
    List getShallowPluginsByName(String relationType, String nameCSV, final Map properties) throws EnterpriseException;

    /**
     * Get filtered properties
     * @param properties properties
     * @param ids ids
     * @param parentPath parentPath
     * @return filtered properties
     * @throws EnterpriseException 
     */
    Map getShallowPluginsByNames(Set ids, String parentPath, final Map properties) throws EnterpriseException;
    
    /**
     * Get related plugins for a specified plugin
     * @param relationType plugins with relation to this
     * @param nameCSV CVS
     * @param properties properties
     * @return related plugins
     * @throws EnterpriseException 
     */
    List getPluginsByName(String relationType, String nameCSV, Map properties) throws EnterpriseException;

    /**
     * Takes a parent id, whereas getPropertiesFiltered takes a parent path.
     */
    Map getPluginsByNames(Set ids, String parentId, final Map properties) throws EnterpriseException;
    /**
     * Takes a full RelationType, so depth and includeSelf travel with the type. queryChildren and
     * queryRelated take the relation type as a string instead.
     */
    List getRelatedPlugins(RelationType typeFrom, Map columnFrom, Map colunmnTo) throws EnterpriseException;

    /**
     * Create a specified related plugin.
     * @param session IEnterpriseRepositorySession instance of the plugin
     * @param type string value of plugin's type.
     * @param name name of the plugin to be created.
     * @param owner owner of the plugin to be created.
     * @param parentUri URI of the plugin's parent plugin.
     * @param properties plugin's properties
     * @param relationParam relation params.
     * @param state
     * @param readOnly whether the plugin is read only
     * @throws EnterpriseException 
     */
    IRepositoryPlugin addPluginWithRelations(Object session, String type, String name, String owner, String parentUri, Map properties, RelationType.Type relationParam, Set state, boolean readOnly) throws EnterpriseException;

    /**
     * Like createRelatedPlugin, but without parentUri and readOnly.
     */
    IRepositoryPlugin updatePluginWithRelations(Object session, String type, String name, String owner, Map properties, RelationType.Type relationParam, Set state) throws EnterpriseException;

    /**
     * Constant string for plugin type CI_INFOOBJECTS.
     */
    String CI_INFOOBJECTS_KIND = "CI_INFOOBJECTS";
    /**
     * Constant string for plugin type CI_APPOBJECTS.
     */
    String CI_APPOBJECTS_KIND = "CI_APPOBJECTS";
}
