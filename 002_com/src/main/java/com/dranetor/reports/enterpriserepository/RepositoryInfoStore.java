package com.dranetor.reports.enterpriserepository;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IFiles;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.IRemoteFile;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * RepositoryInfoStore class collects the common code for interacting with the
 * EnterpriseRepository infoStore.
 *
 * Currently this class is not thread safe.
 */
final class RepositoryInfoStore
{
    // db options
    public static final String INFO_OBJECTS_DB = "CI_INFOOBJECTS";
    public static final String APPLICATION_OBJECTS_DB = "CI_APPOBJECTS";
    public static final String SYSTEM_OBJECTS_DB = "CI_SYSTEMOBJECTS";

    private static final Logger logger = Logger.getLogger("com.dranetor.reports.enterpriserepository.RepositoryInfoStore");
    
    /** The file is not found in the enterprise repository. */
    public static int INVALID_FILE_SIZE = -1;

    /** The approximate number of characters that an attribute/name pair takes in query. */
    private static final int ATTRIBUTE_VALUE_PAIR_SIZE = 32;
    private static final int CONDITION_VALUE_PAIR_SIZE = 32;
    
    private IInfoStore infoStore;
    private static final HashSet<Integer> basicQueryAttributes;
    private static final String basicQueryAttributesString;
    
    static 
    {   
        basicQueryAttributes = new HashSet<Integer>();
        
        basicQueryAttributes.add(CePropertyID.SI_CUID);
        basicQueryAttributes.add(CePropertyID.SI_ID);
        basicQueryAttributes.add(CePropertyID.SI_NAME);
        basicQueryAttributes.add(CePropertyID.SI_PARENTID);
        basicQueryAttributes.add(CePropertyID.SI_PROGID);
        basicQueryAttributes.add(CePropertyID.SI_PARENT_CUID);
        basicQueryAttributes.add(CePropertyID.SI_UPDATE_TS);
        basicQueryAttributes.add(CePropertyID.SI_DESCRIPTION);
        basicQueryAttributes.add(RepositoryMetaDataAttribute.SI_VERSIONS);
        basicQueryAttributes.add(RepositoryMetaDataAttribute.SI_METADATA_AUTHOR);
        basicQueryAttributes.add(CePropertyID.SI_CONTENT_LOCALE);
        StringBuilder builder = new StringBuilder();
        // Builds the shared SELECT list once, with no leading comma; every query starts with these
        // basic attributes and extra attributes are appended after them.
        makeQueryAttributes(builder, basicQueryAttributes, false);
        basicQueryAttributesString = builder.toString();
    }

    /**
     * Construct a RepositoryInfoStore based on the information provided
     *
     * @param _infoStore the current InfoStore
     */
    RepositoryInfoStore(IInfoStore _infoStore)
    {
        CrystalAssert.ASSERT(_infoStore != null);
        infoStore = _infoStore;
    }

    void setInfoStore(IInfoStore _infoStore)
    {
        CrystalAssert.ASSERT(_infoStore != null);
        infoStore = _infoStore;
    }

    /**
     *  Search repository for a single object with a given CUID.
     *
     * @param dbName the db name to look for the object
     * @param cuid the cuid of the object to retrieve
     * @return the InfoObject
     */
    IInfoObject findObjectByCUID(String dbName, String cuid) throws EnterpriseException
    {
        return retrieveObjectByCUID(dbName, cuid, null);
    }
    
	/**
	 *  Search repository for a single object with a given CUID.
	 *
	 * @param dbName the db name to look for the object
	 * @param cuid the cuid of the object to retrieve
	 * @param attributes the set of attributes to retrieve
	 * @return the InfoObject
	 */
	IInfoObject retrieveObjectByCUID(String dbName, String cuid, Set<Integer> attributes) throws EnterpriseException
    {
        if (cuid == null || cuid.length() == 0)
        {
	        logger.error("Invalid Argument - cuid is null or is empty");
	        throw new IllegalArgumentException();
        }
        
        String query = makeCompleteQuery(dbName, attributes, CePropertyID.SI_CUID, cuid);

        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000038", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }
		
        try
		{
            // Objects come back in the order the infostore returns them.
            IInfoObjects cuids = infoStore.query(query.toString());
            // The query is not limited to one row; when several objects match, only the first
            // returned is used.
            if (cuids == null || cuids.getResultSize() <= 0)
            {
                return null;
            }

            // return the very first one from the query
            return (IInfoObject)cuids.get(0);

		} catch (SDKException sdkEx)
		{
			logger.error("Failed to query the infostore, " + sdkEx.getMessage());
	        throw new EnterpriseException("CRC00000039", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "FailedToQueryInfoStore", sdkEx);
		}
	}

    /**
     *  Search repository for a set of objects with the given CUIDs.
     *
     * @param dbName the db name to look for the object
     * @param cuids the list of cuids to retrieve
     * @return the result InfoObjects in a map from CUID to IInfoObject. Some
     *		mapped IInfoObjects may be null, which indicates the object cannot
     *		be found.
     */
    HashMap<String, IInfoObject> findObjectByCUID(String dbName, String[] cuids) throws EnterpriseException
    {
    	return retrieveObjectByCUID(dbName, cuids, null);
    }
    
    /**
     *  Search repository for a set of objects with the given CUIDs.
     *
     * @param dbName the db name to look for the object
     * @param cuids the list of cuids to retrieve
     * @param attributes the set of attributes to retrieve
     * @return the result InfoObjects in a map from CUID to IInfoObject. Some
     *		mapped IInfoObjects may be null, which indicates the object cannot
     *		be found.
     */
    HashMap<String, IInfoObject>  retrieveObjectByCUID(String dbName, String[] cuids, Set<Integer> attributes) throws EnterpriseException
    {
        if (cuids == null || cuids.length == 0)
        {
	        logger.error("Invalid Argument - cuids is null or contains no element");
	        throw new IllegalArgumentException();
        }
        
        String query = makeCompleteQuery(dbName, attributes, CePropertyID.SI_CUID, cuids);
        
        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000040", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }
		
        try
		{
            IInfoObjects infoObjects = infoStore.query(query.toString());
            // An empty result returns null rather than a map of null entries, so callers must
            // handle both forms of "not found".
            if (infoObjects == null || infoObjects.getResultSize() <= 0)
            {
                return null;
            }

            HashMap<String, IInfoObject>  result
            	= new HashMap<String, IInfoObject>(cuids.length);
            // Every requested non-null CUID is first mapped to null, so a CUID with no matching
            // object still appears as a key. Duplicate CUIDs collapse into one key.
            for (String cuid : cuids)
            {
            	if (cuid != null)
            	{
            		result.put(cuid, null);
            	}
            }
            
			for ( Iterator iterator = infoObjects.iterator(); iterator.hasNext(); )
			{
				IInfoObject obj = (IInfoObject)iterator.next();
				String cuid = obj.getCUID();
				// The first object returned for a CUID is kept, and objects whose CUID was not
				// requested are ignored.
				if (cuid != null && result.containsKey(cuid)
					&& result.get(cuid) == null)
				{
					result.put(cuid, obj);
				}
			}

            return result;

		} catch (SDKException sdkEx)
		{
			logger.error("Failed to query the infostore, " + sdkEx.getMessage());
	        throw new EnterpriseException("CRC00000041", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "FailedToQueryInfoStore", sdkEx);
		}
	}
    
    /**
     *  Search repository for a single object with a given name.
     *
     * @param dbName the db name to look for the object
     * @param name the name of the object to retrieve, can not be null
     * @param conditions <attributename, value> pairs that other attributes of
     *		the object should also meet, can be null or empty if there is no
     *		other condition that the object must satisfy
     * @return the a list of InfoObject that matches the name and conditions.
     */
    List<IInfoObject> findObjectByName(String dbName, String name, Map<Integer, String> conditions) throws EnterpriseException
    {
    	return retrieveObjectByName(dbName, name, conditions, null);
    }
    
    /**
     *  Search repository for a single object with a given name.
     *
     * @param dbName the db name to look for the object
     * @param name the name of the object to retrieve, can not be null
     * @param conditions <attributename, value> pairs that other attributes of
     *		the object should also meet, can be null or empty if there is no
     *		other condition that the object must satisfy
     * @param attributes the set of attributes to retrieve
     * @return the a list of InfoObject that matches the name and conditions.
     */
    List<IInfoObject> retrieveObjectByName(String dbName, String name, Map<Integer, String> conditions, Set<Integer> attributes) throws EnterpriseException
    {
        if (name == null ||  name.length() == 0)
        {
	        logger.error("Invalid Argument - name is null or is empty");
	        throw new IllegalArgumentException();
        }
        
        if (conditions == null)
        {
        	conditions = new HashMap<Integer, String> ();
        }
        
        // The caller's map is modified: SI_NAME is added to it, or replaces any existing SI_NAME
        // entry in it.
        conditions.put(CePropertyID.SI_NAME, name);
        
        String query = makeCompleteQuery(dbName, attributes, conditions);

        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000042", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }
		
        try
		{
            IInfoObjects result = infoStore.query(query.toString());
            // No matches gives null, not an empty list.
            if (result == null || result.getResultSize() <= 0)
            {
                return null;
            }

            List<IInfoObject> nameMatchedObjects = new ArrayList<IInfoObject>(result.size());

            for ( Iterator iterator = result.iterator(); iterator.hasNext(); )
	        {
		        IInfoObject obj = (IInfoObject)iterator.next();
		        nameMatchedObjects.add(obj);
	        }

            return nameMatchedObjects;
		} catch (SDKException e)
		{
			logger.error("Failed to query the infostore, " + e.getMessage());
	        throw new EnterpriseException("CRC00000043", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "FailedToQueryInfoStore", e);
		}
	}
    
    /**
     *  Search repository for a sets of objects with the given names.
     *
     * @param dbName the db name to look for the object
     * @param names the names of the objects to retrieve, can not be null
     * @param conditions <attributename, value> pairs that other attributes of
     *		the object should also meet, can be null or empty if there is no
     *		other condition that the object must satisfy
     * @return returns a map that maps name to a list of InfoObject with the
     *		same name, which all meet the provided conditions
     */
    Map<String, List<IInfoObject>> findObjectByName(String dbName, String[] names, Map<Integer, String> conditions) throws EnterpriseException
    {
    	return retrieveObjectByName(dbName, names, conditions, null);
    }
    
    /**
     *  Search repository for a sets of objects with the given names.
     *
     * @param dbName the db name to look for the object
     * @param names the names of the objects to retrieve, can not be null
     * @param conditions <attributename, value> pairs that other attributes of
     *		the object should also meet, can be null or empty if there is no
     *		other condition that the object must satisfy
     * @param attributes the set of attributes to retrieve
     * @return returns a map that maps name to a list of InfoObject with the
     *		same name, which all meet the provided conditions
     */
    Map<String, List<IInfoObject>> retrieveObjectByName(String dbName, String[] names, Map<Integer, String> conditions, Set attributes) throws EnterpriseException
    {
        if (names == null || names.length == 0)
        {
	        logger.error("Invalid Argument - names is null or is empty");
	        throw new IllegalArgumentException();
        }
        
        int nameNum = names.length;
        
        if (conditions == null)
        {
        	conditions = new HashMap<Integer, String> ();
        }
        
        List<Map<Integer, String>> conditionList = new ArrayList<Map<Integer, String>>(nameNum);
        for (int i = 0; i < nameNum; ++i)
        {
        	// each name gets its own copy of the shared conditions
        	Map<Integer, String> nameConditions = new HashMap<Integer, String>(conditions);
        	nameConditions.put(CePropertyID.SI_NAME, names[i]);
        	conditionList.add(nameConditions);
        }
        
        // Each name becomes its own AND group, and the groups are joined with OR, so one query
        // finds every name. The requested attributes are selected after the basic attributes.
        String query = makeCompleteQuery(dbName, attributes, conditionList);

        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000044", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }
		
        try
		{
            IInfoObjects result = infoStore.query(query.toString());
            if (result == null || result.getResultSize() <= 0)
            {
                return null;
            }

            Map<String, List<IInfoObject>> nameMatchedObjects
            	= new HashMap<String, List<IInfoObject>>();

            for ( Iterator iterator = result.iterator(); iterator.hasNext(); )
	        {
		        IInfoObject obj = (IInfoObject)iterator.next();
		        // Results are grouped by title, and objects with a blank title are dropped. A
		        // requested name with no match has no key in the map.
		        String name = obj.getTitle();
		        if (name != null && name.trim().length() != 0)
		        {
		        	List<IInfoObject> objs = nameMatchedObjects.get(name);
		        	if (objs == null)
		        	{
			        	// A new list is created only for the first object with a given title;
			        	// putting it back into the map for later objects is harmless.
			        	objs = new ArrayList<IInfoObject>(result.size());
		        	}
		        	objs.add(obj);
		        	nameMatchedObjects.put(name, objs);
		        }
	        }

            return nameMatchedObjects;

		} catch (SDKException e)
		{
			logger.error("Failed to query the infostore, " + e.getMessage());
	        throw new EnterpriseException("CRC00000045", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "FailedToQueryInfoStore", e);
		}
	}
    
    /**
     *  Search repository for a set of objects with the condition sets.
     *
     * @param dbName the db name to look for the object
     * @param conditionList a list of conditions, each condition is a set of
     * 		<attributename, value> pairs that the attributes of the object should
     * 		meet; can not be null or empty
     * @return the a list of InfoObject that matches the conditions.
     */
    List<IInfoObject> findObjectByConditions(String dbName, List<Map<Integer, String>> conditionList) throws EnterpriseException
    {
    	if (conditionList == null || conditionList.size() == 0)
        {
	        logger.error("Invalid Argument - conditions is null or contains no element");
	        throw new IllegalArgumentException();
        }
    	
        String query = makeCompleteQuery(dbName, null, conditionList);

        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000046", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }
		
        try
		{
            IInfoObjects result = infoStore.query(query.toString());
            if (result == null || result.getResultSize() <= 0)
            {
                return null;
            }

            List<IInfoObject> objects = new ArrayList<IInfoObject>(result.size());

            for ( Iterator iterator = result.iterator(); iterator.hasNext(); )
	        {
		        IInfoObject obj = (IInfoObject)iterator.next();
		        objects.add(obj);
	        }

            return objects;

		} catch (SDKException e)
		{
			logger.error("Failed to query the infostore, " + e.getMessage());
	        throw new EnterpriseException("CRC00000047", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "FailedToQueryInfoStore", e);
		}
	}
    
    /**
     *  Search repository for a set of objects with the condition sets.
     *
     * @param dbName the db name to look for the object
     * @param relationType the relation between the objects to retrieve
     * @param leftConditions a set of <attributename, value> that the furthest objects 
     *		on left side of the relationship must meet
     * @param rightConditions a set of <attributename, value> that the furthest objects 
     *		on right side of the relationship must meet
     * @param conditions a set of <attributename, value> that objects union set
     *		must meet. Can be null.
     * @return the a list of InfoObject that matches the name and conditions.
     */
    List<IInfoObject> findObjectByRelation(
    	String dbName,
    	RelationType relationType,
    	Map<Integer, String> leftConditions,
    	Map<Integer, String> rightConditions,
    	Map<Integer, String> conditions)
    	throws EnterpriseException
    {
    	if (relationType == null || leftConditions == null ||
    			leftConditions.size() == 0 || rightConditions == null ||
    			rightConditions.size() == 0)
        {
	        logger.error("Invalid Argument");
	        throw new IllegalArgumentException();
        }
    	
        String query = makeCompleteQuery(dbName, null, relationType, leftConditions, rightConditions, conditions);

        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000048", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }
		
        try
		{
            IInfoObjects result = infoStore.query(query.toString());
            if (result == null || result.getResultSize() <= 0)
            {
                return null;
            }

            List<IInfoObject> objects = new ArrayList<IInfoObject>(result.size());

            for ( Iterator iterator = result.iterator(); iterator.hasNext(); )
	        {
		        IInfoObject obj = (IInfoObject)iterator.next();
		        objects.add(obj);
	        }

            return objects;

		} catch (SDKException e)
		{
			logger.error("Failed to query the infostore, " + e.getMessage());
	        throw new EnterpriseException("CRC00000049", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "FailedToQueryInfoStore", e);
		}
	}
    
    
    
    
	/**
	 * Return a query to find the object with the given CUID.
	 *
	 * @return the query string. Return null if failed to make a complete query.
	 */
    private static String makeCompleteQuery(String dbName,
    	Set<Integer> attributes, Integer key, String value)
	{
    	if (dbName == null)
    	{
    		return null;
    	}
    	
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append(basicQueryAttributesString);
		query.append(" ");
    	makeQueryAttributes(query, attributes, true);
    	query.append(" FROM ");
    	query.append(dbName);
    	if (key != null && value != null)
    	{
	    	query.append(" WHERE ");
	    	query.append(CePropertyID.idToName(key));
	    	query.append(" = '");
	    	query.append(escapeQueryValue(value));
	    	query.append("'");
    	}
    	
		return query.toString();
	}
	
	private static String makeCompleteQuery(String dbName,
    	Set<Integer> attributes, Integer key, String[] values)
	{
    	if (dbName == null)
    	{
    		return null;
    	}
    	
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append(basicQueryAttributesString);
		query.append(" ");
    	makeQueryAttributes(query, attributes, true);
    	query.append(" FROM ");
    	query.append(dbName);
    	// With no key or no values the query has no WHERE clause and selects the whole table. If
    	// every value is null, the query also has no WHERE clause.
    	if (key == null || values == null || values.length == 0)
    	{
    		return query.toString();
    	}
    	
    	query.ensureCapacity(query.capacity() + ATTRIBUTE_VALUE_PAIR_SIZE * values.length);
    	
    	boolean isOrNeeded = false;
    	for (String value : values)
    	{
    		if (value != null)
    		{
    			if (isOrNeeded)
    			{
		    		query.append(" OR ");
    			}
    			else
    			{
    				query.append(" WHERE ");
    				isOrNeeded = true;
    			}
		    	query.append(CePropertyID.idToName(key));
		    	query.append(" = '");
		    	query.append(escapeQueryValue(value));
		    	query.append("'");
    		}
    	}
    	
		return query.toString();
	}
	
	private static String makeCompleteQuery(String dbName,
		Set<Integer> attributes, Map<Integer, String> conditions)
    {
    	if (dbName == null)
    	{
    		return null;
    	}
    	
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append(basicQueryAttributesString);
		query.append(" ");
    	makeQueryAttributes(query, attributes, true);
    	query.append(" FROM ");
    	query.append(dbName);
    	// Null or empty conditions, or conditions whose values are all null, produce a query with
    	// no WHERE clause.
    	if (conditions == null || conditions.size() == 0)
    	{
    		return query.toString();
    	}
    	
    	query.ensureCapacity(query.capacity() + ATTRIBUTE_VALUE_PAIR_SIZE * conditions.size());
    	
    	boolean isAndNeeded = false;
    	for (Map.Entry<Integer, String> condition : conditions.entrySet())
    	{
			Integer key = condition.getKey();
			String value = condition.getValue();
	    	if (value != null)
	    	{
	    		if (isAndNeeded)
    			{
		    		query.append(" AND ");
    			}
    			else
    			{
    				query.append(" WHERE ");
    				isAndNeeded = true;
    			}
		    	query.append(CePropertyID.idToName(key));
		    	query.append(" = '");
		    	query.append(escapeQueryValue(value));
		    	query.append("'");
	    	}
    	}
    	
		return query.toString();
	}
    
    /**
     * @return return query string in this format:
     *	SELECT <query attributes> FROM <dbName> WHERE (<condition
     *	attribute/value pairs> OR ......)
     */
	private static String makeCompleteQuery(String dbName,
		Set<Integer> attributes,
		List<Map<Integer, String>> conditions)
	{
    	if (dbName == null)
    	{
    		return null;
    	}
    	
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append(basicQueryAttributesString);
		query.append(" ");
    	makeQueryAttributes(query, attributes, true);
    	query.append(" FROM ");
    	query.append(dbName);
    	// A null or empty list produces a query with no WHERE clause, so it selects every object
    	// in dbName.
    	if (conditions == null || conditions.size() == 0)
    	{
    		return query.toString();
    	}
    	
    	boolean haveAttributesAdded = false;
    	
    	for (Map<Integer, String> innerConditions : conditions)
    	{
    		if (innerConditions == null || innerConditions.size() <= 0)
    		{
    			continue;
    		}
    		
        	boolean isAndNeeded = false;
        	for (Map.Entry<Integer, String> condition : innerConditions.entrySet())
        	{
    			Integer key = condition.getKey();
    			String value = condition.getValue();
    	    	if (value != null)
    	    	{
    	    		if (haveAttributesAdded == false)
        			{
    				    // The first non-null condition of the first non-empty map opens the WHERE
    				    // clause and its group; each later map's first non-null condition closes
    				    // the previous group with ") OR (". For two maps {A=1,B=2} and {A=3} this
    				    // gives WHERE (A = '1' AND B = '2') OR (A = '3').
    				    query.append(" WHERE (");
    				    haveAttributesAdded = true;
        			}
    	    		else if (haveAttributesAdded == true && isAndNeeded == false)
    	    		{
    	    			query.append(") OR (");
    	    		}
    	    		
    	    		if (isAndNeeded)
        			{
    		    		query.append(" AND ");
        			}
    	    		else
    	    		{
    	    			isAndNeeded = true;
    	    		}
    		    	query.append(CePropertyID.idToName(key));
    		    	query.append(" = '");
    		    	query.append(escapeQueryValue(value));
    		    	query.append("'");
    	    	}
        	}
        	
        	// A group is closed only when at least one of its values was non-null, so a map whose
        	// values are all null adds nothing and leaves the parentheses balanced.
        	if (isAndNeeded)
        	{
        		query.append(")");
        	}
    	}
    	
		return query.toString();
	}
	
	private static String makeCompleteQuery(String dbName, Set<Integer> attributes,
		RelationType relationType,
		Map<Integer, String> leftConditions,
		Map<Integer, String> rightConditions,
		Map<Integer, String> commonConditions)
	{
		if (dbName == null || relationType == null ||
			leftConditions == null || leftConditions.size() == 0 ||
			rightConditions == null || rightConditions.size() == 0) 
		{
    		return null;
    	}
    	
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append(basicQueryAttributesString);
		query.append(" ");
    	makeQueryAttributes(query, attributes, true);
    	query.append(" FROM ");
    	query.append(dbName);
    	// WHERE is always written here because the caller requires non-empty left and right
    	// conditions. If a map's values are all null, though, its quoted argument is left empty.
    	query.append(" WHERE ");
    	
    	boolean isAndNeeded = false;
    	
		if (commonConditions != null && commonConditions.size() != 0)
    	{
        	for (Map.Entry<Integer, String> condition : commonConditions.entrySet())
        	{
    			Integer key = condition.getKey();
    			String value = condition.getValue();
    	    	if (value != null)
    	    	{
    	    		if (isAndNeeded)
        			{
    		    		query.append(" AND ");
        			}
    				else
        			{
    					isAndNeeded = true;
        			}
    		    	query.append(CePropertyID.idToName(key));
    		    	query.append(" = '");
    		    	query.append(escapeQueryValue(value));
    		    	query.append("'");
    	    	}
        	}
    	}
		
		// An AND joins the common conditions to the relation term only when at least one common
		// condition was written.
		if (isAndNeeded)
		{
			query.append(" AND ");
		}
		
    	// The term takes the form RELATION("left conditions", "right conditions"[, level]). The
    	// level is appended only when the relation type does not mark it as optional.
    	query.append(relationType.getRelationType().toString());
    	query.append("(\"");
    	
    	isAndNeeded = false;
    	for (Map.Entry<Integer, String> condition : leftConditions.entrySet())
    	{
			Integer key = condition.getKey();
			String value = condition.getValue();
	    	if (value != null)
	    	{
	    		if (isAndNeeded)
    			{
	    			query.append(" AND ");
    			}
    			else
    			{
	    			isAndNeeded = true;
    			}
	    		
		    	query.append(CePropertyID.idToName(key));
		    	query.append(" = '");
		    	query.append(escapeQueryValue(value));
		    	query.append("'");
	    	}
    	}
    	
    	query.append("\", \"");
    	
    	isAndNeeded = false;
    	for (Map.Entry<Integer, String> condition : rightConditions.entrySet())
    	{
			Integer key = condition.getKey();
			String value = condition.getValue();
	    	if (value != null)
	    	{
	    		if (isAndNeeded)
    			{
	    			query.append(" AND ");
    			}
    			else
    			{
	    			isAndNeeded = true;
    			}
	    		
		    	query.append(CePropertyID.idToName(key));
		    	query.append(" = '");
		    	query.append(escapeQueryValue(value));
		    	query.append("'");
	    	}
    	}
    	
    	query.append("\"");
    	
    	if (!relationType.isLevelOptional())
    	{
    		query.append(", ");
	    	query.append(relationType.getRelaitonLevel());
    	}
    	
    	query.append(")");

		return query.toString();
	}
	
	private static String escapeQueryValue(String value)
	{
		// Single quotes are doubled so that a value cannot end the quoted literal it is placed in.
		// Only quotes are escaped, and a null value throws NullPointerException.
		return value.replace("'", "''");
	}
	
	private static void makeQueryAttributes(StringBuilder query,
		Set<Integer> attributes, boolean appendCommaBefore)
	{
		if (attributes == null || attributes.size() == 0)
		{
    		return;
    	}
		
		// The extra capacity is only an estimate of about 32 characters per attribute and does not
		// limit the query length.
		query.ensureCapacity(query.capacity() + ATTRIBUTE_VALUE_PAIR_SIZE * attributes.size());

		boolean haveAddedAttributes = false;
        for (Integer attribute : attributes)
        {
        	if (attribute == null)
        	{
        		continue;
        	}
        	
        	// basic attributes are already selected when appending to a query
    		if (appendCommaBefore && basicQueryAttributes.contains(attribute))
    		{
    			continue;
    		}

    		if (haveAddedAttributes)
    		{
    			query.append(", ");
    		}
    		else
    		{
    			haveAddedAttributes = true;
    			// The leading comma is written only before the first attribute actually added, so
    			// if nothing is appended the SELECT list has no trailing comma.
    			if (appendCommaBefore)
    			{
    				query.append(", ");
    			}
    		}

    		query.append(CePropertyID.idToName(attribute));
        }
	}
	
	/**
	 * Get the size of the file.
	 *
	 * @throws EnterpriseException if the file cannot be found or retrieved.
	 * @return the size of the file that the argument object and fileindex
	 *		specifies.
	 */
	long getFileSize(IInfoObject infoObject, int fileIndex) throws EnterpriseException
	{
		if (infoObject == null || fileIndex < 0)
		{
	        logger.error("Invalid Argument - infoobject is null or index is invalid");
	        throw new IllegalArgumentException();
		}
		
        try
		{
            // get all the files of the object
            IFiles files = infoObject.getFiles();
            // A file index at or beyond the file count is reported as a missing file. A negative
            // index is rejected earlier as an invalid argument.
            if ((files == null) || (files.size() <= fileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException("CRC00000050", "file index is " + fileIndex,
		                EnterpriseRepositoryResources.getFactory(),
		                "NoSuchFileExist");
            }

            IRemoteFile file = (IRemoteFile)files.get(fileIndex);
            
            return file.getSize();
		} catch (SDKException sdkEx)
		{
			logger.error("Cannot retrieve the requested file: " + sdkEx.getMessage());
			throw new EnterpriseException("CRC00000051", "",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "ErrorRetrievingFile", sdkEx);
		}
	}

    /**
     * Download a file from the enterprise system to the local system
     *
     * @param infoObject InfoObject of the file is located
     * @param fileIndex file index of file to be downloaded
     * @param fileBytes Byte array of the content of downloaded file
     *
     * @throws EnterpriseException
     */
    void downloadFile(IInfoObject infoObject, int fileIndex, byte[] fileBytes) throws EnterpriseException
    {
        if (infoObject == null || fileIndex < 0 || fileBytes == null)
        {
	        logger.error("Invalid Argument - infoobject is null, index is invalid, or buffer is empty size");
	        throw new IllegalArgumentException();
        }

        try
        {
            // get all the files of the object
            IFiles files = infoObject.getFiles();
            if ((files == null) || (files.size() <= fileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException("CRC00000052", "file index is " + fileIndex,
		                EnterpriseRepositoryResources.getFactory(),
		                "NoSuchFileExist");
            }

            IRemoteFile file = (IRemoteFile)files.get(fileIndex);
            // A false result is reported as another transaction holding the file, and is distinct
            // from an SDK failure.
            if (!file.download(fileBytes))
            {
                logger.error("Another transaction is accessing the requested file.");
		        throw new EnterpriseException("CRC00000053", "",
		                EnterpriseRepositoryResources.getFactory(),
		                "AlreadyAPendingTransaction");
            }

            // Only the byte-array download is committed after it completes; the stream and
            // file-name overloads return without committing.
            file.commit();
        } catch (SDKException sdkEx)
        {
            logger.error("Cannot retrieve the requested file: " + sdkEx.getMessage());
		    throw new EnterpriseException("CRC00000054", "",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "ErrorRetrievingFile", sdkEx);
        }
    }

    /**
     * Download a file from the enterprise system to the local system
     *
     * @param infoObject InfoObject of the file is located
     * @param fileIndex file index of file to be downloaded
     * @param stream the outputstream to download the file user
     *
     * @throws EnterpriseException
     */
    void downloadFile(IInfoObject infoObject, int fileIndex, OutputStream stream) throws EnterpriseException
    {
        if (infoObject == null || fileIndex < 0 || stream == null)
        {
	        logger.error("Invalid Argument - infoobject is null, index is invalid, or stream is invalid");
	        throw new IllegalArgumentException();
        }

        try
        {
            // get all the files of the object
            IFiles files = infoObject.getFiles();
            if ((files == null) || (files.size() <= fileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException("CRC00000055", "file index is " + fileIndex,
		                EnterpriseRepositoryResources.getFactory(),
		                "NoSuchFileExist");
            }

            IRemoteFile file = (IRemoteFile)files.get(fileIndex);
            if (!file.download(stream))
            {
                logger.error("Another transaction is accessing the requested file.");
		        throw new EnterpriseException("CRC00000056", "",
		                EnterpriseRepositoryResources.getFactory(),
		                "AlreadyAPendingTransaction");
            }
        } catch (SDKException sdkEx)
        {
            logger.error("Cannot retrieve the requested file: " + sdkEx.getMessage());
		    throw new EnterpriseException("CRC00000057", "",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "ErrorRetrievingFile", sdkEx);
        }
    }

    /**
     * Download a file from the enterprise system to the local system
     *
     * @param infoObject InfoObject of the file is located
     * @param fileIndex file index of file to be downloaded
     * @param fileName the name of the file to download to
     *
     * @throws EnterpriseException
     */
    void downloadFile(IInfoObject infoObject, int fileIndex, String fileName) throws EnterpriseException
    {
        if (infoObject == null || fileIndex < 0 || fileName == null || fileName.length() == 0)
        {
	        logger.error("Invalid Argument - infoobject is null, index is invalid, or filename is invalid");
	        throw new IllegalArgumentException();
        }

        try
        {
            // get all the files of the object
            IFiles files = infoObject.getFiles();
            if ((files == null) || (files.size() <= fileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException("CRC00000058", "file index is " + fileIndex,
		                EnterpriseRepositoryResources.getFactory(),
		                "NoSuchFileExist");
            }

            IRemoteFile file = (IRemoteFile)files.get(fileIndex);
            if (!file.download(fileName))
            {
                logger.error("Another transaction is accessing the requested file.");
		        throw new EnterpriseException("CRC00000059", "",
		                EnterpriseRepositoryResources.getFactory(),
		                "AlreadyAPendingTransaction");
            }
        } catch (SDKException sdkEx)
        {
            logger.error("Cannot retrieve the requested file: " + sdkEx.getMessage());
		    throw new EnterpriseException("CRC00000060", "",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "ErrorRetrievingFile", sdkEx);
        }
    }
    
    /**
     * Get an input stream of a file from the enterprise system.
     * <p>
     * The caller is responsible for closing the input stream.
     *
     * @param infoObject InfoObject of the file is located
     * @param fileIndex file index of file to be downloaded
     *
     * @throws EnterpriseException
     */
    InputStream downloadFile(IInfoObject infoObject, int fileIndex) throws EnterpriseException
    {
        if (infoObject == null || fileIndex < 0)
        {
	        logger.error("Invalid Argument - infoobject is null, index is invalid");
	        throw new IllegalArgumentException();
        }

        try
        {
            // get all the files of the object
            IFiles files = infoObject.getFiles();
            if ((files == null) || (files.size() <= fileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException("CRC00000061", "file index is " + fileIndex,
		                EnterpriseRepositoryResources.getFactory(),
		                "NoSuchFileExist");
            }
            
            IRemoteFile file = (IRemoteFile)files.get(fileIndex);
            // The returned stream stays open; the caller must close it.
            InputStream stream = file.getInputStream();
            
            if (stream == null)
            {
                logger.error("unable to get the input stream from the specified file");
		        throw new EnterpriseException("CRC00000062", "",
		                EnterpriseRepositoryResources.getFactory(),
		                "FailedGetInputStream");
            }
            
            return stream;
        } catch (SDKException sdkEx)
        {
            logger.error("Cannot retrieve the requested file: " + sdkEx.getMessage());
		    throw new EnterpriseException("CRC00000063", "",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "ErrorRetrievingFile", sdkEx);
        }
    }

    /**
     * Upload a file from the local system to the enterprise system
     *
     * @param infoObject InfoObject of the file will be saved to
     * @param fileIndex file index of file to be replaced, or negative to add a new file
     * @param byteStream file content to be uploaded
     * @param mimeType MIME type
     * @param fileName name of the file
     *
     * @throws EnterpriseException
     */
    void uploadFile(IInfoObject infoObject, int fileIndex, byte[] byteStream, String mimeType, String fileName,
        String uniqueFileKey, String locale) throws EnterpriseException
    {
        if (infoObject == null || byteStream == null)
        {
	        logger.error("Invalid Argument - infoobject or buffer is null");
	        throw new IllegalArgumentException();
        }

        try
        {
            // get all the files of the object
            IFiles files = infoObject.getFiles();
            if (files == null)
            {
                logger.error("Cannot add new file.");
			    throw new EnterpriseException("CRC00000064", "",
			                                  EnterpriseRepositoryResources.getFactory(),
			                                  "FailedCreateFilesToOperate");
            }

            // A negative index adds a new file and a non-negative one replaces the file at that
            // index. When there is no unique file key, the Unique variants are used.
            if (fileIndex < 0)
            {
            	if (uniqueFileKey == null)
            	{
            		files.addUniqueFile(byteStream, mimeType, fileName, locale);
            	}
            	else
            	{
            		files.addFile(byteStream, mimeType, fileName, uniqueFileKey, locale);
            	}
            }
            else
            {
            	if (uniqueFileKey == null)
            	{
            		files.replaceUnique(fileIndex, byteStream, mimeType, fileName, locale);
            	}
            	else
            	{
            		files.replace(fileIndex, byteStream, mimeType, fileName, uniqueFileKey, locale);
            	}
            }
        } catch (SDKException sdkEx)
        {
            logger.error("Cannot upload the byte stream: " + sdkEx.getMessage());
		    throw new EnterpriseException("CRC00000065", "",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "ErrorUploadingFile", sdkEx);
        }
    }

    /**
     * Upload a file from the local system to the enterprise system
     *
     * @param infoObject InfoObject of the file will be saved to
     * @param fileIndex file index of file to be replaced, or negative to add a new file
     * @param filePath file path
     * @param MIMEType MIME type
     * @param remoteFileName File name of the file
     * @param overwrite Overwrite the file if it exists - [true, false]
     *
     * @throws EnterpriseException
     */
    void uploadFile(IInfoObject infoObject, int fileIndex, String filePath, String MIMEType, String remoteFileName, 
        String uniqueFileKey, String locale, boolean overwrite) throws EnterpriseException
    {
        if (infoObject == null || filePath == null || filePath.length() == 0)
        {
	        logger.error("Invalid Argument - infoobject or filepath is invalid");
	        throw new IllegalArgumentException();
        }

        try
        {
            //  get all the files of the object
            IFiles files = infoObject.getFiles();
            if (files == null)
            {
                logger.error("Cannot add new file.");
			    throw new EnterpriseException("CRC00000066", "",
			                                  EnterpriseRepositoryResources.getFactory(),
			                                  "FailedCreateFilesToOperate");
            }

            if (fileIndex < 0)
            {
            	if (uniqueFileKey == null)
                {
            		files.addUniqueFile(filePath, MIMEType, remoteFileName, locale, overwrite);
                }
                else
                {
                	files.addFile(filePath, MIMEType, remoteFileName, uniqueFileKey, locale, overwrite);
                }
            }
            else
            {
            	if (uniqueFileKey == null)
            	{
            		files.replaceUnique(fileIndex, filePath, MIMEType, remoteFileName, locale, overwrite);
            	}
            	else
            	{
            		files.replace(fileIndex, filePath, MIMEType, remoteFileName, uniqueFileKey, locale, overwrite);
            	}
            }
        } catch (SDKException sdkEx)
        {
            logger.error("Cannot upload the byte stream: " + sdkEx.getMessage());
		    throw new EnterpriseException("CRC00000067", "",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "ErrorUploadingFile", sdkEx);
        }
    }


    /**
     * This method add an object (of any repository type) to the enterprise repository
     *
     * @param plugin the enterprise plugin to add to enterprise
     * @param name the title of the new object
     * @param parentID the new parent ID(could be the folder ID or root folder ID)
     * @param commit whether do a database commit or not
     *
     * @throws EnterpriseException
     */
    IInfoObject addObjectToEnterprise(IRepositoryPlugin plugin, String name,
        Integer parentID, boolean commit) throws EnterpriseException
    {
        if (plugin == null || name == null || parentID == null)
        {
	        logger.error("Invalid Argument");
	        throw new IllegalArgumentException();
        }

        RepositoryPluginBase base = (RepositoryPluginBase)plugin;
        IInfoObjects newInfoObjs = null;
        IInfoObject newInfoObj = null;

        String progID = base.getProgID();
        if (progID == null)
        {
            logger.error("Invalid progID - progID is null");
		    throw new EnterpriseException("CRC00000068", "Invalid ProgID",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "InvalidProgID");
        }

        try
        {
            IPluginInfo pluginInfo = infoStore.getPluginMgr().getPluginInfo(progID);
            newInfoObjs = infoStore.newInfoObjectCollection();
            newInfoObj = newInfoObjs.add(pluginInfo);
        } catch (SDKException sdkEx)
        {
            logger.error("Failed to create new object");
		    throw new EnterpriseException("CRC00000069", "Failed to create new object",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "FailedCreateInfoObject", sdkEx);
        }

        // A null object from the collection is handled separately, because it throws no
        // SDKException.
        if (newInfoObj == null)
        {
            logger.error("Failed to create new object");
		    throw new EnterpriseException("CRC00000070", "Failed to create new object",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "FailedCreateInfoObject");
        }

        // save the plug-in to the local file system and the info store
        CrystalAssert.ASSERT(newInfoObj != null);
        // The plugin is bound to the new object and saved before the title, parent and progID are
        // set, and the plugin is expected to reach the SAVED state.
        base.setInfoObject(newInfoObj, false);
        base.save();
        base.saveToFRS(false);
        CrystalAssert.ASSERT(base.getPluginState() == IRepositoryPlugin.RepositoryPluginState.SAVED);

        newInfoObj.setTitle(name);
        newInfoObj.setParentID(parentID);
        newInfoObj.properties().add(CePropertyID.idToName(CePropertyID.SI_PROGID), progID, 0);

        // When commit is false, the new object exists only in the local collection until the
        // caller commits it.
        if (commit)
        {
            try
            {
                 infoStore.commit(newInfoObjs);
            } catch (SDKException sdkEx)
            {
                logger.error("error adding object to server: " + sdkEx.getMessage());
			    throw new EnterpriseException("CRC00000071", "cannot add object to enterprise",
			            EnterpriseRepositoryResources.getFactory(),
			            "FailedAddObjectToEnterprise", sdkEx);
            }
        }

        return newInfoObj;
    }
    
    /**
     * This method add an object (of any repository type) to the enterprise repository
     *
     * @param plugins the enterprise plugins to add to enterprise
     * @param names the titles of the new objects
     * @param parentIDs the new parent IDs(could be the folder ID or root folder ID)
     * @param commit whether do a database commit or not
     *
     * @throws EnterpriseException
     */
    <T> IInfoObjects addObjectToEnterprise(List<IRepositoryPlugin<T>> plugins,
    	List<String> names, List<Integer> parentIDs, boolean commit) throws EnterpriseException
    {
        if (plugins == null || names == null || parentIDs == null)
        {
	        logger.error("Invalid Argument");
	        throw new IllegalArgumentException();
        }
        
        int size = plugins.size();
        // An empty plugin list returns null before any collection is created or committed.
        if (size == 0)
        {
        	return null;
        }

        RepositoryPluginBase base = (RepositoryPluginBase)plugins.get(0);

        String progID = base.getProgID();
        if (progID == null)
        {
            logger.error("Invalid progID - progID is null");
		    throw new EnterpriseException("CRC00000072", "Invalid ProgID",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "InvalidProgID");
        }
        
        // Every plugin must have the same progID as the first one, because one IPluginInfo is used
        // to create all the new objects.
        for (int i = 1; i < size; ++i)
        {
        	// only plugins of one type can be added together
        	RepositoryPluginBase temp = (RepositoryPluginBase)plugins.get(i);
        	if (!temp.getProgID().equals(progID))
        	{
			    throw new EnterpriseException("CRC00000073",
				                                 "plugin at position " + i + " is of different type from other plugins",
		                                  EnterpriseRepositoryResources.getFactory(),
				                                 "UnexpectedDifferentProgIDs");
        	}
        }

        IPluginInfo pluginInfo;
        IInfoObjects newInfoObjs = null;
        try
        {
            pluginInfo = infoStore.getPluginMgr().getPluginInfo(progID);
            newInfoObjs = infoStore.newInfoObjectCollection();
        } catch (SDKException sdkEx)
        {
            logger.error("Failed to create new object");
		    throw new EnterpriseException("CRC00000074", "Failed to create new object",
		                                  EnterpriseRepositoryResources.getFactory(),
		                                  "FailedCreateInfoObject", sdkEx);
        }
            
        for (int i = 0; i < size; i++)
        {
            IInfoObject newInfoObj;
            try
            {
            	newInfoObj = newInfoObjs.add(pluginInfo);
            } catch (SDKException sdkEx)
            {
                logger.error("Failed to create new object");
			    throw new EnterpriseException("CRC00000075", "Failed to create new object",
			                                  EnterpriseRepositoryResources.getFactory(),
			                                  "FailedCreateInfoObject", sdkEx);
            }
    	
	        if (newInfoObj == null)
	        {
	            logger.error("Failed to create new object");
			    throw new EnterpriseException("CRC00000076", "Failed to create new object",
			                                  EnterpriseRepositoryResources.getFactory(),
			                                  "FailedCreateInfoObject");
	        }
	
	        // save the plug-in to the local file system and the info store
	        CrystalAssert.ASSERT(newInfoObj != null);
	        // Each plugin is bound to its own new object and saved.
	        base = (RepositoryPluginBase)plugins.get(i);
	        base.setInfoObject(newInfoObj, false);
	        base.save();
	        base.saveToFRS(false);
	        CrystalAssert.ASSERT(base.getPluginState() == IRepositoryPlugin.RepositoryPluginState.SAVED);
	
	        // names and parentIDs are read by the same index as plugins, so each must have at
	        // least as many entries as plugins, or get throws IndexOutOfBoundsException.
	        newInfoObj.setTitle(names.get(i));
	        newInfoObj.setParentID(parentIDs.get(i));
	        newInfoObj.properties().add(CePropertyID.idToName(CePropertyID.SI_PROGID), progID, 0);
        }


        if (commit)
        {
            try
            {
                 infoStore.commit(newInfoObjs);
            } catch (SDKException sdkEx)
            {
                logger.error("error adding object to server: " + sdkEx.getMessage());
			    throw new EnterpriseException("CRC00000077", "cannot add object to enterprise",
			            EnterpriseRepositoryResources.getFactory(),
			            "FailedAddObjectToEnterprise", sdkEx);
            }
        }

        return newInfoObjs;
    }

    /**
     * convert an enterprise repository objectID to the CUID format
     *
     * @param objectID enterprise repository object ID
     *
     * @return the cuid
     * @throws EnterpriseException
     */
    static String GetCUIDFromEnterpriseRepositoryURI(EnterpriseRepositoryURI objectID)
        throws EnterpriseException
    {
        if (objectID == null)
        {
            logger.error("Invalid Enterprise Repository URI");
            throw new IllegalArgumentException("Invalid Enterprise Repository URI");
        }

        // the object ID of the enterprise repository URI is the CUID
        String cuid = objectID.getObjectID();
        // A URI without an object ID is treated as unparseable and fails with an exception rather
        // than returning null.
        if (cuid == null)
            throw new EnterpriseException("CRC00000078",
                                          "faild to parse enterprise uri: " + objectID,
                                          EnterpriseRepositoryResources.getFactory(),
                                          "FailedParseEnterpriseURI");

        return cuid;
    }

    /**
     * This method tests whether the given object is a folder object
     *
     * @param dbName The database name
     * @param cuid The CMS uid of the object to test
     * @return the ID of the folder, or null if the object is not a folder
     * @exception EnterpriseException
     */
    Integer isFolder(String dbName, String cuid) throws EnterpriseException
    {
        // Missing arguments return null instead of throwing, so they look the same as a
        // non-folder.
        if (cuid == null || dbName == null)
            return null;

        String query = makeCompleteQuery(dbName, null, CePropertyID.SI_CUID, cuid);
				   
        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000079", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }

        try
        {
            IInfoObjects result = infoStore.query(query);
            if (result == null || result.size() <= 0)
            {
                return null;
            }
            
            IInfoObject obj = (IInfoObject)result.get(0);
            String progID = obj.getProgID();
            // The object is treated as a folder only when its progID is exactly
            // CrystalEnterprise.Folder. Any other object, or no match at all, gives null.
            if (progID != null && progID.equals("CrystalEnterprise.Folder"))
            {
            	return obj.getID();
            }
        }
        catch (com.dranetor.sdk.exception.SDKException exc)
        {
            logger.error("Failed to query the infostore, " + exc.getMessage());
            throw new EnterpriseException("CRC00000080",
                                          "Failed to query the infostore, " + exc.getMessage(),
                                          EnterpriseRepositoryResources.getFactory(),
                                          "FailedToQueryInfoStore", exc);
        }

        return null;
    }

    /**
     * Convert a CMS CUID and a CMS name to an Enterprise Repository URI
     *
     * @param cuid CMS CUID
     * @param cmsName CMS name
     *
     * @return an enterprise repository URI
     * @throws EnterpriseException
     */
    static EnterpriseRepositoryURI CreateEnterpriseRepositoryURIFromCUID(String cuid, String cmsName)
        throws EnterpriseException
    {
        if (cuid == null || cmsName == null)
        {
            logger.error("Invalid CUID or CMS Name");
            throw new IllegalArgumentException("Invalid CUID or CMS Name");
        }

        EnterpriseRepositoryURI objectID = new EnterpriseRepositoryURI();
        // cmsName is passed before cuid, which is the reverse of this method's own parameter
        // order.
        objectID.setObjectID(cmsName, cuid);

        return objectID;
    }

	/**
	 * This method update a existing object (of any repository type) to the enterprise repository
	 *
	 * @param plugin the enterprise plugin to be saved to enterprise
	 * @throws EnterpriseException
	 */
	void modifyObjectToEnterprise(IRepositoryPlugin plugin) throws EnterpriseException
	{
		if (plugin == null)
		{
	        logger.error("Invalid Argument");
	        throw new IllegalArgumentException();
		}

		// The plugin is saved locally and to the FRS before its info object is saved to the
		// server, so the server save reflects the plugin's latest state.
		plugin.save();
        plugin.saveToFRS(true);

        IInfoObject infoObject = ((RepositoryPluginBase)plugin).getInfoObject();

        try
        {
            infoObject.save();
        } catch (SDKException sdkEx)
        {
            logger.error("error modifying object to server: " + sdkEx.getMessage());
		    throw new EnterpriseException("CRC00000081", "cannot modify object to enterprise",
		            EnterpriseRepositoryResources.getFactory(),
		            "FailedModifyObjectToEnterprise", sdkEx);
        }
	}
	
	/**
     * This method find the CUIDs of the objects with the given RUIDs in the
     * folder whose ID is parentID
     *
     * @param parentID The ID of the folder whose child objects will be
     * 		find in
     * @param ruids The RUIDs of the objects to find CUIDs for
     * @return The map from RUIDs to CUIDs for all matching objects
     * @exception EnterpriseException
     */
	Map<String, String> convertRUIDsToCUIDs(Integer parentID, Set<String> ruids)
			throws EnterpriseException
	{
		// No RUIDs gives null rather than an empty map, and so does no match.
		if (ruids == null || ruids.size() == 0)
        {
	        return null;
        }
		
		Set<Integer> attributes = new HashSet<Integer> ();
		attributes.add(CePropertyID.SI_CUID);
		attributes.add(CePropertyID.SI_RUID);
		List<Map<Integer, String>> conditionList = new ArrayList<Map<Integer, String>>(ruids.size());
        
        Map<Integer, String> conditions = null;
        for (String ruid : ruids)
        {
        	conditions = new HashMap<Integer, String> (2);
        	// parentID must be non-null when ruids is non-empty; otherwise toString throws
        	// NullPointerException. Each RUID becomes its own group of parent AND RUID, and the
        	// groups are joined with OR.
        	conditions.put(CePropertyID.SI_PARENTID, parentID.toString());
        	conditions.put(CePropertyID.SI_RUID, ruid);
        	conditionList.add(conditions);
        }
        
        String query = makeCompleteQuery(RepositoryInfoStore.INFO_OBJECTS_DB, attributes, conditionList);

        if (query == null)
        {
	        logger.error("Query is not created successfully.");
	        throw new EnterpriseException("CRC00000082", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "NoQueryGenerated");
        }
		
        try
		{
            IInfoObjects result = infoStore.query(query.toString());
            if (result == null || result.getResultSize() <= 0)
            {
                return null;
            }

            Map<String, String> ruidToCuid
            	= new HashMap<String, String> ();

            for ( Iterator iterator = result.iterator(); iterator.hasNext(); )
	        {
		        IInfoObject obj = (IInfoObject)iterator.next();
		        String ruid = obj.getRUID();
		        String cuid = obj.getCUID();
		        // Objects with a blank RUID or CUID are left out, so requested RUIDs with no valid
		        // match have no entry in the map.
		        if (ruid != null && ruid.trim().length() != 0
		        		&& cuid != null && cuid.trim().length() != 0)
		        {
		        	ruidToCuid.put(ruid, cuid);
		        }
	        }

            return ruidToCuid;
		} catch (SDKException e)
		{
			logger.error("Failed to query the infostore, " + e.getMessage());
	        throw new EnterpriseException("CRC00000083", "",
	                                      EnterpriseRepositoryResources.getFactory(),
	                                      "FailedToQueryInfoStore", e);
		}
	}
}
