package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

/**
 * Format properties of a subreport object: suppress-if-blank, the on-demand caption and the tab
 * caption (each with an optional formula), plus the subreport's name, the file it was imported
 * from and whether it is re-imported when the report is opened.
 */
public class SubreportProperties extends FormatProperties<SubreportPropertiesEnum>
{
    private String name = "";

    private String filePath = "";

    private boolean reimportWhenOpening = false;

    /**
     * The subreport properties as they stand for the given row, with their formulas applied.
     */
    public SubreportProperties getCurrentSubreportProperties(final com.torvevia.reports.datainterface.dataset.IRow row)
    {
        return (SubreportProperties)getCurrentFormatProperties(row);
    }

    public SubreportProperties()
    {
        this(true);
    }

    /**
     * When useDefaults is false no property is set, so every value must be filled before it is
     * read.
     */
    SubreportProperties(boolean useDefaults)
    {
        super(SubreportPropertiesEnum.class);
        if (useDefaults)
        {
            setSuppressIfBlank(false);
            setCaption("");
            setSubreportText("");
        }
    }

    @Override
    public FormatPropertyType getPropertyValueType(SubreportPropertiesEnum property)
    {
        return property.getType();
    }

    public boolean isSuppressIfBlank()
    {
        return getBooleanValue(SubreportPropertiesEnum.suppressIfBlank);
    }

    void setSuppressIfBlank(boolean suppress)
    {
        setBoolean(SubreportPropertiesEnum.suppressIfBlank, suppress);
    }

    /**
     * @return the caption shown for an on-demand subreport.
     */
    public String getCaption()
    {
        return getStringValue(SubreportPropertiesEnum.onDemandName);
    }

    void setCaption(String caption)
    {
        setString(SubreportPropertiesEnum.onDemandName, caption);
    }

    public FormatFormulaFieldDefinition getCaptionFormula()
    {
        return getFormulaDefinition(SubreportPropertiesEnum.onDemandName);
    }

    void setCaptionFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(SubreportPropertiesEnum.onDemandName, formula);
    }

    /**
     * @return the text of the subreport's preview tab.
     */
    public String getSubreportText()
    {
        return getStringValue(SubreportPropertiesEnum.tabName);
    }

    void setSubreportText(String text)
    {
        setString(SubreportPropertiesEnum.tabName, text);
    }

    public FormatFormulaFieldDefinition getTabCaptionFormula()
    {
        return getFormulaDefinition(SubreportPropertiesEnum.tabName);
    }

    void setTabCaptionFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(SubreportPropertiesEnum.tabName, formula);
    }

    public String getName()
    {
        return name;
    }

    void setName(String name)
    {
        this.name = name;
    }

    public String getFilePath()
    {
        return filePath;
    }

    void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public boolean isReimportWhenOpening()
    {
        return reimportWhenOpening;
    }

    void setReimportWhenOpening(boolean reimport)
    {
        this.reimportWhenOpening = reimport;
    }

    /**
     * Order: the suppress flag, the caption formula, the tab caption formula, the caption, then
     * the tab caption; loadFromArchive reads them in the same order.
     */
    @Override
    void saveToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.storeBoolean(isSuppressIfBlank());
        FormulaFieldDefinition.saveFormula(archive, getCaptionFormula());
        FormulaFieldDefinition.saveFormula(archive, getTabCaptionFormula());
        archive.storeString(getCaption());
        archive.storeString(getSubreportText());
    }

    @Override
    void loadFromArchive(IInputArchive archive, IFieldManager fieldManager)
        throws SaveLoadException, ArchiveException
    {
        setSuppressIfBlank(archive.loadBoolean());
        setCaptionFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(archive, fieldManager, null));
        setTabCaptionFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(archive, fieldManager, null));
        setCaption(archive.loadString());
        setSubreportText(archive.loadString());
    }

    /**
     * Copies the values that are not format properties (name, file path, re-import flag).
     */
    @Override
    void copyStateFrom(FormatProperties other)
    {
        SubreportProperties source = (SubreportProperties) other;
        this.name = source.name;
        this.filePath = source.filePath;
        this.reimportWhenOpening = source.reimportWhenOpening;
    }

    @Override
    SubreportProperties createCopy(boolean useDefaults)
    {
        return new SubreportProperties(useDefaults);
    }
}
