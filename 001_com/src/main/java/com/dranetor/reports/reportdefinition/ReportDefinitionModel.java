package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The report definition as the commands, records and formula clients of this package see it: the
 * IReportDefinition queries plus the changes the commands make (sections, objects, sorts,
 * parameters, running totals, SQL expressions, page settings) and the archive context of its
 * records. ReportDefinition is the implementation; the members written out here are the ones that
 * follow from the IReportDefinition members alone.
 */
public abstract class ReportDefinitionModel extends CDObjectWithDependencies implements IReportDefinition
{
    /**
     * Depth of the field contexts opened by pushContext and not yet closed.
     */
    private int contextDepth = 0;

    /**
     * Depth of the updates opened by beginUpdate and not yet closed by endUpdate.
     */
    private int updateDepth = 0;

    /**
     * Count of the locks taken by lock and not yet released by unlock.
     */
    private int lockCount = 0;

    /**
     * @return whether loading a report fails when its page is larger than the maximum page size.
     */
    public static boolean failOnMaxPageSizeError()
    {
        return ReportDefinition.isFailOnMaxPageSizeError();
    }

    /**
     * @return the largest page width or height, in twips, that a report may have.
     */
    public static int getMaximumPageSize()
    {
        return ReportDefinition.getMaximumPageSize();
    }

    // ---- the field manager under the names its callers use ----

    public IFieldManager getDefinitionContext()
    {
        return getFieldManager();
    }

    public IFieldManager getFieldContext()
    {
        return getFieldManager();
    }

    public IFieldManager getContext()
    {
        return getFieldManager();
    }

    /**
     * The field manager as the holder of the report's field definitions (parameters, summaries).
     */
    public IFieldManager getDataDefinition()
    {
        return getFieldManager();
    }

    public IFieldManager getSummaryFieldDefinitions()
    {
        return getFieldManager();
    }

    public IReportDataFoundation getDataModel()
    {
        return getDataFoundation();
    }

    // ---- nested field contexts of the archive ----

    public void pushContext()
    {
        contextDepth++;
    }

    public void popContext(boolean pushed) throws ReportDefinitionException
    {
        if (!pushed)
        {
            return;
        }
        if (contextDepth == 0)
        {
            throw new ReportDefinitionException("JRC99999999", "", ReportDefinitionResources.getFactory(), "InvalidInputStream");
        }
        contextDepth--;
    }

    // ---- sorts ----

    public List<SortField> getRecordSorts()
    {
        return getSortFields();
    }

    public void setRecordSorts(List<SortField> sorts)
    {
        setSortFields(sorts);
    }

    public List<SortField> getGroupSummarySorts()
    {
        return getGroupSortFields();
    }

    public abstract void setGroupSummarySorts(List<SortField> sorts);

    // ---- areas and sections ----

    /**
     * @return the group area pairs, outermost group first.
     */
    public List<AreaPair.GroupAreaPair> getGroupAreaPairs()
    {
        int n = getGroupCount();
        List<AreaPair.GroupAreaPair> pairs = new ArrayList<AreaPair.GroupAreaPair>(n);
        for (int i = 0; i < n; i++)
        {
            pairs.add(getGroupAreaPair(i));
        }
        return pairs;
    }

    public abstract AreaPair.GroupAreaPair findGroupAreaPair(FieldDefinition conditionField, int occurrence) throws AreaPair.GroupAreaPair.NotFoundException;

    /**
     * The group area pair grouping on that field with that condition, or null when there is none.
     */
    public abstract AreaPair.GroupAreaPair findGroupAreaPairForField(FieldDefinition conditionField, int occurrence);

    public abstract void reorderGroupAreaPairs(AreaPair[] newOrder);

    public abstract void insertSection(Section section);

    public abstract void deleteSection(Section section);

    public abstract void notifySectionsChanged();

    public abstract List<DrawingObject> getDrawingObjects(Section section);

    public abstract List<DrawingObject> getDrawingObjectsEndingIn(Section section);

    // ---- report objects ----

    public abstract void addObject(ReportObject reportObject, Section section, TwipRect bounds, int index);

    public abstract void setObjectName(ReportObject reportObject, String name);

    public abstract ReportObjectReference createReference(ReportObject reportObject);

    public abstract ReportObject resolveReference(ReportObjectReference reference);

    public abstract ReportObject findFieldObject(FieldDefinition field);

    public abstract CrossTabObject findCrossTab(String name);

    public abstract ReportAlert findAlert(String alertName);

    /**
     * Applies the method to every report object until it returns false.
     *
     * @return false when the method stopped the walk.
     */
    public abstract boolean forEachReportObject(ForEachReportObjectMethodProvider method, Object localData);

    public abstract Collection findReferences(Set fieldDefinitions);

    public abstract void applyFieldElementProperties(FieldElement element, Collection<FormattingAttribute> attributes, TextObject textObject);

    public abstract void applyFieldElementAttributes(FieldElement element, Collection<FormattingAttribute> attributes, TextObject textObject);

    // ---- xml names ----

    public abstract boolean isXmlReport();

    public abstract boolean usesObjectXmlNames();

    public abstract void addXmlTag(String tagName);

    public abstract String normalizeXmlName(String name, boolean unique);

    public String normalizeXmlName(String name)
    {
        return normalizeXmlName(name, false);
    }

    // ---- fields ----

    public abstract FormulaFieldDefinition getRecordSelectionFormula();

    public abstract FormulaFieldDefinition getGroupSelectionFormula();

    public abstract FormulaFieldDefinition getRecordSearchFormula();

    /**
     * The model is the report's context (see Section.getReportContext).
     */
    @Override
    public ReportDefinitionModel getReportContext()
    {
        return this;
    }

    /**
     * Marks the report document that holds this definition as modified.
     */
    public void markModified()
    {
        getReportDocument().setModified(true);
    }

    /**
     * Called when the set of field definitions saved with the report changes: the fields in use,
     * which take them in, are built again (as the old model's support info does). Marking the
     * report modified here dropped the query's plans while saved data was being loaded.
     */
    public void notifyChanged()
    {
        invalidateFieldsInUse();
    }

    // ---- updates and locks taken by commands that change the definition ----

    /**
     * Opens an update; updates nest. Closing the outermost one notifies the change once.
     */
    public void beginUpdate()
    {
        updateDepth++;
    }

    public void endUpdate()
    {
        if (updateDepth == 0)
        {
            return;
        }
        updateDepth--;
        if (updateDepth == 0)
        {
            notifyChanged();
        }
    }

    /**
     * Taken by the commands that change the data foundation (a join, a table, a connection, the
     * field mapping): before the change the data sources are marked out of date, so the next run
     * reads the data again, and the query's runtime is released, as commitChanges does for a
     * connection property, so the query is built again from the changed data foundation. Both come
     * before the change: a runtime released after it would close a connection just created and not
     * yet given a table. Locks nest.
     */
    public void lock()
    {
        lockCount++;
        getReportDocument().getDataSourceManager().resetDataSources(true);
        commitChanges();
    }

    public void unlock()
    {
        if (lockCount > 0)
        {
            lockCount--;
        }
        rollbackChanges();
    }

    /**
     * @return whether the report lays its details out in several columns (multi-column reports
     * and mailing labels).
     */
    public boolean isMultiColumn()
    {
        return getReportKind() != com.dranetor.reports.common.enums.ReportKind.columnar;
    }

    /**
     * @return whether the report's printer prints in landscape orientation.
     */
    public boolean isLandscape()
    {
        final com.dranetor.reports.common.Printer printer = getPrinter();
        return printer != null
            && printer.getOrientation() == com.priterio.sdk.enums.PageOrientationType.landscape;
    }

    public abstract List<ReportAlert> getReportAlerts();

    /**
     * Registers a subreport object with the report (its list of subreports).
     */
    abstract void addSubreportObjectToList(SubreportObject subreportObject);

    /**
     * Takes a subreport object off the report's list of subreports.
     */
    abstract void detachSubreportObjectFromList(SubreportObject subreportObject);

    // ---- members of ReportDefinition that the commands and records of this package call
    // through the model ----

    public abstract boolean forEachSection(ForEachSectionMethodProvider method, Object localData);

    public abstract boolean forEachArea(ForEachAreaMethodProvider method, Object localData);

    abstract void setPrinter(com.dranetor.reports.common.Printer newPrinter, boolean notifyListeners);

    abstract void setFormulaText(FormulaFieldDefinitionBase formula, String text,
                                 com.dranetor.reports.formulas.FormulaInfo.Syntax syntax,
                                 com.dranetor.reports.formulas.FormulaInfo.NullTreatment nullTreatment);

    public abstract boolean fieldIsInUse(FieldDefinition field);

    public abstract Set<FieldDefinition> getFieldsInUseSnapShot();

    protected abstract void updateAlias(String oldName, String newName, com.torvevia.reports.datainterface.fields.FieldDefinitionType type);

    abstract void changeSubreportLink(ParameterFieldDefinition parameterField, FieldDefinition mainReportField,
                                      FieldDefinition subreportField, SubreportObject subreport);

    public abstract void beginChangingReportStructure();

    public abstract Section getSection(SectionCode sectionCode);

    public abstract CrossTabObject findCrossTabByID(short crossTabId);

    public abstract ReportObject getReportObject(String name);

    public abstract FieldHeadingObject findFieldHeading(String objName);

    /**
     * The report object (visualization) that shows the given value grid.
     */
    abstract ReportObject findReportObjectByGrid(DetailValueGridDefinition grid);

    /**
     * @param includeDisabled whether disabled alerts are counted too
     * @return the number of alerts of the report
     */
    public int countAlerts(final boolean includeDisabled)
    {
        int count = 0;
        for (ReportAlert alert : getReportAlerts())
        {
            if (includeDisabled || alert.isEnabled())
            {
                ++count;
            }
        }
        return count;
    }

    /**
     * @return whether the report has summary field definitions.
     */
    public boolean hasSummaryFields()
    {
        return getFieldManager().getSummaryFieldCount() > 0;
    }

    /**
     * @return the number of report objects in all the sections of the report.
     */
    public int getObjectCount()
    {
        int count = 0;
        for (Section section : getSections())
        {
            count += section.getReportObjects().size();
        }
        return count;
    }

    abstract void updateReportObjectsForPVL();

    public abstract void updateDSParametersMandatoryProperty(Set<String> parameters);

    public abstract void sortReportAlerts();

    public abstract boolean needIntermediatePass();

    public abstract FormulaFieldDefinition addNewFormula(String name, String text, com.dranetor.reports.formulas.FormulaInfo.Syntax syntax, com.dranetor.reports.formulas.FormulaInfo.NullTreatment nullTreatment);

    public abstract FormulaFieldDefinition getPrimaryLinkFormula();

    public abstract FormulaFieldDefinition getSecondaryLinkFormula();

    public abstract void formulasChanged();

    public abstract boolean isDeferringUpdates();

    public abstract void refresh();

    public abstract ParameterFieldDefinition addParameterField(String name, String promptText, boolean typeOnly, ParameterFieldOptions options, PromptValueHolder values);

    public abstract void updateParameterField(ParameterFieldDefinition field, String promptText, ParameterFieldOptions options, PromptValueHolder values);

    public abstract void removeParameterField(ParameterFieldDefinition field, boolean notify);

    public abstract RunningTotalFieldDefinition addRunningTotalField(String name, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondSummarizedField, int operationParameter, RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition);

    public abstract void updateRunningTotalField(RunningTotalFieldDefinition field, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondSummarizedField, int operationParameter, RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition);

    public abstract void removeRunningTotalField(RunningTotalFieldDefinition field);

    public abstract SQLExpressionFieldDefinition createSqlExpression(String name, String formulaText, boolean hasValueType);

    // ---- page and fonts ----

    public abstract ReportOptions getSettings();

    public abstract LogicalFont getFont(int fontId);

    public abstract LogicalFont getStyleFont(int styleId);

    public abstract void setPageMargins(Margins margins);

    public abstract boolean isMarginsAutoUpdate();

    public abstract void setMarginsAutoUpdate(boolean autoUpdate);

    public abstract void setUseCustomPageSize(boolean useCustomPageSize);

    public abstract void setCustomPageSize(TwipSize pageSize);

    public abstract TwipSize getCustomPageSize();

    public abstract boolean isDissociatedFromPrinterPaperSize();

    /**
     * @return the page size less the margins: the room the sections have.
     */
    public abstract TwipSize getPageContentSize();

    /**
     * @return whether grouping is done by the database server.
     */
    public abstract boolean getPerformGroupingOnServer();

    public abstract void setPerformGroupingOnServer(boolean performGroupingOnServer);

    public abstract boolean isWebPaginationSetting();

    public abstract void setWebPagination(boolean webPagination);

    public abstract boolean getAlwaysSortLocally();

    public abstract boolean getShowTriggeredAlerts();

    public abstract void setMarginFormulas(FormulaFieldDefinition left, FormulaFieldDefinition top, FormulaFieldDefinition right, FormulaFieldDefinition bottom);

    public abstract void setMarginFormulas(MarginFormulas formulas);

    public abstract void setMultiColumnInfo(MultiColumnInfo info);

    // ---- listeners and records ----

    public void addDependeeListener(IDependeeChangedListener listener)
    {
        addDependent(listener);
    }

    public void removeDependeeListener(IDependeeChangedListener listener)
    {
        removeDependent(listener);
    }

    // ---- changes the commands make to objects and sections ----

    public ReportObject resolveObject(ReportObjectReference reference)
    {
        return resolveReference(reference);
    }

    public abstract void moveObject(ReportObject reportObject, Section section, TwipPoint position, int index);

    public abstract void placeObject(ReportObject reportObject, int index);

    public abstract void removeObject(ReportObject reportObject);

    public abstract void setObjectBounds(ReportObject reportObject, Section section, TwipRect bounds);

    /**
     * @return false when the name is already used by another object.
     */
    public abstract boolean renameObject(ReportObject reportObject, String newName);

    public abstract void setBookmark(ReportObject reportObject, ReportPartBookmark bookmark);

    public abstract void applyFormattingAttributes(ReportObject reportObject, Collection<FormattingAttribute> attributes);

    public abstract void setFormattingAttributes(ReportObject reportObject, Collection attributes);

    public abstract void applyFormatProperties(ReportObject reportObject, FormatProperties properties);

    public abstract List<Section> getAllSections();

    public abstract void setSectionHeight(Section section, int height, boolean notify);

    public abstract void setSectionProperties(Section section, SectionProperties properties);

    public abstract void setSectionProperties(Section section, Collection<FormattingAttribute<SectionPropertiesEnum>> attributes);

    public abstract void setAreaProperties(Area area, SectionProperties properties);

    public abstract void applyAreaAttributes(Area area, Collection attributes);

    public abstract void setGroupAreaPairProperties(AreaPair.GroupAreaPair groupAreaPair, GroupAreaPairProperties properties);

    public abstract void applyGroupAreaAttributes(AreaPair.GroupAreaPair groupAreaPair, Collection attributes);

    public abstract void sectionsChanged();

    public abstract void updateGroups();

    public abstract void updateLayout();

    public abstract void adjustTracers();

    // ---- changes the commands make to formulas, functions and SQL expressions ----

    public abstract void renameFormulaField(FormulaFieldDefinition field, String newName);

    public abstract void renameParameterField(ParameterFieldDefinition field, String newName);

    public abstract void renameRunningTotalField(RunningTotalFieldDefinition field, String newName);

    public abstract void renameSqlExpression(SQLExpressionFieldDefinition field, String newName);

    public abstract FormulaFieldDefinition removeFormulaField(String name);

    public abstract CustomFunctionFieldDefinition removeCustomFunction(String name);

    public abstract void setCustomFunctionFormula(CustomFunctionFieldDefinition function, String name) throws ReportModificationException;

    public abstract void setSqlExpressionFormula(SQLExpressionFieldDefinition field, String formulaText);

    /**
     * @return the SQL expression removed, or null when the report has none of that name.
     */
    public abstract SQLExpressionFieldDefinition removeSQLExpression(String name);

    public void removeSqlExpression(String name)
    {
        removeSQLExpression(name);
    }

    public abstract SQLExpressionFieldDefinition addSQLExpression(String name, String formulaText, boolean hasValueType);

    public abstract void refreshFields();

    public abstract void updateFormulaErrors();

    // ---- what the records see while they are saved or loaded ----

    public abstract FontManager getFontManager();

    public abstract BurstingField getBurstingField(String formulaName);

    public abstract boolean addBurstingField(BurstingField burstingField);

    public abstract void removeBurstingField(String formulaName);

    public abstract ReportAlert getAlert(String alertName);

    public abstract void addAlert(String alertName, boolean enabled, String message, FormulaDescription alertFormula,
                                  FormulaDescription alertCondition);

    public abstract void removeAlert(String alertName);

    // ---- the report definition of a document while the report runs, is saved and is loaded ----

    /**
     * Loads the report definition of a document from its archive.
     */
    public static ReportDefinitionModel loadReportDefinition(ITslvInputRecordArchive archive, ReportDocument document)
        throws SaveLoadException, ArchiveException
    {
        ReportDefinition reportDefinition = new ReportDefinition(document);
        reportDefinition.load(archive);
        return reportDefinition;
    }

    abstract void store(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException;

    public XsltInfo getStoredXmlExportFormats()
    {
        return getXsltInfo();
    }

    public void setStoredXmlExportFormats(XsltInfo formats)
    {
        setXsltInfo(formats);
    }

    // ---- the state of the engine ----

    abstract boolean isValidSubreportLinks();

    abstract void makeValidSubreportLinks();

    public abstract boolean isChangingStructure();

    protected abstract void endChangingReportStructure(boolean disableValidationTemporarily) throws ReportDefinitionException;

    public abstract void endChangingReportStructure() throws ReportDefinitionException;

    abstract void dispose();

    public abstract void invalidateFieldsInUse();

    public abstract void updateFieldsInUse();

    public abstract Set getFunctionsInUse();

    abstract void initializeImportedSubreport();

    public abstract ReportMissingFeatures getMissingFeatures();

    // ---- options and page ----

    public abstract ReportOptionsDescription getOptions();

    public abstract void setOptions(ReportOptionsDescription options);

    protected abstract boolean getDebugModeOption();

    protected abstract void setDebugModeOption(boolean debugMode);

    abstract boolean createSimpleReport();

    public abstract int getPageContentHeight();

    public abstract int getUsablePageWidth();

    // ---- subreports ----

    public abstract SubreportObject findSubreportByDocument(ReportDocument document);

    abstract void removeAllSubreports();

    abstract void initializeSubreportLinksAfterLoad();

    // ---- areas, sections and objects ----

    public abstract AreaPair findAreaPair(AreaPairKind kind, int groupIndex);

    public abstract List<ReportObject> getEndingDrawingObjects(Section section);

    public abstract FieldHeadingObject findHeadingObject(String fieldObjectName);

    abstract short getCrossTabID(CrossTabObject crossTabObject);

    public abstract void addCrossTab(CrossTabObject crossTab);

    public abstract void registerCrossTab(CrossTabObject crossTab);

    public abstract void removeCrossTab(CrossTabObject crossTab);

    // ---- xml tags and localized names ----

    public abstract void addXmlTagName(String tagName);

    public abstract boolean useLocalizedTagNames();

    public abstract String getLocalizedString(String key);
    // ---- areas, sections, field changes, alerts and flash objects ----

    public abstract Area findAreaByName(String name);

    public abstract Section findSectionByName(String name);

    public abstract void clearAnalysisObjectsContainingField(FieldDefinition fieldDefinition);

    public abstract void clearCrossTabsContainingField(FieldDefinition fieldDefinition);

    abstract void updateFieldHeading(DatabaseFieldDefinition databaseField, String newName);

    abstract void updateFieldNameInGroupOptions(String oldName, String newName);
    abstract CustomFunctionFieldDefinition addNewCustomFunction(String name, String text, com.dranetor.reports.formulas.FormulaInfo.Syntax syntax, String repositoryObjectUri, boolean reuseCustomFunctionObject) throws ReportModificationException;

    public abstract void notifyAreaChanged();

    public abstract boolean hasSubreportOrOle();

    public abstract boolean hasHiddenAreaContent();
    public abstract ReportAlert getReportAlert(String alertName);

    public abstract void changeReportAlert(String oldName, String alertName, boolean enabled, String alerterName, FormulaDescription conditionFormula, FormulaDescription messageFormula);

    public abstract int addFlashObject(FlashObject flashObject);
    public abstract ParameterFieldDefinition addDCPParameterField(String name, String originalName, boolean autoCreated, java.util.UUID promptUUID, java.util.UUID lovNetworkUUID, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewer, boolean showDescriptionOnViewer);
    public abstract FlashTempFileManager getFlashTempFileManager();

    public abstract void setupFlashObjectAfterConverting();

    abstract void detachFLashObject(ReportObject reportObject);
    abstract void invalidateObject(ReportObject reportObject);

    // ---- text in the report's fonts, and field names inside text objects ----

    /**
     * Measures text in the font of one formatting attribute of the report.
     */
    public static final class Formatter
    {
        private final LogicalFont font;

        Formatter(LogicalFont font)
        {
            this.font = font;
        }

        /**
         * @return the size the text takes in this formatter's font.
         */
        public TwipSize measureText(String text)
        {
            return font.getStringSize(text);
        }
    }

    /**
     * @return the formatter for the font the report uses for the given formatting attribute.
     */
    public Formatter getFormatter(int formattingAttribute)
    {
        return new Formatter(getLogicalFont(formattingAttribute));
    }

    /**
     * @return the text as an object shows it: a null text shows as empty, and surrounding blanks
     *         are dropped when trim is set.
     */
    public String formatText(String text, boolean trim)
    {
        if (text == null)
        {
            return "";
        }
        return trim ? text.trim() : text;
    }

    /**
     * Renames a field's name where text objects hold it as plain text (embedded field elements
     * follow their field definition and need no renaming). With useFormulaForm the name is looked
     * for in its formula form, in braces.
     */
    public void renameTextFieldReferences(String oldName, String newName, boolean useFormulaForm)
    {
        if (oldName == null || oldName.length() == 0 || newName == null || oldName.equals(newName))
        {
            return;
        }
        String oldText = useFormulaForm ? "{" + oldName + "}" : oldName;
        String newText = useFormulaForm ? "{" + newName + "}" : newName;
        for (Section section : getSections())
        {
            for (ReportObject reportObject : section.getReportObjects())
            {
                if (!(reportObject instanceof TextObject))
                {
                    continue;
                }
                TextDefinition textDefinition = ((TextObject) reportObject).getTextDefinition();
                for (int i = 0; i < textDefinition.paragraphCount(); ++i)
                {
                    for (ParagraphElement element : textDefinition.getParagraph(i).getElements())
                    {
                        if (element instanceof TextElement)
                        {
                            TextElement textElement = (TextElement) element;
                            String text = textElement.getText();
                            if (text != null && text.indexOf(oldText) >= 0)
                            {
                                textElement.setText(text.replace(oldText, newText));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the report's parameters as a collection: the prompt manager that holds them with
     *         their prompts and lists of values.
     */
    public IPromptManager getParameterFieldCollection()
    {
        return getPromptManager();
    }
}
