package com.torvevia.foundation.logging.log4j;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * "Specializes" a Log4j hierarchy of <code>Logger</code> instances to ensure
 * that we use the <code>Log4jLogger</code> class everywhere.
 */
public class SpecializedHierarchy extends Hierarchy implements LoggerFactory
{
   /**
    * Hierarchy specialized to return instances of <code>Log4jLogger</code>.
    *
    * @param root root <code>Logger</code>.
    */
   SpecializedHierarchy(Logger root)
   {
      super(root);
   }

   /**
    * Returns a specialized <code>Logger</code> instance.
    *
    * @param name name of the logger.
    * @return a specialized Log4j <code>Logger</code> instance.
    *
    * @see org.apache.log4j.Hierarchy#getLogger(String, LoggerFactory)
    */
   public Logger getLogger(String name)
   {
      // Passing this as the factory makes every logger created in this hierarchy a Log4jLogger.
      return super.getLogger(name, this);
   }

   /*
    * @see org.apache.log4j.Hierarchy#getLogger(String, LoggerFactory)
    */
   public Logger getLogger(String name, LoggerFactory factory)
   {
      // The supplied factory is ignored so that no logger of another class can enter the
      // hierarchy; the ILogger cast in Log4jProvider.getLogger depends on this.
      return super.getLogger(name, this);
   }

   /**
    * Creates a new <code>Logger</code> instance.
    *
    * @param name name of the logger to create.
    * @return a new Log4j logger.
    *
    * @see org.apache.log4j.spi.LoggerFactory#makeNewLoggerInstance(String)
    */
   public Logger makeNewLoggerInstance(String name)
   {
      return new Log4jLogger(name);
   }
}
