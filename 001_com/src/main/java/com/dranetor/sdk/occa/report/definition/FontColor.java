/*
 * Pairs a color stored as an int with an optional IFont and an optional map of condition formulas,
 * and reads and writes them as XML. getIFont and getConditionFormulas create missing members on
 * demand and pass this object's controller down to them through the ControllableMixin. Setters
 * route their assignments through the mixin as IChange objects; copyTo and clone copy the color
 * and either share or copy the two members depending on the deep flag. When the object has no
 * ancestor, controller modifications are handed to a Region.PropertyValueController.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.ColorConverter;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.Region;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FontColor implements IFontColor, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{

    /**
     * Sets the same empty defaults as the no-argument constructor, then has the source copy itself
     * in deeply.
     */
    public FontColor(IFontColor fontcolor)
    {
        font = null;
        colorValue = 0;
        conditionFormulas = null;
        fontcolor.copyTo(this, true);
    }

    public FontColor()
    {
        font = null;
        colorValue = 0;
        conditionFormulas = null;
    }

    public Object clone(boolean flag)
    {
        FontColor fontcolor = new FontColor();
        copyTo(fontcolor, flag);
        return fontcolor;
    }

    /**
     * With the flag false, or when a member is null, the target receives the same reference, so a
     * shallow copy shares the font and formulas objects. With the flag true, a member is copied
     * into the target's existing one when CloneUtil.canCopyTo accepts it, and otherwise a clone is
     * set; on a FontColor target, getIFont and getConditionFormulas create an empty member first
     * if it had none.
     */
    public void copyTo(Object obj, boolean flag)
    {
        if(obj == null)
            throw new NullPointerException();
        if(!(obj instanceof IFontColor))
        {
            throw new ClassCastException();
        } else
        {
            IFontColor fontcolor = (IFontColor)obj;
            fontcolor.setColorValue(colorValue);
            if(font == null || !flag)
                fontcolor.setIFont(font);
            else
            if(CloneUtil.canCopyTo(font, fontcolor.getIFont()))
                font.copyTo(fontcolor.getIFont(), flag);
            else
                fontcolor.setIFont((IFont)font.clone(flag));
            if(conditionFormulas == null || !flag)
                fontcolor.setConditionFormulas(conditionFormulas);
            else
            if(CloneUtil.canCopyTo(conditionFormulas, fontcolor.getConditionFormulas()))
                conditionFormulas.copyTo(fontcolor.getConditionFormulas(), flag);
            else
                fontcolor.setConditionFormulas((FontColorConditionFormulas)conditionFormulas.clone(flag));
            return;
        }
    }

    /**
     * For Font and ConditionFormulas elements, ClassFactory builds the object described by the
     * attributes; it is stored when non-null and returned so the reader can fill it. Other
     * elements return null.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map referencables, boolean aflag[])
    {
        Object obj = null;
        if(elementName.equals("Font"))
        {
            obj = ClassFactory.createObject(attributes, context, aflag);
            if(obj != null)
                font = (IFont)obj;
        } else
        if(elementName.equals("ConditionFormulas"))
        {
            obj = ClassFactory.createObject(attributes, context, aflag);
            if(obj != null)
                conditionFormulas = (FontColorConditionFormulas)obj;
        }
        return obj;
    }

    public void endElement(String s, Map map)
    {
    }

    public Color getColor()
    {
        return ColorConverter.toColor(colorValue);
    }

    /**
     * Creates an empty map on first access and passes the controller down to it, so later calls
     * return the same instance.
     */
    public FontColorConditionFormulas getConditionFormulas()
    {
        if(conditionFormulas == null)
        {
            conditionFormulas = new FontColorConditionFormulas();
            controllable.propagateController(conditionFormulas);
        }
        return conditionFormulas;
    }

    /**
     * Creates a default Font first when none is set, then converts it to java.awt.Font through
     * FontConverter.
     */
    public java.awt.Font getFont()
        throws ReportSDKException
    {
        if(font == null)
            font = new Font();
        return FontConverter.toAwtFont(font);
    }

    /**
     * Compares font, color and formulas. getIFont on this side creates a default Font if none is
     * set, so the call can change this object. A FontColor peer is read with peekConditionFormulas
     * so no empty map is created on it; other IFontColor implementations go through
     * getConditionFormulas.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof IFontColor))
            return false;
        IFontColor fontcolor = (IFontColor)obj;
        if(!CloneUtil.hasContent(getIFont(), fontcolor.getIFont()))
            return false;
        if(colorValue != fontcolor.getColorValue())
            return false;
        FontColorConditionFormulas iconditionformulas = null;
        if(fontcolor instanceof FontColor)
            iconditionformulas = ((FontColor)fontcolor).peekConditionFormulas();
        else
            iconditionformulas = fontcolor.getConditionFormulas();
        return CloneUtil.hasContent(conditionFormulas, iconditionformulas);
    }

    /**
     * Returns the field without the lazy creation that getConditionFormulas performs.
     */
    FontColorConditionFormulas peekConditionFormulas()
    {
        return conditionFormulas;
    }

    public IFont getIFont()
    {
        if(font == null)
        {
            font = new Font();
            controllable.propagateController(font);
        }
        return font;
    }

    /**
     * Only Color is a text element; Font and ConditionFormulas arrive as child objects through
     * createMember.
     */
    public void readElement(String elementName, String value, Attributes attributes, Map referencables)
    {
        if(elementName.equals("Color"))
            colorValue = XMLConverter.getInt(value);
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        xmlwriter.writeStartElement("PriteRio.FontColor", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.FontColor");
    }

    public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        xmlwriter.writeStartObjectElement(elementName, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(elementName);
    }

    /**
     * Passes null in place of a formulas map that is missing or has no entries, so both cases are
     * written the same way.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        xmlwriter.writeIntElement("Color", colorValue, null);
        xmlwriter.writeObjectElement((IXMLSerializable)font, "Font", xmlserializationcontext);
        xmlwriter.writeObjectElement(conditionFormulas != null && conditionFormulas.count() > 0 ? conditionFormulas : null, "ConditionFormulas", xmlserializationcontext);
    }

    /**
     * Null is rejected with IllegalArgumentException before any change; otherwise the
     * ColorConverter integer form is stored, which getColor converts back.
     */
    public void setColor(final Color color)
    {
        if(color == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            controllable.makeChange(new IChange() {

                public void run()
                {
                    colorValue = ColorConverter.toInt(color);
                }
            }
);
            return;
        }
    }

    public void setConditionFormulas(final FontColorConditionFormulas conditionFormulas)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                FontColor.this.conditionFormulas = conditionFormulas;
            }
        }
);
    }

    /**
     * Stores a new IFont converted from the AWT font, not the AWT object; null is rejected before
     * any change.
     */
    public void setFont(final java.awt.Font font)
    {
        if(font == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            controllable.makeChange(new IChange() {

                public void run()
                {
                    FontColor.this.font = FontConverter.fromAwtFont(font);
                }
            }
);
            return;
        }
    }

    public void setIFont(final IFont font)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                FontColor.this.font = font;
            }
        }
);
    }

    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String s, Map map, Attributes attributes)
    {
    }

    public int getColorValue()
    {
        return colorValue;
    }

    public void setColorValue(final int cv)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                colorValue = cv;
            }
        }
);
    }

    public ControllableMixin getControllableMixin()
    {
        return controllable;
    }

    /**
     * Expects obj to be a FontColor and the controller to be a Region.PropertyValueController, or
     * the casts throw ClassCastException; the controller is then told about this object and the
     * new value.
     */
    public void doControllerModification(Object obj)
        throws ReportSDKException
    {
        assert isDirectlyControllable();
        FontColor fontcolor = (FontColor)obj;
        ((Region.PropertyValueController)controllable.getControllerInterface()).onControllableChanged(this, fontcolor);
        assert isDirectlyControllable();
    }

    /**
     * True only when the mixin reports no ancestor at level 0.
     */
    public boolean isDirectlyControllable()
    {
        return controllable.getAncestor(0) == null;
    }

    /**
     * The visitor may return a replacement for each member, which is stored back; formulas are
     * visited before the font.
     */
    public void enumerateMembers(IMemberVisitor imembervisitor)
    {
        conditionFormulas = imembervisitor.visit(conditionFormulas, true);
        font = imembervisitor.visit(font, true);
    }

    private final ControllableMixin controllable = new ControllableMixin(this);
    private IFont font;
    private int colorValue;
    private FontColorConditionFormulas conditionFormulas;
    public static final int NO_COLOR = -1;

}
