/*
 * Stores one fetched cell as a tagged value: each setter keeps its argument together with a new
 * DbValueType made from that branch's number.
 */
package OCA.OCAdbdll;

/*
 * Stand-in for datum_value of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */

/**
 * One cell of a fetched row: a union whose discriminator, a DbValueType, says which branch holds
 * the value. The null branch has no value.
 */
public final class datum_value
{
    private DbValueType discriminator;
    private Object content;
    private boolean isNull;

    public datum_value()
    {
    }

    public DbValueType discriminator()
    {
        return discriminator;
    }

    private void set(int type, Object v)
    {
        discriminator = new DbValueType(type);
        content = v;
        isNull = false;
    }

    private Object get(int type)
    {
        // Reading a branch that was not the last one set, or reading a null datum, throws
        // IllegalStateException in this stub; the IDL-to-Java union mapping raises the CORBA
        // BAD_OPERATION exception instead.
        if (isNull || discriminator == null || discriminator.value() != type)
            throw new IllegalStateException("the datum holds another branch");
        return content;
    }

    public void _null(boolean v)
    {
        discriminator = DbValueType.unknownValue;
        content = null;
        isNull = v;
    }

    public boolean _null()
    {
        return isNull;
    }

    public void s8(byte v)
    {
        set(0, v);
    }

    public byte s8()
    {
        return (Byte) get(0);
    }

    public void u8(byte v)
    {
        set(1, v);
    }

    public byte u8()
    {
        return (Byte) get(1);
    }

    public void s16(short v)
    {
        set(2, v);
    }

    public short s16()
    {
        return (Short) get(2);
    }

    public void u16(short v)
    {
        set(3, v);
    }

    public short u16()
    {
        return (Short) get(3);
    }

    public void s32(int v)
    {
        set(4, v);
    }

    public int s32()
    {
        return (Integer) get(4);
    }

    public void u32(int v)
    {
        set(5, v);
    }

    public int u32()
    {
        return (Integer) get(5);
    }

    public void number(double v)
    {
        set(6, v);
    }

    public double number()
    {
        return (Double) get(6);
    }

    public void currency(double v)
    {
        set(7, v);
    }

    public double currency()
    {
        return (Double) get(7);
    }

    public void bool(boolean v)
    {
        set(8, v);
    }

    public boolean bool()
    {
        return (Boolean) get(8);
    }

    public void date(datetime_value v)
    {
        set(9, v);
    }

    public datetime_value date()
    {
        return (datetime_value) get(9);
    }

    public void time(datetime_value v)
    {
        set(10, v);
    }

    public datetime_value time()
    {
        return (datetime_value) get(10);
    }

    public void text(String v)
    {
        set(11, v);
    }

    public String text()
    {
        return (String) get(11);
    }

    public void t_memo(String v)
    {
        set(12, v);
    }

    public String t_memo()
    {
        return (String) get(12);
    }

    public void p_memo(String v)
    {
        set(13, v);
    }

    public String p_memo()
    {
        return (String) get(13);
    }

    public void blob(byte[] v)
    {
        set(14, v);
    }

    public byte[] blob()
    {
        return (byte[]) get(14);
    }

    public void datetime(datetime_value v)
    {
        set(15, v);
    }

    public datetime_value datetime()
    {
        return (datetime_value) get(15);
    }

    public void bitmap(byte[] v)
    {
        set(16, v);
    }

    public byte[] bitmap()
    {
        return (byte[]) get(16);
    }

    public void icon(byte[] v)
    {
        set(17, v);
    }

    public byte[] icon()
    {
        return (byte[]) get(17);
    }

    public void picture(byte[] v)
    {
        set(18, v);
    }

    public byte[] picture()
    {
        return (byte[]) get(18);
    }

    public void ole(byte[] v)
    {
        set(19, v);
    }

    public byte[] ole()
    {
        return (byte[]) get(19);
    }

    public void chart(byte[] v)
    {
        set(20, v);
    }

    public byte[] chart()
    {
        return (byte[]) get(20);
    }

    public void unknown(int v)
    {
        set(21, v);
    }

    public int unknown()
    {
        return (Integer) get(21);
    }
}
