/*
 * Text report object whose content is a single string, stored after the parent class's properties
 * in both binary and stream form. Instances come from createEmpty, from createWithText, or from
 * readFrom. readFrom reads only the text from a binary record. It then fills the other fields by
 * writing the parent object's properties and that text into an in-memory stream and loading them
 * back through loadFields. writeProperties and loadFields both keep the text last, which keeps
 * that round trip aligned.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportOptions;
import com.dranetor.reports.common.StorageException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.io.MemoryOutputStream;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.serialization.StreamDataReader;
import com.dranetor.reports.common.serialization.StreamXmlWriter;

import java.io.IOException;
import java.io.InputStream;

public class TextElement extends TextObject2
{

    protected TextElement(Formatting secref, String text)
    {
        super(secref);
        this.text = text;
    }

    public static TextElement createEmpty(Formatting secref)
    {
        Assertions.check(secref != null);
        // The explicit throw stops a null section whatever Assertions.check does on failure.
        if (secref == null)
            throw new NullPointerException();
        TextElement element = new TextElement(secref, "");
        return element;
    }

    public static TextElement createWithText(String text, Formatting secref, String groupText)
    {
        // secref must be non-null, because its report part supplies the log options and heading 3
        // that are passed to initialize together with groupText.
        TextElement textElement = new TextElement(secref, text);
        ReportOptions reportOptions = secref.getReportPart().getReportLog();
        String objectHeader = secref.getReportPart().getHeading(3);
        ObjectProperties objProperties = new ObjectProperties(reportOptions, true);
        String objTypeName = objProperties.getTypeName();
        textElement.initialize(groupText, objectHeader, objTypeName);
        return textElement;
    }

    /**
     * Returns true: this object is treated as picture like.
     */
    public boolean isPictureLike() { return true; }

    public String getText() { return text; }
    public void setText2(String textExpr) { text = textExpr; }

    /**
     * A text element is never a barcode.
     */
    public boolean isBarcode() { return false; }

    public String getEffectiveName()
    {
        // Also stores the heading as the override name, so calling this getter changes the
        // object's state.
        String heading = getResourceString("FIELDHEADINGCAPITAL");
        setOverrideName(heading);
        return heading;
    }

    /**
     * Writes the field heading record.
     * @param bw The writer to write into
     * @throws StorageException On writing errors.
     */
    protected void storeFieldHeading(ITslvOutputRecordArchive bw) throws StorageException
    {
        bw.startRecord(358, 1792, 4);
        bw.storeString(text);
        bw.endRecord();
    }

// ----private section below ----

    private void readBody(ITslvInputRecordArchive br) throws StorageException
    {
        br.loadRecord(358, 1792, 166);
        text = br.loadString();
        br.skipRestOfRecord();
    }

    /**
     * Reads a text element from the binary record, then rebuilds its fields
     * by writing the parent's properties together with the text and reading them back.
     */
    static TextObject2 readFrom(ITslvInputRecordArchive br, TextObject2 parent) throws StorageException
    {
        // The new element takes the parent's section, and its text stays empty until readBody
        // fills it.
        TextElement textElement = new TextElement(parent.getSection(),"");
        textElement.readBody(br);
        MemoryOutputStream xmlBytes = new MemoryOutputStream();
        ITslvOutputRecordArchive xw = new StreamXmlWriter(xmlBytes, 1792);
        try
        {
            parent.writeProperties(xw);
        }
        catch( CrystalException cre )
        {
            throw new StorageException(cre);
        }
        // Appending the text after the parent's properties reproduces the layout of
        // writeProperties, so loadFields finds the text last.
        xw.storeString(textElement.getText());
        parent.endWriteProperties();
        // Move over the length of the data
        InputStream xmlIs;
        try
        {
            xmlIs = xmlBytes.getInputStream();
            // Skips the first two bytes, which the inline comment describes as the data length, so
            // the reader starts at the first property.
            xmlIs.skip(2);
        }
        catch (IOException ioe)
        {
            throw new StorageException(ioe);
        }
        ITslvInputRecordArchive xdr = new StreamDataReader(xmlIs, 1792);
        textElement.loadFields(xdr,parent.getSection());
        // The container offset is copied from the parent, since the rebuilt fields do not carry
        // it.
        textElement.getContainerRef().setOffset(parent.getContainerRef().getOffset());
        xw.close();
        xdr.close();
        try
        {
            xmlIs.close();
            xmlBytes.close();
        }
        catch( IOException ioe )
        {
            throw new StorageException(ioe);
        }
        return textElement;
    }

    public void writeProperties(ITslvOutputRecordArchive xw) throws StorageException, ArchiveException, CrystalException
    {
        // The inherited properties come first and the text last, the order that loadFields and
        // readFrom expect.
        super.writeProperties(xw);
        xw.storeString(text);
    }

    void loadFields(ITslvInputRecordArchive xr,ReportObjectHolder parent) throws ArchiveException, StorageException
    {
        // parent must be a Formatting.
        Assertions.check(parent instanceof Formatting);
        super.loadFields(xr,parent);
        text = xr.loadString();
    }

    protected String text;
}
