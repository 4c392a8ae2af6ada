package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.FieldKind;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 *
 * This class maintains a cache of report object format information, used for
 * formatting sections. As well as the section itself, this list contains:
 *
 * 1. the fields to format, in section order and in sorted order;
 * 2. an indicator whether any object in the section needs special handling;
 * 3. an indicator whether objects overflow the section;
 * 4. the layout size, when no object needs special handling
 */
public class SectionFieldList
{

  protected final Section      section;
  protected boolean            grouped     = false;
  protected List               allFields;
  protected List               sortedFields;
  /**
   * Read from section.getPageHeight(); each object's right edge is checked against it and it is
   * the layout width.
   */
  private final int            sectionHeight;
  private TwipSize                 layout      = null;
  private boolean              overflows   = false;

  public SectionFieldList(Section section,Map specialHandlingFields)
  {
    this.allFields= new ArrayList();
    this.sortedFields= new ArrayList();
    this.section= section;
    this.sectionHeight= section.getPageHeight();
    populate(specialHandlingFields);
  }

  /**
   * @return the section
   */
  Section getSection()
  {
    return section;
  }

  /**
   * @return The height of the section
   */
  public int getSectionHeight()
  {
    return sectionHeight;
  }

  /**
   * @return The layout size of this section
   */
  public TwipSize getLayout()
  {
  	return layout;
  }

  /**
   * @return true if this section is grouped
   */
  public boolean isGrouped()
  {
    return grouped;
  }

  /**
   * @return true if objects in this section overflow the region in which they
   *              are placed
   */
  public boolean isOverflows()
  {
  	return overflows;
  }

  /**
   * @param allFields
   *          If true, return fields in sorted order, else in section order
   * @return list of <code>FieldFormatInfo</code> objects
   */
  public List getFields(boolean allFields)
  {
    // True returns the sorted list, false the section order; both are the internal lists
    // themselves.
    return allFields ? this.sortedFields : this.allFields;
  }

  /**
   * Build the data set
   * @param specialHandlingFields map that receives the format info of each field, by report object
   * @return false if the format info of a field could not be created
   */
  protected boolean populate(Map specialHandlingFields)
  {
    int count= this.section.getObjectCount();
    for (int index= 0;index < count; index++ )
    {
      FieldFormatInfo fieldData= null;

      ReportObject2 object;
      // The section's sorted-layout option decides the object order for both lists.
      if( this.section.getSectionFormat().isSortedLayout() )
        object= this.section.getSortedObject(index);
      else
        object= this.section.getObject(index);

      // Data objects are skipped entirely: they appear in neither list nor the map.
      if (object.isDataObject())
        continue;

      fieldData= new FieldFormatInfo(object);
      if (fieldData == null)
        {
          return false;
        }

      FieldKind visibility= fieldData.getKind();
      // Never-visible fields are skipped too, but only after FieldFormatInfo was built, which
      // already reset the object's state.
      if (visibility == FieldKind.NEVER_VISIBLE)
      {
        continue;
      }

      // One such object marks the section grouped, which leaves the layout null.
      if (object.needsSpecialHandling())
      {
        this.grouped= true;
      }

      // Right edge past the section height, e.g. x 100 plus width 50 is 150, above a height of
      // 120.
      if ((object.getPosition().x + object.getSize().getWidth()) > this.sectionHeight)
      {
        this.overflows= true;
      }
      this.allFields.add(fieldData);
      this.sortedFields.add(fieldData);
      // The caller's map is filled as a side effect, keyed by report object.
      specialHandlingFields.put(object,fieldData);
    }

    // Special-handling fields first, then larger y first; Collections.sort is stable, so ties keep
    // section order.
    Collections.sort(this.sortedFields, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        FieldFormatInfo f1= (FieldFormatInfo)o1;
        FieldFormatInfo f2= (FieldFormatInfo)o2;
        // Null entries sort before all others.
        if (f1==null)
          return (f2==null)? 0: -1;

        if (f2==null)
          return 1;

        return f1.compareTo(o2);
      }

      public boolean equals(Object obj)
      {
        return obj==this;
      }
    });

    // The layout is set only when no object needs special handling; otherwise it stays null.
    if (this.grouped == false)
      this.layout = new TwipSize(this.sectionHeight, this.section.getHeight());

    return true;
  }
}
