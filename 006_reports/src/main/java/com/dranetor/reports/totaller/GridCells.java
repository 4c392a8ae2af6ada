/*
 * Declares resolving the name of a group from a group-name field and a group number.
 */
package com.dranetor.reports.totaller;

import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;

public interface GridCells {
    String resolveName(GroupNameFieldDefinition ge, int _gn) throws TotallerException;
}
