package com.dranetor.threedg.converter;

/**
 * Describes one shape: its type, number, id, position, size and a new-point flag.
 */
class ShapeRecord
{

    short shapeType;
    boolean newPoint;
    short number;
    int shapeId;
    int xPos;
    int yPos;
    int width;
    int height;
}
