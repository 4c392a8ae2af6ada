/*
 * Rowset kinds, with copyValues returning a new array of all three constants.
 */
package com.renrotor.lov;

public enum RowsetType
{
   ROWSET_TYPE_UNKNOWN,
   ROWSET_TYPE_FORWARD_ONLY,
   ROWSET_TYPE_BACKWARDABLE;
   
   public static RowsetType[] copyValues()
   {
      return values().clone();
   }
}
