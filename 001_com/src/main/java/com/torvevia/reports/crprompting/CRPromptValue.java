/*
 * Adapts report formula values to the prompting model's typed prompt values and converts them
 * back. Each nested subclass wraps one kind of FormulaValue in the shared value field and exposes
 * it through its typed accessor; zero numbers, empty strings, booleans and null reuse shared
 * constants unless a fresh instance is asked for. A value can also carry a description, a member
 * flag and a list of ancestor values, which the conversion back to FormulaValue can fold into a
 * MemberValue or a value with ancestors. The XML hooks write the value as a "value" text element,
 * or a range as a four-element list, and rebuild it when reading.
 */
package com.torvevia.reports.crprompting;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public abstract class CRPromptValue implements IPromptValue
{
    /**
     * Element name read back by readElement; saveContents writes the same literal "value", so both
     * must change together.
     */
    private static final String XML_CRPROMPTVALUE_VALUE = "value";

    /**
     * Package-private so that Range.endElement can rebuild it after reading; null means the prompt
     * value is null (see isNull).
     */
    FormulaValue value;
    /**
     * Stays null unless fromDiscreteFormulaValuesAndAncestors is given a non-empty list;
     * getAncestors turns null into an empty list.
     */
    private IPromptValueList ancestors;
    private FormulaValue descriptionValue;
    /**
     * Set to true when the value came from member data; convertIDiscreteteToFormulaValue then
     * wraps the result back into a MemberValue.
     */
    private boolean isMemberValue;
    /**
     * Checked only by the assertion in setIsMemberValue.
     */
    private boolean isConstant = false;

    /**
     * Leaves value null until readElement or Range.endElement fills it during XML reading.
     */
    public CRPromptValue()
    {
    }

    CRPromptValue(FormulaValue value)
    {
        this.value = value;
    }

    public static final CRPromptValue fromFormulaValue(FormulaValue v)
    {
        // The instanceof checks run before the null check, which is harmless because instanceof is
        // false for null.
        if (v instanceof StringValue)
        {
            StringValue sv = (StringValue)v;
            // An empty string maps to the shared EMPTYSTRING instance; "abc" gets a new Str.
            return sv.getString().length() == 0 ? EMPTYSTRING : new Str(sv);
        }
        if (v instanceof NumberValue)
        {
            NumberValue nv = (NumberValue)v;
            // The test uses double equality, so both 0.0 and -0.0 map to ZERO, while NaN is not
            // equal to 0 and gets a new Number.
            return nv.getDouble() == 0 ? ZERO : new Number(nv);
        }
        if (v instanceof CurrencyValue)
        {
            CurrencyValue cv = (CurrencyValue)v;
            return cv.getDouble() == 0 ? ZEROCURRENCY : new Currency(cv);
        }
        if (v instanceof DateValue)
        {
            return new DateVal((DateValue)v);
        }
        if (v instanceof TimeValue)
        {
            return new Time((TimeValue)v);
        }
        if (v instanceof DateTimeValue)
        {
            return new DateTime((DateTimeValue)v);
        }
        if (v instanceof BooleanValue)
        {
            BooleanValue bv = (BooleanValue)v;
            return bv.getBoolean() ? TRUE : FALSE;
        }
        if (v instanceof RangeValue)
        {
            return new Range((RangeValue)v);
        }
        if (v == null)
        {
            return NULL;
        }
        // Arrays have no single-value wrapper, so they are rejected with their own message rather
        // than the generic one below.
        if (v instanceof ArrayValue)
        {
            throw new IllegalArgumentException("Cannot make a CRPromptValue from an ArrayValue");
        }
        throw new IllegalArgumentException("Unexpected instance of FormulaValue");
    }

    /**
     * Like fromFormulaValue(FormulaValue), but when mustBeNew is true a new instance is always
     * returned instead of a shared constant. A MemberValue is unwrapped into its unique value,
     * with its display value kept as the description.
     *
     * @param v     must be null or FlatNonMember or a MemberValue
     * @return      a CRPromptValue that wraps a FlatNonMember version of v
     */
    static final CRPromptValue fromFormulaValue(FormulaValue v, boolean mustBeNew)
    {
        // With mustBeNew true, each branch yields an instance no other caller holds, so callers
        // can set description, member flag or ancestors without changing the shared constants.
        if (v instanceof StringValue)
        {
            StringValue sv = (StringValue)v;
            return sv.getString().length() == 0 && ! mustBeNew ? EMPTYSTRING : new Str(sv);
        }
        if (v instanceof NumberValue)
        {
            NumberValue nv = (NumberValue)v;
            return nv.getDouble() == 0 && ! mustBeNew ? ZERO : new Number(nv);
        }
        if (v instanceof CurrencyValue)
        {
            CurrencyValue cv = (CurrencyValue)v;
            return cv.getDouble() == 0 && ! mustBeNew ? ZEROCURRENCY : new Currency(cv);
        }
        if (v instanceof DateValue)
        {
            return new DateVal((DateValue)v);
        }
        if (v instanceof TimeValue)
        {
            return new Time((TimeValue)v);
        }
        if (v instanceof DateTimeValue)
        {
            return new DateTime((DateTimeValue)v);
        }
        if (v instanceof BooleanValue)
        {
            BooleanValue bv = (BooleanValue)v;
            // With mustBeNew false this picks TRUE or FALSE by the boolean content, as the
            // one-argument factory does.
            return mustBeNew ? new Boolean(bv) : bv.getBoolean() ? TRUE : FALSE;
        }
        if (v instanceof RangeValue)
        {
            // A range over members is flattened: its endpoints become the members' unique values
            // and their display values move into a description range.
            if (v.getValueType().getBaseValueType() == ValueType.member)
            {
                RangeValue rv = (RangeValue)v;
                MemberValue sv = (MemberValue)rv.getStartValue();
                MemberValue ev = (MemberValue)rv.getEndValue();
                // A missing endpoint passes null for both its unique and display value; the
                // trailing true marks the resulting Range as member data.
                return Range.fromDiscreteFormulaValues(sv == null ? null : sv.getUniqueValue(),
                        ev == null ? null : ev.getUniqueValue(),
                        sv == null ? null : sv.getDisplayValue(),
                        ev == null ? null : ev.getDisplayValue(),
                        rv.getIncludeStart(), rv.getIncludeEnd(),
                        true); // its a member RangeValue
            }
            return new Range((RangeValue)v);
        }
        if (v instanceof MemberValue)
        {
            MemberValue fv = (MemberValue)v;
            // wrap the flat unique value and keep the display value as description
            CRPromptValue cr = CRPromptValue.fromFormulaValue(fv.getUniqueValue(), true);
            cr.descriptionValue = fv.getDisplayValue();
            // Compared by reference, so only the StringValue.empty instance itself is dropped as a
            // description.
            if (cr.descriptionValue == StringValue.empty)
            {
                cr.descriptionValue = null;
            }
            cr.setIsMemberValue(true); // as it is member data
            return cr;
        }
        if (v == null)
        {
            return mustBeNew ? new Null() : NULL;
        }
        throw new ReportSDKRuntimeException("Unexpected instance of FormulaValue");
    }

    // copies the ancestors into a prompt value list and delegates
    public static IDiscrete fromDiscreteFormulaValuesAndAncestors(FormulaValue v, FormulaValue descr, List<IDiscrete> ancestors, boolean isMemberValue)
    {
        // Works on an IDiscrete list by adding each element in order to a PromptValueList; a null
        // list gives an empty one, which the overload then treats as no ancestors.
        IPromptValueList pvl = new PromptValueList();
        if (ancestors != null)
        {
            for (IDiscrete o: ancestors)
            {
                pvl.add(o);
            }
        }
        return fromDiscreteFormulaValuesAndAncestors(v, descr, pvl, isMemberValue);
    }

    public static IDiscrete fromDiscreteFormulaValuesAndAncestors(FormulaValue v, FormulaValue descr, IPromptValueList ancestors, boolean isMemberValue)
    {
        // Only flat non-member discrete values are accepted here; member and range inputs must go
        // through fromFormulaValue(v, true) instead.
        if (v instanceof RangeValue || v instanceof ArrayValue
                || v instanceof FormulaValue.IHierarchical || v instanceof MemberValue)
        {
            throw new IllegalArgumentException("The formula value must be a non-member discrete and flat");
        }
        // Uses mustBeNew so the setters below never touch a shared constant.
        CRPromptValue cr = fromFormulaValue(v, true);
        // A null value gets no description, member flag or ancestors.
        if (! cr.isNull()) // otherwise defined as null anyhow
        {
            cr.setDescriptionValue(descr);
            cr.setIsMemberValue(isMemberValue);
            if (ancestors != null && ! ancestors.isEmpty())
            {
                // Stores the result of ancestors.copy() rather than the caller's list object; an
                // empty list leaves ancestors null.
                cr.ancestors = ancestors.copy();
            }
        }
        return (IDiscrete)cr;
    }

    // returns a copy without ancestors when the value has any, otherwise the value itself
    public static IPromptValue makeFlatPromptValue(IPromptValue v)
    {
        // Values with no ancestors, and values that are not CRPromptValue, are returned as they
        // are.
        if (v instanceof CRPromptValue && ((CRPromptValue)v).ancestors != null)
        {
            // clone(false) builds the copy from the wrapped FormulaValue alone through the
            // one-argument factory.
            CRPromptValue cr = (CRPromptValue)v.clone(false);
            cr.ancestors = null;
            return cr;
        }
        return v;
    }


    /**
     * Shared instances handed out by the factories when no fresh instance is required;
     * setIsMemberValue on them trips its assertion.
     */
    public static final CRPromptValue NULL             = new Null();
    public static final CRPromptValue TRUE             = new Boolean(BooleanValue.TRUE);
    public static final CRPromptValue FALSE            = new Boolean(BooleanValue.FALSE);
    public static final CRPromptValue EMPTYSTRING      = new Str(StringValue.empty);
    public static final CRPromptValue ZERO             = new Number(NumberValue.zero);
    public static final CRPromptValue ZEROCURRENCY     = new Currency(CurrencyValue.zero);

    public static final FormulaValue getFormulaValue(IPromptValue iv)
    {
        // A CRPromptValue hands back its stored value directly; the checks below convert other
        // IPromptValue implementations by their typed accessors.
        if (iv instanceof CRPromptValue)
        {
            return ((CRPromptValue)iv).getFormulaValue();
        }
        // Null input throws, while a prompt value that reports isNull maps to a null FormulaValue;
        // the isNull check runs before the type checks so a null value of any type gives null.
        if (iv == null)
            throw new IllegalArgumentException("IPromptValue cannot be null");
        if (iv.isNull())
            return null;
        if (iv instanceof IBoolean)
            return BooleanValue.fromBoolean(((IBoolean)iv).getBooleanValue());
        if (iv instanceof IString)
            return StringValue.fromString(((IString)iv).getStringValue());
        if (iv instanceof INumber)
            return NumberValue.fromDouble(((INumber)iv).getNumberValue());
        if (iv instanceof ICurrency)
            return CurrencyValue.fromDouble(((ICurrency)iv).getCurrencyValue());
        if (iv instanceof IDate)
        {
            // Calendar.getInstance uses the default time zone and locale to turn the
            // java.util.Date into a DateValue; the same holds for the time and date-time branches.
            Calendar cal = Calendar.getInstance();
            cal.setTime(((IDate)iv).getDateValue());
            return DateValue.fromCalendar(cal);
        }
        if (iv instanceof ITime)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(((ITime)iv).getTimeValue());
            return TimeValue.fromCalendar(cal);
        }
        if (iv instanceof IDateTime)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(((IDateTime)iv).getDateTimeValue());
            return DateTimeValue.fromCalendar(cal);
        }
        if (iv instanceof IRange)
        {
            IRange range = (IRange)iv;
            // Each endpoint is converted by a recursive call, so the same rules apply to foreign
            // range endpoints.
            return RangeValue.fromStartAndEndValues(getFormulaValue(range.getStartValue()),
                    getFormulaValue(range.getEndValue()), range.includeStart(), range.includeEnd());
        }
        throw new IllegalArgumentException("Unknown instance of IPromptValue");
    }

    /**
     * Returns null when isNull() is true.
     */
    public final FormulaValue getFormulaValue()
    {
        return value;
    }

    // snippet used by the convertToFormulaValue
    private static FormulaValue convertIDiscreteteToFormulaValue(IDiscrete descretePromptValue, boolean ignoreAncestors)
    {
        // Builds the plain value first and then, for member data, wraps it in a MemberValue whose
        // second argument is this value's description, which may be null.
        FormulaValue returnValue = getNonMemberFormulaValue(descretePromptValue, ignoreAncestors);
        if (descretePromptValue.isMemberValue())
        {
            // The BooleanValue.FALSE and NumberValue.zero arguments are passed as fixed values for
            // every member.
            returnValue = MemberValue.fromMemberValues(returnValue, getDescriptionFormulaValue(descretePromptValue), BooleanValue.FALSE,
                    NumberValue.zero);
        }
        return returnValue;
    }

    /**
     * Discrete values keep or drop ancestors as ignoreAncestors says; range endpoints are always
     * converted with ancestors ignored.
     */
    public static FormulaValue convertToFormulaValue(IPromptValue iv, boolean ignoreAncestors)
    {
        FormulaValue fv;
        if (iv instanceof IDiscrete)
        {
            fv = convertIDiscreteteToFormulaValue((IDiscrete)iv, ignoreAncestors);
        }
        else if (iv instanceof IRange)
        {
            IRange rangeParameter = (IRange) iv;
            FormulaValue start = convertIDiscreteteToFormulaValue(rangeParameter.getStartValue(), true);
            FormulaValue end = convertIDiscreteteToFormulaValue(rangeParameter.getEndValue(), true);
            fv = RangeValue.fromStartAndEndValues(start, end,rangeParameter.includeStart(),rangeParameter.includeEnd());
        } 
        else
        {
            // Anything neither discrete nor range trips the assertion when assertions are on and
            // yields null otherwise.
            assert false;
            fv = null;
        }
        return fv;
    }

      
    public static final FormulaValue getNonMemberFormulaValue(IPromptValue iv, boolean ignoreAncestors)
    {
        // Computed first so a non-CRPromptValue input throws from getFlatNonMemberFormulaValue
        // even when ancestors are ignored.
        FormulaValue flatNonFV = getFlatNonMemberFormulaValue(iv);
        // if ignoreAncestors is false, the ancestors are passed back in the returned value
        if ((!ignoreAncestors) && (iv instanceof IDiscrete))
        {
            IDiscrete d = (IDiscrete)iv;
            List<IDiscrete> ancestors = d.getAncestors();

            // With no ancestors the flat value is the result.
            if (ancestors.isEmpty())
            {
                return flatNonFV;
            }
            else
            {   // copy ancestors to a prompt value list
                IPromptValueList pvl = new PromptValueList();
                pvl.addAll(ancestors);

                    // With ancestors, the value is rebuilt from its prompt value type and its
                    // string form together with the ancestor list, instead of reusing flatNonFV.
                    return ValueConverter.getNonMemberFormulaValue(d.getPromptValueType(), 
                    					ValueConverter.getIValueString(d), pvl);
            }
        }
        else
        {
            return flatNonFV;
        }   
    }

    public static final FormulaValue getFlatNonMemberFormulaValue(IPromptValue iv)
    {
        // Only CRPromptValue instances are supported; any other implementation throws.
        if (iv instanceof CRPromptValue)
            return ((CRPromptValue)iv).getFlatNonMemberFormulaValue();
        throw new ReportSDKRuntimeException("Unknown instance of IPromptValue");
    }

    /**
     * @return the flat FormulaValue or null if isNull() is true
     */
    public final FormulaValue getFlatNonMemberFormulaValue()
    {
        return value;
    }

    public final boolean isNull()
    {
        return value == null;
    }

    /**
     * @return true when this value was marked as member data
     */
    public boolean isMemberValue()
    {
        return isMemberValue;
    }

    /**
     * Package-private so only the factories here set the flag, and only on fresh instances.
     */
    void setIsMemberValue(boolean isMemberValue)
    {
        assert ! isConstant : "Constant values should not be updated";
        this.isMemberValue = isMemberValue;

    }

    /**
     * All ancestors of this value.
     *
     * @return a List of IDiscrete, empty if none
     */
    public List<IDiscrete> getAncestors()
    {
        // Builds a new list on each call, so changes to it do not reach the stored ancestors; each
        // element is cast to IDiscrete.
        List<IDiscrete> ret = new ArrayList<IDiscrete>();
        if (ancestors != null)
        {
            for (IPromptValue o: ancestors)
            {
                ret.add((IDiscrete)o);
            }
        }
        return ret;
    }

    public static final FormulaValue getDescriptionFormulaValue(IPromptValue iv)
    {
        // Values from other implementations have no description here, so null is returned for
        // them.
        if (iv instanceof CRPromptValue)
        {
            return ((CRPromptValue)iv).getDescriptionValue();
        }
        return null;
    }

    public IPromptValue getDescriptionPromptValue()
    {
        // Wraps the description as a fresh prompt value, so a RangeValue description from a member
        // range comes back as a Range; no description gives null.
        return descriptionValue == null ? null : fromFormulaValue(descriptionValue, true);
    }

    public void setDescriptionValue(FormulaValue descriptionValue)
    {
        // fromFormulaValue(v, true) unwraps a MemberValue's display value before storing it, which
        // keeps this assertion true.
        assert ! (descriptionValue instanceof MemberValue) : "Descriptions cannot be memberValues";
        this.descriptionValue = descriptionValue;
    }

    public FormulaValue getDescriptionValue()
     {
         return descriptionValue;
     }

    //////////////////// subclasses used as the implementations here //////////////////////
    public static final class Null extends CRPromptValue implements IDiscrete, IRange
    {
        public Null()
        {
            super(null);
        }

        public IDiscrete getEndValue()
        {
            return this;
        }

        public IDiscrete getStartValue()
        {
            return this;
        }

        public boolean includeEnd()
        {
            return false;
        }

        public boolean includeStart()
        {
            return false;
        }
    }

    public static final class Boolean extends CRPromptValue implements IBoolean
    {
        public Boolean()
        {
        }

        Boolean(BooleanValue value)
        {
            super(value);
        }

        public boolean getBooleanValue()
        {
            return ((BooleanValue)getFormulaValue()).getBoolean();
        }

        public PromptValueType getPromptValueType()
        {
            return PromptValueType.bool;
        }
    }

    public static final class Str extends CRPromptValue implements IString
    {
        public Str()
        {
        }

        Str(StringValue value)
        {
            super(value);
        }

        public String getStringValue()
        {
            return ((StringValue)getFormulaValue()).getString();
        }

        public PromptValueType getPromptValueType()
        {
            return PromptValueType.string;
        }
    }

    public static final class Number extends CRPromptValue implements INumber
    {
        public Number()
        {
        }

        Number(NumberValue value)
        {
            super(value);
        }

        public double getNumberValue()
        {
            return ((NumberValue)getFormulaValue()).getDouble();
        }

        public PromptValueType getPromptValueType()
        {
            return PromptValueType.number;
        }
    }

    public static final class Currency extends CRPromptValue implements ICurrency
    {
        public Currency()
        {
        }

        Currency(CurrencyValue value)
        {
            super(value);
        }

        public double getCurrencyValue()
        {
            return ((CurrencyValue)getFormulaValue()).getDouble();
        }

        public PromptValueType getPromptValueType()
        {
            return PromptValueType.currency;
        }
    }

    public static final class DateVal extends CRPromptValue implements IDate
    {
        public DateVal()
        {
        }

        DateVal(DateValue value)
        {
            super(value);
        }

        public Date getDateValue()
        {
            return ((DateValue)getFormulaValue()).getJavaDate();
        }

        public PromptValueType getPromptValueType()
        {
            return PromptValueType.date;
        }
    }

    public static final class Time extends CRPromptValue implements ITime
    {

        public Time()
        {
        }

        Time(TimeValue value)
        {
            super(value);
        }

        public Date getTimeValue()
        {
            return ((TimeValue)getFormulaValue()).getJavaDate();
        }

        public PromptValueType getPromptValueType()
        {
            return PromptValueType.time;
        }

    }

    public static final class DateTime extends CRPromptValue implements IDateTime
    {
        public DateTime()
        {
        }

        DateTime(DateTimeValue value)
        {
            super(value);
        }

        public Date getDateTimeValue()
        {
            return ((DateTimeValue)getFormulaValue()).getJavaDate();
        }

        public PromptValueType getPromptValueType()
        {
            return PromptValueType.dateTime;
        }
    }

    //////////////////// Range class ///////////////////////////////////////////////
    public static final class Range extends CRPromptValue implements IRange
    {

        private static final String XML_RANGEVALUE_LIST = "RangeValueList";
        private IPromptValueList rangeValueList;

        public Range()
        {
        }

        public static CRPromptValue.Range fromDiscreteFormulaValues(FormulaValue flatStartBis, FormulaValue flatEndBis, FormulaValue flatDescriptionStartVal, FormulaValue flatDescriptionEndVal, boolean bIncludeStart, boolean bIncludeEnd, boolean isMemberValue)
        {
            // Start and end are already flat values, so the range holds them directly.
            CRPromptValue.Range ret = new CRPromptValue.Range(RangeValue.fromStartAndEndValues(flatStartBis, flatEndBis, bIncludeStart, bIncludeEnd));

            ret.setIsMemberValue(isMemberValue);

            // The description range is built only when at least one endpoint has a display value,
            // and it uses the same include flags as the value range.
            if (flatDescriptionStartVal != null || flatDescriptionEndVal != null)
            {
                // put in a RangeValue for the description
                ret.setDescriptionValue(RangeValue.fromStartAndEndValues(flatDescriptionStartVal, flatDescriptionEndVal, bIncludeStart, bIncludeEnd));
            }

            return ret;
        }

        Range(RangeValue value)
        {
            super(value);
        }

        public IDiscrete getStartValue()
        {
            // Wraps the endpoint with the one-argument factory, so a zero, empty or boolean
            // endpoint comes back as a shared constant and a missing endpoint as NULL.
            FormulaValue fv = ((RangeValue)getFormulaValue()).getStartValue();
            return (IDiscrete)fromFormulaValue(fv);
        }

        public IDiscrete getEndValue()
        {
            FormulaValue fv = ((RangeValue)getFormulaValue()).getEndValue();
            return (IDiscrete)fromFormulaValue(fv);
        }

        public boolean includeStart()
        {
            return ((RangeValue)getFormulaValue()).getIncludeStart();
        }

        public boolean includeEnd()
        {
            return ((RangeValue)getFormulaValue()).getIncludeEnd();
        }

        public PromptValueType getPromptValueType()
        {
            // getStartValue never returns null, so the start's isNull check decides; a range from
            // null to 5 takes the end's type, number.
            IDiscrete start = getStartValue();
            if (start != null && ! start.isNull())
            {
                return start.getPromptValueType();
            }
            IDiscrete end = getEndValue();
            if (end != null)
            {
                return end.getPromptValueType();
            }
            assert false : "Unbounded Range Values are not allowed";
            return null;
        }

        // saves start, end, includeStart and includeEnd as a four element list
        public void saveContents(XMLWriter writer, XMLSerializationContext ctxt) throws IOException
        {
            // The list order start, end, includeStart, includeEnd is the order endElement reads
            // back by index 0 to 3.
            IPromptValueList outRangeValueList = new PromptValueList();

            IPromptValue v = getStartValue();
            // Null endpoints are written as the NULL constant so the list always holds four
            // entries.
            outRangeValueList.add(v == null ? NULL : v);

            v = getEndValue();
            outRangeValueList.add(v == null ? NULL : v);

            outRangeValueList.add(includeStart() ? CRPromptValue.TRUE : CRPromptValue.FALSE);
            outRangeValueList.add(includeEnd() ? CRPromptValue.TRUE : CRPromptValue.FALSE);

            writer.writeObjectElement(outRangeValueList, XML_RANGEVALUE_LIST, ctxt);
        }

        final public Object createMember(String name, Attributes attrs, XMLSerializationContext ctxt, Map<Object, Object> objMembers, boolean[] __importClassName)
        {
            // Every child element is created through the factory; only the range list is kept, for
            // endElement to read.
            Object obj = ClassFactory.createObject(attrs, ctxt, __importClassName);

            if (name.equals(XML_RANGEVALUE_LIST))
            {
                rangeValueList = (IPromptValueList)obj;
            }
            return obj;
        }

        public void endElement(String name, Map<Object, Object> objMembers)
        {
            // The range is rebuilt only from a list of exactly four entries; elements 2 and 3 must
            // implement IBoolean or the cast throws.
            if (rangeValueList != null && rangeValueList.size() == 4)
            {
                value = RangeValue.fromStartAndEndValues(getFormulaValue(rangeValueList.get(0)), getFormulaValue(rangeValueList.get(1)),
                        ((IBoolean)rangeValueList.get(2)).getBooleanValue(), ((IBoolean)rangeValueList.get(3)).getBooleanValue());
                // Cleared after use so later endElement calls do not rebuild the range again.
                rangeValueList = null;
            }
        }
    }

    // end of the range class stuff

    public Object createMember(String name, Attributes attrs, XMLSerializationContext ctxt, Map<Object, Object> objMembers, boolean[] __importClassName)
    {
        // Scalar values have no child objects, so nothing is created here.
        return null;
    }

    public void endElement(String name, Map<Object, Object> objMembers)
    {
    }

    final public void readElement(String name, String text, Attributes attrs, Map<Object, Object> objMembers)
    {
        if (name.equals(XML_CRPROMPTVALUE_VALUE))
        {
            // Parses the element text with this subclass's getPromptValueType, so each concrete
            // type reads its own kind of value.
            value = ValueConverter.getFormulaValue(getPromptValueType(), text);
        }
    }

    /**
     * Each typed subclass except Null overrides this with its own type.
     */
    public PromptValueType getPromptValueType()
    {
        return null;
    }

     final public void save(XMLWriter writer, XMLSerializationContext ctxt) throws IOException
    {
        // The element name is derived from the runtime class name, so each subclass is written
        // under its own tag.
        String sTypeName = XMLConverter.getXMLFromClassName(getClass().getName());
        Properties props = SerializationHelper.getHeaderAttributes(sTypeName);
        writer.writeStartElement(sTypeName, props);
        saveContents(writer, ctxt);
        writer.writeEndElement(sTypeName);
    }

    final public void save(XMLWriter writer, String tagName, XMLSerializationContext ctxt) throws IOException
    {
        // The object element is started with the literal "2" passed through to the writer.
        writer.writeStartObjectElement(tagName, "2", this, ctxt);
        saveContents(writer, ctxt);
        writer.writeEndElement(tagName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext ctxt) throws IOException
    {
        // Written as text through ValueConverter.getIValueString; readElement parses it back with
        // the subclass's prompt value type.
        writer.writeTextElement("value", ValueConverter.getIValueString(this), null);
    }

    final public void startElement(String name, Map<Object, Object> objMembers, Attributes attrs)
    {
    }

    /************************************************
     * Clone, Equals, HashCode and toString         *
     ************************************************/

    final public Object clone(boolean cloneSharedRefs)
    {
        // The clone is rebuilt from the wrapped FormulaValue only, so description, member flag and
        // ancestors are not carried over and zero, empty, boolean and null values come back as the
        // shared constants.
        return fromFormulaValue(value);
    }

    /**
     * Only the wrapped value is copied; dest must be a CRPromptValue or the cast throws.
     */
    final public void copyTo(Object dest, boolean cloneSharedRefs)
    {
        ((CRPromptValue)dest).value = value;
    }

    final public boolean hasContent(Object obj)
    {
        return PromptValueList.equalPromptValues(this, obj);
    }

    final public boolean equals(Object obj)
    {
        // Equality looks only at the wrapped values, so a member Str "A" with a description equals
        // a plain Str "A"; subclass, description, flag and ancestors are ignored.
        return obj == this
            || (obj instanceof CRPromptValue && CloneUtil.equalObjects(((CRPromptValue)obj).value, value));
    }

    public int hashCode()
    {
        // Matches equals by hashing only the wrapped value, with 0 for a null value.
        return value == null ? 0 : value.hashCode();
    }

    final public String toString()
    {
        return value == null ? "null" : value.toString();
    }
}
