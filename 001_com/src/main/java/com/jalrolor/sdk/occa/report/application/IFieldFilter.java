package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.IField;

/**
 * The Client Application uses this interface to filter a collection of fields.
 * 
 */
public interface IFieldFilter 
{
  /**
   * Client Application implements this method to determine if a Field Object should be accepted.
   * 
   *@param field the field to check
   */
  boolean accept(IField field);
}
