/*
 * A drawing object with no members of its own; all of its properties come from IDrawingObject.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface ILineObject extends IDrawingObject
{
}
