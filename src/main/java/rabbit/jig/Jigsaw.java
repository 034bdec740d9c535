/*
 * Entry point and shared static state of the jigsaw program. main shows a logo window whose
 * background comes from createBaseImage and whose painting uses a JigPainter, then builds the
 * JigPane on the same frame. The static fields frame, jigPane, guidance and codeBase are shared
 * with other classes; JigTreePane reads codeBase. The OS and Java queries forward to system
 * properties or RabbitConstants. exit hides the frame and either ends the process or, in applet
 * mode, reports the outcome, deletes temporary files and throws on a nonzero code.
 */
package rabbit.jig;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import rabbit.util.ImageCreator;
import rabbit.util.ImageLoader;
import rabbit.util.Logo;
import rabbit.util.MessageDialog;
import rabbit.util.RabbitConstants;

public class Jigsaw {
	public final static boolean             FRAME_DISPOSE   = false;
	
	static                     boolean     isSecurityException;
	static                     boolean     isApplet;
	static                     boolean     isStoped;
	
	static                     JFrame      frame;
	static                     Jigsaw      jigsaw;
	static                     JLabel      guidance;
	static                     JigPane     jigPane;

	static                     String      codeBase;

	                           JigPainter  painter;

	static void setMessages() {
		MessageDialog.setInformationTitle(JigLocale.informationTitle);
		MessageDialog.setQuestionTitle(JigLocale.questionTitle);
		MessageDialog.setWarningTitle(JigLocale.warningTitle);
		MessageDialog.setErrorTitle(JigLocale.errorTitle);
		MessageDialog.setOkOption(JigLocale.okOption);
		MessageDialog.setOkCancelOption(JigLocale.okCancelOption);
		MessageDialog.setYesNoCancelOption(JigLocale.yesNoCancelOption);
	}

	public static void main(String[] args) {
		try {
			// Error output goes to standard output, so stack traces and normal output share one
			// stream.
			System.setErr(System.out);
			JFrame frame = new JFrame("Jigsaw");
			/* ここでロゴだけ表示されるウィンドウを生成および表示します。 */
			URL url = Jigsaw.class.getResource("images/jigsaw.png");
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			frame.setIconImage(image);
			url = Jigsaw.class.getResource("images/logo.png");
			image = null;
			// An interrupted load leaves image null; createBaseImage then throws, and the outer
			// catch ends with exit status 1.
			try {
				image = ImageLoader.loadImage(url, frame);
			} catch (InterruptedException e) {
			}
			Image bimage = createBaseImage(image, frame);
			final Logo logo = new Logo(frame, bimage, new JigPainter(image, frame));
			logo.setInterval(JigPainter.INTERVAL);
			logo.setVisible(true);
			JigPane.setLogo(logo);
			jigPane = new JigPane(frame);
			// The static frame is stored last, so exit finds it null if startup failed earlier.
			Jigsaw.frame = frame;
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * A solid image of the logo's size, every pixel one color, is drawn over the image from
	 * createGraphicsImage with a clip one pixel inside each edge. For a 200 by 100 logo the clip
	 * is 1,1,198,98, and the outer one-pixel ring stays as createGraphicsImage made it.
	 */
	static Image createBaseImage(Image image, JFrame frame) {
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		int len = w * h;
		int[] pix = new int[len];
		for (int i = 0; i < len; pix[i++] = 0xffe8f0d0);
		Image pimage = ImageCreator.createImage(pix, w, h);
		frame.pack();
		Image bimage = ImageCreator.createGraphicsImage(image, frame);
		Graphics g = bimage.getGraphics();
		g.setClip(1, 1, bimage.getWidth(null) - 2, bimage.getHeight(null) - 2);
		g.drawImage(pimage, 0, 0, null);
		return bimage;
	}

	public static String getUserLanguage() {
		return System.getProperty("user.language");
	}

	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	public static String getUserDir() {
		// In applet mode the code-base string is returned instead of the user.dir property.
		return isApplet ? codeBase : System.getProperty("user.dir");
	}

	public static String getOsArch() {
		return System.getProperty("os.arch");
	}

	public static String getOsName() {
		return System.getProperty("os.name");
	}

	public static String getOsVersion() {
		return System.getProperty("os.version");
	}

	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	public static String getJavaRuntimeVersion() {
		return System.getProperty("java.runtime.version");
	}

	public static String getJavaVendor() {
		return System.getProperty("java.vendor");
	}
	
	public static boolean isAfterJDK(String version) {
		return RabbitConstants.isAfterJDK(version);
	}

	public static boolean isOldJDK() {
		return RabbitConstants.isOldJDK();
	}
	
	public static boolean isSlowable() {
		return RabbitConstants.isSlowable();
	}
	
	public static boolean isLinux() {
		return RabbitConstants.isLinux();
	}
	
	public static boolean isMac() {
		return RabbitConstants.isMac();
	}

	public static boolean isWindows() {
		return RabbitConstants.isWindows();
	}
	
	public static void exit(int exitCode) throws NullPointerException {
		final JFrame frame = Jigsaw.frame;
		if (frame != null) {
			frame.setVisible(false);
			Jigsaw.frame = null;
		}
		jigPane = null;
		// Outside applet mode the process ends here, and nothing below runs.
		if (!isApplet) System.exit(exitCode);
		else {
			// isStoped is set by stop, so a shutdown begun there shows no dialog and leaves the
			// guidance text unchanged.
			if (!isStoped) {
				guidance.setHorizontalAlignment(SwingConstants.CENTER);
				if (exitCode == 0) {
					MessageDialog.informationMessage(JigLocale.alreadyExitMessage);
					guidance.setText(JigLocale.alreadyExitMessage);
				} else {
					guidance.setText(JigLocale.abnormallyTerminatedMessage);
					MessageDialog.informationMessage(JigLocale.abnormallyTerminatedMessage);
				}
			}
			// The temporary files are deleted whatever the exit code; an IOException while
			// locating them is only printed.
			try {
				File home = JigDesktop.getJigsawHome();
				File file = new File(home, "atach");
				file.delete();
				File base = JigImageLoader.getImageFile("baseimage.tmp");
				base.delete();
				File wall = JigImageLoader.getImageFile("wallimage.tmp");
				wall.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A nonzero code reaches the caller as a RuntimeException, after cleanup.
			if (exitCode != 0) throw new RuntimeException("Jigsaw aborted!");
		}
	}

	public String getAppletInfo() {
		return "Jigsaw Version 4.0\nCopyCenter Example Works 2002-2004";
	}

	JigPainter getPainter() {
		return painter;
	}
	
	public void stop() {
		// The flag is set before quit, so any exit call from this point skips the messages.
		isStoped = true;
		if (jigPane != null) {
			jigPane.quit(0);
			jigPane = null;
		}
	}
	
	public void destroy() {
	}
}
