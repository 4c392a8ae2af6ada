package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * The value returned by OLAP Value fields
 */
public class MemberValue extends FormulaValue
{
    /**
     * Format version bytes written ahead of each stored member; readers compare with >= so a newer
     * version implies all older fields are present.
     */
    public static final byte VERSION_AURORA          = 0;
    public static final byte VERSION_AURORA_41SP1    = 1;
    /**
     * Writers never emit VERSION_CURRENT directly: getVersion picks the lowest version that can
     * hold this instance's data.
     */
    public static final byte VERSION_CURRENT         = VERSION_AURORA_41SP1;
    public static final int DEFAULT_SECONDARY_ID = 0;
    /**
     * Use this singleton for string comparisions
     */
    private static final Comparator<String> stringComparator =  new DefaultStringComparator();

    private final StringValue uniqueName;
    private final StringValue displayName;
    private final BooleanValue aggregateMember;
    private final NumberValue levelIndex;

    /**
     * Mutable and part of equality, ordering and hashing, so changing it on a value held in a
     * hashed or sorted collection breaks lookups there.
     */
    private int secondaryId = DEFAULT_SECONDARY_ID;

    /**
     * Convenience method that calls {@link #fromMemberValues(FormulaValue, FormulaValue, BooleanValue, NumberValue) fromMemberValues(uniqueName, displayName, aggregateMember, NumberValue.zero)}.
     * @see #fromMemberValues
     */
    public static MemberValue fromMemberValues(
        StringValue uniqueName,
        StringValue displayName,
        BooleanValue aggregateMember)
    {
        return fromMemberValues(uniqueName, displayName, aggregateMember, NumberValue.zero);
    }

    /**
     * Convenience method that calls {@link #fromMemberValues(FormulaValue, FormulaValue, BooleanValue, NumberValue) fromMemberValues(StringValue.fromString(uniqueName), StringValue.fromString(displayValue), BooleanValue.fromBoolean(aggregateMember), NumberValue.zero)}.
     * @see #fromMemberValues(FormulaValue, FormulaValue, BooleanValue, NumberValue)
     */
    public static MemberValue fromMemberValues(
        String uniqueName,
        String displayValue,
        boolean aggregateMember)
    {
        return fromMemberValues(
                    StringValue.fromString(uniqueName),
                    StringValue.fromString(displayValue),
                    BooleanValue.fromBoolean(aggregateMember),
                    NumberValue.zero);
    }

    public static MemberValue fromMemberValues(
        String uniqueName,
        String displayValue,
        boolean aggregateMember,
        int level)
    {
        return fromMemberValues(
                    StringValue.fromString(uniqueName),
                    StringValue.fromString(displayValue),
                    BooleanValue.fromBoolean(aggregateMember),
                    NumberValue.fromLong(level));
    }


    /**
     * @param uniqueName must be a non-null scalar, i.e. not a range or array value.
     * @param displayName if <code>null</code> then an empty string value is used; otherwise it must be a scalar.
     * @throws IllegalArgumentException if <code>uniqueName</code> is <code>null</code> or not a scalar,
     * or if <code>displayName</code> is not a scalar
     */
    public static MemberValue fromMemberValues(
        FormulaValue uniqueName,
        FormulaValue displayName,
        BooleanValue aggregateMember,
        NumberValue levelIndex
    )
    {
        // A range or array unique name is rejected because members compare and hash on a single
        // scalar value.
        if (uniqueName == null || uniqueName.getValueType().isRange() || uniqueName.getValueType().isArray()) {
            throw new IllegalArgumentException("uniqeValue must be a non-null scalar value");
        }

        // Substituting the empty string here keeps every MemberValue's display value non-null for
        // comparison and storage.
        if (displayName == null) {
            displayName = StringValue.empty;
        }
        if (displayName.getValueType().isRange() || displayName.getValueType().isArray()) {
            throw new IllegalArgumentException("displayValue must be null or a scalar value");
        }

        // Only a pair of string values gets the plain class; any other scalar, such as a number,
        // is kept intact by MemberValueEx with string copies for storage.
        if ((uniqueName instanceof StringValue) && displayName instanceof StringValue) {
            return new MemberValue((StringValue)uniqueName, (StringValue)displayName, aggregateMember, levelIndex);
        }

        return new MemberValueEx(uniqueName, displayName, aggregateMember, levelIndex);
    }

    /**
     * Creates hierarchical member value.
     * @param memberValue its unique name MUST be instance of StringValue
     */
    public static MemberValue fromHierarchicalValues(MemberValue memberValue, List<FormulaValue> ancestors)
    {
        // Returns the input unchanged, possibly null, when there is nothing to attach, so callers
        // get a flat member for an empty ancestor list.
        if (memberValue == null || ancestors == null || ancestors.isEmpty()
                || memberValue.getUniqueName() == null) {
            return memberValue;
        }
        // The cast below assumes this overload returns an IHierarchical string value when
        // ancestors is non-empty.
        StringValue uniqueName = StringValue.fromString(memberValue.getUniqueName().getString(), ancestors);
        return new HierarchicalMemberValue((FormulaValue.IHierarchical)uniqueName, memberValue.getDisplayName(),
                                           memberValue.isAggregateMember(), memberValue.getLevelIndex());
    }

    /**
     * Private c'tor.
     * Use the static factory method [fromMemberValues] where possible.
     */
    private MemberValue(StringValue uniqueName, StringValue displayName, BooleanValue aggregateMember, NumberValue levelIndex) {
        this.uniqueName = uniqueName;
        this.displayName = displayName;
        this.aggregateMember = aggregateMember;
        this.levelIndex = levelIndex;
    }

    public static MemberValue Load(ExtendedDataInput input) throws IOException
    {
        // Field order must mirror store(): version, unique name, display name, aggregate flag,
        // level, then the secondary id only for version 1 and later.
        final byte version = input.readByte();

        MemberValue rv = MemberValue.fromMemberValues(
                input.readUtf16String(),
                input.readUtf16String(),
                input.readBoolean(),
                input.readInt());
        // Version 0 data carries no secondary id, so the default of zero is kept.
        if (version >= VERSION_AURORA_41SP1) {
            rv.setSecondaryID(input.readInt());
        }

        return rv;
    }

    public StringValue getUniqueName() {
        return uniqueName;
    }

    public StringValue getDisplayName() {
        return displayName;
    }

    public BooleanValue isAggregateMember() {
        return aggregateMember;
    }

    public NumberValue getLevelIndex() {
        return levelIndex;
    }

    public int getSecondaryID() {
        return secondaryId;
    }

    public void setSecondaryID(int id) {
        secondaryId = id;
    }

    /**
     * Ordering is unique name first; a non-member non-null argument is expected to be a
     * StringValue and is compared against this member's display value.
     */
    public int compareTo(Object o, Comparator stringComparator )
    {
        if ( o instanceof MemberValue )
        {
            final MemberValue other = (MemberValue)o;
            return compareMembers(other, stringComparator);
        }
        else if ( o == null )
        {
            // null is less than anything
            return 1;
        }
        else
        {
            assert o instanceof StringValue;
            return getDisplayValue().compareTo(o, stringComparator);
        }
    }

    /**
     * Helper - invoked by {@link #compareTo(Object, Comparator)}.
     */
    private int compareMembers( MemberValue otherMember, Comparator<String> comparator)
    {
        // try comparing the unique name values, using just the system string locale
        int rv = getUniqueValue().compareTo(otherMember.getUniqueValue(), stringComparator);

        // A plain comparator never switches to display names, but does use secondary ids by
        // default.
        final boolean isUsingDisplayValues
            = comparator instanceof StringComparatorWithOptions ?
                    ((StringComparatorWithOptions)comparator).isUsingDisplayValues()
                    : false;

        final boolean isUsingSecondaryId
            = comparator instanceof StringComparatorWithOptions ?
                    ((StringComparatorWithOptions)comparator).isUsingSecondaryID()
                    : true;

        // If the unique names differ and we're supposed to check the display name,
        // order by the display names where those differ, using the specified comparer and locale.
        if ( rv != 0 && isUsingDisplayValues )
        {
            // Display names only override the result when unique names already differ, so two
            // members with the same unique name are never split by display name.
            final int displayRv = getDisplayValue().compareTo(otherMember.getDisplayValue(), comparator);
            if ( displayRv != 0 )
            {
                rv = displayRv;
            }
        }


        if ( rv == 0 && isUsingSecondaryId)
        {
            // compare secondary IDs
            rv = secondaryId - otherMember.secondaryId;
        }

        return rv;
    }

    public final boolean equals(Object o, boolean caseInsensitive)
    {
        if (o == null || !(o instanceof MemberValue)) {
            return false;
        }
        // Equality reuses the ordinal rules of the default comparator, so it ignores display names
        // but includes the secondary id; caseInsensitive is not used.
        return compareTo(o, stringComparator) == 0;
    }

    public int getEncodedSize(ValueType t)
    {
        assert t == ValueType.member;

        // Sizes follow store(): version byte, length-prefixed unique name at two bytes per char,
        // same for display name, boolean byte, level int, and the secondary id int only when
        // non-zero. For names of 3 and 5 chars with id 0 that is 1+4+6+4+10+1+4 = 30.
        return 1
                + 4
                + (uniqueName != null ? uniqueName.getLength() : 0) * 2
                + 4
                + (displayName != null ? displayName.getLength() : 0) * 2
                + 1
                + 4
                + (getVersion() >= VERSION_AURORA_41SP1 ? 4 : 0);
    }

    public int getEncodedSizeForArchive(ValueType type)
    {
        // It's not possible to reliably compute the number of bytes required without knowing every value field.
        throw new UnsupportedOperationException(
                "CR13 serialization is incomplete (and the type parameter makes it impossible to intelligently implement this method)");
    }

    public ValueType getValueType() {
        return ValueType.member;
    }

    public int hashCode(boolean caseInsensitive)
    {
        // Combines exactly the fields that equals() checks when display values are not used,
        // keeping equal members at equal hashes.
        return 31 * secondaryId + getUniqueValue().hashCode(false);
    }

    public void store(ValueType t, ExtendedDataOutput output) throws IOException
    {
        output.writeByte(getVersion());

        // non-null string checks
        output.writeUtf16String(uniqueName != null ? uniqueName.getString() : "");
        output.writeUtf16String(displayName != null ? displayName.getString() : "");
        output.writeBoolean(aggregateMember.getBoolean());
        output.writeInt(levelIndex.getInt());
        if (getVersion() >= VERSION_AURORA_41SP1) {
            output.writeInt(secondaryId);
        }
    }

    public byte getVersion() {
        // Version 0 is written whenever the id is the default, so data without a secondary id
        // stays readable by version 0 readers.
        return secondaryId != DEFAULT_SECONDARY_ID ? VERSION_AURORA_41SP1 : VERSION_AURORA;
    }

    public void storeToArchive(ValueType type, IOutputArchive oa) throws ArchiveException
    {
        assert type.equals(ValueType.member) : "Unexpected value type for MemberValue.storeToArchive().";
        oa.storeInt8u(getVersion());
        // The archive format stores the display name before the unique name, the reverse of
        // store(); LoadFromArchive must read in this order.
        oa.storeString(displayName.getString());
        oa.storeString(uniqueName.getString());
        oa.storeBoolean(isAggregateMember().getBoolean());
        oa.storeInt32(getLevelIndex().getInt());
        if (getVersion() >= VERSION_AURORA_41SP1) {
            oa.storeInt32(secondaryId);
        }
    }

    @Override
    public String toString()
    {
        return "m("
            + (getUniqueValue() == null ? "s(NULL)" : getUniqueValue().toString()) + ", "
            + (getDisplayValue() == null ? "s(NULL)" : getDisplayValue().toString()) + ", "
            + isAggregateMember().toString() + ", "
            + getLevelIndex().getInt() + ", "
            + secondaryId + ")";
    }

    public static MemberValue LoadFromArchive(IInputArchive inputArchive) throws ArchiveException
    {
        final int version = inputArchive.loadInt8u();

        // The display name comes first in the archive, so it is read into a local before the
        // unique name is read.
        String s1 = inputArchive.loadString();
        MemberValue rv = MemberValue.fromMemberValues(
                inputArchive.loadString(),
                s1,
                inputArchive.loadBoolean(),
                inputArchive.loadInt32());

        if (version >= VERSION_AURORA_41SP1) {
            rv.setSecondaryID(inputArchive.loadInt32());
        }
        return rv;
    }

    public FormulaValue getUniqueValue() {
        return uniqueName;
    }

    public FormulaValue getDisplayValue() {
        return displayName;
    }


    /**
     * This class has nothing to do with localization. It is used as a default comparator that must be thread safe. It is used for internal system string comparisons
     * and compatible with java.lang.String.compareTo().
     */
    private static class DefaultStringComparator implements Comparator<String>
    {
        public int compare(String s1, String s2) {
            return s1.compareTo(s2);
        }
    }

    /**
     * The unique name object is both a StringValue and IHierarchical; the constructor's cast
     * depends on fromHierarchicalValues supplying such an object.
     */
    private static final class HierarchicalMemberValue extends MemberValue implements IHierarchical
    {
        private HierarchicalMemberValue(IHierarchical hierarchicalUniqueName,
                                        StringValue displayName,
                                        BooleanValue aggregateMember,
                                        NumberValue levelIndex)
        {
            // I know its really ugly but it's the only way. If you want to eliminate this cast you have to
            // refactor MemberValue. Right now, we select one implementation based on the uniqueName type,
            // however this type can be resolved at run time. We are left either to create two implementations
            // of MemberValue or to take the current approach.
            super((StringValue)hierarchicalUniqueName, displayName, aggregateMember, levelIndex);
        }

        public List<FormulaValue> getAncestors() {
            return ((IHierarchical)getUniqueName()).getAncestors();
        }

        public FormulaValue getFlatValue() {
            // The flat copy keeps the secondary id so it compares equal in everything except
            // ancestry.
            MemberValue flatValue = fromMemberValues((StringValue)((IHierarchical)getUniqueName()).getFlatValue(), getDisplayName(), isAggregateMember(), getLevelIndex());
            flatValue.setSecondaryID(getSecondaryID());
            return flatValue;
        }
    }

    private static class MemberValueEx extends MemberValue
    {
        private final FormulaValue uniqueValue;
        private final FormulaValue displayValue;
        private MemberValueEx(FormulaValue uniqueValue,
                     FormulaValue displayValue,
                     BooleanValue aggregateMember, NumberValue levelIndex) {
            // The base fields hold string renderings so size, store and toString work, while
            // comparison goes through the original typed values below.
            super(StringValue.fromString(CrystalValue.CrystalValueToString(uniqueValue)),
                  StringValue.fromString(CrystalValue.CrystalValueToString(displayValue)),
                  aggregateMember, levelIndex);
            this.uniqueValue = uniqueValue;
            this.displayValue = displayValue;
        }

        public FormulaValue getUniqueValue() {
            return uniqueValue;
        }

        public FormulaValue getDisplayValue() {
            return displayValue;
        }

        public void store(ValueType t, ExtendedDataOutput output) throws IOException
        {
           assert false: "store is not implemented for MemberValueEx";
           super.store(t, output);
        }

        public void storeToArchive(ValueType type, IOutputArchive oa) throws ArchiveException
        {
           assert false: "store is not implemented for MemberValueEx";
           super.storeToArchive(type, oa);
        }
    }
}
