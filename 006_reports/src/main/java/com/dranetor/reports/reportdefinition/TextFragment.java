/*
 * Represents a run of paragraph text with its font colour properties and an int of flags.
 * isEmptyText merges a neighbouring fragment into this one when it can, and insertText splices
 * text in at a clamped offset. There are two record layouts: writeRecord and readRecord append the
 * text and flags after the base fields, while writeElement and readFrom wrap them in an element
 * record followed by the font colour and a closing record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class TextFragment extends ParagraphElement
{
    private String text;


    /**
     * Leaves the text null; readFrom or setText must set it before getLength or isEmptyText is
     * used.
     */
    TextFragment()
    {
    }


    TextFragment(String text, FontColourProperties properties, int index)
    {
        super(properties, index);

        this.text = text;
    }


    public String getText()
    {
        return text;
    }

    void setText(String text)
    {
        this.text = text;
    }

    public int getLength()
    {
        return getText().length();
    }

    static TextFragment duplicate(TextFragment from)
    {
        return new TextFragment(from.getText(), from.getFontColourProperties(), from.getFlags());
    }

    /**
     * Returns true when the given element's text has been absorbed into this fragment, and false
     * when the element must stay separate. Only another TextFragment can be merged.
     */
    protected boolean isEmptyText(ParagraphElement element)
    {
        if (!(element instanceof TextFragment))
        {
            return false;
        }

        TextFragment fragment = (TextFragment) element;

        // First check for this text fragment or the one being added being empty
        if (fragment.getText().length() == 0)
        {
            // An empty incoming fragment adds nothing, so it counts as merged and this fragment is
            // left unchanged.
            return true;
        }
        else if (text.length() == 0)
        {
            // An empty fragment takes over the other fragment's font colour, flags and text.
            setFontColour(fragment.getFontColourProperties());
            setFlags(fragment.getFlags());
            text = fragment.getText();
            return true;
        }

        // Now check to see if they have the same attributes
        FontColourProperties otherFontColor = fragment.getFontColourProperties();
        // Font and colour are compared by reference, not with equals. Example: "ab" followed by
        // "cd" with the same font, colour and flags becomes "abcd".
        if ((otherFontColor.getFont() == getFontColourProperties().getFont())
                && (otherFontColor.getColour() == getFontColourProperties().getColour())
                && (fragment.getFlags() == getFlags()))
        {
            text = text + fragment.getText();
            return true;
        }

        return false;
    }


    void insertText(String newText, int insertOffset)
    {
        String currentText = getText();
        // The offset is clamped: 0 or less prepends, and at or past the end appends. Example:
        // inserting X into abc at 1 gives aXbc, and at 10 gives abcX.
        if (insertOffset <= 0)
        {
            setText(newText + currentText);
        }
        else if (insertOffset >= currentText.length())
        {
            setText(currentText + newText);
        }
        else
        {
            setText(currentText.substring(0, insertOffset) + newText + currentText.substring(insertOffset));
        }
    }


    private void writeFields(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        // The text is written before the flags; readFields reads them in the same order.
        writer.storeString(text);
        writer.storeInt32(getFlags());
    }


    @Override
    void writeRecord(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        super.writeRecord(writer);

        writeFields(writer);
    }


    private void readFields(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
    {
        text = reader.loadString();
        setFlags(reader.loadInt32());
    }


    @Override
    void readRecord(ITslvInputRecordArchive reader, Formatting owner) throws ReportException, ArchiveException
    {
        super.readRecord(reader, owner);

        readFields(reader);
    }


    @Override
    void writeElement(ITslvOutputRecordArchive writer, ReportDocument2 context) throws ReportException, ArchiveException
    {
        // The element record carries the text and flags, the base content follows, and an empty
        // record closes the element; readFrom consumes all three in turn.
        writer.startRecord(194, 1792, 4);

        writeFields(writer);
        writer.endRecord();

        super.writeContent(writer, context);

        writer.startRecord(195, 1792, 0);
        writer.endRecord();
    }


    static ParagraphElement createElement(ITslvInputRecordArchive reader, Paragraph owner, ReportDocument2 context) throws ReportException, ArchiveException
    {
        TextFragment element = new TextFragment();
        element.readFrom(reader, owner, context);
        return element;
    }


    @Override
    void readFrom(ITslvInputRecordArchive reader, Paragraph owner, ReportDocument2 context) throws ReportException, ArchiveException
    {
        text = reader.loadString();
        // The flags are read only when the record still has bytes left, so a record that ends
        // after the text still loads and the current flags are kept.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            setFlags(reader.loadInt32());
        }
        reader.skipRestOfRecord();

        super.readFontColour(reader, context);
        reader.loadRecord(195, 1792, 101);
        reader.skipRestOfRecord();
    }
}
