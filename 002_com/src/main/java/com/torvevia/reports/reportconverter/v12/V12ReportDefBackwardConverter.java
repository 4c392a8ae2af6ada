/*
 * Converts a source ReportDocument and its report definition into the target LegacyDocument doc12.
 * It does so mostly by building commands and running each through doc12.executeCommand. convert()
 * drives a fixed sequence: settings and options, then fields (database, custom functions, SQL
 * expressions, parameters with their prompts and LOV networks, formulas), groups and area pairs,
 * summaries, running totals, selection and sorting formulas, report objects, subreports, names,
 * guidelines, and finally formula operand and flag data. Later steps depend on earlier ones
 * through two identity maps: newFieldToOldField (source field to target field) and
 * newToOldReportObject (source object to target figure). Most per-item failures become messages on
 * conv instead of stopping the run, but a CancellationException is always rethrown.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.ILOVInfo;
import com.torvevia.prompting.objectmodel.common.IParameterGroupBase;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.IPromptInternal;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.dpom.GroupingType;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConversionException;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.torvevia.reports.reportconverter.ReportSaveLoader;
import com.renrotor.lov.FilterType;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.ILOVField;
import com.renrotor.lov.ILOVObject;
import com.renrotor.lov.LOVField;
import com.renrotor.lov.SortOrder;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.IPromptPickList;
import com.renrotor.prompting.objectmodel.common.IPromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.IValue;
import com.renrotor.prompting.objectmodel.common.IValues;
import com.renrotor.prompting.objectmodel.common.LOVNetwork;
import com.renrotor.prompting.objectmodel.common.Prompt;
import com.renrotor.prompting.objectmodel.common.PromptPickList;
import com.renrotor.prompting.objectmodel.common.PromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.renrotor.prompting.objectmodel.common.Values;
import com.renrotor.reports.crlov.ReportLOVDataSource;
import com.renrotor.reports.crlov.ReportLOVObject;
import com.renrotor.reports.crprompting.CRPromptingException;
import com.dranetor.client.helper.XMLSerializationHelper;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.MetaInfo;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.collection.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.image.ImageStorage;
import com.dranetor.reports.common.image.NativeImageStorage;
import com.dranetor.reports.common.image.OleImageStorage;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.BurstingField;
import com.dranetor.reports.reportdefinition.Connection;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.DocHistory;
import com.dranetor.reports.reportdefinition.DocHistoryGroup;
import com.dranetor.reports.reportdefinition.DocHistoryItem;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldElement;
import com.dranetor.reports.reportdefinition.FieldHeadingObject;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FlashDataBinding;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FlashXCDataBinding;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormatProperties;
import com.dranetor.reports.reportdefinition.FormatPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GroupAreaPairPropertiesEnum;
import com.dranetor.reports.reportdefinition.Guideline;
import com.dranetor.reports.reportdefinition.GuidelineConnection;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IPromptManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.IRowsetLOV;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.ImageItem;
import com.dranetor.reports.reportdefinition.InteractiveSortManager;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.MarginFormulas;
import com.dranetor.reports.reportdefinition.MemberFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.dranetor.reports.reportdefinition.NumericFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterGroupDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDefinitionLoader;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportExportOptions;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.RptrMetaInfo;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalConditionFormula;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionPropertiesEnum;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.StringFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportParameterLinkObject;
import com.dranetor.reports.reportdefinition.SubreportPropertiesEnum;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TabStop;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextElement;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.reportdefinition.XsltInfo;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.QueryDefinition;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.jalrolor.reports.core.Command;
import com.jalrolor.reports.core.CommandException;
import com.jalrolor.reports.core.DefinitionException;
import com.jalrolor.reports.core.DocumentMetaInfo;
import com.jalrolor.reports.core.FontFactory;
import com.jalrolor.reports.core.FontInfo;
import com.jalrolor.reports.core.FontProperties;
import com.jalrolor.reports.core.ImageFormat;
import com.jalrolor.reports.core.PageMargins;
import com.jalrolor.reports.core.PrintSettings;
import com.jalrolor.reports.core.PrinterInfo;
import com.jalrolor.reports.core.SummaryInfo;
import com.jalrolor.reports.core.TwipPoint;
import com.jalrolor.reports.core.TwipRect;
import com.jalrolor.reports.core.TwipSize;
import com.jalrolor.reports.core.format.Alignment;
import com.jalrolor.reports.core.format.DefinitionMode;
import com.jalrolor.reports.core.format.LineSpacingType;
import com.jalrolor.reports.core.format.LineStyle;
import com.jalrolor.reports.core.format.LineWidth;
import com.jalrolor.reports.core.format.ReadingOrder;
import com.jalrolor.reports.core.format.VerticalAlignment;
import com.jalrolor.reports.core.image.ImageStore;
import com.jalrolor.reports.core.image.NativeImageStore;
import com.jalrolor.reports.core.image.OleImageStore;
import com.jalrolor.reports.crosstab.AddSubreportCommand;
import com.jalrolor.reports.crosstab.AdornmentFormatSpec;
import com.jalrolor.reports.crosstab.AlertDef;
import com.jalrolor.reports.crosstab.AreaDef;
import com.jalrolor.reports.crosstab.AreaPairCode;
import com.jalrolor.reports.crosstab.Attachment;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.BlobFigure;
import com.jalrolor.reports.crosstab.BookmarkFormatSpec;
import com.jalrolor.reports.crosstab.CreateParameterCommand;
import com.jalrolor.reports.crosstab.CustomFunctionDef;
import com.jalrolor.reports.crosstab.DateFormatSpec;
import com.jalrolor.reports.crosstab.DateTimeConversion;
import com.jalrolor.reports.crosstab.DbField;
import com.jalrolor.reports.crosstab.DeleteObjectCommand;
import com.jalrolor.reports.crosstab.DeleteSectionCommand;
import com.jalrolor.reports.crosstab.DocumentHistory;
import com.jalrolor.reports.crosstab.DrawingFigure;
import com.jalrolor.reports.crosstab.EmbeddedField;
import com.jalrolor.reports.crosstab.ExportFormatList;
import com.jalrolor.reports.crosstab.ExportOption;
import com.jalrolor.reports.crosstab.ExtendedFormatSpec;
import com.jalrolor.reports.crosstab.FieldFigure;
import com.jalrolor.reports.crosstab.FieldLengths;
import com.jalrolor.reports.crosstab.FieldRegistry;
import com.jalrolor.reports.crosstab.FlashBinding;
import com.jalrolor.reports.crosstab.FlashBindings;
import com.jalrolor.reports.crosstab.FlashFigure;
import com.jalrolor.reports.crosstab.FlashParameter;
import com.jalrolor.reports.crosstab.FontColourSpec;
import com.jalrolor.reports.crosstab.FormatAttribute;
import com.jalrolor.reports.crosstab.FormatParagraphCommand;
import com.jalrolor.reports.crosstab.FormulaDef;
import com.jalrolor.reports.crosstab.FormulaDescriptor;
import com.jalrolor.reports.crosstab.FormulaField;
import com.jalrolor.reports.crosstab.GridFieldRef;
import com.jalrolor.reports.crosstab.GroupDefinition;
import com.jalrolor.reports.crosstab.GroupFormatSpec;
import com.jalrolor.reports.crosstab.GroupSpec;
import com.jalrolor.reports.crosstab.GroupingKind;
import com.jalrolor.reports.crosstab.GuidelineConnector;
import com.jalrolor.reports.crosstab.GuidelineDef;
import com.jalrolor.reports.crosstab.GuidelineSet;
import com.jalrolor.reports.crosstab.HistoryGroup;
import com.jalrolor.reports.crosstab.HistoryItem;
import com.jalrolor.reports.crosstab.ImageInfo;
import com.jalrolor.reports.crosstab.InsertAlertCommand;
import com.jalrolor.reports.crosstab.InsertBlobFieldCommand;
import com.jalrolor.reports.crosstab.InsertBoxCommand;
import com.jalrolor.reports.crosstab.InsertBurstIndexCommand;
import com.jalrolor.reports.crosstab.InsertCustomFunctionCommand;
import com.jalrolor.reports.crosstab.InsertEmbeddedFieldCommand;
import com.jalrolor.reports.crosstab.InsertFieldCommand;
import com.jalrolor.reports.crosstab.InsertFieldHeadingCommand;
import com.jalrolor.reports.crosstab.InsertFlashObjectCommand;
import com.jalrolor.reports.crosstab.InsertFormulaCommand;
import com.jalrolor.reports.crosstab.InsertGroupCommand;
import com.jalrolor.reports.crosstab.InsertLineCommand;
import com.jalrolor.reports.crosstab.InsertNewlineCommand;
import com.jalrolor.reports.crosstab.InsertOleObjectCommand;
import com.jalrolor.reports.crosstab.InsertRunningTotalCommand;
import com.jalrolor.reports.crosstab.InsertSQLExpressionCommand;
import com.jalrolor.reports.crosstab.InsertSectionCommand;
import com.jalrolor.reports.crosstab.InsertSubreportCommand;
import com.jalrolor.reports.crosstab.InsertTabStopCommand;
import com.jalrolor.reports.crosstab.InsertTextCommand;
import com.jalrolor.reports.crosstab.InsertTextObjectCommand;
import com.jalrolor.reports.crosstab.InteractiveGroupConditionSortCommand;
import com.jalrolor.reports.crosstab.InteractiveGroupSummarySortCommand;
import com.jalrolor.reports.crosstab.InteractiveRecordSortCommand;
import com.jalrolor.reports.crosstab.LegacyDocument;
import com.jalrolor.reports.crosstab.LinkSubreportCommand;
import com.jalrolor.reports.crosstab.LocaleFormat;
import com.jalrolor.reports.crosstab.MiscFormatSpec;
import com.jalrolor.reports.crosstab.MultiColumnSettings;
import com.jalrolor.reports.crosstab.NumberFormatSpec;
import com.jalrolor.reports.crosstab.NumericExtraSpec;
import com.jalrolor.reports.crosstab.ObjectCommand;
import com.jalrolor.reports.crosstab.OleFigure;
import com.jalrolor.reports.crosstab.ParaFormat;
import com.jalrolor.reports.crosstab.Paragraph2;
import com.jalrolor.reports.crosstab.ParagraphItem;
import com.jalrolor.reports.crosstab.ParameterFieldDef;
import com.jalrolor.reports.crosstab.ParameterFieldProvider;
import com.jalrolor.reports.crosstab.PromptRegistry;
import com.jalrolor.reports.crosstab.RenameAreaCommand;
import com.jalrolor.reports.crosstab.RenameParameterCommand;
import com.jalrolor.reports.crosstab.RenameSectionCommand;
import com.jalrolor.reports.crosstab.ReportCommand;
import com.jalrolor.reports.crosstab.ReportFigure;
import com.jalrolor.reports.crosstab.ReportObjectProperties2;
import com.jalrolor.reports.crosstab.ReportOptionSet;
import com.jalrolor.reports.crosstab.RptrInfo;
import com.jalrolor.reports.crosstab.RunningTotalDef;
import com.jalrolor.reports.crosstab.SectionCode;
import com.jalrolor.reports.crosstab.SectionDef;
import com.jalrolor.reports.crosstab.SectionFormatSpec;
import com.jalrolor.reports.crosstab.SetAreaFormatCommand;
import com.jalrolor.reports.crosstab.SetEmbeddedFieldFormatCommand;
import com.jalrolor.reports.crosstab.SetFormulaTextCommand;
import com.jalrolor.reports.crosstab.SetGroupFormatCommand;
import com.jalrolor.reports.crosstab.SetGroupOptionsCommand;
import com.jalrolor.reports.crosstab.SetMultiColumnCommand;
import com.jalrolor.reports.crosstab.SetObjectFormatCommand;
import com.jalrolor.reports.crosstab.SetPageMarginsCommand;
import com.jalrolor.reports.crosstab.SetPictureFormatCommand;
import com.jalrolor.reports.crosstab.SetPrintDateTimeCommand;
import com.jalrolor.reports.crosstab.SetPrinterCommand;
import com.jalrolor.reports.crosstab.SetReportKindCommand;
import com.jalrolor.reports.crosstab.SetReportOptionsCommand;
import com.jalrolor.reports.crosstab.SetReportPartBookmarkCommand;
import com.jalrolor.reports.crosstab.SetRepositoryInfoCommand;
import com.jalrolor.reports.crosstab.SetRptrMetaInfoCommand;
import com.jalrolor.reports.crosstab.SetSectionFormatCommand;
import com.jalrolor.reports.crosstab.SetSectionHeightCommand;
import com.jalrolor.reports.crosstab.SetSummaryInfoCommand;
import com.jalrolor.reports.crosstab.SetTextOptionsCommand;
import com.jalrolor.reports.crosstab.SetWebPaginationCommand;
import com.jalrolor.reports.crosstab.SortDir;
import com.jalrolor.reports.crosstab.SortFieldDef;
import com.jalrolor.reports.crosstab.SortFieldsCommand;
import com.jalrolor.reports.crosstab.SubreportFigure;
import com.jalrolor.reports.crosstab.SubreportFormatSpec;
import com.jalrolor.reports.crosstab.SummaryException;
import com.jalrolor.reports.crosstab.TextFigure;
import com.jalrolor.reports.crosstab.TextFormatSpec;
import com.jalrolor.reports.crosstab.TimeFormatSpec;
import com.jalrolor.reports.crosstab.TopNSettings;
import com.jalrolor.reports.crosstab.TotalCondition;
import com.jalrolor.reports.crosstab.VariableFactory;
import com.jalrolor.reports.crosstab.XCBindingSet;
import com.jalrolor.reports.formulas.CompiledFormulaInfo;
import com.jalrolor.reports.formulas.FormulaChecks;
import com.jalrolor.reports.formulas.FunctionLibraryCatalog;
import com.jalrolor.reports.formulas.VariableTable;
import com.jalrolor.sdk.occa.report.data.IQueryDefinition;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.priterio.reportformulacomponent.FormulaType;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Single-use converter: the constructor only captures both documents and their managers, and all
 * conversion state is built up by one call to convert().
 */
class V12ReportDefBackwardConverter
{
  private static final Logger logger = Logger.getLogger(V12ReportDefBackwardConverter.class);

  /**
   * Shared converter that collects messages, holds the progress object, and decides how
   * formula-compilation, saved-data and subreport-link failures are handled.
   */
  final V12Converter conv;
  /**
   * Target document; doc12, def12, fm12 and pm12 are the side that every command in this class
   * modifies.
   */
  final LegacyDocument doc12;
  final ParameterFieldProvider def12;
  final FieldRegistry fm12;
  final PromptRegistry pm12;
  /**
   * Source document; doc, def, fm and pm are only read, except that convertInteractiveSorting
   * prunes unsupported sorts from def's sort manager.
   */
  final ReportDocument doc;
  final IReportDefinition def;
  final IFieldManager fm;
  final IPromptManager pm;
  final ReportSaveLoader.ReportSavingOptions conversionOptions;

  /**
   * Keyed by reference identity, so two distinct but equal source definitions keep separate
   * entries. It is filled by updateNewToOldFieldMap and by merging subreport maps, and
   * convertFieldDefinitionBkwd uses it as its lookup cache.
   */
  private final Map<FieldDefinition, BaseFieldDef> newFieldToOldField = new IdentityHashMap<FieldDefinition, BaseFieldDef>();
  /**
   * Filled by insertSubreportObject as each subreport is added; handed to the saved-data converter
   * so it can find the target document for a source subreport.
   */
  private final Map<ReportDocument, LegacyDocument> newToOldSubreportDocument = new IdentityHashMap<ReportDocument, LegacyDocument>();
  /**
   * Filled only through associateNewAndOldReportObjects, which rejects nulls and duplicates. It is
   * read by mapNewReportObject when guideline connections are resolved, and subreport conversions
   * add their own entries to it.
   */
  private final Map<ReportObject, ReportFigure> newToOldReportObject = new IdentityHashMap<ReportObject, ReportFigure>();
  /**
   * Written by makeReportLOVObject and read by convertPrompt for CRDynamic parameters. The LOV
   * network for a parameter must therefore be built before its prompt, which is the order used in
   * convertParameters.
   */
  private final Map<ParameterFieldDefinition, String> parameterToLOVObjectNameMap = new HashMap<ParameterFieldDefinition, String>();
  /**
   * Charts found during the report-object pass are placed at once but fully converted only after
   * every object has been placed; reset at the start of convertReportObjects.
   */
  List<V12ChartDefBackwardConverter> chartsToConvert;
  /**
   * Both query definitions are built lazily, once per converter, and then shared by every LOV
   * object created here.
   */
  IQueryDefinition queryDefinition12;
  com.dranetor.sdk.occa.report.data.IQueryDefinition queryDefinition;

  /**
   * Returns the live map, so callers see every later association and can change it.
   */
  public Map<ReportObject, ReportFigure> getNewToOldReportObjectMap()
  {
    return newToOldReportObject;
  }

  V12ReportDefBackwardConverter(V12Converter conv, LegacyDocument doc12, ReportDocument doc, ReportSaveLoader.ReportSavingOptions conversionOptions)
  {
    this.conv = conv;
    this.doc12 = doc12;
    this.def12 = doc12.getReportDefinition();
    this.fm12 = this.def12.getFieldManager();
    this.pm12 = this.def12.getPromptManager();

    this.doc = doc;
    this.def = doc.getReportDefinition();

    this.fm = this.def.getFieldManager();
    this.pm = this.def.getPromptManager();

    this.conversionOptions = conversionOptions;
  }

  /**
   * The order of the steps matters. Fields must be registered before anything that refers to them.
   * Groups are inserted before area pairs are looked up. Objects are placed before subreports and
   * guidelines resolve them by name or identity. Operand data comes last, once every field has a
   * target counterpart.
   */
  void convert() throws Exception
  {
    logger.debug("Converting report definition started");

    try
    {
      // Force the objects that depend on the report structure to be refreshed.
      this.def.beginChangingReportStructure();
      this.def.endChangingReportStructure();
    }
    catch (ReportDefinitionException e)
    {
      // A compile failure while the structure is refreshed is passed to the converter's handler,
      // which decides whether to go on.
      this.conv.handleFormulaCompilationFailure(e);
    }

    // Field-in-use data is recomputed here because fieldIsInUse is read later by
    // getMissingFieldsInUse and convertFormulaInfo.
    this.def.invalidateFieldsInUse();
    this.def.updateFieldsInUse();

    // The data interface is converted before any field step, since the field steps look up their
    // counterparts in fm12.
    V12DataIntfBackwardConverter dataIntfConverter = new V12DataIntfBackwardConverter(this.conv, this.doc12,
        this.doc);
    dataIntfConverter.convert();
    convertPrinterSettings();
    convertPageSettings();
    convertMiscellaneous();
    convertDocumentHistory();
    convertReportOptions();
    convertReportPartBookmark();
    convertMultiColumnInfo();
    convertReportKind();

    convertDatabaseFields();
    convertCustomFunctions();
    convertSQLExpressions();
    // Parameters come before formulas and the formula steps so that a formula's parameter operands
    // can be mapped.
    convertParameters();
    convertFormulas();
    convertWebPaginationSettings();
    // Phase 1 inserts groups and sections. Summaries are converted between the two phases, and
    // phase 2 then sets group options and area and section formats on the structure phase 1 built.
    convertGroupAndAreaPairsPhase1();
    convertSummaries();
    convertGroupAndAreaPairsPhase2();
    // Running totals come after the groups because a group-change reset or evaluate condition
    // looks up the target group area pair by level.
    convertRunningTotals();
    // Must run before convertFormulaInfo, which reads the merged selection formula stored by this
    // step.
    convertRecordSelection();
    convertSavedDataSelection();
    convertRecordSorting();
    convertGroupSorting();
    convertGroupSelection();
    // Places every report object. Subreport figures are created here but filled in later by
    // convertSubreportObjects.
    convertReportObjects();

    convertAlerts();
    convertBurstIndexes();
    convertSummaryInfo();
    convertMetaInfo();
    convertStyleSet();
    convertExportOptions();
    convertPrintDateTime();

    this.doc12.setLastModificationDateTime(this.doc.getLastModificationDateTime());
    convertVariableManager();
    // Subreports are converted after the object pass because convertSubreportObject finds each
    // subreport figure by name in its section.
    convertSubreportObjects();
    convertAreaAndSectionNames();
    // Vertical guidelines come after all objects, so every connected object can be resolved
    // through newToOldReportObject.
    convertVerticalGuidelines();

    // Only native documents carry the external function library list;
    // convertKnownExternalFunctionLibraries asserts this.
    if (doc12.isNativeDocument())
      convertKnownExternalFunctionLibraries();
    convertInteractiveSorting();
    convertXsltInfo();
    convertRptrMetaInfo();
    doc12.setSelectionLocale(doc.getSelectionLocale());
    doc12.setSaveThumbnail(doc.getSaveThumbnail());
    doc12.setSavedDataUnsecured(doc.isSavedDataUnsecured());

    handleAnyIllegalRunningTotalConditionFormulas();

    // Set global flags for formula info objects.
    convertFormulaInfo();
    // The global formula flags are updated only after convertFormulaInfo has set the dependency
    // flags, variables and operands of each formula.
    this.def12.updateFormulaFlags();

    // Computed last, once every field mapping, including those merged from subreports, is in
    // place.
    this.def12.setMissingFieldsInUse(getMissingFieldsInUse());

    logger.debug("Converting report definition finished");
  }

  /**
   * Builds the dependency field sets of parameters that are in use and returns their target
   * counterparts. Source fields with no mapping are dropped, so the result holds only fields that
   * were converted.
   */
  private Set<BaseFieldDef> getMissingFieldsInUse()
  {
    Set set = new HashSet();

    DependencyFieldSetOptions opts = new DependencyFieldSetOptions();
    for (ParameterFieldDefinition parm : this.fm.getParameters())
    {
      if (!this.def.fieldIsInUse(parm))
        continue;
      parm.buildDependencyFieldSet(set, opts);
    }

    Set set2 = new HashSet();
    for (Iterator iterator = set.iterator(); iterator.hasNext();)
    {
      FieldDefinition field = (FieldDefinition) iterator.next();
      BaseFieldDef convertedField = this.newFieldToOldField.get(field);
      if (convertedField == null)
        continue;
      set2.add(convertedField);
    }

    return set2;
  }

  /**
   * Gathers the report-part bookmark format attributes into a set and applies them in one command,
   * even when the set is empty.
   */
  private void convertReportPartBookmark()
    throws Exception
  {
    logger.debug("Converting report definition's report part bookmark started.");

    Set set = new HashSet();

    convertFormatProperties(this.def.getReportPartBookmark(), ReportPartBookmarkEnum.values(), set,
      BookmarkFormatSpec.PROPERTY_NAMES);

    ReportCommand cmd = SetReportPartBookmarkCommand.create(this.doc12, set);
    this.doc12.executeCommand(cmd);

    logger.debug("Converting report definition's report part bookmark finished.");
  }

  /**
   * Copies the definition image map, server-grouping flag, OEM marker and saved-data options.
   */
  private void convertMiscellaneous()
  {
    logger.debug("Converting miscellaneous properties started");
    Map imgMap = convertImageBackward(this.def._image());
    this.def12.setImage(imgMap, false);

    this.def12.setPerformGroupingOnServer(this.def.getPerformGroupingOnServer());

    this.doc12.setOEMReportMarker(this.doc.getOEMReportMarker());
    this.doc12.setSavedDataOptions(this.doc.getSaveDataWithReport(), this.doc.getValidSavedDataChecked(), this.doc.getSaveSummariesWithReport());

    logger.debug("Converting miscellaneous properties finished");
  }

  /**
   * Rebuilds the document history group by group and item by item, keeping the source order. Each
   * item carries only its name and value.
   */
  private void convertDocumentHistory()
  {
    logger.debug("Converting Document History started");
    DocHistory histoyDefinition = this.doc.getHistory();
    DocumentHistory indoc12 = new DocumentHistory();
    List historyGroups = histoyDefinition.getHistoryGroups();
    for (int groupIndex = 0; groupIndex < historyGroups.size(); groupIndex++)
    {
      DocHistoryGroup group = (DocHistoryGroup) historyGroups.get(groupIndex);
      HistoryGroup group12 = new HistoryGroup();
      List items = group.getDocHistoryItems();
      for (int itemIndex = 0; itemIndex < items.size(); itemIndex++)
      {
        DocHistoryItem item = (DocHistoryItem) items.get(itemIndex);
        HistoryItem elem = new HistoryItem(item.getName(), item.getValue());

        group12.addItem(elem);
      }
      indoc12.addGroup(group12);
    }
    this.doc12.setDocumentHistory(indoc12);
    logger.debug("Converting Document History finished");
  }

  /**
   * Copies the entries into a new map and wraps it unmodifiable. The keys and values themselves
   * are shared, not cloned.
   */
  private Map<String, Object> convertImageBackward(Map<String, Object> newImageMap)
  {
    Map map = new HashMap();
    for (Map.Entry<String, Object> kvp : newImageMap.entrySet())
    {
      Object value = kvp.getValue();
      map.put(kvp.getKey(), value);
    }
    return Collections.unmodifiableMap(map);
  }

  /**
   * Adds the document's own global variables without a scope filter. A native subreport also takes
   * the main report's shared-scope variables, so shared variables are declared in the subreport's
   * table as well.
   */
  private void convertVariableManager()
  {
    FormulaVariableManager varMgr = this.doc.getFormulaClient().getGlobalVariableManager();

    VariableTable varMgr12 = this.doc12.getFormulaEnvironment().getGlobalVariables();
    convertVariableManagerBackward(varMgr, varMgr12, null);
    if ((!this.doc.isMainDocument()) && (this.doc12.isNativeDocument()))
    {
      FormulaVariableManager mainVariableManager = this.doc
          .getMainReportDocument().getFormulaClient()
          .getGlobalVariableManager();
      convertVariableManagerBackward(mainVariableManager, varMgr12,
          FormulaVariable.Scope.shared);
    }
  }

  /**
   * Throws IllegalStateException on the first unused variable. When useScope is non-null,
   * variables of any other scope are skipped; when it is null, all variables are added.
   */
  private void convertVariableManagerBackward(FormulaVariableManager varMgr, VariableTable varMgr12, FormulaVariable.Scope useScope)
  {
    for (int iVar = 0; iVar < varMgr.getNVariables(); iVar++)
    {
      FormulaVariable var13 = varMgr.getNthVariable(iVar);
      if (!var13.isUsed())
      {
        throw new IllegalStateException("Variable not in use");
      }
      if ((useScope != null) && (var13.getScope() != useScope))
      {
        continue;
      }
      varMgr12.addVariable(var13.getName(), V12PrimitivesBackward.convertFormulaVariableScopeBkwd(var13
          .getScope()), var13.getFormulaValueType());
    }
  }

  /**
   * Skipped for non-native documents. A driver named "DISPLAY" maps to the display printer; any
   * other printer keeps its name, driver and port.
   */
  private void convertPrinterSettings()
    throws Exception
  {
    if (!this.doc12.isNativeDocument())
      return;
    logger.debug("Converting printer settings started");
    Printer printer = this.def.getPrinter();
    // When the printer has no settings, prnSettingsObject stays null and is passed on as null.
    PrinterSettings prnSettings = printer.cloneSettings();
    PrintSettings prnSettingsObject = null;
    if (prnSettings != null)
    {
      prnSettingsObject = PrintSettings.create();
      prnSettingsObject.setImage(prnSettings._image());
    }

    PrinterInfo printerInfo;
    if ("DISPLAY".equals(printer.getDriverName()))
      printerInfo = PrinterInfo.forDisplay(prnSettingsObject);
    else
    {
      printerInfo = PrinterInfo.create(
          printer.getPrinterName(),
          printer.getDriverName(),
          printer.getPortName(),
          prnSettingsObject, true);
    }
    Command prnPrinterInfo = SetPrinterCommand.create(
        this.doc12, printerInfo);
    this.doc12.executeCommand(prnPrinterInfo);

    logger.debug("Converting printer settings finished");
  }

  /**
   * Margins are copied side by side, together with the auto-update flag.
   */
  private void convertPageSettings()
    throws Exception
  {
    logger.debug("Converting page settings started");

    Margins margins = this.def.getMargins();
    PageMargins m = new PageMargins(margins.getLeft(), margins.getRight(),
      margins.getTop(), margins.getBottom());
    Command prnPageSettings = SetPageMarginsCommand.create(this.doc12,
      m, this.def.getAutoUpdateMargins());
    this.doc12.executeCommand(prnPageSettings);

    logger.debug("Converting page settings finished");
  }

  /**
   * Maps the numeric value: 0 to TO_STRING, 1 to TO_DATE and 2 to KEEP. Any other value throws
   * CrystalIllegalArgumentException.
   */
  private DateTimeConversion convertConvertDateTimeType(ConvertDateTimeType value)
  {
    switch (value.value())
    {
    case 0:
      return DateTimeConversion.TO_STRING;
    case 1:
      return DateTimeConversion.TO_DATE;
    case 2:
      return DateTimeConversion.KEEP;
    }
    throw new CrystalIllegalArgumentException("JRC00004863");
  }

  /**
   * Copies each report option onto a new option set built for def12 and applies them together in
   * one command.
   */
  private void convertReportOptions()
    throws CommandException
  {
    logger.debug("Converting report options started");

    ReportOptions options = this.def.getReportOptions();
    ReportOptionSet opts = new ReportOptionSet(this.def12);

    opts.setUseIndexForSpeed(options.getUseIndexForSpeedOption());
    opts.setConvertDateTimeType(convertConvertDateTimeType(options.getConvertDateTimeType()));
    opts.setConvertDatabaseNullToDefault(options.getConvertDatabaseNullToDefaultOption());
    opts.setDebugMode(options.getDebugModeOption());
    opts.setZoomMode(ReportOptionSet.ZoomMode.fromValue(options.getZoomModeOption()));
    opts.setCaseSensitiveStrings(options.getCaseSensitiveStringsOption());
    opts.setAutoArrangeLines(options.getAutoArrangeLinesOption());
    opts.setCreateGroupTree(options.getCreateGroupTreeOption());
    opts.setCartesianProduct(options.getCartesianProductOption());
    opts.setAsyncQuery(options.getAsyncQueryOption());
    opts.setSelectDistinctRecords(options.getSelectDistinctRecordsOption());
    opts.setBrowseDistinctRecords(options.getBrowseDistinctRecordsOption());
    opts.setVerifyOnFirstRefresh(options.getVerifyOnFirstRefreshOption());
    opts.setConvertOtherNullsToDefault(options.getConvertOtherNullsToDefaultOption());
    opts.setVerifyStoredProceduresOnFirstRefresh(options.getVerifyStoredProceduresOnFirstRefreshOption());
    opts.setMaintainPre9Behaviour(options.getMaintainPre9BehaviourOption());
    opts.setIncludeDiscardedOthersInSummaryCalculation(options.getIncludeDiscardedOthersInSummaryCalculationOption());

    opts.setEnableHorizontalFormatting(options.getEnableHorizontalFormatting());
    opts.setRespectKeepGroupTogetherOnFirstPage(options.getRespectKeepGroupTogetherOnFirstPage());
    // Show-all-headers comes from the report definition itself, not from ReportOptions.
    opts.setShowAllHeaders(this.def.getShowAllHeaders());
    opts.setIncludeDynamicRRIActions(options.getIncludeDynamicRRIActions());
    opts.setShowDynamicColumns(options.getShowDynamicColumns());
    opts.setUseCRPromptOrderForDataParameters(options.getUseCRPromptOrderForDataParameters());
    opts.setDisableReportValidation(options.getDisableReportValidationOption());

    ReportCommand prnReportOptions = SetReportOptionsCommand.create(this.doc12, opts);
    this.doc12.executeCommand(prnReportOptions);

    logger.debug("Converting report options finished");
  }

  /**
   * Copies label type, part number, detail size, gaps, printing direction and the group formatting
   * flag as one multi-column setting.
   */
  private void convertMultiColumnInfo()
    throws CommandException
  {
    logger.debug("Converting multi column info started");

    MultiColumnInfo columnInfo = this.def.getMultiColumnInfo();
    MultiColumnSettings mci = new MultiColumnSettings(columnInfo.getLabelType(), columnInfo
      .getLabelPartN(), columnInfo.getDetailWidth(), columnInfo
      .getDetailHeight(), columnInfo.getHorizontalGap(), columnInfo
      .getVerticalGap(), V12PrimitivesBackward.convertDetailPrintingDirection(columnInfo
      .getDirection()), columnInfo.getFormatGroupsWithMultipleColumns());

    SetMultiColumnCommand prnMultiColumnReport = SetMultiColumnCommand.create(this.doc12, mci);
    this.doc12.executeCommand(prnMultiColumnReport);

    logger.debug("Converting multi column info finished");
  }

  private void convertReportKind()
    throws CommandException
  {
    logger.debug("Converting Report Kind started");
    ReportCommand reportKind = SetReportKindCommand.create(
      this.doc12, V12PrimitivesBackward.convertReportKind(this.def.getReportKind()));
    this.doc12.executeCommand(reportKind);
    logger.debug("Converting Report Kind finished");
  }

  /**
   * The three interactive-sort helpers differ only in the command they build. Each passes the
   * object name and index, and its assertion checks that the dispatcher sent a matching sort type.
   */
  private void convertInteractiveRecordSort(InteractiveSortManager.InteractiveSortObject isortobj)
    throws Exception
  {
    assert (isortobj.getSortType() == InteractiveSortManager.SortType.recordSort);
    Command reportIntDef12 = InteractiveRecordSortCommand.create(
      this.doc12, isortobj.getReportObjectName(), isortobj
      .getIndex());
    this.doc12.executeCommand(reportIntDef12);
  }

  private void convertInteractiveGroupSummarySort(InteractiveSortManager.InteractiveSortObject isortobj)
    throws Exception
  {
    assert (isortobj.getSortType() == InteractiveSortManager.SortType.groupSummarySort);
    Command reportIntDef12 = InteractiveGroupSummarySortCommand.create(this.doc12, isortobj
      .getReportObjectName(), isortobj.getIndex());
    this.doc12.executeCommand(reportIntDef12);
  }

  private void convertInteractiveGroupConditionSort(InteractiveSortManager.InteractiveSortObject isortobj)
    throws Exception
  {
    assert (isortobj.getSortType() == InteractiveSortManager.SortType.groupConditionSort);
    Command reportIntDef12 = InteractiveGroupConditionSortCommand.create(this.doc12, isortobj
      .getReportObjectName(), isortobj.getIndex());
    this.doc12.executeCommand(reportIntDef12);
  }

  /**
   * removeUnsupportedISortObjects changes the source manager before iteration, so only supported
   * sorts reach the switch; an unknown type throws.
   */
  private void convertInteractiveSorting()
    throws Exception
  {
    logger.debug("Converting interactive sorts started");
    InteractiveSortManager sm = this.def.getInteractiveSortManager();
    sm.removeUnsupportedISortObjects();
    if (sm.hasISorting())
    {
      for (InteractiveSortManager.InteractiveSortObject isortobj : sm.getISortObjects())
      {
        switch (isortobj.getSortType())
        {
        case recordSort:
          convertInteractiveRecordSort(isortobj);
          break;
        case groupConditionSort:
          convertInteractiveGroupConditionSort(isortobj);
          break;
        case groupSummarySort:
          convertInteractiveGroupSummarySort(isortobj);
          break;
        default:
          throw new IllegalStateException();
        }
      }
    }
    logger.debug("Converting interactive sorts finished");
  }

  /**
   * No XsltInfo means nothing is set. Otherwise each XSLT item becomes an export format, keeping
   * its name, content, description, extension, blob flag and GUID, and the default selection is
   * copied.
   */
  private void convertXsltInfo()
  {
    XsltInfo xsltInfo = this.def.getXsltInfo();
    if (xsltInfo == null)
    {
      return;
    }

    ExportFormatList list12 = new ExportFormatList(false, null);
    for (XsltInfo.XsltItem item : xsltInfo.getXsltItems())
    {
      ExportFormatList.ExportFormat xform = new ExportFormatList.ExportFormat(item
        .getName(), item.getContent(), item.getDescription(), item
        .getFileExtension(), item.isExportBlobField(), item.getGuid());
      list12.add(xform);
    }

    list12.setDefaultSelection(xsltInfo.getDefaultExportSelection());

    this.def12.setExportFormats(list12);
  }

  /**
   * Nothing is set when the definition has no meta info.
   */
  private void convertRptrMetaInfo()
    throws CommandException
  {
    logger.debug("Converting rptr meta info started");

    RptrMetaInfo metaInfo = this.def.getRptrMetaInfo();
    if (metaInfo != null)
    {
      RptrInfo info = new RptrInfo(metaInfo.isRptrReport());
      if (info != null)
      {
        Command rptrMetaInfo12 = SetRptrMetaInfoCommand.create(
          this.doc12, info);

        this.doc12.executeCommand(rptrMetaInfo12);
      }
    }

    logger.debug("Converting rptr meta info finished");
  }

  /**
   * Maps each database field. When the target's full value type differs, it takes the source type.
   * Its byte length is then reset to that type's default, but only when the default is positive;
   * otherwise the old length stays.
   */
  private void convertDatabaseFields()
    throws Exception
  {
    logger.debug("Converting database fields started");

    int n = this.fm.getNDatabaseFields();
    for (int i = 0; i < n; i++)
    {
      FieldDefinition field = this.fm.getNthDatabaseField(i);

      BaseFieldDef newField = convertFieldDefinitionBkwd(field);
      ValueType vt = field.getFullValueType();
      if (newField.getFullValueType() != vt)
      {
        newField.setFullValueType(vt);
        int newLength = FieldLengths.getDefaultLength(vt);
        if (newLength > 0)
        {
          newField.setByteLength(newLength);
        }
      }
    }
    logger.debug("Converting database fields finished");
  }

  private void convertCustomFunctions()
    throws CommandException
  {
    logger.debug("Converting custom functions started");

    // A custom function whose insert command cannot be built gets a message and is not inserted.
    // The code below still looks it up by name and copies its metadata when it is found.
    for (CustomFunctionFieldDefinition fn : this.fm.getCustomFunctions())
    {
      Command fnDef12 = null;

      try
      {
        fnDef12 = InsertCustomFunctionCommand.create(this.doc12, fn.getName(), fn
          .getTextWithoutAnnotation(), V12PrimitivesBackward.convertSyntaxBkwd(fn
          .getSyntax()));
      }
      catch (Exception e)
      {
        this.conv.addMessage(new Message(e,
          ReportConverterResources.getFactory(),
          "cannotConvertCustFunc", fn.getName()));
      }

      if (fnDef12 != null)
        this.doc12.executeCommand(fnDef12);

      // Found by name whether or not an insert was run above. A function with no target
      // counterpart is skipped entirely, so it gets no mapping and no metadata.
      CustomFunctionDef af = this.fm12.getCustomFunction(fn.getName());
      if (af == null)
        continue;

      updateNewToOldFieldMap(fn, af);

      // A source function that does not compile still has its metadata copied; it only adds a
      // warning.
      if (!FormulaService.isSuccessfullyCompiled(fn, this.doc
        .getNullReportFormulaContext()))
      {
        this.conv
          .addMessage(new Message(
          Message.Type.WARNING,
          ReportConverterResources
          .getFactory(),
          "cannotCompileCustFuncBeforeBWConversion",
          fn.getName()));
      }

      // Add formula arguments, if applicable
      List fargs = new ArrayList();
      List argMetaDataList = fn.getFormulaInfo()
        .getArgumentMetaDataList();
      if (argMetaDataList != null)
      {
        // Each argument keeps its description and its default values in their original order.
        for (FormulaInfo.ArgumentMetaData argMetaData : (List<FormulaInfo.ArgumentMetaData>) argMetaDataList)
        {
          CustomFunctionDef.Argument formulaArg = new CustomFunctionDef.Argument(argMetaData
            .getDescription());
          for (String s : argMetaData.getDefaultValues())
          {
            formulaArg.addDefaultValue(s);
          }
          fargs.add(formulaArg);
        }
      }
      af.setAuthor(fn.getFormulaInfo().getAuthor());
      af.setCategory(fn.getFormulaInfo().getCategory());
      af.setHelpText(fn.getFormulaInfo().getHelpText());
      af.setExposedInExperts(fn.isExposedInExperts());
      af.setModifiedFromRepository(fn.isModifiedFromRepository());
      af.setConnectedToRepository(fn.isConnectedToRepository());
      af.setRepositoryObjectURI(fn.getRepositoryObjectURI());
      af.setSynopsis(fn.getFormulaInfo().getSynopsis());
      af.setVersion(fn.getVersion());
      af.setArguments(fargs);
    }

    logger.debug("Converting custom functions finished");
  }

  /**
   * Depends on convertDatabaseFields having mapped every operand. The assertion checks that a
   * mapping exists and has the same name.
   */
  private Set<DbField> convertSQLExpressionOperandFields(Set<DatabaseFieldDefinition> operandFields)
  {
    Set set12 = new HashSet();

    for (DatabaseFieldDefinition df : operandFields)
    {
      DbField elem = (DbField) this.newFieldToOldField
        .get(df);
      assert ((elem != null) && (elem.getName().equals(df.getName())));
      set12.add(elem);
    }

    return set12;
  }

  /**
   * On a failed command build, a message is added and the expression is skipped. Otherwise the
   * target field is found by name and mapped; a missing target makes updateNewToOldFieldMap throw.
   */
  private void convertSQLExpressions()
    throws CommandException
  {
    logger.debug("Converting SQL expression fields started");

    int n = this.fm.getNSQLExpressionFields();
    for (int i = 0; i < n; i++)
    {
      SQLExpressionFieldDefinition sef = this.fm.getNthSQLExpressionField(i);

      InsertSQLExpressionCommand def = null;
      try
      {
        ValueType vt = sef.getFullValueType();
        // The byte count is derived from the base value type and the source byte count, so the
        // target length can differ from the source length.
        int nSQLBytes = V12PrimitivesBackward.calcV12FieldBytes(sef.getBaseValueType(), sef
          .getNBytesInField());
        Set set12 = convertSQLExpressionOperandFields(sef
          .getOperandFields());
        def = InsertSQLExpressionCommand.create(this.doc12, sef.getName(), sef
          .getText(), vt, nSQLBytes, set12);
      }
      catch (Exception e)
      {
        this.conv.addMessage(new Message(e,
          ReportConverterResources.getFactory(),
          "cannotConvertSQLExpressionField", sef.getName()));
      }

      if (def == null) continue;
      this.doc12.executeCommand(def);

      BaseFieldDef elem = this.fm12.getSQLExpressionField(sef
        .getName());

      updateNewToOldFieldMap(sef, elem);
    }

    logger.debug("Converting SQL expression fields finished");
  }

  private void convertParameters()
    throws Exception
  {
    logger.debug("Converting parameters started");

    // Collects parameter names in field-manager order. updateParameterNamesInOrder may reorder it
    // before it becomes the target parameter order.
    List order = new ArrayList();

    for (ParameterFieldDefinition param : this.fm.getParameters())
    {
      order.add(param.getName());

      // A target parameter is renamed only when it is found by original name, is editable, and its
      // name differs from the source name.
      ParameterFieldDef report2 = this.fm12.findParameterByOriginalName(param
        .getOriginalName());
      if ((report2 != null) && (report2.isNameEditable())
        && (!report2.getName().equals(param.getName())))
      {
        Command def12 = RenameParameterCommand.create(
          this.doc12, report2.getName(), param.getName());
        this.doc12.executeCommand(def12);
      }

    }

    // The zero-based group position is stored in each prompt's metadata.
    int groupIndex = 0;
    for (ParameterGroupDefinition paramGrp : this.pm.getParameterGroupDefinitions())
    {
      // Position within the current group. It advances for every parameter, including ones with no
      // target counterpart, so the cascading index below is the parameter's position in its group.
      int mainParamIndex = 0;
      // For each parameter of this group: convert it
      for (ParameterFieldDefinition param : paramGrp.getParameters())
      {
        Command fieldDef12 = null;

        if (logger.isDebugEnabled())
          logger.debug("Converting parameter: "
            + param.getName());

        // Building or fetching the network first also records the LOV object name that
        // convertPrompt needs for CRDynamic parameters.
        ILOVNetwork lovNetwork = getLOVNetwork(paramGrp, mainParamIndex);
        lovNetwork.addPrompt(convertPrompt(param, groupIndex));
        try
        {
          fieldDef12 = createDCPCreationCommandNew(param,
            lovNetwork.getID());
        }
        catch (Exception e)
        {
          // A parameter whose create command fails only gets a message. The lookup below then
          // skips it when no legacy parameter of that name exists.
          this.conv
            .addMessage(new Message(e,
            ReportConverterResources
            .getFactory(),
            "cannotConvertParam",
            param.getName()));
        }

        if (fieldDef12 != null)
          this.doc12.executeCommand(fieldDef12);

        ParameterFieldDef parm12 = this.fm12
          .getParameter(param.getName());
        // A parameter whose create command failed or found nothing gets no further settings and no
        // field mapping.
        if (parm12 == null)
        {
          mainParamIndex++;
          continue;
        }

        parm12.setId(param.getID());

        if (param.getBaseValueType() == ValueType.member)
        {
          parm12.setMember(true);
        }

        // browse field
        if (!param.isDynamicParameter())
          parm12.setBrowseFieldName(param.getBrowseFieldName());

        // The parameter type is written only when its numeric value differs from the one the
        // create command produced.
        if (param.getParameterType().value() != parm12.getParameterType()
          .getValue())
        {
          parm12
            .setParameterType(V12PrimitivesBackward.convertParameterType(param.getParameterType()));
        }

        parm12.setVendorType(V12PrimitivesBackward.convertParameterVendorType(param.getVendorType()));

        if (param.isPartOfGroup())
        {
          parm12.setPartOfGroup(true);
          parm12.setGroupNumber(param.getGroupNumber());
          parm12.setMutuallyExclusiveGroup(param.isMutuallyExclusiveGroup());
        }
        // Cascading groups number their parameters 0, 1, 2 and so on by position; every parameter
        // in any other group gets 0.
        parm12.setCascadingIndex(paramGrp.getGroupType() == IParameterGroupBase.GroupType.Cascading ? mainParamIndex
          : 0);

        updateNewToOldFieldMap(param, parm12);

        mainParamIndex++;
      }

      updateParameterNamesInOrder(order, paramGrp);
      groupIndex++;
    }

    this.fm12.setParameterOrder(order);
    logger.debug("Converting parameters finished");
  }

  /**
   * Only Default groups with two or more parameters are handled. It takes the slots those names
   * already hold in order and refills them in group order. For example, with order [A,B,C,D] and
   * group [D,B], the slots [3,1] sort to [1,3], giving [A,D,C,B].
   */
  private void updateParameterNamesInOrder(List<String> order, ParameterGroupDefinition paramGrp)
  {
    if (paramGrp.getGroupType() != IParameterGroupBase.GroupType.Default)
      return;

    List parms = paramGrp.getParameters();
    int size = parms.size();
    if (size <= 1)
      return;

    List indexes = new ArrayList(size);
    for (ParameterFieldDefinition parm : (List<ParameterFieldDefinition>) parms)
      indexes.add(Integer.valueOf(order.indexOf(parm.getName())));
    Collections.sort(indexes);
    for (int i = 0; i < size; i++)
    {
      int ordIndex = ((Integer) indexes.get(i)).intValue();
      ParameterFieldDefinition parm = (ParameterFieldDefinition) parms
        .get(i);
      order.set(ordIndex, parm.getName());
    }
  }

  /**
   * Builds a new network for every parameter outside a cascading group and for the first parameter
   * of a cascading group. Later cascading parameters reuse the network that the first one
   * registered under the group UUID.
   */
  private ILOVNetwork getLOVNetwork(ParameterGroupDefinition parameterGroup, int i)
    throws CRPromptingException
  {
    return (parameterGroup.getGroupType() != IParameterGroupBase.GroupType.Cascading) || (i <= 0) ? makeLOVNetwork(parameterGroup, i)
      : (ILOVNetwork) pm12.getLOVNetwork(parameterGroup.getUUID());
  }

  /**
   * Index 0 takes the group UUID as its network ID, which is what getLOVNetwork looks up for later
   * cascading parameters; any other index gets a random UUID. The network is registered in pm12
   * before it is returned.
   */
  private ILOVNetwork makeLOVNetwork(ParameterGroupDefinition parameterGroup, int i)
    throws CRPromptingException
  {
    LOVNetwork lovNetwork12 = new LOVNetwork();
    lovNetwork12.setEnterpriseURI(null);
    lovNetwork12.setName(parameterGroup.getTitle());
    lovNetwork12.setID(i == 0 ? parameterGroup.getUUID() : UUID.randomUUID());
    lovNetwork12.setDescription(parameterGroup.getPromptText());
    lovNetwork12.setLOVDataSource(makeLOVDataSource(parameterGroup, i));

    pm12.addLOVNetwork(lovNetwork12);
    return lovNetwork12;
  }

  /**
   * Only a parameter whose LOV type is CRDynamic gets a data source. For any other type the
   * network's data source is null. The data source gets a fresh random ID and is registered in
   * pm12.
   */
  private ILOVDataSource makeLOVDataSource(ParameterGroupDefinition parameterGroup, int i)
    throws CRPromptingException
  {
    if (((ParameterFieldDefinition) parameterGroup.getParameters().get(i))
      .getLOVInfo().getLOVType() != ILOVInfo.Type.CRDynamic)
    {
      return null;
    }

    ReportLOVDataSource lovDataSource12 = new ReportLOVDataSource(UUID
      .randomUUID());

    lovDataSource12.putName(parameterGroup.getTitle());
    lovDataSource12.setEnterpriseURI(null);

    lovDataSource12.putLOVObjects(makeReportLOVObjects(parameterGroup, i));

    pm12.addLOVDataSource(lovDataSource12);
    return lovDataSource12;
  }

  /**
   * A cascading group gets one LOV object per parameter, each depending on the previous object's
   * CUID; the first has null dependents. Otherwise only parameter i gets an object. The naming map
   * is shared within one call, so duplicate names get suffixes.
   */
  private ClonableList<ILOVObject> makeReportLOVObjects(ParameterGroupDefinition parameterGroup, int i)
  {
    ClonableList lovObjects = new ClonableList();
    HashMap uniificationMap = new HashMap();
    ClonableList dependentCUIDs = null;

    if (parameterGroup.getGroupType() == IParameterGroupBase.GroupType.Cascading)
    {
      for (ParameterFieldDefinition parm : parameterGroup
        .getParameters())
      {
        ReportLOVObject lovObject12 = makeReportLOVObject(parm,
          uniificationMap, dependentCUIDs);
        dependentCUIDs = new ClonableList();
        dependentCUIDs.add(lovObject12.getCUID());
        lovObjects.add(lovObject12);
      }
    }
    else
    {
      lovObjects.add(makeReportLOVObject((ParameterFieldDefinition) parameterGroup
        .getParameters().get(i),
        uniificationMap, dependentCUIDs));
    }

    return lovObjects;
  }

  /**
   * Turns every column into an LOV field, takes out the value column as the object's own field,
   * and keeps the rest as sibling fields, or null when none remain. Repeated value names become
   * "X", then "X_1", then "X_2".
   */
  private ReportLOVObject makeReportLOVObject(ParameterFieldDefinition parm, Map<String, Integer> uniificationMap, ClonableList<UUID> dependentCUIDs)
  {
    ILOVInfo lovInfo12 = parm.getLOVInfo();
    assert (lovInfo12.getLOVType() == ILOVInfo.Type.CRDynamic);

    ClonableList lovFields = makeReportLOVFields(lovInfo12);

    ILOVField valueField = (ILOVField) lovFields.remove(lovInfo12
      .getValueIndex());
    String lovObjName = valueField.getName();
    // Make the LOV object name unique
    Integer occurences = (Integer) uniificationMap.get(lovObjName);
    if (occurences == null)
    {
      uniificationMap.put(lovObjName, Integer.valueOf(0));
    }
    else
    {
      int occurrence = occurences.intValue() + 1;
      uniificationMap.put(lovObjName, Integer.valueOf(occurrence));
      lovObjName = lovObjName + "_" + occurrence;
    }

    // Register it for later lookup
    this.parameterToLOVObjectNameMap.put(parm, lovObjName);

    // Create ReportLOVObject
    ReportLOVObject lovObject12 = new ReportLOVObject();
    lovObject12.putCUID(lovInfo12.getUUID());
    lovObject12.putName(lovObjName);
    lovObject12.putDependentCUIDs(dependentCUIDs);
    lovObject12.putCompareType(FilterType.EQUAL_TO);
    lovObject12.putSortOrder(SortOrder.Ascending);
    lovObject12.putField(valueField);
    lovObject12.putSiblingFields(lovFields.isEmpty() ? null : lovFields);
    lovObject12.putQueryDefinition(getV12QueryDefinition());

    return lovObject12;
  }

  /**
   * Every column is cast to a database-field column, so the LOV info is expected to hold only that
   * kind of column.
   */
  private ClonableList<ILOVField> makeReportLOVFields(ILOVInfo lovInfo)
  {
    ClonableList lovFields = new ClonableList();
    for (ILOVInfo.IColumn col : (List<ILOVInfo.IColumn>) (List) lovInfo.getColumns())
    {
      lovFields.add(makeReportLOVField((ILOVInfo.IDBFieldColumn) col));
    }
    return lovFields;
  }

  /**
   * The unique name is the column's full name wrapped in braces. Attributes are always 0.
   */
  private ILOVField makeReportLOVField(ILOVInfo.IDBFieldColumn dbColumn)
  {
    ILOVField lovField = new LOVField();
    lovField.putName(dbColumn.getFieldName());
    lovField.putDescripiton(dbColumn.getTitle());
    lovField.putUniqueName("{" + dbColumn.getFullName() + "}");
    lovField.putQualifier(dbColumn.getTableAlias());
    lovField.putValueType(V12PrimitivesBackward.convertPromptValueTypeBwd(dbColumn.getValueType()));
    lovField.putLength(dbColumn.getLength());
    lovField.putAttributes(0);
    return lovField;
  }

  /**
   * Converted once from the lazily built source query definition and then reused for every LOV
   * object.
   */
  IQueryDefinition getV12QueryDefinition()
  {
    if (this.queryDefinition12 == null)
    {
      this.queryDefinition12 = V12PromptingBackwardConverter.V12LOVBackwardConverter.convertQueryDefinition(this.doc, getV13QueryDefinition());
    }
    return this.queryDefinition12;
  }

  /**
   * Holds the database's tables and joins. If the database cannot be obtained, the assertion
   * fires, or with assertions off an empty definition is cached and returned.
   */
  private com.dranetor.sdk.occa.report.data.IQueryDefinition getV13QueryDefinition()
  {
    if (this.queryDefinition == null)
    {
      this.queryDefinition = new QueryDefinition();
      try
      {
        IDatabase database = V12PromptingBackwardConverter
          .getDatabaseProvider().getDatabase(this.doc);
        this.queryDefinition.setTableJoins(database.getTableJoins());
        this.queryDefinition.setTables(database.getTables());
      }
      catch (CrystalException e)
      {
        assert (false) : "failed to build EROM Database";
      }
    }
    return this.queryDefinition;
  }

  /**
   * Builds the target prompt from the parameter's internal prompt. Settings with no direct field
   * on the prompt go into a property bag, which is serialized into one metadata string.
   */
  private IPrompt convertPrompt(ParameterFieldDefinition parm, int groupIndex)
    throws Exception
  {
    ILOVInfo lovInfo = parm.getLOVInfo();
    ILOVInfo.Type lovInfoType = lovInfo.getLOVType();
    IParameterGroupBase.GroupType parmGrpType = parm.getParameterGroup()
      .getGroupType();
    IPromptInternal promptInternal = parm.getPromptInternal();
    Prompt prompt12 = new Prompt();

    prompt12.setName(promptInternal.getParameterName());
    prompt12.setUUID(promptInternal.getUUID());
    prompt12.setDefaultPromptText(promptInternal.getPromptText());
    prompt12.setAllowCustomValue(promptInternal.allowCustomValues());
    prompt12.setAllowDiscreteValue(promptInternal.allowDiscreteValues());
    prompt12.setAllowMultipleValues(promptInternal.allowMultipleValues());
    prompt12.setAllowRangeValue(promptInternal.allowRangeValues());
    IPromptValue.IPromptValueList constantDefaultValues = promptInternal
      .getConstantInitialValues();
    // An empty list of constant defaults is stored as null rather than as an empty list.
    prompt12.setDefaultValues(constantDefaultValues.isEmpty() ? null
      : V12PromptingBackwardConverter.convertPromptValueList(constantDefaultValues));
    prompt12.setEditMask(promptInternal.getEditMask());
    prompt12.setIsPassword(promptInternal.isPassword());
    prompt12.setLOVUUID(lovInfo.getUUID());
    prompt12.setMax(ValueConverter.getIValueString(promptInternal.getMax()));
    prompt12.setMin(ValueConverter.getIValueString(promptInternal.getMin()));
    prompt12.setNullable(promptInternal.allowNullValues());

    IPromptPickList pickList = makePickList(parm.getLOV());
    prompt12.setPickList(pickList);
    // CRDynamic prompts and the pick list's value column both take the LOV object name registered
    // earlier by makeReportLOVObject.
    if (lovInfoType == ILOVInfo.Type.CRDynamic)
    {
      String lovObjName = getLOVObjectName(parm);
      prompt12.setFieldID(lovObjName);
      pickList.getColumn(parm.getLOVInfo().getValueIndex()).setFieldID(
        lovObjName);
    }

    Set directPrerequisitePromptUUIDs = promptInternal
      .getDirectPrerequisitePromptUUIDs();
    // Only cascading groups record prerequisites as required prompt CUIDs. Other groups get an
    // empty list here and keep their prerequisites in the property bag as UUID strings.
    prompt12
      .setRequiredPromptCUIDs(parmGrpType == IParameterGroupBase.GroupType.Cascading ? new ClonableList(
      directPrerequisitePromptUUIDs)
      : new ClonableList());

    prompt12.setValueRequired(!promptInternal.allowNoValues());
    prompt12.setValueType(V12PrimitivesBackward.convertPromptValueTypeBwd(promptInternal
      .getValueType()));

    PropertyBag auroraPropertyBagProperty = new PropertyBag();
    auroraPropertyBagProperty.put("allowHierarchyValues_PromptMetadataPropertyKey",
      promptInternal.allowHierarchyValues());
    auroraPropertyBagProperty.put("readOnly_PromptMetadataPropertyKey",
      promptInternal.isReadOnly());
    auroraPropertyBagProperty.put("personalizationStatus_PromptMetadataPropertyKey",
      promptInternal.getPersonalizationStatus().toString());
    auroraPropertyBagProperty.put("keepLastValueSelected_PromptMetadataPropertyKey",
      promptInternal.keepLastValueSelected());
    auroraPropertyBagProperty.put("isMember_PromptMetadataPropertyKey",
      promptInternal.isMember());
    auroraPropertyBagProperty.put("constantInitialValues_PromptMetadataPropertyKey",
      constantDefaultValues);
    auroraPropertyBagProperty.put("currentValues_PromptMetadataPropertyKey",
      promptInternal.getCurrentValues());
    if ((parmGrpType != IParameterGroupBase.GroupType.Cascading) &&
      (!directPrerequisitePromptUUIDs.isEmpty()))
    {
      Strings prereqs = new Strings();
      for (UUID uuid : (Set<UUID>) directPrerequisitePromptUUIDs)
        prereqs.add(uuid.toString());
      auroraPropertyBagProperty.put("directPrerequisitePromptUUIDs_PromptMetadataPropertyKey", prereqs);
    }

    // LOV info that depends on a DSL connection is stored as a whole.
    if (dependsOnDSL(parm))
    {
      auroraPropertyBagProperty.put("lovInfo_PromptMetadataPropertyKey",
        lovInfo);
    }
    else
    {
      // The first sort is already carried by the pick list, so only the remaining sorts are
      // stored: with three sorts, indices 1 and 2 are saved.
      List lovSorts = lovInfo.getSorts();
      int nlovSorts = lovSorts.size();
      if (nlovSorts > 1)
      {
        auroraPropertyBagProperty.put("extraLOVSorts_PromptMetadataPropertyKey",
          new com.dranetor.sdk.occa.report.lib.ClonableList(lovSorts.subList(1, nlovSorts)));
      }
      String filterFormulaText = lovInfo.getFilterFormulaText();
      if (filterFormulaText != null)
      {
        auroraPropertyBagProperty.put("lovFilterFormulaText_PromptMetadataPropertyKey",
          filterFormulaText);
      }
      auroraPropertyBagProperty.put("lovHierarchyPathIndex_PromptMetadataPropertyKey",
        lovInfo.getHierarchyPathIndex());
    }
    auroraPropertyBagProperty.put("promptToUsers_PromptMetadataPropertyKey",
      parm.promptToUsers());
    String intialValuesFunctionText = parm.getInitialValuesFunctionText();
    if (intialValuesFunctionText != null)
    {
      auroraPropertyBagProperty.put("initialValuesFunctionText_PromptMetadataPropertyKey",
        intialValuesFunctionText);
    }
    auroraPropertyBagProperty.put("parameterGroupUUID_PromptMetadataPropertyKey",
      parm.getParameterGroup().getUUID().toString());
    auroraPropertyBagProperty.put("parameterGroupIndex_PromptMetadataPropertyKey", groupIndex);
    auroraPropertyBagProperty.put("isPrerequisiteInfoAvailable_PromptMetadataPropertyKey",
      promptInternal.getIsPrerequisiteInfoAvailable());
    auroraPropertyBagProperty.put("rangeInfo_PromptMetadataPropertyKey", promptInternal.getRangeInfo().getID());
    prompt12.setMetadataProperty("auroraPropertyBag__PromptMetadataPropertyKey",
      PromptingUtils.getSerializedObjectString(auroraPropertyBagProperty));
    return prompt12;
  }

  /**
   * True for a DSL LOV, or for a CRDynamic LOV when any connection in the report's data foundation
   * uses a DSL driver.
   */
  private static boolean dependsOnDSL(ParameterFieldDefinition parm)
  {
    ILOVInfo.Type lovInfoType = parm.getLOVInfo().getLOVType();
    if (lovInfoType == ILOVInfo.Type.DSL)
      return true;
    if (lovInfoType == ILOVInfo.Type.CRDynamic)
    {
      for (IDFMConnection connection : parm.getFieldManager().getReportDefinition()
        .getReportDataFoundation().fetchConnectionList())
      {
        if (ReportDefinitionLoader.IsDSLConnection(connection
          .getDatabaseDriverName()))
          return true;
      }
    }
    return false;
  }

  private String getLOVObjectName(ParameterFieldDefinition parm)
  {
    return (String) this.parameterToLOVObjectNameMap.get(parm);
  }

  /**
   * Builds the pick list from the LOV info: value and description indices, the first sort (or
   * index 0 with NoSort when there is none), one column per LOV column, and one row per static
   * row.
   */
  private IPromptPickList makePickList(IRowsetLOV rslov)
  {
    ILOVInfo lovInfo12 = rslov.getLOVInfo();
    IPromptPickList pickList = new PromptPickList();
    pickList.setValueIndex(lovInfo12.getValueIndex());
    pickList.setFirstDescriptionIndex(PromptingUtils
      .getDescriptionColumnIndex(lovInfo12));

    List sorts = lovInfo12.getSorts();
    if ((sorts != null) && (sorts.size() > 0))
    {
      ILOVInfo.ISort sort = (ILOVInfo.ISort) sorts.get(0);
      pickList.setSortingIndex(sort.getSortIndex());
      pickList.setSortingType(V12PromptingBackwardConverter.getSortingType(sort.getSortOrder()));
    }
    else
    {
      assert (false) : "V13Prompt does not have valid sorts";
      pickList.setSortingIndex(0);
      pickList.setSortingType(PromptSortType.NoSort);
    }

    for (ILOVInfo.IColumn column : (List<ILOVInfo.IColumn>) (List) lovInfo12.getColumns())
    {
      IPromptPickListColumn col = new PromptPickListColumn();
      col.setName(column.getTitle());
      // Only database-field columns carry a field ID; every other column gets the empty string.
      col.setFieldID((column instanceof ILOVInfo.IDBFieldColumn) ? ((ILOVInfo.IDBFieldColumn) column)
        .getFieldName()
        : "");
      col.setValueType(V12PrimitivesBackward.convertPromptValueTypeBwd(column.getValueType()));
      col.setVisible(column.isInitiallyVisible());
      pickList.addColumn(col);
    }

    for (int i = 0; i < rslov.getNStaticRows(); i++)
    {
      pickList.addRow(makeIValues(rslov.getNthStaticRow(i)));
    }

    return pickList;
  }

  /**
   * Values that convert to null are left out, so a row can end up with fewer entries than there
   * are columns.
   */
  private IValues makeIValues(List<FormulaValue> row)
  {
    Values values12 = new Values();
    for (FormulaValue item : row)
    {
      IValue field = V12PromptingBackwardConverter.convertPromptValue(CRPromptValue
        .fromFormulaValue(item));

      if (field != null)
        values12.add(field);
    }
    return values12;
  }

  /**
   * Two nulls are a no-op, exactly one null throws, and otherwise the pair is stored, replacing
   * any earlier target for the same source field.
   */
  void updateNewToOldFieldMap(FieldDefinition field, BaseFieldDef def)
  {
    if ((def == null) && (field == null))
      return;
    if ((def == null) || (field == null))
    {
      throw new CrystalIllegalArgumentException("JRC00004864");
    }

    this.newFieldToOldField.put(field, def);
  }

  /**
   * The create command gets the parameter name, its original name as the browse field argument,
   * the auto-created flag, the given network ID, the prompt UUID and the viewer-panel mode.
   */
  private Command createDCPCreationCommandNew(ParameterFieldDefinition param, UUID parameterGroupUUID)
    throws CommandException
  {
    String dcpUniqueName = param.getName();
    String paramBrowseFieldName = param.getOriginalName();
    UUID paramUUID = param.getPromptInternal().getUUID();
    boolean isAutoCreated = param.isAutoCreated();
    ParameterFieldDef.ViewerMode svpType = V12PrimitivesBackward.convertShowOnViewerPanelType(param.getShowOnViewerPanel());
    return CreateParameterCommand.create(this.doc12, dcpUniqueName, paramBrowseFieldName, isAutoCreated, parameterGroupUUID, paramUUID, svpType);
  }

  /**
   * Without a condition field the group condition stays 0; otherwise the condition is converted
   * according to the target field's kind. The region's repeat-header and keep-together flags go
   * with the insert.
   */
  private void insertGroup(IGroupRegion region, int defaultGroupIndex)
    throws Exception
  {
    IGroupOptions options = region.getGroupOptions();
    BaseFieldDef field12 = convertFieldDefinitionBkwd(options.getConditionField());
    SortDir dir12 = V12PrimitivesBackward.convertSortDirectionBkwd(options
      .getDirection());
    int geographyCondition = 0;
    if (field12 != null)
    {
      geographyCondition = V12PrimitivesBackward.convertGroupCondition(options.getCondition(), field12
        .getFieldKind());
    }
    Command insertGroup12 = InsertGroupCommand.create(
      this.doc12, field12, defaultGroupIndex, geographyCondition, dir12, region
      .getRepeatHeader(), region.getKeepGroupTogether(), false);

    this.doc12.executeCommand(insertGroup12);
  }

  private void deleteSection(AreaDef summExceptionSections, int sectionIdx)
    throws Exception
  {
    assert (summExceptionSections.getSections().size() > sectionIdx);

    Command del12 = DeleteSectionCommand.create(
      this.doc12,
      summExceptionSections.getSection(sectionIdx).getSectionCode());
    this.doc12.executeCommand(del12);
  }

  /**
   * Inserts target sections at indices 1 up to one less than the source count. For example, a
   * source area with three sections adds sections 1 and 2.
   */
  private void addSections(Area area, AreaDef summExceptionSections)
    throws Exception
  {
    int nSections = area.getSections().size();
    // the area pair already includes a section
    for (int sectionIdx = 1; sectionIdx < nSections; sectionIdx++)
    {
      Command ins12 = InsertSectionCommand.create(
        this.doc12, summExceptionSections, sectionIdx);
      this.doc12.executeCommand(ins12);
    }
  }

  /**
   * Inserts groups with indices 0 up to n-1 first, so every group area pair exists when the
   * area-pair loop looks it up by kind and group index. Non-native documents skip page areas.
   */
  private void convertGroupAndAreaPairsPhase1()
    throws Exception
  {
    logger.debug("Converting group area pairs started");

    int i = 0;
    for (AreaPair.GroupAreaPair ap : ReportHelper.getGroupAreaPairs(this.def))
    {
      insertGroup(ap, i);
      i++;
    }

    // for each area pair...
    for (AreaPair ap : this.def.getAreaPairs())
    {
      if ((!this.doc12.isNativeDocument()) && (ap.isPageArea()))
        continue;

      AreaPairCode code = V12PrimitivesBackward.convertAreaPairCodeBkwd(ap
        .getAreaPairCode());
      SummaryException sexc = this.def12
        .getAreaPair(code.getKind(), code.getGroupIndex());

      if (ap.isDetailArea())
      {
        addSections(ap.getHeader(), sexc.getHeaderArea());
      }
      else
      {
        // For a non-native report area the second header and footer sections are deleted first.
        // Each is asserted to have exactly two sections, so addSections starts from one section.
        if ((!this.doc12.isNativeDocument()) && (ap.isReportArea()))
        {
          AreaDef sections = sexc.getHeaderArea();
          assert (sections.getSectionCount() == 2);

          deleteSection(sections, 1);

          sections = sexc.getFooterArea();
          assert (sections.getSectionCount() == 2);
          deleteSection(sections, 1);
        }
        addSections(ap.getHeader(), sexc.getHeaderArea());
        addSections(ap.getFooter(), sexc.getFooterArea());
      }

    }

    logger.debug("Converting group area pairs finished");
  }

  /**
   * Only area-pair summaries are converted here. The return value is discarded, since the call
   * exists to register the mapping for later lookups.
   */
  private void convertSummaries()
  {
    logger.debug("Converting summaries started");

    int n = this.fm.getNSummaryFields();
    for (int i = 0; i < n; i++)
    {
      SummaryFieldDefinition sf = this.fm.getNthSummaryField(i);
      if (sf.getSummaryKind() != SummaryFieldDefinition.SummaryKind.areaPair)
        continue;

      convertFieldDefinitionBkwd(sf);
    }

    logger.debug("Converting summaries finished");
  }

  /**
   * If the definition has a horizontal ruler, def12 gets a new HorizontalRuler. Each vertical
   * guideline is then converted into def12's vertical guideline set.
   */
  private void convertVerticalGuidelines()
  {
    logger.debug("Converting vertical guidelines starting");

    // add any ruler first
    if (null != this.def.getHorizontalRuler())
    {
      final GuidelineSet.HorizontalRuler vertRuler = GuidelineSet.HorizontalRuler.create(this.def12);
      this.def12.setHorizontalRuler(vertRuler);
    }

    List guidelines = this.def.getVertGuidelines();
    if (!guidelines.isEmpty())
    {
      convertGuidelines(guidelines, this.def12.getVerticalGuidelines());
    }

    logger.debug("Converting vertical guidelines finishing");
  }

  /**
   * The section-level counterpart of convertVerticalGuidelines: a vertical ruler and horizontal
   * guidelines for one section. It runs after that section's objects are placed.
   */
  private void convertHorizontalGuidelines(Section section, SectionDef section12)
  {
    logger.debug("Converting horizontal guidelines starting for section=["
      + section.getName() + "]");

    // add any ruler first
    if (null != section.getVertRuler())
    {
      final GuidelineSet.VerticalRuler horizRuler = GuidelineSet.VerticalRuler.create(
        section12);
      section12.setVerticalRuler(horizRuler);
    }

    List guidelines = section.getHorzGuidelines();
    if (!guidelines.isEmpty())
    {
      convertGuidelines(guidelines, section12.getHorizontalGuidelines());
    }

    logger.debug("Converting horizontal guidelines finishing for section=[" +
      section.getName() + "]");
  }

  private void convertGuidelines(List<Guideline> guidelines, GuidelineSet startPointForGuidelines)
  {
    Iterator gi = guidelines.iterator();
    while (gi.hasNext())
    {
      Guideline guideline = (Guideline) gi.next();
      convertGuideline(guideline, startPointForGuidelines);
    }
  }

  /**
   * Creates the target guideline at the same offset, then connects every source connection whose
   * object has a target figure. Connections to objects with no figure are logged as errors and
   * skipped.
   */
  private void convertGuideline(Guideline guideline, GuidelineSet startPointForGuidelines)
  {
    logger.debug("Converting guideline starting");

    GuidelineDef g = GuidelineDef.create(startPointForGuidelines, guideline
      .getOffsetInSection());

    Iterator ci = guideline.getConnections().iterator();
    while (ci.hasNext())
    {
      GuidelineConnection con = (GuidelineConnection) ci.next();
      ReportObject connectedObject = con.getConnectedObject();
      logger.debug("Converting guideline connection for report object=[" +
        connectedObject.getName() + "]");
      ReportFigure objConnected = mapNewReportObject(connectedObject);

      if (objConnected != null)
        GuidelineConnector.connect(
          objConnected, convertConnectionPoint(con
          .getConnectedPoint()), g, con.getXOffset(), con
          .getYOffset());
      else
        logger.error("Converting guideline, unable to find connected report Object " +
          connectedObject.getName());
    }
    logger.debug("Converting guideline finishing");
  }

  private Attachment.Point convertConnectionPoint(Connection.ConnectionPoint ccr)
  {
    return Attachment.Point.create(
      V12PrimitivesBackward.convertXConnectionKind(ccr.getXConnectionKind()),
      V12PrimitivesBackward.convertYConnectionKind(ccr.getYConnectionKind()));
  }

  /**
   * No command runs when no group format attribute was found.
   */
  private void convertGroupAreaPairProperties(AreaPair.GroupAreaPair ap, SummaryException.Group sexcGroup)
    throws Exception
  {
    Set formatProps = new HashSet();
    convertFormatProperties(ap.getGroupProperties(),
      GroupAreaPairPropertiesEnum.values(), formatProps,
      GroupFormatSpec.PROPERTY_NAMES);
    if (formatProps.size() <= 0)
      return;
    Command V12PrndefGroup = SetGroupFormatCommand.create(
      this.doc12, sexcGroup, formatProps);
    this.doc12.executeCommand(V12PrndefGroup);
  }

  /**
   * Pairs each target area pair with the source pair at the same index in def.getAreaPairs(), so
   * both lists must be in the same order. For groups it sets options, copies the heading text,
   * maps group formulas and applies group format, then formats areas and sections.
   */
  private void convertGroupAndAreaPairsPhase2()
    throws Exception
  {
    List sections = this.def12.getAreaPairs();
    for (SummaryException sx : (List<SummaryException>) sections)
    {
      int aix = sections.indexOf(sx);
      AreaPair ap = (AreaPair) this.def.getAreaPairs().get(aix);

      if ((!this.doc12.isNativeDocument()) && (ap.isPageArea()))
        continue;

      if (ap instanceof IGroupRegion)
      {
        IGroupRegion group = (IGroupRegion) ap;
        SummaryException.Group summExc = (SummaryException.Group) sx;
        IGroupOptions grpOpts = group.getGroupOptions();

        GroupDefinition gd = convertGroupOption(grpOpts, summExc.getGroupSpec());
        ReportCommand insertCmd = SetGroupOptionsCommand.create(this.doc12, gd, group
          .getRepeatHeader(), group.getKeepGroupTogether(), group
          .getGroupIndent());
        this.doc12.executeCommand(insertCmd);

        GroupSpec gnp = summExc.getGroupSpec();
        // The heading text is copied only when the source group has a group name field.
        if (grpOpts.getGroupNameField() != null)
          gnp.getGroupNameField().setHeadingText(grpOpts.getGroupNameField()
            .getHeadingText());

        updateNewToOldFieldMapForGroupOptions(gnp, grpOpts);

        AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair) ap;
        convertGroupAreaPairProperties(gap, summExc);
      }
      if (ap.isDetailArea())
      {
        convertAreaAndSectionProperties(ap.getHeader(), sx.getHeaderArea());
      } else
      {
        convertAreaAndSectionProperties(ap.getHeader(), sx.getHeaderArea());
        convertAreaAndSectionProperties(ap.getFooter(), sx.getFooterArea());
      }

    }

    logger.debug("Converting group area pairs finished");
  }

  /**
   * A failure to build the command adds a message and skips that running total, except that a
   * CancellationException is rethrown. Each inserted total is found by name so its condition
   * formulas can be mapped.
   */
  private void convertRunningTotals()
    throws CommandException
  {
    logger.debug("Converting running totals started");

    for (RunningTotalFieldDefinition rt : this.fm.getRunningTotals())
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Converting running total: " + rt.getName());
      }
      Command rtDef12 = null;

      try
      {
        rtDef12 = InsertRunningTotalCommand.create(
          this.doc12, rt.getName(),
          convertFieldDefinitionBkwd(rt
          .getSummarizedField()),
          V12PrimitivesBackward.convertSummaryOperationBkwd(rt
          .getSummaryOperation()),
          convertFieldDefinitionBkwd(rt
          .getSecondSummarizedField()),
          rt.getSummaryOperationParameter(),
          convertRunningTotalCondition(rt
          .getResetCondition()),
          convertRunningTotalCondition(rt
          .getEvaluateCondition()));
      }
      catch (Exception e)
      {
        this.conv.addMessage(new Message(e,
          ReportConverterResources.getFactory(),
          "cannotConvertRunningTotal",
          qualifyObjectName(rt.getName())));

        if (e instanceof CancellationException) {
          throw ((CancellationException) e);
        }

      }

      if (rtDef12 != null) {
        this.doc12.executeCommand(rtDef12);
        RunningTotalDef v12Field = this.fm12
          .findRunningTotal(rt.getName());
        assert (rt != null);
        mapRunningTotalConditionFormulas(rt, v12Field);
      }
    }

    logger.debug("Converting running totals finished");
  }

  /**
   * Condition types map by value: 0 to none, 1 to a field change, 2 to a group change looked up by
   * level in def12, and 3 to a formula descriptor built from text, syntax and null treatment.
   * Anything else throws.
   */
  private TotalCondition convertRunningTotalCondition(RunningTotalCondition condition)
    throws DefinitionException
  {
    switch (condition.getConditionType().value()) {
    case 0:
      return TotalCondition.none();
    case 1:
      return TotalCondition.onFieldChange(convertFieldDefinitionBkwd(condition
        .getConditionField()));
    case 2:
      SummaryException sx = this.def12
        .getGroupAreaPair(condition.getConditionGroupLevel());
      return TotalCondition.onGroupChange((SummaryException.Group) sx);
    case 3:
      FormulaFieldDefinition formula = condition.getConditionFormula();
      return TotalCondition.onFormula(new FormulaDescriptor(formula.getText(),
        V12PrimitivesBackward.convertSyntaxBkwd(formula.getSyntax()),
        V12PrimitivesBackward.convertNullTreatmentBkwd(formula
        .getNullTreatment())));
    }
    throw new CrystalIllegalArgumentException("JRC00004865", "Unknown running total condition type");
  }

  /**
   * Each source condition formula that exists is mapped to the formula the target running total
   * holds for the same condition.
   */
  private void mapRunningTotalConditionFormulas(RunningTotalFieldDefinition rt, RunningTotalDef v12Field)
  {
    RunningTotalConditionFormula formulaDef = rt.getEvaluateCondition()
      .getConditionFormula();
    if (formulaDef != null)
    {
      updateNewToOldFieldMap(formulaDef, v12Field
        .getEvaluateCondition().getFormula());
    }

    formulaDef = rt.getResetCondition().getConditionFormula();
    if (formulaDef != null)
      updateNewToOldFieldMap(formulaDef, v12Field
        .getResetCondition().getFormula());
  }

  /**
   * A skipped view formula returns the source formula, and a skipped source returns the view
   * formula. Otherwise they are combined: "{a} > 1" and "{b} = 2" give "({a} > 1) AND ({b} = 2)".
   * That text is compiled, and if compiling fails the source formula is used.
   */
  FormulaFieldDefinition mergeViewAndRecordSelectionFormula()
  {
    FormulaFieldDefinition srcSelectionDef = this.def.getRecordSelectionFormula();
    FormulaFieldDefinition viewSelectionDef = this.def.getViewTimeRecordSelectionFormula();

    if (FormulaUtils.skipEvaluation(viewSelectionDef))
    {
      return srcSelectionDef;
    }
    assert (srcSelectionDef.getSyntax() == FormulaInfo.Syntax.crystalSyntax)
      && (viewSelectionDef.getSyntax() == FormulaInfo.Syntax.crystalSyntax);

    if (FormulaUtils.skipEvaluation(srcSelectionDef))
    {
      return viewSelectionDef;
    }
    String viewFormulaForm = viewSelectionDef.getText();
    String srcFormulaForm = srcSelectionDef.getText();

    String mergedFormulaForm = "(" + srcFormulaForm + ") AND (" +
      viewFormulaForm + ")";

    FormulaFieldDefinition mergedDef = this.def.getFieldManager()
      .makeFormulaFieldDef("",
      FormulaType.recordSelectionFormula);
    mergedDef.setText(mergedFormulaForm, FormulaInfo.Syntax.crystalSyntax);
    try {
      mergedDef.compile(this.doc.getNullReportFormulaContext());
    }
    catch (FormulaException e)
    {
      mergedDef = null;
    }

    if (mergedDef == null) {
      mergedDef = srcSelectionDef;
    }
    return mergedDef;
  }

  /**
   * Kept so convertRecordSelectionOperands can copy the operands of the same formula that was
   * written into the target.
   */
  private FormulaFieldDefinition srcMergedRecordSelectionFormula;

  private void convertRecordSelection()
    throws Exception
  {
    logger.debug("Converting record selection formula started");

    this.srcMergedRecordSelectionFormula = mergeViewAndRecordSelectionFormula();
    FormulaField recSel12 = this.def12.getRecordSelectionFormula();
    convertFormula(this.srcMergedRecordSelectionFormula, recSel12);

    logger.debug("Converting mergedrecord selection formula finished");
  }

  private void convertSavedDataSelection()
    throws Exception
  {
    logger.debug("Converting saved data selection formula started");
    FormulaFieldDefinition ffd = this.def.getSavedDataSelectionFormula();
    FormulaField recSel12 = this.def12.getSavedDataSelectionFormula();
    convertFormula(ffd, recSel12);
    logger.debug("Converting saved data selection formula finished");
  }

  private void convertRecordSorting()
    throws Exception
  {
    logger.debug("Converting record sorting formula started");

    Command recSort12 = null;

    List sortFields = this.def.getRecordSortFields();
    if (sortFields.size() > 0)
    {
      List sortFields12 = new ArrayList();
      for (Iterator iterator = sortFields.iterator(); iterator.hasNext(); ) { Object sortField1 = iterator.next();
        SortField sf = (SortField) sortField1;
        BaseFieldDef field12 = convertFieldDefinitionBkwd(sf.getField());
        SortDir dir12 = V12PrimitivesBackward.convertSortDirectionBkwd(sf
          .getSortDirection());
        SortFieldDef elem = new SortFieldDef(field12, dir12);
        sortFields12.add(elem);
      }
      recSort12 = SortFieldsCommand.createRecordSort(this.doc12, sortFields12);
      this.doc12.executeCommand(recSort12);
    }

    logger.debug("Converting record sorting formula finished");
  }

  private void convertGroupSorting()
    throws Exception
  {
    logger.debug("Converting group sorting formula started");

    Command grpSort12 = null;

    if (this.def.getGroupSortFields().size() > 0)
    {
      List sortFields12 = new ArrayList();
      for (Iterator iterator = this.def.getGroupSortFields().iterator(); iterator.hasNext(); ) { Object sf1 = iterator.next();
        SortField sf = (SortField) sf1;
        BaseFieldDef field12 = convertFieldDefinitionBkwd(sf.getField());
        SortDir dir12 = V12PrimitivesBackward.convertSortDirectionBkwd(sf
          .getSortDirection());
        SortFieldDef elem = new SortFieldDef(field12, dir12);
        sortFields12.add(elem);
      }
      grpSort12 = SortFieldsCommand.createGroupSort(this.doc12, sortFields12);
      this.doc12.executeCommand(grpSort12);
    }

    logger.debug("Converting group sorting formula finished");
  }

  private void convertGroupSelection()
    throws Exception
  {
    logger.debug("Converting group selection formula started");

    FormulaFieldDefinition ffd = this.def.getGroupSelectionFormula();
    FormulaField recSel12 = this.def12.getGroupSelectionFormula();
    convertFormula(ffd, recSel12);

    logger.debug("Converting group selection formula finished");
  }

  /**
   * Sets text, syntax and null treatment by command, then the value type. A mapping is added only
   * when the source formula has none yet, so an earlier mapping is kept.
   */
  void convertFormula(FormulaFieldDefinition ffd, FormulaField field12)
    throws Exception
  {
    Command formulaDef12 = null;

    String formulaForm = ffd.getText();
    CompiledFormulaInfo.Syntax syntax12 = V12PrimitivesBackward.convertSyntaxBkwd(ffd.getSyntax());
    CompiledFormulaInfo.NullTreatment nullTreatment12 = V12PrimitivesBackward.convertNullTreatmentBkwd(ffd
      .getNullTreatment());
    formulaDef12 = SetFormulaTextCommand.create(this.doc12, field12, formulaForm, syntax12, nullTreatment12);
    this.doc12.executeCommand(formulaDef12);

    field12.setFormulaValueType(ffd.getFormulaValueType());

    if (!this.newFieldToOldField.containsKey(ffd))
    {
      updateNewToOldFieldMap(ffd, field12);
    }
  }

  /**
   * Builds a copy of the target group spec and overwrites it from the source options. When the
   * source has no condition field, the copied spec's condition field is used to convert the
   * condition.
   */
  GroupDefinition convertGroupOption(IGroupOptions groupOpt, GroupSpec groupDefinition)
    throws Exception
  {
    GroupDefinition group = new GroupDefinition(groupDefinition);

    group.setSortDirection(V12PrimitivesBackward.convertSortDirectionBkwd(groupOpt
      .getDefaultDirection()));

    if (groupOpt.getConditionField() != null)
    {
      group.setConditionField(convertFieldDefinitionBkwd(groupOpt
        .getConditionField()));
    }

    int cond = V12PrimitivesBackward.convertGroupCondition(groupOpt.getCondition(), group
      .getConditionField().getFieldKind());
    group.setCondition(cond);

    // For a specified order, a null value-range list clears the specified order. Otherwise each
    // named range is copied in order, and the unspecified-values setting is applied only when it
    // converts to non-null.
    if (groupOpt.getDirection() == SortDirection.specifiedOrder)
    {
      group.setSortDirection(SortDir.SPECIFIED);
      group.setNotSpecifiedName(groupOpt.getNotSpecifiedName());
      ValueRangeList valueRangeList = groupOpt.getValueRanges();

      if (valueRangeList == null) {
        group.setSpecifiedOrder((GroupSpec.SpecifiedOrder) null);
      } else {
        List rv = new LinkedList();

        for (ValueRange vr : valueRangeList.getValueRanges()) {
          GroupSpec.NamedRange crvr = new GroupSpec.NamedRange(vr.getName(), vr.getExpression());
          rv.add(crvr);
        }
        GroupSpec.UnspecifiedValues unspecifiedValuesType = V12PrimitivesBackward.convertUnspecifiedValuesTypeBkwd(valueRangeList.getUnspecifiedValues());

        GroupSpec.SpecifiedOrder rvl = new GroupSpec.SpecifiedOrder();
        for (GroupSpec.NamedRange vr : (List<GroupSpec.NamedRange>) rv) {
          rvl.addRange(vr);
        }
        if (unspecifiedValuesType != null) {
          rvl.setUnspecifiedValues(unspecifiedValuesType);
        }
        group.setSpecifiedOrder(rvl);
      }
    }

    GroupingType grpType = groupOpt.getGroupingType();

    group.setGroupingKind(GroupingKind.fromValue(grpType.value()));

    if (groupOpt.isGroupedHierarchically())
    {
      group.setParentIDField(
        convertFieldDefinitionBkwd(groupOpt
        .getParentIDField()));
      group.setInstanceIDField(
        convertFieldDefinitionBkwd(groupOpt
        .getInstanceIDField()));
    }
    group.setGroupNameFormat(V12PrimitivesBackward.convertGroupNameFormatBkwd(groupOpt.getGroupNameFormat()));

    group.setGroupNameFormula(convertFormulaDescription(groupOpt.getGroupNameFormula()));
    group.setGroupOrderFormula(convertFormulaDescription(groupOpt.getGroupOrderFormula()));
    group.setGroupSortOrderFormula(convertFormulaDescription(groupOpt.getGroupSortOrderFormula()));

    ITopNGroupInfo topNInfo = groupOpt.getTopNInfo();

    TopNSettings topN = (TopNSettings) group.getTopNInfo();
    topN.setTopNValue(topNInfo.getDefaultTopNValue());

    // The default top percentage is copied only when the top percentage value is above zero;
    // otherwise the percentage is set to 0.
    if (topNInfo.getTopPercentageValue() > 0.0D)
    {
      topN
        .setTopPercentage(topNInfo.getDefaultTopPercentageValue());
    }
    else {
      topN.setTopPercentage(0.0D);
    }

    IntegerPairArray sa = groupOpt.getCrosstabDirectionIndexPairs();
    // Crosstab direction and index pairs are copied slot by slot into the same positions.
    for (int i = 0; i < sa.size(); i++) {
      int dir = sa.getFirst(i);
      int idx = sa.getSecond(i);
      group.getCrosstabDirectionIndexPairs().set(i, dir, idx);
    }

    topN.setValueFormulaForPercentage(topNInfo.isTopNValueFormulaForPercentage());
    topN.setDiscardOtherGroups(topNInfo.getDiscardOtherGroups());

    topN.setWithTies(topNInfo.getWithTies());
    topN.setNotInTopBottomNName(topNInfo.getNotInTopBottomNName());

    topN.setTopNValueFormula(convertFormulaDescription(topNInfo.getTopNValueFormula()));

    group.setGroupIdentifier(groupOpt.getGroupIdentifier());

    // The missing-node behaviour applies only to server-hierarchy grouping.
    if (groupOpt.getGroupingType() == GroupingType.serverHierarchy)
    {
      group.setExternalHierarchyMissingNodeBehaviour(groupOpt
        .getExternalHierarchyMissingNodeBehaviour());
    }
    return group;
  }

  /**
   * Maps the group name, group order, group sort order and top-N value formulas. For each pair,
   * both null is accepted and exactly one null throws.
   */
  void updateNewToOldFieldMapForGroupOptions(GroupSpec gnp, IGroupOptions groupOpt)
  {
    updateNewToOldFieldMap(groupOpt.getGroupNameFormula(), gnp.getGroupNameFormula());
    updateNewToOldFieldMap(groupOpt.getGroupOrderFormula(), gnp.getGroupOrderFormula());
    updateNewToOldFieldMap(groupOpt.getGroupSortOrderFormula(), gnp.getGroupSortOrderFormula());

    updateNewToOldFieldMap(groupOpt.getTopNInfo().getTopNValueFormula(), gnp
      .getTopNInfo().getTopNValueFormula());
  }

  /**
   * Applies the area's format, then each section's format and height. Source and target sections
   * are matched by index.
   */
  private void convertAreaAndSectionProperties(Area area, AreaDef exceptionSections)
    throws Exception
  {
    Set formatProps = new HashSet();
    convertFormatProperties(area.getAreaProperties(),
      SectionPropertiesEnum.values(), formatProps,
      SectionFormatSpec.PROPERTY_NAMES);

    Command a12 = SetAreaFormatCommand.create(
      this.doc12, exceptionSections, formatProps);
    this.doc12.executeCommand(a12);

    List sections = area.getSections();
    int nSections = sections.size();
    for (int i = 0; i < nSections; i++) {
      Section section = (Section) sections.get(i);
      SectionDef section12 = exceptionSections.getSection(i);

      formatProps = new HashSet();
      convertFormatProperties(section.getSectionProperties(),
        SectionPropertiesEnum.values(), formatProps,
        SectionFormatSpec.PROPERTY_NAMES);

      Command s12 = SetSectionFormatCommand.create(
        this.doc12, section12, formatProps);
      this.doc12.executeCommand(s12);

      Command gh = SetSectionHeightCommand.create(this.doc12, section12, section
        .getHeight());
      this.doc12.executeCommand(gh);
    }
  }

  /**
   * Visits every enum constant and skips those with no attribute. Supported names become format
   * attributes, each with its value, converted formula and null-as-valid flag. Unsupported ones
   * add a "secPropNotSupported" message. The last parameter is not read.
   */
  private <T extends Enum<T> & FormatPropertiesEnum> void convertFormatProperties(FormatProperties<T> formatProps, T[] enums, Set<FormatAttribute> formulaProps, Set<String> acceptedV13Props)
  {
    if (formatProps == null)
      return;

    for (Enum field : enums)
    {
      FormattingAttribute fa = ((FormatProperties) formatProps).getFormattingAttribute(field);

      if (fa == null)
        continue;

      String v13Property = V13ToV12PropertyConverter.getV13Property(field);

      if (v13Property != null)
      {
        CrystalValue value = fa.getValue();

        FormulaDescriptor formulaDesc12 = convertFormulaDescription(fa.getFormatFormulaInfo());

        FormatAttribute atr = new FormatAttribute(v13Property, (CrystalValue) value, formulaDesc12, fa.treatNullValueAsValid);
        formulaProps.add(atr);
      }
      else
      {
        this.conv.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(), "secPropNotSupported", field));
      }
    }
  }

  /**
   * Runs only when web pagination is enabled. Each margin formula that exists is created in fm12
   * first so the command can refer to it, and its text is converted after the command has run.
   */
  private void convertWebPaginationSettings()
    throws Exception
  {
    boolean isEnabled = this.def.isWebPaginationSetting();
    if (isEnabled) {
      boolean ignorePrinterSettings = this.def.isDissociatedFromPrinterPaperSize();
      TwipSize customSize = V12PrimitivesBackward.convertTwipSizeBkwd(this.def
        .getCustomPageSize());
      int paperSource = this.def.getCustomPageSizeInt();
      MarginFormulas marginFormulas = this.def.getMarginFormulas();

      FormulaFieldDefinition left = marginFormulas.getLeft();
      FormulaField leftFormula = null;
      if (left != null)
      {
        leftFormula = this.fm12.createFormula(left
          .getName(), FormulaDef.Kind.LEFT_MARGIN);
      }

      FormulaFieldDefinition top = marginFormulas.getTop();
      FormulaField topFormula = null;
      if (top != null)
      {
        topFormula = this.fm12.createFormula(top
          .getName(), FormulaDef.Kind.TOP_MARGIN);
      }

      FormulaFieldDefinition right = marginFormulas.getRight();
      FormulaField rightFormula = null;
      if (right != null)
      {
        rightFormula = this.fm12.createFormula(right
          .getName(), FormulaDef.Kind.RIGHT_MARGIN);
      }

      FormulaFieldDefinition bottom = marginFormulas.getBottom();
      FormulaField bottomFormula = null;
      if (bottom != null)
      {
        bottomFormula = this.fm12.createFormula(bottom
          .getName(), FormulaDef.Kind.BOTTOM_MARGIN);
      }

      Command prnWebPaginationSettings12 = SetWebPaginationCommand.create(
        this.doc12, isEnabled, ignorePrinterSettings, customSize, paperSource, leftFormula, topFormula, rightFormula, bottomFormula);

      this.doc12.executeCommand(prnWebPaginationSettings12);

      if (leftFormula != null)
        convertFormula(marginFormulas.getLeft(), leftFormula);
      if (topFormula != null)
        convertFormula(marginFormulas.getTop(), topFormula);
      if (rightFormula != null)
        convertFormula(marginFormulas.getRight(), rightFormula);
      if (bottomFormula != null)
        convertFormula(marginFormulas.getBottom(), bottomFormula);
    }
  }

  /**
   * A formula whose insert command cannot be built gets a message and no mapping; a
   * CancellationException is rethrown. Each inserted formula is found by name, given its heading
   * text and mapped.
   */
  private void convertFormulas()
    throws CommandException
  {
    logger.debug("Converting formulas started");

    int n = this.fm.getNFormulaFields(true, false);
    for (int i = 0; i < n; i++)
    {
      Command formulaDef12 = null;

      FormulaFieldDefinition ff = this.fm.getNthFormulaField(i,
        true, false);

      try
      {
        formulaDef12 = InsertFormulaCommand.create(this.doc12, ff.getName(), ff.getText(), V12PrimitivesBackward.convertSyntaxBkwd(ff
          .getSyntax()), V12PrimitivesBackward.convertNullTreatmentBkwd(ff
          .getNullTreatment()), ff.getFormulaValueType());
      }
      catch (Exception e)
      {
        this.conv.addMessage(new Message(e,
          ReportConverterResources.getFactory(),
          "cannotConvertFormula", qualifyObjectName(ff
          .getName())));

        if (e instanceof CancellationException) {
          throw ((CancellationException) e);
        }

      }

      if (formulaDef12 == null)
        continue;
      this.doc12.executeCommand(formulaDef12);
      FormulaField field12 = this.fm12.getFormula(ff.getName());

      field12.setHeadingText(ff.getHeadingText());

      updateNewToOldFieldMap(ff, field12);
    }

    logger.debug("Converting formulas finished");
  }

  /**
   * Prefixes names in subreports, so formula "f" in subreport "Sub1" is reported as "Sub1.f";
   * main-report names are unchanged.
   */
  private String qualifyObjectName(String name)
  {
    return this.doc.isMainDocument() ? name : this.doc.getReportName() + '.' + name;
  }

  /**
   * Switches def12 to CONVERSION mode for the pass, unless it is already in that mode, and
   * restores the original mode afterwards. Charts queued during the pass are converted after all
   * objects are placed, and def12 is then marked unmodified.
   */
  private void convertReportObjects()
    throws Exception
  {
    logger.debug("Converting report objects started");

    DefinitionMode origMode = this.def12.getDefinitionMode();
    if (origMode != DefinitionMode.CONVERSION)
    {
      this.def12.setDefinitionMode(DefinitionMode.CONVERSION);
    }
    this.chartsToConvert = new ArrayList();

    for (AreaPair ap : this.def.getAreaPairs())
    {
      if ((!this.doc12.isNativeDocument()) && (ap.isPageArea()))
        continue;

      AreaPairCode code = V12PrimitivesBackward.convertAreaPairCodeBkwd(ap
        .getAreaPairCode());
      SummaryException sexc = this.def12
        .getAreaPair(code.getKind(), code.getGroupIndex());

      if (ap.isDetailArea())
      {
        convertReportObjectInArea(ap.getHeader(), sexc
          .getHeaderArea());
      }
      else
      {
        convertReportObjectInArea(ap.getHeader(), sexc
          .getHeaderArea());
        convertReportObjectInArea(ap.getFooter(), sexc
          .getFooterArea());
      }
    }

    for (V12ChartDefBackwardConverter chartConverter : this.chartsToConvert)
    {
      chartConverter.convert();
    }

    this.def12.setModified(false);

    if (origMode != DefinitionMode.CONVERSION)
    {
      this.def12.setDefinitionMode(origMode);

    }

    logger.debug("Converting report objects finished");
  }

  /**
   * Converts each section's objects, then grows the section to the lowest bottom of its
   * non-drawing figures. It never shrinks below the original height: with 300 originally and
   * bottoms of 250 and 420, the height becomes 420.
   */
  private void convertReportObjectInArea(Area area, AreaDef areaSections)
    throws Exception
  {
    List sections = area.getSections();
    int nSections = sections.size();
    for (int sectionIndex = 0; sectionIndex < nSections; sectionIndex++)
    {
      Section section = (Section) sections.get(sectionIndex);

      SectionDef section12 = areaSections
        .getSection(sectionIndex);

      int origSectionHeight = section12.getHeight();

      List reportObjects = section.getReportObjects();

      int v12len = reportObjects.size();
      for (int idx = 0; idx < v12len; idx++)
      {
        ReportObject currReportObject = (ReportObject) reportObjects
          .get(idx);
        convertOneReportObject(currReportObject, section12);
      }

      // Grow the section to the lowest point reached by its non-drawing report objects.
      int maxEffectivePointY = origSectionHeight;
      for (int i = 0; i < section12.getReportObjectCount(); i++)
      {
        ReportFigure currReportObject = section12.getReportObject(i);
        if (currReportObject instanceof DrawingFigure)
        {
          continue;
        }
        int rectMaxY = currReportObject.getBounds()
          .getBottom();
        if (maxEffectivePointY < rectMaxY)
        {
          maxEffectivePointY = rectMaxY;
        }
      }

      if (maxEffectivePointY != section12.getHeight())
      {
        ReportCommand sh = SetSectionHeightCommand.create(this.doc12, section12, maxEffectivePointY);
        this.doc12.executeCommand(sh);
      }

      convertHorizontalGuidelines(section, section12);
    }
  }

  /**
   * Dispatches on the source object's class. Crosstabs and charts go to their own converters, and
   * any object of an unlisted class adds an "unsupportedRepObj" message.
   */
  private void convertOneReportObject(ReportObject oldReportObject, SectionDef section12)
    throws Exception
  {
    if ((oldReportObject instanceof FieldObject))
    {
      convertFieldObject((FieldObject) oldReportObject, section12);
    }
    else if ((oldReportObject instanceof TextObject))
    {
      convertTextObject((TextObject) oldReportObject, section12);
    }
    else if ((oldReportObject instanceof OleObject))
    {
      convertOleObject((OleObject) oldReportObject, section12);
    }
    else if ((oldReportObject instanceof BlobFieldObject))
    {
      convertBlobFieldObject(
        (BlobFieldObject) oldReportObject, section12);
    }
    else if ((oldReportObject instanceof DrawingObject))
    {
      convertDrawingObject(
        (DrawingObject) oldReportObject, section12);
    }
    else if ((oldReportObject instanceof GridObject))
    {
      if ((oldReportObject instanceof CrossTabObject))
      {
        CrossTabObject ctObject = (CrossTabObject) oldReportObject;
        V12CrosstabDefBackwardConverter ctConverter = new V12CrosstabDefBackwardConverter(
          this.conv, this, ctObject, section12, logger, this.doc12);

        ctConverter.convert();
        associateNewAndOldReportObjects(ctObject, ctConverter
          .getCrosstabObject12());
      }
    }
    else if ((oldReportObject instanceof VisualizationObject))
    {
      VisualizationObject visualObject = (VisualizationObject) oldReportObject;
      switch (visualObject.getProvider())
      {
      case PFJ:
        convertPFJChartObject(section12, visualObject);
        break;
      case BusinessGraphics:
        convertBGChartObject(section12, visualObject);
        break;
      default:
        assert (false);
      }
    }
    else if ((oldReportObject instanceof SubreportObject))
    {
      insertSubreportObject(
        (SubreportObject) oldReportObject, section12);
    }
    else if ((oldReportObject instanceof FlashObject))
    {
      convertFlashObject(
        (FlashObject) oldReportObject, section12);
    }
    else
    {
      this.conv.addMessage(new Message(
        Message.Type.UNSUPPORTED, ReportConverterResources
        .getFactory(), "unsupportedRepObj",
        oldReportObject.getClass().getSimpleName()));
    }
  }

  /**
   * The chart is placed and associated now, and queued in chartsToConvert for full conversion once
   * every object exists. Its object format is applied at once.
   */
  private void convertPFJChartObject(SectionDef section12, VisualizationObject oldReportObject)
    throws DefinitionException, CommandException
  {
    V12PFJChartDefBackwardConverter chartConverter = new V12PFJChartDefBackwardConverter(
      this.conv, this, oldReportObject, section12, logger, this.doc12);
    chartConverter.addToReport();
    this.chartsToConvert.add(chartConverter);
    associateNewAndOldReportObjects(oldReportObject, chartConverter
      .getChartObject12());
    List objectFormattingList = new LinkedList();
    convertReportObjectFormatProperties(this.conv, oldReportObject, objectFormattingList);
    ObjectCommand objProps12 = SetObjectFormatCommand.create(
      this.doc12, chartConverter.getChartObject12(), objectFormattingList, false);
    this.doc12.executeCommand(objProps12);
  }

  /**
   * Same flow as the PFJ chart, using the business-graphics chart converter.
   */
  private void convertBGChartObject(SectionDef section12, VisualizationObject oldReportObject)
    throws DefinitionException, CommandException
  {
    V12BGChartDefBackwardConverter chartConverter = new V12BGChartDefBackwardConverter(
      this.conv, this, oldReportObject, section12, logger, this.doc12);

    chartConverter.addToReport();
    this.chartsToConvert.add(chartConverter);
    associateNewAndOldReportObjects(oldReportObject, chartConverter
      .getChartObject12());
    List objectFormattingList = new LinkedList();
    convertReportObjectFormatProperties(this.conv, oldReportObject, objectFormattingList);

    ObjectCommand objProps12 = SetObjectFormatCommand.create(
      this.doc12, chartConverter.getChartObject12(), objectFormattingList, false);
    this.doc12.executeCommand(objProps12);
  }

  /**
   * Inserts either a field-heading object or a plain text object at the content rectangle. The new
   * figure is then found by name to carry over content and format.
   */
  private void convertTextObject(TextObject oldReportObject, SectionDef section12)
    throws Exception
  {
    Command cmd = null;
    TwipRect rc = V12PrimitivesBackward.convertTwipRectBkwd(oldReportObject
      .getContentRect());

    if ((oldReportObject instanceof FieldHeadingObject))
    {
      FieldHeadingObject figure = (FieldHeadingObject) oldReportObject;
      cmd = InsertFieldHeadingCommand.create(this.doc12, section12,
        figure.getFieldObjectName(), rc, figure
        .getFieldObjectName(),
        Alignment.HEADING,
        figure.getName());
    }
    else
    {
      cmd = InsertTextObjectCommand.create(this.doc12, section12, rc, oldReportObject
        .getName());
    }
    this.doc12.executeCommand(cmd);

    TextFigure reportFigure12 = (TextFigure) findReportObjectInSectionByName(
      section12, oldReportObject.getName());
    convertTextObject(oldReportObject, reportFigure12);
  }

  /**
   * Rebuilds text content in order: text options, style overrides, object format, then each
   * paragraph's format, elements and tab stops, and finally the trailing newlines. The newline
   * count is read from the target figure before any content is added.
   */
  void convertTextObject(TextObject oldReportObject, TextFigure reportFigure12)
    throws CommandException
  {
    int lastParaNumberOfEmptyLines = reportFigure12.getTextContent()
      .getTrailingNewlineCount();

    Command suppressEmptyLines = null;

    suppressEmptyLines = SetTextOptionsCommand.create(this.doc12, reportFigure12, oldReportObject
      .isSuppressIfDuplicate(), oldReportObject.isSuppressEmbeddedLine(), oldReportObject.getMaxLineCount(), false);
    this.doc12.executeCommand(suppressEmptyLines);

    reportFigure12.setCustomizeFlag(oldReportObject.getCustomizeFlag());

    List objectFormattingList = new LinkedList();

    convertOverridesProperty(oldReportObject, reportFigure12);
    convertReportObjectFormatProperties(this.conv, oldReportObject, objectFormattingList);

    ObjectCommand objProps12 = SetObjectFormatCommand.create(
      this.doc12, reportFigure12, objectFormattingList, false);
    this.doc12.executeCommand(objProps12);

    TextDefinition text = oldReportObject.getTextDefinition();
    for (int paragraphIdx = 0; paragraphIdx < text.getParagraphCount(); paragraphIdx++)
    {
      ParagraphFormat pf = oldReportObject
        .getNthParagraphFormat(paragraphIdx);

      Alignment alignment = V12PrimitivesBackward.convertAlignmentTypeBkwd(pf.getAlignment());
      VerticalAlignment va = V12PrimitivesBackward.convertVerAlignmentTypeBkwd(pf
        .getVerticalAlignment());

      LineSpacingType lsType = V12PrimitivesBackward.convertLineSpacingTypeBkwd(pf
        .getLineSpacingType());

      ReadingOrder ro = V12PrimitivesBackward.convertReadingOrderTypeBkwd(pf
        .getReadingOrder());

      ParaFormat pf12 = new ParaFormat(alignment, va, lsType,
        pf.getLineSpacingValue(), pf.getFirstLineIndent(), pf
        .getLeftIndent(), pf.getRightIndent(), ro);

      Command reportFigureFormatParagraph = FormatParagraphCommand.create(
        this.doc12, reportFigure12, pf12, paragraphIdx, false);
      this.doc12.executeCommand(reportFigureFormatParagraph);

      Paragraph paragraph = text.getNthParagraph(paragraphIdx);

      // Text elements are inserted with their font and colour. Field elements are inserted as
      // embedded fields and then formatted; any other element type throws.
      for (ParagraphElement element : paragraph.getElements())
      {
        if ((element instanceof TextElement))
        {
          TextElement TextElement = (TextElement) element;
          FontColourProperties font = TextElement.getFontColour();

          FontProperties fontProp = new FontProperties();
          fontProp.faceName = font.getFontName();
          fontProp.pitchAndFamily = font.getPitchAndFamily();
          fontProp.fontType = (int) font.getFontType();
          fontProp.fontSize = font.getFontSize();
          fontProp.effects = font.calcEffects();
          fontProp.weight = font.getFontWeight();
          fontProp.validFields = -1610612721;

          Command FontColourProperties = InsertTextCommand.create(
            this.doc12, reportFigure12, paragraphIdx, TextElement
            .getText(), fontProp, font
            .getColour(), TextElement
            .getCharacterSpacing(), false);
          this.doc12.executeCommand(FontColourProperties);
        }
        else if ((element instanceof FieldElement))
        {
          FieldElement figActiveField = (FieldElement) element;

          BaseFieldDef activeField12 = convertFieldDefinitionBkwd(figActiveField
            .getFieldDefinition());

          FontInfo Active_FieldProperties_Font = convertLogicalFont(figActiveField
            .getFontColour().getFont());

          Color Active_FieldProperties_Colour = figActiveField
            .getFontColour().getColour();

          Command insertActiveField = InsertEmbeddedFieldCommand.create(
            this.doc12, activeField12, reportFigure12, paragraphIdx, Active_FieldProperties_Font, Active_FieldProperties_Colour, false,
            figActiveField.getCharacterSpacing());
          this.doc12.executeCommand(insertActiveField);

          Paragraph2 reportFigureParaObj = reportFigure12.getTextContent()
            .getParagraph(paragraphIdx);

          // The embedded field just inserted is expected to be the paragraph's last element. Only
          // when that last element is an EmbeddedField are its field and font formats applied.
          int lastParaElemIdx = reportFigureParaObj.getElementCount();
          if ((reportFigureParaObj != null) && (lastParaElemIdx > 0))
          {
            ParagraphItem lastParaElem = reportFigureParaObj.getElement(lastParaElemIdx - 1);

            if ((lastParaElem instanceof EmbeddedField))
            {
              EmbeddedField figureActiveField = (EmbeddedField) lastParaElem;
              assert (figureActiveField.getField() == activeField12);

              List states = new LinkedList();

              convertFieldFormatProperties(this.conv, figActiveField
                .getFieldProperties(),
                figActiveField.getFieldDefinition()
                .getValueTypeForFormatOption(), states);

              LinkedList obtained_fontStates = new LinkedList();

              convertFontColourProperties(this.conv, figActiveField
                .getFontColour(), obtained_fontStates);

              Command setActiveFieldStyle = SetEmbeddedFieldFormatCommand.create(
                this.doc12, figureActiveField, reportFigure12, states, obtained_fontStates, false);

              this.doc12.executeCommand(setActiveFieldStyle);
            }
          }
        }
        else
        {
          throw new IllegalStateException("Programming error, unknown element type!");
        }

      }

      int nTabs = paragraph.getTabStopCount();
      for (int tabIdx = 0; tabIdx < nTabs; tabIdx++)
      {
        TabStop ts = paragraph.getNthTabStop(tabIdx);
        Alignment paraAlignment12 = V12PrimitivesBackward.convertAlignmentTypeBkwd(ts
          .getTabKind());

        Command insertTab12 = InsertTabStopCommand.create(
          this.doc12, reportFigure12, paragraphIdx, paraAlignment12, ts
          .getXOffset(), false);
        this.doc12.executeCommand(insertTab12);
      }

    }

    // Newlines are appended at the paragraph count, after the last converted paragraph.
    for (int i = 0; i < lastParaNumberOfEmptyLines; i++)
    {
      Command insertNewline = InsertNewlineCommand.create(
        this.doc12, reportFigure12, text.getParagraphCount(), false);

      this.doc12.executeCommand(insertNewline);
    }

    Command setReportOjectURL = SetRepositoryInfoCommand.create(
      this.doc12, reportFigure12, oldReportObject
      .getRepositoryObjectURI(), oldReportObject
      .getRepositoryObjectUpdateTS());

    this.doc12.executeCommand(setReportOjectURL);
    associateNewAndOldReportObjects(oldReportObject, reportFigure12);
  }

  /**
   * Inserts a field figure with the converted field, font, colour and rectangle, then finds it by
   * name to apply formats and mappings.
   */
  private void convertFieldObject(FieldObject oldReportObject, SectionDef section12)
    throws Exception
  {
    BaseFieldDef fieldDef12 = convertFieldDefinitionBkwd(oldReportObject
      .getFieldDefinition());

    FontColourProperties fontProperties = oldReportObject
      .getFontColour();

    FontInfo font12 = convertLogicalFont(fontProperties.getFont());
    TwipRect rc12 = V12PrimitivesBackward.convertTwipRectBkwd(oldReportObject
      .getContentRect());

    Command insertCmd = InsertFieldCommand.create(this.doc12, fieldDef12,
      font12, section12, rc12, false, fontProperties
      .getColour(),
      oldReportObject.getName());

    this.doc12.executeCommand(insertCmd);

    FieldFigure field12 = (FieldFigure) (FieldFigure) findReportObjectInSectionByName(
      section12, oldReportObject.getName());

    convertFieldObject(oldReportObject, field12);
  }

  /**
   * With no custom formula, the field manager and formula details stay null. A custom formula with
   * null or empty text is passed with isCustomFormula false.
   */
  private FlashBinding convertFlashDataBinding(FlashDataBinding binding, String crosstabName)
    throws Exception
  {
    FlashParameter flashParams = FlashParameter.create(binding.getFlashParamInfo().getName(),
      binding.getFlashParamInfo().getNumRows(),
      binding.getFlashParamInfo().getNumCols());

    BaseFieldDef binding12 = null;
    if (null != binding.getFieldDefinition())
    {
      binding12 = convertFieldDefinitionBkwd(binding.getFieldDefinition());
    }
    String fieldTextData = binding.getValueText();
    boolean isCustomFormula = binding.getIsCustomFormula();
    FieldRegistry fieldManager = null;
    String formulaName = null;
    String formulaText = null;
    CompiledFormulaInfo.Syntax formulaSyntax = null;
    FormulaValueType formulaResultType = null;

    FormulaFieldDefinition customFormula = binding.getFormula();
    if (null != customFormula)
    {
      fieldManager = this.fm12;
      formulaName = customFormula.getName();
      formulaSyntax = V12PrimitivesBackward.convertSyntaxBkwd(customFormula
        .getSyntax());
      formulaResultType = customFormula.getFormulaValueType();
      formulaText = customFormula.getText();
      if ((formulaText == null) || (formulaText.length() == 0)) {
        isCustomFormula = false;
      }
    }

    FlashBinding dataBinding12 = FlashBinding.create(flashParams, fieldManager,
      formulaName, formulaResultType, formulaText,
      formulaSyntax, binding12, fieldTextData,
      isCustomFormula, crosstabName, null);

    return dataBinding12;
  }

  /**
   * Converts plain bindings with an empty crosstab name. XC bindings use the name of their
   * crosstab when one is set, and each XC binding is converted only when it is present.
   */
  private void convertFlashObject(FlashObject oldFlashObject, SectionDef section12)
    throws Exception
  {
    ArrayList binding12s = new ArrayList();
    XCBindingSet xcBindings = null;
    for (FlashDataBinding binding : oldFlashObject.getFlashDescription().getDataBindingList())
    {
      binding12s.add(convertFlashDataBinding(binding, ""));
    }
    String crosstabName = "";
    FlashXCDataBinding xcBinding = oldFlashObject.getFlashDescription().getXCDataBinding();
    if ((xcBinding != null) && (xcBinding.getCrossTabForDataBindings() != null))
    {
      crosstabName = xcBinding.getCrossTabForDataBindings().getName();
    }

    if (xcBinding != null)
    {
      xcBindings = XCBindingSet.create();
      if (xcBinding.hasDataBinding())
      {
        xcBindings.setDataBinding(convertFlashDataBinding(xcBinding.getDataBinding(), crosstabName));
      }
      if (xcBinding.hasRowLabelBinding())
      {
        xcBindings.setRowLabelBinding(convertFlashDataBinding(xcBinding.getRowLabelDataBinding(), crosstabName));
      }
      if (xcBinding.hasColumnLabelBinding())
      {
        xcBindings.setColumnLabelBinding(convertFlashDataBinding(xcBinding.getColumnLabelDataBinding(), crosstabName));
      }
    }

    FlashBindings flashDescription12 = FlashBindings.create(binding12s, xcBindings);

    ImageInfo m12 = null;
    if (oldFlashObject.getFallBackImage() != null)
    {
      m12 = convertImageItem(oldFlashObject.getFallBackImage().getImageItem(0));
    }

    String swfLocation = oldFlashObject.getSWFParser().getSWFLocation();
    byte[] flashMovie = oldFlashObject.getSWFParser().getRawBytes();
    int flashMovieSize = oldFlashObject.getSWFParser().getRawBytesLength();

    ImageFormat.Cropping pictureCropping12 = new ImageFormat.Cropping(oldFlashObject.getPictureFormat().getCropping().getLeft(), oldFlashObject
      .getPictureFormat().getCropping().getTop(), oldFlashObject
      .getPictureFormat().getCropping().getRight(), oldFlashObject
      .getPictureFormat().getCropping().getBottom());

    ImageFormat pictureFormat12 = new ImageFormat(pictureCropping12, oldFlashObject
      .getPictureFormat().getXScaling(), oldFlashObject
      .getPictureFormat().getYScaling());

    int SWFStreamID = oldFlashObject.getSWFStreamID();
    TwipSize originalSize = V12PrimitivesBackward.convertTwipSizeBkwd(oldFlashObject
      .getOriginalSize());
    boolean isEmbeddedFile = oldFlashObject.getIsEmbeddedFile();

    TwipRect rc12 = V12PrimitivesBackward.convertTwipRectBkwd(oldFlashObject
      .getContentRect());

    CrossTabObject ctObject = oldFlashObject.getCrossTabObject();
    // A flash object with a crosstab is inserted with a grid, and that grid is then filled by a
    // crosstab converter.
    boolean hasGrid = ctObject != null;

    Command cmd = InsertFlashObjectCommand.create(this.doc12, section12, rc12, oldFlashObject
      .getName(), flashDescription12, hasGrid, m12, swfLocation, flashMovie, flashMovieSize, SWFStreamID, originalSize, isEmbeddedFile, pictureFormat12);

    this.doc12.executeCommand(cmd);

    FlashFigure flashObject12 = (FlashFigure) findReportObjectInSectionByName(
      section12, oldFlashObject.getName());
    assert (flashObject12 != null);

    if (hasGrid)
    {
      V12CrosstabDefBackwardConverter crosstabCnv = new V12CrosstabDefBackwardConverter(
        this.conv, this, ctObject, section12, logger, this.doc12);
      crosstabCnv.convertOneCrossTabObject(flashObject12.getGrid());
    }

    List objectFormattingList = new LinkedList();
    convertReportObjectFormatProperties(this.conv, oldFlashObject, objectFormattingList);

    ObjectCommand objProps12 = SetObjectFormatCommand.create(
      this.doc12, flashObject12, objectFormattingList, false);
    this.doc12.executeCommand(objProps12);
    associateNewAndOldReportObjects(oldFlashObject, flashObject12);
  }

  /**
   * Returns the first figure in the section that has the given name, or null when there is none.
   */
  public static ReportFigure findReportObjectInSectionByName(SectionDef section12, String reportObjectName)
  {
    for (ReportFigure ro12 : section12.getReportObjects())
    {
      if (ro12.hasName(reportObjectName))
      {
        return ro12;
      }
    }
    return null;
  }

  /**
   * Overrides are serialized to XML only when there are some. A serialization failure adds a
   * message and leaves the target unchanged.
   */
  void convertOverridesProperty(ReportObject oldReportObject, ReportFigure reportFigure12)
  {
    if (!oldReportObject.getStyleOverrides().getOverrides()
      .isEmpty())
      try
      {
        final String overrides = XMLSerializationHelper
          .convertToString((IXMLSerializable) oldReportObject.getStyleOverrides());
        reportFigure12.setStyleOverrides(overrides);
      }
      catch (IOException exc)
      {
        conv.addMessage(new Message(exc,
          ReportConverterResources.getFactory(),
          "invalidStyleOverrideFormat"));
      }
  }

  /**
   * Applies object and field formats together, maps the source field to the field the figure
   * holds, and associates the two objects.
   */
  void convertFieldObject(FieldObject oldReportObject, FieldFigure activeFigure12)
    throws CommandException
  {
    convertOverridesProperty(oldReportObject, activeFigure12);

    List fieldPropertiesList = collectFormatProperties(this.conv,
      oldReportObject);

    Command cmd = SetObjectFormatCommand.create(
      this.doc12, activeFigure12, fieldPropertiesList, false);

    this.doc12.executeCommand(cmd);
    updateNewToOldFieldMap(oldReportObject.getFieldDefinition(),
      activeFigure12.getField());
    associateNewAndOldReportObjects(oldReportObject, activeFigure12);
  }

  /**
   * Locale and member properties are always converted. Other blocks depend on the type: numeric
   * adds number and currency, bool adds boolean, date and dateTime add date, time and dateTime add
   * time, dateTime adds its own block, and string, memo and member add string.
   */
  static void convertFieldFormatProperties(V12Converter conversionUtils, FieldProperties formatProps, ValueType fieldType, List<FormatAttribute> fieldProperties)
  {
    convertFormatProperties(conversionUtils, formatProps,
      FieldPropertiesEnum.values(), fieldProperties,
      LocaleFormat.PROPERTY_NAMES);
    if (fieldType.isNumeric())
    {
      convertFormatProperties(conversionUtils, formatProps
        .getNumberFieldProperties(), NumericFieldPropertiesEnum
        .values(), fieldProperties, NumberFormatSpec.PROPERTY_NAMES);

      convertFormatProperties(conversionUtils, formatProps
        .getCurrencyFieldProperties(),
        NumericFieldPropertiesEnum.values(),
        fieldProperties, NumberFormatSpec.PROPERTY_NAMES);
    }
    if (fieldType == ValueType.bool)
    {
      convertFormatProperties(conversionUtils, formatProps
        .getBooleanFieldProperties(), BooleanFieldPropertiesEnum
        .values(), fieldProperties, TextFormatSpec.PROPERTY_NAMES);
    }

    if ((fieldType == ValueType.date) || (fieldType == ValueType.dateTime)) {
      convertFormatProperties(conversionUtils, formatProps
        .getDateFieldProperties(), DateFieldPropertiesEnum
        .values(), fieldProperties, DateFormatSpec.PROPERTY_NAMES);
    }

    if ((fieldType == ValueType.time) || (fieldType == ValueType.dateTime)) {
      convertFormatProperties(conversionUtils, formatProps
        .getTimeFieldProperties(), TimeFieldPropertiesEnum
        .values(), fieldProperties, TimeFormatSpec.PROPERTY_NAMES);
    }

    if (fieldType == ValueType.dateTime) {
      convertFormatProperties(conversionUtils, formatProps
        .getDateTimeFieldProperties(),
        DateTimeFieldPropertiesEnum.values(),
        fieldProperties, NumericExtraSpec.PROPERTY_NAMES);
    }

    if ((fieldType == ValueType.string) || (fieldType == ValueType.memo)
      || (fieldType == ValueType.member)) {
      convertFormatProperties(conversionUtils, formatProps
        .getStringFieldProperties(),
        StringFieldPropertiesEnum.values(), fieldProperties,
        MiscFormatSpec.PROPERTY_NAMES);
    }
    convertFormatProperties(conversionUtils, formatProps.getMemberFieldProperties(),
      MemberFieldPropertiesEnum.values(), fieldProperties,
      ExtendedFormatSpec.PROPERTY_NAMES);
  }

  static void convertFontColourProperties(V12Converter conversionUtils, FontColourProperties formatProps, List<FormatAttribute> fontProperties)
  {
    convertFormatProperties(conversionUtils, formatProps, FontColourPropertiesEnum.values(), fontProperties, FontColourSpec.PROPERTY_NAMES);
  }

  /**
   * Object-level attributes come first in the list, followed by the field-type attributes.
   */
  static List<FormatAttribute> collectFormatProperties(V12Converter conversionUtils, FieldObject figure)
  {
    LinkedList fieldPropertiesList = new LinkedList();
    convertReportObjectFormatProperties(conversionUtils, figure, fieldPropertiesList);

    convertFieldFormatProperties(conversionUtils, figure.getFieldProperties(), figure
      .getFieldDefinition().getValueTypeForFormatOption(), fieldPropertiesList);

    return fieldPropertiesList;
  }

  /**
   * Collects adornment, object, font and colour, and bookmark attributes, and always adds
   * objectFormatCustomizeFlag as a numeric attribute, even when every other group is empty.
   */
  static void convertReportObjectFormatProperties(V12Converter conversionUtils, ReportObject reportObject, List<FormatAttribute> reportObjectProperties)
  {
    convertFormatProperties(conversionUtils, reportObject.getAdornment(),
      AdornmentPropertiesEnum.values(), reportObjectProperties, AdornmentFormatSpec.PROPERTY_NAMES);

    ReportObjectProperties objectProperties = reportObject.getObjectProperties();
    convertFormatProperties(conversionUtils, objectProperties,
      ReportObjectPropertiesEnum.values(), reportObjectProperties, ReportObjectProperties2.PROPERTY_NAMES);
    int destEnumValue = objectProperties.getObjectFormatCustomizeFlag();
    reportObjectProperties.add(new FormatAttribute("objectFormatCustomizeFlag", NumericValue.fromLong(destEnumValue, FormulaValueType.number)));

    convertFormatProperties(conversionUtils, reportObject.getFontColour(),
      FontColourPropertiesEnum.values(), reportObjectProperties, FontColourSpec.PROPERTY_NAMES);

    convertFormatProperties(conversionUtils, reportObject.getReportPartBookmark(),
      ReportPartBookmarkEnum.values(), reportObjectProperties, BookmarkFormatSpec.PROPERTY_NAMES);
  }

  /**
   * Only a DefinitionException while building an alert is caught; it adds a message and skips that
   * alert.
   */
  private void convertAlerts()
    throws CommandException
  {
    logger.debug("Converting alerts started");

    List alerts = this.def.getReportAlerts();
    for (int i = 0; i < alerts.size(); i++)
    {
      Command insertCmd = null;
      ReportAlert ra = (ReportAlert) alerts.get(i);
      try
      {
        insertCmd = InsertAlertCommand.create(
          this.doc12, ra.getName(), ra.isActive(), ra
          .getDefaultMessage(), convertFormulaDescription(ra
          .getAlertMessageFormula()), convertFormulaDescription(ra
          .getAlertConditionFormula()));
      }
      catch (DefinitionException e)
      {
        this.conv.addMessage(new Message(e,
          ReportConverterResources.getFactory(),
          "cannotConvertAlert", ra.getName()));
      }

      if (insertCmd != null)
      {
        this.doc12.executeCommand(insertCmd);
      }
    }

    logger.debug("Converting alerts finished");
  }

  /**
   * A failure to build the command and any other exception for the same field both add a message
   * with the same key; the loop then goes on to the next field.
   */
  private void convertBurstIndexes()
  {
    logger.debug("Converting bursting indices started");

    for (BurstingField field : this.def.getBurstingIndexFieldList())
    {
      try {
        BaseFieldDef indexField12 = convertFieldDefinitionBkwd(field
          .getField());

        Command insertCmd = null;
        try
        {
          insertCmd = InsertBurstIndexCommand.create(
            this.doc12, indexField12);
        }
        catch (DefinitionException e)
        {
          this.conv
            .addMessage(new Message(e,
            ReportConverterResources
            .getFactory(),
            "cannotConvertBurstingField", field
            .getField()
            .getFullForm()));
        }

        if (insertCmd != null)
        {
          this.doc12.executeCommand(insertCmd);
        }
      }
      catch (Exception e)
      {
        this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertBurstingField", field
          .getField().getFullForm()));
      }
    }

    logger.debug("Converting bursting indices finished");
  }

  /**
   * The style set is written as serialized XML. An IOException adds a message, and the finish is
   * logged either way.
   */
  private void convertStyleSet()
  {
    logger.debug("Converting StyleSet started");
    try
    {
      this.doc12.getReportDefinition().setStyleSet(XMLSerializationHelper.convertToString((IXMLSerializable) this.def
        .getStyleSetDefinition().getStyleSet()));
    }
    catch (IOException exc)
    {
      conv.addMessage(new Message(exc, ReportConverterResources
        .getFactory(), "invalidStyleSetFormat"));
    }
    finally
    {
      logger.debug("Converting StyleSet finished");
    }
  }

  /**
   * Nothing happens without summary info. Text fields are always copied, while the dates and the
   * thumbnail are set only when non-null.
   */
  private void convertSummaryInfo()
    throws CommandException
  {
    DocumentSummaryInfo oldSumm = this.doc.getSummInfo();
    if (oldSumm == null) {
      return;
    }

    logger.debug("Converting summary info started");
    SummaryInfo newSumm = new SummaryInfo();

    newSumm.setTitle(oldSumm.getTitle());
    newSumm.setComments(oldSumm.getComments());
    newSumm.setAuthor(oldSumm.getAuthor());
    newSumm.setSubject(oldSumm.getSubject());
    newSumm.setKeywords(oldSumm.getKeywords());

    Date dt = oldSumm.getCreateDatetime();
    if (dt != null)
    {
      newSumm.setCreateDatetime(dt);
    }
    dt = oldSumm.getLastSaveDatetime();
    if (dt != null)
    {
      newSumm.setLastSaveDatetime(dt);
    }

    byte[] thmb = oldSumm.getThumbnail();
    if (thmb != null)
    {
      newSumm.setThumbnail(thmb);
    }

    newSumm.setAppName(oldSumm.getAppname());

    newSumm.setTotalEditTime(oldSumm.getTotalEditTime());
    newSumm.setLastAuthor(oldSumm.getLastAuthor());

    dt = oldSumm.getLastPrintDatetime();
    if (dt != null)
    {
      newSumm.setLastPrintDatetime(dt);
    }

    newSumm.setNumWords(oldSumm.getNumWordsInteger());
    newSumm.setRevNum(oldSumm.getRevNumInteger());
    newSumm.setTemplate(oldSumm.getTemplate());

    Command cmd = SetSummaryInfoCommand.create(
      this.doc12, newSumm);
    this.doc12.executeCommand(cmd);

    logger.debug("Converting summary info finished");
  }

  /**
   * Without source meta info, null is passed to the target.
   */
  private void convertMetaInfo()
    throws CrystalException
  {
    logger.debug("Converting meta info started");

    MetaInfo oldMetaInfo = this.doc.getMetaInfo();

    DocumentMetaInfo metaInfo12 = null;
    if (oldMetaInfo != null)
    {
      metaInfo12 = DocumentMetaInfo.create();
      metaInfo12.setProcessUsingJavaEngine(oldMetaInfo.getProcessUsingJavaEngine());
    }
    this.doc12.setMetaInfo(metaInfo12);

    logger.debug("Converting meta info finished");
  }

  /**
   * Each export option keeps its tag, index and options stream.
   */
  private void convertExportOptions()
  {
    List exportOptions12List = new ArrayList();

    for (ReportExportOptions pick2 : this.doc.getExportOptionsList())
    {
      ExportOption picker = new ExportOption(pick2.getTag(),
        pick2.getIndex(),
        pick2.getOptionsStream());
      exportOptions12List.add(picker);
    }
    this.doc12.setExportOptions(exportOptions12List);
  }

  /**
   * The print date and time is set only when present, while the print time zone is always copied.
   */
  private void convertPrintDateTime()
    throws CommandException
  {
    logger.debug("Converting print datetime started");

    DateTimeValue pdt = this.doc.getPrintDateTime();
    if (pdt != null)
    {
      Command cmd = SetPrintDateTimeCommand.create(this.doc12, pdt, this.doc
        .isPrintDateTimeLocked());
      this.doc12.executeCommand(cmd);
    }

    this.doc12.setPrintTimeZone(this.doc.getPrintTimeZone());

    logger.debug("Converting print datetime finished");
  }

  /**
   * The static counterpart of the private overload, appending to a list and using the
   * "formatPropNotSupported" message key. The accepted-names parameter is not read here either.
   */
  static <T extends Enum<T> & FormatPropertiesEnum> void convertFormatProperties(V12Converter conversionUtils,
                                                                                 FormatProperties<T> formatProps,
                                                                                 T[] enums,
                                                                                 List<FormatAttribute> objectProperties,
                                                                                 Set<String> acceptedV13Properties)
  {
    if (formatProps == null) {
      return;
    }
    for (Enum field : enums)
    {
      FormattingAttribute fa = ((FormatProperties) formatProps).getFormattingAttribute(field);

      if (fa == null)
        continue;

      String v12PropertyName = V13ToV12PropertyConverter.getV13Property(field);

      if (v12PropertyName != null) {
        CrystalValue value = fa.getValue();

        FormulaDescriptor formulaDef12 = convertFormulaDescription(fa.getFormatFormulaInfo());

        FormatAttribute atr = new FormatAttribute(v12PropertyName, value, formulaDef12, fa.treatNullValueAsValid);
        objectProperties.add(atr);
      } else {
        conversionUtils
          .addMessage(new Message(Message.Type.UNSUPPORTED,
          ReportConverterResources.getFactory(),
          "formatPropNotSupported", field));
      }
    }
  }

  /**
   * Obtains the target font from def12's font factory, using face name, family, pitch, size, style
   * flags and weight.
   */
  private FontInfo convertLogicalFont(LogicalFont lf)
  {
    FontFactory fontFactory12 = this.def12.getFontFactory();
    FontInfo.Family family12 = V12PrimitivesBackward.convertFontFamilyBkwd(lf.getFamily());
    FontInfo.Pitch pitch12 = V12PrimitivesBackward.convertFontPitchBkwd(lf.getPitch());

    FontInfo f12 = fontFactory12.getFont(lf.getFaceName(), family12, pitch12, lf.getSize(), lf
      .isItalic(), lf.isUnderlined(), lf.isStruckOut(), lf.getWeight());

    return f12;
  }

  private void convertSubreportObjects()
    throws CommandException
  {
    for (SubreportObject subreportObj : ReportHelper.getSubreportObjects(this.def))
    {
      convertSubreportObject(subreportObj, findSection(subreportObj.getSection(), this.def12));
    }
  }

  /**
   * Finds the target section by area-pair kind, section number, group number and header flag.
   */
  private static SectionDef findSection(Section section, ParameterFieldProvider v12ReportDefinition2)
  {
    SectionDef section12 = null;
    section12 = v12ReportDefinition2.findSection(V12PrimitivesBackward.convertAreaPairKindBkwd(section
      .getSectionKind()), section.getSectionN(), section.getGroupN(), section
      .isHeaderSection());
    return section12;
  }

  /**
   * Formats the figure, runs a nested converter on the inner document, merges its field and object
   * maps, and forwards its non-success messages. If that conversion fails or throws, the subreport
   * is deleted. Otherwise it reapplies formats with subreport properties, converts links and
   * converts saved data when possible.
   */
  private void convertSubreportObject(SubreportObject oldReportObject, SectionDef section12)
    throws CommandException
  {
    Map fieldTable = null;
    boolean savedDataConverted = false;
    LegacyDocument innerDocument12 = null;
    ReportDocument innerDocument = null;

    SubreportFigure subreport12 = (SubreportFigure) findReportObjectInSectionByName(
      section12, oldReportObject.getName());

    convertOverridesProperty(oldReportObject, subreport12);

    List objectFormattingList = new LinkedList();
    convertReportObjectFormatProperties(this.conv, oldReportObject, objectFormattingList);

    Command cmd = SetObjectFormatCommand.create(this.doc12,
      subreport12, objectFormattingList, false);

    this.doc12.executeCommand(cmd);

    try
    {
      innerDocument12 = subreport12.getSubreportDocument();

      innerDocument = oldReportObject.getSubreportDocument();

      V12Converter conv2 = new V12Converter(innerDocument12,
        innerDocument, this.conv.progress);
      conv2.convertNewToOld(this.conversionOptions);
      // Saved data is converted only when both the outer and the nested converter have saved-data
      // conversion enabled.
      savedDataConverted = (this.conv.isConvertSavedData()) && (conv2.isConvertSavedData());
      fieldTable = conv2.getNewToOldFieldMap();

      if (fieldTable != null) {
        this.newFieldToOldField.putAll(fieldTable);
      }
      if (conv2.getNewToOldReportObjectMap() != null) {
        this.newToOldReportObject.putAll(conv2.getNewToOldReportObjectMap());
      }

      if (!conv2.isClean())
      {
        for (Message msg : conv2.getMessages())
        {
          if (msg.getType() != Message.Type.SUCCESS)
            this.conv.addMessage(msg);
        }
      }

      if (!conv2.isSuccessful())
      {
        this.conv.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(), "subrepConvFailed", oldReportObject
          .getName()));

        deleteSubreport(subreport12);
        return;
      }

    }
    catch (Exception e)
    {
      this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertSubrep", oldReportObject
        .getName()));

      if (subreport12 != null) {
        deleteSubreport(subreport12);
      }

      if (e instanceof CancellationException) {
        throw ((CancellationException) e);
      }
      return;
    }

    try
    {
      objectFormattingList = new LinkedList();

      convertReportObjectFormatProperties(this.conv, oldReportObject, objectFormattingList);
      convertFormatProperties(this.conv, oldReportObject
        .getSubreportProperties(), SubreportPropertiesEnum.values(),
        objectFormattingList, SubreportFormatSpec.PROPERTY_NAMES);

      cmd = SetObjectFormatCommand.create(this.doc12,
        subreport12, objectFormattingList, false);

      this.doc12.executeCommand(cmd);
    } catch (Exception e) {
      this.conv.addMessage(new Message(e,
        ReportConverterResources.getFactory(),
        "cannotConvertSubrepObjFormatting"));

      if (e instanceof CancellationException) {
        throw ((CancellationException) e);
      }

    }

    LegacyDocument subrepFormulaDocument12 = innerDocument12;

    convertSubreportLinks(subrepFormulaDocument12, oldReportObject
      .getParameterLinkObject());

    try
    {
      // Saved data is converted only when conversion is enabled and the inner document saves data
      // and actually has some.
      if ((savedDataConverted) && (innerDocument.getSaveDataWithReport()) && (innerDocument.getDataSourceManager().hasSavedData()))
      {
        logger.debug("V13 document has saved data");

        V12SavedDataBackwardConverter savedDataCnv = new V12SavedDataBackwardConverter(conv, fieldTable, this.newToOldSubreportDocument,
          subrepFormulaDocument12, innerDocument, this.conversionOptions);

        savedDataCnv.convert();

        logger.debug("V13 subreport saved data converted successfully");
      }
      else
      {
        logger.debug("V13 document does not have saved data");
      }
    }
    catch (Exception e)
    {
      this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "subrptSavedDataConversionFailed", subreport12
        .getName()));

      if (e instanceof CancellationException) {
        throw ((CancellationException) e);
      }

      // A saved-data failure is recorded once on the outer converter, and the subreport is marked
      // as having no saved data.
      this.conv.setSavedDataConversionFailureIfNotSet(ReportConversionException.SavedDataConversionFailure.make("JRC00003970", null, e));

      subrepFormulaDocument12.setHasSavedData(false);
    }
  }

  /**
   * Chooses a unique subreport name. If the document's own name is empty or taken, the object name
   * is tried, then "Name - 1", "Name - 2" and so on. The inner document is created, recorded in
   * newToOldSubreportDocument, set to CONVERSION mode, placed and associated.
   */
  private void insertSubreportObject(SubreportObject oldReportObject, SectionDef section12)
  {
    try
    {
      ReportDocument innerDocument = oldReportObject.getSubreportDocument();

      String subreportName = innerDocument.getReportName();

      if ((subreportName == null) || (subreportName.length() == 0) || (this.doc12.findSubreport(subreportName) != null))
      {
        subreportName = oldReportObject.getName();

        int baseNumber = 1;
        // The positive-counter check ends the loop if the counter overflows.
        while ((this.doc12.findSubreport(subreportName) != null) &&
          (0 < baseNumber))
          subreportName = new StringBuilder().append(oldReportObject.getName()).append(" - ").append(
            Integer.valueOf(baseNumber++)).toString();
      }

      AddSubreportCommand container = (AddSubreportCommand) AddSubreportCommand.create(
        this.doc12, subreportName);
      this.doc12.executeCommand(container);
      LegacyDocument innerDocument12 = (LegacyDocument) container.getSubreportDocument();
      this.newToOldSubreportDocument.put(innerDocument, innerDocument12);
      innerDocument12.setDefinitionMode(DefinitionMode.CONVERSION);

      TwipRect rect12 = V12PrimitivesBackward.convertTwipRectBkwd(oldReportObject
        .getContentRect());

      ReportCommand cmd = InsertSubreportCommand.create(this.doc12, section12, rect12, innerDocument12, oldReportObject
        .isOnDemandSubreport(), oldReportObject.getName());

      this.doc12.executeCommand(cmd);

      associateNewAndOldReportObjects(oldReportObject, (SubreportFigure) findReportObjectInSectionByName(section12, oldReportObject
        .getName()));

      innerDocument12.setSaveCallback(new V12SaveLoader.TestCallback(innerDocument));
    }
    catch (CommandException cre)
    {
      this.conv.addMessage(new Message(cre, ReportConverterResources.getFactory(), "cannotInsertSubrep", oldReportObject
        .getName()));
    }
  }

  private void deleteSubreport(SubreportFigure subreport12)
    throws CommandException
  {
    ReportCommand deleteOjectCmd = DeleteObjectCommand.create(this.doc12, subreport12);
    this.doc12.executeCommand(deleteOjectCmd);
  }

  /**
   * A link whose command cannot be built adds a message and is passed to the converter's
   * link-failure handler; the remaining links are still converted.
   */
  private void convertSubreportLinks(LegacyDocument subrepFormulaDocument12, SubreportParameterLinkObject oldReportObject)
    throws CommandException
  {
    for (Iterator iterator = oldReportObject.getLinkItems().iterator(); iterator.hasNext(); ) { Object linkItem2 = iterator.next();
      ParameterLinkItem linkItem = (ParameterLinkItem) linkItem2;

      BaseFieldDef linkingField12 = convertFieldDefinitionBkwd(linkItem
        .getLinkingFieldDefinition());

      BaseFieldDef linkedField12 = convertFieldDefinitionBkwd(linkItem
        .getLinkedFieldDefinition());
      Command subreportLinkItemCmd = null;
      try
      {
        subreportLinkItemCmd = LinkSubreportCommand.create(
          this.doc12, linkItem.getParameterName(), linkingField12, linkedField12, subrepFormulaDocument12);
      }
      catch (CommandException cre)
      {
        this.conv.addMessage(new Message(cre, ReportConverterResources.getFactory(), "cannotConvertSubrepLink", linkItem
          .getParameterName()));

        this.conv.handleSubreportLinksFailure(cre);
      }

      if (subreportLinkItemCmd == null) continue;
      this.doc12.executeCommand(subreportLinkItemCmd);
    }
  }

  /**
   * Both getters return live maps that later conversion steps keep filling.
   */
  public Map<FieldDefinition, BaseFieldDef> getNewToOldFieldMap() {
    return this.newFieldToOldField;
  }

  public Map<ReportDocument, LegacyDocument> getNewToOldSubreportMap()
  {
    return this.newToOldSubreportDocument;
  }

  /**
   * Two passes: every area and section first gets a temporary random name, then its final name.
   * This way a swap, such as A=X and B=Y becoming A=Y and B=X, never renames to a name another
   * item still holds.
   */
  private void convertAreaAndSectionNames()
    throws CommandException
  {
    logger.debug("Converting section names started");

    updateAreaAndSectionNames(true);
    updateAreaAndSectionNames(false);

    logger.debug("Converting section names finished");
  }

  /**
   * Area pairs with no target counterpart are skipped. Header and footer are renamed separately,
   * with each area named before its sections.
   */
  private void updateAreaAndSectionNames(boolean useTempNames)
    throws CommandException
  {
    for (AreaPair ap : this.def.getAreaPairList())
    {
      AreaPairCode code = V12PrimitivesBackward.convertAreaPairCodeBkwd(ap.getAreaPairCode());
      SummaryException summaryException = this.def12
        .getAreaPair(code.getKind(), code.getGroupIndex());
      if (summaryException == null) {
        continue;
      }

      updateAreaName(ap.getHeader(), summaryException.getHeaderArea(), useTempNames);

      updateSectionNames(ap.getHeader(), summaryException.getHeaderArea(), useTempNames);

      updateAreaName(ap.getFooter(), summaryException.getFooterArea(), useTempNames);

      updateSectionNames(ap.getFooter(), summaryException.getFooterArea(), useTempNames);
    }
  }

  /**
   * Sections are matched by section code, and a rename command runs only when the current target
   * name differs.
   */
  private void updateSectionNames(Area area, AreaDef exceptionSections, boolean useTempNames)
    throws CommandException
  {
    if ((area == null) || (exceptionSections == null)) {
      return;
    }

    List sections = area.getSections();
    for (Iterator iterator = sections.iterator(); iterator.hasNext(); ) {
      Object s2 = iterator.next();

      Section s = (Section) s2;

      SectionCode cd = V12PrimitivesBackward.convertSectionCodeBkwd(s.getSectionCode());
      String nameToUse = s.getName();
      if (useTempNames)
        nameToUse = findTempName("SECTION");
      if (!EqualsUtil.areEqual(this.def12.getSection(cd)
        .getName(), nameToUse)) {
        Command cmd = RenameSectionCommand.create(
          this.doc12, cd, nameToUse);
        this.doc12.executeCommand(cmd);
      }
    }
  }

  /**
   * A rename command runs only when the target area name differs from the chosen name.
   */
  private void updateAreaName(Area area, AreaDef exceptionSections, boolean useTempNames)
    throws CommandException
  {
    if ((area == null) || (exceptionSections == null)) {
      return;
    }
    String nameToUse = area.getName();
    if (useTempNames)
      nameToUse = findTempName("AREA");
    if (!EqualsUtil.areEqual(exceptionSections.getName(), nameToUse)) {
      Command cmd = RenameAreaCommand.create(
        this.doc12, exceptionSections.getAreaCode(), nameToUse);
      this.doc12.executeCommand(cmd);
    }
  }

  private Random rnd = new Random();

  /**
   * The first try is the root plus a non-negative random int. Retries use an unbounded int and
   * continue until the name is unused in both documents, so a retry can give something like
   * "AREA-42".
   */
  private String findTempName(String root) {
    String result = root + this.rnd.nextInt(2147483647);
    while ((this.def12.getNamedObjects().find(result) != null) ||
      (this.def.getDocument().lookupNamedObject(result) != null)) {
      result = root + this.rnd.nextInt();
    }
    return result;
  }

  /**
   * Each source library catalog is converted in array order and stored as an array on doc12.
   */
  private void convertKnownExternalFunctionLibraries()
  {
    assert (this.doc12.isNativeDocument());
    List list = new ArrayList();

    FormulaFunctionLibraryCatalog[] arrayOfCatalogs = this.doc.getKnownExternalFunctionLibraries();
    for (int i = 0; i < arrayOfCatalogs.length; i++)
    {
      list.add(V12PrimitivesBackward.convertFormulaFunctionLibraryCatalog(arrayOfCatalogs[i]));
    }
    FunctionLibraryCatalog[] arrayOfpCatalogs12 = new FunctionLibraryCatalog[list.size()];
    list.toArray(arrayOfpCatalogs12);
    this.doc12.setKnownExternalFunctionLibraries(arrayOfpCatalogs12);
  }

  private void handleAnyIllegalRunningTotalConditionFormulas()
  {
    int n = this.fm12.getRunningTotalCount();
    FormulaField f;
    for (int i = 0; i < n; i++) {
      RunningTotalDef rt = this.fm12.getNthRunningTotal(i);
      f = rt.getEvaluateCondition().getFormula();
      if (f != null)
        checkAndHandleIllegalRunningTotalConditionFormula(f);
      f = rt.getResetCondition().getFormula();
      if (f != null)
        checkAndHandleIllegalRunningTotalConditionFormula(f);
    }
  }

  private void checkAndHandleIllegalRunningTotalConditionFormula(FormulaField f)
  {
    if (FormulaChecks.isValidRunningTotalCondition(f, this.doc12.getFormulaContext()))
    {
      return;
    }

    if (!FormulaChecks.isValidRunningTotalCondition(f, this.doc12.getFormulaContext()))
      return;
  }

  /**
   * OLE and native storages are rebuilt from their storage entries. Any other kind triggers the
   * assertion, or returns null when assertions are off.
   */
  private ImageStore convertImageStorageBkwd(ImageStorage imgStg)
  {
    if ((imgStg instanceof OleImageStorage))
    {
      OleImageStorage oleImg = (OleImageStorage) imgStg;
      return OleImageStore.create(oleImg.getStorageEntry());
    }

    if ((imgStg instanceof NativeImageStorage))
    {
      NativeImageStorage nativeImg = (NativeImageStorage) imgStg;
      return NativeImageStore.create(nativeImg.getStorageEntry());
    }

    assert (false) : "unexpected image storage type";
    return null;
  }

  /**
   * Copies the image storage into doc12's storage root under a new stream ID, and uses that same
   * ID in the returned image info.
   */
  private ImageInfo convertImageItem(ImageItem imgItem)
    throws SaveLoadException
  {
    DirectoryEntry entry12 = this.doc12.getStorageRoot();
    int nextImageStreamID = this.doc12.nextImageStreamId();
    ImageStore newImgStorage = convertImageStorageBkwd(imgItem.imageStorage
      .copyToStorage(entry12, nextImageStreamID));
    return new ImageInfo(imgItem.imageName, nextImageStreamID, newImgStorage, false, imgItem.drawAspect);
  }

  /**
   * Converts images and inserts the OLE object, then applies picture format and object format, and
   * finally the repository info.
   */
  private void convertOleObject(OleObject oldObj, SectionDef section12)
    throws CommandException
  {
    Command cmd = null;
    try
    {
      int count = oldObj.getNImages();
      List images = new ArrayList(count);
      for (int i = 0; i < count; i++)
        images.add(convertImageItem(oldObj.getImageItem(i)));
      cmd = InsertOleObjectCommand.create(this.doc12, section12, V12PrimitivesBackward.convertTwipRectBkwd(oldObj
        .getContentRect()), oldObj.getName(), images);
    } catch (Exception e) {
      this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertOleObj", qualifyObjectName(oldObj
        .getName())));

      if (e instanceof CancellationException) {
        throw ((CancellationException) e);
      }

    }

    if (cmd != null) {
      this.doc12.executeCommand(cmd);
    }
    OleFigure ole12 = (OleFigure) findReportObjectInSectionByName(
      section12, oldObj.getName());

    PictureFormat pf = oldObj.getPictureFormat();
    Margins pictureCropping = pf.getCropping();
    ImageFormat.Cropping pictureCropping12 = new ImageFormat.Cropping(pictureCropping.getLeft(), pictureCropping
      .getTop(), pictureCropping.getRight(), pictureCropping
      .getBottom());

    ImageFormat pictureFormat12 = new ImageFormat(pictureCropping12, pf
      .getXScaling(), pf.getYScaling());

    cmd = SetPictureFormatCommand.create(this.doc12,
      ole12, pictureFormat12);

    this.doc12.executeCommand(cmd);

    List properties = new LinkedList();
    convertReportObjectFormatProperties(this.conv, oldObj, properties);

    cmd = SetObjectFormatCommand.create(this.doc12, ole12, properties, false);
    this.doc12.executeCommand(cmd);

    // When graphicLocation is present and expand is false, expand is sent again by itself after
    // the full set, so that false value is the last one applied.
    FormatAttribute expand = null;
    boolean graphicLocation = false;
    for (FormatAttribute prop : (List<FormatAttribute>) properties) {
      if (ReportObjectPropertiesEnum.expand.toString().equals(prop.name))
      {
        expand = prop;
      }
      if (ReportObjectPropertiesEnum.graphicLocation.toString().equals(prop.name))
      {
        graphicLocation = true;
      }
    }

    if ((graphicLocation) && (expand != null) && (!((BooleanValue) expand.getValue()).getBoolean()))
    {
      List expandProp = new ArrayList(1);
      expandProp.add(expand);
      cmd = SetObjectFormatCommand.create(this.doc12, ole12, expandProp, false);
      this.doc12.executeCommand(cmd);
    }

    cmd = SetRepositoryInfoCommand.create(this.doc12, ole12, oldObj
      .getRepositoryObjectURI(), oldObj
      .getRepositoryObjectUpdateTS());
    this.doc12.executeCommand(cmd);
    associateNewAndOldReportObjects(oldObj, ole12);
  }

  /**
   * Needs the bottom-right target section; if it cannot be found, a warning is added and the
   * object is skipped. Lines and boxes are inserted with normal line width, their format is
   * applied only when there are attributes, and command failures become messages.
   */
  private void convertDrawingObject(DrawingObject oldReportObject, SectionDef section12)
  {
    logger.debug("Converting drawing object started");

    TwipRect rect12 = V12PrimitivesBackward.convertTwipRectBkwd(oldReportObject
      .getContentRect());
    TwipPoint bottomRight12 = new TwipPoint(oldReportObject.getBottomRight().x, oldReportObject
      .getBottomRight().y);

    SectionCode bottomRightCode = V12PrimitivesBackward.convertSectionCodeBkwd(oldReportObject
      .getBottomRightSection().getSectionCode());
    SectionDef bottomRightSection12 = this.def12
      .getSection(bottomRightCode);

    if (bottomRightSection12 == null)
    {
      logger.error("Could not locate bottom right section for drawing object " + oldReportObject
        .getName());

      this.conv
        .addMessage(new Message(Message.Type.WARNING,
        ReportConverterResources
        .getFactory(), "cannotFindSection",
        qualifyObjectName(oldReportObject.getName())));

      return;
    }

    LineStyle lineStyle12 = V12PrimitivesBackward.convertLineStyleBkwd(oldReportObject
      .getLineStyle());
    LineWidth lineWeight = LineWidth.NORMAL;
    try
    {
      ReportCommand cmd = null;
      if ((oldReportObject instanceof LineObject))
      {
        LineObject lo = (LineObject) oldReportObject;
        cmd = InsertLineCommand.create(this.doc12, section12, rect12, bottomRightSection12, bottomRight12, lo
          .getName(), lineStyle12, lineWeight, lo
          .getLineColour(), lo
          .isExpandToNextSection());
      }
      else if ((oldReportObject instanceof BoxObject))
      {
        BoxObject bo = (BoxObject) oldReportObject;

        int left = this.def12.getSectionIndex(section12);
        int right = this.def12.getSectionIndex(bottomRightSection12);
        // When the start section comes after the bottom-right section, the two are swapped so the
        // box runs downward.
        if (left > right)
        {
          SectionDef sec = section12;
          section12 = bottomRightSection12;
          bottomRightSection12 = sec;
        }
        {
          // The rectangle is flipped vertically when the sections were reversed, or when both ends
          // share a section and the top lies below the end point. With top 500, bottom 800 and end
          // y 200, the rectangle becomes 200 to 500 and the end y becomes 500.
          if ((left > right) || ((left == right) && (rect12.getTop() > bottomRight12.y)))
          {
            int newBottom = rect12.getTop();

            int newTop = rect12.getBottom() - newBottom;

            rect12 = new TwipRect(rect12.getLeft(), bottomRight12.y, rect12.getRight(), bottomRight12.y + newTop);

            bottomRight12 = new TwipPoint(bottomRight12.x, newBottom);
          }
          cmd = InsertBoxCommand.create(this.doc12, section12, rect12, bottomRightSection12, bottomRight12, bo
            .getCloseAtTopBottom(), bo
            .getName(), lineStyle12, lineWeight, bo
            .getLineColour(), bo
            .getFillColour(), bo
            .getDropShadow(), bo
            .isExpandToNextSection());
        }
      }
      else
      {
        this.conv.addMessage(new Message(Message.Type.UNSUPPORTED, ReportConverterResources.getFactory(), "unsupportedRepObj", oldReportObject
          .getClass().getSimpleName()));
      }

      if (cmd != null) {
        this.doc12.executeCommand(cmd);
      }
      DrawingFigure drawObj12 = (DrawingFigure) findReportObjectInSectionByName(
        section12, oldReportObject.getName());

      List properties = new LinkedList();
      convertReportObjectFormatProperties(this.conv, oldReportObject, properties);
      if (properties.size() > 0)
      {
        ObjectCommand formatCmd = SetObjectFormatCommand.create(this.doc12, drawObj12, properties, false);
        this.doc12.executeCommand(formatCmd);
      }

      associateNewAndOldReportObjects(oldReportObject, drawObj12);
    }
    catch (CommandException e)
    {
      this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertDrawingObject", qualifyObjectName(oldReportObject
        .getName())));
    }

    logger.debug("Converting drawing object finished");
  }

  /**
   * Inserts the blob field, then applies picture format and object format and copies the source
   * handle onto the figure.
   */
  private void convertBlobFieldObject(BlobFieldObject oldObj, SectionDef section12)
    throws CommandException
  {
    Command cmd = null;
    try
    {
      cmd = InsertBlobFieldCommand.create(
        this.doc12, convertFieldDefinitionBkwd(oldObj

        .getFieldDefinition()), section12, V12PrimitivesBackward.convertTwipRectBkwd(oldObj

        .getContentRect()), false, oldObj.getName(), V12PrimitivesBackward.convertTwipSizeBkwd(oldObj

        .getDefaultSize()), false);
    }
    catch (Exception e) {
      this.conv.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertBlobField", qualifyObjectName(oldObj
        .getName())));

      if (e instanceof CancellationException) {
        throw ((CancellationException) e);
      }

    }

    if (cmd != null) {
      this.doc12.executeCommand(cmd);
    }
    BlobFigure bloBobj12 = (BlobFigure) findReportObjectInSectionByName(
      section12, oldObj.getName());

    PictureFormat pf = oldObj.getPictureFormat();
    Margins pictureCropping = pf.getCropping();
    ImageFormat.Cropping pictureCropping12 = new ImageFormat.Cropping(pictureCropping.getLeft(), pictureCropping
      .getTop(), pictureCropping.getRight(), pictureCropping
      .getBottom());

    ImageFormat pictureFormat12 = new ImageFormat(pictureCropping12, pf
      .getXScaling(), pf.getYScaling());

    cmd = SetPictureFormatCommand.create(this.doc12,
      bloBobj12, pictureFormat12);

    this.doc12.executeCommand(cmd);

    List properties = new LinkedList();
    convertReportObjectFormatProperties(this.conv, oldObj, properties);

    cmd = SetObjectFormatCommand.create(this.doc12, bloBobj12, properties, false);
    this.doc12.executeCommand(cmd);
    bloBobj12.setHandle(oldObj.getHandle());

    associateNewAndOldReportObjects(oldObj, bloBobj12);
  }

  /**
   * Maps every formula operand first, so operand copying finds targets. Each in-use formula then
   * gets its value type, byte length, flags, variables and operands; those with no counterpart are
   * skipped when allowed. Selection formulas and alerts are handled last.
   */
  private void convertFormulaInfo()
  {
    boolean objectType = true;
    boolean totals = true;
    int n = this.fm.getNFormulaFields(!objectType, totals);

    mapFormulaFieldOperands();

    for (int i = 0; i < n; i++)
    {
      FormulaFieldDefinition ffd = this.fm.getNthFormulaField(i,
        !objectType, totals);

      if (!this.def.fieldIsInUse(ffd)) {
        continue;
      }
      FormulaDef field12 = (FormulaDef) convertFieldDefinitionBkwd(ffd);

      // A formula with no target counterpart is skipped when its type is not deleted when unused,
      // or when it is a format formula whose evaluation is skipped.
      if ((field12 == null) && 
        (!this.fm.shouldDeleteFormulaIfNotInUse(ffd.getFormulaType()) || ((ffd
        .isFormatFormulaField()) && (FormulaUtils.skipEvaluation(ffd)))))
      {
        if (!logger.isDebugEnabled()) continue;
        logger.debug(new StringBuilder().append("convertFormulaInfo, skip formula: ").append(ffd.getFormulaForm()).append(", fromula type: ").append(ffd.getFormulaType()).toString());
      }
      else
      {
        assert (field12 != null);

        field12.setFullValueType(ffd.getFullValueType());

        field12.setByteLength(V12PrimitivesBackward.calcV12FieldBytes(ffd.getBaseValueType(), ffd
          .getNBytesInField()));

        convertFormulaInfoBooleanFlags(ffd, field12);
        convertFormulaVariables(ffd, field12);
        copyOverOperandFields(ffd, field12);
      }
    }

    convertOperandsForSelectionFormulas();

    convertOperandsForReportAlerts();
  }

  /**
   * Both normal and shared variables are added to the formula's compiled info, with their scopes
   * converted.
   */
  private void convertFormulaVariables(FormulaFieldDefinitionBase ffd, FormulaDef field12)
  {
    FormulaInfo fi = ffd.getFormulaInfo();
    Set rpVars = fi.getVariables();
    Set srpVars = fi.getSharedVariables();
    convertAndAddFormulaVariables(field12.getCompiledInfo(), rpVars);
    convertAndAddFormulaVariables(field12.getCompiledInfo(), srpVars);
  }

  private void convertAndAddFormulaVariables(CompiledFormulaInfo formulaOperands, Set<FormulaVariable> variables)
  {
    VariableFactory varFactory = this.doc12.getVariableFactory();
    for (FormulaVariable var13 : variables)
    {
      formulaOperands.addVariable(varFactory.createVariable(
        var13.getName(), V12PrimitivesBackward.convertFormulaVariableScopeBkwd(var13
        .getScope())));
    }
  }

  /**
   * Only field-definition operands are copied. A special-variable field with no target counterpart
   * is skipped, and every other operand must convert.
   */
  private void copyOverOperandFields(FormulaFieldDefinitionBase ffd, FormulaDef field12)
  {
    if ((ffd == null) && (field12 == null)) {
      return;
    }

    CompiledFormulaInfo formulaOperands = field12.getCompiledInfo();
    BaseFieldDef baseFieldDef;
    for (Iterator iterator = ffd.getFormulaInfo().getOperandFields().iterator(); iterator.hasNext(); ) { Object operand = iterator.next();
      if (!(operand instanceof FieldDefinition)) {
        continue;
      }
      FieldDefinition basefield = (FieldDefinition) operand;
      baseFieldDef = convertFieldDefinitionBkwd(basefield);
      if ((baseFieldDef == null) && (basefield.isSpecialVarField())) {
        continue;

      }

      assert (baseFieldDef != null) : "A valid operand must be available";

      formulaOperands.addOperand(baseFieldDef);
    }
  }

  /**
   * Record selection uses the merged formula saved by convertRecordSelection; the other four use
   * the source definition's formulas directly.
   */
  private void convertOperandsForSelectionFormulas()
  {
    convertRecordSelectionOperands();
    convertSavedDataSelectionOperands();
    convertRecordSearchOperands();
    convertGroupSelectionOperands();
    convertGroupSearchOperands();
  }

  /**
   * Target alerts are looked up by the same index as source alerts. The message formula is
   * optional, and commitOperands runs after the operands are copied.
   */
  private void convertOperandsForReportAlerts()
  {
    List alerts = this.def.getReportAlerts();
    for (int i = 0; i < alerts.size(); i++) {
      ReportAlert ra = (ReportAlert) alerts.get(i);
      AlertDef da12 = this.def12
        .getAlert(i, false);
      copyOverOperandFields(ra.getAlertConditionFormula(), da12.getConditionFormula());
      if (ra.getAlertMessageFormula() != null)
        copyOverOperandFields(ra.getAlertMessageFormula(), da12.getMessageFormula());
      da12.commitOperands();
    }
  }

  private void convertSavedDataSelectionOperands()
  {
    FormulaField recSel12 = this.def12.getSavedDataSelectionFormula();
    copyOverOperandFields(this.def.getSavedDataSelectionFormula(), recSel12);
  }

  private void convertRecordSelectionOperands()
  {
    FormulaField recSel12 = this.def12.getRecordSelectionFormula();
    copyOverOperandFields(this.srcMergedRecordSelectionFormula, recSel12);
  }

  private void convertRecordSearchOperands()
  {
    FormulaField recSearch12 = this.def12
      .getRecordSearchFormula();

    copyOverOperandFields(this.def.getRecordSearchFormula(), recSearch12);
  }

  private void convertGroupSelectionOperands()
  {
    FormulaField recSel12 = this.def12.getGroupSelectionFormula();
    copyOverOperandFields(this.def.getGroupSelectionFormula(), recSel12);
  }

  private void convertGroupSearchOperands()
  {
    FormulaField recSearch12 = this.def12
      .getGroupSearchFormula();

    copyOverOperandFields(this.def.getGroupSearchFormula(), recSearch12);
  }

  /**
   * Grid-grouping fields are resolved through their underlying field and wrapped in a new
   * GridFieldRef on every call. The cache is checked first, then fm12. Null is returned only for
   * special variables and allowed formulas; any other unconverted field makes
   * updateNewToOldFieldMap throw.
   */
  BaseFieldDef convertFieldDefinitionBkwd(FieldDefinition newField)
  {
    if (newField == null) return null;

    FieldDefinition effectiveNewField = newField;
    if ((newField instanceof GridGroupingFieldDefinition))
    {
      GridGroupingFieldDefinition ggf = (GridGroupingFieldDefinition) newField;
      effectiveNewField = ggf.getGridGroupingField();
    }

    BaseFieldDef retVal = (BaseFieldDef) this.newFieldToOldField
      .get(effectiveNewField);
    if (retVal == null)
    {
      retVal = V12PrimitivesBackward.convertFieldDefinitionBkwd(effectiveNewField, this.fm12);

      if (retVal == null)
      {
        if (effectiveNewField.isSpecialVarField()) {
          return null;
        }
        if (effectiveNewField.isFormulaField())
        {
          FormulaFieldDefinitionBase ffd = (FormulaFieldDefinitionBase) effectiveNewField;
          // A formula type that is not deleted when unused may have no target counterpart, so null
          // is returned for it.
          if (!this.fm.shouldDeleteFormulaIfNotInUse(ffd.getFormulaType()))
            return null;
          if ((ffd.isFormatFormulaField()) &&
            (FormulaUtils.skipEvaluation((FormatFormulaFieldDefinition) ffd)))
          {
            return null;
          }

        }

      }

      // The unwrapped field is what gets cached, so later grid-grouping lookups reuse the same
      // target field.
      updateNewToOldFieldMap(effectiveNewField, retVal);
    }

    if ((newField instanceof GridGroupingFieldDefinition)) {
      retVal = new GridFieldRef(retVal);
    }
    if (retVal == null) {
      throw new IllegalStateException(new StringBuilder().append(effectiveNewField.getName()).append(" is not found in v12 document.").toString());
    }

    return retVal;
  }

  /**
   * Calls convertFieldDefinitionBkwd on the field-definition operands of every formula and custom
   * function so that their mappings exist before operands are copied.
   */
  private void mapFormulaFieldOperands()
  {
    Iterator iterator = this.fm.getAllFormulasAndCustomFunctions().iterator();
    while (iterator.hasNext())
    {
      Object formulaField = iterator.next();
      FormulaFieldDefinitionBase ffd = (FormulaFieldDefinitionBase) formulaField;
      for (Iterator operands = ffd.getFormulaInfo().getOperandFields().iterator(); operands.hasNext(); ) { Object operand = operands.next();
        if (!(operand instanceof FieldDefinition)) {
          continue;
        }
        FieldDefinition basefield = (FieldDefinition) operand;
        convertFieldDefinitionBkwd(basefield);

      }
    }
  }

  /**
   * Copies each dependency flag in the order the target setter expects, then the print-time,
   * string-comparison, PVL and side-effect flags of the compiled info.
   */
  private void convertFormulaInfoBooleanFlags(FormulaFieldDefinitionBase ffd, FormulaDef field12)
  {
    field12.setDependencyFlags(
      ffd.isDependentOnConstantSpecialVarField(),
      ffd.isDependentOnCurrentFieldValue(),
      ffd.isDependentOnDefaultAttribute(),
      ffd.isDependentOnDrillDownGroupLevel(),
      ffd.isDependentOnExternalFunctions(),
      ffd
      .isDependentOnGridRowColumnValue(),
      ffd.isDependentOnGroupingLevel(),
      ffd.isDependentOnImpureFunctions(),
      ffd.isDependentOnPageNumber(),
      ffd.isDependentOnParameterField(),
      ffd.isDependentOnPreviousNext(),
      ffd.isDependentOnPrintTimeField(),
      ffd
      .isDependentOnPrintTimeSpecialVarField(),
      ffd
      .isDependentOnRandomFunction(),
      ffd.isDependentOnRecurringField(),
      ffd.isDependentOnReportAlert(),
      ffd
      .isDependentOnRunningTotalField(),
      ffd.isDependentOnSummaryField(),
      ffd.isDependentOnTotalPageCount(),
      ffd
      .isDependentOnUserSpecialVarField());

    CompiledFormulaInfo formulaInfo12 = field12.getCompiledInfo();
    FormulaInfo fi = ffd.getFormulaInfo();

    formulaInfo12.setDependsOnPrintDateTime(fi.dependsOnPrintDateTime());
    formulaInfo12.setDependsOnStringComparison(fi.dependsOnStringComparison());
    formulaInfo12.setDependsOnPVL(fi.dependsOnPVL());
    formulaInfo12.setHasSideEffectsOnSharedVariables(fi.hasSideEffectsOnSharedVariables());
    formulaInfo12.setHasSideEffectsOnVariables(fi.hasSideEffectsOnVariables());
  }

  /**
   * Both overloads return null for null input. Otherwise they build a descriptor from name, text,
   * converted syntax and converted null treatment.
   */
  private static FormulaDescriptor convertFormulaDescription(FormulaDescription formulaDesc)
  {
    if (formulaDesc != null)
    {
      CompiledFormulaInfo.Syntax formulaSyntax12 = V12PrimitivesBackward.convertSyntaxBkwd(formulaDesc.formulaSyntax);
      CompiledFormulaInfo.NullTreatment nullTreatmentType12 = V12PrimitivesBackward.convertNullTreatmentBkwd(formulaDesc.nullTreatmentType);

      return new FormulaDescriptor(formulaDesc.name, formulaDesc.formulaText, formulaSyntax12, nullTreatmentType12);
    }

    return null;
  }

  private static FormulaDescriptor convertFormulaDescription(FormulaFieldDefinition fieldDef)
  {
    if (fieldDef != null)
    {
      CompiledFormulaInfo.Syntax formulaSyntax12 = V12PrimitivesBackward.convertSyntaxBkwd(fieldDef.getSyntax());
      CompiledFormulaInfo.NullTreatment nullTreatmentType12 = V12PrimitivesBackward.convertNullTreatmentBkwd(fieldDef
        .getNullTreatment());

      return new FormulaDescriptor(fieldDef.getName(), fieldDef.getText(), formulaSyntax12, nullTreatmentType12);
    }

    return null;
  }

  /**
   * The assertion catches an object being associated twice, and a null on either side throws.
   */
  private void associateNewAndOldReportObjects(ReportObject v13RepObj, ReportFigure v12RepObj)
  {
    assert (this.newToOldReportObject.get(v13RepObj) == null);

    if ((v13RepObj == null) || (v12RepObj == null))
    {
      throw new CrystalNullPointerException("JRC00004866");
    }

    this.newToOldReportObject.put(v13RepObj, v12RepObj);
  }

  /**
   * Returns null for objects that were never associated, such as those whose conversion failed.
   */
  ReportFigure mapNewReportObject(ReportObject newReportObject)
  {
    return (ReportFigure) this.newToOldReportObject.get(newReportObject);
  }
}
