package com.dranetor.reports.enterpriserepository;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for repository plugins. Each plugin caches a few attributes taken from one IInfoObject and
 * guards every access with a lifecycle state. A loading plugin goes UNINITIALIZED, then
 * INITIALIZED_FOR_LOADING, then LOADED. A saving plugin goes UNINITIALIZED, then
 * INITIALIZED_FOR_SAVING, then SAVED. SAVED may be initialized again.
 */
public abstract class RepositoryPluginBase<T> implements IRepositoryPlugin<T>
{
    /**
     * A logger instance
     */
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.enterpriserepository");

    // plugin state
    /**
     * InfoObject used as the store of plugin's meta data and attributes,
     * this should always be set by calling initialize
     */
    private IInfoObject infoObject = null;
    /**
     * Controller which aggregates this plugin
     */
    private IRepositoryPluginController controller = null;
    /**
     * Caches the title
     */
    private String title = null;
    /**
     * Caches the name
     */
    private String name = null;
    /**
     * Caches the description
     */
    private String description = null;
    /**
     * Caches the cuid
     */
    private String cuid = null;
    /**
     * Caches the object ID
     */
    private Integer objectId = null;
    /**
     * Caches the parent ID
     */
    private Integer parentId = null;
    /**
     * Caches the update timestamp
     */
    private Date updateTimestamp = null;
    /**
     * Caches the locale info
     */
    private Locale locale = null;
    /**
     * Caches the plugin kind
     */
    private String kind = null;
    /**
     * Caches the flag info
     */
    private Integer flags = 0;
    /**
     * Caches the URI object
     */
    private EnterpriseRepositoryURI uri = null;
    /**
     * User data attached to the plugin
     */
    protected T userData = null;
    /**
     * Plugin object's internal state (RepositoryPluginState.UNINITIALIZED at first)
     */
    protected RepositoryPluginState state;
    /**
     * Whether the info object is being committed to the server (set by the info store queries)
     */
    protected boolean committed = false;
    /**
     * The session the plugin was populated in
     */
    protected Object session = null;
    /**
     * The source file path the plugin was populated from
     */
    protected String path = null;
    /**
     * Caches the class name of the object (its prog id)
     */
    private String className = null;
    /**
     * Caches the number of versions
     */
    private Integer version = 0;
    /**
     * Status, creation date and count of the object: the info object carries none of them, so
     * they keep these values
     */
    private int status = 0;
    private Date createdDate = null;
    private int count = 0;
    /**
     * Whether the plugin is read only, as set by setReadOnly
     */
    protected boolean readOnly = false;

    /**
     * Base plugin - a concrete plugin is derived from this
     * @param theController
     *      The managing controller which aggregates and controls plugins of certain
     *      category
     */
    protected RepositoryPluginBase(IRepositoryPluginController theController)
    {
        // The controller is only stored here. getFileContent, saveFileContent and
        // getControllerCuid later cast it to RepositoryPluginControllerBase.
        controller = theController;

        // set state to uninitialized
        state = RepositoryPluginState.UNINITIALIZED;
    }

    // Retrieving attributes from plugin caches - applies to both loading and saving
    // mode plugins

    /*
     * @see RepositoryPluginBase#getName()
     */
    @Override
    public String getName() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING)
        {
            // Name, description, locale, title and flags can be read in any initialized state
            // except INITIALIZED_FOR_LOADING. In saving mode they return whatever the setters
            // stored. In LOADED they return what loadBasicAttributes read.
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return name;
    }

    /*
     * @see RepositoryPluginBase#getCUID()
     */
    @Override
    public String getCuid() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING
            || state == RepositoryPluginState.INITIALIZED_FOR_SAVING)
        {
            // The cuid and object id are filled only by loadBasicAttributes, so every state before
            // a load is rejected here. SAVED still passes, and then returns whatever a previous
            // load left, which may be null.
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return cuid;
    }

    /*
     * @see RepositoryPluginBase#getObjectID()
     */
    @Override
    public int getObjectId() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING
            || state == RepositoryPluginState.INITIALIZED_FOR_SAVING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        // Unboxing a null objectId throws NullPointerException. That happens in SAVED when the
        // plugin was never loaded.
        return objectId.intValue();
    }

    /*
     * @see RepositoryPluginBase#getDescription()
     */
    @Override
    public String getDescription() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return description;
    }

    /*
     * @see RepositoryPluginBase#getLocale()
     */
    @Override
    public Locale getLocale() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return locale;
    }

    /*
     * @see RepositoryPluginBase#getTitle()
     */
    @Override
    public String getTitle() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return title;
    }

    /*
     * @see RepositoryPluginBase#getParentId()
     */
    @Override
    public int getParentId() throws EnterpriseException
    {
        // verify state - only LOADED plugins can use this
        if (state != RepositoryPluginState.LOADED)
        {
            // The parent id, update timestamp and kind are readable only after a full load, that
            // is, loadBasicAttributes(true).
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        // parentId is always set in a full load, so unboxing it is safe in LOADED.
        return parentId.intValue();
    }

    /*
     * @see RepositoryPluginBase#getUpdateTimestamp()
     */
    @Override
    public Date getUpdateTimestamp() throws EnterpriseException
    {
        // verify state - only LOADED plugins can use this
        if (state != RepositoryPluginState.LOADED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        // This may be null, because the timestamp property is read as optional.
        return updateTimestamp;
    }

    /*
     * @see RepositoryPluginBase#getKind()
     */
    @Override
    public String getKind() throws EnterpriseException
    {
        // verify state - only LOADED plugins can use this
        if (state != RepositoryPluginState.LOADED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return kind;
    }

    /** (non-Javadoc)
     * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getFlags()
     */
    @Override
    public int getFlags() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        // flags starts at 0 and is reset to 0 when the property is missing, so unboxing never sees
        // null.
        return flags.intValue();
    }

    /*
     * @see RepositoryPluginBase#getUri()
     */
    @Override
    public EnterpriseRepositoryURI getUri() throws EnterpriseException
    {
        // verify state - any initialized plugin can use this
        if (state == RepositoryPluginState.UNINITIALIZED)
        {
            // The URI is the one attribute readable in every initialized state, including
            // INITIALIZED_FOR_LOADING.
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return uri;
    }

    /*
     * @see RepositoryPluginBase#setUri()
     */
    @Override
    public void setUri(EnterpriseRepositoryURI uri) throws EnterpriseException
    {
        // verify state - loading states do not allow setting URI
        if (state == RepositoryPluginState.INITIALIZED_FOR_LOADING
            || state == RepositoryPluginState.LOADED)
        {
            // A URI may be set before initialize, in saving mode, or after SAVED, but never in
            // either loading state.
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        this.uri = uri;
    }

    // Initializing plugin with info object - applies only to uninitialized or saved plugin

    /**
     * This method should be called before using any other methods, except for
     * IRepositoryPlugin::setUri after plugin is created
     *
     * @param theInfoObject
     *      The info object which the plugin is based upon
     * @param forLoading
     *      This is set to true if the object is created/initialized for loading
     *      false if it is created for saving
     *
     * @throws EnterpriseException
     *      if info object is already set or the plugin state is invalid
     */
    void initialize(IInfoObject theInfoObject, boolean forLoading) throws EnterpriseException
    {
        // verify state
        if (state != RepositoryPluginState.UNINITIALIZED
              && state != RepositoryPluginState.SAVED)
        {
            // initialize is allowed only from UNINITIALIZED, or from SAVED so that a saved plugin
            // can be reused. Calling it twice in a row without a save fails here.
            logger.error("plugin object has been initialized - possibly wrong usage of plugin");
            throw new EnterpriseException("RCICRC99999999", "info object has already been set!", EnterpriseRepositoryResources.getFactory(), "FailedSetInfoObject");
        }

        // The info object is not checked for null. A null object is caught later by the
        // "infoobject is not initialized" checks.
        infoObject = theInfoObject;

        // determine the plugin state
        if (forLoading)
        {
            state = RepositoryPluginState.INITIALIZED_FOR_LOADING;
        }
        else
        {
            state = RepositoryPluginState.INITIALIZED_FOR_SAVING;
        }
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getInfoObject()
     */
    @Override
    public IInfoObject getInfoObject()
    {
        return infoObject;
    }

    // Loading mode method

    /**
     * Loading operation derived from controller, whether it is loading a plugin
     * or an aggregating parts of plugin (attributes and relations), concrete
     * plugin should do/call own implementation before calling this method, so
     * that it is sure that the state of plugin is LOADED afterwards
     *
     * @throws EnterpriseException
     *      if the state of plugin is not INITIALIZED_FOR_LOADING
     */
    @Override
    public void load() throws EnterpriseException
    {
        // verify state
        if (state != RepositoryPluginState.INITIALIZED_FOR_LOADING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot load " +
                "plugin attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }
        // update the basic attributes and then set the state to LOADED
        loadBasicAttributes(true);
    }

    /**
     * update the basic attributes and set state to LOADED if bIsFullLoad is true
     *
     * This method should be called from all overridden implementation of load()
     *
     * @param bIsFullLoad
     *      when parts of plugin are loaded (e.g. relation only) this is set to false
     * @throws EnterpriseException
     *      if update is not successful
     */
    void loadBasicAttributes(boolean bIsFullLoad) throws EnterpriseException
    {

        // update meta data and some other important attributes
        if (infoObject == null)
        {
            // The state is not checked here, so callers must make sure a load is appropriate.
            // Partial loads pass false, which leaves the state unchanged.
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        // title, description, parentId and objectId can be directly get from
        // the IInfoObject instances
        title = infoObject.getTitle();
        // These come straight from the info object and are read before the try block, so an
        // SDKException is caught only for the property reads below.
        description = infoObject.getDescription();
        parentId = Integer.valueOf(infoObject.getParentID());
        objectId = Integer.valueOf(infoObject.getID());

        // get other basic attributes from its property bag

        try
        {
            // cuid, kind and properties are the basic attributes
            cuid = infoObject.getCUID();
            kind = infoObject.getKind();
            className = infoObject.getProgID();
            IProperties properties = infoObject.properties();

            // name
            name = (String)getPropertyValue(properties, CePropertyID.idToName(
                RepositoryMetaDataAttribute.NAME), true, String.class);

            // update timestamp
            updateTimestamp = (Date)getPropertyValue(properties,
                CePropertyID.idToName(CePropertyID.SI_UPDATE_TS),
                true, Date.class);

            // flag
            flags = (Integer)getPropertyValue(properties, CePropertyID.idToName(
                RepositoryMetaDataAttribute.FLAGS), true, Integer.class);
            // Handle null flags
            if (flags == null)
            {
                // flags is kept non-null so that getFlags can unbox it.
                flags = 0;
            }

            // number of versions, 0 when the property is missing
            version = (Integer)getPropertyValue(properties, CePropertyID.idToName(
                RepositoryMetaDataAttribute.VERSIONS), true, Integer.class);
            if (version == null)
            {
                version = 0;
            }

            // locale can be null
            locale =  (Locale)getPropertyValue(properties, CePropertyID.idToName(
                CePropertyID.SI_CONTENT_LOCALE),true, Locale.class);

            // set state to LOADED
            if (bIsFullLoad)
            {
                // The state changes only after every read has succeeded. If a read throws part
                // way, the fields already read stay overwritten while the state remains as it was.
                state = RepositoryPluginState.LOADED;
            }
        }
        // wrap the exception in a new exception
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "error loading " +
                "basic attributes from info object", EnterpriseRepositoryResources.getFactory(), "FailedLoadObject", e);
        }
    }

    // Saving mode methods

    /**
     * This method should be called at the last of all overriden save()'s.
     *
     * This method saves plugin attributes to info object and set state to SAVED
     *
     * @throws EnterpriseException
     *      when state is incorrect for saving or save is not successful
     */
    @Override
    public void save() throws EnterpriseException
    {
        // verify state
        if (state != RepositoryPluginState.INITIALIZED_FOR_SAVING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot save " +
                "plugin attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }

        // initialize does not reject a null info object, so this check is still needed.
        if (infoObject == null)
        {
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        // update the title and description
        infoObject.setTitle(title);
        infoObject.setDescription(description);
        IProperties properties = infoObject.properties();

        // set name and locale info
        setPropertyValue(properties, CePropertyID.idToName(
            RepositoryMetaDataAttribute.NAME), name);

        // A null locale is skipped rather than written. The name, however, is written even when it
        // is null.
        if (locale != null)
        {
            setPropertyValue(properties, CePropertyID.idToName(
                CePropertyID.SI_CONTENT_LOCALE), locale);
        }

        // set state to SAVED
        state = RepositoryPluginState.SAVED;
    }

    // property bag access utility methods - applies to both loading and saving mode

    /**
     * Used for loading operation, retrieves the property from the property bag of
     * the associated info object
     *
     * @param theProperties
     *      The property bag
     * @param propertyName
     *      property name of the property, which can be used as an index to retrieve
     *      the property value from property bag
     * @param bIsOptional
     *      if set to false and specified property is not in properties bag, an EnterpriseException
     *      will be thrown, otherwise it simply returns null
     * @param theClass
     *      expected type of the property value
     * @return
     *      property value, or null
     * @throws EnterpriseException
     *      if IProperty cannot be found while bOptional is set to false; or system error
     *      if any argument is null
     */
    private Object getPropertyValue(IProperties theProperties,
        Object propertyName, boolean bIsOptional, Class theClass)
        throws EnterpriseException
    {
        // validate the arguments
        if (propertyName == null || theProperties == null || theClass == null)
        {
            logger.error("Argument is invalid - propertyName, properties or class type is empty");
            // This is thrown as an unchecked exception, not EnterpriseException, so it escapes
            // callers that catch only EnterpriseException.
            throw new IllegalArgumentException();
        }

        // initialize reference for resolved value
        Object resolvedValue = null;

        // Initialize otherValue
        Object otherValue = null;

        // get the property with given key
        IProperty property = theProperties.getProperty(propertyName);

        // A missing property returns null when optional and throws otherwise. A property that is
        // present but holds a null value always returns null, whatever the optional flag says.
        if (property == null && bIsOptional)
        {
            return null;
        }

        // not found
        else if (property == null)
        {
            throw new EnterpriseException("RCICRC99999999", propertyName
                + " is not found", EnterpriseRepositoryResources.getFactory(), "NoSuchProperty");
        }

        // get the value - it may be null
        Object plainValue = property.getValue();

        if (plainValue == null)
        {
            resolvedValue = null;
        }

        // assign resolved value
        else
        {
            resolvedValue = plainValue;
        }

        // return the resolved value
        return resolvedValue;
    }

    /**
     * Used for loading operation, retrieves a value from the property bag of
     * the associated info object, based on the property ID
     *
     * @param propertyId
     *      property ID of the property (it will be converted to a name-index)
     * @param bIsOptional
     *      if set to true, null is returned if the value with the specified property
     *      ID cannot be found, otherwise an EnterpriseException is thrown
     * @param theClass
     *      expected type of the property value
     * @return
     *      property value, or null
     * @throws EnterpriseException
     *      if IProperty cannot be found while bIsOptional is set to false
     *      or system error if any of the argument is null
     */
    protected Object getAttribute(Integer propertyId,
        boolean bIsOptional, Class theClass)
        throws EnterpriseException
    {
        // verify argument
        if (propertyId == null)
        {
            logger.error("Argument is invalid");
            throw new IllegalArgumentException();
        }

        // verify state
        if (state != RepositoryPluginState.INITIALIZED_FOR_LOADING
            && state != RepositoryPluginState.LOADED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        if (infoObject == null)
        {
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        // get property name and property bag
        String propertyName = CePropertyID.idToName(propertyId);
        IProperties properties = infoObject.properties();

        return getPropertyValue(properties, propertyName, bIsOptional, theClass);
    }

    /**
     * Used for loading operation, retrieves a property from the property bag of
     * the associated info object, then a nested property with the specified property key
     *
     * @param propertyKey
     *      the property ID of the nested property
     * @param fromPropertiesId
     *      the property ID of the parent property bag containing the specified nested property
     * @param bKeyIsId
     *      if property key is an ID (and needs to be converted to name, hence also has an
     *      underlying integer type
     * @param bIsOptional
     *      if set to true, null is returned if the value with the specified property
     *      ID cannot be found, otherwise an EnterpriseException is thrown
     * @param bParentIsOptional
     *      if set to true, the parent property containing the nested property can be null
     *      otherwise it cannot
     * @param theClass
     *      expected type of the property value
     * @return
     *      property value, or null
     * @throws EnterpriseException
     *      if IProperty cannot be found while bIsOptional is set to false
     *      or system error if propertyKey or fromPropertiesID is set to null
     */
    protected Object getNestedPropertyValue(Object propertyKey,
        Integer fromPropertiesId, boolean bKeyIsId, boolean bIsOptional,
        boolean bParentIsOptional, Class theClass)
        throws EnterpriseException
    {
        // verify argument
        if (propertyKey == null || fromPropertiesId == null)
        {
            logger.error("Argument is invalid - propertyID or " +
                "fromPropertiesID");
            throw new IllegalArgumentException();
        }

        // if bKeyIsId is true then propertyKey is an Integer representing a property ID
        if (bKeyIsId && !(propertyKey instanceof Integer))
        {
            throw new IllegalArgumentException("propertyKey is not an integer");
        }

        // verify state
        if (state != RepositoryPluginState.INITIALIZED_FOR_LOADING
            && state != RepositoryPluginState.LOADED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state,
                EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }

        if (infoObject == null)
        {
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        // get parent properties bag and extract nested properties
        String parentPropertiesName = CePropertyID.idToName(
            fromPropertiesId);
        IProperties properties = infoObject.properties();
        IProperties parentProperties = (IProperties)getPropertyValue(
            properties, parentPropertiesName, bParentIsOptional,
            IProperties.class);

        // With the parent optional, a missing bag and a bag holding null both return null, even
        // when the nested key itself is required.
        if (parentProperties == null && bParentIsOptional)
        {
            return null;
        }
        // if parent properties bag cannot be found or parent properties not found
        else if (parentProperties == null)
        {
            throw new EnterpriseException("RCICRC99999999", parentPropertiesName
                + " is not found", EnterpriseRepositoryResources.getFactory(), "NoSuchProperty");
        }

        // if bKeyIsId = true then propertyKey is an integer property ID
        if (bKeyIsId)
        {
            // convert id to name
            String nestedPropertyName = CePropertyID.idToName(
                (Integer)propertyKey);
            return getPropertyValue(parentProperties, nestedPropertyName,
                bIsOptional, theClass);
        }
        // the key is not an integer property ID, use it to extract property value directly
        else
        {
            // A key that is not an ID is passed through as the raw lookup key, for example a
            // String name.
            return getPropertyValue(parentProperties, propertyKey,
                bIsOptional, theClass);
        }
    }

    /**
     * Loads disconnected file content through the controller; users of this method
     * simply need to know what is the index of the disconnected file content which they
     * want to load
     *
     * @param fileIndex
     *      index of the file content
     * @param bIsOptional
     *      if file content cannot be found and this is set to true then null is returned
     *      otherwise an EnterpriseException is thrown
     * @return
     *      a byte array containing the binary content of the disconnected file
     * @throws EnterpriseException
     *      If bOptional is set to false and no disconnected file content
     *      can be found; or system error - see above
     */
    protected byte[] getFileContent(int fileIndex, boolean bIsOptional)
        throws EnterpriseException
    {
        // verify argument
        if (fileIndex < 0)
        {
            logger.error("Argument is invalid - fileIndex");
            throw new IllegalArgumentException();
        }

        // verify state
        if (state != RepositoryPluginState.INITIALIZED_FOR_LOADING
            && state != RepositoryPluginState.LOADED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        if (infoObject == null)
        {
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        byte[] byteContent = null;

        // get the disconnected file using the controller
        try
        {
            // The controller is cast to RepositoryPluginControllerBase here, so a controller of
            // any other type fails with ClassCastException. A null controller fails with
            // NullPointerException. Neither of these is caught below.
            byteContent = ((RepositoryPluginControllerBase)controller).readBlob(fileIndex, infoObject);

            // content cannot be found and optional flag maybe false
            if ((byteContent == null) && !bIsOptional)
            {
                throw new EnterpriseException("RCICRC99999999", "Unable to get a valid input stream", EnterpriseRepositoryResources.getFactory(), "FailedGetInputStream");
            }
        }
        // this may have been set inside the
        // try block above
        catch (EnterpriseException ircex)
        {
            // the exception may be okay, if bIsOptional is true
            if (!bIsOptional)
            {
                throw ircex;
            }
            // but it needs to throw exception (as thrown above) if bIsOptional
            // is false
        }

        return byteContent;
    }

    /*
     *  (non-Javadoc)
     * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#
     * getState()
     */
    @Override
    public RepositoryPluginState getState()
    {
        return state;
    }

    /*
     * @see RepositoryPluginBase#setTitle()
     */
    @Override
    public void setTitle(String newTitle) throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_SAVING)
        {
            this.title = newTitle;
        }
        else
        {
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state,
                EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }
    }

    /**
     * Sets the name
     * @param theName Name of the object
     * @throws EnterpriseException
     */
    @Override
    public void setName(String theName) throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_SAVING)
        {
            this.name = theName;
        }
        else
        {
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state,
                EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }
    }

    /*
     * @see RepositoryPluginBase#setDescription()
     */
    @Override
    public void setDescription(String newDescription) throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_SAVING)
        {
            this.description = newDescription;
        }
        else
        {
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state,
                EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }
    }

    /*
     * @see RepositoryPluginBase#setLocale()
     */
    @Override
    public void setLocale(Locale newLocale) throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED ||
            state == RepositoryPluginState.INITIALIZED_FOR_SAVING)
        {
            this.locale = newLocale;
        }
        else
        {
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state,
                EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }
    }

    // property bag access utility methods - applies to both loading and saving mode
    /**
     * Used for saving operation, set a property to the property bag of the associated
     * info object
     *
     * @param theProperties
     *      The property bag
     * @param propertyName
     *      property name of the property which can be used as index to set the property value
     * @param value
     *      the value of the property to be set
     * @throws EnterpriseException
     *      if the property cannot be set or system error - see below
     */
    private void setPropertyValue(IProperties theProperties,
        String propertyName, Object value) throws EnterpriseException
    {
        // verify arguments
        if (propertyName == null || theProperties == null)
        {
            logger.error("Argument is invalid - propertyName or properties is empty");
            throw new IllegalArgumentException();
        }

        theProperties.setProperty(propertyName, value);
    }

    /**
     * Used for saving operation, set a value to the property bag of the associated
     * info object, based on the property ID
     *
     * @param propertyId
     *      property ID of the property (it will be converted to a name-index)
     * @param value
     *      the value of the property to be set
     * @throws EnterpriseException
     *      if the property cannot be set or system error - see below
     */
    protected void setAttribute(Integer propertyId, Object value)
        throws EnterpriseException
    {
        // verify arguments
        if (propertyId == null)
        {
            logger.error("Argument is invalid - propertyID is empty");
            throw new IllegalArgumentException();
        }

        // verify state
        if (state == RepositoryPluginState.INITIALIZED_FOR_LOADING
            || state == RepositoryPluginState.LOADED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        if (infoObject == null)
        {
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        // get property name and property bag
        String propertyName = CePropertyID.idToName(propertyId);
        infoObject.properties().setProperty(propertyName, value);

    }

    /**
     * Used for saving operation, retrieves a property from the property bag of
     * the associated info object, then set the value of the nested property in the parent
     * property bag
     *
     * @param propertyKey
     *      the property ID of the nested property
     * @param fromPropertiesId
     *      the property ID of the parent property bag containing the specified nested property
     * @param keyIsId
     *      if property key is an ID (and needs to be converted to name, hence also has an
     *      underlying integer type)
     * @param value
     *      the value of the property to be set
     * @throws EnterpriseException
     *      if the property cannot be set or system error - see above
     */
    protected void setNestedProperty(Object propertyKey,
        Integer fromPropertiesId, boolean keyIsId, Object value)
        throws EnterpriseException
    {
        // verify argument
        if (propertyKey == null)
        {
            logger.error("Argument is invalid - propertyID is empty");
            throw new IllegalArgumentException();
        }

        // if bKeyIsId is true then propertyKey is an Integer representing a property ID
        if (keyIsId && !(propertyKey instanceof Integer))
        {
            throw new IllegalArgumentException("propertyKey is not an integer");
        }

        // verify state
        if (state == RepositoryPluginState.INITIALIZED_FOR_LOADING
            || state == RepositoryPluginState.LOADED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state,
                EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }

        if (infoObject == null)
        {
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        // get parent properties bag and extract nested properties
        String parentPropertiesName = CePropertyID.idToName(
            fromPropertiesId);
        IProperties properties = infoObject.properties();
        // The parent is looked up as optional, so a missing parent bag gives null and leads to the
        // add below rather than an exception.
        IProperties parentProperties = (IProperties)getPropertyValue(
            properties, parentPropertiesName, true, IProperties.class);

        // the parent properties not found - add it as a nested property bag
        if (parentProperties == null)
        {
            // The nested bag is added under the parent name with a null value and the numeric flag
            // given here. The bag object is then read back from the added property.
            IProperty addedProperty = properties.add(parentPropertiesName, null,
                134217728);

            // cannot be added?
            if (addedProperty == null)
            {
                throw new EnterpriseException("RCICRC99999999", parentPropertiesName
                    + " cannot be added", EnterpriseRepositoryResources.getFactory(), "FailedAddProperty");
            }

            parentProperties = (IProperties)addedProperty.getValue();
        }

        // parent properties not added?
        if (parentProperties == null)
        {
            throw new EnterpriseException("RCICRC99999999", parentPropertiesName
                + " cannot be added", EnterpriseRepositoryResources.getFactory(), "FailedAddProperty");
        }

        // if keyIsId = true then propertyKey is an integer property ID
        if (keyIsId)
        {
            // convert id to name
            String nestedPropertyName = CePropertyID.idToName(
                (Integer)propertyKey);
            parentProperties.setProperty(nestedPropertyName, value);
        }
        // the key is not an integer property ID, use it to set the property value directly
        else
        {
            parentProperties.setProperty(propertyKey, value);
        }
    }

    /**
     * Saves disconnected file content
     *
     * @param fileIndex
     *      index of the file content
     * @param data
     *      the content of the disconnected file to be saved
     * @throws EnterpriseException
     *      if the content cannot be saved or system error - see above
     */
    protected void saveFileContent(int fileIndex, byte[] data) throws EnterpriseException
    {
        // verify argument
        if (data == null)
        {
            logger.error("Argument is invalid - data");
            throw new IllegalArgumentException();
        }

        // verify state
        if (state != RepositoryPluginState.INITIALIZED_FOR_SAVING
            && state != RepositoryPluginState.SAVED)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot set plugin "
                + "attributes and fields due to invalid state: " + state,
                EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
        }

        if (infoObject == null)
        {
            throw new EnterpriseException("RCICRC99999999", "infoobject " +
                "is not initialized", EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");
        }

        // save the disconnected file using the controller
        ((RepositoryPluginControllerBase)controller).writeBlob(fileIndex, data, infoObject);
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    @Override
    public void onReset() throws EnterpriseException
    {
    }

    /**
     * Hook for subclasses; does nothing by default.
     *
     * @param isRestored - true if the plug-in has been restored
     *                     else it has been saved
     * @throws EnterpriseException
     */
    @Override
    public void onStateChanged(boolean isRestored) throws EnterpriseException
    {
    }
   
    /**
     * Writes the plugin's attributes into its bound info object: the info store calls it after
     * binding a new object for saving and before committing one, and expects SAVED afterwards.
     */
    @Override
    public void initialize() throws EnterpriseException
    {
        save();
    }

    /**
     * Hands the properties the controller was given for a new or updated object to the plugin.
     */
    @Override
    public void setProperties(Map properties) throws EnterpriseException
    {
        initializeDefaults(properties);
    }

    /**
     * Hook for subclasses that build attributes of their own from the given properties; it does
     * nothing by default.
     */
    protected void initializeDefaults(Map<Integer, String> properties) throws EnterpriseException
    {
    }

    /**
     * Records the objects related to this one through the relation hook.
     */
    @Override
    public void setRelations(RelationType.Type relationType, Set relations) throws EnterpriseException
    {
        onRelationsChanged(relationType, relations);
    }

    /**
     * The author stored with the object (its SI_METADATA_AUTHOR property), or null if it has none.
     */
    @Override
    public String getOwner() throws EnterpriseException
    {
        return (String) getAttribute(RepositoryMetaDataAttribute.AUTHOR, true, String.class);
    }

    /**
     * Returns the user data of the plugin.
     */
    @Override
    public T getUserData()
    {
        return userData;
    }

    /**
     * Sets the user data of the plugin.
     */
    @Override
    public void setUserData(T obj)
    {
        userData = obj;
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    @Override
    public void onRelationsChanged(RelationType.Type relType, Set<Integer> changedUris)
    throws EnterpriseException
    {
    }

    /**
     * Returns the cuid of the controller associated with this plugin. 
     * 
     * This provides access to the controller cuid without actually
     * exposing the controller itself to clients of this plugin. 
     * 
     * @throws EnterpriseException 
     */
    @Override
    public void setCommitted(boolean committed)
    {
        this.committed = committed;
    }

    @Override
    public void setSession(Object session)
    {
        this.session = session;
    }

    @Override
    public void setPath(String path)
    {
        this.path = path;
    }

    @Override
    public String getPath() throws EnterpriseException
    {
        return path;
    }

    /**
     * The class name of the object: the prog id read from its info object on load.
     */
    @Override
    public String getClassName()
    {
        return className;
    }

    /*
     * @see RepositoryPluginBase#getVersion()
     */
    @Override
    public int getVersion() throws EnterpriseException
    {
        // verify state
        if (state == RepositoryPluginState.UNINITIALIZED
            || state == RepositoryPluginState.INITIALIZED_FOR_LOADING)
        {
            throw new EnterpriseException("RCICRC99999999", "cannot get plugin "
                + "attributes and fields due to invalid state: " + state, EnterpriseRepositoryResources.getFactory(),
                "InvalidOperationAtCurrentPluginState");
        }

        return version.intValue();
    }

    @Override
    public int getStatus() throws EnterpriseException
    {
        return status;
    }

    @Override
    public Date getCreatedDate() throws EnterpriseException
    {
        return createdDate;
    }

    @Override
    public int getCount() throws EnterpriseException
    {
        return count;
    }

    /**
     * The object the plugin holds, its user data.
     */
    @Override
    public Object getValue() throws EnterpriseException
    {
        return userData;
    }

    @Override
    public void setValue(Object value) throws EnterpriseException
    {
        userData = (T) value;
    }

    /**
     * The id of the object: its cuid.
     */
    @Override
    public String getId() throws EnterpriseException
    {
        return getCuid();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws EnterpriseException
    {
        this.readOnly = readOnly;
    }

    /**
     * Stores the author with the object (its SI_METADATA_AUTHOR property), the one getOwner reads.
     */
    @Override
    public void setOwner(String owner) throws EnterpriseException
    {
        setAttribute(RepositoryMetaDataAttribute.AUTHOR, owner);
    }

    protected String getControllerCuid() throws EnterpriseException
    {
        // Fails with ClassCastException if the controller is not a RepositoryPluginControllerBase.
        return ((RepositoryPluginControllerBase)this.controller).getCuid();
    }
}
