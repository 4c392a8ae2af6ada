/*
 * An event like ChartEvent, except that it carries a name string chosen by whoever fires it,
 * instead of looking one up from its code. NamedEventDispatcher creates one per fireEvent call and
 * passes that instance to every NamedEventListener.
 */
package com.dranetor.threedg.pfj.event;

import java.util.EventObject;

public class NamedChartEvent
  extends EventObject
{
  /**
   * The code is not validated, so any int is stored, including values outside the constants below.
   */
  protected int code;
  protected String name;
  protected Object data;
  public static final int CODE_BASE = 3958;
  public static final int CODE_ALT = 5917;
  /**
   * These hold the same values as the matching ChartEvent constants, stopping at NEGATIVE_VALUE
   * (3978).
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
  
  /**
   * The source must be non-null, as EventObject requires; name and data may be null.
   */
  public NamedChartEvent(Object source, int code, String name, Object data)
  {
    super(source);
    this.code = code;
    this.name = name;
    this.data = data;
  }
  
  public Object getSource()
  {
    return this.source;
  }
  
  public int getCode()
  {
    return this.code;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public Object getData()
  {
    return this.data;
  }
}
