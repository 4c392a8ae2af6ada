package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.ValueType;

/**
 * Column definition holding name, description, type, size, attribute flags and precision. Its
 * archive record is written at version 2306.
 */
public class FieldDefinition2 extends QueryBase implements ColumnExpression, Dependent, Cloneable
{
   /** The parent table */
   protected FieldRef table = null;

   /** Name and description */
   protected String name = null;
   protected String description = null;

   /** Field properties */
   protected ValueType dataType = ValueType.DEFAULT;
   protected int fieldSize = 0;
   protected int attributes = 0;
   protected int precision = 0;

   /** Modified flag */
   protected boolean modified = false;

   /**
    * Constructor
    */
   public FieldDefinition2(QuerySession session, FieldRef query, QueryParameters params)
   {
      super(session);

      this.table = query;

      // Set properties from the (optional) structure
      if (params != null)
      {
         // QueryParameters fields map as count to size, offset to attributes and limit to
         // precision.
         this.dataType = params.valueType;
         this.fieldSize = params.count;
         this.attributes = params.offset;
         this.precision = params.limit;
      }
   }


   /**
    * Constructor
    */
   public FieldDefinition2(QuerySession session, FieldRef query)
   {
      this(session, query, null);
   }


   /**
    * Constructor
    */
   public FieldDefinition2(QuerySession session)
   {
      // This constructor has no parent table and no parameters, so every property keeps its
      // default.
      this(session, null, (QueryParameters) null);
   }


   /**
    * Return the parent query
    */
   public FieldRef getTable2()
   {
      return this.table;
   }


   /**
    * Set the parent query.
    */
   void setTable(FieldRef query)
   {
      this.table = query;
   }


   /**
    * Copy the properties of the given expression into this one and
    * return the kind of change: 0 for none, 4 for a change of name,
    * description or type, otherwise 16.
    */
   public int compareJoin(ColumnExpression spec) throws QueryEngineException
   {
      // Defense against null
      if (spec == null)
         throw new NullPointerException();

      // A code of 4 takes precedence over 16. For example, if both the name and the size change,
      // the result is 4. If only the size changes, the result is 4 for a SIZE_SENSITIVE type and
      // 16 for any other type.
      int difference = 0;

      // Fetch properties from the new copy
      String fieldName = spec.getName();
      String fieldAlias = spec.getAlias();
      ValueType fieldType = spec.getValueType();
      int fieldLength = spec.getSize();
      int flags = spec.getFlags();
      int precision = spec.getIndex();

      // Check name, alias, and type
      if (!(this.name == null ? fieldName == null : this.name.equals(fieldName))
             || !(this.description == null ? fieldAlias == null : this.description.equals(fieldAlias))
             || this.dataType != fieldType)
      {
         this.name   = fieldName;
         this.description = fieldAlias;
         this.dataType   = fieldType;

         difference = 4;
      }

      // Accumulate differences
      if (this.fieldSize != fieldLength)
      {
         this.fieldSize = fieldLength;

         // dataType may already hold the new type here, so the SIZE_SENSITIVE test uses the copied
         // type.
         if ((difference & 4) == 0)
            difference = (this.dataType != ValueType.SIZE_SENSITIVE)
                   ? 16
                   : 4;
      }

      // Accumulate differences
      if (this.attributes != flags || this.precision != precision)
      {
         this.attributes = flags;
         this.precision = precision;

         // Attribute or precision changes never lower an earlier 4 to 16.
         if ((difference & 4) == 0)
            difference = 16;
      }

      return difference;
   }


   /**
    * Get the (user) name for this object.
    */
   public String getName()
   {
      return this.name;
   }


   /**
    * Set the (user) name for this object.
    */
   public void setName(String name)
   {
      this.name = name;
   }


   /**
    * Get the description for this object.
    */
   public String getAlias()
   {
      return this.description;
   }


   public void setDescription(String description)
   {
      this.description = description;
   }


   /**
    * A field is hidden when its parent table is read-only.
    */
   public boolean isHidden()
   {
      // A field without a parent table is never hidden.
      return (this.table == null) ? false : this.table.isReadOnly();
   }


   /**
    * Return the data type.
    */
   public ValueType getValueType()
   {
      return this.dataType;
   }


   /**
    * Set the data type.
    */
   public void setDataType(ValueType dataType)
   {
      this.dataType = dataType;
   }


   /**
    * Return the field length.
    */
   public int getSize()
   {
      return this.fieldSize;
   }


   /**
    * Set the field size.
    */
   public void setFieldSize(int length)
   {
      this.fieldSize = length;
   }


   /**
    * Return the expression kind
    */
   public ExpressionKind getTable()
   {
      return ExpressionKind.FIELD;
   }


   /**
    * Get the caption for this object.
    */
   public String getDescription()
   {
      String tablePrefix = null;

      // Check the parent query
      if (this.table != null)
      {
         // Use the query caption for qualification
         tablePrefix = this.table.getCaption();

         // Append a 'dot' to the table caption
         if (tablePrefix != null && tablePrefix.length() > 0)
            tablePrefix = new StringBuffer().append(tablePrefix).append('.').toString();
      }

      // A caption "Orders" and name "Id" give "Orders.Id". A null or empty caption gives just
      // "Id".
      return new StringBuffer().append(tablePrefix == null ? "" : tablePrefix).append(this.name).toString();
   }


   /**
    * Return the attribute flags.
    */
   public int getFlags()
   {
      return this.attributes;
   }


   /**
    * Set the attribute flags.
    */
   public void setAttributes(int value)
   {
      this.attributes = value;
   }


   /**
    * Return the precision.
    */
   public int getIndex()
   {
      return this.precision;
   }


   /**
    * Set the precision.
    */
   public void setPrecision(int value)
   {
      this.precision = value;
   }


   /**
    * Register the parent table as a dependency of this field.
    */
   public void accept(Object dt) throws ReportException, QueryEngineException
   {
      // The parent table must implement Dependent or this cast throws ClassCastException.
      DependencyTracker tracker = (DependencyTracker) dt;

      // Add the parent query as an explicit dependency
      tracker.addDependency(this, (Dependent) this.table);
   }


   /**
    * Serialize this object.
    */
   public synchronized void serialize(Object dt) throws ReportException, QueryEngineException
   {
      DependencyTracker tracker = (DependencyTracker) dt;
      ITslvOutputRecordArchive buffer = tracker.getOwner();

      // Write the record header with the object number
      buffer.startRecord(QueryConstants.databaseFieldKind, 2306, 4, tracker.indexOf(this));

      // The write order must match the read order in deserialize.
      buffer.storeString("Name", this.name);
      buffer.storeString("Description", this.description);
      buffer.storeEnum("DataType", this.dataType.value(), tracker.getDataTypeNames());
      buffer.storeInt32("FieldSize", this.fieldSize);
      buffer.storeInt32("Attributes", this.attributes);
      buffer.storeInt32("Precision", this.precision);
      buffer.endRecord();
   }


   /**
    * Construct and deserialize this object.
    */
   static FieldDefinition2 read(QuerySession session, FieldRef query, LoadContext context, ITslvInputRecordArchive is)
          throws ReportException, QueryEngineException
   {
      FieldDefinition2 field = new FieldDefinition2(session, query);
      field.deserialize(context, is);
      return field;
   }


   /**
    * Deserialize this object.
    */
   synchronized void deserialize(LoadContext context, ITslvInputRecordArchive is) throws ReportException, QueryEngineException
   {
      // Loaded objects are always marked modified.
      this.modified = true;

      RecordInfo version = is.loadRecord(QueryConstants.databaseFieldKind);
      // Registers the archived object id so that other records can resolve references to this
      // field.
      context.addItem(this, version.objectId);

      this.name = is.loadString("Name");
      this.description = is.loadString("Description");
      this.dataType = ValueType.fromCode(is.loadEnum("DataType", context.getConstants()));
      this.fieldSize = is.loadInt32("FieldSize");

      // Records below 2305 carry neither Attributes nor Precision, and records below 2306 lack
      // Precision. Absent values stay 0.
      if (version.number >= 2305)
         this.attributes = is.loadInt32("Attributes");

      if (version.number >= 2306)
         this.precision = is.loadInt32("Precision");

      is.skipRestOfRecord();
   }


   /**
    * Return the modification flag.
    */
   public boolean isModified()
   {
      return this.modified;
   }


   /**
    * Set the modification flag.
    */
   public void setModified(boolean flag)
   {
      this.modified = flag;
   }


   /**
    * Clone this object.
    */
   public synchronized Object clone() throws CloneNotSupportedException
   {
      // Object.clone is shallow, so the copy shares the parent table reference with the original.
      return (FieldDefinition2) super.clone();
   }
}
