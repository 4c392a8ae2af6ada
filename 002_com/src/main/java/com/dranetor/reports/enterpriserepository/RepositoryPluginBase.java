package com.dranetor.reports.enterpriserepository;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Plugins follow a state machine. UNINITIALIZED moves through setInfoObject to
 * INITIALIZED_FOR_LOADING and then through load to LOADED, or to INITIALIZED_FOR_SAVING and then
 * through save to SAVED. Each accessor checks the state before it runs, and SAVED can return to an
 * initialized state through setInfoObject.
 */
abstract public class RepositoryPluginBase<T> implements IRepositoryPlugin<T>
{
	/**
	 * Logger category for file log
	 */
	private final static Logger logger = Logger.getLogger(RepositoryPluginBase.class.getName());

	/**
	 * underlying info object that support the meta data behavior of this plugin 
	 */
	private IInfoObject internalInfoObject = null;

	/**
	 * reference to this plugin's controller
	 */
	private IRepositoryPluginController pluginController = null;

	/**
	 * object name 
	 */
	private String objectName = null;

	/**
	 * author name 
	 */
	private String authorName = null;

	/**
	 * description
	 */
	private String description = null;

	/**
	 * CUID
	 */
	private String cuid = null;

	/**
	 * Object ID
	 */
	private Integer id = null;

	/**
	 * parent ID 
	 */
	private Integer parentID = null;

	/**
	 * update time. 
	 * read-only
	 */
	private Date update_TS = null;

	/**
	 * localization info. 
	 */
	private Locale locale = null;

	/**
	 * object kind.
	 * read-only
	 */
	private String kind = null;

	/**
	 * number of versions, read from the info object when the object is loaded
	 */
	private Integer versions = 0;

	
	/**
	 * cached object URI
	 */
	private EnterpriseRepositoryURI objectURI = null;

	
	/**
	 * FRS object
	 */
	protected T internalObject = null;

	
	/**
	 * state of this plugin
	 */
	protected RepositoryPluginState pluginState;
	
	/**
	 * constructor 
	 * @param pluginController  plugin controller
	 */
	protected RepositoryPluginBase(IRepositoryPluginController pluginController)
	{
		//keep track of the plugin controller 
		this.pluginController = pluginController;

		//initiate plugin to uninitialized state 
		this.pluginState = RepositoryPluginState.UNINITIALIZED;
	}
	
	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getAuthorName()
	 */
	public String getAuthorName() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.UNINITIALIZED) || (this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000084", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//return the object author name  
		return (this.authorName);
	}

	/**
	 * 
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getCUID()
	 */
	public String getCUID() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.UNINITIALIZED) || 
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING) ||
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_SAVING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000085", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");			
		}
		
		//return the object CUID  
		return (this.cuid);		
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getID()
	 */
	public int getID() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.UNINITIALIZED) || 
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING) ||
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_SAVING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000086", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");			
		}
		
		//return the object ID    
		return (this.id.intValue());		
	}
	
	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getDescription()
	 */
	public String getDescription() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.UNINITIALIZED) || 
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000087", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");			
		}
		
		//return the object description 
		return (this.description);		
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getLocale()
	 */
	public Locale getLocale() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.UNINITIALIZED) || 
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000088", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");						
		}
		
		//return localization of the object 
		return (this.locale);		
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getObjectName()
	 */
	public String getObjectName() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.UNINITIALIZED) || 
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000089", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//return the object name 
		return (this.objectName);
	}
		/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getParentFolderID()
	 */
	public int getParentFolderID() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if (this.pluginState != RepositoryPluginState.LOADED)
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000090", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//return the parent folder ID
		return (this.parentID.intValue());
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getUpdateTS()
	 */
	public Date getUpdateTS() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if (this.pluginState != RepositoryPluginState.LOADED)
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000091", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//return the update TS 
		return (this.update_TS);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getKind()
	 */
	public String getKind() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if (this.pluginState != RepositoryPluginState.LOADED)
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000092", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//return the object kind  
		return (this.kind);		
	}

	/**
	 * Versions may be read once the plugin is initialized for saving, not only after loading. In
	 * that path the value stays 0 unless an earlier load set it.
	 */
	public int getVersions() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.UNINITIALIZED) || 
				(this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000093", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//return the object version of the object  
		return (this.versions.intValue());		
	}

	/**
	 * The URI may be read in any state except UNINITIALIZED, including INITIALIZED_FOR_LOADING,
	 * unlike the other attribute getters.
	 */
	public EnterpriseRepositoryURI getObjectURI() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if (this.pluginState == RepositoryPluginState.UNINITIALIZED)
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000094", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//return the cached object URI  
		return (this.objectURI);		
	}

	/**
	 * The URI cannot be changed while loading or after a load, which keeps the cached URI matched
	 * to the object that was read.
	 */
	public void setObjectURI(EnterpriseRepositoryURI objectURI) throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING) || (this.pluginState == RepositoryPluginState.LOADED))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000095", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}

		//cache the object URI   
		this.objectURI = objectURI;
	}
	
	/**
	 * Set the infoobject for this plugin to work with.
	 * @param infoObject   Info object that backs this plugin
	 * @throws EnterpriseException
	 */
	void setInfoObject(IInfoObject infoObject, boolean isLoading) throws EnterpriseException
	{
		//check to make sure this is called once 
		if ((this.pluginState != RepositoryPluginState.UNINITIALIZED) && (this.pluginState != RepositoryPluginState.SAVED))
		{
			//raise exception 
			logger.error("plugin object has been initialized - possibly wrong usage of plugin");
			// Setting the info object is allowed only from UNINITIALIZED or SAVED; a plugin that
			// has been saved can be bound again to begin a new load or save cycle.
			throw new EnterpriseException("CRC00000096", "info object has already been set!", 
					EnterpriseRepositoryResources.getFactory(), "FailedSetInfoObject");

		}

		//keep track of the info object 
		this.internalInfoObject = infoObject;
		
		//change state based on reading path
		if (isLoading)
		{
			//this is a loading flow path in reading the object 
			this.pluginState = RepositoryPluginState.INITIALIZED_FOR_LOADING;
		}
		else
		{
			//this is a saving flow path in reading the object for an update  
			this.pluginState = RepositoryPluginState.INITIALIZED_FOR_SAVING;
		}
	}

	/**
	 * return the info object for this plugin to sync to 
	 * @return    underlying info object that support the meta data behavior of this plugin 
	 */
	public IInfoObject getInfoObject()
	{
		//return the internal info object 
		return (this.internalInfoObject);
	}

	/**
	 * @throws EnterpriseException
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#load()
	 */
	public void load() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if (this.pluginState != RepositoryPluginState.INITIALIZED_FOR_LOADING)
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000097", "cannot load plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}

		//load basic attributes of the object
		this.loadBasicAttributes(true);
	}

	/**
	 * load basic attributes of the object
	 * @param pluginInitialized		Flag that is set if indicating a first time load
	 * @throws EnterpriseException
	 */
	void loadBasicAttributes(boolean pluginInitialized) throws EnterpriseException
	{

		//since the InfoObject may be null, validate it here 
		if (this.internalInfoObject == null)
		{
			//raise exception 
			throw new EnterpriseException("CRC00000098", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");			
		}

		//get attributes directly from the info object
		this.objectName = this.internalInfoObject.getTitle();
		// Title, description, parent ID and ID are read outside the try block, so an SDKException
		// from them is not wrapped as FailedLoadObject.
		this.description = this.internalInfoObject.getDescription();
		// parentID and id are stored as Integer and unboxed by getParentFolderID and getID; a null
		// value from the info object would throw there.
		this.parentID = this.internalInfoObject.getParentID();
		this.id = this.internalInfoObject.getID();

		//now read properties from the info object  
		try
		{
			//try read the rest of basic properties
			this.cuid = this.internalInfoObject.getCUID();
			// CUID and kind are read in the try block because these calls can raise SDKException,
			// which is wrapped as FailedLoadObject.
			this.kind = this.internalInfoObject.getKind();
		
			//get properties
			IProperties properties = this.internalInfoObject.properties();
			
			//read properties out 
			this.authorName = this.<String>getPropertyValue(properties, CePropertyID.idToName(RepositoryMetaDataAttribute.SI_METADATA_AUTHOR),true, String.class);
			// These reads pass readOnly as true, so a missing author, update time, version count
			// or locale leaves the field null instead of aborting the load.
			this.update_TS = this.<Date>getPropertyValue(properties, CePropertyID.idToName(CePropertyID.SI_UPDATE_TS),true, Date.class);
			// The versions property may be missing, which readOnly turns into null; line 416 then
			// resets it to 0 so getVersions can unbox it without a NullPointerException.
			this.versions = this.<Integer>getPropertyValue(properties, CePropertyID.idToName(RepositoryMetaDataAttribute.SI_VERSIONS), true, Integer.class);
			if (this.versions == null) this.versions = 0;
			// The state changes to LOADED only after every read succeeds, so a failed load leaves
			// the plugin in INITIALIZED_FOR_LOADING.
			this.locale = this.<Locale>getPropertyValue(properties, CePropertyID.idToName(CePropertyID.SI_CONTENT_LOCALE), true, Locale.class);

			//state the object has been fully loaded in
			if (pluginInitialized)
			{
				//move to LOADED state 
				this.pluginState = RepositoryPluginState.LOADED;
			}
		}
		catch (SDKException e)
		{
			//raise exception 
			throw new EnterpriseException("CRC00000099", "error loading basic attributes from info object", 
					EnterpriseRepositoryResources.getFactory(), "FailedLoadObject", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#save()
	 */
	public void save() throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if (this.pluginState != RepositoryPluginState.INITIALIZED_FOR_SAVING)
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000100", "cannot save plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}

		//make sure the info object is not uninitialized
		if (this.internalInfoObject == null)
		{
			//raise an exception
			throw new EnterpriseException("CRC00000101", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");						
		}

		//save attributes on the object directly in the info object
		this.internalInfoObject.setTitle(this.objectName);
		// Title, description and author are always written, even when null, which can clear values
		// already on the info object; the locale is written only when it is not null.
		this.internalInfoObject.setDescription(this.description);

		//get properties
		IProperties properties = this.internalInfoObject.properties();
		//add the author of the object  
		this.addPropertyValue(properties, CePropertyID.idToName(RepositoryMetaDataAttribute.SI_METADATA_AUTHOR), this.authorName);
		
		//update locale if it is not null  
		if (this.locale != null)
		{
			//assign locale property for an object  
			this.addPropertyValue(properties, CePropertyID.idToName(CePropertyID.SI_CONTENT_LOCALE), this.locale);
		}

		//indicate that plugin save has been successfully done 
		this.pluginState = RepositoryPluginState.SAVED;		
	}
	
	/**
	 * retrieve a value from properties of this object
	 * @param properties			Properties to retrieve the value
	 * @param propertyName          Name of the property to get value out 
	 * @param readOnly              Flag indicating that a missing property yields null instead of an exception
	 * @param propertyType			Java class type of the property that the value will be evaluate to 
	 * @return						Property value for the request property name
	 * @throws EnterpriseException
	 */
	 @SuppressWarnings("unchecked")
	 private <V> V getPropertyValue(IProperties properties, Object propertyName, boolean readOnly, Class<V> propertyType) throws EnterpriseException
	{
	  	//validate the properties specified 
	  	if ((propertyName == null) || 
	  			(properties == null) ||
	  			(propertyType == null))
	  	{
	  		//report error
	  		logger.error("Argument is invalid - propertyName, properties or class type is empty");
	  	  	// A null argument is a programming error and is reported as an unchecked exception,
	  	  	// not as an EnterpriseException.
	  	  	throw new IllegalArgumentException();
	  	}

	  	// These two locals are never read.
	  	String emptyString = null;
	  	Object cmsName = null;
	    	
	  	//look up the property 
	  	IProperty theProperty = properties.getProperty(propertyName);
	  	
	  	//make sure we get the property as expected
	  	if (theProperty == null)
	  	{
	  		//a missing property is tolerated when readOnly is set  
	  		if (readOnly)
	  		{
	  			// Callers rely on this null to mean "absent"; a property that exists with a null
	  			// value also yields null, so the two cases cannot be told apart.
	  			return null;	  			
	  		}
	  		else
	  		{
	      		//raise an exception 
	      		throw new EnterpriseException("CRC00000102", propertyName + " is not found", 
	      				EnterpriseRepositoryResources.getFactory(), "NoSuchProperty");	      	  			
	  		}
	  	}
	    	
	  	//get property value out 
	  	Object propertyValue = theProperty.getValue();
	    	
	  	//try retrieve the property as requested 
	  	if (propertyValue != null)
	  	{
	  			// The cast is unchecked: a value of a different type than propertyType is returned
	  			// anyway and only fails with ClassCastException where the caller assigns it.
	  			return ((V) propertyValue);
	  	}
	    	
	  	//return a null value to be returned 
	  	return null;
	}

	 /**
	  * get property value for an object from the properties corresponding to the ID specified
	  * @param propertyID		 ID of the property to pull value out from.
	  * @param readOnly          Flag indicating that a missing property yields null instead of an exception
	  * @param returnType        Object type of the evaluated property to be returned
	  * @return                  Property value fetched 
	  * @throws EnterpriseException
	  */
	 @SuppressWarnings("unchecked")
	 protected <V> V getPropertyValue(Integer propertyID, boolean readOnly, Class<V> returnType) throws EnterpriseException
	 {
	  	//validate the properties specified 
	  	if (propertyID == null)
	  	{
	  		//report error
	  		logger.error("Argument is invalid");
	  		// A null ID is rejected before the state check, so this exception takes priority over
	  		// the state error.
	  		throw new IllegalArgumentException();
	  	}
	  	
	  	//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.INITIALIZED_FOR_LOADING) && 
				(this.pluginState != RepositoryPluginState.LOADED))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000103", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}

		//make sure the info object is not uninitialized
		if (this.internalInfoObject == null)
		{
			//raise an exception
			throw new EnterpriseException("CRC00000104", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");		
		}

		//convert from property ID
		String propertyName = CePropertyID.idToName(propertyID); 

		// The value is read from the live info object each time, not from the fields cached by
		// loadBasicAttributes.
		return (getPropertyValue(this.internalInfoObject.properties(), propertyName, readOnly, returnType));
	}

	//call to get property value for an object from the properties = propertyValue[propName]
	/**
	 * retrieve a value from properties of this object
	 * @param propertyName       Property name/id where the property value is searched
	 * @param parentProperties   ID of the properties that we need to retrieve property value from.
	 * @param propertyNameIsInt  Indicator if propertyName is an integer dentoting a property ID. Otherwise, propertyName is used directly as the key to the property value in the property name/value pair.
	 * @param readOnly           Flag indicating that a missing property yields null instead of an exception
	 * @param supportReadBack    Flag indicating that missing parent properties yield null instead of an exception
	 * @param returnType         Object type of the evaluated property to be returned
	 * @return                   The value object for the property in a map of parent props
	 * @throws EnterpriseException
	 */
	protected <V> V getPropertyValueFromProperties(Object propertyName, Integer parentProperties, boolean propertyNameIsInt, boolean readOnly, boolean supportReadBack, Class<V> returnType) throws EnterpriseException
	{
		//validate the properties specified 
		if ((propertyName == null) || (parentProperties == null))
		{
		  	//report error
		  	logger.error("Argument is invalid - propertyID or fromPropertiesID");
		  	// Only the name and parent ID are checked; a null returnType is caught later by the
		  	// private getPropertyValue.
		  	throw new IllegalArgumentException();
		}

		// When propertyNameIsInt is set the key must be an Integer, because it is later cast and
		// turned into a property name through CePropertyID.idToName.
		if (propertyNameIsInt)
		{
			if  (!(propertyName instanceof Integer))
				throw new IllegalArgumentException("propertyKey is not an integer");
		}
		
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.INITIALIZED_FOR_LOADING) && (this.pluginState != RepositoryPluginState.LOADED))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000105", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}

		//make sure the info object is not uninitialized
		if (this.internalInfoObject == null)
		{
			//raise an exception
			throw new EnterpriseException("CRC00000106", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");		
		}

		//try find the property from properties 
		String parentPropertyName = CePropertyID.idToName(parentProperties);

		// The parent bag is read with supportReadBack as its readOnly flag, so when
		// supportReadBack is false a missing parent already throws inside getPropertyValue; the
		// null branch below then only sees a parent that exists with a null value.
		IProperties properties = getPropertyValue(this.internalInfoObject.properties(), parentPropertyName, supportReadBack, IProperties.class);
		
		//validate that the top level has been retrieved properly  
		if (properties == null)
		{
			//missing parent properties are tolerated when supportReadBack is set, otherwise, raise exception 
			if (supportReadBack)
			{
				// A null return here means the parent bag was missing or empty, not that the inner
				// property was missing.
				return null;
			}
			else
			{
				//raise an exception 
				throw new EnterpriseException("CRC00000107", parentPropertyName + " is not found", 
						EnterpriseRepositoryResources.getFactory(), "NoSuchProperty");
			}
		}

		//return the value requested 
		if (propertyNameIsInt)
		{
			//convert from property ID
			String propertyIDName = CePropertyID.idToName((Integer)propertyName); 

			//use string representation for retrieving 
			return (getPropertyValue(properties, propertyIDName, readOnly, returnType));	
			}
		else
		{
			//use object as key to get property value  
			return (getPropertyValue(properties, propertyName, readOnly, returnType));
		}
	}
	
	/**
	 * get the file from the index specified
	 * @param index	  The file index where the file retrieved from. 
	 * @param readOnly Flag indicating that a failed retrieval yields null instead of an exception
	 * @return	byte array of the file at the index specified
	 * @throws EnterpriseException
	 */
	protected byte[] getPropertyFile(int index, boolean readOnly) throws EnterpriseException
	{
		//validate the file index 
		if (index < 0)
		{
			//report invalid argument
			logger.error("Argument is invalid - fileIndex");
			// Only negative indexes are rejected here; the upper bound is left to the controller.
			throw new IllegalArgumentException();
		}

		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.INITIALIZED_FOR_LOADING) && (this.pluginState != RepositoryPluginState.LOADED))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000108", "cannot get plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}

		//make sure the info object is not uninitialized
		if (this.internalInfoObject == null)
		{
			//raise an exception
			throw new EnterpriseException("CRC00000109", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");		
		}

		//declare a byte array to return out file
		byte[] fileData = null;

		//use the plugin controller to retrieve the data of the file 
		try 
		{
        	// The controller is cast to RepositoryPluginControllerBase, so a plugin built with any
        	// other controller type fails here with a ClassCastException rather than an
        	// EnterpriseException.
        	fileData = ((RepositoryPluginControllerBase)this.pluginController).retrieveFileByIndex(index, this.internalInfoObject);

        	// With readOnly set, a null result is passed back to the caller as is; only the strict
        	// path turns a null into an exception.
        	if (!readOnly)
        	{
        		//invalid input stream retrieved at this invocation 
            	if (fileData == null)
            	{
            		throw new EnterpriseException("CRC00000110", "Unable to get a valid input stream",
            				EnterpriseRepositoryResources.getFactory(), "FailedGetInputStream");            	  
            	}
        	}
		} 
		catch (EnterpriseException e) 
		{
			// An EnterpriseException from the controller is swallowed when readOnly is set, so the
			// method returns whatever fileData held at that point, which is null unless the
			// failure came after the assignment.
			if (!readOnly)
			{
				//throw up the exception to the caller  
				throw e;
			}
		}

		//return the data  
		return (fileData);
	}

	/**
	 * Returns the current state without any check, so callers can test it before calling a guarded
	 * method.
	 */
	public RepositoryPluginState getPluginState()
	{
		//return the plugin state 
		return (this.pluginState);
	}

	/**
	 * Setters accept only UNINITIALIZED or INITIALIZED_FOR_SAVING; values set before setInfoObject
	 * are kept and written by save.
	 */
	public void setObjectName(String objectName) throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.UNINITIALIZED) && (this.pluginState != RepositoryPluginState.INITIALIZED_FOR_SAVING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000111", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//cache the object name 
		this.objectName = objectName;		
	}
	
	/**
	 * The author is stored in the SI_METADATA_AUTHOR property during save.
	 */
	public void setAuthorName(String authorName) throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.UNINITIALIZED) && (this.pluginState != RepositoryPluginState.INITIALIZED_FOR_SAVING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000112", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//cache the author name 
		this.authorName = authorName;			
	}

	/**
	 * The description is copied onto the info object during save.
	 */
	public void setDescription(String description) throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.UNINITIALIZED) && (this.pluginState != RepositoryPluginState.INITIALIZED_FOR_SAVING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000113", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//cache the object description 
		this.description = description;				
	}

	/**
	 * A null locale leaves the stored locale unchanged on save, because save skips null values.
	 */
	public void setLocale(Locale locale) throws EnterpriseException
	{
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.UNINITIALIZED) && (this.pluginState != RepositoryPluginState.INITIALIZED_FOR_SAVING))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000114", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//cache the object locale 
		this.locale = locale;						
	}

	/**
	 * Add a property to the object
	 * @param properties             Properties where to add this property to
	 * @param propertyName           Name of the property. Either string value of a property name  
	 * @param propertyValue          PropertyValue of the property
	 * @throws EnterpriseException
	 */
	private void addPropertyValue(IProperties properties, String propertyName, Object propertyValue) throws EnterpriseException
	{
		//validate the properties specified 
		if ((propertyName == null) || (properties == null))
		{
		  	//report error
		  	logger.error("Argument is invalid - propertyName or properties is empty");		  	 
		  	// The property value itself may be null and is passed to setProperty unchanged.
		  	throw new IllegalArgumentException();
		}

		//add the property to the properties specified
		properties.setProperty(propertyName, propertyValue);
	}

	/**
	 * Add a new property to the object
	 * @param propertyID		ID of the property to be set.
	 * @param propertyValue		New property value.
	 * @throws EnterpriseException
	 */
	protected void addPropertyValue(Integer propertyID, Object propertyValue) throws EnterpriseException
	{
		//validate the properties specified 
		if (propertyID == null)
		{
		  	//report error
		  	logger.error("Argument is invalid - propertyID is empty");		  	 
		  	// Property writes are allowed in UNINITIALIZED, SAVED and INITIALIZED_FOR_SAVING, but
		  	// UNINITIALIZED still fails the info object check that follows.
		  	throw new IllegalArgumentException();
		}
		
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING) || (this.pluginState == RepositoryPluginState.LOADED))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000115", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}

		//make sure the info object is not uninitialized
		if (this.internalInfoObject == null)
		{
			//raise an exception
			throw new EnterpriseException("CRC00000116", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");		
		}

		//convert from property ID
		String propertyName = CePropertyID.idToName(propertyID); 
		
		//add the property to the info object 
		this.internalInfoObject.properties().setProperty(propertyName, propertyValue);
	}

	/**
	 * Add a new property to an internal properties in the object
	 * @param propertyKey				Key of the property to be set.
	 * @param parentProperties		ID of the properties to add the new property in.
	 * @param propertyKeyIsInt			Indicator if propertyKey is an integer dentoting a property ID. Otherwise, propertyKey is used directly as the key to the property value in the property name/value pair.
	 * @param propertyValue				New property value.
	 * @throws EnterpriseException
	 */
	protected void addPropertyValueToProperties(Object propertyKey, Integer parentProperties, boolean propertyKeyIsInt, Object propertyValue) throws EnterpriseException
	{
		//validate the properties specified 
		if (propertyKey == null)
		{
		  	//report error
		  	logger.error("Argument is invalid - propertyID is empty");		  	 
		  	// A null parentProperties is not checked here and reaches CePropertyID.idToName
		  	// unchanged.
		  	throw new IllegalArgumentException();
		}
		
		// The same Integer requirement as in the getter applies, since the key is cast before
		// idToName when this flag is set.
		if (propertyKeyIsInt)
		{
			if  (!(propertyKey instanceof Integer))
				throw new IllegalArgumentException("propertyKey is not an integer");
		}

		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState == RepositoryPluginState.INITIALIZED_FOR_LOADING) || (this.pluginState == RepositoryPluginState.LOADED))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000117", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
	

		//make sure the info object is not uninitialized
		if (this.internalInfoObject == null)
		{
			//raise an exception
			throw new EnterpriseException("CRC00000118", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");		
		}

		//convert from property ID
		String parentPropertyName = CePropertyID.idToName(parentProperties); 
		
		//declare a properties object to work with
		IProperties properties = this.internalInfoObject.properties();

		// A parent properties bag that is absent reads as null here rather than throwing, so the
		// code below can create it on demand.
		IProperties propModel = this.<IProperties>getPropertyValue(properties, parentPropertyName, true, IProperties.class);

		//if parent properties map is null, the parent has to be added first before setting the property 
		if (propModel == null)
		{
			//add the parent properties 
			IProperty property = properties.add(parentPropertyName, null, 134217728);
			// A null result from add means the parent bag could not be created; failing here keeps
			// the later setProperty from running against nothing.
			if (property == null)
			{
				//raise an exception 
				throw new EnterpriseException("CRC00000119", parentPropertyName + " cannot be added", 
						EnterpriseRepositoryResources.getFactory(), "FailedAddProperty");				
			}			
			// The newly added property is expected to hold an empty properties bag as its value;
			// if it does not, the null check that follows raises the failure.
			propModel = (IProperties)property.getValue();
		}

		//raise exception if the property value model cannot be retrieved
		if (propModel == null)
		{
			// This guards the case where the parent bag was just added but its value is not a
			// usable properties bag.
			throw new EnterpriseException("CRC00000120", parentPropertyName + " cannot be added", 
					EnterpriseRepositoryResources.getFactory(), "FailedAddProperty");				
		}

		//add the property then with propertyValue
		if (propertyKeyIsInt)
		{
			//convert from property ID
			String propertyName = CePropertyID.idToName((Integer)propertyKey); 

			//set property to the property map  
			propModel.setProperty(propertyName, propertyValue);
		}
		else
		{
			//set the property to the property map 
			propModel.setProperty(propertyKey, propertyValue);	
		}
	}
	
	/**
	 * add file to the object at the file index specified
	 * @param index  			Index to add file to 
	 * @param data              Byte array of the file to be added for this object
	 * @throws EnterpriseException 
	 */
	protected void addPropertyFile(int index, byte[] data) throws EnterpriseException
	{
		//validate the properties specified 
		if (data == null)
		{
		  	//report error
		  	logger.error("Argument is invalid - data");		  	 
		  	// Files may be added in SAVED as well as INITIALIZED_FOR_SAVING, so content can follow
		  	// the metadata save.
		  	throw new IllegalArgumentException();
		}
		
		//invocation of this method in a wrong plugin state is not accepted 
		if ((this.pluginState != RepositoryPluginState.INITIALIZED_FOR_SAVING) && (this.pluginState != RepositoryPluginState.SAVED))
		{
			//report invalid state exception
			throw new EnterpriseException("CRC00000121", "cannot set plugin attributes and fields due to invalid state: " +this.pluginState, 
					EnterpriseRepositoryResources.getFactory(), "InvalidOperationAtCurrentPluginState");
		}
		
		//make sure the info object is not uninitialized
		if (this.internalInfoObject == null)
		{
			//raise an exception
			throw new EnterpriseException("CRC00000122", "infoobject is not initialized", 
					EnterpriseRepositoryResources.getFactory(), "PluginNotInitialized");		
		}

		//use the plugin controller to add the file data to the info object 
		((RepositoryPluginControllerBase)this.pluginController).addFileByIndex(index, data, this.internalInfoObject);		
	}	

	/**
	 * Nothing is loaded from FRS by default
	 * @throws EnterpriseException
	 */
	public void loadFromFRS() throws EnterpriseException
	{
		//Not implemented by the IRepositoryPlugin
	}
	
	/**
	 * This does nothing by default; subclasses that persist content override it.
	 */
	public void saveToFRS(boolean saveAsNew) throws EnterpriseException
	{
		//Not implemented by the IRepositoryPlugin
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#getInternalObject()
	 */
	public T getInternalObject() 
	{
		//return the internal object 
		return (this.internalObject);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.enterpriserepository.IRepositoryPlugin#setInternalObject()
	 */
	public void setInternalObject(T internalObject)
	{
		//cache the internal object for this plugin 
		this.internalObject = internalObject;
	}
	
	/**
	 * {@inheritDoc} 
	 */
	public void buildRelations(RelationType.Type relationKey, Set<Integer> relatedObjectIDs) throws EnterpriseException
	{
		//no relations are built by default 
	}
	
	/**
	 * get cms name
	 * @return cms name
	 */
	protected String getCMSName() throws EnterpriseException
	{
		// This has the same controller cast as the file methods and throws ClassCastException for
		// any other controller type.
		return ((RepositoryPluginControllerBase)this.pluginController).getCMSName();
	}

}
