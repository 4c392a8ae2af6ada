package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.ExportFormatInfo;
import com.dranetor.Utilities.Environment;
import com.dranetor.Utilities.FrameUtil;
import com.dranetor.Utilities.MessageBox;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal dialog that picks an export format, an optional page range and, where files can be
 * written, a target path. Read getStatus() after it closes; the other getters only mean something
 * when it returned true.
 */
public class ExportFormatDialog extends JDialog
{
    private ViewerStrings viewerStrings;
    /**
     * Elements are ExportFormatInfo, and the combo box shows them in the same order, so a combo
     * index is also an index into this vector.
     */
    private Vector formats;
    private int currentPage; // The current page number, if any.

    // True if any of the formats supports page ranges.
    private boolean pageRangesSupported;
    private static final int GAP = 5;
    private static final int MARGIN = 10;
    private JPanel centerPanel;
    private JPanel formPanel;
    private JComboBox formatCombo; // list of export formats
    private ButtonGroup rangeGroup; // ensure only 1 is selected
    private JRadioButton allPagesButton; // export all pages
    private JRadioButton pageRangeButton; // specify first and last page
    private JTextField startPageField; // first page to export
    private JTextField endPageField; // last page to export
    private JLabel startLabel; // label for start page
    private JLabel endLabel; // label for end page
    private JTextField pathField; // exported report path and filename
    private JButton browseButton; // pops a Save As dialog
    private JButton okButton;
    private JButton cancelButton;
    
    // The last path chosen using the Save dialog. Empty if there hasn't
    // been one. Used to determine if a warning should be put if a 
    // file is about to be overwritten. We don't want to complain
    // if the user picked that path via the Save dialog.
    private String browsedPath = "";
    
    // Path has changed and not because it was set by the Save dialog.
    private boolean pathChanged;
    
    // Remember whether the dialog was closed with OK.
    private boolean confirmed = false;

    /**
     * formats must not be empty: the page range row and the getters read formatAt(0) or the
     * selected index without a check.
     */
    public ExportFormatDialog(ViewerStrings viewerStrings,
                              Frame activeFrame,
                              Vector formats,
                              int currentPage)
    {
        super(activeFrame, true);
        this.viewerStrings = viewerStrings;
        this.formats = formats;
        this.currentPage = currentPage;
        
        // If any of the formats supports export-to-page, display page range UI.
        for (int i = 0; i < this.formats.size(); i++)
        {
            // One format with page ranges is enough to build the page range row; formats without
            // them only disable it later.
            if (formatAt(i).formatSupportsPageRanges())
            {
                pageRangesSupported = true;
                break;
            }
        }

        // init() must run before attachListeners(), since the listeners attach to controls that
        // init() creates. Controls for rows that were not built stay null.
        init();
        pack();

        // Center dialog over its parent
        Rectangle rectParent = getParent().getBounds ();
        // Bounds are only meaningful after pack(), which is why centering comes after it.
        Rectangle rectDialog = getBounds();
        
        // Make sure the entire dialog is visible.
        int x = rectParent.x + (rectParent.width - rectDialog.width) / 2;
        // Clamp the position so a small or offscreen parent cannot push the title bar off the
        // top-left of the screen. For example, a 300-wide parent at x=0 with a 400-wide dialog
        // gives x=-50, which is clamped to 20.
        if (x < 20)
            x = 20;
        int y = rectParent.y + (rectParent.height - rectDialog.height) / 2;
        if (y < 20)
            y = 20;
        setLocation(x, y);

        attachListeners();
    }

    public void init()
    {
        setTitle(viewerStrings.exportFormatDlgTitle);
        setResizable(true);
        getContentPane().setLayout(new BorderLayout());
        
        centerPanel = new JPanel();
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        centerPanel.setLayout(new GridBagLayout());

        addFormPanel(); 
        addButtons();
    }

    private void addFormPanel()
    {
        formPanel = new JPanel();
        formPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(GAP, GAP, GAP, GAP);
        centerPanel.add(formPanel, gbc);
        
        // Panels for each row to add.
        int row = 0;
        // Rows are numbered in order, so the rows shown move up to fill gaps. For example, with no
        // page ranges, the path row ends up in row 1.
        addFormatRow(row++);
        if (pageRangesSupported)
            addPageRangeRow(row++);
        // Without file write access there is no path row, so pathField stays null and
        // getPathname() returns "".
        if (Environment.canWriteFile())
            addPathRow(row++);
    }
    
    private void addFormatRow(int row)
    {
        // Export format.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JLabel l = new JLabel(viewerStrings.exportFormatLabel + ":");
        panel.add(l, BorderLayout.NORTH);
        // Items are added before attachListeners() registers the item listener, so filling the
        // combo fires no onFormatChanged().
        formatCombo = new JComboBox();
        for (int i = 0; i < formats.size(); i++)
            formatCombo.addItem(formatAt(i).getFormatName());
        panel.add(formatCombo, BorderLayout.CENTER);
        l.setLabelFor(formatCombo);
        
        // Add panel to form.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridy = row;
        gbc.insets = new Insets(GAP, GAP, GAP, GAP);
        formPanel.add(panel, gbc);
    }

    private void addPageRangeRow(int row)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1));

        // "All Pages" and "Page Range"
        rangeGroup = new ButtonGroup();
        // Neither button starts selected; applyFormatOptions() below picks one depending on the
        // first format.
        allPagesButton = new JRadioButton(viewerStrings.allPages,
                                          false);
        pageRangeButton = new JRadioButton(viewerStrings.pageRange + ":",
                                           false);
        rangeGroup.add(allPagesButton);
        rangeGroup.add(pageRangeButton);
        panel.add(allPagesButton);
        panel.add(pageRangeButton);
        
        // Page range from...to...
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridLayout(1, 5));

        // Both fields start at the current page, so the default range is that single page.
        String page = Integer.toString(currentPage);
        startPageField = new JTextField(page);
        endPageField = new JTextField(page);
        startLabel = new JLabel(viewerStrings.from + ": ", JLabel.RIGHT);
        endLabel = new JLabel(viewerStrings.to + ": ", JLabel.RIGHT);
        startLabel.setLabelFor(startPageField);
        endLabel.setLabelFor(endPageField);

        // The blank label fills the first of the five grid cells, indenting the from/to fields
        // under the radio buttons.
        bottomPanel.add(new JLabel());
        bottomPanel.add(startLabel);
        bottomPanel.add(startPageField);
        bottomPanel.add(endLabel);
        bottomPanel.add(endPageField);
        panel.add(bottomPanel);
        
        // Add panel to form.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridy = row;
        gbc.insets = new Insets(GAP, GAP, GAP, GAP);
        formPanel.add(panel, gbc);
        
        // Default is disabled.
        allPagesButton.setEnabled(false);
        pageRangeButton.setEnabled(false);
        startPageField.setEnabled(false);
        endPageField.setEnabled(false);
        startLabel.setEnabled(false);
        endLabel.setEnabled(false);

        // Enable the page range controls if the first format supports them.
        applyFormatOptions(formatAt(0));
    }

    private void addPathRow(int row)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(GAP, 0));

        // Filename (with Browse button if supported by the OS)
        JLabel l = new JLabel(viewerStrings.exportSaveTo + ":");
        panel.add(l, BorderLayout.NORTH);
        pathField = new JTextField();
        panel.add(pathField, BorderLayout.CENTER);
        l.setLabelFor(pathField);
        
        // Supply a Browse button, if the OS supports it.
        if (Environment.canShowFileDialog(FrameUtil.getFrame(this)))
        {
            browseButton = new JButton(viewerStrings.browse);
            panel.add(browseButton, BorderLayout.EAST);
        }
        
        // Add panel to form.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        // Only this row takes vertical weight, so extra height from resizing goes to the bottom of
        // the form.
        gbc.weighty = 1.0;
        gbc.gridy = row;
        gbc.insets = new Insets(GAP, GAP, GAP, GAP);
        formPanel.add(panel, gbc);
    }

    private void addButtons()
    {
        Box box = Box.createHorizontalBox();
        getContentPane().add(box, BorderLayout.SOUTH);
        box.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
        box.add(Box.createHorizontalGlue());
        okButton = new JButton(viewerStrings.ok);
        cancelButton = new JButton(viewerStrings.cancel);
        // On Mac OS X, Cancel comes before OK, following that platform's button order.
        if (Environment.isMacOSX())
        {
            box.add(cancelButton);
            box.add(Box.createHorizontalStrut(GAP));
            box.add(okButton);
        }
        else
        {
            box.add(okButton);
            box.add(Box.createHorizontalStrut(GAP));
            box.add(cancelButton);    
        }
    }
    
    private void attachListeners()
    {
        // OK button simply closes the dialog and retains the input
        // values. It may warn the user if the input values are not valid
        // and prevent the dialog from closing.
        ActionListener okAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // OK closes the dialog only after validation passes. isInputValid() may show
                // message boxes and move focus itself.
                if (isInputValid())
                    close(true);
            }
        };
        okButton.addActionListener(okAction);
        
        // Cancel button simply closes the dialog without any apparent
        // changes. The entered values are discarded.
        ActionListener cancelAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close(false);
            }
        };
        cancelButton.addActionListener(cancelAction);

        // Escape also cancels.
        getRootPane().registerKeyboardAction(cancelAction,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        if (browseButton != null)
        {
            browseButton.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    browseForFile();
                }
            });
        }

        if (pathField != null)
        {
            pathField.addKeyListener(new KeyAdapter() 
            {
                public void keyReleased(KeyEvent e) 
                {
                    onPathTyped();
                }
            });
            // Enter in the path field acts like OK, including validation.
            pathField.addActionListener(okAction);
        }

        // Dialog listener.
        addWindowListener(new WindowAdapter()
        {   
            public void windowClosing(WindowEvent e)
            {
                close(false);    
            }
        });

        formatCombo.addItemListener(new ItemListener() 
        {
            public void itemStateChanged(ItemEvent e) 
            {
                // Changing a combo selection also fires a DESELECTED event for the old item, so
                // only SELECTED is handled.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    onFormatChanged();
            }
        });

        formatCombo.addKeyListener(new KeyAdapter()
        { 
            public void keyPressed(KeyEvent e)
            {
               // getKeyChar() is compared with VK_ENTER, which works because that constant equals
               // the '\n' character.
               if ((e.getKeyChar() == KeyEvent.VK_ENTER) && isInputValid())
                   close(true);
            }
        });

        // Check if a page range must be validated.
        if (startPageField != null && endPageField != null)
        {
            // Typing in a page field selects Page Range.
            KeyAdapter pageKeyListener = new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    // Runs on every key release, including navigation keys, but does nothing while
                    // the range controls are disabled.
                    selectPageRange();
                }
            };
            startPageField.addKeyListener(pageKeyListener);
            startPageField.addActionListener(okAction);
            endPageField.addKeyListener(pageKeyListener);
            endPageField.addActionListener(okAction);
        }
    }
    
    void onFormatChanged()
    {
        applyFormatOptions(formatAt(formatCombo.getSelectedIndex()));
    }
    
    /**
     * Does nothing when no format supports ranges, because the range controls were never built
     * then.
     */
    private void applyFormatOptions(ExportFormatInfo format)
    {
        if (pageRangesSupported)
        {   
            // Enable/disable the page range controls based on whether
            // this format supports page ranges.
            if (format.formatSupportsPageRanges())
            {
                // Page Range is selected automatically only on the change from disabled to
                // enabled. A choice the user made while the controls stay enabled is kept.
                if (! pageRangeButton.isEnabled())
                {
                    // When the controls become enabled, check Page Range.
                    pageRangeButton.setSelected(true);
                }
                allPagesButton.setEnabled(true);
                pageRangeButton.setEnabled(true);
                startPageField.setEnabled(true);
                endPageField.setEnabled(true);
                startLabel.setEnabled(true);
                endLabel.setEnabled(true);
            }
            else
            {
                allPagesButton.setEnabled(false);
                pageRangeButton.setEnabled(false);
                startPageField.setEnabled(false);
                endPageField.setEnabled(false);
                startLabel.setEnabled(false);
                endLabel.setEnabled(false);
                // Unsupported formats force All Pages, so pageNumber() returns 0 for both ends.
                allPagesButton.setSelected(true);
            }
        } 
    }

    void selectPageRange()
    {
        if (pageRangeButton.isEnabled())
            pageRangeButton.setSelected(true);
    }

    void browseForFile()
    {
        FileDialog fd = new FileDialog(FrameUtil.getFrame(this),
                                       viewerStrings.exportToDialogTitle,
                                       FileDialog.SAVE);
        
        // Disable these controls while the file dialog is showing.
        browseButton.setEnabled(false);
        pathField.setEnabled(false);
        fd.setVisible(true);
        browseButton.setEnabled(true);
        pathField.setEnabled(true);

        // A null directory means the file dialog was cancelled. The field and browsedPath stay
        // unchanged.
        if (fd.getDirectory() == null)
            return; // Cancelled.

        String path = fd.getDirectory() + fd.getFile();
        if (path.length() > 0)
        {
            // Remember this path as the browsed one, unless the
            // extension had to be appended to it.
            browsedPath = path;
            String newPath = withExtension(path);
            pathField.setText(newPath);
            // If the extension had to be appended, the final file was never confirmed in the Save
            // dialog. The path then counts as changed, so an overwrite check will still run. For
            // example, choosing "report" becomes "report" plus the extension and gets checked.
            pathChanged = !newPath.equalsIgnoreCase(path);
            if (pathChanged)
                browsedPath = "";
        }
    }

    /**
     * browsedPath is "" when nothing was browsed, so any non-empty typed path counts as changed.
     */
    void onPathTyped()
    {
        // Only prompt later about overwriting if the path differs
        // from the one chosen in the Save dialog (ignoring case).
        pathChanged = !pathField.getText().equalsIgnoreCase(browsedPath);
    }

    /**
     * Checks are ordered: page range first, then the path, then the directory's write access, then
     * confirming an overwrite. The first failure focuses the field or shows a message and returns
     * false.
     */
    boolean isInputValid()
    {
        // Check start and end pages of range.
        if (pageRangeButton != null && pageRangeButton.isSelected())
        {
            // Both must be positive numbers or empty.
            if (! isValidPage(startPageField))
            {
                startPageField.requestFocus();
                startPageField.selectAll();
                return false;
            }
            
            // End page must not be less than start page.
            if (! isValidPage(endPageField) ||
                (getEndPageN() > 0 && getStartPageN() > getEndPageN()))
            {
                endPageField.requestFocus();
                endPageField.selectAll();
                return false;
            }
            
            // If both are blank, set the start page to the
            // current one and ask the user to check it.
            if (getStartPageN() == 0 && getEndPageN() == 0)
            {
                startPageField.setText(Integer.toString(currentPage));
                startPageField.requestFocus();
                startPageField.selectAll();
                return false;
            }
        }
        
        // See whether the path and filename are OK.
        if (Environment.canWriteFile())
        {
            String pathname = getPathname();
            File file = new File(pathname);
            String dir = file.getParent();
            // A bare filename has no parent, so it is resolved against the working directory.
            if (dir == null)
                dir = System.getProperty("user.dir");
            File dirFile = new File(dir);
            // Rejected: an empty path, a path that names a directory, or a parent that does not
            // exist or is a file.
            if (pathname.length() == 0 ||
                file.isDirectory() ||
                !(dirFile.exists() && !dirFile.isFile()))
            {
                MessageBox mb = new MessageBox(FrameUtil.getFrame(this),
                                               viewerStrings.errorMessageTitle,
                                               viewerStrings.invalidFilename,
                                               viewerStrings.ok);
                mb.setVisible(true);
                return false;
            }

            // Check if directory is writable.
            if (!dirFile.canWrite())
            {
                MessageBox mb = new MessageBox(FrameUtil.getFrame(this),
                                               viewerStrings.errorMessageTitle,
                                               viewerStrings.noWriteAccess,
                                               viewerStrings.ok);
                mb.setVisible(true);
                return false;
            }

            // Check if file exists already.
            if (file.exists() && (pathChanged || !pathname.equalsIgnoreCase(browsedPath)))
            {
                MessageBox mb = new MessageBox(FrameUtil.getFrame(this),
                                               viewerStrings.exportWarningTitle,
                                               viewerStrings.exportQuestion,
                                               viewerStrings.ok,
                                               viewerStrings.cancel);
                mb.setVisible(true);
                if (mb.getResult() != 1)
                    return false;
            }
        }
        return true;
    }
    
    // A page field is valid if it is empty or holds a positive number.
    private boolean isValidPage(JTextField field)
    {
        // An empty field is allowed here; isInputValid() treats a blank range on its own.
        if (field.getText().length() == 0)
            return true;
        try
        {
            // Zero and negative numbers are rejected. Text that overflows an int fails to parse
            // and is also invalid.
            return Integer.parseInt(field.getText()) > 0;
        }
        catch (NumberFormatException exc)
        {
            return false;
        }
    }
     
    void close(boolean b)
    {
        confirmed = b;
        dispose();
    }

    public boolean getStatus() { return confirmed; }
    /**
     * Index into formats follows the combo order.
     */
    public int getFormatN() { return formatAt(formatCombo.getSelectedIndex()).getFormatN(); }

    public String getPathname() 
    { 
        // The extension is added on read, so the returned path always ends with the selected
        // format's extension unless it is empty.
        return pathField == null? "" : withExtension(pathField.getText());
    }

    private String withExtension(String path)
    {
        // An empty path stays empty instead of becoming just the extension.
        if (path.length() == 0)
            return "";
        
        // Check if the extension of the selected format is already part
        // of the path (ignoring case); otherwise append it in lower case.
        String extension;
        // Matching ignores case. For example, "A.PDF" is kept as it is when the extension is
        // ".pdf". The extension is appended as given, without adding a dot.
        extension = formatAt(formatCombo.getSelectedIndex()).getExtension().toLowerCase();
        if (path.toLowerCase().endsWith(extension))
            return path;
        return path + extension;
    }
    
    // Start page number in user-entered range, if any.
    public int getStartPageN()
    {
        return pageNumber(startPageField);
    }
    
    // End page number in user-entered range, if any.
    public int getEndPageN()
    {
        return pageNumber(endPageField);
    }

    // Page number in the field, or 0 if no range is selected or the text is not a number.
    private int pageNumber(JTextField field)
    {
        // Returns 0 when there are no range controls or All Pages is selected, so callers read 0
        // as "no limit".
        if (pageRangeButton == null || ! pageRangeButton.isSelected() || field == null)
            return 0;
        
        try
        {
            return Integer.parseInt(field.getText());
        }
        catch (NumberFormatException exc)
        {
            // An empty or non-numeric field also gives 0.
            return 0;
        }
    }
    
    private ExportFormatInfo formatAt(int n)
    {
        return (ExportFormatInfo)formats.elementAt(n);
    }
}
