/*
 * Undoable command that replaces the eight summary info texts of a document. The new values are
 * copied from a SummaryInfo when the command is built. prepare saves the editor's current values,
 * apply writes the new ones, and undo writes the saved ones back. prepare must run before apply,
 * or undo has nothing to restore.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SummaryInfo;
import com.dranetor.reports.common.SummaryInfoEditor;

public class SummaryInfoCommand extends ReportDefinitionCommand {
   /**
    * Each setting has an old value, filled in by prepare, and a new value, filled in by the
    * constructor.
    */
   private String oldTitle;
   private String title;
   private String oldAuthor;
   private String author;
   private String oldSubject;
   private String subject;
   private String oldKeywords;
   private String keywords;
   private String oldComments;
   private String comments;
   private String oldTemplate;
   private String template;
   private String oldLastSavedBy;
   private String lastSavedBy;
   private String oldAppName;
   private String appName;

   private SummaryInfoCommand(ReportDocument reportdocument,
         SummaryInfo summaryInfo) {
      super(reportdocument, "SetSummaryInfoCommand");
      title = summaryInfo.getTitle();
      // A null value becomes an empty string, so apply never passes null. For example, a
      // SummaryInfo without an author clears the document's author.
      if (title == null)
         title = "";
      author = summaryInfo.getAuthor();
      if (author == null)
         author = "";
      subject = summaryInfo.getSubject();
      if (subject == null)
         subject = "";
      keywords = summaryInfo.getKeywords();
      if (keywords == null)
         keywords = "";
      comments = summaryInfo.getComments();
      if (comments == null)
         comments = "";
      template = summaryInfo.getTemplate();
      if (template == null)
         template = "";
      lastSavedBy = summaryInfo.getLastSavedBy();
      if (lastSavedBy == null)
         lastSavedBy = "";
      appName = summaryInfo.getAppName();
      if (appName == null)
         appName = "";
   }

   public static CommandResult create(
         ReportDocument reportdocument,
         SummaryInfo summaryInfo) {
      // Returns null instead of a command when either argument is null.
      if (reportdocument == null || summaryInfo == null)
         return null;
      return new SummaryInfoCommand(reportdocument, summaryInfo);
   }

   @Override
   public void prepare() throws CrystalException {
      // Reads the editor's values as they stand before apply. Calling it after apply would save
      // the new values, and undo would then change nothing.
      SummaryInfoEditor editor = getSummaryInfoEditor();
      oldTitle = editor.getTitle();
      oldAuthor = editor.getAuthor();
      oldSubject = editor.getSubject();
      oldKeywords = editor.getKeywords();
      oldComments = editor.getComments();
      oldTemplate = editor.getTemplate();
      oldLastSavedBy = editor.getLastSavedBy();
      oldAppName = editor.getAppName();
   }

   public void apply() throws CrystalException {
      SummaryInfoEditor editor = getSummaryInfoEditor();
      // All eight fields are set, including those that the SummaryInfo left null.
      editor.setTitle(title);
      editor.setAuthor(author);
      editor.setAppName(appName);
      editor.setSubject(subject);
      editor.setLastSavedBy(lastSavedBy);
      editor.setTemplate(template);
      editor.setKeywords(keywords);
      editor.setComments(comments);
   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   @Override
   public void undo() throws CrystalException {
      SummaryInfoEditor editor = getSummaryInfoEditor();
      // The old values are written back exactly as prepare read them, without turning null into an
      // empty string.
      editor.setTitle(oldTitle);
      editor.setAuthor(oldAuthor);
      editor.setAppName(oldAppName);
      editor.setSubject(oldSubject);
      editor.setLastSavedBy(oldLastSavedBy);
      editor.setTemplate(oldTemplate);
      editor.setKeywords(oldKeywords);
      editor.setComments(oldComments);
   }
}
