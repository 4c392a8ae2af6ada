/*
 * Records where a page of formatted output starts: the first data position, the formatter object
 * state and the group path, and it serves as the start info for horizontal level 1 itself. Start
 * infos for further horizontal levels are kept in a map sorted by level. findStartInfo turns a
 * requested page number into one of these entries, clamps the request to pageCount once a count is
 * set, and falls back to the nearest lower level.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectState;

import java.util.SortedMap;
import java.util.TreeMap;

final class PageStartIndex implements IPageStartInfo {
    private final DataPosition position;
    private final FormattedObjectState objectState;
    private final GroupPath groupPath;
    /**
     * Keyed by horizontal level. Level 1 is never stored here because this object answers for it
     * directly.
     */
    private final SortedMap<Integer, HorizontalPageStartInfo> startInfos = new TreeMap();
    private int pageCount = 0;
    private int pageIndex = 0;
    private TwipSize size = TwipSize.ZERO_SIZE;

    public PageStartIndex(DataPosition firstPosition, FormattedObjectState objectState, GroupPath groupPath) {
        this.position = firstPosition;
        this.objectState = objectState;
        this.groupPath = groupPath;
    }

    public DataPosition getPosition() {
        return this.position;
    }

    @Override
    public int getPageNumber() {
        // Record numbers start at zero here, so record 0 gives page 1 and record 4 gives page 5.
        return this.position.getRecordNumber() + 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    public FormattedObjectState getObjectState() {
        return this.objectState;
    }

    @Override
    public FormattedObjectState getFallback() {
        return null;
    }

    @Override
    public GroupPath getGroupPath() {
        return this.groupPath;
    }

    public PageStartIndex getSelf() {
        return this;
    }

    /**
     * Replaces any earlier entry for the same level. Level 1 is rejected because getStartInfo and
     * findStartInfo answer it with this object.
     */
    public void addStartInfo(HorizontalPageStartIndex info) {
        assert info != null;
        assert info.getLevel() != 1;
        ((SortedMap) this.startInfos).put(Integer.valueOf(info.getLevel()), info);
    }

    /**
     * Returns null for a level above 1 that was never added.
     */
    public IPageStartInfo getStartInfo(int hLevel) {
        if (hLevel == 1) {
            return this;
        }
        return (IPageStartInfo) this.startInfos.get(Integer.valueOf(hLevel));
    }

    /**
     * Example: with pageCount 5 and entries for levels 2 and 4, a request for page 7 is clamped to
     * 5 and has no exact entry, so headMap(5) gives the entry for level 4. Without a page limit, a
     * request for page 3 returns the entry for level 2.
     */
    public IPageStartInfo findStartInfo(int pageNumber) {
        if (pageNumber == 1) {
            return this;
        }
        if (isLimited()) {
            if (this.pageCount == 1) {
                return this;
            }
            if (pageNumber > this.pageCount) {
                pageNumber = this.pageCount;
            }
        }
        // With no extra levels recorded, every page resolves to this object.
        if (this.startInfos.isEmpty() || pageNumber == 1) {
            return this;
        }
        IPageStartInfo exact = getStartInfo(pageNumber);
        if (exact != null) {
            return exact;
        }
        // fall back to the closest start info before the requested page
        SortedMap<Integer, HorizontalPageStartInfo> subMap = this.startInfos.headMap(Integer.valueOf(pageNumber));
        // Every recorded level is at or above the request, as for page 0 or a negative number, so
        // the level 1 info is used.
        if (subMap.isEmpty()) {
            return this;
        }
        Integer lastId = subMap.lastKey();
        assert lastId != null;
        IPageStartInfo nearest = (IPageStartInfo) subMap.get(lastId);
        return nearest;
    }

    /**
     * A page count of zero means no limit has been set, and findStartInfo then skips clamping.
     */
    public boolean isLimited() {
        return this.pageCount > 0;
    }

    @Override
    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int count) {
        this.pageCount = count;
    }

    @Override
    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public TwipSize getSize() {
        return this.size;
    }

    public void setSize(TwipSize size) {
        this.size = size;
    }
}
