/*
 * Describes GIF output to the rendering engine: an image that needs no input parameters, resources
 * or plugin, and is neither text-based nor native. It has a chart map and supports in-memory,
 * streaming and asynchronous rendering.
 */
package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.RenderFormat;

/**
 * GIF输出格式
 */
public class GIFRenderFormat
  extends RenderFormat
{

  /**
   * Constructor。
   */
  public GIFRenderFormat()
  {
    // Do nothing.
  }

  /**
   * @see com.torvevia.visualization.rendering.RenderFormat#getOutputType()
   */
  public int getOutputType()
  {
    // OutputType.GIF is a single bit, so OutputType.toRenderFormats selects this format whenever
    // that bit is set in a combined mask.
    return OutputType.GIF;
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
    // No resource files are needed, unlike the Flash format, which returns true.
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
    // The image formats report a chart map; the Flash format does not.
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
