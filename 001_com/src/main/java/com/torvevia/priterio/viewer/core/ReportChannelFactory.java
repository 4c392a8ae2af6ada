package com.torvevia.priterio.viewer.core;

/**
 * ReportChannelFactory is the Factory class Interface to be implemented by a new ReportChannel in order
 * for it to be instantiated by class name.
 */
public interface ReportChannelFactory
{
  /**
   * This method allows the creation of ReportChannel.	
   * @param reportClient	
   * <br> The ReportClient associated with the ReportChannel to be created.
   * @param spec	
   * <br> The the report specification of the ReportChannel to be created.
   * @param usePromptingOnRefresh	
   * <br> Whether prompting on refresh is to be used by default.
   * @see com.torvevia.priterio.viewer.core.ReportChannel#ReportChannel(ReportClient,String,String)
   * @see com.torvevia.priterio.viewer.core.ReportChannel.Specification
   * @see com.torvevia.priterio.viewer.core.ReportClient
   * @return ReportChannel
   * <br> The new ReportChannel.
   */
  public ReportChannel newReportChannel(
    ReportClient reportClient,
    ReportChannel.Specification spec,
    boolean usePromptingOnRefresh);
}
