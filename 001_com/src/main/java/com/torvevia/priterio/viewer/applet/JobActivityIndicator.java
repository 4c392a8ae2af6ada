/*
 * Draws a busy spinner of twelve short radial bars, dark at the head and fading to light gray,
 * that turns 30 degrees every 100 ms while the attached album view reports active jobs. Callers
 * attach the view with setAlbumView and call updateSpinner whenever job state may have changed.
 * That method flips the volatile spinning flag, starts a single daemon thread the first time, and
 * requests repaints. The thread only advances rotation and repaints, and paintComponent reads
 * spinning and rotation to draw. stop ends the thread and turns painting and updates into no-ops
 * from then on.
 */
package com.torvevia.priterio.viewer.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/*
 * Spinner shown while the album view has active jobs.
 */
class JobActivityIndicator extends JComponent
                           implements Runnable
{
    /**
     * The spinner starts idle; it only turns once updateSpinner sees active jobs.
     */
    public JobActivityIndicator()
    {
        if(animationEnabled)
        {
            animationThread = null;
            spinning = false;
            stopRequested = false;
        }
    } //JobActivityIndicator


    /**
     * Painting and updateSpinner stop at once; the thread sees the flag after its current sleep,
     * so it exits within about 100 ms, and nothing in this class clears the flag.
     */
    public void stop()
    {
        stopRequested = true;
    } //stop


    public void setAlbumView(AlbumView albumView)
    {
        this.albumView = albumView;
    } //setAlbumView


    /**
     * Synchronized so two callers cannot both find animationThread null and start two threads. It
     * acts only on a change of state: idle to spinning when jobs become active, spinning to idle
     * when they end.
     */
    public synchronized void updateSpinner()
    {
        if(!animationEnabled)
            return;
                
        if(stopRequested)
            return;
            
        if(spinning)
        {
            // A null view counts as having no active jobs, so detaching the view stops the spinner
            // on the next update.
            if(albumView == null || !albumView.jobsAreActive())
            {
                spinning = false;
                // The thread no longer repaints once spinning is false, so this repaint is what
                // clears the last frame.
                repaint();
            }
        }
        else
        {
            if(albumView != null && albumView.jobsAreActive())
            {
                spinning = true;
                // Each new spin starts with the darkest bar pointing straight up.
                rotation = 0;
                // The thread is created once and kept; while idle it keeps sleeping in 100 ms
                // steps and is never restarted.
                if(animationThread == null)
                {
                    animationThread =
                        new Thread(this, "Job Activity");
                    animationThread.setPriority(Thread.NORM_PRIORITY + 1);
                    try
                    {
                        // A daemon thread does not keep the JVM alive; if setting the flag fails,
                        // the error is ignored and the thread still starts.
                        animationThread.setDaemon(true);
                    }
                    catch(Exception e)
                    {
                    }
                    animationThread.start();
                }
                // Shows the first frame at once instead of waiting up to 100 ms for the first
                // tick.
                repaint();
            }
        }
    } //updateSpinner


    public void paintComponent(Graphics graphics)
    {
        if(!animationEnabled)
            return;
                
        if(stopRequested)
            return;
            
        Graphics2D graphics2D = (Graphics2D)graphics;

        if(spinning)
        {
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                        RenderingHints.VALUE_ANTIALIAS_ON);
            // Integer division comes before widening to float: a 21x30 component gives 21/4 = 5,
            // so the spinner spans 4 * radius = 20 pixels.
            float radius =
                Math.min(getSize().width, getSize().height) / 4;
            graphics2D.translate(2 * radius, 2 * radius);
            // Converts degrees to radians: a rotation of 90 gives pi/2, which turns the dark
            // leading bar to point right.
            graphics2D.rotate(rotation / 180.0 * Math.PI);
            drawDot(graphics2D, radius, dotColor1);
            // Each further bar is turned back 30 degrees and drawn lighter, so twelve bars fill
            // the circle and the light tail trails the dark head as rotation grows.
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor2);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor3);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor4);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor5);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor6);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor7);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor8);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor8);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor8);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor8);
            graphics2D.rotate(-Math.PI / 6.0);
            drawDot(graphics2D, radius, dotColor8);
        }
        
    } //paintComponent


    /**
     * Draws one 2-pixel-wide bar on the vertical axis, from 2 * radius above the origin down to
     * radius above it; with a radius of 5 that covers x -1..0 and y -10..-6.
     */
    private void drawDot(Graphics2D graphics2D, float radius, Color color)
    {
        graphics2D.setColor(color);
        graphics2D.fillRect(-1, (int)(-2 * radius), 2, (int)radius);
    } //drawDot
    

    private void drawDotAt(Graphics2D graphics2D, float radius,
                           int direction, Color color)
    {
        graphics2D.setColor(color);
        float xPos, yPos;
        switch(direction)
        {
            case DIR_UPPER_LEFT:
                xPos = -radius;
                yPos = -radius;
                break;
            case DIR_LEFT:
                xPos = (float)-1.5 * radius;
                yPos = 0;
                break;
            case DIR_LOWER_LEFT:
                xPos = -radius;
                yPos = radius;
                break;
            case DIR_DOWN:
                xPos = 0;
                yPos = (float)1.5 * radius;
                break;
            case DIR_LOWER_RIGHT:
                xPos = radius;
                yPos = radius;
                break;
            case DIR_RIGHT:
                xPos = (float)1.5 * radius;
                yPos = 0;
                break;
            case DIR_UPPER_RIGHT:
                xPos = radius;
                yPos = -radius;
                break;
            case DIR_UP:
            default:
                xPos = 0;
                yPos = (float)-1.5 * radius;
                break;
        }
        graphics2D.fillOval((int)(xPos - 0.5F * radius),
                            (int)(yPos - 0.5F * radius),
                            (int)radius - 1,
                            (int)radius - 1);
    } //drawDotAt


    private int previousDirection(int xDirection)
    {
        int result = xDirection - 1;
        if(result < DIR_UP)
            result = DIR_UPPER_LEFT;
        return result;
    } //previousDirection


    private int nextDirection(int xDirection)
    {
        int result = xDirection + 1;
        if(result > DIR_UPPER_LEFT)
            result = DIR_UP;
        return result;
    } //nextDirection


    /**
     * Runs on the spinner thread. Every 100 ms, while spinning, it repaints and advances rotation
     * by 30 degrees; it keeps looping while idle and leaves only after stop.
     */
    public void run()
    {
        while(true)
        {
            try
            {
                if(spinning)
                {
                    repaint();
                    rotation += 30;
                }
            }
            catch(ThreadDeath death)
            {
                // ThreadDeath is rethrown so a forced stop still ends the thread; any other error
                // is printed and the loop goes on.
                throw death;
            }
            catch(Throwable throwable)
            {
                System.err.println("Problem while showing job activity:");
                throwable.printStackTrace();
            } //try

            try
            {
                // An interrupt only cuts this sleep short; the thread exits only through
                // stopRequested.
                Thread.sleep(100);
            }
            catch(InterruptedException exception)
            {
            } //try
            
            if(stopRequested)
                break;
        }
    } //run


    /**
     * Being a compile-time constant, a false value makes the constructor, updateSpinner and
     * paintComponent do nothing, and no thread is ever started.
     */
    private static final boolean animationEnabled = true;
        // Switch on or off animation of this component.
    
    private AlbumView albumView;
    private Thread animationThread;
    /**
     * Volatile because updateSpinner writes it on the caller's thread while the spinner thread and
     * painting read it.
     */
    private volatile boolean spinning;
    private volatile boolean stopRequested;
    /**
     * Angle of the leading bar in degrees; only its value modulo 360 changes the drawing.
     */
    private volatile int rotation;
    
    private static final int DIR_UP          = 0;
    private static final int DIR_UPPER_RIGHT = 1;
    private static final int DIR_RIGHT       = 2;
    private static final int DIR_LOWER_RIGHT = 3;
    private static final int DIR_DOWN        = 4;
    private static final int DIR_LOWER_LEFT  = 5;
    private static final int DIR_LEFT        = 6;
    private static final int DIR_UPPER_LEFT  = 7;

    /**
     * Grays that step by 0x10 from dark to light, used in drawing order starting at the leading
     * bar.
     */
    private static final Color dotColor1 = new Color(0x40, 0x40, 0x40);
    private static final Color dotColor2 = new Color(0x50, 0x50, 0x50);
    private static final Color dotColor3 = new Color(0x60, 0x60, 0x60);
    private static final Color dotColor4 = new Color(0x70, 0x70, 0x70);
    private static final Color dotColor5 = new Color(0x80, 0x80, 0x80);
    private static final Color dotColor6 = new Color(0x90, 0x90, 0x90);
    private static final Color dotColor7 = new Color(0xA0, 0xA0, 0xA0);
    private static final Color dotColor8 = new Color(0xB0, 0xB0, 0xB0);
} //JobActivityIndicator
