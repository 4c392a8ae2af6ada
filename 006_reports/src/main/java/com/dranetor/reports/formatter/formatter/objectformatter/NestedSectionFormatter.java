/*
 * A container formatter that is always continuable and splittable, detects group changes between
 * two totaller positions, and encapsulates a grid that an earlier child deferred. accept and
 * encapsulate first run the inherited logic, then take the context's deferred object, process it
 * and clear it, so a deferred grid is handled once, after its container. resolveBounds uses a
 * one-shot bounds override from the context when one is set.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.jalrolor.reports.reportdefinition.OlapGridRow;
import com.jalrolor.reports.reportdefinition.OlapGridColumn;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.totaller.TotallerPosition;

public class NestedSectionFormatter extends ContainerFormatter
{

  public NestedSectionFormatter(FormatState formatState, FormatState parentFormatState, GridObject grid,
      ChangeContext updateState) throws FormatException
  {
    super(formatState, parentFormatState, grid, updateState);
  }

  public boolean isContinuable()
  {
    return true;
  }

  public boolean isSplittable()
  {
    return true;
  }

  boolean hasGroupChanged(TotallerPosition before, TotallerPosition after)
  {
    // At group level the two positions' row elements for this grid are compared by current group
    // id; otherwise the position must be at record level and the column elements are compared by
    // group id. Any difference means the group changed.
    if (before.isGroupLevel())
    {
      OlapGridRow beforeElem = (OlapGridRow)before.getElement((GridObject)this.reportObject);
      OlapGridRow afterElem = (OlapGridRow)after.getElement((GridObject)this.reportObject);
      return beforeElem.getCurrentGroup().getGroupId() != afterElem.getCurrentGroup().getGroupId();
    }
    else
    {
      CrystalAssert.assertTrue(before.isRecordLevel());
      OlapGridColumn beforeObjReader = (OlapGridColumn)before.getElement(
          (GridObject)this.reportObject);
      OlapGridColumn afterObjReader = (OlapGridColumn)after.getElement(
          (GridObject)this.reportObject);
      return beforeObjReader.getGroup().getGroupId()
              != afterObjReader.getGroup().getGroupId();
    }
  }  

  public void accept(EncapsulationInfo visitor) throws EncapsulationException
  {
    super.accept(visitor);
    ReportObjectFormatter nestedGrid = visitor.getDeferredObject();
    if(null != nestedGrid)
    {
      nestedGrid.accept(visitor);
      visitor.setDeferredObject((ReportObjectFormatter)null);        
    }
	}

  public void encapsulate(EncapsulationInfo encContext, ITslvOutputRecordArchive writer) throws EncapsulationException,
      ArchiveException
  {
    super.encapsulate(encContext, writer);
    ReportObjectFormatter nestedGrid = encContext.getDeferredObject();
    if (null != nestedGrid)
    {
      // The deferred grid is encapsulated against the area size instead of the available size; the
      // finally block restores the available size and clears the area size and deferred object
      // even when encapsulation fails.
      TwipSize oldAvailableSize = encContext.getAvailableSize();
      TwipSize areaSize = encContext.getAreaSize();
      encContext.setAvailableSize(areaSize);
      try
      {
        nestedGrid.encapsulate(encContext, writer);
      }
      finally
      {
        encContext.setAvailableSize(oldAvailableSize);
        encContext.setAreaSize((TwipSize)null);
        encContext.setDeferredObject((ReportObjectFormatter)null);
      }
    }
  }

  protected TwipSize resolveBounds(EncapsulationInfo encContext)
  {
    TwipSize size = encContext.getBoundsOverride();
    if (size != null)
    {
      // The override is cleared after it is read, so it applies to one call only; later calls fall
      // back to the inherited bounds.
      encContext.setBoundsOverride(null);
    }
    else
    {
      size = super.resolveBounds(encContext);
    }
    return size;
  }
}
