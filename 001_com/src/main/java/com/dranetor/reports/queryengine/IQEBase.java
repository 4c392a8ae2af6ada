/*
 * The common base of query engine objects: each one reports its session.
 */
package com.dranetor.reports.queryengine;

public interface IQEBase {
    ISession getSession();
}
