/*
 * A table that also lists parameters and finds one by name.
 */
package com.torvevia.reports.datamodel;

import java.util.Collection;

public interface IDFParameterizedTable extends IDFTable {
    Collection<? extends IDFParameter> getParameters();

    IDFParameter getParameter(String name);
}
