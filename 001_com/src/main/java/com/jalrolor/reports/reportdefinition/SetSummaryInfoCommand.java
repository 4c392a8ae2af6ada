/*
 * Undoable command that replaces a report document's summary information (title, author, dates,
 * counts, thumbnail and similar) with the values of a DocumentSummaryInfo. The constructor copies
 * each value into a field of its own. It replaces a null string with an empty string and a null
 * date with the current time, so redo never writes null for those fields. prepare saves the
 * current values, some through the document's own getters and the rest through its summary-info
 * object. redo and undo write the new or saved values back through the same two routes. describe
 * formats the input only for the creation log.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.Document;
import com.jalrolor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetSummaryInfoCommand extends ReportCommand
{
    /**
     * Expects a non-null newSummaryInfo; create checks this before calling.
     */
    private SetSummaryInfoCommand(ReportDocument reportDocument, DocumentSummaryInfo newSummaryInfo)
    {
        super(reportDocument, "SetSummaryInfoCommand");

        // copy the input data
        this.newTitle = newSummaryInfo.getTitle();
        // Example: an input with no title stores an empty string here, so redo passes an empty
        // string rather than null to setTitle.
        if (this.newTitle == null) {
                this.newTitle = "";
        }

        this.newComments = newSummaryInfo.getComments();
        if (this.newComments == null) {
                this.newComments = "";
        }

        this.newAuthor = newSummaryInfo.getAuthor();
        if (this.newAuthor == null) {
                this.newAuthor = "";
        }

        this.newSubject = newSummaryInfo.getSubject();
        if (this.newSubject == null) {
                this.newSubject = "";
        }

        this.newKeywords = newSummaryInfo.getKeywords();
        if (this.newKeywords == null) {
                this.newKeywords = "";
        }

        this.newCreateDate = newSummaryInfo.getCreated();
        if (this.newCreateDate == null) {
                // A missing creation date becomes the time the command is built, not the time redo
                // runs, and every redo reuses that same Date.
                this.newCreateDate = new Date();
        }

        this.newLastPrintDate = newSummaryInfo.getLastPrinted();
        if (this.newLastPrintDate == null) {
                // A missing last-printed date gets the same treatment: the construction time is
                // stored once and reused.
                this.newLastPrintDate = new Date();
        }

        // The thumbnail may be null and is kept as returned, not copied here. Character count, page
        // count and word count are likewise taken as they are.
        this.newThumbnail = newSummaryInfo.getThumbnail();

        this.newAppName = newSummaryInfo.getApplicationName();
        if (this.newAppName == null) {
                this.newAppName = "";
        }

        // Counts are primitives and are taken without any substitution.
        this.newNumChars = newSummaryInfo.getCharCount();

        this.newLastAuthor = newSummaryInfo.getLastAuthor();
        if (this.newLastAuthor == null) {
                this.newLastAuthor = "";
        }

        this.newLastSaveDate = newSummaryInfo.getLastSaved();
        // A missing last-saved date also falls back to the construction time.
        if (this.newLastSaveDate == null) {
                this.newLastSaveDate = new Date();
        }

        this.newNumPages = newSummaryInfo.getPageCount();

        this.newNumWords = newSummaryInfo.getWordCount();

        this.newTemplate = newSummaryInfo.getTemplate();
        if (this.newTemplate == null) {
                this.newTemplate = "";
        }

    }

    /**
     * Command creator
     */
    public static Command create(ReportDocument reportDocument, DocumentSummaryInfo newSummaryInfo) throws InvalidArgumentException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) {
            Object[] params = new Object[1];
            // describe returns the text null for a null argument, so this log entry can be built
            // before validation.
            params[0] = "newSummaryInfo_=" + SetSummaryInfoCommand.describe(newSummaryInfo);
            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, null, true, reportDocument, params);
        }

        Command rc;

        // validate inputs
        if (reportDocument == null || newSummaryInfo == null)
            throw new InvalidArgumentException();
        // Reached only when both arguments are non-null.
        rc = new SetSummaryInfoCommand(reportDocument, newSummaryInfo);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, rc, false, reportDocument, null);

        return rc;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        // save existing summary info data
        ReportDocument reportDocument = this.getReportDocument();

        // Title through last-save date are read through the document's getters and the rest
        // through its summary-info object; redo and undo use the same split.
        this.originalTitle = reportDocument.getTitle();
        this.originalAuthor = reportDocument.getAuthor();
        this.originalComments = reportDocument.getComments();
        this.originalKeywords = reportDocument.getKeywords();
        this.originalSubject = reportDocument.getSubject();
        this.originalCreateDate = reportDocument.getCreateDate();
        this.originalLastSaveDate = reportDocument.getLastSaved();

        // The summary-info object is fetched again in redo and undo rather than held, so each step
        // works on the object the document returns at that time.
        DocumentSummaryInfo summaryInfo = reportDocument.getSummaryInfo();
        this.originalThumbnail = summaryInfo.getThumbnail();
        this.originalAppName = summaryInfo.getApplicationName();
        this.originalNumChars = summaryInfo.getCharCount();
        this.originalLastAuthor = summaryInfo.getLastAuthor();
        this.originalLastPrintDate = summaryInfo.getLastPrinted();
        this.originalNumPages = summaryInfo.getPageCount();
        this.originalNumWords = summaryInfo.getWordCount();
        this.originalTemplate = summaryInfo.getTemplate();

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void redo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        ReportDocument reportDocument = this.getReportDocument();
        // Document-level fields are written first, then the summary-info fields, mirroring the
        // order prepare read them.
        reportDocument.setTitle(this.newTitle);
        reportDocument.setAuthor(this.newAuthor);
        reportDocument.setComments(this.newComments);
        reportDocument.setSubject(this.newSubject);
        reportDocument.setKeywords(this.newKeywords);
        reportDocument.setCreateDate(this.newCreateDate);
        reportDocument.setLastSaved(this.newLastSaveDate);

        DocumentSummaryInfo summaryInfo = reportDocument.getSummaryInfo();
        summaryInfo.setThumbnail(this.newThumbnail);
        summaryInfo.setApplicationName(this.newAppName);
        summaryInfo.setCharCount(this.newNumChars);
        summaryInfo.setLastAuthor(this.newLastAuthor);
        summaryInfo.setLastPrinted(this.newLastPrintDate);
        summaryInfo.setPageCount(this.newNumPages);
        summaryInfo.setWordCount(this.newNumWords);
        summaryInfo.setTemplate(this.newTemplate);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    public boolean isUndoable()
    {
        // Reports the command as undoable, matching the undo below.
        return true;
    }

    @Override
    protected void undo()
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        ReportDocument reportDocument = this.getReportDocument();
        // Restores exactly what prepare read, including any nulls, since no substitution is
        // applied to the original values.
        reportDocument.setTitle(this.originalTitle);
        reportDocument.setAuthor(this.originalAuthor);
        reportDocument.setComments(this.originalComments);
        reportDocument.setSubject(this.originalSubject);
        reportDocument.setKeywords(this.originalKeywords);
        reportDocument.setCreateDate(this.originalCreateDate);
        reportDocument.setLastSaved(this.originalLastSaveDate);

        DocumentSummaryInfo summaryInfo = reportDocument.getSummaryInfo();
        summaryInfo.setThumbnail(this.originalThumbnail);
        summaryInfo.setThumbnail(this.originalThumbnail);
        summaryInfo.setApplicationName(this.originalAppName);
        summaryInfo.setCharCount(this.originalNumChars);
        summaryInfo.setLastAuthor(this.originalLastAuthor);
        summaryInfo.setLastPrinted(this.originalLastPrintDate);
        summaryInfo.setPageCount(this.originalNumPages);
        summaryInfo.setWordCount(this.originalNumWords);
        summaryInfo.setTemplate(this.originalTemplate);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    /**
     * Just for logging
     *
     * @param d
     * @return string that describes it
     */
    private static String describe(DocumentSummaryInfo d)
    {
        if (d == null)
            return "null";

        StringBuffer sb = new StringBuffer();

        sb.append("DocumentSummaryInfo:");
        sb.append("<appName="          + CommandLogHelper.quote(d.getApplicationName())    + ">");
        sb.append("<author="           + CommandLogHelper.quote(d.getAuthor()) + ">");
        sb.append("<comments="         + CommandLogHelper.quote(d.getComments()) + ">");
        // A null creation date is written as the text null; the other dates go through string
        // concatenation, which also prints null for a missing value.
        sb.append("<createDate="       + (d.getCreated()==null ? "null" : CommandLogHelper.quote(d.getCreated().toString())) + ">");
        sb.append("<createDateString=" + d.getCreatedText() + ">");
        sb.append("<editTime="         + d.getEditTime() + ">");
        sb.append("<keywords="         + CommandLogHelper.quote(d.getKeywords())      + ">");
        sb.append("<lastAuthor="       + CommandLogHelper.quote(d.getLastAuthor())   + ">");
        sb.append("<lastPrintDate="    + d.getLastPrinted() + ">");
        sb.append("<lastSaveDate="     + d.getLastSaved()     + ">");
        sb.append("<numChars="         + d.getCharCount()   + ">");
        sb.append("<numPages="         + d.getPageCount()   + ">");
        sb.append("<numWords="         + d.getWordCount()   + ">");
        sb.append("<revNum="           + d.getRevisionNumber()   + ">");
        sb.append("<subject="          + CommandLogHelper.quote(d.getSubject())    + ">");
        sb.append("<template="         + CommandLogHelper.quote(d.getTemplate())  + ">");
        sb.append("<title="            + CommandLogHelper.quote(d.getTitle())    + ">");

        return sb.toString();
    }

    private static final String commandName = "SetSummaryInfoCommand";
    /**
     * Values applied by redo, fixed at construction with the null substitutions above.
     */
    private String newTitle;
    private String newAuthor;
    private String newComments;
    private String newKeywords;
    private String newSubject;
    private Date newCreateDate;
    private Date newLastPrintDate;
    private byte[] newThumbnail;
    private String newAppName;
    private int newNumChars;
    private String newLastAuthor;
    private Date newLastSaveDate;
    private int newNumPages;
    private int newNumWords;
    private String newTemplate;
    /**
     * Values captured by prepare and applied by undo.
     */
    private String originalTitle;
    private String originalAuthor;
    private String originalComments;
    private String originalKeywords;
    private String originalSubject;
    private Date originalCreateDate;
    private Date originalLastPrintDate;
    private byte[] originalThumbnail;
    private String originalAppName;
    private int originalNumChars;
    private String originalLastAuthor;
    private Date originalLastSaveDate;
    private int originalNumPages;
    private int originalNumWords;
    private String originalTemplate;

    /**
     * The logger is a dotted child of the ReportCommand category, so settings on that category
     * apply here.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand.SetSummaryInfoCommand");
}
