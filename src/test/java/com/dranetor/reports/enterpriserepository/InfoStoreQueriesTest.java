/*
 * Checks the query text that InfoStoreQueries builds and how it turns results into answers, using
 * a proxy info store that records each query string and returns a fixed list. The store answers
 * only query, and its results answer only size, get and iterator; any other call throws, so the
 * tests also fail if the code under test relies on more. The last test parses the string form of a
 * built URI back into an object, to check that the CUID comes back as the resource name.
 */
package com.dranetor.reports.enterpriserepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

class InfoStoreQueriesTest
{
    /**
     * The query strings in the order they were sent; JUnit makes a new instance for each test, so
     * index 0 is always that test's first query.
     */
    private final List<String> queries = new ArrayList<String>();

    /** An info store that records each query and answers the given objects. */
    private IInfoStore store(final List<Object> answer)
    {
        // getResultSize and size both give the list length, and get casts its argument to Integer
        // to pick an element.
        final IInfoObjects results = (IInfoObjects)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { IInfoObjects.class }, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getResultSize":
                    case "size":
                        return answer.size();
                    case "get":
                        return answer.get((Integer)args[0]);
                    case "iterator":
                        return answer.iterator();
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });
        // Records the query text before returning the shared results, so the assertions can read
        // it after the call.
        return (IInfoStore)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IInfoStore.class },
            (proxy, method, args) -> {
                if (method.getName().equals("query"))
                {
                    queries.add((String)args[0]);
                    return results;
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }

    @Test
    void findByCuidQuotesTheCuidAndAnswersTheFirstObject() throws Exception
    {
        // An object that answers null to every call; only its identity matters, checked with
        // assertSame.
        IInfoObject found = (IInfoObject)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { IInfoObject.class }, (proxy, method, args) -> null);
        InfoStoreQueries queries = new InfoStoreQueries(store(Collections.<Object>singletonList(found)));

        // The quote in A'b is doubled in the WHERE clause, so the value stays one SQL string
        // literal: 'A''b'.
        assertSame(found, queries.findByCuid("CI_INFOOBJECTS", "A'b", Collections.singleton(CePropertyID.SI_CUID)));

        String query = this.queries.get(0);
        assertTrue(query.startsWith("SELECT "), query);
        assertTrue(query.endsWith(" FROM CI_INFOOBJECTS WHERE SI_CUID = 'A''b'"), query);
        // the fixed columns are not listed twice when the caller asks for one of them
        assertEquals(query.indexOf("SI_CUID"), query.lastIndexOf("SI_CUID", query.indexOf(" FROM ")), query);
    }

    @Test
    void findByCuidAnswersNullWhenNothingMatches() throws Exception
    {
        // With an empty result list, findByCuid gives null rather than throwing.
        InfoStoreQueries queries = new InfoStoreQueries(store(Collections.emptyList()));

        assertNull(queries.findByCuid("CI_APPOBJECTS", "none"));
    }

    @Test
    void findByTitlesSelectsTheAskedProperties() throws Exception
    {
        InfoStoreQueries queries = new InfoStoreQueries(store(Collections.emptyList()));

        queries.findByTitles("CI_INFOOBJECTS", new String[] { "Logo" }, null,
            Collections.singleton(RepositoryMetaDataAttribute.DATA));

        String query = this.queries.get(0);
        // Keeps the text before " FROM ", so only the selected columns are searched.
        String selected = query.substring(0, query.indexOf(" FROM "));
        // The property is checked by the name that CePropertyID gives for its id.
        assertTrue(selected.contains(CePropertyID.idToName(RepositoryMetaDataAttribute.DATA)), query);
    }

    @Test
    void builtUriGivesTheCuidBackAsResourceName() throws Exception
    {
        // Builds a URI from a server name and a CUID.
        EnterpriseRepositoryURI uri = InfoStoreQueries.buildUri("cms", "AZ1x");

        // Rebuilds the URI from its string form; the parsed URI must equal the original and give
        // the CUID back as its resource name.
        EnterpriseRepositoryURI parsed = new EnterpriseRepositoryURI(InfoStoreQueries.uriToString(uri));

        assertEquals("AZ1x", parsed.getResourceName());
        assertEquals(uri, parsed);
    }
}
