package com.dranetor.reports.dataengine;

import com.torvevia.reports.visualization.CVOMServer;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.LocalizedEngine;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Instance of a visualization object: its graphic, properties, data mapper and bounds.
 */
class VisualizationObject2 extends ReportObjectInstance implements IVisualizationInstance
{


    private    GraphicInstance      graphicInstance;
    private    VisualizationDataMapper  dataMapper;
    private    Map<String, String>  properties    = new HashMap<String, String>();
    private    boolean        boundsSet;
    /**
     * Always present; boundsSet records whether its values mean anything.
     */
    private    RectangleBounds     bounds        = new RectangleBounds();

    /*
     * Storing of the boundaries of Visualization
     */
    class RectangleBounds
    {
        private int posX;
        private int posY;
        private int width;
        private int height;

        RectangleBounds()
        {
        }

        RectangleBounds(int posX, int posY, int width, int height)
        {
            this.posX = posX;
            this.posY = posY;
            this.width = width;
            this.height = height;
        }

        private void writeBounds(ITslvOutputRecordArchive archive) throws SaveLoadException
        {
            archive.storeInt32(posX);
            archive.storeInt32(posY);
            archive.storeInt32(width);
            archive.storeInt32(height);
        }

        private void readBounds(ITslvInputRecordArchive archive) throws SaveLoadException

        {
            posX = archive.loadInt32();
            posY = archive.loadInt32();
            width = archive.loadInt32();
            height = archive.loadInt32();
        }
    }

    /**
     * Save this VisualizationObject to the archive.
     *
     * @param archive the stream to which this object should be saved.
     * @param reportDoc report document
     * @throws SaveLoadException If any exception occurs.
     */
    @Override
    public void save(final ITslvOutputRecordArchive archive, ReportDocument reportDoc) throws SaveLoadException
    {
        // The record layout is the bounds flag, then the optional bounds, then the graphic flag
        // with its length and bytes; loadData must read the fields in this order.
        archive.startRecord(6412,
                            3072, 4);
        //write the boundaries
        archive.storeBoolean(boundsSet);
        if (boundsSet)
        {
            bounds.writeBounds(archive);
        }

        //write the GraphicInstance (can be null)
        boolean givenVisualizationTypeIsNull = null != graphicInstance;
        archive.storeBoolean(givenVisualizationTypeIsNull);
        if (givenVisualizationTypeIsNull)
        {
            byte[] graphicsBytes = CVOMUtils.serialize(graphicInstance, true, false);
            archive.storeInt32(graphicsBytes.length);
            archive.storeBlock(graphicsBytes);
        }


        archive.endRecord();

        //write the instance data
        getData().save(archive, reportDoc);


        //write an end section
        archive.startRecord(6413,
                3072,
                0);
        archive.endRecord();

    }


    /**
     * loading of the instance
     * @param archive the archive where the information is stored
     * @param reportDoc report document
     * @return the instantiated VisualizationObject2
     * @throws SaveLoadException in case of problems while reading the data.
     */
     static VisualizationObject2 loadVisualizationInstance(ITslvInputRecordArchive archive, ReportDocument reportDoc) throws SaveLoadException
     {
         VisualizationObject2 object = new VisualizationObject2();
         object.loadData(archive, reportDoc);
         return object;
     }

    /**
     * loading of the instance itself
     * @param archive the archive where the information is stored
     * @param reportDoc report document
     */
    void loadData(ITslvInputRecordArchive archive, ReportDocument reportDoc) throws SaveLoadException
    {
        //read data
        boundsSet = archive.loadBoolean();
        if (boundsSet)
        {
            bounds.readBounds(archive);
        }

        boolean givenVisualizationTypeIsNotNull = archive.loadBoolean();
        if (givenVisualizationTypeIsNotNull)
        {
            // The length prefix written by save gives the block size.
            int bytes = archive.loadInt32();
            byte[] serializedBlob =  archive.loadBlock(bytes);

            // Deserialization needs the engine of the document's locale.
            LocalizedEngine server = CVOMServer.getLocalizedEngine(reportDoc.getLocale());
            graphicInstance = CVOMUtils.deserialize(server, serializedBlob, true);
        }

        archive.skipRestOfRecord();

        this.setData(InstanceData.load(archive,reportDoc));

        //look for the end marker of this object
        archive.loadNextRecord(6413,
            3072,
            6001);

        //skip to the end
         archive.skipRestOfRecord();
    }



    /**
     * Indicates whether this VisualizationInstance has bounds.
     */
    boolean hasBounds()
    {
        // isVisualizationEnabled here always returns false, so on this class hasBounds is false
        // and getBounds returns null even after setBounds.
        if (isVisualizationEnabled())
        {
            return boundsSet;
        }
        else
        {
            return false;
        }
    }


    /**
     * @return whether visualization is enabled
     */
    boolean isVisualizationEnabled()
    {
        return false;
    }

    /**
     * Saves the boundaries of the control
     */
    public void setBounds(Rectangle bounds)
    {
        if (null == bounds)
        {
            boundsSet = false;
        }
        else
        {
            this.bounds.posX = bounds.x;
            this.bounds.posY = bounds.y;
            this.bounds.width = bounds.width;
            this.bounds.height = bounds.height;
            boundsSet = true;
        }
    }

    /**
     * gets the boundaries of the control
     */
    public Rectangle getBounds()
    {
        if (!hasBounds())
        {
            return null;
        }
        return new Rectangle(bounds.posX, bounds.posY, bounds.width, bounds.height);
    }

    /**
     * gets the graphicInstance
     */
    public GraphicInstance getGraphicInstance()
    {
        return graphicInstance;
    }

    /**
     * @param graphicInstance The GraphicInstance to set
     */
    public void setGraphicInstance(GraphicInstance graphicInstance)
    {
        this.graphicInstance = graphicInstance;
    }

    /**
     * gets the properties
     */
    public Map<String, String> getProperties()
    {
        return properties;
    }

    /**
     * @param properties The properties to set
     */
    public void setProperties(Map<String, String> properties)
    {
        this.properties = properties;
    }

    /**
     * @return the dataMapper
     */
    public VisualizationDataMapper getDataMapper()
    {
        return dataMapper;
    }

    /**
     * @param dataMapper the dataMapper to set
     */
    public void setDataMapper(VisualizationDataMapper dataMapper)
    {
        this.dataMapper = dataMapper;
    }

}
