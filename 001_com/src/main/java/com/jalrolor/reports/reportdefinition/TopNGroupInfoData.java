/*
 * Holds the settings of a top-N or percentage group selection as package-visible fields and
 * exposes them through ITopNGroupInfoAdapter getters and setters. Several accessors map to fields
 * under other names: getCount and setSortOrder use defaultTopNValue, getSortOrder and setCount use
 * nIndividualGroups, isIncludeOthers reads discardOtherGroups, isPercentMode reads withTies and
 * isAll reads topNValueFormulaForPercentage. The copy constructor reads its source through those
 * same accessors, so a copy of a TopNGroupInfoData keeps the values of the fields it sets, except
 * topNValueFormula, which the constructor leaves null. equals compares all fields, hashCode a
 * subset, and isTopNEnabled derives whether selection applies.
 */
package com.jalrolor.reports.reportdefinition;

class TopNGroupInfoData implements ITopNGroupInfoAdapter
{
    int nIndividualGroups;
    String othersLabel;

    boolean discardOtherGroups;
    boolean withTies;

    double topPercentageValue = 0.00d;
    boolean topNValueFormulaForPercentage = false;
    ConditionalGroupSortFormulaFieldDefinition topNValueFormula = null;

    // remember the original values
    int defaultTopNValue = 0;
    double defaultTopPercentageValue = 0.00d;
    
    /**
     * The fresh state has no group count, no percentage and no formula, so isTopNEnabled returns
     * false until a count or threshold is set; othersLabel comes from the locale's OTHERS
     * resource.
     */
    TopNGroupInfoData(IReportDefinition iReportDefinition)
    {
        discardOtherGroups = false;
        withTies = false;
        nIndividualGroups = 0;

        this.othersLabel = ReportDefinitionResources.loadString(iReportDefinition.getLocale(), "OTHERS");
    }

    TopNGroupInfoData(ITopNGroupInfo iTopNGroupInfo, IReportDefinition iReportDefinition)
    {
        // copies of a TopNGroupInfoData take over its group count, other sources their count
        if ( iTopNGroupInfo instanceof TopNGroupInfoData )
             {
                 nIndividualGroups = iTopNGroupInfo.getSortOrder();
             } else {
                 nIndividualGroups = iTopNGroupInfo.getCount(); 
             }

        // defaultTopNValue always comes from getCount, even when nIndividualGroups was taken from
        // getSortOrder above.
        defaultTopNValue = iTopNGroupInfo.getCount();
        
        this.discardOtherGroups = iTopNGroupInfo.isIncludeOthers();
        this.withTies = iTopNGroupInfo.isPercentMode();

        // A TopNGroupInfoData source keeps its current threshold; any other source supplies its
        // percent, which also fills defaultTopPercentageValue below.
        if ( iTopNGroupInfo instanceof TopNGroupInfoData)
        {
            this.topPercentageValue = iTopNGroupInfo.getThreshold();
        } else
        {
          this.topPercentageValue = iTopNGroupInfo.getPercent();
        }
        
        this.defaultTopPercentageValue = iTopNGroupInfo.getPercent();
        
        // If someone has defined a null or zero-length value define the Others label
        String possibleOthersLabel = iTopNGroupInfo.getOthersLabel();
        if(possibleOthersLabel == null || possibleOthersLabel.length() == 0)
        {
            this.othersLabel = ReportDefinitionResources.loadString(iReportDefinition.getLocale(), "OTHERS");
        }
        else
        {
            this.othersLabel = possibleOthersLabel;
        }

        // topNValueFormula is not read from the source and stays null here.
        this.topNValueFormulaForPercentage = iTopNGroupInfo.isAll();
    }

    /**
     * Convenient way to print out the 'built-from-scratch' definition
     */
    public String toString()
    {
        StringBuilder groupBuff = new StringBuilder();
        groupBuff.append("TopNGroupInfo:");
        
        groupBuff.append("<nIndividualGroups=" + nIndividualGroups + ">");
        groupBuff.append("<discardOtherGroups=" + discardOtherGroups + ">");
        groupBuff.append("<withTies=" + withTies + ">");
        groupBuff.append("<topPercentageValue=" + topPercentageValue + ">");
        groupBuff.append("<isTopNValueFormulaForPercentage=" + topNValueFormulaForPercentage + ">");
        // A null formula prints as an empty value; otherwise its text is quoted by
        // CommandLogHelper.
        groupBuff.append("<topNValueFormula=" + (topNValueFormula == null ? "" : CommandLogHelper.quote(topNValueFormula.getFormulaText())) + ">");
        groupBuff.append("<defaultTopNValue=" + defaultTopNValue + ">");
        groupBuff.append("<defaultTopPercentageValue=" + defaultTopPercentageValue + ">");
        // Note that othersLabel is not printed here.
        return groupBuff.toString();
    }
    
    /**
     * Overridden equals.
     *
     * The definition of equality that is used is that ALL data members are
     * equivalent.
     * @param obj the object to compare to.
     * @return whether the object is equal to this object.
     */
    public boolean equals(Object obj)
    {
        //check null or same class.
        if (obj == null || (this.getClass() != obj.getClass()))
        {
            return false;
        }

        TopNGroupInfoData compareTo = (TopNGroupInfoData)obj;
        // Every scalar field and othersLabel must match, with doubles compared exactly; the
        // formula is compared separately afterwards so that two null formulas count as equal.
        if (this.nIndividualGroups != compareTo.nIndividualGroups ||
                !(this.othersLabel.equals(compareTo.othersLabel)) ||
                this.discardOtherGroups != compareTo.discardOtherGroups ||
                this.withTies != compareTo.withTies ||
                this.topPercentageValue != compareTo.topPercentageValue ||
                this.topNValueFormulaForPercentage != compareTo.topNValueFormulaForPercentage ||
                this.defaultTopNValue != compareTo.defaultTopNValue ||
                this.defaultTopPercentageValue != compareTo.defaultTopPercentageValue)
        {
            return false;
        }
        if (this.topNValueFormula != null)
        {
            return this.topNValueFormula.equals(compareTo.topNValueFormula);
        }
        else
        {
            return (compareTo.topNValueFormula == null);
        }
    }
        
    /**
     * For sake of consistency, since we have override equals, we override the
     * equal's complement, the hash code.
     * @return a value suitable for use in a hash map.
     */
    public int hashCode()
    {
        // Hashes only fields that equals also compares, leaving out the two default values, so
        // equal objects still get equal hashes. The threshold is truncated to int, e.g. 12.7 and
        // 12.2 both add 12.
        int result = 839;
        // use the members referenced in equals since those are the members likely to be different for objects that could be equal.
        result = 47 * result + this.nIndividualGroups;
        result = 47 * result + this.othersLabel.hashCode();
        result = 47 * result + (this.discardOtherGroups ? 1231 : 1237);
        result = 47 * result + (this.withTies ? 1231 : 1237);
        result = 47 * result + (int) this.topPercentageValue;
        result = 47 * result + (this.topNValueFormulaForPercentage ? 1231 : 1237);
        if (this.topNValueFormula != null)
        {
            result = 47 * result + topNValueFormula.hashCode();
        }
        return result;
    }

    public boolean isTopNEnabled()
    {
        // Enabled when a count or a threshold is non-zero and discardOtherGroups is false; e.g.
        // nIndividualGroups 5, threshold 0 and discardOtherGroups false gives true, while the same
        // values with discardOtherGroups true give false.
        return (!(this.nIndividualGroups == 0 && this.topPercentageValue == 0) &&
                !this.discardOtherGroups);
    }

    public void setFormulaDescription(FormulaDescription fd)
    {
        // Formula descriptions are not accepted here; the formula is set only through
        // setTopNValueFormula.
        throw new UnsupportedOperationException();
    }

    public int getCount()
    {
        return defaultTopNValue;
    }

    public double getPercent()
    {
        return this.defaultTopPercentageValue; 
    }

    public boolean isIncludeOthers()
    {
        return this.discardOtherGroups;
    }

    public boolean isAll()
    {
        return this.topNValueFormulaForPercentage;
    }

    public int getSortOrder()
    {
        return this.nIndividualGroups;
    }
        
    public String getOthersLabel()
    {
        return this.othersLabel;
    }

    public ConditionalGroupSortFormulaFieldDefinition getSortField()
    {
        return this.topNValueFormula;    
    }

    public double getThreshold()
    {
        return this.topPercentageValue;
    }

    public boolean isPercentMode()
    {
        return this.withTies;
    }

    public void setThreshold(double threshold)
    {
        this.topPercentageValue = threshold;
    }

    /**
     * setCount and getSortOrder share nIndividualGroups, e.g. setCount(3) makes getSortOrder
     * return 3 while getCount still returns defaultTopNValue.
     */
    public void setCount(int count)
    {
        this.nIndividualGroups = count;
    }

    // Set really defaultTopNValue
    public void setSortOrder(int topNValue)
    {
        this.defaultTopNValue = topNValue;
    }

    public void setPercent(double topNPercentValue)
    {
        this.defaultTopPercentageValue = topNPercentValue;
    }

    public void setIncludeOthers(boolean IncludeOthers)
    {
        this.discardOtherGroups = IncludeOthers;
    }

    public void setAll(boolean isAll)
    {
        this.topNValueFormulaForPercentage = isAll;
    }

    /**
     * A null or empty legend is stored as given, unlike the constructor, which substitutes the
     * OTHERS resource.
     */
    public void setOthersLabel(String legend)
    {
        this.othersLabel = legend;
    }

    public void setTopNValueFormula(ConditionalGroupSortFormulaFieldDefinition formula) {
        this.topNValueFormula = formula;
    }

    public void setPercentMode(boolean withTies)
    {
        this.withTies = withTies;
    }
}
