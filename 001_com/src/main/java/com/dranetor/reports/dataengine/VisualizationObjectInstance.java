/*
 * Holds the runtime state of a visualization object on top of the object record kept by the base
 * class: an optional rectangle, a graphic instance, a data mapper and a string property map. save
 * writes one record with the bounds and the serialized graphic, then the base object record, then
 * an empty closing record. load builds an empty instance, and loadFields reads the records back in
 * that same order. Bounds can be set, saved and loaded, but getBounds returns null because
 * isBoundsSupported returns false.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.visualization.CVOMServer;
import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

class VisualizationObjectInstance extends ObjectInstanceBase implements IVisualizationInstance
{

   // the graphic instance of this object
   private GraphicInstance graphicInstance;
   // the data mapper used by this instance
   private VisualizationDataMapper dataMapper;

   // the properties of the instance
   private Map<String, String> properties;

   /**
    * Tells whether bounds holds a value, and controls whether save writes the four coordinates.
    */
   private boolean hasBounds;

   private RectangleState bounds;

   /**
    * Starts with no bounds, no graphic, no data mapper and an empty property map; load relies on
    * this state before it reads any fields.
    */
   VisualizationObjectInstance()
   {
      super();
      properties = new HashMap<String, String>();
      hasBounds = false;
      bounds = new RectangleState();
   }

   @Override
   public void save(ITslvOutputRecordArchive ar, ReportDocument document) throws SaveLoadException
   {
      // The field order written here must match loadFields: bounds flag, optional coordinates,
      // graphic flag, then the optional length and bytes.
      ar.startRecord(6412, 0xC00, 4);
      ar.storeBoolean(hasBounds);
      if (hasBounds) { bounds.writeTo(ar); }
      
      //now save cvom instance
      boolean hasGraphic = null != graphicInstance;
      ar.storeBoolean(hasGraphic);
      if (hasGraphic)
      {
         byte[] data = CVOMUtils.serialize(graphicInstance, true, false);
         // The length goes before the block because loadFields reads it first to know how many
         // bytes to load.
         ar.storeInt32(data.length);
         ar.storeBlock(data);
      }
      ar.endRecord();
      
      // save the common state
      getState().save(ar, document);

      // An empty closing record follows the base object record; loadFields reads past it with
      // loadNextRecord.
      ar.startRecord(6413, 0xC00, 0);
      ar.endRecord();
   }
   
   /**
    * Creates an instance and reads its fields from the archive.
    */
   static VisualizationObjectInstance load(ITslvInputRecordArchive ar, ReportDocument doc) throws SaveLoadException
   {
      VisualizationObjectInstance newInst = new VisualizationObjectInstance();
      newInst.loadFields(ar, doc);
      return newInst;
   }
   
   void loadFields(ITslvInputRecordArchive ar, ReportDocument doc) throws SaveLoadException
   {
      hasBounds = ar.loadBoolean();
      if (hasBounds) { bounds.readFrom(ar); }
      
      if (ar.loadBoolean())
      {
         // Reads the length, then that many bytes, and rebuilds the graphic with an engine
         // localized to the document's locale.
         byte[] data = ar.loadBlock(ar.loadInt32());
         graphicInstance =
            CVOMUtils.deserialize(CVOMServer.getLocalizedEngine(doc.getLocale()), data, true);
      }

      // Skips any fields left in this record so that ReportObjectRecord.load starts at the next
      // record.
      ar.skipRestOfRecord();

      setState(ReportObjectRecord.load(ar, doc));

      ar.loadNextRecord(6413, 0xC00, 6001);
      ar.skipRestOfRecord();
   }
   
   // properties enablement

   boolean isBoundsEnabled()
   {
      // isBoundsSupported returns false, so this returns false whatever hasBounds holds.
      if (isBoundsSupported())
      {
         return hasBounds;
      }
      else
      {
         return false;
      }
   }

   boolean isBoundsSupported()
   {
      // bounds are not supported for visualization instances
      return false;
   }
   
   /**
    * Sets the bounds for the object. A value of null clears the bounds.
    * @param bounds
    */
   public void setBounds(Rectangle bounds)
   {
      // Null clears only the flag and leaves the old coordinates in place. Otherwise each value is
      // copied, so later changes to the caller's Rectangle do not reach this instance.
      if (null == bounds)
      {
         this.hasBounds = false;
      }
      else
      {
         this.bounds.x = bounds.x;
         this.bounds.y = bounds.y;
         this.bounds.width = bounds.width;
         this.bounds.height = bounds.height;
         this.hasBounds = true;
      }
   }

   /**
    * Rectangle for this object, or null when bounds are not enabled.
    */
   @Override
   public Rectangle getBounds()
   {
      if (isBoundsEnabled())
      {
         // A new Rectangle is built on each call, so callers cannot change the stored bounds
         // through the returned object.
         return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
      }
      else
      {
         return null;
      }
   }

   /**
    * Mutable holder for the coordinates; writeTo and readFrom use four 32-bit ints in x, y, width,
    * height order.
    */
   class RectangleState
   {
      private int x;
      private int y;
      private int width;
      private int height;

      RectangleState()
      {
      }
      
      RectangleState(int x, int y, int width, int height)
      {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }
      
      private void writeTo(ITslvOutputRecordArchive ar) throws SaveLoadException
      {
         ar.storeInt32(this.x);
         ar.storeInt32(this.y);
         ar.storeInt32(this.width);
         ar.storeInt32(this.height);
      }
      
      private void readFrom(ITslvInputRecordArchive ar) throws SaveLoadException
      {
         this.x = ar.loadInt32();
         this.y = ar.loadInt32();
         this.width = ar.loadInt32();
         this.height = ar.loadInt32();
      }

   };

    /**
     * Returns the graphicInstance.
     * @return GraphicInstance
     */
    @Override
    public GraphicInstance getGraphicInstance()
    {
        return graphicInstance;
    }

    /**
     * Sets the graphicInstance.
     * @param vgi The graphicInstance to set
     */
    public void setGraphicInstance(GraphicInstance vgi)
    {
        this.graphicInstance = vgi;
    }

    /**
     * @return the properties
     */
    @Override
    public Map<String, String> getProperties()
    {
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(Map<String, String> properties)
    {
        // The given map is stored, not copied, so the caller's later changes show through
        // getProperties.
        this.properties = properties;
    }

    /**
     * @return the dataMapper
     */
    @Override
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
