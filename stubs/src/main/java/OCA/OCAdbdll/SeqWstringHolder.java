package OCA.OCAdbdll;

/*
 * Stand-in for SeqWstringHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class SeqWstringHolder
{
    public String[] value;

    public SeqWstringHolder()
    {
    }

    public SeqWstringHolder(String[] initialValue)
    {
        value = initialValue;
    }
}
