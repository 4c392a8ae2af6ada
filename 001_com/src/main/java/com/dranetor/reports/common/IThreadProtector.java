/*
 * Runs a callable synchronously through a protector; the ECallable overload narrows the checked
 * exception so callers only handle E.
 */
package com.dranetor.reports.common;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public interface IThreadProtector {
    <V> V syncExecute(Callable<V> callable) throws CancellationException, Exception;
    <V, E extends Exception> V syncExecute(ECallable<V, E> callable) throws CancellationException, E;

    /**
     * Redeclaring call() with throws E lets syncExecute rethrow E instead of plain Exception.
     */
    public interface ECallable<V, E extends Exception>
    extends Callable<V> {
        @Override
        public V call() throws E;
    }

}
