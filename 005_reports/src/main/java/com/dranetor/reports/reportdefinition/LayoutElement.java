/*
 * Report element that shows one field's value with its own font and background format, number and
 * text formula properties, and a list of highlighting items. It may sit directly in a section or
 * inside a grid, and isGridContainer decides sizing, titles and the archive layout. The public
 * constructors set the field definition first, then build the formula set and format, and give
 * date-time fields a locale format. The archive holds a field-state record (flags, field
 * definition, highlighting counts), then the state (base state, format, formulas, each
 * highlighting item), then a closing record. On reading, readHighlighting sizes the item list and
 * readState fills it; highlighting formulas are then compiled into the format and condition
 * formulas once a document with a field manager is reachable.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

/**
 * A report object that shows the value of a field, together with its
 * formatting and highlighting items.
 */
public class LayoutElement extends ReportObject2 implements com.dranetor.reports.common.ValueChangeListener {
    /**
     * Name used when no usable identifier can be made from the field name, and by getTitle for
     * unsupported objects.
     */
    static final String defaultFieldName = "Field"; 

    // Reference to the field this instance represents.
    //
    private CellValue fieldDefinition = null;
    
    /**
     * Font and background colour for the value; setFormat and setBackground replace this object
     * instead of changing it.
     */
    private FontColourProperties fieldFormat = null;
    
    /**
     * Formula-driven field formatting; after readState or afterLoad it can be the same instance as
     * a GroupNameField's result cache, and so be shared with other elements bound to that field.
     */
    private FieldProperties formulaSet = null;
    
    /**
     * Holds HighlightingItem entries; while an element is being read it holds placeholder entries
     * that readState replaces one by one.
     */
    List highlightingItems = new ArrayList();
    
    /**
     * Lazily computed result of isCachedSimple; null means not computed yet, and resetState puts
     * it back to null.
     */
    private Boolean cachedFormatOnly;
    
    
    /**
     * Used only by readObject: fieldDefinition and formulaSet stay null until readBody fills them,
     * and readState requires formulaSet to still be null.
     */
    private LayoutElement(ObjectSource containerSection) {
        super(containerSection);
        fieldFormat = new FontColourProperties(containerSection.getReportDefinition().getFormatOwner(), true);
    }

    /**
     * Grid counterpart of the reading constructor, used by readFromStreamWithContext; the format
     * is rebuilt later by readState.
     */
    private LayoutElement(GridSection gridSection) {
        super(gridSection, null, null);
        ObjectSource containerSection = gridSection.getSectionRef();
        fieldFormat = new FontColourProperties(containerSection.getReportDefinition().getFormatOwner());
    }
    
    LayoutElement(GridSection gridSection, CellValue cellValueDefinition, com.dranetor.reports.common.FontInfo vecContextSource, java.awt.Color bkContextColour) {
        super (gridSection, null, null);
        ObjectSource containerSection = gridSection.getSectionRef();
        initialize(containerSection, cellValueDefinition, vecContextSource, bkContextColour, /*l18n=*/false);
    }

    LayoutElement(ObjectSource containerSection, CellValue cellValueDefinition, com.dranetor.reports.common.FontInfo vecContextSource, java.awt.Color bkContextColour, boolean l18n) {
        super(containerSection);
        initialize(containerSection, cellValueDefinition, vecContextSource, bkContextColour, l18n);
    }
    
    void initialize(ObjectSource containerSection, CellValue cellValueDefinition, com.dranetor.reports.common.FontInfo vecContextSource, java.awt.Color bkContextColour, boolean l18n) {
        // A null definition is rejected before any state changes, since every later step reads the
        // definition's value type.
        if (cellValueDefinition == null) {
            throw new NullPointerException();
        }
        // Set basic field definition.
        setFieldDefinition(cellValueDefinition);
        // Initialize with default formatting properties
        formulaSet = new FieldProperties();
        fieldFormat = new FontColourProperties(containerSection.getReportDefinition().getFormatOwner(), vecContextSource, bkContextColour);
        // Apply default format to DateTime.
        if (fieldDefinition.isDateTimeType()) {
            // Date-time fields get the locale's default date-time format; the shadow and border
            // numeric properties of the result then have an UNSET currency symbol type changed to
            // SET, and any other value is left as it is.
            formulaSet = DateTimeFormatFactory.applyFormat(getReportContext().getLocale(),fieldDefinition.getValueTypeAlt() ,formulaSet);
            // Unset currency symbol types of the shadow and the border become set.
            NumericFieldProperties numericFieldProperties = formulaSet.getShadow();
            NumericFieldProperties numericFieldPropertiesBorder = formulaSet.getBorder();

            if (numericFieldProperties.getCurrencySymbolType() == com.dranetor.reports.common.format.CurrencySymbolType.UNSET) {
                numericFieldProperties.setCurrencySymbolType(com.dranetor.reports.common.format.CurrencySymbolType.SET);
            }
            if (numericFieldPropertiesBorder.getCurrencySymbolType() == com.dranetor.reports.common.format.CurrencySymbolType.UNSET) {
                numericFieldPropertiesBorder.setCurrencySymbolType(com.dranetor.reports.common.format.CurrencySymbolType.SET);
            }
        }

        // The layout is refreshed only for construction with l18n set; the grid constructor always
        // passes false.
        if (l18n && containerSection!= null) {
            refreshLayout();
        }

    }

    LayoutElement(ObjectSource section, CellValue cellValueDefinition, ReportObjectProperties basicFormatting, AdornmentProperties properties, FieldProperties someFormulas, com.dranetor.reports.common.FontInfo vecContextSource, java.awt.Color bkContextColour, boolean l18n) {
        super(section, basicFormatting, properties);
        initializeWithFormula(section, cellValueDefinition, basicFormatting, properties, someFormulas, vecContextSource, bkContextColour, l18n);
    }

    LayoutElement(GridSection grid, CellValue definition, ReportObjectProperties basicFormatting, AdornmentProperties properties, FieldProperties formulas, com.dranetor.reports.common.FontInfo vecContextSource, java.awt.Color bkContextColour) {
        super (grid,basicFormatting,properties);
        ObjectSource section = grid.getSectionRef();
        initializeWithFormula(section, definition, basicFormatting, properties, formulas, vecContextSource, bkContextColour, /*l18n=*/false);
    }    
    
    /**
     * Same sequence as initialize, except that the formula set is copied from someFormulas when
     * one is given and string fields turn on expand in basicFormatting, so basicFormatting must
     * not be null for a string field.
     */
    void initializeWithFormula(ObjectSource section, CellValue cellValueDefinition, ReportObjectProperties basicFormatting, AdornmentProperties properties, FieldProperties someFormulas, com.dranetor.reports.common.FontInfo vecContextSource, java.awt.Color bkContextColour, boolean l18n) {
        if (cellValueDefinition == null) {
            throw new NullPointerException();
        }
        setFieldDefinition(cellValueDefinition);
        if (someFormulas != null) {
            formulaSet = new FieldProperties(someFormulas);
        } else {
            formulaSet = new FieldProperties();
        }
        fieldFormat = new FontColourProperties(section.getReportDefinition().getFormatOwner(), vecContextSource, bkContextColour);
        if (fieldDefinition != null && fieldDefinition.isStringType()) {
            basicFormatting.setExpand(true);
        }        

        // Apply default format to DateTime.
        if (fieldDefinition.isDateTimeType()) {
            formulaSet = DateTimeFormatFactory.applyFormat(getReportContext().getLocale(),fieldDefinition.getValueTypeAlt() ,formulaSet);
            // Unset currency symbol types of the shadow and the border become set.
            NumericFieldProperties numericFieldProperties = formulaSet.getShadow();
            NumericFieldProperties numericFieldPropertiesBorder = formulaSet.getBorder();

            if (numericFieldProperties.getCurrencySymbolType() == com.dranetor.reports.common.format.CurrencySymbolType.UNSET) {
                numericFieldProperties.setCurrencySymbolType(com.dranetor.reports.common.format.CurrencySymbolType.SET);
            }
            if (numericFieldPropertiesBorder.getCurrencySymbolType() == com.dranetor.reports.common.format.CurrencySymbolType.UNSET) {
                numericFieldPropertiesBorder.setCurrencySymbolType(com.dranetor.reports.common.format.CurrencySymbolType.SET);
            }
        }        
        
        if (section != null && l18n) {
            refreshLayout();
        }
    }    
    

    /**
     * Clears the field definition through setFieldDefinition(null) and then drops the format and
     * formulas; afterwards, methods such as collectReferences and writeState would throw
     * NullPointerException on the null fields.
     */
    void dispose() {
        setDirty(false);
        setFieldDefinition(null);
        this.fieldFormat = null;
        this.formulaSet = null;
    }

    /**
     * Grid elements have an empty title; otherwise the title is the field name reduced by
     * toSafeIdentifier, for example "Order Total" becomes "OrderTotal".
     */
    protected String getTitle() {
        if (isGridContainer()) {
            return "";
        }
        if (ReportObject2.isUnsupported()) {
            return defaultFieldName;
        }
        return toSafeIdentifier(fieldDefinition);
    }

    protected int getObjectType() {
        return 1;
    }

    /**
     * This method returns the "Formula Set" object which
     * is the set of formulas which affects the formatting of this Report field.
     */
    public FieldProperties getFormula() {
        return formulaSet;
    }

    public void onValueChanged(Object sender, com.dranetor.reports.common.ChangeType eChangeType, Object object) {
        if (isGridContainer()) {
        }
        if (sender == fieldDefinition) {
        }        
    }

    public boolean isFieldObject() {
        return true;
    }
    
    /**
     * Only memo and string values outside a grid count as hyperlinked; every grid element returns
     * false.
     */
    public boolean isHyperlinked() {
        if (isGridContainer()) {
            return false;
        }
        ValueType valueType = getFieldDefinition().getValueTypeAlt();
        return (valueType == ValueType.MEMO || valueType == ValueType.STRING);
    }
    
    com.dranetor.reports.common.TwipSize getDefaultSize() {
        // Always returns a 0 by 0 size; a missing definition is treated as value type NONE, and
        // for string or memo values it only asserts that the formula set exists.
        int nWidth = 0;
        int nHeight = 0;        

		com.dranetor.reports.common.value.ValueType field = com.dranetor.reports.common.value.ValueType.NONE;
        if (fieldDefinition != null) {
            field = fieldDefinition.getValueTypeCopy();
        }

        if (field == com.dranetor.reports.common.value.ValueType.STRING
        	|| field == com.dranetor.reports.common.value.ValueType.MEMO ) {
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(formulaSet != null);
        }
        return new com.dranetor.reports.common.TwipSize(nWidth, nHeight);
    }

    void setSize(com.dranetor.reports.common.TwipSize size) {
        // Inside a grid the new size is applied at the current position through the grid's
        // tryPlaceElement, so the grid handles the placement instead of the base class.
        if (isGridContainer()) {
            com.dranetor.reports.common.TwipRect newBounds = new com.dranetor.reports.common.TwipRect(getPosition(), size);
            GridSection grid = getGridRef();
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(grid != null);
            grid.tryPlaceElement(this, newBounds);
        } else {
            super.setSize(size);
        }
    }   
    
    
    public boolean isSuppressed2() {
        // True when the owning grid has custom formatting; otherwise the answer comes from the
        // base class's own custom-formatting check.
        if (isGridContainer()) {
            GridSection grid = getGridRef();
            if (grid.hasCustomFormatting()) {
                return true;
            }
        }
        return super.hasCustomFormatting();  
    }
    
    public boolean isResizable() {
        // Only elements whose container reports itself as top level can be resized.
        if (containerRef.isTopLevel()) {
            return true;
        }
        return false;
    }
    
    
    
    void setSectionRef(ObjectSource value) {
        // Returns early when the section is unchanged, so the base class sees only real moves.
        if (value == getSectionRef()) {
            return;
        }
        super.setSectionRef(value);
        if (fieldDefinition.isFormulaField()) {
        }        
    }
    
    int getUnsetValue() {
        return -1;
    }
    
    public CellValue getFieldDefinition() {
        return fieldDefinition;
    }
    
    void setFieldDefinition(CellValue newFieldDef) {
        
        // Detect changes of the definition or of its type.
        boolean forceOutline = true;
        if (newFieldDef != null && fieldDefinition != null) {
            if (fieldDefinition == newFieldDef) {
                if ( fieldDefinition.getValueTypeCopy() == newFieldDef.getValueTypeCopy()) {
                    forceOutline = false;
                }
            }
        }
        
        // Set to new.
        fieldDefinition = CellValue.swapFieldRefs(fieldDefinition, newFieldDef, this);

        if (fieldDefinition != null) {
            bindDefinition(fieldDefinition);
            
            if (forceOutline) {
                // Reset the dirty state and recompile the highlighting on a change.
                setDirty(false);
                setDirty(true);
                compileHighlightingFormulas();
            }
        }
    }

    /**
     * The new formatting is bound first to the field definition and then to this element, the same
     * order used by bindDefinition and bindToOwner.
     */
    void setFormatting(ReportObjectProperties props) {
        super.setFormatting(props);
        
        formatting.visitFormulas(fieldDefinition);
        formatting.visitFormulas(this);
    }

    void setConditionFormulas(AdornmentProperties props) {
        super.setConditionFormulas(props);
        conditionFormulas.visitFormulas(fieldDefinition);
        conditionFormulas.visitFormulas(this);
    }

    public FontColourProperties getFontColour() {
        return fieldFormat;
    }

    void setFormat(FontColourProperties fmt, boolean systemFormat) {
        // Stores a copy of fmt and binds the copy to the field and to this element; the
        // systemFormat flag does not affect what happens.
        fieldFormat = new FontColourProperties(fmt);
        fieldFormat.visitFormulas(fieldDefinition);
		fieldFormat.visitFormulas(this);
    }

    com.dranetor.reports.common.FontInfo getFontContext() {
        return fieldFormat.getFont();
    }

    void setBackground(java.awt.Color value) {
        // Keeps the owner and font of the current format and changes only the background colour,
        // by building a new format object.
        fieldFormat = new FontColourProperties(fieldFormat.getOwner(),fieldFormat.getFont(), value);
    }

    void setFormula(FieldProperties formulae) {
        // The formulas are copied before binding, so the caller's FieldProperties is not bound to
        // this element.
        formulaSet = new FieldProperties(formulae);
        formulaSet.visitFormulas(fieldDefinition);
        formulaSet.visitFormulas(this);
    }
    
    void onPostRender() {
    	if (formulaSet.isSystemDefaultFormatting() ) {
    	}
    }

    
    /**
     * Collects the references to fields
     */
    public void collectReferences(Set union, ReportOptions loadOptions) {
        // Adds the references of the base object, the format, the formula set and the field
        // definition into union; fieldFormat and formulaSet must not be null here.
        super.collectReferences(union, loadOptions);
        fieldFormat.collectFields(union, loadOptions);
        formulaSet.collectFields(union, loadOptions);
        CellValue.collectFields(fieldDefinition, union, loadOptions);
    }
        

    void writeContent(com.dranetor.reports.common.archive.ITslvOutputRecordArchive stream, ReportDocument engine) 
            throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.io.ReadException 
    {
		// In a grid the field-state record is wrapped in an extra 0xa1 record, closed right after
		// writeFieldState; readFields expects this nesting.
		if (isGridContainer()) {
			stream.writeOpcode(0xa1, 0x700, 4); // 161
		}
        writeFieldState(stream, engine);
		if (isGridContainer()) {
			stream.endRecord();
		}
        
        // Writes the base state, format, formulas and highlighting items, then a closing record
        // whose opcode (0xa0 in a section, 0xa2 in a grid) is what readBody or readFields checks
        // at the end.
        getFieldDefinition();
        writeState(stream, engine);
           	
		if (!isGridContainer() ) {
	        stream.writeOpcode(0xa0, 0x700, 0); // 160
		} else {
			stream.writeOpcode(0xa2, 0x700, 0); // 162
		}
		stream.endRecord();
    }

    static ReportObject2 readObject (ITslvInputRecordArchive stream, ReportDocument engine, ObjectSource section) throws com.dranetor.reports.common.ReportException, ReadException {
        // Section path: builds an empty element and lets readBody fill it in write order.
        LayoutElement obj = new LayoutElement(section);
        obj.readBody(stream, engine, section);
        return obj;
    }    
    
    static ReportObject2 readFromStreamWithContext (ITslvInputRecordArchive stream, ReportDocument engine, GridSection grid) throws com.dranetor.reports.common.ReportException, ReadException {
        // Grid path: builds an empty grid element and lets readFields fill it.
        LayoutElement obj = new LayoutElement(grid);
        obj.readFields(stream, engine, grid);
        return obj;
    }    

    void readFields(ITslvInputRecordArchive stream, ReportDocument engine, GridSection grid) throws com.dranetor.reports.common.ReportException, ReadException {
        // Reads the grid layout written by writeContent: the 0xa1 and 0x9f openers, base content,
        // field definition and counts, then one skip for each of the two open records, the state,
        // and the 0xa2 closer; expand is then forced off in the formatting.
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(isGridContainer());            
        if (isGridContainer() ) {
        	stream.readOpcode(0xa1, 0x700, 0x65); // 161
        	stream.readOpcode(0x9f, 0x700, 0x65); // 159
        	super.readContent(stream,engine);
            readHighlighting(stream, engine);
        	stream.skipRestOfRecord();
			stream.skipRestOfRecord();
			readState(stream, engine, grid.getSectionRef());
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(formatting != null);
            formatting.setExpand(false);
        	stream.readOpcode(0xa2, 0x700, 0x65); // 162
        	stream.skipRestOfRecord();
		}
    } // readFields

    
    void readBody(ITslvInputRecordArchive stream, ReportDocument engine, ObjectSource section) throws com.dranetor.reports.common.ReportException, ReadException {
        // Reads the section layout: base content and the highlighting header inside the
        // field-state record, skip to its end, then the state, and finally the 0xa0 closing
        // record.
        super.readContent(stream,engine);
        readHighlighting(stream, engine);
        stream.skipRestOfRecord();
    	readState(stream, engine, section);
    	
        getFieldDefinition();
		stream.readOpcode(0xa0, 0x700, 0x65); // 160
        stream.skipRestOfRecord();
    } // readBody

    void writeFieldState(com.dranetor.reports.common.archive.ITslvOutputRecordArchive stream, ReportDocument engine) throws
        com.dranetor.reports.common.ReportException, ReadException {
        // Writes base flags, the field definition through the document's field manager, then two
        // counts: dynamic items first, all items second. For example, three items of which one is
        // dynamic write 1 and then 3.
        stream.writeOpcode(0x9f, 0x700, 2); /// 159
        super.writeFlags(stream);
        ((FormulaSerializer) engine.getFieldManager()).writeFieldDefinition(fieldDefinition, stream);
        // Count the dynamic highlighting items.
        int nOldHighlightingItems = 0;
        int nHighlightingItems = highlightingItems.size();
        for (int i = 0; i < nHighlightingItems; ++i) {
        	if ( ((HighlightingItem)highlightingItems.get(i)).isDynamic() ) { 
                ++nOldHighlightingItems;
            }
        }
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(nOldHighlightingItems <= nHighlightingItems,
                "Failed Assert: nOldHighlightingItems <= nHighlightingItems");
        stream.writeInt(nOldHighlightingItems);
        stream.writeInt(nHighlightingItems);
        // Write in the end tag.
        stream.endRecord();
    } // writeFieldState

	void writeState(com.dranetor.reports.common.archive.ITslvOutputRecordArchive stream, ReportDocument engine) throws
        com.dranetor.reports.common.ReportException, ReadException {
        // Items are written in list order after the formulas; readState reads the same number of
        // items back, as given by the counts in the field-state record.
        super.writeState(stream, engine);
	    fieldFormat.write(stream, engine);
	    formulaSet.serialize(stream, engine);

	 	for (Iterator it=highlightingItems.iterator(); it.hasNext(); ) {
	 	   ((HighlightingItem)it.next()).writeContent (stream, engine);
	 	}

    }

    void readHighlighting(ITslvInputRecordArchive stream, ReportDocument engine) throws
        com.dranetor.reports.common.ReportException, ReadException {
        // Setting the definition here runs the rebinding in setFieldDefinition while the item list
        // is still empty.
        setFieldDefinition(((FormulaSerializer) engine.getFieldManager()).readFieldDefinition(stream));	        
        int nOldHighlightingItems = stream.loadInt32();
     	int nHighlightingItems = nOldHighlightingItems;
		// The second count is read only when the record has data left; otherwise the total equals
		// the first count. For example, a record holding only 2 gives two items, and one holding 1
		// and 3 gives three.
		if (stream.peekCount() > 0  ) {
        	nHighlightingItems = stream.loadInt32();
	    }
	    com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(nHighlightingItems >= nOldHighlightingItems,
	            "Failed Assert: nHighlightingItems >= nOldHighlightingItems");
	    // The item list is sized here to the total count; readState then replaces each entry, so
	    // this size decides how many items are loaded.
	    FieldTypeMapper.fillWithNulls(highlightingItems, nHighlightingItems);
    }

    void readState(ITslvInputRecordArchive stream, ReportDocument engine, ObjectSource section) throws 
            com.dranetor.reports.common.ReportException, ReadException {
        // Reads in writeState's order: base state, format, formulas, then the items.
        super.readState(stream, engine, section);        
        fieldFormat = FontColourProperties.read(stream, engine);
        // The formula set must still be null, so each element is read only once, right after the
        // reading constructor.
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(formulaSet == null);
        formulaSet = FieldProperties.read(stream, engine);

        // Apply default format to DateTime.
        if (formulaSet.isSystemDefaultFormatting()) {
            formulaSet = DateTimeFormatFactory.applyFormat(getReportContext().getLocale(),this.fieldDefinition.getValueTypeCopy() ,formulaSet);
        }
        // For a group-name field with its own formatting, the first element read stores its
        // formula set as the field's cache, and later elements adopt that cached set in place of
        // what they just read.
        if (fieldDefinition instanceof GroupNameField && !formulaSet.isSystemDefaultFormatting()) {
            GroupNameField groupField = (GroupNameField)fieldDefinition;
            if (!groupField.hasResultCache()) {
                groupField.setResultCache(formulaSet);
            }
            formulaSet = groupField.getResultCache();
        }
        // The field binding happens only after the formula set is final, because the
        // GroupNameField branch can swap it for the cached one.
        bindDefinition(fieldDefinition);
        bindToOwner();

	    // Each placeholder created by readHighlighting is replaced in order by an item loaded from
	    // the stream.
	    for (int i=0,nHighlightingItems=highlightingItems.size(); i<nHighlightingItems; i++) {
	       HighlightingItem highlightingItem = HighlightingItem.load (stream, engine, this);
           highlightingItems.set(i, highlightingItem);
	    }

		setDirty(true);
        // Only grid elements compile highlighting here; section elements compile in afterLoad when
        // they have items.
        if (isGridContainer()) {
            compileHighlightingFormulas();
        }
    }
    
    void afterLoad() {
        super.afterLoad();
        
        // For group-name date-time fields still on system-default formatting, the first element to
        // finish loading applies the locale format, sets the currency symbol type, and stores the
        // result as the field's cache; later elements reuse that cached set.
        if (fieldDefinition instanceof GroupNameField && fieldDefinition.isDateTimeType() && formulaSet.isSystemDefaultFormatting()) {
            GroupNameField groupField = 
                (GroupNameField)fieldDefinition;
            if (!groupField.hasResultCache()) {
                ValueType valueType = fieldDefinition.getValueTypeAlt();
                formulaSet = DateTimeFormatFactory.applyFormat(getReportContext().getLocale(),valueType ,formulaSet);
                // Type codes 0 to 6 adjust the border numeric properties and code 7 adjusts the
                // shadow; other codes leave both unchanged.
                switch(valueType.getTypeCode()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    NumericFieldProperties numericFieldProperties2 = formulaSet.getBorder();
                    if (numericFieldProperties2.getCurrencySymbolType() == com.dranetor.reports.common.format.CurrencySymbolType.UNSET) {
                        numericFieldProperties2.setCurrencySymbolType(com.dranetor.reports.common.format.CurrencySymbolType.SET);
                    }
                    break;
                case 7:
                    NumericFieldProperties numericFieldProperties = formulaSet.getShadow();
                    if (numericFieldProperties.getCurrencySymbolType() == com.dranetor.reports.common.format.CurrencySymbolType.UNSET) {
                        numericFieldProperties.setCurrencySymbolType(com.dranetor.reports.common.format.CurrencySymbolType.SET);
                    }
                }
                groupField.setResultCache(formulaSet);
            } else {
                formulaSet = groupField.getResultCache();
            }
        }        
        
        // Compiles only when there is at least one highlighting item.
        if (highlightingItems.size() > 0) {
            compileHighlightingFormulas();
        }
    }
    
    // compile the highlighting formulas in FontColourProperties, AdornmentProperties.
    private void compileHighlightingFormulas() {
        // Returns quietly when no document or no field manager is reachable yet, so compilation
        // has to run again after attaching, as setFieldDefinition, readState and afterLoad do.
        ReportDocument engine = getReportContext();
        if (engine == null)
            return; // not attached, yet
        FieldManager fs = engine.getFieldManager();
        if (fs == null)
            return;
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(fieldDefinition != null);

        try {
            if (fieldFormat != null) {
                // The format resolves its formulas in place, while the condition formulas are
                // replaced by the object withHighlighting returns.
                fieldFormat.resolveFormulas(fs, highlightingItems, this);
            }
            if (conditionFormulas!= null) {
                conditionFormulas = conditionFormulas.withHighlighting(fs, highlightingItems, this);
            }
        }
        catch (com.dranetor.reports.formulas.FormulaException ff) {
            // A formula error is logged as a warning and raised as an assertion failure but is not
            // rethrown, so the caller carries on.
            Logger.getLogger("com.dranetor.reports.reportdefinition")
                .log(Level.WARN, "Failed to compile highlighting formula.", ff);
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Failed to compile highlighting formula.");
        }
    }
    
    public int getFieldKindCode(CellValue field) {
        int nFlags = 0;

        // The first matching test wins, in this order: number, currency, formula, date, date-time,
        // memo; a field that is both numeric and a formula gets 1, and a field matching none gets
        // 0.
        if (field.isNumberType())
        	nFlags = 1;
        else if (field.isCurrencyType())
        	nFlags = 5;
        else if (field.isFormulaField())
        	nFlags = 6;
        else if (field.isDateType())
        	nFlags = 7;
        else if (field.isDateTimeType())
        	nFlags = 8;
        else if (field.isMemoType())
        	nFlags = 9; 
        else
        	nFlags = 0;
        
        return nFlags;
    }    
    
    public int getFlags(CellValue field) {
    	// Adds bit 0x10 for group fields and 0x20 for aggregates to the kind code; a currency
    	// aggregate on a group field gives 5 | 0x10 | 0x20 = 0x35.
    	int nFlags = getFieldKindCode(field);
		if (field.isGroupField())
			nFlags = nFlags | 0x10;
		if (field.isAggregate())
            nFlags = nFlags | 0x20;

        return nFlags;
    }

    public boolean isSelectable() {
        // Grid elements are always selectable; others only when the field definition exists and
        // reports a selectable value.
        if (isGridContainer()) {
            return true;
        }
        return (fieldDefinition != null && fieldDefinition.isSelectableValue());
    }    
    
    public boolean isRepeatable() {
        return (fieldDefinition != null && fieldDefinition.isRepeatableValue());
    }    

    public String getObjectName() {
        // An explicit object name wins; otherwise the name is built as field name plus localized
        // type, such as "Amount (" followed by the CURRENCY text and ")" for type code 7, and it
        // is also stored as the alternate name on each call.
        String name = super.getObjectName();
        if (name != null && name.length() > 0) {
            return name;
        }
        // Base the name on the field name.
        String baseName = fieldDefinition.getFieldName();
        ValueType type = fieldDefinition.getValueTypeInfo();
        // Add the type name.
        String typeName = "";
        switch (type.getTypeCode()) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            typeName = getLocalizedString("NUMBER");
            break;
        case 7:
            typeName = getLocalizedString("CURRENCY");
            break;
        case 8:
            typeName = getLocalizedString("BOOLEAN");
            break;
        case 9:
            typeName = getLocalizedString("DATE");
            break;
        case 10:
            typeName = getLocalizedString("TIME");
            break;
        case 11:
            typeName = getLocalizedString("STRING");
            break;
        case 13:
            typeName = getLocalizedString("MEMO");
            break;
        case 14:
        // Codes 14 and 255 add no type text, which gives a name like "Amount ()".
        case 255:
            break;
        case 15:
            typeName = getLocalizedString("DATETIME");
            break;
        default:
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Unexpected ValueType");
            break;
        }
        String result = baseName + " (" + typeName + ")";
        setAlternateName(result);
        return result;
    }

    boolean isHighlightable(boolean forDiffTool) {

    	// Only formula fields can be highlighted, never when called for the diff tool, never for
    	// string values, and only when the container section exists and reports itself as new.
    	if(fieldDefinition != null && fieldDefinition.isFormulaField()) {

			if (forDiffTool) {
		        return false;
			}

            if( fieldDefinition.getValueTypeCopy() == ValueType.STRING) {
                return false;
            }
            ObjectSource containerSection = containerRef.getContainerSection();
	        if (containerSection != null
	        	&& containerSection.isNew()) {
		        return true;
	        }
	    }
	    return false;
    } // isHighlightable
    
    void setDirty(boolean dirty) {
    }
    
    void bindDefinition(CellValue field) {
        // Binds each property set that exists to the given field; null sets are skipped, so this
        // can run before construction has finished.
        if (fieldFormat!=null) {
            fieldFormat.visitFormulas(field);
        }
        if (formulaSet!=null) {
            formulaSet.visitFormulas(field);
        }
        if (formatting!=null) {
            formatting.visitFormulas(field);
        }
        if (conditionFormulas!=null) {
            conditionFormulas.visitFormulas(field);
        }
    }
    void bindToOwner() {
        // Counterpart of bindDefinition that binds the same four property sets to this element
        // instead of to the field.
        if (fieldFormat!=null) {
            fieldFormat.visitFormulas(this);
        }
        if (formulaSet!=null) {
            formulaSet.visitFormulas(this);
        }
        if (formatting!=null) {
            formatting.visitFormulas(this);
        }
        if (conditionFormulas!=null) {
            conditionFormulas.visitFormulas(this);
        }
    }
    
    static String toSafeIdentifier(CellValue field) {
        if (field != null) {
            char[] chars = field.getFieldName().toCharArray();
            int i;
            // Skips leading characters up to the first letter, then keeps only letters and digits:
            // "1st Total_Amt" becomes "stTotalAmt". A name with no letter, such as "123", or an
            // empty name falls back to defaultFieldName, as does a null field after its assertion.
            for (i=0; i<chars.length; ++i) {
                if (Character.isLetter(chars[i])) {
                    break;
                }
            }
            StringBuffer result = new StringBuffer();
            if (i < chars.length) {
                for (; i<chars.length; ++i) {
                    if (Character.isLetterOrDigit(chars[i])) {
                        result.append(chars[i]);
                    }
                }
                return result.toString();
            }
        } else {
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "fieldDefinition == null");
        }
        return defaultFieldName;
    }
    
    public boolean isCachedSimple() {
           // Computed once and reused until resetState; values that are not strings are always
           // false.
           if (cachedFormatOnly == null) {
               cachedFormatOnly = Boolean.FALSE;
               if (getFieldDefinition().getValueTypeCopy() == ValueType.STRING) {
                TextFormatProperties textFormat = getFormula().getNumberFormat();
                ReportObjectProperties progs = getFormatting();
                // A suppressed string with a constant suppress formula counts as simple, whatever
                // its layout.
                if (progs.isSuppressed()
                    && FormulaUtil.isConstantFormula(progs.getSuppressFormula())) {
                    cachedFormatOnly = Boolean.TRUE;
                } else {
                    int fontSize = getFontColour().getFont().getFontSize();
                    // Otherwise the box may be at most one and a half font sizes high in integer
                    // maths (font 10 allows 15, font 9 allows 13), with no rotation, default line
                    // spacing at 1.0, no character spacing, plain text and default reading order.
                    if (!needsSpecialHandling()
                        && getSizeHeight() <= fontSize + fontSize/2
                        && progs.getRotation() == 0
                        && (textFormat.getLineSpacingType() == com.dranetor.reports.common.format.LineSpacingType.DEFAULT)
                        && (textFormat.getLineSpacing() == ParagraphDef.doubleToFixed(1.0))
                        && (textFormat.getCharacterSpacing() == 0)
                        && (textFormat.getTextInterpretation() == TextFormatProperties.TextInterpretationMode.PLAIN)
                        && (textFormat.getReadingOrder() == com.dranetor.reports.common.format.ReadingOrder.DEFAULT)
                        ) {
                        cachedFormatOnly = Boolean.TRUE;
                    }
                }
               }
           }
           return cachedFormatOnly.booleanValue();
    }    
    
    
    public void resetState() {
        super.resetState();
        // Clears the cached isCachedSimple answer so the next call computes it again from current
        // state.
        cachedFormatOnly = null;
    }

    /**
     * Tells whether this object references exactly the fields that its field definition references.
     */
    public boolean hasSameReferences() 
	{
    	// Collects every reference of this element with default options, collects the field
    	// definition's own references, and reports true only when both sets are equal, checked by
    	// equal size plus containment.
    	Set fieldSet = new HashSet();
    	ReportOptions ro = new ReportOptions();
    	collectReferences(fieldSet, ro);

    	Set shadowSet = new HashSet();
    	getFieldDefinition().collectSelf(shadowSet,ro);

		return (fieldSet.size() == shadowSet.size())
			&& fieldSet.containsAll(shadowSet);
    }
}
