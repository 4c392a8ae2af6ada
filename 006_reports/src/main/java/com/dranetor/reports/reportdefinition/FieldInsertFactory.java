/*
 * Represents a report object bound to one field definition, with font and background-colour
 * properties, value format settings and a list of highlighting items. Static factories build
 * instances, and two private init paths set the field and format settings; for fields whose
 * isSubreport is true, they also turn fixed currency symbols into floating ones. Changing the
 * field, through setFieldDefinition or onChange, detaches highlighting links, lets each
 * highlighting item react, reattaches the links and recompiles formulas against the document's
 * definition root. There are two serialisation paths: write/writeContents paired with loadFields,
 * and the record-based writeObject paired with createFromReader. In both, the reader consumes
 * fields in exactly the order the writer stores them. A field that cannot be resolved on read
 * keeps its raw header values, so that writeHeader can store them again unchanged.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.WriteException;
import com.dranetor.reports.common.formatting.ReadingOrder;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * {@link ReportObject} representing a field.
 */
public class FieldInsertFactory
    extends ConnectionTarget
    implements com.dranetor.reports.common.ReportSerializable
{
    private static final Logger log3 = Logger.getLogger("com.dranetor.reports.reportdefinition");
    static final String DEFAULT_NAME = "Field";
    /**
     * The field this object shows; every assignment goes through setFieldDefinition, so format
     * formulas and highlighting items stay attached to the current field.
     */
    private FieldDefinition2 fieldDefinition = null;
    /**
     * Font and background colour; the constructor installs a default, and the init paths, setters
     * and readers replace it.
     */
    private FontColourProperties fieldFormat = null;
    /**
     * Value format settings despite the name; reset sets it to null, and readFormatData asserts it
     * is still null before reading new settings.
     */
    private FormatSettings formula = null;
    /**
     * Raw list of HighlightingItem; readHighlightHeader pads it to the stored count and
     * readFormatData fills those slots by index.
     */
    List highlightingItems = new ArrayList(0);
    /**
     * Null means not yet computed; isDefaultFormat fills it and resetFormatting clears it.
     */
    private Boolean cachedIsDefault;
    /**
     * Becomes false when readHighlightHeader finds no field for the stored kind and hash;
     * writeHeader then writes the saved raw values below instead of looking the field up.
     */
    private boolean fieldResolved = true;
    /**
     * These four fields hold the flags, hash, remaining byte count and trailing bytes of an
     * unresolved field header, which writeHeader writes back as read.
     */
    private int oldHighlightFlags = 0;
    private int oldHighlightCount = 0;
    private int oldHighlightLength = 0;
    private byte[] oldHighlightData = null;

    /**
     * Returns an object with no field definition and default font properties; the caller must set
     * a field before calling anything that dereferences it, such as attachToSection, writeContents
     * or isBarcode.
     */
    public static FieldInsertFactory create(ReportObjectHolder section)
    {
        // Null is checked twice: once by the debug assertion, and once by the explicit throw,
        // which rejects null even if the assertion does not stop execution.
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(section != null);
        if (section == null)
            throw new NullPointerException("section");
        return new FieldInsertFactory(section, null, null);
    }

    /**
     * Creates an object from a field, a font and a background colour; the format settings start as
     * defaults and initWithFormat may replace them with locale defaults.
     */
    public static FieldInsertFactory createWithFormat(ReportObjectHolder section, FieldDefinition2 fieldDef, com.dranetor.reports.common.LogicalFont reportContext,
            Color finalBackgroundColour)
    {
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(
                (section != null) &&
                (fieldDef != null) &&
                (reportContext != null) &&
                (finalBackgroundColour != null));
        if (section == null || fieldDef == null || reportContext == null || finalBackgroundColour == null)
            throw new NullPointerException();
        FieldInsertFactory field = new FieldInsertFactory(section, null, null);
        field.initWithFormat(section, fieldDef, reportContext, finalBackgroundColour);
        return field;
    }

    /**
     * Creates an object from a complete set of existing properties; the format settings are
     * wrapped in a new FormatSettings before being stored.
     */
    public static FieldInsertFactory createFromSource(ReportObjectHolder section, FieldDefinition2 fieldDef, FormatOptions formatProps, AdornmentProperties objectFormat, FormatSettings formula,
            com.dranetor.reports.common.LogicalFont fieldFormat, Color finalBackgroundColour)
    {
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(
                (section != null) &&
                (fieldDef != null) &&
                (formatProps != null) &&
                (objectFormat != null) &&
                (formula != null) &&
                (fieldFormat != null) &&
                (finalBackgroundColour != null));
        if (section == null || fieldDef == null || formatProps == null || objectFormat == null || formula == null || fieldFormat == null || finalBackgroundColour == null)
            throw new NullPointerException();
        FieldInsertFactory field = new FieldInsertFactory(section, formatProps, objectFormat);
        field.initFromSource(section, fieldDef, formatProps, objectFormat, formula, fieldFormat, finalBackgroundColour);
        return field;
    }

    /**
     * The section must be non-null because its report log is read here; this is why fieldFormat is
     * never null right after construction.
     */
    private FieldInsertFactory(ReportObjectHolder section, FormatOptions formatProps, AdornmentProperties objectFormat)
    {
        super(section, formatProps, objectFormat);
        fieldFormat = new FontColourProperties(section.getReportPart().getReportLog(), true);
    }

    /**
     * Highlighting links are removed first, while the items still name their operand fields, so
     * that no operand keeps a reference to this object once the field and formats are cleared.
     */
    public void reset()
    {
        updateHighlightingLinks(false);
        setFieldDefinition(null);
        this.fieldFormat = null;
        this.formula = null;
        this.oldHighlightData = null;
        super.reset();
    }

    /**
     * The field is set before the format work below, because the isSubreport check and
     * getCurrentValueType both read it.
     */
    private void initWithFormat(ReportObjectHolder section, FieldDefinition2 fieldDef, com.dranetor.reports.common.LogicalFont reportContext, Color finalBackgroundColour)
    {
        if (fieldDef == null)
            throw new NullPointerException();
        setFieldDefinition(fieldDef);
        formula = new FormatSettings();
        fieldFormat = new FontColourProperties(section.getReportPart().getReportLog(), reportContext, finalBackgroundColour);
        // For these fields, the default settings are replaced by the locale default for the
        // current value type, and any FIXED currency symbol on the primary or secondary numeric
        // format is switched to FLOATING through matches.
        if (fieldDefinition.isSubreport())
        {
            formula = ChangeFormatter.getFormat(getReport().getLocale(), fieldDefinition.getCurrentValueType(), formula);
            NumericFieldProperties secondaryProps = formula.getSecondaryFormat();
            NumericFieldProperties primaryProps = formula.getFormatData();
            if (secondaryProps.getCurrencySymbolType() == com.dranetor.reports.common.formatting.CurrencySymbolType.FIXED)
                secondaryProps.matches(com.dranetor.reports.common.formatting.CurrencySymbolType.FLOATING);
            if (primaryProps.getCurrencySymbolType() == com.dranetor.reports.common.formatting.CurrencySymbolType.FIXED)
                primaryProps.matches(com.dranetor.reports.common.formatting.CurrencySymbolType.FLOATING);
        }
        // getObjectName is called only when the holder is a Formatting section, and its result is
        // discarded.
        if (section instanceof Formatting)
        {
        	getObjectName();
        }
    }

    /**
     * Works like initWithFormat but starts from supplied settings; a null formula falls back to
     * default settings, although createFromSource already rejects null.
     */
    private void initFromSource(ReportObjectHolder section, FieldDefinition2 fieldDef, FormatOptions formatProps, AdornmentProperties objectFormat, FormatSettings formula,
    		com.dranetor.reports.common.LogicalFont fieldFormat, Color finalBackgroundColour)
    {
        if (fieldDef == null) throw new NullPointerException();
        setFieldDefinition(fieldDef);
        if (formula != null) {
        	this.formula = new FormatSettings(formula);
        } else {
        	this.formula = new FormatSettings();
        }
        this.fieldFormat = new FontColourProperties(section.getReportPart().getReportLog(), fieldFormat, finalBackgroundColour);
        
        // Fields whose isYType is true get expand turned on; the result of withExpand is stored
        // back into objectFormat.
        if (fieldDefinition != null && fieldDefinition.isYType()) {
        	this.objectFormat = this.objectFormat.withExpand(true);
        }
        if (fieldDefinition.isSubreport()) {
            this.formula = ChangeFormatter.getFormat(getReport().getLocale(), fieldDefinition.getCurrentValueType(), this.formula);
            NumericFieldProperties secondaryProps = this.formula.getSecondaryFormat();
            NumericFieldProperties primaryProps = this.formula.getFormatData();
            if (secondaryProps.getCurrencySymbolType() == com.dranetor.reports.common.formatting.CurrencySymbolType.FIXED) {
                secondaryProps.matches(com.dranetor.reports.common.formatting.CurrencySymbolType.FLOATING);
            }
            if (primaryProps.getCurrencySymbolType() == com.dranetor.reports.common.formatting.CurrencySymbolType.FIXED) {
                primaryProps.matches(com.dranetor.reports.common.formatting.CurrencySymbolType.FLOATING);
            }
        }
        if (section instanceof Formatting) {
            getObjectName();
        }
    }

    /**
     * Checks three cases in order: an empty name inside a section container, "Field" when
     * isSupported is true, and otherwise the letters and digits of the field name; for example, a
     * field named "Orders.Qty 1" gives "OrdersQty1".
     */
    protected String getName()
    {
        if (isInSectionContainer())
            return "";
        else if (isSupported())
            return "Field";
        else
            return getDisplayText(fieldDefinition);
    }

    protected int getSpanCount() { return 1; }

    /**
     * Returns the value format settings held in the formula field, not a formula.
     */
    public FormatSettings getFormatSettings() { return this.formula; }

    /**
     * Passes a change notification to every highlighting item, then handles changes made to this
     * object's own field; a result code of 1 removes the item and a code of 2 only asks for a
     * recompile.
     */
    public void onChange(Object source, com.dranetor.reports.common.ObjectKey source_item_id, Object change_ctx)
    {
        boolean needsRecompilation = false;
        if (isInSectionContainer())
        {
        }

        // Links are detached before the items update and reattached afterwards, so that items
        // removed in the loop leave no reference on their operand field.
        updateHighlightingLinks(false);
        // The loop runs backwards so that remove(i) does not shift items that have not been
        // visited yet.
        for (int i = this.highlightingItems.size() - 1; i >= 0; i--)
        {
            UpdateResult result = ((HighlightingItem)this.highlightingItems.get(i)).createValue(source, source_item_id, this.fieldDefinition);
            switch (result.getCode())
            {
            case 1:
                this.highlightingItems.remove(i);
                needsRecompilation = true;
                break;
            case 2:
                needsRecompilation = true;
                break;
            default:
                break;
            }
        }

        updateHighlightingLinks(true);
        // Recompiling happens once, after all items have reacted, instead of once per changed
        // item.
        if (needsRecompilation)
            recompileFormulas();

        // Only notifications from this object's own field, with id 2 or 15, clear the field and
        // refresh the label sharing this object's name and the object itself; other ids are
        // ignored.
        if (source == fieldDefinition)
        {
            switch (source_item_id.getId())
            {
            case 2:
            case 15:
                setFieldDefinition(null);
                ReportDocument2 reportDocument = getReport();
                if (reportDocument != null)
                {
                    TextElement label = reportDocument.getTextByName(getObjectName());
                    if (label != null)
                        reportDocument.refreshObject(label, true);
                    reportDocument.refreshObject(this, true);
                }
                break;
            default:
                break;
            }
        }
    }

    public boolean isField() { return true; }

    public boolean isFieldResolved() { return this.fieldResolved; }

    /**
     * True only outside section containers and only for STRING or MEMO value types; the field
     * definition must be non-null here.
     */
    public boolean isBarcode()
    {
        if (isInSectionContainer()) return false;
        ValueType vt = getFieldDefinition().getCurrentValueType();
        return (vt == ValueType.STRING || vt == ValueType.MEMO);
    }

    /** @return The default position size for this FieldObject. */
    com.dranetor.reports.common.TwipSize getDefaultPosition()
    {
        int w, h;
        w = h = 0;
        ValueType vt = ValueType.NO_VALUE;
        if (this.fieldDefinition != null)
            vt = this.fieldDefinition.getDefaultFormat();
        if (vt == ValueType.MEMO || vt == ValueType.STRING)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.formula != null);
        }
        return new com.dranetor.reports.common.TwipSize(w, h);
    }

    /**
     * Inside a section container, the container resizes to fit new bounds built from the current
     * container position and the given size; elsewhere the superclass positions the object.
     */
    void setPosition(com.dranetor.reports.common.TwipSize pos)
    {
        if (isInSectionContainer())
        {
            com.dranetor.reports.common.TwipRect newBounds = new com.dranetor.reports.common.TwipRect(this.getContainerPosition(), pos);
            ReportGridBase oc = this.getObjectContainer();
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(oc != null);
            oc.resizeToFit(this, newBounds);
        }
        else
            super.setPosition(pos);
    }

    /**
     * Returns true inside a section container whose container has a custom format; in every other
     * case, including a container without one, it returns the superclass's hasCustomFormat.
     */
    public boolean isSuppressed()
    {
        if (isInSectionContainer() && getObjectContainer().hasCustomFormat())
            return true;
        else
            return super.hasCustomFormat();
    }

    /**
     * True only for fields with isDatabase true whose special variable type is hPageNumber; the
     * cast assumes every such field is a SpecialVarField, or it throws ClassCastException.
     */
    public static boolean isCurrencyField(FieldInsertFactory field)
    {
    	FieldDefinition2 fd = field.getFieldDefinition();
        if (!fd.isDatabase()) return false;
        SpecialVarType type = ((SpecialVarField)fd).getSpecialVarType();
        return type == SpecialVarType.hPageNumber;
    }

    /**
     * Does nothing when already attached to the same section; otherwise the field must be
     * non-null, because isSpecial is called on it.
     */
    void attachToSection(Formatting section)
    {
        if (section == getSection())
            return;
        super.attachToSection(section);

        if (this.fieldDefinition.isSpecial())
        {
        }
    }

    int getUnsetCoordinate() { return -1; }

    public FieldDefinition2 getFieldDefinition() { return fieldDefinition; }

    /**
     * A recompile is needed unless the same non-null instance is set again; for example, setting
     * the same field twice recompiles only the first time.
     */
    void setFieldDefinition(FieldDefinition2 fieldDefinition)
    {
        boolean needsRecompilation = (fieldDefinition == null || this.fieldDefinition == null || this.fieldDefinition != fieldDefinition || (this.fieldDefinition.getDefaultFormat() != fieldDefinition.getDefaultFormat()));
        // The stored field is whatever replaceField returns for the old field, the new field and
        // this object.
        this.fieldDefinition = FieldDefinition2.replaceField(this.fieldDefinition, fieldDefinition, this);
        // When the resulting field is null, no formulas are attached and no highlighting item is
        // updated.
        if (this.fieldDefinition != null)
        {
            setFieldReferences(this.fieldDefinition);
            if (needsRecompilation)
            {
                updateHighlightingLinks(false);

                for (int i = this.highlightingItems.size() - 1; i >= 0; i--)
                {
                    // Each item is told the field changed; items returning code 1 are dropped,
                    // while code 2 needs no handling here because recompileFormulas runs next in
                    // any case.
                    UpdateResult result = ((HighlightingItem)this.highlightingItems.get(i)).createValue(this.fieldDefinition, com.dranetor.reports.common.ObjectKey.FIELD_CHANGED, this.fieldDefinition);
                    if (result.getCode() == 1)
                        this.highlightingItems.remove(i);
                }

                updateHighlightingLinks(true);
                recompileFormulas();
            }
        }
    }

    /**
     * Once the superclass has stored the options, their formulas are attached to the current field
     * and to this object.
     */
    void setObjectFormat(FormatOptions props)
    {
        super.setObjectFormat(props);
        objectFormat.attachFormulas(this.fieldDefinition);
        objectFormat.attachReportFormulas(this);
    }

    /**
     * Same as setObjectFormat, but for the adornment properties held in formatProps.
     */
    void setFormatProps(AdornmentProperties props)
    {
        super.setFormatProps(props);
        formatProps.attachFormulas(this.fieldDefinition);
        formatProps.attachReportFormulas(this);
    }

    public FontColourProperties getFontColourProperties() {return this.fieldFormat;}

    /**
     * The properties must be non-null; they are stored as given and then attached to the field and
     * to this object.
     */
    void setFontColourProperties(FontColourProperties props)
    {
        this.fieldFormat = props;
        this.fieldFormat.attachFormulas(this.fieldDefinition);
        this.fieldFormat.attachReportFormulas(this);
    }

    com.dranetor.reports.common.LogicalFont getLayoutSettings() { return this.fieldFormat.getFont(); }

    com.dranetor.reports.common.TwipSize getInitialPosition() { return computeSize(getReport()); }

    /**
     * Uses the character size of layout 1; for example, a character of 120 by 240 twips gives a
     * size of 1440 by 240.
     */
    static com.dranetor.reports.common.TwipSize computeSize(ReportDocument2 report)
    {
        // we want a field container to be 12 chars wide
        com.dranetor.reports.common.TwipSize charSize = report.getLayoutAt(1).getCharSize();
        return new com.dranetor.reports.common.TwipSize(charSize.getWidth() * 12, charSize.getHeight());
    }

    /**
     * Builds new properties that keep the current font manager and font and change only the
     * background colour.
     */
    void setBackgroundColor(Color bkColor) { this.fieldFormat = new FontColourProperties(this.fieldFormat.getFontManager(), this.fieldFormat.getFont(), bkColor); }

    /**
     * Stores a new FormatSettings built from the argument, then attaches its formulas to the field
     * and to this object.
     */
    void setFormula(FormatSettings formula)
    {
        this.formula = new FormatSettings(formula);
        this.formula.attachFormulas(this.fieldDefinition);
        this.formula.attachReportFormulas(this);
    }

    /**
     * Replaces the list with a copy of each given item, detaching links before clearing and
     * relinking afterwards, then recompiles once. The assertions require three things: value items
     * have endpoints of the field's default type, formula items occur only in a section container,
     * and both endpoints share a type. The field must therefore be non-null whenever value items
     * are passed.
     */
    void setHighlightingItems(List values)
    {
        updateHighlightingLinks(false);
        this.highlightingItems.clear();
        Object debugItem1 = null;
        Object debugItem2 = null;
        for (int i = 0; i < values.size(); i++)
        {
            HighlightingItem item = (HighlightingItem)values.get(i);
            HighlightingItem itemCopy = item.copy();
            this.highlightingItems.add(itemCopy);
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(item.equals(itemCopy));
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(!(itemCopy instanceof ValueHighlightingItem) ||
                ((itemCopy.getLeftEndpoint() == null || itemCopy.getLeftEndpoint().isOfType(this.fieldDefinition.getDefaultFormat())) &&
                 (itemCopy.getRightEndpoint() == null || itemCopy.getRightEndpoint().isOfType(this.fieldDefinition.getDefaultFormat()))));
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(!(itemCopy instanceof FormulaHighlightingItem) || isInSectionContainer());
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(itemCopy.getLeftEndpoint() == null || itemCopy.getRightEndpoint() == null || itemCopy.getLeftEndpoint().isOfType(itemCopy.getRightEndpoint().getValueType()));
        }
        updateHighlightingLinks(true);
        recompileFormulas();
    }

    /**
     * Returns the live list; changing it directly skips the link updates and recompile that
     * setHighlightingItems performs.
     */
    public final List getHighlightingItems() { return this.highlightingItems; }

    void onAfterLayout()
    {
        if (this.formula.isSystemDefaultFormatting())
        {
        }
    }

    /**
     * Adds references from the superclass, the font properties, the format settings when present,
     * and the field; fieldFormat must be non-null.
     */
    public void collectDependencies(Set references, DependencyCollector collector)
    {
        super.collectDependencies(references, collector);
        this.fieldFormat.collectReferences(references, collector);
        if (this.formula != null) this.formula.collectReferences(references, collector);
        FieldDefinition2.collectField(this.fieldDefinition, references, collector);
    }

    public void write(ITslvOutputRecordArchive xw) throws ReportException, ArchiveException, WriteException
    {
        writeContents(xw, true);
    }

    /**
     * Writes in this order: superclass data, a flag, the field when the flag is set, font
     * properties, format settings, the item count and each item. loadFields reads back in the same
     * order, and a false flag makes it keep its current field.
     */
    public void writeContents(ITslvOutputRecordArchive xw, boolean writeField) throws ReportException, ArchiveException, WriteException
    {
        super.write(xw);

        xw.storeBoolean(writeField);
        if (writeField)
        {
            this.fieldDefinition.write(xw);
        }

        this.fieldFormat.write(xw);
        this.formula.write(xw);
        int numHighlightingItems = this.highlightingItems.size();
        xw.storeInt32(numHighlightingItems);
        for (int i = 0; i < numHighlightingItems; i++)
        {
            HighlightingItem item = (HighlightingItem)this.highlightingItems.get(i);
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(item != null);
            item.writeTo(xw, this);
        }
    }

    /**
     * Reads what writeContents stored, in the same order; inside a ReportGridBase, the container
     * reference is first made relative.
     */
    void loadFields(com.dranetor.reports.common.archive.ITslvInputRecordArchive fieldsToLoad, ReportObjectHolder section) throws ArchiveException, ReportException
    {
        super.loadFields(fieldsToLoad, section);
        if(section instanceof ReportGridBase)
        {
            ((ContainerRef)getContainerRef()).setRelative();
        }
        FormulaContext2 context;
    	FieldDefinition2 newField;
    	Formatting fContainer = this.containerRef.getSection();
    	ReportDocument2 document = getReport();

        context = document.getDefinitionRoot();
        
        // A false flag means no field was written, so the field already set on this object is
        // kept.
        if(fieldsToLoad.loadBoolean()) {
    		newField = context.readFieldFromStream(fieldsToLoad, fContainer);
    	}
    	else {
    		newField = getFieldDefinition();
    	}

        try
        {
            // The field is set first so that the newly read font and format settings can attach
            // their formulas to it; exceptions of the common report type are rethrown as
            // ArchiveException.
            setFieldDefinition(newField);
            this.fieldFormat = new FontColourProperties(document.getReportLog());
            this.fieldFormat.read(fieldsToLoad, context);
            this.formula = new FormatSettings();
            this.formula.populate(fieldsToLoad, context);
            attachSelf();
            this.formula.attachFormulas(this.fieldDefinition);
        }
        catch(com.dranetor.reports.common.CrystalException ce)
        {
            throw new ArchiveException(ce);
        }

        // If any item fails to load, the list is cleared before throwing, so no partial list
        // remains.
        int numHighlightingItems = fieldsToLoad.loadInt32();
        for (int i = 0; i < numHighlightingItems; i++)
        {
            HighlightingItem item = null;
            item = HighlightingItem.create(fieldsToLoad, this);
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(item != null);
            if(item != null)
                this.highlightingItems.add(item);
            else
            {
                this.highlightingItems.clear();
                throw new ArchiveException(ReportDefinitionResources.getFactory(), "FailedToLoadHighlightingItem");
            }
        }

        // Links and formulas are updated only after the whole list is read, so every item takes
        // part.
        updateHighlightingLinks(true);
        recompileFormulas();
    }

	/**
	 * Writes the record sequence that the readers expect. Inside a section container, the header
	 * is wrapped in a 161 record and the closing record is 162; elsewhere the closing record is
	 * 160. The header itself is record 159, followed by the format data.
	 */
	void writeObject(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException
    {
	    if (isInSectionContainer()) {
	        writer.startRecord(161, 1792, 4);
	    }
        writeHeader(writer, document);
        if(isInSectionContainer()) writer.endRecord();
        getFieldDefinition();
        
        writeFormatData(writer, document);
                
        if(!isInSectionContainer())
            writer.startRecord(160, 1792, 0);
        else
        	writer.startRecord(162, 1792, 0);
        writer.endRecord();
	}

	/**
	 * Chooses the reader by holder type; any other holder only triggers the assertion and returns
	 * an object with nothing read.
	 */
	static ConnectionTarget createFromReader(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument2 document, ReportObjectHolder section) throws ReportException, ArchiveException
    {
		FieldInsertFactory fieldInstance = new FieldInsertFactory(section, null, null);
        if(section instanceof Formatting)
            fieldInstance.readFromSection(reader, document, (Formatting)section);
        else if(section instanceof ReportGridBase)
            fieldInstance.readFromBorder(reader, document, (ReportGridBase)section);
        else
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false);
		return fieldInstance;
	}
    
    /**
     * Reads the container layout written by writeObject: records 161 and 159 are loaded, and the
     * two skipRestOfRecord calls end them in reverse order. After that, format data is read using
     * the border's section, expand is forced off, and the closing 162 record is consumed before
     * initialize runs.
     */
    void readFromBorder(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument2 document, ReportGridBase border) throws ReportException, ArchiveException
    {
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(isInSectionContainer());
        if (!isInSectionContainer()) {
            return;
        }
        reader.loadRecord(161, 1792, 101);
        reader.loadRecord(159, 1792, 101);
        super.readObject(reader, document);
        readHighlightHeader(reader, document);
        reader.skipRestOfRecord();
        reader.skipRestOfRecord();
        readFormatData(reader, document, border.getSection());
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.objectFormat != null);
        this.objectFormat = this.objectFormat.withExpand(false);
        reader.loadRecord(162, 1792, 101);
        reader.skipRestOfRecord();
        initialize();
    }
    
    /**
     * Reads the header, skips the rest of its record, reads the format data, and then consumes the
     * closing 160 record.
     */
    void readFromSection(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument2 document, Formatting section) throws ReportException, ArchiveException
    {
        super.readObject(reader, document);
        readHighlightHeader(reader, document);
        reader.skipRestOfRecord();
        readFormatData(reader, document, section);
        getFieldDefinition();
        reader.loadRecord(160, 1792, 101);
        reader.skipRestOfRecord();
	}
    
    /**
     * Record 159 holds the superclass object data, the field index, two item counts, a real-object
     * flag, a hash, a short of flags and, for unresolved fields, the saved trailing bytes.
     * readHighlightHeader reads these values in the same order.
     */
    void writeHeader(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException
    {
        writer.startRecord(159, 1792, 2);
        super.writeObject(writer, document);
        AttributeCodec codec = (AttributeCodec)document.getDefinitionRoot();
        int fieldHash;
        int flags;
        boolean isRealObject = true;
        // A resolved field takes its hash, flag and kind code from the codec and the field; an
        // unresolved one reuses the values saved when it was read.
        if (this.fieldResolved)
        {
            fieldHash = codec.getFieldIndex(this.fieldDefinition);
            isRealObject = codec.isSpecialFieldIndex(this.fieldDefinition);
            flags = this.fieldDefinition.getKind().getCode();
        }
        else
        {
            fieldHash = this.oldHighlightCount;
            flags = this.oldHighlightFlags;
        }

        codec.writeFieldIndex(this.fieldDefinition, writer);

        // Counts legacy items separately; for example, three items of which one is legacy store 1
        // and then 3.
        int nHighlightingItems = this.highlightingItems.size();
        int count = 0;
        for (int i = 0; i < nHighlightingItems; i++) {
            if (((HighlightingItem)this.highlightingItems.get(i)).isLegacy())
                count++;
        }

        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(count <= nHighlightingItems, "Failed Assert: nOldHighlightingItems <= nHighlightingItems");

        writer.storeInt32(count);
        writer.storeInt32(nHighlightingItems);

        writer.storeBoolean(isRealObject);
        writer.storeInt32(fieldHash);
        writer.writeShort(flags);
        // Raw bytes are written only for an unresolved field that had bytes left in its header
        // record, which keeps that record's length as it was read.
        if (!this.fieldResolved && oldHighlightLength > 0)
        {
            writer.writeBytes(this.oldHighlightData);
        }
        writer.endRecord();
    }
    
    /**
     * Item records are written in list order, which is the order readFormatData uses to fill the
     * padded slots.
     */
    void writeFormatData(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException
    {
        super.writeFormatData(writer, document);
        this.fieldFormat.writeState(writer, document);
        this.formula.writeFormatState(writer, document);
        for (Iterator it = this.highlightingItems.iterator(); it.hasNext();)
        {
            ((HighlightingItem)it.next()).writeRecord(writer, document);
        }
    }

    /**
     * Reads the field through the codec, then the legacy count, and then the total count if bytes
     * remain; otherwise the total equals the legacy count. For example, a record ending after the
     * first integer 2 gives a total of 2. The list is then padded to the total, and any remaining
     * bytes hold a real-object flag, a hash and flags used to look the field up again.
     */
    void readHighlightHeader(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument2 document) throws ReportException, ArchiveException
    {
        AttributeCodec codec = (AttributeCodec)document.getDefinitionRoot();
        setFieldDefinition(codec.readField(reader));

        int origHighlightItemsToSkip = reader.loadInt32();
        int nHighlightItemsToSkip = origHighlightItemsToSkip;
        if (reader.getNBytesLeftInRecord() > 0)
            nHighlightItemsToSkip = reader.loadInt32();
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(nHighlightItemsToSkip >= origHighlightItemsToSkip, "Failed Assert: nHighlightingItems >= nOldHighlightingItems");

        // readFormatData later fills the list with set(i, item) for each index, which needs these
        // slots to exist already.
        FieldMaskFactory.addNulls(this.highlightingItems, nHighlightItemsToSkip);

        if (reader.getNBytesLeftInRecord() > 0)
        {
            boolean isRealCOBase = reader.loadBoolean();
            int fieldHash = reader.loadInt32();
            int flags = reader.readShort();
            if (isRealCOBase)
            {
                FieldDefinition2 fieldDef = null;
                try
                {
                    // An index out of range is treated the same as a field that was not found.
                    fieldDef = codec.getFieldByKind(CommandKind.fromCode(flags), fieldHash);
                }
                catch (IndexOutOfBoundsException ioobe)
                {
                }
                if (fieldDef != null)
                {
                    setFieldDefinition(fieldDef);
                }
                else
                {
                    // The unresolved state saves the hash, the flags and every byte left in the
                    // record, so that writeHeader can write them back.
                    this.fieldResolved = false;
                    this.oldHighlightFlags = flags;
                    this.oldHighlightCount = fieldHash;
                    this.oldHighlightLength = reader.getNBytesLeftInRecord();
                    if (this.oldHighlightLength > 0)
                    {
                        this.oldHighlightData = reader.readBytes(this.oldHighlightLength);
                    }
                }
            }
        }
    }

    /**
     * Reads the font properties and then the format settings, reading the latter with NO_VALUE for
     * fields where isSubreport is true. System default settings are replaced by the locale
     * default: strict and based on the default format for those fields, and based on the default
     * format elsewhere. Afterwards, the saved item records are loaded into the padded slots.
     */
    void readFormatData(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument2 document, Formatting section) throws ReportException, ArchiveException
    {
        super.readFormatData(reader, document, section);

        this.fieldFormat = FontColourProperties.load(reader, document);
        
        // Settings are read into a fresh object; a non-null value here would mean format data is
        // being read twice.
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.formula == null);
        if (this.fieldDefinition.isSubreport()) {
        	this.formula = FormatSettings.readFieldProperties(reader, document, ValueType.NO_VALUE);
        } else {
        	this.formula = FormatSettings.readFieldProperties(reader, document, this.fieldDefinition.getCurrentValueType());
        }
        if (this.formula.isSystemDefaultFormatting())
        {
            ValueType vt;
            if (this.fieldDefinition.isSubreport())
            {
                this.formula = ChangeFormatter.getStrictFormat(getReport().getLocale(), this.fieldDefinition.getDefaultFormat(), this.formula);
            }
            else
            {
                vt = this.fieldDefinition.getDefaultFormat();
                this.formula = ChangeFormatter.getFormat(getReport().getLocale(), vt, this.formula);
            }
        }
        // A group field with non-default settings shares them with its group: the group adopts
        // these settings only if it has no sort condition, and this object then uses whatever the
        // group's sort condition returns.
        if (this.fieldDefinition instanceof GroupElement && !this.formula.isSystemDefaultFormatting())
        {
            GroupElement group = (GroupElement)this.fieldDefinition;
            if (!group.hasSortCondition())
            {
                group.setFormatSettings(this.formula);
            }
            this.formula = group.getSortCondition();
        }

        // Formulas are attached only after the final settings are chosen, because the group branch
        // may replace them.
        setFieldReferences(this.fieldDefinition);
        attachSelf();
        // The count comes from the list padded by readHighlightHeader, so one record is read per
        // slot.
        int numHighlightingItems = this.highlightingItems.size();
        for (int i = 0; i < numHighlightingItems; i++)
        {
            HighlightingItem item = null;
            item = HighlightingItem.load(reader, document, this);
            this.highlightingItems.set(i, item);
        }
        updateHighlightingLinks(true);
    }
    
	/**
	 * For fields where isSubreport is true and the settings are system default, the field is cast
	 * to GroupElement. If the group has no sort condition, locale defaults for the current type
	 * are rebuilt and stored on the group; otherwise the group's sort condition is taken. Formulas
	 * are recompiled only when highlighting items exist.
	 */
	void onFormatChanged()
    {
        super.onFormatChanged();
        if (this.fieldDefinition.isSubreport() && this.formula.isSystemDefaultFormatting())
        {
            GroupElement group = (GroupElement)this.fieldDefinition;
            if(!group.hasSortCondition())
            {
                ValueType currentType = this.fieldDefinition.getCurrentValueType();
                this.formula = ChangeFormatter.getFormat(getReport().getLocale(), currentType, this.formula);
                NumericFieldProperties numericProps;
                // Type codes 0 to 6, shown as NUMBER by getEffectiveName, adjust the primary
                // numeric format, while code 7, shown as CURRENCY, adjusts the secondary one;
                // other types keep their currency symbol.
                switch(currentType.getTypeCode())
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    numericProps = this.formula.getFormatData();
                    if(numericProps.getCurrencySymbolType() == com.dranetor.reports.common.formatting.CurrencySymbolType.FIXED)
                        numericProps.matches(com.dranetor.reports.common.formatting.CurrencySymbolType.FLOATING);
                    break;
                case 7:
                    numericProps = this.formula.getSecondaryFormat();
                    if(numericProps.getCurrencySymbolType() == com.dranetor.reports.common.formatting.CurrencySymbolType.FIXED)
                        numericProps.matches(com.dranetor.reports.common.formatting.CurrencySymbolType.FLOATING);
                    break;
                default:
                    break;
                }
                group.setFormatSettings(this.formula);
            }
            else
                this.formula = group.getSortCondition();
        }
        if (this.highlightingItems.size() > 0)
        {
            recompileFormulas();
        }
    }

    /**
     * Returns without doing anything when there is no document or no definition root, for example
     * before the object is attached to a report.
     */
    private void recompileFormulas()
    {
        ReportDocument2 document = getReport();
        if (document == null)
        {
            return;
        }
        FormulaContext2 formulaContext = document.getDefinitionRoot();
        if (formulaContext == null)
        {
            return;
        }
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.fieldDefinition != null);
        try
        {
            if (this.fieldFormat != null)
            {
                // Highlighting formulas are compiled into the font properties, and the adornment
                // properties are replaced by the result of applyFormulas.
                this.fieldFormat.compileFormulas(formulaContext, this.highlightingItems, this);
            }
            
            if (this.formatProps != null)
            {
            	this.formatProps = this.formatProps.applyFormulas(formulaContext, this.highlightingItems, this);
            }
        }
        catch (com.dranetor.reports.formulas.FormulaException e)
        {
            Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile highlighting formula.", e);
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Failed to compile highlighting formula.");
        }
    }

    /**
     * Returns a code for the kind of the given field definition.
     */
    public int getValueTypeCode(FieldDefinition2 fieldDef)
    {
        int valueType = 0;
        if(fieldDef.isTableField())
        {
            valueType = 1;
        }
        else if(fieldDef.isParameterField())
        {
            valueType = 5;
        }
        else if(fieldDef.isSpecial())
        {
            valueType = 6;
        }
        else if(fieldDef.isDatabase())
        {
            valueType = 7;
        }
        else if(fieldDef.isSubreport())
        {
            valueType = 8;
        }
        else if(fieldDef.isRunningTotalField())
        {
            valueType = 9;
        }
        return valueType;
    }
    /**
     * Combines the kind code with two flag bits of the field definition.
     */
    public int getFlagCode(FieldDefinition2 fieldDef)
    {
        int code = getValueTypeCode(fieldDef);
        if(fieldDef.isHiddenField())
        {
            code |= 0x10;
        }
        if(fieldDef.isNavigable())
        {
            code |= 0x20;
        }
        return code;
    }

    /**
     * Section containers always allow formatting; elsewhere the field must be present and
     * formattable.
     */
    public boolean supportsFormatting()
    {
        if (isInSectionContainer()) return true;
        if (this.fieldDefinition == null || !this.fieldDefinition.isFormattable())
            return false;
        else
        {
            return true;
        }
    }

    public boolean isInsertable()
    {
        return (this.fieldDefinition != null && this.fieldDefinition.canInsert());
    }

    /**
     * A non-empty name from the superclass wins. Otherwise the result is the field's display name
     * followed by its type label in parentheses, for example "Qty (" followed by the STRING
     * resource and ")" for type code 11. Codes 14 and 255 give an empty label, and unresolved
     * fields use the UNKNOWNFIELDOBJECT resource as the name.
     */
    public String getEffectiveName()
    {
        String effectiveName = super.getEffectiveName();
        if (effectiveName != null && effectiveName.length() > 0)
            return effectiveName;

        ValueType vtDefault = this.fieldDefinition.getDefaultValueType();
        String fieldName;
        if (this.fieldResolved)
            fieldName = this.fieldDefinition.getDisplayName();
        else
            fieldName = getResourceString("UNKNOWNFIELDOBJECT");
        String fieldTypeName = "";
        switch (vtDefault.getTypeCode())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            fieldTypeName = getResourceString("NUMBER");
            break;

        case 7:
            fieldTypeName = getResourceString("CURRENCY");
            break;

        case 8:
            fieldTypeName = getResourceString("BOOLEAN");
            break;

        case 9:
            fieldTypeName = getResourceString("DATE");
            break;

        case 10:
            fieldTypeName = getResourceString("TIME");
            break;

        case 11:
            fieldTypeName = getResourceString("STRING");
            break;

        case 13:
            fieldTypeName = getResourceString("MEMO");
            break;

        case 14:
        case 255:
            break;

        case 15:
            fieldTypeName = getResourceString("DATETIME");
            break;

        default:
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Unexpected ValueType");
            break;
        }
        StringBuffer ss = new StringBuffer();
        ss.append(fieldName);
        ss.append(" (");
        ss.append(fieldTypeName);
        ss.append(")");
        String result = ss.toString();
        // The composed name is passed to setOverrideName before it is returned.
        setOverrideName(result);
        return result;
    }

    /**
     * Returns true only when the field is special, value is false, the default format is not MEMO,
     * and the containing section is a header; every other case returns false.
     */
    boolean setHighlightingEnabled(boolean value)
    {
        if (this.fieldDefinition != null && this.fieldDefinition.isSpecial())
        {
            if (value)
            {
                return false;
            }
            if (this.fieldDefinition.getDefaultFormat() == ValueType.MEMO)
            {
                return false;
            }
            Formatting containerSection = this.containerRef.getSection();
            if (containerSection != null && containerSection.isHeader())
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * With true, this object is added to the references of each style item's operand, and the
     * contains check keeps it from being added twice; with false, it is removed. Null and
     * non-style items are skipped, and each operand must be non-null.
     */
    void updateHighlightingLinks(boolean mode)
    {
        int nItems = this.highlightingItems.size();
        for (int i = 0; i < nItems; i++)
        {
            HighlightingItem item = (HighlightingItem)this.highlightingItems.get(i);
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(item != null);
            if (item == null || !(item instanceof StyleHighlightingItem))
                continue;

            FieldDefinition2 fieldDef = ((StyleHighlightingItem)item).getOperand();
            if (mode)
            {
                if (!fieldDef.getReferences().contains(this))
                {
                    fieldDef.addReference(this);
                }
            }
            else
            {
                fieldDef.removeReference(this);
            }
        }
    }

    /**
     * Points the formulas of each of the four format objects that exist at the given field; null
     * format objects are skipped.
     */
    void setFieldReferences(FieldDefinition2 newField)
    {
        if (this.fieldFormat != null)
        {
            this.fieldFormat.attachFormulas(newField);
        }
        if (this.formula != null)
        {
            this.formula.attachFormulas(newField);
        }
        if (this.objectFormat != null)
        {
            this.objectFormat.attachFormulas(newField);
        }
        if (this.formatProps != null)
        {
            this.formatProps.attachFormulas(newField);
        }
    }

    /**
     * Points the formulas of each of the four format objects that exist at this object, mirroring
     * setFieldReferences.
     */
    void attachSelf()
    {
        if (this.fieldFormat != null)
        {
            this.fieldFormat.attachReportFormulas(this);
        }
        if (this.formula != null)
        {
            this.formula.attachReportFormulas(this);
        }
        if (this.objectFormat != null)
        {
            this.objectFormat.attachReportFormulas(this);
        }
        if (this.formatProps != null)
        {
            this.formatProps.attachReportFormulas(this);
        }
    }

    /**
     * Skips leading non-letters, then keeps only the letters and digits that follow; for example,
     * "1_total sum" gives "totalsum". A name with no letter, or a null field, gives "Field".
     */
    static String getDisplayText(FieldDefinition2 fieldDef)
    {
        if (fieldDef != null)
        {
            char[] buffer = fieldDef.getFieldName().toCharArray();
            int i;
            for (i = 0; i < buffer.length && !Character.isLetter(buffer[i]); i++)
                ;
            StringBuffer label = new StringBuffer();
            if (i < buffer.length)
            {
                for (int j = i; j < buffer.length; j++)
                {
                    if (Character.isLetterOrDigit(buffer[j]))
                        label.append(buffer[j]);
                }
                return label.toString();
            }
            else
            {
                return "Field";
            }
        }
        else
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "fieldDefinition == null");
            return "Field";
        }
    }
    
    /**
     * Computed once and then cached, and only MEMO fields can be default. A suppressed object with
     * no valid suppress formula counts as default. Otherwise every listed setting must be at its
     * default, and the Y position must be at most one and a half font heights; with integer
     * division, a height of 201 allows Y up to 301.
     */
    public boolean isDefaultFormat()
    {
        if (this.cachedIsDefault == null)
        {
            this.cachedIsDefault = Boolean.FALSE;
            if (getFieldDefinition().getDefaultFormat() == ValueType.MEMO)
            {        	
            	FormatRule baseProps = getFormatSettings().getExtraSettings();
            	FormatOptions objectProps = getObjectFormat();
                
            	if (objectProps.isSuppressed() && BoxElement.isNullOrInvalid(objectProps.getSuppressFormula()))
            	{
            		this.cachedIsDefault = Boolean.TRUE;
            	}
                else
                {
                    int normalHeight = getFontColourProperties().getReportContext().getFontHeight();
                    if (!needsRenderingUpdate() && getPositionY() <= normalHeight + normalHeight/2 && objectProps.getRotation() == 0 
                        && baseProps.getHorizontalAlignment() == com.dranetor.reports.common.formatting.HorizontalAlignment.DEFAULT && baseProps.getLineSpacing() == Paragraph.doubleToFixed(1.0)
                        && baseProps.getIndent() == 0 && BoxElement.isNullOrInvalid(baseProps.getAlignmentFormula()) && baseProps.getLineSpacingType() == FormatRule.LineSpacingType.DEFAULT
                        && BoxElement.isNullOrInvalid(baseProps.getLineSpacingFormula()) && baseProps.getReadingOrder() == ReadingOrder.DEFAULT)
                    {
                        this.cachedIsDefault = Boolean.TRUE;
                    }
                }
    
            }
         }
        return this.cachedIsDefault.booleanValue();
    }
        
    /**
     * Clearing the cache makes the next isDefaultFormat call evaluate the settings again.
     */
    public void resetFormatting()
    {
       super.resetFormatting();
       this.cachedIsDefault = null;
    }
   
    /**
     * Compares everything collectDependencies gathers with what the field alone collects, using
     * one collector for both; the result is true only when the two sets have equal size and the
     * first contains the second, which means they hold the same elements.
     */
    public boolean hasSameReferences()
    {
        Set fromDependencies = new HashSet();
        DependencyCollector dc = new DependencyCollector();
        collectDependencies(fromDependencies, dc);
        Set fromObject = new HashSet();
        FieldDefinition2 fd = getFieldDefinition();
        fd.collect(fromObject, dc);
        return (fromDependencies.size() == fromObject.size() && fromDependencies.containsAll(fromObject));
    }

}
