/*
 * Holds one value tagged with the CORBA type it was inserted as. An extract of another type, or
 * any extract before an insert, throws the plain SystemException in this stub, whereas the real
 * CORBA Any throws BAD_OPERATION.
 */
package com.dranetor.thirdparty.org.omg.CORBA;

/*
 * Stand-in for Any of the OMG CORBA API as the project bundles it (package
 * com.dranetor.thirdparty.org.omg.CORBA), which no registry serves under this name. Only the
 * members the project calls.
 */
public class Any
{
    private String kind;
    private Object content;

    private void put(String k, Object v)
    {
        kind = k;
        content = v;
    }

    private Object get(String k)
    {
        if (!k.equals(kind))
            throw new SystemException("BAD_OPERATION: the Any holds " + kind + ", not " + k);
        return content;
    }

    public void insert_boolean(boolean v)
    {
        put("boolean", v);
    }

    public boolean extract_boolean()
    {
        return (Boolean) get("boolean");
    }

    public void insert_char(char v)
    {
        put("char", v);
    }

    public char extract_char()
    {
        return (Character) get("char");
    }

    public void insert_short(short v)
    {
        put("short", v);
    }

    public short extract_short()
    {
        return (Short) get("short");
    }

    public void insert_ushort(short v)
    {
        put("ushort", v);
    }

    public short extract_ushort()
    {
        return (Short) get("ushort");
    }

    public void insert_long(int v)
    {
        put("long", v);
    }

    public int extract_long()
    {
        return (Integer) get("long");
    }

    public void insert_ulong(int v)
    {
        put("ulong", v);
    }

    public int extract_ulong()
    {
        return (Integer) get("ulong");
    }

    public void insert_longlong(long v)
    {
        put("longlong", v);
    }

    public long extract_longlong()
    {
        return (Long) get("longlong");
    }

    public void insert_ulonglong(long v)
    {
        put("ulonglong", v);
    }

    public long extract_ulonglong()
    {
        return (Long) get("ulonglong");
    }

    public void insert_float(float v)
    {
        put("float", v);
    }

    public float extract_float()
    {
        return (Float) get("float");
    }

    public void insert_double(double v)
    {
        put("double", v);
    }

    public double extract_double()
    {
        return (Double) get("double");
    }

    public void insert_string(String v)
    {
        put("string", v);
    }

    public String extract_string()
    {
        return (String) get("string");
    }

    public void insert_wstring(String v)
    {
        put("wstring", v);
    }

    public String extract_wstring()
    {
        return (String) get("wstring");
    }
}
