package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.RenderFormat;

/**
 * PNG输出格式
 */
public class PNGRenderFormat extends RenderFormat
{
  /**
   * Constructor
   */
  public PNGRenderFormat()
  {
    // Do nothing.
  }

  /**
   * Get the match output type.
   * @return the match output type.
   */
  public int getOutputType()
  {
    return OutputType.PNG;
  }

  /**
   * Whether need the input paramters data for rendering.
   * @return whether need the input paramters data for rendering.
   */
  public boolean needsInputParameters()
  {
    return false;
  }

  /**
   * Whether the current output type need the resources.
   * @return whether the current output type need the resources.
   */
  public boolean needsResources()
  {
    return false;
  }

  /**
   * Whether the current output type need the plugin.
   * @return whether the current output type need the plugin.
   */
  public boolean needsPlugin()
  {
    return false;
  }

  /**
   * Whether current output is text-based.
   * @return whether current output is text-based.
   */
  public boolean isTextBased()
  {
    return false;
  }

  /**
   * Whether current render format is native.
   * @return whether current render format is native.
   */
  public boolean isNative()
  {
    return false;
  }


  /**
   * Whether current render format supports chart map.
   * @return  whether current render format supports chart map.
   */
  public boolean hasChartMap()
  {
    return true;
  }

  /**
   * @return whether support in memory mode rendering.
   */
  public boolean supportsInMemory()
  {
    return true;
  }

  /**
   * @return whether support streaming rendering.
   */
  public boolean supportsStreaming()
  {
    return true;
  }

  /**
   * @Return whether support asynchronous rendering mode.
   */
  public boolean supportsAsynchronousMode()
  {
    return true;
  }
}
