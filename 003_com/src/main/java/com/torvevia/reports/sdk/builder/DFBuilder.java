/*
 * Builds one query-engine data foundation design from report SDK database objects and returns it.
 * The design field holds all shared state, and every add method writes into it. addDatabase first
 * passes each table through addTableFromConnection, which opens the table's connection with
 * addConnection and then calls addTable. Only after that does it add the joins, because a join
 * looks up both of its tables by alias. Report parameter fields become design parameters through
 * toParameters, which wraps each one in the ParameterFieldAdapter inner class.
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

public class DFBuilder extends BuilderBase
{

    /**
     * Opens a new session from SessionFactory and passes it to the session constructor.
     */
    public DFBuilder()
    {
        this(SessionFactory.createSession());
    }

    public DFBuilder(IDFSession session)
    {
        super();
        // The design is created once per builder, so every later add call on this builder adds to
        // the same design.
        design = DFObjectFactory.createDesign(DFObjectFactory.DFType.QE, session);
    }

    /**
     * Picks the kind of design table from the runtime type of the SDK table. A command table
     * becomes a SQL command table that keeps its command text, a procedure becomes a parameterized
     * table, and anything else becomes a plain table. In the first two cases the parameter fields
     * are copied as table parameters.
     */
    public void addTable(IDFMConnection connection, ITable table)
    {
        IDFMTable designTable = null;
        if((table instanceof ICommandTable) || (table instanceof IProcedure))
        {
            IDFMParameterizedTable parameterizedTable = null;
            if(table instanceof ICommandTable)
            {
                ICommandTable commandTable = (ICommandTable)table;
                IDFMSQLCommandTable sqlCommandTable = design.createSQLCommandTable(connection, table.getAlias(), table.getName(), table.getQualifiedName(), table.getDescription(), -1, true);
                sqlCommandTable.setCommandText(commandTable.getCommandText());
                parameterizedTable = sqlCommandTable;
                designTable = sqlCommandTable;
            } else
            {
                parameterizedTable = design.createParameterizedTable(connection, table.getAlias(), table.getName(), table.getQualifiedName(), table.getDescription(), -1, true);
                designTable = parameterizedTable;
            }
            // toParameters keeps only the IParameterField entries, so other kinds of field in the
            // parameter list add no parameter.
            for(IDFParameter handler : toParameters(((IProcedure)table).getParameters()))
            {
                parameterizedTable.createParameter(handler.getName(), handler.getDescription(), handler.getValueType(), handler.getLength(), handler.allowsNullValue(), handler.allowsMultipleValues(), handler.isRangeValue(), handler.getDirection(), handler.getDefaultValues());
            }

        } else
        {
            designTable = design.createTable(connection, table.getAlias(), table.getName(), table.getQualifiedName(), table.getDescription(), -1, true);
        }
        assert designTable != null;
        List fields = table.getDataFields();
        // Each data field becomes a design field in list order through addField. An empty list
        // leaves the table with no fields.
        if(fields.size() > 0)
        {
            assert !(table instanceof ICommandTable);
            IField field;
            for(Iterator iterator = fields.iterator(); iterator.hasNext(); addField(field, designTable))
            {
                field = (IField)iterator.next();
            }

        }
    }

    /**
     * Filters the field collection down to parameter fields and wraps each one in an adapter,
     * keeping their order. For example, three fields of which the first and third are parameter
     * fields give two adapters, in that order. The adapters keep a reference to the field and read
     * from it on every call.
     */
    public Collection<IDFParameter> toParameters(Fields fields)
    {
        List handlers = new ArrayList();
        for(Field field : (Fields<Field>)fields)
        {
            if(field instanceof IParameterField)
            {
                IParameterField parameterField = (IParameterField)field;
                handlers.add(new ParameterFieldAdapter(parameterField));
            }
        }

        return handlers;
    }

    /**
     * The connection is opened by name again for every table, so two tables that share a
     * connection each call addConnection.
     */
    public void addTableFromConnection(ITable table)
    {
        IDFMConnection connection = addConnection(table.getConnection());
        addTable(connection, table);
    }

    public void addField(IField field, IDFMTable table)
    {
        assert table != null && field != null;
        // TypeConverter maps the SDK field type to a ValueType, while the name, description and
        // length are copied as they are.
        ValueType valueType = TypeConverter.toValueType(field.getType());
        table.createField(field.getName(), field.getDescription(), valueType, field.getLength());
    }

    /**
     * Tables must go in before joins, because addTableJoin throws IllegalArgumentException when
     * either end of a join is not yet in the design.
     */
    public IDFDesign addDatabase(IDatabase database)
    {
        for(Iterator iterator = database.getTables().iterator(); iterator.hasNext();)
        {
            ITable table = (ITable)iterator.next();
            addTableFromConnection(table);
        }

        ITableJoin tableJoin;
        for(Iterator tableJoinsIter = database.getTableJoins().iterator(); tableJoinsIter.hasNext(); addTableJoin(tableJoin))
        {
            tableJoin = (ITableJoin)tableJoinsIter.next();
        }

        return design;
    }

    public void addTableJoin(ITableJoin join)
    {
        // The source alias gives the left table and the target alias gives the right table.
        IDFTable left = design.findTable(join.getSourceTableAlias());
        IDFTable right = design.findTable(join.getTargetTableAlias());
        if(right == null || left == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            Iterator fieldLinks = join.getFieldLinks().iterator();
            // The enforce setting and the join operator are both translated by TypeConverter
            // before the join is created.
            IDFTableJoin.EnforceType et = TypeConverter.toEnforceType(join.getEnforceJoin());
            IDFTableJoin.JoinType jt = TypeConverter.toJoinType(join.getJoinOperator());
            IDFMTableJoin mtj = design.createTableJoin(left, right, et, jt);
            while(fieldLinks.hasNext())
            {
                FieldLink fieldLink = (FieldLink)fieldLinks.next();
                // Each link looks up its from field by name on the left table and its to field by
                // name on the right table, so the links follow the source-to-target direction of
                // the join.
                mtj.createFieldLink(left.getField(fieldLink.getFromField().getName()), right.getField(fieldLink.getToField().getName()), TypeConverter.toLinkType(fieldLink.getLinkOperator()));
            }

            return;
        }
    }

    /**
     * Opens the named connection, copies its parameters, and turns each entry of the
     * connection-info attribute bag into a typed property. The user name and password are then
     * added as string properties.
     */
    public IDFMConnection addConnection(IConnection connect)
        throws DFException
    {
        IDFMConnection connection = design.openConnection(connect.getName());
        for(IDFParameter parameter : toParameters(connect.getParameters()))
        {
            connection.createParameter(parameter.getName(), parameter.getDescription(), parameter.getValueType(), parameter.getLength(), parameter.allowsNullValue(), parameter.isRangeValue(), parameter.allowsMultipleValues(), parameter.getDirection(), parameter.getDefaultValues());
        }

        PropertyBag attributes = connect.getConnectionInfo().getAttributes();
        for(Iterator keys = attributes.keySet().iterator(); keys.hasNext();)
        {
            Object o = keys.next();
            assert o instanceof String;
            // Keys that are not strings are skipped here when assertions are off. With assertions
            // on, the assert above fails first.
            if(o instanceof String)
            {
                String propName = (String)o;
                Object value = attributes.get(propName);
                com.dranetor.reports.common.value.FormulaValue cv = null;
                ValueType type = ValueType.string;
                // Strings, booleans and numbers each keep their own value type. For example, an
                // Integer 1521 is stored as the number value 1521.0 through doubleValue.
                if(value instanceof String)
                {
                    String sValue = (String)value;
                    cv = StringValue.fromString(sValue);
                    type = ValueType.string;
                } else
                if(value instanceof Boolean)
                {
                    Boolean bValue = (Boolean)value;
                    cv = bValue.booleanValue() ? BooleanValue.TRUE : BooleanValue.FALSE;
                    type = ValueType.bool;
                } else
                if(value instanceof Number)
                {
                    Number dValue = (Number)value;
                    cv = NumberValue.fromDouble(dValue.doubleValue());
                    type = ValueType.number;
                }
                // Any other value type, or a null value, ends up as an empty string value with
                // type string.
                if(cv == null)
                    cv = StringValue.empty;
                // The property name is translated only after the value is built. For example, the
                // key "Server Name" is stored under the pre-QE server name property.
                propName = toConnectionProperty(propName);
                connection.addProperty(propName, cv, type);
            }
        }

        // The user id and password come from the connection info getters, not from the attribute
        // bag.
        connection.addProperty(DataConnectionProperty.USER_ID.toString(), StringValue.fromString(connect.getConnectionInfo().getUserName()), ValueType.string);
        connection.addProperty(DataConnectionProperty.PASSWORD.toString(), StringValue.fromString(connect.getConnectionInfo().getPassword()), ValueType.string);
        return connection;
    }

    // Maps connection attribute names to data connection property names; other names pass through unchanged
    public String toConnectionProperty(String property)
    {
        // Matching ignores case, so "server name" also maps to the server name property.
        if(property.equalsIgnoreCase("Database DLL"))
            return DataConnectionProperty.DATABASE_DLL.toString();
        // Each check is a full-string match, so a name that only contains one of these phrases
        // passes through unchanged.
        if(property.equalsIgnoreCase("Database Name"))
            return DataConnectionProperty.DATABASE.toString();
        if(property.equalsIgnoreCase("Server Name"))
            return DataConnectionProperty.PRE_QE_SERVER_NAME.toString();
        if(property.equalsIgnoreCase("URI"))
            return DataConnectionProperty.JDBC_CONNECTION_STRING.toString();
        if(property.equalsIgnoreCase("Connection String"))
            return DataConnectionProperty.CONNECTION_STRING.toString();
        else
            return property;
    }

    /**
     * Set once in the constructor and returned by addDatabase, so callers who hold that return
     * value see any later additions made by this builder.
     */
    private final IDFDesign design;

    // Exposes a report parameter field as a data foundation parameter
    private class ParameterFieldAdapter
        implements IDFParameter
    {

        public boolean allowsMultipleValues()
        {
            return parameterField.getAllowMultiValue();
        }

        public boolean isRangeValue()
        {
            // Reports a range only when the kind is exactly range; every other kind gives false.
            return parameterField.getValueRangeKind() == ParameterValueRangeKind.range;
        }

        public List<CrystalValue> getDefaultValues()
        {
            // Each default value is converted with the parameter field's type, so every entry in
            // the list shares that one type.
            List Values = new ArrayList();
            for(Iterator i = parameterField.getDefaultValues().iterator(); i.hasNext();)
            {
                Value v = (Value)i.next();
                Values.add(TypeConverter.toParameterValue(v, parameterField.getType()));
            }

            return Values;
        }

        public DFParameterDirection getDirection()
        {
            // Always INPUT, whatever the underlying field says.
            return DFParameterDirection.INPUT;
        }

        public ValueType getParameterValueType()
        {
            return TypeConverter.toValueType(parameterField.getType());
        }

        public boolean allowsNullValue()
        {
            return parameterField.getAllowNullValue();
        }

        public String getDescription()
        {
            return parameterField.getDescription();
        }

        /**
         * Throws. The parameter creation in addTable and addConnection calls only name,
         * description, value type, length, the null, multiple-value and range flags, direction and
         * default values, and never calls this.
         */
        public FieldKey getFieldKey()
        {
            throw new UnsupportedOperationException();
        }

        public int getLength()
        {
            return parameterField.getLength();
        }

        public String getFullName()
        {
            throw new UnsupportedOperationException();
        }

        public String getDisplayName()
        {
            throw new UnsupportedOperationException();
        }

        public ValueType getBaseValueType()
        {
            // Derived from the converted value type, so it always agrees with getValueType.
            return getValueType().getBaseValueType();
        }

        public ValueType getValueType()
        {
            return TypeConverter.toValueType(parameterField.getType());
        }

        public String getName()
        {
            return parameterField.getName();
        }

        public boolean isNonRecurring()
        {
            // Negates the recurring flag, so exactly one of isRecurring and isNonRecurring is
            // true.
            return !parameterField.getIsRecurring();
        }

        public boolean isRecurring()
        {
            return parameterField.getIsRecurring();
        }

        public String getFormulaForm()
        {
            throw new UnsupportedOperationException();
        }

        public FormulaValueType getFormulaValueType()
        {
            throw new UnsupportedOperationException();
        }

        private final IParameterField parameterField;

        public ParameterFieldAdapter(IParameterField parameterField)
        {
            // The adapter reads from this field on every call, so it must not be null.
            assert parameterField != null;
            this.parameterField = parameterField;
        }
    }

}
