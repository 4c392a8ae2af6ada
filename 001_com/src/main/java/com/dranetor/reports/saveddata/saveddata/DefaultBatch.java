/*
 * An empty subclass of AbstractBatch adding no fields or methods.
 */
package com.dranetor.reports.saveddata.saveddata;

class DefaultBatch extends AbstractBatch {
}
