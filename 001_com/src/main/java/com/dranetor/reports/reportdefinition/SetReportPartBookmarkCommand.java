package com.dranetor.reports.reportdefinition;

import java.util.Collection;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 
 * Set a report part's bookmark
 */
public class SetReportPartBookmarkCommand extends ReportCommand
{
	private static String COMMAND_NAME = "SetReportPartBookmarkCommand";
	private static Logger LOGGER = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

    /** Reference of the associated report object, or null for the report part */
    private ReportObjectReference reference;

    /** The original value of the collection of formatting attributes for the bookmark */
	private Collection originalAttributes;

    /** The formatting attributes for the bookmark to be set */
    private Collection attributes;

	/**
	 * Creates a new instance of SetReportPartBookmarkCommand
	 * that sets the bookmark of the report part.
	 * @param doc The report document.
	 * @param attributes Collection of formatting attributes of the bookmark
	 * @return A new SetReportPartBookmarkCommand instance
	 */
    public static ReportCommand create(ReportDocument doc, Collection<FormattingAttribute> attributes)
    {
		if (LOGGER.isEnabled(logLevel))
        {
            Object[] details = new Object[]{"formattingAttributes="+ CommandLogHelper.collectionToString(attributes)};
            CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, null, true, doc, details);
        }
        assert doc != null && attributes != null;

    	// Passing a null object makes the command act on the report part bookmark.
    	ReportCommand result = new SetReportPartBookmarkCommand(doc, null, attributes);
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, result, false, doc, null);
    
	    return result;
    }

	/**
	 * Creates a new instance of SetReportPartBookmarkCommand
	 * that sets the bookmark of the specified report object.
	 * @param doc The report document.
	 * @param object The report object on which to set the bookmark
	 * @param attributes Collection of formatting attributes of the bookmark
	 * @return A new SetReportPartBookmarkCommand instance
	 */
    public static ReportCommand create(ReportDocument doc, ReportObject object, Collection<FormattingAttribute> attributes)
    {
		if (LOGGER.isEnabled(logLevel))
        {
            Object[] details = new Object[]{"reportObject="+ object, "formattingAttributes="+ CommandLogHelper.collectionToString(attributes)};
            CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, null, true, doc, details);
        }
        assert doc != null && attributes != null;

    	ReportCommand result = new SetReportPartBookmarkCommand(doc, object, attributes);
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, result, false, doc, null);

	    return result;
    }

	/**
	 * Create a new instance of SetReportPartBookmarkCommand
	 * that sets the bookmark of the specified report object,
     * or if the report object is null, of the report part.
	 * @param doc The report document.
     * @param object The report object on which to set the bookmark, or null for the report part
	 * @param attributes Collection of formatting attributes of the bookmark
	 */
    private SetReportPartBookmarkCommand(ReportDocument doc, ReportObject object, Collection<FormattingAttribute> attributes)
    {
        super(doc, COMMAND_NAME);

        if (object != null)
        {
            // A reference is stored instead of the object so the object can be resolved again from
            // the model at perform and undo time.
            this.reference = doc.getDefinition().createReference(object);
        }
        // Wrapped read-only so this command cannot change the caller's collection through its own
        // field.
        this.attributes = Collections.unmodifiableCollection(attributes);
	}

	/**
	 * Returns true because this command can be undone.
	 * 
	 * @return true - indicating that this command can be undone
	 */
	@Override
	public boolean isUndoable()
	{
		return true;
	}

    /** Resolve the model object from the reference, or null if the reference is null (for the report part) */
    private ReportObject resolveReportObject()
    {
        if (reference != null)
        {
            // Resolved on each call so perform and undo act on the object now held by the model.
            return getModel().resolveObject(reference);
        }
        else
        {
            return null;
        }
    }

    /**
     * The setup method queries the model for the original value of 
     * the bookmark.
     */
    @Override
    protected void setup()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
        ReportPartBookmark bookmark;
        // If the report object is specified, get its bookmark; otherwise, the bookmark of the report part
        if (reference != null)
        {
            Object originalObject = resolveReportObject();
            // Only field and text objects are expected to carry bookmarks here.
            assert originalObject instanceof FieldObject || originalObject instanceof TextObject;

            bookmark = ((ReportObject)originalObject).getBookmark(); 
        }
        else
        {
            bookmark = getDocument().getDefinition().getReportPartBookmark();
        }
        // With no bookmark, originalAttributes is left null so undo clears the bookmark instead of
        // setting attributes.
        if (bookmark != null)
        {
            originalAttributes = bookmark.getAttributes();
        }
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    }

    /**
     * The perform() method calls the model to set the bookmark.
     */
	@Override
	protected void perform()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
        applyAttributes(attributes);
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}

	/**
	 * The undo() method calls the model to reset the bookmark 
     * back to its original value.
	 */
	@Override
	protected void undo()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
        applyAttributes(originalAttributes);
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}

    private void applyAttributes(Collection newAttributes)
    {
        ReportObject object = resolveReportObject();
        // A null collection means no bookmark existed before, so the bookmark is removed rather
        // than given empty attributes.
        if (newAttributes != null)
        {
            getModel().setFormattingAttributes(object, newAttributes);
        }
        else
        {
            getModel().setBookmark(object, (ReportPartBookmark)null);
        }
    }
}
