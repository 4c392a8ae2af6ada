package com.dranetor.threedg.converter;

/**
 * Holds a flag, three negated style switches, two Rect references and a hidden switch.
 */
class StyleFlags
{

    boolean flag;
    boolean nbold;
    boolean nitalic;
    boolean nunderline;
    Rect rect1;
    Rect rect2;
    boolean nhidden;
}
