package com.dranetor.reports.exportinterface2;

/**
 * Groups child entities. A cardinality of -1 means no count rule; otherwise exactly that many
 * children must be present.
 */
public interface IExportPropertyRelation extends IExportPropertyEntity
{
  /**
	 * The type of relation that it is.
	 */
  static enum RelationType {
      /**
       * These constant names are lowercase, so valueOf needs "mutuallyExclusive" or "visualGroup"
       * exactly.
       */
      mutuallyExclusive,
      visualGroup;

      /**
       * Returns a shallow copy of array of enum elements.
       *
       */
      public static RelationType[] copyValues()
      {
          return RelationType.values().clone();
      }
  }

   /**
    * Gets the relation type for this relationship
    */
  RelationType getRelationType();

  /**
	 * How many of the children are required to be present for this relation ship to exist.
	 * @return -1 if there are no cardinality numbers, or an integer to specify how many children must be present
	 *         for this relation to exist.
	 */
  int getCardinality();
}
