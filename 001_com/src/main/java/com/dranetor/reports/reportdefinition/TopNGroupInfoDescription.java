/*
 * Keeps the Top N settings of a group as plain values, with the sort formula held as a
 * FormulaDescription of name, text, syntax and null treatment. getSortFormula builds a formula
 * definition from that description through the field manager on each call. An instance can be
 * filled from any ITopNGroupInfo, or built empty and filled through the setters. Only the default
 * count and percentage are held, so the methods for the current count and percentage throw
 * UnsupportedOperationException.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.value.NumberValue;

/**
 * The {@link ITopNGroupInfo} description.
 * @see ITopNGroupInfo
 */
public class TopNGroupInfoDescription implements
        ITopNGroupInfoAdapter {

    /**
     * Used by getSortFormula to obtain the formula definition.
     */
    private IFieldManager fieldManager;
    private String otherGroupsName;
    private boolean discardOtherGroups;
    private boolean withTies;
    private boolean topNValueFormulaForPercentage = false;
    private FormulaDescription topNValueFormulaDescription;
    private NumberValue topNValue;
    private int defaultTopNValue = 0;
    private double defaultTopPercentageValue = 0;

    /**
     * Leaves every setting at its field default: null name and description, false flags, zero
     * count and percentage. getSortFormula returns null until a description is set.
     */
    public TopNGroupInfoDescription (IFieldManager fieldManager)
    {
        this.fieldManager = fieldManager;
    }
    
    /**
     * Creates a new instance given its model correspondant
     * @param groupInfo the model group object
     * @param fieldManager the field manager used to create the sort formula
     */
    public TopNGroupInfoDescription(ITopNGroupInfo groupInfo, IFieldManager fieldManager) 
    {
        this.fieldManager = fieldManager;
        
        // Store all the relevant ITopNGroupInfo properties
        this.otherGroupsName = groupInfo.getLabel();
        // The label above is copied as given, even when null or empty, whereas TopNGroupInfo
        // substitutes a localized name in that case.
        this.discardOtherGroups = groupInfo.isBottom();
        this.withTies = groupInfo.isPercent();
        
        this.topNValueFormulaForPercentage = groupInfo.isTieIncluded();
        // Only the default count and percentage are read, since this class holds no current
        // values.
        this.defaultTopNValue = groupInfo.getTopNCount();
        this.defaultTopPercentageValue = groupInfo.getPercentage();
       
        
        ConditionalGroupSortFormulaFieldDefinition retValue =  groupInfo.getSortFormula();
        
        // Without a source formula both the description and topNValue stay null.
        if (retValue != null)
        {
            // Captures the formula's name, text, syntax and null treatment so that getSortFormula
            // can rebuild it later.
            this.topNValueFormulaDescription = new FormulaDescription(retValue.getFormulaName(), 
                                                                      retValue.getFormulaText(), 
                                                                      retValue.getFormulaSyntax(),
                                                                      retValue.getNullTreatment());      
            this.topNValue = retValue.getSortValue();                                       
        }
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
        this.discardOtherGroups = discardOthers;
    }

    @Override
    public void setAscending(boolean conditional)
    {
        this.topNValueFormulaForPercentage = conditional;
    }

    @Override
    public void setFormulaName(String formulaName)
    {
        this.otherGroupsName = formulaName;
    }

    @Override
    public void setFormulaDescription(FormulaDescription formulaDescription)
    {
        this.topNValueFormulaDescription = formulaDescription;     
    }

    @Override
    public void setSuppressOthers(boolean suppress)
    {
        this.withTies = suppress;
    }

    @Override
    public int getTopNCount()
    {
        return this.defaultTopNValue;
    }

    @Override
    public double getPercentage()
    {
        return this.defaultTopPercentageValue;
    }

    @Override
    public boolean isBottom()
    {
        return this.discardOtherGroups;
    }

    @Override
    public boolean isTieIncluded()
    {
        return this.topNValueFormulaForPercentage;
    }

    @Override
    public String getLabel()
    {
        return this.otherGroupsName;
    }

    @Override
    public ConditionalGroupSortFormulaFieldDefinition getSortFormula()
    {
        ConditionalGroupSortFormulaFieldDefinition retValue = null;
            
        if (this.topNValueFormulaDescription != null)
        {
            // Asks the field manager for the topNValueFormula with the stored name and casts it.
            // It then overwrites that formula's text, syntax and null treatment with the stored
            // ones, so every call reapplies the description.
            retValue = (ConditionalGroupSortFormulaFieldDefinition) 
                    fieldManager.getFormulaField(this.topNValueFormulaDescription.name,
                                                 FormulaType.topNValueFormula);           
            
            retValue.setText (this.topNValueFormulaDescription.formulaText,
                                 this.topNValueFormulaDescription.formulaSyntax);
            
            retValue.setNullTreatment(this.topNValueFormulaDescription.nullTreatment);
        }
        
        return retValue;
    }

    @Override
    public boolean isPercent()
    {
        return this.withTies;
    }

    //
    // The following are not supported or useful in this context 
    // 
    @Override
    public int getCount()
    {
        // No current count is kept, only the default returned by getTopNCount.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getValue()
    {
        // No current percentage is kept, only the default returned by getPercentage.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTopPercentage(double percentage)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTopNCount(int topNCount)
    {
        throw new UnsupportedOperationException();
    }
}
