/*
 * Translates an SDK database description (tables, stored procedures, command tables, their fields,
 * connections and joins) into a data foundation design held by one builder instance. buildDesign
 * drives the path: each table is added with a freshly built connection, then every join is
 * resolved by alias against tables already in the design, so tables must come before joins.
 * Parameters from procedures, command tables and connections are wrapped in DFParameterAdapter and
 * copied onto the design objects. Every add method writes into the same design field, so repeated
 * calls accumulate rather than reset.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMParameterizedTable;
import com.torvevia.reports.datamodel.IDFMSQLCommandTable;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.datafoundation.DFObjectFactory;
import com.dranetor.reports.datafoundation.SessionFactory;
import com.dranetor.sdk.occa.report.data.Field;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.ICommandTable;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.Value;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DFBuilder
extends BuilderBase {
    /**
     * The single design that every add method writes into; it is created once per builder and
     * returned as is by buildDesign.
     */
    private final IDFDesign design;

    /**
     * Uses a freshly created session from SessionFactory rather than one supplied by the caller.
     */
    public DFBuilder() {
        this(SessionFactory.createSession());
    }

    public DFBuilder(IDFSession iDFSession) {
        this.design = DFObjectFactory.createDesign(DFObjectFactory.DFType.QE, iDFSession);
    }

    /**
     * Picks the design table kind from the SDK table: command tables become SQL command tables
     * carrying their command text, other procedures become parameterized tables, and anything else
     * becomes a plain table. Parameters and then data fields are copied onto the result.
     */
    public void addTable(IDFMConnection iDFMConnection, ITable iTable) {
        IDFMTable table;
        if (iTable instanceof ICommandTable || iTable instanceof IProcedure) {
            IDFMParameterizedTable parameterizedTable;
            if (iTable instanceof ICommandTable) {
                ICommandTable commandTable = (ICommandTable)iTable;
                IDFMSQLCommandTable iDFMSQLCommandTable = this.design.createCommandTable(iDFMConnection, iTable.getAlias(), iTable.getName(), iTable.getQualifiedName(), iTable.getDescription(), -1, true);
                iDFMSQLCommandTable.setCommandText(commandTable.getCommandText());
                parameterizedTable = iDFMSQLCommandTable;
                table = iDFMSQLCommandTable;
            } else {
                parameterizedTable = this.design.createParameterizedTable(iDFMConnection, iTable.getAlias(), iTable.getName(), iTable.getQualifiedName(), iTable.getDescription(), -1, true);
                table = parameterizedTable;
            }
            // Command tables are handled as procedures here as well
            for (IDFParameter iDFParameter : this.collectParameters(((IProcedure)iTable).getParameters())) {
                // Each parameter comes through DFParameterAdapter, so its direction is always
                // input here.
                parameterizedTable.addParameter(iDFParameter.getName(), iDFParameter.getDescription(), iDFParameter.getParameterValueType(), iDFParameter.getLength(), iDFParameter.allowsNullValue(), iDFParameter.allowsMultipleValues(), iDFParameter.isRangeValue(), iDFParameter.getDirection(), iDFParameter.getDefaultValues());
            }
        } else {
            table = this.design.createTable(iDFMConnection, iTable.getAlias(), iTable.getName(), iTable.getQualifiedName(), iTable.getDescription(), -1, true);
        }
        assert (table != null);
        List arrayList = iTable.getDataFields();
        if (arrayList.size() > 0) {
            // Command tables are expected to arrive with no data fields; the assert checks this
            // only when assertions are enabled.
            assert (!(iTable instanceof ICommandTable));
            for (IField iField : (List<IField>)arrayList) {
                this.addField(iField, table);
            }
        }
    }

    /**
     * Keeps only the entries that are IParameterField and wraps each in an adapter. Other fields
     * are skipped, so a list with none yields an empty collection. The adapters read the SDK field
     * on each call rather than copying its values.
     */
    public Collection<IDFParameter> collectParameters(Fields fields) {
        ArrayList<IDFParameter> arrayList = new ArrayList<IDFParameter>();
        for (Field field : (Fields<Field>)fields) {
            if (!(field instanceof IParameterField)) continue;
            IParameterField iParameterField = (IParameterField)field;
            arrayList.add(new DFParameterAdapter(iParameterField));
        }
        return arrayList;
    }

    /**
     * Each call builds a new design connection, so two tables sharing one SDK connection end up
     * with separate connection objects.
     */
    public void addTableWithConnection(ITable iTable) {
        IDFMConnection iDFMConnection = this.buildConnection(iTable.getConnection());
        this.addTable(iDFMConnection, iTable);
    }

    /**
     * The SDK field type is converted to a design value type through TypeConverter, while name,
     * description and length pass straight through. Both arguments must be non-null.
     */
    public void addField(IField iField, IDFMTable iDFMTable) {
        assert (iDFMTable != null && iField != null);
        ValueType valueType = TypeConverter.toValueType(iField.getType());
        iDFMTable.addField(iField.getName(), iField.getDescription(), valueType, iField.getLength());
    }

    /**
     * Order matters: joins look tables up by alias, so all tables are added first. Calling this
     * again on the same builder adds the tables and joins a second time to the same design.
     */
    public IDFDesign buildDesign(IDatabase iDatabase) {
        for (ITable iTable : iDatabase.getTables()) {
            this.addTableWithConnection(iTable);
        }
        for (ITableJoin iTableJoin : iDatabase.getTableJoins()) {
            this.addJoin(iTableJoin);
        }
        return this.design;
    }

    /**
     * Both aliases must already name tables in the design, otherwise IllegalArgumentException is
     * thrown before any join is created. The enforce and join types are converted once, then each
     * field link is resolved by field name on the source and target tables and given its own link
     * type.
     */
    public void addJoin(ITableJoin iTableJoin) {
        IDFTable iDFTable = this.design.findTable(iTableJoin.getSourceTableAlias());
        IDFTable iDFTable2 = this.design.findTable(iTableJoin.getTargetTableAlias());
        if (iDFTable2 == null || iDFTable == null) {
            throw new IllegalArgumentException();
        }
        Iterator iterator = iTableJoin.getFieldLinks().iterator();
        IDFTableJoin.EnforceType enforceType = TypeConverter.toEnforceType(iTableJoin.getEnforceJoin());
        IDFTableJoin.JoinType joinType = TypeConverter.toJoinType(iTableJoin.getJoinOperator());
        IDFMTableJoin iDFMTableJoin = this.design.createTableJoin(iDFTable, iDFTable2, enforceType, joinType);
        while (iterator.hasNext()) {
            FieldLink fieldLink = (FieldLink)iterator.next();
            iDFMTableJoin.addFieldLink(iDFTable.findField(fieldLink.getFromField().getName()), iDFTable2.findField(fieldLink.getToField().getName()), TypeConverter.toLinkType(fieldLink.getLinkOperator()));
        }
    }

    /**
     * Creates the connection and copies its parameters. It then turns each string-keyed attribute
     * into a typed property under a mapped name, and finally sets user name and password from the
     * connection info.
     */
    public IDFMConnection buildConnection(IConnection iConnection) throws DFException {
        IDFMConnection iDFMConnection = this.design.createConnection(iConnection.getName());
        Collection<IDFParameter> collection = this.collectParameters(iConnection.getParameters());
        for (IDFParameter iDFParameter : collection) {
            iDFMConnection.addParameter(iDFParameter.getName(), iDFParameter.getDescription(), iDFParameter.getParameterValueType(), iDFParameter.getLength(), iDFParameter.allowsNullValue(), iDFParameter.isRangeValue(), iDFParameter.allowsMultipleValues(), iDFParameter.getDirection(), iDFParameter.getDefaultValues());
        }
        PropertyBag propertyBag = iConnection.getConnectionInfo().getAttributes();
        for (Object object : propertyBag.keySet()) {
            assert (object instanceof String);
            // Non-string keys are skipped when assertions are off.
            if (!(object instanceof String)) continue;
            String string = (String)object;
            Object object2 = propertyBag.get(string);
            FormulaValue formulaValue = null;
            // The type defaults to string, so a null value or a value of an unhandled type is
            // stored as a string property.
            ValueType valueType = ValueType.string;
            if (object2 instanceof String) {
                formulaValue = StringValue.fromString((String)object2);
                valueType = ValueType.string;
            } else if (object2 instanceof Boolean) {
                formulaValue = ((Boolean)object2).booleanValue() ? BooleanValue.TRUE : BooleanValue.FALSE;
                valueType = ValueType.bool;
            } else if (object2 instanceof Number) {
                // Every Number is widened to double; for example, an Integer 1433 becomes the
                // number value 1433.0.
                formulaValue = NumberValue.fromDouble(((Number)object2).doubleValue());
                valueType = ValueType.number;
            }
            // Unsupported attribute types are stored as an empty string
            if (formulaValue == null) {
                formulaValue = StringValue.empty;
            }
            iDFMConnection.addProperty(this.mapPropertyName(string), formulaValue, valueType);
        }
        // The credentials come from the connection info, not from the attribute bag, and are
        // written after all the attributes.
        iDFMConnection.setProperty(DataConnectionProperty.userName.toString(), StringValue.fromString(iConnection.getConnectionInfo().getUserName()));
        iDFMConnection.setProperty(DataConnectionProperty.password.toString(), StringValue.fromString(iConnection.getConnectionInfo().getPassword()));
        return iDFMConnection;
    }

    /**
     * Maps five known attribute names, compared ignoring case, to DataConnectionProperty names;
     * for example, "server name" gives serverName.toString(). Any other name is returned
     * unchanged.
     */
    public String mapPropertyName(String string) {
        if (string.equalsIgnoreCase("Database DLL")) {
            return DataConnectionProperty.databaseDll.toString();
        }
        if (string.equalsIgnoreCase("Database Name")) {
            return DataConnectionProperty.databaseName.toString();
        }
        if (string.equalsIgnoreCase("Server Name")) {
            return DataConnectionProperty.serverName.toString();
        }
        if (string.equalsIgnoreCase("URI")) {
            return DataConnectionProperty.uri.toString();
        }
        if (string.equalsIgnoreCase("Connection String")) {
            return DataConnectionProperty.connectionString.toString();
        }
        return string;
    }

    /**
     * Presents an SDK parameter field as a design parameter by reading the wrapped field on each
     * call. Direction is fixed to input, and the field key, display name and formula accessors are
     * not supported and throw UnsupportedOperationException.
     */
    private class DFParameterAdapter
    implements IDFParameter {
        private final IParameterField parameterField;

        public DFParameterAdapter(IParameterField iParameterField) {
            assert (iParameterField != null);
            this.parameterField = iParameterField;
        }

        @Override
        public boolean allowsMultipleValues() {
            return this.parameterField.getAllowMultiValue();
        }

        @Override
        public boolean isRangeValue() {
            // Only the range kind counts as a range; any other kind reports false.
            return this.parameterField.getValueRangeKind() == ParameterValueRangeKind.range;
        }

        @Override
        public List<CrystalValue> getDefaultValues() {
            ArrayList<CrystalValue> arrayList = new ArrayList<CrystalValue>();
            // Each default value is converted using the parameter's own type and keeps its
            // original order; a parameter with no defaults gives an empty list.
            for (Value value : (Iterable<Value>)(Iterable)this.parameterField.getDefaultValues()) {
                arrayList.add(TypeConverter.toParameterValue(value, this.parameterField.getType()));
            }
            return arrayList;
        }

        @Override
        public DFParameterDirection getDirection() {
            return DFParameterDirection.input;
        }

        @Override
        public boolean allowsNullValue() {
            return this.parameterField.getAllowNullValue();
        }

        @Override
        public ValueType getValueType() {
            // Uses the same conversion as getParameterValueType, so both methods report the same
            // type.
            return TypeConverter.toValueType(this.parameterField.getType());
        }

        @Override
        public String getDescription() {
            return this.parameterField.getDescription();
        }

        @Override
        public FieldKey getFieldKey() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getLength() {
            return this.parameterField.getLength();
        }

        @Override
        public String getDisplayName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ValueType getParameterValueType() {
            return TypeConverter.toValueType(this.parameterField.getType());
        }

        @Override
        public String getName() {
            return this.parameterField.getName();
        }

        @Override
        public boolean isNonRecurring() {
            // Always the negation of isRecurring.
            return !this.parameterField.getIsRecurring();
        }

        @Override
        public boolean isRecurring() {
            return this.parameterField.getIsRecurring();
        }

        @Override
        public String getFormulaForm() {
            throw new UnsupportedOperationException();
        }

        @Override
        public FormulaValueType getFormulaValueType() {
            throw new UnsupportedOperationException();
        }
    }

}
