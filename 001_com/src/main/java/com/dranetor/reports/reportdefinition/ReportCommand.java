package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonCommand;

import org.apache.log4j.Priority;

/**
 * Base for commands that act on one ReportDocument. The document is fixed at construction and
 * reached through getDocument and getDocumentModel.
 */
public abstract class ReportCommand extends CommonCommand {
   private final ReportDocument document;
   protected static final String className = "com.dranetor.reports.reportdefinition.ReportCommand";
   /**
    * Subclasses log creation, execute and undo at this priority.
    */
   protected static final Priority infoPriority = Priority.INFO;

   protected ReportCommand(ReportDocument document, String name) {
      super(name);
      this.document = document;
   }

   protected int getSectionIndex(Section section) {
      int index = this.document.getEngine().indexOfSection(section);
      // This is checked by assert only. With assertions disabled, a -1 from indexOfSection is
      // returned to the caller.
      assert index != -1;
      return index;
   }

   protected Section getSection(int index) {
      assert index != -1;
      return (Section)this.document.getEngine().getSections().get(index);
   }

   protected ReportDefinition2 getDocumentModel() {
      return this.document.getEngine();
   }

   protected ReportDocument getDocument() {
      return this.document;
   }

   protected ReportObjectReference getReference(ReportObject object) {
      assert object != null;
      return this.getDocumentModel().getReportObjectReference(object);
   }

   protected ReportObject getObject(ReportObjectReference reference) {
      return this.getDocumentModel().resolveReportObject(reference);
   }

   @Override
   protected void redo() {
      super.redo();
   }

   @Override
   protected void commit() {
      super.commit();
   }

   @Override
   protected abstract void execute();

   @Override
   protected void undo() {
      super.undo();
   }

   @Override
   protected void release() {
      super.release();
   }

}
