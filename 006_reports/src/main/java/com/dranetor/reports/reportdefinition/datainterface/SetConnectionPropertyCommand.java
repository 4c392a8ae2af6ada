/*
 * A report command that sets one connection property, chosen by a DatabaseConnectionType, on a
 * query-engine Connection. The factories check their arguments and store the value to set in
 * oldValue. prepare builds a DatabaseConnection helper from the format context's DataInterface and
 * reads the property's current value into newValue. execute writes oldValue and undo writes
 * newValue, both through applyValue, which dispatches on the type code; prepare must run before
 * either, because helper is null until then.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.UnexpectedStateException;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportCommand3;

public class SetConnectionPropertyCommand extends ReportCommand3 {

    private Connection connectionInfo;
    private DatabaseConnectionType type;
    private DatabaseConnection helper;

    private String typeName;

    /**
     * The value execute applies, taken from the factory argument.
     */
    private Object oldValue;
    /**
     * The setting read in prepare before any change; undo reapplies it, and it may stay null for
     * the result-set, custom or XML-dataset kinds.
     */
    private Object newValue;

    public static CommandResult createWithValue(ReportDocument reportDefinition,
    Connection database,
    							DatabaseConnectionType type,
    							Value object) {

       	// Null arguments fail the assertion and produce null instead of a command, so callers must
       	// check the result.
       	if (reportDefinition == null ||
			database == null ||
			type == null ||
			object == null ||
			!(object instanceof Value)) {
				CrystalAssert.check(false);
				return null;
		}

		// A type that fromCode built from an out-of-range code is turned away here, so applyValue
		// only sees codes 0 to 10.
		if (!DatabaseConnectionType.isValidCode(type.getCode())) {
		       CrystalAssert.check(false);
			return null;
		}

        return new SetConnectionPropertyCommand (reportDefinition, database, type, object);
	}

	public static CommandResult createWithObject(ReportDocument reportDefinition,
	Connection database,
	DatabaseConnectionType type,
	Object object) {

		if (reportDefinition == null ||
		database == null ||
		type == null ||
		object == null) {
			CrystalAssert.check(false);
			return null;
		}

		if (!DatabaseConnectionType.isValidCode(type.getCode())) {
		    CrystalAssert.check(false);
		    return null;
		}

		return new SetConnectionPropertyCommand (reportDefinition, database, type, object);
	}

	private SetConnectionPropertyCommand(ReportDocument reportDefinition,
		Connection conInfo,
		DatabaseConnectionType type,
		Object oldValue) {
		super(reportDefinition, "SetDataConnectionPropertyCommand");
		this.connectionInfo = conInfo;
		this.type = type;
		// The text is captured once; for CUSTOM, a later setCustomText call does not change
		// typeName but does change type.toString(), which the other branches use.
		this.typeName = this.type.toString();
		this.oldValue = oldValue;
		this.helper = null;
	}


    /**
     * The cast requires the command's format context to be a FieldCollection.
     */
    public void prepare() throws CrystalException {
        DataInterface source = ((FieldCollection)getFormatContext()).getDataInterface();
        helper = new DatabaseConnection(source, connectionInfo);

		if (type.equals(DatabaseConnectionType.PRE_QE_SERVER_NAME) 	||
				type.equals(DatabaseConnectionType.DATABASE)				||
				type.equals(DatabaseConnectionType.USER_ID))
		{
			StringBuffer serverSB = new StringBuffer();
			StringBuffer databaseSB = new StringBuffer();
			StringBuffer userSB = new StringBuffer();
			StringBuffer passwordSB = new StringBuffer();
			// For server name, database and user ID, the helper fills all four buffers in one
			// call, and only the one that matches the type is kept.
			helper.fillConnectionInfo(serverSB, databaseSB, userSB, passwordSB);

        	if (type.equals(DatabaseConnectionType.PRE_QE_SERVER_NAME)) newValue =
        		StringValue.fromString(serverSB.toString());
        	if (type.equals(DatabaseConnectionType.DATABASE)) newValue =
        		StringValue.fromString( databaseSB.toString());
			if (type.equals(DatabaseConnectionType.USER_ID)) newValue =
				StringValue.fromString(userSB.toString());
		}
		else if (type.equals(DatabaseConnectionType.JDBC_CONNECTION_STRING)) {
			StringBuffer buff = new StringBuffer();
            // Read under the name JDBC CONNECTION STRING; a null result is appended as the text
            // null, so this branch never leaves newValue null.
            buff.append(helper.getStringProperty(typeName.toString()));
            newValue = StringValue.fromString(buff.toString());
        }
		else if (type.equals(DatabaseConnectionType.PASSWORD)) {
		    // The stored password is not read back; an empty value is captured instead, so undo
		    // would set an empty password.
		    newValue = StringValue.empty;
        }
		else if (type.equals(DatabaseConnectionType.DATABASE_DLL)) {
			// Read through the helper's server type, while applyValue writes this kind to the
			// connection's driver name.
			newValue = StringValue.fromString(helper.getServerType());
		}
		else if (type.equals(DatabaseConnectionType.PRE_QE_SERVER_TYPE)) {
			// Read straight from the connection, while applyValue writes it as a string property
			// under PreQEServerType.
			newValue = StringValue.fromString(connectionInfo.getDatabaseType());
		}
		else if (type.equals(DatabaseConnectionType.JAVA_RESULT_SET)) {
			newValue = helper.getPropertyValue(DatabaseConnectionType.JAVA_RESULT_SET.toString());
		}
		else if (type.equals(DatabaseConnectionType.CONNECTION_STRING)) {
			newValue = helper.getStringProperty(DatabaseConnectionType.CONNECTION_STRING.toString());
		}
		else if (type.equals(DatabaseConnectionType.CUSTOM)) {
			// A custom property is tried as a string first and, when that gives null, as a general
			// value, both under the CUSTOM text.
			newValue = helper.getStringProperty(type.toString());
			if (newValue == null)
				newValue = helper.getPropertyValue(type.toString());
		}
		else if (type.equals(DatabaseConnectionType.XML_DATASET)) {
			newValue = helper.getPropertyValue(DatabaseConnectionType.XML_DATASET.toString());
		}
		else {
			CrystalAssert.check(false);
			throw new UnexpectedStateException();
		}

		// String-typed kinds fall back to StringValue.empty so that applyValue's StringValue cast
		// has a value; result-set, XML-dataset and custom values may stay null.
		if (newValue == null) {
			switch (type.getCode()) {
				case DatabaseConnectionType.PRE_QE_SERVER_NAME_CODE:
				case DatabaseConnectionType.DATABASE_CODE:
				case DatabaseConnectionType.USER_ID_CODE:
				case DatabaseConnectionType.DATABASE_DLL_CODE:
				case DatabaseConnectionType.PRE_QE_SERVER_TYPE_CODE:
				case DatabaseConnectionType.CONNECTION_STRING_CODE:
				case DatabaseConnectionType.JDBC_CONNECTION_STRING_CODE:
					newValue = StringValue.empty;
				default:
					break;
			}
		}
	}

	public boolean canUndo() {
		return false;
	}

	public void undo() throws CrystalException {
		// Reapplies the value captured in prepare through the same dispatch that execute uses.
		Object value = getNewValue();
		applyValue( value );
	}

	private Object getNewValue() throws QueryEngineException {
	    return newValue;
	}

    public void execute() throws CrystalException {
        Object value = oldValue;
        applyValue (value );
    }

    /**
     * Each string-typed kind casts value to StringValue, so a value of another class there throws
     * ClassCastException and a null one throws NullPointerException.
     */
    private void applyValue( Object value ) throws CrystalException  {
        switch (type.getCode()) {
            case DatabaseConnectionType.PRE_QE_SERVER_NAME_CODE:
                helper.setServerName(((StringValue)value).getString());
                break;
            case DatabaseConnectionType.DATABASE_CODE:
                helper.setDatabaseName(((StringValue)value).getString());
                break;
            case DatabaseConnectionType.USER_ID_CODE:
                helper.setUserId(((StringValue)value).getString());
                break;
            case DatabaseConnectionType.PASSWORD_CODE:
                boolean savePassword = true;
                helper.setPassword(((StringValue)value).getString());
                break;
            case DatabaseConnectionType.JDBC_CONNECTION_STRING_CODE:
                helper.setConnectionString (((StringValue)value).getString());
                break;
            case DatabaseConnectionType.DATABASE_DLL_CODE:
                connectionInfo.setDatabaseDriverName(((StringValue)value).getString());
                break;
            case DatabaseConnectionType.PRE_QE_SERVER_TYPE_CODE:
                helper.setStringProperty(type.toString(), ((StringValue)value).getString(), false);
                break;
            case DatabaseConnectionType.JAVA_RESULT_SET_CODE:
                helper.setObjectProperty(DatabaseConnectionType.JAVA_RESULT_SET.toString(), value);
                break;
            case DatabaseConnectionType.CONNECTION_STRING_CODE:
                helper.setStringProperty(type.toString(), ((StringValue)value).getString(), false);
                break;
            case DatabaseConnectionType.CUSTOM_CODE:
                // Custom values are stored by their runtime class: strings, booleans and numbers
                // (as a long) get typed setters, and anything else is stored as an object.
                if (value instanceof StringValue)
                	helper.setStringProperty (type.toString(), ((StringValue)value).getString(), false);
                else if (value instanceof BooleanValue)
                	helper.setBooleanProperty(type.toString(), (BooleanValue)value);
                else if (value instanceof NumberValue)
                	helper.setLongProperty(type.toString(), ((NumberValue)value).getLong());
				else
					helper.setObjectProperty(type.toString(), value);
                break;
            case DatabaseConnectionType.XML_DATASET_CODE:
                helper.setObjectProperty(DatabaseConnectionType.XML_DATASET.toString(), value);
                break;
            default:
            	CrystalAssert.check(false);
                throw new UnexpectedStateException();
        }
    }

}
