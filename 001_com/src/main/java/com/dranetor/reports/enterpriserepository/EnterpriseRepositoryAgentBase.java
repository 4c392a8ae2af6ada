package com.dranetor.reports.enterpriserepository;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides the basic functionalities for each format specific ERAgent.
 */
public class EnterpriseRepositoryAgentBase
{

    /**
     * A single logger, named after the package, is shared by all instances.
     */
    private static final Logger LOG;
    private IPluginFactory pluginFactory = null;
    private ICMSInfo cmsInfo = null;

    static
    {
        LOG = LogManager.getLogger("com.dranetor.reports.enterpriserepository");
    }

    /**
     * Same checks as the constructor. A null session or factory ends in EnterpriseException.
     */
    public static EnterpriseRepositoryAgentBase create(IPluginFactory pluginFactory, IEnterpriseRepositorySession session) throws EnterpriseException
    {
        return new EnterpriseRepositoryAgentBase(pluginFactory, session);
    }

    protected EnterpriseRepositoryAgentBase(IPluginFactory pluginFactory, IEnterpriseRepositorySession session)  throws EnterpriseException
    {
        // A missing session or plugin factory is logged and reported with the
        // "InvalidEnterpriseSession" key, and nothing is stored.
        if (session == null || pluginFactory == null)
        {
            LOG.error("Invalid Argument: " + "cmsInfo is null or invalid plugin factory instance is passed in");
            throw new EnterpriseException("RCICRC99999999", "invalid enterprise", EnterpriseRepositoryResources.getFactory(), "InvalidEnterpriseSession");
        }

        this.pluginFactory = pluginFactory;
        // The CMS info is read from the session only here, and every later call reuses it.
        cmsInfo = session.getCmsInfo();

        // A null CMS info is only asserted here. Every query method passes it on to the plugin
        // factory.
        CrystalAssert.ASSERT(cmsInfo != null);
    }

    public IRepositoryPlugin getPluginByUri(EnterpriseRepositoryURI uri, Class dlCreator)
    throws EnterpriseException {
        if (uri == null) {
            throw new IllegalArgumentException();
        }

        // Each call builds a new plugin controller from the CMS info and dlCreator. This class
        // keeps no controller between calls.
        return pluginFactory.createPluginController(cmsInfo, dlCreator).getPluginByUri(uri);
    }

    public Map getObjectsByUris(Set uriList, Class dlCreator) throws EnterpriseException {
        Map piMap = null;
        // A null or empty set returns null, not an empty map, and no controller is created.
        if (uriList != null && uriList.size() != 0 ) {
            piMap = pluginFactory.createPluginController(cmsInfo, dlCreator).getPluginsByUri(uriList);
        }
        return (piMap);
    }

    /**
    * Queries a single object give the objectSpec
    *
    * @param objectSpec The object specification. It can be either an encapsulation of
    *                   the object store (server) or EnterpriseRepositoryUri
    * @param objectKind The kind of the object
    * @param selectedSortName The selected sort name
    * @param viewProjectionName The view projection name
    * @param viewName The view name
    * @param properties
    * @return The IRepositoryPlugin object matching the input specs
    * @throws EnterpriseException
    */
    public IRepositoryPlugin queryObject(Object objectSpec, String objectKind,
                                         String selectedSortName,
                                         String viewProjectionName,
                                         String viewName,
                                         Map properties,
                                         Class dlCreator,
                                         boolean alwaysCreatePayload)
    throws EnterpriseException {
        // The view projection name, view name and properties may be null; they are passed on as
        // given.
        if (objectSpec == null
            || objectKind == null
            || selectedSortName == null) {
            throw new IllegalArgumentException();
        }

        IRepositoryPlugin piInstance = pluginFactory.createPluginController(cmsInfo,
                dlCreator).addPlugin(objectSpec,
                                                                   objectKind,
                                                                   selectedSortName,
                                                                   viewProjectionName,
                                                                   viewName,
                                                                   properties,
                                                                   alwaysCreatePayload);
        return (piInstance);
    }

    /**
    * Queries multiple objects based on the search filters.
    *
    * @param objectSpecs The object specifications. Each can be either an encapsulation of
    *                    the object store (server) or EnterpriseRepositoryUri
    *
    * @param objectKinds The kinds of objects
    * @param selectedSortNames The selected sort names
    * @param viewProjectionNames The view projection names
    * @param searchFilters List of SearchFilter items
    * @param properties List of properties map
    * @return The List of IRepositoryPlugin objects if found
    * @throws EnterpriseException
    */
    public List queryObjects(List objectSpecs, List objectKinds,
                             List selectedSortNames, List viewProjectionNames,
                             List searchFilters, List properties,
                             Class dlCreator, boolean alwaysCreatePayload)
    throws EnterpriseException {
        List piInstances = null;

        // A null or empty spec list returns null. Kinds and sort names are checked only when there
        // is something to query.
        if (objectSpecs != null && objectSpecs.size() != 0) {
            if (objectKinds == null || selectedSortNames == null) {
                throw new IllegalArgumentException();
            }

            piInstances = pluginFactory.createPluginController(cmsInfo,
                    dlCreator).addPlugins(objectSpecs,
                                                                objectKinds,
                                                                selectedSortNames,
                                                                viewProjectionNames,
                                                                searchFilters,
                                                                properties,
                                                                alwaysCreatePayload);
        }
        return (piInstances);
    }

    public IRepositoryPlugin queryObjectInfo(Object objectSpec, String objectKind,
                                             String viewProjectionName,
                                             String viewName,
                                             Map properties,
                                             Class dlCreator)
    throws EnterpriseException {
        // The view projection name, view name and properties may be null.
        if (objectSpec == null
            || objectKind == null) {
            throw new IllegalArgumentException();
        }

        IRepositoryPlugin piInstance = pluginFactory.createPluginController(cmsInfo,
                dlCreator).updatePlugin(objectSpec,
                                                               objectKind,
                                                               viewProjectionName,
                                                               viewName,
                                                               properties);

        return (piInstance);
    }

    /**
    * Queries multiple objects based on a list of object cuids.
    *
    * @param objectSpecs The object specifications. Each can be either an encapsulation of
    *                    the object store (server) or EnterpriseRepositoryUri
    *
    * @param objectCuids The cuids of the objects
    * @param properties List of properties map
    * @param objectTypes The object types
    * @param propFilterName The property filter names
    * @return The List of objects found
    * @throws EnterpriseException
    */
    public List queryObjectsByCuids(List objectSpecs, List objectCuids,
                                   List properties, List objectTypes, List propFilterName,
                                   Class dlCreator)
    throws EnterpriseException {
        List objectMap = null;

        // A null or empty spec list returns null. Cuids are required only when there is something
        // to query.
        if (objectSpecs != null && objectSpecs.size() != 0) {
            if (objectCuids == null) {
                throw new IllegalArgumentException("Invalid object CUIDs");
            }
            objectMap = pluginFactory.createPluginController(cmsInfo, dlCreator).
                                      updatePlugins(objectSpecs,
                                        objectCuids, properties, objectTypes,
                                        propFilterName);
        }
        return objectMap;
    }

    /**
    * Retrieve the object using the object CUID.
    *
    * @param cuid         The unique id of the target object to be retrieved
    * @param dlCreator    The DL creator class
    * @return             The IRepositoryPlugin object matching the input specs
    *
    * @throws EnterpriseException
    */
    public IRepositoryPlugin getObjectByCuid(String cuid,
            Class dlCreator)
    throws EnterpriseException {
        if (cuid == null) {
            throw new IllegalArgumentException();
        }
        IRepositoryPlugin piObject = null;
        piObject =
                pluginFactory.createPluginController(cmsInfo, dlCreator).getPluginByObjectUri(cuid);

        return (piObject);
    }

    /**
    * Retrieve the map of plugin objects identified by the unique object identifier
    * stored in the repository.
    *
    * @param cuidList     The unique ids of the target objects to be retrieved
    * @param dlCreator    The DL creator class
    * @return             The Map of IRepositoryPlugin objects matching the ids
    *
    * @throws EnterpriseException
    */
    public Map getObjectMap(Set cuidList, Class dlCreator)
    throws EnterpriseException {
        Map cuidMap = null;
        // A null or empty set returns null without contacting the controller.
        if (cuidList != null && cuidList.size() != 0) {
            cuidMap = pluginFactory.createPluginController(cmsInfo, dlCreator).getPluginsByCuid(cuidList);
        }
        return cuidMap;
    }

    public IRepositoryPlugin findPluginByUri(EnterpriseRepositoryURI uri,
                                             Class dlCreator)
    throws EnterpriseException {
        if (uri == null) {
            throw new IllegalArgumentException();
        }

        return pluginFactory.createPluginController(cmsInfo, dlCreator).getShallowPluginByUri(uri);
    }

    public Map getObjectMapByCuids(Set enterpriseuris, Class dlCreator)
    throws EnterpriseException {
        if (enterpriseuris == null || enterpriseuris.size() == 0) {
            throw null;
        }

        return pluginFactory.createPluginController(cmsInfo, dlCreator).getShallowPluginsByUri(enterpriseuris);
    }

    public IRepositoryPlugin findPluginByCuid(String cuid, Class dlCreator)
    throws EnterpriseException {
        if (cuid == null) {
            throw new IllegalArgumentException();
        }

        return pluginFactory.createPluginController(cmsInfo, dlCreator).getShallowPluginByObjectUri(cuid);
    }

    public Map getObjectsByCuids(Set cuids, Class dlCreator)
    throws EnterpriseException {
        if (cuids == null || cuids.size() == 0) {
            throw null;
        }

        return pluginFactory.createPluginController(cmsInfo, dlCreator).getShallowPluginsByCuid(cuids);
    }

    public List queryNamedObjects(String queryString, String objectKind, Map properties, Class dlCreator) throws EnterpriseException
    {

        // queryString may be empty but not null. objectKind must contain non-blank text.
        if ((queryString == null) || (objectKind == null) || (objectKind.trim().length() == 0)) {
            throw new IllegalArgumentException();
        }
        List objectsList = null;
        objectsList = pluginFactory.createPluginController(cmsInfo, dlCreator).getShallowPluginsByName(queryString, objectKind, properties);
        return objectsList;
    }

    public Map queryNamedObjectMap(Set cuids, String objectKind, Map properties, Class dlCreator) throws EnterpriseException
    {
        Map map = null;
        // An empty or null set returns null before objectKind is checked, so a blank kind passes
        // when there is nothing to query.
        if (cuids != null && cuids.size() != 0) {
            if (objectKind == null || objectKind.trim().length() == 0) {
                throw new IllegalArgumentException();
            }
            map = pluginFactory.createPluginController(cmsInfo, dlCreator).getShallowPluginsByNames(cuids, objectKind, properties);
        }

        return map;
    }

    public List queryObjectsByPath(String queryString, String objectKind, Map properties, Class dlCreator) throws EnterpriseException
    {
        // Same argument rules as queryNamedObjects: queryString must not be null, and objectKind
        // must not be blank.
        if ((queryString == null) || (objectKind == null) || (objectKind.trim().length() == 0)) {
            throw new IllegalArgumentException();
        }
        List objectsList = null;
        objectsList = pluginFactory.createPluginController(cmsInfo, dlCreator).getPluginsByName(queryString, objectKind, properties);
        return objectsList;
    }

    public Map queryObjectMapByPath(Set paths, String objectKind, Map properties  , Class dlCreator) throws EnterpriseException
    {
        Map map = null;
        // An empty or null set returns null before objectKind is checked.
        if (paths != null && paths.size() != 0) {
            if (objectKind == null || objectKind.trim().length() == 0) {
                throw new IllegalArgumentException();
            }
            map = pluginFactory.createPluginController(cmsInfo, dlCreator).getPluginsByNames(paths, objectKind, properties);
        }
        return map;
    }

    public List queryRelations(RelationType relationType, Map properties, Map sortMap, Class dlCreator) throws EnterpriseException
    {

        // properties is required here, while sortMap may be null.
        if (relationType == null || properties == null) {
            throw new IllegalArgumentException();
        }

        return pluginFactory.createPluginController(cmsInfo, dlCreator).getRelatedPlugins(relationType, properties, sortMap);
    }

    public IRepositoryPlugin queryRelatedObjects(Object objectSpec, String objectKind, String sortByName, String query, String queryString,
                                                 Map properties,
                                                 RelationType.Type relationType,
                                                 Set expansionFilter,
                                                 Class dlCreator,
                                                 boolean alwaysCreate)
                             throws EnterpriseException
    {
        // query, queryString, properties and expansionFilter may be null. The spec, kind and sort
        // name may not.
        if (objectSpec == null
            || objectKind == null
            || sortByName == null) {
            throw new IllegalArgumentException();
        }

        return pluginFactory.createPluginController(cmsInfo, dlCreator).addPluginWithRelations(objectSpec,
                objectKind, sortByName, query, queryString, properties, relationType, expansionFilter, alwaysCreate);
    }

    public IRepositoryPlugin queryRelatedObject(Object objectSpec, String objectKind, String query, String queryString,
                                                 Map properties,
                                                 RelationType.Type relationType,
                                                 Set expansionFilter,
                                                 Class dlCreator)
                             throws EnterpriseException
    {
        // Unlike queryRelatedObjects, this takes no sort name, so only the spec and kind are
        // required.
        if (objectSpec == null || objectKind == null) {
            throw new IllegalArgumentException();
        }

        return pluginFactory.createPluginController(cmsInfo, dlCreator).updatePluginWithRelations(objectSpec, objectKind, query,
            queryString, properties, relationType, expansionFilter);
    }

    public static String uriToString(EnterpriseRepositoryURI uri) throws EnterpriseException
    {
        // Static helpers delegate to InfoStoreQueries and need no agent instance.
        return InfoStoreQueries.uriToString(uri);
    }

    public static EnterpriseRepositoryURI createUri(String path, String name) throws EnterpriseException
    {
        return InfoStoreQueries.buildUri(path, name);
    }

    /**
     * The object's CUID: the URI's resource name, where buildUri stores it (setCuidAndCmsName).
     */
    public static String getCUIDFromURI(EnterpriseRepositoryURI uri) throws EnterpriseException
    {
        return uri.getResourceName();
    }


    /**
     * Goes straight to the session's info store instead of a plugin controller, so no dlCreator is
     * involved. The cast requires the CMS info's session to be an EnterpriseRepositorySessionImpl;
     * any other implementation throws ClassCastException.
     */
    public Map getObjectsByType(int typeID, Set objectSpecs)
    throws EnterpriseException
    {
        // get the session holding the info store
        EnterpriseRepositorySessionImpl session =
                (EnterpriseRepositorySessionImpl)cmsInfo.getSession();

        // look up by type
        return session.getInfoStore().mapRuidsToCuids(Integer.valueOf(typeID), objectSpecs);
    }
}
