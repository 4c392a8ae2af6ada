package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFField;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldNotFoundException;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterDefaultValueDisplayType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.ParameterSortMethod;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.List;
import java.util.TimeZone;

/**
 * This is a class to build an instance of a ParameterField object. To build a
 * ParameterField object, create an instance of this class and call buildParameterField.
 * To retrieve a ParameterFields object, create an instance of this class, optionally
 * specify how parameter fields should be returned (exclude unused, exclude subreport
 * linked, only prompting), and call getParameterFields.
 */
public class EROMParameterFieldBuilder extends EROMFieldBuilder {

    // whether or not to exclude subreport linked parameter
    private boolean excludeSubreportLinked = true;
    // whether only dynamic (prompting) parameters are returned
    private boolean onlyPrompting = false;
    // whether parameters that the report does not use are skipped
    private boolean excludeUnused = false;

    /**
     * Creates a builder.
     * 
     * @param rd is the report document.
     * @param excludeSubreportLinked  true if subreport linked parameter should be excluded.
     *														false otherwise.
     * @param onlyPrompting true if dynamic (prompt-required) parameter should be found. false otherwise.
     */
    public static EROMParameterFieldBuilder create(ReportDocument rd,
        boolean excludeSubreportLinked, boolean onlyPrompting)
    {
        return new EROMParameterFieldBuilder(rd, excludeSubreportLinked, onlyPrompting);
    }

    /**
     * Constructor
     * @param rd is the report document.
     * @param excludeSubreportLinked  true if subreport linked parameter should be excluded.
     *														false otherwise.
     * @param onlyPrompting true if dynamic (prompt-required) parameter should be found. false otherwise.
     */
    private EROMParameterFieldBuilder(ReportDocument rd, boolean excludeSubreportLinked, boolean onlyPrompting) {
        super(rd);
        this.excludeSubreportLinked = excludeSubreportLinked;
        this.onlyPrompting = onlyPrompting;
    }

    /**
     * Sets whether getParameterFields skips the parameters that the report does not use.
     */
    public void setFiltering(boolean excludeUnused) {
        this.excludeUnused = excludeUnused;
    }

    /**
     * Builds the parameter fields of the report, skipping those excluded by the builder's options.
     */
    public Fields<IParameterField> getParameterFields() throws ParameterException {
        Fields<IParameterField> peroms = new Fields<IParameterField>();

        IReportDefinition reportDef = reportDocument.getReportDefinition();

        for (ParameterFieldDefinition pf : reportDef.getFieldManager().getParameterFields()) {
            // Unused parameters are skipped only when excludeUnused is set; a parameter counts as
            // used here when the report definition reports it as report level.
            if (excludeUnused && !isReportLevel(reportDef, pf))
                continue;

            // Linked parameters only exist on subreports, so the main report never pays for the
            // link lookup; the links are read from the main report's definition.
            if (excludeSubreportLinked && !reportDocument.isRoot()) {

                if (isSubreportLinked(reportDocument.getMainDocument().getReportDefinition(), pf)) {
                    continue;
                }
            }

            // With onlyPrompting, a non-dynamic parameter is dropped even if it passed the earlier
            // filters.
            if (onlyPrompting) {
                if (!pf.isDynamic())
                    continue;
            }
            // The fields keep the order of the data definition's parameter list.
            peroms.add(buildParameterField(pf));
        }
        return peroms;

    }

    /**
     * A helper method that returns the IDFField for a table name plus column name.
     */
    private IDFField findDatabaseField(String fieldName) throws FieldNotFoundException {
        IDFField field = null;
        String tableName = null;

        // The name is split on the first dot only, so "Orders.Ship.Date" gives table "Orders" and
        // column "Ship.Date"; a name with no dot is rejected.
        String[] splitString = StringUtil.split(fieldName, ".", 2);
        if (splitString.length != 2) {
            throw new FieldNotFoundException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                "DatabaseFieldDoesNotExist");
        }
        tableName = splitString[0].trim();
        String columnName = splitString[1].trim();

        String fullTableName = tableName + "." + columnName;

        Object value = null;

        IReportDefinition rd = reportDocument.getReportDefinition();
        field = rd.getDataFoundation().getFieldByTableAndName(tableName, columnName);
        if (field == null) {
            // the field could not be found in the database
            throw new FieldNotFoundException("JRC00001121", "", ReportDefinitionResources.getFactory(),
                "DatabaseFieldDoesNotExist", fullTableName);
        }
        return field;
    }

    /**
     * Builds a parameterfield for the given parameterfield 
     */
    public IParameterField buildParameterField(ParameterFieldDefinition pf) throws ParameterException {

        // The report name stays empty for the main report and holds the subreport's name
        // otherwise.
        String associatedReport = "";
        if (!reportDocument.isRoot()) {
            associatedReport = reportDocument.getReportName();
        }

        ParameterField field = new ParameterField();
        super.populateField(field, pf);

        if (pf.getDefaultPromptText() == null)
            field.setDescription("");
        else
            field.setDescription(pf.getDefaultPromptText());

        field.setAllowCustomCurrentValues(!pf.disallowsCustomValues());
        field.setAllowMultiValue(pf.allowsMultipleValues());
        field.setAllowNullValue(pf.allowsNull());
        field.setValueRangeKind(getValueRangeKind(pf));
        field.setIsOptionalPrompt(pf.isOptionalPrompt());
        field.setReportName(associatedReport);

        // set the Parameter Field type; a trusted parameter keeps its original name as an attribute.
        ParameterFieldType pfType = JRCToEROMTypeUtility.convertParameterFieldType(pf.getParameterType());
        field.setParameterType(pfType);
        // Type value 1 is the case the original parameter name is kept for, under the attribute
        // key "OriginalName"; the bag is created first if the field has none.
        if (pfType.value() == 1) {
           if (field.getAttributes() == null) {
                field.setAttributes(new PropertyBag());
            }
            field.getAttributes().putStringValue("OriginalName", pf.getParamName());
        }

        
        // Look up the database field that this parameter field refers to, if any
        String fieldFormat = pf.getFieldReference();
        // A null or empty field reference means the parameter has no browse field.
        if (fieldFormat != null && fieldFormat.length() > 0) {
            // Errors from finding the database field are ignored.
            try {
                DatabaseFieldDefinition dfd = reportDocument.getReportDefinition().getFieldManager()
                    .getDatabaseFieldByKey(fieldFormat);
                IDFField dataField = null;
                IField browseField = null;
                // When the data definition has no entry for the reference, the field is looked up
                // in the database by "table.column" instead.
                if (dfd == null) {
                    dataField = findDatabaseField(fieldFormat);
                } else {
                    dataField = dfd.getDbField();
                }
                // The report info context can only resolve a field that has a data definition
                // entry, so a fresh field is built whenever either is missing.
                if (reportInfoContext == null || dfd == null) {
                    browseField = EROMDatabaseFieldBuilder.create(reportDocument).convertField(dataField);
                } else {
                    browseField = reportInfoContext.findField(dfd);
                }

                field.setBrowseField(browseField);
            } catch (FieldNotFoundException je) {
               /* we will just have to ignore this */
            }
        }

        // Convert the CurrentValues
        List currentvalues = this.reportDocument.getDataSourceManager().getParameterManager().
        													getParameterValues(pf.getName());
        // With no current values, setCurrentValues is never called and the field keeps whatever it
        // was created with.
        int currCount = currentvalues.size();
        if (currCount > 0) {
           Values eromCurrentValues = new Values();
            
            // A lone null on an optional prompt becomes an empty "no value" list rather than one
            // empty discrete value.
            if (pf.isOptionalPrompt() && currCount == 1 && currentvalues.get(0) == null) {
                // a single null value on an optional prompt means no value
                eromCurrentValues.setIsNoValue(true);
            } else {
                for (int i = 0; i < currCount; i++) {
                    CrystalValue cv = (CrystalValue) currentvalues.get(i);
                    eromCurrentValues.add(convertValue(cv, null, reportDocument.getReportTimeZone()));
                }
            }
            field.setCurrentValues(eromCurrentValues);
        }

        // set the Usage flags for the field:
        // 0x01 report level, 0x02 not report level, 0x08 shown on the viewer panel,
        // 0x10 editable on the viewer panel, 0x20 evaluated early, 0x80 referenced by formulas
        int usage = 0;
        IReportDefinition rd = reportDocument.getReportDefinition();
        // Exactly one of 0x01 and 0x02 is always set.
        if (isReportLevel(rd, pf)) {
            usage |= 0x01;
        } else
            usage |= 0x02;

        ParameterFieldDefinition.ShowOnViewerPanelType show = pf.getShowOnViewerPanel();
        if (show == ParameterFieldDefinition.ShowOnViewerPanelType.EDITABLE 
        		|| show == ParameterFieldDefinition.ShowOnViewerPanelType.READ_ONLY) 
        {
            // EDITABLE sets both 0x08 and 0x10 (0x18); READ_ONLY sets only 0x08.
            usage |= 0x08;
            if (show == ParameterFieldDefinition.ShowOnViewerPanelType.EDITABLE) {
                usage |= 0x10;
            }
        }

        if (pf.isEvaluatedEarly()) {
            usage |= 0x20;
        }
        if (pf.isReferencedByFormula()) {
            usage |= 0x80;
        }

        // For example a report level, editable parameter used in a formula gives 0x01 | 0x08 |
        // 0x10 | 0x80 = 0x99.
        field.setUsage(usage);
        field.setIsAutoCreated(pf.isNullable());
        field.setHeadingText(pf.getDisplayName());

        field.setLength(pf.getLengthLimit());

        String editMask = pf.getEditMask();
        // An empty edit mask is stored as null.
        field.setEditMask(editMask != null && editMask.length() > 0 ? editMask : null);
        
        // Default values
        Values eromDefaultValues = new Values();
        // Each static value is paired with the description at the same index.
        for (int i = 0; i < pf.getValueCount(); i++) {
            CrystalValue cv = pf.getStaticValue(i);
            String desc = pf.getStaticDescription(i);
            eromDefaultValues.add(convertValue(cv, desc, reportDocument.getReportTimeZone()));
        }
        field.setDefaultValues(eromDefaultValues);
        field.setDefaultValueDisplayType(
          pf.isLOVValueHidden()?ParameterDefaultValueDisplayType.displayDescriptionOnly:
            ParameterDefaultValueDisplayType.displayDescriptionAndValue);
        field.setDefaultValueSortOrder(JRCToEROMTypeUtility.convertParameterSortOrder(pf.getSortMethod(), 
          	pf.getValueType()));
        // A default sort index means the list is sorted by description.
        field.setDefaultValueSortMethod(pf.hasDefaultSortIndex()?
          ParameterSortMethod.basedOnDescription:ParameterSortMethod.basedOnValue);

        // Low and high range limits
        ParameterFieldDiscreteValue minVal = null;
        ParameterFieldDiscreteValue maxVal = null;
        // Only one limit branch runs, chosen by value type; without a range limit both limits stay
        // null.
        if (pf.getValueType().isNumeric() && pf.hasRangeLimit()) {
            minVal = new ParameterFieldDiscreteValue();
            maxVal = new ParameterFieldDiscreteValue();

            minVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMinNumeric(), reportDocument.getReportTimeZone()));
            maxVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMaxNumeric(), reportDocument.getReportTimeZone()));
        } else if (pf.getValueType() == ValueType.string && pf.hasRangeLimit()) {
            minVal = new ParameterFieldDiscreteValue();
            maxVal = new ParameterFieldDiscreteValue();

            // string limits are lengths
            NumericValue min = pf.getMinNumeric();
            NumericValue max = pf.getMaxNumeric();
            // String limits become Integer lengths; a missing bound stays null rather than 0.
            minVal.setValue(min == null ? null : new Integer(min.getInt()));
            maxVal.setValue(max == null ? null : new Integer(max.getInt()));
        } else if (pf.getValueType() == ValueType.date && pf.hasRangeLimit()) {
            minVal = new ParameterFieldDiscreteValue();
            maxVal = new ParameterFieldDiscreteValue();

            minVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMinDate(), reportDocument.getReportTimeZone()));
            maxVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMaxDate(), reportDocument.getReportTimeZone()));
        } else if (pf.getValueType() == ValueType.time && pf.hasRangeLimit()) {
            minVal = new ParameterFieldDiscreteValue();
            maxVal = new ParameterFieldDiscreteValue();

            minVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMinTime(), reportDocument.getReportTimeZone()));
            maxVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMaxTime(), reportDocument.getReportTimeZone()));
        } else if (pf.hasRangeLimit()) {
            // Every other value type reaching here is expected to be dateTime.
            assert (pf.getValueType() == ValueType.dateTime);

            minVal = new ParameterFieldDiscreteValue();
            maxVal = new ParameterFieldDiscreteValue();

            minVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMinDateTime(), reportDocument.getReportTimeZone()));
            maxVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(pf.getMaxDateTime(), reportDocument.getReportTimeZone()));
        }

        field.setMinimumValue(minVal);
        field.setMaximumValue(maxVal);

        return field;
    }

    //
    // Private helpers
    //

    /**
     * checks whether this parameter is a subreport linked parameter
     * 
     * @param rd is the report
     * @param pf is the parameter to be evaluated
     * @return boolean
     */
    /**
     * A parameter is report level when the report uses it: the field manager finds it in use.
     */
    private static boolean isReportLevel(IReportDefinition rd, ParameterFieldDefinition pf) {
        return ((FieldManagerBase) rd.getFieldManager()).isInUse(pf);
    }

    public static boolean isSubreportLinked(IReportDefinition rd, ParameterFieldDefinition pf) {

        // the links are looked up by the document of the report the parameter belongs to
        ParameterLinkObject links = rd.getParameterLinkObject(
            pf.getFieldManager().getReportDefinition().getReportDocument());
        // A report that holds no subreport of that document has no links to it.
        if (links == null) {
            return false;
        }
        for (ParameterLinkItem li : links.getItems()) {
            // Links are matched by identity, not by name.
            if (li.getParameterField() == pf) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return one of the com.dranetor.sdk.occa.report.data.ParameterValueRangeKind enums
     *         describing the range/discrete value combination used for this parameter
     */
    public static ParameterValueRangeKind getValueRangeKind(ParameterFieldDefinition pf) {
        // Range values take precedence; when neither kind is allowed, discrete is returned (the
        // assert fires only with assertions enabled).
        if (pf.allowsRangeValues()) {
            return pf.allowsDiscreteValues() ? ParameterValueRangeKind.discreteAndRange
                : ParameterValueRangeKind.range;
        } else {
            assert (pf.allowsDiscreteValues());
            return ParameterValueRangeKind.discrete;
        }
    }

    /**
     * Convert the ParameterFieldValue to Enterprise's IValue type.
     */
    public static IValue convertValue(CrystalValue value, String optionalDescription, TimeZone zone) {
        // A null value becomes an empty discrete value with no description.
        if (value == null) {
            return new ParameterFieldDiscreteValue();
        } else if (value instanceof RangeValue) {
            RangeValue rv = (RangeValue) value;
            ParameterFieldRangeValue distVal = new ParameterFieldRangeValue();
            RangeValueBoundType rvbtlt = null;
            RangeValueBoundType rvbtgt = null;
            // A missing start or end becomes an open bound regardless of its include flag.
            if(rv.getStartValue() == null){
                rvbtlt = RangeValueBoundType.noBound;
            }else{
                rvbtlt = rv.getIncludeStart()?RangeValueBoundType.inclusive:RangeValueBoundType.exclusive;
            }
            if(rv.getEndValue() == null){
                rvbtgt = RangeValueBoundType.noBound;
            }else{
                rvbtgt = rv.getIncludeEnd()?RangeValueBoundType.inclusive:RangeValueBoundType.exclusive;
            }
            
            distVal.setLowerBoundType(rvbtlt);
            distVal.setUpperBoundType(rvbtgt);
            distVal.setBeginValue(JRCToEROMTypeUtility.convertCrystalValue(rv.getStartValue(), zone));
            distVal.setEndValue(JRCToEROMTypeUtility.convertCrystalValue(rv.getEndValue(), zone));
           
            return distVal;
        } else {
            ParameterFieldDiscreteValue distVal = new ParameterFieldDiscreteValue();
            distVal.setValue(JRCToEROMTypeUtility.convertCrystalValue(value, zone));
            // The description is kept only for discrete values; range values drop it.
            distVal.setDescription(optionalDescription);
            return distVal;
        }
    }
}
