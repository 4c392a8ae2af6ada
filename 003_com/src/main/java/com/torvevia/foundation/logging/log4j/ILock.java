package com.torvevia.foundation.logging.log4j;

/**
 * A lock shared by cooperating threads: acquire blocks until the lock is held, release frees it,
 * dispose frees it for good.
 */
interface ILock
{
   void acquire();

   void release();

   void dispose();
}
