package com.dranetor.sdk.occa.report.definition;

/**
 * Represents a line drawn on a section.
 */
public interface ILineObject extends IDrawingObject
{

}
