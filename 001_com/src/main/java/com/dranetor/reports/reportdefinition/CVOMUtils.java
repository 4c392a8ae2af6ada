package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.feed.Feed;
import com.torvevia.visualization.feed.Feeder;
import com.torvevia.visualization.graphic.IRegion;
import com.torvevia.visualization.graphic.PropertyDef;
import com.torvevia.visualization.graphic.RegionDef;
import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.graphic.VisuString;
import com.dranetor.reports.common.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

/**
 * Utility methods related to the Visualization Object Mdoel (CVOM)
 */
public class CVOMUtils
{
   /**
    * Shared logger used to report failed property lookups and updates instead of throwing.
    */
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.CVOMUtils");

   /**
    * Set a visualization String property
    */
   public static void setStringProperty(GraphicInstance visuInstance, String regionId, String propertyId, String strValue)
   {
      RegionDef regionDef = visuInstance.getGraphicDef().getRegion(regionId);
      if (regionDef != null)
      {
         // Only a missing region is tolerated; if the property id is unknown, def is null and the
         // next line fails.
         PropertyDef def = regionDef.getProperty(propertyId);
         visuInstance.getGraphic().setPropertyValue(regionDef.getId(), def.getId(), new VisuString(strValue));
      }
   }

   /**
    * Set a visualization Integer property
    */
   public static void setIntegerProperty(GraphicInstance visuInstance, String regionId, String propertyId, Integer strValue)
   {
      RegionDef regionDef = visuInstance.getGraphicDef().getRegion(regionId);
      if (regionDef != null)
      {
         PropertyDef def = regionDef.getProperty(propertyId);
         visuInstance.getGraphic().setPropertyValue(regionDef.getId(), def.getId(), new VisuInteger(strValue));
      }
   }

   public static void setBinaryProperty(GraphicInstance visuInstance, String regionId, String propertyId, byte[] binValue)
   {
      // Base64 encode the binary data
      String encodedValue = Base64.encode(binValue);
      // Binary values are stored as a Base64 string property, and the region id is passed as is
      // without checking it.
      visuInstance.setPropertyValue(regionId, propertyId, new VisuString(encodedValue));
   }

   /**
    * Collect all the visualization property values in the graphic instance
    */
   public static Set<VisualizationProperty> getVisualizationProperties(GraphicInstance visuInstance)
   {
      // A set is used so that the same property reached through more than one region path is only
      // recorded once.
      Set<VisualizationProperty> properties = new HashSet<VisualizationProperty>();

      for (IRegion region : visuInstance.getGraphic().getRegions())
      {
         RegionDef regionDef = region.getRegionDef();
         collectProperties(visuInstance, properties, regionDef);
      }
      return properties;
   }

   /**
    * Collect the visualization properties values from the graphic instance.
    * Regions and properties can be nested.
    */
   private static void collectProperties(GraphicInstance visuInstance, Set<VisualizationProperty> properties, RegionDef regionDef)
   {
      // Go recursive
      for (RegionDef subRegionDef : regionDef.getRegions())
      {
         collectProperties(visuInstance, properties, subRegionDef);
      }

      // Retrieve the property values
      for (PropertyDef propDef : regionDef.getProperties())
      {
         collectProperty(visuInstance, properties, regionDef, propDef);
      }
   }

   /**
    * Collect a visualization property and its nested properties from the graphic instance,
    * skipping those without a value.
    */
   private static void collectProperty(GraphicInstance visuInstance, Set<VisualizationProperty> properties, RegionDef regionDef,
      PropertyDef propDef)
   {
      String regionId = regionDef.getId();
      String propertyId = propDef.getId();

      // Properties without a value are left out of the set, but their nested properties are still
      // visited.
      VisuObject visuValue = visuInstance.getPropertyValue(regionId, propertyId); // CVOM call !!!
      if (visuValue != null)
      {
         properties.add(new VisualizationProperty(regionId, propertyId, visuValue, null));
      }

      // Go recursive
      for (PropertyDef subPropDef : propDef.getProperties())
      {
         collectProperty(visuInstance, properties, regionDef, subPropDef);
      }
   }

   /**
    * Resolve a set of visualization properties
    */
   public static Set<VisualizationProperty> resolveProperties(GraphicInstance visuInstance, Set<VisualizationProperty> properties)
   {
      Set<VisualizationProperty> resolvedProperties = new HashSet<VisualizationProperty>();
      for (VisualizationProperty property : properties)
      {
         VisualizationProperty resolvedProperty = resolveProperty(visuInstance, property);
         // Properties whose region or attribute cannot be found come back as null and are dropped
         // from the result.
         if (resolvedProperty != null)
         {
            resolvedProperties.add(resolvedProperty);
         }
      }
      return resolvedProperties;
   }

   /**
    * Resolve a visualization property by reading the actual value of the attribute
    * in the visualization object graph
    */
   public static VisualizationProperty resolveProperty(GraphicInstance visuInstance, VisualizationProperty property)
   {
      try
      {
         IRegion region = visuInstance.getGraphic().getRegion(property.regionId); // CVOM


         VisuObject visuObject = null;
         if (property.propertyId != null)
         {
            // A null property id means the region's own value is wanted rather than a named
            // property.
            visuObject = region.getPropertyValue(property.propertyId); // CVOM
         }
         else
         {
            visuObject = region.getValue(); // CVOM
         }

         // Create new property with resolved value
         return new VisualizationProperty(property.regionId, property.propertyId, visuObject, null);

      }
      catch (VisualizationInternalException exc)
      {
         // TODO: Don't mask return value in case attribute not found !!!!
         logger.warn("Could not find visualization attribute : " + property, exc);
         return null;
      }
   }

   /**
    * Apply a set of visualization properties
    */
   public static void applyProperties(GraphicInstance visuInstance, Set<VisualizationProperty> properties)
   {
      for (VisualizationProperty property : properties)
      {
         applyProperty(visuInstance, property);
      }
   }

   /**
    * Apply a single visualization property
    */
   public static void applyProperty(GraphicInstance visuInstance, VisualizationProperty property)
   {
      try
      {
         IRegion region = visuInstance.getGraphic().getRegion(property.regionId); // CVOM
         if (property.propertyId != null)
         {
            region.setPropertyValue(property.propertyId, property.value); // CVOM
         }
         else
         {
            // A region's own value is applied as a VisuBool; any other value type will fail on
            // this cast.
            region.setValue((VisuBool) property.value); // CVOM
         }

      }
      catch (VisualizationInternalException exc)
      {
         // TODO: Don't mask exception !!!
         logger.warn("Could not apply visualization property value : " + property, exc);
      }
   }

   /**
    * Wrapper methods on the CVOM serialization methods to help InputStream,
    * OuputStream and exception fumble !
    */
   public static byte[] serialize(GraphicInstance visuInstance, boolean zipped, boolean ignoreData)
   {
      ByteArrayOutputStream bytesStream = new ByteArrayOutputStream(5000);
      if (zipped)
      {
         // Closing the deflater in the finally block flushes the compressed tail; toByteArray must
         // not run before it, or the output is truncated.
         DeflaterOutputStream dos = new DeflaterOutputStream(bytesStream);
         try
         {
            visuInstance.serialize(dos, ignoreData);
         }
         finally
         {
            try
            {
               dos.close();
            }
            catch (IOException exc)
            {
               // The stream writes only to memory, so a close failure is not expected and is
               // rethrown unchecked.
               throw new IllegalStateException(exc);
            }
         }
      }
      else
      {
         visuInstance.serialize(bytesStream, ignoreData);
      }
      return bytesStream.toByteArray();
   }

   /**
    * Wrapper methods on the CVOM serialization methods to help InputStream,
    * OuputStream and exception fumble !
    */
   public static GraphicInstance deserialize(LocalizedEngine visuEngine, byte[] byteData, boolean zipped)
   {
      ByteArrayInputStream bytesStream = new ByteArrayInputStream(byteData);
      InputStream isStream = bytesStream;
      if (zipped)
         isStream = new InflaterInputStream(bytesStream);

      return visuEngine.getGraphicInstance(isStream);
   }

   /**
    * Attach the feed described by the mapping to the graphic instance
    */
   public static void attachFeed(GraphicInstance visuInstance, VisualizationDataMapper.FeedMapping feed)
   {
      visuInstance.getFeeder().attach(feed.getFeedId(), feed.getDataContainer());
   }


   public static void attachMeasure(
      GraphicInstance visuInstance,
      VisualizationDataMapper.VisualizationMeasureMapRecord feed)
   {
      // The record's label is the feed id its command was given (AttachVisualizationFeedCommand:47-50).
      visuInstance.getFeeder().attach(feed.getLabel(), feed.getContainer());
   }

   /**
    * Attach the dimension described by the record to the graphic instance
    */
   public static void applyDimensionRecord(
      GraphicInstance visuInstance,
      VisualizationDataMapper.VisualizationDimensionMapRecord record)
   {
      visuInstance.getFeeder().attach(record.getLabel(), record.getContainer());
   }

   /**
    * Detach the dimension fed under the field's name
    */
   public static void resetDimension(VisualizationDefinition visuDef, String fieldName)
   {
      detachFeed(visuDef, fieldName);
   }

   /**
    * Utilities which eases the detachment of individual feed from the currentData
    */
   public static void detachFeed(VisualizationDefinition visuDef, String feedId)
   {
      // Detach feed data from the CVOM
      Feeder feeder = visuDef.getGraphicInstance().getFeeder();  // CVOM 
      // The feed id is used both as the feed id and as the uid of the data container to look up.
      feeder.detach(feedId, feeder.getCurrentDataDescriptor().getDataContainerByUid(feedId));
   }

   /**
    * Utilities which ease the detachment of all feeds from the currentData
    */
   public static void detachAll(GraphicInstance visuInstance)
   {
      // Detach every data container of every current feed
      Feeder feeder = visuInstance.getFeeder();
      for (Feed feed : feeder.getCurrentDataFeed().getFeeds())
      {
         for (DataContainer dataContainer : feed.getDataContainers())
         {
            // Detaching a data container drops its whole feed, the feed's other containers with it
            // (a feed holding two would fail on the second), so one detach clears each feed.
            feeder.detach(feed.getFeedDef().getId(), dataContainer);
            break;
         }
      }
   }

   /**
    * Create a copy of a GraphicInstance, by serializing and deserializing. This
    * is really awkward, and should really be a Copy()!
    */
   public static GraphicInstance copyInstance(GraphicInstance instance)
   {
      // Uses an unzipped round trip that keeps the data, so the copy includes the attached data.
      byte[] data = CVOMUtils.serialize(instance, false, false);
      return CVOMUtils.deserialize(instance.getLocalizedEngine(), data, false);
   }

   /**
    * Tests if the chart is a 3D bar chart or 3D surface chart.
    * 
    * @return true if the chart is a 3D bar chart  or 3D surface chart, false otherwise.
    */
   public static boolean is3dChart(GraphicInstance instance)
   {
      String graphicId = instance.getPublicGraphicId();
      // Matches the id suffix, so it works whatever graphic family prefix comes before it.
      return graphicId.endsWith("3dbar") || graphicId.endsWith("3dsurface");
   }

   /**
    * Extracts the official visualization chart type name.
    * 
    * @return the chart visualization type
    */
   public static String getGraphicName(GraphicInstance visuInstance)
   {
      String chartType = visuInstance.getPublicGraphicId();
      
      // Prefix checks have no trailing slash, but the substring call assumes a slash follows the
      // prefix. Example: "pfjlite/bar" gives "bar".
      if (chartType.startsWith("pfjgraphics"))
      {
         // PFJ.
         return visuInstance.getPublicGraphicId().substring("pfjgraphics/".length());
      }
      else if (chartType.startsWith("pfjlite"))
      {
         // PFJLite.
         return visuInstance.getPublicGraphicId().substring("pfjlite/".length());
      }
      else
      {
         // should never happen.
         assert( false );
         // Returns an empty string when assertions are off, and all the isXxx tests treat that as
         // no special type.
         return "";
      }
   }


   /**
    * Tests if a chart is a bubble chart.
    * 
    * @param chartType a chart type string (as returned by getGraphicName)
    * @return true if the chart is a bubble chart, false otherwise.
    */
   public static boolean isBubbleChart(String chartType)
   {
      // Written as constant.equals so that a null chart type returns false instead of throwing.
      return "bubble".equals(chartType);
   }

   /**
    * Tests if a chart is a scatter chart.
    * 
    * @param chartType a chart type string (as returned by getGraphicName)
    * @return true if the chart is a scatter chart, false otherwise.
    */
   public static boolean isScatterChart(String chartType)
   {
      return "scatter".equals(chartType);
   }

   /**
    * Tests if a chart is a gantt chart.
    * 
    * @param chartType a chart type string (as returned by getGraphicName)
    * @return true if the chart is a gantt chart, false otherwise.
    */
   public static boolean isGanttChart(String chartType)
   {
      return chartType != null && chartType.startsWith("gantt_");
   }

   /**
    * Tests if a chart is a stock chart.
    *
    * @param chartType a chart type string (as returned by getGraphicName)
    * @return true if the chart is a stock chart, false otherwise.
    */
   public static boolean isStockChart(String chartType)
   {
      return chartType != null && chartType.startsWith("stock_");
   }

   /**
    * Tests if a chart is a histogram.
    *
    * @param chartType a chart type string (as returned by getGraphicName)
    * @return true if the chart is a histogram, false otherwise.
    */
   public static boolean isHistogram(String chartType)
   {
      return "histogram".equals(chartType);
   }

   /**
    * Tests if a chart is a 3D bar or 3D surface chart type.
    * 
    * @param chartType a chart type string (as returned by getGraphicName)
    * @return true if the chart is 3D, false otherwise.
    */
   public static boolean isThreeDChartType(String chartType)
   {
       return "3dbar".equals(chartType) || "3dsurface".equals(chartType);
   }
   
   /**
    * Tests if a chart type is one of the "numeric-x axis" charts.
    * 
    * @param chartType a chart type string (as returned by getGraphicName)
    * @return true if the chart type is one of the "numeric-x axis" charts.
    */
   public static boolean isNumericXChart(String chartType)
   {
      return chartType != null && chartType.startsWith("numeric_x_");
   }
  
   /**
    * Tests if a chart type is a numeric-x, scatter, bubble, gantt or stock chart.
    * 
    * @param chartType a chart type string
    * @return true if the chart is one of these types, false otherwise.
    */
   public static boolean isSpecialChartType(String chartType)
   {
      return isNumericXChart(chartType) ||
             isScatterChart(chartType) ||
             isBubbleChart(chartType) ||
             isGanttChart(chartType) ||
             isStockChart(chartType);
   }
}
