/*
 * Holds the format settings of a date-time field (the order of the date and time parts, the
 * separator between them and an optional set of condition formulas) and lets them be copied,
 * compared and read from or written to XML. Setters hand every change to the shared
 * ControllableMixin as an IChange, while the XML reader callbacks assign fields directly. The
 * formulas object is created lazily by getConditionFormulas, which also passes it to the mixin's
 * propagateController. saveContents writes elements under the same names that readElement and
 * createMember look for, so renaming one side breaks reading.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class DateTimeFieldFormat
    implements
        IDateTimeFieldFormat,
        IClone,
        IXMLSerializable,
        IXMLSerializationOptions,
        IControllable
{
    /**
     * Every setter passes its assignment to this mixin through makeChange, and
     * getConditionFormulas uses it to pass the controller on to newly created formulas.
     */
    protected final ControllableMixin controllableMixin 
        = new ControllableMixin(this);

    /**
     * Default constructor
     */
    public DateTimeFieldFormat()
    {
    }

    /**
     * Copy constructor so that clients can "upcast"
     * to this type.
     * 
     * @param source  The DateTimeFieldFormat to be copied.
     * 
     * @see #copyTo
     */
    public DateTimeFieldFormat(
        final IDateTimeFieldFormat source)
    {
        // Delegates to the source's own copyTo with deep set, so formulas are copied rather than
        // shared; a null source throws NullPointerException.
        source.copyTo(this,true);
    }

    /**
     * @param context    locale; it is not used, only the separator
     *                gets a default value.
     */
    public DateTimeFieldFormat( final Locale context)
    {
        // The locale is ignored; the only difference from the default constructor is a two-space
        // separator instead of null.
        this.dateTimeSeparator = "  ";                              
    }
    
    /**
     * Copies the DateTimeFieldFormat settings of this object 
     * to copyToObject, which must be an IDateTimeFieldFormat.
     *
     * @see #clone
     *
     * @param copyToObject         The object to which the format is to be
     *                          copied.
     * @param deep                  true for deep copy.
     */
    public void copyTo( 
        final Object copyToObject, 
        final boolean deep)
    {
        if(null==copyToObject)
        {
            throw new NullPointerException();
        }

        if(!(copyToObject instanceof IDateTimeFieldFormat))
        {
            throw new ClassCastException();
        }

        // When deep is false or this has no formulas, the reference itself is set on the target,
        // so both share one object and a null clears the target's formulas.
        final IDateTimeFieldFormat copyTo
            = (IDateTimeFieldFormat)copyToObject;

        // shallow copy single values
        copyTo.setDateTimeSeparator(this.dateTimeSeparator);
        copyTo.setDateTimeOrder(this.dateTimeOrder);

        // Copy owned objects
        if(this.conditionFormulas != null && deep)
        {
            // On a DateTimeFieldFormat target, the getter creates formulas if it had none; when
            // they can receive a copy, they are filled in place, and otherwise a deep clone
            // replaces them.
            if (CloneUtil.canCopyTo(conditionFormulas, copyTo.getConditionFormulas()))
            {
                this.conditionFormulas.copyTo(copyTo.getConditionFormulas(), deep);
            }
            else
            {
                copyTo.
                    setConditionFormulas((DateTimeFieldFormatConditionFormulas)
                                             this.conditionFormulas.clone(deep));
            }
        }
        else
        {
            // shallow copy
            copyTo.setConditionFormulas(this.conditionFormulas);
        }
    }

    /**
     * Clones this DateTimeFieldFormat, by creating a new
     * DateTimeFieldFormat and copying this one into it. 
     * @param deep  true for deep copy.
     * @return copy of DateTimeFieldFormat.
     * @see #copyTo
     */
    public Object clone(boolean deep)
    {
        // Always builds a plain DateTimeFieldFormat, even when called on a subclass.
        final DateTimeFieldFormat ret = new DateTimeFieldFormat();
        copyTo(ret, deep);
        return ret;
    }
    
    public boolean skipWritingIdenticalObject()
    {
        return true;
    }
    
    /**
     * Acts as a value comparison: true only when obj is an IDateTimeFieldFormat with the same
     * order, an equal separator and formulas that CloneUtil.hasContent accepts; null or another
     * type gives false.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null) return false;
        if(!(obj instanceof IDateTimeFieldFormat))
            return false;                                   
        
        IDateTimeFieldFormat other = (IDateTimeFieldFormat) obj;
        
        // Identity comparison works because DateTimeOrder only hands out its four shared
        // constants.
        if (dateTimeOrder != other.getDateTimeOrder())
            return false;
    
        if (!CloneUtil.equalStrings(dateTimeSeparator, 
                                    other.getDateTimeSeparator()))
            return false;
    
        DateTimeFieldFormatConditionFormulas otherFormulas = null;
        // A DateTimeFieldFormat is read with peekConditionFormulas so that comparing does not
        // create an empty formulas object on the other side.
        if (other instanceof DateTimeFieldFormat)
            otherFormulas
                = (((DateTimeFieldFormat) other).peekConditionFormulas());
        else
            otherFormulas = other.getConditionFormulas();
        
        if (!CloneUtil.hasContent(this.conditionFormulas,
                                  otherFormulas))
            return false;
        
        return true;
    }
    //////////////////////////////////////////////////////////////////////////
    //
    // IControllable implementations
    //

    public void doControllerModification(final Object obj)
    {
        // isDirectlyControllable returns false, so this is not expected to run; with assertions
        // off it does nothing.
        assert(false): "never directly controllable";
    }

    public void enumerateMembers(final IMemberVisitor memVisitor)
    {
        // The visitor's return value replaces the field, so a visitor may substitute the formulas
        // object, and null is passed to it as is.
        conditionFormulas = 
            memVisitor.visit(conditionFormulas,true);
    }

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Private member variables
    //
    private DateTimeOrder dateTimeOrder  = DateTimeOrder.dateThenTime;
    /**
     * The order starts as dateThenTime and its setter refuses null, while the separator may be
     * null, as it is after the default constructor.
     */
    private String dateTimeSeparator     = null;

    private DateTimeFieldFormatConditionFormulas conditionFormulas = null;

    //////////////////////////////////////////////////////////////////////////
    //
    // public interface implementations
    //
    public void setConditionFormulas(
        final DateTimeFieldFormatConditionFormulas conditionFormulas)
    {
        // The field changes only when the mixin runs this IChange; a null argument is accepted and
        // clears the formulas.
        controllableMixin.makeChange(new IChange(){
            public void run()
            {
                DateTimeFieldFormat.this.conditionFormulas = conditionFormulas;
            }
        });
    }
    
    public void setDateTimeOrder(final DateTimeOrder dateTimeOrder)
    {
        // The null check runs before the mixin, so a null order always fails with
        // IllegalArgumentException.
        if(null == dateTimeOrder)
            throw new IllegalArgumentException();
        controllableMixin.makeChange(new IChange(){
            public void run()
            {
                DateTimeFieldFormat.this.dateTimeOrder = dateTimeOrder;
            }
        });
    }

    public void setDateTimeSeparator(final String dateTimeSeparator)
    {
        // Unlike the order, a null separator is passed on and stored.
        controllableMixin.makeChange(new IChange(){
            public void run()
            {
                DateTimeFieldFormat.this.dateTimeSeparator = dateTimeSeparator;
            }
        });
    }
    
    final DateTimeFieldFormatConditionFormulas peekConditionFormulas()
    {
        return conditionFormulas;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // implementation of group public interface
    //
    public DateTimeFieldFormatConditionFormulas getConditionFormulas()
    {
        // A plain read leaves the field set to a new, empty object, so the result is never null;
        // saveContents writes null for it while its count is 0.
        if(conditionFormulas == null)
        {
            conditionFormulas = new DateTimeFieldFormatConditionFormulas();  
            controllableMixin.propagateController(conditionFormulas);
        }
        return conditionFormulas;
    }
    
    public DateTimeOrder getDateTimeOrder()
    {
        return dateTimeOrder;
    }
    
    public String getDateTimeSeparator()
    {
        return dateTimeSeparator;
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Implementation of XML read interfaces
    //
    public void readElement(
        String elementName,
        String elementData,
        Attributes attr,
        Map objectMap)
    {
        // Assigns without the mixin, so no IChange is made; an unknown order name throws
        // IndexOutOfBoundsException from DateTimeOrder.from_string, and other element names are
        // ignored.
        if (elementName.equals("DateTimeOrder"))
        {
            dateTimeOrder = DateTimeOrder.from_string(elementData);
        }
        else if (elementName.equals("DateTimeSeparator"))
        {
            this.dateTimeSeparator = elementData;
        }
    }
    
    public void startElement(String elementName, Map objectMap, Attributes attr)
    {
        // no op
    }
    
    public void endElement(String elementName, Map objMap)
    {
        // no op
    }

    public Object createMember(
        String elementName,
        Attributes attr,
        XMLSerializationContext context,
        Map objectMap,
        boolean[] isFinalRef)
    {
        Object member = null;

        // Only ConditionFormulas gets a member: ClassFactory builds it from the attributes and it
        // is stored directly, so an object of another type fails the cast.
        if (elementName.equals("ConditionFormulas"))
        {
            member = ClassFactory.createObject(attr,context,isFinalRef);
            if(member != null)
            {
                conditionFormulas = ((DateTimeFieldFormatConditionFormulas)member);
            }
        }
        return member;
    }
    
    //
    // Implementation of XML write interfaces
    //
    
    /**
     * to write to XML
     * @param context context of serialization.
     * @param writer where to write it
     * @throws IOException
     */
    public void save(XMLWriter writer,
            XMLSerializationContext context)
    throws IOException

    {
        //
        // <PriteRio.DateTimeFieldFormat xmlns...>
        //
        String shortClassName = XMLConverter.getXMLFromClassName(getClass().getName());
        // The element name is fixed, and the class name, converted by XMLConverter, goes into the
        // header attributes.
        writer.writeStartElement(
            "PriteRio.DateTimeFieldFormat",
            XMLSerializationHelper.getHeaderAttributes(shortClassName));

        saveContents(writer,context);
        
        //
        // </PriteRio.DateTimeFieldFormat>
        //
        writer.writeEndElement("PriteRio.DateTimeFieldFormat");
    }

    /**
     * to write recursively into a parent's XML
     * @param writer where to write it
     * @param tagName name of this element
     * @param context context of serialization.
     * @throws IOException
     */
    public void save(XMLWriter writer,
            String tagName,
            XMLSerializationContext context)
    throws IOException
    {
        // Used inside a parent's XML: the caller picks the tag, and the body is the same
        // saveContents output as the top-level form.
        writer.writeStartObjectElement(tagName,"2",this,context);
        saveContents(writer,context);
        writer.writeEndElement(tagName);
    }
    /*
     * writes the contents of this format without the enclosing element
     */
    public void saveContents(XMLWriter writer,
            XMLSerializationContext context)
    throws IOException
    {
        //
        // <DateTimeSeparator>
        //
        writer.writeTextElement("DateTimeSeparator",getDateTimeSeparator(),null);
        //
        // <DateTimeOrder/>
        //
        writer.writeEnumElement("DateTimeOrder",dateTimeOrder,null);
        
        //
        // <ConditionFormulas>, written as null when there are none
        //
        writer.writeObjectElement(
            ((conditionFormulas != null) && conditionFormulas.count() > 0 ?
             conditionFormulas : null),
            "ConditionFormulas",
            context);
    }

}
