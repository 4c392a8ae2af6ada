package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

import java.util.Set;

/**
 * BurstingField references a field definition and tracks the size of its value.
 */
public class BurstingField extends CDObjectWithDependencies
   implements IDependeeChangedListener
{

   /**
    * Held through FieldDefinition.changeReference, so this object is registered as a dependent of
    * the field it currently references.
    */
   private FieldDefinition fieldDefinition = null;
   /**
    * Value size is 8 for dateTime fields and 0 for all other types, and is recomputed whenever the
    * field or its value type changes.
    */
   private int valueSize = 0;

   /**
    * Only used by readFrom, which fills the field in from the archive straight away.
    */
   private BurstingField ()
   {
   }


   void clearField()
   {
      setFieldDefinition(null);
   }

    BurstingField (FieldDefinition fd)
    {
      setFieldDefinition(fd);
   }


   BurstingField (BurstingField burstingField)
   {
      setFieldDefinition(burstingField.fieldDefinition);
      // Copied directly rather than recomputed, so the copy keeps the source's size even if the
      // field's type has changed since.
      valueSize = burstingField.valueSize;
   }

   /**
    * Creates a bursting field for the given field definition
    * @param fd the field definition to use at runtime to hold the value
    * @return the new bursting field
    */
   static public BurstingField create(FieldDefinition fd)
   {
      return new BurstingField(fd);
   }

   /**
    * Callback from a field definition to notify us that a certain
    * field we are listening to has changed in a certain manner
    *
    * @param source the field that we are listening to
    * @param cType the kind of change
    * @param oProperty (ignored in this implementation)
    */
   public void dependeeChanged(Object source,
                                 ChangeType cType,
                                 Object oProperty)
   {
      // On deletion the reference is dropped before dependents are told, so they see this field
      // already cleared.
      if ( cType == ChangeType.toBeDeleted && source == fieldDefinition)
      {
         // this bursting field is referencing a field definition that is to be
         // deleted.  Set our reference to the field definition to null
         this.setFieldDefinition(null);
         notifyChanged(ChangeType.toBeDeleted);
      }
      else if (cType == ChangeType.changeValueType &&
               source == fieldDefinition)
      {
         // still referencing a valid field definition but
         // the value type of that field definition is changing
         // update this class to describe that new field definition
         if (this.fieldDefinition.getValueType() ==  ValueType.dateTime)
         {
            this.valueSize = 8;
         }
         else
         {
            this.valueSize = 0;
         }
      }
   }


   public FieldDefinition getFieldDefinition()
   {
      return fieldDefinition;
   }


   public int getValueSize()
   {
      return valueSize;
   }

   public void setFieldDefinition(FieldDefinition fd)
   {
      // swapDependee moves the dependency registration from the old definition to the new one
      // and returns the reference to keep.
      fieldDefinition = FieldDefinition.swapDependee(fieldDefinition, fd,
                                                                   this);
      // Setting null leaves valueSize at its previous value rather than resetting it to 0.
      if (null != fd)
      {
         if ((fieldDefinition).getValueType() == ValueType.dateTime)
         {
            valueSize = 8;
         }
         else
         {
            valueSize = 0;
         }
      }
   }


   @Override
   public boolean equals(Object o)
   {
      if (o == null || o.getClass() != this.getClass())
      {
         return false;
      }
      BurstingField or = (BurstingField)o;

      // Equality compares only the field definition; valueSize is not part of it, even though
      // hashCode includes it.
      if (fieldDefinition == null &&
          or.fieldDefinition == null )
      {
         return true;
      }

      if (fieldDefinition == null &&
          or.fieldDefinition != null ||
          fieldDefinition != null &&
          or.fieldDefinition == null)
      {
         return false;
      }

      if (!fieldDefinition.equals(or.fieldDefinition))
      {
         return false;
      }

      return true;
   }


   @Override
   public int hashCode()
   {
      int hashCode = 17;

      hashCode = 37 * hashCode + valueSize;
      if (fieldDefinition != null)
      {
         hashCode = 37 * hashCode + fieldDefinition.hashCode();
      }
      return hashCode;
   }


   /**
    * Save this bursting field record to the output archive
    *
    * @param out the output archive to use to save the bursting field record
    * @exception SaveLoadException thrown if there is a save load problem
    * @exception ArchiveException thrown if there is an archive problem
    */
   void save(ITslvOutputRecordArchive out)
      throws SaveLoadException,
             ArchiveException
   {
      out.startRecord(0x231F, 0xc00, 1);
      // Needs a non-null fieldDefinition; a field cleared by deletion cannot be saved.
      this.fieldDefinition.getFieldManager().saveFieldReference(this.fieldDefinition, out);
      out.endRecord();
   }

   /**
    * Load this bursting field from the input archive using the supplied
    * field definition registry
    *
    * @param in the archive with the bursting field record
    * @param fdRegistry the field definition registry
    * @exception SaveLoadException thrown if there is a save load problem
    * @exception ArchiveException thrown if there is an archive problem
    */
   void load(ITslvInputRecordArchive in, FieldManagerBase fdRegistry)
      throws SaveLoadException,
             ArchiveException
   {
      // read the field record
      in.loadNextRecord(0x231F, 0xc00, 8003);
      // The registry turns the stored reference back into a definition, which also registers this
      // object as its dependent.
      this.setFieldDefinition(fdRegistry.loadFieldReference(in));
      in.skipRestOfRecord();
   }


   /**
    * Return the bursting field read from the input archive using the supplied
    * field definition registry
    *
    * @param in the archive with the bursting field record
    * @param fieldDefRegistry the field definition registry
    * @return the new bursting field
    * @exception SaveLoadException thrown if there is a save load problem
    * @exception ArchiveException thrown if there is an archive problem
    */
   static BurstingField readFrom(ITslvInputRecordArchive in,
                                     FieldManagerBase fieldDefRegistry)
      throws SaveLoadException,
             ArchiveException
   {
      BurstingField burstingField = new BurstingField();
      burstingField.load(in, fieldDefRegistry);
      return burstingField;
   }

   void collectDependencies(Set<FieldDefinition> dependencyList,
                            DependencyFieldSetOptions dependencyFieldSetOptions)
   {
      FieldDefinition.addDependencies(this.fieldDefinition, dependencyList, dependencyFieldSetOptions);
   }
}
