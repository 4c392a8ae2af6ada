package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.InUseFieldProvider;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.enums.ReportKind;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ReportDefinition
  extends CDObjectWithDependencies
  implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider
{
  ReportDocument document = null;
  private ReportOptions reportOptions;
  private FieldManager fieldManager = null;
  private Set<FieldDefinition> fieldsInUse = new HashSet<>();
  private List<BurstingField> burstingIndexFields = new ArrayList<>(0);
  private boolean performGroupingOnServer = false;
  private boolean alwaysSortLocally = false;
  private boolean needToVerifyForDbDriverUpgrade = false;
  private PromptManager promptManager = null;
  private FormulaFieldDefinition recordSelectionFormula = null;
  private FormulaFieldDefinition savedDataSelectionFormula = null;
  private FormulaFieldDefinition groupSelectionFormula = null;
  private FormulaFieldDefinition viewTimeRecordSelectionFormula = null;
  private FormulaFieldDefinition recordSearchFormula = null;
  private FormulaFieldDefinition groupSearchFormula = null;
  private List<SortField> recordSortFields = new ArrayList<>(1);
  private List<SortField> groupSortFields = new ArrayList<>(1);
  private Margins pageMargins = Margins.INVALID_MARGINS;
  private boolean autoUpdateMargins = false;
  private Printer printer = null;
  private Printer lastEverValidPrinter = null;
  private List<AreaPair> areaPairs = new ArrayList<>();
  private boolean suppressPrintingIfNoRecordsSelected = false;
  private boolean viewOnDemandSubreportsOption = true;
  private boolean showAllHeaders = false;
  private boolean showTriggeredAlerts = true;
  private ReportKind reportKind = ReportKind.columnar;
  private RulerDefinition.Horizontal horizRuler = null;
  private MultiColumnInfo multiColumnInfo = MultiColumnInfo.DEFAULT_MULTICOLUMN_INFO;
  private List<ReportAlert> reportAlertList = new ArrayList<>(0);
  private boolean readOnly = false;
  private XmlTag reportXmlTag;
  private boolean bXMLUseUniqueNames;
  private boolean bXMLTagCustomized;
  private XMLValidationType xmlValidationType = XMLValidationType.none;
  private String xmlPrologText;
  private int pageWidthMultiplier;
  private ReportPartBookmark reportPartBookmark;
  private boolean keepImageColourDepth = false;
  private boolean isOldHyperlink = true;
  private InteractiveSortManager iSortManager;
  private final MarginFormulas marginFormulas = new MarginFormulas();
  private LogicalReportPageSize customPageSize = LogicalReportPageSize.create(
      LogicalReportPageSize.defaultPaperSize.toDMPaperSizeInt());
  private boolean bDissociateWithPrinterPaperSize = true;
  private XsltInfo xsltInfo = null;
  private RptrMetaInfo rptrMetaInfo = null;
  private int previewPanelWidth = 0;

  // collects the dependencies of all data parameters
  public void buildDSParameterDependencyFieldSet(Set<FieldDefinition> fields)
  {
    // A fresh default options object is used here, not one supplied by the caller.
    DependencyFieldSetOptions options = new DependencyFieldSetOptions();
    for (ParameterFieldDefinition parameterField : fieldManager.getParameters())
    {
      // Only data parameters are collected.
      if (parameterField.isDataParameter())
      {
        FieldDefinition.BuildDependencyFieldSet(parameterField, fields, options);
      }
    }
  }

  public void buildDependencyFieldSet(Set<FieldDefinition> fields,
      DependencyFieldSetOptions options)
  {
    // record selection
    FieldDefinition.BuildDependencyFieldSet(recordSelectionFormula, fields, options);

    // saved data selection
    FieldDefinition.BuildDependencyFieldSet(savedDataSelectionFormula, fields, options);

    // group selection
    FieldDefinition.BuildDependencyFieldSet(groupSelectionFormula, fields, options);

    // extra record selection
    FieldDefinition.BuildDependencyFieldSet(viewTimeRecordSelectionFormula, fields,
        options);

    // page margins
    marginFormulas.buildDependencyFieldSet(fields, options);

    // sort fields
    final int iCntRecSort = recordSortFields.size();
    for (int iRec = 0; iRec < iCntRecSort; ++iRec)
    {
      SortField sort_fld = recordSortFields.get(iRec);
      sort_fld.buildDependencyFieldSet(fields, options);
    }

    int iCntGrpSort = groupSortFields.size();
    for (int iGrp = 0; iGrp < iCntGrpSort; ++iGrp)
    {
      SortField sort_fld = groupSortFields.get(iGrp);
      sort_fld.buildDependencyFieldSet(fields, options);
    }

    // Area Formatting
    for (AreaPair areaPair : areaPairs)
    {
      areaPair.buildDependencyFieldSet(fields, options);
    }

    // Alerts
    int alertCnt = reportAlertList.size();
    for (int i = 0; i < alertCnt; i++)
    {
      ReportAlert alert = reportAlertList.get(i);
      // Only active alerts contribute dependencies.
      if (alert.isActive())
      {
        alert.buildDependencyFieldSet(fields, options);
      }
    }

    // conditional group sorting
    List conditionalSortGroups = getConditionalSortGroups();
    for (int i = 0, size = conditionalSortGroups.size(); i < size; i++)
    {
      // Each conditional sort group adds both its top-N value formula and its sort order formula.
      final GroupOptions options1 = (GroupOptions) conditionalSortGroups.get(i);
      FieldDefinition.BuildDependencyFieldSet(options1.getTopNValueFormula(), fields,
          options);
      FieldDefinition.BuildDependencyFieldSet(options1.getGroupSortOrderFormula(),
          fields, options);
    }

    for (BurstingField burstingIndexField : burstingIndexFields)
    {
      FieldDefinition.BuildDependencyFieldSet(burstingIndexField.getField(), fields,
          options);
    }

    // we need to add the fields on the parent LINK dialogs which are
    // being fed to the parameter fields which are inside this definition
    ReportDocument document = this.getDocument();
    // A null parent means a top-level report. A non-null parent means the link parameters fed from
    // the parent's link object are added as dependencies.
    ReportDocument parentDocument = (ReportDocument) document.getParent();
    if (parentDocument != null)
    {
      ReportDefinition parentDefinition = (ReportDefinition) parentDocument
          .getReportDefinition();
      final ParameterLinkObject parameterLinkObject = parentDefinition
          .findLinkObject(document);
      // The parent may hold no link object for this document. In that case no parameter
      // dependencies are added.
      if (parameterLinkObject != null)
      {
        for (ParameterLinkItem parameterLinkItem : parameterLinkObject.getLinkItems())
        {
          ParameterFieldDefinition parameterField = parameterLinkItem
              .getParameterFieldDefinition();
          // Link items without a parameter field are skipped.
          if (parameterField != null)
          {
            FieldDefinition.BuildDependencyFieldSet(parameterField, fields, options);
          }

        }
      }
    }

  }

  /**
   * Given a collection of <code>FieldDefinitions</code> fields produces a collection of
   * all the formulas passed in as well as each formula's operands that are formulas
   * themselves. The operand formulas and operands are listed earlier in the collection
   * than the formulas which use them as operands.
   * <p>
   *
   * For example given the following set of formulas:
   *
   * <pre>
   * {@code @a   := 1}
   * {@code @b   := 2}
   * {@code @c   := 3}
   * {@code @b+a := @b + @a}
   * {@code @b+c := @b + c}
   * </pre>
   *
   * If the set <code>{@@b+a, @b+c}</code> is passed in, the list is ordered as follows:
   *
   * <pre>
   *  ([@a, @b, @b+a, @b+c]) or ([@c, @b, @b+a, @b+c]) or ([@a, @c, @b, @b+a, @b+c]) etc
   * </pre>
   *
   * The order of items is only gaurenteed to guarentee that formulas are always listed
   * before other dependant formulas and so other orders of formulas are likely to occur.
   * User functions are not included in the ordered list.
   * <p>
   *
   * @return <code>Collection</code> of <code>FieldDfinition</code> objects
   * @exception CrystalNullPointerException if fields argument is null.
   */
  public Collection<FieldDefinition> orderFormulasForEvaluation(Collection<FieldDefinition> fields)
  {
    if (fields == null)
    {
      throw new CrystalNullPointerException("JRC00004461",
          "A set of fields must be given.");
    }

    // LinkedHashSet keeps both uniqueness and insertion order. The dependency ordering depends on
    // that order.
    LinkedHashSet<FieldDefinition> orderedFields = new LinkedHashSet<FieldDefinition>();

    // Three passes share one LinkedHashSet, so insertion order holds: all constant formulas come
    // before all recurring ones, which come before all printTime ones. A formula already added in
    // an earlier pass is not added again.
    addFormulasAndOperands(fields, EvaluationType.constant, orderedFields);
    addFormulasAndOperands(fields, EvaluationType.recurring, orderedFields);
    addFormulasAndOperands(fields, EvaluationType.printTime, orderedFields);

    return orderedFields;
  }

  /**
   * Given a collection of <code>FieldDefinitions</code> fields and a EvaluationType
   * type, produces a filtered collection of all the formulas passed in, and each
   * formula's operands that are formulas themselves, that match the specified
   * EvaluationType type. The operand formulas and operands are listed
   * earlier in the collection than the formulas which use them as operands.
   * <p>
   *
   * For example, given the following set of formulas with evaluation types:
   *
   * <pre>
   * {@code @a   := 1                   PrintTime}
   * {@code @b   := 2                   PrintTime}
   * {@code @c   := 3                   Recurring}
   * {@code @b+a := @b + @a             Recurring}
   * {@code @c+a := @c + @a             Constant}
   * {@code @b+c := @b + c              Constant}
   * </pre>
   *
   * If the set <code>{@@b+a, @c+a, @b+c}</code> and <code>EvaluationType
   * constant</code> are passed in, the list is ordered as follows:
   *
   * <pre>
   *  (@c+a, @b+c)
   * </pre>
   *
   * The order of items is only guaranteed to guarentee that formulas are always listed
   * before other dependent formulas and so other orders of formulas are likely to occur.
   * User functions are not included in the ordered list.
   * <p>
   *
   * @return <code>Collection</code> of <code>FieldDfinition</code> objects
   * @exception CrystalNullPointerException if fields argument is null.
   */
  public Collection<FieldDefinition> orderFormulasForEvaluation(Collection<FieldDefinition> fields,
      EvaluationType type)
  {
    if (fields == null)
    {
      throw new CrystalNullPointerException("JRC00004462",
          "A set of fields must be given.");
    }
    if (type == null)
    {
      throw new CrystalNullPointerException("JRC00004463",
          "An evaluation type must be given.");
    }

    LinkedHashSet<FieldDefinition> orderedFields = new LinkedHashSet<FieldDefinition>();

    addFormulasAndOperands(fields, type, orderedFields);
    return orderedFields;
  }

  /**
   * Helper method that recurses through the fields collection looking at all of the
   * fields and their dependencies so it can "order" the formulas correctly for
   * evaluation.
   *
   * @param fields
   *          Collection of FieldDefinition objects to inspect.
   * @param evaluationType
   *          specifies which EvaluationType to include.
   * @param result
   *          Collection to which the output is added.
   */
  private void addFormulasAndOperands(
      Collection<FieldDefinition> fields,
      EvaluationType evaluationType,
      Set<FieldDefinition> result)
  {
    // Fields that are not FormulaFieldDefinition are dropped silently. An empty collection yields
    // an empty result.
    for (FieldDefinition field : fields)
    {
      if (field instanceof FormulaFieldDefinition)
      {
        addFormulaAndOperands((FormulaFieldDefinition) field, evaluationType, result);
      }
    }
  }

  /**
   * Helper method that adds the formula and all of its operands that are formulas as
   * well to the set of formulas.
   *
   * @param formula
   *          <code>FormulaFieldDefinition</code> to process.
   * @param evaluationType
   *          specifies which EvaluationType to include.
   * @param result
   *          Collection to which the output is added.
   */
  private void addFormulaAndOperands(
      FormulaFieldDefinition formula,
      EvaluationType evaluationType,
      Set<FieldDefinition> result)
  {
    // Only formulas of the requested type ever enter result, so this early return short-circuits
    // just those. A formula of another type is walked again each time it is reached.
    if (result.contains(formula))
    {
      return;
    }
    // Operands are added before the formula itself (post-order), so every formula follows the
    // formulas it uses. Non-formula operands are ignored.
    for (FieldDefinition operand : (Set<FieldDefinition>) (Set) formula.getFormulaInfo()
        .getOperandFields())
    {
      if (operand instanceof FormulaFieldDefinition)
      {
        addFormulaAndOperands((FormulaFieldDefinition) operand, evaluationType, result);
      }
    }
    // A formula of another type is left out, but its matching operands are still added. In the
    // javadoc example, asking for constant adds @c+a alone: its operands @c (recurring) and @a
    // (printTime) are visited and skipped.
    if (formula.getEvaluationType() == evaluationType)
    {
      result.add(formula);
    }
  }

  /*
   * getFunctionsInUse() collects the functions used by all formulas currently in use
   */
  Set getFunctionsInUse()
  {
    HashSet functions = new HashSet(0);
    // fieldsInUse is refreshed before reading, so the result reflects the current formulas.
    updateFieldsInUse(false);
    for (final FieldDefinition field : fieldsInUse)
    {
      // The test is on the base class, so every FormulaFieldDefinitionBase subtype contributes its
      // functions.
      if (field instanceof FormulaFieldDefinitionBase)
      {
        Set fieldFunctions = ((FormulaFieldDefinitionBase) field).getFormulaInfo()
            .getFunctions();
        functions.addAll(fieldFunctions);
      }
    }
    return functions;
  }

  private boolean isXMLXsltCustomized()
  {
    // No XSLT info counts as not customized, so no XSLT block is written.
    if (xsltInfo != null)
    {
      return xsltInfo.hasAnyCustomization();
    }
    return false;
  }

  public XsltInfo getXsltInfo()
  {
    return xsltInfo;
  }

  public void setXsltInfo(XsltInfo xsltInfo)
  {
    this.xsltInfo = xsltInfo;
  }

  public boolean isRptrReport()
  {
    // A missing meta info means the report is not an Rptr report, so the trailing block on line
    // 593 is skipped.
    if (rptrMetaInfo != null)
    {
      return rptrMetaInfo.isRptrReport();
    }

    return false;
  }

  public RptrMetaInfo getRptrMetaInfo()
  {
    return rptrMetaInfo;
  }

  void setRptrMetaInfo(RptrMetaInfo rptrMetaInfo)
  {
    this.rptrMetaInfo = rptrMetaInfo;
  }

  ///////////////////////////////////////////////////////
  // Streaming Methods
  ///////////////////////////////////////////////////////
  /**
   * Writes the report definition to the archive.
   */
  void store(V stream)
      throws SaveLoadException, ArchiveException
  {
    int remainingDataCurrentVersion = 4;
    // The header below writes flags and counts first, then the body writes one block per true flag
    // and one entry per count in the same order. Any field added or moved here must be mirrored in
    // the body section, or every later block is misplaced.
    stream.A(8002, 3072, remainingDataCurrentVersion);

    stream.storeEnum(this.reportKind.value());
    // These are fixed placeholder values that keep the positions of the later fields unchanged.
    stream.storeEnum(0); // only for backward comp.
    stream.storeEnum(0); // only for backward comp.
    pageMargins.store(stream);
    stream.storeBoolean(false); // only for backward comp.
    stream.storeBoolean(printer != null);
    boolean hasRecordSelection = recordSelectionFormula != null;
    // The stored record selection is whatever mergeViewAndRecordSelectionFormula returns, and the
    // flag is reset from that result rather than from recordSelectionFormula. A report whose merge
    // yields a formula therefore writes a selection block, and one whose merge yields null writes
    // none.
    FormulaFieldDefinition recordSelection = mergeViewAndRecordSelectionFormula();
    hasRecordSelection = recordSelection != null;
    stream.storeBoolean(hasRecordSelection);
    boolean hasGroupSelection = groupSelectionFormula != null;
    stream.storeBoolean(hasGroupSelection);
    // Both search flags are always written as false, so the search formula blocks on lines 530 to
    // 537 are skipped.
    boolean hasRecordSearch = false;
    boolean hasGroupSearch = false;
    stream.storeBoolean(hasRecordSearch);
    stream.storeBoolean(hasGroupSearch);
    stream.storeBoolean(horizRuler != null);
    stream.storeBoolean(performGroupingOnServer);
    stream.storeBoolean(viewOnDemandSubreportsOption);
    int recordSortCnt = recordSortFields.size();
    int groupSortCnt = groupSortFields.size();
    int areaPairCnt = areaPairs.size();
    int groupPageCnt = 0;
    stream.storeInt16u(recordSortCnt);
    stream.storeInt16u(groupSortCnt);
    stream.storeInt16u(areaPairCnt);
    stream.storeInt16u(groupPageCnt);
    stream.storeBoolean(suppressPrintingIfNoRecordsSelected);
    stream.storeBoolean(showAllHeaders);
    int burstingIndexFieldCnt = burstingIndexFields.size();
    stream.storeInt16u(burstingIndexFieldCnt);
    boolean hasBurstReportDefinition = true;
    stream.storeBoolean(hasBurstReportDefinition);
    boolean reportBurstDrillDownEnabled = false;
    stream.storeBoolean(reportBurstDrillDownEnabled);
    int eventVersion = 1;
    stream.storeInt32(eventVersion);
    stream.storeBoolean(alwaysSortLocally);
    int reportAlertCnt = reportAlertList.size();
    stream.storeInt16u(reportAlertCnt);
    stream.storeBoolean(showTriggeredAlerts);

    stream.storeInt16u(pageWidthMultiplier);

    // XML Connectivity
    stream.storeBoolean(bXMLUseUniqueNames);
    stream.storeBoolean(bXMLTagCustomized);
    reportXmlTag.store(stream);
    stream.storeEnum(xmlValidationType.value());
    stream.storeString(xmlPrologText);

    // Report Templates
    stream.storeBoolean(readOnly);
    stream.storeBoolean(autoUpdateMargins);

    // report part
    ReportPartBookmark.Store(stream, reportPartBookmark);

    // dbd upgrade
    stream.storeBoolean(needToVerifyForDbDriverUpgrade);

    // image compression
    stream.storeBoolean(keepImageColourDepth);

    stream.storeBoolean(isOldHyperlink);

    stream.storeInt32(previewPanelWidth);
    // These are placeholders that keep the record layout fixed. The values are constant.
    stream.storeString(""); // no longer used
    stream.storeBoolean(false); // no longer used
    stream.storeBoolean(false); // no longer used

    boolean hasSavedDataSelection = false;
    // This is a precondition, not a guard. With assertions off, a null formula throws
    // NullPointerException on the next line. A formula with null or empty text is not written at
    // all.
    assert savedDataSelectionFormula != null;
    String dataSelection = savedDataSelectionFormula.getText();
    if (dataSelection != null && dataSelection.length() > 0)
    {
      hasSavedDataSelection = true;
    }
    stream.storeBoolean(hasSavedDataSelection);

    // Each flag from here to line 503 announces an optional block written after reportOptions, in
    // the same order.
    boolean hasWebPagination = isWebPaginationSetting();
    stream.storeBoolean(hasWebPagination);
    boolean hasISorting = iSortManager.hasISorting();
    stream.storeBoolean(hasISorting);

    // The same method decides the flag here and the block on line 586. Both see the same xsltInfo,
    // so flag and block agree.
    stream.storeBoolean(isXMLXsltCustomized());
    stream.storeBoolean(isRptrReport());

    stream.A();

    DirectoryEntry directory = document.getStorage();
    assert (directory != null);

    // The last valid printer wins over the current one. The header flag on line 422 is computed
    // from printer alone.
    Printer usedPrinter = lastEverValidPrinter != null ? lastEverValidPrinter : printer;

    if (usedPrinter != null)
    {
      usedPrinter.store(stream);
    }

    promptManager.store(stream, directory);
    fieldManager.store(stream, this);
    multiColumnInfo.store(stream);

    if (hasRecordSelection)
    {
      recordSelection.store(stream);
    }
    if (hasGroupSelection)
    {
      groupSelectionFormula.store(stream);
    }

    if (hasRecordSearch)
    {
      recordSearchFormula.store(stream);
    }

    if (hasGroupSearch)
    {
      groupSearchFormula.store(stream);
    }

    for (int i = 0; i < recordSortCnt; ++i)
    {
      SortField sort_fld = recordSortFields.get(i);
      sort_fld.store(stream, this);
    }
    for (int i = 0; i < groupSortCnt; ++i)
    {
      SortField sort_fld = groupSortFields.get(i);
      sort_fld.store(stream, this);
    }
    for (int i = 0; i < areaPairCnt; ++i)
    {
      AreaPair area_pair = areaPairs.get(i);
      area_pair.store(stream, this);
    }
    if (horizRuler != null)
    {
      horizRuler.store(stream, this);
    }
    for (int i = 0; i < burstingIndexFieldCnt; ++i)
    {
      BurstingField burstIndexField = burstingIndexFields.get(i);
      burstIndexField.store(stream);
    }
    for (int i = 0; i < reportAlertCnt; ++i)
    {
      ReportAlert reportAlert = reportAlertList.get(i);
      reportAlert.store(stream, this);
    }

    reportOptions.store(stream);
    if (hasSavedDataSelection)
    {
      savedDataSelectionFormula.store(stream);
    }

    if (hasWebPagination)
    {
      storeWebPagination(stream);
    }

    if (hasISorting)
    {
      iSortManager.store(stream);
    }

    if (isXMLXsltCustomized())
    {
      xsltInfo.store(stream);
    }

    if (isRptrReport())
    {
      rptrMetaInfo.store(stream);
    }

    int wpSize = 0;

    stream.A(8003, 3072, wpSize);
    stream.A();

  }

  /**
   * Writes the web pagination settings.
   *
   * @throws SaveLoadException
   */
  private void storeWebPagination(V stream) throws SaveLoadException, ArchiveException
  {
    // page size
    stream.A(8017, 3072, 2);// version 2
    // Width and height are followed by the four margin formulas, stored by field index in left,
    // top, right, bottom order.
    stream.storeInt32(getCustomPageSize().getWidth());
    stream.storeInt32(getCustomPageSize().getHeight());

    // Margin formula

    fieldManager.storeFieldDefinitionByIndex(marginFormulas.getLeft(), stream);
    fieldManager.storeFieldDefinitionByIndex(marginFormulas.getTop(), stream);
    fieldManager.storeFieldDefinitionByIndex(marginFormulas.getRight(), stream);
    fieldManager.storeFieldDefinitionByIndex(marginFormulas.getBottom(), stream);

    // from version 2
    stream.storeBoolean(bDissociateWithPrinterPaperSize);
    stream.storeInt16s(customPageSize.getPaperSizeInt());

    stream.A();

    // An empty version-0 record follows the page-size record.
    stream.A(8018, 3072, 0);// version 0

    stream.A();
  }

  ///////////////////////////////////////////////////////
  // Load methods
  ///////////////////////////////////////////////////////

  static ReportDefinition Load(L stream, ReportDocument document)
      throws SaveLoadException, ArchiveException
  {
    // The instance is bound to its document before loading, because store reads the storage from
    // that document.
    ReportDefinition reportDefinition = new ReportDefinition(document);
    reportDefinition.load(stream);

    return reportDefinition;
  }

}
