/*
 * Stand-in for MuPDFCore, the app's binding to the native MuPDF renderer, which no registry here
 * serves. It hands the work on to Apache PDFBox: it opens the document, counts its pages and
 * renders the asked page.
 */
package com.minolio.quranhd;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class MuPDFCore {
    /**
     * Bitmaps of pages no longer shown, reused for the next page of the same size.
     */
    public static final Stack<Bitmap> RECYCLED_BITMAPS = new Stack<Bitmap>();

    public boolean beingUsed;

    private final PDDocument document;
    private final PDFRenderer renderer;

    public MuPDFCore(InputStream pdf) throws IOException {
        document = PDDocument.load(pdf);
        renderer = new PDFRenderer(document);
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    /**
     * Renders the page scaled to pageW x pageH and gives its patchW x patchH part at patchX,
     * patchY; night mode inverts the colours.
     */
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY,
                                        int patchW, int patchH, boolean nightMode) {
        BufferedImage image = new BufferedImage(pageW, pageH, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, pageW, pageH);
        PDRectangle box = document.getPage(page).getCropBox();
        graphics.scale(pageW / box.getWidth(), pageH / box.getHeight());
        try {
            renderer.renderPageToGraphics(page, graphics);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(patchX, patchY, patchW, patchH, null, 0, patchW);
        if (nightMode) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] ^= 0x00FFFFFF;
            }
        }
        Bitmap bitmap = recycledBitmap(patchW, patchH);
        bitmap.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
        return bitmap;
    }

    private static Bitmap recycledBitmap(int width, int height) {
        synchronized (RECYCLED_BITMAPS) {
            for (Bitmap bitmap : RECYCLED_BITMAPS) {
                if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.isMutable()) {
                    RECYCLED_BITMAPS.remove(bitmap);
                    return bitmap;
                }
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
