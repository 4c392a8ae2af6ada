package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;

/**
 * This class holds the filter details.
 */
abstract class FilterHolder extends IndexedRequestAction
{
  //----------------------------------
  // Members
  //----------------------------------

  /**
   * The type of filter.
   */
  FilterType filterType = FilterType.record;

  /**
   * The filter text if filter is set.
   */
  String filterText = "";

  String filterName = "";

  /**
   * The filter if any.
   */
  IFilter filter = null;

  //----------------------------------
  // Methods
  //----------------------------------

  /**
   * Sets the filter.
   *
   * @param filterType The filterType.
   * @param filter The filter object.
   */
  void setFilter (FilterType filterType, IFilter filter)
  {
    this.filterType = filterType;
    this.filter = filter;

    if (this.filter != null)
    {
      filterText = this.filter.computeText ();
    }
    else
    {
      // With no filter, filterText becomes null, not the empty string it starts as.
      filterText = null;
    }

    // status follows the filter type, so set both through setFilter rather than assigning
    // filterType directly.
    status = FilterRequestFactory.getFilterRequestCode(this.filterType);
  }
}
