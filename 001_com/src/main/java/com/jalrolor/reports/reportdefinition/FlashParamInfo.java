package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Represents additional data associated w/ the Flash object type.
 * 
 */
public class FlashParamInfo {
    /**
     * Empty string by default; an empty name is stored as is.
     */
    private String name;
    /**
     * The data type code of the parameter.
     */
    int dataType;
    /**
     * Flag bits of the parameter.
     */
    int flags;

    /**
     * Returns a new instance of {@link FlashParamInfo}.
     * 
     * @return {@link FlashParamInfo}
     */
    public static FlashParamInfo newInstance() {
        return new FlashParamInfo();
    }

    /**
     * Returns a new instance of {@link FlashParamInfo}.
     * 
     * @param name
     *            String
     * @param dataType
     *            int
     * @param flags
     *            int
     * @return {@link FlashParamInfo}
     */
    public static FlashParamInfo withValues(final String name,
                                            final int dataType, final int flags) {
        return new FlashParamInfo(name, dataType, flags);
    }

    // default constructor
    private FlashParamInfo() {
        // Fields take empty or zero values when built through newInstance, before readFields
        // overwrites them.
        name = "";
        dataType = 0;
        flags = 0;
    }

    // constructor w/ values param
    private FlashParamInfo(final String name, final int dataType,
            final int flags) {
        this.name = name;
        this.dataType = dataType;
        this.flags = flags;
    }

    /**
     * Load a FlashParamInfo object from the archive.
     * 
     * @param is
     *            The data source
     * @param docCtx
     *            The document context to use in load process
     * 
     * @return the new FlashParamInfo object
     */
    static FlashParamInfo readFrom(final ITslvInputRecordArchive is,
                                   final ReportDefinition docCtx, final Section sect)
        throws SaveLoadException, ArchiveException {
        FlashParamInfo ret = new FlashParamInfo();

        ret.readFields(is, docCtx, sect);

        return ret;
    }

    /**
     * Read the fields of the flash param from the archive.
     * 
     * @param is
     *            The archive
     * @param docCtx
     *            The document context to use in load process
     * @param sect
     *            The section the flash param will be created in
     */
    void readFields(final ITslvInputRecordArchive is, final ReportDefinition docCtx,
                    final Section sect) throws SaveLoadException, ArchiveException {
        // Reads record 381, the same id that writeTo opens with.
        is.startRecord(381, 1792, 103);

        name = is.loadString();
        dataType = is.loadInt32();
        flags = is.loadInt32();
        
        // Skips any trailing fields this reader does not know about.
        is.endRecord();
    }

    /**
     * Write the archive for this flash param object.
     * 
     * @param os
     *            The archive to write to
     */
    public void writeTo(final ITslvOutputRecordArchive os)
            throws SaveLoadException, ArchiveException {
        // The field order must stay name, dataType, flags to match readFields.
        os.startRecord(381, 1792, 2);
        
        os.storeString(name);
        os.storeInt32(dataType);
        os.storeInt32(flags);
        
        os.endRecord();
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns the dataType.
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * @return Returns the flags.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @param dataType
     *            The dataType to set.
     */
    public void setDataType(final int dataType) {
        this.dataType = dataType;
    }

    /**
     * @param flags
     *            The flags to set.
     */
    public void setFlags(final int flags) {
        this.flags = flags;
    }
}
