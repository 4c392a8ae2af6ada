package com.dranetor.reports.formatter.formatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.MessageResources;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.RowSource2;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.ValueAccessor;
import com.dranetor.reports.reportdefinition.FormatException;

/**
 * SpecialVarValueProvider supplies the values of certain special var fields
 * from the data source, and reads all other field values from the fallback.
 * Note that special vars are readonly, and cannot be changed.
 */
public class SpecialVarValueProvider extends ValueAccessor
{

	/**
	 * Source for every field that is not answered from the data source.
	 */
	private final FieldKey fallback;
	private final RowSource2 dataSource;

	public SpecialVarValueProvider(FieldKey fallback,RowSource2 dataSource)
	{
		this.fallback= fallback;
		this.dataSource= dataSource;
	}

  public Value readValue(CellValue fv) throws FormatException
  {
    // Without a data source every field, special vars included, is read from the fallback.
    if (dataSource!=null && isSpecialVar(fv))
      return getSpecialValue(fv);
    else
      return fallback.readValue(fv);
  }

  /**
   * Returns true if the field is a special var whose value comes from the data source.
   * @param field CellValue
   * @return boolean
   */
  private boolean isSpecialVar( CellValue field)
  {
      // A null field or one that is not a special var is read from the fallback.
      if( dataSource == null || field == null || !(field instanceof SpecialVarField) )
          return false;

      // special var type codes answered from the data source
      switch( ((SpecialVarField)field).getSpecialVarType().getCode() )
      {
          // Must list exactly the codes handled in getSpecialValue; a code accepted here but
          // missing there ends in the assertion.
          case 7:
          case 9:
          case 17:
              return true;
          default:
              return false;
      }
  }

  /**
   * Returns the value of a special var field, taken from the data source.
   * @param pageNNOM the special var field
   * @return Value
   */
  private Value getSpecialValue( CellValue pageNNOM)
  {
      CrystalAssert.check( dataSource != null );
      CrystalAssert.check( pageNNOM instanceof SpecialVarField,
                    "Field not an instance of SpecialVarFieldDefinition") ;

      SpecialVarField spf = (SpecialVarField)pageNNOM;
      switch (spf.getSpecialVarType().getCode())
      {
      case 7:
        return NumberValue.fromLong(dataSource.getRowCount());
      case 9:
          // Only when there are rows; otherwise it leaves the switch and null is returned.
          if (dataSource.hasRows())
              return NumberValue.fromLong( dataSource.getColumnCount() );
          break;
      case 17:
      {
          // The text is taken in the locale of the report that owns the field.
          MessageResources factory = DataEngineResources.getInstance( spf.getDataDefinition().getReportDefinition().getLocale() );
          String result;
          // With rows the message gets the row count and the column count as arguments; without
          // rows only the row count.
          if( dataSource.hasRows() )
              result = factory.getString( "PageNofM", new Object[]{new Integer(dataSource.getRowCount()), new Integer( dataSource.getColumnCount() )} );
          else
                  result = factory.getString("PageN", dataSource.getRowCount() );
          return StringValue.fromString( result );
      }
      default:
          CrystalAssert.check(false,"Unknown special var field type");
      }
    // Reached for code 9 without rows and for unknown codes.
    return null;
   }
};
