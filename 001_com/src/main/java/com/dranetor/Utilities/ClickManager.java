package com.dranetor.Utilities;

import java.util.Enumeration;
import java.util.Vector;

public class ClickManager {
  private NodeContent selectedNode;  // most recently selected node
  private final Vector observers;    // objects watching clicks and toggles

  // Initialize and don't select anything at the beginning
  public ClickManager() {
    observers = new Vector();
    selectedNode = null;
  }

  // Get the last selected NodeContent
  public NodeContent getSelectedNodeContent() {
    return selectedNode;
  }

  // Node got selected: update status and notify observers
  public void clicked(NodeContent node) {
    // Clicking the already selected node skips the deselect/select pair but still notifies
    // observers; a null node throws here when it differs from the current one.
    if (selectedNode != node) {         // different from previous node
      if (selectedNode != null) {       // deselect old node
        selectedNode.setSelected(false);
      }
      selectedNode = node;              // save new node
      selectedNode.setSelected(true);   // select new node
    }
    // Notify everyone else interested in node selections
    Enumeration e = ((Vector)(observers.clone())).elements();
    while (e.hasMoreElements()) {
      ClickObserver obs = (ClickObserver)e.nextElement();
      try {
        obs.nodeSelected(node);
      } catch (ThreadDeath death) {
        throw death;
      } catch (Throwable t) {
        System.err.println("Problem notifying node click observers:");
        t.printStackTrace();
      }
    }
  }

  // Node got toggled: notify observers
  public void toggled(NodeContent node) {
    // Notify everyone else interested in node toggles
    Enumeration e = ((Vector)(observers.clone())).elements();
    while (e.hasMoreElements()) {
      ClickObserver obs = (ClickObserver)e.nextElement();
      try {
        obs.nodeToggled(node);
      } catch (ThreadDeath death) {
        throw death;
      } catch (Throwable t) {
        System.err.println("Problem notifying node toggled observers:");
        t.printStackTrace();
      }
    }
  }

  // Install an observer with add/remove observer methods
  public void addObserver(ClickObserver callback) {
    // Duplicates are not checked, so an observer added twice is notified twice and needs two
    // removals.
    observers.addElement(callback);
  }

  public void removeObserver(ClickObserver callback) {
    observers.removeElement(callback);
  }

}
