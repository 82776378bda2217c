/*
 * Animates the switch from the renderer's current image to a region's image by writing frames into
 * the renderer's output pixel array. render captures the old, output and new arrays and then
 * either passes a timed animation to a ScaleTask or copies the new image straight into the output.
 * In both cases it then makes the region's container the scene's root level and the region its
 * default page, and stores the new image as the renderer's original. resample computes one frame
 * on a scale where a step of 1024 is the finished transition, as a stretch, a slide or a
 * cross-fade.
 */
package telmenix;

public class LevelTransition {
    private TelmeNix viewer;
    private Renderer source;
    /**
     * Set in render: the image being left, the renderer's visible buffer that every frame is
     * written into, and the incoming image, all read as width-by-height row-major arrays.
     */
    private int[] oldPixels;
    private int[] outPixels;
    private int[] newPixels;
    private int width;
    private int height;
    private int pixelCount;

    public LevelTransition(TelmeNix viewer) {
        this.viewer = viewer;
        source = viewer.getRenderer();
        width = source.getWidth();
        height = source.getHeight();
        pixelCount = width * height;
    }

    /**
     * Style 0 switches at once; any other style is animated by a ScaleTask built from this object,
     * the style, the direction and the scene's update interval.
     */
    public void render(Page region, int style, int direction) {
        boolean abort = TileManager.cancelled;
        ViewerUtil.showLevel(viewer, region.getContainer().getTooltip());
        region.runShowActions();
        region.runHoverActions();
        oldPixels = source.getOriginal();
        outPixels = source.getOutput();
        newPixels = region.getImagePixels();
        if (!abort && style != 0) {
            int scaleInterval = viewer.getScene().getUpdateInterval();
            ScaleTask scaleTask = new ScaleTask(this, style, direction,
                    scaleInterval);

            scaleTask.execute(source);
            viewer.getScene().setRootLevel(region.getContainer());
            region.getContainer().setDefaultPage(region);
            source.setOriginal(region.getImagePixels());
            return;
        }
        try {
            if (!abort) {
                // The copy is capped at the shorter length, so an incoming image with fewer pixels
                // leaves the rest of the output unchanged; an exception from the copy is ignored
                // before the redraw.
                int length = Math.min(pixelCount, newPixels.length);
                System.arraycopy(newPixels, 0, outPixels, 0, length);
            }
        } catch (Exception ex) {
        }
        source.redraw();
        viewer.getScene().setRootLevel(region.getContainer());
        region.getContainer().setDefaultPage(region);
        // Storing the new image as the original makes it the old image of the next transition.
        source.setOriginal(region.getImagePixels());
    }

    /**
     * Direction 0 brings the new image in from the top, 1 from the left, 2 from the right and 3
     * from the bottom; an unknown direction under stretch or slide leaves the output untouched.
     */
    public void resample(int step, int style, int direction) {
        boolean abort = TileManager.cancelled;
        int i = style;

        if (!abort) {
            switch (style) {
                case 2:
                    // Stretch: one image is squeezed while the other one expands.
                    switch (direction) {
                        case 0: {
                            // With height 400 and step 512, split is 200, so rows 0 to 199 show
                            // the whole new image squeezed into 200 rows and rows 200 to 399 the
                            // whole old image.
                            int split = height * step >> 10;
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? newPixels : oldPixels;
                                // The +1 keeps each sample inside the image: row 199 maps to 199 *
                                // 400 / 201 = 396, and neither divisor reaches zero when split is
                                // 0 or equals the height.
                                int offset = (index < split)
                                        ? (index * height / (split + 1))
                                        : ((index - split) * height / (height - split + 1));
                                int n = 0;

                                while (n < width) {
                                    outPixels[(index * width) + n] = source[n + (offset * width)];
                                    n++;
                                }
                                index++;
                            }
                            return;
                        }

                        case 1: {
                            int split = width * step >> 10;
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? newPixels : oldPixels;
                                int offset = (index < split)
                                        ? (index * width / (split + 1))
                                        : ((index - split) * width / (width - split + 1));
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    // A column is walked top to bottom: m advances one row, that
                                    // is width entries, per output pixel.
                                    outPixels[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 2: {
                            // Measured from the right edge, so step 0 gives split equal to width
                            // and an all-old frame, and step 1024 gives 0 and an all-new frame.
                            int split = width - (width * step >> 10);
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? oldPixels : newPixels;
                                int offset = (index < split)
                                        ? (index * width / (split + 1))
                                        : ((index - split) * width / (width - split + 1));
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    outPixels[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 3: {
                            int split = height - (height * step >> 10);
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? oldPixels : newPixels;
                                int offset = (index < split)
                                        ? (index * height / (split + 1))
                                        : ((index - split) * height / (height - split + 1));
                                int n = 0;

                                while (n < width) {
                                    outPixels[(index * width) + n] = source[n + (offset * width)];
                                    n++;
                                }
                                index++;
                            }
                            return;
                        }

                        default:
                            return;
                    }

                case 3:
                    // Slide: one image pushes the other one out of view.
                    switch (direction) {
                        case 0: {
                            // With height 400 and step 256, split is 100: output row 0 shows new
                            // row 300 (400 + 0 - 100) and row 100 shows old row 0, so the new
                            // image's bottom edge pushes in from the top.
                            int split = height * step >> 10;
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? newPixels : oldPixels;
                                int offset = (index < split)
                                        ? (height + index - split)
                                        : (index - split);
                                int n = 0;

                                while (n < width) {
                                    outPixels[(index * width) + n] = source[(offset * width) + n];
                                    n++;
                                }
                                index++;
                            }
                            return;
                        }

                        case 1: {
                            int split = width * step >> 10;
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? newPixels : oldPixels;
                                int offset = (index < split)
                                        ? (width + index - split)
                                        : (index - split);
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    outPixels[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 2: {
                            // With width 400 and step 256, split is 300: column 0 shows old column
                            // 100 and column 300 shows new column 0, so the old image moves left
                            // as the new one enters from the right.
                            int split = width - (width * step >> 10);
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? oldPixels : newPixels;
                                int offset = (index < split)
                                        ? (width + index - split)
                                        : (index - split);
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    outPixels[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 3: {
                            int split = height - (height * step >> 10);
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? oldPixels : newPixels;
                                int offset = (index < split)
                                        ? (height + index - split)
                                        : (index - split);
                                int n = 0;

                                while (n < width) {
                                    outPixels[(index * width) + n] = source[n + (offset * width)];
                                    n++;
                                }
                                index++;
                            }
                            return;
                        }

                        default:
                            return;
                    }

                default:
                    break;
            }
            // Cross-fade: scale the amount down to a 0..128 blend weight.
            step >>= 3;
            // Only the cross-fade path gets here; restarting i at zero blends the whole image.
            i = 0;
        }
        while (i < pixelCount) {
            // Channels are weighted in place without shifting them down; the largest product,
            // 0xFF0000 * 128, still fits in a positive int.
            int R1 = (oldPixels[i] & 0xff0000) * (128 - step);
            int G1 = (oldPixels[i] & 0xff00) * (128 - step);
            int B1 = (oldPixels[i] & 0xff) * (128 - step);
            int R2 = (newPixels[i] & 0xff0000) * step;
            int G2 = (newPixels[i] & 0xff00) * step;
            int B2 = (newPixels[i] & 0xff) * step;

            // Shifting by 7 divides by 128 and each mask drops bits spilled into the neighbouring
            // channel: old red 255, new red 0 and weight 64 give 0x7F8000, masked to 0x7F0000, red
            // 127. No alpha bits are carried into the result.
            outPixels[i]
                    = ((R1 >> 7) + (R2 >> 7)) & 0x00FF0000 | ((G1 >> 7)
                            + (G2 >> 7)) & 0x0000FF00 | ((B1 >> 7) + (B2 >> 7))
                            & 0x000000FF;
            i++;
            if (abort) {
                break;
            }
        }
    }
}
