/*
 * A report object that places a subreport inside a section of its main report and carries the
 * subreport's font and colour, caption formulas, on-demand flag and parameter links. It stores
 * only a sub-document index, and the subreport's definition is looked up from the main report's
 * document and cached; setSubreportIndex and detachSubreport clear that cache. Two persistence
 * paths exist, a tagged-record format (saveTslv and readRecord) and a plain archive (saveToArchive
 * and loadFrom), and each reader must take fields in exactly the order its writer stores them.
 * Construction for new objects and both loaders add the object to the definition's subreport list,
 * and unregisterName takes it out.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.util.Set;

public class SubreportObject
  extends ReportObject
{
  static final String subreportName = "Subreport";
  /**
   * Cache of the subreport's definition, filled by getSubreportDocument and cleared whenever the
   * index changes or the subreport is detached.
   */
  private ReportDefinitionModel subreportDefinition;
  private FontColourProperties fontColour;
  private SubreportProperties subreportProperties;
  /**
   * Id passed to getSubDocumentById on the main report's document to find this subreport's
   * document; it stays 0 until a constructor or loader sets it.
   */
  private int subreportIndex = 0;
  /**
   * Null means the object has no links; both save formats store a presence flag for it before any
   * link data.
   */
  private ParameterLinkObject parameterLinks = null;
  private boolean onDemand = false;
  /**
   * Set by the data processor when it starts the subreport: true past the last record for a
   * subreport linked to data fields (the 002 ReportOptions folds the same setting into its
   * "suppress data" processing option). Nothing in this generation reads it.
   */
  private boolean linkDependentSupression = false;

  public void setLinkDependentSupression(boolean linkDependentSupression)
  {
    this.linkDependentSupression = linkDependentSupression;
  }

  /**
   * The editable name and re-import settings of this subreport object; made on first use and kept
   * (a command sets its values through several calls, then applies them).
   */
  private SubreportObjectInfo subreportInfo;

  public SubreportObjectInfo getSubreportInfo()
  {
    if (this.subreportInfo == null)
      this.subreportInfo = new SubreportObjectInfo(this);
    return this.subreportInfo;
  }

  /**
   * Used by loadSubreport: the font, index and links stay unset here because readRecord fills
   * them, and readRecord also adds the object to the subreport list.
   */
  SubreportObject(Section section)
  {
    super(section);
    this.subreportProperties = new SubreportProperties();
  }

  /**
   * Used for new objects: the object joins the definition's subreport list at once, is set to
   * expand with left alignment, and then gets a generated name.
   */
  SubreportObject(Section section, LogicalFont font, Color colour, int subreportIndex)
  {
    super(section);
    assert section != null;

    this.subreportIndex = subreportIndex;
    this.fontColour = new FontColourProperties(section.getReportDefinition().getFontManager(), font, colour);
    this.subreportProperties = new SubreportProperties();
    ReportDefinitionModel reportDefinition = getDefinition();
    assert reportDefinition != null;
    reportDefinition.addSubreportObjectToList(this);

    getObjectProperties().setExpand(true);
    getObjectProperties().setHorAlignment(AlignmentType.left);
    generateName();
  }

  @Override
  public void unregisterName()
  {
    // After this call fontColour and subreportProperties are null, so methods that read them
    // (saving, collectDependencies, hasCustomFormatting) need them set again first.
    this.fontColour = null;
    this.subreportProperties = null;
    // The list removal needs the owning definition, which is reached only while the object still
    // sits in a section.
    if (getSection() != null)
      getDefinition().detachSubreportObjectFromList(this);
    // The subreport document is taken out of its main report but left open: undoing the removal
    // (the SDK's import of the same document, or the clear command's undo) attaches it again.
    ReportDocument document = getSubreportDocument();
    if (document != null)
    {
      ((ReportDocument)document.getParent()).unregisterSubreport(document);

      document = null;
    }

    if (this.parameterLinks != null)
      this.parameterLinks.reset();
    super.unregisterName();
  }

  /**
   * Fills the cache as a side effect of getSubreportDocument and returns null when that lookup
   * fails.
   */
  public ReportDefinitionModel getSubreportDefinition()
  {
    if (this.subreportDefinition == null)
    {
      getSubreportDocument();
    }
    return this.subreportDefinition;
  }

  /**
   * Resolution walks main definition, then its document, then the sub-document with
   * subreportIndex, then that document's definition, which is cached. A null result at any step is
   * not cached, so the next call tries the lookup again.
   */
  public ReportDocument getSubreportDocument()
  {
    if (this.subreportDefinition == null)
    {
      ReportDefinitionModel reportDefinition = getDefinition();
      if (reportDefinition == null)
      {
        CrystalAssert.ASSERT(false, "reportDefinition == null");
        return null;
      }

      ReportDocument document = reportDefinition.getReportDocument().getSubDocumentById(this.subreportIndex);

      if (document == null)
      {
        return null;
      }

      this.subreportDefinition = document.getReportDefinition();
      if (this.subreportDefinition == null)
      {
        return null;
      }
    }
    assert this.subreportDefinition != null;
    return this.subreportDefinition.getReportDocument();
  }

  public String getSubreportName()
  {
    // Needs the subreport document to resolve; a null document here throws NullPointerException.
    return getSubreportDocument().getReportName();
  }

  /**
   * The subreport name is its document's report name (see getSubreportName), so this renames the
   * subreport document.
   */
  public void setSubreportName(String name)
  {
    getSubreportDocument().setReportName(name);
  }

  int getSubreportIndex()
  {
    return this.subreportIndex;
  }

  void setSubreportIndex(int subreportIndex)
  {
    this.subreportIndex = subreportIndex;
    // Clearing the cache first makes the following lookup use the new index instead of the old
    // document.
    this.subreportDefinition = null;

    getSubreportDefinition();
  }

  @Override
  public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
  {
    super.collectDependencies(fields, options);
    this.fontColour.collectDependencyFields(fields, options);
    this.subreportProperties.collectDependencyFields(fields, options);

    // When parameter links exist, link value fields become dependencies of this object.
    if (this.parameterLinks != null)
      for (ParameterLinkItem item : this.parameterLinks.getItems())
        FieldDefinition.buildDependencySet(item.getLinkedField(), fields, options);
  }

  @Override
  void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    // Main record of the object; readRecord reads its fields in this same order: base fields,
    // index, links flag, on-demand flag, caption and tab caption formulas, reimport flag, name and
    // file path.
    archive.startRecord(8505, 3072, 1);

    super.saveTslv(archive, reportDefinition);
    archive.storeInt32(this.subreportIndex);
    archive.storeBoolean(this.parameterLinks != null);

    FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver)reportDefinition.getFieldManager();

    archive.storeBoolean(this.onDemand);

    // Formulas are stored as field references through the field manager, so on load they resolve
    // to fields of the same definition.
    fieldArchiver.saveFieldReference(this.subreportProperties.getCaptionFormula(), archive);
    fieldArchiver.saveFieldReference(this.subreportProperties.getTabCaptionFormula(), archive);
    archive.storeBoolean(this.subreportProperties.isReimportWhenOpening());
    archive.storeString(this.subreportProperties.getName());
    archive.storeString(this.subreportProperties.getFilePath());
    archive.endRecord();

    // After the main record come the base references, the font and colour records, any link
    // records, and finally an empty closing record that readRecord requires before it finishes.
    super.saveReferences(archive, reportDefinition);
    this.fontColour.saveRecords(archive, reportDefinition);
    if (this.parameterLinks != null)
    {
      // The link object is pruned in place before its header and items are written, so saving also
      // changes the live links.
      this.parameterLinks.removeUnlinked();
      this.parameterLinks.writeHeader(archive);
      this.parameterLinks.writeItems(archive);
    }
    archive.startRecord(8506, 3072, 0);
    archive.endRecord();
  }

  static ReportObject loadSubreport(ITslvInputRecordArchive archive, ReportDefinitionModel reportDefinition, Section section)
    throws SaveLoadException, ArchiveException
  {
    SubreportObject subreport = new SubreportObject(section);
    subreport.readRecord(archive, reportDefinition, section);
    return subreport;
  }

  void readRecord(ITslvInputRecordArchive archive, ReportDefinitionModel reportDefinition, Section section)
    throws SaveLoadException, ArchiveException
  {
    super.loadTslv(archive, reportDefinition);
    // The index is a 32-bit value in this format, unlike the 16-bit value in loadFrom.
    this.subreportIndex = archive.loadInt32();

    boolean hasParameterLinks = archive.loadBoolean();
    FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
    this.onDemand = archive.loadBoolean();

    FormatFormulaFieldDefinition captionFormula = (FormatFormulaFieldDefinition)fieldArchiver.loadFieldReference(archive);

    this.subreportProperties.setCaptionFormula(captionFormula);
    FormatFormulaFieldDefinition tabCaptionFormula = (FormatFormulaFieldDefinition)fieldArchiver.loadFieldReference(archive);
    this.subreportProperties.setTabCaptionFormula(tabCaptionFormula);

    // The remaining fields are optional in the record.
    boolean hasMoreFields = archive.getNBytesLeftInRecord() > 0;
    // A record may end after the tab caption formula or after the reimport flag; in those cases
    // the later properties keep the values SubreportProperties already holds, and the name and
    // file path are only read together.
    if (hasMoreFields)
    {
      this.subreportProperties.setReimportWhenOpening(archive.loadBoolean());

      if (archive.getNBytesLeftInRecord() > 0)
      {
        this.subreportProperties.setName(archive.loadString());
        this.subreportProperties.setFilePath(archive.loadString());
      }

    }

    // Any bytes left after the known fields are skipped, so the following reads start at the next
    // record.
    archive.skipRestOfRecord();
    this.subreportProperties.setReportObjectBeingFormatted(this);

    super.loadTslvWithSection(archive, reportDefinition, section);

    // Holds because loadSubreport builds the object with the constructor that leaves fontColour
    // unset.
    assert this.fontColour == null;
    this.fontColour = FontColourProperties.readProperties(archive, reportDefinition);
    this.fontColour.setReportObjectBeingFormatted(this);

    assert this.parameterLinks == null;
    if (hasParameterLinks) {
      this.parameterLinks = new ParameterLinkObject();
      this.parameterLinks.readHeader(archive, reportDefinition);
      this.parameterLinks.readItems(archive, reportDefinition);
    }
    archive.loadNextRecord(8506, 3072, 8001);
    archive.skipRestOfRecord();
    // Registration comes last, after every record of the object has been read.
    reportDefinition.addSubreportObjectToList(this);
  }

  @Override
  public void saveToArchive(IOutputArchive archive)
    throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.saveToArchive(archive);

    // This format keeps the index as an unsigned 16-bit value, so only indexes from 0 to 65535
    // survive a save and load here.
    archive.storeInt16u(this.subreportIndex);
    archive.storeBoolean(this.parameterLinks != null);
    archive.storeBoolean(this.onDemand);
    // loadFrom reads these parts in the same order: properties, font and colour, then links only
    // if the flag was true.
    this.subreportProperties.saveToArchive(archive);
    this.fontColour.saveToArchive(archive);
    if (this.parameterLinks != null)
      this.parameterLinks.save(archive);
  }

  @Override
  void loadFrom(IInputArchive archive, IReportObjectContainer container)
    throws ArchiveException, SaveLoadException
  {
    // Subreport objects are loaded only into sections, never other containers.
    assert container instanceof Section;
    super.loadFrom(archive, container);

    this.subreportIndex = archive.loadInt16u();

    boolean hasParameterLinks = archive.loadBoolean();
    this.onDemand = archive.loadBoolean();

    ReportDefinitionModel reportDefinition = getDefinition();

    FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver)reportDefinition.getFieldManager();

    this.subreportProperties.loadFromArchive(archive, fieldArchiver);

    // The font properties are created empty against the definition's font manager and then filled
    // from the archive.
    this.fontColour = new FontColourProperties(getReportDefinition().getFontManager());

    this.fontColour.loadFromArchive(archive, fieldArchiver);

    assert this.parameterLinks == null;
    if (hasParameterLinks)
    {
      this.parameterLinks = new ParameterLinkObject();
      this.parameterLinks.load(archive, fieldArchiver);
    }

    reportDefinition.addSubreportObjectToList(this);
  }

  public boolean isSubreport()
  {
    return true;
  }

  @Override
  public boolean isPositionable()
  {
    return false;
  }

  /**
   * Unlike unregisterName, this drops the link object entirely and also removes the document from
   * the parent's sub-document list before unregistering it; it returns true whenever it completes.
   */
  boolean detachSubreport()
  {
    if (this.parameterLinks != null)
    {
      this.parameterLinks.reset();
      this.parameterLinks = null;
    }

    ReportDocument document = getSubreportDocument();
    assert document != null;

    ReportDocument parentDocument = (ReportDocument)document.getParent();
    assert parentDocument != null;

    assert document != parentDocument;
    parentDocument.getSubDocuments().remove(document);

    parentDocument.unregisterSubreport(document);
    this.subreportDefinition = null;
    return true;
  }

  @Override
  public FontColourProperties getFontColourProperties()
  {
    return this.fontColour;
  }

  @Override
  void setFontColour(FontColourProperties fontColour)
  {
    this.fontColour = fontColour;
  }

  void setFontColour(Color colour)
  {
    this.fontColour.setColour(colour);
  }

  public SubreportProperties getSubreportProperties()
  {
    // The name is filled from the document's report name the first time it is read empty, so
    // callers see a name even for objects whose record carried none.
    if (this.subreportProperties.getName().length() == 0)
    {
      String name = getSubreportName();
      this.subreportProperties.setName(name);
    }
    return this.subreportProperties;
  }

  void setSubreportProperties(SubreportProperties subreportProperties)
  {
    this.subreportProperties = subreportProperties;
  }

  /**
   * True as soon as any link item has a linked field; constants count here, unlike
   * hasDataParameters.
   */
  public boolean hasParameterFields()
  {
    if (this.parameterLinks == null)
      return false;
    for (ParameterLinkItem item : this.parameterLinks.getItems())
      if (item.getLinkedField() != null)
        return true;
    return false;
  }

  /**
   * Two items linked to one constant field and one database field give true; with only the
   * constant field it gives false.
   */
  public boolean hasDataParameters()
  {
    if (this.parameterLinks == null)
      return false;
    for (ParameterLinkItem item : this.parameterLinks.getItems()) {
      FieldDefinition field = item.getLinkedField();
      if ((field != null) && (!field.isConstant()))
        return true;
    }
    return false;
  }

  /**
   * Whether an area of the subreport has side effects on shared variables, so that printing the
   * subreport can change values the containing report reads.
   */
  public boolean hasSideEffectsOnSharedVariables()
  {
    // Needs the subreport definition to be a ReportDefinition, because the query exists only on
    // that type.
    return ((ReportDefinition) getSubreportDefinition()).hasSideEffectsOnSharedVariables();
  }

  public boolean isOnDemand()
  {
    return this.onDemand;
  }

  void setOnDemand(boolean onDemand)
  {
    this.onDemand = onDemand;

    // Clears the cached display text so getDisplayName rebuilds it with the on-demand or in-place
    // label.
    setCachedName("");
  }

  public ParameterLinkObject getParameterLinks()
  {
    return this.parameterLinks;
  }

  void setParameterLinks(ParameterLinkObject parameterLinks)
  {
    this.parameterLinks = parameterLinks;
  }

  boolean isSubreportContainer()
  {
    return true;
  }

  public boolean isSuppressible()
  {
    return true;
  }

  @Override
  public String getDisplayName()
  {
    // A cached name from the base class wins; otherwise the text is built as the on-demand or
    // in-place label, a colon and the subreport's report name, and then cached.
    String text = super.getDisplayName();
    if ((text != null) && (text.length() > 0))
      return text;
    String displayText = loadResourceString(this.onDemand ? "ON_DEMAND_SUBREPORT_FORMULA" : "INPLACE_SUBREPORT");

    ReportDocument document = getSubreportDocument();
    displayText = displayText + ": " + document.getReportName();
    setCachedName(displayText);
    return displayText;
  }

  public boolean hasDataDependency()
  {
    // Any linked field, even a constant, counts as a data dependency before the subreport's own
    // intermediate pass is checked.
    if (hasParameterFields()) {
      return true;
    }

    return getSubreportDefinition().needIntermediatePass();
  }

  @Override
  boolean isFormattingDeferred()
  {
    if (super.isFormattingDeferred()) {
      return true;
    }

    // A subreport that needs an intermediate pass always defers formatting, whatever its links
    // are.
    if (getSubreportDefinition().needIntermediatePass()) {
      return true;
    }

    if (hasParameterFields()) {
      ParameterLinkObject links = getParameterLinks();
      if (links != null) {
        for (ParameterLinkItem item : links.getItems()) {
          FieldDefinition field = item.getLinkedField();
          // Link fields evaluated while printing records that are neither parameters nor constants force
          // deferred evaluation, unless they are supported formulas that are pure and do not use a
          // void return.
          if ((field != null) && (field.isPrintTimeField()) && (!field.isParameterField()) && (!field.isConstant()))
          {
            // A print-time link field that is not a formula defers formatting; only pure formulas
            // without void return are passed over.
            if (field.isFormulaField()) {
              FormulaFieldDefinition formula = (FormulaFieldDefinition)field;
              if ((formula.isPure()) && (!formula.usesVoidReturn()))
                continue;
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean isDeferredPrint()
  {
    if (super.isDeferredPrint()) {
      return true;
    }

    // A subreport that itself holds a subreport or OLE object always defers printing, before any
    // link is checked.
    if (getSubreportDefinition().hasSubreportOrOle()) {
      return true;
    }

    if (hasParameterFields()) {
      ParameterLinkObject links = getParameterLinks();
      if (links != null) {
        for (ParameterLinkItem item : links.getItems()) {
          FieldDefinition field = item.getLinkedField();
          // For supported link formulas of the same kind, deferred printing is needed only when
          // the formula depends on shared variables (known only while printing) or on the data
          // source; unsupported fields are skipped.
          if ((field != null) && (field.isPrintTimeField()) && (!field.isParameterField()) && (!field.isConstant()))
          {
            if (!field.isFormulaField())
              continue;
            FormulaFieldDefinition formula = (FormulaFieldDefinition)field;
            if ((formula.isSharedVariableDependent()) || (formula.isDataDependent()))
            {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  boolean hasRecordCount()
  {
    // True when the count with true as its argument is above zero.
    return getSubreportDefinition().countAlerts(true) > 0;
  }

  @Override
  public boolean hasCustomFormatting()
  {
    // The checks stop at the first true one; content in hidden areas of the subreport's definition
    // also counts as custom formatting.
    return (super.hasCustomFormatting()) || (this.fontColour.hasVolatileProperty()) || (this.subreportProperties.hasVolatileProperty()) || (getSubreportDefinition().hasHiddenAreaContent());
  }

  @Override
  protected String getDefaultNameBase()
  {
    return "Subreport";
  }

  @Override
  protected int getNameStartIndex()
  {
    return 5;
  }

  public boolean requiresRecalc()
  {
    // True when any one holds: on demand, object suppressed, object suppress formula with code,
    // section suppressed, section suppress formula with code. For example, an in-place subreport
    // with no suppression in a section whose suppress formula has code gives true.
    return (isOnDemand()) || (getObjectProperties().isSuppressed()) || (!FormulaFieldDefinition.isNullOrNoCode(getObjectProperties().getSuppressFormula())) || (getSection().isSuppressed()) || (!FormulaFieldDefinition.isNullOrNoCode(getSection().getSectionProperties().getSuppressFormula()));
  }

}
