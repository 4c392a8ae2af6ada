package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.rendering.RenderEngine;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.VisualizationRegion;
import com.dranetor.reports.reportdefinition.VisualizationObject;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for keeping persistent references to data, GI, and render engine.
 * It is used by the visualization part to render and get the regions.  By keeping these
 * references across calls, required state is kept.<BR><BR>
 *
 * To use this class:
 * <ul>
 *     <li> Create via the constructor.</li>
 *     <li> Call the render() method.  Pages/regions/etc. are tracked internally.</li>
 *     <li> If you need to force a re-render, then just get a new VisualizationRenderEngine.</li>
 * </ul>
 */
public class VisualizationRenderEngine
{
   private RenderEngine engine;              // native engine which actually renders the GI
   private VisualizationObject visualization;// visualization for rendering
   private DataAdapter dataAdapter;          // data adapter for the GI
   private GraphicInstance graphicInstance;  // parent of object hierarchy to render.
   private VisualizationCustomizer.IVisualizationCustomizer customizer; // object which customizes the render tree for the GI
                                             // based on engine-specific data (i.e. highlights, names)
   private int pageIndex;                    // the page which is being rendered, as expected by engine
   /**
    * null means engine.render() must be called before bytes can be returned.
    */
   private byte[] renderedBytes = null;      // rendered output
   private int variant;                      // render flags at last render
   private TwipSize size;                    // size at last render, used to detect chages that
                                             // might take a re-render
   private List<VisualizationRegion> regions; // regions for previous render

   /**
    * Constructor uses external data and GI
    **/
   public VisualizationRenderEngine(VisualizationObject viz, VisualizationCustomizer.IVisualizationCustomizer customizer, GraphicInstance gi, DataAdapter da)
   {
      this.visualization = viz;
      this.graphicInstance = gi;
      this.dataAdapter = da;
      this.customizer = customizer;
   }


   /**
    * Helper method to determine whether a render is necessary.
    *
    * Checks for engine existence, and whether size, flags or page have changed at all.
    **/
   private boolean needsRender(int pageIndex, TwipSize size, int flags )
   {
      // always create the engine if it doesn't exist.
      if (null == engine)
      {
         return true;
      }
      // if the variant changes, we need to re-render
      else if (variant != flags)
      {
         return true;
      }
      // if size changes at all, we need to re-render.
      // must use the .equals() method because two TwipSizes
      // that describe the same size may not be ==
      else if (!this.size.equals(size))
      {
         return true;
      }
      // if the page index of the engine has changed,
      // then we must force a re-render
      else if (this.pageIndex != pageIndex)
      {
         return true;
      }
      else
      {
         return false;
      }
   }


   /**
    * Helper method to place keep track of values for previous state
    *
    * When any of the paramters passed to render() has changed,
    * we need to ensure that regions and bitmap data are not
    * available until we call engine.render() again.
    */
   private void updateRender(int pageIndex, TwipSize size, int flags)
   {
      if (needsRender(pageIndex, size, flags))
      {
         // The new parameters are stored before building, so the next call compares against them.
         this.size = size;
         this.variant = flags;
         this.pageIndex = pageIndex;
         // re-render is necessary.  invalidate any
         // existing value for cached render
         this.renderedBytes = null;
         this.regions = null;
         // beforeRender() and afterRender() wrap engine creation. The customizer's subtitle and
         // highlights are in place while the engine is built, and the original subtitle is put
         // back afterwards. The callers' flags are the resolution the graphic is sampled at (300)
         // and their page index the engine's output type (8 GIF bytes, 1024 native drawing).
         this.customizer.beforeRender(graphicInstance);
         this.engine = CVOMFormatUtils.renderGraphic(visualization, graphicInstance,
               dataAdapter, this.size, this.variant, this.pageIndex, false);
         this.customizer.afterRender(graphicInstance);
      }
   }


   private boolean isReady()
   {
      // are we in a place where graphic instance is ready to go?

      // first, test existence of the data adapter
      if (null == dataAdapter)
      {
         return false;
      }

      // the data feeds of the graphic instance must be consistent
      if (!graphicInstance.checkFeedsConsistency())
      {
         return false;
      }
      return true;
   }


   /**
    * Render the GI.
    *
    * <ul>
    *   <li> The returned array contains PNG format image data.</li>
    *   <li> Returns null if the GI is not ready to be rendered.</li>
    * </ul>
    *
    * @returns byte array (PNG format) representing the GI rendered with it's current data.
    */
   public byte[] render(int pageIndex, TwipSize size, int flags)
   {
      if (!isReady())
      {
         return null;
      }
      // - calls to render should be lazy
      // - Get renderer again if there is a size, or color change, or if pageIndex is different.
      // - If, no re-render is necessary, then just return the previous value from
      // engine. This reduces the calls to engine.render().
      // - Forcing a re-render can easily be done by getting a new object.

      // only re-render if necessary
      updateRender(pageIndex, size, flags);

      // If not yet rendered or invalidated reasons, then render, otherwise
      // use cached value.
      if (null == renderedBytes)
      {
         // The same cached array is returned on each call until the render parameters change.
         renderedBytes = engine.render();
      }

      return renderedBytes;
   }

   /**
    * Render using native render2D method onto the given graphics.
    *
    * Does nothing if the GI is not ready to be rendered.
    */
   public void paint(Graphics2D g2, TwipSize size, int flags)
   {
      if (!isReady())
      {
         // no-op if not ready to go
         return;
      }

      // need to re-render
      updateRender( 1024, size, flags );

      engine.nativeRender(g2, false);
   }

   /**
    * Get the region corresponding to this VisualizationObject.
    *
    * This will cause render to be called if needed.
    * @returns List of VisualizationRegion objects.
    */
   public List<VisualizationRegion> getRegions(TwipSize size, int flags)
   {
      if (!isReady())
      {
         // if we do not have a data adapter
         // or it is not really going to work, then
         // rendering is sure to blow up.
         return new ArrayList<VisualizationRegion>();
      }


      // update with the fixed page index used for regions.
      updateRender(1024, size, flags );

      if (null == regions)
      {
         // Regions are built once per render state, since updateRender() nulls them whenever it
         // rebuilds.
         regions = CVOMFormatUtils.regionsOf(visualization, engine.getGraphicMap());
      }

      return regions;
   }
}
