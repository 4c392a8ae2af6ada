package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Holds a named set of format, object and adornment properties together with a size kind.
 */
public class ReportSettingsHolder
{

    // Name of the settings set; must not be empty once assigned.
    private String name = "";
    // Format options.
    private FormatOptions format = null;
    // Object properties.
    private FontColourProperties options = null;
    // Adornment properties.
    private AdornmentProperties settings = null;
    // TwipSize kind.
    private TwipSize kind = TwipSize.DEFAULT;

    //
    // Assign the name.
    //
    void setName(String inName)
    {
        name = inName;
        CrystalAssert.check(name != null && name.length() > 0);
    }

    // Get the name.
    //
    String getName()
    {
        return name;
    }

    //
    // Get the format options.
    //
    FormatOptions getFormat()
    {
        return format;
    }

    //
    // Get the adornment properties.
    //
    AdornmentProperties getSettings()
    {
        return settings;
    }

    //
    // Get the object properties.
    //
    FontColourProperties getOptions()
    {
        return options;
    }

    //
    // Get the size kind.
    //
    TwipSize getKind()
    {
        return kind;
    }

    //
    // Assign copies of the format, object and adornment properties, and the size kind.
    //
    void setComponents(FormatOptions inFormat, FontColourProperties inOptions, AdornmentProperties inSettings, TwipSize inKind)
    {
        // Each component is copied, so later edits by the caller to the passed objects do not
        // reach this holder.
        format = new FormatOptions(inFormat);
        settings = new AdornmentProperties(inSettings);
        options = new FontColourProperties(inOptions);
        // The size kind is stored as passed, not copied.
        kind = inKind;
    }

    //
    // Assign the name and all components.
    //
    void setAll(String inName, FormatOptions inFormat, FontColourProperties inOptions, AdornmentProperties inSettings, TwipSize inKind)
    {
        // The name goes first, so an empty or null name fails its check before any component is
        // replaced.
        setName(inName);
        setComponents(inFormat, inOptions, inSettings, inKind);
    }

    //
    // Create a holder and read its fields.
    //
    static ReportSettingsHolder load(ITslvInputRecordArchive reader, ReportDocument2 owner) throws ArchiveException, ReportException
    {
        ReportSettingsHolder template = new ReportSettingsHolder();
        template.readFields(reader, owner);
        return template;
    }

    /**
     * Reads the name and size kind inside one record, then the three component blocks after that
     * record is closed. This order must match the order in which the holder was written.
     */
    void readFields(ITslvInputRecordArchive reader, ReportDocument2 owner) throws ArchiveException, ReportException
    {
        reader.loadRecord(333, 1792, 327);
        // The name is assigned directly here and does not pass the non-empty check in setName.
        name = reader.loadString();
        kind = TwipSize.Load(reader);
        reader.skipRestOfRecord();
        format = FormatOptions.readFrom(reader, owner);
        options = FontColourProperties.readFrom(reader, owner);
        settings = AdornmentProperties.readFrom(reader, owner);
    }
}
