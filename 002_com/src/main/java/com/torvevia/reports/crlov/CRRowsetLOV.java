package com.torvevia.reports.crlov;

import com.torvevia.lov.ILOVDataFetchOptions;
import com.torvevia.lov.ILOVDataFetchOptions.CompoundFilterType;
import com.torvevia.lov.ILOVDataFetchOptions.FilterType;
import com.torvevia.lov.ILOVDataFetchOptions.ILOVCompoundFilter;
import com.torvevia.lov.ILOVDataFetchOptions.ILOVFilter;
import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.ILOVInfo.IColumn;
import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.lov.LOVDataFetchOptions;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptUUIDToValuesMap;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRPromptFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.ListRowSet;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.BinaryOperatorNode;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FieldValueNode;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionSetupException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.MultiOperatorNode;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperatorNode;
import com.dranetor.reports.formulas.ParentNode;
import com.dranetor.reports.formulas.UnaryOperatorNode;
import com.dranetor.reports.formulas.ValueNode;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.CRPromptingUtils;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.IRowsetLOV;
import com.dranetor.reports.reportdefinition.IRowsetManager;
import com.dranetor.reports.reportdefinition.LOVRowsetFactory;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.SystemFieldProperties;
import com.priterio.reportformulacomponent.FormulaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract class that represents the base implementation for IRowSetLOV implementations
 */
abstract class CRRowsetLOV implements IRowsetLOV {

    // =============== Constants and Variables ===============

    /**
     * Value used for the maxRowCount when the maxRowCount is not known.
     */
    static final int maxRowCountUnknown = -1;

    /**
     * the ParameterFieldDefinition this LOV rowset is associated with
     */
    private final ParameterFieldDefinition parameter;

    /**
     * The LOV Information (read-only)
     */
    private final ILOVInfo lovInfo;

    /**
     * The FormulaService
     */
    private FormulaService formulaService = null;

    /**
     * The FormulaClient.
     */
    private FormulaClient formulaClient = null;

    /**
     * List of the Fields
     */

    private final List<IField> fields;

    /**
     * Map between the LOV columns and Fields
     */
    private final Map<ILOVInfo.IColumn, IField> columnToFieldMap = new HashMap<ILOVInfo.IColumn, IField>();

    /**
     * Map between formula form String's and Field's -- used for the FormulaContext
     */
    private final Map<String, IField> formulaFormToFieldMap = new HashMap<String, IField>();

    // =============== Constructors ===============

    /**
     * Static initializer that initializes the LOV rowset factories.
     */
    static {
        LOVRowsetFactory.init();
        DSLLOVRowsetFactory.init();
    }

    /**
     * Constructor
     * 
     * @param parameterField the ParameterFieldDefinition this CRRowSetLOV is based on
     * @param lov the LOV information
     */
    CRRowsetLOV(ParameterFieldDefinition parameterField, ILOVInfo lov) {

        parameter = parameterField;
        lovInfo = lov;

        // create fields
        List<IField> fs = new ArrayList<IField>();
        // Each column gets one field, registered under both the column and its formula form, so
        // formulas that name "{uuid}" resolve to the same field object used for row lookups.
        for (Iterator iterator = getLOVInfo().getColumns().iterator(); iterator.hasNext();) {
            ILOVInfo.IColumn column = (ILOVInfo.IColumn) iterator.next();
            IField fld = makeFieldFromColumn(column);
            fs.add(fld);
            columnToFieldMap.put(column, fld);
            formulaFormToFieldMap.put(fld.getFormulaForm(), fld);
        }
        // The list is fixed once built; fields made later by getFieldFromColumn go into the maps
        // but never into this list.
        fields = Collections.unmodifiableList(fs);

    }

    // =============== protected methods ===============

    /**
     * get the ParameterFieldDefinition that this CRRowsetLOV object belongs to
     * 
     * @return ParameterFieldDefinition
     */
    final ParameterFieldDefinition getParameter() {
        return parameter;
    }

    /**
     * returns the column as a List
     */
    public final List<IField> getFields() {
        return fields;
    }

    /**
     * get the FieldManager for this CRRowsetLOV
     * 
     * @return IFieldManager
     */
    final IFieldManager getFldManager() {
        return parameter.getFieldManager();
    }

    /**
     * get the ReportDefinition for this CRRowsetLOV
     * 
     * @return ReportDefinition
     */
    final IReportDefinition getReportDefinition() {
        return getFldManager().getReportDefinition();
    }

    /**
     * get the ReportDocument for this CRRowsetLOV
     * 
     * @return ReportDocument
     */
    final ReportDocument getReportDocument() {
        return getReportDefinition().getDocument();
    }

    /**
     * get the name of the report the parameter is associated with ( or the report query engine has done prompting )
     * 
     * @return String the name of the report
     */
    final String getReportName() {
        return getReportDefinition().getReportName();
    }

    /**
     * get the Locale of the report the parameter is associated with ( or the report query engine has done prompting )
     * 
     * @return Locale the Locale
     */
    final Locale getLocale() {
        return getReportDefinition().getLocale();
    }

    /**
     * get the IRowsetManager of the report the parameter is associated with ( or the report query engine has done prompting )
     * 
     * @return IRowsetManager the IRowsetManage
     */

    final IRowsetManager getRowsetManager() {
        return getReportDefinition().getRowsetManager();
    }

    // =============== IRowsetLOV methods ===============

    /**
     * get a ILOVInfo object that describes this LOV
     */
    public final ILOVInfo getLOVInfo() {
        return lovInfo;
    }

    /**
     * get the metadata associated with this LOV.
     * 
     * @return the ILOVMetadata
     */
    public abstract ILOVInfo.ILOVMetadata getLOVMetadata();

    /**
     * get an IRARowSet based on the input parameter. This method try to load an unfiltered rowSet from cache and filter it. If unfiltered rowSet is not in the cache, the method
     * will get live LOV data.
     * 
     * @throws CrystalException
     */
    public final IRARowSet getRowset(ILOVRowsetDescription rowsetDescription) throws CrystalException {
        // The assert only runs with assertions enabled; otherwise a description for another prompt
        // is served from this LOV without complaint.
        assert rowsetDescription.getPromptUUID().equals(getParameter().getPromptInternal().getUUID()) : "getRowset is being called on the wrong LOV!!";
        ILOVDataFetchOptions.ILOVFilterExpression filterExpression = rowsetDescription.getLOVDataFetchOptions().getFilterExpression();

        if (filterExpression != null) {
            // make sure filter is valid.
            validateFilterExpression(filterExpression);

            // try to get the cached rowset and filter it.
            try {
                // The cache is keyed by the description without its filter, so one unfiltered
                // rowset can serve every filter typed against it; any failure here falls through
                // to a live fetch.
                IRARowSet rs = getRowsetManager().getCachedRowset(removeFilter(rowsetDescription));
                // A row count of Integer.MAX_VALUE is treated as an unknown size, and such a
                // rowset is not filtered in memory.
                if (rs != null && rs.getNRows() != Integer.MAX_VALUE)
                    return getFilteredRowset(rs, rowsetDescription);
            } catch (Exception e) {
                // we don't do anything
            }
        }
        // no filterExpression or it can't get by serach local data cache, so get live LOV data.
        return getLOVRowsetInternal(rowsetDescription);

    }

    /**
     * remove filter in the provied descrption. It is used to construct the description with no filterExpression.
     * 
     * @param description the description to copy
     * @return a copy of the description without filter expression and with case sensitive matching
     */
    private ILOVRowsetDescription removeFilter(ILOVRowsetDescription description) {
        ILOVDataFetchOptions lovDataFetchOptions = description.getLOVDataFetchOptions();
        LOVDataFetchOptions newFetchOptions = new LOVDataFetchOptions();
        // The cache lookup always uses case sensitive matching; the caller's case option still
        // applies later through RowFilter when the cached rows are filtered.
        newFetchOptions.setCaseInsensitive(false);
        // Live data, prerequisite and delegated-search flags are copied so the lookup key differs
        // from the original description only in its filter and case options.
        newFetchOptions.setFetchLiveData(lovDataFetchOptions.isFetchLiveData());
        newFetchOptions.setFilterExpression(null);
        newFetchOptions.setIgnorePrerequisites(lovDataFetchOptions.isIgnorePrerequisites());
        newFetchOptions.setDelegatedSearch(lovDataFetchOptions.isDelegatedSearch());
        ILOVRowsetDescription newRowsetDescription = CRPromptFactory.makeLOVRowsetDescription(description.getReportName(), description.getPromptUUID(), newFetchOptions,
                description.getPrerequisitePromptValues(), description.getPath());

        return newRowsetDescription;

    }

    /**
     * get an IRaRowSet that fulfils the input parameters. This method will retrieve live LOV data and we implement it in subclasses.
     * 
     * @param rowsetDescription the Filter part of the description is not used.
     * @return IRaREowSet
     * @throws CrystalException
     */

    abstract IRARowSet getLOVRowsetInternal(ILOVRowsetDescription rowsetDescription) throws CrystalException;

    /**
     * get the number of static rows contained by this LOV. At this version, we won't support custom static list. So we always return 0.
     */

    public int getNStaticRows() {
        return 0;
    }

    /**
     * implementations of this method should add a static row with the specified List of columns to the static list. * At this version, we won't support custom static list. So the
     * default implementation will do nothing.
     */

    public void addStaticRow(List<FormulaValue> column) {
    }

    /**
     * remove all the static rows from the static list. At this version, we won't support static list. So the default implementation will do nothing.
     */

    public void removeStaticRows() {
    }

    /**
     * Get the Nth static row. At this version, we don't support the static list. The default implementation always return null.
     */

    public List<FormulaValue> getNthStaticRow(int nth) {
        assert false : "This method should never be called";
        return null;
    }

    /**
     * get the Nth static value. At this version, we don't support static list. This default implementation always return null.
     */

    public FormulaValue getNthStaticValue(int nth) {
        assert false : "This method should never be called";
        return null;
    }

    /**
     * get the Nth Static description. At this version, we don't support static list. So this method should never be called. THe default implementation return null;
     */

    public String getNthStaticDescription(int nth) {
        assert false : "This method should never be called";
        return null;
    }

    // =============== Field Support ===============

    /**
     * Make an IField matching a column.
     */
    IField makeFieldFromColumn(ILOVInfo.IColumn column) {
        return new ColumnField(column);
    }

    /**
     * return the cached IField for a column
     */
    final IField getFieldFromColumn(ILOVInfo.IColumn column) {
        // Fields are created lazily for columns not seen in the constructor and cached, so
        // repeated filters on one column share a single field instance.
        IField ret = columnToFieldMap.get(column);
        if (ret == null) {
            ret = makeFieldFromColumn(column);
            columnToFieldMap.put(column, ret);
            formulaFormToFieldMap.put(ret.getFormulaForm(), ret);
        }
        return ret;
    }

    // =============== Filter Support ===============

    /**
     * validate a filter expression.
     */

    private static void validateFilterExpression(ILOVDataFetchOptions.ILOVFilterExpression expression) {
        if (expression == null)
            return;

        if (expression instanceof ILOVDataFetchOptions.ILOVFilter)
            validateFilter((ILOVDataFetchOptions.ILOVFilter) expression);
        else if (expression instanceof ILOVDataFetchOptions.ILOVCompoundFilter)
            validateCompoundFilter((ILOVDataFetchOptions.ILOVCompoundFilter) expression);
        else {
            throw new CrystalIllegalArgumentException("JRC00004079", "Invalid instanceof ILOVFilterExpression"); // invalid instanceof ILOVFilterExpression
        }
    }

    /**
     * validate a filter.
     */
    private static void validateFilter(ILOVDataFetchOptions.ILOVFilter filter) {
        if (filter == null)
            throw new CrystalIllegalArgumentException("JRC00004080", "ILOVFilter cannot be null"); // ILOVFilter should not be null 

        // check type
        ILOVDataFetchOptions.FilterType type = filter.getFilterType();
        if (type == null)
            throw new CrystalIllegalArgumentException("JRC00004081", "A filter's FilterType cannot be null"); // A filter's FilterType should not be null.        

        IPromptValueList values = filter.getFilterValues();
        if (values == null || values.isEmpty())
            throw new CrystalIllegalArgumentException("JRC00004082", "A filter must have at least one value"); // A filter must have at least one value
        
        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            IPromptValue val = (IPromptValue) iterator.next();

            if (val == null)
                throw new CrystalIllegalArgumentException("JRC00004083", "A filter value cannot be null");// A filter value cannot be null 

            // Null values are only meaningful as "is null" or "is not null" tests, which is why
            // only EQUAL_TO and NOT_EQUAL_TO accept them.
            if (val.isNull()
                    && !(type.equals(ILOVDataFetchOptions.FilterType.EQUAL_TO) || type.equals(ILOVDataFetchOptions.FilterType.NOT_EQUAL_TO)))
                throw new CrystalIllegalArgumentException("JRC00004084", "A null filter value cannot be used with this FilterType");// A null filter value cannot be used with this FilterType.
        }

        // Several values are combined only for equality tests, so a range or pattern filter such
        // as LIKE must carry exactly one value.
        if ((values.size() > 1) && !(type.equals(ILOVDataFetchOptions.FilterType.EQUAL_TO) || type.equals(ILOVDataFetchOptions.FilterType.NOT_EQUAL_TO)))
            throw new CrystalIllegalArgumentException("JRC00004085", "A filter's FilterType cannot be used with more than one field value");// A filter's FilterType cannot be used with more than one field value.       

        if (filter.getFilterColumn() == null)
            throw new CrystalIllegalArgumentException("JRC00004086", "A filter's column cannot be null");// A filter's column cannot be null.       

        if (type.equals(ILOVDataFetchOptions.FilterType.STARTSWITH) || type.equals(ILOVDataFetchOptions.FilterType.LIKE)) {
            // Only the first value is checked; the size rule above already limits STARTSWITH and
            // LIKE to a single value.
            IPromptValue val = (IPromptValue) values.get(0);
            if ((val.getPromptValueType() != PromptValueType.string)) // A String Value is required
                throw new CrystalIllegalArgumentException("JRC00004087", "A String Value is required");
        }

    }

    /**
     * validate a compound filter.
     */

    private static void validateCompoundFilter(ILOVDataFetchOptions.ILOVCompoundFilter compoundFilter) {
        if (compoundFilter == null)
            throw new CrystalIllegalArgumentException("JRC00004088", "ILOVCompoundFilter cannot be null");// ILOVCompoundFilter should not be null.

        List filterExpressions = compoundFilter.getFilterExpressions();
        if (filterExpressions == null || filterExpressions.isEmpty())
            throw new CrystalIllegalArgumentException("JRC00004089", "A compound filter must have at least one filter expression");// A compound filter must have at least one filter expression.

        ILOVDataFetchOptions.CompoundFilterType compoundFilterType = compoundFilter.getCompoundFilterType();
        if (compoundFilterType == null)
            throw new CrystalIllegalArgumentException("JRC00004090", "A compound filter's CompoundFilterType cannot be null");// A compound filter's CompoundFilterType cannot be null.

        int nbExpressions = filterExpressions.size();
        // NOT is built as a unary node, so it must wrap exactly one child; AND and OR below need
        // at least two to make a real combination.
        if ((compoundFilterType == ILOVDataFetchOptions.CompoundFilterType.NOT) && (nbExpressions != 1))
            throw new CrystalIllegalArgumentException("JRC00004091", "A NOT compound filter must have exactly one filter expression");// A NOT compound filter must have exactly one filter expression.

        if ((compoundFilterType == ILOVDataFetchOptions.CompoundFilterType.AND) && (nbExpressions < 2))
            throw new CrystalIllegalArgumentException("JRC00004092", "An AND compound filter must have at least 2 filter expressions");// An AND compound filter must have at least 2 filter expressions.

        if ((compoundFilterType == ILOVDataFetchOptions.CompoundFilterType.OR) && (nbExpressions < 2))
            throw new CrystalIllegalArgumentException("JRC00004093", "An OR compound filter must have at least 2 filter expressions");// An OR compound filter must have at least 2 filter expressions.

        for (Iterator iterator = filterExpressions.iterator(); iterator.hasNext();) {
            ILOVDataFetchOptions.ILOVFilterExpression expression = (ILOVDataFetchOptions.ILOVFilterExpression) iterator.next();
            // Nested expressions are validated recursively, so a bad filter deep inside a compound
            // filter still fails the whole request.
            validateFilterExpression(expression);
        }
    }

    /**
     * Gets the selectionFormula CrystalFormula given an optional Selection formula expression, and an optional filter expression from the LOV.
     * @param rowsetDescription what the Description for the rowset
     * @param selectionFormulaExpression what an expression node from the Selection Formula
     * @return FormulaFieldDefinition a FormulaFieldDefinition the new Selection formula
     * @throws FormulaException if an error occurs when creating or compiling the new FormulaFieldDefinition
     */
    FormulaFieldDefinition getSelectionFormula(ILOVRowsetDescription rowsetDescription, ExpressionNode selectionFormulaExpression) throws FormulaException {

        ExpressionNode jointExpression = getSelectionFormulaExpression(rowsetDescription, selectionFormulaExpression);
        // The combined tree is turned back into Crystal syntax text and recompiled, which binds
        // column references through the LOV formula client.
        String stringRepresentation = jointExpression.toFormulaText(FormulaInfo.Syntax.crystalSyntax, 0);
        return makeTemporarySelectionFormula(stringRepresentation, rowsetDescription);
    }

    /**
     * 
     * Gets the ExpressionNode an optional Selection formula expression combined with the filter expression from the LOV. (This does not simplify it or validate it, but does do
     * some error checking)
     * 
     * @param rowsetDescription a Rowset Description that might contain a filter
     * @param selectionFormulaExpression is the optional selection formula expression
     * @return ExpressionNode if the Selection Formula or Filter expression exist, otherwise if both don't exist this returns a node containing neither.
     * @throws FormulaException When some exception occurs
     */
    private ExpressionNode getSelectionFormulaExpression(ILOVRowsetDescription rowsetDescription, ExpressionNode selectionFormulaExpression) throws FormulaException {
        // make list of expressions to And together
        List<ExpressionNode> andList = new ArrayList<ExpressionNode>();

        // add the original selection formula expression, if any
        addExpressionIfNotEmpty(andList, selectionFormulaExpression);

        // add the lov info filter formulas, if any
        addExpressionIfNotEmpty(andList, getLOVInfoFilterExpression(rowsetDescription));

        // add the lov filterExpression, if any
        addExpressionIfNotEmpty(andList, getExpressionNodeFromLOVFilterExpression(rowsetDescription.getLOVDataFetchOptions().getFilterExpression()));

        // determine what we'll return
        int listSize = andList.size();
        // With nothing to combine, an empty expression is returned rather than null, so callers
        // can test isEmptyExpression uniformly.
        if (listSize == 0)
            return ExpressionNode.makeEmptyExpression(ExpressionNode.makeUnknownNode());
        else if (listSize == 1)
            return andList.get(0);
        else
            return new MultiOperatorNode(ExpressionNodeType.And, andList);
    }

    /**
     * Simplification routine for And'ing expressions. Just like it says, add the expression if not empty.
     * 
     * @param lst the list which is being and'd to
     * @param expr the expression to be added
     */
    private void addExpressionIfNotEmpty(List<ExpressionNode> lst, ExpressionNode expr) {
        // Null and empty expressions are dropped so an AND node never receives a placeholder
        // child.
        if (expr != null && !(expr.isEmptyExpression()))
            lst.add(expr);
    }

    /**
     * 
     * @param rowsteDescription contains the ID of the prompt the LOV is associated with
     * @return ExpressionNode the expression node containing the filter expression if any exists
     * @throws FormulaException exception when something happens...
     */
    private ExpressionNode getLOVInfoFilterExpression(ILOVRowsetDescription rowsteDescription) throws FormulaException {
        // make an expression out of the filter formulas, if any
        String infoFilterExpression = lovInfo.getFilterFormulaText();
        // Null and zero-length filter text both mean there is no LOV info filter.
        if (infoFilterExpression == null || infoFilterExpression.length() == 0)
            return null; // no info expression

        FormulaFieldDefinition infoFilterFormula = makeTemporarySelectionFormula(infoFilterExpression, rowsteDescription);
        return infoFilterFormula.getFormulaInfo().getExpressionTree();
    }

    /**
     * Make a FormulaFieldDefinition from the given formula text & rowset description
     * 
     * @param text is the string representation of the crysal equation
     * @param rsetDescription some description of the rowset
     * @return the FormulaFieldDefinition created
     * @throws FormulaException if any errors occur
     */
    private FormulaFieldDefinition makeTemporarySelectionFormula(String text, ILOVRowsetDescription rsetDescription) throws FormulaException {
        // create a FieldDefinition
        FormulaFieldDefinition newFieldDef = getFldManager().makeTemporaryFormulaFieldDef(FormulaType.recordSelectionFormula);
        newFieldDef.setText(text, FormulaInfo.Syntax.crystalSyntax);

        // compile it using current context
        compileFormulaUsingLOVFormulaClient(newFieldDef, getCompileContext(rsetDescription));

        return newFieldDef;
    }

    /**
     * Compiles a FormulaFieldDefinition while temporarily switching the FormulaClient which needs to be able to look up and create IFields matching the table Columns for this
     * LOV.
     * 
     * @param fd the FormulaFieldDefinition to compile
     * @param context an apporpriate context for the compile; usually getCompileContext
     * @throws FormulaException if there is a compile error
     */
    private void compileFormulaUsingLOVFormulaClient(FormulaFieldDefinition fd, FormulaContext context) throws FormulaException {
        // The service's client is swapped for the LOV client only during compile and restored in
        // finally, so a compile error never leaves the shared service pointing at this LOV.
        FormulaService formulaService = fd.getFormulaInfo().getFormulaService();
        FormulaClient oldFormulaClient = formulaService.getClient();
        try {
            formulaService.setClient(getFormulaClient());
            fd.compile(context);
        } finally {
            formulaService.setClient(oldFormulaClient);
        }
    }

    /**
     * get an appropriate FormulaContext for compiling formulas for this LOV
     * 
     * @return a FormulaContext appropriate to use for compiling a FormulaField specifying hte rows in this LOV.
     */
    FormulaContext getCompileContext(ILOVRowsetDescription rsetDescription) {
        return new CompileContext(getReportDocument(), rsetDescription);
    }

    /**
     * get the ExpressionNode corresponding to the LOV Filter 
     * @param filterExpression the LOV filter expression, possibly null
     * @return the equivalent expression, or an empty expression if the filter expression is neither a filter nor a compound filter
     */

    final ExpressionNode getExpressionNodeFromLOVFilterExpression(ILOVDataFetchOptions.ILOVFilterExpression filterExpression) {
        // A null filter expression matches neither instanceof test and yields an empty expression.
        if (filterExpression instanceof ILOVDataFetchOptions.ILOVFilter)
            return getExpressionFromLOVFilter((ILOVDataFetchOptions.ILOVFilter) filterExpression);
        else if (filterExpression instanceof ILOVDataFetchOptions.ILOVCompoundFilter)
            return getExpressionFromLOVCompoundFilter((ILOVDataFetchOptions.ILOVCompoundFilter) filterExpression);
        else
            return ExpressionNode.makeEmptyExpression(ExpressionNode.makeUnknownNode());

    }

    /**
     * Creates an equivalent ExpressionNode for a filterExpression.
     */
    private ExpressionNode getExpressionFromLOVCompoundFilter(ILOVCompoundFilter compoundFilter) {
        // variables
        ParentNode node = null;

        // Create node for type
        if (compoundFilter.getCompoundFilterType() == CompoundFilterType.AND)
            node = new MultiOperatorNode(ExpressionNodeType.And);
        else if (compoundFilter.getCompoundFilterType() == CompoundFilterType.OR)
            node = new MultiOperatorNode(ExpressionNodeType.Or);
        else if (compoundFilter.getCompoundFilterType() == CompoundFilterType.NOT)
            node = new UnaryOperatorNode(ExpressionNodeType.Not);
        else
            throw new CrystalIllegalArgumentException("JRC00004094", "Unsupported CompoundFilterType"); // Unsupported CompoundFilterType

        // Add expressions    
        List filterExpressions = compoundFilter.getFilterExpressions();
        for (Iterator iterator = filterExpressions.iterator(); iterator.hasNext();) {
            ILOVDataFetchOptions.ILOVFilterExpression expression = (ILOVDataFetchOptions.ILOVFilterExpression) iterator.next();
            // Children are converted recursively; a NOT node receives its single child here.
            node.add(getExpressionNodeFromLOVFilterExpression(expression));
        }
        return node;

    }

    /**
     * Creates an equivalent ExpressionNode for a Filter.
     */
    private ExpressionNode getExpressionFromLOVFilter(ILOVFilter filter) {
        // variables
        ExpressionNode node = null;
        // Null values cannot be compared with an operator, so they are collected apart and turned
        // into an isNull test.
        boolean hasNullValue = false;

        // get LOVFilter information
        FilterType filterType = filter.getFilterType();
        IColumn column = filter.getFilterColumn();

        // Create values expression
        IPromptValueList discreteValues = new PromptValueList();

        // Loop on values. Extract null values.
        IPromptValueList valuesList = filter.getFilterValues();
        for (Iterator iterator = valuesList.iterator(); iterator.hasNext();) {
            IPromptValue value = (IPromptValue) iterator.next();

            // Filter null values
            if (value.isNull()) {
                assert (filterType == FilterType.EQUAL_TO) || (filterType == FilterType.NOT_EQUAL_TO) : "FilterType incompatible with nulls";
                hasNullValue = true;
            }

            // Add value to our set of IDiscreteValue
            else
                discreteValues.add(updateFilterValueIfNecessary(value, filterType, column.getValueType()));
        }
        // Validation guarantees at least one value, so either discrete values or a null value must
        // be present here.
        assert !discreteValues.isEmpty() || hasNullValue : "Invalid Filter Values"; // Invalid Filter Values

        // Add binary operator (if any value)
        if (!discreteValues.isEmpty()) {
            // For STARTSWITH and LIKE on a non-string column the left side is wrapped in
            // ToStringFunction, so both sides compare as strings.
            node = new BinaryOperatorNode(getExpressionNodeTypeFromFilterType(filterType), getFieldExpressionFromFilterColumnAndType(column, filterType),
                    getExpressionFromValues(discreteValues));
        }

        // Add 'isnull' expression (if necessary)
        if (hasNullValue)
            node = addIsNullExpression(column, filterType == FilterType.NOT_EQUAL_TO, node);

        return node;
    }

    /**
     * Update filter value, if necessary:
     *     - If the filter type is 'startsWith' or 'like' and the LOV Column is a simple number/currency, the currency and
     *     thousand symbols of the report locale are removed from the string filter value.
     *     
     * @return filterValue a new filter value, modified if necessary
     */
    private IPromptValue updateFilterValueIfNecessary(IPromptValue filterValue, FilterType filterType, PromptValueType columnValueType) {
        // nothing happens here unless we have a 'starts with' or 'like' filter 
        if ((filterType != FilterType.STARTSWITH && filterType != FilterType.LIKE))
            return filterValue;

        // nothing happens here unless we have a simple number/currency
        if ((columnValueType != PromptValueType.currency) && (columnValueType != PromptValueType.number))
            return filterValue;

        // A non-string value here means validation was skipped; the value is passed through
        // unchanged rather than failing.
        if (!(filterValue instanceof IPromptValue.IString)) {
            assert false : "Invalid value - should have been detected by ValidateContext ()";
            return filterValue;
        }

        String currentValue = ((IPromptValue.IString) filterValue).getStringValue();
        // The typed text is matched against the column formatted as a prompt string, so locale
        // symbols are stripped; with a "$" currency symbol and "," thousand symbol, "$1,2" becomes
        // "12".
        String newValue = currentValue.replace(getCurrencySymbol(columnValueType), "");
        newValue = newValue.replace(getThousandSymbol(columnValueType), "");

        return CRPromptValue.fromFormulaValue(StringValue.fromString(newValue));
    }

    /**
     * @return String the currency symbol for this Values Column locale based configuration settings
     */
    private String getCurrencySymbol(PromptValueType columnValueType) {
        return getNumericFieldProperties(columnValueType).getCurrencySymbol();
    }

    /**
     * @return String the thousand symbol for this Values Column locale based configuration settings
     */
    private String getThousandSymbol(PromptValueType columnValueType) {
        return getNumericFieldProperties(columnValueType).getThousandSymbol();
    }

    /**
     * 
     * @return NumericFieldProperties numeric field properties for a Field -- of the appropriate type under the appropriate conditions
     */
    private NumericFieldProperties getNumericFieldProperties(PromptValueType columnValueType) {
        // Number
        if (columnValueType == PromptValueType.number) {
            // Properties come from the report locale, so the symbols stripped match that locale's
            // formatting.
            return SystemFieldProperties.getInstance(getLocale(), ValueType.number, new FieldProperties(false)).getNumberFieldProperties();
        }

        // Currency
        assert (columnValueType == PromptValueType.currency) : "PromptValueType must be number of currency"; // PromptValueType must be number or currency
        // Any type other than number is treated as currency here; only number and currency reach
        // this method.
        return SystemFieldProperties.getInstance(getLocale(), ValueType.currency, new FieldProperties(false)).getCurrencyFieldProperties();
    }

    /**
     * Adds an 'isNull' expression to an (already existing) filter expression.  
     * 
     * @param column the LOV column the 'isNull' expression applies to
     * @param negate if we are creating the "isNotNull" expression
     * @param filterNode the existing filter expression. Can be null.
     * @return ExpressionNode the new expression node. New Node = 'x isNull' or filterNode + 'And/Or x isNull'
     */
    final ExpressionNode addIsNullExpression(ILOVInfo.IColumn column, boolean negate, ExpressionNode filterNode) {

        // create 'isNull' expression
        OperatorNode isNullNode = new UnaryOperatorNode(ExpressionNodeType.IsNull, new FieldValueNode(getFieldFromColumn(column)));

        // negate if necessary
        if (negate)
            isNullNode = new UnaryOperatorNode(ExpressionNodeType.Not, isNullNode);

        // add to filter expression
        if (filterNode != null)
            isNullNode = new MultiOperatorNode((negate ? ExpressionNodeType.And : ExpressionNodeType.Or), new ExpressionNode[] { isNullNode, filterNode });

        // return expression
        return isNullNode;
    }

    /**
     * Creates an equivalent IField expression for something on the LHS of a Filter.
     */
    private ExpressionNode getFieldExpressionFromFilterColumnAndType(IColumn column, FilterType type) {
        ExpressionNode expression = new FieldValueNode(getFieldFromColumn(column));

        // Convert to string, if necessary. 
        if ((type == FilterType.STARTSWITH || type == FilterType.LIKE) && column.getValueType() != PromptValueType.string)
            expression = getConvertToStringExpression(expression);

        return expression;
    }

    /**
     * Returns an expression that converts an Number node into an equivalent String node
     *           ToStringFunction(wholeNode)
     *           
     * @param node can NOT be a Java String (that is not the point of this transform!)
     * @return new expression node calling the ToStringFunction on the argument
     */
    private ExpressionNode getConvertToStringExpression(ExpressionNode node) {
        assert node.getFormulaValueType() != FormulaValueType.string : "This method should not be called with string expressions";

        try {
            // The function is registered each time a string conversion is built, so the service
            // can resolve it when the expression is compiled or evaluated.
            getFormulaService().getFunctionManager().addFunction(ToStringFunction.instance);
        } catch (FormulaFunctionSetupException e) {
            assert false : "Error occured setting up the ToStringFunction.instance"; // Error occurred setting up the ToStringFunction.instance
        }

        ExpressionNode[] args = new ExpressionNode[] { node };
        return new FunctionNode(ToStringFunction.instance, FormulaValueType.string, args);
    }

    /**
     * Utility FormulaFunction used to transform a non-string value to a string. This is used internally when the user specifies a 'startsWith' or 'like' filter for a
     * numeric/currency LOV column. The value is formatted as a prompt value in the locale of the formula context.
     */
    private final static class ToStringFunction extends FormulaFunctionBase {
        // [ [constants
        private static final String name = "ToStringFunctionUsedByTheSelectionFormulaBuilder";
        /**
         * The identifier is lower-cased with Locale.ENGLISH so it does not change with the default
         * locale.
         */
        private static final String identifier = name.toLowerCase(Locale.ENGLISH);
        private static final FormulaFunctionArgumentDefinition[] args = { CommonArguments.anyValue };
        /**
         * The function is hidden, so it is only reached through expressions built in code.
         */
        private static final boolean hidden = true;
        private static final ToStringFunction instance = new ToStringFunction();

        // ] constants]]

        // [ [Construction
        /**
          * Construct a new ToStringFunction.
          */
        private ToStringFunction() {
            super(name, identifier, args, hidden);
        }

        // ] Construction]]

        // [ [FormulaFunctionBase overrides
        /**
          * Validate a call (return the result type).
          *
          * @param arguments arguments of the function call
          * @param environment function call validation environment
          * @return result type
          */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            return FormulaValueType.string;
        }

        /**
          * Evaluate a call of this function (returning the result).
          *
          * @param arguments   arguments of this function
          * @param environment function evaluation environment
          * @return FormulaValue equal to result of this call
          */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {

            // Get prompt value
            IPromptValue promptValue = CRPromptValue.fromFormulaValue(arguments[0].getFormulaValue());

            // Formatting uses the locale of the evaluation context, so the result matches the
            // stripped filter text only when both use the same locale.
            String promptString = PromptingUtils.getFormattedPromptValue((IPromptValue.IDiscrete) promptValue, environment.getFormulaContext().getLocale(), false);

            return StringValue.fromString(promptString);

        }

    }

    // ] FormulaFunctionBase Overrides]]

    // =============== FormulaContext Support ===============

    /**
     * Get the FormulaService for the LOV package.
     */
    FormulaService getFormulaService() {
        // The service and client are made lazily and kept for this LOV's lifetime, so
        // ToStringFunction registrations persist between filters.
        if (formulaService == null)
            formulaService = new FormulaService(getFormulaClient());
        return formulaService;
    }

    /**
     * Get the FormulaClient for the LOV package.
     */
    private final FormulaClient getFormulaClient() {
        if (formulaClient == null)
            formulaClient = new LOVFormulaClient(this);
        return formulaClient;
    }

    /**
     *  A formula client for compiling selection formulas of this LOV rowset.
     *  It is initialized with the ReportDocument of the LOV rowset.
     *  The getFieldByFormulaForm looks up the LOV column fields first and then the fields of the report,
     *  so they are not found as invalid fields.
     */
    private static class LOVFormulaClient extends ReportFormulaClient {
        private final CRRowsetLOV rowsetLOV;

        private LOVFormulaClient(CRRowsetLOV rowsetLOV) {
            super(rowsetLOV.getReportDocument());
            this.rowsetLOV = rowsetLOV;
        }

        public final OperandField getFieldByFormulaForm(String formulaForm, FormulaEnvironment environment) {
            // LOV column forms are checked before report fields, so a column whose "{uuid}" form
            // also names a report field always resolves to the column.
            OperandField ret = (OperandField) rowsetLOV.formulaFormToFieldMap.get(formulaForm);
            if (ret != null) {
                return ret;
            }
            return super.getFieldByFormulaForm(formulaForm, environment);
        }

        public FormulaService getFormulaService() {
            return rowsetLOV.getFormulaService();
        }
    }

    /**
     * Simple IField implementation for a ILOVInfo.IColumn
     */
    static class ColumnField implements IField {

        private final ILOVInfo.IColumn column;
        private final FieldKey fieldKey;

        /**
         * Constructor
         */
        ColumnField(ILOVInfo.IColumn col) {
            column = col;
            // this field does not apply to anything in the report so we must create a new field unique to this LOV
            fieldKey = new FieldKey(FieldDefinitionType.database, getFullName());
        }

        /* (non-Javadoc)
         * @see com.torvevia.reports.datainterface.fields.IField#getFullValueType()
         */
        public ValueType getFullValueType() {
            return CRPromptingUtils.getCRValueType(column.getValueType());
        }

        /* (non-Javadoc)
         * @see com.torvevia.reports.datainterface.fields.IField#getBaseValueType()
         */
        public ValueType getBaseValueType() {
            return this.getFullValueType().getBaseValueType();
        }

        public ValueType getValueType() {
            return this.getFullValueType();
        }

        /* (non-Javadoc)
         * @see com.torvevia.reports.datainterface.fields.IField#getFormulaValueType()
         */
        public FormulaValueType getFormulaValueType() {
            return this.getFullValueType().convertToFormulaValueType();
        }

        /* (non-Javadoc)
         * @see com.torvevia.reports.datainterface.fields.IField#getFieldKey()
         */
        public FieldKey getFieldKey() {
            return fieldKey;
        }

        /* (non-Javadoc)
         * @see com.torvevia.reports.datainterface.fields.IField#getFieldSize()
         * Database fields don't use this
         */
        public int getFieldSize() {
            return 0;
        }

        /**
         * This is generally an internal name.  We use the column UUID, since this is unique for identifying the column
         */

        public String getFullName() {
            return column.getUUID().toString();
        }

        /**
         * This is generally a user-friendly name.  We use the column UUID, since this is unique for identifying the column
         */
        public String getName() {
            return getFullName();
        }

        public String getDisplayName() {
            return getFullName();
        }

        /**
         * this method returns the form of the formula needed.
         */

        public String getFormulaForm() {
            // Braces make the UUID a field reference in Crystal syntax, e.g. "{" + uuid + "}".
            return "{" + getFullName() + "}";
        }

        /**
         * The desciption of the column, which is the column title.
         * @return the description
         */

        public String getDescription() {
            return column.getTitle();
        }

        /**
         * This is never a constant field.
         */
        public boolean isConstantField() {
            return false;
        }

        /**
         * By definition this is a recurring field -- otherwise it wouldn't be a column!
         */
        public boolean isRecurringField() {
            return true;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Equality and hash depend only on the column, so two ColumnFields for one column are
            // interchangeable as map keys.
            result = prime * result + ((column == null) ? 0 : column.hashCode());
            return result;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ColumnField other = (ColumnField) obj;
            if (column == null) {
                if (other.column != null)
                    return false;
            } else if (!column.equals(other.column))
                return false;
            return true;
        }

        /**
         * the UUID, as a lower case String is okay as a lowerName
         */
        public String getLowerFullName() {
            return column.getLowerUUIDFullName();
        }

    }

    /**
     * An object of this class can be used to determine whether given rows in the LOV rowset pass the current selection formula and end up on the Prompt.
     */
    private static class RowFilter implements FormulaContext {

        private final FormulaService formulaService;
        private final ExpressionNode selectionFormulaExpression;
        private final StringComparisonMethod stringComparisonMethod;
        private final Locale locale;

        // contains the row we are examining
        private IRow currentRow;

        /**
         * Construct a row filter suitable to querying an RA row set to know whether it fits the current selection formula.
         * 
         * @param rowsetLOV the LOV whose rowset we will be filtering
         * @param rowsetDescription the description containing the filter and the case sensitivity option
         * 
         * @throws CrystalException if an exception occurs when building the selection formula expression
         */
        public RowFilter(CRRowsetLOV rowsetLOV, ILOVRowsetDescription rowsetDescription) throws CrystalException {
            formulaService = rowsetLOV.getFormulaService();
            // The expression is built once with no selection formula; only the LOV info filter and
            // the request's filter are combined.
            selectionFormulaExpression = rowsetLOV.getSelectionFormulaExpression(rowsetDescription, null); // compute the expression
            stringComparisonMethod = (rowsetDescription.getLOVDataFetchOptions().isCaseInsensitive() ? StringComparisonMethod.caseInsensitive
                    : StringComparisonMethod.caseSensitive);
            locale = rowsetLOV.getLocale();
        }

        /**
         * See if we accept a specified row in the rowset indicated in the constructor.
         * 
         * @param row is the row of the rowset to get the value for
         * @return true if this row is still in the display set
         */
        private boolean accepts(IRow row) throws CrystalException {
            // We have to set currentRow before evaluating in order for the getCurValue method to work properly
            currentRow = row;
            FormulaValue curVal = formulaService.simplifyToValue(selectionFormulaExpression, this);
            // A null result, such as from a comparison against a missing value, rejects the row.
            if (curVal == null)
                return false;
            return ((BooleanValue) curVal).getBoolean();
        }

        /**
         * See if this RowFilter will in fact accept all rows.
         * 
         * @return boolean if this RowFilter accepts all rows (regardless of the filtered rowset)
         */
        public boolean acceptsAll() {
            if (selectionFormulaExpression == null)
                return true;
            // An empty expression, as built when there is no filter, accepts every row.
            return selectionFormulaExpression.isEmptyExpression();
        }

        // Returns the value of a field in the current row
        public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
            // Only fields of the current row can be read; fields not in the row come from
            // currentRow.getValue as given.
            return (FormulaValue) currentRow.getValue((IField) field);
        }

        public boolean isCurValueNull(OperandField field) throws FormulaClientException {
            return getCurValue(field) == null;
        }

        // Remaining FormulaContext methods

        public Locale getLocale() {
            return this.locale;
        }

        public StringComparisonMethod getStringComparisonMethod() {
            return this.stringComparisonMethod;
        }

        public DateTimeValue getDateTime() {
            return null;
        }

        public FormulaState getGlobalFormulaState() {
            return null;
        }

    }

    /**
     * Context used when compiling selection formulas against the LOV Rowset.
     * 
     * Holds the locale, the string comparison method and the prerequisite prompt values
     * so that parameter field references can be resolved within the formula being compiled.
     * 
     */
    private final static class CompileContext implements FormulaContext {

        private final Locale locale;
        private final StringComparisonMethod stringComparisonMethod;
        private final IPromptUUIDToValuesMap promptUUIDToValuesMap;

        /**
         *  Constructor
         * @param document ReportDocument providing the preferred viewing locale
         * @param rowsetDescription contains the UUID and Prerequisite values you'd like to see
         */
        public CompileContext(ReportDocument document, ILOVRowsetDescription rowsetDescription) {
            // Compiling uses the document's preferred viewing locale, whereas row filtering uses
            // the report definition's locale.
            locale = document.getPreferredViewingLocale();
            stringComparisonMethod = (rowsetDescription.getLOVDataFetchOptions().isCaseInsensitive() ? StringComparisonMethod.caseInsensitive
                    : StringComparisonMethod.caseSensitive);
            promptUUIDToValuesMap = rowsetDescription.getPrerequisitePromptValues();
        }

        // Returns the value of a parameter field from the prerequisite prompt values
        public final FormulaValue getCurValue(OperandField field) {
            // Only parameter fields get values, and only from the prerequisite map; all other
            // fields evaluate as null during compile.
            if (field instanceof ParameterFieldDefinition && promptUUIDToValuesMap != null && !promptUUIDToValuesMap.isEmpty()) {
                ParameterFieldDefinition parameter = (ParameterFieldDefinition) field;

                IPromptValue.IPromptValueList promptValuesList = (IPromptValue.IPromptValueList) promptUUIDToValuesMap.get(parameter.getPromptInternal().getUUID());

                if (promptValuesList != null && !promptValuesList.isEmpty()) {

                    List formulaValuesList = CRPromptingUtils.getFormulaValuesFromIPromptValues(promptValuesList);

                    FormulaValue prerequisiteValue = null;
                    // A multi-value parameter receives every prerequisite value as an array; a
                    // single-value parameter receives only the first.
                    if (parameter.hasMultipleValues())
                        prerequisiteValue = ArrayValue.fromList(formulaValuesList);
                    else
                        prerequisiteValue = (FormulaValue) formulaValuesList.get(0);

                    return prerequisiteValue;
                }

            }

            return null;
        }

        public final boolean isCurValueNull(OperandField field) {
            return getCurValue(field) == null;
        }

        // Remaining FormulaContext methods

        public Locale getLocale() {
            return locale;
        }

        public StringComparisonMethod getStringComparisonMethod() {
            return stringComparisonMethod;
        }

        public DateTimeValue getDateTime() {
            return null;
        }

        public FormulaState getGlobalFormulaState() {
            return null;
        }
    }

}
