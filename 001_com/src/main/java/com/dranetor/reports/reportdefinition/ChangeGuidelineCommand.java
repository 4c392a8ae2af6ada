/*
 * Base for undoable guideline commands that must remember which report objects were attached to a
 * guideline and reattach them later. addConnectionReferences records, for every connection on the
 * guideline, a model reference to the object and its connection point. restoreConnections resolves
 * those references and reconnects each object that is no longer attached. Both methods find the
 * guideline through the subclass's getGuideline. Both fall back to the stored guidelineIndex when
 * given a negative index.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

public abstract class ChangeGuidelineCommand extends ReportCommand
{

    /**
     * Index of the guideline this command works on. It stays -1 until a subclass sets it.
     */
    protected int guidelineIndex = -1;

    /**
     * Saved connections. addConnectionReferences appends to this list and restoreConnections reads
     * it; neither method clears it.
     */
    protected java.util.List<GuidelineConnectionReference> guidelineConnections =
            new ArrayList<GuidelineConnectionReference>();

    protected ChangeGuidelineCommand(ReportDocument document, String commandName)
    {
        super(document, commandName);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }


    protected abstract Guideline getGuideline(int guidelineIndex);

    /**
     * Add the set of report objects that are connected to the
     * Guideline at the given index.
     */
    protected void addConnectionReferences(int guidelineIndex)
    {
        ReportDefinitionModel otwDef = getDefinitionModel();

        // A negative argument, such as -1, means the stored guidelineIndex is used instead.
        if (guidelineIndex < 0)
        {
            guidelineIndex = this.guidelineIndex;
        }

        Guideline guideline = getGuideline(guidelineIndex);


        for (int i = 0; i < guideline.getConnectionCount(); i++)
        {
            GuidelineConnection connection = guideline.getConnection(i);

            ReportObject object = connection.getReportObject();

            Connection.ConnectionPoint connectAt = connection.getConnectionPoint();

            // A model reference is stored instead of the object itself, and restoreConnections
            // resolves it back through the model.
            ReportObjectReference reportObjectReference
                    = otwDef.createReference(object);

            GuidelineConnectionReference connectionReference = new GuidelineConnectionReference(reportObjectReference, connectAt);

            guidelineConnections.add(connectionReference);
        }
    }

    /**
     * Reconnect the saved report objects to the guideline.
     */
    protected void restoreConnections(int guidelineIndex)
    {
        ReportDefinitionModel otwDef = getDefinitionModel();

        if (guidelineIndex < 0)
        {
            guidelineIndex = this.guidelineIndex;
        }


        // Restore (re-attach) all the report objects that were connected
        // to the guideline.
        Guideline guideline = getGuideline(guidelineIndex);

        for (int i = 0; i < guidelineConnections.size(); i++)
        {
            GuidelineConnectionReference connectionReference
                    = guidelineConnections.get(i);

            ReportObjectReference reportObjectReference
                    = connectionReference.getObjectReference();

            ReportObject object = otwDef.resolveReference(reportObjectReference);

            Connection.ConnectionPoint connectAt = connectionReference.getConnectionPoint();

            // Objects already connected to this guideline are skipped. Restoring twice, or
            // restoring a list that holds the same object more than once, adds no second
            // connection.
            if (object.findConnection(guideline) == null)
            {
                // The new connection is not stored, so only what its constructor does takes
                // effect; both trailing arguments are zero.
                new GuidelineConnection(object,
                        connectAt,
                        guideline,
                        0,
                        0);
            }
        }
    }


    //
    // Utility class for storing a Connection.
    //

    protected static class GuidelineConnectionReference
    {

        public ReportObjectReference getObjectReference()
        {
            return objectReference;
        }


        public Connection.ConnectionPoint getConnectionPoint()
        {
            return connectionPoint;
        }


        /**
         * Set once by the constructor and only read afterwards.
         */
        private ReportObjectReference objectReference;
        private Connection.ConnectionPoint connectionPoint;


        public GuidelineConnectionReference( ReportObjectReference tpobjectReference,
                Connection.ConnectionPoint connectAtStart)
        {
            objectReference = tpobjectReference;
            connectionPoint = connectAtStart;
        }
    }



}
