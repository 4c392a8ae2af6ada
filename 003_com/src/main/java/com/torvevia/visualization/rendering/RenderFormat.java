package com.torvevia.visualization.rendering;

/**
 * An output format a graphic can be rendered to (an OutputType code) and what rendering to it
 * takes and offers: input parameters, resources, a plugin, text or binary output, a chart map,
 * in-memory, streamed or asynchronous rendering.
 */
public abstract class RenderFormat
{
  public abstract int getOutputType();

  public abstract boolean needsInputParameters();

  public abstract boolean needsResources();

  public abstract boolean needsPlugin();

  public abstract boolean isTextBased();

  public abstract boolean isNative();

  public abstract boolean hasChartMap();

  public abstract boolean supportsInMemory();

  public abstract boolean supportsStreaming();

  public abstract boolean supportsAsynchronousMode();
}
