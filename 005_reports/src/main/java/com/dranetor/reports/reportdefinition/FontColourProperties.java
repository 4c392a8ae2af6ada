package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportFont;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.FormulaException;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.List;

/**
 * Format properties for font and colour attributes. Use this to get formats for the specific
 * font and/or colour properties. Font/colour properties are different from common format
 * properties
 * such as border and paragraph properties because they are formatting properties for text.
 */
public class FontColourProperties extends FormatProperties
{

	/**
	 * These keys name both the stored values and the matching conditional formulas.
	 */
	public static final String FONT_NAME = "fontName";
	public static final String SIZE = "size";
	public static final String STYLE = "style";
	public static final String WEIGHT = "weight";
	public static final String POSTURE = "posture";
	public static final String UNDERLINE = "underline";
	public static final String STRIKE_OUT = "strikeOut";
	public static final String COLOUR = "colour";

	public static final int NO_FLAGS = 0x00000000;
	public static final int BOLD_FLAG = 0x00000001;
	public static final int ITALIC_FLAG = 0x00000002;
	public static final int BOLD_ITALIC_FLAGS = BOLD_FLAG | ITALIC_FLAG;

	private static final double REGULAR_POSTURE = TextAttribute.POSTURE_REGULAR.doubleValue();
	private static final double OBLIQUE_POSTURE = TextAttribute.POSTURE_OBLIQUE.doubleValue();

	static private final Color DEFAULT_COLOUR = Color.green.darker().darker();

	private FontManager owner;

	/**
	 * Caches the font value converted from the font properties.
	 */
	private ReportFont cachedFont;

	/**
	 * This string is placed between conditions in an IF-THEN-ELSE chain.
	 */
	private final String elseSeparator = " else\n"; //$NON-NLS-1$;

	/**
	 * Appended as the final branch of every generated if-then-else formula.
	 */
	private final String defaultAttributeText = "DefaultAttribute;"; //$NON-NLS-1$


	/**
	 * Constructor used for creating default value.
	 * All properties defaults are set.
	 *
	 * @param owner the manager of this object, needed when font objects are created
	 *        from cached values.
	 */
	public FontColourProperties(FontManager owner)
	{
		this(owner, true);
	}

	/**
	 * @param owner the manager of this object, from which
	 *        cached font attributes are used to create font objects.
	 * @param useDefaultSettings <i>true</i> indicates that the constructor
	 *        select default font, colour and other format settings;
	 *        <i>false</i> indicates that they will be set subsequently.
	 */
	public FontColourProperties(FontManager owner, boolean useDefaultSettings)
	{
		this.owner = owner;

		// When false, the properties are left for the caller to set; createInstance relies on
		// this.
		if (useDefaultSettings)
		{
			setFontName("Verdana");
			// 200 twips is 10 points.
			setSize(200);
			setStyle(0);
			setUnderline(true);
			setStrikeOut(false);
			setColour(DEFAULT_COLOUR);
		}
	}

	/**
	 * Creates a new FontColour object with the given font and color.
	 *
	 * @param owner the font manager ("publisher" of the font)
	 * @param font the Font with which to initialize this FontColor,
	 *        may be <i>null</i>.
	 * @param color the Color with which to initialize this FontColor.
	 *        This argument may not be <i>null</i>.
	 */
	public FontColourProperties(FontManager owner, ReportFont font, Color color)
	{
		this.owner = owner;
		// A null font leaves cachedFont null, so the defaults below apply. A non-null font
		// supplies every font property, and the colour is set afterwards in both cases.
		applyFont(font);

		if (cachedFont == null)
		{
			setFontName("Verdana");
			setSize(200);
			setStyle(0);
			setUnderline(true);
			setStrikeOut(false);
		}

		setColour(color);
	}

	/**
	 * Copy constructor.
	 *
	 * @param c a <code>FontColourProperties</code> whose properties are to be copied.
	 */
	public FontColourProperties(FontColourProperties c)
	{
		// copyFrom runs first. The same ReportFont instance is then shared with c, not rebuilt.
		copyFrom(c);

		// copy fields that are not handled by copyFrom
		this.owner = c.owner;
		this.cachedFont = c.cachedFont;
	}

	/**
	 * Returns the font manager ("publisher" of the font).
	 *
	 * @return the font manager that owns this object.
	 */
	public FontManager getOwner()
	{
		return this.owner;
	}

	/**
	 * Returns the font with all properties, creating and caching it if needed.
	 *
	 * @return a Font object.
	 */
	public ReportFont getFont()
	{
		// The font stays cached until a setter actually changes a font property; each setter
		// clears the cache only on a real change.
		if (cachedFont != null)
		{
			return cachedFont;
		}

		// owner must be non-null. Italic is derived from posture: OBLIQUE or higher counts as
		// italic.
		cachedFont = owner.createFont(getFontName(),
				ReportFont.Family.DEFAULT,
				ReportFont.Pitch.DEFAULT,
				getSize(),
				(getPosture() >= OBLIQUE_POSTURE),
				isUnderline(),
				isStrikeOut(),
				getWeight());

		return cachedFont;
	}

	/**
	 * Sets the font attributes.
	 *
	 * @param font the Font from which attributes are taken.
	 */
	void applyFont(ReportFont font)
	{
		// convert from Font values to FontColor values
		cachedFont = font;

		// A null font only clears the cache; the stored properties are kept.
		if (cachedFont != null)
		{
			int flags = 0;

			// Any weight above 400 counts as bold. Weight 600 sets BOLD_FLAG and is stored as 600,
			// not 700.
			if (cachedFont.getWeight() > 400)
			{
				flags |= BOLD_FLAG;
			}
			if (cachedFont.isItalic())
			{
				flags |= ITALIC_FLAG;
			}

			// Properties are written directly rather than through the setters, so the font just
			// cached is not cleared.
			setStringProperty(FONT_NAME, cachedFont.getName());
			// The font size is in twips and the property in points: 240 becomes 12.0.
			setDoubleProperty(SIZE, cachedFont.getSize() / 20.0);
			setIntProperty(STYLE, flags);
			setIntProperty(WEIGHT, cachedFont.getWeight());
			setDoubleProperty(POSTURE,
					cachedFont.isItalic() ? OBLIQUE_POSTURE : REGULAR_POSTURE);
			setBooleanProperty(UNDERLINE, cachedFont.isUnderline());
			setBooleanProperty(STRIKE_OUT, cachedFont.isStrikeOut());
		}
	}

	public String getFontName()
	{
		return getStringProperty(FONT_NAME);
	}

	/**
	 * Sets the font name. Changing the name clears the cached font.
	 *
	 * @param fontName sets the value of the property.
	 */  // (package access)
	void setFontName(String fontName)
	{
		if (!getFontName().equals(fontName))
		{
			cachedFont = null;
		}
		setStringProperty(FONT_NAME, fontName);
	}

	/**
	 * Returns an integer flag indicating the bold and italic style
	 * of the font. The return value is one of the following:
	 * NO_FLAGS, BOLD_FLAG, ITALIC_FLAG, BOLD_ITALIC_FLAGS.
	 *
	 * @return the font style flags.
	 */
	public int getStyle()
	{
		return getIntProperty(STYLE);
	}

	/**
	 * Sets an integer flag indicating the bold and italic style
	 * of the font. The style argument can one of the following:
	 * NO_FLAGS, BOLD_FLAG, ITALIC_FLAG, BOLD_ITALIC_FLAGS.
	 *
	 * <p>Settting the style flags also sets the font weight and posture
	 * to appropriate values for the style.
	 *
	 * <p>When style includes ITALIC_FLAG, the posture property is
	 * set to OBLIQUE. When the STYLE flag has one of the following values:
	 * NO_FLAGS (0x00), BOLD_FLAG (0x01), ITALIC_FLAG (0x02), or BOLD_ITALIC_FLAGS (0x03)
	 * the number value of the WEIGHT property is 400, 700, 400, 700 respectively.
	 *
	 * @param style sets the value of the style flags.
	 */
	void setStyle(int style)
	{
		if (style != getStyle())
		{
			cachedFont = null;
		}
		setIntProperty(STYLE, style);
		// Weight and posture are always recomputed, so a weight such as 600 taken from applyFont
		// becomes 400 or 700.
		updateWeightAndPosture();
	}

	/**
	 * Returns the value of the weight property; larger values are heavier.
	 *
	 * @return weight of the font.
	 */
	public int getWeight()
	{
		return getIntProperty(WEIGHT);
	}

	/**
	 * When the STYLE flag has one of the following values:
	 * NO_FLAGS (0x00), BOLD_FLAG (0x01), ITALIC_FLAG (0x02), or BOLD_ITALIC_FLAGS (0x03)
	 * then this number value of the WEIGHT property is 400, 700, 400, 700 respectively.
	 *
	 * @param weight the integer weight of the Font.
	 */
	private void setWeight(int weight)
	{
		if (weight != getWeight())
		{
			cachedFont = null;
		}
		setIntProperty(WEIGHT, weight);
	}

	/**
	 * Returns the value of the posture property.
	 *
	 * @return a double representing the posture of the font.
	 */
	private double getPosture()
	{
		return getDoubleProperty(POSTURE);
	}

	/**
	 * Sets the posture of this font. This property is influenced by the
	 * setting of the style property.
	 *
	 * @param posture the posture of the Font.
	 */
	private void setPosture(double posture)
	{
		if (posture != getPosture())
		{
			cachedFont = null;
		}
		setDoubleProperty(POSTURE, posture);
	}

	/**
	 * Returns the size of the font in twips (or points*20).
	 *
	 * @return the font size in twips units.
	 */
	public int getSize()
	{
		// Converting points to twips truncates: 10.52 points gives 210.4, stored as 210.
		return (int) (20. * getDoubleProperty(SIZE));
	}

	/**
	 * Sets the size of the font in twips units.
	 *
	 * @param twipsSize font size in twips units.
	 */
	void setSize(int twipsSize)
	{
		if (twipsSize != getSize())
		{
			cachedFont = null;
		}
		// Stored in points: 200 twips becomes 10.0.
		setDoubleProperty(SIZE, twipsSize/20.);
	}

	/**
	 * Returns <i>true</i> if the font is underlined.
	 *
	 * @return <i>true</i> if the font is underlined; otherwise, <i>false</i>.
	 */
	public boolean isUnderline()
	{
		return getBooleanProperty(UNDERLINE);
	}

	/**
	 * Sets or clears the underline property of the font.
	 *
	 * @param flag sets this font's underline flag to the given value.
	 */
	void setUnderline(boolean flag)
	{
		if (flag != isUnderline())
		{
			cachedFont = null;
		}
		setBooleanProperty(UNDERLINE, flag);
	}

	/**
	 * Returns <i>true</i> if the strikethrough property is set on.
	 *
	 * @return <i>true</i> if the strikethrough property is activated; <i>false</i> otherwise.
	 */
	public boolean isStrikeOut()
	{
		return getBooleanProperty(STRIKE_OUT);
	}

	/**
	 * Sets the strike through property of this font.
	 *
	 * @param on It is <i>true</i> to activate strike through, or
	 * 	<i>false</i> to de-activate it.
	 */
	void setStrikeOut(boolean on)
	{
		if (on != isStrikeOut())
		{
			cachedFont = null;
		}
		setBooleanProperty(STRIKE_OUT, on);
	}

	/**
	 * Returns the Color property of this font.
	 *
	 * @return the Color of the font.
	 */
	public Color getColour()
	{
		return getColorProperty(COLOUR);
	}

	/**
	 * Sets the color property of this font.
	 * This color may not be <i>null</i>.
	 *
	 * @param color the Color of this font.
	 * 	If <i>color</i> is <i>null</i> this will throw
	 * 	IllegalArgumentException.
	 */
	void setColour(Color color)
	{
		// Colour is not part of the font, so the cached font is kept.
		if (color == null)
			throw new IllegalArgumentException("Colour: null");

		setColorProperty(COLOUR, color);
	}

	/**
	 * @return the FontNameFormula to be applied to these attributes, if any
	 */
	public ConditionalFormula getFontNameFormula()
	{
		return getFormula(FONT_NAME);
	}

	/**
	 * Sets the given Formula to the FontNameFormula property.
	 * @param formula the Formula object to be applied
	 */
	void setFontNameFormula(ConditionalFormula formula)
	{
		setFormula(FONT_NAME, formula);
	}

	/**
	 * @return the StyleFormula to be applied to these attributes, if any
	 */
	public ConditionalFormula getStyleFormula()
	{
		return getFormula(STYLE);
	}

	/**
	 * Sets the given Formula to the StyleFormula property.
	 * @param formula the Formula object to be applied
	 */
	void setStyleFormula(ConditionalFormula formula)
	{
		setFormula(STYLE, formula);
	}

	/**
	 * @return the SizeFormula to be applied to these attributes, if any
	 */
	public ConditionalFormula getSizeFormula()
	{
		return getFormula(SIZE);
	}

	/**
	 * Sets the given Formula to the SizeFormula property.
	 * @param formula the Formula object to be applied
	 */
	void setSizeFormula(ConditionalFormula formula)
	{
		setFormula(SIZE, formula);
	}

	/**
	 * @return the UnderlineFormula to be applied to these attributes, if any
	 */
	public ConditionalFormula getUnderlineFormula()
	{
		return getFormula(UNDERLINE);
	}

	/**
	 * Sets the given Formula to the UnderlineFormula property.
	 * @param formula the Formula to be applied
	 * @see #setUnderline(boolean)
	 */
	void setUnderlineFormula(ConditionalFormula formula)
	{
		setFormula(UNDERLINE, formula);
	}

	/**
	 * @return the StrikeFormula to be applied to these attributes, if any
	 */
	public ConditionalFormula getStrikeOutFormula()
	{
		return getFormula(STRIKE_OUT);
	}

	/**
	 * Sets the given Formula to the StrikeFormula property.
	 * @param formula the Formula to be applied
	 * @see #setStrikeOut(boolean)
	 */
	void setStrikeOutFormula(ConditionalFormula formula)
	{
		setFormula(STRIKE_OUT, formula);
	}

	/**
	 * @return the ColorFormula to be applied to these attributes, if any
	 */
	public ConditionalFormula getColourFormula()
	{
		return getFormula(COLOUR);
	}

	/**
	 * Sets the given Formula to the ColorFormula property.
	 * @param formula the Formula object to be applied
	 */
	void setColourFormula(ConditionalFormula formula)
	{
		setFormula(COLOUR, formula);
	}

	/**
	 * Extracts the changes for the given key; if the style changed, weight and
	 * posture of the result are updated to match it.
	 */
	public FontColourProperties copyForStyle(FieldKey key) throws FormatException
	{
		FontColourProperties oResult = (FontColourProperties) extractChanges(key);
		// Weight and posture on the result are rebuilt only when STYLE is among the changed
		// properties.
		if (isPropertyChanged(STYLE))
		{
			oResult.updateWeightAndPosture();
		}

		return oResult;
	}

	/**
	 * Sets the <i>weight</i> and <i>posture</i> properties
	 * on the basis of style constants.
	 */
	private void updateWeightAndPosture()
	{
		int nreturn = getStyle();

		boolean dBold = (nreturn & BOLD_FLAG) != 0;
		boolean dItalic = (nreturn & ITALIC_FLAG) != 0;

		// Style 3 gives weight 700 with oblique posture; style 2 gives 400 with oblique posture.
		setWeight(dBold ? 700 : 400);
		setPosture(dItalic ? OBLIQUE_POSTURE : REGULAR_POSTURE);
	}

	/**
	 * Format properties of the same kind as this one must be instantiated differently,
	 * depending on whether formulas are to be included in them.
	 *
	 * @param doFormulas is <i>true</i> if the Format properties object to be created
	 * 		is to contain formulas; <i>false</i> for constant values only
	 *
	 * @return a Properties object of the appropriate kind
	 */
	FormatProperties createInstance(boolean doFormulas)
	{
		// The new instance shares this object's font manager.
		return new FontColourProperties(owner, doFormulas);
	}

	/**
	 * Updates the defaults vector: bit 1 is set if the colour differs from the
	 * parent's, bit 2 if the font differs.
	 */
	void inheritFrom(FormatProperties parent)
	{
		FontColourProperties parentFormat = (FontColourProperties) parent;
		int defaultsVector = 0;

		// Two null colours count as equal; one null and one non-null differ.
		if ((getColour() == null) != (parentFormat.getColour() == null)
				|| getColour() != null && !getColour().equals(parentFormat.getColour()))
		{
			defaultsVector |= 1;
		}

		// getFont may create and cache a font on both objects.
		if (!getFont().equals(parentFormat.getFont()))
		{
			defaultsVector |= 2;
		}

		setDefaultsVector(defaultsVector);
	}

	/**
	 * Write an instance to the given stream.
	 */
	void write(ITslvOutputRecordArchive zd, ReportDocument reportDocument) throws ReportException, ArchiveException
	{
		// Layout: record 257 holds colour record 256 and then six formulas in a fixed order:
		// colour, size, strike-out, underline, style, font name. The font follows, then the empty
		// record 258. readFields expects exactly this order.
		zd.startRecord(257, 1792, 1);
		zd.startRecord(256, 1792, 1);
		zd.storeColour(getColour());
		zd.endRecord();
		FormulaSerializer mgr = (FormulaSerializer) reportDocument.getFieldManager();
		mgr.writeFieldDefinition(getColourFormula(), zd);
		mgr.writeFieldDefinition(getSizeFormula(), zd);
		mgr.writeFieldDefinition(getStrikeOutFormula(), zd);
		mgr.writeFieldDefinition(getUnderlineFormula(), zd);
		mgr.writeFieldDefinition(getStyleFormula(), zd);
		mgr.writeFieldDefinition(getFontNameFormula(), zd);
		zd.endRecord();
		// The font is written after record 257 is closed; readFields reads it back with
		// owner.readFont.
		owner.writeFont(zd, getFont());
		zd.startRecord(258, 1792, 0);
		zd.endRecord();
	}

	static FontColourProperties read(ITslvInputRecordArchive zi, ReportDocument reportDocument) throws ReportException, ArchiveException
	{
		// The constructor's defaults are overwritten by what readFields reads.
		FontColourProperties color = new FontColourProperties(reportDocument.getFontManager());
		color.readFields(zi, reportDocument);
		return color;
	}

	void readFields(ITslvInputRecordArchive zi, ReportDocument reportDocument) throws ReportException, ArchiveException
	{
		zi.readRecordStart(257, 1792, 101);
		zi.readRecordStart(256, 1792, 101);
		// setColour rejects null, so a null colour from the stream throws
		// IllegalArgumentException.
		setColour(zi.loadColour());
		zi.skipRestOfRecord();
		FormulaSerializer mgr = (FormulaSerializer) reportDocument.getFieldManager();
		ConditionalFormula colorFormula = null;
		colorFormula = (ConditionalFormula) mgr.readFieldDefinition(zi);
		// Each formula read is given its FormulaTypeId name; a null entry leaves that formula
		// unset.
		setFormula(COLOUR, colorFormula);
		if (colorFormula != null)
		{
			colorFormula.setName(FormulaTypeId.COLOUR);
		}
		// the remaining formulas are only present in newer records
		if (zi.getNBytesLeftInRecord() > 0)
		{
			ConditionalFormula formula = null;
			formula = (ConditionalFormula) mgr.readFieldDefinition(zi);
			setSizeFormula(formula);
			if (formula != null)
			{
				formula.setName(FormulaTypeId.SIZE);
			}
			formula = (ConditionalFormula) mgr.readFieldDefinition(zi);
			setStrikeOutFormula(formula);
			if (formula != null)
			{
				formula.setName(FormulaTypeId.STRIKE_OUT);
			}
			formula = (ConditionalFormula) mgr.readFieldDefinition(zi);
			setUnderlineFormula(formula);
			if (formula != null)
			{
				formula.setName(FormulaTypeId.UNDERLINE);
			}
			formula = (ConditionalFormula) mgr.readFieldDefinition(zi);
			setStyleFormula(formula);
			if (formula != null)
			{
				formula.setName(FormulaTypeId.FONT_STYLE);
			}
			formula = (ConditionalFormula) mgr.readFieldDefinition(zi);
			setFontNameFormula(formula);
			if (formula != null)
			{
				formula.setName(FormulaTypeId.FONT_NAME);
			}
		}
		zi.skipRestOfRecord();
		// After reading the properties, construct the new font object.
		applyFont(owner.readFont(zi));
		// The empty trailing record 258 must be consumed so the stream stays aligned.
		zi.readRecordStart(258, 1792, 101);
		zi.skipRestOfRecord();
	}

	/**
	 * Returns an int mask of style flags.
	 */
	public int getStyleFlags()
	{
		// Bits are 2 for italic, 4 for underline and 8 for strike-out; bold is never set here.
		// Italic with underline gives 6.
		int dreturn = 0;
		if ((getStyle() & ITALIC_FLAG) != 0)
		{
			dreturn |= 2;
		}
		if (isUnderline())
		{
			dreturn |= 4;
		}
		if (isStrikeOut())
		{
			dreturn |= 8;
		}

		return dreturn;
	}

	/**
	 * Returns <i>true</i> if and only if the specified object is also a
	 * FontColourProperties whose contents are identical to those
	 * of this object.
	 */
	public boolean equals(Object format)
	{
		if (format == this)
			return true;

		if ((format == null) || (getClass() != format.getClass()))
			return false;

		FontColourProperties fp = (FontColourProperties)format;

		// then check the stored properties
		if (getDefaultsVector() != fp.getDefaultsVector())
			return false;

		if (!getColour().equals(fp.getColour()))
			return false;

		return getFont().equals( fp.getFont());
	}

	/**
	 * Returns the computed hash code.
	 */
	public int hashCode()
	{
		// Combines the same three values that equals compares, so equal objects have equal hashes.
		int hash = 17;

		hash = 37*hash + getDefaultsVector();
		hash = 37*hash + getFont().hashCode();
		hash = 37*hash + getColour().hashCode();

		return hash;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("FontColourProperties [");
		// getFont creates and caches the font if none is cached.
		sb.append("font=" + getFont().getFont().toString() + ", ");
		sb.append("colour=" + getColour().toString() + ", ");
		sb.append("defaultsVector=" + Integer.toHexString(getDefaultsVector()) + "]");

		return sb.toString();
	}

	public int getKind()
	{
		return 1;
	}

	public byte getSortOrder()
	{
		return 16;
	}

	public long getDefaultValue()
	{
		return 0L;
	}

	public long getStyleValue()
	{
		return getStyle();
	}

	public long getDefaultWeight()
	{
		return 400L;
	}

	/**
	 * Returns 90 when bit 1 of the defaults vector is set, otherwise 0.
	 */
	public short getAngle()
	{
		if ((getDefaultsVector() & 1) == 1)
		{
			return 90;
		}
		else
		{
			return 0;
		}
	}

	public int getHash()
	{
		return hashCode();
	}

	/**
	 * Builds if-then-else colour and style formulas from the highlighting items.
	 * @param manager
	 * @param items
	 * @param container The object whose formulas are being resolved.
	 */
	public void resolveFormulas(ReportObjectFactory manager, List items, LayoutElement container)
			throws FormulaException
	{
		// Clear out any existing alternate formulas.
		clearFormulas();

		String colourText = ""; //$NON-NLS-1$
		String styleText = ""; //$NON-NLS-1$
		// Each item adds "if cond then value else" and a newline. For two colour items A and B the
		// text becomes "if A then X else\nif B then Y else\nDefaultAttribute;".
		for (int i = 0; i < items.size(); ++i)
		{
			String conditionText = null;
			String text = null;
			HighlightingItem item = (HighlightingItem) items.get(i);
			// Append the condition.
			String condition = describeCondition(item);
			if (condition == null)
			{
				continue;
			}
			conditionText = "if " + condition + " then "; //$NON-NLS-1$ //$NON-NLS-2$

			// Create a formula for Colour.
			text = item.getForegroundColorText();
			if (text != null)
			{
				colourText = colourText + conditionText + text + elseSeparator;
			}

			// create a formula for Style.
			text = styleName(item.getColorType());
			if (text != null)
			{
				styleText = styleText + conditionText + text + elseSeparator;
			}
		}

		// No formula is set when no item contributed text; the earlier clear ensures no stale
		// formula remains.
		if (colourText.length() > 0)
		{
			colourText += defaultAttributeText;
			setAlternateFormula(COLOUR, createFormula(manager, colourText, ConditionalFormula.FormatFormulaType.COLOUR, FormulaTypeId.COLOUR, container));
		}
		if (styleText.length() > 0)
		{
			styleText +=  defaultAttributeText;
			setAlternateFormula(STYLE, createFormula(manager, styleText, ConditionalFormula.FormatFormulaType.FONT_STYLE, FormulaTypeId.FONT_STYLE, container));
		}
	}

	/**
	 * Clears the alternate formulas stored in this object.
	 */
	private void clearFormulas()
	{
		setAlternateFormula(COLOUR, (ConditionalFormula)null);
		setAlternateFormula(STYLE, (ConditionalFormula)null);
	}

	/**
	 * Returns one of constant strings used in the if-then-else formula text.
	 *
	 * @param style
	 */
	private String styleName(HighlightingFontStyle style)
	{
		String name = null;
		// Value 0 adds nothing to the style formula. Unexpected values are asserted and also
		// return null, so they are skipped.
		switch (style.getValue())
		{
			case 0:
				// don't set a string value
				name = null;
				break;
			case 1:
				name = "crRegular"; //$NON-NLS-1$
				break;
			case 2:
				name = "crItalic"; //$NON-NLS-1$
				break;
			case 3:
				name = "crBold"; //$NON-NLS-1$
				break;
			case 4:
				name = "crBoldItalic"; //$NON-NLS-1$
				break;
			default:
				Assertions.checkWithMessage(false, "Unexpected HighlightingFontStyle");
		}
		return name;
	}

}
