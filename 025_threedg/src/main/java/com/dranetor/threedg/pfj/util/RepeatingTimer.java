/*
 * Sends an ActionEvent to its listeners after a delay in milliseconds, once or repeatedly, from a
 * daemon thread. start creates a thread only when none is set, and stop clears that field. run
 * compares the field with the current thread before and after each sleep, so a stopped or replaced
 * thread ends without firing again.
 */
package com.dranetor.threedg.pfj.util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

public class RepeatingTimer implements Runnable, Serializable
{
    protected boolean repeats;
    protected int delay;
    /**
     * Transient, so a deserialized timer does not run until start is called.
     */
    protected transient Thread thread;
    protected String name;
    /**
     * AWTEventMulticaster chain; null while no listener is registered.
     */
    protected ActionListener actionListener;
    
    public RepeatingTimer() {
        this(1000, false);
    }
    
    public RepeatingTimer(final int delay) {
        this(delay, false);
    }
    
    public RepeatingTimer(final boolean repeats) {
        this(1000, repeats);
    }
    
    public RepeatingTimer(final int delay, final boolean repeats) {
        this.actionListener = null;
        this.delay = delay;
        this.repeats = repeats;
        this.thread = null;
    }
    
    public void setDelay(final int delay) {
        new Integer(delay);
        new Integer(this.delay);
        this.delay = delay;
    }
    
    public int getDelay() {
        return this.delay;
    }
    
    public void setRepeats(final boolean repeats) {
        new Boolean(repeats);
        new Boolean(this.repeats);
        this.repeats = repeats;
    }
    
    public boolean isRepeats() {
        return this.repeats;
    }
    
    public boolean isRepeating() {
        return this.isRepeats();
    }
    
    /**
     * A call while a thread is set has no effect. The running loop reads delay and repeats on each
     * pass, so changed values apply there.
     */
    public synchronized void start() {
        if (this.thread == null) {
            (this.thread = new Thread(this)).setDaemon(true);
            this.thread.start();
        }
    }
    
    public synchronized void startWithDelay(final int delay) {
        this.setDelay(delay);
        this.start();
    }
    
    public synchronized void startRepeating(final boolean repeats) {
        this.setRepeats(repeats);
        this.start();
    }
    
    public synchronized void startWithDelayAndRepeats(final int delay, final boolean repeats) {
        this.setDelay(delay);
        this.setRepeats(repeats);
        this.start();
    }
    
    public synchronized void stop() {
        this.thread = null;
    }
    
    /**
     * The lock is held through the sleep and the listener call, so start, stop and the other
     * synchronized methods wait for both. With repeats false, the body runs once.
     */
    public void run() {
        do {
            synchronized (this) {
                if (this.thread != Thread.currentThread()) {
                    break;
                }
                try {
                    Thread.sleep(this.delay);
                    if (this.thread == Thread.currentThread()) {
                        this.fireActionPerformed();
                    }
                }
                catch (InterruptedException ex) {
                    break;
                }
            }
        } while (this.repeats);
        // The field is cleared only if no newer thread has replaced it, so start can create a
        // thread again.
        synchronized (this) {
            if (this.thread == Thread.currentThread()) {
                this.thread = null;
            }
        }
    }
    
    public void setName(final String name) {
        final String previousName = this.name;
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void addActionListener(final ActionListener actionListener) {
        this.actionListener = AWTEventMulticaster.add(this.actionListener, actionListener);
    }
    
    public void removeActionListener(final ActionListener actionListener) {
        this.actionListener = AWTEventMulticaster.remove(this.actionListener, actionListener);
    }
    
    /**
     * Id 1001 is ActionEvent.ACTION_PERFORMED, and the name is the command string; listeners run
     * on the timer thread.
     */
    public void fireActionPerformed() {
        if (this.actionListener != null) {
            this.actionListener.actionPerformed(new ActionEvent(this, 1001, this.name));
        }
    }
}
