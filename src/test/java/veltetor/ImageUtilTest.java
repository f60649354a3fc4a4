/*
 * Checks addImageWatermark by marking a new black image into a temporary file and reading the PNG
 * back, and checks that a null file returns quietly.
 */
package veltetor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * The Save job past its file dialog: the watermark and the PNG it writes.
 */
class ImageUtilTest {

    @TempDir Path dir;

    @Test
    void writesPngMarkedAtTheCentreOnly() throws Exception {
        File file = dir.resolve("shot.png").toFile();
        ImageUtil.addImageWatermark(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), file);

        BufferedImage saved = ImageIO.read(file);
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // A fresh TYPE_INT_RGB image is all black and the mask drops alpha, so a nonzero colour at
        // the centre can only come from the logo.
        assertNotEquals(0, saved.getRGB(150, 100) & 0xFFFFFF);
        // The corners must stay black, so the centred logo reaches neither edge.
        assertEquals(0, saved.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0, saved.getRGB(299, 199) & 0xFFFFFF);
    }

    @Test
    void cancelledDialogWritesNothing() {
        assertDoesNotThrow(() -> ImageUtil.addImageWatermark(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), null));
    }

}
