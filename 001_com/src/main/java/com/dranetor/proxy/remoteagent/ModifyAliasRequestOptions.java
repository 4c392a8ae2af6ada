/*
 * Maps integer codes and names to shared instances for two kinds of alias change, table alias and
 * field heading. from_int and from_string hand back the shared constants and throw
 * IndexOutOfBoundsException for anything else. toString and value report the stored code.
 */
package com.dranetor.proxy.remoteagent;

public final class ModifyAliasRequestOptions
{
    public final static int _tableAlias = 1;

    public final static int _fieldHeading = 2;

    /**
     * _tieldHeading has the same value as _fieldHeading, so from_int(2) returns fieldHeading and
     * never tieldHeading.
     */
    public final static int _tieldHeading = 2;

    private ModifyAliasRequestOptions(int code)
    {
        this.code = code;
    }

    public final static ModifyAliasRequestOptions from_int(int value)
    {
        switch(value)
        {
            case _tableAlias:
                return tableAlias;

            case _fieldHeading:
                return fieldHeading;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public final static ModifyAliasRequestOptions from_string(String value)
    {
        if(value.equals("TableAlias"))
        {
            return tableAlias;
        }
        else if(value.equals("FieldHeading") || value.equals("TieldHeading"))
        {
            return fieldHeading;
        }
        throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        // The names returned here are lower camel case, unlike the names from_string accepts, so
        // from_string(tableAlias.toString()) throws.
        switch(code)
        {
            case _tableAlias:
                return "tableAlias";

            case _fieldHeading:
                return "fieldHeading";
        }
        return null;
    }

    public int value()
    {
        return code;
    }

    private int code = _tableAlias;

    public final static ModifyAliasRequestOptions tableAlias = new ModifyAliasRequestOptions(_tableAlias);

    public final static ModifyAliasRequestOptions tieldHeading = new ModifyAliasRequestOptions(_tieldHeading);

    public final static ModifyAliasRequestOptions fieldHeading = new ModifyAliasRequestOptions(_fieldHeading);
}
