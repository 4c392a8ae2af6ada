/*
 * Validates and applies edits to the objects placed in report sections: adding, modifying, moving,
 * reordering and removing fields, text, lines, boxes, pictures, charts, crosstabs, flash and
 * subreport objects. Each public edit checks design rights, validates the request against the
 * section and the data definition, then packs the old and new state into PropertyBags and hands an
 * action to the parent ReportDefController, which executes or records it. The methods that take a
 * PropertyBag do the reverse and apply a bag's contents to the live report definition. Field
 * objects are tied to the data definition's result fields: a field's first object adds the field
 * to the results, and removing its only object removes the field. Summary and group-name fields
 * are rewritten to fit the group of the section they land in, and linked headings and labels
 * follow or vanish with their field objects.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.undomanager.IUndoManager;
import com.dranetor.undomanager.OpenParentState;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.GroupNameHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.SpecialFieldHelper;
import com.dranetor.client.helper.SubreportLinkHelper;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.definition.Alignment;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.BlobFieldObject;
import com.dranetor.sdk.occa.report.definition.BorderMargins;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.ChartStyleConverter;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.CrossTabFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.FieldHeadingObject;
import com.dranetor.sdk.occa.report.definition.FlashObject;
import com.dranetor.sdk.occa.report.definition.HyperlinkType;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IBlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IBorder;
import com.dranetor.sdk.occa.report.definition.IBoxObject;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.IChartTextOptions;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFieldHeadingObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.ILineObject;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IParagraph;
import com.dranetor.sdk.occa.report.definition.IParagraphElement;
import com.dranetor.sdk.occa.report.definition.IParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.IParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphElements;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.Paragraphs;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.definition.ReportDefinition;
import com.dranetor.sdk.occa.report.definition.ReportObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.RoundingType;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.TabStops;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IReportObjectController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKGroupException;
import com.dranetor.sdk.occa.report.lib.ReportSDKSummaryFieldException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

/**
 * Holds no report state of its own beyond the parent controller, its locale and the crosstab and
 * chart sub-controllers; every lookup of sections, objects and fields goes through
 * reportDefController at call time.
 */
public class ReportObjectController implements IReportObjectController
{
   /**
    * The locale is read from the parent once here and then used for every error message this
    * controller builds; both sub-controllers are created against the same parent.
    */
   ReportObjectController(final ReportDefController parentController)
   {
      this.reportDefController = null;
      this.locale = null;
      this.crossTabObjectController = null;
      this.reportDefController = parentController;
      this.locale = parentController.getLocale();
      this.crossTabObjectController = new CrossTabObjectController(parentController);
      this.chartObjectController = new ChartObjectController(parentController);
   }

   /**
    * Throws when no section of the report carries this name. Only existence is checked, by
    * findSectionByName, so the section's kind and contents play no part.
    */
   private void requireSection(final String sectionName)
      throws ReportSDKException
   {
      final ISection section = this.reportDefController.findSectionByName(sectionName);
      if (null == section) {
         ReportDefControllerException.throwReportDefControllerException(-2147213279, SDKResourceManager.getString("Error_SectionNotFound", this.locale));
      }
   }

   /**
    * Checks that an object may sit in the given section and throws on the first rule it breaks.
    * The section must exist by name; after that only the rule for the object's own type applies,
    * and types with no branch below pass. canAddReportObject and validateObjectMove both rely on
    * this method, so a rule added here affects adding and moving alike.
    */
   void validateObjectInSection(final IReportObject rp, final ISection section) throws ReportSDKException {
      this.requireSection(section.getName());
      if (rp instanceof IChartObject) {
         // Every chart is refused in any section isPageOrDetailSection covers, which is every kind
         // except group and report headers and footers.
         if (this.isPageOrDetailSection(section.getKind())) {
            ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveChartObjectFailed", this.locale));
         }
         final IChartObject cp = (IChartObject)rp;
         final IChartDefinition cd = cp.getChartDefinition();
         // For chart type value 0 the target's area index is compared with the middle of the area
         // list. Example: with 7 areas the middle is 7 / 2 = 3, so a section in area 2 or area 4
         // is refused and any other area passes.
         if (cd.getChartType().value() == 0) {
            final Area[] areas = new Area[1];
            // findAreaOfSection fills the one-element array with the area that holds the section;
            // indexOfAreaWithContent then gives that area's position.
            this.reportDefController.findAreaOfSection(section, areas);
            final int index = this.reportDefController.indexOfAreaWithContent(areas[0]);
            final int targetAreaIndex = this.reportDefController.getReportDefinition().getAreas().size() / 2;
            if (index == targetAreaIndex - 1 || index == targetAreaIndex + 1) {
               ReportDefControllerException.throwReportDefControllerException(-2147213277, SDKResourceManager.getString("Error_MoveGroupChartFailed", this.locale));
            }
         }
         else if (cd.getChartType().value() == 2) {
            // Chart type value 2 has its own placement rules in CrossTabChartUtil; other chart
            // types pass once the section kind is accepted.
            CrossTabChartUtil.validateChartMove(cp, section, this.reportDefController, this.locale);
         }
      }
      else if (rp instanceof IFieldObject) {
         final IFieldObject fo = (IFieldObject)rp;
         // Field objects are checked by the kind guessed from their data source, through
         // checkFieldInSection's summary and group-name rules.
         this.checkFieldInSection(fo.getDataSourceName(), section);
      }
      else if (rp instanceof ICrossTabObject) {
         // Crosstabs obey the same section-kind rule as charts.
         if (this.isPageOrDetailSectionKind(section.getKind())) {
            ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_MoveCrossTabObjectFailed", this.locale));
         }
      }
      else if (rp instanceof IFlashObject) {
         final AreaSectionKind secKind = section.getKind();
         // A flash object with any binding set (data, column or row) is refused in the same
         // sections as charts; unbound flash objects go only through FlashObjectHelper's own
         // check.
         if (this.isFlashDataBoundInSection((FlashObject)rp, secKind)) {
            ReportDefControllerException.throwReportDefControllerException(-2147213251, SDKResourceManager.getString("Error_MoveCrossTabChartFailed", this.locale));
         }
         FlashObjectHelper.validateCrossTabMove((IFlashObject)rp, section, this.reportDefController, this.locale);
      }
      else if (rp instanceof ITextObject) {
         final ITextObject to = (ITextObject)rp;
         // Text objects are checked element by element for embedded summary and group-name fields.
         this.checkTextObjectFields(to, section);
      }
   }

   /**
    * Same test as isPageOrDetailSection; crosstab placement calls it under this name.
    */
   private boolean isPageOrDetailSectionKind(final AreaSectionKind asKind) {
      return this.isPageOrDetailSection(asKind);
   }

   /**
    * Only a bound flash object can be refused by section kind; with all three bindings null the
    * answer is false whatever the section.
    */
   private boolean isFlashDataBoundInSection(final FlashObject fp, final AreaSectionKind sectionKind) {
      if (fp.getXCDataBindingData() != null || fp.getXCDataBindingCol() != null || fp.getXCDataBindingRow() != null) {
         return this.isPageOrDetailSection(sectionKind);
      }
      return false;
   }
   
   /**
    * True for every section kind other than group header, group footer, report header and report
    * footer, so any further kind counts as well, not only page and detail sections.
    */
   private boolean isPageOrDetailSection(final AreaSectionKind sectionKind)
   {
      return sectionKind != AreaSectionKind.groupHeader && sectionKind != AreaSectionKind.groupFooter && sectionKind != AreaSectionKind.reportHeader && sectionKind != AreaSectionKind.reportFooter;
   }

   /**
    * A summary field may not go into a page header, page footer or detail section, and a null
    * section is refused as well.
    */
   private void checkSummaryFieldSection(final ISection section) throws ReportSDKException {
      if (null == section || section.getKind() == AreaSectionKind.pageHeader || section.getKind() == AreaSectionKind.pageFooter || section.getKind() == AreaSectionKind.detail) {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveSummaryFieldObjectFailed", this.locale));
      }
   }

   /**
    * A group-name field is allowed only in a group header or group footer; a null section is
    * refused.
    */
   private void checkGroupNameSection(final ISection section) throws ReportSDKException {
      if (null == section || (section.getKind() != AreaSectionKind.groupHeader && section.getKind() != AreaSectionKind.groupFooter)) {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
      }
   }

   /**
    * Walks every paragraph element of a text object and applies the summary rule to embedded
    * summary fields and the group-name rule to embedded group names; all other elements are
    * skipped. Kinds are guessed from the formula text alone, so nothing is looked up in the data
    * definition. A null text object passes.
    */
   private void checkTextObjectFields(final ITextObject to, final ISection section) throws ReportSDKException {
      if (to == null) {
         return;
      }
      final Paragraphs paras = to.getParagraphs();
      for (int nPara = paras.size(), iPara = 0; iPara < nPara; ++iPara) {
         final IParagraph para = paras.getParagraph(iPara);
         final ParagraphElements paraElems = para.getParagraphElements();
         for (int nElem = paraElems.size(), jElem = 0; jElem < nElem; ++jElem) {
            final IParagraphElement paraElem = paraElems.getParagraphElement(jElem);
            if (paraElem instanceof IParagraphFieldElement) {
               final IParagraphFieldElement pfe = (IParagraphFieldElement)paraElem;
               final FieldKind fkind = FieldHelper.guessFieldTypeByFormulaForm(pfe.getDataSource());
               if (fkind == FieldKind.summaryField) {
                  this.checkSummaryFieldSection(section);
               }
               else {
                  if (fkind != FieldKind.groupNameField) {
                     continue;
                  }
                  this.checkGroupNameSection(section);
               }
            }
         }
      }
   }

   // true for the same section, or for sections whose areas sit at the same or the mirrored position
   private boolean isSameOrMirroredSection(final ISection s1, final ISection s2) {
      // A missing section on either side never matches.
      if (s1 == null || s2 == null) {
         return false;
      }
      // Names are compared ignoring case before any area lookup, so the same section matches
      // without its area being found.
      if (s1.getName().equalsIgnoreCase(s2.getName())) {
         return true;
      }
      final IArea area1 = this.findAreaForSection(s1);
      final IArea area2 = this.findAreaForSection(s2);
      final IReportDefinition rd = this.reportDefController.getReportDefinition();
      final int index1 = rd.getAreas().indexOf(area1);
      final int index2 = rd.getAreas().indexOf(area2);
      // iMirror counts from the far end of the area list. Example: with 7 areas and s2 in area 1,
      // iMirror is 7 - 1 - 1 = 5, so s1 matches when it sits in area 1 or area 5.
      final int iMirror = rd.getAreas().size() - index2 - 1;
      return index1 == index2 || index1 == iMirror;
   }

   /**
    * Answers without throwing: every ReportSDKException, including missing design rights or an
    * unnamed section, becomes false. SubreportObject is refused before the rights check. Only the
    * placement rules of validateObjectInSection are applied, not validateNewObject's content
    * checks, so true does not promise that add will accept the object.
    */
   public boolean canAddReportObject(final IReportObject rp, final ISection section) {
      try {
         if (rp instanceof SubreportObject) {
            return false;
         }
         this.reportDefController.checkDesignRights();
         if (rp == null || section == null) {
            return false;
         }
         final String sectName = section.getName();
         if (null == sectName || sectName.length() == 0) {
            ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
         }
         this.validateObjectInSection(rp, section);
         return true;
      }
      catch (ReportSDKException e) {
         return false;
      }
   }

   /**
    * Tells whether a field formula may be embedded in a text object without throwing. A null or
    * empty formula, or a null text object, gives false; a text object not found in any section
    * gives true, as there is no section to check against; otherwise the field's kind must suit the
    * text object's section.
    */
   public boolean canEmbedFieldIntoTextObject(final String formulaForm, final ITextObject textObject) {
      try {
         this.reportDefController.checkDesignRights();
         if (textObject == null || formulaForm == null || formulaForm.length() == 0) {
            return false;
         }
         final ISection[] sect = new ISection[1];
         if (this.reportDefController.findMatchingObject(textObject, sect) < 0 || sect[0] == null) {
            return true;
         }
         this.checkFieldInSection(formulaForm, sect[0]);
         return true;
      }
      catch (ReportSDKException e) {
         return false;
      }
   }

   /**
    * The kind is guessed from the formula form alone. Kind value 5 goes through the summary-field
    * section rule and value 6 through the group-name rule; every other kind passes.
    */
   void checkFieldInSection(final String formulaForm, final ISection section)
      throws ReportSDKException
   {
      final FieldKind fkind = FieldHelper.guessFieldTypeByFormulaForm(formulaForm);
      if (fkind.value() == 5) {
         this.checkSummaryFieldSection(section);
      }
      else if (fkind.value() == 6) {
         this.checkGroupNameSection(section);
      }
   }

   /**
    * Adds an object to a section as one undoable step. It validates and names the object, clamps
    * the index, stamps the section name and then takes one of two paths. A field or blob field
    * object whose data field no object shows yet goes through insertFieldObject or
    * insertBlobFieldObject, which also add the field to the result fields; every other object is
    * recorded as an InsertObjectAction, or InsertCrossTabObjectCommand for crosstabs, holding a
    * clone of rp. A null object or section is an IllegalArgumentException.
    */
   public void add(final IReportObject rp, final ISection section, final int v_index) throws ReportSDKException {
      this.reportDefController.checkDesignRights();
      if (rp == null || section == null) {
         throw new IllegalArgumentException();
      }
      // Validation runs before anything is changed, and may name the object and fill in its value
      // type, so the checks below see those values.
      this.validateNewObject(section, rp);
      final ReportObjects reportObjects = section.getReportObjects();
      final int count = reportObjects.size();
      int ro_index = v_index;
      // Example: with 4 objects in the section, an index of -1 or 9 becomes 4, the end of the
      // list; 0 to 4 are kept.
      if (ro_index < 0 || ro_index > count) {
         ro_index = count;
      }
      final String sectName = section.getName();
      if (null == sectName || sectName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }
      // The section name is set before the insert helpers clone the object, so the stored copy
      // already names its host section.
      rp.setSectionName(sectName);
      final ReportObjectKind kind = rp.getKind();
      if (kind == ReportObjectKind.field) {
         final IFieldObject fp = (IFieldObject)rp;
         // A summary field object is rewritten here to the summary for this section's group,
         // before the data-field test, so that test and the insert both see the rewritten formula.
         this.updateSummaryFieldObject(fp, section);
         final String fieldFormulaName = fp.getDataSourceName();
         // Only data-field kinds can join the result fields. A field already shown by another
         // object takes the generic insert below, and no result field is added.
         if (isDataFieldKind(FieldHelper.guessFieldTypeByFormulaForm(fieldFormulaName)) && !this.isFieldUsedInReport(fieldFormulaName)) {
            this.insertFieldObject(section, ro_index, fp);
            return;
         }
      }
      else if (kind == ReportObjectKind.blobField) {
         final IBlobFieldObject fp2 = (IBlobFieldObject)rp;
         final String fieldFormulaName = fp2.getDataSourceName();
         // Blob field objects follow the same rule as field objects, through their own insert
         // helper.
         if (isDataFieldKind(FieldHelper.guessFieldTypeByFormulaForm(fieldFormulaName)) && !this.isFieldUsedInReport(fieldFormulaName)) {
            this.insertBlobFieldObject(section, ro_index, fp2);
            return;
         }
      }
      // The section is grown before the object is recorded, so the insert never lands in a section
      // too short for it; both are one undo step, and a refused insert takes the growth back. A
      // disabled undo manager opens no step.
      IUndoManager undoManager = this.reportDefController.getEnabledUndoManager();
      boolean commit = true;
      if (undoManager != null) {
         undoManager.beginUndoUnit(null);
      }
      try {
      this.adjustSectionHeight(section, rp);
      if (rp instanceof ChartObject) {
         final ChartObject cob = (ChartObject)rp;
         // A chart whose style changed since its last sync pushes that style into its graphic
         // instance before the clone is taken, so the recorded copy carries the updated graphic.
         if (cob.isChartStyleChangedSinceSync()) {
            ChartStyleConverter.updateGraphicInstanceFromChartStyle(cob.getGraphicInstance(), cob.getChartStyle());
         }
      }
      InsertObjectAction action;
      // Crosstabs use their own insert command; every other kind shares InsertObjectAction.
      if (rp instanceof ICrossTabObject) {
         action = new InsertCrossTabObjectCommand();
      }
      else {
         action = new InsertObjectAction();
      }
      action.setController(this.reportDefController);
      // The bag holds the section name, a clone of rp and the clamped index, so later changes to
      // rp itself are not what the recorded step inserts.
      final PropertyBag bag = this.reportDefController.createPropertyBag(section.getName(), rp.clone(true), ro_index);
      action.setProperties(bag);
      // The second argument is true only for crosstabs.
      this.reportDefController.recordAction(action, rp instanceof ICrossTabObject);
      }
      catch (ReportSDKException e) {
         commit = false;
         throw e;
      }
      finally {
         if (undoManager != null) {
            undoManager.endUndoUnit(commit);
         }
      }
   }

   /**
    * Lowest point the object occupies, including its bottom border margin. Drawing objects use
    * their own bottom coordinate, which may lie in a later section; all others use top plus
    * height. Example: top 900, height 120 and bottom margin 10 give 1030.
    */
   int getObjectBottom(final IReportObject rp) {
      final BorderMargins margins = rp.getBorderMargins();
      if (rp instanceof IDrawingObject) {
         return ((IDrawingObject)rp).getBottom() + margins.getBottom();
      }
      return rp.getTop() + rp.getHeight() + margins.getBottom();
   }

   /**
    * Applies an insert bag to the live definition: finds the section by name, clamps the index the
    * same way add does and places a clone of the bag's object, so the bag's own object stays out
    * of the section and can be inserted again. Charts and crosstabs then have their field, group
    * and summary references rebound through findMatchingField to the fields the data definition
    * holds.
    */
   void insertGenericObject(final PropertyBag bag) throws ReportSDKException {
      final String sectName = (String)bag.get("InsDelGeneric_HostName");
      final int ro_index = (int)bag.get("InsDelGeneric_Index");
      final IClone rpo = (IReportObject)bag.get("InsDelGeneric_Object");
      final ISection section = this.reportDefController.findSectionByName(sectName);
      final ReportObjects reportObjects = section.getReportObjects();
      final int nObjects = reportObjects.size();
      int index = ro_index;
      if (index < 0 || index > nObjects) {
         index = nObjects;
      }
      // The clone, not the bag's object, goes into the section; the bag's copy is left as it was.
      final IReportObject rp = (IReportObject)rpo.clone(true);
      reportObjects.add(index, rp);
      if (rp instanceof ChartObject) {
         final ChartObject cob = (ChartObject)rp;
         final ChartDefinition cd = cob.getChartDefinition();
         final Fields dtFields = cd.getDataFields();
         final ChartType ctype = cd.getChartType();
         final boolean isInsert = true;
         // Crosstab charts are registered with CrossTabChartUtil before the group-chart step,
         // which they skip.
         if (ctype == ChartType.crossTab) {
            CrossTabChartUtil.addCrossTabChart(cob, this.reportDefController);
         }
         if (ctype == ChartType.group) {
            // Group charts are updated with section ordinal -1 here, while modifyObjectFromBag and
            // moveObjectFromBag pass the ordinal of the chart's section.
            this.reportDefController.updateGroupChart(cob, -1, isInsert);
         }
         else if (ctype == ChartType.detail) {
            // Only a detail chart's first group and first series, when present, are rebound, and
            // only the summaries among its data fields are offered as matches for summary sort
            // fields.
            final Groups groups = new Groups();
            if (cd.getGroups().size() > 0) {
               groups.add(cd.getGroups().getGroup(0));
            }
            if (cd.getSeries().size() > 0) {
               groups.add(cd.getSeries().getGroup(0));
            }
            final Fields summaries = new Fields();
            for (int i = 0; i < dtFields.size(); ++i) {
               if (dtFields.getField(i) instanceof ISummaryField) {
                  summaries.add(dtFields.getField(i));
               }
            }
            this.updateGroupFieldReferences(groups, summaries);
         }
         // Data fields are rebound for every chart type after the type-specific steps.
         this.updateFieldReferences(dtFields);
         // The chart's style is resynced from its graphic once all references are in place.
         cob.resyncChartStyleFromGraphic();
      }
      if (rp instanceof ICrossTabObject) {
         // A crosstab can be taller than its section, so the section grows first, with the
         // performance hint set.
         this.growSectionToFit(section, rp, true);
         final ICrossTabDefinition crosstabDef = ((ICrossTabObject)rp).getCrossTabDefinition();
         final Fields summaries2 = new Fields();
         final CrossTabSummaries summaryFields = crosstabDef.getSummaryFields();
         for (int j = 0; j < summaryFields.size(); ++j) {
            // Only true summary fields are offered for matching group sort fields; other summary
            // bases are left out of this list.
            if (summaryFields.getSummary(j).getSummaryField() instanceof ISummaryField) {
               summaries2.add(summaryFields.getSummary(j).getSummaryField());
            }
         }
         this.updateGroupFieldReferences(crosstabDef.getColumnGroups(), summaries2);
         this.updateGroupFieldReferences(crosstabDef.getRowGroups(), summaries2);
         // Crosstab summaries are rebound last, after the row and column groups.
         this.updateCrossTabSummaryReferences(summaryFields);
      }
   }

   /**
    * Inserts a blob field object together with its data field, which becomes a new result field
    * appended after the existing ones. Unlike add's generic path it grows the section straight
    * through the section controller to top plus height, with no margins, and executes a
    * ResultFieldObjectHandler instead of recording an InsertObjectAction. Returns the index it was
    * given unchanged.
    */
   int insertBlobFieldObject(final ISection section, final int v_index, final IBlobFieldObject fp) throws ReportSDKException {
      int ro_index = v_index;
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final IDataDefinition ddDef = ddController.getDataDefinition();
      final Fields resultFields = ddDef.getResultFields();
      IField field = ddController.findFieldByName(fp.getDataSourceName());
      // An unknown data source ends the insert before the section or the result list is touched.
      if (field == null) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      // Example: top 300 and height 200 in a 400-high section set the height to 500 before the
      // insert; a section already 500 or higher is left alone.
      final int yPos = fp.getTop() + fp.getHeight();
      final int secHeight = section.getHeight();
      if (yPos > secHeight) {
         final ReportSectionController sectionController = this.reportDefController.getReportSectionController();
         sectionController.modifyProperty(section, "Height", new Integer(yPos));
      }
      final ResultFieldObjectHandler handler = new ResultFieldObjectHandler();
      final PropertyBag bag = new PropertyBag();
      bag.put("InsDelGeneric_HostName", section.getName());
      bag.put("Field", field.clone(true));
      // FieldIndex is the current result count, so the field is appended: with 3 result fields it
      // is 3.
      bag.put("FieldIndex", new Integer(resultFields.size()));
      bag.put("InsDelGeneric_Object", fp.clone(true));
      bag.put("InsDelGeneric_Index", new Integer(ro_index));
      handler.setController(this.reportDefController);
      handler.setProperties(bag);
      this.reportDefController.executeAction(handler);
      return ro_index;
   }

   /**
    * Same insert as insertBlobFieldObject for a field object, with stricter field checks. A
    * summary formula the data definition does not list yet is parsed into a summary field and its
    * type is given to the object. A summary must pass the summary field controller's validation,
    * and the object's value type must equal the field's exactly, not merely be compatible.
    */
   int insertFieldObject(final ISection section, final int v_index, final IFieldObject fp)
      throws ReportSDKException
   {
      int ro_index = v_index;
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final IDataDefinition ddDef = ddController.getDataDefinition();
      final Fields resultFields = ddDef.getResultFields();
      final String dataSourceName = fp.getDataSourceName();
      IField field = ddController.findFieldByName(dataSourceName);
      // Only summaries are parsed from their formula; any other unknown data source is an error
      // below.
      if (field == null && FieldHelper.guessFieldTypeByFormulaForm(dataSourceName) == FieldKind.summaryField) {
         field = this.reportDefController.findDataDefController().parseSummaryField(dataSourceName);
         if (field != null) {
            fp.setFieldValueType(field.getType(), this.locale);
         }
      }
      if (field == null) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      if (field != null && field.getKind() == FieldKind.summaryField) {
         this.reportDefController.findDataDefController().getSummaryFieldController().validateField((ISummaryField)field, false);
      }
      // After the parse above, a summary field object's value type already equals the parsed
      // field's type, so this check only refuses mismatches of listed fields.
      if (fp.getFieldValueType() != field.getType()) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
      }
      final int yPos = fp.getTop() + fp.getHeight();
      final int secHeight = section.getHeight();
      if (yPos > secHeight) {
         final ReportSectionController sectionController = this.reportDefController.getReportSectionController();
         sectionController.modifyProperty(section, "Height", new Integer(yPos));
      }
      // The handler's bag carries both halves of the change: the object with its section and
      // index, and the field with its position in the result list.
      final ResultFieldObjectHandler handler = new ResultFieldObjectHandler();
      final PropertyBag bag = new PropertyBag();
      bag.put("InsDelGeneric_HostName", section.getName());
      bag.put("Field", field.clone(true));
      bag.put("FieldIndex", new Integer(resultFields.size()));
      bag.put("InsDelGeneric_Object", fp.clone(true));
      bag.put("InsDelGeneric_Index", new Integer(ro_index));
      handler.setController(this.reportDefController);
      handler.setProperties(bag);
      this.reportDefController.executeAction(handler);
      return ro_index;
   }

   /**
    * Applies a field insert bag: the object goes in at the stored index without clamping, as the
    * caller already clamped it, then the field is added to the result list at FieldIndex. The
    * ADDING and ADDED events wrap the list change so listeners see the state on both sides of it.
    */
   void insertFieldFromBag(final PropertyBag bag) throws ReportSDKException {
      final String sectionName = (String)bag.get("InsDelGeneric_HostName");
      final IClone pro = (IReportObject)bag.get("InsDelGeneric_Object");
      final int objectIndex = (int)bag.get("InsDelGeneric_Index");
      final IField field = (IField)bag.get("Field");
      final int fieldIndex = (int)bag.get("FieldIndex");
      final ISection section = this.reportDefController.findSectionByName(sectionName);
      final ReportObjects reportObjects = section.getReportObjects();
      reportObjects.add(objectIndex, (IReportObject)pro.clone(true));
      final DataDefController ddController = this.reportDefController.findDataDefController();
      ddController.dispatchEvent(ControllerEventType.ADDING, new DataDefControllerEvent(ddController, ActionKind.KIND_1, fieldIndex, -1, field));
      ddController.getResultFieldController().addResolvedField(fieldIndex, field);
      ddController.dispatchEvent(ControllerEventType.ADDED, new DataDefControllerEvent(ddController, ActionKind.KIND_1, fieldIndex, -1, field));
   }

   /**
    * Pulls an object inside the section's margins before the section is sized for it. Top and left
    * are raised to at least the top and left border margins. If the object still overhangs the
    * section bottom, it moves up by the overhang, but by no more than its bottom margin and no
    * further than its top margin allows. Example: section 1000 high, top 900, height 120, top and
    * bottom margins 10: the bottom is 1030, the overhang 30, the shift min(30, 10, 890) = 10, so
    * top becomes 890 and the section must still grow to 1020.
    */
   private void clampObjectIntoSection(final ISection section, final IReportObject rp)
      throws ReportSDKException
   {
      // A null section or object leaves everything as it is.
      if (section == null || rp == null) {
         return;
      }
      final BorderMargins margins = rp.getBorderMargins();
      final int topMargin = margins.getTop();
      final int leftMargin = margins.getLeft();
      final int bottomMargin = margins.getBottom();
      if (rp.getTop() < topMargin) {
         rp.setTop(topMargin);
      }
      if (rp.getLeft() < leftMargin) {
         rp.setLeft(leftMargin);
      }
      final int overDraw = this.getObjectBottom(rp) - section.getHeight();
      if (overDraw > 0) {
         int whyDraw = (overDraw < bottomMargin) ? overDraw : bottomMargin;
         final int freeSpace = rp.getTop() - topMargin;
         if (freeSpace < whyDraw) {
            whyDraw = freeSpace;
         }
         if (whyDraw > 0) {
            rp.setTop(rp.getTop() - whyDraw);
         }
      }
   }

   void adjustSectionHeight(final ISection section, final IReportObject rp) throws ReportSDKException {
      this.growSectionToFit(section, rp, false);
   }

   /**
    * Makes a section tall enough for an object and never shrinks it. A null section is resolved
    * from the section the object currently sits in. Lines and boxes ending in another section
    * (names compared case-sensitively) grow that end section to their bottom and only need the
    * start section to reach their top. All other objects are first clamped into the section and
    * then need its height to reach their bottom including margin. The hint is passed to
    * modifySectionProperty unchanged.
    */
   void growSectionToFit(final ISection section, final IReportObject rp, final boolean performanceHint) throws ReportSDKException {
      ISection sectionToGrow = section;
      if (sectionToGrow == null) {
         final ISection[] sa = new ISection[1];
         this.reportDefController.findMatchingObject(rp, sa);
         sectionToGrow = sa[0];
      }
      final ReportSectionController ctrl = this.reportDefController.getReportSectionController();
      int newHeight = 0;
      final ReportObjectKind kind = rp.getKind();
      if (kind == ReportObjectKind.line || kind == ReportObjectKind.box) {
         final IDrawingObject dp = (IDrawingObject)rp;
         final String endSecName = dp.getEndSectionName();
         if (!endSecName.equals(sectionToGrow.getName())) {
            final ISection endSection = this.reportDefController.findSectionByName(endSecName);
            final int bottom = this.getObjectBottom(dp);
            // The end section is grown only when the drawing's bottom passes its current height.
            if (bottom > endSection.getHeight()) {
               ctrl.modifySectionProperty(endSection, "Height", new Integer(bottom), performanceHint);
            }
            // The start section only has to reach the drawing's top, since the rest of the drawing
            // lies in later sections.
            newHeight = dp.getTop();
         }
         else {
            newHeight = this.getObjectBottom(dp);
         }
      }
      else {
         // Clamping happens before the bottom is measured, so the section grows only for what
         // still overhangs after the object has been pulled in.
         this.clampObjectIntoSection(sectionToGrow, rp);
         newHeight = this.getObjectBottom(rp);
      }
      if (newHeight > sectionToGrow.getHeight()) {
         ctrl.modifySectionProperty(sectionToGrow, "Height", new Integer(newHeight), performanceHint);
      }
   }

   /**
    * Collects every field heading object in the report whose FieldObjectName equals this object's
    * name, ignoring case. Objects other than field and blob field objects get an empty list. The
    * result is a new list, so callers can remove the headings from their sections while walking
    * it.
    */
   ReportObjects findFieldHeadingObjects(final IReportObject fieldObject) throws ReportSDKException {
      final ReportObjects reportObjects = new ReportObjects();
      if (!(fieldObject instanceof IFieldObject) && !(fieldObject instanceof IBlobFieldObject)) {
         return reportObjects;
      }
      final Areas areas = this.reportDefController.getReportDefinition().getAreas();
      for (int nAreas = areas.size(), i = 0; i < nAreas; ++i) {
         final Sections sections = areas.getArea(i).getSections();
         for (int nSections = sections.size(), j = 0; j < nSections; ++j) {
            final ReportObjects roSet = sections.getSection(j).getReportObjects();
            for (int nROs = roSet.size(), k = 0; k < nROs; ++k) {
               final IReportObject rp = roSet.getReportObject(k);
               if (rp instanceof IFieldHeadingObject) {
                  final IFieldHeadingObject fp = (IFieldHeadingObject)rp;
                  if (fp.getFieldObjectName().equalsIgnoreCase(fieldObject.getName())) {
                     reportObjects.add(fp);
                  }
               }
            }
         }
      }
      return reportObjects;
   }

   /**
    * Finds the plain text label that serves as a heading for a field or blob field object placed
    * in a detail section. The label must be a text object, but not a field heading object, in the
    * first section of the page header area, and its text must equal the field's heading-text
    * display name exactly. Field objects whose guessed kind has value 4, 6 or 7 never have one;
    * objects not found in the report, objects outside detail sections, an empty heading text and a
    * missing page header area all give null. The first matching label in section order wins.
    */
   ITextObject findHeadingTextObject(final IReportObject rp) throws ReportSDKException
   {
      String fieldName = null;
      if (rp instanceof IFieldObject) {
         final IFieldObject fp = (IFieldObject)rp;
         fieldName = fp.getDataSourceName();
         final FieldKind fkind = FieldHelper.guessFieldTypeByFormulaForm(fieldName);
         if (fkind.value() == 4 || fkind.value() == 6 || fkind.value() == 7) {
            return null;
         }
      }
      else {
         if (!(rp instanceof IBlobFieldObject)) {
            return null;
         }
         final IBlobFieldObject fp2 = (IBlobFieldObject)rp;
         fieldName = fp2.getDataSourceName();
      }
      final ISection[] sect = new ISection[1];
      final int data_index = this.reportDefController.findMatchingObject(rp, sect);
      // An object not placed in any section has no heading to look for.
      if (data_index == -1) {
         return null;
      }
      final ISection section = sect[0];
      if (section != null && section.getKind() == AreaSectionKind.detail) {
         final DataDefController ddController = this.reportDefController.findDataDefController();
         final IField field = ddController.findFieldByName(fieldName);
         // An unknown data field is an error here rather than a null result, so callers removing
         // an object with a broken data source stop at this point.
         if (field == null) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }
         final String headingText = field.getDisplayName(FieldDisplayNameType.headingText, this.locale);
         if (headingText != null && headingText.length() > 0) {
            final IArea pageHeaderArea = this.findPageHeaderOrFooterArea(true);
            if (pageHeaderArea != null) {
               final ReportObjects reportObjects = pageHeaderArea.getSections().getSection(0).getReportObjects();
               for (int nROs = reportObjects.size(), j = 0; j < nROs; ++j) {
                  final IReportObject heading = reportObjects.getReportObject(j);
                  if (heading instanceof ITextObject) {
                     // Field heading objects are skipped here; findFieldHeadingObjects finds those
                     // through their link instead.
                     if (heading instanceof IFieldHeadingObject) {
                        continue;
                     }
                     final ITextObject textLabel = (ITextObject)heading;
                     final String labelText = textLabel.getText();
                     if (headingText.equals(labelText)) {
                        return textLabel;
                     }
                     continue;
                  }
               }
            }
         }
      }
      return null;
   }

   /**
    * Proposes a box for a new field object in the section: right of the data field objects in
    * their lowest row, or in a new row below when it would not fit. info[1] tracks the greatest
    * top seen, info[0] the right edge plus a 144 gap of the objects in that row, and biggestBottom
    * that row's top plus the tallest height plus 144. The width is defaultWidth; picture-like
    * value types take defaultAreaWidth as height, all others defaultSectionHeight. The section
    * height in info[4] is raised so a 144 gap remains under the box; the section itself is not
    * changed.
    */
   int[] computeFieldPlacement(final ISection section, final IField field) {
      // info: left, top, right and bottom of the new field, then the section height
      final int[] info = { 0, 0, 0, 0, 0 };
      info[4] = section.getHeight();
      final int sectWidth = section.getWidth();
      int biggestBottom = 0;
      final ReportObjects objects = section.getReportObjects();
      for (int nObjects = objects.size(), i = 0; i < nObjects; ++i) {
         final IReportObject rp = objects.getReportObject(i);
         // Only field objects with a data-field kind are taken into account; text, drawings and
         // other objects may be overlapped.
         if (rp instanceof IFieldObject) {
            final IFieldObject fp = (IFieldObject)rp;
            final FieldKind fkind = FieldHelper.guessFieldTypeByFormulaForm(fp.getDataSourceName());
            if (isDataFieldKind(fkind)) {
               final int objLeft = fp.getLeft();
               final int objWidth = fp.getWidth();
               final int objTop = fp.getTop();
               final int objHeight = fp.getHeight();
               // Example: objects at (left 0, width 1000, top 0, height 200) and (left 1200, width
               // 800, top 0, height 200) give info[0] = 2144, info[1] = 0 and biggestBottom = 344.
               // An object with a greater top starts a new row from its own right edge.
               if (info[1] < objTop) {
                  info[1] = objTop;
                  info[0] = objLeft + objWidth + 144;
               }
               else if (info[0] < objLeft + objWidth + 144) {
                  info[0] = objLeft + objWidth + 144;
               }
               if (biggestBottom < info[1] + objHeight + 144) {
                  biggestBottom = info[1] + objHeight + 144;
               }
            }
         }
      }
      // Wrapping: when the box would pass the section width it moves to left 0 at biggestBottom,
      // 344 in the example above.
      if (info[0] + ReportDefController.defaultWidth > sectWidth) {
         info[0] = 0;
         info[1] = biggestBottom;
      }
      info[2] = info[0] + ReportDefController.defaultWidth;
      final FieldValueType valType = field.getType();
      // These value types hold images or embedded content and get the taller default height.
      if (valType == FieldValueType.bitmapField || valType == FieldValueType.blobField || valType == FieldValueType.iconField || valType == FieldValueType.chartField || valType == FieldValueType.oleField || valType == FieldValueType.pictureField) {
         info[3] = info[1] + ReportDefController.defaultAreaWidth;
      }
      else {
         info[3] = info[1] + ReportDefController.defaultSectionHeight;
      }
      // The proposed section height never goes below the current height; it only grows when the
      // box plus 144 needs more.
      if (info[4] < info[3] + 144) {
         info[4] = info[3] + 144;
      }
      return info;
   }

   static FieldKind getFieldKind(final IField f) {
      return f.getKind();
   }

   /**
    * Counts field and blob field objects in every section whose data source equals the formula,
    * ignoring case; fields embedded in text objects are not counted. removeReportObject uses the
    * count to tell whether an object is the last one showing a field.
    */
   int countObjectsUsingField(final String fieldFormulaName) {
      int result = 0;
      final Areas areas = this.reportDefController.reportDefinition.getAreas();
      for (int nAreas = areas.size(), i = 0; i < nAreas; ++i) {
         final Sections sections = areas.getArea(i).getSections();
         for (int nSections = sections.size(), j = 0; j < nSections; ++j) {
            final ReportObjects objects = sections.getSection(j).getReportObjects();
            for (int nObjects = objects.size(), k = 0; k < nObjects; ++k) {
               final IReportObject rp = objects.getReportObject(k);
               if (rp instanceof IFieldObject) {
                  final IFieldObject fp = (IFieldObject)rp;
                  if (fieldFormulaName.equalsIgnoreCase(fp.getDataSourceName())) {
                     ++result;
                  }
               }
               else {
                  if (!(rp instanceof IBlobFieldObject)) {
                     continue;
                  }
                  final IBlobFieldObject fp2 = (IBlobFieldObject)rp;
                  if (!fieldFormulaName.equalsIgnoreCase(fp2.getDataSourceName())) {
                     continue;
                  }
                  ++result;
               }
            }
         }
      }
      return result;
   }

   /**
    * Returns the first area of the requested kind in area order, or null when the report has none.
    */
   private IArea findPageHeaderOrFooterArea(final boolean findHeader) {
      final Areas areas = this.reportDefController.reportDefinition.getAreas();
      final AreaSectionKind key = (findHeader ? AreaSectionKind.pageHeader : AreaSectionKind.pageFooter);
      for (int nAreas = areas.size(), i = 0; i < nAreas; ++i) {
         final IArea area = areas.getArea(i);
         if (area.getKind() == key) {
            return area;
         }
      }
      return null;
   }

   /**
    * Same scan as countObjectsUsingField but stops at the first use; add relies on it to decide
    * whether a new field object must also add its field to the result list.
    */
   boolean isFieldUsedInReport(final String fieldFormulaName) {
      final Areas areas = this.reportDefController.reportDefinition.getAreas();
      for (int nAreas = areas.size(), i = 0; i < nAreas; ++i) {
         final Sections sections = areas.getArea(i).getSections();
         for (int nSections = sections.size(), j = 0; j < nSections; ++j) {
            final ReportObjects objects = sections.getSection(j).getReportObjects();
            for (int nObjects = objects.size(), k = 0; k < nObjects; ++k) {
               final IReportObject rp = objects.getReportObject(k);
               if (rp instanceof IFieldObject) {
                  final IFieldObject fp = (IFieldObject)rp;
                  if (fieldFormulaName.equalsIgnoreCase(fp.getDataSourceName())) {
                     return true;
                  }
               }
               else {
                  if (!(rp instanceof IBlobFieldObject)) {
                     continue;
                  }
                  final IBlobFieldObject fp2 = (IBlobFieldObject)rp;
                  if (!fieldFormulaName.equalsIgnoreCase(fp2.getDataSourceName())) {
                     continue;
                  }
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Kinds that are looked up as fields in the data definition; group-name and special fields are
    * not among them and are never added to the result fields.
    */
   static boolean isDataFieldKind(final FieldKind fkind) {
      return fkind == FieldKind.DBField || fkind == FieldKind.formulaField || fkind == FieldKind.summaryField || fkind == FieldKind.parameterField || fkind == FieldKind.runningTotalField;
   }

   /**
    * Replaces an object's state with newRp's, choosing the path by type. Nothing happens when both
    * are the same instance or equal in content. Text changes reconcile format and paragraph
    * alignment and rewrite embedded summary and group-name fields for the object's own section
    * before the generic modify. Subreport changes validate both objects, remove auto-created
    * parameters for one link difference before the modify and create parameters for the other
    * difference after it. Any other or mixed pair goes through modifyReportObject, which refuses a
    * change of kind.
    */
   public void modify(final IReportObject rp, final IReportObject newRp) throws ReportSDKException {
      this.reportDefController.checkDesignRights();
      if (rp == newRp || CloneUtil.equalContent(rp, newRp)) {
         return;
      }
      if (rp instanceof IFieldObject && newRp instanceof IFieldObject) {
         final IFieldObject fp1 = (IFieldObject)rp;
         // Field objects skip the generic path: modifyFieldObject also moves linked headings and
         // handles a summary swap.
         this.modifyFieldObject(fp1, (IFieldObject)newRp, false, false);
      }
      else if (rp instanceof ITextObject && newRp instanceof ITextObject) {
         final ITextObject textObject1 = (ITextObject)rp;
         final ITextObject textObject2 = (ITextObject)newRp;
         this.copyTextAlignment(textObject1, textObject2);
         final ISection[] sect = new ISection[1];
         final int data_sect_index = this.reportDefController.findMatchingObject(rp, sect);
         // Embedded fields are only rewritten when the text object is found in a section; an
         // object outside the report goes on to the generic modify, which refuses it.
         if (data_sect_index > -1 && sect[0] != null) {
            this.updateTextFieldElements(textObject2, sect[0]);
         }
         this.modifyReportObject(rp, newRp, false);
      }
      else if (rp instanceof SubreportObject && newRp instanceof SubreportObject) {
         final SubreportObject oldSubreportObj = (SubreportObject)rp;
         final SubreportObject newSubreportObj = (SubreportObject)newRp;
         // The old object is checked as existing, the new one as a modify target, which lets its
         // links have empty parameter names.
         this.validateSubreportObject(oldSubreportObj, false);
         this.validateSubreportObject(newSubreportObj, true);
         final SubreportLinks slAdded = SubreportLinkHelper.getParameterDifference(oldSubreportObj.getSubreportLinks(), newSubreportObj.getSubreportLinks());
         final SubreportLinks slRemoved = SubreportLinkHelper.getParameterDifference(newSubreportObj.getSubreportLinks(), oldSubreportObj.getSubreportLinks());
         this.removeAutoCreatedSubreportParameters(oldSubreportObj.getSubreportName(), slRemoved);
         this.modifyReportObject(rp, newRp, false);
         this.addSubreportLinkParameters(newSubreportObj.getSubreportName(), slAdded);
      }
      else {
         this.modifyReportObject(rp, newRp, false);
      }
   }

   /**
    * For each link whose main-report field exists and whose parameter name is non-empty, builds an
    * auto-created report parameter in the subreport, named after the link and carrying the main
    * field's type and length, with the name also as description and heading text. A parameter the
    * subreport's list already holds is left alone, so running this twice for the same links adds
    * nothing.
    */
   private void addSubreportLinkParameters(final String subname, final SubreportLinks links) throws ReportSDKException {
      assert subname != null && subname.length() > 0;
      assert links != null;
      final ISubreportClientDocument sd = this.reportDefController.getSubreportClientDocument(subname);
      final ParameterFieldController pfc = sd.getDataDefController().getParameterFieldController();
      for (int i = 0; i < links.size(); ++i) {
         final ISubreportLink link = links.getSubreportLink(i);
         final IField mainField = this.reportDefController.findDataDefController().findFieldByFormulaForm(link.getMainReportFieldName());
         if (mainField == null || link.getLinkedParameterName() == null || link.getLinkedParameterName().length() == 0) {
            continue;
         }
         final ParameterField pField = new ParameterField();
         pField.setName(link.getLinkedParameterName());
         pField.setParameterType(ParameterFieldType.reportParameter);
         pField.setType(mainField.getType());
         pField.setLength(mainField.getLength());
         pField.setReportName(subname);
         pField.setDescription(link.getLinkedParameterName());
         pField.setHeadingText(link.getLinkedParameterName());
         pField.setIsAutoCreated(true);
         // indexOfField compares the whole new parameter, so an existing parameter differing in
         // any of the fields set above is not taken as a match.
         if (pfc.indexOfField(pField) >= 0) {
            continue;
         }
         // The client's list alone: the link command adds the parameter on the server and records the undo step.
         this.reportDefController.reportDocument.getMainReport().disableBuiltinControllers();
         try {
            pfc.insertField(-1, pField);
         } finally {
            this.reportDefController.reportDocument.getMainReport().enableBuiltinControllers();
         }
      }
   }

   /**
    * Drops the subreport parameter behind each link only when it is a ParameterField marked
    * auto-created; parameters of the same name made any other way stay.
    */
   private void removeAutoCreatedSubreportParameters(final String subname, final SubreportLinks links) throws ReportSDKException {
      assert subname != null && subname.length() > 0;
      assert links != null;
      final ISubreportClientDocument sd = this.reportDefController.getSubreportClientDocument(subname);
      final ParameterFieldController pfc = sd.getDataDefController().getParameterFieldController();
      for (int i = 0; i < links.size(); ++i) {
         final ISubreportLink link = links.getSubreportLink(i);
         final String pFormula = FieldHelper.makeParameterFieldFormulaFormByName(link.getLinkedParameterName());
         final IField field = sd.getDataDefController().findFieldByFormulaForm(pFormula);
         if (field instanceof ParameterField && ((ParameterField)field).getIsAutoCreated()) {
            // The client's list alone: the link command deletes the parameter on the server and records the undo step.
            this.reportDefController.reportDocument.getMainReport().disableBuiltinControllers();
            try {
               pfc.removeFromFields(pfc.indexOfField((ParameterField)field));
            } finally {
               this.reportDefController.reportDocument.getMainReport().enableBuiltinControllers();
            }
         }
      }
   }

   /**
    * Reconciles the new text object's format alignment with its paragraph alignments, using the
    * old object's format alignment to tell whether it was changed. tn_text is the new object and
    * al_old its format alignment, while al_new comes from the old object. If that alignment is
    * unchanged, the format takes the paragraphs' common alignment, or useDefault when they differ;
    * if it changed, every paragraph takes it, with useDefault turned into left. A null alignment
    * on either side leaves everything as it is.
    */
   void copyTextAlignment(final ITextObject to_text, final ITextObject tn_text)
      throws ReportSDKException
   {
      new DoWithoutController(to_text) {
         @Override
         protected void main() {
            if (tn_text == null || to_text == null) {
               throw new IllegalArgumentException();
            }
            final IObjectFormat ofo = tn_text.getFormat();
            final Alignment al_old = ofo.getHorizontalAlignment();
            if (al_old == null) {
               return;
            }
            final Paragraphs paras_old = tn_text.getParagraphs();
            final Alignment al_new = to_text.getFormat().getHorizontalAlignment();
            if (al_new == null) {
               return;
            }
            if (al_new == al_old) {
               // Example: paragraphs left, left, center give useDefault; three left paragraphs
               // give left. An empty paragraph list leaves the format untouched.
               if (!paras_old.isEmpty()) {
                  Alignment al_mixed = paras_old.getParagraph(0).getAlignment();
                  for (int nparas = paras_old.size(), i = 1; i < nparas; ++i) {
                     final Alignment al_curpa = paras_old.getParagraph(i).getAlignment();
                     if (al_curpa != al_mixed) {
                        al_mixed = Alignment.useDefault;
                        break;
                     }
                  }
                  ofo.setHorizontalAlignment(al_mixed);
               }
            }
            else {
               Alignment al_copy = al_old;
               // Paragraphs get left rather than useDefault, so each paragraph ends up with an
               // explicit alignment.
               if (al_old == Alignment.useDefault) {
                  al_copy = Alignment.left;
               }
               for (int nparas2 = paras_old.size(), i2 = 0; i2 < nparas2; ++i2) {
                  final IParagraph pa_old = paras_old.getParagraph(i2);
                  pa_old.setAlignment(al_copy);
               }
            }
         }
      }.run();
   }

   /**
    * Modifies a field object, keeping its headings and any summary swap in step. With
    * avoidSumChange true the data source and value type checks below are skipped and no summary is
    * swapped. performanceHint is passed on to the action.
    */
   void modifyFieldObject(final IFieldObject fp1, final IFieldObject fp2, final boolean performanceHint, final boolean avoidSumChange)
      throws ReportSDKException
   {
      if (fp1 == null || fp2 == null) {
         throw new IllegalArgumentException();
      }
      this.validateObjectChange((IReportObject)fp1, (IReportObject)fp2);
      // Headings only follow changes of left or width; a change of top, height or format leaves
      // them alone.
      if (fp1.getLeft() != fp2.getLeft() || fp1.getWidth() != fp2.getWidth()) {
         final ReportObjects linkedHeadings = this.reportDefController.getReportObjectController().findFieldHeadingObjects(fp1);
         final int nFieldHeadings = linkedHeadings.size();
         if (nFieldHeadings > 0) {
            for (int i = 0; i < nFieldHeadings; ++i) {
               final IReportObject fh = linkedHeadings.getReportObject(i);
               // Only linked headings aligned with the old left edge are moved, and only their
               // left; a heading placed elsewhere keeps its place and width.
               if (fh.getLeft() == fp1.getLeft()) {
                  final IReportObject newHeading = (IReportObject)fh.clone(true);
                  newHeading.setLeft(fp2.getLeft());
                  this.modify(fh, newHeading);
               }
            }
         }
         else {
            // With no linked heading, a plain label found by findHeadingTextObject takes both the
            // new left and the new width.
            final ITextObject labelTextObj = this.findHeadingTextObject((IReportObject)fp1);
            if (labelTextObj != null) {
               final ITextObject newTextObj = (ITextObject)labelTextObj.clone(true);
               newTextObj.setWidth(fp2.getWidth());
               newTextObj.setLeft(fp2.getLeft());
               this.modifyReportObject(labelTextObj, newTextObj, false);
            }
         }
      }
      ISummaryField oldSumField = null;
      ISummaryField newSumField = null;
      if (!avoidSumChange) {
         final String oldFieldName = fp1.getDataSourceName();
         final String newFieldName = fp2.getDataSourceName();
         // A new data source is allowed only when it is a summary formula. The old one must
         // resolve to a summary, and the new one, found or parsed, must be valid and keep the same
         // group.
         if (!oldFieldName.equalsIgnoreCase(newFieldName)) {
            if (FieldHelper.guessFieldTypeByFormulaForm(newFieldName) == FieldKind.summaryField) {
               oldSumField = (ISummaryField)this.reportDefController.findDataDefController().findFieldByFormulaForm(oldFieldName);
               if (oldSumField == null) {
                  ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_FieldNotFound", this.locale));
               }
               newSumField = (ISummaryField)this.reportDefController.findDataDefController().findFieldByFormulaForm(newFieldName);
               if (newSumField == null) {
                  newSumField = this.reportDefController.findDataDefController().parseSummaryField(newFieldName);
                  if (newSumField != null) {
                     fp2.setFieldValueType(newSumField.getType());
                  }
               }
               if (newSumField == null) {
                  ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
               }
               if (newSumField != null) {
                  this.reportDefController.findDataDefController().getSummaryFieldController().validateField(newSumField, false);
               }
               final IGroup oldSumFieldGroup = oldSumField.getGroup();
               final IClone newSumFieldGroup = newSumField.getGroup();
               // Refused when exactly one side has a group, or when both do and the new group's
               // content differs from the old. Example: both without a group passes; old on a
               // group and new without one fails.
               if ((newSumFieldGroup != null || oldSumFieldGroup != null) && (newSumFieldGroup == null || !newSumFieldGroup.hasContent(oldSumFieldGroup))) {
                  ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304, SDKResourceManager.getString("Error_ChangeSummaryFieldGroup", this.locale));
               }
            }
            else {
               ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSourceChanging", this.locale));
            }
         }
         else if (fp2.getFieldValueType() != fp1.getFieldValueType()) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
         }
      }
      final ISection[] sect = new ISection[1];
      this.reportDefController.findMatchingObject((IReportObject)fp1, sect);
      // The section is grown for the new geometry before the action runs, in the section where the
      // old object sits.
      this.adjustSectionHeight(sect[0], (IReportObject)fp2);
      final ModifyObjectAction action = new ModifyObjectAction();
      action.setController(this.reportDefController);
      action.setPerformanceHint(performanceHint);
      final PropertyBag actionBag = new PropertyBag();
      // reverseBag names the object by its old name and carries the new state; actionBag names it
      // by the new name and carries the old state. modifyObjectFromBag finds the object by
      // ModifyGeneric_OldName and copies ModifyGeneric_NewObject into it, so each bag reverses the
      // other.
      actionBag.put("ModifyGeneric_OldName", fp2.getName());
      actionBag.put("ModifyGeneric_NewObject", fp1.clone(true));
      final PropertyBag reverseBag = new PropertyBag();
      reverseBag.put("ModifyGeneric_OldName", fp1.getName());
      reverseBag.put("ModifyGeneric_NewObject", fp2.clone(true));
      if (oldSumField != null && newSumField != null) {
         // When the summary changes, the bag that brings back the old object also puts the old
         // summary back into the result list at its present position, while the other bag adds the
         // new summary with index -1 and drops the old one once no object uses it.
         final int nsumfields = this.reportDefController.findDataDefController().getResultFieldController().indexOfField((IField)oldSumField);
         reverseBag.put("ModifyClient_OldField", oldSumField.clone(true));
         reverseBag.put("ModifyClient_NewField", newSumField.clone(true));
         reverseBag.put("ModifyClient_InsertFieldIndex", new Integer(-1));
         actionBag.put("ModifyClient_OldField", newSumField.clone(true));
         actionBag.put("ModifyClient_NewField", oldSumField.clone(true));
         actionBag.put("ModifyClient_InsertFieldIndex", new Integer(nsumfields));
      }
      action.setPropertyBags(reverseBag, actionBag);
      this.reportDefController.executeAction(action);
   }

   /**
    * Generic modify: validates the change, normalizes detail chart group indexes, grows the
    * section, picks the action class by type and records it with the same two-bag layout as
    * modifyFieldObject. Subreports get a ModifyRecordFilter bound to the subreport's own data
    * definition controller, charts a ModifyChartAction whose flag tells whether the graphic was
    * refreshed from a changed style, crosstabs a ModifyCrossTabObject built from both objects, and
    * everything else a plain ModifyObjectAction.
    */
   void modifyReportObject(final IReportObject rp, final IReportObject newRp, final boolean performanceHint)
      throws ReportSDKException
   {
      if (rp == null || newRp == null) {
         throw new IllegalArgumentException();
      }
      this.validateObjectChange(rp, newRp);
      if (newRp instanceof ChartObject) {
         final ChartObject cop = (ChartObject)newRp;
         if (cop.getChartDefinition().getChartType() == ChartType.detail) {
            // Only the new chart's definition is normalized; the old object is left as it is.
            this.normalizeDetailChartGroups(cop.getChartDefinition());
         }
      }
      final ISection[] sect = new ISection[1];
      this.reportDefController.findMatchingObject(rp, sect);
      this.adjustSectionHeight(sect[0], newRp);
      final boolean bothSubreports = rp instanceof ISubreportObject && newRp instanceof ISubreportObject;
      // The flag passed to recordAction is true for subreport and crosstab changes and false
      // otherwise.
      boolean changedSinceController = bothSubreports;
      ModifyObjectAction action = null;
      if (bothSubreports) {
         action = new ModifyRecordFilter();
         final ISubreportObject so = (ISubreportObject)rp;
         final ModifyRecordFilter mrf = (ModifyRecordFilter)action;
         final ISubreportClientDocument sd = this.reportDefController.getSubreportClientDocument(so.getSubreportName());
         assert sd != null;
         // The record filter is applied through the subreport's data definition controller, not
         // the main report's.
         mrf.setDataDefController(sd.getDataDefController());
      }
      else if (newRp instanceof ChartObject && rp instanceof ChartObject) {
         final ChartObject cob = (ChartObject)newRp;
         if (cob.isChartStyleChangedSinceSync()) {
            // With the built-in controllers off: a change on the live chart hands its own graphic here,
            // whose writes would each be sent as a request.
            this.reportDefController.reportDocument.getMainReport().disableBuiltinControllers();
            try {
               ChartStyleConverter.updateGraphicInstanceFromChartStyle(cob.getGraphicInstance(), cob.getChartStyle());
            } finally {
               this.reportDefController.reportDocument.getMainReport().enableBuiltinControllers();
            }
            action = new ModifyChartAction(true);
         }
         else {
            action = new ModifyChartAction(false);
         }
      }
      else if (rp instanceof ICrossTabObject) {
         assert newRp instanceof ICrossTabObject : "Changing a crosstab object into a different object!";
         action = new ModifyCrossTabObject((ICrossTabObject)newRp, (ICrossTabObject)rp);
         changedSinceController = true;
      }
      else {
         action = new ModifyObjectAction();
      }
      action.setController(this.reportDefController);
      action.setPerformanceHint(performanceHint);
      final PropertyBag actionBag = new PropertyBag();
      actionBag.put("ModifyGeneric_OldName", newRp.getName());
      actionBag.put("ModifyGeneric_NewObject", rp.clone(true));
      final PropertyBag reverseBag = new PropertyBag();
      reverseBag.put("ModifyGeneric_OldName", rp.getName());
      reverseBag.put("ModifyGeneric_NewObject", newRp.clone(true));
      action.setPropertyBags(reverseBag, actionBag);
      try {
         this.reportDefController.recordAction(action, changedSinceController);
      }
      catch (ReportSDKException e) {
         // The server's undo of a refused chart change leaves the chart's grid without its links to
         // the chart, so the old chart is sent again (the opposite request, as executeWithRollback).
         if (action instanceof ModifyChartAction) {
            try {
               this.reportDefController.sendRequest(action.getUndoRequest());
            }
            catch (ReportSDKException ignore) {}
         }
         throw e;
      }
   }

   /**
    * Applies a modify bag to the live object found by its old name. A subreport whose subreport
    * name differs is renamed in the client document first; a renamed field object repoints its
    * linked headings at the new name before the copy. After copyTo, charts, crosstabs and
    * subreports get their derived state refreshed and field references rebound, and a bag carrying
    * ModifyClient_InsertFieldIndex adjusts the result fields for a summary swap.
    */
   void modifyObjectFromBag(final PropertyBag bag) throws ReportSDKException {
      final IClone pro = (IReportObject)bag.get("ModifyGeneric_NewObject");
      final String objName = (String)bag.get("ModifyGeneric_OldName");
      final IReportObject rp = this.reportDefController.findObjectByName(objName);
      if (rp instanceof SubreportObject && pro instanceof SubreportObject) {
         final String newObjectSubreportName = ((SubreportObject)pro).getSubreportName();
         final String oldObjectSubreportName = ((SubreportObject)rp).getSubreportName();
         // A null old subreport name skips the rename; names differing only in case are not
         // renamed.
         if (oldObjectSubreportName != null && !oldObjectSubreportName.equalsIgnoreCase(newObjectSubreportName)) {
            this.reportDefController.clientDocument.renameSubreport(oldObjectSubreportName, newObjectSubreportName);
         }
      }
      if (rp instanceof IFieldObject && rp.getName() != ((IReportObject)pro).getName()) {
         // Headings are found while the object still has its old name, since their link is matched
         // against that name.
         final ReportObjects ros = this.reportDefController.getReportObjectController().findFieldHeadingObjects(rp);
         for (int i = 0; i < ros.size(); ++i) {
            final IFieldHeadingObject sipData = (IFieldHeadingObject)ros.getReportObject(i);
            sipData.setFieldObjectName(((IReportObject)pro).getName());
         }
      }
      // copyTo writes the bag's state into the live object, keeping its identity, so other
      // references to it stay valid.
      pro.copyTo(rp, true);
      if (rp instanceof ChartObject) {
         final ChartObject cob = (ChartObject)rp;
         final ChartDefinition cd = cob.getChartDefinition();
         final Fields dtFields = cd.getDataFields();
         final ChartType ctype = cd.getChartType();
         final boolean isInsert = true;
         if (ctype == ChartType.group) {
            final ISection[] sect = new ISection[1];
            this.reportDefController.findMatchingObject(rp, sect);
            // Group charts are refreshed with the ordinal of the section that holds the chart.
            int secOrd = this.reportDefController.getReportSectionController().getSectionOrdinal(sect[0]);
            this.reportDefController.updateGroupChart(cob, secOrd, isInsert);
         }
         else if (ctype == ChartType.crossTab) {
            CrossTabChartUtil.updateCrossTabChart(cob, this.reportDefController);
         }
         else if (ctype == ChartType.detail) {
            final Groups groups = new Groups();
            if (cd.getGroups().size() > 0) {
               groups.add(cd.getGroups().getGroup(0));
            }
            if (cd.getSeries().size() > 0) {
               groups.add(cd.getSeries().getGroup(0));
            }
            final Fields summaries = new Fields();
            for (int i = 0; i < dtFields.size(); ++i) {
               if (dtFields.getField(i) instanceof ISummaryField) {
                  summaries.add(dtFields.getField(i));
               }
            }
            this.updateGroupFieldReferences(groups, summaries);
         }
         this.updateFieldReferences(dtFields);
         // Only bags asking for it through ModifyChart_UpdateGraphicInstance record the synced
         // chart style.
         if (bag.getBooleanValue("ModifyChart_UpdateGraphicInstance")) {
            cob.updateSyncedChartStyle();
         }
      }
      else if (rp instanceof ICrossTabObject) {
         final ISection[] sect = new ISection[1];
         this.reportDefController.findMatchingObject(rp, sect);
         // A crosstab's new definition can need more height, so its section grows before the
         // crosstab is refreshed.
         this.growSectionToFit(sect[0], rp, false);
         final CrossTabObject cop = (CrossTabObject)rp;
         CrossTabObjectHelper.refreshCrossTab(cop, this.reportDefController);
         final ICrossTabDefinition crosstabDef = cop.getCrossTabDefinition();
         final Fields summaries2 = new Fields();
         final CrossTabSummaries summaryFields = crosstabDef.getSummaryFields();
         for (int i2 = 0; i2 < summaryFields.size(); ++i2) {
            if (summaryFields.getSummary(i2).getSummaryField() instanceof ISummaryField) {
               summaries2.add(summaryFields.getSummary(i2).getSummaryField());
            }
         }
         this.updateGroupFieldReferences(crosstabDef.getColumnGroups(), summaries2);
         this.updateGroupFieldReferences(crosstabDef.getRowGroups(), summaries2);
         this.updateCrossTabSummaryReferences(summaryFields);
      }
      else if (rp instanceof ISubreportObject) {
         final ISubreportObject so = (ISubreportObject)rp;
         ((SubreportClientDocument)this.reportDefController.getSubreportController().getSubreport(so.getSubreportName())).getReportDefController().refreshAllGroupCharts();
      }
      // The result-list adjustment comes last, after the object already shows the formula it ends
      // up with, so the usage test in restoreSummaryFieldResults sees the new state.
      if (bag.containsKey("ModifyClient_InsertFieldIndex")) {
         final int index = (int)bag.get("ModifyClient_InsertFieldIndex");
         final Object oldField = bag.get("ModifyClient_OldField");
         final Object newField = bag.get("ModifyClient_NewField");
         this.restoreSummaryFieldResults(oldField, newField, index);
      }
   }

   /**
    * Rebinds each group's condition field and sort field to the matching field in the data
    * definition, leaving a field with no match as it is. A summary sort field is matched instead
    * against the given summaries with FieldHelper.isSameSummary; the loop has no break, so the
    * last match wins. A null group list or summary list does nothing.
    */
   private void updateGroupFieldReferences(final Groups groups, final Fields allSubTotals) {
      if (groups == null || allSubTotals == null) {
         return;
      }
      for (int i = 0; i < groups.size(); ++i) {
         final IGroup grp = groups.getGroup(i);
         final IField cf = grp.getConditionField();
         final IField matchingField = this.reportDefController.findDataDefController().findMatchingField(cf);
         if (matchingField != null) {
            grp.setConditionField(matchingField);
         }
         final IField sf = grp.getSort().getSortField();
         if (sf instanceof ISummaryField) {
            for (int j = 0; j < allSubTotals.size(); ++j) {
               if (allSubTotals.getField(j) instanceof ISummaryField) {
                  final ISummaryField ffp = (ISummaryField)allSubTotals.getField(j);
                  if (FieldHelper.isSameSummary((ISummaryField)sf, ffp)) {
                     grp.getSort().setSortField(ffp);
                  }
               }
            }
         }
         else {
            final IField matchingSort = this.reportDefController.findDataDefController().findMatchingField(sf);
            if (matchingSort != null) {
               grp.getSort().setSortField(matchingSort);
            }
         }
      }
   }

   /**
    * Summary fields keep their own object and only get their summarized and secondary summarized
    * fields rebound; any other field is swapped in the list for its match. Fields with no match
    * stay as they are.
    */
   private void updateFieldReferences(final Fields fields) {
      if (fields == null) {
         return;
      }
      final DataDefController ddController = this.reportDefController.findDataDefController();
      for (int g = 0; g < fields.size(); ++g) {
         final IField f = fields.getField(g);
         if (f instanceof SummaryField) {
            final ISummaryField fd = (ISummaryField)f;
            final IField newField = ddController.findMatchingField(fd.getSummarizedField());
            if (newField != null) {
               fd.setSummarizedField(newField);
            }
            final IField sf = fd.getSecondarySummarizedField();
            final IField newSecField = ddController.findMatchingField(sf);
            if (newSecField != null) {
               fd.setSecondarySummarizedField(newSecField);
            }
         }
         else {
            final IField newField = ddController.findMatchingField(f);
            if (newField != null) {
               fields.set(g, newField);
            }
         }
      }
   }
   
   /**
    * Same rebinding for crosstab summaries. A summary keeps its object and has its summarized
    * fields rebound; any other entry is replaced only when its match is a running total field.
    */
   private void updateCrossTabSummaryReferences(final CrossTabSummaries sums) {
      if (sums == null) {
         return;
      }
      final DataDefController ddController = this.reportDefController.findDataDefController();
      for (int i = 0; i < sums.size(); ++i) {
         final ICrossTabSummary fm = sums.getSummary(i);
         final ISummaryFieldBase sfb = fm.getSummaryField();
         if (sfb instanceof SummaryField) {
            final ISummaryField sf = (ISummaryField)sfb;
            final IField newSum = ddController.findMatchingField(sf.getSummarizedField());
            if (newSum != null) {
               sf.setSummarizedField(newSum);
            }
            final IField sf2 = sf.getSecondarySummarizedField();
            final IField newSecSum = ddController.findMatchingField(sf2);
            if (newSecSum != null) {
               sf.setSecondarySummarizedField(newSecSum);
            }
         }
         else {
            final IField cf = ddController.findMatchingField(sfb);
            if (cf != null && cf instanceof IRunningTotalField) {
               final IRunningTotalField rt = (IRunningTotalField)cf;
               fm.setSummaryField(rt);
            }
         }
      }
   }

   /**
    * Keeps the result list in step after a summary field object changes its summary. The old
    * summary leaves the list only when no field object uses its formula any more and it is listed;
    * the new one is inserted at index only when not yet listed. Both steps are wrapped in
    * REMOVING/REMOVED and ADDING/ADDED events. Values that are not summary fields, and nulls, are
    * ignored.
    */
   private void restoreSummaryFieldResults(final Object oldField, final Object newField, final int index)
      throws ReportSDKException
   {
      if (oldField != null && oldField instanceof ISummaryField) {
         final IField field = (IField)oldField;
         // A summary still shown by another field object keeps its result entry.
         if (!this.isFieldUsedInReport(field.getFormulaForm())) {
            final DataDefController ddController = this.reportDefController.findDataDefController();
            final int position = ddController.getResultFieldController().indexOfField(field);
            if (position >= 0) {
               ddController.dispatchEvent(ControllerEventType.REMOVING, new DataDefControllerEvent(ddController, ActionKind.KIND_1, position, -1, field));
               ddController.getResultFieldController().removeAt(position);
               ddController.dispatchEvent(ControllerEventType.REMOVED, new DataDefControllerEvent(ddController, ActionKind.KIND_1, position, -1, field));
            }
         }
      }
      if (newField != null && newField instanceof ISummaryField) {
         final IField field = (IField)newField;
         final DataDefController ddController = this.reportDefController.findDataDefController();
         final int position = ddController.getResultFieldController().indexOfField(field);
         if (position < 0) {
            ddController.dispatchEvent(ControllerEventType.ADDING, new DataDefControllerEvent(ddController, ActionKind.KIND_1, index, -1, field));
            ddController.getResultFieldController().addResolvedField(index, field);
            ddController.dispatchEvent(ControllerEventType.ADDED, new DataDefControllerEvent(ddController, ActionKind.KIND_1, index, -1, field));
         }
      }
   }

   /**
    * Applies a move bag: takes the named object out of its section, places a clone in the target
    * section at the stored index, and sets its top, left and section name. Drawing objects also
    * take bottom, right and end section when the bag has them. A field object either takes the
    * swapped summary's formula or, for guessed kind value 6 moved to a section that is neither the
    * same nor mirrored, a group-name formula for the new section's group. Text objects moved that
    * way have their embedded fields rewritten for the new section.
    */
   void moveObjectFromBag(final PropertyBag bag) throws ReportSDKException {
      final String objectName = (String)bag.get("MoveGeneric_ObjectName");
      final String newSectionName = (String)bag.get("MoveGeneric_NewSectionName");
      final int top = (int)bag.get("MoveGeneric_Top");
      final int left = (int)bag.get("MoveGeneric_Left");
      final int objectIndex = (int)bag.get("InsDelGeneric_Index");
      final Object oldField = bag.get("ModifyClient_OldField");
      final Object newField = bag.get("ModifyClient_NewField");
      final ISection[] sect = new ISection[1];
      final int oldIndex = this.reportDefController.findObjectSection(objectName, sect);
      // findObjectSection gives the object's index in its current section, which is removed before
      // the target list is read.
      final IClone reportObject = (IReportObject)sect[0].getReportObjects().remove(oldIndex);
      final ISection newSection = this.reportDefController.findSectionByName(newSectionName);
      final ReportObjects reportObjects = newSection.getReportObjects();
      final int nObjects = reportObjects.size();
      int index = objectIndex;
      // The index is clamped against the target list after the removal, so a move within one
      // section counts positions without the moved object; -1 appends.
      if (index < 0 || index > nObjects) {
         index = nObjects;
      }
      final IReportObject rp = (IReportObject)reportObject.clone(true);
      rp.setTop(top);
      rp.setLeft(left);
      rp.setSectionName(newSectionName);
      if (rp instanceof IDrawingObject) {
         final IDrawingObject dp = (IDrawingObject)rp;
         if (bag.containsKey("MoveGeneric_Bottom")) {
            dp.setBottom((int)bag.get("MoveGeneric_Bottom"));
         }
         if (bag.containsKey("MoveGeneric_Right")) {
            dp.setRight((int)bag.get("MoveGeneric_Right"));
         }
         if (bag.containsKey("MoveGeneric_EndSectionName")) {
            dp.setEndSectionName((String)bag.get("MoveGeneric_EndSectionName"));
         }
      }
      else if (rp instanceof IFieldObject && oldField != null && newField != null) {
         final IFieldObject fro = (IFieldObject)rp;
         fro.setDataSourceName(((IField)newField).getFormulaForm());
      }
      else if (rp instanceof IFieldObject) {
         final IFieldObject fro = (IFieldObject)rp;
         if (FieldHelper.guessFieldTypeByFormulaForm(fro.getDataSourceName()).value() == 6 && !this.isSameOrMirroredSection(sect[0], newSection)) {
            final IGroup g = this.reportDefController.getGroupForSection(newSection);
            final GroupNameField gnFld = new GroupNameField();
            gnFld.setGroup(g);
            fro.setDataSourceName(gnFld.getFormulaForm());
         }
      }
      else if (rp instanceof ITextObject && !this.isSameOrMirroredSection(sect[0], newSection)) {
         this.updateTextFieldElements((ITextObject)rp, newSection);
      }
      // The object goes in before chart, flash and crosstab refreshes, which look it up in its new
      // section.
      reportObjects.add(index, rp);
      if (rp instanceof IChartObject) {
         final boolean isInsert = true;
         final IChartObject cop = (IChartObject)rp;
         if (cop.getChartDefinition().getChartType() == ChartType.group) {
            final int secOrd = this.reportDefController.getReportSectionController().getSectionOrdinal(newSection);
            this.reportDefController.updateGroupChart(cop, secOrd, isInsert);
         }
         else if (cop.getChartDefinition().getChartType() == ChartType.crossTab) {
            CrossTabChartUtil.updateCrossTabChart(cop, this.reportDefController);
         }
      }
      else if (rp instanceof IFlashObject) {
         FlashObjectHelper.updateCrossTabFlashObject((IFlashObject)rp, this.reportDefController);
      }
      else if (rp instanceof ICrossTabObject) {
          CrossTabObjectHelper.refreshCrossTab((CrossTabObject)rp, this.reportDefController);
      }
      // The result list is adjusted last, once the object shows its final formula.
      if (bag.containsKey("ModifyClient_InsertFieldIndex")) {
         final int insertIndex = (int)bag.get("ModifyClient_InsertFieldIndex");
         this.restoreSummaryFieldResults(oldField, newField, insertIndex);
      }
   }

   /**
    * Public entry: checks design rights, then removes the object with the performance hint off.
    */
   public void remove(final IReportObject rp) throws ReportSDKException {
      this.reportDefController.checkDesignRights();
      this.removeReportObject(rp, false);
   }

   /**
    * Removes from the end and re-reads the size each round, since removing one object can also
    * remove its headings and labels from the same section.
    */
   void removeAllObjectsInSection(final ISection s) throws ReportSDKException {
      final ReportObjects reportObjects = s.getReportObjects();
      for (int nObjects = reportObjects.size(); nObjects > 0; nObjects = reportObjects.size()) {
         this.remove(reportObjects.getReportObject(nObjects - 1));
      }
   }

   /**
    * Removes an object with undo support. A field or blob field object that is the only user of a
    * listed result field is removed through removeResultFieldAt, which takes the result field with
    * it. Any other object first loses its linked headings and label, then is recorded as the
    * insert action run backwards. A field with no using object, or an object found in no section,
    * is an error.
    */
   void removeReportObject(final IReportObject rp, final boolean performanceHint) throws ReportSDKException {
      if (rp == null) {
         throw new IllegalArgumentException();
      }
      final DataDefController ddController = this.reportDefController.findDataDefController();
      boolean removedAsResult = false;
      if (rp instanceof IFieldObject) {
         final IFieldObject field = (IFieldObject)rp;
         final String fieldFormulaName = field.getDataSourceName();
         final int nUse = this.reportDefController.getReportObjectController().countObjectsUsingField(fieldFormulaName);
         if (nUse == 0) {
            ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
         }
         final int index = ddController.getResultFieldController().indexOfFormula(fieldFormulaName);
         // Example: a field shown by two objects keeps its result field when one of them goes;
         // only with a count of 1 is the result field removed as well.
         if (index >= 0 && nUse == 1) {
            this.reportDefController.getReportObjectController().removeResultFieldAt(index);
            removedAsResult = true;
         }
      }
      else if (rp instanceof IBlobFieldObject) {
         final IBlobFieldObject field2 = (IBlobFieldObject)rp;
         final String fieldFormulaName = field2.getDataSourceName();
         final int nUse = this.reportDefController.getReportObjectController().countObjectsUsingField(fieldFormulaName);
         if (nUse == 0) {
            ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
         }
         final int index = ddController.getResultFieldController().indexOfFormula(fieldFormulaName);
         if (index >= 0 && nUse == 1) {
            this.reportDefController.getReportObjectController().removeResultFieldAt(index);
            removedAsResult = true;
         }
      }
      else if (rp instanceof ICrossTabObject) {
          // A crosstab's visibility is updated by name before its removal is recorded.
          CrossTabObjectHelper.setVisibilityByCrossTabName(rp.getName(), this, performanceHint);
      }
      if (!removedAsResult) {
         // Dependents are removed before the object's own position is looked up, since their
         // removal may shift it within the section.
         this.reportDefController.getReportObjectController().removeObjectWithDependents(rp);
         final Section[] sect = new Section[1];
         final int index = this.reportDefController.findMatchingObject(rp, sect);
         if (index == -1 || sect[0] == null) {
            ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
         }
         boolean subreportDataChanged = false;
         // Deleting is the insert action run backwards: a subreport through the subreport import
         // action, any other object through the plain insert action.
         ReportAction action;
         if (rp instanceof ISubreportObject) {
            action = new ImportSubreportBagAction();
         }
         else {
            action = new InsertObjectAction();
            // forward false makes the insert action remove the object described by its bag.
            action.forward = false;
         }
         action.setController(this.reportDefController);
         final PropertyBag bag = this.reportDefController.createPropertyBag(sect[0].getName(), rp.clone(true), index);
         if (rp instanceof ISubreportObject) {
            final ISubreportObject subreportObject = (ISubreportObject)rp;
            // A subreport's action runs against the subreport controller instead of the report
            // definition controller.
            action.setController(this.reportDefController.getSubreportController());
            // The request result decides what undo can restore: the raw bytes, a document
            // reference, or nothing, in which case the session is discarded.
            // The subreport data is kept (as bytes) only when the engine runs in this process.
            final boolean keepData = this.reportDefController.reportDocument.getMainReport().getReportAppServer().startsWith("inproc:");
            final Strings names = new Strings();
            final String subDocName = subreportObject.getSubreportName();
            names.add(subDocName);
            final PropertyBag inBag = new PropertyBag();
            inBag.putIntValue("Options", keepData ? 1 : 0);
            inBag.put("Names", names);
            final IXMLSerializable resultRc = this.reportDefController.sendRequest(323, 0, inBag).getResultObj();
            if (resultRc instanceof PropertyBag) {
               final PropertyBag srtbag1 = (PropertyBag)resultRc;
               final String byteArrayKey = "ByteArray";
               if (srtbag1.containsKey(byteArrayKey)) {
                  bag.put(byteArrayKey, srtbag1.get(byteArrayKey));
               }
               else {
                  final String subDocKey = "SubreportDocReference";
                  if (srtbag1.containsKey(subDocKey)) {
                     bag.put(subDocKey, srtbag1.get(subDocKey));
                  }
                  else if (this.reportDefController.getUndoManager().getOpenParentState() != OpenParentState.DISABLED) {
                     this.reportDefController.getUndoManager().discardFrom(null);
                  }
               }
               // Name and Document are stored only when the request returned a PropertyBag.
               bag.put("Name", subDocName);
               bag.put("Document", ((SubreportClientDocument)this.reportDefController.getSubreportClientDocument(subDocName)).getDocument());
            }
            subreportDataChanged = true;
         }
         action.setProperties(bag);
         this.reportDefController.recordAction(action, subreportDataChanged);
      }
   }

   /**
    * Undoes an insert bag: removes the object at the stored index, or the last object when the
    * index is out of range, matching insertGenericObject, which appends in that case. A removed
    * chart is also unregistered through CrossTabChartUtil.
    */
   void removeInsertedObjectFromBag(final PropertyBag bag) throws ReportSDKException {
      final String sectName = (String)bag.get("InsDelGeneric_HostName");
      final int ro_index = (int)bag.get("InsDelGeneric_Index");
      final ISection section = this.reportDefController.findSectionByName(sectName);
      final ReportObjects reportObjects = section.getReportObjects();
      final int count = reportObjects.size();
      int index = ro_index;
      if (index < 0 || index > count) {
         index = count - 1;
      }
      final IReportObject rp = reportObjects.getReportObject(index);
      reportObjects.remove(index);
      if (rp instanceof IChartObject) {
         final IChartObject cp = (IChartObject)rp;
         CrossTabChartUtil.removeCrossTabChart(cp, this.reportDefController);
      }
   }

   /**
    * Removes the linked field headings and the plain heading label of a field or blob field
    * object, each with undo support; the object itself stays. Other object types are ignored.
    */
   void removeObjectWithDependents(final IReportObject fieldObject) throws ReportSDKException {
      if (fieldObject instanceof IFieldObject || fieldObject instanceof IBlobFieldObject) {
         final ReportObjectController roController = this.reportDefController.getReportObjectController();
         final ReportObjects linkedHeadings = roController.findFieldHeadingObjects(fieldObject);
         for (int nHeadings = linkedHeadings.size(), i = 0; i < nHeadings; ++i) {
            final IReportObject heading = linkedHeadings.getReportObject(i);
            this.removeReportObject(heading, false);
         }
         final ITextObject labelText = this.findHeadingTextObject(fieldObject);
         if (labelText != null) {
            this.removeReportObject(labelText, false);
         }
      }
   }

   /**
    * Removes the result field at index together with what depends on it, then executes an
    * AddResultFieldAction whose bag holds the field, its list index, a clone of the field object,
    * its section and its position. The field object is located by formula through
    * findFieldObjectSection, and its headings and label go first. A summary field is also taken
    * out of group filters, record sorts and group sorts.
    */
   void removeResultFieldAt(final int index) throws ReportSDKException {
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final Fields resultFields = ddController.getDataDefinition().getResultFields();
      final IField field = resultFields.getField(index);
      final String fieldName = field.getFormulaForm();
      final Section[] sect = new Section[1];
      final int data_index = this.reportDefController.findFieldObjectSection(fieldName, sect);
      final ISection section = sect[0];
      final IReportObject rp = section.getReportObjects().getReportObject(data_index);
      this.removeObjectWithDependents(rp);
      if (field instanceof ISummaryField) {
         // Each removal can shift the filter items after it, so the search resumes from the index
         // removeFilterItemAndOperator returns when that is lower than the current one.
         for (int filterIndex = ddController.getGroupFilterController().findFieldIndex(FilterType.group, 0, field); filterIndex >= 0; filterIndex = ddController.getGroupFilterController().findFieldIndex(FilterType.group, filterIndex, field)) {
            final int filterIndex2 = ddController.getGroupFilterController().removeFilterItemAndOperator(FilterType.group, filterIndex, true);
            if (filterIndex2 != -1 && filterIndex2 < filterIndex) {
               filterIndex = filterIndex2;
            }
         }
         // Each removal shortens the sort list, so searching again from the same index finds the
         // next use of the field.
         for (int begin = ddController.getRecordSortController().indexOfField(0, field); begin >= 0; begin = ddController.getRecordSortController().indexOfField(begin, field)) {
            ddController.getRecordSortController().removeSortAt(begin);
         }
         // Each group found sorting on this field has its sort reset, and the search resumes at
         // that same group index.
         for (int begin = ddController.getGroupSortController().indexOfSortField(0, field); begin >= 0; begin = ddController.getGroupSortController().indexOfSortField(begin, field)) {
            ddController.getGroupSortController().resetSortOnGroup(begin);
         }
      }
      // The object's position is looked up again because removing its headings and label may have
      // shifted it within the section.
      final int secondIndex = this.reportDefController.findFieldObjectSection(fieldName, sect);
      final AddResultFieldAction action = new AddResultFieldAction();
      final PropertyBag bag = new PropertyBag();
      bag.put("InsDelGeneric_HostName", section.getName());
      bag.put("Field", field.clone(true));
      bag.put("FieldIndex", new Integer(index));
      bag.put("InsDelGeneric_Object", rp.clone(true));
      bag.put("InsDelGeneric_Index", new Integer(secondIndex));
      action.setController(this.reportDefController);
      action.setProperties(bag);
      this.reportDefController.executeAction(action);
   }

   /**
    * Applies a field removal bag: the object at the stored index leaves its section and the field
    * leaves the result list at FieldIndex, between REMOVING and REMOVED events. The stored object
    * is read but not used.
    */
   void removeFieldFromBag(final PropertyBag bag) throws ReportSDKException {
      final String sectName = (String)bag.get("InsDelGeneric_HostName");
      bag.get("InsDelGeneric_Object");
      final int ro_index = (int)bag.get("InsDelGeneric_Index");
      final IField field = (IField)bag.get("Field");
      final int index = (int)bag.get("FieldIndex");
      final ISection section = this.reportDefController.findSectionByName(sectName);
      final ReportObjects reportObjects = section.getReportObjects();
      reportObjects.remove(ro_index);
      final DataDefController ddController = this.reportDefController.findDataDefController();
      ddController.dispatchEvent(ControllerEventType.REMOVING, new DataDefControllerEvent(ddController, ActionKind.KIND_1, index, -1, field));
      ddController.getResultFieldController().removeAt(index);
      ddController.dispatchEvent(ControllerEventType.REMOVED, new DataDefControllerEvent(ddController, ActionKind.KIND_1, index, -1, field));
   }

   /**
    * Validates a new blob field object and, when its name is the empty string, names it after its
    * field. A null name is left for validateNewObject's default naming by kind.
    */
   private void initBlobFieldObject(final IBlobFieldObject fp) throws ReportSDKException {
      this.validateBlobFieldObject(fp);
      final String objectName = fp.getName();
      if (objectName != null && objectName.length() == 0) {
         final DataDefController dataDefController = this.reportDefController.findDataDefController();
         final String fieldName = fp.getDataSourceName();
         final IField field = dataDefController.findFieldByName(fieldName);
         fp.setName(this.reportDefController.createFieldName(field));
      }
   }

   /**
    * The data source must name a database field of blob value type, and the cropping must fit the
    * original picture size.
    */
   private void validateBlobFieldObject(final IBlobFieldObject fp) throws ReportSDKException {
      final String fieldName = fp.getDataSourceName();
      if (fieldName == null || fieldName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      final IField field = this.reportDefController.findDataDefController().findFieldByName(fieldName);
      if (field == null) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      if (field.getKind() != FieldKind.DBField) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }
      if (field.getType() != FieldValueType.blobField) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
      }
      this.validateGraphicCropping(fp);
   }

   /**
    * Points a group-name element at the group of the given section when the formula differs; a
    * section with no group, or an element that is not a group name, is left unchanged.
    */
   private void updateGroupNameElement(final IParagraphFieldElement groupNameElement, final ISection section) throws ReportSDKException {
      if (groupNameElement == null || section == null) {
         return;
      }
      final String dataSource = groupNameElement.getDataSource();
      if (FieldHelper.guessFieldTypeByFormulaForm(dataSource) == FieldKind.groupNameField) {
         final IGroup newGroup = this.reportDefController.getGroupForSection(section);
         if (newGroup != null) {
            final GroupNameField gnf = new GroupNameField();
            gnf.setGroup(newGroup);
            final String newFormula = gnf.getFormulaForm();
            if (!dataSource.equalsIgnoreCase(newFormula)) {
               groupNameElement.setDataSource(newFormula);
            }
         }
      }
   }

   /**
    * Rewrites a summary element in a text object to the summary fitting the section's group. A
    * summary the data definition does not list is parsed from its formula; one that cannot be
    * parsed is an error.
    */
   private void updateSummaryElement(final IParagraphFieldElement summaryElement, final ISection section) throws ReportSDKException {
      if (summaryElement == null || section == null) {
         return;
      }
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final String dataSource = summaryElement.getDataSource();
      if (FieldHelper.guessFieldTypeByFormulaForm(dataSource) == FieldKind.summaryField) {
         IField field = ddController.findFieldByName(dataSource);
         if (field == null) {
            field = this.reportDefController.findDataDefController().parseSummaryField(dataSource);
         }
         if (field == null) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }
         final ISummaryField newSummaryField = this.relocateSummaryField((ISummaryField)field, section);
         if (newSummaryField != null) {
            summaryElement.setDataSource(newSummaryField.getFormulaForm());
         }
      }
   }

   /**
    * Rewrites a summary field object's data source to the summary for the target section's group
    * and returns that summary, or null when the object is not a summary or already fits. A summary
    * formula unknown to the data definition is parsed, and the object takes the parsed type.
    */
   private ISummaryField updateSummaryFieldObject(final IFieldObject summaryObject, final ISection section) throws ReportSDKException {
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final String dataSource = summaryObject.getDataSourceName();
      if (FieldHelper.guessFieldTypeByFormulaForm(dataSource) == FieldKind.summaryField) {
         IField field = ddController.findFieldByName(dataSource);
         if (field == null) {
            field = this.reportDefController.findDataDefController().parseSummaryField(dataSource);
            if (field != null) {
               summaryObject.setFieldValueType(field.getType());
            }
         }
         if (field == null) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }
         final ISummaryField newSummaryField = this.relocateSummaryField((ISummaryField)field, section);
         if (newSummaryField != null) {
            summaryObject.setDataSourceName(newSummaryField.getFormulaForm());
            return newSummaryField;
         }
      }
      return null;
   }

   /**
    * Returns a copy of the summary moved to the group of the target section, or null when it
    * already fits; the original is left unchanged. Section ordinals map to groups as follows:
    * ordinal 0 means no group and ordinal n means group n - 1, so a summary on group index 1 fits
    * ordinal 2. Example: that summary moved to ordinal 0 loses its group, and moved to ordinal 3
    * takes group index 2.
    */
   private ISummaryField relocateSummaryField(final ISummaryField originalSummary, final ISection targetSection) throws ReportSDKException {
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final IDataDefinition ddDef = ddController.getDataDefinition();
      final IGroup currGroup = originalSummary.getGroup();
      final Groups groups = ddDef.getGroups();
      int groupNumber = -1;
      if (currGroup != null) {
         // A summary with no group has group number -1 and therefore fits ordinal 0.
         groupNumber = groups.findIndexOf(currGroup);
      }
      ISummaryField workingSummary = null;
      final int targetSectionIndex = this.reportDefController.getReportSectionController().getSectionOrdinal(targetSection);
      if (targetSectionIndex != groupNumber + 1) {
         workingSummary = (ISummaryField)originalSummary.clone(true);
         if (targetSectionIndex == 0) {
            workingSummary.setGroup(null);
         }
         else {
            workingSummary.setGroup(groups.getGroup(targetSectionIndex - 1));
         }
         // For a percentage summary the second group moves one level out: ordinal 1 or less clears
         // it; ordinal 3 gives 2, so when the current second group's index is at least 2 it
         // becomes group index 1, otherwise it stays.
         if (workingSummary.isPercentageSummary() && workingSummary.getSecondGroupForPercentage() != null) {
            final int secondTargetSectionIndex = targetSectionIndex - 1;
            if (secondTargetSectionIndex <= 0) {
               workingSummary.setSecondGroupForPercentage(null);
            }
            else {
               final int secondGroupNumber = groups.findIndexOf(workingSummary.getSecondGroupForPercentage());
               if (secondTargetSectionIndex <= secondGroupNumber) {
                  workingSummary.setSecondGroupForPercentage(groups.getGroup(secondTargetSectionIndex - 1));
               }
            }
         }
         // Summarizing across a hierarchy is kept only while the new group exists and is sorted
         // hierarchically.
         if (workingSummary.isSummarizedAcrossHierarchy()) {
            if (workingSummary.getGroup() == null || !workingSummary.getGroup().getOptions().isSortedHierarchically()) {
               workingSummary.setSummarizedAcrossHierarchy(false);
            }
         }
      }
      return workingSummary;
   }

   /**
    * Accepts sizes above 0 up to 1638; NaN and infinities fail. Example: 0 and 1639 fail, 0.5 and
    * 1638 pass.
    */
   private boolean isValidFontSize(final float fontSize) {
      return !(fontSize <= 0.0f) && !Float.isNaN(fontSize) && !Float.isInfinite(fontSize) && fontSize <= 1638.0f;
   }

   /**
    * Context-free checks of a field object: a non-empty data source of a known kind, a valid font
    * size, for data-field kinds a field that resolves (summaries may be parsed) to the same kind,
    * for group names a group on the named field, and the numeric format limits. The object is not
    * changed except by validateFieldFormat's rounding adjustment.
    */
   private void validateFieldObject(final IFieldObject fp) throws ReportSDKException {
      final String fieldName = fp.getDataSourceName();
      if (fieldName == null || fieldName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      final FieldKind kind = FieldHelper.guessFieldTypeByFormulaForm(fieldName);
      if (kind == FieldKind.unknownField) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }
      if (fp.getFontColor() != null) {
         final float fontSize = fp.getFontColor().getIFont().getSize();
         if (!this.isValidFontSize(fontSize)) {
            final Object[] fontMsgArgs = { String.valueOf(fontSize) };
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, fontMsgArgs));
         }
      }
      final DataDefController ddController = this.reportDefController.findDataDefController();
      IField field = null;
      if (isDataFieldKind(kind)) {
         field = ddController.findFieldByName(fieldName);
         if (field == null && kind == FieldKind.summaryField) {
            field = this.reportDefController.findDataDefController().parseSummaryField(fieldName);
         }
         if (field == null) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }
         // The listed field's kind must equal the kind guessed from the formula, so a formula that
         // looks like one kind but names another is refused.
         if (getFieldKind(field) != kind) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
         }
      }
      else if (kind == FieldKind.groupNameField) {
         this.validateGroupNameField(fieldName);
      }
      this.validateFieldFormat(fp);
   }

   /**
    * Runs validateFieldObject, then fits the object to its target section. Data fields must
    * resolve and match in kind and value type, and a summary may not go into a page header, page
    * footer or detail section. Group names must match the section's group, and special fields take
    * their value type from SpecialFieldHelper. An unnamed object then gets a name from its field
    * or kind.
    */
   private void initFieldObject(final ISection section, final IFieldObject fp) throws ReportSDKException {
      this.validateFieldObject(fp);
      final String fieldName = fp.getDataSourceName();
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final FieldKind kind = FieldHelper.guessFieldTypeByFormulaForm(fieldName);
      IField field = null;
      if (isDataFieldKind(kind)) {
         field = ddController.findFieldByName(fieldName);
         if (field == null && kind == FieldKind.summaryField) {
            field = this.reportDefController.findDataDefController().parseSummaryField(fieldName);
            if (field != null) {
               fp.setFieldValueType(field.getType(), this.locale);
            }
         }
         if (field == null) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }
         if (getFieldKind(field) != kind) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
         }
         // An unknown value type on the object is filled in from the field; any other incompatible
         // type is an error.
         if (!FieldHelper.isValueTypeCompatible(fp.getFieldValueType(), field.getType())) {
            if (fp.getFieldValueType() == FieldValueType.unknownField) {
               fp.setFieldValueType(field.getType());
            }
            else {
               ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
            }
         }
         if (kind == FieldKind.summaryField && (section.getKind() == AreaSectionKind.pageHeader || section.getKind() == AreaSectionKind.pageFooter || section.getKind() == AreaSectionKind.detail)) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_AddSummaryFieldObjectFailed", this.locale));
         }
      }
      else if (kind == FieldKind.groupNameField) {
         this.validateGroupNameFieldForSection(section, fieldName);
      }
      else if (kind == FieldKind.specialField) {
         final FieldValueType specialFieldValueType = SpecialFieldHelper.getFieldValueType(fieldName);
         fp.setFieldValueType(specialFieldValueType);
      }
      // Group-name objects get a unique name built on "GroupNameField"; objects with a resolved
      // field are named after it; the rest get a default name for their kind.
      if (fp.getName() == null || fp.getName().length() == 0) {
         if (kind == FieldKind.groupNameField) {
            fp.setName(this.reportDefController.createUniqueName("GroupNameField"));
         }
         else if (field != null) {
            fp.setName(this.reportDefController.createFieldName(field));
         }
         else {
            fp.setName(this.reportDefController.createObjectName(ReportObjectKind.field));
         }
      }
   }

   /**
    * The field named inside the group-name formula must be the condition field of some group;
    * indexOfGroup searches from group 0.
    */
   private void validateGroupNameField(final String fieldName) throws ReportSDKException {
      final String dbFieldName = GroupNameHelper.getFieldNameFromGroupName(fieldName);
      final GroupController groupController = this.reportDefController.findDataDefController().getGroupController();
      final int groupIndex = groupController.indexOfGroup(0, dbFieldName);
      if (groupIndex < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
   }

   /**
    * A group-name field fits a section only when the section has a group whose condition field
    * formula equals the field in the name, ignoring case. For a date-time condition field the
    * name's condition part must also equal the formula of the group's date condition; an empty
    * condition part fails.
    */
   private void validateGroupNameFieldForSection(final ISection section, final String fieldName) throws ReportSDKException {
      final String conditionInfo = GroupNameHelper.getConditionInfoFromGroupName(fieldName);
      final String dbFieldName = GroupNameHelper.getFieldNameFromGroupName(fieldName);
      this.validateGroupNameField(fieldName);
      final IGroup group = this.reportDefController.getGroupForSection(section);
      if (group == null) {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
      }
      final IField conditionField = group.getConditionField();
      if (!dbFieldName.equalsIgnoreCase(conditionField.getFormulaForm())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
      }
      if (FieldHelper.isDateTimeType(conditionField.getType()) && (conditionInfo == null || conditionInfo.length() == 0 || !conditionInfo.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)group.getOptions()).getDateCondition())))) {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
      }
   }

   /**
    * Validates a new object before add places it, and gives it a default name for its kind when it
    * still has none. A given name must be valid and unused, and no coordinate or size may be
    * negative. Field objects are initialized for the section, blob field objects named, and lines
    * and boxes checked against the target section. The kind whose case throws
    * Error_SubreportObjectCannotBeAdded and any kind without a case are refused.
    */
   void validateNewObject(final ISection section, final IReportObject rp) throws ReportSDKException {
      final ReportObjectKind kind = rp.getKind();
      final String objectName = rp.getName();
      if (objectName != null && objectName.length() > 0) {
         this.reportDefController.validateName(objectName, ReportSDKError.invalidReportObjectName);
         if (this.reportDefController.isObjectExist(objectName)) {
            ReportDefControllerException.throwReportDefControllerException(-2147213281, SDKResourceManager.getString("Error_ObjectAlreadyExists", this.locale));
         }
      }
      if (rp.getTop() < 0 || rp.getLeft() < 0 || rp.getHeight() < 0 || rp.getWidth() < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }
      this.validateHyperlink(rp);
      switch (kind.value()) {
         case 1: {
            this.initFieldObject(section, (IFieldObject)rp);
            break;
         }
         case 12: {
            // No break: field headings also go through the text object checks of the next case.
            this.validateFieldHeading((IFieldHeadingObject)rp);
         }
         case 2: {
            this.validateTextObject((ITextObject)rp);
            break;
         }
         case 3: {
            this.validateLineObjectInSection((ILineObject)rp, section.getName());
            break;
         }
         case 4: {
            this.validateBoxObjectInSection((IBoxObject)rp, section.getName());
            break;
         }
         case 5: {
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_SubreportObjectCannotBeAdded", this.locale));
            break;
         }
         case 6: {
            this.validatePictureObject((IPictureObject)rp);
            break;
         }
         case 7: {
            this.validateChartForAdd(section, (ChartObject)rp);
            break;
         }
         case 8: {
            this.validateCrossTabForAdd(section, (ICrossTabObject)rp);
            break;
         }
         case 9: {
            this.initBlobFieldObject((IBlobFieldObject)rp);
            break;
         }
         default: {
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded", this.locale));
            break;
         }
      }
      if (rp.getName() == null || rp.getName().length() == 0) {
         rp.setName(this.reportDefController.createObjectName(kind));
      }
   }

   /**
    * Validates a chart change and repairs what the change left dangling in newChart. The chart
    * type may only change into detail. For detail charts, groups sorted on a summary that is gone
    * are re-sorted. When groups or series changed, percentage summaries lose a second group the
    * chart no longer supports. validateChart then checks the result, and may rewrap plain data
    * fields into summaries.
    */
   private void validateChartModify(final ChartObject oldChart, final ChartObject newChart) throws ReportSDKException {
      final ChartDefinition oldChartDefinition = oldChart.getChartDefinition();
      final ChartDefinition newChartDefinition = newChart.getChartDefinition();
      if (oldChartDefinition.getChartType() != newChartDefinition.getChartType() && newChartDefinition.getChartType() != ChartType.detail) {
         ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidTypeForModify", this.locale));
      }
      if (newChartDefinition.getChartType() == ChartType.detail) {
         final Fields oldFields = oldChartDefinition.getDataFields();
         final Fields newFields = newChartDefinition.getDataFields();
         // Group sorts are only checked when the data fields lost entries or are not the same
         // content as before.
         if (newFields.size() < oldFields.size() || !newFields.hasContent(oldFields)) {
            final Groups groups = new Groups();
            groups.addAll(newChartDefinition.getGroups());
            groups.addAll(newChartDefinition.getSeries());
            for (int g = 0; g < groups.size(); ++g) {
               final IGroup group = groups.getGroup(g);
               if (!this.validateGroups(group, newFields)) {
                  final ISummaryFieldBase oldSort = (ISummaryFieldBase)group.getSort().getSortField();
                  final int position = oldFields.findIndexOf(oldSort);
                  boolean found = false;
                  // A group sorted on a missing summary takes the new field at the same position
                  // if it summarizes the same field; otherwise the group is sorted ascending on
                  // its own condition field.
                  if (position >= 0 && position < newFields.size()) {
                     final IField oldFp = newFields.getField(position);
                     if (oldFp instanceof ISummaryFieldBase && oldSort.getSummarizedField().getFormulaForm().equalsIgnoreCase(((ISummaryFieldBase)oldFp).getSummarizedField().getFormulaForm())) {
                        group.getSort().setSortField(oldFp);
                        found = true;
                     }
                  }
                  if (!found) {
                     final ISort newsort = new Sort();
                     newsort.setSortField(group.getConditionField());
                     newsort.setDirection(SortDirection.ascendingOrder);
                     group.setSort(newsort);
                  }
               }
            }
         }
      }
      // When groups or series changed, a percentage summary whose second group is no longer among
      // the chart's groups, or whose chart has no series, loses its second group.
      if (!newChartDefinition.getGroups().hasContent(oldChartDefinition.getGroups()) || !newChartDefinition.getSeries().hasContent(oldChartDefinition.getSeries())) {
         final Fields flds = newChartDefinition.getDataFields();
         for (int i = 0; i < flds.size(); ++i) {
            if (flds.get(i) instanceof SummaryField) {
               final SummaryField sump = (SummaryField)flds.get(i);
               if (sump.getSecondGroupForPercentage() != null && (!this.validateGroup(newChartDefinition, sump.getSecondGroupForPercentage()) || newChartDefinition.getSeries().size() == 0)) {
                  // Cleared on a copy: the data field may be the report's listed (live) summary,
                  // whose change here would go out as a user edit of that summary.
                  final SummaryField cleared = (SummaryField)sump.clone(true);
                  cleared.setSecondGroupForPercentage(null);
                  flds.set(i, cleared);
               }
            }
         }
      }
      this.validateChart(newChart);
   }

   /**
    * True for no group, or when hasContent matches the group against one of the chart's groups;
    * the series are not searched.
    */
   private boolean validateGroup(final IChartDefinition chartDefinition, final IGroup group) {
      assert chartDefinition != null;
      if (group == null) {
         return true;
      }
      for (int i = 0; i < chartDefinition.getGroups().size(); ++i) {
         if (group.hasContent(chartDefinition.getGroups().getGroup(i))) {
            return true;
         }
      }
      return false;
   }

   /**
    * A group passes unless it sorts on a summary that none of the given fields matches by
    * FieldHelper.isSameSummary. A null group passes.
    */
   boolean validateGroups(final IGroup g, final Fields fields) {
      if (g == null) {
         return true;
      }
      final ISort sortp = g.getSort();
      if (sortp.getSortField() instanceof ISummaryFieldBase) {
         final ISummaryFieldBase oldSort = (ISummaryFieldBase)sortp.getSortField();
         for (int i = 0; i < fields.size(); ++i) {
            final IField oldFp = fields.getField(i);
            if (oldFp instanceof ISummaryFieldBase && FieldHelper.isSameSummary(oldSort, (ISummaryFieldBase)oldFp)) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   /**
    * A null font color passes; otherwise its font size must pass isValidFontSize.
    */
   private void validateFontColor(final IFontColor fColor) throws ReportSDKException {
      if (fColor != null) {
         final float fontSize = fColor.getIFont().getSize();
         if (!this.isValidFontSize(fontSize)) {
            final Object[] fontMsgArgs = { String.valueOf(fontSize) };
            ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, fontMsgArgs));
         }
      }
   }

   /**
    * Checks a chart's fonts and, for group type value 0, its groups, series and data fields. Plain
    * data fields are replaced in the definition by summaries of them, so the chart can be changed
    * by this check.
    */
   private void validateChart(final ChartObject cop) throws ReportSDKException {
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final ChartDefinition chartDefinition = cop.getChartDefinition();
      if (cop.getChartStyle() != null && cop.getChartStyle().getTextOptions() != null) {
         final IChartTextOptions textOptions = cop.getChartStyle().getTextOptions();
         this.validateFontColor(textOptions.getDataLabelFont());
         this.validateFontColor(textOptions.getDataTitleFont());
         this.validateFontColor(textOptions.getFootnoteFont());
         this.validateFontColor(textOptions.getGroupLabelFont());
         this.validateFontColor(textOptions.getGroupTitleFont());
         this.validateFontColor(textOptions.getLegendFont());
         this.validateFontColor(textOptions.getSeriesTitleFont());
         this.validateFontColor(textOptions.getSubtitleFont());
         this.validateFontColor(textOptions.getTitleFont());
      }
      // Data fields are only checked for group type value 0; any other group type passes once the
      // font checks are done.
      switch (chartDefinition.getGroupType().value()) {
         case 0: {
            final Fields dtFields = chartDefinition.getDataFields();
            final int nField = dtFields.size();
            // The chart's type decides which branch validateGroup takes: true for chart type value
            // 0, false otherwise.
            final boolean isGroupChart = chartDefinition.getChartType().value() == 0;
            this.validateGroups(chartDefinition.getGroups(), isGroupChart, dtFields);
            this.validateGroups(chartDefinition.getSeries(), isGroupChart, dtFields);
            for (int i = 0; i < nField; ++i) {
               IField fp = dtFields.getField(i);
               if (fp == null) {
                  ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidChartDataFields", this.locale));
               }
               // A plain data field is wrapped into a summary before the checks: a numeric field
               // becomes a sum, anything else a count. Example: a string field becomes a count
               // summary. Formula fields and summary bases are kept as they are.
               if (!(fp instanceof ISummaryFieldBase) && !(fp instanceof IFormulaField)) {
                  final SummaryField sumField = new SummaryField();
                  sumField.setSummarizedField(fp);
                  sumField.setOperation(FieldHelper.isNumericType(fp.getType()) ? SummaryOperation.sum : SummaryOperation.count);
                  dtFields.set(i, sumField);
                  fp = sumField;
               }
               if (fp instanceof ISummaryField) {
                  final ISummaryField sumField = (ISummaryField)fp;
                  final IField matchingSummarizedField = ddController.findMatchingField(sumField.getSummarizedField());
                  if (matchingSummarizedField == null) {
                     ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidSummaryFieldSummarizedField", this.locale));
                  }
                  final IField matchingSecondarySummarizedField = sumField.getSecondarySummarizedField();
                  final IField secmatchingSummarizedField = ddController.findMatchingField(matchingSecondarySummarizedField);
                  // A secondary summarized field that is set must resolve; an unset one passes.
                  if (secmatchingSummarizedField == null && matchingSecondarySummarizedField != null) {
                     ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidSecondarySummarizedField", this.locale));
                  }
                  if (sumField.isPercentageSummary()) {
                     final IGroup secondGroupForPercentage = sumField.getSecondGroupForPercentage();
                     if (!this.validateGroup(chartDefinition, secondGroupForPercentage)) {
                        ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_SecondGroupForPercentageDoesNotExistInChart", this.locale));
                     }
                     if (secondGroupForPercentage != null && chartDefinition.getSeries().size() == 0) {
                        ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_SecondGroupForPercentageInChartWithoutSeries", this.locale));
                     }
                  }
               }
               else if (ddController.findMatchingField(fp) == null) {
                  ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidChartDataFields", this.locale));
               }
               // Each data field must be numeric unless it is a summary with a counting operation.
               if (!FieldHelper.isNumericType(fp.getType()) && (!(fp instanceof ISummaryField) || !FieldHelper.hasCountingOperation((ISummaryField)fp))) {
                  ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_NonNumericChartDataFields", this.locale));
               }
            }
            break;
         }
         default: {
            break;
         }
      }
   }

   /**
    * Only detail type charts can be added, and never in a section isPageOrDetailSection covers;
    * the chart's content is checked first, so content errors are reported before placement errors.
    */
   private void validateChartForAdd(final ISection section, final ChartObject cop) throws ReportSDKException {
      this.validateChart(cop);
      if (this.isPageOrDetailSection(section.getKind())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidSection", this.locale));
      }
      if (cop.getChartDefinition().getChartType() != ChartType.detail) {
         ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidTypeForAdd", this.locale));
      }
   }

   /**
    * Gives the first group index 0, the first series index 1 and each percentage summary's second
    * group index 0, the layout a detail chart uses; only the first group and first series are
    * touched.
    */
   private void normalizeDetailChartGroups(final ChartDefinition chartDefinition) throws ReportSDKException {
      assert chartDefinition != null;
      assert chartDefinition.getChartType() == ChartType.detail;
      if (chartDefinition.getGroups().size() > 0) {
         ((Group)chartDefinition.getGroups().getGroup(0)).setGroupIndex(0);
      }
      if (chartDefinition.getSeries().size() > 0) {
         ((Group)chartDefinition.getSeries().getGroup(0)).setGroupIndex(1);
      }
      final Fields dtFields = chartDefinition.getDataFields();
      for (int i = 0; i < dtFields.size(); ++i) {
         if (dtFields.get(i) instanceof ISummaryField) {
            final IGroup secondGroupForPercentage = ((ISummaryField)dtFields.get(i)).getSecondGroupForPercentage();
            if (secondGroupForPercentage != null) {
               ((Group)secondGroupForPercentage).setGroupIndex(0);
            }
         }
      }
   }

   /**
    * Checks every group in the list against the fields, reporting errors as an invalid chart
    * object with the chart condition field message.
    */
   void validateGroups(final Groups groups, final boolean isNew, final Fields fields) throws ReportSDKException {
      for (int i = 0, nGroup = groups.size(); i < nGroup; ++i) {
         this.validateGroup(groups.getGroup(i), isNew, fields, ReportSDKError.invalidChartObject, "Error_InvalidChartConditionFields");
      }
   }

   /**
    * Collects the problems of one group before throwing once with the given error category and
    * message. With isNew the group and its sort must match existing ones in the data definition.
    * Otherwise the condition field must resolve and be groupable, the sort must pass the group
    * controller, which throws on its own, and a summary sort must be among the fields.
    */
   void validateGroup(final IGroup g, final boolean isNew, final Fields fields, final ReportSDKError errCategory, final String messageID) throws ReportSDKException {
      final DataDefController ddController = this.reportDefController.findDataDefController();
      final GroupController groupController = ddController.getGroupController();
      boolean hasError = false;
      final IGroup crossTabGrp = g;
      if (isNew) {
         if (ddController.findMatchingGroup(crossTabGrp) == null) {
            hasError = true;
         }
      }
      else {
         final IField conditionField = crossTabGrp.getConditionField();
         if (ddController.findMatchingField(conditionField) == null || !FieldHelper.canGroupOn(conditionField)) {
            hasError = true;
         }
      }
      final ISort s = g.getSort();
      if (isNew) {
         if (ddController.findMatchingSort(s, true) == null) {
            hasError = true;
         }
      }
      else {
         groupController.validateGroupSort(crossTabGrp, true);
         if (!this.validateGroups(g, fields)) {
            hasError = true;
         }
      }
      if (hasError) {
         ReportDefControllerException.throwReportDefControllerException(errCategory.value(), SDKResourceManager.getString(messageID, this.locale));
      }
   }

   /**
    * Common checks for lines and boxes: the end section must exist, the line thickness, right and
    * bottom may not be negative, and every border side must use an accepted line style.
    */
   private void validateDrawingObject(final IDrawingObject dp) throws ReportSDKException {
      this.requireSection(dp.getEndSectionName());
      if (dp.getLineThickness() < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }
      if (dp.getRight() < 0 || dp.getBottom() < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }
      final IBorder border = dp.getBorder();
      this.validateLineStyle(border.getLeftLineStyle());
      this.validateLineStyle(border.getRightLineStyle());
      this.validateLineStyle(border.getTopLineStyle());
      this.validateLineStyle(border.getBottomLineStyle());
      final LineStyle style = dp.getLineStyle();
      // Dashed and dotted lines are forced to thickness 0.
      if (style == LineStyle.dashedLine || style == LineStyle.dottedLine) {
         dp.setLineThickness(0);
      }
   }

   /**
    * Height of a drawing that may span sections. Within one section it is bottom minus top.
    * Otherwise it is the rest of the start section below the top, plus the full height of every
    * section in between, plus the bottom in the end section. Example: start section 500 high with
    * top 300 gives 200, a 400-high section between makes 600, and bottom 100 in the end section
    * gives 700. -1 comes back when the end section is not found after the start.
    */
   private int computeDrawingHeight(final IDrawingObject dp) throws ReportSDKException {
      final ReportDefinition report = this.reportDefController.getReportDefinition();
      final ISection startSection = report.findSectionByName(dp.getSectionName());
      final ISection endSection = report.findSectionByName(dp.getEndSectionName());
      if (startSection.getName().equalsIgnoreCase(endSection.getName())) {
         return dp.getBottom() - dp.getTop();
      }
      int result = 0;
      boolean startCount = false;
      final Areas areas = report.getAreas();
      for (int nAreas = areas.size(), i = 0; i < nAreas; ++i) {
         final IArea area = areas.getArea(i);
         // The scan begins at the first area whose kind equals the start section's kind and then
         // keeps counting through all later areas.
         if (startCount || area.getKind() == startSection.getKind()) {
            final Sections sections = area.getSections();
            for (int nSections = sections.size(), j = 0; j < nSections; ++j) {
               final ISection section = sections.getSection(j);
               if (!startCount) {
                  if (section.getName().equalsIgnoreCase(startSection.getName())) {
                     startCount = true;
                     result = section.getHeight() - dp.getTop();
                  }
               }
               else {
                  if (section.getName().equalsIgnoreCase(endSection.getName())) {
                     return result + dp.getBottom();
                  }
                  result += section.getHeight();
               }
            }
         }
      }
      return -1;
   }

   /**
    * Recomputes a drawing's height across its sections and its width as right minus left, setting
    * each only when it differs.
    */
   void resizeDrawingObject(final String objectName) throws ReportSDKException {
      final IDrawingObject dp = (IDrawingObject)this.reportDefController.findObjectByName(objectName);
      final int newHeight = this.computeDrawingHeight(dp);
      final int newWidth = dp.getRight() - dp.getLeft();
      new DoWithoutController(dp) {
         @Override
         protected void main() throws ReportSDKException {
            if (dp.getHeight() != newHeight) {
               dp.setHeight(newHeight);
            }
            if (dp.getWidth() != newWidth) {
               dp.setWidth(newWidth);
            }
         }
      }.run();
   }

   /**
    * Within one section the bottom may not lie above the top; across sections any values pass
    * here.
    */
   private void validateDrawingEndSection(final IDrawingObject dp, final String startSectionName) throws ReportSDKException {
      if (startSectionName.equalsIgnoreCase(dp.getEndSectionName()) && dp.getBottom() < dp.getTop()) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidTopBottom", this.locale));
      }
   }

   /**
    * Only line style values 0, 1, 3 and 4 are accepted; every other value is refused.
    */
   private void validateLineStyle(final LineStyle style) throws ReportSDKException {
      switch (style.value()) {
         case 0:
         case 1:
         case 3:
         case 4: {
            break;
         }
         default: {
            ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidLineStyle", this.locale));
            break;
         }
      }
   }

   /**
    * A line must be horizontal or vertical, and a horizontal line must end in its start section.
    */
   private void validateLineObject(final ILineObject lp) throws ReportSDKException {
      this.validateDrawingObject(lp);
      final boolean sameX = lp.getLeft() == lp.getRight();
      final boolean sameY = lp.getTop() == lp.getBottom();
      if (!sameX && !sameY) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidCoordinates", this.locale));
      }
      if (sameY && !lp.getSectionName().equals(lp.getEndSectionName())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_HorizontalEndSection", this.locale));
      }
      final IBorder border = lp.getBorder();
      final LineStyle style = lp.getLineStyle();
      // A line is drawn through its border: top and left carry its style, right and bottom none.
      border.setTopLineStyle(style);
      border.setLeftLineStyle(style);
      border.setRightLineStyle(LineStyle.noLine);
      border.setBottomLineStyle(LineStyle.noLine);
   }

   private void validateLineObjectInSection(final ILineObject lp, final String sectionName) throws ReportSDKException {
      this.validateLineObject(lp);
      this.validateDrawingEndSection(lp, sectionName);
   }

   private void validateBoxObject(final IBoxObject bp) throws ReportSDKException {
      this.validateDrawingObject(bp);
   }

   private void validateBoxObjectInSection(final IBoxObject bp, final String sectionName) throws ReportSDKException {
      this.validateBoxObject(bp);
      this.validateDrawingEndSection(bp, sectionName);
   }

   /**
    * Decimal places must be 0 to 10, and the rounding value is raised to at least 11 minus the
    * decimal places. Example: 2 places give 9, so a rounding value of 5 becomes 9 while 10 stays.
    * A field with no numeric format passes.
    */
   private void validateFieldFormat(final IFieldObject fo) throws ReportSDKException {
      final INumericFieldFormat format = fo.getFieldFormat().getNumericFormat();
      if (format != null) {
         final int dp = format.getNDecimalPlaces();
         if (dp < 0 || dp > 10) {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidDecimalPlaces", this.locale));
         }
         final int newEnum = 11 - format.getNDecimalPlaces();
         if (format.getRoundingFormat().value() < newEnum) {
            format.setRoundingFormat(RoundingType.from_int(newEnum));
         }
      }
   }

   /**
    * The heading's linked object must exist and be a field or blob field object.
    */
   private void validateFieldHeading(final IFieldHeadingObject fp) throws ReportSDKException {
      final String fieldObjectName = fp.getFieldObjectName();
      final IReportObject fieldObject = this.reportDefController.findObjectByName(fieldObjectName);
      if (fieldObject == null) {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }
      if (!(fieldObject instanceof IFieldObject) && !(fieldObject instanceof IBlobFieldObject)) {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }
   }

   /**
    * A heading's linked field object may not change; the name is compared exactly, case included.
    */
   private void validateFieldHeadingChange(final IFieldHeadingObject fp1, final IFieldHeadingObject fp2) throws ReportSDKException {
      this.validateFieldHeading(fp2);
      final String fieldObjectName = fp2.getFieldObjectName();
      if (fp1 != null && !fieldObjectName.equals(fp1.getFieldObjectName())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_FieldHeadingFieldObjectName", this.locale));
      }
   }

   /**
    * Cropping must leave at least 10 units of the original size on each axis. Example: width 100
    * allows up to 90, so left 50 with right 50 (sum 100) is refused and left 40 with right 50
    * passes. When the size is 10 or less the limit is 0, so any positive crop fails. An axis with
    * size 0 or less is not checked.
    */
   private void validateGraphicCropping(final IGraphicObject fp) throws ReportSDKException {
      final IPictureFormat format = fp.getPictureFormat();
      final int minDelta = 10;
      final int width = fp.getOriginalWidth();
      final int height = fp.getOriginalHeight();
      if (width > 0) {
         final int left = format.getLeftCropping();
         final int right = format.getRightCropping();
         final int maxCrop = (width - minDelta > 0) ? (width - minDelta) : 0;
         if ((left > 0 && left > maxCrop) || (right > 0 && right > maxCrop) || left + right > maxCrop) {
            ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidCropValue", this.locale));
         }
      }
      if (height > 0) {
         final int top = format.getTopCropping();
         final int bottom = format.getBottomCropping();
         final int maxCrop = (height - minDelta > 0) ? (height - minDelta) : 0;
         if ((top > 0 && top > maxCrop) || (bottom > 0 && bottom > maxCrop) || top + bottom > maxCrop) {
            ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidCropValue", this.locale));
         }
      }
   }

   /**
    * A blob field object keeps its data source and original picture size; only the cropping is
    * rechecked.
    */
   void validateBlobFieldChange(final IBlobFieldObject fp1, final IBlobFieldObject fp2) throws ReportSDKException {
      final String blobField = fp2.getDataSourceName();
      if (blobField == null || blobField.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      if (!blobField.equalsIgnoreCase(fp1.getDataSourceName())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSourceChanging", this.locale));
      }
      if (fp2.getOriginalWidth() != fp1.getOriginalWidth() || fp2.getOriginalHeight() != fp1.getOriginalHeight()) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_ChangingPictureSize", this.locale));
      }
      this.validateGraphicCropping(fp2);
   }

   /**
    * The new data source must be non-empty and of the same guessed kind as the old; whether the
    * field exists is checked by modifyFieldObject.
    */
   private void validateFieldObjectChange(final IFieldObject fp1, final IFieldObject fp2) throws ReportSDKException {
      final String newSourceName = fp2.getDataSourceName();
      if (newSourceName == null || newSourceName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      if (FieldHelper.guessFieldTypeByFormulaForm(newSourceName) != FieldHelper.guessFieldTypeByFormulaForm(fp1.getDataSourceName())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }
      this.validateFieldFormat(fp2);
   }

   /**
    * Throws when the object is not found in any section of the report.
    */
   void requireObjectInReport(final IReportObject rp) throws ReportSDKException {
      final ISection[] section = new ISection[1];
      final int nSection = this.reportDefController.findMatchingObject(rp, section);
      if (nSection == -1) {
         ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }
   }

   /**
    * Validates a change from rp1 to rp2: rp1 must be in the report, the kind may not change, rp2
    * needs a name, and a changed name must be valid and unused. No coordinate or size may be
    * negative and the hyperlink must fit the kind. Then the kind's own change rules apply; a kind
    * without a case is refused.
    */
   private void validateObjectChange(final IReportObject rp1, final IReportObject rp2) throws ReportSDKException {
      this.requireObjectInReport(rp1);
      final ReportObjectKind kind1 = rp1.getKind();
      final ReportObjectKind kind2 = rp2.getKind();
      if (kind1 != kind2) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_ReportObjectTypeChanging", this.locale));
      }
      final String newName = rp2.getName();
      final String oldName = rp1.getName();
      if (null == newName || newName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }
      // A name is checked for validity and duplicates only when it changes; a change of case alone
      // is not a new name.
      if (!newName.equalsIgnoreCase(oldName)) {
         this.reportDefController.validateName(newName, ReportSDKError.invalidReportObjectName);
         if (this.reportDefController.isObjectExist(newName)) {
            final Object[] args = { newName };
            ReportDefControllerException.throwReportDefControllerException(-2147213297, SDKResourceManager.getStringWithParams("Error_ObjectNameDuplicate", this.locale, args));
         }
      }
      if (rp2.getTop() < 0 || rp2.getLeft() < 0 || rp2.getHeight() < 0 || rp2.getWidth() < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }
      this.validateHyperlink(rp2);
      switch (kind1.value()) {
         case 1: {
            this.validateFieldObjectChange((IFieldObject)rp1, (IFieldObject)rp2);
            break;
         }
         case 12: {
            // No break: field headings also go through the text object change checks of the next
            // case.
            this.validateFieldHeadingChange((IFieldHeadingObject)rp1, (IFieldHeadingObject)rp2);
         }
         case 2: {
            this.validateTextObjectChange((ITextObject)rp1, (ITextObject)rp2);
            break;
         }
         case 3: {
            // Lines and boxes are checked against their own section name, as a change here does
            // not move them.
            this.validateLineObjectInSection((ILineObject)rp2, rp2.getSectionName());
            break;
         }
         case 4: {
            this.validateBoxObjectInSection((IBoxObject)rp2, rp2.getSectionName());
            break;
         }
         case 5: {
            break;
         }
         case 6: {
            this.validatePictureChange((IPictureObject)rp2, (IPictureObject)rp1);
            break;
         }
         case 7: {
            this.validateChartModify((ChartObject)rp1, (ChartObject)rp2);
            break;
         }
         case 8: {
            this.validateCrossTabChange((ICrossTabObject)rp1, (ICrossTabObject)rp2);
            break;
         }
         case 9: {
            this.validateBlobFieldChange((IBlobFieldObject)rp1, (IBlobFieldObject)rp2);
            break;
         }
         case 13: {
            this.validateFlashObject((FlashObject)rp1, (FlashObject)rp2);
            break;
         }
         default: {
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded", this.locale));
            break;
         }
      }
   }

   /**
    * A flash object needs either an embedded file or a non-empty file location. A crosstab it
    * refers to must be one of the report's crosstabs, unless the flash object marks it as
    * internal.
    */
   private void validateFlashObject(final FlashObject oldFlashObj, final FlashObject newFlashObj) throws ReportDefControllerException {
      if (oldFlashObj == null || newFlashObj == null) {
         throw new IllegalArgumentException();
      }
      if (newFlashObj.getSwfFile() == null && (newFlashObj.getSwfFileLocation() == null || newFlashObj.getSwfFileLocation().length() == 0)) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_NoOriginalFlashObject", this.locale));
      }
      final ICrossTabObject xTab = newFlashObj.getCrossTab();
      final ReportObjects xTabs = this.reportDefController.getObjectsOfKind(ReportObjectKind.crosstab);
      if (xTab != null && !newFlashObj.isInternalXTab() && !xTabs.contains(xTab)) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getStringWithParams("Error_CrossTabDoesnotExists", this.locale, new Object[] { xTab.getName() }));
      }
   }

   private void validatePictureObject(final IPictureObject pp) throws ReportSDKException {
      this.validateGraphicCropping(pp);
   }

   private void validatePictureChange(final IPictureObject pp1, final IPictureObject pp2) throws ReportSDKException {
      if (pp2 == null && pp1.getPictureData() == null) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_MissingPictureData", this.locale));
      }
      this.validatePictureObject(pp1);
   }

   /**
    * The subreport name must be non-empty and the font size valid. Each link needs a parameter
    * name, except on the new object of a modify, where addSubreportLinkParameters skips unnamed
    * links. Each link's main field must be listed, except summary formulas, which are not looked
    * up.
    */
   private void validateSubreportObject(final ISubreportObject sp, final boolean isModifyNewObject) throws ReportSDKException {
      final String subreportName = sp.getSubreportName();
      if (subreportName == null || subreportName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getString("Error_InvalidSubreportName", this.locale));
      }
      if (sp instanceof SubreportObject) {
         final SubreportObject so = (SubreportObject)sp;
         if (so.getFontColor() != null) {
            final float fontSize = so.getFontColor().getIFont().getSize();
            if (!this.isValidFontSize(fontSize)) {
               final Object[] args = { String.valueOf(fontSize) };
               ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, args));
            }
         }
         final SubreportLinks subrptLinkColl = so.getSubreportLinks();
         for (int nLinks = subrptLinkColl.size(), i = 0; i < nLinks; ++i) {
            final ISubreportLink srl = subrptLinkColl.getSubreportLink(i);
            final String paramName = srl.getLinkedParameterName();
            if ((paramName == null || paramName.length() == 0) && !isModifyNewObject) {
               ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getString("Error_InvalidSubreportLinkParameterName", this.locale));
            }
            if (FieldHelper.guessFieldTypeByFormulaForm(srl.getMainReportFieldName()) != FieldKind.summaryField) {
               if (this.reportDefController.findDataDefController().findFieldByName(srl.getMainReportFieldName()) != null) {
                  continue;
               }
               ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getString("Error_InvalidSubreportLinkMainFieldName", this.locale));
            }
         }
      }
   }

   /**
    * Checks a text object and may change it. Max lines and tab stop offsets may not be negative,
    * and every font size in the object, its paragraphs and their elements must be valid. Embedded
    * fields must resolve, and the format's horizontal alignment is set from the paragraphs.
    */
   private void validateTextObject(final ITextObject to) throws ReportSDKException {
      if (to.getMaxNumberOfLines() < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidNegativeNumber", this.locale));
      }
      if (to.getFontColor() != null) {
         final float fontSize = to.getFontColor().getIFont().getSize();
         if (!this.isValidFontSize(fontSize)) {
            final Object[] args = { String.valueOf(fontSize) };
            ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, args));
         }
      }
      final Paragraphs paras = to.getParagraphs();
      // An empty text object gets one paragraph, so the code below can read paragraph 0.
      if (paras.size() < 1) {
         paras.add(new Paragraph());
      }
      for (int iPara = 0, nPara = paras.size(); iPara < nPara; ++iPara) {
         final IParagraph para = paras.getParagraph(iPara);
         final TabStops tabStops = para.getTabStops();
         for (int nTabs = tabStops.size(), j = 0; j < nTabs; ++j) {
            if (tabStops.getTabStop(j).getXOffset() < 0) {
               ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidNegativeNumber", this.locale));
            }
         }
         if (para.getFontColor() != null) {
            final float fontSize = para.getFontColor().getIFont().getSize();
            if (!this.isValidFontSize(fontSize)) {
               final Object[] args = { String.valueOf(fontSize) };
               ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, args));
            }
         }
         final ParagraphElements paraElems = para.getParagraphElements();
         for (int nElems = paraElems.size(), j = 0; j < nElems; ++j) {
            final IParagraphElement paraElem = paraElems.getParagraphElement(j);
            if (paraElem.getFontColor() != null) {
               final float fontSize2 = paraElem.getFontColor().getIFont().getSize();
               if (!this.isValidFontSize(fontSize2)) {
                  final Object[] args2 = { String.valueOf(fontSize2) };
                  ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, args2));
               }
            }
            if (paraElem instanceof IParagraphFieldElement) {
               final IParagraphFieldElement pfe = (IParagraphFieldElement)paraElem;
               final String formulaForm = pfe.getDataSource();
               // Elements whose field the data definition lists, and special fields, pass; a group
               // name must wrap a listed field and a summary must parse from its formula.
               if (this.reportDefController.findDataDefController().findFieldByName(formulaForm) == null && !SpecialFieldHelper.isSpecialField(formulaForm)) {
                  final FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(formulaForm);
                  if (fieldKind.value() == 6) {
                     final String dbFieldFormula = GroupNameHelper.getFieldNameFromGroupName(formulaForm);
                     if (dbFieldFormula == null || dbFieldFormula.length() == 0 || this.reportDefController.findDataDefController().findFieldByName(dbFieldFormula) == null) {
                        ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
                     }
                  }
                  else if (fieldKind.value() == 5) {
                     final ISummaryField summary = this.reportDefController.findDataDefController().parseSummaryField(formulaForm);
                     if (summary == null) {
                        ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
                     }
                  }
               }
            }
         }
      }
      // Sets the format's horizontal alignment to the paragraphs' common alignment, or to
      // useDefault when they differ.
      if (to != null) {
         final Alignment alignOld = to.getFormat().getHorizontalAlignment();
         final Alignment alignNew = to.getFormat().getHorizontalAlignment();
         final int nParas = paras.size();
         if (alignOld == alignNew) {
            Alignment alignMixed = paras.getParagraph(0).getAlignment();
            for (int iPara2 = 1; iPara2 < nParas; ++iPara2) {
               final Alignment alignCurPara = paras.getParagraph(iPara2).getAlignment();
               if (alignCurPara != alignMixed) {
                  alignMixed = Alignment.useDefault;
                  break;
               }
            }
            to.getFormat().setHorizontalAlignment(alignMixed);
         }
         else {
            Alignment newAlignment = alignNew;
            if (alignNew == Alignment.useDefault) {
               newAlignment = Alignment.left;
            }
            for (int iPara3 = 0; iPara3 < nParas; ++iPara3) {
               final IParagraph pa = paras.getParagraph(iPara3);
               pa.setAlignment(newAlignment);
            }
         }
      }
   }

   /**
    * Changing the maximum number of lines is allowed only when the new format can grow.
    */
   void validateTextObjectChange(final ITextObject fp1, final ITextObject fp2) throws ReportSDKException {
      this.validateTextObject(fp2);
      if (fp1 != null && fp1.getMaxNumberOfLines() != fp2.getMaxNumberOfLines() && !fp2.getFormat().getEnableCanGrow()) {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidObjectFormatName", this.locale));
      }
   }

   /**
    * A hyperlink text needs a defined hyperlink type, and the field-value website and email types
    * are allowed only on field objects.
    */
   private void validateHyperlink(final IReportObject rp) throws ReportSDKException {
      final IObjectFormat of = rp.getFormat();
      final HyperlinkType hlinkType = of.getHyperlinkType();
      final String hlinkText = of.getHyperlinkText();
      if (hlinkType == HyperlinkType.undefined && hlinkText != null && hlinkText.length() > 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidHyperLinkType", this.locale));
      }
      if (rp.getKind() != ReportObjectKind.field && (hlinkType == HyperlinkType.websiteFieldValue || hlinkType == HyperlinkType.emailFieldValue)) {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidHyperLinkType", this.locale));
      }
   }

   public ReportObjects getAllReportObjects() {
      return this.reportDefController.getAllObjects();
   }

   public ReportObjects getReportObjectsByKind(final ReportObjectKind kind) {
      return this.reportDefController.getObjectsOfKind(kind);
   }

   /**
    * Adds a field object for the named field to the detail area, with no heading.
    */
   public void add(final String fieldFormulaName) throws ReportSDKException {
      this.add(fieldFormulaName, null);
   }

   /**
    * Adds an object showing the named field to the first usable detail section, with an optional
    * heading in the page header. The field must be listed in the data definition. Blob fields get
    * a blob field object placed by computeFieldPlacement; all other fields get a field object of
    * the field's value type.
    */
   public void add(final String fieldFormulaName, final String headingText) throws ReportSDKException {
      this.reportDefController.checkDesignRights();
      if (null == fieldFormulaName || fieldFormulaName.length() == 0) {
         throw new IllegalArgumentException();
      }
      final IField field = this.reportDefController.findDataDefController().findFieldByName(fieldFormulaName);
      if (field == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }
      final IArea area = this.reportDefController.getReportDefinition().getDetailArea();
      final ISection section = this.getFirstUsableSection(area);
      // A blob field is placed as a blob field object, as ReportDefController.addResultField picks it.
      if (field.getType() == FieldValueType.blobField) {
         final int[] placement = this.computeFieldPlacement(section, field);
         final BlobFieldObject bo = new BlobFieldObject();
         bo.setDataSourceName(field.getFormulaForm());
         bo.setLeft(placement[0]);
         bo.setTop(placement[1]);
         // The placement array holds edges, so width and height are right minus left and bottom
         // minus top.
         bo.setWidth(placement[2] - placement[0]);
         bo.setHeight(placement[3] - placement[1]);
         this.add(bo, section, -1);
         this.addHeading(bo, headingText);
         return;
      }
      // Other types get a field object of the field's value type, placed after the section's
      // objects by positionNewFieldObject before the shared add path.
      final IFieldObject fo = this.reportDefController.createFieldObject(field.getType());
      fo.setDataSourceName(field.getFormulaForm());
      fo.setSectionName(section.getName());
      this.positionNewFieldObject(section, fo);
      this.add(fo, headingText);
   }

   /**
    * Adds a given field object to the first usable detail section at the end of its list, then an
    * optional heading. The data source must be non-empty and listed; the object's own position is
    * kept.
    */
   public void add(final IFieldObject fo, final String headingText) throws ReportSDKException {
      this.reportDefController.checkDesignRights();
      if (fo == null) {
         throw new IllegalArgumentException();
      }
      final String dataSourceName = fo.getDataSourceName();
      if (dataSourceName == null || dataSourceName.length() == 0) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      if (this.reportDefController.findDataDefController().findFieldByName(dataSourceName) == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
      final IReportDefinition reportDefinition = this.reportDefController.getReportDefinition();
      final IArea area = reportDefinition.getDetailArea();
      final ISection section = this.getFirstUsableSection(area);
      fo.setSectionName(section.getName());
      this.add(fo, section, -1);
      this.addHeading(fo, headingText);
   }

   /**
    * A non-empty headingText adds a heading linked to the field object, above it in the last page
    * header section.
    */
   private void addHeading(final IReportObject fo, final String headingText) throws ReportSDKException {
      if (headingText == null || headingText.length() <= 0) {
         return;
      }
      final IArea pageHeader = this.reportDefController.getReportDefinition().getPageHeaderArea();
      // An imported subreport has no page header area (its page areas join its report areas): no heading.
      if (pageHeader == null || pageHeader.getSections().size() == 0) {
         return;
      }
      // Example: a 400-high section and a 200-high heading give top 400 - 200 - 26 = 174; a
      // heading taller than the room left is pinned at 0.
      final int sectionOffset = 26;
      final ISection lastSect = pageHeader.getSections().getSection(pageHeader.getSections().size() - 1);
      final IFieldHeadingObject headingObject = new FieldHeadingObject();
      headingObject.setFieldObjectName(fo.getName());
      headingObject.getFontColor().getIFont().setUnderline(true);
      final Paragraphs paras = headingObject.getParagraphs();
      final IParagraph para = new Paragraph();
      final IParagraphTextElement paraText = new ParagraphTextElement();
      paraText.setText(headingText);
      para.getParagraphElements().addElement(paraText);
      paras.add(para);
      headingObject.setLeft(fo.getLeft());
      headingObject.setWidth(fo.getWidth());
      int newTop = lastSect.getHeight() - headingObject.getHeight() - sectionOffset;
      if (newTop < 0) {
         newTop = 0;
      }
      headingObject.setTop(newTop);
      headingObject.setSectionName(lastSect.getName());
      // The heading goes through the full add path, so it is validated as a field heading against
      // the field object just added.
      this.add(headingObject, lastSect, -1);
   }

   /**
    * Returns the first section of the area whose format is not suppressed. When all are
    * suppressed, or the area has none, a new Section is appended straight to the area's list
    * without any controller action.
    */
   ISection getFirstUsableSection(final IArea area) throws ReportSDKException {
      final Sections sections = area.getSections();
      for (int si = 0, numSect = sections.size(); si < numSect; ++si) {
         final ISection s = sections.getSection(si);
         if (!s.getFormat().getEnableSuppress()) {
            return s;
         }
      }
      final Section section = new Section();
      sections.add(section);
      return section;
   }

   /**
    * Places a new field object right of everything in the section and at the greatest top there.
    * Example: right edges 3000 and 5000 in a 6000-wide section give left 5040 and cap at 5500; in
    * a 5200-wide section the cap gives 4700. An empty section gives left 40 and top 0.
    */
   void positionNewFieldObject(final ISection section, final IFieldObject fp) throws ReportSDKException {
      final ReportObjects reportObjects = section.getReportObjects();
      final int nObjects = reportObjects.size();
      final int initialHPosition = 40;
      final int secondHPosition = 500;
      int y = 0;
      int x = 0;
      final int width = section.getWidth();
      for (int i = 0; i < nObjects; ++i) {
         final IReportObject tempObj = reportObjects.getReportObject(i);
         final int ypos = tempObj.getTop();
         if (ypos > y) {
            y = ypos;
         }
         final int xpos = tempObj.getLeft() + tempObj.getWidth();
         if (xpos > x) {
            x = xpos;
         }
      }
      x += initialHPosition;
      if (x > width - secondHPosition) {
         x = width - secondHPosition;
      }
      fp.setLeft(x);
      fp.setTop(y);
   }

   /**
    * The text after the last dot is used as the picture type, so "a.b.png" gives "png". A read
    * failure is rethrown as a client document exception.
    */
   public PictureObject importPicture(final String filePath, final ISection section, final int left, final int top) throws ReportSDKException {
      if (null == filePath || filePath.length() == 0 || section == null) {
         throw new IllegalArgumentException();
      }
      this.reportDefController.checkDesignRights();
      String pictureType = "";
      int dotIndex;
      // A dot in the first position does not count, so ".png" gives an empty type.
      if (filePath != null && filePath.length() > 0 && (dotIndex = filePath.lastIndexOf(".")) > 0) {
         pictureType = filePath.substring(dotIndex + 1);
      }
      byte[] data = null;
      try {
         data = FileUtil.readAllBytes(filePath);
      }
      catch (final Exception e) {
         // The read error is rethrown as a client document exception carrying the original cause.
         ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, SDKResourceManager.getString("Error_InvalidFilePath", this.locale), e);
      }
      final ByteArray imgData = new ByteArray(data);
      final ImportPictureAction action = new ImportPictureAction();
      action.setController(this.reportDefController);
      final PropertyBag actionInBag = new PropertyBag();
      if (section.getName() != null) {
         actionInBag.put("InsDelGeneric_HostName", section.getName());
      }
      actionInBag.put("PictureType", pictureType);
      actionInBag.put("ByteArray", imgData);
      actionInBag.put("Left", new Integer(left));
      actionInBag.put("Top", new Integer(top));
      // Index -1 asks for the picture to go at the end of the section.
      actionInBag.put("InsDelGeneric_Index", new Integer(-1));
      action.setProperties(actionInBag);
      this.reportDefController.recordAction(action, true);
      // The section is looked up again by name after the action ran, and the imported picture is
      // taken to be its last object; anything else there gives null.
      final ISection sectionAfter = this.reportDefController.findSectionByName(section.getName());
      final ReportObjects reportObjects = sectionAfter.getReportObjects();
      final int nObjects = reportObjects.size();
      final Object reportObj = reportObjects.get(nObjects - 1);
      if (reportObj instanceof PictureObject) {
         new DoWithoutController(reportObj) {
            @Override
            protected void main() throws ReportSDKException {
               ReportObjectController.this.adjustSectionHeight(sectionAfter, (PictureObject)reportObj);
            }
         }.run();
         return (PictureObject)reportObj;
      }
      return null;
   }

   /**
    * Moves a non-drawing object to another section or position as one undoable step. Drawing
    * objects are refused here, as they need the overload with end section, bottom and right. An
    * unchanged position and section returns at once. A summary field object moved under another
    * group has its summary swapped, with the result list adjusted in both directions.
    */
   public void move(final IReportObject rp, final ISection newSection, final int top, final int left) throws ReportSDKException {
      if (rp == null || newSection == null) {
         throw new IllegalArgumentException();
      }
      if (rp instanceof IDrawingObject) {
         ReportDefControllerException.throwReportDefControllerException(-2147213260, SDKResourceManager.getString("Error_MoveDrawingObjectMissInfo", this.locale));
      }
      this.reportDefController.checkDesignRights();
      final String newSectName = newSection.getName();
      if (newSectName == null || newSectName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }
      // The section name is compared ignoring case, so the same section under another case is not
      // a move.
      if (newSectName.equalsIgnoreCase(rp.getSectionName()) && rp.getTop() == top && rp.getLeft() == left) {
         return;
      }
      this.validateObjectMove(rp, newSection, top, left);
      final ReportObject origObject = (ReportObject)rp.clone(true);
      ISummaryField oldSumField = null;
      ISummaryField newSumField = null;
      boolean sumFieldChanged = false;
      // The work below is done on a clone, so rp keeps its old state until the move handler
      // applies the bag.
      if (origObject instanceof IFieldObject) {
         final IFieldObject fp = (IFieldObject)origObject;
         final FieldKind fKind = FieldHelper.guessFieldTypeByFormulaForm(fp.getDataSourceName());
         if (fKind.value() == 5) {
            final IGroup newGroup = this.reportDefController.getGroupForSection(newSection);
            oldSumField = (ISummaryField)this.reportDefController.findDataDefController().findFieldByFormulaForm(fp.getDataSourceName());
            final IClone oldSumFieldGroup = oldSumField.getGroup();
            // The summary is rewritten only when the new section's group differs from the
            // summary's group.
            if ((oldSumFieldGroup != null || newGroup != null) && (oldSumFieldGroup == null || !oldSumFieldGroup.hasContent(newGroup))) {
               newSumField = this.updateSummaryFieldObject(fp, newSection);
            }
            if (newSumField != null && !oldSumField.getFormulaForm().equalsIgnoreCase(newSumField.getFormulaForm())) {
               sumFieldChanged = true;
            }
         }
      }
      origObject.setTop(top);
      origObject.setLeft(left);
      origObject.setSectionName(newSection.getName());
      // The target section grows for the clone's new position before the move runs.
      this.adjustSectionHeight(newSection, origObject);
      // Group charts are updated for the new section before the move runs, with isInsert false,
      // unlike the bag readers.
      if (rp instanceof IChartObject) {
         final boolean isInsert = false;
         final IChartObject cop = (IChartObject)rp;
         if (cop.getChartDefinition().getChartType() == ChartType.group) {
            final int secOrd = this.reportDefController.getReportSectionController().getSectionOrdinal(newSection);
            this.reportDefController.updateGroupChart(cop, secOrd, isInsert);
         }
      }
      final ReportObjectMoveHandler moveHandler = new ReportObjectMoveHandler();
      moveHandler.setController(this.reportDefController);
      final ISection[] sect = new ISection[1];
      final int oldIndex = this.reportDefController.findMatchingObject(rp, sect);
      // Within one section the object keeps its list position; a move to another section passes
      // -1, which moveObjectFromBag clamps to append.
      final int newIndex = newSectName.equalsIgnoreCase(rp.getSectionName()) ? oldIndex : -1;
      final String oldSectionName = rp.getSectionName();
      final int oldTop = rp.getTop();
      final int oldLeft = rp.getLeft();
      final PropertyBag actionBag = new PropertyBag();
      // reverseBag carries the move as requested and actionBag the way back to the old section,
      // position and index.
      actionBag.put("MoveGeneric_ObjectName", origObject.getName());
      actionBag.put("MoveGeneric_NewSectionName", oldSectionName);
      actionBag.put("MoveGeneric_Top", new Integer(oldTop));
      actionBag.put("MoveGeneric_Left", new Integer(oldLeft));
      actionBag.put("InsDelGeneric_Index", new Integer(oldIndex));
      final PropertyBag reverseBag = new PropertyBag();
      reverseBag.put("MoveGeneric_ObjectName", rp.getName());
      reverseBag.put("MoveGeneric_NewSectionName", newSection.getName());
      reverseBag.put("MoveGeneric_Top", new Integer(top));
      reverseBag.put("MoveGeneric_Left", new Integer(left));
      reverseBag.put("InsDelGeneric_Index", new Integer(newIndex));
      // When the summary was swapped, one bag adds the new summary to the results and drops the
      // old one once unused, while the other puts the old summary back at its present position.
      if (oldSumField != null && newSumField != null && sumFieldChanged) {
         final int nsumfields = this.reportDefController.findDataDefController().getResultFieldController().indexOfField((IField)oldSumField);
         reverseBag.put("ModifyClient_OldField", oldSumField.clone(true));
         reverseBag.put("ModifyClient_NewField", newSumField.clone(true));
         reverseBag.put("ModifyClient_InsertFieldIndex", new Integer(-1));
         actionBag.put("ModifyClient_OldField", newSumField.clone(true));
         actionBag.put("ModifyClient_NewField", oldSumField.clone(true));
         actionBag.put("ModifyClient_InsertFieldIndex", new Integer(nsumfields));
      }
      moveHandler.setBags(reverseBag, actionBag);
      this.reportDefController.executeAction(moveHandler);
      // A crosstab is moved in its helper after the handler has run.
      if (rp instanceof ICrossTabObject) {
         CrossTabObjectHelper.moveCrossTabToSection((ICrossTabObject)rp, newSection, this.reportDefController);
      }
   }

   /**
    * Returns the area holding the section, as filled in by findAreaOfSection.
    */
   IArea findAreaForSection(final ISection s) {
      final IArea[] areas = new IArea[1];
      this.reportDefController.findAreaOfSection(s, areas);
      return areas[0];
   }

   /**
    * Rewrites every summary and group-name field embedded in a text object to fit the given
    * section; other elements are left alone. A null text object or section does nothing.
    */
   private void updateTextFieldElements(final ITextObject to, final ISection section) throws ReportSDKException {
      if (to == null || section == null) {
         return;
      }
      final Paragraphs paras = to.getParagraphs();
      for (int nPara = paras.size(), i = 0; i < nPara; ++i) {
         final IParagraph para = paras.getParagraph(i);
         final ParagraphElements paraElems = para.getParagraphElements();
         for (int nElem = paraElems.size(), j = 0; j < nElem; ++j) {
            final IParagraphElement paraElem = paraElems.getParagraphElement(j);
            if (paraElem instanceof IParagraphFieldElement) {
               final IParagraphFieldElement pfe = (IParagraphFieldElement)paraElem;
               final FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(pfe.getDataSource());
               if (fieldKind == FieldKind.summaryField) {
                  this.updateSummaryElement(pfe, section);
               }
               else {
                  if (fieldKind != FieldKind.groupNameField) {
                     continue;
                  }
                  this.updateGroupNameElement(pfe, section);
               }
            }
         }
      }
   }

   /**
    * Moves a line or box, which may span sections, as one undoable step. The new state is built on
    * a clone and validated, the start section grows for it, and both bags carry bottom, right and
    * end section besides the usual keys. Unchanged coordinates and sections return at once.
    */
   public void move(final IDrawingObject dp, final ISection startSection, final int top, final int left, final ISection endSection, final int bottom, final int right) throws ReportSDKException {
      if (dp == null || startSection == null || endSection == null) {
         throw new IllegalArgumentException();
      }
      this.reportDefController.checkDesignRights();
      final String newStartSectionName = startSection.getName();
      final String newEndSectionName = endSection.getName();
      if (newStartSectionName == null || newStartSectionName.length() == 0 || newEndSectionName == null || newEndSectionName.length() == 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }
      if (newStartSectionName.equalsIgnoreCase(dp.getSectionName()) && newEndSectionName.equalsIgnoreCase(dp.getEndSectionName()) && dp.getTop() == top && dp.getLeft() == left && dp.getBottom() == bottom && dp.getRight() == right) {
         return;
      }
      final IDrawingObject newDrawing = (IDrawingObject)dp.clone(true);
      newDrawing.setTop(top);
      newDrawing.setLeft(left);
      newDrawing.setSectionName(startSection.getName());
      newDrawing.setEndSectionName(endSection.getName());
      newDrawing.setBottom(bottom);
      newDrawing.setRight(right);
      this.validateDrawingChange(dp, newDrawing);
      this.adjustSectionHeight(startSection, newDrawing);
      final ReportObjectMoveHandler moveHandler = new ReportObjectMoveHandler();
      moveHandler.setController(this.reportDefController);
      final ISection[] sect = new ISection[1];
      final int oldIndex = this.reportDefController.findMatchingObject(dp, sect);
      final int newIndex = newStartSectionName.equalsIgnoreCase(dp.getSectionName()) ? oldIndex : -1;
      final String oldSectionName = dp.getSectionName();
      final int oldTop = dp.getTop();
      final int oldLeft = dp.getLeft();
      final String oldEndSectionName = dp.getEndSectionName();
      final int oldBottom = dp.getBottom();
      final int oldRight = dp.getRight();
      final PropertyBag actionBag = new PropertyBag();
      actionBag.put("MoveGeneric_ObjectName", dp.getName());
      actionBag.put("MoveGeneric_NewSectionName", oldSectionName);
      actionBag.put("MoveGeneric_Top", new Integer(oldTop));
      actionBag.put("MoveGeneric_Left", new Integer(oldLeft));
      actionBag.put("InsDelGeneric_Index", new Integer(oldIndex));
      actionBag.put("MoveGeneric_Bottom", new Integer(oldBottom));
      actionBag.put("MoveGeneric_Right", new Integer(oldRight));
      actionBag.put("MoveGeneric_EndSectionName", oldEndSectionName);
      final PropertyBag reverseBag = new PropertyBag();
      reverseBag.put("MoveGeneric_ObjectName", newDrawing.getName());
      reverseBag.put("MoveGeneric_NewSectionName", startSection.getName());
      reverseBag.put("MoveGeneric_Top", new Integer(top));
      reverseBag.put("MoveGeneric_Left", new Integer(left));
      reverseBag.put("InsDelGeneric_Index", new Integer(newIndex));
      reverseBag.put("MoveGeneric_Bottom", new Integer(bottom));
      reverseBag.put("MoveGeneric_Right", new Integer(right));
      reverseBag.put("MoveGeneric_EndSectionName", endSection.getName());
      moveHandler.setBags(reverseBag, actionBag);
      this.reportDefController.executeAction(moveHandler);
      // Height and width are recomputed afterwards, since a drawing spanning sections takes its
      // height from every section it crosses.
      this.resizeDrawingObject(newDrawing.getName());
   }

   /**
    * The drawing must be in the report, both its sections must exist, a same-section drawing may
    * not end above its top, and a line must stay horizontal or vertical.
    */
   private void validateDrawingChange(final IDrawingObject dp1, final IDrawingObject dp2) throws ReportSDKException {
      final ISection[] section = new ISection[1];
      final int nSection = this.reportDefController.findMatchingObject(dp1, section);
      if (nSection == -1) {
         ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }
      this.requireSection(dp2.getSectionName());
      this.requireSection(dp2.getEndSectionName());
      this.validateDrawingEndSection(dp2, dp2.getSectionName());
      if (dp2 instanceof ILineObject) {
         final boolean sameX = dp2.getLeft() == dp2.getRight();
         final boolean sameY = dp2.getTop() == dp2.getBottom();
         if (!sameX && !sameY) {
            ReportDefControllerException.throwReportDefControllerException(-2147213261, SDKResourceManager.getString("Error_InvalidCoordinates", this.locale));
         }
      }
   }

   /**
    * The object must be in the report, fit the new section and get a non-negative top and left.
    */
   private void validateObjectMove(final IReportObject rp, final ISection newSection, final int top, final int left) throws ReportSDKException {
      final ISection[] section = new ISection[1];
      final int nSection = this.reportDefController.findMatchingObject(rp, section);
      if (nSection == -1) {
         ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }
      this.validateObjectInSection(rp, newSection);
      if (top < 0 || left < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213261, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }
      if (rp instanceof IChartObject) {
         final IChartObject cp = (IChartObject)rp;
         if (cp.getChartDefinition().getChartType().value() == 0) {
            final String oldSectionName = rp.getSectionName();
            final ISection oldSection = this.reportDefController.findSectionByName(oldSectionName);
            if (this.isSameOrMirroredSection(oldSection, newSection)) {
               return;
            }
         }
      }
   }

   /**
    * Moves an object to another position in its own section. The current index comes from
    * findMatchingObject; an out-of-range target becomes the last position, and the same position
    * returns at once.
    */
   public void reorder(final IReportObject rp, final int v_newIndex) throws ReportSDKException {
      this.reportDefController.checkDesignRights();
      final Section[] section = new Section[1];
      final int nSection = this.reportDefController.findMatchingObject(rp, section);
      if (nSection < 0) {
         throw new IllegalArgumentException();
      }
      final int nObjects = section[0].getReportObjects().size();
      int newIndex = v_newIndex;
      if (newIndex < 0 || newIndex >= nObjects) {
         newIndex = nObjects - 1;
      }
      if (nSection == newIndex) {
         return;
      }
      final ReorderObjectAction action = new ReorderObjectAction();
      action.setController(this.reportDefController);
      action.setSection(section[0]);
      action.setPositions(nSection, newIndex);
      this.reportDefController.executeAction(action);
   }

   /**
    * Removes the object and inserts it at newIndex in the shortened list. Example: A, B, C with 0
    * moved to 2 gives B, C, A.
    */
   int moveObjectWithinSection(final ISection s, final int oldIndex, final int newIndex) throws ReportSDKException {
      final ReportObjects reportObjects = s.getReportObjects();
      final IReportObject rp = (IReportObject)reportObjects.get(oldIndex);
      reportObjects.remove(oldIndex);
      reportObjects.add(newIndex, rp);
      return newIndex;
   }

   /**
    * A crosstab change may not alter its width, height, definition or format; only the remaining
    * properties may change.
    */
   private void validateCrossTabChange(final ICrossTabObject cop1, final ICrossTabObject cop2) throws ReportSDKException {
      this.validateCrossTab(cop2);
      if (cop2.getWidth() != cop1.getWidth() || cop2.getHeight() != cop1.getHeight()) {
         ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_InvalidCrossTabSize", this.locale));
      }
      final CrossTabDefinition crdf = (CrossTabDefinition)cop2.getCrossTabDefinition();
      final CrossTabFormat crft = (CrossTabFormat)cop2.getCrossTabFormat();
      if (!crdf.hasContent(cop1.getCrossTabDefinition()) || !crft.hasContent(cop1.getCrossTabFormat())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_ModifyCrossTabUnsupport", this.locale));
      }
   }

   /**
    * Row and column groups are checked against the summaries by the crosstab controller, then each
    * summary is checked against the crosstab.
    */
   private void validateCrossTab(final ICrossTabObject cop) throws ReportSDKException {
      final CrossTabSummaries summaries = cop.getCrossTabDefinition().getSummaryFields();
      final Groups rowGroups = cop.getCrossTabDefinition().getRowGroups();
      this.getCrossTabObjectController().validateGroups(rowGroups, summaries);
      final Groups colGroups = cop.getCrossTabDefinition().getColumnGroups();
      this.getCrossTabObjectController().validateGroups(colGroups, summaries);
      for (int i = 0, nSummaries = summaries.size(); i < nSummaries; ++i) {
         final ICrossTabSummary objsp = summaries.getSummary(i);
         this.crossTabObjectController.validateSummary(cop, objsp);
      }
   }

   /**
    * A crosstab is refused in sections isPageOrDetailSectionKind covers; a null section skips that
    * test.
    */
   private void validateCrossTabForAdd(final ISection section, final ICrossTabObject cop) throws ReportSDKException {
      if (section != null && this.isPageOrDetailSectionKind(section.getKind())) {
         ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_InvalidCrossTabSection", this.locale));
      }
      this.validateCrossTab(cop);
   }

   public CrossTabObjectController getCrossTabObjectController() {
      return this.crossTabObjectController;
   }

   public ChartObjectController getChartObjectController() {
      return this.chartObjectController;
   }

   /**
    * Stand-alone validation of any object, without a section or the report's other objects:
    * non-negative coordinates and size, a valid hyperlink and the kind's own content rules. Unlike
    * validateNewObject it names nothing and lets the kind with case 5 through. A null object is a
    * NullPointerException.
    */
   public void validateReportObject(final IReportObject rp) throws ReportSDKException {
      if (rp == null) {
         throw new NullPointerException();
      }
      if (rp.getTop() < 0 || rp.getLeft() < 0 || rp.getHeight() < 0 || rp.getWidth() < 0) {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }
      this.validateHyperlink(rp);
      switch (rp.getKind().value()) {
         case 1: {
            this.validateFieldObject((IFieldObject)rp);
            break;
         }
         case 12: {
            // No break: field headings are also validated as text objects.
            this.validateFieldHeading((IFieldHeadingObject)rp);
         }
         case 2: {
            this.validateTextObject((ITextObject)rp);
            break;
         }
         case 3: {
            this.validateLineObject((ILineObject)rp);
            break;
         }
         case 4: {
            this.validateBoxObject((IBoxObject)rp);
            break;
         }
         case 5: {
            break;
         }
         case 6: {
            this.validatePictureObject((IPictureObject)rp);
            break;
         }
         case 7: {
            this.validateChart((ChartObject)rp);
            break;
         }
         case 8: {
            this.validateCrossTab((ICrossTabObject)rp);
            break;
         }
         case 9: {
            this.validateBlobFieldObject((IBlobFieldObject)rp);
            break;
         }
         default: {
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded", this.locale));
            break;
         }
      }
   }

   /**
    * The parent controller every lookup and action goes through; set once in the constructor.
    */
   private ReportDefController reportDefController;
   /**
    * Locale for the error messages, read from the parent in the constructor.
    */
   private Locale locale;
   /**
    * Validates crosstab groups and summaries for this controller, and is returned to callers by
    * getCrossTabObjectController.
    */
   private CrossTabObjectController crossTabObjectController;
   private final ChartObjectController chartObjectController;
}
