package com.torvevia.priterio.viewer.core;

// The Stoppable interface is implemented by any object that can be stopped.
public interface Stoppable {
    String getStoppableName();
    void stop();
}
