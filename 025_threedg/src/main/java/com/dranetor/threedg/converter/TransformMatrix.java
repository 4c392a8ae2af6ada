package com.dranetor.threedg.converter;

/**
 * Holds a 4 by 3 matrix of doubles, created by the constructor with every entry starting at zero.
 */
public class TransformMatrix
{
    public TransformMatrix()
    {
        hrData = new double[4][3];
    }

    double hrData[][];
}
