/*
 * Holds the filter state shared by filter commands; setFilter stores the type and filter, caches
 * the filter's computed text and derives the action type code from the filter type.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;

/**
 * Base class for reorder commands that act on a filter.
 */
abstract class FilterCommandState extends ReorderCommand
{

   FilterType filterType   = FilterType.record;
   String     filterText   = "";
   String     displayName = "";
   IFilter    filter      = null;
   boolean    isSet       = false;


   void setFilter(FilterType type, IFilter newFilter)
   {
      filterType = type;
      filter = newFilter;
      // A null filter leaves the cached text null, not empty.
      filterText = filter != null ? filter.computeText()
                                  : null;
      this.type = FilterRequestFactory.getFilterCode(filterType);
   }
}
