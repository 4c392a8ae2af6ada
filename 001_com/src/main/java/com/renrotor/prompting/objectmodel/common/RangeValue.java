/*
 * Holds one range prompt value: lower and upper bound strings, a bound type for each end, a
 * display string for each bound, a member flag and a null flag. The bound setters keep the null
 * flag in step. hasContent compares ranges and also backs equals, and hashCode uses only fields
 * that this comparison always checks. XML reading and writing cover only the null flag, the two
 * bounds and the two bound types.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RangeValue implements IRangeValue
{
    /**
     * A new range is null, unbounded at both ends, and has no bounds, display values or member
     * flag set.
     */
    public RangeValue()
    {
        boolIsNull = true;
        strLBound = null;
        strUBound = null;
        lBoundType = RangeValueBoundType.UNBOUNDED;
        uBoundType = RangeValueBoundType.UNBOUNDED;
        strLBoundDisplay = null;
        strUBoundDisplay = null;
        boolIsMember = false;
    }

    public boolean getIsNull()
    {
        return boolIsNull;
    }

    /**
     * The bound types and the member flag are left as they were. Only the bounds, their display
     * values and the null flag are reset.
     */
    public void setIsNull()
    {
        boolIsNull = true;
        strLBound = null;
        strUBound = null;
        strLBoundDisplay = null;
        strUBoundDisplay = null;
    }

    public String getLowerBound()
    {
        return strLBound;
    }

    /**
     * The range counts as null only while both bounds are null. For example, setLowerBound("5")
     * with no upper bound makes it non-null, and a later setLowerBound(null) makes it null again.
     * Bound types play no part in this.
     */
    public void setLowerBound(String value)
    {
        strLBound = value;
        if(value == null && strUBound == null)
            boolIsNull = true;
        else
            boolIsNull = false;
    }

    public String getUpperBound()
    {
        return strUBound;
    }

    /**
     * Same rule as setLowerBound, checked against the lower bound.
     */
    public void setUpperBound(String value)
    {
        strUBound = value;
        if(value == null && strLBound == null)
            boolIsNull = true;
        else
            boolIsNull = false;
    }

    public RangeValueBoundType getUpperBoundType()
    {
        return uBoundType;
    }

    public void setUpperBoundType(RangeValueBoundType value)
    {
        uBoundType = value;
    }

    public RangeValueBoundType getLowerBoundType()
    {
        return lBoundType;
    }

    public void setLowerBoundType(RangeValueBoundType value)
    {
        lBoundType = value;
    }

    public String getLowerBoundDisplayValue()
    {
        return strLBoundDisplay;
    }

    public void setLowerBoundDisplayValue(String value)
    {
        strLBoundDisplay = value;
    }

    public String getUpperBoundDisplayValue()
    {
        return strUBoundDisplay;
    }

    public void setUpperBoundDisplayValue(String value)
    {
        strUBoundDisplay = value;
    }

    public boolean getIsMemberValue()
    {
        return boolIsMember;
    }

    public void setIsMemberValue(boolean value)
    {
        boolIsMember = value;
    }

    public Object clone(boolean deepCopy)
    {
        RangeValue objTarget = new RangeValue();
        copyTo(objTarget, deepCopy);
        return objTarget;
    }

    /**
     * Throws NullPointerException for a null target and ClassCastException for one of another type
     * before any field is written. Every field is copied by reference, so deepCopy has no effect.
     */
    public void copyTo(Object target, boolean deepCopy)
    {
        if(target == null)
            throw new NullPointerException();
        if(!(target instanceof RangeValue))
            throw new ClassCastException();
        RangeValue objTarget = (RangeValue)target;
        objTarget.boolIsNull = boolIsNull;
        objTarget.strLBound = strLBound;
        objTarget.strUBound = strUBound;
        objTarget.lBoundType = lBoundType;
        objTarget.uBoundType = uBoundType;
        objTarget.strLBoundDisplay = strLBoundDisplay;
        objTarget.strUBoundDisplay = strUBoundDisplay;
        objTarget.boolIsMember = boolIsMember;
    }

    /**
     * Accepts any IRangeValue and reads it through its getters. When both sides are null, no other
     * field is compared. Otherwise the bound types and member flag must match, and each bound and
     * display string is compared only when it is set on this side.
     */
    public boolean hasContent(Object objTarget)
    {
        if(objTarget == null)
            return false;
        if(!(objTarget instanceof IRangeValue))
            return false;
        IRangeValue objTargetSameType = (IRangeValue)objTarget;
        if(boolIsNull != objTargetSameType.getIsNull())
            return false;
        if(!boolIsNull)
        {
            if(strLBound != null
               && !strLBound.equals(objTargetSameType.getLowerBound()))
                return false;
            if(strUBound != null
               && !strUBound.equals(objTargetSameType.getUpperBound()))
                return false;
            if(lBoundType != objTargetSameType.getLowerBoundType())
                return false;
            if(uBoundType != objTargetSameType.getUpperBoundType())
                return false;
            if(strLBoundDisplay != null
               && !strLBoundDisplay.equals(objTargetSameType.getLowerBoundDisplayValue()))
                return false;
            if(strUBoundDisplay != null
               && !strUBoundDisplay.equals(objTargetSameType.getUpperBoundDisplayValue()))
                return false;
            if(boolIsMember != objTargetSameType.getIsMemberValue())
                return false;
        }
        return true;
    }

    /**
     * Shares hasContent's rules, so the argument may be any IRangeValue, not only a RangeValue.
     */
    public boolean equals(Object object)
    {
        return hasContent(object);
    }

    /**
     * Only fields that equals always compares are used, so bound strings and display values are
     * left out.
     */
    public int hashCode()
    {
        // Every null range hashes to 1, which fits equals treating any two null ranges as equal
        // whatever their other fields hold.
        if(boolIsNull)
            return 1;
        int hash = 17;
        hash = 31 * hash + (lBoundType == null ? 0 : lBoundType.hashCode());
        hash = 31 * hash + (uBoundType == null ? 0 : uBoundType.hashCode());
        hash = 31 * hash + (boolIsMember ? 1 : 0);
        return hash;
    }

    public void startElement(String path, Map myObjects, Attributes attrs)
    {
    }

    public void endElement(String path, Map myObjects)
    {
    }

    public Object createMember(String path, Attributes attrs, XMLSerializationContext context, Map myObjects, boolean usedAttrs[])
    {
        return null;
    }

    /**
     * Fields are assigned directly, so the null flag comes from the IsNull element, not from the
     * bounds. Display values and the member flag are not read and keep their defaults, and other
     * paths are ignored.
     */
    public void readElement(String path, String text, Attributes attrs, Map myObjects)
    {
        if(path.equals(isNullTag))
            boolIsNull = XMLConverter.getBoolean(text);
        else
        if(path.equals(lowerBoundTag))
            strLBound = text;
        else
        if(path.equals(upperBoundTag))
            strUBound = text;
        else
        if(path.equals(lowerBoundTypeTag))
            lBoundType = RangeValueBoundType.fromString(text);
        else
        if(path.equals(upperBoundTypeTag))
            uBoundType = RangeValueBoundType.fromString(text);
    }

    /**
     * Wraps the contents in an element named after the class; the three-argument save writes them
     * under the name the parent supplies.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String tagName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(tagName, SerializationHelper.createTypeProperties(tagName));
        saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes the same five tags that readElement reads.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeBooleanElement(isNullTag, boolIsNull, null);
        writer.writeTextElement(lowerBoundTag, strLBound, null);
        writer.writeTextElement(upperBoundTag, strUBound, null);
        writer.writeEnumElement(lowerBoundTypeTag, lBoundType, null);
        writer.writeEnumElement(upperBoundTypeTag, uBoundType, null);
    }

    /**
     * Tag names shared by readElement and saveContents.
     */
    private static final String isNullTag = "IsNull";
    private static final String lowerBoundTag = "LBound";
    private static final String upperBoundTag = "UBound";
    private static final String lowerBoundTypeTag = "LBoundType";
    private static final String upperBoundTypeTag = "UBoundType";
    private boolean boolIsNull;
    private String strLBound;
    private String strUBound;
    private RangeValueBoundType uBoundType;
    private RangeValueBoundType lBoundType;
    private String strLBoundDisplay;
    private String strUBoundDisplay;
    private boolean boolIsMember;
}
