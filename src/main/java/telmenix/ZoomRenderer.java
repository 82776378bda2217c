/*
 * Animates zooming into or out of a page's region of an image by resampling a rotated, scaled
 * rectangle onto a full-size output buffer. render and zoomFrame smooth the source pixels into the
 * shared smoothed buffer and execute a RenderTask or ZoomTask with this object, both buffers and
 * the scene's update interval. They then install the destination page's pixels as the renderer's
 * original image and make that page the root level's default page. renderFrame picks one of two
 * resampling paths from state; both read only the smoothed buffer, so smoothPixels must run on the
 * intended source first. composeLayers builds pixels for a page without its own image by rendering
 * each page, fully zoomed, from the nearest ancestor that has one.
 */
package telmenix;

import java.util.Vector;

/**
 * Compositor.
 */
public class ZoomRenderer {

    /** Reference to parent component. */
    private TelmeNix viewer;

    /** Reference to render source. */
    private Renderer source;

    /**
     * Render mode: 0 selects bilinear rendering, anything else the transformed one.
     */
    private int state;

    /**
     * Smoothed pixels.
     */
    private int[] smoothed;

    /**
     * Image dimensions.
     */
    private int width, height, pixelCount;

    /**
     * Create zoom renderer.
     * @param viewer TelmeNix
     */
    public ZoomRenderer(TelmeNix viewer) {
        this.viewer = viewer;
        // Width, height and the smoothed buffer size are read from the renderer once here, so
        // every buffer later passed in must hold at least width * height pixels.
        source = viewer.getRenderer();
        width = source.getWidth();
        height = source.getHeight();
        pixelCount = width * height;
        smoothed = new int[pixelCount];
        state = 0;
    }

    /**
     * Get render state.
     * @return state
     */
    public final int getState() {
        return state;
    }

    /**
     * Set render state.
     * @param s State
     */
    public final void setState(final int s) {
        state = s;
    }

    /**
     * Do composite render.
     * @param page Page
     */
    public void render(final Page page) {
        // Zooming in: the current original buffer is the starting image, and the page's own image
        // (or a composed one) becomes the new original only after the task has been executed.
        page.runShowActions();
        page.loadImage();
        int inbuf[] = source.getOriginal();
        int outbuf[] = source.getOutput();
        // Fills smoothed from the starting image, since renderFrame samples smoothed rather than
        // its inbuf argument in bilinear mode.
        smoothPixels(inbuf);
        int delay = viewer.getScene().getUpdateInterval();
        new RenderTask(this, page, inbuf, outbuf, delay).execute(source);
        int[] px = page.getImagePixels();
        // A page with no pixel data of its own gets an image rendered from its nearest ancestor
        // that has one.
        if (px == null) {
            px = composeLayers(page);
        }
        source.setOriginal(px);
        source.updateOutput();
        source.redraw();
        viewer.getScene().getRootLevel().setDefaultPage(page);
    }

    /**
     * Perform a zoom step from the current region towards its parent.
     */
    public void zoomFrame() {
        // Zooming out: the animation starts at the current default page, and both the starting
        // image and the new default page come from its parent.
        Page page = viewer.getScene().getRootLevel().getDefaultPage();
        Page parent  = page.getParent();
        parent.runShowActions();
        int[] inbuf = parent.getImagePixels();
        if (inbuf == null) {
            inbuf = composeLayers(parent);
        }
        int[] outbuf = source.getOutput();
        smoothPixels(inbuf);
        int delay = viewer.getScene().getUpdateInterval();
        new ZoomTask(this, page, inbuf, outbuf, delay).execute(source);
        source.setOriginal(inbuf);
        viewer.getScene().getRootLevel().setDefaultPage(parent);
    }

    /**
     * Render region.
     * @param page Page
     * @param step Step, 0..1024
     * @param inbuf Input buffer
     * @param outbuf Output buffer
     */
    public void renderFrame(final Page page, final int step, final int[] inbuf, final int[] outbuf) {
        if (state == 0) {
            renderBilinear(page, step, inbuf, outbuf);
        } else {
            renderTransformed(page, step, inbuf, outbuf);
        }
    }

    /**
     * Do the bilinear filter reproduction.
     * @param page Page
     * @param step Step, 0..1024
     * @param inbuf Input buffer
     * @param outbuf Output buffer
     */
    private void renderBilinear(final Page page, final int step, final int[] inbuf, final int[] outbuf) {
        // A step of 0 is raised to 1 before the blend factor is derived.
        int prec = (step == 0) ? 1 : step;
        int background = viewer.getScene().getBackgroundColor();
        int x, y, i, j;
        float gx = page.getOriginX(), gy = page.getOriginY(),
            radius = page.getRadius(), sz = page.getExtent();
        double angle = page.getAngle();
        float kz = (float) radius / (float) width;
        // (ax, ay) is the page origin plus half the vector (radius, extent) rotated by -angle,
        // i.e. the centre of the region box; with angle 0, origin (100, 50), radius 160 and extent
        // 120 it is (180, 110).
        int ax = (int) (gx + (radius * Math.cos(-angle * Math.PI / 180) -
                sz * Math.sin(-angle * Math.PI / 180)) / 2.f);
        int ay = (int) (gy + (radius * Math.sin(-angle * Math.PI / 180) +
                sz * Math.cos(-angle * Math.PI / 180)) / 2.f);
        // MK runs from about 0 to 1 with step; at MK = 1 the scale is radius / width, so radius
        // 160 on a 640-wide image shows a quarter-width window, and near MK = 0 the frame is
        // almost the unscaled image.
        float MK = ((float) prec) / 1024.f;
        kz = 1.0f - MK + MK * kz;
        // The view centre moves linearly from the image centre towards (ax, ay) as MK grows.
        gx = (1.0f - MK) * (width / 2) + MK * ax;
        gy = (1.0f - MK) * (height / 2) + MK * ay;
        // Rotation scales with MK to the fourth power, so at half way (MK = 0.5) only 1/16 of the
        // page angle is applied and most of the turn happens near the end.
        float rot = (float) (-angle / 180.0 * Math.PI * MK * MK * MK * MK);
        float ca = (float) Math.cos(rot), sa = (float) Math.sin(rot), radiusx, radiusy;
        int radiusw = width / 2;
        int radiush = height / 2;
        radiusx = kz * ca;
        radiusy = -kz * sa;
        float rwax = radiusw * radiusx;
        float rway = radiush * radiusy;
        float rwbx = radiusw * -radiusy;
        float rwby = radiush * radiusx;
        // The four corners of the sampled rectangle: corner0 top-left, corner2 top-right, corner1
        // bottom-left, corner3 bottom-right, each half the scaled, rotated screen size away from
        // the centre.
        float[] corner0 = new float[2];
        corner0[0] = -rwax + -rway + gx;
        corner0[1] = -rwbx + -rwby + gy;
        float[] corner2 = new float[2];
        corner2[0] = rwax + -rway + gx;
        corner2[1] = rwbx + -rwby + gy;
        float[] corner1 = new float[2];
        corner1[0] = -rwax + rway + gx;
        corner1[1] = -rwbx + rwby + gy;
        float[] corner3 = new float[2];
        corner3[0] = rwax + rway + gx;
        corner3[1] = rwbx + rwby + gy;

        int savxa, savya, savxb, savyb;
        // Edge positions are kept in 16.16 fixed point; the left and right edges advance down the
        // image by the per-row steps col*, and each row is walked linearly between them.
        savxa = (int) (65536 * corner0[0]);
        savya = (int) (65536 * corner0[1]);
        savxb = (int) (65536 * corner2[0]);
        savyb = (int) (65536 * corner2[1]);
        int colax = (int) (65536 * (corner1[0] - corner0[0]) / height);
        int colay = (int) (65536 * (corner1[1] - corner0[1]) / height);
        int colbx = (int) (65536 * (corner3[0] - corner2[0]) / height);
        int colby = (int) (65536 * (corner3[1] - corner2[1]) / height);
        int cx, cy, cstepX, cstepY;
        int i1, i2, p1, p2, p3, p4, r1, g1, b1, r2, g2, b2, r3, g3, b3, r4, g4, b4, fracX, fracY;
        for (j = 0; j < height; ++j) {
            cstepX = (savxb - savxa) / width;
            cstepY = (savyb - savya) / width;
            cx = savxa;
            cy = savya;
            for (i = 0; i < width; ++i) {
                x = cx >> 16;
                y = cy >> 16;
                // The sample needs its right and lower neighbours, so x and y must stay below
                // width - 1 and height - 1; anything outside the source shows the scene
                // background.
                if ((x < 0) || (x >= (width - 1)) || (y < 0) || (y >= (height - 1))) {
                    outbuf[i + j * width] = background;
                } else {
                    i1 = y * width + x;
                    p1 = smoothed[i1];
                    p2 = smoothed[i1 + 1];
                    p3 = smoothed[i1 + width];
                    p4 = smoothed[i1 + width + 1];
                    r1 = (p1 >> 16) & 0xff;
                    g1 = (p1 >> 8) & 0xff;
                    b1 = (p1) & 0xff;
                    r2 = (p2 >> 16) & 0xff;
                    g2 = (p2 >> 8) & 0xff;
                    b2 = (p2) & 0xff;
                    r3 = (p3 >> 16) & 0xff;
                    g3 = (p3 >> 8) & 0xff;
                    b3 = (p3) & 0xff;
                    r4 = (p4 >> 16) & 0xff;
                    g4 = (p4 >> 8) & 0xff;
                    b4 = (p4) & 0xff;
                    // The low 16 bits of the fixed-point position give the blend weights, 0 to
                    // 65535.
                    fracX = cx & 0xffff;
                    fracY = cy & 0xffff;
                    // Each channel blends horizontally on both rows, then vertically: r1 = 100, r2
                    // = 200 with fracX = 32768 gives (6553600 + 3276800) >> 16 = 150; the products
                    // stay below 65536 * 255 and fit in an int.
                    i1 = ((r1 << 16) + fracX * (r2 - r1)) >> 16;
                    i2 = ((r3 << 16) + fracX * (r4 - r3)) >> 16;
                    r1 = ((i1 << 16) + fracY * (i2 - i1)) >> 16;
                    i1 = ((g1 << 16) + fracX * (g2 - g1)) >> 16;
                    i2 = ((g3 << 16) + fracX * (g4 - g3)) >> 16;
                    g1 = ((i1 << 16) + fracY * (i2 - i1)) >> 16;
                    i1 = ((b1 << 16) + fracX * (b2 - b1)) >> 16;
                    i2 = ((b3 << 16) + fracX * (b4 - b3)) >> 16;
                    b1 = ((i1 << 16) + fracY * (i2 - i1)) >> 16;
                    // The output pixel is always opaque.
                    outbuf[i + j * width] = 0xff000000 + ((r1 << 16) & 0xff0000) +
                            ((g1 << 8) & 0xff00) + b1;
                }
                cx += cstepX;
                cy += cstepY;
            }
            savxa += colax;
            savya += colay;
            savxb += colbx;
            savyb += colby;
        }
    }

    /**
     * Copy the input and draw the transformed region over it.
     * @param page Page
     * @param step Step, 0..1024
     * @param inbuf Input buffer
     * @param outbuf Output buffer
     */
    private void renderTransformed(final Page page, final int step, final int[] inbuf, final int[] outbuf) {
        // Here the blend runs the other way: step 0 gives MK = 1023/1024 and step 1023 or more is
        // clamped to prec 5, so MK never falls below 5/1024.
        int prec = (1023 - step);
        if (prec < 5) {
            prec = 5;
        }
        // The input is copied first so that destination pixels the region does not reach keep the
        // underlying image.
        for (int ppi = 0; ppi < (width * height); ppi++) {
            outbuf[ppi] = inbuf[ppi];
        }
        viewer.getScene().getBackgroundColor();
        int x, y, i, j, u, v;
        float gx = page.getOriginX(), gy = page.getOriginY(),
            radius = page.getRadius(), sz = page.getExtent();
        // baseX and baseY anchor the source walk at the page origin, truncated to whole pixels.
        int baseX = (int) gx, baseY = (int) gy;
        double angle = page.getAngle();
        float kz = (float) radius / (float) width;
        int ax = (int) (gx + (radius * Math.cos(-angle * Math.PI / 180) -
                sz * Math.sin(-angle * Math.PI / 180)) / 2.f);
        int ay = (int) (gy + (radius * Math.sin(-angle * Math.PI / 180) +
                sz * Math.cos(-angle * Math.PI / 180)) / 2.f);
        float MK = ((float) prec) / 1024.f;
        kz = 1.0f - MK + MK * kz;
        gx = (1.0f - MK) * (width / 2) + MK * ax;
        gy = (1.0f - MK) * (height / 2) + MK * ay;
        float rot = (float) (-angle / 180.0 * Math.PI * MK * MK * MK * MK);
        float ca = (float) Math.cos(rot), sa = (float) Math.sin(rot), radiusx, radiusy;
        int radiusw = width / 2;
        int radiush = height / 2;
        radiusx = kz * ca;
        radiusy = -kz * sa;
        float rwax = radiusw * radiusx;
        float rway = radiush * radiusy;
        float rwbx = radiusw * -radiusy;
        float rwby = radiush * radiusx;
        float[] corner0 = new float[2];
        corner0[0] = -rwax + -rway + gx;
        corner0[1] = -rwbx + -rwby + gy;
        float[] corner2 = new float[2];
        corner2[0] = rwax + -rway + gx;
        corner2[1] = rwbx + -rwby + gy;
        float[] corner1 = new float[2];
        corner1[0] = -rwax + rway + gx;
        corner1[1] = -rwbx + rwby + gy;
        float[] corner3 = new float[2];
        corner3[0] = rwax + rway + gx;
        corner3[1] = rwbx + rwby + gy;

        int tpx, tpy;
        int color;

        int savxa, savya, savxb, savyb;
        savxa = (int) (65536 * corner0[0]);
        savya = (int) (65536 * corner0[1]);
        savxb = (int) (65536 * corner2[0]);
        savyb = (int) (65536 * corner2[1]);
        int colax = (int) (65536 * (corner1[0] - corner0[0]) / height);
        int colay = (int) (65536 * (corner1[1] - corner0[1]) / height);
        int colbx = (int) (65536 * (corner3[0] - corner2[0]) / height);
        int colby = (int) (65536 * (corner3[1] - corner2[1]) / height);
        int cx, cy, cstepX, cstepY, dx, dy, colx, coly, rowx, rowy;
        int i1, i2, p1, p2, p3, p4, r1, g1, b1, r2, g2, b2, r3, g3, b3, r4, g4, b4, fracX, fracY;
        // Per-column and per-row source steps in 16.16 fixed point walk the page's region rotated
        // by -angle, covering radius source pixels across width output columns.
        colx = (int) (1 * 65536 * Math.cos(-angle * Math.PI / 180) * radius / width);
        rowx = (int) (-1 * 65536 * Math.sin(-angle * Math.PI / 180) * radius / width);
        coly = (int) (1 * 65536 * Math.sin(-angle * Math.PI / 180) * radius / width);
        rowy = (int) (1 * 65536 * Math.cos(-angle * Math.PI / 180) * radius / width);
        dx = dy = 0;
        for (j = 0; j < height; ++j) {
            cstepX = (savxb - savxa) / width;
            cstepY = (savyb - savya) / width;
            cx = savxa;
            cy = savya;
            for (i = 0; i < width; ++i) {
                x = cx >> 16;
                y = cy >> 16;
                // (u, v) is the source sample within the page region; (x, y) is where it lands in
                // the output, so each pixel is pushed to a destination rather than pulled from a
                // source.
                u = (dx >> 16) + baseX;
                v = (dy >> 16) + baseY;
                // Destination x and y must be strictly positive and source u and v leave room for
                // the right and lower neighbours used by the blend.
                if ((x > 0) && (x < width) && (y > 0) && (y < height) && (u >= 0) &&
                        (u < (width - 1)) && (v >= 0) && (v < (height - 1))) {
                    tpx = u;
                    tpy = v;
                    i1 = tpy * width + tpx;
                    p1 = smoothed[i1];
                    p2 = smoothed[i1 + 1];
                    p3 = smoothed[i1 + width];
                    p4 = smoothed[i1 + width + 1];
                    r1 = (p1 >> 16) & 0xff;
                    g1 = (p1 >> 8) & 0xff;
                    b1 = (p1) & 0xff;
                    r2 = (p2 >> 16) & 0xff;
                    g2 = (p2 >> 8) & 0xff;
                    b2 = (p2) & 0xff;
                    r3 = (p3 >> 16) & 0xff;
                    g3 = (p3 >> 8) & 0xff;
                    b3 = (p3) & 0xff;
                    r4 = (p4 >> 16) & 0xff;
                    g4 = (p4 >> 8) & 0xff;
                    b4 = (p4) & 0xff;
                    fracX = dx & 0xffff;
                    fracY = dy & 0xffff;
                    i1 = ((r1 << 16) + fracX * (r2 - r1)) >> 16;
                    i2 = ((r3 << 16) + fracX * (r4 - r3)) >> 16;
                    r1 = ((i1 << 16) + fracY * (i2 - i1)) >> 16;
                    i1 = ((g1 << 16) + fracX * (g2 - g1)) >> 16;
                    i2 = ((g3 << 16) + fracX * (g4 - g3)) >> 16;
                    g1 = ((i1 << 16) + fracY * (i2 - i1)) >> 16;
                    i1 = ((b1 << 16) + fracX * (b2 - b1)) >> 16;
                    i2 = ((b3 << 16) + fracX * (b4 - b3)) >> 16;
                    b1 = ((i1 << 16) + fracY * (i2 - i1)) >> 16;
                    color = 0xff000000 + ((r1 << 16) & 0xff0000) + ((g1 << 8) & 0xff00) + b1;
                    outbuf[x + y * width] = color;
                }
                dx += colx;
                dy += coly;
                cx += cstepX;
                cy += cstepY;
            }
            savxa += colax;
            savya += colay;
            savxb += colbx;
            savyb += colby;
            // The source offset restarts at the start of the next row of the rotated region
            // instead of carrying on from the previous row's end.
            dx = rowx * (j + 1);
            dy = rowy * (j + 1);
        }
    }

    /**
     * Compose list of layers.
     * @param reg Page
     * @return Buffer
     */
    private int[] composeLayers(final Page reg) {
        // Walks up the parent chain, collecting the page and each ancestor without an image, until
        // a parent reports hasImage; the loop has no other exit, so such an ancestor must exist.
        Vector regions = new Vector();
        Page endRegion = reg;
        int[] inbuf;
        int[] outbuf;
        int[] tbuf;
        while (true) {
            regions.addElement(endRegion);
            endRegion = endRegion.getParent();
            boolean process = endRegion.hasImage();
            if (process) {
                inbuf = endRegion.getImagePixels();
                outbuf = new int[pixelCount];
                // Replays from the ancestor downward: with reg and its parent collected, the
                // parent is rendered from the ancestor's pixels first, then reg from that result.
                int m = regions.size() - 1;
                for (int l = m; l >= 0; l--) {
                    smoothPixels(inbuf);
                    // Step 1024 renders each layer at its fully zoomed end state, using whichever
                    // mode state currently selects.
                    renderFrame((Page) regions.elementAt(l), 1024, inbuf, outbuf);
                    // The buffers swap after each layer, so inbuf always holds the latest result
                    // and is what gets returned.
                    tbuf = inbuf;
                    inbuf = outbuf;
                    outbuf = tbuf;
                }
                break;
            }
        }
        return inbuf;
    }

    /**
     * Perform smoothing of input buffer.
     * Border pixels are copied unsmoothed.
     * @param px Input pixels
     */
    private void smoothPixels(final int[] px) {
        // Interior pixels become half the centre plus an eighth of each of the four direct
        // neighbours, per channel.
        for (int i = 1, bi = width; i < height - 1; ++i) {
            for (int j = 1; j < width - 1; ++j) {
                // Masking each channel's low bits before the shift keeps bits from crossing into
                // the next channel; four neighbour terms reach at most 124 and the centre at most
                // 127, so the sum of 251 cannot carry between channels.
                int p1 = (px[j + bi - width] & 0x00f8f8f8) >> 3;
                int p2 = (px[j + bi + width] & 0x00f8f8f8) >> 3;
                int p3 = (px[j + bi - 1] & 0x00f8f8f8) >> 3;
                int p4 = (px[j + bi + 1] & 0x00f8f8f8) >> 3;
                // Example red channel: centre 200 gives 100, neighbours of 100 give 96 >> 3 = 12
                // each, total 148.
                int p5 = (px[j + bi] & 0x00fefefe) >> 1;
                smoothed[j + bi] = 0xff000000 + p1 + p2 + p3 + p4 + p5;
            }
            bi += width;
        }
        // Left and right border columns are copied unchanged.
        for (int ii = 0; ii < (height * width); ii += width) {
            smoothed[ii] = px[ii];
            smoothed[ii + width - 1] = px[ii + width - 1];
        }
        // Top and bottom rows are copied unchanged, filling the borders the interior loop skips.
        for (int jj = 0; jj < width; ++jj) {
            smoothed[jj] = px[jj];
            smoothed[pixelCount - 1 - jj] = px[pixelCount - 1 - jj];
        }
    }
}
