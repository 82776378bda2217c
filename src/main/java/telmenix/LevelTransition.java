package telmenix;

public class LevelTransition {
    private TelmeNix viewer;
    private Renderer source;
    private int[] octets;
    private int[] bits;
    private int[] bytes;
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

    public void render(Page region, int imgx, int imgy) {
        boolean abort = TileManager.cancelled;
        ViewerUtil.showLevel(viewer, region.getContainer().getTooltip());
        region.runShowActions();
        region.runHoverActions();
        octets = source.getOriginal();
        bits = source.getOutput();
        bytes = region.getImagePixels();
        if (!abort && imgx != 0) {
            int scaleInterval = viewer.getScene().getUpdateInterval();
            ScaleTask scaleTask = new ScaleTask(this, imgx, imgy,
                    scaleInterval);

            scaleTask.execute(source);
            viewer.getScene().setRootLevel(region.getContainer());
            region.getContainer().setDefaultPage(region);
            source.setOriginal(region.getImagePixels());
            return;
        }
        try {
            if (!abort) {
                int length = Math.min(pixelCount, bytes.length);
                System.arraycopy(bytes, 0, bits, 0, length);
            }
        } catch (Exception ex) {
        }
        source.redraw();
        viewer.getScene().setRootLevel(region.getContainer());
        region.getContainer().setDefaultPage(region);
        source.setOriginal(region.getImagePixels());
    }

    public void resample(int mode, int dir, int fraction) {
        boolean abort = TileManager.cancelled;
        int i = dir;

        if (!abort) {
            switch (dir) {
                case 2:
                    // Stretch: one image is squeezed while the other one expands.
                    switch (fraction) {
                        case 0: {
                            int split = height * mode >> 10;
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? bytes : octets;
                                int offset = (index < split)
                                        ? (index * height / (split + 1))
                                        : ((index - split) * height / (height - split + 1));
                                int n = 0;

                                while (n < width) {
                                    bits[(index * width) + n] = source[n + (offset * width)];
                                    n++;
                                }
                                index++;
                            }
                            return;
                        }

                        case 1: {
                            int split = width * mode >> 10;
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? bytes : octets;
                                int offset = (index < split)
                                        ? (index * width / (split + 1))
                                        : ((index - split) * width / (width - split + 1));
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    bits[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 2: {
                            int split = width - (width * mode >> 10);
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? octets : bytes;
                                int offset = (index < split)
                                        ? (index * width / (split + 1))
                                        : ((index - split) * width / (width - split + 1));
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    bits[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 3: {
                            int split = height - (height * mode >> 10);
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? octets : bytes;
                                int offset = (index < split)
                                        ? (index * height / (split + 1))
                                        : ((index - split) * height / (height - split + 1));
                                int n = 0;

                                while (n < width) {
                                    bits[(index * width) + n] = source[n + (offset * width)];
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
                    switch (fraction) {
                        case 0: {
                            int split = height * mode >> 10;
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? bytes : octets;
                                int offset = (index < split)
                                        ? (height + index - split)
                                        : (index - split);
                                int n = 0;

                                while (n < width) {
                                    bits[(index * width) + n] = source[(offset * width) + n];
                                    n++;
                                }
                                index++;
                            }
                            return;
                        }

                        case 1: {
                            int split = width * mode >> 10;
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? bytes : octets;
                                int offset = (index < split)
                                        ? (width + index - split)
                                        : (index - split);
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    bits[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 2: {
                            int split = width - (width * mode >> 10);
                            int index = 0;

                            while (index < width) {
                                int[] source = (index < split) ? octets : bytes;
                                int offset = (index < split)
                                        ? (width + index - split)
                                        : (index - split);
                                int m = 0;
                                int n = 0;

                                while (n < height) {
                                    bits[(n * width) + index] = source[offset + m];
                                    n++;
                                    m += width;
                                }
                                index++;
                            }
                            return;
                        }

                        case 3: {
                            int split = height - (height * mode >> 10);
                            int index = 0;

                            while (index < height) {
                                int[] source = (index < split) ? octets : bytes;
                                int offset = (index < split)
                                        ? (height + index - split)
                                        : (index - split);
                                int n = 0;

                                while (n < width) {
                                    bits[(index * width) + n] = source[n + (offset * width)];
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
            mode >>= 3;
            i = 0;
        }
        while (i < pixelCount) {
            int R1 = (octets[i] & 0xff0000) * (128 - mode);
            int G1 = (octets[i] & 0xff00) * (128 - mode);
            int B1 = (octets[i] & 0xff) * (128 - mode);
            int R2 = (bytes[i] & 0xff0000) * mode;
            int G2 = (bytes[i] & 0xff00) * mode;
            int B2 = (bytes[i] & 0xff) * mode;

            bits[i]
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
