/*
 * Presents one group of report content as header and footer areas. Each AreaObject is built from
 * the GroupInfo's section only when its index is first asked for, then kept in a per-index list.
 * Instances are pooled: init() binds a GroupInfo and the ContentVisitor passed on to the areas.
 * release() recycles every area built, clears the lists and returns the adapter to GroupPool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.content.GroupInfo;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Group adapter; creates header and footer areas on demand.
 */
public class GroupAdapter extends PooledObject implements IRCMGroup {

    private GroupInfo groupInfo = null;
    /**
     * Sparse caches indexed like the group's sections; slots stay null until the matching area is
     * requested.
     */
    private List headerAreas = new ArrayList();
    private List footerAreas = new ArrayList();
    private ContentVisitor context = null;
    private final GroupPool pool;
    private final AreaObject.Pool areaPool;

    private GroupAdapter() {
       this.pool = ObjectFactory.getInstance().getGroupPool();
       this.areaPool = ObjectFactory.getInstance().getAreaPool();
    }

    GroupAdapter init( GroupInfo groupInfo, ContentVisitor context ) {
        this.groupInfo = groupInfo;
        this.context = context;
        return this;
    }

    /**
     * Each slot is nulled before its area is recycled, and the lists are cleared afterwards, so no
     * recycled area stays reachable from a reused adapter.
     */
    protected void release() {
        // release dependent objects
        for( int i = 0, size = this.headerAreas.size(); i < size; i++ ) {
            AreaObject area = (AreaObject) this.headerAreas.get( i );
            this.headerAreas.set( i, null );
            if( area != null ) {
                area.recycle();
            }
        }
        for( int i = 0, size = this.footerAreas.size(); i < size; i++ ) {
            AreaObject area = (AreaObject) this.footerAreas.get( i );
            this.footerAreas.set( i, null );
            if( area != null ) {
                area.recycle();
            }
        }
        this.headerAreas.clear();
        this.footerAreas.clear();
        this.groupInfo = null;
        this.context = null;
        // release myself
        this.pool.release( this );
    }

    /**
     * Valid indexes run below the open plus opening level count: with 2 open and 1 opening level,
     * indexes 0 to 2 are accepted and 3 throws. The list is padded with nulls up to idx so the
     * slot can be set. A header area is bound without checking whether its section is null.
     */
    public IRCMAreaObject getHeaderArea( int idx ) throws CrystalException {
        if( idx >= ( groupInfo.getOpenLevelCount() + groupInfo.getOpeningLevelCount() ) ) {
            throw new IndexOutOfBoundsException();
        }
        while( this.headerAreas.size() <= idx ) {
            this.headerAreas.add( null );
        }
        AreaObject obj = (AreaObject) this.headerAreas.get( idx );
        if( null == obj ) {
            obj = this.areaPool.get().bind(
                    this.groupInfo.getHeaderSection( idx ),
                    this.context );
            this.headerAreas.set( idx, obj );
        }
        return obj;
    }

    /**
     * Uses the same bound as the header. Unlike the header, a null footer section yields null and
     * leaves the slot empty, so the section is looked up again on the next call.
     */
    public IRCMAreaObject getFooterArea( int idx ) throws CrystalException {
        if( idx >= ( groupInfo.getOpenLevelCount() + groupInfo.getOpeningLevelCount() ) ) {
            throw new IndexOutOfBoundsException();
        }
        while( this.footerAreas.size() <= idx ) {
            this.footerAreas.add( null );
        }
        AreaObject obj = (AreaObject) this.footerAreas.get( idx );
        if( ( obj == null ) && ( null != groupInfo.getFooterSection( idx ) ) ) {
            obj = this.areaPool.get().bind(
                    this.groupInfo.getFooterSection( idx ),
                    this.context );
            this.footerAreas.set( idx, obj );
        }
        return obj;
    }

    public int getOpenLevelCount() {
        return groupInfo.getOpenLevelCount();
    }

    public int getOpenningLevelCount() {
        return groupInfo.getOpeningLevelCount();
    }

    public int getClosingLevelCount() {
        return groupInfo.getClosingLevelCount();
    }

    static class GroupPool extends ObjectPool {

        protected PooledObject create() {
            return new GroupAdapter();
        }

        GroupAdapter get() {
            return (GroupAdapter) super.acquire();
        }

        void release( GroupAdapter pooledObject ) {
            super.release( pooledObject );
        }
    }

}
