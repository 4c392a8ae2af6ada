package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

/**
 * Array reader used to obtain a single point.
 * 
 * 
 */
class PointReaderAlt extends PointArrayRecord
{
    @Override
    Point readPoint() throws IOException
    {
        // Points in this reader use the 32-bit coordinate form.
        return this.readPoint32();
    }
}
