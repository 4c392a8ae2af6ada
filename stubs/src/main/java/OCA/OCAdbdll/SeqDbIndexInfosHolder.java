package OCA.OCAdbdll;

/*
 * Stand-in for SeqDbIndexInfosHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class SeqDbIndexInfosHolder
{
    public DbIndexInfo[] value;

    public SeqDbIndexInfosHolder()
    {
    }

    public SeqDbIndexInfosHolder(DbIndexInfo[] initialValue)
    {
        value = initialValue;
    }
}
