package com.dranetor.reports.reportdefinition;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.performancemonitoring.OptimizationMonitor;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.TextInterpretationType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.LRUMap;

/**
 * A definition of the content of a text element.
 */
public class TextDefinition extends CDObjectWithDependencies implements IDependeeChangedListener
{
    /**
     * Paragraphs in display order. Each one has this definition registered as a dependent for as
     * long as it is held here.
     */
    private List paragraphs_ = new ArrayList();

    public static TextDefinition MakeDefinition(String str, FieldDefinition fieldDefinition,
                                                int nPositionInStr, FontColourProperties fontColourProperties,
                                                int nCharacterSpacing, ParagraphFormat paragraphFormat,
                                                ReportDefinition rd, TextInterpretationType textType)
    {
        // Kept in a local because the single-string overload may switch to uninterpreted when
        // parsing fails; the embedded field is inserted into the result either way.
        TextInterpretationType textInterpretationType = textType;
        TextDefinition td = MakeDefinition(str, fontColourProperties, nCharacterSpacing, paragraphFormat, rd, textInterpretationType);
        // The field is inserted at a character position in the finished text, so the text has to
        // be built before this call.
        td.insertElement(new FieldElement(fieldDefinition, fontColourProperties, new FieldProperties(), nCharacterSpacing),
                nPositionInStr);

        return td;
    }

    public static TextDefinition MakeDefinition(String str, FontColourProperties fontColourProperties,
                                                int nCharacterSpacing,
                                                ParagraphFormat paraFmt,
                                                ReportDefinition rd,
                                                TextInterpretationType textType)
    {
        // A local copy, because a parse failure below changes the interpretation to uninterpreted.
        TextInterpretationType textInterpretationType = textType;
        assert str != null;
        TextDefinition td = new TextDefinition();

        try
        {
            if (textInterpretationType == TextInterpretationType.rtf)
            {
                new TextConverter(td, fontColourProperties, nCharacterSpacing, paraFmt, rd).parseRTF(str);
            }
            else if (textInterpretationType == TextInterpretationType.html)
            {
                new TextConverter(td, fontColourProperties, nCharacterSpacing, paraFmt, rd).parseHTML(str);
            }
        }
        catch (Exception ex)
        {
            // A failed parse may have left partial paragraphs behind. Starting again from an empty
            // definition stops the raw-text fallback from being added on top of them.
            td = new TextDefinition();
            textInterpretationType = TextInterpretationType.uninterpreted;
        }

        // The raw-text path also runs when a parse succeeded but produced no paragraphs, so the
        // result always has at least one paragraph.
        if (textInterpretationType == TextInterpretationType.uninterpreted ||
            td.paragraphs_.size() == 0)
        {
            Paragraph para = new Paragraph(rd);
            para.setFormat(paraFmt);
            // The paragraph must be added before append, because append writes into the last
            // existing paragraph.
            td.addParagraph(para);
            td.append(str, fontColourProperties, nCharacterSpacing, true);
        }
        return td;
    }


    void dispose()
    {
        empty();
    }


    /**
     * Called when a dependee changes. Paragraph element changes are forwarded as changes
     * of this text definition.
     */
    public void dependeeChanged(Object dependee, ChangeType changeType, Object changeInformation)
    {
        // Only paragraph-element changes are passed on. Any other change type coming from a
        // paragraph is ignored.
        if (ChangeType.changeParagraphElement == changeType)
        {
            changed(changeType, changeInformation);
        }
    }

    public int getParagraphCount()
    {
        return paragraphs_.size();
    }

    /**
     * @return the paragraph at the given index, or null if the index is out of bounds
     */
    public Paragraph getNthParagraph(int nParagraph)
    {
        // Out-of-range indexes, including negative ones, give null instead of throwing.
        return (nParagraph >= 0 && nParagraph < paragraphs_.size()) ?
                (Paragraph)paragraphs_.get(nParagraph) :
                null;
    }

    public boolean hasEmbeddedFields()
    {
        Iterator iter = paragraphs_.iterator();
        while (iter.hasNext())
        {
            Paragraph paragraph = (Paragraph)iter.next();

            if (paragraph.hasEmbeddedFields())
                return true;
        }
        return false;
    }

	public void getEmbeddedFields(Set _afd_set)
	{
		Iterator iter = paragraphs_.iterator();
		while (iter.hasNext())
		{
			Paragraph paragraph = (Paragraph)iter.next();
			if (paragraph.hasEmbeddedFields())
				paragraph.getEmbeddedFields( _afd_set );
		}
	}

    /**
     * Adds the specified paragraph at the end of the text definition.
     */
    public boolean addParagraph(Paragraph para)
    {
        return addParagraph(para, -1);
    }

    /**
     * Adds a Paragraph at the specified position.
     *
     * @param para
     *        The Paragraph to be added.
     * @param nPosition
     *        If out of range (e.g. -1), the Paragraph is added at the end.
     * @return boolean
     *         Always true.
     */
    public boolean addParagraph(Paragraph para, int nPosition)
    {
        // Registering as a dependent is what routes paragraph changes into dependeeChanged. Every
        // removal path calls removeDependent to undo it.
        para.addDependent(this);
        if (nPosition < 0 || nPosition >= paragraphs_.size())
        {
            paragraphs_.add(para);
        }
        else
        {
            paragraphs_.add(nPosition, para);
        }
        return true;
    }

   /**
    * Needs at least one paragraph. A position past the end of the text lands in the last
    * paragraph, carrying the leftover offset.
    */
   boolean insertElement(ParagraphElement element, int nPositionInStr)
   {
      int i = nPositionInStr;
      /* scan for the paragraph that contains the position */
      int n = paragraphs_.size();
      int m = 0;

      Paragraph para = null;
      for(;;)
      {
         // Subtracts each paragraph's length until the remaining offset fits. With paragraph
         // lengths 5 and 3, position 7 becomes offset 2 in the second paragraph. Position 5 stays
         // at offset 5 in the first paragraph, because the test is >=.
         para = (Paragraph)paragraphs_.get(m);
         assert (para != null);
         int nParaSize = para.getCharCount();
         // Check if we found the right Paragraph
         if (nParaSize >= i || m == n-1)
            break;
         i -= nParaSize;
         m++;
         if (m >= n)
            break;
      }

      return para.insertElement(element,i);
   }

    /**
     * Removes all paragraphs.
     */
    public void removeAllParagraphs()
    {
        Iterator iter = paragraphs_.iterator();
        while (iter.hasNext())
        {
            Paragraph paragraph = (Paragraph)iter.next();
       		// Unregistering comes before dispose, so nothing the paragraph does while being
       		// disposed reaches this definition.
       		paragraph.removeDependent(this);
            // Removal goes through the iterator, which is what lets the list be emptied during the
            // loop without a ConcurrentModificationException.
            iter.remove();
            paragraph.dispose();
        }
    }
   /**
    * Removes the Nth paragraph.
    * @param nIndex
    *        0 .. n-1 , where n is the number of paragraphs.
    * @return boolean
    *         True if the Paragraph was removed,
    *         false if nIndex is out of bounds.
    */
   boolean removeNthParagraph(int nIndex)
   {
      if (nIndex >= 0 && nIndex < paragraphs_.size())
      {
         Paragraph removedParagraph = (Paragraph)paragraphs_.remove(nIndex);
         removedParagraph.removeDependent(this);
         removedParagraph.dispose();
         return true;
      }
      return false;
   }
    /**
     * Finds the correct paragraph for the given position.
     * @param nPosition
     *        The position. If position bigger than text size, it will
     *        return the last paragraph.
     * @return Paragraph
     */
    Paragraph findParagraph(int nPosition)
    {
        Paragraph match = null;

        int nParaCharStart = 0;

        for (Iterator iter = paragraphs_.iterator(); iter.hasNext();)
        {
            match = (Paragraph)iter.next();
            assert (match != null);

            nParaCharStart += match.getCharCount();
            // The test is strictly greater, so a position equal to a paragraph's end belongs to
            // the next paragraph. With lengths 5 and 3, position 5 maps to the second paragraph.
            // insertElement keeps it in the first.
            if (nParaCharStart > nPosition)
                break;

            match = null;
        }

        // Falls back to the last paragraph when the position is at or past the end of the text.
        // Gives null only when there are no paragraphs.
        if (match == null && paragraphs_.size() != 0)
        {
            match = (Paragraph)paragraphs_.get(paragraphs_.size() - 1);
        }
        return match;
    }
    /**
     * Finds the paragraph for the given position and returns the
     * offset of the position relative to that paragraph.
     *
     * @param nPosition
     * @return the offset relative to the start of the matching paragraph
     */
    int findParagraphOffset(int nPosition)
    {
        Paragraph match = null;
        int nParaCharStart = 0;
        int nParaCharEnd = 0;

        for (Iterator iter = paragraphs_.iterator(); iter.hasNext();)
        {
        	match = (Paragraph)iter.next();
            assert (match != null);

           	int nIter = match.getCharCount();

            // nParaCharStart keeps the start of the paragraph examined last. When the loop never
            // breaks, that is the start of the last paragraph.
            nParaCharStart = nParaCharEnd;
            nParaCharEnd = nParaCharEnd + nIter;

            if (nParaCharEnd > nPosition)
            	break;

            match = null;
        }

        if (match == null && paragraphs_.size() != 0)
        {
            match = (Paragraph)paragraphs_.get(paragraphs_.size() - 1);
        }

        // With lengths 5 and 3, position 6 gives 1. Position 10, past the end, gives 10 - 5 = 5,
        // an offset beyond the last paragraph's length.
        nPosition = nPosition - nParaCharStart;

        return nPosition;
    }
    /**
     * Computes the next paragraph after the specified paragraph in the
     * paragraphs_ data structure.
     * @param para
     *        If null, the first paragraph is returned.
     * @return Paragraph
     */
    Paragraph next(Paragraph para)
    {
        Paragraph nextPara = null;

        if (para != null)
        {
            Iterator iter = paragraphs_.iterator();
            while (iter.hasNext())
            {
                // Compared by identity. The result is null when para is the last paragraph or is
                // not held here.
                if (para == (Paragraph)iter.next() && iter.hasNext())
                {
                    nextPara = (Paragraph)iter.next();
                    break;
                }
            }
        }
        else
        {
            // A null argument needs at least one paragraph; get(0) throws on an empty list.
            nextPara = (Paragraph)paragraphs_.get(0);
        }

        return nextPara;
    }
    /**
     * Moves all elements of the following paragraph into the given paragraph
     * and removes the then empty following paragraph.
     * @param paraToMerge
     */
    void mergeNextParagraph(Paragraph paraToMerge)
    {
        Paragraph nextParagraph = next(paraToMerge);

        if (nextParagraph != null)
        {
            // Each element's successor is looked up before the element is removed, because next()
            // finds its successor by position in the source paragraph.
            ParagraphElement element = nextParagraph.next(null);
            while (element != null)
            {
                paraToMerge.appendElement(element);
                ParagraphElement oldElement = element;

                element = (ParagraphElement)nextParagraph.next(oldElement);
                nextParagraph.removeElement(oldElement);
            }

            // Leaves the following paragraph in place when it still has elements, rather than
            // disposing content that was not moved.
            if (nextParagraph.getElements().size() != 0)
            {
                assert false : "nextParagraph.getParagraphElementCount () != 0";
                return;
            }

            removeParagraph(nextParagraph);
        }
    }

     /**
    * Returns the length of all the paragraphs
    * @return int
    */
    int getTextSize()
    {
        int nTextSize = 0;
        Iterator iter = paragraphs_.iterator();
        while (iter.hasNext())
        {
            Paragraph paragraph = (Paragraph)iter.next();
			nTextSize += paragraph.getCharCount();
        }

        return nTextSize;
    }

    /**
     * Removes the paragraph.
     * @param para
     *        The paragraph to remove.
     * @return boolean
     *         True if the paragraph could be found
     *         and was successfully removed.
     */
    boolean removeParagraph(Paragraph para)
    {
        // Paragraphs are matched with List.indexOf, which compares them with equals.
        if (paragraphs_.indexOf(para) == -1)
            return false;

        paragraphs_.remove(paragraphs_.indexOf(para));

        para.removeDependent(this);

        para.dispose();

        return true;
    }
   
   /**
    * Removes all paragraphs.
    */
   boolean empty()
   {
      removeAllParagraphs();
      return true;
   }
   /**
    * Returns the font of the first element; only position 0 is supported.
    * @param nPositionInStr
    * @return LogicalFont
    */
   LogicalFont getFont(int nPositionInStr)
   {
      // Only the font at position 0 is supported. Other positions still return the first element's
      // font.
      assert nPositionInStr == 0;
      
      Paragraph paragraph = getNthParagraph(0);
      if (paragraph != null)
      {
         // The first paragraph must have at least one element, because get(0) throws on an empty
         // list.
         ParagraphElement paraElement
            = (ParagraphElement)paragraph.getElements().get(0);
         if (paraElement != null)
            return paraElement.getFontColour().getFont();
      }

      return null;
   }

   /**
    * Returns the text color
    * @return Color
    */
   Color getColor()
   { 
      Color clrResult = null; 
      Paragraph paragraph = getNthParagraph(0);
      if (paragraph != null)
      {
         ParagraphElement paraElement
            = (ParagraphElement)paragraph.getElements().get(0);
         if (paraElement != null)
            clrResult = paraElement.getFontColour().getColour();
      }

      return clrResult;
   }   

	void onChangedSection(Section section)
	{
		//  iterate through each paragraph and call onChangedSection
		int n = paragraphs_.size();
		for (int i = 0; i < n; i++)
		{
			Paragraph para = getNthParagraph(i);
			if (para != null)
				para.onChangedSection(section);
		}		
	}

   /**
    * Appends the text to the last paragraph, using the font and character spacing
    * of its last element.
    *
    * @param text The text to append (important<br>This is raw text. Rich text needs to use 
    * TextDefinition.append(TextDefinition)).
    * @param stripFinalNewLine If 'true' the final line of the string will have any
    * trailing NL removed.
    */
    void append(String text, boolean stripFinalNewLine)
    {
    	// Font and spacing are taken from the last element of the last paragraph, so both must
    	// exist.
    	assert getParagraphCount() != 0;
		Paragraph paragraph = getNthParagraph(getParagraphCount () - 1);
		assert paragraph != null;
		assert paragraph.getElements().size() != 0;

		ParagraphElement element = (ParagraphElement) paragraph.getElements().get(paragraph.getElements().size() - 1);
		append(text, element.getFontColour(), element.getCharacterSpacing(), stripFinalNewLine);
    }

	void append(String str, FontColourProperties fontColourProperties, int nCharacterSpacing,
				boolean stripFinalNewLine)
	{
		assert str != null;
		assert getParagraphCount() != 0;

		Paragraph paragraph = getNthParagraph (getParagraphCount () - 1);
		assert paragraph != null;

		int nPos = 0;
		// Each piece after the first goes into a new paragraph that copies the format of the
		// previous one.
		String[] vecStr = StringUtil.splitByNewLine(str);
		for (nPos = 0; nPos < vecStr.length; nPos++)
		{
		    // When requested, the last piece loses one trailing newline first. The general check
		    // below can then remove one more.
		    if (stripFinalNewLine && nPos == vecStr.length - 1 && vecStr[nPos].endsWith("\n"))
		        vecStr[nPos] = vecStr[nPos].substring(0, vecStr[nPos].length() - 1);

			String strLine = vecStr[nPos];
			// Newlines are never stored in text elements; the line break is expressed by starting
			// a new paragraph.
			if (strLine.endsWith("\n"))
			{
				strLine = strLine.substring(0, strLine.length() - 1);
				vecStr[nPos] = strLine;
			}
			paragraph.addElement (new TextElement (strLine, fontColourProperties, nCharacterSpacing));

			// each further line starts a new paragraph
			if (nPos + 1 < vecStr.length)
			{
				paragraph =	Paragraph.createEmptyCopyOf(paragraph);
				addParagraph(paragraph);
			}
		}
	}

	/**
	 * Appends the part of srcTextDef between nStart and nStop.
	 * @param srcTextDef
	 * @param nStart
	 * @param nStop
	 */
	void append(TextDefinition srcTextDef, int nStart, int nStop)
	{
		ParagraphElement srcParaElement;

		// Don't do anything if nStart == nStop (editing relies on that)
		// - allow the nStart > nStop case to be flagged as
		// an exception
		//
      if (nStart > nStop)
      {
         assert false : "stopPos < startPos";
         throw new CrystalIllegalArgumentException("JRC00004481", "stopPos < startPos");
      }
		// Needs at least one destination paragraph, because the first copied fragment joins the
		// last existing paragraph.
		if (nStart == nStop)
			return;

		assert getParagraphCount() != 0;

      // overall text position - used to strip out field pos data
      int nTextPos = 0;

		// First we have to locate where nStart and nStop are located within the source TextDefinition.
		// Let's start with nStart. We need a source Paragraph, element inside the paragraph and offset
		// inside that element.
		//
		int nSrcParaIndex = 0;
		int nSrcParaElementIndex = 0;
      srcParaElement = null; 
		int nSrcOffset = 0;

		boolean blFound = false;
		for (nSrcParaIndex = 0; nSrcParaIndex < srcTextDef.getParagraphCount(); nSrcParaIndex++)
		{
			Paragraph srcPara = srcTextDef.getNthParagraph(nSrcParaIndex);

			for (nSrcParaElementIndex = 0; nSrcParaElementIndex < srcPara.getElements().size(); nSrcParaElementIndex++)
			{
				srcParaElement = (ParagraphElement)srcPara.getElements().get(nSrcParaElementIndex);
            
            if (nStart >= nTextPos + srcParaElement.getLength())
            {
               // the start pos is outside this element, skip along
               nTextPos += srcParaElement.getLength();
               continue;
						}
            else if (srcParaElement instanceof FieldElement &&
                     nStart > nTextPos)
				{
					// We found the start point within the field label. Pretend that the start point follows the
					// field.
					//
					nStart = nTextPos + srcParaElement.getLength();
               nTextPos += srcParaElement.getLength();
               continue;
				}
				else
				{
               // Offset of the start inside the found element. If the start is "Hel|lo" at text
               // position 3, the offset is 3.
               nSrcOffset = nStart - nTextPos;

					blFound = true;
					break;
				}
			} // for (for all paragraph elements)

			if (blFound)
				break;
		} // for (for all source paragraphs)

		// A start at or past the end of the source text copies nothing.
		if (!blFound)
		{
         // must have been outside any paragraph elements
			return;
		}

		
		Paragraph destinationParagraph = getNthParagraph(getParagraphCount() - 1);
		int nStopOffset = 0;
		boolean blAppendedEvenOne = false;

		blFound = false;

		for ( ; !blFound && nSrcParaIndex < srcTextDef.getParagraphCount(); nSrcParaIndex++, nSrcParaElementIndex = 0)
		{
			Paragraph srcPara = srcTextDef.getNthParagraph(nSrcParaIndex);
			// A new destination paragraph is created only after something has been appended. This
			// keeps the first fragment in the last existing paragraph, and later source paragraph
			// breaks are kept.
			if (blAppendedEvenOne)
			{
				destinationParagraph = Paragraph.createEmptyCopyOf(srcPara);
				addParagraph(destinationParagraph);
			}
			for ( ; !blFound && nSrcParaElementIndex < srcPara.getElements().size (); nSrcParaElementIndex++, nSrcOffset = 0)
			{
				srcParaElement = (ParagraphElement)srcPara.getElements().get(nSrcParaElementIndex);

				assert nSrcOffset <= srcParaElement.getLength() : "Failed Assert: sourceIndex <= sourceElement.getLength ()";
				// nStopOffset is the maximum length of the element fragment we will naively append.
				nStopOffset = srcParaElement.getLength() - nSrcOffset;
				// blFound ends both loops after this element, because nStop lies within it.
				if (nStop <= nTextPos + srcParaElement.getLength())
				{
					nStopOffset = nStop - nTextPos - nSrcOffset;
					blFound = true;
				}

				// What type of element did we find?
				//
				if (srcParaElement instanceof FieldElement)
				{
					// We found a field. Just append the whole field, even if nStop is in
					// the middle of it.
					//
					FieldElement copyOfSrcFieldElement = FieldElement.CopyFieldElement((FieldElement)srcParaElement);

					// A field is copied whole even when nStop falls inside it, matching the
					// start-side rule.
					destinationParagraph.addElement(copyOfSrcFieldElement);
					blAppendedEvenOne = true;
				}
				else
				{
					// We found a text element.
					//
					assert srcParaElement instanceof TextElement;

					if (nSrcOffset == 0 && nStopOffset == srcParaElement.getLength ())
					{
						// The whole element is covered, so it can be copied directly.
						TextElement copyOfSrcTextElement = TextElement.CopyTextElement((TextElement)srcParaElement);
						destinationParagraph.addElement(copyOfSrcTextElement);
					}
					else
					{
						// We found a text element. We are appending fragment of it.
						//
						String strText = ((TextElement)srcParaElement).getText();
						strText = strText.substring(nSrcOffset, nSrcOffset + nStopOffset);
						TextElement copyOfSrcTextElement = new TextElement(strText, srcParaElement.getFontColour(), srcParaElement.getCharacterSpacing());
						destinationParagraph.addElement(copyOfSrcTextElement);
					}

					blAppendedEvenOne = true;
				}

            // update the text position offset whilst appending
            nTextPos += srcParaElement.getLength();
			} // for (for all paragraph elements in source continuation)
		} // for (for all source paragraphs continuation)
	}


   /**
    * Set by markAsContainingHPageNumberElement and never cleared here.
    */
   protected boolean blContainsHPageNumberElement = false;

   public boolean containsHPageNumberElement()
   {
      return blContainsHPageNumberElement;
   }


   void markAsContainingHPageNumberElement()
   {
      blContainsHPageNumberElement = true;
   }

   /**
    * States used by replaceHPageNumber while walking field tags. The constants are never
    * reassigned.
    */
   private static int hpnsNormal = 0;
   private static int hpnsAfterOpenTag = 1;
   private static int hpnsBeforeCloseTag = 2;

   /**
    * Returns a copy of this definition in which the text of the horizontal page number
    * fields is replaced by the formatted horizontalPageCount, or null if nothing was replaced.
    *
    * If horizontalPageCount is 1, fields whose number properties have
    * getSuppressIfNoHorizontalPages set are replaced with the empty string.
    * @param horizontalPageCount
    * @param locale
    */
   public TextDefinition replaceHPageNumber(int horizontalPageCount, Locale locale)
   {
      boolean blChanged = false;

      TextDefinition newTextDef = new TextDefinition();

      // Fields are expected to appear as an open tag with tag value 1 carrying the FieldElement,
      // then text elements, then a close tag with tag value 2.
      int state = hpnsNormal;

      FieldElement fe = null;
      int n = this.getParagraphCount();
      for(int i = 0; i < n; i++)
      {
         Paragraph p = getNthParagraph(i);
         Paragraph new_p = Paragraph.createEmptyCopyOf(p);
         Iterator iter = p.getElements().iterator();
         while(iter.hasNext())
         {
            ParagraphElement pe = (ParagraphElement) iter.next();
            // Tag elements only drive the state machine and are not copied. The copy holds text
            // elements only.
            assert pe instanceof TextElement || pe instanceof TagElement;
            
            if (pe instanceof TagElement)
            {
               TagElement tagElement = (TagElement) pe;
               int nTag = tagElement.getTag();
               // 1 opens a field, 2 closes it
               if (nTag == 1)
               {
                  assert state == hpnsNormal;
                  state = hpnsAfterOpenTag;
                  assert fe == null;
                  // The field's properties decide how the page count is formatted, and whether it
                  // is suppressed.
                  fe = (FieldElement) tagElement.getParam();
               }
               else if (nTag == 2)
               {
                  assert state == hpnsAfterOpenTag || state == hpnsBeforeCloseTag;
                  state = hpnsNormal;
                  fe = null;
               }
            }

            if (pe instanceof TextElement)
            {
               TextElement textElement = (TextElement) pe;

               // if state == 0, we don't do anything else,
               // so elements which are not part of fields remain
               // unchanged.
               //
               ParagraphElement new_pe = null;
               if (state == hpnsAfterOpenTag)
               {
                  FieldProperties fp = fe.getFieldProperties();                  
                  if (horizontalPageCount == 1)
                  {
                     if (fp.getNumberFieldProperties().getSuppressIfNoHorizontalPages())
                     {
                        new_pe = TextElement.CopyTextElement(textElement);
                        ((TextElement)new_pe).setText(""); // suppressed;
                        blChanged = true;
                     }
                     else
                     {
                        new_pe = TextElement.CopyTextElement(textElement);
                     }
                  }
                  else
                  {
                     blChanged = true;
                     new_pe = TextElement.CopyTextElement(textElement);
                     ((TextElement)new_pe).setText(
                        FormattedFieldValue.formatValue(NumberValue.fromLong(horizontalPageCount),
                        ValueType.number,
                        fp,
                        locale,
                        true).getWholeString());
                     // After the first replaced text element, further text elements before the
                     // close tag are dropped. The field then shows the formatted count once.
                     state = hpnsBeforeCloseTag;
                  }
               }
               else if (state == hpnsNormal)
               {
                  // Text outside any field is copied unchanged.
                  new_pe = TextElement.CopyTextElement(textElement);
               }

               if (new_pe != null)
               {
                  new_p.addElement(new_pe);
               }
            }

         } // for elements in paragraph

         newTextDef.addParagraph(new_p);

      } // for paragraphs

      // Returning null tells the caller that no field text changed, so the original definition can
      // be used and the built copy is thrown away.
      if (blChanged)
      {
         return newTextDef;
      }

      return null;
   }

    /**
     * Caches built definitions keyed on all build arguments. Callers that get the same key share
     * one instance, so changing a returned definition also changes what later cache hits return.
     */
    public static final class Factory
    {
        private static class CacheKey
        {
            private final String text;
            private final FieldDefinition fieldDefinition;
            private final int position;
            private final FontColourProperties fontColour;
            private final int charSpacing;
            private final com.dranetor.reports.reportdefinition.ParagraphFormat paraFormat;
            private final com.dranetor.reports.reportdefinition.ReportDefinition reportDef;
            private final com.priterio.sdk.enums.TextInterpretationType textType;

            public CacheKey(String text, FieldDefinition fieldDefinition, int position,
                             FontColourProperties fontColour, int charSpacing, ParagraphFormat paraFormat,
                             ReportDefinition reportDef, TextInterpretationType textType)
            {
                this.text = text;
                this.fieldDefinition = fieldDefinition;
                this.position = position;
                this.fontColour = fontColour;
                this.charSpacing = charSpacing;
                this.paraFormat = paraFormat;
                this.reportDef = reportDef;
                this.textType = textType;
            }

            /**
             * Text is compared by value and every other argument by reference. Equal-valued but
             * distinct font, format or report objects therefore miss the cache. Text must not be
             * null.
             */
            public boolean equals(Object o)
            {
                if (o == null || !o.getClass().equals(this.getClass()))
                    return false;
                final CacheKey key = (CacheKey) o;
                return
                        text.equals(key.text) &&
                        fieldDefinition == key.fieldDefinition &&
                        position == key.position &&
                        fontColour == key.fontColour &&
                        charSpacing == key.charSpacing &&
                        paraFormat == key.paraFormat &&
                        reportDef == key.reportDef &&
                        textType == key.textType;
            }

            /**
             * Combines the same fields that equals compares, so equal keys hash alike.
             */
            public int hashCode()
            {
                int result = 17;
                result = 31 * result + EqualsUtil.getHashCode(text);
                result = 31 * result + EqualsUtil.getHashCode(fieldDefinition);
                result = 31 * result + position;
                result = 31 * result + EqualsUtil.getHashCode(fontColour);
                result = 31 * result + charSpacing;
                result = 31 * result + EqualsUtil.getHashCode(paraFormat);
                result = 31 * result + EqualsUtil.getHashCode(reportDef);
                result = 31 * result + EqualsUtil.getHashCode(textType);

                return result;
            }
        }

        private static final int CACHE_SIZE = 20;
        /**
         * Least-recently-used map: after 20 entries, the oldest unused entry is evicted. The map
         * has no locking of its own.
         */
        private final Map map = new LRUMap(CACHE_SIZE);
        private final OptimizationMonitor optMonitor;

        private Factory(OptimizationMonitor optMonitor)
        {
            this.optMonitor = optMonitor;
        }

        public static Factory createFactory(OptimizationMonitor optMonitor)
        {
            return new Factory(optMonitor);
        }

        public TextDefinition create(String str, FieldDefinition fieldDefinition,
                                     int nPositionInStr, FontColourProperties fontColourProperties,
                                     int nCharacterSpacing,
                                     ParagraphFormat paraFmt,
                                     IReportDefinition rd,
                                     TextInterpretationType textType)
        {
            // The cast throws ClassCastException when rd is not a ReportDefinition.
            final ReportDefinition reportDefinition = (ReportDefinition) rd;
            final CacheKey key =
                    new CacheKey(str, fieldDefinition, nPositionInStr, fontColourProperties,
                                    nCharacterSpacing, paraFmt, reportDefinition, textType);
            TextDefinition result = (TextDefinition) map.get(key);
            if(null == result)
            {
                result = TextDefinition.MakeDefinition(str, fieldDefinition, nPositionInStr, fontColourProperties,
                                    nCharacterSpacing, paraFmt, reportDefinition, textType);
                map.put(key, result);
                cacheMiss();
            }
            else
            {
                cacheHit();
            }
            return result;
        }

        public TextDefinition create(String text, FontColourProperties fontColour,
                                     int charSpacing, ParagraphFormat paraFmt,
                                     IReportDefinition rd, TextInterpretationType textType)
        {
            final ReportDefinition reportDefinition = (ReportDefinition) rd;
            // A null field and position 0 mark keys for definitions without an embedded field,
            // which keeps them apart from the field-carrying overload.
            final FieldDefinition fieldDefinition = null;
            final int position = 0;

            final CacheKey key =
                    new CacheKey(text, fieldDefinition, position, fontColour,
                                    charSpacing, paraFmt, reportDefinition, textType);
            TextDefinition result = (TextDefinition) map.get(key);
            if(null == result)
            {
                result = TextDefinition.MakeDefinition(text, fontColour, charSpacing, paraFmt, reportDefinition, textType);
                map.put(key, result);
                cacheMiss();
            }
            else
            {
                cacheHit();
            }
            return result;
        }

        private void cacheHit()
        {
            // Monitoring is optional; a null monitor just skips recording.
            if(null != optMonitor)
                optMonitor.recordOptimizationHit(EngineOptimization.TEXT_DEFINITION_CACHE);
        }

        private void cacheMiss()
        {
            if(null != optMonitor)
                optMonitor.recordOptimizationMiss(EngineOptimization.TEXT_DEFINITION_CACHE);
        }
    }

    /**
    * Saves the paragraph count followed by the paragraphs.
    */
    void saveContentsIn(IOutputArchive storage)
        	throws SaveLoadException, ArchiveException
	{
		int i, n = paragraphs_.size();
		// The count is written as a 16-bit value that loadFrom reads back, so the saved paragraph
		// order must match the load order.
		storage.storeInt16s(n);
		Paragraph para = null;
		for(i = 0; i < n; i++)
		{
			para = (Paragraph)paragraphs_.get(i);
			para.saveContentsIn(storage);
		}
	}

	void loadFrom(IInputArchive storage, Section section)
			throws SaveLoadException, ArchiveException
	{
		// Adds after any paragraphs already held. It does not clear them first.
		int count = storage.loadInt16s();
		for (int i = 0; i < count; i++)
		{
			Paragraph para = new Paragraph((ReportDefinition) section.getReportDefinition());
			para.loadFrom(storage, section);
			addParagraph(para);
		}
	}

   /**
    * Loads n paragraphs of the given text object and adds them.
    */
   public void load(L inputBinary, TextObject to, int n)
   throws SaveLoadException, ArchiveException
   {
        for (int m = 0; m < n; m++)
        {
            Paragraph para = Paragraph.Load(inputBinary, to);
            addParagraph(para);
        }
    }

   public void store(V outputBinary)
   throws SaveLoadException, ArchiveException
   {
		   // this is never null inside an instance method, so the count is always
		   // getParagraphCount().
		   int paragraphCount = this == null ? 0 : getParagraphCount();
		   for (int paraIdx = 0; paraIdx < paragraphCount; paraIdx++)
		   {
		       Paragraph curr = getNthParagraph (paraIdx);
		       curr.store(outputBinary);
		   }
   }

   void buildDependencyFieldSet(Set tag_set, DependencyFieldSetOptions r)
   {
		   Iterator iter = paragraphs_.iterator();
		   while (iter.hasNext())
		   {
		       Paragraph para = (Paragraph) iter.next();
		       Iterator iter2 = para.getElements().iterator();
                   while (iter2.hasNext())
                   {
                       ParagraphElement pelem = (ParagraphElement) iter2.next();
                       pelem.buildDependencyFieldSet(tag_set, r);
                   }
		   }
   }


   /**
    * @return    This instance if it has no embedded fields, otherwise a copy
    *            built element by element with a TextDefinitionBuilder.
    */
    public TextDefinition getTextDefinitionForDesignLayout()
	{
		   if (!hasEmbeddedFields())
		   {
		       // Returns this same instance when there are no embedded fields, so a caller may be
		       // sharing it.
		       return this;
		   }

      TextDefinitionBuilder builder = new TextDefinitionBuilder();
		   Iterator iter = paragraphs_.iterator();
		   while (iter.hasNext())
		   {
            Paragraph p = (Paragraph) iter.next();            
            builder.appendParagraphBasedOn(p);
            for (Iterator iter2 = p.getElements().iterator(); iter2.hasNext();)
            {
                ParagraphElement pe = (ParagraphElement) iter2.next();
                
                builder.append(pe);
            }
		   }
      
      return builder.detach();
   }

    public String getWholeString()
    {
        StringBuilder sb = new StringBuilder();
        // Needs at least one paragraph; get(0) throws on an empty definition.
        Paragraph para = (Paragraph) paragraphs_.get(0);
        // One paragraph with one element reads that element's text directly. Otherwise each
        // paragraph's whole string is joined.
        if (paragraphs_.size() == 1 && para.getElements().size() == 1)
        {
            ParagraphElement te =
                    (ParagraphElement) para.getElements().get(0);
            sb.append(te.getText());
        }
        else
        {
            Iterator it = paragraphs_.iterator();
            while (it.hasNext())
            {
                Paragraph p = (Paragraph) it.next();
                sb.append(p.getWholeString());
            }
        }

        // Non-breaking spaces become ordinary spaces in the returned string.
        return sb.toString().replace('\u00a0', ' ');
    }

    class ParagraphElementPosition
    {
        private int paragraphN;
        private int elementN;

        ParagraphElementPosition(int para, int elem)
        {
            this.paragraphN = para;
            this.elementN = elem;
        }

        public int getParagraphN()
        {
            return paragraphN;
        }

        public int getElementN()
        {
            return elementN;
        }

    }

    /**
     * Gives the paragraph index and the element index within it, or null when pe is null or not
     * found.
     */
    ParagraphElementPosition findParagraphElementPosition(ParagraphElement pe)
    {
        if (pe != null)
        {
            for (int i = 0; i < getParagraphCount(); i++)
            {
                Paragraph p = getNthParagraph(i);
                int m = p.findElementIndex(pe);
                if (m >= 0)
                    return new ParagraphElementPosition(i, m);
            }
        }

        return null;
    }

    private static final String NEW_LINE = "\n";
}
