package rabbit.jig;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Taskbar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JPanel;

import rabbit.util.Logo;
import rabbit.util.RabbitConstants;
import rabbit.util.SetLayout;

/**
 * The panel to manage piece and board.
 *
 */
public class JigPane extends JPanel {
	/** The smooth move. */
	public static final boolean SMOOTH = true;
	/** The properties file name. */
	public static final String PROPERTIES_NAME = ".properties";
	/** The logo. */
    private static Logo _logo;
    /** The object of the logo. */
    static Object _objLogo = new Object();
    /** Get the logo. */
    public static Object getLogo() {
    	// Reads and writes both lock _objLogo, so they never interleave.
    	synchronized (_objLogo) {
    		return(_logo);
    	}
    }
    /** Set the logo. */
    public static void setLogo(Logo logo) {
    	synchronized (_objLogo) {
            // Passing null hides and disposes the current logo before dropping it.
            if (logo == null && _logo != null) {
            	_logo.setVisible(false);
            	_logo.dispose();
            }
    		_logo = logo;
    	}
    }
    /** The parent main frame. */
    JFrame frame;
	/** The user directory. */
	public static final String USER_DIR = "jigsaw";
	/** The main desktop to manage piece and board. */
	JigDesktop jigDesktop;
    /**
     * Create a main pane.
     * @param frame The parent main frame.
     */
	public JigPane(JFrame frame)
	throws IOException {
		this.frame = frame;
		URL url = Jigsaw.class.getResource("images/jigsaw.png");
		if (url != null) {
	        frame.setIconImage((new ImageIcon(url)).getImage());
	        // The taskbar features may be unsupported; failures are ignored.
	        try {
		        Image image = frame.getIconImage();
		        String newBadgeString = frame.getTitle();

		        // Get the Taskbar instance
		        Taskbar taskbar = Taskbar.getTaskbar();

		        taskbar.setIconBadge(newBadgeString);

		        // Change the Dock icon image
		        taskbar.setIconImage(image);
	        } catch (Exception e) { }
		}
        // windowClosed is delivered only after the frame is disposed, which DISPOSE_ON_CLOSE does
        // on close.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The listener reads jigDesktop when events arrive. It is assigned below before
        // setVisible, so windowOpened always finds it set.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                jigDesktop.windowOpened();
            }
            @Override
            public void windowClosed(WindowEvent e) {
                jigDesktop.windowClosed();
            }
        });
        Container c = frame.getContentPane();
	    c.setLayout(new GridLayout());
	    c.add(this);
	    
		jigDesktop = new JigDesktop(frame);

		// header
		JPanel pHeader = jigDesktop.createHeader();
		// main panel
		setLayout(new GridBagLayout());
		// The header row keeps its height (weights 0.0); the desktop row below takes all extra
		// space (weights 1.0).
		rabbit.util.SetLayout.constraint(this, pHeader,
				0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
				0, 0, 0, 0, 0, 0);

		if (!RabbitConstants.isOldJDK()) {
			jigDesktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		}
	    jigDesktop.addMouseListener(jigDesktop);
        jigDesktop.addMouseMotionListener(jigDesktop);
	    rabbit.util.SetLayout.constraint(this, jigDesktop,
	    		0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
				0, 0, 0, 0, 0, 0);

	    // pack lays out the components first; setBounds then puts back the bounds read from the
	    // properties file, or the default desktop bounds on a first start.
	    Rectangle bounds = frame.getBounds();
	    frame.pack();
	    jigDesktop.setLookAndFeel();
	    frame.setBounds(jigDesktop.isPropertiesExists ? bounds : JigDesktop.getDesktopBounds());

	    // The image pane is created before the frame becomes visible.
	    jigDesktop.createImagePane(jigDesktop.getImagePath());
        frame.setVisible(true);
	}
    /** Quit the Desktop */
	public void quit(int exitCode) {
		jigDesktop.quit(exitCode);
	}
}
