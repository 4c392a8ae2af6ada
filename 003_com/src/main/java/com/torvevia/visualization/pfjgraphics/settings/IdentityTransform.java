/*
 * Converts setting values between plain Java objects on the PFJ side and Visu objects on the CVOM
 * side, leaving numbers and booleans unchanged. toCVOM picks a branch by the runtime class of the
 * value, and toPFJ by the numeric type code of the Visu object. Both send numbers through the
 * convert overloads, which call xform2CVOM or xform2PFJ, and booleans through logicalOp, so a
 * subclass changes values by overriding those hooks. Colors are rebuilt with the alpha inverted in
 * both directions.
 */
package com.torvevia.visualization.pfjgraphics.settings;

import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuColor;
import com.torvevia.visualization.graphic.VisuDouble;
import com.torvevia.visualization.graphic.VisuGradient;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.graphic.VisuRGBA;
import com.torvevia.visualization.graphic.VisuState;
import com.torvevia.visualization.graphic.VisuString;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * 默认变换：不改变数值，只在PFJ对象与CVOM对象之间进行类型转换。
 * 派生类可覆盖数值、布尔值及类型转换函数。
 */

public class IdentityTransform
        extends SettingsTransform {
    static Logger logger = Logger.getLogger("com.torvevia.visualization.pfjgraphics.settings.IdentityTransform");

    /*数字变换函数*/
    double xform2CVOM(double n)/*can be overridden*/ {
        return n;
    }

    double xform2PFJ(double n)/*can be overridden*/ {
        return n;
    }

    /*字符串/标识位变换函数*/
    String map2CVOM(int n) {
        // There is no state table here: the call is logged at error level and the number comes
        // back as its decimal text, e.g. 3 becomes "3".
        logger.error("map2CVOM called for IdentityTransform: " + n);
        return Integer.toString(n);
    }

    int map2PFJ(String sz) {
        logger.error("map2PFJ called for IdentityTransform: " + sz);
        // Integer.parseInt throws NumberFormatException when the state id is not decimal text.
        return Integer.parseInt(sz);
    }

    /*布尔值变换函数*/
    boolean logicalOp(boolean b)/*can be overridden*/ {
        return b;
    }

    /*数字/整数转换函数*/
    VisuObject convert(Double i) {
        return new VisuDouble(xform2CVOM(i.doubleValue()));
    }

    Object convert(VisuDouble vd) {
        return new Double(xform2PFJ(vd.doubleValue()));
    }

    VisuObject convert(Integer i) {
        // The int passes through the double hook and is cast back, so a subclass hook returning
        // 2.7 yields 2, truncated toward zero.
        return new VisuInteger((int) xform2CVOM(i.intValue()));
    }

    Object convert(VisuInteger vi) {
        return new Integer((int) xform2PFJ(vi.intValue()));
    }

    /**
     * 函数功能：PFJ转换为CVOM
     */
    @Override
    public VisuObject toCVOM(Object o, CVOMid.vType t) {
        if (o == null) {
            return null;
        } else if (o instanceof Integer) {
            // An Integer tagged as STATE becomes a state id through map2CVOM instead of a number.
            if (t == CVOMid.vType.STATE) {
                return new VisuState(map2CVOM(((Integer) o).intValue()));
            }
            return convert((Integer) o);
        } else if (o instanceof Boolean) {
            return (logicalOp(((Boolean) o).booleanValue())) ? VisuBool.TRUE :
                    VisuBool.FALSE;
        } else if (o instanceof Double) {
            return convert((Double) o);
        } else if (o instanceof Float) {
            // A Float is widened to Double and then takes the same path as a Double.
            return convert(Double.valueOf(((Float) o).doubleValue()));
        } else if (o instanceof String) {
            return new VisuString((String) o);
        } else if (o instanceof Color) {
            // AWT alpha 255, opaque, is stored as 255 - 255 = 0, and an AWT alpha of 0 is stored
            // as 255.
            Color c = (Color) o;
            // CVOM的alpha表示透明度，与AWT相反
            VisuColor vc = new VisuColor(c.getRed(), c.getGreen(), c.getBlue(),
                    255 - c.getAlpha());
            return vc;
        }
        // Any other class is logged and replaced by integer 0; a null value has already returned
        // null above.
        logger.error("toCVOM, Unknown Object: " + o.toString());
        return new VisuInteger(0);
    }

    /**
     * 函数功能：CVOM转换为PFJ
     */
    @Override
    public Object toPFJ(VisuObject viso) {
        if (viso == null) {
            return null;
        }

        // Dispatches on the numeric code of the Visu type; codes without a case reach the default
        // branch.
        switch (viso.getType().value()) {
            case 0: // 布尔
                return logicalOp(((VisuBool) viso).booleanValue());
            case 1: // 整数
                return convert((VisuInteger) viso);
            case 2: // 浮点数
                return convert((VisuDouble) viso);
            case 3: // 字符串
                return ((VisuString) viso).getXmlValue();
            case 5: // 颜色
                // Color types 0 and 3 carry a single RGBA value and type 1 a gradient. Any other
                // color type leaves the inner switch and ends in the logged black result below.
                switch (((VisuColor) viso).getColorType().value()) {
                    case 0:
                    case 3:
                        VisuRGBA vc = (VisuRGBA) ((VisuColor) viso).getValue();
                        // The alpha is inverted back: a stored 0 becomes AWT 255, opaque.
                        return new Color(vc.getRed(), vc.getGreen(),
                                vc.getBlue(),
                                255 - vc.getAlpha());
                    case 1: // 渐变：取各颜色的平均值
                        int r = 0;
                        int g = 0;
                        int b = 0;
                        int a = 0;
                        int n = 0;
                        VisuGradient grad = ((VisuGradient) ((VisuColor) viso).
                                getValue());
                        // Channels are summed and then divided with integer division, so red
                        // values 255 and 0 average to 127.
                        for (VisuRGBA c : grad.getColors()) {
                            r += c.getRed();
                            g += c.getGreen();
                            b += c.getBlue();
                            a += c.getAlpha();
                            ++n;
                        }
                        // Guards the division for an empty gradient, which then gives black with
                        // AWT alpha 255 - 0 = 255.
                        n = Math.max(1, n);
                        return new Color(r / n, g / n, b / n,
                                255 - a / n);
                }
                logger.error("toPFJ, Unsupported VisuColor: " + viso.toString());
                return new Color(0);
            case 6: // 状态
                return map2PFJ(((VisuState) viso).getId());
            case 9: // RGBA
                VisuRGBA vc = (VisuRGBA) viso;
                return new Color(vc.getRed(), vc.getGreen(), vc.getBlue(),
                        255 - vc.getAlpha());
            default:
                logger.error("toPFJ, Unknown VisuObject: " + viso.toString());
                return new Integer(10);
        }
    }
}
