/*
 * Holds IParameter objects that can be looked up by name and shows them as the QEParameters schema
 * rowset with fifteen columns. getSchemaRowsetInfo fixes the column order, and getValue maps each
 * 1-based colID to one parameter accessor. Every parameter is a single row. clone builds a copy
 * whose items are themselves copies, and the copy keeps the source's read-only flag.
 */
package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.Parameter;

public class Parameters extends CollectionWithNameLookup<IParameter> implements ISupportSchemaRowset {
	/**
	 * The name lookup uses this value as its key. The cast is unchecked, so obj must be an
	 * IParameter.
	 */
	protected String getNameForObject( Object obj ) {
		return (( IParameter )obj ).getName();
	}
	
	protected boolean isValidObjectType( Object obj ) {
		return ( obj instanceof IParameter );
	}

	/**
	 * Column order defines the 1-based colID switched on in getValue, so add or
	 * reorder columns in both places together.
	 */
	public SchemaRowsetInfo getSchemaRowsetInfo() {
		SchemaRowsetInfo srsi = new SchemaRowsetInfo();
		
		srsi.name = "QEParameters";
		srsi.description = "";
		
		srsi.columnNames.add( "Name" );
		srsi.columnTypes.add( ValueType.string );
		
		srsi.columnNames.add( "Description" );
		srsi.columnTypes.add( ValueType.string );
		
		srsi.columnNames.add( "IsConstant" );
		srsi.columnTypes.add( ValueType.bool );
		
		srsi.columnNames.add( "DataType" );
		srsi.columnTypes.add( ValueType.int32s );
		
		srsi.columnNames.add( "FieldSize" );
		srsi.columnTypes.add( ValueType.int32s );
		
		srsi.columnNames.add( "FieldKind" );
		srsi.columnTypes.add( ValueType.int32s );
		
		srsi.columnNames.add( "FullName" );
		srsi.columnTypes.add( ValueType.string );

		srsi.columnNames.add( "Attributes" );
		srsi.columnTypes.add( ValueType.int32s );
		
		srsi.columnNames.add( "Precision" );
		srsi.columnTypes.add( ValueType.int32s );
	
		srsi.columnNames.add( "TableName" );
		srsi.columnTypes.add( ValueType.string );
		
		srsi.columnNames.add( "Direction" );
		srsi.columnTypes.add( ValueType.int32s );
		
		srsi.columnNames.add( "IsNullable" );
		srsi.columnTypes.add( ValueType.bool );

		srsi.columnNames.add( "AllowsMultipleValues" );
		srsi.columnTypes.add( ValueType.bool );
		
		srsi.columnNames.add( "AllowsRanges" );
		srsi.columnTypes.add( ValueType.bool );

		srsi.columnNames.add( "DefaultValue" );
		srsi.columnTypes.add( ValueType.string );
		
		return srsi;
	}

	/**
	 * The following methods give direct access to the schema rowset values
	 * (getValue) and row counts (getRowCount).
	 */
	
	public CrystalValue getValue( Object obj, int colID, int uselessRowID ) {
		if(null == obj) {
			throw new NullPointerException();
		}
		
		IParameter parameter = (IParameter)obj;
		
		// Each parameter is a single row, matching getRowCount.
		CrystalAssert.ASSERT( uselessRowID == 0 );
		
		// colID counts from 1 in the order set by getSchemaRowsetInfo. For example, colID 4 is
		// DataType, so the cell is getValueType().value() widened to long, and colID 7 (FullName)
		// returns the display name, not getName.
		switch( colID ) {
			case 1: {
				return StringValue.fromString( parameter.getName() );
			}
			case 2: {
				return StringValue.fromString( parameter.getDescription() );
			}
			case 3: {
				return BooleanValue.fromBoolean( parameter.isConstant() );
			}
			case 4: {
				return NumberValue.fromLong( (long)parameter.getValueType().value() );
			}
			case 5: {
				return NumberValue.fromLong( (long)parameter.getFieldSize() );
			}
			case 6: {
				return NumberValue.fromLong( (long)parameter.getFieldKind().value() );
			}
			case 7: {
				return StringValue.fromString( parameter.getDisplayName() );
			}
			case 8: {
				// Attributes comes straight from the m_Attributes field of the parameter's field
				// info, so getFieldInfo must not return null.
				return NumberValue.fromLong( (long)parameter.getFieldInfo().m_Attributes );
			}
			case 9: {
				return NumberValue.fromLong( (long)parameter.getPrecision());
			}
			case 10: {
				ITable table = parameter.getTable();
				// A parameter with no table gives a null TableName cell instead of failing.
				return table == null ? null : StringValue.fromString( table.getName() );
			}
			case 11: {
				// Direction is read through getCode, so getDirection must not return null here.
				return NumberValue.fromLong( (long)parameter.getDirection().getCode() );
			}
			case 12: {
				return BooleanValue.fromBoolean( parameter.allowsNullValue() );
			}
			case 13: {
				return BooleanValue.fromBoolean( parameter.allowsMultipleValues() );
			}
			case 14: {
				return BooleanValue.fromBoolean( parameter.isRangeValue() );
			}
			case 15: {
			    CrystalValue defaultValue = parameter.getDefaultValue();
				// The default value is turned to text with toString whatever its type, so this
				// column is always a string; a parameter with no default gives null.
				return defaultValue == null ? null : StringValue.fromString( defaultValue.toString() );
			}
			default: {
				CrystalAssert.ASSERT( false );
				return null;
			}
		}        
	}
	
	/**
	 * Returns one for any argument, matching the single row that getValue expects.
	 */
	public int getRowCount( Object dummyObj ) {
		return 1;
	}
	
	 @Override
	 public Parameters clone() {
         // super.clone is followed by clear and a refill, so the copy never shares item objects
         // with the source. readOnly is turned off while the copy is rebuilt and then set back to
         // the source's value, so the clone ends with the same flag.
         Parameters newParameters = (Parameters)super.clone();
         newParameters.readOnly = false;
         newParameters.clear();
         for( IParameter parameter : this ) {
             // Each item is cast to Parameter so that its clone can be called. An IParameter of
             // any other class would throw ClassCastException here.
             newParameters.addItem( ((Parameter)parameter).clone() );
         }
         newParameters.readOnly = readOnly;
         return newParameters;
     }

}
