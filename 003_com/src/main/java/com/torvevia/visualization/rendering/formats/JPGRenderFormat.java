/*
 * Describes JPG output to the rendering engine: an image that needs no input parameters, resources
 * or plugin, and is neither text-based nor native. It has a chart map and supports in-memory,
 * streaming and asynchronous rendering.
 */
package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.RenderFormat;

/**
 * JPG输出格式
 */
public class JPGRenderFormat
  extends RenderFormat
{

  /**
   * Constructor。
   */
  public JPGRenderFormat()
  {
    // Do nothing.
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#getOutputType()
   */
  public int getOutputType()
  {
    // OutputType.JPG is a single bit, so OutputType.toRenderFormats returns this format whenever
    // that bit appears in a combined mask.
    return OutputType.JPG;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#needsInputParameters()
   */
  public boolean needsInputParameters()
  {
    return false;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#needsResources()
   */
  public boolean needsResources()
  {
    // Images need no resource files, whereas the Flash format returns true here.
    return false;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#needsPlugin()
   */
  public boolean needsPlugin()
  {
    return false;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#isTextBased()
   */
  public boolean isTextBased()
  {
    // For image, its value is always false.
    return false;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#isNative()
   */
  public boolean isNative()
  {
    return false;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#hasChartMap()
   */
  public boolean hasChartMap()
  {
    // A chart map is reported for images but not for the Flash format.
    return true;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#supportsInMemory()
   */
  public boolean supportsInMemory()
  {
    return true;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#supportsStreaming()
   */
  public boolean supportsStreaming()
  {
    return true;
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#supportsAsynchronousMode()
   */
  public boolean supportsAsynchronousMode()
  {
    return true;
  }
}
