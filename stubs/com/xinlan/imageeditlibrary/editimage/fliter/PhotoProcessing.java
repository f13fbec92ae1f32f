// Stand-in for com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing (image-edit library,
// not served; its native libphotoprocessing cannot be had): the same pixel work in Java.
// filterPhoto applies the preset filter of FilterItemGenerator's index (1 soften ... 12 mosaic);
// handleSmooth / handleWhiteSkin smooth and whiten with a level of 0..100. All three write the
// result into the given bitmap (like the native code, also when it is immutable) and filterPhoto
// returns it.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class PhotoProcessing {

    public static Bitmap filterPhoto(Bitmap bitmap, int index) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] blur = null;
        if (index == 1 || index == 11) {
            blur = boxBlur(px, w, h, Math.max(1, Math.min(w, h) / (index == 1 ? 60 : 30)));
        }
        if (index == 12) {
            mosaic(px, w, h, Math.max(2, Math.min(w, h) / 20));
            return write(bitmap, px, w, h);
        }
        float cx = w / 2f, cy = h / 2f, maxD = (float) Math.sqrt(cx * cx + cy * cy);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], a = c >>> 24;
            float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float l = 0.299f * r + 0.587f * g + 0.114f * b;
            float d = (float) Math.hypot(i % w - cx, i / w - cy) / maxD;
            switch (index) {
                case 1: { // 软化: halfway to a blur, a little lighter
                    int o = blur[i];
                    r = (r + ((o >> 16) & 0xff)) / 2 + 8;
                    g = (g + ((o >> 8) & 0xff)) / 2 + 8;
                    b = (b + (o & 0xff)) / 2 + 8;
                    break;
                }
                case 2: // 黑白
                    r = g = b = l;
                    break;
                case 3: { // 经典: more contrast, darker corners
                    float v = 1f - 0.45f * d * d;
                    r = ((r - 128) * 1.3f + 128) * v;
                    g = ((g - 128) * 1.3f + 128) * v;
                    b = ((b - 128) * 1.3f + 128) * v;
                    break;
                }
                case 4: // 华丽: richer colour
                    r = ((l + (r - l) * 1.6f) - 128) * 1.1f + 128;
                    g = ((l + (g - l) * 1.6f) - 128) * 1.1f + 128;
                    b = ((l + (b - l) * 1.6f) - 128) * 1.1f + 128;
                    break;
                case 5: { // 复古: sepia
                    float nr = 0.393f * r + 0.769f * g + 0.189f * b;
                    float ng = 0.349f * r + 0.686f * g + 0.168f * b;
                    b = 0.272f * r + 0.534f * g + 0.131f * b;
                    r = nr;
                    g = ng;
                    break;
                }
                case 6: // 优雅: softer colour, lifted tones
                    r = l + (r - l) * 0.7f;
                    g = l + (g - l) * 0.7f;
                    b = l + (b - l) * 0.7f;
                    r += (255 - r) * 0.15f;
                    g += (255 - g) * 0.15f;
                    b += (255 - b) * 0.15f;
                    break;
                case 7: { // 电影: contrast, teal shadows and orange highlights
                    float t = l / 255f - 0.5f;
                    r = (r - 128) * 1.2f + 128 + t * 50;
                    g = (g - 128) * 1.2f + 128 + t * 10;
                    b = (b - 128) * 1.2f + 128 - t * 50;
                    break;
                }
                case 8: { // 回忆: faded, warm, darker edges
                    float v = 1f - 0.25f * d * d;
                    r = (40 + (l + (r - l) * 0.4f) * 0.7f + 15) * v;
                    g = (40 + (l + (g - l) * 0.4f) * 0.7f) * v;
                    b = (40 + (l + (b - l) * 0.4f) * 0.7f - 15) * v;
                    break;
                }
                case 9: // 优格: milky, a touch of pink
                    r = r * 0.75f + 255 * 0.25f + 5;
                    g = g * 0.75f + 255 * 0.25f;
                    b = b * 0.75f + 255 * 0.25f + 3;
                    break;
                case 10: // 流年: yellowed, half-faded colour
                    r = (l + (r - l) * 0.5f) * 1.05f + 10;
                    g = (l + (g - l) * 0.5f) * 0.97f + 5;
                    b = (l + (b - l) * 0.5f) * 0.7f;
                    break;
                case 11: { // 发光: screen the blurred image over it
                    int o = blur[i];
                    r = 255 - (255 - r) * (255 - ((o >> 16) & 0xff) * 0.7f) / 255;
                    g = 255 - (255 - g) * (255 - ((o >> 8) & 0xff) * 0.7f) / 255;
                    b = 255 - (255 - b) * (255 - (o & 0xff) * 0.7f) / 255;
                    break;
                }
                default:
                    continue;
            }
            px[i] = (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
        return write(bitmap, px, w, h);
    }

    /** Edge-keeping blur: each pixel moves towards its neighbourhood mean, less so across edges. */
    public static void handleSmooth(Bitmap bitmap, float level) {
        if (level <= 0) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        float k = Math.min(level, 100) / 100f;
        int[] blur = boxBlur(px, w, h, Math.max(1, Math.round(Math.min(w, h) / 40f * k)));
        for (int i = 0; i < px.length; i++) {
            int c = px[i], o = blur[i];
            int diff = Math.abs(((c >> 16) & 0xff) - ((o >> 16) & 0xff))
                    + Math.abs(((c >> 8) & 0xff) - ((o >> 8) & 0xff)) + Math.abs((c & 0xff) - (o & 0xff));
            float t = k * Math.max(0f, 1f - diff / 200f);
            px[i] = (c & 0xff000000)
                    | (clamp(((c >> 16) & 0xff) * (1 - t) + ((o >> 16) & 0xff) * t) << 16)
                    | (clamp(((c >> 8) & 0xff) * (1 - t) + ((o >> 8) & 0xff) * t) << 8)
                    | clamp((c & 0xff) * (1 - t) + (o & 0xff) * t);
        }
        write(bitmap, px, w, h);
    }

    /** Brightening curve: lifts dark and middle tones more than highlights; white stays white. */
    public static void handleWhiteSkin(Bitmap bitmap, float level) {
        if (level <= 0) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        double beta = 1 + Math.min(level, 100) / 10.0;
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = clamp((float) (255 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta)));
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | (curve[(c >> 16) & 0xff] << 16) | (curve[(c >> 8) & 0xff] << 8) | curve[c & 0xff];
        }
        write(bitmap, px, w, h);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    private static void mosaic(int[] px, int w, int h, int size) {
        for (int by = 0; by < h; by += size) {
            for (int bx = 0; bx < w; bx += size) {
                int ex = Math.min(w, bx + size), ey = Math.min(h, by + size);
                long a = 0, r = 0, g = 0, b = 0, n = (long) (ex - bx) * (ey - by);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = px[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int c = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) px[y * w + x] = c;
                }
            }
        }
    }

    /** Mean over a (2r+1)² square, edges clamped; alpha is kept from the source. */
    private static int[] boxBlur(int[] src, int w, int h, int radius) {
        int[] tmp = new int[src.length], out = new int[src.length];
        pass(src, tmp, w, h, radius, 1, w);
        pass(tmp, out, h, w, radius, w, 1);
        return out;
    }

    // One direction: 'lines' lines of 'len' pixels, step between pixels 'step', between lines 'next'.
    private static void pass(int[] in, int[] out, int len, int lines, int radius, int step, int next) {
        int n = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * next;
            int r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[base + Math.min(len - 1, Math.max(0, k)) * step];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (in[base + i * step] & 0xff000000) | (r / n) << 16 | (g / n) << 8 | (b / n);
                int c0 = in[base + Math.max(0, i - radius) * step];
                int c1 = in[base + Math.min(len - 1, i + radius + 1) * step];
                r += ((c1 >> 16) & 0xff) - ((c0 >> 16) & 0xff);
                g += ((c1 >> 8) & 0xff) - ((c0 >> 8) & 0xff);
                b += (c1 & 0xff) - (c0 & 0xff);
            }
        }
    }

    /** Writes ARGB pixels back: setPixels when mutable, else the raw memory of a mutable twin. */
    private static Bitmap write(Bitmap bitmap, int[] px, int w, int h) {
        if (bitmap.isMutable()) {
            bitmap.setPixels(px, 0, w, 0, 0, w, h);
            return bitmap;
        }
        Bitmap twin = Bitmap.createBitmap(w, h, bitmap.getConfig());
        twin.setPixels(px, 0, w, 0, 0, w, h);
        ByteBuffer buf = ByteBuffer.allocate(twin.getByteCount());
        twin.copyPixelsToBuffer(buf);
        twin.recycle();
        buf.rewind();
        bitmap.copyPixelsFromBuffer(buf);
        return bitmap;
    }
}
