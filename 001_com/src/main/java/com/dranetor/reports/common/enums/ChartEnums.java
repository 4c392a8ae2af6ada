/*
 * Defines typed wrappers for the integer codes used as chart settings, each a final nested class
 * holding one int code. Every nested class follows the same pattern: public int constants give the
 * raw codes, one shared instance per code is built when the class initializes, fromInt maps a code
 * to that shared instance, isValidValue tests whether a code belongs to the set, value returns the
 * code, and toString returns the member's name. A caller holding a raw int can test it with
 * isValidValue before calling fromInt. For an unlisted code, fromInt fails an assertion when
 * assertions are enabled, and otherwise returns a new instance that matches no constant. All
 * fields are final, so nothing here changes after class initialization.
 */
package com.dranetor.reports.common.enums;

/**
 * Serves only as a namespace for the nested code classes; it declares no fields or methods of its
 * own.
 */
public class ChartEnums {
	
	/**
	 * Codes run from 0 to 16 with no gaps, so every value in that range is a member and any value
	 * outside it is not.
	 */
	public static final class ViewingAngle
	{
		/**
		 * The wrapped code is this object's only state and it is final, so instances never change;
		 * equals and hashCode are not overridden, so two instances are equal only when they are
		 * the same object.
		 */
		private final int code;
		/**
		 * Because the constructor is private, code outside this class obtains instances only
		 * through the public constants or fromInt.
		 */
		private ViewingAngle(int c) { code = c; }

		/**
		 * These are compile-time constants, so they can serve as switch case labels below, and the
		 * compiler copies their values into any class that uses them; after changing a number
		 * here, recompile those callers as well. If two codes ended up equal, each switch would
		 * have a duplicate case label and would not compile.
		 */
		public static final int _customView = 0;
		public static final int _standardView = 1;
		public static final int _tallView = 2;
		public static final int _topView = 3;
		public static final int _distortedView = 4;
		public static final int _shortView = 5;
		public static final int _groupEyeView = 6;
		public static final int _groupEmphasisView = 7;
		public static final int _fewSeriesView = 8;
		public static final int _fewGroupsView = 9;
		public static final int _distortedStdView = 10;
		public static final int _thickGroupsView = 11;
		public static final int _shorterView = 12;
		public static final int _thickSeriesView = 13;
		public static final int _thickStdView = 14;
		public static final int _birdsEyeView = 15;
		/**
		 * Despite its name, this code is an ordinary member: fromInt returns maxView for 16 and
		 * isValidValue accepts 16, and no method in this class uses it as a bound.
		 */
		public static final int _maxView = 16;

		/**
		 * Each of these instances is created once, while the class initializes, and fromInt hands
		 * back these same objects, so callers can compare ViewingAngle values with == as long as
		 * they came from a listed code.
		 */
		public static final ViewingAngle customView = new ViewingAngle(_customView);
		public static final ViewingAngle standardView = new ViewingAngle(_standardView);
		public static final ViewingAngle tallView = new ViewingAngle(_tallView);
		public static final ViewingAngle topView = new ViewingAngle(_topView);
		public static final ViewingAngle distortedView = new ViewingAngle(_distortedView);
		public static final ViewingAngle shortView = new ViewingAngle(_shortView);
		public static final ViewingAngle groupEyeView = new ViewingAngle(_groupEyeView);
		public static final ViewingAngle groupEmphasisView = new ViewingAngle(_groupEmphasisView);
		public static final ViewingAngle fewSeriesView = new ViewingAngle(_fewSeriesView);
		public static final ViewingAngle fewGroupsView = new ViewingAngle(_fewGroupsView);
		public static final ViewingAngle distortedStdView = new ViewingAngle(_distortedStdView);
		public static final ViewingAngle thickGroupsView = new ViewingAngle(_thickGroupsView);
		public static final ViewingAngle shorterView = new ViewingAngle(_shorterView);
		public static final ViewingAngle thickSeriesView = new ViewingAngle(_thickSeriesView);
		public static final ViewingAngle thickStdView = new ViewingAngle(_thickStdView);
		public static final ViewingAngle birdsEyeView = new ViewingAngle(_birdsEyeView);
		public static final ViewingAngle maxView = new ViewingAngle(_maxView);

		/**
		 * Maps a raw code to its shared instance through a switch on the int constants; for
		 * example, fromInt(3) returns topView and fromInt(15) returns birdsEyeView. A code outside
		 * 0 to 16 falls to the default branch.
		 */
		public static ViewingAngle fromInt(int c)
		{
			switch (c)
			{
				case _customView: return customView;
				case _standardView: return standardView;
				case _tallView: return tallView;
				case _topView: return topView;
				case _distortedView: return distortedView;
				case _shortView: return shortView;
				case _groupEyeView: return groupEyeView;
				case _groupEmphasisView: return groupEmphasisView;
				case _fewSeriesView: return fewSeriesView;
				case _fewGroupsView: return fewGroupsView;
				case _distortedStdView: return distortedStdView;
				case _thickGroupsView: return thickGroupsView;
				case _shorterView: return shorterView;
				case _thickSeriesView: return thickSeriesView;
				case _thickStdView: return thickStdView;
				case _birdsEyeView: return birdsEyeView;
				case _maxView: return maxView;
				// With assertions enabled, assert false throws AssertionError here. With
				// assertions disabled, execution continues and returns a new, unshared instance
				// holding c; it is not == to any constant, and its toString reaches the default
				// branch below.
				default: assert false; return new ViewingAngle(c);
			}
		}

		/**
		 * Returns true exactly for the codes listed in fromInt, here 0 to 16, so -1 and 17 both
		 * give false. Keep this list in step with fromInt, or a code could pass this check and
		 * still hit the assertion there.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _customView:
				case _standardView:
				case _tallView:
				case _topView:
				case _distortedView:
				case _shortView:
				case _groupEyeView:
				case _groupEmphasisView:
				case _fewSeriesView:
				case _fewGroupsView:
				case _distortedStdView:
				case _thickGroupsView:
				case _shorterView:
				case _thickSeriesView:
				case _thickStdView:
				case _birdsEyeView:
				case _maxView:
				return true;
				default: return false;
			}
		}

		/**
		 * Returns the raw code, which reverses fromInt for listed codes: fromInt(x.value())
		 * returns x itself whenever x is one of the constants.
		 */
		public int value() { return code; }

		/**
		 * Returns the constant's field name, which is the int constant's name without its leading
		 * underscore; for example, code 6 gives "groupEyeView".
		 */
		public String toString()
		{
			switch (code)
			{
				case _customView: return "customView";
				case _standardView: return "standardView";
				case _tallView: return "tallView";
				case _topView: return "topView";
				case _distortedView: return "distortedView";
				case _shortView: return "shortView";
				case _groupEyeView: return "groupEyeView";
				case _groupEmphasisView: return "groupEmphasisView";
				case _fewSeriesView: return "fewSeriesView";
				case _fewGroupsView: return "fewGroupsView";
				case _distortedStdView: return "distortedStdView";
				case _thickGroupsView: return "thickGroupsView";
				case _shorterView: return "shorterView";
				case _thickSeriesView: return "thickSeriesView";
				case _thickStdView: return "thickStdView";
				case _birdsEyeView: return "birdsEyeView";
				case _maxView: return "maxView";
				// Only an instance from fromInt's default branch can reach this line, because the
				// private constructor is called with listed codes everywhere else; with assertions
				// disabled it yields an empty name.
				default: assert false; return "";
			}
		}
	}
	/**
	 * Codes run from 0 to 13 with no gaps, giving fourteen members; the same pattern of constants,
	 * shared instances and switches applies as in ViewingAngle.
	 */
	public static final class NumberFormat
	{
		/**
		 * Holds the wrapped format code; final, and compared only by identity, since equals is not
		 * overridden.
		 */
		private final int code;
		private NumberFormat(int c) { code = c; }

		public static final int _noDecimal = 0;
		public static final int _oneDecimal = 1;
		public static final int _twoDecimal = 2;
		public static final int _currencyNoDecimal = 3;
		public static final int _currencyTwoDecimal = 4;
		public static final int _percentNoDecimal = 5;
		public static final int _percentOneDecimal = 6;
		public static final int _percentTwoDecimal = 7;
		public static final int _customNumberFormat = 8;
		public static final int _thousandsNoDecimal = 9;
		public static final int _millionsNoDecimal = 10;
		public static final int _currencyThousands = 11;
		public static final int _currencyMillions = 12;
		/**
		 * This is the highest format code, so 14 and above, as well as any negative number, fall
		 * outside the set.
		 */
		public static final int _shortDate = 13;

		/**
		 * Built once at class initialization; fromInt returns these shared objects, so ==
		 * comparison works for codes 0 to 13.
		 */
		public static final NumberFormat noDecimal = new NumberFormat(_noDecimal);
		public static final NumberFormat oneDecimal = new NumberFormat(_oneDecimal);
		public static final NumberFormat twoDecimal = new NumberFormat(_twoDecimal);
		public static final NumberFormat currencyNoDecimal = new NumberFormat(_currencyNoDecimal);
		public static final NumberFormat currencyTwoDecimal = new NumberFormat(_currencyTwoDecimal);
		public static final NumberFormat percentNoDecimal = new NumberFormat(_percentNoDecimal);
		public static final NumberFormat percentOneDecimal = new NumberFormat(_percentOneDecimal);
		public static final NumberFormat percentTwoDecimal = new NumberFormat(_percentTwoDecimal);
		public static final NumberFormat customNumberFormat = new NumberFormat(_customNumberFormat);
		public static final NumberFormat thousandsNoDecimal = new NumberFormat(_thousandsNoDecimal);
		public static final NumberFormat millionsNoDecimal = new NumberFormat(_millionsNoDecimal);
		public static final NumberFormat currencyThousands = new NumberFormat(_currencyThousands);
		public static final NumberFormat currencyMillions = new NumberFormat(_currencyMillions);
		public static final NumberFormat shortDate = new NumberFormat(_shortDate);

		/**
		 * Looks up the shared instance for a code, for example fromInt(4) returns
		 * currencyTwoDecimal and fromInt(13) returns shortDate.
		 */
		public static NumberFormat fromInt(int c)
		{
			switch (c)
			{
				case _noDecimal: return noDecimal;
				case _oneDecimal: return oneDecimal;
				case _twoDecimal: return twoDecimal;
				case _currencyNoDecimal: return currencyNoDecimal;
				case _currencyTwoDecimal: return currencyTwoDecimal;
				case _percentNoDecimal: return percentNoDecimal;
				case _percentOneDecimal: return percentOneDecimal;
				case _percentTwoDecimal: return percentTwoDecimal;
				case _customNumberFormat: return customNumberFormat;
				case _thousandsNoDecimal: return thousandsNoDecimal;
				case _millionsNoDecimal: return millionsNoDecimal;
				case _currencyThousands: return currencyThousands;
				case _currencyMillions: return currencyMillions;
				case _shortDate: return shortDate;
				// Reached for any code other than 0 to 13: with assertions enabled this throws
				// AssertionError, and otherwise it returns an unshared instance that matches none
				// of the constants above.
				default: assert false; return new NumberFormat(c);
			}
		}

		/**
		 * Accepts exactly the fourteen codes handled by fromInt, so calling this first lets a
		 * caller avoid the assertion for a value such as 14.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _noDecimal:
				case _oneDecimal:
				case _twoDecimal:
				case _currencyNoDecimal:
				case _currencyTwoDecimal:
				case _percentNoDecimal:
				case _percentOneDecimal:
				case _percentTwoDecimal:
				case _customNumberFormat:
				case _thousandsNoDecimal:
				case _millionsNoDecimal:
				case _currencyThousands:
				case _currencyMillions:
				case _shortDate:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Maps the code back to the member name; for example, code 9 gives "thousandsNoDecimal".
		 */
		public String toString()
		{
			switch (code)
			{
				case _noDecimal: return "noDecimal";
				case _oneDecimal: return "oneDecimal";
				case _twoDecimal: return "twoDecimal";
				case _currencyNoDecimal: return "currencyNoDecimal";
				case _currencyTwoDecimal: return "currencyTwoDecimal";
				case _percentNoDecimal: return "percentNoDecimal";
				case _percentOneDecimal: return "percentOneDecimal";
				case _percentTwoDecimal: return "percentTwoDecimal";
				case _customNumberFormat: return "customNumberFormat";
				case _thousandsNoDecimal: return "thousandsNoDecimal";
				case _millionsNoDecimal: return "millionsNoDecimal";
				case _currencyThousands: return "currencyThousands";
				case _currencyMillions: return "currencyMillions";
				case _shortDate: return "shortDate";
				// Reachable only for an instance built by fromInt's default branch.
				default: assert false; return "";
			}
		}
	}
	/**
	 * Four layout codes, 0 to 3, follow the same pattern of constants, shared instances and
	 * switches.
	 */
	public static final class PieLegendLayout
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private PieLegendLayout(int c) { code = c; }

		public static final int _percentLayout = 0;
		public static final int _amountLayout = 1;
		public static final int _bothLayout = 2;
		public static final int _noneLayout = 3;

		public static final PieLegendLayout percentLayout = new PieLegendLayout(_percentLayout);
		public static final PieLegendLayout amountLayout = new PieLegendLayout(_amountLayout);
		public static final PieLegendLayout bothLayout = new PieLegendLayout(_bothLayout);
		public static final PieLegendLayout noneLayout = new PieLegendLayout(_noneLayout);

		/**
		 * For example, fromInt(2) returns bothLayout; any code other than 0 to 3 reaches the
		 * default branch.
		 */
		public static PieLegendLayout fromInt(int c)
		{
			switch (c)
			{
				case _percentLayout: return percentLayout;
				case _amountLayout: return amountLayout;
				case _bothLayout: return bothLayout;
				case _noneLayout: return noneLayout;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance whose toString falls to its own default branch.
				default: assert false; return new PieLegendLayout(c);
			}
		}

		/**
		 * Returns true only for 0 to 3, the same set fromInt handles.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _percentLayout:
				case _amountLayout:
				case _bothLayout:
				case _noneLayout:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name, so code 3 gives "noneLayout".
		 */
		public String toString()
		{
			switch (code)
			{
				case _percentLayout: return "percentLayout";
				case _amountLayout: return "amountLayout";
				case _bothLayout: return "bothLayout";
				case _noneLayout: return "noneLayout";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Four placement codes, 0 to 3; customPlacement is a regular member like the other three.
	 */
	public static final class LegendPosition
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private LegendPosition(int c) { code = c; }

		public static final int _placeRight = 0;
		public static final int _placeLeft = 1;
		public static final int _placeBottom = 2;
		public static final int _customPlacement = 3;

		public static final LegendPosition placeRight = new LegendPosition(_placeRight);
		public static final LegendPosition placeLeft = new LegendPosition(_placeLeft);
		public static final LegendPosition placeBottom = new LegendPosition(_placeBottom);
		public static final LegendPosition customPlacement = new LegendPosition(_customPlacement);

		/**
		 * For example, fromInt(2) returns placeBottom; values such as 4 or -1 reach the default
		 * branch.
		 */
		public static LegendPosition fromInt(int c)
		{
			switch (c)
			{
				case _placeRight: return placeRight;
				case _placeLeft: return placeLeft;
				case _placeBottom: return placeBottom;
				case _customPlacement: return customPlacement;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance not equal to any of the four constants.
				default: assert false; return new LegendPosition(c);
			}
		}

		/**
		 * Returns true only for the four codes fromInt accepts.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _placeRight:
				case _placeLeft:
				case _placeBottom:
				case _customPlacement:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; for example, code 0 gives "placeRight".
		 */
		public String toString()
		{
			switch (code)
			{
				case _placeRight: return "placeRight";
				case _placeLeft: return "placeLeft";
				case _placeBottom: return "placeBottom";
				case _customPlacement: return "customPlacement";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Only two codes exist here, 0 and 1, so every other int, such as 2, is rejected by
	 * isValidValue and reaches fromInt's default branch.
	 */
	public static final class Color
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private Color(int c) { code = c; }

		public static final int _color = 0;
		public static final int _blackAndWhite = 1;

		public static final Color color = new Color(_color);
		public static final Color blackAndWhite = new Color(_blackAndWhite);

		/**
		 * Returns color for 0 and blackAndWhite for 1.
		 */
		public static Color fromInt(int c)
		{
			switch (c)
			{
				case _color: return color;
				case _blackAndWhite: return blackAndWhite;
				// With assertions enabled this throws AssertionError; otherwise it returns an
				// unshared instance holding c.
				default: assert false; return new Color(c);
			}
		}

		/**
		 * True for 0 and 1 only.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _color:
				case _blackAndWhite:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns "color" or "blackAndWhite"; any other code can only come from fromInt's default
		 * branch.
		 */
		public String toString()
		{
			switch (code)
			{
				case _color: return "color";
				case _blackAndWhite: return "blackAndWhite";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Five codes, 0 to 4. Code 0 maps to the member none, so 0 is a valid member here rather than
	 * a missing value.
	 */
	public static final class DataPoint
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private DataPoint(int c) { code = c; }

		public static final int _none = 0;
		public static final int _showLabel = 1;
		public static final int _showValue = 2;
		public static final int _customLabel = 3;
		public static final int _showLabelAndValue = 4;

		public static final DataPoint none = new DataPoint(_none);
		public static final DataPoint showLabel = new DataPoint(_showLabel);
		public static final DataPoint showValue = new DataPoint(_showValue);
		public static final DataPoint customLabel = new DataPoint(_customLabel);
		public static final DataPoint showLabelAndValue = new DataPoint(_showLabelAndValue);

		/**
		 * For example, fromInt(4) returns showLabelAndValue, and fromInt(5) reaches the default
		 * branch.
		 */
		public static DataPoint fromInt(int c)
		{
			switch (c)
			{
				case _none: return none;
				case _showLabel: return showLabel;
				case _showValue: return showValue;
				case _customLabel: return customLabel;
				case _showLabelAndValue: return showLabelAndValue;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance matching no constant.
				default: assert false; return new DataPoint(c);
			}
		}

		/**
		 * Returns true for the five codes 0 to 4, the same set fromInt handles.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _none:
				case _showLabel:
				case _showValue:
				case _customLabel:
				case _showLabelAndValue:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 0 gives "none".
		 */
		public String toString()
		{
			switch (code)
			{
				case _none: return "none";
				case _showLabel: return "showLabel";
				case _showValue: return "showValue";
				case _customLabel: return "customLabel";
				case _showLabelAndValue: return "showLabelAndValue";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Two codes only, 0 and 1, in the same pattern as the other classes.
	 */
	public static final class DivisionMethod
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private DivisionMethod(int c) { code = c; }

		public static final int _automaticDivision = 0;
		public static final int _manualDivision = 1;

		public static final DivisionMethod automaticDivision = new DivisionMethod(_automaticDivision);
		public static final DivisionMethod manualDivision = new DivisionMethod(_manualDivision);

		/**
		 * Returns automaticDivision for 0 and manualDivision for 1.
		 */
		public static DivisionMethod fromInt(int c)
		{
			switch (c)
			{
				case _automaticDivision: return automaticDivision;
				case _manualDivision: return manualDivision;
				// With assertions enabled this throws AssertionError; otherwise it returns an
				// unshared instance for any other code.
				default: assert false; return new DivisionMethod(c);
			}
		}

		/**
		 * True only for 0 and 1.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _automaticDivision:
				case _manualDivision:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name for 0 or 1.
		 */
		public String toString()
		{
			switch (code)
			{
				case _automaticDivision: return "automaticDivision";
				case _manualDivision: return "manualDivision";
				default: assert false; return "";
			}
		}
	}

	/**
	 * Specifies where gridlines should appear in a chart.
	 */
	public static final class GridlineType
	{
		/**
		 * Final wrapped code; the four members use codes 0 to 3.
		 */
		private final int code;
		private GridlineType(int c) { code = c; }

		public static final int _noGridlines = 0;
		public static final int _minorGridlines = 1;
		public static final int _majorGridlines = 2;
		public static final int _majorAndMinorGridlines = 3;

		/**
		 * These are created once at class initialization and returned by fromInt, so == works for
		 * codes 0 to 3.
		 */
		public static final GridlineType noGridlines = new GridlineType(_noGridlines);
		public static final GridlineType minorGridlines = new GridlineType(_minorGridlines);
		public static final GridlineType majorGridlines = new GridlineType(_majorGridlines);
		public static final GridlineType majorAndMinorGridlines = new GridlineType(_majorAndMinorGridlines);

		/**
		 * For example, fromInt(3) returns majorAndMinorGridlines; any other code reaches the
		 * default branch.
		 */
		public static GridlineType fromInt(int c)
		{
			switch (c)
			{
				case _noGridlines: return noGridlines;
				case _minorGridlines: return minorGridlines;
				case _majorGridlines: return majorGridlines;
				case _majorAndMinorGridlines: return majorAndMinorGridlines;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance that matches no constant.
				default: assert false; return new GridlineType(c);
			}
		}

		/**
		 * True exactly for codes 0 to 3.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _noGridlines:
				case _minorGridlines:
				case _majorGridlines:
				case _majorAndMinorGridlines:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 1 gives "minorGridlines".
		 */
		public String toString()
		{
			switch (code)
			{
				case _noGridlines: return "noGridlines";
				case _minorGridlines: return "minorGridlines";
				case _majorGridlines: return "majorGridlines";
				case _majorAndMinorGridlines: return "majorAndMinorGridlines";
				default: assert false; return "";
			}
		}
	}

	/**
	 * Specifies the shape to use for series markers.
	 */
	public static final class MarkerShape
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private MarkerShape(int c) { code = c; }

		/**
		 * Unlike most classes here, these codes have gaps: the members are 0, 1, 4, 5, 8 and 9, so
		 * 2, 3, 6 and 7 are not members even though they lie inside the range. A range check such
		 * as 0 to 9 would wrongly accept them; use isValidValue.
		 */
		public static final int _noMarker = 0;
		public static final int _rectangleShape = 1;
		public static final int _circleShape = 4;
		public static final int _diamondShape = 5;
		public static final int _triangleShape = 8;
		public static final int _customMarkerShape = 9;

		public static final MarkerShape noMarker = new MarkerShape(_noMarker);
		public static final MarkerShape rectangleShape = new MarkerShape(_rectangleShape);
		public static final MarkerShape circleShape = new MarkerShape(_circleShape);
		public static final MarkerShape diamondShape = new MarkerShape(_diamondShape);
		public static final MarkerShape triangleShape = new MarkerShape(_triangleShape);
		public static final MarkerShape customMarkerShape = new MarkerShape(_customMarkerShape);

		/**
		 * For example, fromInt(4) returns circleShape and fromInt(8) returns triangleShape, while
		 * fromInt(2) falls through to the default branch.
		 */
		public static MarkerShape fromInt(int c)
		{
			switch (c)
			{
				case _noMarker: return noMarker;
				case _rectangleShape: return rectangleShape;
				case _circleShape: return circleShape;
				case _diamondShape: return diamondShape;
				case _triangleShape: return triangleShape;
				case _customMarkerShape: return customMarkerShape;
				// Reached by the gap codes 2, 3, 6 and 7 as well as anything above 9 or below 0;
				// with assertions enabled this throws AssertionError, and otherwise it returns an
				// unshared instance.
				default: assert false; return new MarkerShape(c);
			}
		}

		/**
		 * Lists the six member codes one by one, so it returns false for the gap values; for
		 * example, isValidValue(5) is true and isValidValue(6) is false.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _noMarker:
				case _rectangleShape:
				case _circleShape:
				case _diamondShape:
				case _triangleShape:
				case _customMarkerShape:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 9 gives "customMarkerShape".
		 */
		public String toString()
		{
			switch (code)
			{
				case _noMarker: return "noMarker";
				case _rectangleShape: return "rectangleShape";
				case _circleShape: return "circleShape";
				case _diamondShape: return "diamondShape";
				case _triangleShape: return "triangleShape";
				case _customMarkerShape: return "customMarkerShape";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Codes start at 250 and rise in steps of 250 up to 1250, so 0, which is a member in most
	 * other classes here, is rejected, and so is any value between steps, such as 300.
	 */
	public static final class ExactMarkerSize
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private ExactMarkerSize(int c) { code = c; }

		/**
		 * The same-named MarkerSize member has code m, and 250 + 250 × m gives this class's code:
		 * small 0 gives 250, medium 2 gives 750, large 4 gives 1250. Nothing in this file converts
		 * between the two classes.
		 */
		public static final int _exactSmallMarkers = 250;
		public static final int _exactMediumSmallMarkers = 500;
		public static final int _exactMediumMarkers = 750;
		public static final int _exactMediumLargeMarkers = 1000;
		public static final int _exactLargeMarkers = 1250;

		public static final ExactMarkerSize exactSmallMarkers = new ExactMarkerSize(_exactSmallMarkers);
		public static final ExactMarkerSize exactMediumSmallMarkers = new ExactMarkerSize(_exactMediumSmallMarkers);
		public static final ExactMarkerSize exactMediumMarkers = new ExactMarkerSize(_exactMediumMarkers);
		public static final ExactMarkerSize exactMediumLargeMarkers = new ExactMarkerSize(_exactMediumLargeMarkers);
		public static final ExactMarkerSize exactLargeMarkers = new ExactMarkerSize(_exactLargeMarkers);

		/**
		 * For example, fromInt(750) returns exactMediumMarkers, and fromInt(2) reaches the default
		 * branch, because small ordinal-style codes are not members here.
		 */
		public static ExactMarkerSize fromInt(int c)
		{
			switch (c)
			{
				case _exactSmallMarkers: return exactSmallMarkers;
				case _exactMediumSmallMarkers: return exactMediumSmallMarkers;
				case _exactMediumMarkers: return exactMediumMarkers;
				case _exactMediumLargeMarkers: return exactMediumLargeMarkers;
				case _exactLargeMarkers: return exactLargeMarkers;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance holding the unlisted size.
				default: assert false; return new ExactMarkerSize(c);
			}
		}

		/**
		 * True only for 250, 500, 750, 1000 and 1250.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _exactSmallMarkers:
				case _exactMediumSmallMarkers:
				case _exactMediumMarkers:
				case _exactMediumLargeMarkers:
				case _exactLargeMarkers:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 1000 gives "exactMediumLargeMarkers".
		 */
		public String toString()
		{
			switch (code)
			{
				case _exactSmallMarkers: return "exactSmallMarkers";
				case _exactMediumSmallMarkers: return "exactMediumSmallMarkers";
				case _exactMediumMarkers: return "exactMediumMarkers";
				case _exactMediumLargeMarkers: return "exactMediumLargeMarkers";
				case _exactLargeMarkers: return "exactLargeMarkers";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Five codes, 0 to 4, ordered from small to large markers; see ExactMarkerSize for the
	 * fixed-step codes with the same names.
	 */
	public static final class MarkerSize
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private MarkerSize(int c) { code = c; }

		public static final int _smallMarkers = 0;
		public static final int _mediumSmallMarkers = 1;
		public static final int _mediumMarkers = 2;
		public static final int _mediumLargeMarkers = 3;
		public static final int _largeMarkers = 4;

		public static final MarkerSize smallMarkers = new MarkerSize(_smallMarkers);
		public static final MarkerSize mediumSmallMarkers = new MarkerSize(_mediumSmallMarkers);
		public static final MarkerSize mediumMarkers = new MarkerSize(_mediumMarkers);
		public static final MarkerSize mediumLargeMarkers = new MarkerSize(_mediumLargeMarkers);
		public static final MarkerSize largeMarkers = new MarkerSize(_largeMarkers);

		/**
		 * For example, fromInt(0) returns smallMarkers and fromInt(4) returns largeMarkers;
		 * passing an ExactMarkerSize code such as 250 reaches the default branch.
		 */
		public static MarkerSize fromInt(int c)
		{
			switch (c)
			{
				case _smallMarkers: return smallMarkers;
				case _mediumSmallMarkers: return mediumSmallMarkers;
				case _mediumMarkers: return mediumMarkers;
				case _mediumLargeMarkers: return mediumLargeMarkers;
				case _largeMarkers: return largeMarkers;
				// With assertions enabled this throws AssertionError; otherwise it returns an
				// unshared instance.
				default: assert false; return new MarkerSize(c);
			}
		}

		/**
		 * True only for 0 to 4.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _smallMarkers:
				case _mediumSmallMarkers:
				case _mediumMarkers:
				case _mediumLargeMarkers:
				case _largeMarkers:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 3 gives "mediumLargeMarkers".
		 */
		public String toString()
		{
			switch (code)
			{
				case _smallMarkers: return "smallMarkers";
				case _mediumSmallMarkers: return "mediumSmallMarkers";
				case _mediumMarkers: return "mediumMarkers";
				case _mediumLargeMarkers: return "mediumLargeMarkers";
				case _largeMarkers: return "largeMarkers";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Three codes, 0 to 2.
	 */
	public static final class SliceDetachment
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private SliceDetachment(int c) { code = c; }

		public static final int _noDetachment = 0;
		public static final int _smallestSlice = 1;
		public static final int _largestSlice = 2;

		public static final SliceDetachment noDetachment = new SliceDetachment(_noDetachment);
		public static final SliceDetachment smallestSlice = new SliceDetachment(_smallestSlice);
		public static final SliceDetachment largestSlice = new SliceDetachment(_largestSlice);

		/**
		 * For example, fromInt(2) returns largestSlice; 3 and above reach the default branch.
		 */
		public static SliceDetachment fromInt(int c)
		{
			switch (c)
			{
				case _noDetachment: return noDetachment;
				case _smallestSlice: return smallestSlice;
				case _largestSlice: return largestSlice;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance holding c.
				default: assert false; return new SliceDetachment(c);
			}
		}

		/**
		 * True only for 0, 1 and 2.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _noDetachment:
				case _smallestSlice:
				case _largestSlice:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 0 gives "noDetachment".
		 */
		public String toString()
		{
			switch (code)
			{
				case _noDetachment: return "noDetachment";
				case _smallestSlice: return "smallestSlice";
				case _largestSlice: return "largestSlice";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Codes rise in steps of 16 from 0 to 64, and the lowest code belongs to maximumPieSize while
	 * the highest belongs to minimumPieSize.
	 */
	public static final class PieSize
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private PieSize(int c) { code = c; }

		/**
		 * Only multiples of 16 from 0 to 64 are members, so an in-between value such as 8 or 40 is
		 * rejected.
		 */
		public static final int _maximumPieSize = 0;
		public static final int _largePieSize = 16;
		public static final int _averagePieSize = 32;
		public static final int _smallPieSize = 48;
		public static final int _minimumPieSize = 64;

		public static final PieSize maximumPieSize = new PieSize(_maximumPieSize);
		public static final PieSize largePieSize = new PieSize(_largePieSize);
		public static final PieSize averagePieSize = new PieSize(_averagePieSize);
		public static final PieSize smallPieSize = new PieSize(_smallPieSize);
		public static final PieSize minimumPieSize = new PieSize(_minimumPieSize);

		/**
		 * For example, fromInt(32) returns averagePieSize, while fromInt(8) reaches the default
		 * branch.
		 */
		public static PieSize fromInt(int c)
		{
			switch (c)
			{
				case _maximumPieSize: return maximumPieSize;
				case _largePieSize: return largePieSize;
				case _averagePieSize: return averagePieSize;
				case _smallPieSize: return smallPieSize;
				case _minimumPieSize: return minimumPieSize;
				// With assertions enabled this throws AssertionError; otherwise it returns an
				// unshared instance whose toString falls to its own default branch.
				default: assert false; return new PieSize(c);
			}
		}

		/**
		 * True only for 0, 16, 32, 48 and 64.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _maximumPieSize:
				case _largePieSize:
				case _averagePieSize:
				case _smallPieSize:
				case _minimumPieSize:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 48 gives "smallPieSize".
		 */
		public String toString()
		{
			switch (code)
			{
				case _maximumPieSize: return "maximumPieSize";
				case _largePieSize: return "largePieSize";
				case _averagePieSize: return "averagePieSize";
				case _smallPieSize: return "smallPieSize";
				case _minimumPieSize: return "minimumPieSize";
				default: assert false; return "";
			}
		}
	}
	/**
	 * Specifies how large the bars in a chart should appear.
	 */
	public static final class BarSize
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private BarSize(int c) { code = c; }

		/**
		 * Codes run from 0 to 4 with minimumBarSize at 0, the opposite direction from PieSize,
		 * where code 0 is the maximum; do not compare size codes across the two classes.
		 */
		public static final int _minimumBarSize = 0;
		public static final int _smallBarSize = 1;
		public static final int _averageBarSize = 2;
		public static final int _largeBarSize = 3;
		public static final int _maximumBarSize = 4;

		public static final BarSize minimumBarSize = new BarSize(_minimumBarSize);
		public static final BarSize smallBarSize = new BarSize(_smallBarSize);
		public static final BarSize averageBarSize = new BarSize(_averageBarSize);
		public static final BarSize largeBarSize = new BarSize(_largeBarSize);
		public static final BarSize maximumBarSize = new BarSize(_maximumBarSize);

		/**
		 * For example, fromInt(0) returns minimumBarSize and fromInt(4) returns maximumBarSize.
		 */
		public static BarSize fromInt(int c)
		{
			switch (c)
			{
				case _minimumBarSize: return minimumBarSize;
				case _smallBarSize: return smallBarSize;
				case _averageBarSize: return averageBarSize;
				case _largeBarSize: return largeBarSize;
				case _maximumBarSize: return maximumBarSize;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance holding c.
				default: assert false; return new BarSize(c);
			}
		}

		/**
		 * True only for 0 to 4.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _minimumBarSize:
				case _smallBarSize:
				case _averageBarSize:
				case _largeBarSize:
				case _maximumBarSize:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 2 gives "averageBarSize".
		 */
		public String toString()
		{
			switch (code)
			{
				case _minimumBarSize: return "minimumBarSize";
				case _smallBarSize: return "smallBarSize";
				case _averageBarSize: return "averageBarSize";
				case _largeBarSize: return "largeBarSize";
				case _maximumBarSize: return "maximumBarSize";
				default: assert false; return "";
			}
		}
	}

	/**
	 * Holds a detailed chart subtype value.
	 */
	public static final class Subtype
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private Subtype(int c) { code = c; }

		/**
		 * Codes are grouped in decades, and dividing any code here by 10 with integer division
		 * gives the code of the Type member whose family it names: 0 to 5 give 0, bar; 31 gives 3,
		 * pie; 101 gives 10, stock; 1000 gives 100, unknownType. Nothing in this file computes
		 * that division, but a new subtype placed outside its family's decade would break the
		 * pattern.
		 */
		public static final int _sideBySideBar = 0;
		public static final int _stackedBar = 1;
		public static final int _percentBar = 2;
		public static final int _faked3DSideBySideBar = 3;
		public static final int _faked3DStackedBar = 4;
		public static final int _faked3DPercentBar = 5;
		public static final int _regularLine = 10;
		public static final int _stackedLine = 11;
		public static final int _percentageLine = 12;
		public static final int _lineWithMarkers = 13;
		public static final int _stackedLineWithMarkers = 14;
		public static final int _percentageLineWithMarkers = 15;
		public static final int _stackedArea = 20;
		public static final int _percentArea = 21;
		public static final int _faked3DStackedArea = 22;
		public static final int _faked3DPercentArea = 23;
		public static final int _regularPie = 30;
		public static final int _faked3DRegularPie = 31;
		public static final int _multiplePie = 32;
		public static final int _multipleProportionalPie = 33;
		public static final int _regularDoughnut = 40;
		public static final int _multipleDoughnut = 41;
		public static final int _multipleProportionalDoughnut = 42;
		public static final int _threeDRegular = 50;
		public static final int _threeDPyramid = 51;
		public static final int _threeDOctagon = 52;
		public static final int _threeDCutCorners = 53;
		public static final int _threeDSurfaceRegular = 60;
		public static final int _threeDSurfaceWithSides = 61;
		public static final int _threeDSurfaceHoneycomb = 62;
		public static final int _xyScatter = 70;
		public static final int _xyScatterDualAxis = 71;
		public static final int _xyScatterWithLabels = 72;
		public static final int _regularRadar = 80;
		public static final int _stackedRadar = 81;
		public static final int _regularBubble = 90;
		public static final int _highLow = 100;
		public static final int _highLowOpenClose = 101;
		public static final int _numericBar = 110;
		public static final int _numericLine = 111;
		public static final int _numericArea = 112;
		public static final int _dateBar = 113;
		public static final int _dateLine = 114;
		public static final int _dateArea = 115;
		public static final int _regularGauge = 120;
		public static final int _regularGantt = 130;
		public static final int _regularFunnel = 140;
		public static final int _regularHistogram = 150;
		/**
		 * This is a listed member, so isValidValue(1000) is true and fromInt(1000) returns
		 * unknownSubtype without reaching the assertion.
		 */
		public static final int _unknownSubtype = 1000;

		/**
		 * There are 49 shared instances, one per code above, created once at class initialization;
		 * fromInt returns these objects, so == works for listed codes.
		 */
		public static final Subtype sideBySideBar = new Subtype(_sideBySideBar);
		public static final Subtype stackedBar = new Subtype(_stackedBar);
		public static final Subtype percentBar = new Subtype(_percentBar);
		public static final Subtype faked3DSideBySideBar = new Subtype(_faked3DSideBySideBar);
		public static final Subtype faked3DStackedBar = new Subtype(_faked3DStackedBar);
		public static final Subtype faked3DPercentBar = new Subtype(_faked3DPercentBar);
		public static final Subtype regularLine = new Subtype(_regularLine);
		public static final Subtype stackedLine = new Subtype(_stackedLine);
		public static final Subtype percentageLine = new Subtype(_percentageLine);
		public static final Subtype lineWithMarkers = new Subtype(_lineWithMarkers);
		public static final Subtype stackedLineWithMarkers = new Subtype(_stackedLineWithMarkers);
		public static final Subtype percentageLineWithMarkers = new Subtype(_percentageLineWithMarkers);
		public static final Subtype stackedArea = new Subtype(_stackedArea);
		public static final Subtype percentArea = new Subtype(_percentArea);
		public static final Subtype faked3DStackedArea = new Subtype(_faked3DStackedArea);
		public static final Subtype faked3DPercentArea = new Subtype(_faked3DPercentArea);
		public static final Subtype regularPie = new Subtype(_regularPie);
		public static final Subtype faked3DRegularPie = new Subtype(_faked3DRegularPie);
		public static final Subtype multiplePie = new Subtype(_multiplePie);
		public static final Subtype multipleProportionalPie = new Subtype(_multipleProportionalPie);
		public static final Subtype regularDoughnut = new Subtype(_regularDoughnut);
		public static final Subtype multipleDoughnut = new Subtype(_multipleDoughnut);
		public static final Subtype multipleProportionalDoughnut = new Subtype(_multipleProportionalDoughnut);
		public static final Subtype threeDRegular = new Subtype(_threeDRegular);
		public static final Subtype threeDPyramid = new Subtype(_threeDPyramid);
		public static final Subtype threeDOctagon = new Subtype(_threeDOctagon);
		public static final Subtype threeDCutCorners = new Subtype(_threeDCutCorners);
		public static final Subtype threeDSurfaceRegular = new Subtype(_threeDSurfaceRegular);
		public static final Subtype threeDSurfaceWithSides = new Subtype(_threeDSurfaceWithSides);
		public static final Subtype threeDSurfaceHoneycomb = new Subtype(_threeDSurfaceHoneycomb);
		public static final Subtype xyScatter = new Subtype(_xyScatter);
		public static final Subtype xyScatterDualAxis = new Subtype(_xyScatterDualAxis);
		public static final Subtype xyScatterWithLabels = new Subtype(_xyScatterWithLabels);
		public static final Subtype regularRadar = new Subtype(_regularRadar);
		public static final Subtype stackedRadar = new Subtype(_stackedRadar);
		public static final Subtype regularBubble = new Subtype(_regularBubble);
		public static final Subtype highLow = new Subtype(_highLow);
		public static final Subtype highLowOpenClose = new Subtype(_highLowOpenClose);
		public static final Subtype numericBar = new Subtype(_numericBar);
		public static final Subtype numericLine = new Subtype(_numericLine);
		public static final Subtype numericArea = new Subtype(_numericArea);
		public static final Subtype dateBar = new Subtype(_dateBar);
		public static final Subtype dateLine = new Subtype(_dateLine);
		public static final Subtype dateArea = new Subtype(_dateArea);
		public static final Subtype regularGauge = new Subtype(_regularGauge);
		public static final Subtype regularGantt = new Subtype(_regularGantt);
		public static final Subtype regularFunnel = new Subtype(_regularFunnel);
		public static final Subtype regularHistogram = new Subtype(_regularHistogram);
		public static final Subtype unknownSubtype = new Subtype(_unknownSubtype);

		/**
		 * Switches over every subtype code; for example, fromInt(72) returns xyScatterWithLabels
		 * and fromInt(114) returns dateLine. Codes in the gaps between decades, such as 6 or 16,
		 * are not listed.
		 */
		public static Subtype fromInt(int c)
		{
			switch (c)
			{
				case _sideBySideBar: return sideBySideBar;
				case _stackedBar: return stackedBar;
				case _percentBar: return percentBar;
				case _faked3DSideBySideBar: return faked3DSideBySideBar;
				case _faked3DStackedBar: return faked3DStackedBar;
				case _faked3DPercentBar: return faked3DPercentBar;
				case _regularLine: return regularLine;
				case _stackedLine: return stackedLine;
				case _percentageLine: return percentageLine;
				case _lineWithMarkers: return lineWithMarkers;
				case _stackedLineWithMarkers: return stackedLineWithMarkers;
				case _percentageLineWithMarkers: return percentageLineWithMarkers;
				case _stackedArea: return stackedArea;
				case _percentArea: return percentArea;
				case _faked3DStackedArea: return faked3DStackedArea;
				case _faked3DPercentArea: return faked3DPercentArea;
				case _regularPie: return regularPie;
				case _faked3DRegularPie: return faked3DRegularPie;
				case _multiplePie: return multiplePie;
				case _multipleProportionalPie: return multipleProportionalPie;
				case _regularDoughnut: return regularDoughnut;
				case _multipleDoughnut: return multipleDoughnut;
				case _multipleProportionalDoughnut: return multipleProportionalDoughnut;
				case _threeDRegular: return threeDRegular;
				case _threeDPyramid: return threeDPyramid;
				case _threeDOctagon: return threeDOctagon;
				case _threeDCutCorners: return threeDCutCorners;
				case _threeDSurfaceRegular: return threeDSurfaceRegular;
				case _threeDSurfaceWithSides: return threeDSurfaceWithSides;
				case _threeDSurfaceHoneycomb: return threeDSurfaceHoneycomb;
				case _xyScatter: return xyScatter;
				case _xyScatterDualAxis: return xyScatterDualAxis;
				case _xyScatterWithLabels: return xyScatterWithLabels;
				case _regularRadar: return regularRadar;
				case _stackedRadar: return stackedRadar;
				case _regularBubble: return regularBubble;
				case _highLow: return highLow;
				case _highLowOpenClose: return highLowOpenClose;
				case _numericBar: return numericBar;
				case _numericLine: return numericLine;
				case _numericArea: return numericArea;
				case _dateBar: return dateBar;
				case _dateLine: return dateLine;
				case _dateArea: return dateArea;
				case _regularGauge: return regularGauge;
				case _regularGantt: return regularGantt;
				case _regularFunnel: return regularFunnel;
				case _regularHistogram: return regularHistogram;
				case _unknownSubtype: return unknownSubtype;
				// Reached for gap codes such as 6, 24 or 160; with assertions enabled this throws
				// AssertionError, and otherwise it returns an unshared instance that toString
				// cannot name.
				default: assert false; return new Subtype(c);
			}
		}

		/**
		 * Lists all 49 codes, including 1000, so it returns false for every gap value; the list
		 * must gain a case whenever fromInt does.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _sideBySideBar:
				case _stackedBar:
				case _percentBar:
				case _faked3DSideBySideBar:
				case _faked3DStackedBar:
				case _faked3DPercentBar:
				case _regularLine:
				case _stackedLine:
				case _percentageLine:
				case _lineWithMarkers:
				case _stackedLineWithMarkers:
				case _percentageLineWithMarkers:
				case _stackedArea:
				case _percentArea:
				case _faked3DStackedArea:
				case _faked3DPercentArea:
				case _regularPie:
				case _faked3DRegularPie:
				case _multiplePie:
				case _multipleProportionalPie:
				case _regularDoughnut:
				case _multipleDoughnut:
				case _multipleProportionalDoughnut:
				case _threeDRegular:
				case _threeDPyramid:
				case _threeDOctagon:
				case _threeDCutCorners:
				case _threeDSurfaceRegular:
				case _threeDSurfaceWithSides:
				case _threeDSurfaceHoneycomb:
				case _xyScatter:
				case _xyScatterDualAxis:
				case _xyScatterWithLabels:
				case _regularRadar:
				case _stackedRadar:
				case _regularBubble:
				case _highLow:
				case _highLowOpenClose:
				case _numericBar:
				case _numericLine:
				case _numericArea:
				case _dateBar:
				case _dateLine:
				case _dateArea:
				case _regularGauge:
				case _regularGantt:
				case _regularFunnel:
				case _regularHistogram:
				case _unknownSubtype:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 51 gives "threeDPyramid".
		 */
		public String toString()
		{
			switch (code)
			{
				case _sideBySideBar: return "sideBySideBar";
				case _stackedBar: return "stackedBar";
				case _percentBar: return "percentBar";
				case _faked3DSideBySideBar: return "faked3DSideBySideBar";
				case _faked3DStackedBar: return "faked3DStackedBar";
				case _faked3DPercentBar: return "faked3DPercentBar";
				case _regularLine: return "regularLine";
				case _stackedLine: return "stackedLine";
				case _percentageLine: return "percentageLine";
				case _lineWithMarkers: return "lineWithMarkers";
				case _stackedLineWithMarkers: return "stackedLineWithMarkers";
				case _percentageLineWithMarkers: return "percentageLineWithMarkers";
				case _stackedArea: return "stackedArea";
				case _percentArea: return "percentArea";
				case _faked3DStackedArea: return "faked3DStackedArea";
				case _faked3DPercentArea: return "faked3DPercentArea";
				case _regularPie: return "regularPie";
				case _faked3DRegularPie: return "faked3DRegularPie";
				case _multiplePie: return "multiplePie";
				case _multipleProportionalPie: return "multipleProportionalPie";
				case _regularDoughnut: return "regularDoughnut";
				case _multipleDoughnut: return "multipleDoughnut";
				case _multipleProportionalDoughnut: return "multipleProportionalDoughnut";
				case _threeDRegular: return "threeDRegular";
				case _threeDPyramid: return "threeDPyramid";
				case _threeDOctagon: return "threeDOctagon";
				case _threeDCutCorners: return "threeDCutCorners";
				case _threeDSurfaceRegular: return "threeDSurfaceRegular";
				case _threeDSurfaceWithSides: return "threeDSurfaceWithSides";
				case _threeDSurfaceHoneycomb: return "threeDSurfaceHoneycomb";
				case _xyScatter: return "xyScatter";
				case _xyScatterDualAxis: return "xyScatterDualAxis";
				case _xyScatterWithLabels: return "xyScatterWithLabels";
				case _regularRadar: return "regularRadar";
				case _stackedRadar: return "stackedRadar";
				case _regularBubble: return "regularBubble";
				case _highLow: return "highLow";
				case _highLowOpenClose: return "highLowOpenClose";
				case _numericBar: return "numericBar";
				case _numericLine: return "numericLine";
				case _numericArea: return "numericArea";
				case _dateBar: return "dateBar";
				case _dateLine: return "dateLine";
				case _dateArea: return "dateArea";
				case _regularGauge: return "regularGauge";
				case _regularGantt: return "regularGantt";
				case _regularFunnel: return "regularFunnel";
				case _regularHistogram: return "regularHistogram";
				case _unknownSubtype: return "unknownSubtype";
				default: assert false; return "";
			}
		}
	}
	public static final class Type
	{
		/**
		 * Final wrapped code; instances are compared by identity.
		 */
		private final int code;
		private Type(int c) { code = c; }

		/**
		 * Codes 0 to 16 have no gaps; beyond those, only 50 and 100 are members, so values such as
		 * 17 or 49 are rejected.
		 */
		public static final int _bar = 0;
		public static final int _line = 1;
		public static final int _area = 2;
		public static final int _pie = 3;
		public static final int _doughnut = 4;
		public static final int _threeDRiser = 5;
		public static final int _threeDSurface = 6;
		public static final int _scatter = 7;
		public static final int _radar = 8;
		public static final int _bubble = 9;
		public static final int _stock = 10;
		public static final int _numeric = 11;
		public static final int _gauge = 12;
		public static final int _gantt = 13;
		public static final int _funnel = 14;
		public static final int _histogram = 15;
		/**
		 * No Subtype code falls in this type's decade, 160 to 169, so no subtype divides down to
		 * 16.
		 */
		public static final int _waterfall = 16;
		/**
		 * No Subtype code divides down to 50, because subtypes 50 to 53 divide to 5, threeDRiser,
		 * and no subtype lies between 500 and 509.
		 */
		public static final int _userDefined = 50;
		/**
		 * Matches Subtype's unknownSubtype, since 1000 divided by 10 is 100; like that code, it is
		 * a listed member.
		 */
		public static final int _unknownType = 100;

		/**
		 * There are 19 shared instances, created once at class initialization; fromInt returns
		 * them, so == works for listed codes.
		 */
		public static final Type bar = new Type(_bar);
		public static final Type line = new Type(_line);
		public static final Type area = new Type(_area);
		public static final Type pie = new Type(_pie);
		public static final Type doughnut = new Type(_doughnut);
		public static final Type threeDRiser = new Type(_threeDRiser);
		public static final Type threeDSurface = new Type(_threeDSurface);
		public static final Type scatter = new Type(_scatter);
		public static final Type radar = new Type(_radar);
		public static final Type bubble = new Type(_bubble);
		public static final Type stock = new Type(_stock);
		public static final Type numeric = new Type(_numeric);
		public static final Type gauge = new Type(_gauge);
		public static final Type gantt = new Type(_gantt);
		public static final Type funnel = new Type(_funnel);
		public static final Type histogram = new Type(_histogram);
		public static final Type waterfall = new Type(_waterfall);
		public static final Type userDefined = new Type(_userDefined);
		public static final Type unknownType = new Type(_unknownType);

		/**
		 * For example, fromInt(10) returns stock and fromInt(50) returns userDefined, while
		 * fromInt(17) reaches the default branch.
		 */
		public static Type fromInt(int c)
		{
			switch (c)
			{
				case _bar: return bar;
				case _line: return line;
				case _area: return area;
				case _pie: return pie;
				case _doughnut: return doughnut;
				case _threeDRiser: return threeDRiser;
				case _threeDSurface: return threeDSurface;
				case _scatter: return scatter;
				case _radar: return radar;
				case _bubble: return bubble;
				case _stock: return stock;
				case _numeric: return numeric;
				case _gauge: return gauge;
				case _gantt: return gantt;
				case _funnel: return funnel;
				case _histogram: return histogram;
				case _waterfall: return waterfall;
				case _userDefined: return userDefined;
				case _unknownType: return unknownType;
				// With assertions enabled this throws AssertionError; otherwise it returns a new
				// instance that matches none of the 19 constants.
				default: assert false; return new Type(c);
			}
		}

		/**
		 * True for 0 to 16, 50 and 100, the same set fromInt handles.
		 */
		public static boolean isValidValue(int c)
		{
			switch (c)
			{
				case _bar:
				case _line:
				case _area:
				case _pie:
				case _doughnut:
				case _threeDRiser:
				case _threeDSurface:
				case _scatter:
				case _radar:
				case _bubble:
				case _stock:
				case _numeric:
				case _gauge:
				case _gantt:
				case _funnel:
				case _histogram:
				case _waterfall:
				case _userDefined:
				case _unknownType:
				return true;
				default: return false;
			}
		}

		public int value() { return code; }

		/**
		 * Returns the member name; code 16 gives "waterfall" and code 100 gives "unknownType".
		 */
		public String toString()
		{
			switch (code)
			{
				case _bar: return "bar";
				case _line: return "line";
				case _area: return "area";
				case _pie: return "pie";
				case _doughnut: return "doughnut";
				case _threeDRiser: return "threeDRiser";
				case _threeDSurface: return "threeDSurface";
				case _scatter: return "scatter";
				case _radar: return "radar";
				case _bubble: return "bubble";
				case _stock: return "stock";
				case _numeric: return "numeric";
				case _gauge: return "gauge";
				case _gantt: return "gantt";
				case _funnel: return "funnel";
				case _histogram: return "histogram";
				case _waterfall: return "waterfall";
				case _userDefined: return "userDefined";
				case _unknownType: return "unknownType";
				default: assert false; return "";
			}
		}
	}

}
