package com.dranetor.reports.common;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/** Implementation of the IThreadProtector interface, for checking thread concurrent access to an object */
public final class ThreadGuard implements IThreadProtector
{
  /** Subject to enclose the thread access guard */
  private final IThreadProtector delegate;

  /** Counts the number of times current thread has acquired this guard */
  private int lockCount = 0;

  /** Indicates the thread currently owning this guard */
  private Thread owner;

  /**
   * Creates a new instance of the guard.
   * @param delegate subject to enclose the thread access guard
   */
  public ThreadGuard( IThreadProtector delegate )
  {
    // Only the delegate is set; the lock state begins empty, with lockCount 0 and no owner.
    super();
    this.delegate = delegate;
  }

  /**
   * Gets the subject which is protected by this thread access guard.
   * @return subject which is protected by this thread access guard.
   */
  public IThreadProtector getDelegate()
  {
    return delegate;
  }

  /**
   * Acquires the lock of this guard for current thread.
   * @throws ConcurrentAccessException if another thread is owning this guard.
   */
  private synchronized void doAcquire()
  {
    final Thread currentThread = Thread.currentThread();
    // Reentrant per thread: each acquire by the owner adds one, and it must be matched by one
    // release.
    if( lockCount == 0 )
    {
      // No current owner of this guard - appropriate it for the current thread
      owner = currentThread;
    }
    else if( owner != currentThread )
    {
      // The guard is already used by different thread - refuse to acquire it
      throw new ConcurrentAccessException(owner.getName(), currentThread.getName(), owner.getStackTrace());
    }
    // The current thread either just acquired this guard in which case lockCount is 0 or it re-acquired the guard
    lockCount++;
  }

  public void acquire()
  {
    doAcquire();
  }

  /**
   * Release the lock of this guard.
   * @throws IllegalStateException if no thread is owning this guard.
   */
  private synchronized void doRelease()
  {
    if( lockCount == 0 )
    {
      // no thread is owning the guard
      throw new IllegalStateException("There is no active thread");  //$NON-NLS-1$
    }
    lockCount--;
    if (lockCount == 0)
    {
      // Clearing the owner at count 0 lets any thread acquire the guard next.
      owner = null;
    }
  }

  public void release()
  {
    doRelease();
  }

  @Override
  public <V, E extends Exception> V syncExecute(ECallable<V, E> callable) throws CancellationException, E
  {
    // When a delegate is present, all protection is left to it and this guard's own lock is not
    // used.
    if( delegate != null )
    {
      return delegate.syncExecute(callable);
    }
    else
    {
      acquire();
      try
      {
        return callable.call();
      }
      finally
      {
        // The release in finally keeps the count balanced when call throws, so the guard is not
        // left held.
        release();
      }
    }
  }

  @Override
  public <V> V syncExecute(Callable<V> callable) throws CancellationException, Exception
  {
    if( delegate != null )
    {
      return delegate.syncExecute(callable);
    }
    else
    {
      acquire();
      try
      {
        // Same flow as the ECallable form, but any Exception thrown by call propagates.
        return callable.call();
      }
      finally
      {
        release();
      }
    }
  }

}
