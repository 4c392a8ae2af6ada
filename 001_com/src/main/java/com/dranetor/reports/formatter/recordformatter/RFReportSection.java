package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecordFormatter proxy for {@link com.dranetor.reports.reportdefinition.Section}s.
 * The {@link IFormattedSection} is only created for plain sections, either
 * when this object is constructed or when {@link #getFormattedSection} is called.
 */
public class RFReportSection
{

   /**
    * These are filled lazily and then kept for the life of this object.
    */
   private IFormattedSection formattedSection = null;
   private List< FormattedDrawingObject> drawingObjects = null;
   private List< ReportObject> otherObjects = null;

   /**
    * the data position of this section
    */
   private final DataPosition position;
   /**
    * The Section in the report definition.
    */
   private final Section section;

   /**
    * RecordFormatter used to create this instance.
    */
   private final RecordFormatter formatter;

   /**
    * Flags of the object formatter at this section.
    */
   private final boolean isFirstInstance;
   private final boolean isRepeated;
   private final boolean isPrinting;

   /**
    * Constrcutor, creates a new section for a specified position
    * @param position DataPosition
    * @param section  Section
    * @param formatter RecordFormatter
    * @param isFirstInstance
    * @param isPrinting
    * @param isRepeated
    */
   RFReportSection(DataPosition position,
                          Section section,
                          RecordFormatter formatter,
                          boolean isFirstInstance,
                          boolean isPrinting,
                          boolean isRepeated) throws CrystalException
   {
      this.position = position;
      this.section = section;
      this.formatter = formatter;
      this.isFirstInstance = isFirstInstance;
      this.isPrinting = isPrinting;
      this.isRepeated = isRepeated;


      // A section is plain if none of the first instance, printing and
      // repeated flags is active. Only plain sections are formatted here.
      if (isPlainSection())
      {
         // Formatting here moves the shared object formatter to this section's position as a side
         // effect.
         getFormattedSection();
      }
   }

   public boolean isPlainSection()
   {
      return !(isFirstInstance || isPrinting || isRepeated);
   }

   public DataPosition getPosition()
   {
      return position;
   }

   public boolean isPrintingFlag()
   {
      return isPrinting;
   }

   public boolean isFirstInstanceFlag()
   {
      return isFirstInstance;
   }

   public boolean isRepeatedFlag()
   {
      return isRepeated;
   }

   public boolean isHidden()
   {
      boolean result;

      // Without a hidden formula, the definition value is used and no formatting is triggered.
      if (FormulaFieldDefinition.isNullOrNoCode(section.getSectionProperties().getHideAreaFormula()))
      {
         result = section.getSectionProperties().isHideArea();
      }
      else
      {
         result = getSectionProperties().isHideArea();
      }

      return result;
   }

   public Color getBackgroundColor()
   {
      Color result;

      if (FormulaFieldDefinition.isNullOrNoCode(section.getSectionProperties().getBackgroundColourFormula()))
      {
         result = section.getSectionProperties().getBackgroundColour();
      }
      else
      {
         result = getSectionProperties().getBackgroundColour();
      }

      return result;
   }

   /**
    * Returns the SectionProperties associated with this Section.
    * For plain sections the SectionProperties are taken from the formatted
    * section. Otherwise, or if formatting fails, they are taken from the definition.
    */
   private SectionProperties getSectionProperties()
   {
      // The fallback is not cached, so a failing section is formatted again on every call.
      try
      {
         if (isPlainSection())
         {
            return getFormattedSection().getSectionProperties();
         }
         else
         {
            return section.getSectionProperties();
         }
      } catch (CrystalException e)
      {
         return section.getSectionProperties();
      }
   }

   /**
    * Gets the formatted version of this section, if it is available. This
    * section will only be available when isPlainSection returns true.
    * Otherwise, null is returned.
    * <p>
    * This method initializes this section when called for the first time.
    * Multiple calls result in the same object being returned.
    */
   public IFormattedSection getFormattedSection() throws CrystalException
   {
      // Non-plain sections always get null. If format throws, the field stays null and the next
      // call tries again.
      if (null == formattedSection && isPlainSection())
      {
         IObjectFormatter formatterObj = formatter.getObjectFormatter();

         // The maximum size means the section is formatted without a size limit.
         ObjectFormattingOptions ofo = formatterObj.createOptions(formatter.getFormatInfo(),
                                                                          TwipSize.MAX_SIZE,
                                                                          false,
                                                                          1,
                                                                          1,
                                                                          null,
                                                                          null,
                                                                          false,
                                                                          true,
                                                                          Integer.MAX_VALUE,
                                                                          new ArrayList(),
                                                                          formatter.isDisposed(),
                                                                          false
         );

         // before formatting the section, we must move to the section we
         // are interested in
         formatterObj.seekPosition(position);

         // format works on the formatter's current position, which is why moveTo comes first.
         formattedSection = formatterObj.formatSection(ofo,
                                           new ObjectFormattingResults()
         );
      }

      return formattedSection;
   }

   /**
    * Returns whether this section has a Format Section Break.
    */
   public boolean isFormatted()
   {
      return section.isReportHeaderSection();
   }

   /**
    * Returns whether this section has any formatting.
    */
   public boolean hasFormatting()
   {
      return section.isReportFooterSection();
   }

   /**
    * Returns the keep together flag of this section.
    */
   public boolean isKeepTogether()
   {
      return section.isPageHeaderSection();
   }

   /**
    * Get the new page before flag
    */
   public boolean isNewPageBefore()
   {
      return section.isPageFooter();
   }

   /**
    * Get the new page after flag
    */
   public boolean isNewPageAfter()
   {
      return section.getArea().isGroupHeader();
   }

   /**
    * Get the reset page number after flag
    */
   public boolean isResetPageNumber()
   {
      return section.getArea().isGroupFooter();
   }

   /**
    * Print at bottom of page
    */
   public boolean isPrintAtBottom()
   {
      return section.isLongSection();
   }

   /**
    * Whether to suppress this section.
    */
   public boolean isSuppressFlag()
   {
      return section.isGroupSection();
   }

   public int getSectionHeight()
   {
      return section.getGroupLevel();
   }

   public int getSectionTop()
   {
      return section.getGroupNumber();
   }

   /**
    * Get the SectionCode of this section.
    */
   public SectionCode getSectionCode()
   {
      return section.getSectionCode();
   }

   /**
    * Returns the number of drawing objects contained in this section.
    * @return the number of drawing objects contained in this section.
    */
   public int getObjectCount()
   {
      return getDrawingObjects().size();
   }

   /**
    * Returns the number of objects in this section that are not drawing objects.
    */
   public final int getHiddenCount()
   {
      // Counts the report objects that are not drawing objects.
      return section.getReportObjects().size() - getObjectCount();
   }

   /**
    * Retrieves a formatted object from this ReportSection.
    * @param index    Index of the object
    * @param matchObj False if the index refers to the objects that are not
    *                 drawing objects, true if it refers to the formatted objects
    */
   public IFormattedObject getFormattedObject(int index, boolean matchObj) throws CrystalException
   {
      // In both modes, the index must be below the number of non-drawing objects.
      if (index >= getHiddenCount())
      {
         throw new IndexOutOfBoundsException();
      }

      IFormattedSection formatted = getFormattedSection();
      if (formatted == null)
      {
         return null;
      }

      // Iterate through the other elements to determine the object with the index
      // that is compatible with the part section.
      IFormattedObject formattedObj = null;
      if (!matchObj)
      {
         if (index >= getOtherObjects().size())
         {
            // Not enough objects in the section for this index.
            return null;
         }

         ReportObject obj = getOtherObjects().get(index);
         // The match is made by equality of report objects; when none matches, the result stays
         // null.
         for (int j = 0; j < formattedSection.getObjectCount(); ++j)
         {
            if (obj.equals(formatted.getObject(j).getReportObject()))
            {
               formattedObj = formatted.getObject(j);
               break;
            }
         }
      }
      else
      {
         if (index >= formatted.getObjectCount())
         {
            // Something went a little haywire. Not enough objects in the section
            // for this index.  Abort processing the section.
            return null;
         }

         formattedObj = formatted.getObject(index);
      }

      // In-place subreports are skipped when the formatter only needs data.
      if (formattedObj instanceof FormattedInPlaceSubreportObject && formatter.isDisposed())
      {
         formattedObj = null;
      }

      return formattedObj;
   }


   /**
    * get the Drawing object for the current section
    * @param index index (int) of the needed Drawing object.
    * @return IFormattedObject
    */
   public IFormattedObject getDrawingObject(int index)
   {
      return (IFormattedObject) getDrawingObjects().get(index);
   }

   /**
    * returns a list of all drawing objects in the current section
    * @return FormattedDrawingObject list
    */
   public List<FormattedDrawingObject> getDrawingObjects()
   {
      if (null == drawingObjects)
      {
         drawingObjects = new ArrayList<FormattedDrawingObject>();

         for (ReportObject obj : section.getReportObjects())
         {
            if (obj instanceof DrawingObject)
            {
               FormattedDrawingObject dobj = null;

               if (obj instanceof LineObject)
               {
                  dobj = new FormattedLineObject((LineObject) obj, obj.getSize());
               } else if (obj instanceof BoxObject)
               {
                  dobj = new FormattedBoxObject2((BoxObject) obj, obj.getSize());
               } else
               {
                  // Only lines and boxes are expected; with assertions disabled, a null entry is
                  // added for any other drawing object.
                  assert false;
               }

               drawingObjects.add(dobj);
            }
         }

         // The cached list is handed out directly, so it is wrapped to stop callers from changing
         // it.
         drawingObjects = Collections.unmodifiableList(drawingObjects);
      }

      return drawingObjects;
   }

   private List< ReportObject> getOtherObjects()
   {
      if (null == otherObjects)
      {
         otherObjects = new ArrayList< ReportObject>();

         for (ReportObject obj : section.getReportObjects())
         {
            if (!(obj instanceof DrawingObject))
            {
               otherObjects.add(obj);
            }
         }

         // Wrapped for the same reason as the drawing object list.
         otherObjects = Collections.unmodifiableList(otherObjects);
      }

      return otherObjects;
   }

   public IRecordFormatter getRecordFormatter()
   {
      return formatter;
   }

   public Section getSection()
   {
      return section;
   }
}
