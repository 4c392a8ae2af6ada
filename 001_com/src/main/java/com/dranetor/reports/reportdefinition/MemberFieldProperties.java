package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

/**
 * The properties of a field object that shows a member of a hierarchy: how the member is
 * displayed (its key or its text), kept as the code of {@link MemberFieldPropertiesEnum#displayType}.
 */
public class MemberFieldProperties extends FormatProperties<MemberFieldPropertiesEnum>
{
    /**
     * Default constructor; the display type starts at 0.
     */
    public MemberFieldProperties()
    {
        this(true);
    }

    /**
     * @param withDefaults If true, the display type is set to its default (0).
     */
    public MemberFieldProperties(final boolean withDefaults)
    {
        super(MemberFieldPropertiesEnum.class);
        if (withDefaults)
        {
            this.setDisplayType(0);
        }
    }

    /**
     * Copy constructor.
     */
    public MemberFieldProperties(final MemberFieldProperties other)
    {
        super(MemberFieldPropertiesEnum.class);
        this.copyFrom(other);
    }

    @Override
    public FormatPropertyType getPropertyValueType(final MemberFieldPropertiesEnum propertyName)
    {
        return propertyName.getType();
    }

    /** Returns the code of the member display type. */
    public int getDisplayType()
    {
        return this.getIntValue(MemberFieldPropertiesEnum.displayType);
    }

    public void setDisplayType(final int value)
    {
        this.setInt(MemberFieldPropertiesEnum.displayType, value);
    }

    @Override
    MemberFieldProperties createCopy(boolean withDefaults)
    {
        return new MemberFieldProperties(withDefaults);
    }

    /**
     * This class has no further state to copy.
     */
    @Override
    void copyStateFrom(FormatProperties from)
    {
    }

    @Override
    void saveToArchive(IOutputArchive out) throws SaveLoadException, ArchiveException
    {
        // must match load
        out.storeEnum(this.getDisplayType());
    }

    @Override
    void loadFromArchive(IInputArchive in, IFieldManager fm) throws SaveLoadException, ArchiveException
    {
        // must match save
        setDisplayType(in.loadEnum());
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (object == null || this.getClass() != object.getClass())
        {
            return false;
        }
        return this.getDisplayType() == ((MemberFieldProperties)object).getDisplayType();
    }

    @Override
    public int hashCode()
    {
        return 37 * 17 + this.getDisplayType();
    }

    @Override
    public String toString()
    {
        return "MemberFieldProperties [displayType=" + this.getDisplayType() + "]";
    }
}
