/*
 * Holds the formatting options of one report field: two boolean flags kept in the inherited
 * property store, plus seven typed sub formats (numeric, currency, boolean, date, time, date-time,
 * string) held in fields. Most operations handle the inherited part through super and then visit
 * each non-null sub format in a fixed order, so the being-formatted context, dependency collection
 * and formula detection reach every sub format. At render time getCurrentFormatProperties
 * evaluates formulas and returns either this instance or a new one carrying the resolved sub
 * formats. resolveSystemFormatting can replace the whole object with system defaults chosen by
 * locale and value type. Two serial forms exist: save/load and saveRecords/readFields, and each
 * must read fields back in the exact order they were written.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.ValueType;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The two flags live in the base class's named property store, addressed by the string keys below,
 * while the sub formats are plain fields of this class, so copying, comparison and serialization
 * handle the two parts separately.
 */
public class FieldProperties extends FormatProperties
{
	// public properties
	public static final String SUPPRESS_IF_DUPLICATE = "suppressIfDuplicate";
	public static final String SYSTEM_DEFAULT_FORMATTING = "systemDefaultFormatting";

	// private properties
	private NumericFieldProperties numericFormat;
	/**
	 * Currency uses the same NumericFieldProperties type as the numeric format but is a separate
	 * instance, so the two can hold different settings.
	 */
	private NumericFieldProperties currencyFormat;
	private BooleanFieldProperties booleanFormat;
	private DateFieldProperties dateFormat;
	private TimeFieldProperties timeFormat;
	private DateTimeFieldProperties dateTimeFormat;
	private StringFieldProperties stringFormat;
	
	// property meta-data
	public static final Set<String> propertyNames = new HashSet<String>();
	/**
	 * Fills the shared name set once at class load; getPropertyNames returns this same set for
	 * every instance, so only these two keys are names this class declares.
	 */
	static
	{
		propertyNames.add( SUPPRESS_IF_DUPLICATE );
		propertyNames.add( SYSTEM_DEFAULT_FORMATTING );
	}
	
	public FieldProperties()
	{
		// Delegates with initDefaults true, so a plain new instance has suppressIfDuplicate false
		// and systemDefaultFormatting true.
		this( true );
	}
	
	/**
	 * All seven sub formats are always created here, whatever initDefaults is; only the two flags
	 * are skipped when it is false, which newInstance uses to produce an object whose flags are
	 * set later.
	 */
	public FieldProperties( boolean initDefaults )
	{
		numericFormat = new NumericFieldProperties();
		currencyFormat = new NumericFieldProperties();
		booleanFormat = new BooleanFieldProperties();
		dateFormat = new DateFieldProperties();
		timeFormat = new TimeFieldProperties();
		dateTimeFormat = new DateTimeFieldProperties();
		stringFormat = new StringFieldProperties();
		
		if ( initDefaults )
		{
			this.setSuppressIfDuplicate( false );
			this.setSystemDefaultFormatting( true );
		}
	}
	
	/**
	 * Flags go through the setters into the base store; each sub format argument that is null is
	 * replaced by a new default instance, so every sub format field ends up non-null. Non-null
	 * arguments are stored by reference, so later changes to them show through this object.
	 */
	public FieldProperties(
		   boolean bSuppressIfDuplicate
		 , boolean bSystemDefaultFormat
		 , NumericFieldProperties numericFormat
		 , NumericFieldProperties currencyFormat
		 , BooleanFieldProperties booleanFormat
		 , DateFieldProperties dateFormat
		 , TimeFieldProperties timeFormat
		 , DateTimeFieldProperties dateTimeFormat
		 , StringFieldProperties stringFormat
	)
	{
		this.setSuppressIfDuplicate( bSuppressIfDuplicate );
		this.setSystemDefaultFormatting( bSystemDefaultFormat );
		if ( numericFormat != null )
			this.numericFormat = numericFormat;
		else
			this.numericFormat = new NumericFieldProperties();
		if ( currencyFormat != null )
			this.currencyFormat = currencyFormat;
		else
			this.currencyFormat = new NumericFieldProperties();
		if ( booleanFormat != null )
			this.booleanFormat = booleanFormat;
		else
			this.booleanFormat = new BooleanFieldProperties();
		if ( dateFormat != null )
			this.dateFormat = dateFormat;
		else
			this.dateFormat = new DateFieldProperties();
		if ( timeFormat != null )
			this.timeFormat = timeFormat;
		else
			this.timeFormat = new TimeFieldProperties();
		if ( dateTimeFormat != null )
			this.dateTimeFormat = dateTimeFormat;
		else
			this.dateTimeFormat = new DateTimeFieldProperties();
		if ( stringFormat != null )
			this.stringFormat = stringFormat;
		else
			this.stringFormat = new StringFieldProperties();
	}
	
	/**
	 * Public copy constructor is always deep: it passes true so every sub format is rebuilt
	 * through its own copy constructor and the copy shares no sub format object with the source.
	 */
	public FieldProperties( FieldProperties another )
	{
		this( another, true );
	}
	
	/**
	 * Takes over the sub properties of another field properties object (except the string format).
	 */
	public void copySubPropertiesFrom( FieldProperties another )
	{
		// Only references are taken here, so this object and another share the same six sub format
		// instances afterwards; the string format is left as it was.
		this.numericFormat = another.getNumericFormat();
		this.currencyFormat = another.getCurrencyFormat();
		this.booleanFormat = another.getBooleanFormat();
		this.dateFormat = another.getDateFormat();
		this.timeFormat = another.getTimeFormat();
		this.dateTimeFormat = another.getDateTimeFormat();
	}
	
	/**
	 * copyFrom takes the base-class properties first; the flag then decides between new copies of
	 * each sub format (deep) and shared references (shallow). The shallow form is used by
	 * getCurrentFormatProperties, which overwrites the sub format fields right after construction.
	 */
	private FieldProperties( FieldProperties another, boolean isDeepCopy )
	{
		this.copyFrom( another );
		if ( isDeepCopy )
		{
			this.numericFormat = new NumericFieldProperties( another.numericFormat );
			this.currencyFormat = new NumericFieldProperties( another.currencyFormat );
			this.booleanFormat = new BooleanFieldProperties( another.booleanFormat );
			this.dateFormat = new DateFieldProperties( another.dateFormat );
			this.timeFormat = new TimeFieldProperties( another.timeFormat );
			this.dateTimeFormat = new DateTimeFieldProperties( another.dateTimeFormat );
			this.stringFormat = new StringFieldProperties( another.stringFormat );
		}
		else
		{
			this.numericFormat = another.numericFormat;
			this.currencyFormat = another.currencyFormat;
			this.booleanFormat = another.booleanFormat;
			this.dateFormat = another.dateFormat;
			this.timeFormat = another.timeFormat;
			this.dateTimeFormat = another.dateTimeFormat;
			this.stringFormat = another.stringFormat;
		}
	}
	
	@Override
	final Set<String> getPropertyNames()
	{
		return propertyNames;
	}
	
	@Override
	public FormatPropertyType getPropertyValueType( String propertyName )
	{
		// Both known names are typed BOOLEAN; any other name, including one from a subclass or a
		// misspelling, gets UNKNOWN. A null name throws NullPointerException from equals.
		if ( propertyName.equals( SUPPRESS_IF_DUPLICATE )
			|| propertyName.equals( SYSTEM_DEFAULT_FORMATTING )
		)
		{
			return FormatPropertyType.BOOLEAN;
		}
		return FormatPropertyType.UNKNOWN;
	}
	
	public boolean isSuppressIfDuplicate()
	{
		return this.getBooleanValue( SUPPRESS_IF_DUPLICATE );
	}
	/**
	 * Package-private, so outside this package the flag only changes through the constructors,
	 * load or readFields.
	 */
	void setSuppressIfDuplicate( boolean bNewSuppressIfDuplicate )
	{
		this.setBooleanValue( SUPPRESS_IF_DUPLICATE, bNewSuppressIfDuplicate );
	}
	
	public boolean isSystemDefaultFormatting()
	{
		return this.getBooleanValue( SYSTEM_DEFAULT_FORMATTING );
	}
	void setSystemDefaultFormatting( boolean bSystemDefaultFormat )
	{
		this.setBooleanValue( SYSTEM_DEFAULT_FORMATTING, bSystemDefaultFormat );
	}
	
	/**
	 * Returns the suppress-if-duplicate formula.
	 * @return null if there is not a formula.
	 */
	public FormatFormulaFieldDefinition getSuppressIfDuplicateFormula()
	{
		return this.getFormulaFieldDefinition( SUPPRESS_IF_DUPLICATE );
	}
	
	/**
	 * The formula is stored under the same key as the flag, which is how save and saveRecords
	 * retrieve it through getSuppressIfDuplicateFormula.
	 */
	void setSuppressIfDuplicateFormula( FormatFormulaFieldDefinition newFormula )
	{
		this.setFormulaFieldDefinition( SUPPRESS_IF_DUPLICATE, newFormula );
	}
	
	public NumericFieldProperties getNumericFormat()
	{
		return numericFormat;
	}

	public NumericFieldProperties getCurrencyFormat()
	{
		return currencyFormat;
	}

	public BooleanFieldProperties getBooleanFormat()
	{
		return booleanFormat;
	}

	public DateFieldProperties getDateFormat()
	{
		return dateFormat;
	}

	public TimeFieldProperties getTimeFormat()
	{
		return timeFormat;
	}

	public DateTimeFieldProperties getDateTimeFormat()
	{
		return dateTimeFormat;
	}

	public StringFieldProperties getStringFormat()
	{
		return stringFormat;
	}

	@Override
	void copyStateFrom( FormatProperties other )
	{
	}

	@Override
	public void setFieldDefinitionBeingFormatted( FieldDefinition field )
	{
		// The base part is updated first, then each non-null sub format gets the same field, so
		// formulas inside sub formats see the same field as the outer properties.
		super.setFieldDefinitionBeingFormatted( field );
		if ( null != this.numericFormat )
			this.numericFormat.setFieldDefinitionBeingFormatted( field );
		if ( null != this.currencyFormat )
			this.currencyFormat.setFieldDefinitionBeingFormatted( field );
		if ( null != this.booleanFormat )
			this.booleanFormat.setFieldDefinitionBeingFormatted( field );
		if ( null != this.dateFormat )
			this.dateFormat.setFieldDefinitionBeingFormatted( field );
		if ( null != this.timeFormat )
			this.timeFormat.setFieldDefinitionBeingFormatted( field );
		if ( null != this.dateTimeFormat )
			this.dateTimeFormat.setFieldDefinitionBeingFormatted( field );
		if ( null != this.stringFormat )
			this.stringFormat.setFieldDefinitionBeingFormatted( field );
	}
	
	@Override
	void setReportObjectBeingFormatted( ReportObject reportObject )
	{
		// Same propagation as for the field definition: the report object reaches the base part
		// and every non-null sub format.
		super.setReportObjectBeingFormatted( reportObject );
		if ( null != this.numericFormat )
			this.numericFormat.setReportObjectBeingFormatted( reportObject );
		if ( null != this.currencyFormat )
			this.currencyFormat.setReportObjectBeingFormatted( reportObject );
		if ( null != this.booleanFormat )
			this.booleanFormat.setReportObjectBeingFormatted( reportObject );
		if ( null != this.dateFormat )
			this.dateFormat.setReportObjectBeingFormatted( reportObject );
		if ( null != this.timeFormat )
			this.timeFormat.setReportObjectBeingFormatted( reportObject );
		if ( null != this.dateTimeFormat )
			this.dateTimeFormat.setReportObjectBeingFormatted( reportObject );
		if ( null != this.stringFormat )
			this.stringFormat.setReportObjectBeingFormatted( reportObject );
	}
	
	/**
	 * See {@link FormatProperties#collectDependentFields(Set, DependencyFieldSetOptions)}.
	 * Also collects the dependencies of the sub properties.
	 */
	@Override
	public void collectDependencies( Set deps, DependencyFieldSetOptions options )
	{
		// All results go into the caller's deps set with the same options; the base part adds its
		// own dependencies before the sub formats are visited in field order.
		super.collectDependencies( deps, options );
		if ( null != this.numericFormat )
			this.numericFormat.collectDependencies( deps, options );
		if ( null != this.currencyFormat )
			this.currencyFormat.collectDependencies( deps, options );
		if ( null != this.booleanFormat )
			this.booleanFormat.collectDependencies( deps, options );
		if ( null != this.dateFormat )
			this.dateFormat.collectDependencies( deps, options );
		if ( null != this.timeFormat )
			this.timeFormat.collectDependencies( deps, options );
		if ( null != this.dateTimeFormat )
			this.dateTimeFormat.collectDependencies( deps, options );
		if ( null != this.stringFormat )
			this.stringFormat.collectDependencies( deps, options );
	}
	
	@Override
	public boolean hasFormulaProperties()
	{
		// True when either the base part or any sub format holds a formula;
		// getCurrentFormatProperties relies on this answer to decide whether evaluation work is
		// needed.
		return ( super.hasFormulaProperties() || this.hasSubPropertyFormulas() );
	}
	
	private boolean hasSubPropertyFormulas()
	{
		// Short-circuits on the first sub format that reports a formula; a null sub format counts
		// as having none.
		return (
			   (  this.numericFormat != null && this.numericFormat.hasFormulaProperties()  )
			|| (  this.currencyFormat != null && this.currencyFormat.hasFormulaProperties()  )
			|| (  this.booleanFormat != null && this.booleanFormat.hasFormulaProperties()  )
			|| (  this.dateFormat != null && this.dateFormat.hasFormulaProperties()  )
			|| (  this.timeFormat != null && this.timeFormat.hasFormulaProperties()  )
			|| (  this.dateTimeFormat != null && this.dateTimeFormat.hasFormulaProperties()  )
			|| (  this.stringFormat != null && this.stringFormat.hasFormulaProperties()  )
		);
	}
	
	/**
	 * If this field properties uses system default formatting it will derive the defaults from the specific field type.
	 * @param field - the field whose value type and kind select the system properties.
	 */
	FieldProperties resolveSystemFormatting( IReportDefinition rd , FieldDefinition field )
	{
		final FieldProperties returnProps;
		// With the flag off the object is returned unchanged. With it on, the result comes from
		// SystemFieldProperties, built from the report locale and the field's result value type,
		// with this object passed along.
		if ( this.isSystemDefaultFormatting() )
		{
			final Locale reportLocale = rd.getLocale();
			final boolean isGroupNameField = field instanceof GroupNameFieldDefinition;
			final ValueType fieldContentValueType = field.getResultValueType();
			final FieldProperties resolvedProps;
			// Group name fields take the getFieldPropertiesWithAll path; every other field type
			// takes getFieldProperties.
			if ( isGroupNameField )
				resolvedProps = SystemFieldProperties.getFieldPropertiesWithAll( reportLocale, fieldContentValueType, this );
			else
				resolvedProps = SystemFieldProperties.getFieldProperties( reportLocale, fieldContentValueType, this );
			returnProps = resolvedProps;
		}
		else
			returnProps = this;
		return returnProps;
	}
	
	@Override
	public FormatProperties getCurrentFormatProperties( IFetchFieldValues fieldValueFetcher ) throws FieldFetchException
	{
		final FieldProperties returnProps;
		
		// The base evaluation returns this when nothing in the base part changed; a different
		// object signals that base formulas produced new values, and that object is reused below
		// as the result.
		final FieldProperties afterFormulaEval = (FieldProperties)super.getCurrentFormatProperties( fieldValueFetcher );
		final boolean subsHaveFormulas = this.hasSubPropertyFormulas();
		// Nothing to do when the base part was unchanged and no sub format has a formula; the same
		// instance is returned, so callers must not assume they received a copy.
		if (  afterFormulaEval != this
			|| subsHaveFormulas
		)
		{
			// evaluate the formulas within sub properties if there are such
			NumericFieldProperties numericFormatv = this.numericFormat;
			NumericFieldProperties currencyFormatv = this.currencyFormat;
			BooleanFieldProperties booleanFormatv = this.booleanFormat;
			DateFieldProperties dateFormatv = this.dateFormat;
			TimeFieldProperties timeFormatv = this.timeFormat;
			DateTimeFieldProperties dateTimeFormatv = this.dateTimeFormat;
			StringFieldProperties stringFormatv = this.stringFormat;
			// Each sub format type exposes its evaluation under its own method name; all are given
			// the same fetcher, and a null sub format stays null.
			if ( subsHaveFormulas )
			{
				if ( null != numericFormatv )
					numericFormatv = numericFormatv.resolveCurrent( fieldValueFetcher );
				if ( null != currencyFormatv )
					currencyFormatv = currencyFormatv.resolveCurrent( fieldValueFetcher );
				if ( null != booleanFormatv )
					booleanFormatv = booleanFormatv.getCurrent( fieldValueFetcher );
				if ( null != dateFormatv )
					dateFormatv = dateFormatv.getCurrent( fieldValueFetcher );
				if ( null != timeFormatv )
					timeFormatv = timeFormatv.getCurrentTimeFieldProperties( fieldValueFetcher );
				if ( null != dateTimeFormatv )
					dateTimeFormatv = dateTimeFormatv.getCurrent( fieldValueFetcher );
				if ( null != stringFormatv )
					stringFormatv = stringFormatv.fetchCurrentProperties( fieldValueFetcher );
			}
			
			// apply the evaluated sub properties to the resulting properties
			if ( ( afterFormulaEval != this )
				|| ( numericFormatv != this.numericFormat )
				|| ( currencyFormatv != this.currencyFormat )
				|| (  booleanFormatv != this.booleanFormat )
				|| ( dateFormatv != this.dateFormat )
				|| ( timeFormatv != this.timeFormat )
				|| ( dateTimeFormatv != this.dateTimeFormat )
				|| ( stringFormatv != this.stringFormat )
			)
			{
				final FieldProperties newFormat;
				// Reusing the object returned by the base evaluation keeps its evaluated flags;
				// otherwise a shallow copy of this is made so the original's sub format fields are
				// never overwritten.
				if ( afterFormulaEval != this )
					newFormat = afterFormulaEval;
				else
				{
					newFormat = new FieldProperties( this, false );
					newFormat.copyFrom( this );
				}
				// All seven fields are assigned, both the replaced ones and the unchanged
				// references, so the result never keeps sub formats that belonged to the base
				// evaluation's own copy.
				newFormat.numericFormat = numericFormatv;
				newFormat.currencyFormat = currencyFormatv;
				newFormat.booleanFormat = booleanFormatv;
				newFormat.dateFormat = dateFormatv;
				newFormat.timeFormat = timeFormatv;
				newFormat.dateTimeFormat = dateTimeFormatv;
				newFormat.stringFormat = stringFormatv;
				returnProps = newFormat;
			}
			else
				returnProps = this; 
		}
		else
			returnProps = this;
		return returnProps;
	}
	
	/**
	 * Function that flattens the style properties by evaluating the formulas
	 * @param fieldValueFetcher Field value fetcher
	 * @return Current field format properties
	 */
	public FieldProperties getCurrentProperties( IFetchFieldValues fieldValueFetcher ) throws FieldFetchException
	{
		// The cast holds because getCurrentFormatProperties always returns either this or a
		// FieldProperties built above.
		return (FieldProperties)getCurrentFormatProperties( fieldValueFetcher );
	}

	@Override
	FormatProperties newInstance( boolean initDefaults )
	{
		// Lets the base class create an instance of this concrete type; with initDefaults false
		// the flags are left for the caller to fill.
		return new FieldProperties( initDefaults );
	}
	
	@Override
	void save( IOutputArchive outputArchive ) throws SaveLoadException, ArchiveException
	{
		// write the flags
		outputArchive.storeBoolean( this.isSuppressIfDuplicate() );
		// Write order is both flags, the suppress formula, then for each sub format a presence
		// boolean followed by its data when present; load reads in exactly this order, so any
		// change here must be mirrored there.
		outputArchive.storeBoolean( this.isSystemDefaultFormatting() );
		
		// now the formulas
		FormulaFieldDefinition.writeDefinition( outputArchive, this.getSuppressIfDuplicateFormula() );
		// The presence boolean lets a null sub format be written as a single false with no data
		// after it.
		final boolean hasNumericFmt = ( this.getNumericFormat() != null );
		outputArchive.storeBoolean( hasNumericFmt );
		if ( hasNumericFmt )
			this.getNumericFormat().save( outputArchive );
		final boolean hasCurrencyFmt = ( this.getCurrencyFormat() != null );
		outputArchive.storeBoolean( hasCurrencyFmt );
		if ( hasCurrencyFmt )
			this.getCurrencyFormat().save( outputArchive );
		final boolean hasBooleanFmt = ( this.getBooleanFormat() != null );
		outputArchive.storeBoolean( hasBooleanFmt );
		if ( hasBooleanFmt )
			this.getBooleanFormat().save( outputArchive );
		final boolean hasDateFmt = ( this.getDateFormat() != null );
		outputArchive.storeBoolean( hasDateFmt );
		if ( hasDateFmt )
			this.getDateFormat().save( outputArchive );
		final boolean hasTimeFmt = ( this.getTimeFormat() != null );
		outputArchive.storeBoolean( hasTimeFmt );
		if ( hasTimeFmt )
			this.getTimeFormat().save( outputArchive );
		final boolean hasDateTimeFmt = ( this.getDateTimeFormat() != null );
		outputArchive.storeBoolean( hasDateTimeFmt );
		if ( hasDateTimeFmt )
			this.getDateTimeFormat().save( outputArchive );
		final boolean hasStringFmt = ( this.getStringFormat() != null );
		outputArchive.storeBoolean( hasStringFmt );
		if ( hasStringFmt )
			this.getStringFormat().save( outputArchive );
	}

	@Override
	void load( IInputArchive inputArchive, IFieldManager fieldManager ) throws SaveLoadException, ArchiveException
	{
		// read the boolean flags.
		this.setSuppressIfDuplicate( inputArchive.loadBoolean() );
		// Reads mirror save: flag order matches, and after each presence boolean the data is read
		// into the sub format instance this object already holds, so a false leaves that instance
		// as the constructor built it.
		this.setSystemDefaultFormatting( inputArchive.loadBoolean() );
		
		// f is passed as null to readDefinition; the result is cast to
		// FormatFormulaFieldDefinition, so a stored formula of another type fails with
		// ClassCastException.
		FormatFormulaFieldDefinition f = null;
		this.setSuppressIfDuplicateFormula( (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition( inputArchive, fieldManager, f ) );
		if ( inputArchive.loadBoolean() )
			this.numericFormat.load( inputArchive, fieldManager );
		if ( inputArchive.loadBoolean() )
			this.currencyFormat.load( inputArchive, fieldManager );
		if ( inputArchive.loadBoolean() )
			this.booleanFormat.load( inputArchive, fieldManager );
		if ( inputArchive.loadBoolean() )
			this.dateFormat.load( inputArchive, fieldManager );
		if ( inputArchive.loadBoolean() )
			this.timeFormat.load( inputArchive, fieldManager );
		if ( inputArchive.loadBoolean() )
			this.dateTimeFormat.load( inputArchive, fieldManager );
		if ( inputArchive.loadBoolean() )
			this.stringFormat.load( inputArchive, fieldManager );
	}
	
	void saveRecords( ITslvOutputRecordArchive ora, ReportDefinition archiveCtx ) throws SaveLoadException, ArchiveException
	{
		// Records are nested start/end pairs: an empty opening record, an outer record holding an
		// inner flags record and the suppress formula, then one record group per sub format, then
		// an empty closing record. readFields expects the same framing.
		ora.startRecord( 0xea, 0x700, 0 );
		ora.endRecord();
		ora.startRecord( 0xf1, 0x700, 2 );
		ora.startRecord( 0xf0, 0x700, 1 );
		
		// write the flags
		ora.storeBoolean( this.isSuppressIfDuplicate() );
		ora.storeBoolean( this.isSystemDefaultFormatting() );
		ora.endRecord();
		
		// now the formulas
		final FieldDefinitionArchiver ctx = (FieldDefinitionArchiver)archiveCtx.getFieldManager();
		// The report's field manager is cast to FieldDefinitionArchiver to write the formula
		// inside the still-open outer record, which is closed only after the formula is written.
		ctx.saveFieldDefinition( this.getSuppressIfDuplicateFormula(), ora );
		ora.endRecord();
		
		// All seven sub formats are written here, in the order currency, numeric, boolean, date,
		// time, date-time, string; readFields with type code 255 reads them back in this same
		// order.
		this.getCurrencyFormat().writeTslvRecord( ora, archiveCtx );
		this.getNumericFormat().writeTslvRecord( ora, archiveCtx );
		this.getBooleanFormat().saveRecord( ora, archiveCtx );
		this.getDateFormat().writeRecord( ora, archiveCtx );
		this.getTimeFormat().writeRecord( ora, archiveCtx );
		this.getDateTimeFormat().writeRecord( ora, archiveCtx );
		this.getStringFormat().writeRecords (ora, archiveCtx );
		
		ora.startRecord( 0xeb, 0x700, 0 );
		ora.endRecord();
	}
	
	static FieldProperties read( ITslvInputRecordArchive ira, ReportDefinition archiveCtx, ValueType fieldDatatype ) throws SaveLoadException, ArchiveException
	{
		// Starts from a defaulted instance, so flags and sub formats not present in the stream
		// keep their constructor defaults.
		final FieldProperties p = new FieldProperties();
		p.readFields( ira, archiveCtx, fieldDatatype );
		return p;
	}
	
	void readFields( ITslvInputRecordArchive ira, ReportDefinition archiveCtx, ValueType fieldDatatype ) throws SaveLoadException, ArchiveException
	{
		// Opens the same record sequence saveRecords writes: the empty opening record, then the
		// outer record and its inner flags record.
		ira.startRecord( 0xea, 0x700, 0x65 );
		
		// read the flags
		ira.endRecord();
		ira.startRecord( 0xf1, 0x700, 0x65 );
		ira.startRecord( 0xf0, 0x700, 0x65 );		
		this.setSuppressIfDuplicate( ira.loadBoolean() );
		this.setSystemDefaultFormatting( ira.loadBoolean() );
		ira.endRecord();
		
		// now the formulas
		final FieldDefinitionArchiver ctx = (FieldDefinitionArchiver)archiveCtx.getFieldManager();
		// Like load, the formula read back is cast to FormatFormulaFieldDefinition; the outer
		// record is closed only after it is read.
		this.setSuppressIfDuplicateFormula( (FormatFormulaFieldDefinition)ctx.readField( ira ) );
		
		ira.endRecord();
		// The flag read just above decides, for several type codes, whether a date record is
		// present and must be consumed before the next sub format, keeping the reader aligned with
		// the stream.
		final boolean synthesizeDefaults = this.isSystemDefaultFormatting();
		// the stored sub formats depend on the value type of the field
		switch ( fieldDatatype.getCode() )
		{
			// Codes 0 to 7 read currency then numeric, an optional date record when system default
			// formatting is on, and the string format.
			case 0:	
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				this.getCurrencyFormat().readTslvRecord( ira, archiveCtx );
				this.getNumericFormat().readTslvRecord( ira, archiveCtx );
				if ( synthesizeDefaults )
					this.getDateFormat().readLegacyRecord( ira, archiveCtx );
				this.getStringFormat().readRecords( ira, archiveCtx );
				break;
				
			// Code 8 reads the boolean format, the optional date record, then the string format.
			case 8:
				this.getBooleanFormat().loadRecord( ira, archiveCtx );
				if ( synthesizeDefaults )
					this.getDateFormat().readLegacyRecord( ira, archiveCtx );
				this.getStringFormat().readRecords( ira, archiveCtx );
				break;
				
			// Code 9 reads a full date record with readRecord rather than readLegacyRecord, with
			// no flag condition.
			case 9:
				this.getDateFormat().readRecord( ira, archiveCtx );
				this.getStringFormat().readRecords( ira, archiveCtx );
				break;
				
			// Code 10 reads the optional date record before the time format, then the string
			// format.
			case 10:
				if ( synthesizeDefaults )
					this.getDateFormat().readLegacyRecord( ira, archiveCtx );
				this.getTimeFormat().readRecord( ira, archiveCtx );
				this.getStringFormat().readRecords( ira, archiveCtx );
				break;
			
			// Code 15 reads date, time and date-time records unconditionally, then the string
			// format.
			case 15:
				this.getDateFormat().readRecord( ira, archiveCtx );
				this.getTimeFormat().readRecord( ira, archiveCtx );
				this.getDateTimeFormat().readRecord( ira, archiveCtx );
				this.getStringFormat().readRecords( ira, archiveCtx );
				break;
				
			// Codes 11 and 13 carry only the optional date record and the string format.
			case 11:
			case 13:
				if ( synthesizeDefaults )
					this.getDateFormat().readLegacyRecord( ira, archiveCtx );
				this.getStringFormat().readRecords( ira, archiveCtx );
				break;
				
			// Code 255 reads all seven sub formats in saveRecords order.
			case 255:
				this.getCurrencyFormat().readTslvRecord( ira, archiveCtx );
				this.getNumericFormat().readTslvRecord( ira, archiveCtx );
				this.getBooleanFormat().loadRecord( ira, archiveCtx );
				this.getDateFormat().readRecord( ira, archiveCtx );
				this.getTimeFormat().readRecord( ira, archiveCtx );
				this.getDateTimeFormat().readRecord( ira, archiveCtx );
				this.getStringFormat().readRecords( ira, archiveCtx );
				break;
		}
		// Consumes the empty closing record that saveRecords writes last.
		ira.startRecord( 0xeb, 0x700, 0x65 );
		ira.endRecord();
	}
	
	@Override
	public boolean equals( Object ob )
	{
		if ( ob == this )
			return true;
		
		// getClass comparison, not instanceof, so an instance of a subclass never equals a plain
		// FieldProperties.
		if ( ( ob == null ) || ( this.getClass() != ob.getClass() ) )
			return false;
		
		final FieldProperties another = (FieldProperties) ob;
		// Compares the two flags and the seven sub formats with null-aware equals; other
		// base-class state, such as the suppress formula, takes no part in equality.
		return
		   (
					(
						   this.isSuppressIfDuplicate() == another.isSuppressIfDuplicate()
						&& this.isSystemDefaultFormatting() == another.isSystemDefaultFormatting() 
					)
				&& ( this.numericFormat == null ? another.numericFormat == null : this.numericFormat.equals( another.numericFormat ) )
				&& ( this.currencyFormat == null ? another.currencyFormat == null : this.currencyFormat.equals( another.currencyFormat ) )
				&& ( this.booleanFormat == null ? another.booleanFormat == null : this.booleanFormat.equals( another.booleanFormat ) )
				&& ( this.dateFormat == null ? another.dateFormat == null : this.dateFormat.equals( another.dateFormat ) )
				&& ( this.timeFormat == null ? another.timeFormat == null : this.timeFormat.equals( another.timeFormat ) )
				&& ( this.dateTimeFormat == null ? another.dateTimeFormat == null : this.dateTimeFormat.equals( another.dateTimeFormat ) )
				&& ( this.stringFormat == null ? another.stringFormat == null : this.stringFormat.equals( another.stringFormat ) )
	   );
	}
	
	@Override
	public int hashCode()
	{
		// Uses exactly the values equals compares, so equal objects hash alike. Each step
		// multiplies by 37 and adds the next part, with 0 for a true flag and 1 for false, and 0
		// for a null sub format.
		int hash = 17;
		hash = 37 * hash + ( this.isSuppressIfDuplicate() ? 0 : 1 );
		hash = 37 * hash + ( this.isSystemDefaultFormatting() ? 0 : 1 );
		hash = 37 * hash + ( this.numericFormat == null ? 0 : this.numericFormat.hashCode() );
		hash = 37 * hash + ( this.currencyFormat == null ? 0 : this.currencyFormat.hashCode() );
		hash = 37 * hash + ( this.booleanFormat == null ? 0 : this.booleanFormat.hashCode() );
		hash = 37 * hash + ( this.dateFormat == null ? 0 : this.dateFormat.hashCode() );
		hash = 37 * hash + ( this.timeFormat == null ? 0 : this.timeFormat.hashCode() );
		hash = 37 * hash + ( this.dateTimeFormat == null ? 0 : this.dateTimeFormat.hashCode() );
		hash = 37 * hash + ( this.stringFormat == null ? 0 : this.stringFormat.hashCode() );
		return hash;
	}
	
	@Override
	public String toString()
	{
		// Output lists the two flags by name, then the seven sub formats in field order through
		// their own toString, where a null sub format prints as null.
		final StringBuilder sb = new StringBuilder( "FieldProperties [" );
		sb.append( SUPPRESS_IF_DUPLICATE ).append( '=' ).append( this.isSuppressIfDuplicate() )
			.append( ", " )
			.append( SYSTEM_DEFAULT_FORMATTING ).append( '=' ).append( this.isSystemDefaultFormatting() )
			.append( ", " )
			.append( this.numericFormat )
			.append( ", " )
			.append( this.currencyFormat )
			.append( ", " )
			.append( this.booleanFormat )
			.append( ", " )
			.append( this.dateFormat )
			.append( ", " )
			.append( this.timeFormat )
			.append( ", " )
			.append( this.dateTimeFormat )
			.append( ", " )
			.append( this.stringFormat )
			.append( ']' );
		return sb.toString();
	}
	
	@Override
	boolean hasNonDefaultFormats()
	{
		// The initial value is overwritten on every branch. The result is true as soon as the base
		// part or any non-null sub format reports non-default formats, checked in field order;
		// only when none does is it false.
		boolean result = true;
		if ( super.hasNonDefaultFormats() )
			result = true;
		else if ( ( null != this.numericFormat ) && this.numericFormat.hasNonDefaultFormats() )
			result = true;
		else if ( ( null != this.currencyFormat ) && this.currencyFormat.hasNonDefaultFormats() )
			result = true;
		else if ( ( null != this.booleanFormat ) && this.booleanFormat.hasNonDefaultFormats() )
			result = true;
		else if ( ( null != this.dateFormat ) && this.dateFormat.hasNonDefaultFormats() )
			result = true;
		else if ( ( null != this.timeFormat ) && this.timeFormat.hasNonDefaultFormats() )
			result = true;
		else if ( ( null != this.dateTimeFormat ) && this.dateTimeFormat.hasNonDefaultFormats() )
			result = true;
		else if ( ( null != this.stringFormat ) && this.stringFormat.hasNonDefaultFormats() )
			result = true;
		else
			result = false;
		
		return result;
	}
	
}
