/*
 * Holds the current values chosen for one parameter field, with a parallel list of key values, a
 * list of description strings and a flag that records whether values were set explicitly. Values
 * enter through addValue, the copy constructors or copyFrom, and come out singly or as one array
 * through getCombinedValue. save writes the field's position and base value type, then the values
 * (each range as two endpoints plus a flag byte), descriptions, hierarchy ancestors, LOV prompt
 * state as XML bytes and key values. load builds a fresh instance, resolves the field from the
 * number read first, and reads the same sections back in the same order.
 */
package com.jalrolor.reports.reportdefinition;

import com.renrotor.prompting.exceptions.PromptingException;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.Values;
import com.renrotor.reports.crprompting.CRPromptObjectType;
import com.renrotor.reports.crprompting.IPromptMetaObjects;
import com.renrotor.reports.crprompting.PromptMetaObject;
import com.renrotor.reports.crprompting.PromptMetaObjects;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.BadSchemaException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IAssociationItem;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueUtils;
import com.jalrolor.reports.common.value.MemberValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;

public class ParameterValues
implements IDependeeChangedListener, IAssociationItem, IParameterValues
{
private static final int SINGLE_VALUE_RECORD_TYPE = 1792;
private static final int MULTI_VALUE_RECORD_TYPE = 1793;
private static final int ARCHIVE_VERSION = 1794;
private static final int ARCHIVE_VERSION_SAVE = 1794;
/**
 * Bits of the per-range flag that save writes and loadFromArchive decodes; for example a range
 * with both ends present and included gives 2 | 1 = 3, while a range with no start that includes
 * its end gives 8 | 1 = 9.
 */
private static final int INCLUDE_END_FLAG = 1;
private static final int INCLUDE_START_FLAG = 2;
private static final int END_UNBOUNDED_FLAG = 4;
private static final int START_UNBOUNDED_FLAG = 8;
private ParameterFieldDefinition parameterField = null;
/**
 * Holds CrystalValue entries; index i lines up with keyValues index i, and that key may be null
 * when a value was added without one.
 */
private List values = new ArrayList();
private List<CrystalValue> keyValues = new ArrayList<CrystalValue>( 0 );
/**
 * Filled only as a whole by setValueList or load, not by addValue, so it can be shorter than
 * values; save writes a zero string count for each missing entry.
 */
private List<String> descriptions = new ArrayList<String>();
private boolean hasExplicitValues = false;
/**
 * Used only by load; it leaves parameterField null, which loadFromArchive asserts before assigning
 * the field it finds.
 */
private ParameterValues() {}
public ParameterValues( ParameterFieldDefinition pfd )
{
this.parameterField = pfd;
}
/**
 * When original is null, newParameterField is ignored and the instance keeps a null field and
 * empty lists; otherwise the lists are copied element by element, so the value objects themselves
 * are shared with original.
 */
public ParameterValues( ParameterFieldDefinition newParameterField, ParameterValues original )
{
if ( original != null )
{
this.parameterField = newParameterField;
values.addAll( original.values );
descriptions.addAll( original.descriptions );
keyValues.addAll( original.keyValues );
hasExplicitValues = original.hasExplicitValues;
}
}
/**
 * Reads original.parameterField before delegating, so a null original throws NullPointerException
 * here rather than taking the null branch above.
 */
public ParameterValues( ParameterValues original )
{
this( original.parameterField, original );
}
@Override
public void onDependeeChanged( Object earlier, ChangeType type, Object later )
{
}
/**
 * Clears and refills this instance's own lists instead of taking the other's list objects, so
 * later changes to either instance do not show in the other.
 */
public void copyFrom( ParameterValues otherParameterValues )
{
this.parameterField = otherParameterValues.parameterField;
this.values.clear();
this.values.addAll( otherParameterValues.values );
this.descriptions.clear();
this.descriptions.addAll( otherParameterValues.descriptions );
this.keyValues.clear();
this.keyValues.addAll( otherParameterValues.keyValues );
this.hasExplicitValues = otherParameterValues.hasExplicitValues;
}
@Override
public boolean equals( Object o )
{
if ( o == null )
{
return false;
}
if ( !( o instanceof ParameterValues ) )
{
return false;
}
ParameterValues pv = (ParameterValues) o;
// The fields must be the same object, not merely equal; descriptions take part only through their
// size, and their text is not compared.
if ( this.parameterField != pv.parameterField )
{
return false;
}
if ( this.values.size() != pv.values.size() || this.descriptions.size() != pv.descriptions.size() || this.keyValues.size() != pv.keyValues.size() )
{
return false;
}
if ( this.hasExplicitValues != pv.hasExplicitValues )
{
return false;
}
for ( int i = 0; i < this.values.size(); i++ )
{
if ( this.values.get( i ) == null )
{
if ( pv.values.get( i ) != null )
{
return false;
}
}
else if ( !this.values.get( i ).equals( pv.values.get( i ) ) )
{
return false;
}
}
for ( int i = 0; i < this.keyValues.size(); i++ )
{
if ( this.keyValues.get( i ) == null )
{
if ( pv.keyValues.get( i ) != null )
{
return false;
}
}
else if ( !this.keyValues.get( i ).equals( pv.keyValues.get( i ) ) )
{
return false;
}
}
return true;
}
@Override
public int hashCode()
{
// Mixes the field, values and keyValues, the parts that equals compares element by element, so
// objects that equals accepts produce the same hash.
int result = 17;
result = 37 * result + ( this.parameterField == null ? 0 : this.parameterField.hashCode() );
result = 37 * result + this.values.hashCode();
result = 37 * result + this.keyValues.hashCode();
return result;
}
@Override
public boolean matches( Object obj )
{
if ( obj == null )
{
return false;
}
if ( !( obj instanceof Integer ) )
{
return false;
}
Integer v = (Integer) obj;
// Lets the parameter be found by position: an Integer equal to the field's position matches, e.g.
// 3 for the parameter at position 3, and any other key type never matches.
return this.parameterField.getPosition() == v.intValue();
}
@Override
public ParameterFieldDefinition getParameterField()
{
return parameterField;
}
public void markValuesSet()
{
this.hasExplicitValues = true;
}
@Override
public boolean isRangeValued()
{
return this.hasExplicitValues;
}
/**
 * Whether current values have been set (by addValue or markValuesSet, or loaded); clear resets it.
 */
public boolean isModified()
{
return this.hasExplicitValues;
}
public boolean isConsistent()
{
if ( this.parameterField == null )
{
return false;
}
// A field missing from its own field manager is still acceptable when it is standalone; the range
// test after it must also agree with isRange.
if ( !this.parameterField.getFieldManager().containsField(
this.parameterField ) )
{
if ( !this.parameterField.isStandalone() )
{
return false;
}
}
if ( parameterField.allowsRangeValues() != isRange() )
{
return false;
}
return true;
}
@Override
public int getValueCount()
{
return values.size();
}
@Override
public CrystalValue getValueAt( int index )
{
return (CrystalValue) values.get( index );
}
public CrystalValue getCombinedValue()
{
if ( values.size() == 0 )
{
return null;
}
// A single-valued field returns its value as is; a field that allows multiple values gets an
// ArrayValue even when it has only one value.
if ( values.size() == 1 && !parameterField.allowsMultipleValues() )
{
return (CrystalValue) values.get( 0 );
}
CrystalAssert.assertTrue( parameterField.allowsMultipleValues(),
"There is more than one value for a parameter which does not allow multiple values" );
// allowsMixedRangeValues selects the mixed-range list builder; otherwise the plain list builder
// packs the values.
if ( parameterField.allowsMixedRangeValues() )
{
return ArrayValue.fromMixedRangeList( values
);
}
else
{
return ArrayValue.fromList( values
);
}
}
/**
 * For a single-valued field each call replaces the previous value. A null value is never stored
 * but still counts as explicitly set when the field allows null or is optional (its no value, as
 * the com.dranetor twin keeps it). values and keyValues grow together, so their indexes stay
 * parallel.
 */
public void addValue( CrystalValue value, CrystalValue keyValue )
{
if ( parameterField != null && !parameterField.allowsMultipleValues() )
{
clear();
}
if ( value != null || parameterField.isAllowNullValue() || parameterField.isOptional() )
{
this.hasExplicitValues = true;
}
if ( value != null )
{
values.add( value );
keyValues.add( keyValue );
}
}
@Override
public List<String> getValueList()
{
return Collections.unmodifiableList( descriptions
);
}
@Override
public boolean setValueList( List<String> valueList )
{
descriptions.clear();
// Returns the result of addAll, so passing an empty list clears the descriptions and returns
// false.
return descriptions.addAll( valueList
);
}
boolean isRange()
{
return parameterField == null ? false : parameterField.allowsRangeValues();
}
public void clear()
{
values.clear();
descriptions.clear();
keyValues.clear();
// Resetting the flag makes isModified false again until the next value is added or markValuesSet
// is called.
hasExplicitValues = false;
}
public void save( ITslvOutputRecordArchive tslvOutputRecordArchive )
throws SaveLoadException, ArchiveException
{
// Sections follow in a fixed order that loadFromArchive reads back: header, field position, value
// type code, range flag, entry count, values, range flags, two booleans, LOV block, descriptions,
// ancestors and key values.
tslvOutputRecordArchive.writeRecordInfo( 49, 1794, 4 );
tslvOutputRecordArchive.writeTag( parameterField.getPosition() );
ValueType vt = parameterField.getBaseValueType();
tslvOutputRecordArchive.writeLength( vt.getCode() );
boolean isRange = isRange();
tslvOutputRecordArchive.writeBoolean( isRange );
int length = getValueCount();
int valueLength = length;
if ( isRange )
{
// A range stores two entries per value, so 3 range values give a count of 6, and the description
// loop below then runs 6 times.
length *= 2;
}
tslvOutputRecordArchive.writeInt( length );
List noAncestors = Collections.emptyList();
// One entry per value, with the shared empty list for values that are not hierarchical, so
// ancestor list i always belongs to value i.
List<List> ancestorLists = new ArrayList<List>( valueLength );
boolean hasAncestors = false;
CrystalValue subFormVal;
for ( int i = 0; i < valueLength; ++i )
{
subFormVal = getValueAt( i );
saveValue( tslvOutputRecordArchive, subFormVal, vt, isRange );
if ( subFormVal instanceof FormulaValue.IHierarchical )
{
hasAncestors = true;
ancestorLists.add( ( (FormulaValue.IHierarchical) subFormVal ).getAncestors() );
}
else
{
ancestorLists.add( noAncestors );
}
}
// Only range parameters carry flags, one per value; a non-range parameter writes a count of 0 and
// no flags.
int flagCount = ( isRange ) ? valueLength : 0;
tslvOutputRecordArchive.writeInt( flagCount );
for ( int i = 0; i < flagCount; ++i )
{
int flag = 0;
subFormVal = getValueAt( i );
if ( subFormVal instanceof RangeValue )
{
RangeValue rv = (RangeValue) subFormVal;
if ( rv.getIncludeStart() )
{
flag |= INCLUDE_START_FLAG;
}
if ( rv.getIncludeEnd() )
{
flag |= INCLUDE_END_FLAG;
}
if ( rv.getStartValue() == null )
{
flag |= START_UNBOUNDED_FLAG;
}
if ( rv.getEndValue() == null )
{
flag |= END_UNBOUNDED_FLAG;
}
}
else
{
// A plain value inside a range parameter is saved as a closed range with both ends present, flag 2
// | 1 = 3.
flag = INCLUDE_END_FLAG | INCLUDE_START_FLAG;
}
tslvOutputRecordArchive.writeByte( flag );
}
// The first boolean is always false; the second stores hasExplicitValues, which load reads back,
// defaulting to true when the record ends before it.
tslvOutputRecordArchive.writeBoolean( false ); tslvOutputRecordArchive.writeBoolean( hasExplicitValues );
// Prompt state is saved only for explicitly set values on a field that has an LOV network.
boolean bLOV = hasExplicitValues && (parameterField.getLovNetwork() != null);
byte[] data = null;
if ( bLOV )
{
XMLObjectSerializer seril = new XMLObjectSerializer();
ByteArrayOutputStream stream = new ByteArrayOutputStream();
try
{
seril.save( buildPromptMetaObjects( parameterField.getLovNetwork()
), stream );
data = stream.toByteArray();
}
catch ( IOException e )
{
throw new SaveLoadException( e );
}
catch ( PromptingException e )
{
}
}
// data stays null when the LOV block was skipped or building it raised PromptingException; this
// boolean tells the reader whether a length-tagged byte block follows.
tslvOutputRecordArchive.writeBoolean( data != null );
if ( data != null )
{
tslvOutputRecordArchive.writeTag( data.length );
tslvOutputRecordArchive.writeBytes( data );
}
if ( length > 0 )
{
String valueDescription;
for ( int i = 0; i < length; i++ )
{
// Each entry writes a string count of 0 or 1 and then the string; null or empty descriptions, and
// entries beyond the end of descriptions, write 0.
int stringCount = 0;
String strDescription = "";
if ( descriptions.size() > i && descriptions.get( i ) != null )
{
valueDescription = descriptions.get( i );
strDescription = valueDescription;
}
if ( strDescription.length() > 0 )
{
stringCount = 1;
}
tslvOutputRecordArchive.writeInt( stringCount );
if ( stringCount > 0 )
{
tslvOutputRecordArchive.writeString( strDescription );
}
}
}
final ValueType stringValueType = ValueType.stringType;
tslvOutputRecordArchive.writeBoolean( hasAncestors );
if ( hasAncestors )
{
List<List> displayNameLists = new ArrayList<List>( valueLength );
boolean containsMemberValues = false;
assert ancestorLists.size() == valueLength : "AncestorList size does not match number of "
+ "current values";
for ( List ancestorList : ancestorLists )
{
int ancestorCount = ancestorList.size();
tslvOutputRecordArchive.writeInt( ancestorCount );
List displayNameList;
if ( ancestorCount > 0 )
{
displayNameList = new ArrayList( ancestorCount );
FormulaValue currValue, displayName, uniqueName;
for ( final Object aLocVal : ancestorList )
{
currValue = (FormulaValue) aLocVal;
displayName = currValue;
uniqueName = null;
// A MemberValue ancestor is split into its unique name, written now, and its display name, kept
// for the block below; any other ancestor writes a null unique name and is kept as its own display
// name.
if ( currValue instanceof MemberValue )
{
containsMemberValues = true;
displayName = ( (MemberValue) currValue ).getDisplayFormula();
uniqueName = ( (MemberValue) currValue ).getUniqueFormula();
}
FieldDefinition.writeValue( uniqueName, tslvOutputRecordArchive, vt );
displayNameList.add( displayName );
}
}
else
{
displayNameList = Collections.emptyList();
}
displayNameLists.add( displayNameList );
}
// Display names follow only when some ancestor was a MemberValue, written as strings in the same
// value-then-ancestor order as the unique names.
tslvOutputRecordArchive.writeBoolean( containsMemberValues );
if ( containsMemberValues )
{
assert displayNameLists.size() == valueLength : "AncestorList size does not match number of "
+ "current values";
tslvOutputRecordArchive.writeLength( stringValueType.getCode() );
for ( Object displayNameList : displayNameLists )
{
for ( final Object aDisplayNameList : (List) displayNameList )
{
FormulaValue fv2 = (FormulaValue) aDisplayNameList;
FieldDefinition.writeValue( fv2, tslvOutputRecordArchive,
stringValueType );
}
}
}
}
// Key values are always written as strings through saveValue, so for a range parameter each key
// also takes two entries.
tslvOutputRecordArchive.writeLength( stringValueType.getCode() );
assert keyValues.size() == valueLength;
for ( int i = 0; i < valueLength; i++ )
{
CrystalValue keyValue = keyValues.get( i );
assert keyValue == null || keyValue.getValueType().getBaseType().equals( ValueType.stringType ) : "Key/Unique value are always cast to String";
saveValue( tslvOutputRecordArchive, keyValue,
stringValueType, isRange );
}
tslvOutputRecordArchive.endRecord();
}
/**
 * For a range parameter every value takes two entries: a RangeValue writes its start and end,
 * copying the present endpoint into a missing one, so a range with only an end of 10 writes 10
 * then 10 and the unbounded flag tells load which copy to drop; any other value is written twice.
 */
private void saveValue( ITslvOutputRecordArchive tslvOutputRecordArchive, CrystalValue val, ValueType vt, boolean isRange )
throws SaveLoadException
{
if ( isRange )
{
if ( val instanceof RangeValue )
{
RangeValue rv = (RangeValue) val;
FormulaValue lower = rv.getStartValue();
FormulaValue upper = rv.getEndValue();
CrystalAssert.assertTrue( lower != null || upper != null );
FieldDefinition.writeValue( ( lower != null ) ? lower : upper, tslvOutputRecordArchive, vt );
FieldDefinition.writeValue( ( upper != null ) ? upper : lower, tslvOutputRecordArchive, vt );
}
else
{
FieldDefinition.writeValue( val, tslvOutputRecordArchive, vt );
FieldDefinition.writeValue( val, tslvOutputRecordArchive, vt );
}
}
else
{
FieldDefinition.writeValue( val, tslvOutputRecordArchive, vt );
}
}
/**
 * Returns a new instance filled from the archive; the field is looked up in reportDefinition's
 * field manager.
 */
public static ParameterValues load( ITslvInputRecordArchive tslvInputRecordArchive, IReportDefinition reportDefinition )
throws SaveLoadException, ArchiveException
{
ParameterValues pv = new ParameterValues();
pv.loadFromArchive( tslvInputRecordArchive, reportDefinition );
return pv;
}
@SuppressWarnings("unchecked")
private void loadFromArchive( ITslvInputRecordArchive ria, IReportDefinition reportDefinition )
throws SaveLoadException, ArchiveException
{
RecordInfo ri = ria.readRecordInfoAt( 49, 1794, 2 );
int iFormulaField = ria.readLength();
CrystalAssert.assertTrue( iFormulaField >= 0 && iFormulaField < 65535 );
ParameterFieldDefinition pfd = reportDefinition.getFieldManager()
.findParameterFieldById( iFormulaField );
if ( pfd == null )
{
// A number that matches no parameter field in the report makes the whole record unreadable.
throw new BadSchemaException( ReportDefinitionResources.getFactory(), "FailedtoLoadParameterValue" );
}
CrystalAssert.assertTrue( parameterField == null );
parameterField = pfd;
ValueType vt = ValueType.forCode( ria.readCount() );
reportDefinition.getFieldManager();
// A record of size 1792 carries one value read straight after the type code; any other size uses
// the multi-value layout below.
if ( ri.size == 1792 )
{
boolean specialPvTslvHack = ri.size >= 1794;
CrystalValue val = FieldDefinition.readValue( ria, vt, specialPvTslvHack );
CrystalAssert.assertTrue( values.isEmpty() );
addValue( val, null );
}
else
{
int i;
boolean isRange = ria.readBoolean();
// For range parameters this counts entries, twice the number of values.
int count = ria.readByte();
List tempValues = new ArrayList();
List tempDescriptions = new ArrayList();
for ( i = 0; i < count; i++ )
{
boolean specialPvTslvHack1 = ri.size >= 1794;
tempValues.add( FieldDefinition.readValue( ria, vt, specialPvTslvHack1 ) );
}
int indexLen = ria.readByte();
int[] flags = new int[indexLen];
for ( i = 0; i < indexLen; ++i )
{
flags[i] = ria.readShort();
}
// Each later section is read only while readRecordSize() is above zero, so a shorter record simply
// stops; this first boolean is read and discarded.
if ( ria.readRecordSize() > 0 )
{
ria.readBoolean();
}
hasExplicitValues = true;
if ( ria.readRecordSize() > 0 )
{
hasExplicitValues = ria.readBoolean();
}
if ( ria.readRecordSize() > 0 )
{
if ( ria.readBoolean() )
{
int size = ria.readLength();
byte[] data = ria.readBytes( size );
ByteArrayInputStream stream = new ByteArrayInputStream( data );
XMLObjectSerializer seril = new XMLObjectSerializer();
try
{
IPromptMetaObjects obs = (IPromptMetaObjects) seril.load( stream );
ILOVNetwork em = parameterField.getLovNetwork();
try
{
List prompts = em.getHierarchicalPrompts();
// Saved prompt values are restored by index only when the network has as many hierarchical prompts
// as were saved; otherwise they are dropped, and a PromptingException is ignored as well.
if ( prompts.size() == obs.size() )
{
for ( int ii = 0; ii < obs.size(); ii++ )
{
( (IPrompt) prompts.get( ii ) ).setValues(
(Values) obs.get( ii ).getObject() );
}
}
}
catch ( PromptingException e )
{
}
}
catch ( IOException e )
{
throw new SaveLoadException( e );
}
catch ( SAXException e )
{
throw new SaveLoadException( "JRC12999999", e.getMessage(), ReportDefinitionResources.getFactory(), "InvalidDataSourceStream" ); //$NON-NLS-1$
}
}
}
if ( ria.readRecordSize() > 0 )
{
for ( int j = 0; j < count; j++ )
{
String valueDescription = "";
int len = ria.readByte();
if ( len > 0 )
{
valueDescription = ria.readString();
}
tempDescriptions.add( valueDescription );
// Only the first description string is kept; any extra strings are read and discarded so the
// stream stays aligned for the next entry.
for ( int k = 1; k < len; ++k )
{
ria.readString(); }
}
if ( tempDescriptions != null )
{
descriptions.addAll( tempDescriptions );
}
}
// Entries become values in pairs for ranges, so 6 entries give 3 values, each with one ancestor
// list.
int valueCount = ( isRange ) ? ( count / 2 ) : count;
List<List> ancestorLists = null;
if ( ria.readRecordSize() > 0 )
{
if ( ria.readBoolean() )
{
ancestorLists = new ArrayList<List>( valueCount );
for ( i = 0; i < valueCount; i++ )
{
List ancestorList;
final int ancestorCount = ria.readByte();
if ( ancestorCount > 0 )
{
ancestorList = new ArrayList( ancestorCount );
for ( int j = 0; j < ancestorCount; ++j )
{
boolean specialTslvHackForPVs = ri.size >= 1794;
FormulaValue fv = (FormulaValue) FieldDefinition.readValue( ria, vt,
specialTslvHackForPVs );
ancestorList.add( fv );
}
}
else
{
ancestorList = Collections.emptyList();
}
ancestorLists.add( ancestorList );
}
// Display names rebuild MemberValue ancestors from the unique names read above, reversing the
// split that save made.
if ( ria.readRecordSize() > 0 )
{
if ( ria.readBoolean() )
{
vt = ValueType.forCode( ria.readCount() );
for ( i = 0; i < valueCount; i++ )
{
final List<FormulaValue> ancestorList = (List<FormulaValue>) ancestorLists.get( i );
int ancestorCount = ancestorList.size();
if ( ancestorCount > 0 )
{
for ( int k = 0; k < ancestorCount; ++k )
{
boolean specialTslvHackForPVs = ri.size >= 1794;
FormulaValue dn = (FormulaValue) FieldDefinition.readValue( ria, vt,
specialTslvHackForPVs );
if ( dn != null )
{
ancestorList.set(
k,
MemberValue.createChecked(
ancestorList.get( k ), dn, BooleanValue.FALSE, NumberValue.zero ) );
}
}
}
}
}
}
}
}
List<CrystalValue> uniqueNames = null;
if ( ria.readRecordSize() > 0 )
{
vt = ValueType.forCode( ria.readCount() );
uniqueNames = new ArrayList<CrystalValue>( count );
for ( i = 0; i < count; i++ )
{
boolean specialPvTslvHack2 = ri.size >= 1794;
CrystalValue keyValue = FieldDefinition.readValue( ria, vt, specialPvTslvHack2 );
uniqueNames.add( keyValue );
}
}
else
{
// Without a key section, one null per entry keeps keyValues aligned with the values.
uniqueNames = new ArrayList<CrystalValue>( count );
for ( i = 0; i < count; i++ )
{
uniqueNames.add( null );
}
}
if ( isRange() )
{
CrystalAssert.assertTrue( tempValues.size() % 2 == 0 );
CrystalAssert.assertTrue( indexLen == tempValues.size() / 2 );
int max = tempValues.size() / 2;
// Entries 2j and 2j+1 form value j with flag j; flag 3 with endpoints 5 and 5 collapses to the
// plain value 5 when the field allows discrete values, and the same flag builds the key value.
for ( int j = 0; j < max; j++ )
{
FormulaValue fv1 = (FormulaValue) tempValues.get( 2 * j );
FormulaValue fv2 = (FormulaValue) tempValues.get( 2 * j + 1 );
boolean includeStart = true;
boolean includeEnd = true;
boolean bounded1 = true;
boolean bounded2 = true;
if ( j < indexLen )
{
int flag = flags[j];
includeStart = ( flag & INCLUDE_START_FLAG ) != 0;
includeEnd = ( flag & INCLUDE_END_FLAG ) != 0;
bounded1 = ( flag & START_UNBOUNDED_FLAG ) == 0;
bounded2 = ( flag & END_UNBOUNDED_FLAG ) == 0;
}
CrystalAssert.assertTrue( bounded1 || bounded2 );
CrystalValue currentValue = createValue( fv1, fv2, includeStart, includeEnd, bounded1, bounded2 );
values.add( currentValue );
if ( uniqueNames != null && !uniqueNames.isEmpty() )
{
assert uniqueNames.size() == count;
FormulaValue uniqueLower = (FormulaValue) uniqueNames.get( 2 * j );
FormulaValue uniqueUpper = (FormulaValue) uniqueNames.get( 2 * j + 1 );
// A range key value is built only when at least one endpoint is present; otherwise a null keeps
// keyValues index-aligned with values.
if ( uniqueLower != null || uniqueUpper != null )
{
CrystalValue uniqueValue = createValue( uniqueLower, uniqueUpper, includeStart, includeEnd, bounded1, bounded2 );
keyValues.add( uniqueValue );
}
else
{
keyValues.add( null );
}
}
}
}
else
{
// Non-range records carry no flags; values and keys are taken over entry for entry.
CrystalAssert.assertTrue( indexLen == 0 );
values.addAll( tempValues );
if ( uniqueNames != null )
{
keyValues.addAll( uniqueNames );
}
}
// Each value that has ancestors is replaced by a copy that carries them.
if ( ancestorLists != null && !ancestorLists.isEmpty() )
{
for ( i = 0; i < valueCount; ++i )
{
List ancestors = ancestorLists.get( i );
if ( !ancestors.isEmpty() )
{
values.set( i, FormulaValueUtils.copyValue( (FormulaValue) getValueAt( i ), ancestors ) );
}
}
}
}
ria.endRecord();
}
/**
 * Returns lower itself when the field allows discrete values and both ends are equal, bounded and
 * included; otherwise it builds a RangeValue with each unbounded end passed as null.
 */
private CrystalValue createValue( FormulaValue lower, FormulaValue upper, boolean includeStart, boolean includeEnd, boolean bounded1, boolean bounded2 )
{
CrystalValue currentValue;
if ( lower == null && upper == null )
{
CrystalAssert.assertTrue( false );
currentValue = null;
}
else if ( parameterField.allowsDiscreteValues() && lower != null && lower.equals( upper )
&& bounded1 && bounded2 && includeStart && includeEnd )
{
currentValue = lower;
}
else
{
currentValue = RangeValue.fromStartAndEndValues( bounded1 ? lower : null,
bounded2 ? upper : null, includeStart, includeEnd );
}
return currentValue;
}
/**
 * Wraps the current values of each hierarchical prompt in prompt order, the order loadFromArchive
 * uses when it restores them by index.
 */
private IPromptMetaObjects buildPromptMetaObjects( ILOVNetwork em )
throws PromptingException
{
IPromptMetaObjects obs = new PromptMetaObjects();
List prompts = em.getHierarchicalPrompts();
for ( int i = 0; i < prompts.size(); i++ )
{
PromptMetaObject obj = new PromptMetaObject();
obj.setObject( ( (IPrompt) prompts.get( i ) ).getValues() );
obj.setType( CRPromptObjectType.values );
obs.add( obj );
}
return obs;
}
/**
 * Moves past a parameter-values record by reading its header and ending the record, without
 * decoding its contents.
 */
public static void skip( ITslvInputRecordArchive ria ) throws ArchiveException
{
ria.readRecordInfoAt( 49, 1794, 2 );
ria.endRecord();
}
}
