/*
 * Defines the exception the query builder throws; each of its four constructors hands its
 * arguments unchanged to the matching CrystalException constructor, and they differ only in
 * whether a cause and substitution values are supplied.
 */
package com.dranetor.reports.queryengine.querybuilder;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/** Base exception class for all QueryBuilder classes to use */
public class QueryBuilderException extends CrystalException {

  /**
   * Simplest form, with neither a wrapped cause nor substitution values.
   */
  public QueryBuilderException(String RCI, String debugInfo,
    CrystalResourcesFactory resourcesFactory, String resourceKey) {
    super(RCI, debugInfo, resourcesFactory, resourceKey);
  }

  /**
   * Keeps the underlying throwable as the cause for chained failures.
   */
  public QueryBuilderException(String RCI, String debugInfo,
    CrystalResourcesFactory resourcesFactory, String resourceKey, Throwable cause) {
    super(RCI, debugInfo, resourcesFactory, resourceKey, cause);
  }

  /**
   * The substitution values are typed Object and are passed on exactly as given.
   */
  public QueryBuilderException(String RCI, String debugInfo,
    CrystalResourcesFactory resourcesFactory, String resourceKey,
    Object substitutionStrings) {
    super(RCI, debugInfo, resourcesFactory, resourceKey, substitutionStrings);
  }

  /**
   * Combines substitution values with a wrapped cause.
   */
  public QueryBuilderException(String RCI, String debugInfo,
    CrystalResourcesFactory resourcesFactory, String resourceKey,
    Object substitutionStrings, Throwable cause) {
    super(RCI, debugInfo, resourcesFactory, resourceKey, substitutionStrings, cause);
  }
}
