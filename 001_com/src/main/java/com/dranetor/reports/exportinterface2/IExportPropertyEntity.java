package com.dranetor.reports.exportinterface2;

import java.util.List;
import java.util.Locale;

/**
 * getEntityType lets callers branch without instanceof. getChildren returns null for a plain
 * property, so check the entity type before iterating children. getParent is documented as always
 * a relation.
 */
public
interface IExportPropertyEntity
{
  /**
   * This defines whether this object is a property or relation. For efficiency reasons it is a bit more efficient to
   * ask for this information via this method as opposed to doing an "instanceof"
   */
  public enum EntityType {
      PROPERTY,
      RELATION;

      /**
       * Returns a shallow copy of array of enum elements.
       *
       */
      public static EntityType[] copyValues()
      {
          return EntityType.values().clone();
      }
  }

  /**
   * This returns the type of entity we are working with (property or relation)
   */
  EntityType getEntityType();

  /**
   * Gets the parent of this property
   *
   * Contract promises that this will always be a valid relation.
   */
  IExportPropertyEntity getParent();

  /**
   * Gets the children of this property (which will always be null if this is in fact a property and not a relation).
   *
   * Contract promises that this will always return a list of non-null values.
   */
  List<IExportPropertyEntity> getChildren();

  /**
   * Gets the localized display name
   * @param loc The locale
   */
  String getDisplayName(Locale loc);
  
  /**
   * Gets the help description. If length is zero then no description is there.
   * @param loc The locale
   * @return non-null description for the locale passed in
   */
  String getHelpText(Locale loc);

  /**
   * Gets the name of this property
   */
  String getKey();
}
