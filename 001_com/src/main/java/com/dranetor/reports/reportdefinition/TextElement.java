package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Class describing elements of text. This is the simplest type of paragraph element,
 * containing nothing but text.
 */
public class TextElement extends ParagraphElement
{
    private String text;
    
    /**
         * Used when loading the element from an archive.
         */
    TextElement()
    {
    }
    
    /**
     * Constructor for TextElement.
     */
    public TextElement(String text, FontColourProperties fcp, int flags)
    {
        super (fcp, flags);

        this.setText (text);
    }

        
    /**
         * Get the text for this element
         * @return Text.
         */
    @Override
    public String getText()
    {
        return text;
    }

    void setText (String text)
    {
        // Null is stored as an empty string, so getText and getLength never see null.
        this.text = (text == null) ? "" : text;
    }

    
    /**
     * The character spacing of the element's text: the element's flags value, as the formatted
     * text models read it.
     */
    public int getCharacterSpacing()
    {
        return getFlags();
    }

    /**
     * The format code written with each run of this element: the element's flags value.
     */
    public int getFormatCode()
    {
        return getFlags();
    }

    /**
         * Get the length of the text in this element.
         * @return Text length.
         */
    @Override
    public int getLength()
    {
        return getText().length();
    }

    /**
         * Copy a text element.
         * This method would copy the paragraph element's FontColourProperties,
         * without cloning it.
         * @param element Source paragraph element.
         * @return New paragraph element.
         */
    public static TextElement copy(TextElement element)
    {
        // The font and colour object is shared with the source, so changing it through one element
        // affects the other.
        return new TextElement(element.getText(), element.getFontColourProperties(), element.getFlags());
    }

    /**
         * Attempt to merge the two objects.
         * Will return true if merge succeeded.
         * @param rhs Other element.
         * @return True on success.
         */
    @Override
    protected boolean isEmptyText (ParagraphElement rhs)
    {
        if( !(rhs instanceof TextElement) ) return false;

        TextElement rhsTE = (TextElement)rhs;
        // An empty right-hand side is always absorbed. Its properties are taken only if this
        // element is empty too.
        if( rhsTE.getText().length() == 0 )
        {
            if (text.length() == 0)
            {
                this.setFontColour(rhsTE.getFontColourProperties());
                setFlags(rhsTE.getFlags());
            }

            return true;
        }

        if( text.length() == 0 )
        {
            this.setFontColour(rhsTE.getFontColourProperties());
            setFlags(rhsTE.getFlags());
            text = rhsTE.getText();

            return true;
        }

        FontColourProperties fcp = rhsTE.getFontColourProperties();
        // Font and colour are compared by reference, so equal but separate objects do not merge.
        if( fcp.getFont() == this.getFontColourProperties().getFont() &&
            fcp.getColour() == this.getFontColourProperties().getColour() &&
            rhsTE.getFlags() == this.getFlags() )
        {
            text += rhsTE.getText();
            return true;
        }

        return false;
    }

    /**
         * Insert text into element.
         * @param moreText Text to insert.
         * @param pos Position to insert text at.
         */
    void insertText (String moreText, int pos)
    {
        String tempText = getText();
        // A pos outside the text is clamped to the start or the end instead of throwing.
        if( pos <= 0 )
        {
            setText (moreText + tempText);
        }
        else if( pos >= tempText.length() )
        {
            setText (tempText + moreText);
        }
        else
        {
            setText (tempText.substring(0, pos) + moreText +
                              tempText.substring(pos));
        }
    }

    private void saveText (IOutputArchive oa) throws SaveLoadException, ArchiveException
    {
        // Text is written before flags, and loadText reads them back in the same order.
        oa.storeString(text);
        oa.storeInt32(getFlags());
    }

    @Override
    void saveFontColour(IOutputArchive oa) throws SaveLoadException, ArchiveException
    {
        super.saveFontColour( oa );
        saveText (oa);
    }

    private void loadText (IInputArchive oa)
                   throws SaveLoadException,
                       ArchiveException
    {
        // This bypasses setText, so a null loaded string is kept as null.
        text = oa.loadString();
        setFlags(oa.loadInt32());
    }

    @Override
    void loadFromArchive (IInputArchive oa, Section section) throws SaveLoadException, ArchiveException
    {
        super.loadFromArchive(oa, section);
        loadText (oa);
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive oa, ReportDefinitionModel reportDefinition) throws SaveLoadException, ArchiveException
    {
        // The text record is written before the element's sub-records and is closed by the 8603
        // record, matching the reading order in loadFromRecord.
        oa.startRecord (8602, 3072, 4);
        saveText (oa);
        oa.endRecord ();
        super.writeFontColour( oa, reportDefinition );
        oa.startRecord (8603, 3072, 0);
        oa.endRecord (); 
    }
 
        
    static ParagraphElement loadTextElement(ITslvInputRecordArchive record1archive,
                                                        Paragraph p, ReportDefinitionModel rd)
        throws SaveLoadException, ArchiveException
    {
        TextElement elem = new TextElement();
        elem.loadFromRecord( record1archive, p, rd);
        return elem;    
    }
        
    private void loadFromRecord (ITslvInputRecordArchive record2archive, Paragraph p, ReportDefinitionModel rd)
        throws SaveLoadException, ArchiveException
    {
        text = record2archive.loadString ();

        // Flags are optional in the record; when they are absent, the flags from construction are
        // kept.
        if (record2archive.getNBytesLeftInRecord () > 0)
        {
            setFlags(record2archive.loadInt32 ());
        }

        record2archive.skipRestOfRecord ();

        super.loadFontColour( record2archive, rd );

        // Expects the closing 8603 record after the element's sub-records.
        record2archive.loadNextRecord (8603, 3072, 8001);
        record2archive.skipRestOfRecord ();
    }
}
