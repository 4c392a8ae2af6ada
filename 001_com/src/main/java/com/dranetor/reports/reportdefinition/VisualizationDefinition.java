package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.visualization.CVOMServer;
import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates all the visualization-specific state of the object.
 */
public class VisualizationDefinition extends AnalysisObjectDefinition
{
   /**
    * Null after load() and readValueGrid() create the definition, until the stored graphic bytes have
    * been read back.
    */
   GraphicInstance graphicInstance;
   Map<String, String> propertyMap = new HashMap<String, String>();
   /**
    * List of ChartHighlightingItem's.
    * @see ChartHighlightingItem
    */
   private final List<ChartHighlightingItem> highlightingItems = new ArrayList<ChartHighlightingItem>();

   private final List<Color> colours = new ArrayList<Color>(); // ordered list of colours

   private final Map<String, String> numberFormats = new HashMap<String, String>(); // region id -> number format

   /**
    * The report definition is cast to ReportDefinitionModel, so an implementation that is not one fails
    * here with a ClassCastException.
    */
   public VisualizationDefinition(IReportDefinition definition, GraphicInstance instance)
   {
      super((ReportDefinitionModel) definition);

      graphicInstance = instance;
   }

   public Map<String, String> getPropertyMap() {
       return propertyMap;
   }

   public void setPropertyMap(Map<String, String> propertyMap) {
	   this.propertyMap = propertyMap;
   }

   public GraphicInstance getGraphicInstance()
   {
      return graphicInstance;
   }

   public void setGraphicId(String graphicId)
   {
      // The instance is turned only when the id changes, so setting the same id keeps the
      // current instance and its state. Turning keeps the feeds the value grid attached (a new
      // instance would draw no data). This needs a non-null graphicInstance.
      if (!graphicId.equals(graphicInstance.getGraphic().getGraphicDescription().getId()))
      {
         graphicInstance.turnTo(graphicId);
      }
   }

   public void loadGraphicInstance(String graphicId)
   {
      graphicInstance = CVOMServer.getLocalizedEngine(getReportDefinition().getLocale()).getGraphicInstance(graphicId);
   }


   /**
    * Appends a highlighting item; its number must follow the items
    * already in the list.
    * @see ChartHighlightingItem
    */
   public void addHighlightingItem(ChartHighlightingItem chartHighlightingItem)
   {
      // Item numbers (the items' priorities) are 1-based and contiguous: the first item must be 1, the second 2, and so
      // on.
      assert chartHighlightingItem.getPriority() == highlightingItems.size() + 1;
      highlightingItems.add(chartHighlightingItem);
   }

   /**
    * This returns the live list that we use to store the things
    * in it.
    * @return the list of ChartHighlightingItem's.
    * @see ChartHighlightingItem
    */
   public List<ChartHighlightingItem> getHighlightingItems()
   {
      return highlightingItems;
   }

   /**
    * The live map of number formats the chart's regions take, by region id.
    */
   public Map<String, String> getNumberFormats()
   {
      return numberFormats;
   }

   public static VisualizationDefinition load(ITslvInputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
   {
      // Starts with no graphic instance; loadDefinition fills it from the archive.
      VisualizationDefinition definition = new VisualizationDefinition(context, null);
      definition.loadDefinition(archive, context);
      return definition;
   }

   @Override
   void loadDefinition(ITslvInputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
   {
      // The order below (base content, length-prefixed graphic bytes, highlighting items, colours,
      // closing record 9105) must match saveDefinition exactly.
      archive.skipRestOfRecord();
      super.loadDefinition(archive, context);
      {
         int size = archive.loadInt32();
         byte[] graphicCache = archive.loadBlock(size);
         this.graphicInstance = CVOMUtils.deserialize(CVOMServer.getLocalizedEngine(getReportDefinition().getLocale()), graphicCache, true);
      }
      {
      	// Cleared first so that reading into an existing definition replaces the items rather than
      	// appending to them.
      	highlightingItems.clear();
         int count = archive.loadInt32();
         for (int i = 0; i < count; i++)
         {
            highlightingItems.add(ChartHighlightingItem.loadRecord(archive, context));
         }
      }
      readColours(archive);
      // End object definition
      archive.loadNextRecord(9105, 3072, 9103);
      archive.skipRestOfRecord();
   }

   @Override
   void saveDefinition(ITslvOutputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
   {
      // This opening record is written empty, and loadDefinition skips whatever remains of it.
      archive.startRecord(9104, 3072, 4);
      archive.endRecord();

      super.saveDefinition(archive, context);
      {
         byte[] graphicCache = CVOMUtils.serialize(this.graphicInstance, true, false);
         archive.storeInt32(graphicCache.length);
         archive.storeBlock(graphicCache);
      }
      {
      	
         archive.storeInt32(highlightingItems.size());
         for (ChartHighlightingItem chartHighlightingItem : highlightingItems) {
            chartHighlightingItem.saveRecord(archive, context);
         }
      }
      
      writeColours(archive);

      // Closing record; loadDefinition expects to find it through loadNextRecord(9105, ...).
      archive.startRecord(9105, 3072, 0);
      archive.endRecord();
   }

   @Override
   public void writeValueGrid(IOutputArchive ar) throws SaveLoadException, ArchiveException
   {
      // The field order here must match readValueGrid.
      super.writeValueGrid(ar);
      {
         byte[] graphicCache = CVOMUtils.serialize(this.graphicInstance, true, false);
         ar.storeInt32(graphicCache.length);
         ar.storeBlock(graphicCache);
      }
      {
      
         ar.storeInt32(highlightingItems.size());
         for (ChartHighlightingItem chartHighlightingItem : highlightingItems) {
            chartHighlightingItem.save(ar);
         }
      }
   
      writeColours(ar);
   }

   @Override
   void readValueGrid(IInputArchive ar) throws ArchiveException, SaveLoadException
   {
      super.readValueGrid(ar);
      {
         int size = ar.loadInt32();
         byte[] graphicCache = ar.loadBlock(size);
         this.graphicInstance = CVOMUtils.deserialize(CVOMServer.getLocalizedEngine(getReportDefinition().getLocale()), graphicCache, true);
      }
      {
      	highlightingItems.clear();
         int count = ar.loadInt32();
         for (int i = 0; i < count; i++)
         {
            // Items are loaded with the owner's archive context, because this method receives
            // none.
            ChartHighlightingItem cri = ChartHighlightingItem.load(ar, getReportDefinition().getFieldManager());
            highlightingItems.add(cri);
         }
      }
      readColours(ar);
   }

   private void writeColours(IOutputArchive ar) throws ArchiveException
   {
      ar.storeInt32(colours.size());
      for (Color colour : colours) {
         ar.storeColour(colour);
      }
   }

   private void readColours(IInputArchive ar) throws ArchiveException
   {
      // Cleared first so a repeated read does not append to the colours already held.
      colours.clear();
      int count = ar.loadInt32();
      for (int i=0; i<count; i++) {
         colours.add(ar.loadColour());
      }
   }

   /**
    * Adds a colour to the end of our internal list.
    * @param columnColour the colour to add
    */
   public void addColour(Color columnColour) {
      colours.add(columnColour);
   }

   public List<Color> getColours() {
      // Returns the live list, so changes made through it alter what writeColours stores.
      return colours;
   }

   @Override
   public void collectDependencies(Set<FieldDefinition> set, DependencyFieldSetOptions options)
   {
      super.collectDependencies(set, options);

      // Conditions on highlighting items reference fields, so they count as dependencies of this
      // object.
      for (ChartHighlightingItem hiItem : highlightingItems)
      {
         FieldDefinition.buildDependencySet(hiItem.getField(), set, options);
      }
   }

   /**
    * Only the items and colours are reset; the graphic instance and the property map are kept.
    */
   public void clearAll() {
      highlightingItems.clear();
      colours.clear();
   }
}
