package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.sofa.ISCOCube;
import com.dranetor.sofa.ISCOSOFADocument;

class ReportFileHeader
{
    static final byte[] headerSeedA;
    static final byte[] headerSeedB;
    private ISCOCube cube = null;
    private ISCOSOFADocument document = null;
    private TagNames data = null;
    private String description;

    /**
     * Instances come only from load, so data is set before any getter runs.
     */
    private ReportFileHeader()
    {
    }

    String getTitle()
    {
        return this.data.tagFourth;
    }

    String getSubject()
    {
        return this.data.tagThird;
    }

    String getKeywords()
    {
        return this.data.tagSecond;
    }

    String getCompany()
    {
        return this.data.tagFifth;
    }

    String getComments()
    {
        return this.data.tagFirst;
    }

    String getCategory()
    {
        // Also used as the prefix in ReportObjectRef.buildReferenceName.
        return this.data.tagSixth;
    }

    String getTemplate()
    {
        return this.data.tagSeventh;
    }

    String getManager()
    {
        return this.data.tagEighth;
    }

    TagNames getData()
    {
        return this.data;
    }

    static ReportFileHeader load(BinaryReader reader) throws SerializationException, ReportException
    {
        ReportFileHeader header = new ReportFileHeader();
        header.readFields(reader);
        return header;
    }

    /**
     * The seven strings must be read in this order: comments, keywords, subject, name, company,
     * template, category.
     */
    private void readFields(BinaryReader reader) throws SerializationException, ReportException
    {
        reader.beginRecord(106, 1792, 101);
        String comments = reader.readString();
        String keywords = reader.readString();
        String subject = reader.readString();
        String name = reader.readString();
        String company = reader.readString();
        String template = reader.readString();
        String category = reader.readString();
        // Only category strings starting with 'z' come from a supported file version.
        if (category.charAt(0) != 'z')
            throw new ReportException(ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");
        // The category must survive a decode and re-encode unchanged.
        CrystalAssert.check(category.equals(ReportTextCodec.encode(ReportTextCodec.decode(category))));
        // The eighth tag is always empty for headers loaded here.
        this.data = new TagNames(category, keywords, subject, comments, name, company, template, "");
        // The description is optional; older records leave it null.
        if (reader.remaining() > 0)
            this.description = reader.readString();
        reader.endRecord();
    }

    static
    {
        byte[] tmpHeaderData = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0};
        headerSeedA = tmpHeaderData;
        tmpHeaderData = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0};
        headerSeedB = tmpHeaderData;
    }
}
