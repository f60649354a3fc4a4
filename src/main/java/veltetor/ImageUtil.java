package veltetor;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Marks saved screenshots with the program's logo, so that a saved image shows where it came from.
 */
public class ImageUtil {

    /**
     * Draws logo.png at 30% opacity over the centre of image and writes the result to file as PNG.
     * A null file, as from a cancelled Save dialog, writes nothing. For example, a 64x64 logo on a
     * 1125x675 image is drawn at (530, 305).
     */
    public static void addImageWatermark(BufferedImage image, File file) {
        if (file == null)
            return;
        try {
            BufferedImage logo = ImageIO.read(ImageUtil.class.getResource("logo.png"));
            Graphics2D g = image.createGraphics();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            g.drawImage(logo, (image.getWidth() - logo.getWidth()) / 2, (image.getHeight() - logo.getHeight()) / 2, null);
            g.dispose();
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    
}
