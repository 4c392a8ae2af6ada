/*
 * Empty interface returned by grid objects as their definition and extended by the cross tab
 * definition.
 */
package com.dranetor.reports.recordcontentmodel;

public interface IRCMGridObjectDefinition {
}
