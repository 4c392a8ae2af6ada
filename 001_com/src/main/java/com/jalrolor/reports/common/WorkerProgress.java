/*
 * Callbacks for advancing progress and reporting a message with a value.
 */
package com.jalrolor.reports.common;

public interface WorkerProgress {
   void step();

   void report(String message, Object value);
}
