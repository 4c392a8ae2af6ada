package com.dranetor.reports.saveddata.saveddata;

/**
 * A batch that adds nothing to <code>AbstractBatch</code>.
 */
class BasicBatch extends AbstractBatch
{
}
