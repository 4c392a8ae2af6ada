package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for guideline commands; it can record which objects are attached to a guideline and
 * reattach them later.
 */
public abstract class ChangeGuidelineCommand extends ReportCommand 
{
    protected int guidelineIndex = -1;

    /**
     * Reference to an object and the connection point by which it is attached to a guideline, kept so that the connection
     * can be restored.
     */
    protected static class GuidelineConnectionReference
    {
        private ReportObjectReference objectReference;
        private Connection.ConnectionPoint connectionPoint;

        public ReportObjectReference getObjectReference()
        {
            return objectReference;
        }

        public Connection.ConnectionPoint getConnectionPoint()
        {
            return connectionPoint;
        }

        public GuidelineConnectionReference(ReportObjectReference objectReference, Connection.ConnectionPoint connectionPoint)
        {
            this.objectReference = objectReference;
            this.connectionPoint = connectionPoint;
        }
    }

    /**
     * Holds GuidelineConnectionReference entries, added by saveConnections and read by
     * restoreConnections.
     */
    protected List connectionReferences = new ArrayList();

    protected ChangeGuidelineCommand(ReportDocument reportDocument, String commandName)
    {
        super(reportDocument, commandName);
    }

    /**
     * Returns true if this command can be undone.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Retrieve the guideline based on the index. This is used to store/retrieve the attached connections.
     */
    protected abstract Guideline getGuideline(int guidelineIndex);

    /**
     * Stores the connections that are attached to the guideline. If the guideline index is negative then use the guideline
     * index that was initialized.
     */
    protected void saveConnections(int guidelineIndex)
    {
        ReportDefinition rd = getCurrentReportDefinition();
        // Any negative index falls back to the index stored when the command was set up.
        if (guidelineIndex < 0)
        {
            guidelineIndex = this.guidelineIndex;
        }

        // get the guideline.
        Guideline guideline = getGuideline(guidelineIndex);

        // Objects are stored as references, not as the objects themselves, so they can be looked
        // up again after the definition changes.
        for (int i = 0; i < guideline.getConnectionCount(); i++)
        {
            GuidelineConnection guidelineConnection = guideline.getConnections().get(i);
            ReportObject ro = guidelineConnection.getObject();
            Connection.ConnectionPoint cp = guidelineConnection.getPoint();
            ReportObjectReference objRef = rd.getReportObjectReference(ro);
            GuidelineConnectionReference guidelineConnectionRef = new GuidelineConnectionReference(objRef, cp);
            // Entries are appended and never cleared here, so calling this twice for one guideline
            // records each connection twice.
            connectionReferences.add(guidelineConnectionRef);
        }
    }

    /**
     * Restores the connections to the given guideline index. If the index is negative, use the stored index.
     */
    protected void restoreConnections(int guidelineIndex)
    {
        ReportDefinition rd = getCurrentReportDefinition();
        if (guidelineIndex < 0)
        {
            guidelineIndex = this.guidelineIndex;
        }

        // get the guideline.
        Guideline guideline = getGuideline(guidelineIndex);

        for (int i = 0; i < connectionReferences.size(); i++)
        {
            GuidelineConnectionReference guidelineConnectionRef = (GuidelineConnectionReference)connectionReferences.get(i);
            ReportObject ro = rd.getReportObject(guidelineConnectionRef.getObjectReference());
            Connection.ConnectionPoint cp = guidelineConnectionRef.getConnectionPoint();
            // Skips objects that are already connected to this guideline, so restoring again, or
            // restoring duplicate entries, adds no second connection.
            if (ro.findConnection(guideline) == null)
            {
                // The constructor is called only for its effect of linking the object to the
                // guideline; its result is not kept.
                new GuidelineConnection(ro, cp, guideline, 0, 0);
            }
        }
    }
}
