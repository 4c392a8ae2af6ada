package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.Utilities.FontFactory;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

import java.awt.Color;
import java.awt.Font;
import java.text.Bidi;
import java.util.HashSet;
import java.util.Set;

/**
 * Field item.  This item loads and saves its references to an archive.
 */
public class FieldObject extends ReportObject implements IDependeeChangedListener {

	/**
	 * Create an empty field object in the given container.
	 */
	public static FieldObject createEmpty(IReportObjectContainer section) {
		if (section == null) {
			throw new NullPointerException("section");
		}
		return new FieldObject(section, null, null);
	}

	/**
	 * See {@link #initialize(IReportObjectContainer, FieldDefinition, LogicalFont, Color)}.
	 */
	public static FieldObject createWithDefinition(
			IReportObjectContainer obj, FieldDefinition fd,
			LogicalFont logicalFont, Color color) {
		if (obj == null || fd == null || logicalFont == null || color == null) {
			throw new NullPointerException();
		}
		FieldObject object = new FieldObject(obj, null, null);
		object.initialize(obj, fd, logicalFont, color);
		return object;
	}

	/**
	 * See {@link #initializeWithProperties(IReportObjectContainer, FieldDefinition, ReportObjectProperties, AdornmentProperties, FieldProperties, LogicalFont, Color, String)}.
	 */
	public static FieldObject createWithProperties(IReportObjectContainer container,
			FieldDefinition fieldDefinition,
			ReportObjectProperties props,
			AdornmentProperties adornmentProps,
			FieldProperties fieldProps,
			LogicalFont logicalFont,
			Color color,
			String logicalFamName)
	{
		if (container == null || fieldDefinition == null || props == null
				|| adornmentProps == null || fieldProps == null
				|| logicalFont == null || color == null) {
			throw new NullPointerException();
		}
		FieldObject object = new FieldObject(container, props, adornmentProps);
		object.initializeWithProperties(container, fieldDefinition, props, adornmentProps, fieldProps, logicalFont, color, logicalFamName);
		return object;
	}

	/**
	 * Create a field object.
	 * @param section Section to contain this object.
	 * @param props Properties for the object (can be <code>null</code> here, but should not be <code>null</code> in more fully-formed objects)
	 * @param adornmentProperties Adornment properties (can be <code>null</code> here, but should not be <code>null</code> in more fully-formed objects)
	 */
	private FieldObject(IReportObjectContainer section, ReportObjectProperties props, AdornmentProperties adornmentProperties)
	{
		super(section, props, adornmentProperties);
		fontColourProperties = new FontColourProperties(section.getReportDefinition().getFontManager(), true);
	}

	@Override
	public void unregisterName() {
		// The definition is cleared first so the listener registration is dropped while the
		// property objects still exist.
		setFieldDefinition(null);
		fontColourProperties = null;
		fieldProperties = null;
		unresolvedBlock = null;
		super.unregisterName();
	}

	/**
	 * Initialize a field object given a field definition
	 * @param container
	 * 	object parent.
	 * @param fieldDefinition
	 * 	definition associated with the field object.
	 * @param logicalFont
	 * 	The font of the field object.
	 * @param color
	 * 	The color of the field object.
	 */
	private void initialize(IReportObjectContainer container,
			FieldDefinition fieldDefinition,
			LogicalFont logicalFont,
			Color color) {
		if (fieldDefinition == null) {
			throw new NullPointerException();
		}
		setFieldDefinition(fieldDefinition);
		fieldProperties = new FieldProperties();
		fontColourProperties = new FontColourProperties(container.getReportDefinition().getFontManager(), logicalFont, color);

		// Group name fields take the system field properties.
		if (definition.isGroupNameField()) {

			ValueType displayValueType = definition.getValueType();
			fieldProperties = SystemFieldProperties.forExport(getDefinition().getLocale(), displayValueType, fieldProperties);

			// A fixed currency symbol is switched to floating.
			NumericFieldProperties numericProps = fieldProperties.getNumericProperties();
			NumericFieldProperties totalProps = fieldProperties.getCurrencyFieldProperties();

			if (numericProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
				numericProps.setCurrencySymbolType(CurrencySymbolType.floating);
			}
			if (totalProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
				totalProps.setCurrencySymbolType(CurrencySymbolType.floating);
			}
		}
		applyDefinition(definition);
		attachProperties();
		// getName is called only for its side effect of giving the object a name.
		if (container instanceof Section) {
			// Make sure the object has a name.
			getName();
		}
	}

	/**
	 * Initialize a field object given a field definition, its properties and
	 * an optional name for the object.
	 */
	private void initializeWithProperties(IReportObjectContainer container,
			FieldDefinition fieldDefinition,
			ReportObjectProperties props,
			AdornmentProperties adornmentProperties,
			FieldProperties fieldProps,
			LogicalFont logicalFont,
			Color color,
			String logicalFamName)
	{
		// See assumptions in initialize() regarding order of construction
		if (fieldDefinition == null) {
			throw new NullPointerException();
		}
		setFieldDefinition(fieldDefinition);
		if (fieldProps != null) {
			// Use supplied fieldproperties
			this.fieldProperties = new FieldProperties(fieldProps);
		} else {
			this.fieldProperties = new FieldProperties();
		}
		this.fontColourProperties = new FontColourProperties(container.getReportDefinition().getFontManager(), logicalFont, color);

		// Group name fields take the system field properties.
		if (this.definition.isGroupNameField()) {

			ValueType displayValueType = definition.getValueType();
			this.fieldProperties = SystemFieldProperties.forExport(getDefinition().getLocale(), displayValueType, this.fieldProperties);

			// A fixed currency symbol is switched to floating.
			NumericFieldProperties numProps = this.fieldProperties.getNumericProperties();
			NumericFieldProperties totProps = this.fieldProperties.getCurrencyFieldProperties();

			if (numProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
				numProps.setCurrencySymbolType(CurrencySymbolType.floating);
			}
			if (totProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
				totProps.setCurrencySymbolType(CurrencySymbolType.floating);
			}
		}
		applyDefinition(definition);
		attachProperties();
		// A given name must be accepted, otherwise construction fails. With no name, an object in
		// a section still gets a default name.
		if (logicalFamName != null && logicalFamName.length() > 0) {
			if (!setName(logicalFamName)) {
				throw new IllegalStateException("Cannot set field object to name=" + logicalFamName);
			}
		} else if (container instanceof Section) {
			// Make sure the object has a name.
			getName();
		}
	}

	/**
	 * Return the default name of this object.
	 */
	@Override
	public String getDisplayName() {
		if (isVisible()) {
			// A grid field is named after its grid followed by the sanitized definition name.
			return getGridObject().getName() + getSanitizedName(definition);
		} else if (isDefaultNamed()) {
			return DEFAULT_NAME;
		} else {
			return getSanitizedName(definition);
		}
	}

	/**
	 * Generated names of field objects start from the object's default name.
	 */
	@Override
	protected String getDefaultNameBase() {
		return getDisplayName();
	}

	/**
	 * Return the enumerated kind of the report object.
	 */
	@Override
	protected int getNameStartIndex() {
		return 1;
	}

	/**
	 * Access to the field properties.
	 * @return the field properties of this object
	 */
	public FieldProperties getFieldProperties() {
		return fieldProperties;
	}

	/**
	 * Decides whether properties written for the old value type still fit the new one. Any numeric
	 * type accepts only another numeric type. Every other old type not listed here is treated as
	 * incompatible.
	 */
	private static boolean isValueTypeCompatible(ValueType oldVt, ValueType newVt)
	{
		if (oldVt.isNumeric()) {
			return newVt.isNumeric();
		}
		switch(oldVt.value()) {
		case 9:
		case 10:
			return newVt == ValueType.dateTime;

		case 11:
		case 13:
			switch (newVt.value()) {
			case 11:
			case 13:
				return true;
			default:
				return false;
			}

		case 15:
			switch (newVt.value()) {
			case 9:
			case 10:
				return true;
			default:
				return false;
			}
		}

		return false;
	}

	/**
	 * Notify function of IDependeeChangedListener.
	 *
	 * Reacts to changes of the field definition of this object.
	 * @param infoTree
	 * 	the object that has been changed.
	 * @param changeType
	 * 	the kind of change.
	 * @param value
	 * 	the old value type for value type changes.
	 */
	public void dependeeChanged(Object infoTree, ChangeType changeType, Object value) {

		// A grid field is never removed from the report when its definition is deleted. Only the
		// definition is cleared, and the method returns before the generic handling below.
		if(isVisible() && infoTree == getFieldDefinition()
				&& changeType == ChangeType.toBeDeleted) {
			// fields inside of a grid are not removed from the report context,
			// only their field definition is cleared
			setFieldDefinition(null);
			return;
		}

		// Only changes to this object's own definition matter. Changes to other dependees are
		// ignored.
		if(infoTree == definition)  {
			// Cached text depends on the definition, so it is dropped before any kind of change is
			// handled.
			setCachedName("");
			switch(changeType) {
			case toBeDeleted:

				// The definition is detached first so that this object stops being a listener on
				// it before it leaves the report context.
				setFieldDefinition(null);

				ReportDefinitionModel context = getDefinition();
				if (context == null) {
					// With no report context there is nothing to remove this object from.
					return;
				}
				// The heading is found by this object's name, so it has to be looked up before
				// this object is removed.
				FieldHeadingObject ho = context.findHeadingObject(getName());
				if (ho != null) {
					context.removeReportObject(ho);
				}
				context.removeReportObject(this);
				break;

			case changeValueType:

				// when value type changes, if object is property holder,
				// must change system properties
				if (!definition.isValueTypeFixed()) {
					// The stored properties are kept when the old and new value types are
					// compatible, for example numeric to numeric, so user formatting survives a
					// switch between two numeric types.
					boolean b = isValueTypeCompatible((ValueType)value, definition.getValueType());
					FieldProperties fieldProperties = getFieldProperties();
					// the properties are updated if the value types are not compatible
					if(!b) {
						// Incompatible types get the system properties for the new value type,
						// built on the current ones, and these are then stored as a copy through
						// setFieldProperties.
						fieldProperties = (SystemFieldProperties.forExport(getDefinition().getLocale(), definition.getValueType(), fieldProperties));
						setFieldProperties(fieldProperties);
					}
				}

				// A fixed currency symbol is switched to floating.
				if (definition.isGroupNameField()) {
					NumericFieldProperties numericProps = fieldProperties.getNumericProperties();
					NumericFieldProperties totalProps = fieldProperties.getCurrencyFieldProperties();

					if (numericProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
						numericProps.setCurrencySymbolType(CurrencySymbolType.floating);
					}
					if (totalProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
						totalProps.setCurrencySymbolType(CurrencySymbolType.floating);
					}
				}

			// changeValueType has no break and falls through to here, so after a value type change
			// the definition is always re-applied to every property set, as for data size and
			// parameter option changes.
			case changeDataSize:
			case changeParameterOptions:
				// re-apply to properties, in case they care
				applyDefinition(definition);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Whether the object counts as empty when its value is empty (SectionFormatter's blank-section
	 * test): its field definition is resolved and no display-string formula gives the empty value
	 * a text (as the 002 copy's test: valid field definition and a null display string).
	 */
	public boolean suppressIfEmpty() {
		return isDefinitionResolved()
			&& FormulaFieldDefinition.isNullOrNoCode(getObjectProperties().getDisplayStringFormula());
	}

	/**
	 * @return 'true' if the content for this object has been loaded successfully
	 */
	public boolean isDefinitionResolved() {
		return definitionResolved;
	}

	/** @return 'true' if the content of this object is text */
	@Override
	public boolean isTextual() {
		// Grid fields are never treated as text.
		if (isVisible()) {
			return false;
		}
		ValueType vt = getFieldDefinition().getValueType();
		return vt == ValueType.memo || vt == ValueType.string;
	}

	@Override
	public void setSize(TwipSize value) {

		// In a grid the bounds are managed by the grid, so the size is applied there and the
		// top-left corner is kept.
		if (isVisible()) {
			TwipRect nb = new TwipRect(getPosition(), value);
			GridObject grid = getGridObject();
			assert grid != null;
			grid.placeObject(this, nb);
		} else
			super.setSize(value);
	}

	/**
	 * See {@link com.dranetor.reports.reportdefinition.ReportObject#isSizeFixed()}.
	 */
	@Override
	public boolean isSizeFixed() {
		// A fixed-size grid fixes the size of its fields.
		if (isVisible() && getGridObject().isSizeFixed()) {
			return true;
		}
		return super.isSizeFixed();
	}

	/** @return 'true' if this is a page number field. */
	public static boolean isPageNumberField(FieldObject fieldObject) {
		// The cast below relies on isSpecialField meaning the definition is a
		// SpecialVarFieldDefinition.
		FieldDefinition fieldDefinition = fieldObject.getFieldDefinition();
		// If the field definition is not a special field definition, we are done!
		if (!fieldDefinition.isSpecialVarField()) {
			return false;
		}
		SpecialVarFieldDefinition specialFieldDefinition =
			(SpecialVarFieldDefinition)fieldDefinition;

		// Check for a page number field..
		return specialFieldDefinition.getSpecialVarFieldType() == SpecialVarFieldType.hPageNumber;
	}

	@Override
	void setSection(Section newSection) {
		// Moving to the current section does nothing, which also avoids a needless search for a
		// summary.
		if (newSection == getSection()) {
			return;
		}
		super.setSection(newSection);

		// A summary with a secondary field is tied to its area, so moving it to another section
		// swaps in the matching summary definition for the new area pair. The same definition
		// found again is left as it is.
		if (definition instanceof SummaryFieldDefinition) {
			SummaryFieldDefinition summary = (SummaryFieldDefinition) definition;
			if (summary.getSecondField() != null) {
				// look up the matching summary definition for the new section
				SummaryFieldDefinition area_definition = getDefinition().getFieldManager().addSummaryField(
						summary.cloneForAreaPair(newSection.getAreaPair()));
				if (area_definition != summary) {
					setFieldDefinition(area_definition);
				}
			}
		}
	}

	public int getIndex() {
		return -1;
	}

	public FieldDefinition getFieldDefinition() {
		return definition;
	}

	public void setFieldDefinition(FieldDefinition definition) {
		// FieldDefinition.resolve takes the old definition, the new one and this listener, so the
		// listener registration moves along with the definition. Passing null detaches the object.
		this.definition =  FieldDefinition.swapDependee(this.definition, definition, this);
		this.setCachedName("");
		// A null definition is allowed, as in dispose, and then no property set is updated.
		if (this.definition != null) {
			applyDefinition(this.definition);
		}
	}

	/**
	 * Set the ReportObjectProperties for this object.
	 * @param newObj
	 * 	the properties to set.
	 */
	@Override
	void setObjectProperties(ReportObjectProperties newObj) {
		super.setObjectProperties(newObj);
		properties.setFieldDefinitionBeingFormatted(definition);
		properties.setReportObjectBeingFormatted(this);
	}

	/**
	 * Set the AdornmentProperties for this object.
	 * @param newObj
	 * 	the properties to set.
	 */
	@Override
	void setAdornmentProperties(AdornmentProperties newObj) {
		super.setAdornmentProperties(newObj);
		adornmentProperties.setFieldDefinitionBeingFormatted(definition);
		adornmentProperties.setReportObjectBeingFormatted(this);
	}

	/** @return the object FontColourProperties. */
	@Override
	public FontColourProperties getFontColourProperties() {
		return fontColourProperties;
	}

	/**
	 * Set the FontColourProperties for this object.
	 * @param newObj
	 * 	the FontColourProperties to set.
	 */
	public void setFontColourProperties(FontColourProperties newObj) {
		fontColourProperties = newObj;
		fontColourProperties.setFieldDefinitionBeingFormatted(definition);
		fontColourProperties.setReportObjectBeingFormatted(this);
	}

	@Override
	void setFontColour(FontColourProperties fontColour) {
		setFontColourProperties(fontColour);
	}

	/**
	 * Return the default size of the object.
	 * @return the default size of the object.
	 */
	@Override
	TwipSize getDefaultSize() {
		return computeDefaultSize(getDefinition());
	}

	/**
	 * Return the default size of the object.
	 * @param c [in] Context in which to use.
	 * @return the default size of the object.
	 */
	static TwipSize computeDefaultSize(ReportDefinitionModel c) {
		return c.getFormatter(1).measureText("DefaultString");
	}

	/**
	 * Set the FieldProperties for this object.
	 * @param newObj
	 * 	the properties to set.
	 */
	public void setFieldProperties(FieldProperties newObj) {
		// A copy is stored, so later changes to the argument do not reach this object.
		fieldProperties = new FieldProperties(newObj);
		fieldProperties.setFieldDefinitionBeingFormatted(definition);
		fieldProperties.setReportObjectBeingFormatted(this);
		// Pass the properties on to a group name definition
		if (definition instanceof GroupNameFieldDefinition) {
			GroupNameFieldDefinition gnd =
				(GroupNameFieldDefinition)definition;
			gnd.setFieldProperties(fieldProperties);
		}
	}

	@Override
	public void collectDependencies( Set<FieldDefinition> to, DependencyFieldSetOptions options ) {
		super.collectDependencies(to, options);
		// Collect dependencies from all field properties
		fontColourProperties.collectDependencyFields(to, options);
		if (fieldProperties != null ) {
			fieldProperties.collectDependencyFields(to, options);
		}
		FieldDefinition.buildDependencySet(definition, to, options);
	}


	@Override
	public void saveToArchive(IOutputArchive ar) throws SaveLoadException, ArchiveException, NotImplementedException {
		saveWithDefinitionFlag(ar, true);
	}

	/**
	 * saveFieldDefinition set to false leaves out the definition. The loader then keeps the
	 * current one.
	 */
	public void saveWithDefinitionFlag(IOutputArchive ar, boolean saveFieldDefinition ) throws SaveLoadException, ArchiveException, NotImplementedException {
		super.saveToArchive(ar);
		ar.storeBoolean(saveFieldDefinition);
		if (saveFieldDefinition) {
			definition.saveTo(ar);
		}
		fontColourProperties.saveToArchive(ar);
		fieldProperties.saveToArchive(ar);
	}

	@Override
	void loadFrom(IInputArchive ar, IReportObjectContainer parent) throws ArchiveException, SaveLoadException {
		super.loadFrom(ar, parent);
		// Get specified definition instance from archive (if present)
		FieldDefinition definition = null;
		Section s = getSection();
		ReportDefinitionModel context= getDefinition();
		IFieldManager fieldManager = context.getFieldManager();

		// When the archive holds no definition, the one this object already has is kept.
		if (ar.loadBoolean()) {
			definition = fieldManager.loadSectionFieldDefinition(ar, s);
		} else {
			definition = getFieldDefinition();
		}
		try {
			setFieldDefinition(definition);
			fontColourProperties = new FontColourProperties( context.getFontManager() );
			fontColourProperties.loadFromArchive(ar, fieldManager);
			fieldProperties = new FieldProperties();
			fieldProperties.loadFromArchive(ar, fieldManager);

			// set the element and field properties as listeners
			attachProperties();

			// set the field definition on the property sets
			applyDefinition(this.definition);
		} catch (CrystalException e) {
			// Any failure while applying the loaded state is reported as an archive exception that
			// wraps the cause.
			throw new ArchiveException("JRC00001136", "",e);
		}
	}

	/**
	 * see {@link ReportObject#saveTslv(ITslvOutputRecordArchive, ReportDefinitionModel)}.
	 */
	@Override
	void saveTslv(ITslvOutputRecordArchive ar, ReportDefinitionModel roc)
			throws SaveLoadException, ArchiveException {
		// In a grid the field records are wrapped in an extra record. Its end must come before the
		// properties are written.
		if (isVisible()) {
			ar.startRecord(8503, 3072, 4);
		}
		saveRecords(ar, roc);
		if (isVisible()) {
			ar.endRecord();
		}
		saveReferences(ar, roc);
		// The closing record differs between grid and section, and the loaders expect the same
		// one: loadInGrid and loadInSection.
		if (!isVisible()) {
			ar.startRecord(8502, 3072, 0);
		} else {
			ar.startRecord(8504, 3072, 0);
		}
		ar.endRecord();
	}

	static FieldObject loadFromTslv(ITslvInputRecordArchive ar, ReportDefinitionModel roc, IReportObjectContainer parent)
	throws SaveLoadException, ArchiveException {
		FieldObject fa = new FieldObject(parent, null, null);
		if (parent instanceof Section) {
			fa.loadInSection(ar, roc, (Section) parent);
		} else if (parent instanceof GridObject) {
			fa.loadInGrid(ar, roc, (GridObject) parent);
		} else {
			// Any other container is a programming error. With assertions off an empty object is
			// returned.
			assert false;
		}
		return fa;
	}

	void loadInGrid(ITslvInputRecordArchive ar, ReportDefinitionModel roc, GridObject grid)
	throws SaveLoadException, ArchiveException {
		// The assertion catches a misuse in debug runs. Without assertions the body is skipped
		// when the object is not in a grid.
		assert isVisible();
		if (isVisible()) {
			// Records are nested: the grid record wraps the field record, so two records are
			// opened here and two are skipped below, innermost first.
			ar.loadNextRecord(8503, 3072, 8001);
			ar.loadNextRecord(8501, 3072, 8001);
			super.loadTslv(ar, roc);
			loadDefinitionReference(ar, roc);
			ar.skipRestOfRecord();
			ar.skipRestOfRecord();
			// Need to load the properties. This is the same for fields as for text objects and NAO.
			loadTslvWithSection(ar, roc, grid.getSection());

			assert properties != null;
			// Fields inside a grid are always loaded with expand turned off.
			properties.setExpand(false);
			ar.loadNextRecord(8504, 3072, 8001);
			ar.skipRestOfRecord();
			afterLoad();
		}
	}

	void loadInSection(ITslvInputRecordArchive ar, ReportDefinitionModel roc, Section section)
	throws SaveLoadException, ArchiveException {
		super.loadTslv(ar, roc);
		loadDefinitionReference(ar, roc);
		ar.skipRestOfRecord();
		loadTslvWithSection(ar, roc, section);

		ar.loadNextRecord(8502,
				3072,
				8001);
		ar.skipRestOfRecord();
	}

	void saveRecords(ITslvOutputRecordArchive ar, ReportDefinitionModel roc)
	throws SaveLoadException, ArchiveException {
		ar.startRecord(8501, 3072, 2);
		super.saveTslv(ar, roc);

		int definitionId;
		boolean registered;
		int aggregationKind;
		FieldManagerBase registry = (FieldManagerBase) roc.getFieldManager();

		// A definition that never resolved on load is written back with the id, type and raw bytes
		// read earlier, so an unknown reference survives a load and save round trip unchanged.
		if (definitionResolved && null != definition) {
			definitionId = registry.getDefinitionId(definition);
			registered = registry.isRegistered(definition);
			aggregationKind	= definition.getFieldDefinitionType().getCode();
		} else {
			definitionId = unresolvedId;
			registered = true;
			aggregationKind	= unresolvedType;
		}
		// The order here has to match loadDefinitionReference: definition, registered flag, 16-bit
		// unsigned id, aggregation kind, then the optional raw block.
		registry.saveFieldDefinition(definition, ar);
		ar.storeBoolean(registered);
		ar.storeInt16u(definitionId);
		ar.storeEnum(aggregationKind);
		// The raw block is written only for an unresolved reference that had bytes left in its
		// record.
		if (!definitionResolved) {
			if (unresolvedBlockSize > 0) {
				ar.storeBlock(unresolvedBlock);
			}
		}
		ar.endRecord();
	}

	/**
	 * See {@link ReportObject#saveReferences(ITslvOutputRecordArchive, ReportDefinitionModel)}.
	 */
	@Override
	void saveReferences(ITslvOutputRecordArchive ar, ReportDefinitionModel roc)
			throws SaveLoadException, ArchiveException {
		super.saveReferences(ar, roc);
		fontColourProperties.saveRecords(ar, roc);
		fieldProperties.writeRecords(ar, roc);
	}

	/**
	 * Loads the definition reference of this field and tries to resolve it.
	 * If that is not possible, the reference is kept as unresolved.
	 * @param ar tslv record archive
	 * @param roc report context
	 */
	void loadDefinitionReference(ITslvInputRecordArchive ar, ReportDefinitionModel roc)
	throws SaveLoadException, ArchiveException {
		FieldManagerBase registry = (FieldManagerBase) roc.getFieldManager();

		// The definition read here is applied at once, so the object has a definition even if the
		// optional reference that follows is missing or cannot be found.
		FieldDefinition dummy = registry.loadFieldDefinition(ar);
		setFieldDefinition(dummy);
		// Older records can end after the definition, so the reference fields are read only when
		// bytes remain in the record.
		if (ar.getNBytesLeftInRecord() > 0) {
			boolean registered = ar.loadBoolean();
			int id = ar.loadInt16u();
			int aggregationKind = ar.loadEnum();

			if (registered) {
				FieldDefinition fd = null;
				// An out of range id is treated as not found and does not stop the load.
				try {
					fd = registry.findDefinition(FieldDefinitionType.fromCode(aggregationKind), id);
				} catch (IndexOutOfBoundsException e) {
					// ignored
				}
				if (null != fd) {
					setFieldDefinition(fd);
				} else {
					// An unresolved reference keeps its type, id and the rest of the record bytes
					// so that saveRecords can write them back as they were.
					definitionResolved = false;
					unresolvedType = aggregationKind;
					unresolvedId = id;
					unresolvedBlockSize = ar.getNBytesLeftInRecord();
					if (unresolvedBlockSize > 0) {
						unresolvedBlock = ar.loadBlock(unresolvedBlockSize);
					}
				}
			}
		}
	}

	@Override
	void loadTslvWithSection(ITslvInputRecordArchive ar, ReportDefinitionModel roc, Section section)
		throws SaveLoadException, ArchiveException {

		super.loadTslvWithSection(ar, roc, section);
		fontColourProperties = FontColourProperties.readProperties(ar, roc);

		// The properties are read only once, into an object that does not have any yet.
		assert(fieldProperties == null);

		// Group name fields read their properties with an unknown value type.
		if (definition.isGroupNameField()) {
			fieldProperties = FieldProperties.fromRecords(ar, roc, ValueType.unknown);
		} else {
			fieldProperties = FieldProperties.fromRecords(ar, roc, definition.getValueType());
		}

		// System default properties are replaced by the system field properties
		if (fieldProperties.getSystemDefaultFormatting()) {
			if (definition.isGroupNameField()) {
				fieldProperties = (SystemFieldProperties.forImport(getDefinition().getLocale(), definition.getEffectiveType(), fieldProperties));
			}
			else {
				fieldProperties = (SystemFieldProperties.forExport(getDefinition().getLocale(), definition.getEffectiveType(), fieldProperties));
			}
		}

		// If we have a group name field and custom properties, apply them.
		if (definition instanceof GroupNameFieldDefinition && !fieldProperties.getSystemDefaultFormatting()) {
			GroupNameFieldDefinition groupNameDef = (GroupNameFieldDefinition) definition;
			// only apply the field properties for non-system groups.
			if (!groupNameDef.isSystemGroup()) {
				groupNameDef.setFieldProperties(fieldProperties);
			}
			fieldProperties = groupNameDef.getFieldProperties();
		}
		// Property sets read from the archive do not know the definition yet, so it is applied to
		// all of them before they are attached.
		applyDefinition(definition);

		// set this object as the parent object for the element, elementProperties,
		// and fieldproperties
		attachProperties();

	}

	/**
	 * Updates the system properties of a group name field.
	 */
	@Override
	void updateSystemProperties() {
		super.updateSystemProperties();

		// Only group name fields still on system defaults are refreshed. A system group keeps the
		// group name properties of its definition.
		if (definition.isGroupNameField() && fieldProperties.getSystemDefaultFormatting()) {
			GroupNameFieldDefinition groupNameDef = (GroupNameFieldDefinition) definition;
			if (!groupNameDef.isSystemGroup()) {
				ValueType displayValueType = definition.getValueType();
				fieldProperties = SystemFieldProperties.forExport(getDefinition().getLocale(), displayValueType, fieldProperties);

				// A fixed currency symbol is switched to floating.
				if (displayValueType.isNumber()) {
					NumericFieldProperties totalProps = fieldProperties.getCurrencyFieldProperties();
					if(totalProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
						totalProps.setCurrencySymbolType(CurrencySymbolType.floating);
					}
				} else if (displayValueType == ValueType.currency) {
					NumericFieldProperties numericProps = fieldProperties.getNumericProperties();
					if(numericProps.getCurrencySymbolType() == CurrencySymbolType.fixed) {
						numericProps.setCurrencySymbolType(CurrencySymbolType.floating);
					}
				}
				groupNameDef.setFieldProperties(fieldProperties);
			} else {
				fieldProperties = groupNameDef.getFieldProperties();
			}
		}
	}

	/**
	 * field type codes
	 */
	final static int FIELD_ID_CODE_NORMAL = 0x0;
	final static int FIELD_ID_CODE_PARAMETER = 0x1;
	final static int FIELD_ID_CODE_FORMULA = 0x5;
	final static int FIELD_ID_CODE_SUMMARY = 0x6;
	final static int FIELD_ID_CODE_SPECIAL = 0x7;
	final static int FIELD_ID_CODE_GROUP_NAME = 0x8;
	final static int FIELD_ID_CODE_RUNNING_TOTAL = 0x9;

	/**
	 * Checks run in this order, so a definition that reports more than one kind gets the first one
	 * that matches.
	 */
	public int getFieldTypeCode(FieldDefinition fieldDefinition) {
		if (fieldDefinition.isParameterField()) {
			return FIELD_ID_CODE_PARAMETER;
		} else if (fieldDefinition.isFormulaField()) {
			return FIELD_ID_CODE_FORMULA;
		} else if (fieldDefinition.isSummary()) {
			return FIELD_ID_CODE_SUMMARY;
		} else if (fieldDefinition.isSpecialVarField()) {
			return FIELD_ID_CODE_SPECIAL;
		} else if (fieldDefinition.isGroupNameField()) {
			return FIELD_ID_CODE_GROUP_NAME;
		} else if (fieldDefinition.isRunningTotalField()) {
			return FIELD_ID_CODE_RUNNING_TOTAL;
		} else {
			return FIELD_ID_CODE_NORMAL;
		}
	}

	/**
	 * The type code sits in the low bits. Bit 0x10 marks a constant and 0x20 marks print time, so
	 * a constant formula gives 0x5 | 0x10 = 0x15.
	 */
	public int getFieldFlags(FieldDefinition fieldDefinition) {
		int code = getFieldTypeCode(fieldDefinition);

		if (fieldDefinition.isConstant()) {
			code |= 0x10;
		}
		if (fieldDefinition.isEvaluatedWhilePrintingRecords()) {
			code |= 0x20;
		}
		return code;
	}


	/**
	 * @return true if this field needs to be evaluated
	 */
	@Override
	public boolean isAlwaysEvaluated() {
		// Grid fields are always evaluated. Other fields are evaluated only when their definition
		// requires it.
		if (isVisible()) {
			return true;
		} else {
			return definition != null
			&& definition.requiresEvaluation();
		}
	}

	/**
	 * See {@link com.dranetor.reports.reportdefinition.ReportObject#hasFormulas()}.
	 */
	@Override
	public boolean hasFormulas() {
		return super.hasFormulas()
		|| fontColourProperties.hasFormulaFields()
		|| (fieldProperties != null && fieldProperties.hasFormulaFields())
		|| (definition != null && definition.isFormatFormulaField());
	}

	/**
	 * See {@link com.dranetor.reports.reportdefinition.ReportObject#getObjectName()}.
	 */
	@Override
	public String getObjectName() {
		String nm = super.getObjectName();
		if (nm != null && nm.length() > 0) {
			return nm;
		}
		return "";
	}


	/**
	 * Whether this field needs to print its summary result.
	 * @param isRecalcContext
	 * @return true if it needs to print, else false.
	 */
	boolean shouldPrintSummary(boolean isRecalcContext) {
		if (definition == null
				|| !definition.isSummary()) {
			return false;
		}

		// In a recalculation context the summary is never printed.
		if (isRecalcContext) {
			return false;
		}

		// only for non-strings
		if (definition.getEffectiveType() == ValueType.string) {
			return false;
		}

		// Only non-string summaries in a new section print their result.
		Section owningSection = getSection();
		if (owningSection != null && owningSection.isNewSection()) {
			return true;
		}
		return false;
	}

	void applyDefinition(FieldDefinition fieldDefinition) {
		if (fontColourProperties != null) {
			fontColourProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
		}
		if (fieldProperties != null) {
			fieldProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
		}
		if (properties != null) {
			properties.setFieldDefinitionBeingFormatted(fieldDefinition);
		}
		if (adornmentProperties != null) {
			adornmentProperties.setFieldDefinitionBeingFormatted(fieldDefinition);
		}
	}

	/**
	 * Set this object as the owner of all its properties.
	 */
	void attachProperties() {
		// set the element and field properties as listeners
		if (fontColourProperties != null) {
			fontColourProperties.setReportObjectBeingFormatted(this);
		}
		if (fieldProperties != null) {
			fieldProperties.setReportObjectBeingFormatted(this);
		}
		if (properties != null) {
			properties.setReportObjectBeingFormatted(this);
		}
		if (adornmentProperties != null) {
			adornmentProperties.setReportObjectBeingFormatted(this);
		}
	}

	/**
	 * Default name for fields.
	 */
	final static String DEFAULT_NAME = "Field";

	/**
	 * Return the default internal name for the given definition.
	 * @return the default internal name for the given definition.
	 */
	static String getSanitizedName(FieldDefinition definition) {
		if (definition != null) {
			String str = "";
			if (definition.isGroupNameField()) {
				str = ((GroupNameFieldDefinition) definition).getPlainName();
			} else if (definition instanceof SummaryFieldDefinition) {
				str = ((SummaryFieldDefinition) definition).getSummaryName(false);
			} else {
				str = definition.getFormulaName();
			}
			char[] arr = str.toCharArray();
			// skip everything before the first letter
			int i = 0;
			for (; i < arr.length; i++) {
				if (Character.isLetter(arr[i])) {
					break;
				}
			}
			StringBuilder family = new StringBuilder();
			if (i < arr.length) {
				// Append the rest of the letters and digits and return the result.
				for (;i < arr.length; i++) {
					if (Character.isLetterOrDigit(arr[i])) {
						family.append(arr[i]);
					}
				}
				return family.toString();
			}
		}
		return DEFAULT_NAME;
	}

	/**
	 * Contains all the display rules and display value rules that apply to the field that are not the default.
	 */
	private FieldProperties fieldProperties = null;

	/**
	 * Contains all the display rules and display value rules that apply to the font and color of the object.
	 */
	private FontColourProperties fontColourProperties = null;

	/**
	 * Cached computation for special formatting.
	 */
	private Boolean cachedSpecialFormat;

	/**
	 * Field definition for the field. The field definition can be null.
	 */
	private FieldDefinition definition = null;

	/**
	 * If the field could be resolved then set to 'true'
	 */
	private boolean definitionResolved = true;
	private int unresolvedType = 0;
	private int unresolvedId = 0;
	private int unresolvedBlockSize = 0;
	private byte[] unresolvedBlock = null;

	/**
	 * The result is cached until resetCache clears it, so any change to properties must go through
	 * resetCache to be seen.
	 */
	public boolean needsSpecialFormat() {
        // compute only once, until the cache is reset
        if (cachedSpecialFormat != null) {
            return cachedSpecialFormat.booleanValue();
        }
		cachedSpecialFormat = computeSpecialFormat();
        return cachedSpecialFormat.booleanValue();
    }

	/**
	 * @return if the text needs special formatting
	 */
	private boolean computeSpecialFormat() {

		StringFieldProperties sfp = getFieldProperties().getStringProperties();
		DateFieldProperties dateFieldProperties = getFieldProperties().getDateProperties();
		ReportObjectProperties ropProperties = getObjectProperties();

        // An object that is always suppressed, with no suppress formula, never needs special
        // formatting.
        if (ropProperties.isSuppressed()
                && FormulaFieldDefinition.isNullOrNoCode(ropProperties.getSuppressFormula())) {
			return false;
		}

		// Any setting that is not the default, such as rotation, spacing, indents, line spacing
		// other than single multiple, text interpretation, reading order or full-width day
		// enclosures, forces special formatting.
		if (hasHyperlink()
			|| ropProperties.getRotation() != 0
			|| sfp.getCharacterSpacing() != 0
			|| sfp.getLeftIndent() != 0
			|| sfp.getRightIndent() != 0
			|| sfp.getFirstLineIndent() != 0
			|| sfp.getLineSpacingType() != (LineSpacingType.multiple)
			|| sfp.getLineSpacing() != Paragraph.doubleToFixed(1.0)
			|| !FormulaFieldDefinition.isNullOrNoCode(sfp.getTextInterpretationFormula())
			|| sfp.getTextInterpretationType() != TextInterpretationType.uninterpreted
			|| !FormulaFieldDefinition.isNullOrNoCode(sfp.getReadingOrderFormula())
			|| sfp.getReadingOrderType() !=  ReadingOrderType.leftToRightOrder
			|| (dateFieldProperties != null && (dateFieldProperties.getDayOfWeekEnclosure() == DayOfWeekEnclosure.inFWParentheses ||
					dateFieldProperties.getDayOfWeekEnclosure() == DayOfWeekEnclosure.inFWSquareBrackets))) {
            return true;
        }
        // For strings, a text width greater than 1.5 times the point size also needs special
        // formatting. For example, at 10 pt a width above 15 qualifies.
        if (getFieldDefinition().getEffectiveType().equals(ValueType.string)) {
            final int fontSize = getFontColourProperties().getFont().getPointSize();
            return (getTextWidth() > 1.5 * fontSize);
        }
		return false;
	}

	/**
	 * @return <code>true</code> if the given string can be displayed with the specified font
	 * @param str stringfield to render
	 * @param font font
	 */
	public boolean canDisplayText(String str, FontColourProperties font) {

		// Checks on the text run only when it is not empty. Text is rejected when the font is
		// missing, cannot show every character, or the text mixes directions.
		if (str != null && str.length() > 0) {
			// the font is not available
			if (!FontFactory.isFontAvailable(font.getFontName())) {
				return false;
			}
			Font f = FontFactory.getExistingFont(font.getFontName());
			if (f == null || f.canDisplayUpTo(str) != -1) {
				return false;
			}
			if (new Bidi(str, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).isMixed()) {
				return false;
			}
		}

		// only string values
		if (getFieldDefinition().getEffectiveType() == ValueType.string) {
			return !needsSpecialFormat();
		}
		return false;

	}

	@Override
	public void resetCache() {
		super.resetCache();
		cachedSpecialFormat = null;
	}

	/**
	 * Verify if the set of dependent fields is the same as the ones on the field definition
	 * @return <code>true</code> if both set have the same dependencies.
	 */
	public boolean hasSameDependencies() {
		Set<FieldDefinition> objDeps = new HashSet<FieldDefinition>();
		DependencyFieldSetOptions options = new DependencyFieldSetOptions();
		collectDependencies(objDeps, options);

		Set<FieldDefinition> definitionDeps= new HashSet<FieldDefinition>();
		FieldDefinition.buildDependencySet(getFieldDefinition(), definitionDeps, options);

		// Equal sizes together with containsAll mean the two sets are equal.
		return objDeps.size() == definitionDeps.size() && objDeps.containsAll(definitionDeps);
	}

	/**
	 * An internal implementation method used in {@link ReportObject#getDisplayText()}.
	 * @return The formatted text.
	 */
	@Override
	String getFormattedText() {
		final ReportDefinitionModel context = this.getDefinition();
		prepareFormatting();
		return context.formatText(getFieldDefinition().getFormulaForm(), true);
	}

	/**
	 * See {@link ReportObject#getFormattedTypeName()}.
	 */
	@Override
	String getFormattedTypeName() {
		// Value types listed here use the formatted-field element, and all others use the base
		// element type.
		switch (getFieldDefinition().getEffectiveType().value()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 15:
			return "FormattedField";
		}
		return super.getFormattedTypeName();
	}

}
