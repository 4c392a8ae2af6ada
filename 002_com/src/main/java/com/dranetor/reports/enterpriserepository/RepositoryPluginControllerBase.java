/*
 * Turns repository info objects into typed plugins for a concrete subclass, which supplies the
 * repository type, the expected prog ID, the attribute sets to load and a factory for empty
 * plugins. Each find, retrieve and refresh entry point delegates to a helper that queries the
 * shared RepositoryInfoStore, wraps each matching info object in a plugin with a URI built from
 * its CUID and the CMS name, and then either loads it fully (load, then loadFromFRS) or loads only
 * its basic attributes. The add and modify paths first fill a plugin through buildPlugin, then
 * write it through the info store and rebind the plugin to the info object the store returns or
 * that is fetched again afterwards. The info store and CMS info are set once in the constructor
 * and shared by every call.
 */
package com.dranetor.reports.enterpriserepository;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Controller Class for Repository Plugins
 */
public abstract class RepositoryPluginControllerBase<T> implements IRepositoryPluginController<T> 
{
  /**
   * Logging definitions
   */
  private static final Logger logger = Logger.getLogger(RepositoryPluginControllerBase.class);

  /**
   * Taken from the enterprise session in the constructor; every lookup, add, modify and file
   * transfer in this class goes through it.
   */
  private RepositoryInfoStore infoStore = null;
  /**
   * Kept so that each URI built here can pair a CUID with the CMS name.
   */
  private ICMSInfo cmsInfo = null;

  /**
   * Rejects a null CMS info, or one without an enterprise repository session, because the info
   * store is read from that session; the session is cast to EnterpriseRepositorySession, so any
   * other session type fails here with ClassCastException.
   */
  protected RepositoryPluginControllerBase(ICMSInfo cmsInfo) throws EnterpriseException
  {
    if (cmsInfo==null || cmsInfo.getEnterpriseRepositorySession()==null)
      throw new IllegalArgumentException("invalid cms info or enterprise session");
    infoStore = ((EnterpriseRepositorySession)cmsInfo.getEnterpriseRepositorySession()).getRepositoryInfoStore();
    this.cmsInfo = cmsInfo;
  }
  
  /**
   * get type of repositories
   */
  protected abstract String getRepositoryType();
  
  /**
   * get progID for single object type
   */
  protected abstract String getPluginObjectType();
  
  /**
   * map of the required additional attributes needed to be 
   * loaded for refreshing
   */
  protected abstract Set<Integer> getRefreshObjectAttributes();

  /**
   * map of the required attributes needed to be loaded
   * for retrieving (except for basic attributes)
   */
  protected abstract Set<Integer> getRetrieveObjectAttributes();
  
  /**
   * get the attributes required for modifying an object
   */
  protected abstract Set<Integer> getModifyObjectAttributes();
  
  /**
   * get the relation condition definition
   */
  protected Map<Integer, String> getRelationConditions()
  {
    // Null means no shared conditions. The value is passed unchanged to findObjectByRelation in
    // retrieveRepositoryObjectByRelationHelper, so a subclass overrides this to add conditions
    // that apply to every relation query it runs.
    return null;
  }

  /**
   * Create new plugin for adding repository plugin
   */
  protected abstract IRepositoryPlugin<T> createNewPlugin();
  
  /**
   * create new repository plugin object based on the passed-on infoobject
   */
  private IRepositoryPlugin<T> createRepositoryPlugin(IInfoObject infoObject, String progID, 
      EnterpriseRepositoryURI uri, boolean loadedFromEnterprise) throws EnterpriseException
  {
    // Rejects missing arguments before any SDK call, so the assertion below only repeats part of
    // this check.
    if (infoObject==null || progID==null || uri==null)
      throw new IllegalArgumentException();
    
    IRepositoryPlugin<T> repositoryPlugin = null;

    try
    {
      CrystalAssert.ASSERT(infoObject!=null && progID!=null);
      // A plugin is created only when the info object's prog ID equals the expected one; a
      // different type or a null prog ID leaves the result null, which callers read as "not an
      // object of this kind".
      String infoObjectPID = infoObject.getProgID();
      if (infoObjectPID!=null && infoObjectPID.equals(progID))
        repositoryPlugin = createNewPlugin();   
    }
    catch (SDKException e)
    {
      // An SDK failure while reading the prog ID is reported as a failure to read mandatory
      // attributes, and the original exception is kept as the cause.
      logger.error("cannot get valid prog ID");
      throw new EnterpriseException("CRC00000123", "cannot get valid progID", 
          EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", e);
    }
    
    if (repositoryPlugin!=null)
    {
      // The cast assumes createNewPlugin returns a RepositoryPluginBase subclass, since
      // setInfoObject is reachable only through that type; the URI is set before the info object
      // is bound.
      RepositoryPluginBase repositoryPluginBase = (RepositoryPluginBase)repositoryPlugin;
      repositoryPlugin.setObjectURI(uri);
      repositoryPluginBase.setInfoObject(infoObject, loadedFromEnterprise);      
    }
    
    return repositoryPlugin;
  }
  
  /**
   * create a repository plugin appropriate for adding a new object
   */
  protected IRepositoryPlugin<T> createRepositoryPluginForAdd()
  {
    // Returns a fresh plugin with no URI and no info object; these are attached only when
    // addObjectToRepositoryByFolderHelper stores it.
    return createNewPlugin();
  }
  
  /**
   * create a repository plugin for modifying an existing object
   * @throws EnterpriseException 
   */
  protected IRepositoryPlugin<T> createRepositoryPluginForModify(String objectCUID) throws EnterpriseException
  {
    // A null, empty or whitespace-only CUID is rejected before any repository lookup.
    if (objectCUID==null || objectCUID.trim().length()==0)
      throw new IllegalArgumentException();
    
    Set<Integer> attrs = getModifyObjectAttributes();
    // Loads the object with the subclass's modify attribute set. Unlike the find and retrieve
    // helpers, a missing object raises an EnterpriseException here instead of returning null.
    IInfoObject infoObject = infoStore.retrieveObjectByCUID(getRepositoryType(), objectCUID, attrs);
    if (infoObject==null)
    {
      logger.error("object is not found in the repository");
      throw new EnterpriseException("CRC00000124", "object failed to retrieve", 
          EnterpriseRepositoryResources.getFactory(), "FailedRetrieveObjectFromEnterprise");
    }  
    EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(objectCUID, cmsInfo.getCMSName());   
    // Passes false for loadedFromEnterprise; a prog ID mismatch gives null and is reported with
    // the same error code as a missing object, so callers cannot tell the two apart by code.
    IRepositoryPlugin<T> plugin
      = createRepositoryPlugin(infoObject, getPluginObjectType(), uri, false);
    if (plugin==null)
    {
      logger.error("object is not of the expected type");
      throw new EnterpriseException("CRC00000124", "object failed to retrieve", 
          EnterpriseRepositoryResources.getFactory(), "FailedRetrieveObjectFromEnterprise");
    }
    RepositoryPluginBase repositoryPluginBase = (RepositoryPluginBase)plugin;
    // Loads only the basic attributes, with false, so the values that buildPlugin sets afterwards
    // replace the stored author, description and attributes; the URI is set again after this load.
    repositoryPluginBase.loadBasicAttributes(false);
    repositoryPluginBase.setObjectURI(uri);
    return plugin;
  }
  
  /**
   * build repository plugin with internal object, object attributes and name
   */
  protected void buildPlugin(IRepositoryPlugin<T> plugin, T object, 
                String name, String author, String description, Map<Integer, String> objAttrs) throws EnterpriseException
  {
    // The name must be non-empty, while a null author or description becomes the empty string;
    // objAttrs is passed through as given, even when null.
    if (plugin==null || object==null || name==null || name.length()==0)
      throw new IllegalArgumentException();
    
    if (author==null)
      author = "";
    if (description==null)
      description = "";
    
    // The setters run before buildAttributes, so attribute building sees the internal object,
    // author, description and name already in place.
    plugin.setInternalObject(object);
    plugin.setAuthorName(author);
    plugin.setDescription(description);
    plugin.setObjectName(name);
    plugin.buildAttributes(objAttrs);
  }

  /**
   * build repository plugin with relation map
   */
  protected void buildPlugin(IRepositoryPlugin<T> plugin, T object, String name, String author, 
      String description, Map<Integer, String> objAttrs, RelationType.Type relationType, 
      Set<Integer> relationIDs) throws EnterpriseException
  {
    // Relations are built only after the plain build returns, so an invalid name or object throws
    // before any relation is touched.
    buildPlugin(plugin, object, name, author, description, objAttrs);
    plugin.buildRelations(relationType, relationIDs);
  }

  /*
   * Public interface implemented with retrieveRepositoryObjectHelperByURI
   */
  public IRepositoryPlugin<T> refreshRepositoryObject(EnterpriseRepositoryURI uri) throws EnterpriseException
  {
    // Refresh mode: the object is loaded with the refresh attribute set and then loaded fully.
    return retrieveRepositoryObjectHelperByURI(uri, true);    
  }
  
  /*
   * Public interface implemented with retrieveRepositoryObjectHelperByURI
   */
  public Map<EnterpriseRepositoryURI, IRepositoryPlugin<T>> refreshRepositoryObject(Set<EnterpriseRepositoryURI> uris) throws EnterpriseException
  {
    // Same refresh mode for a set; the result is keyed by the caller's URIs.
    return retrieveRepositoryObjectHelperByURI(uris, true);   
  }
  
  /*
   * Public interface implemented with retrieveRepositoryObjectHelperByURI
   */
  public IRepositoryPlugin<T> findRepositoryObjectByURI(EnterpriseRepositoryURI uri) throws EnterpriseException
  {
    // Find mode for a single URI; the single-URI helper still loads the plugin fully once it is
    // found.
    return retrieveRepositoryObjectHelperByURI(uri, false);
  }
  
  /*
   * Public interface implemented with retrieveRepositoryObjectHelperByURI
   */
  public Map<EnterpriseRepositoryURI, IRepositoryPlugin<T>> findRepositoryObjectByURI(Set<EnterpriseRepositoryURI> uris) throws EnterpriseException
  {
    // Find mode for a set: matching plugins get only their basic attributes.
    return retrieveRepositoryObjectHelperByURI(uris, false);   
  }
  
  public IRepositoryPlugin<T> findRepositoryObject(String cuid) throws EnterpriseException
  {
    // Find mode: the object is located without the retrieve attribute set and only its basic
    // attributes are loaded; the result is null when the object is absent.
    return retrieveRepositoryObjectHelper(cuid, false);
  }
    
  /*
   * implemented with helper method
   */
  public Map<String, IRepositoryPlugin<T>> findRepositoryObject(Set<String> cuids) throws EnterpriseException
  {
    // Batch find; the result is keyed by CUID and leaves out CUIDs whose info object came back
    // null.
    return retrieveRepositoryObjectHelper(cuids, false);
  }
  
  public List<IRepositoryPlugin<T>> findRepositoryObjectByName(String name, String ancestorCUID, Map<Integer, String> attributes) throws EnterpriseException
  {
    // Find by name under a folder; the caller's attributes map gains prog ID and ancestor entries.
    return retrieveRepositoryObjectByNameHelper(name, ancestorCUID, attributes, false);
  }

  /*
   * Public interface implemented with helper method
   */
  public Map<String, List<IRepositoryPlugin<T>>> findRepositoryObjectByName(Set<String> names, String ancestorCUID, Map<Integer, String> attributes) throws EnterpriseException
  {
    // Batch find by name; each name maps to its own list of plugins.
    return retrieveRepositoryObjectByNameHelper(names, ancestorCUID, attributes, false);
  }

  /*
   * implemented with helper method
   */
  public IRepositoryPlugin<T> retrieveRepositoryObject(String cuid) throws EnterpriseException
  {
    // Retrieve mode: the retrieve attribute set is loaded and the plugin gets load and
    // loadFromFRS.
    return retrieveRepositoryObjectHelper(cuid, true);
  }

  /*
   * implemented with helper method
   */
  public Map<String, IRepositoryPlugin<T>> retrieveRepositoryObject(Set<String> cuids) throws EnterpriseException
  {
    // Batch retrieve by CUID, keyed by CUID.
    return retrieveRepositoryObjectHelper(cuids, true);
  }
  
  /*
   * implemented with helper method
   */
  public List<IRepositoryPlugin<T>> retrieveRepositoryObjectByName(String objectName, String ancestorCUID, Map<Integer, String> attributes) throws EnterpriseException 
  {
    // Retrieve by name under a folder, with full loading of each match.
    return retrieveRepositoryObjectByNameHelper(objectName, ancestorCUID, attributes, true);
  }

  /*
   * Public interface implemented with helper method
   */  
  public Map<String, List<IRepositoryPlugin<T>>> retrieveRepositoryObjectByName(Set<String> objectNames, String ancestorCUID, Map<Integer, String> attributes) throws EnterpriseException 
  {
    // Batch retrieve by name, keyed by object name.
    return retrieveRepositoryObjectByNameHelper(objectNames, ancestorCUID, attributes, true);
  }
  
  /*
   * implemented with helper method
   */  
  public List<IRepositoryPlugin<T>> findRepositoryObjectByRelation(RelationType relationType, Map<Integer, String> relationCondition, Map<Integer, String> objectCondition) throws EnterpriseException
  {
    // Passes false, so the related objects that match get only their basic attributes.
    return retrieveRepositoryObjectByRelationHelper(relationType, relationCondition, objectCondition, false);
  }

  /*
   * Public interface implemented with helper method
   */    
  public IRepositoryPlugin<T> addObjectToRepository(T object, String ancestorCUID, 
      String name,  String author, String description, Map<Integer, String> attributes,
      boolean retain) throws EnterpriseException
  {    
    // Only the object is checked here. The name is checked in buildPlugin and the folder CUID in
    // the folder helper, both before anything is written.
    if (object==null)
      throw new IllegalArgumentException();
    
    IRepositoryPlugin<T> repositoryPlugin = createNewPlugin();
    buildPlugin(repositoryPlugin, object, name, author, description, attributes);
    addObjectToRepositoryByFolderHelper(repositoryPlugin, ancestorCUID, name, retain);
    return repositoryPlugin;   
  }

  /*
   * Public interface implemented with helper method
   */      
  public List<IRepositoryPlugin<T>> addObjectToRepository(List<T> objects, List<String> ancestorCUIDs,
      List<String> names, List<String> authors, List<String> descriptions,
      List<Map<Integer, String>> attributes, boolean retain) throws EnterpriseException
  {
    // A null or empty object list returns null rather than an empty list, and nothing is written.
    if (objects==null || objects.size()==0)
      return null;
   
    // Authors is not part of these checks but is still read at each index below, so it needs one
    // entry per object.
    if (ancestorCUIDs==null || names==null || descriptions==null)
      throw new IllegalArgumentException();
    
    int index = objects.size();    
    // Every parallel list must match the object count; attributes may be null as a whole, which
    // gives each plugin null attributes. Example: 3 objects with 2 names throws before any plugin
    // is built.
    if (index!=ancestorCUIDs.size() || index!=names.size() 
        || index!=descriptions.size() || (attributes!=null && index != attributes.size()))
      throw new IllegalArgumentException();   
    
    List<IRepositoryPlugin<T>> repositoryPlugins = new ArrayList<IRepositoryPlugin<T>>(index);
    // All plugins are built before any is stored, so a blank name at index 2 throws before the
    // batch write; the batch helper then checks every folder before its single
    // addObjectToEnterprise call.
    for (int i=0; i<index; i++)
    {
      repositoryPlugins.add(createNewPlugin());
      buildPlugin(repositoryPlugins.get(i), objects.get(i), names.get(i), 
                authors.get(i), descriptions.get(i), attributes == null ? null : attributes.get(i));
    }
    addObjectToRepositoryByFolderHelper(repositoryPlugins, ancestorCUIDs, names, retain);   
    return repositoryPlugins;
  }

  /*
   * Public interface implemented with helper method
   */      
  public IRepositoryPlugin<T> addObjectToRepositoryWithRelation(T object, String ancestorCUID, 
      String name,  String author, String description, Map<Integer, String> attributes,
      RelationType.Type relationType, Set<Integer> relations, boolean retain) throws EnterpriseException
  {
    // The object is checked before the relation type, so a null object throws first.
    if (object==null)
      throw new IllegalArgumentException();
    
    // Any relation type other than Parents or Children is rejected before the empty-relations
    // shortcut, so an unsupported type throws even when no relations are given.
    if (relationType!=RelationType.Type.Parents && relationType!=RelationType.Type.Children)
      throw new IllegalArgumentException("Only Parents and Children relation are supported during adding objects");
    
    // With no relations the call is exactly the plain add.
    if (relations==null || relations.size()==0)
      return addObjectToRepository(object, ancestorCUID, name, author, description, attributes, retain);
    
    // Built with relations, then stored through the same folder helper as the plain add.
    IRepositoryPlugin<T> repositoryPlugin = createNewPlugin();
    buildPlugin(repositoryPlugin, object, name, author, description, attributes, relationType, relations);
    addObjectToRepositoryByFolderHelper(repositoryPlugin, ancestorCUID, name, retain);
    return repositoryPlugin;
  }

  /*
   * Public interface implemented with helper method
   */      
  public IRepositoryPlugin<T> modifyRepositoryObject(T object, String cuid, 
      String author, String description, Map<Integer, String> attributes) throws EnterpriseException
  {
    // The CUID is checked inside createRepositoryPluginForModify, which throws when the object is
    // missing or of another type.
    if (object==null)
      throw new IllegalArgumentException();
    
    IRepositoryPlugin<T> repositoryPlugin = createRepositoryPluginForModify(cuid);
    // The stored object's name is reused, so modify never renames; a null author or description
    // still becomes empty text through buildPlugin.
    buildPlugin(repositoryPlugin, object, repositoryPlugin.getObjectName(), author, description, attributes);
    modifyRepositoryObjectHelper(repositoryPlugin);
    return repositoryPlugin;
  }

  /*
   * Public interface implemented with helper method
   */      
  public List<IRepositoryPlugin<T>> modifyRepositoryObject(List<T> objects, List<String> cuids, 
      List<String> authors, List<String> descriptions, List<Map<Integer, String>> attributes) throws EnterpriseException
  {
    if (objects==null || objects.size()==0)
      return null;
    
    // Authors is read at each index below as well, so it needs one entry per object.
    if (cuids==null || descriptions==null)
      throw new IllegalArgumentException();

    int index = objects.size();
    // Same length rules as the batch add; attributes may be null as a whole.
    if (index!=cuids.size() || index!=descriptions.size() || (attributes!=null && index != attributes.size()))
      throw new IllegalArgumentException();      
   
    List<IRepositoryPlugin<T>> repositoryPlugins = new ArrayList<IRepositoryPlugin<T>>(index);
    // Unlike the batch add, each object is loaded, built and written in turn, so a failure at
    // index i leaves the objects before i already modified.
    for (int i=0; i<index; i++)
    {
      IRepositoryPlugin<T> repositoryPlugin = createRepositoryPluginForModify(cuids.get(i));
      buildPlugin(repositoryPlugin, objects.get(i), repositoryPlugin.getObjectName(), 
                  authors.get(i), descriptions.get(i), attributes == null ? null : attributes.get(i));
      modifyRepositoryObjectHelper(repositoryPlugin);
      repositoryPlugins.add(repositoryPlugin);
    }
    return repositoryPlugins;   
  }
  
  /*
   * Public interface implemented with helper method
   */      
  public IRepositoryPlugin<T> modifyRepositoryObjectWithRelation(T object, String cuid, 
      String author, String description, Map<Integer, String> attributes, 
      RelationType.Type relationType, Set<Integer> relations) throws EnterpriseException
  {
    if (object==null)
      throw new IllegalArgumentException();
    
    // Same relation-type rule as the add path, checked before the empty-relations shortcut.
    if (relationType!=RelationType.Type.Parents && relationType!=RelationType.Type.Children)
      throw new IllegalArgumentException("Only Parents and Children relation are supported during adding objects");
    
    // With no relations this is the plain modify.
    if (relations==null || relations.size()==0)
      return modifyRepositoryObject(object, cuid, author, description, attributes);
    
    IRepositoryPlugin<T> repositoryPlugin = createRepositoryPluginForModify(cuid);
    // The existing name is kept, as in the plain modify, and the relations are built after the
    // attributes.
    buildPlugin(repositoryPlugin, object, repositoryPlugin.getObjectName(), author, description, attributes, relationType, relations);
    modifyRepositoryObjectHelper(repositoryPlugin);
    return repositoryPlugin;
  }
  
  /**
   * Refresh (retrieve from repository) a repository object by a EnterpriseRepositoryURI
   * @param uri specifies a particular object
   * @param refresh true means to refresh (retrieve) the object from Enterprise. false means only to find it.
   */
  protected IRepositoryPlugin<T>  retrieveRepositoryObjectHelperByURI(EnterpriseRepositoryURI uri, boolean refresh) throws EnterpriseException
  {
    if (uri==null)
      throw new IllegalArgumentException("Invalid Enterprise Repository URI");
    
    // The URI is reduced to its CUID for the query, and the caller's URI object, not a rebuilt
    // one, is attached to the plugin.
    String cuid = RepositoryInfoStore.GetCUIDFromEnterpriseRepositoryURI(uri);   
    
    // load the object from the repository
    String repositoryType = getRepositoryType();
    IInfoObject infoObject = null;
    // Refresh uses retrieveObjectByCUID with the refresh attribute set; otherwise findObjectByCUID
    // is used with no extra attributes.
    if (refresh)
    {
      Set<Integer> attrs = getRefreshObjectAttributes();
      infoObject = infoStore.retrieveObjectByCUID(repositoryType, cuid, attrs);        
    }
    else
      infoObject = infoStore.findObjectByCUID(repositoryType, cuid);
    
    // A missing object returns null rather than throwing.
    if (infoObject==null)
      return null;
    
    // check prog ID equality
    IRepositoryPlugin<T> plugin = createRepositoryPlugin(infoObject, getPluginObjectType(), uri, true);
    // A prog ID mismatch also returns null. Unlike the set version, this single-URI helper loads
    // fully (load, then loadFromFRS) in both modes.
    if (plugin==null)
      return null;

    // load plugin
    plugin.load();

    // load from FRS
    plugin.loadFromFRS();
    return plugin;
  }

  /**
   * Refresh (retrieve from repository) a repository object
   * @param uris specifies a set of particular objects
   * @param refresh true means to refresh (retrieve) the object from Enterprise. false means only to find it and load its basic attributes.
   */
  protected Map<EnterpriseRepositoryURI, IRepositoryPlugin<T>>  retrieveRepositoryObjectHelperByURI(Set<EnterpriseRepositoryURI> uris, boolean refresh) throws EnterpriseException
  {
    // A null or empty set returns null; any null URI in the set throws before the store is
    // queried.
    if (uris==null || uris.size()==0)
      return null;
    
    // Maps each CUID back to the caller's URI. Two URIs with the same CUID collapse into one
    // entry, and the one iterated last wins.
    HashMap<String, EnterpriseRepositoryURI> URIMap = new HashMap<String, EnterpriseRepositoryURI>();

    for (EnterpriseRepositoryURI uri : uris)
    {
      if (uri==null)
        throw new IllegalArgumentException("Invalid Enterprise Repository URI");    
      
      String cuid = RepositoryInfoStore.GetCUIDFromEnterpriseRepositoryURI(uri);
      URIMap.put(cuid, uri);
    }
    
    // The query array comes from the map's keys, so each CUID is requested once.
    String[] cuids = new String[URIMap.size()];
    URIMap.keySet().toArray(cuids);
    
    // load the object from the repository
    String repositoryType = getRepositoryType();
    Map<String, IInfoObject> pluginMap = null;
    if (refresh)
    {
      Set<Integer> attrs = getRefreshObjectAttributes();
      pluginMap = infoStore.retrieveObjectByCUID(repositoryType, cuids, attrs);
    }
    else
    {
      pluginMap = infoStore.findObjectByCUID(repositoryType, cuids);     
    }
      
    // A null map from the store returns null; an empty map gives an empty result map.
    if (pluginMap==null)
      return null; 
    
    Map<EnterpriseRepositoryURI, IRepositoryPlugin<T>> returnMap = new HashMap<EnterpriseRepositoryURI, IRepositoryPlugin<T>>();
    
    for (Map.Entry<String, IInfoObject> entry: pluginMap.entrySet())
    {
      String cuid = entry.getKey();
      IInfoObject infoObject = entry.getValue();
      // Entries with a null info object, or with a CUID that was not requested, are skipped, so
      // the result can hold fewer URIs than were asked for.
      if (infoObject==null)
        continue;

      EnterpriseRepositoryURI uri = URIMap.get(cuid);
      if (uri==null)
        continue;
      
      IRepositoryPlugin<T> plugin = createRepositoryPlugin(infoObject, getPluginObjectType(), uri, true);
      // Refresh loads fully; find loads only the basic attributes, passing true.
      if (refresh)
      {
        plugin.load();
        plugin.loadFromFRS();      
      }
      else
      {
        ((RepositoryPluginBase)(plugin)).loadBasicAttributes(true);
      }
      
      returnMap.put(uri, plugin);
    }  
    return returnMap;
  }

  /*
   * retrieve file from indexes, will throw Enterprise Exception when things are messed up
   */
  byte[] retrieveFileByIndex(int index, IInfoObject infoObject) throws EnterpriseException
  {
    // The index must be non-negative. The file size is read first so the buffer is exactly that
    // long before downloadFile fills it; for example, a size of 2048 allocates a 2048-byte buffer.
    if (index<0 || infoObject==null)
      throw new IllegalArgumentException();

    long fileSize = infoStore.getFileSize(infoObject, index);
    byte[] buffer = new byte[(int)fileSize];
    infoStore.downloadFile(infoObject, index, buffer);
    return buffer;
  }
  
  /*
   * upload file to indexes, will throw Enterprise Exception when things are messed up
   */
  void addFileByIndex(int index, byte[] fileContent, IInfoObject infoObject) throws EnterpriseException
  {
    // Content and info object are required; the four trailing upload arguments are passed as null.
    if (fileContent==null || infoObject==null)
      throw new IllegalArgumentException();
    
    // upload the content
    infoStore.uploadFile(infoObject, index, fileContent, null, null, null, null);
  }
  
  /**
   * add a repository plugin object into the repository based on the input cuid of the folder and object name
   */
  protected void addObjectToRepositoryByFolderHelper(IRepositoryPlugin<T> repositoryPlugin, 
      String ancestorCUID, String name, boolean retain) throws EnterpriseException
  {
    // A blank folder CUID or name is rejected; the name is checked here as well because this
    // helper is protected and can be called directly.
    if (repositoryPlugin==null || ancestorCUID==null || name==null 
        || ancestorCUID.trim().length()==0 || name.trim().length()==0)
      throw new IllegalArgumentException();
    
    // check valid folder
    Integer ancestorID = checkFolderForAdd(ancestorCUID, name);  
    // checkFolderForAdd throws when the CUID is not a folder and returns null only when the name
    // is already taken by this prog ID, so reaching this branch means a duplicate.
    if (ancestorID==null)
    {
      logger.error(ancestorCUID + " contains a object with name = " + name + " and of type = " + getPluginObjectType());
      throw new EnterpriseException("CRC00000125", ancestorCUID + " contains a object with name = " + name + " and of type = " + getPluginObjectType(), 
          EnterpriseRepositoryResources.getFactory(), "ObjectAlreadyExistInRepository");
    }
    
    // save object to repository 
    IInfoObject info = infoStore.addObjectToEnterprise(repositoryPlugin, name, ancestorID, retain);   

    String newCUID = null;
    try
    {
      // The new CUID comes from the info object the store returns after the add; without it no URI
      // can be built, so an SDK failure aborts the call.
      newCUID = info.getCUID();
    }
    catch (SDKException e)
    {
      logger.error("could not get CUID from info object");
      throw new EnterpriseException("CRC00000126", "could not get CUID from info object", 
          EnterpriseRepositoryResources.getFactory(), "FailedCompleteAddObjectToEnterprise");
    }
    // The plugin is rebound to the stored info object and its basic attributes are reloaded, so
    // afterwards it reflects the repository copy and carries its new URI.
    EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(newCUID, cmsInfo.getCMSName());
    repositoryPlugin.setObjectURI(uri);
    RepositoryPluginBase repositoryPluginBase = (RepositoryPluginBase)repositoryPlugin;
    repositoryPluginBase.setInfoObject(info, true);
    repositoryPluginBase.loadBasicAttributes(true);
  }
  
  
  /**
   * Returns the folder's numeric ID when ancestorCUID is a folder of this repository type and no
   * object with this name and prog ID is found under it; returns null on a name clash and throws
   * when the CUID is not a folder.
   */
  private Integer checkFolderForAdd(String ancestorCUID, String name) throws EnterpriseException
  {
    // check valid folder
    String repositoryType = getRepositoryType();
    Integer ancestorID = infoStore.isFolder(repositoryType, ancestorCUID);  
    if (ancestorID==null)
    {
      logger.error(ancestorCUID + " does not represent a valid folder or !");
      throw new EnterpriseException("CRC00000127", ancestorCUID + " does not represent a valid folder!", 
          EnterpriseRepositoryResources.getFactory(), "NotAValidFolder");
    }
    
    // identify an unused name in this folder
    
    Map <Integer, String> attrs = new HashMap<Integer, String>();
    // The conditions limit the name search to objects whose parent CUID is this folder and whose
    // prog ID is this plugin's type, so a same-named object of another type does not block the
    // add.
    attrs.put(CePropertyID.SI_PARENT_CUID, ancestorCUID);
    attrs.put(CePropertyID.SI_PROGID, getPluginObjectType());
    
    List<IInfoObject> objs = infoStore.findObjectByName(repositoryType, name, attrs);
    // Any non-null list, even an empty one, is treated as a clash.
    if (objs!=null)
    {
      // found a object with the same name in the same ancestor folder
      return null;
    }
    
    return ancestorID;
  }
  
  /**
   * save a repository plugin object into the repository
   */
  protected void modifyRepositoryObjectHelper(IRepositoryPlugin<T> plugin) throws EnterpriseException
  {
    // Writes the plugin and then fetches it again by CUID, because the plugin must be rebound to
    // the stored info object.
    if (plugin==null)
      throw new IllegalArgumentException();

    // modify object to repository 
    infoStore.modifyObjectToEnterprise(plugin);
    
    // reload info object from the repository
    String cuid = plugin.getCUID();
    IInfoObject info = infoStore.findObjectByCUID(getRepositoryType(), cuid);
    
    // A write that succeeded but cannot be found again is reported as a failed modify, not as a
    // missing object.
    if (info==null)
    {
      logger.error("object is modified to the repository, but cannot be retrieved again. Enterprise problem or the object is deleted by other users");
      throw new EnterpriseException("CRC00000128", 
          "object is modified to the repository, but cannot be found? CE problem or the object is deleted by other users", 
          EnterpriseRepositoryResources.getFactory(), "FailedCompleteModifyObjectToEnterprise");
    }
    
    // Rebinding and reloading the basic attributes make the plugin reflect the stored state after
    // the write.
    RepositoryPluginBase repositoryPluginBase = (RepositoryPluginBase)plugin;
    repositoryPluginBase.setInfoObject(info, true);
    repositoryPluginBase.loadBasicAttributes(true);
  }
 
  /**
   * add a repository plugin object into the repository based on the input cuid of the folder and object name
   */
  protected void addObjectToRepositoryByFolderHelper(List<IRepositoryPlugin<T>> repositoryPlugins, 
      List<String> ancestorCUIDs, List<String> names, boolean retain) throws EnterpriseException
  {
    // All three lists are required and must have the same length.
    if (repositoryPlugins==null || ancestorCUIDs==null || names==null)
      throw new IllegalArgumentException();
    
    int index = repositoryPlugins.size();  
    if (index!=ancestorCUIDs.size() || index!=names.size())
      throw new IllegalArgumentException();  
    
    // check valid folder
    List<Integer> ancestorIDList = new ArrayList<Integer>();  
    // Every folder and name is checked before the single batch write, so one duplicate aborts the
    // whole batch with nothing stored.
    for (int i=0; i<index; i++)
    {
      String ancestorCUID = ancestorCUIDs.get(i);
      String name = names.get(i);
      Integer ancestorID = checkFolderForAdd(ancestorCUID, name);     
      if (ancestorID==null)
      {
        logger.error(ancestorCUID + " contains a object with name = " + name + " and of type = " + getPluginObjectType());
        throw new EnterpriseException("CRC00000129", ancestorCUID + " contains a object with name = " + name + " and of type = " + getPluginObjectType(), 
            EnterpriseRepositoryResources.getFactory(), "ObjectAlreadyExistInRepository");
      }
      ancestorIDList.add(ancestorID);
    }

    // save object to repository 
    IInfoObjects infos = infoStore.addObjectToEnterprise(repositoryPlugins, names, ancestorIDList, retain); 
      
    for (int i=0; i < index; i++)
    {
      // Results are matched to plugins by position, so the i-th returned info object is bound to
      // the i-th plugin and named in its URI.
      IInfoObject info = (IInfoObject)infos.get(i);
      
      String newCUID = null;
      try
      {
        newCUID = info.getCUID();
      }
      catch (SDKException e)
      {
        logger.error("could not get CUID from info object");
        throw new EnterpriseException("CRC00000130", "could not get CUID from info object", 
            EnterpriseRepositoryResources.getFactory(), "FailedCompleteAddObjectToEnterprise");
      }
      EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(newCUID, cmsInfo.getCMSName());
      repositoryPlugins.get(i).setObjectURI(uri);
      RepositoryPluginBase repositoryPluginBase = (RepositoryPluginBase)repositoryPlugins.get(i);
      repositoryPluginBase.setInfoObject(info, true);
      repositoryPluginBase.loadBasicAttributes(true);
    }
  }
  
  /**
   * Retrieve a repository object based on the input cuid
   * @param cuid
   * @param withDeletedObject true retrieves the object with its retrieve attributes and loads it fully, false only finds it and loads its basic attributes.
   */
  protected IRepositoryPlugin<T> retrieveRepositoryObjectHelper(String cuid, boolean withDeletedObject) throws EnterpriseException
  {
    // A blank CUID is rejected. The flag selects the mode: true loads the retrieve attribute set
    // and loads fully; false only finds the object and loads its basic attributes.
    if (cuid==null || cuid.trim().length()==0)
      throw new IllegalArgumentException("Invalid Object URI");
    
    // load the object from the repository
    String repositoryType = getRepositoryType();
    Set<Integer> attrs = null;
    
    IInfoObject infoObject = null;
    if (withDeletedObject)
    {
      attrs = getRetrieveObjectAttributes();
      infoObject = infoStore.retrieveObjectByCUID(repositoryType, cuid, attrs);    
    }
    else
    {
      infoObject = infoStore.findObjectByCUID(repositoryType, cuid);
    }
    // A missing object returns null.
    if (infoObject==null)
      return null;  
    
    // The URI is built from the requested CUID and the CMS name.
    EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());
    IRepositoryPlugin<T> plugin = createRepositoryPlugin(infoObject, getPluginObjectType(), uri, true);
    if (withDeletedObject)
    {
      plugin.load();
      plugin.loadFromFRS();
    }
    else
    {
      ((RepositoryPluginBase)plugin).loadBasicAttributes(true);
    }
    return plugin;
  }
  
  /**
   * Retrieve a set of repository objects from repository with the given cuids
   * @param cuids specifies a set of particular objects
   * @param withDeletedObject true retrieves the objects with their retrieve attributes and loads them fully, false only finds them and loads their basic attributes.
   */
  protected Map<String, IRepositoryPlugin<T>> retrieveRepositoryObjectHelper(Set<String> cuids, boolean withDeletedObject) throws EnterpriseException
  {
    // A null or empty set returns null; any blank CUID throws before the store is queried.
    if (cuids==null || cuids.size()==0)
      return null;
    
    for (String cuid : cuids)
    {
      if (cuid==null || cuid.trim().length()==0)
        throw new IllegalArgumentException("Invalid CUID");    
    }
    
    String[] cuidArray = new String[cuids.size()];
    cuids.toArray(cuidArray);
    
    // load the object from the repository
    String repositoryType = getRepositoryType();
    Map<String, IInfoObject> pluginMap = null;
    Set<Integer> attrs = null;
    
    if (withDeletedObject)
    {
      attrs = getRetrieveObjectAttributes();
      pluginMap = infoStore.retrieveObjectByCUID(repositoryType, cuidArray, attrs);
    }
    else
    {
      pluginMap = infoStore.findObjectByCUID(repositoryType, cuidArray);       
    }
    
    if (pluginMap==null)
      return null;

    Map<String, IRepositoryPlugin<T>> returnMap = new HashMap<String, IRepositoryPlugin<T>>();
    Set<Map.Entry<String, IInfoObject>> entries = pluginMap.entrySet();
    
    for (Map.Entry<String, IInfoObject> entry : entries)
    {
      String cuid = entry.getKey();
      IInfoObject info = entry.getValue();
      // Entries with a null info object are skipped; each URI is rebuilt from the CUID key the
      // store returned.
      if (info==null)
        continue;
          
      EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());
      IRepositoryPlugin<T> plugin = createRepositoryPlugin(info, getPluginObjectType(), uri, true);   
      if (withDeletedObject)
      {
        plugin.load();
        plugin.loadFromFRS(); 
      }
      else
      {
        ((RepositoryPluginBase)plugin).loadBasicAttributes(true);
      }
      
      // The result is keyed by that returned CUID.
      returnMap.put(cuid, plugin);
    }  
    return returnMap;
  }
  
  /**
   * Retrieve a repository object by name
   * @param objectName specifies a particular object
   * @param ancestorCUID the ancestor folder cuid for the object
   */
  protected List<IRepositoryPlugin<T>> retrieveRepositoryObjectByNameHelper(String objectName, String ancestorCUID, Map<Integer, String> attributes,  boolean withDeletedObject) throws EnterpriseException
  {
    // Both the name and the folder CUID must be non-blank.
    if (objectName==null || objectName.trim().length()==0
        || ancestorCUID==null || ancestorCUID.trim().length()==0)
      throw new IllegalArgumentException("Invalid object name or ancestor folder CUID");
    
    //  required
    String progID = getPluginObjectType();
    CrystalAssert.ASSERT(progID!=null);
    
    // check valid folder
    String repositoryType = getRepositoryType();
    // The ancestor must be a folder; its numeric ID, not its CUID, is what the name query filters
    // on.
    Integer ancestorID = infoStore.isFolder(repositoryType, ancestorCUID);  
    if (ancestorID==null)
    {
      logger.error(ancestorCUID + " does not represent a valid folder or !");
      throw new EnterpriseException("CRC00000131", ancestorCUID + " does not represent a valid folder!", 
          EnterpriseRepositoryResources.getFactory(), "NotAValidFolder");
    }
    
    if (attributes==null)
    {
      attributes = new HashMap<Integer, String>();
    }
    // The caller's attributes map is changed in place: the prog ID and ancestor ID are added and
    // replace any values the caller set for those keys.
    attributes.put(CePropertyID.SI_PROGID, progID);
    attributes.put(CePropertyID.SI_ANCESTOR, ancestorID.toString());
    
    // load the object from the repository
    List<IInfoObject> infoObjects = null;
    Set<Integer> attrs = null;
    if (withDeletedObject)
    {
      attrs = getRetrieveObjectAttributes();
      infoObjects = infoStore.retrieveObjectByName(repositoryType, objectName, attributes, attrs);
    }
    else
    {
      infoObjects = infoStore.findObjectByName(repositoryType, objectName, attributes);    
    }
    
    // A null result from the store returns null rather than an empty list.
    if (infoObjects==null)
      return null;
    
    List<IRepositoryPlugin<T>> returnList = new ArrayList<IRepositoryPlugin<T>>(infoObjects.size());
    
    for (IInfoObject info : infoObjects)
    {
      String cuid = null;
      
      try
      {
        // Each match must yield a non-blank CUID; one failure aborts the whole call rather than
        // skipping that object.
        cuid = info.getCUID();
      }
      catch (SDKException e)
      {
        throw new EnterpriseException("CRC00000132", "cannot get CUID from infoobject", 
            EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", e);
      }
      
      if (cuid==null || cuid.trim().length()==0)
      {
        throw new EnterpriseException("CRC00000133", "cannot get CUID from infoobject", 
            EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise");
      }
      
      EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());
      uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());   
     
      IRepositoryPlugin<T> plugin = createRepositoryPlugin(info, getPluginObjectType(), uri, true);
      if (withDeletedObject)
      {
        plugin.load();
        plugin.loadFromFRS();
      }  
      else
      {
        ((RepositoryPluginBase)(plugin)).loadBasicAttributes(true);
      }
      returnList.add(plugin);
    }
    return returnList;
  }
  
  /**
   * Retrieve a repository objects by names
   * @param objectNames specifies a set particular objects
   * @param ancestorCUID the ancestor folder cuid for the object
   */
  protected Map<String, List<IRepositoryPlugin<T>>> retrieveRepositoryObjectByNameHelper(Set<String> objectNames, 
      String ancestorCUID, Map<Integer, String> attributes, boolean withDeletedObject) throws EnterpriseException
  {
    // A null or empty name set returns null; the folder CUID and every name are validated before
    // the store is queried.
    if (objectNames==null || objectNames.size()==0)
      return null;
    
    if (ancestorCUID==null || ancestorCUID.trim().length()==0)
      throw new IllegalArgumentException("Invalid ancestor folder CUID");
    
    for (String objectName : objectNames)
    {
      if (objectName==null || objectName.trim().length()==0)
        throw new IllegalArgumentException("Invalid Object Name");        
    }
    
    String[] objectArray = new String[objectNames.size()];
    objectNames.toArray(objectArray);
    
    //  required
    String progID = getPluginObjectType();
    CrystalAssert.ASSERT(progID!=null);
    
    // check valid folder
    String repositoryType = getRepositoryType();
    // The folder check runs once for all names, and its numeric ID filters every name query.
    Integer ancestorID = infoStore.isFolder(repositoryType, ancestorCUID);   
    if (ancestorID==null)
    {
      logger.error(ancestorCUID + " does not represent a valid folder or !");
      throw new EnterpriseException("CRC00000134", ancestorCUID + " does not represent a valid folder!", 
          EnterpriseRepositoryResources.getFactory(), "NotAValidFolder");
    }
    
    if (attributes==null)
    {
      attributes = new HashMap<Integer, String>();
    }
    
    // As in the single-name helper, prog ID and ancestor ID are written into the caller's map, so
    // a map reused across calls keeps these keys.
    attributes.put(CePropertyID.SI_PROGID, progID);
    attributes.put(CePropertyID.SI_ANCESTOR, ancestorID.toString());
    
    // load the object from the repository
    Map<String, List<IInfoObject>> infoObjectMap = null;
    Set<Integer> attrs = null;
    if (withDeletedObject)
    {
      attrs = getRetrieveObjectAttributes();
      infoObjectMap = infoStore.retrieveObjectByName(repositoryType, objectArray, attributes, attrs);        
    }
    else
    {
      infoObjectMap = infoStore.findObjectByName(repositoryType, objectArray, attributes);      
    }
    
    if (infoObjectMap==null)
      return null;

    Map<String, List<IRepositoryPlugin<T>>> returnMap = new HashMap<String, List<IRepositoryPlugin<T>>>();
    
    Set<Map.Entry<String, List<IInfoObject>>> entries = infoObjectMap.entrySet();
    for (Map.Entry<String, List<IInfoObject>> entry: entries)
    {
      // Each name returned by the store gets its own list of plugins, built from that name's info
      // objects.
      String name = entry.getKey();
      List<IInfoObject> infoObjects = entry.getValue();
      List<IRepositoryPlugin<T>> returnList = new ArrayList<IRepositoryPlugin<T>>(infoObjectMap.size());
    
      for (IInfoObject info : infoObjects)
      {
        String cuid = null;
        
        try
        {
          // A missing or blank CUID on any match aborts the whole batch.
          cuid = info.getCUID();
        }
        catch (SDKException e)
        {
          throw new EnterpriseException("CRC00000135", "cannot get CUID from infoobject", 
              EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", e);
        }
        
        if (cuid==null || cuid.trim().length()==0)
        {
          throw new EnterpriseException("CRC00000136", "cannot get CUID from infoobject", 
              EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise");
        }
        
        EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());
        uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());   
       
        IRepositoryPlugin<T> plugin = createRepositoryPlugin(info, getPluginObjectType(), uri, true);
        if (withDeletedObject)
        {
          plugin.load();
          plugin.loadFromFRS();
        }
        else
        {
          ((RepositoryPluginBase)(plugin)).loadBasicAttributes(true);
        }
        returnList.add(plugin);
      }
      returnMap.put(name, returnList);
    }
    
    return returnMap;
  }
  
  /**
   * Retrieve a repository object by relation condition
   * @param relationType represents the relation type from which we retrieve objects
   * @param relationCondition specifies the object from which we retrieve related objects
   */  
  protected List<IRepositoryPlugin<T>> retrieveRepositoryObjectByRelationHelper(RelationType relationType, Map<Integer, String> relationCondition, Map<Integer, String> objectCondition, boolean withDeletedObject) throws EnterpriseException
  {
    // The relation type and relation condition are required; objectCondition may be null, in which
    // case a new map is used.
    if (relationType==null || relationCondition==null)
      throw new IllegalArgumentException();
    
    //  required
    String progID = getPluginObjectType();
    CrystalAssert.ASSERT(progID!=null);
    
    if (objectCondition==null)
    {
      objectCondition = new HashMap<Integer, String>();
    }
    
    // The prog ID is forced into objectCondition, in place when the caller supplied a map, so only
    // objects of this plugin's type are returned.
    objectCondition.put(CePropertyID.SI_PROGID, progID);
    String repositoryType = getRepositoryType();
    // The subclass's common conditions, null by default, go to the store together with both caller
    // conditions.
    Map<Integer, String> commonConditions = getRelationConditions();
    
    // load the object from the repository
    List<IInfoObject> infoObjects = null;
    if (withDeletedObject)
    {
      CrystalAssert.ASSERT(false, "Not Implemented");    
    }
    else
    {
      infoObjects = infoStore.findObjectByRelation(repositoryType, relationType, commonConditions, relationCondition, objectCondition);      
    }
    
    // A null result from the store returns null.
    if (infoObjects==null)
      return null;

    List<IRepositoryPlugin<T>> returnList = new ArrayList<IRepositoryPlugin<T>>(infoObjects.size());
    
    for (IInfoObject info : infoObjects)
    {
      String cuid = null;
      
      try
      {
        // As in the name helpers, a missing or blank CUID aborts the whole call.
        cuid = info.getCUID();
      }
      catch (SDKException e)
      {
        throw new EnterpriseException("CRC00000137", "cannot get CUID from infoobject", 
            EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", e);
      }
      
      if (cuid==null || cuid.trim().length()==0)
      {
        throw new EnterpriseException("CRC00000138", "cannot get CUID from infoobject", 
            EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise");
      }
      
      EnterpriseRepositoryURI uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());
      uri = RepositoryInfoStore.CreateEnterpriseRepositoryURIFromCUID(cuid, cmsInfo.getCMSName());   
     
      IRepositoryPlugin<T> plugin = createRepositoryPlugin(info, getPluginObjectType(), uri, true);
      if (withDeletedObject)
      {
        plugin.load();
        plugin.loadFromFRS();
      }
      else
      {
        ((RepositoryPluginBase)(plugin)).loadBasicAttributes(true);
      }
      returnList.add(plugin);
    }
    return returnList;
  }

  /**
   * Get CMS name
   * @return CMS name
   */
  String getCMSName() throws EnterpriseException
  {
    // Returns the same CMS name that every URI in this class is built with.
    return cmsInfo.getCMSName();
  }
}
