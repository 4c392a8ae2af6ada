package com.dranetor.threedg.converter;

/**
 * Holds one integer index field.
 */
public class IndexHolder
{

    int ixIdx;
}
