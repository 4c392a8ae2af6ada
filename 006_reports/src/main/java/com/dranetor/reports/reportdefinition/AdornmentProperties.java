/*
 * Holds the border, fill, colour and drop-shadow settings of a report element as keyed values in
 * the base attribute store, with optional per-key formulas beside them. Typed getters decode
 * stored integer codes into style objects, and the package-level setters route changes through the
 * base class's with-methods, rebuilding derived line widths wherever the line width can change.
 * computeInsets turns styles, padding and shadow into per-side margins and caches them, and
 * applyTo uses those margins to grow or shrink a rectangle. Values and formulas are written and
 * read in two fixed-order layouts, one record-based and one compact, and applyFormulas builds
 * conditional line-style and back-colour formulas from highlighting items. One shared default
 * instance is handed out by readFrom and is copied by applyFormulas before any change.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Border and background formatting properties shared by report elements.
 */
public class AdornmentProperties extends AttributeBase
{
	/**
	 * Shared instance built with all default values; readFrom returns it in place of equal freshly
	 * read properties and isDefault tests for it by identity, while invalidateInsets and
	 * applyFormulas both check for it so they leave it unchanged.
	 */
	private static final AdornmentProperties DEFAULT = new AdornmentProperties(true);
	public static final String LEFT_LINE_STYLE = "leftLineStyle";
	public static final String RIGHT_LINE_STYLE = "rightLineStyle";
	public static final String TOP_LINE_STYLE = "topLineStyle";
	public static final String BOTTOM_LINE_STYLE = "bottomLineStyle";
	public static final String TIGHT_HORIZONTAL = "tightHorizontal";
	public static final String DROP_SHADOW = "dropShadow";
	public static final String FORE_COLOUR = "foreColour";
	public static final String BACK_COLOUR = "backColour";
	public static final String CORNER_ELLIPSE_W = "cornerEllipseW";
	public static final String CORNER_ELLIPSE_H = "cornerEllipseH";
	public static final String LINE_WIDTH = "lineWidth";
	public static final String FILL_STYLE = "fillStyle";
	public static final String DRAWING_TYPE = "drawingType";
	public static final String PAD_CONTENT_RECT = "padContentRect";
	/**
	 * Written after the corner ellipse in both layouts; the record reader only reads it while
	 * bytes remain in the value record, otherwise the current value stays. The copy constructor
	 * carries it, but equals and hashCode leave it out.
	 */
	private int styleIndex;
	/**
	 * Runs right after DEFAULT is built: its insets are computed and cached before freeze is
	 * called, and since invalidateInsets returns early for DEFAULT, this cached value is what
	 * every later computeInsets call on the shared instance returns.
	 */
	static
	{
		DEFAULT.computeInsets();
		DEFAULT.freeze();
	}
	/**
	 * Offset of the drop shadow.
	 */
	private static final int SHADOW_OFFSET = 60;

	/**
	 * The known keys.
	 */
	public final static HashSet KNOWN_KEYS;
	/**
	 * Fills the set that getKeys returns; HashSet.add returns false for a string already present,
	 * so each assertion trips if two of the key constants ever share the same text.
	 */
	static
	{
		KNOWN_KEYS = new HashSet();
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(LEFT_LINE_STYLE),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(RIGHT_LINE_STYLE),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(TOP_LINE_STYLE),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(BOTTOM_LINE_STYLE),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(TIGHT_HORIZONTAL),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(DROP_SHADOW),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(FORE_COLOUR),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(BACK_COLOUR),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(LINE_WIDTH),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(FILL_STYLE),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(PAD_CONTENT_RECT),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(CORNER_ELLIPSE_W),
			"key already exists");
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
			KNOWN_KEYS.add(CORNER_ELLIPSE_H),
			"key already exists");
	}
	/**
	 * Insets from the last computeInsets call; null means not yet computed. Nothing here clears it
	 * when a value is changed in place, so after such a change invalidateInsets must be called or
	 * the old margins keep being returned.
	 */
	private com.dranetor.reports.common.Margins cachedInsets = null;
	/**
	 * Extra space computeInsets adds on a bordered side when content padding is on; set only by
	 * recomputeWidths.
	 */
	private int padding;
	/**
	 * Copy of the LINE_WIDTH value taken at the last recomputeWidths call; it stays 0 on an
	 * instance built with defaults false until something recomputes it.
	 */
	private int baseLineWidth;
	/**
	 * Width widthForStyle returns for its single-width codes; recomputeWidths always sets it equal
	 * to baseLineWidth.
	 */
	private int singleLineWidth;
	private int paddedWidth; // baseLineWidth + padding
	private int doubleLineWidth; // 2*baseLineWidth + padding
	/**
	 * Text placed after each if-then branch applyFormulas emits, so the next branch or the closing
	 * default term follows on a new line.
	 */
	private final String elseSeparator = " else\n";
	/**
	 * Becomes the final else branch of every formula chain applyFormulas builds.
	 */
	private final String defaultAttributeSuffix = "DefaultAttribute;";

	/**
	 * No-argument form; always starts from the full set of default values.
	 */
	public AdornmentProperties()
	{
		this(true);
	}

	/**
	 * With defaults true, stores the same values the DEFAULT instance has: line style code 0 on
	 * all four sides, black foreground, no back colour, line width 20 with its derived widths,
	 * fill code 1, padding on, drawing type OUTSIDE_CODE and the default corner ellipse. Tight
	 * horizontal and drop shadow are not stored. With false nothing is stored and the derived
	 * width fields stay 0.
	 */
	public AdornmentProperties(boolean defaults)
	{
		if (defaults)
		{
			this.setInt(LEFT_LINE_STYLE, 0);
			this.setInt(RIGHT_LINE_STYLE, 0);
			this.setInt(TOP_LINE_STYLE, 0);
			this.setInt(BOTTOM_LINE_STYLE, 0);
			this.applyForeColour(Color.black);
			this.setColour(BACK_COLOUR, (Color) null);
			this.applyLineWidth(20);
			this.setInt(FILL_STYLE, 1);
			this.setBoolean(PAD_CONTENT_RECT, true);
			this.setInt(DRAWING_TYPE, 0);
			this.applyCornerEllipse(com.dranetor.reports.common.EllipseSize.DEFAULT);
		}
	}

	/**
	 * Copies every stored value through copyFrom; styleIndex is a plain field rather than a keyed
	 * value, so it is copied separately, and the derived widths are then rebuilt from the copied
	 * line width. The cached insets are not carried over, so the copy computes its own on first
	 * use.
	 */
	public AdornmentProperties(AdornmentProperties source)
	{
		this.copyFrom(source);
		this.styleIndex = source.styleIndex;
		this.recomputeWidths();
	}

	/**
	 * Copies source, then resets each flagged part: a cleared side gets line style code 0, a
	 * cleared shadow false and a cleared back colour null. Line width is untouched, so the widths
	 * derived by the copy step stay valid, and the new object's insets are computed fresh from the
	 * cleared values.
	 */
	public AdornmentProperties(
		boolean clearLeft,
		boolean clearRight,
		boolean clearTop,
		boolean clearBottom,
		boolean clearDropShadow,
		boolean clearBackColour,
		AdornmentProperties source)
	{
		this(source);
		if (clearLeft)
		{
			this.setInt(LEFT_LINE_STYLE, 0);
		}
		if (clearRight)
		{
			this.setInt(RIGHT_LINE_STYLE, 0);
		}
		if (clearTop)
		{
			this.setInt(TOP_LINE_STYLE, 0);
		}
		if (clearBottom)
		{
			this.setInt(BOTTOM_LINE_STYLE, 0);
		}
		if (clearDropShadow)
		{
			this.setBoolean(DROP_SHADOW, false);
		}
		if (clearBackColour)
		{
			this.setColour(BACK_COLOUR, (Color) null);
		}
	}

	/**
	 * All keys stored by this type, taken from the static set.
	 */
	final Set getKeys()
	{
		return KNOWN_KEYS;
	}

	/**
	 * Maps a key to the type of value stored under it: style, width, fill, drawing type and
	 * ellipse keys are integers, the shadow, tight and pad flags are booleans, the two colours are
	 * colours, and any other string is OTHER. A null key throws NullPointerException from the
	 * first equals call.
	 */
	public AttributeCategory classifyKey(String key)
	{
		if (key.equals(LEFT_LINE_STYLE)
			|| key.equals(RIGHT_LINE_STYLE)
			|| key.equals(TOP_LINE_STYLE)
			|| key.equals(BOTTOM_LINE_STYLE)
			|| key.equals(LINE_WIDTH)
			|| key.equals(FILL_STYLE)
			|| key.equals(DRAWING_TYPE)
			|| key.equals(CORNER_ELLIPSE_W)
			|| key.equals(CORNER_ELLIPSE_H))
		{
			return AttributeCategory.INTEGER;

		}
		else
		{
			if (key.equals(DROP_SHADOW)
				|| key.equals(TIGHT_HORIZONTAL)
				|| key.equals(PAD_CONTENT_RECT))
			{
				return AttributeCategory.BOOLEAN;

			}
			else
			{
				if (key.equals(FORE_COLOUR) || key.equals(BACK_COLOUR))
				{
					return AttributeCategory.COLOUR;

				}
				else
				{
					return AttributeCategory.OTHER;
				}
			}
		}
	}

	/**
	 * Recomputes the cached border widths from the line width and padding.
	 */
	private void recomputeWidths()
	{
		// Order matters: padding must be set before paddedWidth, and both before doubleLineWidth.
		// Example: line width 20 gives padding 20, single 20, padded 40, double 60; line width 0
		// gives padding 20, single 0, padded 20, double 20; a width of -5 also falls back to
		// padding 20, giving padded 15 and double 10.
		this.baseLineWidth = this.getLineWidth();
		this.padding = this.baseLineWidth > 0 ? this.baseLineWidth : 20;

		this.singleLineWidth = this.baseLineWidth;
		this.paddedWidth = this.padding + this.baseLineWidth;
		this.doubleLineWidth = this.singleLineWidth + this.paddedWidth;
	}

	/**
	 * Decodes the stored integer code; the four side getters work alike, and each matching setter
	 * stores style.getCode() back through withInt.
	 */
	public com.dranetor.reports.common.style.LineStyle getLeftLineStyle()
	{
		return com.dranetor.reports.common.style.LineStyle.fromCode(
			this.getInt(LEFT_LINE_STYLE));
	}

	/**
	 * Like every package-level setter here, it goes through a with-method of the base class and
	 * casts the returned instance back, instead of changing this object with setInt as the private
	 * apply methods do.
	 */
	AdornmentProperties setLeftLineStyle(com.dranetor.reports.common.style.LineStyle style)
	{
		return (AdornmentProperties) this.withInt(
			LEFT_LINE_STYLE,
			style.getCode());
	}

	public com.dranetor.reports.common.style.LineStyle getRightLineStyle()
	{
		return com.dranetor.reports.common.style.LineStyle.fromCode(
			this.getInt(RIGHT_LINE_STYLE));
	}

	AdornmentProperties setRightLineStyle(com.dranetor.reports.common.style.LineStyle style)
	{
		return (AdornmentProperties) this.withInt(
			RIGHT_LINE_STYLE,
			style.getCode());
	}

	public com.dranetor.reports.common.style.LineStyle getTopLineStyle()
	{
		return com.dranetor.reports.common.style.LineStyle.fromCode(
			this.getInt(TOP_LINE_STYLE));
	}

	AdornmentProperties setTopLineStyle(com.dranetor.reports.common.style.LineStyle style)
	{
		return (AdornmentProperties) this.withInt(
			TOP_LINE_STYLE,
			style.getCode());
	}

	public com.dranetor.reports.common.style.LineStyle getBottomLineStyle()
	{
		return com.dranetor.reports.common.style.LineStyle.fromCode(
			this.getInt(BOTTOM_LINE_STYLE));
	}

	AdornmentProperties setBottomLineStyle(com.dranetor.reports.common.style.LineStyle style)
	{
		return (AdornmentProperties) this.withInt(
			BOTTOM_LINE_STYLE,
			style.getCode());
	}

	public boolean isTightHorizontal()
	{
		return this.getBoolean(TIGHT_HORIZONTAL);
	}

	AdornmentProperties setTightHorizontal(boolean value)
	{
		return (AdornmentProperties) this.withBoolean(TIGHT_HORIZONTAL, value);
	}

	public boolean isDropShadow()
	{
		return this.getBoolean(DROP_SHADOW);
	}

	AdornmentProperties setDropShadow(boolean value)
	{
		return (AdornmentProperties) this.withBoolean(DROP_SHADOW, value);
	}

	public Color getForeColour()
	{
		return this.getColour(FORE_COLOUR);
	}

	/**
	 * In-place variant used by the constructor and both readers; it rejects null for the same
	 * reason as setForeColour.
	 */
	private void applyForeColour(Color color)
	{
		if (color == null)
		{
			throw new IllegalArgumentException("ForeColour: null");
		}
		this.setColour(FORE_COLOUR, color);
	}

	/**
	 * Null is refused because equals, hashCode and computeDifferences call equals on the fore
	 * colour without a null check; the change itself goes through withColour.
	 */
	AdornmentProperties setForeColour(Color color)
	{
		if (color == null)
		{
			throw new IllegalArgumentException("ForeColour: null");
		}
		return (AdornmentProperties) this.withColour(FORE_COLOUR, color);

	}

	public Color getBackColour()
	{
		return this.getColour(BACK_COLOUR);
	}

	/**
	 * Unlike the fore colour, null is accepted here and means no back colour; equals, hashCode and
	 * computeDifferences all handle a null back colour.
	 */
	AdornmentProperties setBackColour(Color color)
	{

		return (AdornmentProperties) this.withColour(BACK_COLOUR, color);
	}

	public int getLineWidth()
	{
		return this.getInt(LINE_WIDTH);
	}

	/**
	 * Stores the width and recomputes the derived widths at once, so padding and the single,
	 * padded and double widths never lag behind LINE_WIDTH on this object.
	 */
	private void applyLineWidth(int width)
	{
		this.setInt(LINE_WIDTH, width);
		this.recomputeWidths();
	}

	AdornmentProperties setLineWidth(int width)
	{
		// The derived widths live in plain fields, so they are rebuilt on the instance withInt
		// returns; without this they would keep the values derived from the previous line width.
		AdornmentProperties copy = (AdornmentProperties) this.withInt(LINE_WIDTH, width);
		copy.recomputeWidths();
		return copy;
	}

	public com.dranetor.reports.common.style.FillStyle getFillStyle()
	{
		return com.dranetor.reports.common.style.FillStyle.fromCode(this.getInt(FILL_STYLE));
	}

	AdornmentProperties setFillStyle(com.dranetor.reports.common.style.FillStyle fill)
	{
		return (AdornmentProperties) this.withInt(FILL_STYLE, fill.getCode());
	}

	public boolean isPadContentRect()
	{
		return this.getBoolean(PAD_CONTENT_RECT);
	}

	AdornmentProperties setPadContentRect(boolean value)
	{
		return (AdornmentProperties) this.withBoolean(PAD_CONTENT_RECT, value);
	}

	public LineAlignment getDrawingType()
	{
		return LineAlignment.fromIndex(this.getInt(DRAWING_TYPE));
	}

	AdornmentProperties setDrawingType(LineAlignment type)
	{
		return (AdornmentProperties) this.withInt(DRAWING_TYPE, type.getCode());
	}

	/**
	 * Builds a new EllipseSize from the two stored integers on every call.
	 */
	public com.dranetor.reports.common.EllipseSize getCornerEllipse()
	{
		return new com.dranetor.reports.common.EllipseSize(
			this.getInt(CORNER_ELLIPSE_W),
			this.getInt(CORNER_ELLIPSE_H));
	}

	/**
	 * Stores the ellipse's width and height under two separate keys, which getCornerEllipse
	 * reassembles.
	 */
	private void applyCornerEllipse(com.dranetor.reports.common.EllipseSize ellipse)
	{
		this.setInt(CORNER_ELLIPSE_W, ellipse.width);
		this.setInt(CORNER_ELLIPSE_H, ellipse.height);
	}

	AdornmentProperties setCornerEllipse(com.dranetor.reports.common.EllipseSize ellipse)
	{
		// Two chained withInt calls, the second made on the result of the first, so both
		// dimensions end up on the instance that is returned.
		AdornmentProperties result = (AdornmentProperties) this.withInt(
			CORNER_ELLIPSE_W,
			ellipse.width);
		return (AdornmentProperties) result.withInt(
			CORNER_ELLIPSE_H,
			ellipse.height);
	}

	/**
	 * Returns the derived padding rather than a stored key; it is only as fresh as the last
	 * recomputeWidths call.
	 */
	public int getPadding()
	{
		return this.padding;
	}

	/**
	 * Returns the width taken by a double border line.
	 */
	public int getDoubleLineWidth()
	{
		// Example: with line width 30, the single width 30 plus the padded width 60 gives 90.
		return this.doubleLineWidth;
	}

	/**
	 * Returns the vertical offset of the drop shadow.
	 */
	public int getShadowOffsetY()
	{
		// Both offsets return the same constant; computeInsets adds it to the right and bottom
		// insets only.
		return SHADOW_OFFSET;
	}

	/**
	 * Returns the horizontal offset of the drop shadow.
	 */
	public int getShadowOffsetX()
	{
		return SHADOW_OFFSET;
	}

	/**
	 * Returns the total width needed to draw any border including the drop shadow.
	 */
	public int getTotalWidth()
	{
		// Example: line width 20 gives double 60, padding 20 and shadow offset 60, a total of 140,
		// whether or not any border or shadow is actually set.
		return this.getDoubleLineWidth()
			+ this.getPadding()
			+ this.getShadowOffsetY();
	}

	/**
	 * Computes and caches the space taken on each side by the borders and the drop
	 * shadow.
	 */
	public com.dranetor.reports.common.Margins computeInsets()
	{
		// A cached result is returned as is, even when values have changed since it was built;
		// invalidateInsets clears it.
		if (this.cachedInsets != null)
		{
			return this.cachedInsets;
		}

		// Each side starts at 0 and collects only what the drawing type and the shadow contribute,
		// so a side may end up negative.
		int iLeftW = 0;
		int iRightW = 0;
		int iTopW = 0;
		int iBottomW = 0;

		LineAlignment drawingType = this.getDrawingType();

		com.dranetor.reports.common.style.LineStyle leftStyle = this.getLeftLineStyle();
		com.dranetor.reports.common.style.LineStyle rightStyle =
			this.getRightLineStyle();
		com.dranetor.reports.common.style.LineStyle topStyle = this.getTopLineStyle();
		com.dranetor.reports.common.style.LineStyle bottomStyle =
			this.getBottomLineStyle();

		boolean dropShadow = this.isDropShadow();

		// add in space for borders based on drawing type
		switch (drawingType.getCode())
		{
			// Outside: each side gets its line width, plus the padding when padding is on and the
			// side's style is not none. Example with line width 20, padding on, no shadow and all
			// four styles mapped to the single width by widthForStyle: every inset is 20 + 20 =
			// 40; a style mapped to the double width on the left makes that side 60 + 20 = 80.
			case (LineAlignment.OUTSIDE_CODE) :
			{
				iLeftW += this.widthForStyle(leftStyle);
				iRightW += this.widthForStyle(rightStyle);
				iTopW += this.widthForStyle(topStyle);
				iBottomW += this.widthForStyle(bottomStyle);
				if (this.isPadContentRect())
				{
					if (!leftStyle.isNone())
					{
						iLeftW += this.padding;
					}
					if (!topStyle.isNone())
					{
						iTopW += this.padding;
					}
					// Right and bottom also receive padding when a drop shadow is set, even if
					// that side has no line.
					if (!rightStyle.isNone() || dropShadow)
					{
						iRightW += this.padding;
					}
					if (!bottomStyle.isNone() || dropShadow)
					{
						iBottomW += this.padding;
					}
				}
				break;
			}
			// Inside: no line width is added and the padding is subtracted, so the insets are
			// negative and applyTo shrinks the rectangle. Example: padding 20, lines on all sides,
			// no shadow gives -20 on every side; with a shadow, right and bottom become -20 + 60 =
			// 40.
			case (LineAlignment.INSIDE_CODE) :
			{
				if (this.isPadContentRect())
				{
					if (!leftStyle.isNone())
					{
						iLeftW -= this.padding;
					}
					if (!topStyle.isNone())
					{
						iTopW -= this.padding;
					}
					if (!rightStyle.isNone() || dropShadow)
					{
						iRightW -= this.padding;
					}
					if (!bottomStyle.isNone() || dropShadow)
					{
						iBottomW -= this.padding;
					}
				}
				break;
			}

			// Line: only widths from widthForStyle are added, with no padding. A drawing type code
			// outside 0 to 2 matches no case and leaves every side at 0 apart from the shadow.
			case (LineAlignment.LINE_CODE) :
			{
				iLeftW += this.widthForStyle(rightStyle);
				iRightW += this.widthForStyle(leftStyle);
				iTopW += this.widthForStyle(bottomStyle);
				iBottomW += this.widthForStyle(topStyle);
				break;
			}
		}

		// add in drop-shadow size
		if (dropShadow)
		{
			// Added after the drawing-type step for every drawing type, to the right and bottom
			// only.
			iRightW += SHADOW_OFFSET;
			iBottomW += SHADOW_OFFSET;
		}
		// Stored so later calls skip the whole computation until invalidateInsets clears it.
		this.cachedInsets =
			new com.dranetor.reports.common.Margins(
				iLeftW,
				iRightW,
				iTopW,
				iBottomW);
		return this.cachedInsets;
	}

	/**
	 * Returns the given rectangle grown by the border insets, or the rectangle itself when
	 * all insets are zero.
	 */
	public com.dranetor.reports.common.TwipRect applyTo(
		com.dranetor.reports.common.TwipRect rect)
	{
		// Starts as the argument itself, so with all-zero insets the caller gets back the very
		// same object rather than a new one.
		com.dranetor.reports.common.TwipRect result = rect;
		com.dranetor.reports.common.Margins insets = this.computeInsets();
		int insetLeft = insets.getLeft();
		int insetRight = insets.getRight();
		int insetTop = insets.getTop();
		int insetBottom = insets.getBottom();

		if (insetLeft != 0
			|| insetRight != 0
			|| insetTop != 0
			|| insetBottom != 0)
		{
			// Left and top move outward by subtracting, right and bottom by adding. Example: a
			// rectangle (100, 100, 500, 300) with insets left 40, right 100, top 40, bottom 100
			// becomes (60, 60, 600, 400); negative insets from inside drawing move the edges
			// inward instead.
			result =
				new com.dranetor.reports.common.TwipRect(
					rect.left - insetLeft,
					rect.top - insetTop,
					rect.right + insetRight,
					rect.bottom + insetBottom);
		}
		return result;
	}

	public void invalidateInsets()
	{
		// The shared default keeps the insets cached by the static block; clearing them there is
		// skipped.
		if (this.isDefault())
		{
			return;
		}
		this.cachedInsets = null;
	}

	/**
	 * Maps a line style code to a width: codes 1, 3 and 4 take the single line width, code 2 the
	 * double width, and every other code 0. Both widths come from the last recomputeWidths call.
	 */
	private int widthForStyle(com.dranetor.reports.common.style.LineStyle style)
	{
		switch (style.getCode())
		{
			case 1 :
			case 3 :
			case 4 :
			{
				return this.singleLineWidth;
			}
			case 2 :
			{
				return this.doubleLineWidth;
			}
			default :
			{
				return 0;
			}
		}
	}

	/**
	 * Each formula getter and setter reads or writes the formula attached to a key beside its
	 * plain value; the four side formulas and the back colour formula are the ones applyFormulas
	 * replaces.
	 */
	public FormulaAttribute getLeftLineFormat()
	{
		return this.getFormula(LEFT_LINE_STYLE);
	}

	AdornmentProperties setLeftLineFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(LEFT_LINE_STYLE, format);
	}

	public FormulaAttribute getRightLineFormat()
	{
		return this.getFormula(RIGHT_LINE_STYLE);
	}

	AdornmentProperties setRightLineFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(RIGHT_LINE_STYLE, format);
	}

	public FormulaAttribute getTopLineFormat()
	{
		return this.getFormula(TOP_LINE_STYLE);
	}

	AdornmentProperties setTopLineFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(TOP_LINE_STYLE, format);
	}

	public FormulaAttribute getBottomLineFormat()
	{
		return this.getFormula(BOTTOM_LINE_STYLE);
	}

	AdornmentProperties setBottomLineFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(BOTTOM_LINE_STYLE, format);
	}

	public FormulaAttribute getTightHorizontalFormat()
	{
		return this.getFormula(TIGHT_HORIZONTAL);
	}

	AdornmentProperties setTightHorizontalFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(TIGHT_HORIZONTAL, format);
	}

	public FormulaAttribute getDropShadowFormat()
	{
		return this.getFormula(DROP_SHADOW);
	}

	AdornmentProperties setDropShadowFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(DROP_SHADOW, format);
	}

	public FormulaAttribute getForeColourFormat()
	{
		return this.getFormula(FORE_COLOUR);
	}

	AdornmentProperties setForeColourFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(FORE_COLOUR, format);
	}

	public FormulaAttribute getBackColourFormat()
	{
		return this.getFormula(BACK_COLOUR);
	}

	AdornmentProperties setBackColourFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(BACK_COLOUR, format);
	}

	public FormulaAttribute getLineWidthFormat()
	{
		return this.getFormula(LINE_WIDTH);
	}

	AdornmentProperties setLineWidthFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(LINE_WIDTH, format);
	}

	public FormulaAttribute getFillStyleFormat()
	{
		return this.getFormula(FILL_STYLE);
	}

	AdornmentProperties setFillStyleFormat(FormulaAttribute format)
	{
		return (AdornmentProperties) this.withFormula(FILL_STYLE, format);
	}

	/**
	 * The base class applies the change set; when it hands back a different instance, that
	 * instance's derived widths are rebuilt from its own line width. When it returns this object,
	 * the fields are left as they were.
	 */
	public AttributeBase applyChanges(ChangeContext changes) throws ChangeException
	{
		AdornmentProperties result = (AdornmentProperties) super.applyChanges(changes);
		if (result != this)
		{
			result.recomputeWidths();
		}

		return result;
	}

	/**
	 * Typed form of applyChanges with the same behaviour.
	 */
	public AdornmentProperties applyChangesTyped(ChangeContext changes)
		throws ChangeException
	{
		return (AdornmentProperties) this.applyChanges(changes);
	}

	/**
	 * Override that builds a new instance of this type, with or without the default values.
	 */
	AttributeBase createInstance(boolean defaults)
	{
		return new AdornmentProperties(defaults);
	}

	/**
	 * Builds a bit mask of the values that differ from other and passes it to setDifferences: bits
	 * 0 to 3 for the left, right, top and bottom styles, 4 for tight horizontal, 6 drop shadow, 7
	 * fore colour, 8 back colour, 9 line width and 10 fill style. Example: if only the drop shadow
	 * and line width differ, the mask is 0x40 | 0x200 = 0x240. The pad flag, drawing type and
	 * corner ellipse are not compared, and other must be of this type or the cast throws
	 * ClassCastException.
	 */
	void computeDifferences(AttributeBase other)
	{
		AdornmentProperties otherProps = (AdornmentProperties) other;
		int diff = 0;
		if (this.getLeftLineStyle() != otherProps.getLeftLineStyle())
		{
			diff |= (1 << 0);
		}
		if (this.getRightLineStyle() != otherProps.getRightLineStyle())
		{
			diff |= (1 << 1);
		}
		if (this.getTopLineStyle() != otherProps.getTopLineStyle())
		{
			diff |= (1 << 2);
		}
		if (this.getBottomLineStyle() != otherProps.getBottomLineStyle())
		{
			diff |= (1 << 3);
		}
		if (this.isTightHorizontal() != otherProps.isTightHorizontal())
		{
			diff |= (1 << 4);
		}
		if (this.isDropShadow() != otherProps.isDropShadow())
		{
			diff |= (1 << 6);
		}
		// Relies on the fore colour being non-null, which both fore colour setters enforce.
		if (!this.getForeColour().equals(otherProps.getForeColour()))
		{
			diff |= (1 << 7);
		}
		// The back colour may be null: the bit is set when exactly one side is null, or when both
		// are non-null and unequal; two nulls count as equal.
		if ((this.getBackColour() == null) != (otherProps.getBackColour() == null)
			|| this.getBackColour() != null
			&& !this.getBackColour().equals(otherProps.getBackColour()))
		{
			diff |= (1 << 8);
		}
		if (this.getLineWidth() != otherProps.getLineWidth())
		{
			diff |= (1 << 9);
		}
		if (this.getFillStyle() != otherProps.getFillStyle())
		{
			diff |= (1 << 10);
		}
		this.setDifferences(diff);
	}

	/**
	 * True when any of these four keys is set according to the base class's isSet; the left and
	 * right styles, the colours and the fill are not checked.
	 */
	boolean hasDrawableAttributes()
	{
		return this.isSet(TOP_LINE_STYLE)
			|| this.isSet(BOTTOM_LINE_STYLE)
			|| this.isSet(DROP_SHADOW)
			|| this.isSet(LINE_WIDTH);
	}

	/**
	 * Writes an outer record holding a nested value record and then the formulas. The order of
	 * fields and formula slots is fixed and must match readFields, which reads them back in the
	 * same order.
	 */
	void writeAttributes(
		com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer,
		ReportDocument2 document)
		throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.io.StreamFormatException
	{
		// The outer record is opened first and closed by the last endRecord below, after the
		// formulas.
		writer.startRecord(237, 1792, 2);
		writer.startRecord(236, 1792, 1);

		writer.writeShort(this.getLeftLineStyle().getCode());
		writer.writeShort(this.getRightLineStyle().getCode());
		writer.writeShort(this.getTopLineStyle().getCode());
		writer.writeShort(this.getBottomLineStyle().getCode());
		writer.writeBoolean(this.isTightHorizontal());
		// Placeholder boolean, always false, keeping the slot between tight horizontal and drop
		// shadow; readFields reads and discards it.
		writer.writeBoolean(false);
		writer.writeBoolean(this.isDropShadow());
		writer.writeColour(this.getForeColour());
		writer.writeColour(this.getBackColour());
		writer.writeInt(this.getLineWidth());
		writer.writeShort(this.getFillStyle().getCode());
		writer.writeBoolean(this.isPadContentRect());
		writer.writeShort(this.getDrawingType().getCode());
		// The corner ellipse and style index close the value record; readFields treats both as
		// optional trailing fields.
		this.getCornerEllipse().write(writer);
		writer.writeInt(this.styleIndex);
		// Closes the inner value record only.
		writer.endRecord();

		// Formula codec taken from the owning document; the cast expects the document to return
		// this serializer type.
		FormulaSerializer codec =
			(FormulaSerializer) document.getFormulaSerializer();

		// write formulas
		codec.write(this.getLeftLineFormat(), writer); // left line style
		codec.write(this.getRightLineFormat(), writer); // right line style
		codec.write(this.getTopLineFormat(), writer); // top line style
		codec.write(this.getBottomLineFormat(), writer); // bottom line style
		codec.write(this.getTightHorizontalFormat(), writer); // tight horizontal
		// Null written into the sixth formula slot so the slots stay aligned with the placeholder
		// boolean; readFields reads and drops this slot.
		codec.write(null, writer); // unused
		codec.write(this.getDropShadowFormat(), writer); // drop shadow
		codec.write(this.getForeColourFormat(), writer); // fore colour
		codec.write(this.getBackColourFormat(), writer); // back colour
		codec.write(this.getLineWidthFormat(), writer); // line width
		codec.write(this.getFillStyleFormat(), writer); // fill style
		// Closes the outer record opened first.
		writer.endRecord();
	}

	/**
	 * Compact layout: the same values as writeAttributes but with no record framing and without
	 * either placeholder, so the order here must match readAttributes exactly, not readFields.
	 */
	void writeCompact(com.dranetor.reports.common.io.CompactWriter writer)
		throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.io.StreamFormatException
	{
		writer.writeShort(this.getLeftLineStyle().getCode());
		writer.writeShort(this.getRightLineStyle().getCode());
		writer.writeShort(this.getTopLineStyle().getCode());
		writer.writeShort(this.getBottomLineStyle().getCode());
		writer.writeBoolean(this.isTightHorizontal());
		writer.writeBoolean(this.isDropShadow());
		writer.writeColour(this.getForeColour());
		writer.writeColour(this.getBackColour());
		writer.writeInt(this.getLineWidth());
		writer.writeShort(this.getFillStyle().getCode());
		writer.writeBoolean(this.isPadContentRect());
		writer.writeShort(this.getDrawingType().getCode());
		this.getCornerEllipse().writeCompact(writer);
		writer.writeInt(this.styleIndex);

		// Ten formulas follow the values in the same key order; PAD_CONTENT_RECT, DRAWING_TYPE and
		// the ellipse keys have no formula slot.
		FormulaAttributeStreams.writeCompact(writer, this.getLeftLineFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getRightLineFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getTopLineFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getBottomLineFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getTightHorizontalFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getDropShadowFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getForeColourFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getBackColourFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getLineWidthFormat());
		FormulaAttributeStreams.writeCompact(writer, this.getFillStyleFormat());
	}

	/**
	 * Reads the compact layout in writeCompact order, changing this object in place. Each code
	 * passes through fromCode and back through getCode before it is stored, so what is kept is
	 * what the decoded object reports. Unlike readFields, a null fore colour throws
	 * IllegalArgumentException here instead of becoming black, and the formulas read get no
	 * attribute id.
	 */
	void readAttributes(
		com.dranetor.reports.common.io.CompactReader reader,
		FormulaContext2 context)
		throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.io.StreamFormatException
	{
		this.setInt(
			LEFT_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setInt(
			RIGHT_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setInt(
			TOP_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setInt(
			BOTTOM_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setBoolean(TIGHT_HORIZONTAL, reader.readBoolean());
		this.setBoolean(DROP_SHADOW, reader.readBoolean());
		this.applyForeColour(reader.readColour());
		this.setColour(BACK_COLOUR, reader.readColour());
		// applyLineWidth keeps the derived widths in step with the width just read.
		this.applyLineWidth(reader.readInt());
		this.setInt(
			FILL_STYLE,
			com.dranetor.reports.common.style.FillStyle.fromCode(
				reader.readShort()).getCode());
		this.setBoolean(PAD_CONTENT_RECT, reader.readBoolean());
		this.setInt(
			DRAWING_TYPE,
			LineAlignment.fromIndex(reader.readShort()).getCode());
		this.applyCornerEllipse(com.dranetor.reports.common.EllipseSize.readCompact(reader));
		// Always read here, since writeCompact always writes it.
		this.styleIndex = reader.readInt();

		Object o = null;
		// Formulas are read in the same ten-slot order writeCompact used.
		this.setFormula(LEFT_LINE_STYLE, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(RIGHT_LINE_STYLE, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(TOP_LINE_STYLE, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(BOTTOM_LINE_STYLE, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(TIGHT_HORIZONTAL, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(DROP_SHADOW, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(FORE_COLOUR, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(BACK_COLOUR, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(LINE_WIDTH, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
		this.setFormula(FILL_STYLE, (FormulaAttribute) FormulaAttributeStreams.readCompact(reader, context, null));
	}

	/**
	 * Reads properties from the stream, returning the shared default instance when the
	 * result has no formulas and equals it.
	 */
	static AdornmentProperties readFrom(
			com.dranetor.reports.common.archive.ITslvInputRecordArchive reader,
			ReportDocument2 document)
			throws com.dranetor.reports.common.SaveLoadException,
				com.dranetor.reports.common.io.StreamFormatException
		{
			// Built with defaults, so any trailing field absent from a shorter record keeps its
			// default value.
			AdornmentProperties props = new AdornmentProperties();

			// The shared instance is returned only when no formula was read and every compared
			// value plus the style index match DEFAULT; equals leaves styleIndex out, so it is
			// compared here separately. Otherwise the freshly read object is returned.
			if (!props.readFields(reader, document))
				if (props.equals(DEFAULT) && props.styleIndex == DEFAULT.styleIndex)
					return DEFAULT;
			return props;
		}

	/**
	 * Identity test against the shared instance; an equal but separate object is not the default.
	 */
	public boolean isDefault()
	{
		return this == DEFAULT;
	}

	/**
	 * Reads the record-based layout written by writeAttributes into this object, field by field in
	 * the same order, and returns true when at least one formula slot held a formula; readFrom
	 * needs this flag because equals ignores formulas.
	 */
	final boolean readFields(
		com.dranetor.reports.common.archive.ITslvInputRecordArchive reader,
		ReportDocument2 document)
		throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.io.StreamFormatException
	{
		// Outer record first, then the nested value record, mirroring writeAttributes.
		reader.startRecord(
			237,
			1792,
			101);
		reader.startRecord(
			236,
			1792,
			101);

		this.setInt(
			LEFT_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setInt(
			RIGHT_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setInt(
			TOP_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setInt(
			BOTTOM_LINE_STYLE,
			com.dranetor.reports.common.style.LineStyle.fromCode(
				reader.readShort()).getCode());
		this.setBoolean(TIGHT_HORIZONTAL, reader.readBoolean());
		// Discards the placeholder boolean that writeAttributes always writes as false.
		reader.readBoolean(); // unused flag
		this.setBoolean(DROP_SHADOW, reader.readBoolean());
		// A stored null fore colour becomes black here, because applyForeColour would otherwise
		// throw.
		Color color = reader.readColour();
		if (color == null)
		{
			color = Color.black;
		}
		this.applyForeColour(color);
		this.setColour(BACK_COLOUR, reader.readColour());
		// Rebuilds the derived widths along with the stored width.
		this.applyLineWidth(reader.readInt());
		this.setInt(
			FILL_STYLE,
			com.dranetor.reports.common.style.FillStyle.fromCode(
				reader.readShort()).getCode());
		this.setBoolean(PAD_CONTENT_RECT, reader.readBoolean());
		this.setInt(
			DRAWING_TYPE,
			LineAlignment.fromIndex(reader.readShort()).getCode());
		// The corner ellipse and style index are read only while the value record still has bytes,
		// so a record that ends after the drawing type keeps whatever ellipse and style index this
		// object already held.
		if (reader.getRemainingLength() > 0)
		{
			this.applyCornerEllipse(com.dranetor.reports.common.EllipseSize.read(reader));
		}
		if (reader.getRemainingLength() > 0)
		{
			this.styleIndex = reader.readInt();
		}
		// Closes the value record before the formulas, which sit in the outer record.
		reader.endRecord();

		FormulaSerializer codec =
			(FormulaSerializer) document.getFormulaSerializer();

		Object o = null;
		boolean found = false;

		FormulaAttribute format = null;
		// Each slot is read and stored under its key even when null; a present formula is tagged
		// with its attribute id and sets found.
		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(LEFT_LINE_STYLE, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.LEFT_LINE_STYLE);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(RIGHT_LINE_STYLE, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.RIGHT_LINE_STYLE);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(TOP_LINE_STYLE, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.TOP_LINE_STYLE);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(BOTTOM_LINE_STYLE, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.BOTTOM_LINE_STYLE);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(TIGHT_HORIZONTAL, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.TIGHT_HORIZONTAL);
			found = true;
		}

		// Sixth slot, matching the null placeholder writeAttributes writes; it is read and dropped
		// so the following slots stay aligned.
		codec.read(reader); // unused formula

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(DROP_SHADOW, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.DROP_SHADOW);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(FORE_COLOUR, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.FORE_COLOUR);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(BACK_COLOUR, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.BACK_COLOUR);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(LINE_WIDTH, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.LINE_WIDTH);
			found = true;
		}

		format = (FormulaAttribute) codec.read(reader);
		this.setFormula(FILL_STYLE, format);
		if (format != null)
		{
			format.setAttributeId(AttributeId.FILL_STYLE);
			found = true;
		}

		// Closes the outer record.
		reader.endRecord();
		return found;
	}

	/**
	 * Compares every stored value plus the defaults vector, but not formulas, style index or
	 * cached insets. Styles, fill and drawing type are compared by reference, which matches only
	 * when the decoding methods return the same shared object for a code.
	 */
	public boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}
		// An exact class match rather than instanceof, so a subclass instance never equals an
		// instance of this class.
		if (other == null || this.getClass() != other.getClass())
		{
			return false;
		}
		AdornmentProperties h = (AdornmentProperties) other;
		return this.getLeftLineStyle() == h.getLeftLineStyle()
			&& this.getRightLineStyle() == h.getRightLineStyle()
			&& this.getTopLineStyle() == h.getTopLineStyle()
			&& this.getBottomLineStyle() == h.getBottomLineStyle()
			&& this.isTightHorizontal() == h.isTightHorizontal()
			&& this.isDropShadow() == h.isDropShadow()
			&& this.getForeColour().equals(h.getForeColour())
			&& (this.getBackColour() == null
			? h.getBackColour() == null
			: this.getBackColour().equals(h.getBackColour()))
			&& this.getLineWidth() == h.getLineWidth()
			&& this.getFillStyle() == h.getFillStyle()
			&& this.isPadContentRect() == h.isPadContentRect()
			&& this.getDrawingType() == h.getDrawingType()
			&& this.getCornerEllipse().equals(h.getCornerEllipse())
			&& this.getDefaultsVector() == h.getDefaultsVector();
	}

	/**
	 * Hashes the same fields equals compares, folded with multiplier 37 from a seed of 17;
	 * booleans add 0 for true and 1 for false, and a null back colour adds 0, so equal objects
	 * hash alike.
	 */
	public int hashCode()
	{
		return 37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37
			* (37 * 17 + this.getLeftLineStyle().hashCode())
			+ this.getRightLineStyle().hashCode())
			+ this.getTopLineStyle().hashCode())
			+ this.getBottomLineStyle().hashCode())
			+ (this.isTightHorizontal() ? 0 : 1))
			+ (this.isDropShadow() ? 0 : 1))
			+ this.getForeColour().hashCode())
			+ (this.getBackColour() == null
			? 0
			: this.getBackColour().hashCode()))
			+ this.getLineWidth())
			+ this.getFillStyle().hashCode())
			+ (this.isPadContentRect() ? 0 : 1))
			+ this.getDrawingType().hashCode())
			+ this.getCornerEllipse().hashCode())
			+ this.getDefaultsVector();
	}

	/**
	 * Lists each value under its key name, plus the corner ellipse and the defaults vector in hex;
	 * formulas and style index are not shown.
	 */
	public String toString()
	{
		return new StringBuffer().append("AdornmentProperties [")
			.append(LEFT_LINE_STYLE)
			.append("=")
			.append(this.getLeftLineStyle())
			.append(", ")
			.append(RIGHT_LINE_STYLE)
			.append("=")
			.append(this.getRightLineStyle())
			.append(", ")
			.append(TOP_LINE_STYLE)
			.append("=")
			.append(this.getTopLineStyle())
			.append(", ")
			.append(BOTTOM_LINE_STYLE)
			.append("=")
			.append(this.getBottomLineStyle())
			.append(", ")
			.append(TIGHT_HORIZONTAL)
			.append("=")
			.append(this.isTightHorizontal())
			.append(", ")
			.append(DROP_SHADOW)
			.append("=")
			.append(this.isDropShadow())
			.append(", ")
			.append(FORE_COLOUR)
			.append("=")
			.append(this.getForeColour())
			.append(", ")
			.append(BACK_COLOUR)
			.append("=")
			.append(this.getBackColour())
			.append(", ")
			.append(
				LINE_WIDTH)
			.append("=")
			.append(this.getLineWidth())
			.append(", ")
			.append(FILL_STYLE)
			.append("=")
			.append(this.getFillStyle())
			.append(", ")
			.append(PAD_CONTENT_RECT)
			.append("=")
			.append(this.isPadContentRect())
			.append(", ")
			.append(DRAWING_TYPE)
			.append("=")
			.append(this.getDrawingType())
			.append(", ")
			.append("cornerEllipse=")
			.append(this.getCornerEllipse())
			.append(", ")
			.append("defaultsVector=")
			.append(Integer.toHexString(this.getDefaultsVector()))
			.append("]")
			.toString();
	}

	/**
	 * Derived width getters return the fields set by recomputeWidths, not stored keys.
	 */
	public int getPaddedWidth()
	{
		return this.paddedWidth;
	}

	public int getBaseLineWidth()
	{
		return this.baseLineWidth;
	}

	public int getSingleLineWidth()
	{
		return this.singleLineWidth;
	}

	/**
	 * Turns highlighting items into conditional formulas for the four line styles and the back
	 * colour. For each item, every side whose style token is not null, and the back colour when
	 * the item has one, gets a branch of the form if-condition-then-value plus the else separator;
	 * each non-empty chain is then closed with the default term, compiled through createFormula
	 * and attached to the result. Example: items with style codes 2 then 4 give the left chain "if
	 * c1 then SingleLine else", "if c2 then NoLine else", "DefaultAttribute;".
	 */
	public AdornmentProperties applyFormulas(
		FormulaContext2 context,
		List formulas,
		FieldInsertFactory factory)
		throws com.dranetor.reports.formulas.FormulaException
	{
		int i;
		AdornmentProperties result = this;
		// Copy the shared default instance before changing it, then clear the values.
		if (result.isDefault() && formulas.size() > 0)
		{
			// Copying means the shared default is never changed here; with an empty list the
			// default is returned as it is.
			result = new AdornmentProperties(this);
		}
		// Any non-default result, including an ordinary instance changed in place, first loses the
		// five formulas this method manages, so each call rebuilds them from the current list
		// alone; formulas on other keys are kept.
		if (!result.isDefault())
		{
			result.clearHighlightingFormulas();
		}

		// Walk the list and build up the syntax
		String left = "";
		String right = "";
		String top = "";
		String bottom = "";
		String backColour = "";

		// Items are walked in list order, so the first item's condition is tested first in every
		// chain.
		for (i = 0; i < formulas.size(); i++)
		{
			Object o = null;
			HighlightingItem item =
				(HighlightingItem) formulas.get(i);
			// The condition and its if-then prefix are built once per item and shared by all four
			// sides and the back colour.
			String condition = result.buildCondition(item);
			String ifThen = new StringBuffer().append("if ").append(condition)
				.append(" then ")
				.toString();

			LineStyleValue lineStyle = item.getBorderStyle();

			String styleToken = null;

			// A null token means this item leaves the side alone, so the side's chain gets no
			// branch for it; if no item gives a token, the side keeps no formula after the
			// clearing above.
			styleToken = result.styleToken(lineStyle, BorderSide.LEFT);
			if (styleToken != null)
			{
				left = new StringBuffer().append(left)
					.append(ifThen)
					.append(styleToken)
					.append(result.elseSeparator)
					.toString();
			}

			styleToken = result.styleToken(lineStyle, BorderSide.RIGHT);
			if (styleToken != null)
			{
				right = new StringBuffer().append(right)
					.append(ifThen)
					.append(styleToken)
					.append(result.elseSeparator)
					.toString();
			}

			styleToken = result.styleToken(lineStyle, BorderSide.BOTTOM);
			if (styleToken != null)
			{
				bottom = new StringBuffer().append(bottom)
					.append(ifThen)
					.append(styleToken)
					.append(result.elseSeparator)
					.toString();
			}

			styleToken = result.styleToken(lineStyle, BorderSide.TOP);
			if (styleToken != null)
			{
				top = new StringBuffer().append(top)
					.append(ifThen)
					.append(styleToken)
					.append(result.elseSeparator)
					.toString();
			}

			String b = null;
			// The back colour branch uses the item's formula text as it stands, unlike the sides,
			// which use fixed tokens.
			b = item.getBackColourFormula();

			if (b != null)
			{
				backColour = new StringBuffer().append(backColour)
					.append(ifThen)
					.append(b)
					.append(result.elseSeparator)
					.toString();
			}
		}
		// End each formula with the default attribute.
		if (left.length() > 0)
		{
			// A chain is compiled only when at least one item added a branch; an empty chain
			// leaves that key without a formula.
			left = new StringBuffer().append(left)
				.append(result.defaultAttributeSuffix)
				.toString();
			// The value kind and attribute id passed to createFormula differ per chain: the four
			// sides use the line style kind with their own ids, the back colour the colour kind.
			FormulaAttribute formattedValue =
				result.createFormula(
					context,
					left,
					FormulaAttribute.ValueKind.LINE_STYLE,
					AttributeId.LEFT_LINE_STYLE,
					factory);
			result.replaceFormula(
				LEFT_LINE_STYLE,
				formattedValue);
			// The syntax setting is taken from the report's options for every compiled formula.
			formattedValue.setFormulaSyntax(
				context.getReport().getOptions().getFormulaSyntax());
		}

		if (right.length() > 0)
		{
			right = new StringBuffer().append(right)
				.append(
					result.defaultAttributeSuffix)
				.toString();
			FormulaAttribute formattedValue =
				result.createFormula(
					context,
					right,
					FormulaAttribute.ValueKind.LINE_STYLE,
					AttributeId.RIGHT_LINE_STYLE,
					factory);
			result.replaceFormula(
				RIGHT_LINE_STYLE,
				formattedValue);
			formattedValue.setFormulaSyntax(
				context.getReport().getOptions().getFormulaSyntax());
		}

		if (top.length() > 0)
		{
			top = new StringBuffer().append(top)
				.append(result.defaultAttributeSuffix)
				.toString();
			FormulaAttribute formattedValue =
				result.createFormula(
					context,
					top,
					FormulaAttribute.ValueKind.LINE_STYLE,
					AttributeId.TOP_LINE_STYLE,
					factory);
			result.replaceFormula(
				TOP_LINE_STYLE,
				formattedValue);
			formattedValue.setFormulaSyntax(
				context.getReport().getOptions().getFormulaSyntax());
		}

		if (bottom.length() > 0)
		{
			bottom = new StringBuffer().append(bottom)
				.append(result.defaultAttributeSuffix)
				.toString();
			FormulaAttribute formattedValue =
				result.createFormula(
					context,
					bottom,
					FormulaAttribute.ValueKind.LINE_STYLE,
					AttributeId.BOTTOM_LINE_STYLE,
					factory);
			result.replaceFormula(
				BOTTOM_LINE_STYLE,
				formattedValue);
			formattedValue.setFormulaSyntax(
				context.getReport().getOptions().getFormulaSyntax());
		}

		if (backColour.length() > 0)
		{
			backColour = new StringBuffer().append(backColour)
				.append(result.defaultAttributeSuffix)
				.toString();
			FormulaAttribute formattedValue =
				result.createFormula(
					context,
					backColour,
					FormulaAttribute.ValueKind.COLOUR,
					AttributeId.BACK_COLOUR,
					factory);
			result.replaceFormula(
				BACK_COLOUR,
				formattedValue);
			formattedValue.setFormulaSyntax(
				context.getReport().getOptions().getFormulaSyntax());
		}
		return result;
	}

	/**
	 * Removes the formulas of the four side styles and the back colour only; formulas on other
	 * keys stay.
	 */
	private void clearHighlightingFormulas()
	{
		this.replaceFormula(RIGHT_LINE_STYLE, (FormulaAttribute) null);
		this.replaceFormula(LEFT_LINE_STYLE, (FormulaAttribute) null);
		this.replaceFormula(BOTTOM_LINE_STYLE, (FormulaAttribute) null);
		this.replaceFormula(TOP_LINE_STYLE, (FormulaAttribute) null);
		this.replaceFormula(BACK_COLOUR, (FormulaAttribute) null);
	}

	/**
	 * Returns the formula token for the line style of the given border side, or null when
	 * the highlighting style leaves the side unchanged.
	 */
	private String styleToken(LineStyleValue style, BorderSide side)
	{
		// Codes 0 to 3 give the same answer for every side: 0 gives null, 1 NoLine, 2 SingleLine,
		// 3 DoubleLine. Codes 4 to 8 depend on the side: 4 and 5 put a single or double line on
		// the bottom only, 6 and 7 on the top only, and 8 gives single lines on left, right and
		// top with a double line at the bottom.
		switch (style.getCode())
		{
			case 0 :
			{
				return null;
			}
			case 1 :
			{
				return "NoLine";
			}
			case 2 :
			{
				return "SingleLine";
			}
			case 3 :
			{
				return "DoubleLine";
			}
			case 4 :
			{
				switch (side.getIndex())
				{
					case (BorderSide.LEFT_INDEX) :
					case (BorderSide.RIGHT_INDEX) :
					case (BorderSide.TOP_INDEX) :
					{
						return "NoLine";
					}
					case (BorderSide.BOTTOM_INDEX) :
					{
						return "SingleLine";
					}
				}
				// Reached only for a side index outside the four known ones, which ends in the
				// null return below.
				break;
			}
			case 5 :
			{
				switch (side.getIndex())
				{
					case (BorderSide.LEFT_INDEX) :
					case (BorderSide.RIGHT_INDEX) :
					case (BorderSide.TOP_INDEX) :
					{
						return "NoLine";
					}
					case (BorderSide.BOTTOM_INDEX) :
					{
						return "DoubleLine";
					}
				}
				break;
			}
			case 6 :
			{
				switch (side.getIndex())
				{
					case (BorderSide.LEFT_INDEX) :
					case (BorderSide.RIGHT_INDEX) :
					case (BorderSide.BOTTOM_INDEX) :
					{
						return "NoLine";
					}
					case (BorderSide.TOP_INDEX) :
					{
						return "SingleLine";
					}
				}
				break;
			}
			case 7 :
			{
				switch (side.getIndex())
				{
					case (BorderSide.LEFT_INDEX) :
					case (BorderSide.RIGHT_INDEX) :
					case (BorderSide.BOTTOM_INDEX) :
					{
						return "NoLine";
					}
					case (BorderSide.TOP_INDEX) :
					{
						return "DoubleLine";
					}
				}
				break;
			}
			case 8 :
			{
				switch (side.getIndex())
				{
					case (BorderSide.LEFT_INDEX) :
					case (BorderSide.RIGHT_INDEX) :
					case (BorderSide.TOP_INDEX) :
					{
						return "SingleLine";
					}
					case (BorderSide.BOTTOM_INDEX) :
					{
						return "DoubleLine";
					}
				}
				break;
			}
			// An unknown code trips the assertion; if execution continues, the method returns null
			// and the item adds no branch.
			default :
			{
				com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(
					false,
					"Unexpected HighlightingBorderStyle");
				break;
			}
		}
		return null;

	}

	/**
	 * A side of the border.
	 */
	private final static class BorderSide
	{
		/**
		 * Indexes used by the switch statements in styleToken and carried by the four shared
		 * instances.
		 */
		private final static int LEFT_INDEX = 0;

		private final static int RIGHT_INDEX = 1;

		private final static int TOP_INDEX = 2;

		private final static int BOTTOM_INDEX = 3;

		public final static BorderSide LEFT = new BorderSide(LEFT_INDEX);

		public final static BorderSide RIGHT = new BorderSide(RIGHT_INDEX);

		public final static BorderSide TOP = new BorderSide(TOP_INDEX);

		public final static BorderSide BOTTOM = new BorderSide(BOTTOM_INDEX);
		private final int index;

		private BorderSide(int index)
		{
			this.index = index;
		}

		/**
		 * Returns the shared instance for indexes 0 to 3; any other index trips the assertion and,
		 * if execution goes on, gets a new instance whose toString is "?".
		 */
		public static BorderSide fromIndex(int index)
		{
			switch (index)
			{
				case (LEFT_INDEX) :
					{
					return LEFT;
				}
				case (RIGHT_INDEX) :
					{
					return RIGHT;
				}
				case (TOP_INDEX) :
					{
					return TOP;
				}
				case (BOTTOM_INDEX) :
					{
					return BOTTOM;
				}
				default :
					{
					com.dranetor.reports.common.diagnostics.Assertions.check(false);
					return new BorderSide(index);
				}
			}
		}

		public int getIndex()
		{
			return this.index;
		}

		public String toString()
		{
			switch (this.index)
			{
				case (LEFT_INDEX) :
					{
					return "left";
				}
				case (RIGHT_INDEX) :
					{
					return "right";
				}
				case (TOP_INDEX) :
					{
					return "top";
				}
				case (BOTTOM_INDEX) :
					{
					return "bottom";
				}
				default :
					{
					return "?";
				}
			}
		}
	}
	/**
	 * Defines the border drawing type.
	 */
	public final static class LineAlignment
	{
		/**
		 * Codes stored under DRAWING_TYPE; computeInsets switches on them, and the default
		 * constructor stores OUTSIDE_CODE.
		 */
		public final static int OUTSIDE_CODE = 0;

		public final static int INSIDE_CODE = 1;

		public final static int LINE_CODE = 2;

		public final static LineAlignment OUTSIDE =
			new LineAlignment(OUTSIDE_CODE);

		public final static LineAlignment INSIDE =
			new LineAlignment(INSIDE_CODE);

		public final static LineAlignment LINE =
			new LineAlignment(LINE_CODE);
		private final int code;

		private LineAlignment(int code)
		{
			this.code = code;
		}

		/**
		 * Returns the shared instance for codes 0 to 2, which the reference comparison in equals
		 * relies on. Any other code trips the assertion and, if execution goes on, yields a new
		 * instance that matches no case in computeInsets.
		 */
		public static LineAlignment fromIndex(int index)
		{
			switch (index)
			{
				case (OUTSIDE_CODE) :
					{
					return OUTSIDE;
				}
				case (INSIDE_CODE) :
					{
					return INSIDE;
				}
				case (LINE_CODE) :
					{
					return LINE;
				}
				default :
					{
					com.dranetor.reports.common.diagnostics.Assertions.check(false);
					return new LineAlignment(index);
				}
			}
		}

		public int getCode()
		{
			return this.code;
		}

		public String toString()
		{
			switch (this.code)
			{
				case (OUTSIDE_CODE) :
					{
					return "outside";
				}
				case (INSIDE_CODE) :
					{
					return "inside";
				}
				case (LINE_CODE) :
					{
					return "line";
				}
				default :
					{
					return "?";
				}
			}
		}
	}
	/**
	 * Creates a copy of the given properties.
	 */
	AttributeBase copyAttributes(AttributeBase other)
	{
		// Delegates to the copy constructor, so the copy gets the style index and freshly derived
		// widths; other must be of this type or the cast throws ClassCastException.
		return new AdornmentProperties((AdornmentProperties) other);
	}
}
