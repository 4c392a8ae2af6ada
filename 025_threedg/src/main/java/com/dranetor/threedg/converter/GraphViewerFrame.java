package com.dranetor.threedg.converter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A fixed-size AWT window that shows one component filling its center. Closing the window hides
 * it, disposes it and ends the whole JVM. The constructor leaves the frame hidden, so the caller
 * must call setVisible(true) to show it. Two static nested listener classes each keep a reference
 * to their frame and act only on events from that frame. Only the close handler is registered by
 * the constructor.
 */
public class GraphViewerFrame extends Frame
{

    public static class ComponentResizeHandler extends ComponentAdapter
    {

        public void handleResize(ComponentEvent componentevent)
        {
            if(componentevent.getSource() == pFrame)
                ;
        }

        private final GraphViewerFrame pFrame;

        public ComponentResizeHandler(GraphViewerFrame pFrame)
        {
            this.pFrame = pFrame;
        }
    }

    public static class WindowCloseHandler extends WindowAdapter
    {

        public void windowClosing(WindowEvent windowevent)
        {
            // Events from other sources are ignored, so one handler cannot close a different
            // frame.
            if(windowevent.getSource() == pFrame)
                closeWindow(windowevent);
        }

        void closeWindow(WindowEvent windowevent)
        {
            pFrame.setVisible(false);
            pFrame.dispose();
            // Exits the process with status 0 after disposing, so closing this frame ends every
            // other window and thread too.
            System.exit(0);
        }

        private final GraphViewerFrame pFrame;

        public WindowCloseHandler(GraphViewerFrame pFrame)
        {
            this.pFrame = pFrame;
        }
    }


    public GraphViewerFrame(Component pComponent)
    {
        setLayout(new BorderLayout(0, 0));
        setVisible(false);
        setSize(800, 600);
        setTitle("Graph Viewer");
        // The string "Center" puts the component in BorderLayout's center region, so it takes all
        // the space.
        add("Center", pComponent);
        addWindowListener(new WindowCloseHandler(this));
    }

    public void paint(Graphics g)
    {
        // Clears the fixed 800 by 600 area before the children paint. If the frame is resized
        // larger, the area outside that box is not cleared here.
        g.clearRect(0, 0, 800, 600);
        super.paint(g);
    }

}
