package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 ** This help class contains the information of a Report Part.
 ** The other modules can access the information through the public
 ** fields.
 ** The Report Part Context is not set by a Report Designer.  The Report Part
 ** Context is optional, it can be null.
 ** This help class is hashable.  A valid Report Part Parser should be the only
 ** module that would create this info.
 **/
public class ReportPartInfo
{
    /**
     ***************************************************************************
     ** The name defined in a report header report part.
     ***************************************************************************
     */
    public final String partName;

    /**
     ***************************************************************************
     ** Generated based on several internal info of a Report Part.
     ** The Formatter does not know about the Report Part context. The value of
     ** the context could be null.
     ***************************************************************************
     */
    public final String partContext;

    /**
     ***************************************************************************
     ** Used by the valid Report Part Parser.  The parser must construct this
     ** object.
     ***************************************************************************
     */
    public ReportPartInfo(String partName,
                          String partContext)
    {
        this.partName =partName;
        this.partContext = partContext;
    }


    @Override
    public boolean equals(Object obj)
    {
        // Only a compare value of 1 means equal. The other codes just record which field differed,
        // and every one of them returns false.
        final int THIS_NULL  = 2;
        final int OBJ_NULL   = 3;
        final int DIF_PARTNAME = 4;
        final int DIF_PARTCONTEXT = 5;
        // Requires the exact same class, so a subclass instance never equals a ReportPartInfo.
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        int compare = 1;
        ReportPartInfo that = (ReportPartInfo)obj;
        // Fields are compared in order, name then context. Names compare case-sensitively, and two
        // nulls match.
        if ((this.partName == null)     &&
                (that.partName != null))
            compare = THIS_NULL;
        else if ((this.partName != null) &&
                 (!this.partName.equals(that.partName)))
            compare = DIF_PARTNAME;
        else if ((this.partContext == null) &&
                 (that.partContext != null))
            compare = OBJ_NULL;
        else if ((this.partContext != null) &&
                 (!this.partContext.equals(that.partContext)))
            compare = DIF_PARTCONTEXT;

        if (compare == 1)
        {
            return true;
        }
        return false;
    }


    @Override
    public int hashCode()
    {
        int hash = 17;
        // The name is lowercased here while equals is case-sensitive, so names differing only in
        // case share a hash but are not equal. 73 stands in for a null field. The result is (17*37
        // + name hash)*37 + context hash, computed with int wraparound.
        hash = hash * 37 +
               ((partName == null)? 73 : partName.toLowerCase().hashCode());
        hash = hash * 37 +
               ((partContext == null)? 73 : partContext.hashCode());
        return hash;
    }


    @Override
    public String toString()
    {
        StringBuilder rtn = new StringBuilder();

        // A null field prints as "null".
        rtn.append("ReportPartsName (");
        rtn.append(partName);
        rtn.append("), ");

        rtn.append("ReportPartContext (");
        rtn.append(partContext);
        rtn.append(")");

        return rtn.toString();
    }

}
