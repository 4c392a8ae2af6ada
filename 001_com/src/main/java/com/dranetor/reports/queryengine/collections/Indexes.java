package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.IIndex;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.Index;

import java.util.List;

/**
 *    This collection maintains a readonly flag.
 */
public class Indexes extends CollectionWithNameLookup<IIndex> implements ISupportSchemaRowset {
   
   public Indexes() {
       super();
   }
	
	public Indexes( boolean isCaseSensitive, boolean isLoose) {
		super( isCaseSensitive, isLoose );
	}
	
	protected String getNameForObject( Object obj ) {
		return (( IIndex )obj ).getName();
	}

	protected boolean isValidObjectType( Object obj ) {
		return ( obj instanceof IIndex );
	}
	
	/**
	 * Column order here defines the 1-based colID used by getValue, so add or reorder
	 * columns in both places together.
	 */
	public SchemaRowsetInfo getSchemaRowsetInfo() {
		SchemaRowsetInfo srsi = new SchemaRowsetInfo();
		
		srsi.name = "QEIndexes";
		srsi.description = "";
		
		srsi.columnNames.add( "Name" );
		srsi.columnTypes.add(  ValueType.string );
		
		srsi.columnNames.add( "TableName" );
		srsi.columnTypes.add( ValueType.string );

		srsi.columnNames.add( "IsPrimaryKey" );
		srsi.columnTypes.add( ValueType.bool );

		srsi.columnNames.add( "HasUniqueValues" );
		srsi.columnTypes.add( ValueType.bool );
		
		srsi.columnNames.add( "Ordinal" );
		srsi.columnTypes.add( ValueType.int32u );

		srsi.columnNames.add( "FieldName" );
		srsi.columnTypes.add( ValueType.string );

		return srsi;
	}
	
	/**
	 * The following methods give direct access to the schema rowset values
	 * (getValue) and row counts (getRowCount).
	 * The rows of an index enumerate its fields.
	 */

	public CrystalValue getValue( Object obj, int colID, int rowID ) {
		if(null == obj) {
			throw new NullPointerException();
		}
		
		IIndex idx = (IIndex)obj;
		switch( colID ) {
			case 1: {
				return StringValue.fromString( idx.getName() );
			}
			case 2: {
				ITable table = idx.getTable();
				return table == null ? null : StringValue.fromString( table.getName() );
			}
			case 3: {
				return BooleanValue.fromBoolean( idx.isPrimaryKey() );
			}
			case 4: {
				return BooleanValue.fromBoolean( idx.hasUniqueValues() );
			}
			case 5: {
				// Ordinal is 1-based: row 0 reports 1 and row 2 reports 3.
				return NumberValue.fromLong( rowID + 1 );
			}
			case 6: {
				try {
					List fields = idx.getFields();
					// An index with no fields still gets one row (see getRowCount), so
					// row 0 of an empty field list yields a null FieldName.
					if( rowID >= fields.size() ) {
						return null;
					}
					return StringValue.fromString( ((IField)fields.get( rowID )).getName() );
				} catch( QueryEngineException qeex ) {
					// With assertions disabled, a failed field lookup gives a null cell instead of
					// propagating.
					assert false;
					return null;
				}
			}
			default:
				assert false;
				return null;
		}
	}

	public int getRowCount( Object obj ) {
		if(null == obj) {
			throw new NullPointerException();
		}
		
		IIndex idx = (IIndex)obj;
		
		try {
			int size = idx.getFields().size();
			// Never reports zero rows, so an index with no fields still appears once in the
			// rowset.
			return size > 0 ? size : 1;
		} catch( QueryEngineException qeex ) {
			assert false;
			return 1;
		}
	}
	
	@Override
	public Indexes clone() {
		Indexes newIndexes = (Indexes)super.clone();
		// The copy must be writable while it is emptied and refilled; the original flag is put
		// back afterwards.
		newIndexes.readOnly = false;
		newIndexes.clear();
		for( IIndex index : this ) {
		    // Every element must be an Index, otherwise this cast throws ClassCastException.
		    newIndexes.addItem( ((Index)index).clone() );
		}
		newIndexes.readOnly = readOnly;
		return newIndexes;
	}
}
