/*
 * Turns a client's insert or modify request for a report field object into report-definition
 * commands. On insert, buildResponse resolves the host section and either delegates summary fields
 * to ResultFieldRequestHandler.insertSummary or builds and executes an InsertFieldObjectCommand;
 * on modify, buildFormatResponse finds the existing object by its old name and, for summaries,
 * rebuilds the summary first. Both paths then update the object's bounds and call applyFormatting,
 * which sets font and colour and diffs each supplied format section against the object's stored
 * field properties. Only differences, or properties for which createFormulaDescription yields a
 * description, become FormattingAttribute entries, and these are submitted together as one
 * SetObjectPropertiesCommand.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.StringFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.IBooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.ICommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IStringFieldFormat;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.BooleanOutputType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DateTimeOrder;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.YearType;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * Request handler for field objects, inheriting command execution, name lookup, bounds and font
 * helpers, and currentDocument from ReportObjectUpdater; the static attribute builders carry no
 * instance state and can be reused for any ReportObject and FieldProperties pair.
 */
class FieldObjectRequestHandler extends ReportObjectUpdater
{


    /**
     * Static factory; it is the only way to get an instance because the constructor is private,
     * and each call returns a new handler bound to the given document.
     */
    public static FieldObjectRequestHandler create(ReportDocument reportDocument)
    {
        return new FieldObjectRequestHandler(reportDocument);
    }


    /**
     * Hands the document to ReportObjectUpdater, which keeps it as currentDocument for every later
     * lookup and command in this class.
     */
    private FieldObjectRequestHandler(ReportDocument reportDocument)
    {
        super(reportDocument);
    }


    /**
     * Inserts a new field object described by the request and returns null, so callers get no
     * serialized payload; the PropertyBag must hold the host section name and the IFieldObject,
     * and optionally a "Field" entry that decides whether a summary or a plain field is inserted.
     */
    @Override
    public IXMLSerializable buildResponse(GenericRequest request) throws CrystalException
    {
        PropertyBag props = (PropertyBag)request.getObject();
        // The section kind string is used as a key for reportDefinition.getSection, so it must
        // name an existing section of the current report.
        String areaSectionKind = props.getStringValue("InsDelGeneric_HostName");
        // The client-side object supplies the data source name, the display name, font, colour,
        // bounds and format that the following steps copy onto the new object.
        IFieldObject f = (IFieldObject)props.get("InsDelGeneric_Object");
        String fieldName = f.getDataSourceName();
        IReportDefinition reportDefinition = currentDocument.getReportDefinition();
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        FieldDefinition fieldDefinition = null;
        // The section is resolved before any branch so that both the summary and the plain-field
        // path insert into the same place, and a bad name fails before anything is changed.
        Section section = reportDefinition.getSection(areaSectionKind);
        // An unknown section stops the request with a GeneralException carrying the section name
        // as its only argument; no command has run yet, so the document is unchanged.
        if (section == null)
        {
            String[] args = {areaSectionKind};
            throw new GeneralException("JRC00001811", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", args);
        }

        // Stays null when the bag has no "Field" entry; null is not an ISummaryField, so such
        // requests always take the plain-field branch below.
        IField field
                = null;
        if (props.containsKey("Field"))
        {
            field = (IField)props.get("Field");
        }

        // Summary fields are not looked up by formula form here; the whole insert, including
        // creating the summary definition, is delegated with the section, object name and font.
        if (field instanceof ISummaryField)
        {
            ISummaryField summaryField = (ISummaryField)field;

            // The font is converted from the client's font description through toLogicalFont so
            // the summary object is created with the requested typeface from the start.
            LogicalFont lf = toLogicalFont(f.getFontColor().getIFont());

            ResultFieldRequestHandler.insertSummary(currentDocument, summaryField, section, f.getName(), lf);
        }
        else
        {
            // For plain fields the definition must already exist in the field manager;
            // findFieldDefinition throws if not, so no object is created for an unknown field.
            fieldDefinition = findFieldDefinition(fieldName, fieldManager, section);
            // Initial bounds come from the client object alone; the null second argument means no
            // existing object is consulted when computing the rectangle.
            TwipRect twipRect = computeBounds(f, null);
            LogicalFont lf = toLogicalFont(f.getFontColor().getIFont());
            // The colour stored on the client's font-colour settings is converted to a
            // java.awt.Color and passed as the backgroundColor argument of the insert command.
            Color backgroundColor
                    = EROMToJRCTypeUtility.convertColor(f.getFontColor().getColor());
            Color borderColor = null;
            // The command is created with the client's name so that findReportObject below can
            // locate the new object; the false flag is passed through unchanged.
            ReportCommand c = InsertFieldObjectCommand.createNamedFieldObject(currentDocument, fieldDefinition, lf, section, twipRect, false, backgroundColor, f.getName());
            // The insert runs immediately rather than being queued, because the following lookup
            // needs the object to exist in the section.
            executeCommand(c);
        }

        // Both branches named the new object after f.getName(), so this lookup finds the object
        // just created whichever path was taken.
        ReportObject reportObject = findReportObject(section, f.getName());

        // Bounds are applied again from the client object after creation, so the final position
        // follows the request even if insertion placed the object elsewhere.
        updateObjectBounds(reportObject, f);

        // The cast relies on the inserted object being a FieldObject; formatting is applied last,
        // after the object exists and its field definition is known.
        applyFormatting((FieldObject)reportObject, f, currentDocument);
        return null;
    }


    /**
     * Resolves a field by its formula form and, inside group sections, may swap a group name field
     * for the one belonging to that section's own group; returns a non-null definition or throws.
     */
    public static FieldDefinition findFieldDefinition(String fieldName,
            IFieldManager fieldManager,
            Section section)
    {
        // Lookup is by formula form, the same string the client sends as the data source name, so
        // the match is exact on that text.
        FieldDefinition fd = fieldManager.getFieldByFormulaForm(fieldName);

        // A missing field is logged and reported as a GeneralException with the field name, so
        // callers never receive null from this method.
        if (fd == null)
        {
            log.error("Insert field object failed because underlying field was not found");
            String[] args = {fieldName};
            throw new GeneralException("JRC00001812", "", JRCAdapterResources.getFactory(), "FieldNotFound", args);
        }


        // Inside a group section, a group name field of another group whose formula form
        // matches is replaced by this group's own field
        if (fd.isGroupNameField()
                && section.getArea().isGroup()
                )
        {
            // The cast is guarded by isGroupNameField, and the AreaPair cast below is guarded by
            // the area being a group area.
            GroupNameFieldDefinition gnfd = (GroupNameFieldDefinition)fd;
            // Index of the group the found name field belongs to, compared with the index of the
            // group that owns this section.
            int groupNum = gnfd.getGroupIndex();
            AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)section.getAreaPair();
            IGroupOptions groupOptions = gap.getGroupOptions();
            // Both conditions must hold: the group indexes differ and this section's own group
            // name field has the same formula form; otherwise the definition found first is kept.
            if (groupNum != gap.getGroupIndex()
                    && groupOptions.getGroupNameField().getFormulaForm().equals(fieldName))
            {
                fd = groupOptions.getGroupNameField();
            }
        }
        // Either the original lookup result or the section's own group name field.
        return fd;
    }


    /**
     * Applies a modify request to an existing field object: the bag gives the new client object
     * and the name the object had before the change, and null is returned like in buildResponse.
     */
    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest request) throws CrystalException
    {
        PropertyBag props = (PropertyBag)request.getObject();
        IReportObject newReportObject = (IReportObject)props.get("ModifyGeneric_NewObject");
        String oldName = props.getStringValue("ModifyGeneric_OldName");
        // The object is located by its previous name, so a rename in the request does not prevent
        // the lookup.
        ReportObject oldReportObject = getReportObjectByName(oldName);

        // The assertion only runs when assertions are enabled; otherwise a wrong type surfaces as
        // a ClassCastException on the casts below.
        assert oldReportObject instanceof FieldObject && newReportObject instanceof IFieldObject;

        IFieldObject newFieldObject = (IFieldObject)newReportObject;
        FieldObject oldFieldObject = (FieldObject)oldReportObject;

        // Summary changes are handled first so that a replaced summary definition is in place
        // before bounds and formatting are applied to the object.
        if (
                oldFieldObject.getFieldDefinition().isSummary()
                )
        {
            applySummaryChanges(oldFieldObject, newFieldObject);
        }
        // Bounds are updated from the new object; the old object is the target of every change,
        // the new one only the source of values.
        updateObjectBounds(oldReportObject, newReportObject);
        // Formatting is diffed against the old object's current properties, so only what the
        // client changed produces attributes.
        applyFormatting(oldFieldObject, newFieldObject, currentDocument);
        return null;

    }


    /**
     * Applies the font and colour directly, then gathers every other formatting difference into
     * one set and queues it as a single SetObjectPropertiesCommand; when nothing differs no
     * command is added.
     */
    void applyFormatting(FieldObject fieldObject,
            IFieldObject field,
            ReportDocument reportDocument)
            throws CrystalException
    {
        IFieldFormat fieldFormat = field.getFieldFormat();
        IFontColor fon = field.getFontColor();
        // Font and colour go through the inherited applyFontColor and are not part of the
        // attribute set built below.
        applyFontColor(fieldObject, fieldObject.getFontColourProperties(), fon);
        // Currency fields keep their numeric formatting in a separate property block, so the
        // field's base value type selects which block the numeric format is compared with.
        boolean isCurrency = fieldObject.getFieldDefinition().getBaseValueType() == ValueType.currency;

        Set<FormattingAttribute> fmts = buildFormattingAttributes(fieldObject,
                fieldObject.getFieldProperties(),
                fieldFormat,
                isCurrency);
        // An empty set means every supplied value already matched and no formula description was
        // produced, so the document receives no command at all.
        if (fmts.size() > 0)
        {
            // Unlike the insert path, the command is added to the document with addCommand instead
            // of being run through executeCommand; the true flag is passed through as given.
            AggregatableChangeObjectCommand c = SetObjectPropertiesCommand.create(reportDocument, fieldObject, fmts, true);
            reportDocument.addCommand(c);
        }
    }


    /**
     * Builds the set of attribute changes by running each format section against its matching
     * property block; the field format itself must be non-null, while each section may be null and
     * is then skipped by its helper.
     */
    static Set<FormattingAttribute> buildFormattingAttributes(ReportObject fo,
            FieldProperties fp,
            IFieldFormat fieldFormat,
            boolean isCurrency)
    {
        Set<FormattingAttribute> formattingAttributes
                = new HashSet<FormattingAttribute>();
        // The common section also receives the report object, because its display-string formula
        // lives on the object properties rather than on the field properties.
        addCommonFormatting(formattingAttributes, fo, fp, fieldFormat.getCommonFormat());
        addBooleanFormatting(formattingAttributes, fp.getBooleanProperties(), fieldFormat.getBooleanFormat());
        addStringFormatting(formattingAttributes, fp.getStringProperties(), fieldFormat.getStringFormat());
        // One numeric format is compared against either the currency or the numeric property
        // block, as chosen by isCurrency in applyFormatting.
        addNumericFormatting(formattingAttributes, isCurrency ? fp.getCurrencyFieldProperties() : fp.getNumericProperties(), fieldFormat.getNumericFormat());
        addDateFormatting(formattingAttributes, fp.getDateProperties(), fieldFormat.getDateFormat());
        addTimeFormatting(formattingAttributes, fp.getTimeProperties(), fieldFormat.getTimeFormat());
        addDateTimeFormatting(formattingAttributes, fp.getDateTimeProperties(), fieldFormat.getDateTimeFormat());
        return formattingAttributes;
    }


    /**
     * Adds the duplicate-suppression, system-default and display-string attributes; does nothing
     * when the common format is absent.
     */
    private static void addCommonFormatting(Set<FormattingAttribute> formattingAttributes,
            ReportObject fo,
            FieldProperties fp,
            ICommonFieldFormat commonFormat)
    {
        if (commonFormat == null)
        {
            return;
        }
        CommonFieldFormatConditionFormulas cff = commonFormat.getConditionFormulas();
        boolean suppressDups = commonFormat.getEnableSuppressIfDuplicated();
        // createFormulaDescription combines the incoming condition formula with the stored one;
        // whenever it returns a description the attribute is emitted, even if the plain value did
        // not change.
        FormulaDescription suppressDupsFd = createFormulaDescription(cff.getFormula(CommonFieldFormatConditionFormulaType.suppressIfDuplicated), fp.getSuppressIfDuplicateFormula());
        // Example: stored false, incoming false and a null description give no entry; incoming
        // true gives an entry with TRUE and whatever description was built.
        if (suppressDups != fp.getSuppressIfDuplicate()
                || suppressDupsFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(FieldPropertiesEnum.suppressIfDuplicate,
                    suppressDups ? BooleanValue.TRUE : BooleanValue.FALSE,
                    suppressDupsFd));
        }
        // The system-default flag has no condition formula, so it is written only when the boolean
        // differs from the stored one.
        boolean systemDefaultFormatting = commonFormat.getEnableSystemDefault();
        if (
                systemDefaultFormatting != fp.getSystemDefaultFormatting()
                )
        {
            formattingAttributes.add(new FormattingAttribute<>(FieldPropertiesEnum.systemDefaultFormatting,
                    systemDefaultFormatting ? BooleanValue.TRUE : BooleanValue.FALSE));
        }

        // The display string is formula-only: the stored formula is read from the object
        // properties, not the field properties.
        FormulaDescription displayStringFd = createFormulaDescription(cff.getFormula(CommonFieldFormatConditionFormulaType.displayString),
                fo.getObjectProperties().getDisplayStringFormula());
        // With no value to compare, the attribute is added exactly when a formula description was
        // produced, and it carries only that description.
        if (displayStringFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(ReportObjectPropertiesEnum.displayString,
                    displayStringFd));

        }
    }


    /**
     * Compares the boolean output format, converted to the SDK enum, with the stored one; skipped
     * when the boolean format is absent.
     */
    private static void addBooleanFormatting(Set<FormattingAttribute> formattingAttributes,
            BooleanFieldProperties bfp,
            IBooleanFieldFormat booleanFieldFormat)
    {
        if (booleanFieldFormat == null)
        {
            return;
        }
        BooleanFieldFormatConditionFormulas cff = booleanFieldFormat.getConditionFormulas();
        // Conversion happens before comparison so both sides are the same enum type, which makes
        // the != an identity check on enum constants.
        BooleanOutputType outputType
                = EROMToJRCTypeUtility.convertBooleanOutputFormat(booleanFieldFormat.getOutputFormat());
        FormulaDescription outputTypeFd
                = createFormulaDescription(cff.getFormula(BooleanFieldFormatConditionFormulaType.outputFormat), bfp.getOutputTypeFormula());

        if (outputType != bfp.getOutputType()
                || outputTypeFd != null)
        {
            // Enum values are sent as numbers: the converted type's intValue is wrapped in a
            // NumberValue.
            formattingAttributes.add(new FormattingAttribute<>(BooleanFieldPropertiesEnum.outputType,
                    NumberValue.fromLong(outputType.intValue()),
                    outputTypeFd));
        }
    }


    /**
     * Diffs string-field settings, including the paragraph indent and line-spacing values of the
     * nested indent-and-spacing format; skipped entirely when the string format is absent.
     */
    private static void addStringFormatting(Set<FormattingAttribute> formattingAttributes,
            StringFieldProperties sfp,
            IStringFieldFormat stringFieldFormat)
    {
        if (stringFieldFormat == null)
        {
            return;
        }
        StringFieldFormatConditionFormulas cff = stringFieldFormat.getConditionFormulas();
        // Character spacing and maximum line count have no condition formulas here, so they are
        // compared and written purely by value.
        int charSpacing = stringFieldFormat.getCharacterSpacing();
        if (charSpacing != sfp.getCharacterSpacing())
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.characterSpacing,
                    NumberValue.fromLong(charSpacing)));
        }
        // Example: stored maximum 0 and incoming 3 add maxNLines with 3; incoming 0 adds nothing.
        int nLines = stringFieldFormat.getMaxNumberOfLines();
        if (nLines != sfp.getMaxLines())
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.maxNLines,
                    NumberValue.fromLong(nLines)));
        }
        // Reading order and text interpretation are converted to SDK enums and may carry condition
        // formulas like the other formula-backed properties.
        ReadingOrderType readingOrder = EROMToJRCTypeUtility.convertReadingOrder(stringFieldFormat.getReadingOrder());
        FormulaDescription readingOrderFd
                = createFormulaDescription(cff.getFormula(StringFieldFormatConditionFormulaType.readingOrder), sfp.getReadingOrderFormula());

        if (readingOrder != sfp.getReadingOrderType() || readingOrderFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.readingOrder,
                    NumberValue.fromLong(readingOrder.intValue()),
                    readingOrderFd));
        }

        TextInterpretationType textFormat = EROMToJRCTypeUtility.convertTextFormat(stringFieldFormat.getTextFormat());
        FormulaDescription textFormatFd
                = createFormulaDescription(cff.getFormula(StringFieldFormatConditionFormulaType.textFormat), sfp.getTextInterpretationFormula());

        if (textFormat != sfp.getTextInterpretationType() || textFormatFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.textInterpretation,
                    NumberValue.fromLong(textFormat.intValue()),
                    textFormatFd));
        }

        // The nested format is used without a null check, so a string format is expected to always
        // carry one.
        IIndentAndSpacingFormat indentAndSpacingFormat = stringFieldFormat.getIndentAndSpacingFormat();

        // The three indents are plain integers compared one by one; each differing indent adds its
        // own attribute.
        int firstLineIndent = indentAndSpacingFormat.getFirstLineIndent();
        if (firstLineIndent != sfp.getFirstLineIndent())
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.firstLineIndent,
                    NumberValue.fromLong(firstLineIndent)));
        }
        int leftIndent = indentAndSpacingFormat.getLeftIndent();
        if (leftIndent != sfp.getLeftIndent())
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.leftIndent,
                    NumberValue.fromLong(leftIndent)));
        }
        int rightIndent = indentAndSpacingFormat.getRightIndent();
        if (rightIndent != sfp.getRightIndent())
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.rightIndent,
                    NumberValue.fromLong(rightIndent)));
        }
        // The spacing type is compared separately from the spacing amount; both may be emitted in
        // the same call.
        LineSpacingType lineSpacingType
                = EROMToJRCTypeUtility.convertLineSpacingType(indentAndSpacingFormat.getLineSpacingType());
        if (lineSpacingType != sfp.getLineSpacingType())
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.lineSpacingType,
                    NumberValue.fromLong(lineSpacingType.intValue())));
        }
        // The amount is computed from the converted type together with the raw spacing, so a type
        // change can also change the computed amount compared on the next line.
        long lineSpacingAsPoints
                = EROMToJRCTypeUtility.computeLineSpacing(lineSpacingType, indentAndSpacingFormat.getLineSpacing());
        if (lineSpacingAsPoints != sfp.getLineSpacing())
        {
            formattingAttributes.add(new FormattingAttribute<>(StringFieldPropertiesEnum.lineSpacing,
                    NumberValue.fromLong(lineSpacingAsPoints)));
        }

    }


    /**
     * Diffs every numeric and currency display setting against the chosen property block; most
     * properties follow the value-or-formula rule, while the zero-value string and accounting flag
     * are compared by value only.
     */
    private static void addNumericFormatting(Set<FormattingAttribute> formattingAttributes,
            NumericFieldProperties nfp,
            INumericFieldFormat numericFormat)
    {
        if (numericFormat == null)
        {
            return;
        }
        NumericFieldFormatConditionFormulas cff = numericFormat.getConditionFormulas();

        // Currency position is converted to the SDK enum before comparison and written as its
        // integer value.
        CurrencyPosition currencyPositionType
                = EROMToJRCTypeUtility.convertCurrencyPositionFormat(numericFormat.getCurrencyPosition());
        FormulaDescription currencyPositionFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.currencyPosition), nfp.getCurrencyPositionTypeFormula());
        if (currencyPositionType != nfp.getCurrencyPosition() || currencyPositionFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.currencyPositionType,
                    NumberValue.fromLong(currencyPositionType.intValue()),
                    currencyPositionFd));
        }

        // A null symbol is treated as an empty string so the equals call cannot fail on the
        // incoming side; a stored null then counts as different from it.
        String currencySymbol = numericFormat.getCurrencySymbol() == null ? "" : numericFormat.getCurrencySymbol();
        FormulaDescription currencySymbolFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.currencySymbol), nfp.getCurrencySymbolFormula());
        // Example: stored "$", incoming "€" and no formula add currencySymbol with "€"; incoming
        // "$" adds nothing.
        if (!currencySymbol.equals(nfp.getCurrencySymbol())
                || currencySymbolFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.currencySymbol,
                    StringValue.fromString(currencySymbol),
                    currencySymbolFd));
        }

        // The symbol format is read from getCurrencySymbolFormat but written under the
        // currencySymbolType key.
        CurrencySymbolType currencySymbolType
                = EROMToJRCTypeUtility.convertCurrencySymbolType(numericFormat.getCurrencySymbolFormat());
        FormulaDescription currencyFormatFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.currencySymbolFormat),
                        nfp.getCurrencySymbolTypeFormula());
        if (currencySymbolType != nfp.getCurrencySymbolType() || currencyFormatFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.currencySymbolType,
                    NumberValue.fromLong(currencySymbolType.intValue()),
                    currencyFormatFd));
        }
        // Same null-to-empty rule as the currency symbol; a stored decimal symbol that matches the
        // incoming text yields no entry without a formula.
        String decimalSymbol = numericFormat.getDecimalSymbol() == null ? "" : numericFormat.getDecimalSymbol();
        FormulaDescription decimalSymbolFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.decimalSymbol),
                        nfp.getDecimalSymbolFormula());
        if (!decimalSymbol.equals(nfp.getDecimalSymbol())
                || decimalSymbolFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.decimalSymbol,
                    StringValue.fromString(decimalSymbol),
                    decimalSymbolFd));
        }
        // Reverse-sign display is written under the useReverseSign key, as a BooleanValue
        // constant.
        boolean displayReverseSign = numericFormat.getDisplayReverseSign();
        FormulaDescription displayReverseSignFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.displayReverseSign),
                        nfp.getUseReverseSignFormula());
        if (displayReverseSign != nfp.getUseReverseSign()
                || displayReverseSignFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.useReverseSign,
                    displayReverseSign ? BooleanValue.TRUE : BooleanValue.FALSE,
                    displayReverseSignFd));
        }
        // The stored suppress-if-zero flag is read with isSuppressZero, then written under
        // suppressIfZero.
        boolean suppressIfZero = numericFormat.getEnableSuppressIfZero();
        FormulaDescription suppressIfZeroFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.enableSuppressIfZero),
                        nfp.getSuppressIfZeroFormula());
        if (suppressIfZero != nfp.isSuppressZero()
                || suppressIfZeroFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.suppressIfZero,
                    suppressIfZero ? BooleanValue.TRUE : BooleanValue.FALSE,
                    suppressIfZeroFd));
        }
        // The leading-zero flag follows the same boolean pattern, read with isUseLeadingZero.
        boolean useLeadingZero = numericFormat.getEnableUseLeadZero();
        FormulaDescription useLeadingZeroFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.enableUseLeadZero),
                        nfp.getUseLeadingZeroFormula());
        if (useLeadingZero != nfp.isUseLeadingZero()
                || useLeadingZeroFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.useLeadingZero,
                    useLeadingZero ? BooleanValue.TRUE : BooleanValue.FALSE,
                    useLeadingZeroFd));
        }

        // Example: stored 2 decimal places, incoming 4 and no formula add nDecimalPlaces with 4;
        // incoming 2 adds nothing.
        int nDecimalPlaces = numericFormat.getNDecimalPlaces();
        FormulaDescription nDecimalPlacesFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.nDecimalPlaces),
                        nfp.getDecimalPlacesFormula());
        if (nDecimalPlaces != nfp.getDecimalPlaces()
                || nDecimalPlacesFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.nDecimalPlaces,
                    NumberValue.fromLong(nDecimalPlaces),
                    nDecimalPlacesFd));
        }
        // The negative format is converted to NegativeType and emitted as its integer value.
        NegativeType negativeType
                = EROMToJRCTypeUtility.convertNegativeType(numericFormat.getNegativeFormat());
        FormulaDescription negativeTypeFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.negativeFormat),
                        nfp.getNegativeTypeFormula());
        if (negativeType != nfp.getNegativeType() || negativeTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.negativeType,
                    NumberValue.fromLong(negativeType.intValue()),
                    negativeTypeFd));
        }
        // One-symbol-per-page is compared and emitted like the other booleans, with its own
        // condition formula.
        boolean useOneCurrencySymbolPerPage = numericFormat.getOneCurrencySymbolPerPage();
        FormulaDescription useOneCurrencySymbolPerPageFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.oneCurrencySymbolPerPage),
                        nfp.getUseOneCurrencySymbolPerPageFormula());
        if (useOneCurrencySymbolPerPage != nfp.getUseOneCurrencySymbolPerPage()
                || useOneCurrencySymbolPerPageFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage,
                    useOneCurrencySymbolPerPage ? BooleanValue.TRUE : BooleanValue.FALSE,
                    useOneCurrencySymbolPerPageFd));
        }
        // The rounding format is converted to RoundingType; converted and stored values are
        // compared as enum constants.
        RoundingType roundingType
                = EROMToJRCTypeUtility.convertRoundingType(numericFormat.getRoundingFormat());
        FormulaDescription roundingTypeFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.roundingFormat),
                        nfp.getRoundingTypeFormula());
        if (roundingType != nfp.getRoundingType() || roundingTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.roundingType,
                    NumberValue.fromLong(roundingType.intValue()),
                    roundingTypeFd));
        }

        // The separator flag is read with isUseThousandSeparator and written under
        // useThousandsSeparators.
        boolean thousandsSeparator = numericFormat.getThousandsSeparator();
        FormulaDescription thousandsSeparatorFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.thousandsSeparator),
                        nfp.getUseThousandsSeparatorsFormula());
        if (thousandsSeparator != nfp.isUseThousandSeparator()
                || thousandsSeparatorFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.useThousandsSeparators,
                    thousandsSeparator ? BooleanValue.TRUE : BooleanValue.FALSE,
                    thousandsSeparatorFd));
        }

        // Null thousand symbols become empty strings before comparison, as with the other symbol
        // strings.
        String thousandSymbol = numericFormat.getThousandSymbol() == null ? "" : numericFormat.getThousandSymbol();
        FormulaDescription thousandSymbolFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.thousandSymbol),
                        nfp.getThousandSymbolFormula());
        if (!thousandSymbol.equals(nfp.getThousandSymbol())
                || thousandSymbolFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.thousandSymbol,
                    StringValue.fromString(thousandSymbol),
                    thousandSymbolFd));
        }

        // A null or empty zero-value string (the empty one of a new field's format) becomes the
        // literal "<Default Format>", and it is compared against the stored value as that marker.
        String zeroValueString = numericFormat.getZeroValueString() == null || numericFormat.getZeroValueString().length() == 0 ? "<Default Format>" : numericFormat.getZeroValueString();
        // Compared by value only: example, incoming "" becomes "<Default Format>" and matches a
        // stored "<Default Format>", so nothing is added; incoming "-" against that stored marker
        // adds "-".
        if (
                !zeroValueString.equals(nfp.getZeroValue())
                )
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.zeroValue,
                    StringValue.fromString(zeroValueString)));
        }

        // Field clipping has its own condition formula and is emitted as a boolean.
        boolean allowFieldClipping = numericFormat.getAllowFieldClipping();
        FormulaDescription allowFieldClippingFd
                = createFormulaDescription(cff.getFormula(NumericFieldFormatConditionFormulaType.allowFieldClipping),
                        nfp.getAllowFieldClippingFormula());
        if (allowFieldClipping != nfp.getAllowFieldClipping()
                || allowFieldClippingFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.allowFieldClipping,
                    allowFieldClipping ? BooleanValue.TRUE : BooleanValue.FALSE,
                    allowFieldClippingFd));
        }
        // Accounting format has no condition formula here, so only a changed flag adds an
        // attribute.
        boolean useAccountingFormat = numericFormat.getUseAccountingFormat();
        if (
                useAccountingFormat != nfp.getUseAccountingFormat()
                )
        {
            formattingAttributes.add(new FormattingAttribute<>(
                    NumericFieldPropertiesEnum.useAccountingFormat,
                    useAccountingFormat ? BooleanValue.TRUE : BooleanValue.FALSE));
        }
    }


    /**
     * Diffs date display settings — calendar, order, separators, day, weekday, era, month, year
     * and system default — against the date property block; skipped when the date format is
     * absent.
     */
    private static void addDateFormatting(Set<FormattingAttribute> formattingAttributes,
            DateFieldProperties dfp,
            IDateFieldFormat dateFmt)
    {
        if (dateFmt == null)
        {
            return;
        }

        DateFieldFormatConditionFormulas cff = dateFmt.getConditionFormulas();
        // Each date enum is converted from the client format to the SDK enum before being compared
        // with the stored value.
        CalendarType calendarType = EROMToJRCTypeUtility.convertCalendarType(dateFmt.getCalendarType());
        FormulaDescription calendarTypeFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.calendarType), dfp.getCalendarTypeFormula());
        if (calendarType != dfp.getCalendarType() || calendarTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.calendarType,
                    NumberValue.fromLong(calendarType.intValue()),
                    calendarTypeFd));
        }
        // Date order follows the same value-or-formula rule and is emitted as an integer.
        DateOrder dateOrder = EROMToJRCTypeUtility.convertDateOrder(dateFmt.getDateOrder());
        FormulaDescription dateOrderFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dateOrder), dfp.getDateOrderFormula());
        if (dateOrder != dfp.getDateOrder() || dateOrderFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.dateOrder,
                    NumberValue.fromLong(dateOrder.intValue()),
                    dateOrderFd));
        }
        // Separator strings are null-normalised to "" before equals, so each is compared as text.
        String firstSep = dateFmt.getDateFirstSeparator() == null ? "" : dateFmt.getDateFirstSeparator();
        FormulaDescription firstSepFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dateFirstSeparator), dfp.getFirstSeparatorFormula());
        if (!firstSep.equals(dfp.getFirstSeparator()) || firstSepFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.firstSeparator,
                    StringValue.fromString(firstSep),
                    firstSepFd));
        }

        String secondSep = dateFmt.getDateSecondSeparator() == null ? "" : dateFmt.getDateSecondSeparator();
        FormulaDescription secondSepFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dateSecondSeparator), dfp.getSecondSeparatorFormula());
        if (!secondSep.equals(dfp.getSecondSeparator()) || secondSepFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.secondSeparator,
                    StringValue.fromString(secondSep),
                    secondSepFd));
        }
        // The client's prefix separator is compared with and written to the stored zeroSeparator,
        // using the zero-separator formula.
        String thirdSep = dateFmt.getDatePrefixSeparator() == null ? "" : dateFmt.getDatePrefixSeparator();
        FormulaDescription thirdSepFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.datePrefixSeparator),
                        dfp.getZeroSeparatorFormula());
        if (!thirdSep.equals(dfp.getZeroSeparator()) || thirdSepFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.zeroSeparator,
                    StringValue.fromString(thirdSep),
                    thirdSepFd));
        }
        // The client's suffix separator is compared with and written to the stored thirdSeparator,
        // using the third-separator formula.
        String fourthSep = dateFmt.getDateSuffixSeparator() == null ? "" : dateFmt.getDateSuffixSeparator();
        FormulaDescription fourthSepFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dateSuffixSeparator),
                        dfp.getThirdSeparatorFormula());
        if (!fourthSep.equals(dfp.getThirdSeparator()) || fourthSepFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.thirdSeparator,
                    StringValue.fromString(fourthSep),
                    fourthSepFd));
        }
        // Day format is converted to DayType and emitted under the dayType key.
        DayType dayType = EROMToJRCTypeUtility.convertDayFormat(dateFmt.getDayFormat());
        FormulaDescription dayTypeFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dayFormat), dfp.getDayTypeFormula());
        if (dayType != dfp.getDayType() || dayTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.dayType,
                    NumberValue.fromLong(dayType.intValue()),
                    dayTypeFd));
        }
        // The weekday position has its own formula and is emitted as the enum's integer value.
        DayOfWeekPosition dayOfWeekPosition
                = EROMToJRCTypeUtility.convertDayOfWeekPosition(dateFmt.getDayOfWeekPosition());
        FormulaDescription dayOfWeekPositionFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dayOfWeekPosition), dfp.getDayOfWeekPositionFormula());
        if (dayOfWeekPosition != dfp.getDayOfWeekPosition() || dayOfWeekPositionFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.dayOfWeekPosition,
                    NumberValue.fromLong(dayOfWeekPosition.intValue()),
                    dayOfWeekPositionFd));
        }

        // The weekday separator is a string and uses the same null-to-empty rule as the other
        // separators.
        String dayOfWeekSep = dateFmt.getDayOfWeekSeparator() == null ? "" : dateFmt.getDayOfWeekSeparator();
        FormulaDescription dayOfWeekSepFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dayOfWeekSeparator), dfp.getDayOfWeekSeparatorFormula());
        if (!dayOfWeekSep.equals(dfp.getDayOfWeekSeparator()) || dayOfWeekSepFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.dayOfWeekSeparator,
                    StringValue.fromString(dayOfWeekSep),
                    dayOfWeekSepFd));
        }

        // The weekday display type is converted to DayOfWeekType and compared as an enum constant.
        DayOfWeekType dayOfWeekType = EROMToJRCTypeUtility.convertDayOfWeekType(dateFmt.getDayOfWeekType());
        FormulaDescription dayOfWeekTypeFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dayOfWeekType), dfp.getDayOfWeekTypeFormula());
        if (dayOfWeekType != dfp.getDayOfWeekType() || dayOfWeekTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.dayOfWeekType,
                    NumberValue.fromLong(dayOfWeekType.intValue()),
                    dayOfWeekTypeFd));
        }
        // The era type follows the standard enum pattern with its own condition formula.
        EraType eraType = EROMToJRCTypeUtility.convertEraType(dateFmt.getEraType());
        FormulaDescription eraTypeFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.eraType), dfp.getEraTypeFormula());
        if (eraType != dfp.getEraType() || eraTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.eraType,
                    NumberValue.fromLong(eraType.intValue()),
                    eraTypeFd));
        }
        // Month format is converted to MonthType and emitted under monthType.
        MonthType monthType = EROMToJRCTypeUtility.convertMonthFormat(dateFmt.getMonthFormat());
        FormulaDescription monthTypeFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.monthFormat), dfp.getMonthTypeFormula());
        if (monthType != dfp.getMonthType() || monthTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.monthType,
                    NumberValue.fromLong(monthType.intValue()),
                    monthTypeFd));
        }
        // Year format is converted to YearType and emitted under yearType.
        YearType yearType = EROMToJRCTypeUtility.convertYearFormat(dateFmt.getYearFormat());
        FormulaDescription yearTypeFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.yearFormat), dfp.getYearTypeFormula());
        if (yearType != dfp.getYearType() || yearTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.yearType,
                    NumberValue.fromLong(yearType.intValue()),
                    yearTypeFd));
        }
        // The system default type is paired with the stored Windows-default formula and written
        // under the windowsDefaultType key.
        DateSystemDefaultType systemDefaultType = EROMToJRCTypeUtility.convertDateSystemDefaultType(dateFmt.getSystemDefaultType());
        FormulaDescription systemDefaultTypeFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.systemDefaultType), dfp.getWindowsDefaultFormula());
        if (systemDefaultType != dfp.getSystemDefaultType() || systemDefaultTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.windowsDefaultType,
                    NumberValue.fromLong(systemDefaultType.intValue()),
                    systemDefaultTypeFd));
        }
        // Weekday enclosure is the last date property; like the others it is added on a value
        // change or a produced description.
        DayOfWeekEnclosure dayOfWeekEnclosure = EROMToJRCTypeUtility.convertDayOfWeekEnclosure(dateFmt.getDayOfWeekEnclosure());
        FormulaDescription dayOfWeekEnclosureFd
                = createFormulaDescription(cff.getFormula(DateFieldFormatConditionFormulaType.dayOfWeekEnclosure), dfp.getDayOfWeekEnclosureFormula());
        if (dayOfWeekEnclosure != dfp.getDayOfWeekEnclosure() || dayOfWeekEnclosureFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateFieldPropertiesEnum.dayOfWeekEnclosure,
                    NumberValue.fromLong(dayOfWeekEnclosure.intValue()),
                    dayOfWeekEnclosureFd));
        }
    }


    /**
     * Diffs time display settings — AM/PM handling, hour, minute and second types, separators, and
     * clock base — against the time property block; skipped when the time format is absent.
     */
    private static void addTimeFormatting(Set<FormattingAttribute> formattingAttributes,
            TimeFieldProperties tfp,
            ITimeFieldFormat timeFmt)
    {
        if (timeFmt == null)
        {
            return;
        }
        TimeFieldFormatConditionFormulas cff = timeFmt.getConditionFormulas();
        // The AM/PM format is converted to AMPMType and compared with the stored AM/PM type.
        AMPMType amPmType = EROMToJRCTypeUtility.convertAmPmFormat(timeFmt.getAMPMFormat());
        FormulaDescription amPmTypeFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.AMPMFormat), tfp.getAMPMTypeFormula());
        if (amPmType != tfp.getAmPmType() || amPmTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.amPMType,
                    NumberValue.fromLong(amPmType.intValue()),
                    amPmTypeFd));
        }
        // The AM string is null-normalised to "" and written under amString with the AM-string
        // formula.
        String amString = timeFmt.getAMString() == null ? "" : timeFmt.getAMString();
        FormulaDescription amStringFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.AMString), tfp.getAmStringFormula());
        if (!amString.equals(tfp.getHourPattern()) || amStringFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.amString,
                    StringValue.fromString(amString),
                    amStringFd));
        }
        // Hour format is converted to HourType and emitted as its integer value.
        HourType hourType = EROMToJRCTypeUtility.convertHourFormat(timeFmt.getHourFormat());
        FormulaDescription hourTypeFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.hourFormat), tfp.getHourTypeFormula());
        if (hourType != tfp.getHourType() || hourTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.hourType,
                    NumberValue.fromLong(hourType.intValue()),
                    hourTypeFd));
        }
        // The hour-minute separator is null-normalised before comparison and written under
        // hourMinuteSeparator.
        String hourMinuteSep = timeFmt.getHourMinuteSeparator() == null ? "" : timeFmt.getHourMinuteSeparator();
        FormulaDescription hourMinuteSepFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.hourMinuteSeparator), tfp.getHourMinuteSeparatorFormula());
        if (!hourMinuteSep.equals(tfp.getAmPmPattern()) || hourMinuteSepFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.hourMinuteSeparator,
                    StringValue.fromString(hourMinuteSep),
                    hourMinuteSepFd));
        }
        // Minute format is converted to MinuteType and follows the value-or-formula rule.
        MinuteType minuteType = EROMToJRCTypeUtility.convertMinuteFormat(timeFmt.getMinuteFormat());
        FormulaDescription minuteTypeFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.minuteFormat), tfp.getMinuteTypeFormula());
        if (minuteType != tfp.getMinuteType() || minuteTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.minuteType,
                    NumberValue.fromLong(minuteType.intValue()),
                    minuteTypeFd));
        }
        // The minute-second separator is null-normalised before comparison and written under
        // minuteSecondSeparator.
        String minuteSecondSep = timeFmt.getMinuteSecondSeparator() == null ? "" : timeFmt.getMinuteSecondSeparator();
        FormulaDescription minuteSecondSepFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.minuteSecondSeparator), tfp.getMinuteSecondSeparatorFormula());
        if (!minuteSecondSep.equals(tfp.getSecondPattern()) || minuteSecondSepFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.minuteSecondSeparator,
                    StringValue.fromString(minuteSecondSep),
                    minuteSecondSepFd));
        }
        // The PM string is null-normalised to "" and written under pmString with the PM-string
        // formula.
        String pmString = timeFmt.getPMString() == null ? "" : timeFmt.getPMString();
        FormulaDescription pmStringFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.PMString), tfp.getPmStringFormula());
        if (!pmString.equals(tfp.getMinutePattern()) || pmStringFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.pmString,
                    StringValue.fromString(pmString),
                    pmStringFd));
        }
        // Second format is converted to SecondType and emitted as its integer value.
        SecondType secondType = EROMToJRCTypeUtility.convertSecondFormat(timeFmt.getSecondFormat());
        FormulaDescription secondTypeFd
                = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.secondFormat), tfp.getSecondTypeFormula());
        if (secondType != tfp.getSecondType() || secondTypeFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.secondType,
                    NumberValue.fromLong(secondType.intValue()),
                    secondTypeFd));
        }
        // The time base is converted to ClockType, compared with the stored clock type, and
        // written under the timeBase key.
        ClockType timeBase = EROMToJRCTypeUtility.convertTimeBase(timeFmt.getTimeBase());
        FormulaDescription timeBaseFd = createFormulaDescription(cff.getFormula(TimeFieldFormatConditionFormulaType.timeBase),
                tfp.getClockTypeFormula());
        if (timeBase != tfp.getClockType() || timeBaseFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(TimeFieldPropertiesEnum.timeBase,
                    NumberValue.fromLong(timeBase.intValue()),
                    timeBaseFd));
        }
    }


    /**
     * Diffs the order of date and time parts and the separator between them; skipped when the
     * date-time format is absent.
     */
    private static void addDateTimeFormatting(Set<FormattingAttribute> formattingAttributes,
            DateTimeFieldProperties dtfp,
            IDateTimeFieldFormat dateTimeFmt)
    {
        if (dateTimeFmt == null)
        {
            return;
        }
        DateTimeFieldFormatConditionFormulas cff = dateTimeFmt.getConditionFormulas();
        // The order is converted to DateTimeOrder and emitted as an integer with its condition
        // formula.
        DateTimeOrder dateTimeOrder = EROMToJRCTypeUtility.convertDateTimeOrder(dateTimeFmt.getDateTimeOrder());
        FormulaDescription dateTimeOrderFd
                = createFormulaDescription(cff.getFormula(DateTimeFieldFormatConditionFormulaType.dateTimeOrder), dtfp.getDateTimeOrderFormula());
        if (dateTimeOrder != dtfp.getDateTimeOrder()
                || dateTimeOrderFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateTimeFieldPropertiesEnum.dateTimeOrder,
                    NumberValue.fromLong(dateTimeOrder.intValue()),
                    dateTimeOrderFd));
        }
        // The separator is null-normalised to "" and written under the separator key.
        String separator = dateTimeFmt.getDateTimeSeparator() == null ? "" : dateTimeFmt.getDateTimeSeparator();
        FormulaDescription separatorFd
                = createFormulaDescription(cff.getFormula(DateTimeFieldFormatConditionFormulaType.dateTimeSeparator), dtfp.getSeparatorFormula());
        if (!separator.equals(dtfp.getDateTimeSeparator())
                || separatorFd != null)
        {
            formattingAttributes.add(new FormattingAttribute<>(DateTimeFieldPropertiesEnum.separator,
                    StringValue.fromString(separator),
                    separatorFd));
        }
    }


    /**
     * Replaces the summary behind an existing field object when the client points it at a
     * different summary field; with no data source name nothing happens.
     */
    private void applySummaryChanges(FieldObject oldFieldObject, IFieldObject f) throws CrystalException
    {
        IReportDefinition reportDefinition = currentDocument.getReportDefinition();
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        // The data source name identifies the summary the object should show after the change.
        String fieldName = f.getDataSourceName();
        if (
                fieldName != null
                )
        {
            // The cast requires the report's field manager to be a FieldManagerBase, whose
            // findFieldDefinition resolves the name.
            FieldDefinition fd = ((FieldManagerBase) fieldManager).findFieldDefinition(fieldName);
            // An unknown name stops the modify with a GeneralException before any summary command
            // runs.
            if (fd == null)
            {
                String[] args = {fieldName};
                throw new GeneralException("JRC00001813", "", JRCAdapterResources.getFactory(), "FieldNotFound", args);
            }
            // The comparison is by reference: only a different definition object triggers the
            // edit, so pointing at the current summary again is a no-op.
            if (oldFieldObject.getFieldDefinition() != fd)
            {
                // The cast assumes the resolved definition is a summary; any other definition type
                // fails here with a ClassCastException.
                SummaryFieldDefinition sfd = (SummaryFieldDefinition)fd;
                // Every summary setting — operation, second field, parameter, percentage level,
                // hierarchy flag, type and summarized field — is copied from the target definition
                // into one EditSummaryCommand on the existing object.
                AggregatableChangeObjectCommand c = EditSummaryCommand.create(currentDocument, oldFieldObject,
                        sfd.getOperation(),
                        sfd.getSecondField(),
                        sfd.getOperationParameter(),
                        sfd.getPercentageLevel(),
                        sfd.getHierarchicalSummaryType().isAcrossHierarchy(),
                        sfd.getSummaryType(),
                        sfd.getSummarizedField(),
                        true);
                // The command runs immediately so that the object's new definition is in place
                // before buildFormatResponse applies bounds and formatting.
                executeCommand(c);
            }
        }
    }


}
