package com.dranetor.reports.common;

/**
 * An object shared by several holders: each holder calls retain() when it takes the object and
 * release() when it lets it go.
 */
public interface ReferenceCounted
{
    void retain();

    void release();
}
