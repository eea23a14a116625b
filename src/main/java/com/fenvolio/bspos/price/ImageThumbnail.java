/*
 * Turns the bytes of an encoded image into a smaller JPEG and returns it as a Base64 string. The
 * image is scaled down to fit inside maxWidth by maxHeight while keeping its aspect ratio, and it
 * is never enlarged.
 */
package com.fenvolio.bspos.price;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class ImageThumbnail {

    private ImageThumbnail() {
    }

    public static String createThumbnail(byte[] imageData, int maxWidth, int maxHeight) throws IOException {
        // Null or empty input returns null instead of throwing.
        if (imageData == null || imageData.length == 0) {
            return null;
        }

        BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(imageData));
        // ImageIO.read returns null when no installed reader recognises the bytes, so that case
        // becomes an IOException.
        if (originalImage == null) {
            throw new IOException("Invalid image format.");
        }

        // The smaller of the two ratios makes both sides fit; for example, 800 by 600 in a 200 by
        // 200 box gives min(0.25, 0.333) = 0.25, so the thumbnail is 200 by 150.
        double scale = Math.min((double) maxWidth / originalImage.getWidth(),
                (double) maxHeight / originalImage.getHeight());
        // Capping at 1 keeps small images at their own size; 100 by 50 in a 200 by 200 box would
        // give 2.0 and stays 100 by 50.
        if (scale > 1.0d) {
            scale = 1.0d;
        }

        int width = (int) Math.round(originalImage.getWidth() * scale);
        int height = (int) Math.round(originalImage.getHeight() * scale);

        // An RGB image without alpha suits JPEG, which has no alpha channel.
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumbnail.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.drawImage(originalImage, 0, 0, width, height, null);
        } finally {
            // Disposing in finally releases the Graphics2D even if drawing throws.
            graphics.dispose();
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer for the format is found, so the false result
        // is turned into an exception.
        boolean written = ImageIO.write(thumbnail, "jpg", output);
        if (!written) {
            throw new IOException("Could not encode thumbnail as JPEG.");
        }

        return Base64.getEncoder().encodeToString(output.toByteArray());
    }
}
