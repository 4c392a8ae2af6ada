package com.dranetor.reports.recordcontentmodel;

/**
 * This interface represents the content adornments of an object, such as
 * borders or drop shadows.
 */
public interface IRCMAdornments {

}
