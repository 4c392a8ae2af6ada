package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontName;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * An ordered list of paragraphs making up a rich text.
 */
public class ParagraphList
{
    private List paragraphs;

    /**
     * Constructor for the ParagraphList() object
     */
    public ParagraphList()
    {
        paragraphs = new ArrayList();
    }

    /**
     * Creates a paragraph list with one paragraph holding the supplied text.
     * 
     * @param text a <code>String</code> value containing the text which will appear.
     * @param elementFormat the text's format.
     * @param characterSpacing the character spacing of the text.
     * @param defaultParagraphFormat the format applied to the first paragraph.
     * @param doc the document the paragraphs belong to.
     * @return the new instance. 
     */
    public static ParagraphList create(String text, CharacterFormat elementFormat, int characterSpacing, ParagraphFormat defaultParagraphFormat, ReportDocument doc)
    {
        // The text must not be null; the list starts with one paragraph, so appendTextRun's
        // non-empty precondition holds.
        CrystalAssert.check(text != null);

        ParagraphList paragraphList = new ParagraphList();                
        ParagraphDef p = new ParagraphDef(doc);
        p.applyFormat(defaultParagraphFormat);
        paragraphList.addParagraph(p);                
        // Newlines in the text create extra paragraphs, each copied from the previous one.
        paragraphList.appendTextRun(text, elementFormat, characterSpacing, true);
                
        return paragraphList;
    }

    /**
     * Returns number of paragraphs.
     * 
     * @return The length.
     */    
    public int size()
    {
        return paragraphs.size();
    }

    /**
     * Returns the paragraph at the specified location.
     * @param index The index of paragraph to be returned.
     * @return The paragraph.
     */    
    public ParagraphDef getParagraph(int index)
    {
        return (ParagraphDef)paragraphs.get(index);
    }

    /**
     * Returns whether any paragraph of this list contains a field element.
     */
    public boolean containsFormattedText()
    {
        for (Iterator i = paragraphs.iterator(); i.hasNext();)
        {
            ParagraphDef paragraphDefinition_ = ((ParagraphDef) i.next());            
            if (paragraphDefinition_.hasFieldElement())
            {
                return true;
            }
        }

        return false;
    }          

    /**
     * Collects the fonts used by the elements of all paragraphs.
     */
    public void collectFonts(Set set)
    {
        // Adds the font name of every element of every paragraph.
        for (Iterator i = paragraphs.iterator(); i.hasNext();)
        {
            ParagraphDef paragraph = (ParagraphDef)i.next();
            for (int j = 0; j < paragraph.getElementCount(); j++)
            {                            
                set.add(paragraph.getElement(j).getFontColour().getFontName());
            }
        }
    }

    /**
     * Appends a new paragraph.
     * 
     * @param paragraph the paragraph to be added.
     * @return <code>true</code> if this collection changed as a result of the
     *          call.
     */    
    boolean addParagraph(ParagraphDef paragraph)
    {    
        return insertParagraph(paragraph, -1);
    }

    /**
     * Inserts a new paragraph.
     * @param paragraph the paragraph to be added.
     * @param index position right before which to insert this 
     *              paragraph, or -1 to append.
     * @return <code>true</code> if this collection changed as a result of the
     *          call.
     */
    protected boolean insertParagraph( ParagraphDef paragraph, int index)
    {
        // Any index outside 0..size-1, including -1 or size, appends at the end; the result is
        // always true.
        if (index >= 0 && index < paragraphs.size())
        {
            paragraphs.add (index, paragraph);
        }
        else
        {
            paragraphs.add(paragraph);
        }

        return true;
    }    

    /**
     * Inserts a paragraph element at a position of the text represented by the list.
     *
     * @param pe the paragraph element.
     * @param pos a position within the text represented by the list.
     * @return the result of inserting into the paragraph holding the position.
     */
    boolean findElement(ParagraphElement pe, int pos)
    {
        int size = paragraphs.size();
        int position = 0;
        // Throws if the list is empty; with a non-empty list the loop always leaves paragraphDef
        // set.
        ParagraphDef paragraphDef = (ParagraphDef)paragraphs.get(0);
        for (int i=0; i<size; i++)
        {
            paragraphDef = (ParagraphDef)(paragraphs.get(i));
            CrystalAssert.check(paragraphDef != null);

            int l = paragraphDef.getTotalLength();

            // Walks forward subtracting paragraph lengths; the last paragraph absorbs any position
            // past the end. Example: lengths 3 and 4, pos 5, inserts at offset 2 of the second.
            if (l < pos && i != size-1)
            {
                pos -= l;
            }
            else
            {
                position = pos;
                break;
            }
        }


        return paragraphDef.insertAtPosition(pe, position);
    }

    /**
     * Remove the paragraph at the specified index.
     *
     * @param index the index of paragraph to be removed.
     * @return <code>true</code> if the paragraph was removed.
     */
    boolean removeParagraphAt(int index)
    {   
        if(index < 0 || index >= paragraphs.size())
            return false;
        
        paragraphs.remove (index);
        return true;
    }

    /**
     * Find the paragraph holding the specified text position.
     *
     * @param position the position to identify the paragraph.
     * @return the paragraph at the given position, the last paragraph
     * of the list if not found, <code>null</code> if the list is empty.
     */
    ParagraphDef paragraphAt(int position)
    {
        ParagraphDef target = null;
        int size = 0;

        for (Iterator i = paragraphs.iterator(); i.hasNext();)
        {
            ParagraphDef paragraphDef = (ParagraphDef)i.next();
            CrystalAssert.check(paragraphDef != null);            
            size += paragraphDef.getTotalLength();

            // A position equal to the running total belongs to the next paragraph, so the end of
            // one paragraph is the start of the next.
            if (size <= position)
            {
                continue;
            }

            target = paragraphDef;
            break;
        }

        // Positions past the text fall back to the last paragraph; an empty list returns null.
        if (target == null && paragraphs.size() != 0)
        {
            target = (ParagraphDef)paragraphs.get(paragraphs.size()-1);
        }

        return target;
    }

    /**
     * Finds the paragraph immediately following the specified paragraph.
     *
     * @param p paragraph whose successor is to be returned, or <code>null</code>
     *   for the first paragraph.
     * @return the paragraph following <code>p</code>, null if there is no such
     *   paragraph or if <code>p</code> is not in this list.
     */
    ParagraphDef nextParagraph(ParagraphDef p)
    {
        ParagraphDef next = null;

        if(p != null)
        {
            //find p in the list
            for (Iterator i = paragraphs.iterator(); i.hasNext();)
            {
                // Comparison is by identity; if p is last, the loop ends and null is returned.
                if(p == i.next() && i.hasNext())
                {
                    next = (ParagraphDef)i.next();
                    break;
                }
            }

        }
        else
        {
            // Throws if the list is empty and p is null.
            next = (ParagraphDef)paragraphs.get(0);
        }

        return next;
    }

    /**
     * If the given paragraph is not the last one, moves all elements of the
     * following paragraph to its end and removes the following paragraph.
     *
     * @param p the paragraph to be joined with the following one.
     */
    void joinWithNext(ParagraphDef p)
    {
        ParagraphDef next = nextParagraph( p );

        if (next !=null)
        {
            //while next paragraph has elements
            ParagraphElement peCur = next.getNextElement(null);
            while (peCur != null)
            {
                // Each element is appended to p before it is removed from the following paragraph,
                // so none is lost between the two.
                p.appendIfNotNull(peCur);
                ParagraphElement peRemove = peCur;
                peCur = next.getNextElement(peCur);
                next.removeElement(peRemove);
            }

            if (next.getElementCount() == 0)
            {
                removeParagraph(next);
            }
            else
            {
                // Reached only if removing elements failed to empty the next paragraph; it is then
                // kept.
                CrystalAssert.check(false,"nextParagraph.getParagraphElementCount () != 0");
            }
        }
    }

    /**
     * Get count of plain text characters.
     *
     * @return number of characters in the list.
     */
    int getLength()
    {
        int length = 0;
        for (Iterator i = paragraphs.iterator(); i.hasNext();)
        {
            ParagraphDef p = (ParagraphDef)i.next();

            length += p.getTotalLength();
        }

        return length;
    }

    /**
     * Removes the specified paragraph from this list.
     *
     * @param paragraph the paragraph to be removed
     * @return <code>true</code> if this changed as a result of the call.
     */
    boolean removeParagraph(ParagraphDef paragraph)
    {
        if(paragraphs.indexOf(paragraph) == -1)
            return false;
        
        // Removes the first occurrence by equality; indexOf is scanned twice.
        paragraphs.remove(paragraphs.indexOf(paragraph));
        return true;
    }

    /**
     * Removes all elements from this paragraph list.
     * @return <code>true</code> if this list changed as a result of the call.
     */
    boolean clear()
    {
        paragraphs.clear();
        return true;
    }

    /**
     * Helper method to return the font name of the first element
     * of the first paragraph.
     *
     * @param len must be <code>0</code>.
     * @return the font name of the first characters or <code>null</code>
     */
    FontName getFirstFontName(int len)
    {
        //we should just have one paragraph.
        CrystalAssert.check(len == 0);

        // getParagraph throws on an empty list, so the null check below does not cover that case.
        ParagraphDef paragraphDef = getParagraph(0);

        if (paragraphDef != null)
        {
            ParagraphElement pe = paragraphDef.getElement(0);

            if (pe != null)
            {
                CharacterFormat cf = pe.getFormat();

                FontName bf = cf.getFontName();

                return bf;
            }
        }

        return null;
    }

    /**
     * Helper method to return the color of the first element
     * of the first paragraph.
     *
     * @return the font color or <code>null</code>
     */
    Color getFirstColor()
    {
        Color color = null;
        ParagraphDef paragraphDef = getParagraph(0);
        if(paragraphDef != null)
        {
            ParagraphElement pe = paragraphDef.getElement(0);
            if(pe != null)
            {
                CharacterFormat cf = pe.getFormat();
                color = cf.getColor();
            }
        }

        return color;
    }

    /**
     * Binds to the object source; nothing to do for a paragraph list.
     * @param objSrc the object source.
     *
     */
    void onBind(ObjectSource objSrc)
    {

    }

    /**
     * Append text to the end of the ParagraphList, using the format of the
     * last element of the last paragraph.
     *
     * @param text the text to add.
     * @param isAppend passed on to {@link #appendTextRun}.
     */
    private void appendText(String text, boolean isAppend)
    {
        // The list must have at least one paragraph whose last element supplies the format.
        CrystalAssert.check(size() != 0);

        ParagraphDef p = getParagraph(size()-1);
        CrystalAssert.check(p != null);

        CrystalAssert.check(p.getElementCount() != 0);

        ParagraphElement pe = p.getElement(p.getElementCount()-1);

        appendTextRun(text, pe.getFormat(), pe.getCharacterSpacing(), isAppend);
    }

    /**
     *Append a run of text to the ParagraphList, in the last paragraph.
     * It handles the case where the text contains new lines.
     *
     * @param text the actual text.
     * @param format the text's format.
     * @param characterSpacing the character spacing of the text.
     * @param isAppend not used.
     */
    void appendTextRun(String text,  CharacterFormat format, int characterSpacing, boolean isAppend)
    {
        CrystalAssert.check(text != null);

        //add new element to last paragraph.
        CrystalAssert.check(size() != 0);

        // Text always goes into the current last paragraph; each newline starts a new paragraph
        // copied from the previous one.
        ParagraphDef p = getParagraph(size()-1);
        CrystalAssert.check(p != null);
        //split the text into paragraphs.
        String[] par = StringUtil.split(text);

        for (int i =0; i<par.length; i++)
        {
            ParagraphElement pe;

            //add a new text element to the paragraph.
            pe = new DetailDataPositionFilter(par[i], format, characterSpacing);

            p.addElement(pe);
            
            // No paragraph is added after the final piece, so trailing text stays in the last
            // paragraph.
            if (i+1 < par.length)
            {
                //new paragraph.
                p = ParagraphDef.copyOf(p);
                addParagraph(p);
            }                      
        }
    }

    /**
     * Copies the text of the specified range into this list.
     * @param p2 the paragraph list to copy from.
     * @param startPos an index of where to start the copy.
     * @param stopPos an index of where to end the copy.
     */    
    private void copyRange(ParagraphList p2, int startPos, int stopPos)
    {
        if(stopPos < startPos)
        {
            CrystalAssert.check(false,"stopPos < startPos");
            return;
        }

        if(stopPos == startPos)
            return;

        CrystalAssert.check(size() != 0);

        int startPosition = 0;
        boolean bCopyBegin = false;
        boolean bCopyEnd = false;
        int posInList = 0;
        int i = 0;
        int j = 0;

        //find the element holding the start position.
        for (; i<p2.size(); i++)
        {
            ParagraphDef source = p2.getParagraph(i);

            //for each element in paragraph
            for(j=0; j< source.getElementCount(); j++)
            {
                ParagraphElement pe = source.getElement(j);

                // Skips whole elements lying before the start position.
                if(startPos >= posInList + pe.getLength())
                {//go to next element
                    posInList += pe.getLength();
                }
                else if (pe instanceof TabElement && startPos > posInList)
                {
                    //do not want to split tab elements,
                    //start copying from next element.
                    startPos = posInList += pe.getLength();
                }
                else
                {
                    bCopyBegin = true;
                    startPosition = startPos - posInList;
                    break;
                }
            }

            if (bCopyBegin)
            {
                break;
            }
        }

        // A start beyond the source text copies nothing.
        if (!bCopyBegin)
        {
            return;
        }

        //last paragraph of this list.
        ParagraphDef p = getParagraph(size()-1);
        boolean bFirst = true;
        //for each paragraph from the start paragraph on
        for(; !bCopyEnd && i<p2.size(); i++)
        {
            ParagraphDef source = p2.getParagraph(i);

            if(!bFirst)
            {//new paragraph for subsequent newlines
                // Each source paragraph after the first starts a new paragraph here, keeping the
                // source's line breaks.
                p = ParagraphDef.copyOf(source);
                addParagraph(p);
            }

            //for each element in paragraph
            for(; !bCopyEnd && j< source.getElementCount(); j++)
            {
                ParagraphElement pe = source.getElement(j);

                CrystalAssert.check(startPosition < pe.getLength(),"Failed Assert: sourceIndex < sourceElement.getLength ()");

                // number of characters to copy from this element
                int endPosition = pe.getLength() - startPosition;

                if(stopPos <= posInList + pe.getLength())
                {//past end point at last element
                    bCopyEnd = true;
                    // Trims the copied run so that the copy ends exactly at stopPos.
                    endPosition = stopPos- posInList - startPosition;
                }

                if (pe instanceof TabElement)
                {
                    //clone the tab-element.
                    TabElement newPe = TabElement.copyOf((
                            TabElement)pe);

                    p.addElement(newPe);
                }
                else
                {
                    CrystalAssert.check(pe instanceof  DetailDataPositionFilter);

                    // A whole element is copied directly; only partial elements are rebuilt from a
                    // substring.
                    if(startPosition == 0 && endPosition == pe.getLength())
                    {
                        p.addElement(DetailDataPositionFilter.copyOf(
                                (DetailDataPositionFilter)pe));
                    }
                    else
                    {
                        String s = (( DetailDataPositionFilter)pe).getText();

                        s = s.substring(startPosition, startPosition + endPosition);
                        ParagraphElement newEle = new DetailDataPositionFilter(
                                s, pe.getFormat(), pe.getCharacterSpacing());
                            p.addElement(newEle);
                    }

                }

                startPosition = 0; //start from the begin of next element.
                posInList    += pe.getLength();
            }

        // After the first paragraph, copying starts from element 0 of each later paragraph.
        j = 0;
        bFirst = false;
        }
    }

    /**
     * Reads paragraphs of the list from the given data stream.
     *
     * @param cis the stream to read from.
     * @param rdef the load context.
     * @param numParagraphs the number of paragraphs to read.
     */
    public void readParagraphs(ITslvInputRecordArchive cis, LoadContext rdef, int numParagraphs)
            throws ReportException, ArchiveException
    {
        ParagraphDef paragraphDefinition_;

        // Exactly numParagraphs paragraphs are read; nothing checks the stream length.
        for (int i=0; i<numParagraphs; i++)
        {
            paragraphDefinition_ = ParagraphDef.fromStream(cis, rdef);
            paragraphs.add(paragraphDefinition_);
        }
    }

    /**
     * Collect references from all elements of all paragraphs.
     * @param hm the set to collect the references into.
     */
    void collectReferences(Set hm, ReportOptions options)
    {
        int position;
        ParagraphDef paragraph;
        for (Iterator i = paragraphs.iterator(); i.hasNext();)
        {
            paragraph = (ParagraphDef)i.next();

            position = paragraph.getElementCount();

            for (int j = 0; j<position; j++)
            {
                ParagraphElement pe = paragraph.getElement(j);

                pe.collectReferences (hm, options);
            }
        }
    }

    /**
     * Search for a particular string in this paragraph list.
     * @param matches the start index of a previous match, if any; on return
     *   holds the start index of the match found.
     * @param attr search attributes.
     * @param findString to search for.
     * @return boolean indicating whether there was a match.
     */
    public boolean search(Stack matches, SearchAttributes attr, String findString)
    {
        //Combine the plain-text from all paragraphs into one string.
        String plainText = getPlainText();

        return searchText(matches, attr, findString, plainText);
    }

    private String getPlainText()
    {
        StringBuffer plainText = new StringBuffer();
        ParagraphDef firstParagraph = (ParagraphDef)paragraphs.get(0);
        // Throws on an empty list; a single element is used directly as a shortcut.
        if (paragraphs.size() == 1 && firstParagraph.getElementCount() == 1)
        {
            plainText.append(firstParagraph.getElement(0).getText());
        }
        else
        {
            ParagraphDef paragraph;
            for (Iterator i = paragraphs.iterator(); i.hasNext(); plainText.append(paragraph.getText()))
            {
                paragraph = (ParagraphDef)i.next();
            }
        }
        // replace all unbreakable space chars with normal spaces
        return plainText.toString().replace('\u00a0', ' ');    
    }

    /**
     * Search for a particular string in any string
     * @param matches the start index of a previous match, if any; on return
     *   holds the start index of the match found.
     * @param attr search attributes.
     * @param findString to search for.
     * @param plainText string to search in
     * @return boolean indicating whether there was a match.
     */
    public static boolean searchText(Stack matches, SearchAttributes attr, String findString, String plainText)
    {
        // A previous match restarts the search from there, stepped by one unless
        // startAtPreviousMatch is set; a backward search with no previous match starts at the last
        // character.
        int beginIndex = popStartIndex(matches, attr, plainText);
        String searchText;
        String searchString;
        if (attr.matchCase)
        {
            searchText = plainText;
            searchString = findString;
        }
        else
        {
            // Case-insensitive search lowercases both strings; indices stay valid for plain text
            // without case mappings that change length.
            searchText = plainText.toLowerCase();
            searchString = findString.toLowerCase();
        }
        while (canContinue(searchText, searchString, beginIndex, attr))
        {
                CrystalAssert.check(beginIndex <= Integer.MAX_VALUE);
            int index = indexOfMatch(searchText, searchString, attr, beginIndex);
            if (index == -1)
            {
                return false;
            }
            if (isWholeWordMatch(attr, searchString, searchText, index))
            {
                matches.push(new Integer(index));
                return true;
            }
            // A match rejected by the whole-word check moves on by one position in the search
            // direction.
            beginIndex = stepIndex(attr, index);
        }
        return false;
    }

    private static boolean canContinue(String searchText, String searchString, int beginIndex, SearchAttributes attr)
    {
        // A forward search stops once the search string can no longer fit; a backward search stops
        // below index 0.
        return attr.searchForward ? (beginIndex + searchString.length() <= searchText.length()) : beginIndex >= 0;
    }

    private static int indexOfMatch(String searchText, String searchString, SearchAttributes attr, int beginIndex)
    {
        int index;
        if (attr.searchForward)
        {
            index = searchText.indexOf(searchString, beginIndex);
        }
        else
        {
            index = searchText.lastIndexOf(searchString, beginIndex);
        }
        return index;
    }

    private static int popStartIndex(Stack matches, SearchAttributes attr, String plainText)
    {
        int len = plainText.length();
        int beginIndex = 0;
        if (!matches.isEmpty())
        {
            beginIndex = ((Integer)matches.pop()).intValue();
            if (!attr.startAtPreviousMatch)
            {
                beginIndex = stepIndex(attr, beginIndex);
            }
        }
        else if (!attr.searchForward)
        {
            beginIndex = len - 1;
        }
        return beginIndex;
    }

    private static int stepIndex(SearchAttributes attr, int beginIndex)
    {
        if (attr.searchForward)
        {
            beginIndex++;
        }
        else
        {
            beginIndex--;
        }
        return beginIndex;
    }

    private static boolean isWholeWordMatch(SearchAttributes attr, String searchString, String searchText, int index)
    {
        boolean match = true;
        if (attr.wholeWord)
        {
            String punctuation = "[^a-zA-Z0-9]";
            int count = index - 1;
            // Checks the characters just before and after the match; text boundaries count as word
            // breaks.
            if (count >= 0 && !Pattern.matches(punctuation, searchText.subSequence(count, index)))
            {
                match = false;
            }
            else
            {
                count = index + searchString.length();
                if (!(count >= searchText.length() || Pattern.matches(punctuation, searchText.subSequence(count, count + 1))))
                {
                    match = false;
                }
            }
        }
        return match;
    }
}
