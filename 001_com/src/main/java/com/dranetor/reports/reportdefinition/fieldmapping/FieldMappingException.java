/*
 * Extends the base exception with the list of fields that could not be resolved. The two
 * constructors that take a list store it, and the two that take a nested Throwable store null.
 * hasNoFieldList therefore tells which kind of constructor built the exception.
 */
package com.dranetor.reports.reportdefinition.fieldmapping;

import com.torvevia.reports.datamodel.IDFField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.List;

public class FieldMappingException extends CrystalException
{
  /**
   * Stored as passed in, so later changes to the caller's list are visible here; null for the
   * constructors that take a nested cause.
   */
  private final List<? extends IDFField> unresolvedFields;

  public FieldMappingException(String messageKey, String urlLocationKey, CrystalResourcesFactory resourceFactory,
                               String resourceID, List<? extends IDFField> unresolvedFields)
  {
    super(messageKey, urlLocationKey, resourceFactory, resourceID);
    this.unresolvedFields = unresolvedFields;
  }

  public FieldMappingException(String messageKey, String urlLocationKey, CrystalResourcesFactory resourceFactory, 
                               String resourceID, Object substitute, List<? extends IDFField> unresolvedFields)
  {
    super(messageKey, urlLocationKey, resourceFactory, resourceID, substitute);
    this.unresolvedFields = unresolvedFields;
  }

  public FieldMappingException(String messageKey, String urlLocationKey,CrystalResourcesFactory resourceFactory,
                               String resourceID, Throwable nested)
  {
    super(messageKey, urlLocationKey, resourceFactory, resourceID, nested);
    this.unresolvedFields = null;
  }

  public FieldMappingException(String messageKey, String urlLocationKey,CrystalResourcesFactory resourceFactory,
                               String resourceID, Object substitute, Throwable nested)
  {
    super(messageKey, urlLocationKey, resourceFactory, resourceID, substitute, nested);
    this.unresolvedFields = null;
  }

  public List<? extends IDFField> getUnresolvedFields()
  {
    return unresolvedFields;
  }

  /**
   * True for the nested-cause constructors, and also when a null list was given to the others.
   */
  public boolean hasNoFieldList()
  {
    return unresolvedFields == null;
  }
}
