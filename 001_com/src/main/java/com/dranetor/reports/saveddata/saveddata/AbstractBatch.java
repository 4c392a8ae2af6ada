/*
 * Empty package-private abstract base type whose only member is a no-argument constructor.
 */
package com.dranetor.reports.saveddata.saveddata;

abstract class AbstractBatch {
    AbstractBatch() {
    }
}
