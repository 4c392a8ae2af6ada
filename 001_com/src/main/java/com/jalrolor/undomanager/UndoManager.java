package com.jalrolor.undomanager;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Iterator;
import java.util.Vector;

/**
 * Менеджер undounit'а.  Отвечает за операции Undo/Redo.
 * Управляет undounit'ами, добавляя, удаляя. 
 * 
 */
public class UndoManager implements IUndoManager {

    /**
     * Текущее состояние Undo/Redo менеджера
     */
    private UndoState state = UndoState.IDLE;

    /**
     * Парент undounit, который открыт в данный момент
     */
    private IParentUndoUnit openUnit = null;

    /**
     * When false, most operations throw UnsupportedOperationException.
     */
    private boolean enabled = true;
    /**
     * Set while a unit is open; units added then are dropped and both stacks are cleared when that
     * unit closes.
     */
    private boolean cannotBeUndone = false;

    /**
     * Groups opened with beginUndoUnit, in opening order, so endUndoUnit closes the most recent
     * one.
     */
    private UndoUnits openUnits = new UndoUnits();

    /**
     * Список Undo добавляемые undounit'ы
     */
    private UndoUnits undoStack = new UndoUnits();

    /**
     * Список Redo добавляемые undounit'ы
     */
    private UndoUnits redoStack = new UndoUnits();

    /**
     * Слушатели Undo менеджера
     */
    private Vector listeners = new Vector();

    /**
     * When false, add drops units silently, even while disabled.
     */
    private boolean recording = true;

    /**
     * *Добавление undounit'а. В зависимости от состояния Undo менеджера выполняется 
     * добавление undounit'а соответствуещему списку.
     * 
     * @param unit -
     */
    public void add(final IUndoUnit unit) {
        if (this.recording) {
            recordUnit(unit);
        }
    }

    private void recordUnit(final IUndoUnit unit) {
        if (!this.enabled) {
            throw new UnsupportedOperationException();
        }

        // Units produced while replaying for rollback or commit false are never recorded.
        if (this.state == UndoState.PERFORMING) {
            return;
        }

        // While a group is open every unit goes into it, not onto a stack.
        if (this.openUnit != null) {
            if (!this.cannotBeUndone) {
                this.openUnit.addUnit(unit);
            }
        } else {
            switch (this.state.getValue()) {
                // A new user action invalidates everything that could be redone.
                case UndoState.NONE_CODE:
                    this.redoStack.clear();

                    this.undoStack.addUnit(unit);

                    fireUndoStackChanged();
                    break;

                // Units produced by undoing become redo steps.
                case UndoState.UNDO_CODE:
                    this.redoStack.addUnit(unit);
                    break;

                // Units produced by redoing become undo steps again, and the redo stack is kept.
                case UndoState.REDO_CODE:
                    this.undoStack.addUnit(unit);
                    break;

                case UndoState.PERFORM_CODE:
                    break;
            }
        }
    }

    /**
     * *Добавление слушателя менеджера Undo/Redo
     * 
     * @param listener -
     */
    public void addUndoManagerEventListener(final IUndoManagerEventListener listener) {
        this.listeners.add(listener);
    }

    /**
     * *Начало добавление группы undounit'ов. "Откладываем" все undounit'ы в отдельную группу.
     * 
     * @param description -
     */
    public void beginUndoUnit(final String description) {
        // The description is set before opening, so listeners told about the open already see it.
        IParentUndoUnit unit = new ParentUndoUnit();
        unit.setDescription(description);
        open(unit);
        // Tracked only for endUndoUnit; nested groups are also held open by the enclosing unit's
        // openChild chain.
        this.openUnits.addUnit(unit);
    }

    /**
     * *Закрываем группу undounit'ов. Если текущий undounit не задан, то закрываем undounit.
     *  Если undounit задан, то закрываем дочерний undounit.
     * 
     * @param unit - парент undounit 
     * @param commit - если true добавляем указанный парент undounit
     * @throws ReportSDKException 
     */
    public void close(final IParentUndoUnit unit, final boolean commit) throws ReportSDKException {
        if (unit == null) {
            throw new NullPointerException();
        }

        if (!this.enabled) {
            throw new UnsupportedOperationException();
        }

        // With no group open, closing only notifies listeners, with no rollback even for commit
        // false.
        if (this.openUnit == null) {
            fireCloseUndoUnit();
            return;
        } else if (this.openUnit != unit) {
            // The unit is nested, so the open unit finds and closes it in its chain.
            this.openUnit.closeChild(unit, commit);
        } else {
            IParentUndoUnit parent = this.openUnit;
            // Closing the outermost group ends every nested group too, so the whole tracking list
            // is dropped.
            this.openUnit = null;
            this.openUnits.clear();

            // A group marked as not undoable wipes all history; it is still recorded afterwards if
            // committed.
            if (this.cannotBeUndone) {
                this.undoStack.clear();
                this.redoStack.clear();
                fireUndoStackChanged();
            }

            if (commit) {
                recordUnit(parent);
            }
        }

        //  Not committed.
        if (!commit) {

            // change the state to perform.
            UndoState prevState = this.state;
            // PERFORMING keeps the rollback's own units from being recorded and stops open from
            // nesting.
            this.state = UndoState.PERFORMING;

            try {
                // perform the 'do' operation on the unit.
                unit.performDo(this);

                // the request succeeded.
                // when the previous state was idle, the redo stack is cleared.
                switch (prevState.getValue()) {
                    // Only a rollback outside undo or redo clears the redo stack.
                    case UndoState.NONE_CODE:
                        this.redoStack.clear();
                        break;

                    case UndoState.UNDO_CODE:
                        break;

                    case UndoState.REDO_CODE:
                        break;
                }
            } finally {
                // restore the previous state.
                this.state = prevState;
            }
        }

        // Listeners hear about every close, committed or not, after any rollback has finished.
        fireCloseUndoUnit();
    }

    /**
     * *Очистка undounit'а и всех вложенных undounit'ов
     * 
     * @param unit undounit
     */
    public void discardFrom(final IUndoUnit unit) {
        if (!this.enabled) {
            throw new UnsupportedOperationException();
        }

        // A null unit also drops the open group without closing it or notifying listeners.
        if ((this.openUnit != null) && (unit == null)) {
            this.openUnit = null;
        }

        if (unit != null) {
            // Removes from the undo stack first, so the redo stack is searched only if the unit
            // was not found there.
            if (!(this.undoStack.removeUnit(unit)) && !(this.redoStack.removeUnit(unit))) {
                throw new UnsupportedOperationException();
            }
        } else {
            this.undoStack.clear();
            this.redoStack.clear();
        }

        fireUndoStackChanged();
    }

    /**
     * *Устанавливаем доступность Undo менеджера, чистит undounit'ы из Undo и Redo списков
     * 
     * @param enable true - доступен false - отключен
     */
    public void enable(boolean enable) {
        // Turning the manager on or off always empties both stacks; setting the same value changes
        // nothing.
        if (this.enabled != enable) {
            this.undoStack.clear();
            this.redoStack.clear();

            this.enabled = enable;

            fireUndoStackChanged();
        }
    }

    /**
     * * Заврешние добавления parent'ского undounit'a.
     *
     * @param commit true - сохраняем parent undounit
     * @throws ReportSDKException
     * @see IUndoManager#close
     */
    public void endUndoUnit(final boolean commit) throws ReportSDKException {
        // Closes the most recently begun group; with none begun, pop returns null and close throws
        // NullPointerException.
        IParentUndoUnit unit = (IParentUndoUnit)this.openUnits.pop();
        close(unit, commit);
    }

    /**
     * *Получить последний элемент в redo списке
     * 
     * @return - последний элемент в redo списке
     * @throws UnsupportedOperationException
     */
    public IUndoUnit getLastRedoUnit() {
        // Throws while disabled instead of returning null.
        if (!this.enabled) {
            throw new UnsupportedOperationException();
        }

        if (this.redoStack.size() == 0) {
            return null;
        }

        return (IUndoUnit)this.redoStack.getLast();
    }

    /**
     * *Описание последнего undounit'а в redo стеке перехода будущего состояния
     * 
     * @return - возвращаем описание
     */
    public String getLastRedoDescription() {
        IUndoUnit last = getLastRedoUnit();
        if (last == null) {
            return null;
        } else {
            return last.getDescription();
        }
    }

    /**
     * * Получить последний элемент в undo списке
     * 
     * @return - последний элемент в undo списке
     */
    public IUndoUnit getLastUndoUnit() {
        if (!this.enabled) {
            throw new UnsupportedOperationException();
        }
        if (this.undoStack.size() == 0) {
            return null;
        }
        return (IUndoUnit)this.undoStack.getLast();
    }

    /**
     * *Описание последнего undounit'а в undo стеке перехода прошлого состояния
     * 
     * @return - возвращаем описание
     */
    public String getLastUndoDescription() {
        IUndoUnit last = getLastUndoUnit();
        if (last == null) {
            return null;
        } else {
            return last.getDescription();
        }
    }

    /**
     * * Возвращает максимальное число undounit'ов
     * 
     * @return -
     */
    public int getMaxNumOfUndoSteps() {
        return this.undoStack.getMaxSteps();
    }

    /**
     * *Возвращает состояние парент undounit'a
     * 
     * @return -
     */
    public OpenParentState getOpenParentState() {
        // Disabled takes priority over any open group.
        OpenParentState openState = OpenParentState.CLOSED;

        if (!this.enabled) {
            openState = OpenParentState.DISABLED;
        } else if (this.openUnit != null) {
            openState = this.openUnit.getOpenParentState();
        } else {
            openState = OpenParentState.CLOSED;
        }
        return openState;
    }

    /**
     * * Итератор списка redo undounit'ов.
     * 
     * @return - итератор
     * @see java.util.Iterator
     */
    public Iterator iterRedoable() {
        return this.redoStack.iterator();
    }

    /**
     * * Итератор списка undo undounit'ов.
     * 
     * @return - итератор
     * @see java.util.Iterator
     */
    public Iterator iterUndoable() {
        return this.undoStack.iterator();
    }

    /**
     * * Отмечаем undounit что его нельзя отменить
     */
    public void markUndoUnitCannotBeUndone() {
        // Has effect only while a group is open; open resets it when the next group is opened.
        if (this.openUnit != null) {
            this.cannotBeUndone = true;
        }
    }

    /**
     * *Открывает парент undoUnit
     * 
     * @param unit parent undounit
     */
    public void open(final IParentUndoUnit unit) {
        if (!this.enabled) {
            throw new UnsupportedOperationException();
        }

        // During a replay, units that reopen themselves are not nested into any group.
        if (this.state.getValue() == UndoState.PERFORM_CODE) {
            return;
        }

        if (this.openUnit != null) {
            this.openUnit.openChild(unit);
        } else {
            this.openUnit = unit;
        }

        // Any open, nested or not, clears the mark.
        this.cannotBeUndone = false;

        fireOpenUndoUnit();
    }

    /**
     * *Выполняем операцию "redo" до undounit. Перемещает из redo стека в undo
     * 
     * @param targetUnit -
     * @throws ReportSDKException
     */
    public void redoTo(final IUndoUnit targetUnit) throws ReportSDKException {
        applyUnits(this.redoStack, this.undoStack, UndoState.REDOING, targetUnit);
        fireUndoStackChanged();
    }

    /**
     * Удаляем слушателя у Undo менеджера
     * 
     * @param listener
     */
    public void removeUndoManagerEventListener(final IUndoManagerEventListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Calls listeners in order; the first exception stops the rest and comes out wrapped.
     */
    private void fireOpenUndoUnit() {
        try {
            final Object[] all = this.listeners.toArray();
            for (int idx = 0; idx < all.length; idx++) {
                final IUndoManagerEventListener listener = (IUndoManagerEventListener)all[idx];
                listener.onOpenUndoUnit();
            }
        } catch (final Throwable th) {
            throw new UndoManagerListenerException(th);
        }
    }

    private void fireCloseUndoUnit() {
        try {
            final Object[] all = this.listeners.toArray();
            for (int idx = 0; idx < all.length; idx++) {
                final IUndoManagerEventListener listener = (IUndoManagerEventListener)all[idx];
                listener.onCloseUndoUnit();
            }
        } catch (final Throwable th) {
            throw new UndoManagerListenerException(th);
        }
    }

    private void fireUndoStackChanged() {
        try {
            final Object[] all = this.listeners.toArray();
            for (int idx = 0; idx < all.length; idx++) {
                final IUndoManagerEventListener listener = (IUndoManagerEventListener)all[idx];
                listener.onUndoStackChanged();
            }
        } catch (final Throwable th) {
            throw new UndoManagerListenerException(th);
        }
    }

    /**
     * Applies only to the undo stack; the redo stack is never trimmed.
     */
    public void setMaxNumOfUndoSteps(int maxSteps) {
        this.undoStack.setMaxSteps(maxSteps);
    }

    /**
     * *Операция undo до указанного undounit'а. Удаляет undounit'ы из undo стека и помещает
     *  их в redo стек.
     * 
     * @param unit -
     * @throws ReportSDKException
     */
    public void undoTo(final IUndoUnit unit) throws ReportSDKException {
        applyUnits(this.undoStack, this.redoStack, UndoState.UNDOING, unit);
        fireUndoStackChanged();
    }

    /**
     * *Состояние "undo" или "redo". Выполняет корректную обработку сложных отмен
     * исключительны состояния.
     * 
     * @param fromList -
     * @param toList -
     * @param newState -
     * @param targetUnit -
     * @throws ReportSDKException
     * @see ReportSDKException
     */
    private void applyUnits(final UndoUnits fromList, final UndoUnits toList,
            final UndoState newState, final IUndoUnit targetUnit) throws ReportSDKException {
        if (!this.enabled) {
            throw new UnsupportedOperationException();
        }

        // UNDOING or REDOING makes recordUnit route units produced by each replay onto toList.
        this.state = newState;

        // Marks where toList stood before this call, so rollback pops only the units this call
        // added.
        IUndoUnit oldLast = null;

        if (toList.size() != 0) {
            oldLast = (IUndoUnit)toList.getLast();
        }

        IUndoUnit lastUnit = null;

        try {
            if (targetUnit == null) {
                // Null target: exactly one step; an empty stack raises the fixed error code.
                IUndoUnit tmpUnit = fromList.pop();
                if (tmpUnit != null) {
                    lastUnit = tmpUnit;
                    tmpUnit.performDo(this);
                } else {
                    ReportSDKException.throwReportSDKException(
                        -2147215368, "", new IllegalArgumentException());
                }
            } else {
                // Only top-level units are valid targets; a unit nested in a group is rejected.
                if (!fromList.containsUnit(targetUnit, ExistOptions.DIRECT)) {
                    ReportSDKException.throwReportSDKException(
                        -2147215368, "", new IllegalArgumentException());
                } else {

                    IUndoUnit tmpUnit = null;
                    // Pops and replays every unit down to and including the target, newest first.
                    do {
                        tmpUnit = fromList.pop();
                        if (tmpUnit == null) {
                            ReportSDKException.throwReportSDKException(
                                -2147215368, "",
                                new NullPointerException());
                        } else {
                            lastUnit = tmpUnit;
                            tmpUnit.performDo(this);
                        }

                    } while (tmpUnit != targetUnit);
                }
            }
        } catch (Exception ex) {
            // Errors this method raised itself, and listener failures, are passed on without
            // rollback.
            if ((ex instanceof ReportSDKException)
                    && (((ReportSDKException)ex).errorCode() == -2147215368)) {
                throw (ReportSDKException)ex;
            }

            if (ex instanceof UndoManagerListenerException) {
                throw (UndoManagerListenerException)ex;
            }

            // From here units replayed for rollback are not recorded.
            this.state = UndoState.PERFORMING;
            IUndoUnit tmpUnit;

            try {
                // Undoes, newest first, each unit this call pushed onto toList, stopping at
                // oldLast or when the list is empty.
                for (;;) {
                    tmpUnit = toList.pop();
                    if (tmpUnit == null) {
                        break;
                    }

                    if (tmpUnit == oldLast) {
                        // pop has already removed oldLast, so it is pushed back to leave toList as
                        // it was.
                        toList.addUnit(oldLast);
                        break;
                    }

                    tmpUnit.performDo(this);
                }

                // The unit that failed part-way gets its children back from its snapshot before it
                // returns to fromList.
                if (lastUnit instanceof ParentUndoUnit) {
                    ((ParentUndoUnit)lastUnit).restoreChildren();
                }
                fromList.addUnit(lastUnit);
            } catch (Exception e) {
                // If rollback itself fails, the history cannot be trusted, so both stacks are
                // wiped.
                this.undoStack.clear();
                this.redoStack.clear();
                fireUndoStackChanged();
            }

            // Every other failure comes out as a ReportSDKException with the fixed error code and
            // the cause attached.
            ReportSDKException.throwReportSDKException(-2147215368, ex
                    .getMessage(), ex);

        } finally {
            // Always ends IDLE, whatever state the manager was in before.
            this.state = UndoState.IDLE;
        }
    }

    /**
     * *Вернет состояние "undo" или "redo"
     * 
     */
    UndoState getState() {
        return this.state;
    }

    /**
     * *Отключить запись новых undounit'ов в undo/redo списки. По умолчанию - включено
     * 
     */
    public void disableRecording() {
        // Stops recording without the stack clearing that enable(false) does.
        this.recording = false;
    }

    public void enableRecording() {
        this.recording = true;
    }
}
