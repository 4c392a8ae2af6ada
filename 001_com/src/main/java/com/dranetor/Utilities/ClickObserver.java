package com.dranetor.Utilities;

/**
 * Told by ClickManager when a node is selected or toggled.
 */
public interface ClickObserver {

   void nodeSelected(NodeContent node);

   void nodeToggled(NodeContent node);
}
