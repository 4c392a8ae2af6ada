/*
 * Undoable command that sets report-part bookmark formatting attributes, either on one report
 * object or on the report definition itself. The two create overloads differ only in whether a
 * target object is passed. With no object, the reference stays null and every step works on the
 * definition-level bookmark. The constructor stores a reference to the object, and
 * resolveReportObject looks that reference up again in the current definition at each step.
 * prepare records the existing bookmark's attributes and redo applies the new collection. undo
 * applies the recorded collection, or removes the bookmark by passing null when none existed.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Collection;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetReportPartBookmarkCommand extends ReportCommand
{
	/**
	 * Not final, but it must be set before the logger initializer below reads it; its earlier
	 * textual position ensures that.
	 */
	private static String commandName = "SetReportPartBookmarkCommand";
	/**
	 * Null when the command targets the definition-level bookmark rather than an object.
	 */
	private ReportObjectReference objectReference;
	
	/**
	 * Stays null when prepare finds no bookmark; undo then removes the bookmark instead of setting
	 * attributes.
	 */
	private Collection originalBookmarks;
	/**
	 * A read-only view over the caller's collection, so changes the caller makes afterwards are
	 * still seen through it.
	 */
	private Collection newBookmarks;
	
	public static ReportCommand create(ReportDocument reportDocument, Collection bookmarks)
		throws InvalidArgumentException
	{
        if ( logger.isEnabled(ReportCommand.logLevel) ) {
            Object[] params = new Object[1];
            params[0] = "formattingAttributes=" + CommandLogHelper.collectionToString(bookmarks);
            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, null, true, reportDocument, params);
        }

		CrystalAssert.assertTrue(reportDocument != null && bookmarks != null);
		// Only null arguments are rejected; an empty bookmark collection is accepted.
		if (reportDocument == null || bookmarks == null)
			throw new InvalidArgumentException();
		
		// now create it
		SetReportPartBookmarkCommand command = new SetReportPartBookmarkCommand(reportDocument, null, bookmarks);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, command, false, reportDocument, null);
        
		return command;
	}

	/**
	 * A non-null reportObject makes the command target that object's bookmark; a null reportObject
	 * gives the same result as the other overload.
	 */
	public static ReportCommand create(ReportDocument reportDocument, ReportObject reportObject, Collection bookmarks)
		throws InvalidArgumentException
	{
        if ( logger.isEnabled(ReportCommand.logLevel) ) {
            Object[] params = new Object[2];
            params[0] = "reportObject=" + reportObject;
            params[1] = "formattingAttributes=" + CommandLogHelper.collectionToString(bookmarks);
            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, null, true, reportDocument, params);
        }

		CrystalAssert.assertTrue(reportDocument != null && bookmarks != null);
		if (reportDocument == null || bookmarks == null)
			throw new InvalidArgumentException();

		// now create it
        SetReportPartBookmarkCommand command = new SetReportPartBookmarkCommand(reportDocument, reportObject, bookmarks);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, command, false, reportDocument, null);
		
        return command;
	}
	
	private SetReportPartBookmarkCommand(ReportDocument reportDocument, ReportObject reportObject, Collection bookmarks)
	{
		super(reportDocument, commandName);
		if(reportObject != null)
		{
			// Keeping a reference instead of the object lets each later step find the object in
			// whichever definition is current.
			this.objectReference = reportDocument.getReportDefinition().getObjectReference(reportObject);
		}
		this.newBookmarks = Collections.unmodifiableCollection(bookmarks);
	}
    
    // We can execute this command.
    @Override
    public boolean canExecute()
    {
        return true;
    }

	
	/**
	 * Returns null when no reference was stored; applyBookmarks passes that null on to the
	 * definition calls.
	 */
	private ReportObject resolveReportObject()
	{
		ReportObject reportObject = null;
		if (objectReference != null)
			reportObject = getCurrentReportDefinition().getReportObject(objectReference);
		return reportObject;
	}

    @Override
    protected void prepare() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

		ReportPartBookmark bookmark = null;
		if (objectReference != null)
		{
			ReportObject reportObject = resolveReportObject();
			// The target is expected to be a field or text object, the two kinds checked here.
			CrystalAssert.assertTrue(reportObject instanceof FieldObject
					|| reportObject instanceof TextObject);
			bookmark = reportObject.getBookmark();
		}
		else
		{
			bookmark = getReportDocument().getReportDefinition().getReportPartBookmark();
		}
		
		// With no existing bookmark originalBookmarks stays null, which makes undo remove the
		// bookmark.
		if(bookmark != null)
			originalBookmarks = bookmark.getFormattingAttributes();
		
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }
    
    @Override
    protected void redo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        this.applyBookmarks(newBookmarks);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        this.applyBookmarks(originalBookmarks);
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }
    
    private void applyBookmarks(Collection bookmarks) throws CrystalException
    {
		ReportObject reportObject = resolveReportObject();
				
		// Example: if prepare found no bookmark, undo arrives here with null and sets the bookmark
		// to null, while redo passes the non-null collection given to create.
		if(bookmarks != null)
			getCurrentReportDefinition().setBookmarkAttributes(reportObject, bookmarks);
		else
			getCurrentReportDefinition().setReportPartBookmark(reportObject, (ReportPartBookmark)null);
    }

    /**
     * Built from commandName, which is declared earlier in the class, so it is already set when
     * this static initializer runs.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
}
