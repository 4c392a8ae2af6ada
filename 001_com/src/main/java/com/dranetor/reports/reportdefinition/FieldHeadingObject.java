package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * A field heading: the label text shown with a Field object.
 */
public class FieldHeadingObject extends TextObject
{

    //-------------------------------------------------------------------------------------
    // Methods

    protected FieldHeadingObject(Section section, String newText)
    {
       super(section);
       this.text = newText;
    }

   /**
    * Factory for en empty (variable-text) object. Note: you must initialize the rest with default
    * values.
    */
    public static FieldHeadingObject createEmpty(Section section)
    {
         CrystalAssert.ASSERT( section != null );

        // The explicit check still throws when assertions are disabled.
        if( section == null )
        {
            throw new NullPointerException();
        } // bypass if assertion deactivated

        return new FieldHeadingObject(section,"");
    }

    /**
    * Factory for an object with the text "text".
    * @param text the heading text
    * @param section the section which owns it
    * @param initialText the text the object is initialized with
    */
    public static FieldHeadingObject create(String text, Section section, String initialText )
    {
        // text becomes the heading field, while initialText is what initialize receives.
        FieldHeadingObject fho = new FieldHeadingObject(section, text);
        FontManager fontManager = section.getReportDefinition().getFontManager();

        fho.initialize(initialText,
                        section.getReportDefinition().getDefaultFont(3),
                        new FontColourProperties(fontManager, true).getColour()
            );
        return fho;
    }
     /**
    * The name of the field object this heading labels (ReportDefinition.findFieldHeading matches
    * it against the field object's name).
    */
    public String getFieldObjectName()
    {
        return this.text;
    }

    /**
     * Sets only the name of the labelled field object, not the text content.
     */
    public void setFieldObjectName(String newText)
    {
        this.text = newText;
    }


    @Override
    public boolean isResizable(int direction)
    {
        return false;
    }

    @Override
    public String getDisplayName()
    {
        // The name is cached again on every call.
        String aName = loadResourceString("FIELDHEADINGCAPITAL");
        this.setCachedName(aName);
        return aName;
    }

    /**
    * Store the heading specific part.
    */
    @Override
    protected void storeHeading(ITslvOutputRecordArchive tslvArchive) throws SaveLoadException
    {
        // Record 8534 is read back by loadText.
        tslvArchive.startRecord(8534, 3072, 4);
        tslvArchive.storeString(this.text);
        tslvArchive.endRecord();
    }


    private void loadText(ITslvInputRecordArchive tslvArchive) throws SaveLoadException
    {
        tslvArchive.loadNextRecord(8534, 3072, 8508);
        this.text = tslvArchive.loadString();
        tslvArchive.skipRestOfRecord();
    }

    /**
     * Builds a heading from a plain TextObject. It reads the heading record from sarchive and
     * writes to into a memory buffer. It then appends the heading text so the buffer matches this
     * class's save layout, and reloads it through loadFrom.
     */
    static TextObject copyOf(ITslvInputRecordArchive sarchive, TextObject to) throws SaveLoadException
    {
        // creates a copy of the specified object, using only the properties of a Text Object.
        // (part heading data is in the input-archive, so buffer the object and reread it)
        FieldHeadingObject returnVal = new FieldHeadingObject(to.getSection(),""); // create a bland instance to load into
        returnVal.loadText(sarchive); // inject the data

        RandomAccessMemoryFile memoryFile = new RandomAccessMemoryFile();
        TslvOutputRecordArchive ar = new TslvOutputRecordArchive(memoryFile, 3072);

        try
        {
            to.saveToArchive(ar);
        }
        catch (NotImplementedException e)
        {
            throw new SaveLoadException("JRC00001118", "",e);
        }

        // Must follow to.save, so the string sits where loadFrom reads it, after the TextObject
        // portion.
        ar.storeString(returnVal.getFieldObjectName()); // store field header (with its new text)

        // Cleared only after the save, so the buffer being reloaded still holds the name.
        to.clearName();

        InputStream earchive; /// reset to beginning of archive (for re-reading again)
        try
        {
            earchive = memoryFile.openInputStream();
            // skip the leading two bytes
            earchive.skip(2);
        }
        catch (IOException e)
        {
            throw new SaveLoadException("JRC00001119", "",e);
        }


        TslvInputRecordArchive archive = new TslvInputRecordArchive(earchive, 3072);

        returnVal.loadFrom(archive, (IReportObjectContainer) to.getSection());
        // Text content is copied from the source separately after loading.
        returnVal.copyTextFrom(to);

        ar.close();
        archive.close();

        try
        {
            earchive.close();
            memoryFile.close();
        }
        catch (IOException e)
        {
            throw new SaveLoadException("JRC00001120", "",e);
        }
        return returnVal;
    }


    @Override
    public void saveToArchive(IOutputArchive ar)
         throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveToArchive(ar);
        // The heading string comes after the TextObject portion; loadFrom reads it back in the
        // same order.
        ar.storeString(this.text);
    }

    //-------------------------------------------------------------------------------------
    // Data Members

    /**
    * Label/Heading text.
    */
    protected String text;


    /*
    * @see TextObject.loadFrom()
    */
    @Override
    void loadFrom(IInputArchive ar, IReportObjectContainer container) throws ArchiveException, SaveLoadException
    {
        CrystalAssert.ASSERT(container instanceof Section);

        super.loadFrom(ar, container); // this loads the rest of the loadable TextObject portion

        this.text = ar.loadString();
    }
}
