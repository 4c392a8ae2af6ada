package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The ReportArea is just a wrapper around the RFReportSections.
 * It is responsible for containing and managing the RFReportSections.
 */
public class RFReportArea
{
   /**
    * The first section in this ReportArea,
    */
   private final RFReportSection section;

   /**
    * The position of the first section of the next area, if any.
    */
   private DataPosition position = null;

   /**
    * Any additional RFReportSections that also belong to this ReportArea.
    */
   private List< RFReportSection> sections = null;

   /**
    * The area represented by our RFReportArea.
    */
   private final Area area;

   /**
    * Cache for the SectionProperties of this area.
    */
   private SectionProperties sectionProperties = null;

   /**
    * The formatter that was used to make this object
    */
   private IObjectFormatter objectFormatter;

   /**
    * The group path to the parent group.
    */
   private final GroupPath groupPath;

   /**
    * The index for this area within the group.
    */
   private final int index;

   /**
    * Constructor for RFReportArea.
    */
   private RFReportArea(IObjectFormatter objectFormatter, RFReportSection section, int index) throws CrystalException
   {
      this.objectFormatter = objectFormatter;
      this.section = section;
      area = this.section.getSection().getArea();
      // Areas outside any group carry no group path.
      groupPath = area.isPage() ? null : objectFormatter.getGroupPath();
      // -1 (no group index) is stored as 0, which keeps the assertion in getIndex true.
      this.index = (index != -1) ? index : 0;
   }

   RFReportSection getFirstSection()
   {
      return section;
   }
   public RFReportSection getSection(int secInd)
   {
      if(secInd == 0)
         return section;
      // Index 0 is the first section; higher indexes need sections added through addSection, since
      // the list is null until then.
      return sections.get(secInd - 1);
   }
   public int getSectionCount()
   {
      if(sections != null)
         return sections.size() + 1;
      return 1; 
   }

   /**
    * Adds a section to this ReportArea.
    * @param section		the RFReportSection to add.
    */
   void addSection(RFReportSection section)
   {
      if (null == sections)
      {
         // In most casese, there will only be one additional RFReportSection,
         // so initializing the array with room for 2 sections is most efficient.
         sections = new ArrayList< RFReportSection>(2);
      }

      sections.add(section);
   }

   /**
    * Returns the position of the section.
    * @return	the position of the section
    */
   DataPosition getPosition()
   {
      return section.getPosition();
   }

   /**
    * Whether the section has a breakBefore.
    * @return 	<code>true</code> if the ReportSection has a breakBefore.
    */
   boolean hasBreakBefore()
   {
      return section.isFormatted();
   }

   /**
    * Whether section has keepTogether
    * @return 	<code>true</code> if the ReportSection has a keepTogether flag.
    */
   boolean isKeepTogether()
   {
      return section.hasFormatting();
   }

   /**
    * Whether section flagged alwaysPrint.
    * @return 	<code>true</code> if the ReportSection has alwaysPrint flag.
    */
   boolean isAlwaysPrint()
   {
      return section.isKeepTogether();
   }

   boolean isPrintable()
   {
      return section.isNewPageBefore();
   }

   boolean isRepeated()
   {
      return section.isNewPageAfter();
   }

   boolean isSuppressed()
   {
      return section.isResetPageNumber();
   }

   boolean isHidden()
   {
      return section.isPrintAtBottom();
   }

   boolean isNewPage()
   {
      return section.isSuppressFlag();
   }

   /**
    * Get the position of the first section of the area that follows this area.
    * @return	the position of the first section of the next area, or null.
    */
   DataPosition getStartPosition()
   {
      return position;
   }

   /**
    * Sets the position of the first section of the area that follows this area.
    * @param position the DataPosition of that section
    */
   void setStartPosition(DataPosition position)
   {
      this.position = position;
   }

   /**
    * Returns the group level of this ReportArea.
    * @return	the group level of this ReportArea.
    */
   int getGroupLevel()
   {
      return section.getSectionHeight();
   }

   /**
    * Returns the number of levels of this ReportArea: the details area has one more than the groups.
    */
   int getLevelCount()
   {
      return section.getSection().getNumber();
   }

   /**
    * Returns the group index of this ReportArea
    * @return int
    */
   int getGroupIndex()
   {
      return section.getSectionTop();
   }

   /**
    * Returns the GroupPath.
    * @return	the GroupPath that this ReportArea belongs to.
    */
   GroupPath getGroupPath()
   {
      return groupPath;
   }

   /**
    * Returns the AreaCode of this ReportArea.
    * @return	the AreaCode of this ReportArea
    */
   public AreaCode getAreaCode()
   {
      return section.getSectionCode().getAreaCode();
   }

   /**
    * Returns the index of this area within its group.
    */
   public int getIndex()
   {
      assert index >= 0;
      return index;
   }

   /**
    * The evaluated properties are cached after the first call. If evaluation throws, the
    * unevaluated definition properties are cached in their place. Evaluation also moves the shared
    * object formatter to this section's position.
    */
   private SectionProperties resolveSectionProperties()
   {
      if (null == sectionProperties)
      {
         try
         {
            objectFormatter.seekPosition(section.getPosition());
            sectionProperties = area.getSectionProperties().getCurrentSectionProperties(objectFormatter);
         } catch (GeneralException e)
         {
            sectionProperties = area.getSectionProperties();
         }
      }

      return sectionProperties;
   }

   /**
    * Returns the suppressedFlag taking into account any conditional formatting.
    * @return suppressedFlag.
    */
   public boolean isSuppressedFlag()
   {
      boolean result;

      // Without a suppress formula, the definition value is used and the formatter is neither
      // moved nor evaluated.
      if (FormulaFieldDefinition.isNullOrNoCode(area.getSectionProperties().getSuppressFormula()))
      {
         result = area.getSectionProperties().isSuppressed();
      }
      else
      {
         result = resolveSectionProperties().isSuppressed();
      }

      return result;
   }

   /**
    * Returns the first instance flag of the first section.
    * @return first instance flag.
    */
   public boolean isFirstInstanceFlag()
   {
      return section.isFirstInstanceFlag();
   }

   /**
    * Returns the hiddenFlag taking into account any conditional formatting.
    * @return hiddenFlag.
    */
   public boolean isHiddenFlag()
   {
      boolean result;

      if (FormulaFieldDefinition.isNullOrNoCode(area.getSectionProperties().getHideAreaFormula()))
      {
         result = area.getSectionProperties().isHideArea();
      }
      else
      {
         result = resolveSectionProperties().isHideArea();
      }

      return result;
   }

   /**
    * Returns the backgroundColor taking into account any conditional formatting.
    * @return backgroundColor.
    */
   public Color getBackgroundColor()
   {
      Color result;

      if (FormulaFieldDefinition.isNullOrNoCode(area.getSectionProperties().getBackgroundColourFormula()))
      {
         result = area.getSectionProperties().getBackgroundColour();
      }
      else
      {
         result = resolveSectionProperties().getBackgroundColour();
      }

      return result;
   }

   /*
       Creates an area from the current position of the object formatter and
       adds the following sections that belong to the same area.  If the
       object formatter has no position or no section, null is returned.
    */
   static RFReportArea createArea(RecordFormatter formatter) throws CrystalException
   {
      IObjectFormatter objectFormatter = formatter.getObjectFormatter();

      // determine the position and section info associated with the objectFormatter
      DataPosition position = objectFormatter.getCurrentPosition();
      Section section = objectFormatter.getCurrentSection();

      if ((position == null) || (section == null))
      {
         return null;
      }

      // Save the group index.
      int groupNameIndex = objectFormatter.getHierarchyLevels().levelOf(section.getNumber());

      // compute whether we are a first instance, are going to be printing, and/or repeated
      boolean isFirstInstance = objectFormatter.isBreakPending();
      boolean isPrinting = objectFormatter.needsNewPage();
      // A printing section is always treated as repeated as well.
      boolean isRepeated = isPrinting ? true : objectFormatter.canFormatNext();

      RFReportSection currentSection = new RFReportSection(position,
                             // DataPosition
                                  section,
                             // Section
                                  formatter,
                             // RecordFormatter (used to get formatted Section when requested
                                  isFirstInstance,
                                  isPrinting,
                                  isRepeated
      );

      RFReportArea sectionReportArea = new RFReportArea(objectFormatter, currentSection, groupNameIndex);

      boolean lastNext = true;
      // next() advances the shared object formatter. Consecutive sections stay in this area for as
      // long as they share the first position's area.
      while ((lastNext = objectFormatter.hasRoomOnPage()) == true)
      {
         if (!position.isSameSection(objectFormatter.getCurrentPosition()))
         {
            // the newly found section is a new area
            break;
         }

         // All sections of one area share the first-instance flag, which is why the first
         // section's value is reused below.
         assert (isFirstInstance == objectFormatter.isBreakPending());

         // create another section
         // the next section's position is now different
         // use the same properties for the other fields as the original section
         // we checked for first instance above
         isPrinting = objectFormatter.needsNewPage();
         isRepeated = isPrinting ? true : objectFormatter.canFormatNext();

         currentSection = new RFReportSection(objectFormatter.getCurrentPosition(), // DataPosition
                                              objectFormatter.getCurrentSection(), // Section
                                              formatter, // RecordFormatter (used to get formatted Section when requested
                                              isFirstInstance, // use same value
                                              isPrinting,
                                              isRepeated
         );

         sectionReportArea.addSection(currentSection);
      }

      // A true value means the loop stopped on the first section of a new area, where the
      // formatter now stands. A false value means the formatter ran out of sections, and the start
      // position stays null.
      if (lastNext)
      {
         // This area is part of the next record. Save the position of
         // the first section of the next area so we can restore the
         // position of the formatter at the last section of this record.
         sectionReportArea.setStartPosition(objectFormatter.getCurrentPosition());
      }

      return sectionReportArea;
   }

   /**
    * Compares the DataPosition of this ReportArea to a given Section.
    * @param section the Section to which this should be compared to
    * @return the result of the comparison.
    */
   int compareToSection(Section section)
   {
   	AreaCode ac = section.getArea().getAreaCode();
      return compareToCode(ac);
   }

   /**
    * Compares the DataPosition of this ReportArea to a given DataPosition.
    * @param position the DataPosition to which this should be compared to
    * @return the result of the comparison.
    */
   int compareToPosition(DataPosition position)
   {
      return compareToCode(position.getSectionCode().getAreaCode());
   }

   /**
    * Compares the DataPosition of this ReportArea to another ReportArea.
    * @param area the ReportArea to which this should be compared
    * @return the result of the comparison.
    */
   int compareToArea(RFReportArea area)
   {
      return compareToCode(area.getPosition().getSectionCode().getAreaCode());
   }

   private int compareToCode(AreaCode code)
   {
      // Only area codes are compared, so sections of the same area compare as 0.
      return getPosition().getSectionCode().getAreaCode().compareTo(code);
   }
}
