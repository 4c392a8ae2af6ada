package com.jalrolor.reports.crosstab;

import com.renrotor.prompting.exceptions.PromptingException;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.Values;
import com.renrotor.reports.crprompting.CRPromptObjectType;
import com.renrotor.reports.crprompting.IPromptMetaObjects;
import com.renrotor.reports.crprompting.PromptMetaObject;
import com.renrotor.reports.crprompting.PromptMetaObjects;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.common.ChangeHint;
import com.jalrolor.reports.common.Identifiable;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ArchiveFormatException;
import com.jalrolor.reports.common.archive.ArchiveReader;
import com.jalrolor.reports.common.archive.ArchiveWriter;
import com.jalrolor.reports.common.archive.RecordHeader;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.observer.ChangeListener;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Holds the values chosen for one parameter field, each paired with a unique value, plus per-value
 * descriptions and a discrete-selection flag, and saves and loads them as a record of type 49.
 */
public class ParameterValues2 implements Identifiable, ChangeListener, ValueContainer
{
  private ParameterFieldDef parameterField = null; // Parameter the value is associated with.
  private List<CrystalValue> values = new ArrayList<CrystalValue>(0);
  private List<CrystalValue> uniqueValues = new ArrayList<CrystalValue>(0);
  private List<String> descriptions = new ArrayList<String>();

  private boolean discrete = false;

  private ParameterValues2() {}

  public ParameterValues2( ParameterFieldDef parameterField_ )
  {
    this.parameterField = parameterField_;
  }

  /**
   * Copies the three lists and the discrete flag from source but binds the copy to
   * newParameterDef. When source is null, no field is set, so parameterField stays null and the
   * lists stay empty.
   */
  public ParameterValues2( ParameterFieldDef newParameterDef, ParameterValues2 source )
  {
    if ( source != null )
    {
      this.parameterField = newParameterDef;

      this.values.addAll( source.values );
      this.descriptions.addAll( source.descriptions );
      this.uniqueValues.addAll( source.uniqueValues );
      this.discrete = source.discrete;
    }
  }

  public ParameterValues2( ParameterValues2 oldValue )
  {
    this( oldValue.parameterField, oldValue );
  }

  public void onChange(Object subject, ChangeHint hint, Object param2)
  {
  }

  /**
   * Copies the properties of this object from the specified object.
   * @param oldValue the object to copy from
   * @precond oldValue != null
   */
  public void copyFrom( ParameterValues2 oldValue )
  {
    this.parameterField = oldValue.parameterField;

    this.values.clear();
    this.values.addAll( oldValue.values );

    this.descriptions.clear();
    this.descriptions.addAll( oldValue.descriptions );

    this.uniqueValues.clear();
    this.uniqueValues.addAll( oldValue.uniqueValues );

    this.discrete = oldValue.discrete;
  }

  /**
   * Two objects are equal when they share the same parameterField instance, have lists of the same
   * sizes, the same discrete flag, and equal values and unique values position by position.
   * Description text is compared only by count.
   */
  public boolean equals( Object o )
  {
    if ( o == null ) return false;

    // object should be the same type
    if ( !(o instanceof ParameterValues2) ) return false;

    ParameterValues2 value2 = (ParameterValues2)o;

    // parameterField reference equality should be sufficient
    if ( this.parameterField != value2.parameterField ) return false;

    if ( this.values.size() != value2.values.size() ) return false;

    if ( this.descriptions.size() != value2.descriptions.size() ) return false;

    if ( this.uniqueValues.size() != value2.uniqueValues.size() ) return false;

    if ( this.discrete != value2.discrete ) return false;

    for ( int i = 0; i < this.values.size(); i++ )
    {
      // Null entries are allowed here. A null matches only another null, and calling equals on it
      // would throw.
      if ( this.values.get(i) == null )
      {
        // subject is null, object should be null too
        if ( value2.values.get(i) != null ) return false;
      }
      // equals() is applied polymorphically against the correct subclass
      else if ( this.values.get(i).equals( value2.values.get(i) ) == false )
      {
        return false;
      }
    }

    for ( int i = 0; i < this.uniqueValues.size(); i++ )
    {
      if ( this.uniqueValues.get(i) == null )
      {
        // subject is null, object should be null too
        if ( value2.uniqueValues.get(i) != null ) return false;
      }
      // equals() is applied polymorphically against the correct subclass
      else if ( this.uniqueValues.get(i).equals( value2.uniqueValues.get(i) ) == false )
      {
        return false;
      }
    }

    return true;
  }

  public int hashCode()
  {
    int hash = 17;
    hash = 37 * parameterField.hashCode();
    hash = 37 * values.hashCode();
    hash = 37 * uniqueValues.hashCode();
    return hash;
  }

  /**
   * The id must be an Integer equal to the field's version number. Any other type, or null, never
   * matches.
   */
  public boolean matchesId( Object id )
  {
    if ( id == null ) return false;

    if ( !(id instanceof Integer) ) return false;

    Integer refId = (Integer)id;
    return ( this.parameterField.getVersion() == refId.intValue() );
  }

  public ParameterFieldDef getParameterField()
  {
    return parameterField;
  }

  public void markDiscrete()
  {
    this.discrete = true;
  }

  public boolean isDiscrete()
  {
    return this.discrete;
  }

  /**
   * The object is usable only while its field is still listed among the field's parameter fields,
   * or the field is a range source. The field's range setting must also agree with
   * allowsMultipleValues.
   */
  public boolean isUsable()
  {
    if ( parameterField == null ) return false;

    if ( !parameterField.getParameterFields().contains( parameterField ) && ( !parameterField.isRangeSource() ) ) return false;

    if ( parameterField.allowsRangeValues() != allowsMultipleValues() ) return false;

    return true;
  }

  /**
   * @return Number of unfiltered values.
   */
  public int getValueCount()
  {
    return values.size();
  }

  public CrystalValue getValue( int index )
  {
    return values.get(index);
  }

  /**
   * @return All the values rolled together, in an array to group them if need be.
   */
  public CrystalValue getCombinedValue()
  {
    CrystalAssert.check( false, "Method probably doesn't work the way it should" );

    if ( values.size() == 0 )
      return null;
    else if ( values.size() == 1 && !parameterField.allowsMultipleValues() )
    {
      return values.get(0);
    }
    else
    {
      CrystalAssert.check( parameterField.allowsMultipleValues(), "There is more than one value for a parameter which does not allow multiple values" );

      if ( parameterField.usesMixedRange() )
        return ArrayValue.fromMixedRangeList( values );

      return ArrayValue.fromList( values );
    }
  }

  /**
   * If the field takes only one value, each add first discards all earlier values, descriptions
   * and unique values. A null subject is never stored, but it still marks the object discrete when
   * the field is nullable. A null subject with a null field throws from isNullable.
   */
  public void addValue( CrystalValue subject, CrystalValue uniqueValue )
  {
    if ( parameterField != null && !parameterField.allowsMultipleValues() )
      this.clearValues();

    if ( subject != null || parameterField.isNullable() )
      discrete = true;

    if ( subject != null )
    {
      values.add( subject );
      uniqueValues.add( uniqueValue );
    }
  }

  /**
   * @return unmodifiable List<String> of the value descriptions
   */
  public List<String> getDescriptions()
  {
    return Collections.unmodifiableList( this.descriptions );
  }

  /**
   * @param desc the new value descriptions
   */
  public boolean setDescriptions( List<String> desc )
  {
    descriptions.clear();
    return descriptions.addAll( desc );
  }

  /**
   * Reads the field's range setting, not its multiple-values setting. This choice decides whether
   * save writes ranges as start/end pairs.
   */
  boolean allowsMultipleValues()
  {
    return ( parameterField == null ) ? false : parameterField.allowsRangeValues();
  }

  /**
   * Clears all values, descriptions and unique values.
   */
  public void clearValues()
  {
    values.clear();
    descriptions.clear();
    uniqueValues.clear();
    discrete = false;
  }

  /**
   * Writes the ParameterValue2 state to the provided ArchiveWriter
   * @param rw the ArchiveWriter to be written to
   * @throws SaveLoadException
   * @throws ArchiveException
   */
  public void save( ArchiveWriter rw )
    throws SaveLoadException, ArchiveException
  {
    rw.writeRecordHeader( 49 /* parameter value record */, FORMAT_VERSION_CURRENT, 4 );
    {
      rw.writeInt( parameterField.getVersion() );

      // Value type of the parameter
      ValueType valueType = parameterField.getValueType();

      rw.writeShort( valueType.value() );

      boolean allowsRange = allowsMultipleValues();
      rw.writeBoolean( allowsRange );
      int valuesCount = getValueCount();
      int flagsCount = allowsRange ? valuesCount : 0;
      // Each range is written as two serialized values, so nValues doubles. For example, 3 ranges
      // give nValues 6 and flagsCount 3.
      int nValues = valuesCount * (allowsRange ? 2 : 1);

      rw.writeCount( nValues );

      List<CrystalValue> keys = Collections.emptyList();
      List<List<? extends CrystalValue>> ancestorList = new ArrayList<List<? extends CrystalValue>>( valuesCount );
      boolean isHierarchicalParam = false;

      for ( int loop_i = 0; loop_i < valuesCount; loop_i++ )
      {
        CrystalValue value = getValue( loop_i );
        writeValue( rw, value, valueType, allowsRange );

        // Values that are not hierarchical get an empty ancestor list. This keeps ancestorList
        // index-aligned with values.
        if ( value instanceof FormulaValue.IHierarchical )
        {
          FormulaValue.IHierarchical fih = (FormulaValue.IHierarchical)value;
          isHierarchicalParam = true;
          ancestorList.add( fih.getAncestors() );
        }
        else
        {
          ancestorList.add( keys );
        }
      }

      // write a list of flags
      {
        rw.writeCount( flagsCount );

        // Write flags (inclusive include/open end/null ends)
        for ( int loop_i = 0; loop_i < flagsCount; loop_i++ )
        {
          int flags = 0;
          CrystalValue value = getValue( loop_i );

          if ( value instanceof RangeValue )
          {
            RangeValue range = (RangeValue)value;

            if ( range.getIncludeStart() )
              flags |= FLAG_INCLUDE_START;
            if ( range.getIncludeEnd() )
              flags |= FLAG_INCLUDE_END;
            if ( range.getStartValue() == null )
              flags |= FLAG_START_NULL;
            if ( range.getEndValue() == null )
              flags |= FLAG_END_NULL;
          }
          else
          {
            // start & end inclusive, neither null
            flags =  FLAG_INCLUDE_END | FLAG_INCLUDE_START;
          }
          rw.writeByte(flags);
        }
      }

      // Always-false flag
      rw.writeBoolean( false );

      // write definite selection state
      rw.writeBoolean( discrete );

      // Does parameter field have a lov data source
      boolean hasLov = discrete && parameterField.hasLovDataSource();
      byte[] b = null;
      if ( hasLov )
      {
        XMLObjectSerializer s = new XMLObjectSerializer();
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try
        {
          s.save( this.toMetaObjects( parameterField.getLovNetwork() ), os );
          b = os.toByteArray();
        }
        catch ( java.io.IOException e )
        {
          throw new SaveLoadException( e );
        }
        catch ( com.renrotor.prompting.exceptions.PromptingException e )
        {
          // do nothing
        }
      }
      rw.writeBoolean( b != null );
      if ( b != null )
      {
        rw.writeInt( b.length );
        rw.writeBytes( b );
      }

      // write descriptions
      for ( int i = 0; i < nValues; i++ )
      {
        int descCoupleCount = 0;
        String description = "";
        if ( descriptions.size() > i && descriptions.get(i) != null )
          description = descriptions.get(i);

        if ( description.length() > 0 )
          descCoupleCount++;

        // write the description count
        rw.writeCount( descCoupleCount );

        if ( descCoupleCount > 0 )
        {
          rw.writeString( description );
        }
      }

      ValueType keyValueType = ValueType.string;

      // if this map is hierarchical then write the keys (ancestors) to the stream
      {
        rw.writeBoolean( isHierarchicalParam );

        if ( isHierarchicalParam )
        {
          List<List<FormulaValue>> keyList = new ArrayList<List<FormulaValue>>( valuesCount );

          // Determine whether any ancestor holds a member value with a key
          boolean hierarchyHasKeys = false;

          assert ancestorList.size() == valuesCount : "AncestorList size does not match number of current values";

          for ( Iterator<List<? extends CrystalValue>> itr = ancestorList.iterator(); itr.hasNext(); )
          {
            List<FormulaValue> fvK;
            List<CrystalValue> cvK = (List<CrystalValue>)itr.next();
            int keySize = cvK.size();
            rw.writeCount( keySize );
            if ( keySize > 0 )
            {
              fvK = new ArrayList<FormulaValue>( keySize );

              for ( Iterator<CrystalValue> itrV = cvK.iterator(); itrV.hasNext(); )
              {
                FormulaValue fv = (FormulaValue)itrV.next();

                FormulaValue serializeVal = null, descVal = fv;

                if ( fv instanceof MemberValue )
                {
                  MemberValue mvK = (MemberValue)fv;
                  hierarchyHasKeys = true;
                  serializeVal = mvK.getDisplayValue();
                  descVal = mvK.getUniqueValue();
                }
                // The unique value of a member ancestor, or the ancestor itself when it is not a
                // member, is written here with the parameter's value type. The display value is
                // kept in fvK for the key pass below.
                ValueSerializer.writeValue( descVal, rw, valueType );
                fvK.add( serializeVal );
              }
            }
            else
            {
              fvK = Collections.emptyList();
            }
            keyList.add( fvK );
          }

          // Write the keys if there are any defined for the hierarchy
          {
            rw.writeBoolean( hierarchyHasKeys );

            if ( hierarchyHasKeys )
            {
              assert keyList.size() == valuesCount : "AncestorList size does not match number of current values";
              // Keys are written in ancestor order, one per ancestor, so readFrom can match them
              // to the ancestors it read earlier.
              rw.writeShort( keyValueType.value() );
              for ( Iterator<List<FormulaValue>> itrK = keyList.iterator(); itrK.hasNext(); )
              {
                for ( Iterator<FormulaValue> itrV = itrK.next().iterator(); itrV.hasNext(); )
                {
                  // keys are always serialized as strings
                  ValueSerializer.writeValue( itrV.next(), rw, keyValueType );
                }
              }
            }
          }
        }
      }

      // Always write the uniquevalues
      {
        // unique values are always serialized as strings
        rw.writeShort( keyValueType.value() );

        assert uniqueValues.size() == valuesCount;

        for ( int loop_i = 0; loop_i < valuesCount; loop_i++ )
        {
          CrystalValue subject = uniqueValues.get(loop_i);
          assert subject == null || subject.getValueType().getBaseValueType().equals( ValueType.string ) :
                    "Key/Unique value are always cast to String";
          writeValue( rw, subject, keyValueType, allowsRange );
        }
      }
    }
    rw.endRecord(); // end: start_param_record
  }

  /**
   * Writes the components of a value out to the provided ArchiveWriter
   * @param rw the ArchiveWriter to write to
   * @param value the CrystalValue to be written
   * @throws SaveLoadException
   */
  private void writeValue( ArchiveWriter rw, CrystalValue value, ValueType type, boolean isRange ) throws SaveLoadException
  {
    FormulaValue fv = null;
    if ( isRange )
    {
      if ( value instanceof RangeValue )
      {
        RangeValue rv = (RangeValue)value;
        FormulaValue start = rv.getStartValue();
        FormulaValue end = rv.getEndValue();

        // At least one end must be present. If one end is missing, the other end is written in
        // both slots, and the null-end flag tells which end was missing.
        CrystalAssert.check( start != null || end != null );
        // a missing end is written as the other end
        fv = ( start != null ) ? start : end;
        ValueSerializer.writeValue( fv, rw, type );
        fv = ( end != null ) ? end : start;
        ValueSerializer.writeValue( fv, rw, type );
      }
      else
      {
        // store the value to both values to mimic old behavior
        ValueSerializer.writeValue( value, rw, type );
        ValueSerializer.writeValue( value, rw, type );
      }
    }
    else
      ValueSerializer.writeValue( value, rw, type );
  }

  /**
   * FORMAT_VERSION_CURRENT and FORMAT_VERSION_NEW are equal, so every version of 0x0702 or later
   * takes the "new" value-reading path.
   */
  private static final int RECORD_TYPE_SINGLE = 0x0700;
  private static final int RECORD_TYPE_LIST = 0x0701;
  private static final int FORMAT_VERSION_CURRENT = 0x0702;
  private static final int FORMAT_VERSION_NEW = 0x0702;
  private static final int FLAG_INCLUDE_END = 0x01;
  private static final int FLAG_INCLUDE_START = 0x02;
  private static final int FLAG_END_NULL = 0x04;
  private static final int FLAG_START_NULL = 0x08;

  /**
   * Instantiates and reads the contents of an ArchiveReader to initialize a new parameter value object
   * @param cr the input stream
   * @return a new ParameterValue2 object, initialized from the ArchiveReader
   */
  public static ParameterValues2 load( ArchiveReader cr, ParameterFieldProvider pfp )
    throws SaveLoadException, ArchiveException
  {
    ParameterValues2 value = new ParameterValues2();
    value.readFrom( cr, pfp );
    return value;
  }

  private void readFrom( ArchiveReader rr, ParameterFieldProvider pfp )
    throws SaveLoadException, ArchiveException
  {
    // An older single-value record, version RECORD_TYPE_SINGLE, holds only the type and one value.
    // Every other version uses the list layout.
    RecordHeader mainHeader = rr.readRecordHeader( 49, FORMAT_VERSION_CURRENT, 2 );

    int parameterVersion = rr.readInt();
    CrystalAssert.check( parameterVersion >= 0 );
    // Only the low 16 bits of the stored version are used for the lookup. For example, 0x00010005
    // finds version 5.
    ParameterFieldDef loadedField = pfp.getParameterFieldDefs().findByVersion( parameterVersion & 0x0000ffff );

    // if there is a parameter with null pdef, we cant do anything with it, so throw
    if ( loadedField == null )
      throw new ArchiveFormatException( ResourceMessages.getBundle(),
                             "FailedtoLoadParameterValue" );

    // readFrom is valid only on a freshly constructed instance, which is why it is called only
    // from load.
    CrystalAssert.check( this.parameterField == null );
    parameterField = loadedField;

    ValueType valueType = ValueType.fromInt( rr.readShort() );

    if ( mainHeader.version == RECORD_TYPE_SINGLE )
    {
      CrystalValue value = ValueSerializer.readValue( rr, valueType, mainHeader.version >= FORMAT_VERSION_NEW );

      CrystalAssert.check( this.values.isEmpty() );
      addValue( value, null );
    }
    else
    {
      boolean allowsRange = rr.readBoolean();
      List<CrystalValue> values = null;

      // read primary values
      {
        int nValues = rr.readCount(); // number of values
        values = new ArrayList<CrystalValue>( nValues );
        for ( int loop_i = 0; loop_i < nValues; loop_i++ )
          values.add( ValueSerializer.readValue( rr, valueType, (mainHeader.version >= FORMAT_VERSION_NEW) ) );
      }

      // read flags
      int[] flags;
      {
        int flagsCount = rr.readCount(); // number of record flags
        flags = new int[flagsCount];
        for (int loop_i = 0; loop_i < flagsCount; loop_i++)
        {
          flags[loop_i] = rr.readByte();
        }
      }

      // Each optional trailing section is read only while bytes remain in the record, so shorter
      // records still load. A record without the discrete flag defaults to discrete.
      if (rr.bytesLeftInRecord() > 0) // ignore overridden
        rr.readBoolean();
      discrete = true;
      if (rr.bytesLeftInRecord() > 0) // load definite selection state if flag exists
        discrete = rr.readBoolean();

      // loads lov DataSource if it exists
      if ( ( rr.bytesLeftInRecord() > 0 ) && rr.readBoolean() )
      {
        byte[] key;

        key = rr.readBytes( rr.readInt() );

        ByteArrayInputStream bais = new ByteArrayInputStream( key );
        XMLObjectSerializer xos = new XMLObjectSerializer();
        try
        {
          IPromptMetaObjects metaObjects = (IPromptMetaObjects) xos.load( bais );

          ILOVNetwork lovNetwork = parameterField.getLovNetwork();
          try
          {
            // Restore the values of the hierarchical prompts
            List promptList = lovNetwork.getHierarchicalPrompts();
            // Prompt values are restored by position, and only when the number of prompts matches
            // the number of stored objects. Otherwise the data is dropped silently.
            if ( promptList.size() == metaObjects.size() )
            {
              for ( int i = 0; i < metaObjects.size(); ++i )
              {
                IPrompt prompt = (IPrompt)promptList.get( i );
                prompt.setValues( (Values)metaObjects.get( i ).getObject() );
              }
            }
          }
          catch ( PromptingException e )
          {
            // ignored
          }
        }
        catch ( java.io.IOException e )
        {
          throw new SaveLoadException( e );
        }
        catch ( SAXException e )
        {
          throw new SaveLoadException("JRC12999999", e.getMessage(), ResourceMessages.getBundle(),
                                  "InvalidDataSourceStream");
        }

      }

      // load long names
      if (rr.bytesLeftInRecord() > 0)
      {
        // Reads one description count per serialized value. A count above 1 keeps only the first
        // string and skips the rest.
        for (int loop_i = 0; loop_i < values.size(); loop_i++)
        {
          String descript = "";
          int coupleCount = rr.readCount(); // number of couples to read
          if ( coupleCount > 0 )
          {
            descript = rr.readString();

            coupleCount--;
          }

          descriptions.add( descript );

          // skip the remaining strings of the couple
          for ( int couple_i = 0; couple_i < coupleCount; couple_i++ )
            rr.readString();
        }
      }

      // This is the number of logical values. For example, 6 serialized values with ranges give 3.
      int valuesCount = allowsRange ? values.size() / 2 : values.size();

      // read ancestors
      List<List<CrystalValue>> ancestorList = null;

      // Ancestor lists are read one per logical value. The keys that follow, one per ancestor,
      // turn ancestors into member values that pair the display value with the key.
      if (rr.bytesLeftInRecord() > 0 && rr.readBoolean() ) // read the 'is hierarchical' flag
      {
        ancestorList = new ArrayList<List<CrystalValue>>( valuesCount );
        for ( int loop_i = 0; loop_i < valuesCount; loop_i++ )
        {
          List<CrystalValue> a;
          int ancestorCount = rr.readCount();
          if ( ancestorCount > 0 )
          {
            a = new ArrayList<CrystalValue>( ancestorCount );
            for ( int key_i = 0; key_i < ancestorCount; key_i++ )
              a.add( (FormulaValue)ValueSerializer.readValue( rr, valueType, (mainHeader.version >= FORMAT_VERSION_NEW) ) );
          }
          else
          {
            a = Collections.emptyList();
          }

          ancestorList.add( a );
        }

        // Use the keyValueType specified from the stream if present
        if (rr.bytesLeftInRecord() > 0 && rr.readBoolean() ) // get hasKeys flag
        {
          ValueType keyValueType = ValueType.fromInt( rr.readShort() );

          for ( int loop_i = 0; loop_i < valuesCount; loop_i++ )
          {
            List<CrystalValue> keys = ancestorList.get( loop_i );

            int ancestorCount = keys.size();
            if ( ancestorCount > 0 )
            {
              for ( int key_i = 0; key_i < ancestorCount; key_i++ )
              {
                // read any keyType from the stream
                FormulaValue rawKey =  (FormulaValue)ValueSerializer.readValue( rr, keyValueType, (mainHeader.version >= FORMAT_VERSION_NEW) );

                if ( rawKey != null )
                {
                  // for hierarchical params, the Object holds a MemberValue
                  FormulaValue displayVal = (FormulaValue)keys.get( key_i );
                  keys.set( key_i, MemberValue.fromMemberValues( displayVal, rawKey, BooleanValue.FALSE, NumberValue.zero ) );
                }
              }
            }
          }
        }
      }

      List<CrystalValue> uniques = null;

      // Always attempt to read the UniqueValues if present in the stream
      if (rr.bytesLeftInRecord() > 0)
      {
        ValueType keyValueType = ValueType.fromInt( rr.readShort() );
        uniques = new ArrayList<CrystalValue>( values.size() );
        for (int loop_i = 0; loop_i < values.size(); loop_i++)
        {
          // Unique values that are present are read one per serialized value. When they are
          // absent, a list of nulls keeps the indexes aligned with values.
          CrystalValue fv = ValueSerializer.readValue( rr, keyValueType, (mainHeader.version >= FORMAT_VERSION_NEW) );
          uniques.add( fv );
        }
      }
      else
      {
        // If no uniquevalues exist in the stream, fill the list with nulls
        uniques = new ArrayList<CrystalValue>( values.size() );
        for (int loop_i = 0; loop_i < values.size(); loop_i++)
        {
          uniques.add( null );
        }
      }

      // construct values
      if (allowsRange)
      {
        CrystalAssert.check( values.size() % 2 == 0 );
        CrystalAssert.check( flags.length == values.size()/2 );

        for (int loop_i = 0; loop_i < values.size()/2; loop_i++)
        {
          int flag;
          FormulaValue start = (FormulaValue)values.get( 2 * loop_i );
          FormulaValue end = (FormulaValue)values.get( 2 * loop_i + 1 );
          boolean incStart = true, incEnd = true, startNonNull = true, endNonNull = true;

          // Without a flag entry, a range defaults to inclusive at both ends with neither end
          // null.
          if (loop_i < flags.length)
          {
            flag = flags[loop_i];

            incStart = (flag & FLAG_INCLUDE_START) != 0;
            incEnd = (flag & FLAG_INCLUDE_END) != 0;

            startNonNull = (flag & FLAG_START_NULL) == 0;
            endNonNull = (flag & FLAG_END_NULL) == 0;
          }

          CrystalAssert.check( startNonNull || endNonNull ); // at least one of start or end must be non-null
          CrystalValue range = createRange( start, end, incStart, incEnd, startNonNull, endNonNull );
          this.values.add( range );

          // Add the matching unique value range
          if ( uniques != null && uniques.isEmpty() == false )
          {
            // This rebuilds the unique values in the same range shape as the primary values, using
            // the same flags.
            assert uniques.size() == values.size();

            CrystalValue uniqRange = createRange( (FormulaValue)uniques.get( 2 * loop_i ),
                                                  (FormulaValue)uniques.get( 2 * loop_i + 1 ),
                                                  incStart, incEnd, startNonNull, endNonNull );
            uniqueValues.add( uniqRange );
          }
        }
      }
      else
      {
        CrystalAssert.check(flags.length == 0);
        this.values.addAll(values);
        if ( uniques != null )
        {
          uniqueValues.addAll( uniques );
        }
      }

      if ( ( ancestorList != null ) && ( ancestorList.isEmpty() == false ) )
      {
        for ( int i = 0; i < valuesCount; i++ )
        {
          // A value with ancestors is replaced by a value resolved from that value and its
          // ancestors. The index i counts logical values after ranges have been built.
          List<CrystalValue> a = ancestorList.get( i );

          if ( a.isEmpty() == false )
          {
            FormulaValue cv = (FormulaValue)getValue( i );
            FormulaValue resolved = FormulaValueUtil.getFormulaValueFromFormulaValueAndAncestors( cv, a );
            this.values.set( i, resolved );
          }
        }
      }
    }
    rr.finishRecord();
  }

  private CrystalValue createRange( FormulaValue start,
                                    FormulaValue end,
                                    boolean incStart,
                                    boolean incEnd,
                                    boolean startNonNull,
                                    boolean endNonNull )
  {
    CrystalValue range;
    if ( start == null && end == null )
    {
      CrystalAssert.check( false );
      range = null;
    }
    else if ( parameterField.isRangeFlag() && ( start != null ) && start.equals(end) && startNonNull && endNonNull && incStart && incEnd )
    {
      // if the flag was set to range, but the start and end are identical and both
      // inclusive, just make it a singular value
      range = start;
    }
    else
    {
      range = RangeValue.fromStartAndEndValues( ( startNonNull ? start : null ), ( endNonNull ? end : null ), incStart, incEnd );
    }
    return range;
  }

  /**
   * Collects the values of the hierarchical prompts of the given network.
   */
  private IPromptMetaObjects toMetaObjects( ILOVNetwork lovNetwork ) throws PromptingException
  {
    IPromptMetaObjects metaObjects = new PromptMetaObjects();

    List promptList = lovNetwork.getHierarchicalPrompts();

    for ( int i = 0; i < promptList.size(); ++i )
    {
      IPrompt prompt = (IPrompt)promptList.get( i );
      PromptMetaObject metaObject = new PromptMetaObject();
      metaObject.setObject( prompt.getValues() );
      metaObject.setType( CRPromptObjectType.Values );
      metaObjects.add( metaObject );
    }
    return metaObjects;
  }

  /**
   * Reads past an empty parameter value record.
   */
  public static void writeEmpty( ArchiveReader rw ) throws ArchiveException
  {
    rw.readRecordHeader( 49, FORMAT_VERSION_NEW, 2 );
    rw.finishRecord();
  }
}
