package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Set;

/**
 * Binds one flash parameter to a grid formula, an optional underlying field and an optional report
 * object named by objectName. Two archive formats are kept: record-based save/load and the plain
 * IOutputArchive save/load.
 */
public class FlashDataBinding
{
 
    private FlashParamInfo paramInfo = null;
    private GridFormulaFieldDefinition formulaField =
            null;
    private FormatFormulaFieldDefinition formatFormulaField = null;
    private String objectName = null;
    private FieldDefinition field;
    private String name;
    private boolean active;
    private CrossTabObject crossTab;
    
    /**
     * creates an empty flashDataBinding
     * @return empty flashDataBinding
     */
    public static FlashDataBinding create()
    {
        return new FlashDataBinding();
    }

    /**
     * The limits of the range the binding fills: its row count (primary) and column count
     * (secondary), as the parameter info keeps them.
     */
    public FlashParamInfo getLimits()
    {
        return paramInfo;
    }

    /**
     * create a flashDataBinding with params
     * @param paramInfo 
     * @param formulaField
     * @param field
     * @param name
     * @param active
     * @param ro
     * @param crossTab
     * @return flashDataBinding
     */
    public static FlashDataBinding createWithFormula(FlashParamInfo paramInfo,
                                         GridFormulaFieldDefinition formulaField,
                                         FieldDefinition field,
                                         String name,
                                         boolean active,
                                         String ro,
                                         CrossTabObject crossTab)
    {
        return new FlashDataBinding(paramInfo, formulaField, field, name, active,
                                    ro, crossTab);
    }
    
    
    /**
     * The binding is built first so the grid formula can be created with a back-pointer to it.
     * With a null field manager or formula name the result has no formula field.
     */
    public static FlashDataBinding createWithFieldManager(FlashParamInfo flashParam, 
                                                          IFieldManager fieldManager,
                                                          String formulaFieldName,
                                                          String formulaText,
                                                          FormulaInfo.Syntax syntax,
                                                          FieldDefinition field,
                                                          String name,
                                                          boolean active,
                                                          String ro,
                                                          CrossTabObject ct)
    {
        FlashDataBinding flashDataBinding =
                new FlashDataBinding(flashParam, null,
                                     field,
                                     name,
                                     active,
                                     ro ,
                                     ct);

        //create the formula, but only if passed a field manager and a formula name
        if ((fieldManager != null) && (formulaFieldName != null))
        {
            applyFormula(fieldManager, formulaFieldName, formulaText, syntax, ct, 
                    flashDataBinding);
        }
        return flashDataBinding;
    }


    /**
     * Creates the grid formula and sets it on the given binding.
     * @param fieldManager cannot be null
     * @param formulaFieldName cannot be null
     * @param formulaText can be null.
     * @param syntax must be a valid FormulaInfo.Syntax
     * @param ct can be null
     * @param flashDataBinding cannot be null
     */
    private static void applyFormula(IFieldManager fieldManager, String formulaFieldName, 
                              String formulaText, FormulaInfo.Syntax syntax, CrossTabObject ct, 
                              FlashDataBinding flashDataBinding)
    {
        // Repeats the caller's guard so this helper stays a no-op when called without a field
        // manager or formula name.
        if ((fieldManager == null) || (formulaFieldName == null))
        {
            return;
        }
        // A null formula text is stored as an empty formula rather than passed to setText.
        if (formulaText == null)
        {
            formulaText = "";
        }
        FlashGridFormulaFieldDefinition gridFormula =
                        fieldManager.createFlashGridFormulaField(formulaFieldName,
                                       FormulaType.gridPlaceholderFormula,
                                       ct,
                                       flashDataBinding);
        // The text is applied after creation, so the formula already knows its crosstab and
        // binding when it is parsed.
        gridFormula.setText(formulaText, syntax);
        flashDataBinding.setFormulaField(gridFormula);
    }
    
    
    /**
     * Default constructor so implementers can manage their
     * own setters.
     */
    private FlashDataBinding()
    {
    }
  
    
    private FlashDataBinding(FlashParamInfo paramInfo, 
                             GridFormulaFieldDefinition formulaField,
                             FieldDefinition field,
                             String name, 
                             boolean active, 
                             String ro, 
                             CrossTabObject crossTab)
    {
        this.paramInfo = paramInfo;
        this.formulaField = formulaField;
        this.field = field;
        this.name = name;
        this.active = active;
        this.objectName = ro;
        this.crossTab = crossTab;
    }


    /**
     * load data binding from archive
     * @param in simple struct archive to load from
     * @param rdm report definition model
     * @param section current section
     * @return new flash data binding
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    public static FlashDataBinding load(ITslvInputRecordArchive in, ReportDefinitionModel rdm,
                                        Section section)
            throws SaveLoadException, ArchiveException
    {
    	FlashDataBinding flDataBinding = new FlashDataBinding();
        flDataBinding.loadFields( in,  rdm, section);
        return flDataBinding;
    }

    /**
     * loads instance data from the archive
     * @param in the archive to read
     * @param rdm report definition model
     * @param section current native section
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    private void loadFields(ITslvInputRecordArchive in, ReportDefinitionModel rdm, Section section)
            throws SaveLoadException, ArchiveException
    {
        // Reads the opening record of a binding. Its fields must be read in exactly the order save
        // writes them: formula field, object-name flag and name, underlying field, name, active,
        // paramInfo flag.
        in.loadNextRecord(8728, 3072, 8003);
        IFieldManager fieldManager = rdm.getFieldManager();

        //load formula field
        formulaField =
                (GridFormulaFieldDefinition) fieldManager.loadField(in);
        if (in.loadBoolean())
        {
            objectName = in.loadString();
        }
        
        //load underlying field (if any)
        field = fieldManager.loadField(in);
        
        //load properties
        name = in.loadString();
        active = in.loadBoolean();
        boolean hasParamInfo = in.loadBoolean();
        // Skips anything left in the record before paramInfo, which save writes as separate
        // records after this one ends.
        in.skipRestOfRecord();

        // load the paramInfo
        if (hasParamInfo)
        {
            paramInfo = FlashParamInfo.load(in, rdm.getReportDocument(), section);
        }

        // Consumes the closing record that save writes after the paramInfo, so the next binding
        // starts at its own header.
        in.loadNextRecord(8729, 3072, 8003);
        in.skipRestOfRecord();

    }

    /**
     * save flash data binding to simple struct archive
     * @param out struct archive to save to
     * @param rdm report definition model
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    public void save(ITslvOutputRecordArchive out, ReportDefinitionModel rdm)
            throws SaveLoadException, ArchiveException
    {
        IFieldManager fieldManager = rdm.getFieldManager();
        
        // The read order in loadFields must match this write order field for field.
        out.startRecord(8728, 3072, 2);

        //save formula field
        fieldManager.saveField(formulaField, out);

        // A null objectName is written as a false flag with no string, and load leaves the field
        // null in that case.
        boolean hasObjectName = (objectName != null) ? true : false;
        out.storeBoolean(hasObjectName);
        if (hasObjectName)
        {
            out.storeString(objectName);
        }
            
        //store underlying field
        fieldManager.saveField(field, out);
        
        //store binding properties
        out.storeString(name);
        out.storeBoolean(active);
        // Only a flag is stored in this record. The paramInfo itself follows it, outside the
        // record.
        out.storeBoolean(paramInfo != null);
        out.endRecord();
        
        // save the paramInfo
        saveParamInfo(out);

        // The empty closing record marks the end of this binding in the stream.
        out.startRecord(8729, 3072, 2);
        out.endRecord();

    }
    
    private void saveParamInfo(ITslvOutputRecordArchive out) throws ArchiveException,
            SaveLoadException
    {
        if (paramInfo != null)
        {
            paramInfo.save(out);
        }
    }

    /**
     * Tries to resolve objectName to a crosstab in the owning report definition and attach it.
     * Returns false when there is no formula field, no owner, no report definition, or an empty or
     * null object name.
     */
    public boolean isBoundToObject()
    {
    	if (formulaField == null)
    			return false;
    	
        boolean success = false;
        // The owner is cast to FieldManagerBase. An owner of any other type throws
        // ClassCastException here.
        FieldManagerBase fieldDefOwner = (FieldManagerBase)formulaField.getFieldManager();
        if (fieldDefOwner == null)
        {
            return success;
        }
        ReportDefinitionModel repDef = (ReportDefinitionModel)fieldDefOwner.getReportDefinition();
        if (repDef == null)
        {
            return success;
        }

        if ((objectName != null) && (objectName.length() > 0))
        {
            // setCrossTab always returns true, so success here depends only on reaching this call,
            // even when findCrossTab gives null.
            success = setCrossTab(repDef
                    .findCrossTab(objectName));
        }
        return success;
    }

    /**
     * Sets new text to the formula field.  Syntax is always crystal.
     * @param formulaText
     */
    public void setFormulaText(String formulaText)
    {
        if (formulaField != null)
        {
            // Crystal syntax is forced, whatever syntax the formula was created with. Nothing
            // happens when there is no formula field.
            formulaField.setText(formulaText, FormulaInfo.Syntax.crystalSyntax);
            formulaField.markForRecompile();
        }
    }

    /**
     * sets the crossTab this binding is bound to
     * @param object crossTab
     * @return always true
     */
    public boolean setCrossTab(CrossTabObject object)
    {
        // Compares by identity, so the formula is only updated when a different object is
        // assigned.
        if (crossTab != object)
        {
            // Update only when needed.
            crossTab = object;
            // formulaField is not null-checked here, so calling this on a binding without a
            // formula field throws NullPointerException.
            formulaField.setCrossTabObject(crossTab);
        }

        return true;
    }

    /**
     * gets the crossTab we are bound to
     * @return crossTab
     */
    public CrossTabObject getCrossTab()
    {
        return crossTab;
    }

    /**
     * gets the paramInfo
     * @return the paramInfo object of this binding (can be null)
     */
    public FlashParamInfo getParamInfo()
    {
        return paramInfo;
    }

    /**
     * Gets the flash grid formula field using this dataBinding
     * @return the grid formula used by this binding
     */
    public FormulaFieldDefinition getFormulaField()
    {
        return formulaField;
    }

    /**
     * gets the field of the object the source is grabbing values from
     * @return the underlying field of this binding
     */
    public FieldDefinition getField()
    {
        return field;
    }

    /**
     * gets the name of the binding
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * is binding active
     * @return true if the binding is active
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * returns the name of the object this binding is bound to
     * @return the name of the object this binding is bound to
     * (null if not bound)
     */
    public String getObjectName()
    {
        return objectName;
    }

    /**
     * sets the underlying field of this binding
     * @param field field that has the data assigned to it
     */
    public void setField(FieldDefinition field)
    {
        this.field = field;
    }

    /**
     * sets the name of the object to bind to
     * @param rptObjectName name of the object to bind to
     */
    public void setObjectName(String rptObjectName)
    {
        this.objectName = rptObjectName;
    }

    /**
     * sets the name for this binding
     * @param name name for this binding
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * sets whether this binding is active or not
     * @param active true to make this binding active
     */
    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Set the formula field for this FlashDataBinding.
     * @param gridFormula formula to be applied to binding
     */
    public void setFormulaField(GridFormulaFieldDefinition gridFormula)
    {
        this.formulaField = gridFormula;
    }

    /**
     * Adds the dependencies of the formula field and of the underlying field, skipping whichever
     * is null.
     */
    public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
    {
        if(null!=formulaField)
            FieldDefinition.addDependencies(formulaField, fields, options);
        if(null!=field)
		FieldDefinition.addDependencies(field, fields, options);
    }
    
	/**
	 * The write order here must match load(IInputArchive, ...): paramInfo, formula, crosstab flag
	 * and name, field flag and field, name, active. paramInfo must be non-null.
	 */
	public void save(IOutputArchive in) throws SaveLoadException {
		paramInfo.save(in);
		FormulaFieldDefinition.saveFormula(in, formulaField);
		boolean bindingVFL = (crossTab != null);
		in.storeBoolean(bindingVFL);
		if(bindingVFL)
			in.storeString(crossTab.getName());
		boolean bindingSNI = (field != null);
		in.storeBoolean(bindingSNI);
		if(bindingSNI){
			field.saveTo(in);
		}

		if (name != null) {
			in.storeString(name);
		} else {
			// A null name is written as an empty string, so after a reload the name is "" rather
			// than null.
			in.storeString("");
		}
		in.storeBoolean(active);
	}

	/**
	 * paramInfo is loaded in place, so it must already be set. A binding from create() has none,
	 * and this call throws NullPointerException.
	 */
	public void load(IInputArchive in, FieldManagerBase defCtx, Section section) throws SaveLoadException {
		paramInfo.load(in);
		this.formulaField = (GridFormulaFieldDefinition) FormulaFieldDefinition
				.loadFormula(in, defCtx, null);
		boolean bindingVFL = in.loadBoolean();
		if (bindingVFL) {
			this.objectName = in.loadString();
		}
		boolean bindingSNI = in.loadBoolean();
		if (bindingSNI) {
			this.field = defCtx.loadField(in, section);
		}
		this.name = in.loadString();
		this.active = in.loadBoolean();
	}
}
