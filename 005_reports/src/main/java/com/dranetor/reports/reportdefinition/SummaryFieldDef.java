/*
 * Defines a summary field: an aggregate operation applied to a summarized field. It can also take
 * a secondary field for correlation, covariance and weighted average, an N for percentile, nth
 * largest, nth smallest and nth most frequent, and options for percentage, placement and
 * cross-tab. updateResultType recomputes the result type and size, and the setters for the
 * summarized field, the operation and the percentage flag call it through refresh. Field slots are
 * filled through CellValue.swapFieldRefs; this object is passed as the third argument except for
 * the second slot filled with a field that fills both slots, which gets null. Loading either reads
 * the fields inline in readFrom, or appends references that collectChildren later resolves and
 * hands to the setters.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.Acceptor;
import com.dranetor.reports.common.AcceptorHandler;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

/**
 * Defines a field that summarizes another field.
 */
public class SummaryFieldDef extends CellValue implements AcceptorHandler
{
   /**
    * Field to be summarized -- can be "this."
    */
   protected CellValue summarizedField = null;
   /**
    * Aggregate operator to be applied
    */
   protected ObjectKind summaryOperation = null;
   /**
    * For two-argument summary operations
    */
   protected CellValue secondaryField = null;
   /**
    * N for the operations that take one
    */
   protected int nthValue = 0;
   /**
    * to handle percentage summaries
    */
   protected boolean showPercentage = false;
   /**
    * base of percentage summaries
    */
   protected int percentageBase = 0;

   /**
    * Specifies where to place totals...
    */
   protected SummaryPlacement placement = null;

   /**
    * Specifies how to handle cross tabs.
    */
   protected CrossTabSummaryType crossTabType = null;

   /**
    * CTOR 1
    */
   protected SummaryFieldDef( DataDefinition dataDefinition )
   {
      // Leaves both field slots, the operation, the placement and the cross-tab type null;
      // updateResultType is not run here.
      super( dataDefinition );
   }

   /**
    * CTOR2
    * @param dataDefinition
    * @param field Field to be summarized -- can be "this."
    * @param operation Operator to be applied to field
    * @param secondField Second field for 2-argument summary operations; can be "this."
    * @param i the nth value
    */
   SummaryFieldDef( DataDefinition dataDefinition,
                    CellValue field,
                    ObjectKind operation,
                    CellValue secondField,
                    int i )
   {
      // Delegates with defaults: first placement, no cross-tab percentage, a base of 0 and no
      // percentage display.
      this( dataDefinition,
            field,
            operation,
            secondField,
            i,
            SummaryPlacement.PLACE_FIRST,
            CrossTabSummaryType.NOT_PERCENTAGE,
            0,
            false);
   }

   /**
    * CTOR3
    * @param dataDefinition
    * @param field Field to be summarized -- can be "this."
    * @param operation - aggregate operator
    * @param secondField Secondary field for 2-argument aggregate operators
    * @param i the nth value
    * @param lastPlacement - where to place summary
    * @param crossTabType - what type of cross tab summary to perform
    * @param percentageBase - (for cross tabs) the group level cross tab summary base
    * @param showPercentage - (for groups) - show as percentage
    */
   SummaryFieldDef( DataDefinition dataDefinition,
                    CellValue field,
                    ObjectKind operation,
                    CellValue secondField,
                    int i,
                    SummaryPlacement lastPlacement,
                    CrossTabSummaryType crossTabType,
                    int percentageBase,
                    boolean showPercentage)
   {
      super(dataDefinition);
      // The scalar options are set before the fields are swapped in, because updateResultType, run
      // last, reads the operation and the percentage flag.
      this.summaryOperation = operation;
      this.nthValue = i;
      this.placement = lastPlacement;
      this.crossTabType = crossTabType;
      this.percentageBase = percentageBase;
      this.showPercentage = showPercentage;

      // No owner for the secondary field when it is the summarized field too.
      SummaryFieldDef newFD = ( field == secondField ) ? null : this;
           // Both slots are still null at this point, so each swap only installs the incoming
           // field.
           secondaryField = swapFieldRefs( secondaryField, secondField, newFD);

      // The summarized slot always gets this as the third argument, even when the same field fills
      // the secondary slot.
      summarizedField = CellValue.swapFieldRefs( summarizedField, field, this );

      // This must come after summarizedField is set; with a null field the type falls back to ANY.
      updateResultType();
   }

   /**
    * Recomputes the result value type and size from the summarized field
    * and the summary operation.
    */
   private void updateResultType()
   {
      // With no summarized field the result is ANY with size 131070, and the operation is not
      // consulted, so a null summaryOperation is never read here.
      if( summarizedField == null )
      {
         setValueType( ValueType.ANY );
         valueSize = 131070;
         return;
      }

      // The type from before this call is kept only for the count case, where a LONG_INTEGER
      // result stays LONG_INTEGER.
      ValueType oldType = getValueTypeRef();

      // The result starts from the summarized field's type and size. Each case below either keeps
      // them or switches to NUMBER with FieldTypeMapper's size for NUMBER. summaryOperation must
      // not be null past this point because getCode is called on it.
      setValueType( summarizedField.getValueTypeRef() );
      valueSize = summarizedField.getSize();

      switch( summaryOperation.getCode() )
      {
            // Sum and average keep CURRENCY only when no percentage is shown. For example, the sum
            // of a CURRENCY field stays CURRENCY, but becomes NUMBER with showPercentage set, and
            // the sum of an INTEGER field becomes NUMBER.
            case 0:  // sum
            case 1:  // average
            {
                  if( !isShowPercentage() && getValueTypeRef() == ValueType.CURRENCY )
                  {
                        break;
                  }
                  setValueType( ValueType.NUMBER );
                  valueSize = FieldTypeMapper.getValueTypeSize(getValueTypeRef() );
                  break;
            }

            // These statistics always give NUMBER, whatever the field type or percentage flag.
            case 2:  // variance
            case 7:  // population variance
            case 10: // correlation
            case 11: // covariance
            {
                  setValueType( ValueType.NUMBER );
                  valueSize = FieldTypeMapper.getValueTypeSize(getValueTypeRef() );
                  break;
            }

            // These keep CURRENCY and turn every other type into NUMBER; the percentage flag plays
            // no part.
            case 3:  // standard deviation
            case 8:  // population standard deviation
            case 12: // weighted average
            case 13: // median
            case 14: // percentile
            {
                  if( getValueTypeRef() != ValueType.CURRENCY )
                  {
                     setValueType( ValueType.NUMBER );
                     valueSize = FieldTypeMapper.getValueTypeSize(getValueTypeRef() );
                  }
                  break;
            }

            // Without a percentage, a CURRENCY field or any field that is not a range keeps its
            // own type. A non-currency range field, or any field when a percentage is shown, gives
            // NUMBER.
            case 4:  // maximum
            case 5:  // minimum
            {
                  if( !isShowPercentage()
                      && ( getValueTypeRef() == ValueType.CURRENCY || !summarizedField.isRange() ) )
                  {
                        break;
                  }
                  setValueType( ValueType.NUMBER );
                  valueSize = FieldTypeMapper.getValueTypeSize(getValueTypeRef() );
                  break;
            }

            // Counts ignore the field type. They give NUMBER when shown as a percentage, and
            // otherwise INTEGER, or LONG_INTEGER if the result was LONG_INTEGER before this call.
            case 6:  // count
            case 9:  // distinct count
            {
                  if( isShowPercentage() )
                  {
                        setValueType( ValueType.NUMBER );
                        valueSize = FieldTypeMapper.getValueTypeSize(getValueTypeRef() );
                        break;
                  }
                  setValueType( oldType == ValueType.LONG_INTEGER ? ValueType.LONG_INTEGER : ValueType.INTEGER );
                  valueSize = FieldTypeMapper.getValueTypeSize(getValueTypeRef() );
                  break;
            }

            // Only a non-currency range field changes, to NUMBER. Otherwise the summarized type
            // and size pass through; for example, the mode of a non-range field keeps that field's
            // type.
            case 15: // nth largest
            case 16: // nth smallest
            case 17: // mode
            case 18: // nth most frequent
            {
                  if( getValueTypeRef() != ValueType.CURRENCY && summarizedField.isRange() )
                  {
                     setValueType( ValueType.NUMBER );
                     valueSize = FieldTypeMapper.getValueTypeSize(getValueTypeRef() );
                  }
                  break;
            }

            // Other codes keep the summarized field's type and size unchanged.
            default:
                  break;
      } // end switch

   }

   /**
    * Do something internally when secondary info changes.
    */
   private void refresh()
   {
      updateResultType();
   }

   /**
    * @return true
    */
   public boolean isSummaryField()
   {
      return true;
   }

   public CellValue getSummarizedField()
   {
      return summarizedField;
   }

   void setSummarizedField(CellValue cellvalue)
   {
      // Setting the current field again returns early, so refresh does not run.
      if ( summarizedField == cellvalue )         {
                  return;
            }
      else
      {
            // This must be computed before the clear below, because afterwards the two slots no
            // longer refer to the same field.
            boolean wasOwned = ( summarizedField == secondaryField &&
                                 secondaryField != null );

            // Passing null clears the old summarized field first; a second swap below installs the
            // new one.
            summarizedField = CellValue.swapFieldRefs(summarizedField,
                                                      null,  this);

            // Since secondary was previously a common field, we must
            // explictly remove this field from its list ofChildren.
            if ( wasOwned )            {
               secondaryField.detachFrom(this);
            }

            // If the new field already fills the secondary slot, null is passed as the third
            // argument, the same rule the constructor uses for a field in both slots.
            SummaryFieldDef newFD = ( secondaryField == cellvalue ) ? null : this;
            summarizedField = swapFieldRefs( summarizedField, cellvalue, newFD);

            // The type and size are recomputed from the new field. setSecondaryField has no such
            // step, because the secondary field never affects the result type.
            refresh();
      }
   }

   public ObjectKind getSummaryOperation()
   {
      return summaryOperation;
   }

   void setSummaryOperation(ObjectKind objectkind)
   {
      // There is no equality check, so refresh runs even when the operation is unchanged.
      summaryOperation = objectkind;
      refresh();
   }

   /**
    * Return the showPercentage property
    */
   public boolean isShowPercentage()
   {
       return showPercentage;
   }

   /**
    * set the showPercentage property
    */
   void setShowPercentage(boolean showPercentage)
   {
      this.showPercentage = showPercentage;
      // Turning the percentage off resets percentageBase to 0; turning it on leaves the current
      // base in place.
      if ( ! this.showPercentage )
      {
         this.percentageBase = 0;
      }
      // The flag changes the result type for sum, average, maximum, minimum and the counts, so the
      // type is recomputed.
      refresh();
   }

   public void handleVisit(Object obj, Acceptor acceptor, Object obj2)     {
   }

public CellValue getSecondaryField()
{
      return secondaryField;
}

void setSecondaryField(CellValue cellvalue)
{
      if ( secondaryField == cellvalue )         {
            return;
         }
      else
      {
            // This is the same shared-field test as in setSummarizedField, taken before the
            // secondary slot is cleared.
            boolean wasOwned = ( summarizedField == secondaryField && secondaryField != null );

            secondaryField = CellValue.swapFieldRefs(secondaryField,
                                                      null,  this);

            // Since we owned secondary previously, we must
            // explictly remove this field from its list of Children.
            if ( wasOwned )            {
               // When both slots held one field, the summarized slot still refers to it, so it is
               // detached through that slot.
               summarizedField.detachFrom(this);
            }

            // If the new field already fills the summarized slot, null is passed as the third
            // argument, as in the constructor.
            SummaryFieldDef newFD = ( summarizedField == cellvalue ) ? null : this;
            secondaryField = swapFieldRefs( secondaryField, cellvalue, newFD);
      }
}

public int getNthValue()
{
      return nthValue;
}

void setNthValue(int i)
{
      // No refresh is needed: N appears only in the formula and display text, never in the result
      // type.
      nthValue = i;
}

   /**
    * Builds the formula form of this summary.
    */
   public String getBracedName()
   {
      // The prefix comes from the operation code, and the N variants put nthValue first. For
      // example, code 15 with nthValue 3 gives the prefix NthLargest (3, followed by the
      // summarized field's braced name.
      String nth = String.valueOf( nthValue );
      String name;
      switch( summaryOperation.getCode() )
      {
            case 0:
            {
                  name = "Sum (";
                  break;
            }
            case 1:
            {
                  name = "Average (";
                  break;
            }
            case 2:
            {
                  name = "Variance (";
                  break;
            }
            case 3:
            {
                  name = "StdDev (";
                  break;
            }
            case 4:
            {
                  name = "Maximum (";
                  break;
            }
            case 5:
            {
                  name = "Minimum (";
                  break;
            }
            case 6:
            {
                  name = "Count (";
                  break;
            }
            case 7:
            {
                  name = "PopulationVariance (";
                  break;
            }
            case 8:
            {
                  name = "PopulationStdDev (";
                  break;
            }
            case 9:
            {
                  name = "DistinctCount (";
                  break;
            }
            case 10:
            {
                  name = "Correlation (";
                  break;
            }
            case 11:
            {
                  name = "Covariance (";
                  break;
            }
            case 12:
            {
                  name = "WeightedAverage (";
                  break;
            }
            case 13:
            {
                  name = "Median (";
                  break;
            }
            case 14:
            {
                  name = "PthPercentile (" + nth + ", ";
                  break;
            }
            case 15:
            {
                  name = "NthLargest (" + nth + ", ";
                  break;
            }
            case 16:
            {
                  name = "NthSmallest (" + nth + ", ";
                  break;
            }
            case 17:
            {
                  name = "Mode (";
                  break;
            }
            case 18:
            {
                  name = "NthMostFrequent (" + nth + ", ";
                  break;
            }
            // An unknown code is logged and gives an empty string instead of an exception.
            default:
            {
                  CrystalAssert.check(false);
                  Logger.getLogger("com.dranetor.reports.printengine.SummaryFieldBase").error("Unknown summary operation in getFormulaForm");
                  return "";
            }
      }
      String fieldName1 = summarizedField.getBracedName();
      if ( fieldName1 == "" ){
            return "";
      }
      name = name + fieldName1;
      // Only the three two-argument operations append the secondary field, after a comma; a null
      // secondary field appends an empty name.
      if ( summaryOperation == ObjectKind.CORRELATION
           || summaryOperation == ObjectKind.COVARIANCE
           || summaryOperation == ObjectKind.WEIGHTED_AVERAGE ){
            String fieldName2 = ( secondaryField != null ) ? secondaryField.getBracedName() : "";
            name += ", " + fieldName2;
      }
      return name;
}

   /**
    * Return the percentageBase property
    */
   public int getPercentageBase()
   {
       return percentageBase;
   }

   /**
    * set the percentageBase property
    */
   void setPercentageBase(int percentageBase)
   {
      // The base is stored as given, with no refresh and no check against the percentage or
      // cross-tab settings.
      this.percentageBase = percentageBase;
   }

   /**
    * Return the crossTabType property
    */
   public CrossTabSummaryType getCrossTabType()
   {
       return crossTabType;
   }

   /**
    * set the crossTabType property
    */
   void setCrossTabType(CrossTabSummaryType crossTabType)
   {
      this.crossTabType = crossTabType;
      // Switching to NOT_PERCENTAGE resets the base to 0; the other cross-tab types keep the
      // current base.
      if ( this.crossTabType == CrossTabSummaryType.NOT_PERCENTAGE )
      {
         percentageBase = 0;
      }
   }

   /**
    * Get the position for the summary field.
    */
   public SummaryPlacement getPlacement()
   {
      return placement;
   }

   /**
    * Set the position for the summary field.
    *
    * @param position where to place the summary
    */
   void setPlacement(SummaryPlacement position)
   {
      placement = position;
   }


   public int getDefaultIndex()
   {
      return -1;
   }

   /**
    * Determines if this summary is a simple aggregate: a summarized field of
    * type any with one of the operations checked below.
    */
   public boolean isSimpleAggregate()
   {
      CrystalAssert.check( summarizedField != null );
      // This tests the summarized field's own type copy, not this summary's result type. For
      // example, SUM over an ANY field is simple, but SUM over a CURRENCY field is not.
      if ( ( summarizedField != null)
         && ( summarizedField.getValueTypeCopy() == ValueType.ANY ) ){

         if( ( summaryOperation == ObjectKind.MAXIMUM )
             || ( summaryOperation == ObjectKind.MINIMUM )
             || ( summaryOperation == ObjectKind.AVERAGE )
             || ( summaryOperation == ObjectKind.COUNT )
             || ( summaryOperation == ObjectKind.SUM )
             || ( summaryOperation == ObjectKind.DISTINCT_COUNT ) )
         {
             return true;
         }
      }
      return false;
   }

   /**
    * Collect the field reference IDs from the database definition
    * and construct summarized, etc.
    */
   void collectChildren(List vectorUnserChildren)
      throws ReportException
   {
      // Entry 0 resolves the summarized field and entry 1 the secondary field, matching the order
      // in which readFrom appends them. Any further entries are still looked up and can still
      // throw, but they are not stored.
      for (int i = 0; i < vectorUnserChildren.size(); i++)
      {
             // Get the field reference
             AreaPairState fieldRef = (AreaPairState)vectorUnserChildren.get(i);
             CrystalAssert.check(fieldRef != null);
             CrystalAssert.check( this == fieldRef.area, "Failed Assert: this == fieldRef.parentFieldDef");

             // Lookup the field managed currently by the DD.
             FormulaSerializer dataDef = (FormulaSerializer)getDataDefinition();
             CrystalAssert.check(dataDef != null);

             CellValue field = null;
             // An index equal to MAX_VALUE_BYTES marks an absent reference; field stays null and
             // null is handed to the setter.
             if ( fieldRef.index != CellValue.MAX_VALUE_BYTES )
             {
                field = dataDef.getFieldByType( fieldRef.kind, fieldRef.index );
                if( field == null )
                {
                   // A reference that names no field in the data definition stops the load.
                   throw new ReportException( ReportDefinitionResources.getFactory(), "InvalidSummaryFieldDefIndex" );
                }
                CrystalAssert.check(field != null );
             }

             // Hand over the resolved field reference to the FD
             if( i == 0 )
            {
                // Going through the setters applies the shared-field rule and, for the summarized
                // field, recomputes the result type.
                setSummarizedField(field);
             }
             else if( i == 1 )
            {
                setSecondaryField(field);
             }
       }
   }

   /**
    * Collects this field and, when the options ask for it, the summarized
    * and secondary fields.
    */
   public void collectSelf(Set vectorUnser, ReportOptions options)
   {
      // The base class collects this field. The operands are added only when options.showPage is
      // set, and collectFields receives the slots even when they are null.
      super.collectSelf(vectorUnser, options);

      if(options.showPage)
      {
         CellValue.collectFields(summarizedField, vectorUnser, options);
         CellValue.collectFields(secondaryField, vectorUnser, options);
      }
   }

   /**
    * Read from a Stream.
    */
   void readFrom( ITslvInputRecordArchive stream,
                  List vectorReference,
                  boolean posRList)
    throws ReportException, ReadException
   {
       // enter block and read the fields of summaryFieldDef
       stream.loadRecord(126, 1792, 101);

       // Prepare the DD.
       super.readFieldRecord(stream);

       // read the summaryOperation
       summaryOperation = ObjectKind.fromCode(stream.loadInt8u());

       // One unsigned byte is read and discarded to reach the nthValue field that follows it in
       // the stream.
       stream.loadInt8u();

       // read the nthValue
       nthValue = stream.loadInt32();

       // Read the Summarized Field fieldRef from the stream.
       CrystalAssert.check( dataDefinition != null );
       // With posRList the field definitions are read inline and set now. Otherwise each is
       // appended to vectorReference for collectChildren to resolve later.
       if (posRList)
       {
            CrystalAssert.check( summarizedField == null );
            setSummarizedField( dataDefinition.readFieldDefinition( stream ) );
       }
       else
       {// read position, append
            CrystalAssert.check( summarizedField == null );
            ((FormulaSerializer)dataDefinition).readFieldReference( vectorReference, stream, this );
       }

       // The secondary field must follow the summarized one, matching both the stream order and
       // the index 1 that collectChildren assigns to it.
       if (posRList)
       {
          CrystalAssert.check( secondaryField == null );
          setSecondaryField( dataDefinition.readFieldDefinition( stream ) );
       }
       else
       {// read position, append
          CrystalAssert.check( secondaryField == null );
          ((FormulaSerializer)dataDefinition).readFieldReference( vectorReference, stream, this );
       }

       // The trailing options are optional: each group is read only if bytes remain in the record,
       // so a shorter record keeps the current values for the rest.
       if (stream.getNBytesLeftInRecord() > 0)
       {
           showPercentage = stream.loadBoolean();
           if (showPercentage)
           {
                // A base is present in the stream only when the percentage flag is true.
                percentageBase = stream.loadInt16s();
           }
       }

       if (stream.getNBytesLeftInRecord() > 0)
       {
           placement = SummaryPlacement.fromValue(stream.loadInt8u());
       }

       if (stream.getNBytesLeftInRecord() > 0)
       {
           crossTabType = CrossTabSummaryType.fromValue(stream.loadInt8u());
           // A cross-tab percentage type carries its own base, which overwrites any base read with
           // the percentage flag above.
           if (crossTabType != CrossTabSummaryType.NOT_PERCENTAGE)
           {
                percentageBase = stream.loadInt16s();
           }
      }

      // exiting the SummaryFD section
      stream.skipRestOfRecord();
   }

   /**
    * Build the default name for the SummaryFd from the summarized
    * and secondary arguments
    */
   String buildDisplayText(String fieldstr1, String fieldstr2)
   {
      String retstr;
      // The message key is SUMMARYTYPE followed by the operation code, for example SUMMARYTYPE0
      // for sum. The arguments depend on how many operands the operation takes.
      switch( summaryOperation.getCode() )
      {
            // These two-field forms receive both strings and never get the percentage wrapping.
            case 10: // correlation
            case 11: // covariance
            case 12: // weighted average
            {
                  // Two-argument summaries get no percentage text.
                  retstr = ReportDefinitionResources.loadMessage(
                                 dataDefinition.createReport().getLocale(),
                                 "SUMMARYTYPE"+String.valueOf(summaryOperation.getCode()),
                                 new Object[]{ fieldstr1, fieldstr2 } );
                  break;
            }

            // N comes first in the arguments and fieldstr2 is ignored; for example, NthLargest
            // with nthValue 5 passes "5" and fieldstr1. Mode (17) is not listed here, so it falls
            // to the one-field default.
            case 14: // percentile
            case 15: // NthLargest
            case 16: // NthSmallest
            case 18: // NthMostFrequent
            {
                  retstr = ReportDefinitionResources.loadMessage(
                                 dataDefinition.createReport().getLocale(),
                                 "SUMMARYTYPE"+String.valueOf(summaryOperation.getCode()),
                                 new Object[]{ String.valueOf(nthValue), fieldstr1 } );
                  break;
            }

            // Every other code takes one field, and only these codes can be wrapped in the
            // PERCENTAGESUMMARY message around the already built text.
            default:
            {
                  retstr = ReportDefinitionResources.loadMessage(
                                 dataDefinition.createReport().getLocale(),
                                 "SUMMARYTYPE"+String.valueOf(summaryOperation.getCode()),
                                 new Object[]{ fieldstr1 } );

                  /*
                   * Add (Percentage) string if needed. The incoming summarized-field display is embedded
                   * in this string.
                   */
                  if (showPercentage)
                  {
                        retstr = ReportDefinitionResources.loadMessage( dataDefinition.createReport().getLocale(),
                                        "PERCENTAGESUMMARY", new Object[]{ retstr } );
                  }
                  break;
            }
      }

      return retstr;
   }

   public boolean equals(Object other)
   {
      // The exact same class is required, so an instance of a subclass never equals a plain
      // SummaryFieldDef.
      if ((other == null) || (this.getClass() != other.getClass())){
            return false;
      }
      SummaryFieldDef sfd = (SummaryFieldDef) other;
      // Fields, operation, placement and cross-tab type are compared by identity. The base is
      // compared only when a percentage is shown or the cross-tab type is not NOT_PERCENTAGE; for
      // example, two non-percentage summaries with bases 0 and 4 still compare equal.
      return ( summarizedField == sfd.summarizedField
              && summaryOperation == sfd.summaryOperation
              && secondaryField == sfd.secondaryField
              && nthValue == sfd.nthValue
              && showPercentage == sfd.showPercentage
              && ( ! showPercentage || percentageBase == sfd.percentageBase )
              && ( crossTabType == CrossTabSummaryType.NOT_PERCENTAGE || percentageBase == sfd.percentageBase )
              && placement == sfd.placement
              && crossTabType == sfd.crossTabType
             );
   }

   public int hashCode()
   {
      // Each present member is folded in as 19 * hash + part, and null members are skipped. With
      // every member null, nthValue 0 and no percentage, the hash goes 87, then 1653, then 32644;
      // a null cross-tab type counts as a percentage type, so base 0 gives 620236.
      int hash = 87;
      if ( summarizedField != null )
      {
         hash = 19 * hash + summarizedField.hashCode();
      }
      if ( summaryOperation != null )
      {
         hash = 19 * hash + summaryOperation.hashCode();
      }
      if ( secondaryField != null )
      {
         hash = 19 * hash + secondaryField.hashCode();
      }
      hash = 19 * hash + nthValue;
      // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
      hash = 19 * hash + ( showPercentage ? 1231 : 1237 );
      // This uses the same condition as equals for comparing the base, so objects that are equal
      // also hash alike.
      hash = ( showPercentage || crossTabType != CrossTabSummaryType.NOT_PERCENTAGE ) ? 19 * hash + percentageBase : hash;
      if ( placement != null )
      {
         hash = 19 * hash + placement.hashCode();
      }
      if ( crossTabType != null )
      {
         hash = 19 * hash + crossTabType.hashCode();
      }
      return hash;
   }

   /**
    * Provides two shared placement instances. fromValue maps 0 and 1 back to them and throws
    * IndexOutOfBoundsException for any other code, so readFrom fails on a bad placement byte.
    */
   public static final class SummaryPlacement
   {
      public final static int PLACE_FIRST_VALUE = 0;
      public final static int PLACE_LAST_VALUE = 1;

      public final static SummaryPlacement PLACE_FIRST = new SummaryPlacement( PLACE_FIRST_VALUE );
      public final static SummaryPlacement PLACE_LAST = new SummaryPlacement( PLACE_LAST_VALUE );

      private int value = 0;

      private SummaryPlacement( int value )
      {
         this.value = value;
      }

      public final static SummaryPlacement fromValue( int theValue )
                                        throws IndexOutOfBoundsException
      {
         switch( theValue )
         {
            case PLACE_FIRST_VALUE:
               return PLACE_FIRST;
            case PLACE_LAST_VALUE:
               return PLACE_LAST;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      public int getValue()
      {
         return value;
      }
   }

   /**
    * Provides three shared cross-tab instances with codes 0 to 2. fromValue and isValidValue
    * accept the same codes, and toString gives a fixed name for each code.
    */
   public static final class CrossTabSummaryType
   {
      public final static int NOT_PERCENTAGE_VALUE = 0;
      public final static int ROW_PERCENTAGE_VALUE = 1;
      public final static int COL_PERCENTAGE_VALUE = 2;

      public final static CrossTabSummaryType NOT_PERCENTAGE = new CrossTabSummaryType( NOT_PERCENTAGE_VALUE );
      public final static CrossTabSummaryType ROW_PERCENTAGE = new CrossTabSummaryType( ROW_PERCENTAGE_VALUE );
      public final static CrossTabSummaryType COL_PERCENTAGE = new CrossTabSummaryType( COL_PERCENTAGE_VALUE );

      private final int value;

      private CrossTabSummaryType( int value )
      {
         this.value = value;
      }

      public final static CrossTabSummaryType fromValue( int theValue )
                                        throws IndexOutOfBoundsException
      {
         switch( theValue )
         {
            case NOT_PERCENTAGE_VALUE:
               return NOT_PERCENTAGE;
            case ROW_PERCENTAGE_VALUE:
              return ROW_PERCENTAGE;
            case COL_PERCENTAGE_VALUE:
              return  COL_PERCENTAGE;
            default:
               throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Lets a caller test a code before calling fromValue; for example, isValidValue(3) is false,
       * where fromValue(3) would throw.
       */
      public static boolean isValidValue( int theValue )
      {
         switch( theValue )
         {
            case NOT_PERCENTAGE_VALUE:
            case ROW_PERCENTAGE_VALUE:
            case COL_PERCENTAGE_VALUE:
               return true;

            default:
               return false;
         }
      }

      /**
       * @return the integer value that this object represents.
       */
      public int getValue()
      {
         return value;
      }

     /**
       * @return the mneumonic representation of this object's value.
       */
      public String toString()
      {
         switch( value )
         {
            case NOT_PERCENTAGE_VALUE:
               return "notPercentage";
            case ROW_PERCENTAGE_VALUE:
               return "rowPercentage";
            case COL_PERCENTAGE_VALUE:
               return "colPercentage";

            default:
               CrystalAssert.check( false, "Unexpected CrossTabSummaryType" );
               return "";
         }
      }
   }

}
