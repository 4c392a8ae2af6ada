package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;

/**
 * Enumerates the report object properties.
 */
public final class ReportObjectProperty
{
   public final static int ID_LOCKING = 0;
   public final static int ID_1 = 1;
   public final static int ID_2 = 2;
   public final static int ID_3 = 3;
   public final static int ID_4 = 4;
   public final static int ID_5 = 5;
   public final static int ID_6 = 6;
   public final static int ID_7 = 7;
   public final static int ID_8 = 8;
   public final static int ID_9 = 9;
   public final static int ID_10 = 10;
   public final static int ID_11 = 11;
   public final static int ID_12 = 12;
   public final static int ID_13 = 13;
   public final static int ID_14 = 14;
   public final static int ID_15 = 15;
   public final static int ID_16 = 16;
   public final static int ID_17 = 17;
   public final static int ID_18 = 18;
   public final static int ID_19 = 19;
   public final static int ID_20 = 20;
   public final static int ID_21 = 21;
   public final static int ID_22 = 22;
   public final static int ID_23 = 23;
   public final static int ID_24 = 24;
   public final static int ID_25 = 25;
   public final static int ID_26 = 26;
   public final static int ID_27 = 27;
   public final static int ID_28 = 28;
   public final static int ID_29 = 29;
   public final static int ID_30 = 30;
   public final static int ID_31 = 31;
   public final static int ID_32 = 32;
   public final static int ID_33 = 33;
   public final static int ID_34 = 34;
   public final static int ID_35 = 35;
   public final static int ID_36 = 36;
   public final static int ID_37 = 37;
   public final static int ID_38 = 38;
   public final static int ID_39 = 39;
   public final static int ID_40 = 40;
   public final static int ID_LEFT_LINE_STYLE = 41;
   public final static int ID_RIGHT_LINE_STYLE = 42;
   public final static int ID_TOP_LINE_STYLE = 43;
   public final static int ID_BOTTOM_LINE_STYLE = 44;
   public final static int ID_TIGHT_HORIZONTAL = 45;
   public final static int ID_46 = 46;
   public final static int ID_DROP_SHADOW = 47;
   public final static int ID_FORE_COLOUR = 48;
   public final static int ID_BACK_COLOUR = 49;
   public final static int ID_LINE_WIDTH = 50;
   public final static int ID_FILL_STYLE = 51;
   public final static int ID_SUPPRESS = 52;
   public final static int ID_HOR_ALIGNMENT = 53;
   public final static int ID_54 = 54;
   public final static int ID_KEEP_OBJECT_TOGETHER = 55;
   public final static int ID_CLOSE_BORDER = 56;
   public final static int ID_EXPAND = 57;
   public final static int ID_TOOL_TIP = 58;
   public final static int ID_59 = 59;
   public final static int ID_60 = 60;
   public final static int ID_61 = 61;
   public final static int ID_62 = 62;
   public final static int ID_63 = 63;
   public final static int ID_64 = 64;
   public final static int ID_65 = 65;
   public final static int ID_66 = 66;
   public final static int ID_67 = 67;
   public final static int ID_68 = 68;
   public final static int ID_COLOUR = 69;
   public final static int ID_ON_DEMAND_NAME = 70;
   public final static int ID_71 = 71;
   public final static int ID_72 = 72;
   public final static int ID_73 = 73;
   public final static int ID_74 = 74;
   public final static int ID_75 = 75;
   public final static int ID_HYPERLINK_TEXT = 76;
   public final static int ID_77 = 77;
   public final static int ID_78 = 78;
   public final static int ID_79 = 79;
   public final static int ID_ROTATION = 80;
   public final static int ID_SIZE = 81;
   public final static int ID_STRIKE_OUT = 82;
   public final static int ID_UNDERLINE = 83;
   public final static int ID_STYLE = 84;
   public final static int ID_FONT_NAME = 85;
   public final static int ID_TAB_NAME = 86;
   public final static int ID_CSS_CLASS = 87;
   public final static int ID_88 = 88;
   public final static int ID_DISPLAY_STRING = 89;
   public final static int ID_90 = 90;
   public final static int ID_DELTA_X = 91;
   public final static int ID_DELTA_WIDTH = 92;
   public final static int ID_GRAPHIC_LOCATION = 93;

	public final static ReportObjectProperty Locking = new ReportObjectProperty(ID_LOCKING);
	public final static ReportObjectProperty Property1 = new ReportObjectProperty(ID_1);
	public final static ReportObjectProperty Property2 = new ReportObjectProperty(ID_2);
	public final static ReportObjectProperty Property3 = new ReportObjectProperty(ID_3);
	public final static ReportObjectProperty Property4 = new ReportObjectProperty(ID_4);
	public final static ReportObjectProperty Property5 = new ReportObjectProperty(ID_5);
	public final static ReportObjectProperty Property6 = new ReportObjectProperty(ID_6);
	public final static ReportObjectProperty Property7 = new ReportObjectProperty(ID_7);
	public final static ReportObjectProperty Property8 = new ReportObjectProperty(ID_8);
	public final static ReportObjectProperty Property9 = new ReportObjectProperty(ID_9);
	public final static ReportObjectProperty Property10 = new ReportObjectProperty(ID_10);
	public final static ReportObjectProperty Property11 = new ReportObjectProperty(ID_11);
	public final static ReportObjectProperty Property12 = new ReportObjectProperty(ID_12);
	public final static ReportObjectProperty Property13 = new ReportObjectProperty(ID_13);
	public final static ReportObjectProperty Property14 = new ReportObjectProperty(ID_14);
	public final static ReportObjectProperty Property15 = new ReportObjectProperty(ID_15);
	public final static ReportObjectProperty Property16 = new ReportObjectProperty(ID_16);
	public final static ReportObjectProperty Property17 = new ReportObjectProperty(ID_17);
	public final static ReportObjectProperty Property18 = new ReportObjectProperty(ID_18);
	public final static ReportObjectProperty Property19 = new ReportObjectProperty(ID_19);
	public final static ReportObjectProperty Property20 = new ReportObjectProperty(ID_20);
	public final static ReportObjectProperty Property21 = new ReportObjectProperty(ID_21);
	public final static ReportObjectProperty Property22 = new ReportObjectProperty(ID_22);
	public final static ReportObjectProperty Property23 = new ReportObjectProperty(ID_23);
	public final static ReportObjectProperty Property24 = new ReportObjectProperty(ID_24);
	public final static ReportObjectProperty Property25 = new ReportObjectProperty(ID_25);
	public final static ReportObjectProperty Property26 = new ReportObjectProperty(ID_26);
	public final static ReportObjectProperty Property27 = new ReportObjectProperty(ID_27);
	public final static ReportObjectProperty Property28 = new ReportObjectProperty(ID_28);
	public final static ReportObjectProperty Property29 = new ReportObjectProperty(ID_29);
	public final static ReportObjectProperty Property30 = new ReportObjectProperty(ID_30);
	public final static ReportObjectProperty Property31 = new ReportObjectProperty(ID_31);
	public final static ReportObjectProperty Property32 = new ReportObjectProperty(ID_32);
	public final static ReportObjectProperty Property33 = new ReportObjectProperty(ID_33);
	public final static ReportObjectProperty Property34 = new ReportObjectProperty(ID_34);
	public final static ReportObjectProperty Property35 = new ReportObjectProperty(ID_35);
	public final static ReportObjectProperty Property36 = new ReportObjectProperty(ID_36);
	public final static ReportObjectProperty Property37 = new ReportObjectProperty(ID_37);
	public final static ReportObjectProperty Property38 = new ReportObjectProperty(ID_38);
	public final static ReportObjectProperty Property39 = new ReportObjectProperty(ID_39);
	public final static ReportObjectProperty Property40 = new ReportObjectProperty(ID_40);
	public final static ReportObjectProperty LeftLineStyle = new ReportObjectProperty(ID_LEFT_LINE_STYLE);
	public final static ReportObjectProperty RightLineStyle = new ReportObjectProperty(ID_RIGHT_LINE_STYLE);
	public final static ReportObjectProperty TopLineStyle = new ReportObjectProperty(ID_TOP_LINE_STYLE);
	public final static ReportObjectProperty BottomLineStyle = new ReportObjectProperty(ID_BOTTOM_LINE_STYLE);
	public final static ReportObjectProperty TightHorizontal = new ReportObjectProperty(ID_TIGHT_HORIZONTAL);
	public final static ReportObjectProperty Property46 = new ReportObjectProperty(ID_46);
	public final static ReportObjectProperty DropShadow = new ReportObjectProperty(ID_DROP_SHADOW);
	public final static ReportObjectProperty ForeColour = new ReportObjectProperty(ID_FORE_COLOUR);
	public final static ReportObjectProperty BackColour = new ReportObjectProperty(ID_BACK_COLOUR);
	public final static ReportObjectProperty LineWidth = new ReportObjectProperty(ID_LINE_WIDTH);
	public final static ReportObjectProperty FillStyle = new ReportObjectProperty(ID_FILL_STYLE);
	public final static ReportObjectProperty Suppress = new ReportObjectProperty(ID_SUPPRESS);
	public final static ReportObjectProperty HorAlignment = new ReportObjectProperty(ID_HOR_ALIGNMENT);
	public final static ReportObjectProperty Property54 = new ReportObjectProperty(ID_54);
	public final static ReportObjectProperty KeepObjectTogether = new ReportObjectProperty(ID_KEEP_OBJECT_TOGETHER);
	public final static ReportObjectProperty CloseBorder = new ReportObjectProperty(ID_CLOSE_BORDER);
	public final static ReportObjectProperty Expand = new ReportObjectProperty(ID_EXPAND);
	public final static ReportObjectProperty ToolTip = new ReportObjectProperty(ID_TOOL_TIP);
	public final static ReportObjectProperty Property59 = new ReportObjectProperty(ID_59);
	public final static ReportObjectProperty Property60 = new ReportObjectProperty(ID_60);
	public final static ReportObjectProperty Property61 = new ReportObjectProperty(ID_61);
	public final static ReportObjectProperty Property62 = new ReportObjectProperty(ID_62);
	public final static ReportObjectProperty Property63 = new ReportObjectProperty(ID_63);
	public final static ReportObjectProperty Property64 = new ReportObjectProperty(ID_64);
	public final static ReportObjectProperty Property65 = new ReportObjectProperty(ID_65);
	public final static ReportObjectProperty Property66 = new ReportObjectProperty(ID_66);
	public final static ReportObjectProperty Property67 = new ReportObjectProperty(ID_67);
	public final static ReportObjectProperty Property68 = new ReportObjectProperty(ID_68);
	public final static ReportObjectProperty Colour = new ReportObjectProperty(ID_COLOUR);
	public final static ReportObjectProperty OnDemandName = new ReportObjectProperty(ID_ON_DEMAND_NAME);
	public final static ReportObjectProperty Property71 = new ReportObjectProperty(ID_71);
	public final static ReportObjectProperty Property72 = new ReportObjectProperty(ID_72);
	public final static ReportObjectProperty Property73 = new ReportObjectProperty(ID_73);
	public final static ReportObjectProperty Property74 = new ReportObjectProperty(ID_74);
	public final static ReportObjectProperty Property75 = new ReportObjectProperty(ID_75);
	public final static ReportObjectProperty HyperlinkText = new ReportObjectProperty(ID_HYPERLINK_TEXT);
	public final static ReportObjectProperty Property77 = new ReportObjectProperty(ID_77);
	public final static ReportObjectProperty Property78 = new ReportObjectProperty(ID_78);
	public final static ReportObjectProperty Property79 = new ReportObjectProperty(ID_79);
	public final static ReportObjectProperty Rotation = new ReportObjectProperty(ID_ROTATION);
	public final static ReportObjectProperty Size = new ReportObjectProperty(ID_SIZE);
	public final static ReportObjectProperty StrikeOut = new ReportObjectProperty(ID_STRIKE_OUT);
	public final static ReportObjectProperty Underline = new ReportObjectProperty(ID_UNDERLINE);
	public final static ReportObjectProperty Style = new ReportObjectProperty(ID_STYLE);
	public final static ReportObjectProperty FontName = new ReportObjectProperty(ID_FONT_NAME);
	public final static ReportObjectProperty TabName = new ReportObjectProperty(ID_TAB_NAME);
	public final static ReportObjectProperty CssClass = new ReportObjectProperty(ID_CSS_CLASS);
	public final static ReportObjectProperty Property88 = new ReportObjectProperty(ID_88);
	public final static ReportObjectProperty DisplayString = new ReportObjectProperty(ID_DISPLAY_STRING);
	public final static ReportObjectProperty Property90 = new ReportObjectProperty(ID_90);
	public final static ReportObjectProperty DeltaX = new ReportObjectProperty(ID_DELTA_X);
	public final static ReportObjectProperty DeltaWidth = new ReportObjectProperty(ID_DELTA_WIDTH);
	public final static ReportObjectProperty GraphicLocation = new ReportObjectProperty(ID_GRAPHIC_LOCATION);

   //Enum guts.
   private int value = 0;
   /**
    * Built lazily on the first call to fromName and never rebuilt; fromName is synchronized so
    * concurrent callers never see a partly filled map.
    */
   private static HashMap nameMap = null;
   /**
    * Private so that the named constants are the normal instances; fromInt creates a new instance
    * only for an unknown id.
    */
   private ReportObjectProperty(int i) {value = i;}
   /**
    * Maps an id back to its shared constant so that instances can be compared by identity.
    */
   public final static ReportObjectProperty fromInt(int i)
   {
	   ReportObjectProperty type = null;
	   switch (i)
	   {
		case  ReportObjectProperty.ID_LOCKING :
			type = ReportObjectProperty.Locking;
			break;
		case  ReportObjectProperty.ID_1 :
			type = ReportObjectProperty.Property1;
			break;
		case  ReportObjectProperty.ID_2 :
			type = ReportObjectProperty.Property2;
			break;
		case  ReportObjectProperty.ID_3 :
			type = ReportObjectProperty.Property3;
			break;
		case  ReportObjectProperty.ID_4 :
			type = ReportObjectProperty.Property4;
			break;
		case  ReportObjectProperty.ID_5 :
			type = ReportObjectProperty.Property5;
			break;
		case  ReportObjectProperty.ID_6 :
			type = ReportObjectProperty.Property6;
			break;
		case  ReportObjectProperty.ID_7 :
			type = ReportObjectProperty.Property7;
			break;
		case  ReportObjectProperty.ID_8 :
			type = ReportObjectProperty.Property8;
			break;
		case  ReportObjectProperty.ID_9 :
			type = ReportObjectProperty.Property9;
			break;
		case  ReportObjectProperty.ID_10 :
			type = ReportObjectProperty.Property10;
			break;
		case  ReportObjectProperty.ID_11 :
			type = ReportObjectProperty.Property11;
			break;
		case  ReportObjectProperty.ID_12 :
			type = ReportObjectProperty.Property12;
			break;
		case  ReportObjectProperty.ID_13 :
			type = ReportObjectProperty.Property13;
			break;
		case  ReportObjectProperty.ID_14 :
			type = ReportObjectProperty.Property14;
			break;
		case  ReportObjectProperty.ID_15 :
			type = ReportObjectProperty.Property15;
			break;
		case  ReportObjectProperty.ID_16 :
			type = ReportObjectProperty.Property16;
			break;
		case  ReportObjectProperty.ID_17 :
			type = ReportObjectProperty.Property17;
			break;
		case  ReportObjectProperty.ID_18 :
			type = ReportObjectProperty.Property18;
			break;
		case  ReportObjectProperty.ID_19 :
			type = ReportObjectProperty.Property19;
			break;
		case  ReportObjectProperty.ID_20 :
			type = ReportObjectProperty.Property20;
			break;
		case  ReportObjectProperty.ID_21 :
			type = ReportObjectProperty.Property21;
			break;
		case  ReportObjectProperty.ID_22 :
			type = ReportObjectProperty.Property22;
			break;
		case  ReportObjectProperty.ID_23 :
			type = ReportObjectProperty.Property23;
			break;
		case  ReportObjectProperty.ID_24 :
			type = ReportObjectProperty.Property24;
			break;
		case  ReportObjectProperty.ID_25 :
			type = ReportObjectProperty.Property25;
			break;
		case  ReportObjectProperty.ID_26 :
			type = ReportObjectProperty.Property26;
			break;
		case  ReportObjectProperty.ID_27 :
			type = ReportObjectProperty.Property27;
			break;
		case  ReportObjectProperty.ID_28 :
			type = ReportObjectProperty.Property28;
			break;
		case  ReportObjectProperty.ID_29 :
			type = ReportObjectProperty.Property29;
			break;
		case  ReportObjectProperty.ID_30 :
			type = ReportObjectProperty.Property30;
			break;
		case  ReportObjectProperty.ID_31 :
			type = ReportObjectProperty.Property31;
			break;
		case  ReportObjectProperty.ID_32 :
			type = ReportObjectProperty.Property32;
			break;
		case  ReportObjectProperty.ID_33 :
			type = ReportObjectProperty.Property33;
			break;
		case  ReportObjectProperty.ID_34 :
			type = ReportObjectProperty.Property34;
			break;
		case  ReportObjectProperty.ID_35 :
			type = ReportObjectProperty.Property35;
			break;
		case  ReportObjectProperty.ID_36 :
			type = ReportObjectProperty.Property36;
			break;
		case  ReportObjectProperty.ID_37 :
			type = ReportObjectProperty.Property37;
			break;
		case  ReportObjectProperty.ID_38 :
			type = ReportObjectProperty.Property38;
			break;
		case  ReportObjectProperty.ID_39 :
			type = ReportObjectProperty.Property39;
			break;
		case  ReportObjectProperty.ID_40 :
			type = ReportObjectProperty.Property40;
			break;
		case  ReportObjectProperty.ID_LEFT_LINE_STYLE :
			type = ReportObjectProperty.LeftLineStyle;
			break;
		case  ReportObjectProperty.ID_RIGHT_LINE_STYLE :
			type = ReportObjectProperty.RightLineStyle;
			break;
		case  ReportObjectProperty.ID_TOP_LINE_STYLE :
			type = ReportObjectProperty.TopLineStyle;
			break;
		case  ReportObjectProperty.ID_BOTTOM_LINE_STYLE :
			type = ReportObjectProperty.BottomLineStyle;
			break;
		case  ReportObjectProperty.ID_TIGHT_HORIZONTAL :
			type = ReportObjectProperty.TightHorizontal;
			break;
		case  ReportObjectProperty.ID_46 :
			type = ReportObjectProperty.Property46;
			break;
		case  ReportObjectProperty.ID_DROP_SHADOW :
			type = ReportObjectProperty.DropShadow;
			break;
		case  ReportObjectProperty.ID_FORE_COLOUR :
			type = ReportObjectProperty.ForeColour;
			break;
		case  ReportObjectProperty.ID_BACK_COLOUR :
			type = ReportObjectProperty.BackColour;
			break;
		case  ReportObjectProperty.ID_LINE_WIDTH :
			type = ReportObjectProperty.LineWidth;
			break;
		case  ReportObjectProperty.ID_FILL_STYLE :
			type = ReportObjectProperty.FillStyle;
			break;
		case  ReportObjectProperty.ID_SUPPRESS :
			type = ReportObjectProperty.Suppress;
			break;
		case  ReportObjectProperty.ID_HOR_ALIGNMENT :
			type = ReportObjectProperty.HorAlignment;
			break;
		case  ReportObjectProperty.ID_54 :
			type = ReportObjectProperty.Property54;
			break;
		case  ReportObjectProperty.ID_KEEP_OBJECT_TOGETHER :
			type = ReportObjectProperty.KeepObjectTogether;
			break;
		case  ReportObjectProperty.ID_CLOSE_BORDER :
			type = ReportObjectProperty.CloseBorder;
			break;
		case  ReportObjectProperty.ID_EXPAND :
			type = ReportObjectProperty.Expand;
			break;
		case  ReportObjectProperty.ID_TOOL_TIP :
			type = ReportObjectProperty.ToolTip;
			break;
		case  ReportObjectProperty.ID_59 :
			type = ReportObjectProperty.Property59;
			break;
		case  ReportObjectProperty.ID_60 :
			type = ReportObjectProperty.Property60;
			break;
		case  ReportObjectProperty.ID_61 :
			type = ReportObjectProperty.Property61;
			break;
		case  ReportObjectProperty.ID_62 :
			type = ReportObjectProperty.Property62;
			break;
		case  ReportObjectProperty.ID_63 :
			type = ReportObjectProperty.Property63;
			break;
		case  ReportObjectProperty.ID_64 :
			type = ReportObjectProperty.Property64;
			break;
		case  ReportObjectProperty.ID_65 :
			type = ReportObjectProperty.Property65;
			break;
		case  ReportObjectProperty.ID_66 :
			type = ReportObjectProperty.Property66;
			break;
		case  ReportObjectProperty.ID_67 :
			type = ReportObjectProperty.Property67;
			break;
		case  ReportObjectProperty.ID_68 :
			type = ReportObjectProperty.Property68;
			break;
		case  ReportObjectProperty.ID_COLOUR :
			type = ReportObjectProperty.Colour;
			break;
		case  ReportObjectProperty.ID_ON_DEMAND_NAME :
			type = ReportObjectProperty.OnDemandName;
			break;
		case  ReportObjectProperty.ID_71 :
			type = ReportObjectProperty.Property71;
			break;
		case  ReportObjectProperty.ID_72 :
			type = ReportObjectProperty.Property72;
			break;
		case  ReportObjectProperty.ID_73 :
			type = ReportObjectProperty.Property73;
			break;
		case  ReportObjectProperty.ID_74 :
			type = ReportObjectProperty.Property74;
			break;
		case  ReportObjectProperty.ID_75 :
			type = ReportObjectProperty.Property75;
			break;
		case  ReportObjectProperty.ID_HYPERLINK_TEXT :
			type = ReportObjectProperty.HyperlinkText;
			break;
		case  ReportObjectProperty.ID_77 :
			type = ReportObjectProperty.Property77;
			break;
		case  ReportObjectProperty.ID_78 :
			type = ReportObjectProperty.Property78;
			break;
		case  ReportObjectProperty.ID_79 :
			type = ReportObjectProperty.Property79;
			break;
		case  ReportObjectProperty.ID_ROTATION :
			type = ReportObjectProperty.Rotation;
			break;
		case  ReportObjectProperty.ID_SIZE :
			type = ReportObjectProperty.Size;
			break;
		case  ReportObjectProperty.ID_STRIKE_OUT :
			type = ReportObjectProperty.StrikeOut;
			break;
		case  ReportObjectProperty.ID_UNDERLINE :
			type = ReportObjectProperty.Underline;
			break;
		case  ReportObjectProperty.ID_STYLE :
			type = ReportObjectProperty.Style;
			break;
		case  ReportObjectProperty.ID_FONT_NAME :
			type = ReportObjectProperty.FontName;
			break;
		case  ReportObjectProperty.ID_TAB_NAME :
			type = ReportObjectProperty.TabName;
			break;
		case  ReportObjectProperty.ID_CSS_CLASS :
			type = ReportObjectProperty.CssClass;
			break;
		case  ReportObjectProperty.ID_88 :
			type = ReportObjectProperty.Property88;
			break;
		case  ReportObjectProperty.ID_DISPLAY_STRING :
			type = ReportObjectProperty.DisplayString;
			break;
		case  ReportObjectProperty.ID_90 :
			type = ReportObjectProperty.Property90;
			break;
		case  ReportObjectProperty.ID_DELTA_X :
			type = ReportObjectProperty.DeltaX;
			break;
		case  ReportObjectProperty.ID_DELTA_WIDTH :
			type = ReportObjectProperty.DeltaWidth;
			break;
		case  ReportObjectProperty.ID_GRAPHIC_LOCATION :
			type = ReportObjectProperty.GraphicLocation;
			break;
		// An unknown id fails the assertion and, if assertions do not stop execution, still yields
		// a fresh instance that is not identical to any constant.
		default :
			CrystalAssert.check(false);
			type = new ReportObjectProperty(i);
		}
		
       return type;
   }

   public int getValue()
   {
      return value;
   }

   
   /**
    * Looks up a property by its lower camel case name; several names may share one property.
    */
   public final static synchronized ReportObjectProperty fromName(String name)
   {
      ReportObjectProperty result;
      if (nameMap == null)
      {
         nameMap = new HashMap();
         nameMap.put("locking", Locking);
         // "readOnly", "repeatOnHorizontalPages" and "hyperlinkType" all resolve to Locking, so
         // none of them has its own id.
         nameMap.put("readOnly", Locking);
         nameMap.put("repeatOnHorizontalPages", Locking);
         nameMap.put("hyperlinkType", Locking);
         nameMap.put("suppress", Suppress);
         nameMap.put("keepObjectTogether", KeepObjectTogether);
         nameMap.put("closeBorder", CloseBorder);
         nameMap.put("expand", Expand);
         nameMap.put("horAlignment", HorAlignment);
         nameMap.put("rotation", Rotation);
         nameMap.put("hyperlinkText", HyperlinkText);
         nameMap.put("cssClass", CssClass);
         nameMap.put("displayString", DisplayString);
         nameMap.put("graphicLocation", GraphicLocation);
         nameMap.put("toolTip", ToolTip);
         nameMap.put("deltaX", DeltaX);
         nameMap.put("deltaWidth", DeltaWidth);

         nameMap.put("leftLineStyle", LeftLineStyle);
         nameMap.put("rightLineStyle", RightLineStyle);
         nameMap.put("topLineStyle", TopLineStyle);
         nameMap.put("bottomLineStyle", BottomLineStyle);

         nameMap.put("lineWidth", LineWidth);
         nameMap.put("fillStyle", FillStyle);
         nameMap.put("tightHorizontal", TightHorizontal);
         nameMap.put("dropShadow", DropShadow);
         nameMap.put("foreColour", ForeColour);
         nameMap.put("backColour", BackColour);
         nameMap.put("fontName", FontName);
         nameMap.put("size", Size);
         nameMap.put("style", Style);
         nameMap.put("underline", Underline);
         nameMap.put("strikeOut", StrikeOut);
         nameMap.put("colour", Colour);

         nameMap.put("onDemandName", OnDemandName);
         nameMap.put("tabName", TabName);
      }

      // Lookup is case sensitive; an unknown name fails the assertion and, if execution continues,
      // returns null.
      result = (ReportObjectProperty)nameMap.get(name);
      CrystalAssert.check(result != null, "property is not in map");
      return result;
   }

}
