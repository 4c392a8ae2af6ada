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
 * This class supports creating queries on the CMS database and
 * extracting information from query results.
 */
final class InfoStoreQueries
{
    /**
     * Information objects table.
     */
    final public static String infoObjectsTable        = "CI_INFOOBJECTS";

    /**
     * Application objects table.
     */
    final public static String appObjectsTable         = "CI_APPOBJECTS";

    /**
     * System objects table.
     */
    final public static String systemObjectsTable      = "CI_SYSTEMOBJECTS";

    /**
     * internal static class logger.
     */
    private final static Logger logger = Logger
            .getLogger("com.dranetor.reports.enterpriserepository");

    /**
     * represents an invalid id.
     */
    public static int invalidId = -1;

    /**
     * estimated number of characters per entry.
     */
    final private static int entryCapacity = 32;

    /**
     * estimated number of characters reserved per appended column or
     * condition.
     */
    final private static int itemCapacity = 32;

    /**
     * property ids that make up the base columns; user supplied columns with
     * these ids are filtered out.
     */
    final private static HashSet hiddenPropertyIds = new HashSet();

    /**
     * base columns that are always included in the query results.
     */
    final private static String baseColumns;

    /**
     * a handle to infotore.
     */
    private IInfoStore infoStore = null;

    /*
     * initialize base columns and hidden property ids.
     */
    static
    {
        // These ids form the fixed column list. Every query built here selects them, and
        // appendColumns leaves them out of user-supplied column sets so that no column appears
        // twice in the SELECT list.
        hiddenPropertyIds.add(CePropertyID.SI_CUID);
        hiddenPropertyIds.add(CePropertyID.SI_ID);
        hiddenPropertyIds.add(CePropertyID.SI_NAME);
        hiddenPropertyIds.add(CePropertyID.SI_PARENTID);
        hiddenPropertyIds.add(CePropertyID.SI_PROGID);
        hiddenPropertyIds.add(CePropertyID.SI_PARENT_CUID);
        hiddenPropertyIds.add(CePropertyID.SI_UPDATE_TS);
        hiddenPropertyIds.add(CePropertyID.SI_DESCRIPTION);
        hiddenPropertyIds.add(RepositoryMetaDataAttribute.RESERVED_PROPERTY_ID);
        hiddenPropertyIds.add(RepositoryMetaDataAttribute.INTERNAL_PROPERTY_ID);
        hiddenPropertyIds.add(CePropertyID.SI_CONTENT_LOCALE);

        /*
         * here, We can create base columns.
         */
        StringBuilder buffer = new StringBuilder();
        // With filterOut false, no leading comma is written. The ids are joined by ", " in HashSet
        // iteration order, so the column order is not fixed by the order of the add calls above.
        appendColumns(buffer, hiddenPropertyIds, false);
        // This must run after every add above. The string is computed once, and ids added to
        // hiddenPropertyIds later would still be filtered from user columns but would never appear
        // among the base columns.
        baseColumns = buffer.toString();
    }

    /**
     * creates a new Infostore query mechanism using the specified infoStore
     * handle.
     * 
     * @param infoStore
     *            is the new handle to use.
     * @precondition infoStore must not be null.
     */
    InfoStoreQueries(IInfoStore infoStore)
    {
        /*
         * assert preconditions.
         */
        CrystalAssert.ASSERT(infoStore != null);

        /*
         * initialize.
         */
        this.infoStore = infoStore;
    }

    /**
     * sets the new infoStore handle to be used in the future queries.
     * 
     * @param infoStore
     *            is the new handle to use.
     * @precondition infoStore must not be null.
     */
    void setInfoStore(IInfoStore infoStore)
    {
        /*
         * assert preconditions.
         */
        CrystalAssert.ASSERT(infoStore != null);

        /*
         * update.
         */
        this.infoStore = infoStore;
    }

    /**
     * finds the infoobject with the specified cuid. If no such infoobject, null
     * is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param cuid
     *            is the cuid of the desired object to retrieve.
     * @return IInfoObject representing the desired infoobject meeting the
     *         specified search criteria, null otherwise.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition cuid must not be null or the empty string.
     */
    IInfoObject findByCuid(String objectTable, String cuid) throws EnterpriseException
    {
        // The null set means only the base columns are selected.
        return findByCuid(objectTable, cuid, (Set)null);
    }

    /**
     * finds the infoobject with the specified cuid. If no such infoobject, null
     * is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param cuid
     *            is the cuid of the desired object to retrieve.
     * @param propertyIds
     *            is the set containing list of property ids to add to the
     *            selected columns.
     * @return IInfoObject representing the desired infoobject meeting the
     *         specified search criteria, null otherwise.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition cuid must not be null or the empty string.
     */
    IInfoObject findByCuid(String objectTable, String cuid, Set propertyIds)
            throws EnterpriseException
    {
        /*
         * check preconditions
         */
        if ((cuid == null) || (cuid.length() == 0))
        {
            logger.error("Invalid Argument - cuid is null or is empty");
            throw new IllegalArgumentException();
        }

        /*
         * construct the query to execute.
         */
        String query = buildQueryById(objectTable, propertyIds,
                CePropertyID.SI_CUID, cuid);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        /*
         * execute query.
         */
        try
        {
            // The query is built with a WHERE clause on SI_CUID. Only the first row is used, even
            // if the store returns more than one.
            IInfoObjects results = infoStore.query(query.toString());
            if ((results != null) && (results.getResultSize() > 0))
            {
                return (IInfoObject)results.get(0);
            }
            return null;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

    /**
     * finds the infoobjects (Optimize for a single query) with the specified
     * cuids. If no such infoobject, null is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param cuids
     *            is the string array containing list of cuids to query.
     * @return HashMap representing the mapping between queried cuids and the
     *         corresponding objects.
     *         <ul>
     *         <li>if some of the cuids are duplicate, then the map will
     *         contain the object corresponding to the first occurring element
     *         of the duplicate cuids.
     *         <li>if some of the cuids are null, those cuids will be filtered
     *         out.
     *         <li>if some of the queried cuids have no corresponding infoobject
     *         in the repository, the returned map will contain null as the
     *         corresponding value.
     *         </ul>
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition cuids array must not be null and must contain at least one
     *               element.
     */
    HashMap findByCuids(String objectTable, String[] cuids)
            throws EnterpriseException
    {
        return findByCuids(objectTable, cuids, (Set)null);
    }

    /**
     * finds the infoobjects (Optimize for a single query) with the specified
     * cuids. If no such infoobject, null is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param cuids
     *            is the string array containing list of cuids to query.
     * @param propertyIds
     *            is the set containing list of property ids to add to the
     *            selected columns.
     * @return HashMap representing the mapping between queried cuids and the
     *         corresponding objects.
     *         <ul>
     *         <li>if some of the cuids are duplicate, then the map will
     *         contain the object corresponding to the first occurring element
     *         of the duplicate cuids.
     *         <li>if some of the cuids are null, those cuids will be filtered
     *         out.
     *         <li>if some of the queried cuids have no corresponding infoobject
     *         in the repository, the returned map will contain null as the
     *         corresponding value.
     *         </ul>
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition cuids array must not be null and must contain at least one
     *               element.
     */
    HashMap findByCuids(String objectTable, String[] cuids, Set propertyIds)
            throws EnterpriseException
    {
        /*
         * check preconditions
         */
        if ((cuids == null) || (cuids.length == 0))
        {
            logger.error("Invalid Argument - cuids is null or contains no element");
            throw new IllegalArgumentException();
        }

        /*
         * construct the query to execute.
         */
        String query = buildQueryByIds(objectTable, propertyIds,
                CePropertyID.SI_CUID, cuids);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        /*
         * execute query.
         */
        try
        {
            HashMap result;

            /*
             * execute query.
             */
            IInfoObjects results = infoStore.query(query.toString());
            // If no object matches, the result is null rather than a map of null values. Callers
            // must treat null as "none found".
            if ((results == null) || (results.getResultSize() <= 0))
            {
                return null;
            }

            /*
             * initialize result.
             */
            result = new HashMap(cuids.length);

            /*
             * initialize result with null elements against all the given cuids.
             * duplicate cuids, cuids with no corresponding infoobject, null
             * cuids or cuid with empty string map will have null object against
             * its names.
             */
            for (int i = 0; i < cuids.length; i++)
            {
                // Every non-null cuid requested gets a key, so callers can tell "asked but not
                // found" (key present, value null) apart from "not asked" (key absent). A
                // duplicate cuid collapses into the single key it shares.
                if (cuids[i] != null)
                {
                    result.put(cuids[i], null);
                }
            }

            /*
             * preserve only the first occurrence of the infoojbect that
             * corresponds to a specific queried name.
             */
            Iterator enumerator = results.iterator();
            while (enumerator.hasNext())
            {
                /*
                 * get the current infoobject.
                 */
                IInfoObject entry = (IInfoObject)enumerator.next();

                /*
                 * get the cuid of the current infoobject.
                 */
                String entrycuid = entry.getCUID();

                /*
                 * only accept this infoobject if we havent read yet about its
                 * cuid.
                 */
                if (entrycuid != null && result.containsKey(entrycuid)
                        && result.get(entrycuid) == null)
                {
                    // Returned objects whose cuid was not requested are ignored. Once a cuid has
                    // an object, later rows with the same cuid do not replace it.
                    result.put(entrycuid, entry);
                }
            }

            return result;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

    /**
     * finds the infoobject with the specified name. If no such infoobject, null
     * is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param name
     *            is the name of the desired object to retrieve.
     * @param propertyConditions
     *            is the map containing list of extra property conditions for
     *            name field to use in a where clause.
     * @return a List of infoobjects meeting the required name or null if no
     *         infoobjects meeting the name was found.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition name must not be null or the empty string. name is a member
     *               field of propertyConditions.
     */
    List findByName(String objectTable, String name, Map propertyConditions)
            throws EnterpriseException
    {
        return findByName(objectTable, name, propertyConditions,
                (Set)null);
    }

    /**
     * finds the infoobject with the specified name. If no such infoobject, null
     * is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param name
     *            is the name of the desired object to retrieve.
     * @param propertyConditions
     *            is the map containing list of extra property conditions for
     *            name field to use in a where clause.
     * @param propertyIds
     *            is the set containing list of property ids to add to the
     *            selected columns.
     * @return a List of infoobjects meeting the required name or null if no
     *         infoobjects meeting the name was found.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition name must not be null or the empty string. name is a member
     *               field of propertyConditions.
     */
    List findByName(String objectTable, String name, Map propertyConditions,
            Set propertyIds) throws EnterpriseException
    {
        /*
         * check preconditions
         */
        if ((name == null) || (name.length() == 0))
        {
            logger.error("Invalid Argument - name is null or is empty");
            throw new IllegalArgumentException();
        }

        /*
         * if needed initialize the property conditions.
         */
        if (propertyConditions == null)
        {
            // When a map is supplied, the name is written into the caller's own map below,
            // overwriting any SI_NAME entry it already held. Only a null map is replaced by this
            // fresh one.
            propertyConditions = new HashMap();
        }

        /*
         * add the name as the first property condition.
         */
        propertyConditions.put(CePropertyID.SI_NAME, name);

        /*
         * construct the query to execute.
         */
        String query = buildQueryByProperties(objectTable, propertyIds,
                propertyConditions);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        /*
         * execute query.
         */
        try
        {
            /*
             * execute query.
             */
            IInfoObjects results = infoStore.query(query.toString());
            // The result is null rather than an empty list when nothing matches.
            if ((results == null) || (results.getResultSize() <= 0))
            {
                return null;
            }

            /*
             * initialize outcome.
             */
            List result = new ArrayList(results.size());

            /*
             * copy results.
             */
            Iterator enumerator = results.iterator();
            while (enumerator.hasNext())
            {
                /*
                 * get the current infoobject and append the result.
                 */
                IInfoObject entry = (IInfoObject)enumerator.next();
                result.add(entry);
            }

            /*
             * return ourcome.
             */
            return result;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

    /**
     * finds the infoojects (Optimize for a single query) with the specified
     * titles. If no such infoobject, null is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param titles
     *            is the string array containing list of titles to query.
     * @param propertyConditions
     *            is the map containing list of property id and name text to use
     *            in a where clause.
     * @return Map representing the mapping of strings to list of infoobjects.
     *         null returned titles means that no records with the corresponding
     *         titles were found.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition titles array must not be null and must contain at least one
     *               element.
     */
    Map findByTitles(String objectTable, String[] titles,
            Map propertyConditions) throws EnterpriseException
    {
        return findByTitles(objectTable, titles, propertyConditions,
                (Set)null);
    }

    /**
     * finds the infoojects (Optimize for a single query) with the specified
     * titles. If no such infoobject, null is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param titles
     *            is the string array containing list of titles to query.
     * @param propertyConditions
     *            is the map containing list of property id and name text to use
     *            in a where clause.
     * @return Map representing the mapping of strings to list of infoobjects.
     *         null returned titles means that no records with the corresponding
     *         titles were found.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition titles array must not be null and must contain at least one
     *               element.
     */
    Map findByTitles(String objectTable, String[] titles,
            Map propertyConditions, Set propertyIds)
            throws EnterpriseException
    {
        /*
         * check preconditions
         */
        if ((titles == null) || (titles.length == 0))
        {
            logger.error("Invalid Argument - names is null or is empty");
            throw new IllegalArgumentException();
        }

        /*
         * initialize the number of titles.
         */
        int count = titles.length;

        /*
         * if needed initialize the property conditions.
         */
        if (propertyConditions == null)
        {
            propertyConditions = new HashMap();
        }

        /*
         * construct all the possible conditions to put in the where clause,
         * one group per title.
         */
        List allPropertyConditions = new ArrayList(count);
        for (int i = 0; i < count; i++)
        {
            // Each title gets its own copy of the shared conditions, so putting SI_NAME here does
            // not change the caller's map or the other groups. A null title leaves SI_NAME null,
            // and that condition is skipped when the query is built.
            Map titleConditions = new HashMap(propertyConditions);
            titleConditions.put(CePropertyID.SI_NAME, titles[i]);
            allPropertyConditions.add(titleConditions);
        }

        /*
         * construct the query to execute.
         */
        String query = buildQueryByConditionGroups(objectTable, propertyIds,
                allPropertyConditions);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        /*
         * execute query.
         */
        try
        {
            /*
             * execute the query.
             */
            IInfoObjects results = infoStore.query(query.toString());
            // The result is null when nothing matches. Otherwise the map is keyed by the title
            // each object actually reports, not by the requested strings.
            if ((results == null) || (results.getResultSize() <= 0))
            {
                return null;
            }

            /*
             * initialize result.
             */
            Map result = new HashMap();

            /*
             * initialize result.
             */
            Iterator itr = results.iterator();
            while (itr.hasNext())
            {
                /*
                 * get the current infoobject.
                 */
                IInfoObject entry = (IInfoObject)itr.next();

                /*
                 * get the title of the current infoobject.
                 */
                String entryTitle = entry.getTitle();

                /*
                 * skip null titles.
                 */
                if ((entryTitle == null) || (entryTitle.trim().length() == 0))
                {
                    // Objects whose title is null or blank are left out of the map altogether.
                    continue;
                }

                /*
                 * get the list of already collected infoobjects for this title.
                 */
                List iobjs = (List)result.get(entryTitle);

                /*
                 * initialize the list of infoobjects for the specified title if
                 * not existing before.
                 */
                if (iobjs == null)
                {
                    // The list is sized for the whole result set, because a single title can
                    // account for every returned row.
                    iobjs = new ArrayList(results.size());
                }

                /*
                 * append current infoobject to the list of infoobjects
                 * associated to the current title.
                 */
                iobjs.add(entry);

                /*
                 * update the result.
                 */
                result.put(entryTitle, iobjs);
            }

            return result;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

    /**
     * finds the infoojects based on the specified constraint groups. If no such
     * infoobject, null is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param conditions
     *            is the list of groups of conditions that include list of
     *            property id and name pairs.
     * @return a List of infoobjects meeting the required name or null if no
     *         infoobjects meeting the name was found.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition conditions must not be null or empty.
     */
    List findByConditions(String objectTable, List conditions)
            throws EnterpriseException
    {
        /*
         * check preconditions
         */
        if ((conditions == null) || (conditions.size() == 0))
        {
            logger.error("Invalid Argument - conditions is null or contains no element");
            throw new IllegalArgumentException();
        }

        /*
         * construct the query to execute.
         */
        String query = buildQueryByConditionGroups(objectTable, null,
                conditions);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        /*
         * execute query.
         */
        try
        {
            /*
             * execute query.
             */
            IInfoObjects results = infoStore.query(query.toString());
            // An empty or null result yields null, not an empty list.
            if ((results == null) || (results.getResultSize() <= 0))
            {
                return null;
            }

            /*
             * initialize result.
             */
            List result = new ArrayList(results.size());

            /*
             * copy all the results to result.
             */
            Iterator enumerator = results.iterator();
            while (enumerator.hasNext())
            {
                IInfoObject entry = (IInfoObject)enumerator.next();
                result.add(entry);
            }

            return result;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

    /**
     * finds the following.. 1- child concrete objects of folders by specifying
     * the invoking object desired infoobjects.
     * 
     * 2- parent folders of a given object.
     * 
     * If no such infoobjects is found, null is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against. Possible raw
     *            values are CI_INFOOBJECTS, CI_APPOBJECTS, and
     *            CI_SYSTEMOBJECTS.
     * @param relation
     *            is the type of relation.
     * @param invokingQueryCondition
     *            is the map containing the list of property conditions
     *            describing the base infoobject that invokes the query.
     *            relation is executed on the results returned by this
     *            condition.
     * @param filterQueryCondition
     *            is the map containing the list of property conditions
     *            describing resulting objects.
     * @param additionalRelationShipFilters
     *            is the map containing the list ruid property conditions
     *            describing the relationship constraints.
     * @return List of infoobjects meeting the underlying criteria. null if no
     *         objects are found.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition relation type must not be null; filterQueryCondition must
     *               not be null or empty; invokingQueryCondition must not be
     *               null or empty;
     */
    List findByRelation(String objectTable, RelationType relation,
            Map invokingQueryCondition, Map filterQueryCondition,
            Map additionalRelationShipFilters)
            throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((relation == null) || (invokingQueryCondition == null)
                || (invokingQueryCondition.size() == 0)
                || (filterQueryCondition == null)
                || (filterQueryCondition.size() == 0))
        {
            // The same emptiness rules are checked again in buildRelationQuery. Rejecting bad
            // input here means the caller gets an IllegalArgumentException instead of
            // NoQueryGenerated.
            logger.error("Invalid Argument");
            throw new IllegalArgumentException();
        }

        /*
         * construct the query to execute.
         */
        String query = buildRelationQuery(objectTable, null, relation,
                invokingQueryCondition, filterQueryCondition,
                additionalRelationShipFilters);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        /*
         * execute query.
         */
        try
        {
            /*
             * execute query.
             */
            IInfoObjects results = infoStore.query(query.toString());
            if ((results == null) || (results.getResultSize() <= 0))
            {
                return null;
            }

            /*
             * initialize result.
             */
            List result = new ArrayList(results.size());

            /*
             * copy all the results to result.
             */
            Iterator enumerator = results.iterator();
            while (enumerator.hasNext())
            {
                IInfoObject entry = (IInfoObject)enumerator.next();
                result.add(entry);
            }

            return result;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

    /**
     * builds a query string that contains select-from-where clause which
     * retrieve records from enterprise repository based on the specified
     * constraint: a single property value.
     * 
     * @param objectTable
     *            is the name of the table that will be used in the queries.
     * @param propertyIds
     *            is the set containing list of the property ids given by the
     *            user. Ids that are part of the base columns are ignored.
     * @param propertyId
     *            is the id of the property used in the where clause.
     * @param propertyValue
     *            is the value to include in the where clause for the
     *            specified property.
     * @return returns the constructed query string if the specified arguments
     *         are valid, null if the specified table is null.
     */
    private static String buildQueryById(String objectTable, Set propertyIds,
            Integer propertyId, String propertyValue)
    {
        /*
         * check preconditions.
         */
        if (objectTable == null)
        {
            return null;
        }

        /*
         * initialize the query buffer.
         */
        StringBuilder buffer = new StringBuilder();

        /*
         * append the select portion.
         */
        buffer.append("SELECT ");

        /*
         * append the base columns and the given columns, filtering out the
         * ones already part of the base columns.
         */
        buffer.append(InfoStoreQueries.baseColumns).append(" ");
        appendColumns(buffer, propertyIds, true);

        /*
         * append the from portion.
         */
        buffer.append(" FROM ").append(objectTable);

        /*
         * append the where portion that implements the search on the required
         * value.
         */
        if ((propertyId != null) && (propertyValue != null))
        {
            /*
             * append the name of the field used in searching.
             */
            buffer.append(" WHERE ").append(
                    CePropertyID.idToName(propertyId));
            buffer.append(" = ");
            appendQuoted(buffer, propertyValue);
        }

        return buffer.toString();
    }

    /**
     * builds a query string that contains select-from-where clause which
     * retrieve records from enterprise repository based on the specified
     * constraint: any of the given property values.
     * 
     * @param objectTable
     *            is the name of the table that will be used in the queries.
     * @param propertyIds
     *            is the set containing list of the property ids given by the
     *            user. Ids that are part of the base columns are ignored.
     * @param propertyId
     *            is the id of the property used in the where clause.
     * @param propertyValues
     *            are the values to include in the where clause for the
     *            specified property; null values are skipped.
     * @return returns the constructed query string if the specified arguments
     *         are valid, null if the specified table is null.
     */
    private static String buildQueryByIds(String objectTable, Set propertyIds,
            Integer propertyId, String[] propertyValues)
    {
        /*
         * check preconditions.
         */
        if (objectTable == null)
        {
            return null;
        }

        /*
         * initialize the query buffer.
         */
        StringBuilder buffer = new StringBuilder();

        /*
         * append the select portion.
         */
        buffer.append("SELECT ");

        /*
         * append the base columns and the given columns, filtering out the
         * ones already part of the base columns.
         */
        buffer.append(InfoStoreQueries.baseColumns).append(" ");
        appendColumns(buffer, propertyIds, true);

        /*
         * append the from portion.
         */
        buffer.append(" FROM ").append(objectTable);

        /*
         * append the where portion that implements the search on the required
         * values.
         */
        if ((propertyId != null) && (propertyValues != null)
                && (propertyValues.length != 0))
        {
            /*
             * append the name of the field used in searching.
             */
            boolean firstPhrase = false;
            // This reserves 32 characters per value for the OR terms that follow. Null entries
            // still count toward the reservation even though they are skipped.
            buffer.ensureCapacity(buffer.capacity()
                    + (itemCapacity * propertyValues.length));
            for (int i = 0; i < propertyValues.length; i++)
            {
                if (propertyValues[i] != null)
                {
                    // Only non-null values are written. The first one opens the WHERE clause, and
                    // the rest are joined with OR, as in WHERE SI_CUID = 'a' OR SI_CUID = 'b'. If
                    // all values are null, there is no WHERE clause.
                    if (firstPhrase)
                    {
                        buffer.append(" OR ");
                    }
                    else
                    {
                        firstPhrase = true;
                        buffer.append(" WHERE ");
                    }
                    buffer.append(CePropertyID.idToName(propertyId));
                    buffer.append(" = ");
                    appendQuoted(buffer, propertyValues[i]);
                }
            }
        }

        return buffer.toString();
    }

    /**
     * builds a query string that contains select-from-where clause which
     * retrieve records from enterprise repository based on the specified
     * constraints: given set of propertyIds and property values.
     * 
     * @param objectTable
     *            is the name of the table that will be used in the queries.
     * @param propertyIds
     *            is the set containing list of the property ids given by the
     *            user. Ids that are part of the base columns are ignored.
     * @param conditions
     *            is the map containing list of property ids and values.
     * @return returns the constructed query string if the specified arguments
     *         are valid, null if the specified table is null.
     */
    private static String buildQueryByProperties(String objectTable,
            Set propertyIds, Map conditions)
    {
        /*
         * check preconditions.
         */
        if (objectTable == null)
        {
            return null;
        }

        /*
         * initialize the query buffer.
         */
        StringBuilder buffer = new StringBuilder();

        /*
         * append the select portion.
         */
        buffer.append("SELECT ");

        /*
         * append the base columns and the given columns, filtering out the
         * ones already part of the base columns.
         */
        buffer.append(InfoStoreQueries.baseColumns).append(" ");
        appendColumns(buffer, propertyIds, true);

        /*
         * append the from portion.
         */
        buffer.append(" FROM ").append(objectTable);

        /*
         * append the where portion that combines all the conditions.
         */
        if ((conditions != null) && (conditions.size() != 0))
        {
            /*
             * append the name of the field used in searching.
             */
            boolean firstPhrase = false;
            buffer.ensureCapacity(buffer.capacity()
                    + (itemCapacity * conditions.size()));
            Iterator iter = conditions.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();

                Integer key = (Integer)entry.getKey();
                String value = (String)entry.getValue();

                // Entries with null values are skipped. The others are joined with AND, in the
                // map's iteration order.
                if (value != null)
                {
                    if (firstPhrase)
                    {
                        buffer.append(" AND ");
                    }
                    else
                    {
                        firstPhrase = true;
                        buffer.append(" WHERE ");
                    }
                    buffer.append(CePropertyID.idToName(key));
                    buffer.append(" = ");
                    appendQuoted(buffer, value);
                }

            }
        }

        return buffer.toString();
    }

    /**
     * builds a query string that contains select-from-where clause which
     * retrieve records from enterprise repository based on the specified
     * constraints: given set of property conditions combined in a disjunctive
     * parent form.
     * 
     * @param objectTable
     *            is the name of the table that will be used in the queries.
     * @param propertyIds
     *            is the set containing list of the property ids given by the
     *            user. Ids that are part of the base columns are ignored.
     * @param conditionGroups
     *            is the list of groups, each group represents the set of
     *            conditions combined conjunctively.
     * @return returns the constructed query string if the specified arguments
     *         are valid, null if the specified table is null.
     */
    private static String buildQueryByConditionGroups(String objectTable,
            Set propertyIds, List conditionGroups)
    {
        /*
         * check preconditions.
         */
        if (objectTable == null)
        {
            return null;
        }

        /*
         * initialize the query buffer.
         */
        StringBuilder buffer = new StringBuilder();

        /*
         * append the select portion.
         */
        buffer.append("SELECT ");

        /*
         * append the base columns and the given columns, filtering out the
         * ones already part of the base columns.
         */
        buffer.append(InfoStoreQueries.baseColumns).append(" ");
        appendColumns(buffer, propertyIds, true);

        /*
         * append the from portion.
         */
        buffer.append(" FROM ").append(objectTable);

        /*
         * append the where portion that combines all the condition groups.
         */
        if ((conditionGroups != null) && (conditionGroups.size() != 0))
        {
            /*
             * append the name of the field used in searching.
             */
            boolean firstGroup = false;
            // Groups are combined with OR, and the conditions inside a group are combined with
            // AND. If no group has any non-null value, the query has no WHERE clause and selects
            // the whole table.
            Iterator groupItr = conditionGroups.iterator();
            while (groupItr.hasNext())
            {
                Map conditions = (Map)groupItr.next();
                if ((conditions != null) && (conditions.size() > 0))
                {
                    boolean firstCondition = false;
                    Iterator conditionItr = conditions.entrySet().iterator();
                    while (conditionItr.hasNext())
                    {
                        Map.Entry entry = (Map.Entry)conditionItr.next();

                        Integer key = (Integer)entry.getKey();
                        String value = (String)entry.getValue();

                        if (value != null)
                        {
                            // The flag is named firstGroup, but it is true once " WHERE (" has
                            // been written. Only the first non-null condition of the whole list
                            // opens the WHERE clause. Each later group opens with " OR (".
                            if (!firstGroup)
                            {
                                buffer.append(" WHERE (");
                                firstGroup = true;
                            }
                            else if (firstGroup && !firstCondition)
                            {
                                // A group's opening text is written only when its first non-null
                                // value is reached. A group that is null, empty, or holds only
                                // null values therefore adds nothing, and it never leaves an
                                // unmatched parenthesis.
                                buffer.append(" OR (");
                            }

                            if (firstCondition)
                            {
                                buffer.append(" AND ");
                            }
                            else
                            {
                                firstCondition = true;
                            }
                            buffer.append(CePropertyID.idToName(key));
                            buffer.append(" = ");
                            appendQuoted(buffer, value);
                        }
                    }
                    // The closing parenthesis is written only for a group that opened one. Example
                    // result: WHERE (SI_NAME = 'a' AND SI_KIND = 'b') OR (SI_NAME = 'c').
                    if (firstCondition)
                    {
                        buffer.append(")");
                    }
                }
            }
        }

        return buffer.toString();
    }

    /**
     * builds a query string that contains select-from-where clause which
     * retrieve records from enterprise repository based on the specified
     * constrains: type of relation, the list of property values useful in
     * finding the invoking object, the list of property values useful in
     * represeting the retrieved object, the list of ruids binding the invoking
     * object to the retrieved object.
     * 
     * @param objectTable
     *            is the name of the table that will be used in the queries.
     * @param propertyIds
     *            is the set containing list of the property ids given by the
     *            user. Ids that are part of the base columns are ignored.
     * @param relation
     *            is the type of relation.
     * @param invokerProperties
     *            is the map containing list of properties that identify the
     *            base object that is used by the relation to retrieve sub
     *            results.
     * @param retrievedProperties
     *            is the map containing list of properties that identify the
     *            objects to be retrieved.
     * @param additionalProperties
     *            is the map containing list of ruid properties that link the
     *            retrieved object to the invoking object.
     * @return returns the constructed query string if the specified arguments
     *         are valid, null otherwise.
     * @postcondition if the the method returns null, then arguments are invalid
     *                and no combination of search criteria can be made.
     */
    static private String buildRelationQuery(String objectTable,
            Set propertyIds, RelationType relation, Map invokerProperties,
            Map retrievedProperties, Map additionalProperties)
    {
        /*
         * check preconditions.
         */
        if ((objectTable == null) || (relation == null)
                || (invokerProperties == null)
                || (invokerProperties.size() == 0)
                || (retrievedProperties == null)
                || (retrievedProperties.size() == 0))
        {
            // A null result from here means no usable query could be formed. findByRelation turns
            // that into a NoQueryGenerated exception.
            return null;
        }

        /*
         * initialize the query buffer.
         */
        StringBuilder buffer = new StringBuilder();

        /*
         * append the select portion.
         */
        buffer.append("SELECT ");

        /*
         * append the base columns and the given columns, filtering out the
         * ones already part of the base columns.
         */
        buffer.append(InfoStoreQueries.baseColumns).append(" ");
        appendColumns(buffer, propertyIds, true);

        /*
         * append the from portion.
         */
        buffer.append(" FROM ").append(objectTable);

        /*
         * append the where portion with the additional restrictions followed
         * by the relation operator.
         */
        buffer.append(" WHERE ");
        boolean hasTableRestriction = false;
        if ((additionalProperties != null) && (additionalProperties.size() != 0))
        {
            boolean firstAssignment = false;
            Iterator iter = additionalProperties.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();

                Integer key = (Integer)entry.getKey();
                String value = (String)entry.getValue();

                if (value != null)
                {
                    if (firstAssignment)
                    {
                        buffer.append(" AND ");
                    }
                    else
                    {
                        firstAssignment = true;
                    }
                    buffer.append(CePropertyID.idToName(key));
                    buffer.append(" = ");
                    appendQuoted(buffer, value);
                }

            }
            // The joining AND is needed only if at least one ruid restriction was written. A map
            // holding only null values leaves the clause beginning directly with the operator.
            hasTableRestriction = firstAssignment;
        }
        if (hasTableRestriction)
        {
            buffer.append(" AND ");
        }
        // The operator takes two double-quoted condition strings, and the single-quoted literals
        // are nested inside them. Example: WHERE SI_RUID = 'r' AND <type>("SI_ID = '5'", "SI_NAME
        // = 'x'", 1).
        buffer.append(relation.getType().toString());

        /*
         * add the parameters of the operator.
         */
        buffer.append("(\"");

        /*
         * append all the invoker values to construct the left hand side
         * statement.
         */
        boolean firstAssignment = false;
        // The invoker conditions are joined with AND inside the first quoted argument. If every
        // value is null, the argument is an empty string "" even though the map passed the size
        // check.
        Iterator iter = invokerProperties.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();

            Integer key = (Integer)entry.getKey();
            String value = (String)entry.getValue();

            if (value != null)
            {
                if (firstAssignment)
                {
                    buffer.append(" AND ");
                }
                else
                {
                    firstAssignment = true;
                }
                buffer.append(CePropertyID.idToName(key));
                buffer.append(" = ");
                appendQuoted(buffer, value);
            }
        }

        /*
         * append all the retrieved values to construct the right hand side
         * statement.
         */
        buffer.append("\", \"");
        firstAssignment = false;
        iter = retrievedProperties.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();

            Integer key = (Integer)entry.getKey();
            String value = (String)entry.getValue();

            if (value != null)
            {
                if (firstAssignment)
                {
                    buffer.append(" AND ");
                }
                else
                {
                    firstAssignment = true;
                }
                buffer.append(CePropertyID.idToName(key));
                buffer.append(" = ");
                appendQuoted(buffer, value);
            }
        }
        // This closes the second quoted argument. The right-hand conditions are built the same way
        // as the left-hand ones.
        buffer.append("\"");

        /*
         * depending on the type of relation, we should append the depth
         * accordingly.
         */
        if (!relation.isRecursive())
        {
            // The depth argument is written only for a non-recursive relation. A recursive
            // relation ends after the two quoted arguments.
            buffer.append(", ").append(relation.getDepth());
        }

        /*
         * done.
         */
        buffer.append(")");

        return buffer.toString();
    }

    /**
     * appends the specified value to the buffer as a single quoted string
     * literal, doubling any embedded single quotes.
     * 
     * @param buffer
     *            is the buffer to append the literal to.
     * @param value
     *            is the value to append.
     */
    private static void appendQuoted(StringBuilder buffer, String value)
    {
        // Single quotes inside the value are doubled so it stays one literal. For example, O'Brien
        // becomes 'O''Brien'. A null value would throw here, so every caller skips null values
        // before calling.
        buffer.append('\'').append(value.replace("'", "''")).append('\'');
    }

    /**
     * appends the column names of the specified property ids to the buffer,
     * separated by commas.
     * 
     * @param buffer
     *            is the buffer to append to the columns to.
     * @param propertyIds
     *            is the set of user supplied property ids.
     * @param filterOut
     *            if true, the ids of the base columns are filtered out and the
     *            first column is separated from the base columns by a comma.
     *            FALSE if no filtering is needed ie, when the base columns are
     *            constructed.
     * @precondition buffer must not be null.
     */
    private static void appendColumns(StringBuilder buffer, Set propertyIds,
            boolean filterOut)
    {
        /*
         * any column to append?
         */
        if ((propertyIds == null) || (propertyIds.size() == 0))
        {
            return;
        }

        /*
         * ensure capacity for chars.
         */
        buffer.ensureCapacity(buffer.capacity()
                + (itemCapacity * propertyIds.size()));

        /*
         * any column appended yet?
         */
        boolean columnAppended = false;

        /*
         * iterate and append each element into the buffer.
         */
        Iterator iter = propertyIds.iterator();
        while (iter.hasNext())
        {
            /*
             * extract the current property id.
             */
            Integer propertyId = (Integer)iter.next();

            /*
             * skip null ids.
             */
            if (propertyId == null)
            {
                continue;
            }

            /*
             * append column unless it must be filtered out.
             */
            if (!filterOut || !hiddenPropertyIds.contains(propertyId))
            {
                /*
                 * append a comma to separate from the previous column.
                 */
                if (columnAppended)
                {
                    buffer.append(", ");
                }
                else
                {
                    /*
                     * update the flag indicating that the currently traversed
                     * id is the first valid one.
                     */
                    columnAppended = true;

                    /*
                     * when filtering out, the base columns precede this
                     * column and must be separated from it.
                     */
                    if (filterOut)
                    {
                        // A user column follows the base columns, so the first one written needs
                        // its own separator. For example, the output looks like "<base columns> ,
                        // SI_KIND". This happens only if some id survives the filter. Otherwise
                        // nothing, not even a comma, is appended.
                        buffer.append(", ");
                    }
                }

                /*
                 * append the column.
                 */
                buffer.append(CePropertyID.idToName(propertyId));
            }                            
        }
    }

    /**
     * retrieves the size of the file at the specified index of the specified
     * infoobject. An exception is thrown if it cannot find the file at that
     * index.
     * 
     * @param iInfoObj
     *            is the infoobject used to resolve the file index.
     * @param closestFileIndex
     *            is index of the desired file inside the specified infoobject.
     * @return file size.
     * @throws EnterpriseException
     *             if the file was not found or any SDKException was thrown.
     * @precondition infoobject must not be null and closestFileIndex must not
     *               be negative.
     */
    long getFileSize(IInfoObject iInfoObj, int closestFileIndex)
            throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((iInfoObj == null) || (closestFileIndex < 0))
        {
            logger.error("Invalid Argument - infoobject is null or index is invalid");
            throw new IllegalArgumentException();
        }

        /*
         * retrieve the IFiles.
         */
        try
        {
            IFiles ifiles = iInfoObj.getFiles();
            // Indices run from 0 to size - 1. An index equal to or greater than the number of
            // files is reported as NoSuchFileExist.
            if ((ifiles == null) || (ifiles.size() <= closestFileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "file index is " + closestFileIndex,
                        EnterpriseRepositoryResources.getFactory(), "NoSuchFileExist");
            }

            /*
             * retrieve the file at the specified index.
             */
            IRemoteFile remoteFile = (IRemoteFile)ifiles
                    .get(closestFileIndex);

            /*
             * return file size
             */
            return remoteFile.getSize();
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Cannot retrieve the requested file: "
                    + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "ErrorRetrievingFile", e);
        }
    }

    /**
     * downloads the file at the specified index of the specified infoobject, if
     * we cannot find the file at that index or if some other SDK error was
     * generated, then an exception is thrown.
     * 
     * @param iInfoObj
     *            is the infoobject used to resolve the file index.
     * @param closestFileIndex
     *            is index of the desired file inside the specified infoobject.
     * @param buffer
     *            is the byte buffer that will receive the file data.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition infoobject must not be null and closestFileIndex must not
     *               be negative. buffer must not be null
     */
    void downloadFile(IInfoObject iInfoObj, int closestFileIndex, byte[] buffer)
            throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((iInfoObj == null) || (closestFileIndex < 0) || (buffer == null))
        {
            logger.error("Invalid Argument - infoobject is null, "
                    + "index is invalid, or buffer is empty size");
            throw new IllegalArgumentException();
        }

        /*
         * retrieve the IFiles.
         */
        try
        {
            IFiles ifiles = iInfoObj.getFiles();
            if ((ifiles == null) || (ifiles.size() <= closestFileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "file index is " + closestFileIndex,
                        EnterpriseRepositoryResources.getFactory(), "NoSuchFileExist");
            }

            /*
             * retrieve the file at the specified index.
             */
            IRemoteFile remoteFile = (IRemoteFile)ifiles
                    .get(closestFileIndex);

            /*
             * dont forget to commit the download operation.
             */
            if (remoteFile.download(buffer))
            {
                // The download into the byte array is committed only when download reports
                // success. A false result is treated as another transaction holding the file, and
                // nothing is committed.
                remoteFile.commit();
            }
            else
            {
                logger.error("Another transaction is accessing the requested file.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "", EnterpriseRepositoryResources.getFactory(),
                        "AlreadyAPendingTransaction");
            }
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Cannot retrieve the requested file: "
                    + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "ErrorRetrievingFile", e);
        }
    }

    /**
     * downloads the file at the specified index of the specified infoobject, if
     * we cannot find the file at that index or if some other SDK error was
     * generated, then an exception is thrown.
     * 
     * @param iInfoObj
     *            is the infoobject used to resolve the file index.
     * @param closestFileIndex
     *            is index of the desired file inside the specified infoobject.
     * @param stream
     *            is the valid stream handle where the file data will be dumped.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition infoobject must not be null and closestFileIndex must not
     *               be negative. stream must not be null
     */
    void downloadFile(IInfoObject iInfoObj, int closestFileIndex,
            OutputStream stream) throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((iInfoObj == null) || (closestFileIndex < 0) || (stream == null))
        {
            logger.error("Invalid Argument - infoobject is null, "
                    + "index is invalid, or stream is invalid");
            throw new IllegalArgumentException();
        }

        /*
         * retrieve the IFiles.
         */
        try
        {
            IFiles ifiles = iInfoObj.getFiles();
            if ((ifiles == null) || (ifiles.size() <= closestFileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "file index is " + closestFileIndex,
                        EnterpriseRepositoryResources.getFactory(), "NoSuchFileExist");
            }

            /*
             * retrieve the file at the specified index.
             */
            IRemoteFile remoteFile = (IRemoteFile)ifiles
                    .get(closestFileIndex);

            /*
             * download the file into the stream.
             */
            if (!remoteFile.download(stream))
            {
                // Unlike the byte-array variant, no commit follows a successful stream download.
                logger.error("Another transaction is accessing the requested file.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "", EnterpriseRepositoryResources.getFactory(),
                        "AlreadyAPendingTransaction");
            }
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Cannot retrieve the requested file: "
                    + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "ErrorRetrievingFile", e);
        }
    }

    /**
     * downloads the file at the specified index of the specified infoobject, if
     * we cannot find the file at that index or if some other SDK error was
     * generated, then an exception is thrown.
     * 
     * @param iInfoObj
     *            is the infoobject used to resolve the file index.
     * @param closestFileIndex
     *            is index of the desired file inside the specified infoobject.
     * @param fileName
     *            is the valid file name where the file data will be dumped.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition infoobject must not be null and closestFileIndex must not
     *               be negative. filename must not be null or empty.
     */
    void downloadFile(IInfoObject iInfoObj, int closestFileIndex, String fileName)
            throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((iInfoObj == null) || (closestFileIndex < 0) || (fileName == null)
                || (fileName.length() == 0))
        {
            logger.error("Invalid Argument - infoobject is null, "
                    + "index is invalid, or filename is invalid");
            throw new IllegalArgumentException();
        }

        /*
         * retrieve the IFiles.
         */
        try
        {
            IFiles ifiles = iInfoObj.getFiles();
            if ((ifiles == null) || (ifiles.size() <= closestFileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "file index is " + closestFileIndex,
                        EnterpriseRepositoryResources.getFactory(), "NoSuchFileExist");
            }

            /*
             * retrieve the file at the specified index.
             */
            IRemoteFile remoteFile = (IRemoteFile)ifiles
                    .get(closestFileIndex);

            /*
             * download the file into the named file.
             */
            if (!remoteFile.download(fileName))
            {
                // As with the stream variant, no commit follows a successful download to a file.
                logger.error("Another transaction is accessing the requested file.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "", EnterpriseRepositoryResources.getFactory(),
                        "AlreadyAPendingTransaction");
            }
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Cannot retrieve the requested file: "
                    + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "ErrorRetrievingFile", e);
        }
    }

    /**
     * retrieves the input stream handle associated to the file at the specified
     * index of the specified infoobject, if we cannot find the file object at
     * that index or if some other SDK error was generated, then an exception is
     * thrown.
     * 
     * @param iInfoObj
     *            is the infoobject used to resolve the file index.
     * @param closestFileIndex
     *            is index of the desired file inside the specified infoobject.
     * @return InputStream that is associated to the file whose index is
     *         specified.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition infoobject must not be null and closestFileIndex must not
     *               be negative.
     */
    InputStream getFileInputStream(IInfoObject iInfoObj, int closestFileIndex)
            throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((iInfoObj == null) || (closestFileIndex < 0))
        {
            logger.error("Invalid Argument - infoobject is null, "
                    + "index is invalid");
            throw new IllegalArgumentException();
        }

        /*
         * retrieve the IFiles.
         */
        try
        {
            IFiles ifiles = iInfoObj.getFiles();
            if ((ifiles == null) || (ifiles.size() <= closestFileIndex))
            {
                logger.error("Requested file cannot be found.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "file index is " + closestFileIndex,
                        EnterpriseRepositoryResources.getFactory(), "NoSuchFileExist");
            }

            /*
             * retrieve the file at the specified index.
             */
            IRemoteFile remoteFile = (IRemoteFile)ifiles
                    .get(closestFileIndex);

            /*
             * get the input stream of the file.
             */
            InputStream stream = remoteFile.getInputStream();

            /*
             * check if the stream be retrieved successfully.
             */
            if (stream == null)
            {
                // A null stream from the remote file is reported as its own error, so callers
                // never receive null.
                logger.error("unable to get the input stream from the specified file");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "", EnterpriseRepositoryResources.getFactory(),
                        "FailedGetInputStream");
            }
            return stream;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Cannot retrieve the requested file: "
                    + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "ErrorRetrievingFile", e);
        }
    }

    /**
     * uploads the specified bytes to the remote infostore.
     * 
     * @param iInfoObj
     *            is the infoobject used to open the IFiles
     * @param closestFileIndex
     *            is index of the desired file inside the specified infoobject.
     *            If this index is negative, then a new file is added to the
     *            list of files, otherwise the file at that index is replaced.
     * @param buffer
     *            is the source byte array to upload to enterprise.
     * @param filePath
     *            is the file path.
     * @param fileName
     *            is the file name.
     * @param host
     *            if null, the file is added or replaced as a unique file.
     * @param mimeType
     *            is the file mime type.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition infoobject must not be null and buffer must not be null.
     */
    void uploadFile(IInfoObject iInfoObj, int closestFileIndex, byte[] buffer,
            String filePath, String fileName, String host, String mimeType)
            throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((iInfoObj == null) || (buffer == null))
        {
            logger.error("Invalid Argument - infoobject or buffer is null");
            throw new IllegalArgumentException();
        }

        /*
         * retrieve the IFiles.
         */
        try
        {
            IFiles ifiles = iInfoObj.getFiles();
            if (ifiles == null)
            {
                logger.error("Cannot add new file.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "", EnterpriseRepositoryResources.getFactory(),
                        "FailedCreateFilesToOperate");
            }

            // A negative index means the file is added. Any other index replaces the file at that
            // position, and that index is passed through without a range check here.
            if (closestFileIndex < 0)
            {
                /*
                 * add a new file; a unique one when no host is given.
                 */
                if (host == null)
                {
                    ifiles.addUniqueFile(buffer, filePath, fileName,
                            mimeType);
                }
                else
                {
                    ifiles.addFile(buffer, filePath, fileName, host,
                            mimeType);
                }
            }
            else
            {
                /*
                 * replace the file; with a unique one when no host is given.
                 */
                if (host == null)
                {
                    ifiles.replaceUnique(closestFileIndex, buffer, filePath,
                            fileName, mimeType);
                }
                else
                {
                    ifiles.replace(closestFileIndex, buffer, filePath,
                            fileName, host, mimeType);
                }
            }
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Cannot upload the byte stream: " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "ErrorUploadingFile", e);
        }
    }

    /**
     * uploads the temp file to the remote infostore.
     * 
     * @param iInfoObj
     *            is the infoobject used to resolve the file index.
     * @param closestFileIndex
     *            is index of the desired file inside the specified infoobject.
     *            If this index is negative, then a new file is added to the
     *            list of files, otherwise the file at that index is replaced.
     * @param filePath
     *            is file name to upload to enterprise.
     * @param fileName
     *            is the file name.
     * @param mimeType
     *            is the file mime type.
     * @param config
     *            if null, the file is added or replaced as a unique file.
     * @param host
     *            is the host.
     * @param buildFile
     *            is passed on to the IFiles operation.
     * @throws EnterpriseException
     *             if any SDKException was thrown.
     * @precondition infoobject must not be null and filePath must not be null
     *               non empty.
     */
    void uploadFile(IInfoObject iInfoObj, int closestFileIndex, String filePath,
            String fileName, String mimeType, String config, String host,
            boolean buildFile) throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((iInfoObj == null) || (filePath == null) || (filePath.length() == 0))
        {
            logger.error("Invalid Argument - infoobject or filepath is invalid");
            throw new IllegalArgumentException();
        }

        /*
         * retrieve the IFiles.
         */
        try
        {
            IFiles ifiles = iInfoObj.getFiles();
            if (ifiles == null)
            {
                logger.error("Cannot add new file.");
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "", EnterpriseRepositoryResources.getFactory(),
                        "FailedCreateFilesToOperate");
            }

            // As in the byte-array upload, a negative index adds a file and any other index
            // replaces one.
            if (closestFileIndex < 0)
            {
                /*
                 * add a new file; a unique one when no config is given.
                 */
                if (config == null)
                {
                    ifiles.addUniqueFile(filePath, fileName, mimeType, host,
                            buildFile);
                }
                else
                {
                    ifiles.addFile(filePath, fileName, mimeType, config, host,
                            buildFile);
                }
            }
            else
            {
                /*
                 * replace the file; with a unique one when no config is given.
                 */
                if (config == null)
                {
                    ifiles.replaceUnique(closestFileIndex, filePath, fileName,
                            mimeType, host, buildFile);
                }
                else
                {
                    ifiles.replace(closestFileIndex, filePath, fileName,
                            mimeType, config, host, buildFile);
                }
            }
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Cannot upload the byte stream: " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "ErrorUploadingFile", e);
        }
    }

    /**
     * creates an infoobject in the infostore and binds it to the specified
     * plugin. The object is only committed to enterprise if requested.
     * 
     * @param rplugin
     *            is the repository plugin object to base the creation on. This
     *            plugin will be updated with the newly created infoobject.
     *            Its prog id is used to create the new object.
     * @param title
     *            is the title of the infoobject.
     * @param parentId
     *            is the id of the parent object. Should exist in the system, we
     *            dont check it.
     * @param commit
     *            if true, then the result of this creation will be committed
     *            immedicately, if false, then it is the responsibility of the
     *            caller to commit the results.
     * @return the newly created infoobject.
     * @precondition rplugin must not be null and be loaded. parentId and title
     *               must not be null.
     */
    IInfoObject createObject(IRepositoryPlugin rplugin, String title,
            Integer parentId, boolean commit) throws EnterpriseException
    {
        /*
         * check preconditions;
         */
        if ((rplugin == null) || (title == null) || (parentId == null))
        {
            logger.error("Invalid Argument");
            throw new IllegalArgumentException();
        }

        /*
         * initialie the progId.
         */
        RepositoryPluginBase plugin = (RepositoryPluginBase)rplugin;

        /*
         * get the progId.
         */
        String progId = plugin.getName();
        // The plugin's name is used as the prog id that looks up the plugin info.
        if (progId == null)
        {
            logger.error("Invalid progID - progID is null");
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "Invalid ProgID", EnterpriseRepositoryResources.getFactory(),
                    "InvalidProgID");
        }

        /*
         * initialize handles.
         */
        IInfoObjects infoObjects = null;
        IInfoObject infoObject = null;
        try
        {
            /*
             * create new IInfoObject.
             */
            IPluginInfo info = infoStore.getPluginMgr().getPluginInfo(progId);
            // The collection is kept in a local variable because a commit below has to go through
            // it. When commit is false, only the object is returned, and the caller must commit
            // it.
            infoObjects = infoStore.newInfoObjectCollection();
            infoObject = infoObjects.add(info);
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to create new object");
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "Failed to create new object",
                    EnterpriseRepositoryResources.getFactory(), "FailedCreateInfoObject",
                    e);
        }

        /*
         * check if the creation was successful.
         */
        if (infoObject == null)
        {
            logger.error("Failed to create new object");
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "Failed to create new object",
                    EnterpriseRepositoryResources.getFactory(), "FailedCreateInfoObject");
        }

        /*
         * update the en-repository plugin object with the newly created
         * infoobject.
         */
        CrystalAssert.ASSERT(infoObject != null);
        // The order matters: the object is bound first, then the plugin is initialized, then it is
        // marked uncommitted. The assertion that follows expects the SAVED state once this
        // sequence finishes.
        plugin.initialize(infoObject, false);
        plugin.initialize();
        plugin.setCommitted(false);
        CrystalAssert.ASSERT(plugin.getState() == IRepositoryPlugin.RepositoryPluginState.SAVED);

        /*
         * set information about the new object.
         */
        infoObject.setTitle(title);
        infoObject.setParentID(parentId.intValue());
        // The prog id is also stored as a property of the new object, with flag 0.
        infoObject.properties().add(CePropertyID.idToName(CePropertyID.SI_PROGID),
                progId, 0);

        /*
         * commit to enterprise.
         */
        if (commit)
        {
            try
            {
                // The commit covers the whole collection. In this method, that is only the one new
                // object.
                infoStore.commit(infoObjects);
            }
            catch (SDKException e)
            {
                /*
                 * error commiting the object.
                 */
                logger.error("error adding object to server: " + e.getMessage());
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "cannot add object to enterprise",
                        EnterpriseRepositoryResources.getFactory(),
                        "FailedAddObjectToEnterprise", e);
            }
        }

        /*
         * trivial.
         */
        return infoObject;
    }
    
    /**
     * bulk-creates objects in the infostore. The objects are only committed
     * to enterprise if requested.
     * 
     * @param plugins
     *            is the repository plugin objects to base the creation on. All
     *            plugins must have the same prog id, which is used to create
     *            the new objects. Each created infoobject is bound to the
     *            plugin at the same position of the list.
     * @param titles
     *            is the corresponding list of titles of the infoobjects.
     * @param parentIds
     *            is the corresponding list of parent ids. Should exist in the
     *            system, we dont check it.
     * @param commit
     *            if true, then the result of this creation will be committed
     *            immedicately, if false, then it is the responsibility of the
     *            caller to commit the results.
     * @return the collection of newly created infoobjects, or null if the list
     *         of plugins is empty.
     * @precondition plugins, titles and parentIds must not be null, and titles
     *               and parentIds must have at least as many elements as
     *               plugins.
     */
    IInfoObjects createObjects(List plugins, List titles,
            List parentIds, boolean commit) throws EnterpriseException
    {
        /*
         * check preconditions;
         */
        if ((plugins == null) || (titles == null) || (parentIds == null))
        {
            logger.error("Invalid Argument");
            throw new IllegalArgumentException();
        }

        /*
         * check that all the plugins have the same ProgID.
         */
        int pluginSize = plugins.size();

        /*
         * if we dont bulk load any objects, just return. NO need to execute the
         * context of the method.
         */
        if (pluginSize == 0)
        {
            // An empty plugin list returns null, not an empty collection, and nothing is created.
            return null;
        }

        /*
         * we know that the list of created plugins is greater than 0.
         */
        RepositoryPluginBase plugin0 = (RepositoryPluginBase)plugins
                .get(0);

        /*
         * get the progId.
         */
        String progId = plugin0.getName();
        if (progId == null)
        {
            logger.error("Invalid progID - progID is null");
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "Invalid ProgID", EnterpriseRepositoryResources.getFactory(),
                    "InvalidProgID");
        }

        /*
         * search for the other plugins in the list to be built.
         */
        RepositoryPluginBase plugin = null;
        // Every plugin must share the first plugin's prog id, because all objects are created from
        // one plugin info. The position of the first one that differs is reported.
        for (int i = 1; i < pluginSize; i++)
        {
            plugin = (RepositoryPluginBase)plugins.get(i);
            if (!plugin.getName().equals(progId))
            {
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "plugin at position " + i
                                + " is of different type from other plugins",
                        EnterpriseRepositoryResources.getFactory(),
                        "UnexpectedDifferentProgIDs");
            }
        }

        /*
         * initialize handles.
         */
        IInfoObjects infoObjects = null;
        IInfoObject infoObject = null;
        IPluginInfo pluginInfo = null;
        try
        {
            /*
             * retrieve the plugin information.
             */
            pluginInfo = infoStore.getPluginMgr().getPluginInfo(progId);

            /*
             * create new IInfoObject.
             */
            infoObjects = infoStore.newInfoObjectCollection();

            /*
             * create all the objects.
             */
            for (int i = 0; i < pluginSize; i++)
            {
                // One object is created per plugin. titles and parentIds are read at the same
                // index i, so each must be at least as long as the plugin list.
                infoObject = infoObjects.add(pluginInfo);

                /*
                 * check if the creation was successful.
                 */
                if (infoObject == null)
                {
                    logger.error("Failed to create new object");
                    throw new EnterpriseException(
                            "RCICRC99999999",
                            "Failed to create new object",
                            EnterpriseRepositoryResources.getFactory(),
                            "FailedCreateInfoObject");
                }

                /*
                 * bind the newly created infoobject to its plugin.
                 */
                CrystalAssert.ASSERT(infoObject != null);
                // Each new object is bound to the plugin at the same index, so every plugin
                // holds its own object after the loop.
                plugin = (RepositoryPluginBase)plugins.get(i);
                plugin.initialize(infoObject, false);
                plugin.initialize();
                plugin.setCommitted(false);
                CrystalAssert.ASSERT(plugin.getState() == IRepositoryPlugin.RepositoryPluginState.SAVED);

                /*
                 * set information about the new object.
                 */
                infoObject.setTitle((String)titles.get(i));
                // Each parent id is cast to Integer, so the list must hold Integer values.
                infoObject.setParentID(((Integer)parentIds.get(i)).intValue());
                infoObject.properties().add(
                        CePropertyID.idToName(CePropertyID.SI_PROGID),
                        progId, 0);
            }
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to create new object");
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "Failed to create new object",
                    EnterpriseRepositoryResources.getFactory(), "FailedCreateInfoObject",
                    e);
        }

        /*
         * commit to enterprise.
         */
        if (commit)
        {
            try
            {
                // Every object in the collection is committed in one call. If that call fails,
                // this method does not report which objects were stored.
                infoStore.commit(infoObjects);
            }
            catch (SDKException e)
            {
                /*
                 * error commiting the object.
                 */
                logger.error("error adding object to server: " + e.getMessage());
                throw new EnterpriseException(
                        "RCICRC99999999",
                        "cannot add object to enterprise",
                        EnterpriseRepositoryResources.getFactory(),
                        "FailedAddObjectToEnterprise", e);
            }
        }

        /*
         * trivial.
         */
        return infoObjects;
    }    

    /**
     * converts the input uri into its string representation.
     * 
     * @param enterpriseURI
     *            is the uri to convert.
     * @return the non-null string representation of the uri.
     * @throws EnterpriseException
     *             if the uri cannot produce its string representation.
     * @precondition the specified enterpriseURI must not be null.
     */
    static String uriToString(EnterpriseRepositoryURI enterpriseURI)
            throws EnterpriseException
    {
        /*
         * check the uri.
         */
        if (enterpriseURI == null)
        {
            logger.error("Invalid Enterprise Repository URI");
            throw new IllegalArgumentException("Invalid Enterprise Repository URI");
        }

        /*
         * ask the enterpriseURI to output its string representation.
         */
        String uri = enterpriseURI.getURI();

        /*
         * check if the uri could produce its string representation.
         */
        if (uri == null)
        {
            // A URI that cannot produce its string form is reported as an exception, so the method
            // never returns null.
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "faild to parse enterprise uri: " + enterpriseURI,
                    EnterpriseRepositoryResources.getFactory(), "FailedParseEnterpriseURI");
        }

        return uri;
    }

    /**
     * this method returns the folder id associated with a folder specified by
     * cuid else, null is returned.
     * 
     * @param objectTable
     *            is the name of the object table to query against.
     * @param cuid
     *            cuid of the folder.
     * @return folder id associated with the specified cuid.
     */
    Integer findFolderId(String objectTable, String cuid) throws EnterpriseException
    {
        if ((cuid == null) || (objectTable == null))
        {
            return null;
        }

        /*
         * construct the query to execute.
         */
        String query = buildQueryById(objectTable, null, CePropertyID.SI_CUID,
                cuid);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        try
        {
            /*
             * execute query.
             */
            IInfoObjects results = infoStore.query(query);

            // This check uses size(), while the other queries check getResultSize(). Only the
            // first row is inspected.
            if ((results == null) || (results.size() <= 0))
            {
                return null;
            }

            IInfoObject iInfoObj = (IInfoObject)results.get(0);

            /*
             * check if the retrieved object is of folder type.
             */
            String progIDstring = iInfoObj.getProgID();
            // Only an object whose prog id is exactly "CrystalEnterprise.Folder" counts as a
            // folder. Any other object with this cuid gives null, the same result as no match.
            if ((progIDstring == null)
                    || !progIDstring.equals("CrystalEnterprise.Folder"))
            {
                return null;
            }

            return iInfoObj.getID();
        }
        catch (SDKException e)
        {
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "Failed to query the infostore, " + e.getMessage(),
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

    /**
     * creates an enterpriseURI with the cms name and cuid of an object in
     * enterprise.
     * 
     * @param cmsName
     *            specifies the cms name.
     * @param cuid
     *            specifies the cuid of the object.
     * @return EnterpriseRepositoryURI instance containing the cms name and cuid
     *         of an object.
     */
    static EnterpriseRepositoryURI buildUri(String cmsName, String cuid)
            throws EnterpriseException
    {
        // Both parts are required. An empty string is accepted here.
        if (cmsName == null || cuid == null)
        {
            logger.error("Invalid CUID or CMS Name");
            throw new IllegalArgumentException("Invalid CUID or CMS Name");
        }

        EnterpriseRepositoryURI uri = new EnterpriseRepositoryURI();
        uri.setCuidAndCmsName(cuid, cmsName);

        return uri;
    }

    /**
     * commit the specified enrepository object to the infostore.
     * 
     * @param rplugin
     *            is handle of the enrepository object to the infostore.
     * @precondition the mandatory fields of the plugin's infoobject have been
     *               already set, otherwise this commit must fail.
     */
    void saveObject(IRepositoryPlugin rplugin) throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if (rplugin == null)
        {
            logger.error("Invalid Argument");
            throw new IllegalArgumentException();
        }

        /*
         * initialize the plugin before this call is made.
         */
        rplugin.initialize();

        /*
         * let the base class know that we are about to commit this object.
         */
        rplugin.setCommitted(true);

        /*
         * save it.
         */
        try
        {
            /*
             * get a handle to the infoobject.
             */
            IInfoObject iInfoObj = ((RepositoryPluginBase)rplugin)
                    .getInfoObject();

            /*
             * save it.
             */
            iInfoObj.save();
        }
        catch (SDKException e)
        {
            /*
             * error commiting the object.
             */
            logger.error("error modifying object to server: " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999",
                    "cannot modify object to enterprise",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedModifyObjectToEnterprise", e);
        }
    }

    /**
     * maps the given ruids of the children of the specified parent to their
     * cuids. Returns null if no ruid is given or no object is found.
     */
    Map mapRuidsToCuids(Integer siID, Set ruids) throws EnterpriseException
    {
        /*
         * check preconditions.
         */
        if ((ruids == null) || (ruids.size() == 0))
        {
            // No ruids means no query and a null result.
            return null;
        }

        /*
         * all we need to retrieve from the database is the ruid/cuid mapping.
         */
        HashSet propertyIds = new HashSet();
        // Only the cuid and ruid columns are added to the base columns, because those two values
        // are all the mapping needs.
        propertyIds.add(CePropertyID.SI_CUID);
        propertyIds.add(CePropertyID.SI_RUID);

        /*
         * create all the possible conditions to put in the where clause.
         */
        List allPropertyConditions = new ArrayList(ruids.size());
        HashMap propertyConditions = null;
        Iterator iter = ruids.iterator();
        while (iter.hasNext())
        {
            /*
             * get the current ruid.
             */
            String ruid = (String)iter.next();

            /*
             * set the invoker id.
             */
            propertyConditions = new HashMap(2);
            // Each ruid becomes its own group, restricted to children of siID. Example: WHERE
            // (SI_PARENTID = '5' AND SI_RUID = 'r1') OR (SI_PARENTID = '5' AND SI_RUID = 'r2').
            // The order of the two conditions inside a group follows HashMap iteration.
            propertyConditions.put(CePropertyID.SI_PARENTID, siID
                    .toString());
            propertyConditions.put(CePropertyID.SI_RUID, ruid);
            allPropertyConditions.add(propertyConditions);
        }

        /*
         * construct the query to execute.
         */
        String query = buildQueryByConditionGroups(
                InfoStoreQueries.infoObjectsTable, propertyIds,
                allPropertyConditions);

        /*
         * check the result of query construction.
         */
        if (query == null)
        {
            logger.error("Query is not created successfully.");
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(), "NoQueryGenerated");
        }

        /*
         * execute query.
         */
        try
        {
            /*
             * execute query.
             */
            IInfoObjects results = infoStore.query(query.toString());
            // A null result here means no child matched. It is not an empty map.
            if ((results == null) || (results.getResultSize() <= 0))
            {
                return null;
            }

            /*
             * initialize result.
             */
            Map result = new HashMap();

            /*
             * copy all the results to result.
             */
            iter = results.iterator();
            while (iter.hasNext())
            {
                IInfoObject entry = (IInfoObject)iter.next();

                /*
                 * extract both the ruid and cuid.
                 */
                String ruid = entry.getRUID();
                String cuid = entry.getCUID();

                /*
                 * if not null, insert.
                 */
                if (ruid != null && ruid.trim().length() != 0 && cuid != null
                        && cuid.trim().length() != 0)
                {
                    result.put(ruid, cuid);
                }
            }

            return result;
        }
        catch (SDKException e)
        {
            /*
             * we should re-throw the error.
             */
            logger.error("Failed to query the infostore, " + e.getMessage());
            throw new EnterpriseException(
                    "RCICRC99999999", "",
                    EnterpriseRepositoryResources.getFactory(),
                    "FailedToQueryInfoStore", e);
        }
    }

}
