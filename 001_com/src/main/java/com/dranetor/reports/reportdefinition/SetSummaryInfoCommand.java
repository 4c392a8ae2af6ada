/*
 * Replaces a report document's summary properties with the values of a DocumentSummaryInfo, as an
 * undoable command. The static create factory logs the request and builds the command, and the
 * constructor fixes the new values at that point. setup captures the document's current values,
 * perform writes the new ones and undo writes the captured ones back. undo can only restore what
 * setup captured, so setup must run before perform. Title, comments, author, subject, keywords and
 * the create and last-save dates go through Document setters, and the rest go through the
 * DocumentSummaryInfo that the document returns from getSummaryInfo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.DocumentSummaryInfo;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetSummaryInfoCommand extends ReportCommand
{
    /**
     * Passed to the superclass, used in every log call and appended to the logger name, so this
     * command logs under its own child of the shared ReportCommand logger.
     */
    private final static String commandName = "SetSummaryInfoCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Each property is held as a pair: the new value is set once in the constructor and the old
     * value is filled by setup, so perform and undo only copy fields into the document.
     */
    private String oldTitle;
    private String title;
    private String oldComments;
    private String comments;

    private String oldAuthor;
    private String author;
    private String oldSubject;
    private String subject;

    private String oldKeywords;
    private String keywords;

    private Date oldCreateDate;
    private Date createDate;
    private Date oldLastSaveDate;
    private Date lastSaveDate;

    // These are the ones in DocumentSummaryInfo
    private byte[] oldThumbnail;
    /**
     * Unlike the strings and dates, the thumbnail and the int counts are stored exactly as the
     * source returns them, with no default put in for null or zero.
     */
    private byte[] thumbnail;
    private String oldAppName;
    private String appName;
    private int oldNumChars;
    private int numChars;
    private String oldLastAuthor;
    private String lastAuthor;
    private Date oldLastPrintDate;
    private Date lastPrintDate;
    private int oldRevisionNumber;
    private int revisionNumber;
    private int oldNumWords;
    private int numWords;
    private String oldTemplate;
    private String template;

    /**
     * @param newSummaryInfo_ the new summary info object; used to initialize
     * the new values for the relevant properties of the document.
     */
    private SetSummaryInfoCommand(ReportDocument document,
            DocumentSummaryInfo newSummaryInfo_)
    {
        // The superclass receives the command name, which also appears in every log line.
        super(document, commandName);


        // first handle the properties that are in the superclass (Document)
        title = newSummaryInfo_.getTitle();
        // A null string becomes the empty string, so for example a summary with no title makes
        // perform set the title to "" rather than null; the other string properties below follow
        // the same rule.
        if (title == null)
        {
            title = "";
        }
        comments = newSummaryInfo_.getComments();
        if (comments == null)
        {
            comments = "";
        }
        author = newSummaryInfo_.getAuthor();
        if (author == null)
        {
            author = "";
        }
        subject = newSummaryInfo_.getSubject();
        if (subject == null)
        {
            subject = "";
        }
        keywords = newSummaryInfo_.getKeywords();
        if (keywords == null)
        {
            keywords = "";
        }
        createDate = newSummaryInfo_.getCreated();
        if (createDate == null)
        {
            // A missing date becomes the time at construction, not the time perform runs, so every
            // call to perform sets the same timestamp.
            createDate = new Date();
        }
        lastSaveDate = newSummaryInfo_.getLastSaved();
        if (lastSaveDate == null)
        {
            lastSaveDate = new Date();
        }

        // Now handle the ones in DocumentSummaryInfo
        thumbnail = newSummaryInfo_.getThumbnail();
        appName = newSummaryInfo_.getAppName();
        if (appName == null)
        {
            appName = "";
        }
        // Counts are copied as plain ints, so a source count of 0 is written to the document as 0.
        numChars = newSummaryInfo_.getCharCount();
        lastAuthor = newSummaryInfo_.getLastAuthor();
        if (lastAuthor == null)
        {
            lastAuthor = "";
        }
        lastPrintDate = newSummaryInfo_.getLastPrinted();
        if (lastPrintDate == null)
        {
            lastPrintDate = new Date();
        }
        revisionNumber = newSummaryInfo_.getRevNumber();
        numWords = newSummaryInfo_.getWordCount();

        template = newSummaryInfo_.getTemplate();
        if (template == null)
        {
            template = "";
        }


    }

    /**
     * @param document the ReportDocument being edited.
     * @param newValues the new summary info object, used to initialize the new
     * values for the relevant properties of the document.
     * @return new instance of <code>SetSummaryInfoCommand</code>.
     */
    public static Command create(ReportDocument document, DocumentSummaryInfo newValues)
    {
        // The parameter description is built only when the level is enabled, so describe's string
        // work is skipped otherwise.
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[1];
            params[0] = "newSummaryInfo_=" + describe(newValues);
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, params);
        }

        // The assert runs only when assertions are enabled; without them a null newValues fails
        // with a NullPointerException at the constructor's first getter call.
        assert document != null && newValues != null;

        // The constructor is private, so this factory is the only way to obtain the command.
        SetSummaryInfoCommand newCommand = new SetSummaryInfoCommand(document, newValues);
        if (logger.isEnabled(logLevel))
        {
            // The second log call passes the finished command with the flag set to false and no
            // parameters, marking the end of the create step.
            CommandLogHelper.logCommand(logger, logLevel, commandName, newCommand, false, document, null);
        }
        return newCommand;
    }

    /**
     * Remember old values of the relevant properties of the document.
     */
    @Override
    protected void setup()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }
        // Reads the same properties that perform later overwrites, split the same way between the
        // document and its summary info.
        Document document = getDocument();
        oldTitle = document.getTitle();
        oldComments = document.getComments();
        oldAuthor = document.getAuthor();
        oldSubject = document.getSubject();
        oldKeywords = document.getKeywords();
        oldCreateDate = document.getCreateDate();
        oldLastSaveDate = document.getLastSaveDate();

        // Now handle the ones in DocumentSummaryInfo
        DocumentSummaryInfo summaryInfo = document.getSummaryInfo();
        oldThumbnail = summaryInfo.getThumbnail();
        oldAppName = summaryInfo.getAppName();
        oldNumChars = summaryInfo.getCharCount();
        oldLastAuthor = summaryInfo.getLastAuthor();
        oldLastPrintDate = summaryInfo.getLastPrinted();
        oldRevisionNumber = summaryInfo.getRevNumber();
        oldNumWords = summaryInfo.getWordCount();
        oldTemplate = summaryInfo.getTemplate();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    /**
     * Change the values of the relevant properties of the document.
     */
    @Override
    protected void perform()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
        }
        Document document = getDocument();
        document.setTitle(title);
        document.setComments(comments);
        document.setAuthor(author);
        document.setKeywords(keywords);
        document.setSubject(subject);
        document.setCreateDate(createDate);
        document.setLastSaveDate(lastSaveDate);

        // Now handle the ones in DocumentSummaryInfo
        DocumentSummaryInfo summaryInfo = document.getSummaryInfo();
        summaryInfo.setThumbnail(thumbnail);
        summaryInfo.setAppName(appName);
        summaryInfo.setCharCount(numChars);
        summaryInfo.setLastAuthor(lastAuthor);
        summaryInfo.setLastPrinted(lastPrintDate);
        summaryInfo.setRevNumber(revisionNumber);
        summaryInfo.setWordCount(numWords);
        summaryInfo.setTemplate(template);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    /**
     * Get the Undoable status of this Command.
     * @return <code>true</code>
     */
    @Override
    public boolean isUndoable()
    {
        // The command is undoable in every case, because setup always records the full set of
        // prior values that undo needs.
        return true;
    }

    /**
     * Restore the values of all the properties of the document to the
     * values that they had before this command was executed.
     */
    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }
        Document document = getDocument();
        // Writes each captured value back through the same setters that perform used, so the
        // document returns to the state it had when setup ran.
        document.setTitle(oldTitle);
        document.setComments(oldComments);
        document.setAuthor(oldAuthor);
        document.setKeywords(oldKeywords);
        document.setSubject(oldSubject);
        document.setCreateDate(oldCreateDate);
        document.setLastSaveDate(oldLastSaveDate);

        // Now handle the ones in DocumentSummaryInfo
        DocumentSummaryInfo summaryInfo = document.getSummaryInfo();
        summaryInfo.setThumbnail(oldThumbnail);
        summaryInfo.setThumbnail(oldThumbnail);
        summaryInfo.setAppName(oldAppName);
        summaryInfo.setCharCount(oldNumChars);
        summaryInfo.setLastAuthor(oldLastAuthor);
        summaryInfo.setLastPrinted(oldLastPrintDate);
        summaryInfo.setRevNumber(oldRevisionNumber);
        summaryInfo.setWordCount(oldNumWords);
        summaryInfo.setTemplate(oldTemplate);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    /**
     * Builds the one-line log text for create. A null argument yields "null"; otherwise each
     * property is written as <name=value>. Strings are quoted through CommandLogHelper.quote, and
     * other values are appended directly, so a null date prints as null. The text also includes
     * edit time, page count and the created text, which this command does not set.
     */
    private static String describe(DocumentSummaryInfo summaryInfo)
    {
        if (summaryInfo == null)
        {
            return "null";
        }
        StringBuffer buf = new StringBuffer();
        buf.append("DocumentSummaryInfo:");
        buf.append("<appName=").append(CommandLogHelper.quote(summaryInfo.getAppName())).append(">");
        buf.append("<author=").append(CommandLogHelper.quote(summaryInfo.getAuthor())).append(">");
        buf.append("<comments=").append(CommandLogHelper.quote(summaryInfo.getComments())).append(">");
        // The create date is quoted only when it is present; a missing value prints an unquoted
        // null instead of being passed to toString.
        buf.append("<createDate=").append(
                summaryInfo.getCreatedValue() == null ? "null" : CommandLogHelper.quote(summaryInfo.getCreatedValue().toString()))
                .append(">");
        buf.append("<createDateString=").append(summaryInfo.getCreatedText()).append(">");
        buf.append("<editTime=").append(summaryInfo.getEditTimeMillis()).append(">");
        buf.append("<keywords=").append(CommandLogHelper.quote(summaryInfo.getKeywords())).append(">");
        buf.append("<lastAuthor=").append(CommandLogHelper.quote(summaryInfo.getLastAuthor())).append(">");
        buf.append("<lastPrintDate=").append(summaryInfo.getLastPrinted()).append(">");
        buf.append("<lastSaveDate=").append(summaryInfo.getLastSaved()).append(">");
        buf.append("<numChars=").append(summaryInfo.getCharCount()).append(">");
        buf.append("<numPages=").append(summaryInfo.getPageCountText()).append(">");
        buf.append("<numWords=").append(summaryInfo.getWordCount()).append(">");
        buf.append("<revNum=").append(summaryInfo.getRevNumber()).append(">");
        buf.append("<subject=").append(CommandLogHelper.quote(summaryInfo.getSubject())).append(">");
        buf.append("<template=").append(CommandLogHelper.quote(summaryInfo.getTemplate())).append(">");
        buf.append("<title=").append(CommandLogHelper.quote(summaryInfo.getTitle())).append(">");
        return buf.toString();
    }

}
