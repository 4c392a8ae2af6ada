package com.dranetor.reports.dataengine.dfadapter;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.torvevia.reports.datamodel.IDFProperty;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.data.CrystalResultSets;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataEngineResources;

/**
 * Adapts the properties of an <code>IDFMConnection</code>.
 * 
 * <p>
 * Properties are either stored as named values (<code>sole properties</code>, made of a
 * name, a value type and a value) or as raw Java objects. This adapter reads and writes
 * the data connection attributes (such as data source and connection URL) through them.
 * </p>
 */
final class DataConnectionAdapter
{
    /**
     * The connection being adapted.
     */
    private final IDFMConnection connection;


	/**
	 * Construct an adapter for the specified <code>connection</code> 
	 */
	DataConnectionAdapter( IDFMConnection connection )
	{
    	this.connection = connection;
	}
    
    /**
     * The property adaptation service method.
     * 
     * @param property to adapt
     * @return the adapted property value; <code>null</code> if none is found
     */
    Object getProperty( DataConnectionProperty property )
    {
    	// The switch is on property.getCode(), and the stored property is looked up under
    	// property.toString().
    	Object result;
    	
        // Apply the property parameter
        switch ( property.getCode() )
        {
            // These cases return the CrystalValue of the first sole property with that name, or
            // null when no property has the name.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 11:
            case 12:
            case 13:
            case 14:
                result = findValueProperty( property.toString() );
                break;
            // This case never reads the stored value and always returns an empty StringValue.
            case 5:
                result = StringValue.empty;
                break;
            // These cases return the raw object value rather than a CrystalValue.
            case 7:
            case 8:
            case 10:
                result = findProperty( property.toString() );
                break;
            // setProperty stores this case either as a sole property or raw, depending on the
            // value's class, so the typed value is tried first and the raw object only when that
            // gives null.
            case 9:
                result = findValueProperty( property.toString() );
                if( result == null )
                {
                    result = findProperty( property.toString() );
                }
                break;
            // A new DataConnectionProperty value needs a case here and in setProperty, or it
            // throws.
            default:
                throw new NotImplementedException( "JRC00003464" );
        }
       
        return result;
    }
    
    /**
     * The property adaptation service method.
     * 
     * @param property    to adapt
     * @param value       to set as adapted value
     */
    void setProperty( DataConnectionProperty property, Object value )
    {
        // Apply the property parameter
        switch ( property.getCode() )
        {
            // Most cases cast value to StringValue, so a value of another class throws
            // ClassCastException. This case always writes under the Database DLL name, whatever
            // property.toString() is.
            case 0:
                setValueProperty( DataConnectionProperty.DATABASE_DLL.toString(),
                    (StringValue)value, ValueType.string );
                break;
            case 1:
                setStringProperty( property.toString(), ((StringValue)value).getString(), false );
                break;
            case 2:
                setServerName( ((StringValue)value).getString() );
                break;
            case 3:
                setStringProperty( property.toString(), ((StringValue)value).getString(), false );
                break;
            case 4:
                setUserName( ((StringValue)value).getString() );
                break;
            // setPassword is the only path that marks the stored property as a password.
            case 5:
                setPassword( ((StringValue)value).getString() );
                break;
            case 6:
                setConnectionUrl( ((StringValue)value).getString() );
                break;
            // The value is converted by CrystalResultSets and stored raw under the fixed JAVA_RESULT_SET
            // name.
            case 7:
                setRawProperty( DataConnectionProperty.JAVA_RESULT_SET.toString(), 
                    CrystalResultSets.toCrystalResultSet(value) );
                break;
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
                setStringProperty( property.toString(), ((StringValue)value).getString(), false );
                break;
            // Storage depends on the runtime class. Strings and booleans become sole properties,
            // numbers are stored raw as a long NumberValue, and anything else is stored raw as
            // given.
            case 9:
                if( value instanceof StringValue )
                {
                    setStringProperty( property.toString(), ((StringValue)value).getString(), false );
                }
                else if( value instanceof BooleanValue )
                {
                    setValueProperty( property.toString(), (BooleanValue)value, ValueType.bool );
                }
                else if ( value instanceof NumberValue )
                {
                    setLongProperty( property.toString(), ((NumberValue)value).getLong() );
                }
                else
                {
                    setRawProperty( property.toString(), value );
                }
                break;
            case 10:
                // This case is always stored under the fixed XML_DATASET_OBJECT name.
                setRawProperty( DataConnectionProperty.XML_DATASET_OBJECT.toString(), value );
                break;
            default:
                throw new NotImplementedException( "JRC00003465" );
        }
    }

    /**
     * Retrieve the string value of the named sole property
     * 
     * @param name  of the sole property to find
     * @return the string value of the sole property; <code>null</code> if none is found
     * @throws DFException if any problem occurs
     */
    private String getStringProperty( String name )
    throws DFException
    {
        // Check if the named data connection property exists
        CrystalValue value = this.findValueProperty ( name );
        // A missing property gives null. A present value that is not a StringValue throws
        // DFException instead of being converted.
        if ( value == null )
        {
            return null;
        }
        // Return the string value
        if ( value instanceof StringValue )
        {
            return ((StringValue)value).getString();
        }
        else
        {
            throw new DFException( "JRC00003466", 
                    null, DataEngineResources.getFactory(), "PropertyIsNotStringType" );
        }
    }
    
    /**
     * Set a data connection "sole property" to a String value
     *
     * @param name      to set
     * @param value     to apply
     * @param isPassword true if the value is a password
     * @throws DFException if any problem occurs
     */
    private void setStringProperty( String name, String value, boolean isPassword ) 
    throws DFException
    {
        setValueProperty ( name, StringValue.fromString( value ), 
                	       ValueType.string, isPassword );
    }

    /**
     * Set property of type <code>CrystalValue</code>.
     * @param name     property name
     * @param value    property value
     * @param valType  value type
     */
    private void setValueProperty( String name, CrystalValue value, ValueType valType )
    {
    	setValueProperty( name, value, valType, false );
    }
    
    /**
     * Set property of type <code>CrystalValue</code>.
     * @param name        property name
     * @param value       property value
     * @param valType     value type
     * @param isPassword  if true then the property is marked as a password
     */
    private void setValueProperty( String name, CrystalValue value, ValueType valType, boolean isPassword )
    {
    	// Set the sole property value - add it if necessary
        IDFMProperty dfmProperty = this.connection.addProperty( name, value, valType );
        // addProperty replaces any property of that name with a new one and returns it, so the
        // password mark goes on the property that ends up stored.
        if ( isPassword )
        {
        	dfmProperty.markAsPassword();
        }
    }
        
    /**
     * Set a data connection property to an Object value
     *
     * @param name    property name
     * @param value   value to set
     */
    private void setRawProperty( String name, Object value )
    {
        // Set the raw property 
        this.connection.setPointerProperty( name, value );
    }

    /**
     * Find the value of a data connection "sole property"
     * 
     * @param name to find
     * @return the value of the named property; <code>null</code> if none is found
     * @throws DFException if any problem occurs
     */
    private CrystalValue findValueProperty( String name )
    throws DFException
    {
        // This is a linear scan, and the first property whose name matches wins.
        for ( IDFProperty thisProp : this.connection.getProperties() )
        {
            if ( EqualsUtil.areEqual( thisProp.getName() , name ) )
            {
                return thisProp.getValue();
            }
        }
			
        // No property matching the criteria was found so return null
        return null;
    }

    /**
     * Find the object value of a data connection property
     * 
     * @param name  of the property to find
     * @return the object value of the named property; <code>null</code> if none is found
     * @throws DFException if any problem occurs
     */
    private Object findProperty( String name )
    throws DFException
    {
        // This is the same scan as findValueProperty, but it returns the raw object value.
        for ( IDFProperty thisProp : this.connection.getProperties() )
        {
            if ( EqualsUtil.areEqual( thisProp.getName(), name ) )
            {
                return thisProp.getObjectValue();
            }
        }
			
        // No property matching the criteria was found so return null
        return null;
    }

    /**
     * Set a data connection property to a long value
     * 
     * @param name  of the property to set
     * @param value of the property to set
     * @throws DFException if any problem occurs
     */
    private void setLongProperty ( String name, long value )
    throws DFException
    {
        // The long is wrapped in a NumberValue but stored as a raw object property, not as a sole
        // property.
        this.setRawProperty( name, NumberValue.fromLong(value) );
    }

    /**
     * Sets the connect URL for this connection
     * 
     * @param url of the connect URL for this connection
     */
    private void setConnectionUrl ( String url )
    throws DFException
    {
    	setStringProperty ( DataConnectionProperty.JDBC_CONNECTION_STRING.toString(), url, false );
    }

    /**
     * Set the user name for this connection
     * 
     * @param userName of the user name for this connection
     */
    private void setUserName ( String userName )
    throws DFException
    {
    	this.setStringProperty ( DataConnectionProperty.USER_ID.toString(), userName, false );
    }

    /**
     * Set the server name for this connection
     * 
     * @param serverName of the server name for this connection
     */
    private void setServerName ( String serverName )
    throws DFException
    {
    	setStringProperty ( DataConnectionProperty.PRE_QE_SERVER_NAME.toString(), serverName, false );
    }

    /**
     * Sets the password for this connection
     * 
     * @param password of the password for this connection
     */
    private void setPassword ( String password )
    throws DFException
    {
        // This is the only setter that passes true for the password flag.
        setStringProperty ( DataConnectionProperty.PASSWORD.toString(), password, true );
    }

    /**
     * @return the data source of this connection
     * @throws DFException if any problem occurs
     */
    String getSource ()
    throws DFException
    {
        return this.getStringProperty( DataConnectionProperty.DATABASE_DLL.toString() );
    }

    /** 
     * Set the data source of this connection
     * @param source of the new data source
     * @throws DFException if any problem occurs
     */
    void setSource ( String source )
    throws DFException
    {
    	this.setStringProperty ( DataConnectionProperty.DATABASE_DLL.toString(), source, false );
    }
}
