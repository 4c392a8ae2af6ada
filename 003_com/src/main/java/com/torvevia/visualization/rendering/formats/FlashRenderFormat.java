package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.RenderFormat;

/**
 *  描述：Flash输出格式。
 *        构造时指定OutputType，各函数返回该格式的基本特性。
 */
public class FlashRenderFormat extends RenderFormat
{
  private int outputType_;  /*渲染类型*/
  /**
   * 构造函数
   */
  public FlashRenderFormat(int thisOutputType)
  {
    // The value may combine several flags; OutputType registers this format with
    // FLASH|XML|HTML|JS.
    this.outputType_ = thisOutputType;
  }
  /**
   * 返回构造时指定的输出类型
   * @return int
   */
  public int getOutputType()
  {
    return this.outputType_;
  }

  /**
   * 是否需要输入参数
   * @return boolean
   */
  public boolean needsInputParameters()
  {
    return false;
  }

  /**
   * 是否需要资源
   * @return boolean
   */
  public boolean needsResources()
  {
    // Flash needs resources and a plugin, unlike the raster formats.
    return true;
  }

  /**
   * 是否需要组件
   * @return boolean
   */
  public boolean needsPlugin()
  {
    return true;
  }

  /**
   * 是否是文本资源
   * @return boolean
   */
  public boolean isTextBased()
  {
    return false;
  }

  /**
   * 是否为原生格式
   * @return boolean
   */
  public boolean isNative()
  {
    return false;
  }

  /**
   * 是否有图表地图
   * @return boolean
   */
  public boolean hasChartMap()
  {
    // No chart map for Flash output.
    return false;
  }

  /**
   * 是否支持内存模式
   * @return boolean
   */
  public boolean supportsInMemory()
  {
    return true;
  }

  /**
   * 是否支持流模式
   * @return boolean
   */
  public boolean supportsStreaming()
  {
    return true;
  }
    /**
     * 是否支持异步模式
     * @return boolean
     */
  public boolean supportsAsynchronousMode()
  {
    return true;
  }
}
