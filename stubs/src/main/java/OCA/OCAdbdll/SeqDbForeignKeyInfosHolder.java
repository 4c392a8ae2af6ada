package OCA.OCAdbdll;

/*
 * Stand-in for SeqDbForeignKeyInfosHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class SeqDbForeignKeyInfosHolder
{
    public DbForeignKeyInfo[] value;

    public SeqDbForeignKeyInfosHolder()
    {
    }

    public SeqDbForeignKeyInfosHolder(DbForeignKeyInfo[] initialValue)
    {
        value = initialValue;
    }
}
