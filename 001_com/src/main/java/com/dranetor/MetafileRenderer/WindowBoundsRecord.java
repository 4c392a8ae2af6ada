package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;

/**
 * Record containing a window extent parameter.
 */
class WindowBoundsRecord extends BoundsRecord
{

	/**
	 * Parse the parameter block of this object.
	 * 
	 * @param metafile The metafile being parsed.
	 * @return True for success.
	 */
    @Override
    boolean parse( Metafile metafile )
    {
	    if ( !super.parse( metafile ) )
		    return false;
	    // Unlike the window extent record, this only sets the frame when none exists yet.
	    if ( metafile.getFrame() == null )
        {
		    // Negative extents are made positive, so -200 by -100 gives a 200 by 100 frame.
		    metafile.setFrame( new Rectangle(0, 0, (int) Math.abs( bounds.x ),
				    (int) Math.abs( bounds.y ) ));
	    }
	    return true;
    }

    /**
     * Use this object to draw in the specified device context.
     * 
     * @param devCtx The device context to draw in.
     * @return true to continue.
     */
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex ) {
	devCtx.setViewExtent( bounds );
	return true;
    }
}
