/*
 * Couples an AWT Shape with the data contexts it covers. Both are stored as passed and returned as
 * the same objects, so later changes to the collection show through getDataContext.
 */
package com.dranetor.reports.common;

import java.awt.Shape;
import java.util.Collection;

public final class VisualizationRegion
{
    private final Shape shape;
    
    private final Collection<VisualizationContext> dataContexts;

   public VisualizationRegion(Shape shape, Collection<VisualizationContext> contexts)
   {
      this.shape = shape;
      this.dataContexts = contexts;
   }

    
    public Shape getShape() {
        return shape;
    }

    
    public Collection<VisualizationContext> getDataContext() {
        return dataContexts;
    }
}
