/*
 * Represents a group path as an ordered list of group names, optionally paired with the GroupPath
 * it came from. Equality needs both the names and the paired paths to match, while the hash uses
 * only the names, so equal objects still hash alike. Ancestors take a prefix of the names and,
 * when present, the matching level of the paired path.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.formatter.formatter.IXGroupPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended Group Path composed of ordered group Names.
 */
public final class XGroupPath implements IXGroupPath {
    private final List<String> groupNames;
    private final GroupPath groupPath;

    public XGroupPath(List<String> groupNames) {
        this(groupNames, null);
    }
    public XGroupPath(List<String> groupNames, GroupPath groupPath) {
        assert groupNames != null;
        assert groupNames.size() > 0;
        // The list is stored as given, not copied, so later changes to the caller's list change
        // this path too.
        this.groupNames = groupNames;
        this.groupPath = groupPath;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof XGroupPath) {
            XGroupPath path = (XGroupPath) obj;
            if (!EqualsUtil.areEqual(this.groupPath, path.groupPath)) {
                return false;
            }
            return this.groupNames.equals(path.groupNames);
        }
        else {
            return super.equals(obj);
        }

    }

    @Override
    public int hashCode() {
        return 37 * 17 + groupNames.hashCode();
    }
    @Override
    public String toString() {
        if (groupNames.size() == 0) {
            return ""; //$NON-NLS-1$
        }
        // Example: names A and B build A/B/ in the loop, and removing the final character leaves
        // A/B.
        StringBuilder builder = new StringBuilder(20);

        for (String str : groupNames) {
            builder.append(str);
            builder.append("/"); //$NON-NLS-1$
        }

        // Delete the last separator
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public int getDepth() {
        return groupNames.size();
    }

    public GroupPath getOriginalData() {
        return groupPath;
    }

    public IXGroupPath getParent() {
        return getAncestor(getDepth()-1);
    }

   public IXGroupPath getAncestor(int index) {
        // Example with names A, B, C: index 3 or more returns this path, index 2 gives A/B, and
        // index 0 or below gives null, so the parent of a one-name path is null.
        if(getDepth() <= index) {
            return this;
        }
        if (index <=0 ) {
            return null;
        }
        List list = new ArrayList(index);
        for (int i = 0; i < index; i++) {
            list.add(groupNames.get(i));
        }

        GroupPath originalPath = groupPath !=null ?  groupPath.getLevelGroupPath(index):null;
        return new XGroupPath(list, originalPath);
    }
}
