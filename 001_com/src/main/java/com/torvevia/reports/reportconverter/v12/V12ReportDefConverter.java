/*
 * Converts one V12 report document into a target report document, mostly by building commands from
 * the source definition and adding them to the target document, with a few direct setter calls.
 * convert() runs a fixed sequence: data interface, page and printer settings, prompting, field
 * definitions, group area pairs in two phases around the summaries, running totals, selection and
 * sort formulas, report objects, subreports, names and guidelines, and then it closes the
 * structure change. Three identity maps record source-to-target field definitions, subreport
 * documents and report objects. Later steps use them to resolve what earlier steps converted, and
 * findOrConvertFieldDefinition converts any missing field on demand and registers it. Most
 * per-item failures become messages on the parent converter, but a CancellationException is
 * rethrown so loading stops. Each subreport is converted by a nested V12Converter, and that
 * converter's field map is merged back into this one.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.ILOVNetworks;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConversionException;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.LineWidthType;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.AddBurstingIndexCommand;
import com.dranetor.reports.reportdefinition.AddInteractiveGroupConditionSortCommand;
import com.dranetor.reports.reportdefinition.AddInteractiveGroupSummarySortCommand;
import com.dranetor.reports.reportdefinition.AddInteractiveRecordSortCommand;
import com.dranetor.reports.reportdefinition.AddReportAlertCommand;
import com.dranetor.reports.reportdefinition.AddTextElementCommand;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPairCode;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.ChangeEmbeddedFieldPropertiesCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeGroupOptionsCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectRepositoryPropertyCommand;
import com.dranetor.reports.reportdefinition.ChangeParameterNameCommand;
import com.dranetor.reports.reportdefinition.ChangePrinterCommand;
import com.dranetor.reports.reportdefinition.ChangeReportKindCommand;
import com.dranetor.reports.reportdefinition.ChangeSectionHeightCommand;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.ChangeTextObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.Connection;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DeleteParagraphCommand;
import com.dranetor.reports.reportdefinition.DeleteSectionCommand;
import com.dranetor.reports.reportdefinition.EditDCPParameterCommand;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FlashDataBinding;
import com.dranetor.reports.reportdefinition.FlashDataDescription;
import com.dranetor.reports.reportdefinition.FlashParamInfo;
import com.dranetor.reports.reportdefinition.FlashXCDataBinding;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.GroupAreaPairPropertiesEnum;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.ITopNGroupInfoAdapter;
import com.dranetor.reports.reportdefinition.InsertBlobFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertBoxObjectCommand;
import com.dranetor.reports.reportdefinition.InsertEmbeddedFieldToParagraphCommand;
import com.dranetor.reports.reportdefinition.InsertFieldHeadingCommand;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertFlashObjectCommandFromStorage;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertLineObjectCommand;
import com.dranetor.reports.reportdefinition.InsertOleObjectCommandFromStorage;
import com.dranetor.reports.reportdefinition.InsertParagraphCommand;
import com.dranetor.reports.reportdefinition.InsertSectionCommand;
import com.dranetor.reports.reportdefinition.InsertSubreportObjectCommand;
import com.dranetor.reports.reportdefinition.InsertTabStopCommand;
import com.dranetor.reports.reportdefinition.InsertTextObjectCommand;
import com.dranetor.reports.reportdefinition.InsertUnsupportedReportObjectCommand;
import com.dranetor.reports.reportdefinition.NewCustomFunctionCommand;
import com.dranetor.reports.reportdefinition.NewDCPParameterCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.NewRunningTotalCommand;
import com.dranetor.reports.reportdefinition.NewSQLExpressionCommand;
import com.dranetor.reports.reportdefinition.NewSubreportDocumentCommand;
import com.dranetor.reports.reportdefinition.NewSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.NumericFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.ParameterFieldID;
import com.dranetor.reports.reportdefinition.ReorderParameterCommand;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportOptionsDescription;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.RulerDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalConditionFormula;
import com.dranetor.reports.reportdefinition.RunningTotalConditionProperty;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionPropertiesEnum;
import com.dranetor.reports.reportdefinition.SetAreaPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetCustomMarginFormulasCommand;
import com.dranetor.reports.reportdefinition.SetCustomPageSizeCommand;
import com.dranetor.reports.reportdefinition.SetGroupAreaPairPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetMultiColumnInfoCommand;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetPageMarginCommand;
import com.dranetor.reports.reportdefinition.SetPicturePropertiesCommand;
import com.dranetor.reports.reportdefinition.SetReportDateCommand;
import com.dranetor.reports.reportdefinition.SetReportOptionsCommand;
import com.dranetor.reports.reportdefinition.SetReportPartBookmarkCommand;
import com.dranetor.reports.reportdefinition.SetSectionPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetSummaryInfoCommand;
import com.dranetor.reports.reportdefinition.StringFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.SubreportPropertiesEnum;
import com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum;
import com.jalrolor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.reportdefinition.Margins;
import com.jalrolor.reports.common.PictureFormat;
import com.jalrolor.reports.common.Printer;
import com.jalrolor.reports.common.PrinterSettings;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.jalrolor.reports.reportdefinition.AdornmentProperties;
import com.jalrolor.reports.reportdefinition.Area;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.BlobFieldObject;
import com.jalrolor.reports.reportdefinition.BooleanFieldProperties;
import com.jalrolor.reports.reportdefinition.BoxObject;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.DateFieldProperties;
import com.jalrolor.reports.reportdefinition.DateTimeFieldProperties;
import com.jalrolor.reports.reportdefinition.DocHistory;
import com.jalrolor.reports.reportdefinition.DocHistoryGroup;
import com.jalrolor.reports.reportdefinition.DocHistoryItem;
import com.jalrolor.reports.reportdefinition.DrawingObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldElement;
import com.jalrolor.reports.reportdefinition.FieldHeadingObject;
import com.jalrolor.reports.reportdefinition.FieldObject;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FlashObject;
import com.jalrolor.reports.reportdefinition.FontColourProperties;
import com.jalrolor.reports.reportdefinition.FormatProperties;
import com.jalrolor.reports.reportdefinition.FormatPropertyType;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupAreaPairProperties;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.Guideline;
import com.jalrolor.reports.reportdefinition.GuidelineConnection;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IPromptManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ITopNGroupInfo;
import com.jalrolor.reports.reportdefinition.InteractiveSortManager;
import com.jalrolor.reports.reportdefinition.LineObject;
import com.jalrolor.reports.reportdefinition.MapObject;
import com.jalrolor.reports.reportdefinition.MultiColumnInfo;
import com.jalrolor.reports.reportdefinition.NumericFieldProperties;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.OleObject;
import com.jalrolor.reports.reportdefinition.Paragraph;
import com.jalrolor.reports.reportdefinition.ParagraphElement;
import com.jalrolor.reports.reportdefinition.ParagraphFormat;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterLinkItem;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportExportOptions;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.ReportOptions;
import com.jalrolor.reports.reportdefinition.ReportPartBookmark;
import com.jalrolor.reports.reportdefinition.RunningTotalCondition;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SectionProperties;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.StringFieldProperties;
import com.jalrolor.reports.reportdefinition.SubreportObject;
import com.jalrolor.reports.reportdefinition.ParameterLinkObject;
import com.jalrolor.reports.reportdefinition.SubreportProperties;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.TabStop;
import com.jalrolor.reports.reportdefinition.TextDefinition;
import com.jalrolor.reports.reportdefinition.TextElement;
import com.jalrolor.reports.reportdefinition.TextObject;
import com.jalrolor.reports.reportdefinition.TimeFieldProperties;
import com.jalrolor.reports.reportdefinition.ValueGridType;
import com.jalrolor.reports.reportdefinition.XsltInfo;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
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
 * Converts a V12 report definition into the target report definition.
 */
class V12ReportDefConverter
{
	/**
	 * One logger shared by all instances; convertFlashObject and convertReportObject also pass it
	 * to the cross-tab and chart converters they create.
	 */
	private static final Logger logger = Logger.getLogger(V12ReportDefConverter.class);
	/**
	 * Receives every conversion message and failure record. It also supplies the progress object
	 * that nested subreport converters are built with.
	 */
	private final V12Converter parentConverter;
	/**
	 * Created in the constructor from the target document. Only applyFieldObjectProperties uses
	 * it, to add highlighting conditions to a field object's property map before the properties
	 * command is built.
	 */
	private final HighlightingFormulaBuilder helper;

	/**
	 * Source document; the definition, field manager and prompt manager below are read from it
	 * once, in the constructor.
	 */
	private final ReportDocument v12Document;
	private final IReportDefinition v12ReportDefinition;
	private final IFieldManager v12FieldManager;
	private final IPromptManager v12PromptManager;

	/**
	 * Target document that receives every command; its definition and managers below are also read
	 * once, in the constructor.
	 */
	private final com.dranetor.reports.reportdefinition.ReportDocument targetDocument;
	private final com.dranetor.reports.reportdefinition.ReportDefinitionModel targetReportDefinition;
	private final com.dranetor.reports.reportdefinition.IFieldManager targetFieldManager;
	private final com.dranetor.reports.reportdefinition.IPromptManager targetPromptManager;

	/**
	 * Stays null until convertReportObjects creates a fresh list. convertReportObject appends to
	 * it for each non-OLAP chart, so chart objects must be converted through convertReportObjects,
	 * which later runs convert() on every collected chart converter.
	 */
	private List<V12ChartDefForwardConverter> chartConverters = null;

	// Map of the converted field definitions.
	private final Map<FieldDefinition, com.dranetor.reports.reportdefinition.FieldDefinition> fieldDefinitionMap = new IdentityHashMap<FieldDefinition, com.dranetor.reports.reportdefinition.FieldDefinition>();
	/**
	 * Filled by convertSubreportObject as each subreport document is created. It uses identity
	 * keys, so two equal but distinct source documents get separate entries. The map is passed to
	 * SavedDataForwardConverter and exposed read-only by getConvertedDocuments.
	 */
	private final Map<ReportDocument, com.dranetor.reports.reportdefinition.ReportDocument> subreportDocumentMap = new IdentityHashMap<ReportDocument, com.dranetor.reports.reportdefinition.ReportDocument>();
	/**
	 * Filled only through registerReportObject and emptied per entry by clearReportObject.
	 * convertGuideline reads it through findConvertedObject, so guideline connections find only
	 * objects that were converted and not cleared.
	 */
	final Map<ReportObject, com.dranetor.reports.reportdefinition.ReportObject> reportObjectMap = new IdentityHashMap<ReportObject, com.dranetor.reports.reportdefinition.ReportObject>();

	/**
	 * Binds the converter to exactly one source and one target document. The managers are fetched
	 * here, and every later step uses these cached references.
	 */
	V12ReportDefConverter(V12Converter parentConverterToUse, ReportDocument v12DocumentToUse,
			com.dranetor.reports.reportdefinition.ReportDocument targetDocumentToUse)
	{
		// The source managers are read in this order because each one comes from the definition
		// obtained just before it.
		parentConverter = parentConverterToUse;
		v12Document = v12DocumentToUse;
		v12ReportDefinition = this.v12Document.getReportDefinition();
		v12FieldManager = v12ReportDefinition.getFieldManager();
		v12PromptManager = v12ReportDefinition.getPromptManager();

		targetDocument = targetDocumentToUse;
		targetReportDefinition = this.targetDocument.getReportDefinition();
		targetFieldManager = targetReportDefinition.getFieldManager();
		targetPromptManager = targetReportDefinition.getPromptManager();

		// The highlighting helper needs only the target document, so it is built after the target
		// fields are set.
		helper = new HighlightingFormulaBuilder(targetDocument);
	}

	/**
	 * Returns an unmodifiable view of the converted field definitions.
	 */
	Map<FieldDefinition, com.dranetor.reports.reportdefinition.FieldDefinition> getConvertedFieldDefinitions()
	{
		// Collections.unmodifiableMap returns a view, so callers see later registrations but
		// cannot add or remove entries.
		return Collections.unmodifiableMap(fieldDefinitionMap);
	}

	/**
	 * Returns an unmodifiable view of the converted subreport documents.
	 */
	Map<ReportDocument, com.dranetor.reports.reportdefinition.ReportDocument> getConvertedDocuments()
	{
		// Same kind of live read-only view, here over the subreport document map.
		return Collections.unmodifiableMap(subreportDocumentMap);
	}

	/**
	 * Drives the whole conversion. The order of the calls matters, because many steps look up
	 * results that earlier steps registered in the target document or in the field and object
	 * maps.
	 */
	void convert() throws Exception
	{
		logger.debug("Converting report definition started");
		// Opens a structure change that stays open until endChangingReportStructure near the end.
		// Every command from the steps below is added while it is open.
		targetReportDefinition.beginChangingReportStructure();

		// The data interface is converted first. convertParameters expects each database parameter
		// to exist in the target already and only edits it, and it reports
		// databaseParamNotConverted when it cannot find one.
		DataInterfaceConverter converter = new DataInterfaceConverter(parentConverter, v12Document, targetDocument);
		converter.convertDataInterface();

		// Printer settings come before page settings. convertPrinterSettings returns immediately
		// when the target is not a main report.
		convertPrinterSettings();
		convertPageSettings();
		convertMiscellaneousProperties();
		convertDocumentHistory();

		// Missing-feature flags are copied before prompting. Later steps such as
		// convertLogicalFont and collectObjectProperties can still set the font flag on top of
		// them.
		convertMissingFeatures();
		// LOV networks and their data sources must be in the target prompt manager before
		// convertParameters. Its parameter commands refer to networks and prompts by UUID.
		convertPrompting();

		// Report options, report part bookmarks and multi-column settings do not depend on any
		// field definitions.
		convertReportOptions();
		convertReportPartBookmarks();
		convertMultiColumnInfo();

		convertReportKind();
		// Database fields are converted and registered before SQL expression fields, because
		// mapDatabaseFields reads the database fields back from fieldDefinitionMap.
		convertDatabaseFields();
		convertCustomFunctions();
		convertSqlExpressionFields();
		// Parameters must run after convertPrompting, and after the data interface for database
		// parameters.
		convertParameters();
		convertFormulas();
		// Margin formulas are created and given their text here. When custom margins are off, the
		// page is dissociated from the printer paper instead.
		convertPageSizeAndMarginFormulas();
		// Phase 1 creates the group area pairs and their extra sections. The summaries converted
		// next are only those of kind areaPair, and phase 2 then applies group options and section
		// properties to the structure that phase 1 built.
		convertGroupAreaPairsPhase1();
		convertSummaries();
		convertGroupAreaPairsPhase2();
		// Running totals come after the group area pairs, because a group-based condition reads
		// the target area pair at its group index.
		convertRunningTotals();
		// The record selection, saved data selection, sort and group selection formulas all need
		// fields that the earlier steps registered.
		convertRecordSelectionFormula();
		convertSavedDataSelectionFormula();
		convertRecordSortFormula();
		convertGroupSortFormula();
		convertGroupSelectionFormula();
		// Report objects need converted fields and fully built sections. This step also registers
		// each object, which guidelines and subreports rely on later.
		convertReportObjects();
		convertAlerts();
		convertBurstingIndices();
		convertSummaryInfo();
		convertExportOptions();
		convertPrintDateTime();

		// The saved date-time is converted through the shared value converter and cast to
		// DateTimeValue.
		DateTimeValue value = (DateTimeValue) V12Primitives.convertCrystalValue(v12Document.getSavedDateTime());
		targetDocument.setSavedDateTime(value);

		// Subreport contents are converted after every report object exists, because
		// convertSubreportContents looks up the subreport object that convertReportObject
		// inserted, by name.
		convertSubreportObjects();

		// Section names are set after all sections exist. renameAreaPairs needs the final target
		// layout.
		convertSectionNames();

		// Report-level vertical guidelines are converted after the objects, so their connections
		// can find the converted objects. Section guidelines were already done per section in
		// convertSectionObjects.
		convertVerticalGuidelines();

		// Runs after every parameter exists, so each prompt that a parameter already uses is
		// excluded.
		createUnusedPromptParameters();

		// External function libraries are copied only when the target reports isMainReport().
		if (targetDocument.isMainReport())
			convertExternalFunctionLibraries();
		// Interactive sorts go through the target sort manager's checks; reconcileSorts runs on
		// them after the structure change closes.
		convertInteractiveSorts();
		convertXsltInfo();

		// These three document-level flags are copied directly rather than through commands.
		targetDocument.setLocaleName(v12Document.getSelectionLocale());
		targetDocument.setCompactFormat(v12Document.getSaveThumbnail());
		targetDocument.setSavedDataUnsecured(v12Document.isSavedDataUnsecured());

		// Running-total formulas are compiled only after every field definition they can refer to
		// exists.
		compileRunningTotalFormulas();
		// Percentage summaries are switched to numeric, in both the source and the target, before
		// the structure change closes.
		convertSummaryValueTypes();

		try
		{
			// A ReportDefinitionException from closing the structure change does not stop the
			// conversion. It is recorded as a formula compilation failure and the remaining steps
			// still run.
			targetReportDefinition.endChangingReportStructure();
		}
		catch (ReportDefinitionException ex)
		{
			parentConverter.recordFormulaCompilationFailure(ex);
		}

		// Called once the structure change is closed, so the sorts are reconciled against the
		// final definition.
		targetReportDefinition.getInteractiveSortManager().reconcileSorts();

		// When the source has no ready saved data, the definitions gathered for loading and saving
		// are discarded.
		if (!v12Document.getDataSourceManager().isReady())
		{
			targetReportDefinition.getSavingLoadingSupportInfo().clearDefinitions();
		}

		// Field usage is invalidated and rebuilt before markSavedSqlExpressions queries
		// containsField.
		targetReportDefinition.invalidateFieldsInUse();
		targetReportDefinition.updateFieldsInUse();
		markSavedSqlExpressions();

		// The configuration value defaults to false when it is missing, so the consistency check
		// is opt-in.
		boolean shouldCheckInconsistentReportDefinition = Engine.getDefault().getConfigurationManager().getBoolean(
				"FailLoadingInconsistentReportDefinition", false);

		if (shouldCheckInconsistentReportDefinition)
		{
			try
			{
				// If any modification fails to apply, the whole conversion fails with an
				// InconsistentReportDefinitionException wrapping the cause.
				targetReportDefinition.applyModifications();
			}
			catch (ReportModificationException ex)
			{
				throw new ReportConversionException.InconsistentReportDefinitionException("JRC99999999", null, ex);
			}
		}

		logger.debug("Converting report definition finished");
	}

	/**
	 * Copies the report-level report part bookmark attributes. The command is always issued, even
	 * when collectFormattingAttributes found nothing, including the case of a null bookmark.
	 */
	private void convertReportPartBookmarks()
	{
		logger.debug("Converting report definition's report part bookmark started.");
		// Keyed by attribute name; collectFormattingAttributes asserts that no name is set twice.
		Map<String, FormattingAttribute> map = new HashMap<String, FormattingAttribute>();

		collectFormattingAttributes(v12ReportDefinition.getReportPartBookmark(), ReportPartBookmark.propertyNames, map,
				ReportPartBookmarkEnum.class);

		ReportCommand cmd = SetReportPartBookmarkCommand.create(targetDocument, map.values());
		targetDocument.addCommand(cmd);

		logger.debug("Converting report definition's report part bookmark finished.");
	}

	private void convertMiscellaneousProperties()
	{
		logger.debug("Converting miscellaneous properties started");

		// CrystalValue entries are converted to target values first; every other value is passed
		// through as is.
		Map<String, Object> attributes = toPlainMap(v12ReportDefinition.getProperties());
		targetReportDefinition._image(attributes, false);

		// Read again through v12Document rather than the cached v12ReportDefinition; both give the
		// same definition, since the constructor took it from that document.
		targetReportDefinition.setPerformGroupingOnServer(v12Document.getReportDefinition().getPerformGroupingOnServer());
		targetDocument.setOEMReportMarker(v12Document.getOEMReportMarker());
		// The three flags are passed in the order saved data, valid-saved-data-checked, saved
		// summaries.
		targetDocument.setStateFlags(v12Document.getSaveDataWithReport(), v12Document.getValidSavedDataChecked(),
				v12Document.getSaveSummariesWithReport());

		logger.debug("Converting miscellaneous properties finished");
	}

	/**
	 * Rebuilds the document history as new target groups and items, keeping the source order of
	 * groups and of the items within each group.
	 */
	private void convertDocumentHistory()
	{
		logger.debug("Converting Document History started");

		DocHistory v12DocHistory = v12Document.getHistory();
		com.dranetor.reports.reportdefinition.DocHistory target = new com.dranetor.reports.reportdefinition.DocHistory();

		// The lists are raw, so each element is cast to DocHistoryGroup or DocHistoryItem.
		List groups = v12DocHistory.getGroups();
		int groupCount = groups.size();
		for (int g = 0; g < groupCount; g++)
		{
			DocHistoryGroup v12Group = (DocHistoryGroup) groups.get(g);
			com.dranetor.reports.reportdefinition.DocHistoryGroup copy = new com.dranetor.reports.reportdefinition.DocHistoryGroup();

			List items = v12Group.getItems();
			int ii = items.size();
			for (int i = 0; i < ii; i++)
			{
				DocHistoryItem item = (DocHistoryItem) items.get(i);
				DocHistoryItem doithistoryItem = item;
				// Only the item's name and value are carried over into the new target item.
				com.dranetor.reports.reportdefinition.DocHistoryItem clonedDoithistoryItem = new com.dranetor.reports.reportdefinition.DocHistoryItem(
						doithistoryItem.getName(), doithistoryItem.getValue());
				copy.addItem(clonedDoithistoryItem);
			}

			target.addGroup(copy);
		}

		// Replaces the target document's whole history in one call, after all groups are built.
		targetDocument.setHistory(target);

		logger.debug("Converting Document History finished");
	}

	// CrystalValue attribute values are converted to the target value type.
	private Map<String, Object> toPlainMap(Map<String, Object> attributes)
	{
		// The copy keeps every key. An empty input gives an empty, unmodifiable map.
		Map<String, Object> attributesCopy = new HashMap<String, Object>();
		Object value = null;
		for (Map.Entry<String, Object> entry : attributes.entrySet())
		{
			value = entry.getValue();
			// Only CrystalValue instances are converted; any other object, including null, is
			// stored unchanged.
			if (value instanceof CrystalValue)
			{
				CrystalValue crystalValue = (CrystalValue) value;
				value = V12Primitives.convertCrystalValue(crystalValue);
			}
			attributesCopy.put(entry.getKey(), value);
		}
		// Read-only, so the caller cannot change the attribute image afterwards.
		return Collections.unmodifiableMap(attributesCopy);
	}

	/**
	 * Adds one interactive record sort per item that the target sort manager accepts. Rejected
	 * items are only logged at debug level.
	 */
	private void addRecordSorts(Collection<InteractiveSortManager.InteractiveSortItem> collection) throws Exception
	{
		com.dranetor.reports.reportdefinition.InteractiveSortManager newSortManager = targetReportDefinition.getInteractiveSortManager();
		Command cmd = null;
		for (Iterator<InteractiveSortManager.InteractiveSortItem> it = collection.iterator(); it.hasNext();)
		{
			InteractiveSortManager.InteractiveSortItem sortItem = it.next();

			// Both checks must pass: the named object must be sortable, and the position must
			// accept an interactive record sort. If either fails, no command is created.
			if (newSortManager.isSortableObject(sortItem.getName()) && newSortManager.canRecordBeInteractive(sortItem.getPosition()))
			{
				cmd = AddInteractiveRecordSortCommand.create(targetDocument, sortItem.getName(), sortItem.getPosition());
				targetDocument.addCommand(cmd);
			}
			else
			{
				logger.debug("Unsupported sort object: " + sortItem.getName() + " on record sort " + sortItem.getPosition());
			}
		}
	}

	/**
	 * Same pattern as addRecordSorts, but the position check is canGroupConditionBeInteractive and
	 * the command is a group-condition sort.
	 */
	private void addGroupConditionSorts(Collection<InteractiveSortManager.InteractiveSortItem> collection) throws Exception
	{
		com.dranetor.reports.reportdefinition.InteractiveSortManager newSortManager = targetReportDefinition.getInteractiveSortManager();
		Command cmd = null;
		for (Iterator<InteractiveSortManager.InteractiveSortItem> it = collection.iterator(); it.hasNext();)
		{
			InteractiveSortManager.InteractiveSortItem sortItem = it.next();

			// Items that fail this check are dropped quietly, with only a debug log entry.
			if (newSortManager.isSortableObject(sortItem.getName()) && newSortManager.canGroupConditionBeInteractive(sortItem.getPosition()))
			{
				cmd = AddInteractiveGroupConditionSortCommand.create(targetDocument, sortItem.getName(), sortItem.getPosition());
				targetDocument.addCommand(cmd);
			}
			else
			{
				logger.debug("Unsupported sort object: " + sortItem.getName() + " on group " + sortItem.getPosition());
			}
		}
	}

	/**
	 * Same pattern again, with canGroupSummaryBeInteractive and a group-summary sort command.
	 */
	private void addGroupSummarySorts(Collection<InteractiveSortManager.InteractiveSortItem> collection) throws Exception
	{
		com.dranetor.reports.reportdefinition.InteractiveSortManager newSortManager = targetReportDefinition.getInteractiveSortManager();
		Command cmd = null;
		for (Iterator<InteractiveSortManager.InteractiveSortItem> it = collection.iterator(); it.hasNext();)
		{
			InteractiveSortManager.InteractiveSortItem sortItem = it.next();

			if (newSortManager.isSortableObject(sortItem.getName()) && newSortManager.canGroupSummaryBeInteractive(sortItem.getPosition()))
			{
				cmd = AddInteractiveGroupSummarySortCommand.create(targetDocument, sortItem.getName(), sortItem.getPosition());
				targetDocument.addCommand(cmd);
			}
			else
			{
				logger.debug("Unsupported sort object: " + sortItem.getName() + " on group summary sort "
						+ sortItem.getPosition());
			}
		}
	}

	/**
	 * Nothing is added when the source sort manager reports no sorts. Target validity is checked
	 * item by item inside the add methods.
	 */
	private void convertInteractiveSorts() throws Exception
	{
		logger.debug("Converting interactive sorts started");
		InteractiveSortManager v12InteractiveSortManager = v12ReportDefinition.getInteractiveSortManager();
		if (v12InteractiveSortManager.hasSorts())
		{
			addRecordSorts(v12InteractiveSortManager.getGroupSorts());
			addGroupConditionSorts(v12InteractiveSortManager.getRecordSorts());
			addGroupSummarySorts(v12InteractiveSortManager.getDetailSorts());
		}
		logger.debug("Converting interactive sorts finished");
	}

	/**
	 * A null source XSLT info leaves the target unchanged. Otherwise a new target object gets
	 * copies of every item and the source flags as its version.
	 */
	private void convertXsltInfo()
	{
		XsltInfo v12XsltInfo = v12ReportDefinition.getXsltInfo();
		com.dranetor.reports.reportdefinition.XsltInfo newXsltInfo = null;
		if (v12XsltInfo != null)
		{
			newXsltInfo = new com.dranetor.reports.reportdefinition.XsltInfo(false);
			for (XsltInfo.XsltItem xsltItem : v12XsltInfo.getItems())
			{
				// Each item is rebuilt from its name, title, description, extension, built-in flag
				// and schema ID.
				newXsltInfo.addItem(new com.dranetor.reports.reportdefinition.XsltInfo.XsltItem(xsltItem.getName(), xsltItem
						.getTitle(), xsltItem.getDescription(), xsltItem.getExtension(), xsltItem.isBuiltIn(), xsltItem.getSchemaId()));
			}
			// The version is set after the items, and the finished object is installed on the
			// target definition.
			newXsltInfo.setVersion(v12XsltInfo.getFlags());
			targetReportDefinition.setXsltInfo(newXsltInfo);
		}
	}

	/**
	 * Converts every source database field, or reuses one already converted, and adds it to the
	 * target's loading and saving support info.
	 */
	private void convertDatabaseFields() throws Exception
	{
		logger.debug("Converting database fields started");

		com.dranetor.reports.reportdefinition.IReportDefinition.SavingLoadingSupportInfo loadingSavingSupportInfo = targetReportDefinition.getSavingLoadingSupportInfo();

		int dbFieldCount = v12FieldManager.getDatabaseFieldCount();
		FieldDefinition dbFieldDef = null;

		for (int i = 0; i < dbFieldCount; i++)
		{
			dbFieldDef = v12FieldManager.getDatabaseField(i);
			// findOrConvertFieldDefinition registers the field in fieldDefinitionMap, which is
			// what mapDatabaseFields relies on later.
			com.dranetor.reports.reportdefinition.FieldDefinition targetFieldDef = findOrConvertFieldDefinition(dbFieldDef);

			// Adjust the target's value type and data length if needed.
			ValueType t = V12Primitives.convertValueType(dbFieldDef.getValueType());
			// The value type is changed only when it differs. The length is set only for types
			// whose length from Utils.getMaxEncodedSize is positive.
			if (targetFieldDef.getValueType() != t)
			{
				// change the target value type.
				targetFieldDef.setValueType(t);
				// For example, if a string field was converted as a number, the type becomes
				// string, and the data size is set only if the encoded size for that type is
				// positive; a result of zero or less leaves the old size.
				int length = Utils.getMaxEncodedSize(t);
				if (length > 0)
					targetFieldDef.setDataSize(length);
			}

			// Added whether or not the type was adjusted.
			loadingSavingSupportInfo.addDefinition(targetFieldDef);
		}

		logger.debug("Converting database fields finished");
	}

	private void convertPrinterSettings() throws Exception
	{
		// Printer settings are converted only when the target reports isMainReport().
		if (!targetDocument.isMainReport())
			return;

		// Reached only for a main report.
		logger.debug("Converting printer settings started");

		Printer v12Printer = v12ReportDefinition.getPrinter();
		// copySettings may return null. The target printer is then built with null settings.
		PrinterSettings v12PrinterSettings = v12Printer.copySettings();

		com.dranetor.reports.common.PrinterSettings printerSettings = null;

		if (v12PrinterSettings != null)
		{
			printerSettings = com.dranetor.reports.common.PrinterSettings.create();
			// The settings are moved through their map form; both sides expose toMap and fromMap.
			printerSettings.fromMap(v12PrinterSettings.toMap());
		}

		com.dranetor.reports.common.Printer printer = null;
		// The literal name DISPLAY selects the target's un-printer instead of a named printer with
		// a driver and port.
		if ("DISPLAY".equals(v12Printer.getPrinterName()))
		{
			printer = com.dranetor.reports.common.Printer.GetUnPrinter(printerSettings);
		}
		else
		{
			// Any other name gets a named printer with the source driver and port. The last
			// argument is always false here.
			printer = com.dranetor.reports.common.Printer
					.GetPrinter(v12Printer.getPrinterName(), v12Printer.getDriverName(), v12Printer.getPortName(), printerSettings, false);
		}

		Command cmd = ChangePrinterCommand.create(targetDocument, printer);

		targetDocument.addCommand(cmd);

		logger.debug("Converting printer settings finished");
	}

	private void convertPageSettings() throws Exception
	{
		logger.debug("Converting page settings started");
		// getMargins2 may return null; both null and invalid margins fall through to
		// INVALID_MARGINS below.
		Margins margins = v12ReportDefinition.getMargins2();
		com.dranetor.reports.common.Margins targetMargins = null;

		// Margins that are null or not valid (isValid() false) become INVALID_MARGINS.
		if (margins != null && margins.isValid())
		{
			targetMargins = new com.dranetor.reports.common.Margins(margins.getLeft(), margins.getRight(), margins
					.getTop(), margins.getBottom());
		}
		else
		{
			targetMargins = com.dranetor.reports.common.Margins.INVALID_MARGINS;
		}

		// The auto-update flag is passed along with the margins, whether or not the margins were
		// valid.
		Command cmd = SetPageMarginCommand.create(targetDocument, targetMargins, v12ReportDefinition.isMarginsAutoUpdate());

		targetDocument.addCommand(cmd);

		logger.debug("Converting page settings finished");
	}

	/**
	 * This method will only return a set of converted database fields. This method will NOT convert the field definitions passed in.
	 */
	private Set<com.dranetor.reports.reportdefinition.DatabaseFieldDefinition> mapDatabaseFields(
			Set<DatabaseFieldDefinition> fields)
	{
		// A HashSet, so source fields that map to the same target field appear once.
		Set<com.dranetor.reports.reportdefinition.DatabaseFieldDefinition> targetFieldDefs = new HashSet<com.dranetor.reports.reportdefinition.DatabaseFieldDefinition>();
		for (DatabaseFieldDefinition dbField : fields)
		{
			// grab the converted target fields. Only use the *converted* fields.
			com.dranetor.reports.reportdefinition.DatabaseFieldDefinition targetField = (com.dranetor.reports.reportdefinition.DatabaseFieldDefinition) fieldDefinitionMap.get(dbField);

			// Requires the database fields to be converted and registered first, which
			// convertDatabaseFields does. The assert checks that the qualified names match (a
			// com.jalrolor database field is named by its qualified name).
			assert (targetField != null) && targetField.getQualifiedName().equals(dbField.getName());

			// The set is built only from fields that convertDatabaseFields already put in
			// fieldDefinitionMap.
			targetFieldDefs.add(targetField);
		}

		return targetFieldDefs;
	}

	/**
	 * Creates each SQL expression field with its text, type, size and referenced database fields,
	 * then registers it and sets its dependencies. A field that fails is reported and skipped.
	 */
	private void convertSqlExpressionFields() throws CrystalException
	{
		logger.debug("Converting SQL expression fields started");
		SQLExpressionFieldDefinition sqlFieldDef = null;
		NewSQLExpressionCommand cmd;

		com.dranetor.reports.reportdefinition.IReportDefinition.SavingLoadingSupportInfo loadingSavingSupportInfo = targetReportDefinition.getSavingLoadingSupportInfo();

		int sqlFieldCount = v12FieldManager.getSQLExpressionFieldCount();
		for (int i = 0; i < sqlFieldCount; i++)
		{
			// Reset on every pass, so a failure on this field cannot leave the previous field's
			// command in place to be added again.
			cmd = null;
			sqlFieldDef = v12FieldManager.getSQLExpressionFieldAt(i);

			try
			{
				ValueType valueType = V12Primitives.convertValueType(sqlFieldDef.getValueType());
				String sqlText = sqlFieldDef.getSqlText();
				int maxLength = sqlFieldDef.getSize();
				// Needs the database fields to be registered already, which convertDatabaseFields
				// has done.
				Set<com.dranetor.reports.reportdefinition.DatabaseFieldDefinition> targetDBFields = mapDatabaseFields(sqlFieldDef
						.getReferencedFields());

				cmd = NewSQLExpressionCommand.createWithDefinition(targetDocument, sqlFieldDef.getName(), sqlText, valueType,
						maxLength, targetDBFields);
			}
			catch (Exception e)
			{
				// Any exception other than cancellation is only reported, and the loop moves on to
				// the next field.
				parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
						"cannotConvertSQLExpressionField", qualifyName(sqlFieldDef.getName())));

				// Rethrow to abort any further load processing.
				if (e instanceof CancellationException)
					throw (CancellationException) e;
			}

			if (cmd != null)
			{
				targetDocument.addCommand(cmd);

				// Looked up by name after the command has been added, since the command creates
				// the target definition.
				com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition targetFieldDef = targetFieldManager
						.getSQLExpressionFieldByName(sqlFieldDef.getName());

				// Registered under the source definition so formulas and objects that refer to it
				// can resolve it.
				registerFieldDefinition(targetFieldDef, sqlFieldDef);

				loadingSavingSupportInfo.addDefinition(targetFieldDef);

				// Dependencies are rebuilt as the converted counterparts of the source's
				// referenced fields, taken from fieldDefinitionMap.
				Set<com.dranetor.reports.reportdefinition.DatabaseFieldDefinition> valueSet = new HashSet<com.dranetor.reports.reportdefinition.DatabaseFieldDefinition>();
				Iterator<DatabaseFieldDefinition> iter = sqlFieldDef.getReferencedFields().iterator();
				while (iter.hasNext())
				{
					valueSet.add((com.dranetor.reports.reportdefinition.DatabaseFieldDefinition) fieldDefinitionMap.get(iter.next()));
				}
				targetFieldDef.setDependencies(valueSet);
			}
		}

		logger.debug("Converting SQL expression fields finished");
	}

	/**
	 * Registers a converted field definition; both fields must be null or both non-null.
	 */
	void registerFieldDefinition(com.dranetor.reports.reportdefinition.FieldDefinition targetField,
			FieldDefinition sourceField)
	{
		// Both null is a no-op, so callers can pass optional pairs such as missing group formulas
		// without checking first.
		if ((targetField == null && sourceField == null))
		{
			return; // do nothing
		}

		// A mismatched pair, only one side null, raises an IllegalArgumentException.
		if ((targetField == null && sourceField != null) || (targetField != null && sourceField == null))
		{
			throw new IllegalArgumentException();
		}

		// A repeated source key replaces the earlier target. convertFormula avoids this by
		// checking containsKey first.
		fieldDefinitionMap.put(sourceField, targetField);
	}

	/**
	 * Handles custom page size and margin formulas when the source has custom margins. Otherwise
	 * it dissociates the page from the printer paper.
	 */
	private void convertPageSizeAndMarginFormulas() throws Exception
	{
		if (v12ReportDefinition.hasCustomMargins())
		{
			// A null alternate paper size skips the page size commands, but the margin formulas
			// below can still be converted.
			TwipSize v12CustomPaperSize = v12ReportDefinition.getPaperSizeAlt();

			if (v12CustomPaperSize != null)
			{
				com.dranetor.reports.common.TwipSize targetCustomPaperSize = V12Primitives
						.convertTwipSize(v12CustomPaperSize);

				// The custom size is set before any dissociation command.
				Command cmd = SetCustomPageSizeCommand.create(targetDocument, targetCustomPaperSize);
				targetDocument.addCommand(cmd);
				boolean dissociatedFromPaperSize = v12Document.getReportDefinition().isDissociatedFromPrinterPaperSize();
				// The dissociate command is issued only when the report is not dissociated from the printer paper size.
				if (dissociatedFromPaperSize != true)
				{
					// Because of the condition, the value passed here is always false. When the
					// source is dissociated, no command is issued.
					cmd = SetCustomPageSizeCommand.createDissociated(targetDocument, dissociatedFromPaperSize);
					targetDocument.addCommand(cmd);
				}

			}

			// Margin formulas are handled only when getMarginFormulas() reports isEmpty() as false.
			if (!v12ReportDefinition.getMarginFormulas().isEmpty())
			{
				FormulaFieldDefinition v12FormulaFieldDefinition = null;

				// Top Margin Formula
				v12FormulaFieldDefinition = v12ReportDefinition.getMarginFormulas().getTopFormula();
				// Each of the four margin formulas is created only when the source has one;
				// missing ones stay null.
				com.dranetor.reports.reportdefinition.FormulaFieldDefinition topMf = null;
				if (v12FormulaFieldDefinition != null)
					topMf = targetFieldManager.createFormulaField(v12FormulaFieldDefinition.getName(),
							FormulaType.topMarginFormula);

				// Left Margin Formula
				v12FormulaFieldDefinition = v12ReportDefinition.getMarginFormulas().getLeftFormula();
				com.dranetor.reports.reportdefinition.FormulaFieldDefinition leftMf = null;
				if (v12FormulaFieldDefinition != null)
					leftMf = targetFieldManager.createFormulaField(v12FormulaFieldDefinition.getName(),
							FormulaType.leftMarginFormula);

				// Bottom Margin Formula
				v12FormulaFieldDefinition = v12ReportDefinition.getMarginFormulas().getBottomFormula();
				com.dranetor.reports.reportdefinition.FormulaFieldDefinition bottomMf = null;
				if (v12FormulaFieldDefinition != null)
					bottomMf = targetFieldManager.createFormulaField(v12FormulaFieldDefinition.getName(),
							FormulaType.bottomMarginFormula);

				// Right Margin Formula
				v12FormulaFieldDefinition = v12ReportDefinition.getMarginFormulas().getRightFormula();
				com.dranetor.reports.reportdefinition.FormulaFieldDefinition rightMf = null;
				if (v12FormulaFieldDefinition != null)
					rightMf = targetFieldManager.createFormulaField(v12FormulaFieldDefinition.getName(),
							FormulaType.rightMarginFormula);

				// The command is built even if only some slots are non-null. The nulls are passed
				// through as they are.
				Command cmd = SetCustomMarginFormulasCommand
						.create(targetDocument, topMf, leftMf, bottomMf, rightMf);

				targetDocument.addCommand(cmd);

				// Update each formula text
				if (topMf != null)
				{
					// The text is set after the formulas are attached to the report.
					// convertFormula also registers each formula in fieldDefinitionMap.
					convertFormula(v12ReportDefinition.getMarginFormulas().getTopFormula(), topMf);
				}
				if (leftMf != null)
				{
					convertFormula(v12ReportDefinition.getMarginFormulas().getLeftFormula(), leftMf);
				}
				if (bottomMf != null)
				{
					convertFormula(v12ReportDefinition.getMarginFormulas().getBottomFormula(), bottomMf);
				}
				if (rightMf != null)
				{
					convertFormula(v12ReportDefinition.getMarginFormulas().getRightFormula(), rightMf);
				}
			}
		}
		else
		{
			// Without web pagination settings the page follows the printer's paper.
			targetDocument.addCommand(SetCustomPageSizeCommand.createDissociated(targetDocument, false));
		}
	}

	/**
	 * Creates one target formula per source formula through NewFormulaCommand, then copies its
	 * alias and registers it.
	 */
	private void convertFormulas() throws CrystalException
	{
		logger.debug("Converting formulas started");

		com.dranetor.reports.reportdefinition.FormulaFieldDefinition targetFormulaFieldDef = null;
		FormulaFieldDefinition v12FormulaFieldDef = null;

		// With includingFormulas true and includingRecSelectionFormula false, the record selection
		// formula is left out here; convertRecordSelectionFormula handles it later.
		boolean includingFormulas = true;
		boolean includingRecSelectionFormula = false;
		int v12FormulaCount = v12FieldManager.countFormulaFields(includingFormulas, includingRecSelectionFormula);

		for (int i = 0; i < v12FormulaCount; i++)
		{
			// Indexes use the same two flags as the count, so the index range matches.
			v12FormulaFieldDef = v12FieldManager.findFormulaField(i, includingFormulas, includingRecSelectionFormula);
			// Reset per formula, so a failure cannot carry over the previous command.
			ReportCommand cmd = null;

			try
			{
				cmd = NewFormulaCommand.create(targetDocument, v12FormulaFieldDef.getName(),
						v12FormulaFieldDef.getFormulaText(), V12Primitives.convertFormulaInfoSyntax(v12FormulaFieldDef
								.getSyntax()), V12Primitives.convertFormulaInfoNullTreatment(v12FormulaFieldDef
								.getNullTreatment()), V12Primitives.convertFormulaValueType(v12FormulaFieldDef
								.getFormulaValueType()));

			}
			catch (Exception e)
			{
				// The message qualifies the name with the report name inside subreports, through
				// qualifyName.
				parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
						"cannotConvertFormula", qualifyName(v12FormulaFieldDef.getName())));

				// Rethrow to abort any further load processing.
				if (e instanceof CancellationException)
					throw (CancellationException) e;
			}

			if (cmd != null)
			{
				targetDocument.addCommand(cmd);
				// Found by name once the command has created it.
				targetFormulaFieldDef = targetFieldManager.getFormulaFieldByName(v12FormulaFieldDef.getName());
				// The alias is copied after the formula exists. It is not part of the create
				// command.
				targetFormulaFieldDef.setAlias(v12FormulaFieldDef.getAliasOrName());

				registerFieldDefinition(targetFormulaFieldDef, v12FormulaFieldDef);
			}
		}

		logger.debug("Converting formulas finished");
	}

	/**
	 * Converts only area-pair summaries, building target definitions directly through
	 * V12Primitives and registering each one.
	 */
	private void convertSummaries()
	{
		logger.debug("Converting summaries started");

		com.dranetor.reports.reportdefinition.FieldDefinition sdef = null;
		SummaryFieldDefinition summaryFieldDef = null;
		int sumFieldCount = v12FieldManager.getSummaryFieldCount();
		for (int i = 0; i < sumFieldCount; i++)
		{
			summaryFieldDef = v12FieldManager.getSummaryFieldAt(i);
			// Only summaries of kind areaPair are converted here. Others are converted on demand
			// through findOrConvertFieldDefinition.
			if (summaryFieldDef.getSummaryKind() == SummaryFieldDefinition.SummaryKind.areaPair)
			{
				// The target definition is created against targetFieldManager and registered so
				// that later lookups reuse it.
				sdef = V12Primitives.convertSummaryFieldDefinition(summaryFieldDef, targetFieldManager);
				registerFieldDefinition(sdef, summaryFieldDef);
			}
		}

		logger.debug("Converting summaries finished");
	}

	/**
	 * Builds the creation command for a parameter that is not a database parameter. The parameter
	 * is tied to its LOV network and prompt by UUID.
	 */
	private Command createParameterCommand(ParameterFieldDefinition v12ParamFieldDef)
	{
		Command cmd;

		String name = v12ParamFieldDef.getName();
		String desc = v12ParamFieldDef.getPromptTextValue();
		// The network's ID and the prompt's UUID must match entries that convertPrompting already
		// added to the target.
		UUID lovNetworkId = v12ParamFieldDef.getLovNetwork().getID();
		UUID lovId = v12ParamFieldDef.getPrompt().getUUID();
		// The v12 field's null flag holds the v13 field's nullable flag (a link parameter's), which saveAs
		// wrote there (V12ReportDefBackwardConverter.createDcpParameterCommand).
		boolean nullable = v12ParamFieldDef.isAllowNullValue();
		com.dranetor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType viewerType = V12Primitives.convertShowOnViewerPanelType(v12ParamFieldDef
				.getShowOnViewerPanel());

		// The description argument is the source's prompt text value.
		cmd = NewDCPParameterCommand.create(targetDocument, name, desc, nullable, lovNetworkId, lovId,
				viewerType);

		return cmd;
	}

	/**
	 * Renames and updates database parameters, creates the others, then reorders the target
	 * parameters to the source order if they differ.
	 */
	private void convertParameters() throws CrystalException
	{
		logger.debug("Converting parameters started");
		// Boolean to indicate if the order needs to be changed.
		boolean bReorder = false;

		// Collects the target IDs in source order, for the reorder command at the end.
		List<ParameterFieldID> list = new ArrayList<ParameterFieldID>();
		com.dranetor.reports.reportdefinition.ParameterFieldDefinition targetFieldDef = null;
		ParameterFieldDefinition v12FieldDef = null;

		// Both passes use the same source count and the same indexes.
		int v12FieldCount = v12FieldManager.getParameterFieldCount();

		// Pass 1:
		// Rename database parameters whose target names differ.
		for (int i = 0; i < v12FieldCount; i++)
		{
			v12FieldDef = v12FieldManager.getParameterField(i);
			if (v12FieldDef.isDatabaseParameter())
			{
				// Database parameters are found in the target by the source's prompt text (its original name) and
				// renamed to the source name when the names differ.
				targetFieldDef = targetFieldManager.findParameterFieldByName(v12FieldDef.getPromptTextValue());
				// A missing target parameter, or one already under the source name, needs no
				// rename.
				if (targetFieldDef != null && !targetFieldDef.getName().equals(v12FieldDef.getName()))
				{
					Command cmdRenameParam = ChangeParameterNameCommand.create(targetDocument, targetFieldDef
							.getName(), v12FieldDef.getName());
					if (cmdRenameParam != null)
						targetDocument.addCommand(cmdRenameParam);
				}
			}
		}

		// Pass 2:
		// Update database parameters and create the other parameters.
		for (int i = 0; i < v12FieldCount; i++)
		{
			// Reset per parameter so a skipped parameter leaves no command behind.
			Command cmd = null;
			v12FieldDef = v12FieldManager.getParameterField(i);

			if (logger.isDebugEnabled())
			{
				logger.debug("Converting parameter: " + v12FieldDef.getName());
			}

			targetFieldDef = null;

			if (v12FieldDef.isDatabaseParameter())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Parameter: " + v12FieldDef.getName()
							+ " is a database parameter. It's already converted.");
				}

				// Database parameters are already converted; only their attributes are updated.
				targetFieldDef = targetFieldManager.getParameterFieldByName(v12FieldDef.getName());
				// When assertions are disabled, the check below reports the missing parameter
				// instead and skips it.
				assert (targetFieldDef != null);
				if (targetFieldDef == null)
				{
					parentConverter.addMessage(new Message(Message.Type.ERROR, ReportConverterResources
							.getFactory(), "databaseParamNotConverted", qualifyName(v12FieldDef.getName())));
					continue;
				}

				// Record the current LOV network ID, so it can be removed.
				UUID oldLovNetworkID = targetFieldDef.getLOVNetwork().getUUID();

				// The old network ID was read before the edit, because afterwards the parameter
				// points at the source's network and the old ID could not be reached.
				EditDCPParameterCommand editParamCommand = null;

				try
				{
					// The parameter is moved onto the source's LOV network and prompt and gets the
					// converted viewer panel setting.
					editParamCommand = EditDCPParameterCommand.create(targetDocument, targetFieldDef.getFieldID(),
							v12FieldDef.getLovNetwork().getID(), v12FieldDef.getPromptId(), V12Primitives
									.convertShowOnViewerPanelType(v12FieldDef.getShowOnViewerPanel()));
				}
				catch (Exception e)
				{
					parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
							"cannotResyncDatabaseParam", qualifyName(v12FieldDef.getName())));

					// Rethrow to abort any further load processing.
					if (e instanceof CancellationException)
					{
						throw (CancellationException) e;
					}

					continue;
				}

				if (editParamCommand != null)
				{
					targetDocument.addCommand(editParamCommand);
				}

				try
				{
					// Removes the old network once the parameter no longer refers to it. A failure
					// here is only reported, and the parameter is still registered and configured
					// below.
					targetPromptManager.removeLovNetwork(oldLovNetworkID);
				}
				catch (Exception e)
				{
					parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
							"cannotRemoveOldLOVNetwork", qualifyName(oldLovNetworkID.toString())));

					// Rethrow to abort any further load processing.
					if (e instanceof CancellationException)
					{
						throw (CancellationException) e;
					}
				}

			}
			else
			{
				try
				{
					cmd = createParameterCommand(v12FieldDef);
				}
				catch (Exception e)
				{
					parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertParam",
							qualifyName(v12FieldDef.getName())));

					// Rethrow to abort any further load processing.
					if (e instanceof CancellationException)
					{
						throw (CancellationException) e;
					}

					continue;
				}

				if (cmd != null)
				{
					targetDocument.addCommand(cmd);
				}
			}

			// Looked up by name for both kinds, so database and new parameters go through the same
			// registration and configuration.
			targetFieldDef = targetFieldManager.getParameterFieldByName(v12FieldDef.getName());
			registerFieldDefinition(targetFieldDef, v12FieldDef);

			// add all to a list to check if we need to reorder later
			list.add((ParameterFieldID) targetFieldDef.getFieldID());

			// Any position mismatch triggers a reorder. For example, at index 2, if the target has
			// only 2 parameters, or its third parameter is a different definition, the flag is
			// set.
			if ((i >= targetFieldManager.getParameterFieldCount())
					|| (!(targetFieldManager.getParameterFieldAt(i) == targetFieldDef)))
			{
				bReorder = true;
			}

			// The field reference falls back to an empty value in the source when no ID is set.
			targetFieldDef.setFieldReference(v12FieldDef.getFieldIdOrEmpty());
			targetFieldDef.setDirection(V12Primitives.convertParameterDirection(v12FieldDef.getDirection()));

			// set range values
			if (v12FieldDef.isHiddenFromViewer())
			{
				// For parameters hidden from the viewer, three preset attributes are copied from
				// the source: the preset flag, the length limit and the select-first value.
				targetFieldDef.setPresetFlag(true);
				targetFieldDef.setLengthLimit(v12FieldDef.getValueCountOption());
				targetFieldDef.setSelectFirst(v12FieldDef.isDiscreteFlag());
			}

			// A database string parameter without default values gets an explicit empty string default.
			if ((v12FieldDef.isDatabaseParameter())
					&& (targetFieldDef.allowsNull() == false)
					&& (targetFieldDef.getBaseValueType() == ValueType.string)
					&& (targetFieldDef.getPrompt().getDefaultValues().isEmpty()))
			{
				// The empty string prompt value becomes the only default value.
				PromptValueList defaultList = new PromptValueList();
				defaultList.add(CRPromptValue.EMPTYSTRING);
				targetFieldDef.getPrompt().setDefaultValues(defaultList);
			}
		}

		// The reorder command receives the IDs in source order. For example, a source order of A,
		// B with a target order of B, A puts A first.
		if (bReorder)
		{
			Command cmd = null;

			try
			{
				// A failure other than cancellation is dropped without a message, and no reorder
				// happens.
				cmd = ReorderParameterCommand.create(targetDocument, list);
			}
			catch (Exception e)
			{
				// Rethrow to abort any further load processing.
				if (e instanceof CancellationException)
				{
					throw (CancellationException) e;
				}
			}
			if (cmd != null)
			{
				targetDocument.addCommand(cmd);
			}
		}
		logger.debug("Converting parameters finished");
	}

	private void convertPrompting() throws CrystalException
	{
		// The prompting converter builds the target networks from the source prompt manager.
		V12PromptingForwardConverter converter = new V12PromptingForwardConverter(v12PromptManager,
				targetDocument);

		// Read through the target document, which is the same prompt manager that the constructor
		// cached.
		com.dranetor.reports.reportdefinition.IPromptManager pmt = targetDocument.getReportDefinition().getPromptManager();

		// convert any LOV networks
		for (ILOVNetwork network : converter.getNetworks())
		{
			// Null entries from the prompting converter are skipped.
			if (network == null)
					continue;

			pmt.addLovNetwork(network);

			ILOVDataSource lovDataSource = network.getLOVDataSource();
			// A network without a data source is still added; only the data source step is
			// skipped.
			if (lovDataSource == null)
					continue;

			pmt.addLovDataSource(lovDataSource);
		}
	}

	/**
	 * Inserts one target group area pair for a source group pair, at the source group level. Any
	 * other kind of pair is ignored.
	 */
	private void addGroupAreaPair(AreaPair areaPair) throws Exception
	{
		if (areaPair.isGroupPair())
		{
			AreaPair.GroupAreaPair opair = (AreaPair.GroupAreaPair) areaPair;
			IGroupOptions opts = opair.getGroupOptions();

			FieldDefinition v12GroupField = opts.getGroupField();
			int repeatedSection = opair.getGroupLevel();

			// The group field is converted on demand and registered, so later references to it
			// reuse the same target field.
			com.dranetor.reports.reportdefinition.FieldDefinition targetField = findOrConvertFieldDefinition(v12GroupField);

			SortDirection direction = V12Primitives.convertSortDirection(opts.getSortDirection());
			int conditionField = opts.getGroupCondition();

			// Repeat header and keep together come from the pair. The last flag is always false
			// here.
			Command cmd = InsertGroupAreaPairCommand.create(targetDocument, targetField, repeatedSection,
					conditionField, direction, opair.isRepeatHeader(), opair.isKeepTogether(), false);

			targetDocument.addCommand(cmd);
		}
	}

	/**
	 * Copies group-pair formatting attributes. A command is issued only if at least one attribute
	 * converted.
	 */
	private void setGroupAreaPairProperties(AreaPair.GroupAreaPair opair,
			com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair targetGroup) throws Exception
	{
		Map<String, FormattingAttribute> propertyMap = new HashMap<String, FormattingAttribute>();
		collectFormattingAttributes(opair.getGroupProperties(), GroupAreaPairProperties.PROPERTY_NAMES, propertyMap,
				GroupAreaPairPropertiesEnum.class);

		// An empty map means no attribute was usable, so no command is added.
		if (propertyMap.size() > 0)
		{
			Command setGroupAreaPairPropertiesCommand = SetGroupAreaPairPropertiesCommand.create(
					targetDocument, targetGroup, propertyMap.values());

			targetDocument.addCommand(setGroupAreaPairPropertiesCommand);
		}
	}

	private void convertVerticalGuidelines()
	{
		logger.debug("Converting vertical guidelines starting");

		// A target horizontal ruler is created only when the source has a horizontal ruler.
		if (null != v12ReportDefinition.getRulerHorizontal())
		{
			RulerDefinition.Horizontal horizontalRulerDefinition = RulerDefinition.Horizontal
					.createHorizontal(targetReportDefinition);
			targetReportDefinition.setHorizontalRuler(horizontalRulerDefinition);
		}

		// Vertical guidelines belong to the report.
		List<Guideline> sourceGuidelines = v12ReportDefinition.getGuidelines();
		if (!sourceGuidelines.isEmpty())
		{
			// Guidelines are placed on whatever horizontal ruler the target has at this point.
			RulerDefinition destinationRuler = targetReportDefinition.getHorizontalRuler();
			convertGuidelines(sourceGuidelines, destinationRuler);
		}

		logger.debug("Converting vertical guidelines finishing");
	}

	private void convertHorizontalGuidelines(Section sourceSection, com.dranetor.reports.reportdefinition.Section destinationSection)
	{
		logger.debug("Converting horizontal guidelines starting for section=[" + sourceSection.getName() + "]");
		// A vertical ruler is created only when the source section has one.
		if (null != sourceSection.getVerticalRuler())
		{
			RulerDefinition.Vertical verticalRulerDefinition = RulerDefinition.Vertical
					.createVertical(destinationSection);
			destinationSection.setVerticalRuler(verticalRulerDefinition);
		}

		// Horizontal guidelines belong to the section.
		List<Guideline> sourceGuidelines = sourceSection.getGuidelines();
		if (!sourceGuidelines.isEmpty())
		{
			// The section's guidelines go onto the destination section's vertical ruler.
			RulerDefinition destinationRuler = destinationSection.getVerticalRuler();
			convertGuidelines(sourceGuidelines, destinationRuler);
		}

		logger.debug("Converting horizontal guidelines finishing for section=[" + sourceSection.getName() + "]");
	}

	/**
	 * Converts each guideline in list order onto the same destination ruler.
	 */
	private void convertGuidelines(List<Guideline> sourceGuidelines, RulerDefinition destinationRuler)
	{
		Iterator<Guideline> i = sourceGuidelines.iterator();
		while (i.hasNext())
		{
			Guideline sourceGuideline = i.next();
			convertGuideline(sourceGuideline, destinationRuler);
		}
	}

	private void convertGuideline(Guideline sourceGuideline, RulerDefinition destinationRuler)
	{
		logger.debug("Converting guideline starting");

		// The guideline is created at the source position on the destination ruler before its
		// connections are added.
		com.dranetor.reports.reportdefinition.Guideline destinationGuideline = com.dranetor.reports.reportdefinition.Guideline
				.create(destinationRuler, sourceGuideline.getPosition());

		Iterator i = sourceGuideline.getConnections().iterator();
		while (i.hasNext())
		{
			GuidelineConnection sourceConnection = (GuidelineConnection) i.next();
			ReportObject sourceReportObject = sourceConnection.getObject();
			logger.debug("Converting guideline connection for report object=[" + sourceReportObject.getName() + "]");
			// Reads reportObjectMap, so an object that was not converted, or was cleared, gets no
			// connection.
			com.dranetor.reports.reportdefinition.ReportObject destinationReportObject = findConvertedObject(sourceReportObject);
			if (destinationReportObject != null)
			{
				// The connection keeps the source X and Y kind codes and a converted connection
				// point.
				com.dranetor.reports.reportdefinition.GuidelineConnection.create(destinationReportObject,
						convertConnectionPoint(sourceConnection.getPoint()), destinationGuideline,
						sourceConnection.getXKindCode(), sourceConnection.getYKindCode());
			}
		}

		logger.debug("Converting guideline finishing");
	}

	private Connection.ConnectionPoint convertConnectionPoint(
			com.jalrolor.reports.reportdefinition.Connection.ConnectionPoint sourceConnectionPoint)
	{
		// The X and Y connection kinds are converted separately and combined into one connection
		// point.
		return Connection.ConnectionPoint.of(
				V12Primitives.convertXConnectionKind(sourceConnectionPoint.getXKind()), V12Primitives
						.convertYConnectionKind(sourceConnectionPoint.getYKind()));
	}

	/**
	 * Adds every section after the first, because the target area already has one section. For
	 * example, 3 source sections lead to inserts at positions 1 and 2.
	 */
	private void addSections(Area v12Area, com.dranetor.reports.reportdefinition.Area targetArea)
			throws Exception
	{
		int sectionCount = v12Area.getSectionCount();

		// The loop starts at 1; a source area with one section adds nothing.
		for (int i = 1; i < sectionCount; i++)
		{
			Command cmd = InsertSectionCommand.create(targetDocument, targetArea, i);
			targetDocument.addCommand(cmd);
		}
	}

	private void deleteSection(com.dranetor.reports.reportdefinition.Area targetArea, int sectionPosition)
			throws Exception
	{
		// The position must already exist in the target area.
		assert (targetArea.getSections().size() > sectionPosition);
		// The section is identified by its section code at the moment the command is built.
		Command cmd = DeleteSectionCommand.create(targetDocument, targetArea
				.getSections().get(sectionPosition).getSectionCode());
		targetDocument.addCommand(cmd);
	}

	/**
	 * For a non-main target, maps the source page area pair onto the target report area pair: the
	 * top sections go to the primary area and the bottom sections to the secondary area.
	 */
	private void convertReportAreaPair(AreaPair sourceAreaPair)
	{
		assert (sourceAreaPair.getAreaPairCode().isPageArea());

		// The group index -1 selects the report area pair itself rather than a group.
		com.dranetor.reports.reportdefinition.AreaPair targetAreaPair = targetReportDefinition.getAreaPair(
				AreaPairKind.report, -1);

		copySections(sourceAreaPair.getTopArea(), targetAreaPair.getPrimaryArea());
		copySections(sourceAreaPair.getBottomArea(), targetAreaPair.getSecondaryArea());
	}

	private void copySections(Area sourceArea, com.dranetor.reports.reportdefinition.Area targetArea)
	{
		// Appends one target section per source section at the current end of the target area and
		// copies its height directly.
		assert (sourceArea.isPage());

		List sourceSections = sourceArea.getSections();
		for (int i = 0; i < sourceSections.size(); i++)
		{
			// Re-read on each pass, so each insert goes at the new end. For example, a target with
			// 1 section and 2 source sections gets inserts at 1 and then 2.
			int newSectionPosition = targetArea.getSections().size();
			Command cmd = InsertSectionCommand.create(targetDocument, targetArea, newSectionPosition);

			targetDocument.addCommand(cmd);
			// The height is set on the section object itself rather than through a command.
			targetArea.getSections().get(newSectionPosition)
					.setHeight(((Section) sourceSections.get(i)).getHeight());
		}
	}

	/**
	 * Creates the group area pairs, then gives every target area the same number of sections as
	 * its source area.
	 */
	private void convertGroupAreaPairsPhase1() throws Exception
	{
		logger.debug("Converting group area pairs (phase 1) started");

		// Counts the source area pairs; the group pairs are inserted first.
		int v12AreaPairCount = v12ReportDefinition.getAreaCount();

		// first phase takes care of group area pair creation and adding sections.
		for (int i = 0; i < v12AreaPairCount; i++)
		{
			AreaPair v12AreaPair = v12ReportDefinition.getAreaPair(i);
			if (v12AreaPair.isGroupPair())
			{
				// Only group pairs lead to inserts; addGroupAreaPair also checks this itself.
				addGroupAreaPair(v12AreaPair);
			}
		}

		// need to recalculate the count since area pairs may have been added.
		v12AreaPairCount = v12ReportDefinition.getAreaCount();

		for (int i = 0; i < v12AreaPairCount; i++)
		{
			AreaPair sourceAreaPair = v12ReportDefinition.getAreaPair(i);
			// When isMainReport() is false, the report area pair is rebuilt by appending copies of its
			// sections. Every other pair keeps its default section and gets the extra ones
			// inserted.
			if (!targetDocument.isMainReport() && sourceAreaPair.getAreaPairCode().isPageArea())
			{
				// For a non-main target, the source page area pair is appended into the report
				// area pair. convertDrawingObject and convertReportAreaObjects rely on this
				// appended layout.
				convertReportAreaPair(sourceAreaPair);
			}
			else
			{
				// Area pair codes are converted so the matching target pair can be found by kind
				// and group index.
				AreaPairCode code = V12Primitives.convertAreaPairCode(sourceAreaPair.getAreaPairCode());
				com.dranetor.reports.reportdefinition.AreaPair targetAreaPair = targetReportDefinition.getAreaPair(
						code.getKind(), code.getGroupIndex());

				// Detail pairs convert only their top area; no bottom area is handled for them.
				if (sourceAreaPair.getAreaPairCode().isDetailArea())
				{
					addSections(sourceAreaPair.getTopArea(), targetAreaPair.getPrimaryArea());
				}
				else
				{
					// Only when the target is not isMainReport() and the source pair reports isReportArea().
					// The second default section is removed from both header and footer before the
					// source sections are added.
					if (!targetDocument.isMainReport() && sourceAreaPair.getAreaPairCode().isReportArea())
					{
						com.dranetor.reports.reportdefinition.Area targetHeaderArea = targetAreaPair.getPrimaryArea();
						assert (targetHeaderArea.getSections().size() >= 2);
						// Removes the section at position 1; the assertion requires at least two
						// sections there.
						deleteSection(targetHeaderArea, 1);

						com.dranetor.reports.reportdefinition.Area targetFooterArea = targetAreaPair.getSecondaryArea();
						assert (targetFooterArea.getSections().size() >= 2);
						deleteSection(targetFooterArea, 1);
					}

					// After any deletions, sections are added to both areas so they match the
					// source counts.
					addSections(sourceAreaPair.getTopArea(), targetAreaPair.getPrimaryArea());
					addSections(sourceAreaPair.getBottomArea(), targetAreaPair.getSecondaryArea());
				}
			}
		}

		logger.debug("Converting group area pairs (phase 1) finished");
	}

	/**
	 * Converts the named attributes that have a target enum label. The map is keyed by attribute
	 * name; a name without a target label produces an UNSUPPORTED message.
	 */
	private void collectFormattingAttributes(FormatProperties sourceFormatProperties, Set properties,
			Map<String, FormattingAttribute> attributes, Class<? extends Enum> targetClassLabel)
	{
		// A null source adds nothing, and no message is produced.
		if (sourceFormatProperties == null)
			return;

		for (Iterator iter = properties.iterator(); iter.hasNext();)
		{
			String attrName = (String) iter.next();

			// first check to see if it can even be converted.
			if (sourceFormatProperties.getPropertyValueType(attrName) == FormatPropertyType.UNKNOWN)
					continue;

			// the attribute may be null.
			com.jalrolor.reports.reportdefinition.FormattingAttribute attri = sourceFormatProperties.getFormattingAttribute(attrName);
			if (attri == null)
					continue;

			// The target label is found by attribute name in the given enum class.
			Enum targetLabel = PropertyEnumLookup.lookupEnum(targetClassLabel, attrName);

			if (targetLabel != null)
			{
				CrystalValue v = attri.getValue();
				// The value, the formula and the treat-null-as-valid flag are all carried into the
				// new attribute.
				com.dranetor.reports.common.value.CrystalValue value = V12Primitives.convertCrystalValue(v);

				FormulaDescription fd = convertFormulaDescription(attri.getFormulaInfo());
				FormattingAttribute lastValue = attributes.put(attrName, new FormattingAttribute(targetLabel,
						value, fd, attri.treatNullValueAsValid));
				// The assertion expects each name to be set only once per map.
				assert lastValue == null : "overriding section property";
			}
			else
			// Log an error if the FormatProperty does not exist in target
			{
				// Only names that the target enum lacks are reported; unknown types and null
				// attributes were skipped quietly above.
				parentConverter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources
						.getFactory(), "secPropNotSupported", attrName));
			}
		}
	}

	/**
	 * Copies the area's section properties, then each section's properties and height. It relies
	 * on phase 1 having matched the section counts.
	 */
	private void convertAreaProperties(Area sourceArea, com.dranetor.reports.reportdefinition.Area targetArea)
			throws Exception
	{
		Map<String, FormattingAttribute> propertyMap = new HashMap<String, FormattingAttribute>();
		collectFormattingAttributes(sourceArea.getSectionProperties(), SectionProperties.propertyNames, propertyMap,
				SectionPropertiesEnum.class);

		// The area command is added even when no property was collected.
		Command setAreaPropertiesCommand = SetAreaPropertiesCommand.create(targetDocument, targetArea,
				propertyMap.values());
		targetDocument.addCommand(setAreaPropertiesCommand);

		List targetSections = targetArea.getSections();
		// Source and target sections are paired by index, which works because phase 1 inserted the
		// extra sections.
		int v12SectionCount = sourceArea.getSectionCount();
		for (int i = 0; i < v12SectionCount; i++)
		{
			Section v12Section = sourceArea.getSection(i);
			com.dranetor.reports.reportdefinition.Section targetSection = (com.dranetor.reports.reportdefinition.Section) targetSections
					.get(i);

			// A fresh map per section, so properties do not leak from one section into the next.
			propertyMap = new HashMap<String, FormattingAttribute>();
			collectFormattingAttributes(v12Section.getSectionProperties(), SectionProperties.propertyNames, propertyMap,
					SectionPropertiesEnum.class);

			Command setSectionPropertiesCommand = SetSectionPropertiesCommand.create(targetDocument,
					targetSection, propertyMap.values());
			targetDocument.addCommand(setSectionPropertiesCommand);

			// The height is set by command after the properties, so the source height applies
			// whatever the properties did.
			Command cmdChangeSectionHeight = ChangeSectionHeightCommand.create(targetDocument, targetSection, v12Section
					.getHeight());

			targetDocument.addCommand(cmdChangeSectionHeight);
		}
	}

	/**
	 * Builds a description of the target group options from the source options: sort,
	 * specified-order ranges, hierarchy, names and formulas, top-N settings and index pairs.
	 */
	public static GroupOptionsDescription createGroupOptionsDescription(IGroupOptions v12GroupOptions,
			com.dranetor.reports.reportdefinition.IGroupOptions targetGroupOptions,
			com.dranetor.reports.reportdefinition.IFieldManager targetFieldManager) throws Exception
	{
		GroupOptionsDescription groupOptsDescription = new GroupOptionsDescription(targetGroupOptions);

		// Sort Options
		SortDirection sortDirection = SortDirection.fromInt(v12GroupOptions.getEffectiveSortDirection().getCode());
		// The effective direction, matched by code, is stored first; specified order may replace
		// it below.
		groupOptsDescription.storeSortDirection(sortDirection);

		if (v12GroupOptions.getSortDirection() == com.jalrolor.reports.reportdefinition.SortDirection.specifiedOrder)
		{
			groupOptsDescription.storeSortDirection(SortDirection.specifiedOrder);
			// The name used for values outside every range is copied as the group name.
			groupOptsDescription.setGroupName(v12GroupOptions.getNotSpecifiedName());

			IGroupOptions.ValueRangeList list = v12GroupOptions.getValueRanges();

			if (list == null)
			{
				// A null range list is passed on as an explicit null.
				groupOptsDescription.setValueRanges((ValueRangeList) null);

			}
			else
			{
				// Each range keeps its name and expression, in source order.
				List<ValueRange> newList = new LinkedList<ValueRange>();
				for (int i = 0, listCount = list.size(); i < listCount; i++)
				{
					IGroupOptions.ValueRange vr = list.getValueRange(i);
					newList.add(new ValueRange(vr.getName(), vr.getExpression()));
				}
				// The unspecified-values handling is matched by its integer value.
				UnspecifiedValuesType type = UnspecifiedValuesType.fromInt(list.getUnspecifiedValuesType().getValue());
				groupOptsDescription.setValueRanges(new ValueRangeList(newList, type));

			}
		}

		if (v12GroupOptions.isGroupHierarchically())
		{
			groupOptsDescription.setKeepTogether(true);
			// Hierarchical grouping turns on keep-together and converts the parent ID field
			// through V12Primitives, without registering it.
			groupOptsDescription.setOrderField(V12Primitives.convertFieldDefinition(v12GroupOptions.getParentIDField(),
					targetFieldManager));
			// The instance ID is the version-12 group's instance ID field (the group name field it
			// was given before has no processing field: FieldIsNotSupportedType on every open).
			groupOptsDescription.setInstanceID(V12Primitives.convertFieldDefinition(v12GroupOptions.getInstanceIDField(),
					targetFieldManager));
		}

		if (v12GroupOptions.getGroupNameField() != null)
		{
			// The alias goes straight onto the target options' existing group name field, not onto
			// the description.
			targetGroupOptions.getGroupNameField().setAlias(v12GroupOptions.getGroupNameField().getAliasOrName());
		}

		// The name format is matched by its code value.
		groupOptsDescription.setNameFormat(GroupNameFormat.fromCode(v12GroupOptions.getGroupNameFormat().getValue()));

		// Each formula becomes a description, or null when the source has none.
		groupOptsDescription.setGroupNameFormulaDescription(convertFormulaFieldDescription(v12GroupOptions.getGroupNameFormulaField()));
		groupOptsDescription.setConditionFormula(convertFormulaFieldDescription(v12GroupOptions.getGroupSortOrderFormula()));
		groupOptsDescription.setGroupOrderFormulaDescription(convertFormulaFieldDescription(v12GroupOptions.getGroupOrderFormula()));

		ITopNGroupInfo v12ITopNGroupInfo = v12GroupOptions.getTopNInfo();
		ITopNGroupInfoAdapter targetTopNInfo = (ITopNGroupInfoAdapter) groupOptsDescription.getTopNInfo();
		// The group limit always starts from the default top N.
		targetTopNInfo.setGroupLimit(v12ITopNGroupInfo.getDefaultTopN());
		// The getDefaultTopPercentage() value is used only when getTopPercentage() is positive. Otherwise it is zeroed and may be
		// set by the fallback below.
		if (v12ITopNGroupInfo.getTopPercentage() > 0.0d)
		{
			targetTopNInfo.setDefaultTopPercentage(v12ITopNGroupInfo.getDefaultTopPercentage());
		}
		else
		{
			targetTopNInfo.setDefaultTopPercentage(0.0d);
		}

		// Each pair is inserted at the same index with both of its integers.
		IntegerPairArray pairArray = v12GroupOptions.getIndexPairs();
		for (int i = 0; i < pairArray.size(); i++)
		{
			int do__2 = pairArray.getFirst(i);
			int if__3 = pairArray.getSecond(i);
			groupOptsDescription.getGroupIndexPairs().insert(i, do__2, if__3);
		}

		targetTopNInfo.setAscending(v12ITopNGroupInfo.isTopNValueIsPercentage());
		targetTopNInfo.setIncludeOthers(v12ITopNGroupInfo.isIncludeOthers());
		targetTopNInfo.setSuppressOthers(v12ITopNGroupInfo.isPercentMode());
		targetTopNInfo.setFormulaName(v12ITopNGroupInfo.getOthersName());
		FormulaDescription fd = convertFormulaFieldDescription(v12ITopNGroupInfo.getSortField());
		targetTopNInfo.setFormulaDescription(fd);

		// Fallback when there is no top-N formula and both count and value are zero: getTopPercentage() is
		// used if nonzero, else getIndividualGroups().
		if ((fd == null) && (targetTopNInfo.getTopNCount() == 0) && (targetTopNInfo.getPercentage() == 0.0d))
		{
			// For example, with no formula, count 0 and percentage 0: a top percentage of 25 sets
			// the default percentage to 25; with a top percentage of 0 and 5 individual groups,
			// the group limit becomes 5.
			if (v12ITopNGroupInfo.getTopPercentage() != 0.0d)
				targetTopNInfo.setDefaultTopPercentage(v12ITopNGroupInfo.getTopPercentage());
			else if (v12ITopNGroupInfo.getIndividualGroups() != 0)
				targetTopNInfo.setGroupLimit(v12ITopNGroupInfo.getIndividualGroups());
		}

		// The returned description is used by phase 2 to build the ChangeGroupOptionsCommand.
		return groupOptsDescription;
	}

	/**
	 * Applies group options and group formatting to each group pair, and section properties to
	 * every converted area pair.
	 */
	private void convertGroupAreaPairsPhase2() throws Exception
	{
		logger.debug("Converting group area pairs (phase 2) started");

		int v12AreaPairCount = v12ReportDefinition.getAreaCount();

		AreaPairCode code;
		com.dranetor.reports.reportdefinition.AreaPair targetAreaPair;
		AreaPair v12AreaPair;

		// This phase takes care of:
		// 1. Setting group options for group area pairs
		// 2. Setting section properties.
		for (int i = 0; i < v12AreaPairCount; i++)
		{
			v12AreaPair = v12ReportDefinition.getAreaPair(i);

			// For a non-main target the source page area pair is skipped in this phase, since its
			// sections were appended into the report area pair.
			if (targetDocument.isMainReport() || !v12AreaPair.getAreaPairCode().isPageArea())
			{
				code = V12Primitives.convertAreaPairCode(v12AreaPair.getAreaPairCode());

				targetAreaPair = targetReportDefinition.getAreaPair(code.getKind(), code.getGroupIndex());

				if (v12AreaPair.isGroupPair())
				{
					AreaPair.GroupAreaPair v12GroupAreaPair = (AreaPair.GroupAreaPair) v12AreaPair;

					// Group area pairs in the target implement IGroupRegion, which exposes their
					// current group options.
					IGroupRegion regionObj = (IGroupRegion) targetAreaPair;
					IGroupOptions v12GroupOptions = v12GroupAreaPair.getGroupOptions();

					// The description starts from the target's current group options and layers
					// the source settings on top.
					GroupOptionsDescription groupOptionsDescription = createGroupOptionsDescription(
							v12GroupOptions, regionObj.getGroupOptions(), targetFieldManager);

					// Repeat header, keep together and spacing are passed beside the description.
					ReportCommand setGroupOptionsCommand = ChangeGroupOptionsCommand.createCommand(targetDocument,
							groupOptionsDescription, v12GroupAreaPair.isRepeatHeader(), v12GroupAreaPair.isKeepTogether(),
							v12GroupAreaPair.getSpacing());

					// This runs before the group formula fields are registered, which reads the
					// target group options the command has just updated.
					targetDocument.addCommand(setGroupOptionsCommand);

					// Register the group formula fields with their target counterparts.
					applyGroupOptionsProperties(regionObj.getGroupOptions(), v12GroupOptions);

					// --- Group Area Pair properties
					setGroupAreaPairProperties(v12GroupAreaPair,
							(com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair) targetAreaPair);
				}

				// --- Sections
				if (v12AreaPair.getAreaPairCode().isDetailArea())
				{
					Area v12HeaderArea = v12AreaPair.getTopArea();
					// For detail pairs only the top area is copied to the primary area.
					convertAreaProperties(v12HeaderArea, targetAreaPair.getPrimaryArea());
				}
				else
				{
					convertAreaProperties(v12AreaPair.getTopArea(), targetAreaPair.getPrimaryArea());
					convertAreaProperties(v12AreaPair.getBottomArea(), targetAreaPair.getSecondaryArea());
				}
			}
		}

		logger.debug("Converting group area pairs (phase 2) finished");
	}

	/**
	 * Registers each group formula that the source has against the matching target formula field.
	 * It throws IllegalArgumentException if the target field is missing.
	 */
	void applyGroupOptionsProperties(com.dranetor.reports.reportdefinition.IGroupOptions target,
			IGroupOptions source)
	{
		// Each formula is registered only when the source has it, since registerFieldDefinition
		// rejects one-sided pairs.
		if (source.getGroupNameFormulaField() != null)
		{
			registerFieldDefinition(target.getGroupNameFormulaField(), source.getGroupNameFormulaField());
		}

		if (source.getGroupOrderFormula() != null)
		{
			// The group order formula is registered against the target's condition formula field.
			registerFieldDefinition(target.getConditionFormulaField(), source.getGroupOrderFormula());
		}

		if (source.getGroupSortOrderFormula() != null)
		{
			// The group sort order formula is registered against the target's conditional sort
			// field.
			registerFieldDefinition(target.getConditionalSortField(), source.getGroupSortOrderFormula());
		}

		if (source.getTopNValueFormula() != null)
		{
			// Keyed on getTopNValueFormula() but registers getTopNInfo().getSortField(), the top-N formula, against the target's
			// getSortFormula().
			registerFieldDefinition(target.getTopNInfo().getSortFormula(), source.getTopNInfo().getSortField());
		}
	}

	private RunningTotalConditionProperty convertRunningTotalCondition(RunningTotalCondition condition)
	{
		// Chooses by the condition type's integer value; values outside 0 to 3 throw.
		switch (condition.getConditionType().getValue())
		{
			// On entire report
			case 0:
				return RunningTotalConditionProperty.empty();

			// On condition field
			case 1:
			{
				// The condition field is converted on demand and registered.
				com.dranetor.reports.reportdefinition.FieldDefinition field = findOrConvertFieldDefinition(condition.getField());
				return RunningTotalConditionProperty.forField(field);
			}

			// On group area pair
			case 2:
			{
				// The group index reads the target area pair at that position and casts it to a
				// group area pair.
				com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair areaPair = (com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair) targetReportDefinition
						.getAreaPairAt(condition.getGroupIndex());
				return RunningTotalConditionProperty.forGroupAreaPair(areaPair);
			}

			// On condition formula
			case 3:
			{
				FormulaFieldDefinition fieldDefinition = condition.getFormula();

				// The formula description has no name: text, syntax and null treatment only.
				FormulaDescription formula = new FormulaDescription(fieldDefinition.getFormulaText(), V12Primitives
						.convertFormulaInfoSyntax(fieldDefinition.getSyntax()), V12Primitives
						.convertFormulaInfoNullTreatment(fieldDefinition.getNullTreatment()));

				return RunningTotalConditionProperty.forFormula(formula);
			}

			default:
			{
				// The exception is caught in convertRunningTotals, so only this running total is
				// reported and skipped.
				throw new IllegalArgumentException("Unknown running total condition type");
			}
		}
	}

	/**
	 * Registers the reset and evaluate formulas with the target running total field definition.
	 */
	private void convertRunningTotalFormulas(RunningTotalFieldDefinition sourceRtfd,
			com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition targetRtfd)
	{
		// ---------------------------------------------
		// Traverse the reset formulas.
		// ---------------------------------------------
		FormulaFieldDefinition formula = sourceRtfd.getResetCondition().getFormula();
		// The reset formula is matched to the start condition. A missing source formula registers
		// nothing.
		if (formula != null)
			registerFieldDefinition(targetRtfd.getStartCondition().getFormula(), formula);

		// ---------------------------------------------
		// Traverse the evaluate formulas.
		// ---------------------------------------------
		formula = sourceRtfd.getEvalCondition().getFormula();
		// The evaluate formula is matched to the end condition.
		if (formula != null)
			registerFieldDefinition(targetRtfd.getEndCondition().getFormula(), formula);

	}

	/**
	 * Compiles a running-total condition formula against the document's null formula context,
	 * switching it to strict mode if the first check fails.
	 */
	private void compileFormula(RunningTotalConditionFormula formula)
	{
		// ------------------------------------------------
		// It is already compiled!
		// ------------------------------------------------
		if (FormulaService.isSuccessfullyCompiled(formula, targetDocument.getNullFormulaContext()))
			return;
		// Strict mode is set only when the formula does not already compile.
		formula.setStrict();

		// The result of the second check is not used.
		if (FormulaService.isSuccessfullyCompiled(formula, targetDocument.getNullFormulaContext()))
		{
		}
	}

	/**
	 * Visits every target running total, whether it came from a source running total or not.
	 */
	private void compileRunningTotalFormulas()
	{
		for (com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition targetRtfd : targetFieldManager
				.getRunningTotalFields())
		{
			// Reset formula
			RunningTotalConditionFormula formula = targetRtfd.getStartCondition().getFormula();
			// Start and end formulas are each optional and are compiled only when present.
			if (formula != null)
				compileFormula(formula);

			// Evaluate formula
			formula = targetRtfd.getEndCondition().getFormula();
			if (formula != null)
				compileFormula(formula);

		}
	}

	private void convertSummaryValueTypes()
	{
		int sumFieldCount = 0;

		// The source summaries are changed first. setValueType alters the source definition
		// itself.
		sumFieldCount = v12FieldManager.getSummaryFieldCount();
		for (int i = 0; i < sumFieldCount; i++)
		{
			SummaryFieldDefinition summary = v12FieldManager.getSummaryFieldAt(i);
			// Summaries flagged by isPercentage() become numeric. The source definition is changed too.
			if (!summary.isPercentage())
				continue;
			summary.setValueType(com.jalrolor.reports.common.value.ValueType.numberType);
		}

		// The target summaries get the same treatment in a separate loop over the target field
		// manager.
		sumFieldCount = targetFieldManager.getSummaryFieldCount();
		for (int i = 0; i < sumFieldCount; i++)
		{
			com.dranetor.reports.reportdefinition.SummaryFieldDefinition target = targetFieldManager
					.getSummaryFieldAt(i);
			if (!target.isPercentage())
				continue;

			target.setValueType(ValueType.number);
		}
	}

	/**
	 * Creates each running total with its fields, operation and conditions, then registers its
	 * reset and evaluate formulas. Any failure is reported per field.
	 */
	private void convertRunningTotals() throws CrystalException
	{
		logger.debug("Converting running totals started");
		int totalFieldCount = v12FieldManager.getRunningTotalFieldCount();

		for (int i = 0; i < totalFieldCount; i++)
		{
			RunningTotalFieldDefinition v12FieldDef = v12FieldManager.getRunningTotalField(i);
			if (logger.isDebugEnabled())
				logger.debug("Converting running total: " + v12FieldDef.getName());

			Command newRunningTotalCommand = null;
			try
			{
				// Everything, including both condition conversions, is evaluated before the
				// command exists, so an unknown condition type or a field failure ends in the
				// catch below. The command is created unvalidated.
				newRunningTotalCommand = NewRunningTotalCommand.createUnvalidated(targetDocument, v12FieldDef.getName(),
						findOrConvertFieldDefinition(v12FieldDef.getField()), V12Primitives.convertSummaryOperation(v12FieldDef
								.getOperation()), findOrConvertFieldDefinition(v12FieldDef.getSecondField()), v12FieldDef.getParameter(),
						convertRunningTotalCondition(v12FieldDef.getResetCondition()), convertRunningTotalCondition(v12FieldDef.getEvalCondition()));
			}
			catch (Exception e)
			{
				// A failed running total is reported and the loop continues; only cancellation
				// propagates.
				parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
						"cannotConvertRunningTotal", qualifyName(v12FieldDef.getName())));

				// Rethrow to abort any further load processing.
				if (e instanceof CancellationException)
					throw (CancellationException) e;

			}

			// The running total may not have been convertible, leaving the command null.
			if (newRunningTotalCommand != null)
			{
				targetDocument.addCommand(newRunningTotalCommand);

				// Looked up by name after the command has created it.
				com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition targetRtfd = targetFieldManager
						.getRunningTotalFieldByName(v12FieldDef.getName());

				assert targetRtfd != null;

				// Links the source condition formulas to the target's start and end formulas in
				// fieldDefinitionMap.
				convertRunningTotalFormulas(v12FieldDef, targetRtfd);
			}
		}

		logger.debug("Converting running totals finished");
	}

	/**
	 * Sets the target formula's text, syntax and null treatment from the source by command, and
	 * registers the pair unless the source is already mapped.
	 */
	protected void convertFormula(FormulaFieldDefinition v12FormulaFiledDef,
			com.dranetor.reports.reportdefinition.FormulaFieldDefinition targetFormulaFieldDef)
			throws Exception
	{

		String formulaText = v12FormulaFiledDef.getFormulaText();
		FormulaInfo.Syntax syntax = V12Primitives.convertFormulaInfoSyntax(v12FormulaFiledDef.getSyntax());

		FormulaInfo.NullTreatment nullTreatment = V12Primitives.convertFormulaInfoNullTreatment(v12FormulaFiledDef
				.getNullTreatment());

		// Add the command that changes the formula texts
		Command cmd = ChangeFormulaTextCommand.create(targetDocument, targetFormulaFieldDef, formulaText,
				syntax, nullTreatment);
		targetDocument.addCommand(cmd);

		// An earlier mapping for this source formula is kept, so registerFieldDefinition does not
		// replace it.
		if (!fieldDefinitionMap.containsKey(v12FormulaFiledDef))
		{
			registerFieldDefinition(targetFormulaFieldDef, v12FormulaFiledDef);
		}
	}

	private void convertRecordSelectionFormula() throws Exception
	{
		logger.debug("Converting record selection formula started");

		// The source record selection formula is passed in without a null check.
		convertFormula(v12ReportDefinition.getRecordSelectionFormula(), targetReportDefinition.getRecordSelectionFormula());

		logger.debug("Converting record selection formula finished");
	}

	private void convertSavedDataSelectionFormula() throws Exception
	{
		logger.debug("Converting saved data selection formula started");

		FormulaFieldDefinition v12FormulaDefinition = v12ReportDefinition.getSavedDataSelectionFormula();
		com.dranetor.reports.reportdefinition.FormulaFieldDefinition targetFormulaDefinition = targetReportDefinition
				.getSavedDataSelectionFormula();

		// Skipped when the source has no saved data selection formula.
		if (v12FormulaDefinition != null)
			convertFormula(v12FormulaDefinition, targetFormulaDefinition);
		logger.debug("Converting saved data selection formula finished");
	}

	private void convertRecordSortFormula() throws Exception
	{
		logger.debug("Converting record sorting formula started");

		// Builds the record sort list in source order. No command is issued when there are no sort
		// fields.
		int iSortFieldCount = v12ReportDefinition.getSortFieldCount();

		if (iSortFieldCount > 0)
		{

			List<com.dranetor.reports.reportdefinition.SortField> listSortField = new ArrayList<com.dranetor.reports.reportdefinition.SortField>();

			for (int i = 0; i < iSortFieldCount; i++)
			{
				SortField v12SortField = v12ReportDefinition.getSortField(i);
				// Each sort field is resolved through findOrConvertFieldDefinition and keeps its
				// converted direction.
				com.dranetor.reports.reportdefinition.FieldDefinition fieldDefinition = findOrConvertFieldDefinition(v12SortField
						.getField());
				SortDirection sortDirection = V12Primitives.convertSortDirection(v12SortField.getDirection());

				listSortField.add(new com.dranetor.reports.reportdefinition.SortField(
						fieldDefinition, sortDirection));
			}

			// Record sorts use createRecordSort and group sorts use a. The two commands are not
			// interchangeable.
			ReportCommand setSortFieldsCommand = ChangeSortFieldsCommand.createRecordSort(targetDocument, listSortField);

			targetDocument.addCommand(setSortFieldsCommand);

		}
		logger.debug("Converting record sorting formula finished");
	}

	private void convertGroupSortFormula() throws Exception
	{
		logger.debug("Converting group sorting formula started");

		// Group sorts are counted with getSortCount and read with getSortFieldAt, separately from
		// the record sort accessors.
		int iGroupSortFieldCount = v12ReportDefinition.getSortCount();

		if (iGroupSortFieldCount > 0)
		{
			List<com.dranetor.reports.reportdefinition.SortField> listSortField = new ArrayList<com.dranetor.reports.reportdefinition.SortField>();

			for (int i = 0; i < iGroupSortFieldCount; i++)
			{
				SortField v12SortField = v12ReportDefinition.getSortFieldAt(i);
				com.dranetor.reports.reportdefinition.FieldDefinition fieldDefinition = findOrConvertFieldDefinition(v12SortField
						.getField());
				SortDirection groupSortDirection = V12Primitives.convertSortDirection(v12SortField
						.getDirection());

				listSortField.add(new com.dranetor.reports.reportdefinition.SortField(
						fieldDefinition, groupSortDirection));
			}

			// The group sort command is built only when there is at least one group sort field.
			ReportCommand setGroupSortFieldsCommand = ChangeSortFieldsCommand.createGroupSort(targetDocument,
					listSortField);

			targetDocument.addCommand(setGroupSortFieldsCommand);
		}

		logger.debug("Converting group sorting formula finished");
	}

	private void convertGroupSelectionFormula() throws Exception
	{
		logger.debug("Converting group selection formula started");

		// Like the record selection formula, the group selection formula is converted without a
		// null check.
		convertFormula(v12ReportDefinition.getGroupSelectionFormula(), targetReportDefinition.getGroupSelectionFormula());

		logger.debug("Converting group selection formula finished");
	}

	/**
	 * Maps a source logical font onto the target font manager. Family and pitch are matched by
	 * value, and the missing-font flag is set for a face that is not installed.
	 */
	private LogicalFont convertLogicalFont(
			com.jalrolor.reports.common.LogicalFont sourceLogicalFont)
	{
		FontManager targetFontManager = targetReportDefinition.getFontManager();

		LogicalFont.Family targetLogicalFontFamily = LogicalFont.Family.fromValue(sourceLogicalFont
				.getFamily().getValue());
		LogicalFont.Pitch targetLogicalFontpPitch = LogicalFont.Pitch.fromValue(sourceLogicalFont.getPitch().getValue());

		String fontName = sourceLogicalFont == null ? null : sourceLogicalFont.getFaceName();
		// If the face name is null, the installed-family check is skipped and the flag is not set.
		if (fontName != null && !FontManager.isInstalledFamily(fontName))
		{
			targetDocument.setMissingFeature(MissingFeatureType.font, true);
		}

		// The size, italic, underline, strike-out and weight values all come straight from the
		// source font.
		return targetFontManager.getLogicalFont(sourceLogicalFont.getFaceName(),
				targetLogicalFontFamily, targetLogicalFontpPitch, sourceLogicalFont.getSize(), sourceLogicalFont.isItalic(), sourceLogicalFont.isUnderline(), sourceLogicalFont.isStrikeOut(), sourceLogicalFont
						.getWeight());
	}

	/**
	 * Returns the first object in the section whose name matches, ignoring case, or null. The
	 * callers in this class cast the result to the type they inserted.
	 */
	public static com.dranetor.reports.reportdefinition.ReportObject findReportObjectInSection(
			com.dranetor.reports.reportdefinition.Section section, String partName)
	{
		for (com.dranetor.reports.reportdefinition.ReportObject obj : section.getReportObjects())
		{
			if (obj.nameEqualsIgnoreCase(partName))
			{
				return obj;
			}
		}
		// return null if we can't find it
		return null;
	}

	/**
	 * Static form of collectFormattingAttributes, used for report objects. The map is keyed by the
	 * target enum label rather than by name, and unsupported names are reported as
	 * formatPropNotSupported.
	 */
	static void collectFormatProperties(V12Converter parentConverter, FormatProperties sourceFormatProperties,
			Set weirdPropNames, Map targetMap, Class targetLabelClass)
	{
		if (sourceFormatProperties == null)
			return;

		for (Iterator iter = weirdPropNames.iterator(); iter.hasNext();)
		{
			// The raw set holds strings; each name is looked up on the source properties.
			String propertyName = (String) iter.next();

			// Don't bother trying if it can't be converted ...
			if (sourceFormatProperties.getPropertyValueType(propertyName) == FormatPropertyType.UNKNOWN)
				continue;

			com.jalrolor.reports.reportdefinition.FormattingAttribute atr = sourceFormatProperties
					.getFormattingAttribute(propertyName);
			if (atr == null)
				continue;

			Enum targetLabel = PropertyEnumLookup.lookupEnum(targetLabelClass, propertyName);
			if (targetLabel != null)
			{
				CrystalValue v = atr.getValue();
				com.dranetor.reports.common.value.CrystalValue value = V12Primitives.convertCrystalValue(v);
				FormulaDescription fd = convertFormulaDescription(atr.getFormulaInfo());
				// The key is the enum label, so two source names that map to one label would
				// collide; the assertion guards against this.
				FormattingAttribute lastValue = (FormattingAttribute) targetMap.put(targetLabel,
						new FormattingAttribute(targetLabel, value, fd, atr.treatNullValueAsValid));
				assert lastValue == null : "overriding a property";
			}
			else
			// Log an error if the FormatProperty does not exist in target
			{
				parentConverter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources
						.getFactory(), "formatPropNotSupported", propertyName));
			}
		}
	}

	/**
	 * Gathers into one map, in this order: adornment properties, object properties, the customize
	 * flag, font and colour properties, and bookmark properties.
	 */
	static void collectObjectProperties(V12Converter parentConverter,
			com.dranetor.reports.reportdefinition.ReportDocument targetDocument, ReportObject v12Object,
			Map<Enum, FormattingAttribute> offspring)
	{
		// (1) attributes that apply to all report objects
		collectFormatProperties(parentConverter, v12Object.getAdornmentProperties(), AdornmentProperties.PropertyNameSet,
				offspring, AdornmentPropertiesEnum.class);

		ReportObjectProperties properties = v12Object.getProperties();
		collectFormatProperties(parentConverter, properties, ReportObjectProperties.PROPERTY_NAMES, offspring,
				ReportObjectPropertiesEnum.class);

		// The customize flag is always added as a number, whatever properties were collected.
		FormattingAttribute value = new FormattingAttribute(
				ReportObjectPropertiesEnum.objectFormatCustomizeFlag, NumericValue.fromLong(properties.getCustomizeFlag(),
						FormulaValueType.number));

		// A plain put, so this value replaces any entry with the same label collected just before.
		offspring.put(ReportObjectPropertiesEnum.objectFormatCustomizeFlag, value);

		FontColourProperties fontcolorproperty = v12Object.getFontColourProperties();

		// A missing font sets the document's font feature flag before the font properties are
		// collected.
		String fontName = fontcolorproperty == null ? null : fontcolorproperty.getFontName();
		if (fontName != null && !FontManager.isInstalledFamily(fontName))
		{
			targetDocument.setMissingFeature(MissingFeatureType.font, true);
		}

		collectFormatProperties(parentConverter, fontcolorproperty, FontColourProperties.PropertyNameSet,
				offspring, FontColourPropertiesEnum.class);

		collectFormatProperties(parentConverter, v12Object.getBookmark(), ReportPartBookmark.propertyNames, offspring,
				ReportPartBookmarkEnum.class);
	}

	private void validateGroupNameField(GroupNameFieldDefinition groupNameFieldDef) throws CrystalException
	{
		// The group number must index an existing target group area pair. For example, with 3
		// group pairs only 0, 1 and 2 are valid, and 3 throws.
		int sectionIndex = groupNameFieldDef.getGroupNum();
		if (sectionIndex < 0
				|| sectionIndex >= ReportHelper.getGroupAreaPairs(targetReportDefinition).size())
		{
			// The ReportDefinitionException ends this object's conversion;
			// convertSectionObjectsAndHeight reports it as failedRepObj.
			throw new ReportDefinitionException("JRC00003447", null, ReportConverterResources.getFactory(),
					"invalidGroupNameField", groupNameFieldDef);
		}
	}

	private void checkGroupNameField(FieldDefinition fieldDef) throws CrystalException
	{
		if (fieldDef == null)
			return;
		// Only group fields are checked; the cast relies on isGroupField meaning a
		// GroupNameFieldDefinition.
		if (fieldDef.isGroupField())
		{
			validateGroupNameField((GroupNameFieldDefinition) fieldDef);
		}
	}

	private void convertFieldObject(FieldObject fieldObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws Exception
	{
		// Checked before the field is converted, so an invalid group number inserts nothing.
		checkGroupNameField(fieldObject.getFieldDefinition());
		com.dranetor.reports.reportdefinition.FieldDefinition targetFieldDef = findOrConvertFieldDefinition(fieldObject
				.getFieldDefinition());
		FontColourProperties fontProperties = fieldObject.getFontColourProperties();

		// The font is mapped first so the object is inserted with the converted font and the
		// source colour.
		LogicalFont font = convertLogicalFont(fontProperties.getFont());

		TwipRect bounds = V12Primitives.convertTwipRect(fieldObject.getBounds());

		// The object is created under the source name, so findReportObjectInSection can find it
		// right after.
		ReportCommand cmd = InsertFieldObjectCommand.createNamedFieldObject(targetDocument, targetFieldDef, font, targetSection,
				bounds, false, fontProperties.getColour(), fieldObject.getName());

		targetDocument.addCommand(cmd);

		// get the field object
		com.dranetor.reports.reportdefinition.FieldObject targetFieldObject = (com.dranetor.reports.reportdefinition.FieldObject) findReportObjectInSection(
				targetSection, fieldObject.getName());

		// Properties, highlighting and registration happen in applyFieldObjectProperties, which
		// the caller can also use on its own.
		applyFieldObjectProperties(fieldObject, targetFieldObject);
	}

	/**
	 * Applies object properties, type-specific field properties and highlighting to a converted
	 * field object in one command, then registers the pair.
	 */
	void applyFieldObjectProperties(FieldObject v12FieldObject,
			com.dranetor.reports.reportdefinition.FieldObject targetFieldObject) throws CrystalException
	{
		Command cmd;

		Map<Enum, FormattingAttribute> targetProperties = new HashMap<Enum, FormattingAttribute>();

		collectObjectProperties(parentConverter, targetDocument, v12FieldObject, targetProperties);

		FieldDefinition v12FieldDef = v12FieldObject.getFieldDefinition();

		// The type-specific properties follow the source field's display value type.
		collectFieldProperties(v12FieldObject.getFieldProperties(), v12FieldDef.getDisplayValueType(), targetProperties);

		// highlight conditions
		helper.applyHighlighting(v12FieldObject.getHighlightingItems(), targetProperties, targetFieldObject);

		// All properties go in one command, after highlighting has added its entries to the same
		// map.
		cmd = SetObjectPropertiesCommand.create(targetDocument, targetFieldObject, targetProperties
				.values(), false);

		targetDocument.addCommand(cmd);

		// register this object now that it is converted.
		registerReportObject(v12FieldObject, targetFieldObject);
	}

	/**
	 * Converts one flash data binding. The field is converted through V12Primitives without
	 * registration, and any formula is passed by name, text and syntax.
	 */
	private FlashDataBinding convertFlashDataBinding(com.jalrolor.reports.reportdefinition.FlashDataBinding v12FlashDataBinding) throws Exception
	{
		FlashParamInfo v12FlashParamInfo = FlashParamInfo.create(
				v12FlashDataBinding.getParamInfo().getName(),
				v12FlashDataBinding.getParamInfo().getDataType(),
				v12FlashDataBinding.getParamInfo().getFlags());

		// This direct conversion is not recorded in fieldDefinitionMap.
		com.dranetor.reports.reportdefinition.FieldDefinition targetIncludedField = V12Primitives.convertFieldDefinition(
				v12FlashDataBinding.getField(), targetFieldManager);

		String dataName = v12FlashDataBinding.getFormulaName();
		String returnName = v12FlashDataBinding.getName();
		boolean hasReturn = v12FlashDataBinding.isFlagged();

		// default values
		com.dranetor.reports.reportdefinition.IFieldManager targetFieldManager = null;
		// These stay null when the binding has no formula field, so the binding is created without
		// a field manager or formula.
		String targetFormulaName = null;
		String targetFormula = null;
		FormulaInfo.Syntax targetFormulaSyntax = null;

		// extract the formula
		FormulaFieldDefinition v12FormulaFieldDef = v12FlashDataBinding.getFormulaField();
		if (null != v12FormulaFieldDef)
		{
			// The class field is used only when a formula is present; the local variable of the
			// same name shadows it.
			targetFieldManager = this.targetFieldManager;
			targetFormulaName = v12FormulaFieldDef.getName();
			targetFormula = v12FormulaFieldDef.getFormulaText();
			targetFormulaSyntax = V12Primitives.convertFormulaInfoSyntax(v12FormulaFieldDef.getSyntax());
		}

		// The last argument is always null here.
		return FlashDataBinding.createWithFieldManager(v12FlashParamInfo, targetFieldManager,
				targetFormulaName, targetFormula, targetFormulaSyntax, targetIncludedField, returnName,
				hasReturn, dataName, null);
	}

	/**
	 * Inserts a flash object from a copy of its OLE storage, with its converted bindings and
	 * display data. It formats an embedded cross tab when needed, then applies the properties and
	 * registers the object.
	 */
	private void convertFlashObject(FlashObject v12FlashObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws Exception
	{
		// convert the data description
		FlashDataDescription targetFlashDataDescription = null;
		List<FlashDataBinding> targetDataParameterList = new ArrayList<FlashDataBinding>();
		FlashXCDataBinding targetDataXCData = null;

		// data parameters
		FlashDataBinding targetDataBinding = null;
		com.jalrolor.reports.reportdefinition.FlashDataBinding sourceDataBinding = null;
		// Bindings are converted in source order; a count of zero leaves the list empty.
		int dataParameterCount = v12FlashObject.getDataDescription().getBindingCount();
		if (dataParameterCount > 0)
		{
			List dps = v12FlashObject.getDataDescription().getBindings();
			for (int i = 0; i < dataParameterCount; i++)
			{
				sourceDataBinding = (com.jalrolor.reports.reportdefinition.FlashDataBinding) dps.get(i);
				targetDataBinding = convertFlashDataBinding(sourceDataBinding);
				targetDataParameterList.add(targetDataBinding);
			}
		}

		// xc data
		com.jalrolor.reports.reportdefinition.FlashXCDataBinding v12FlashXCDataBinding = v12FlashObject.getDataDescription().getXcBinding();
		// The XC container exists only when the source has one. Each of its three slots is filled
		// only when the source has that binding.
		if (v12FlashXCDataBinding != null)
		{
			// create the container
			targetDataXCData = FlashXCDataBinding.empty();

			if (v12FlashXCDataBinding.hasFirstBinding())
			{
				sourceDataBinding = v12FlashXCDataBinding.getFirstBinding();
				targetDataBinding = convertFlashDataBinding(sourceDataBinding);
				targetDataXCData.setPrimaryBinding(targetDataBinding);
			}

			if (v12FlashXCDataBinding.hasSecondBinding())
			{
				sourceDataBinding = v12FlashXCDataBinding.getSecondBinding();
				targetDataBinding = convertFlashDataBinding(sourceDataBinding);
				targetDataXCData.setSecondaryBinding(targetDataBinding);
			}

			if (v12FlashXCDataBinding.hasThirdBinding())
			{
				sourceDataBinding = v12FlashXCDataBinding.getThirdBinding();
				targetDataBinding = convertFlashDataBinding(sourceDataBinding);
				targetDataXCData.setTertiaryBinding(targetDataBinding);
			}
		}

		// finalize data description
		targetFlashDataDescription = FlashDataDescription.create(targetDataParameterList, targetDataXCData);

		DirectoryEntry targetParentStorage = targetDocument.getStorage();
		// A new ID from the target document keys the copied storage and goes into the insert
		// command.
		int sessionId = targetDocument.allocateId();
		// The source OLE storage is copied under the target document's storage before the command
		// refers to it.
		DirectoryEntry targetFlashStorageDirectory = v12FlashObject.getOleObject().copyStorage(targetParentStorage,
				sessionId);

		// Extract the flash object information
		String flashData_fileName = v12FlashObject.getXcInterface().getFilePath();
		byte[] flashData_contents = v12FlashObject.getXcInterface().getData();
		int flashData_objreadversion = v12FlashObject.getXcInterface().getDataLength();
		TwipRect flashControl_dispalybounds = new TwipRect(v12FlashObject.getPictureFormat().getCropping().getLeft(),
				v12FlashObject.getPictureFormat().getCropping().getTop(), v12FlashObject.getPictureFormat().getCropping().getRight(), v12FlashObject.getPictureFormat().getCropping().getBottom());
		int flashControl_crossTabInsetLeft = v12FlashObject.getPictureFormat().getXScale();
		int flashControl_crossTabInsetTop = v12FlashObject.getPictureFormat().getYScale();
		int flashControl_embeddingType = v12FlashObject.getStreamIndex();
		com.dranetor.reports.common.TwipSize flashControl_embedingSize = V12Primitives.convertTwipSize(v12FlashObject.getSize());
		boolean flashControl_sharePlayerFlag = v12FlashObject.isEmbedded();
		String flashControl_sharePlayerURL = v12FlashObject.getSwfPath();
		TwipRect flashControl_cachedBounds = V12Primitives.convertTwipRect(v12FlashObject.getBounds());

		// name of the containing cross tab, if any
		String flashControl_uniqueName = null;
		CrossTabObject v12CrossTabObject = v12FlashObject.getCrossTabObject();
		// The cross-tab name stays null when the flash object has no cross tab.
		if (v12CrossTabObject != null)
			flashControl_uniqueName = v12CrossTabObject.getName();

		// the cross tab is converted here when its name cannot be resolved in the source definition
		boolean isCrossTabById = false;
		if ((flashControl_uniqueName != null) && (flashControl_uniqueName.length() > 0))
		{
			// For example, if the name is not found among the source definition's cross tabs, the
			// flag becomes true and the cross tab is formatted below through a crosstab converter.
			isCrossTabById = (v12Document.getReportDefinition().getCrossTabByName(flashControl_uniqueName) == null);
		}

		Command cmd = null;
		cmd = InsertFlashObjectCommandFromStorage.create(targetDocument, targetSection, flashControl_cachedBounds,
				v12FlashObject.getName(), targetFlashDataDescription, flashControl_uniqueName,
				isCrossTabById, targetFlashStorageDirectory, sessionId,
				flashData_fileName, flashData_contents, flashData_objreadversion,
				flashControl_embeddingType, flashControl_embedingSize, flashControl_sharePlayerFlag,
				flashControl_sharePlayerURL, flashControl_dispalybounds,
				flashControl_crossTabInsetLeft, flashControl_crossTabInsetTop);

		targetDocument.addCommand(cmd);

		// Found by the source name after the insert.
		com.dranetor.reports.reportdefinition.FlashObject targetFlashObject = (com.dranetor.reports.reportdefinition.FlashObject) findReportObjectInSection(
				targetSection, v12FlashObject.getName());

		// will raise an assertion error if the target cannot be resolved.
		assert (targetFlashObject != null);

		if (isCrossTabById)
		{
			V12CrosstabDefForwardConverter helper = new V12CrosstabDefForwardConverter(parentConverter,
					this, v12CrossTabObject, targetSection, logger, targetDocument);

			// Formats the cross tab that the inserted target flash object holds.
			helper.formatCrossTab(targetFlashObject.getCrossTab());

		}

		// convert properties
		Map<Enum, FormattingAttribute> targetProperties = new HashMap<Enum, FormattingAttribute>();
		// Properties are applied after any cross-tab formatting, as a last command before
		// registration.
		collectObjectProperties(parentConverter, targetDocument, v12FlashObject, targetProperties);

		cmd = SetObjectPropertiesCommand.create(targetDocument, targetFlashObject, targetProperties.values(),
				false);
		targetDocument.addCommand(cmd);

		// register this object in the target.
		registerReportObject(v12FlashObject, targetFlashObject);
	}

	/*
	 * Inserts a placeholder text object for a report object that has no target counterpart.
	 */
	private void convertPlaceholderObject(ReportObject v12ReportObject,
			com.dranetor.reports.reportdefinition.Section targetSection, String resourceId)
			throws Exception
	{
		// The placeholder text comes from a resource string resolved with the target definition's
		// getLocale() setting.
		TextObject placeholder = TextObject.createUnsupportedObject(v12ReportObject, ReportDefinitionResources
				.loadString(targetReportDefinition.getLocale(), resourceId));

		// grow the size to accommodate the placeholder content.
		Margins alternateMargins = v12ReportObject.getMargins();
		// The inset arithmetic below compares the placeholder's own margins with the source
		// object's margins.
		Margins placeHolderMargins = placeholder.getMargins();

		TwipRect bounds = V12Primitives.convertTwipRect(v12ReportObject.getBounds());
		// Each inset is the placeholder margin minus the source margin. For example, a placeholder
		// left margin of 60 and a source left margin of 0 give a left inset of 60.
		int leftInset = placeHolderMargins.getLeft() - alternateMargins.getLeft();
		int bottomInset = placeHolderMargins.getTop() - alternateMargins.getTop();
		int rightInset = placeHolderMargins.getRight() - alternateMargins.getRight();
		int topInset = placeHolderMargins.getBottom() - alternateMargins.getBottom();

		TwipRect updatedBounds = bounds.adjust(leftInset, bottomInset, rightInset, topInset);
		Command placeholderCommand = null;

		// The placeholder is inserted under the source object's name so it can be found right
		// after.
		placeholderCommand = InsertUnsupportedReportObjectCommand.insertUnsupportedObject(targetDocument, targetSection,
				updatedBounds, v12ReportObject.getName());

		targetDocument.addCommand(placeholderCommand);

		com.dranetor.reports.reportdefinition.TextObject targetTextObject = (com.dranetor.reports.reportdefinition.TextObject) findReportObjectInSection(
				targetSection, v12ReportObject.getName());

		// The placeholder text object built above, not the source object, supplies the text
		// properties.
		applyTextObjectProperties(placeholder, targetTextObject);
	}

	// Converted as a placeholder.
	private void convertMapObject(MapObject v12MapObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws Exception
	{
		// Maps become text placeholders; the resource ID selects the placeholder text.
		convertPlaceholderObject(v12MapObject, targetSection, "GEOGRAPHICMAPCAPITAL");
	}

	// Converted as a placeholder.
	private void convertOlapGridObject(OlapGridObject v12OlapGridObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws Exception
	{
		// OLAP grids are also converted as text placeholders.
		convertPlaceholderObject(v12OlapGridObject, targetSection, "OLAPGRIDCAPITAL");
	}

	// Converted as a placeholder.
	private void convertChartPlaceholder(ChartObject v12ChartObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws Exception
	{
		// Used for OLAP charts, and also after the full chart conversion has been set up for other
		// charts.
		convertPlaceholderObject(v12ChartObject, targetSection, "OLAPCHARTCAPITAL");
	}

	/*
	 * Collects the field formatting properties that apply to the given value type.
	 */
	private void collectFieldProperties(FieldProperties v12FieldProperties,
			com.jalrolor.reports.common.value.ValueType valueType,
			Map<Enum, FormattingAttribute> targetProperties)
	{
		// The general field properties are always collected, whatever the value type.
		Set names = FieldProperties.propertyNames;
		collectFormatProperties(parentConverter, v12FieldProperties, names, targetProperties,
				FieldPropertiesEnum.class);

		// attributes that apply to value type in question
		if (valueType.isNumeric())
		{
			NumericFieldProperties numericFieldProperties = v12FieldProperties.getNumericFormat();
			names = NumericFieldProperties.propertyNames;
			collectFormatProperties(parentConverter, numericFieldProperties, names, targetProperties,
					NumericFieldPropertiesEnum.class);
		}

		// Currency types also get the currency format here.
		if (valueType == com.jalrolor.reports.common.value.ValueType.currencyType)
		{
			NumericFieldProperties numericFieldProperties = v12FieldProperties.getCurrencyFormat();
			names = NumericFieldProperties.propertyNames;
			collectFormatProperties(parentConverter, numericFieldProperties, names, targetProperties,
					NumericFieldPropertiesEnum.class);
		}

		if (valueType == com.jalrolor.reports.common.value.ValueType.booleanType)
		{
			BooleanFieldProperties properties = v12FieldProperties.getBooleanFormat();
			names = BooleanFieldProperties.outputTypeKeys;
			collectFormatProperties(parentConverter, properties, names, targetProperties,
					BooleanFieldPropertiesEnum.class);
		}

		// Date-time values collect the date, time and date-time property sets. For example, a
		// dateTimeType field passes all three checks, while a dateType field gets only the date
		// set.
		if ((valueType == com.jalrolor.reports.common.value.ValueType.dateType)
				|| (valueType == com.jalrolor.reports.common.value.ValueType.dateTimeType))
		{
			DateFieldProperties properties = v12FieldProperties.getDateFormat();
			names = DateFieldProperties.PROPERTY_NAMES;
			collectFormatProperties(parentConverter, properties, names, targetProperties,
					DateFieldPropertiesEnum.class);
		}

		if ((valueType == com.jalrolor.reports.common.value.ValueType.timeType)
				|| (valueType == com.jalrolor.reports.common.value.ValueType.dateTimeType))
		{
			TimeFieldProperties properties = v12FieldProperties.getTimeFormat();
			names = TimeFieldProperties.PROPERTY_NAMES;
			collectFormatProperties(parentConverter, properties, names, targetProperties,
					TimeFieldPropertiesEnum.class);
		}

		if (valueType == com.jalrolor.reports.common.value.ValueType.dateTimeType)
		{
			DateTimeFieldProperties properties = v12FieldProperties.getDateTimeFormat();
			names = DateTimeFieldProperties.PROPERTY_NAMES;
			collectFormatProperties(parentConverter, properties, names, targetProperties,
					DateTimeFieldPropertiesEnum.class);
		}

		// attributes that apply to string data
		StringFieldProperties stringFieldProperties = v12FieldProperties.getStringFormat();
		// The string properties are collected for every value type.
		names = StringFieldProperties.ownPropertyNames;
		collectFormatProperties(parentConverter, stringFieldProperties, names, targetProperties,
				StringFieldPropertiesEnum.class);

	}

	private void collectFontColourProperties(FontColourProperties sourceFontColour,
			Map<Enum, FormattingAttribute> targetProperties)
	{
		// The raw set type comes from the source API; the warning is suppressed only for this
		// declaration.
		@SuppressWarnings("rawtypes")
		Set names = FontColourProperties.PropertyNameSet;
		collectFormatProperties(parentConverter, sourceFontColour, names, targetProperties,
				FontColourPropertiesEnum.class);
	}

	/**
	 * Inserts a text object, or a field heading for FieldHeadingObject, under the source name,
	 * then copies everything else through applyTextObjectProperties.
	 */
	private void convertTextObject(TextObject v12TextObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws Exception
	{
		TwipRect bounds = V12Primitives.convertTwipRect(v12TextObject.getBounds());

		Command cnmd = null;
		if (v12TextObject instanceof FieldHeadingObject)
		{
			FieldHeadingObject v12FieldHeadingObject = (FieldHeadingObject) v12TextObject;

			// A field heading uses the heading text for both its text arguments and default
			// alignment.
			cnmd = InsertFieldHeadingCommand.createFieldHeading(targetDocument, targetSection, v12FieldHeadingObject
					.getHeadingText(), bounds, v12FieldHeadingObject.getHeadingText(), AlignmentType.defaultAligned,
					v12FieldHeadingObject.getName());
		}
		else
		{
			cnmd = InsertTextObjectCommand.insertNamedText(targetDocument, targetSection, bounds, v12TextObject
					.getName());
		}

		targetDocument.addCommand(cnmd);

		com.dranetor.reports.reportdefinition.TextObject targetTextObject = (com.dranetor.reports.reportdefinition.TextObject) findReportObjectInSection(
				targetSection, v12TextObject.getName());

		applyTextObjectProperties(v12TextObject, targetTextObject);
	}

	void applyTextObjectProperties(TextObject v12TextObject, com.dranetor.reports.reportdefinition.TextObject targetTextObject)
			throws CrystalException
	{
		Command cmd;
		// The count is taken before any paragraphs are inserted, so the deletion loop at the end
		// removes only the paragraphs the object held before conversion.
		int paragraphCount = targetTextObject.getTextDefinition().paragraphCount();

		// Can-grow, can-shrink and the maximum line count are copied first.
		cmd = ChangeTextObjectPropertiesCommand.create(targetDocument, targetTextObject, v12TextObject
				.isCanGrow(), v12TextObject.isCanShrink(), v12TextObject.getMaxLines(), false);
		targetDocument.addCommand(cmd);

		// Object-wide line spacing is set directly rather than by command.
		targetTextObject.setLineSpacing(v12TextObject.getLineSpacing());

		Map<Enum, FormattingAttribute> targetProperties = new HashMap<Enum, FormattingAttribute>();

		collectObjectProperties(parentConverter, targetDocument, v12TextObject, targetProperties);

		cmd = SetObjectPropertiesCommand.create(targetDocument, targetTextObject, targetProperties.values(),
				false);

		targetDocument.addCommand(cmd);

		// First start by getting the source text definition
		TextDefinition v7TextDefinition = v12TextObject.getTextDefinition();

		// Each source paragraph is inserted at its own index with its converted format, followed
		// by its elements and tab stops.
		for (int i = 0, paraCount = v7TextDefinition.getParagraphCount(); i < paraCount; i++)
		{
			ParagraphFormat v7ParagraphFormat = v12TextObject.getParagraphFormat(i);
			// Alignment, line spacing type and reading order are matched by value.
			AlignmentType v8AlignmentType = AlignmentType.fromInt(v7ParagraphFormat.getAlignment().value());
			LineSpacingType v8LineSpacingType = LineSpacingType.fromInt(v7ParagraphFormat.getLineSpacing()
					.value());
			ReadingOrderType v8ReadingOrderType = ReadingOrderType.fromInt(v7ParagraphFormat.getReadingOrder()
					.value());
			com.dranetor.reports.reportdefinition.ParagraphFormat v8ParagraphFormat = new com.dranetor.reports.reportdefinition.ParagraphFormat(
					v8AlignmentType, v8LineSpacingType, v7ParagraphFormat.getLineSpacingValue(), v7ParagraphFormat.getFirstLineIndent(),
					v7ParagraphFormat.getLeftIndent(), v7ParagraphFormat.getRightIndent(), v8ReadingOrderType);
			// Inserting at index i pushes the object's earlier paragraphs further down.
			cmd = InsertParagraphCommand.create(targetDocument, targetTextObject, v8ParagraphFormat, i, false);
			targetDocument.addCommand(cmd);

			Paragraph v7Paragraph = v7TextDefinition.getParagraph(i);

			// Looping through elements (for each paragraph)
			int elementCount = v7Paragraph.getElementCount();

			for (int j = 0; j < elementCount; j++)
			{
				ParagraphElement v7Element = v7Paragraph.getElement(j);
				// Text elements are added with a font description built field by field from the
				// source font and colour properties.
				if (v7Element instanceof TextElement)
				{
					TextElement v7TxtElement = (TextElement) v7Element;

					// font, color, effect
					FontColourProperties fontcolorproperty = v7TxtElement.getFontColourProperties();
					FontDesc desc = new FontDesc();
					desc.faceName = fontcolorproperty.getFontName();
					desc.pitchAndFamily = fontcolorproperty.getPitchAndFamily();
					desc.fontType = (int) fontcolorproperty.getFontType();
					desc.size = fontcolorproperty.getFontSize();
					desc.effects = fontcolorproperty.calcEffects();
					desc.weight = fontcolorproperty.getFontWeight();
					desc.mask = -1610612721;

					// The element goes at the end of paragraph i with its text, colour and
					// spacing.
					cmd = AddTextElementCommand.create(targetDocument, targetTextObject, i, v7TxtElement
							.getText(), desc, fontcolorproperty.getColour(), v7TxtElement.getSpacing(), false);

					targetDocument.addCommand(cmd);
				}
				else
				{
					if (!(v7Element instanceof FieldElement))
					{
						// Only text and field elements are expected; any other element type aborts
						// this object's conversion.
						throw new IllegalStateException("Programming error, unknown element type!");
					}

					FieldElement v7FieldElement = (FieldElement) v7Element;

					// The embedded field is converted on demand and registered.
					com.dranetor.reports.reportdefinition.FieldDefinition targetFieldDefinition = findOrConvertFieldDefinition(v7FieldElement
							.getFieldDefinition());

					boolean useRTESyntaxForSuppression = false;
					LogicalFont font = convertLogicalFont(v7FieldElement.getFontColourProperties().getFont());

					Color color = v7FieldElement.getFontColourProperties().getColour();

					cmd = InsertEmbeddedFieldToParagraphCommand.createEmbeddedToParagraph(targetDocument, targetFieldDefinition,
							targetTextObject, i, font, color, useRTESyntaxForSuppression, v7Element
									.getSpacing());
					targetDocument.addCommand(cmd);

					// Apply the field and font properties to the inserted field element.
					com.dranetor.reports.reportdefinition.Paragraph paragraph = targetTextObject.getTextDefinition().getParagraph(i);
					// The last element of the paragraph is the field just inserted, so its
					// properties are applied to it.
					int fieldCount = paragraph.getElements().size();
					if (paragraph != null && fieldCount > 0)
					{
						com.dranetor.reports.reportdefinition.ParagraphElement element = paragraph
								.getElements().get(fieldCount - 1);

						if (element instanceof com.dranetor.reports.reportdefinition.FieldElement)
						{
							com.dranetor.reports.reportdefinition.FieldElement targetFieldElement = (com.dranetor.reports.reportdefinition.FieldElement) element;

							// The insert command should have used the same field definition.
							assert targetFieldElement.getFieldDefinition() == targetFieldDefinition;

							// Get the field properties.
							Map<Enum, FormattingAttribute> fieldProperties = new HashMap<Enum, FormattingAttribute>();
							// Field formatting follows the source field's display value type, as
							// for field objects.
							collectFieldProperties(v7FieldElement.getFieldProperties(), v7FieldElement
									.getFieldDefinition().getDisplayValueType(), fieldProperties);
							Map<Enum, FormattingAttribute> fontProperties = new HashMap<Enum, FormattingAttribute>();
							collectFontColourProperties(v7FieldElement.getFontColourProperties(), fontProperties);

							// Field properties and font properties go in one command for this
							// element.
							cmd = ChangeEmbeddedFieldPropertiesCommand.create(targetDocument, targetFieldElement,
									targetTextObject, fieldProperties.values(), fontProperties
											.values(), false);

							targetDocument.addCommand(cmd);
						}
					}
				}
			}

			// tab stops of the paragraph
			int tabCount = v7Paragraph.getTabStopCount();
			TabStop v7TabStop = null;

			for (int j = 0; j < tabCount; j++)
			{
				v7TabStop = v7Paragraph.getTabStopAt(j);
				// Tab stop alignment is matched by value, and the position is copied as is.
				AlignmentType type = AlignmentType.fromInt(v7TabStop.getAlignment().value());

				cmd = InsertTabStopCommand.createTabStop(targetDocument, targetTextObject, i, type, v7TabStop.getPosition(),
						false);

				targetDocument.addCommand(cmd);
			}
		}

		// Delete the paragraphs the target object had before the conversion
		for (int i = 0; i < paragraphCount; i++)
		{
			// Deletes the paragraphs the target object held before conversion. The new paragraphs
			// were inserted at indices 0 to getParagraphCount()-1, which pushes the old ones to start at index
			// getParagraphCount(). Deleting at that index paragraphCount times removes exactly the old ones. For
			// example, with 2 source paragraphs and 1 old paragraph, the new ones sit at 0 and 1
			// and the old one is deleted at index 2.
			cmd = DeleteParagraphCommand.create(targetDocument, targetTextObject, v7TextDefinition.getParagraphCount(), false);
			targetDocument.addCommand(cmd);
		}

		// The repository text and date-time come from the source object.
		cmd = ChangeObjectRepositoryPropertyCommand.create(targetDocument, targetTextObject, v12TextObject
				.getText(), (DateTimeValue) V12Primitives.convertCrystalValue(v12TextObject.getDateTime()));
		targetDocument.addCommand(cmd);

		// register this object now that it is converted.
		registerReportObject(v12TextObject, targetTextObject);
	}

	/**
	 * Inserts an OLE object from a copy of its storage, then sets picture format, properties and
	 * repository data, and registers the object.
	 */
	private void convertOleObject(OleObject v12OleObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws CrystalException
	{

		Command cmd = null;
		try
		{
			DirectoryEntry targetParentStorage = targetDocument.getStorage();
			// The new ID keys the copied storage and is passed to the insert command.
			int sessionId = targetDocument.allocateId();
			DirectoryEntry oleStorage = v12OleObject.copyStorage(targetParentStorage, sessionId);

			cmd = InsertOleObjectCommandFromStorage.createFromStorage(targetDocument, targetSection, oleStorage, sessionId,
					V12Primitives.convertTwipRect(v12OleObject.getBounds()), v12OleObject.getName(), v12OleObject
							.getMode());
		}
		catch (Exception e)
		{
			// Only cancellation propagates; any other failure is reported.
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
					"cannotConvertOleObj", qualifyName(v12OleObject.getName())));

			// Rethrow to abort any further load processing.
			if (e instanceof CancellationException)
				throw (CancellationException) e;
		}

		if (cmd != null)
		{
			targetDocument.addCommand(cmd);
		}

		com.dranetor.reports.reportdefinition.OleObject targetOleObject = (com.dranetor.reports.reportdefinition.OleObject) findReportObjectInSection(
				targetSection, v12OleObject.getName());

		// Set the converted PictureFormat object
		PictureFormat v12PictureFormat = v12OleObject.getPictureFormat();
		PictureFormat.TwipCroppingRect v12CroppingRect = v12PictureFormat.getCropping();

		// The cropping rectangle is copied edge by edge.
		TwipRect targetCroppingRect = new TwipRect(v12CroppingRect.getLeft(), v12CroppingRect.getTop(),
				v12CroppingRect.getRight(), v12CroppingRect.getBottom());

		// The picture format combines the cropping with the source X and Y scale.
		com.dranetor.reports.common.PictureFormat targetPictureFormat = new com.dranetor.reports.common.PictureFormat(
				targetCroppingRect, v12PictureFormat.getXScale(), v12PictureFormat.getYScale());

		cmd = SetPicturePropertiesCommand.create(targetDocument, targetOleObject, targetPictureFormat);
		targetDocument.addCommand(cmd);

		// Convert object properties
		Map<Enum, FormattingAttribute> propertyMap = new HashMap<Enum, FormattingAttribute>();
		collectObjectProperties(parentConverter, targetDocument, v12OleObject, propertyMap);

		cmd = SetObjectPropertiesCommand.create(targetDocument, targetOleObject, propertyMap.values(), false);

		targetDocument.addCommand(cmd);

		// When expand is false and a graphic location was also collected, the expand attribute is
		// set again by itself in a second command, so it is the last value applied.
		FormattingAttribute expand = propertyMap.get(ReportObjectPropertiesEnum.expand);
		if (expand != null && !((BooleanValue) expand.getValue()).getBoolean()
				&& propertyMap.containsKey(ReportObjectPropertiesEnum.graphicLocation))
		{
			// Apply the Expand attribute again on its own
			List list = new ArrayList(1);
			list.add(expand);

			cmd = SetObjectPropertiesCommand.create(targetDocument, targetOleObject, list, false);

			targetDocument.addCommand(cmd);

		}

		// The repository text and date-time are copied as for text objects.
		cmd = ChangeObjectRepositoryPropertyCommand.create(targetDocument, targetOleObject, v12OleObject.getText(),
				(DateTimeValue) V12Primitives.convertCrystalValue(v12OleObject.getDateTime()));

		targetDocument.addCommand(cmd);

		// register this object now that it is converted.
		registerReportObject(v12OleObject, targetOleObject);
	}

	/**
	 * Inserts a blob field object for its converted field, then sets picture format, properties
	 * and binary data, and registers it.
	 */
	private void convertBlobFieldObject(BlobFieldObject v12BlobFieldObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws CrystalException
	{
		Command cmd = null;
		try
		{
			// The field is converted on demand and registered. The blob size comes from the
			// source.
			cmd = InsertBlobFieldObjectCommand.createWithFetch(targetDocument, findOrConvertFieldDefinition(v12BlobFieldObject.getFieldDefinition()), targetSection,
					V12Primitives.convertTwipRect(v12BlobFieldObject.getBounds()), false,
					v12BlobFieldObject.getName(), V12Primitives.convertTwipSize(v12BlobFieldObject.getSize()), false);
		}
		catch (Exception e)
		{
			// Only cancellation propagates past this point.
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
					"cannotConvertBlobField", qualifyName(v12BlobFieldObject.getName())));

			// Rethrow to abort any further load processing.
			if (e instanceof CancellationException)
				throw (CancellationException) e;
		}

		if (cmd != null)
		{
			targetDocument.addCommand(cmd);

		}

		com.dranetor.reports.reportdefinition.BlobFieldObject targetBlobFieldObject = (com.dranetor.reports.reportdefinition.BlobFieldObject) findReportObjectInSection(
				targetSection, v12BlobFieldObject.getName());

		// Set the converted PictureFormat object
		PictureFormat v12PictureFormat = v12BlobFieldObject.getPictureFormat();
		PictureFormat.TwipCroppingRect v12CroppingRect = v12PictureFormat.getCropping();

		TwipRect targetCroppingRect = new TwipRect(v12CroppingRect.getLeft(), v12CroppingRect.getTop(),
				v12CroppingRect.getRight(), v12CroppingRect.getBottom());

		com.dranetor.reports.common.PictureFormat targetPictureFormat = new com.dranetor.reports.common.PictureFormat(
				targetCroppingRect, v12PictureFormat.getXScale(), v12PictureFormat.getYScale());

		cmd = SetPicturePropertiesCommand.create(targetDocument, targetBlobFieldObject, targetPictureFormat);
		targetDocument.addCommand(cmd);

		// Convert object properties
		Map<Enum, FormattingAttribute> propertyMap = new HashMap<Enum, FormattingAttribute>();
		collectObjectProperties(parentConverter, targetDocument, v12BlobFieldObject, propertyMap);

		cmd = SetObjectPropertiesCommand.create(targetDocument, targetBlobFieldObject, propertyMap.values(),
				false);

		targetDocument.addCommand(cmd);

		// The binary data is set directly on the object after the commands.
		targetBlobFieldObject.setData((BinaryValue) V12Primitives.convertCrystalValue(v12BlobFieldObject.getBinaryValue()));

		// register this object now that it is converted.
		registerReportObject(v12BlobFieldObject, targetBlobFieldObject);
	}

	/**
	 * For each source subreport, finds the target section of its object and converts its contents
	 * there.
	 */
	private void convertSubreportObjects() throws CrystalException
	{
		com.dranetor.reports.reportdefinition.Section targetSection = null;
		Section v12Section = null;

		int subRptCount = v12ReportDefinition.getSubreportCount();
		for (int i = 0; i < subRptCount; i++)
		{
			SubreportObject v12SubreportObject = v12ReportDefinition.getSubreport(i);
			v12Section = v12SubreportObject.getSection();
			// The section is located by kind, section number, group number and header flag, not
			// through a map.
			targetSection = findSection(v12Section, targetReportDefinition);
			convertSubreportContents(v12SubreportObject, targetSection);
		}
	}

	/**
	 * Maps a source section to the target section with the same area pair kind, section number,
	 * group number and header or footer side.
	 */
	private static com.dranetor.reports.reportdefinition.Section findSection(Section sourceSection,
			com.dranetor.reports.reportdefinition.IReportDefinition targetRepDef)
	{
		com.dranetor.reports.reportdefinition.Section targetSection = null;
		targetSection = targetRepDef.getSectionByKind(V12Primitives.convertAreaPairKind(sourceSection.getAreaPairKind()), sourceSection.getSectionNumber(), sourceSection
				.getGroupNumber(), sourceSection.isHeaderSection());
		return targetSection;
	}

	/**
	 * Static lookup by section and name; it does not consult reportObjectMap.
	 */
	static com.dranetor.reports.reportdefinition.ReportObject findConvertedReportObject(
			ReportObject sourceObject, com.dranetor.reports.reportdefinition.IReportDefinition targetRepDef)
	{
		com.dranetor.reports.reportdefinition.Section targetSection = findSection(
				sourceObject.getSection(), targetRepDef);

		return findReportObjectInSection(targetSection, sourceObject.getName());
	}

	/**
	 * Creates a uniquely named target subreport document and inserts a subreport object for it.
	 * The object is registered; any failure other than cancellation is reported.
	 */
	private void convertSubreportObject(
	SubreportObject v12SubreportObject, com.dranetor.reports.reportdefinition.Section targetSection)
	{
		try
		{
			ReportDocument v12SubreportDocument = v12SubreportObject.getReportDocument();

			String subreportName = v12SubreportDocument.getReportName();

			// make the subreport name unique within the target document
			if ((subreportName == null || subreportName.length() == 0)
					|| targetDocument.findSubReport(subreportName) != null)
			{

				// append a numbered suffix until the name is unique
				// (e.g. Test will be Test - 01)
				int start = 1;
				// An empty or missing report name falls back to the object name before the
				// numbering below.
				subreportName = (subreportName != null && subreportName.length() > 0) ? subreportName
						: v12SubreportObject.getName();

				String uniqueName = subreportName;
				// The two-digit pattern produces suffixes such as 01 and 02.
				DecimalFormat format = new DecimalFormat("00");

				// For example, if Test already exists the name becomes Test - 01, then Test - 02
				// if that is taken too. The start > 0 test ends the loop if the counter wraps to a
				// negative value.
				while (targetDocument.findSubReport(uniqueName) != null && start > 0)
				{
					uniqueName = subreportName + " - " + format.format(start++);
				}

				subreportName = uniqueName;
			}

			NewSubreportDocumentCommand subrepCmd = (NewSubreportDocumentCommand) NewSubreportDocumentCommand
					.create(targetDocument, subreportName);
			targetDocument.addCommand(subrepCmd);

			// The created document is mapped from the source document before the object is
			// inserted.
			com.dranetor.reports.reportdefinition.ReportDocument targetSubreport = (com.dranetor.reports.reportdefinition.ReportDocument) subrepCmd
					.getSubreportDocument();

			// Add the subreport document to the subrep map.
			subreportDocumentMap.put(v12SubreportDocument, targetSubreport);

			// The new subreport starts as a columnar report; its contents are converted later by
			// convertSubreportContents.
			targetSubreport.start(ReportKind.columnar);

			TwipRect bounds = V12Primitives.convertTwipRect(v12SubreportObject.getBounds());

			// The on-demand flag and the source name are passed to the insert; the last flag is
			// always false here.
			ReportCommand cmd = InsertSubreportObjectCommand.createSubreportObject(targetDocument, targetSection, bounds,
					targetSubreport, v12SubreportObject.isOnDemand(), v12SubreportObject.getName(), false);

			targetDocument.addCommand(cmd);

			com.dranetor.reports.reportdefinition.SubreportObject targetSubreportObject = (com.dranetor.reports.reportdefinition.SubreportObject) findReportObjectInSection(
					targetSection, v12SubreportObject.getName());

			// register this object now that it is converted.
			registerReportObject(v12SubreportObject, targetSubreportObject);
		}
		catch (Exception e)
		{
			// The message uses the object's own name, not qualifyName.
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotInsertSubrep",
					v12SubreportObject.getName()));

			// Rethrow to abort any further load processing.
			if (e instanceof CancellationException)
				throw (CancellationException) e;
		}
	}

	/**
	 * Clears the target subreport object and drops its registration, so findConvertedObject no
	 * longer returns it.
	 */
	private void clearReportObject(ReportObject sourceReportObject,
			com.dranetor.reports.reportdefinition.SubreportObject targetSubreportObject) throws CrystalException
	{
		ReportCommand cmd = ClearObjectCommand.create(targetDocument, targetSubreportObject);
		targetDocument.addCommand(cmd);
		reportObjectMap.remove(sourceReportObject);
	}

	/**
	 * Applies object properties, converts the subreport through a nested converter, merges its
	 * field map, applies subreport properties, converts links, then converts saved data. A failing
	 * step clears the object and stops.
	 */
	private void convertSubreportContents(SubreportObject v12SubreportObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws CrystalException
	{
		ReportDocument v12Subreport = null;
		Map<FieldDefinition, com.dranetor.reports.reportdefinition.FieldDefinition> subrepFieldDefinitionMap = null;
		com.dranetor.reports.reportdefinition.SubreportObject newSubreportObj = null;
		boolean isSucceeded = false;
		com.dranetor.reports.reportdefinition.ReportDocument targetSubreport = null;

		// Finds the object that convertSubreportObject inserted under the same name.
		newSubreportObj = (com.dranetor.reports.reportdefinition.SubreportObject) findReportObjectInSection(
				targetSection, v12SubreportObject.getName());

		// ---------------------------------------------------------------
		// Convert formatting properties for the report object before
		// the subreport itself is converted.
		// ---------------------------------------------------------------
		Map<Enum, FormattingAttribute> propertyMap = new HashMap<Enum, FormattingAttribute>();
		collectObjectProperties(parentConverter, targetDocument, v12SubreportObject, propertyMap);
		// General object properties are applied before the nested conversion; the full set,
		// including subreport properties, is applied again after it.
		Command setPropertiesCommand = SetObjectPropertiesCommand.create(targetDocument, newSubreportObj, propertyMap.values(),
				false);

		targetDocument.addCommand(setPropertiesCommand);

		// ---------------------------------------------------------------
		// The subreport document is converted by a separate converter.
		// ---------------------------------------------------------------
		try
		{
			// get the source subreport ...
			v12Subreport = v12SubreportObject.getReportDocument();

			// get the target subreport document
			targetSubreport = newSubreportObj.getSubreportDocument();

			// The nested converter shares the parent's progress object.
			V12Converter v12tov12converter = new V12Converter(v12Subreport, targetSubreport, parentConverter.progress);
			v12tov12converter.convertToNew();

			// Saved data below is converted only when both this converter and the nested one
			// succeeded.
			isSucceeded = parentConverter.isSucceeded() && v12tov12converter.isSucceeded();

			// get the field definitions that the subreport used ...
			subrepFieldDefinitionMap = v12tov12converter.getFieldDefinitionMap();

			// add the field definition information to the field map ...
			fieldDefinitionMap.putAll(subrepFieldDefinitionMap);

			// Messages of any type other than SUCCESS from the nested converter are copied to the
			// parent.
			if (!v12tov12converter.isExactlySuccessful())
			{
				for (Iterator ii = v12tov12converter.getMessages().iterator(); ii.hasNext();)
				{
					Message message = (Message) ii.next();
					if (message.getType() != Message.Type.SUCCESS)
					{
						parentConverter.addMessage(message);
					}
				}
			}

			// If the nested converter's last step failed, the object is cleared and nothing more
			// is converted for it.
			if (!v12tov12converter.isLastSuccessful())
			{
				parentConverter.addMessage(new Message(Message.Type.WARNING, ReportConverterResources
						.getFactory(), "subrepConvFailed", v12SubreportObject.getName()));

				clearReportObject(v12SubreportObject, newSubreportObj);
				return;
			}
		}
		catch (CancellationException ce)
		{
			throw ce;
		}
		catch (Exception e)
		{
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
					"cannotConvertSubrep", v12SubreportObject.getName()));

			// After a general failure the object is cleared if it exists. Otherwise, with no
			// object found, conversion goes on to the steps below.
			if (newSubreportObj != null)
			{
				clearReportObject(v12SubreportObject, newSubreportObj);
				return;
			}
		}

		// -------------------------------------------
		// Convert formatting properties for the subreport object,
		// including the subreport specific properties.
		// -------------------------------------------
		try
		{
			Map<Enum, FormattingAttribute> formatMap = new HashMap<Enum, FormattingAttribute>();
			collectObjectProperties(parentConverter, targetDocument, v12SubreportObject, formatMap);

			// Subreport-specific properties are added to the same map as the general object
			// properties.
			collectFormatProperties(parentConverter, v12SubreportObject.getSubreportProperties(), SubreportProperties.validPropertyNames,
					formatMap, SubreportPropertiesEnum.class);

			Command setFormatPropertiesCommand = SetObjectPropertiesCommand.create(targetDocument, newSubreportObj, formatMap
					.values(), false);

			targetDocument.addCommand(setFormatPropertiesCommand);
		}
		catch (CancellationException ce)
		{
			throw ce;
		}
		catch (Exception e)
		{
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
					"cannotConvertSubrepObjFormatting"));

			if (newSubreportObj != null)
			{
				clearReportObject(v12SubreportObject, newSubreportObj);
				return;
			}
		}

		// Runs after the nested field map has been merged into fieldDefinitionMap, so
		// findOrConvertFieldDefinition can resolve fields that the nested conversion registered.
		convertSubreportLinks(targetSubreport, v12SubreportObject.getParameterLinks());

		// Convert the saved data of the subreport, if the source document
		// has saved data and the conversions succeeded
		try
		{
			// Saved data is converted only when the source subreport has ready saved data and both
			// conversions succeeded.
			if (v12Subreport.getDataSourceManager().isReady() && isSucceeded)
			{
				logger.debug("V12 document has saved data");
				SavedDataForwardConverter converter = new SavedDataForwardConverter(parentConverter,
						subrepFieldDefinitionMap, subreportDocumentMap, v12Subreport, targetSubreport);

				converter.convert();

				logger.debug("V12 subreport saved data converted successfully");
			}
			else
			{
				logger.debug("V12 document does not have saved data");
			}
		}
		catch (CancellationException ce)
		{
			throw ce;
		}
		catch (Exception e)
		{
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
					"subrptSavedDataConversionFailed", v12SubreportObject.getName()));
			// With an object present, a saved data failure clears it. Without one, the failure is
			// recorded as a saved data conversion failure.
			if (newSubreportObj != null)
			{
				clearReportObject(v12SubreportObject, newSubreportObj);
				return;
			}
			else
			{
				parentConverter.recordSavedDataFailure(ReportConversionException.SavedDataConversionFailure.create("JRC99999999",
						null, e));
			}
		}
	}

	private void convertSubreportLinks(com.dranetor.reports.reportdefinition.ReportDocument targetSubreport,
			ParameterLinkObject v12SubreportLinks) throws CrystalException
	{

		// Each link resolves its report field and its linked field through
		// findOrConvertFieldDefinition before the command is built.
		int nLinks = v12SubreportLinks.size();
		for (int i = 0; i < nLinks; i++)
		{
			ParameterLinkItem parameterItem = v12SubreportLinks.getItem(i);

			com.dranetor.reports.reportdefinition.FieldDefinition fieldDef = findOrConvertFieldDefinition(parameterItem
					.getReportField());
			com.dranetor.reports.reportdefinition.FieldDefinition parameterDef = findOrConvertFieldDefinition(parameterItem
					.getLinkedField());

			Command cmd = null;
			try
			{
				cmd = NewSubreportLinkCommand.create(targetDocument, parameterItem.getParameterName(), fieldDef,
						parameterDef, targetSubreport);
			}
			catch (CrystalRuntimeException e)
			{
				// Only CrystalRuntimeException is caught; such a failure is both reported and
				// recorded as a subreport link failure.
				parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
						"cannotConvertSubrepLink", parameterItem.getParameterName()));

				parentConverter.recordSubreportLinksFailure(e);
			}

			if (cmd != null)
			{
				targetDocument.addCommand(cmd);
			}

		}
	}

	/**
	 * Dispatches on the object's class. Unknown classes are reported as unsupported.
	 */
	private void convertReportObject(ReportObject v12ReportObject,
			com.dranetor.reports.reportdefinition.Section targetSection) throws Exception
	{
		if (v12ReportObject instanceof FieldObject)
		{
			convertFieldObject((FieldObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof TextObject)
		{
			convertTextObject((TextObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof OleObject)
		{
			convertOleObject((OleObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof BlobFieldObject)
		{
			convertBlobFieldObject((BlobFieldObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof ChartObject)
		{
			ChartObject chartObject = (ChartObject) v12ReportObject;
			// Charts whose value grid type is OLAP become placeholders only; other charts are
			// converted by a chart converter.
			ValueGridType resultGridType = chartObject.getChartDefinition().getValueGridDefinition().getGridType();

			// charts on an embedded result grid are converted as placeholders
			if (resultGridType == ValueGridType.OLAP)
			{
				convertChartPlaceholder(chartObject, targetSection);
			}
			else
			{
				V12ChartDefForwardConverter chartConverter = new V12ChartDefForwardConverter(
						parentConverter, this, chartObject, targetSection, logger, targetDocument);
				// The chart is added now, and converter.convert() runs later in
				// convertReportObjects, after every object exists.
				chartConverter.addToReport();
				chartConverters.add(chartConverter);

				// A placeholder is also inserted, in the section that the chart converter reports
				// as its target.
				convertChartPlaceholder(chartObject, chartConverter.getTargetSection());
			}
		}
		else if (v12ReportObject instanceof DrawingObject)
		{
			convertDrawingObject((DrawingObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof CrossTabObject)
		{
			CrossTabObject crosstabObject = (CrossTabObject) v12ReportObject;

			V12CrosstabDefForwardConverter forwardConverter = new V12CrosstabDefForwardConverter(
					parentConverter, this, crosstabObject, targetSection, logger, targetDocument);

			// The cross tab is inserted by its own converter and then registered against the
			// object that converter created.
			forwardConverter.insertCrossTab();
			this.registerReportObject(crosstabObject, forwardConverter.getCrossTabObject());

		}
		else if (v12ReportObject instanceof OlapGridObject)
		{
			convertOlapGridObject((OlapGridObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof MapObject)
		{
			convertMapObject((MapObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof FlashObject)
		{
			convertFlashObject((FlashObject) v12ReportObject, targetSection);
		}
		else if (v12ReportObject instanceof SubreportObject)
		{
			convertSubreportObject((SubreportObject) v12ReportObject, targetSection);
		}
		else
		{
			// The message names the source class's simple name.
			parentConverter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources
					.getFactory(), "unsupportedRepObj", v12ReportObject.getClass().getSimpleName()));
		}
	}

	/**
	 * Pairs source and target sections by index, converting each section's objects and then its
	 * horizontal guidelines.
	 */
	private void convertSectionObjects(Area v12Area, com.dranetor.reports.reportdefinition.Area targetArea)
			throws Exception
	{
		com.dranetor.reports.reportdefinition.Section targetSection;
		Section v12Section;

		List targetSections = targetArea.getSections();
		int v12SectionCount = v12Area.getSectionCount();
		for (int i = 0; i < v12SectionCount; i++)
		{
			v12Section = v12Area.getSection(i);
			targetSection = (com.dranetor.reports.reportdefinition.Section) targetSections.get(i);

			convertSectionObjectsAndHeight(v12Section, targetSection);
			// Guidelines come after the section's objects so their connections find the converted
			// objects.
			convertHorizontalGuidelines(v12Section, targetSection);
		}
	}

	/**
	 * Converts every object in the section, reporting failures one by one, then grows the section
	 * to the lowest bottom of its non-drawing objects.
	 */
	private void convertSectionObjectsAndHeight(Section v12Section,
			com.dranetor.reports.reportdefinition.Section targetSection)
	{
		ReportObject v12ReportObject;

		// The starting height is the lower bound, so this step never shrinks the section.
		int originalSectionHeight = targetSection.getHeight();
		int defaultBlankSectionHeight = originalSectionHeight;

		// Import the source objects
		int objectCount = v12Section.getObjectCount();

		for (int i = 0; i < objectCount; i++)
		{
			v12ReportObject = v12Section.getObject(i);
			try
			{
				convertReportObject(v12ReportObject, targetSection);

			}
			catch (Exception e)
			{
				// A failed object is reported and the remaining objects are still converted; only
				// cancellation stops the loop.
				parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(), "failedRepObj",
						qualifyName(v12ReportObject.getName())));

				if (e instanceof CancellationException)
				{
					throw (CancellationException) e;
				}

			}

		}

		// grow the section to the bottom of its non-drawing objects
		int maxBlankSectionHeight = defaultBlankSectionHeight;
		Iterator<com.dranetor.reports.reportdefinition.ReportObject> iter = targetSection.getReportObjects().iterator();
		while (iter.hasNext())
		{
			com.dranetor.reports.reportdefinition.ReportObject targetReportObject = iter
					.next();

			// Drawing objects are ignored when measuring.
			if (targetReportObject instanceof com.dranetor.reports.reportdefinition.DrawingObject)
			{
				continue;
			}

			int bottom = targetReportObject.getFullRect().getBottom();
			if (maxBlankSectionHeight < bottom)
				maxBlankSectionHeight = bottom;
		}

		// For example, a section 1440 high holding a field whose bottom is 1800 gets a command
		// setting 1800; if every object fits, no command is added.
		if (maxBlankSectionHeight != targetSection.getHeight())
		{
			ReportCommand cmd = ChangeSectionHeightCommand.create(targetDocument, targetSection,
					maxBlankSectionHeight);
			targetDocument.addCommand(cmd);
		}
	}

	/**
	 * Converts the objects of a non-main source page area pair into the last sections of the
	 * target report header and footer, where copySections appended them.
	 */
	private void convertReportAreaObjects(AreaPair sourceAreaPair)
	{
		assert (sourceAreaPair.getAreaPairCode().isPageArea());

		com.dranetor.reports.reportdefinition.Area targetArea = targetReportDefinition.getAreaPair(
				AreaPairKind.report, -1).getPrimaryArea();
		int sourceHeaderSectionCount = sourceAreaPair.getTopAreaSize();

		// For example, a target header with 3 sections and 2 source top sections gives an offset
		// of 1, so the sources map to target sections 1 and 2.
		int targetHeaderSectionOffset = targetArea.getSections().size() - sourceHeaderSectionCount;

		for (int i = 0; i < sourceHeaderSectionCount; i++)
		{
			convertSectionObjectsAndHeight(sourceAreaPair.getTopSection(i),
					targetArea.getSections().get(
							targetHeaderSectionOffset + i));
		}

		targetArea = targetReportDefinition.getAreaPair(AreaPairKind.report, -1).getSecondaryArea();
		int sourceFooterSectionCount = sourceAreaPair.getBottomAreaSize();

		// The footer uses the same offset rule with the bottom area.
		int targetFooterSectionOffset = targetArea.getSections().size() - sourceFooterSectionCount;
		for (int i = 0; i < sourceFooterSectionCount; i++)
		{
			convertSectionObjectsAndHeight(sourceAreaPair.getBottomSection(i),
					targetArea.getSections().get(
							targetFooterSectionOffset + i));
		}
	}

	/**
	 * Used in messages so names from subreports can be told apart from names in the main report.
	 */
	private String qualifyName(String simpleName)
	{
		// When isRoot() is false, the name is prefixed with the report name, for example
		// "Sub1.Field".
		return (v12Document.isRoot()) ? simpleName : (v12Document.getReportName() + '.' + simpleName);
	}

	/**
	 * Converts the objects of every area pair, runs the deferred chart conversions, then sets up
	 * flash objects.
	 */
	private void convertReportObjects() throws Exception
	{
		logger.debug("Converting report objects started");

		// A fresh list per run; convertReportObject adds to it.
		chartConverters = new ArrayList<V12ChartDefForwardConverter>();
		int v12AreaPairCount = v12ReportDefinition.getAreaCount();

		AreaPairCode code;
		com.dranetor.reports.reportdefinition.AreaPair targetAreaPair;
		AreaPair v12AreaPair;

		for (int i = 0; i < v12AreaPairCount; i++)
		{
			v12AreaPair = v12ReportDefinition.getAreaPair(i);

			// Same selection as in the group area pair phases. The report area pair of a target
			// without isMainReport() goes through convertReportAreaObjects, because its sections were
			// appended rather than inserted.
			if (targetDocument.isMainReport() || !v12AreaPair.getAreaPairCode().isPageArea())
			{
				// The area pair codes are converted so the matching target pair can be found.
				code = V12Primitives.convertAreaPairCode(v12AreaPair.getAreaPairCode());

				targetAreaPair = targetReportDefinition.getAreaPair(code.getKind(), code.getGroupIndex());

				// --- Sections
				if (v12AreaPair.getAreaPairCode().isDetailArea())
				{
					Area v12HeaderArea = v12AreaPair.getTopArea();
					// For detail pairs only the top area has objects converted.
					convertSectionObjects(v12HeaderArea, targetAreaPair.getPrimaryArea());
				}
				else
				{
					convertSectionObjects(v12AreaPair.getTopArea(), targetAreaPair.getPrimaryArea());
					convertSectionObjects(v12AreaPair.getBottomArea(), targetAreaPair.getSecondaryArea());
				}
			}
			else
			{
				// Non-main page area pairs are handled by offset, because their sections were
				// appended to the report area pair.
				convertReportAreaObjects(v12AreaPair);
			}
		}

		// defer this work until all the report elements are processed.
		for (V12ChartDefForwardConverter converter : chartConverters)
			converter.convert();

		// Runs only after every object, including charts, has been converted.
		targetReportDefinition.setupFlashObjectAfterConverting();

		logger.debug("Converting report objects finished");
	}

	/**
	 * Adds each source alert with its name, enabled flag, title and formulas, then sets the
	 * description on the newly added target alert.
	 */
	private void convertAlerts() throws CrystalException
	{
		logger.debug("Converting alerts started");

		// Alerts are read with the false flag. After a successful add, the newly added target
		// alert, the last one, is looked up again.
		int alertCount = v12ReportDefinition.getAlertCount(false);
		// The false flag is used for both the count and the indexed reads, so the indexes match.
		for (int i = 0; i < alertCount; i++)
		{
			ReportAlert alert = v12ReportDefinition.getReportAlertAt(i, false);

			Command cmd = null;

			try
			{
				cmd = AddReportAlertCommand.createWithFormulas(targetDocument, alert.getAlertName(), alert.isEnabled(),
						alert.getTitle(), convertFormulaFieldDescription(alert.getMessageFormula()),
						convertFormulaFieldDescription(alert.getConditionFormula()));
			}
			catch (CrystalRuntimeException e)
			{
				// Only CrystalRuntimeException is caught; the alert is reported and skipped.
				parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
						"cannotConvertAlert", alert.getAlertName()));
			}

			if (cmd != null)
			{
				targetDocument.addCommand(cmd);

				// The alert just added is expected to be the last in the target list.
				targetReportDefinition.getReportAlerts().get(targetReportDefinition.getReportAlerts().size() - 1)
						.setDescription(alert.getMessage());
			}
		}

		logger.debug("Converting alerts finished");
	}

	/**
	 * Converts each bursting field's definition and adds a bursting index for it. Failures are
	 * reported with the field's formula form.
	 */
	private void convertBurstingIndices()
	{
		logger.debug("Converting bursting indices started");

		com.dranetor.reports.reportdefinition.FieldDefinition targetDefinition = null;

		Iterator<BurstingField> iter = v12ReportDefinition.getBurstingFields().iterator();
		while (iter.hasNext())
		{
			BurstingField indexField = iter.next();

			try
			{
				// Converted through V12Primitives directly, without registering it in
				// fieldDefinitionMap.
				targetDefinition = V12Primitives.convertFieldDefinition(indexField.getFieldDefinition(),
						targetFieldManager);

				Command cmd = null;
				try
				{
					cmd = AddBurstingIndexCommand.create(targetDocument, targetDefinition);
				}
				catch (CrystalRuntimeException e)
				{
					// Command creation failures are reported here; conversion failures reach the
					// outer catch with the same message key.
					parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
							"cannotConvertBurstingField", indexField.getFieldDefinition().getFormulaForm()));
				}

				if (cmd != null)
				{
					targetDocument.addCommand(cmd);
				}
			}
			catch (Exception e)
			{
				parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
						"cannotConvertBurstingField", indexField.getFieldDefinition().getFormulaForm()));
			}
		}
		logger.debug("Converting bursting indices finished");
	}

	/**
	 * Inserts a line or box that may span from this section to an end section, normalising the
	 * order of sections and coordinates first.
	 */
	private void convertDrawingObject(DrawingObject v12DrawingObject,
			com.dranetor.reports.reportdefinition.Section targetSection)
	{
		logger.debug("Converting drawing object started");
		TwipRect bounds = V12Primitives.convertTwipRect(v12DrawingObject.getBounds());
		// The end point is copied as a target point before any swapping.
		TwipPoint edgeLocation = new TwipPoint(v12DrawingObject.getEndPoint().x,
				v12DrawingObject.getEndPoint().y);

		SectionCode v12Code = V12Primitives.convertSectionCode(v12DrawingObject.getEndSection().getSectionCode());

		// Page area sections are mapped onto the report area when the target has no page area.
		if (targetReportDefinition.getReportDocument().isMainReport() == false && v12Code.getAreaPairKind().equals(AreaPairKind.page))
		{
			// For a non-main target, page sections were appended after the report area's own
			// sections, so the section number is shifted by the report area's size. For example,
			// with 2 report header sections, page header section 0 becomes report header section
			// 2.
			AreaPair v12PageAreaPair = v12ReportDefinition.getAreaPair(com.jalrolor.reports.common.enums.AreaPairKind.reportAreaPair, -1);

			if (v12Code.isHeader())
			{
				v12Code = new SectionCode(AreaCode.reportHeader, v12PageAreaPair.getTopAreaSize() + v12Code.getSectionNumber());
			}
			else
			{
				v12Code = new SectionCode(AreaCode.reportFooter, v12PageAreaPair.getBottomAreaSize() + v12Code.getSectionNumber());
			}
		}

		com.dranetor.reports.reportdefinition.Section targetBottomRightSection = targetReportDefinition.getSectionByCode(v12Code);

		// Without an end section, the object is skipped with a warning and an error log entry.
		if (targetBottomRightSection == null)
		{
			logger.error("Could not locate bottom right section for drawing object "
					+ v12DrawingObject.getName());

			parentConverter.addMessage(new Message(Message.Type.WARNING, ReportConverterResources
					.getFactory(), "cannotFindSection", qualifyName(v12DrawingObject.getName())));
			return;
		}

		LineStyle lineStyle = V12Primitives.convertLineStyle(v12DrawingObject.getLineStyle());
		// Every drawing object gets a hairline width.
		LineWidthType lineWidthType = LineWidthType.hairline;

		com.dranetor.reports.reportdefinition.IReportDefinition targetDef = targetSection.getReportDefinition();
		int topSecPlacement = targetDef.getSectionIndex(targetSection);
		int bottomSecPlacement = targetDef.getSectionIndex(targetBottomRightSection);

		// If the start section comes after the end section, the two are swapped so the object
		// starts in the earlier one.
		if (topSecPlacement > bottomSecPlacement)
		{
			// Flip these sections
			com.dranetor.reports.reportdefinition.Section holder = targetSection;
			targetSection = targetBottomRightSection;
			targetBottomRightSection = holder;
		}

		// switch the top and bottom of the object. This places edge at the top
		// instead of the current bottom of the object ...
		if (topSecPlacement > bottomSecPlacement
				|| (topSecPlacement == bottomSecPlacement && bounds.getTop() > edgeLocation.y))
		{
			// For example, top 500 and bottom 700 with an edge at y 200 in the same section become
			// top 200 and bottom 400, with the edge moved to y 500.
			int topValue = bounds.getTop();
			int height = bounds.getBottom() - topValue;

			bounds = new TwipRect(bounds.getLeft(), edgeLocation.y, bounds.getRight(),
					edgeLocation.y + height);
			edgeLocation = new TwipPoint(edgeLocation.x, topValue);
		}

		try
		{
			ReportCommand cmd = null;
			if (v12DrawingObject instanceof LineObject)
			{
				LineObject lineObject = (LineObject) v12DrawingObject;

				// Lines take the style, the width, the foreground colour and the fill flag.
				cmd = InsertLineObjectCommand.create(targetDocument, targetSection, bounds,
						targetBottomRightSection, edgeLocation, lineObject.getName(), lineStyle,
						lineWidthType, lineObject.getForeColour(), lineObject.isFillBackground());

			}
			else if (v12DrawingObject instanceof BoxObject)
			{
				BoxObject boxObject = (BoxObject) v12DrawingObject;
				// Boxes also take the corner ellipse flag, the background colour and the drop
				// shadow flag.
				cmd = InsertBoxObjectCommand.createWithStyle(targetDocument, targetSection, bounds,
						targetBottomRightSection, edgeLocation, boxObject.isCornerEllipse(), boxObject.getName(),
						lineStyle, lineWidthType, boxObject.getForeColour(), boxObject.getBackColour(), boxObject.hasDropShadow(),
						boxObject.isFillBackground());
			}
			else
			{
				// Other drawing types are reported as unsupported; the code after this still looks
				// up the object by name.
				parentConverter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources
						.getFactory(), "unsupportedRepObj", v12DrawingObject.getClass().getSimpleName()));
			}

			if (cmd != null)
			{
				targetDocument.addCommand(cmd);
			}

			com.dranetor.reports.reportdefinition.DrawingObject targetDrawingObject = (com.dranetor.reports.reportdefinition.DrawingObject) findReportObjectInSection(
					targetSection, v12DrawingObject.getName());

			// --------------------------------------------------------------------
			// If this object has any formatting properties apply them now ...
			// --------------------------------------------------------------------
			Map<Enum, FormattingAttribute> formatAttributes = new HashMap<Enum, FormattingAttribute>();
			collectObjectProperties(parentConverter, targetDocument, v12DrawingObject, formatAttributes);

			if (formatAttributes.size() > 0)
			{
				AggregatableChangeObjectCommand propertiesCmd = SetObjectPropertiesCommand.create(targetDocument, targetDrawingObject,
						formatAttributes.values(), false);
				targetDocument.addCommand(propertiesCmd);
			}

			registerReportObject(v12DrawingObject, targetDrawingObject);
		}
		catch (Exception e)
		{
			// Any failure in this block, including registration, is reported under the object's
			// qualified name.
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
					"cannotConvertDrawingObject", qualifyName(v12DrawingObject.getName())));

		}

		logger.debug("Converting drawing object finished");
	}

	private ConvertDateTimeType convertDateTimeType(
			com.jalrolor.reports.reportdefinition.ConvertDateTimeType source)
	{
		// Codes 0, 1 and 2 map to string, date and keep-date-time; any other code throws and ends
		// convertReportOptions.
		switch (source.getCode())
		{
			case 0:
				return ConvertDateTimeType.toStringType;
			case 1:
				return ConvertDateTimeType.toDateType;
			case 2:
				return ConvertDateTimeType.keepDateTimeType;
			default:
				throw new IllegalArgumentException();
		}
	}

	private void convertReportOptions() throws CrystalException
	{
		logger.debug("Converting report options started");

		ReportOptions v7ReportOptions = v12ReportDefinition.getReportOptions();

		ReportOptionsDescription reportOptionDescription = new ReportOptionsDescription(
				targetReportDefinition);

		// Each option is copied one to one into the description.
		reportOptionDescription.setUseIndexForSpeed(v7ReportOptions.isUseIndexForSpeed());
		reportOptionDescription.setConvertDateTimeType(convertDateTimeType(v7ReportOptions.getConvertDateTimeType()));

		reportOptionDescription.setConvertDatabaseNullToDefault(v7ReportOptions.isConvertDatabaseNullToDefault());
		reportOptionDescription.setDebugMode(v7ReportOptions.isDebugMode());
		// The zoom mode is matched by its value.
		reportOptionDescription
				.setZoomMode(ReportOptionsDescription.ZoomMode.fromValue(v7ReportOptions.getZoomMode()));
		reportOptionDescription.setCaseSensitiveStrings(v7ReportOptions.isCaseSensitiveStrings());
		reportOptionDescription.setAutoArrangeLines(v7ReportOptions.isAutoArrangeLines());

		reportOptionDescription.setCreateGroupTree(v7ReportOptions.isCreateGroupTree());
		reportOptionDescription.setCartesianProduct(v7ReportOptions.isCartesianProduct());
		reportOptionDescription.setDoAsyncQuery(v7ReportOptions.isDoAsyncQuery());

		reportOptionDescription.setSelectDistinctRecords(v7ReportOptions.isSelectDistinctRecords());
		reportOptionDescription.setBrowseDistinctRecords(v7ReportOptions.isBrowseDistinctRecords());
		reportOptionDescription.setVerifyOnFirstRefresh(v7ReportOptions.isVerifyOnFirstRefresh());
		reportOptionDescription.setConvertOtherNullsToDefault(v7ReportOptions.isConvertOtherNullsToDefault());
		reportOptionDescription.setVerifyStoredProceduresOnFirstRefresh(v7ReportOptions.isVerifyStoredProceduresOnFirstRefresh());
		reportOptionDescription.setMaintainPre9Behaviour(v7ReportOptions.isMaintainPre9Behaviour());
		reportOptionDescription.setIncludeDiscardedOthersInSummaryCalculation(v7ReportOptions.isIncludeDiscardedOthersInSummaryCalculation());
		reportOptionDescription.setEnableHorizontalFormatting(v7ReportOptions.isEnableHorizontalFormatting());
		reportOptionDescription.setRespectKeepGroupTogetherOnFirstPage(v7ReportOptions.isRespectKeepGroupTogetherOnFirstPage());

		// These two settings come from the report definition rather than from the report options.
		reportOptionDescription.setShowAllHeadersOnDrillDown(v12ReportDefinition.getShowAllHeaders());
		reportOptionDescription.setSuppressPrintingIfNoRecordsSelected(v12ReportDefinition.isSuppressPrintingIfNoRecords());

		// The whole description is applied in one command.
		ReportCommand cmd = SetReportOptionsCommand.create(targetDocument, reportOptionDescription);
		targetDocument.addCommand(cmd);

		logger.debug("Converting report options finished");
	}

	private void convertMultiColumnInfo() throws CrystalException
	{
		logger.debug("Converting multi column info started");
		MultiColumnInfo multiColumnInfo = v12ReportDefinition.getMultiColumnInfo();

		// Label settings, sizes, gaps, printing direction and the group-formatting flag are copied
		// into a new target object.
		com.dranetor.reports.reportdefinition.MultiColumnInfo targetMultiColumnInfo = new com.dranetor.reports.reportdefinition.MultiColumnInfo(
				multiColumnInfo.getLabelType(), multiColumnInfo.getLabelPart(), multiColumnInfo.getDetailWidth(), multiColumnInfo
						.getDetailHeight(), multiColumnInfo.getHorizontalGap(), multiColumnInfo.getVerticalGap(),
				V12Primitives.convertDetailPrintingDirection(multiColumnInfo.getDirection()), multiColumnInfo.isFormatGroupsWithMultipleColumns());

		SetMultiColumnInfoCommand cmd = SetMultiColumnInfoCommand.create(targetDocument, targetMultiColumnInfo);
		targetDocument.addCommand(cmd);

		logger.debug("Converting multi column info finished");
	}

	private void convertReportKind() throws CrystalException
	{
		logger.debug("Converting Report Kind started");

		// The report kind is converted and applied by command.
		ReportCommand cmd = ChangeReportKindCommand.create(targetDocument, V12Primitives
				.convertReportKind(v12ReportDefinition.getReportKind()));
		targetDocument.addCommand(cmd);

		logger.debug("Converting Report Kind finished");
	}

	private void convertExportOptions()
	{
		// Builds a new target entry for each source entry, keeping order, and replaces the target
		// list in one call.
		List<com.dranetor.reports.reportdefinition.ReportExportOptions> targetList = new ArrayList<com.dranetor.reports.reportdefinition.ReportExportOptions>();
		List<ReportExportOptions> sourceList = v12Document.getExportOptionsList();

		for (int i = 0; i < sourceList.size(); i++)
		{
			ReportExportOptions roptions = sourceList.get(i);
			// Each entry keeps its tag, format and options.
			com.dranetor.reports.reportdefinition.ReportExportOptions ropts = new com.dranetor.reports.reportdefinition.ReportExportOptions(
					roptions.getExportTag(), roptions.getExportFormat(), roptions.getOptions());

			targetList.add(ropts);
		}

		targetDocument.setExportOptions(targetList);
	}

	private void convertSummaryInfo() throws CrystalException
	{
		DocumentSummaryInfo summaryInfo = v12Document.getSummaryInfo();
		// A null summary info leaves the target untouched.
		if (summaryInfo == null)
			return;

		logger.debug("Converting summary info started");

		com.dranetor.reports.common.DocumentSummaryInfo targetSummaryInfo = new com.dranetor.reports.common.DocumentSummaryInfo();

		targetSummaryInfo.setTitle(summaryInfo.getTitle());
		targetSummaryInfo.setComments(summaryInfo.getComments());
		targetSummaryInfo.setAuthor(summaryInfo.getAuthor());
		targetSummaryInfo.setSubject(summaryInfo.getSubject());
		targetSummaryInfo.setKeywords(summaryInfo.getKeywords());
		Date createdDate = summaryInfo.getCreated();
		// The creation date is set only when present; the other fields are copied as they are.
		if (createdDate != null)
		{
			targetSummaryInfo.setCreated(createdDate);
		}
		targetSummaryInfo.setLastSaved(summaryInfo.getLastSaved());
		targetSummaryInfo.setThumbnail(summaryInfo.getThumbnail());

		targetSummaryInfo.setAppName(summaryInfo.getApplicationName());
		targetSummaryInfo.setEditTime(summaryInfo.getEditTime());
		targetSummaryInfo.setLastAuthor(summaryInfo.getLastAuthor());
		targetSummaryInfo.setWordCount(summaryInfo.getWordCount());
		// The revision number is read in its integer form.
		targetSummaryInfo.setRevNumber(summaryInfo.getRevisionNumberInt());
		targetSummaryInfo.setTemplate(summaryInfo.getTemplate());

		// The summary info is applied by command.
		Command cmd = SetSummaryInfoCommand.create(targetDocument, targetSummaryInfo);
		targetDocument.addCommand(cmd);

		logger.debug("Converting summary info finished");
	}

	private void convertPrintDateTime() throws CrystalException
	{
		logger.debug("Converting print datetime started");

		DateTimeValue printDateTime = (DateTimeValue) V12Primitives.convertCrystalValue(v12Document
				.getPrintDateTime());

		// The report date command is issued only for a non-null print date.
		if (printDateTime != null)
		{
			boolean isLocked = v12Document.isPrintDateTimeLocked();
			Command cmd = SetReportDateCommand.create(targetDocument, printDateTime, isLocked);
			targetDocument.addCommand(cmd);
		}
		// The time zone is copied whether or not a print date exists.
		targetDocument.setTimeZoneString(v12Document.getPrintTimeZone());

		logger.debug("Converting print datetime finished");
	}

	/**
	 * Creates every custom function first, then copies the extra information. Because the passes
	 * are separate, each function exists before its information is set.
	 */
	private void convertCustomFunctions() throws CrystalException
	{
		logger.debug("Converting custom functions started");

		int customFunctionCount = v12FieldManager.getCustomFunctionFieldCount();

		for (int temp = 0; temp < customFunctionCount; temp++)
		{
			CustomFunctionFieldDefinition definition = v12FieldManager.getCustomFunctionField(temp);
			convertCustomFunction(definition);
		}

		for (int temp = 0; temp < customFunctionCount; temp++)
		{
			CustomFunctionFieldDefinition definition = v12FieldManager.getCustomFunctionField(temp);
			// The second pass looks each function up by name in the target.
			convertCustomFunctionInfo(definition);
		}

		logger.debug("Converting custom functions finished");
	}

	private void convertCustomFunction(CustomFunctionFieldDefinition v12FuncDefinition)
	{
		Command cmd = null;

		try
		{
			// The function is created with its text, syntax and link ID.
			cmd = NewCustomFunctionCommand.create(targetDocument, v12FuncDefinition.getName(), v12FuncDefinition
					.getFormulaText(), V12Primitives.convertFormulaInfoSyntax(v12FuncDefinition.getSyntax()),
					v12FuncDefinition.getLinkId());
		}
		catch (Exception e)
		{
			// Only cancellation propagates; other failures are reported and the function is
			// skipped.
			parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
					"cannotConvertCustFunc", v12FuncDefinition.getName()));

			// Rethrow to abort any further load processing.
			if (e instanceof CancellationException)
				throw (CancellationException) e;

		}

		if (cmd != null)
		{
			targetDocument.addCommand(cmd);
		}

	}

	private void convertCustomFunctionInfo(CustomFunctionFieldDefinition sourceDefinition)
	{
		com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition targetDefinition = targetFieldManager
				.getCustomFunctionFieldByName(sourceDefinition.getName());
		// Functions that failed to be created are skipped here.
		if (targetDefinition == null)
			return;

		List args = sourceDefinition.getArguments();
		targetDefinition.setVisible(sourceDefinition.isAllowsNull());
		targetDefinition.setEnabled(sourceDefinition.isVariadic());
		targetDefinition.setShared(sourceDefinition.isDeterministic());

		// The link ID is stored as the URI.
		targetDefinition.setUri(sourceDefinition.getLinkId());

		targetDefinition.setReturnType(sourceDefinition.getResultType());

		// The remaining text fields go onto the target function's formula info.
		FormulaInfo info = targetDefinition.getFormulaInfo();
		info.setSynopsis(sourceDefinition.getLibraryName());
		info.setHelpText(sourceDefinition.getDocumentation());
		info.setCategory(sourceDefinition.getDescription());
		info.setAuthor(sourceDefinition.getHelpText());

		// copy the argument metadata
		List<FormulaInfo.ArgumentMetaData> metadata = new ArrayList<FormulaInfo.ArgumentMetaData>();

		// A null argument list leaves the metadata list empty; each argument keeps its name and
		// its values in source order.
		if (args != null)
		{
			for (int j = 0; j < args.size(); j++)
			{
				CustomFunctionFieldDefinition.ArgumentMetaData data = (CustomFunctionFieldDefinition.ArgumentMetaData) args.get(j);
				FormulaInfo.ArgumentMetaData fiData = new FormulaInfo.ArgumentMetaData(data.getName());

				List pairs = data.getValues();
				if (pairs != null)
				{
					for (Iterator ii = pairs.iterator(); ii.hasNext();)
					{
						String pair = (String) ii.next();
						fiData.addValue(pair);
					}
				}
				metadata.add(fiData);
			}
		}

		info.setArgumentMetaDataList(metadata);
	}

	/**
	 * Example: for the text "ab * \n", the length is 6, the separator length is 4 and the search
	 * starts at 2, where the separator is found, so the result is true.
	 */
	private boolean endsWithSeparator(StringBuilder header)
	{
		String seperator = " * \n";
		int v12HeaderLength = header.length();
		int expectedPosition = v12HeaderLength - seperator.length();

		// The length check keeps the start position non-negative for short buffers.
		return v12HeaderLength >= seperator.length() && (header.indexOf(seperator, expectedPosition) >= 0);
	}

	/**
	 * Appends the text as comment lines, with the decoration on the first line and a separator
	 * line after multi-line text. Null or empty text appends nothing and returns false.
	 */
	private static boolean appendDocComment(StringBuilder buffer, String decoration, String contents)
	{
		if (contents == null || contents.length() == 0)
			return false;

		// String.split drops trailing empty strings, so text made only of newlines gives an empty
		// array and the method returns false.
		String[] lines = contents.split("\n");
		if (lines.length > 0)
		{
			// the first line follows the decoration
			buffer.append(" * ");
			buffer.append(decoration);
			buffer.append(" ");
			buffer.append(lines[0]);
			buffer.append("\n");

			// add additional comment lines as needed.
			for (int i = 1; i < lines.length; i++)
			{
				// Example: A and B on two lines with decoration @x give " * @x A", then " * B "
				// and then the separator line.
				buffer.append(" * ");
				buffer.append(lines[i]);
				buffer.append(" \n");
			}

			if (lines.length > 1)
				buffer.append(" * \n"); // seperator

			return true;
		}
		else
		{
			return false;
		}
	}

	// Random source for temporary unique names.
	private Random random = new Random();

	/**
	 * Tries random suffixes after the hint until neither the source document nor the target
	 * document has an object by that name.
	 */
	private String generateUniqueName(String hint)
	{
		String uniqueName;

		for (uniqueName = hint + random.nextInt(Integer.MAX_VALUE); v12ReportDefinition.getReportDocument().lookupNamedObject(uniqueName) != null
				|| targetReportDefinition.getReportDocument().getObjectByName(uniqueName) != null; uniqueName = hint + random.nextInt())
		{
		}

		return uniqueName;
	}

	/**
	 * Sets the target area's name to the source name, or to a temporary unique name. It does
	 * nothing when either area is null.
	 */
	private void renameArea(Area sourceArea, com.dranetor.reports.reportdefinition.Area targetArea,
			boolean suppressRenameOperation) throws CrystalException
	{
		if ((sourceArea == null) || (targetArea == null))
		{
			return;
		}
		String expectedName = sourceArea.getName();

		if (suppressRenameOperation)
		{
			expectedName = generateUniqueName("AREA");
		}
		// The name is set only when it differs from the current one.
		if (!EqualsUtil.areEqual(targetArea.getName(), expectedName))
		{
			targetArea.setName(expectedName);
		}
	}

	/**
	 * Renames each target section found by the converted source section code, using the source
	 * name or a temporary unique name.
	 */
	private void renameSections(Area sourceArea, com.dranetor.reports.reportdefinition.Area targetArea,
			boolean suppressRenameOperation) throws CrystalException
	{
		if ((sourceArea == null) || (targetArea == null))
		{
			return;
		}

		int sectionCount = sourceArea.getSectionCount();

		for (int i = 0; i < sectionCount; i++)
		{
			Section sourceSection = sourceArea.getSection(i);
			SectionCode code = V12Primitives.convertSectionCode(sourceSection.getSectionCode());
			String expectedName = sourceSection.getName();

			if (suppressRenameOperation)
			{
				expectedName = generateUniqueName("SECTION");
			}

			// The target section is found by code rather than by index.
			com.dranetor.reports.reportdefinition.Section targetSection = targetReportDefinition
					.getSectionByCode(code);
			if (!EqualsUtil.areEqual(targetSection.getName(), expectedName))
			{
				targetSection.setName(expectedName);
			}
		}
	}

	/**
	 * Visits every source area pair. Pairs with no target counterpart are skipped.
	 */
	private void renameAreaPairs(boolean suppressRenameOperation) throws CrystalException
	{
		int areaPairCount = v12ReportDefinition.getAreaCount();
		AreaPairCode code;
		AreaPair v12AreaPair;
		com.dranetor.reports.reportdefinition.AreaPair areaPair;

		for (int i = 0; i < areaPairCount; i++)
		{
			v12AreaPair = v12ReportDefinition.getAreaPair(i);
			code = V12Primitives.convertAreaPairCode(v12AreaPair.getAreaPairCode());
			areaPair = targetReportDefinition.getAreaPair(code.getKind(), code.getGroupIndex());

			if (areaPair != null)
			{
				// Each area is renamed before its sections, for both the top and the bottom area.
				renameArea(v12AreaPair.getTopArea(), areaPair.getPrimaryArea(), suppressRenameOperation);
				renameSections(v12AreaPair.getTopArea(), areaPair.getPrimaryArea(), suppressRenameOperation);

				renameArea(v12AreaPair.getBottomArea(), areaPair.getSecondaryArea(), suppressRenameOperation);
				renameSections(v12AreaPair.getBottomArea(), areaPair.getSecondaryArea(), suppressRenameOperation);
			}
		}
	}

	private void convertSectionNames() throws CrystalException
	{
		logger.debug("Converting section names started");

		// The first pass assigns temporary unique names, the second the source names.
		renameAreaPairs(true);
		// With the temporary names in place, setting a source name here does not meet the same
		// name still held by another target area or section.
		renameAreaPairs(false);

		logger.debug("Converting section names finished");
	}

	/**
	 * Creates parameters for prompts of LOV networks that no parameter uses. A network where no
	 * prompt is used at all is removed instead.
	 */
	private void createUnusedPromptParameters() throws Exception
	{
		ILOVNetworks targetLovNetworks = targetPromptManager.getLovNetworks();

		// Maps each network to a copy of its prompts; the copies are trimmed below without
		// changing the networks.
		Map<ILOVNetwork, List<IPrompt>> fixupMap = new Hashtable<ILOVNetwork, List<IPrompt>>();
		// Keeps the viewer panel setting of the last parameter seen on each network, for the new
		// parameters.
		Map<ILOVNetwork, com.dranetor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType> flagMap = new HashMap<ILOVNetwork, com.dranetor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType>();

		// Pass 1 collects the prompts of every LOV network.
		for (Iterator tmpIter = targetLovNetworks.iterator(); tmpIter.hasNext();)
		{
			ILOVNetwork targetLOVNetwork = (ILOVNetwork) tmpIter.next();
			List<IPrompt> tmplst = new ArrayList<IPrompt>(targetLOVNetwork.getNumPrompts());
			// A copy, so removing used prompts leaves the network intact.
			tmplst.addAll(targetLOVNetwork.getAllPrompts());
			fixupMap.put(targetLOVNetwork, tmplst);
		}

		// Pass 2 removes the prompts used by parameters.
		for (Iterator targetLOVNetworksIterator = targetFieldManager.getParameterFields().iterator(); targetLOVNetworksIterator
				.hasNext();)
		{
			com.dranetor.reports.reportdefinition.ParameterFieldDefinition fieldDefinition = (com.dranetor.reports.reportdefinition.ParameterFieldDefinition) targetLOVNetworksIterator
					.next();
			ILOVNetwork targetLOVNetwork = fieldDefinition.getLOVNetwork();
			List list = fixupMap.get(targetLOVNetwork);
			// Removes the prompt that this parameter uses from its network's list.
			list.remove(fieldDefinition.getPrompt());
			flagMap.put(targetLOVNetwork, fieldDefinition.getShowOnViewerPanel());
		}

		// Create parameters for the remaining unused prompts.
		for (Map.Entry<ILOVNetwork, List<IPrompt>> entry : fixupMap.entrySet())
		{
			ILOVNetwork targetLOVNetwork = entry.getKey();
			List<IPrompt> targetPromptList = entry.getValue();
			NewDCPParameterCommand command = null;
			// An unchanged list size means no parameter uses this network, so the network is
			// removed and no parameters are created.
			if (targetPromptList.size() == targetLOVNetwork.getNumPrompts())
			{
				// If nothing was removed, remove the LOV Network ...
				targetPromptManager.removeLovNetwork(targetLOVNetwork.getUUID());
				continue;
			}

			for (IPrompt prompt : targetPromptList)
			{
				try
				{
					com.dranetor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType = flagMap.get(targetLOVNetwork);

					// Generate a default name for the parameter based upon source contents.
					String baseName = "";
					String defaultPromptText = "";
					// The names are based on the first parameter found on the same network.
					for (com.dranetor.reports.reportdefinition.ParameterFieldDefinition param : targetFieldManager
							.getParameterFields())
					{
						if (!param.getLOVNetwork().getUUID().equals(targetLOVNetwork.getUUID()))
							continue;

						// The base name is the part before the last "-", or the entire name.
						int index = param.getName().lastIndexOf("-");

						if (index == -1)
							index = param.getName().length();
						// For example, a parameter named City-Region gives the base City; a name
						// without a hyphen is used whole.
						baseName = param.getName().substring(0, index);
						defaultPromptText = param.getParamName().substring(0, Math.min(index, param.getParamName().length()));
						break;
					}

					// With base City and prompt Country this gives City- Country.
					String defaultParameterName = baseName + "- " + prompt.getName();
					String defaultPromptString = defaultPromptText + "- " + prompt.getName();

					// Append a number if the name is already taken.
					if (targetFieldManager.findParameterFieldByName(defaultParameterName) != null)
					{
						int index = 1;
						// For example, if City- Country exists, the first free name among City-
						// Country 1, City- Country 2 and so on is used.
						while (targetFieldManager.findParameterFieldByName(defaultParameterName + " " + index) != null)
							index++;

						defaultParameterName += " " + index;
					}

					// New parameters are not nullable and use the network's viewer panel setting.
					command = NewDCPParameterCommand.create(targetDocument, defaultParameterName,
							defaultPromptString, false, targetLOVNetwork.getUUID(), prompt.getUUID(),
							showOnViewerPanelType);

				}
				catch (CrystalRuntimeException e)
				{
					// Only CrystalRuntimeException is caught; the prompt is reported and skipped.
					parentConverter.addMessage(new Message(e, ReportConverterResources.getFactory(),
							"cannotAutoCreateParameterForUnusedPrompt", qualifyName(prompt.getName())));
				}

				if (command != null)
				{
					targetDocument.addCommand(command);
					// Reset so the next prompt cannot add this command again.
					command = null;
				}
			}
		}
	}

	private void convertMissingFeatures()
	{
		// Copies each flag whose type has a target counterpart.
		Map<com.jalrolor.reports.common.enums.MissingFeatureType, Boolean> map = v12Document
				.getMissingFeatures().asMap();
		for (Map.Entry<com.jalrolor.reports.common.enums.MissingFeatureType, Boolean> entry : map
				.entrySet())
		{
			try
			{
				// Types that cannot be converted throw IllegalArgumentException and are skipped
				// without a message.
				MissingFeatureType type = V12Primitives.convertMissingFeatureType(entry.getKey());
				targetDocument.setMissingFeature(type, entry.getValue().booleanValue());
			}
			catch (IllegalArgumentException ex)
			{
				// features without a target counterpart are skipped
			}
		}
	}

	private void convertExternalFunctionLibraries()
	{
		// Only called when isMainReport() is true; convert checks this first.
		assert (targetDocument.isMainReport());

		List<com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog> catalogList = new ArrayList<com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog>();
		// Each known source library catalog is converted in order, and the array replaces the
		// target catalogs.
		FormulaFunctionLibraryCatalog[] list = v12Document.getKnownExternalFunctionLibraries();
		FormulaFunctionLibraryCatalog current = null;
		com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog converted = null;

		for (int i = 0; i < list.length; i++)
		{
			current = list[i];
			converted = V12Primitives.convertFormulaFunctionLibraryCatalog(current);
			catalogList.add(converted);
		}

		com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog[] catalogNames = new com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog[catalogList
				.size()];
		catalogList.toArray(catalogNames);

		targetDocument.setFormulaFunctionCatalogs(catalogNames);
	}

	private void markSavedSqlExpressions() throws CrystalException
	{
		// The count is re-read on each pass.
		for (int i = 0; i < targetFieldManager.getSQLExpressionFieldCount(); i++)
		{
			com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition targetDef = targetFieldManager
					.getSQLExpressionFieldAt(i);

			// Only SQL expressions that containsField() reports are marked, and each must already report isResolved().
			if (targetReportDefinition.containsField(targetDef))
			{
				assert (targetDef.isResolved());
				// Creates the SQL expression field in the target's report data foundation for each
				// expression the report uses, passing true.
				targetDocument.getDataSourceManager().getReportDataFoundation().createSQLExpressionField(targetDef, true);
			}
		}
	}

	/*
	 * Converted fields are always registered on the member map.
	 */
	com.dranetor.reports.reportdefinition.FieldDefinition findOrConvertFieldDefinition(
			FieldDefinition sourceField)
	{
		// Resolves a source field to its target, converting and registering it if needed. Grid
		// grouping fields are looked up through their inner grouping field.
		FieldDefinition dummySourceField = sourceField;

		// For grid grouping fields, the map key is the inner grouping field, not the wrapper.
		if (sourceField instanceof GridGroupingFieldDefinition)
			dummySourceField = ((GridGroupingFieldDefinition) sourceField).getGroupingField();

		com.dranetor.reports.reportdefinition.FieldDefinition targetField = fieldDefinitionMap
				.get(dummySourceField);
		// Reuses the earlier conversion when one exists; otherwise the field is converted and
		// registered here.
		if (targetField == null)
		{
			targetField = V12Primitives.convertFieldDefinition(dummySourceField, targetFieldManager);
			registerFieldDefinition(targetField, dummySourceField);
		}
		// A new target wrapper is built around the mapped field on every call and is never
		// registered.
		if (sourceField instanceof GridGroupingFieldDefinition)
			targetField = new com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition(
					targetField);
		return targetField;
	}

	/**
	 * Converts a formula description's name, text, syntax and null treatment. A null input gives
	 * null.
	 */
	private static FormulaDescription convertFormulaDescription(
			com.jalrolor.reports.reportdefinition.FormulaDescription v12FormulaDesc)
	{
		if (v12FormulaDesc != null)
		{
			FormulaInfo.Syntax syntax = V12Primitives.convertFormulaInfoSyntax(v12FormulaDesc.syntax);

			FormulaInfo.NullTreatment nullTreatment = V12Primitives.convertFormulaInfoNullTreatment(v12FormulaDesc.nullTreatment);

			return new FormulaDescription(v12FormulaDesc.name, v12FormulaDesc.formulaText, syntax, nullTreatment);
		}
		else
			return null;
	}

	/**
	 * Builds a named formula description from a formula field definition. A null input gives null,
	 * which callers pass on as "no formula".
	 */
	private static FormulaDescription convertFormulaFieldDescription(
			FormulaFieldDefinition sourceFormulaFieldDefinition)
	{
		if (sourceFormulaFieldDefinition != null)
		{
			FormulaInfo.Syntax syntax = V12Primitives.convertFormulaInfoSyntax(sourceFormulaFieldDefinition
					.getSyntax());

			FormulaInfo.NullTreatment nullTreatment = V12Primitives.convertFormulaInfoNullTreatment(sourceFormulaFieldDefinition
					.getNullTreatment());

			return new FormulaDescription(sourceFormulaFieldDefinition.getName(), sourceFormulaFieldDefinition
					.getFormulaText(), syntax, nullTreatment);
		}
		else
		{
			return null;
		}
	}

	private void registerReportObject(ReportObject sourceReportObject,
			com.dranetor.reports.reportdefinition.ReportObject targetReportObject)
	{
		// The assertion expects each source object to be registered only once.
		assert reportObjectMap.get(sourceReportObject) == null;
		// A null target, for example when a lookup by name found nothing, raises
		// NullPointerException; convertSectionObjectsAndHeight reports it as failedRepObj.
		if (sourceReportObject == null || targetReportObject == null)
		{
			throw new NullPointerException();
		}

		reportObjectMap.put(sourceReportObject, targetReportObject);
	}

	com.dranetor.reports.reportdefinition.ReportObject findConvertedObject(
			ReportObject sourceReportObject)
	{
		// Returns null for objects that were never registered or that clearReportObject removed.
		return reportObjectMap
				.get(sourceReportObject);
	}
}
