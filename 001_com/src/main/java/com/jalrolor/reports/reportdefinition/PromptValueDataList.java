/*
 * Keeps value/label pairs of one value type and sorts them again after each addition and each
 * change of sort order. addValue turns a date-time value into a date or time value when the list
 * holds that type, then rejects any value whose type still differs; addValueData checks a
 * ready-made PromptValueData the same way. Sorting builds SortComparator from the current sort
 * order each time and does nothing while the method is noSort.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.PromptValueData;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PromptValueDataList
{
/**
 * The sort method sets only the direction: ascending methods compare the first item with the
 * second, descending methods swap them, and any other method reports every pair as equal. The
 * boolean picks what is compared, labels when true and values through the stored comparator when
 * false.
 */
private final class SortComparator implements Comparator
{
private final SortMethod sortMethod;
private final boolean ascending;
private final Comparator comparator;
SortComparator( SortMethod methodVal, boolean ascVal, Comparator comp )
{
sortMethod = methodVal;
ascending = ascVal;
comparator = comp;
}
@Override
public int compare( Object object1, Object object2 )
{
int order = 0;
PromptValueData valueData1 = (PromptValueData)object1;
PromptValueData valueData2 = (PromptValueData)object2;
if ( ( sortMethod == SortMethod.alphanumericAscending )
|| ( sortMethod == SortMethod.numericAscending )
|| ( sortMethod == SortMethod.dateTimeAscending ) )
{
order = 1;
}
else if (( sortMethod == SortMethod.alphanumericDescending )
|| ( sortMethod == SortMethod.numericDescending )
|| ( sortMethod == SortMethod.dateTimeDescending ) )
{
order = 0;
}
else
{
return 0;
}
if ( ascending )
{
String label1, label2;
if ( order != 0 )
{
label1 = valueData1.getDescription();
label2 = valueData2.getDescription();
} else
{
label1 = valueData2.getDescription();
label2 = valueData1.getDescription();
}
// A null label sorts before a non-null one, so null against "A" gives -1; with swapped items,
// nulls end up last.
if ( label1 == null )
{
return ( label2 == null ) ? 0 : -1;
} else
{
return ( label2 == null ) ? 1 : label1.compareTo( label2 );
}
}
else
{
CrystalValue value1, value2;
if ( order != 0 )
{
value1 = valueData1.getValue();
value2 = valueData2.getValue();
} else
{
value1 = valueData2.getValue();
value2 = valueData1.getValue();
}
return value1.compareTo( value2, comparator );
}
}
}
private final ValueType valueType;
private final ArrayList valueDataList = new ArrayList();
/**
 * Starts with no sorting, so items keep their insertion order until a sort order is set.
 */
private PromptValue sortOrder = PromptValue.create( SortMethod.noSort, false );
public PromptValueDataList( ValueType valType )
{
valueType = valType;
}
public boolean addValue( CrystalValue value, String label )
throws InvalidArgumentException
{
CrystalValue convertedValue = value;
if ( convertedValue.getValueType() == ValueType.dateTimeType )
{
DateTimeValue dt = (DateTimeValue)value;
if ( valueType == ValueType.dateType )
{
convertedValue = dt.getDateValue();
}
else if ( valueType == ValueType.timeType )
{
convertedValue = dt.getTimeValue();
}
}
if ( convertedValue.getValueType() != valueType )
{
throw new InvalidArgumentException(
ReportDefinitionResources.getFactory(), "InvalidValueType" );
}
PromptValueData valueData =
PromptValueData.create( convertedValue, label );
boolean addedOK = valueDataList.add( valueData );
// Sorting after every add keeps the list ordered, at the cost of one full sort per added item.
sortValues();
return addedOK;
}
public boolean addValueData( Object valData )
throws InvalidArgumentException
{
if ( valData instanceof PromptValueData )
{
PromptValueData valueData = (PromptValueData)valData;
if ( ((PromptValueData)valData).getValue().getValueType() != valueType )
{
throw new InvalidArgumentException(
ReportDefinitionResources.getFactory(), "InvalidValueType" );
}
boolean addedOK = valueDataList.add( valueData );
sortValues();
return addedOK;
}
throw new InvalidArgumentException(
ReportDefinitionResources.getFactory(), "ObjectMustBeOfTypePromptValueData" );
}
/**
 * Shares the PromptValueData objects and the sort order, and fills the list directly, skipping the
 * type check and sort that addValue performs.
 */
public PromptValueDataList copy()
{
PromptValueDataList copyList = new PromptValueDataList( valueType );
int numValues = valueDataList.size();
for ( int index = 0; index < numValues; index++ )
{
copyList.valueDataList.add( valueDataList.get( index ) );
}
copyList.sortOrder = sortOrder;
return copyList;
}
public int size()
{
return valueDataList.size();
}
public ValueType getValueType()
{
return valueType;
}
public PromptValueData getValueData( int index )
{
return (PromptValueData)valueDataList.get( index );
}
public CrystalValue getValue( int index )
{
PromptValueData valueData = getValueData( index );
return valueData.getValue();
}
public String getLabel( int index )
{
PromptValueData valueData = getValueData( index );
return valueData.getDescription();
}
@Override
public String toString()
{
StringBuilder builder = new StringBuilder( "PromptValueDataList:" );
builder.append( "<valueType=" );
builder.append( valueType );
builder.append( ">" );
builder.append( "<valueDataList=" );
builder.append( CommandLogHelper.collectionToString( valueDataList ) );
builder.append( ">" );
return builder.toString();
}
PromptValue getSortOrder()
{
return sortOrder;
}
void setSortOrder( PromptValue value ) throws InvalidArgumentException
{
// Rejects a sort order that does not support this list's value type; the list is sorted again only
// when the new order differs by equals.
if ( value.supportsValueType( valueType ) == false )
{
throw new InvalidArgumentException(
ReportDefinitionResources.getFactory(), "InvalidSortMethod" );
}
PromptValue oldSortOrder = sortOrder;
sortOrder = value;
if ( oldSortOrder.equals( sortOrder ) )
{
return;
}
sortValues();
}
private void sortValues()
{
SortMethod sortMethod = sortOrder.getSortMethod();
if ( sortMethod == SortMethod.noSort )
{
return;
}
// isSortDescending is passed as the comparator's switch between comparing labels and comparing
// values.
SortComparator sortComparator = new SortComparator( sortMethod,
sortOrder.isSortDescending(), sortOrder.getComparator() );
Collections.sort( valueDataList, sortComparator );
}
}
