/*
 * Mutable holder of top-N grouping settings. It records how many groups or what percentage to
 * keep, whether ties count, whether the remaining groups are discarded or gathered under an others
 * label, and an optional value formula. It is built either fresh, with zeros and the localized
 * OTHERS label, or from another ITopNGroupInfo, and is then changed through plain setters. The
 * ITopNGroupInfoAdapter methods at the end are other names over the same fields, some of them
 * inverted, so both views always agree. equals compares every field.
 */
package com.jalrolor.reports.reportdefinition;

/**
*
* Summary: This class represent the TopNGroupInfo table
*          When searching for methods referencing this class
*          there is a ambiguity due the two interfaces it can
*          make visible:
*          ITopNGroupInfo and ITopNGroupInfoAdapter
*/

class TopNGroupInfo2 implements ITopNGroupInfoAdapter
{
    boolean discardOtherGroups;
    int individualGroups;
    /**
     * Set to a non-null value by both constructors. equals and hashCode call methods on it, so it
     * must stay non-null; setOthersName and setOthersLabel store whatever they are given.
     */
    String othersName;
    double topPercentage;
    boolean withTies;
    boolean topNValueIsPercentage;
    ConditionalGroupSortFormulaFieldDefinition topNValueFormula;
    /**
     * Defaults are kept apart from the current values. A copy from a source that is not a
     * TopNGroupInfo2 takes its current count and percentage from these.
     */
    int defaultTopN;
    double defaultTopPercentage;

    TopNGroupInfo2(ITopNGroupInfo other, IReportDefinition rptDoc)
    {
        this.topPercentage = 0.0D;
        this.topNValueIsPercentage = false;
        this.topNValueFormula = null;
        this.defaultTopN = 0;
        this.defaultTopPercentage = 0.0D;      
        // A TopNGroupInfo2 source passes its current count. Any other ITopNGroupInfo supplies only
        // its default, so the copy starts with that default as its current value. The same split
        // applies to the percentage below.
        if (other instanceof TopNGroupInfo2)
        {
            this.individualGroups= other.getIndividualGroups();
        }
        else
        {
            this.individualGroups= other.getDefaultTopN();
        }
        this.defaultTopN= other.getDefaultTopN();
        this.discardOtherGroups= other.isDiscardOtherGroups();
        this.withTies= other.isWithTies();
        if (other instanceof TopNGroupInfo2)
        {
            this.topPercentage= other.getTopPercentage();
        }
        else
        {
            this.topPercentage= other.getDefaultTopPercentage();
        }

        defaultTopPercentage= other.getDefaultTopPercentage();
        String otherName= other.getOthersName();
        // A null or empty label on the source falls back to the localized OTHERS string from the
        // resources.
        if((otherName==null) || (otherName.length()==0))
        {
            this.othersName= ReportDefinitionResources.loadString(
                rptDoc.getLocale(),
                "OTHERS");
        }
        else
            this.othersName= otherName;
        // The value formula is not taken from the source; the copy keeps null until
        // setTopNValueFormula is called.
        this.topNValueIsPercentage= other.isTopNValueIsPercentage();
    }

    TopNGroupInfo2(IReportDefinition rptDoc)
    {
        this.topPercentage = 0.0D;
        this.topNValueIsPercentage = false;
        this.topNValueFormula = null;
        this.defaultTopN = 0;
        this.defaultTopPercentage = 0.0D;
        this.discardOtherGroups = false;
        this.withTies = false;
        this.individualGroups = 0;
        this.othersName= ReportDefinitionResources.loadString(
            rptDoc.getLocale(),
            "OTHERS");
    }

    @Override
    public String toString()
    {
        StringBuilder result= new StringBuilder("TopNGroupInfo:");
        result.append("<nIndividualGroups="+this.individualGroups+
            ">");
        result.append("<discardOtherGroups="+this.discardOtherGroups+
            ">");
        result.append("<withTies="+this.withTies+">");
        result.append("<topPercentageValue="+this.topPercentage+
            ">");
        result.append("<isTopNValueFormulaForPercentage="+
            this.topNValueIsPercentage+">");
        // A missing formula prints as an empty value rather than as null.
        result.append("<topNValueFormula="+((this.topNValueFormula==null)?
            "":CommandLogHelper.quote(this.topNValueFormula.getFormulaText()))+">");
        result.append("<defaultTopNValue="+this.defaultTopN+
            ">");
        result.append("<defaultTopPercentageValue="+
            this.defaultTopPercentage+">");
        return result.toString();
    }

    @Override
    public boolean equals(Object otherObj)
    {
        // Requires an exact class match, so a subclass instance never equals a TopNGroupInfo2,
        // even with the same fields.
        if ( (otherObj==null) ||
             (this.getClass()!=otherObj.getClass()) )
            return false;
        TopNGroupInfo2 other= (TopNGroupInfo2) otherObj;
        if ((this.individualGroups!=other.individualGroups) ||
            !(this.othersName.equals(other.othersName)) ||
            (this.discardOtherGroups!=other.discardOtherGroups) ||
            (this.withTies!=other.withTies) ||
            (this.topPercentage!=other.topPercentage) ||
            (this.topNValueIsPercentage!=other.topNValueIsPercentage) ||
            (this.defaultTopN!=other.defaultTopN) ||
            (this.defaultTopPercentage!=other.defaultTopPercentage) )
            return false;
        // Formulas are compared with equals. Two null formulas are equal; one null and one set
        // formula are not.
        if(this.topNValueFormula!=null)
            return this.topNValueFormula.equals(other.topNValueFormula);
        else
            return other.topNValueFormula==null;
    }

    @Override
    public int hashCode()
    {
        final int hashOffset=47;
        int hashCode= 839;
        hashCode= hashOffset*hashCode+this.individualGroups;
        // Booleans add 1231 or 1237, the values Boolean.hashCode uses. The percentage is truncated
        // to int, so 12.3 and 12.9 hash alike.
        hashCode= hashOffset*hashCode+this.othersName.hashCode();
        hashCode= hashOffset*hashCode+
            ((this.discardOtherGroups)?1231:1237);
        hashCode= hashOffset*hashCode+
            ((this.withTies)?1231:1237);
        hashCode= hashOffset*hashCode+(int) this.topPercentage;
        hashCode= hashOffset*hashCode+
            ((this.topNValueIsPercentage)?1231:1237);
        // The defaults are left out of the hash even though equals compares them. Equal objects
        // still hash alike, because only fields that equals also checks go into the hash.
        if (this.topNValueFormula!=null)
            hashCode= hashOffset*hashCode+this.topNValueFormula.hashCode();        
        return hashCode;
    }

    public boolean isTopNActive()
    {
        // Active requires a count or a percentage, with the other groups kept. Count 5 with
        // discard false gives true; the same count with discard true gives false; count 0 with
        // percentage 0 gives false.
        return ((individualGroups != 0 || topPercentage != 0.0D) && !discardOtherGroups);
    }

    public int getDefaultTopN()
    {
        return defaultTopN;
    }

    public double getDefaultTopPercentage()
    {
        return defaultTopPercentage;
    }

    public boolean isDiscardOtherGroups()
    {
        return discardOtherGroups;
    }

    public boolean isTopNValueIsPercentage()
    {
        return topNValueIsPercentage;
    }

    public int getIndividualGroups()
    {
        return individualGroups;
    }

    public String getOthersName()
    {
        return othersName;
    }

    public ConditionalGroupSortFormulaFieldDefinition getTopNValueFormula()
    {
        return topNValueFormula;
    }

    public double getTopPercentage()
    {
        return topPercentage;
    }

    public boolean isWithTies()
    {
        return withTies;
    }

    public void setTopPercentage(double value)
    {
        this.topPercentage= value;
    }

    public void setIndividualGroups(int value)
    {
        this.individualGroups= value;
    }

    public void setDefaultTopN(int value)
    {
        this.defaultTopN= value;
    }

    public void setDefaultTopPercentage(double value)
    {
        this.defaultTopPercentage= value;
    }

    public void setDiscardOtherGroups(boolean value)
    {
        this.discardOtherGroups= value;
    }

    public void setTopNValueIsPercentage(boolean value)
    {
        this.topNValueIsPercentage= value;
    }

    public void setFormulaDescription(FormulaDescription r)
    {
        // Formula descriptions are not kept by this class, so every call throws.
        throw new UnsupportedOperationException();
    }

    public void setOthersName(String value)
    {
        this.othersName= value;
    }

    public void setTopNValueFormula(
            ConditionalGroupSortFormulaFieldDefinition value)
    {
        this.topNValueFormula= value;
    }

    public void setWithTies(boolean value)
    {
        this.withTies= value;
    }

    // ITopNGroupInfoAdapter members, over the fields above.

    public int getCount()
    {
        return individualGroups;
    }

    public void setCount(int count)
    {
        this.individualGroups = count;
    }

    public double getPercent()
    {
        return topPercentage;
    }

    public void setPercent(double percent)
    {
        this.topPercentage = percent;
    }

    /**
     * Inverse of discardOtherGroups: setIncludeOthers(true) stores false there.
     */
    public boolean isIncludeOthers()
    {
        return !discardOtherGroups;
    }

    public void setIncludeOthers(boolean includeOthers)
    {
        this.discardOtherGroups = !includeOthers;
    }

    /**
     * All groups are shown while neither a count nor a percentage is set.
     */
    public boolean isAll()
    {
        // The same test as the first half of isTopNActive, but it ignores discardOtherGroups.
        return individualGroups == 0 && topPercentage == 0.0D;
    }

    /**
     * Showing all groups clears the count and the percentage; false leaves them.
     */
    public void setAll(boolean all)
    {
        if (all)
        {
            this.individualGroups = 0;
            this.topPercentage = 0.0D;
        }
    }

    public String getOthersLabel()
    {
        return othersName;
    }

    public void setOthersLabel(String label)
    {
        this.othersName = label;
    }

    /**
     * Returns the top-N value formula, the same object that getTopNValueFormula returns.
     */
    public ConditionalGroupSortFormulaFieldDefinition getSortField()
    {
        return topNValueFormula;
    }

    public boolean isPercentMode()
    {
        return topNValueIsPercentage;
    }

    public void setPercentMode(boolean percentMode)
    {
        this.topNValueIsPercentage = percentMode;
    }

    /**
     * The sort order and the threshold are not kept in this table (as in TopNGroupInfoDescription);
     * these four always throw.
     */
    public int getSortOrder()
    {
        throw new UnsupportedOperationException();
    }

    public void setSortOrder(int order)
    {
        throw new UnsupportedOperationException();
    }

    public double getThreshold()
    {
        throw new UnsupportedOperationException();
    }

    public void setThreshold(double threshold)
    {
        throw new UnsupportedOperationException();
    }
}
