/*
 * A report element bound to a single cell value that can be written to and rebuilt from a record
 * archive, together with a size and an index. The public constructor requires a non-null value
 * source and attaches to a non-null parent. readObject builds a bare instance with the private
 * constructor and fills it through readContent, which reads the same sequence writeContent writes:
 * base content, field definition, size, index, base state, then an empty closing record.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ReportEvent;
import com.dranetor.reports.common.ReportEventHandler;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * A report object showing a BLOB field.
 */
public class BlobFieldDefinition extends FormattedElement implements ReportEventHandler {

   private CellValue valueSource = null;
   /**
    * Callers of createDefaultRecord receive this same instance. readContent replaces it.
    */
   private TwipSize size = new TwipSize(1440, 1440);
   private int index = 0;
   /**
    * Leaves valueSource null. readObject relies on readContent to set it afterwards.
    */
   private BlobFieldDefinition(ObjectSource parent) {
      super(parent);
   }

   public BlobFieldDefinition(ObjectSource parent, CellValue valueSource) {
      this(parent);

      // A null source is rejected before anything is stored or attached.
      if (valueSource == null) {
         throw new NullPointerException();
      }

      setValueSource(valueSource);

      // Attaching happens only after the source is set. A null parent leaves the element detached.
      if (parent != null) {
         attachToParent();
      }
   }

   protected String getTypeName() {
      if (ReportObject2.isUnsupported()) {
         return "Field";
      } else {
         return LayoutElement.toSafeIdentifier(valueSource);
      }
   }

   protected int getObjectKind() {
      return 1;
   }

   boolean isGroupObject() {
      return true;
   }

   public boolean isHyperlinked() {
      return true;
   }

   public void handleEvent(Object source, ReportEvent event, Object condition) {
   }


   public TwipSize createDefaultRecord() {
      return size;
   }

   public CellValue getFieldDefinition() {
      return valueSource;
   }

   void setValueSource(CellValue valueSource) {
      // The stored source is whatever swapFieldRefs returns from the old source, the new one and
      // this element, not necessarily the argument.
      this.valueSource = CellValue.swapFieldRefs(this.valueSource, valueSource, this);

   }

   void writeContent(ITslvOutputRecordArchive ream, ObjectSectionFormatter formatMgr) throws ReportException, ArchiveException {
      // The fields below must stay in the same order as in readContent, or reading will misalign.
      ream.startRecord(177, 1792, 1);

      super.writeContent(ream, formatMgr);

      formatMgr.getFieldManager().writeFieldDefinition(valueSource, ream);
      size.store(ream);
      ream.storeInt32(index);
      ream.endRecord();
      // Base state is written after record 177 is closed, so it lies outside that record.
      super.writeState(ream, formatMgr);
      afterWrite();
      // An empty record 178 ends the object. readContent consumes it with loadRecord.
      ream.startRecord(178, 1792, 0);

      ream.endRecord();
   }

   static ReportObject2 readObject(ITslvInputRecordArchive ream, ObjectSectionFormatter formatMgr, ObjectSource parent)
         throws ReportException, ArchiveException {
      BlobFieldDefinition objOut = new BlobFieldDefinition(parent);
      objOut.readContent(ream, formatMgr);

      return objOut;
   }

   void readContent(ITslvInputRecordArchive ream, ObjectSectionFormatter formatMgr) throws ReportException, ArchiveException {
      super.readContent(ream, formatMgr);

      setValueSource(formatMgr.getFieldManager().readFieldDefinition(ream));
      size = TwipSize.Load(ream);
      index = ream.loadInt32();
      // Skips any data left in the record after the index, so extra trailing bytes are tolerated.
      ream.skipRestOfRecord();
      super.readState(ream, formatMgr, this.getSectionRef());
      afterRead(formatMgr.getOwner());
      ream.loadRecord(178, 1792, 101);
      ream.skipRestOfRecord();
   }

   /** Returns <code>true</code> if and only if field definition is selectable. */
   public boolean isSelectable() {
      return valueSource != null && valueSource.isSelectable();
   }

   /** Returns the object's name, falling back to the localized BLOB caption. */
   public String getObjectName() {
      String objectName = super.getObjectName();
      // A null or empty name falls back to the localized caption, which is also saved as the
      // alternate name.
      if (objectName != null && objectName.length() > 0) {
         return objectName;
      }

      objectName = getLocalizedString("BLOBCAPITAL");
      setAlternateName(objectName);
      return objectName;
   }

   public void collectReferences(Set referents, ReportOptions options) {
      super.collectReferences(referents, options);
      // Adds fields referenced by the value source to whatever the base class collected.
      CellValue.collectFields(valueSource, referents, options);
   }

   /** Hook called after the object has been written. */
   void afterWrite() {
   }

   /** Hook called after the object has been read. */
   void afterRead(ReportDocument2 doc) {
   }
}
