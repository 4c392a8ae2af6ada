package com.dranetor.reports.reportdefinition;

/**
 * Identifies a FormatFormulaFieldDefinition by the location where it is
 * stored: its format property together with the name of the Section or
 * Area, or a reference to the ReportObject (possibly inside a GridObject's
 * definition) which holds it.
 */
public class FormatFormulaFieldID extends FormulaFieldID
{
	/**
     * The property of the FormatProperty which is associated with this 
     * Format Formula
	 */
	private Enum formatPropertyName = null;
	
	/**
	 * Name of the Section holding the formula, if it is section-based.
	 */
	private String sectionName = null;
	private String areaName = null;
	private ReportObjectReference reportObjectReference = null;
	
	/**
	 * Set by register and later used by lookup and by the visitors.
	 */
	private ReportDefinitionModel reportDocument;
	
	/**
	 * For use in the register() method only
	 */
	private FormatFormulaFieldDefinition definition;
	
	/**
	 * Constructor.
	 * Private - Instances must be constructed using the forDefinition() method,
	 * which will return null if the definition is not found within the bounds
	 * of the report.
	 */
	private FormatFormulaFieldID(FormatFormulaFieldDefinition definition) {
		super();
		this.definition = definition;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("FormatFormulaFieldID:");
		sb.append("<formatPropertyName=" + this.formatPropertyName + ">");
		sb.append("<sectionName=" + this.sectionName + ">");
		sb.append("<areaName=" + this.areaName + ">");
		sb.append("<reportObjectReference=" + this.reportObjectReference + ">");
		return sb.toString();
	}
	
	/**
	 * Returns a FormatFormulaFieldID which is bound to the supplied definition,
	 * if the definition is found within the report.
	 * @param definition the FormatFormulaFieldDefinition which this object represents
	 * @return null if the definition is not found
	 */
	public static FormatFormulaFieldID forDefinition(FormatFormulaFieldDefinition definition) {
		if (definition == null) {
			return null;
		}
		FormatFormulaFieldID instance = new FormatFormulaFieldID(definition);
		return (instance.register()? instance: null);
	}


	/* (non-Javadoc)
	 * @see com.dranetor.reports.reportdefinition.FieldID#resolve(com.dranetor.reports.reportdefinition.IFieldManager)
	 */
	@Override
	public FieldDefinition resolve(IFieldManager fieldManager) {
		// Only one of sectionName, areaName and reportObjectReference is set by register, and they
		// are checked in that order.
		if (this.sectionName != null) {
			Object section = this.reportDocument.findSectionByName(this.sectionName);
			if (!(section instanceof Section)) {
				assert (section == null);
				return null;
			}
			// The cast assumes a section-held formula was registered with a SectionPropertiesEnum
			// property name.
			return ((Section)section).getSectionProperties().getFormulaDefinition((SectionPropertiesEnum)this.formatPropertyName);
		}
		if (this.areaName != null) {
			Object area = this.reportDocument.findAreaByName(this.areaName);
			if (!(area instanceof Area)) {
				assert (area == null);
				return null;
			}
			return ((Area)area).getSectionProperties().getFormulaDefinition((SectionPropertiesEnum)this.formatPropertyName);
		}
		if (this.reportObjectReference == null) {
			assert (false);
			return null;
		}
		ReportObject reportObject = this.reportDocument.getReportObjectByReference(this.reportObjectReference);
		return (reportObject == null? null: reportObject.getFormatFormula(this.formatPropertyName));
	}

	/**
	 * Locates and stores where the definition is held in the report:
	 * <eq>
	 * <li> formatPropertyName (an Enum)</li>
	 * <li> sectionName, areaName or reportObjectReference</li>
	 * </eq>
	 * The reference to the definition is released afterwards.
	 * @return true if the location was found
	 */
    private boolean register() {
		// The document is stored before any early return, so it is set even when registration
		// fails.
		this.reportDocument = (ReportDefinitionModel)this.definition.getFieldManager().getReportDefinition();
		FormatProperty formatProperty = this.definition.getFormatProperty();
		if (formatProperty == null) {
			return false;
		}
		this.formatPropertyName = formatProperty.getKey();
		FormatFormulaNameIndex formulaNameIndex = this.definition.getFormulaNameIndex();
		// Only SECTION-classified formulas are searched among sections and then areas; every other
		// classification, including a null index, is searched among report objects.
		if (formulaNameIndex != null  && 
				FormatFormulaFieldDefinition.classify(formulaNameIndex) 
				== FormatFormulaClassification.SECTION) {
			// The formatProperty is associated with a Section
			reportDocument.forEachSection(sectionVisitor, this);
			if (this.sectionName != null) {
				// setup is complete for a Section-based formula
				this.definition = null;
				return true;
			}
			
			// The formatProperty is associated with an Area
			reportDocument.forEachArea(areaVisitor, this);
			this.definition = null;
			return (areaName != null);
			
		} else {
			// The formatProperty is associated with a ReportObject
			reportDocument.forEachReportObject(reportObjectVisitor, this);
			this.definition = null;
			return (reportObjectReference != null);
		}
	}
	
	// Visitors which stop (return false) once the holder of the definition is found
	private static final ForEachSectionMethodProvider sectionVisitor
    		= new ForEachSectionMethodProvider() {
    	// Returning false stops the walk; the first section holding this very definition instance
    	// wins.
    	public boolean apply(Section section, Object o1) {
    		if (section == null  || o1 == null) {
    			assert (false);
    			return false;
    		}
    		FormatFormulaFieldID visitor = (FormatFormulaFieldID)o1;
    		FieldDefinition actual = section.getSectionProperties().getFormulaDefinition(
    				(SectionPropertiesEnum)visitor.formatPropertyName);
    		if (actual == visitor.definition) {
    			visitor.sectionName = section.getName();
            	return false;
            }
    		// keep looking for the right Section
            return true;
    	}
    };
    
	private static final ForEachAreaMethodProvider areaVisitor
    		= new ForEachAreaMethodProvider() {
    	public boolean apply(Area area, Object o1) {
    		if (area == null  || o1 == null) {
    			assert (false);
    			return false;
    		}
    		FormatFormulaFieldID visitor = (FormatFormulaFieldID)o1;
    		FieldDefinition actual = area.getSectionProperties().getFormulaDefinition(
    				(SectionPropertiesEnum)visitor.formatPropertyName);
    		if (actual == visitor.definition) {
    			visitor.areaName = area.getName();
            	return false;
            }
    		// keep looking for the right Area
            return true;
    	}
    };
    
	private static final ForEachReportObjectMethodProvider reportObjectVisitor
            = new ForEachReportObjectMethodProvider() {
		public boolean apply(ReportObject reportObject, Object o1) {
    		if (reportObject == null  || o1 == null) {
    			assert (false);
    			return false;
    		}
    		FormatFormulaFieldID visitor = (FormatFormulaFieldID)o1;
    		FieldDefinition actual = reportObject.getFormatFormula(visitor.formatPropertyName);
    		if (actual == visitor.definition) {
    			visitor.reportObjectReference 
    				= visitor.reportDocument.createReference(reportObject);
            	return false;
            }
    		// Objects nested in a grid definition are not visited directly, so the grid definition
    		// is searched here. A match is referenced by the nested object, not by the grid.
    		if (reportObject instanceof GridObject  &&
    				visitor.formatPropertyName instanceof ReportObjectPropertiesEnum) {
    			GridObject gridObject = (GridObject)reportObject;
    			GridObjectDefinition gridObjectDef = gridObject.getGridDefinition();
    			// A grid with no definition ends the whole walk, not just this object, so later
    			// objects are not searched.
    			if (null == gridObjectDef) {
    				assert (false);
    				return false;
    			}
    			ReportObject inDef = gridObjectDef.findReportObject(visitor.definition, (ReportObjectPropertiesEnum)visitor.formatPropertyName);
    			if (inDef != null) {
    				visitor.reportObjectReference 
						= visitor.reportDocument.createReference(inDef);
    				return false;
    			}
    		}
    		// keep looking 
            return true;
    	}
    };
}
