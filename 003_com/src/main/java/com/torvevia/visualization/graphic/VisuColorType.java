/*
 * Defines a fixed set of four color kinds as shared instances, each holding an integer code that
 * indexes SVALUES for its text form. The constructor is private, so these four constants are the
 * only instances, and fromString and fromInt map a code, or a decimal string of one, back to the
 * matching constant.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

public final class VisuColorType {
  public static final int I_ARGB = 0;
  public static final int I_GRADIENT = 1;
  public static final int I_TEXTURE = 2;
  public static final int I_TRANSPARENCY = 3;

  /**
   * Ordered by code: entry i is the text that toString returns for code i.
   */
  private static final String[] SVALUES = {"ARGB", "GRADIENT", "TEXTURE" , "TRANSPARENCY"};

  public static final VisuColorType RGBA = new VisuColorType(I_ARGB);
  public static final VisuColorType GRADIENT = new VisuColorType(I_GRADIENT);
  public static final VisuColorType TEXTURE = new VisuColorType(I_TEXTURE);
  public static final VisuColorType TRANSPARENCY = new VisuColorType(I_TRANSPARENCY);

  private final int val_;

  private VisuColorType(final int value) {
    this.val_ = value;
  }

  public int value() {
      return this.val_;
  }

  public String toString() {
    return SVALUES[this.val_];
  }

  /**
   * Takes the decimal code, not the text name: "2" gives TEXTURE, while "TEXTURE" fails parsing
   * and raises VIZ_00118.
   */
  static VisuColorType fromString(final String str) {
    int type = 0;
    try {
      type = Integer.parseInt(str);
    } catch (NumberFormatException ex) {
      throw new VisualizationRuntimeException("VIZ_00118_ERR_INVALID_STRING_TO_IN", new Object[] { str });
    }
    return fromInt(type);
  }

  static VisuColorType fromInt(final int type) {
    VisuColorType colorType = null;
    switch (type) {
      case I_ARGB:
        colorType = RGBA;
        break;
      case I_GRADIENT:
        colorType = GRADIENT;
        break;
      case I_TEXTURE:
        colorType = TEXTURE;
        break;
      case I_TRANSPARENCY:
        colorType = TRANSPARENCY;
        break;
      default:
        throw new VisualizationRuntimeException("VIZ_00119_ERR_INVALID_TYPE_TO_INIT", new Object[] {new Integer(type)});
    }
    return colorType;
  }

}
