package com.dranetor.Utilities;

/**
 * Told by a TabBar when a tab is selected or about to close.
 */
public interface TabObserver {

   void tabSelected(int tab);

   void tabClosing(int tab);
}
