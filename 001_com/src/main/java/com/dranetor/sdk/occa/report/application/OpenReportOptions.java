package com.dranetor.sdk.occa.report.application;

/**
 * Options used in OpenReport request.
 */
public final class OpenReportOptions
{
    /**
     * Each instance holds exactly one flag value.
     */
    private int flags = 0;

    public final static int _retrieveNoReportDefinition = 0x0010000;

    public final static int _retrieveMinimumReportDocument = 0x0020000;

    /**
     * Specifies if the ReportDocument will be opened read-only.
     */
    public final static int _openAsReadOnly = 0x0080000;

    /**
     * Specifies if picture data in the report will be retrieved.
     */
    public final static int _retrievePictureImage = 0x0100000;

    /**
     * Specifies if repository objects will be refreshed when the
     * document is opened.
     */
    public final static int _refreshRepositoryObjects = 0x0400000;

    /**
     * Specifies if data saved in the report file will be discarded.
     */
    public final static int _discardSavedData = 0x0800000;

    public static OpenReportOptions retrieveNoReportDefinition = 
            new OpenReportOptions(_retrieveNoReportDefinition);

    public static OpenReportOptions retrieveMinimumReportDocument = 
            new OpenReportOptions(_retrieveMinimumReportDocument);

    /**
     * Specifies if the ReportDocument will be opened read-only.
     */
    public static OpenReportOptions openAsReadOnly = 
            new OpenReportOptions(_openAsReadOnly);

    /**
     * Specifies if picture data in the report will be retrieved.
     */
    public static OpenReportOptions retrievePictureImage = 
            new OpenReportOptions(_retrievePictureImage);

    /**
     * Specifies if repository objects will be refreshed when the
     * document is opened.
     */
    public static OpenReportOptions refreshRepositoryObjects = 
            new OpenReportOptions(_refreshRepositoryObjects);

    /**
     * Specifies if data saved in the report file will be discarded.
     */
    public static OpenReportOptions discardSavedData = 
            new OpenReportOptions(_discardSavedData);

    /// 
    /// Create an instance of OpenReportOptions.
    ///
    private OpenReportOptions(int ioptions)
    {
        flags = ioptions;
    }

    /// 
    /// Create an instance of OpenReportOptions from the given integer.
    ///
    public final static OpenReportOptions from_int(int flags)
    {
        // This initial value is never returned, because every unmatched input throws.
        OpenReportOptions result = OpenReportOptions.retrieveNoReportDefinition;
        // Only single flags map to an instance. Combined bits, for example 0x0080000 | 0x0100000,
        // are not a case and throw.
        switch (flags)
        {
            case _retrieveNoReportDefinition :
                result = OpenReportOptions.retrieveNoReportDefinition;
                break;
            case _retrieveMinimumReportDocument :
                result = OpenReportOptions.retrieveMinimumReportDocument;
                break;
            case _openAsReadOnly :
                result = OpenReportOptions.openAsReadOnly;
                break;
            case _retrievePictureImage :
                result = OpenReportOptions.retrievePictureImage;
                break;
            case _refreshRepositoryObjects :
                result = OpenReportOptions.refreshRepositoryObjects;
                break;
            case _discardSavedData :
                result = OpenReportOptions.discardSavedData;
                break;
            // Zero or any unlisted value ends up here.
            default :
                // unknown flag
                throw new IndexOutOfBoundsException();
        }
        return result;
    }

    /// 
    /// Returns the integer value represented by this instance.
    ///
    public int value()
    {
        return flags;
    }
}
