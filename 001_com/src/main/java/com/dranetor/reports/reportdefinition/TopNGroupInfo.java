/*
 * Holds the Top N settings of one group and converts them into the processing-plan TopNGroupInfo
 * used during data processing. The count and the percentage each come in two forms: a current
 * value (nIndividualGroups, topPercentageValue) and a default value (defaultTopNValue,
 * defaultTopPercentageValue), and createProcessingTopNGroupInfo passes all four on. Several
 * interface methods read or write fields under other names, as noted at each method. The sort
 * formula is held as a ConditionalGroupSortFormulaFieldDefinition and resolved against a
 * DPOMCollection when processing is prepared.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.FormulaField;
import com.dranetor.reports.common.EqualsUtil;

/**
 * This class encapsuates all the TopN information for each group including a
 * user specified formula that will be used to order the group TopN.
 */
public class TopNGroupInfo implements ITopNGroupInfoAdapter
{
    //
    // The Top N group information.
    //
    int nIndividualGroups;

    /**
     * The name that will be used to display the other groups bucket.
     */
    String otherGroupsName;

    /**
     * Whether to remove the Others bucket
     */
    boolean discardOtherGroups;

    /**
     * Returned by isPercent and set by setSuppressOthers; the copying constructor fills it from
     * the source's isPercent.
     */
    boolean withTies = false;

    /**
     * Current percentage, read by getValue and written by setTopPercentage. Together with
     * nIndividualGroups it decides isTopNEnabled.
     */
    double topPercentageValue = 0;

    /**
     * Returned by isTieIncluded and set by setAscending.
     */
    boolean topNValueFormulaForPercentage = false;

    /**
     * Stays null until setTopNValueFormula is called. While it is null,
     * createProcessingTopNGroupInfo passes no formula field.
     */
    ConditionalGroupSortFormulaFieldDefinition topNValueFormula = null;

    // Defaults, kept apart from the values above
    int defaultTopNValue = 0;
    /**
     * The defaults are read by getTopNCount and getPercentage and written by setGroupLimit and
     * setDefaultTopPercentage. They are separate from the current count and percentage above.
     */
    double defaultTopPercentageValue = 0;
 
    /**
     * Creates a new instance of TopNGroupInfo
     */
    public TopNGroupInfo(IReportDefinition reportDefinition)
    {
        //
        // Set up the default values
        //
        this.discardOtherGroups        = false;
        // Both counts, both percentages and the formula keep their zero or null field defaults;
        // only the Others name needs the report's locale.
        this.withTies               = false;
        this.nIndividualGroups              = 0;

        // Loads the localized text under the OTHERS key for the report definition's locale.
        this.otherGroupsName           = ReportDefinitionResources.loadString( reportDefinition.getLocale(), "OTHERS");
    }

    /**
     * Creates a new instance of TopNGroupInfo given its model correspondant
     * @param groupInfo the model group object
     * @param reportDefinition the associated report definition
     */
    public TopNGroupInfo(ITopNGroupInfo groupInfo, IReportDefinition reportDefinition)
    {
        // From another TopNGroupInfo the current count comes from getCount. Any other
        // implementation gives getTopNCount instead, since getCount may be unsupported there, as
        // in TopNGroupInfoDescription.
        if (groupInfo instanceof TopNGroupInfo)
        {
            this.nIndividualGroups = groupInfo.getCount();            
        }
        else
        {
            this.nIndividualGroups = groupInfo.getTopNCount();
        }
        
        // The default count always comes from getTopNCount. For example, copying an instance with
        // current count 5 and default 10 gives 5 and 10, while a description with default 10 gives
        // 10 and 10.
        this.defaultTopNValue= groupInfo.getTopNCount();
        this.discardOtherGroups = groupInfo.isBottom();
        this.withTies = groupInfo.isPercent();

        // The percentage follows the same rule, using getValue only for a TopNGroupInfo source
        // because TopNGroupInfoDescription throws from getValue.
        if (groupInfo instanceof TopNGroupInfo)
        {
            this.topPercentageValue = groupInfo.getValue();
        }
        else
        {
            this.topPercentageValue = groupInfo.getPercentage();
        }
        this.defaultTopPercentageValue = groupInfo.getPercentage();


        String label = groupInfo.getLabel();
        // A null or empty label falls back to the localized OTHERS text.
        if(label == null || label.length() == 0 )
        {
            this.otherGroupsName = ReportDefinitionResources.loadString( reportDefinition.getLocale(), "OTHERS");
        }
        else
        {
            this.otherGroupsName = label;
        }

        // Only the flag comes from isTieIncluded. The source's sort formula is not copied, so
        // topNValueFormula stays null after this constructor.
        this.topNValueFormulaForPercentage = groupInfo.isTieIncluded();
    }

    /**
     * Returns the meaningful state of the object, for diagnostic purposes 
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("TopNGroupInfo:");
        sb.append("<nIndividualGroups=" + nIndividualGroups + ">");
        sb.append("<discardOtherGroups=" + discardOtherGroups + ">");
        sb.append("<withTies=" + withTies + ">");
        sb.append("<topPercentageValue=" + topPercentageValue + ">");
        sb.append("<isTopNValueFormulaForPercentage=" + topNValueFormulaForPercentage + ">");
        // Quotes the formula text only when a formula is set; otherwise an empty value is logged.
        String topNValueFormString = topNValueFormula == null ? "" : CommandLogHelper.quote(topNValueFormula.getFormulaText()) ;
        sb.append("<topNValueFormula=" + topNValueFormString + ">");
        sb.append("<defaultTopNValue=" + defaultTopNValue+ ">");
        sb.append("<defaultTopPercentageValue=" + defaultTopPercentageValue + ">");
        
        return sb.toString();
    }

    
    
    /**
     * Returns a processable version of the object
     * given the report element collection
     * @param collection the report element collection the group sort belongs to
     * @return the equivalent dpom object fort processing
     */
    public com.torvevia.reports.dpom.processingplan.TopNGroupInfo createProcessingTopNGroupInfo(DPOMCollection collection) throws DataProcessingException
    {
        // Without a formula, null is passed on as the formula field.
        FormulaField formulaField = null;
        if (topNValueFormula != null)
        {
            // Looks up the field the collection holds for this definition and casts it to
            // FormulaField.
            formulaField = (FormulaField) collection.findField(topNValueFormula);
        }    
        
        // Argument order: default count, default percentage, discard flag, percentage-formula
        // flag, Others name, formula field, ties flag, then current count and current percentage.
        return new com.torvevia.reports.dpom.processingplan.TopNGroupInfo(
                        defaultTopNValue, 
                        defaultTopPercentageValue, 
                        discardOtherGroups,
                        topNValueFormulaForPercentage, 
                        otherGroupsName, 
                        formulaField, 
                        withTies, 
                        nIndividualGroups, 
                        topPercentageValue);
    }
    
    
    /**
     * Two TopNGroupInfos are equal if all fields are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Requires the exact runtime class. There is no identity shortcut, so an object equals
        // itself only through the field comparison.
        if ((obj != null) && (this.getClass() == obj.getClass()))
        {
            TopNGroupInfo otherTopNGroupInfo = (TopNGroupInfo)obj;
            
            // All nine fields take part through EqualsUtil, including the formula.
            return EqualsUtil.areEqual(this.nIndividualGroups, otherTopNGroupInfo.nIndividualGroups) &&
                   EqualsUtil.areEqual(this.otherGroupsName, otherTopNGroupInfo.otherGroupsName) &&
                   EqualsUtil.areEqual(this.discardOtherGroups, otherTopNGroupInfo.discardOtherGroups) &&
                   EqualsUtil.areEqual(this.withTies, otherTopNGroupInfo.withTies) &&
                   EqualsUtil.areEqual(this.topPercentageValue, otherTopNGroupInfo.topPercentageValue) &&
                   EqualsUtil.areEqual(this.topNValueFormulaForPercentage, otherTopNGroupInfo.topNValueFormulaForPercentage) &&
                   EqualsUtil.areEqual(this.defaultTopNValue, otherTopNGroupInfo.defaultTopNValue) &&
                   EqualsUtil.areEqual(this.defaultTopPercentageValue, otherTopNGroupInfo.defaultTopPercentageValue) &&
                   EqualsUtil.areEqual(this.topNValueFormula, otherTopNGroupInfo.topNValueFormula);              
        }
        
        return false;    
    }

    
    @Override
    public int hashCode() 
    {
        // Starts at 37 and folds in the same nine fields with multiplier 47, so equal objects get
        // equal hashes.
        int result = 37;
        
        result = 47 * result + EqualsUtil.getHashCode(this.nIndividualGroups);
        result = 47 * result + EqualsUtil.getHashCode(this.otherGroupsName);
        result = 47 * result + EqualsUtil.getHashCode(this.discardOtherGroups);
        result = 47 * result + EqualsUtil.getHashCode(this.withTies);
        result = 47 * result + EqualsUtil.getHashCode(this.topPercentageValue);
        result = 47 * result + EqualsUtil.getHashCode(this.topNValueFormulaForPercentage);

        result = 47 * result + EqualsUtil.getHashCode(this.defaultTopNValue);
        result = 47 * result + EqualsUtil.getHashCode(this.defaultTopPercentageValue);
        result = 47 * result + EqualsUtil.getHashCode(this.topNValueFormula);
        
        return result;
    }
    
    

    /**
     * Is TopN enabled for this group
     */
    public boolean isTopNEnabled()
    {
        // Needs a nonzero current count or percentage and a false discard flag. Count 5 with
        // percentage 0 gives true, but with discardOtherGroups set the result is false.
        return (( nIndividualGroups != 0 || topPercentageValue != 0.0)
                && !discardOtherGroups);
    }    

    @Override
    public int getTopNCount()
    {
        // Returns the default count; getCount returns the current one.
        return defaultTopNValue;
    }

    @Override
    public double getPercentage()
    {
        return defaultTopPercentageValue;
    }

    @Override
    public boolean isBottom()
    {
        // isBottom and isDiscardOthers both report discardOtherGroups.
        return discardOtherGroups;
    }

    @Override
    public boolean isDiscardOthers()
    {
        return discardOtherGroups;
    }

    @Override
    public boolean isTieIncluded()
    {
        return this.topNValueFormulaForPercentage;
    }
    
    @Override
    public int getCount()
    {
        return this.nIndividualGroups;
      
    }

    @Override
    public String getLabel()
    {        
        return this.otherGroupsName;
    }

    @Override
    public ConditionalGroupSortFormulaFieldDefinition getSortFormula()
    {
        return this.topNValueFormula;
    }

    @Override
    public double getValue()
    {
        return this.topPercentageValue;
    }

    @Override
    public boolean isPercent()
    {
        // Reports withTies, the field setSuppressOthers writes.
        return this.withTies;
    }

    @Override
    public void setTopPercentage(double topPercentage) 
    {
        this.topPercentageValue = topPercentage;
    }

    @Override
    public void setTopNCount(int topNCount) 
    {
        // Writes the current count; setGroupLimit writes the default count.
        this.nIndividualGroups = topNCount;
    }

    @Override
    public void setGroupLimit(int topNCount) 
    {
        this.defaultTopNValue = topNCount;
    }

    @Override
    public void setDefaultTopPercentage(double percentage)
    {
        this.defaultTopPercentageValue = percentage;
    }

    @Override
    public void setIncludeOthers(boolean discardOthers)
    {
        // Stores the argument unchanged into discardOtherGroups.
        this.discardOtherGroups = discardOthers;
    }

    @Override
    public void setAscending(boolean topNValueFormulaForPercentage)
    {
        // Writes topNValueFormulaForPercentage, which isTieIncluded returns.
        this.topNValueFormulaForPercentage = topNValueFormulaForPercentage;
    }

    @Override
    public void setFormulaName(String otherGroupsName)
    {
        // Writes otherGroupsName, which getLabel returns.
        this.otherGroupsName = otherGroupsName;
    }

    /**
     * @param conditionalGroupSortFormulaFieldDefinition
     */
    public void setTopNValueFormula(
            ConditionalGroupSortFormulaFieldDefinition conditionalGroupSortFormulaFieldDefinition)
    {
        this.topNValueFormula = conditionalGroupSortFormulaFieldDefinition;
    }

    @Override
    public void setSuppressOthers(boolean suppress)
    {
        this.withTies = suppress;
    }

    @Override
    public void setFormulaDescription(FormulaDescription formulaDescription)
    {
        // This class keeps its formula as a definition set through setTopNValueFormula, so a
        // description is rejected.
        throw new UnsupportedOperationException();
    }

}
