package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.totaller.Grid;

/**
 * A grid together with an offset.
 *
 */
class EnginePosition
{
	final Grid engine;
    
	final long offset;

    EnginePosition(Grid grid, long byteOffset)
    {
        this.engine = grid;
        this.offset = byteOffset;
    }
}
