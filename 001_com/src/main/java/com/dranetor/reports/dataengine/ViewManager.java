package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A view manager keeps the views of report documents and manages their lifetimes. Each view
 * is identified by a key with a unique ID.
 *
 * @see ReportDataSource
 */
class ViewManager
{
    /**
     * List of all open views of this engine.
     */
    private List<ReportDataSource> views = new ArrayList<ReportDataSource>();

    /**
     * Counter used to create a unique ID for a new view. The ID counter is reset when clear is
     * called.
     */
    private int nextId = 0;

    /**
     * Constructs an empty ViewManager.
     */
    public ViewManager()
    {
    }

    public List<ReportDataSource> getViews()
    {
        // Callers get a read-only view that still reflects later changes to the list.
        return Collections.unmodifiableList(views);
    }

    /**
     * Returns a matching view if one exists, or creates and adds a new view for this key.
     *
     * @param key the identifier and (optional) mapping parameters for this
     *            view.
     * @return a view corresponding to this key.
     *
     * @throws DataEngineException if there's a problem getting or creating the view.
     */
    public ReportDataSource getOrCreateView( ViewKey key ) throws DataEngineException
    {
        ReportDataSource view = findViewByKey(key);

        if( view == null )
        {
            // New views are added to the list without checking whether an equal view is already
            // present.
            view = new ReportDataSource(key);
            ((List) views).add(view);
        }
        return view;
    }

    /**
     * Returns a view of the document that passes the check flags, or creates and adds a new view
     * of the document if none is found.
     *
     * @return a view corresponding to this document and satisfying the check flags.
     *
     * @throws DataEngineException if there's a problem getting or creating the view.
     */
    ReportDataSource getOrCreateDocumentView( ReportDocument document, boolean checkClosed, boolean checkNotStale )
                                  throws DataEngineException
    {
        ReportDataSource view = findMatchingView(document, checkClosed, checkNotStale);

        if( view == null )
        {
            // A new view is created whenever the filters reject every existing view of the
            // document, even if closed or stale views of it remain.
            view = ReportDataSource.fromDocument(document);
            ((List) views).add(view);
        }
        return view;
    }

    /**
     * The view of the document under the given context, as the data processor asks for it: a
     * context that names a group or an alert gets a view derived for that group and alert, and
     * the view this manager really keeps is returned (the com.jalrolor DataProcessor2 does the same
     * when it creates its processor: get or create, derive, register).
     */
    ReportDataSource getViewState( ReportDocument document, ViewContext viewContext ) throws DataEngineException
    {
        return deriveView(getOrCreateDocumentView(document, true, true), viewContext);
    }

    /**
     * As above, for the view of a key.
     */
    ReportDataSource getViewState( ViewKey key, ViewContext viewContext ) throws DataEngineException
    {
        return deriveView(getOrCreateView(key), viewContext);
    }

    private ReportDataSource deriveView( ReportDataSource view, ViewContext viewContext ) throws DataEngineException
    {
        if( viewContext != null && (viewContext.isGrouped() || viewContext.getAlert() != null) )
        {
            view = ReportDataSource.forGroupAndAlert(view, viewContext.getGroupPath(), viewContext.getAlert());
        }
        return addViewIfAbsent(view);
    }

    /**
     * Finds a view by its id.
     *
     * @param id the id of the view we want to find.
     * @return a view whose id is this, or null if no view is found.
     */
    ReportDataSource findViewById( int id )
    {
        for( ReportDataSource view : (List<ReportDataSource>) (List) views)
        {
            if( view.getViewDefinition().getParameterCount() == id )
                return view;
        }
        return null;
    }

    /**
     * Finds a view matching the document, with closed and stale views excluded.
     *
     * @param document the document the view is to be matching.
     * @return a view matching the document, or null if none is found.
     */
    ReportDataSource findView( ReportDocument document )
    {
        return findMatchingView(document, true, true);
    }

    /**
     * Finds a view matching this document and check flags. If multiple views match the 
     * check parameters, then this returns the first found view in this.views.
     *
     * @param  document    the required matching document.
     * @param  checkClosed true if this should not match a closed view.
     * @param  checNotStale true if this should not match a stale view.
     * @return the previous view state, or null if none found.
     */
    private ReportDataSource findMatchingView( ReportDocument document, boolean checkClosed, boolean checNotStale )
    {
        for( ReportDataSource view : (List<ReportDataSource>) (List) views )
        {
            // Documents are matched by identity, not equality.
            if( view.getReportDocument() == document )
            {
                if( checkClosed && view.hasReportObject() )
                    continue;
                if( checNotStale && view.isReady() )
                    continue;
                return view;
            }
        }
        return null;
    }

    /**
     * If an equal view is currently in the manager, then return that view.
     * If it is not in the manager, add the view and return it.
     *
     * @param view the view we want to check for membership.
     * @return the view that's really used (either the previous view, or the new view).
     */
    ReportDataSource addViewIfAbsent( ReportDataSource view )
    {
        if( view == null )
            return null;

        // Equality here uses the view's equals, unlike findViewByKey, which compares keys.
        ReportDataSource other = findEqualView(view);
        if( other == null )
        {
            ((List) views).add(view);
        }
        else
            view = other;

        return view;
    }

    /**
     * Removes a view from the view manager. The view is closed.
     *
     * @param view the view this view manager manages.
     */
    void removeView( ReportDataSource view )
    {
        if( view == null )
            return;

        // The view is closed even if it is not in this manager.
        view.clearDataSource();
        views.remove(view);
    }

    /**
     * Closes and removes closed and stale views.
     */
    void removeClosedViews()
    {
        for( Iterator itr = views.iterator(); itr.hasNext(); )
        {
            ReportDataSource view = (ReportDataSource) itr.next();

            if( view.hasReportObject() || view.isReady() )
            {
                view.clearDataSource();

                // Removal goes through the iterator, since removing from the list while iterating
                // would fail.
                itr.remove();
            }
        }
    }

    /**
     * Closes and removes all views and resets the ID counter.
     */
    void clear()
    {
        closeAll();
        // closeAll does not empty the list, so it is cleared here.
        views.clear();
        nextId = 0;
    }

    /**
     * Closes and removes all views that match the given ReportDocument.
     */
    void removeViewsFor( ReportDocument document )
    {
        for( Iterator itr = views.iterator(); itr.hasNext(); )
        {
            ReportDataSource view = (ReportDataSource) itr.next();

            if( view.getReportDocument() ==  document )
            {
                view.clearDataSource();

                itr.remove();
            }
        }
    }

    /**
     * Close all of the views in this collection.
     */
    void closeAll()
    {
        // Views are closed but stay in the list.
        for( ReportDataSource view : (List<ReportDataSource>) (List) views )
            view.clearDataSource();
    }

    /**
     * Discards the cached rowsets of the views' data sources and marks them out of date. The views
     * keep their data sources, so a parameter change reaches them and the next read queries again,
     * also when the values come back to those the discarded rows were read with.
     */
    void clearCache()
    {
        try
        {
            for( ReportDataSource view : views )
            {
                ReportDataContext dataSource = view.getDataSource();
                if( dataSource != null )
                    dataSource.invalidate();
            }
        }
        catch( DataEngineException e )
        {
            throw new GeneralException("JRC99999999", "", e);
        }
    }

    /**
     * Finds a view equal to this view, and if found, returns that view.
     *
     * @param view the view to look for.
     *
     * @return a view in open_views equal to "view", or null if none is found.
     */
    private ReportDataSource findEqualView( ReportDataSource view )
    {
        for( int i = 0, n = views.size(); i < n; ++i )
        {
            ReportDataSource b = views.get(i);

            if( b.equals(view) )
                return b;
        }
        return null;
    }

    /**
     * Finds a view with the given key, and if found, returns that view.
     *
     * @param key a view identifier.
     * @return a view whose key matches, or null if no view matches the given key.
     *
     */
    private ReportDataSource findViewByKey( ViewKey key )
    {
        for( int i = 0, n = views.size(); i < n; ++i )
        {
            ReportDataSource view = views.get(i);

            if( view.getViewDefinition().equals(key) )
                return view;
        }

        return null;
    }

    /**
     * Finds a view having the same source as the passed in source. Returns null as soon as a
     * view with a wildcard key is met.
     * @param superContext context containing fields, parameters, etc.
     * @return a view having an identical supercontext as the indicated one.
     *
     * @throws DataEngineException
     */
    ReportDataSource findViewForSource( ReportDataContext superContext ) throws DataEngineException
    {
        for( int i = 0, n = views.size(); i < n; ++i )
        {
            ReportDataSource view = views.get(i);

            ViewKey key = view.getViewDefinition();
            // A wildcard key stops the search, so views after it are never matched. A key whose
            // prompt is pending has no parameter values yet (updateViewState calls such keys
            // "undefined"), so it is the wildcard.
            if( key != null && key.isPromptPending() )
                return null;

            // Sources are compared by identity.
            if( view.getDataSource() == superContext )
                return view;
        }
        return null;
    }

    /**
     * Closes all of the views in this manager which have the given source.
     * @param context the source whose views are closed.
     */
    void closeViewsForSource( ReportDataContext context ) throws DataEngineException
    {
        if( context == null )
            return;

        // Matching views lose their data source but stay in the list.
        for( ReportDataSource view : (List<ReportDataSource>) (List) views )
        {
            if( view.getDataSource() == context )
                view.clearDataSource();
        }
    }

    /*
     * Returns an ID not used by any view. The counter wraps around at 65535.
     */
    int nextUniqueId()
    {
        // IDs run from 0 to 65534; a negative counter, such as after overflow, also restarts at
        // zero.
        if( nextId < 0 || nextId >= 65535 )
        {
            nextId = 0;
        }
        int id = nextId++;
        // IDs still in use are skipped. If all 65535 are taken this loop never ends.
        while( findViewById( id ) != null )
        {
            if( nextId < 0 || nextId >= 65535 )
            {
                nextId = 0;
            }
            id = nextId++;
        }
        return id;
    }

    /**
     * Ensures that the next ID generated will be greater than this one.
     */
    void ensureIdAtLeast( int id )
    {
        // The counter only moves up; for example, with the counter at 3 and id 10 the next ID
        // starts at 11, and with the counter at 12 it stays 12.
        if( nextId < id +1 )
            nextId = id + 1;
    }

}
