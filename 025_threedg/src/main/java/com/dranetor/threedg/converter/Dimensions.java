/*
 * Holds a pair of integer extents, cx and cy.
 */
package com.dranetor.threedg.converter;

public class Dimensions
{

    int cx;
    int cy;
}
