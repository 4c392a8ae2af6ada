/*
 * Relation node in the export property tree: an entity of type RELATION that groups child entities
 * under a RelationType and records the index of an initial choice among them.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportPropertyEntity;
import com.dranetor.reports.exportinterface2.IExportPropertyRelation;

class ExportPropertyRelationImpl extends ExportPropertyEntityBase implements IExportPropertyRelation
{
   ExportPropertyRelationImpl(final RelationType i_relationType)
   {
      this(i_relationType, null);
   }

   ExportPropertyRelationImpl(final RelationType i_type,
                              final IExportPropertyEntity i_parent)
   {
      // The initial choice starts at 0 and is set later through setInitialChoice.
      super(IExportPropertyEntity.EntityType.RELATION, i_parent);
      this.relationType = i_type;
      this.relationLevel = 0;
   }

   @Override
   public boolean equals(Object o)
   {
      if (!super.equals(o))
      {
         return false;
      }
      if (getClass() != o.getClass())
      {
         return false;
      }
      // Equality adds the relation type to whatever the base class compares, and hashCode mixes
      // the type in the same way.
      return this.relationType.equals(((ExportPropertyRelationImpl)o).relationType);
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // For example, a base hash of 5 and a type hash of 2 give 37*5+2 = 187.
      result = 37 * result + this.relationType.hashCode();
      return result;
   }

   @Override
   public RelationType getRelationType()
   {
      return this.relationType;
   }

   /**
    * The number of entities this relation holds.
    */
   @Override
   public int getCardinality()
   {
      // Counts direct children only, so a nested relation counts as one.
      return getChildren().size();
   }

   /**
    * The index of the child a mutually exclusive relation starts with.
    */
   int getInitialChoice()
   {
      return this.relationLevel;
   }

   void setInitialChoice(final int i_level)
   {
      // The value is not checked against the child count, so any int is stored.
      this.relationLevel = i_level;
   }

   @Override
   public String toString()
   {
      return super.toString() + "[" + this.relationType.toString() + "]";
   }

   private final RelationType relationType;
   private int relationLevel;
}
