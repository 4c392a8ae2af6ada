/*
 * Mutable record of counts, flags and short start/end coordinates. The constructor creates the
 * Lexer and the Rect, but shape stays null until something assigns it.
 */
package com.dranetor.threedg.converter;

class NewSerDepDataClass {

    int count;

    int depth;

    boolean visible;

    boolean enabled;

    boolean locked;

    boolean reversed;

    short startX;

    short startY;

    short endX;

    short endY;

    Lexer lexer;

    Rect bounds;

    ShapeRecord shape;

    NewSerDepDataClass() {
        this.lexer = new Lexer();
        this.bounds = new Rect();
    }
}
