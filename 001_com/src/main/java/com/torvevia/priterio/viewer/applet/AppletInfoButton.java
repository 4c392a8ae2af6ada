package com.torvevia.priterio.viewer.applet;

/**
* The AppletInfoButton class shows whether report jobs are active.
* It is clear if no report jobs are active, and starts "spinning" when jobs are active.
*/

class                      AppletInfoButton
extends javax.swing.JComponent
implements java.lang.Runnable
{

//============================ Private fields ===============================//

// animation enabled flag

private static final boolean       ANIMATE_ENABLED = true;

// other fields

private       AlbumView            albumView;
/**
 * Created the first time spinning starts, then reused. It runs until stop().
 */
private       java.lang.Thread     animationThread;
private       boolean              spinning, stopped;
/**
 * Rotation in degrees. It is reset to 0 each time spinning starts and grows by 30 each frame.
 */
private       int                  angle;

private static final int           SPOKE_0 = 0;
private static final int           SPOKE_1 = 1;
private static final int           SPOKE_2 = 2;
private static final int           SPOKE_3 = 3;
private static final int           SPOKE_4 = 4;
private static final int           SPOKE_5 = 5;
private static final int           SPOKE_6 = 6;
private static final int           SPOKE_7 = 7;

/**
 * The colours go from dark to light in steps of 16. The first spoke is darkest, and the last five
 * spokes share the lightest shade.
 */
private static final java.awt.Color
	SPOKE_COLOR_1 = new java.awt.Color(64, 64, 64),
	SPOKE_COLOR_2 = new java.awt.Color(80, 80, 80),
	SPOKE_COLOR_3 = new java.awt.Color(96, 96, 96),
	SPOKE_COLOR_4 = new java.awt.Color(112, 112, 112),
	SPOKE_COLOR_5 = new java.awt.Color(128, 128, 128),
	SPOKE_COLOR_6 = new java.awt.Color(144, 144, 144),
	SPOKE_COLOR_7 = new java.awt.Color(160, 160, 160),
	SPOKE_COLOR_8 = new java.awt.Color(176, 176, 176);

//================================ Methods ==================================//

/**
* Constructs an AppletInfoButton.
*/

public
AppletInfoButton()
{
}

/**
* Tells the AppletInfoButton to stop all activity.
*/

public void
stop()
{
	stopped = true;
}

/**
* Tells the AppletInfoButton what AlbumView to use to determine if the job is
* active.
*/

public void
setAlbumView(AlbumView  albumView)
{
	this.albumView = albumView;
}

/**
* Updates the internal state of the AppletInfoButton to reflect the state of any jobs.
* This is called when the job state changes.
*/

public synchronized void
updateState()
{
	// Only a change of state repaints or starts the thread. Repeated calls in the same state do
	// nothing.
	if (stopped)
		return;

	if (spinning)
	{
		if ((albumView == null) ||
		    !albumView.jobsAreActive())
		{
			spinning = false;
			repaint();
		}
	}
	else
	{
		if ((albumView != null) &&
		    albumView.jobsAreActive())
		{
			spinning = true;
			angle    = 0;

			if (animationThread == null)
			{
				animationThread = new java.lang.Thread(
					this, "Job Activity");

				// The animation thread runs at above-normal priority so frames come at regular
				// intervals.
				animationThread.setPriority(
					java.lang.Thread.NORM_PRIORITY + 1);

				try
				{
					animationThread.setDaemon(true);
				}
				catch (java.lang.Exception  ex)
				{
				}

				animationThread.start();
			}

			repaint();
		}
	}
}

/**
* Paints the AppletInfoButton.
*/

public void
paintComponent(java.awt.Graphics  graphics)
{
	// Nothing is drawn after stop or while idle, so the button appears clear.
	if (stopped)
		return;

	java.awt.Graphics2D  g2 = (java.awt.Graphics2D)graphics;

	if (spinning && ANIMATE_ENABLED)
	{
		g2.setRenderingHint(
			java.awt.RenderingHints.KEY_ANTIALIASING,
			java.awt.RenderingHints.VALUE_ANTIALIAS_ON);

		// Integer division happens before widening to float. For example, 18x18 gives 18/4 = 4, so
		// radius is 4.0.
		float  radius = java.lang.Math.min(
			getSize().width, getSize().height) / 4;

		// Moves the origin to the centre (2r, 2r), for example (8, 8) when the radius is 4.
		g2.translate(2.0f * radius, 2.0f * radius);

		// On screen a positive angle turns clockwise.
		g2.rotate(angle / 180.0 * java.lang.Math.PI);

		// Twelve spokes 30 degrees apart. Each one is stepped back counter-clockwise and drawn
		// lighter, so a fading tail trails the darkest spoke.
		drawSpoke(g2, radius, SPOKE_COLOR_1);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_2);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_3);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_4);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_5);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_6);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_7);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_8);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_8);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_8);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_8);
		g2.rotate(-java.lang.Math.PI / 6.0);
		drawSpoke(g2, radius, SPOKE_COLOR_8);
	}
}

/**
* Helper method to draw the spokes of the "wheel".
*/

private void
drawSpoke(java.awt.Graphics2D  g2,
          float                radius,
          java.awt.Color       color)
{
	g2.setColor(color);
	// The spoke is 2 pixels wide, centred on the axis, and runs from 2r to r above the centre.
	// Only the outer half of the radius is filled.
	g2.fillRect(-1, (int)(-2.0f * radius), 2, (int)radius);
}

/**
* Helper method to draw a dot at the position of a spoke.
*/

private void
drawDot(java.awt.Graphics2D  g2,
        float                radius,
        int                  spoke,
        java.awt.Color       color)
{
	float  x, y;

	g2.setColor(color);

	switch (spoke)
	{
	case SPOKE_1: x = radius;          y = -radius;        break;
	case SPOKE_2: x = 1.5f * radius;   y = 0.0f;           break;
	case SPOKE_3: x = radius;          y = radius;         break;
	case SPOKE_4: x = 0.0f;            y = 1.5f * radius;  break;
	case SPOKE_5: x = -radius;         y = radius;         break;
	case SPOKE_6: x = -1.5f * radius;  y = 0.0f;           break;
	case SPOKE_7: x = -radius;         y = -radius;        break;
	default     : x = 0.0f;            y = -1.5f * radius; break;
	}

	g2.fillOval(
		(int)(x - 0.5f * radius),
		(int)(y - 0.5f * radius),
		(int)radius - 1,
		(int)radius - 1);
}

/**
* Helper method for determining which spoke lies before a given one.
*/

private int
previousSpoke(int  spoke)
{
	--spoke;
	if (spoke < 0)
		spoke = SPOKE_7;

	return spoke;
}

/**
* Helper method for determining which spoke lies after a given one.
*/

private int
nextSpoke(int  spoke)
{
	++spoke;
	if (spoke > SPOKE_7)
		spoke = SPOKE_0;

	return spoke;
}

//
// ----- Implementation of Runnable interface -----
//

/**
* This method is run in a separate thread to animate the button.
*/

public void
run()
{
	do
	{
		try
		{
			if (spinning && ANIMATE_ENABLED)
			{
				repaint();
				// Turns 30 degrees every 100 ms, a full circle in 12 frames, or about 1.2 seconds.
				angle += 30;
			}
		}
		catch (java.lang.ThreadDeath  ex)
		{
			throw ex;
		}
		catch (java.lang.Throwable  e)
		{
			System.err.println("Problem while showing job activity:");
			e.printStackTrace();
		}

		try
		{
			// stopped is tested after each sleep, so the thread ends within about 100 ms of
			// stop(). While idle it keeps waking every 100 ms.
			java.lang.Thread.sleep(100);
		}
		catch (java.lang.InterruptedException  e)
		{
		}
	} while (!stopped);
}

}
