/*
 * Converts one V12 report definition, either the main report or a subreport, into a v13
 * ReportDocument. It reads the V12 document, field manager and prompt manager, and builds the v13
 * model by issuing commands through doc.performCommand. convert() runs a fixed sequence of steps
 * between beginChangingReportStructure and endChangingReportStructure: fields, parameters and
 * formulas first, then groups, areas and sections, then report objects, subreport contents and
 * names. The steps share identity maps from V12 fields, report objects and subreport documents to
 * their v13 counterparts, so later steps and helper converters resolve references through them.
 * Most item failures become messages on the owning V12Converter, and a CancellationException is
 * rethrown to stop the whole conversion.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.LOVInfoFactory;
import com.torvevia.prompting.objectmodel.common.IPromptInfo;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRPromptFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.IPromptInternal;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.dpom.GroupingType;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConversionException;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.torvevia.reports.reportconverter.ReportSaveLoader;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.ILOVField;
import com.renrotor.lov.ILOVObject;
import com.renrotor.prompting.exceptions.PromptingException;
import com.renrotor.prompting.objectmodel.common.IDiscreteValue;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.IPromptPickList;
import com.renrotor.prompting.objectmodel.common.IPromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.IRangeValue;
import com.renrotor.prompting.objectmodel.common.IValue;
import com.renrotor.prompting.objectmodel.common.IValues;
import com.renrotor.prompting.objectmodel.common.RangeValueBoundType;
import com.dranetor.client.helper.XMLSerializationHelper;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.MetaInfo;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.LineWidthType;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.image.ImageStorage;
import com.dranetor.reports.common.image.NativeImageStorage;
import com.dranetor.reports.common.image.OleImageStorage;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog;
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
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.AreaPairCode;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.CRLOVFactory;
import com.dranetor.reports.reportdefinition.ChangeEmbeddedFieldPropertiesCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeGroupOptionsCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectNameCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectRepositoryPropertyCommand;
import com.dranetor.reports.reportdefinition.ChangePrinterCommand;
import com.dranetor.reports.reportdefinition.ChangeReportKindCommand;
import com.dranetor.reports.reportdefinition.ChangeRptrMetaInfoCommand;
import com.dranetor.reports.reportdefinition.ChangeSectionHeightCommand;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.ChangeTextObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.Connection;
import com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DeleteParagraphCommand;
import com.dranetor.reports.reportdefinition.DeleteSectionCommand;
import com.dranetor.reports.reportdefinition.DocHistory;
import com.dranetor.reports.reportdefinition.DocHistoryGroup;
import com.dranetor.reports.reportdefinition.DocHistoryItem;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldElement;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FlashDataBinding;
import com.dranetor.reports.reportdefinition.FlashDataDescription;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FlashParamInfo;
import com.dranetor.reports.reportdefinition.FlashXCDataBinding;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupAreaPairPropertiesEnum;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.Guideline;
import com.dranetor.reports.reportdefinition.GuidelineConnection;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IPromptManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ITopNGroupInfoAdapter;
import com.dranetor.reports.reportdefinition.ImageItem;
import com.dranetor.reports.reportdefinition.InsertBlobFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertBoxObjectCommand;
import com.dranetor.reports.reportdefinition.InsertEmbeddedFieldToParagraphCommand;
import com.dranetor.reports.reportdefinition.InsertFieldHeadingCommand;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertFlashObjectCommand;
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
import com.dranetor.reports.reportdefinition.InteractiveSortManager;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.dranetor.reports.reportdefinition.NewCustomFunctionCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.NewRunningTotalCommand;
import com.dranetor.reports.reportdefinition.NewSQLExpressionCommand;
import com.dranetor.reports.reportdefinition.NewSubreportDocumentCommand;
import com.dranetor.reports.reportdefinition.NewSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.NumericFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterGroupDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportExportOptions;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportOptionsDescription;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.RptrMetaInfo;
import com.dranetor.reports.reportdefinition.RulerDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalConditionFormula;
import com.dranetor.reports.reportdefinition.RunningTotalConditionProperty;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionPropertiesEnum;
import com.dranetor.reports.reportdefinition.SetAreaPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetCreateDateCommand;
import com.dranetor.reports.reportdefinition.SetCustomPageSizeCommand;
import com.dranetor.reports.reportdefinition.SetDissociateWithPrinter;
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
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.StringFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportPropertiesEnum;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.UpdateMarginFormulaCommand;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.reportdefinition.XsltInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.styles.IStyleOverrides;
import com.dranetor.sdk.occa.report.styles.IStyleSet;
import com.jalrolor.reports.formula.ExternalFunctionLibrary;
import com.jalrolor.reports.common.types.AreaPairType;
import com.jalrolor.reports.common.types.MissingFeature;
import com.jalrolor.reports.common.images.NativeImage;
import com.jalrolor.reports.common.images.StoredImage;
import com.jalrolor.reports.common.images.OleImage;
import com.jalrolor.reports.common.MarginInfo;
import com.jalrolor.reports.common.ReportMetaInfo;
import com.jalrolor.reports.common.collections.IndexPairList;
import com.jalrolor.reports.common.PageSizeInfo;
import com.jalrolor.reports.common.PictureInfo;
import com.jalrolor.reports.common.DevMode;
import com.jalrolor.reports.common.FontSpec;
import com.jalrolor.reports.common.PrinterInfo;
import com.jalrolor.reports.crosstab.ChartObjectDef;
import com.jalrolor.reports.crosstab.SectionDef;
import com.jalrolor.reports.crosstab.ChartType;
import com.jalrolor.reports.crosstab.EmbeddedFieldElement;
import com.jalrolor.reports.crosstab.AlertDef;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.CrossTabObjectDef;
import com.jalrolor.reports.crosstab.FlashObjectDef;
import com.jalrolor.reports.crosstab.DrawingObjectDef;
import com.jalrolor.reports.crosstab.HistoryGroup;
import com.jalrolor.reports.crosstab.SummaryException;
import com.jalrolor.reports.crosstab.Paragraph2;
import com.jalrolor.reports.crosstab.MultiColumnSettings;
import com.jalrolor.reports.crosstab.GuidelineAttachment;
import com.jalrolor.reports.crosstab.FormatPropertyList;
import com.jalrolor.reports.crosstab.ImageEntry;
import com.jalrolor.reports.crosstab.RunningTotalCondition;
import com.jalrolor.reports.crosstab.MiscFormatSpec;
import com.jalrolor.reports.crosstab.FlashBinding;
import com.jalrolor.reports.crosstab.BlobFieldObjectDef;
import com.jalrolor.reports.crosstab.SQLExpressionDef;
import com.jalrolor.reports.crosstab.TimeFormatSpec;
import com.jalrolor.reports.crosstab.TopNSettings;
import com.jalrolor.reports.crosstab.DateFormatSpec;
import com.jalrolor.reports.crosstab.HistoryItem;
import com.jalrolor.reports.crosstab.SortOrderType;
import com.jalrolor.reports.crosstab.LineObjectDef;
import com.jalrolor.reports.crosstab.ReporterMetaInfo;
import com.jalrolor.reports.crosstab.GroupingKind;
import com.jalrolor.reports.crosstab.TextFormatSpec;
import com.jalrolor.reports.crosstab.AdornmentFormat;
import com.jalrolor.reports.crosstab.GuidelineDef;
import com.jalrolor.reports.crosstab.CrossTabBinding;
import com.jalrolor.reports.crosstab.RunningTotalDef;
import com.jalrolor.reports.crosstab.CustomFunctionDef;
import com.jalrolor.reports.crosstab.DocumentHistory;
import com.jalrolor.reports.crosstab.SubreportLinkList;
import com.jalrolor.reports.crosstab.ReportPartBookmark;
import com.jalrolor.reports.crosstab.V12Document;
import com.jalrolor.reports.crosstab.DatabaseFieldDef;
import com.jalrolor.reports.crosstab.InteractiveSortInfo;
import com.jalrolor.reports.crosstab.TextObjectDef;
import com.jalrolor.reports.crosstab.GuidelineConnectionInfo;
import com.jalrolor.reports.crosstab.GroupNameFieldDef;
import com.jalrolor.reports.crosstab.GridGroupingField;
import com.jalrolor.reports.crosstab.SortFieldDef;
import com.jalrolor.reports.crosstab.FontColour;
import com.jalrolor.reports.crosstab.GroupAreaPairFormat;
import com.jalrolor.reports.crosstab.SectionFormat;
import com.jalrolor.reports.crosstab.ReportOptions;
import com.jalrolor.reports.crosstab.OleObjectDef;
import com.jalrolor.reports.crosstab.FormatProperty;
import com.jalrolor.reports.crosstab.BurstingIndex;
import com.jalrolor.reports.crosstab.PropertyState;
import com.jalrolor.reports.crosstab.ParagraphElementDef;
import com.jalrolor.reports.crosstab.ReportObjectDef;
import com.jalrolor.reports.crosstab.ParameterFieldDef;
import com.jalrolor.reports.crosstab.FieldObjectDef;
import com.jalrolor.reports.crosstab.AreaDef;
import com.jalrolor.reports.crosstab.ParagraphFormatDef;
import com.jalrolor.reports.crosstab.LocaleFormat;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.ExportFormatList;
import com.jalrolor.reports.crosstab.MapObjectDef;
import com.jalrolor.reports.crosstab.LOVUtil;
import com.jalrolor.reports.crosstab.SubreportFormat;
import com.jalrolor.reports.crosstab.TextContent;
import com.jalrolor.reports.crosstab.TabStopDef;
import com.jalrolor.reports.crosstab.BoxObjectDef;
import com.jalrolor.reports.crosstab.SubreportObjectDef;
import com.jalrolor.reports.crosstab.FieldHeadingDef;
import com.jalrolor.reports.crosstab.ParameterFieldProvider;
import com.jalrolor.reports.crosstab.DateTimeConversion;
import com.jalrolor.reports.crosstab.ReportObjectProperties2;
import com.jalrolor.reports.crosstab.GroupCondition;
import com.jalrolor.reports.crosstab.GridDimensionOwner;
import com.jalrolor.reports.crosstab.FormulaFieldDef;
import com.jalrolor.reports.crosstab.V12PromptManager;
import com.jalrolor.reports.crosstab.NumberFormatSpec;
import com.jalrolor.reports.crosstab.FormulaText;
import com.jalrolor.reports.crosstab.TextRun;
import com.jalrolor.reports.crosstab.ExportOptionDef;
import com.jalrolor.reports.crosstab.FieldManagerDef;
import com.jalrolor.reports.crosstab.NumericExtraSpec;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.priterio.reportformulacomponent.FormulaType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.UnspecifiedValuesType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
import org.apache.log4j.Priority;

/**
 * Holds the conversion state for one V12Document and ReportDocument pair. The maps only grow while
 * converting, apart from the entry removed when a subreport is dropped.
 * associateOldAndNewReportObjects asserts that each V12 object is mapped at most once. The
 * package-private members, namely the field and object maps, convertFieldObject,
 * convertTextObject, convertFieldDefinitionFwd and mapOldReportObject, are reachable by the chart
 * and crosstab converters, which are constructed with this instance.
 */
class V12ReportDefForwardConverter
{
    /**
     * Step start and finish messages go to this logger at debug level. benchmarkingLogger receives
     * timestamped start and end lines for each report, and only when its debug level is enabled.
     */
    private static final Logger logger = Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12ReportDefForwardConverter");
    private static final Logger benchmarkingLogger = Logger.getLogger("com.dranetor.reports.benchmark");

	// Reference to the V12Converter using this class to forward-convert.
	private final V12Converter conv;
	
	// Highlighting converter
	private final V12HighlightingForwardConverter highlightingConverter;

	// The V12 document.
	private final V12Document doc12;
	
	// The V12 report definition.
	private final ParameterFieldProvider def12;
	
	// The V12 field manager and prompt manager.
	private final FieldManagerDef fm12;
	private final V12PromptManager pm12;
  
	// The v13 report and report definition.
	private final ReportDocument doc;
	/**
	 * The v13 definition, field manager and prompt manager are fetched once in the constructor.
	 * Every step issues its commands against doc and reads the results back through these
	 * references.
	 */
	private final IReportDefinition def;
	private final IFieldManager fm;
	private final IPromptManager pm;
	
	/**
	 * Passed unchanged to the V12Converter created for each subreport and to the subreport
	 * saved-data converter, so nested documents load with the same options as this report.
	 */
	private final ReportSaveLoader.ReportLoadingOptions conversionOption;

	// Charts are converted after all report objects exist.
	private List<V12ChartDefForwardConverter> chartsToConvert = null;	
	
	
	// Map of old V12 field definition to its corresponding new field definition.
    private final Map<BaseFieldDef, FieldDefinition> oldFieldToNewField 
        = new IdentityHashMap<BaseFieldDef, FieldDefinition>();
    
    // Map of old V12 subreport document to its corresponding v13 subreport document.
    private final Map<V12Document, ReportDocument> oldToNewSubreportDocument 
        = new IdentityHashMap<V12Document, ReportDocument>();
    
	/**
	 * Identity map from converted V12 report objects to their v13 objects.
	 * associateOldAndNewReportObjects fills it and mapOldReportObject reads it, for example when
	 * guidelines are reattached to objects. deleteSubreport removes the entry of a subreport
	 * object that could not be converted.
	 */
	final Map<ReportObjectDef, ReportObject> oldToNewReportObject 
	    = new IdentityHashMap<ReportObjectDef, ReportObject>();

    /**
     * Default parameter groups keyed by group UUID. makeParameterGroupDefinition adds each
     * parameter immediately, so several parameters with the same group UUID end up sharing one
     * group.
     */
    private final Map<UUID, ParameterGroupDefinition> defaultParameterGroupMap = new HashMap<UUID, ParameterGroupDefinition>();
    /**
     * Cascading parameter groups keyed by group UUID. They are created empty and filled by
     * populateCascadingParameterGroups only after every parameter has been created.
     */
    private final Map<UUID, ParameterGroupDefinition> cascadingParameterGroupMap = new HashMap<UUID, ParameterGroupDefinition>();
    /**
     * Maps a cascading group UUID to its V12 LOV network ID. The two can differ when the group
     * UUID comes from the saved parameterGroupUUID property, and the network ID is needed to find
     * the network again when the group is filled.
     */
    private final Map<UUID, UUID> cascadingParamGroupUUIDtoLOVNetworkUUIDMap = new HashMap<UUID, UUID>();
    /**
     * Saved display position of a parameter group mapped to its UUID. Only groups whose property
     * bag holds a parameterGroupIndex appear here, and updateParameterGroupOrder uses this map to
     * order the groups.
     */
    private final Map<Integer, UUID> paramGroupIndexToUUIDMap = new HashMap<Integer, UUID>();
    /**
     * Maps an original prompt UUID to the replacement UUID assigned when the original was already
     * taken. getUniquePromptUUID reads it so that prerequisite links and cascading lookups find
     * the renamed prompt.
     */
    private final Map<UUID, UUID> oldToNewPromptUUIDMap = new HashMap<UUID, UUID>(); 

	/**
	 * Property bag deserialized from the prompt metadata of the parameter currently being
	 * converted. updateAuroraPromptPropertyBag replaces it for each parameter, and
	 * getAuroraPromptProperty reads it, so the prompt, LOV and group helpers all see that
	 * parameter's saved settings. It starts null, so the first update must precede any read.
	 */
	private PropertyBag auroraPromptPropertyBag;

    V12ReportDefForwardConverter(V12Converter conv, V12Document doc12, ReportDocument doc, ReportSaveLoader.ReportLoadingOptions conversionOption)
	{
		super();
		this.conv = conv;
		this.doc12 = doc12;
		// The V12 field and prompt managers come from the V12 report definition, which the
		// document must already hold when this converter is built.
		this.def12 = doc12.getReportDefinition();
		this.fm12 = def12.getFieldManager();
		this.pm12 = def12.getPromptManager();
		this.doc = doc;
		this.def = doc.getReportDefinition();
		this.fm = def.getFieldManager();
		this.pm = def.getPromptManager();
		this.conversionOption = conversionOption;
	
		// The highlighting converter works only on the v13 document. convertFieldObject passes it
		// the V12 highlighting items together with the attribute map it should extend.
		highlightingConverter = new V12HighlightingForwardConverter(this.doc);
	}

    /**
     * @return an unmodifiable view of the V12 to v13 field map. 
     */
    Map<BaseFieldDef, FieldDefinition> getOldToNewFieldMap()
    {
        // Returns a read-only view, not a copy, so entries this converter adds later are visible
        // through it.
        return Collections.unmodifiableMap(oldFieldToNewField);
    }
    
    /**
     * @return an unmodifiable view of the V12 to v13 subreport document map. 
     */
    Map<V12Document, ReportDocument> getOldToNewSubreportMap()
    {
        return Collections.unmodifiableMap(oldToNewSubreportDocument);
    }
    
    /**
     * Forward-convert the corresponding V12 report definition. 
     * 
     * @throws Exception if an error occurs.
     */
    void convert() throws Exception
    {
        // Used only in the benchmarking output; subreports are labelled with their V12 document
        // name.
        String reportName = (doc12.isMainReport() ? "main report" :  "subreport "+doc12.getName()); 
        if (benchmarkingLogger.isEnabledFor(Priority.DEBUG))
        {
            benchmarkingLogger.debug("start forward convert " +reportName+" definition: " + System.currentTimeMillis());  
        }
        
		logger.debug("Converting report definition started");
		// Opens the structure-change bracket that endChangingReportStructure closes after every
		// step has run. A ReportDefinitionException raised at that close is handed to
		// conv.handleFormulaCompilationFailure instead of aborting the conversion.
		def.beginChangingReportStructure();
	
		// The data interface is converted by its own converter before the field steps, because
		// those steps look fields up in the v13 field manager.
		new V12DataIntfForwardConverter(conv, doc12, doc).convert();
		convertPrinterSettings();
		convertMiscellaneous();
		convertDocumentHistory();
        convertMissingFeatures();
		convertReportOptions();
		convertReportPartBookmark();
		convertMultiColumnInfo();
		convertReportKind();
		// Database fields must come before SQL expressions: convertSQLExpressionOperandFields
		// reads the converted database fields from oldFieldToNewField and asserts that they are
		// present. Custom functions, SQL expressions, parameters and formulas are all created
		// before the group, summary, running-total and sorting steps, which convert fields that
		// may refer to them.
		convertDatabaseFields();
		convertCustomFunctions();
		convertSQLExpressions();
		convertParameters();
		convertFormulas();
		convertWebPaginationSettings();
		convertPageSettings();
		// Phase 1 inserts the group area pairs and the extra sections, summaries are converted
		// next, and phase 2 then sets group options and area and section properties on the
		// structure that phase 1 created.
		convertGroupAndAreaPairsPhase1();
		convertSummaries();
		convertGroupAndAreaPairsPhase2();
		convertRunningTotals();
		convertRecordSelection();
        convertSavedDataSelection();
		convertRecordSorting();
		convertGroupSorting();
		convertGroupSelection();
		// Report objects are placed into sections located by area pair and index, so every section
		// must already exist at this point. Subreport objects are only inserted here;
		// convertSubreportObjects later converts their content and finds each inserted object by
		// its name.
		convertReportObjects();
		convertAlerts();
		convertBurstIndexes();	
        convertSummaryInfo();
        convertMetaInfo();
        convertStyleSet();
        convertExportOptions();
		convertPrintDateTime();
        
        DateTimeValue newReportsLastMod = doc12.getLastModificationDateTime();
        doc.setLastModificationDateTime(newReportsLastMod);
        
        convertSubreportObjects();
        convertAreaAndSectionNames();
        // Vertical guidelines come after all report objects because convertGuideline attaches only
        // objects already present in oldToNewReportObject.
        convertVerticalGuidelines();
        // External function libraries are converted only for the root document;
        // convertKnownExternalFunctionLibraries asserts this.
        if (doc.isRoot())
        {
            convertKnownExternalFunctionLibraries();
        }
        convertInteractiveSorting();
        convertXsltInfo();
        convertRptrMetaInfo();

		doc.setSelectionLocale(doc12.getSelectionLocale());
		doc.setSaveThumbnail(doc12.isSaveThumbnail());
        doc.setSavedDataUnsecured(doc12.isSavedDataUnsecured());
        
        // Both fix-ups run before the structure bracket closes. Running-total condition formulas
        // are recompiled, leniently if needed, and percentage summaries are forced to the number
        // type.
        handleAnyIllegalRunningTotalConditionFormulas();
        handleIllegalPercentageSummaryValueTypes();
        
        try
        {        
            def.endChangingReportStructure();
        }
        catch(ReportDefinitionException e)
        {
            // Formula compilation failures reported when the bracket closes are passed on to the
            // V12Converter, and the conversion continues.
            conv.handleFormulaCompilationFailure(e); 
        }
        
        // Runs only after the bracket has closed, removing any interactive sort objects the
        // manager reports as unsupported.
        def.getInteractiveSortManager().removeUnsupportedISortObjects();
        
        // Without V12 saved data, no field is treated as in use.
        //
        if (!doc12.getSavedData().hasData())
		{
			def.getSavingLoadingSupportInfo().clearFieldsInUse();
		}
        // Fields in use are recomputed from the converted definition.
        // checkV13ReportForMissingFeatures and buildOfflineExpressionFields below both depend on
        // this result.
        def.invalidateFieldsInUse();
        def.updateFieldsInUse();

        checkV13ReportForMissingFeatures();

        // Build the SQL expressions of all SQL expression fields in use.
		//
		buildOfflineExpressionFields();

        // Ensure that report is consistent.
        if( Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.FAIL_LOADING_INCONSISTENT_REPORT_DEFINITION) )
        {
            // The consistency check runs only when the engine configuration asks for it. A
            // ReportModificationException from the check aborts the conversion with
            // InconsistentReportDefinitionException.
            try
            {
                def.checkForConsistency(true);
            }
            catch (ReportModificationException e)
            {
                throw new ReportConversionException.InconsistentReportDefinitionException(null, e);
            }
        }
        
		logger.debug("Converting report definition finished");

		if( benchmarkingLogger.isEnabledFor(Priority.DEBUG))
		{
			benchmarkingLogger.debug("end forward convert " +reportName+" definition: " + System.currentTimeMillis());  
		}
    }
    
    private void checkV13ReportForMissingFeatures()
    {
        // Each of the three special user-variable fields that is in use after conversion sets its
        // own missing-feature flag on the document. fieldIsInUse depends on updateFieldsInUse
        // having already run in convert.
        IFieldManager fieldManager = def.getFieldManager();
        FieldDefinition fd = fieldManager.findSpecialVarFieldDef(SpecialVarFieldType.currentCEUserID);
        if(def.fieldIsInUse(fd))
        {
            doc.setMissingFeature(MissingFeatureType.specialFieldCEUserID, true);
        }
        fd = fieldManager.findSpecialVarFieldDef(SpecialVarFieldType.currentCEUserName);
        if(def.fieldIsInUse(fd))
        {
            doc.setMissingFeature(MissingFeatureType.specialFieldCEUserName, true);
        }
        fd = fieldManager.findSpecialVarFieldDef(SpecialVarFieldType.currentCEUserTimeZone);
        if(def.fieldIsInUse(fd))
        {
            doc.setMissingFeature(MissingFeatureType.specialFieldCEUserTimeZone, true);
        }
    }

	// Convert the report part bookmarks.
	private void convertReportPartBookmark()
	{
		// convertFormatProperties skips properties still in the DEFAULT state, so the command
		// receives only the bookmark attributes set explicitly, which may be none at all.
		logger.debug("Converting report definition's report part bookmark started.");
		Map<String, FormattingAttribute<ReportPartBookmarkEnum>> tempFACache;
		tempFACache = new HashMap<String, FormattingAttribute<ReportPartBookmarkEnum>>();
		convertFormatProperties(def12.getReportPartBookmark(), ReportPartBookmark.PROPERTY_KEYS, tempFACache, ReportPartBookmarkEnum.class);
		ReportCommand command = SetReportPartBookmarkCommand.CreateCommand(doc, tempFACache.values());
		doc.performCommand(command);
		logger.debug("Converting report definition's report part bookmark finished.");
	}

	// Convert miscellaneous properties: image, grouping on server, OEM marker and save flags.
	private void convertMiscellaneous()
	{
		logger.debug("Converting miscellaneous properties started");

		// The image properties are copied into a new read-only map and handed to the definition as
		// a whole, without a command.
		Map<String, Object> image = convertImageForward(def12.getImageProperties());
		def._image(image, false);
		def.setPerformGroupingOnServer(def12.isPerformGroupingOnServer());
        doc.setOEMReportMarker(doc12.getOEMReportMarker());
		
        // Three save flags from the V12 document are applied together in a single
        // converter-specific call.
        doc.updateSaveWithReportFlagstForConverter(doc12.isSaveDataWithReport(),
				doc12.isSaveSummariesWithReport(), doc12.isSaveSubreportData());

		logger.debug("Converting miscellaneous properties finished");
	}
	
	// This method converts the document history 
    private void convertDocumentHistory()
    {
        logger.debug("Converting Document History started");
        // Groups and their items are copied in V12 order into a fresh history, which then replaces
        // the document's history.
        DocumentHistory crDocumentHistory = doc12.getHistory();
        DocHistory history = new DocHistory();         
        List groupsList1 = crDocumentHistory.getGroups();
        int count = groupsList1.size();
        for (int i = 0; i < count; i++)
        {
            HistoryGroup  group = (HistoryGroup) groupsList1.get(i);
            DocHistoryGroup  commonGroup = new DocHistoryGroup();
            List groupsList2 = group.getItems();
            int count2 = groupsList2.size();
            for (int j = 0; j < count2; j++)
            {
                HistoryItem historyItem = (HistoryItem) groupsList2.get(j);  

                commonGroup.addItem(new DocHistoryItem(historyItem.getName(), 
                                                       historyItem.getValue()));
            }
            history.addGroup(commonGroup);
        }
        doc.setHistory(history);
        logger.debug("Converting Document History finished");
    }

	/*
     * Copies the image properties into an unmodifiable map.
	 */
	private Map<String, Object> convertImageForward(Map<String, Object> imageMap)
	{
        // Shallow copy: keys and image objects are shared with the V12 map, and only the map
        // itself is new and cannot be modified by callers.
        Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, Object> imageMapEntry : imageMap.entrySet())
		{
            Object image = imageMapEntry.getValue();
            result.put(imageMapEntry.getKey(), image);
		}
		return Collections.unmodifiableMap(result);
	}

	/**
	 * Convert the interactive record sort objects found in the specified V12 sort data structure.
	 */
    private void convertInteractiveRecordSorting(Collection<InteractiveSortInfo.Entry> recordSortObjects) throws Exception
    {
        // An entry becomes an interactive record sort only if the manager accepts both its sort
        // control and its record sort target. Otherwise it is logged at debug level and dropped
        // without adding a conversion message.
        InteractiveSortManager isortManager = def.getInteractiveSortManager();
        for (final InteractiveSortInfo.Entry recordSortObject : recordSortObjects)
        {
            if( isortManager.canBeInteractiveSortControl( recordSortObject.getSortControl() )
                &&  isortManager.canRecordSortFieldBeInteractive( recordSortObject.getSortTarget() ) )
            {
                ReportCommand command =
                    AddInteractiveRecordSortCommand.CreateCommand(doc, recordSortObject.getSortControl(), recordSortObject.getSortTarget() );
                doc.performCommand(command);
            }
            else
            {
                logger.debug("Unsupported sort object: "+recordSortObject.getSortControl()+ " on record sort "+ recordSortObject.getSortTarget() );
            }
        }
    }

	/**
	 * Convert the interactive group condition sort objects found in the specified V12 sort data structure.
	 */
    private void convertInteractiveGroupConditionSorting(Collection<InteractiveSortInfo.Entry> groupConditionSortObjects) throws Exception
    {
        // Group condition sorts need an acceptable sort control and a group target the manager
        // allows to be interactive; rejected entries are only logged.
        InteractiveSortManager isortManager = def.getInteractiveSortManager();
        for (final InteractiveSortInfo.Entry groupConditionSortObject : groupConditionSortObjects)
        {
            if( isortManager.canBeInteractiveSortControl( groupConditionSortObject.getSortControl() )
                &&  isortManager.canGroupBeInteractive( groupConditionSortObject.getSortTarget() ) )
            {
                ReportCommand command =
                    AddInteractiveGroupConditionSortCommand.CreateCommand(doc, groupConditionSortObject.getSortControl(), groupConditionSortObject.getSortTarget() );
                doc.performCommand(command);
            }
            else
            {
                logger.debug("Unsupported sort object: "+groupConditionSortObject.getSortControl()+ " on group "+ groupConditionSortObject.getSortTarget() );
            }
        }
    }

	/**
	 * Convert the interactive group summary sort objects found in the specified V12 sort data structure.
	 */
    private void convertInteractiveGroupSummarySorting(Collection<InteractiveSortInfo.Entry> groupSummarySortObjects) throws Exception
    {
        // Group summary sorts need an acceptable sort control and a summary sort field the manager
        // allows to be interactive; rejected entries are only logged.
        InteractiveSortManager isortManager = def.getInteractiveSortManager();
        for (final InteractiveSortInfo.Entry groupSummarySortObject : groupSummarySortObjects)
        {
            if( isortManager.canBeInteractiveSortControl( groupSummarySortObject.getSortControl() )
                &&  isortManager.canGroupSummarySortFieldBeInteractive( groupSummarySortObject.getSortTarget() ) )
            {
                ReportCommand command =
                    AddInteractiveGroupSummarySortCommand.CreateCommand(doc, groupSummarySortObject.getSortControl(), groupSummarySortObject.getSortTarget() );
                doc.performCommand(command);
            }
            else
            {
                logger.debug("Unsupported sort object: "+groupSummarySortObject.getSortControl()+ " on group summary sort "+ groupSummarySortObject.getSortTarget() );
            }
        }
    }

	// Convert interactive sort objects.
	private void convertInteractiveSorting() throws Exception
	{
		logger.debug("Converting interactive sorts started");

		// Record, group condition and group summary sorts are converted in that order, and only
		// when the V12 sort info reports that it has any sorts.
		InteractiveSortInfo interactiveSortInfo = def12.getInteractiveSortInfo();
		if(interactiveSortInfo.hasSorts())
		{
			convertInteractiveRecordSorting(interactiveSortInfo.getRecordSorts());
			convertInteractiveGroupConditionSorting(interactiveSortInfo.getGroupConditionSorts());
			convertInteractiveGroupSummarySorting(interactiveSortInfo.getGroupSummarySorts());
		}
			
		logger.debug("Converting interactive sorts finished");
	}
	
	private void convertXsltInfo()
	{
		// Without an export format list no XSLT info is set. Otherwise each format becomes an item
		// in list order, so the copied selected index still points at the same format.
		final ExportFormatList formatList = def12.getExportFormats();
		if( formatList != null )
		{
			final XsltInfo xsltInfo = new XsltInfo(false, null);
			for( ExportFormatList.ExportFormat fmt : formatList.getFormats() )
			{
				xsltInfo.addItem(new XsltInfo.XsltItem(
						fmt.getKey(), fmt.getCategory(), fmt.getDescription(),
						fmt.getExtension(), fmt.isHidden(), fmt.getSourceId() ));
			}
			xsltInfo.setDefaultExportSelection(formatList.getSelectedIndex());
			def.setXsltInfo(xsltInfo);
		}
	}
	
	private void convertRptrMetaInfo()
	{
		logger.debug("Converting rtpr meta info starting");
		
		// The raw reporter metadata is wrapped in a v13 RptrMetaInfo and applied through a
		// command; nothing happens when the V12 report has none.
		final ReporterMetaInfo v12Info = def12.getReporterMetaInfo();
		if( v12Info != null )
		{
			final RptrMetaInfo v13Info = new RptrMetaInfo(v12Info.getData());
			if(v13Info != null)
			{
				Command command = ChangeRptrMetaInfoCommand.createCommand(doc, v13Info);
				doc.performCommand(command);
			}
		}
		
		logger.debug("Converting rtpr meta info finished");
	}
	
	/**
	 * Convert database fields.
	 */
	private void convertDatabaseFields() throws Exception
	{
		logger.debug("Converting database fields started");

		// Keep track of all fields used in the report.
		IReportDefinition.SavingLoadingSupportInfo supportInfo = def.getSavingLoadingSupportInfo();

		// Fields are processed by index, and each field that is converted is registered as in use
		// for saving and loading.
		int count = fm12.getDatabaseFieldCount();
		for (int i = 0; i < count; i++)
		{
            BaseFieldDef oldField = fm12.getDatabaseField(i);
			
            // Skip fields from the hidden crystal table.
            String[] parts = StringUtil.split(oldField.getLongName(), ".", 2);
            // StringUtil.split is called with a limit of two. Only a two-part result whose first
            // part is CrystalHiddenTable causes the field to be skipped; such a field gets no v13
            // definition and is never marked in use.
            if (parts.length == 2)
            {
                if ("CrystalHiddenTable".equals(parts[0]))
                {
                    continue;
                }
            }
            
			// Inside this loop the local variable def shadows the field def, which holds the v13
			// report definition.
			FieldDefinition def = convertFieldDefinitionFwd(oldField);
			ValueType type = oldField.getFullValueType();
			// The V12 full value type takes precedence. If the converted field disagrees, its type
			// is overwritten and its byte size is reset from the type, unless GetSizeForValueType
			// returns zero or less, in which case the previous size is kept.
			if ( def.getFullValueType() != type)
			{
			    def.setFullValueType(type);
			    int size = Utils.GetSizeForValueType(type);
			    if (size > 0)
			    {
			        def.setNBytesInField(size);
			    }
			}
			supportInfo.addFieldInUse(def);			
		}
			
		logger.debug("Converting database fields finished");
	}
		
	// do not restore printer settings if it's a subreport
	private void convertPrinterSettings() throws Exception
	{
	    // Printer settings belong only to the root document, so subreports return before anything
	    // is read.
	    if (!doc.isRoot())
	    {
	        return;
	    }
	    
		logger.debug("Converting printer settings started");
		
		PrinterInfo settings = def12.getPrinterInfo();
		
		DevMode devMode = settings.getDevMode();
		PrinterSettings printerSettings = null;
		// Without V12 devMode data the printer is built with null settings; otherwise default
		// settings are loaded first and then overwritten from the V12 bytes.
		if ( devMode != null )
		{		
			printerSettings = PrinterSettings.GetDefaultSettings();
			printerSettings._image( devMode.getData());
		}
		
		Printer printer;
		
		// "DISPLAY" means no printer
		if (!"DISPLAY".equals(settings.getPrinterName()))
		{
			printer = Printer.GetPrinter( 
				settings.getDriverName(), settings.getPrinterName(), settings.getPortName(), printerSettings, false); 
		}
		else
		{
			printer = Printer.GetUnPrinter(printerSettings);
		}

		// The printer is applied through a command here, which is why
		// convertWebPaginationSettings, running later, can compare the V12 paper size against
		// def.getPrinter().
		Command cmd = ChangePrinterCommand.createCommand(doc, printer);
		doc.performCommand(cmd);
		logger.debug("Converting printer settings finished");
	}

	private void convertPageSettings() throws Exception
	{
		logger.debug("Converting page settings started");
		MarginInfo crystalMargins = def12.getMargins();
		Margins margins = null;
		// Missing or invalid V12 margins become the INVALID_MARGINS sentinel rather than zero
		// margins. The adjust-margins flag is passed in either case.
		if ( crystalMargins != null && crystalMargins.isValid() )
		{
			margins = new Margins( 
					crystalMargins.getLeft(),
					crystalMargins.getRight(),
					crystalMargins.getTop(),
					crystalMargins.getBottom() );
		}
		else
		{
			margins = Margins.INVALID_MARGINS;
		}
		
		Command cmd = SetPageMarginCommand.createCommand(doc, margins, def12.isAdjustMargins() );
		doc.performCommand(cmd);	
		logger.debug("Converting page settings finished");
	}

	
	/** Convert the operand fields of a SQL expression field to the already converted
	 *  database fields.
	 *  
	 * @param oldOperandFields the V12 operand fields
	 */
	private Set<DatabaseFieldDefinition> convertSQLExpressionOperandFields(
			Set<DatabaseFieldDef> oldOperandFields) 
	{
		// Each V12 operand is resolved through oldFieldToNewField, which only works after
		// convertDatabaseFields has run. The assertion also checks that the resolved field carries
		// the same name.
		Set <DatabaseFieldDefinition> newOperandFields = new HashSet<DatabaseFieldDefinition>();
		for( DatabaseFieldDef oldOperandField : oldOperandFields)
		{
			DatabaseFieldDefinition newOperandField = (DatabaseFieldDefinition)oldFieldToNewField.get(oldOperandField);
			assert (newOperandField != null) && newOperandField.getName().equals(oldOperandField.getName());

			newOperandFields.add(newOperandField);
		}
		return newOperandFields;
	}
	
	private void convertSQLExpressions() throws CrystalException
	{
		logger.debug("Converting SQL expression fields started");
		
		// Keep track of all SQLExpressionFields used in the report.
		IReportDefinition.SavingLoadingSupportInfo supportInfo = def.getSavingLoadingSupportInfo();

		int count = fm12.getSQLExpressionCount();
		for (int i = 0; i < count; i++)
		{
			// A failure while building the command produces a cannotConvertSQLExpressionField
			// message with the qualified name, and the field is skipped. A CancellationException
			// is rethrown so that the whole conversion stops.
			SQLExpressionDef oldField = fm12.getSQLExpression(i);

			NewSQLExpressionCommand cmd = null;
			try
			{
				ValueType type = oldField.getFullValueType();
                int size = oldField.getSize();
                Set<DatabaseFieldDefinition> operandFields =
                        convertSQLExpressionOperandFields(oldField.getOperandFields());

				cmd = NewSQLExpressionCommand.CreateCommand(doc, oldField.getName(), oldField.getExpressionText(), 
                        type, size, operandFields );
			}
			catch (Exception e)
			{	
				this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertSQLExpressionField",
				        qualifyObjectName(oldField.getName())));
				if ( e instanceof CancellationException)
				{
					throw (CancellationException)e;
				}
			}
			
			if (cmd != null)
			{
				doc.performCommand(cmd);
				
				// After the command runs, the new field is found by name, then mapped to its V12
				// field and marked as in use.
				SQLExpressionFieldDefinition newField = fm.findSQLExpressionFieldDef(oldField.getName());
				updateOldToNewFieldMap(newField, oldField);
				supportInfo.addFieldInUse(newField);
				
				// Create the operand fields for this new SQL expression field.
	            Set<DatabaseFieldDefinition> operandFields = new HashSet<DatabaseFieldDefinition>();
	            for (DatabaseFieldDef fld : oldField.getOperandFields())
	            {
	                operandFields.add((DatabaseFieldDefinition)oldFieldToNewField.get(fld));
	            }
	            newField.setOperandFields(operandFields);
			}
		}
			
		logger.debug("Converting SQL expression fields finished");
	}
	
	
    /**
     * Update the internal old field to new field map for the specified old and new field pair.
     * 
     * @param newField
     * @param oldField
     */
    void updateOldToNewFieldMap(FieldDefinition newField, BaseFieldDef oldField)
    {
        // Handle this frequent use-case.
        //
        if (newField == null && oldField == null)
        {
            return;
        }
     
        // Exactly one null side is a caller error and throws. A non-null pair replaces any earlier
        // mapping for the same V12 object, which is compared by identity.
        if ((newField == null && oldField != null) || (newField != null && oldField == null))
        {
            throw new CrystalIllegalArgumentException("JRC00004867");
        }
        
        oldFieldToNewField.put(oldField, newField); 
    }

	/**
	 * Convert the custom page size, printer dissociation and page margin formulas.
	 * 
	 * @throws Exception
	 */
	private void convertWebPaginationSettings() throws Exception
	{
		// With a custom page size the V12 size and paper size are applied and the dissociation
		// flag is copied. Margin formulas are converted only inside this branch.
		if( def12.isCustomPageSizeEnabled() )
		{
			PageSizeInfo pageSize = def12.getCustomPageSize();
			if (pageSize != null)
			{
				
                TwipSize twipSize = V12Primitives.convertTwipSizeFwd(pageSize);
				
				Command cmd = SetCustomPageSizeCommand.CreateCommand(doc, twipSize, def12.getPaperSize());
				doc.performCommand( cmd );
				Command cmd2 = SetDissociateWithPrinter.CreateCommand(doc, def12.isDissociatedFromPrinter());
				doc.performCommand( cmd2 );
			}
			
			if( !def12.getMarginFormulas().isEmpty() )
			{
			    FormulaFieldDef crFormula = def12.getMarginFormulas().getLeftFormula();
				updateOneMarginFormula(FormulaType.leftMarginFormula, crFormula);
				crFormula = def12.getMarginFormulas().getTopFormula();
				updateOneMarginFormula(FormulaType.topMarginFormula, crFormula);
				crFormula = def12.getMarginFormulas().getRightFormula();
				updateOneMarginFormula(FormulaType.rightMarginFormula, crFormula);
				crFormula = def12.getMarginFormulas().getBottomFormula();
				updateOneMarginFormula(FormulaType.bottomMarginFormula, crFormula);				
			}		
		}
		// A report still tied to its printer in V12 gets its page size fixed from the V12 printer
		// info and is then dissociated. So whenever V12 was not dissociated, the v13 report ends
		// up dissociated.
		if( !def12.isDissociatedFromPrinter() )
		{
			PrinterInfo pI = def12.getPrinterInfo();
			Printer printer = def.getPrinter();
			boolean isCustomized = false;
			// positive paper dimensions that differ from the printer's mean a custom page size
			if (pI.getPaperWidth() > 0 && pI.getPaperLength() > 0)
			{
				// Example: V12 paper 12240 x 15840 against a printer reporting 12240 x 15840 keeps
				// the printer's paper size. A mismatch in either dimension, with both V12 values
				// positive, selects the custom code instead.
				if( pI.getPaperWidth() != printer.getPaperWidth() || pI.getPaperLength() != printer.getPaperLength() )
				{
					isCustomized = true;
				}
			}
			TwipSize twipSize = V12Primitives.convertTwipSizeFwd(pI.getPageSize());
			
			// Determine the paperSize
			int paperSize = 0;
			// 256 marks a custom page size.
			if( isCustomized )
			{
				paperSize = 256;
			}
			else
			{
				paperSize = printer.getPaperSize();
			}
				
			Command cmd = SetCustomPageSizeCommand.CreateCommand(doc, twipSize, paperSize);
			doc.performCommand( cmd );
				Command cmd2 = SetDissociateWithPrinter.CreateCommand(doc, true);
				doc.performCommand( cmd2 );
		}
	}

	/** Convert one page margin formula.
	 * 
	 * @param formulaType
	 * @param v12Formula
	 */
	private void updateOneMarginFormula(FormulaType formulaType, FormulaFieldDef v12Formula)
	{
		// Nothing to update without a formula.
		if(v12Formula == null)
		{
			return;
		}
        UpdateMarginFormulaCommand.UpdateFormulaInfo newMarginFormula = new UpdateMarginFormulaCommand.UpdateFormulaInfo(v12Formula.getText(), V12Primitives.convertSyntaxFwd(v12Formula.getSyntax()),V12Primitives.convertNullTreatmentFwd(v12Formula.getNullTreatment()));
        ReportCommand cmd = UpdateMarginFormulaCommand.CreateCommand(doc, newMarginFormula, formulaType);  
        doc.performCommand(cmd);
		// The V12 formula is mapped to the v13 margin formula only if it is not mapped yet, so any
		// earlier mapping for the same V12 object is kept.
		if ( !oldFieldToNewField.containsKey(v12Formula))
		{
            updateOldToNewFieldMap( doc.getReportDefinition().getMarginFormulas().getMarginFormula(formulaType), v12Formula);
		}
	}

	private void convertFormulas() throws CrystalException
	{
		logger.debug("Converting formulas started");
		
		// Property-sheet formulas are excluded from both the count and the indexed access. The
		// same two flags must be passed to both calls so that the indexes agree.
		boolean ignorePropertySheetFormulas = true;
		boolean formulasOnly = false;
		int count = fm12.getFormulaCount(ignorePropertySheetFormulas, formulasOnly);
		for (int i = 0; i < count; i++)
		{
			FormulaFieldDef subField = fm12.getFormula(i, ignorePropertySheetFormulas, formulasOnly);	
			
			ReportCommand cmd = null;
			try
			{
                cmd = NewFormulaCommand.CreateCommand(
						doc, 
						subField.getName(), 
						subField.getText(), 
						V12Primitives.convertSyntaxFwd(subField.getSyntax()), 
						V12Primitives.convertNullTreatmentFwd(subField.getNullTreatment()),
						subField.getFormulaKind());
			}
			catch (Exception e)
			{	
				// A failure to build the command adds a cannotConvertFormula message and skips the
				// formula; a cancellation is rethrown.
				this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertFormula",
				        qualifyObjectName(subField.getName())));
				if ( e instanceof CancellationException)
				{
					throw (CancellationException)e;
				}
			}
			
			if (cmd != null)
			{
				doc.performCommand(cmd);
				// The created formula is looked up by name so that its heading text can be copied
				// and the mapping recorded.
				FormulaFieldDefinition newField = fm.findFormulaFieldDef(subField.getName());
				// set up the heading text for the new formula.
				newField.setHeadingText(subField.getHeadingText());
				updateOldToNewFieldMap(newField, subField);
			}
		}
		
		logger.debug("Converting formulas finished");
	}
	
	// Convert the summaries of the standalone kind.
	//
	private void convertSummaries()
	{
		logger.debug("Converting summaries started");
		
		int count = fm12.getSummaryCount();
		for (int i = 0; i < count; i++)
		{
			SummaryValue sv = fm12.getSummary(i);
			// Only STANDALONE summaries get a v13 field in this step; summaries of other kinds are
			// not converted here.
			if (sv.getKind() == SummaryValue.Kind.STANDALONE)
			{
                updateOldToNewFieldMap(
                        V12Primitives.convertSummaryFieldDefinitionFwd(sv, fm), sv);
			}
		}
		
		logger.debug("Converting summaries finished");
	}

	private void convertParameters() throws Exception
	{
		logger.debug("Converting parameters started");

		int count = fm12.getParameterCount();
		for (int i = 0; i < count; i++)
		{
			ParameterFieldDef oldParameter = fm12.getParameter(i);
			// The property bag is refreshed first because convertPrompt, makeLOVDefinition,
			// makeParameterGroupDefinition and the two settings at the end of the loop all read
			// this parameter's saved metadata through getAuroraPromptProperty.
			IPrompt prompt = oldParameter.getPrompt();
			updateAuroraPromptPropertyBag(prompt);

            if (logger.isDebugEnabled())
            {
                logger.debug("Converting parameter: "+oldParameter.getName());            
            }
			// The parameter is mapped right after it is created, before its prompt, LOV and group
			// are set.
			ParameterFieldDefinition newParameter = def.addNewParameter(oldParameter.getName(), oldParameter.getSortingFieldKey(), oldParameter.isHidden());
			updateOldToNewFieldMap(newParameter, oldParameter);
			newParameter.setID(oldParameter.getVersion());
			newParameter.setPrompt(convertPrompt(prompt));
			// The LOV is built as first level when the new parameter's base value type is member.
			newParameter.setLOV(makeLOVDefinition(prompt, oldParameter
					.getLovNetwork().getLOVDataSource(), (newParameter
					.getBaseValueType() == ValueType.member)));
			makeParameterGroupDefinition(oldParameter, newParameter);
			newParameter.setShowOnViewerPanel(V12Primitives
					.convertShowOnViewerPanelType(oldParameter.getViewerMode()));
			newParameter.setBrowseFieldName(oldParameter.getFieldId());
            newParameter.setVendorType(V12Primitives
					.convertParameterVendorType(oldParameter.getVendorType()));
			// Defaults used when the bag lacks the key: prompt to users is true, and the
			// initial-values function text is null.
			newParameter.setPromptToUsers(getAuroraPromptProperty(
					"promptToUsers_PromptMetadataPropertyKey", Boolean.TRUE)
					.booleanValue());			
			newParameter
					.setInitialValuesFunctionText((String) getAuroraPromptProperty(
							"initialValuesFunctionText_PromptMetadataPropertyKey",
							(String) null));

		}
        // The order matters. Filling cascading groups may create extra parameters, dependency
        // links then need every parameter and its remapped prompt UUIDs, and group ordering needs
        // the final list of groups.
        populateCascadingParameterGroups();
        updateParameterDependencies();
        updateParameterGroupOrder();
		logger.debug("Converting parameters finished");
	}
    
    private void updateParameterDependencies()
    {
        // Prerequisite UUIDs are rewritten through getUniquePromptUUID only when some prompt
        // received a new UUID; UUIDs without a replacement stay as they are.
        for (ParameterFieldDefinition parameter : fm.getParameters())
        {
            if (!oldToNewPromptUUIDMap.isEmpty())
            {
                IPromptInternal prompt = parameter.getPromptInternal();
                Set<UUID> uuids = new HashSet<UUID>();
                for (UUID uuid : (Set<UUID>) (Set) prompt.getDirectPrerequisitePromptUUIDs())
                {
                    uuids.add(getUniquePromptUUID(uuid));
                }
                prompt.setDirectPrerequisitePromptUUIDs(uuids);
            }

            // Each direct prerequisite gets this parameter as a dependent; the isDependent check
            // prevents adding it twice.
            for (ParameterFieldDefinition directPrereq : parameter.getDirectPrerequisites())
            {
                if (!directPrereq.isDependent(parameter))
                {
                    directPrereq.addDependent(parameter);
                }
            }
        }
    }
    
    private void updateParameterGroupOrder()
    {
        List<ParameterGroupDefinition> defs = pm.getParameterGroupDefinitions();
        int nGroups = defs.size();
        
        // Default order
        if (paramGroupIndexToUUIDMap.size() == 0)
        {
            return;
        }
        
        // Example with three groups A, B and C and saved indexes {0: A, 2: C}: the loop collects A
        // and then C, B has no index and is appended, giving A, C, B. Indexes at or beyond the
        // group count are never looked up.
        List<UUID> ids = new ArrayList<UUID>(nGroups);
        
        for (int i = 0; i < nGroups; i++)
        {
            Integer idx = Integer.valueOf(i);
            UUID id = paramGroupIndexToUUIDMap.get(idx);
            if (id != null)
            {
                ids.add(id);
            }
        }
        
        // Some groups may not have indices, so add them to the end of the list
        if (ids.size() < nGroups)
        {
            for (ParameterGroupDefinition pgd : defs)
            {
                UUID id = pgd.getUUID();
                if (!ids.contains(id))
                {
                    ids.add(id);
                }
            }
        }
        
        assert (ids.size() == nGroups) : "ParameterGroupOrder is incorrect";
        pm.setParameterGroupDefinitionOrder(ids);		
    }
    
    private void updateAuroraPromptPropertyBag(IPrompt prompt) throws Exception
    {
    	// The bag is reset to an empty one first, so a prompt without the serialized property gets
    	// defaults from getAuroraPromptProperty rather than the previous parameter's values.
    	auroraPromptPropertyBag = new PropertyBag();
    	String serializeObjectString = prompt.getMetadataProperty("auroraPropertyBag__PromptMetadataPropertyKey");
    	if(serializeObjectString == null)
    	{
    		return;
    	}
    	auroraPromptPropertyBag = (PropertyBag)PromptingUtils.createObjectFromSerializedObjectString(serializeObjectString);
    }
    
    private <T>T getAuroraPromptProperty(String key, T defaultValue)
    {
    	// Returns the stored object cast unchecked to the caller's type, or the default when the
    	// key is missing. A stored value of another type fails only where the caller uses it.
    	Object obj = auroraPromptPropertyBag.get(key);
    	if (obj == null)
    	{
    		return defaultValue;
    	}
    	return (T)obj;
    }
    
    private IPromptInternal convertPrompt(IPrompt oldPrompt)
	{
		// A fresh prompt is built and its flags are copied one by one. Several settings prefer
		// values from the property bag over the V12 prompt.
		IPromptInternal newPrompt = CRPromptFactory.makePrompt();

		PromptValueType valueType = V12Primitives
		.convertPromptValueTypeFwd(oldPrompt.getValueType());

        UUID promptUUID = oldPrompt.getUUID();
        // A collision is detected against parameters already registered in the v13 prompt manager.
        // The remapping is recorded so that getUniquePromptUUID can translate references made with
        // the old UUID.
        if ( pm.getParameterFieldDefinition(promptUUID) != null)
        {
            // The UUID is already taken; give this prompt a fresh one.
            promptUUID = UUID.randomUUID();
            oldToNewPromptUUIDMap.put(oldPrompt.getUUID(), promptUUID);
        }
		newPrompt.setUUID(promptUUID);

		newPrompt.setPromptText(oldPrompt.getDefaultPromptText());
		newPrompt.setValueType(valueType);
		// allowNoValues is the inverse of the V12 valueRequired flag.
		newPrompt.setAllowNoValues(!oldPrompt.getValueRequired());
		newPrompt.setAllowNullValues(oldPrompt.getNullable());
		newPrompt.setAllowMultipleValues(oldPrompt.getAllowMultipleValues());
		newPrompt.setAllowDiscreteValues(oldPrompt.getAllowDiscreteValue());
		newPrompt.setAllowRangeValues(oldPrompt.getAllowRangeValue());
		newPrompt.setAllowCustomValues(oldPrompt.getAllowCustomValue());
		newPrompt
				.setAllowHierarchyValues((Boolean) getAuroraPromptProperty(
						"allowHierarchyValues_PromptMetadataPropertyKey", 
						Boolean.FALSE));
		// For a string prompt, min and max are converted with the number type instead of string;
		// every other type uses the prompt's own value type.
		PromptValueType discreteValueType = (valueType == PromptValueType.string) ? PromptValueType.number
				: valueType;
		newPrompt.setMin(ValueConverter.getDiscretePromptValue(
				discreteValueType, oldPrompt.getMin()));
		newPrompt.setMax(ValueConverter.getDiscretePromptValue(
				discreteValueType, oldPrompt.getMax()));
		newPrompt.setEditMask(oldPrompt.getEditMask());
		newPrompt.setIsPassword(oldPrompt.getIsPassword());
		newPrompt.setReadOnly(((Boolean)getAuroraPromptProperty(
				"readOnly_PromptMetadataPropertyKey",
				Boolean.FALSE)).booleanValue());
		newPrompt.setIsMember(((Boolean)getAuroraPromptProperty(
				"isMember_PromptMetadataPropertyKey",
				Boolean.FALSE)).booleanValue());
		newPrompt
				.setPersonalizationStatus(IPromptInfo.PersonalizationStatus
						.valueOf((String) getAuroraPromptProperty(
								"personalizationStatus_PromptMetadataPropertyKey",
								IPromptInfo.PersonalizationStatus.notSupported
										.toString())));		
		
		// A saved constantInitialValues entry takes precedence. The conversion of the V12 defaults
		// is still computed, as the fallback argument.
		newPrompt
				.setConstantInitialValues(getAuroraPromptProperty(
						"constantInitialValues_PromptMetadataPropertyKey",
						convertValues(valueType, oldPrompt.getDefaultValues())));
		// add keep last value
		newPrompt
				.setKeepLastValueSelected(((Boolean) getAuroraPromptProperty(
						"keepLastValueSelected_PromptMetadataPropertyKey",
						Boolean.TRUE)).booleanValue());

        // save direct prerequisite UUIDs
		List<String> metadata = getAuroraPromptProperty(
				"directPrerequisitePromptUUIDs_PromptMetadataPropertyKey",
				(List<String>)null);     
        // Without saved prerequisite strings, the V12 required prompt IDs are used as the
        // prerequisite UUIDs. Otherwise each saved string is parsed with UUID.fromString, which
        // throws on a malformed value.
        if (metadata == null) {
            newPrompt.setDirectPrerequisitePromptUUIDs(new HashSet<UUID>(oldPrompt.getRequiredPromptCUIDs()));   
        } else {
            Set<UUID> uuids = new HashSet<UUID>();
            for (String val : metadata)
            {
                uuids.add(UUID.fromString(val));
            }
            newPrompt.setDirectPrerequisitePromptUUIDs(uuids); 
        }

		//save current value
		newPrompt.setCurrentValues(convertValues( valueType, oldPrompt.getValues() ));
		
		return newPrompt;

	}
    
    private UUID getUniquePromptUUID(UUID promptUUID)
    {
        // Returns the replacement UUID when one was assigned, and otherwise the given UUID
        // unchanged.
        UUID uuid = oldToNewPromptUUIDMap.get(promptUUID);

        return (uuid == null) ? promptUUID : uuid;
    }
	
	private IPromptValue.IPromptValueList convertValues(PromptValueType valueType,
			IValues oldValues) {
		// Null input yields an empty list. Null entries and values that are neither discrete nor
		// range are skipped, so the result can be shorter than the input.
		IPromptValue.IPromptValueList newValues = new PromptValueList();
		if (oldValues == null) {
			return newValues;
		}
		for (IValue oldValue : oldValues) {
			if (oldValue == null) {
				continue;
			}
			IPromptValue newValue;
			if (oldValue instanceof IDiscreteValue) {
				newValue = convertDiscreteValue(valueType,
						(IDiscreteValue) oldValue);
			} else if (oldValue instanceof IRangeValue) {
				newValue = convertRangeValue(valueType, (IRangeValue) oldValue);
			} else {
				continue;
			}
			newValues.add(newValue);
		}
		return newValues;
	}
	
	private IPromptValue convertRangeValue(PromptValueType valueType,
			IRangeValue value) {
		if (value == null) {
			return null;
		}
		// A null-valued range becomes the shared NULL prompt value rather than a range.
		if (value.getIsNull()) {
			return CRPromptValue.NULL;
		}
		// A noBound side becomes a null endpoint, and the inclusive flags follow the bound types.
		// Example: lower inclusive 10 and upper exclusive 20 give a range with 10 included and 20
		// excluded. An unbounded lower side gives a null start with lowerIncl false.
		FormulaValue start = value.getLowerBoundType().equals(
				RangeValueBoundType.noBound) ? null : ValueConverter
				.getNonMemberFormulaValue(valueType, value.getLowerBound());
		FormulaValue end = value.getUpperBoundType().equals(
				RangeValueBoundType.noBound) ? null : ValueConverter
				.getNonMemberFormulaValue(valueType, value.getUpperBound());
		boolean lowerIncl = value.getLowerBoundType().equals(
				RangeValueBoundType.inclusive);
		boolean upperIncl = value.getUpperBoundType().equals(
				RangeValueBoundType.inclusive);
		return CRPromptValue.fromFormulaValue(RangeValue.fromStartAndEndValues(
				start, end, lowerIncl, upperIncl));
	}
	
	private static IPromptValue convertDiscreteValue(PromptValueType valueType,
			IDiscreteValue value) {
		if (value == null) {
			return null;
		}
		if (value.getIsNull()) {
			return CRPromptValue.NULL;
		}
		// Non-null discrete values are converted with the prompt's value type.
		return ValueConverter.getDiscretePromptValue(valueType, value
				.getValue());
	}
	
	private CRLOVFactory.LOVDefinition makeLOVDefinition(IPrompt oldPrompt,
			ILOVDataSource lovds, boolean firstLevel) {
		// Selection order: saved LOV info in the property bag wins. With no data source, the pick
		// list becomes a static LOV. A data source with an enterprise URI gives an empty LOV, and
		// any other source builds a dynamic LOV.
		ILOVInfo oldInfo = (ILOVInfo) getAuroraPromptProperty(
				"lovInfo_PromptMetadataPropertyKey", null);
		if (oldInfo != null) {
			return CRLOVFactory.makeLOVDefinition(oldInfo);
		}
		if (lovds == null) {
			return makeStaticLOVDefinition(oldPrompt);
		}
		if (LOVUtil.isEnterpriseURI(lovds.getEnterpriseURI())) {
			return makeEnterpriseLOVDefinition(oldPrompt, lovds);
		} else {
			return makeDynamicLOVDefinition(oldPrompt, lovds, firstLevel);
		}
	}

	private CRLOVFactory.LOVDefinition makeStaticLOVDefinition(IPrompt oldPrompt) {
		IPromptPickList oldList = oldPrompt.getPickList();
		List<ILOVInfo.IColumn> newColumns = makeStaticLOVColumns(oldPrompt);
		// A missing LOV UUID is replaced by a random one, so the static LOV always has an ID.
		UUID uuid = oldPrompt.getLOVUUID();
		if (uuid == null)
		{
			uuid = UUID.randomUUID();
		}
		CRLOVFactory.LOVDefinition lov = CRLOVFactory.makeLOVDefinition(LOVInfoFactory
				.makeStaticLOVInfo(uuid, newColumns, makeSorts(oldList)),
				makeStaticLOVRows(newColumns, oldList));
		return lov;
	}

	private List<List<FormulaValue>> makeStaticLOVRows(
			List<ILOVInfo.IColumn> newColumns, IPromptPickList oldList) {
		// Rows are converted by position against the new columns. A null row, or one whose size
		// differs from the column count, is skipped, with an assertion in the second case. Each
		// value is converted with the value type of its column.
		List<List<FormulaValue>> newPickList = new ArrayList<List<FormulaValue>>();
		if (oldList != null) {
			for (int i = 0; i < oldList.getRowCount(); i++) {
				IValues oldRow = oldList.getRow(i);
				if (oldRow == null) {
					continue;
				}
				if (oldRow.size() != newColumns.size()) {
					assert false : "row size is different than the number of columns in PickList";
					continue;
				}
	
				List<FormulaValue> newRow = new ArrayList<FormulaValue>();
				int index = 0;
				for (IValue oldValue : oldRow) {
					FormulaValue formVal = getFormulaValue(newColumns.get(
							index++).getValueType(), (IDiscreteValue) oldValue);
					newRow.add(formVal);
				}
				newPickList.add(newRow);
			}
		}
		return newPickList;
	}

	private static FormulaValue getFormulaValue(PromptValueType pvt,
			IDiscreteValue oldValue) {
		// A null cell stays null in the row.
		return oldValue == null ? null : ValueConverter
				.getNonMemberFormulaValue(pvt, oldValue.getValue());
	}

	private List<ILOVInfo.IColumn> makeStaticLOVColumns(IPrompt oldPrompt) 
	{
		IPromptPickList oldList = oldPrompt.getPickList();
		List<ILOVInfo.IColumn> newColumns = new ArrayList<ILOVInfo.IColumn>();
		// Without a pick list the prompt gets no columns. Null columns are skipped, but the loop
		// index still selects the value type, so column 0 takes the prompt type, column 1 is a
		// string, and a third column makes getValueTypeForColumn throw.
		if (oldList == null) {
			return newColumns;
		}
		for (int i = 0; i < oldList.getColumnCount(); i++) {
			IPromptPickListColumn oldColumn = oldList.getColumn(i);
			if (oldColumn == null) {
				continue;
			}
			
			// Every static column gets a new random UUID; the last flag passed is false for all of
			// them.
			ILOVInfo.IColumn newColumn = LOVInfoFactory.makeColumn(UUID.randomUUID(),
							oldColumn.getName(),
							getValueTypeForColumn(oldPrompt, i), oldColumn
									.getVisible(), false);
			newColumns.add(newColumn);
		}
		return newColumns;
	}

	// Pick list columns carry no value type: column 0 takes the prompt's
	// value type, column 1 is a string.
	private static PromptValueType getValueTypeForColumn(IPrompt prompt,
			int columnIndex) 
	{
		switch (columnIndex)
		{
			case 0:
				return V12Primitives.convertPromptValueTypeFwd(prompt
						.getValueType());
				
			case 1:
				return PromptValueType.string;
		}
		throw new IllegalStateException("Illegal column index: " + columnIndex);
	}

	private CRLOVFactory.LOVDefinition makeEnterpriseLOVDefinition(IPrompt oldPrompt,
			ILOVDataSource lovds) {
		// An enterprise data source yields an empty LOV that carries only the prompt's LOV UUID
		// and its converted value type.
		return CRLOVFactory.makeEmptyLOVDefinition(oldPrompt.getLOVUUID(),
				V12Primitives.convertPromptValueTypeFwd(oldPrompt.getValueType()));
	}

	private CRLOVFactory.LOVDefinition makeDynamicLOVDefinition(IPrompt oldPrompt,
			ILOVDataSource lovds, boolean firstLevel) {
		// If the data source has no LOV object with the prompt's LOV UUID, an empty LOV is
		// returned after an assertion.
		ILOVObject lovo = getLOVObject(lovds, oldPrompt.getLOVUUID());
		if (lovo == null) {
			assert false : "Could not find lov object in lov datasource";
			return CRLOVFactory.makeEmptyLOVDefinition(oldPrompt.getLOVUUID(),
					V12Primitives.convertPromptValueTypeFwd(oldPrompt.getValueType()));
		}
		IPromptPickList oldList = oldPrompt.getPickList();
		assert (oldList != null && (oldList.getUniqueColumnCount() == getFields(
				oldPrompt, lovo).size() || oldList.getColumnCount() == getFields(
				oldPrompt, lovo).size())) : "Number of columns in Picklist does not match LOVObject";
		// The optional filter formula text comes from the property bag and is null when absent.
		String filter = (String) getAuroraPromptProperty(
				"lovFilterFormulaText_PromptMetadataPropertyKey",
				null);
		CRLOVFactory.LOVDefinition lov = CRLOVFactory.makeLOVDefinition(LOVInfoFactory
				.makeDynamicLOVInfo(oldPrompt.getLOVUUID(),
						makeDynamicLOVFieldColumns(oldPrompt, lovo, oldList,
								firstLevel), makeSorts(oldList), filter));
		return lov;
	}

	private static List<ILOVField> getFields(IPrompt oldPrompt, ILOVObject lovo) {
		List<ILOVField> fields = new ArrayList<ILOVField>();
		// The value field comes first, and its value type is overwritten, on the V12 field object
		// itself, with the prompt's value type. Sibling fields follow in their stored order.
		ILOVField valueField = lovo.getField();
		// reset the real value type of the value field
		valueField.putValueType(oldPrompt.getValueType());
		fields.add(valueField);
		ClonableList sibs = lovo.getSiblingFields();
		if (sibs != null) {
			fields.addAll(sibs);
		}
		return fields;
	}

	private static ILOVObject getLOVObject(ILOVDataSource lovds, UUID uuid) {
		// Linear search by CUID; the first match wins and null means no match.
		for (ILOVObject lovo : lovds.getLOVObjects()) {
			if (lovo.getCUID().equals(uuid)) {
				return lovo;
			}
		}
		return null;
	}

	private List<ILOVInfo.IDBFieldColumn> makeDynamicLOVFieldColumns(IPrompt oldPrompt,
			ILOVObject lovo, IPromptPickList oldList, boolean firstLevel) 
	{
		// Columns follow the order from getFields. The visibility of column i comes from pick-list
		// column i, and only the first column of a first-level LOV is marked as the ID level.
		List<ILOVInfo.IDBFieldColumn> dbFieldColumns = new ArrayList<ILOVInfo.IDBFieldColumn>();
		List<ILOVField> fields = getFields(oldPrompt, lovo);
		int index = 0;
		for (ILOVField field : fields)
		{
			ILOVInfo.IDBFieldColumn dbFieldColumn = makeDBFieldColumn(field,
						isVisible(oldList, index), firstLevel && index == 0);
			dbFieldColumns.add(dbFieldColumn);
			index++;
		}

		return dbFieldColumns;
	}

	private boolean isVisible(IPromptPickList oldList, int index) {
		// A column counts as visible when there is no pick list or when the pick list has no
		// column at that index.
		return (oldList == null || index >= oldList.getColumnCount()) 
				|| oldList.getColumn(index).getVisible();
	}

	private ILOVInfo.IDBFieldColumn makeDBFieldColumn(ILOVField oldField,
			boolean visible, boolean idLevelTob) 
	{
		return LOVInfoFactory.makeDBFieldColumn(UUID.randomUUID(), 
				oldField.getDescription(),
				V12Primitives.convertPromptValueTypeFwd(oldField.getValueType()), visible,
				false, oldField.getQualifier(), oldField.getName(), oldField
						.getLength(), oldField.getAttributes(), idLevelTob);
	}

	private List<ILOVInfo.ISort> makeSorts(IPromptPickList oldList) {
		List<ILOVInfo.ISort> sorts = new ArrayList<ILOVInfo.ISort>();
		// With a pick list, the first sort always uses its sorting index and type. Saved extra
		// sorts are appended only when there are fewer of them than the pick list has columns.
		// Example: with 3 columns, 2 extra sorts are appended, but 3 extra sorts are ignored.
		if (oldList != null) {
			sorts.add(LOVInfoFactory.makeSort(oldList.getSortingIndex(),
					V12Primitives.getSortOrder(oldList.getSortingType())));
			List<ILOVInfo.ISort> extraSorts = (List<ILOVInfo.ISort>) getAuroraPromptProperty(
					"extraLOVSorts_PromptMetadataPropertyKey",
					(List<ILOVInfo.ISort>) null);
			if (extraSorts != null && extraSorts.size() < oldList.getColumnCount())
			{
				sorts.addAll(extraSorts);
			}
		}
		return sorts;
	}
	
    private void makeParameterGroupDefinition(ParameterFieldDef oldParameter, ParameterFieldDefinition newParameter)
    {
        ILOVNetwork oldNetwork = oldParameter.getLovNetwork();
        // A missing network counts as zero prompts. Such a parameter joins no group, and the
        // assertion reports it when assertions are enabled.
        int numPrompts = oldNetwork == null ? 0 : oldNetwork.getNumPrompts();
        if (numPrompts == 0)
        {
            assert false : "LOVNetwork is empty";
        }
        else
        {
            UUID id = oldNetwork.getID();
            String uuidString = (String) getAuroraPromptProperty(
                    "parameterGroupUUID_PromptMetadataPropertyKey", (String)null);
            // The group UUID is the saved parameterGroupUUID when present, and otherwise the LOV
            // network ID, so parameters sharing a network share a group.
            UUID groupUUID = (uuidString != null) ? UUID.fromString(uuidString)
				: id;
			Integer integ = (Integer) getAuroraPromptProperty(
					"parameterGroupIndex_PromptMetadataPropertyKey", (Integer)null);
			if(integ != null)
			{
                paramGroupIndexToUUIDMap.put(integ,groupUUID);
			}
			
            String name = oldNetwork.getName();
            if (name == null)
            {
                name = "";     
            }
            
            String desc = oldNetwork.getDescription();
            // A null or empty description falls back to the name, which itself falls back to the
            // empty string.
            if (desc == null || desc.length() == 0)
            {
                desc = name;
            }
            
            // Default parameter group.
            if ((numPrompts == 1)
					|| PromptingUtils.isStatic(newParameter.getLOVInfo()))
            {
                // A network with one prompt, or a parameter with a static LOV, joins a default
                // group created on first use, and the parameter is added right away.
                ParameterGroupDefinition pgd = defaultParameterGroupMap.get(groupUUID);
                if (pgd == null)
                {
                    pgd = ParameterGroupDefinition.makeDefaultParameterGroupDefinition(groupUUID, name, desc, def);
                    defaultParameterGroupMap.put(groupUUID, pgd);
                }
                pgd.add(newParameter);
            }
            
            // Cascading parameter group; its parameters are added later.
            else
            {
                // Only the first parameter of a cascading group creates the group and records its
                // network ID. The parameters are not added here; populateCascadingParameterGroups
                // adds them later in prompt order.
                ParameterGroupDefinition pgd = (ParameterGroupDefinition) cascadingParameterGroupMap.get(groupUUID);
                if (pgd == null)
                {        
                    pgd = ParameterGroupDefinition.makeCascadingParameterGroupDefinition(groupUUID, name, desc, def);
                    cascadingParameterGroupMap.put(groupUUID, pgd);
                    cascadingParamGroupUUIDtoLOVNetworkUUIDMap.put(groupUUID, id);
                }
            }
        }
    }
    
    private void populateCascadingParameterGroups()
    {
        for ( ParameterGroupDefinition pgdef : cascadingParameterGroupMap.values())
        {
            // The network is found by the ID stored when the group was created, and its
            // hierarchical prompts determine the group members in prompt order.
            UUID id = cascadingParamGroupUUIDtoLOVNetworkUUIDMap.get(pgdef.getUUID());
         
            ILOVNetwork oldNetwork = (ILOVNetwork)pm12.findLOVNetwork(id);

            List<ParameterFieldDefinition> parameters = new ArrayList<ParameterFieldDefinition>();
            try
            {
                parameters = getParametersFromPrompts(oldNetwork.getHierarchicalPrompts());
            }
            catch (PromptingException e)
            {
                logger.error("Could not read the hierarchical prompts of LOV network " + id, e);
            }
            
            // A PromptingException leaves the list empty, so the group is removed below like any
            // other group with fewer than two parameters.
            if (parameters.size() >= 2)
            {
                for (ParameterFieldDefinition pdef : parameters)
                {
                    pgdef.add(pdef);
                }
            }
            // A cascading parameter group needs 2 or more parameters.
            else
            {
                assert false : "Cascading Parameter Group has less than two parameters";
                // Remove this invalid group from the parameter group definitions.
                pm.removeParameterGroupDefinition(pgdef);
            }
        }
    }   
    
    private List<ParameterFieldDefinition> getParametersFromPrompts(List<IPrompt> oldPrompts)
    {
        List<ParameterFieldDefinition> list = new ArrayList<ParameterFieldDefinition>();
        if(oldPrompts == null || oldPrompts.isEmpty())
        {
            return list;
        }
       
        // The parameter of the last prompt in the LOVNetwork names the parameters made for the others.
        ParameterFieldDefinition prereqParam = pm.getParameterFieldDefinition(getUniquePromptUUID(oldPrompts
                    .get(oldPrompts.size() - 1).getUUID()));
        // Without a parameter for the last prompt, the list stays empty, which makes the caller
        // drop the group.
        if(prereqParam == null)
        {
            assert false : "Could not find parameter for the last prompt in a LOVNetwork";
            return list;
        }
        
        for(IPrompt oldPrompt: oldPrompts)
        {
            // Each prompt uses the existing parameter found by its possibly remapped UUID. A
            // prompt without one gets a new parameter named after the last prompt's parameter.
            ParameterFieldDefinition nextParam = pm.getParameterFieldDefinition(getUniquePromptUUID(oldPrompt
                    .getUUID()));
            if(nextParam == null)
            {
                nextParam = makeParameterForPrompt(oldPrompt,prereqParam);
            }
            list.add(nextParam);
        }

        return list;
    }
    
    private static String makeNewParameterName(String prevName, String promptName)
    {
		// Replaces the text from the last hyphen onward. Example: prevName "Country - City" and
		// prompt "Region": the hyphen is at index 8, so the result is "Country " + "- " + "Region"
		// = "Country - Region". Without a hyphen, "Country" gives "Country- Region".
		int index = prevName.lastIndexOf("-");
		if (index == -1)
		{
			index = prevName.length();
		}
		String newName = prevName.substring(0, index) + "- " + promptName;
		return newName;
    }
    
    private ParameterFieldDefinition makeParameterForPrompt(
			IPrompt prompt, ParameterFieldDefinition prereqParam) 
	{
        String name = makeNewParameterName(prereqParam.getName(), prompt.getName());
        String originalName = makeNewParameterName(prereqParam.getOriginalName(), prompt.getName());

		// If the name is taken, append an increasing number until it is not.
        ParameterFieldDefinition dupParameter = fm.findParameterFieldDef(name);
        if( dupParameter != null )
        {
    		// Example: if "Country - Region" and "Country - Region 1" both exist, the loop stops
    		// at 2 and the name becomes "Country - Region 2". Only the display name is made
    		// unique; the original name is not.
    		int index = 1;
        	while( fm.findParameterFieldDef( name + " " + index ) != null )
        	{
        		index++;
        	}
            name = name + " " + index;
        }

        // The LOV data source comes from the V12 parameter that has the same name as the last
        // prompt's parameter.
        ParameterFieldDef vf = fm12.findParameter(prereqParam.getName());
        ILOVDataSource lovds = vf.getLovNetwork().getLOVDataSource();
        
        // The new parameter is not hidden, copies the viewer-panel setting of that parameter, and
        // gets an LOV built as not first level.
        ParameterFieldDefinition newParam = def.addNewParameter(name, originalName, false);
		newParam.setPrompt(convertPrompt(prompt));
		newParam.setLOV(makeLOVDefinition(prompt, lovds, false));
		newParam.setShowOnViewerPanel(prereqParam.getShowOnViewerPanel());
        return newParam;
    }
    
    private void insertGroup(SummaryException ii)
	throws Exception
	{
		// Non-group area pairs are ignored. For a group, its field is converted or taken from the
		// map, and a group area pair is inserted at the V12 group index with its top/bottom count,
		// sort direction, keep-together and repeat-header flags. Specified order is never
		// requested here; convertGroupOption sets it later.
		if( ii.isGroup() )
		{
			SummaryException.Group ed = (SummaryException.Group)ii;
			GroupCondition sortCriteria = ed.getGroupCondition();
			BaseFieldDef oldField = sortCriteria.getGroupField();
			int groupIndex = ed.getGroupIndex();

            FieldDefinition newField = convertFieldDefinitionFwd(oldField);
			SortDirection sortDir = V12Primitives.convertSortDirectionFwd(sortCriteria.getSortOrder());
			int topBottomCount = sortCriteria.getTopBottomCount();
			boolean useSpecifiedOrder = false;
			Command cmd = InsertGroupAreaPairCommand.CreateCommand(doc, newField, groupIndex, topBottomCount, sortDir, ed.isKeepTogether(), ed.isRepeatHeader(), useSpecifiedOrder);
			doc.performCommand(cmd);
		}
	}
	
	private void convertGroupAreaPairProperties(SummaryException.Group group, AreaPair.GroupAreaPair newGroup) 
	throws Exception
	{
		Map<String, FormattingAttribute<GroupAreaPairPropertiesEnum>> tempFACache;
		tempFACache = new HashMap<String, FormattingAttribute<GroupAreaPairPropertiesEnum>>();

		convertFormatProperties(group.getFormatProperties(), GroupAreaPairFormat.PROPERTY_KEYS, tempFACache, GroupAreaPairPropertiesEnum.class);
        // No command is issued when no group area pair property was set explicitly.
        if (tempFACache.size() > 0)
        {        
            Command cmd = SetGroupAreaPairPropertiesCommand.CreateCommand(doc, newGroup, tempFACache.values());
            doc.performCommand(cmd);
        }
	}
	
    /**
     * Converts vertical guidelines from the given V12 report.
     * <p>
     * Horizontal rulers hold the vertical guidelines.
     */
    private void convertVerticalGuidelines()
    {
        logger.debug("Converting vertical guidelines starting");
        
        // A horizontal ruler is created only if V12 had one. Guidelines are then converted onto
        // whatever def.getHorizontalRuler() returns.
        if (null != def12.getHorizontalRuler())
        { 
            RulerDefinition.Horizontal horizontal = RulerDefinition.Horizontal.create(def);
            def.setHorizontalRuler(horizontal);
        }
        List<GuidelineDef> V12horGLs = def12.getVerticalGuidelines(); 
        if (!V12horGLs.isEmpty())
        {
			convertGuidelines(V12horGLs, def.getHorizontalRuler()); 
        }
        
        logger.debug("Converting vertical guidelines finishing");
    }
    
    /**
     * Converts horizontal guidelines from the given V12 section.
     * <p>
     * Vertical rulers hold the horizontal guidelines.
     */
    private void convertHorizontalGuidelines(SectionDef V12Section, Section section)
    {
        logger.debug("Converting horizontal guidelines starting for section=["+V12Section.getName()+"]");
        
        // A vertical ruler is created for the section only if the V12 section had one, and its
        // guidelines are attached to section.getVertRuler().
        if (null != V12Section.getVerticalRuler() )
        { 
		    RulerDefinition.Vertical vertical = RulerDefinition.Vertical.create(section);
		    section.setVertRuler(vertical);
        }
		List<GuidelineDef> V12verGLs = V12Section.getGuidelines();
		if (!V12verGLs.isEmpty())
		{
			convertGuidelines(V12verGLs, section.getVertRuler());
		}
			
		logger.debug("Converting horizontal guidelines finishing for section=["+V12Section.getName()+"]");
	}
	
    /**
     * Convert the given V12 guidelines and attach them to the specified ruler.
     * <p>
     * This routine converts both horizontal and vertical guidelines.
     * 
     * @param V12Guidelines the V12 guidelines
     * @param hosting ruler that these guidelines will become attached to
     */
    private void convertGuidelines( List<GuidelineDef> V12Guidelines, RulerDefinition hosting)
    {
        // convert each guideline
        for (GuidelineDef V12guideline : V12Guidelines)
        {
            convertGuideline( V12guideline, hosting );
        }
    }
    
    /**
     * Convert the given V12 guideline and attach it to the specified ruler.
     * <p>
     * This routine converts both horizontal and vertical guidelines.
     * 
     * @param V12guideline the V12 guidelines
     * @param hosting ruler that these guidelines will become attached to
     */
    private void convertGuideline( GuidelineDef V12guideline, RulerDefinition hosting)
	{
	    logger.debug("Converting guideline starting");
	    
		// The guideline is created on the ruler at the V12 position. Attachments to V12 objects
		// without a v13 counterpart are skipped without a message.
		Guideline guideline = Guideline.create( hosting, V12guideline.getPosition() );

		// connect each report object attached to the V12 guideline that has been converted
		for (GuidelineAttachment destination : V12guideline.getAttachments() )
		{			
			ReportObjectDef crobject = (ReportObjectDef)destination.getReportObject();
			logger.debug("Converting guideline connection for report object=["+crobject.getName()+"]");
			ReportObject newobject = mapOldReportObject(crobject);
			
			if (newobject != null)
			{
				GuidelineConnection.create( newobject,
									   convertConnectionPoint(destination.getConnectionPoint()),
									   guideline,
									   destination.getOffset(),
									   destination.isSnapped());
			}
		}			
		
		logger.debug("Converting guideline finishing");
	}
	
    /**
     * Convert the given connection point.
     * 
     * @param V12ConnectionPoint the V12 connection point
     * 
     * @return the v13 connection point
     */
    private Connection.ConnectionPoint convertConnectionPoint(GuidelineConnectionInfo.Point V12ConnectionPoint)
	{
	    // The X and Y connection kinds are converted separately and then combined into one point.
	    return Connection.ConnectionPoint.create(
	            V12Primitives.convertXConnectionKind(V12ConnectionPoint.getXKind()),
	            V12Primitives.convertYConnectionKind(V12ConnectionPoint.getYKind()));
	}
	
	// Insert the sections of an area beyond the first one.
	//
	private void addSections(AreaDef cbSection, Area area) throws Exception
	{
		// A new area already has its first section, so inserting at indexes 1 to count-1 matches
		// the V12 section count. For example, three V12 sections give inserts at 1 and 2, and a
		// single section inserts nothing.
		int sectionCount = cbSection.getSectionCount();
		for (int i = 1; i < sectionCount; i++)
		{
            Command cmd = InsertSectionCommand.CreateCommand(doc, area, i);                           
			doc.performCommand(cmd);
		}
	}
	
    // Delete the section at the given index of the area.
    private void deleteSection( Area area, int index ) 
    throws Exception
    {
        // The section is deleted by its section code, which is looked up from its current index.
        assert( area.getSections().size() > index );
        Command cmd = DeleteSectionCommand.CreateCommand(doc, ((Section)area.getSections().get(index)).getSectionCode() );                           
        doc.performCommand(cmd);    
    }  
	
    private void convertSubreportPageArea(SummaryException ii)
    {
        assert (ii.isPageAreaPair());
        // The subreport's page header sections are appended to the report header, and its page
        // footer sections to the report footer.
        AreaPair areaPair = def.getAreaPair(AreaPairKind.report, -1);
        copySubreportPageAreaSections( ii.getHeader(), areaPair.getHeader() );
        copySubreportPageAreaSections( ii.getFooter(), areaPair.getFooter() );
    }
    
	private void copySubreportPageAreaSections( AreaDef crArea, Area area )
    {
        assert (crArea.isPageArea());
        List sections = crArea.getSections();
        for( int i=0; i<sections.size(); i++ )
        {
            // Each V12 section is appended at the current end and its height is copied directly.
            // convertReportObjectInSubreportPageArea relies on these being the last sections of
            // the area.
            int index = area.getSections().size();
            Command cmd = InsertSectionCommand.CreateCommand(doc, area, index);                           
            doc.performCommand(cmd);
            ((Section)area.getSections().get(index)).setHeight( ((SectionDef)sections.get(i)).getHeight() );
        }  
    }
	
	// Insert area pairs (incl. e.g. groups) and sub-sections of area
	private void convertGroupAndAreaPairsPhase1() throws Exception
	{
        logger.debug("Converting group area pairs (phase 1) started");
        
		int areaCount = def12.getAreaPairCount();
		for (int i = 0; i < areaCount; i++)
		{
			SummaryException cbAreaPair = def12.getAreaPair(i);		

            // Groups are inserted in a single pass before any other area pairs or sections.
            if( cbAreaPair.isGroup() )
            {
                insertGroup( cbAreaPair );
            }
		}
		
		// Second pass: all group area pairs now exist, so def.getAreaPair can resolve every area
		// pair code, including group numbers.
		areaCount = def12.getAreaPairCount();
		for (int i = 0; i < areaCount; i++)
		{
			SummaryException cbAreaPair = def12.getAreaPair(i);

            // For subreports, page areas are copied into the report areas.
			if( !doc.isRoot() && cbAreaPair.isPageAreaPair() )
			{
				convertSubreportPageArea(cbAreaPair);
			}
            else
			{
				AreaPairCode areaPairCode = V12Primitives.convertAreaPairCodeFwd(cbAreaPair.getAreaPairCode());
				AreaPair crAreaPair = def.getAreaPair(areaPairCode.getAreaPairKind(), areaPairCode.getGroupN());
				
				// A header-only area pair gets only header sections.
				if (cbAreaPair.isHeaderOnly())
				{
					addSections(cbAreaPair.getHeader(), crAreaPair.getHeader());
				}
				else
				{
					// in subreports, remove the second section of the report areas
					if( !doc.isRoot() && cbAreaPair.isReportAreaPair() )
					{
						Area area = crAreaPair.getHeader();
						assert (area.getSections().size()>=2 );
						// The new subreport report areas are asserted to have at least two
						// sections. Removing index 1 leaves one section, so addSections can then
						// insert the remaining V12 sections after it.
						deleteSection(area, 1);
						
						area = crAreaPair.getFooter(); 
						assert (area.getSections().size()>=2 );
						deleteSection(area, 1);
					}
	
	
					// Insert any sub-sections.
					//
					addSections(cbAreaPair.getHeader(), crAreaPair.getHeader());
					addSections(cbAreaPair.getFooter(), crAreaPair.getFooter());
				}
			}
		}		
		
		logger.debug("Converting group area pairs (phase 1) finished");		
	}
	
    private <T extends Enum<T>> void convertFormatProperties(
            FormatPropertyList constraintList,
            Set propNames,
            Map<String, FormattingAttribute<T>> tempFACache,
            Class<T> enumClass )
    {
        // Results are keyed by property name in tempFACache. A null list adds nothing. Properties
        // in DEFAULT state or without a stored property are skipped, and names with no v13 enum
        // produce a secPropNotSupported message.
        if (constraintList == null)
        {
            return;
        }

        for (Object oProp : propNames)
        {
            String propName = (String)oProp;
            
            // Only look for values in the formattingattributes stored in the constraint.
            //
            if (constraintList.getState(propName) == PropertyState.DEFAULT)
            {
                continue;
            }
            
            FormatProperty kernel = constraintList.getProperty(propName);
            if (kernel == null)
            {
                continue;
            }
            
            T val = V12ToV13PropertyConverter.getV13Property(enumClass, propName);
            if (val != null)
            {
                CrystalValue newValue = kernel.getValue();
                FormulaDescription newFormula = convertFormulaDescription(kernel.getFormula());
                
                // The V12 value, the converted formula and the flags carry over unchanged into the
                // new attribute.
                FormattingAttribute<T> fa = new FormattingAttribute<T>(val, newValue, newFormula, kernel.flags );
                FormattingAttribute<T> fa2 = tempFACache.put(propName, fa);
                assert (fa2==null) : "overriding section property";
            }
            else
            {
				conv.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(),"secPropNotSupported", propName));
            }
        }
    }
	
	private void convertAreaAndSectionProperties(AreaDef cbSectionHeaderOrFooter, Area newArea) throws Exception
	{
		Command cmd;
		Map<String, FormattingAttribute<SectionPropertiesEnum>> tempFACache;
		tempFACache = new HashMap<String, FormattingAttribute<SectionPropertiesEnum>>();
		// Area-level properties are set first, then each section's properties and its height.
		convertFormatProperties(cbSectionHeaderOrFooter.getFormatProperties(), SectionFormat.PROPERTY_KEYS, tempFACache, SectionPropertiesEnum.class);
		cmd = SetAreaPropertiesCommand.CreateCommand(doc, newArea, tempFACache.values());
		doc.performCommand(cmd);

		Iterator<Section> it = newArea.getSections().iterator();
		
		int sectionCount = cbSectionHeaderOrFooter.getSectionCount();
		for (int i = 0; i < sectionCount; i++)
		{
			SectionDef cbSection = cbSectionHeaderOrFooter.getSection(i);
			// The v13 sections are walked in step with the V12 sections. Phase 1 made the counts
			// equal; a shorter v13 list would make next() throw NoSuchElementException.
			Section newSection = it.next();
			
			tempFACache = new HashMap<String, FormattingAttribute<SectionPropertiesEnum>>();
			convertFormatProperties(cbSection.getFormatProperties(), SectionFormat.PROPERTY_KEYS, tempFACache, SectionPropertiesEnum.class);
			cmd = SetSectionPropertiesCommand.CreateCommand(doc, newSection, tempFACache.values());
			doc.performCommand(cmd);
			cmd = ChangeSectionHeightCommand.CreateCommand(doc, newSection, cbSection.getHeight());
			doc.performCommand(cmd);
		}		
	}
	
	public static GroupOptionsDescription convertGroupOption(
			GroupCondition ascrItem, IGroupOptions newOptions, IFieldManager fm) 
			throws Exception 
	{
        // Fills a GroupOptionsDescription seeded from the current v13 options. fm is used only to
        // convert the hierarchical ID fields.
        GroupOptionsDescription groupOption = new GroupOptionsDescription(newOptions);
        
        groupOption.setDefaultDirection( SortDirection.fromInt(ascrItem.getDefaultDirection().getValue()) );
        // A SPECIFIED sort order overrides the default direction with specifiedOrder and copies
        // the named ranges in order, together with their unspecified-values handling. A missing
        // order sets null ranges.
        if( ascrItem.getSortOrder() == SortOrderType.SPECIFIED )
        {
            groupOption.setDefaultDirection(SortDirection.specifiedOrder);
            groupOption.setNotSpecifiedName(ascrItem.getNotSpecifiedName());
            GroupCondition.SpecifiedOrder order = ascrItem.getSpecifiedOrder();
            if(order == null)
            {
                groupOption.setValueRanges(null);
            }
            else
            {
                List<ValueRange> rangeList = new LinkedList<ValueRange>();
                for(int count = order.getRangeCount(), range = 0;range < count;range++)
                {
                GroupCondition.NamedRange valueRange = order.getRange(range);
                ValueRange newRange = new ValueRange(valueRange.getName(), valueRange.getValues());
                rangeList.add(newRange);
                }
                UnspecifiedValuesType unspecifiedValuesType = UnspecifiedValuesType.fromInt( order.getUnspecifiedValuesType().getValue() );
                groupOption.setValueRanges(new ValueRangeList(rangeList, unspecifiedValuesType));
            }
        }
        
        groupOption.setGroupingType( GroupingType.fromInt(ascrItem.getGroupingKind().getValue() ) );
        // Hierarchical grouping also converts the parent ID and instance ID fields.
        if (ascrItem.isHierarchical())
        {
            groupOption.setParentIDField( V12Primitives.convertFieldDefinitionFwd(ascrItem.getParentIDField(), fm) );
            groupOption.setInstanceIDField( V12Primitives.convertFieldDefinitionFwd(ascrItem.getInstanceIDField(), fm) );
        }
        
        // Copy over the original group name field's heading text.
        if (ascrItem.getGroupNameField() != null)
        {
        	newOptions.getGroupNameField().setHeadingText(ascrItem.getGroupNameField().getHeadingText());
        }
        
        groupOption.setGroupNameFormat(GroupNameFormat.from_int(ascrItem.getGroupNameFormat().getValue()));        
        groupOption.setGroupNameFormulaDescription(convertFormulaDescription(ascrItem.getGroupNameFormula()));
        
        groupOption.setGroupSortOrderFormulaDescription(convertFormulaDescription(ascrItem.getGroupSortOrderFormula()));
        groupOption.setGroupOrderFormulaFieldDescription(convertFormulaDescription(ascrItem.getGroupOrderFormula()));
        
        TopNSettings topNSortList = ascrItem.getTopNSettings();
        
        
        ITopNGroupInfoAdapter topNinfo = (ITopNGroupInfoAdapter)groupOption.getTopNInfo();
            // The top N default is copied as it is. The percentage default is copied only when the
            // legacy percentage is positive, and is 0.0 otherwise.
            topNinfo.setDefaultTopNValue(topNSortList.getTopNValue());
        if(topNSortList.getLegacyTopPercentage()>0)
        {
            topNinfo.setDefaultTopPercentageValue(topNSortList.getTopPercentage());
        }
        else
        {
            topNinfo.setDefaultTopPercentageValue(0.0);
        }

        // Crosstab direction index pairs are copied position by position.
        IndexPairList crosstabDirectionIdxPairs = ascrItem.getCrosstabDirectionIndexPairs();
        for (int idx = 0; idx < crosstabDirectionIdxPairs.size(); idx++)
        {
            int column = crosstabDirectionIdxPairs.getColumn(idx);
            int row = crosstabDirectionIdxPairs.getRow(idx);
            groupOption.getCrosstabDirectionIndexPairs().add(idx, column, row);
        }

        topNinfo.setTopNValueFormulaForPercentage(topNSortList.isFormulaForPercentage());
        topNinfo.setDiscardOtherGroups(topNSortList.isDiscardOthers());
        topNinfo.setWithTies(topNSortList.isWithTies());
        topNinfo.setNotInTopBottomNName(topNSortList.getOthersName());

        FormulaDescription tmpDesc = convertFormulaDescription(topNSortList.getValueFormula());
        topNinfo.setTopNValueFormula(tmpDesc);
        // Legacy fallback: when there is no value formula and both defaults are zero, a nonzero
        // legacy percentage is used, or else a nonzero legacy top N. Example: top N 0, legacy
        // percentage 0 and legacy top N 5 give a default top N of 5.
        if(	tmpDesc == null
            &&	topNinfo.getDefaultTopNValue() == 0
            &&	topNinfo.getDefaultTopPercentageValue() == 0.0 )
        {
            if (topNSortList.getLegacyTopPercentage() != 0)
            {
                topNinfo.setDefaultTopPercentageValue(topNSortList.getLegacyTopPercentage());
            }
            else if (topNSortList.getLegacyTopN() != 0)
            {
                topNinfo.setDefaultTopNValue(topNSortList.getLegacyTopN());
            }
        }
        
        String groupIdentifier = ascrItem.getGroupIdentifier();
		// A blank identifier, empty or only whitespace, keeps the identifier already present in
		// the options.
		if (groupIdentifier != null && groupIdentifier.trim().length() > 0)
		{
			groupOption.setGroupIdentifier(groupIdentifier);
		}
		
        // Missing-node behaviour applies only to server hierarchy grouping.
        if (ascrItem.getGroupingKind() == GroupingKind.serverHierarchy)
        {
        	groupOption.setExternalHierarchyMissingNodeBehaviour(ascrItem.getMissingNodeBehaviour());
        }
				
        return groupOption;
	}
	
	/**
     * Iterates all the area pairs defined in <code>def12</code> and makes the
     * group identifiers of the groups unique.
     * <p>
     * The position of each identifier in the returned list matches the area pair index.
     * 
     * @return group identifiers for each area pair, where null means that it is not a group
     */
    private List<String> disambiguateGroupIdentifiers()
    {
        // Output list of identifiers, with a null identifier for
        // non-group area pairs.
        
        List<String> groupIdList = new ArrayList<String>();
        
        // Keep track of which group identifiers we've seen.
        //
        Set<String> allGroupIdentifiers = new HashSet<String>();

        // Step 1:
        // Collect the identifiers of all groups.
        
        int areaCount = def12.getAreaPairCount();
		// The list gets one entry per area pair, so its index matches def12.getAreaPair(i);
		// non-group pairs hold null.
		for (int i = 0; i < areaCount; i++)
		{
			SummaryException cbAreaPair = def12.getAreaPair(i);		
            if( cbAreaPair.isGroup() )
            {
                String groupIdentifier = ((SummaryException.Group)cbAreaPair).getGroupCondition().getGroupIdentifier();
                groupIdList.add(groupIdentifier);
                allGroupIdentifiers.add(groupIdentifier);
            }
            else
            {
                // For areas which are not groups, add an empty group identifier.
                groupIdList.add(null);
            }
        }
        
        // Step 2:
        // Give every later duplicate either its group field name or the identifier with a counter.
        
        // Number of area pairs (including non-group areas, which have a null group identifier).
        //
        int groupCount = groupIdList.size();
        
        // Example: identifiers [G, null, G, G], where pair 2 groups on field Customer and pair 3
        // on field G. At i=0, pair 2 takes Customer. Pair 3's field name G equals the original, so
        // it gets G1. The result is [G, null, Customer, G1].
        for (int i = 0; i < groupCount; i++)
        {
            String origIdentifier = groupIdList.get(i);
            
            // Skip area pairs without an identifier.
            if (origIdentifier == null)
            {
                continue;
            }
            
            // Counter used if we need to append an index to the identifier
            // to find a new one. 
            int duplicateIdCounter = 1;

            // Go to remaining groups and find any that match the current identifier.
            for (int j = i+1; j < groupCount; j++)
            {
                if (origIdentifier.equals(groupIdList.get(j)))
                {
                    SummaryException cbAreaPair = def12.getAreaPair(j);

                    // Attempt to use the name of the group field, if it exists and is unused.
                    //
                    if( cbAreaPair.isGroup() )
                    {
                        GroupCondition criteria = ((SummaryException.Group)cbAreaPair).getGroupCondition();
                        if (criteria.getGroupField() != null && criteria.getGroupField().getName() != null)
                        {
                            String gnfldName = criteria.getGroupField().getName();
                            // The group field name is used only if no group uses it yet and it
                            // differs from the identifier being resolved; otherwise a counter is
                            // appended.
                            if (!allGroupIdentifiers.contains(gnfldName) && !gnfldName.equals(origIdentifier))
                            {
                                groupIdList.set(j, gnfldName);
                                allGroupIdentifiers.add(gnfldName);
                                continue;
                            }
                        }
                    }
                    
                    // Generate a new identifier for this group and mark it as used.
                    String newIdentifier = origIdentifier + duplicateIdCounter;
                    groupIdList.set(j, newIdentifier);
                    allGroupIdentifiers.add(newIdentifier);
                    duplicateIdCounter++;
                }
            }
        }
        
        return groupIdList;
    }

	// convert group options and area and section properties
	private void convertGroupAndAreaPairsPhase2() throws Exception
	{
		logger.debug("Converting group area pairs (phase 2) started");

        // Find any required group identifiers for all groups.
        List<String> groupIdList = disambiguateGroupIdentifiers();
        
		int areaCount = def12.getAreaPairCount();
		for (int i = 0; i < areaCount; i++)
		{
			SummaryException cbAreaPair = def12.getAreaPair(i);

            // Page areas of subreports were copied in phase 1.
            if (!doc.isRoot() && cbAreaPair.isPageAreaPair())
            {
                continue;
            }
            
			AreaPairCode areaPairCode = V12Primitives.convertAreaPairCodeFwd(cbAreaPair.getAreaPairCode());			
			AreaPair crAreaPair = def.getAreaPair(areaPairCode.getAreaPairKind(), areaPairCode.getGroupN());
			
			// Convert the group properties.
			if( cbAreaPair.isGroup() )
			{
				SummaryException.Group group = (SummaryException.Group)cbAreaPair;
				IGroupRegion region = (IGroupRegion)crAreaPair;
				AreaPair.GroupAreaPair newGroup = (AreaPair.GroupAreaPair)crAreaPair;
				
				// Convert the GroupOptions.
				GroupCondition sortCriteria = group.getGroupCondition();				
				// The options are converted against the region's current options and then applied
				// through one command, together with the keep-together, repeat-header and indent
				// settings.
				GroupOptionsDescription desc = 
					        convertGroupOption(
					                sortCriteria,
					                region.getGroupOptions(),
									fm);

                // Update the group identifier if needed.
                if (groupIdList.get(i) != null && groupIdList.get(i).length() != 0)
				{
                    desc.setGroupIdentifier(groupIdList.get(i));
                }

                ReportCommand cmd = ChangeGroupOptionsCommand.CreateCommand(doc, desc, group.isKeepTogether(), group.isRepeatHeader(), group.getIndent());
				doc.performCommand(cmd);

                // The mapping is done after the command runs so that the group option formulas it
                // created exist.
                updateOldToNewFieldMapForGroupOptions(region.getGroupOptions(), sortCriteria);
				
				// Convert the GroupAreaPair properties.
				convertGroupAreaPairProperties(group, newGroup);
			}
			
			if( cbAreaPair.isHeaderOnly() )
			{
				convertAreaAndSectionProperties(cbAreaPair.getHeader(), crAreaPair.getHeader());
			}
			else
			{				
				convertAreaAndSectionProperties(cbAreaPair.getHeader(), crAreaPair.getHeader());
				convertAreaAndSectionProperties(cbAreaPair.getFooter(), crAreaPair.getFooter());				
			}
		}
		
		logger.debug("Converting group area pairs (phase 2) finished");		
	}

    /** Map the group name, group order, group sort order and TopN formulas
     *  of the specified group options to their V12 originals. 
     *  
     * @param newGroupOptions
     * @param sortCriteria
     */
    void updateOldToNewFieldMapForGroupOptions(IGroupOptions newGroupOptions, GroupCondition sortCriteria)
    {
        // Each group formula present in V12 is mapped to its counterpart in the new options.
        // Absent ones are skipped because updateOldToNewFieldMap throws when exactly one side is
        // null.
        if (sortCriteria.getGroupNameFormula() != null)
            updateOldToNewFieldMap( newGroupOptions.getGroupNameFormula(), sortCriteria.getGroupNameFormula() );            
        
        if (sortCriteria.getGroupOrderFormula() != null)
            updateOldToNewFieldMap( newGroupOptions.getGroupOrderFormula(), sortCriteria.getGroupOrderFormula() );

        if (sortCriteria.getGroupSortOrderFormula() != null)
            updateOldToNewFieldMap( newGroupOptions.getGroupSortOrderFormula(), sortCriteria.getGroupSortOrderFormula() );
        
        if (sortCriteria.getTopNValueFormula() != null)
            updateOldToNewFieldMap( newGroupOptions.getTopNInfo().getTopNValueFormula(), sortCriteria.getTopNSettings().getValueFormula() );
    }
	
	private RunningTotalConditionProperty convertRunningTotalCondition(RunningTotalCondition cbCondition)
	{
		// The numeric value of the V12 condition type selects the kind. 0 gives a property without
		// arguments, 1 a field, 2 the group area pair at the V12 group level, and 3 a formula
		// built from the V12 text, syntax and null treatment. Any other value throws.
		switch (cbCondition.getConditionType().getValue())
		{
			case 0:
				return RunningTotalConditionProperty.Create();
			case 1:
				return RunningTotalConditionProperty.Create(convertFieldDefinitionFwd(cbCondition.getField()));
			case 2:
				return RunningTotalConditionProperty.Create((AreaPair.GroupAreaPair)def.getAreaPairFromGroupingLevel(cbCondition.getGroupLevel()));
			case 3:
			{
                FormulaFieldDef oldformula = cbCondition.getFormula();
				FormulaDescription newformula = new FormulaDescription(
                        oldformula.getText(),
                        V12Primitives.convertSyntaxFwd(oldformula.getSyntax()),
                        V12Primitives.convertNullTreatmentFwd(oldformula.getNullTreatment()));
				return RunningTotalConditionProperty.Create(newformula);
			}
			default:
				throw new CrystalIllegalArgumentException("JRC00004868", "Unknown running total condition type");
		}
	}

    private void mapRunningTotalConditionFormulas(RunningTotalDef cbRT, RunningTotalFieldDefinition newRunningTotal) 
    {
        // Only conditions with a formula are mapped.
        FormulaFieldDef formula = cbRT.getEvaluateCondition().getFormula();
        if (formula != null)
        {
            updateOldToNewFieldMap(newRunningTotal.getEvaluateCondition().getConditionFormula(), formula);
        } 
        formula = cbRT.getResetCondition().getFormula();
        if (formula != null)
        {
            updateOldToNewFieldMap(newRunningTotal.getResetCondition().getConditionFormula(), formula);
        } 
    }


	private void checkAndHandleIllegalRunningTotalConditionFormula(RunningTotalConditionFormula formula)
	{
		// The formula is compiled against the document's null report context. If that fails, it is
		// made lenient and compiled once more.
		if (FormulaService.isSuccessfullyCompiled(formula, doc.getNullReportFormulaContext()))
		{
			return; // it's valid
		}
		
		formula.makeLenient();
		
		if (FormulaService.isSuccessfullyCompiled(formula, doc.getNullReportFormulaContext()))
		{
			return; //it's valid now
		}
	}
	private void handleAnyIllegalRunningTotalConditionFormulas()
	{
		// Both the evaluate and the reset condition formulas of every v13 running total are
		// checked when present.
		for (RunningTotalFieldDefinition rtfd : fm.getRunningTotals())
		{
			RunningTotalConditionFormula fmla;
			fmla = rtfd.getEvaluateCondition().getConditionFormula();
			if (fmla != null)
			{
				checkAndHandleIllegalRunningTotalConditionFormula(fmla);
			}
			
			fmla = rtfd.getResetCondition().getConditionFormula();
			if (fmla != null)
			{
				checkAndHandleIllegalRunningTotalConditionFormula(fmla);
			}
		}
	}
    
   // percentage summaries are always of number type
    private void handleIllegalPercentageSummaryValueTypes()
    {
        // V12 summaries
        int count = fm12.getSummaryCount();
        // The value type is forced to number in both models: on the V12 summaries themselves and
        // on the v13 summary fields.
        for (int i = 0; i < count; i++)
        {
            SummaryValue sv = fm12.getSummary(i);
            if (sv.isPercentageSummary())
            {
                sv.setValueType(ValueType.number);
            }
        }

        // v13 summaries
        count = fm.getNSummaryFields();
        for (int i = 0; i < count; i++)
        {
            SummaryFieldDefinition sum = fm.getNthSummaryField(i);
            if (sum.isPercentageSummary())
            {
                sum.setFullValueType(ValueType.number);
            }
        }
    }
	
	private void convertRunningTotals() throws CrystalException
	{
		logger.debug("Converting running totals started");
		
		int count = fm12.getRunningTotalCount();
		for (int i = 0; i < count; i++)
		{
			RunningTotalDef subField = fm12.getRunningTotal(i);
			
			if (logger.isDebugEnabled())
			{
			logger.debug("Converting running total: "+subField.getName());
			}
			
			Command cmd = null;
			try
			{
				// Summarized and secondary fields go through convertFieldDefinitionFwd, so fields
				// converted earlier are reused. A failure only adds a cannotConvertRunningTotal
				// message, unless it is a cancellation.
				cmd = NewRunningTotalCommand.CreateCommandForConversion(doc,
						subField.getName(), 
						convertFieldDefinitionFwd(subField.getSummarizedField()), 
						V12Primitives.convertSummaryOperationFwd(subField.getSummaryOperation()), 
						convertFieldDefinitionFwd(subField.getSecondaryField()), 
						subField.getSummaryParameter(), 
						convertRunningTotalCondition(subField.getResetCondition()),
						convertRunningTotalCondition(subField.getEvaluateCondition())
				);
			}
			catch (Exception e)
			{	
				this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertRunningTotal",
				        qualifyObjectName(subField.getName())));
				if ( e instanceof CancellationException)
				{
					throw (CancellationException)e;
				}
			}
			
			if (cmd != null)
			{
			    doc.performCommand(cmd);
			    
			    // The new running total is found by name so that its condition formulas can be
			    // mapped.
			    RunningTotalFieldDefinition v13Rt = fm.findRunningTotalFieldDef(subField.getName());
                assert (v13Rt != null);
               
                mapRunningTotalConditionFormulas(subField, v13Rt);
			}		
		}
		
		logger.debug("Converting running totals finished");
	}

	protected void convertFormula(FormulaFieldDef oldFormula, FormulaFieldDefinition newFormulaDef)
	throws Exception
	{
		// The V12 text, syntax and null treatment replace those of an existing v13 formula through
		// ChangeFormulaTextCommand. The mapping is added only if the V12 formula is not mapped
		// yet.
		String text = oldFormula.getText();
		FormulaInfo.Syntax syntax = V12Primitives.convertSyntaxFwd(oldFormula.getSyntax());
		FormulaInfo.NullTreatment nullOption = V12Primitives.convertNullTreatmentFwd(oldFormula.getNullTreatment());
        Command cmd = ChangeFormulaTextCommand.CreateCommand(doc, newFormulaDef, text, syntax, nullOption);
        doc.performCommand(cmd);
        
        if ( !oldFieldToNewField.containsKey(oldFormula))
        {
            updateOldToNewFieldMap(newFormulaDef,oldFormula);
        }
	}
	
	private void convertRecordSelection() throws Exception
	{
		logger.debug("Converting record selection formula started");

		// record selection formula (determines which records fetched from table)
		//
		convertFormula(def12.getRecordSelectionFormula(), def.getRecordSelectionFormula());
		
		logger.debug("Converting record selection formula finished");
	}

    private void convertSavedDataSelection() throws Exception
    {
        logger.debug("Converting saved data selection formula started");
        
        FormulaFieldDef ssFormulaV12 = def12.getSavedDataSelectionFormula();
        FormulaFieldDefinition ssFormula = def.getSavedDataSelectionFormula();

        // A report without a V12 saved-data selection formula leaves the v13 formula untouched.
        if ( ssFormulaV12 != null )
        {
            convertFormula(ssFormulaV12, ssFormula);
        }

        logger.debug("Converting saved data selection formula finished");
    }

	private void convertRecordSorting() throws Exception
	{
		logger.debug("Converting record sorting formula started");

		// The sort fields are collected in V12 order and applied together in one command; no
		// command is issued when there are no record sorts.
		int recordCount = def12.getRecordSortCount();
		if(recordCount > 0)
		{
            List<SortField> newSortFields = new ArrayList<SortField>();
            ReportCommand cmd;
			for (int i = 0; i < recordCount; i++)
			{
				SortFieldDef recordSortItem = def12.getRecordSort(i);
				FieldDefinition recordField =
                    convertFieldDefinitionFwd(recordSortItem.getField());
				SortDirection sortDir =
					V12Primitives.convertSortDirectionFwd(recordSortItem.getDirection());
				newSortFields.add(new SortField(recordField, sortDir));
			}
			cmd = ChangeSortFieldsCommand.CreateChangeRecordSortCommandForConversion(doc, newSortFields);
			doc.performCommand(cmd);
		}
		
		logger.debug("Converting record sorting formula finished");
	}

	private void convertGroupSorting() throws Exception
	{
		logger.debug("Converting group sorting formula started");

		// Group sorts are collected the same way and applied in one group-sort command, and only
		// when there is at least one.
		int groupCount = def12.getGroupSortCount();
		if(groupCount > 0)
		{
            List<SortField> newSortFields = new ArrayList<SortField>();
            ReportCommand cmd;

			for (int i = 0; i < groupCount; i++)
			{
				SortFieldDef groupSortItem = def12.getGroupSort(i);
				FieldDefinition groupField = 
                    convertFieldDefinitionFwd(groupSortItem.getField());
				SortDirection sortDir = 
					V12Primitives.convertSortDirectionFwd(groupSortItem.getDirection());
				newSortFields.add(new SortField(groupField, sortDir));
			}
			cmd = ChangeSortFieldsCommand.CreateChangeGroupSortCommandForConversion(doc, newSortFields);
			doc.performCommand(cmd);
		}
		
		logger.debug("Converting group sorting formula finished");
	}

	private void convertGroupSelection() throws Exception
	{
		logger.debug("Converting group selection formula started");

		// group selection formula (filter for the groups)
		//
		convertFormula(def12.getGroupSelectionFormula(), def.getGroupSelectionFormula());
		
		logger.debug("Converting group selection formula finished");
	}
	
	private LogicalFont convertLogicalFont(FontSpec oldFont)
	{
		// The local fm is the font manager and shadows the field-manager field of the same name.
		FontManager fm = def.getFontManager();
		
		// Family and pitch are mapped by their numeric values.
		LogicalFont.Family family = LogicalFont.Family.from_int(oldFont.getFamily().getValue());
		LogicalFont.Pitch pitch = LogicalFont.Pitch.from_int(oldFont.getPitch().getValue());

        String faceName = oldFont == null ? null : oldFont.getFaceName();
        // A face name that is not available on this system sets the missing font feature; the font
        // is still requested under that name.
        if (faceName != null && !FontManager.isFontAvailable(faceName))
        {
            doc.setMissingFeature(MissingFeatureType.font, true);
        }
        
		return fm.findFont (
				oldFont.getFaceName(),
				family, pitch, oldFont.getPointSize(), oldFont.getWeight(), oldFont.isItalic(), oldFont.isUnderline(), oldFont.isStrikeout() );
	}

    public static ReportObject findReportObjectInSectionByName(Section section, String name)
	{
		// Returns the first object in the section whose name matches through isNamed, or null.
		Iterator<ReportObject> it = section.getReportObjects().iterator();
		while (it.hasNext())
		{
			ReportObject obj = (ReportObject)it.next();
			if (obj.isNamed(name))
			{
				return obj;
			}
		}
		return null;
	}
    
    /**
     * Converts V12 format properties into new v13 FormattingAttributes.
     * The converted result is stored in afMap.
     * 
     * @param <T> Type of enum used to store the FormattingAttribute values
     * @param converter The converter to report messages
     * @param v12 The compound to extract the FormattingAttributes from
     * @param keys The set of keys used to extract the FormattingAttributes
     * @param afMap The output map to place the converted FormattingAttributes 
     * @param enumClass The enum class used to store the converted keys that are used to fill the afMap 
     */
    static <T extends Enum<T>> void convertFormatProperties(
        V12Converter converter,
        FormatPropertyList v12,
        Set keys,
        Map<Enum, FormattingAttribute> afMap,
        Class<T> enumClass )
    {
        // Unlike the private overload, results are keyed by the v13 enum. Properties from
        // different V12 compounds that map to the same enum share one slot, and a later put
        // replaces the earlier attribute and trips the assertion when assertions are enabled.
        if (v12 == null)
        {
            return;
        }

        for (Object oProp : keys)
        {
            String propName = (String)oProp;
            
            // Only look for values in the formattingattributes stored in the constraint.
            //
            if (v12.getState(propName) == PropertyState.DEFAULT)
            {
                continue;
            }
            
            FormatProperty kernel = v12.getProperty(propName);
            if (kernel == null)
            {
                continue;
            }
            
            T val = V12ToV13PropertyConverter.getV13Property(enumClass, propName);
            if (val != null)
            {
                CrystalValue newValue = kernel.getValue();
                FormulaDescription newFormula = convertFormulaDescription(kernel.getFormula());
                
                FormattingAttribute<T> fa =
                        new FormattingAttribute<T>(val, newValue, newFormula, kernel.flags);
                FormattingAttribute fa2 = afMap.put(val, fa);
                assert (fa2 == null) : "overriding a property";
            }
            else
            {
                // Names with no v13 enum produce a formatPropNotSupported message and are left out
                // of the map.
                converter.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(),
                    "formatPropNotSupported", propName));
            }
        }
    }

    /**
     * Convert report object format properties from V12 and add their
     * corresponding FormattingAttributes into <code>afMap</code>. 
     * 
     * @param converter The converter to report messages
     * @param report The report document being converted
     * @param v12 The V12 object to extract the FormattingAttributes from
     * @param afMap The output map to place the converted FormattingAttributes
     */
    static void convertReportObjectFormatProperties(
            V12Converter converter,
            ReportDocument report,
            ReportObjectDef v12,
            Map<Enum, FormattingAttribute> afMap )
    {
        // Convert the format properties - adornment, report object, font and bookmark.
        //
        convertFormatProperties(converter, v12.getAdornmentProperties(), AdornmentFormat.PROPERTY_KEYS, afMap, AdornmentPropertiesEnum.class);
        
        // Adornment, report object, font and bookmark properties go into the same map in this
        // order.
        ReportObjectProperties2 roprops = v12.getReportObjectProperties();
		convertFormatProperties(converter, roprops, ReportObjectProperties2.validKeys, afMap, ReportObjectPropertiesEnum.class);
		
		// The customize flag is carried as a generic property.
		afMap.put(ReportObjectPropertiesEnum.objectFormatCustomizeFlag,
				new FormattingAttribute(ReportObjectPropertiesEnum.objectFormatCustomizeFlag,
						NumericValue.fromLong(roprops.getCustomizeFlag(), FormulaValueType.number)));

        FontColour font = v12.getFontColour();
        Set keys = FontColour.PROPERTY_KEYS;
        // Font availability is checked here as in convertLogicalFont, and a missing face name sets
        // the missing font feature on the report.
        String faceName = font == null ? null : font.getFaceName();
        if (faceName != null && !FontManager.isFontAvailable(faceName))
        {
            report.setMissingFeature(MissingFeatureType.font, true);
        }
        convertFormatProperties(converter, font, keys, afMap, FontColourPropertiesEnum.class);
        
        convertFormatProperties(converter, v12.getReportPartBookmark(), ReportPartBookmark.PROPERTY_KEYS, afMap, ReportPartBookmarkEnum.class);
    }
    
    private void checkGroupNameFieldDefinition(GroupNameFieldDef old) 
        throws CrystalException
    {
        // A group name field must name an existing group. For example, with three group area
        // pairs, indexes 0 to 2 pass and index 3 throws invalidGroupNameField.
        int groupIndex = old.getGroupIndex();
        
        if (0 <= groupIndex && groupIndex < ReportHelper.getGroupAreaPairs(def).size())
        {
            return;
        }
        throw new ReportDefinitionException(
            "JRC00003447", null, ReportConverterResources.getFactory(), "invalidGroupNameField", old);
    }

    private void checkFieldDefinition(BaseFieldDef old)
        throws CrystalException
    {
        // Null fields, and fields other than group name fields, pass unchecked.
        if (old == null)
        {
            return;
        }
        
        if (old.isGroupNameField())
        {
            checkGroupNameFieldDefinition((GroupNameFieldDef)old);
        }
    }
    
	private void convertFieldObject(FieldObjectDef oldField, Section section)
		throws Exception
	{
        // The field is validated first, so an invalid group name field fails before anything is
        // inserted.
        checkFieldDefinition(oldField.getField());
	
		FieldDefinition newFieldDef = convertFieldDefinitionFwd(oldField.getField());
		FontColour oldFont = oldField.getFontColour();
		LogicalFont newFont = convertLogicalFont(oldFont.getFont());
		TwipRect rect = V12Primitives.convertTwipRectFwd(oldField.getBounds());
        ReportCommand rcmd;

		// The object is inserted with its V12 name and found by that name afterwards so that its
		// formatting can be applied.
		rcmd = InsertFieldObjectCommand.CreateCommand(doc, newFieldDef, newFont, section, rect, false, oldFont.getColour(), oldField.getName());
		doc.performCommand(rcmd);
		ReportObject newObj = findReportObjectInSectionByName(section, oldField.getName());
		
        // apply formatting to the newly created field
        //
        convertFieldObject(oldField, (FieldObject)newObj);
	}

	/**
	 * Convert and apply the formatting from the V12 field object to the specified v13 FieldObject.
	 * 
	 * @param oldField
	 * @param newObj
	 * @throws CrystalException
	 */
	void convertFieldObject(FieldObjectDef oldField, FieldObject newObj)
	    throws CrystalException
	{
		// Map to simplify filtering out duplicates.
		//
		Map<Enum, FormattingAttribute> formatEnumsMap = new HashMap<Enum, FormattingAttribute>();

        // Object-level and field-format attributes share one map. The value type of the V12 field
        // decides which format specs apply.
        convertReportObjectProperties(conv, doc, oldField, newObj, formatEnumsMap);
        convertFieldFormatProperties(oldField.getFieldFormat(), oldField.getField().getValueType(), formatEnumsMap);
        
        ReportCommand cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, formatEnumsMap.values(), false);
        doc.performCommand(cmd);
        
		// Apply the highlighting applied to a FieldObject.
		//
		if (!oldField.getHighlightingItems().isEmpty())
		{
			// The highlighting converter adds its attributes into the same map, and the full map
			// is then applied again.
			highlightingConverter.convertHighlightingItemsToAttributes(oldField.getHighlightingItems(), formatEnumsMap, newObj);
			
	        cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, formatEnumsMap.values(), false);
	        doc.performCommand(cmd);
		}
		
		associateOldAndNewReportObjects(oldField, newObj);
	}

	private FlashDataBinding convertFlashDataBinding(FlashBinding crBinding, FlashDataBinding.FlashDataBindingType dbType)
		throws Exception
	{
		// fm and the formula values stay null unless the binding has a formula. A bound field and
		// value text are set afterwards when present.
		FlashParamInfo paramInfo = FlashParamInfo.makeFlashParamInfo(crBinding.getParamInfo().getName(), crBinding.getParamInfo().getType(), crBinding.getParamInfo().getDefaultValue());
		String fieldDefName = null;
		IFieldManager fm = null;
		String formulaText = null;
		FormulaInfo.Syntax formulaSyntax = null;
		
		FormulaFieldDef actualFormula = crBinding.getFormula();
		if ( null != actualFormula )
		{
			fieldDefName = actualFormula.getName();
			fm = this.fm;
			formulaText = actualFormula.getText();
			formulaSyntax = V12Primitives.convertSyntaxFwd(actualFormula.getSyntax());
		}
	
		FlashDataBinding newDataBinding = FlashDataBinding.makeFlashDataBinding(paramInfo, fm, fieldDefName, formulaText, formulaSyntax, dbType);
		
		if ( crBinding.getField() != null )
		{
			newDataBinding.setFieldDefinition(V12Primitives.convertFieldDefinitionFwd(crBinding.getField(), this.fm));
		}
		
		String text = crBinding.getValueText();
		if ( text != null)
		{
			newDataBinding.setValueText(text);
		}
		newDataBinding.setIsCustomFormula(crBinding.isCustomFormula());
		
		return newDataBinding;
	}
	
	private void convertFlashObject(FlashObjectDef oldField, Section section)
		throws Exception
	{
		String flaLink = oldField.getFlashFile().getLink();
		byte[] flaData = oldField.getFlashFile().getData();
		int flaDiskOps = oldField.getFlashFile().getDiskOptions();
		
		TwipRect rect = V12Primitives.convertTwipRectFwd(oldField.getBounds());
		boolean generateHTMLAlternate = oldField.isGenerateHTMLAlternate();
		Command updateCmd;
		
		// If there is a saved thumbnail for this file, we must create it
		// a different way.
		//
		if (oldField.getThumbnail() != null)
		{
			// With a thumbnail, its first image is copied into this document's storage and the
			// object is created from storage.
			ImageItem thumbnail = convertImageItem(oldField.getThumbnail().getImage(0));
			
			updateCmd = InsertFlashObjectCommandFromStorage.CreateCommand(doc, section,
					rect, oldField.getName(), flaLink, flaData, flaDiskOps, generateHTMLAlternate,
					oldField.getFlashDimensions().getWidth(), oldField.getFlashDimensions().getHeight(), thumbnail);		
		}
		else
		{
			
			updateCmd = InsertFlashObjectCommand.CreateCommand(doc, section,
				rect, oldField.getName(), flaLink, flaData, flaDiskOps, generateHTMLAlternate,
				oldField.getFlashDimensions().getWidth(), oldField.getFlashDimensions().getHeight());
		}
		
		doc.performCommand(updateCmd);	
		FlashObject newObj = (FlashObject)findReportObjectInSectionByName(section, oldField.getName());
		assert newObj!=null;
		
		// Cropping and scaling are applied from the V12 picture info after the object has been
		// inserted.
		PictureInfo pic = oldField.getPictureInfo();
		Margins margin = new Margins(
				pic.getCropping().getLeft(),
				pic.getCropping().getRight(),
				pic.getCropping().getTop(), 
				pic.getCropping().getBottom());
		
		PictureFormat format = new PictureFormat(margin,
				pic.getXScale(),
				pic.getYScale());
		
		updateCmd = SetPicturePropertiesCommand.CreateCommand(doc, newObj, format); 
		doc.performCommand(updateCmd);			
		
		// collect data binding for the object
		//
		ArrayList<FlashDataBinding> dataBindings = new ArrayList<FlashDataBinding>();
		FlashXCDataBinding xcDataBinding = null;
		
		int varCount = oldField.getDataBindings().getVariableCount();
		if (varCount > 0)
		{
			Set<String> parameterNames = new HashSet<String>();
			final List<FlashBinding> vars = oldField.getDataBindings().getVariables();
			
			for (int i = 0; i < varCount; i++)
			{			
				final FlashBinding var = (FlashBinding)vars.get(i);
				
				// Skip if another variable with the same name has already been added.
				String variableName = var.getParamInfo().getName();
				// Variable names are deduplicated: the first binding with a name is kept, and
				// later ones are only logged at info level.
				if (!parameterNames.contains(variableName))
				{
					parameterNames.add(var.getParamInfo().getName());
					dataBindings.add(convertFlashDataBinding(var, FlashDataBinding.FlashDataBindingType.notXC));
				}
				else
				{
					if (logger.isInfoEnabled() )
					{
						logger.info("Duplicate flash variable: skipping loading flash variable: "+ var.getParamInfo().getName());
					}
				}
			}
		}
		
		// collect data binding for cross tab
		//
		final CrossTabBinding cb12CrossTabData = oldField.getDataBindings().getCrossTabBinding();
		if( cb12CrossTabData != null )
		{
			// A crosstab binding object is created whenever V12 has one, even if none of its data,
			// row-label or column-label parts is present; each present part is converted with its
			// own binding type.
			xcDataBinding = FlashXCDataBinding.makeFlashXCDataBinding();
			
			if( cb12CrossTabData.hasData() )
			{
				xcDataBinding.setCrossNameForInit(cb12CrossTabData.getDataBinding().getCrossTabName());			// set cross tab name
				// set the formula and formula text of the cell
				xcDataBinding.setDataBinding(convertFlashDataBinding(cb12CrossTabData.getDataBinding(), FlashDataBinding.FlashDataBindingType.xcData));
			}
			if( cb12CrossTabData.hasRowLabels() )
			{
				xcDataBinding.setCrossNameForInit(cb12CrossTabData.getRowLabelBinding().getCrossTabName());			// set cross tab name
				// set the formula and formula text of the row header
				xcDataBinding.setRowLabelDataBinding(convertFlashDataBinding(cb12CrossTabData.getRowLabelBinding(), FlashDataBinding.FlashDataBindingType.xcRowLabel));
			}
			if( cb12CrossTabData.hasColumnLabels() )
			{
				xcDataBinding.setCrossNameForInit(cb12CrossTabData.getColumnLabelBinding().getCrossTabName());			// set cross tab name
				// set the formula and formula text of the column header
				xcDataBinding.setColumnLabelDataBinding(convertFlashDataBinding(cb12CrossTabData.getColumnLabelBinding(), FlashDataBinding.FlashDataBindingType.xcColLabel));
			}			
		}		
		FlashDataDescription description = FlashDataDescription.MakeFlashDataDescriptionObject(dataBindings, xcDataBinding);
		newObj.setFlashDataDescription(description);
		
		// get the crosstab object if there is one behind the SWF Field
		//
		String objectName = null;
		CrossTabObjectDef cb12CrossTab = null;
		cb12CrossTab = oldField.getCrossTab(); 
		if( cb12CrossTab != null )
		{
			objectName = cb12CrossTab.getName();
		}	

		// the crosstab behind the swf Field is converted only when no object of that name exists
		//
		boolean internalConversionNeeded = false;
		// The crosstab behind the Flash object is converted only if it has a non-empty name that
		// no V12 object uses and the new object has an XC binding. Its v13 crosstab is renamed
		// before the crosstab converter fills it.
		if( objectName != null && objectName.length() > 0 )
		{
			if(	def12.findObject(objectName) == null )
			{
				internalConversionNeeded = true;
			}
		}
		if( internalConversionNeeded )
		{
			if( newObj.getFlashDescription().hasXCDataBinding() )
			{
				updateCmd = ChangeObjectNameCommand.CreateCommand(doc, newObj.getCrossTabObject(),  objectName );
				doc.performCommand(updateCmd);
				
				// convert the V12 crosstab.
				//
				V12CrosstabDefForwardConverter crosstabDefConverter = new V12CrosstabDefForwardConverter(
					conv, this, cb12CrossTab, section, logger, doc);				
				crosstabDefConverter.convertOneCrossTabObject( newObj.getCrossTabObject() );
			}
		}
      
        // apply the formatting to the newly created object
        //
		// Map to simplify filtering out duplicates.
		//
		Map<Enum, FormattingAttribute> formatEnumsMap = new HashMap<Enum, FormattingAttribute>();

        // Formatting is applied after the data description is set, and the object is mapped last.
        convertReportObjectFormatProperties(conv, doc, oldField, formatEnumsMap);
        ReportCommand cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, formatEnumsMap.values(), false);
        doc.performCommand(cmd);
        
		associateOldAndNewReportObjects(oldField, newObj);
	}

	private void convertUnsupportedObject(ReportObjectDef oldObject, Section section, String objTypeKey)
			throws Exception
	{
		// A placeholder text object stands in for the unsupported object and is labelled with the
		// resource string loaded for objTypeKey.
		TextObjectDef cbTextObject = TextObjectDef.createPlaceholder(oldObject, ReportDefinitionResources.loadString(objTypeKey));

        MarginInfo oldMgns = oldObject.getMargins();
        MarginInfo newMgns = cbTextObject.getMargins();
        // The rectangle is shrunk by the difference between placeholder and original margins on
        // each side. For example, an original left margin of 0 and a placeholder left margin of 60
        // shrink the left side by 60.
        TwipRect rect = V12Primitives.convertTwipRectFwd(oldObject.getBounds())
            .shrinkRect(newMgns.getLeft()-oldMgns.getLeft(), newMgns.getTop()-oldMgns.getTop(),
                    newMgns.getRight()-oldMgns.getRight(), newMgns.getBottom()-oldMgns.getBottom());

		Object newFontLoc = null;
		Command cmd = InsertUnsupportedReportObjectCommand.CreateCommand(doc, section, rect, oldObject.getName());
		doc.performCommand(cmd);

		// The inserted object is filled by the text-object conversion, which also maps the
		// placeholder definition to it.
		convertTextObject(cbTextObject, (TextObject)findReportObjectInSectionByName(section, oldObject.getName()));
	}

	private void convertMapObject(MapObjectDef oldField, Section section)
			throws Exception {
		convertUnsupportedObject(oldField, section,
				"GEOGRAPHICMAPCAPITAL");
	}

	private void convertOlapGridObject(GridDimensionOwner oldField,
			Section section) throws Exception {
		convertUnsupportedObject(oldField, section,
				"OLAPGRIDCAPITAL");
	}

	private void convertOlapChartObject(ChartObjectDef oldField,
			Section section) throws Exception {
		convertUnsupportedObject(oldField, section,
				"OLAPCHARTCAPITAL");
	}

	/**
	 * Convert v12 field format properties and add them to the <code>formatEnums</code> map.
	 * 
	 * @param crFFP the v12 format properties
	 * @param dataType the type of values hold by the v12 field object
	 * @param formatEnums Converted OUTPUT formatting properties
	 */
	private void convertFieldFormatProperties(LocaleFormat crFFP, ValueType dataType, Map<Enum, FormattingAttribute> formatEnums)
	{
        // Common field properties come first, then the specs chosen by type: number spec for
        // numbers, currency spec for currency, boolean spec for booleans, date spec for date and
        // dateTime, time spec for time and dateTime, and the date-time spec for dateTime. The
        // string spec is applied last for every type.
        Set keys = LocaleFormat.PROPERTY_KEYS;
        convertFormatProperties(conv, crFFP, keys, formatEnums, FieldPropertiesEnum.class);
        
        if( dataType.isNumber() )
		{
            NumberFormatSpec numeric = crFFP.getNumberFormat();
            keys = NumberFormatSpec.PROPERTY_KEYS;
            convertFormatProperties(conv, numeric, keys, formatEnums, NumericFieldPropertiesEnum.class);
		}
		
        if( dataType == ValueType.currency )
        {
            NumberFormatSpec numeric = crFFP.getCurrencyFormat();
            keys = NumberFormatSpec.PROPERTY_KEYS;
            convertFormatProperties(conv, numeric, keys, formatEnums, NumericFieldPropertiesEnum.class);
        }
        
		if( dataType == ValueType.bool )
		{
            TextFormatSpec boolean_ = crFFP.getBooleanFormat();
            keys = TextFormatSpec.PROPERTY_KEYS;
            convertFormatProperties(conv, boolean_, keys, formatEnums, BooleanFieldPropertiesEnum.class);
        }
		
		if( dataType == ValueType.date || dataType == ValueType.dateTime)
		{
            DateFormatSpec dateFormat = crFFP.getDateFormat();
            keys = DateFormatSpec.PROPERTY_KEYS;
            convertFormatProperties(conv, dateFormat, keys, formatEnums, DateFieldPropertiesEnum.class);
		}
		
        if( dataType == ValueType.time || dataType == ValueType.dateTime)
        {
            TimeFormatSpec timeFormat = crFFP.getTimeFormat();
            keys = TimeFormatSpec.PROPERTY_KEYS;
            convertFormatProperties(conv, timeFormat, keys, formatEnums, TimeFieldPropertiesEnum.class);
        }
		
		if( dataType == ValueType.dateTime )
		{
            NumericExtraSpec dateTime = crFFP.getDateTimeFormat();
            keys = NumericExtraSpec.PROPERTY_KEYS;
            convertFormatProperties(conv, dateTime, keys, formatEnums, DateTimeFieldPropertiesEnum.class);
		}
		
		MiscFormatSpec string = crFFP.getStringFormat();
        keys = MiscFormatSpec.PROPERTY_KEYS;
        convertFormatProperties(conv, string, keys, formatEnums, StringFieldPropertiesEnum.class);
	}

	/**
	 * Convert a V12 FontColour compound into v13 FontColourPropertiesEnum FormattingAttributes and add
	 * them from the specifed <code>crFont</code> into the given <code>generic</code> map.
	 * 
	 * @param crFont the V12 FontColour instance to convert
	 * @param generic the map to add the converted FontColourPropertiesEnum values to
	 */
	private void convertFontColourProperties(FontColour crFont, Map<Enum, FormattingAttribute<FontColourPropertiesEnum>> generic)
	{
        // add FontColourPropertiesEnum values
        Map<Enum, FormattingAttribute> fontEnums = new HashMap<Enum, FormattingAttribute>();
        // Converted into a temporary enum-keyed map and then copied into the caller's map.
        Set keys = FontColour.PROPERTY_KEYS;
        convertFormatProperties(conv, crFont, keys, fontEnums, FontColourPropertiesEnum.class);
        for (Map.Entry<Enum, FormattingAttribute> i : fontEnums.entrySet()) 
        {
            generic.put(i.getKey(), i.getValue());
        }
		
	}
	
	// TEXT OBJECT
	private void convertTextObject(TextObjectDef cbTextObject, Section section)
			throws Exception {
		TwipRect rect = V12Primitives.convertTwipRectFwd(cbTextObject.getBounds());
		Object newFontLoc = null;
		Command cmd = null;
		// Field headings are inserted with the field name as both text and target and with default
		// alignment; other objects are inserted as plain text objects. Both are then found by name
		// and converted.
		if (cbTextObject instanceof FieldHeadingDef) {
			FieldHeadingDef cbFieldLabel = (FieldHeadingDef) cbTextObject;
			cmd = InsertFieldHeadingCommand.CreateCommand(doc, section, cbFieldLabel.getFieldName(), rect,
					cbFieldLabel.getFieldName(),
					AlignmentType.defaultAligned, VerticalAlignmentType.defaultAligned, cbFieldLabel.getName());
		} else {
			cmd = InsertTextObjectCommand.CreateCommand(doc, section, rect, cbTextObject.getName());
		}
		
		doc.performCommand(cmd);

		convertTextObject(cbTextObject, (TextObject)findReportObjectInSectionByName(section, cbTextObject.getName()));
	}

    void convertTextObject(TextObjectDef v12, TextObject v13)
        throws CrystalException
    {
        // Paragraph count before conversion; these paragraphs are removed at the end of the
        // method.
        int nParas = v13.getTextDefinition().getParagraphCount();

        Command cmd;

        cmd = ChangeTextObjectPropertiesCommand.CreateCommand(doc, v13, v12.getRotation(), v12.getMaxLineCount(), v12.isSuppressBlankLines(), false);
        doc.performCommand(cmd);
        
        v13.setCustomizeFlag(v12.getCustomizeFlag());
        
        Map<Enum, FormattingAttribute> formatEnumsMap = new HashMap<Enum, FormattingAttribute>();
        convertReportObjectProperties(conv, doc, v12, v13, formatEnumsMap);
        cmd = SetObjectPropertiesCommand.CreateCommand(
                doc,
                v13,
                formatEnumsMap.values(),
                false);
        doc.performCommand(cmd);

        TextContent v12doc = v12.getContent();
        int paragraphCount = v12doc.getParagraphCount();
        // V12 paragraphs are inserted at their own index pi, so the new paragraphs occupy
        // positions 0 to n-1, ahead of any paragraphs the object already had.
        for( int pi=0; pi<paragraphCount; pi++)
        {
            ParagraphFormatDef paraFormat = v12.getParagraphFormat(pi);
            AlignmentType alignment = AlignmentType.fromInt(paraFormat.getAlignment().getValue());
            LineSpacingType spacingType = LineSpacingType.fromInt(paraFormat.getLineSpacingType().getValue());
            ReadingOrderType readingOrder = ReadingOrderType.fromInt(paraFormat.getReadingOrder().getValue());
            
            // add paragraph
            ParagraphFormat format = new ParagraphFormat(
                    alignment,
                    null,
                    spacingType,
                    paraFormat.getLineSpacing(),
                    paraFormat.getFirstLineIndent(),
                    paraFormat.getLeftIndent(),
                    paraFormat.getRightIndent(),
                    readingOrder);
            cmd = InsertParagraphCommand.CreateCommand(doc, v13, format, pi, false);
            doc.performCommand(cmd);

            // add elements
            Paragraph2 v12para = v12doc.getParagraph(pi);
            int nE = v12para.getElementCount();
            for( int ei=0; ei<nE; ei++ )
            {
                ParagraphElementDef v12Element = v12para.getElement(ei);
                
                if( v12Element instanceof TextRun )
                {
                    // insert the literal text
                    TextRun text = (TextRun)v12Element;
                    FontColour literalFont = text.getFont();
                    FontDesc fdesc = new FontDesc();
                    fdesc.faceName = literalFont.getFaceName();
                    fdesc.pitchAndFamily = literalFont.getPitchAndFamily();
                    fdesc.fontType = (int)(literalFont.getFontType());
                    fdesc.size = literalFont.getSize();
                    fdesc.effects = literalFont.getEffects();
                    fdesc.weight = literalFont.getWeight();
                    fdesc.mask = -1610612721;

                    cmd = AddTextElementCommand.CreateCommand(
                            doc,
                            v13,
                            pi,
                            text.getText(),
                            fdesc,
                            literalFont.getColour(),
                            text.getAttributes(),
                            false);
                    doc.performCommand(cmd);
                }
                else if( v12Element instanceof EmbeddedFieldElement )
                {
                    //insert the field definition
                    EmbeddedFieldElement field = (EmbeddedFieldElement)v12Element;

                    // An embedded field is appended at the end of paragraph pi. The last element
                    // of that paragraph is then taken as the new field element for formatting.
                    FieldDefinition newFieldDef = 
                        convertFieldDefinitionFwd(field.getField());
                    LogicalFont newFont = convertLogicalFont(field.getFont().getFont());
                    Color theColor = field.getFont().getColour();
                    
                    cmd = InsertEmbeddedFieldToParagraphCommand.CreateCommandToAppendAtParagraphEnd(doc,
                            newFieldDef,
                            v13,
                            pi,
                            newFont,
                            theColor,
                            false,
                            v12Element.getAttributes());
                    doc.performCommand(cmd);
                    
                    // extract new ParagraphElement
                    //
                    Paragraph nPara = v13.getTextDefinition().getNthParagraph(pi);
                    int eCount = nPara.getElements().size();
                    if( nPara == null ||
                        eCount <= 0 )
                    {
                        continue;
                    }
                    ParagraphElement nElement = (ParagraphElement)nPara.getElements().get(eCount-1);
                    if( !(nElement instanceof FieldElement) )
                    {
                        continue;
                    }
                    FieldElement fElement= (FieldElement)nElement;
                    assert( fElement.getFieldDefinition()== newFieldDef );

                    //
                    // update format properties
                    //
                    
                    // convert format
                    Map<Enum, FormattingAttribute> fieldEnumsMap = new HashMap<Enum, FormattingAttribute>();
                    // The field format uses the V12 field's value type. Font attributes go into a
                    // separate set, passed as merge attributes.
                    convertFieldFormatProperties(field.getFieldFormat(), field.getField().getValueType(), fieldEnumsMap);
                    
                    // convert font
                    Map<Enum, FormattingAttribute<FontColourPropertiesEnum>> fontEnumsMap = new HashMap<Enum, FormattingAttribute<FontColourPropertiesEnum>>();
                    convertFontColourProperties(field.getFont(), fontEnumsMap);
                    Set<FormattingAttribute> mergeEnumsMap = new HashSet<FormattingAttribute>();
                    for(FormattingAttribute fa : fontEnumsMap.values())
                    {
                        mergeEnumsMap.add(fa);
                    }
                    
                    AggregatableChangeObjectCommand fcmd = ChangeEmbeddedFieldPropertiesCommand.CreateCommand(
                            doc, fElement, v13, fieldEnumsMap.values(), mergeEnumsMap, false );
                    doc.performCommand(fcmd);
                }
                else
                {
                    // Only text runs and embedded fields are valid paragraph elements; anything
                    // else throws.
                    throw new IllegalStateException("Programming error, unknown element type!");
                }
            }
            
            // add tab stops
            int tabCount = v12para.getTabStopCount();
            // Tab stops are inserted per paragraph in V12 order, with the alignment mapped by
            // numeric value.
            for( int ti = 0;ti<tabCount; ti++)
            {
                TabStopDef tabStop = v12para.getTabStop(ti);
                AlignmentType loc = AlignmentType.fromInt(tabStop.getAlignment().getValue());
                cmd = InsertTabStopCommand.CreateCommand(
                    doc,
                    v13,
                    pi,
                    loc,
                    tabStop.getPosition(),
                    false);
                doc.performCommand(cmd);
            }
        }
        
        // remove the paragraphs the text object had before
        for( int pi=0; pi<nParas;pi++)
        {
            // Deleting at index n, the V12 paragraph count, nParas times removes the old
            // paragraphs, which were pushed to positions n onward. Example: with 1 old and 2 new
            // paragraphs, the old one is at index 2 and a single delete at 2 removes it.
            cmd = DeleteParagraphCommand.CreateCommand(doc, v13, v12doc.getParagraphCount(), false);
            doc.performCommand(cmd);
        }

        // update repository properties
        cmd = ChangeObjectRepositoryPropertyCommand.CreateCommand(doc, v13, v12.getRepositoryObjectURI(), v12.isConnectedToRepository() );
        // Repository properties are applied after the content, and the object is mapped last.
        doc.performCommand(cmd);
        
        associateOldAndNewReportObjects(v12, v13);
    }
    
	public static ImageStorage convertImageStorageFwd(StoredImage crImage)
	{
		// OLE and native images are attached to their storage; any other kind returns null after
		// an assertion.
		if (crImage instanceof OleImage)
		{
			return OleImageStorage.attach(((OleImage)crImage).getStorage());
		}
		else if (crImage instanceof NativeImage)
		{
			return NativeImageStorage.attach(((NativeImage)crImage).getStorage());
		}
		assert false : "unexpected image storage type";
		return null;
	}
	
    private ImageItem convertImageItem(ImageEntry crItem)
        throws SaveLoadException
    {
        // The image is copied into this document's storage under the next OLE item number, which
        // also becomes the item's number.
        DirectoryEntry storage = doc.getStorage();
        int docOleObjNumber = doc.getNextOleItemNumber();
        ImageStorage newImage = convertImageStorageFwd(crItem.image).copyToStorage(storage, docOleObjNumber);
        
        String oleObjectName = crItem.name;
        int version = crItem.version;
        
        return new ImageItem(oleObjectName, docOleObjNumber, newImage, version);
    }
	
    private void convertOleObject(OleObjectDef oldField, Section section)
	    throws CrystalException
	{        
        Command cmd = null;
        try
        {
            // All images are converted before the insert command is built. Any failure yields a
            // cannotConvertOleObj message and no insert.
            int imageCount = oldField.getImageCount();
            List<ImageItem> newImages = new ArrayList<ImageItem>(imageCount);
            for (int i = 0; i < imageCount; i++)
            {
                ImageItem newItem = convertImageItem(oldField.getImage(i));
                newImages.add(newItem);
            }
            
            TwipRect rect = V12Primitives.convertTwipRectFwd(oldField.getBounds());
            cmd = InsertOleObjectCommandFromStorage.CreateImageCommand(doc, section, rect, oldField.getName(), newImages);            
        }
        catch (Exception e)
        {    
			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertOleObj",
			        qualifyObjectName(oldField.getName())));
            if ( e instanceof CancellationException)
            {
                throw (CancellationException)e;
            }
        }
		
		if (cmd != null)
		{
		    doc.performCommand(cmd);
		}
        
        // The object is looked up by name afterwards, whether or not the insert ran.
        OleObject newObj = 
            (OleObject) findReportObjectInSectionByName(section, oldField.getName());

		PictureInfo pic = oldField.getPictureInfo();
		Margins margin = new Margins(
				pic.getCropping().getLeft(),
				pic.getCropping().getRight(),
				pic.getCropping().getTop(), 
				pic.getCropping().getBottom());
		
		PictureFormat format = new PictureFormat(margin,
				pic.getXScale(),
				pic.getYScale());
		
		cmd = SetPicturePropertiesCommand.CreateCommand(doc, newObj, format); 
		doc.performCommand(cmd);

		// set format properties on the newly created object
		//
		Map<Enum, FormattingAttribute> formatEnumsMap = new HashMap<Enum, FormattingAttribute>();
		convertReportObjectFormatProperties(conv, doc, oldField, formatEnumsMap);
		
		cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, formatEnumsMap.values(), false );
        doc.performCommand(cmd);
        
        
        // Apply a false expand property once more when a graphic location is also set.
        //
        FormattingAttribute fa =
            (FormattingAttribute) formatEnumsMap.get(ReportObjectPropertiesEnum.expand);
                
        if ((null != fa) 
                && (!(((BooleanValue) fa.getValue()).getBoolean())) 
                && formatEnumsMap.containsKey(ReportObjectPropertiesEnum.graphicLocation))
        {
            ArrayList<FormattingAttribute> faList = new ArrayList<FormattingAttribute>(1);
            faList.add(fa);
            cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, faList, false );
            doc.performCommand(cmd);                 
        }        

        // update repository properties
        cmd = ChangeObjectRepositoryPropertyCommand.CreateCommand(doc, newObj, oldField.getRepositoryObjectURI(), oldField.isConnectedToRepository() );
        doc.performCommand(cmd);
        
        associateOldAndNewReportObjects(oldField, newObj); 
	}
    
    private void convertBlobFieldObject(BlobFieldObjectDef oldField, Section section)
    throws CrystalException
    {
        Command cmd = null;
        try
        {            
            cmd = InsertBlobFieldObjectCommand.CreateCommand(
                    doc, 
                    convertFieldDefinitionFwd(oldField.getField()), 
                    section, 
                    V12Primitives.convertTwipRectFwd(oldField.getBounds()), 
                    false,
                    oldField.getName(),
                    V12Primitives.convertTwipSizeFwd(oldField.getImageSize()),
                    false );
        }
        catch (Exception e)
        {    
            this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertBlobField",
                    qualifyObjectName(oldField.getName())));
            if ( e instanceof CancellationException)
            {
                throw (CancellationException)e;
            }
        }
        
        if (cmd != null)
        {
            doc.performCommand(cmd);
        }
        
        BlobFieldObject newObj = 
            (BlobFieldObject) findReportObjectInSectionByName(section, oldField.getName());

        PictureInfo pic = oldField.getPictureInfo();
        Margins margin = new Margins(
                pic.getCropping().getLeft(),
                pic.getCropping().getRight(),
                pic.getCropping().getTop(), 
                pic.getCropping().getBottom());
        
        PictureFormat format = new PictureFormat(margin,
                pic.getXScale(),
                pic.getYScale());
        
        cmd = SetPicturePropertiesCommand.CreateCommand(doc, newObj, format); 
        doc.performCommand(cmd);

        // set format properties on the newly created object
        //
        Map<Enum, FormattingAttribute> formatEnumsMap = new HashMap<Enum, FormattingAttribute>();
        convertReportObjectFormatProperties(conv, doc, oldField, formatEnumsMap);
        
        cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, formatEnumsMap.values(), false );
        doc.performCommand(cmd);
        
        // The V12 handle is copied onto the new blob object after formatting.
        newObj.setHandle(oldField.getHandle());      

        associateOldAndNewReportObjects(oldField, newObj);        
    }

	// Convert the contents of the subreport objects inserted with the report objects.
	private void convertSubreportObjects() throws CrystalException
	{
		// Subreports are found through the V12 definition's list, and each one's v13 section is
		// located by area pair kind, group number, header flag and section number.
		int count = def12.getSubreportCount();
		for (int i = 0; i < count; i++)
		{
			SubreportObjectDef oldSubreport = def12.getSubreport(i);
			convertSubreportObject(oldSubreport, findSection(oldSubreport.getSection(), def));
		}
	}
    
	private static Section findSection(
			SectionDef originatorSection, IReportDefinition def) {
		Section newSection = null;

		newSection = def.getSectionByKind(
				V12Primitives.convertAreaPairKindFwd(originatorSection
						.getAreaPairKind()), originatorSection.getGroupNumber(),
				originatorSection.isHeader(), originatorSection.getSectionNumber());
		return newSection;
	}

	static ReportObject findReportObject(ReportObjectDef oldField, IReportDefinition def) {
		return findReportObjectInSectionByName(findSection(oldField.getSection(), def), oldField.getName());
	}

	private void insertSubreportObject(SubreportObjectDef oldField, Section section)
        {
		try {
			V12Document oldSubreport = oldField.getSubreport();

			String subrepDocName = oldSubreport.getName();
            
            // If there isn't already a subreport with this name, use it, otherwise generate another one
            //
            if (!(subrepDocName == null || subrepDocName.length() == 0) && doc.findSubreportDocumentByName(subrepDocName) == null)
            {
            //proceed with this subrepDocName.
            }
            else
            {
                // A blank or already taken document name is replaced by a base name, which is the
                // object name when the document name is blank, plus a two-digit counter. For
                // example, a taken name Orders becomes "Orders - 01", then "Orders - 02". The
                // counter > 0 test ends the loop if the counter wraps around.
                String newName = (subrepDocName == null || subrepDocName.length()==0) ? oldField.getName() : subrepDocName;
                subrepDocName = newName;
                DecimalFormat decimalFormat = new DecimalFormat("00");
                int counter = 1;
                while(doc.findSubreportDocumentByName(subrepDocName) != null && 0 < counter)
                {
                	subrepDocName = newName + " - "+decimalFormat.format(counter);
                	counter++;
                }
            }

			NewSubreportDocumentCommand cmd = (NewSubreportDocumentCommand)NewSubreportDocumentCommand.CreateCommand(doc, subrepDocName);
			doc.performCommand(cmd);
			// The new subreport document is recorded against its V12 document and started as a
			// columnar report; its content is converted later by convertSubreportObject.
			ReportDocument newSubreportDocument = (ReportDocument) cmd.getSubreportDocumentChild();
			this.oldToNewSubreportDocument.put(oldSubreport, newSubreportDocument);
			newSubreportDocument.createReport(ReportKind.columnar);		
			
			TwipRect r = V12Primitives.convertTwipRectFwd(oldField.getBounds());
			ReportCommand cmd2 = InsertSubreportObjectCommand.CreateCommand(doc, section, r, newSubreportDocument,
					oldField.isOnDemand(), oldField.getName(), false);
			
			doc.performCommand(cmd2);
			SubreportObject newObj = (SubreportObject)findReportObjectInSectionByName(section, oldField.getName());
			
			this.associateOldAndNewReportObjects(oldField, newObj);
		}
        catch (Exception e)
		{
			// Any failure is reported as cannotInsertSubrep and the object is left out.
			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotInsertSubrep", oldField.getName()));
		}
	}

    private void deleteSubreport(ReportObjectDef oldObject, SubreportObject newObj) throws CrystalException
    {
        // The subreport document stays in the collection; only the object is cleared.
        ReportCommand cmd2 = ClearObjectCommand.CreateCommand(doc, newObj);
        doc.performCommand(cmd2);
        // The mapping is removed so that later lookups treat the object as not converted.
        oldToNewReportObject.remove(oldObject);
    }

	private void convertSubreportObject(SubreportObjectDef oldField, Section section)
	throws CrystalException
	{
		// 1. convert subreport

		int oldFIDs2NewFIDsMapCount = 0;
        Map<BaseFieldDef, FieldDefinition> oldFIDs2NewFIDsMap = null;

		ReportDocument newSubreport = null;
		V12Document oldSubreport = null;
		// The subreport object inserted by insertSubreportObject is found by name, and its object
		// properties are applied before the subreport content is converted.
		SubreportObject newObj = (SubreportObject)findReportObjectInSectionByName(section, oldField.getName());

		Map<Enum, FormattingAttribute> formatEnumsMap = new HashMap<Enum, FormattingAttribute>();
		convertReportObjectProperties(conv, doc, oldField, newObj, formatEnumsMap);
		ReportCommand cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, formatEnumsMap.values(), false);
        doc.performCommand(cmd);

		try
		{
			oldSubreport = oldField.getSubreport();
			newSubreport = newObj.getSubreportDocument();

			// This converter converts the subreport into newSubreport.
			//
			V12Converter subreportConv = 
				new V12Converter(oldSubreport, newSubreport, conv.progress);
			// A nested V12Converter converts the subreport with the same loading options and
			// shares this converter's progress tracker.
			subreportConv.convertOldToNew(conversionOption);

			// Saved data is converted later only if both this report and the subreport convert
			// saved data; the count is 1 in that case and 0 otherwise.
			oldFIDs2NewFIDsMapCount = conv.isConvertSavedData() && subreportConv.isConvertSavedData() ? 1 : 0;
			oldFIDs2NewFIDsMap = subreportConv.getOldToNewFieldMap();
			// The subreport's field map is merged into this one so that subreport links can
			// resolve child fields through convertFieldDefinitionFwd.
			oldFieldToNewField.putAll(oldFIDs2NewFIDsMap);
			
			if (!subreportConv.isClean())
			{
				// Messages from the subreport other than SUCCESS are forwarded to this converter.
				for (final Message msg : subreportConv.getMessages())
				{
					if (msg.getType() != Message.Type.SUCCESS)
					{
						conv.addMessage(msg);
					}
				}
			}
			if (!subreportConv.isSuccessful())
			{
				conv.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(),
				        "subrepConvFailed", oldField.getName()));
				deleteSubreport(oldField, newObj);
				return;
			}
		}
		catch (CancellationException e)
		{
		    throw e;
		}
		catch (Exception e)
		{
			// Any other error adds cannotConvertSubrep. If the object exists, it is cleared and
			// conversion of this subreport stops.
			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertSubrep",
			        oldField.getName()));
			if ( null != newObj )
			{
				deleteSubreport(oldField, newObj);
				return;
			}
		}
		
		try
		{
			// 2. set format properties
			//
			formatEnumsMap = new HashMap<Enum, FormattingAttribute>();
			// Object properties are converted again, together with the subreport-specific format
			// properties, and applied as one set.
			convertReportObjectProperties(conv, doc, oldField, newObj, formatEnumsMap);
			convertFormatProperties(conv, oldField.getSubreportFormat(), SubreportFormat.PROPERTY_KEYS, 
					formatEnumsMap, SubreportPropertiesEnum.class );			
			cmd = SetObjectPropertiesCommand.CreateCommand(doc, newObj, formatEnumsMap.values(), false);
	        doc.performCommand(cmd);
		}
		catch (CancellationException e)
		{
		    throw e;
		}
		catch (Exception e)
		{
			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertSubrepObjFormatting"));
			if ( null != newObj )
			{
				deleteSubreport(oldField, newObj);
				return;
			}
		}
		
		// 3. add link
		//
		// The links are created after the subreport is converted so that
		// the fields of the converted subreport exist.
		//
		convertSubreportLinks(newSubreport, oldField.getLinks());
		
		try
		{
	        // 4. set saved data
	        //	
			if (oldSubreport.getSavedData().hasData() &&	oldFIDs2NewFIDsMapCount > 0)
			{
				logger.debug("V12 document has saved data");
				
		        // Convert this document's saved data.
		        //
		        new V12SavedDataForwardConverter(
		        		this.conv,
		                oldFIDs2NewFIDsMap, oldToNewSubreportDocument, 
		                oldSubreport, newSubreport, conversionOption).convert();

		        logger.debug("V12 subreport saved data converted successfully");
			}
			else
			{
		        logger.debug("V12 document does not have saved data");
			}
		}
		catch (CancellationException e)
		{
		    throw e;
		}
		catch (Exception e)
		{
			// report the failed subreport saved data conversion.
			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), 
									"subrptSavedDataConversionFailed", oldField.getName()));
			
			if ( null != newObj )
			{
				deleteSubreport(oldField, newObj);
				return;
			}
			// Reached only when there is no subreport object. The failure is recorded on the
			// converter unless one is already recorded.
			this.conv.setSavedDataConversionFailureIfNotSet(
						ReportConversionException.SavedDataConversionFailure.make("JRC00003972", null, e));
		}
    }

    private void convertSubreportLinks(ReportDocument newSubreport,
			SubreportLinkList crLinkCollection) 
    throws CrystalException {

        // Each link converts its main-report and subreport fields. A CrystalRuntimeException while
        // building the command is reported, passed to conv.handleSubreportLinksFailure, and the
        // link is skipped.
        final int linkCount = crLinkCollection.getLinkCount();
        for (int i=0; i<linkCount; i++) 
        {
			com.jalrolor.reports.crosstab.SubreportLink crLink = crLinkCollection.getLink(i);
            
            FieldDefinition parent = convertFieldDefinitionFwd(crLink.getMainReportField());
            FieldDefinition child = convertFieldDefinitionFwd(crLink.getSubreportField());
            Command cmd2 = null;
            try {
            	cmd2 = NewSubreportLinkCommand.CreateCommand(doc,crLink.getName(),
						parent, child, newSubreport);
            }
            catch( CrystalRuntimeException e )
			{
				conv.addMessage(new Message(e, ReportConverterResources.getFactory(),
				        "cannotConvertSubrepLink", crLink.getName()));
				conv.handleSubreportLinksFailure(e);
			}
			
			if(cmd2 != null)
			{
				doc.performCommand(cmd2);
			}
        }
	}

	private void convertOneReportObject(ReportObjectDef oldField, Section section) throws Exception
	{
		// Each V12 object kind is routed by its runtime type, checked in this order. Anything
		// unmatched yields an unsupportedRepObj message naming the class.
		if (oldField instanceof FieldObjectDef)
		{
			convertFieldObject((FieldObjectDef)oldField, section);
		}
		else if (oldField instanceof TextObjectDef)
		{
			convertTextObject((TextObjectDef)oldField, section);
		}
		else if (oldField instanceof OleObjectDef)
		{
			convertOleObject((OleObjectDef)oldField, section);
		}
        else if (oldField instanceof BlobFieldObjectDef)
        {
            convertBlobFieldObject((BlobFieldObjectDef)oldField, section);
        }
		else if (oldField instanceof ChartObjectDef)
		{
			ChartObjectDef cbObjOLAPChart = (ChartObjectDef)oldField;
			// OLAP charts become placeholders. Other charts are added to the report now but
			// converted later from chartsToConvert. A non-empty graphic ID of the BusinessGraphics
			// provider selects the business-graphics converter; anything else uses the other chart
			// converter.
			if( cbObjOLAPChart.getChartDefinition().getChartType() == ChartType.OLAP )
			{
				convertOlapChartObject(cbObjOLAPChart, section);
			}
			else
			{
				String rasId = cbObjOLAPChart.getGraphicId();
				if (rasId.length() != 0 &&
					VisualizationObject.Provider.fromGraphicID(rasId) == VisualizationObject.Provider.BusinessGraphics)
				{
					V12BGChartDefForwardConverter bgconv = 
						new V12BGChartDefForwardConverter(conv,this,cbObjOLAPChart,section,logger, doc);
					bgconv.addToReport();
					chartsToConvert.add(bgconv);
				
					this.associateOldAndNewReportObjects(cbObjOLAPChart, bgconv.getVisualizationObject());
				}
				else
				{
					V12PFJChartDefForwardConverter pfjconv = 
						new V12PFJChartDefForwardConverter(conv,this,cbObjOLAPChart,section,logger, doc);
					pfjconv.addToReport();
					chartsToConvert.add(pfjconv);
					
					this.associateOldAndNewReportObjects(cbObjOLAPChart, pfjconv.getVisualizationObject());
				}
			}
		}
		else if (oldField instanceof DrawingObjectDef)
		{
			convertDrawingObject((DrawingObjectDef)oldField, section);
		}
		else if (oldField instanceof CrossTabObjectDef)
		{
			// The crosstab converter builds the v13 crosstab, which is then mapped to the V12
			// object.
			CrossTabObjectDef cb12CrossTabObj = (CrossTabObjectDef)oldField;
			V12CrosstabDefForwardConverter crosstabDefConverter =
				new V12CrosstabDefForwardConverter(conv, this, cb12CrossTabObj, section, logger, doc);			
			crosstabDefConverter.convert();
			
			// add old-new object map entry
			this.associateOldAndNewReportObjects(cb12CrossTabObj, crosstabDefConverter.getCrosstabObject());
		}
		else if (oldField instanceof GridDimensionOwner)
		{
			convertOlapGridObject((GridDimensionOwner)oldField, section);
		}		
		else if (oldField instanceof MapObjectDef)
		{
			convertMapObject((MapObjectDef)oldField, section);
		}
		else if (oldField instanceof FlashObjectDef)
		{
			convertFlashObject((FlashObjectDef)oldField, section);
		}
		else if (oldField instanceof SubreportObjectDef)
		{
			// Subreport objects are only inserted here; their content is converted later.
			insertSubreportObject((SubreportObjectDef)oldField, section);
		}
		else
		{
			conv.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(),
			        "unsupportedRepObj", oldField.getClass().getSimpleName()));
		}	
	}
	
    /**
     * Convert the style overrides and common report object properties and add the corresponding
     * FormattingAttributes into <code>propMap</code>. 
     * 
     * @param converter The converter to report messages
     * @param report The report document being converted
     * @param v12 The V12 object to extract the FormattingAttributes from
     * @param afMap The v13 report object that receives the style overrides
     * @param propMap The output map to place the converted FormattingAttributes 
     */
    private void convertReportObjectProperties(
            V12Converter converter,
            ReportDocument report,
            ReportObjectDef v12,
            ReportObject afMap,
            Map<Enum, FormattingAttribute>propMap )
    {
		try
		{
			// Style overrides are parsed from their XML string only when it is non-empty. A parse
			// failure adds invalidStyleOverrideFormat, and the remaining properties are still
			// converted. The parameter named afMap is the v13 report object.
			if (v12.getStyleOverrides().length() != 0)
			{
                final Object so = XMLSerializationHelper.convertToIXML(v12.getStyleOverrides());
				afMap.setStyleOverrides((IStyleOverrides)so);
			}
		}
		catch (Exception e)
		{   
			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "invalidStyleOverrideFormat"));
		}

        convertReportObjectFormatProperties(this.conv, report, v12, propMap);
    }
    
	private void convertReportObjectInArea(AreaDef oldArea, Area newArea)
			throws Exception {
		// V12 sections map to v13 sections by index. Each section's objects are converted first,
		// then its horizontal guidelines, which need those objects to be mapped.
		List<Section> newSections = newArea.getSections();

		int sectionCount = oldArea.getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			SectionDef oldSection = oldArea.getSection(i);
			Section newSection = (Section) newSections.get(i);

			doConvertReportObjectsInSection(oldSection, newSection);			
			convertHorizontalGuidelines(oldSection, newSection);
		}
	}

	private void doConvertReportObjectsInSection(SectionDef v12Section, Section v13Section)
	{
		// The starting height is the current v13 section height.
		int height = v13Section.getHeight();
		int objectCount = v12Section.getObjectCount();
		
		// Convert every report object.
		for (int i = 0; i < objectCount; i++)
		{
		    ReportObjectDef oldObject = v12Section.getObject(i);
		    
    		try
    		{
    		    // A failure on one object adds failedRepObj with the qualified name and moves on
    		    // to the next object; a cancellation is rethrown.
    		    convertOneReportObject(oldObject, v13Section);
    		}
    		catch (Exception e)
    		{
    			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "failedRepObj",
    			        qualifyObjectName(oldObject.getName())));
    			if ( e instanceof CancellationException)
    			{
    				throw (CancellationException)e;
    			}
    		}
		}
		
		// Grow the section to hold all non-drawing objects
		int newHeight = height;

		// The section grows to the lowest bottom of its non-drawing objects and never shrinks. For
		// example, height 300 with object bottoms 250 and 420 becomes 420.
		for (ReportObject newObj : v13Section.getReportObjects())
        {
            if( newObj instanceof DrawingObject )
            {
                continue;
            }
			int bottom = newObj.getFullRect().getBottom();
			if (newHeight < bottom)
			{
				newHeight = bottom;
			}
		}
		
		if (newHeight != v13Section.getHeight())
		{
			ReportCommand cmd = ChangeSectionHeightCommand.CreateCommand(doc, v13Section, newHeight);
			doc.performCommand(cmd);
		}
	}
	
    private void convertReportObjectInSubreportPageArea(SummaryException cb12AreaPair)
    {
        assert (cb12AreaPair.isPageAreaPair());
        
        // convert subreport's page header
        Area page_header = def.getAreaPair(AreaPairKind.report, -1).getHeader();
        // Phase 1 appended the V12 page sections last, so they are the final count sections. With
        // 4 sections and 2 page header sections, indexes 2 and 3 are used.
        int startOffset = page_header.getSections().size();
        int count = cb12AreaPair.getHeaderSectionCount();
        for(int i=0; i<count; i++)
        {
            doConvertReportObjectsInSection(cb12AreaPair.getHeaderSection(i), 
                (Section)page_header.getSections().get(startOffset-count+i) );
        }

        // convert subreport's page footer
        Area page_footer = def.getAreaPair(AreaPairKind.report, -1).getFooter();
        startOffset = page_footer.getSections().size();
        count = cb12AreaPair.getFooterSectionCount();
        for(int i=0; i<count; i++)
        {
            doConvertReportObjectsInSection(cb12AreaPair.getFooterSection(i), 
                (Section)page_footer.getSections().get(startOffset-count+i) );
        }
    }
	
    // In subreports, object names are prefixed with the subreport name.
    private String qualifyObjectName(String name)
    {
        // Example: object Text1 in subreport Orders is reported as "Orders.Text1"; names in the
        // main report stay as they are.
        return (doc12.isMainReport() ? name : 
            doc12.getName() + '.' + name);
    }
	private void convertReportObjects() throws Exception
	{
		logger.debug("Converting report objects started");

		// Switch the report definition to columnar while converting.
		ReportKind originalReportKind = def.getReportKind();
		if ( originalReportKind != ReportKind.columnar)
		{
	        def.setReportKind(ReportKind.columnar);
		}
		
		// Create the list of charts to convert after all report objects exist
		//
		chartsToConvert = new ArrayList<V12ChartDefForwardConverter>();
		
		int areaCount = def12.getAreaPairCount();
		for (int i = 0; i < areaCount; i++)
		{
			SummaryException cbAreaPair = def12.getAreaPair(i);
			
            // For subreports, the objects of the page areas go into the report areas.
			if(!doc.isRoot() && cbAreaPair.isPageAreaPair() )
			{
                convertReportObjectInSubreportPageArea( cbAreaPair );
                continue;
			}
			
			AreaPairCode areaPairCode = V12Primitives.convertAreaPairCodeFwd(cbAreaPair.getAreaPairCode());	
			AreaPair crAreaPair = def.getAreaPair(areaPairCode.getAreaPairKind(), areaPairCode.getGroupN());

            if(cbAreaPair.isHeaderOnly())
			{
				convertReportObjectInArea(cbAreaPair.getHeader(), crAreaPair.getHeader());
			}
			else
			{
				convertReportObjectInArea(cbAreaPair.getHeader(), crAreaPair.getHeader());
				convertReportObjectInArea(cbAreaPair.getFooter(), crAreaPair.getFooter());
			}
		}

		// Convert all charts
		for (V12ChartDefForwardConverter chartConv : chartsToConvert)
		{
			chartConv.convert();
		}

        //
        // After all report objects created, create necessary data binding for Flash Object.
        //
        def.setupFlashObjectAfterConverting();
        
        // Set the report kind back to the original one.
        //
        if( originalReportKind != ReportKind.columnar)
        {
            def.setReportKind(originalReportKind);
        }
        
		logger.debug("Converting report objects finished");
	}

	private void convertAlerts() throws CrystalException
	{
		logger.debug("Converting alerts started");

		// Alerts are read with the flag false for both the count and the access. A
		// CrystalRuntimeException while building one alert adds cannotConvertAlert and skips that
		// alert.
		int count = def12.getAlertCount(false);
		for (int i = 0; i < count; i++)
		{
			AlertDef cbCheck = def12.getAlert(i, false);
			Command cmd2 = null;
			try
			{
				cmd2 = AddReportAlertCommand.CreateCommand(doc,
						cbCheck.getName(), 
						cbCheck.getMessage(), 
						cbCheck.isEnabled(), 
						convertFormulaDescription(cbCheck.getConditionFormula()), 
						convertFormulaDescription(cbCheck.getMessageFormula()));
			}
			catch ( CrystalRuntimeException e )
			{
				conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertAlert",
				        cbCheck.getName()));
			}
			
			if(cmd2 != null)
			{
				doc.performCommand(cmd2);	
			}
		}
		
		logger.debug("Converting alerts finished");
	}
	
    private void convertBurstIndexes()
    {
        logger.debug("Converting bursting indices started");

        // Each bursting field is converted directly by V12Primitives rather than through the field
        // map. A failure to build the command and any other exception both add
        // cannotConvertBurstingField.
        for (BurstingIndex field : def12.getBurstingIndexes())
        {
            try
            {
                // convert field def
                FieldDefinition nField = 
                    V12Primitives.convertFieldDefinitionFwd(field.getField(), fm);
                
                Command cmd2 = null;
                try
                {
                	cmd2 = AddBurstingIndexCommand.CreateCommand(doc,
                		nField);
                }
    			catch ( CrystalRuntimeException e )
    			{
    				conv.addMessage(new Message(e, ReportConverterResources.getFactory(),
    				        "cannotConvertBurstingField", field.getField().getLongName()));
    			}
    			if(cmd2 != null)
    			{
    	            doc.performCommand(cmd2);
    			}
            }            
			catch(Exception e)
			{
				conv.addMessage(new Message(e, ReportConverterResources.getFactory(),
				        "cannotConvertBurstingField", field.getField().getLongName()));
			}
        }
        
        logger.debug("Converting bursting indices finished");
    }
    
	/**
	 * Convert a V12 drawing object (either a LineObjectDef or a BoxObjectDef).
	 * 
	 * @param oldObject
	 * @param section 
	 */
	private void convertDrawingObject( DrawingObjectDef oldObject, Section section )
	{
	    logger.debug("Converting drawing object started");

	    // The end point comes from the V12 object, and its section may differ from the start
	    // section.
	    TwipRect start = V12Primitives.convertTwipRectFwd(oldObject.getBounds());
	    TwipPoint end = new TwipPoint(oldObject.getEndPoint().x, oldObject.getEndPoint().y);
	    
		SectionCode newCode = V12Primitives.convertSectionCodeFwd(oldObject.getEndSection().getSectionCode());

        // In a subreport, a page-area end section is moved into the report area after that area's
        // own V12 sections, which is where phase 1 appended the page sections. Example: two report
        // header sections and page header section 0 give report header section 2.
        if (!def.getDocument().isMainDocument() && 
                newCode.getAreaPairKind().equals(AreaPairKind.page)) 
        {
            SummaryException cbAreaPair = def12.findAreaPair(AreaPairType.REPORT, -1);
            if (newCode.getIsHeader()) 
            {   
                newCode = new SectionCode(AreaCode.REPORT_HEADER_AREA_CODE, cbAreaPair.getHeaderSectionCount() + newCode.getSectionN());
            }
            else
            {
                newCode = new SectionCode(AreaCode.REPORT_FOOTER_AREA_CODE, cbAreaPair.getFooterSectionCount() + newCode.getSectionN());
            }
        }
		
	    Section bottomRightSection = def.getSection(newCode);

        if (bottomRightSection == null)
        {
            logger.error("Could not locate bottom right section for drawing object "+oldObject.getName());
			conv.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(),
			        "cannotFindSection", qualifyObjectName(oldObject.getName())));
            return;
	    }
        
        LineStyle newStyle = 
            V12Primitives.convertLineStyleFwd(oldObject.getLineStyle());
        
        // Converted lines and boxes always use hairline width.
        LineWidthType newWidth = LineWidthType.hairline;
        
        // The local def shadows the field def and is taken from the start section.
        IReportDefinition def = section.getReportDefinition();
        int topSecNo = def.getSectionIndex(section);
        int bottomSecNo = def.getSectionIndex(bottomRightSection);
        // When the end section comes before the start section, the two sections are swapped.
        if( topSecNo > bottomSecNo )
        {
            Section s = section;
            section = bottomRightSection;
            bottomRightSection = s;
        }
        // The vertical positions are flipped when the sections were swapped, or when, within one
        // section, the top lies below the end point. Example: top 500, bottom 520 and end y 100
        // give a rectangle from 100 to 120 and an end y of 500.
        if( topSecNo > bottomSecNo ||
            (topSecNo == bottomSecNo && start.getTop()> end.y))
        {
            int top = start.getTop();
            int height = start.getBottom() - top;
            start = new TwipRect(
                        start.getLeft(),
                        end.y,                        
                        start.getRight(),
                        end.y+height
                    );
            end = new TwipPoint(end.x, top);
        }

        try
        {
            ReportCommand cmd = null;
            if (oldObject instanceof LineObjectDef)
            {
                LineObjectDef line = (LineObjectDef)oldObject;
                cmd = InsertLineObjectCommand.CreateCommand(doc, section, start, 
                    bottomRightSection, end, line.getName(), newStyle, newWidth, 
                    line.getLineColour(), line.isExtendToBottom());
            }
            else if (oldObject instanceof BoxObjectDef)
            {
                BoxObjectDef box = (BoxObjectDef)oldObject;
                cmd = InsertBoxObjectCommand.CreateCommand(doc, section, start, 
                    bottomRightSection, end, box.getCornerRadius(), box.getName(), 
                    newStyle, newWidth, box.getLineColour(), box.getFillColour(), box.hasDropShadow(), box.isExtendToBottom());
            }
            else
            {
                conv.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(),
                        "unsupportedRepObj", oldObject.getClass().getSimpleName()));
            }
            
            if (cmd != null)
            {
                doc.performCommand(cmd);
            }
            
            // Formatting is applied only if at least one attribute was converted. Any exception in
            // this block adds cannotConvertDrawingObject.
            DrawingObject newDrawingObject = (DrawingObject) findReportObjectInSectionByName(section, oldObject.getName());
            
            Map<Enum, FormattingAttribute> tempMap = new HashMap<Enum, FormattingAttribute>();
            convertReportObjectFormatProperties(conv, doc, oldObject, tempMap);
            if (tempMap.size() > 0)
            {
                cmd = SetObjectPropertiesCommand.CreateCommand(doc, newDrawingObject, tempMap.values(), false);
                doc.performCommand(cmd);
            }
            
            associateOldAndNewReportObjects((ReportObjectDef) oldObject, newDrawingObject);
        }
		catch(Exception e)
		{
			conv.addMessage(new Message(e, ReportConverterResources.getFactory(),
			        "cannotConvertDrawingObject", qualifyObjectName(oldObject.getName())));
		}
		logger.debug("Converting drawing object finished");
	}
	
	private ConvertDateTimeType convertConvertDateTimeType(DateTimeConversion type)
	{
		// The numeric values 0, 1 and 2 map to convert to string, convert to date and keep
		// date-time; any other value throws.
		switch(type.getValue())
		{
			case 0:
				return ConvertDateTimeType.convertToString;
			case 1:
				return ConvertDateTimeType.convertToDate;
			case 2:
				return ConvertDateTimeType.keepDateTime;
		}
		throw new CrystalIllegalArgumentException("JRC00004869");
	}
	
	private void convertReportOptions() throws CrystalException
	{
		logger.debug("Converting report options started");
		
		ReportOptions options = def12.getReportOptions();
		// Options are collected into one description seeded from the v13 definition and applied by
		// a single command. A few settings come from the V12 definition rather than from its
		// options object.
		ReportOptionsDescription desc = new ReportOptionsDescription(def);
		desc.setUseIndexForSpeed(options.isUseIndexForSpeed());
		desc.setConvertDateTimeType(convertConvertDateTimeType(options.getDateTimeConversion()));
		desc.setConvertDatabaseNullToDefault(options.isConvertDatabaseNullToDefault());
		desc.setDebugMode(options.isDebugMode());
		desc.setZoomMode(ReportOptionsDescription.ZoomMode.fromValue(options.getZoomMode()));
		desc.setCaseSensitiveStrings(options.isCaseSensitiveStrings());
		desc.setAutoArrangeLines(options.isAutoArrangeLines());
		desc.setCreateGroupTree(options.isCreateGroupTree());
		desc.setCartesianProduct(options.isCartesianProduct());
		desc.setDoAsyncQuery(options.isAsyncQuery());
		desc.setSelectDistinctRecords(options.isSelectDistinctRecords());
		desc.setBrowseDistinctRecords(options.isBrowseDistinctRecords());
		desc.setVerifyOnFirstRefresh(options.isVerifyOnFirstRefresh());
		desc.setConvertOtherNullsToDefault(options.isConvertOtherNullsToDefault());
		desc.setVerifyStoredProceduresOnFirstRefresh(options.isVerifyStoredProceduresOnFirstRefresh());
		desc.setMaintainPre9Behaviour(options.isMaintainPre9Behaviour());
		desc.setIncludeDiscardedOthersInSummaryCalculation(options.isIncludeDiscardedOthers());
		desc.setEnableHorizontalFormatting(options.isHorizontalFormatting());
		desc.setRespectKeepGroupTogetherOnFirstPage(options.isRespectKeepGroupTogetherOnFirstPage());
		desc.setShowAllHeadersOnDrillDown(def12.isShowAllHeadersOnDrillDown());
		desc.setSuppressPrintingIfNoRecordsSelected(def12.isSuppressIfNoRecords());
		
		desc.setAlwaysSortLocally(def12.isAlwaysSortLocally());
		desc.setIncludeDynamicRRIActions(options.isIncludeDynamicRRIActions());
        desc.setShowDynamicColumns(options.isShowDynamicColumns());
        desc.setUseCRPromptOrderForDataParameters(options.isUseCRPromptOrder());
		
		ReportCommand cmd = SetReportOptionsCommand.CreateCommand(doc, desc);
		doc.performCommand(cmd);

		logger.debug("Converting report options finished");
	}
	

	private void convertMultiColumnInfo() throws CrystalException
	{	
		logger.debug("Converting multi column info started");
	
		MultiColumnSettings v12MultiColumnInfo = def12.getMultiColumnSettings();
		// All multi-column settings are copied into one MultiColumnInfo, with the printing
		// direction converted, and applied by a command.
		MultiColumnInfo multiColumnInfo = new MultiColumnInfo( 
				v12MultiColumnInfo.getColumnWidth(),
				v12MultiColumnInfo.getColumnHeight(),
				v12MultiColumnInfo.getHorizontalGap(),
				v12MultiColumnInfo.getVerticalGap(), 
            v12MultiColumnInfo.isFormatGroupsWithMultipleColumns(),
            v12MultiColumnInfo.isMultiColumn(),
            V12Primitives.convertDetailPrintingDirection(v12MultiColumnInfo.getPrintingDirection()),
            v12MultiColumnInfo.getColumnCount() );

		SetMultiColumnInfoCommand command = SetMultiColumnInfoCommand.CreateCommand(doc, multiColumnInfo);
		doc.performCommand(command);	
	
		logger.debug("Converting multi column info finished");
	}
	
	private void convertReportKind() throws CrystalException
	{
		logger.debug("Converting Report Kind started");
		
		ReportCommand command = ChangeReportKindCommand.CreateCommand(doc, V12Primitives.convertReportKind(def12.getReportKind()));
		doc.performCommand(command);
		
		logger.debug("Converting Report Kind finished");
	}
	
    private void convertExportOptions()
    {
        List<ReportExportOptions> newExportOpt = new ArrayList<ReportExportOptions>();
        // Each export option record is copied field by field, and the new list replaces the
        // document's list.
        List<ExportOptionDef> oldExportOpts = doc12.getExportOptions();
        for (int i = 0; i < oldExportOpts.size(); i++)        
        {
             ExportOptionDef oldRec = (ExportOptionDef)oldExportOpts.get(i);
             ReportExportOptions newRec = 
                 new ReportExportOptions(
                         oldRec.getFormat(),
                         oldRec.getDestination(),
                         oldRec.getOptions() );
             newExportOpt.add(newRec);
        }
        doc.setExportOptionsList(newExportOpt);
    }
	private void convertSummaryInfo() throws CrystalException
	{
        com.jalrolor.reports.common.DocumentSummary v12SummaryInfo = doc12.getSummaryInfo();
		// Nothing is changed when the V12 document has no summary info.
		if (v12SummaryInfo == null)
		{
			return;
		}
     
		logger.debug("Converting summary info started");
    
		DocumentSummaryInfo v13SummaryInfo = new DocumentSummaryInfo();
		v13SummaryInfo.setTitle(v12SummaryInfo.getTitle());
		v13SummaryInfo.setComments(v12SummaryInfo.getComments());
		v13SummaryInfo.setAuthor(v12SummaryInfo.getAuthor());
		v13SummaryInfo.setSubject(v12SummaryInfo.getSubject());
		v13SummaryInfo.setKeywords(v12SummaryInfo.getKeywords());
        Date dt = v12SummaryInfo.getCreateDate();
        // The create date is set only when present. It is applied by its own command after the
        // summary info command.
        if (dt != null) 
        {
      			v13SummaryInfo.setCreateDate(dt);                
        }
		v13SummaryInfo.setLastSaveDatetime(v12SummaryInfo.getLastSaveDate());
		v13SummaryInfo.setThumbnail(v12SummaryInfo.getThumbnail());
		v13SummaryInfo.setAppname(v12SummaryInfo.getAppName());
		v13SummaryInfo.setEditTime(v12SummaryInfo.getEditTime());
		v13SummaryInfo.setLastAuthor(v12SummaryInfo.getLastAuthor());
		v13SummaryInfo.setLastPrintDatetime(v12SummaryInfo.getLastPrintDate());
		v13SummaryInfo.setNumWords(v12SummaryInfo.getNumWords());
		v13SummaryInfo.setRevNum(v12SummaryInfo.getRevisionNumber());
		v13SummaryInfo.setTemplate(v12SummaryInfo.getTemplate());

		Command command = SetSummaryInfoCommand.createCommand(doc, v13SummaryInfo);
		doc.performCommand(command);	
        // set the create date separately.
        command = SetCreateDateCommand.createCommand(doc, v13SummaryInfo.getCreateDatetime());
        doc.performCommand(command);
        
		logger.debug("Converting summary info finished");
	}
	
	private void convertMetaInfo() throws CrystalException
	{
		logger.debug("Converting meta info started");
	
		ReportMetaInfo v12MetaInfo = doc12.getMetaInfo();
		MetaInfo metaInfo = null;
		// Without V12 meta info, the document's meta info is set to null.
		if( v12MetaInfo != null )
		{
			metaInfo = MetaInfo.create();
			metaInfo.setProcessUsingJavaEngine(v12MetaInfo.isProcessUsingJavaEngine());
		}
		doc.setMetaInfo(metaInfo);

		logger.debug("Converting meta info finished");
	}	
	
    /**
     * Converts the V12 StyleSet in the V12 document into an v13 IStyleSet and sets it on
     * the style set definition of the v13 report definition.
     */
    private void convertStyleSet()
    {
        logger.debug("Converting StyleSet started");
        try
        {
            // An empty style-set string leaves the definition unchanged; a parse failure adds
            // invalidStyleSetFormat.
            if (def12.getStyleSet().length() != 0)
            {
                final Object so = XMLSerializationHelper.convertToIXML(def12.getStyleSet());
                doc.getReportDefinition().getStyleSetDefinition().setStyleSet((IStyleSet)so);
            }
        }
        catch (Exception e)
        {   
            this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "invalidStyleSetFormat"));
        }
        finally 
        {
            logger.debug("Converting StyleSet finished");
        }
    }
    
	private void convertPrintDateTime() throws CrystalException
	{
        logger.debug("Converting print datetime started");
	
		DateTimeValue v12DateTime = doc12.getPrintDateTime();
        if (v12DateTime != null)
        {
            Engine engine = Engine.getDefault();
            ConfigurationManager configMgr = engine.getConfigurationManager();
            // The print date is read-only when it is locked in V12 or when the engine
            // configuration locks print dates. The time zone is copied even when there is no date.
            boolean readOnly = doc12.isPrintDateTimeLocked() || configMgr.getValue(ConfigurationManager.LOCK_PRINT_DATETIME);

            Command cmd;

            cmd = SetReportDateCommand.createCommand(doc, v12DateTime, readOnly);
            doc.performCommand(cmd);
        }

        doc.setPrintTimeZone(doc12.getPrintTimeZone());
		logger.debug("Converting print datetime finished");
	}

	/** Convert the custom functions defined in the V12 report.
	 * 
	 * @throws CrystalException
	 */
	private void convertCustomFunctions() throws CrystalException
	{
		logger.debug("Converting custom functions started");

		// Two passes: every function definition is created before any metadata is copied.
		int count = fm12.getCustomFunctionCount();
		for (int i = 0; i < count; i++)
		{
			convertCustomFunctionDefinition(fm12.getCustomFunction(i));
		}

		// the metadata is converted once all functions are defined
		for (int i = 0; i < count; i++)
		{
			convertCustomFunctionMetaData(fm12.getCustomFunction(i));
		}
		
		logger.debug("Converting custom functions finished");
	}

	private void convertCustomFunctionDefinition(CustomFunctionDef fd)
	{
		Command cmd = null;
		try
		{
			
			// A failure adds cannotConvertCustFunc and leaves the function out; a cancellation is
			// rethrown.
			cmd = NewCustomFunctionCommand.CreateCommandForConversion(doc, fd.getName(), fd.getText(),
					V12Primitives.convertSyntaxFwd(fd.getSyntax()), fd.getRepositoryObjectURI());
		}
		catch (Exception e)
		{   
			this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertCustFunc", fd.getName()));
			if ( e instanceof CancellationException)
			{
				throw (CancellationException)e;
			}
		}
		
		if (cmd != null)
		{
			doc.performCommand(cmd);
		}
	}

	/** Convert the meta data for the specified custom function for which the custom function
	 *  has already been defined (see {@link #convertCustomFunctionDefinition(CustomFunctionDef)}).
	 * @param fd
	 */
	private void convertCustomFunctionMetaData(CustomFunctionDef fd) 
    {
		// If the function wasn't converted, the error is already reported.
        //
        CustomFunctionFieldDefinition fdef = fm.findCustomFunctionFieldDef(fd.getName());
        if (fdef == null) {
            return; 
        }
        
        List<CustomFunctionDef.Argument> args = fd.getArguments();
		
		// convert the repository properties and version
		//
		fdef.setConnectedToRepository(fd.isConnectedToRepository());
		fdef.setExposedInExperts(fd.isExposedInExperts());
		fdef.setModifiedFromRepository(fd.isModifiedFromRepository());
		fdef.setRepositoryObjectURI(fd.getRepositoryObjectURI());
		fdef.setVersion(fd.getVersion());

        // FormulaInfo:
		FormulaInfo info = fdef.getFormulaInfo();
		info.setSynopsis(fd.getSynopsis());
		info.setHelpText(fd.getHelpText());
		info.setCategory(fd.getCategory());
		info.setAuthor(fd.getAuthor());

        // Argument metadata:
		//
		// loop and add each metadata item to the custom function metadata list.
		List<FormulaInfo.ArgumentMetaData> meta = new ArrayList<FormulaInfo.ArgumentMetaData>();
		// Argument metadata is rebuilt from the V12 arguments with their default values. Null
		// arguments give an empty list.
		if (args != null)
		{
			int argCount = args.size();
			for (int j = 0; j < argCount; j++)
			{
				CustomFunctionDef.Argument sourceMeta = args.get(j);
	
				// create the new metadata object
				FormulaInfo.ArgumentMetaData newMeta = new FormulaInfo.ArgumentMetaData(sourceMeta.getName());
				 
				// Copy default values inside the new argument description
				List<String> srcDefaultValues = sourceMeta.getDefaultValues();
				if (srcDefaultValues != null)
				{
                    for(String value : srcDefaultValues)
                    {
						newMeta.addDefaultValue(value);
					}
				}
				meta.add(newMeta);
			}
		}
		info.setArgumentMetaDataList(meta);
	}

    private boolean hasOrphanLineAtEnd(StringBuilder sb)
    {
        // Returns true when the last four characters are " * " followed by a newline; builders
        // shorter than four characters return false.
        int len = sb.length();
        if (len<4) return false;
        if (sb.indexOf(" * \n", len-4)>=0) return true;
        return false;
    }

    // Appends the label and the lines of the text as " * " comment lines.
    private static boolean appendPropertyFormulaText(StringBuilder sb, String label, String text)
    {
        // Example: label "X:" and text "a\nb" append " * X: a\n", " * b \n" and " * \n" and return
        // true. A single line "a" appends only " * X: a\n". Null or empty text, or text "\n",
        // which splits into an empty array, returns false.
        if (text != null && text.length() != 0)
        {
            String[] lines = text.split("\n");
            if (lines.length > 0)
            {
                sb.append(" * ");
                sb.append(label);
                sb.append(" ");
                sb.append(lines[0]);
                sb.append("\n");
                for (int i = 1; i < lines.length; i++)
                {
                    sb.append(" * ");
                    sb.append(lines[i]);
                    sb.append(" \n");
                }
                if (lines.length > 1)
                {
                    sb.append(" * \n");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Source of the random suffixes used by findTempName.
     */
    private final Random rnd = new Random();

    // Find a random name not used by the V12 report and the v13 document.
    private String findTempName(String prefix)
    {
        String name;
        // Candidates are the prefix plus a random integer. The loop repeats until neither the V12
        // named objects nor the v13 document knows the name. Later attempts use nextInt() without
        // a bound, so the suffix may be negative.
        for (name = prefix + rnd.nextInt(Integer.MAX_VALUE); def12.getNamedObjects().find(name) != null
                || def.getDocument().lookupNamedObject(name) != null; name = prefix + rnd.nextInt()) {}
        return name;
    }

    private void updateAreaName(AreaDef oldArea, Area area, boolean useTempName) throws CrystalException
    {
        // Nothing happens when either area is missing, and the name is set only if it differs.
        if (oldArea != null && area != null)
        {
            String name = oldArea.getName();
            if (useTempName)
            {
                name = findTempName("AREA");
            }
            if (!EqualsUtil.areEqual(area.getName(), name))
            {
                area.setName(name);
            }
            return;
        }
    }

    private void updateSectionNames(AreaDef oldArea, Area area, boolean useTempName) throws CrystalException
    {
        if (oldArea != null && area != null)
        {
            int sectionCount = oldArea.getSectionCount();
            for (int i = 0; i < sectionCount; i++)
            {
                SectionDef oldSection = oldArea.getSection(i);
                // Sections are located in the v13 definition by their converted section code.
                SectionCode code = V12Primitives.convertSectionCodeFwd(oldSection.getSectionCode());
                String name = oldSection.getName();
                if (useTempName)
                {
                    name = findTempName("SECTION");
                }
                Section section = def.getSection(code);
                if (!EqualsUtil.areEqual(section.getName(), name))
                {
                    section.setName(name);
                }
            }
            return;
        }
    }

    private void updateAreaAndSectionNames(boolean useTempNames) throws CrystalException
    {
        int areaCount = def12.getAreaPairCount();
        for (int i = 0; i < areaCount; i++)
        {
            SummaryException cbAreaPair = def12.getAreaPair(i);
            AreaPairCode areaPairCode = V12Primitives.convertAreaPairCodeFwd(cbAreaPair.getAreaPairCode());
            AreaPair crAreaPair = def.getAreaPair(areaPairCode.getAreaPairKind(), areaPairCode.getGroupN());
            // Area pairs without a v13 counterpart are skipped.
            if (crAreaPair != null)
            {
                updateAreaName(cbAreaPair.getHeader(), crAreaPair.getHeader(), useTempNames);
                updateSectionNames(cbAreaPair.getHeader(), crAreaPair.getHeader(), useTempNames);
                updateAreaName(cbAreaPair.getFooter(), crAreaPair.getFooter(), useTempNames);
                updateSectionNames(cbAreaPair.getFooter(), crAreaPair.getFooter(), useTempNames);
            }
        }
    }

    // Names are first set to temporary ones so that swapped names cannot clash.
    private void convertAreaAndSectionNames() throws CrystalException
    {
        logger.debug("Converting section names started");
        // Example: if two sections must swap names, setting the final names directly would briefly
        // give both the same name. The temporary pass first replaces every current name with a
        // fresh one.
        updateAreaAndSectionNames(true);
        updateAreaAndSectionNames(false);
        logger.debug("Converting section names finished");
    }

    private void convertMissingFeatures()
    {
        // Feature types rejected with IllegalArgumentException are logged and skipped.
        for (Map.Entry entry : doc12.getMissingFeatures().asMap().entrySet())
        {
            try
            {
                doc.setMissingFeature(V12Primitives.convertMissingFeatureType((MissingFeature) entry.getKey()),
                        (Boolean) entry.getValue());
            }
            catch (IllegalArgumentException e)
            {
                logger.error("[TWard]", e);
            }
        }
    }
	
	/** Convert the V12 external function libraries into v13 libraries.
	 */
	private void convertKnownExternalFunctionLibraries()
	{
	    assert doc.isRoot();
		// The libraries are converted in V12 array order and stored as an array on the document.
		List<FormulaFunctionLibraryCatalog> known = new ArrayList<FormulaFunctionLibraryCatalog>();
			  
        ExternalFunctionLibrary[] crCatalogs = doc12.getFunctionLibraries();
		
        for (int i = 0; i < crCatalogs.length; i++)
        {
				known.add(V12Primitives.convertFormulaFunctionLibraryCatalog(crCatalogs[i]));
        }
			
		// Convert to an array
		//
		FormulaFunctionLibraryCatalog[] libraries = new FormulaFunctionLibraryCatalog[ known.size()];
		known.toArray(libraries);
			
		doc.setKnownExternalFunctionLibraries(libraries);
	}
	
	/**
	 * Create the SQL expressions of the SQL expression fields in use.
	 */
	private void buildOfflineExpressionFields() throws CrystalException
	{
		// Only SQL expression fields in use get their expression created, so this must run after
		// updateFieldsInUse.
		for (int i = 0; i < fm.getNSQLExpressionFields(); i++)
		{
			SQLExpressionFieldDefinition sqlexp = fm.getNthSQLExpressionField(i);
			if (def.fieldIsInUse(sqlexp))
			{
			    assert sqlexp.isSQLValid();
				doc.getDataSourceManager().getReportDataFoundation().createSQLExpression(
				        sqlexp, true /*isRefreshing*/ );
			}
		}
	}
	
    /**
     * Get new field definition equivalent to given <code>old</code> field. 
     * If <code>old</code> is grouping field then the returned field definition is 
     * grouping.
     */
    FieldDefinition convertFieldDefinitionFwd(BaseFieldDef old)
    {
        // A GridGroupingField is unwrapped and its base field is converted or reused from the map.
        // A new GridGroupingFieldDefinition wrapper is made on every call; only the base field is
        // cached.
        BaseFieldDef field = old;
        boolean isGrouping = false;
        
        // a grid grouping field wraps the field it groups on
        if( old instanceof GridGroupingField )
        {
            isGrouping = true;
            field = ((GridGroupingField)old).getBaseField();
        }
        
        // get field definition
        FieldDefinition fld = (FieldDefinition)oldFieldToNewField.get(field);
        // Unmapped fields are converted by V12Primitives against the v13 field manager and cached,
        // so later references reuse the same definition.
        if (fld == null)
        {
            fld = V12Primitives.convertFieldDefinitionFwd(field, fm);

            // update map
            updateOldToNewFieldMap( fld, field );
        }

        if( isGrouping )
        {
            fld = new GridGroupingFieldDefinition(fld);
        }
        return fld;
    }

    
    /** Convert the specified v12 formula description (see {@link FormulaText}) into the new
     *  v13 {@link FormulaDescription} class.
     *  
     * @param crFormulaDesc
     * @return the formula description, or null for null
     */
    private static FormulaDescription convertFormulaDescription(
            FormulaText crFormulaDesc)
    {
        // Returns null for a null description; the name, text, syntax and null treatment carry
        // over.
        if (crFormulaDesc != null)
        {
            FormulaInfo.Syntax syntax = V12Primitives.convertSyntaxFwd(crFormulaDesc.syntax);
            FormulaInfo.NullTreatment nullOption = V12Primitives.convertNullTreatmentFwd(crFormulaDesc.nullTreatment);
            return new FormulaDescription(crFormulaDesc.name, crFormulaDesc.text, syntax, nullOption);
        }
        return null;
    }
    
    /** Convert the specified v12 formula field (see {@link FormulaFieldDef}) into the new
     *  v13 {@link FormulaDescription} class.
     *  
     * @param crFormulaDesc
     * @return the formula description, or null for null
     */
    private static FormulaDescription convertFormulaDescription(
            FormulaFieldDef crFormulaDesc)
    {
        if (crFormulaDesc != null)
        {
            FormulaInfo.Syntax syntax = V12Primitives.convertSyntaxFwd(crFormulaDesc.getSyntax());
            FormulaInfo.NullTreatment nullOption = V12Primitives.convertNullTreatmentFwd(crFormulaDesc.getNullTreatment());
            return new FormulaDescription(crFormulaDesc.getName(), crFormulaDesc.getText(), syntax, nullOption);
        }
        return null;        
    }

    /**
     * Associate the specified V12 report object with the corresponding v13
     * report object.
     *
     * @param oldObj
     * @param newObj
     */
    private void associateOldAndNewReportObjects(ReportObjectDef oldObj, ReportObject newObj)
    {
        // Each V12 object may be mapped only once, which is asserted. A null on either side throws
        // CrystalNullPointerException.
        assert (this.oldToNewReportObject.get(oldObj) == null);
        if (oldObj != null && newObj != null)
        {            
            this.oldToNewReportObject.put(oldObj, newObj); 
            return;
        }
        
        throw new CrystalNullPointerException("JRC00004870");
    }
    
    /**
     * Get the v13 ReportObject corresponding to the specified V12 report object.
     * 
     * @param oldObj
     * @return the v13 report object, or null if there is none
     */
    ReportObject mapOldReportObject( ReportObjectDef oldObj )
    {
        // Returns null when the V12 object was not converted or was removed by deleteSubreport.
        return ((ReportObject)oldToNewReportObject.get(oldObj)) ;
    }
}
