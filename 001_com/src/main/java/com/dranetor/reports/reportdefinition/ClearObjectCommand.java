package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes a report object so that it can be restored on undo: the object is serialized into a
 * stream wrapper before removal and reloaded into its section with its saved bounds and layer.
 */
public class ClearObjectCommand extends ChangeObjectCommand
{
    /** name of this class, for use in traces
     */
    private static String className = "ClearObjectCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + className);


    /**
     * create a command of the type suited to clearing and deleting the supplied ReportObject.
     * @param reportDocument document in which the object for which this command is being created lives
     * @param objectDefinition the ReportObject that this command will eventually clear
     * @return a constructed command that can be performed
     */
    public static ReportCommand create(ReportDocument reportDocument, ReportObject objectDefinition)
    {
        if(logger.isEnabled(TRACE_LEVEL))
        {
           Object args[] = new Object[1];
           args[ 0 ] = "reportObject=" + String.valueOf(objectDefinition);
           CommandLogHelper.logCommand(logger, TRACE_LEVEL, className, null, true, reportDocument, args);
        }

        // Without an explicit choice, objects after the cleared one are not adjusted.
        ReportCommand reportcommand = ClearObjectCommand.create(reportDocument, objectDefinition, false);

        if(logger.isEnabled(TRACE_LEVEL))
            CommandLogHelper.logCommand(logger, TRACE_LEVEL, className, reportcommand, false, reportDocument, null);
        return reportcommand;
    }

    public static ReportCommand create(ReportDocument reportDocument, ReportObject objectDefinition, boolean adjustObjectsAfter)
    {
        if(logger.isEnabled(TRACE_LEVEL))
        {
           Object args[] = new Object[2];
           args[ 0 ] = "reportObject=" + String.valueOf(objectDefinition);
           args[ 1 ] = "adjustObjectsAfter=" + String.valueOf(adjustObjectsAfter);
           CommandLogHelper.logCommand(logger, TRACE_LEVEL, className, null, true, reportDocument, args);
        }

        assert reportDocument != null && objectDefinition != null;
        ClearObjectCommand command = null;
        // Order matters only if a type matches more than one test; the first matching subclass
        // wins, and anything unmatched gets the plain ClearObjectCommand.
        if(objectDefinition instanceof GridObject)
            command = new ClearGridObjectCommand(reportDocument, (GridObject)objectDefinition, adjustObjectsAfter);
        else
        if(objectDefinition instanceof AnalysisObject)
            command = new ClearAnalysisObjectCommand(reportDocument, objectDefinition, adjustObjectsAfter);
        else
        if(objectDefinition instanceof SubreportObject)
            command = new ClearSubreportObjectCommand(reportDocument, (SubreportObject)objectDefinition, adjustObjectsAfter);
        else
        if(objectDefinition instanceof FlashObject)
            command = new ClearFlashObjectCommand(reportDocument, objectDefinition, adjustObjectsAfter);
        else
            command = new ClearObjectCommand(reportDocument, objectDefinition, adjustObjectsAfter);

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logCommand(logger, TRACE_LEVEL, className, command,
                    false, reportDocument, null);
        }

        return command;
    }

    /**
     * @param reportDocument document containing the object to be cleared
     * @param objectDefinition the ReportObject to be deleted
     */
    private ClearObjectCommand(ReportDocument reportDocument, ReportObject objectDefinition, boolean adjustObjectsAfter)
    {
        this(reportDocument, objectDefinition, className, adjustObjectsAfter);
    }

    /**
     * @param reportDocument document containing the object to be cleared
     * @param objectDefinition the ReportObject to be deleted
     */
    protected ClearObjectCommand(ReportDocument reportDocument, ReportObject objectDefinition, String subClassName, boolean adjustObjectsAfter)
    {
        super(reportDocument, subClassName, objectDefinition);
        // The field is set to false and then overwritten with the argument below, so the argument
        // is the value that holds.
        this.adjustObjectsAfter = false;
        bounds = null;
        undoSupported = true;
        childCommand = null;
        streamWrapper = null;
        // Holds the guideline attachments detached from the object, so they can be restored after
        // setup and reattached on undo.
        guideline = new Guideline.Bounds();
        this.adjustObjectsAfter = adjustObjectsAfter;
    }

    /** releases anything pointed to by this class, including the child command,
     * then calls the super class clearTargets.
     */
    @Override
    protected void cleanup()
    {
        if(childCommand != null)
            childCommand.cleanup();
        childCommand = null;
        super.cleanup();
    }

    /** Sets up the Clear Command, must be called before the perform or undo is called.
     */
    @Override
    protected void setup()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logSetup(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        super.setup();
        // The object is looked up through its reference rather than held directly, so a removed
        // object raises GeneralException here instead of being used.
        ReportObject b = getObject(objectReference);
        CrystalAssert.ASSERT(b != null);
        if(b == null)
        {
            String args[]={getTargetObjectName()};
            throw new GeneralException("JRC00001029","", ReportDefinitionResources.getFactory(),"ReportModificationError3", args);
        }
        // Guidelines are detached before serialization is set up and restored afterwards, so setup
        // leaves the object's guideline attachments as they were.
        b.detachGuidelines(guideline);

        // setup the serialization wrapper up front
        setupStreamWrapper();

        // a field heading object gets no child command; for other objects the matching field heading is cleared too
        if(!(b instanceof FieldHeadingObject))
        {
            // The heading is found by the cleared object's name; it gets its own clear command, so
            // it is removed and restored together with the object.
            FieldHeadingObject heading = getReportDefinition().findFieldHeading(b.getName());
            if(heading != null)
            {
                childCommand = ClearObjectCommand.create(getReportDocument(), heading, adjustObjectsAfter);
                CrystalAssert.ASSERT(childCommand != null);
            }
            if(childCommand != null)
            {
                childCommand.setup();
            }

        }

        b.restoreGuidelines(guideline);

        // The bounds are captured at setup time; undo reinserts the object at these bounds, not at
        // wherever it was at perform time.
        bounds = b.getRect();

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logSetup(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }

    /**
     * The name of the object being cleared, for the stream wrapper and error messages; the
     * reference's text when it no longer resolves.
     */
    protected String getTargetObjectName()
    {
        ReportObject target = getTargetObject();
        return target != null ? target.getName() : String.valueOf(objectReference);
    }

    /** initialize the stream wrapper for the object, before perform is called.
     */
    protected void setupStreamWrapper()
    {
        // we should not have already called this
        CrystalAssert.ASSERT(streamWrapper == null);
        // Calling this twice keeps the first wrapper, so an object already stored is not replaced.
        if(streamWrapper == null)
            streamWrapper = ReportObjectStreamWrapper.create(getTargetObjectName());
    }


    /** Performs the Clear command, so that it does remove the object
     */
    @Override
    protected void perform()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logPerform(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        ReportObject b = getObject(objectReference);
        if(b == null)
        {
            String args[]={getTargetObjectName()};
            throw new GeneralException("JRC00001030","", ReportDefinitionResources.getFactory(),"ReportModificationError3", args);
        }
        // Guidelines stay detached after perform; undo reattaches them from the same Bounds
        // holder.
        b.detachGuidelines(guideline);

        // The object must be streamed before it is removed from the definition, because undo
        // rebuilds it only from the stream.
        addObjectToStream(b);

        if(childCommand != null)
            childCommand.perform();

        // The target is recorded before removal so that undo can check that the reinserted object
        // became the designated target.
        setTargetObject(b);
        getReportDefinition().removeObject(b);

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logPerform(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }

    /**
     * allow the object to save its contents as part of the perform
     * @param targetObject the ReportObject that will have its contents streamed
     */
    protected void addObjectToStream(ReportObject targetObject)
    {
        // if the object is not stored yet, then lets try to serialize
        if(streamWrapper.isSaved() == false)
        {
            // Only NotImplementedException is absorbed; the clear still goes ahead, but undo is
            // then reported as unsupported.
            try
            {
                streamWrapper.save(targetObject);
            }
            catch(NotImplementedException e)
            {
                ExceptionLogger.logError(e);
                // the object cannot be streamed, so this command can no longer be undone
                undoSupported = false;
            }
        }
    }

    /**
     * @return true if this command is undo-able.
     */
    @Override
    public boolean isUndoable()
    {
        return undoSupported;
    }

    /**
     * Undoes the Clear, adding the streamed object back into its section.
     */
    @Override
    protected void undo()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logUndo(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        CrystalAssert.ASSERT(undoSupported);
        // The object is reloaded into the section it was cleared from and placed on its original
        // layer.
        Section sect = findSection(objectReference.getSectionNumber());
        ReportObject targetObject = createStreamObject(sect);

        getReportDefinition().addObject(targetObject, sect, bounds, objectReference.getObjectNumber());
        // we should be the designated targetObject
        CrystalAssert.ASSERT(targetObject == getTargetObject());

        targetObject.attachGuidelines(guideline);

        // The child heading is restored after the parent object, which is the reverse of perform.
        if(childCommand != null)
            childCommand.undo();
        setTargetObject(targetObject);

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logUndo(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }

    /**
     * reload the targetObject of this clear command from its stream wrapper
     * @param sect the Section into which the streamed object must load its contents
     * @return a loaded ReportObject that will be inserted into the model
     */
    protected ReportObject createStreamObject(Section sect)
    {
        // Perform must have stored the object first; otherwise there is nothing to load.
        CrystalAssert.ASSERT(streamWrapper.isSaved());

        return streamWrapper.load(sect);
    }


    /**
     * the bounds of the object when it was set up for clearing
     */
    protected TwipRect bounds;

    /**
     * true if the objects after this object should be adjusted when it is deleted
     */
    protected boolean adjustObjectsAfter;

    private boolean undoSupported;

    private ReportCommand childCommand;

    private ReportObjectStreamWrapper streamWrapper;

    Guideline.Bounds guideline;
}
