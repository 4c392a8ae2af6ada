package com.torvevia.reports.dpom;

/**
 *
 * Public interface implemented by factories of data receivers.
 *
 */
public interface IDataReceiverFactory
{
    IDataReceiver createDataReceiver();

    void cleanup();

    /**
     * Reports whether the factory can still be used. DataReceiverFactoryCollection stores
     * factories without consulting it.
     */
    boolean isValid();
}
