/*
 * Keeps images between steps as gzipped serialized data in a jigsaw folder under the user home.
 * getImageFile checks or creates that folder and resolves a file inside it. saveImage writes the
 * width and then the packed int pixels, and loadImage reads them back in that same order to
 * rebuild the image. Each failure is reported through a message dialog.
 */
package rabbit.jig;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import rabbit.util.ImageCreator;
import rabbit.util.MessageDialog;
import rabbit.util.PixelsLoader;

public class JigImageLoader {
    /**
     * Returns the file in the folder whether or not it exists yet; a blocking folder or file, or
     * an I/O error, shows a message and calls Jigsaw.exit(1).
     */
    public static File getImageFile(String fileName) {
        File file = null;
        try {
            File dir = new File(Jigsaw.getUserHome(), "jigsaw");
            if (!dir.exists()) {
                dir.mkdirs();
            } else if (!dir.isDirectory()) {
                MessageDialog.errorMessage(JigLocale.fileExistsError + "\n" + dir.getCanonicalPath());
                Jigsaw.exit(1);
            }
            file = new File(dir, fileName);
            if (file.exists()) {
                if (!file.isFile()) {
                    MessageDialog.errorMessage(JigLocale.notFileError + "\n" + file.getCanonicalPath());
                    Jigsaw.exit(1);
                } else if (!file.canWrite()) {
                    MessageDialog.errorMessage(JigLocale.readOnlyError + "\n" + file.getCanonicalPath());
                    Jigsaw.exit(1);
                }
            }
            // Deletion is scheduled for JVM exit, so each stored image lasts only for the current
            // run.
            file.deleteOnExit();
        } catch (IOException ioe) {
            MessageDialog.errorMessage(ioe);
            Jigsaw.exit(1);
        }
        return file;
    }

    public static void saveImage(String saveFile, Image image) {
        ObjectOutputStream oos = null;
        try {
            File file = getImageFile(saveFile);
            // Takes the whole image, so the array holds width times height values.
            int[] pixels = PixelsLoader.getPixels(image, 0, 0, image.getWidth(null), image.getHeight(null));
            oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
            // Only the width is written; loadImage recovers the height from the pixel count.
            oos.writeObject(new Integer(image.getWidth(null)));
            oos.writeObject(pixels);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            MessageDialog.errorMessage(ioe);
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException doNothing) {
            }
        }
    }

    public static Image loadImage(String loadFile) {
        Image image = null;
        ObjectInputStream ois = null;
        try {
            try {
                File file = getImageFile(loadFile);
                if (file.exists()) {
                    ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)));
                    int width = ((Integer) ois.readObject()).intValue();
                    int[] pixels = (int[]) ois.readObject();
                    // For example, a width of 640 with 307200 pixels gives 307200 / 640 = 480
                    // rows.
                    image = ImageCreator.createImage(pixels, width, pixels.length / width);
                } else {
                    // A missing file only shows a message, and the method then returns null.
                    MessageDialog.errorMessage(JigLocale.imageFileNotFound + "\n" + file.getCanonicalPath());
                }
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
                MessageDialog.errorMessage(cnfe);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                MessageDialog.errorMessage(ioe);
            }
        } catch (Throwable ignored) {
            // any other failure leaves the image null
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException doNothing) {
            }
        }
        return image;
    }
}
