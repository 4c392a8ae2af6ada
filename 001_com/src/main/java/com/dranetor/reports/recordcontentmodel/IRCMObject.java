package com.dranetor.reports.recordcontentmodel;

/**
 * This interface is the base of all report object interface types.
 * <P>
 * The way to differentiate types of object is to use instanceof on the
 * object at run time.
 */
public interface IRCMObject {
    /**
     * The name of the object (if any) that was given when the object was
     * designed.
     */
    String getObjectName()
     ;

}
