package OCA.OCAdbdll;

/*
 * Stand-in for SeqDbValuesHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class SeqDbValuesHolder
{
    public DbValue[] value;

    public SeqDbValuesHolder()
    {
    }

    public SeqDbValuesHolder(DbValue[] initialValue)
    {
        value = initialValue;
    }
}
