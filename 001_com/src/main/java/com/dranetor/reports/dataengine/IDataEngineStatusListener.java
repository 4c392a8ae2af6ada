package com.dranetor.reports.dataengine;

/**
 * Listener for data engine status events.
 *
 */
public interface IDataEngineStatusListener
{
  /**
   * Called to report processing progress.
   */
  void onProgressUpdate(int stopPage, int allPages, int step, boolean forced);


  /**
   * Notifies record processing has started.
   */
  void onRecordsStarted(int jobNumber, int startRecord);

  /**
   * Notifies record processing has finished.
   */
  void onRecordsFinished(int jobNumber, int endRecord);

  /**
   * Called to notify a new section is about to be started.
   */
  void onSectionStarted(int sectionCode, int offset);
}
