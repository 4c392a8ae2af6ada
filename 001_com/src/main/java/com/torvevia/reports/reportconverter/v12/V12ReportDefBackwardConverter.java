/*
 * Converts a report definition from the com.dranetor model (the v13 document) into the
 * com.jalrolor model (the v12 document). convert() runs the whole job as a fixed sequence of
 * steps, and most changes to the v12 side go through commands passed to addCommand, with a few
 * direct setter calls. As the steps run, identity maps are filled that link v13 field definitions,
 * subreport documents and report objects to their v12 counterparts, and later steps resolve
 * references through those maps, so the order of steps matters. A failure on a single item usually
 * becomes a message on the shared V12Converter and the loop goes on, while a CancellationException
 * is rethrown. Subreports are converted by a nested V12Converter, and its field map is merged back
 * into this one.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConversionException;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.ILOVNetworks;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.IPromptID;
import com.renrotor.reports.crprompting.CRPromptingException;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.BurstingField;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DocHistory;
import com.dranetor.reports.reportdefinition.DocHistoryGroup;
import com.dranetor.reports.reportdefinition.DocHistoryItem;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldElement;
import com.dranetor.reports.reportdefinition.FieldHeadingObject;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormatProperties;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GroupAreaPairPropertiesEnum;
import com.dranetor.reports.reportdefinition.Guideline;
import com.dranetor.reports.reportdefinition.GuidelineConnection;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.InteractiveSortManager;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.MarginFormulas;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.dranetor.reports.reportdefinition.NumericFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportExportOptions;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalConditionFormula;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionPropertiesEnum;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.StringFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.SubreportPropertiesEnum;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TabStop;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextElement;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.reportdefinition.XsltInfo;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.FontDesc;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.PictureFormat;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.LineStyle;
import com.jalrolor.reports.common.enums.LineWidthType;
import com.jalrolor.reports.common.enums.ReadingOrderType;
import com.jalrolor.reports.common.enums.ReportKind;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AddBurstingIndexCommand;
import com.jalrolor.reports.reportdefinition.AddInteractiveGroupConditionSortCommand;
import com.jalrolor.reports.reportdefinition.AddInteractiveGroupSummarySortCommand;
import com.jalrolor.reports.reportdefinition.AddInteractiveRecordSortCommand;
import com.jalrolor.reports.reportdefinition.AddReportAlertCommand;
import com.jalrolor.reports.reportdefinition.AddTextElementCommand;
import com.jalrolor.reports.reportdefinition.AdornmentProperties;
import com.jalrolor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.jalrolor.reports.reportdefinition.Area;
import com.jalrolor.reports.reportdefinition.AreaPairCode;
import com.jalrolor.reports.reportdefinition.BooleanFieldProperties;
import com.jalrolor.reports.reportdefinition.ChangeAreaNameCommand;
import com.jalrolor.reports.reportdefinition.ChangeEmbeddedFieldPropertiesCommand;
import com.jalrolor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.jalrolor.reports.reportdefinition.ChangeGroupOptionsCommand;
import com.jalrolor.reports.reportdefinition.ChangeObjectRepositoryPropertyCommand;
import com.jalrolor.reports.reportdefinition.ChangeParameterNameCommand;
import com.jalrolor.reports.reportdefinition.ChangePrinterCommand;
import com.jalrolor.reports.reportdefinition.ChangeReportKindCommand;
import com.jalrolor.reports.reportdefinition.ChangeSectionHeightCommand;
import com.jalrolor.reports.reportdefinition.ChangeSectionNameCommand;
import com.jalrolor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.jalrolor.reports.reportdefinition.ChangeTextObjectPropertiesCommand;
import com.jalrolor.reports.reportdefinition.ClearObjectCommand;
import com.jalrolor.reports.reportdefinition.Connection;
import com.jalrolor.reports.reportdefinition.ConvertDateTimeType;
import com.jalrolor.reports.reportdefinition.DateFieldProperties;
import com.jalrolor.reports.reportdefinition.DateTimeFieldProperties;
import com.jalrolor.reports.reportdefinition.DeleteParagraphCommand;
import com.jalrolor.reports.reportdefinition.DeleteSectionCommand;
import com.jalrolor.reports.reportdefinition.DrawingObject;
import com.jalrolor.reports.reportdefinition.EditDCPParameterCommand;
import com.jalrolor.reports.reportdefinition.FlashDataBinding;
import com.jalrolor.reports.reportdefinition.FlashDataDescription;
import com.jalrolor.reports.reportdefinition.FlashParamInfo;
import com.jalrolor.reports.reportdefinition.FlashXCDataBinding;
import com.jalrolor.reports.reportdefinition.FormattingAttribute;
import com.jalrolor.reports.reportdefinition.FormulaDescription;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.GlobalVariableManager;
import com.jalrolor.reports.reportdefinition.GroupAreaPairProperties;
import com.jalrolor.reports.reportdefinition.GroupOptionsDescription;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IPromptManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ITopNGroupInfoAdapter;
import com.jalrolor.reports.reportdefinition.InsertBlobFieldObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertBoxObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertEmbeddedFieldToParagraphCommand;
import com.jalrolor.reports.reportdefinition.InsertFieldHeadingCommand;
import com.jalrolor.reports.reportdefinition.InsertFieldObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertFlashObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.jalrolor.reports.reportdefinition.InsertLineObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertOleObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertParagraphCommand;
import com.jalrolor.reports.reportdefinition.InsertSectionCommand;
import com.jalrolor.reports.reportdefinition.InsertSubreportObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertTabStopCommand;
import com.jalrolor.reports.reportdefinition.InsertTextObjectCommand;
import com.jalrolor.reports.reportdefinition.NewCustomFunctionCommand;
import com.jalrolor.reports.reportdefinition.NewDCPParameterCommand;
import com.jalrolor.reports.reportdefinition.NewFormulaCommand;
import com.jalrolor.reports.reportdefinition.NewParameterCommand;
import com.jalrolor.reports.reportdefinition.NewRunningTotalCommand;
import com.jalrolor.reports.reportdefinition.NewSQLExpressionCommand;
import com.jalrolor.reports.reportdefinition.NewSubreportDocumentCommand;
import com.jalrolor.reports.reportdefinition.NewSubreportLinkCommand;
import com.jalrolor.reports.reportdefinition.NumericFieldProperties;
import com.jalrolor.reports.reportdefinition.PromptValueDataList;
import com.jalrolor.reports.reportdefinition.RemovePromptingObjectCommand;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportOptionsDescription;
import com.jalrolor.reports.reportdefinition.ReportPartBookmark;
import com.jalrolor.reports.reportdefinition.RulerDefinition;
import com.jalrolor.reports.reportdefinition.RunningTotalConditionProperty;
import com.jalrolor.reports.reportdefinition.SectionCode;
import com.jalrolor.reports.reportdefinition.SectionProperties;
import com.jalrolor.reports.reportdefinition.SetAreaPropertiesCommand;
import com.jalrolor.reports.reportdefinition.SetGroupAreaPairPropertiesCommand;
import com.jalrolor.reports.reportdefinition.SetMultiColumnInfoCommand;
import com.jalrolor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.jalrolor.reports.reportdefinition.SetPageMarginCommand;
import com.jalrolor.reports.reportdefinition.SetPicturePropertiesCommand;
import com.jalrolor.reports.reportdefinition.SetReportDateCommand;
import com.jalrolor.reports.reportdefinition.SetReportOptionsCommand;
import com.jalrolor.reports.reportdefinition.SetReportPartBookmarkCommand;
import com.jalrolor.reports.reportdefinition.SetSectionPropertiesCommand;
import com.jalrolor.reports.reportdefinition.SetSummaryInfoCommand;
import com.jalrolor.reports.reportdefinition.SetWebPaginationSettingCommand;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.StringFieldProperties;
import com.jalrolor.reports.reportdefinition.SubreportProperties;
import com.jalrolor.reports.reportdefinition.TimeFieldProperties;
import com.jalrolor.reports.reportdefinition.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;

/**
 * An instance works on one pair of documents. Its identity maps and convertedAlerts are filled
 * while convert() runs and are never cleared. The definitions and managers of both documents are
 * read once, in the constructor.
 */
class V12ReportDefBackwardConverter
{
    /**
     * Used by this class and passed to the cross-tab and chart converters. Most steps log a debug
     * line when they start and when they finish.
     */
    private static final Logger LOG;
    /**
     * Shared with the caller. Messages, success state, progress and recorded saved-data or link
     * failures all go here, and the nested subreport converters report into the same object.
     */
    final V12Converter converter;
    /**
     * Destination of the conversion. Most changes reach it through addCommand, but some are direct
     * setter calls, such as setHistory, setSavedDateTime and setExportOptionsList.
     */
    final ReportDocument v12Document;
    final IReportDefinition v12ReportDefinition;
    final IFieldManager v12FieldManager;
    final IPromptManager v12PromptManager;
    /**
     * Source of the conversion. It is mostly only read; the fields-in-use refresh at the start of
     * convert() and reconcileSorts on its interactive sort manager are the calls here that act on
     * its state.
     */
    final com.dranetor.reports.reportdefinition.ReportDocument v13Document;
    final com.dranetor.reports.reportdefinition.IReportDefinition v13ReportDefinition;
    final com.dranetor.reports.reportdefinition.IFieldManager v13FieldManager;
    final com.dranetor.reports.reportdefinition.IPromptManager v13PromptManager;
    /**
     * Keyed by the identity of the v13 field definition, so two distinct but equal definitions get
     * separate entries. It is filled by mapFieldDefinition (directly and through
     * resolveFieldDefinition) and by merging each subreport converter's reverse map.
     * resolveFieldDefinition and convertDatabaseFieldSet read it, and getFieldDefinitionMap
     * exposes it.
     */
    private final Map<FieldDefinition, com.jalrolor.reports.reportdefinition.FieldDefinition> fieldDefinitionMap;
    /**
     * Links each v13 subreport document to the v12 subreport document that insertSubreport created
     * for it. It is passed to the saved-data converter of every subreport that has saved data.
     */
    private final Map<com.dranetor.reports.reportdefinition.ReportDocument, ReportDocument> reportDocumentMap;
    /**
     * Filled by mapReportObject once each object has been inserted and found. findV12ReportObject
     * reads it, and that is how guideline connections reach their v12 objects.
     */
    private final Map<ReportObject, com.jalrolor.reports.reportdefinition.ReportObject> reportObjectMap;
    /**
     * Chart converters whose second step is deferred. convertReportObjects creates the list,
     * convertReportObject adds to it, and each converter's convert() runs after all areas are
     * done.
     */
    List<V12ChartDefBackwardConverter> chartConverters;
    /**
     * The v13 alerts that were added to the v12 document, in the order they were added.
     */
    private final List<ReportAlert> convertedAlerts = new ArrayList<ReportAlert>();
    
    /**
     * The three maps are IdentityHashMaps, so lookups compare object references, not equals(). The
     * definition and both managers of each document are fetched once here and kept in final fields
     * for every step.
     */
    V12ReportDefBackwardConverter(final V12Converter converter, final ReportDocument v12Document, final com.dranetor.reports.reportdefinition.ReportDocument v13Document) {
        this.fieldDefinitionMap = new IdentityHashMap<FieldDefinition, com.jalrolor.reports.reportdefinition.FieldDefinition>();
        this.reportDocumentMap = new IdentityHashMap<com.dranetor.reports.reportdefinition.ReportDocument, ReportDocument>();
        this.reportObjectMap = new IdentityHashMap<ReportObject, com.jalrolor.reports.reportdefinition.ReportObject>();
        this.converter = converter;
        this.v12Document = v12Document;
        this.v12ReportDefinition = v12Document.getReportDefinition();
        this.v12FieldManager = this.v12ReportDefinition.getFieldManager();
        this.v12PromptManager = this.v12ReportDefinition.getPromptManager();
        this.v13Document = v13Document;
        this.v13ReportDefinition = this.v13Document.getReportDefinition();
        this.v13FieldManager = this.v13ReportDefinition.getFieldManager();
        this.v13PromptManager = this.v13ReportDefinition.getPromptManager();
    }
    
    /**
     * Each step may read mappings or objects that earlier steps made. The comments below name the
     * dependencies this class shows, so that a maintainer can check them before reordering any
     * step.
     */
    void convert() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report definition started");
        // Recomputes which v13 fields are in use before anything reads that state.
        // convertFormulaInfos later calls fieldIsInUse for each generic formula.
        this.v13ReportDefinition.invalidateFieldsInUse();
        this.v13ReportDefinition.updateFieldsInUse();
        // The data interface goes first. convertDatabaseFields resolves each v13 database field
        // against the v12 field manager and fails for one that is not there, so those fields must
        // exist by then.
        final V12DataIntfBackwardConverter dataIntfConverter = new V12DataIntfBackwardConverter(this.converter, this.v12Document, this.v13Document);
        dataIntfConverter.convertDataInterface();
        this.convertPrinterSettings();
        this.convertPageSettings();
        this.convertMiscellaneousProperties();
        this.convertDocumentHistory();
        this.convertLovs();
        this.convertReportOptions();
        this.convertReportPartBookmarks();
        this.convertMultiColumnInfo();
        this.convertReportKind();
        // Database fields are resolved and mapped here. convertSqlExpressionFields relies on those
        // mappings when it converts each expression's dependency set through
        // convertDatabaseFieldSet.
        this.convertDatabaseFields();
        this.convertCustomFunctions();
        this.convertSqlExpressionFields();
        // Parameters run before convertLovNetworks, which reads each v12 parameter's LOV network
        // and prompt to tell used prompts from unused ones.
        this.convertParameters();
        this.convertFormulas();
        this.convertWebPagination();
        // Group pairs and extra sections are created here. convertGroups then pairs v12 and v13
        // area pairs by position, and convertReportObjects reads sections by index, so both need
        // the section counts built in this step.
        this.convertGroupAreaPairs();
        this.convertSummaries();
        this.convertGroups();
        this.convertRunningTotals();
        this.convertRecordSelectionFormula();
        this.convertSavedDataSelectionFormula();
        this.convertRecordSortFields();
        this.convertGroupSortFields();
        this.convertGroupSelectionFormula();
        // Report objects are inserted once all sections exist. This step fills reportObjectMap
        // and, through copyAreaObjectsAndReportObjects, converts each section's horizontal
        // guidelines.
        this.convertReportObjects();
        // Each alert that converts is recorded in convertedAlerts. convertFormulaInfos, near the
        // end, copies their operand fields by the same index.
        this.convertAlerts();
        this.convertBurstingIndices();
        this.convertSummaryInfo();
        this.convertExportOptions();
        this.convertPrintDateTime();
        // The saved date and time is set directly on the document rather than through a command.
        this.v12Document.setSavedDateTime((DateTimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)this.v13Document.getSavedDateTime()));
        this.convertGlobalVariables();
        // Subreports come after convertReportObjects. That step inserted each v12 subreport
        // object, and convertSubreports finds those objects by name in their sections.
        this.convertSubreports();
        // Section and area names are set only after every section and subreport object exists.
        // That way the temporary names from uniqueName can be checked against all named objects.
        this.convertSectionNames();
        // Vertical guidelines are attached after convertReportObjects, because their connections
        // look up v12 objects in reportObjectMap.
        this.convertVerticalGuidelines();
        // Unused LOV prompts are found only after parameters are final, since the check reads each
        // v12 parameter's network and prompt.
        this.convertLovNetworks();
        // Known function libraries are copied only when isRoot() holds, the same flag that gates
        // printer settings and the skipping of getAreaPairCode().isPage() area pairs.
        if (this.v12Document.isRoot()) {
            this.convertKnownFunctionLibraries();
        }
        this.convertInteractiveSorts();
        this.convertXsltInfo();
        this.v12Document.setSelectionLocale(this.v13Document.getLocaleName());
        this.v12Document.setSaveThumbnail(this.v13Document.isCompactFormat());
        this.v12Document.setSavedDataUnsecured(this.v13Document.isSavedDataUnsecured());
        // Runs after all running totals, formulas and fields have been converted, so the condition
        // formulas are checked against the finished v12 field set.
        this.compileRunningTotalFormulas();
        // Formula metadata is copied last, when every operand can be resolved: value types, sizes,
        // flags, variables and operand fields.
        this.convertFormulaInfos();
        // The v12 fields are invalidated and the definition refreshed only once, after every
        // command has been added.
        this.v12ReportDefinition.invalidateFields();
        this.v12ReportDefinition.refresh();
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report definition finished");
    }
    
    private void convertReportPartBookmarks() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report definition's report part bookmark started.");
        // The bookmark attributes set on the v13 definition are collected and applied with one
        // command, even when the set is empty, unlike convertGroupAreaPair, which skips an empty
        // set.
        final HashSet<FormattingAttribute> reportPartAttributes = new HashSet<FormattingAttribute>();
        this.collectFormattingAttributes(this.v13ReportDefinition.getReportPartBookmark(), ReportPartBookmarkEnum.values(), reportPartAttributes, ReportPartBookmark.propertyNames);
        final ReportCommand command = SetReportPartBookmarkCommand.create(this.v12Document, reportPartAttributes);
        this.v12Document.addCommand(command);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report definition's report part bookmark finished.");
    }
    
    private void convertMiscellaneousProperties() {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting miscellaneous properties started");
        // Copies the v13 definition's raw attribute map into the v12 definition with each
        // CrystalValue converted. After that come the grouping-on-server flag (through casts to
        // the concrete definition classes), the OEM marker and the save-with-report flags: data
        // access enabled, dirty and saved data.
        final Map attribs = this.convertAttributeValues(this.v13ReportDefinition._image());
        this.v12ReportDefinition.setProperties(attribs, false);
        ((com.jalrolor.reports.reportdefinition.ReportDefinition)this.v12ReportDefinition).setPerformGroupingOnServer(((com.dranetor.reports.reportdefinition.ReportDefinitionModel)this.v13ReportDefinition).getPerformGroupingOnServer());
        this.v12Document.setOEMReportMarker(this.v13Document.getOEMReportMarker());
        this.v12Document.updateSaveWithReportFlagsForConverter(this.v13Document.isDataAccessEnabled(), this.v13Document.isDirty(), this.v13Document.hasSavedDataFlag());
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting miscellaneous properties finished");
    }
    
    private void convertDocumentHistory() {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting Document History started");
        final DocHistory srcDocHistory = this.v13Document.getDocHistory();
        // The history is rebuilt group by group and item by item, keeping the v13 order, and
        // installed with setHistory rather than a command.
        final com.jalrolor.reports.reportdefinition.DocHistory newDocHistory = new com.jalrolor.reports.reportdefinition.DocHistory();
        final List srcGrpList = srcDocHistory.getGroups();
        for (int grpcount = srcGrpList.size(), i = 0; i < grpcount; ++i) {
            final DocHistoryGroup srcGrp = (DocHistoryGroup)srcGrpList.get(i);
            final com.jalrolor.reports.reportdefinition.DocHistoryGroup newGrp = new com.jalrolor.reports.reportdefinition.DocHistoryGroup();
            final List srcItemList = srcGrp.getItems();
            for (int itemcount = srcItemList.size(), j = 0; j < itemcount; ++j) {
                final DocHistoryItem srcItem = (DocHistoryItem)srcItemList.get(j);
                newGrp.addItem(new com.jalrolor.reports.reportdefinition.DocHistoryItem(srcItem.getName(), srcItem.getValue()));
            }
            newDocHistory.addGroup(newGrp);
        }
        this.v12Document.setHistory(newDocHistory);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting Document History finished");
    }
    
    private Map<String, Object> convertAttributeValues(final Map<String, Object> v13Attribs) {
        // Returns a read-only copy. Values that are CrystalValue are converted to the v12 value
        // classes, any other value is put in unchanged, and an empty input gives an empty map.
        final Map v10Attribs = new HashMap();
        for (final Map.Entry<String, Object> entry : v13Attribs.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof CrystalValue) {
                val = (Object)V12PrimitivesBackward.convertCrystalValue((CrystalValue)val);
            }
            v10Attribs.put(entry.getKey(), val);
        }
        return (Map<String, Object>)Collections.unmodifiableMap((Map<?, ?>)v10Attribs);
    }
    
    private void convertGlobalVariables() {
        final FormulaVariableManager vm13 = this.v13Document.getFormulaClient().getGlobalVariableManager();
        final com.jalrolor.reports.formulas.FormulaVariableManager vm14 = this.v12Document.getFormulaClient().getGlobalVariableManager();
        // Adds each v13 global variable, in index order, to the v12 manager with its converted
        // scope and value type. A variable reported as not in use stops the whole conversion with
        // IllegalStateException instead of adding a message.
        for (int i = 0, count = vm13.getNVariables(); i < count; ++i) {
            final FormulaVariable var = vm13.getNthVariable(i);
            if (!var.isUsed()) {
                throw new IllegalStateException("Variable not in use");
            }
            vm14.addVariable(var.getName(), V12PrimitivesBackward.convertFormulaVariableScope(var.getScope()), V12PrimitivesBackward.convertFormulaValueType(var.getFormulaValueType()));
        }
    }
    
    /**
     * Runs only when isRoot() holds. Otherwise the v12 document keeps its current printer.
     */
    private void convertPrinterSettings() throws Exception {
        if (!this.v12Document.isRoot()) {
            return;
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting printer settings started");
        final Printer v13PrinterSettings = this.v13ReportDefinition.getPrinter();
        // cloneSettings may return null. In that case printerSettings stays null and is passed to
        // the printer factory as null.
        final PrinterSettings v13PrinterSettings2 = v13PrinterSettings.cloneSettings();
        com.jalrolor.reports.common.PrinterSettings printerSettings = null;
        if (v13PrinterSettings2 != null) {
            printerSettings = com.jalrolor.reports.common.PrinterSettings.create();
            printerSettings.fromMap(v13PrinterSettings2.toMap());
        }
        com.jalrolor.reports.common.Printer newPrinterSettings;
        // For the "DISPLAY" driver the printer is built from the settings alone. Any other driver
        // builds it from printer name, driver name and port, plus the settings.
        if ("DISPLAY".equals(v13PrinterSettings.getDriverName())) {
            newPrinterSettings = com.jalrolor.reports.common.Printer.createPrinterFromSettings(printerSettings);
        }
        else {
            newPrinterSettings = com.jalrolor.reports.common.Printer.createPrinterByName(v13PrinterSettings.getPrinterName(), v13PrinterSettings.getDriverName(), v13PrinterSettings.getPortName(), printerSettings, true);
        }
        final Command command = ChangePrinterCommand.createCommand(this.v12Document, newPrinterSettings);
        this.v12Document.addCommand(command);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting printer settings finished");
    }
    
    private void convertPageSettings() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting page settings started");
        final Margins v13Margins = this.v13ReportDefinition.getMargins();
        // The v12 Margins constructor takes the values in the order left, right, top, bottom. They
        // are applied together with the auto-update flag in one SetPageMarginCommand.
        final com.jalrolor.reports.reportdefinition.Margins v12Margins = new com.jalrolor.reports.reportdefinition.Margins(v13Margins.getLeft(), v13Margins.getRight(), v13Margins.getTop(), v13Margins.getBottom());
        final Command command = SetPageMarginCommand.create(this.v12Document, v12Margins, this.v13ReportDefinition.isMarginsAutoUpdate());
        this.v12Document.addCommand(command);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting page settings finished");
    }
    
    // Adds the prompting object to the v12 prompt manager directly (the manager's addPrompt, despite
    // this method's name); no command is produced.
    private Command removePromptingObject(final IPromptID deletedNetworkId) {
        try {
            // A CRPromptingException from the manager is rethrown unchecked as
            // IllegalStateException, which convertLovs catches and turns into a message. The
            // document is marked modified only after a successful add.
            this.v12PromptManager.addPrompt(deletedNetworkId);
        }
        catch (CRPromptingException ex) {
            throw new IllegalStateException(ex);
        }
        this.v12Document.setModifiedFlag(true);
        return null;
    }
    
    /**
     * Adds to the v12 prompt manager every LOV data source and network that the v13 prompting
     * model lists. A failure on one object adds a message and the loop goes on. A
     * CancellationException is always rethrown.
     */
    private void convertLovs() throws CrystalException {
        // The prompting converter works from the v13 prompt manager and document, and it supplies
        // the lists. All data sources are handled before any network.
        final V12PromptingBackwardConverter promptingconv = new V12PromptingBackwardConverter(this.v13PromptManager, this.v13Document);
        for (final ILOVDataSource lovds : promptingconv.getDataSources()) {
            try {
                this.v12Document.addCommand(this.removePromptingObject(lovds));
            }
            catch (Exception internalEx) {
                // Names in messages go through qualifiedName, so a failure inside a subreport
                // carries the subreport's name as its prefix.
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertLOVDS", this.qualifiedName(lovds.getName())));
                if (internalEx instanceof CancellationException) {
                    throw (CancellationException)internalEx;
                }
                continue;
            }
        }
        for (final ILOVNetwork lovn : promptingconv.getNetworks()) {
            try {
                this.v12Document.addCommand(this.removePromptingObject(lovn));
            }
            catch (Exception internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertLOVNet", this.qualifiedName(lovn.getName())));
                if (internalEx instanceof CancellationException) {
                    throw (CancellationException)internalEx;
                }
                continue;
            }
        }
    }
    
    private ConvertDateTimeType convertDateTimeType(final com.torvevia.reports.dpom.processingplan.ConvertDateTimeType v13Type) {
        // Codes 0, 1 and 2 map to NONE, DATE_ONLY and TIME_ONLY. Any other code throws
        // IllegalArgumentException, which convertReportOptions does not catch, so it leaves that
        // step.
        switch (v13Type.getCode()) {
            case 0: {
                return ConvertDateTimeType.NONE;
            }
            case 1: {
                return ConvertDateTimeType.DATE_ONLY;
            }
            case 2: {
                return ConvertDateTimeType.TIME_ONLY;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    private void convertReportOptions() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report options started");
        final ReportOptions reportOptions = this.v13ReportDefinition.getReportOptions();
        // Every v13 option is written into a description built for the v12 definition, and the
        // whole set is applied by one SetReportOptionsCommand.
        final ReportOptionsDescription reportOptionsDescription = new ReportOptionsDescription(this.v12ReportDefinition);
        reportOptionsDescription.setUseIndexForSpeed(reportOptions.getUseIndexForSpeed());
        reportOptionsDescription.setConvertDateTimeType(this.convertDateTimeType(reportOptions.getConvertDateTimeType()));
        reportOptionsDescription.setConvertDatabaseNullToDefault(reportOptions.getConvertDatabaseNullToDefault());
        reportOptionsDescription.setDebugMode(reportOptions.getDebugMode());
        // The zoom mode is carried as a raw value and mapped back through ZoomMode.fromValue.
        reportOptionsDescription.setZoomMode(ReportOptionsDescription.ZoomMode.fromValue(reportOptions.getZoomMode()));
        reportOptionsDescription.setCaseSensitiveStrings(reportOptions.getCaseSensitiveStrings());
        reportOptionsDescription.setAutoArrangeLines(reportOptions.getAutoArrangeLines());
        reportOptionsDescription.setCreateGroupTree(reportOptions.getCreateGroupTree());
        reportOptionsDescription.setCartesianProduct(reportOptions.getCartesianProduct());
        reportOptionsDescription.setDoAsyncQuery(reportOptions.getDoAsyncQuery());
        reportOptionsDescription.setSelectDistinctRecords(reportOptions.getSelectDistinctRecords());
        reportOptionsDescription.setBrowseDistinctRecords(reportOptions.getBrowseDistinctRecords());
        reportOptionsDescription.setVerifyOnFirstRefresh(reportOptions.getVerifyOnFirstRefresh());
        reportOptionsDescription.setConvertOtherNullsToDefault(reportOptions.getConvertOtherNullsToDefault());
        reportOptionsDescription.setVerifyStoredProceduresOnFirstRefresh(reportOptions.getVerifyStoredProceduresOnFirstRefresh());
        reportOptionsDescription.setMaintainPre9Behaviour(reportOptions.getMaintainPre9Behaviour());
        reportOptionsDescription.setIncludeDiscardedOthersInSummaryCalculation(reportOptions.getIncludeDiscardedOthersInSummaryCalculation());
        reportOptionsDescription.setEnableHorizontalFormatting(reportOptions.getEnableHorizontalFormatting());
        reportOptionsDescription.setRespectKeepGroupTogetherOnFirstPage(reportOptions.getRespectKeepGroupTogetherOnFirstPage());
        // This flag comes from the v13 definition itself, not from its ReportOptions object.
        reportOptionsDescription.setShowAllHeadersOnDrillDown(this.v13ReportDefinition.getShowAllHeaders());
        final ReportCommand command = SetReportOptionsCommand.create(this.v12Document, reportOptionsDescription);
        this.v12Document.addCommand(command);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report options finished");
    }
    
    private void convertMultiColumnInfo() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting multi column info started");
        final MultiColumnInfo v13MultiColumnInfo = this.v13ReportDefinition.getMultiColumnInfo();
        // Label type and part number, detail width and height, both gaps, the converted printing
        // direction and the group formatting flag go into a new v12 info, which is applied with
        // one command.
        final com.jalrolor.reports.reportdefinition.MultiColumnInfo v12MultiColumnInfo = new com.jalrolor.reports.reportdefinition.MultiColumnInfo(v13MultiColumnInfo.getLabelType(), v13MultiColumnInfo.getLabelPartNumber(), v13MultiColumnInfo.getDetailWidth(), v13MultiColumnInfo.getDetailHeight(), v13MultiColumnInfo.getHorizontalGap(), v13MultiColumnInfo.getVerticalGap(), V12PrimitivesBackward.convertDetailPrintingDirection(v13MultiColumnInfo.getDirection()), v13MultiColumnInfo.isFormatGroupsWithMultipleColumns());
        final SetMultiColumnInfoCommand command = SetMultiColumnInfoCommand.create(this.v12Document, v12MultiColumnInfo);
        this.v12Document.addCommand(command);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting multi column info finished");
    }
    
    private void convertReportKind() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting Report Kind started");
        // The converted report kind is applied with ChangeReportKindCommand.
        final ReportCommand command = ChangeReportKindCommand.createCommand(this.v12Document, V12PrimitivesBackward.convertReportKind(this.v13ReportDefinition.getReportKind()));
        this.v12Document.addCommand(command);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting Report Kind finished");
    }
    
    private void addRecordSort(final InteractiveSortManager.InteractiveSortObject sortObject) throws Exception {
        // Each of these three helpers adds one command built from the sort object's name and
        // index. The assert checks that the dispatcher in convertInteractiveSorts picked the
        // helper for the matching sort type.
        assert sortObject.getSortType() == InteractiveSortManager.SortType.recordSort;
        final Command command = AddInteractiveRecordSortCommand.create(this.v12Document, sortObject.getName(), sortObject.getIndex());
        this.v12Document.addCommand(command);
    }
    
    private void addGroupSummarySort(final InteractiveSortManager.InteractiveSortObject sortObject) throws Exception {
        assert sortObject.getSortType() == InteractiveSortManager.SortType.groupSummarySort;
        final Command command = AddInteractiveGroupSummarySortCommand.create(this.v12Document, sortObject.getName(), sortObject.getIndex());
        this.v12Document.addCommand(command);
    }
    
    private void addGroupConditionSort(final InteractiveSortManager.InteractiveSortObject sortObject) throws Exception {
        assert sortObject.getSortType() == InteractiveSortManager.SortType.groupConditionSort;
        final Command command = AddInteractiveGroupConditionSortCommand.create(this.v12Document, sortObject.getName(), sortObject.getIndex());
        this.v12Document.addCommand(command);
    }
    
    /**
     * reconcileSorts() is called before hasSortControls() is checked, so the manager's state is refreshed before the sorts
     * are listed. An unknown sort type throws IllegalStateException.
     */
    private void convertInteractiveSorts() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting interactive sorts started");
        final InteractiveSortManager pim = this.v13ReportDefinition.getInteractiveSortManager();
        pim.reconcileSorts();
        if (pim.hasSortControls()) {
            // Sorts are added in the order getSortObjects() returns them. Without sort controls,
            // no command is added.
            for (final InteractiveSortManager.InteractiveSortObject sortObject : pim.getSortObjects()) {
                switch (sortObject.getSortType()) {
                    case recordSort: {
                        this.addRecordSort(sortObject);
                        continue;
                    }
                    case groupConditionSort: {
                        this.addGroupConditionSort(sortObject);
                        continue;
                    }
                    case groupSummarySort: {
                        this.addGroupSummarySort(sortObject);
                        continue;
                    }
                    default: {
                        throw new IllegalStateException();
                    }
                }
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting interactive sorts finished");
    }
    
    private void convertXsltInfo() {
        final XsltInfo srcinfo = this.v13ReportDefinition.getXsltInfo();
        // Without v13 XSLT info the v12 definition is left as it is. Otherwise every item is
        // copied in order, and the flags are taken from the v13 version.
        if (srcinfo != null) {
            final com.jalrolor.reports.reportdefinition.XsltInfo xinf = new com.jalrolor.reports.reportdefinition.XsltInfo(false);
            for (final XsltInfo.XsltItem item : srcinfo.getItems()) {
                xinf.addItem(new com.jalrolor.reports.reportdefinition.XsltInfo.XsltItem(item.getName(), item.getCategory(), item.getDescription(), item.getFormatId(), item.isEnabled(), item.getExtension()));
            }
            xinf.setFlags(srcinfo.getVersion());
            this.v12ReportDefinition.setXsltInfo(xinf);
        }
    }
    
    /**
     * Database fields already exist in v12 through the data-interface conversion. Only the value
     * type is brought into line, and a length is set when Utils.getValueSize gives a positive
     * value for the new type.
     */
    private void convertDatabaseFields() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting database fields started");
        for (int i = 0, count = this.v13FieldManager.getFieldCount(); i < count; ++i) {
            final FieldDefinition v13Field = this.v13FieldManager.getDatabaseFieldAt(i);
            // resolveFieldDefinition maps the field as a side effect, and it throws when a
            // database field has no v12 counterpart, which ends the step.
            final com.jalrolor.reports.reportdefinition.FieldDefinition emptyField = this.resolveFieldDefinition(v13Field);
            final ValueType v12VT = V12PrimitivesBackward.convertValueType(v13Field.getValueType());
            // Example: a field whose v12 type differs from the converted v13 type gets the new
            // type. Its size changes only when Utils.getValueSize returns a positive value for
            // that type; otherwise the old size stays.
            if (emptyField.getValueType() != v12VT) {
                emptyField.setValueType(v12VT);
                final int newLen = Utils.getValueSize(v12VT);
                if (newLen > 0) {
                    emptyField.setSize(newLen);
                }
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting database fields finished");
    }
    
    /**
     * When a custom function fails to convert, a message is added and, when the lookup finds no
     * v12 function, it is skipped.
     */
    private void convertCustomFunctions() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting custom functions started");
        for (final CustomFunctionFieldDefinition v13CustomFunDef : this.v13FieldManager.getCustomFunctionFields()) {
            Command command = null;
            try {
                // The v12 function is created from the name, the plain text and the converted
                // syntax. An exception here only adds a message.
                command = NewCustomFunctionCommand.create(this.v12Document, v13CustomFunDef.getName(), v13CustomFunDef.getPlainText(), V12PrimitivesBackward.convertFormulaInfoSyntax(v13CustomFunDef.getFormulaSyntax()));
            }
            catch (Exception internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertCustFunc", v13CustomFunDef.getName()));
            }
            if (command != null) {
                this.v12Document.addCommand(command);
            }
            // The lookup by name runs whether or not the command was made, so a function that
            // already exists in v12 is still mapped after a failed command.
            final com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition field = this.v12FieldManager.findCustomFunctionField(v13CustomFunDef.getName());
            if (field == null) {
                continue;
            }
            this.mapFieldDefinition((FieldDefinition)v13CustomFunDef, (com.jalrolor.reports.reportdefinition.FieldDefinition)field);
            // A function that does not compile in v13 only triggers a warning. Its properties are
            // still copied below.
            if (!FormulaService.isSuccessfullyCompiled(v13CustomFunDef, this.v13Document.getNullFormulaContext())) {
                this.converter.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(), "cannotCompileCustFuncBeforeBWConversion", v13CustomFunDef.getName()));
            }
            // Argument metadata is rebuilt by argument name, with each value copied in order. A
            // null v13 list leaves the v12 list empty.
            final List<com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition.ArgumentMetaData> metaDatas = new ArrayList<com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition.ArgumentMetaData>();
            final List<FormulaInfo.ArgumentMetaData> v13MetaDatas = v13CustomFunDef.getFormulaInfo().getArgumentMetaDataList();
            if (v13MetaDatas != null) {
                for (final FormulaInfo.ArgumentMetaData v13MetaData : v13MetaDatas) {
                    final com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition.ArgumentMetaData v12MetaData = new com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition.ArgumentMetaData(v13MetaData.getName());
                    for (final String v13Alias : v13MetaData.getValues()) {
                        v12MetaData.addValue(v13Alias);
                    }
                    metaDatas.add(v12MetaData);
                }
            }
            field.setHelpText(v13CustomFunDef.getFormulaInfo().getAuthor());
            field.setDescription(v13CustomFunDef.getFormulaInfo().getCategory());
            field.setDocumentation(v13CustomFunDef.getFormulaInfo().getHelpText());
            field.setAllowsNull(v13CustomFunDef.isVisible());
            field.setResultType(v13CustomFunDef.getReturnType());
            field.setDeterministic(v13CustomFunDef.isShared());
            field.setLinkId(v13CustomFunDef.getUri());
            field.setLibraryName(v13CustomFunDef.getFormulaInfo().getSynopsis());
            field.setVariadic(v13CustomFunDef.isEnabled());
            field.setArguments(metaDatas);
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting custom functions finished");
    }
    
    /**
     * Each database field must already be mapped. The assert checks the mapping and that the
     * qualified names match (a version-12 database field is named by its qualified name).
     */
    private Set<com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition> convertDatabaseFieldSet(final Set<DatabaseFieldDefinition> sqlFieldSet) {
        final Set<com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition> v12dfs = new HashSet<com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition>();
        for (final DatabaseFieldDefinition df : sqlFieldSet) {
            final com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition v12df = (com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition)this.fieldDefinitionMap.get(df);
            assert v12df != null && v12df.getName().equals(df.getQualifiedName());
            v12dfs.add(v12df);
        }
        return v12dfs;
    }
    
    private void convertSqlExpressionFields() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting SQL expression fields started");
        final int sqlCount = this.v13FieldManager.getSQLExpressionFieldCount();
        for (int i = 0; i < sqlCount; ++i) {
            final SQLExpressionFieldDefinition v13SqlExpr = this.v13FieldManager.getSQLExpressionFieldAt(i);
            NewSQLExpressionCommand command = null;
            try {
                final ValueType valueType = V12PrimitivesBackward.convertValueType(v13SqlExpr.getValueType());
                // bytesPerString is computed from the expression's base value type and its
                // declared data size.
                final int bytesPerString = V12PrimitivesBackward.getValueTypeSize(v13SqlExpr.getBaseValueType(), v13SqlExpr.getDataSize());
                // Converting the dependency set needs every database field already in
                // fieldDefinitionMap, which convertDatabaseFields provides.
                final Set<com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition> dbFields = this.convertDatabaseFieldSet(v13SqlExpr.getDependencies());
                command = NewSQLExpressionCommand.createWithType(this.v12Document, v13SqlExpr.getName(), v13SqlExpr.getSQLExpression(), valueType, bytesPerString, dbFields);
            }
            catch (Exception internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertSQLExpressionField", v13SqlExpr.getName()));
            }
            if (command != null) {
                this.v12Document.addCommand(command);
                // The new field is mapped only when its command was made. After a failure, later
                // references reach it only through resolveFieldDefinition.
                this.mapFieldDefinition(v13SqlExpr, this.v12FieldManager.findSQLExpressionField(v13SqlExpr.getName()));
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting SQL expression fields finished");
    }
    
    /**
     * Two passes. The first renames existing v12 DCP parameters to their v13 names, using the
     * description getParamName() as the lookup key. The second can then find every parameter by name.
     */
    private void convertParameters() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting parameters started");
        for (final ParameterFieldDefinition v3param : this.v13FieldManager.getParameterFields()) {
            final com.jalrolor.reports.reportdefinition.ParameterFieldDefinition v10param = this.v12FieldManager.findParameterField(v3param.getParamName());
            // Only database parameters whose current name differs from the v13 name are renamed.
            // Others keep their name, and a missing one is ignored.
            if (v10param != null && v10param.isDatabaseParameter() && !v10param.getName().equals(v3param.getName())) {
                final Command command = ChangeParameterNameCommand.createRenameCommand(this.v12Document, v10param.getName(), v3param.getName());
                this.v12Document.addCommand(command);
            }
        }
        for (final ParameterFieldDefinition v13Param : this.v13FieldManager.getParameterFields()) {
            Command command = null;
            if (V12ReportDefBackwardConverter.LOG.isDebugEnabled()) {
                V12ReportDefBackwardConverter.LOG.debug((Object)("Converting parameter: " + v13Param.getName()));
            }
            // The lookup by v13 name finds the parameters renamed in the first pass. A name that
            // is still not found leads to a new DCP parameter below.
            final com.jalrolor.reports.reportdefinition.ParameterFieldDefinition v10Param = this.v12FieldManager.getParameterFieldByName(v13Param.getName());
            // An existing v12 parameter is edited in place and its old LOV network is removed by
            // UUID. That UUID is read before the edit, since the edit may change getLovNetwork().
            if (v10Param != null) {
                assert v10Param.isDatabaseParameter();
                final UUID lovUUID = v10Param.getLovNetwork().getID();
                try {
                    // The edit passes the existing field id together with the v13 network UUID,
                    // prompt UUID and panel setting. A failure becomes a message, and the old
                    // network is still removed below.
                    command = EditDCPParameterCommand.create(this.v12Document, v10Param.getFieldID(), v13Param.getNetworkUUID(), v13Param.getPromptUUID(), V12PrimitivesBackward.convertShowOnViewerPanelType(v13Param.getShowOnViewerPanel()));
                }
                catch (Exception internalEx) {
                    this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertParam", v13Param.getName()));
                }
                if (command != null) {
                    this.v12Document.addCommand(command);
                }
                command = null;
                try {
                    // The old network is removed even when the edit above failed. Only a
                    // CancellationException from this step is rethrown.
                    command = RemovePromptingObjectCommand.create(this.v12Document, lovUUID);
                }
                catch (Exception internalEx) {
                    this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotRemoveOldLOVNetwork", this.qualifiedName(lovUUID.toString())));
                    if (internalEx instanceof CancellationException) {
                        throw (CancellationException)internalEx;
                    }
                }
                if (command != null) {
                    this.v12Document.addCommand(command);
                }
            }
            else {
                try {
                    // A parameter not yet in v12 is created as a DCP parameter. A failure only
                    // adds a message.
                    command = this.createDcpParameterCommand(v13Param);
                }
                catch (Exception internalEx) {
                    this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertParam", v13Param.getName()));
                }
                if (command != null) {
                    this.v12Document.addCommand(command);
                }
            }
            // The parameter is read again by name because either branch may have failed. A
            // parameter still missing is skipped and left unmapped.
            final com.jalrolor.reports.reportdefinition.ParameterFieldDefinition v12Param = this.v12FieldManager.getParameterFieldByName(v13Param.getName());
            if (v12Param == null) {
                continue;
            }
            // The field id is set (setFieldId) only when isDynamic() is false, so in that case the v12 default for that
            // property is kept.
            if (!v13Param.isDynamic()) {
                v12Param.setFieldId(v13Param.getFieldReference());
            }
            // The v12 parameter type is replaced only when the v13 value differs from the v12
            // code. Equal codes keep the existing v12 type object.
            if (v13Param.getParameterType().getValue() != v12Param.getParameterType().getCode()) {
                v12Param.setParameterType(V12PrimitivesBackward.convertParameterType(v13Param.getParameterType()));
            }
            v12Param.setVendorType(V12PrimitivesBackward.convertParameterVendorType(v13Param.getVendorType()));
            // With the preset flag set, the parameter is hidden from the viewer and takes its
            // value count option and discrete flag from the v13 length limit and select-first
            // values.
            if (v13Param.getPresetFlag()) {
                v12Param.setHiddenFromViewer(true);
                v12Param.setValueCountOption(v13Param.getLengthLimit());
                v12Param.setDiscreteFlagValue(v13Param.getSelectFirst());
            }
            // The pending URI comes from the prompting converter's view of the v13 parameter's
            // prompt information.
            v12Param.setPendingEnterpriseUri(V12PromptingBackwardConverter.convertParameterPromptInfo(v13Param));
            // Mapped last, after all properties are set, so later resolves return the finished v12
            // parameter.
            this.mapFieldDefinition(v13Param, v12Param);
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting parameters finished");
    }
    
    void mapFieldDefinition(final FieldDefinition v13FieldDef, final com.jalrolor.reports.reportdefinition.FieldDefinition v12FieldDef) {
        // Records one v13-to-v12 field pair by identity. Two nulls are ignored, which lets callers
        // pass optional formula pairs without checking them. A pair with just one null throws
        // IllegalArgumentException, and a second call for the same v13 field replaces the earlier
        // entry.
        if (v12FieldDef == null && v13FieldDef == null) {
            return;
        }
        if ((v13FieldDef == null && v12FieldDef != null) || (v12FieldDef != null && v13FieldDef == null)) {
            throw new IllegalArgumentException();
        }
        this.fieldDefinitionMap.put(v13FieldDef, v12FieldDef);
    }
    
    /**
     * Picks the NewParameterCommand overload by the getCode() code of the v12 value type. Numeric
     * bounds pass through convertNumericValue, so an out-of-range bound becomes null. The argument
     * lists for codes 9, 10 and 15 differ in the order of allowsDiscreteValues() and allowsDiscreteAndRange().
     */
    Command createParameterCommand(final ParameterFieldDefinition v13Param) throws InvalidArgumentException {
        final com.dranetor.reports.common.value.ValueType valueType = v13Param.getBaseValueType();
        final ValueType valueType2 = V12PrimitivesBackward.convertValueType(valueType);
        final com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType = V12PrimitivesBackward.convertShowOnViewerPanelType(v13Param.getShowOnViewerPanel());
        // The static value list is built for every parameter, even the nullable ones that do not
        // use it. Each static value is converted and added with its description, in index order.
        final PromptValueDataList valueList = new PromptValueDataList(valueType2);
        for (int count = v13Param.getValueCount(), i = 0; i < count; ++i) {
            valueList.addValue(V12PrimitivesBackward.convertCrystalValue(v13Param.getStaticValue(i)), v13Param.getStaticDescription(i));
        }
        // Nullable parameters take the typed form, with just the name, the prompt's default text
        // and the value type, so the switch below is not reached.
        if (v13Param.isNullable()) {
            return NewParameterCommand.createTypedParameter(this.v12Document, v13Param.getName(), v13Param.getPrompt().getDefaultPromptText(), valueType2);
        }
        switch (valueType2.getCode()) {
            // Codes 6 and 7 take numeric bounds through convertNumericValue. A bound past its
            // limit is passed as null, meaning no bound.
            case 6: {
                return NewParameterCommand.createNumberParameter(this.v12Document, v13Param.getName(), v13Param.getDefaultPromptText(), v13Param.disallowsCustomValues(), v13Param.allowsMultipleValues(), v13Param.allowsDiscreteValues(), v13Param.allowsRangeValues(), v13Param.allowsDiscreteAndRange(), v13Param.getFieldReference(), valueList, (NumberValue)this.convertNumericValue(v13Param.getMinNumeric()), (NumberValue)this.convertNumericValue(v13Param.getMaxNumeric()), V12PrimitivesBackward.convertSortMethod(v13Param.getSortMethod()), v13Param.hasDefaultSortIndex(), v13Param.isLOVValueHidden(), showOnViewerPanelType);
            }
            case 7: {
                return NewParameterCommand.createCurrencyParameter(this.v12Document, v13Param.getName(), v13Param.getDefaultPromptText(), v13Param.disallowsCustomValues(), v13Param.allowsMultipleValues(), v13Param.allowsDiscreteValues(), v13Param.allowsRangeValues(), v13Param.allowsDiscreteAndRange(), v13Param.getFieldReference(), valueList, (CurrencyValue)this.convertNumericValue(v13Param.getMinNumeric()), (CurrencyValue)this.convertNumericValue(v13Param.getMaxNumeric()), V12PrimitivesBackward.convertSortMethod(v13Param.getSortMethod()), v13Param.hasDefaultSortIndex(), v13Param.isLOVValueHidden(), showOnViewerPanelType);
            }
            case 8: {
                // Code 8 takes the description as prompt text, plus the preset flag, length limit
                // and select-first values, instead of bounds and sort settings.
                return NewParameterCommand.createGroupedParameter(this.v12Document, v13Param.getName(), v13Param.getDescription(), v13Param.getPresetFlag(), v13Param.getLengthLimit(), v13Param.getSelectFirst(), valueList, v13Param.isLOVValueHidden(), showOnViewerPanelType);
            }
            case 9: {
                return NewParameterCommand.createDateParameter(this.v12Document, v13Param.getName(), v13Param.getDefaultPromptText(), v13Param.disallowsCustomValues(), v13Param.allowsMultipleValues(), v13Param.allowsDiscreteValues(), v13Param.allowsRangeValues(), v13Param.allowsDiscreteAndRange(), v13Param.getFieldReference(), valueList, (DateValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13Param.getMinDate()), (DateValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13Param.getMaxDate()), V12PrimitivesBackward.convertSortMethod(v13Param.getSortMethod()), v13Param.hasDefaultSortIndex(), v13Param.isLOVValueHidden(), showOnViewerPanelType);
            }
            case 10: {
                return NewParameterCommand.createTimeParameter(this.v12Document, v13Param.getName(), v13Param.getDefaultPromptText(), v13Param.disallowsCustomValues(), v13Param.allowsMultipleValues(), v13Param.allowsDiscreteAndRange(), v13Param.allowsRangeValues(), v13Param.allowsDiscreteValues(), v13Param.getFieldReference(), valueList, (TimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13Param.getMinTime()), (TimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13Param.getMaxTime()), V12PrimitivesBackward.convertSortMethod(v13Param.getSortMethod()), v13Param.hasDefaultSortIndex(), v13Param.isLOVValueHidden(), showOnViewerPanelType);
            }
            case 15: {
                return NewParameterCommand.createDateTimeParameter(this.v12Document, v13Param.getName(), v13Param.getDefaultPromptText(), v13Param.disallowsCustomValues(), v13Param.allowsMultipleValues(), v13Param.allowsDiscreteValues(), v13Param.allowsRangeValues(), v13Param.allowsDiscreteAndRange(), v13Param.getFieldReference(), valueList, (DateTimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13Param.getMinDateTime()), (DateTimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13Param.getMaxDateTime()), V12PrimitivesBackward.convertSortMethod(v13Param.getSortMethod()), v13Param.hasDefaultSortIndex(), v13Param.isLOVValueHidden(), showOnViewerPanelType);
            }
            case 11: {
                final String description = v13Param.getEditMask();
                // Example: an edit mask "999" gives a masked parameter. An empty mask with min 5
                // and no max gives a validated number parameter. An empty mask with neither bound
                // also gives a masked parameter, with the empty mask.
                if ((description != null && description.length() > 0) || (v13Param.getMinNumeric() == null && v13Param.getMaxNumeric() == null)) {
                    return NewParameterCommand.createMaskedParameter(this.v12Document, v13Param.getName(), v13Param.getDefaultPromptText(), v13Param.disallowsCustomValues(), v13Param.allowsMultipleValues(), v13Param.allowsDiscreteValues(), v13Param.allowsRangeValues(), v13Param.allowsDiscreteAndRange(), v13Param.getFieldReference(), valueList, description, V12PrimitivesBackward.convertSortMethod(v13Param.getSortMethod()), v13Param.hasDefaultSortIndex(), v13Param.isLOVValueHidden(), showOnViewerPanelType);
                }
                return NewParameterCommand.createValidatedNumberParameter(this.v12Document, v13Param.getName(), v13Param.getDefaultPromptText(), v13Param.disallowsCustomValues(), v13Param.allowsMultipleValues(), v13Param.allowsDiscreteValues(), v13Param.allowsRangeValues(), v13Param.allowsDiscreteAndRange(), v13Param.getFieldReference(), valueList, (NumberValue)this.convertNumericValue(v13Param.getMinNumeric()), (NumberValue)this.convertNumericValue(v13Param.getMaxNumeric()), V12PrimitivesBackward.convertSortMethod(v13Param.getSortMethod()), v13Param.hasDefaultSortIndex(), v13Param.isLOVValueHidden(), showOnViewerPanelType);
            }
            default: {
                // The message shows the v13 base value type, not the converted v12 code that the
                // switch tested.
                throw new UnsupportedOperationException("Parameter value type not recognized " + valueType.value());
            }
        }
    }
    
    private Command createDcpParameterCommand(final ParameterFieldDefinition v13Param) throws CrystalException {
        // A DCP parameter is built from the v13 name, with getParamName() as its description, the
        // UUIDs of its LOV network and prompt, and the panel setting. isNullable() is passed as
        // the synchronized flag.
        final String name = v13Param.getName();
        final String description = v13Param.getParamName();
        final UUID lovid = v13Param.getLOVNetwork().getUUID();
        final UUID dcpid = v13Param.getPrompt().getUUID();
        final boolean isSynchronized = v13Param.isNullable();
        final com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType = V12PrimitivesBackward.convertShowOnViewerPanelType(v13Param.getShowOnViewerPanel());
        return NewDCPParameterCommand.create(this.v12Document, name, description, isSynchronized, lovid, dcpid, showOnViewerPanelType);
    }
    
    // Values whose magnitude exceeds the v12 limit are dropped.
    private NumericValue convertNumericValue(final com.dranetor.reports.common.value.NumericValue srcVal) {
        if (srcVal == null) {
            return null;
        }
        final NumericValue newVal = (NumericValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)srcVal);
        // The check uses the absolute value, so -4.0E38 returns null just like 4.0E38, while
        // 1.0E38 is kept. A null input returns null before any conversion.
        if (Math.abs(newVal.getDouble()) > 3.3687952317214356E38) {
            return null;
        }
        return newVal;
    }
    
    private void insertGroupAreaPair(final IGroupRegion v13GroupRegion, final int v13Pos) throws Exception {
        final IGroupOptions v13GroupOptions = v13GroupRegion.getGroupOptions();
        // The new group is inserted at v13Pos with the resolved condition field and converted sort
        // direction. newLen stays 0 when the field resolves to null; otherwise it is what
        // validateGroupCondition gives for the condition and the field's base value type.
        com.jalrolor.reports.reportdefinition.FieldDefinition v12FieldDef = this.resolveFieldDefinition(v13GroupOptions.getConditionField());
        final SortDirection v12SortDir = V12PrimitivesBackward.convertSortDirection(v13GroupOptions.getSortDirection());
        int newLen = 0;
        if (v12FieldDef != null) {
            newLen = V12PrimitivesBackward.validateGroupCondition(v13GroupOptions.getGroupCondition(), v12FieldDef.getBaseValueType());
        }
        final Command command = InsertGroupAreaPairCommand.create(this.v12Document, v12FieldDef, v13Pos, newLen, v12SortDir, v13GroupRegion.isRepeatHeader(), v13GroupRegion.isKeepTogether(), false);
        this.v12Document.addCommand(command);
    }
    
    private void deleteSection(final Area area, final int sectionPos) throws Exception {
        // The section at sectionPos is deleted by its section code. The assert requires that index
        // to exist in the area.
        assert area.getSections().size() > sectionPos;
        final com.jalrolor.reports.reportdefinition.Section section = area.getSection(sectionPos);
        final Command command = DeleteSectionCommand.create(this.v12Document, section.getSectionCode());
        this.v12Document.addCommand(command);
    }
    
    private void insertSections(final com.dranetor.reports.reportdefinition.Area srcArea, final Area destArea) throws Exception {
        // The loop starts at 1. Given the one section the v12 area starts with, a source area of 3
        // sections gains v12 sections at positions 1 and 2, and a one-section area gains none. The
        // section counts then match, which copyAreaObjects and copyAreaObjectsAndReportObjects
        // need when they read getSection(i).
        for (int count = srcArea.getSections().size(), i = 1; i < count; ++i) {
            final Command command = InsertSectionCommand.create(this.v12Document, destArea, i);
            this.v12Document.addCommand(command);
        }
    }
    
    private void convertGroupAreaPairs() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting group area pairs started");
        int v13NewPos = 0;
        // Groups are inserted first, in v13 order, at positions 0, 1, 2 and so on. The section
        // pass below can then find each group pair by kind and index.
        for (final AreaPair.GroupAreaPair ap : ReportHelper.getGroupAreaPairs(this.v13ReportDefinition)) {
            this.insertGroupAreaPair(ap, v13NewPos);
            ++v13NewPos;
        }
        for (final AreaPair ap2 : this.v13ReportDefinition.getAreaPairs()) {
            // In a non-root document, page area pairs are skipped, in this pass and in every later
            // pass over area pairs.
            if (!this.v12Document.isRoot() && ap2.getAreaPairCode().isPage()) {
                continue;
            }
            final AreaPairCode code = V12PrimitivesBackward.convertAreaPairCode(ap2.getAreaPairCode());
            // The pair is found by converted kind and index, so each converted code must exist in
            // v12 once the group inserts above have run.
            final com.jalrolor.reports.reportdefinition.AreaPair v12Ap = this.v12ReportDefinition.getAreaPair(code.getKind(), code.getIndex());
            if (ap2.getAreaPairCode().isDetail()) {
                // Detail pairs only get sections for the top area, from the primary area; other
                // pairs fill top and bottom from primary and secondary.
                this.insertSections(ap2.getPrimaryArea(), v12Ap.getTopArea());
            }
            else {
                // When isRoot() is false and getAreaPairCode().isReport() holds, each area is
                // expected to hold two sections. The second one is deleted before the source
                // sections are added, so the count is not one too high.
                if (!this.v12Document.isRoot() && ap2.getAreaPairCode().isReport()) {
                    final Area v12HeaderArea = v12Ap.getTopArea();
                    assert v12HeaderArea.getSectionCount() == 2;
                    this.deleteSection(v12HeaderArea, 1);
                    final Area v12FooterArea = v12Ap.getBottomArea();
                    assert v12FooterArea.getSectionCount() == 2;
                    this.deleteSection(v12FooterArea, 1);
                }
                this.insertSections(ap2.getPrimaryArea(), v12Ap.getTopArea());
                this.insertSections(ap2.getSecondaryArea(), v12Ap.getBottomArea());
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting group area pairs finished");
    }
    
    /**
     * Only summaries of kind AREA_PAIR_KIND are resolved here, which maps them ahead of later
     * lookups. Other summaries are resolved on demand.
     */
    private void convertSummaries() {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting summaries started");
        for (int i = 0, count = this.v13FieldManager.getSummaryFieldCount(); i < count; ++i) {
            final SummaryFieldDefinition v13SummaryFieldDef = this.v13FieldManager.getSummaryFieldAt(i);
            if (v13SummaryFieldDef.getSummaryKind() == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND) {
                this.resolveFieldDefinition(v13SummaryFieldDef);
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting summaries finished");
    }
    
    /**
     * A horizontal ruler is created only when the v13 document has one. The document's guidelines
     * are then attached to the v12 ruler from getRulerHorizontal().
     */
    private void convertVerticalGuidelines() {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting vertical guidelines starting");
        if (null != this.v13ReportDefinition.getHorizontalRuler()) {
            // The new ruler replaces whatever horizontal ruler the v12 definition held before.
            final RulerDefinition.Horizontal newHorzRulerDefinition = RulerDefinition.Horizontal.newHorizontal(this.v12ReportDefinition);
            this.v12ReportDefinition.setRulerHorizontal(newHorzRulerDefinition);
        }
        final List v13DocumentGuidelineList = this.v13ReportDefinition.getGuidelines();
        if (!v13DocumentGuidelineList.isEmpty()) {
            // Document-level guidelines attach to the v12 horizontal ruler, whether it was created
            // just above or was already there.
            this.convertGuidelines(v13DocumentGuidelineList, this.v12ReportDefinition.getRulerHorizontal());
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting vertical guidelines finishing");
    }
    
    private void convertHorizontalGuidelines(final Section v13Section, final com.jalrolor.reports.reportdefinition.Section v12Section) {
        V12ReportDefBackwardConverter.LOG.debug((Object)("Converting horizontal guidelines starting for section=[" + v13Section.getName() + "]"));
        // A vertical ruler is created on the v12 section only when the v13 section has one. The
        // guidelines then attach to whatever vertical ruler the v12 section holds. This runs after
        // the section's objects are converted, so their mappings exist for the connections.
        if (null != v13Section.getVerticalRuler()) {
            final RulerDefinition.Vertical newVerticalRulerDefinition = RulerDefinition.Vertical.newVertical(v12Section);
            v12Section.setVerticalRuler(newVerticalRulerDefinition);
        }
        final List v13SectionGuidelineList = v13Section.getGuidelines();
        if (!v13SectionGuidelineList.isEmpty()) {
            this.convertGuidelines(v13SectionGuidelineList, v12Section.getVerticalRuler());
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)("Converting horizontal guidelines finishing for section=[" + v13Section.getName() + "]"));
    }
    
    private void convertGuidelines(final List<Guideline> v13GuidelineList, final RulerDefinition v12RulerDefinition) {
        for (final Guideline v13Guideline : v13GuidelineList) {
            this.convertGuideline(v13Guideline, v12RulerDefinition);
        }
    }
    
    private void convertGuideline(final Guideline v13Guideline, final RulerDefinition v12RulerDefinition) {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting guideline starting");
        // The guideline is created on the given ruler at the v13 position. Each connection then
        // needs a v12 object from reportObjectMap, and the connection point, position and type are
        // copied.
        final com.jalrolor.reports.reportdefinition.Guideline v12Guideline = com.jalrolor.reports.reportdefinition.Guideline.create(v12RulerDefinition, v13Guideline.getPosition());
        for (final GuidelineConnection v13GuidelineConnection : v13Guideline.getConnections()) {
            final ReportObject v13ReportObject = v13GuidelineConnection.getReportObject();
            V12ReportDefBackwardConverter.LOG.debug((Object)("Converting guideline connection for report object=[" + v13ReportObject.getName() + "]"));
            final com.jalrolor.reports.reportdefinition.ReportObject v12ReportObject = this.findV12ReportObject(v13ReportObject);
            if (v12ReportObject != null) {
                com.jalrolor.reports.reportdefinition.GuidelineConnection.create(v12ReportObject, this.convertConnectionPoint(v13GuidelineConnection.getConnectionPoint()), v12Guideline, v13GuidelineConnection.getPosition(), v13GuidelineConnection.getType());
            }
            else {
                // A missing object only drops that connection. The guideline and its other
                // connections are kept.
                V12ReportDefBackwardConverter.LOG.error((Object)("Converting guideline, unable to find connected report Object " + v13ReportObject.getName()));
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting guideline finishing");
    }
    
    private Connection.ConnectionPoint convertConnectionPoint(final com.dranetor.reports.reportdefinition.Connection.ConnectionPoint point) {
        // The x and y kinds are converted separately and combined into one v12 connection point.
        return Connection.ConnectionPoint.of(V12PrimitivesBackward.convertXConnectionKind(point.getXKind()), V12PrimitivesBackward.convertYConnectionKind(point.getYKind()));
    }
    
    private void convertGroupAreaPair(final AreaPair.GroupAreaPair v13Pair, final com.jalrolor.reports.reportdefinition.AreaPair.GroupAreaPair v12Pair) throws Exception {
        final Set<FormattingAttribute> reportPartAttributes = new HashSet<FormattingAttribute>();
        this.collectFormattingAttributes(v13Pair.getGroupProperties(), GroupAreaPairPropertiesEnum.values(), reportPartAttributes, GroupAreaPairProperties.PROPERTY_NAMES);
        // Group-pair formatting is applied with one command, and only when at least one attribute
        // was collected.
        if (reportPartAttributes.size() > 0) {
            final Command command = SetGroupAreaPairPropertiesCommand.create(this.v12Document, v12Pair, reportPartAttributes);
            this.v12Document.addCommand(command);
        }
    }
    
    private void convertGroups() throws Exception {
        final List v12AreaPairs = this.v12ReportDefinition.getAreaPairs();
        for (final com.jalrolor.reports.reportdefinition.AreaPair v12ap : (List<com.jalrolor.reports.reportdefinition.AreaPair>)v12AreaPairs) {
            // The v13 pair is taken by the v12 pair's list index, so both lists must hold pairs in
            // the same order. Example: for the third v12 pair, indexOf gives 2, and v13 pair 2 is
            // used.
            final AreaPair v13ap = this.v13ReportDefinition.getAreaPairs().get(v12AreaPairs.indexOf(v12ap));
            if (!this.v12Document.isRoot() && v13ap.getAreaPairCode().isPage()) {
                continue;
            }
            // For groups: the options are converted and applied, the name alias is copied, the
            // formula fields are mapped and group-pair formatting is set. Only then are the area
            // and section properties copied below.
            if (v13ap instanceof IGroupRegion) {
                final IGroupRegion v13Group = (IGroupRegion)v13ap;
                final com.jalrolor.reports.reportdefinition.AreaPair.GroupAreaPair v12Group = (com.jalrolor.reports.reportdefinition.AreaPair.GroupAreaPair)v12ap;
                final IGroupOptions v13GroupOptions = v13Group.getGroupOptions();
                final GroupOptionsDescription v13GroupOptionDesc = this.convertGroupOptions(v13GroupOptions, v12Group.getGroupOptions());
                // The command carries the converted options along with the repeat-header and
                // keep-together flags and the v13 group level.
                final ReportCommand command = ChangeGroupOptionsCommand.create(this.v12Document, v13GroupOptionDesc, v13Group.isRepeatHeader(), v13Group.isKeepTogether(), v13Group.getGroupLevel());
                this.v12Document.addCommand(command);
                final com.jalrolor.reports.reportdefinition.IGroupOptions v12IGroupOption = v12Group.getGroupOptions();
                if (v13GroupOptions.getGroupNameField() != null) {
                    // Runs only when the v13 group has a name field. Its alias, or its name when
                    // there is no alias, becomes the v12 alias.
                    v12IGroupOption.getGroupNameField().setAlias(v13GroupOptions.getGroupNameField().getAliasOrName());
                }
                // Maps the group's formula fields, so later resolves of those v13 formulas return
                // the v12 objects the group options hold.
                this.copyGroupOptionsFields(v12IGroupOption, v13GroupOptions);
                this.convertGroupAreaPair((AreaPair.GroupAreaPair)v13ap, v12Group);
            }
            // Detail pairs copy only the primary area to the top area. Other pairs copy primary to
            // top and secondary to bottom.
            if (v13ap.getAreaPairCode().isDetail()) {
                this.copyAreaObjects(v13ap.getPrimaryArea(), v12ap.getTopArea());
            }
            else {
                this.copyAreaObjects(v13ap.getPrimaryArea(), v12ap.getTopArea());
                this.copyAreaObjects(v13ap.getSecondaryArea(), v12ap.getBottomArea());
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting group area pairs finished");
    }
    
    private void convertRunningTotals() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting running totals started");
        for (final RunningTotalFieldDefinition v13rt : this.v13FieldManager.getRunningTotalFields()) {
            if (V12ReportDefBackwardConverter.LOG.isDebugEnabled()) {
                V12ReportDefBackwardConverter.LOG.debug((Object)("Converting running total: " + v13rt.getName()));
            }
            Command v12Command = null;
            try {
                // Summarized field, second field and both conditions are resolved while the
                // command is built. Any of them can throw, and the exception becomes a message for
                // this running total.
                v12Command = NewRunningTotalCommand.createUnvalidatedRunningTotal(this.v12Document, v13rt.getName(), this.resolveFieldDefinition(v13rt.getSummarizedField()), V12PrimitivesBackward.convertSummaryOperation(v13rt.getOperation()), this.resolveFieldDefinition(v13rt.getSecondField()), v13rt.getOperationParameter(), this.convertRunningTotalCondition(v13rt.getStartCondition()), this.convertRunningTotalCondition(v13rt.getEndCondition()));
            }
            catch (Exception internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertRunningTotal", this.qualifiedName(v13rt.getName())));
                if (internalEx instanceof CancellationException) {
                    throw (CancellationException)internalEx;
                }
            }
            // Without a command, the running total is neither added nor mapped, and the loop goes
            // on.
            if (v12Command == null) {
                continue;
            }
            this.v12Document.addCommand(v12Command);
            // The new field is found by name after the command, and its condition formulas are
            // mapped to the v13 ones.
            final com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition v12rtfd = this.v12FieldManager.findRunningTotalField(v13rt.getName());
            assert v13rt != null;
            this.convertRunningTotalFormulas(v13rt, v12rtfd);
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting running totals finished");
    }
    
    /**
     * Maps condition kinds 0 to 3: none, field change, group change and formula. Any other kind
     * throws IllegalArgumentException. Kind 2 casts the area pair found for getGroupIndex() to a group pair.
     */
    private RunningTotalConditionProperty convertRunningTotalCondition(final RunningTotalCondition v13cond) throws InvalidArgumentException {
        switch (v13cond.getConditionType().getCode()) {
            case 0: {
                return RunningTotalConditionProperty.empty();
            }
            case 1: {
                return RunningTotalConditionProperty.ofField(this.resolveFieldDefinition(v13cond.getField()));
            }
            case 2: {
                // The v13 group index is used as a v12 group level, and the area pair found there
                // is cast to a group pair.
                final com.jalrolor.reports.reportdefinition.AreaPair.GroupAreaPair v12g = (com.jalrolor.reports.reportdefinition.AreaPair.GroupAreaPair)this.v12ReportDefinition.getAreaPairForLevel(v13cond.getGroupIndex());
                return RunningTotalConditionProperty.ofGroup(v12g);
            }
            case 3: {
                final FormulaFieldDefinition v13FormulaField = v13cond.getFormula();
                // A formula condition is copied as text, syntax and null treatment, not mapped.
                // convertRunningTotalFormulas maps it later through the finished running total.
                final FormulaDescription v12FormulaDescription = new FormulaDescription(v13FormulaField.getFormulaText(), V12PrimitivesBackward.convertFormulaInfoSyntax(v13FormulaField.getFormulaSyntax()), V12PrimitivesBackward.convertFormulaInfoNullTreatment(v13FormulaField.getNullTreatment()));
                return RunningTotalConditionProperty.ofFormula(v12FormulaDescription);
            }
            default: {
                throw new IllegalArgumentException("Unknown running total condition type");
            }
        }
    }
    
    /**
     * Maps the two condition formulas, from getEndCondition() and getStartCondition(), to the formulas that the v12 running
     * total owns.
     */
    private void convertRunningTotalFormulas(final RunningTotalFieldDefinition v13rtfd, final com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition v12rtfd) {
        // The end condition pairs with the v12 eval condition, and the start condition with the
        // reset condition. A condition without a formula is left unmapped.
        RunningTotalConditionFormula v13rtcf = v13rtfd.getEndCondition().getFormula();
        if (v13rtcf != null) {
            this.mapFieldDefinition((FieldDefinition)v13rtcf, (com.jalrolor.reports.reportdefinition.FieldDefinition)v12rtfd.getEvalCondition().getFormula());
        }
        v13rtcf = v13rtfd.getStartCondition().getFormula();
        if (v13rtcf != null) {
            this.mapFieldDefinition((FieldDefinition)v13rtcf, (com.jalrolor.reports.reportdefinition.FieldDefinition)v12rtfd.getResetCondition().getFormula());
        }
    }
    
    private void convertRecordSelectionFormula() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting record selection formula started");
        // The existing v12 record selection formula is changed in place through
        // convertFormulaField; no new formula is created.
        this.convertFormulaField(this.v13ReportDefinition.getRecordSelectionFormula(), this.v12ReportDefinition.getRecordSelectionFormula());
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting record selection formula finished");
    }
    
    private void convertSavedDataSelectionFormula() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting saved data selection formula started");
        // Same in-place change, for the saved data selection formula.
        this.convertFormulaField(this.v13ReportDefinition.getSavedDataSelectionFormula(), this.v12ReportDefinition.getSavedDataSelectionFormula());
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting saved data selection formula finished");
    }
    
    private void convertRecordSortFields() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting record sorting formula started");
        final List v13SortFields = this.v13ReportDefinition.getSortFields();
        // Record sort fields are set in one command, in v13 order. With no v13 sort fields, no
        // command is added and the v12 sort stays as it was.
        if (v13SortFields.size() > 0) {
            final List<com.jalrolor.reports.reportdefinition.SortField> v12SortFields = new ArrayList<com.jalrolor.reports.reportdefinition.SortField>();
            for (final SortField field : (List<SortField>)v13SortFields) {
                final com.jalrolor.reports.reportdefinition.FieldDefinition v12Field = this.resolveFieldDefinition(field.getField());
                final SortDirection v12SortDir = V12PrimitivesBackward.convertSortDirection(field.getSortDirection());
                v12SortFields.add(new com.jalrolor.reports.reportdefinition.SortField(v12Field, v12SortDir));
            }
            final ReportCommand command = ChangeSortFieldsCommand.setRecordSort(this.v12Document, v12SortFields);
            this.v12Document.addCommand(command);
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting record sorting formula finished");
    }
    
    private void convertGroupSortFields() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting group sorting formula started");
        // Same as convertRecordSortFields, but for group sorting, applied with setGroupSort.
        if (this.v13ReportDefinition.getGroupSortFields().size() > 0) {
            final List<com.jalrolor.reports.reportdefinition.SortField> v12SortFields = new ArrayList<com.jalrolor.reports.reportdefinition.SortField>();
            for (final SortField field : this.v13ReportDefinition.getGroupSortFields()) {
                final com.jalrolor.reports.reportdefinition.FieldDefinition v12Field = this.resolveFieldDefinition(field.getField());
                final SortDirection v12SortDir = V12PrimitivesBackward.convertSortDirection(field.getSortDirection());
                v12SortFields.add(new com.jalrolor.reports.reportdefinition.SortField(v12Field, v12SortDir));
            }
            final ReportCommand command = ChangeSortFieldsCommand.setGroupSort(this.v12Document, v12SortFields);
            this.v12Document.addCommand(command);
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting group sorting formula finished");
    }
    
    private void convertGroupSelectionFormula() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting group selection formula started");
        this.convertFormulaField(this.v13ReportDefinition.getGroupSelectionFormula(), this.v12ReportDefinition.getGroupSelectionFormula());
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting group selection formula finished");
    }
    
    void convertFormulaField(final FormulaFieldDefinition v13FormulaFieldDef, final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12FormulaFieldDef) throws Exception {
        final String v13FormulaForm = v13FormulaFieldDef.getFormulaText();
        final com.jalrolor.reports.formulas.FormulaInfo.Syntax v12FormulaSyntax = V12PrimitivesBackward.convertFormulaInfoSyntax(v13FormulaFieldDef.getFormulaSyntax());
        final com.jalrolor.reports.formulas.FormulaInfo.NullTreatment v12NullTreatment = V12PrimitivesBackward.convertFormulaInfoNullTreatment(v13FormulaFieldDef.getNullTreatment());
        // Text, syntax and null treatment of an existing v12 formula are replaced through a
        // command. The value type is then set directly on the v12 object.
        final Command command = ChangeFormulaTextCommand.createForFormula(this.v12Document, v12FormulaFieldDef, v13FormulaForm, v12FormulaSyntax, v12NullTreatment);
        this.v12Document.addCommand(command);
        final FormulaValueType v12RetValType = V12PrimitivesBackward.convertFormulaValueType(v13FormulaFieldDef.getFormulaValueType());
        v12FormulaFieldDef.setValueType(v12RetValType);
        // Mapped only when the v13 formula has no mapping yet, so an earlier entry, for example
        // one made by resolveFieldDefinition, is kept.
        if (!this.fieldDefinitionMap.containsKey(v13FormulaFieldDef)) {
            this.mapFieldDefinition((FieldDefinition)v13FormulaFieldDef, (com.jalrolor.reports.reportdefinition.FieldDefinition)v12FormulaFieldDef);
        }
    }
    
    /**
     * For specified order, the v12 sort direction is specifiedOrder. A null range list is passed
     * on as null, and the unspecified-values type is set only when the converter returns one.
     */
    GroupOptionsDescription convertGroupOptions(final IGroupOptions v13GroupOptions, final com.jalrolor.reports.reportdefinition.IGroupOptions v12GroupOptions) throws Exception {
        final GroupOptionsDescription groupOptionsDescription = new GroupOptionsDescription(v12GroupOptions);
        // The converted direction is set first; for specified order it is set again below together
        // with the group name and ranges.
        groupOptionsDescription.setGroupSortDirection(V12PrimitivesBackward.convertSortDirection(v13GroupOptions.getSortDirection()));
        if (v13GroupOptions.getConditionField() != null) {
            groupOptionsDescription.setGroupField(this.resolveFieldDefinition(v13GroupOptions.getConditionField()));
        }
        // Without a condition field, the group field the description already holds is kept, and
        // the sort order is checked against that field's base value type.
        groupOptionsDescription.setSortOrder(V12PrimitivesBackward.validateGroupCondition(v13GroupOptions.getGroupCondition(), groupOptionsDescription.getGroupField().getBaseValueType()));
        final com.dranetor.reports.common.enums.SortDirection v13SortDir = v13GroupOptions.getSortDirection();
        if (v13SortDir == com.dranetor.reports.common.enums.SortDirection.specifiedOrder) {
            groupOptionsDescription.setGroupSortDirection(SortDirection.specifiedOrder);
            groupOptionsDescription.setGroupName(v13GroupOptions.getDescription());
            final ValueRangeList v13Ranges = v13GroupOptions.getValueRanges();
            // A null v13 range list clears the ranges. Otherwise the ranges are copied in order,
            // first into a list and then into a new v12 list.
            if (v13Ranges == null) {
                groupOptionsDescription.setValueRanges((com.jalrolor.reports.reportdefinition.IGroupOptions.ValueRangeList)null);
            }
            else {
                final List ranges = new LinkedList();
                for (final ValueRange v13ValueRange : v13Ranges.getValueRanges()) {
                    ranges.add(new com.jalrolor.reports.reportdefinition.IGroupOptions.ValueRange(v13ValueRange.getName(), v13ValueRange.getExpression()));
                }
                final com.jalrolor.reports.reportdefinition.IGroupOptions.UnspecifiedValuesType v12UnspecifiedGroupsType = V12PrimitivesBackward.convertUnspecifiedValuesType(v13Ranges.getUnspecifiedValuesType());
                final com.jalrolor.reports.reportdefinition.IGroupOptions.ValueRangeList newRangeList = new com.jalrolor.reports.reportdefinition.IGroupOptions.ValueRangeList();
                for (final com.jalrolor.reports.reportdefinition.IGroupOptions.ValueRange range : (List<com.jalrolor.reports.reportdefinition.IGroupOptions.ValueRange>)ranges) {
                    newRangeList.addValueRange(range);
                }
                if (v12UnspecifiedGroupsType != null) {
                    newRangeList.setUnspecifiedValuesType(v12UnspecifiedGroupsType);
                }
                groupOptionsDescription.setValueRanges(newRangeList);
            }
        }
        // Hierarchical grouping sets keep-in-order and takes the sort field and instance id from
        // the v13 sort and order fields. Without it, those keep the description's values.
        if (v13GroupOptions.isGroupHierarchically()) {
            groupOptionsDescription.setKeepInOrder(true);
            groupOptionsDescription.setSortField(this.resolveFieldDefinition(v13GroupOptions.getSortField()));
            groupOptionsDescription.setInstanceId(this.resolveFieldDefinition(v13GroupOptions.getOrderField()));
        }
        groupOptionsDescription.setNameFormat(V12PrimitivesBackward.convertGroupNameFormat(v13GroupOptions.getGroupNameFormat()));
        // Each of these formula descriptions is null when the v13 options have no such formula.
        groupOptionsDescription.setHeaderDescription(convertFormulaDescription(v13GroupOptions.getGroupNameFormulaField()));
        groupOptionsDescription.setSortDescription(convertFormulaDescription(v13GroupOptions.getFormulaField()));
        groupOptionsDescription.setConditionDescription(convertFormulaDescription(v13GroupOptions.getConditionalSortField()));
        final ITopNGroupInfo v13GroupInfo = v13GroupOptions.getTopNInfo();
        final ITopNGroupInfoAdapter v12GroupInfo = (ITopNGroupInfoAdapter)groupOptionsDescription.getTopNInfo();
        // Top-N settings are written into the adapter that the description itself holds, so they
        // travel with the options that convertGroups applies.
        v12GroupInfo.setCount(v13GroupInfo.getTopNCount());
        // The percentage value getPercentage() is copied only when getValue() is positive. Otherwise it is
        // reset to 0.0.
        if (v13GroupInfo.getValue() > 0.0) {
            v12GroupInfo.setPercent(v13GroupInfo.getPercentage());
        }
        else {
            v12GroupInfo.setPercent(0.0);
        }
        final IntegerPairArray multiColumnGroups = v13GroupOptions.getGroupIndexPairs();
        // Each (column, groupsPerRow) pair is inserted at the same index. Example: pairs (0, 3)
        // and (1, 2) land at positions 0 and 1.
        for (int i = 0; i < multiColumnGroups.size(); ++i) {
            final int column = multiColumnGroups.getFirst(i);
            final int groupsPerRow = multiColumnGroups.getSecond(i);
            groupOptionsDescription.getIndexPairs().insert(i, column, groupsPerRow);
        }
        v12GroupInfo.setPercentMode(v13GroupInfo.isPercent());
        v12GroupInfo.setIncludeOthers(v13GroupInfo.isBottom());
        v12GroupInfo.setAll(v13GroupInfo.isTieIncluded());
        v12GroupInfo.setOthersLabel(v13GroupInfo.getLabel());
        // A null top-N sort formula gives a null formula description.
        v12GroupInfo.setFormulaDescription(convertFormulaDescription(v13GroupInfo.getSortFormula()));
        return groupOptionsDescription;
    }
    
    void copyGroupOptionsFields(final com.jalrolor.reports.reportdefinition.IGroupOptions v12GroupOptions, final IGroupOptions v13GroupOptions) {
        // Maps four formula pairs of the group options: group name, group order, group sort order
        // and the top-N sort formula. Pairs where both sides are null are ignored by
        // mapFieldDefinition.
        this.mapFieldDefinition((FieldDefinition)v13GroupOptions.getGroupNameFormulaField(), (com.jalrolor.reports.reportdefinition.FieldDefinition)v12GroupOptions.getGroupNameFormulaField());
        this.mapFieldDefinition((FieldDefinition)v13GroupOptions.getFormulaField(), (com.jalrolor.reports.reportdefinition.FieldDefinition)v12GroupOptions.getGroupOrderFormula());
        this.mapFieldDefinition((FieldDefinition)v13GroupOptions.getConditionalSortField(), (com.jalrolor.reports.reportdefinition.FieldDefinition)v12GroupOptions.getGroupSortOrderFormula());
        this.mapFieldDefinition((FieldDefinition)v13GroupOptions.getTopNInfo().getSortFormula(), (com.jalrolor.reports.reportdefinition.FieldDefinition)v12GroupOptions.getTopNInfo().getSortField());
    }
    
    private void copyAreaObjects(final com.dranetor.reports.reportdefinition.Area srcArea, final Area destArea) throws Exception {
        // Area-level properties go first. Then each source section, by index, gets its properties
        // and height. The v12 area must hold at least as many sections as the source, which
        // convertGroupAreaPairs arranges.
        Set formattingAttributes = new HashSet();
        this.collectFormattingAttributes(srcArea.getSectionProperties(), SectionPropertiesEnum.values(), (Set<FormattingAttribute>)formattingAttributes, SectionProperties.propertyNames);
        Command command = SetAreaPropertiesCommand.create(this.v12Document, destArea, formattingAttributes);
        this.v12Document.addCommand(command);
        final List sections = srcArea.getSections();
        for (int i = 0, count = sections.size(); i < count; ++i) {
            final Section srcSection = (Section)sections.get(i);
            final com.jalrolor.reports.reportdefinition.Section destSection = destArea.getSection(i);
            formattingAttributes = new HashSet();
            this.collectFormattingAttributes(srcSection.getSectionProperties(), SectionPropertiesEnum.values(), (Set<FormattingAttribute>)formattingAttributes, SectionProperties.propertyNames);
            command = SetSectionPropertiesCommand.create(this.v12Document, destSection, formattingAttributes);
            this.v12Document.addCommand(command);
            // The height is applied after the properties and uses the v13 section height as it is.
            command = ChangeSectionHeightCommand.create(this.v12Document, destSection, srcSection.getHeight());
            this.v12Document.addCommand(command);
        }
    }
    
    private void collectFormattingAttributes(final FormatProperties formatProps, final Enum[] propEnums, final Set<FormattingAttribute> formattingAttributes, final Set<String> nativePropNames) {
        // A null properties object adds nothing. For each enum value with an attribute set, a v12
        // FormattingAttribute is built under the native property name, with the converted value,
        // formula and null flag. An enum with no native name gets an UNSUPPORTED message keyed
        // secPropNotSupported.
        if (formatProps == null) {
            return;
        }
        for (final Enum propEnum : propEnums) {
            final com.dranetor.reports.reportdefinition.FormattingAttribute v12FormattingAttribute = formatProps.getAttribute(propEnum);
            if (v12FormattingAttribute != null) {
                final String nativePropName = EnumPropertyNames.getPropertyName(propEnum);
                if (nativePropName != null) {
                    final com.jalrolor.reports.common.value.CrystalValue v13Value = V12PrimitivesBackward.convertCrystalValue(v12FormattingAttribute.getValue());
                    final FormulaDescription v13Formula = convertFormulaDescription(v12FormattingAttribute.getFormatFormulaInfo());
                    final FormattingAttribute formattingAttribute = new FormattingAttribute(nativePropName, v13Value, v13Formula, v12FormattingAttribute.treatNullValueAsValid);
                    formattingAttributes.add(formattingAttribute);
                }
                else {
                    this.converter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(), "secPropNotSupported", propEnum));
                }
            }
        }
    }
    
    private void convertWebPagination() throws Exception {
        final boolean enableWebPagination = this.v13ReportDefinition.isWebPaginationSetting();
        // Nothing happens unless web pagination is on. The four margin formulas are optional, and
        // each exists in v12 only when v13 has it.
        if (enableWebPagination) {
            final boolean checkReportPages = this.v13ReportDefinition.isDissociatedFromPrinterPaperSize();
            final TwipSize newPageSize = V12PrimitivesBackward.convertTwipSize(this.v13ReportDefinition.getCustomPageSize());
            final MarginFormulas marginFormulas = this.v13ReportDefinition.getMarginFormulas();
            FormulaFieldDefinition marginLeft = marginFormulas.getLeft();
            com.jalrolor.reports.reportdefinition.FormulaFieldDefinition leftField = null;
            if (marginLeft != null) {
                // Margin formula fields are created in v12 before the command, so the command can
                // refer to them. Their text is filled only afterwards.
                leftField = this.v12FieldManager.createFormulaField(marginLeft.getName(), FormulaFieldDefinitionBase.FormulaType.leftMarginFormula);
            }
            FormulaFieldDefinition marginTop = marginFormulas.getTop();
            com.jalrolor.reports.reportdefinition.FormulaFieldDefinition topField = null;
            if (marginTop != null) {
                topField = this.v12FieldManager.createFormulaField(marginTop.getName(), FormulaFieldDefinitionBase.FormulaType.topMarginFormula);
            }
            FormulaFieldDefinition marginRight = marginFormulas.getRight();
            com.jalrolor.reports.reportdefinition.FormulaFieldDefinition rightField = null;
            if (marginRight != null) {
                rightField = this.v12FieldManager.createFormulaField(marginRight.getName(), FormulaFieldDefinitionBase.FormulaType.rightMarginFormula);
            }
            FormulaFieldDefinition marginBottom = marginFormulas.getBottom();
            com.jalrolor.reports.reportdefinition.FormulaFieldDefinition bottomField = null;
            if (marginBottom != null) {
                bottomField = this.v12FieldManager.createFormulaField(marginBottom.getName(), FormulaFieldDefinitionBase.FormulaType.bottomMarginFormula);
            }
            // The settings command gets the pagination flag, the printer paper flag, the converted
            // custom page size and the four margin fields, any of which may be null.
            final Command command = SetWebPaginationSettingCommand.create(this.v12Document, enableWebPagination, checkReportPages, newPageSize, leftField, topField, rightField, bottomField);
            this.v12Document.addCommand(command);
            // convertFormulaField gives each created margin formula its text and maps it to its
            // v13 formula.
            if (leftField != null) {
                this.convertFormulaField(marginFormulas.getLeft(), leftField);
            }
            if (topField != null) {
                this.convertFormulaField(marginFormulas.getTop(), topField);
            }
            if (rightField != null) {
                this.convertFormulaField(marginFormulas.getRight(), rightField);
            }
            if (bottomField != null) {
                this.convertFormulaField(marginFormulas.getBottom(), bottomField);
            }
        }
    }
    
    private void convertFormulas() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting formulas started");
        // These flags list selection formulas as well as non-generic ones, so this pass creates
        // every formula the v13 field manager counts.
        final boolean includeSelectionFormulas = true;
        final boolean genericFormulasOnly = false;
        for (int i = 0, count = this.v13FieldManager.countFormulaFields(includeSelectionFormulas, genericFormulasOnly); i < count; ++i) {
            final FormulaFieldDefinition v13FormulaFieldDef = this.v13FieldManager.getFormulaFieldAt(i, includeSelectionFormulas, genericFormulasOnly);
            ReportCommand command = null;
            try {
                // Text, syntax, null treatment and value type all come from the v13 formula. A
                // failure adds a message and the loop goes on, unless it is a
                // CancellationException.
                command = NewFormulaCommand.create(this.v12Document, v13FormulaFieldDef.getName(), v13FormulaFieldDef.getFormulaText(), V12PrimitivesBackward.convertFormulaInfoSyntax(v13FormulaFieldDef.getFormulaSyntax()), V12PrimitivesBackward.convertFormulaInfoNullTreatment(v13FormulaFieldDef.getNullTreatment()), V12PrimitivesBackward.convertFormulaValueType(v13FormulaFieldDef.getFormulaValueType()));
            }
            catch (Exception internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertFormula", this.qualifiedName(v13FormulaFieldDef.getName())));
                if (internalEx instanceof CancellationException) {
                    throw (CancellationException)internalEx;
                }
            }
            if (command != null) {
                this.v12Document.addCommand(command);
                final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12FormulaFieldDef = this.v12FieldManager.getFormulaFieldByName(v13FormulaFieldDef.getName());
                // The alias is copied from the v13 alias or name, and the v12 formula is mapped
                // before any later step resolves it.
                v12FormulaFieldDef.setAlias(v13FormulaFieldDef.getAliasOrName());
                this.mapFieldDefinition((FieldDefinition)v13FormulaFieldDef, (com.jalrolor.reports.reportdefinition.FieldDefinition)v12FormulaFieldDef);
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting formulas finished");
    }
    
    // Prefixes the name with the v13 document name unless isMainReport() says otherwise.
    private String qualifiedName(final String name) {
        if (this.v13Document.isMainReport()) {
            return name;
        }
        // Example: in a subreport named Sales, a formula F is reported as "Sales.F"; in the main
        // report it stays "F".
        return this.v13Document.getReportName() + '.' + name;
    }
    
    private void convertReportObjects() throws Exception {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report objects started");
        // A fresh list, so the chart converters gathered in this pass are the ones run at the end
        // of it.
        this.chartConverters = new ArrayList<V12ChartDefBackwardConverter>();
        for (final AreaPair ap : this.v13ReportDefinition.getAreaPairs()) {
            // Page area pairs are skipped in a non-root document, matching convertGroupAreaPairs,
            // so the v12 pair found below exists.
            if (!this.v12Document.isRoot() && ap.getAreaPairCode().isPage()) {
                continue;
            }
            final AreaPairCode code = V12PrimitivesBackward.convertAreaPairCode(ap.getAreaPairCode());
            final com.jalrolor.reports.reportdefinition.AreaPair v12Ap = this.v12ReportDefinition.getAreaPair(code.getKind(), code.getIndex());
            if (ap.getAreaPairCode().isDetail()) {
                this.copyAreaObjectsAndReportObjects(ap.getPrimaryArea(), v12Ap.getTopArea());
            }
            else {
                this.copyAreaObjectsAndReportObjects(ap.getPrimaryArea(), v12Ap.getTopArea());
                this.copyAreaObjectsAndReportObjects(ap.getSecondaryArea(), v12Ap.getBottomArea());
            }
        }
        // Each chart's second step runs only after every area's objects have been inserted and
        // mapped.
        for (final V12ChartDefBackwardConverter chartConverter : this.chartConverters) {
            chartConverter.convert();
        }
        ((com.jalrolor.reports.reportdefinition.ReportDefinition)this.v12ReportDefinition).setFlashObjectsHasData(false);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting report objects finished");
    }
    
    private void copyAreaObjectsAndReportObjects(final com.dranetor.reports.reportdefinition.Area area, final Area area2) throws Exception {
        final List v13sections = area.getSections();
        // For each source section, by index, the objects are converted into the v12 section at the
        // same index. The section grows when an object needs it, and then the section's guidelines
        // are converted.
        for (int i = 0, count = v13sections.size(); i < count; ++i) {
            final Section v13section = (Section)v13sections.get(i);
            final com.jalrolor.reports.reportdefinition.Section v12section = area2.getSection(i);
            // The height before any object is inserted is where the growth check below starts.
            final int curHeight = v12section.getHeight();
            final List v13ROList = v13section.getReportObjects();
            for (int j = 0, rocount = v13ROList.size(); j < rocount; ++j) {
                this.convertReportObject((ReportObject)v13ROList.get(j), v12section);
            }
            // Grow the section to hold its tallest non-drawing object.
            int desiredHeight = curHeight;
            // Drawing objects, which carry their own end section and end point, are left out of
            // the height check.
            for (int j = 0, obCount = v12section.getObjectCount(); j < obCount; ++j) {
                final com.jalrolor.reports.reportdefinition.ReportObject ro = v12section.getObject(j);
                if (!(ro instanceof DrawingObject)) {
                    final int curSecHeight = ro.getFullRect().getBottom();
                    if (desiredHeight < curSecHeight) {
                        desiredHeight = curSecHeight;
                    }
                }
            }
            // Example: a section of height 500 whose tallest non-drawing object ends at 720 gets a
            // height command for 720. If every such object ends at or above 500, no command is
            // added.
            if (desiredHeight != v12section.getHeight()) {
                final ReportCommand command = ChangeSectionHeightCommand.create(this.v12Document, v12section, desiredHeight);
                this.v12Document.addCommand(command);
            }
            // Guidelines come after the objects, so their connections can find the objects just
            // mapped.
            this.convertHorizontalGuidelines(v13section, v12section);
        }
    }
    
    private void convertReportObject(final ReportObject v13RO, final com.jalrolor.reports.reportdefinition.Section v12Section) throws Exception {
        // Checks run in order, and a subtype is handled by the first branch it matches. Cross-tabs
        // and charts get their own converters, which receive this instance.
        if (v13RO instanceof FieldObject) {
            this.convertFieldObject((FieldObject)v13RO, v12Section);
        }
        else if (v13RO instanceof TextObject) {
            this.convertTextObject((TextObject)v13RO, v12Section);
        }
        else if (v13RO instanceof OleObject) {
            this.convertOleObject((OleObject)v13RO, v12Section);
        }
        else if (v13RO instanceof BlobFieldObject) {
            this.convertBlobFieldObject((BlobFieldObject)v13RO, v12Section);
        }
        else if (v13RO instanceof com.dranetor.reports.reportdefinition.DrawingObject) {
            this.convertDrawingObject((com.dranetor.reports.reportdefinition.DrawingObject)v13RO, v12Section);
        }
        else if (v13RO instanceof GridObject) {
            // A grid object that is not a cross-tab produces neither an object nor a message here.
            if (v13RO instanceof CrossTabObject) {
                final CrossTabObject cto = (CrossTabObject)v13RO;
                final V12CrosstabDefBackwardConverter converter = new V12CrosstabDefBackwardConverter(this.converter, this, cto, v12Section, V12ReportDefBackwardConverter.LOG, this.v12Document);
                converter.convertCrossTab();
                this.mapReportObject(cto, converter.getConvertedCrossTab());
            }
        }
        else if (v13RO instanceof VisualizationObject) {
            final VisualizationObject vo = (VisualizationObject)v13RO;
            final V12ChartDefBackwardConverter converter2 = new V12ChartDefBackwardConverter(this.converter, this, vo, v12Section, V12ReportDefBackwardConverter.LOG, this.v12Document);
            // The chart is placed now, but its converter's convert() runs only at the end of
            // convertReportObjects.
            converter2.addToReport();
            this.chartConverters.add(converter2);
            this.mapReportObject(vo, converter2.getChartObject());
        }
        else if (v13RO instanceof SubreportObject) {
            this.insertSubreport((SubreportObject)v13RO, v12Section);
        }
        else if (v13RO instanceof FlashObject) {
            this.convertFlashObject((FlashObject)v13RO, v12Section);
        }
        else {
            this.converter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(), "unsupportedRepObj", v13RO.getClass().getSimpleName()));
        }
    }
    
    private void convertTextObject(final TextObject v13TextObj, final com.jalrolor.reports.reportdefinition.Section v12Section) throws Exception {
        // The rectangle is converted once and used for whichever insert runs.
        final TwipRect v13BoundRect = V12PrimitivesBackward.convertTwipRect(v13TextObj.getRect());
        Command command = null;
        if (v13TextObj instanceof FieldHeadingObject) {
            final FieldHeadingObject v13FHO = (FieldHeadingObject)v13TextObj;
            // A field heading is inserted with the field object name in two places and centred
            // alignment, under the heading object's own name.
            command = InsertFieldHeadingCommand.createFieldHeading(this.v12Document, v12Section, v13FHO.getFieldObjectName(), v13BoundRect, v13FHO.getFieldObjectName(), AlignmentType.centred, v13FHO.getName());
        }
        else {
            command = InsertTextObjectCommand.create(this.v12Document, v12Section, v13BoundRect, v13TextObj.getName());
        }
        this.v12Document.addCommand(command);
        // The object just inserted is found again by the v13 name, and content and formatting are
        // then copied onto it.
        final com.jalrolor.reports.reportdefinition.TextObject v12TextObj = (com.jalrolor.reports.reportdefinition.TextObject)findReportObjectByName(v12Section, v13TextObj.getName());
        this.copyTextObjectProperties(v13TextObj, v12TextObj);
    }
    
    void copyTextObjectProperties(final TextObject v13Obj, final com.jalrolor.reports.reportdefinition.TextObject v12Obj) throws CrystalException {
        // The new object's paragraph count is read before any paragraph is inserted. Those
        // original paragraphs are deleted at the end.
        final int iNumParagraphsToDelete = v12Obj.getTextDefinition().getParagraphCount();
        // Suppression flags and the maximum line count are applied first, then the object
        // attributes, then the paragraphs.
        AggregatableChangeObjectCommand command = ChangeTextObjectPropertiesCommand.create(this.v12Document, v12Obj, v13Obj.isSuppressIfDuplicate(), v13Obj.isSuppressEmbeddedFieldBlankLines(), v13Obj.getMaxLineCount(), false);
        this.v12Document.addCommand(command);
        v12Obj.setLineSpacing(v13Obj.getTextFlags());
        final HashSet<FormattingAttribute> cellAdornmentsAndPropertyAttributes = new HashSet<FormattingAttribute>();
        collectReportObjectAttributes(this.converter, v13Obj, cellAdornmentsAndPropertyAttributes);
        command = SetObjectPropertiesCommand.create(this.v12Document, v12Obj, cellAdornmentsAndPropertyAttributes, false);
        this.v12Document.addCommand(command);
        final TextDefinition v13TextSrc = v13Obj.getTextDefinition();
        int paragraphIndex = 0;
        // paragraphIndex moves with i, so v13 paragraph i becomes v12 paragraph i, inserted ahead
        // of the original paragraphs.
        for (int paraCount = v13TextSrc.paragraphCount(), i = 0; i < paraCount; ++i, ++paragraphIndex) {
            final ParagraphFormat v13ParaFmt = v13Obj.getParagraphFormat(i);
            final AlignmentType v12align = V12PrimitivesBackward.convertAlignmentType(v13ParaFmt.getAlignment());
            final LineSpacingType v12lineSpacing = V12PrimitivesBackward.convertLineSpacingType(v13ParaFmt.getLineSpacing());
            final ReadingOrderType v12ReadingOrder = V12PrimitivesBackward.convertReadingOrderType(v13ParaFmt.getReadingOrder());
            final com.jalrolor.reports.reportdefinition.ParagraphFormat v12ParaFmt = new com.jalrolor.reports.reportdefinition.ParagraphFormat(v12align, v12lineSpacing, v13ParaFmt.getLineSpacingValue(), v13ParaFmt.getFirstLineIndent(), v13ParaFmt.getLeftIndent(), v13ParaFmt.getRightIndent(), v12ReadingOrder);
            final Command command2 = InsertParagraphCommand.create(this.v12Document, v12Obj, v12ParaFmt, paragraphIndex, false);
            this.v12Document.addCommand(command2);
            final Paragraph para = v13TextSrc.getParagraph(i);
            for (final ParagraphElement element : para.getElements()) {
                if (element instanceof TextElement) {
                    final TextElement textElement = (TextElement)element;
                    final FontColourProperties fontColourProperties = textElement.getFontColourProperties();
                    // The font description is filled field by field from the element's font and
                    // colour properties. The colour and flags go to the command separately.
                    final FontDesc v12Fontdesc = new FontDesc();
                    v12Fontdesc.faceName = fontColourProperties.getFontName();
                    v12Fontdesc.pitchAndFamily = fontColourProperties.getPitchAndFamily();
                    v12Fontdesc.fontType = (int)fontColourProperties.getFontType();
                    v12Fontdesc.size = fontColourProperties.getFontSize();
                    v12Fontdesc.effects = fontColourProperties.calcEffects();
                    v12Fontdesc.weight = fontColourProperties.getFontWeight();
                    // A fixed value written into the mask field of the font description.
                    v12Fontdesc.mask = -1610612721;
                    final AggregatableChangeObjectCommand addTextCommand = AddTextElementCommand.create(this.v12Document, v12Obj, paragraphIndex, textElement.getText(), v12Fontdesc, fontColourProperties.getColour(), textElement.getFlags(), false);
                    this.v12Document.addCommand(addTextCommand);
                }
                else if (element instanceof FieldElement) {
                    final FieldElement fieldElement = (FieldElement)element;
                    // The embedded field is resolved through the map, so a field with no v12
                    // counterpart stops this text object with an exception.
                    final com.jalrolor.reports.reportdefinition.FieldDefinition embeddedField = this.resolveFieldDefinition(fieldElement.getFieldDefinition());
                    final com.dranetor.reports.common.LogicalFont logicalFont = fieldElement.getFontColourProperties().getFont();
                    final LogicalFont font = this.convertLogicalFont(logicalFont);
                    final Color color = fieldElement.getFontColourProperties().getColour();
                    final AggregatableChangeObjectCommand addCommand = InsertEmbeddedFieldToParagraphCommand.createEmbeddedFieldToParagraph(this.v12Document, embeddedField, v12Obj, paragraphIndex, font, color, false, fieldElement.getFlags());
                    this.v12Document.addCommand(addCommand);
                    // The embedded field just inserted is taken as the last element of the
                    // paragraph. Its field and font properties are then applied with a second
                    // command.
                    final com.jalrolor.reports.reportdefinition.Paragraph newPara = v12Obj.getTextDefinition().getParagraph(paragraphIndex);
                    final int elementCount = newPara.getElementCount();
                    if (newPara != null && elementCount > 0) {
                        final com.jalrolor.reports.reportdefinition.ParagraphElement addedPara = newPara.getElement(elementCount - 1);
                        if (addedPara instanceof com.jalrolor.reports.reportdefinition.FieldElement) {
                            final com.jalrolor.reports.reportdefinition.FieldElement addedFieldPara = (com.jalrolor.reports.reportdefinition.FieldElement)addedPara;
                            assert addedFieldPara.getFieldDefinition() == embeddedField;
                            final HashSet<FormattingAttribute> cellAdornmentsAttributes = new HashSet<FormattingAttribute>();
                            // Format properties are chosen by the v13 field's value type for
                            // format options, not by the v12 field's type.
                            collectFieldProperties(this.converter, fieldElement.getFieldProperties(), fieldElement.getFieldDefinition().getValueTypeForFormatOption(), cellAdornmentsAttributes);
                            final HashSet<FormattingAttribute> fontColourPropertiesAttribute = new HashSet<FormattingAttribute>();
                            collectFontColourProperties(this.converter, fieldElement.getFontColourProperties(), fontColourPropertiesAttribute);
                            final AggregatableChangeObjectCommand paragraphObjf = ChangeEmbeddedFieldPropertiesCommand.create(this.v12Document, addedFieldPara, v12Obj, cellAdornmentsAttributes, fontColourPropertiesAttribute, false);
                            this.v12Document.addCommand(paragraphObjf);
                        }
                    }
                }
                else {
                    // Only text and field elements are expected. Any other element type ends the
                    // conversion with IllegalStateException.
                    throw new IllegalStateException("Programming error, unknown element type!");
                }
            }
            // Tab stops are added to the same v12 paragraph, in order, with converted alignment
            // and the v13 position.
            for (int tabCount = para.getTabStopCount(), tabIndex = 0; tabIndex < tabCount; ++tabIndex) {
                final TabStop v13tab = para.getTabStop(tabIndex);
                final AlignmentType v12tab = V12PrimitivesBackward.convertAlignmentType(v13tab.getAlignment());
                final AggregatableChangeObjectCommand tabCommand = InsertTabStopCommand.create(this.v12Document, v12Obj, paragraphIndex, v12tab, v13tab.getPosition(), false);
                this.v12Document.addCommand(tabCommand);
            }
        }
        // Remove the paragraphs the new text object started with.
        for (int deleteIndex = 0; deleteIndex < iNumParagraphsToDelete; ++deleteIndex) {
            // Example: the new object started with 1 paragraph and v13 has 3. The inserts put
            // v13's paragraphs at 0 to 2, which moves the original to index 3, and deleting at
            // index 3 once removes it.
            command = DeleteParagraphCommand.create(this.v12Document, v12Obj, v13TextSrc.paragraphCount(), false);
            this.v12Document.addCommand(command);
        }
        // Repository name and date come from the v13 object, and the date is converted through the
        // common value conversion.
        final Command rpCommand = ChangeObjectRepositoryPropertyCommand.createRepositoryPropertyCommand(this.v12Document, v12Obj, v13Obj.getRepositoryObjectName(), (DateTimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13Obj.getDateTimeValue()));
        this.v12Document.addCommand(rpCommand);
        // Mapped only after all content commands, so a lookup finds the finished object.
        this.mapReportObject(v13Obj, v12Obj);
    }
    
    private void convertFieldObject(final FieldObject v13FieldObj, final com.jalrolor.reports.reportdefinition.Section v12Section) throws Exception {
        // The field is resolved, the font converted, and a named field object inserted. The object
        // is then found by that name, and the v13 name is what ties it back to its source.
        final com.jalrolor.reports.reportdefinition.FieldDefinition v12FieldDef = this.resolveFieldDefinition(v13FieldObj.getFieldDefinition());
        final FontColourProperties fcProps = v13FieldObj.getFontColourProperties();
        com.jalrolor.reports.common.LogicalFont logicalFont = this.convertLogicalFont(fcProps.getFont());
        final TwipRect rect = V12PrimitivesBackward.convertTwipRect(v13FieldObj.getRect());
        final ReportCommand cmd = InsertFieldObjectCommand.createNamedFieldObject(this.v12Document, v12FieldDef, logicalFont, v12Section, rect, false, fcProps.getColour(), v13FieldObj.getName());
        this.v12Document.addCommand(cmd);
        final com.jalrolor.reports.reportdefinition.FieldObject v12FieldObj = (com.jalrolor.reports.reportdefinition.FieldObject)findReportObjectByName(v12Section, v13FieldObj.getName());
        this.copyFieldObjectProperties(v13FieldObj, v12FieldObj);
    }
    
    private FlashDataBinding convertFlashDataBinding(final com.dranetor.reports.reportdefinition.FlashDataBinding v13FlashParam) throws Exception {
        // Parameter info keeps the name and the primary and secondary values of the v13 binding.
        final FlashParamInfo flashParamInfo = FlashParamInfo.withValues(v13FlashParam.getParamInfo().getName(), v13FlashParam.getParamInfo().getPrimary(), v13FlashParam.getParamInfo().getSecondary());
        final com.jalrolor.reports.reportdefinition.FieldDefinition data = this.resolveFieldDefinition(v13FlashParam.getField());
        final String propertyName = v13FlashParam.getObjectName();
        final String staticValue = v13FlashParam.getName();
        final boolean sendOnEveryChange = v13FlashParam.isActive();
        String formulaName = null;
        IFieldManager formulaFM = null;
        String formula = null;
        com.jalrolor.reports.formulas.FormulaInfo.Syntax formulaSyntax = null;
        FormulaValueType formulaRetVT = null;
        final FormulaFieldDefinition v13FormulaField = v13FlashParam.getFormulaField();
        // The formula parts stay null unless the binding has a formula field. In that case the v12
        // field manager, name, value type, text and syntax are passed so the binding carries its
        // own formula.
        if (null != v13FormulaField) {
            formulaName = v13FormulaField.getName();
            formulaFM = this.v12FieldManager;
            formulaSyntax = V12PrimitivesBackward.convertFormulaInfoSyntax(v13FormulaField.getFormulaSyntax());
            formulaRetVT = V12PrimitivesBackward.convertFormulaValueType(v13FormulaField.getFormulaValueType());
            formula = v13FormulaField.getFormulaText();
        }
        // The last argument is always null here.
        return FlashDataBinding.createWithFormula(flashParamInfo, formulaFM, formulaName, formulaRetVT, formula, formulaSyntax, data, staticValue, sendOnEveryChange, propertyName, null);
    }
    
    private void convertFlashObject(final FlashObject v13FO, final com.jalrolor.reports.reportdefinition.Section v12Section) throws Exception {
        final List<FlashDataBinding> paramList = new ArrayList<FlashDataBinding>();
        FlashXCDataBinding xcDataBinding = null;
        // Bindings are converted in the order the v13 description lists them.
        for (final com.dranetor.reports.reportdefinition.FlashDataBinding v13FlashParam : v13FO.getDescription().getBindings()) {
            paramList.add(this.convertFlashDataBinding(v13FlashParam));
        }
        final com.dranetor.reports.reportdefinition.FlashXCDataBinding srcXCDataBinding = v13FO.getDescription().getXcBinding();
        // XC bindings are built only when the v13 description has one. Each of its three slots is
        // filled only when that slot is present.
        if (srcXCDataBinding != null) {
            xcDataBinding = FlashXCDataBinding.create();
            if (srcXCDataBinding.hasSecondaryBinding()) {
                xcDataBinding.setSecondBinding(this.convertFlashDataBinding(srcXCDataBinding.getSecondaryBinding()));
            }
            if (srcXCDataBinding.hasTertiaryBinding()) {
                xcDataBinding.setThirdBinding(this.convertFlashDataBinding(srcXCDataBinding.getTertiaryBinding()));
            }
            if (srcXCDataBinding.hasPrimaryBinding()) {
                xcDataBinding.setFirstBinding(this.convertFlashDataBinding(srcXCDataBinding.getPrimaryBinding()));
            }
        }
        final FlashDataDescription flashDescription = FlashDataDescription.create((ArrayList<FlashDataBinding>)paramList, xcDataBinding);
        // The OLE storage is exported into the v12 document's storage under the next OLE item
        // number, and the same number is passed to the insert command.
        final DirectoryEntry storage = this.v12Document.getStorage();
        final int pId = this.v12Document.getNextOleItemNumber();
        final DirectoryEntry directoryEntry = v13FO.getOleObject().exportStorage(storage, pId);
        final String ownerName = v13FO.getXcInterface().getFilePath();
        final byte[] data = v13FO.getXcInterface().getData();
        final int mapMode = v13FO.getXcInterface().getDataLength();
        final PictureFormat.TwipCroppingRect v12CroppingRect = new PictureFormat.TwipCroppingRect(v13FO.getPictureFormat().getCropping().getLeft(), v13FO.getPictureFormat().getCropping().getTop(), v13FO.getPictureFormat().getCropping().getRight(), v13FO.getPictureFormat().getCropping().getBottom());
        final PictureFormat v12PictureFormat = new PictureFormat(v12CroppingRect, v13FO.getPictureFormat().getXScale(), v13FO.getPictureFormat().getYScale());
        final int objectIndex = v13FO.getStreamId();
        final TwipSize objectSize = V12PrimitivesBackward.convertTwipSize(v13FO.getSize());
        final boolean showImageOnlyOnServer = v13FO.isEmbedded();
        final String alternateText = v13FO.getLabel();
        final TwipRect rect = V12PrimitivesBackward.convertTwipRect(v13FO.getRect());
        final CrossTabObject v13Cto = v13FO.getCrossTab();
        // The flash object counts as core for a cross-tab only when the v13 object holds one. That
        // cross-tab is then converted into the v12 flash object's own cross-tab.
        final boolean isCoreForCrossTab = v13Cto != null;
        final Command command = InsertFlashObjectCommand.createFlashObject(this.v12Document, v12Section, rect, v13FO.getName(), flashDescription, isCoreForCrossTab, directoryEntry, pId, ownerName, data, mapMode, objectIndex, objectSize, showImageOnlyOnServer, alternateText, v12PictureFormat);
        this.v12Document.addCommand(command);
        final com.jalrolor.reports.reportdefinition.FlashObject v12FO = (com.jalrolor.reports.reportdefinition.FlashObject)findReportObjectByName(v12Section, v13FO.getName());
        assert v12FO != null;
        if (isCoreForCrossTab) {
            final V12CrosstabDefBackwardConverter ctoConverter = new V12CrosstabDefBackwardConverter(this.converter, this, v13Cto, v12Section, V12ReportDefBackwardConverter.LOG, this.v12Document);
            ctoConverter.convertCrossTabObject(v12FO.getCrossTabObject());
        }
        final HashSet<FormattingAttribute> adornmentsAndPropertyAttributes = new HashSet<FormattingAttribute>();
        // Object attributes are applied after the cross-tab, and the object is mapped last.
        collectReportObjectAttributes(this.converter, v13FO, adornmentsAndPropertyAttributes);
        final Command command2 = SetObjectPropertiesCommand.create(this.v12Document, v12FO, adornmentsAndPropertyAttributes, false);
        this.v12Document.addCommand(command2);
        this.mapReportObject(v13FO, v12FO);
    }
    
    public static com.jalrolor.reports.reportdefinition.ReportObject findReportObjectByName(final com.jalrolor.reports.reportdefinition.Section section, final String name) {
        // Returns the first object in the section whose nameEquals matches, or null when none
        // does. Each insert-then-find step in this class relies on the inserted object carrying
        // the v13 name.
        for (final com.jalrolor.reports.reportdefinition.ReportObject ro : section.getObjects()) {
            if (ro.nameEquals(name)) {
                return ro;
            }
        }
        return null;
    }
    
    void copyFieldObjectProperties(final FieldObject v13Obj, final com.jalrolor.reports.reportdefinition.FieldObject v12Obj) throws CrystalException {
        // All object and field attributes are applied in one command. Then the field, the numeric
        // and currency format formulas, and the object itself are mapped.
        final Set adornmentsAndPropertiesAtributes = collectFieldObjectAttributes(this.converter, v13Obj);
        final Command command = SetObjectPropertiesCommand.create(this.v12Document, v12Obj, adornmentsAndPropertiesAtributes, false);
        this.v12Document.addCommand(command);
        this.mapFieldDefinition(v13Obj.getFieldDefinition(), v12Obj.getFieldDefinition());
        this.mapFormatFormulas(v13Obj.getFieldProperties().getNumericProperties(), v12Obj.getFieldProperties().getNumericFormat());
        this.mapFormatFormulas(v13Obj.getFieldProperties().getCurrencyFieldProperties(), v12Obj.getFieldProperties().getCurrencyFormat());
        this.mapReportObject(v13Obj, v12Obj);
    }
    
    /**
     * Maps each number format formula to the one the v12 field object holds. With system default
     * formatting the v12 object holds copies of the formulas the command made, under the same
     * names, so looking them up by name finds the first, which no object uses.
     */
    private void mapFormatFormulas(final FormatProperties v13Props, final com.jalrolor.reports.reportdefinition.FormatProperties v12Props) {
        for (final NumericFieldPropertiesEnum propEnum : NumericFieldPropertiesEnum.values()) {
            final String nativePropName = EnumPropertyNames.getPropertyName(propEnum);
            // A pair is mapped only when the enum has a native name, the v13 properties hold a
            // formula for it and the v12 properties hold one under that name.
            if (nativePropName != null && v13Props.getFormulaDefinition(propEnum) != null && v12Props.getFormulaFieldDefinition(nativePropName) != null) {
                this.mapFieldDefinition(v13Props.getFormulaDefinition(propEnum), v12Props.getFormulaFieldDefinition(nativePropName));
            }
        }
    }
    
    static void collectFieldProperties(final V12Converter converter, final FieldProperties fieldProps, final com.dranetor.reports.common.value.ValueType valueType, final Set formattingAttributes) {
        // Generic field properties are always collected, and typed groups are added by value type.
        // Example: a dateTime field adds date, time and dateTime properties; a string or memo adds
        // string properties; currency adds the currency properties.
        copyFormattingAttributes(converter, fieldProps, FieldPropertiesEnum.values(), formattingAttributes, com.jalrolor.reports.reportdefinition.FieldProperties.propertyNames);
        // Number types take the numeric properties group.
        if (valueType.isNumber()) {
            copyFormattingAttributes(converter, fieldProps.getNumericProperties(), NumericFieldPropertiesEnum.values(), formattingAttributes, NumericFieldProperties.propertyNames);
        }
        if (valueType == com.dranetor.reports.common.value.ValueType.currency) {
            copyFormattingAttributes(converter, fieldProps.getCurrencyFieldProperties(), NumericFieldPropertiesEnum.values(), formattingAttributes, NumericFieldProperties.propertyNames);
        }
        if (valueType == com.dranetor.reports.common.value.ValueType.bool) {
            copyFormattingAttributes(converter, fieldProps.getBooleanProperties(), BooleanFieldPropertiesEnum.values(), formattingAttributes, BooleanFieldProperties.outputTypeKeys);
        }
        if (valueType == com.dranetor.reports.common.value.ValueType.date || valueType == com.dranetor.reports.common.value.ValueType.dateTime) {
            copyFormattingAttributes(converter, fieldProps.getDateProperties(), DateFieldPropertiesEnum.values(), formattingAttributes, DateFieldProperties.PROPERTY_NAMES);
        }
        if (valueType == com.dranetor.reports.common.value.ValueType.time || valueType == com.dranetor.reports.common.value.ValueType.dateTime) {
            copyFormattingAttributes(converter, fieldProps.getTimeProperties(), TimeFieldPropertiesEnum.values(), formattingAttributes, TimeFieldProperties.PROPERTY_NAMES);
        }
        if (valueType == com.dranetor.reports.common.value.ValueType.dateTime) {
            copyFormattingAttributes(converter, fieldProps.getDateTimeProperties(), DateTimeFieldPropertiesEnum.values(), formattingAttributes, DateTimeFieldProperties.PROPERTY_NAMES);
        }
        if (valueType == com.dranetor.reports.common.value.ValueType.string || valueType == com.dranetor.reports.common.value.ValueType.memo) {
            copyFormattingAttributes(converter, fieldProps.getStringProperties(), StringFieldPropertiesEnum.values(), formattingAttributes, StringFieldProperties.ownPropertyNames);
        }
    }
    
    static void collectFontColourProperties(final V12Converter converter, final FontColourProperties fontColourProps, final Set formattingAttributes) {
        copyFormattingAttributes(converter, fontColourProps, FontColourPropertiesEnum.values(), formattingAttributes, com.jalrolor.reports.reportdefinition.FontColourProperties.PropertyNameSet);
    }
    
    static Set collectFieldObjectAttributes(final V12Converter converter, final FieldObject v13Obj) {
        // Collects the object-level attributes and then the field properties chosen by the v13
        // field's value type for format options, all into one new set.
        final Set formattingAttributes = new HashSet();
        collectReportObjectAttributes(converter, v13Obj, formattingAttributes);
        collectFieldProperties(converter, v13Obj.getFieldProperties(), v13Obj.getFieldDefinition().getValueTypeForFormatOption(), formattingAttributes);
        return formattingAttributes;
    }
    
    static void collectReportObjectAttributes(final V12Converter converter, final ReportObject v13Obj, final Set formattingAttributes) {
        // Gathers adornments, object properties, the customize flag, font and colour, and bookmark
        // attributes into one set. Each group is skipped when its properties object is null.
        copyFormattingAttributes(converter, v13Obj.getAdornmentProperties(), AdornmentPropertiesEnum.values(), formattingAttributes, AdornmentProperties.PropertyNameSet);
        final ReportObjectProperties v13ROpProps = v13Obj.getObjectProperties();
        copyFormattingAttributes(converter, v13ROpProps, ReportObjectPropertiesEnum.values(), formattingAttributes, com.jalrolor.reports.reportdefinition.ReportObjectProperties.PROPERTY_NAMES);
        final int flags = v13ROpProps.getCustomizeFlags();
        // Added even when the flags are 0, so the set this method fills is never left empty.
        formattingAttributes.add(new FormattingAttribute("objectFormatCustomizeFlag", NumericValue.fromLong(flags, FormulaValueType.number)));
        copyFormattingAttributes(converter, v13Obj.getFontColourProperties(), FontColourPropertiesEnum.values(), formattingAttributes, com.jalrolor.reports.reportdefinition.FontColourProperties.PropertyNameSet);
        copyFormattingAttributes(converter, v13Obj.getBookmark(), ReportPartBookmarkEnum.values(), formattingAttributes, ReportPartBookmark.propertyNames);
    }
    
    /**
     * Alerts are matched by index among the alerts that converted. The description is set only
     * after an alert's command has succeeded, so a failed alert does not shift the ones that follow.
     */
    private void convertAlerts() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting alerts started");
        final int nAlerts = this.v13ReportDefinition.getReportAlerts().size();
        for (int i = 0; i < nAlerts; ++i) {
            final ReportAlert v13alert = this.v13ReportDefinition.getReportAlerts().get(i);
            Command command = null;
            try {
                command = AddReportAlertCommand.create(this.v12Document, v13alert.getName(), v13alert.isEnabled(), v13alert.getMessage(), convertFormulaDescription(v13alert.getMessageFormula()), convertFormulaDescription(v13alert.getConditionFormula()));
            }
            catch (InvalidArgumentException internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertAlert", v13alert.getName()));
            }
            if (command != null) {
                this.v12Document.addCommand(command);
                this.convertedAlerts.add(v13alert);
                // Example: if alert 1 of 3 fails, v13 alerts 0 and 2 take v12 positions 0 and 1,
                // and convertAlertFormulas walks the same list.
                this.v12ReportDefinition.getReportAlertAt(this.convertedAlerts.size() - 1, false).setMessage(v13alert.getDescription());
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting alerts finished");
    }
    
    private void convertBurstingIndices() {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting bursting indices started");
        for (final BurstingField bf : this.v13ReportDefinition.getBurstingFields()) {
            try {
                // The outer catch also covers resolveFieldDefinition, so a field with no v12
                // counterpart becomes the same message and the loop goes on.
                final com.jalrolor.reports.reportdefinition.FieldDefinition field = this.resolveFieldDefinition(bf.getFieldDefinition());
                Command command = null;
                try {
                    command = AddBurstingIndexCommand.create(this.v12Document, field);
                }
                catch (InvalidArgumentException internalEx) {
                    this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertBurstingField", bf.getFieldDefinition().getFormulaForm()));
                }
                if (command != null) {
                    this.v12Document.addCommand(command);
                }
            }
            catch (Exception internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertBurstingField", bf.getFieldDefinition().getFormulaForm()));
            }
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting bursting indices finished");
    }
    
    private void convertSummaryInfo() throws CrystalException {
        final DocumentSummaryInfo srcSummaryInfo = this.v13Document.getSummaryInfo();
        // A document without summary info changes nothing, and no start message is logged.
        if (srcSummaryInfo == null) {
            return;
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting summary info started");
        final com.jalrolor.reports.common.DocumentSummaryInfo dstSummaryInfo = new com.jalrolor.reports.common.DocumentSummaryInfo();
        dstSummaryInfo.setTitle(srcSummaryInfo.getTitle());
        dstSummaryInfo.setComments(srcSummaryInfo.getComments());
        dstSummaryInfo.setAuthor(srcSummaryInfo.getAuthor());
        dstSummaryInfo.setSubject(srcSummaryInfo.getSubject());
        dstSummaryInfo.setKeywords(srcSummaryInfo.getKeywords());
        final Date dstCreateDate = srcSummaryInfo.getCreated();
        // The dates and the thumbnail are set only when present. Absent ones keep the v12 object's
        // defaults.
        if (dstCreateDate != null) {
            dstSummaryInfo.setCreated(dstCreateDate);
        }
        final Date createDate = srcSummaryInfo.getLastSaved();
        if (createDate != null) {
            dstSummaryInfo.setLastSaved(createDate);
        }
        final byte[] docGUID = srcSummaryInfo.getThumbnail();
        if (docGUID != null) {
            dstSummaryInfo.setThumbnail(docGUID);
        }
        dstSummaryInfo.setApplicationName(srcSummaryInfo.getAppName());
        dstSummaryInfo.setEditTime(srcSummaryInfo.getEditTimeMillis());
        dstSummaryInfo.setLastAuthor(srcSummaryInfo.getLastAuthor());
        final Date dstLastPrintDate = srcSummaryInfo.getLastPrinted();
        if (dstLastPrintDate != null) {
            dstSummaryInfo.setLastPrinted(dstLastPrintDate);
        }
        dstSummaryInfo.setWordCount(srcSummaryInfo.getWordCount());
        dstSummaryInfo.setRevisionNumber(srcSummaryInfo.getRevNumber());
        dstSummaryInfo.setTemplate(srcSummaryInfo.getTemplate());
        final Command command = SetSummaryInfoCommand.create(this.v12Document, dstSummaryInfo);
        this.v12Document.addCommand(command);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting summary info finished");
    }
    
    private void convertExportOptions() {
        final List v10ExportOptions = new ArrayList();
        // Tag, flags and data of each export option are copied in order, and the list is installed
        // directly.
        for (final ReportExportOptions opt : this.v13Document.getExportOptions()) {
            v10ExportOptions.add(new com.jalrolor.reports.reportdefinition.ReportExportOptions(opt.getTag(), opt.getFlags(), opt.getData()));
        }
        this.v12Document.setExportOptionsList(v10ExportOptions);
    }
    
    private void convertPrintDateTime() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting print datetime started");
        final DateTimeValue createDate = (DateTimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)this.v13Document.getDateTime());
        // The date command is added only when the converted value is not null. The print time zone
        // is set in either case.
        if (createDate != null) {
            final Command command = SetReportDateCommand.create(this.v12Document, createDate, this.v13Document.isDateTimeFixed());
            this.v12Document.addCommand(command);
        }
        this.v12Document.setPrintTimeZone(this.v13Document.getTimeZoneString());
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting print datetime finished");
    }
    
    static void copyFormattingAttributes(final V12Converter converter, final FormatProperties formatProps, final Enum[] propEnums, final Set destFmtAttribs, final Set propNames) {
        // Static counterpart of collectFormattingAttributes, with the converter passed in and the
        // message key formatPropNotSupported. It needs no instance.
        if (formatProps == null) {
            return;
        }
        for (final Enum propEnum : propEnums) {
            final com.dranetor.reports.reportdefinition.FormattingAttribute v13FormattingAttribute = formatProps.getAttribute(propEnum);
            if (v13FormattingAttribute != null) {
                final String nativePropName = EnumPropertyNames.getPropertyName(propEnum);
                if (nativePropName != null) {
                    final com.jalrolor.reports.common.value.CrystalValue v12Value = V12PrimitivesBackward.convertCrystalValue(v13FormattingAttribute.getValue());
                    final FormulaDescription v12Formula = convertFormulaDescription(v13FormattingAttribute.getFormatFormulaInfo());
                    final FormattingAttribute formattingAttribute = new FormattingAttribute(nativePropName, v12Value, v12Formula, v13FormattingAttribute.treatNullValueAsValid);
                    destFmtAttribs.add(formattingAttribute);
                }
                else {
                    converter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(), "formatPropNotSupported", propEnum));
                }
            }
        }
    }
    
    private LogicalFont convertLogicalFont(final com.dranetor.reports.common.LogicalFont font) {
        // The font is created through the v12 font manager from the v13 face, converted family and
        // pitch, size, style flags and weight.
        final FontManager fm = this.v12ReportDefinition.getFontManager();
        final LogicalFont.Family family = V12PrimitivesBackward.convertLogicalFontFamily(font.getFamily());
        final LogicalFont.Pitch pitch = V12PrimitivesBackward.convertLogicalFontPitch(font.getPitch());
        return fm.createLogicalFont(font.getFaceName(), family, pitch, font.getSize(), font.isItalic(), font.isUnderline(), font.isStruckOut(), font.getWeight());
    }
    
    private void convertSubreports() throws CrystalException {
        // For each v13 subreport object, the v12 section with the same kind, index, group number
        // and header flag is looked up, and the subreport is converted there.
        for (final SubreportObject v3subreport : ReportHelper.getSubreportObjects(this.v13ReportDefinition)) {
            this.convertSubreportObject(v3subreport, convertSection(v3subreport.getSection(), this.v12ReportDefinition));
        }
    }
    
    private static com.jalrolor.reports.reportdefinition.Section convertSection(final Section section, final IReportDefinition reportDefinition) {
        // The v12 section is found by area pair kind, section index, group number and header flag.
        return reportDefinition.getSection(V12PrimitivesBackward.convertAreaPairKind(section.getAreaPairKind()), section.getSectionIndex(), section.getGroupNumber(), section.isHeaderSection());
    }
    
    private void convertSubreportObject(final SubreportObject v3subreport, final com.jalrolor.reports.reportdefinition.Section section) throws CrystalException {
        Map sdMap = null;
        boolean sdSuccess = false;
        ReportDocument v12subdoc = null;
        com.dranetor.reports.reportdefinition.ReportDocument v13subDoc = null;
        // The v12 object was inserted by insertSubreport during convertReportObjects and is found
        // again by name. Its attributes are applied before the subdocument is converted.
        final com.jalrolor.reports.reportdefinition.SubreportObject v12subObj = (com.jalrolor.reports.reportdefinition.SubreportObject)findReportObjectByName(section, v3subreport.getName());
        final HashSet<FormattingAttribute> ows = new HashSet<FormattingAttribute>();
        collectReportObjectAttributes(this.converter, v3subreport, ows);
        final AggregatableChangeObjectCommand changeSubObjCmd = SetObjectPropertiesCommand.create(this.v12Document, v12subObj, ows, false);
        this.v12Document.addCommand(changeSubObjCmd);
        try {
            v12subdoc = v12subObj.getReportDocument();
            v13subDoc = v3subreport.getSubreportDocument();
            // A nested converter handles the subdocument with the same progress object.
            final V12Converter subreportConverter = new V12Converter(v12subdoc, v13subDoc, this.converter.progress);
            subreportConverter.convertToOld();
            // sdSuccess is true only when this converter and the nested one both succeeded, and
            // the saved data below depends on it.
            sdSuccess = (this.converter.isSucceeded() && subreportConverter.isSucceeded());
            sdMap = subreportConverter.getReverseFieldDefinitionMap();
            // The subreport's reverse field map is merged so that convertSubreportLinks can
            // resolve fields that live in the subreport.
            this.fieldDefinitionMap.putAll(sdMap);
            // Unless the nested conversion was exactly successful, its messages are forwarded,
            // leaving out those of type SUCCESS.
            if (!subreportConverter.isExactlySuccessful()) {
                for (final Message message : subreportConverter.getMessages()) {
                    if (message.getType() != Message.Type.SUCCESS) {
                        this.converter.addMessage(message);
                    }
                }
            }
            // A failed last conversion adds a warning, clears the v12 subreport object and ends
            // here, so no links or saved data are converted.
            if (!subreportConverter.isLastSuccessful()) {
                this.converter.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(), "subrepConvFailed", v3subreport.getName()));
                this.removeSubreportObject(v12subObj);
                return;
            }
        }
        catch (Exception internalEx) {
            // Any exception clears the object when it was found and ends here. Only a
            // CancellationException is rethrown.
            this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertSubrep", v3subreport.getName()));
            if (v12subObj != null) {
                this.removeSubreportObject(v12subObj);
            }
            if (internalEx instanceof CancellationException) {
                throw (CancellationException)internalEx;
            }
            return;
        }
        try {
            // Object and subreport-specific attributes are collected and applied again with one
            // command. A failure only adds a message.
            final HashSet<FormattingAttribute> extraOws = new HashSet<FormattingAttribute>();
            collectReportObjectAttributes(this.converter, v3subreport, extraOws);
            copyFormattingAttributes(this.converter, v3subreport.getSubreportProperties(), SubreportPropertiesEnum.values(), extraOws, SubreportProperties.validPropertyNames);
            final AggregatableChangeObjectCommand changeSubFmtAttribsCmd = SetObjectPropertiesCommand.create(this.v12Document, v12subObj, extraOws, false);
            this.v12Document.addCommand(changeSubFmtAttribsCmd);
        }
        catch (Exception internalEx) {
            this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertSubrepObjFormatting"));
            if (internalEx instanceof CancellationException) {
                throw (CancellationException)internalEx;
            }
        }
        // Links are converted even when formatting failed above.
        this.convertSubreportLinks(v12subdoc, v3subreport.getParameterLinks());
        try {
            // Saved data is converted only when the v13 subdocument has data sources and both
            // conversions succeeded.
            if (v13subDoc.getDataSourceManager().hasDataSources() && sdSuccess) {
                V12ReportDefBackwardConverter.LOG.debug((Object)"V13 document has saved data");
                final V12SavedDataBackwardConverter savedDataConv = new V12SavedDataBackwardConverter(this.converter, sdMap, this.reportDocumentMap, v12subdoc, v13subDoc);
                savedDataConv.convert();
                V12ReportDefBackwardConverter.LOG.debug((Object)"V13 subreport saved data converted successfully");
            }
            else {
                V12ReportDefBackwardConverter.LOG.debug((Object)"V13 document does not have saved data");
            }
        }
        catch (Exception internalEx2) {
            this.converter.addMessage(new Message(internalEx2, ReportConverterResources.getFactory(), "subrptSavedDataConversionFailed", v12subObj.getName()));
            if (internalEx2 instanceof CancellationException) {
                throw (CancellationException)internalEx2;
            }
            // A saved-data failure is recorded on the converter, and the v12 subdocument stops
            // saving data with the report.
            this.converter.recordSavedDataFailure(ReportConversionException.SavedDataConversionFailure.create("JRC99999999", null, internalEx2));
            v12subdoc.setSaveDataWithReport(false);
        }
    }
    
    private void insertSubreport(final SubreportObject v13SubreportObj, final com.jalrolor.reports.reportdefinition.Section v12Section) {
        try {
            final com.dranetor.reports.reportdefinition.ReportDocument v13SubDoc = v13SubreportObj.getSubreportDocument();
            String v12SubName = v13SubDoc.getReportName();
            // Fall back to the object name, numbered until it is unused.
            if (v12SubName == null || v12SubName.length() == 0 || this.v12Document.findSubreportDocumentByName(v12SubName) != null) {
                final String subObjName = v13SubreportObj.getName();
                int suffixVal;
                // Example: with the report name empty or taken and object name "Sub", the loop
                // tries "Sub", then "Sub - 1", "Sub - 2" and so on. The 0 < suffixVal check ends
                // the loop if the counter overflows.
                for (suffixVal = 1, v12SubName = subObjName; this.v12Document.findSubreportDocumentByName(v12SubName) != null && 0 < suffixVal; v12SubName = v13SubreportObj.getName() + " - " + suffixVal, ++suffixVal) {}
            }
            // The subdocument is created through a command, and the new document is read back from
            // that command.
            final NewSubreportDocumentCommand command = (NewSubreportDocumentCommand)NewSubreportDocumentCommand.create(this.v12Document, v12SubName);
            this.v12Document.addCommand(command);
            final ReportDocument v12Subdoc = (ReportDocument)command.getSubreportDocument();
            // Recorded so that saved-data conversion can link the v13 and v12 subdocuments.
            this.reportDocumentMap.put(v13SubDoc, v12Subdoc);
            // The new subdocument gets a standard report kind before the object that refers to it
            // is inserted.
            v12Subdoc.createReport(ReportKind.standardReportKind);
            final TwipRect objRect = V12PrimitivesBackward.convertTwipRect(v13SubreportObj.getRect());
            // The object gets the converted rectangle, the new subdocument, the on-demand flag and
            // the v13 name. It is then found by that name and mapped.
            final ReportCommand command2 = InsertSubreportObjectCommand.create(this.v12Document, v12Section, objRect, v12Subdoc, v13SubreportObj.isOnDemand(), v13SubreportObj.getName());
            this.v12Document.addCommand(command2);
            this.mapReportObject(v13SubreportObj, (com.jalrolor.reports.reportdefinition.SubreportObject)findReportObjectByName(v12Section, v13SubreportObj.getName()));
        }
        catch (CrystalException internalEx) {
            // Only a CrystalException is caught, and it becomes a message; the missing object is
            // then not found by convertSubreports.
            this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotInsertSubrep", v13SubreportObj.getName()));
        }
    }
    
    private void removeSubreportObject(final com.jalrolor.reports.reportdefinition.SubreportObject subObj) throws CrystalException {
        // The object is removed with one ClearObjectCommand.
        final ReportCommand command = ClearObjectCommand.createCommand(this.v12Document, subObj);
        this.v12Document.addCommand(command);
    }
    
    private void convertSubreportLinks(final ReportDocument v12SubDoc, final ParameterLinkObject v13SubLinkObj) throws CrystalException {
        for (final ParameterLinkItem item : v13SubLinkObj.getItems()) {
            // Both fields are resolved through the shared map, which by now holds the subreport's
            // fields merged in by convertSubreportObject.
            final com.jalrolor.reports.reportdefinition.FieldDefinition mainReportField = this.resolveFieldDefinition(item.getLinkedField());
            final com.jalrolor.reports.reportdefinition.FieldDefinition subreportField = this.resolveFieldDefinition(item.getSecondaryField());
            Command command = null;
            try {
                command = NewSubreportLinkCommand.create(this.v12Document, item.getParameterName(), mainReportField, subreportField, v12SubDoc);
            }
            catch (CrystalException internalEx) {
                this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertSubrepLink", item.getParameterName()));
                // A failed link also records a subreport-links failure on the converter, and the
                // next link is tried.
                this.converter.recordSubreportLinksFailure(internalEx);
            }
            if (command != null) {
                this.v12Document.addCommand(command);
            }
        }
    }
    
    public Map<FieldDefinition, com.jalrolor.reports.reportdefinition.FieldDefinition> getFieldDefinitionMap() {
        // Returns the live map, not a copy.
        return this.fieldDefinitionMap;
    }
    
    public Map<com.dranetor.reports.reportdefinition.ReportDocument, ReportDocument> getReportDocumentMap() {
        // Returns the live map, not a copy.
        return this.reportDocumentMap;
    }
    
    private void convertSectionNames() throws CrystalException {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting section names started");
        // The first pass gives every area and section a random unique name, and the second sets
        // the v13 names. This way no rename targets a name another section still holds.
        this.renameAllSections(true);
        this.renameAllSections(false);
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting section names finished");
    }
    
    private void renameAllSections(final boolean headers) throws CrystalException {
        for (final AreaPair v13Pair : this.v13ReportDefinition.getAreaPairList()) {
            final AreaPairCode code = V12PrimitivesBackward.convertAreaPairCode(v13Pair.getAreaPairCode());
            final com.jalrolor.reports.reportdefinition.AreaPair v12Pair = this.v12ReportDefinition.getAreaPair(code.getKind(), code.getIndex());
            // A v13 pair with no v12 counterpart, such as a page pair left out in a non-root
            // document, is skipped.
            if (v12Pair == null) {
                continue;
            }
            // The area is renamed first and then its sections, top area first and then bottom.
            this.renameArea(v13Pair.getPrimaryArea(), v12Pair.getTopArea(), headers);
            this.renameSections(v13Pair.getPrimaryArea(), v12Pair.getTopArea(), headers);
            this.renameArea(v13Pair.getSecondaryArea(), v12Pair.getBottomArea(), headers);
            this.renameSections(v13Pair.getSecondaryArea(), v12Pair.getBottomArea(), headers);
        }
    }
    
    private void renameSections(final com.dranetor.reports.reportdefinition.Area area13, final Area area12, final boolean headers) throws CrystalException {
        if (area13 == null || area12 == null) {
            return;
        }
        final List<Section> sec13s = area13.getSections();
        for (final Section s13 : sec13s) {
            final SectionCode code = V12PrimitivesBackward.convertSectionCode(s13.getSectionCode());
            String name = s13.getName();
            // In the header pass the v13 name is set aside and a fresh name with prefix SECTION is
            // used.
            if (headers) {
                name = this.uniqueName("SECTION");
            }
            final com.jalrolor.reports.reportdefinition.Section c10Section = this.v12ReportDefinition.getSection(code);
            // A command is added only when the name really changes, compared with EqualsUtil,
            // which is presumably null-aware.
            if (!EqualsUtil.areEqual(c10Section.getName(), name)) {
                final Command command = ChangeSectionNameCommand.create(this.v12Document, code, name);
                this.v12Document.addCommand(command);
            }
        }
    }
    
    private void renameArea(final com.dranetor.reports.reportdefinition.Area area13, final Area area12, final boolean headers) throws CrystalException {
        if (area13 == null || area12 == null) {
            return;
        }
        String name = area13.getName();
        // Same scheme for the area, with prefix AREA in the first pass. No command is added when
        // the name is unchanged.
        if (headers) {
            name = this.uniqueName("AREA");
        }
        if (EqualsUtil.areEqual(area12.getName(), name)) {
            return;
        }
        final Command command = ChangeAreaNameCommand.create(this.v12Document, area12.getAreaCode(), name);
        this.v12Document.addCommand(command);
    }
    
    /**
     * Source of the random suffixes in uniqueName.
     */
    private Random random = new Random();
    
    // Appends a random number to the prefix, retrying while the name is taken.
    private String uniqueName(final String prefix) {
        // This loop retries while the name is found in either definition.
        String name = prefix + this.random.nextInt(Integer.MAX_VALUE);
        // Example: with prefix SECTION, a first try such as SECTION12345 is kept unless either
        // document already has an object of that name.
        while (this.v12ReportDefinition.getReportDocument().lookupNamedObject(name) != null || this.v13ReportDefinition.getReportDocument().getObjectByName(name) != null) {
            name = prefix + this.random.nextInt();
        }
        return name;
    }
    
    private void convertLovNetworks() throws Exception {
        final ILOVNetworks c10Networks = this.v12PromptManager.getNetworks();
        // Each v12 network is mapped to a list of all its prompts. The loop below removes the
        // prompts that parameters use.
        final Hashtable lovTuples = new Hashtable();
        for (final ILOVNetwork c10Network : c10Networks) {
            final ArrayList currentPrompts = new ArrayList(c10Network.getNumPrompts());
            currentPrompts.addAll(c10Network.getAllPrompts());
            lovTuples.put(c10Network, currentPrompts);
        }
        // Drop the prompts that are bound to a parameter; the rest are unused.
        for (int parmCount = this.v12FieldManager.getParameterFieldCount(), i = 0; i < parmCount; ++i) {
            final com.jalrolor.reports.reportdefinition.ParameterFieldDefinition v10Prompt = this.v12FieldManager.getParameterField(i);
            final ILOVNetwork network = v10Prompt.getLovNetwork();
            final ArrayList promptList = (ArrayList)lovTuples.get(network);
            promptList.remove(v10Prompt.getPrompt());
        }
        for (final Map.Entry unusedPromptEntry : (Set<Map.Entry>)lovTuples.entrySet()) {
            final ILOVNetwork network = (ILOVNetwork)unusedPromptEntry.getKey();
            final ArrayList promptList = (ArrayList)unusedPromptEntry.getValue();
            ReportCommand command = null;
            // A list still at full size means no parameter uses the network, so the whole network
            // is removed. Example: a network with prompts A and B where a parameter uses A leaves
            // [B], and only B gets a new parameter.
            if (promptList.size() == network.getNumPrompts()) {
                try {
                    command = RemovePromptingObjectCommand.create(this.v12Document, network.getID());
                }
                catch (IllegalArgumentException internalEx) {
                    this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotDeleteUnusedLOVNetwork", this.qualifiedName(network.getName())));
                }
                if (command != null) {
                    this.v12Document.addCommand(command);
                }
            }
            else {
                for (final IPrompt prompt : (ArrayList<IPrompt>)promptList) {
                    try {
                        // Each unused prompt gets a hidden DCP parameter whose name and
                        // description are the network name followed by the prompt name.
                        command = NewDCPParameterCommand.create(this.v12Document, network.getName() + prompt.getName(), network.getName() + prompt.getName(), false, network.getID(), prompt.getUUID(), com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW);
                    }
                    catch (InvalidArgumentException internalEx) {
                        this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotAutoCreateParameterForUnusedPrompt", this.qualifiedName(prompt.getName())));
                    }
                    if (command != null) {
                        this.v12Document.addCommand(command);
                        // command is reset after each add. A later prompt whose creation fails
                        // then adds nothing.
                        command = null;
                    }
                }
            }
        }
    }
    
    private void convertKnownFunctionLibraries() {
        // Runs only for the root document, as the assert and the check in convert() require.
        assert this.v12Document.isRoot();
        final List v12CatalogList = new ArrayList();
        final FormulaFunctionLibraryCatalog[] v13Catalogs = this.v13Document.getFormulaFunctionCatalogs();
        com.jalrolor.reports.formulas.FormulaFunctionLibraryCatalog[] v12Catalogs = null;
        for (int i = 0; i < v13Catalogs.length; ++i) {
            // Each v13 catalog is converted in order, and the result is installed as an array of
            // the same length.
            v12CatalogList.add(V12PrimitivesBackward.convertFormulaFunctionLibraryCatalog(v13Catalogs[i]));
        }
        v12Catalogs = new com.jalrolor.reports.formulas.FormulaFunctionLibraryCatalog[v12CatalogList.size()];
        v12CatalogList.toArray(v12Catalogs);
        this.v12Document.setKnownExternalFunctionLibraries(v12Catalogs);
    }
    
    private void compileRunningTotalFormulas() {
        // For each v12 running total, the eval and reset condition formulas are checked when
        // present.
        for (int i = 0, fieldCount = this.v12FieldManager.getRunningTotalFieldCount(); i < fieldCount; ++i) {
            final com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition rtfd = this.v12FieldManager.getRunningTotalField(i);
            final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition conditionField = rtfd.getEvalCondition().getFormula();
            if (conditionField != null) {
                this.compileFormula(conditionField);
            }
            final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition resetField = rtfd.getResetCondition().getFormula();
            if (resetField != null) {
                this.compileFormula(resetField);
            }
        }
    }
    
    private void compileFormula(final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition formulaFieldDefinition) {
        // The check asks FormulaService whether the formula compiles against the document's null
        // report formula context.
        if (com.jalrolor.reports.formulas.FormulaService.isSuccessfullyCompiled(formulaFieldDefinition, this.v12Document.getNullReportFormulaContext())) {
            return;
        }
        if (com.jalrolor.reports.formulas.FormulaService.isSuccessfullyCompiled(formulaFieldDefinition, this.v12Document.getNullReportFormulaContext())) {}
    }
    
    private void convertOleObject(final OleObject v13OleObj, final com.jalrolor.reports.reportdefinition.Section v12Section) throws CrystalException {
        com.jalrolor.reports.reportdefinition.OleObject cltOleObj = null;
        Command command = null;
        try {
            // The OLE storage is exported under the next OLE item number, and the same number goes
            // into the insert command together with the rectangle, name and storage mode.
            final DirectoryEntry storage = this.v12Document.getStorage();
            final int pId = this.v12Document.getNextOleItemNumber();
            final DirectoryEntry oleDirEntry = v13OleObj.exportStorage(storage, pId);
            command = InsertOleObjectCommand.create(this.v12Document, v12Section, oleDirEntry, pId, V12PrimitivesBackward.convertTwipRect(v13OleObj.getRect()), v13OleObj.getName(), v13OleObj.getStorageMode());
        }
        catch (Exception internalEx) {
            // A failure adds a message, and only a CancellationException is rethrown.
            this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertOleObj", this.qualifiedName(v13OleObj.getName())));
            if (internalEx instanceof CancellationException) {
                throw (CancellationException)internalEx;
            }
        }
        if (command != null) {
            this.v12Document.addCommand(command);
        }
        // The object is found by name whether or not the insert command was created here.
        cltOleObj = (com.jalrolor.reports.reportdefinition.OleObject)findReportObjectByName(v12Section, v13OleObj.getName());
        final com.dranetor.reports.common.PictureFormat v13PictFormat = v13OleObj.getPictureFormat();
        final com.dranetor.reports.common.Margins v13CropRect = v13PictFormat.getCropping();
        // Picture cropping and scaling are applied with their own command before the object
        // attributes.
        final PictureFormat.TwipCroppingRect v12CropRect = new PictureFormat.TwipCroppingRect(v13CropRect.getLeft(), v13CropRect.getTop(), v13CropRect.getRight(), v13CropRect.getBottom());
        final PictureFormat v10PictFormat = new PictureFormat(v12CropRect, v13PictFormat.getXScale(), v13PictFormat.getYScale());
        final ReportCommand picFormatCommand = SetPicturePropertiesCommand.create(this.v12Document, cltOleObj, v10PictFormat);
        this.v12Document.addCommand(picFormatCommand);
        final HashSet<FormattingAttribute> adornmentsAndPropertyAttributes = new HashSet<FormattingAttribute>();
        collectReportObjectAttributes(this.converter, v13OleObj, adornmentsAndPropertyAttributes);
        final Command addAndChangeCmd = SetObjectPropertiesCommand.create(this.v12Document, cltOleObj, adornmentsAndPropertyAttributes, false);
        this.v12Document.addCommand(addAndChangeCmd);
        FormattingAttribute expandOb = null;
        boolean hasGraphicLocation = false;
        // The attributes are scanned by name for expand and graphicLocation, to decide the extra
        // command below.
        for (final FormattingAttribute formattingAttribute : adornmentsAndPropertyAttributes) {
            if (ReportObjectPropertiesEnum.expand.toString().equals(formattingAttribute.name)) {
                expandOb = formattingAttribute;
            }
            if (!ReportObjectPropertiesEnum.graphicLocation.toString().equals(formattingAttribute.name)) {
                continue;
            }
            hasGraphicLocation = true;
        }
        // With a graphic location set, a false "expand" is applied again on its own.
        if (hasGraphicLocation && expandOb != null && !((BooleanValue)expandOb.getValue()).getBoolean()) {
            final ArrayList singleExpandOb = new ArrayList(1);
            singleExpandOb.add(expandOb);
            final Command finalExpandCommand = SetObjectPropertiesCommand.create(this.v12Document, cltOleObj, singleExpandOb, false);
            this.v12Document.addCommand(finalExpandCommand);
        }
        // Repository name and date come from the v13 object, and the object is mapped last.
        final Command rpCommand = ChangeObjectRepositoryPropertyCommand.createRepositoryPropertyCommand(this.v12Document, cltOleObj, v13OleObj.getRepositoryObjectName(), (DateTimeValue)V12PrimitivesBackward.convertCrystalValue((CrystalValue)v13OleObj.getDateTimeValue()));
        this.v12Document.addCommand(rpCommand);
        this.mapReportObject(v13OleObj, cltOleObj);
    }
    
    /**
     * The line width type is always onePoint. Objects that are neither lines nor boxes are
     * reported as unsupported, but the code still looks them up and maps them.
     */
    private void convertDrawingObject(final com.dranetor.reports.reportdefinition.DrawingObject v13DrawingObj, final com.jalrolor.reports.reportdefinition.Section v12Section) {
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting drawing object started");
        final TwipRect bal = V12PrimitivesBackward.convertTwipRect(v13DrawingObj.getRect());
        // The end point and end section give the drawing object's bottom-right anchor in v12.
        final TwipPoint anchorPoint = new TwipPoint(v13DrawingObj.getEndPoint().x, v13DrawingObj.getEndPoint().y);
        final SectionCode relSecCode = V12PrimitivesBackward.convertSectionCode(v13DrawingObj.getEndSection().getSectionCode());
        // A missing end section adds a warning and ends here, with no object inserted.
        final com.jalrolor.reports.reportdefinition.Section sbr = this.v12ReportDefinition.getSection(relSecCode);
        if (sbr == null) {
            V12ReportDefBackwardConverter.LOG.error((Object)("Could not locate bottom right section for drawing object " + v13DrawingObj.getName()));
            this.converter.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(), "cannotFindSection", this.qualifiedName(v13DrawingObj.getName())));
            return;
        }
        final LineStyle lineStyle = V12PrimitivesBackward.convertLineStyle(v13DrawingObj.getLineStyle());
        final LineWidthType lineWidthType = LineWidthType.onePoint;
        try {
            ReportCommand command = null;
            // Lines and boxes are inserted with the converted style, one-point width, colours and
            // fixed-size flag. Boxes also carry closed, background and drop-shadow settings.
            if (v13DrawingObj instanceof LineObject) {
                final LineObject v13Obj = (LineObject)v13DrawingObj;
                command = InsertLineObjectCommand.createStyledLine(this.v12Document, v12Section, bal, sbr, anchorPoint, v13Obj.getName(), lineStyle, lineWidthType, v13Obj.getForegroundColour(), v13Obj.isFixedSize());
            }
            else if (v13DrawingObj instanceof BoxObject) {
                final BoxObject v13Obj2 = (BoxObject)v13DrawingObj;
                command = InsertBoxObjectCommand.create(this.v12Document, v12Section, bal, sbr, anchorPoint, v13Obj2.isClosed(), v13Obj2.getName(), lineStyle, lineWidthType, v13Obj2.getForegroundColour(), v13Obj2.getBackgroundColor(), v13Obj2.isDropShadow(), v13Obj2.isFixedSize());
            }
            else {
                this.converter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(), "unsupportedRepObj", v13DrawingObj.getClass().getSimpleName()));
            }
            if (command != null) {
                this.v12Document.addCommand(command);
            }
            // The object is found by name after the insert, and attributes are applied and the
            // object mapped. A CrystalException from these steps becomes a message.
            final DrawingObject v12dro = (DrawingObject)findReportObjectByName(v12Section, v13DrawingObj.getName());
            final HashSet<FormattingAttribute> adornmentAttribs = new HashSet<FormattingAttribute>();
            collectReportObjectAttributes(this.converter, v13DrawingObj, adornmentAttribs);
            if (adornmentAttribs.size() > 0) {
                final AggregatableChangeObjectCommand setCmd = SetObjectPropertiesCommand.create(this.v12Document, v12dro, adornmentAttribs, false);
                this.v12Document.addCommand(setCmd);
            }
            this.mapReportObject(v13DrawingObj, v12dro);
        }
        catch (CrystalException internalEx) {
            this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertDrawingObject", this.qualifiedName(v13DrawingObj.getName())));
        }
        V12ReportDefBackwardConverter.LOG.debug((Object)"Converting drawing object finished");
    }
    
    private void convertBlobFieldObject(final BlobFieldObject v13BlobField, final com.jalrolor.reports.reportdefinition.Section v12Section) throws CrystalException {
        com.jalrolor.reports.reportdefinition.BlobFieldObject cltBlobObj = null;
        Command command = null;
        try {
            // A failure while resolving the field or building the command adds a message, and only
            // a CancellationException is rethrown.
            final com.jalrolor.reports.reportdefinition.FieldDefinition blobField = this.resolveFieldDefinition(v13BlobField.getFieldDefinition());
            // Aspect ratio and image size are not kept, and the original size is passed for the
            // object.
            final boolean maintainAspect = false;
            final TwipRect rect = V12PrimitivesBackward.convertTwipRect(v13BlobField.getRect());
            final boolean keepImageSize = false;
            command = InsertBlobFieldObjectCommand.create(this.v12Document, blobField, v12Section, rect, maintainAspect, v13BlobField.getName(), V12PrimitivesBackward.convertTwipSize(v13BlobField.getOriginalSize()), keepImageSize);
        }
        catch (Exception internalEx) {
            this.converter.addMessage(new Message(internalEx, ReportConverterResources.getFactory(), "cannotConvertBlobField", this.qualifiedName(v13BlobField.getName())));
            if (internalEx instanceof CancellationException) {
                throw (CancellationException)internalEx;
            }
        }
        if (command != null) {
            this.v12Document.addCommand(command);
        }
        cltBlobObj = (com.jalrolor.reports.reportdefinition.BlobFieldObject)findReportObjectByName(v12Section, v13BlobField.getName());
        final com.dranetor.reports.common.PictureFormat v13PictFormat = v13BlobField.getPictureFormat();
        final com.dranetor.reports.common.Margins v13CropRect = v13PictFormat.getCropping();
        final PictureFormat.TwipCroppingRect v12CropRect = new PictureFormat.TwipCroppingRect(v13CropRect.getLeft(), v13CropRect.getTop(), v13CropRect.getRight(), v13CropRect.getBottom());
        final PictureFormat v10PictFormat = new PictureFormat(v12CropRect, v13PictFormat.getXScale(), v13PictFormat.getYScale());
        final ReportCommand picFormatCommand = SetPicturePropertiesCommand.create(this.v12Document, cltBlobObj, v10PictFormat);
        this.v12Document.addCommand(picFormatCommand);
        final HashSet<FormattingAttribute> adornmentsAndPropertyAttributes = new HashSet<FormattingAttribute>();
        collectReportObjectAttributes(this.converter, v13BlobField, adornmentsAndPropertyAttributes);
        final Command addAndChangeCmd = SetObjectPropertiesCommand.create(this.v12Document, cltBlobObj, adornmentsAndPropertyAttributes, false);
        this.v12Document.addCommand(addAndChangeCmd);
        // The binary data is set on the object directly, not through a command, after the
        // attribute commands.
        cltBlobObj.setBinaryValue((BinaryValue)V12PrimitivesBackward.convertCrystalValue(v13BlobField.getData()));
        this.mapReportObject(v13BlobField, cltBlobObj);
    }
    
    private void convertFormulaInfos() {
        final boolean includeSelectionFormulas = false;
        final boolean genericFormulasOnly = true;
        // The count is taken first. removeUnusedOperands then resolves every operand of every
        // formula, mapping any not mapped yet.
        final int count = this.v13FieldManager.countFormulaFields(includeSelectionFormulas, genericFormulasOnly);
        this.removeUnusedOperands();
        for (int i = 0; i < count; ++i) {
            final FormulaFieldDefinition v13FormulaFieldDef = this.v13FieldManager.getFormulaFieldAt(i, includeSelectionFormulas, genericFormulasOnly);
            // Only formulas in use whose type is not datasourceParameterFormula get their metadata
            // copied.
            if (((com.dranetor.reports.reportdefinition.ReportDefinitionModel)this.v13ReportDefinition).fieldIsInUse(v13FormulaFieldDef) && v13FormulaFieldDef.getFormulaType() != FormulaType.datasourceParameterFormula) {
                final FormulaFieldDefinitionBase v12formulaFieldDef = (FormulaFieldDefinitionBase)this.resolveFieldDefinition(v13FormulaFieldDef);
                // A formula with no v12 counterpart and a type the v13 manager does not support is
                // skipped, with a debug message.
                if (v12formulaFieldDef == null && !this.v13FieldManager.isFormulaTypeSupported(v13FormulaFieldDef.getFormulaType())) {
                    if (V12ReportDefBackwardConverter.LOG.isDebugEnabled()) {
                        V12ReportDefBackwardConverter.LOG.debug((Object)("convertFormulaInfo, skip formula: " + v13FormulaFieldDef.getFormulaForm() + ", fromula type: " + v13FormulaFieldDef.getFormulaType()));
                    }
                }
                else {
                    assert v12formulaFieldDef != null;
                    // Value type and size are set directly, followed by the dependency flags,
                    // variables and operand fields.
                    v12formulaFieldDef.setValueType(V12PrimitivesBackward.convertValueType(v13FormulaFieldDef.getValueType()));
                    v12formulaFieldDef.setSize(V12PrimitivesBackward.getValueTypeSize(v13FormulaFieldDef.getBaseValueType(), v13FormulaFieldDef.getDataSize()));
                    this.copyFormulaFlags(v13FormulaFieldDef, v12formulaFieldDef);
                    this.copyFormulaVariables(v13FormulaFieldDef, v12formulaFieldDef);
                    this.copyOperandFields(v13FormulaFieldDef, v12formulaFieldDef);
                }
            }
        }
        this.convertSpecialFormulas();
        this.convertAlertFormulas();
    }
    
    private void copyFormulaVariables(final com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase v13FFDBase, final FormulaFieldDefinitionBase v12FFDBase) {
        // Both local and shared variables are looked up in the v12 global variable manager and
        // added to the v12 formula info.
        final FormulaInfo v13Info = v13FFDBase.getFormulaInfo();
        final Set locals = v13Info.getVariables();
        final Set shareds = v13Info.getSharedVariables();
        this.addVariables(v12FFDBase.getFormulaInfo(), locals);
        this.addVariables(v12FFDBase.getFormulaInfo(), shareds);
    }
    
    private void addVariables(final com.jalrolor.reports.formulas.FormulaInfo v12Info, final Set<FormulaVariable> vars) {
        // Each variable is found by name and converted scope.
        final GlobalVariableManager v12GVM = this.v12Document.getVariableManager();
        for (final FormulaVariable var : vars) {
            v12Info.addVariable(v12GVM.getVariable(var.getName(), V12PrimitivesBackward.convertFormulaVariableScope(var.getScope())));
        }
    }
    
    /**
     * Operands that cannot be resolved are skipped only when isSpecialVarField() holds.
     */
    private void copyOperandFields(final com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase v13FFDBase, final FormulaFieldDefinitionBase v12FFDBase) {
        if (v13FFDBase == null && v12FFDBase == null) {
            return;
        }
        // Each operand that resolves is added to the v12 formula info, in the iteration order of
        // the v13 set.
        final com.jalrolor.reports.formulas.FormulaInfo v12Info = v12FFDBase.getFormulaInfo();
        final Set fields = v13FFDBase.getFormulaInfo().getOperandFields();
        com.jalrolor.reports.reportdefinition.FieldDefinition v12operand = null;
        for (final OperandField v13operand : (Set<OperandField>)fields) {
            v12operand = this.resolveFieldDefinition((FieldDefinition)v13operand);
            // An operand that does not resolve is skipped when it is a special variable field. Any
            // other unresolved operand trips the assert below.
            if (v12operand == null && ((FieldDefinition)v13operand).isSpecialVarField()) {
                continue;
            }
            assert v12operand != null : "A valid operand must be available";
            v12Info.addOperandField(v12operand);
        }
    }
    
    private void convertSpecialFormulas() {
        // Copies operand fields for the definition's special formulas. Each helper pairs one v12
        // formula object with one v13 formula.
        this.convertRecordSelectionFormulaField();
        this.convertSavedDataFormula();
        this.convertFormulaSelection();
        this.convertGroupSelectionFormulaField();
        this.convertMarginFormulas();
        this.convertFormulaMs();
    }
    
    private void convertAlertFormulas() {
        // Index i matches the v12 alert order, since convertAlerts recorded only the alerts that
        // converted, in order. Each alert's position is recalculated after its operands are set.
        for (int i = 0; i < this.convertedAlerts.size(); ++i) {
            final ReportAlert v13alert = this.convertedAlerts.get(i);
            final com.jalrolor.reports.reportdefinition.ReportAlert v12alert = this.v12ReportDefinition.getReportAlertAt(i, false);
            this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)v13alert.getConditionFormula(), (FormulaFieldDefinitionBase)v12alert.getConditionFormula());
            this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)v13alert.getMessageFormula(), (FormulaFieldDefinitionBase)v12alert.getMessageFormula());
            v12alert.recalculatePosition();
        }
    }
    
    private void convertSavedDataFormula() {
        final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12sda = this.v12ReportDefinition.getSavedDataSelectionFormula();
        this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)this.v13ReportDefinition.getSavedDataSelectionFormula(), (FormulaFieldDefinitionBase)v12sda);
    }
    
    private void convertRecordSelectionFormulaField() {
        final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12ssels = this.v12ReportDefinition.getRecordSelectionFormula();
        this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)this.v13ReportDefinition.getRecordSelectionFormula(), (FormulaFieldDefinitionBase)v12ssels);
    }
    
    private void convertFormulaSelection() {
        final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12fsels = this.v12ReportDefinition.getGroupSearchFormula();
        this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)this.v13ReportDefinition.getRecordSearchFormula(), (FormulaFieldDefinitionBase)v12fsels);
    }
    
    private void convertGroupSelectionFormulaField() {
        final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12gssels = this.v12ReportDefinition.getGroupSelectionFormula();
        this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)this.v13ReportDefinition.getGroupSelectionFormula(), (FormulaFieldDefinitionBase)v12gssels);
    }
    
    private void convertMarginFormulas() {
        final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12mfs = this.v12ReportDefinition.getGroupSortFormulaField();
        this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)this.v13ReportDefinition.getGroupSearchFormula(), (FormulaFieldDefinitionBase)v12mfs);
    }
    
    private void convertFormulaMs() {
        final com.jalrolor.reports.reportdefinition.FormulaFieldDefinition v12ms = this.v12ReportDefinition.getViewTimeRecordSelectionFormula();
        this.copyOperandFields((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)this.v13ReportDefinition.getViewTimeRecordSelectionFormula(), (FormulaFieldDefinitionBase)v12ms);
    }
    
    /**
     * Resolves through the identity map first, then by searching the v12 field manager. Grid
     * grouping fields are unwrapped to their target and wrapped again for v12. Returns null when
     * isSpecialVarField() holds, or for a formula whose type is not listed. Throws if nothing is found otherwise.
     */
    com.jalrolor.reports.reportdefinition.FieldDefinition resolveFieldDefinition(final FieldDefinition v13FieldDef) {
        // A null input resolves to null.
        if (v13FieldDef == null) {
            return null;
        }
        FieldDefinition v13TargetFieldDef = v13FieldDef;
        // A grid grouping field is resolved through the field it wraps. The map stores only the
        // wrapped field, so each call builds a new v12 wrapper.
        if (v13FieldDef instanceof GridGroupingFieldDefinition) {
            v13TargetFieldDef = ((GridGroupingFieldDefinition)v13FieldDef).getWrapped();
        }
        // The map is checked first. A hit returns without searching the v12 field manager.
        com.jalrolor.reports.reportdefinition.FieldDefinition v12FieldDef = this.fieldDefinitionMap.get(v13TargetFieldDef);
        if (v12FieldDef == null) {
            // A miss is searched in the v12 field manager. Special variable fields and formulas of
            // types the v13 manager does not support return null here and are not mapped.
            v12FieldDef = V12PrimitivesBackward.convertFieldDefinition(v13TargetFieldDef, this.v12FieldManager);
            if (v12FieldDef == null) {
                if (v13TargetFieldDef.isSpecialVarField()) {
                    return null;
                }
                if (v13TargetFieldDef.isFormulaField() && !this.v13FieldManager.isFormulaTypeSupported(((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)v13TargetFieldDef).getFormulaType())) {
                    return null;
                }
            }
            // The result is mapped even for other misses. mapFieldDefinition rejects a v13 field
            // paired with null by throwing IllegalArgumentException.
            this.mapFieldDefinition(v13TargetFieldDef, v12FieldDef);
        }
        // The wrapper is rebuilt on the v12 side around the resolved target.
        if (v13FieldDef instanceof GridGroupingFieldDefinition) {
            v12FieldDef = new com.jalrolor.reports.reportdefinition.GridGroupingFieldDefinition(v12FieldDef);
        }
        if (v12FieldDef == null) {
            throw new IllegalStateException(v13TargetFieldDef.getName() + " is not found in v12 document.");
        }
        return v12FieldDef;
    }
    
    private void removeUnusedOperands() {
        // Resolves every operand of every v13 formula base. Any unmapped operand is mapped, and
        // one with no v12 counterpart fails as described at resolveFieldDefinition.
        final Iterator iterator = this.v13FieldManager.getFormulaFieldBases().iterator();
        while (iterator.hasNext()) {
            final Set operands = ((com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase)iterator.next()).getFormulaInfo().getOperandFields();
            for (final OperandField operand : (Set<OperandField>)operands) {
                this.resolveFieldDefinition((FieldDefinition)operand);
            }
        }
    }
    
    private void copyFormulaFlags(final com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase v13FFDBase, final FormulaFieldDefinitionBase v12FFDBase) {
        // The arguments are positional, so their order must match setDependencyFlags. The
        // evaluation type is reduced to a flag that is true only for RECURRING.
        v12FFDBase.setDependencyFlags(v13FFDBase.dependsOnSpecialVar(), v13FFDBase.usesCurrentFieldValue(), v13FFDBase.usesDefaultAttribute(), v13FFDBase.dependsOnOtherSpecialField(), v13FFDBase.hasExternalFunctions(), v13FFDBase.isEvaluatedInGridContext(), v13FFDBase.dependsOnGroupingLevel(), v13FFDBase.usesImpureFunctions(), v13FFDBase.dependsOnPageNumber(), v13FFDBase.dependsOnParameter(), v13FFDBase.usesOperandValues(), v13FFDBase.isEvaluatedWhilePrintingRecords(), v13FFDBase.dependsOnPrintTimeSpecialFields(), v13FFDBase.usesRandomFunctions(), v13FFDBase.getEvaluationType() == EvaluationType.RECURRING, v13FFDBase.isDependentOnReportAlert(), v13FFDBase.isDependentOnRunningTotalField(), v13FFDBase.isAggregateDependent(), v13FFDBase.isDependentOnTotalPageCount(), v13FFDBase.dependsOnSelectionSpecialFields());
        final com.jalrolor.reports.formulas.FormulaInfo v12ffi = v12FFDBase.getFormulaInfo();
        final FormulaInfo v13ffi = v13FFDBase.getFormulaInfo();
        // The v13 print date and time dependency becomes the v12 dateTime dependency, and the
        // other four flags copy across one to one.
        v12ffi.dependsOnDateTime(v13ffi.dependsOnPrintDateTime());
        v12ffi.dependsOnStringComparison(v13ffi.dependsOnStringComparison());
        v12ffi.dependsOnToWordsFunction(v13ffi.dependsOnToWordsFunction());
        v12ffi.hasSideEffectsOnSharedVariables(v13ffi.hasSideEffectsOnSharedVariables());
        v12ffi.hasSideEffectsOnVariables(v13ffi.hasSideEffectsOnVariables());
    }
    
    private static FormulaDescription convertFormulaDescription(final com.dranetor.reports.reportdefinition.FormulaDescription srcFD) {
        // Builds a v12 description from a v13 description's name, text, converted syntax and null
        // treatment. A null input gives null.
        if (srcFD != null) {
            final com.jalrolor.reports.formulas.FormulaInfo.Syntax syntax = V12PrimitivesBackward.convertFormulaInfoSyntax(srcFD.formulaSyntax);
            final com.jalrolor.reports.formulas.FormulaInfo.NullTreatment nullTreatment = V12PrimitivesBackward.convertFormulaInfoNullTreatment(srcFD.nullTreatment);
            return new FormulaDescription(srcFD.name, srcFD.formulaText, syntax, nullTreatment);
        }
        return null;
    }
    
    private static FormulaDescription convertFormulaDescription(final FormulaFieldDefinition srcFFD) {
        // Same as the overload above, but reading a v13 formula field. A null input gives null.
        if (srcFFD != null) {
            final com.jalrolor.reports.formulas.FormulaInfo.Syntax syntax = V12PrimitivesBackward.convertFormulaInfoSyntax(srcFFD.getFormulaSyntax());
            final com.jalrolor.reports.formulas.FormulaInfo.NullTreatment nullTreatment = V12PrimitivesBackward.convertFormulaInfoNullTreatment(srcFFD.getNullTreatment());
            return new FormulaDescription(srcFFD.getName(), srcFFD.getFormulaText(), syntax, nullTreatment);
        }
        return null;
    }
    
    private void mapReportObject(final ReportObject v13Obj, final com.jalrolor.reports.reportdefinition.ReportObject v12Obj) {
        // The assert forbids mapping an object twice. A null on either side throws
        // NullPointerException before anything is stored.
        assert this.reportObjectMap.get(v13Obj) == null;
        if (v13Obj == null || v12Obj == null) {
            throw new NullPointerException();
        }
        this.reportObjectMap.put(v13Obj, v12Obj);
    }
    
    com.jalrolor.reports.reportdefinition.ReportObject findV12ReportObject(final ReportObject v13Obj) {
        // Returns null when the object was never mapped, for example when its conversion failed.
        return this.reportObjectMap.get(v13Obj);
    }
    
    static {
        // The logger is created once, under the category string given here.
        LOG = Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12ReportDefConverter");
    }
}
