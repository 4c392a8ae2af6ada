/*
 * Captures a named sort setup. Each prompt entry contributes its value and its description to two
 * parallel lists at matching indexes. A sort method and a boolean are held in the inner
 * SortDirection.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.PromptValueData;

import java.util.ArrayList;

class SortFieldSet
{
  private String name = "";
  private ArrayList names = new ArrayList();
  private ArrayList types = new ArrayList();
  private SortDirection order = null;

  SortFieldSet(String name, PromptValueList promptList, SortMethod sortMethod, boolean drillDown)
  {
    this.name = name;
    int size = promptList.size();
    for (int x = 0; x < size; x++)
    {
      PromptValueData p = (PromptValueData) promptList.get(x);
      this.names.add(p.getValue());
      this.types.add(p.getDescription());
    }
    this.order = new SortDirection(sortMethod, drillDown);
  }

  String getName()
  {
    return this.name;
  }

  /**
   * Returns the live list, so changes the caller makes show up in this set; getTypes behaves the
   * same way.
   */
  ArrayList getNames()
  {
    return this.names;
  }

  ArrayList getTypes()
  {
    return this.types;
  }

  SortMethod getDirection()
  {
    return this.order.getDirection();
  }

  /**
   * Returns the boolean that was passed to the constructor as drillDown.
   */
  boolean isAscending()
  {
    return this.order.isFlag();
  }

  private class SortDirection
  {
    private SortMethod direction = SortMethod.NO_SORT;
    private boolean flag = false;

    SortDirection(SortMethod direction, boolean flag)
    {
      this.direction = direction;
      this.flag = flag;
    }

    SortMethod getDirection()
    {
      return this.direction;
    }

    boolean isFlag()
    {
      return this.flag;
    }
  }
}
