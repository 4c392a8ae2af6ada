package OCA.OCAdbdll;

/*
 * Stand-in for SeqRowDataHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class SeqRowDataHolder
{
    public datum_value[][] value;

    public SeqRowDataHolder()
    {
    }

    public SeqRowDataHolder(datum_value[][] initialValue)
    {
        value = initialValue;
    }
}
