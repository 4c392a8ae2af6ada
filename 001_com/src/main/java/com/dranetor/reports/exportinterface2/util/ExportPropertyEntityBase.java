package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportPropertyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Common part of the properties and relations read from a format resource: the kind, the parent,
 * the children in the order they were added, the labels and the processing instructions. Two
 * entities are equal when kind, key and children are equal.
 */
abstract class ExportPropertyEntityBase extends AbstractLabelContainer implements IExportPropertyEntity
{
   ExportPropertyEntityBase(final EntityType i_type, final IExportPropertyEntity i_parent)
   {
      this.entityType = i_type;
      this.parent = i_parent;
   }

   @Override
   public EntityType getEntityType()
   {
      return this.entityType;
   }

   @Override
   public IExportPropertyEntity getParent()
   {
      return this.parent;
   }

   @Override
   public List<IExportPropertyEntity> getChildren()
   {
      return Collections.unmodifiableList(this.children);
   }

   void addChild(final IExportPropertyEntity i_child)
   {
      this.children.add(i_child);
   }

   @Override
   public String getDisplayName(final Locale i_locale)
   {
      return getLabel(i_locale);
   }

   @Override
   public String getHelpText(final Locale i_locale)
   {
      return getDescription(i_locale);
   }

   /**
    * A relation has no key of its own and answers null.
    */
   @Override
   public String getKey()
   {
      return null;
   }

   String getProcessingInstructions()
   {
      return this.processingInstructions;
   }

   void setProcessingInstructions(final String i_instructions)
   {
      this.processingInstructions = i_instructions;
   }

   @Override
   public boolean equals(final Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (!(o instanceof ExportPropertyEntityBase))
      {
         return false;
      }
      final ExportPropertyEntityBase other = (ExportPropertyEntityBase)o;
      return this.entityType == other.entityType
         && (null == getKey() ? null == other.getKey() : getKey().equals(other.getKey()))
         && this.children.equals(other.children);
   }

   @Override
   public int hashCode()
   {
      int result = this.entityType.hashCode();
      result = 37 * result + (null == getKey() ? 0 : getKey().hashCode());
      return 37 * result + this.children.hashCode();
   }

   @Override
   public String toString()
   {
      return this.entityType.toString() + ((null != getKey()) ? "(" + getKey() + ")" : "");
   }

   private final EntityType entityType;
   private final IExportPropertyEntity parent;
   private final List<IExportPropertyEntity> children = new ArrayList<IExportPropertyEntity>();
   private String processingInstructions = "";
}
