package OCA.OCAdbdll;

/*
 * Stand-in for SeqDbParameterInfosHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class SeqDbParameterInfosHolder
{
    public DbParameterInfo[] value;

    public SeqDbParameterInfosHolder()
    {
    }

    public SeqDbParameterInfosHolder(DbParameterInfo[] initialValue)
    {
        value = initialValue;
    }
}
