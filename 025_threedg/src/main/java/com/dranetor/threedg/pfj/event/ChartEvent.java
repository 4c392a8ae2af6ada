/*
 * Describes one chart notification as a source object, an integer id and an untyped data payload.
 * ChartEventDispatcher builds a fresh instance for each fireEvent call and hands that same object
 * to every registered ChartEventListener, which can tell kinds apart by comparing getId with the
 * constants declared here. getName turns a known id into a fixed text label, and an id with no
 * case gives an empty string.
 */
package com.dranetor.threedg.pfj.event;

import java.util.EventObject;

public class ChartEvent
  extends EventObject
{
  /**
   * The id is never checked against the constants, so any int is stored; an unlisted value just
   * gets an empty name from getName.
   */
  protected int id;
  /**
   * Passed through untouched from the constructor; this class never reads it, and null is allowed.
   */
  protected Object data;
  public static final int CODE_BASE = 3958;
  public static final int CODE_ALT = 5917;
  /**
   * The named ids run one apart from CODE_BASE + 1 (3959) up to 3991. getName matches on the
   * literal numbers, so changing a value here without changing the matching case loses that id's
   * name.
   */
  public static final int SELECTION_CHANGED = 3959;
  public static final int APPLY_COLOR = 3960;
  public static final int PRESET_3D_CHANGED = 3961;
  public static final int GRAPHTYPE_CHANGED = 3962;
  public static final int CALC_PERFORMED = 3963;
  public static final int EDITOR_STATE_TOGGLE = 3964;
  public static final int MOUSE_PRESSED = 3965;
  public static final int MOUSE_DRAGGED = 3966;
  public static final int MOUSE_RELEASED = 3967;
  public static final int MOUSE_MOVED = 3968;
  public static final int KEY_PRESSED = 3969;
  public static final int KEY_RELEASED = 3970;
  public static final int KEY_TYPED = 3971;
  public static final int MOUSE_EXITED = 3972;
  public static final int MOUSE_ENTERED = 3973;
  public static final int MOUSE_CLICKED = 3974;
  public static final int NOT_ENOUGH_DATA = 3975;
  public static final int RESIZE_HANDLE_CHANGED = 3976;
  public static final int ACCESS_UPDATED = 3977;
  public static final int NEGATIVE_VALUE = 3978;
  public static final int ALL_DATA_ZERO = 3979;
  public static final int STOCK_HIGH_LT_LOW_VALUE = 3980;
  public static final int PARETO_ZERO_VALUE = 3981;
  public static final int O1LABELS_OVERLAP = 3982;
  public static final int PARETO_NEGATIVE_VALUE = 3983;
  public static final int STOCK_OUT_OF_RANGE = 3984;
  public static final int PARTIAL_GROUP = 3985;
  public static final int TOO_FEW_GROUPS_FOR_LINE = 3986;
  public static final int ALL_AXIS_DATA_ZERO = 3987;
  public static final int COLUMN_DATA_ALL_NULL = 3988;
  /**
   * These three ids have no case in getName, so their name is the empty string.
   */
  public static final int UNLABELED_3989 = 3989;
  public static final int UNLABELED_3990 = 3990;
  public static final int UNLABELED_3991 = 3991;
  
  /**
   * EventObject's constructor throws IllegalArgumentException for a null source, so every event
   * has one.
   */
  public ChartEvent(Object source, int id, Object data) {
    super(source);
    this.id = id;
    this.data = data;
  }
  
  public Object getSource()
  {
    return this.source;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public Object getData()
  {
    return this.data;
  }
  
  /**
   * For example, id 3984 (the value of STOCK_OUT_OF_RANGE) returns
   * "TDG_STOCK_OPEN_OR_CLOSE_OUT_OF_RANGE", so a label need not match its constant's name.
   * CODE_BASE, CODE_ALT and any unlisted id leave result empty.
   */
  public String getName()
  {
    String result = "";
    switch (this.id)
    {
    case 3959: 
      result = "TDG_SELECTION_CHANGED";
      break;
    case 3960: 
      result = "TDG_APPLY_COLOR";
      break;
    case 3961: 
      result = "TDG_3DPRESET_CHANGED";
      break;
    case 3962: 
      result = "TDG_GRAPHTYPE_CHANGED";
      break;
    case 3963: 
      result = "TDG_CALC_PERFORMED";
      break;
    case 3964: 
      result = "TDG_EDITOR_STATE_TOGGLE";
      break;
    case 3965: 
      result = "TDG_MOUSE_PRESSED";
      break;
    case 3966: 
      result = "TDG_MOUSE_DRAGGED";
      break;
    case 3967: 
      result = "TDG_MOUSE_RELEASED";
      break;
    case 3968: 
      result = "TDG_MOUSE_MOVED";
      break;
    case 3969: 
      result = "TDG_KEY_PRESSED";
      break;
    case 3970: 
      result = "TDG_KEY_RELEASED";
      break;
    case 3971: 
      result = "TDG_KEY_TYPED";
      break;
    case 3972: 
      result = "TDG_MOUSE_EXITED";
      break;
    case 3973: 
      result = "TDG_MOUSE_ENTERED";
      break;
    case 3974: 
      result = "TDG_MOUSE_CLICKED";
      break;
    case 3975: 
      result = "TDG_NOT_ENOUGH_DATA";
      break;
    case 3976: 
      result = "TDG_RESIZE_HANDLE_CHANGED";
      break;
    case 3977: 
      result = "TDG_ACCESS_UPDATED";
      break;
    case 3978: 
      result = "TDG_NEGATIVE_VALUE";
      break;
    case 3979: 
      result = "TDG_ALL_DATA_ZERO";
      break;
    case 3980: 
      result = "TDG_STOCK_HIGH_LT_LOW_VALUE";
      break;
    case 3981: 
      result = "TDG_PARETO_ZERO_VALUE";
      break;
    case 3982: 
      result = "TDG_O1LABELS_OVERLAP";
      break;
    case 3983: 
      result = "TDG_PARETO_NEGATIVE_VALUE";
      break;
    case 3984: 
      result = "TDG_STOCK_OPEN_OR_CLOSE_OUT_OF_RANGE";
      break;
    case 3985: 
      result = "TDG_PARTIAL_GROUP";
      break;
    case 3986: 
      result = "TDG_TOO_FEW_GROUPS_FOR_LINE";
      break;
    case 3987: 
      result = "TDG_ALL_AXIS_DATA_ZERO";
      break;
    case 3988: 
      result = "TDG_COLUMN_DATA_ALL_NULL";
    }
    
    
    return result;
  }
}
