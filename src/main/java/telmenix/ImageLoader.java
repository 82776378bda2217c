/*
 * Fetches a byte array for a location, either over a URL connection or as a classpath resource, on
 * a worker thread while the caller waits. getData starts the thread, whose run calls load, which
 * picks loadUrl or loadResource. Both loaders refresh lastActivity on each read so that getData
 * can tell slow progress from a stall. Clearing running when run returns ends the caller's
 * polling, and data carries the bytes between the two threads.
 */
package telmenix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoader implements Runnable {
    private String url;
    private Renderer callback;
    private Thread thread;
    /**
     * Volatile because the worker clears it while getData's polling loop reads it from the calling
     * thread.
     */
    private volatile boolean running;
    private byte[] data;
    /**
     * Time of the last read or connection step; getData measures its stall timeout against this,
     * so every read loop refreshes it.
     */
    private long lastActivity;
    ProgressAnimator progress = null;
    Thread progBG = null;
    /**
     * Filled by loadResource on first use and then shared by every instance.
     */
    static Class resourceClass;

    public ImageLoader(String url, Renderer renderer) {
        this.url = url;
        callback = renderer;
        data = null;
        thread = null;
        running = true;
    }

    /**
     * Polls every 200 ms until the worker finishes and returns data; after more than 8000 ms
     * without any read activity it stops the progress and worker threads and returns null.
     */
    public byte[] getData(boolean cancelled) {
        boolean abort = TileManager.cancelled;
        Thread worker = thread;
        lastActivity = System.currentTimeMillis();

        if (!abort) {
            if (worker == null) {
                thread = new Thread(this);
                worker = thread;

                worker.start();
            }
        } else {
            worker.start();
        }
        boolean timedOut = false;

        while (running) {
            ViewerUtil.sleep(200);
            // A slow but steady download never times out here, because each read refreshes
            // lastActivity; only a gap of over 8 s between reads does.
            int waited = (int) (System.currentTimeMillis() - lastActivity);

            if (waited > 8000) {
                timedOut = true;
                break;
            }
        }
        if (!timedOut || !abort) {
            if (abort || callback != null) {
                callback.setCentered(false);
            }
        }
        if (!timedOut) {
            return data;
        }
        System.out.println(decrypt(
                "\0058E\003/q>]\022k=>I\002\"?6\010") + url);
        worker = progBG;

        if (!abort) {
            if (worker != null) {
                progBG.stop();
            }
            worker = thread;
        }
        worker.stop();
        return null;
    }

    public void run() {
        load();
        running = false;
    }

    /**
     * Any URL not starting with the tested prefix is fetched over the network; otherwise the first
     * six characters are dropped and the rest is looked up as a classpath resource.
     */
    public void load() {
        boolean abort = TileManager.cancelled;
        ImageLoader loader = this;

        if (!abort) {
            if (!loader.url.startsWith(decrypt(
                    "#4[\\d~"), 0)) {
                loadUrl();
                if (!abort) {
                    return;
                }
            }
            url = url.substring(6);
            loader = this;
        }
        loader.loadResource();
    }

    /**
     * A missing resource yields a one-byte array instead of null, and an IOException leaves data
     * as it was when the read failed.
     */
    private void loadResource() {
        data = null;
        try {
            Class resources = resourceClass == null
                    ? (resourceClass = classForName(decrypt("%4D\013.?8PH\0374=E\003\0058)")))
                    : resourceClass;
            InputStream inputstream = resources.getResourceAsStream(url);
            if (inputstream != null) {
                int i = inputstream.available();
                data = new byte[i + 1];
                int j = 0;
                while (true) {
                    lastActivity = System.currentTimeMillis();
                    // Requests at most i - j bytes, so once j reaches i the request length is
                    // zero, read returns 0 and the loop stops, leaving the spare byte unused.
                    int k = inputstream.read(data, j, i - j);
                    if (k <= 0) {
                        break;
                    }
                    j += k;
                }

                return;
            }
            System.err.println(decrypt(
                    "\0034[\011>#2MF%>%\010\000$$?L"));
            data = new byte[1];
        } catch (IOException ioException) {
        }
    }

    private void loadUrl() {
        boolean abort = TileManager.cancelled;
        boolean showProgress = callback != null;

        if (!abort) {
            if (showProgress) {
                progress = new ProgressAnimator(callback);
                progBG = new Thread(progress);
                progBG.start();
            }
            data = null;
        }
        InputStream stream = null;
        try {
            lastActivity = System.currentTimeMillis();
            URL address = new URL(url.toString());
            URLConnection connection = address.openConnection();

            connection.connect();
            stream = connection.getInputStream();
            lastActivity = System.currentTimeMillis();
            // The buffer doubles whenever fewer than 4096 bytes of room would remain: after a full
            // first read j is 4096, and 4096 + 4096 >= 4096 grows it to 8192. The array keeps this
            // capacity, so it is usually longer than the bytes received.
            int i = 4096;
            data = new byte[i];
            int j = 0;
            while (true) {
                lastActivity = System.currentTimeMillis();
                int k = stream.read(data, j, i);
                if (k <= 0) {
                    break;
                }
                j += k;
                if (j + i >= data.length) {
                    byte[] grown = new byte[2 * data.length];

                    System.arraycopy(data, 0, grown, 0, data.length);
                    data = grown;
                    if (abort) {
                        break;
                    }
                }
            }
        } catch (SecurityException securityException) {
            // A SecurityException keeps whatever bytes were already read, while any other failure
            // discards them by setting data to null.
            System.out.println(decrypt(
                    "\037>\010\026.#<A\02588>FF?>qZ\003*5q") + url + decrypt("q7Z\011&q%@\0178q!I\001."));
        } catch (Exception exception) {
            System.out.println(decrypt(
                    "\0220F\010$%qD\011*5q") + url);
            data = null;
            if (showProgress) {
                progress.setProgress(1.0F);
            }
        } finally {
            // Runs on success and failure alike, so the animator always ends at 1.0.
            if (showProgress) {
                progress.setProgress(1.0F);
            }
            try {
                if (!abort) {
                    if (stream != null) {
                        stream.close();
                    }
                } else {
                    stream.close();
                }
            } catch (IOException ioException) {
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound
                    .getMessage());
        }
    }

    // Decodes a string by XOR against a five-character key.
    private static String decrypt(String str) {
        // XOR undoes itself, so the same routine encodes and decodes; the do-while reads index 0
        // before testing the length, so the input must not be empty.
        char[] crypt = str.toCharArray();
        int length = crypt.length;
        int i = 0;

        do {
            char ch = crypt[i];
            switch (i % 5) {
                case 0:
                    ch ^= (char) 0x51;
                    break;

                case 1:
                    ch ^= (char) 0x51;
                    break;

                case 2:
                    ch ^= (char) 0x28;
                    break;

                case 3:
                    ch ^= (char) 0x66;
                    break;

                default:
                    ch ^= (char) 0x4b;
                    break;
            }
            crypt[i] = ch;
            i++;
        } while (i < length);
        return new String(crypt);
    }
}
