package com.dranetor.reports.valuegrid;

/**
 * Is notified when an {@link IValueGridDataReceiverFactory} has finished.
 *
 */
public interface IValueGridDataReceiverFactoryConsumer
{
    /**
     * Called once the factory's grids are complete.
     */
    public void notifyFinished(IValueGridDataReceiverFactory vveFactory);
}
