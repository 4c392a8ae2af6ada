/*
 * Builds the target report's data foundation from a source report's data interface by adding
 * report commands to the target report. convertDataInterface walks the source tables in index
 * order: it picks or creates a target connection for each table with createConnection, then adds
 * the table with createTable, which also copies its fields and parameter settings. convertLinks
 * runs last and turns each source link into a join and a field link. The instance keeps the data
 * interface and data foundation read at construction, plus a counter that spans every
 * createConnection call for generated names. Property, parameter and table types, join types,
 * enforcement and link operators are translated by V12Primitives or by the switch methods here.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.datafoundation.AddDatabaseTableCommand;
import com.dranetor.reports.dataengine.datafoundation.AddTableJoinCommand;
import com.dranetor.reports.dataengine.datafoundation.ChangeLinkEditorPropertiesCommand;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.queryengine.Table;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.LinkOperator;
import com.jalrolor.reports.queryengine.Parameter;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.TableJoinEnforcedType;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.Parameters;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Converts the data interface of a version 12 report into the data foundation of a report
 *
 */
class DataInterfaceConverter {
    /**
     * Used only for the start and finish debug messages in convertDataInterface.
     */
    private static final Logger logger = Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12DataInterfaceConverter");
    final V12Converter converter;
    final ReportDocument sourceReport;
    final DataInterface dataInterface;
    final com.dranetor.reports.reportdefinition.ReportDocument targetReport;
    final IReportDataFoundation dataFoundation;
    /**
     * Suffix for generated names such as "connection0" and "connection1". It only ever grows, so a
     * generated name this instance has already tried is never tried again.
     */
    private int connectionCounter = 0;


    /**
     * The source data interface and the target data foundation are read once here and kept in
     * fields, so every later step works on these same two objects.
     */
    DataInterfaceConverter(final V12Converter converter, final ReportDocument sourceReport, final com.dranetor.reports.reportdefinition.ReportDocument targetReport) {
        this.converter = converter;
        this.sourceReport = sourceReport;
        this.dataInterface = sourceReport.getReportDefinition().getDataInterface();
        this.targetReport = targetReport;
        this.dataFoundation = targetReport.getDataSourceManager().getReportDataFoundation();
    }

    /**
     * Creates one target connection per distinct source connection, then one table per source
     * table, and only then the links, because links resolve both tables by the name from getAlias().
     */
    void convertDataInterface() throws Exception {
        logger.debug("Converting data interface started");
        final int tableCount = dataInterface.getTableCount();
        // Both arrays are sized to the table count because each table adds at most one new
        // distinct connection; connectionCount tracks how many leading slots hold a matched pair.
        final IConnection[] sourceConnectionList = new IConnection[tableCount];
        final IDFMConnection[] targetConnections = new IDFMConnection[tableCount];
        int connectionCount = 0;
        for (int t = 0; t < tableCount; t++) {
            // Create a new connection, if this is different from any other
            final ITable sourceTable = dataInterface.getTable(t);
            final IConnection sourceConnection = sourceTable.getConnection();
            IDFMConnection targetConnection = null;
            // Linear search with equals() over the connections met so far. For tables A, B and C
            // using connections X, X and Y, X is created for A, reused for B, and Y is created for
            // C, so connectionCount ends at 2.
            for (int t2 = 0; t2 < connectionCount; t2++) {
                if (sourceConnection.equals(sourceConnectionList[t2])) {
                    targetConnection = targetConnections[t2];
                    break;
                }
            }
            if (targetConnection == null) {
                sourceConnectionList[connectionCount] = sourceConnection;
                // The returned connection may be an equivalent one the session already held, not a
                // new one; see the end of createConnection.
                targetConnection = createConnection(sourceConnection);
                targetConnections[connectionCount] = targetConnection;
                connectionCount++;
            }
            sourceConnectionList[t] = sourceConnection;
            // Each table is created right after its connection is known. Fields are created inside
            // createTable, so they exist before convertLinks looks them up.
            createTable(sourceTable, targetConnection);
        }
        convertLinks();
        logger.debug("Converting data interface finished");
    }

    /**
     * Adds a property through addConnectionProperty when no target value exists yet; isValueUnreadable() selects which source
     * value is read.
     */
    private void convertProperty(IProperty _in, IDFMConnection connection) throws Exception {
        // The cast requires the concrete Property type; any other IProperty implementation fails
        // here with a ClassCastException.
        final Property in = (Property) _in;
        CrystalValue value = null;
        if (!in.isValueUnreadable()) {
            final com.jalrolor.reports.common.value.CrystalValue cvPwd = _in.getValue();
            // A missing source value leaves value null, and the property is still added with a
            // null value and the converted type.
            if (cvPwd != null) {
                value = V12Primitives.convertCrystalValue(cvPwd);
            }
        } else {
            assert false : "Password is a logon property!";
            final com.jalrolor.reports.common.value.CrystalValue cvPwd = in.getValueUnchecked();
            if (cvPwd != null) {
                value = V12Primitives.convertCrystalValue(cvPwd);
            }
        }
        final ValueType type = V12Primitives.convertValueType(_in.getValueType());
        // copyProperty is applied to the property that addConnectionProperty returns, so its name,
        // description, type and flags are set after it has been added.
        copyProperty(in, connection.addConnectionProperty(_in.getName(), value, type));
    }

    /**
     * Copies the name, description and type, then maps each bit of getAttributes() to its own flag setter; a
     * bit that is not set leaves the flag untouched.
     */
    private void copyProperty(final Property in, final IDFMProperty property) {
        // The type is set again here even though the add call already received it, so callers that
        // add with a different type end up with the source type.
        final ValueType type = V12Primitives.convertValueType(in.getValueType());
        property.setLocalizedName(in.getLocalizedName());
        property.setDescription(in.getDescription());
        property.setValueType(type);
        // Each flag is tested separately. For example, attributes 0xD (0x8 | 0x4 | 0x1) call
        // markReadOnlyMembers, markAsVisible and markAsPassword, and leave the required, read-only
        // value and system flags untouched.
        if ((in.getAttributes() & 0x4) != 0) {
            property.markReadOnlyMembers();
        }
        if ((in.getAttributes() & 0x2) != 0) {
            property.markAsRequired();
        }
        if ((in.getAttributes() & 0x1) != 0) {
            property.markAsVisible();
        }
        if ((in.getAttributes() & 0x10) != 0) {
            property.markReadOnlyValue();
        }
        // A mask of 0x0 always yields zero, so markNotPersisted() is never reached from here.
        if ((in.getAttributes() & 0x0) != 0) {
            property.markNotPersisted();
        }
        if ((in.getAttributes() & 0x20) != 0) {
            property.markSystemProperty();
        }
        if ((in.getAttributes() & 0x8) != 0) {
            property.markAsPassword();
        }
    }

    /**
     * Same as convertProperty but adds through addProperty (logon) rather than addConnectionProperty, and has no assertion on the
     * isValueUnreadable() branch.
     */
    private void convertPropertyValue(IProperty _in, IDFMConnection connection) throws Exception {
        // Unlike convertProperty, an unreadable value is read with getValueUnchecked() without any
        // assertion.
        final Property in = (Property) _in;
        CrystalValue value = null;
        if (!in.isValueUnreadable()) {
            final com.jalrolor.reports.common.value.CrystalValue cvPwd = _in.getValue();
            if (cvPwd != null) {
                value = V12Primitives.convertCrystalValue(cvPwd);
            }
        } else {
            final com.jalrolor.reports.common.value.CrystalValue cvPwd = in.getValueUnchecked();
            if (cvPwd != null) {
                value = V12Primitives.convertCrystalValue(cvPwd);
            }
        }
        final ValueType type = V12Primitives.convertValueType(_in.getValueType());
        // The property is added through addProperty, which is the set that
        // convertMissingProperties checks with getProperty.
        copyProperty(in, connection.addProperty(_in.getName(), value, type));
    }

    /**
     * Converts only the properties whose name getProperty does not already find on the target, so an
     * existing entry is kept rather than replaced.
     */
    private void convertMissingProperties(IProperties properties, IDFMConnection connection) throws Exception {
        // The collection is cast to an Iterable of IProperty. createConnection calls this twice,
        // for logon properties and then for settings, so the settings pass is checked against
        // whatever the logon pass left on the target.
        for (final IProperty _prop : (Iterable<IProperty>) properties) {
            final IProperty property = _prop;
            if (connection.getProperty(property.getName()) == null) {
                convertPropertyValue(property, connection);
            }
        }
    }

    /**
     * Converts only the properties whose name getConnectionProperty does not already find on the target.
     */
    private void convertRemainingProperties(IProperties properties, IDFMConnection connection) throws Exception {
        for (final IProperty _prop : (Iterable<IProperty>) properties) {
            final IProperty property = _prop;
            // Only connection properties are checked here, so a name that exists only among the
            // target's logon properties is still converted.
            if (connection.getConnectionProperty(property.getName()) == null) {
                convertProperty(property, connection);
            }
        }
    }

    /**
     * Each parameter is added with at most one value; a null getValue() gives an empty value list.
     */
    private void convertParameters(Parameters parameters, IDFMConnection connection) {
        final Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            final Parameter parameter = (Parameter) iterator.next();
            final List<CrystalValue> values = new ArrayList<>();
            if (parameter.getValue() != null) {
                values.add(V12Primitives.convertCrystalValue(parameter.getValue()));
            }
            connection.createParameter(parameter.getName(), parameter.getDescription(), V12Primitives.convertValueType(parameter.getValueType()), parameter.getFieldSize(), parameter.isNullable(), parameter.allowsMultipleValues(), parameter.allowsRanges(), V12Primitives.convertParameterDirection(parameter.getDirection()), values);
        }
    }

    /**
     * Exact, case-sensitive comparison with the getName() name of every data foundation connection.
     */
    private boolean isConnectionNameAvailable(String name) {
        // Never called with null, because the loop in createConnection tests name == null first
        // and stops there.
        final Collection<? extends IDFConnection> connections = dataFoundation.getConnections();
        for (IDFConnection connection : connections) {
            if (connection.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a target connection, names it and configures it entirely through report commands,
     * copies the source properties onto it, and returns either it or an equivalent connection that
     * the session already holds.
     */
    private IDFMConnection createConnection(final IConnection connection) throws Exception {
        // The driver name is always stored as DATABASE_DLL. The database type is stored as
        // PRE_QE_SERVER_TYPE only when it is not empty.
        final String originalName = connection.getDatabaseDriverName();
        final String originalDescription = connection.getDatabaseType();
        // The "Connection Name" property from getLogonProperties() is read and then removed from that collection,
        // so the copy of getLogonProperties() below does not carry it over.
        Property nameProperty = (Property) connection.getLogonProperties().getByName("Connection Name");
        String name = (nameProperty != null ? nameProperty.getValue().toValueString() : null);
        if (nameProperty != null) {
            connection.getLogonProperties().removeByName("Connection Name");
        }
        // Falls back to getProperties() only when getLogonProperties() has no such property; the name is not removed from getProperties().
        if (nameProperty == null) {
            nameProperty = (Property) connection.getProperties().getByName("Connection Name");
            name = (nameProperty != null ? nameProperty.getValue().toValueString() : null);
        }
        // make sure the name is not null, and also check if the name is available
        // If not get a new name
        while (name == null || !isConnectionNameAvailable(name)) {
            name = "connection" + connectionCounter;
            ++connectionCounter;
        }
        final CreateDataConnectionCommand createCommand = CreateDataConnectionCommand.create(targetReport, name, false);
        targetReport.addCommand(createCommand);
        // The connection is taken from the command after the command has been added to the report,
        // so the property commands below refer to that same object.
        final IDFMConnection dfmConnection = createCommand.getConnection();
        // Set original name:
        ReportCommand dfCommand = SetDataConnectionPropertyCommand.createCommand(targetReport, dfmConnection, DataConnectionProperty.DATABASE_DLL, StringValue.fromString(originalName));
        targetReport.addCommand(dfCommand);
        if (originalDescription.length() > 0) {
            dfCommand = SetDataConnectionPropertyCommand.createCommand(targetReport, dfmConnection, DataConnectionProperty.PRE_QE_SERVER_TYPE, StringValue.fromString(originalDescription));
            targetReport.addCommand(dfCommand);
        }
        // Transfer data unto the new connection
        convertMissingProperties(connection.getLogonProperties(), dfmConnection);
        convertRemainingProperties(connection.getProperties(), dfmConnection);
        convertMissingProperties(connection.getSettings(), dfmConnection);
        // Transfer internal data
        final Map connectionMap = ((Connection) connection).toPropertyMap();
        ((com.dranetor.reports.queryengine.Connection) dfmConnection).setProperties(connectionMap, true);
        // Check if there is an equivalent connection available already
        final IDFMConnection connection2 = targetReport.getDataSourceManager().getSession().getConnection(dfmConnection);
        // When the session finds an equivalent connection, that connection, not dfmConnection, is
        // returned, and createTable attaches tables to it.
        return (connection2 == null) ? dfmConnection : connection2;
    }


    /**
     * isConstant() on a source field is asserted false, and the extra settings are copied only when
     * the target field is a DatabaseField.
     */
    private void convertFields(final ITable table, final IDFMTable targetTable) throws Exception {
        // Transfer fields from the old table unto the new table
        final Iterator iterator = table.getFields().iterator();
        while (iterator.hasNext()) {
            final IField sourceField = (IField) iterator.next();
            assert !sourceField.isConstant();
            final ValueType type = V12Primitives.convertValueType(sourceField.getValueType());
            // Every target field gets the name, description, converted value type and size; only
            // the DatabaseField branch below adds attributes and precision.
            final IDFField targetField = targetTable.createField(sourceField.getName(), sourceField.getDescription(), type, sourceField.getFieldSize());
            // if necessary copy extra sql field properties
            if (targetField instanceof DatabaseField) {
                final DatabaseField to = (DatabaseField) targetField;
                to.setAttributes(sourceField.getAttributes());
                to.setPrecision(sourceField.getPrecision());
            }
        }
    }

    /**
     * Wraps the parameters in ParameterAdapter objects in iteration order. Each adapter keeps a
     * reference to its source parameter and reads from it on every call.
     */
    private Collection<IDFParameter> wrapParameters(final Collection<IParameter> parameters) {
        final Collection<IDFParameter> newParameters = new ArrayList<>();
        for (final IParameter parameter : parameters) {
            newParameters.add(new ParameterAdapter(parameter));
        }
        return newParameters;
    }

    /**
     * IDFParameter which delegate to an IParameter
     */
    private class ParameterAdapter implements IDFParameter {
        /**
         * Every getter reads through to this parameter at call time rather than from a stored
         * copy.
         */
        private final IParameter parameter;

        public ParameterAdapter(final IParameter parameter) {
            this.parameter = parameter;
        }

        public boolean allowsMultipleValues() {
            return parameter.allowsMultipleValues();
        }

        public boolean isRangeValue() {
            return parameter.allowsRanges();
        }

        /**
         * Always returns a one-element list, even when getValue() is null; unlike convertParameters, it
         * does not skip a null value.
         */
        public List<CrystalValue> getDefaultValues() {
            final List<CrystalValue> list = new ArrayList<>();
            final CrystalValue value = V12Primitives.convertCrystalValue(parameter.getValue());
            list.add(value);
            return list;
        }

        public DFParameterDirection getDirection() {
            return V12Primitives.convertParameterDirection(parameter.getDirection());
        }

        public boolean allowsNullValue() {
            return parameter.isNullable();
        }

        public ValueType getValueType() {
            return V12Primitives.convertValueType(parameter.getValueType());
        }

        public ValueType getBaseValueType() {
            // The base type is the same converted type as getValueType(); no separate base type is
            // read.
            return getValueType();
        }

        public String getDescription() {
            return parameter.getDescription();
        }

        public FieldKey getFieldKey() {
            // getFieldKey, getFormulaForm and getFormulaValueType always throw, so any code given
            // these adapters must not call them.
            throw new UnsupportedOperationException();
        }

        public int getLength() {
            return parameter.getFieldSize();
        }

        public String getDisplayName() {
            return parameter.getDisplayName();
        }

        /**
         * Returns the same converted type as getValueType().
         */
        public ValueType getParameterValueType() {
            return getValueType();
        }

        public String getName() {
            return parameter.getName();
        }

        public boolean isConstant() {
            return parameter.isConstant();
        }

        /**
         * Always the inverse of isConstant().
         */
        public boolean isNonConstant() {
            return !parameter.isConstant();
        }

        public String getFormulaForm() {
            throw new UnsupportedOperationException();
        }

        public FormulaValueType getFormulaValueType() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Maps source codes 0 to 7 onto DFTableType; for example, code 5 gives STORED_PROC. Any other
     * code throws IllegalArgumentException, which stops createTable after the table command has
     * already been added.
     */
    private DFTableType convertTableType(final TableType type) {
        switch (type.getCode()) {
            case 0: {
                return DFTableType.UNKNOWN;
            }
            case 1: {
                return DFTableType.BASE_TABLE;
            }
            case 2: {
                return DFTableType.VIEW;
            }
            case 3: {
                return DFTableType.SYSTEM_TABLE;
            }
            case 4: {
                return DFTableType.SYNONYM;
            }
            case 5: {
                return DFTableType.STORED_PROC;
            }
            case 6: {
                return DFTableType.ALIAS;
            }
            case 7: {
                return DFTableType.ROWSET_TABLE;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Table types ROWSET_TABLE and STORED_PROC are created with wrapped parameters and an empty column-rename
     * map, and only ROWSET_TABLE also passes getCommandText(); every other type uses the plain overload.
     */
    private void createTable(final ITable sourceTable, final IDFMConnection targetConnection) throws Exception {
        AddDatabaseTableCommand addTableCommand;
        // For example, a BASE_TABLE uses the plain overload, STORED_PROC uses
        // createWithParameters, and ROWSET_TABLE uses createWithNamedParameter together with its
        // command text.
        if (sourceTable.getTableType() != TableType.ROWSET_TABLE && sourceTable.getTableType() != TableType.STORED_PROC) {
            addTableCommand = AddDatabaseTableCommand.create(targetReport, targetConnection, sourceTable.getTableName(), sourceTable.getDescription(), sourceTable.getQualifiedName(), sourceTable.getAlias(), -1, false, false);
        } else {
            final Collection<IDFParameter> dataFoundationParameters = wrapParameters(sourceTable.getParameters());
            final Map columnRenames = Collections.emptyMap();
            if (sourceTable.getTableType() == TableType.ROWSET_TABLE) {
                addTableCommand = AddDatabaseTableCommand.createWithNamedParameter(targetReport, targetConnection, sourceTable.getTableName(), sourceTable.getDescription(), sourceTable.getQualifiedName(), sourceTable.getAlias(), sourceTable.getCommandText(), dataFoundationParameters, columnRenames, -1, false, false);
            } else {
                addTableCommand = AddDatabaseTableCommand.createWithParameters(targetReport, targetConnection, sourceTable.getTableName(), sourceTable.getDescription(), sourceTable.getQualifiedName(), sourceTable.getAlias(), dataFoundationParameters, columnRenames, -1, false, false);
            }
        }
        assert addTableCommand != null;
        // The snapshot must be taken before addCommand. Taken afterwards, the removeAll below
        // would leave no parameters, and no values would be applied.
        final List<IDFParameter> existingParameters = new ArrayList<>(dataFoundation.getTableParameters(false));
        targetReport.addCommand(addTableCommand);
        // The created table is found again by the getAlias() name, which convertLinks also relies on.
        final IDFMTable targetTable = dataFoundation.findTable(sourceTable.getAlias());
        assert targetTable != null;
        // The qualifiers, external indexes, overridden name, table type, linkable flag and flat
        // flag are applied only when the found table is the concrete Table class.
        if (targetTable instanceof Table) {
            final Table table2 = (Table) targetTable;
            table2.setQualifiers(sourceTable.getQualifiers());
            table2.setName(sourceTable.getExternalIndexes());
            table2.setOverriddenQualifiedTableName(sourceTable.getOverriddenQualifiedTableName());
            table2.setType(convertTableType(sourceTable.getTableType()));
            table2.setLinkable(sourceTable.isLinkable());
            table2.setConstant(sourceTable.isFlat());
        }
        // Takes only the parameters that adding this table put into the data foundation.
        final List<IDFParameter> targetParameters = new ArrayList<>(dataFoundation.getTableParameters(false));
        // removeAll matches with equals(), so only parameter objects that were not present before
        // this table was added remain.
        targetParameters.removeAll(existingParameters);
        applyParameterValues(sourceTable.getParameters(), targetParameters);
        convertFields(sourceTable, targetTable);
    }

    /**
     * Matches each source parameter against the new target parameters by name, ignoring case;
     * "Region" matches "REGION", for example. The first match that is a query-engine Parameter
     * gets the precision, attributes and offline flag, and the search for that source parameter
     * stops. A match of any other type is skipped. A null collection makes the whole call do
     * nothing.
     */
    private void applyParameterValues(Collection<Parameter> parameters, List<IDFParameter> parameterList) {
        if (parameters == null || parameterList == null) {
            return;
        }
        for (final Parameter srcParam : parameters) {
            for (final IDFParameter destParam : parameterList) {
                if (srcParam.getName().equalsIgnoreCase(destParam.getName())) {
                    if (destParam instanceof com.dranetor.reports.queryengine.Parameter) {
                        final com.dranetor.reports.queryengine.Parameter param = (com.dranetor.reports.queryengine.Parameter) destParam;
                        param.setPrecision(srcParam.getPrecision());
                        param.setAttributes(srcParam.getAttributes());
                        param.setOffline(srcParam.isOffline());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Codes 1, 2, 4 and 8 map one to one. Any other code, including a combination such as 3,
     * becomes EnforcedBoth.
     */
    private IDFTableJoin.EnforceType convertEnforceType(final TableJoinEnforcedType type) {
        switch (type.getCode()) {
            case 1: {
                return IDFTableJoin.EnforceType.NotEnforced;
            }
            case 2: {
                return IDFTableJoin.EnforceType.EnforcedFrom;
            }
            case 4: {
                return IDFTableJoin.EnforceType.EnforcedTo;
            }
            case 8: {
                return IDFTableJoin.EnforceType.EnforcedBoth;
            }
            default: {
                return IDFTableJoin.EnforceType.EnforcedBoth;
            }
        }
    }

    /**
     * Reads getValue() rather than getCode(). Codes from 1 to 512 map one to one, and any other
     * value, such as 6, becomes InnerJoin.
     */
    private IDFTableJoin.JoinType convertJoinType(final JoinType type) {
        switch (type.getValue()) {
            case 1: {
                return IDFTableJoin.JoinType.InnerJoin;
            }
            case 2: {
                return IDFTableJoin.JoinType.LeftOuterJoin;
            }
            case 4: {
                return IDFTableJoin.JoinType.RightOuterJoin;
            }
            case 8: {
                return IDFTableJoin.JoinType.FullOuterJoin;
            }
            case 16: {
                return IDFTableJoin.JoinType.UnionJoin;
            }
            case 32: {
                return IDFTableJoin.JoinType.CrossJoin;
            }
            case 64: {
                return IDFTableJoin.JoinType.ParalleleJoin;
            }
            case 128: {
                return IDFTableJoin.JoinType.SeriesJoin;
            }
            case 256: {
                return IDFTableJoin.JoinType.ProductJoin;
            }
            case 512: {
                return IDFTableJoin.JoinType.TableRelationJoin;
            }
            default: {
                return IDFTableJoin.JoinType.InnerJoin;
            }
        }
    }

    /**
     * Codes from 1 to 2048 map one to one, and any other code becomes Equal.
     */
    private IDFFieldLink.LinkType convertLinkType(final LinkOperator operator) {
        switch (operator.getCode()) {
            case 1: {
                return IDFFieldLink.LinkType.And;
            }
            case 2: {
                return IDFFieldLink.LinkType.Or;
            }
            case 4: {
                return IDFFieldLink.LinkType.Equal;
            }
            case 8: {
                return IDFFieldLink.LinkType.NotEqual;
            }
            case 16: {
                return IDFFieldLink.LinkType.LessThan;
            }
            case 32: {
                return IDFFieldLink.LinkType.LessOrEqual;
            }
            case 64: {
                return IDFFieldLink.LinkType.GreaterThan;
            }
            case 128: {
                return IDFFieldLink.LinkType.GreaterOrEqual;
            }
            case 256: {
                return IDFFieldLink.LinkType.Plus;
            }
            case 512: {
                return IDFFieldLink.LinkType.Minus;
            }
            case 1024: {
                return IDFFieldLink.LinkType.Multiply;
            }
            case 2048: {
                return IDFFieldLink.LinkType.Divide;
            }
            default: {
                return IDFFieldLink.LinkType.Equal;
            }
        }
    }

    private void convertLinks() throws Exception {
        final List<ILink> links = dataInterface.getLinks();
        for (final ILink link : links) {
            // Both tables are resolved by the source table's alias, which is the name createTable
            // gave the target table.
            final IDFTable source = dataFoundation.findTable(link.getLeftField().getTable().getAlias());
            final IDFTable dest = dataFoundation.findTable(link.getRightField().getTable().getAlias());
            // A join is added only when the pair has none yet. Its enforcement and join type come
            // from the first link for that pair; later links between the same tables only add
            // field links to it.
            if (dataFoundation.getTableJoin(source, dest) == null) {
                final IDFTableJoin.EnforceType enforcedType = convertEnforceType(link.getEnforcedType());
                final IDFTableJoin.JoinType jointype = convertJoinType(link.getJoinType());
                assert source != null && dest != null && enforcedType != null && jointype != null;
                final ReportCommand addTableJoinCommand = AddTableJoinCommand.create(targetReport, source, dest, enforcedType, jointype);
                targetReport.addCommand(addTableJoinCommand);
            }
            // The join is fetched again so that the same path covers both a join created just now
            // and one that already existed.
            final IDFMTableJoin join = dataFoundation.getTableJoin(source, dest);
            assert join != null;
            // Fields are looked up by the getName() name on the tables resolved above.
            final IDFField sourceField = source.getField(link.getLeftField().getName());
            final IDFField destField = dest.getField(link.getRightField().getName());
            final IDFFieldLink.LinkType operator = convertLinkType(link.getOperator());
            assert sourceField != null && destField != null && operator != null;
            join.createFieldLink(sourceField, destField, operator);
        }
        // The ordering string and the value from getConnectionMatch() are applied once, after all joins are in
        // place.
        final String renderingOrder = dataInterface.getLinkEditorProperties();
        final ReportCommand changeLinkEditorPropertiesCommand = ChangeLinkEditorPropertiesCommand.create(targetReport, renderingOrder);
        targetReport.addCommand(changeLinkEditorPropertiesCommand);
        // This flag is set directly on the report definition, not through a report command like
        // the steps above.
        targetReport.getReportDefinition().setLinkOrderingEnforced(dataInterface.getConnectionMatch());
    }
}
