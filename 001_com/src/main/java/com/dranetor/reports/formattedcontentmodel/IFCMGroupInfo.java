/*
 * Identifies a report group by level and path; the name and name-path getters may throw
 * FieldFetchException, so callers must handle that failure.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;

public interface IFCMGroupInfo
{
    public abstract int getGroupLevel();

    public abstract String getGroupNamePath() throws FieldFetchException;

    public abstract String getGroupName() throws FieldFetchException;

    public abstract GroupPath getGroupPath();
}
