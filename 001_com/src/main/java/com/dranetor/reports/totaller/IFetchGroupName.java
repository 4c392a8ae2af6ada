/*
 * Declares index-based forms of the two group-name lookups, fetch and fetchOrDefault, taking the
 * same group and top-N arguments as FetchGroupNameHelper.
 */
package com.dranetor.reports.totaller;

import com.torvevia.reports.dpom.IGroupOptions;
import com.dranetor.reports.common.value.FormulaValue;

public interface IFetchGroupName {
    FormulaValue fetch(int index, IGroupOptions group, boolean topNGroup) throws TotallerException;

    FormulaValue fetchOrDefault(int index, IGroupOptions group, boolean topNGroup) throws TotallerException;
}
