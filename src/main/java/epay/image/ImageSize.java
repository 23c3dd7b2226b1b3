/*
 * An immutable width and height pair; both fields are final and set once.
 */
package epay.image;

/**
 * The size an image is wanted at.
 */
public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
