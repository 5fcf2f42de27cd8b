/*
 * Loads images by resource path through one lazily created instance that keeps a cache keyed by
 * path.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images from the jar's resources. getImage keeps what it loads; loadImage does not, so the
 * caller can drop a level's images.
 */
public final class ImageLoader {

    private static ImageLoader instance;
    private final Hashtable images = new Hashtable();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Image getImage(String path) {
        Image image = (Image) images.get(path);
        // A path is loaded and stored only on its first request; later calls return the same
        // Image. A failed load throws before put, so nothing is cached for that path.
        if (image == null) {
            image = loadImage(path);
            images.put(path, image);
        }
        return image;
    }

    public Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // The checked IOException becomes an unchecked exception carrying the path, so callers
            // need no try block.
            throw new RuntimeException(path);
        }
    }
}
