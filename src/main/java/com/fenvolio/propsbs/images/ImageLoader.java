package com.fenvolio.propsbs.images;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Carga las imagenes del programa: las de los productos (guardadas en la base de datos) y los iconos de los
 * recursos.
 */
public final class ImageLoader {

    /** Carpeta de los recursos donde estan las imagenes del programa. */
    public static final String IMAGE_FOLDER = "/com/fenvolio/bspos/image/";

    private static final Logger LOG = Logger.getLogger(ImageLoader.class.getName());

    private ImageLoader() {
    }

    /**
     * Los bytes de una imagen guardada (PNG, JPEG, GIF o BMP), listos para leerse con {@link ImageIO}: tal cual,
     * o decodificados si se guardaron en Base64 (texto). Null si no hay datos o si no estan en un formato de imagen.
     */
    public static byte[] load(byte[] stored) {
        if (stored == null || stored.length == 0) {
            return null;
        }
        // Bytes that ImageIO already recognizes are returned unchanged. Only unrecognized data is
        // tried as Base64 text.
        if (isImage(stored)) {
            return stored;
        }
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped text still decodes. Bad padding throws.
            byte[] decoded = Base64.getMimeDecoder().decode(stored);
            if (isImage(decoded)) {
                return decoded;
            }
        } catch (IllegalArgumentException ex) {
            // no es Base64
        }
        // Only the length is logged, never the bytes themselves.
        LOG.log(Level.WARNING, "unreadable image ({0} bytes)", stored.length);
        return null;
    }

    /**
     * Un icono de los recursos: el archivo {@code name} junto a la clase dada o, si ahi no esta, en la carpeta de
     * imagenes del programa ({@link #IMAGE_FOLDER}). Null si no existe.
     */
    public static Icon load(String name, Class<?> owner) {
        // A null owner skips the lookup next to a class and goes straight to the program's folder.
        URL url = owner == null ? null : owner.getResource(name);
        if (url == null) {
            // A name starting with "/" is an absolute classpath path and is used as is. Any other
            // name is resolved under IMAGE_FOLDER.
            url = ImageLoader.class.getResource(name.startsWith("/") ? name : IMAGE_FOLDER + name);
        }
        if (url == null) {
            LOG.log(Level.WARNING, "image not found: {0}", name);
            return null;
        }
        return new ImageIcon(url);
    }

    /** Los datos empiezan como un formato de imagen que ImageIO sabe leer. */
    private static boolean isImage(byte[] data) {
        // createImageInputStream can return null. Only the format is detected and nothing is
        // decoded, so a truncated image still counts as an image.
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            return in != null && ImageIO.getImageReaders(in).hasNext();
        } catch (IOException ex) {
            return false;
        }
    }
}
