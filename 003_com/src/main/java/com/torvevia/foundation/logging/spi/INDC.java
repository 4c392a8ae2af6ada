package com.torvevia.foundation.logging.spi;

import java.util.Stack;

/**
 * This interface is used to provide a nested diagnostic context so the
 * application server may push its current state onto the logging stack for
 * later retrieval and debugging via a log parser.
 * 
 */
public interface INDC
{

    /**
     * Gets the current active context. This is equivalent to
     * <code>peek()</code> on a {@link Stack stack} object.
     * 
     * @return the current context.
     */
    String peek();

    /**
     * Pops the active context, returning that context. If there is no active
     * context, this should return <code>null</code>.<br/>
     * <i>Note:</i> If {@link #remove()} has been called, this will always
     * return <code>null</code>.
     * 
     * @return the active context, or <code>null</code> if there is no
     *         context available.
     */
    String pop();

    /**
     * Pushes the active context down to a new stack frame, thereby starting
     * fresh according to the implementation's specification. On this "new
     * stack", the context <code>message</code> is then added as a marker for
     * the new stack frame. This is equivalent to <code>push(Object)</code>
     * on a {@link Stack stack} object.<br/>
     * <i>Note:</i> If {@link #remove()} has been called, subsequent calls
     * should be ignored.
     */
    void push(String message);

    /**
     * <i>Note:</i> If {@link #remove()} has been called, this method should
     * do nothing.
     * 
     * @see #getDepth()
     * @see #setDepth(int)
     */
    void remove();

    /**
     * Gets the depth of this context stack.
     * 
     * @return the depth of the context stack.
     * @see #setDepth(int)
     */
    int getDepth();

    /**
     * Forces the depth of this context stack to a given depth, and normalizes
     * it in a similar manner to the underlying logging implementation when
     * removing elements.<br/>
     * <i>Note:</i> If {@link #remove()} has been called, this method should
     * do nothing.
     * 
     * @param depth
     *            the new depth of this context stack.
     * @see #getDepth()
     */
    void setDepth(int depth);

    /**
     * This method prepends the elements in <code>stack</code> on to the
     * current thread's context. The other thread's stack should be added to
     * the current one.<br/>
     * <i>Note:</i> Most implementations will also do something like this
     * under the hood:<blockquote>
     * 
     * <pre>
     *  int depth = stack.getDepth();
     *  for (int i = 0; i &lt; depth; i++)
     *    push(stack.pop());
     *  setDepth(depth);</pre>
     * 
     * </blockquote> This is a good way to go whether or not this
     * implementation supports {@link #remove()} and {@link #setDepth(int)}.<br/>
     * <i>Note:</i> If {@link #remove()} has been called, this method should
     * do nothing.
     * 
     * @param stack
     *            the stack to prepend.
     */
    void inheritStack(Stack stack);

    /**
     * This method returns a clone of the current stack of this NDC, closely
     * following the specification of {@link Object#clone()}.<br/>
     * <i>Note:</i> Unlike {@link #inheritStack(Stack)}, if {@link #remove()}
     * has been called then it should be safe to clone a {@link Stack} object.
     * 
     * @return a clone of the object.
     */
    Stack cloneStack();

}
