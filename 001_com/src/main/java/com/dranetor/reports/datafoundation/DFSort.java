/*
 * Holds one sort key, a field and its direction, in final fields; DFQuery turns each into a
 * query-engine sort field in list order. The field is not null-checked.
 */
package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFSort;

public class DFSort
  implements IDFSort
{
  private final IField field;
  private final boolean ascending;
  
  public DFSort(IField field, boolean ascending)
  {
    this.field = field;
    this.ascending = ascending;
  }
  
  @Override
  public IField getField()
  {
    return field;
  }
  
  @Override
  public boolean isAscending()
  {
    return ascending;
  }
}
