/*
 * Turns one formatted-content text object or field object into RTF control words and encoded text,
 * collected in a private buffer and later written out by writeObjectText, wrapped in an RTF
 * HYPERLINK field when hyperlink text is set. fromFCMInterface empties the buffer and picks the
 * text path or the field path. The text path walks paragraphs, then lines, then tab units or text
 * elements, and finally font info. The field path writes either the string value or one text line.
 * Control words are compared against the current-format record from getCurrentFormatInfo(), so
 * only changes are written. Call setInTable before fromFCMInterface, and fromFCMInterface before
 * writeObjectText.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;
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
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.IOException;

/**
 * generate rtf content of text object, this is use for RTF export 
 *   
 */
abstract class RTFTextObject extends RTFObject
{
    
	/**
	 * Holds the RTF for the current object only: fromFCMInterface and resetObject both empty it,
	 * and writeObjectText copies it to the writer.
	 */
	private final RTFStringBuffer textBuffer;
 
    /**
     * Set only by processHyperlink and cleared by resetObject; null or empty means writeObjectText
     * writes no HYPERLINK field.
     */
    private String hyperlinkText;

	/**
	 * Not cleared by fromFCMInterface, so a value set through setInTable holds until resetObject;
	 * when true, both conversion paths write \intbl first.
	 */
	private boolean inTable = false;
		
	/**
	 * Passed as the third argument of every encodeAndWriteText call. fromFCMInterface resets it to
	 * false; the field path can turn it on for numeric values and some raw value types.
	 */
	private boolean useNonBreakingSpace = true;
	
	/**
	 * True only while processTextParagraph walks its lines. Field-object lines and string values
	 * are therefore encoded with false.
	 */
	private boolean useNonLinefeed = false;

	/**
	 * The field path sets it to 1, and each paragraph sets it to that paragraph's line count; only
	 * the paragraph line loop reads it.
	 */
	private int numTextLines;
    
    // rtf format options for text
    protected final static String fmt_cf = "\\cf";
    /**
     * fmt_cf, fmt_fs and fmt_f are prefixes completed by a number: a colour table index, a size in
     * half-points and a font table index.
     */
    protected final static String fmt_fs = "\\fs";
    protected final static String fmt_f  = "\\f";
    /**
     * Each style has an On/Off pair. processFontInfo writes one only on a change, while
     * enforceProcessFontInfo always writes one of each pair.
     */
    protected final static String boldOn = "\\b";
    protected final static String boldOff = "\\b0";    
    protected final static String italicOn = "\\i";
    protected final static String italicOff = "\\i0";
    protected final static String strikeOn = "\\strike";
    protected final static String strikeOff = "\\strike0";
    protected final static String ulOn = "\\ul";
    protected final static String ulOff = "\\ul0";

    public RTFTextObject(RTFPage parentPage)
    {
        super(parentPage);
        // The label is passed to the buffer's constructor, and the next line gives the buffer the
        // same logger service as this object.
        textBuffer = new RTFStringBuffer("for RTFTextObject");
        textBuffer.setLoggerService(getLoggerService());
    }
       
    /* (non-Javadoc)
     * @see com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFObject#fromFCMInterface(com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo)
     */
    public void fromFCMInterface(IFCMObjectInfo objInfo) throws IOException
    {
    	// A constant false, so the hyperlink and tooltip block at the end of this method is
    	// skipped; hyperlinkText is set only by a direct call to processHyperlink.
    	final boolean processLink = false;
    	
        // Emptied first so RTF left by the previous object on this instance is not written again.
        textBuffer.empty();
        // Reset so a numeric field's non-breaking setting does not carry into the next object.
        useNonBreakingSpace = false;

        // Text objects are tested first, so an object that implements both interfaces takes the
        // text path; any other type leaves the buffer empty.
        if (objInfo instanceof IFCMTextObject)
        {
            fromFCMTextInterface(objInfo);
        }
        else if (objInfo instanceof IFCMFieldObject)
        {
            fromFCMFieldInterface(objInfo);
        }
        else  
        {
            // Don't process. Discard this obj
            return;
        }
        
        if (processLink == true)
        {
	        if (objInfo instanceof IFCMReportObject)
	        {
	            processHyperlink((IFCMReportObject) objInfo);
	            processTooltip((IFCMReportObject) objInfo);
	        }
        }
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFObject#resetObject()
     */
    public void resetObject()
    {
        // Only the buffer, link and table flag are reset here; the space flag and line count are
        // reset at the next fromFCMInterface.
        textBuffer.empty();
        
        hyperlinkText = null;
        inTable = false;
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFObject#processHyperlink(com.dranetor.reports.formattedcontentmodel.IFCMReportObject)
     */
    public void processHyperlink(IFCMReportObject reportObj) throws IOException
    {
        // Stored as returned; isHyperlinked treats null and empty alike.
        hyperlinkText = reportObj.getHyperlinkText();
    }
 
    /* (non-Javadoc)
     * @see com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFObject#processTooltip(com.dranetor.reports.formattedcontentmodel.IFCMReportObject)
     */
    public void processTooltip(IFCMReportObject reportObj) {
        // just intentionally do not process the tooltip
    }

    /**
     * @return true if object is hyperlinked
     */
    public boolean isHyperlinked() {
        // An empty string counts as not hyperlinked, so writeObjectText writes the plain buffer.
        return ((null != hyperlinkText) && (0 != hyperlinkText.length()));
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFObject#isSpaceNeededBetweenBorderAndText()
     */
    public boolean isSpaceNeededBetweenBorderAndText() {
        return true;
    }

    /**
     * @return true if the object is in a table
     */
    public boolean isInTable()
    {
    	return inTable;
    }
    
    /**
     * @param isInTable the isInTable to set
     */
    public void setInTable(boolean isInTable)
    {
        this.inTable = isInTable;
    }
    
    protected void fromFCMTextInterface(IFCMObjectInfo objInfo)
    throws IOException
    {
        // Dimensions are gathered for every object; border and fill are gathered only for report
        // objects below.
        gatherObjectDimension (objInfo);
        
        getLoggerService().logInfo("RTFTextObject::fromFCMTextInterface()" );
        
        IFCMAdornments adornments;

        if (objInfo instanceof IFCMReportObject)
        {
	        adornments = objInfo.getAdornments();
	        gatherObjectBorderInfo(adornments, (IFCMReportObject) objInfo);
	        gatherObjectFillInfo(adornments);
        }
        
        // Paired with the endGroup at the end of this method; any new exit path between them must
        // keep the two balanced.
        getContainingDocument().startGroup();
        
        // Written before rotation and paragraphs so the whole content is marked as table text.
        if (inTable) 
        {
            // this is a text object in a table
            textBuffer.writeRTFControlWord("\\intbl");
        } 

        // set text rotation
        if (objInfo instanceof IFCMReportObject)
        {
            // The current-format record is shared state, so rotation is written only when it
            // differs from what is already in effect; an unchanged rotation writes nothing.
            if (getCurrentFormatInfo().getTextRotation() != ((IFCMReportObject)objInfo).getObjectRotation())
            {
                getCurrentFormatInfo().setTextRotation(((IFCMReportObject)objInfo).getObjectRotation());
                // write rotation information
                textBuffer.writeRTFControlWord(getCurrentFormatInfo().getTextRotationString());            
            }
        }
        
        // cast
        IFCMTextObject textObj = (IFCMTextObject) objInfo;

        // Each paragraph gets its own tab stop group, unless the tab stops are the same
        // for all the paragraphs on this text object, in which case we write out simple,
        // un-grouped tab stops for just the first paragraph.
        final boolean shouldGroupPerParagraph = shouldGroupEachParagraphContent (textObj);
        
        // process Paragraphs in it
        for (int parId=0; parId< textObj.getParagraphCount(); parId++)
        {
            IFCMTextParagraph parImp = textObj.getTextParagraphByIndex(parId);
                        
            // With differing tab stops, each paragraph writes its own tab string inside a trailing
            // group (see processTextParagraph).
            if (shouldGroupPerParagraph == true)
            {
            	processTextParagraph(parImp, true, true);	
            }
            else
            {
	            // Shared tab stops are written once, before the first paragraph. For example,
	            // three paragraphs each with the same single tab stop give one tab string followed
	            // by three paragraphs.
	            if (0 == parId)
	            {
	                if (textObj.getParagraphCount() > 0)
	                {
	                    textBuffer.writeRTFControlWord(getTabstopRTFStringForParagraph(parImp));
	                }
	            }
                        
	            // process paragraph content
	            processTextParagraph(parImp, false, false);
            }
        }

        // Closes the group opened after dimension and border gathering.
        getContainingDocument().endGroup();
    }

    protected void fromFCMFieldInterface(IFCMObjectInfo objInfo)
            throws IOException
    {
        gatherObjectDimension (objInfo);
        
        getLoggerService().logInfo("RTFTextObject::fromFCMFieldInterface()" );
        
        IFCMAdornments adornments;
        
        if (objInfo instanceof IFCMReportObject)
        {
	        adornments = objInfo.getAdornments();
	        gatherObjectBorderInfo(adornments, (IFCMReportObject) objInfo);
	        gatherObjectFillInfo(adornments);
        }
        
        getContainingDocument().startGroup();
        
        // A field has a single line, so the line count is fixed at 1.
        numTextLines = 1;
                
        if (inTable) 
        {
            // this is a text object in a table
            textBuffer.writeRTFControlWord("\\intbl");
        } 
        
      // set text rotation
        if (objInfo instanceof IFCMReportObject)
        {
            if (getCurrentFormatInfo().getTextRotation() != ((IFCMReportObject)objInfo).getObjectRotation())
            {
                getCurrentFormatInfo().setTextRotation(((IFCMReportObject)objInfo).getObjectRotation());
                // write rotation information
                textBuffer.writeRTFControlWord(getCurrentFormatInfo().getTextRotationString());            
            }
        }
       
        // cast
        IFCMFieldObject fieldObj = (IFCMFieldObject) objInfo;
        
        // A non-null string value takes priority: it is written directly and the field's text line
        // is ignored.
        String val = fieldObj.getStringValue();

        if (null != val)
        {
            // getFontColour() supplies a whole IFCMFontInfo here, because processFontInfo takes
            // one and applies colour, size, styles and font name.
            processFontInfo(fieldObj.getFontColour());
            processParagraphAlignment(fieldObj);
            // encode string value into RTF format with encoding and append it to 
            // textBuffer
            textBuffer.encodeAndWriteText(val, false, useNonBreakingSpace);

            // The level check avoids building the message text when debug logging is off.
            if (getLoggerService().isEnabled(LogLevel.DEBUG))
            {    
                getLoggerService().logDebugMessage(
                    getContainingDocument().getEmptyTempBuffer().
                    append("processed FCM.getStringValue()  val=").
                    append(val));
            }
 
        }
        else
        {
        	// Without a string value, non-breaking spaces are turned on for numeric fields, or for
        	// raw values whose type code is 8, 9, 10 or 15; any other type keeps the false set in
        	// fromFCMInterface.
        	if (fieldObj.isNumeric())
        	{
        		// use non breaking spaces for numerical fields
        		useNonBreakingSpace = true;
        	}
        	else
        	{
                CrystalValue crField = fieldObj.getRawValue();
                if (crField != null)
                {
                	switch (crField.getValueType().value())
                    {
                    	case 8 :
                    	case 9 :
	                    case 10 :
	                    case 15 :
	                    	useNonBreakingSpace = true;
	                    	break;
	                    default:
                    }
                }
        	}
            // Alignment is written before the line content, as in the string branch.
            processParagraphAlignment(fieldObj);
            // the text line may be missing
            IFCMTextLine textLine = fieldObj.getTextLine();
            // If there is no text line, only the closing \par is written.
            if (null != textLine)
            {
            	processTextLine(textLine);                
            }
        }
        
        // Both branches end the field with \par before the group is closed.
        textBuffer.writeRTFControlWord("\\par");
        getContainingDocument().endGroup();
    }

    protected boolean shouldGroupEachParagraphContent (IFCMTextObject obj)
    {
		// With zero or one paragraph it returns false, so the caller writes the first paragraph's
		// tab stops once, without grouping.
		int cnt = obj.getParagraphCount();
		boolean allTheSame = true;
		if (cnt <= 1)
		{
        	// a single paragraph needs no per-paragraph grouping
			return false;
		}
		
		// Only neighbouring paragraphs are compared. Equality carries along the chain, so if every
		// pair matches, all paragraphs match. For example, stops 720,1440 against 720,2160 differ
		// at t=1, so the result is true.
		for (int x=0; (x<cnt - 1 && allTheSame == true); x++)
		{
			IFCMTextParagraph par1 = obj.getTextParagraphByIndex(x);
			IFCMTextParagraph par2 = obj.getTextParagraphByIndex(x+1);

			if (par1.getTabStopCount() != par2.getTabStopCount())
			{
				// number of tab stops are different per paragraph, so group
				allTheSame = false;
				// Leaves the pair loop early; the loop condition on allTheSame would also end it.
				break;
			}
			for (int t=0; t<par1.getTabStopCount(); t++)
			{
				// Position and alignment must both match at each index for the pair to count as
				// the same.
				if (par1.getTabStopByIndex(t) != par2.getTabStopByIndex(t) || 
					par1.getTabStopAlignmentByIndex(t) != par2.getTabStopAlignmentByIndex(t))
				{
					// tab stop or alignment are different, so group
					allTheSame = false;
					// Ends only the inner loop; the outer condition on allTheSame then stops the
					// outer loop.
					break;
				}
			}
		}
		// True means at least one pair of neighbours differs, so each paragraph gets its own
		// grouped tab stops.
		return !allTheSame;
	}
	
	protected String getTabstopRTFStringForParagraph (IFCMTextParagraph paragraph)
	{
        // A new format record builds the tab string, so none of these tab stops is stored in the
        // shared current-format record.
        RTFCurrentFormatInfo tabstopUtil = new RTFCurrentFormatInfo();
        for (int tabId=0; tabId < paragraph.getTabStopCount(); tabId++)
        {
            // Stops are added in index order, each with its alignment.
            tabstopUtil.setTabStop(
                paragraph.getTabStopAlignmentByIndex(tabId),
                paragraph.getTabStopByIndex(tabId));
        }
        
        return tabstopUtil.getTabStopsString();
	}
    protected void processTextParagraph(IFCMTextParagraph parImp, boolean groupContent, boolean groupTabstops) throws IOException 
    {
        // Indentation, then alignment, then line spacing; each is written only when it differs
        // from the shared current format.
        processParagraphIndentations(parImp);
        
        processParagraphAlignment(parImp);
        
        // line spacing
        RTFCurrentFormatInfo currFormatInfo = getCurrentFormatInfo();
        
        // For types other than exact and multiple, the stored spacing values stay as they were,
        // but the spacing string is still written whenever the comparison reports a difference.
        if (currFormatInfo != null 
            && (false == currFormatInfo.isLineSpacingEqual(
                parImp.getLineSpacingType(), 
                parImp.getExactLineSpacing(), 
                parImp.getMultipleLineSpacing())))
        {
	        	switch (parImp.getLineSpacingType())
	            {
	                case exact :
	                    currFormatInfo.setLineSpacingExact(parImp.getExactLineSpacing());
	                    break;
	                case multiple :
	                    currFormatInfo.setLineSpacingMultiple(parImp.getMultipleLineSpacing());
	                    break;
	                default:
	                    break;
	            }
                        
            textBuffer.writeRTFControlWord(getCurrentFormatInfo().getLineSpacingString());
        }
    
        if (getLoggerService().isEnabled(LogLevel.DEBUG))
        {
            getLoggerService().logDebugMessage(getContainingDocument().getEmptyTempBuffer().
                append("textLineCount=").
                append(parImp.getTextLineCount()));
        }
        
        // Sets the number of lines the loop below processes.
        numTextLines = parImp.getTextLineCount();
        
        if (groupContent == true)
        {
        	// Inline tab stops are written only for grouped content whose tab stops are not
        	// grouped; they then precede the paragraph's text.
        	if (groupTabstops == false)
        	{
		        // define the tab stops for this paragraph, if not going to be grouped
		        textBuffer.writeRTFControlWord(getTabstopRTFStringForParagraph(parImp));            
        	}
        }
        
        // Lines inside a paragraph are encoded with the no-linefeed option; it is turned off again
        // after the closing \par.
        useNonLinefeed = true;
        for (int lineId=0; lineId < numTextLines; lineId++)
        {
            processTextLine(parImp.getTextLineByIndex(lineId));
        }
        
        // if there are tab stops in this paragraph, write them in their own RTF group
        if (groupContent == true && groupTabstops == true && parImp.getTabStopCount() > 0)
        {
            // The paragraph is closed inside a group that holds its tab stops, so the tab
            // definitions end with the group instead of carrying into the next paragraph.
            textBuffer.writeRTFControlWord("{");
            textBuffer.writeRTFControlWord(getTabstopRTFStringForParagraph(parImp));            
            textBuffer.writeRTFControlWord("\\par}");            
        }
        else
        {
            // Otherwise a plain \par ends the paragraph, using any tab stops written before the
            // first paragraph.
            textBuffer.writeRTFControlWord("\\par");           
        }
        useNonLinefeed = false;
    }    

    protected void processTextLine(IFCMTextLine textLine) throws IOException 
    {
        // Tab units take precedence; the element list is used only when the line has no tab units.
        if (0 != textLine.getTabUnitCount())
        {
            if (getLoggerService().isEnabled(LogLevel.DEBUG))
            {    
                getLoggerService().logDebugMessage(
                    getContainingDocument().getEmptyTempBuffer().
                    append("tabUnitCount=").
                    append(textLine.getTabUnitCount()));
            }
        
            for(int unitId = 0;
                unitId<textLine.getTabUnitCount(); unitId ++)
            {
                processTabUnit(textLine.getTabUnitByIndex(unitId));
            }
        }    
        else 
        {
            if (getLoggerService().isEnabled(LogLevel.DEBUG))
            {

                getLoggerService().logDebugMessage(
                    getContainingDocument().getEmptyTempBuffer().
                    append("textElementCount=").
                    append(textLine.getElementCount()));
            }
            
            for(int elem=0; elem<textLine.getElementCount(); elem++)
            {
                processTextElement(textLine.getTextElementByIndex(elem));
            }
        }

        return;
    }

    /**
     * a tab unit consists of a collection of contiguous tab characters and 
     * text elements having the same writing direction  
     * @param tabUnit
     */
    protected void processTabUnit(IFCMTabUnit tabUnit)
        throws IOException
    {
        // Both counts are element positions: the first leadingTabs and the last trailingTabs
        // positions are written as \tab.
        int leadingTabs = tabUnit.getLeadingTabElementCount();
        int trailingTabs = tabUnit.getTrailingTabElementCount();
        IFCMTextElement textElement;
        
        if (getLoggerService().isEnabled(LogLevel.DEBUG))
        {
            getLoggerService().logDebugMessage(
                getContainingDocument().getEmptyTempBuffer().
                append("processtabUnit()  ").
                append("elementCount=").append(tabUnit.getElementCount()));
        }
		
        // Sized to the total element count, which is an upper bound on the number of text
        // elements.
        IFCMTextElement [] textElementArray = new IFCMTextElement[tabUnit.getElementCount()];
        int count = 0;
        boolean tabElementFound = false;
        // To form the TextElement Array so as to get the Visual to Logical Array for that TabUnit
        for (int id = 0 ; id < tabUnit.getElementCount() ; id++)
        {
            textElement = tabUnit.getTextElementByIndex(id);
            if (null != textElement)
            {
                if (textElement.getTextElementType() ==
                    TextElementType.text)
                {
                	// When a text element follows a tab element, filling restarts at 0. Only the
                	// text elements after the last tab element are counted. For example, text A,
                	// tab, text B, text C gives array B, C with count 2.
                	if (tabElementFound)
                    { 
                        count = 0;
                        tabElementFound = false;
                    }
                    textElementArray[count++] = textElement;
                }
                else
                {
                    tabElementFound = true;
                }
            }
        }

        // The visual-to-logical array is used only when its length equals the text element count;
        // otherwise the fallback below writes logical order.
        int [] orderArray = tabUnit.getVisualToLogicalOrderArray();

        if (null != orderArray && orderArray.length == count)
        {
            for (int loop = 0 ; loop < count ; loop++)
            {
                // Each visual position takes the element at its logical index; null entries are
                // skipped.
                textElement = textElementArray[orderArray[loop]];
                if (textElement == null)
                    continue;
                // The logical index is checked against the leading and trailing tab ranges; inside
                // them \tab is written instead of the element's text.
                if (orderArray[loop] < leadingTabs ||
                    orderArray[loop] >= (tabUnit.getElementCount() - trailingTabs))
                {
                    textBuffer.writeRTFText("\\tab");
                }
                else
                {
                    processTextElement(textElement);
                }
            }
        }
        else
        {
        	// Fallback in logical order. For example, with 5 elements, 1 leading and 2 trailing
        	// tabs, positions 0, 3 and 4 write \tab and positions 1 and 2 are processed as text.
        	if (getLoggerService().isEnabled(LogLevel.ERROR))
            {
                getLoggerService().logDebugMessage(
                    getContainingDocument().getEmptyTempBuffer().
                    append("Visual to Logical Array Gettinig Error"));
            }
            for (int loop = 0; loop < tabUnit.getElementCount(); loop++)
            {
                if (loop < leadingTabs || loop >= (tabUnit.getElementCount() - trailingTabs))
                {
                    textBuffer.writeRTFText("\\tab");
                }
                else
                {
                    textElement = tabUnit.getTextElementByIndex(loop);
                    processTextElement(textElement);
                }
            }
        }
    }

    protected void processTextElement(IFCMTextElement textImp) 
        throws IOException
    {
        // Record/Update font information
        processFontInfo(textImp.getFont());

        String tmpStr;

        // Character spacing is written only when it changes. The value written is the requested
        // spacing minus the run's average character width.
        if (getCurrentFormatInfo().getCharacterSpacing() != textImp.getCharacterSpacing())
        {
            getCurrentFormatInfo().setCharacterSpacing(textImp.getCharacterSpacing());
            
            // AWT font metrics for the element's font at its own size give the pixel width of the
            // whole run.
            Toolkit tk = Toolkit.getDefaultToolkit();
            FontMetrics fm = 
                tk.getFontMetrics(textImp.getFont().getFont().deriveFont((float) textImp.getFont().getFont().getSize()));
            int localResult = fm.charsWidth(textImp.getTextRun().toCharArray(),
                                            0, textImp.getTextRun().toCharArray().length);
            
            // Integer average width times 20. For example, a 4-character run 28 wide gives 7, so
            // 140, and a spacing of 200 writes 60. An empty run gives 0, which avoids dividing by
            // zero.
            int charWidth = (textImp.getTextRun().length() == 0) ? 0 : ((localResult/textImp.getTextRun().toCharArray().length)*20);
            textBuffer.writeRTFControlWord(getCurrentFormatInfo().getTextParaCharacterSpacingString(getCurrentFormatInfo().getCharacterSpacing()-charWidth));
        }
        
        // Only the visible prefix is written; the visible count must not exceed the run length, or
        // substring throws.
        tmpStr = textImp.getTextRun().substring(0, textImp.getVisibleCharacterCount());
        
        // Show rtl 
        if (textImp.isRTLReadingOrder())
        {
            // An RTL run gets its own group with \rtlmark\rtlch. The font is written again inside
            // it without updating the shared format record, and the closing brace ends the group.
            textBuffer.writeRTFControlWord("{\\rtlmark\\rtlch");
            enforceProcessFontInfo(textImp.getFont());
            textBuffer.encodeAndWriteText(tmpStr, useNonLinefeed, useNonBreakingSpace);
            textBuffer.writeRTFControlWord("}");
        }
        // Encode and write text
        else
        {
            textBuffer.encodeAndWriteText(tmpStr, useNonLinefeed, useNonBreakingSpace);
        }
        
        if (getLoggerService().isEnabled(LogLevel.DEBUG))
        {    
            getLoggerService().logDebugMessage(
                getContainingDocument().getEmptyTempBuffer().
                    append("processTextElemnet()  rtl:").
                    append(textImp.isRTLReadingOrder()).
                    append(" char sp:").append(textImp.getCharacterSpacing()).
                    append("  textrun:").append(textImp.getTextRun()));
        }
        
    }   

 
    /**
     * processes object alignment 
     * @param obj
     */
    protected void processParagraphAlignment(Object obj)
    throws IOException
    {
        // Only paragraphs and field objects carry an alignment; any other argument returns without
        // writing anything.
        AlignmentType alignment = null;
            
        if (obj instanceof IFCMTextParagraph)
        {
            alignment = ((IFCMTextParagraph)obj).getHorizontalAlignment();
        }
        else if (obj instanceof IFCMFieldObject)
        {
            
            alignment = ((IFCMFieldObject)obj).getHorizontalAlignment();
        }
        else
        {
            return;
        }

        
        // Written only when the alignment differs from the one in effect; the new value is stored
        // first so the RTF string reflects it.
        if (alignment != getCurrentFormatInfo().getHorzParagraphAlign())
        {
            getCurrentFormatInfo().setHorzParagraphAlign(alignment);
            textBuffer.writeRTFControlWord(getCurrentFormatInfo().getHorzAlignmentRTFString());            
        }
 
        return;
    }

    /**
     * process paragraph indentation
     * @param parImp
     * @throws IOException 
     */
    protected void processParagraphIndentations(IFCMTextParagraph parImp)
    throws IOException
    {
        // Left and right indents stay 0 unless the document enables them; the first-line indent is
        // always used.
        int leftIndent = 0;
        int rightIndent = 0;
        
        int firstLineIndent = parImp.getFirstLineIndent();
                
        if (getContainingDocument().getUseLeftRightIndent())
        {
            leftIndent = parImp.getLeftIndent();
            rightIndent = parImp.getRightIndent();
        }

        // Stores the three indents and writes them only when any of them differs from the stored
        // values.
        if (false == getCurrentFormatInfo().areIndentationsEqual(firstLineIndent, leftIndent,  rightIndent))
        {
            getCurrentFormatInfo().setIndentations(firstLineIndent, leftIndent, rightIndent);
            textBuffer.writeRTFControlWord(getCurrentFormatInfo().getIndentationString());        
        }

        return;
    }

    protected void enforceProcessFontInfo(IFCMFontInfo font)
    throws IOException
    {
        // check if color is changed
        Color fontColour = font.getFontColour(); 
        // A missing colour falls back to black, as in processFontInfo.
        if (fontColour == null)
        {
            fontColour = Color.black;
        }
        // The document colour table supplies the index used with \cf.
        int curColorId =
        getContainingDocument().addColor(fontColour);
        // Written every time and not stored in the format record; this method is called inside the
        // RTL group, whose closing brace ends it.
        textBuffer.writeRTFControlWord(fmt_cf + curColorId);
        
        // check if font size is changed
        //Note -- we should subtract 10 from the font size got from the FCM
     	int effectiveFontSize = font.getFontSize();

     	// Always subtracts 10 here, while processFontInfo does so only when the document asks for
     	// the half-point adjustment. For example, an FCM size of 250 becomes 240 before
     	// conversion.
     	effectiveFontSize = effectiveFontSize - 10;  
     	
        // Converted with Twip.TwipsToPoints and doubled, because \fs takes half-points.
        textBuffer.writeRTFControlWord(fmt_fs + (int)(Twip.TwipsToPoints(effectiveFontSize) * 2.0));
        
        // check if font is bold
        if (font.isBold())
        {
            textBuffer.writeRTFControlWord(boldOn);
        }
        else
        {
            textBuffer.writeRTFControlWord(boldOff);
        }
        
        // check if font is italic
        if (font.isItalic())
        {
            textBuffer.writeRTFControlWord(italicOn);
        }
        else
        {
            textBuffer.writeRTFControlWord(italicOff);
        }
        
        // check if font is underlined
        if (font.isUnderlined())
        {
            textBuffer.writeRTFControlWord(ulOn);
        }
        else
        {
            textBuffer.writeRTFControlWord(ulOff);
        }
        
        // check if font has strike out
        if (font.isStruckOut())
        {
            textBuffer.writeRTFControlWord(strikeOn);
        }
        else
        {
            textBuffer.writeRTFControlWord(strikeOff);
        }

        // check if font name is changed
        int fontId =
        getContainingDocument().addFont(RTFFont.RTFFontFamily.nil, 0 , 0, font.getFontName());
        // Font index from the document font table for the font name, registered with a nil family
        // and zero values.
        textBuffer.writeRTFControlWord(fmt_f + fontId);
    }
    
    /** 
     * process paragraph font information
     * @param font
     * @throws IOException
     */
    protected void processFontInfo(IFCMFontInfo font)
    throws IOException
    {
        // get current font info 
        RTFCurrentFormatInfo currFormatInfo = getCurrentFormatInfo();
                
        // check if color is changed
        Color fontColour = font.getFontColour(); 
        // A missing colour falls back to black so a colour index is always available.
        if (fontColour == null)
        {
            fontColour = Color.black;
        }
        int curColorId =
        getContainingDocument().addColor(fontColour);
        // Compared with the current format but stored through the page's format record for this
        // object; \cf is written only when the index changes.
        if (curColorId != getCurrentFormatInfo().getFontColor())
        {
            getContainingPage().getCurrentFormatInfo(this).setFontColor(curColorId);
            textBuffer.writeRTFControlWord(fmt_cf + curColorId);
        }
        
        // check if font size is changed
        int effectiveFontSize = font.getFontSize();
        // The 10-unit reduction applies only when the document flag is set; the reduced value is
        // stored, so later comparisons use it.
        if (getContainingDocument().doAdjustEffectiveFontByHalfPoint())
        {
            effectiveFontSize -= 10;
        }
        
        if (effectiveFontSize != currFormatInfo.getFontSize())
        {
            currFormatInfo.setFontSize(effectiveFontSize);
            // The stored size is converted to points and doubled for \fs half-points.
            textBuffer.writeRTFControlWord(fmt_fs + (int)(Twip.TwipsToPoints(currFormatInfo.getFontSize()) * 2.0));
        }

        // check if font is bold
        if (font.isBold() != currFormatInfo.isBold())
        {
            // Each style flag is stored and written only when it differs from the format in
            // effect; the same pattern follows for italic, underline and strike.
            currFormatInfo.setBold(font.isBold());
            
            if (currFormatInfo.isBold())
            {
                textBuffer.writeRTFControlWord(boldOn);
            }
            else
            {
                textBuffer.writeRTFControlWord(boldOff);
            }
        }

        // check if font is italic
        if (font.isItalic() != currFormatInfo.isItalic())
        {
            currFormatInfo.setItalic(font.isItalic());
            if (currFormatInfo.isItalic())
            {
                textBuffer.writeRTFControlWord(italicOn);
            }
            else
            {
                textBuffer.writeRTFControlWord(italicOff);
            }
        }

        // check if font is underlined
        if (font.isUnderlined() != currFormatInfo.isUnderlined())
        {
            currFormatInfo.setUnderlined(font.isUnderlined());
            if (currFormatInfo.isUnderlined())
            {
                textBuffer.writeRTFControlWord(ulOn);
            }
            else
            {
                textBuffer.writeRTFControlWord(ulOff);
            }
        }
        // check if font has strike out
        if (font.isStruckOut() != currFormatInfo.isStruckOut())
        {
            currFormatInfo.setStruckOut(font.isStruckOut());
            if (currFormatInfo.isStruckOut())
            {
                textBuffer.writeRTFControlWord(strikeOn);
            }
            else
            {
                textBuffer.writeRTFControlWord(strikeOff);
            }
        }

        // check if font name is changed
        int fontId =
        getContainingDocument().addFont(RTFFont.RTFFontFamily.nil, 0 , 0, font.getFontName());
        // The font index is written with \f only when it differs from the current font number.
        if (fontId != currFormatInfo.getFontNumber())
        {
            currFormatInfo.setFontNumber(fontId);
            textBuffer.writeRTFControlWord(fmt_f + currFormatInfo.getFontNumber());
        }
    }
   
    /**
     * write object's content to RTF writer
     * @param rtfWriter
     * @throws IOException
     */
    protected boolean writeObjectText(IRTFWriter rtfWriter)
    throws IOException
    {
        // a hyperlinked object is wrapped in an RTF HYPERLINK field
        if(isHyperlinked())
        { 
        	// Opens three groups: field, fldrslt and an inner one, with the link text inserted
        	// between quotes as given; the buffer becomes the visible result, and "}}}" closes the
        	// three groups.
        	rtfWriter.writeRTFText ("{\\field {\\*\\fldinst {HYPERLINK \"" + hyperlinkText + "\"}}{\\fldrslt {");
        	textBuffer.writeToRTFWriter(rtfWriter);
        	rtfWriter.writeRTFText ("}}}");
        }
        else
        {
        	textBuffer.writeToRTFWriter(rtfWriter);
        }
        
        // Always returns true, with or without a hyperlink.
        return true;
    }
}
