package com.dranetor.ReportViewer;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.LocalizedStrings;
import com.dranetor.Utilities.Environment;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.io.File;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * This class implements a standalone application version of the Viewer for
 * Java bean.
 */
public class ReportViewerFrame extends JFrame implements ActionListener, ApplicationClient, HyperlinkListener {
	/**
	 * Flag that is never read by any of the code here.
	 */
	final static boolean enabledFlag = true;

	ReportViewerBean viewerBean = new ReportViewerBean();
	private PlatformAdapter platformAdapter;
	private JDialog aboutDialog;

	/**
	 * Computed once at class load; the file chooser filter and the start-up checks read it later.
	 */
	final static boolean reportEngineAvailable = isReportEngineAvailable();

	/**
	 * Platform-specific value for the platform's "shortcut key" (eg, Command on
	 * OS X and Control on Windows) for menu item accelerator keys.  This value is
	 * the result of <code>Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()</code>.
	 */
	private static final int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	/**
	 * Instantiates a Viewer frame.
	 *
	 * @param args Command line arguments.
	 */
	public static void main(final String[] args) {
		// Look and feel must be set before any Swing component exists, or components created
		// earlier keep the old one. Failure to set it is ignored and the default stays.
		if (Environment.isWindows()) {
			try {
				// Before we instantiate Swing components, make sure we prep the LAF.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception ignored) {
			}
		}
		
		/*
		 * Setting this false generates heavyweight popup menus.  All the main viewer menu's UI is implemented with JPopupMenu.  If the
		 * popup's are heavyweight it keeps them from getting clipped by out internal window system.
		 */
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		// Frame construction and start run on the event dispatch thread. With no arguments there
		// is no report to show, so the user is prompted for a file.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new ReportViewerFrame(args).start(args.length == 0);
			}
		});
	}

	/**
	 * Builds the bean from the command line arguments, the menus and the main window, then shows
	 * the window. initPlatformAdapter must run before the menus are built so its Mac OS X
	 * properties are in place first.
	 */
	public ReportViewerFrame(final String[] args) {
		viewerBean.init(args, null, null, null);
		final ViewerStrings viewerStrings = viewerBean.getViewerStrings();

		setTitle(viewerStrings.appletName);

		aboutDialog = new AboutDialog(this, viewerStrings);

		initPlatformAdapter();

		JMenuBar menubar = new JMenuBar();

		JMenu fileMenu = new JMenu(viewerStrings.fileMenuName);
		menubar.add(fileMenu);

		if (!reportEngineAvailable) {
		}

		JMenuItem item = createMenuItem(viewerStrings.openReportFileMenuItem, "openFile");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, menuShortcutKeyMask));
		fileMenu.add(item);

		fileMenu.add(createMenuItem(viewerStrings.openReportURLMenuItem, "openURL"));

		// On Mac OS X the platform adapter supplies Quit and About, so Exit and the Help menu are
		// added only on other platforms.
		if (!Environment.isMacOSX()) {
			// If we're on Mac OS X, there should be a Quit menu item in the Viewer's application menu
			fileMenu.addSeparator();
			fileMenu.add(createMenuItem(viewerStrings.exitMenuItem, "exit"));

			JMenu helpMenu = new JMenu(viewerStrings.helpMenuName);
			menubar.add(helpMenu);
			helpMenu.add(createMenuItem(LocalizedStrings.expand(viewerStrings.aboutMenuItem, new String[] { viewerStrings.appletName }), "about"));
		}

		setJMenuBar(menubar);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				handleQuit();
			}
		});

		getContentPane().add(viewerBean, BorderLayout.CENTER);

		// Set the default window size and show the window.
		Insets insets = getInsets();
		// Insets are added so that the content area, not the outer frame, is about 700 by 500. For
		// example, with 4 pixel side borders and a 30 pixel title bar the window is 708 by 534.
		setSize(insets.left + 700 + insets.right, insets.top + 500 + insets.bottom);
		setVisible(true);
	}

	/**
	 * Loads the adapter class by name so that a missing OS-specific class falls back to the
	 * default adapter instead of failing. platformAdapter is never null after this method.
	 */
	private void initPlatformAdapter() {
		if (Environment.isMacOSX()) {
			// OS X-specific stuff
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", viewerBean.getViewerStrings().appletName);
			// These system properties only take effect if set before the menu bar is created.
			System.setProperty("apple.laf.useScreenMenuBar", "true"); // Mac OS X-specific: put the menu in the screen menu bar
			System.setProperty("apple.awt.showGrowBox", "true");

			try {
				platformAdapter = (PlatformAdapter)Class.forName("com.dranetor.ReportViewer.OSXPlatformAdapter").newInstance();
			} catch (Exception ignored) {
			}
		} else if (Environment.isWindows()) {
			try {
				platformAdapter = (PlatformAdapter)Class.forName("com.dranetor.ReportViewer.WindowsPlatformAdapter").newInstance();
			} catch (Exception ignored) {
			}
		}

		if (platformAdapter == null) {
			// use default adapter if unable to load OS-specific adapter
			platformAdapter = new DefaultPlatformAdapter();
		}
		platformAdapter.setClient(this);
		platformAdapter.enablePreferences(false);
	}

	private JMenuItem createMenuItem(String name, String actionCommand) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(this);
		item.setActionCommand(actionCommand);
		return item;
	}

	/**
	 * Checks whether the report engine class is on the classpath. Without it, .rpt files are
	 * hidden in the file chooser.
	 */
	private static boolean isReportEngineAvailable() {
		try {
			Class.forName("com.dranetor.reports.reportengineinterface.JPEReportSourceFactory");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Starts the viewer and, if no report was specified on the command line,
	 * displays the "Open Report..." Dialog.
	 */
	void start(boolean promptForFile) {
		// Hyperlinks are enabled only when the adapter can open URLs. DefaultPlatformAdapter
		// answers false, so links stay off there.
		if (platformAdapter.canOpenURL()) {
			// We only listen for hyperlink click events if the platform's default browser is appropriate
			viewerBean.addHyperlinkListener(this);
			viewerBean.setEnableHyperlink(true);
		}

		viewerBean.start();

		if (promptForFile) {
			if (!reportEngineAvailable) {
			}

			promptForFile();
		}
	}

	/**
	 * Returns without a change if the dialog is cancelled. An empty URL cannot be confirmed,
	 * because OK is disabled and Return is ignored while the field is empty.
	 */
	void promptForURL() {
		if(viewerBean == null) {
			return;	}

		String prevURL = viewerBean.getReportName();
		OpenURLDialog dialog = new OpenURLDialog(this, prevURL, viewerBean.getViewerStrings());
		dialog.setVisible(true);
		String url = dialog.getEnteredURL();
		dialog.dispose();

		ServerRequestAdapter adapter = null;
		if( url == null) {
			// No URL entered.
			return;
		}

		viewerBean.setReportName(url);
	}

	void promptForFile() {

		if(viewerBean == null) {
			return;	}

		File startPoint = null;

		// getReportName is assumed to be non-null here. An empty name leaves the chooser at its
		// default directory.
		if (viewerBean.getReportName().length() > 0)
			startPoint = new File(viewerBean.getReportName());

		JFileChooser d = new JFileChooser((startPoint == null) ? null : startPoint.getParentFile());

		d.setFileFilter(new FileFilter() {
			public String getDescription() {
				return viewerBean.getViewerStrings().priteRioFileType;
			}

			public boolean accept(File file) {
				return file.isDirectory() || (reportEngineAvailable && (file.getName().toLowerCase().endsWith(".rpt"))) || file.getName().toLowerCase().endsWith(".epf") || file.getName().toLowerCase().endsWith(".etf");
				
			}
		});

		if (d.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		String filename = d.getSelectedFile().getAbsolutePath();

		// A chosen name without a known extension gets .rpt appended. For example, "sales" becomes
		// "sales.rpt".
		if (!filename.toLowerCase().endsWith(".rpt") && !filename.toLowerCase().endsWith(".epf") && !filename.toLowerCase().endsWith(".etf"))
			filename += ".rpt";

		viewerBean.setReportName(filename);
	}

	/**
	 * This method is required for implementing {@link ActionListener}; more specifically for
	 * the menu items that the viewer application's UI uses.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("exit")) {
			handleQuit();
		} else if (event.getActionCommand().equals("openURL")) {
			promptForURL();
		} else if (event.getActionCommand().equals("openFile")) {
			promptForFile();
		} else if (event.getActionCommand().equals("about")) {
			handleAbout();
		}
	}

	public void handleAbout() {
		aboutDialog.setVisible(true);
	}

	public void handlePreferences() {
		// not used
	}

	/**
	 * Stops and destroys the bean before disposing the frame, then ends the process. Both menu
	 * Exit and the window close box come through here.
	 */
	public boolean handleQuit() {
		if (viewerBean != null) {
			viewerBean.stop();
			viewerBean.destroy();
		}
		removeAll();
		dispose();
		System.exit(0);
		return true;
	}

	/**
	 * Used by {@link #promptForURL} to prompt for the URL of the report to
	 * open.
	 */
	private static class OpenURLDialog extends JDialog {
		private static final int padding = 10;

		/**
		 * Text field for user to enter new URL.
		 */
		private JTextField urlField;

		/**
		 * OK button.
		 */
		private JButton okButton;

		/**
		 * Cancel button.
		 */
		private JButton cancelButton;

		/**
		 * Bookkeeping boolean records whether the user canceled the dialog.
		 */
		boolean cancelled = false;

		public OpenURLDialog(Frame parentFrame, String previousURL, ViewerStrings viewerStrings) {
			super(parentFrame, true);
			setupUI(viewerStrings);

			// Start out with the current URL in the text field.
			urlField.setText(previousURL);
			updateOkButton();

			pack();

			Rectangle parentRect = getParent().getBounds();
			Rectangle osdRect = getBounds();
			// Centers the dialog over the parent but keeps it at least 20 pixels from the screen's
			// top-left. For example, a 300-wide dialog over a 200-wide parent at x=0 gives x=-50,
			// which is clamped to 20.
			int x = parentRect.x + (parentRect.width - osdRect.width) / 2;
			if (x < 20)
				x = 20;
			int y = parentRect.y + (parentRect.height - osdRect.height) / 2;
			if (y < 20)
				y = 20;

			this.setLocation(x, y);
		}

		private void setupUI(ViewerStrings viewerStrings) {
			setTitle(viewerStrings.openReportURLDialogTitle);
			setResizable(true);

			getContentPane().setLayout(new GridBagLayout());

			createTextPanel();
			createButtonPanel(viewerStrings);
			addListeners();
		}

		private void createTextPanel() {
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());

			urlField = new JTextField();
			p.add(urlField, BorderLayout.CENTER);

			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(padding, padding, padding, padding);

			getContentPane().add(p, c);
		}

		private void createButtonPanel(ViewerStrings viewerStrings) {
			Box b = Box.createHorizontalBox();
			b.add(Box.createHorizontalGlue());

			okButton = new JButton(viewerStrings.ok);
			cancelButton = new JButton(viewerStrings.cancel);

			// Mac OS X convention places Cancel left of OK; other platforms use the reverse order.
			if (Environment.isMacOSX()) {
				b.add(cancelButton);
				b.add(Box.createHorizontalStrut(padding));
				b.add(okButton);
			} else {
				b.add(okButton);
				b.add(Box.createHorizontalStrut(padding));
				b.add(cancelButton);
			}

			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(0, padding, padding, padding);

			getContentPane().add(b, c);
		}

		/**
		 * Add listeners for various events to let use easily dismiss the dialog
		 * and to update the state of the OK button.
		 */
		private void addListeners() {
			// Listen for the OK button.
			ActionListener okButtonListener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Return in the field also comes here, so an empty entry never closes the
					// dialog.
					if (getEnteredURL().length() > 0)
						dispose();
				}
			};

			okButton.addActionListener(okButtonListener);

			// Listen to the cancel button
			ActionListener cancelButtonListener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					cancelled = true;
					dispose();
				}
			};
			cancelButton.addActionListener(cancelButtonListener);

			// Update OK button when text field changes.
			urlField.addKeyListener(new KeyAdapter() {
				// Key releases are tracked rather than document changes, so a paste by mouse does
				// not update the OK button until the next key.
				public void keyReleased(KeyEvent event) {
					updateOkButton();
				}
			});

			// Dismiss dialog when user hits Return in text field.
			urlField.addActionListener(okButtonListener);

			// Treat close box as if it were a cancel.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					cancelled = true;
					dispose();
				}
			});

			// Make dialog dismiss on escape as well
			getRootPane().registerKeyboardAction(cancelButtonListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		void updateOkButton() {
			okButton.setEnabled(getEnteredURL().length() > 0);
		}

		public String getEnteredURL() {
			return cancelled ? null : urlField.getText();
		}
	}

	private static class AboutDialog extends JDialog {
		final static Insets dialogInsets = new Insets(20, 20, 20, 20);

		public AboutDialog(Frame parentFrame, ViewerStrings viewerStrings) {
			// The title is empty on Mac OS X.
			super(parentFrame,  Environment.isMacOSX() ? "" : LocalizedStrings.expand(viewerStrings.aboutDialogTitle, new String[] { viewerStrings.appletName }));

			getContentPane().setLayout(new BorderLayout());

			Container c = new Container() {
				public Insets getInsets() {
					return dialogInsets;
				}
			};

			getContentPane().add(c, BorderLayout.CENTER);
			c.setLayout(new BorderLayout(20, 20));

			ImageIcon icon = new ImageIcon(new ReportViewerBeanBeanInfo().getIcon(BeanInfo.ICON_COLOR_32x32));
			c.add(new JLabel(icon), BorderLayout.NORTH);

			String version_info_multiline = "<html><center><b>" + viewerStrings.appletName + "</b><br>" + viewerStrings.buildNumber + "</html>";
			c.add(new JLabel(version_info_multiline, SwingConstants.CENTER), BorderLayout.CENTER);

			String copy_info_multiline = "<html><center>" + viewerStrings.copyright + "<br>" + viewerStrings.allRightsReserved + "</html>";
			c.add(new JLabel(copy_info_multiline, SwingConstants.CENTER), BorderLayout.SOUTH);

			setResizable(false);

			ActionListener dismissAsCancel = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					setVisible(false);
				}
			};
			// Make the dialog dismissable via the Esc key
			getRootPane().registerKeyboardAction(dismissAsCancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		/**
		 * Packs and recenters every time the dialog is shown, using the same 20 pixel clamp as
		 * OpenURLDialog, so it follows the parent frame if the frame has moved.
		 */
		public void setVisible(boolean visible) {
			if (visible) {
				pack();

				Rectangle parentRect = getParent().getBounds();
				Rectangle osdRect = getBounds();
				int x = parentRect.x + (parentRect.width - osdRect.width) / 2;
				if (x < 20)
					x = 20;
				int y = parentRect.y + (parentRect.height - osdRect.height) / 2;
				if (y < 20)
					y = 20;

				this.setLocation(x, y);
			}

			super.setVisible(visible);
		}
	}


	public void hyperlinkClicked(HyperlinkEvent event) {
		platformAdapter.openURL(event.getURL());
	}
}
