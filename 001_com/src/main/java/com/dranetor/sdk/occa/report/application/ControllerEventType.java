package com.dranetor.sdk.occa.report.application;

/**
 * Kind of a controller event: before (-ING) and after (-ED) notices of an add, change, move or
 * removal. value() is the number the queued events are routed by (0 added, 3 modified,
 * 8 removed).
 */
enum ControllerEventType
{
    ADDED(0),
    ADDING(1),
    ALIAS_CHANGED(2),
    MODIFIED(3),
    MODIFYING(4),
    MOVED(6),
    MOVING(7),
    REMOVED(8),
    REMOVING(9),
    DATABASE_MODIFIED(5),
    DATABASE_MODIFYING(10),
    modifyGeneric(12);

    private final int value;

    ControllerEventType(int value)
    {
        this.value = value;
    }

    int value()
    {
        return this.value;
    }
}
