package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.UnitConverter;
import com.dranetor.reports.common.layout.Alignment;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.exporters.format.page.rtf.fonttable.Font2;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;

import java.io.IOException;

/**
 * Builds the RTF for a text or field object into an internal buffer during layout. writeContent
 * later copies that buffer out, wrapped in a hyperlink field when a link text is set.
 */
public abstract class RtfTextObject extends RtfObjectBase
{
  /** constructs paragraph and text run formatting information */
  private final RtfStringBuffer writer;
  private String hyperlinkText;
  private boolean inTable = false;  // we are in a table cell
  /** is the field numeric?? */
  private boolean numeric = true;
  /** total number of lines of text in WTOL e.g. 1 */
  private int lineCount;

  protected static final String colorTag = "\\cf";
  protected static final String fontSizeTag = "\\fs";
  protected static final String fontTag = "\\f";
  protected static final String boldTag = "\\b";
  protected static final String noBoldTag = "\\b0";
  protected static final String italicTag = "\\i";
  protected static final String noItalicTag = "\\i0";
  protected static final String strikeTag = "\\strike";
  protected static final String noStrikeTag = "\\strike0";
  protected static final String underlineTag = "\\ul";
  protected static final String noUnderlineTag = "\\ul0";

  public RtfTextObject (RtfPage context)
  {
    super(context);
    // the writer shares the diagnostic log
    writer = new RtfStringBuffer("for RTFTextObject");
    writer.setLogger(getLogger());
  }

  public void layout(IFCMObjectInfo lay) throws IOException
  {
    // report object notifications are switched off here
    boolean notifyReportObject = false;
    // Clearing the buffer makes each layout call replace the previous output instead of appending
    // to it.
    writer.reset();

    numeric = false;

    // sort out which type of object to process
    if (lay instanceof IFCMTextObject)
    {
      writeTextObject(lay);
    }
    else if (lay instanceof IFCMFieldObject)
    {
      writeFieldObject(lay);
    }
    else
    {
      // don't write anything, but don't fail
      return;
    }

    if (notifyReportObject)
    {
      if (lay instanceof IFCMReportObject)
      {
        // adjust to our range
        onReportObject((IFCMReportObject)lay);

      // give heads up that all is done
        onReportObjectEnd((IFCMReportObject)lay);
      }
    }

  }
  /**
   * Resets RTFTextObject for usage in cell reuse
   */
  public void reset()
  {
    writer.reset();
    this.hyperlinkText = null;
    this.inTable = false;
  }

  /**
   * Notification that the object has been created
   * @param FRObject the ReportObject being handled
   */
  public void onReportObject(IFCMReportObject FRObject) throws IOException
  {
    this.hyperlinkText = FRObject.getHyperlinkText();
  }

  /**
   * Notification that the object has been completed
   * @param FRObject the ReportObject to be handled
   */
  public void onReportObjectEnd(IFCMReportObject FRObject)
  {
    // no post-processing to do.
  }

  /** @return true if the text object has a link */
  public boolean isCellBased()
  {
    // An empty link string counts as no link.
    return (null != this.hyperlinkText) && (0 != hyperlinkText.length());
  }

  public boolean needsPadding()
  {
    return true;
  }

  public boolean isInTable ()
  {
    return inTable;
  }

  public void setInTable (boolean inTable)
  {
    this.inTable = inTable;
  }

  /**
   * Main redirection point for any type textObject
   * @param li the TextObject currently being processed
   * @throws IOException if a file write error occurred
   */
  protected void writeTextObject(IFCMObjectInfo li) throws IOException
  {
    // pushFormatInfo and popFormatInfo below must stay paired on every path.
    loadGeometry(li);

    getLogger().logInfo("RTFTextObject::fromFCMTextInterface()");

    // get any extra information if this is a REPORT object
    if (li instanceof IFCMReportObject)
    {
      IFCMAdornments adornments = ((IFCMReportObject) li).getAdornments();
      loadAdornments(adornments,(IFCMReportObject)li);
      loadFill(adornments);
    }

    // save state of the current paragraph format objects to support restoring
    getOptions().pushFormatInfo();

    // special handling for the table paragraph style
    if (inTable)
    {
      // \intbl marks the paragraphs as cell content. RtfCell sets inTable before calling layout.
      writer.writeInteger("\\intbl");
    }

    // write text orientation
    if ((li instanceof IFCMReportObject) && (getBuilder().getTextDirection() != ((IFCMReportObject) li).getObjectRotation()))
    {
      getBuilder().setTextDirection(((IFCMReportObject) li).getObjectRotation());
      writer.writeInteger(getBuilder().textDirectionCode());
    }

    // downcast for use
    IFCMTextObject wTO = (IFCMTextObject)li;
    IFCMTextParagraph para = null;

    // scan the paragraphs
    for (int count = 0; count < wTO.getParagraphCount(); count++)
    {
      // get the FCMTextParagraph
      para = wTO.getTextParagraphByIndex(count);
      writeParagraph(para);
    }

    // restore the state of the paragraph format objects (remove push)
    getOptions().popFormatInfo();
  }

  /**
   * Main redirection point for the handling of a FieldObject
   * @param li the FCMFieldInterface element being processed
   * @throws IOException if a file write error occurred
   */
  protected void writeFieldObject(IFCMObjectInfo li) throws IOException
  {
    loadGeometry(li);

    getLogger().logInfo("RTFTextObject::fromFCMFieldInterface()");

    // get any extra information if this is a REPORT object
    if (li instanceof IFCMReportObject)
    {
      IFCMAdornments adornments = ((IFCMReportObject) li).getAdornments();
      loadAdornments(adornments,(IFCMReportObject)li);
      loadFill(adornments);
    }

    // Field objects have a numLines property set to 1 at this time.
    lineCount = 1;

    // save state of the formatters for restore
    getOptions().pushFormatInfo();

    // special handling for the table paragraph style
    if (inTable)
    {
      writer.writeInteger("\\intbl");
    }

    // write text orientation
    if ((li instanceof IFCMReportObject) && (getBuilder().getTextDirection() != ((IFCMReportObject) li).getObjectRotation()))
    {
      getBuilder().setTextDirection(((IFCMReportObject) li).getObjectRotation());
      writer.writeInteger(getBuilder().textDirectionCode());
    }

    // downcast the textObject
    IFCMFieldObject woF = (IFCMFieldObject)li;
    String strVal = woF.getStringValue();

    // A string value is written as one run. Otherwise the text comes from the field's text line.
    if (null != strVal)
    {
      writeAlignment(woF);
      // write a text line (echo defaults)
      writer.writeLine(strVal,numeric);
      // log
      if (getLogger().isEnabled( LogLevel.DEBUG ))
      {
        getLogger().logDebugMessage(getOptions().clearOutputBuffer().append("processed FCM.getStringValue()  val=").append(strVal));
      }
    }
    else
    {
      // A FCMFieldLine does not have a string value. Need to access the FCMTextLine
      // and work from there.
      // But first, determine numeric status from field object
      if (woF.isNumeric())
      {
        numeric = true;
      }
      // as double safety, treat these types as specified as numbers
      else
      {
        FieldValue rawValue = woF.getRawValue();
        if (null != rawValue)
        {
          // These type codes also mark the value numeric. Each case falls through to the break
          // under default.
          switch(rawValue.getValueType().getCode())
          {
          case 8:
          case 9:
          case 10:
          case 15:
            numeric = true;
          default: break;
          }
        }
      }

      // WTOL line
      writeAlignment(woF);
      IFCMTextLine fcmTextInterface = woF.getTextLine();
      if (null != fcmTextInterface)
      {
        // With no text line, only the \par below is written for the field.
        writeLine (fcmTextInterface);
      }
    }

    // finish the contents of a field object with a paragraph tag
    writer.writeInteger("\\par");

    // retrieve any stored state for the formatters
    getOptions().popFormatInfo();
  }

  /**
   * Process a TextParagraph, writing it to the document output stream
   */
  protected void writeParagraph(IFCMTextParagraph paragraph) throws IOException
  {
    // process indents
    writeIndents(paragraph);
    // process alignment - horiz and vert
    writeAlignment(paragraph);
    // process line spacing
    if (!getBuilder().matchesSpacing(paragraph.getLineSpacingType(),
                                paragraph.getExactLineSpacing(),
                                paragraph.getMultipleLineSpacing()))
    {
      // snag general spacing info from paragraph
      switch (paragraph.getLineSpacingType().getCode())
      {
        // Type 0 sets multiple spacing and type 1 sets exact spacing. Any other type leaves the
        // builder unchanged, but its current spacing code is still written.
        case 0 :
          // Multiple gets passed set line spacing 'clines'
        {  getBuilder().setMultipleLineSpacing(paragraph.getMultipleLineSpacing());
          break;
        }
        case 1 :
          // Exact gets passed set line spacing
        {  getBuilder().setIntLineSpacing(paragraph.getExactLineSpacing());
          break;
        }
        default: break;
      }
      // print results into file
      writer.writeInteger(getBuilder().lineSpacingCode());
    }

    if (getLogger().isEnabled( LogLevel.DEBUG ))
    {
      getLogger().logDebugMessage(getOptions().clearOutputBuffer().append("textLineCount=").append(paragraph.getTextLineCount()));
    }
    // lineCount is updated for each paragraph, and writeFont reads it for every element in that
    // paragraph.
    lineCount = paragraph.getTextLineCount();
    for (int i = 0, end = lineCount; i < end; i++)
    {
      writeLine (paragraph.getTextLineByIndex(i));
    }

    writer.writeInteger("\\par");
  }

  /**
   * Process a TextLine, writing it to the document output stream
   * @param textLine the FCMTextLine to be processed  which is comprised of one or more text elements
   * @throws IOException if there is a file writing error
   */
  protected void writeLine (IFCMTextLine textLine) throws IOException
  {
    // check to see if we are TabUnit based or have richText elements
    if (0 != textLine.getTabUnitCount())
    {
      int tabUnitCount = textLine.getTabUnitCount();
      if (getLogger().isEnabled( LogLevel.DEBUG ))
      {
        getLogger().logDebugMessage(getOptions().clearOutputBuffer().append("tabUnitCount=").append(textLine.getTabUnitCount()));
      }
      // Go through and process each element in the line, in order.
      for (int index = 0; index < tabUnitCount; index++)
      {
        // write the unit
        writeTabUnit(textLine.getTabUnitByIndex(index));
      }
    }
    // no tabunits - use the elements
    else
    {
      // using some local vars
      int elementCount = textLine.getElementCount();
      IFCMTextElement element = null;

      // Go through and process each element in the line, in order.
      if (getLogger().isEnabled( LogLevel.DEBUG ))
      {
        getLogger().logDebugMessage(getOptions().clearOutputBuffer().append("textElementCount=").append(textLine.getElementCount()));
      }
      for (int index = 0; index < elementCount; index++)
      {
        // Go retrieve the element
        element = textLine.getTextElementByIndex(index);

        // write the element
        writeElement (element);
      }
    }   // end not multiple tab units case
  }

  /**
   * Process a TabUnit, writing it to the document output stream
   * @param tabUnit  the FCMTabUnit to be processed
   * @throws IOException if there is a file writing error
   */
  protected void writeTabUnit (IFCMTabUnit tabUnit) throws IOException
  {
    // variables for element use
    int leadingCount = tabUnit.getLeadingTabElementCount();
    int trailingCount = tabUnit.getTrailingTabElementCount();
    IFCMTextElement element = null;

    // print which range to tab
    if (getLogger().isEnabled( LogLevel.DEBUG ))
    {
      getLogger().logDebugMessage(getOptions().clearOutputBuffer().append("processtabUnit()  ")
          .append("elementCount=").append(tabUnit.getElementCount()));
    }

    // write each element in turn
    for (int count = 0; count < tabUnit.getElementCount(); count++)
    {
      // within range? write it out
      if (count >= leadingCount && count < tabUnit.getElementCount() - trailingCount)
      {
        element = tabUnit.getTextElementByIndex(count);
        writeElement(element);
      }
      // else they count as tabs
      else
      {
        writer.writeString("\\tab");
      }
    }

  }

  /**
   * Process a TextElement, writing it to the document output stream
   * @param element  the FCMTextElement to be processed
   * @throws IOException if there is a file writing error
   */
  protected void writeElement(IFCMTextElement element) throws IOException
  {
    // echo textFont info unto the file
    writeFont(element.getFont());

    // Expansion will be called for every element with different values.
    // process charspacing response appropriately
    if (getBuilder().getExpansion() != element.getCharacterSpacing())
    {
      getBuilder().setExpansion(element.getCharacterSpacing());
      writer.writeInteger(getBuilder().expansionCode());
    }

    //determine the reading order
    // write the element - echo default values
    if (element.isRTLReadingOrder())
    {
      // The right-to-left run gets its own group, so \rtlch does not carry over to the text that
      // follows.
      writer.writeInteger("{\\rtlch");
      writer.writeLine(element.getTextRun(),numeric);
      writer.writeInteger("}");
    }
    else
    {
      writer.writeLine(element.getTextRun(),numeric);
    }

    // log
    if (getLogger().isEnabled( LogLevel.DEBUG ))
    {
      getLogger().logDebugMessage(getOptions().clearOutputBuffer()
        .append("processTextElemnet()  rtl:").append(element.isRTLReadingOrder())
        .append(" char sp:").append(element.getCharacterSpacing())
        .append("  textrun:").append(element.getTextRun()));
    }
  }

  /**
   * Writes horizontal and vertical alignment codes to RTF file
   * @param obj the object to be written
   * @throws IOException if file writing error occurred
   */
  protected void writeAlignment(Object obj) throws IOException
  {
    // declare some local variables for information
    Alignment horizontalAlignment, verticalAlignment;

    // determine which way to handle it
    if (obj instanceof IFCMTextParagraph)
    {
      // cast to wtp
      IFCMTextParagraph wTP = (IFCMTextParagraph)obj;
      horizontalAlignment = wTP.getHorizontalAlignment();
      verticalAlignment = wTP.getVerticalAlignment();
    }
    else
    // also handles field object
    if (obj instanceof IFCMFieldObject)
    {
      IFCMFieldObject wFO = (IFCMFieldObject)obj;
      horizontalAlignment = wFO.getHorizontalAlignment();
      verticalAlignment = wFO.getVerticalAlignment();
    }
    else
    {
      return;
    }

    // process into file changes requested
    if (horizontalAlignment != getBuilder().getAlignment())
    {
      getBuilder().setAlignment(horizontalAlignment);
      writer.writeInteger(getBuilder().alignmentCode());
    }

    if (verticalAlignment != getBuilder().getVerticalAlignment())
    {
      getBuilder().setVerticalAlignment(verticalAlignment);
      writer.writeInteger(getBuilder().verticalAlignmentCode());
    }
  }

  /**
   * Writes the indents of a TextParagraph to the document output stream
   */
  protected void writeIndents(IFCMTextParagraph paragraph) throws IOException
  {
    // process indent
    int firstLine = paragraph.getFirstLineIndent();
    int left = paragraph.getLeftIndent();
    int right = paragraph.getRightIndent();

    // process format results
    if (!getBuilder().hasIndents(firstLine,left,right))
    {
      getBuilder().setIndents(firstLine,left,right);
      writer.writeInteger(getBuilder().indentCode());
    }
  }

  /**
   * Process a TextFont, writing it to the document output stream
   * @param fnt  the font to be interpreted
   */
  protected void writeFont(IFCMFontInfo fnt) throws IOException
  {
    // local variables
    int tempNumber;
    ParagraphFormat report = getBuilder();

    // font color
    tempNumber = getOptions().getColorIndex(fnt.getFontColour());
    // font color changed?
    if (tempNumber != report.getSpaceAfter())
    {
      getExporter().registerObject(this).setFontColor(tempNumber);
      writer.writeInteger(colorTag + tempNumber);
    }

    // font size
    tempNumber = fnt.getFontSize();

    // Additional rules for resizing the text to fit into table cells better
    if (hasBorders())
    {
      tempNumber -= 10;
    }

    if (lineCount < 2)
    {
      tempNumber -= 10;
    }

    if (tempNumber != report.getFontSize())
    {
      // \fs counts half points, so a 10 point size is written as \fs20.
      report.setFontSize(tempNumber);
      // the fs metric is 2 * the point size
      writer.writeInteger(fontSizeTag + (int)(UnitConverter.toPoints(report.getFontSize()) * 2.0));
    }

    // various attributes
    if (fnt.isBold() != report.isBold())
    {
      report.setBold(fnt.isBold());
      if (report.isBold())
        writer.writeInteger(boldTag);
      else
        writer.writeInteger(noBoldTag);
    }
    if (fnt.isItalic() != report.isItalic())
    {
      report.setItalic(fnt.isItalic());
      if (report.isItalic())
        writer.writeInteger(italicTag);
      else
        writer.writeInteger(noItalicTag);
    }
    if (fnt.isUnderlined() != report.isUnderline())
    {
      report.setUnderline(fnt.isUnderlined());
      if (report.isUnderline())
        writer.writeInteger(underlineTag);
      else
        writer.writeInteger(noUnderlineTag);
    }
    if (fnt.isStruckOut() != report.isStrikeThrough())
    {
      report.setStrikeThrough(fnt.isStruckOut());
      if (report.isStrikeThrough())
        writer.writeInteger(strikeTag);
      else
        writer.writeInteger(noStrikeTag);
    }

    // Font Name is checked for differences after the style information has been processed.
    String txt = fnt.getFontName();
    // The font is looked up by name only; family and the other arguments are fixed.
    tempNumber = getOptions().getFontIndex(Font2.FontFamily.NIL, 0, 0, txt);
    if (tempNumber != report.getFontNumber())
    {
      report.setFontNumber(tempNumber);
      writer.writeInteger(fontTag + report.getFontNumber());
    }

  }

  /**
   * Write the object contents to the RTF file.
   * @param out the writer to be filled with output
   * @throws IOException if there is a file writing error
   */
  protected boolean writeContent(RtfWriter2 out) throws IOException
  {
    if (isCellBased())
    {
      out.writeString(
                "{\\field {\\*\\fldinst {HYPERLINK \""
                + hyperlinkText
                + "\"}} {\\fldrslt {");
      writer.writeTo(out);
      out.writeString("}}}");
    }
    else
    {
      writer.writeTo(out);
    }

    // Always returns true.
    return true;
  }
}
