package com.jalrolor.undomanager;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Simple undounit class. Содержит внутренний список undounit'ов
 */
public class ParentUndoUnit implements IParentUndoUnit {

    /**
     * Unit description - user visible name
     */
    private String description = null;

    /**
     * List undounit'ов в множестве
     */
    private UndoUnits children = new UndoUnits();

    /**
     * Undounit находится открытым 
     */
    private IParentUndoUnit openChild = null;

    /**
     * *Нужен для корректной обработки undounit'ов в разрушающие запросы
     */
    private UndoUnits snapshot = null;

    /**
     * *Добавление undounit'a. Если открыт какой-то undounit, то его помещаем в него. 
     * Иначе добавляем в children и вызываем его событие о добавлении следующего undounit'a.
     * 
     * @param unit -
     */
    public void addUnit(final IUndoUnit unit) {
        if (unit == null) {
            throw new NullPointerException();
        }
        // Units go to the innermost open child, so nested groups collect their own units.
        if (this.openChild != null) {
            this.openChild.addUnit(unit);
        } else {
            IUndoUnit last = null;
            if (this.children.size() != 0) {
                last = (IUndoUnit)this.children.getLast();
            }
            this.children.add(unit);
            // The previous last unit is told only after the new unit is in the list.
            if (last != null) {
                last.onNextAdd();
            }
        }
    }

    /**
     * *Закрыть child undounit. Если child открыт, то очищаем open child. Если commit, то
     * помещаем undounit как внутренний. Иначе закрываем undounit у которого child открыт.
     * 
     * 
     * @param child -
     * @param commit -
     * @see UndoManager#close
     */
    public void closeChild(final IParentUndoUnit child, final boolean commit) {
        if (child == null) {
            throw new NullPointerException();
        }
        // Reference comparison: only the exact open child is closed here; otherwise the request
        // goes down the open chain.
        if (this.openChild == child) {
            this.openChild = null;

            // Committing adds the closed child through addUnit, so it lands in any child opened
            // again meanwhile, or at the end of children.
            if (commit) {
                addUnit(child);
            }
        } else if (this.openChild != null) {
            // If no child is open, or the unit is not in the open chain, the call does nothing.
            this.openChild.closeChild(child, commit);
        }
    }

    /**
     * *Проверить становиться ли undounit дочерним
     * 
     * @param unit -
     * @return Возвраадает true найден и false если не найден
     */
    public boolean containsUnit(final IUndoUnit unit) {
        if (unit == null) {
            throw new NullPointerException();
        }
        // Searches nested ParentUndoUnits too, not just direct children.
        if (this.children.containsUnit(unit, ExistOptions.RECURSIVE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * *Возрщает описание undounit'а
     * 
     * @return - описание
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * *Возвращает open parent state. Всегда CLOSED
     * 
     * @return - состояние open parent state
     */
    public OpenParentState getOpenParentState() {
        return OpenParentState.CLOSED;
    }

    /**
     * *Ничего не делает. Проверка типа undounit'a
     * 
     * @param unit -
     * @param id -
     */
    public void getUnitType(final String unit, final int id) {}

    /**
     * *Событие на добавление следующего undounit'а. Для этого класса нет реализации
     */
    public void onNextAdd() {}

    /**
     * *Открываем undounit. Если undounit уже открыт, то передаем его как дочерний. Иначе
     * помещаем в openchild.
     * 
     * @param child -
     */
    public void openChild(final IParentUndoUnit child) {
        if (child == null) {
            throw new NullPointerException();
        }
        if (this.openChild != null) {
            this.openChild.openChild(child);
        } else {
            this.openChild = child;
        }
    }

    /**
     * @param manager undo manager
     */
    public void performDo(final IUndoManager manager) throws ReportSDKException {
        // Replay works from a copy because children is cleared and refilled while the copy is
        // walked.
        UndoUnits newSnapShot = (UndoUnits)this.children.clone();

        // A nested performDo under a replay already in progress leaves the outer snapshot in
        // place.
        boolean recursive = (((UndoManager)manager).getState() == UndoState.PERFORMING);
        if (!recursive) {
            this.snapshot = newSnapShot;
        }

        // Clearing before reopening makes units recorded during replay become this unit's new
        // children.
        this.openChild = null;
        this.children.clear();

        ParentUndoUnit myParent = this;
        if (manager != null) {
            manager.open(myParent);
        }

        try {
            // Reverse order: the most recently added unit is replayed first.
            for (int idx = newSnapShot.size() - 1; idx >= 0; idx--) {
                IUndoUnit to = (IUndoUnit)newSnapShot.get(idx);
                to.performDo(manager);
            }

        } catch (ReportSDKException rse) {
            throw rse;
        } catch (RuntimeException rtEx) {
            throw rtEx;
        } finally {

            // Closes with commit true even when a child throws, so the manager never keeps this
            // unit open.
            if ((myParent != null) && (manager != null)) {
                manager.close(myParent, true);
            }
        }

        // The snapshot outlives the call only if it fails, so UndoManager can restore it through
        // restoreChildren.
        if (!recursive) {
            this.snapshot = null;
        }
    }

    /**
     * *Устанавливает описание undounit'а
     * 
     * @param description описание undounit'а
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * *Восстановить состояние undounit'ов
     */
    void restoreChildren() {
        // Nothing to restore once a successful outermost performDo has dropped the snapshot.
        if (snapshot != null) {
            for (int idx = this.snapshot.size() - 1; idx >= 0; idx--) {
                IUndoUnit unit = (IUndoUnit)this.snapshot.get(idx);

                // Nested groups are restored first, then this unit's children are replaced with a
                // copy of the snapshot.
                if (unit instanceof ParentUndoUnit) {
                    ((ParentUndoUnit)unit).restoreChildren();
                }
            }

            this.children = (UndoUnits)this.snapshot.clone();
        }
    }
}
