package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.visualization.CVOMServer;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.rendering.RenderFormat;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * A report object that shows a visualization; its state lives in a VisualizationDefinition.
 */
public class VisualizationObject extends AnalysisObject
{
   private static final String TYPE_NAME = "Visualization";

   VisualizationObject(Section section)
   {
      super(section);
      // Visible by default, whatever the base class sets.
      getObjectProperties().setSuppressed(false); // Start with the assumption it should be visible
   }

   VisualizationObject(Section section, VisualizationDefinition definition)
   {
      super(section, definition);
      getObjectProperties().setSuppressed(false); // Start with the assumption it should be visible

      // A null section leaves the object detached.
      if (section != null)
      {
         this.attachToSection();
      }
   }

   public VisualizationDefinition getAnalysisDefinition()
   {
      return (VisualizationDefinition) this.definition;
   }

   @Override
   protected String getDefaultNameBase()
   {
      return TYPE_NAME;
   }

   @Override
   protected int getNameStartIndex()
   {
      return 12;
   }

   public GraphicInstance getGraphicInstance()
   {
      return getAnalysisDefinition().getGraphicInstance();
   }

   /**
    * @return the output types (OutputType bits) the object's graphic can be rendered to; 0 when
    *         it has no graphic or the graphic names no format.
    */
   public int getOutputFlags()
   {
      GraphicInstance graphic = getGraphicInstance();
      if (graphic == null || graphic.getAvailableFormat() == null)
      {
         return 0;
      }
      int flags = 0;
      for (RenderFormat format : graphic.getAvailableFormat())
      {
         flags |= format.getOutputType();
      }
      return flags;
   }

   static ReportObject load(ITslvInputRecordArchive archive, ReportDefinitionModel context, Section section) throws SaveLoadException, ArchiveException
   {
      VisualizationObject object = new VisualizationObject(section);
      object.loadRecord(archive, context, section);
      return object;
   }

   @Override
   void loadRecord(ITslvInputRecordArchive archive, ReportDefinitionModel context, Section section)  throws SaveLoadException, ArchiveException
   {
      // The reading order mirrors saveRecords: the base record, then the analysis content, then
      // record 9104, which VisualizationDefinition.load expects to be current, then end record
      // 9103.
      super.loadRecord(archive, context, section);
      // Discard the rest of the current record
      archive.skipRestOfRecord();
      super.loadTslvWithSection(archive, context, section);
      // Now, skip ahead to the visualization's specific records
      archive.loadNextRecord(9104, 3072, 9103);
      this.definition = VisualizationDefinition.load(archive, context);
      archive.loadNextRecord(9103, 3072, 8001);
      archive.skipRestOfRecord();
      // The section must be non-null here.
      setContainingAreaPair(section.getAreaPair());
   }

   @Override
   void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
   {
      // The base content is wrapped in its own record 9102.
      archive.startRecord(9102, 3072, 2);
      {
         super.saveTslv(archive, context);
      }
      archive.endRecord();

      super.saveReferences(archive, context);
      getAnalysisDefinition().saveDefinition(archive, context);
      // End object definition
      archive.startRecord(9103, 3072, 0);
      archive.endRecord();
   }

   @Override
   public void saveToArchive(IOutputArchive ar) throws SaveLoadException, ArchiveException, NotImplementedException
   {
      super.saveToArchive(ar);
      getAnalysisDefinition().writeValueGrid(ar);
   }

   @Override
   void loadFrom(IInputArchive ar, IReportObjectContainer section) throws ArchiveException, SaveLoadException
   {
      assert section instanceof Section;
      super.loadFrom(ar, section);
      // The section is set by super.loadFrom; the assertion above requires it to be a Section.
      Section s = getSection();
      ReportDefinitionModel ac = (ReportDefinitionModel) getReportDefinition();
      // Created without a graphic instance; readValueGrid loads it from the archive.
      VisualizationDefinition ad = new VisualizationDefinition(ac, null);
      ad.readValueGrid(ar);
      this.setDefinition(ad);
      this.setContainingAreaPair(s.getAreaPair());
   }

   @Override
   void refreshDefinition()
   {
      this.setContainingAreaPair(this.getSection().getAreaPair());
      if (this.getAnalysisDefinition() != null) {
         this.getAnalysisDefinition().resolveReportDefinition();
      }
   }

   /**
    * @param parentSection    the section that will hold the object; null yields null
    */
   public static VisualizationObject create(Section parentSection, ValueGridType valueGridType, String name, TwipSize defaultSize)
   {
      // A null section returns null before anything is created.
      if (parentSection == null)
      {
         return null;
      }
      // Get the definition of the report
      IReportDefinition reportDefinition = parentSection.getReportDefinition();

      // create & populate the value grid
      ValueGridDefinition valueDefinition = ValueGridDefinition.create(valueGridType, reportDefinition);

      // create & populate the visualization object
      VisualizationObject vo = new VisualizationObject(parentSection);
      // The graphic is resolved through an engine localized to the report's locale.
      GraphicInstance instance = CVOMServer.getLocalizedEngine(reportDefinition.getLocale()).getGraphicInstance(name);
      VisualizationDefinition definition = new VisualizationDefinition(reportDefinition, instance);
      definition.setValueGrid(valueDefinition);

      vo.setDefinition(definition);
      vo.setSection(parentSection);
      vo.setSize(defaultSize);
      return vo;
   }
   
    /**
    * Returns {@code true} if the group fields of the value grid line up with the group areas.
    * @return {@code true} if the group fields of the value grid line up with the group areas.
    * @throws NullPointerException if the value grid is null
    */
   private boolean matchesGroupAreas()
   {
      ValueGridDefinition vgDefn = getAnalysisDefinition().getValueGridDefinition();
      assert vgDefn != null && ValueGridType.DETAIL == vgDefn.getType(); // we only care about det value grids

      // has user never set the grouping & sorting option
      int groupCount = vgDefn.getGroupOptionsCount();
      // With no group options set, nothing is matched.
      if (groupCount == 0) return false;

      // The group options must fill the group areas that directly follow this section. For
      // example, a section at index 2 with 2 group options checks area pairs 3 and 4.
      int sectionPos = this.getSection().getAreaPair().getNestingLevel();
      int totalGroupAreas = getReportDefinition().getGroupCount();

      if (totalGroupAreas < groupCount) return false;

      for (int groupOptIndex=0; groupOptIndex < groupCount; groupOptIndex++)
      {
         FieldDefinition groupField = vgDefn.getGroupOptions(groupOptIndex).getConditionField();

         if (sectionPos + groupOptIndex + 1 > totalGroupAreas) return false;
         // This assumes the area pairs at these indexes are group area pairs.
         AreaPair.GroupAreaPair gAreaPair = (AreaPair.GroupAreaPair) getReportDefinition().getAreaPairAt(sectionPos + groupOptIndex + 1);
         assert gAreaPair != null;

         // The fields are compared by identity, so they must be the same FieldDefinition
         // instances.
         if (gAreaPair.getGroupOptions().getConditionField() != groupField) { return false; }
      }
      return true;
   }

   /**
    * Whether the visualization can show summaries that aren't numeric.
    */
   public boolean canHaveNonNumericData()
   {
      // A visualization plots its summaries as measures, which must be numeric.
      return false;
   }

   /**
    * Returns {@code true} if this visualization object uses the group areas.
    * @return {@code true} if this visualization object uses the group areas.
    */
   public boolean usesGroupAreas()
   {
      ValueGridDefinition vgDef = getAnalysisDefinition().getValueGridDefinition();
      if (vgDef == null)
         return false;

      // Code 0 is the detail grid that matchesGroupAreas asserts. Code 1 always uses the group
      // areas, and every other code never does.
      switch (vgDef.getType().getCode())
      {
      case 0:
         {
            // the group fields must line up by position with the group areas
            return matchesGroupAreas();
         }
      case 1:
         {
            return true;
         }
      case 2:
      default:
         {
            return false;
         }
      }
   }

}
