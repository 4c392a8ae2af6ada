package com.dranetor.threedg.pfj.f.table;

/**
 * Computes values at X/Y positions.
 */
public interface ValueComputer {

    /**
     * Five numbered type constants, 1 to 5; nothing shown here reads them.
     */
    final static int TYPE_1 = 1;

    final static int TYPE_2 = 2;

    final static int TYPE_3 = 3;

    final static int TYPE_4 = 4;

    final static int TYPE_5 = 5;

    /**
     * Interpolate a value at an X/Y position
     * @param nX X value you are after
     * @param nY Y value you are after
     * @return interpolated value
     * @throws Exception unable to compute value
     */
    double interpolate(int nX, int nY) throws Exception;

    /**
     * Estimate a value for an X/Y position
     * @param nX X value you are after
     * @param nY Y value you are after
     * @return estimated value
     * @throws Exception unable to compute value
     */
    double extrapolate(int nX, int nY) throws Exception;
}
