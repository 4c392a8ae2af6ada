/*
 * Validates report objects and applies each change to a report definition: adding, modifying,
 * moving, reordering and removing fields, text, lines, boxes, pictures, blob fields, charts,
 * cross-tabs and subreports. Each public call checks design rights, validates the object against
 * its destination section, grows section heights and wraps the change in an action that
 * m_ReportDefController.perform runs. The action carries property bags with string keys such as
 * InsDelGeneric_HostName, ModifyGeneric_NewObject and MoveGeneric_Top. The *Internal methods read
 * those same keys and edit the section object lists, so key names must match on both sides. A
 * field object that is the only one showing a result field adds or drops that field together with
 * the object, with ADDING/ADDED or REMOVING/REMOVED events around the change. After a chart or
 * cross-tab is inserted, modified or moved, its grid conditions and data fields are rebound to the
 * field instances held by the data definition.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.data.GroupNameField;
import com.jalrolor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.data.Sort;
import com.jalrolor.sdk.occa.report.data.SummaryField;
import com.jalrolor.sdk.occa.report.definition.FieldHeadingObject;
import com.jalrolor.sdk.occa.report.definition.Paragraph;
import com.jalrolor.sdk.occa.report.definition.ParagraphTextElement;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.Section;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.Strings;

public class ReportObjectController
{

    /**
     * Owning definition controller, set once in the constructor. It supplies the report
     * definition, section and object lookup, the data definition controller, name generation,
     * design-rights checks and perform, which runs every action built here.
     */
    private com.jalrolor.sdk.occa.report.application.ReportDefController m_ReportDefController;
    /**
     * Locale for every SDKResourceManager message this class raises. It is read once from the
     * definition controller at construction, so messages use the locale that controller had at
     * that moment.
     */
    private java.util.Locale m_Locale;
    /**
     * Cross-tab helper bound to the same definition controller. validateCrosstabObject uses it
     * both through the getter and directly.
     */
    private CrossTabObjectController m_CrossTabObjectController;

    /**
     * The definition controller must be non-null, because its locale is read immediately and a
     * null argument fails there.
     */
    ReportObjectController(com.jalrolor.sdk.occa.report.application.ReportDefController defController)
    {
        m_ReportDefController = null;
        m_Locale = null;
        m_ReportDefController = defController;
        m_Locale = m_ReportDefController.getLocale();
        // Created after m_ReportDefController is set, so the helper shares the same definition
        // controller as this class.
        m_CrossTabObjectController = new CrossTabObjectController(m_ReportDefController);
    }

    /**
     * Throws Error_SectionNotFound when no section in the report has this name. The check is by
     * name only, so a section object that is not registered in the report fails even when it is
     * non-null.
     */
    private void validateSectionExistence(java.lang.String sectionName)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ISection section = m_ReportDefController.findSectionByName(sectionName);
        if(section == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213279, com.jalrolor.client.helper.SDKResourceManager.getString("Error_SectionNotFound", m_Locale));
    }

    /**
     * Placement rules shared by canAddReportObject and validateMoveReportObject. The destination
     * is first resolved by name. Charts and cross-tabs may land only in a group or report header
     * or footer. Chart type value 0 adds an area-position rule, and chart type value 2 is passed
     * to CrossTabChartSync.checkChartMove. Field objects get the summary and group-name section
     * rules by their data source. Text objects have every embedded field element checked. Any
     * other kind passes once the section exists.
     */
    private void validateAddToSection(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject, com.jalrolor.sdk.occa.report.definition.ISection destSection)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // This existence check runs first, so every later rule may assume destSection is a section
        // of this report.
        validateSectionExistence(destSection.getName());
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IChartObject)
        {
            // isValidChartArea returns true for every kind except group header, group footer,
            // report header and report footer, so this throws whenever the destination is none of
            // those four.
            if(isValidChartArea(destSection.getKind()))
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213278, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveChartObjectFailed", m_Locale));
            com.jalrolor.sdk.occa.report.definition.IChartObject chartObjectSrc = (com.jalrolor.sdk.occa.report.definition.IChartObject)reportObject;
            com.jalrolor.sdk.occa.report.definition.IChartDefinition chartDefinition = chartObjectSrc.getChartDefinition();
            // For chart type value 0, the area holding the destination is compared with the middle
            // of the area list. The areas are paired from both ends, as isInSameAreaPair shows.
            if(chartDefinition.getChartType().value() == 0)
            {
                // One-element array used as an out-parameter: findSectionIndex writes the area
                // owning destSection into areas[0].
                com.jalrolor.sdk.occa.report.definition.Area areas[] = new com.jalrolor.sdk.occa.report.definition.Area[1];
                m_ReportDefController.findSectionIndex(destSection, areas);
                int detailAreaIndex = m_ReportDefController.indexOfArea(areas[0]);
                // Example: 7 areas give halfAreaCount 3, so a destination area at index 2 or 4 is
                // rejected, the two areas next to the middle one. With 6 areas the rejected
                // indices are also 2 and 4.
                int halfAreaCount = m_ReportDefController.getReportDefinition().getAreas().size() / 2;
                if(detailAreaIndex == halfAreaCount - 1 || detailAreaIndex == halfAreaCount + 1)
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213277, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveGroupChartFailed", m_Locale));
            } else
            if(chartDefinition.getChartType().value() == 2)
                CrossTabChartSync.checkChartMove(chartObjectSrc, destSection, m_ReportDefController, m_Locale);
        } else
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
            validateSectionForField(((com.jalrolor.sdk.occa.report.definition.IFieldObject)reportObject).getDataSourceName(), destSection);
        else
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject)
        {
            // Cross-tabs share the chart rule through isValidCrossTabArea: the destination must be
            // a group or report header or footer.
            if(isValidCrossTabArea(destSection.getKind()))
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213259, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveCrossTabObjectFailed", m_Locale));
        } else
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.ITextObject)
            validateSectionForTextObject((com.jalrolor.sdk.occa.report.definition.ITextObject)reportObject, destSection);
    }

    /**
     * Delegates to isValidChartArea so that charts and cross-tabs always accept the same section
     * kinds. The same true-means-reject reading applies.
     */
    private boolean isValidCrossTabArea(com.jalrolor.sdk.occa.report.definition.AreaSectionKind sectionKind)
    {
        return isValidChartArea(sectionKind);
    }

    /**
     * Returns false only for group header, group footer, report header and report footer, and true
     * for every other kind. Every caller in this class throws when the result is true.
     */
    private boolean isValidChartArea(com.jalrolor.sdk.occa.report.definition.AreaSectionKind sectionKind)
    {
        return sectionKind != com.jalrolor.sdk.occa.report.definition.AreaSectionKind.groupHeader && sectionKind != com.jalrolor.sdk.occa.report.definition.AreaSectionKind.groupFooter && sectionKind != com.jalrolor.sdk.occa.report.definition.AreaSectionKind.reportHeader && sectionKind != com.jalrolor.sdk.occa.report.definition.AreaSectionKind.reportFooter;
    }

    /**
     * A summary may not sit in a page header, a page footer or a detail section, and a null
     * section is rejected as well. Every other section kind passes.
     */
    private void validateSectionForSummaryField(com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(section == null || section.getKind() == com.jalrolor.sdk.occa.report.definition.AreaSectionKind.pageHeader || section.getKind() == com.jalrolor.sdk.occa.report.definition.AreaSectionKind.pageFooter || section.getKind() == com.jalrolor.sdk.occa.report.definition.AreaSectionKind.detail)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213278, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveSummaryFieldObjectFailed", m_Locale));
    }

    /**
     * Group-name values only make sense inside a group band. Anything other than a group header or
     * group footer is rejected, and so is a null section.
     */
    private void validateSectionForGroupNameField(com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(section == null || section.getKind() != com.jalrolor.sdk.occa.report.definition.AreaSectionKind.groupHeader && section.getKind() != com.jalrolor.sdk.occa.report.definition.AreaSectionKind.groupFooter)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213278, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", m_Locale));
    }

    /**
     * Walks every paragraph and every element of the text object. Only field elements count, and
     * their kind is guessed from the data source formula text. Summary elements get the summary
     * section rule and group-name elements the group-name rule; every other element is accepted. A
     * null text object passes with no checks.
     */
    private void validateSectionForTextObject(com.jalrolor.sdk.occa.report.definition.ITextObject textObj, com.jalrolor.sdk.occa.report.definition.ISection destSection)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(textObj == null)
            return;
        com.jalrolor.sdk.occa.report.definition.Paragraphs paragraphs = textObj.getParagraphs();
        int paragraphCount = paragraphs.size();
        for(int i = 0; i < paragraphCount; i++)
        {
            com.jalrolor.sdk.occa.report.definition.ParagraphElements arPe = paragraphs.getParagraph(i).getParagraphElements();
            int cPe = arPe.size();
            for(int j = 0; j < cPe; j++)
            {
                com.jalrolor.sdk.occa.report.definition.IParagraphElement pe = arPe.getParagraphElement(j);
                if(pe instanceof com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement)
                {
                    com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement pfe = (com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement)pe;
                    // The kind is inferred from the formula's syntax, not looked up in the data
                    // definition, so a summary formula that is not defined yet is still checked.
                    com.jalrolor.sdk.occa.report.data.FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(pfe.getDataSource());
                    if(fieldKind == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
                        validateSectionForSummaryField(destSection);
                    else
                    if(fieldKind == com.jalrolor.sdk.occa.report.data.FieldKind.groupNameField)
                        validateSectionForGroupNameField(destSection);
                }
            }

        }

    }

    /**
     * True when both sections are the same (names compared ignoring case), lie in the same area,
     * or lie in areas that mirror each other from the two ends of the area list. Null sections
     * give false.
     */
    private boolean isInSameAreaPair(com.jalrolor.sdk.occa.report.definition.ISection sectionSrc, com.jalrolor.sdk.occa.report.definition.ISection sectionDest)
    {
        if(sectionSrc == null || sectionDest == null)
            return false;
        // Same section name means same position, so the area lookup is skipped.
        if(sectionSrc.getName().equalsIgnoreCase(sectionDest.getName()))
            return true;
        com.jalrolor.sdk.occa.report.definition.IArea areaSrc = getParentArea(sectionSrc);
        com.jalrolor.sdk.occa.report.definition.IArea areaDest = getParentArea(sectionDest);
        com.jalrolor.sdk.occa.report.definition.IReportDefinition report = m_ReportDefController.getReportDefinition();
        int srcAreaIndex = report.getAreas().indexOf(areaSrc);
        int destAreaIndex = report.getAreas().indexOf(areaDest);
        // Mirror index of the destination area. Example: with 7 areas and the destination at index
        // 1, the partner is 7 - 1 - 1 = 5, so a source area at 1 or 5 counts as the same pair.
        int partnerDestAreaIndex = (report.getAreas().size() - destAreaIndex) - 1;
        if(srcAreaIndex != destAreaIndex && srcAreaIndex != partnerDestAreaIndex)
            return false;
        else
            return true;
    }

    /**
     * Dry-run of the placement rules only. It returns false instead of throwing for any
     * ReportSDKException. The object's own content, such as name uniqueness, geometry and data
     * source, is not checked here; add checks it through validateAddReportObject.
     */
    public boolean canAddReportObject(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject, com.jalrolor.sdk.occa.report.definition.ISection section)
    {
        try
        {
            // Inside the try, so a ReportSDKException thrown by the design-rights check also
            // becomes false.
            m_ReportDefController.checkDesignRights();
            if(reportObject == null || section == null)
                return false;
            java.lang.String sectionName = section.getName();
            // A section without a name cannot be resolved by validateSectionExistence. This throw
            // is caught below and yields false.
            if(sectionName == null || sectionName.length() == 0)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213296, com.jalrolor.client.helper.SDKResourceManager.getString("Error_NoObjectName", m_Locale));
            validateAddToSection(reportObject, section);
        }
        catch(com.jalrolor.sdk.occa.report.lib.ReportSDKException sdkex)
        {
            return false;
        }
        return true;
    }

    /**
     * Checks whether a field formula may be embedded in a text object that already sits in the
     * report. A blank field name or a null text object gives false. A text object not found in any
     * section gives true, because there is no section to check against.
     */
    public boolean canEmbedFieldIntoTextObject(java.lang.String fieldName, com.jalrolor.sdk.occa.report.definition.ITextObject textObj)
    {
        try
        {
            m_ReportDefController.checkDesignRights();
            if(textObj == null || fieldName == null || fieldName.length() == 0)
                return false;
            com.jalrolor.sdk.occa.report.definition.ISection srcSection[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
            // indexOfObject writes the text object's current section into srcSection[0]. A
            // negative index means the object is not in the report.
            if(m_ReportDefController.indexOfObject(textObj, srcSection) < 0)
                return true;
            if(srcSection[0] == null)
                return true;
            // The field must satisfy the rules of the section that currently holds the text
            // object. A summary is rejected in detail or page sections, and a group name outside
            // group bands.
            validateSectionForField(fieldName, srcSection[0]);
        }
        catch(com.jalrolor.sdk.occa.report.lib.ReportSDKException sdkex)
        {
            return false;
        }
        return true;
    }

    /**
     * Routes by the kind guessed from the formula text. Kind value 5 gets the summary-field
     * section rule and kind value 6 the group-name rule. Every other kind is accepted without a
     * section check.
     */
    void validateSectionForField(java.lang.String fieldStr, com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
        if(fieldType.value() == 5)
            validateSectionForSummaryField(section);
        else
        if(fieldType.value() == 6)
            validateSectionForGroupNameField(section);
    }

    /**
     * Adds a caller-built object to a section at index; -1 or any out-of-range index appends. The
     * object is validated (which may name it and fix its value type), gets the section name and,
     * for summaries, may be re-based onto the section's group. A result-type field not yet shown
     * anywhere is inserted together with its result field. Everything else becomes a plain insert
     * action.
     */
    public void add(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject, com.jalrolor.sdk.occa.report.definition.ISection section, int index)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        m_ReportDefController.checkDesignRights();
        // Null arguments are programming errors and raise IllegalArgumentException instead of a
        // ReportSDKException.
        if(reportObject == null || section == null)
            throw new IllegalArgumentException();
        // The validation and the result-field helpers below are called on the controller the
        // definition controller returns, not directly on this instance.
        ReportObjectController controller = m_ReportDefController.getReportObjectController();
        // Validation runs before the index clamp and the name check. It may change the caller's
        // object: it assigns a name when empty and fills an unknown field value type.
        controller.validateAddReportObject(section, reportObject);
        int maxIndex = section.getReportObjects().size();
        // Example: with 3 objects in the section, an index of 7 or -1 becomes 3, which appends the
        // object at the end.
        if(index < 0 || index > maxIndex)
            index = maxIndex;
        java.lang.String sectionName = section.getName();
        if(sectionName == null || sectionName.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213296, com.jalrolor.client.helper.SDKResourceManager.getString("Error_NoObjectName", m_Locale));
        // Stamps the destination section onto the caller's object so that later lookups, such as
        // height adjustment, see the new placement.
        reportObject.setSectionName(sectionName);
        com.jalrolor.sdk.occa.report.lib.ReportObjectKind objKind = reportObject.getKind();
        if(objKind == com.jalrolor.sdk.occa.report.lib.ReportObjectKind.field)
        {
            com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject = (com.jalrolor.sdk.occa.report.definition.IFieldObject)reportObject;
            // A summary whose group does not match this section is rewritten to the same summary
            // on the section's group. This must run before the data source is read below, so the
            // use check and the result-field insert see the rewritten formula.
            adjustSummaryFieldGroup(fieldObject, section);
            java.lang.String fieldStr = fieldObject.getDataSourceName();
            com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
            // The first object to show a DB, formula, summary, parameter or running-total field is
            // added in one action with the field itself. If the field is already shown elsewhere,
            // control falls through to a plain object insert.
            if(isResultFieldType(fieldType) && !controller.isFieldUsed(fieldStr))
            {
                // addResultFieldObject grows the section and performs its own InsertFieldAction,
                // so the generic path below must not run as well.
                controller.addResultFieldObject(section, index, fieldObject);
                return;
            }
        } else
        if(objKind == com.jalrolor.sdk.occa.report.lib.ReportObjectKind.blobField)
        {
            // Blob fields follow the same first-use rule as plain fields, without any summary
            // rewriting.
            com.jalrolor.sdk.occa.report.definition.IBlobFieldObject blobFieldObject = (com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)reportObject;
            java.lang.String fieldStr = blobFieldObject.getDataSourceName();
            com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
            if(isResultFieldType(fieldType) && !controller.isFieldUsed(fieldStr))
            {
                controller.addResultBlobFieldObject(section, index, blobFieldObject);
                return;
            }
        }
        // Runs before the action is built. The section is grown to fit the object's bottom edge
        // including border and shadow, and a bordered object may be nudged so its border fits.
        adjustSectionHeightOnUpdateReportObject(section, reportObject);
        com.jalrolor.sdk.occa.report.application.ReportObjectInsertAction addReportObjectAction;
        // Cross-tabs get InsertCrossTabObjectAction. The boolean passed to perform below is true
        // only for cross-tabs.
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject)
            addReportObjectAction = new InsertCrossTabObjectAction();
        else
            addReportObjectAction = new ReportObjectInsertAction();
        addReportObjectAction.setController(m_ReportDefController);
        // The request records reportObject.clone(true) with the section name and clamped index,
        // not the caller's instance.
        addReportObjectAction.setState(m_ReportDefController.createRequestObject(section.getName(), reportObject.clone(true), index));
        m_ReportDefController.perform(addReportObjectAction, reportObject instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject);
    }

    /**
     * Returns the lowest y an object occupies. Drawing objects use their own bottom coordinate,
     * and only boxes add 60 for a drop shadow. Other objects use top + height, plus the bottom
     * border thickness and 60 for a drop shadow. Example: top 100, height 200, bottom border worth
     * 20 and a shadow give 100 + 200 + 20 + 60 = 380.
     */
    int getBottomWithBorder(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
    {
        int bottom = 0;
        // Lines and boxes store an explicit bottom that can lie in a different end section. Their
        // height-based bottom is not used, and their border line thickness is not added.
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.DrawingObject)
        {
            com.jalrolor.sdk.occa.report.definition.DrawingObject drawingObject = (com.jalrolor.sdk.occa.report.definition.DrawingObject)reportObject;
            bottom = drawingObject.getBottom();
            if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.BoxObject)
            {
                com.jalrolor.sdk.occa.report.definition.IBorder border = reportObject.getBorder();
                if(border != null && border.getHasDropShadow())
                    bottom += 60;
            }
            return bottom;
        }
        // For every other object the border thickness is added below the box formed by top and
        // height.
        bottom = reportObject.getTop() + reportObject.getHeight();
        com.jalrolor.sdk.occa.report.definition.IBorder border = reportObject.getBorder();
        if(border != null)
        {
            bottom += getBorderLineThickness(reportObject.getBorder().getBottomLineStyle());
            if(border.getHasDropShadow())
                bottom += 60;
        }
        return bottom;
    }

    /**
     * Applies an insert recorded in a request bag: section name, index and object. The section is
     * looked up by name, so it must exist when this runs. A clone is inserted at the clamped
     * index, and charts and cross-tabs then have their conditions and fields rebound to the data
     * definition's instances.
     */
    void addObjectInternal(com.jalrolor.sdk.occa.report.lib.PropertyBag param)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String sectionName = (java.lang.String)param.get("InsDelGeneric_HostName");
        int index = ((java.lang.Integer)param.get("InsDelGeneric_Index")).intValue();
        com.jalrolor.sdk.occa.report.definition.IReportObject reportObject = (com.jalrolor.sdk.occa.report.definition.IReportObject)param.get("InsDelGeneric_Object");
        com.jalrolor.sdk.occa.report.definition.ISection section = m_ReportDefController.findSectionByName(sectionName);
        com.jalrolor.sdk.occa.report.definition.ReportObjects destReportObjects = section.getReportObjects();
        int size = destReportObjects.size();
        // Same clamp as in add: a negative or too-large index appends.
        if(index < 0 || index > size)
            index = size;
        // The bag's object is not inserted itself. A fresh clone goes into the section, so the
        // recorded state stays separate from the live object.
        com.jalrolor.sdk.occa.report.definition.IReportObject newReportObject = (com.jalrolor.sdk.occa.report.definition.IReportObject)reportObject.clone(true);
        destReportObjects.add(index, newReportObject);
        // Chart follow-up runs on the inserted clone, so the live object in the section receives
        // the synced conditions and fields.
        if(newReportObject instanceof com.jalrolor.sdk.occa.report.definition.IChartObject)
        {
            com.jalrolor.sdk.occa.report.definition.IChartObject chartObj = (com.jalrolor.sdk.occa.report.definition.IChartObject)newReportObject;
            com.jalrolor.sdk.occa.report.definition.IChartDefinition chartDef = chartObj.getChartDefinition();
            com.jalrolor.sdk.occa.report.data.Fields fields = chartDef.getDataFields();
            com.jalrolor.sdk.occa.report.definition.ChartType chartType = chartDef.getChartType();
            // Post-insert syncing is passed clientAction true, the same value modifyObjectInternal
            // and moveObjectInternal use when they resync charts.
            boolean clientAction = true;
            // Cross-tab charts are registered with CrossTabChartSync. This test and the
            // group/detail chain below cannot both match, because the chart type has one value.
            if(chartType == com.jalrolor.sdk.occa.report.definition.ChartType.crossTab)
                CrossTabChartSync.addCrossTabChart(chartObj, m_ReportDefController);
            // Group charts get their grid condition synced with group number -1, unlike
            // modifyObjectInternal and moveObjectInternal, which pass the section's position
            // offset.
            if(chartType == com.jalrolor.sdk.occa.report.definition.ChartType.group)
                m_ReportDefController.syncGroupChartGridCondition(chartObj, -1, clientAction);
            else
            if(chartType == com.jalrolor.sdk.occa.report.definition.ChartType.detail)
            {
                com.jalrolor.sdk.occa.report.data.GridConditions gridConditions = new GridConditions();
                // Detail charts use only their first group condition and first series condition.
                // Any further conditions are not rebound here.
                if(chartDef.getGroups().size() > 0)
                    gridConditions.add(chartDef.getGroups().getCondition(0));
                if(chartDef.getSeries().size() > 0)
                    gridConditions.add(chartDef.getSeries().getCondition(0));
                // Only summary data fields are offered to syncGridConditions, since only summary
                // sort fields are rebound against that list.
                com.jalrolor.sdk.occa.report.data.Fields fieldsSumm = new Fields();
                for(int i = 0; i < fields.size(); i++)
                    if(fields.getField(i) instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
                        fieldsSumm.add(fields.getField(i));

                syncGridConditions(gridConditions, fieldsSumm);
            }
            // Runs for every chart type after the type-specific sync, rebinding plain data fields
            // and the summarized fields inside summaries.
            syncChartDataFields(fields);
        }
        // Tests the bag's object rather than the clone; both have the same type.
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject)
        {
            // Only cross-tabs have their section height adjusted at this point, with clientAction
            // true. Other objects had their height adjusted in add, before the action was
            // performed.
            adjustSectionHeightOnUpdateReportObject(section, newReportObject, true);
            com.jalrolor.sdk.occa.report.definition.ICrossTabObject ctObject = (com.jalrolor.sdk.occa.report.definition.ICrossTabObject)newReportObject;
            com.jalrolor.sdk.occa.report.definition.ICrossTabDefinition ctDefinition = ctObject.getCrossTabDefinition();
            com.jalrolor.sdk.occa.report.data.Fields fieldsSumm = new Fields();
            com.jalrolor.sdk.occa.report.definition.CrossTabSummaries summaries = ctDefinition.getSummaryFields();
            for(int i = 0; i < summaries.size(); i++)
                if(summaries.getSummary(i).getSummaryField() instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
                    fieldsSumm.add(summaries.getSummary(i).getSummaryField());

            // Column and row groups are rebound against the same summary list built from the
            // cross-tab's summaries.
            syncGridConditions(ctDefinition.getColumnGroups(), fieldsSumm);
            syncGridConditions(ctDefinition.getRowGroups(), fieldsSumm);
            syncCrossTabSummaries(summaries);
        }
    }

    /**
     * Inserts a blob field object together with its result field in one InsertFieldAction. The
     * field must already be defined; no parsing is tried here. The section is grown to the
     * object's bottom first, without border or shadow. The returned index is the one passed in.
     */
    int addResultBlobFieldObject(com.jalrolor.sdk.occa.report.definition.ISection section, int index, com.jalrolor.sdk.occa.report.definition.IBlobFieldObject blobFieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.data.Fields resultFields = dataDefController.getDataDefinition().getResultFields();
        java.lang.String fieldStr = blobFieldObject.getDataSourceName();
        com.jalrolor.sdk.occa.report.data.IField field = dataDefController.findFieldByName(fieldStr);
        // Error_InvalidFieldDataSource when the data source names no field in the data definition.
        if(field == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        // Example: top 1000 and height 500 in a section 1200 high give 1500, so the section height
        // is set to 1500 before the action runs.
        int imgBottom = blobFieldObject.getTop() + blobFieldObject.getHeight();
        if(imgBottom > section.getHeight())
        {
            java.lang.Integer iValue = new Integer(imgBottom);
            m_ReportDefController.getReportSectionController().setSectionProperty(section, "Height", iValue);
        }
        com.jalrolor.sdk.occa.report.application.InsertFieldAction action = new InsertFieldAction();
        com.jalrolor.sdk.occa.report.lib.PropertyBag param = new PropertyBag();
        param.put("InsDelGeneric_HostName", section.getName());
        param.put("Field", field.clone(true));
        // FieldIndex is the current result-field count, so the new result field is appended after
        // all existing ones.
        param.put("FieldIndex", new Integer(resultFields.size()));
        param.put("InsDelGeneric_Object", blobFieldObject.clone(true));
        // The object index was already clamped by add, and addResultFieldObjectInternal uses it
        // without clamping again.
        param.put("InsDelGeneric_Index", new Integer(index));
        action.setController(m_ReportDefController);
        action.setState(param);
        m_ReportDefController.perform(action);
        return index;
    }

    /**
     * Same flow as addResultBlobFieldObject for ordinary field objects. A summary formula that is
     * not yet defined is parsed into a new summary field, and summaries are validated. The
     * object's value type must equal the field's type before the section height and insert action
     * are handled.
     */
    int addResultFieldObject(com.jalrolor.sdk.occa.report.definition.ISection section, int index, com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.data.Fields resultFields = dataDefController.getDataDefinition().getResultFields();
        java.lang.String fieldStr = fieldObject.getDataSourceName();
        com.jalrolor.sdk.occa.report.data.IField field = dataDefController.findFieldByName(fieldStr);
        // A summary that exists only as formula text is parsed into a field. The object's value
        // type is then taken from it so the type check below cannot fail on a parsed summary.
        if(field == null && FieldHelper.guessFieldTypeByFormulaForm(fieldStr) == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
        {
            field = m_ReportDefController.getDataDefController().parseSummaryField(fieldStr);
            if(field != null)
                fieldObject.setFieldValueType(field.getType());
        }
        if(field == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        // Summary validation runs before anything is changed, so an invalid summary leaves the
        // report untouched.
        if(field != null && field.getKind() == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
            m_ReportDefController.getDataDefController().getSummaryFieldController().validateSummaryField((com.jalrolor.sdk.occa.report.data.ISummaryField)field, false);
        // Exact type equality is required here. validateAddFieldObject has already replaced an
        // unknown value type with the field's type, so a mismatch at this point means the caller
        // asked for a different type.
        if(fieldObject.getFieldValueType() != field.getType())
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldValueType", m_Locale));
        // Height uses top + height only. The border-aware adjustment of the generic add path is
        // not applied on this route.
        int imgBottom = fieldObject.getTop() + fieldObject.getHeight();
        if(imgBottom > section.getHeight())
        {
            java.lang.Integer iValue = new Integer(imgBottom);
            m_ReportDefController.getReportSectionController().setSectionProperty(section, "Height", iValue);
        }
        com.jalrolor.sdk.occa.report.application.InsertFieldAction action = new InsertFieldAction();
        com.jalrolor.sdk.occa.report.lib.PropertyBag param = new PropertyBag();
        param.put("InsDelGeneric_HostName", section.getName());
        param.put("Field", field.clone(true));
        param.put("FieldIndex", new Integer(resultFields.size()));
        param.put("InsDelGeneric_Object", fieldObject.clone(true));
        param.put("InsDelGeneric_Index", new Integer(index));
        action.setController(m_ReportDefController);
        action.setState(param);
        // A single perform records the object insert and the result-field insert together.
        m_ReportDefController.perform(action);
        return index;
    }

    /**
     * Applies an InsertFieldAction bag in the forward direction. A clone of the object goes into
     * the named section at InsDelGeneric_Index, with no clamping, so the index must be within 0
     * and the current size. Then the field is added to the result fields at FieldIndex, between
     * ADDING and ADDED events.
     */
    void addResultFieldObjectInternal(com.jalrolor.sdk.occa.report.lib.PropertyBag param)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String sectionName = (java.lang.String)param.get("InsDelGeneric_HostName");
        com.jalrolor.sdk.occa.report.definition.IReportObject reportObject = (com.jalrolor.sdk.occa.report.definition.IReportObject)param.get("InsDelGeneric_Object");
        int index = ((java.lang.Integer)param.get("InsDelGeneric_Index")).intValue();
        com.jalrolor.sdk.occa.report.data.IField field = (com.jalrolor.sdk.occa.report.data.IField)param.get("Field");
        int fieldIndex = ((java.lang.Integer)param.get("FieldIndex")).intValue();
        com.jalrolor.sdk.occa.report.definition.ISection section = m_ReportDefController.findSectionByName(sectionName);
        com.jalrolor.sdk.occa.report.definition.ReportObjects destReportObjects = section.getReportObjects();
        // The object is placed before the result field is added. Listeners of the ADDING event can
        // therefore already find the object in its section.
        destReportObjects.add(index, reportObject.clone(true));
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        // Both events carry the same field, index and RequestKind.resultField. Listeners see the
        // position the field will take before it is added and again after.
        dataDefController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.ADDING, new DataDefEvent(dataDefController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, fieldIndex, -1, field));
        dataDefController.getResultFieldController().addField(fieldIndex, field);
        dataDefController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.ADDED, new DataDefEvent(dataDefController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, fieldIndex, -1, field));
    }

    /**
     * Maps a border line style to the space it takes. Style values 1, 3 and 4 take 20, value 2
     * takes 60, and every other value takes 0. Example: a bottom border of style value 2 adds 60
     * to the object's bottom in getBottomWithBorder.
     */
    private int getBorderLineThickness(com.jalrolor.sdk.occa.report.definition.LineStyle lineStyle)
    {
        switch(lineStyle.value())
        {
        case 1: // '\001'
        case 3: // '\003'
        case 4: // '\004'
            return 20;

        case 2: // '\002'
            return 60;
        }
        return 0;
    }

    /**
     * Moves a bordered object so its border fits the section. First top and left are raised so
     * they are at least the top and left border thickness. Then, if the bottom (with border and
     * shadow) passes the section height, the object is moved up by the smaller of the overflow,
     * the bottom border plus shadow, and the free room above it. It never moves the object past
     * its own top border allowance, and it changes only top and left.
     */
    private void adjustObjectPositionWithBorder(com.jalrolor.sdk.occa.report.definition.ISection section, com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // Nothing to do without a section or an object, and objects without a border are left
        // where they are.
        if(section == null || reportObject == null)
            return;
        com.jalrolor.sdk.occa.report.definition.IBorder objBorder = reportObject.getBorder();
        if(objBorder != null)
        {
            int borderTop = getBorderLineThickness(objBorder.getTopLineStyle());
            int borderLeft = getBorderLineThickness(objBorder.getLeftLineStyle());
            int borderBottom = getBorderLineThickness(objBorder.getBottomLineStyle());
            // The shadow counts as part of the bottom allowance, so the largest upward shift is
            // the bottom border plus 60.
            if(objBorder.getHasDropShadow())
                borderBottom += 60;
            // Example: a top border worth 20 with top 10 sets top to 20.
            if(reportObject.getTop() < borderTop)
                reportObject.setTop(borderTop);
            if(reportObject.getLeft() < borderLeft)
                reportObject.setLeft(borderLeft);
            int objBottom = getBottomWithBorder(reportObject);
            int sectionHeight = section.getHeight();
            // Example: section height 1000, top 800, height 180, bottom border 20 and shadow 60
            // give a bottom of 1060. The overlap is 60 and the allowance is 80, so the shift is
            // 60. The room above is 800 - 20 = 780, so top becomes 740 and the bottom lands at
            // 1000.
            int overlap = objBottom - sectionHeight;
            if(overlap > 0)
            {
                // The shift is capped at the overflow, so the object moves no higher than needed
                // to fit.
                if(overlap < borderBottom)
                    borderBottom = overlap;
                // The shift is also capped so the object never rises into its own top border
                // allowance.
                int avalSpace = reportObject.getTop() - borderTop;
                if(avalSpace < borderBottom)
                    borderBottom = avalSpace;
                // A zero or negative shift means there is no room or no overflow, and the object
                // stays put. The caller then grows the section instead.
                if(borderBottom > 0)
                    reportObject.setTop(reportObject.getTop() - borderBottom);
            }
        }
    }

    /**
     * Convenience form that records the height change with clientAction false.
     */
    void adjustSectionHeightOnUpdateReportObject(com.jalrolor.sdk.occa.report.definition.ISection section, com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        adjustSectionHeightOnUpdateReportObject(section, reportObject, false);
    }

    /**
     * Grows the section, and for drawing objects that span sections the end section as well, so
     * the object's lowest point fits. It never shrinks a section. Height changes go through the
     * section controller's modifyProperty with the given clientAction flag.
     */
    void adjustSectionHeightOnUpdateReportObject(com.jalrolor.sdk.occa.report.definition.ISection section, com.jalrolor.sdk.occa.report.definition.IReportObject reportObject, boolean clientAction)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // With no section given, the object's current section is looked up. The object must then
        // already be in the report, because a failed lookup leaves the section null and the height
        // read below fails.
        if(section == null)
        {
            com.jalrolor.sdk.occa.report.definition.ISection sections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
            m_ReportDefController.indexOfObject(reportObject, sections);
            section = sections[0];
        }
        com.jalrolor.sdk.occa.report.application.ReportSectionController sectionController = m_ReportDefController.getReportSectionController();
        int objBottom = 0;
        com.jalrolor.sdk.occa.report.lib.ReportObjectKind objKind = reportObject.getKind();
        // Every kind other than lines and boxes may first be nudged to fit its border. Lines and
        // boxes are sized from their explicit end coordinates instead.
        if(objKind != com.jalrolor.sdk.occa.report.lib.ReportObjectKind.line && objKind != com.jalrolor.sdk.occa.report.lib.ReportObjectKind.box)
        {
            // Position adjustment comes before the bottom is measured, so the measured bottom
            // reflects any upward shift.
            adjustObjectPositionWithBorder(section, reportObject);
            objBottom = getBottomWithBorder(reportObject);
        } else
        {
            // Lines and boxes carry an end section name, which must be non-null for the comparison
            // below.
            com.jalrolor.sdk.occa.report.definition.IDrawingObject drawingObject = (com.jalrolor.sdk.occa.report.definition.IDrawingObject)reportObject;
            java.lang.String endSectionName = drawingObject.getEndSectionName();
            // When the drawing ends in another section, its bottom coordinate belongs to that end
            // section. The end section is grown there, and the start section only has to contain
            // the top.
            if(!endSectionName.equals(section.getName()))
            {
                com.jalrolor.sdk.occa.report.definition.ISection endSection = m_ReportDefController.findSectionByName(endSectionName);
                int endBottom = getBottomWithBorder(drawingObject);
                int endSectionHeight = endSection.getHeight();
                // Example: an end section 400 high and a drawing bottom of 520 set the end section
                // to 520.
                if(endBottom > endSectionHeight)
                {
                    java.lang.Integer iValue = new Integer(endBottom);
                    sectionController.modifyProperty(endSection, "Height", iValue, clientAction);
                }
                // In the start section a spanning drawing reaches to the bottom edge, so its top
                // is the only value the start section must contain.
                objBottom = drawingObject.getTop();
            } else
            {
                objBottom = getBottomWithBorder(drawingObject);
            }
        }
        int sectionHeight = section.getHeight();
        // Grows only. Example: a bottom of 900 in a section 800 high sets the height to 900, while
        // a bottom of 700 leaves it at 800.
        if(objBottom > sectionHeight)
        {
            java.lang.Integer iValue = new Integer(objBottom);
            sectionController.modifyProperty(section, "Height", iValue, clientAction);
        }
    }

    /**
     * Returns every field-heading object in the report whose linked field object name equals this
     * object's name, ignoring case. The list is new on each call, but its members are the live
     * objects from the sections, so callers can change or remove them directly. Only field and
     * blob field objects can have headings; any other object gives an empty list.
     */
    com.jalrolor.sdk.occa.report.definition.ReportObjects findFieldHeadingObjects(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ReportObjects resultReportObjects = new ReportObjects();
        if(!(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject) && !(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IBlobFieldObject))
            return resultReportObjects;
        // Full scan of every area, section and object. The cost grows with the total number of
        // objects in the report.
        com.jalrolor.sdk.occa.report.definition.Areas allAreas = m_ReportDefController.getReportDefinition().getAreas();
        int areaCount = allAreas.size();
        for(int i = 0; i < areaCount; i++)
        {
            com.jalrolor.sdk.occa.report.definition.Sections areaSections = allAreas.getArea(i).getSections();
            int sectionCount = areaSections.size();
            for(int j = 0; j < sectionCount; j++)
            {
                com.jalrolor.sdk.occa.report.definition.ReportObjects sectionReportObjects = areaSections.getSection(j).getReportObjects();
                int reportObjectCount = sectionReportObjects.size();
                for(int k = 0; k < reportObjectCount; k++)
                {
                    com.jalrolor.sdk.occa.report.definition.IReportObject obj = sectionReportObjects.getReportObject(k);
                    if(obj instanceof com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject)
                    {
                        com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject fieldHeading = (com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject)obj;
                        // Matching is by object name, so renaming a field object must update its
                        // headings' link, as modifyObjectInternal does.
                        if(fieldHeading.getFieldObjectName().equalsIgnoreCase(reportObject.getName()))
                            resultReportObjects.add(fieldHeading);
                    }
                }

            }

        }

        return resultReportObjects;
    }

    /**
     * Finds a plain page-header text object whose text equals the field's heading display name,
     * which serves as the field's heading when no linked heading object exists. Only field and
     * blob field objects placed in a detail section qualify. Field objects whose guessed kind
     * value is 4, 6 or 7 are excluded. Returns null when no match exists.
     */
    com.jalrolor.sdk.occa.report.definition.ITextObject findFieldHeadingTextObject(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ITextObject resultTextObject = null;
        java.lang.String fieldStr = null;
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
        {
            fieldStr = ((com.jalrolor.sdk.occa.report.definition.IFieldObject)reportObject).getDataSourceName();
            com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
            // These three kind values never get a text heading, so the search is skipped for them.
            if(fieldType.value() == 4 || fieldType.value() == 6 || fieldType.value() == 7)
                return null;
        } else
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)
            fieldStr = ((com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)reportObject).getDataSourceName();
        else
            return null;
        com.jalrolor.sdk.occa.report.definition.ISection objSection[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        int paramIndex = m_ReportDefController.indexOfObject(reportObject, objSection);
        // An object that is not in the report has no section to test, so there is no heading.
        if(paramIndex == -1)
            return null;
        com.jalrolor.sdk.occa.report.definition.ISection section = objSection[0];
        // Headings are only searched for objects in a detail section. Objects elsewhere always
        // give null.
        if(section != null && section.getKind() == com.jalrolor.sdk.occa.report.definition.AreaSectionKind.detail)
        {
            // The heading text comes from the field's display name of type headingText, so the
            // field must resolve or the call throws.
            com.jalrolor.sdk.occa.report.data.IField field = m_ReportDefController.getDataDefController().findFieldByName(fieldStr);
            if(field == null)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
            java.lang.String headingTextObjectStr = field.getDisplayName(com.jalrolor.sdk.occa.report.data.FieldDisplayNameType.headingText, m_Locale);
            // An empty heading text can never be matched, so the page-header scan is skipped.
            if(headingTextObjectStr == null || headingTextObjectStr.length() <= 0)
                return null;
            // Uses the first area of kind pageHeader. A report without one has no heading.
            com.jalrolor.sdk.occa.report.definition.IArea pageHeaderArea = getPageArea(true);
            if(pageHeaderArea == null)
                return null;
            // Only the first section of the page-header area is searched.
            com.jalrolor.sdk.occa.report.definition.ISection sectionPageHeader = pageHeaderArea.getSections().getSection(0);
            com.jalrolor.sdk.occa.report.definition.ReportObjects sectionReportObjects = sectionPageHeader.getReportObjects();
            int reportObjectCount = sectionReportObjects.size();
            for(int i = 0; i < reportObjectCount; i++)
            {
                com.jalrolor.sdk.occa.report.definition.IReportObject obj = sectionReportObjects.getReportObject(i);
                // Field-heading objects are skipped here because they are found by name through
                // findFieldHeadingObjects.
                if(obj instanceof com.jalrolor.sdk.occa.report.definition.ITextObject && !(obj instanceof com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject))
                {
                    com.jalrolor.sdk.occa.report.definition.ITextObject textObj = (com.jalrolor.sdk.occa.report.definition.ITextObject)obj;
                    // Exact, case-sensitive text comparison. The first matching text object wins.
                    if(headingTextObjectStr.equals(textObj.getText()))
                        return textObj;
                }
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Suggests where a new field object for this field should go in the section. It returns {left,
     * top, right, bottom, section height needed}. Existing result-type field objects form rows: a
     * lower object starts a new row, and each object pushes the next free x to its right edge plus
     * 144. When the slot will not fit the section width, it wraps to x 0 below the tallest row.
     */
    int[] getFieldObjectRect(com.jalrolor.sdk.occa.report.definition.ISection section, com.jalrolor.sdk.occa.report.data.IField field)
    {
        // rect[0..3] are left, top, right and bottom of the suggestion, and rect[4] is the section
        // height that would hold it.
        int rect[] = new int[5];
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = 0;
        rect[3] = 0;
        // Starts at the current height and only grows at the end.
        rect[4] = section.getHeight();
        int sectionWidth = section.getWidth();
        int maxBottom = 0;
        com.jalrolor.sdk.occa.report.definition.ReportObjects reportObjects = section.getReportObjects();
        int size = reportObjects.size();
        for(int i = 0; i < size; i++)
        {
            com.jalrolor.sdk.occa.report.definition.IReportObject obj = reportObjects.getReportObject(i);
            if(obj instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
            {
                com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObj = (com.jalrolor.sdk.occa.report.definition.IFieldObject)obj;
                com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldObj.getDataSourceName());
                // Text, group-name and other non-result field objects are ignored when placing the
                // next field.
                if(!isResultFieldType(fieldType))
                    continue;
                int objXRight = fieldObj.getLeft() + fieldObj.getWidth();
                int objHeight = fieldObj.getHeight();
                // A field lower than the current row top starts a new row. The slot moves to its
                // right edge plus 144, even if earlier rows reached further right.
                if(rect[1] < fieldObj.getTop())
                {
                    rect[0] = objXRight + 144;
                    rect[1] = fieldObj.getTop();
                } else
                if(rect[0] < objXRight + 144)
                    rect[0] = objXRight + 144;
                // maxBottom adds the field's height to the current row top, not to the field's own
                // top, plus 144 as a gap.
                if(maxBottom < rect[1] + objHeight + 144)
                    maxBottom = rect[1] + objHeight + 144;
            }
        }

        // Example: with FIELD_DEFAULT_WIDTH w, a slot at x 9000 in a section 10000 wide wraps when
        // 9000 + w exceeds 10000. It then moves to x 0 and y maxBottom.
        if(rect[0] + ReportDefController.FIELD_DEFAULT_WIDTH > sectionWidth)
        {
            rect[0] = 0;
            rect[1] = maxBottom;
        }
        rect[2] = rect[0] + ReportDefController.FIELD_DEFAULT_WIDTH;
        com.jalrolor.sdk.occa.report.data.FieldValueType fieldValueType = field.getType();
        // Bitmap, blob, icon, chart, OLE and picture fields get the taller blob default height.
        // Every other type gets the field default height.
        if(fieldValueType == com.jalrolor.sdk.occa.report.data.FieldValueType.bitmapField || fieldValueType == com.jalrolor.sdk.occa.report.data.FieldValueType.blobField || fieldValueType == com.jalrolor.sdk.occa.report.data.FieldValueType.iconField || fieldValueType == com.jalrolor.sdk.occa.report.data.FieldValueType.chartField || fieldValueType == com.jalrolor.sdk.occa.report.data.FieldValueType.oleField || fieldValueType == com.jalrolor.sdk.occa.report.data.FieldValueType.pictureField)
            rect[3] = rect[1] + ReportDefController.BLOBFIELD_DEFAULT_HEIGHT;
        else
            rect[3] = rect[1] + ReportDefController.FIELD_SECTION_DEFAULT_HEIGHT;
        // Keeps 144 below the suggested bottom. Example: a bottom of 1000 in a section 900 high
        // asks for 1144.
        if(rect[4] < rect[3] + 144)
            rect[4] = rect[3] + 144;
        return rect;
    }

    /**
     * Thin wrapper over getKind. A null field throws NullPointerException.
     */
    static com.jalrolor.sdk.occa.report.data.FieldKind getFieldType(com.jalrolor.sdk.occa.report.data.IField field)
    {
        return field.getKind();
    }

    /**
     * Counts field and blob field objects across the whole report whose data source equals the
     * formula, ignoring case. removeObject uses the count to decide whether removing this object
     * should also remove the result field: a count of 1 means it is the last use.
     */
    int getFieldUseCount(java.lang.String fieldFormulaForm)
    {
        int fieldUseCount = 0;
        // Reads the definition through the controller's field rather than getReportDefinition.
        com.jalrolor.sdk.occa.report.definition.Areas allAreas = m_ReportDefController.reportDefinition.getAreas();
        int areaCount = allAreas.size();
        for(int i = 0; i < areaCount; i++)
        {
            com.jalrolor.sdk.occa.report.definition.Sections areaSections = allAreas.getArea(i).getSections();
            int sectionCount = areaSections.size();
            for(int j = 0; j < sectionCount; j++)
            {
                com.jalrolor.sdk.occa.report.definition.ReportObjects sectionReportObjects = areaSections.getSection(j).getReportObjects();
                int reportObjectCount = sectionReportObjects.size();
                for(int k = 0; k < reportObjectCount; k++)
                {
                    com.jalrolor.sdk.occa.report.definition.IReportObject obj = sectionReportObjects.getReportObject(k);
                    if(obj instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
                    {
                        // Only the data source name is compared. Text objects embedding the same
                        // field do not count as uses.
                        if(fieldFormulaForm.equalsIgnoreCase(((com.jalrolor.sdk.occa.report.definition.IFieldObject)obj).getDataSourceName()))
                            fieldUseCount++;
                    } else
                    if(obj instanceof com.jalrolor.sdk.occa.report.definition.IBlobFieldObject && fieldFormulaForm.equalsIgnoreCase(((com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)obj).getDataSourceName()))
                        fieldUseCount++;
                }

            }

        }

        return fieldUseCount;
    }

    /**
     * Returns the first area of kind pageHeader when isHeader is true, otherwise of kind
     * pageFooter, and null when the report has none.
     */
    private com.jalrolor.sdk.occa.report.definition.IArea getPageArea(boolean isHeader)
    {
        com.jalrolor.sdk.occa.report.definition.Areas allAreas = m_ReportDefController.reportDefinition.getAreas();
        com.jalrolor.sdk.occa.report.definition.AreaSectionKind areaKind = null;
        if(isHeader)
            areaKind = com.jalrolor.sdk.occa.report.definition.AreaSectionKind.pageHeader;
        else
            areaKind = com.jalrolor.sdk.occa.report.definition.AreaSectionKind.pageFooter;
        for(int i = 0; i < allAreas.size(); i++)
        {
            com.jalrolor.sdk.occa.report.definition.IArea area = allAreas.getArea(i);
            if(area.getKind() == areaKind)
                return area;
        }

        return null;
    }

    /**
     * Same scan and matching as getFieldUseCount, but it returns true at the first field or blob
     * field object showing the formula. add and updateDataDefWithSummaryChange use it to decide
     * whether a result field is added or dropped.
     */
    boolean isFieldUsed(java.lang.String fieldFormulaForm)
    {
        com.jalrolor.sdk.occa.report.definition.Areas allAreas = m_ReportDefController.reportDefinition.getAreas();
        int areaCount = allAreas.size();
        for(int i = 0; i < areaCount; i++)
        {
            com.jalrolor.sdk.occa.report.definition.Sections areaSections = allAreas.getArea(i).getSections();
            int sectionCount = areaSections.size();
            for(int j = 0; j < sectionCount; j++)
            {
                com.jalrolor.sdk.occa.report.definition.ReportObjects sectionReportObjects = areaSections.getSection(j).getReportObjects();
                int reportObjectCount = sectionReportObjects.size();
                for(int k = 0; k < reportObjectCount; k++)
                {
                    com.jalrolor.sdk.occa.report.definition.IReportObject obj = sectionReportObjects.getReportObject(k);
                    if(obj instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
                    {
                        if(fieldFormulaForm.equalsIgnoreCase(((com.jalrolor.sdk.occa.report.definition.IFieldObject)obj).getDataSourceName()))
                            return true;
                    } else
                    if(obj instanceof com.jalrolor.sdk.occa.report.definition.IBlobFieldObject && fieldFormulaForm.equalsIgnoreCase(((com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)obj).getDataSourceName()))
                        return true;
                }

            }

        }

        return false;
    }

    /**
     * The five kinds that live in the data definition's result fields. Objects showing them are
     * inserted and removed together with the field. Group-name and other kinds are excluded.
     */
    static boolean isResultFieldType(com.jalrolor.sdk.occa.report.data.FieldKind kind)
    {
        return kind == com.jalrolor.sdk.occa.report.data.FieldKind.DBField || kind == com.jalrolor.sdk.occa.report.data.FieldKind.formulaField || kind == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField || kind == com.jalrolor.sdk.occa.report.data.FieldKind.parameterField || kind == com.jalrolor.sdk.occa.report.data.FieldKind.runningTotalField;
    }

    /**
     * Public modify: the caller passes the live object and an edited copy. Field objects go to
     * modifyFieldObject. Text objects first get their alignment synced and their embedded
     * summaries and group names re-based onto the current section. Subreports also add or drop
     * linked parameter fields in the subreport. Every path ends in a ReportObjectAction recorded
     * by perform.
     */
    public void modify(com.jalrolor.sdk.occa.report.definition.IReportObject oldObj, com.jalrolor.sdk.occa.report.definition.IReportObject newObj)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        m_ReportDefController.checkDesignRights();
        // Passing the same instance as old and new is a no-op, so edits must be made on a copy
        // such as clone(true). Editing the live object in place leaves nothing to record.
        if(oldObj == newObj)
            return;
        // Identical content also returns early, so no empty action is recorded.
        if(com.jalrolor.client.helper.CloneUtil.equalContent(oldObj, newObj))
            return;
        if((oldObj instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject) && (newObj instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject))
            modifyFieldObject((com.jalrolor.sdk.occa.report.definition.IFieldObject)oldObj, (com.jalrolor.sdk.occa.report.definition.IFieldObject)newObj, false, false);
        else
        if((oldObj instanceof com.jalrolor.sdk.occa.report.definition.ITextObject) && (newObj instanceof com.jalrolor.sdk.occa.report.definition.ITextObject))
        {
            // Changes newObj's alignment in place before validation and cloning, so the recorded
            // object carries the synced alignment.
            syncTextObject((com.jalrolor.sdk.occa.report.definition.ITextObject)oldObj, (com.jalrolor.sdk.occa.report.definition.ITextObject)newObj);
            com.jalrolor.sdk.occa.report.definition.ISection sectionForNewTextObject[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
            // The new object is not in the report, so the old one is located to find the section
            // its embedded fields must fit.
            if(m_ReportDefController.indexOfObject(oldObj, sectionForNewTextObject) > -1 && sectionForNewTextObject[0] != null)
                updateTextObjectForSection((com.jalrolor.sdk.occa.report.definition.ITextObject)newObj, sectionForNewTextObject[0]);
            // The three-argument modify skips the identity and equality checks above and goes
            // straight to validation and the action.
            modify(oldObj, newObj, false);
        } else
        if((oldObj instanceof com.jalrolor.sdk.occa.report.definition.SubreportObject) && (newObj instanceof com.jalrolor.sdk.occa.report.definition.SubreportObject))
        {
            com.jalrolor.sdk.occa.report.definition.SubreportObject oldSubReportObject = (com.jalrolor.sdk.occa.report.definition.SubreportObject)oldObj;
            com.jalrolor.sdk.occa.report.definition.SubreportObject newSubReportObject = (com.jalrolor.sdk.occa.report.definition.SubreportObject)newObj;
            // Both the old and the new subreport object must have a non-empty subreport name and
            // valid links and font size, because both names are used below.
            validateSubreportObject(oldSubReportObject);
            validateSubreportObject(newSubReportObject);
            // The two getParameterDifference calls swap their argument order. The results are used
            // as the links whose parameters are added and the links whose parameters are removed.
            com.jalrolor.sdk.occa.report.definition.SubreportLinks addedLinks = com.jalrolor.client.helper.SubreportLinkHelper.getParameterDifference(oldSubReportObject.getSubreportLinks(), newSubReportObject.getSubreportLinks());
            com.jalrolor.sdk.occa.report.definition.SubreportLinks removedLinks = com.jalrolor.client.helper.SubreportLinkHelper.getParameterDifference(newSubReportObject.getSubreportLinks(), oldSubReportObject.getSubreportLinks());
            // Parameters for removed links are dropped before the modify action runs, and
            // parameters for added links are created after it. If modify throws, the removal has
            // already happened while the additions have not.
            removeSubrpeortLinkParameterFields(oldSubReportObject.getSubreportName(), removedLinks);
            modify(oldObj, newObj, false);
            addSubreportLinkParameterFields(newSubReportObject.getSubreportName(), addedLinks);
        } else
        {
            modify(oldObj, newObj, false);
        }
    }

    /**
     * Creates a report parameter in the subreport for each added link, named after the linked
     * parameter, with the type and length of the main-report field. A link whose main field is not
     * found in the main report is skipped. A parameter is added only when the controller does not
     * already find an equal one.
     */
    private void addSubreportLinkParameterFields(java.lang.String subreportName, com.jalrolor.sdk.occa.report.definition.SubreportLinks addedLinks)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // These asserts are checked only when the JVM runs with assertions enabled. Otherwise a
        // null argument fails at its first use.
        assert subreportName != null && subreportName.length() > 0;
        assert addedLinks != null;
        com.jalrolor.sdk.occa.report.application.ISubreportClientDocument subreport = m_ReportDefController.clientDocument.getSubreport(subreportName);
        com.jalrolor.sdk.occa.report.application.ParameterFieldController pfController = subreport.getDataDefController().getParameterFieldController();
        for(int i = 0; i < addedLinks.size(); i++)
        {
            com.jalrolor.sdk.occa.report.definition.ISubreportLink subreportLink = addedLinks.getSubreportLink(i);
            // The main-report field is looked up by formula form. Links to fields that do not
            // resolve get no parameter.
            com.jalrolor.sdk.occa.report.data.IField field = m_ReportDefController.getDataDefController().findFieldByFormulaForm(subreportLink.getMainReportFieldName());
            if(field == null)
                continue;
            com.jalrolor.sdk.occa.report.data.ParameterField param = new ParameterField();
            param.setName(subreportLink.getLinkedParameterName());
            // Marked reportParameter, with the subreport's name as its report name, and
            // description and heading text both set to the parameter name.
            param.setParameterType(com.jalrolor.sdk.occa.report.data.ParameterFieldType.reportParameter);
            param.setType(field.getType());
            param.setLength(field.getLength());
            param.setReportName(subreportName);
            param.setDescription(subreportLink.getLinkedParameterName());
            param.setHeadingText(subreportLink.getLinkedParameterName());
            // A negative index means the subreport does not yet hold this parameter, so duplicates
            // are not created.
            int index = pfController.indexOfParameterField(param);
            if(index < 0)
                pfController.addInternal(param);
        }

    }

    /**
     * For each removed link, builds the parameter formula from the linked parameter name and
     * removes that parameter from the subreport without notifications. A name that resolves to a
     * non-parameter field, or to nothing, is left alone.
     */
    private void removeSubrpeortLinkParameterFields(java.lang.String subreportName, com.jalrolor.sdk.occa.report.definition.SubreportLinks removedLinks)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        assert subreportName != null && subreportName.length() > 0;
        assert removedLinks != null;
        com.jalrolor.sdk.occa.report.application.ISubreportClientDocument subreport = m_ReportDefController.clientDocument.getSubreport(subreportName);
        com.jalrolor.sdk.occa.report.application.ParameterFieldController pfController = subreport.getDataDefController().getParameterFieldController();
        for(int i = 0; i < removedLinks.size(); i++)
        {
            com.jalrolor.sdk.occa.report.definition.ISubreportLink subreportLink = removedLinks.getSubreportLink(i);
            java.lang.String paramName = subreportLink.getLinkedParameterName();
            // The lookup goes through the parameter's formula form, so the name must follow the
            // same rules FieldHelper uses to build it.
            java.lang.String parameterFieldFormulaForm = com.jalrolor.client.helper.FieldHelper.makeParameterFieldFormulaFormByName(paramName);
            com.jalrolor.sdk.occa.report.data.IField field = subreport.getDataDefController().findFieldByFormulaForm(parameterFieldFormulaForm);
            if(field instanceof com.jalrolor.sdk.occa.report.data.IParameterField)
                pfController.removeFieldSilently((com.jalrolor.sdk.occa.report.data.IParameterField)field);
        }

    }

    /**
     * Keeps a text object's overall horizontal alignment and its paragraph alignments consistent,
     * changing only newTextObject. If the object-level alignment was left unchanged, it is
     * recomputed from the paragraphs. If it was changed, it is pushed down to every paragraph. A
     * null alignment on either object leaves everything as it is.
     */
    void syncTextObject(com.jalrolor.sdk.occa.report.definition.ITextObject oldTextObject, com.jalrolor.sdk.occa.report.definition.ITextObject newTextObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // Both objects are required. A null argument is a programming error and raises
        // IllegalArgumentException.
        if(newTextObject == null || oldTextObject == null)
            throw new IllegalArgumentException();
        com.jalrolor.sdk.occa.report.definition.IObjectFormat newObjFormat = newTextObject.getFormat();
        com.jalrolor.sdk.occa.report.definition.Alignment newAlignment = newObjFormat.getHorizontalAlignment();
        if(newAlignment == null)
            return;
        com.jalrolor.sdk.occa.report.definition.Paragraphs newParagraphs = newTextObject.getParagraphs();
        com.jalrolor.sdk.occa.report.definition.Alignment oldAlignment = oldTextObject.getFormat().getHorizontalAlignment();
        if(oldAlignment == null)
            return;
        // Alignment untouched by the edit means the paragraphs decide it.
        if(oldAlignment == newAlignment)
        {
            // With no paragraphs there is nothing to derive an alignment from, so the object's
            // alignment stays.
            if(newParagraphs.isEmpty())
                return;
            // Example: paragraph alignments left, left, right give useDefault because they differ,
            // while left, left, left give left.
            com.jalrolor.sdk.occa.report.definition.Alignment curParagraphAlign = newParagraphs.getParagraph(0).getAlignment();
            int paragraphCount = newParagraphs.size();
            for(int i = 1; i < paragraphCount; i++)
            {
                if(newParagraphs.getParagraph(i).getAlignment() != curParagraphAlign)
                {
                    curParagraphAlign = com.jalrolor.sdk.occa.report.definition.Alignment.useDefault;
                    break;
                }
            }

            // The derived value replaces the object-level alignment on the new object.
            newObjFormat.setHorizontalAlignment(curParagraphAlign);
        } else
        {
            // useDefault cannot be pushed onto paragraphs as a concrete alignment, so it becomes
            // left.
            if(newAlignment == com.jalrolor.sdk.occa.report.definition.Alignment.useDefault)
                newAlignment = com.jalrolor.sdk.occa.report.definition.Alignment.left;
            int j = 0;
            for(int paragraphCount = newParagraphs.size(); j < paragraphCount; j++)
                newParagraphs.getParagraph(j).setAlignment(newAlignment);

        }
    }

    /**
     * Modifies a field object after validation. If its left or width changed, its headings follow.
     * Unless skipFieldChecks is set, a data source change is allowed only from one summary to
     * another on the same group, and an unchanged source must keep its value type. The section
     * height is adjusted, and a ReportObjectAction is performed with exec and undo bags. The bags
     * also carry the old and new summary when one replaces the other.
     */
    void modifyFieldObject(com.jalrolor.sdk.occa.report.definition.IFieldObject oldFieldObject, com.jalrolor.sdk.occa.report.definition.IFieldObject newFieldObject, boolean clientAction, boolean skipFieldChecks)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(oldFieldObject == null || newFieldObject == null)
            throw new IllegalArgumentException();
        // Checks existence, kind, name, geometry and format. Its field check requires the old and
        // new data source to guess to the same kind, so a summary can only be replaced by a
        // summary.
        validateModifyReportObject(oldFieldObject, newFieldObject);
        // Only horizontal changes move headings. A vertical move or a resize in height leaves
        // them.
        if(oldFieldObject.getLeft() != newFieldObject.getLeft() || oldFieldObject.getWidth() != newFieldObject.getWidth())
        {
            com.jalrolor.sdk.occa.report.definition.ReportObjects arHeadingObjects = m_ReportDefController.getReportObjectController().findFieldHeadingObjects(oldFieldObject);
            int headingObjectCount = arHeadingObjects.size();
            // Field-heading objects linked by name take priority over a page-header text heading.
            // The text heading is looked for only when no linked heading exists.
            if(headingObjectCount > 0)
            {
                for(int i = 0; i < headingObjectCount; i++)
                {
                    com.jalrolor.sdk.occa.report.definition.IReportObject headingObj = arHeadingObjects.getReportObject(i);
                    // Only headings left-aligned with the old field position follow. A heading the
                    // user placed elsewhere keeps its position, and the heading width is not
                    // changed.
                    if(headingObj.getLeft() != oldFieldObject.getLeft())
                        continue;
                    com.jalrolor.sdk.occa.report.definition.IReportObject newHeadingObject = (com.jalrolor.sdk.occa.report.definition.IReportObject)headingObj.clone(true);
                    newHeadingObject.setLeft(newFieldObject.getLeft());
                    // Each heading goes through the public modify, so each heading move is its own
                    // recorded action and rechecks design rights.
                    modify(headingObj, newHeadingObject);
                }

            } else
            {
                // The text heading follows both the new left and the new width.
                com.jalrolor.sdk.occa.report.definition.ITextObject headingObj = findFieldHeadingTextObject(oldFieldObject);
                if(headingObj != null)
                {
                    com.jalrolor.sdk.occa.report.definition.ITextObject newHeadingObject = (com.jalrolor.sdk.occa.report.definition.ITextObject)headingObj.clone(true);
                    newHeadingObject.setWidth(newFieldObject.getWidth());
                    newHeadingObject.setLeft(newFieldObject.getLeft());
                    // Skips the identity and equality checks of the public modify, since the clone
                    // always differs.
                    modify(headingObj, newHeadingObject, false);
                }
            }
        }
        com.jalrolor.sdk.occa.report.data.ISummaryField oldSummaryField = null;
        com.jalrolor.sdk.occa.report.data.ISummaryField newSummaryField = null;
        // skipFieldChecks lets a caller change the object without the data source and value type
        // rules below.
        if(!skipFieldChecks)
        {
            java.lang.String oldFieldStr = oldFieldObject.getDataSourceName();
            java.lang.String newFieldStr = newFieldObject.getDataSourceName();
            // Formulas are compared ignoring case, so a change in letter case alone is not a data
            // source change.
            if(!oldFieldStr.equalsIgnoreCase(newFieldStr))
            {
                com.jalrolor.sdk.occa.report.data.FieldKind newDataSourceKind = FieldHelper.guessFieldTypeByFormulaForm(newFieldStr);
                // Summaries are the only kind whose data source may be swapped. Changing to any
                // other source throws Error_InvalidFieldDataSourceChanging.
                if(newDataSourceKind == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
                {
                    // The old source is a summary too, because the kind check in validation
                    // already passed, so it must resolve as a summary in the data definition.
                    oldSummaryField = (com.jalrolor.sdk.occa.report.data.ISummaryField)m_ReportDefController.getDataDefController().findFieldByFormulaForm(oldFieldStr);
                    if(oldSummaryField == null)
                        com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_FieldNotFound", m_Locale));
                    newSummaryField = (com.jalrolor.sdk.occa.report.data.ISummaryField)m_ReportDefController.getDataDefController().findFieldByFormulaForm(newFieldStr);
                    // A new summary that is not defined yet is parsed from its formula, and the
                    // object's value type is taken from the parsed field.
                    if(newSummaryField == null)
                    {
                        newSummaryField = m_ReportDefController.getDataDefController().parseSummaryField(newFieldStr);
                        if(newSummaryField != null)
                            newFieldObject.setFieldValueType(newSummaryField.getType());
                    }
                    if(newSummaryField == null)
                        com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
                    // The new summary is validated before the group comparison, so an invalid
                    // summary fails with the summary controller's own error.
                    if(newSummaryField != null)
                        m_ReportDefController.getDataDefController().getSummaryFieldController().validateSummaryField(newSummaryField, false);
                    com.jalrolor.sdk.occa.report.data.IGroup oldSummaryFieldGroup = oldSummaryField.getGroup();
                    com.jalrolor.sdk.occa.report.data.IGroup newSummaryFieldGroup = newSummaryField.getGroup();
                    // Throws when either summary has a group and the new one has none or a
                    // different one. Example: old on group G and new with no group throws, both
                    // with no group pass, and both on G pass. Moving a summary to another group is
                    // done by move, not by modify.
                    if((newSummaryFieldGroup != null || oldSummaryFieldGroup != null) && (newSummaryFieldGroup == null || !newSummaryFieldGroup.hasContent(oldSummaryFieldGroup)))
                        com.jalrolor.sdk.occa.report.lib.ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ChangeSummaryFieldGroup", m_Locale));
                } else
                {
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSourceChanging", m_Locale));
                }
            } else
            if(newFieldObject.getFieldValueType() != oldFieldObject.getFieldValueType())
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldValueType", m_Locale));
        }
        com.jalrolor.sdk.occa.report.definition.ISection oldSections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        m_ReportDefController.indexOfObject(oldFieldObject, oldSections);
        // Height is checked against the section that holds the old object. The new object's own
        // section name is not consulted.
        adjustSectionHeightOnUpdateReportObject(oldSections[0], newFieldObject);
        com.jalrolor.sdk.occa.report.application.ReportObjectAction action = new ReportObjectAction();
        action.setController(m_ReportDefController);
        // clientAction true marks the action as having no server-side part, which is how internal
        // callers such as modifyFieldObject use it.
        action.setNullServerAction(clientAction);
        com.jalrolor.sdk.occa.report.lib.PropertyBag undoParam = new PropertyBag();
        // After the forward step the live object carries the new name, so undo looks it up by that
        // name and restores a clone of the old object.
        undoParam.put("ModifyGeneric_OldName", newFieldObject.getName());
        undoParam.put("ModifyGeneric_NewObject", oldFieldObject.clone(true));
        // The forward step looks the live object up by its current name and copies a clone of the
        // new object into it.
        com.jalrolor.sdk.occa.report.lib.PropertyBag execParam = new PropertyBag();
        execParam.put("ModifyGeneric_OldName", oldFieldObject.getName());
        execParam.put("ModifyGeneric_NewObject", newFieldObject.clone(true));
        // Bags carry the summary swap only when both summaries were resolved, which happens only
        // when the data source changed.
        if(oldSummaryField != null && newSummaryField != null)
        {
            // The old summary's current result-field position is recorded so undo can put it back
            // in the same place.
            int index = m_ReportDefController.getDataDefController().getResultFieldController().indexOf(oldSummaryField);
            execParam.put("ModifyClient_OldField", oldSummaryField.clone(true));
            execParam.put("ModifyClient_NewField", newSummaryField.clone(true));
            // The forward step passes -1 as the insert position for the new summary, while undo
            // passes the recorded position of the old one.
            execParam.put("ModifyClient_InsertFieldIndex", new Integer(-1));
            undoParam.put("ModifyClient_OldField", newSummaryField.clone(true));
            undoParam.put("ModifyClient_NewField", oldSummaryField.clone(true));
            undoParam.put("ModifyClient_InsertFieldIndex", new Integer(index));
        }
        action.setBags(execParam, undoParam);
        m_ReportDefController.perform(action);
    }

    /**
     * Generic modify used by every kind and by the public modify after its kind-specific steps. It
     * validates, fixes detail-chart group indices, adjusts the height of the old object's section
     * and performs a ReportObjectAction with exec and undo bags. Subreport objects use
     * ModifySubreportObjectAction bound to the subreport's data definition controller.
     */
    void modify(com.jalrolor.sdk.occa.report.definition.IReportObject oldObj, com.jalrolor.sdk.occa.report.definition.IReportObject newObj, boolean clientAction)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(oldObj == null || newObj == null)
            throw new IllegalArgumentException();
        // Validation runs before anything is recorded, so a rejected edit leaves the report
        // unchanged.
        validateModifyReportObject(oldObj, newObj);
        if(newObj instanceof com.jalrolor.sdk.occa.report.definition.IChartObject)
        {
            com.jalrolor.sdk.occa.report.definition.IChartObject newChartObject = (com.jalrolor.sdk.occa.report.definition.IChartObject)newObj;
            com.jalrolor.sdk.occa.report.definition.IChartDefinition newChartDef = newChartObject.getChartDefinition();
            // Only the new chart's definition is changed, before it is cloned into the bag.
            if(newChartDef.getChartType() == com.jalrolor.sdk.occa.report.definition.ChartType.detail)
                rebuildDetailChartGroupIndices(newChartObject.getChartDefinition());
        }
        com.jalrolor.sdk.occa.report.definition.ISection oldSections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        m_ReportDefController.indexOfObject(oldObj, oldSections);
        // Height is checked against the old object's section, with clientAction false.
        adjustSectionHeightOnUpdateReportObject(oldSections[0], newObj);
        com.jalrolor.sdk.occa.report.application.ReportObjectAction action;
        // Both objects must be subreports for the subreport action. The boolean is also passed to
        // perform.
        boolean isSubreportObject = (oldObj instanceof com.jalrolor.sdk.occa.report.definition.ISubreportObject) && (newObj instanceof com.jalrolor.sdk.occa.report.definition.ISubreportObject);
        if(isSubreportObject)
        {
            action = new ModifySubreportObjectAction();
            com.jalrolor.sdk.occa.report.application.ModifySubreportObjectAction subreportAction = (com.jalrolor.sdk.occa.report.application.ModifySubreportObjectAction)action;
            com.jalrolor.sdk.occa.report.application.ISubreportClientDocument subreport = m_ReportDefController.clientDocument.getSubreport(((com.jalrolor.sdk.occa.report.definition.ISubreportObject)oldObj).getSubreportName());
            assert subreport != null;
            // The subreport action is given the subreport's data definition controller, found by
            // the old object's subreport name.
            subreportAction.setDataDefController(subreport.getDataDefController());
        } else
        {
            action = new ReportObjectAction();
        }
        action.setController(m_ReportDefController);
        action.setNullServerAction(clientAction);
        com.jalrolor.sdk.occa.report.lib.PropertyBag undoParam = new PropertyBag();
        undoParam.put("ModifyGeneric_OldName", newObj.getName());
        undoParam.put("ModifyGeneric_NewObject", oldObj.clone(true));
        com.jalrolor.sdk.occa.report.lib.PropertyBag execParam = new PropertyBag();
        execParam.put("ModifyGeneric_OldName", oldObj.getName());
        execParam.put("ModifyGeneric_NewObject", newObj.clone(true));
        // Exec and undo bags mirror each other: exec finds the object by its old name and applies
        // the new content, and undo finds it by the new name and restores the old content.
        action.setBags(execParam, undoParam);
        m_ReportDefController.perform(action, isSubreportObject);
    }

    /**
     * Applies a modify bag. The live object is found by ModifyGeneric_OldName and overwritten in
     * place with the bag's object, after subreport renames and heading links are handled. Charts,
     * cross-tabs and subreports are then resynced, and any summary swap recorded in the bag is
     * applied to the result fields.
     */
    void modifyObjectInternal(com.jalrolor.sdk.occa.report.lib.PropertyBag param)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.IReportObject newObj = (com.jalrolor.sdk.occa.report.definition.IReportObject)param.get("ModifyGeneric_NewObject");
        java.lang.String oldName = (java.lang.String)param.get("ModifyGeneric_OldName");
        // Looked up by the name the object has before this step. The same method serves both exec
        // and undo bags, whose names differ.
        com.jalrolor.sdk.occa.report.definition.IReportObject oldObj = m_ReportDefController.findObjectByName(oldName);
        if(oldObj instanceof com.jalrolor.sdk.occa.report.definition.SubreportObject && newObj instanceof com.jalrolor.sdk.occa.report.definition.SubreportObject)
        {
            java.lang.String name = ((com.jalrolor.sdk.occa.report.definition.SubreportObject)newObj).getSubreportName();
            java.lang.String oldSubreportName = ((com.jalrolor.sdk.occa.report.definition.SubreportObject)oldObj).getSubreportName();
            // A changed subreport name renames the subreport document too, so the object and its
            // document stay linked.
            if(oldSubreportName != null && !oldSubreportName.equalsIgnoreCase(name))
                m_ReportDefController.clientDocument.renameSubreport(oldSubreportName, name);
        }
        if((oldObj instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject) && oldObj.getName() != newObj.getName())
        {
            // Must run before copyTo: the headings are still linked to the old name, which
            // findFieldHeadingObjects matches against. Each heading is then relinked to the new
            // name.
            com.jalrolor.sdk.occa.report.definition.ReportObjects arHeadingObjects = m_ReportDefController.getReportObjectController().findFieldHeadingObjects(oldObj);
            for(int j = 0; j < arHeadingObjects.size(); j++)
                ((com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject)arHeadingObjects.getReportObject(j)).setFieldObjectName(newObj.getName());

        }
        // The object already in the section is updated in place. The bag's object is never
        // inserted itself, so other holders of the live object still see it.
        newObj.copyTo(oldObj, true);
        if(oldObj instanceof com.jalrolor.sdk.occa.report.definition.IChartObject)
        {
            com.jalrolor.sdk.occa.report.definition.IChartObject chartObj = (com.jalrolor.sdk.occa.report.definition.IChartObject)oldObj;
            com.jalrolor.sdk.occa.report.definition.IChartDefinition chartDef = chartObj.getChartDefinition();
            com.jalrolor.sdk.occa.report.data.Fields fields = chartDef.getDataFields();
            com.jalrolor.sdk.occa.report.definition.ChartType chartType = chartDef.getChartType();
            boolean clientAction = true;
            // Group charts are resynced with the position offset of the section holding them.
            if(chartType == com.jalrolor.sdk.occa.report.definition.ChartType.group)
            {
                com.jalrolor.sdk.occa.report.definition.ISection tempSections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
                m_ReportDefController.indexOfObject(oldObj, tempSections);
                int groupNUm = m_ReportDefController.getReportSectionController().getSectionPositionOffset(tempSections[0]);
                m_ReportDefController.syncGroupChartGridCondition(chartObj, groupNUm, clientAction);
            } else
            if(chartType == com.jalrolor.sdk.occa.report.definition.ChartType.crossTab)
                CrossTabChartSync.syncChart(chartObj, clientAction, m_ReportDefController);
            else
            if(chartType == com.jalrolor.sdk.occa.report.definition.ChartType.detail)
            {
                com.jalrolor.sdk.occa.report.data.GridConditions gridConditions = new GridConditions();
                if(chartDef.getGroups().size() > 0)
                    gridConditions.add(chartDef.getGroups().getCondition(0));
                if(chartDef.getSeries().size() > 0)
                    gridConditions.add(chartDef.getSeries().getCondition(0));
                com.jalrolor.sdk.occa.report.data.Fields fieldsSumm = new Fields();
                for(int i = 0; i < fields.size(); i++)
                    if(fields.getField(i) instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
                        fieldsSumm.add(fields.getField(i));

                syncGridConditions(gridConditions, fieldsSumm);
            }
            // Runs for every chart type after the type-specific sync, as in addObjectInternal.
            syncChartDataFields(fields);
        } else
        if(oldObj instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject)
        {
            com.jalrolor.sdk.occa.report.definition.ISection tempSections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
            m_ReportDefController.indexOfObject(oldObj, tempSections);
            // The height is refit after copyTo, so it uses the cross-tab's new size, with
            // clientAction false.
            adjustSectionHeightOnUpdateReportObject(tempSections[0], oldObj, false);
            com.jalrolor.sdk.occa.report.definition.CrossTabObject ctObj = (com.jalrolor.sdk.occa.report.definition.CrossTabObject)oldObj;
            // Charts built on this cross-tab are updated to match its changed definition before
            // its conditions are rebound.
            CrossTabChartSync.syncCrossTabCharts(ctObj, m_ReportDefController);
            com.jalrolor.sdk.occa.report.definition.ICrossTabDefinition ctDefinition = ctObj.getCrossTabDefinition();
            com.jalrolor.sdk.occa.report.data.Fields fieldsSumm = new Fields();
            com.jalrolor.sdk.occa.report.definition.CrossTabSummaries summaries = ctDefinition.getSummaryFields();
            for(int i = 0; i < summaries.size(); i++)
                if(summaries.getSummary(i).getSummaryField() instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
                    fieldsSumm.add(summaries.getSummary(i).getSummaryField());

            syncGridConditions(ctDefinition.getColumnGroups(), fieldsSumm);
            syncGridConditions(ctDefinition.getRowGroups(), fieldsSumm);
            syncCrossTabSummaries(summaries);
        } else
        if(oldObj instanceof com.jalrolor.sdk.occa.report.definition.ISubreportObject)
        {
            com.jalrolor.sdk.occa.report.definition.ISubreportObject subreportObj = (com.jalrolor.sdk.occa.report.definition.ISubreportObject)oldObj;
            com.jalrolor.sdk.occa.report.application.SubreportClientDocument subreportDoc = (com.jalrolor.sdk.occa.report.application.SubreportClientDocument)m_ReportDefController.getSubreportController().getSubreport(subreportObj.getSubreportName());
            // Subreport section widths are refreshed from the subreport document after the object
            // changes.
            subreportDoc.updateSectionWidths();
        }
        // The key exists only when modifyFieldObject or move recorded a summary swap.
        if(param.containsKey("ModifyClient_InsertFieldIndex"))
        {
            int position = ((java.lang.Integer)param.get("ModifyClient_InsertFieldIndex")).intValue();
            java.lang.Object oldField = param.get("ModifyClient_OldField");
            java.lang.Object newField = param.get("ModifyClient_NewField");
            // Runs last, after copyTo, so isFieldUsed already sees the object's new data source
            // when deciding whether the old summary is still shown.
            updateDataDefWithSummaryChange(oldField, newField, position);
        }
    }

    /**
     * Rebinds each grid condition to instances from the data definition. The group's condition
     * field and a non-summary sort field are replaced when the definition holds an equal field. A
     * summary sort field is replaced by the matching summary from chartDataFields. Fields the
     * definition does not hold are left as they are, and null arguments do nothing.
     */
    private void syncGridConditions(com.jalrolor.sdk.occa.report.data.GridConditions gridConditions, com.jalrolor.sdk.occa.report.data.Fields chartDataFields)
    {
        if(gridConditions == null || chartDataFields == null)
            return;
        for(int i = 0; i < gridConditions.size(); i++)
        {
            com.jalrolor.sdk.occa.report.data.IGridCondition gridCondition = gridConditions.getCondition(i);
            com.jalrolor.sdk.occa.report.data.IField conditionField = gridCondition.getGroup().getConditionField();
            // findFieldInDefinition returns the definition's own instance for an equal field, or
            // null when there is none.
            com.jalrolor.sdk.occa.report.data.IField exConditionField = m_ReportDefController.getDataDefController().findFieldInDefinition(conditionField);
            if(exConditionField != null)
                gridCondition.getGroup().setConditionField(exConditionField);
            com.jalrolor.sdk.occa.report.data.IField field = gridCondition.getSort().getSortField();
            if(field instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
            {
                // The loop does not stop at the first match, so when several data fields are the
                // same summary the last one becomes the sort field.
                for(int j = 0; j < chartDataFields.size(); j++)
                    if(chartDataFields.getField(j) instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
                    {
                        com.jalrolor.sdk.occa.report.data.ISummaryField summaryField = (com.jalrolor.sdk.occa.report.data.ISummaryField)chartDataFields.getField(j);
                        if(FieldHelper.isSameSummary((com.jalrolor.sdk.occa.report.data.ISummaryField)field, summaryField))
                            gridCondition.getSort().setSortField(summaryField);
                    }

            } else
            {
                com.jalrolor.sdk.occa.report.data.IField sortField = m_ReportDefController.getDataDefController().findFieldInDefinition(field);
                if(sortField != null)
                    gridCondition.getSort().setSortField(sortField);
            }
        }

    }

    /**
     * Rebinds chart data fields to the data definition in place. A summary keeps its own instance
     * but gets its summarized and secondary summarized fields replaced. Every other field is
     * replaced in the list by the definition's instance when one exists.
     */
    private void syncChartDataFields(com.jalrolor.sdk.occa.report.data.Fields fields)
    {
        if(fields == null)
            return;
        com.jalrolor.sdk.occa.report.application.DataDefController controller = m_ReportDefController.getDataDefController();
        for(int i = 0; i < fields.size(); i++)
        {
            com.jalrolor.sdk.occa.report.data.IField field = fields.getField(i);
            // The test is on the concrete SummaryField class. Other summary implementations take
            // the replace-whole-field path below.
            if(field instanceof com.jalrolor.sdk.occa.report.data.SummaryField)
            {
                com.jalrolor.sdk.occa.report.data.ISummaryField summField = (com.jalrolor.sdk.occa.report.data.ISummaryField)field;
                com.jalrolor.sdk.occa.report.data.IField refedField = controller.findFieldInDefinition(summField.getSummarizedField());
                if(refedField != null)
                    summField.setSummarizedField(refedField);
                refedField = controller.findFieldInDefinition(summField.getSecondarySummarizedField());
                if(refedField != null)
                    summField.setSecondarySummarizedField(refedField);
            } else
            {
                // Non-summary data fields are swapped in the list itself, so the chart then refers
                // to the same instance as the data definition.
                com.jalrolor.sdk.occa.report.data.IField exField = controller.findFieldInDefinition(field);
                if(exField != null)
                    fields.set(i, exField);
            }
        }

    }

    /**
     * Cross-tab counterpart of syncChartDataFields. A concrete SummaryField keeps its instance but
     * has its summarized fields rebound. Any other summary is replaced only when the definition
     * holds an equal running-total field.
     */
    private void syncCrossTabSummaries(com.jalrolor.sdk.occa.report.definition.CrossTabSummaries summaries)
    {
        if(summaries == null)
            return;
        com.jalrolor.sdk.occa.report.application.DataDefController controller = m_ReportDefController.getDataDefController();
        for(int i = 0; i < summaries.size(); i++)
        {
            com.jalrolor.sdk.occa.report.definition.ICrossTabSummary ctSummary = summaries.getSummary(i);
            com.jalrolor.sdk.occa.report.data.ISummaryFieldBase summField = ctSummary.getSummaryField();
            if(summField instanceof com.jalrolor.sdk.occa.report.data.SummaryField)
            {
                com.jalrolor.sdk.occa.report.data.ISummaryField summaryField = (com.jalrolor.sdk.occa.report.data.ISummaryField)summField;
                com.jalrolor.sdk.occa.report.data.IField refedField = controller.findFieldInDefinition(summaryField.getSummarizedField());
                if(refedField != null)
                    summaryField.setSummarizedField(refedField);
                refedField = controller.findFieldInDefinition(summaryField.getSecondarySummarizedField());
                if(refedField != null)
                    summaryField.setSecondarySummarizedField(refedField);
            } else
            {
                com.jalrolor.sdk.occa.report.data.IField exField = controller.findFieldInDefinition(summField);
                // Replacement is limited to running-total fields because setSummaryField takes
                // that type here.
                if(exField != null && (exField instanceof com.jalrolor.sdk.occa.report.data.IRunningTotalField))
                    ctSummary.setSummaryField((com.jalrolor.sdk.occa.report.data.IRunningTotalField)exField);
            }
        }

    }

    /**
     * Applies a summary swap to the result fields. The old summary is dropped when no field or
     * blob object shows it any longer. The new summary is added at position when it is not already
     * a result field. Each change is wrapped in REMOVING/REMOVED or ADDING/ADDED events.
     * Non-summary or null arguments are ignored.
     */
    private void updateDataDefWithSummaryChange(java.lang.Object oldField, java.lang.Object newField, int position)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(oldField != null && (oldField instanceof com.jalrolor.sdk.occa.report.data.ISummaryField))
        {
            com.jalrolor.sdk.occa.report.data.IField oldIField = (com.jalrolor.sdk.occa.report.data.IField)oldField;
            java.lang.String fieldStr = oldIField.getFormulaForm();
            // The object has already been switched to the new summary, so a remaining use means
            // another object still shows the old one and it must stay.
            if(!isFieldUsed(fieldStr))
            {
                com.jalrolor.sdk.occa.report.application.DataDefController defController = m_ReportDefController.getDataDefController();
                // A summary that was never a result field gives a negative index and is not
                // dropped.
                int oldSummaryIndex = defController.getResultFieldController().indexOf(oldIField);
                if(oldSummaryIndex >= 0)
                {
                    defController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.REMOVING, new DataDefEvent(defController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, oldSummaryIndex, -1, oldIField));
                    defController.getResultFieldController().dropField(oldSummaryIndex);
                    defController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.REMOVED, new DataDefEvent(defController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, oldSummaryIndex, -1, oldIField));
                }
            }
        }
        if(newField != null && (newField instanceof com.jalrolor.sdk.occa.report.data.ISummaryField))
        {
            com.jalrolor.sdk.occa.report.data.IField newIField = (com.jalrolor.sdk.occa.report.data.IField)newField;
            com.jalrolor.sdk.occa.report.application.DataDefController defController = m_ReportDefController.getDataDefController();
            int newSummaryIndex = defController.getResultFieldController().indexOf(newIField);
            // An already present new summary is not added twice.
            if(newSummaryIndex < 0)
            {
                defController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.ADDING, new DataDefEvent(defController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, position, -1, newIField));
                defController.getResultFieldController().addField(position, newIField);
                defController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.ADDED, new DataDefEvent(defController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, position, -1, newIField));
            }
        }
    }

    /**
     * Applies a move bag. The object is found by MoveGeneric_ObjectName and taken out of its
     * section. A clone with the new top, left and section name is put into the destination at the
     * clamped index. Drawing-object bounds, summary swaps and group-name or text-object re-basing
     * are applied, charts and cross-tabs are resynced, and any summary swap is applied to the
     * result fields.
     */
    void moveObjectInternal(com.jalrolor.sdk.occa.report.lib.PropertyBag param)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String objectName = (java.lang.String)param.get("MoveGeneric_ObjectName");
        java.lang.String newSectioName = (java.lang.String)param.get("MoveGeneric_NewSectionName");
        int top = ((java.lang.Integer)param.get("MoveGeneric_Top")).intValue();
        int left = ((java.lang.Integer)param.get("MoveGeneric_Left")).intValue();
        int index = ((java.lang.Integer)param.get("InsDelGeneric_Index")).intValue();
        // Present only when move recorded a summary swap, otherwise null.
        java.lang.Object oldField = param.get("ModifyClient_OldField");
        java.lang.Object newField = param.get("ModifyClient_NewField");
        com.jalrolor.sdk.occa.report.definition.ISection srcSection[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        int srcIndex = m_ReportDefController.indexOfObjectByName(objectName, srcSection);
        // Removal happens first. For a move within one section, the clamp below sees the shortened
        // list.
        java.lang.Object snObj = srcSection[0].getReportObjects().remove(srcIndex);
        com.jalrolor.sdk.occa.report.definition.IReportObject reportObject = (com.jalrolor.sdk.occa.report.definition.IReportObject)snObj;
        com.jalrolor.sdk.occa.report.definition.ISection destSection = m_ReportDefController.findSectionByName(newSectioName);
        com.jalrolor.sdk.occa.report.definition.ReportObjects destReportObjects = destSection.getReportObjects();
        int size = destReportObjects.size();
        // -1 from a forward move bag appends. Undo bags carry the original index, which puts the
        // object back in its old place.
        if(index < 0 || index > size)
            index = size;
        // The source object was removed above. The clone with the new placement is what gets
        // inserted.
        com.jalrolor.sdk.occa.report.definition.IReportObject newReportObject = (com.jalrolor.sdk.occa.report.definition.IReportObject)reportObject.clone(false);
        newReportObject.setTop(top);
        newReportObject.setLeft(left);
        newReportObject.setSectionName(newSectioName);
        if(newReportObject instanceof com.jalrolor.sdk.occa.report.definition.IDrawingObject)
        {
            com.jalrolor.sdk.occa.report.definition.IDrawingObject drawObj = (com.jalrolor.sdk.occa.report.definition.IDrawingObject)newReportObject;
            // Each drawing bound is applied only when the bag has it, so a bag without these keys
            // keeps the cloned values.
            if(param.containsKey("MoveGeneric_Bottom"))
                drawObj.setBottom(((java.lang.Integer)param.get("MoveGeneric_Bottom")).intValue());
            if(param.containsKey("MoveGeneric_Right"))
                drawObj.setRight(((java.lang.Integer)param.get("MoveGeneric_Right")).intValue());
            if(param.containsKey("MoveGeneric_EndSectionName"))
                drawObj.setEndSectionName((java.lang.String)param.get("MoveGeneric_EndSectionName"));
        } else
        if((newReportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject) && oldField != null && newField != null)
            ((com.jalrolor.sdk.occa.report.definition.IFieldObject)newReportObject).setDataSourceName(((com.jalrolor.sdk.occa.report.data.IField)newField).getFormulaForm());
        else
        if(newReportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
        {
            // Group-name field with no recorded summary swap.
            com.jalrolor.sdk.occa.report.definition.IFieldObject obj = (com.jalrolor.sdk.occa.report.definition.IFieldObject)newReportObject;
            // Kind value 6 guessed from the formula. Moving outside the source's area pair
            // retargets the value to the destination section's group, while a move within the pair
            // keeps it.
            if(FieldHelper.guessFieldTypeByFormulaForm(obj.getDataSourceName()).value() == 6)
                if(!isInSameAreaPair(srcSection[0], destSection))
                {
                    com.jalrolor.sdk.occa.report.data.IGroup group = m_ReportDefController.getGroupForSection(destSection);
                    com.jalrolor.sdk.occa.report.data.GroupNameField groupNameField = new GroupNameField();
                    groupNameField.setGroup(group);
                    obj.setDataSourceName(groupNameField.getFormulaForm());
                }
        } else
        if((newReportObject instanceof com.jalrolor.sdk.occa.report.definition.ITextObject) && !isInSameAreaPair(srcSection[0], destSection))
            updateTextObjectForSection((com.jalrolor.sdk.occa.report.definition.ITextObject)newReportObject, destSection);
        // The object is inserted only after all data source changes, so the section never holds a
        // half-updated object.
        destReportObjects.add(index, newReportObject);
        if(newReportObject instanceof com.jalrolor.sdk.occa.report.definition.IChartObject)
        {
            boolean clientAction = true;
            com.jalrolor.sdk.occa.report.definition.IChartObject chartObject = (com.jalrolor.sdk.occa.report.definition.IChartObject)newReportObject;
            // Group charts are resynced with the destination section's position offset, and
            // cross-tab charts are replaced through CrossTabChartSync.
            if(chartObject.getChartDefinition().getChartType() == com.jalrolor.sdk.occa.report.definition.ChartType.group)
            {
                int groupNUm = m_ReportDefController.getReportSectionController().getSectionPositionOffset(destSection);
                m_ReportDefController.syncGroupChartGridCondition(chartObject, groupNUm, clientAction);
            } else
            if(chartObject.getChartDefinition().getChartType() == com.jalrolor.sdk.occa.report.definition.ChartType.crossTab)
                CrossTabChartSync.replaceCrossTabChart(chartObject, m_ReportDefController);
        } else
        if(newReportObject instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject)
            CrossTabChartSync.syncCrossTabCharts((com.jalrolor.sdk.occa.report.definition.CrossTabObject)newReportObject, m_ReportDefController);
        // Runs last, after the object in the destination shows the new summary, so the old summary
        // is dropped only if nothing else shows it.
        if(param.containsKey("ModifyClient_InsertFieldIndex"))
        {
            int position = ((java.lang.Integer)param.get("ModifyClient_InsertFieldIndex")).intValue();
            updateDataDefWithSummaryChange(oldField, newField, position);
        }
    }

    /**
     * Public removal: checks design rights and removes the object as a normal (non-client) action.
     * Linked headings and a last-use result field go with it.
     */
    public void remove(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        m_ReportDefController.checkDesignRights();
        removeObject(reportObject, false);
    }

    /**
     * Empties a section from the last object to the first. The size is read again after each
     * removal, because removing a field can also remove heading objects in the same section. Each
     * object goes through the public remove, so each removal is a separate action with its own
     * rights check.
     */
    void removeAllObjects(com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ReportObjects currentReportObjects = section.getReportObjects();
        int size = currentReportObjects.size();
        while(size > 0) 
        {
            // Removing from the end keeps the remaining indices valid while the list shrinks.
            com.jalrolor.sdk.occa.report.definition.IReportObject lastReportObject = currentReportObjects.getReportObject(size - 1);
            remove(lastReportObject);
            size = currentReportObjects.size();
        }
    }

    /**
     * Checks that the object is one of the report's objects before it is edited; an object that is
     * not in any section raises Error_ReportObjectNotFound.
     */
    void prepareForEdit(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ISection sections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        if(m_ReportDefController.indexOfObject(reportObject, sections) == -1)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213285, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
    }

    /**
     * Removes an object and what depends on it. For a field or blob field that is the last object
     * showing a result field, removeResultField removes the object and the field in one action.
     * Otherwise the headings are removed first and a delete action is performed. Subreports use
     * ImportSubreportAction with their document data added to the request.
     */
    void removeObject(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject, boolean clientAction)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(reportObject == null)
            throw new IllegalArgumentException();
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        boolean isResultFieldRemoved = false;
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
        {
            java.lang.String fieldStr = ((com.jalrolor.sdk.occa.report.definition.IFieldObject)reportObject).getDataSourceName();
            // Counts report-wide uses of the object's data source. Zero means the object is not in
            // the report, which is reported as not found.
            int useCount = m_ReportDefController.getReportObjectController().getFieldUseCount(fieldStr);
            if(useCount == 0)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213285, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
            int resultFieldIdx = dataDefController.getResultFieldController().indexOfName(fieldStr);
            // Only the last use takes the result field with it. With two or more uses only this
            // object goes.
            if(resultFieldIdx >= 0 && useCount == 1)
            {
                // This path also removes the headings and performs its own action, so the generic
                // removal below is skipped through isResultFieldRemoved.
                m_ReportDefController.getReportObjectController().removeResultField(resultFieldIdx);
                isResultFieldRemoved = true;
            }
        } else
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)
        {
            java.lang.String fieldStr = ((com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)reportObject).getDataSourceName();
            int useCount = m_ReportDefController.getReportObjectController().getFieldUseCount(fieldStr);
            if(useCount == 0)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213285, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
            int resultFieldIdx = dataDefController.getResultFieldController().indexOfName(fieldStr);
            if(resultFieldIdx >= 0 && useCount == 1)
            {
                m_ReportDefController.getReportObjectController().removeResultField(resultFieldIdx);
                isResultFieldRemoved = true;
            }
        } else
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject)
            CrossTabChartSync.refreshChartsForCrossTab(reportObject.getName(), this, clientAction);
        if(!isResultFieldRemoved)
        {
            // Headings are removed before the object, each as its own action.
            m_ReportDefController.getReportObjectController().removeReportObjectDependencies(reportObject);
            com.jalrolor.sdk.occa.report.definition.Section sections[] = new com.jalrolor.sdk.occa.report.definition.Section[1];
            // The index is taken after the heading removals, because headings in the same section
            // may sit before the object and shift its position.
            int snIndex = m_ReportDefController.indexOfObject(reportObject, sections);
            if(snIndex == -1 || sections[0] == null)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213285, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
            com.jalrolor.sdk.occa.report.definition.IReportObject debugReportObject = null;
            com.jalrolor.sdk.occa.report.application.PropertyBagAction action;
            // Subreports use ImportSubreportAction, and every other kind uses
            // ReportObjectInsertDeleteController.
            if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.ISubreportObject)
                action = new ImportSubreportAction();
            else
                action = new ReportObjectInsertDeleteController();
            // Both run as the reverse of their insert: perform removes the object, undo puts it back.
            action.performFirst = false;
            action.setController(m_ReportDefController);
            action.setNullServerAction(clientAction);
            // The request holds the section name, a clone of the object and its current index.
            com.jalrolor.sdk.occa.report.lib.PropertyBag param = m_ReportDefController.createRequestObject(sections[0].getName(), reportObject.clone(true), snIndex);
            boolean isSubReportObject = false;
            if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.ISubreportObject)
            {
                com.jalrolor.sdk.occa.report.definition.ISubreportObject subObj = (com.jalrolor.sdk.occa.report.definition.ISubreportObject)reportObject;
                // Subreport removal runs against the subreport controller rather than the
                // definition controller.
                action.setController(m_ReportDefController.getSubreportController());
                // Chooses the second argument of the remote request below, 1 when the agent runs
                // in the same process and 0 otherwise.
                boolean inServerProcess = m_ReportDefController.getRemoteAgent().getCommunicationChannel().getAdapter().isInSameProcess();
                com.jalrolor.sdk.occa.report.lib.Strings reqParams = new Strings();
                java.lang.String subReportName = subObj.getSubreportName();
                reqParams.add(subReportName);
                com.jalrolor.xml.serialization.IXMLSerializable result = m_ReportDefController.getRemoteAgent().execute(323, inServerProcess ? 1 : 0, reqParams, com.jalrolor.proxy.remoteagent.RequestPriority.NORMAL).getResultObj();
                // A result that is not a PropertyBag adds nothing to the request, and the action
                // still runs with the object, name and index only.
                if(result instanceof com.jalrolor.sdk.occa.report.lib.PropertyBag)
                {
                    com.jalrolor.sdk.occa.report.lib.PropertyBag resultParam = (com.jalrolor.sdk.occa.report.lib.PropertyBag)result;
                    java.lang.String key = "ByteArray";
                    // ByteArray is preferred. SubreportDocReference is used only when no ByteArray
                    // is present, and neither being present throws.
                    if(resultParam.containsKey(key))
                        param.put(key, resultParam.get(key));
                    else
                    {
                        key = "SubreportDocReference";
                        if(resultParam.containsKey(key))
                            param.put(key, resultParam.get(key));
                        else
                            com.jalrolor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
                    }
                    param.put("Name", subReportName);
                    // The subreport's report document is added under the key Document, next to the
                    // subreport name.
                    param.put("Document", ((com.jalrolor.sdk.occa.report.application.SubreportClientDocument)m_ReportDefController.clientDocument.getSubreport(subReportName)).getReportDocument());
                }
                isSubReportObject = true;
            }
            action.setProperties(param);
            // The boolean passed to perform is true only for subreports.
            m_ReportDefController.perform(action, isSubReportObject);
        }
    }

    /**
     * Applies a delete bag: removes the object at InsDelGeneric_Index from the named section. When
     * the removed object is a chart, its cross-tab chart link is cleaned up as well.
     */
    void removeObjectInternal(com.jalrolor.sdk.occa.report.lib.PropertyBag param)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String sectionName = (java.lang.String)param.get("InsDelGeneric_HostName");
        int index = ((java.lang.Integer)param.get("InsDelGeneric_Index")).intValue();
        com.jalrolor.sdk.occa.report.definition.ISection section = m_ReportDefController.findSectionByName(sectionName);
        com.jalrolor.sdk.occa.report.definition.ReportObjects reportObjects = section.getReportObjects();
        int size = reportObjects.size();
        // A negative index or one above the size is replaced by size - 1, the last position.
        if(index < 0 || index > size)
            index = size - 1;
        com.jalrolor.sdk.occa.report.definition.IReportObject removedObject = reportObjects.getReportObject(index);
        reportObjects.remove(index);
        // The chart is read before removal so CrossTabChartSync can still be given the removed
        // object.
        if(removedObject instanceof com.jalrolor.sdk.occa.report.definition.IChartObject)
        {
            com.jalrolor.sdk.occa.report.definition.IChartObject chartObject = (com.jalrolor.sdk.occa.report.definition.IChartObject)removedObject;
            CrossTabChartSync.removeCrossTabChart(chartObject, m_ReportDefController);
        }
    }

    /**
     * Removes the objects whose life depends on a field or blob field object: every linked
     * field-heading object and the page-header text heading, each through removeObject as a
     * separate action. Other kinds have no dependents here.
     */
    void removeReportObjectDependencies(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(reportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject || reportObject instanceof com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)
        {
            com.jalrolor.sdk.occa.report.definition.ReportObjects arHeadingObjects = m_ReportDefController.getReportObjectController().findFieldHeadingObjects(reportObject);
            int headingObjectCount = arHeadingObjects.size();
            for(int i = 0; i < headingObjectCount; i++)
            {
                com.jalrolor.sdk.occa.report.definition.IReportObject obj = arHeadingObjects.getReportObject(i);
                removeObject(obj, false);
            }

            // Searched after the linked headings are gone. The search skips heading objects
            // anyway, so it finds only a plain text heading.
            com.jalrolor.sdk.occa.report.definition.ITextObject textObj = findFieldHeadingTextObject(reportObject);
            if(textObj != null)
                removeObject(textObj, false);
        }
    }

    /**
     * Removes result field number index together with the field object that shows it. Headings go
     * first. For a summary, group filters, record sorts and group sorts that refer to it are
     * removed as well. The last step is a reversed InsertFieldAction.
     */
    void removeResultField(int index)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.data.IField field = dataDefController.getDataDefinition().getResultFields().getField(index);
        java.lang.String fieldStr = field.getFormulaForm();
        com.jalrolor.sdk.occa.report.definition.Section sections[] = new com.jalrolor.sdk.occa.report.definition.Section[1];
        // The first field object showing the field is used. removeObject calls this only when
        // exactly one object shows it.
        int reportObjectSnIndex = m_ReportDefController.indexOfFieldObjectByFieldName(fieldStr, sections);
        com.jalrolor.sdk.occa.report.definition.ISection section = sections[0];
        com.jalrolor.sdk.occa.report.definition.IReportObject obj = section.getReportObjects().getReportObject(reportObjectSnIndex);
        // Heading removals run before the index is recomputed below.
        removeReportObjectDependencies(obj);
        if(field instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
        {
            com.jalrolor.sdk.occa.report.application.FilterController groupFilterController = dataDefController.getGroupFilterController();
            // Loop: remove each group filter item on the summary, then search again from the
            // removed position. The search start moves back when removeFilterItem reports a lower
            // index.
            int filterItemIndex = groupFilterController.findFilterItem(com.jalrolor.sdk.occa.report.data.FilterType.group, 0, field);
            while(filterItemIndex >= 0) 
            {
                int newFilterItemIndex = groupFilterController.removeFilterItem(com.jalrolor.sdk.occa.report.data.FilterType.group, filterItemIndex, true);
                if(newFilterItemIndex != -1 && newFilterItemIndex < filterItemIndex)
                    filterItemIndex = newFilterItemIndex;
                filterItemIndex = groupFilterController.findFilterItem(com.jalrolor.sdk.occa.report.data.FilterType.group, filterItemIndex, field);
            }
            com.jalrolor.sdk.occa.report.application.RecordSortController topRecordSortController = dataDefController.getRecordSortController();
            // The search restarts at the removed position, because later sorts move down by one
            // after each removal.
            int sortItemIndex = topRecordSortController.indexOfField(0, field);
            while(sortItemIndex >= 0) 
            {
                topRecordSortController.removeSortAt(sortItemIndex);
                sortItemIndex = topRecordSortController.indexOfField(sortItemIndex, field);
            }
            com.jalrolor.sdk.occa.report.application.GroupSortController groupSortController = dataDefController.getGroupSortController();
            int groupIndex = 0;
            // Group sorts are searched and removed the same way, restarting from the last removed
            // position.
            int groupSortItemIndex = groupSortController.findSortIndex(groupIndex, field);
            while(groupSortItemIndex >= 0) 
            {
                groupSortController.removeSortAt(groupSortItemIndex);
                groupSortItemIndex = groupSortController.findSortIndex(groupSortItemIndex, field);
            }
        }
        // Recomputed after the dependent objects were removed, since heading removals in the same
        // section can shift the field object's index.
        int reportObjectIndex = m_ReportDefController.indexOfFieldObjectByFieldName(fieldStr, sections);
        com.jalrolor.sdk.occa.report.application.InsertFieldAction action = new InsertFieldAction();
        // The reverse step of the result-field insert removes the object and its field.
        action.forward = false;
        com.jalrolor.sdk.occa.report.lib.PropertyBag param = new PropertyBag();
        param.put("InsDelGeneric_HostName", section.getName());
        param.put("Field", field.clone(true));
        // FieldIndex is the result field's current position, so undo puts it back in the same
        // place.
        param.put("FieldIndex", new Integer(index));
        param.put("InsDelGeneric_Object", obj.clone(true));
        param.put("InsDelGeneric_Index", new Integer(reportObjectIndex));
        action.setController(m_ReportDefController);
        action.setState(param);
        m_ReportDefController.perform(action);
    }

    /**
     * Reverse of addResultFieldObjectInternal. The object at InsDelGeneric_Index is removed
     * without clamping, then the result field at FieldIndex is dropped between REMOVING and
     * REMOVED events. Both indices must be valid.
     */
    void removeResultFieldObjectInternal(com.jalrolor.sdk.occa.report.lib.PropertyBag param)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String sectionName = (java.lang.String)param.get("InsDelGeneric_HostName");
        int index = ((java.lang.Integer)param.get("InsDelGeneric_Index")).intValue();
        com.jalrolor.sdk.occa.report.data.IField field = (com.jalrolor.sdk.occa.report.data.IField)param.get("Field");
        int fieldIndex = ((java.lang.Integer)param.get("FieldIndex")).intValue();
        com.jalrolor.sdk.occa.report.definition.ISection section = m_ReportDefController.findSectionByName(sectionName);
        com.jalrolor.sdk.occa.report.definition.ReportObjects reportObjects = section.getReportObjects();
        // The object is removed before the field, the mirror of the insert order.
        reportObjects.remove(index);
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        dataDefController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.REMOVING, new DataDefEvent(dataDefController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, fieldIndex, -1, field));
        dataDefController.getResultFieldController().dropField(fieldIndex);
        dataDefController.fireEvent(com.jalrolor.sdk.occa.report.application.MappingEventType.REMOVED, new DataDefEvent(dataDefController, com.jalrolor.sdk.occa.report.application.RequestKind.resultField, fieldIndex, -1, field));
    }

    /**
     * Validates a new blob field object, then names it after its field when its name is an empty
     * string. A null name is left for validateAddReportObject, which assigns a generic next object
     * name at the end.
     */
    private void validateAddBlobFieldObject(com.jalrolor.sdk.occa.report.definition.IBlobFieldObject blobFieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateBlobFieldObject(blobFieldObject);
        java.lang.String objectName = blobFieldObject.getName();
        if(objectName != null && objectName.length() == 0)
        {
            java.lang.String fieldStr = blobFieldObject.getDataSourceName();
            com.jalrolor.sdk.occa.report.data.IField field = m_ReportDefController.getDataDefController().findFieldByName(fieldStr);
            blobFieldObject.setName(m_ReportDefController.getFieldObjectName(field));
        }
    }

    /**
     * A blob field object must name an existing DB field of value type blobField, and its cropping
     * must fit the original image.
     */
    private void validateBlobFieldObject(com.jalrolor.sdk.occa.report.definition.IBlobFieldObject blobFieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String fieldStr = blobFieldObject.getDataSourceName();
        if(fieldStr == null || fieldStr.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        com.jalrolor.sdk.occa.report.data.IField field = m_ReportDefController.getDataDefController().findFieldByName(fieldStr);
        if(field == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        // Only DB fields can back blob objects. Formula, summary and other kinds are rejected.
        if(field.getKind() != com.jalrolor.sdk.occa.report.data.FieldKind.DBField)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldType", m_Locale));
        if(field.getType() != com.jalrolor.sdk.occa.report.data.FieldValueType.blobField)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldValueType", m_Locale));
        // Cropping is checked against the object's original width and height.
        validateGraphicObject(blobFieldObject);
    }

    /**
     * Rewrites an embedded group-name field to the group of the given section, so that after a
     * move the text shows the name of the group it now sits in. Non-group-name elements, sections
     * without a group and already matching formulas are left as they are.
     */
    private void adjustEmbededGroupNameFieldGroup(com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement fieldElement, com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(fieldElement == null || section == null)
            return;
        java.lang.String dataSourceOfNewField = fieldElement.getDataSource();
        com.jalrolor.sdk.occa.report.data.FieldKind newDataSourceKind = FieldHelper.guessFieldTypeByFormulaForm(dataSourceOfNewField);
        if(newDataSourceKind == com.jalrolor.sdk.occa.report.data.FieldKind.groupNameField)
        {
            com.jalrolor.sdk.occa.report.data.IGroup group = m_ReportDefController.getGroupForSection(section);
            if(group != null)
            {
                com.jalrolor.sdk.occa.report.data.GroupNameField groupNameField = new GroupNameField();
                groupNameField.setGroup(group);
                java.lang.String groupNameFormulaForm = groupNameField.getFormulaForm();
                // The formula is compared ignoring case, and the data source is rewritten only
                // when it actually differs.
                if(!dataSourceOfNewField.equalsIgnoreCase(groupNameFormulaForm))
                    fieldElement.setDataSource(groupNameFormulaForm);
            }
        }
    }

    /**
     * Rewrites an embedded summary to the same summary re-based onto the section's group. A
     * summary that is neither defined nor parseable throws Error_InvalidFieldDataSource. An
     * element whose summary already fits the section is not changed.
     */
    private void adjustEmbededSummaryFieldGroup(com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement fieldElement, com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(fieldElement == null || section == null)
            return;
        java.lang.String dataSourceOfNewField = fieldElement.getDataSource();
        com.jalrolor.sdk.occa.report.data.FieldKind newDataSourceKind = FieldHelper.guessFieldTypeByFormulaForm(dataSourceOfNewField);
        if(newDataSourceKind == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
        {
            com.jalrolor.sdk.occa.report.data.IField newField = m_ReportDefController.getDataDefController().findFieldByName(dataSourceOfNewField);
            if(newField == null)
                newField = m_ReportDefController.getDataDefController().parseSummaryField(dataSourceOfNewField);
            if(newField == null)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
            com.jalrolor.sdk.occa.report.data.ISummaryField newSummField = getSummaryFieldOnNewGroup((com.jalrolor.sdk.occa.report.data.ISummaryField)newField, section);
            // getSummaryFieldOnNewGroup returns null when the group already matches, so the
            // element keeps its formula.
            if(newSummField != null)
                fieldElement.setDataSource(newSummField.getFormulaForm());
        }
    }

    /**
     * For a summary field object: resolves or parses the summary (filling the object's value type
     * when parsed) and rewrites the object's data source to the summary on the section's group.
     * Returns that re-based summary, or null when the object is not a summary or its group already
     * fits.
     */
    private com.jalrolor.sdk.occa.report.data.ISummaryField adjustSummaryFieldGroup(com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject, com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        java.lang.String fieldStr = fieldObject.getDataSourceName();
        com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
        // Kind is guessed from the formula text. Non-summary objects are untouched and give null.
        if(fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
        {
            com.jalrolor.sdk.occa.report.data.IField field = dataDefController.findFieldByName(fieldStr);
            if(field == null)
            {
                field = m_ReportDefController.getDataDefController().parseSummaryField(fieldStr);
                if(field != null)
                    fieldObject.setFieldValueType(field.getType());
            }
            if(field == null)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
            com.jalrolor.sdk.occa.report.data.ISummaryField newSummField = getSummaryFieldOnNewGroup((com.jalrolor.sdk.occa.report.data.ISummaryField)field, section);
            // Only a changed summary rewrites the object's data source. The caller uses the
            // returned field to decide whether a swap must be recorded.
            if(newSummField != null)
            {
                fieldObject.setDataSourceName(newSummField.getFormulaForm());
                return newSummField;
            }
        }
        return null;
    }

    /**
     * Returns a clone of the summary moved to the group matching the section's position offset, or
     * null when it already matches. A summary with no group matches offset 0, and one on group
     * index i matches offset i + 1. A percentage summary's second group is kept above the new
     * group, and a hierarchical flag is cleared when the new group is not sorted hierarchically.
     */
    private com.jalrolor.sdk.occa.report.data.ISummaryField getSummaryFieldOnNewGroup(com.jalrolor.sdk.occa.report.data.ISummaryField summField, com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.data.IDataDefinition dataDef = m_ReportDefController.getDataDefController().getDataDefinition();
        com.jalrolor.sdk.occa.report.data.IGroup summFieldGroup = summField.getGroup();
        com.jalrolor.sdk.occa.report.data.Groups groups = dataDef.getGroups();
        // -1 means the summary has no group or its group is not in the data definition's group
        // list.
        int summFieldGroupIndex = -1;
        if(summFieldGroup != null)
            summFieldGroupIndex = groups.findIndexOf(summFieldGroup);
        com.jalrolor.sdk.occa.report.data.ISummaryField afterModifySummField = null;
        int sectionNumber = m_ReportDefController.getReportSectionController().getSectionPositionOffset(section);
        // Example: a summary on group index 1 matches only offset 2. In a section with offset 3 it
        // is cloned onto group index 2.
        if(sectionNumber != summFieldGroupIndex + 1)
        {
            afterModifySummField = (com.jalrolor.sdk.occa.report.data.ISummaryField)summField.clone(true);
            // Offset 0 has no group, so the summary becomes a report-wide summary.
            if(sectionNumber == 0)
                afterModifySummField.setGroup((com.jalrolor.sdk.occa.report.data.IGroup)null);
            else
                afterModifySummField.setGroup(groups.getGroup(sectionNumber - 1));
            if(afterModifySummField.isPercentageSummary() && afterModifySummField.getSecondGroupForPercentage() != null)
            {
                // The percentage's second group must lie above the new group.
                int percentageGroupIndex = sectionNumber - 1;
                // With the new group at index 0 or with no group there is nothing above, so the
                // second group is cleared.
                if(percentageGroupIndex <= 0)
                    afterModifySummField.setSecondGroupForPercentage((com.jalrolor.sdk.occa.report.data.IGroup)null);
                else
                if(percentageGroupIndex <= groups.findIndexOf(afterModifySummField.getSecondGroupForPercentage()))
                    afterModifySummField.setSecondGroupForPercentage(groups.getGroup(percentageGroupIndex - 1));
            }
            // Summing across a hierarchy needs a group sorted hierarchically. A summary without a
            // group, or on a group that is not sorted that way, loses the flag.
            if(afterModifySummField.isSummarizedAcrossHierarchy() && (afterModifySummField.getGroup() == null || !afterModifySummField.getGroup().getOptions().isSortedHierarchically()))
                afterModifySummField.setSummarizedAcrossHierarchy(false);
        }
        return afterModifySummField;
    }

    /**
     * A font size is valid when it is positive, finite and at most 1638. Examples: 12 passes, 0
     * and -1 fail, 1638 passes and 1638.5 fails. NaN needs its own test because NaN <= 0 is false.
     */
    private boolean isValidFontSize(float size)
    {
        return !(size <= 0.0F) && !Float.isNaN(size) && !Float.isInfinite(size) && !(size > 1638.0F);
    }

    /**
     * Content checks for a field object without regard to section or name. The data source must be
     * non-empty and of a known kind, and the font size valid. A result-type source must resolve, a
     * summary possibly by parsing, to a field of the same kind. A group-name source must refer to
     * an existing group. The numeric format is then checked and may be changed.
     */
    private void validateFieldObject(com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String fieldStr = fieldObject.getDataSourceName();
        if(fieldStr == null || fieldStr.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
        // Formulas the guesser cannot classify are rejected before any lookup.
        if(fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.unknownField)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldType", m_Locale));
        if(fieldObject.getFontColor() != null)
        {
            float fontSize = fieldObject.getFontColor().getIFont().getSize();
            if(!isValidFontSize(fontSize))
            {
                java.lang.Object messages[] = {
                    java.lang.String.valueOf(fontSize)
                };
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getStringWithParams("Error_InvalidFontSize", m_Locale, messages));
            }
        }
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.data.IField field = null;
        if(isResultFieldType(fieldType))
        {
            field = dataDefController.findFieldByName(fieldStr);
            if(field == null && fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
                field = m_ReportDefController.getDataDefController().parseSummaryField(fieldStr);
            if(field == null)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
            // Guards against formula text that looks like one kind but names a field of another.
            if(getFieldType(field) != fieldType)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldType", m_Locale));
        } else
        if(fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.groupNameField)
            validateGroupNameFieldObject(fieldStr);
        // Runs for every kind and may raise the rounding setting on the caller's object.
        validateFieldFormat(fieldObject);
    }

    /**
     * Full checks for adding a field object to destSection. On top of validateFieldObject: an
     * unknown value type is filled from the field, a summary may not go into page header, page
     * footer or detail, and a group-name field must match the destination's group. An unnamed
     * object is then named after its group name, field or the next generic name.
     */
    private void validateAddFieldObject(com.jalrolor.sdk.occa.report.definition.ISection destSection, com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // Runs the content checks first. A parsed summary is parsed again below so its type can be
        // applied to the object.
        validateFieldObject(fieldObject);
        java.lang.String fieldStr = fieldObject.getDataSourceName();
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
        com.jalrolor.sdk.occa.report.data.IField field = null;
        if(isResultFieldType(fieldType))
        {
            field = dataDefController.findFieldByName(fieldStr);
            if(field == null && fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
            {
                field = m_ReportDefController.getDataDefController().parseSummaryField(fieldStr);
                if(field != null)
                    fieldObject.setFieldValueType(field.getType());
            }
            if(field == null)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
            if(getFieldType(field) != fieldType)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldType", m_Locale));
            // Example: an object typed unknownField showing a number field takes the number type,
            // while an object typed string showing a number field throws
            // Error_InvalidFieldValueType.
            if(fieldObject.getFieldValueType() != field.getType())
                if(fieldObject.getFieldValueType() == com.jalrolor.sdk.occa.report.data.FieldValueType.unknownField)
                    fieldObject.setFieldValueType(field.getType());
                else
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldValueType", m_Locale));
            // Same ban on summaries in page sections and detail as validateSectionForSummaryField,
            // raised with the add-specific message.
            if(fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField && (destSection.getKind() == com.jalrolor.sdk.occa.report.definition.AreaSectionKind.pageHeader || destSection.getKind() == com.jalrolor.sdk.occa.report.definition.AreaSectionKind.pageFooter || destSection.getKind() == com.jalrolor.sdk.occa.report.definition.AreaSectionKind.detail))
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_AddSummaryFieldObjectFailed", m_Locale));
        } else
        if(fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.groupNameField)
            validateAddGroupNameFieldObject(destSection, fieldStr);
        java.lang.String objectName = fieldObject.getName();
        // Name priority: group-name objects get the next GroupNameField name, result-type fields a
        // name derived from their field, and anything else the next generic field object name.
        if(objectName == null || objectName.length() == 0)
            if(fieldType == com.jalrolor.sdk.occa.report.data.FieldKind.groupNameField)
                fieldObject.setName(m_ReportDefController.getNextQualifiedName("GroupNameField"));
            else
            if(field != null)
                fieldObject.setName(m_ReportDefController.getFieldObjectName(field));
            else
                fieldObject.setName(m_ReportDefController.getNextObjectName(com.jalrolor.sdk.occa.report.lib.ReportObjectKind.field));
    }

    /**
     * A group-name formula must refer to a group that exists. Its condition field is extracted
     * from the formula and searched for among the groups from index 0.
     */
    private void validateGroupNameFieldObject(java.lang.String dataSourceStr)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String conditionFieldFormulaForm = com.jalrolor.client.helper.GroupNameHelper.getFieldNameFromGroupName(dataSourceStr);
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        int gn = dataDefController.getGroupController().findGroupIndexByFormula(0, conditionFieldFormulaForm);
        if(gn < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
    }

    /**
     * A group-name field added to a section must show that section's own group. The section must
     * belong to a group whose condition field has the same formula, and for date-time condition
     * fields the formula's date condition text must equal the group's date condition.
     */
    private void validateAddGroupNameFieldObject(com.jalrolor.sdk.occa.report.definition.ISection section, java.lang.String dataSourceStr)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String dateconditionStr = com.jalrolor.client.helper.GroupNameHelper.getConditionInfoFromGroupName(dataSourceStr);
        java.lang.String conditionFieldFormulaForm = com.jalrolor.client.helper.GroupNameHelper.getFieldNameFromGroupName(dataSourceStr);
        validateGroupNameFieldObject(dataSourceStr);
        // Sections outside group bands have no group, so group-name fields cannot be added there.
        com.jalrolor.sdk.occa.report.data.IGroup group = m_ReportDefController.getGroupForSection(section);
        if(group == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213278, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", m_Locale));
        com.jalrolor.sdk.occa.report.data.IField conditionField = group.getConditionField();
        if(!conditionFieldFormulaForm.equalsIgnoreCase(conditionField.getFormulaForm()))
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213278, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", m_Locale));
        // The cast to IDateGroupOptions relies on date-time condition fields having date group
        // options.
        if(com.jalrolor.client.helper.FieldHelper.isDateTimeType(conditionField.getType()))
            if(dateconditionStr == null || dateconditionStr.length() == 0 || !dateconditionStr.equalsIgnoreCase(com.jalrolor.client.helper.DataDefinitionHelper.getDateConditionFormula(((com.jalrolor.sdk.occa.report.data.IDateGroupOptions)group.getOptions()).getDateCondition())))
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213278, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", m_Locale));
    }

    /**
     * Checks a new object before add inserts it. A given name must be valid and not yet used.
     * Position and size must not be negative. The hyperlink format must be consistent, and then
     * the kind-specific checks run. Subreport objects and kinds without a case are rejected. An
     * object still unnamed at the end gets the next generic name for its kind.
     */
    void validateAddReportObject(com.jalrolor.sdk.occa.report.definition.ISection destSection, com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.lib.ReportObjectKind objKind = reportObject.getKind();
        java.lang.String objectName = reportObject.getName();
        // An empty or null name is allowed here, since the checks below and the end of this method
        // assign one.
        if(objectName != null && objectName.length() > 0)
        {
            m_ReportDefController.validateName(objectName, com.jalrolor.sdk.occa.report.lib.ReportSDKError.invalidReportObjectName);
            if(m_ReportDefController.isObjectExist(objectName))
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213281, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ObjectAlreadyExists", m_Locale));
        }
        // Any negative top, left, height or width throws Error_InvalidNegativeValue. Zero is
        // accepted.
        if(reportObject.getTop() < 0 || reportObject.getLeft() < 0 || reportObject.getHeight() < 0 || reportObject.getWidth() < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeValue", m_Locale));
        validObjectFormat(reportObject);
        switch(objKind.value())
        {
        case 1: // '\001'
            validateAddFieldObject(destSection, (com.jalrolor.sdk.occa.report.definition.IFieldObject)reportObject);
            break;

        // Heading objects are text objects too. This case has no break, so after the heading check
        // it continues into the text-object check below.
        case 12: // '\f'
            validateFieldHeadingObject((com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject)reportObject);

        case 2: // '\002'
            validateTextObject((com.jalrolor.sdk.occa.report.definition.ITextObject)reportObject);
            break;

        case 3: // '\003'
            validateLineObject((com.jalrolor.sdk.occa.report.definition.ILineObject)reportObject, destSection.getName());
            break;

        case 4: // '\004'
            validateBoxObject((com.jalrolor.sdk.occa.report.definition.IBoxObject)reportObject, destSection.getName());
            break;

        // Subreport objects always throw Error_SubreportObjectCannotBeAdded here.
        case 5: // '\005'
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147467231, com.jalrolor.client.helper.SDKResourceManager.getString("Error_SubreportObjectCannotBeAdded", m_Locale));
            break;

        case 6: // '\006'
            validatePictureObject((com.jalrolor.sdk.occa.report.definition.IPictureObject)reportObject);
            break;

        case 7: // '\007'
            validateAddChartObject(destSection, (com.jalrolor.sdk.occa.report.definition.IChartObject)reportObject);
            break;

        case 8: // '\b'
            validateAddCrosstabObject(destSection, (com.jalrolor.sdk.occa.report.definition.ICrossTabObject)reportObject);
            break;

        case 9: // '\t'
            validateAddBlobFieldObject((com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)reportObject);
            break;

        default:
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147467231, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ObjectCannotBeAdded", m_Locale));
            break;
        }
        // Only the generic name counter is used here. Fields and blob fields normally got a
        // field-based name earlier in their own checks.
        if(reportObject.getName() == null || reportObject.getName().length() == 0)
            reportObject.setName(m_ReportDefController.getNextObjectName(objKind));
    }

    /**
     * Checks a chart edit and repairs the new chart where possible. The type may only change to a
     * detail chart. Top-N sorts on summaries that are no longer data fields are remapped or reset,
     * and percentage second groups no longer in the chart are cleared. Then the full chart
     * validation runs.
     */
    private void validateModifyChartObject(com.jalrolor.sdk.occa.report.definition.IChartObject oldChartObject, com.jalrolor.sdk.occa.report.definition.IChartObject newChartObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.IChartDefinition oldChartDef = oldChartObject.getChartDefinition();
        com.jalrolor.sdk.occa.report.definition.IChartDefinition newChartDef = newChartObject.getChartDefinition();
        // Changing to any type other than detail throws Error_ChartInvalidTypeForModify, while
        // keeping the type is always allowed.
        if(oldChartDef.getChartType() != newChartDef.getChartType() && newChartDef.getChartType() != com.jalrolor.sdk.occa.report.definition.ChartType.detail)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ChartInvalidTypeForModify", m_Locale));
        com.jalrolor.sdk.occa.report.data.Fields oldFields = oldChartDef.getDataFields();
        com.jalrolor.sdk.occa.report.data.Fields newFields = newChartDef.getDataFields();
        // Repairs are needed only when data fields were removed or changed.
        if(newFields.size() < oldFields.size() || !newFields.hasContent(oldFields))
        {
            // Top-N sorts on summaries that are no longer data fields are remapped or reset to the group's condition field
            com.jalrolor.sdk.occa.report.data.GridConditions newBaseGridConditions = new GridConditions();
            // Group and series conditions are handled in one list, and their sorts are edited in
            // place on the new chart.
            newBaseGridConditions.addAll(newChartDef.getGroups());
            newBaseGridConditions.addAll(newChartDef.getSeries());
            for(int i = 0; i < newBaseGridConditions.size(); i++)
            {
                com.jalrolor.sdk.occa.report.data.IGridCondition newBaseGridCond = newBaseGridConditions.getCondition(i);
                if(!isGridTopNSortValid(newBaseGridCond, newFields))
                {
                    com.jalrolor.sdk.occa.report.data.ISort newBaseSort = newBaseGridCond.getSort();
                    com.jalrolor.sdk.occa.report.data.ISummaryFieldBase newBaseSumm = (com.jalrolor.sdk.occa.report.data.ISummaryFieldBase)newBaseSort.getSortField();
                    // Position of the sorted summary among the old data fields. The new data field
                    // at the same position is its likely replacement.
                    int index = oldFields.findIndexOf(newBaseSumm);
                    boolean originalSortStillExists = false;
                    // The replacement counts only when it is a summary over the same summarized
                    // field. Example: an old sum of Sales replaced by an average of Sales at the
                    // same index keeps the sort, now on the average.
                    if(index >= 0 && index < newFields.size() && (newFields.getField(index) instanceof com.jalrolor.sdk.occa.report.data.ISummaryFieldBase))
                    {
                        com.jalrolor.sdk.occa.report.data.ISummaryFieldBase newDataFieldSumm = (com.jalrolor.sdk.occa.report.data.ISummaryFieldBase)newFields.getField(index);
                        if(newBaseSumm.getSummarizedField().getFormulaForm().equalsIgnoreCase(newDataFieldSumm.getSummarizedField().getFormulaForm()))
                        {
                            newBaseGridCond.getSort().setSortField(newDataFieldSumm);
                            originalSortStillExists = true;
                        }
                    }
                    if(!originalSortStillExists)
                    {
                        com.jalrolor.sdk.occa.report.data.ISort newSort = new Sort();
                        // With no replacement, the condition sorts ascending on its own condition
                        // field, which drops the top-N sort.
                        newSort.setSortField(newBaseGridCond.getGroup().getConditionField());
                        newSort.setDirection(com.jalrolor.sdk.occa.report.data.SortDirection.ascendingOrder);
                        newBaseGridCond.setSort(newSort);
                    }
                }
            }

        }
        boolean isNewGroupsContent = newChartDef.getGroups().hasContent(oldChartDef.getGroups());
        boolean isSeriesContent = newChartDef.getSeries().hasContent(oldChartDef.getSeries());
        // Second groups are rechecked only when groups or series changed.
        if(!isNewGroupsContent || !isSeriesContent)
        {
            com.jalrolor.sdk.occa.report.data.Fields newDataFields = newChartDef.getDataFields();
            for(int i = 0; i < newDataFields.size(); i++)
                if(newDataFields.get(i) instanceof com.jalrolor.sdk.occa.report.data.SummaryField)
                {
                    com.jalrolor.sdk.occa.report.data.SummaryField summaryField = (com.jalrolor.sdk.occa.report.data.SummaryField)newDataFields.get(i);
                    com.jalrolor.sdk.occa.report.data.IGroup group = summaryField.getSecondGroupForPercentage();
                    // A second group that is not one of the chart's groups is cleared, and so is
                    // any second group when the chart has no series.
                    if(!isChartGroupForPercentageValid(newChartDef, group))
                        summaryField.setSecondGroupForPercentage((com.jalrolor.sdk.occa.report.data.IGroup)null);
                    if(newChartDef.getSeries().size() == 0)
                        summaryField.setSecondGroupForPercentage((com.jalrolor.sdk.occa.report.data.IGroup)null);
                }

        }
        // Full validation runs on the repaired chart, with the old chart given so unchanged parts
        // are not revalidated.
        validateChartObject(oldChartObject, newChartObject);
    }

    /**
     * A percentage summary's second group must be one of the chart's group conditions. Series
     * conditions are not consulted, and a null group is always valid.
     */
    private boolean isChartGroupForPercentageValid(com.jalrolor.sdk.occa.report.definition.IChartDefinition chartDef, com.jalrolor.sdk.occa.report.data.IGroup groupForPercentage)
    {
        assert chartDef != null;
        if(groupForPercentage == null)
            return true;
        for(int i = 0; i < chartDef.getGroups().size(); i++)
        {
            com.jalrolor.sdk.occa.report.data.IGroup group = chartDef.getGroups().getCondition(i).getGroup();
            if(groupForPercentage.hasContent(group))
                return true;
        }

        return false;
    }

    /**
     * A condition sorted on a summary is valid only when that summary is one of baseFields,
     * compared with FieldHelper.isSameSummary. Non-summary sorts and a null condition are always
     * valid.
     */
    boolean isGridTopNSortValid(com.jalrolor.sdk.occa.report.data.IGridCondition gridCond, com.jalrolor.sdk.occa.report.data.Fields baseFields)
    {
        if(gridCond == null)
            return true;
        com.jalrolor.sdk.occa.report.data.ISort gridCondSort = gridCond.getSort();
        if(gridCondSort.getSortField() instanceof com.jalrolor.sdk.occa.report.data.ISummaryFieldBase)
        {
            com.jalrolor.sdk.occa.report.data.ISummaryFieldBase gridCondSummSort = (com.jalrolor.sdk.occa.report.data.ISummaryFieldBase)gridCondSort.getSortField();
            for(int i = 0; i < baseFields.size(); i++)
            {
                com.jalrolor.sdk.occa.report.data.IField field = baseFields.getField(i);
                if((field instanceof com.jalrolor.sdk.occa.report.data.ISummaryFieldBase) && com.jalrolor.client.helper.FieldHelper.isSameSummary(gridCondSummSort, (com.jalrolor.sdk.occa.report.data.ISummaryFieldBase)field))
                    return true;
            }

            return false;
        } else
        {
            return true;
        }
    }

    /**
     * A null font is skipped. An invalid size throws with the chart error code and the size in the
     * message.
     */
    private void validateChartTextFontSize(com.jalrolor.sdk.occa.report.definition.IFontColor font)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(font != null)
        {
            float fontSize = font.getIFont().getSize();
            if(!isValidFontSize(fontSize))
            {
                java.lang.Object messages[] = {
                    java.lang.String.valueOf(fontSize)
                };
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getStringWithParams("Error_InvalidFontSize", m_Locale, messages));
            }
        }
    }

    /**
     * Validates a chart, with oldChartObject null for a new chart. Every text font size is
     * checked. Only group type value 0 gets condition and data field checks. Conditions are
     * checked when new or changed. Each new data field must resolve, plain fields are wrapped into
     * summaries in place, and every data field must end up numeric.
     */
    private void validateChartObject(com.jalrolor.sdk.occa.report.definition.IChartObject oldChartObject, com.jalrolor.sdk.occa.report.definition.IChartObject newChartObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.definition.IChartDefinition chartDef = newChartObject.getChartDefinition();
        // Fonts are checked only when the chart has a style with text options.
        if(newChartObject.getChartStyle() != null && newChartObject.getChartStyle().getTextOptions() != null)
        {
            com.jalrolor.sdk.occa.report.definition.IChartTextOptions chartText = newChartObject.getChartStyle().getTextOptions();
            validateChartTextFontSize(chartText.getDataLabelFont());
            validateChartTextFontSize(chartText.getDataTitleFont());
            validateChartTextFontSize(chartText.getFootnoteFont());
            validateChartTextFontSize(chartText.getGroupLabelFont());
            validateChartTextFontSize(chartText.getGroupTitleFont());
            validateChartTextFontSize(chartText.getLegendFont());
            validateChartTextFontSize(chartText.getSeriesTitleFont());
            validateChartTextFontSize(chartText.getSubtitleFont());
            validateChartTextFontSize(chartText.getTitleFont());
        }
        // Every group type other than value 0 gets only the font checks above.
        switch(chartDef.getGroupType().value())
        {
        case 0: // '\0'
            com.jalrolor.sdk.occa.report.data.Fields chartFields = chartDef.getDataFields();
            int size = chartFields.size();
            // Chart type value 0 makes the grid conditions be checked against the data
            // definition's shared groups and sorts.
            boolean isGroupChart = chartDef.getChartType().value() == 0;
            com.jalrolor.sdk.occa.report.data.GridConditions chartGridConditions = chartDef.getGroups();
            // New charts always have their group conditions checked. Edited charts only when the
            // groups are non-empty and changed.
            if(oldChartObject == null)
                validateGridConditions(chartGridConditions, isGroupChart, chartFields);
            else
            if(chartGridConditions != null && chartGridConditions.size() > 0 && !chartGridConditions.hasContent(oldChartObject.getChartDefinition().getGroups()))
                validateGridConditions(chartGridConditions, isGroupChart, chartFields);
            // Series conditions follow the same rule as groups.
            chartGridConditions = chartDef.getSeries();
            if(oldChartObject == null)
                validateGridConditions(chartGridConditions, isGroupChart, chartFields);
            else
            if(chartGridConditions != null && chartGridConditions.size() > 0 && !chartGridConditions.hasContent(oldChartObject.getChartDefinition().getSeries()))
                validateGridConditions(chartGridConditions, isGroupChart, chartFields);
            for(int i = 0; i < size; i++)
            {
                com.jalrolor.sdk.occa.report.data.IField field = chartFields.getField(i);
                // A data field equal to one already in the old chart is not revalidated, so only
                // added or changed fields are checked.
                if(oldChartObject != null && isDataFieldInChart(field, oldChartObject))
                    continue;
                if(field == null)
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidChartDataFields", m_Locale));
                // A plain field that is neither a summary nor a formula becomes a summary in the
                // chart's list: sum for numeric types, count otherwise.
                if(!(field instanceof com.jalrolor.sdk.occa.report.data.ISummaryFieldBase) && !(field instanceof com.jalrolor.sdk.occa.report.data.IFormulaField))
                {
                    com.jalrolor.sdk.occa.report.data.ISummaryField summField = new SummaryField();
                    summField.setSummarizedField(field);
                    summField.setOperation(com.jalrolor.client.helper.FieldHelper.isNumericType(field.getType()) ? com.jalrolor.sdk.occa.report.data.SummaryOperation.sum : com.jalrolor.sdk.occa.report.data.SummaryOperation.count);
                    // The chart's data field list itself is changed, so the caller's chart keeps
                    // the wrapped summary.
                    chartFields.set(i, summField);
                    field = summField;
                }
                if(field instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
                {
                    com.jalrolor.sdk.occa.report.data.ISummaryField summaryField = (com.jalrolor.sdk.occa.report.data.ISummaryField)field;
                    // The summarized field must be in the data definition. A secondary summarized
                    // field is optional, but when set it must be there too.
                    com.jalrolor.sdk.occa.report.data.IField exSumarizedField = dataDefController.findFieldInDefinition(summaryField.getSummarizedField());
                    if(exSumarizedField == null)
                        com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidSummaryFieldSummarizedField", m_Locale));
                    com.jalrolor.sdk.occa.report.data.IField secondarySummarizedField = summaryField.getSecondarySummarizedField();
                    com.jalrolor.sdk.occa.report.data.IField exSecondarySummarizedField = dataDefController.findFieldInDefinition(secondarySummarizedField);
                    if(exSecondarySummarizedField == null && secondarySummarizedField != null)
                        com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidSecondarySummarizedField", m_Locale));
                    if(summaryField.isPercentageSummary())
                    {
                        com.jalrolor.sdk.occa.report.data.IGroup group = summaryField.getSecondGroupForPercentage();
                        if(!isChartGroupForPercentageValid(chartDef, group))
                            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_SecondGroupForPercentageDoesNotExistInChart", m_Locale));
                        // A percentage summary may only name a second group when the chart has
                        // series.
                        if(group != null && chartDef.getSeries().size() == 0)
                            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_SecondGroupForPercentageInChartWithoutSeries", m_Locale));
                    }
                } else
                {
                    com.jalrolor.sdk.occa.report.data.IField exField = dataDefController.findFieldInDefinition(field);
                    if(exField == null)
                        com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidChartDataFields", m_Locale));
                }
                // Checks the type of the field as it is after any wrapping, so a wrapped count
                // summary is tested by its own type.
                if(!com.jalrolor.client.helper.FieldHelper.isNumericType(field.getType()))
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_NonNumericChartDataFields", m_Locale));
            }

            break;
        }
    }

    /**
     * True when the chart already has a data field that DataDefinitionHelper considers equal. A
     * null field or chart gives false.
     */
    private boolean isDataFieldInChart(com.jalrolor.sdk.occa.report.data.IField field, com.jalrolor.sdk.occa.report.definition.IChartObject chart)
    {
        if(field == null || chart == null)
            return false;
        com.jalrolor.sdk.occa.report.data.Fields chartFields = chart.getChartDefinition().getDataFields();
        for(int i = 0; i < chartFields.size(); i++)
            if(DataDefinitionHelper.areEqualFields(field, chartFields.getField(i)))
                return true;

        return false;
    }

    /**
     * A new chart is validated first, which may wrap its data fields. It must then go into a group
     * or report header or footer, and only detail charts may be added.
     */
    private void validateAddChartObject(com.jalrolor.sdk.occa.report.definition.ISection destSection, com.jalrolor.sdk.occa.report.definition.IChartObject chartObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // oldChartObject null means every condition and data field is checked.
        validateChartObject(null, chartObject);
        if(isValidChartArea(destSection.getKind()))
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ChartInvalidSection", m_Locale));
        if(chartObject.getChartDefinition().getChartType() != com.jalrolor.sdk.occa.report.definition.ChartType.detail)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213287, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ChartInvalidTypeForAdd", m_Locale));
    }

    /**
     * Sets group index 0 on the first group condition, 1 on the first series condition, and 0 on
     * every summary's percentage second group. These objects are cast to the concrete Group class.
     * Further conditions keep their indices.
     */
    private void rebuildDetailChartGroupIndices(com.jalrolor.sdk.occa.report.definition.IChartDefinition chartDef)
    {
        assert chartDef != null;
        assert chartDef.getChartType() == com.jalrolor.sdk.occa.report.definition.ChartType.detail;
        if(chartDef.getGroups().size() > 0)
        {
            com.jalrolor.sdk.occa.report.data.IGridCondition gridCondition = chartDef.getGroups().getCondition(0);
            com.jalrolor.sdk.occa.report.data.Group group = (com.jalrolor.sdk.occa.report.data.Group)gridCondition.getGroup();
            // The group index is set on the chart's own group object, before the chart is cloned
            // into the action bag.
            group.setGroupIndex(0);
        }
        if(chartDef.getSeries().size() > 0)
        {
            com.jalrolor.sdk.occa.report.data.IGridCondition gridCondition = chartDef.getSeries().getCondition(0);
            com.jalrolor.sdk.occa.report.data.Group group = (com.jalrolor.sdk.occa.report.data.Group)gridCondition.getGroup();
            group.setGroupIndex(1);
        }
        com.jalrolor.sdk.occa.report.data.Fields fields = chartDef.getDataFields();
        for(int i = 0; i < fields.size(); i++)
            if(fields.get(i) instanceof com.jalrolor.sdk.occa.report.data.ISummaryField)
            {
                com.jalrolor.sdk.occa.report.data.ISummaryField summaryField = (com.jalrolor.sdk.occa.report.data.ISummaryField)fields.get(i);
                com.jalrolor.sdk.occa.report.data.IGroup group = summaryField.getSecondGroupForPercentage();
                if(group != null)
                    ((com.jalrolor.sdk.occa.report.data.Group)group).setGroupIndex(0);
            }

    }

    /**
     * Checks each condition of a chart's groups or series with the chart error code and message.
     * isGroupChart decides between shared and standalone condition checks.
     */
    void validateGridConditions(com.jalrolor.sdk.occa.report.data.GridConditions gridConditions, boolean isGroupChart, com.jalrolor.sdk.occa.report.data.Fields baseFields)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        int condCount = gridConditions.size();
        for(int i = 0; i < condCount; i++)
        {
            com.jalrolor.sdk.occa.report.data.IGridCondition assistGroup = gridConditions.getCondition(i);
            validateGridCondition(assistGroup, isGroupChart, baseFields, com.jalrolor.sdk.occa.report.lib.ReportSDKError.invalidChartObject, "Error_InvalidChartConditionFields");
        }

    }

    /**
     * Validates one grid condition. In shared mode its group and sort must both already exist in
     * the data definition. Otherwise the condition field must be in the definition and groupable,
     * the sort must pass the group sort controller, and a top-N sort must be on one of baseFields.
     * All checks run, and one exception with the caller's code and message is raised at the end.
     */
    void validateGridCondition(com.jalrolor.sdk.occa.report.data.IGridCondition gridCondition, boolean useSharedConditions, com.jalrolor.sdk.occa.report.data.Fields baseFields, com.jalrolor.sdk.occa.report.lib.ReportSDKError errorCode, java.lang.String errorMessage)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.application.GroupSortController groupSortController = dataDefController.getGroupSortController();
        // Failures are collected so that one consistent error is raised. Only validateSort can
        // throw on its own.
        boolean invalidFound = false;
        com.jalrolor.sdk.occa.report.data.IGroup group = gridCondition.getGroup();
        if(useSharedConditions)
        {
            com.jalrolor.sdk.occa.report.data.IGroup sharedGroup = dataDefController.findGroup(group);
            if(sharedGroup == null)
                invalidFound = true;
        } else
        {
            com.jalrolor.sdk.occa.report.data.IField field = group.getConditionField();
            com.jalrolor.sdk.occa.report.data.IField exField = dataDefController.findFieldInDefinition(field);
            if(exField == null || !com.jalrolor.client.helper.FieldHelper.canGroupOn(field))
                invalidFound = true;
        }
        com.jalrolor.sdk.occa.report.data.ISort sort = gridCondition.getSort();
        if(useSharedConditions)
        {
            // The boolean passed to findSort is true here. Its meaning belongs to the data
            // definition controller.
            com.jalrolor.sdk.occa.report.data.ISort sharedSort = dataDefController.findSort(sort, true);
            if(sharedSort == null)
                invalidFound = true;
        } else
        {
            // Standalone conditions have their sort checked against their own group.
            groupSortController.validateSort(group, sort, true);
            if(!isGridTopNSortValid(gridCondition, baseFields))
                invalidFound = true;
        }
        if(invalidFound)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(errorCode.value(), com.jalrolor.client.helper.SDKResourceManager.getString(errorMessage, m_Locale));
    }

    /**
     * Shared checks for lines and boxes. The end section must exist, thickness, right and bottom
     * must not be negative, and each border side must use an allowed style. Dashed and dotted
     * lines have their thickness set to 0.
     */
    private void validateDrawingObject(com.jalrolor.sdk.occa.report.definition.IDrawingObject drawingObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // The end section is checked by name, so a drawing may end in any existing section of the
        // report.
        validateSectionExistence(drawingObject.getEndSectionName());
        if(drawingObject.getLineThickness() < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeValue", m_Locale));
        if(drawingObject.getRight() < 0 || drawingObject.getBottom() < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeValue", m_Locale));
        com.jalrolor.sdk.occa.report.definition.IBorder border = drawingObject.getBorder();
        validateBorderLineStyle(border.getLeftLineStyle());
        validateBorderLineStyle(border.getRightLineStyle());
        validateBorderLineStyle(border.getTopLineStyle());
        validateBorderLineStyle(border.getBottomLineStyle());
        com.jalrolor.sdk.occa.report.definition.LineStyle lineStyle = drawingObject.getLineStyle();
        // Changes the caller's object: dashed and dotted lines always have thickness 0.
        if(lineStyle == com.jalrolor.sdk.occa.report.definition.LineStyle.dashedLine || lineStyle == com.jalrolor.sdk.occa.report.definition.LineStyle.dottedLine)
            drawingObject.setLineThickness(0);
    }

    /**
     * Within one section the bottom may not lie above the top. A drawing that ends in another
     * section may have any bottom, since that bottom is measured in the end section.
     */
    private void validateDrawingObjectCoordinates(com.jalrolor.sdk.occa.report.definition.IDrawingObject drawingObject, java.lang.String startSectionName)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(startSectionName.equalsIgnoreCase(drawingObject.getEndSectionName()) && drawingObject.getBottom() < drawingObject.getTop())
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidTopBottom", m_Locale));
    }

    /**
     * Border line style values 0, 1, 3 and 4 are accepted. Every other value, value 2 included,
     * throws Error_InvalidLineStyle.
     */
    private void validateBorderLineStyle(com.jalrolor.sdk.occa.report.definition.LineStyle borderLineStyle)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        switch(borderLineStyle.value())
        {
        case 0: // '\0'
        case 1: // '\001'
        case 3: // '\003'
        case 4: // '\004'
            break;

        default:
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidLineStyle", m_Locale));
            break;
        }
    }

    /**
     * A line must be vertical (left equals right) or horizontal (top equals bottom). Its border is
     * then rewritten so only one side carries the line style: left for vertical lines, top for
     * horizontal ones, with every other side set to noLine.
     */
    private void validateLineObject(com.jalrolor.sdk.occa.report.definition.ILineObject lineObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateDrawingObject(lineObject);
        // A zero-length line is both vertical and horizontal. It takes the vertical branch and
        // draws on the left border.
        boolean vertical = lineObject.getLeft() == lineObject.getRight();
        boolean horizontal = lineObject.getTop() == lineObject.getBottom();
        if(!vertical && !horizontal)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidCoordinates", m_Locale));
        com.jalrolor.sdk.occa.report.definition.IBorder border = lineObject.getBorder();
        if(vertical)
        {
            border.setLeftLineStyle(lineObject.getLineStyle());
            border.setTopLineStyle(com.jalrolor.sdk.occa.report.definition.LineStyle.noLine);
        } else
        {
            border.setLeftLineStyle(com.jalrolor.sdk.occa.report.definition.LineStyle.noLine);
            border.setTopLineStyle(lineObject.getLineStyle());
        }
        border.setRightLineStyle(com.jalrolor.sdk.occa.report.definition.LineStyle.noLine);
        border.setBottomLineStyle(com.jalrolor.sdk.occa.report.definition.LineStyle.noLine);
    }

    /**
     * Full line check plus the top/bottom order rule for the section the line starts in.
     */
    private void validateLineObject(com.jalrolor.sdk.occa.report.definition.ILineObject lineObject, java.lang.String startSectionName)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateLineObject(lineObject);
        validateDrawingObjectCoordinates(lineObject, startSectionName);
    }

    /**
     * Boxes have only the shared drawing-object checks. There is no shape rule as for lines.
     */
    private void validateBoxObject(com.jalrolor.sdk.occa.report.definition.IBoxObject boxObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateDrawingObject(boxObject);
    }

    private void validateBoxObject(com.jalrolor.sdk.occa.report.definition.IBoxObject boxObject, java.lang.String startSectionName)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateBoxObject(boxObject);
        validateDrawingObjectCoordinates(boxObject, startSectionName);
    }

    /**
     * Decimal places must be between 0 and 10. The rounding setting is then raised to at least 11
     * minus the decimal places. Example: 2 decimals give a minimum of 9, so a rounding value of 5
     * becomes 9 while 10 stays. Fields without a numeric format are not checked.
     */
    private void validateFieldFormat(com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.INumericFieldFormat numFormat = fieldObject.getFieldFormat().getNumericFormat();
        if(numFormat != null)
        {
            int decimalPlaces = numFormat.getNDecimalPlaces();
            if(decimalPlaces < 0 || decimalPlaces > 10)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidDecimalPlaces", m_Locale));
            // Computed after the range check, so the minimum always lies between 1 and 11.
            int minRoundingUpPlaces = 11 - numFormat.getNDecimalPlaces();
            if(numFormat.getRoundingFormat().value() < minRoundingUpPlaces)
                numFormat.setRoundingFormat(com.jalrolor.sdk.occa.report.definition.RoundingType.from_int(minRoundingUpPlaces));
        }
    }

    /**
     * A heading must link by name to an existing object, and that object must be a field or blob
     * field object.
     */
    private void validateFieldHeadingObject(com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject fieldHeadingObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String fieldObjectName = fieldHeadingObject.getFieldObjectName();
        com.jalrolor.sdk.occa.report.definition.IReportObject fieldObject = m_ReportDefController.findObjectByName(fieldObjectName);
        if(fieldObject == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
        if(!(fieldObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject) && !(fieldObject instanceof com.jalrolor.sdk.occa.report.definition.IBlobFieldObject))
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldType", m_Locale));
    }

    /**
     * Besides the normal heading check, an edit may not relink a heading to another field object.
     * Names are compared case-sensitively here.
     */
    private void validateModifyFieldHeadingObject(com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject oldFieldHeadingObject, com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject newFieldHeadingObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateFieldHeadingObject(newFieldHeadingObject);
        java.lang.String newFieldObjectName = newFieldHeadingObject.getFieldObjectName();
        if(oldFieldHeadingObject != null)
        {
            java.lang.String oldFieldObjectName = oldFieldHeadingObject.getFieldObjectName();
            if(!newFieldObjectName.equals(oldFieldObjectName))
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_FieldHeadingFieldObjectName", m_Locale));
        }
    }

    /**
     * Cropping may not leave less than 10 of the original image on either axis. Example: width 100
     * gives a maximum of 90, so left 50 and right 50 (sum 100) throw while 40 and 40 pass. An axis
     * whose original size is 0 or less is not checked.
     */
    private void validateGraphicObject(com.jalrolor.sdk.occa.report.definition.IGraphicObject graphicObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.IPictureFormat pictureFormat = graphicObject.getPictureFormat();
        int CROPPING_MINIMUM = 10;
        int imageWidth = graphicObject.getOriginalWidth();
        int imageHeight = graphicObject.getOriginalHeight();
        if(imageWidth > 0)
        {
            int imageLeftCropping = pictureFormat.getLeftCropping();
            int imageRightCropping = pictureFormat.getRightCropping();
            // The limit never goes below 0. For images 10 or smaller, any positive crop on that
            // axis throws.
            int maxCropping = imageWidth - CROPPING_MINIMUM > 0 ? imageWidth - CROPPING_MINIMUM : 0;
            if(imageLeftCropping > 0 && imageLeftCropping > maxCropping || imageRightCropping > 0 && imageRightCropping > maxCropping || imageLeftCropping + imageRightCropping > maxCropping)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidCropValue", m_Locale));
        }
        if(imageHeight > 0)
        {
            int imageTopCropping = pictureFormat.getTopCropping();
            int imageBottomCropping = pictureFormat.getBottomCropping();
            int maxCropping = imageHeight - CROPPING_MINIMUM > 0 ? imageHeight - CROPPING_MINIMUM : 0;
            if(imageTopCropping > 0 && imageTopCropping > maxCropping || imageBottomCropping > 0 && imageBottomCropping > maxCropping || imageTopCropping + imageBottomCropping > maxCropping)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidCropValue", m_Locale));
        }
    }

    /**
     * A blob field edit may change neither the data source nor the original image size. Cropping
     * is checked against that size.
     */
    void validateModifyBlobFieldObject(com.jalrolor.sdk.occa.report.definition.IBlobFieldObject oldBlobFieldObject, com.jalrolor.sdk.occa.report.definition.IBlobFieldObject newBlobFieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String newFieldStr = newBlobFieldObject.getDataSourceName();
        if(newFieldStr == null || newFieldStr.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        java.lang.String oldFieldStr = oldBlobFieldObject.getDataSourceName();
        if(!newFieldStr.equalsIgnoreCase(oldFieldStr))
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSourceChanging", m_Locale));
        if(newBlobFieldObject.getOriginalWidth() != oldBlobFieldObject.getOriginalWidth() || newBlobFieldObject.getOriginalHeight() != oldBlobFieldObject.getOriginalHeight())
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ChangingPictureSize", m_Locale));
        validateGraphicObject(newBlobFieldObject);
    }

    /**
     * A field object's data source may change only within the same guessed kind, and the numeric
     * format is checked and may be adjusted. modifyFieldObject adds the stricter summary-only rule
     * for source changes.
     */
    private void validateModifyFieldObject(com.jalrolor.sdk.occa.report.definition.IFieldObject oldFieldObject, com.jalrolor.sdk.occa.report.definition.IFieldObject newFieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String newFieldStr = newFieldObject.getDataSourceName();
        if(newFieldStr == null || newFieldStr.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        java.lang.String oldFieldStr = oldFieldObject.getDataSourceName();
        com.jalrolor.sdk.occa.report.data.FieldKind oldFieldType = FieldHelper.guessFieldTypeByFormulaForm(oldFieldStr);
        com.jalrolor.sdk.occa.report.data.FieldKind newFieldType = FieldHelper.guessFieldTypeByFormulaForm(newFieldStr);
        if(newFieldType != oldFieldType)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldType", m_Locale));
        validateFieldFormat(newFieldObject);
    }

    /**
     * Throws Error_ReportObjectNotFound when the object is not in any section.
     */
    void validateReportObjectExists(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ISection objSection[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        if(m_ReportDefController.indexOfObject(reportObject, objSection) == -1)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213285, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
    }

    /**
     * Checks an edit of an existing object. The old object must be in the report and the kind may
     * not change. The new name must be non-empty, and a different name must be valid and unused.
     * Geometry must not be negative and the hyperlink format must be consistent, then the
     * kind-specific edit checks run.
     */
    private void validateModifyReportObject(com.jalrolor.sdk.occa.report.definition.IReportObject oldReportObject, com.jalrolor.sdk.occa.report.definition.IReportObject newReportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateReportObjectExists(oldReportObject);
        com.jalrolor.sdk.occa.report.lib.ReportObjectKind objKind = oldReportObject.getKind();
        if(objKind != newReportObject.getKind())
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectTypeChanging", m_Locale));
        java.lang.String newName = newReportObject.getName();
        java.lang.String oldName = oldReportObject.getName();
        // An edit cannot leave an object unnamed, unlike add, which assigns a name.
        if(newName == null || newName.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_NoObjectName", m_Locale));
        // A change in letter case only is not treated as a rename, so it skips the uniqueness
        // check.
        if(!newName.equalsIgnoreCase(oldName))
        {
            m_ReportDefController.validateName(newName, com.jalrolor.sdk.occa.report.lib.ReportSDKError.invalidReportObjectName);
            if(m_ReportDefController.isObjectExist(newName))
            {
                java.lang.Object messages[] = {
                    newName
                };
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213297, com.jalrolor.client.helper.SDKResourceManager.getStringWithParams("Error_ObjectNameDuplicate", m_Locale, messages));
            }
        }
        // Same non-negative geometry rule as for new objects.
        if(newReportObject.getTop() < 0 || newReportObject.getLeft() < 0 || newReportObject.getHeight() < 0 || newReportObject.getWidth() < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeValue", m_Locale));
        validObjectFormat(newReportObject);
        switch(objKind.value())
        {
        case 1: // '\001'
            validateModifyFieldObject((com.jalrolor.sdk.occa.report.definition.IFieldObject)oldReportObject, (com.jalrolor.sdk.occa.report.definition.IFieldObject)newReportObject);
            break;

        // As in validateAddReportObject, the heading case has no break and continues into the text
        // check.
        case 12: // '\f'
            validateModifyFieldHeadingObject((com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject)oldReportObject, (com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject)newReportObject);

        case 2: // '\002'
            validateModifyTextObject((com.jalrolor.sdk.occa.report.definition.ITextObject)oldReportObject, (com.jalrolor.sdk.occa.report.definition.ITextObject)newReportObject);
            break;

        case 3: // '\003'
            // The line's start section is taken from the new object's own section name.
            validateLineObject((com.jalrolor.sdk.occa.report.definition.ILineObject)newReportObject, newReportObject.getSectionName());
            break;

        case 4: // '\004'
            validateBoxObject((com.jalrolor.sdk.occa.report.definition.IBoxObject)newReportObject, newReportObject.getSectionName());
            break;

        // Subreport objects pass here. The public modify checks them with validateSubreportObject.
        case 5: // '\005'
            break;

        case 6: // '\006'
            // Arguments are passed as new then old, which is the parameter order of
            // validateModifyPictureObject.
            validateModifyPictureObject((com.jalrolor.sdk.occa.report.definition.IPictureObject)newReportObject, (com.jalrolor.sdk.occa.report.definition.IPictureObject)oldReportObject);
            break;

        case 7: // '\007'
            validateModifyChartObject((com.jalrolor.sdk.occa.report.definition.IChartObject)oldReportObject, (com.jalrolor.sdk.occa.report.definition.IChartObject)newReportObject);
            break;

        case 8: // '\b'
            validateModifyCrossTabObject((com.jalrolor.sdk.occa.report.definition.ICrossTabObject)oldReportObject, (com.jalrolor.sdk.occa.report.definition.ICrossTabObject)newReportObject);
            break;

        case 9: // '\t'
            validateModifyBlobFieldObject((com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)oldReportObject, (com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)newReportObject);
            break;

        default:
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147467231, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ObjectCannotBeAdded", m_Locale));
            break;
        }
    }

    private void validatePictureObject(com.jalrolor.sdk.occa.report.definition.IPictureObject pictureObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateGraphicObject(pictureObject);
    }

    /**
     * Picture data is required only when there is no old object. Otherwise only cropping is
     * checked.
     */
    private void validateModifyPictureObject(com.jalrolor.sdk.occa.report.definition.IPictureObject newPictureObject, com.jalrolor.sdk.occa.report.definition.IPictureObject oldPictureObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(oldPictureObject == null && newPictureObject.getPictureData() == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MissingPictureData", m_Locale));
        validatePictureObject(newPictureObject);
    }

    /**
     * A subreport object needs a subreport name, a valid font size and, for each link, a linked
     * parameter name. A link's main report field must resolve unless it is a summary formula.
     */
    private void validateSubreportObject(com.jalrolor.sdk.occa.report.definition.ISubreportObject subreportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        java.lang.String subreportNameStr = subreportObject.getSubreportName();
        if(subreportNameStr == null || subreportNameStr.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213257, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidSubreportName", m_Locale));
        if(subreportObject instanceof com.jalrolor.sdk.occa.report.definition.SubreportObject)
        {
            com.jalrolor.sdk.occa.report.definition.SubreportObject subreport = (com.jalrolor.sdk.occa.report.definition.SubreportObject)subreportObject;
            if(subreport.getFontColor() != null)
            {
                float fontSize = subreport.getFontColor().getIFont().getSize();
                if(!isValidFontSize(fontSize))
                {
                    java.lang.Object messages[] = {
                        java.lang.String.valueOf(fontSize)
                    };
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213257, com.jalrolor.client.helper.SDKResourceManager.getStringWithParams("Error_InvalidFontSize", m_Locale, messages));
                }
            }
            com.jalrolor.sdk.occa.report.definition.SubreportLinks subreportLinks = subreport.getSubreportLinks();
            int linkCount = subreportLinks.size();
            for(int i = 0; i < linkCount; i++)
            {
                com.jalrolor.sdk.occa.report.definition.ISubreportLink link = subreportLinks.getSubreportLink(i);
                java.lang.String linkedParameterStr = link.getLinkedParameterName();
                if(linkedParameterStr == null || linkedParameterStr.length() == 0)
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213257, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidSubreportLinkParameterName", m_Locale));
                java.lang.String mainFormulaForm = link.getMainReportFieldName();
                // Summary formulas are not looked up, since they may not be result fields yet.
                if(com.jalrolor.client.helper.FieldHelper.guessFieldTypeByFormulaForm(mainFormulaForm) != com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
                {
                    com.jalrolor.sdk.occa.report.data.IField field = m_ReportDefController.getDataDefController().findFieldByName(mainFormulaForm);
                    if(field == null)
                        com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213257, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidSubreportLinkMainFieldName", m_Locale));
                }
            }

        }
    }

    /**
     * Checks a text object: max number of lines not negative, tab stop offsets not negative, and
     * valid font sizes on the object, each paragraph and each element. Every embedded field must
     * be defined or a special field. A group-name field must name a defined field, and a summary
     * must parse.
     */
    private void validateTextObject(com.jalrolor.sdk.occa.report.definition.ITextObject textObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // Zero is accepted. Only negative counts are rejected.
        if(textObject.getMaxNumberOfLines() < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeNumber", m_Locale));
        if(textObject.getFontColor() != null)
        {
            float fontSize = textObject.getFontColor().getIFont().getSize();
            if(!isValidFontSize(fontSize))
            {
                java.lang.Object messages[] = {
                    java.lang.String.valueOf(fontSize)
                };
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getStringWithParams("Error_InvalidFontSize", m_Locale, messages));
            }
        }
        com.jalrolor.sdk.occa.report.definition.Paragraphs paragraphs = textObject.getParagraphs();
        int paragraphCount = paragraphs.size();
        for(int i = 0; i < paragraphCount; i++)
        {
            com.jalrolor.sdk.occa.report.definition.IParagraph paragraph = paragraphs.getParagraph(i);
            com.jalrolor.sdk.occa.report.definition.TabStops tabStops = paragraph.getTabStops();
            int tabStopCount = tabStops.size();
            // Tab stops are checked before the paragraph font, so a paragraph with both errors
            // reports the tab stop.
            for(int j = 0; j < tabStopCount; j++)
                if(tabStops.getTabStop(j).getXOffset() < 0)
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeNumber", m_Locale));

            if(paragraph.getFontColor() != null)
            {
                float fontSize = paragraph.getFontColor().getIFont().getSize();
                if(!isValidFontSize(fontSize))
                {
                    java.lang.Object messages[] = {
                        java.lang.String.valueOf(fontSize)
                    };
                    com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getStringWithParams("Error_InvalidFontSize", m_Locale, messages));
                }
            }
            com.jalrolor.sdk.occa.report.definition.ParagraphElements paragraphElements = paragraph.getParagraphElements();
            int elementCount = paragraphElements.size();
            for(int j = 0; j < elementCount; j++)
            {
                com.jalrolor.sdk.occa.report.definition.IParagraphElement element = paragraphElements.getParagraphElement(j);
                if(element.getFontColor() != null)
                {
                    float fontSize = element.getFontColor().getIFont().getSize();
                    if(!isValidFontSize(fontSize))
                    {
                        java.lang.Object messages[] = {
                            java.lang.String.valueOf(fontSize)
                        };
                        com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getStringWithParams("Error_InvalidFontSize", m_Locale, messages));
                    }
                }
                if(element instanceof com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement)
                {
                    com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement fieldElement = (com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement)element;
                    java.lang.String fieldStr = fieldElement.getDataSource();
                    com.jalrolor.sdk.occa.report.data.IField field = m_ReportDefController.getDataDefController().findFieldByName(fieldStr);
                    // Fields that are neither defined nor special fields are checked by their
                    // guessed kind. Kinds other than the two below are accepted unchecked.
                    if(field == null && !com.jalrolor.client.helper.SpecialFieldHelper.isSpecialField(fieldStr))
                    {
                        com.jalrolor.sdk.occa.report.data.FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldStr);
                        // Kind value 6: the field formula inside the group-name value must name a
                        // defined field.
                        if(fieldType.value() == 6)
                        {
                            java.lang.String fName = com.jalrolor.client.helper.GroupNameHelper.getFieldNameFromGroupName(fieldStr);
                            if(fName == null || fName.length() == 0 || m_ReportDefController.getDataDefController().findFieldByName(fName) == null)
                                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
                        } else
                        if(fieldType.value() == 5)
                        {
                            field = m_ReportDefController.getDataDefController().parseSummaryField(fieldStr);
                            if(field == null)
                                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
                        }
                    }
                }
            }

        }

    }

    /**
     * Validates the new text object. When an old one is given, the max number of lines may change
     * only if the new format enables can-grow.
     */
    private void validateModifyTextObject(com.jalrolor.sdk.occa.report.definition.ITextObject oldTextObject, com.jalrolor.sdk.occa.report.definition.ITextObject newTextObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateTextObject(newTextObject);
        if(oldTextObject == null)
            return;
        if(oldTextObject.getMaxNumberOfLines() != newTextObject.getMaxNumberOfLines() && !newTextObject.getFormat().getEnableCanGrow())
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidObjectFormatName", m_Locale));
    }

    /**
     * Hyperlink text without a defined hyperlink type is rejected. The two field-value hyperlink
     * types, website and email field value, are allowed only on field objects.
     */
    private void validObjectFormat(com.jalrolor.sdk.occa.report.definition.IReportObject obj)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.IObjectFormat objectFormat = obj.getFormat();
        com.jalrolor.sdk.occa.report.definition.HyperlinkType hyperlinkType = objectFormat.getHyperlinkType();
        java.lang.String hyperlinkStr = objectFormat.getHyperlinkText();
        if(hyperlinkType == com.jalrolor.sdk.occa.report.definition.HyperlinkType.undefined)
        {
            if(hyperlinkStr != null && hyperlinkStr.length() > 0)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidHyperLinkType", m_Locale));
        }
        if(obj.getKind() != com.jalrolor.sdk.occa.report.lib.ReportObjectKind.field)
            if(hyperlinkType == com.jalrolor.sdk.occa.report.definition.HyperlinkType.websiteFieldValue || hyperlinkType == com.jalrolor.sdk.occa.report.definition.HyperlinkType.emailFieldValue)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213282, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidHyperLinkType", m_Locale));
    }

    /**
     * Returns whatever the definition controller gives for all report objects.
     */
    public com.jalrolor.sdk.occa.report.definition.ReportObjects getAllReportObjects()
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        return m_ReportDefController.getReportObjects();
    }

    /**
     * Filtering by kind is done by the definition controller.
     */
    public com.jalrolor.sdk.occa.report.definition.ReportObjects getReportObjectsByKind(com.jalrolor.sdk.occa.report.lib.ReportObjectKind kind)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        return m_ReportDefController.getReportObjectsByKind(kind);
    }

    /**
     * Adds a field by formula with no heading.
     */
    public void add(java.lang.String fieldFormulaForm)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        add(fieldFormulaForm, null);
    }

    /**
     * Adds a field by formula to the first visible detail section. The field must exist, and a
     * field object of its type is created to the right of the existing objects. When headingText
     * is non-empty, a heading is added in the page header through add(IFieldObject, String).
     */
    public void add(java.lang.String fieldFormulaForm, java.lang.String headingText)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        m_ReportDefController.checkDesignRights();
        if(fieldFormulaForm == null || fieldFormulaForm.length() == 0)
            throw new IllegalArgumentException();
        com.jalrolor.sdk.occa.report.application.DataDefController dataDefController = m_ReportDefController.getDataDefController();
        com.jalrolor.sdk.occa.report.data.IField field = dataDefController.findFieldByName(fieldFormulaForm);
        // A missing field raises ReportSDKGroupException with Error_FieldNotFound.
        if(field == null)
            com.jalrolor.sdk.occa.report.lib.ReportSDKGroupException.throwReportSDKGroupException(-2147213310, com.jalrolor.client.helper.SDKResourceManager.getString("Error_FieldNotFound", m_Locale));
        com.jalrolor.sdk.occa.report.definition.IReportDefinition reportDefinition = m_ReportDefController.getReportDefinition();
        // May append a new detail section when every existing one is suppressed.
        com.jalrolor.sdk.occa.report.definition.ISection detailSection = findFirstVisibleSection(reportDefinition.getDetailArea());
        com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject = m_ReportDefController.createFieldObject(field.getType());
        fieldObject.setDataSourceName(field.getFormulaForm());
        fieldObject.setSectionName(detailSection.getName());
        // Top is the lowest existing top and left is just past the rightmost edge, as
        // setFieldObjectLocation computes.
        setFieldObjectLocation(detailSection, fieldObject);
        add(fieldObject, headingText);
    }

    /**
     * Adds a field object to the first visible detail section, ignoring any section the caller
     * set. It is appended through add(object, section, -1). A non-empty heading then becomes an
     * underlined field-heading object at the bottom of the last page-header section, aligned with
     * the field.
     */
    public void add(com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject, java.lang.String headingTextStr)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        m_ReportDefController.checkDesignRights();
        if(fieldObject == null)
            throw new IllegalArgumentException();
        java.lang.String dataSourceStr = fieldObject.getDataSourceName();
        if(dataSourceStr == null || dataSourceStr.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportSDKGroupException.throwReportSDKGroupException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        com.jalrolor.sdk.occa.report.data.IField field = m_ReportDefController.getDataDefController().findFieldByName(dataSourceStr);
        // The data source must resolve in the data definition. A summary that is not yet defined
        // is rejected here, unlike in add(object, section, index).
        if(field == null)
            com.jalrolor.sdk.occa.report.lib.ReportSDKGroupException.throwReportSDKGroupException(-2147213283, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFieldDataSource", m_Locale));
        com.jalrolor.sdk.occa.report.definition.IReportDefinition reportDefinition = m_ReportDefController.getReportDefinition();
        com.jalrolor.sdk.occa.report.definition.ISection desSection = findFirstVisibleSection(reportDefinition.getDetailArea());
        fieldObject.setSectionName(desSection.getName());
        // Appends the field. Validation here gives it a name if it had none, and the heading links
        // to that name.
        add(fieldObject, desSection, -1);
        if(headingTextStr != null && headingTextStr.length() > 0)
        {
            com.jalrolor.sdk.occa.report.definition.IArea pageHeaderArea = reportDefinition.getPageHeaderArea();
            // With no page-header section the heading is skipped without error, and the field
            // stays added.
            if(pageHeaderArea.getSections().size() == 0)
                return;
            // The heading goes into the last page-header section.
            com.jalrolor.sdk.occa.report.definition.ISection pageHeaderSection = pageHeaderArea.getSections().getSection(pageHeaderArea.getSections().size() - 1);
            com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject fieldHeadingObject = new FieldHeadingObject();
            // Linked by name. The heading follows the field through renames, moves and removals.
            fieldHeadingObject.setFieldObjectName(fieldObject.getName());
            fieldHeadingObject.getFontColor().getIFont().setUnderline(true);
            com.jalrolor.sdk.occa.report.definition.Paragraphs paragraphs = fieldHeadingObject.getParagraphs();
            com.jalrolor.sdk.occa.report.definition.IParagraph paragraph = new Paragraph();
            com.jalrolor.sdk.occa.report.definition.IParagraphTextElement pe = new ParagraphTextElement();
            pe.setText(headingTextStr);
            paragraph.getParagraphElements().addElement(pe);
            paragraphs.add(paragraph);
            fieldHeadingObject.setLeft(fieldObject.getLeft());
            fieldHeadingObject.setWidth(fieldObject.getWidth());
            // Example: a page header 500 high and a heading h high give top 500 - h - 26. A
            // negative result is set to 0.
            int top = pageHeaderSection.getHeight() - fieldHeadingObject.getHeight() - 26;
            if(top < 0)
                top = 0;
            fieldHeadingObject.setTop(top);
            fieldHeadingObject.setSectionName(pageHeaderSection.getName());
            // The heading is added as its own object and action, with the same validation and
            // height growth as any other add.
            add(fieldHeadingObject, pageHeaderSection, -1);
        }
    }

    /**
     * Returns the first section of the area whose format does not enable suppress. If all are
     * suppressed or the area is empty, appends a new Section directly to the area's section list
     * and returns it.
     */
    com.jalrolor.sdk.occa.report.definition.ISection findFirstVisibleSection(com.jalrolor.sdk.occa.report.definition.IArea detailArea)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.Sections detailSections = detailArea.getSections();
        int count = detailSections.size();
        com.jalrolor.sdk.occa.report.definition.ISection resultSection = null;
        for(int sectionIndex = 0; sectionIndex < count; sectionIndex++)
        {
            resultSection = detailSections.getSection(sectionIndex);
            if(!resultSection.getFormat().getEnableSuppress())
                return resultSection;
        }

        // This append is a direct list change, not an action passed to perform.
        resultSection = new Section();
        detailSections.add(resultSection);
        return resultSection;
    }

    /**
     * Places the field object at the lowest top of any object in the section and 40 right of the
     * rightmost right edge, capped at section width - 500. Example: right edges 3000 and 5200 in a
     * section 10000 wide give left 5240, and in a section 5500 wide the cap gives 5000. An empty
     * section gives left 40 and top 0.
     */
    void setFieldObjectLocation(com.jalrolor.sdk.occa.report.definition.ISection section, com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ReportObjects reportObjects = section.getReportObjects();
        int count = reportObjects.size();
        int newFieldLocation_Y = 0;
        int newFieldLocation_X = 0;
        int sectionWidth = section.getWidth();
        for(int reportObjectIndex = 0; reportObjectIndex < count; reportObjectIndex++)
        {
            com.jalrolor.sdk.occa.report.definition.IReportObject reportObject = reportObjects.getReportObject(reportObjectIndex);
            int objLocation_Y = reportObject.getTop();
            if(objLocation_Y > newFieldLocation_Y)
                newFieldLocation_Y = objLocation_Y;
            // The right edge is measured as left + width for every object, lines and boxes
            // included.
            int objLocation_X = reportObject.getLeft() + reportObject.getWidth();
            if(objLocation_X > newFieldLocation_X)
                newFieldLocation_X = objLocation_X;
        }

        newFieldLocation_X += 40;
        if(newFieldLocation_X > sectionWidth - 500)
            newFieldLocation_X = sectionWidth - 500;
        fieldObject.setLeft(newFieldLocation_X);
        fieldObject.setTop(newFieldLocation_Y);
    }

    /**
     * Imports an image file as a picture object into insertedSection at left and top. The file
     * bytes and the type after the last dot go into an ImportPictureAction, which is performed.
     * The last object of the section afterwards is returned if it is a PictureObject, and null
     * otherwise.
     */
    public com.jalrolor.sdk.occa.report.definition.PictureObject importPicture(java.lang.String picFileName, com.jalrolor.sdk.occa.report.definition.ISection insertedSection, int left, int top)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // Arguments are checked before design rights, so bad arguments fail even without rights.
        if(picFileName == null || picFileName.length() == 0 || insertedSection == null)
            throw new IllegalArgumentException();
        m_ReportDefController.checkDesignRights();
        int pos = 0;
        java.lang.String picType = "";
        // The picture type is everything after the last dot. "a.b.png" gives "png", and a name
        // starting with a dot gives "".
        if(picFileName != null && picFileName.length() > 0 && (pos = picFileName.lastIndexOf(".")) > 0)
            picType = picFileName.substring(pos + 1);
        // The whole file is read into memory.
        byte fileArray[] = null;
        try
        {
            fileArray = FileUtils.readFileBytes(picFileName);
        }
        catch(java.lang.Exception e)
        {
            // Any read failure becomes Error_InvalidFilePath with the original exception attached.
            com.jalrolor.sdk.occa.report.lib.ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidFilePath", m_Locale), e);
        }
        com.jalrolor.sdk.occa.report.lib.ByteArray ba = new ByteArray(fileArray);
        com.jalrolor.sdk.occa.report.application.ImportPictureAction action = new ImportPictureAction();
        action.setController(m_ReportDefController);
        com.jalrolor.sdk.occa.report.lib.PropertyBag param = new PropertyBag();
        // The host section name is put into the bag only when it is non-null.
        if(insertedSection.getName() != null)
            param.put("InsDelGeneric_HostName", insertedSection.getName());
        param.put("PictureType", picType);
        param.put("ByteArray", ba);
        param.put("Left", new Integer(left));
        param.put("Top", new Integer(top));
        // -1 asks for the picture to be appended.
        param.put("InsDelGeneric_Index", new Integer(-1));
        action.setProperties(param);
        m_ReportDefController.perform(action, true);
        // The section is looked up again by name after the action.
        com.jalrolor.sdk.occa.report.definition.ISection section = m_ReportDefController.findSectionByName(insertedSection.getName());
        com.jalrolor.sdk.occa.report.definition.ReportObjects subRObjects = section.getReportObjects();
        // Relies on the action appending the picture as the last object. An empty section here
        // fails on index -1.
        java.lang.Object obj = subRObjects.get(subRObjects.size() - 1);
        // The height is grown for the returned picture only after it was inserted, not as part of
        // the import action.
        if(obj instanceof com.jalrolor.sdk.occa.report.definition.PictureObject)
        {
            adjustSectionHeightOnUpdateReportObject(section, (com.jalrolor.sdk.occa.report.definition.PictureObject)obj);
            return (com.jalrolor.sdk.occa.report.definition.PictureObject)obj;
        } else
        {
            return null;
        }
    }

    /**
     * Moves a non-drawing object to descSection at top and left. Lines and boxes must use the
     * overload with end coordinates. A summary moved to another group is re-based and the swap is
     * recorded for the result fields. Group charts are resynced and the section height grown, then
     * a ReportObjectMoveCommand with exec and undo bags is performed. Cross-tab charts follow
     * after the move.
     */
    public void move(com.jalrolor.sdk.occa.report.definition.IReportObject srcObj, com.jalrolor.sdk.occa.report.definition.ISection descSection, int top, int left)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(srcObj == null || descSection == null)
            throw new IllegalArgumentException();
        // Drawing objects need end section, bottom and right, which this overload cannot supply.
        if(srcObj instanceof com.jalrolor.sdk.occa.report.definition.IDrawingObject)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213260, com.jalrolor.client.helper.SDKResourceManager.getString("Error_MoveDrawingObjectMissInfo", m_Locale));
        m_ReportDefController.checkDesignRights();
        java.lang.String sectionName = descSection.getName();
        if(sectionName == null || sectionName.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213296, com.jalrolor.client.helper.SDKResourceManager.getString("Error_NoObjectName", m_Locale));
        // Same section (names compared ignoring case) and same position is a no-op.
        if(sectionName.equalsIgnoreCase(srcObj.getSectionName()) && srcObj.getTop() == top && srcObj.getLeft() == left)
            return;
        // Checks existence, the placement rules of validateAddToSection and non-negative
        // coordinates.
        validateMoveReportObject(srcObj, descSection, top, left);
        // All changes go to a clone. The live object is changed only when the move command runs.
        com.jalrolor.sdk.occa.report.definition.IReportObject newReportObject = (com.jalrolor.sdk.occa.report.definition.ReportObject)srcObj.clone(true);
        boolean isSummaryMoved = false;
        boolean summFieldChanged = false;
        com.jalrolor.sdk.occa.report.data.ISummaryField oldSummFieldOnOldGroup = null;
        com.jalrolor.sdk.occa.report.data.ISummaryField newSummFieldOnNewGroup = null;
        if(newReportObject instanceof com.jalrolor.sdk.occa.report.definition.IFieldObject)
        {
            com.jalrolor.sdk.occa.report.definition.IFieldObject fieldObject = (com.jalrolor.sdk.occa.report.definition.IFieldObject)newReportObject;
            java.lang.String dataSourceStr = fieldObject.getDataSourceName();
            // Kind value 5 guessed from the formula.
            boolean isSummaryField = FieldHelper.guessFieldTypeByFormulaForm(dataSourceStr).value() == 5;
            if(isSummaryField)
            {
                com.jalrolor.sdk.occa.report.data.IGroup descGroup = m_ReportDefController.getGroupForSection(descSection);
                // The current summary must resolve in the data definition. Its group is compared
                // with the destination's group.
                oldSummFieldOnOldGroup = (com.jalrolor.sdk.occa.report.data.ISummaryField)m_ReportDefController.getDataDefController().findFieldByFormulaForm(fieldObject.getDataSourceName());
                com.jalrolor.sdk.occa.report.data.IGroup group = oldSummFieldOnOldGroup.getGroup();
                if(group != null || descGroup != null)
                {
                    // Rebased when the destination has a group and the summary has none, or when
                    // the groups differ.
                    if(group == null || !group.hasContent(descGroup))
                    {
                        newSummFieldOnNewGroup = adjustSummaryFieldGroup(fieldObject, descSection);
                        isSummaryMoved = true;
                    }
                } else
                {
                    // Both without a group: the summary is marked as moved, but no replacement
                    // field exists, so no swap is recorded.
                    isSummaryMoved = true;
                }
                // The swap is recorded only when the re-based formula really differs from the old
                // one, compared ignoring case.
                if(isSummaryMoved && newSummFieldOnNewGroup != null && !oldSummFieldOnOldGroup.getFormulaForm().equalsIgnoreCase(newSummFieldOnNewGroup.getFormulaForm()))
                    summFieldChanged = true;
            }
        }
        newReportObject.setTop(top);
        newReportObject.setLeft(left);
        newReportObject.setSectionName(descSection.getName());
        // The destination is grown for the clone's new position before the command is recorded.
        adjustSectionHeightOnUpdateReportObject(descSection, newReportObject);
        if(srcObj instanceof com.jalrolor.sdk.occa.report.definition.IChartObject)
        {
            // Unlike the Internal methods, this sync passes clientAction false.
            boolean clientAction = false;
            com.jalrolor.sdk.occa.report.definition.IChartObject chartObject = (com.jalrolor.sdk.occa.report.definition.IChartObject)srcObj;
            if(chartObject.getChartDefinition().getChartType() == com.jalrolor.sdk.occa.report.definition.ChartType.group)
            {
                int groupNUm = m_ReportDefController.getReportSectionController().getSectionPositionOffset(descSection);
                // Syncs the live chart, not the clone, with the destination's position offset,
                // before the move runs.
                m_ReportDefController.syncGroupChartGridCondition(chartObject, groupNUm, clientAction);
            }
        }
        com.jalrolor.sdk.occa.report.application.ReportObjectMoveCommand action = new ReportObjectMoveCommand();
        action.setController(m_ReportDefController);
        com.jalrolor.sdk.occa.report.definition.ISection sections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        // The original index is recorded so undo can put the object back at the same position.
        int snIndex = m_ReportDefController.indexOfObject(srcObj, sections);
        java.lang.String srcSectionName = srcObj.getSectionName();
        int srcTop = srcObj.getTop();
        int srcLeft = srcObj.getLeft();
        com.jalrolor.sdk.occa.report.lib.PropertyBag undoParam = new PropertyBag();
        // The clone keeps the object's name, so undo finds the moved object by that same name.
        undoParam.put("MoveGeneric_ObjectName", newReportObject.getName());
        undoParam.put("MoveGeneric_NewSectionName", srcSectionName);
        undoParam.put("MoveGeneric_Top", new Integer(srcTop));
        undoParam.put("MoveGeneric_Left", new Integer(srcLeft));
        undoParam.put("InsDelGeneric_Index", new Integer(snIndex));
        com.jalrolor.sdk.occa.report.lib.PropertyBag execParam = new PropertyBag();
        execParam.put("MoveGeneric_ObjectName", srcObj.getName());
        execParam.put("MoveGeneric_NewSectionName", descSection.getName());
        execParam.put("MoveGeneric_Top", new Integer(top));
        execParam.put("MoveGeneric_Left", new Integer(left));
        // The forward move always appends to the destination section.
        execParam.put("InsDelGeneric_Index", new Integer(-1));
        // Swap data is carried only for a real summary change: exec adds the new summary at -1,
        // undo restores the old one at its recorded result-field index.
        if(oldSummFieldOnOldGroup != null && newSummFieldOnNewGroup != null && summFieldChanged)
        {
            int index = m_ReportDefController.getDataDefController().getResultFieldController().indexOf(oldSummFieldOnOldGroup);
            execParam.put("ModifyClient_OldField", oldSummFieldOnOldGroup.clone(true));
            execParam.put("ModifyClient_NewField", newSummFieldOnNewGroup.clone(true));
            execParam.put("ModifyClient_InsertFieldIndex", new Integer(-1));
            undoParam.put("ModifyClient_OldField", newSummFieldOnNewGroup.clone(true));
            undoParam.put("ModifyClient_NewField", oldSummFieldOnOldGroup.clone(true));
            undoParam.put("ModifyClient_InsertFieldIndex", new Integer(index));
        }
        action.setBags(execParam, undoParam);
        m_ReportDefController.perform(action);
        // Cross-tab charts are moved after the command has run, so they follow the cross-tab's new
        // section.
        if(srcObj instanceof com.jalrolor.sdk.occa.report.definition.ICrossTabObject)
            CrossTabChartSync.moveCrossTabCharts((com.jalrolor.sdk.occa.report.definition.ICrossTabObject)srcObj, descSection, m_ReportDefController);
    }

    /**
     * Returns the area holding the section, as written by findSectionIndex into the one-element
     * array.
     */
    com.jalrolor.sdk.occa.report.definition.IArea getParentArea(com.jalrolor.sdk.occa.report.definition.ISection section)
    {
        com.jalrolor.sdk.occa.report.definition.IArea result[] = new com.jalrolor.sdk.occa.report.definition.IArea[1];
        m_ReportDefController.findSectionIndex(section, result);
        return result[0];
    }

    /**
     * Rebases every embedded summary and group-name field of a text object onto the given
     * section's group, in place. Other elements are left alone, and a null text object or section
     * does nothing.
     */
    private void updateTextObjectForSection(com.jalrolor.sdk.occa.report.definition.ITextObject textObject, com.jalrolor.sdk.occa.report.definition.ISection section)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(textObject == null || section == null)
            return;
        com.jalrolor.sdk.occa.report.definition.Paragraphs paragraphs = textObject.getParagraphs();
        int paragraphCount = paragraphs.size();
        for(int i = 0; i < paragraphCount; i++)
        {
            com.jalrolor.sdk.occa.report.definition.ParagraphElements arPe = paragraphs.getParagraph(i).getParagraphElements();
            int cPe = arPe.size();
            for(int j = 0; j < cPe; j++)
            {
                com.jalrolor.sdk.occa.report.definition.IParagraphElement pe = arPe.getParagraphElement(j);
                if(pe instanceof com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement)
                {
                    com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement pfe = (com.jalrolor.sdk.occa.report.definition.IParagraphFieldElement)pe;
                    com.jalrolor.sdk.occa.report.data.FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(pfe.getDataSource());
                    if(fieldKind == com.jalrolor.sdk.occa.report.data.FieldKind.summaryField)
                        adjustEmbededSummaryFieldGroup(pfe, section);
                    else
                    if(fieldKind == com.jalrolor.sdk.occa.report.data.FieldKind.groupNameField)
                        adjustEmbededGroupNameFieldGroup(pfe, section);
                }
            }

        }

    }

    /**
     * Moves a line or box, setting both its start section, top and left and its end section,
     * bottom and right. All coordinates are validated on a clone, the start section height is
     * grown, and a ReportObjectMoveCommand is performed. Its bags include the drawing's bottom,
     * right and end section.
     */
    public void move(com.jalrolor.sdk.occa.report.definition.IDrawingObject srcObj, com.jalrolor.sdk.occa.report.definition.ISection descStartSection, int top, int left, com.jalrolor.sdk.occa.report.definition.ISection descEndSection, int bottom, int right)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(srcObj == null || descStartSection == null || descEndSection == null)
            throw new IllegalArgumentException();
        m_ReportDefController.checkDesignRights();
        java.lang.String startSectionName = descStartSection.getName();
        java.lang.String endSectionName = descEndSection.getName();
        // Both sections must be named, since the move bags refer to them by name.
        if(startSectionName == null || startSectionName.length() == 0 || endSectionName == null || endSectionName.length() == 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213296, com.jalrolor.client.helper.SDKResourceManager.getString("Error_NoObjectName", m_Locale));
        // Nothing is recorded when all six placement values are unchanged. Section names are
        // compared ignoring case.
        if(startSectionName.equalsIgnoreCase(srcObj.getSectionName()) && endSectionName.equalsIgnoreCase(srcObj.getEndSectionName()) && srcObj.getTop() == top && srcObj.getLeft() == left && srcObj.getBottom() == bottom && srcObj.getRight() == right)
            return;
        com.jalrolor.sdk.occa.report.definition.IDrawingObject newDrawingObject = (com.jalrolor.sdk.occa.report.definition.IDrawingObject)srcObj.clone(true);
        newDrawingObject.setTop(top);
        newDrawingObject.setLeft(left);
        newDrawingObject.setSectionName(descStartSection.getName());
        newDrawingObject.setEndSectionName(descEndSection.getName());
        newDrawingObject.setBottom(bottom);
        newDrawingObject.setRight(right);
        // Validation runs on the clone after every coordinate is set, so the new geometry is
        // checked as a whole.
        validateMoveDrawingObject(srcObj, newDrawingObject);
        // Only the start section is given here. For a drawing that ends elsewhere,
        // adjustSectionHeightOnUpdateReportObject grows the end section as well.
        adjustSectionHeightOnUpdateReportObject(descStartSection, newDrawingObject);
        com.jalrolor.sdk.occa.report.application.ReportObjectMoveCommand action = new ReportObjectMoveCommand();
        action.setController(m_ReportDefController);
        com.jalrolor.sdk.occa.report.definition.ISection sections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        int snIndex = m_ReportDefController.indexOfObject(srcObj, sections);
        java.lang.String srcSectionName = srcObj.getSectionName();
        int srcTop = srcObj.getTop();
        int srcLeft = srcObj.getLeft();
        java.lang.String srcEndDescName = srcObj.getEndSectionName();
        int srcBottom = srcObj.getBottom();
        int srcRight = srcObj.getRight();
        com.jalrolor.sdk.occa.report.lib.PropertyBag undoParam = new PropertyBag();
        undoParam.put("MoveGeneric_ObjectName", newDrawingObject.getName());
        undoParam.put("MoveGeneric_NewSectionName", srcSectionName);
        undoParam.put("MoveGeneric_Top", new Integer(srcTop));
        undoParam.put("MoveGeneric_Left", new Integer(srcLeft));
        undoParam.put("InsDelGeneric_Index", new Integer(snIndex));
        // The undo bag carries the original bottom, right and end section, so moveObjectInternal
        // restores the full geometry.
        undoParam.put("MoveGeneric_Bottom", new Integer(srcBottom));
        undoParam.put("MoveGeneric_Right", new Integer(srcRight));
        undoParam.put("MoveGeneric_EndSectionName", srcEndDescName);
        com.jalrolor.sdk.occa.report.lib.PropertyBag execParam = new PropertyBag();
        execParam.put("MoveGeneric_ObjectName", srcObj.getName());
        execParam.put("MoveGeneric_NewSectionName", descStartSection.getName());
        execParam.put("MoveGeneric_Top", new Integer(top));
        execParam.put("MoveGeneric_Left", new Integer(left));
        execParam.put("InsDelGeneric_Index", new Integer(-1));
        execParam.put("MoveGeneric_Bottom", new Integer(bottom));
        execParam.put("MoveGeneric_Right", new Integer(right));
        execParam.put("MoveGeneric_EndSectionName", descEndSection.getName());
        action.setBags(execParam, undoParam);
        m_ReportDefController.perform(action);
    }

    /**
     * The source must be in the report, and both sections of the new placement must exist. Within
     * one section the bottom may not lie above the top, and a line must stay vertical or
     * horizontal.
     */
    private void validateMoveDrawingObject(com.jalrolor.sdk.occa.report.definition.IDrawingObject srcObj, com.jalrolor.sdk.occa.report.definition.IDrawingObject desObj)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ISection sections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        if(m_ReportDefController.indexOfObject(srcObj, sections) == -1)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213285, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
        validateSectionExistence(desObj.getSectionName());
        validateSectionExistence(desObj.getEndSectionName());
        validateDrawingObjectCoordinates(desObj, desObj.getSectionName());
        if(desObj instanceof com.jalrolor.sdk.occa.report.definition.ILineObject)
        {
            boolean vertical = desObj.getLeft() == desObj.getRight();
            boolean horizontal = desObj.getTop() == desObj.getBottom();
            if(!vertical && !horizontal)
                com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213261, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidCoordinates", m_Locale));
        }
    }

    /**
     * The object must be in the report and allowed in the destination section, and the new
     * coordinates may not be negative.
     */
    private void validateMoveReportObject(com.jalrolor.sdk.occa.report.definition.IReportObject srcObj, com.jalrolor.sdk.occa.report.definition.ISection descSection, int top, int left)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ISection sections[] = new com.jalrolor.sdk.occa.report.definition.ISection[1];
        if(m_ReportDefController.indexOfObject(srcObj, sections) == -1)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213285, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ReportObjectNotFound", m_Locale));
        validateAddToSection(srcObj, descSection);
        if(top < 0 || left < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213261, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeValue", m_Locale));
        if((srcObj instanceof com.jalrolor.sdk.occa.report.definition.IChartObject) && ((com.jalrolor.sdk.occa.report.definition.IChartObject)srcObj).getChartDefinition().getChartType().value() == 0)
        {
            java.lang.String sourceSectionName = srcObj.getSectionName();
            com.jalrolor.sdk.occa.report.definition.ISection sourceSection = m_ReportDefController.findSectionByName(sourceSectionName);
            if(isInSameAreaPair(sourceSection, descSection))
                return;
        }
    }

    /**
     * Moves an object to another position in its section's object list, which sets its drawing
     * order. An index outside the list means the last position, and an unchanged index records
     * nothing. The change is performed as a ReorderObjectAction.
     */
    public void reorder(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject, int newHorizontalIndex)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        m_ReportDefController.checkDesignRights();
        com.jalrolor.sdk.occa.report.definition.Section sections[] = new com.jalrolor.sdk.occa.report.definition.Section[1];
        // An object that is not in the report raises IllegalArgumentException rather than a report
        // error.
        int oldHorizontalIndex = m_ReportDefController.indexOfObject(reportObject, sections);
        if(oldHorizontalIndex < 0)
            throw new IllegalArgumentException();
        int size = sections[0].getReportObjects().size();
        // Example: with 4 objects, -1 or 9 becomes 3.
        if(newHorizontalIndex < 0 || newHorizontalIndex >= size)
            newHorizontalIndex = size - 1;
        if(oldHorizontalIndex == newHorizontalIndex)
            return;
        com.jalrolor.sdk.occa.report.application.ReorderObjectAction action = new ReorderObjectAction();
        action.setController(m_ReportDefController);
        action.setSection(sections[0]);
        action.saveMoveState(oldHorizontalIndex, newHorizontalIndex);
        m_ReportDefController.perform(action);
    }

    /**
     * Moves the object at fromIndex to toIndex, where toIndex counts in the list after removal.
     * Example: [A, B, C] with from 0 and to 2 gives [B, C, A]. Returns toIndex.
     */
    int reorderObjectInternal(com.jalrolor.sdk.occa.report.definition.ISection section, int fromIndex, int toIndex)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.ReportObjects reportObjects = section.getReportObjects();
        java.lang.Object obj = reportObjects.get(fromIndex);
        reportObjects.remove(fromIndex);
        reportObjects.add(toIndex, obj);
        return toIndex;
    }

    /**
     * A cross-tab edit is validated as a whole, then width and height may not change. The
     * definition and format must have the same content as before, so only other properties such as
     * name and position can change.
     */
    private void validateModifyCrossTabObject(com.jalrolor.sdk.occa.report.definition.ICrossTabObject oldCrossTab, com.jalrolor.sdk.occa.report.definition.ICrossTabObject newCrossTab)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        validateCrosstabObject(newCrossTab);
        if(newCrossTab.getWidth() != oldCrossTab.getWidth() || newCrossTab.getHeight() != oldCrossTab.getHeight())
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213259, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidCrossTabSize", m_Locale));
        com.jalrolor.sdk.occa.report.definition.CrossTabDefinition newCTDefinition = (com.jalrolor.sdk.occa.report.definition.CrossTabDefinition)newCrossTab.getCrossTabDefinition();
        com.jalrolor.sdk.occa.report.definition.CrossTabFormat newCTFormat = (com.jalrolor.sdk.occa.report.definition.CrossTabFormat)newCrossTab.getCrossTabFormat();
        if(!newCTDefinition.hasContent(oldCrossTab.getCrossTabDefinition()) || !newCTFormat.hasContent(oldCrossTab.getCrossTabFormat()))
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213259, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ModifyCrossTabUnsupport", m_Locale));
    }

    /**
     * Row and column groups are checked against the summaries, then each summary is checked for
     * this cross-tab by the cross-tab helper.
     */
    private void validateCrosstabObject(com.jalrolor.sdk.occa.report.definition.ICrossTabObject crosstabObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        com.jalrolor.sdk.occa.report.definition.CrossTabSummaries summaries = crosstabObject.getCrossTabDefinition().getSummaryFields();
        com.jalrolor.sdk.occa.report.data.GridConditions rowGroups = crosstabObject.getCrossTabDefinition().getRowGroups();
        getCrossTabObjectController().validateAllConditionFields(rowGroups, summaries);
        com.jalrolor.sdk.occa.report.data.GridConditions columnGroups = crosstabObject.getCrossTabDefinition().getColumnGroups();
        getCrossTabObjectController().validateAllConditionFields(columnGroups, summaries);
        int summaryCount = summaries.size();
        for(int i = 0; i < summaryCount; i++)
        {
            com.jalrolor.sdk.occa.report.definition.ICrossTabSummary summary = summaries.getSummary(i);
            m_CrossTabObjectController.validateSummary(crosstabObject, summary);
        }

    }

    /**
     * A null destination skips the section rule. Otherwise the cross-tab must go into a group or
     * report header or footer. The content checks then run in either case.
     */
    private void validateAddCrosstabObject(com.jalrolor.sdk.occa.report.definition.ISection destSection, com.jalrolor.sdk.occa.report.definition.ICrossTabObject crosstabObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(destSection != null && isValidCrossTabArea(destSection.getKind()))
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213259, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidCrossTabSection", m_Locale));
        validateCrosstabObject(crosstabObject);
    }

    public CrossTabObjectController getCrossTabObjectController()
    {
        return m_CrossTabObjectController;
    }

    /**
     * Sends the text object, the graphics context and the section name to the remote agent and
     * returns the FirstBaseLine value from its result bag. The agent must run in the same process.
     * A missing controller or agent, a failed result, or a result without FirstBaseLine all throw
     * the same code with an empty message.
     */
    public int renderTextObject(com.jalrolor.sdk.occa.report.definition.ITextObject textObject, java.awt.Graphics2D identityGraphics, java.lang.String sectionName)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        int ret = 0;
        if(m_ReportDefController == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
        com.jalrolor.proxy.remoteagent.IRemoteAgent ra = m_ReportDefController.getRemoteAgent();
        if(ra == null)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
        boolean inLocal = ra.getCommunicationChannel().getAdapter().isInSameProcess();
        // Rendering needs the text object and Graphics2D passed in memory, so an agent in another
        // process is rejected.
        if(!inLocal)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
        com.jalrolor.sdk.occa.report.lib.PropertyBag invokeParam = new PropertyBag();
        invokeParam.put("TextObject", textObject);
        invokeParam.put("Graphics2DObject", identityGraphics);
        invokeParam.put("ModifyGeneric_HostName", sectionName);
        com.jalrolor.proxy.remoteagent.ResultInfo resultInfo = ra.execute(325, 0, invokeParam, com.jalrolor.proxy.remoteagent.RequestPriority.NORMAL);
        if(com.jalrolor.proxy.remoteagent.ResultCode.FAILED(resultInfo.getResultCode()))
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
        com.jalrolor.sdk.occa.report.lib.PropertyBag p = (com.jalrolor.sdk.occa.report.lib.PropertyBag)resultInfo.getResultObj();
        // The first baseline is read as an int from the result bag.
        if(p != null && p.containsKey("FirstBaseLine"))
            ret = p.getIntValue("FirstBaseLine");
        else
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
        return ret;
    }

    /**
     * Renders without a section name, so the bag carries null for it.
     */
    public int renderTextObject(com.jalrolor.sdk.occa.report.definition.ITextObject textObject, java.awt.Graphics2D identityGraphics)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        return renderTextObject(textObject, identityGraphics, null);
    }

    /**
     * Validates an object on its own: non-negative geometry, hyperlink format and kind-specific
     * content. There are no section, name or existence checks. A null object throws
     * NullPointerException, and subreport objects pass.
     */
    public void validateReportObject(com.jalrolor.sdk.occa.report.definition.IReportObject reportObject)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        if(reportObject == null)
            throw new NullPointerException();
        if(reportObject.getTop() < 0 || reportObject.getLeft() < 0 || reportObject.getHeight() < 0 || reportObject.getWidth() < 0)
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147213284, com.jalrolor.client.helper.SDKResourceManager.getString("Error_InvalidNegativeValue", m_Locale));
        validObjectFormat(reportObject);
        com.jalrolor.sdk.occa.report.lib.ReportObjectKind objKind = reportObject.getKind();
        switch(objKind.value())
        {
        case 1: // '\001'
            validateFieldObject((com.jalrolor.sdk.occa.report.definition.IFieldObject)reportObject);
            break;

        // As in the add and modify checks, the heading case continues into the text-object check.
        case 12: // '\f'
            validateFieldHeadingObject((com.jalrolor.sdk.occa.report.definition.IFieldHeadingObject)reportObject);

        case 2: // '\002'
            validateTextObject((com.jalrolor.sdk.occa.report.definition.ITextObject)reportObject);
            break;

        case 3: // '\003'
            validateLineObject((com.jalrolor.sdk.occa.report.definition.ILineObject)reportObject);
            break;

        case 4: // '\004'
            validateBoxObject((com.jalrolor.sdk.occa.report.definition.IBoxObject)reportObject);
            break;

        case 5: // '\005'
            break;

        case 6: // '\006'
            validatePictureObject((com.jalrolor.sdk.occa.report.definition.IPictureObject)reportObject);
            break;

        // oldChartObject null means every condition and data field is checked, and plain data
        // fields may be wrapped into summaries.
        case 7: // '\007'
            validateChartObject(null, (com.jalrolor.sdk.occa.report.definition.IChartObject)reportObject);
            break;

        case 8: // '\b'
            validateCrosstabObject((com.jalrolor.sdk.occa.report.definition.ICrossTabObject)reportObject);
            break;

        case 9: // '\t'
            validateBlobFieldObject((com.jalrolor.sdk.occa.report.definition.IBlobFieldObject)reportObject);
            break;

        default:
            com.jalrolor.sdk.occa.report.lib.ReportDefControllerException.throwReportDefControllerException(-2147467231, com.jalrolor.client.helper.SDKResourceManager.getString("Error_ObjectCannotBeAdded", m_Locale));
            break;
        }
    }
}
