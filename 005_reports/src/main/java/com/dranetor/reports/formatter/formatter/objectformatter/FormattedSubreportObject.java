package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.BooleanOptions;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.common.TwipSize;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.Stack;

/*
 * Formatted in-place subreport object.
 */
public class FormattedSubreportObject 
       extends FormatObject
       implements FormattedObjectSource
{
  // AreaObject that encapsulates the subreport content
  private final AreaObject subreportContainer;

  // Cached font colour info
  private final FontColourProperties fontColour;

  /**
   * Copied for the selected field in the constructor. Its tab name serves as the object's text,
   * both in getText and in the encapsulated record.
   */
  private final SubreportProperties subreportText;

  /**
   * Constructs a formatted object for the specified source object.
   * 
   * @param state
   *            the format state that represents the position in the section or
   *            area where the object is located or starts on
   * @param freeFormState
   *            the state associated with the section or area
   * @param source
   *            the source SubreportObject to be formatted
   * @param selectedField
   *            the key used to resolve the font colour and subreport properties
   * @param container
   *            the container object AreaObject that contains the subreport
   *            contents
   * @param pageKey
   *            the page key stored with this object
   */
  protected FormattedSubreportObject(FormatState2 state,
                                     FormatState2 freeFormState,
                                     SubreportObject source,
                                     FieldKey selectedField,
                                     AreaObject container,
                                     PageKey pageKey)
     throws FormatterException
  {
    super(state, freeFormState, source, selectedField);
    this.subreportContainer = container;
    this.sourceField = pageKey;

    // A FormatException from either copy is logged and rethrown as a FormatterException, so
    // construction fails rather than leaving these final fields unset.
    try
    {
      this.fontColour =
            source.getFontColour().copyForStyle(selectedField);
      this.subreportText =
            source.getSubreportFormat().copyWith(selectedField);
    }
    catch (FormatException formatExc)
    {
      ExceptionLogger.logError(formatExc);
      throw new FormatterException(formatExc);
    }
  }


  public String toString()
  {
    return "Formatted in-place subreport object (" + reportObject.getName() +")";
  }

  public SubreportObject getReportObject2()
  {
    return (SubreportObject) this.getReportObject();
  }

  public FormatNode getSubreportContent()
  {
    return subreportContainer;
  }

  protected void onLayoutChanged()
  {
    // Narrows the width by the bottom border's line width and never goes below 0. For example,
    // width 100 with a 3-wide line gives 97, and width 2 gives 0.
    int width = this.size.getWidth() - this.bottomBorder.getLineWidth();
    width = (width < 0) ? 0 : width;
    this.size = new TwipSize(width, size.getHeight());
  }

  /**
   * Passes positions inside the subreport on to the contained area.
   */
  public FormatState2 createChild(int xPosition)
     throws FormatterException
  {
    // Positions at or left of 0 go to the base class. Positions at or past the container's
    // displayed width yield null.
    if (xPosition <= 0)
    {
      return super.createChild(xPosition);
    }
    if (this.subreportContainer == null
        || xPosition >= this.subreportContainer.getDisplayedSize().getWidth())
    {
      return null;
    }

    return this.subreportContainer.createChild(xPosition);
  }

  /**
   * Prepares for the encapsulation of this format node. Registers all the cached
   * items used for encapsulation such as the FontColour.
   * 
   * @param info
   *            the current EncapInfo
   */
  public void prepare(FormatterContext info)
     throws EncapsulationException
  {
    // Keep-empty-fields is off only while the base class prepares. It is restored before the
    // contained area is prepared, so the area sees the caller's setting.
    boolean oldKEF = info.isKeepEmptyFields();
    info.setKeepEmptyFields(false);
    super.prepare(info);
    info.setKeepEmptyFields(oldKEF);
    // encapsulate looks up this font colour and this object by index. Both must be registered here
    // with the same context, or the assertions there fail.
    info.registerFontColour(this.fontColour);

    // Register ourself with the owner.
    info.registerObjectInOwner(this);

    if (this.subreportContainer != null)
    {
      this.subreportContainer.prepare(info);
    }
  }

  /**
   * Draws the subreport container in a graphics context.
   */
  public void draw(Graphics2D g, VisibilityState drawn)
     throws FormatterException 
  {
    // Use this level of visibility regardless of current state, since it is
    // contained in an object that has been set visible.
    VisibilityState visState = new VisibilityState(drawn);
    visState.setVisible(true);

    super.draw(g, visState);

    // Draw the subreport, if present.
    if (this.subreportContainer != null)
    {
      this.subreportContainer.draw(g, visState);
    }
  }

  /**
   * Takes the formatted object and encapsulates it into the right format and
   * writes it out to the given results.
   */
  public void encapsulate(FormatterContext encapInfo, ITslvOutputRecordArchive results)
     throws EncapsulationException, ArchiveException
  {
    // Each write up to endRecord belongs to this record. A reader depends on the order of the
    // fields below, so it must not change.
    results.startRecord(66, encapInfo.getFormatId(), 2);

    // Encapsulate the common stuff.
    super.encapsulate(encapInfo, results);

    // Outputs the font colour info, encoded as an index on the font colour.
    int bid = encapInfo.indexOfFontColour(this.fontColour);
    // -1 means prepare was not run with this context.
    CrystalAssert.assertTrue(bid != -1, "FontColour not found in encapInfo");
    results.storeInt32(bid);

    bid = encapInfo.indexOfFormattedSubreport(this);
    CrystalAssert.assertTrue(bid != -1, "Subreport object not found in encapInfo");
    results.storeInt32(bid);

    // Output border information.
    this.encapsulateBorder(results);

    // Innate text of the object.
    results.storeString(this.getFormatText());

    // Text properties.
    results.storeString(this.subreportText.getTabName());

    // Encapsulate the contents of the object.
    this.encodeContent(encapInfo, results);

    // Output that we're done with this object.
    results.endRecord();
  }

  /**
   * Determines if any of the objects contained in the subreport contain the
   * text as defined by the given search properties.
   */
  public boolean containsText(Stack pageStack, BooleanOptions searchOptions,
          String textToFind)
  {
    // Without a container there is nothing to search, so the answer is false.
    if (this.subreportContainer != null)
    {
      return this.subreportContainer.containsText(pageStack, searchOptions,
              textToFind);
    }
    return false;
  }

  public java.awt.Cursor getCursor()
  {
    return com.dranetor.reports.common.ReportCursors.defaultCursor;
  }

  /**
   * Access the "innate" text of this object.
   */
  public String getText()
  {
    return this.subreportText.getTabName();
  }

  /**
   * Subreports must always be inserted in line.
   */
  boolean isInPlace()
  {
    return true;
  }

}
