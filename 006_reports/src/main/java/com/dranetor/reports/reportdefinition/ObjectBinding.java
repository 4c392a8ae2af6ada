/*
 * Ties one field definition to a sort order and keeps that tie in step when the field goes away.
 * Every change of the linked field passes through linkTo, which hands the old field, the new field
 * and this binding to FieldDefinition2.replaceField. handleEvent reacts to a DETACHED event from
 * the linked field by unlinking and then raising DETACHED from the binding itself. Bindings are
 * stored in two shapes: writeTo and readFrom use a framed record with tag 41, while
 * writeToDocument and readFromDocument write only the field reference and order code inside a
 * report document. Every reader builds its result through the public constructor, so the field is
 * relinked through linkTo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EventSource;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.Set;

public class ObjectBinding extends EventSource implements ReportSerializable {
   /**
    * The bound field, or null when unlinked; this class changes it only through linkTo.
    */
   FieldDefinition2 linkedObject = null;
   SortOrder kind = SortOrder.ASCENDING;

   /**
    * Leaves the binding unlinked with ascending order.
    */
   private ObjectBinding() {
   }

   public ObjectBinding(FieldDefinition2 field, SortOrder order) {
      this.linkTo(field);
      this.kind = order;
   }

   /**
    * Links the other binding's field again through linkTo rather than copying the reference, so
    * the copy goes through replaceField with itself as owner.
    */
   public ObjectBinding(ObjectBinding other) {
      this(other.linkedObject, other.kind);
   }

   /**
    * Fields are compared by identity, so bindings to two distinct but equal field objects are not
    * equal.
    */
   public boolean equals(Object other) {
      if (other != null && this.getClass() == other.getClass()) {
         ObjectBinding binding = (ObjectBinding)other;
         return this.kind == binding.kind && this.linkedObject == binding.linkedObject;
      } else {
         return false;
      }
   }

   /**
    * The order's hash plus 31 times the field's hash; an unlinked binding hashes as its order
    * alone.
    */
   public int hashCode() {
      int hash = this.kind.hashCode();
      if (this.linkedObject != null) {
         hash += 31 * this.linkedObject.hashCode();
      }

      return hash;
   }

   public void unlink() {
      this.linkTo(null);
   }

   public void handleEvent(Object source, ObjectKey key, Object argument) {
      // the linked field went away: drop the link and pass the event on
      if (key == ObjectKey.DETACHED && source == this.linkedObject) {
         this.linkTo(null);
         this.raise(ObjectKey.DETACHED);
      }

   }

   public FieldDefinition2 getLinkedObject() {
      return this.linkedObject;
   }

   void linkTo(FieldDefinition2 field) {
      // The value returned by replaceField, not the argument, becomes the stored link.
      this.linkedObject = FieldDefinition2.replaceField(this.linkedObject, field, this);
   }

   public SortOrder getKind() {
      return this.kind;
   }

   void setKind(SortOrder order) {
      this.kind = order;
   }

   public void collectFields(Set fields, DependencyCollector collector) {
      FieldDefinition2.collectField(this.linkedObject, fields, collector);
   }

   /**
    * Layout is a field reference followed by the order code as one unsigned byte; readFrom must
    * read them in the same order.
    */
   public void writeTo(ITslvOutputRecordArchive writer, FieldCollection collection) throws ReportException, ArchiveException {
      writer.startRecord(41, ReportVersion.DEFAULT_VERSION.getValue(), 1);
      collection.getDefinitionRoot().writeFieldRef(this.linkedObject, writer);
      writer.storeInt8u(this.kind.getCode());
      writer.endRecord();
   }

   public static ObjectBinding readFrom(ITslvInputRecordArchive reader, FieldCollection collection) throws ReportException, ArchiveException {
      reader.loadRecord(41, ReportVersion.DEFAULT_VERSION.getValue(), 2);
      FieldDefinition2 field = collection.getDefinitionRoot().readFieldRef(reader);
      SortOrder order = SortOrder.fromCode(reader.loadInt8u());
      // Skipping the rest lets a record that carries extra trailing data still load.
      reader.skipRestOfRecord();
      return new ObjectBinding(field, order);
   }

   /**
    * Writes no record frame of its own, so the caller must already be inside a record.
    */
   public void writeToDocument(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException {
      ((AttributeCodec)document.getDefinitionRoot()).writeFieldRef(this.linkedObject, writer);
      writer.storeInt8u(this.kind.getCode());
   }

   public static ObjectBinding readFromDocument(ITslvInputRecordArchive reader, ReportDocument2 document) throws ReportException, ArchiveException {
      FieldDefinition2 field = ((AttributeCodec)document.getDefinitionRoot()).readFieldRef(reader);
      SortOrder order = SortOrder.fromCode(reader.loadInt8u());
      return new ObjectBinding(field, order);
   }
}
