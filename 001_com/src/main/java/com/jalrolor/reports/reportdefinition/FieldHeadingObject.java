/*
 * A text object for field headings that carries an extra heading string, written after the
 * inherited contents in both the tagged record form (record 358) and the plain archive form.
 * fromTextObject converts an existing text object by passing its contents through an in-memory
 * archive with the heading appended, so loadContentsFrom reads both back in the order they were
 * written.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

public class FieldHeadingObject extends TextObject {
    protected String headingText;

    /**
     * The second argument becomes the heading text.
     */
    protected FieldHeadingObject(Section s, String text) {
        super(s);
        this.headingText = text;
    }

    /**
     * Null is rejected with a NullPointerException after the assertion; the new object's heading
     * text is empty.
     */
    public static FieldHeadingObject createEmpty(Section os) {
        Object areaPair = null;
        CrystalAssert.assertTrue(os != null);
        if (os == null) {
            throw new NullPointerException();
        } else {
            return new FieldHeadingObject(os, "");
        }
    }

    /**
     * The name argument goes to the constructor and so becomes headingText, while initText gets
     * the headingText argument, logical font 3 and the colour from FontColourProperties.
     */
    public static FieldHeadingObject create(String name, Section section, String headingText) {
        FieldHeadingObject textObj = new FieldHeadingObject(section, name);
        FontManager fm = section.getReportDefinition().getFontManager();
        FontColourProperties fc = new FontColourProperties(fm, true);
        textObj.initText(headingText, section.getReportDefinition().getLogicalFont(3), fc.getColour());
        return textObj;
    }

    @Override
    public boolean isFieldHeading() {
        return true;
    }

    public String getHeadingText() {
        return this.headingText;
    }

    public void setHeadingText(String s) {
        this.headingText = s;
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * Returns the localized FIELDHEADINGCAPITAL text and caches it, whatever the heading text is.
     */
    @Override
    public String getName() {
        String name = this.localize("FIELDHEADINGCAPITAL");
        this.setCachedName(name);
        return name;
    }

    @Override
    protected void storeSelf(ITslvOutputRecordArchive out) throws SaveLoadException {
        // Record 358 holds only the heading text and is read back by readHeadingText.
        out.startRecord(358, 1792, 4);
        out.writeString(this.headingText);
        out.endRecord();
    }

    private void readHeadingText(ITslvInputRecordArchive in) throws SaveLoadException {
        in.startRecord(358, 1792, 166);
        this.headingText = in.readString();
        in.endRecord();
    }

    // Builds a field heading from a text object by passing the text object's data through an in-memory archive.
    static TextObject fromTextObject(ITslvInputRecordArchive in, TextObject textObject) throws SaveLoadException {
        FieldHeadingObject newFieldHeading = new FieldHeadingObject(textObject.getSection(), "");
        // Must run first: it consumes record 358 from in and supplies the heading appended below.
        newFieldHeading.readHeadingText(in);
        RandomAccessMemoryFile memoryStream = new RandomAccessMemoryFile();
        IOutputArchive memoryOut = new TslvOutputRecordArchive(memoryStream, 1792);

        try {
            textObject.saveContentsIn(memoryOut);
        } catch (NotImplementedException e) {
            throw new SaveLoadException(e);
        }

        // Written after the text object's contents because loadContentsFrom reads the inherited
        // contents first and the heading last.
        memoryOut.writeString(newFieldHeading.getHeadingText());
        textObject.clearName();

        InputStream input;
        try {
            input = memoryStream.toInputStream();
            // The first two bytes of the buffer are skipped before the archive reads it back.
            input.skip(2L);
        } catch (IOException e) {
            throw new SaveLoadException(e);
        }

        IInputArchive memoryIn = new TslvInputRecordArchive(input, 1792);
        newFieldHeading.loadContentsFrom(memoryIn, textObject.getSection());
        // Font attributes are copied explicitly after the round trip.
        newFieldHeading.applyFontProperties(textObject.getFontProperties());
        // Both archives are reset and the streams closed before returning; an IOException on close
        // surfaces as SaveLoadException.
        memoryOut.reset();
        memoryIn.reset();

        try {
            input.close();
            memoryStream.close();
            return newFieldHeading;
        } catch (IOException e) {
            throw new SaveLoadException(e);
        }
    }

    @Override
    public void saveContentsIn(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException {
        super.saveContentsIn(archive);
        archive.writeString(this.headingText);
    }

    @Override
    void loadContentsFrom(IInputArchive inputArchive, IReportObjectContainer container) throws ArchiveException, SaveLoadException {
        CrystalAssert.assertTrue(container instanceof Section);
        super.loadContentsFrom(inputArchive, container);
        this.headingText = inputArchive.readString();
    }
}
