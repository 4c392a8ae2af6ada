/*
 * Maps repository plugins to info store objects for one kind of content, with subclasses supplying
 * the kind, the prog id, the property sets to fetch and fresh plugin instances. The public add,
 * update and get methods are thin wrappers over protected helpers. Those helpers query the
 * InfoStoreQueries taken from the session at construction and bind each found info object to a new
 * plugin through bindInfoObject. Each bound plugin is then either fully loaded (load, then
 * onReset) or given only its basic attributes. Adds fill a new plugin in memory, check the target
 * folder for a same-named object of this prog id, create the store object and bind it back.
 * Updates load the existing object, refill it, save it and fetch it again; every URI is built from
 * the CMS server name and an object CUID.
 */
package com.dranetor.reports.enterpriserepository;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class RepositoryPluginControllerBase<T>
  implements IRepositoryPluginController<T>
{
  /**
   * Logs failures just before the matching EnterpriseException is thrown on the lookup, folder and
   * save paths.
   */
  private static final Logger log = Logger.getLogger("com.dranetor.reports.enterpriserepository");
  /**
   * Taken from the session in the constructor; every lookup, create, save and file transfer in
   * this class goes through it.
   */
  private InfoStoreQueries infoStore = null;
  /**
   * Set once in the constructor and read for the server name that every URI here is built from.
   */
  private ICMSInfo cmsInfo = null;

  protected RepositoryPluginControllerBase(ICMSInfo cmsInfo)
    throws EnterpriseException
  {
    // Both cmsInfo and its session must be non-null, and the session must be an
    // EnterpriseRepositorySessionImpl, or the cast on the next line throws ClassCastException.
    if ((cmsInfo == null) || (cmsInfo.getSession() == null))
      throw new IllegalArgumentException("invalid cms info or enterprise session");
    this.infoStore = ((EnterpriseRepositorySessionImpl)cmsInfo.getSession()).getInfoStore();
    this.cmsInfo = cmsInfo;
  }

  /**
   * Full load by repository URI; returns null, not an exception, when nothing of this kind and
   * prog id is found.
   */
  public IRepositoryPlugin getPluginByUri(EnterpriseRepositoryURI pluginUri)
    throws EnterpriseException
  {
    return loadPluginByUri(pluginUri, true);
  }

  /**
   * Full batch load keyed by URI; a null or empty set returns null rather than an empty map.
   */
  public Map getPluginsByUri(Set uriSet)
    throws EnterpriseException
  {
    return loadPluginsByUri(uriSet, true);
  }

  public IRepositoryPlugin addPlugin(Object session, String folderCuid, String objectName, String sourceFileName, String description, Map properties, boolean addAsTopLevelObject)
    throws EnterpriseException
  {
    // A null session is rejected before any plugin is built, so nothing is created in memory or in
    // the store.
    if (session == null)
    {
      throw new IllegalArgumentException();
    }
    IRepositoryPlugin repositoryPlugin = newPlugin();
    populatePlugin(repositoryPlugin, session, objectName, sourceFileName, description, properties);
    // Order matters: the plugin is filled in memory first, then addToFolder checks the folder for
    // a clash, creates the store object and binds the created object back to the plugin.
    addToFolder(repositoryPlugin, folderCuid, objectName, addAsTopLevelObject);
    return repositoryPlugin;
  }

  public List addPlugins(List sessionList, List folderCuidList, List nameList, List sourceList, List descriptionList, List propertiesList, boolean addAsTopLevelObject)
    throws EnterpriseException
  {
    // Returns null, not an empty list, when there are no sessions.
    if ((sessionList == null) || (sessionList.size() == 0))
    {
      return null;
    }

    if ((folderCuidList == null) || (nameList == null) || (sourceList == null) || (descriptionList == null))
    {
      throw new IllegalArgumentException();
    }

    // All lists must match sessionList in length; only propertiesList may be null, in which case
    // every plugin gets null properties. Example: 3 sessions with 3 folder CUIDs, names, sources
    // and descriptions pass, while 2 names against 3 sessions throw.
    int itemCount = sessionList.size();
    boolean validParams = (itemCount == folderCuidList.size()) && (itemCount == nameList.size()) && (itemCount == sourceList.size()) && (itemCount == descriptionList.size()) && ((propertiesList == null) || (itemCount == propertiesList.size()));

    if (!validParams)
    {
      throw new IllegalArgumentException();
    }

    List plugins = new ArrayList(itemCount);
    int i = 0; 
    for (i = 0; 
      i < itemCount; ++i) {
      // Every plugin is populated before any folder is touched, so an empty name or null session
      // in any entry throws before anything is created in the store.
      plugins.add(newPlugin());
      IRepositoryPlugin plugin = (IRepositoryPlugin)plugins.get(i);
      Object session = sessionList.get(i);
      String objName = (String)nameList.get(i);
      String source = (String)sourceList.get(i);
      String description = (String)descriptionList.get(i);
      Map props = (propertiesList == null) ? null : (Map)propertiesList.get(i);
      populatePlugin(plugin, session, objName, source, description, props);
    }
    // Folder validity and name clashes for all entries are checked inside addPluginsToFolders
    // before the single batch create.
    addPluginsToFolders(plugins, folderCuidList, nameList, addAsTopLevelObject);
    return plugins;
  }

  public IRepositoryPlugin updatePlugin(Object session, String uri, String sourceFileName, String description, Map properties)
    throws EnterpriseException
  {
    if (session == null)
    {
      throw new IllegalArgumentException();
    }
    IRepositoryPlugin repositoryPlugin = loadExistingPlugin(uri);
    // Passing the plugin's CUID as objectName meets populatePlugin's non-empty name check; setName
    // then receives that CUID.
    populatePlugin(repositoryPlugin, session, repositoryPlugin.getCuid(), sourceFileName, description, properties);
    // Saving fetches the object again and rebinds the plugin, so the returned plugin reflects what
    // the store holds.
    saveModifiedPlugin(repositoryPlugin);
    return repositoryPlugin;
  }

  public List updatePlugins(List sessionList, List uriList, List sourceList, List descriptionList, List propertiesList)
    throws EnterpriseException
  {
    // Same list rules as addPlugins without the folder list: null for no sessions, and equal
    // lengths with an optional propertiesList.
    if ((sessionList == null) || (sessionList.size() == 0))
    {
      return null;
    }

    if ((uriList == null) || (sourceList == null) || (descriptionList == null))
    {
      throw new IllegalArgumentException();
    }

    int itemCount = sessionList.size();
    boolean validParams = (itemCount == uriList.size()) && (itemCount == sourceList.size()) && (itemCount == descriptionList.size()) && ((propertiesList == null) || (itemCount == propertiesList.size()));

    if (!validParams)
    {
      throw new IllegalArgumentException();
    }

    List plugins = new ArrayList(itemCount);
    // Unlike addPlugins, each entry is loaded, populated and saved in turn, so a failure at entry
    // i leaves the entries before i already saved.
    for (int i = 0; i < itemCount; ++i)
    {
      String uri = (String)uriList.get(i);
      IRepositoryPlugin plugin = loadExistingPlugin(uri);
      Object session = sessionList.get(i);
      String src = (String)sourceList.get(i);
      String desc = (String)descriptionList.get(i);
      Map props = (propertiesList == null) ? null : (Map)propertiesList.get(i);
      populatePlugin(plugin, session, plugin.getCuid(), src, desc, props);
      saveModifiedPlugin(plugin);
      plugins.add(plugin);
    }
    return plugins;
  }

  /**
   * The string is taken as a CUID; a full load here fetches the CUID property set, whereas
   * getPluginByUri fetches the URI property set.
   */
  public IRepositoryPlugin getPluginByObjectUri(String uri)
    throws EnterpriseException
  {
    return loadPluginByObjectUri(uri, true);
  }

  /**
   * Full batch load by CUID; the result map is keyed by the CUID strings the store returns.
   */
  public Map getPluginsByCuid(Set cuidSet)
    throws EnterpriseException
  {
    return loadPluginsByCuid(cuidSet, true);
  }

  /**
   * The shallow getters below query without a property set and, after binding, pull only basic
   * attributes.
   */
  public IRepositoryPlugin getShallowPluginByObjectUri(String uri)
    throws EnterpriseException
  {
    return loadPluginByObjectUri(uri, false);
  }

  public IRepositoryPlugin getShallowPluginByUri(EnterpriseRepositoryURI uri)
    throws EnterpriseException
  {
    return loadPluginByUri(uri, false);
  }

  public Map getShallowPluginsByUri(Set uri)
    throws EnterpriseException
  {
    return loadPluginsByUri(uri, false);
  }

  public Map getShallowPluginsByCuid(Set cuidSet)
    throws EnterpriseException
  {
    return loadPluginsByCuid(cuidSet, false);
  }

  /**
   * Name lookups search below parentFolder as an ancestor, so matches may sit in any subfolder.
   */
  public List getShallowPluginsByName(String objectName, String parentFolder, Map properties)
    throws EnterpriseException
  {
    return loadPluginsByName(objectName, parentFolder, properties, false);
  }

  public Map getShallowPluginsByNames(Set objectNames, String parentFolder, Map properties)
    throws EnterpriseException
  {
    return loadPluginsByNames(objectNames, parentFolder, properties, false);
  }

  public List getPluginsByName(String objectName, String parentFolder, Map properties)
    throws EnterpriseException
  {
    return loadPluginsByName(objectName, parentFolder, properties, true);
  }

  public Map getPluginsByNames(Set objectNames, String parentFolder, Map properties)
    throws EnterpriseException
  {
    return loadPluginsByNames(objectNames, parentFolder, properties, true);
  }

  /**
   * Always a shallow lookup, because loadFully is fixed to false here.
   */
  public List getRelatedPlugins(RelationType relationType, Map directions, Map relatedProperties)
    throws EnterpriseException
  {
    return loadRelatedPlugins(relationType, directions, relatedProperties, false);
  }

  public IRepositoryPlugin addPluginWithRelations(Object session, String folderCuid, String objectName, String sourceFileName, String description, Map properties, RelationType.Type type, Set relatedObjects, boolean addAsTopLevelObject)
    throws EnterpriseException
  {
    if (session == null) {
      throw new IllegalArgumentException();
    }
    // The relation type is checked before the empty-set fallback, so a type other than Parents or
    // Children throws even when there are no related objects.
    if ((type != RelationType.Type.Parents) && (type != RelationType.Type.Children))
    {
      throw new IllegalArgumentException("Only Parents and Children relation are supported during adding objects");
    }
    if ((relatedObjects == null) || (relatedObjects.size() == 0))
    {
      // With no related objects this is exactly addPlugin, so setRelations is never called.
      return addPlugin(session, folderCuid, objectName, sourceFileName, description, properties, addAsTopLevelObject);
    }

    // Relations are set on the in-memory plugin before addToFolder creates the store object.
    IRepositoryPlugin repositoryPlugin = newPlugin();
    populatePluginWithRelations(repositoryPlugin, session, objectName, sourceFileName, description, properties, type, relatedObjects);
    addToFolder(repositoryPlugin, folderCuid, objectName, addAsTopLevelObject);
    return repositoryPlugin;
  }

  public IRepositoryPlugin updatePluginWithRelations(Object session, String uri, String sourceFileName, String description, Map properties, RelationType.Type type, Set relatedObjects)
    throws EnterpriseException
  {
    if (session == null)
    {
      throw new IllegalArgumentException();
    }
    if ((type != RelationType.Type.Parents) && (type != RelationType.Type.Children))
    {
      throw new IllegalArgumentException("Only Parents and Children relation are supported during adding objects");
    }
    // An empty related set falls back to updatePlugin, so setRelations is skipped for this update.
    if ((relatedObjects == null) || (relatedObjects.size() == 0))
    {
      return updatePlugin(session, uri, sourceFileName, description, properties);
    }

    // Same load, populate and save sequence as updatePlugin, with the relations set between
    // populate and save.
    IRepositoryPlugin repositoryPlugin = loadExistingPlugin(uri);
    populatePluginWithRelations(repositoryPlugin, session, repositoryPlugin.getCuid(), sourceFileName, description, properties, type, relatedObjects);
    saveModifiedPlugin(repositoryPlugin);
    return repositoryPlugin;
  }

  /**
   * The base the URIs of this controller's objects are built on: the CMS server name.
   */
  String getCuid() throws EnterpriseException
  {
    // Returns the same value as getServerName.
    return this.cmsInfo.getServerName();
  }

  /**
   * Passed as the first argument to every store query in this class.
   */
  protected abstract String getRepositoryKind();

  /**
   * Matched against each info object by bindInfoObject and used as a filter in the folder, name
   * and relation searches; the name and relation loaders assert it is non-null.
   */
  protected abstract String getProgId();

  /**
   * Fetched on full loads addressed by repository URI (loadPluginByUri and loadPluginsByUri).
   */
  protected abstract Set getUriRetrieveProperties();

  /**
   * Fetched on full loads addressed by CUID, object URI, one name or a set of names.
   */
  protected abstract Set getCuidRetrieveProperties();

  /**
   * Fetched by loadExistingPlugin before an update repopulates the plugin.
   */
  protected abstract Set getRetrieveProperties();

  /**
   * Passed to findByRelation by loadRelatedPlugins; the base returns null unless a subclass
   * overrides it.
   */
  protected Map getRelationFilter()
  {
    return null;
  }

  /**
   * Must return a RepositoryPluginBase subclass, since the code here casts the result to reach
   * initialize and loadBasicAttributes.
   */
  protected abstract IRepositoryPlugin newPlugin();

  /**
   * Returns a new plugin bound to infoObject and pluginURI only when the object's prog id equals
   * progId; a different or null prog id gives null, which callers treat as not found or as a type
   * error. An SDKException while reading the prog id becomes an EnterpriseException carrying the
   * cause.
   */
  private IRepositoryPlugin bindInfoObject(IInfoObject infoObject, String progId, EnterpriseRepositoryURI pluginURI, boolean isLoadFully)
    throws EnterpriseException
  {
    if ((infoObject == null) || (progId == null) || (pluginURI == null))
    {
      throw new IllegalArgumentException();
    }

    IRepositoryPlugin plugin = null;
    try
    {
      CrystalAssert.ASSERT((infoObject != null) && (progId != null));
      String objProgId = infoObject.getProgID();
      if ((objProgId != null) && (objProgId.equals(progId)))
      {
        plugin = newPlugin();
      }
    } catch (SDKException sdkEx) {
      log.error("cannot get valid prog ID");
      throw new EnterpriseException("RCICRC99999999", "cannot get valid progID", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", sdkEx);
    }

    if (plugin != null)
    {
      // The URI is set before initialize, and isLoadFully is passed straight through to it.
      RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
      plugin.setUri(pluginURI);
      pluginbase.initialize(infoObject, isLoadFully);
    }
    return plugin;
  }

  protected IRepositoryPlugin createPlugin() {
    return newPlugin();
  }

  /**
   * Unlike the get methods, this throws instead of returning null when the CUID is missing from
   * the store or names an object of another prog id.
   */
  protected IRepositoryPlugin loadExistingPlugin(String uri)
    throws EnterpriseException
  {
    if ((uri == null) || (uri.trim().length() == 0))
    {
      throw new IllegalArgumentException();
    }

    // The uri argument is used as a plain CUID here and only afterwards wrapped into a full URI
    // with the server name.
    IInfoObject infoObject = this.infoStore.findByCuid(getRepositoryKind(), uri, getRetrieveProperties());

    if (infoObject == null)
    {
      log.error("object is not found in the repository");
      throw new EnterpriseException("RCICRC99999999", "object failed to retrieve", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveObjectFromEnterprise");
    }

    EnterpriseRepositoryURI pluginUri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), uri);

    IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), pluginUri, false);
    if (plugin == null)
    {
      log.error("object is not of the expected type");
      throw new EnterpriseException("RCICRC99999999", "object failed to retrieve", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveObjectFromEnterprise");
    }

    RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
    // Both the bind and this call pass false, whereas every get path passes true.
    pluginbase.loadBasicAttributes(false);
    pluginbase.setUri(pluginUri);
    return plugin;
  }

  /**
   * objectName must be non-empty but is not trimmed here, so a name of spaces passes this check
   * and is later rejected by addToFolder, which trims.
   */
  protected void populatePlugin(IRepositoryPlugin plugin, Object session, String objectName, String sourceFileName, String description, Map properties)
    throws EnterpriseException
  {
    if ((plugin == null) || (session == null) || (objectName == null) || (objectName.length() == 0))
    {
      throw new IllegalArgumentException();
    }

    // Null source file name and description become empty strings; null properties are passed on
    // unchanged.
    if (sourceFileName == null) {
      sourceFileName = "";
    }

    if (description == null) {
      description = "";
    }

    // The object to store is the plugin's user data, which its save() serializes.
    plugin.setUserData(session);
    plugin.setPath(sourceFileName);
    plugin.setDescription(description);
    plugin.setName(objectName);
    plugin.setProperties(properties);
  }

  /**
   * Fills the base fields exactly as populatePlugin does, then sets the relation type and related
   * objects last.
   */
  protected void populatePluginWithRelations(IRepositoryPlugin plugin, Object session, String objectName, String sourceFileName, String description, Map properties, RelationType.Type relationType, Set relatedObjects)
    throws EnterpriseException
  {
    populatePlugin(plugin, session, objectName, sourceFileName, description, properties);
    plugin.setRelations(relationType, relatedObjects);
  }

  protected IRepositoryPlugin loadPluginByUri(EnterpriseRepositoryURI pluginUri, boolean isLoadFully)
    throws EnterpriseException
  {
    if (pluginUri == null)
    {
      throw new IllegalArgumentException("Invalid Enterprise Repository URI");
    }
    // The URI's string form from uriToString is the CUID sent to findByCuid.
    String cuid = InfoStoreQueries.uriToString(pluginUri);
    IInfoObject infoObject = null;
    String kind = getRepositoryKind();
    if (isLoadFully)
    {
      Set properties = getUriRetrieveProperties();

      infoObject = this.infoStore.findByCuid(kind, cuid, properties);
    }
    else
    {
      // The shallow query passes no property set.
      infoObject = this.infoStore.findByCuid(kind, cuid);
    }

    // Returns null rather than throwing when nothing is found.
    if (infoObject == null)
    {
      return null;
    }

    // A full load reads the plugin and rebuilds its object; a shallow load only pulls basic
    // attributes, as on the other shallow paths.
    IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), pluginUri, true);
    // A prog id mismatch also returns null, so callers cannot tell it apart from a missing object.
    if (plugin == null)
    {
      return null;
    }
    if (isLoadFully)
    {
      plugin.load();
      plugin.onReset();
    }
    else
    {
      RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
      pluginbase.loadBasicAttributes(true);
    }
    return plugin;
  }

  protected Map loadPluginsByUri(Set uriSet, boolean isLoadFully)
    throws EnterpriseException
  {
    if ((uriSet == null) || (uriSet.size() == 0))
    {
      return null;
    }

    // Any null URI throws before querying. The map links each string form back to the caller's URI
    // object; two URIs with the same string form collapse into one entry, and the one iterated
    // later wins.
    Map cuidUriMap = new HashMap();
    Iterator i = uriSet.iterator();
    while (i.hasNext())
    {
      EnterpriseRepositoryURI objUri = (EnterpriseRepositoryURI)i.next();
      if (objUri == null)
      {
        throw new IllegalArgumentException("Invalid Enterprise Repository URI");
      }
      cuidUriMap.put(InfoStoreQueries.uriToString(objUri), objUri);
    }

    // The array length is the number of distinct CUID strings, which can be smaller than the set
    // size.
    String[] cuids = new String[cuidUriMap.size()];
    i = cuidUriMap.keySet().iterator();
    for (int x = 0; i.hasNext(); ++x)
    {
      cuids[x] = ((String)i.next());
    }
    Map infoObjectsMapByCuid = null;
    String kind = getRepositoryKind();
    if (isLoadFully)
    {
      Set properties = getUriRetrieveProperties();

      infoObjectsMapByCuid = this.infoStore.findByCuids(kind, cuids, properties);
    }
    else
    {
      infoObjectsMapByCuid = this.infoStore.findByCuids(kind, cuids);
    }

    if (infoObjectsMapByCuid == null)
    {
      return null;
    }

    Map pluginsByUri = new HashMap();
    i = infoObjectsMapByCuid.entrySet().iterator();
    while (i.hasNext())
    {
      Map.Entry entry = (Map.Entry)i.next();
      String cuid = (String)entry.getKey();
      IInfoObject infoObject = (IInfoObject)entry.getValue();
      // Entries with no info object, or with a CUID that was not asked for, are skipped, so the
      // result may hold fewer entries than uriSet.
      if (infoObject == null) {
        continue;
      }

      EnterpriseRepositoryURI objUri = (EnterpriseRepositoryURI)cuidUriMap.get(cuid);
      if (objUri == null) {
        continue;
      }

      IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), objUri, true);
      // A full load reads the plugin and then rebuilds its object (onReset); a shallow load only pulls basic attributes
      // from the already bound info object.
      if (isLoadFully)
      {
        plugin.load();
        plugin.onReset();
      }
      else
      {
        RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
        pluginbase.loadBasicAttributes(true);
      }
      // Keyed by the caller's URI object, not by the CUID string.
      pluginsByUri.put(objUri, plugin);
    }
    return pluginsByUri;
  }

  /**
   * Reads the stored file size first and allocates a buffer of exactly that length for
   * downloadFile to fill; the long size is narrowed to int for the array. Id 0 is accepted and
   * negative ids throw.
   */
  byte[] readBlob(int blobId, IInfoObject infoObject)
    throws EnterpriseException
  {
    if ((blobId < 0) || (infoObject == null))
    {
      throw new IllegalArgumentException();
    }

    long lFileSize = this.infoStore.getFileSize(infoObject, blobId);
    byte[] blob = new byte[(int)lFileSize];
    this.infoStore.downloadFile(infoObject, blobId, blob);
    return blob;
  }

  void writeBlob(int index, byte[] buf, IInfoObject infoObject)
    throws EnterpriseException
  {
    if ((buf == null) || (infoObject == null))
    {
      throw new IllegalArgumentException();
    }

    // Uploads buf as file number index of the object, passing null for the four trailing arguments
    // of uploadFile.
    this.infoStore.uploadFile(infoObject, index, buf, null, null, null, null);
  }

  protected void addToFolder(IRepositoryPlugin plugin, String folderCuid, String objectName, boolean addAsTopLevelObject)
    throws EnterpriseException
  {
    // Folder CUID and name must both be non-blank after trimming.
    if ((plugin == null) || (folderCuid == null) || (objectName == null) || (folderCuid.trim().length() == 0) || (objectName.trim().length() == 0))
    {
      throw new IllegalArgumentException();
    }

    // The folder and the name clash are checked before createObject, so a clash throws
    // ObjectAlreadyExistInRepository without creating anything.
    Integer folderId = getFolderIdForNewObject(folderCuid, objectName);
    if (folderId == null)
    {
      log.error(folderCuid + " contains a object with name = " + objectName + " and of type = " + getProgId());

      throw new EnterpriseException("RCICRC99999999", folderCuid + " contains a object with name = " + objectName + " and of type = " + getProgId(), EnterpriseRepositoryResources.getFactory(), "ObjectAlreadyExistInRepository");
    }

    IInfoObject infoObject = this.infoStore.createObject(plugin, objectName, folderId, addAsTopLevelObject);
    String cuid = null;
    try
    {
      // The CUID assigned by the store is needed to build the plugin's URI, so failing to read it
      // aborts the add.
      cuid = infoObject.getCUID();
    } catch (SDKException sdkEx) {
      log.error("could not get CUID from info object");
      throw new EnterpriseException("RCICRC99999999", "could not get CUID from info object", EnterpriseRepositoryResources.getFactory(), "FailedCompleteAddObjectToEnterprise");
    }

    EnterpriseRepositoryURI pluginUri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
    plugin.setUri(pluginUri);
    RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
    // The URI is set before initialize, and basic attributes are loaded last, from the newly
    // created info object.
    pluginbase.initialize(infoObject, true);
    pluginbase.loadBasicAttributes(true);
  }

  // Returns the folder id, or null if the folder already holds an object of this name and prog id.
  private Integer getFolderIdForNewObject(String folderCuid, String objectName)
    throws EnterpriseException
  {
    Integer folderId = null;
    String objectType = null;

    String kind = getRepositoryKind();
    // An unknown folder CUID throws NotAValidFolder here, so a null return from this method means
    // a name clash.
    folderId = this.infoStore.findFolderId(kind, folderCuid);
    if (folderId == null)
    {
      log.error(folderCuid + " does not represent a valid folder or !");

      throw new EnterpriseException("RCICRC99999999", folderCuid + " does not represent a valid folder!", EnterpriseRepositoryResources.getFactory(), "NotAValidFolder");
    }

    // The search matches on parent CUID and prog id, so an object with the same name but another
    // prog id in the folder does not block the add.
    Map properties = new HashMap();
    properties.put(CePropertyID.SI_PARENT_CUID, folderCuid);
    objectType = getProgId();
    properties.put(CePropertyID.SI_PROGID, objectType);

    List infoObjectsFound = this.infoStore.findByName(kind, objectName, properties);
    // Only a null result from findByName counts as no clash.
    if (infoObjectsFound == null)
    {
      return folderId;
    }
    return null;
  }

  protected void saveModifiedPlugin(IRepositoryPlugin plugin)
    throws EnterpriseException
  {
    if (plugin == null)
    {
      throw new IllegalArgumentException();
    }

    this.infoStore.saveObject(plugin);
    // The plugin's CUID is used to fetch the saved object again, so the plugin is rebound to the
    // stored state rather than the local copy.
    String cuid = plugin.getCuid();
    IInfoObject infoObject = this.infoStore.findByCuid(getRepositoryKind(), cuid);
    // A save that succeeds but cannot be read back still throws, so callers see a failure even
    // though the store holds the change.
    if (infoObject == null)
    {
      log.error("object is modified to the repository, but cannot be retrieved again. Enterprise problem or the object is deleted by other users");

      throw new EnterpriseException("RCICRC99999999", "object is modified to the repository, but cannot be found? CE problem or the object is deleted by other users", EnterpriseRepositoryResources.getFactory(), "FailedCompleteModifyObjectToEnterprise");
    }

    RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
    // Rebinding to the fetched object replaces the info object the plugin held before the save.
    pluginbase.initialize(infoObject, true);
    pluginbase.loadBasicAttributes(true);
  }

  protected void addPluginsToFolders(List plugins, List folderCuidList, List nameList, boolean addAsTopLevelObject)
    throws EnterpriseException
  {
    if ((plugins == null) || (folderCuidList == null) || (nameList == null))
    {
      throw new IllegalArgumentException();
    }
    int pluginCount = plugins.size();
    if ((pluginCount != folderCuidList.size()) || (pluginCount != nameList.size()))
    {
      throw new IllegalArgumentException();
    }

    // All three lists must be non-null and of equal length. Every folder and name is checked
    // before createObjects, so one invalid folder or clash throws with no objects created. Names
    // are checked only against the store, so two entries with the same folder and name both pass.
    List folderIds = new ArrayList();

    int i = 0; 
    for (i = 0; 
      i < pluginCount; ++i) {
      String folderCuid = (String)folderCuidList.get(i);
      String objectName = (String)nameList.get(i);
      Integer folderId = getFolderIdForNewObject(folderCuid, objectName);
      if (folderId == null)
      {
        log.error(folderCuid + " contains a object with name = " + objectName + " and of type = " + getProgId());

        throw new EnterpriseException("RCICRC99999999", folderCuid + " contains a object with name = " + objectName + " and of type = " + getProgId(), EnterpriseRepositoryResources.getFactory(), "ObjectAlreadyExistInRepository");
      }

      folderIds.add(folderId);
    }

    // The i-th returned info object is paired with the i-th plugin, so createObjects must return
    // objects in input order.
    IInfoObjects infoObjects = this.infoStore.createObjects(plugins, nameList, folderIds, addAsTopLevelObject);
    for (i = 0; 
      i < pluginCount; ++i) {
      IInfoObject infoObject = (IInfoObject)infoObjects.get(i);

      String cuid = null;
      try
      {
        cuid = infoObject.getCUID();
      } catch (SDKException sdkEx) {
        log.error("could not get CUID from info object");
        throw new EnterpriseException("RCICRC99999999", "could not get CUID from info object", EnterpriseRepositoryResources.getFactory(), "FailedCompleteAddObjectToEnterprise");
      }

      // As in addToFolder, the URI is set before initialize and basic attributes are loaded last.
      EnterpriseRepositoryURI pluginUri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
      ((IRepositoryPlugin)plugins.get(i)).setUri(pluginUri);
      RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugins.get(i);
      pluginbase.initialize(infoObject, true);
      pluginbase.loadBasicAttributes(true);
    }
  }

  protected IRepositoryPlugin loadPluginByObjectUri(String uri, boolean isLoadFully)
    throws EnterpriseException
  {
    if ((uri == null) || (uri.trim().length() == 0))
    {
      throw new IllegalArgumentException("Invalid Object URI");
    }
    IInfoObject infoObject = null;
    // The string is used directly as the CUID, and the URI below is built from the server name and
    // that same string.
    String cuid = uri;
    String kind = getRepositoryKind();
    if (isLoadFully)
    {
      Set properties = getCuidRetrieveProperties();

      infoObject = this.infoStore.findByCuid(kind, cuid, properties);
    }
    else
    {
      infoObject = this.infoStore.findByCuid(kind, cuid);
    }

    // Returns null when nothing is found; this method has no separate null check after binding.
    if (infoObject == null)
    {
      return null;
    }

    EnterpriseRepositoryURI objUri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), uri);
    IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), objUri, true);

    if (isLoadFully)
    {
      plugin.load();
      plugin.onReset();
    }
    else
    {
      RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
      pluginbase.loadBasicAttributes(true);
    }
    return plugin;
  }

  protected Map loadPluginsByCuid(Set cuidSet, boolean isLoadFully)
    throws EnterpriseException
  {
    if ((cuidSet == null) || (cuidSet.size() == 0))
    {
      return null;
    }
    // Every CUID is checked before the query, so one null or blank entry stops the whole batch.
    Iterator i = cuidSet.iterator();
    while (i.hasNext())
    {
      String cuid = (String)i.next();
      if ((cuid == null) || (cuid.trim().length() == 0))
      {
        throw new IllegalArgumentException("Invalid CUID");
      }
    }

    // The array has the size of the set, so each CUID goes into the batch query once.
    String[] cuids = new String[cuidSet.size()];
    cuidSet.toArray(cuids);
    Map infoObjectsMapByCuid = null;
    String kind = getRepositoryKind();
    if (isLoadFully)
    {
      Set properties = getCuidRetrieveProperties();

      infoObjectsMapByCuid = this.infoStore.findByCuids(kind, cuids, properties);
    }
    else
    {
      infoObjectsMapByCuid = this.infoStore.findByCuids(kind, cuids);
    }

    if (infoObjectsMapByCuid == null)
    {
      return null;
    }

    Map pluginsByCuid = new HashMap();
    i = infoObjectsMapByCuid.entrySet().iterator();
    while (i.hasNext())
    {
      Map.Entry entry = (Map.Entry)i.next();
      String cuid = (String)entry.getKey();
      IInfoObject infoObject = (IInfoObject)entry.getValue();
      if (infoObject == null) {
        continue;
      }

      // The URI is built from the CUID the store returned, and the same CUID is the map key below.
      EnterpriseRepositoryURI uri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
      IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), uri, true);
      if (isLoadFully)
      {
        plugin.load();
        plugin.onReset();
      }
      else
      {
        RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
        pluginbase.loadBasicAttributes(true);
      }
      pluginsByCuid.put(cuid, plugin);
    }
    return pluginsByCuid;
  }

  /**
   * Both name and folder CUID must be non-blank.
   */
  protected List loadPluginsByName(String objectName, String parentFolder, Map properties, boolean isLoadFully)
    throws EnterpriseException
  {
    if ((objectName == null) || (objectName.trim().length() == 0) || (parentFolder == null) || (parentFolder.trim().length() == 0))
    {
      throw new IllegalArgumentException("Invalid object name or ancestor folder CUID");
    }

    String pluginType = getProgId();
    CrystalAssert.ASSERT(pluginType != null);

    List infoObjectsFromRepository = null;
    String kind = getRepositoryKind();
    // An unknown folder CUID throws NotAValidFolder instead of returning null.
    Integer folderId = this.infoStore.findFolderId(kind, parentFolder);
    if (folderId == null)
    {
      log.error(parentFolder + " does not represent a valid folder or !");

      throw new EnterpriseException("RCICRC99999999", parentFolder + " does not represent a valid folder!", EnterpriseRepositoryResources.getFactory(), "NotAValidFolder");
    }

    if (properties == null)
    {
      properties = new HashMap();
    }
    properties.put(CePropertyID.SI_PROGID, pluginType);

    // The caller's properties map, if one was given, is changed in place, and its SI_PROGID and
    // SI_ANCESTOR entries are overwritten. The ancestor filter takes the numeric folder id as a
    // string, so folder id 42 gives "42".
    properties.put(CePropertyID.SI_ANCESTOR, folderId.toString());
    if (isLoadFully)
    {
      Set ceProperties = getCuidRetrieveProperties();

      infoObjectsFromRepository = this.infoStore.findByName(kind, objectName, properties, ceProperties);
    }
    else
    {
      infoObjectsFromRepository = this.infoStore.findByName(kind, objectName, properties);
    }

    // Returns null when the store returns null; an empty list from the store gives an empty
    // result.
    if (infoObjectsFromRepository == null)
    {
      return null;
    }
    List plugins = new ArrayList(infoObjectsFromRepository.size());
    Iterator i = infoObjectsFromRepository.iterator();
    while (i.hasNext())
    {
      IInfoObject infoObject = (IInfoObject)i.next();

      String cuid = null;
      try {
        cuid = infoObject.getCUID();
      } catch (SDKException sdkEx) {
        throw new EnterpriseException("RCICRC99999999", "cannot get CUID from infoobject", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", sdkEx);
      }

      // A missing or blank CUID fails the whole call, since no URI can be built without it.
      if ((cuid == null) || (cuid.trim().length() == 0))
      {
        throw new EnterpriseException("RCICRC99999999", "cannot get CUID from infoobject", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise");
      }

      EnterpriseRepositoryURI reportUri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
      EnterpriseRepositoryURI uri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
      IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), uri, true);
      if (isLoadFully)
      {
        plugin.load();
        plugin.onReset();
      }
      else
      {
        RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
        pluginbase.loadBasicAttributes(true);
      }
      plugins.add(plugin);
    }
    return plugins;
  }

  protected Map loadPluginsByNames(Set pluginNames, String parentFolder, Map properties, boolean isLoadFully)
    throws EnterpriseException
  {
    // Returns null for an empty set; a null or blank name in the set throws before any query.
    if ((pluginNames == null) || (pluginNames.size() == 0))
    {
      return null;
    }
    if ((parentFolder == null) || (parentFolder.trim().length() == 0))
    {
      throw new IllegalArgumentException("Invalid ancestor folder CUID");
    }

    Iterator i = pluginNames.iterator();
    while (i.hasNext())
    {
      String objName = (String)i.next();
      if ((objName == null) || (objName.trim().length() == 0))
      {
        throw new IllegalArgumentException("Invalid Object Name");
      }
    }

    String[] objectNames = new String[pluginNames.size()];
    pluginNames.toArray(objectNames);

    String pluginType = getProgId();
    CrystalAssert.ASSERT(pluginType != null);

    Map infoObjectsMapByName = null;

    String kind = getRepositoryKind();
    Integer folderId = this.infoStore.findFolderId(kind, parentFolder);
    if (folderId == null)
    {
      log.error(parentFolder + " does not represent a valid folder or !");

      throw new EnterpriseException("RCICRC99999999", parentFolder + " does not represent a valid folder!", EnterpriseRepositoryResources.getFactory(), "NotAValidFolder");
    }

    if (properties == null)
    {
      properties = new HashMap();
    }
    properties.put(CePropertyID.SI_PROGID, pluginType);

    // As in loadPluginsByName, the caller's map is changed in place and its prog id and ancestor
    // entries are replaced.
    properties.put(CePropertyID.SI_ANCESTOR, folderId.toString());
    if (isLoadFully)
    {
      Set ceProperties = getCuidRetrieveProperties();

      infoObjectsMapByName = this.infoStore.findByTitles(kind, objectNames, properties, ceProperties);
    }
    else
    {
      infoObjectsMapByName = this.infoStore.findByTitles(kind, objectNames, properties);
    }

    if (infoObjectsMapByName == null)
    {
      return null;
    }

    // Each title key from the store maps to a list of plugins, in the order of that title's info
    // object list.
    Map plugins = new HashMap();
    i = infoObjectsMapByName.entrySet().iterator();
    while (i.hasNext())
    {
      Map.Entry entry = (Map.Entry)i.next();
      String objectName = (String)entry.getKey();
      List infoObjectsFound = (List)entry.getValue();
      List basicPlugins = new ArrayList(infoObjectsMapByName.size());
      Iterator itInt = infoObjectsFound.iterator();
      while (itInt.hasNext())
      {
        IInfoObject infoObject = (IInfoObject)itInt.next();

        String cuid = null;
        try {
          cuid = infoObject.getCUID();
        } catch (SDKException sdkEx) {
          throw new EnterpriseException("RCICRC99999999", "cannot get CUID from infoobject", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", sdkEx);
        }

        if ((cuid == null) || (cuid.trim().length() == 0))
        {
          throw new EnterpriseException("RCICRC99999999", "cannot get CUID from infoobject", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise");
        }

        EnterpriseRepositoryURI reportUri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
        EnterpriseRepositoryURI uri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
        IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), uri, true);
        if (isLoadFully)
        {
          plugin.load();
          plugin.onReset();
        }
        else
        {
          RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
          pluginbase.loadBasicAttributes(true);
        }
        basicPlugins.add(plugin);
      }
      plugins.put(objectName, basicPlugins);
    }
    return plugins;
  }

  /**
   * relationType and directions must be non-null; relatedProperties is created when null, and in
   * either case SI_PROGID is written into it.
   */
  protected List loadRelatedPlugins(RelationType relationType, Map directions, Map relatedProperties, boolean loadFully)
    throws EnterpriseException
  {
    if ((relationType == null) || (directions == null))
    {
      throw new IllegalArgumentException();
    }

    String pluginType = getProgId();
    CrystalAssert.ASSERT(pluginType != null);
    if (relatedProperties == null)
    {
      relatedProperties = new HashMap();
    }
    relatedProperties.put(CePropertyID.SI_PROGID, pluginType);

    List infoObjectsFromRepository = null;
    String kind = getRepositoryKind();
    // Comes from the subclass hook, which returns null in the base.
    Map relationFilter = getRelationFilter();
    if (loadFully)
    {
      CrystalAssert.ASSERT(false, "Not Implemented");
    }
    else
    {
      // getRelatedPlugins always takes this shallow path.
      infoObjectsFromRepository = this.infoStore.findByRelation(kind, relationType, relationFilter, directions, relatedProperties);
    }

    if (infoObjectsFromRepository == null)
    {
      return null;
    }
    List plugins = new ArrayList(infoObjectsFromRepository.size());
    Iterator i = infoObjectsFromRepository.iterator();
    while (i.hasNext())
    {
      IInfoObject infoObject = (IInfoObject)i.next();

      String cuid = null;
      try {
        cuid = infoObject.getCUID();
      } catch (SDKException sdkEx) {
        throw new EnterpriseException("RCICRC99999999", "cannot get CUID from infoobject", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise", sdkEx);
      }

      if ((cuid == null) || (cuid.trim().length() == 0))
      {
        throw new EnterpriseException("RCICRC99999999", "cannot get CUID from infoobject", EnterpriseRepositoryResources.getFactory(), "FailedRetrieveMandatoryObjectAttributesFromEnterprise");
      }

      EnterpriseRepositoryURI reportUri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
      EnterpriseRepositoryURI uri = InfoStoreQueries.buildUri(this.cmsInfo.getServerName(), cuid);
      IRepositoryPlugin plugin = bindInfoObject(infoObject, getProgId(), uri, true);
      if (loadFully)
      {
        plugin.load();
        plugin.onReset();
      }
      else
      {
        RepositoryPluginBase pluginbase = (RepositoryPluginBase)plugin;
        pluginbase.loadBasicAttributes(true);
      }
      plugins.add(plugin);
    }
    return plugins;
  }

  /**
   * Returns the server name that every buildUri call in this class passes.
   */
  String getServerName() throws EnterpriseException
  {
    return this.cmsInfo.getServerName();
  }
}
