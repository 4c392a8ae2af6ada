package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.datamodel.IDFSession;
import com.dranetor.reports.common.SaveLoadException;

import java.io.InputStream;

public final class DFObjectFactory
{
    public static enum DFType
    {
        QE;
        
        public static DFType[] getValues()
        {
            // Callers get their own array, so writing into it does not change what later calls
            // return.
            return values().clone();
        }
    }

    /**
     * Creates an empty IDFDesign of the given type.
     *
     * @param type The type of design to create.
     * @param ctx The session for the new design.
     *
     * @return The new design, or null if the type is not supported.
     */
    public static IDFDesign createDesign( DFType type, IDFSession ctx )
    {
        // QE is the only constant, so only a null type reaches the fallback below.
        if ( type == DFType.QE )
        {
            return new DataFoundation( ctx );
        }

        // With assertions enabled this throws AssertionError; with them disabled the caller gets
        // null and must check for it.
        assert false : "Only QE Data Foundations are currently supported";

        return null;
    }

    /**
     * Get a design stream from the given design.
     *
     * @param design The design for which a stream is desired.  The
     * design MUST be of a type that is supported by the factory.
     *
     * @return The stream created from the design, or null if the
     * design is not of a supported type.
     */
    public static InputStream getDesignStream( IDFDesign design )
        throws SaveLoadException
    {
        // The choice follows the runtime class of the design, not a DFType, so any other IDFDesign
        // implementation, or null, ends at the fallback.
        if ( design instanceof DataFoundation )
        {
            return ((DataFoundation) design).serialize();
        }

        assert false : "Only QE Data Foundations are currently supported";

        return null;
    }

    /**
     * Get a stream for a particular runtime session.
     *
     * @param runtime The runtime for which a stream is desired.  The
     * runtime MUST be of a type that is supported by the factory.
     *
     * @return The stream created from the runtime, or null if the
     * runtime is not of a supported type.
     */
    public static InputStream getRuntimeStream( IDFRuntime runtime )
        throws SaveLoadException
    {
        // As in getDesignStream, only a DFRuntime instance is handled; a null runtime also fails
        // instanceof and reaches the fallback.
        if ( runtime instanceof DFRuntime )
        {
            return ((DFRuntime) runtime).openStream();
        }

        assert false : "Only QE Data Foundations are currently supported";

        return null;
    }

    /**
     * Loads an IDFDesign from the given stream with the given session.
     *
     * @param in The stream from which to load data.
     * @param ctx The session for the loaded design.
     *
     * @return The loaded design, or null if the type is not supported.
     */
    public static IDFDesign loadDesign( DFType type, InputStream in, 
                                        IDFSession ctx )
        throws SaveLoadException
    {
        if ( type == DFType.QE )
        {
            DataFoundation df = new DataFoundation( ctx );
            // If loading throws SaveLoadException it propagates and the partly loaded design is
            // discarded, never returned.
            df.loadFrom( in );

            return df;
        }

        assert false : "Only QE Data Foundations are currently supported";

        return null;
    }

    /**
     * Loads an IDFRuntime from the given stream with the given session.
     *
     * @param in The stream from which to load data.
     * @param ctx The session for the loaded runtime.
     *
     * @return The loaded runtime, or null if the type is not supported.
     */
    public static IDFRuntime loadRuntime( DFType type, InputStream in, 
                                          IDFSession ctx )
        throws SaveLoadException
    {
        if ( type == DFType.QE )
        {
            return DFRuntime.open( in, ctx );
        }

        assert false : "Only QE Data Foundations are currently supported";

        return null;
    }
}
