/*
 * Relays change notifications to one wrapped controller. The constructor picks that controller by
 * its runtime type and records it as a kind number. The adding, modifying, moving and removing
 * methods fire at once. The queue methods instead store added, modified, moved, removed and
 * alias-changed events in the events list. Calling execute later walks that list in insertion
 * order, and each stored event calls the matching private dispatch method of the enclosing proxy,
 * which builds the controller-specific event object and hands it to that controller's
 * dispatchEvent.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps one controller and either fires its change events at once or
 * collects them and fires them later through {@link #execute()}.
 */
class DelayedEventControllerProxy
{
  /**
   * The kind values 1 to 5 also appear as bare literals in the constructor and in every dispatch
   * switch, so changing one here means changing those literals too.
   */
  static final int KIND_DATABASE = 1;
  static final int KIND_REPORT_DEF = 2;
  static final int KIND_DATA_DEF = 3;
  static final int KIND_CUSTOM_FUNCTION = 4;
  static final int KIND_PRINT_OUTPUT = 5;

  private DatabaseController databaseController = null;
  private ReportDefController reportDefController = null;
  private DataDefController dataDefController = null;
  private CustomFunctionController customFunctionController = null;
  private PrintOutputController printOutputController = null;
  /**
   * Zero means the constructor got none of the five controller types; every dispatch switch then
   * falls to its default and fires nothing.
   */
  private int controllerKind = 0;

  final boolean enabled = false;

  /**
   * Events are held in the order they were queued and execute does not remove them, so calling
   * execute twice fires the same events twice.
   */
  protected List<DelayedEvent> events = new ArrayList<>(1);

  /**
   * One deferred notification. Each dispatch method converts id into that controller's own type
   * (ChangeType2, ObjectKind, ActionKind or ToggleMode), while arg and data are passed through as
   * given.
   */
  protected class DelayedEvent
  {
    ControllerEventType type;
    int id;
    int arg;
    Object data;

    public DelayedEvent(ControllerEventType type, int id, int arg, Object data) {
      this.type = type;
      this.id = id;
      this.arg = arg;
      this.data = data;
    }

    public void execute()
      throws ReportSDKException
    {
      // Only three type values are routed here, to the removed, added and modified dispatchers.
      // Moved and alias-changed events are handled by subclass overrides of execute instead, and
      // any other value trips the assertion when assertions are enabled and otherwise does
      // nothing.
      switch (this.type.value())
      {
      case 8: 
        DelayedEventControllerProxy.this.dispatchRemoved(this.id, this.arg, this.data);
        break;
      case 0: 
        DelayedEventControllerProxy.this.dispatchAdded(this.id, this.arg, this.data);
        break;
      case 3: 
        DelayedEventControllerProxy.this.dispatchModified(this.id, this.arg, this.data);
        break;
      default: 
        assert (false);
      }

    }
  }

  /**
   * Moves carry two positions, so they are kept in their own fields and the inherited arg is fixed
   * at -1.
   */
  protected class DelayedMovedEvent
    extends DelayedEventControllerProxy.DelayedEvent
  {
    int firstArg;
    int secondArg;

    public DelayedMovedEvent(int id, int firstArg, int secondArg, Object data)
    {
      super(ControllerEventType.MOVED, id, -1, data);
      this.firstArg = firstArg;
      this.secondArg = secondArg;
    }

    @Override
    public void execute()
      throws ReportSDKException
    {
      // Example: for a data definition proxy, queueMoved(id, 2, 5, data) stores firstArg 2 and
      // secondArg 5, and this call builds a DataDefControllerEvent with 2 and 5. For kinds other
      // than 2 and 3, dispatchMoved does nothing.
      DelayedEventControllerProxy.this.dispatchMoved(this.id, this.firstArg, this.secondArg, this.data);
    }
  }

  /**
   * Alias changes carry the old and new alias strings alongside the usual fields and are
   * dispatched only through the database controller.
   */
  protected class DelayedAliasChangedEvent
    extends DelayedEventControllerProxy.DelayedEvent
  {
    String oldAlias;
    String newAlias;

    public DelayedAliasChangedEvent(int id, int topic, Object data, String oldAlias, String newAlias)
    {
      // Because arg is fixed at -1, the DatabaseControllerEvent built in execute always gets -1 in
      // that position.
      super(ControllerEventType.ALIAS_CHANGED, id, -1, data);
      this.oldAlias = oldAlias;
      this.newAlias = newAlias;
    }

    @Override
    public void execute()
      throws ReportSDKException
    {
      // Goes straight to databaseController without checking the kind, so the proxy must wrap a
      // DatabaseController; for any other kind that field is null.
      DelayedEventControllerProxy.this.databaseController.dispatchEvent(this.type, new DatabaseControllerEvent(DelayedEventControllerProxy.this.databaseController, ChangeType2.fromCode(this.id), this.arg, this.data, this.oldAlias, this.newAlias));
    }
  }

  /**
   * The instanceof checks run in this order and the first match wins, so an object of more than
   * one controller type is treated as the earliest. A null or unknown object leaves every
   * controller field null and the kind at 0.
   */
  DelayedEventControllerProxy(Object controller)
  {
    if ((controller instanceof DatabaseController))
    {
      this.controllerKind = 1;
      this.databaseController = ((DatabaseController)controller);
    }
    else if ((controller instanceof ReportDefController))
    {
      this.controllerKind = 2;
      this.reportDefController = ((ReportDefController)controller);
    }
    else if ((controller instanceof DataDefController))
    {
      this.controllerKind = 3;
      this.dataDefController = ((DataDefController)controller);
    }
    else if ((controller instanceof CustomFunctionController))
    {
      this.controllerKind = 4;
      this.customFunctionController = ((CustomFunctionController)controller);
    }
    else if ((controller instanceof PrintOutputController))
    {
      this.controllerKind = 5;
      this.printOutputController = ((PrintOutputController)controller);
    }
  }

  /**
   * Deferred counterpart of the added notification; nothing reaches the controller until execute
   * runs.
   */
  void queueAdded(int id, int arg, Object data)
    throws ReportSDKException
  {
    this.events.add(new DelayedEvent(ControllerEventType.ADDED, id, arg, data));
  }

  private void dispatchAdded(int id, int arg, Object data)
    throws ReportSDKException
  {
    // Print output controllers (kind 5) get no added event, so for them, as for kind 0, this does
    // nothing.
    switch (this.controllerKind)
    {
    case 1: 
      this.databaseController.dispatchEvent(ControllerEventType.ADDED, new DatabaseControllerEvent(this.databaseController, ChangeType2.fromCode(id), arg, data, null, null));
      break;
    case 2: 
      this.reportDefController.dispatchEvent(ControllerEventType.ADDED, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), data));
      break;
    case 3: 
      // Data definition events get arg plus a fixed 0 in the second position, which moved events
      // fill with their real second value.
      this.dataDefController.dispatchEvent(ControllerEventType.ADDED, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), arg, 0, data));
      break;
    case 4: 
      this.customFunctionController.dispatchEvent(ControllerEventType.ADDED, new CustomFunctionEvent(this.customFunctionController, ToggleMode.fromValue(id), arg, data));
      break;
    default: 
      break;
    }

  }

  /**
   * Fires immediately rather than queueing, building the same per-kind events as dispatchAdded but
   * with the ADDING type.
   */
  void dispatchAdding(int id, int arg, Object data)
    throws ReportSDKException
  {
    switch (this.controllerKind)
    {
    case 1: 
      this.databaseController.dispatchEvent(ControllerEventType.ADDING, new DatabaseControllerEvent(this.databaseController, ChangeType2.fromCode(id), arg, data, null, null));
      break;
    case 2: 
      this.reportDefController.dispatchEvent(ControllerEventType.ADDING, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), data));
      break;
    case 3: 
      this.dataDefController.dispatchEvent(ControllerEventType.ADDING, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), arg, 0, data));
      break;
    case 4: 
      this.customFunctionController.dispatchEvent(ControllerEventType.ADDING, new CustomFunctionEvent(this.customFunctionController, ToggleMode.fromValue(id), arg, data));
      break;
    default: 
      break;
    }

  }

  /**
   * Deferred counterpart of dispatchModifying; the event type is resolved only when execute runs.
   */
  void queueModified(int id, int arg, Object data)
    throws ReportSDKException
  {
    this.events.add(new DelayedEvent(ControllerEventType.MODIFIED, id, arg, data));
  }

  private void dispatchModified(int id, int arg, Object data)
    throws ReportSDKException
  {
    switch (this.controllerKind)
    {
    case 1: 
      // Database id 5 is reported under the separate DATABASE_MODIFIED type, while every other id
      // uses MODIFIED. Either way the id still goes into the event through ChangeType2.fromCode.
      ControllerEventType eventType = id == 5 ? ControllerEventType.DATABASE_MODIFIED : ControllerEventType.MODIFIED;

      this.databaseController.dispatchEvent(eventType, new DatabaseControllerEvent(this.databaseController, ChangeType2.fromCode(id), arg, data, null, null));
      break;
    case 2: 
      this.reportDefController.dispatchEvent(ControllerEventType.MODIFIED, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), data));
      break;
    case 3: 
      this.dataDefController.dispatchEvent(ControllerEventType.MODIFIED, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), arg, 0, data));
      break;
    case 4: 
      this.customFunctionController.dispatchEvent(ControllerEventType.MODIFIED, new CustomFunctionEvent(this.customFunctionController, ToggleMode.fromValue(id), arg, data));
      break;
    case 5: 
      // The print output event ignores id, arg and data and carries the controller's print options
      // as read at dispatch time. A queued modification therefore reports the options as they are
      // when execute runs, not when it was queued.
      this.printOutputController.dispatchEvent(ControllerEventType.MODIFIED, new PrintOutputEvent(this.printOutputController, this.printOutputController.getPrintOptions()));
      break;
    default: 
      break;
    }

  }

  void dispatchModifying(int id, int arg, Object data)
    throws ReportSDKException
  {
    switch (this.controllerKind)
    {
    case 1: 
      // Same id 5 split as in dispatchModified, using the MODIFYING variants.
      ControllerEventType eventType = id == 5 ? ControllerEventType.DATABASE_MODIFYING : ControllerEventType.MODIFYING;

      this.databaseController.dispatchEvent(eventType, new DatabaseControllerEvent(this.databaseController, ChangeType2.fromCode(id), arg, data, null, null));
      break;
    case 2: 
      this.reportDefController.dispatchEvent(ControllerEventType.MODIFYING, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), data));
      break;
    case 3: 
      this.dataDefController.dispatchEvent(ControllerEventType.MODIFYING, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), arg, 0, data));
      break;
    case 4: 
      this.customFunctionController.dispatchEvent(ControllerEventType.MODIFYING, new CustomFunctionEvent(this.customFunctionController, ToggleMode.fromValue(id), arg, data));
      break;
    case 5: 
      this.printOutputController.dispatchEvent(ControllerEventType.MODIFYING, new PrintOutputEvent(this.printOutputController, this.printOutputController.getPrintOptions()));
      break;
    default: 
      break;
    }

  }

  /**
   * Stored as a DelayedMovedEvent because moved events need two positions, which the plain event
   * cannot hold.
   */
  void queueMoved(int id, int firstArg, int secondArg, Object data)
    throws ReportSDKException
  {
    this.events.add(new DelayedMovedEvent(id, firstArg, secondArg, data));
  }

  private void dispatchMoved(int id, int firstArg, int secondArg, Object data)
    throws ReportSDKException
  {
    switch (this.controllerKind)
    {
    case 2: 
      this.reportDefController.dispatchEvent(ControllerEventType.MOVED, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), firstArg, secondArg, data));
      break;
    case 3: 
      this.dataDefController.dispatchEvent(ControllerEventType.MOVED, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), firstArg, secondArg, data));
      break;
    default: 
      break;
    }

  }

  /**
   * Only report definition and data definition controllers receive moving events; the other kinds
   * fall to the default and nothing fires.
   */
  void dispatchMoving(int id, int firstArg, int secondArg, Object data)
    throws ReportSDKException
  {
    switch (this.controllerKind)
    {
    case 2: 
      this.reportDefController.dispatchEvent(ControllerEventType.MOVING, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), firstArg, secondArg, data));
      break;
    case 3: 
      this.dataDefController.dispatchEvent(ControllerEventType.MOVING, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), firstArg, secondArg, data));
      break;
    default: 
      break;
    }

  }

  /**
   * Deferred counterpart of dispatchRemoving; the event object is built only when execute runs.
   */
  void queueRemoved(int id, int arg, Object data)
    throws ReportSDKException
  {
    this.events.add(new DelayedEvent(ControllerEventType.REMOVED, id, arg, data));
  }

  private void dispatchRemoved(int id, int arg, Object data)
    throws ReportSDKException
  {
    switch (this.controllerKind)
    {
    case 1: 
      this.databaseController.dispatchEvent(ControllerEventType.REMOVED, new DatabaseControllerEvent(this.databaseController, ChangeType2.fromCode(id), arg, data, null, null));
      break;
    case 2: 
      // Unlike the other report definition events in this class, removal passes an extra false
      // argument to the ReportDefControllerEvent constructor.
      this.reportDefController.dispatchEvent(ControllerEventType.REMOVED, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), data, false));
      break;
    case 3: 
      this.dataDefController.dispatchEvent(ControllerEventType.REMOVED, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), arg, 0, data));
      break;
    case 4: 
      this.customFunctionController.dispatchEvent(ControllerEventType.REMOVED, new CustomFunctionEvent(this.customFunctionController, ToggleMode.fromValue(id), arg, data));
      break;
    default: 
      break;
    }

  }

  /**
   * Immediate counterpart of dispatchRemoved; its report definition event is built without that
   * extra false argument.
   */
  void dispatchRemoving(int id, int arg, Object data)
    throws ReportSDKException
  {
    switch (this.controllerKind)
    {
    case 1: 
      this.databaseController.dispatchEvent(ControllerEventType.REMOVING, new DatabaseControllerEvent(this.databaseController, ChangeType2.fromCode(id), arg, data, null, null));
      break;
    case 2: 
      this.reportDefController.dispatchEvent(ControllerEventType.REMOVING, new ReportDefControllerEvent(this.reportDefController, ObjectKind.fromValue(id), data));
      break;
    case 3: 
      this.dataDefController.dispatchEvent(ControllerEventType.REMOVING, new DataDefControllerEvent(this.dataDefController, ActionKind.fromValue(id), arg, 0, data));
      break;
    case 4: 
      this.customFunctionController.dispatchEvent(ControllerEventType.REMOVING, new CustomFunctionEvent(this.customFunctionController, ToggleMode.fromValue(id), arg, data));
      break;
    default: 
      break;
    }

  }

  void queueAliasChanged(int id, int topic, Object data, String oldAlias, String newAlias)
    throws ReportSDKException
  {
    // This check runs only when assertions are enabled, and the queued event always dispatches
    // through databaseController.
    assert (this.controllerKind == 1);
    this.events.add(new DelayedAliasChangedEvent(id, topic, data, oldAlias, newAlias));
  }

  void execute()
    throws ReportSDKException
  {
    // Events fire in the order they were queued. If one throws ReportSDKException, the loop stops
    // and later events are not fired, though all of them stay in the list.
    Iterator eventsIter = this.events.iterator();
    while (eventsIter.hasNext())
    {
      ((DelayedEvent)eventsIter.next()).execute();
    }
  }
}
