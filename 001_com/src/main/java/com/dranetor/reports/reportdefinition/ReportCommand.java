package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonCommand;
import com.dranetor.reports.common.NotImplementedException;

import org.apache.log4j.Priority;
import org.apache.logging.log4j.Level;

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
   /**
    * The same level for subclasses that log through a log4j 2 Logger: logLevel for perform and
    * undo, commandLogLevel for the creation of a command.
    */
   protected static final Level logLevel = Level.INFO;
   protected static final Level commandLogLevel = Level.INFO;
   /**
    * The same level under the names other subclasses log with.
    */
   protected static final Level LOG_LEVEL = logLevel;
   protected static final Level COMMAND_LOG_LEVEL = commandLogLevel;
   protected static final Level TRACE_LEVEL = commandLogLevel;
   protected static final Level commandsLevel = commandLogLevel;
   protected static final Level debugLevel = logLevel;

   protected ReportCommand(ReportDocument document, String name) {
      super(name);
      this.document = document;
   }

   protected int getSectionIndex(Section section) {
      int index = this.getDocumentModel().getSectionIndex(section);
      // This is checked by assert only. With assertions disabled, a -1 from indexOfSection is
      // returned to the caller.
      assert index != -1;
      return index;
   }

   protected Section getSection(int index) {
      assert index != -1;
      return this.getDocumentModel().getSections().get(index);
   }

   /**
    * The section index and section lookups under the names the subclasses call.
    */
   protected int indexOf(Section section) {
      return getSectionIndex(section);
   }

   protected int indexOfSection(Section section) {
      return getSectionIndex(section);
   }

   protected Section sectionAt(int index) {
      return getSection(index);
   }

   protected Section findSection(int index) {
      return getSection(index);
   }

   protected Section getSectionByIndex(int index) {
      return getSection(index);
   }

   protected ReportDefinitionModel getDocumentModel() {
      return this.document.getReportDefinition();
   }

   protected ReportDocument getDocument() {
      return this.document;
   }

   protected ReportDocument getReportDocument() {
      return this.document;
   }

   /**
    * @return the name the command was created with; it is also its description.
    */
   protected String getCommandName() {
      return getDescription();
   }

   /**
    * @return the report definition of the document, under the names the subclasses call.
    */
   protected ReportDefinitionModel getReportDefinition() {
      return this.document.getReportDefinition();
   }

   protected ReportDefinitionModel getReportDefinitionModel() {
      return this.document.getReportDefinition();
   }

   protected ReportDefinitionModel getDefinitionModel() {
      return this.document.getReportDefinition();
   }

   protected ReportDefinitionModel getModel() {
      return this.document.getReportDefinition();
   }

   protected ReportObjectReference getReference(ReportObject object) {
      assert object != null;
      return this.getDocumentModel().createReference(object);
   }

   protected ReportObject getObject(ReportObjectReference reference) {
      return this.getDocumentModel().resolveReference(reference);
   }

   /**
    * The command manager calls setup before perform; the commands of this package prepare their
    * work in prepare.
    */
   @Override
   protected void setup() {
      prepareLinks();
      prepare();
   }

   protected void prepare() {
   }

   /**
    * The command manager calls perform; most commands of this package write their work in execute,
    * the others override perform itself.
    */
   @Override
   protected void perform() {
      execute();
      applyFieldIds();
   }

   protected void execute() {
      throw new NotImplementedException("JRC00000011");
   }

   /**
    * Whether the command has what it needs to run; commands that check their inputs say so here.
    */
   public boolean isReady() {
      return true;
   }

   @Override
   protected void redo() {
      super.redo();
      restoreFieldLinks();
   }

   /**
    * Called when the command is kept on the undo stack for good.
    */
   protected void commit() {
   }

   @Override
   protected void undo() {
      super.undo();
      restoreLinks();
   }

   /**
    * Runs the command directly (as a part of another command): prepare, then execute.
    */
   protected void prepareAndExecute() {
      prepare();
      execute();
   }

   /**
    * Builds what the command needs (e.g. its sub-commands) before it executes.
    */
   protected void initialize() {
   }

   /**
    * Subreport-link commands take a snapshot of the links they may change before they first run.
    */
   protected void prepareLinks() {
   }

   public boolean isLinkCommand() {
      return false;
   }

   /**
    * After the command ran: links to the fields the command targets.
    */
   protected void applyFieldIds() {
   }

   /**
    * After an undo: the links as they were before the command.
    */
   protected void restoreLinks() {
   }

   /**
    * After a redo: the field links the command made.
    */
   protected void restoreFieldLinks() {
   }

   /**
    * The command stack calls cleanup when it purges the command; the commands of this package drop
    * what they hold for undo in release.
    */
   @Override
   protected void cleanup() {
      release();
   }

   /**
    * Called when the command leaves the undo stack; a command drops what it holds for undo here.
    */
   void release() {
   }

}
