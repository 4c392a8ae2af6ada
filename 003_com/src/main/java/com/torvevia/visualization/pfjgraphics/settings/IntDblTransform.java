/*
 * Swaps numeric kinds while converting: a PFJ Double becomes a CVOM integer, a PFJ Integer becomes
 * a CVOM double, and the reverse on the way back. All other value types keep the IdentityTransform
 * handling.
 */
package com.torvevia.visualization.pfjgraphics.settings;

import com.torvevia.visualization.graphic.VisuDouble;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuObject;

/**
 * 继承自IdentityTransform，在整数与浮点数之间互换：
 *      PFJ中的浮点数对应CVOM中的整数，PFJ中的整数对应CVOM中的浮点数。
 */

public class IntDblTransform
    extends IdentityTransform
{
    /**
     * 将PFJ浮点数转换为CVOM整数
     */
    @Override
    VisuObject convert(Double d)
    {
        // The cast truncates toward zero, so 3.9 is sent as 3 and -3.9 as -3.
        return new VisuInteger((int)xform2CVOM(d.doubleValue()));
    }
    /**
     * 将CVOM浮点数转换为PFJ整数
     * @param d 
     */
    @Override
    Object convert(VisuDouble d)
    {
        // The same truncation applies on the way back: a CVOM 2.5 becomes Integer 2.
        return new Integer((int)xform2PFJ(d.doubleValue()));
    }
    /**
     * 将PFJ整数转换为CVOM浮点数
     */
    @Override
    VisuObject convert(Integer i)
    {
        return new VisuDouble(xform2CVOM(i.intValue()));
    }
    /**
     * 将CVOM整数转换为PFJ浮点数
     */
    @Override
    Object convert(VisuInteger i)
    {
        return new Double(xform2PFJ(i.intValue()));
    }
}
