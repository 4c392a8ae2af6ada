/*
 * Lists the comparison operators a list-of-values filter can apply.
 */
package com.renrotor.lov;

public enum FilterType
{
  EQUAL_TO,  // =
  BIGGER_THAN,  // >
  LESS_THAN,  // <
  BIGGER_AND_EQUAL_TO,  // >=
  LESS_AND_EQUAL_TO;  // <=
}
