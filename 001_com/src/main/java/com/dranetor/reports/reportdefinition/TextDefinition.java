package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.TextInterpretationType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Definition of the text of a text object, made up of paragraphs.
 */
public class TextDefinition extends CDObjectWithDependencies implements IDependeeChangedListener
{
    //
    // Instance members
    //

    private List<Paragraph> paragraphs = new ArrayList<Paragraph> ();
    /**
     * Text handed to appendText is split on newlines, and each piece after the first starts a new
     * paragraph.
     */
    private static final String LINE_SEPARATOR = "\n";

    protected boolean interpreted = false;


    // states used while formatting field values
    private static int STATE_NONE;
    private static int STATE_IN_FIELD;
    private static int STATE_FIELD_FORMATTED;


    static
    {
        STATE_NONE = 0;
        STATE_IN_FIELD = 1;
        STATE_FIELD_FORMATTED = 2;
    }

    //
    // The interface.
    //
    static public TextDefinition createWithField (String text,
                                              FieldDefinition field,
                                              int pos,
                                              FontColourProperties fcp,
                                              int textFlags,
                                              ParagraphFormat pgfFormat,
                                              ReportDefinitionModel reportDefinition,
                                              TextInterpretationType interpretationType)
    {
        // The field goes in at character offset pos of the finished text, so the text is parsed or
        // split into paragraphs first.
        TextDefinition textDefinition = create (text, fcp, textFlags, pgfFormat, reportDefinition, interpretationType);

        // insert the field into the text definition
        textDefinition.insertElement (new FieldElement (field, fcp, new FieldProperties (), textFlags), pos);

        return textDefinition;
    }
    
    
    //
    // Public Interface
    //
    static public TextDefinition create (String text,
                                    FontColourProperties fcp,
                                    int textFlags,
                                    ParagraphFormat pgfFormat,
                                    ReportDefinitionModel reportDefinition,
                                    TextInterpretationType interpretationType)
    {
        // sanity check
        assert text != null;

        // Kept in a local so that a parse failure can drop back to plain text without changing the
        // caller's argument.
        TextInterpretationType tt = interpretationType;
        // create a new text definition object
        TextDefinition td = new TextDefinition ();
        try
        {
            // Only rtf and html are parsed here; any other type goes to the plain text branch
            // below.
            if(tt == TextInterpretationType.rtf)
            {
                new RichTextImporter(td,
                                      fcp,
                                      textFlags,
                                      pgfFormat,
                                      reportDefinition).loadRtf (text);
            }
            else if(tt == TextInterpretationType.html)
            {
                new RichTextImporter(td,
                                      fcp,
                                      textFlags,
                                      pgfFormat,
                                      reportDefinition).loadHtml(text);
            }            
        }
        catch(Exception e)
        {
            // A half-filled definition from a failed parse is thrown away, and the raw string is
            // then stored as plain text.
            td = new TextDefinition();
            tt = TextInterpretationType.uninterpreted;
        }

        // Also covers a parser that succeeded but produced no paragraphs, so the result always has
        // at least one paragraph.
        if(tt == TextInterpretationType.uninterpreted ||
           td.paragraphCount() == 0) 
        {
            // has to be atleast one paragraph for the following text to be added to
            Paragraph para = new Paragraph(reportDefinition);
            para.applyFormat(pgfFormat);

            td.appendParagraph(para);
            // Passing true strips a trailing newline from the last piece, so text ending in "\n"
            // does not create an extra empty line.
            td.appendText(text, fcp, textFlags,true);
        }
        
        return td;
    }

    
    /*
     * Removes all paragraphs.
     */
    void clear()
    {
        clearAll();        
    }    
    
    //
    // implement IDependeeChangedListener
    //
    
    public void dependeeChanged (Object sender, ChangeType changeType, Object changeHint)
    {
        // forward changes of paragraph elements
        if( changeType == ChangeType.changeParagraphElement )
        {
            // Only paragraph element changes are passed on to dependents; other change types from
            // paragraphs are ignored.
            notifyDependents (changeType, changeHint);
        }
    }
    
    
    /**
         * Gets the number of paragraphs.
         */
    public int paragraphCount ()
    {
        return paragraphs.size ();
    }

    /**
         * Gets a paragraph.
         * @param index Index of paragraph to get.
         * @return Paragraph.
         */
    public Paragraph getParagraph (int index)
    {
        // Returns null rather than throwing for an out of range index; callers such as
        // getFirstFont rely on this.
        if (index < 0 || index >= paragraphs.size ())
            return null;

        return paragraphs.get (index);
    }
    
    /**
         * Does this text definition contain fields?
         * @return Contains field?
         */
    public boolean hasFields ()
    {
        for( Paragraph p : paragraphs )
        {
            if( p.hasFieldElements() )
                return true;
        }
        return false;
    }
    
    /**
         * Collect dependencies due to fields.
         * @param fields Set receiving the field definitions used.
         */
    public void collectFieldDefinitions (Set<FieldDefinition> fields)
    {
        for( Paragraph p : paragraphs )
        {
            if( p.hasFieldElements() )
                p.collectFieldDefinitions(fields);
        }
    }

    
    //
    // Public Interface
    //

    /**
         * Append a paragraph to the end.
         * @param para New paragraph.
         * @return Successfully added paragraph?
         */
    public boolean appendParagraph (Paragraph para)
    {
        // A position of -1 is outside the valid range, so insertParagraph appends.
        return insertParagraph(para, -1);
    }

    /**
     * Insert a paragraph into at an averbitnary place
     * @param para New paragraph.
     * @param pos position to insert the para
     * @return Successfully added paragraph?
     */
    public boolean insertParagraph (Paragraph para, int pos)
    {
        // b4 we add this paragraph we need to set the dependee and
        // dep changed listener
        para.addDependent (this);

        // Any position that is negative or at least the current size appends. An index equal to
        // size therefore also appends rather than failing.
        if (pos >= 0 && pos < paragraphs.size ())
        {
            // insert at the given position
            paragraphs.add(pos, para);
        }
        else // append to end
        {
            // add it
            if( paragraphs.add(para) == false )
                return false;
        }
        
        return true;
    }
    

    /**
         * Insert a paragraph element at the given offset.
         * @param element New element.
         * @param offsetIntoString Position to insert new element at.
         * @return Successfully added element?
         */
    boolean insertElement (ParagraphElement element, int offsetIntoString)
    {
        //
        // calculate the paragraph containing the offset, and the offset within that paragraph
        //
        int remaining = offsetIntoString;
        // Walks the paragraphs, subtracting each length until the offset falls inside one. The
        // last paragraph takes whatever remains, even past its end. With lengths 5 and 3 and
        // offset 7, the element goes into paragraph 1 at offset 2. With no paragraphs, get(0)
        // throws.
        int count = paragraphs.size ();
        Paragraph para = null;
        for( int i = 0; ; i++ )
        {
            para = paragraphs.get (i);
            assert (para != null);
            int lthPara = para.getTotalLength();
            // A strict comparison means an offset equal to a paragraph's length stays at the end
            // of that paragraph instead of moving to the start of the next one.
            if( lthPara < remaining && i != count - 1 )
            {
                remaining -= lthPara;
                if( i < count )
                    continue;
            }
            break;
        }

        //
        // Add the new element to that paragraph
        //
        return para.insertElementAt(element, remaining);
    }





    
    
    
    /**
     * Removes all paragraphs from the TextDefinition object 
     */
    public void removeAllParagraphs()
    {
        // Each paragraph is detached before dispose, so a disposed paragraph never notifies this
        // definition.
        Iterator<Paragraph> itr = paragraphs.iterator();

        while( itr.hasNext() )
        {
            Paragraph p = itr.next();
            p.removeDependent(this); 
            itr.remove();
            p.clear();
        } 
    }

    /**
         * Remove the given paragraph.
         * @param index Position of the paragraph to delete.
         * @return True on success.
         */
    boolean removeParagraphAt (int index)
    {
        // get paragraph at this location
        if (index < 0 || index >= paragraphs.size ())
            return false;

        Paragraph paragraph = paragraphs.remove(index);
        paragraph.removeDependent(this);
        paragraph.clear();

        return true;
    }

    /**
         * Get the paragraph containing the given position.
         * @param pos Position of paragraph to get.
         * @return Paragraph at given position.
         */
    Paragraph findParagraphAtOffset (int pos)
    {
        Paragraph result = null;
        int len = 0;
        for( Paragraph p  : paragraphs )
        {
            result = p;
            assert (result != null);

            len += result.getTotalLength();
            // A strict comparison sends an offset equal to the running total to the next
            // paragraph. Offsets past the end fall back to the last paragraph, and an empty list
            // gives null.
            if( len > pos)
                return result;

            result = null;
        }

        if( result == null && (paragraphs.size() != 0) )
        {
            result = paragraphs.get( paragraphs.size()-1 );
        }

        return result;
    }

    /**
         * Get the offset within a paragraph based on the given offset.
         * @param pos Position to get offset within paragraph at.
         * @return Position within paragraph.
         */
    int offsetWithinParagraph (int pos)
    {
        // Mirrors findParagraphAtOffset. With lengths 5 and 3, pos 6 gives 1. A pos past the end
        // is measured from the start of the last paragraph, so pos 10 gives 5.
        Paragraph result = null;
        int len = 0;
        int offset = 0;
        for( Paragraph p  : paragraphs )
        {
            result = p;
            assert (result != null);

            int pLen = result.getTotalLength();

            offset=len;
            len += pLen;
            if( len > pos )
                return pos-offset;

            result = null;
        }

        if( result == null && (paragraphs.size() != 0) )
        {
            result = paragraphs.get( paragraphs.size()-1 );
        }

        return pos-offset;
    }

    /**
         * Get the next paragraph after the given paragraph.
         * @param lastPara Paragraph currently a part of this TextDefinition.
         * @return Next paragraph.
         */
    Paragraph nextParagraph (Paragraph lastPara)
    {
        Paragraph next = null;
        if( lastPara != null )
        {
            Iterator<Paragraph> itr = paragraphs.iterator();

            while( itr.hasNext() )
            {
                if( lastPara == itr.next() )
                {
                    if( itr.hasNext() )
                    {
                        next = itr.next();
                        break;
                    }
                }
            }
        }
        else
        {
            // With a null argument the first paragraph is returned; this throws if there are no
            // paragraphs.
            next = paragraphs.get(0);
        }

        return next;
    }

    /**
         * Merge the paragraph following the given paragraph into it.
         * @param lastPara Paragraph to merge into.
         */
    void mergeNextParagraph (Paragraph lastPara)
    {
        Paragraph next = nextParagraph(lastPara);
        if( next != null )
        {
            // Moves every element of the following paragraph into lastPara, then removes that
            // paragraph. The next element is fetched before removing the current one, because
            // removal breaks the walk.
            ParagraphElement next_elem = next.getNextElement(null);
            while( next_elem != null )
            {
                lastPara.appendElement(next_elem);

                ParagraphElement temp = next_elem;
                next_elem = next.getNextElement(next_elem);

                next.removeElement(temp);
            }

            if ( next.getElements().size() != 0 )
                assert false:"nextParagraph.getParagraphElementCount () != 0";
            else
            {
                // Detaches and disposes the now empty paragraph.
                removeParagraph (next);
            }
        }
    }

    /**
         * Get the total length of this text definition.
         * @return Total length.
         */
    int totalLength ()
    {
        int total = 0;
        
        for( Paragraph para : paragraphs )
        {
            total += para.getTotalLength();
        }

        return total;
    }

    /**
         * Remove the given paragraph.
         * @param para Paragraph to remove.
         * @return True on success.
         */
    boolean removeParagraph (Paragraph para)
    {
        if ( paragraphs.indexOf(para) == -1 )
            return false;   // can't find it

        paragraphs.remove(paragraphs.indexOf(para));

        para.removeDependent(this);
        para.clear();

        return true;
    }

    /**
         * Remove all paragraph objects in this TextDefinition.
         * @return True on success.
         */
    boolean clearAll ()
    {
        removeAllParagraphs();

        return true;
    }

    /**
         * Method to get the first font for inserting text into a text object when it's empty.
         * This is useful because the string-based routines pick up the properties of the existing text
         * when inserting it.  Since there is none, we need to pick it up from somewhere.
         * @return Font to use.
         */
    LogicalFont getFirstFont (int flags)
    {
        // Only flags of 0 are supported.
        assert (flags == 0);

        LogicalFont result = null;
        Paragraph para = getParagraph (0);
        if( para != null )
        {
            // The paragraph must have at least one element, because get(0) throws on an empty list
            // rather than returning null.
            ParagraphElement pe = para.getElements().get(0);

            if( pe != null )
            {
                result = pe.getFontColourProperties().getFont();
            }
        }

        return result;
    }

    /**
         * Method to get the first color for inserting text into a text object when it's empty.
         * This is useful because the string-based routines pick up the properties of the existing text
         * when inserting it.  Since there is none, we need to pick it up from somewhere.
         * @return Color to use.
         */
    Color getFirstColour ()
    {
        Color result = null;
        Paragraph para = getParagraph (0);
        if( para != null )
        {
            ParagraphElement pe = para.getElements().get(0);

            if( pe != null )
            {
                result = pe.getFontColourProperties().getColour();
            }
        }

        return result;
    }

    /**
         * Assign the attached section for all paragraphs.
         * @param section Section to use.
         */
    void assignSection (Section section)
    {
        int count = paragraphs.size ();
        for( int i = 0; i < count; i++ )
        {
            Paragraph para = getParagraph (i);
            if( para != null )
                para.updateFields(section);
        }
    }


    /**
         * Append text to the last element in this text definition (as in paragraph).
         * @param text Text to append.
         * @param withoutLastCrLf Should we strip out the final CR/LF?
         */
    void appendTextToLast (String text, boolean withoutLastCrLf)
    {
        // The caller must ensure the last paragraph has an element; the new text takes that
        // element's font, colour and flags.
        assert( paragraphCount() != 0 );

        Paragraph para = getParagraph (paragraphCount()-1);
        assert( para != null );
        assert( para.getElements().size() != 0 );

        ParagraphElement element = para.getElements().get(para.getElements().size()-1);

        //
        // Always put into same element.
        //

        appendText (text, element.getFontColourProperties(), element.getFlags(), withoutLastCrLf);
    }

    /**
         * Append text to this text definition (as in paragraph).
         * @param text Text to append.
         * @param fmt Font properties to use.
         * @param textFlags Flags for setting text properties.
         * @param withoutLastCrLf Should we strip out the final CR/LF?
         */
    void appendText (String text, FontColourProperties fmt, int textFlags, boolean withoutLastCrLf)
    {
        assert (text != null);
        assert (paragraphCount() != 0);

        Paragraph para = getParagraph(paragraphCount() - 1);
        assert (para != null);

        String[] pieces = StringUtil.splitByNewLine(text);
        for( int i = 0 ; i < pieces.length; i++ )
        {
            // Only the final piece is trimmed. Earlier pieces keep their newline, since each one
            // ends a paragraph.
            if( withoutLastCrLf && i == pieces.length - 1 && pieces[i].endsWith("\n") )
                pieces[i] = pieces[i].substring(0, pieces[i].length()-1);

            para.addElement(new TextElement(pieces[i], fmt, textFlags));

            if( i + 1 < pieces.length )
            {
                // was appended to current pgrap, so break the current one
                para = Paragraph.copyOf(para);
                appendParagraph (para);
            }
        }
    }

    /**
         * Append text.
         * @param source Source text definition.
         * @param startPos Start position to append at.
         * @param stopPos End position to append at.
         */
    void appendRange (TextDefinition source, int startPos, int stopPos)
    {
        assert (stopPos >= startPos) : "stopPos < startPos";
        // The check still throws when assertions are disabled.
        if( stopPos < startPos )
            throw new IllegalArgumentException( "stopPos < startPos" );

        if( stopPos == startPos )
            return; // null operation

        // position in source string
        assert( paragraphCount() != 0 );

        int totalLen = 0;
        int elementL = 0;
        Paragraph srcPara = null;
        ParagraphElement srcElement = null;
        int srcParaIdx = 0;
        int srcElementIdx = 0;
        int sourceIndex = 0;
        boolean foundSourceIndex = false;

        //
        // Locate the text to copy
        //

        int paragraphCount = source.paragraphCount();
        // Finds the element holding startPos. A field element that starts before startPos cannot
        // be split, so it is skipped whole, and startPos moves to its end.
        loop:
            for( ; srcParaIdx < paragraphCount; srcParaIdx++ )
            {
                srcPara = source.getParagraph(srcParaIdx);
                for( srcElementIdx = 0; srcElementIdx < srcPara.getElements().size(); srcElementIdx++ )
                {
                    srcElement = srcPara.getElements().get( srcElementIdx );
                    // Positions count characters over all paragraphs of source. A field's length
                    // counts like text.
                    if (startPos < totalLen+srcElement.getLength())
                    {
                        if ( srcElement instanceof FieldElement && startPos > totalLen )
                        {
                            // if the start position is more than the current char pos
                            // then dont add this element
                            startPos = totalLen+=srcElement.getLength();
                            continue;
                        }

                        // position found!
                        sourceIndex = startPos - totalLen;
                        foundSourceIndex = true;
                        break loop;
                    }

                    totalLen += srcElement.getLength();
                }
            }

            // A startPos at or past the end of source copies nothing.
            if( foundSourceIndex == false )
                return; // not found

            //
            // Copy the data to the source
            //
            Paragraph para = null;

            // The first copied piece joins this definition's last paragraph; each later source
            // paragraph becomes a new paragraph here.
            para = getParagraph(paragraphCount() - 1);

            boolean finished = false;
            boolean first = true;

            // continue from the last paragraph
            for( ; finished == false && srcParaIdx < source.paragraphCount(); srcParaIdx++ )
            {
                srcPara = source.getParagraph(srcParaIdx);

                if(first == false)
                {
                    // create new paragraph
                    para = Paragraph.copyOf(srcPara);
                    appendParagraph(para);
                }

                for( ; finished == false && srcElementIdx < srcPara.getElements().size(); srcElementIdx++ )
                {
                    srcElement = srcPara.getElements().get( srcElementIdx );

                    // Only the first copied element can start part way in, because sourceIndex is
                    // reset after each element.
                    assert( sourceIndex <= srcElement.getLength() ) : "Failed Assert: sourceIndex <= sourceElement.getLength ()";

                    int copyLength = srcElement.getLength() - sourceIndex;
                    // The stop falls inside this element, so only up to stopPos is copied. With
                    // totalLen 10, sourceIndex 2 and stopPos 15, 3 characters are copied.
                    if( stopPos <= totalLen + srcElement.getLength() )
                    {
                        copyLength = stopPos - totalLen - sourceIndex;
                        finished = true;
                    }

                    // A field element is copied whole even when the range covers only part of it.
                    if( srcElement instanceof FieldElement )
                    {
                        FieldElement temp = FieldElement.copy((FieldElement)srcElement);
                        para.addElement(temp);
                    }
                    else
                    {
                        assert( srcElement instanceof TextElement );
                        if( sourceIndex == 0 && copyLength == srcElement.getLength() )
                        {
                            // all of it
                            TextElement temp = TextElement.copy((TextElement)srcElement);
                            para.addElement(temp);
                        }
                        else
                        {
                            String copyString = ((TextElement)srcElement).getText();
                            copyString = copyString.substring(sourceIndex, sourceIndex + copyLength);
                            para.addElement(new TextElement(copyString, srcElement.getFontColourProperties(), srcElement.getFlags()));
                        }
                    }

                    // reset sourceIndex so that the next time, if there
                    // are more elements they will get copied whole
                    sourceIndex = 0;
                    totalLen += srcElement.getLength();
                }

                first = false;

                srcElementIdx = 0;
            }
    }

    public boolean isInterpreted ()
    {
        return interpreted;
    }
    
    void markInterpreted ()
    {
        interpreted = true;
    }

    public TextDefinition formatFieldValues (int suppr, Locale locale)
    {
        boolean storable = false;

        TextDefinition tTextDefinition = new TextDefinition ();

        // Tag type 1 opens a field and tag type 2 closes it. Text between them is the field's
        // value, and text outside them is copied unchanged.
        int state = STATE_NONE;
        int paragraphCount = paragraphCount ();
        FieldElement tFieldElement = null;
        FormattedFieldValue fmFieldValue = null;

        for( int i = 0; i < paragraphCount; i++ )
        {
            Paragraph oldp = getParagraph (i);
            Paragraph newp = Paragraph.copyOf(oldp);

            Iterator<ParagraphElement> itr = oldp.getElements().iterator();
            ParagraphElement oldelem = null;
            while( itr.hasNext() )
            {
                oldelem = itr.next();

                assert (oldelem instanceof TextElement || oldelem instanceof TagElement);

                if( oldelem instanceof TagElement )
                {
                    TagElement oldtag = (TagElement)oldelem;
                    int tagtype = oldtag.getTagType ();
                    switch( tagtype )
                    {
                        // The assignment casts the tag's element to FieldElement, so a tag of type
                        // 1 must carry a field element.
                        case 1:
                            assert (state == STATE_NONE );
                            state = STATE_IN_FIELD;
                            assert (tFieldElement == null);
                            tFieldElement = (FieldElement)oldtag.getTagValue ();
                        break;
                        case 2:
                            assert (state == STATE_IN_FIELD || state == STATE_FIELD_FORMATTED);
                            state = STATE_NONE;
                            tFieldElement = null;
                        break;
                    }
                }

                if( oldelem instanceof TextElement )
                {
                    TextElement tTextElement = (TextElement)oldelem;
                    TextElement elem = null;
                    if( state == STATE_IN_FIELD )  // there should be only non-null fields
                    {
                        FieldProperties fmt = tFieldElement.getFieldProperties ();
                        // For suppr 1, field text is blanked only where the field is set to
                        // suppress duplicates; otherwise that text is dropped.
                        if( suppr == 1 )
                        {
                            if( fmt.getSuppressIfDuplicate () == true )
                            {
                                storable = true;
                                elem = TextElement.copy(tTextElement);
                                elem.setText("");
                            }
                        }
                        else
                        {
                            String text = "";
                            storable = true;

                            elem = TextElement.copy(tTextElement);

                            FieldProperties ffmt = fmt;
                            // suppr is formatted as a number in the field's format and replaces
                            // the first text run of the field. Later runs in the same field are
                            // dropped once the state is STATE_FIELD_FORMATTED.
                            fmFieldValue = FormattedFieldValue.create (NumberValue.fromLong (suppr),
                                                                  ValueType.number,
                                                                  ffmt,
                                                                  locale,
                                                                  true);
                                                                                        
                            text = fmFieldValue.getText();
                            elem.setText (text);
                            state = STATE_FIELD_FORMATTED;  // found value
                        }
                    }
                    else if( state == STATE_NONE )
                        elem = TextElement.copy(tTextElement);

                    //
                    // Add element now if valid
                    //
                    if (elem != null)
                        newp.addElement(elem);
                }
            }

            tTextDefinition.appendParagraph( newp );
        }

        // Returns null when no field text changed, so callers can tell that nothing was formatted.
        if (storable)
            return tTextDefinition;
        return null;
    }
    

    /**
         * Save.
         * @param oa Output archive.
         * @throws SaveLoadException
         * @throws ArchiveException
         */
    void save (IOutputArchive oa)
        throws SaveLoadException, ArchiveException
    {
        int count = paragraphs.size ();
        
        // The count is written as a 16-bit value, and load reads it back with loadInt16s, so the
        // two must stay paired.
        oa.storeInt16s (count);

        Paragraph paragraph = null;        
        for ( int i = 0; i < count; i++ )
        {
            paragraph = paragraphs.get (i);
            paragraph.saveTo(oa);
        }
    }
    
    /**
         * Load.
         * @param ia Input archive.
         * @param section Section owner.
         * @throws SaveLoadException
         * @throws ArchiveException
         */
    void load (IInputArchive ia, Section section)
        throws SaveLoadException, ArchiveException
    {
        int count = ia.loadInt16s();
        Paragraph paragraph = null;
        
        for (int i = 0; i < count; i++)
        {
            // Every loaded paragraph gets its report definition from the owning section, which
            // must not be null.
            ReportDefinitionModel reportDefinition = (ReportDefinitionModel) section.getReportDefinition();
            paragraph = new Paragraph (reportDefinition);
            paragraph.loadFrom(ia, section);
            appendParagraph (paragraph);
        }
    }

    public void loadParagraphs (ITslvInputRecordArchive archive, TextObject t, int numParagraphs)
        throws SaveLoadException, ArchiveException
    {

        Paragraph paragraph = null;
        // add all paragraphs into the text def obj
        for( int i = 0; i < numParagraphs; i++ )
        {
            paragraph = Paragraph.fromRecord(archive,t);
            appendParagraph (paragraph);
        }
    }

    public void saveRecords (ITslvOutputRecordArchive oa)
                     throws SaveLoadException,
                     ArchiveException
    {
        int count = this == null ? 0 : paragraphCount ();

        Paragraph paragraph = null;
        for (int i = 0; i < count; i++)
        {
            paragraph = getParagraph (i);
            paragraph.saveRecord(oa);
        }
    }


    void collectDependencies (Set<FieldDefinition> sink, DependencyFieldSetOptions forInterprocedural) {
        Iterator<Paragraph> pi = paragraphs.iterator();
        while (pi.hasNext()) {
            Paragraph p = pi.next();
            Iterator<ParagraphElement> ei = p.getElements().iterator();
            while (ei.hasNext()) {
                ParagraphElement pe = ei.next();
                pe.addDependencyFields(sink,forInterprocedural);
            }
        }
    }
  

    /* Flattens the textdef so that text inside fields is extracted to the
     * top-level. Returns this textdef itself when it has no fields.
     */
    public TextDefinition flatten ()
    {
        // When there are no fields, the same instance is returned rather than a copy, so changes
        // to the result affect this definition.
        if( !hasFields() )
            return this;
        TextDefinitionBuilder flattened = new TextDefinitionBuilder();
        Iterator<Paragraph> pi = paragraphs.iterator();
        while (pi.hasNext()) {
            Paragraph p = pi.next();
            // The builder copies the paragraph's settings, then adds its elements; field elements
            // become their formula text.
            flattened.appendParagraph(p);
            Iterator<ParagraphElement> ei = p.getElements().iterator();
            while (ei.hasNext()) {
                ParagraphElement pe = ei.next();
                flattened.appendElement(pe);
            }
        }
        return flattened.build();
    }
    
    public String getText() {
    	StringBuilder sb = new StringBuilder();
    	// Throws if there are no paragraphs. A single paragraph with a single element uses that
    	// element's text directly.
    	Paragraph paraFirst = paragraphs.get(0);
    	if (paragraphs.size() == 1 && paraFirst.getElements().size() == 1) {
			ParagraphElement para = paraFirst.getElements().get(0);
			sb.append(para.getText());			
    	}
    	else {
    		for (Paragraph p : paragraphs) {
    			sb.append(p.getText());
    		}
    	}
    	// Non-breaking spaces become plain spaces in the returned text.
    	return sb.toString().replace('\u00A0', ' ');
    }

    class Position {
        Position( int row, int column ) {
            this.row = row;
            this.column = column;
        }
        
        public int getRow()
        {
            return row;
        }
        
        public int getColumn()
        {
            return column;
        }
        
        private int row;
        private int column;
    }

    
    Position findElementPosition (ParagraphElement query) { 
        if( query != null )
        {
            for( int paraCtr = 0; paraCtr < paragraphCount(); paraCtr++ )
            {
                // Identity is decided by Paragraph.indexOfElement. The result holds the paragraph
                // index and the element index, not a character offset.
                int column = getParagraph( paraCtr ).indexOfElement( query );
                 if( column >= 0 )
                     return new Position( paraCtr, column );
            } 
        }
        return null;
    }
}
