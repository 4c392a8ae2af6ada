/*
 * Pairs a parts name with a part context as a value key whose equality and hash depend on both
 * fields, either of which may be null.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * Class used to build a unique key for each part.
 */
public class ReportPartKey
{
    public final String partsName;
    public final String partContext;

    public ReportPartKey(String pName, String pContext)
    {
        partsName = pName;
        partContext = pContext;
    }

    public boolean equals(Object obj)
    {
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        ReportPartKey otherKey = (ReportPartKey)obj;
        // Null names are equal only to each other; otherwise String.equals decides, so the name
        // comparison is case-sensitive. The context follows the same rule below.
        if (partsName == null)
        {
            if (otherKey.partsName != null)
            {
                return false;
            }
        }
        else if (!partsName.equals(otherKey.partsName))
        {
            return false;
        }

        if (partContext == null)
        {
            if (otherKey.partContext != null)
            {
                return false;
            }
        }
        else if (!partContext.equals(otherKey.partContext))
        {
            return false;
        }

        return true;
    }//end method

    public int hashCode()
    {
        int code = 17;
        // Lowercasing keeps equal keys' hashes equal, and names that differ only in case share a
        // hash yet stay unequal. With both fields null: (17*37+73)*37+73 = 26047.
        code = code * 37 + ( (partsName == null) ? 73 : partsName.toLowerCase().hashCode());
        code = code * 37 + ( (partContext == null) ? 73 : partContext.hashCode());

        return code;
    }//end method

    /**
     *      Debug string to help determine which object is being found.
     */
    public String toString()
    {
        // StringBuffer.append writes a null field as the text null.
        StringBuffer retVal = new StringBuffer();
        retVal.append("ReportPartsName (");
        retVal.append(partsName);
        retVal.append("), ");
        retVal.append("ReportPartContext (");
        retVal.append(partContext);
        retVal.append(")");
        return retVal.toString();
    }
}//end class ReportPartKey
