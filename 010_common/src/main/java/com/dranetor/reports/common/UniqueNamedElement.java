package com.dranetor.reports.common;

import com.dranetor.reports.common.records.BaseRecordException;
import com.dranetor.reports.common.records.RecordReader2;
import com.dranetor.reports.common.records.RecordWriter;

/**
 * The UniqueNamedElement class supports a string type Name that must be unique within the
 * scope of its PointLookup. If no Name has been assigned, a name is
 * generated at the time of first reference to the Name.
 * <p>
 * The name is validated when read from a record.
 * This class has the ability to persist its state information.
 */
public abstract class UniqueNamedElement extends NotifierBase
{

   /**
    * PointLookup for this element's name
    */
   protected PointLookup validator = null;

   /**
    * Element Name
    */
   private String name = null;

  /**
   * Return the element's currently set Name. If one has not been assigned, one will be generated
   * at the time this method is invoked.
   *
   * @see #generateName
   */
   public String getName()
   {
      // Generation can leave the name null (empty base name or no lookup), so this may return null
      // and will retry on the next call.
      if( this.name == null )
         generateName();
      return this.name;
   }

   /**
    * Set the element's name to the one supplied. The name is validated prior to being assigned.
    *
    * @param newName the name to set.
    * @return true if the set was successful.
    *
    * @see #isValidName
    * @see #equalsName
    */
   public boolean setName( String newName )
   {
      // Verify request is relevant.
      if( equalsName( newName ) )
         return true;

      // Validate the name.
      if( isValidName( newName ) )
      {
         // Reached only when the new name differs ignoring case, so a case-only change such as
         // "Field1" to "FIELD1" returns true and keeps the stored spelling. The old name is
         // detached only if one was set.
         if( this.name != null )
         {
            detach(); // release the old name
         }

         this.name = newName;
         // The new name is stored before attaching, and the result of attach becomes the result of
         // setName.
         return attach( (PointLookup) null );  // register the new name
      }
      else
         return false;
   }

   /**
    * Verify whether the specified name is equal to this object's name or not.
    *
    * @param otherName Name to compare
    * @return true if the names are equal
    */
   public boolean equalsName( String otherName )
   {
      // Must handle null otherName
      return ( (this.name != null && otherName != null) ?  //null values cause name equality for a null otherName
         (this.name.equalsIgnoreCase( otherName ) ) : ( (this.name == null) && (otherName == null) /* both null */ )
          );
   }

   /** Write the element to a record.
    * Write the element name to a passed recordwriter.
    * @param writer the RecordWriter to write to
    */
   public void writeTo( RecordWriter writer ) throws ReportException, BaseRecordException
   {
      // Writes the raw field without calling getName, so an element whose name was never set or
      // generated writes null.
      writer.writeString( this.name );

   }

   /** Read the name of this element from a record reader and set it.
    *
    * @param reader the reader linked to the named element
    */
   public void readFrom( RecordReader2 reader ) throws ReportException, BaseRecordException
   {
      // read the object name and set (set will attach object to point lookup if valid)
      setName( reader.readString() );
   }

   /** Save the element name to a record.
    * @param writer the RecordWriter to write to
    */
   public void saveTo( RecordWriter writer ) throws ReportException, BaseRecordException
   {
      writer.writeString( this.name );
   }


   /**
    * Load the name into this element's memory and associate it with the
    * passed PointLookup
    * @param reader the record reader to read the name from
    * @param validator PointLookup for validating the name (that it's unique within the scope of the validator's reach)
    */
   public void loadName( RecordReader2 reader, PointLookup validator ) throws ReportException, BaseRecordException
   {

      // Unlike readFrom, this stores the name without isValidName. A null or empty name is kept
      // but not attached to any lookup.
      this.name = reader.readString();

      // attach the loaded name, but not if it's a null (empty) name.
      if( (this.name != null) && (this.name.length() > 0 ) )
         attach( validator );
   }

   /**
    * Verify that the proposed name conforms to a name syntax. In our case:
    * <ul>
    * <li>The first character must be a letter</li>
    * <li>All other characters must be letters or digits</li>
    * <li>The name must not be used by another object in the PointLookup</li>
    * </ul>
    * @param newName the proposed new name
    * @return true if the name is valid
    *
    * @see #isNameStart
    * @see #isNamePart
    */
   protected boolean isValidName( String newName )
   {
      // Null or empty is rejected. The first character must be a letter and the rest letters or
      // digits: "Group1" passes, while "1Group" and "Group_1" fail.
      if( newName == null || newName.length() == 0 )
         return false;

      // check first character
      if( !isNameStart( newName.charAt( 0 ) ) )
         return false;

      // check remainder of name
      char[] namechars = newName.toCharArray();
      // Starts at 1 because the first character was already checked by isNameStart.
      for( int i = 1; i < namechars.length; i++ )
      {
         if( !isNamePart( namechars[i] ) )
           return false;
      }

      // verify name is unique within our purview.
      PointLookup lookup = createValidator();
      // A hit on this same object counts as free, so re-validating the element's own name
      // succeeds.
      Object namedObject = lookup.lookup( newName );

      // verify name is not used or is used by this object...
      return ( namedObject == null || (namedObject == this) );
   }

   /**
    * Returns true is the passed character is valid as the first character of a name.
    * @param c the character to examine
    * @return true if the character is a letter
    */
   protected static boolean isNameStart( char c )
   {
      return Character.isLetter( c );
   }

   /**
    * Returns true is the passed character is valid as a part of a name
    * @param c the character to examine.
    * @return true if the character is a letter or digit
    */
   protected static boolean isNamePart( char c )
   {
      return Character.isLetterOrDigit( c );
   }

   /**
    * Attach this name to a PointLookup, using the one from createValidator if none is given.
    * @param source the PointLookup to attach to
    * @return true is attachment was successful
    *
    * @see #createValidator
    */
   protected boolean attach( PointLookup source )
   {
      // A null source means the lookup from createValidator. If the lookup does not accept the
      // element, validator stays unchanged and false is returned.
      if( source == null )
         source = createValidator();
      if( source.accepts( this ) )
      {
         this.validator = source;
         return true;
      }
      else
         return false;
   }

   /**
    * Disassociate this element with it's associated validator.
    * @return true if the operation was successful
    */
   protected boolean detach()
   {

      // With no validator there is nothing to release, so detach counts as success.
      return ((this.validator != null) ? this.validator.supports( this ) : true);
   }

   /** Produce and assign a generated Name.
    */
   protected void generateName()
   {
      // acquire the base name (must override in derived class)
      String basename = baseName();
      // determine the starting offset
      int start = startIndex();
      // get the point lookup
      PointLookup validator = createValidator();

      // Leaves the name null; getName calls this again on the next access.
      if( (basename == null || basename.length() == 0)
         || (validator == null)
         )
      {
         // continue to use null name (probably during construction).
         return;
      }

      // When startIndex is 0, offsets run 1, 2, 3... until basename+offset is free, e.g. "Field"
      // gives Field1, then Field2. Otherwise the first pass takes the offset from
      // validator.indexOf(start) and later passes count up from it. The loop ends only when a
      // candidate is not found.
      int offset = 0;
      String nameCandidate = null;

      // loop while we try different offsets into the point lookup
      for( ; ; )
      {
         // if no reference point, just use the offset, otherwise
         // ask the lookup for the best starting offset
         offset = ((start == 0 || nameCandidate != null) ? ++offset : validator.indexOf( start ));

         // The offset is appended in decimal: "Field" with 3 gives "Field3".
         nameCandidate = new StringBuffer( basename ).append( offset ).toString();

         // candidate available?
         if( validator.lookup( nameCandidate ) == null )
         {
            // Attaching with null uses a fresh lookup from createValidator.
            this.name = nameCandidate;
            attach( (PointLookup) null );
            break;
         }
      }
   }

   /**
    * Return the base name to use.
    * @return the base name to use for the object.
    */
   protected abstract String baseName();

   /**
    * Return the starting index to use
    * @return the starting index to use
    */
   protected abstract int startIndex();

   /**
    * Create the PointLookup validator to validate the name, such as the context in which the object is valid.
    * @return the PointLookup in which the name must be unique
    */
   protected abstract PointLookup createValidator();

}
