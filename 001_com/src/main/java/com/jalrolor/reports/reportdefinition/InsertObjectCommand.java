package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This class realises the concept of commands capable of inserting a ReportObject into
 * a report section.  This abstract class forsees several concrete implementations, such
 * as insert-field-object, insert-line-object, and so on.
 *
 */
public abstract class InsertObjectCommand extends ReportCommand
{
    private static String className = "InsertObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + className);
    
    /**
     * The section index this object belongs to
     */
    protected final int sectionIndex;
    /**
     * <P>
     * The location of this object within this section
     */
    protected TwipRect contentRect;

    /**
     * <P>
     * The objects name if any.
     */
    protected String objectName;


    /**
     * <P>
     * Initialising constructor:<br>
     */
    InsertObjectCommand(ReportDocument reportDoc, String commandName, Section section, TwipRect rect)
    {
        super(reportDoc, commandName);

        // The section is stored as an index, not a reference, so undo and redo find it again
        // through getSection.
        contentRect = rect;
        sectionIndex = getSectionIndex(section);
        // The stream wrapper holds the removed object between undo and finish; release clears it,
        // and after release the command can no longer be undone or redone.
        objectStreamWrapper = ReportObjectStreamWrapper.create(getCommandName());

    }

    /**
     * <P>
     * Initialising constructor to be used by polymorphic implementations:<br>
     */
    InsertObjectCommand(ReportDocument reportDoc, String commandName, Section section, TwipRect rect,
                        String name)
    {
        this(reportDoc, commandName, section, rect);

        objectName = name;
    }

    /**
     * Release all local resources.
     */
    @Override
    protected void release()
    {
        changeSectionHeightCommand = null;
        objectStreamWrapper.clear();
        objectStreamWrapper = null;
        super.release();
    }

    /**
     * <P>
     * Reference to the inserted object for use during a later undo/redo cycle.<br>
     */
    protected ReportObjectReference objectReference;

    /**
     * <p>Check to make sure object name is valid
     * @exception InvalidArgumentException Name is duplicate, or invalid */
    public void validateName() throws InvalidArgumentException
    {
        // A null or empty name is allowed and skips both checks; a name must be unique in the
        // whole report, not just in its section.
        if (objectName != null && objectName.length() > 0)
        {
            // validate the field or formula name (must be unique in the report definitionTree)
            if (getReportDocument().lookupNamedObject(objectName) != null)
            {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ObjectNameIsDuplicate", objectName );
            }

            //check it for name-related errors
            if (!CDObjectWithName.isValidName(objectName))
            {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ObjectNameIsInvalid", objectName);

            }
        }
    }

    /**
     * <p>
     * Performs the insertion of the object implied by this command.<br>
     *
     * @exception CrystalException
     */
    @Override
    protected void redo() throws CrystalException
    {
        // Before inserting, redo runs validateName again, because another object may have taken
        // the name since the command was created.
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        //First make sure proposed name does not already exist
        validateName();

        //Create the new object
        ReportObject newObject = createObject();

        // a missing object is an error
        CrystalAssert.assertTrue( newObject != null);
        // The assert may not stop execution, so a missing object is also reported as a
        // ReportModificationException.
        if (newObject == null) {
            throw new ReportModificationException(
                ReportDefinitionResources.getFactory(),
                "ReportModificationError2",
                new String[] { getCommandName(), objectName != null ? objectName : "" });
        }

        //Get a handle to the section we will be inserting this object into
        Section section = getSection(sectionIndex);
        CrystalAssert.assertTrue( section != null);

        // In a multi-column section, move the object back into the first column
        // so that it does not span across the boundary of the columns.
        ReportDefinition reportDef = getCurrentReportDefinition();
        // The object is shifted left one column at a time until it lies in the first column; a
        // position falling into a gap is pinned to 0.
        if( section.isMultiColumn() )
        {
            MultiColumnInfo mcInfo = reportDef.getMultiColumnInfo();
            int sectionWidth = section.getAvailableWidth();
            int colSizeX = mcInfo.getHorizontalGap();
            // For example, with section width 2000 and gap 200, left 4500 becomes 2300 and then
            // 100, an offset of 4400; left 2100 becomes -100 and is pinned to 0.
            int newX = contentRect.left;
            while( newX >= sectionWidth )
                newX -= sectionWidth + colSizeX;
            if( newX < 0 )
                newX = 0;
            int offset = contentRect.left - newX;
            contentRect = new TwipRect( contentRect.left - offset, contentRect.top,
                                        contentRect.right - offset, contentRect.bottom );
        }
        // The border rect can extend past the content rect; if it would cross the top or left edge
        // of the section, both rects are moved inward by the overflow.
        TwipRect expandedRect = newObject.getAdornmentProperties().calcFullRect(contentRect);
        // This is to solve the border size issue, here is why it works.
        // the original position of the object is TwipRect 'contentRect', and its border style.
        // it's full size is 'expandedRect'.  We need to save the original TwipRect, but we do
        // all the calculations with expandedRect.  However when we set the objects position, we
        // only want to set it to contentRect, not expandedRect, otherwise the border will be
        // moved away from the user's mouse location.
        if( expandedRect.top < 0 ) {
            // move it down if its border will cause it to be in the section above.
            contentRect = new TwipRect( contentRect.left, contentRect.top - expandedRect.top,
                                        contentRect.right, contentRect.bottom - expandedRect.top );
            // For example, with content top 20 and a border reaching 60 above it (expanded top
            // -40), the content moves down to 60 and the expanded rect starts at 0.
            expandedRect = new TwipRect( expandedRect.left, 0,
                                         expandedRect.right, expandedRect.bottom - expandedRect.top );
        }
        if( expandedRect.left < 0 ) {
            // move it right if its border will cause it to be beyond the left of the section
            contentRect = new TwipRect( contentRect.left - expandedRect.left, contentRect.top,
                                        contentRect.right - expandedRect.left, contentRect.bottom );
            expandedRect = new TwipRect( 0, expandedRect.top,
                                         expandedRect.right - expandedRect.left, expandedRect.bottom );
        }

        //Grow the section if necessary to cater for the insertion
        int insertY = getInsertY(newObject, expandedRect);
        // The section is grown before the object is added so the object fits; the grow command is
        // kept so undo and finish can repeat or reverse it.
        changeSectionHeightCommand = ChangeSectionHeightCommand.createIfGreater(getReportDocument(), section, insertY);
        if (changeSectionHeightCommand != null) changeSectionHeightCommand.redo();

        //Now actually add the object to this section
        reportDef = getCurrentReportDefinition();
        // Passing -1 lets the definition assign the object number; finish later reuses the
        // recorded number instead.
        reportDef.addReportObject(newObject, section, contentRect, -1);

        if( objectName != null && objectName.length() > 0 )
        {
            //Set the object name (in case it was specified)
            reportDef.renameReportObject(newObject, objectName);
        }

        // Save reference to this report object for later undo/redo cycles
        CrystalAssert.assertTrue( objectReference == null);
        // redo runs only once per command: the reference must still be null here, and later
        // re-execution goes through finish.
        objectReference = getReportObjectReference( newObject );
        CrystalAssert.assertTrue( objectReference != null);

        //Command successfully completed
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }

    /**
     * <P>
     * Create the object that this concrete command wishes to insert.
     */
    protected abstract ReportObject createObject() throws CrystalException;


    /**
     * This is the position where the object is to be inserted. By default, it's the bottom
     * of the contentRect; subclasses may override this.
     */
    protected int getInsertY( ReportObject reportObject, TwipRect contentRect )
    {
        // The default insertion depth is the bottom of the rect, which already includes any border
        // expansion.
        return contentRect.bottom;
    }


    /**
     * <P>
     * Indicate that we are up and running.<br>
     */
    @Override
    public boolean canExecute()
    {
        return true;
    }

    /** The command that grew the section for the insertion, if any. */
    private ReportCommand changeSectionHeightCommand = null;

    /**
     * <P>
     * Here we undo the object insertion by removing it from the report definitionTree.<br>
     *
     * @exception CrystalException
     */
    @Override
    protected void undo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        //Obtain report object to undo
        ReportObject newObject = getReportObject(objectReference);
        CrystalAssert.assertTrue(newObject != null);
        // This check throws even if the assert above does not stop execution.
        if (newObject == null)
            {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(
                ), "ReportModificationError2", new String[]{getCommandName(), objectName} );
            }

        // before we remove, save the object in case the object is being undone right after the object is created
        if (!objectStreamWrapper.isSaved()) {
            // The object is serialised once, on the first undo; later undo and finish cycles keep
            // reusing that saved copy.
            objectStreamWrapper.saveObject(newObject);
        }
        //Remove it from the report
        getCurrentReportDefinition().removeReportObject(newObject, false);

        //undo the resizing of the geometry
        if (changeSectionHeightCommand != null) changeSectionHeightCommand.undo();

        //Command successfully completed
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }

    /** used to store the object that was removed in undo until redo is called. */
    private ReportObjectStreamWrapper objectStreamWrapper = null;

    /**
     * <P>
     * Re-insert the deleted object into section where it came from
     *
     * @exception CrystalException
     */
    @Override
    protected void finish() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logRedo(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        // The section height is restored first, so the reloaded object fits when it is added back.
        ReportObject deletedObject = null;

        //Make sure the section the object belongs to is the right size.
        if (changeSectionHeightCommand != null) changeSectionHeightCommand.finish();

        //obtain section the object was in
        Section section = getSection(sectionIndex);
        // before re-adding, recreate object from byte[]
        CrystalAssert.assertTrue(objectStreamWrapper.isSaved());
        // The object is rebuilt from its saved bytes, so finish needs at least one undo to have
        // run since redo.
        final ReportObject objectToAdd = objectStreamWrapper.loadObject(section);
        if (objectToAdd == null) {
                throw new ReportModificationException(ReportDefinitionResources.getFactory(
                    ), "ReportModificationError2", new String[]{getCommandName(), objectName} );
        }
        CrystalAssert.assertTrue( objectName == null || objectName.length() == 0 || objectToAdd.getName().equals(objectName));

        // Add the object to the definitionTree
        ReportDefinition reportDef = getCurrentReportDefinition();
        CrystalAssert.assertTrue( reportDef != null);
        CrystalAssert.assertTrue( objectToAdd != null);
        // Reusing the recorded object number lets objectReference resolve to the re-added object,
        // which the assert below checks.
        reportDef.addReportObject(objectToAdd, section, contentRect, objectReference.objectNumber);

        // Double-check that the object exists
        CrystalAssert.assertTrue( objectToAdd == getReportObject(objectReference) );

        //Command successfully completed
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logRedo(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }
}
