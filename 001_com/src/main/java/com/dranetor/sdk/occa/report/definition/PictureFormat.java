/*
 * Holds how much to crop from each of a picture's four edges and whether its aspect ratio is kept,
 * and moves these values between objects and XML. Loading goes through readElement, which gets
 * each child element's name and text; saving writes the same five child names through
 * saveContents, wrapped by one of two save overloads. Each setter passes its write to the
 * ControllableMixin as an IChange, and copyTo goes through the target's setters, so copies follow
 * that same change path.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PictureFormat
    implements IPictureFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{

    /**
     * Created in both constructors with this object as its owner. Every setter routes its write
     * through it, and getControllableMixin exposes it.
     */
    private final ControllableMixin controllableMixin;
    /**
     * The crop amounts are plain ints with no range check anywhere in this class, so negative or
     * very large values are stored and saved as given.
     */
    private int leftCropping;
    private int topCropping;
    private int rightCropping;
    private int bottomCropping;
    private boolean preserveAspectRatio;
    /**
     * readElement, save and saveContents use their own literals that equal these strings, so
     * changing a constant alone leaves the XML names unchanged.
     */
    private static final String xmlElementName = "PriteRio.PictureFormat";
    private static final String leftCroppingKey = "LeftCropping";
    private static final String topCroppingKey = "TopCropping";
    private static final String rightCroppingKey = "RightCropping";
    private static final String bottomCroppingKey = "BottomCropping";
    private static final String preserveAspectRatioKey = "PreserveAspectRatio";

    /**
     * Defaults to no cropping on any edge and no aspect-ratio preservation.
     */
    public PictureFormat()
    {
        controllableMixin = new ControllableMixin(this);
        leftCropping = 0;
        topCropping = 0;
        rightCropping = 0;
        bottomCropping = 0;
        preserveAspectRatio = false;
    }

    /**
     * Fields start at the defaults, then the source's copyTo fills this object through its
     * setters. A null source throws NullPointerException on that call.
     */
    public PictureFormat(IPictureFormat pictureformat)
    {
        controllableMixin = new ControllableMixin(this);
        leftCropping = 0;
        topCropping = 0;
        rightCropping = 0;
        bottomCropping = 0;
        preserveAspectRatio = false;
        pictureformat.copyTo(this, true);
    }

    /**
     * The flag is passed on to copyTo, but copyTo ignores it because every field here is a
     * primitive, so shallow and deep clones are the same.
     */
    public Object clone(boolean flag)
    {
        PictureFormat pictureformat = new PictureFormat();
        copyTo(pictureformat, flag);
        return pictureformat;
    }

    /**
     * Throws NullPointerException for null and ClassCastException for anything that is not an
     * IPictureFormat. The target's own setters do the writes, so any IPictureFormat implementation
     * can receive the values.
     */
    public void copyTo(Object obj, boolean flag)
    {
        if(obj == null)
            throw new NullPointerException();
        if(!(obj instanceof IPictureFormat))
        {
            throw new ClassCastException();
        } else
        {
            IPictureFormat ipictureformat = (IPictureFormat)obj;
            ipictureformat.setLeftCropping(leftCropping);
            ipictureformat.setTopCropping(topCropping);
            ipictureformat.setRightCropping(rightCropping);
            ipictureformat.setBottomCropping(bottomCropping);
            ipictureformat.setIsPreserveAspectRatio(preserveAspectRatio);
            return;
        }
    }

    /**
     * Returns null because the format has no nested objects. All five values arrive as simple text
     * through readElement.
     */
    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[])
    {
        return null;
    }

    public void endElement(String s, Map map)
    {
    }

    public int getBottomCropping()
    {
        return bottomCropping;
    }

    public int getLeftCropping()
    {
        return leftCropping;
    }

    public int getRightCropping()
    {
        return rightCropping;
    }

    public int getTopCropping()
    {
        return topCropping;
    }

    public boolean getIsPreserveAspectRatio()
    {
        return preserveAspectRatio;
    }

    /**
     * Compares values against any IPictureFormat, not just this class, and returns false for null
     * or other types. For example, with left 10 on both sides but top 0 against 5, it returns
     * false at the top check without looking at the remaining fields.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof IPictureFormat))
            return false;
        IPictureFormat ipictureformat = (IPictureFormat)obj;
        if(leftCropping != ipictureformat.getLeftCropping())
            return false;
        if(topCropping != ipictureformat.getTopCropping())
            return false;
        if(rightCropping != ipictureformat.getRightCropping())
            return false;
        if(bottomCropping != ipictureformat.getBottomCropping())
            return false;
        return preserveAspectRatio == ipictureformat.getIsPreserveAspectRatio();
    }

    /**
     * s is the element name and s1 is its text. Names it does not know are ignored. The fields are
     * assigned directly, not through the setters, so loading does not go through the mixin.
     */
    public void readElement(String s, String s1, Attributes attributes, Map map)
    {
        if(s.equals("LeftCropping"))
            leftCropping = XMLConverter.getInt(s1);
        else
        if(s.equals("TopCropping"))
            topCropping = XMLConverter.getInt(s1);
        else
        if(s.equals("RightCropping"))
            rightCropping = XMLConverter.getInt(s1);
        else
        if(s.equals("BottomCropping"))
            bottomCropping = XMLConverter.getInt(s1);
        else
        if(s.equals("PreserveAspectRatio"))
            preserveAspectRatio = XMLConverter.getBooleanValue(s1);
    }

    /**
     * Writes a standalone element with header attributes built from the runtime class name, so a
     * subclass gets attributes from its own name while keeping this element name.
     */
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        String s = "PriteRio.PictureFormat";
        Properties map = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
        xmlwriter.writeStartElement(s, map);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    /**
     * The caller chooses the element name. The start tag is written by writeStartObjectElement,
     * which also receives this object and the context.
     */
    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    /**
     * Writes the five values as child elements in a fixed order. readElement matches them by name,
     * so it does not depend on that order.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeIntElement("LeftCropping", leftCropping, null);
        xmlwriter.writeIntElement("TopCropping", topCropping, null);
        xmlwriter.writeIntElement("RightCropping", rightCropping, null);
        xmlwriter.writeIntElement("BottomCropping", bottomCropping, null);
        xmlwriter.writeBooleanElement("PreserveAspectRatio", preserveAspectRatio, null);
    }

    public void setBottomCropping(final int value)
    {
        // The assignment is wrapped in an IChange and handed to makeChange instead of being done
        // directly. value is final so the anonymous class can capture it. The other three crop
        // setters follow the same pattern.
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                bottomCropping = value;
            }
        });
    }

    public void setLeftCropping(final int value)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                leftCropping = value;
            }
        });
    }

    public void setRightCropping(final int value)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                rightCropping = value;
            }
        });
    }

    public void setTopCropping(final int value)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                topCropping = value;
            }
        });
    }


	/**
	 * @see com.dranetor.sdk.occa.report.definition.IPictureFormat#setIsPreserveAspectRatio(boolean)
	 */
	public void setIsPreserveAspectRatio(final boolean value) {
		// Same wrapping as the crop setters, so the flag changes through the mixin like every
		// other field.
		controllableMixin.makeChange(new IChange() {
			public void run() {
				preserveAspectRatio = value;
			}
		});
		
	}
	
    /**
     * Answers the IXMLSerializationOptions query with true for every instance.
     */
    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String s, Map map, Attributes attributes)
    {
    }

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    public void enumerateMembers(IMemberVisitor imembervisitor)
    {
    }

    /**
     * Contains only an assertion. isDirectlyControllable always returns false, so any call throws
     * AssertionError when assertions are enabled and does nothing otherwise.
     */
    public void doControllerModification(Object obj)
    {
        assert isDirectlyControllable();
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }

}
