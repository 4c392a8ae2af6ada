/*
 * Maps a PFJ transparency flag to a CVOM color and back; only the value true can be sent to CVOM,
 * where it becomes the transparent color.
 */
package com.torvevia.visualization.pfjgraphics.settings;

import com.torvevia.visualization.graphic.VisuColor;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.graphic.VisuRGBA;

/**
 * 在PFJ的透明标志与CVOM的颜色之间转换
 */

public class IsTransparentTransform
    extends SettingsTransform
{

 /**
     * 函数功能：将PFJ中的透明度转化为CVOM中的透明度
     */
    @Override
    public VisuObject toCVOM(Object IsTransparent, CVOMid.vType t)
    {
        // A non-Boolean argument throws ClassCastException here, and null throws
        // NullPointerException on the next line.
        Boolean bIsTransparent = (Boolean)IsTransparent;//转化为布尔变量
        if(bIsTransparent.booleanValue() == false)
        {
            throw new RuntimeException("Trying to set CVOM transparency to False");
        }
        return VisuColor.TRANSPARENT;
    }

    /**
     * 函数功能：将CVOM中透明度转化为PFJ中的透明度
     */
    @Override
    public Object toPFJ(VisuObject viso)
    {
        VisuColor vc = (VisuColor) viso;
        switch(vc.getColorType().value())
        {
        case 0:
        case 3:
            VisuRGBA rgb = (VisuRGBA) vc.getValue();
            // CVOM alpha counts transparency, so only a full 255 reads as transparent; 254 gives
            // FALSE.
            return (rgb.getAlpha() == 255)? Boolean.TRUE : Boolean.FALSE;//判断是否为透明
        // Color types other than 0 and 3, such as gradients, read as not transparent.
        default:
            return Boolean.FALSE;
        }
    }
}
