package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.metadata.PropertyModel;
import com.dranetor.reports.queryengine.metadata.ResultTable;

/**
 * <code>CommandBuilder</code> is the internal definition of command parameters built by
 * command builders.
 */
public class CommandBuilder extends QueryBase implements CommandFactory, Dependent
{
    /**
     * The name of this parameter.
     * 
     */
    protected String name = null;

    /**
     * Client drivers can store a client-specific name or description of this parameter here.
     * 
     */
    protected String localizedName = null;

    /**
     * The optional description that the end user can see to describe this parameter.
     * 
     */
    protected String description = null;

    /**
     * The default value for this property, or null if it has none.
     * 
     */
    protected CrystalValue value = null;

    /**
     * The data type of the property.
     * 
     */
    protected ValueType dataType = ValueType.UNKNOWN;

    /**
     * Current option flags.
     */
    protected int attributes = 0;

    /**
     * If this is not null, this property is a composite property. This is a list of additional
     * command builders describing the children of this property.
     */
    protected ResultTable children = null;

    /**
     * Indicates if the object has been modified (i.e., restored from storage) since the last time
     * it was written.
     */
    protected boolean loaded = false;

    // ----------------------------------//
    // C L A S S C O N S T R U C T O R S //
    // ----------------------------------//

    /**
     * The constructor for this class.
     * 
     * @param session QuerySession object.
     */
    public CommandBuilder(QuerySession session)
    {
        super(session);
    }

    // -----------------------------------------//
    // P U B L I C P R O P E R T I E S //
    // -----------------------------------------//

    /**
     * @see CommandFactory#getName
     * 
     */
    public synchronized String getName()
    {
        return name;
    }

    /**
     * @see CommandFactory#setName
     * 
     */
    public synchronized void setName(String name)
        throws QueryEngineException
    {
        // Every member setter refuses changes once lockMembers has set bit 0x02, and the field is
        // left as it was when this throws.
        if (this.isMembersLocked())
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "PropertyMembersCannotBeModified");
        }

        this.name = name;
    }

    /**
     * @see CommandFactory#getDescription
     * 
     */
    public synchronized String getDescription()
    {
        // The description accessors read and write localizedName. The description field holds the
        // prompt text instead, and each is archived under its own field name, so keep that pairing
        // when renaming.
        return this.localizedName;
    }

    /**
     * @see CommandFactory#setDescription
     * 
     */
    public synchronized void setDescription(String description)
        throws QueryEngineException
    {
        if (this.isMembersLocked())
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "PropertyMembersCannotBeModified");
        }

        this.localizedName = description;
    }

    /**
     * @see CommandFactory#getPromptText
     * 
     */
    public synchronized String getPromptText()
    {
        // Prompt text lives in the description field and is archived under the "Description" key.
        return this.description;
    }

    /**
     * @see CommandFactory#setPromptText
     * 
     */
    public synchronized void setPromptText(String promptText)
        throws QueryEngineException
    {
        if (this.isMembersLocked())
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "PropertyMembersCannotBeModified");
        }

        this.description = promptText;
    }

    /**
     * @see CommandFactory#getDefaultValue
     * 
     */
    public synchronized CrystalValue getDefaultValue()
        throws QueryEngineException
    {
        // Bit 0x08 hides the value from this getter only; getRawValue still returns it.
        if (this.isValueUnreadable())
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "PropertyValueCannotBeRead");
        }

        return this.value;
    }

    /**
     * @see CommandFactory#getRawValue
     * 
     */
    public synchronized CrystalValue getRawValue()
    {
        return this.value;
    }

    /**
     * @see CommandFactory#setDefaultValue
     * 
     */
    public synchronized void setDefaultValue(CrystalValue defaultValue)
        throws QueryEngineException
    {
        // This is guarded by the value lock (0x01), not the members lock, so a members-locked
        // builder can still take a new default.
        if (this.isValueLocked())
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "PropertyValueCannotBeModified");
        }

        // With a known type the value is converted on the way in, and a failed conversion throws
        // before the old value is replaced. With UNKNOWN it is stored as given.
        this.value = this.dataType == ValueType.UNKNOWN ? defaultValue : QueryValues.convertValue(this.dataType, defaultValue);
    }

    /**
     * @see CommandFactory#getValueType
     * 
     */
    public synchronized ValueType getValueType()
    {
        return this.dataType;
    }

    /**
     * @see CommandFactory#setValueType
     * 
     */
    public synchronized void setValueType(ValueType valueType)
        throws QueryEngineException
    {
        if (this.isMembersLocked())
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "PropertyMembersCannotBeModified");
        }

        // If we already have a value type, and it has changed, try to convert
        //  the current value to please the new type, if we have a value.
        //
        if (this.dataType != valueType && this.value != null
            && valueType != ValueType.UNKNOWN)
        {
            try
            {
                this.value = QueryValues.convertValue(valueType, this.value);
            }
            catch (QueryEngineException qeex)
            {
                // If the value can't be converted, then just null it out.
                //
                this.value = null;
            }
        }

        // The new type is stored even if the value was just dropped. A change to UNKNOWN, or a
        // call with the same type, leaves the value untouched.
        this.dataType = valueType;
    }

    /**
     * @see CommandFactory#getLength
     * 
     */
    public synchronized int getLength()
    {
        // The length shares this int with the flag bits, so the result includes any set flags. A
        // members-locked builder with length 32 reads back as 34.
        return this.attributes;
    }

    /**
     * @see CommandFactory#setLength
     * 
     */
    public synchronized void setLength(int length)
        throws QueryEngineException
    {
        if (this.isMembersLocked())
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                                           "PropertyMembersCannotBeModified");
        }

        // Keep only the flag bits (0x1b) of the old attributes, then apply the new length.
        //
        int flagMask = 0x1b;
        // Example: old attributes 0x0F and length 0x20 give 0x20 | 0x0B = 0x2B. Bit 0x04 lies
        // outside the mask, so this call clears the immutable mark. Length bits that overlap the
        // mask, such as 0x02, set those flags.
        this.attributes = length | this.attributes & flagMask;
    }

    /**
     * @see CommandFactory#getRange
     * 
     */
    public synchronized ResultTable getRange()
    {
        if (this.children == null)
        {
            // Created on first call, so this never returns null. Code that only needs to test for
            // a range should read children directly, as accept does, to avoid creating an empty
            // one.
            this.children = new PropertyModel(true);
        }

        return this.children;
    }

    // --------------------------------------------//
    // I N T E R N A L P R O P E R T I E S //
    // --------------------------------------------//

    /**
     * Indicates if this builder has had its general properties (such as data type) locked.
     * 
     * @return <code>true</code> if this CommandFactory has had its general properties locked,
     *         <code>false</code> if not.
     */
    public boolean isMembersLocked()
    {
        // Bit layout of attributes: 0x01 value locked, 0x02 members locked, 0x04 immutable, 0x08
        // value unreadable, 0x10 value hidden. The rest holds whatever setLength stored.
        return (this.attributes & 2) != 0;
    }

    /**
     * Indicates if this builder has had its default value locked.
     * 
     * @return <code>true</code> if this CommandFactory has been default value locked,
     *         <code>false</code> if not.
     */
    public boolean isValueLocked()
    {
        return (this.attributes & 1) != 0;
    }

    /**
     * Indicates if the value of this builder is hidden.
     * 
     * @return <code>true</code> if this CommandFactory has been default value hidden,
     *         <code>false</code> if not.
     */
    public boolean isValueUnreadable()
    {
        return (this.attributes & 8) != 0;
    }

    /**
     * Indicates if this builder has not been marked as being immutable.
     * 
     * @return <code>true</code> if this CommandFactory is still mutable,
     *         <code>false</code> if not.
     */
    public boolean isMutable()
    {
        // The bit marks immutability, so a fresh builder with attributes 0 is mutable.
        return (this.attributes & 4) == 0;
    }

    /**
     * Mark this builder as having its members locked.
     */
    public void lockMembers()
    {
        // The flag setters are not synchronized and only ever add bits. Flags are cleared only by
        // setLength (for 0x04) and by readFields, which replaces the whole word.
        this.attributes |= 2;
    }

    /**
     * Mark this builder as having its value locked.
     */
    public void lockValue()
    {
        this.attributes |= 1;
    }

    /**
     * Mark this builder as being one for which the value shall not be made available to the user.
     */
    public void markValueHidden()
    {
        this.attributes |= 0x10;
    }

    /**
     * Mark this builder as immutable.
     */
    public void markImmutable()
    {
        // serialize asserts this bit is clear, so an immutable builder cannot be written.
        this.attributes |= 4;
    }

    // -----------------------------------//
    // I N T E R N A L M E T H O D S //
    // -----------------------------------//

    /**
     * Registers this builder and its range with the dependency tracker.
     * @param tracker Must be type DependencyTracker
     */
    public void accept(Object tracker)
        throws GeneralException, ArchiveException, QueryEngineException
    {
        DependencyTracker deps = (DependencyTracker)tracker;

        deps.register(this);

        // Tests the field rather than calling getRange, so a builder without a range does not gain
        // one just by being visited.
        if (this.children != null)
        {
            QueryConstants.restoreObjects(this.getRange(), deps);
        }
    }

    /**
     * Writes this builder to the tracker's archive.
     * @param tracker Must be type DependencyTracker
     */
    public synchronized void serialize(Object tracker)
        throws GeneralException, ArchiveException, QueryEngineException
    {
        DependencyTracker deps = (DependencyTracker)tracker;
        ITslvOutputRecordArchive writer = deps.getOwner();

        // Only mutable builders may be written; markImmutable makes this assertion fail.
        Assert.assertTrue(this.isMutable());

        // Place the primary key of this parameter
        //
        writer.startRecord(QueryConstants.propertyKind,
                           2305,
                           4,
                           deps.indexOf(this));

        // Save identification information
        //
        writer.storeString("Name", this.name);
        // The write order here must match readFields exactly: three strings, the value, the data
        // type, the attributes, then the range collection.
        writer.storeString("LocalizedName", this.localizedName);
        writer.storeString("Description", this.description);

        // Save the default value.
        //
        if (this.isValueUnreadable())
        {
            // An unreadable value is archived as null, but the attributes written below keep bit
            // 0x08. A reloaded builder therefore has no default and still reports it unreadable.
            QueryConstants.saveValue(null, this.session, deps, writer);
        }
        else
        {
            QueryConstants.saveValue(this.value, this.session, deps, writer);
        }

        writer.storeEnum("DataType",
                         this.dataType.value(),
                         deps.getDataTypeNames());

        // The whole word is written: the length and every flag, with 0x04 always clear here
        // because of the assertion above.
        writer.storeInt32("Attributes",
                        this.attributes);

        // Now encode the possible range collection.
        //
        QueryConstants.saveCollection(this.children,
                                      deps,
                                      QueryConstants.logonPropertiesKind,
                                      true);

        writer.endRecord();
    }

    /**
     * <code>readProperty</code> is a helper method when you don't have the tag already, and only
     * want to create the parameter if a tag matches. This also ensures that the xxxxReadFields are
     * not public.
     * 
     * @param session the query session
     */
    static CommandBuilder readProperty(QuerySession session,
                                        LoadContext context,
                                        ITslvInputRecordArchive reader)
        throws GeneralException, ArchiveException, QueryEngineException
    {
        CommandBuilder builder = new CommandBuilder(session);

        builder.readFields(context, reader);

        return builder;
    }

    /**
     * Read this object's fields into memory. Subclasses which read this object should themselves
     * make sure that the mark is valid and has registered with the load context. This should call
     * the superclass' implementation <b>first</b> in order to keep the read logic complete.
     */
    synchronized void readFields(LoadContext context, ITslvInputRecordArchive reader)
        throws GeneralException, ArchiveException, QueryEngineException
    {
        // Loading marks the builder modified. isModified reports this until setModified clears it;
        // setters never touch it.
        this.loaded = true;

        // Get the new mark
        //
        RecordInfo info = reader.readRecordInfo(QueryConstants.propertyKind);

        // Registered before any child is read, so the context knows this id while nested builders
        // load.
        context.addItem(this, info.id);

        // Read in the identification information
        //

        this.name = reader.loadString( "Name");
        this.localizedName = reader.loadString( "LocalizedName");
        this.description = reader.loadString( "Description");

        // Now get the default Value
        //
        this.value = QueryConstants.loadValue(this.session, context, reader);

        // Now read the datatype
        //
        this.dataType = ValueType.fromCode(reader.loadEnum( "DataType",
                                                      context.getConstants()));

        // Version 2304 records carry two obsolete booleans and store the flags under "Options".
        // Every other version, including the 2305 written by serialize, uses "Attributes".
        if (info.version == 2304)
        {
            // These values were obsoleted...read and discard (ugly, but easy)
            //
            reader.loadBoolean( "IsOptional");
            reader.loadBoolean( "IsAdvanced");

            // Get the advanced options and save them
            //
            this.attributes = reader.loadInt32( "Options");
        }
        else
        {
            // Get the advanced options and save them
            //
            this.attributes = reader.loadInt32( "Attributes");
        }

        // See if there is a command object collection
        //
        int i, objectCount = reader.startCollection( QueryConstants.PROPERTIES_KEY);

        // With no entries children stays null, so a builder loaded without a range does not gain
        // an empty one.
        if (objectCount > 0)
        {
            // Make sure that the collection is instantiated.
            //
            this.getRange();
            Assert.assertTrue(this.children != null);

            // Read back all of the objects.
            //
            for (i = 0; i < objectCount; i++)
            {
                // Each child is a full builder record read recursively, and it adds its own id to
                // the context.
                CommandBuilder property = CommandBuilder.readProperty(this.session, context, reader);
                this.children.add(property);
            }
        }

        // The collection is always closed, also when it was empty.
        reader.skipRestOfCollection();

        reader.skipRestOfRecord();
    }

    /**
     * @see Dependent#isModified
     */
    public boolean isModified()
    {
        return this.loaded;
    }

    /**
     * @see Dependent#setModified
     */
    public void setModified(boolean modifiedState)
    {
        this.loaded = modifiedState;
    }
}
