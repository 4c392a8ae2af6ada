/*
 * Lists the links as the QELinks schema rowset, a table with four columns. getSchemaRowsetInfo
 * declares the columns, getValue returns one cell of a link for a 1-based column index, and
 * getRowCount reports one row per link. Each end of a link is shown by its field's display name,
 * and the operator and join type are shown as the numeric codes from value().
 */
package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.ILink;

public class Links extends CollectionBase<ILink> implements ISupportSchemaRowset {

	protected boolean isValidObjectType( Object obj ) {
		return ( obj instanceof ILink );
	}
	
	/**
	 * Column order defines the 1-based colID read by getValue.
	 */
	public SchemaRowsetInfo getSchemaRowsetInfo() {
		SchemaRowsetInfo srsi = new SchemaRowsetInfo();
		
		srsi.name = "QELinks";
		srsi.description = "";
		
		srsi.columnNames.add( "FromField" );
		srsi.columnTypes.add( ValueType.string );
		
		srsi.columnNames.add( "ToField" );
		srsi.columnTypes.add( ValueType.string );

		srsi.columnNames.add( "LinkOperator" );
		srsi.columnTypes.add( ValueType.int32s );
		
		srsi.columnNames.add( "JoinType" );
		srsi.columnTypes.add( ValueType.int32s );

		return srsi;
	}

	/**
	 * The following methods give direct access to the schema rowset values
	 * (getValue) and row counts (getRowCount).
	 */

	public CrystalValue getValue( Object obj, int colID, int rowID ) {
		// At least one link accessor here declares QueryEngineException, so the whole lookup runs
		// in this try and a failure ends in a null cell after the assert.
		try {
			if(null == obj) {
				throw new NullPointerException();
			}
			
			ILink link = (ILink)obj;
			
			// Each link is exactly one row, matching getRowCount.
			CrystalAssert.ASSERT( rowID == 0 );
			
			switch( colID ) {
				case 1: {
					IField field = link.getLeftField();
					// A link with no left field gives a null FromField cell rather than an
					// exception; column 2 treats the right field the same way.
					return field == null ? null : StringValue.fromString( field.getDisplayName() );
				}
				case 2: {
					IField field = link.getRightField();
					return field == null ? null : StringValue.fromString( field.getDisplayName() );
				}
				case 3: {
					// The operator's code is widened to long because NumberValue is built from a
					// long, even though the column type is int32s.
					return NumberValue.fromLong( (long)link.getOperator().value() );
				}
				case 4: {
					return NumberValue.fromLong( (long)(link.getJoinType()).value() );
				}
				default:
					CrystalAssert.ASSERT( false );
			}
			// Only the default branch reaches this line, so an unknown colID returns null.
			return null;
		} catch( QueryEngineException qeex ) {
			CrystalAssert.ASSERT( false );
			return null;
		}
	}

	/**
	 * Returns one for any argument, including null, because getValue only reads row 0.
	 */
	public int getRowCount( Object obj ) {
		return 1;
	}
}
