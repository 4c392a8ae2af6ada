package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * A member value made of a unique name, a display name, a flag, an order and a version.
 *
 */
public class MemberValue extends FormulaValue
{
    public static final byte VERSION_NONE = 0x0;
    public static final byte VERSION_BASIC = 0x1;
    public static final byte VERSION_EXTENDED = VERSION_BASIC;

    /**
     * Checks the arguments and creates a MemberValue.
     *
     * @param uniqueValue Must be a non-null scalar value.
     * @param displayValue Must be <code>null</code> or a scalar value. May be either a
     * string or a formula.
     * @param flag Member flag.
     * @param order Member order.
     * @return New MemberValue instance; a {@link FormulaMemberValue} unless both values are strings.
     */
    public static MemberValue createChecked(final FormulaValue uniqueValue, FormulaValue displayValue,
        BooleanValue flag, NumberValue order)
    {
        // Null is checked first because getValueType would otherwise be called on null.
        if(uniqueValue == null || uniqueValue.getValueType().isArray() ||
            uniqueValue.getValueType().isRange())
        {
            throw new IllegalArgumentException("uniqeValue must be a non-null scalar value");
        }

        if(displayValue == null)
        {
            // A null display value becomes the empty string before the scalar check, so that check
            // never sees null.
            displayValue = StringValue.empty;
        }

        if(displayValue.getValueType().isArray() || displayValue.getValueType().isRange())
        {
            throw new IllegalArgumentException("displayValue must be null or a scalar value");
        }

        // A plain MemberValue is built only when both values are strings; any other scalar keeps
        // its formula in a FormulaMemberValue.
        if (uniqueValue instanceof StringValue && displayValue instanceof StringValue)
            return new MemberValue((StringValue)uniqueValue,(StringValue)displayValue,flag,order);
        else
            return new FormulaMemberValue(uniqueValue,displayValue,flag,order);
    }

    /**
     * Creates a MemberValue with order zero.
     *
     * @param uniqueValue Must not be null.
     * @param displayValue May be <code>null</code>.
     * @param flag Member flag.
     * @return New MemberValue instance
     */
    public static MemberValue create(StringValue uniqueValue, StringValue displayValue, BooleanValue flag)
    {
        return MemberValue.createChecked(uniqueValue, displayValue, flag, NumberValue.zero);
    }

    /**
     * Creates a MemberValue with order zero from plain strings.
     *
     * @return New MemberValue instance
     */
    public static MemberValue createFromStrings(String uniqueValue, String displayValue, boolean flag)
    {
        final StringValue uniqueSV = StringValue.fromString(uniqueValue);
        final StringValue displaySV = StringValue.fromString(displayValue);
        final BooleanValue flagBV = BooleanValue.fromBoolean(flag);

        return MemberValue.create(uniqueSV, displaySV, flagBV);
    }

    /**
     * Creates a MemberValue from plain strings and an order.
     *
     * @return New MemberValue instance
     */
    public static MemberValue createFromStringsWithOrder(String uniqueValue, String displayValue, boolean flag, int order)
    {
        final StringValue uniqueSV = StringValue.fromString(uniqueValue);
        final StringValue displaySV = StringValue.fromString(displayValue);
        final BooleanValue flagBV = BooleanValue.fromBoolean(flag);
        // fromLong scales by 100, so order 3 is held as 300.0 and getInt returns 3.
        final NumberValue orderNV = NumberValue.fromLong(order);

        return MemberValue.createChecked(uniqueSV, displaySV, flagBV, orderNV);
    }

    /**
     * Convenience factory method that takes an existing MemberValue and a hierarchy
     * value (specified as a list of ancestors Top...Child) and returns a new
     * MemberValue containing the same data; the value returned will be an instance
     * of {@link HierarchicalMemberValue} that exposes the given hierarchy.
     *
     * @param member A MemberValue instance.
     * @param hierarchy A list of ancestor members either already set as hierarchical or not.
     * @return A new MemberValue instance with the given hierarchy, or <code>member</code>
     * itself if an argument or its unique value is <code>null</code> or the hierarchy is empty.
     */
    public static MemberValue withHierarchy(MemberValue member, List<FormulaValue> hierarchy)
    {
        if(member == null || hierarchy == null || hierarchy.isEmpty())
        {
            return member;
        }

        if (member.getUniqueValue() == null)
        {
            return member;
        }

        // Only the string of the unique value is used. A FormulaMemberValue therefore loses its
        // formulas here and the copy keeps their formatted strings. The cast below requires
        // fromString to return an IHierarchical when given a non-empty hierarchy.
        final StringValue uniqueValue = StringValue.fromString(member.getUniqueValue().getString(),hierarchy);
        return new HierarchicalMemberValue( (IHierarchical) uniqueValue, member.getDisplayValue(), member.getFlag(),member.getOrder());
    }

    private final StringValue uniqueValue;
    private final StringValue displayValue;
    private final BooleanValue flag;
    private final NumberValue order;
    /**
     * Not final, because load and getParent set it after construction.
     */
    private int version;
    public static final int DEFAULT_VERSION = 0;


    private static final Comparator<String> stringComparator = new NaturalOrderStringComparator();

    private static class NaturalOrderStringComparator implements Comparator<String>
    {
        @Override
        public int compare(String a, String b)
        {
            return a.compareTo(b);
        }
    }
    /**
     * Constructor.
     *
     * Assumes that all inputs have been checked by the factory methods.
     * @param uniqueValue
     * @param displayValue
     * @param flag
     */
    private MemberValue(StringValue uniqueValue, StringValue displayValue, BooleanValue flag, NumberValue order)
    {
        this.version = DEFAULT_VERSION;
        this.uniqueValue = uniqueValue;
        this.displayValue = displayValue;
        this.flag = flag;
        this.order = order;
    }

    public static MemberValue load(final ExtendedDataInput input) throws IOException
    {
        final int elementState = input.readByte();

        MemberValue result;
        // Java evaluates arguments left to right, so the stream is read as unique name, display
        // name, flag, then order. Reordering these calls changes what is read.
        result = MemberValue.createFromStringsWithOrder(input.readUtf16String(), input.readUtf16String(), input.readBoolean(), input.readInt());
        int creationState = 0;

        // The creation state is present only when the element state is non-zero, matching store
        // and getEncodingLevel.
        if(elementState >= VERSION_BASIC)
        {
            creationState = input.readInt();
            result.setVersion(creationState);
        }

        return result;
    }

    public StringValue getUniqueValue()
    {
        return this.uniqueValue;
    }

    public StringValue getDisplayValue()
    {
        return this.displayValue;
    }

    public BooleanValue getFlag()
    {
        return this.flag;
    }

    public NumberValue getOrder()
    {
        return this.order;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * @param version a non-zero version is stored with the member.
     */
    public void setVersion(int version)
    {
        this.version = version;
    }

    /*
     * Members are compared with compareMembers; anything else is compared
     * with the display formula.
     */
    @Override
    public int compareTo(Object other, Comparator comparator)
    {
        if(other instanceof MemberValue)
        {
            return this.compareMembers((MemberValue)other, comparator);
        }

        // A null sorts before any member.
        if(other == null)
        {
            return 1;
        }

        assert(other instanceof StringValue);

        // Anything other than a member is compared against the display formula, not the unique
        // one.
        return getDisplayFormula().compareTo(other, comparator);
    }

    /*
     * Compares the unique names first, then the display names if the comparator
     * ignores case, then the versions if the comparator does not care about whitespace.
     */
    private int compareMembers(MemberValue other, Comparator<String> comparator)
    {
        // Compare unique names first.
        int uniqueResult = getUniqueFormula().compareTo(other.getUniqueFormula(), stringComparator);

        // Check whether the comparator wants a case-insensitive comparison.
        boolean caseInsensitive = comparator instanceof FormulaValue.StringComparatorWithOptions &&
                                  ((FormulaValue.StringComparatorWithOptions)comparator).isIgnoreCase();

        // If the names are not exactly the same and the comparator wants case-insensitive
        // compare using display name
        if(uniqueResult != 0 && caseInsensitive)
        {
            // Reached only when the unique names differ. A non-zero display-name result replaces
            // the unique result; an equal display name keeps the unique result.
            int displayResult = getDisplayFormula().compareTo(other.getDisplayFormula(), comparator);
            if ( displayResult != 0)
                uniqueResult = displayResult;
        }

        // Now check if comparator wants a whitespace-sensitive comparison.
        boolean whitespaceSensitive = comparator instanceof FormulaValue.StringComparatorWithOptions &&
                !((FormulaValue.StringComparatorWithOptions)comparator).isIgnoreWhitespace();

        // If the names are equal and the comparison is not whitespace-sensitive,
        // the version decides.
        if (uniqueResult == 0 && !whitespaceSensitive)
                uniqueResult = this.version - other.version;

        return uniqueResult;
    }

    @Override
    public final boolean equals(final Object other)
    {
        if (other == null || (!(other instanceof MemberValue)))
        {
            return false;
        }

        // Compared with the natural order string comparator defined above.
        return compareTo(other, stringComparator) == 0;

    }

    @Override
    public int getEncodedSize(ValueType valueType)
    {
        assert (valueType == ValueType.memberType);

        int size = 0;
        // Element state.
        size += 1;
        // Unique id.
        size += 4 + (2 * (uniqueValue != null ? uniqueValue.getLength() : 0));
        // Display name.
        size += 4 + (2 * (displayValue != null ? displayValue.getLength() : 0));
        // Flag.
        size += 1;
        // Order
        size += 4;
        // Creation state. Only for elementState > 0.
        size += (getEncodingLevel() >= VERSION_BASIC ? 4 : 0);

        return size;
    }

    @Override
    public int getEncodedSizeForArchive(ValueType valueType)
    {
        throw new UnsupportedOperationException(
                "CR13 serialization is incomplete (and the type parameter makes it impossible to intelligently implement this method)");
    }

    @Override
    public ValueType getValueType()
    {
        return ValueType.memberType;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two inputs as equals (unique formula and version), so equal members hash
        // alike. Because version is mutable, calling setVersion on a member held as a hash key
        // changes its hash.
        return getUniqueFormula().hashCode() + 31*version;
    }

    @Override
    public void store(ValueType valueType, final ExtendedDataOutput output) throws IOException
    {
        // Element state.
        output.writeByte(getEncodingLevel());

        // Unique name.
        output.writeUtf16String(uniqueValue != null ? uniqueValue.getString() : "");

        // Display name.
        output.writeUtf16String(displayValue != null ? displayValue.getString() : "");

        // Flag.
        output.writeBoolean(flag.getBoolean());

        // Order.
        output.writeInt(order.getInt());

        // Version, only for a non-zero element state.
        if (getEncodingLevel() >= VERSION_BASIC)
            output.writeInt(version);
    }

    public byte getEncodingLevel()
    {
        // VERSION_EXTENDED equals VERSION_BASIC, so the level is 1 for any non-zero version and 0
        // otherwise. A version of 0 is never written and loads back as DEFAULT_VERSION.
        return (version != 0 ? VERSION_EXTENDED : VERSION_NONE);
    }

    @Override
    public void storeToArchive(ValueType valueType, final IOutputArchive archive) throws ArchiveException
    {
        assert (valueType.equals(ValueType.memberType)) : "Unexpected value type for MemberValue.storeToArchive().";

        archive.writeByte( getEncodingLevel() );
        // The archive form writes the display name before the unique name, the reverse of store;
        // loadFromArchive reads in this order.
        archive.writeString(displayValue.getString());
        archive.writeString(uniqueValue.getString());
        archive.writeBoolean(flag.getBoolean());
        archive.writeTag(order.getInt());
        if (getEncodingLevel() >= VERSION_BASIC)
            archive.writeTag(version);
    }

    @Override
    public String toString()
    {
        return
            "m(" +
            (getUniqueFormula() == null ? "s(NULL)" : getUniqueFormula().toString()) + ", " +
            (getDisplayFormula() == null ? "s(NULL)" : getDisplayFormula().toString()) + ", " +
            getFlag().toString() + ", " +
            getOrder().getInt() + ", " +
            version +
            ")";
    }

    public static MemberValue loadFromArchive(final IInputArchive archive) throws ArchiveException
    {
        int version = archive.readShort();
        MemberValue result;
        // The archive holds the display name before the unique name, so the display name is read
        // first and kept. The remaining arguments are then read left to right as unique name, flag
        // and order.
        String stringValue = archive.readString();
        result = MemberValue.createFromStringsWithOrder(archive.readString(), stringValue, archive.readBoolean(), archive.readLength());
        if(version >= VERSION_BASIC)
        {
            result.setVersion(archive.readLength());
        }
        return result;
    }

    /**
     * Allows subclasses to expose real FormulaValues for uniqueFormula.
     * FormulaMemberValue overrides this.
     */
    public FormulaValue getUniqueFormula()
    {
        return getUniqueValue();
    }
    /**
     * Allows subclasses to expose real FormulaValues for displayFormula.
     * FormulaMemberValue overrides this.
     */
    public FormulaValue getDisplayFormula()
    {
        return getDisplayValue();
    }

    /**
     * This class represents a member who's unique or display name or both
     * are strings that are provided by formulas.
     *
     */
    private static class FormulaMemberValue extends MemberValue
    {
        private final FormulaValue uniqueFormula;
        private final FormulaValue displayFormula;

        private FormulaMemberValue(FormulaValue uniqueFormula, FormulaValue displayFormula,
            BooleanValue flag, NumberValue order)
        {
            // The base fields hold the formatted text, while getUniqueFormula and
            // getDisplayFormula return the original formulas. Comparison and hashing use the
            // formulas.
            super( StringValue.fromString(CrystalValue.formatValue(uniqueFormula)),
                        StringValue.fromString(CrystalValue.formatValue(displayFormula)),
                        flag, order);
            this.uniqueFormula = uniqueFormula;
            this.displayFormula = displayFormula;
        }

        @Override
        public FormulaValue getUniqueFormula()
        {
            return uniqueFormula;
        }
        @Override
        public FormulaValue getDisplayFormula()
        {
            return displayFormula;
        }
        @Override
        public void store(ValueType valueType, ExtendedDataOutput output)
                throws IOException
        {
            assert false : "store is not implemented for MemberValueEx";
            // With assertions disabled, only the formatted strings are written, so loading yields
            // a plain MemberValue.
            super.store(valueType, output);
        }
        @Override
        public void storeToArchive(ValueType valueType,
                IOutputArchive archive) throws ArchiveException
        {
            assert false : "store is not implemented for MemberValueEx";
            super.storeToArchive(valueType, archive);
        }
    }

    /**
     * Internal class that knows how to respond to IHierarchical calls.
     *
     */
    private static final class HierarchicalMemberValue extends MemberValue implements IHierarchical
    {
        /**
         * Creates a new {@link HierarchicalMemberValue} instance.
         *
         * @param uniqueValue   Hierarchical value that holds the uniquename and ancestors.
         * @param displayValue  Holds the display name.
         * @param flag          Member flag.
         * @param order         Member order.
         */
        private HierarchicalMemberValue(IHierarchical uniqueValue, StringValue displayValue, BooleanValue flag, NumberValue order)
        {
            // The argument must be both a StringValue and an IHierarchical.
            super((StringValue)uniqueValue, displayValue,flag,order);
        }

        @Override
        public List<FormulaValue> getAncestors()
        {
            return ((IHierarchical)getUniqueValue()).getAncestors();
        }

        @Override
        public FormulaValue getParent()
        {
            // The parent is a plain MemberValue with this member's display name, flag, order and
            // version. A null parent makes createChecked throw IllegalArgumentException.
            MemberValue parent = MemberValue.createChecked( (StringValue)((IHierarchical)getUniqueValue()).getParent(),
                     getDisplayValue(),getFlag(),getOrder());
            parent.setVersion(getVersion());
            return parent;
        }
    }
}
