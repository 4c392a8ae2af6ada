package com.dranetor.threedg.converter;

/**
 * An empty class with no fields or methods.
 */
class EmptyMarker
{
}
