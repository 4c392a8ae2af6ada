package com.jalrolor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * Event that models a change to thr DataDefController.
 */
class DataDefEvent extends EventObject {
	
  /**
   * All fields are set only by the constructor, and the event exposes them through getters only.
   */
  private RequestKind action = null;
  private int row = 0;
  private Object value = null;
  private int column = 0;
  
	/**
	 * This is a constructor for the event
	 * @param objSource the object that fired this event
	 * @param controllerAction indicates the property of the action.
	 * @param Row the row of the event.
	 * @param Column the column of the event.
	 * @param Value the value carried by the event.
	 */
	public DataDefEvent(DataDefController objSource, RequestKind controllerAction, int Row, int Column, Object Value)
  {
    super(objSource);
    this.action = controllerAction;
    // Row and column are stored exactly as passed, with no range check.
    this.row = Row;
    this.column = Column;
    this.value = Value;
	}
	
	/**
	 * Gets the controller action.
	 */
	public RequestKind getAction() {
		return action;
	}
  /**
   * Gets the row triggering the event.
   */
  public int getRow() {
    return row;
  }
  
  
  
  public Object getValue() {
    return value;
  }
  
  public int getColumn() {
    return column;
  }
 
}
