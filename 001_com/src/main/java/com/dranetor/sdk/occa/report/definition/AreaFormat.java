/*
 * Formatting options of a report area: seven boolean flags, a background color kept as a packed
 * int, and optional condition formulas. Every setter wraps its assignment in an IChange handed to
 * the ControllableMixin's makeChange, so no setter writes a field directly.
 * doControllerModification forwards a whole format to the area controller, using the nearest
 * ancestor, which it casts to Area. The same fields drive copying, content comparison, reading
 * from XML elements and writing them back.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.ColorConverter;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.application.ReportAreaPropertyEnum;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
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

public class AreaFormat implements IAreaFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable {

    protected final ControllableMixin controllableMixin;

    public AreaFormat() {
    	controllableMixin = new ControllableMixin(this);
	}

    /**
     * copyTo calls the setters on this object, and those go through controllableMixin, so the
     * mixin has to exist before copying.
     */
    public AreaFormat(IAreaFormat other) {
    	controllableMixin = new ControllableMixin(this);
    	other.copyTo(this,true);
	}

    public Object clone(boolean deep) {
    	IAreaFormat tmp = new AreaFormat();
    	copyTo(tmp,deep);
    	return tmp;
	}

    /**
     * Flags and color are always copied through the target's setters, with the color passed as a
     * Color built from the stored int. Condition formulas are copied deeply only when they are
     * present and deep is set. Otherwise the target receives this object's reference, including
     * null, so a shallow copy shares one formulas object.
     */
    public void copyTo(Object obj, boolean deep) {
        if(obj == null){
            throw new NullPointerException();
        }
        if (!(obj instanceof IAreaFormat)){
            throw new ClassCastException();            
        }
        IAreaFormat copy = (IAreaFormat) obj;

        copy.setEnableHideForDrillDown(enableHideForDrillDown);
        copy.setEnableSuppress(enableSuppress);
        copy.setEnableNewPageAfter(enableNewPageAfter);
        copy.setEnableNewPageBefore(enableNewPageBefore);
        copy.setEnableKeepTogether(enableKeepTogether);
        copy.setEnablePrintAtBottomOfPage(enablePrintAtBottomOfPage);
        copy.setEnableResetPageNumberAfter(enableResetPageNumberAfter);
        copy.setBackgroundColor(ColorConverter.toColor(backgroundColorValue));
        if (conditionFormulas != null && deep) {
            if (CloneUtil.canCopyTo(conditionFormulas, copy.getConditionFormulas()))
                conditionFormulas.copyTo(copy.getConditionFormulas(), deep);
            else
                copy.setConditionFormulas((SectionAreaFormatConditionFormulas)conditionFormulas.clone(deep));            
        } else {
            copy.setConditionFormulas(conditionFormulas);
        }
    }

	/**
	 * Only ConditionFormulas is a child object. Any other element name returns null without
	 * consulting the class factory, and a null result from the factory leaves the existing
	 * formulas untouched.
	 */
	public Object createMember(String a____name,
							   Attributes a____attributes,
							   XMLSerializationContext a____inputContext,
                               Map idsToObjs,
							   boolean a_____idIsDeep[]) {
		Object a___tmp = null;
		if (a____name.equals("ConditionFormulas"))
		{
			a___tmp = ClassFactory.createObject(a____attributes, a____inputContext, a_____idIsDeep);		
			if (a___tmp != null)
				conditionFormulas = (SectionAreaFormatConditionFormulas)a___tmp;
		}
		return a___tmp;
	}

	public void endElement(String a____element, Map a_____objs) {
	}

	/**
	 * Created on first access and given the controller, so this getter never returns null but may
	 * allocate.
	 */
	public SectionAreaFormatConditionFormulas getConditionFormulas() {
		if (conditionFormulas == null) {
			conditionFormulas = new SectionAreaFormatConditionFormulas();
			controllableMixin.propagateController(conditionFormulas);
		}
		return conditionFormulas;
	}

	public boolean getEnableHideForDrillDown() {
		return enableHideForDrillDown;
	}

	public boolean getEnableKeepTogether() {
		return enableKeepTogether;
	}

	public boolean getEnableNewPageAfter() {
		return enableNewPageAfter;
	}

	public boolean getEnableNewPageBefore() {
		return enableNewPageBefore;
	}

	public boolean getEnablePrintAtBottomOfPage() {
		return enablePrintAtBottomOfPage;
	}

	public boolean getEnableResetPageNumberAfter() {
		return enableResetPageNumberAfter;
	}

	public boolean getEnableSuppress() {
		return enableSuppress;
	}

    public Color getBackgroundColor() {
        return ColorConverter.toColor(backgroundColorValue);
    }

    /**
     * Compares every flag, then the color, by converting the other's Color back to an int. For
     * another AreaFormat the raw formulas field is read through peekConditionFormulas, and this
     * side reads its own field. That avoids creating empty formulas on either side. Other
     * implementations are read through their getter.
     */
    public boolean hasContent(Object hasContentObj) {
		if (hasContentObj == null)
			return false;
		if (!(hasContentObj instanceof IAreaFormat))
			return false;
		IAreaFormat other = (IAreaFormat) hasContentObj;
		if (enableHideForDrillDown != other.getEnableHideForDrillDown())
			return false;
		if (enableSuppress != other.getEnableSuppress())
			return false;
		if (enableNewPageAfter != other.getEnableNewPageAfter())
			return false;
		if (enableNewPageBefore != other.getEnableNewPageBefore())
			return false;
		if (enableKeepTogether != other.getEnableKeepTogether())
			return false;
		if (enablePrintAtBottomOfPage != other.getEnablePrintAtBottomOfPage())
			return false;
		if (enableResetPageNumberAfter != other.getEnableResetPageNumberAfter())
			return false;
        if (backgroundColorValue != ColorConverter.toInt(other.getBackgroundColor()))
            return false;
        SectionAreaFormatConditionFormulas otherConditionFormulas = null;
        if(other instanceof AreaFormat) {
            otherConditionFormulas = ((AreaFormat)other).peekConditionFormulas();
        } else {
            otherConditionFormulas = other.getConditionFormulas();
        }
        if (!CloneUtil.hasContent(
                ((Object) conditionFormulas), ((Object) otherConditionFormulas)))
			return false;
		return true;
	}

    /**
     * Package-private accessor that returns the field as is, possibly null, without the lazy
     * creation done by getConditionFormulas.
     */
    SectionAreaFormatConditionFormulas peekConditionFormulas() {
        return conditionFormulas;
    }
    
	/**
	 * Element names here must match those written by saveContents; Hide maps to
	 * enableHideForDrillDown. Unlisted elements are ignored, leaving the field at its current
	 * value.
	 */
	public void readElement(String a____element,
							String content,
							Attributes attributes,
                            Map idsToObjs) {
		if (a____element.equals("Hide")) {
			enableHideForDrillDown = XMLConverter.getBooleanValue(content);
		} else if (a____element.equals("Suppress")) {
			enableSuppress = XMLConverter.getBooleanValue(content);
		} else if (a____element.equals("NewPageAfter")) {
			enableNewPageAfter = XMLConverter.getBooleanValue(content);
		} else if (a____element.equals("NewPageBefore")) {
			enableNewPageBefore = XMLConverter.getBooleanValue(content);
		} else if (a____element.equals("KeepTogether")) {
			enableKeepTogether = XMLConverter.getBooleanValue(content);
		} else if (a____element.equals("PrintAtBottomOfPage")) {
			enablePrintAtBottomOfPage = XMLConverter.getBooleanValue(content);
		} else if (a____element.equals("ResetPageNumberAfter")) {
			enableResetPageNumberAfter = XMLConverter.getBooleanValue(content);
		} else if (a____element.equals(backgroundColorKey)) {
		    backgroundColorValue = XMLConverter.getInt(content);
		}
	}

	/**
	 * Writes a root element carrying header attributes. The tagged overload uses
	 * writeStartObjectElement, which also receives this object and the output context.
	 */
	public void save(XMLWriter a____outputStream,
					 XMLSerializationContext a____outputContext)
			throws IOException {
		a____outputStream.writeStartElement("PriteRio.AreaFormat",
        XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(a____outputStream, a____outputContext);
		a____outputStream.writeEndElement("PriteRio.AreaFormat");
	}

	public void save(XMLWriter a____outputStream,
					 String a____tag,
					 XMLSerializationContext a____outputContext)
			throws IOException {
		a____outputStream.writeStartObjectElement(a____tag, "2", this,
				a____outputContext);
		saveContents(a____outputStream, a____outputContext);
		a____outputStream.writeEndElement(a____tag);
	}

	/**
	 * Formulas are written only when present and non-empty; otherwise null is passed. An empty
	 * formulas object, such as one created only by getConditionFormulas, is therefore written as
	 * null.
	 */
	public void saveContents(XMLWriter a____outputStream,
							 XMLSerializationContext a____outputContext)
			throws IOException {
		a____outputStream.writeBooleanElement("Suppress", enableSuppress, 
		        null);
		a____outputStream.writeBooleanElement("NewPageAfter",
				enableNewPageAfter,  null);
		a____outputStream.writeBooleanElement("NewPageBefore",
				enableNewPageBefore, null);
		a____outputStream.writeBooleanElement("KeepTogether",
				enableKeepTogether, null);
		a____outputStream.writeBooleanElement("ResetPageNumberAfter",
				enableResetPageNumberAfter, null);
		a____outputStream.writeBooleanElement("PrintAtBottomOfPage",
				enablePrintAtBottomOfPage,  null);
		a____outputStream.writeBooleanElement("Hide", enableHideForDrillDown,  null);
		a____outputStream.writeIntElement(backgroundColorKey, backgroundColorValue,  null);
		a____outputStream.writeObjectElement(((conditionFormulas != null) && 
				(conditionFormulas.count() > 0)) ? conditionFormulas: null, 
				"ConditionFormulas", a____outputContext);
	}

	/**
	 * Stores the reference as given, with no copy and no controller propagation. The assignment
	 * sits inside an IChange so the mixin's makeChange performs it rather than this method.
	 */
	public void setConditionFormulas(
			final SectionAreaFormatConditionFormulas formulas) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				conditionFormulas = formulas;
			}
		});
	}

	/**
	 * Every flag setter follows this pattern. The parameter is final so the anonymous IChange can
	 * capture it.
	 */
	public void setEnableHideForDrillDown(final boolean enable) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				enableHideForDrillDown = enable;				
			}
		});
	}

	public void setEnableKeepTogether(final boolean enable) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				enableKeepTogether = enable;				
			}
		});
	}

	public void setEnableNewPageAfter(final boolean enable) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				enableNewPageAfter = enable;				
			}
		});
	}

	public void setEnableNewPageBefore(final boolean enable) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				enableNewPageBefore = enable;				
			}
		});
	}

	public void setEnablePrintAtBottomOfPage(final boolean enable) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				enablePrintAtBottomOfPage = enable;				
			}
		});
	}

	public void setEnableResetPageNumberAfter(final boolean enable) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				enableResetPageNumberAfter = enable;				
			}
		});
	}

	public void setEnableSuppress(final boolean enable) {
		controllableMixin.makeChange(new IChange() {
			public void run() {
				enableSuppress = enable;				
			}
		});
	}

    /**
     * Null is rejected before anything reaches the mixin. The Color is converted to the packed int
     * held in backgroundColorValue.
     */
    public void setBackgroundColor(final Color color) {
        if(color==null){
            throw new IllegalArgumentException();
        }
		controllableMixin.makeChange(new IChange() {
			public void run() {
				backgroundColorValue = ColorConverter.toInt(color);				
			}
		});
    }

    public boolean skipWritingIdenticalObject() {
		return true;
	}

	public void startElement(String a____element,
							 Map a_____objs,
							 Attributes a____attributes) {
	}

	private boolean enableHideForDrillDown = false;
	private boolean enableSuppress = false;
	private boolean enableNewPageAfter = false;
	private boolean enableNewPageBefore = false;
	private boolean enableKeepTogether = false;
	private boolean enablePrintAtBottomOfPage = false;
	private boolean enableResetPageNumberAfter = false;
    /**
     * Defaults to white as the packed int from Color.getRGB, so a fresh format has a white
     * background.
     */
    private int backgroundColorValue = java.awt.Color.white.getRGB();
	private SectionAreaFormatConditionFormulas conditionFormulas = null;

    /**
     * readElement and saveContents both use this constant, so the element name read and written
     * stays the same.
     */
    private static final String backgroundColorKey = "BackgroundColor";

	public ControllableMixin getControllableMixin() {
		return this.controllableMixin;
	}

	/**
	 * Casts the argument to AreaFormat and ancestor 0 to Area, so it throws ClassCastException if
	 * that ancestor is not an Area. The format is then set as that area's format property through
	 * the report area controller.
	 */
	public void doControllerModification(Object featureToModify)
			throws ReportSDKException {
		AreaFormat formatToWrite = (AreaFormat) featureToModify;
		Area ancestorArea = (Area)this.controllableMixin.getAncestor(0);
		IEROMControllerInterface eROMi = (IEROMControllerInterface)this.controllableMixin.getControllerInterface();
		eROMi.getReportAreaController().setProperty(ancestorArea, ReportAreaPropertyEnum.format, formatToWrite);
	}

	public boolean isDirectlyControllable() {
		return true;
	}

	/**
	 * The visitor's return value replaces the formulas field, so a visitor can swap the object.
	 */
	public void enumerateMembers(IMemberVisitor a____receiver) {
		conditionFormulas = a____receiver.<SectionAreaFormatConditionFormulas> visit(
				conditionFormulas, true);
	}
}
