package com.torvevia.foundation.logging.log4j;

/**
 * Sketchy VM-wide lock used to ensure atomic access to System properties.
 * <p>
 * Because this lock is implemented using a System property, its effectiveness is
 * limited to cooperative threads.
 */
class PropertyLock implements ILock
{
// -------------------------------------------------------------------------
// Constants
// -------------------------------------------------------------------------

   /**
    * Prefix inserted ahead of the name of the lock itself to generate the
    * property name associated to the lock.
    */
   private static final String LOCK_PREFIX =
      "bobj.logging.log4j.PropertyLock";

   /**
    * Value of the property associated to a locked lock.
    *
    * @see #m_lockProp
    * @see #LOCK_PREFIX
    */
   private static final String LOCKED = "locked";

   /**
    * Value of the property associated to an unlocked lock.
    *
    * @see #m_lockProp
    * @see #LOCK_PREFIX
    */
   private static final String UNLOCKED = "unlocked";

   /**
    * Monitor used to ensure atomicity when locking and unlocking the
    * internal property.
    */
   private static final Object s_monitor = System.class;

// -------------------------------------------------------------------------
// Variables
// -------------------------------------------------------------------------

   /**
    * Name of the internal system property to use to lock this
    * <code>PropertyLock</code>.
    */
    private String m_lockProp;

   /**
    * Did this lock acquire the system property that it uses? This variable
    * is used to ensure that even release() calls alternate strictly with
    * aquire() calls. By not allowing extra release() calls, the lock
    * prevents accidentally unlocking a resource owned by other threads.
    */
    private boolean m_held;

// -------------------------------------------------------------------------
// Constructors
// -------------------------------------------------------------------------

   /**
    * Creates a new <code>PropertyLock</code>.
    *
    * @param name name of this <code>PropertyLock</code>.
    */
   public PropertyLock(String name)
   {
      // For example, the name "config" gives the property bobj.logging.log4j.PropertyLock[config].
      // Instances created with the same name share one property and so exclude each other.
      m_lockProp = LOCK_PREFIX + "[" + name + "]";
   }

// -------------------------------------------------------------------------
// Implementation of the ILock Interface
// -------------------------------------------------------------------------

   /**
    * Acquires a Runtime-wide property lock. This acquisition blocks until the
    * property lock can be returned by the current thread.
    */
   public void acquire()
   {
      // System.class is one object for every class loader, so copies of this class loaded
      // separately still synchronize on the same monitor.
      synchronized (s_monitor)
      {
         // As there is no mechanism that could allow us to detect property
         // writes, we must resort to polling the property value.

         while (System.getProperty(m_lockProp, UNLOCKED) == LOCKED)
         {
            // Another thread holds the lock. Wait to be notified.

            try
            {
               // wait() releases the monitor so the holder can enter release(). notifyAll wakes
               // every waiter, and the loop re-checks the property so that only one of them takes
               // the lock. Interrupts are swallowed, so acquire() only returns once the lock is
               // held.
               s_monitor.wait();
            }
            catch (InterruptedException ie)
            {
               // Ignore and continue waiting for the lock.
            }
         }

         // Lock the property on behalf of the current thread.
         System.setProperty(m_lockProp, LOCKED);
         // The lock is not reentrant: calling acquire() again on the same instance while it is
         // held blocks in the loop above.
         m_held = true;
      }
   }

   /**
    * Releases this <code>PropertyLock</code>.
    */
   public void dispose()
   {
      // Like release(), this does nothing unless this instance holds the lock.
      release();
   }

   /**
    * Releases this <code>PropertyLock</code>.
    */
   public void release()
   {
      synchronized (s_monitor)
      {
         // Protect against improper unlocking.
         if (!m_held)
            return;

         // Notify any other thread waiting for access.
         s_monitor.notifyAll();

         // Notifying before resetting the property is harmless. Woken threads cannot re-check the
         // property until this block exits, and by then it reads UNLOCKED.
         System.setProperty(m_lockProp, UNLOCKED);
         m_held = false;
      }
   }

}
