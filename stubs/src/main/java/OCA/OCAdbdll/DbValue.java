package OCA.OCAdbdll;

/*
 * Stand-in for DbValue of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */

import com.dranetor.thirdparty.org.omg.CORBA.Any;
public final class DbValue
{
    public int nBytes;
    public DbValueKind valueKind;
    public DbValueType dataType;
    public Any value;

    public DbValue()
    {
    }

    public DbValue(int _nBytes, DbValueKind _valueKind, DbValueType _dataType, Any _value)
    {
        this.nBytes = _nBytes;
        this.valueKind = _valueKind;
        this.dataType = _dataType;
        this.value = _value;
    }
}
