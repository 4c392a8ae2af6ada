/*
 * Represents a report object that displays one field definition and keeps its property sets
 * pointed at that definition and at this object. The sets are font/colour, field formatting, and
 * the object and adornment properties from the base class. Factories build the object, then
 * setFieldDefinition swaps the definition in, and applyDefinition and attachToOwner push the
 * definition and the owner into each existing set. As a dependee listener it reacts to changes of
 * its definition by clearing the cached name, reformatting, or deleting itself together with its
 * heading. It persists in two formats: a sequential archive (save, loadContentsFrom) and tagged
 * records (writeRecord, readSectionRecord, readGridRecord), where a definition that cannot be
 * resolved on read is kept as raw values and bytes and written back.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.CurrencySymbol;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.ReadingOrderType;
import com.jalrolor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldObject extends ReportObject
    implements IDependeeChangedListener
{

    /**
     * Starts with no definition, an empty highlighting list and the resolved flag set. A default
     * font/colour set is built from the section's report font manager, so the object has a font
     * before initialize or a load replaces it. section must be non-null because of that call.
     */
    private FieldObject(IReportObjectContainer section, ReportObjectProperties properties, AdornmentProperties a)
    {
        super(section, properties, a);
        fieldDefinition = null;
        fontColourProperties = null;
        fieldProperties = null;
        highlightingItems = new ArrayList(0);
        definitionResolved = true;
        unresolvedFieldType = 0;
        unresolvedFieldIndex = 0;
        unresolvedDataLength = 0;
        unresolvedData = null;
        fontColourProperties = new FontColourProperties(section.getReportDefinition().getFontManager(), true);
    }

    /**
     * Builds a bare object with no field definition. One must be set or loaded before getName,
     * isOpaque or save run, since they dereference fieldDefinition.
     */
    public static FieldObject create(IReportObjectContainer section)
    {
        if (section == null)
            throw new NullPointerException("section");
        else
            return new FieldObject(section, null, null);
    }

    /**
     * A null in any argument gives a NullPointerException with no message. Otherwise initialize
     * binds the definition and attaches the property sets to this object.
     */
    public static FieldObject createWithDefinition(IReportObjectContainer section, FieldDefinition definition, LogicalFont font, Color color)
    {
        if (section == null || definition == null || font == null || color == null)
        {
            throw new NullPointerException();
        } else
        {
            FieldObject fieldObject = new FieldObject(section, null, null);
            fieldObject.initialize(section, definition, font, color);
            return fieldObject;
        }
    }

    /**
     * Every argument except name must be non-null. The object and adornment properties go to the
     * base constructor, and initializeFull applies a non-empty name, throwing
     * IllegalStateException if setName refuses it.
     */
    public static FieldObject createFull(IReportObjectContainer section, FieldDefinition fieldDefinition, ReportObjectProperties objectProperties, AdornmentProperties adornmentProperties, FieldProperties fieldProperties, LogicalFont font, Color color, String name)
    {
        if (section == null || fieldDefinition == null || objectProperties == null || adornmentProperties == null || fieldProperties == null || font == null || color == null)
        {
            throw new NullPointerException();
        } else
        {
            FieldObject obj = new FieldObject(section, objectProperties, adornmentProperties);
            obj.initializeFull(section, fieldDefinition, objectProperties, adornmentProperties, fieldProperties, font, color, name);
            return obj;
        }
    }

    /**
     * setFieldDefinition(null) routes the old definition through swapDefinition, the same way as
     * any other replacement, before the owned sets are dropped and the base object is disposed.
     */
    public void dispose()
    {
        setFieldDefinition(null);
        fontColourProperties = null;
        fieldProperties = null;
        unresolvedData = null;
        super.dispose();
    }

    /**
     * For a name field the formatting is replaced by the locale's system defaults for its value
     * type, and a fixed currency symbol in the currency or numeric format becomes floating.
     * applyDefinition is called again at the end because the call made inside setFieldDefinition
     * ran before these property sets existed.
     */
    private void initialize(IReportObjectContainer section, FieldDefinition fieldDefinition, LogicalFont font, Color color)
    {
        if (fieldDefinition == null)
            throw new NullPointerException();
        setFieldDefinition(fieldDefinition);
        fieldProperties = new FieldProperties();
        fontColourProperties = new FontColourProperties(section.getReportDefinition().getFontManager(), font, color);
        if (this.fieldDefinition.isNameField())
        {
            fieldProperties = SystemFieldProperties.getFieldProperties(getReportDefinition().getLocale(), this.fieldDefinition.getValueType(), fieldProperties);
            NumericFieldProperties currencyFormat = fieldProperties.getCurrencyFormat();
            NumericFieldProperties numericFormat = fieldProperties.getNumericFormat();
            if (currencyFormat.getCurrencySymbolType() == CurrencySymbol.fixed)
                currencyFormat.setCurrencySymbolType(CurrencySymbol.floating);
            if (numericFormat.getCurrencySymbolType() == CurrencySymbol.fixed)
                numericFormat.setCurrencySymbolType(CurrencySymbol.floating);
        }
        applyDefinition(this.fieldDefinition);
        attachToOwner();
        // getName is called here for its side effect: when no name is stored it builds the display
        // name and caches it.
        if (section instanceof Section)
            getName();
    }

    /**
     * Follows the same sequence as initialize, but copies the caller's FieldProperties instead of
     * keeping it. It also sets expand on the passed object properties when the definition needs
     * expanding.
     */
    private void initializeFull(IReportObjectContainer section, FieldDefinition fieldDefinition, ReportObjectProperties objectProperties, AdornmentProperties adornmentProperties, FieldProperties fieldProperties, LogicalFont font, Color color, 
            String name)
    {
        if (fieldDefinition == null)
            throw new NullPointerException();
        setFieldDefinition(fieldDefinition);
        if (fieldProperties != null)
            this.fieldProperties = new FieldProperties(fieldProperties);
        else
            this.fieldProperties = new FieldProperties();
        fontColourProperties = new FontColourProperties(section.getReportDefinition().getFontManager(), font, color);
        if (this.fieldDefinition != null && this.fieldDefinition.needsExpand())
            objectProperties.setExpand(true);
        if (this.fieldDefinition.isNameField())
        {
            this.fieldProperties = SystemFieldProperties.getFieldProperties(getReportDefinition().getLocale(), this.fieldDefinition.getValueType(), this.fieldProperties);
            NumericFieldProperties currencyFormat = this.fieldProperties.getCurrencyFormat();
            NumericFieldProperties numericFormat = this.fieldProperties.getNumericFormat();
            if (currencyFormat.getCurrencySymbolType() == CurrencySymbol.fixed)
                currencyFormat.setCurrencySymbolType(CurrencySymbol.floating);
            if (numericFormat.getCurrencySymbolType() == CurrencySymbol.fixed)
                numericFormat.setCurrencySymbolType(CurrencySymbol.floating);
        }
        applyDefinition(this.fieldDefinition);
        attachToOwner();
        // A null or empty name keeps the generated name. A non-empty one must be accepted by
        // setName.
        if (name != null && name.length() > 0 && !setName(name))
            throw new IllegalStateException("Cannot set field object to name=" + name);
        if (section instanceof Section)
            getName();
    }

    /**
     * Objects inside a grid get an empty base name. Otherwise the name comes from buildBaseName
     * applied to the current definition.
     */
    protected String getDefaultBaseName()
    {
        if (isInGrid())
            return "";
        if (alwaysFalse())
            return FIELD_BASE_NAME;
        else
            return buildBaseName(fieldDefinition);
    }

    protected int getSerialType()
    {
        return 1;
    }

    public FieldProperties getFieldProperties()
    {
        return fieldProperties;
    }

    /**
     * Decides whether formatting built for fromType can stay when the definition changes to
     * toType. Any numeric pair is compatible. Codes 11 and 13 (labelled STRING and MEMO by
     * getName) match only each other. Codes 9 and 10 (DATE, TIME) match only dateTimeType, and
     * code 15 (DATETIME) matches 9 or 10. Any other non-numeric code returns false, even when
     * toType is the same type.
     */
    private static boolean isCompatibleType(ValueType fromType, ValueType toType)
    {
        if (fromType.isNumeric())
            return toType.isNumeric();
        switch (fromType.getCode())
        {
        default:
            return false;

        case 11: // '\013'
        case 13: // '\r'
            switch (toType.getCode())
            {
            case 11: // '\013'
            case 13: // '\r'
                return true;

            case 12: // '\f'
            default:
                return false;
            }

        case 9: // '\t'
        case 10: // '\n'
            return toType == ValueType.dateTimeType;

        case 15: // '\017'
            switch (toType.getCode())
            {
            case 9: // '\t'
            case 10: // '\n'
                return true;
            }
            return false;
        }
    }

    /**
     * Only notifications whose source is the current definition are handled, and each handled
     * change clears the cached name so that getName rebuilds it.
     */
    public void onDependeeChanged(Object source, ChangeType cid, Object newValue)
    {
        // Inside a grid, a deleted definition is only detached. The grid cell object itself stays.
        if (isInGrid() && source == getFieldDefinition() && cid == ChangeType.DEPENDEE_DELETED)
        {
            setFieldDefinition(null);
            return;
        }
        if (source != fieldDefinition)
            return;
        switch (cid.getCode())
        {
        default:
            setCachedName("");
            return;

        // Codes 15 and 2 remove this object, and the heading registered under its name, from the
        // report. The heading lookup runs before setFieldDefinition(null), because getName
        // rebuilds the just-cleared name from the definition.
        case 15: // '\017'
        case 2: // '\002'
        {
            setCachedName("");
            ReportDefinition ddisc = getReportDefinition();
            FieldHeadingObject fho = ddisc == null ? null : ddisc.getFieldHeadingObject(getName());
            setFieldDefinition(null);
            if (ddisc == null)
                return;
            if (fho != null)
                ddisc.removeReportObject(fho, true);
            ddisc.removeReportObject(this, true);
            return;
        }

        // newValue is cast to ValueType and used as the type being converted from. Unless the
        // format is locked, an incompatible pair swaps in the locale's system formatting for the
        // definition's current type, built from the current properties.
        case 4: // '\004'
            setCachedName("");
            if (!fieldDefinition.isFormatLocked())
            {
                boolean isCompatibleType = isCompatibleType((ValueType)newValue, fieldDefinition.getValueType());
                FieldProperties props = getFieldProperties();
                if (!isCompatibleType)
                    setFieldProperties(SystemFieldProperties.getFieldProperties(getReportDefinition().getLocale(), fieldDefinition.getValueType(), props));
            }
            // Name fields keep a floating currency symbol, as in initialize.
            if (fieldDefinition.isNameField())
            {
                NumericFieldProperties currencyFormat = fieldProperties.getCurrencyFormat();
                NumericFieldProperties numericFormat = fieldProperties.getNumericFormat();
                if (currencyFormat.getCurrencySymbolType() == CurrencySymbol.fixed)
                    currencyFormat.setCurrencySymbolType(CurrencySymbol.floating);
                if (numericFormat.getCurrencySymbolType() == CurrencySymbol.fixed)
                    numericFormat.setCurrencySymbolType(CurrencySymbol.floating);
            }
            applyDefinition(fieldDefinition);
            return;

        // Codes 5 and 56 only re-point the property sets at the definition.
        case 5: // '\005'
        case 56: // '8'
            setCachedName("");
            applyDefinition(fieldDefinition);
            return;
        }
    }

    public boolean isFieldObject()
    {
        return true;
    }

    public boolean isDefinitionResolved()
    {
        return definitionResolved;
    }

    /**
     * A grid cell is never opaque. Otherwise only string and memo fields are, and the object must
     * have a definition.
     */
    public boolean isOpaque()
    {
        if (isInGrid())
            return false;
        ValueType t = getFieldDefinition().getValueType();
        return t == ValueType.memoType || t == ValueType.stringType;
    }

    /**
     * Inside a grid the grid places the object, so the size is handed to placeObject as a
     * rectangle at the current position instead of being stored directly.
     */
    void setSize(TwipSize size)
    {
        if (isInGrid())
        {
            TwipRect rect = new TwipRect(getPosition(), size);
            getGridObject().placeObject(this, rect);
        } else
        {
            super.setSize(size);
        }
    }

    /**
     * A hidden grid hides every object it holds, whatever this object's own setting is.
     */
    public boolean isHidden()
    {
        if (isInGrid() && getGridObject().isHidden())
            return true;
        return super.isHidden();
    }

    /**
     * True only for a special-variable definition of type PageNumber. Both obj and its definition
     * must be non-null.
     */
    public static boolean isPageNumberField(FieldObject obj)
    {
        FieldDefinition fieldDef = obj.getFieldDefinition();
        if (!fieldDef.isSpecialVariableField())
            return false;
        SpecialVarFieldDefinition specialVar = (SpecialVarFieldDefinition)fieldDef;
        return specialVar.getType() == SpecialVarFieldType.PageNumber;
    }

    /**
     * Moving to the same section does nothing. When a summary with an area pair moves, the summary
     * is requested again for the new section's area pair, with all other settings copied. The
     * definition is swapped only if the manager returns a different one.
     */
    void setSection(Section newSection)
    {
        if (newSection == getSection())
            return;
        super.setSection(newSection);
        if (fieldDefinition.isSummaryField())
        {
            SummaryFieldDefinition oldFieldDef = (SummaryFieldDefinition)fieldDefinition;
            if (oldFieldDef.getAreaPair() != null)
            {
                IFieldManager dm = getReportDefinition().getFieldManager();
                SummaryFieldDefinition newFieldDef = dm.createHierarchicalSummaryField(newSection.getAreaPair(), oldFieldDef.getField(), oldFieldDef.getOperation(), oldFieldDef.getSecondField(), oldFieldDef.getParameter(), oldFieldDef.getHierarchicalType(), oldFieldDef.getPercentBase(), oldFieldDef.isPercentage());
                if (newFieldDef != oldFieldDef)
                    setFieldDefinition(newFieldDef);
            }
        }
    }

    int getDefaultHeight()
    {
        return -1;
    }

    public FieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }

    /**
     * The result of swapDefinition, with this object passed along, becomes the current definition.
     * The cached name is cleared because the generated name depends on the definition. A null
     * result skips applyDefinition.
     */
    public void setFieldDefinition(FieldDefinition fieldDefinition)
    {
        this.fieldDefinition = FieldDefinition.swapDefinition(this.fieldDefinition, fieldDefinition, this);
        setCachedName("");
        if (this.fieldDefinition != null)
            applyDefinition(this.fieldDefinition);
    }

    /**
     * The stored set is bound to the current definition and to this object, as applyDefinition and
     * attachToOwner do for all sets.
     */
    void setProperties(ReportObjectProperties roProps)
    {
        super.setProperties(roProps);
        properties.setFieldDefinitionBeingFormatted(fieldDefinition);
        properties.setOwner(this);
    }

    /**
     * Binds the adornment set the same way setProperties binds the object properties.
     */
    void setAdornmentProperties(AdornmentProperties a)
    {
        super.setAdornmentProperties(a);
        adornmentProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
        adornmentProperties.setOwner(this);
    }

    public FontColourProperties getFontColourProperties()
    {
        return fontColourProperties;
    }

    /**
     * The given set is stored, not copied, then bound to this object. It must be non-null.
     */
    void setFontColourProperties(FontColourProperties fontColourProperties)
    {
        this.fontColourProperties = fontColourProperties;
        this.fontColourProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
        this.fontColourProperties.setOwner(this);
    }

    LogicalFont getLogicalFont()
    {
        return fontColourProperties.getFont();
    }

    TwipSize getDefaultSize()
    {
        return defaultSizeFor(getReportDefinition());
    }

    /**
     * The default size is the measured extent of the text "DefaultString" in the report's
     * getLogicalFont(1). No field data is involved.
     */
    static TwipSize defaultSizeFor(ReportDefinition dd)
    {
        return dd.getLogicalFont(1).measureString("DefaultString");
    }

    void setColor(Color color)
    {
        // The set is replaced by the result of withValue under the key "colour", not changed in
        // place.
        fontColourProperties = fontColourProperties.withValue("colour", color);
    }

    /**
     * Stores a copy, so later changes to the argument do not reach this object. A group-name
     * definition is given the same copy, so the definition and this object share it.
     */
    void setFieldProperties(FieldProperties fieldProperties)
    {
        this.fieldProperties = new FieldProperties(fieldProperties);
        this.fieldProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
        this.fieldProperties.setOwner(this);
        if (fieldDefinition instanceof GroupNameFieldDefinition)
            ((GroupNameFieldDefinition)fieldDefinition).setFieldProperties(this.fieldProperties);
    }

    /**
     * Callers get a read-only view. Changes go through setHighlightingItems.
     */
    public List<HighlightingItem> getHighlightingItems()
    {
        return Collections.unmodifiableList(highlightingItems);
    }

    /**
     * Replaces the object's highlighting items with the given ones, in their order (the
     * highlighting command's run and undo).
     */
    public void setHighlightingItems(List<HighlightingItem> items)
    {
        // The same list object is kept, so views already returned by getHighlightingItems show the
        // new items. An empty argument leaves no highlighting.
        highlightingItems.clear();
        highlightingItems.addAll(items);
    }

    /**
     * Runs only when system default formatting is on. Formatting is derived first for the base
     * value type, then, if the value type differs, refined for that type using the first result. A
     * null at either stage leaves the current properties unchanged.
     */
    void applySystemFormatting()
    {
        if (fieldProperties.isSystemDefaultFormatting())
        {
            FieldProperties newFieldProperties = SystemFieldProperties.getFieldProperties(getReportDefinition().getLocale(), fieldDefinition.getBaseValueType(), fieldProperties);
            if (newFieldProperties != null && fieldDefinition.getBaseValueType() != fieldDefinition.getValueType())
                newFieldProperties = SystemFieldProperties.getFieldProperties(getReportDefinition().getLocale(), fieldDefinition.getValueType(), newFieldProperties);
            if (newFieldProperties != null)
                fieldProperties = newFieldProperties;
        }
    }

    /**
     * Adds what the base object, the font/colour set, the field formatting and the definition
     * depend on. Null field formatting is skipped.
     */
    public void addDependentFields(Set fieldDefs, DependencyFieldSetOptions options)
    {
        super.addDependentFields(fieldDefs, options);
        fontColourProperties.collectDependencies(fieldDefs, options);
        if (fieldProperties != null)
            fieldProperties.collectDependencies(fieldDefs, options);
        FieldDefinition.buildDependencyFieldSet(fieldDefinition, fieldDefs, options);
    }

    @Override
    public void saveContentsIn(IOutputArchive oar)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // This entry point always stores the definition type.
        save(oar, true);
    }

    /**
     * Writes, after the base contents: a flag, the definition type when flagged, the font/colour
     * set, the field formatting, the item count and each highlighting item. loadContentsFrom reads
     * the same order, so the two must change together.
     */
    public void save(IOutputArchive oar, boolean saveFieldDefinition)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveContentsIn(oar);
        oar.storeBoolean(saveFieldDefinition);
        if (saveFieldDefinition)
            fieldDefinition.saveType(oar);
        fontColourProperties.save(oar);
        fieldProperties.save(oar);
        oar.storeInt32(highlightingItems.size());
        for (HighlightingItem highlightingItem : highlightingItems)
            highlightingItem.writeTo(oar, this);

    }

    @Override
    void loadContentsFrom(IInputArchive inputArchive, IReportObjectContainer section)
        throws ArchiveException, SaveLoadException
    {
        super.loadContentsFrom(inputArchive, section);
        Section logicSection = containerRef.getSection();
        ReportDefinition ddisc = getReportDefinition();
        IFieldManager dm = ddisc.getFieldManager();
        // When the flag is false, the definition already on the object is kept, so it must have
        // been set before loading.
        FieldDefinition saveDef = inputArchive.loadBoolean() ? dm.loadFieldDefinition(inputArchive, logicSection) : getFieldDefinition();
        try
        {
            setFieldDefinition(saveDef);
            // Fresh sets are built and loaded, then bound to the owner and the definition. A
            // CrystalException from this phase is rethrown as ArchiveException.
            fontColourProperties = new FontColourProperties(ddisc.getFontManager());
            fontColourProperties.load(inputArchive, dm);
            fieldProperties = new FieldProperties();
            fieldProperties.load(inputArchive, dm);
            attachToOwner();
            applyDefinition(fieldDefinition);
        }
        catch (CrystalException exc)
        {
            throw new ArchiveException(exc);
        }
        // A zero or negative count reads no items. A null item clears the list and fails the load.
        int rd = inputArchive.loadInt32();
        for (int i = 0; i < rd; i++)
        {
            HighlightingItem item = HighlightingItem.fromArchive(inputArchive, this);
            if (item == null)
            {
                highlightingItems.clear();
                throw new ArchiveException(ReportDefinitionResources.getFactory(), "FailedToLoadHighlightingItem");
            }
            highlightingItems.add(item);
        }

    }

    /**
     * In a grid the field record is wrapped in a record tagged 161. The property records follow,
     * then an empty closing record tagged 160 in a section or 162 in a grid. The two readers
     * expect these tags in this order.
     */
    void writeRecord(ITslvOutputRecordArchive output, ReportDefinition dd)
        throws SaveLoadException, ArchiveException
    {
        if (isInGrid())
            output.startRecord(161, 1792, 4);
        writeFieldRecord(output, dd);
        if (isInGrid())
            output.endRecord();
        writeProperties(output, dd);
        if (!isInGrid())
            output.startRecord(160, 1792, 0);
        else
            output.startRecord(162, 1792, 0);
        output.endRecord();
    }

    /**
     * The reader is chosen by container type, Section or GridObject. Any other container fails the
     * assertion.
     */
    static ReportObject readObjectRecord(ITslvInputRecordArchive input, ReportDefinition dd, IReportObjectContainer section)
        throws SaveLoadException, ArchiveException
    {
        FieldObject obj = new FieldObject(section, null, null);
        if (section instanceof Section)
            obj.readSectionRecord(input, dd, (Section)section);
        else
        if (section instanceof GridObject)
            obj.readGridRecord(input, dd, (GridObject)section);
        else
            assert false;
        return obj;
    }

    /**
     * Mirrors writeRecord for a grid. It opens records 161 and 159, reads the base record and the
     * definition, closes both, reads the properties with the grid's section, forces expand off and
     * consumes the closing 162 record before binding the sets.
     */
    void readGridRecord(ITslvInputRecordArchive input, ReportDefinition dd, GridObject gridObject)
        throws SaveLoadException, ArchiveException
    {
        assert isInGrid();
        if (isInGrid())
        {
            input.startRecord(161, 1792, 101);
            input.startRecord(159, 1792, 101);
            super.readRecord(input, dd);
            readFieldDefinition(input, dd);
            input.endRecord();
            input.endRecord();
            loadContainer(input, dd, gridObject.getSection());
            properties = properties.setExpand(false);
            input.startRecord(162, 1792, 101);
            input.endRecord();
            onLoadComplete();
        }
    }

    /**
     * Reads the base record and the definition, closes the field record, reads the properties and
     * consumes the empty closing record tagged 160.
     */
    void readSectionRecord(ITslvInputRecordArchive input, ReportDefinition dd, Section section)
        throws SaveLoadException, ArchiveException
    {
        super.readRecord(input, dd);
        readFieldDefinition(input, dd);
        input.endRecord();
        loadContainer(input, dd, section);
        input.startRecord(160, 1792, 101);
        input.endRecord();
    }

    void writeFieldRecord(ITslvOutputRecordArchive output, ReportDefinition dd)
        throws SaveLoadException, ArchiveException
    {
        // The field manager must be a FieldDefinitionArchiver, or the cast fails.
        output.startRecord(159, 1792, 2);
        super.writeRecord(output, dd);
        FieldDefinitionArchiver rdm = (FieldDefinitionArchiver)dd.getFieldManager();
        int fieldIndex;
        boolean saveDefinition;
        int fieldType;
        // A resolved object asks the archiver for its index and flag. An unresolved one writes
        // back the type and index captured on read with the flag set, so readFieldDefinition tries
        // to resolve it again.
        if (definitionResolved)
        {
            fieldIndex = rdm.getFieldIndex(fieldDefinition);
            saveDefinition = rdm.shouldSaveDefinition(fieldDefinition);
            fieldType = fieldDefinition.getFieldDefinitionType().getCode();
        } else
        {
            fieldIndex = unresolvedFieldIndex;
            saveDefinition = true;
            fieldType = unresolvedFieldType;
        }
        rdm.saveFieldDefinition(fieldDefinition, output);
        int nHighlightingItems = highlightingItems.size();
        int nOldHighlightingItems = 0;
        // Old-style items are counted first, e.g. three items with one old-style item store 1,
        // then 3. readFieldDefinition reads the values in this order: counts, flag, index, then
        // the 16-bit type.
        for (HighlightingItem hi : highlightingItems)
            if (hi.isOldStyle())
                nOldHighlightingItems++;

        assert nOldHighlightingItems <= nHighlightingItems : "Failed Assert: nOldHighlightingItems <= nHighlightingItems";
        output.storeInt32(nOldHighlightingItems);
        output.storeInt32(nHighlightingItems);
        output.storeBoolean(saveDefinition);
        output.storeInt32(fieldIndex);
        output.storeInt16(fieldType);
        // Raw bytes kept from an unresolved read are appended unchanged after the fixed values.
        if (!definitionResolved && unresolvedDataLength > 0)
            output.writeBytes(unresolvedData);
        output.endRecord();
    }

    void writeProperties(ITslvOutputRecordArchive output, ReportDefinition dd)
        throws SaveLoadException, ArchiveException
    {
        // The order must match loadContainer: font/colour, field formatting, then one record per
        // highlighting item.
        super.writeProperties(output, dd);
        fontColourProperties.writeTslv(output, dd);
        fieldProperties.saveRecords(output, dd);
        for (HighlightingItem hi : highlightingItems)
            hi.writeRecord(output, dd);

    }

    void readFieldDefinition(ITslvInputRecordArchive input, ReportDefinition dd)
        throws SaveLoadException, ArchiveException
    {
        FieldDefinitionArchiver rdm = (FieldDefinitionArchiver)dd.getFieldManager();
        FieldDefinition loadedFieldDef = rdm.readField(input);
        setFieldDefinition(loadedFieldDef);
        // Records may end after the first count, in which case the total equals the old-style
        // count. A negative count, or a total below the old-style count, fails the load.
        int nOldHighlightingItems = input.loadInt32();
        int nHighlightingItems = nOldHighlightingItems;
        if (input.getRemainingRecordLength() > 0)
            nHighlightingItems = input.loadInt32();
        assert nHighlightingItems >= nOldHighlightingItems : "Failed Assert: nHighlightingItems >= nOldHighlightingItems";
        if (nOldHighlightingItems < 0 || nHighlightingItems < nOldHighlightingItems)
            throw new ArchiveException(ReportDefinitionResources.getFactory(), "FailedToLoadHighlightingItem");
        // loadContainer later fills the list by index up to its size, one item record per slot.
        Utils.resize(highlightingItems, nHighlightingItems);
        // The trailing values are optional. When they are present and flagged, the definition is
        // looked up by type and index and replaces the one read above. An out-of-range index
        // counts as not found.
        if (input.getRemainingRecordLength() > 0)
        {
            boolean saveDefinition = input.loadBoolean();
            int fieldIndex = input.loadInt32();
            int dbFieldDefinitionType = input.loadInt16();
            if (saveDefinition)
            {
                FieldDefinition newDef = null;
                try
                {
                    newDef = rdm.getFieldByType(FieldDefinitionType.fromCode(dbFieldDefinitionType), fieldIndex);
                }
                catch (IndexOutOfBoundsException iobe)
                {
                    newDef = null;
                }
                if (newDef != null)
                {
                    setFieldDefinition(newDef);
                } else
                {
                    // keep the raw record so it can be written back unchanged
                    definitionResolved = false;
                    // Once marked unresolved, getName shows a localized unknown-field label, and
                    // writeFieldRecord reuses these values and the bytes left in the record.
                    unresolvedFieldType = dbFieldDefinitionType;
                    unresolvedFieldIndex = fieldIndex;
                    unresolvedDataLength = input.getRemainingRecordLength();
                    if (unresolvedDataLength > 0)
                        unresolvedData = input.readBytes(unresolvedDataLength);
                }
            }
        }
    }

    void loadContainer(ITslvInputRecordArchive input, ReportDefinition dd, Section contSection)
        throws SaveLoadException, ArchiveException
    {
        super.loadContainer(input, dd, contSection);
        // Name fields read their formatting as variantType. Other fields use their definition's
        // value type.
        fontColourProperties = FontColourProperties.readTslv(input, dd);
        if (fieldDefinition.isNameField())
            fieldProperties = FieldProperties.read(input, dd, ValueType.variantType);
        else
            fieldProperties = FieldProperties.read(input, dd, fieldDefinition.getValueType());
        // A group-name definition with non-default formatting receives these properties if it has
        // none. The sub-properties are then copied back from the definition's properties, which
        // may be this same object.
        if (fieldDefinition instanceof GroupNameFieldDefinition && !fieldProperties.isSystemDefaultFormatting())
        {
            GroupNameFieldDefinition groupNameDefinition = (GroupNameFieldDefinition)fieldDefinition;
            if (!groupNameDefinition.hasFieldProperties())
                groupNameDefinition.setFieldProperties(fieldProperties);
            fieldProperties.copySubPropertiesFrom(groupNameDefinition.getFieldProperties());
        }
        applyDefinition(fieldDefinition);
        attachToOwner();
        // Each slot sized by readFieldDefinition is replaced by the next item record.
        for (int i = 0; i < highlightingItems.size(); i++)
        {
            HighlightingItem item = HighlightingItem.readRecordItem(input, dd, this);
            highlightingItems.set(i, item);
        }

    }

    void onReset()
    {
        super.onReset();
        // Only name fields with system default formatting are handled, and the definition is cast
        // to GroupNameFieldDefinition, so such a field must be one.
        if (fieldDefinition.isNameField() && fieldProperties.isSystemDefaultFormatting())
        {
            GroupNameFieldDefinition groupNameDefinition = (GroupNameFieldDefinition)fieldDefinition;
            if (!((GroupNameFieldDefinition)fieldDefinition).hasFieldProperties())
            {
                // Without properties on the definition, a fixed currency symbol becomes floating,
                // in the currency format for code 7 (CURRENCY in getName) or the numeric format
                // for codes 0 to 6 (NUMBER). The properties are then handed to the definition.
                switch (fieldDefinition.getValueType().getCode())
                {
                case 7: // '\007'
                    NumericFieldProperties currencyProps = fieldProperties.getCurrencyFormat();
                    if (currencyProps.getCurrencySymbolType() == CurrencySymbol.fixed)
                        currencyProps.setCurrencySymbolType(CurrencySymbol.floating);
                    break;

                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                    NumericFieldProperties numericProps = fieldProperties.getNumericFormat();
                    if (numericProps.getCurrencySymbolType() == CurrencySymbol.fixed)
                        numericProps.setCurrencySymbolType(CurrencySymbol.floating);
                    break;
                }
                groupNameDefinition.setFieldProperties(fieldProperties);
            } else
            {
                fieldProperties.copySubPropertiesFrom(groupNameDefinition.getFieldProperties());
            }
        }
    }

    /**
     * The kinds are checked in a fixed order and the first match wins: database 1, formula 5,
     * summary 6, special variable 7, name 8, parameter 9, otherwise 0.
     */
    public int getFieldType(FieldDefinition fieldDef)
    {
        int fieldType = 0;
        if (fieldDef.isDatabaseField())
            fieldType = 1;
        else
        if (fieldDef.isFormulaField())
            fieldType = 5;
        else
        if (fieldDef.isSummaryField())
            fieldType = 6;
        else
        if (fieldDef.isSpecialVariableField())
            fieldType = 7;
        else
        if (fieldDef.isNameField())
            fieldType = 8;
        else
        if (fieldDef.isParameterField())
            fieldType = 9;
        return fieldType;
    }

    public int getFieldFlags(FieldDefinition fieldDef)
    {
        // The flag bits sit above every type code, e.g. a shared parameter field gives 9 | 0x10 =
        // 25, and a prompt flag would add 0x20 more.
        int fieldFlags = getFieldType(fieldDef);
        if (fieldDef.isSharedField())
            fieldFlags |= 0x10;
        if (fieldDef.isPromptField())
            fieldFlags |= 0x20;
        return fieldFlags;
    }

    /**
     * A grid cell always counts as visible. Otherwise a missing definition means not visible.
     */
    public boolean isVisibleInSection()
    {
        if (isInGrid())
            return true;
        return fieldDefinition != null && fieldDefinition.isVisibleInSection();
    }

    public boolean isSelectable()
    {
        // A missing definition means not selectable.
        return fieldDefinition != null && fieldDefinition.isSelectable();
    }

    public String getName()
    {
        // A stored name wins. Otherwise the name is the display name plus the value-type label,
        // e.g. "Order Date (" + localize("DATE") + ")", and the result is cached.
        String name = super.getName();
        if (name != null && name.length() > 0)
            return name;
        ValueType valueType = fieldDefinition.getDisplayValueType();
        String fieldName;
        if (definitionResolved)
            fieldName = fieldDefinition.getDisplayName();
        else
            fieldName = localize("UNKNOWNFIELDOBJECT");
        String fieldTypeName = "";
        switch (valueType.getCode())
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
            fieldTypeName = localize("NUMBER");
            break;

        case 7: // '\007'
            fieldTypeName = localize("CURRENCY");
            break;

        case 9: // '\t'
            fieldTypeName = localize("DATE");
            break;

        case 15: // '\017'
            fieldTypeName = localize("DATETIME");
            break;

        case 10: // '\n'
            fieldTypeName = localize("TIME");
            break;

        case 8: // '\b'
            fieldTypeName = localize("BOOLEAN");
            break;

        case 11: // '\013'
            fieldTypeName = localize("STRING");
            break;

        case 13: // '\r'
            fieldTypeName = localize("MEMO");
            break;

        // Codes 14 and 255 get an empty label, so the name ends in " ()".
        case 14: // '\016'
        case 255: 
            break;

        default:
            assert false : "Unexpected ValueType";
            break;
        }
        name = fieldName + " (" + fieldTypeName + ")";
        setCachedName(name);
        return name;
    }

    /**
     * True only for a non-string summary whose section is suppressed, and only when
     * shouldCheckContainer is false. Passing true gives false.
     */
    boolean isSuppressedSummary(boolean shouldCheckContainer)
    {
        if (fieldDefinition == null || !fieldDefinition.isSummaryField())
            return false;
        if (shouldCheckContainer)
            return false;
        if (fieldDefinition.getBaseValueType() == ValueType.stringType)
            return false;
        Section section = containerRef.getSection();
        if (section != null && section.isSuppressed())
            return true;
        return false;
    }

    /**
     * Null sets are skipped, so this can run before all sets exist, as it does during construction
     * and initialize.
     */
    void applyDefinition(FieldDefinition fieldDefinition)
    {
        if (fontColourProperties != null)
            fontColourProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
        if (fieldProperties != null)
            fieldProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
        if (properties != null)
            properties.setFieldDefinitionBeingFormatted(fieldDefinition);
        if (adornmentProperties != null)
            adornmentProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
    }

    /**
     * Like applyDefinition, this skips any set that is still null.
     */
    void attachToOwner()
    {
        if (fontColourProperties != null)
            fontColourProperties.setOwner(this);
        if (fieldProperties != null)
            fieldProperties.setOwner(this);
        if (properties != null)
            properties.setOwner(this);
        if (adornmentProperties != null)
            adornmentProperties.setOwner(this);
    }

    /**
     * Name fields and summaries use their plain name, others their name. Leading characters up to
     * the first letter are dropped, then only letters and digits are kept. For example, "1st
     * Qtr-Sales" becomes "stQtrSales". A null definition, or a name with no letter, yields
     * FIELD_BASE_NAME.
     */
    static String buildBaseName(FieldDefinition fieldDefinition)
    {
        if (fieldDefinition != null)
        {
            String dataName = "";
            if (fieldDefinition.isNameField())
                dataName = ((GroupNameFieldDefinition)fieldDefinition).getPlainName();
            else
            if (fieldDefinition.isSummaryField())
                dataName = ((SummaryFieldDefinition)fieldDefinition).getPlainName();
            else
                dataName = fieldDefinition.getName();
            int i = 0;
            // skip leading characters up to the first letter
            for (char source[] = dataName.toCharArray(); i < source.length && !Character.isLetter(source[i]); i++);
            StringBuilder sb = new StringBuilder();
            char source[] = dataName.toCharArray();
            if (i < source.length)
            {
                do
                {
                    if (i >= source.length)
                        break;
                    if (Character.isLetterOrDigit(source[i]))
                        sb.append(source[i]);
                    i++;
                } while (true);
                return sb.toString();
            }
        }
        return FIELD_BASE_NAME;
    }

    /**
     * Highlighting items or formula-driven properties make the displayed format depend on the
     * value.
     */
    boolean isConditionallyFormatted()
    {
        // Null field formatting counts as having no formula properties. isSimpleString relies on
        // this test.
        return !highlightingItems.isEmpty() || (fieldProperties != null && fieldProperties.hasFormulaProperties());
    }

    /**
     * The last step of a load: the properties are attached to this object and told which field
     * they format, as load does.
     */
    private void onLoadComplete()
    {
        attachToOwner();
        // Only the field formatting is re-pointed at the definition here, after all sets are
        // bound.
        fieldProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
    }

    public boolean isSimpleString()
    {
        // The result stays cached until clearCache. FALSE is stored before the checks, so an early
        // false return remains cached.
        if (cachedFormulaResult == null)
        {
            cachedFormulaResult = Boolean.FALSE;
            if (getFieldDefinition().getBaseValueType() != ValueType.stringType)
                return false;
            StringFieldProperties strProps = getFieldProperties().getStringFormat();
            ReportObjectProperties rop = getProperties();
            // A suppressed object with an empty suppress formula counts as simple.
            if (rop.isSuppress() && FormulaFieldDefinition.isEmptyFormula(rop.getSuppressFormula()))
            {
                cachedFormulaResult = Boolean.TRUE;
                return cachedFormulaResult;
            }
            // The height limit is the font size plus half of it by integer division, e.g. size 11
            // allows 11 + 5 = 16. The other tests require no rotation, single multiple line
            // spacing, zero character spacing, uninterpreted text, left-to-right order, and empty
            // spacing and reading-order formulas.
            int height = getFontColourProperties().getFont().getSize();
            if (!isConditionallyFormatted() && getBaseHeight() <= height + height / 2 && rop.getRotation() == 0 && strProps.getLineSpacingType() == LineSpacingType.multiple && strProps.getLineSpacing() == Paragraph.toFixedPoint(1D) && strProps.getCharacterSpacing() == 0 && FormulaFieldDefinition.isEmptyFormula(strProps.getLineSpacingFormula()) && strProps.getTextInterpretation() == StringFieldProperties.TextInterpretationType.uninterpreted && FormulaFieldDefinition.isEmptyFormula(strProps.getReadingOrderFormula()) && strProps.getReadingOrder() == ReadingOrderType.leftToRightOrder)
                cachedFormulaResult = Boolean.TRUE;
        }
        return cachedFormulaResult.booleanValue();
    }

    public void clearCache()
    {
        super.clearCache();
        // Dropping the cached result makes the next isSimpleString call evaluate again.
        cachedFormulaResult = null;
    }

    public boolean hasSameDependencies()
    {
        // The object's full set contains the definition's own set, so equal size plus containment
        // means the base object and the property sets add no field beyond the definition.
        HashSet fs1 = new HashSet();
        DependencyFieldSetOptions dfso = new DependencyFieldSetOptions();
        addDependentFields(fs1, dfso);
        HashSet fs2 = new HashSet();
        FieldDefinition.buildDependencyFieldSet(getFieldDefinition(), fs2, dfso);
        return fs1.size() == fs2.size() && fs1.containsAll(fs2);
    }

    /**
     * Fallback base name when the definition's name yields no letter.
     */
    static final String FIELD_BASE_NAME = "Field";
    private FieldDefinition fieldDefinition;
    private FontColourProperties fontColourProperties;
    private FieldProperties fieldProperties;
    /**
     * Filled and replaced in place. getHighlightingItems exposes it read-only.
     */
    private final List<HighlightingItem> highlightingItems;
    /**
     * Cached isSimpleString result, where null means not yet computed.
     */
    private Boolean cachedFormulaResult;
    /**
     * False after a read whose stored type and index matched no definition. The fields below then
     * hold what writeFieldRecord writes back.
     */
    private boolean definitionResolved;
    private int unresolvedFieldType;
    private int unresolvedFieldIndex;
    private int unresolvedDataLength;
    /**
     * Bytes left in the field record after the unresolved values. It stays null when none were
     * read.
     */
    private byte unresolvedData[];
}
