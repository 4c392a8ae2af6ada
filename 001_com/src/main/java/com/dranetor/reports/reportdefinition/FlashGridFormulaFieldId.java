package com.dranetor.reports.reportdefinition;

import java.util.Iterator;
import java.util.List;

/**
 * FlashGridFormulaFieldId is a FormulaFieldID for FlashGridFormulaFieldDefinitions
 * It carries the flash object reference and the binding index needed to find
 * the field again.
 */
public class FlashGridFormulaFieldId extends FormulaFieldID
{
    /**
     * name of the formula (used in toString)
     */
    private String formulaName = null;

    /** reportDefinition used to resolve the reportObjectReference to a flashObject */
    private IReportDefinition reportDefinition = null;

    /** reportObjectReference used to resolve the reportObject this field belongs to (hopefully a flashObject)*/
    private ReportObjectReference reportObjectRef = null;

    private int bindingIndex;

    // ------------------------------------------------------------------
    // System overrides
    // ------------------------------------------------------------------
    /**
     * toString
     * 
     * @return String
     */
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder("FlashGridFormulaFieldId: ");
        str.append("formulaName=" + this.formulaName + ">");
        str.append("<reportObjectReference=" + this.reportObjectRef + ">");
        str.append("<flashDataBindingIndex=" + this.bindingIndex + ">");
        return str.toString();
    }

    /**
     * Constructor is private and is using the FormulaFieldDef, flash object to create an ID
     * 
     * @param def
     * @param flashObject
     * @param bindingIndex 
     */
    private FlashGridFormulaFieldId(FormulaFieldDefinition def, FlashObject flashObject, int bindingIndex)
    {
        // Assumes the definition has an owner with a report definition. A missing owner throws
        // NullPointerException.
        this.formulaName = def.getFormulaName();

        this.bindingIndex = bindingIndex;
        this.reportDefinition = def.getFieldManager().getReportDefinition();
        this.reportObjectRef = this.reportDefinition.createReference(flashObject);
    }

    /**
     * finds the FlashGridFormulaFieldDefinition in the report and using this,
     * creates a FlashGridFormulaFieldId
     * 
     * @param def
     * @return FlashGridFormulaFieldId, or null if not found
     */
    public static FlashGridFormulaFieldId find(FlashGridFormulaFieldDefinition def)
    {
        if (def == null)
        {
            return null;
        }

        // Search for the formula def in all the flash objects
        IReportDefinition reportDefinition = def.getFieldManager().getReportDefinition();
        FlashDataBinding binding = def.getBinding();
        //iterate through all the sections in the report
        for (Iterator it = reportDefinition.getSections().iterator(); it.hasNext();)
        {
            Section section = (Section)it.next();
            //iterate through all the report objects in the reports
            for (ReportObject obj : section.getReportObjects())
            {
                //find all the flashObjects
                if (obj instanceof FlashObject)
                {
                    FlashObject flashObj = (FlashObject)obj;
                    // index of the binding within this flash object's list
                    int bindingIndex = 0;
                    // Assumes each flash object has a data description. A null one throws
                    // NullPointerException.
                    Iterator<FlashDataBinding> dataBindings = flashObj.getDescription().getBindings().iterator();
                    while (dataBindings.hasNext())
                    {
                        //if we found the binding, return a newly created FlashGridFormulaFieldId
                        if (binding == dataBindings.next())
                        {
                            return new FlashGridFormulaFieldId(def, flashObj, bindingIndex);
                        }
                        bindingIndex++;
                    }
                } //if we found a flash
            } //for all report objects
        } //all all sections
        return null;
    }

    /**
     * Retrieves the FormulaFieldDefinition from the current report by resolving the
     * report object reference to a flash object and taking the formula of the
     * binding at the stored index.
     * 
     * @return the FormulaFieldDefinition, or null if not found
     */
    @Override
    public FieldDefinition resolve(IFieldManager fieldManager)
    {
        ReportObject obj = this.reportDefinition.resolveReference(this.reportObjectRef);
        FormulaFieldDefinition field = null;
        if (obj instanceof FlashObject)
        {
            FlashObject flash = (FlashObject)obj;
            List dataBindings = flash.getDescription().getBindings();
            // An index past the end, for example after bindings were removed, gives null instead
            // of throwing.
            if (this.bindingIndex < dataBindings.size())
            {
                FlashDataBinding binding = (FlashDataBinding)dataBindings.get(this.bindingIndex);
                if (binding != null)
                {
                    field = binding.getFormulaField();
                }
            }
        }
        return field;
    }
}
