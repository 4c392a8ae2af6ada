package com.dranetor.threedg.converter;

/**
 * Holds one mutable boolean, so a flag can be passed and changed by reference.
 */
class FlagHolder
{

    boolean flag;
}
