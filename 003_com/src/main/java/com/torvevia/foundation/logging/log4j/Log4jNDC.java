/*
 * Forwards each INDC call to log4j's static NDC, which keeps a separate context stack for each
 * thread, so every call affects only the calling thread's stack.
 */
package com.torvevia.foundation.logging.log4j;

import com.torvevia.foundation.logging.spi.INDC;

import java.util.Stack;

import org.apache.log4j.NDC;

/**
 * The nested diagnostic context of log4j behind INDC.
 */
class Log4jNDC implements INDC
{
   public String peek()
   {
      return NDC.peek();
   }

   public String pop()
   {
      return NDC.pop();
   }

   public void push(String message)
   {
      NDC.push(message);
   }

   public void remove()
   {
      NDC.remove();
   }

   public int getDepth()
   {
      return NDC.getDepth();
   }

   public void setDepth(int depth)
   {
      // This maps to setMaxDepth, which trims a deeper stack down to the given depth and never
      // adds entries.
      NDC.setMaxDepth(depth);
   }

   public void inheritStack(Stack stack)
   {
      NDC.inherit(stack);
   }

   public Stack cloneStack()
   {
      return NDC.cloneStack();
   }
}
