/*
 * Implements an undoable command that links a main-report field to a subreport parameter, and
 * helpers that edit a formula's text to add, remove or swap the "field = {?parameter}" condition.
 * prepare must run before undo or redo: it saves the fields of the existing link item (the old
 * pair) and the fields named by mainFieldId and subreportFieldId (the new pair) into stream
 * wrappers, with section indices for summary fields. perform and redo set the new pair through
 * setSubreportLink, and undo restores the old pair. An optional formulaTextCommand is applied
 * before the link is set and undone after the old link is restored. release frees the wrappers and
 * that command.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.BinaryOperatorNode;
import com.jalrolor.reports.formulas.ExpressionNode;
import com.jalrolor.reports.formulas.ExpressionNodeList;
import com.jalrolor.reports.formulas.ExpressionNodeType;
import com.jalrolor.reports.formulas.FieldValueNode;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.formulas.MultiOperatorNode;
import com.jalrolor.reports.formulas.TextNode;
import com.jalrolor.reports.formulas.UnaryOperatorNode;

public abstract class SubreportLinkCommand extends ReportCommand
{

    /**
     * The command keeps FieldIDs rather than the definitions, so each step looks the fields up
     * again through the field managers. A null definition leaves its id null. s goes to the base
     * command as its name, s1 is the subreport parameter's name, and reportDocument1 is the
     * subreport document.
     */
    protected SubreportLinkCommand(ReportDocument reportDocument, String s, String s1, FieldDefinition fielddefinition, FieldDefinition fielddefinition1, ReportDocument reportDocument1)
    {
        super(reportDocument, s);
        subreportDocument = null;
        mainFieldId = null;
        subreportFieldId = null;
        parameterName = null;
        primaryParamWrapper = null;
        primaryFieldWrapper = null;
        subreportParamWrapper = null;
        subreportFieldWrapper = null;
        primaryParamIndex = -1;
        primaryFieldIndex = -1;
        subreportParamIndex = -1;
        subreportFieldIndex = -1;
        if(fielddefinition != null)
            mainFieldId = fielddefinition.getFieldID();
        if(fielddefinition1 != null)
            subreportFieldId = fielddefinition1.getFieldID();
        parameterName = s1;
        subreportDocument = reportDocument1;
    }

    // Summary fields are tied to a section; returns that section's index, or -1 for other fields.
    private int getSummarySectionIndex(ReportDefinition reportcontext, FieldDefinition fielddefinition)
    {
        CrystalAssert.assertTrue(fielddefinition != null);
        if(!fielddefinition.isSummaryField())
            return -1;
        AreaPair areapair = ((SummaryFieldDefinition)fielddefinition).getAreaPair();
        CrystalAssert.assertTrue(areapair != null && areapair.getBottomAreaSize() > 0);
        // Only the first bottom section of the area pair is used. The index is stored instead of
        // the Section, so undo and redo can find the section again by position when reloading.
        Section section = areapair.getBottomSection(0);
        CrystalAssert.assertTrue(reportcontext != null);
        return reportcontext.getSectionIndex(section);
    }

    @Override
    protected void prepare()
        throws CrystalException
    {
        // Both field managers are needed: link sources live in the main report and linked fields
        // in the subreport.
        IFieldManager ifieldmanager = getMainFieldManager();
        CrystalAssert.assertTrue(ifieldmanager != null);
        IFieldManager ifieldmanager1 = getSubreportFieldManager();
        CrystalAssert.assertTrue(ifieldmanager1 != null);
        // The old link is found by the parameter's position among the subreport object's link
        // items. If the parameter or its item is missing, the old-pair wrappers stay null, and
        // undo then passes null fields to setSubreportLink.
        ParameterFieldDefinition parameterfielddefinition = getLinkParameter();
        if(parameterfielddefinition != null)
        {
            SubreportObject subreportobject = getSubreportObject();
            CrystalAssert.assertTrue(subreportobject != null);
            ParameterLinkObject subreportparameterlinkobject = subreportobject.getParameterLinks();
            CrystalAssert.assertTrue(subreportparameterlinkobject != null);
            ParameterLinkItem parameterlinkitem = subreportparameterlinkobject.findItem(parameterfielddefinition.getPosition());
            if(parameterlinkitem != null)
            {
                FieldDefinition fielddefinition = parameterlinkitem.getReportField();
                // The source field's section index is taken against the current (main) report
                // definition, because resolveMainField reloads it from there.
                primaryParamIndex = getSummarySectionIndex(getCurrentReportDefinition(), fielddefinition);
                primaryParamWrapper = FieldDefinitionStreamWrapper.create(getName(), ifieldmanager);
                primaryParamWrapper.saveDefinition(fielddefinition);
                FieldDefinition fielddefinition2 = parameterlinkitem.getLinkedField();
                if(fielddefinition2 != null)
                {
                    // The linked field's index is taken against the subreport definition, because
                    // resolveSubreportField reloads it from there.
                    subreportParamIndex = getSummarySectionIndex(getSubreportDefinition(), fielddefinition2);
                    subreportParamWrapper = FieldDefinitionStreamWrapper.create(getName(), ifieldmanager1);
                    subreportParamWrapper.saveDefinition(fielddefinition2);
                }
            }
        }
        // The new pair is saved now so that redo can rebuild it even if the live definitions
        // change between undo and redo.
        FieldDefinition fielddefinition1 = ifieldmanager.getFieldByID(mainFieldId);
        if(fielddefinition1 != null)
        {
            primaryFieldIndex = getSummarySectionIndex(getCurrentReportDefinition(), fielddefinition1);
            primaryFieldWrapper = FieldDefinitionStreamWrapper.create(getName(), ifieldmanager);
            primaryFieldWrapper.saveDefinition(fielddefinition1);
        }
        FieldDefinition fielddefinition3 = ifieldmanager1.getFieldByID(subreportFieldId);
        if(fielddefinition3 != null)
        {
            subreportFieldIndex = getSummarySectionIndex(getSubreportDefinition(), fielddefinition3);
            subreportFieldWrapper = FieldDefinitionStreamWrapper.create(getName(), ifieldmanager1);
            subreportFieldWrapper.saveDefinition(fielddefinition3);
        }
    }

    /**
     * Returns null when no wrapper was saved, which setSubreportLink then receives as an absent
     * field. An index of -1 passes a null section, so a field that is not a summary loads without
     * one; other indices are resolved in this report.
     */
    private FieldDefinition resolveMainField(FieldDefinitionStreamWrapper fielddefinitionstreamwrapper, int i)
        throws CrystalException
    {
        FieldDefinition fielddefinition = null;
        if(fielddefinitionstreamwrapper != null && fielddefinitionstreamwrapper.isSaved())
        {
            Section section = i < 0 ? null : getSection(i);
            fielddefinition = fielddefinitionstreamwrapper.loadDefinition(section);
        }
        return fielddefinition;
    }

    /**
     * Mirrors resolveMainField, except that the section index is resolved in the subreport's
     * definition, matching how prepare computed it.
     */
    private FieldDefinition resolveSubreportField(FieldDefinitionStreamWrapper fielddefinitionstreamwrapper, int i)
        throws CrystalException
    {
        FieldDefinition fielddefinition = null;
        if(fielddefinitionstreamwrapper != null && fielddefinitionstreamwrapper.isSaved())
        {
            ReportDefinition reportcontext = subreportDocument.getReportDefinition();
            CrystalAssert.assertTrue(reportcontext != null);
            Section section = i < 0 ? null : reportcontext.getSection(i);
            fielddefinition = fielddefinitionstreamwrapper.loadDefinition(section);
        }
        return fielddefinition;
    }

    @Override
    protected void release()
    {
        // Each member is nulled after release, so a second call does nothing.
        if(primaryParamWrapper != null)
        {
            primaryParamWrapper.release();
            primaryParamWrapper = null;
        }
        if(primaryFieldWrapper != null)
        {
            primaryFieldWrapper.release();
            primaryFieldWrapper = null;
        }
        if(subreportParamWrapper != null)
        {
            subreportParamWrapper.release();
            subreportParamWrapper = null;
        }
        if(subreportFieldWrapper != null)
        {
            subreportFieldWrapper.release();
            subreportFieldWrapper = null;
        }
        if(formulaTextCommand != null)
        {
            formulaTextCommand.release();
            formulaTextCommand = null;
        }
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Run before the command is applied. It fails if the hosting subreport object is gone. Field
     * types are compared only when both ids resolve, and then any formula text change is validated
     * too.
     */
    public void validateLink()
        throws InvalidArgumentException
    {
        if(getSubreportObject() == null)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportObjectDoesNotExist");
        FieldDefinition fielddefinition = null;
        FieldDefinition fielddefinition1 = null;
        if(mainFieldId != null)
            fielddefinition = mainFieldId.resolve(getMainFieldManager());
        if(subreportFieldId != null)
            fielddefinition1 = subreportFieldId.resolve(getSubreportFieldManager());
        Validator.validateFieldTypes(fielddefinition, fielddefinition1);
        if(formulaTextCommand != null)
            formulaTextCommand.validate();
    }

    @Override
    protected void perform()
        throws CrystalException
    {
        // The formula text is changed before the link is set, and undo reverses the two steps in
        // the opposite order.
        if(formulaTextCommand != null)
            formulaTextCommand.perform();
        IFieldManager ifieldmanager = getMainFieldManager();
        CrystalAssert.assertTrue(ifieldmanager != null);
        IFieldManager ifieldmanager1 = getSubreportFieldManager();
        CrystalAssert.assertTrue(ifieldmanager1 != null);
        ReportDefinition reportcontext = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportcontext != null);
        // Fields are looked up live by ID here, unlike redo, which reloads them from the wrappers
        // saved in prepare.
        FieldDefinition fielddefinition = ifieldmanager.getFieldByID(mainFieldId);
        FieldDefinition fielddefinition1 = ifieldmanager1.getFieldByID(subreportFieldId);
        reportcontext.setSubreportLink(getLinkParameter(), fielddefinition, fielddefinition1, getSubreportObject());
    }

    @Override
    protected void undo()
        throws CrystalException
    {
        ReportDefinition reportcontext = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportcontext != null);
        // Undo uses the param wrappers, which hold the link that existed before perform. The field
        // wrappers hold the new link and are used only by redo.
        FieldDefinition fielddefinition = resolveMainField(primaryParamWrapper, primaryParamIndex);
        FieldDefinition fielddefinition1 = resolveSubreportField(subreportParamWrapper, subreportParamIndex);
        reportcontext.setSubreportLink(getLinkParameter(), fielddefinition, fielddefinition1, getSubreportObject());
        if(formulaTextCommand != null)
            formulaTextCommand.undo();
    }

    @Override
    protected void redo()
        throws CrystalException
    {
        if(formulaTextCommand != null)
            formulaTextCommand.redo();
        ReportDefinition reportcontext = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportcontext != null);
        FieldDefinition fielddefinition = resolveMainField(primaryFieldWrapper, primaryFieldIndex);
        FieldDefinition fielddefinition1 = resolveSubreportField(subreportFieldWrapper, subreportFieldIndex);
        reportcontext.setSubreportLink(getLinkParameter(), fielddefinition, fielddefinition1, getSubreportObject());
    }

    /**
     * The formula is parsed, the condition for fielddefinition and parameterName is stripped, and
     * the tree is printed back in the formula's own syntax. If the whole formula was that
     * condition, the result is the empty string. If parsing fails, s still holds the original
     * text, since it is reassigned only after success.
     */
    protected String formulaTextWithoutLink(FormulaFieldDefinition formulafielddefinition, FieldDefinition fielddefinition)
    {
        FormulaInfo formulainfo = formulafielddefinition.getFormulaInfo();
        String s = formulainfo.getText();
        FormulaService formulaservice = formulainfo.getFormulaService();
        try
        {
            ExpressionNode expressionnode = formulaservice.parse(formulafielddefinition);
            expressionnode = removeLinkCondition(expressionnode, fielddefinition);
            if(expressionnode != null)
                s = formulaservice.toFormulaText(expressionnode, formulainfo.getSyntax());
            else
                s = "";
        }
        catch(FormulaException formulaexception)
        {
            CrystalAssert.assertTrue(false);
        }
        return s;
    }

    /**
     * The condition is appended as another And operand; for example "{a} > 1" becomes "{a} > 1 and
     * {f} = {?p}", written in the formula's syntax. An empty parse result yields the condition
     * alone.
     */
    protected String formulaTextWithLink(FormulaFieldDefinition formulafielddefinition, FieldDefinition fielddefinition)
    {
        FormulaInfo formulainfo = formulafielddefinition.getFormulaInfo();
        String s = formulainfo.getText();
        FormulaService formulaservice = formulainfo.getFormulaService();
        try
        {
            ExpressionNode expressionnode = formulaservice.parse(formulafielddefinition);
            expressionnode = addLinkCondition(expressionnode, fielddefinition);
            CrystalAssert.assertTrue(expressionnode != null);
            s = formulaservice.toFormulaText(expressionnode, formulainfo.getSyntax());
        }
        catch(FormulaException formulaexception)
        {
            CrystalAssert.assertTrue(false);
        }
        return s;
    }

    /**
     * Removes the condition for fielddefinition and then adds one for fielddefinition1. For
     * example, "{a} > 1 and {f1} = {?p}" becomes "{a} > 1 and {f2} = {?p}". If no old condition is
     * found, the new one is simply appended.
     */
    protected String formulaTextReplacingLink(FormulaFieldDefinition formulafielddefinition, FieldDefinition fielddefinition, FieldDefinition fielddefinition1)
    {
        FormulaInfo formulainfo = formulafielddefinition.getFormulaInfo();
        String s = formulainfo.getText();
        FormulaService formulaservice = formulainfo.getFormulaService();
        try
        {
            ExpressionNode expressionnode = formulaservice.parse(formulafielddefinition);
            expressionnode = removeLinkCondition(expressionnode, fielddefinition);
            expressionnode = addLinkCondition(expressionnode, fielddefinition1);
            CrystalAssert.assertTrue(expressionnode != null);
            s = formulaservice.toFormulaText(expressionnode, formulainfo.getSyntax());
        }
        catch(FormulaException formulaexception)
        {
            CrystalAssert.assertTrue(false);
        }
        return s;
    }

    // Matches "field = {?parameter}" in either operand order.
    private boolean isLinkCondition(ExpressionNode expressionnode, FieldDefinition fielddefinition, String s)
    {
        // The field is matched by reference identity, while the parameter side is matched by
        // comparing its formula-form string with s.
        if(expressionnode.getNodeType() == ExpressionNodeType.Equal)
        {
            BinaryOperatorNode binaryoperatornode = (BinaryOperatorNode)expressionnode;
            ExpressionNode expressionnode1 = binaryoperatornode.getLeftOperand();
            ExpressionNode expressionnode2 = binaryoperatornode.getRightOperand();
            FieldValueNode fieldvaluenode = findFieldValueNode(expressionnode1);
            FieldValueNode fieldvaluenode1 = findFieldValueNode(expressionnode2);
            if(fieldvaluenode != null && fieldvaluenode1 != null && (fieldvaluenode.getField() == fielddefinition && s.equals(fieldvaluenode1.getField().getFormulaForm()) || fieldvaluenode1.getField() == fielddefinition && s.equals(fieldvaluenode.getField().getFormulaForm())))
                return true;
        }
        return false;
    }

    /**
     * Unwraps any chain of unary operators, so "-{f}" still yields the node for {f}. Any other
     * node type gives null, so the equality is not treated as a link condition.
     */
    private FieldValueNode findFieldValueNode(ExpressionNode expressionnode)
    {
        if(expressionnode == null)
            return null;
        if(expressionnode.getNodeType() == ExpressionNodeType.FieldValue)
            return (FieldValueNode)expressionnode;
        if(expressionnode instanceof UnaryOperatorNode)
            return findFieldValueNode(((UnaryOperatorNode)expressionnode).getOperand());
        else
            return null;
    }

    /**
     * Handles two shapes only: the whole expression is the condition, which returns null, or the
     * condition is a direct operand of a top-level And. Operands are scanned from the end and only
     * the last match is removed, in place. For example, "{a} = 1 and {f} = {?p}" keeps just "{a} =
     * 1" inside the And node. Deeper nesting is not searched.
     */
    private ExpressionNode removeLinkCondition(ExpressionNode expressionnode, FieldDefinition fielddefinition)
    {
        if(expressionnode != null)
        {
            String s = ParameterFieldDefinition.wrapName(parameterName);
            if(isLinkCondition(expressionnode, fielddefinition, s))
                return null;
            if(expressionnode.getNodeType() == ExpressionNodeType.And)
            {
                MultiOperatorNode multioperatornode = (MultiOperatorNode)expressionnode;
                for(int i = multioperatornode.size() - 1; i >= 0; i--)
                {
                    ExpressionNode expressionnode1 = multioperatornode.get(i);
                    if(isLinkCondition(expressionnode1, fielddefinition, s))
                    {
                        multioperatornode.remove(i);
                        return multioperatornode;
                    }
                }

            }
        }
        return expressionnode;
    }

    /**
     * An existing And node is extended in place. Any other expression becomes the first operand of
     * a new two-operand And, and a null expression is replaced by the condition itself.
     */
    private ExpressionNode addLinkCondition(ExpressionNode expressionnode, FieldDefinition fielddefinition)
    {
        String s = ParameterFieldDefinition.wrapName(parameterName);
        BinaryOperatorNode binaryoperatornode = createLinkCondition(fielddefinition, s);
        if(expressionnode == null)
            return binaryoperatornode;
        if(expressionnode.getNodeType() == ExpressionNodeType.And)
        {
            MultiOperatorNode multioperatornode = (MultiOperatorNode)expressionnode;
            multioperatornode.add(binaryoperatornode);
            return multioperatornode;
        } else
        {
            ExpressionNodeList expressionnodelist = new ExpressionNodeList();
            expressionnodelist.add(expressionnode);
            expressionnodelist.add(binaryoperatornode);
            return new MultiOperatorNode(ExpressionNodeType.And, expressionnodelist);
        }
    }

    /**
     * The field is always on the left. The parameter is carried as a TextNode holding the wrapped
     * name, not as a field node.
     */
    private BinaryOperatorNode createLinkCondition(FieldDefinition fielddefinition, String s)
    {
        FieldValueNode fieldvaluenode = new FieldValueNode(fielddefinition);
        TextNode textnode = new TextNode(s);
        return new BinaryOperatorNode(ExpressionNodeType.Equal, fieldvaluenode, textnode);
    }

    /**
     * The parameter is looked up by name in the subreport's fields, so this returns whatever the
     * subreport's field manager gives when it has no such parameter.
     */
    protected ParameterFieldDefinition getLinkParameter()
    {
        IFieldManager ifieldmanager = getSubreportFieldManager();
        CrystalAssert.assertTrue(ifieldmanager != null);
        return ifieldmanager.getParameterFieldByName(parameterName);
    }

    protected IFieldManager getMainFieldManager()
    {
        ReportDefinition reportcontext = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportcontext != null);
        return reportcontext.getFieldManager();
    }

    private ReportDefinition getSubreportDefinition()
    {
        return subreportDocument.getReportDefinition();
    }

    protected IFieldManager getSubreportFieldManager()
    {
        ReportDefinition reportcontext = getSubreportDefinition();
        CrystalAssert.assertTrue(reportcontext != null);
        return reportcontext.getFieldManager();
    }

    /**
     * Finds the object in the current (main) report that hosts subreportDocument. validateLink
     * treats a null result as an error.
     */
    protected SubreportObject getSubreportObject()
    {
        ReportDefinition reportcontext = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportcontext != null);
        return reportcontext.getSubreportFor(subreportDocument);
    }

    protected ReportDocument subreportDocument;
    protected FieldID mainFieldId;
    protected FieldID subreportFieldId;
    protected String parameterName;
    /**
     * Wrappers for the old link pair (param) and the new pair (field); prepare fills them and
     * release frees them.
     */
    private FieldDefinitionStreamWrapper primaryParamWrapper;
    private FieldDefinitionStreamWrapper primaryFieldWrapper;
    private FieldDefinitionStreamWrapper subreportParamWrapper;
    private FieldDefinitionStreamWrapper subreportFieldWrapper;
    /**
     * Section indices paired with the wrappers. -1 means the field is not a summary or was never
     * saved.
     */
    private int primaryParamIndex;
    private int primaryFieldIndex;
    private int subreportParamIndex;
    private int subreportFieldIndex;
    /**
     * Optional formula text change applied alongside the link change. When null, every step skips
     * it.
     */
    protected ChangeFormulaTextCommand formulaTextCommand;

    /**
     * Static argument checks that throw InvalidArgumentException with a resource key naming the
     * failure.
     */
    protected static class Validator
    {

        public static void validateLinkExists(ReportDefinition reportcontext, ParameterLinkObject parameterlinkobject, String s)
            throws InvalidArgumentException
        {
            // The checks run in a fixed order, so the first failing condition decides which key is
            // reported.
            if(reportcontext == null)
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportDoesNotExist");
            if(parameterlinkobject == null)
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkError");
            // The link item is found by the parameter's position, the same lookup prepare uses.
            ParameterFieldDefinition parameterfielddefinition = reportcontext.getFieldManager().getParameterFieldByName(s);
            if(parameterfielddefinition == null)
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ParameterDoesNotExist");
            ParameterLinkItem parameterlinkitem = parameterlinkobject.findItem(parameterfielddefinition.getPosition());
            if(parameterlinkitem == null)
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkDoesNotExist");
            else
                return;
        }

        public static void validateLinkNotExists(ReportDefinition reportcontext, ParameterLinkObject parameterlinkobject, String s)
            throws InvalidArgumentException
        {
            if(reportcontext == null)
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportDoesNotExist");
            if(parameterlinkobject == null)
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkError");
            // A parameter that does not exist counts as having no link, so only an existing item
            // makes this fail.
            ParameterFieldDefinition parameterfielddefinition = reportcontext.getFieldManager().getParameterFieldByName(s);
            if(parameterfielddefinition != null)
            {
                ParameterLinkItem parameterlinkitem = parameterlinkobject.findItem(parameterfielddefinition.getPosition());
                if(parameterlinkitem != null)
                    throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkAlreadyExists");
                else
                    return;
            } else
            {
                return;
            }
        }

        public static void validateFieldExists(ReportDocument reportdocument, FieldID fieldid)
            throws InvalidArgumentException
        {
            ReportDefinition reportcontext = reportdocument.getReportDefinition();
            // The id is passed as an argument of the error, so the message can name the missing
            // field.
            FieldDefinition fielddefinition = reportcontext.getFieldManager().getFieldByID(fieldid);
            if(fielddefinition == null)
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FieldDoesNotExist", fieldid);
            else
                return;
        }

        public static void validateFieldTypes(FieldDefinition fielddefinition, FieldDefinition fielddefinition1)
            throws InvalidArgumentException
        {
            // A missing field on either side passes, so only two resolved fields are ever
            // compared.
            if(fielddefinition == null || fielddefinition1 == null)
            {
                return;
            } else
            {
                // Base types are compared. Two different numeric base types are accepted, while a
                // numeric field against a non-numeric one throws InvalidFieldType.
                ValueType valuetype = fielddefinition.getValueType().getBaseType();
                ValueType valuetype1 = fielddefinition1.getValueType().getBaseType();
                if(valuetype == valuetype1)
                    return;
                if(valuetype.isNumeric() && valuetype1.isNumeric())
                    return;
                else
                    throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidFieldType");
            }
        }
    }

}
