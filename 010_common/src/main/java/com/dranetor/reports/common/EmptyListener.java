/*
 * Lifecycle whose start and stop do nothing, for callers that need one.
 */
package com.dranetor.reports.common;

public class EmptyListener implements Lifecycle{
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
