/*
 * Runs one download on its own thread in three stages. First it opens the file already on disk if
 * a name is known. Next it sends a GET with cookies and a byte range. When no name is known yet,
 * it then picks one from the headers or the URL and waits for the user before streaming. The body
 * is copied in 4 KB chunks, and info.downloadedBytes and speed are updated after each one. Other
 * threads steer a running task through running, stopRequested and restartWhenDone, which are
 * checked once per chunk, and through interrupt() to wake a sleep.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Downloads info.url into savePath/fileName and resumes from the bytes on disk when the server
 * accepts ranges. When done or failed, it moves itself from the active list to the finished list.
 */
public final class DownloadThread extends Thread {

    /**
     * Directory where files named during the header stage are created; ensureDirectory builds it
     * on demand.
     */
    public static String baseDir;
    public static String backupPath;

    DownloadInfo info;
    /**
     * Bytes per second for the most recent chunk.
     */
    long speed;
    /**
     * Set true when run starts; false makes the copy loop pause.
     */
    boolean running;
    /**
     * Checked after each chunk; when set, the loop closes everything and leaves the active list.
     */
    boolean stopRequested;
    /**
     * Used together with stopRequested; it makes the stopping thread start a fresh task on the
     * same info with an empty file name.
     */
    boolean restartWhenDone;

    /**
     * Does not register the task; the caller adds it to the active list, as the restart path does.
     */
    public DownloadThread(DownloadInfo _info) {
        info = _info;
    }

    /**
     * Creates a fresh DownloadInfo and registers the task as active straight away.
     */
    public DownloadThread(String url) {
        info = new DownloadInfo();
        info.url = url;
        DownloadManager.addActiveTask(this);
    }

    final void stopDownload() {
        if (isAlive()) {
            stopRequested = true;
            // A paused task sleeps until interrupted; it then sees the flag after one more chunk.
            interrupt();
        } else {
            // A thread that was never started or has already ended has no loop to see the flag, so
            // it is removed directly.
            DownloadManager.removeActiveTask(this);
        }
    }

    /** Combines directory and filename into a path. */
    private static String joinPath(String directory, String file) {
        // Adds a missing slash and drops one leading slash from file; for example, ("root/dl",
        // "/x.bin") gives "root/dl/x.bin".
        if (!directory.endsWith("/")) {
            directory = directory + '/';
        }
        if (file.startsWith("/")) {
            file = file.substring(1);
        }
        return directory + file;
    }

    /** Stops with error status. */
    private void fail(String statusMessage) {
        info.status = statusMessage;
        info.finished = true;
        DownloadManager.removeActiveTask(this);
        DownloadManager.addFinishedTask(info);
    }

    public final void run() {
        running = true;

        // Without a file name yet, the file is created only after the HTTP
        // headers arrive.
        FileConnection fc = null;
        if (info.fileName.length() > 0) {
            try {
                fc = (FileConnection) Connector.open(joinPath(info.savePath,
                        info.fileName), Connector.READ_WRITE);
                // A new file or a non-resumable task starts from 0 bytes; a resumable one
                // continues at the current file size.
                if (!fc.exists()) {
                    fc.create();
                    info.downloadedBytes = 0;
                } else if (!info.resumable) {
                    fc.truncate(0);
                    info.downloadedBytes = 0;
                } else {
                    // The size on disk becomes the offset for the Range header and for
                    // openOutputStream below.
                    info.downloadedBytes = (int) fc.fileSize();
                }
            } catch (Throwable e) {
                closeQuietly(fc, null);
                fail("Failed to write files\uff1a" + e.toString());
                return;
            }
        }

        HttpConnection c = null;
        InputStream s = null;
        try {
            c = (HttpConnection) Connector.open(info.url);
            c.setRequestProperty("Accept", "*/*");
            // Add the cookies
            String host = info.url.substring(info.url.indexOf("//") + 2);
            int idx = host.indexOf('/');
            if (idx > 0) {
                host = host.substring(0, idx);
            }
            String cookie = NhokTapYeu.getCookie(host);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            // Resume from the bytes already written.
            if (info.resumable && info.downloadedBytes > 0) {
                // Requests only the bytes from downloadedBytes on, e.g. "bytes=1024-".
                c.setRequestProperty("RANGE", "bytes="
                        + info.downloadedBytes + "-");
            }
            c.setRequestMethod(HttpConnection.GET);
            int code = c.getResponseCode();
            // A server that ignores the range sends the whole file, which is then written from the
            // start.
            if (code != HttpConnection.HTTP_PARTIAL) {
                info.downloadedBytes = 0;
            }
            if (!info.resumable) {
                // Only a server that answers Accept-Ranges: bytes marks the task resumable for
                // later runs.
                info.resumable = "bytes".equals(c.getHeaderField("Accept-Ranges"));
                info.totalBytes = (int) c.getLength();
            } else {
                // A partial reply's length counts only the remaining bytes, so 1024 bytes on disk
                // plus 3072 sent gives 4096. After a full reply, downloadedBytes is already 0, so
                // this is the plain length.
                info.totalBytes = info.downloadedBytes + (int) c.getLength();
            }
            info.status = c.getResponseMessage();
            // Error replies end the task with the code and the server message, for example "404
            // Not Found".
            if (code >= 400) {
                closeQuietly(fc, c);
                fail(code + " " + info.status);
                return;
            }
        } catch (Throwable e) {
            closeQuietly(fc, c);
            fail("Failed to connect to the internet " + e.toString());
            return;
        }

        // Open local file for writing. This was delayed until now because we
        // figure out a better filename only after HTTP headers arrive.
        try {
            // Taken only when no name was known before connecting; downloadedBytes is reset
            // because the file will be new.
            if (info.fileName.length() <= 0) {
                info.downloadedBytes = 0;
                int i = 0;
                String name, value;
                try {
                    while (true) {
                        // Reads headers by index; both calls returning null marks the end of the
                        // list, where the name is settled and the file opened.
                        name = c.getHeaderFieldKey(i);
                        value = c.getHeaderField(i);
                        if (name == null && value == null) {
                            // A Content-Disposition header seen earlier in the loop may already
                            // have set the name, and that name then wins over the URL.
                            if (info.fileName == null || info.fileName.length() <= 0) {
                                // Guess a file name from the URL.
                                String guess = info.url;
                                if (guess != null) {
                                    guess = guess.replace('\\', '/');
                                    if (guess.length() > 1 && guess.endsWith("/")) {
                                        guess = guess.substring(0, guess.length() - 1);
                                    }
                                    int slash = guess.lastIndexOf('/');
                                    if (slash == 6 && guess.startsWith("http://")) {
                                        guess = guess.substring(7) + ".htm";
                                    } else if (slash > 0 && slash < guess.length() - 1) {
                                        guess = guess.substring(slash + 1);
                                    }
                                    // The query is cut only if a dot comes before the '?', so
                                    // "f.zip?x=1" becomes "f.zip". With no '?', query is -1 and
                                    // lastIndexOf returns -1, so nothing is cut.
                                    int query = guess.indexOf('?');
                                    if (guess.lastIndexOf('.', query) > 0) {
                                        guess = guess.substring(0, query);
                                    }
                                    // Keeps only the last 40 characters.
                                    if (guess.length() > 40) {
                                        guess = guess.substring(guess.length() - 40, guess.length());
                                    }
                                    // Dots become underscores here, so "f.zip" gives "f_zip"; the
                                    // rename after the copy turns the last underscore back into a
                                    // dot.
                                    guess = sanitizeName(guess);
                                }
                                info.fileName = guess;
                            }
                            // Hands the task to the UI, then sleeps until another thread
                            // interrupts it; the exception is swallowed because waking is the
                            // purpose of the sleep.
                            DownloadManager.promptSaveAs(this);
                            try {
                                sleep(Long.MAX_VALUE);
                            } catch (Exception e) {
                            }
                            // The name may have been replaced during the sleep, so it is sanitized
                            // again, and the file goes under baseDir.
                            info.fileName = sanitizeName(info.fileName);
                            info.savePath = baseDir;
                            ensureDirectory(info.savePath);
                            fc = (FileConnection) Connector.open(joinPath(baseDir,
                                    info.fileName), Connector.WRITE);
                            try {
                                // truncate empties an existing file; if it throws, the file is
                                // created instead.
                                fc.truncate(0);
                            } catch (Throwable e) {
                                fc.create();
                            }
                            break;
                        }
                        i++;
                        // Header names are compared case-insensitively.
                        if (name != null && name.toLowerCase().equals("content-disposition")) {
                            int idx = value.indexOf("filename=");
                            if (idx > 0) {
                                // Skips an opening quote and drops a closing one, so
                                // filename="a.txt" yields a.txt. idx must be above 0, so a value
                                // that begins with filename= is ignored.
                                if (value.charAt(idx + 9) == '"') {
                                    idx++;
                                }
                                if (value.endsWith("\"")) {
                                    value = value.substring(
                                            idx + 9, value.length() - 1);
                                } else {
                                    value = value.substring(idx + 9);
                                }
                                info.fileName = sanitizeName(value);
                            }
                        }
                    }
                } catch (Throwable e) {
                    closeQuietly(fc, c);
                    fail("Failed to write files\uff1a" + e.toString());
                    return;
                }
            }
            NhokTapYeu.saveDownloads();
            // Opening at downloadedBytes appends to a resumed file.
            final OutputStream fs = info.downloadedBytes > 0 ? fc.openOutputStream(info.downloadedBytes)
                            : fc.openOutputStream();
            byte[] buffer = new byte[4096];
            s = c.openInputStream();
            int n;
            long start = System.currentTimeMillis();
            // Ends when read returns -1 at end of stream, or 0.
            while ((n = s.read(buffer)) > 0) {
                fs.write(buffer, 0, n);
                fs.flush();
                info.downloadedBytes += n;
                // The +1 avoids division by zero; for example, 4096 bytes in 99 ms gives
                // 4096*1000/100 = 40960 bytes per second.
                speed = n * 1000 / (System.currentTimeMillis() - start + 1);
                start = System.currentTimeMillis();
                DownloadManager.refresh();
                // Check whether we need to stop this download
                if (stopRequested) {
                    stopRequested = false;
                    try {
                        s.close();
                        fs.close();
                        c.close();
                        fc.close();
                    } catch (Throwable th) {
                    }
                    // A stopped task only leaves the active list; it is not added to the finished
                    // list.
                    DownloadManager.removeActiveTask(this);
                    NhokTapYeu.saveDownloads();
                    if (restartWhenDone) {
                        restartWhenDone = false;
                        // Let the restart thread take over
                        info.fileName = "";
                        info.downloadedBytes = 0;
                        // With the empty name, the new thread asks for a name again.
                        DownloadThread restart = new DownloadThread(info);
                        DownloadManager.addActiveTask(restart);
                        restart.start();
                    }
                    return;
                }
                // Check whether we need to wait
                if (!running) {
                    // Calls saveDownloads before pausing; once the thread is interrupted, the copy
                    // continues with the next read.
                    NhokTapYeu.saveDownloads();
                    try {
                        sleep(Long.MAX_VALUE);
                    } catch (Exception shouldCatch) {
                    }
                }
            }
            fs.close();
            s.close();
            c.close();

            // If the filename contains an underscore, guess where the extension
            // separator is and rename the file in place.
            int idx = info.fileName.lastIndexOf('_');
            // Example: "f_zip" is renamed "f.zip"; a name with no underscore, or with one only at
            // index 0, is kept.
            if (idx > 0 && idx < info.fileName.length()) {
                try {
                    String newName = info.fileName.substring(0, idx) + '.'
                            + info.fileName.substring(idx + 1);
                    fc.rename(newName);
                    info.fileName = newName;
                } catch (Throwable e) {
                    // It doesn't matter if renaming fails.
                }
            }
            fc.close();
        } catch (Throwable e) {
            // Any failure after connecting closes both connections and ends the task with the
            // exception text.
            closeQuietly(fc, c);
            fail(e.toString());
            return;
        }

        // On success, the status stays as the server's response message that was set earlier.
        info.finished = true;
        DownloadManager.removeActiveTask(this);
        DownloadManager.addFinishedTask(info);
        NhokTapYeu.saveDownloads();
    }

    /**
     * Null arguments are skipped and close errors are ignored, so this can run on partly opened
     * state.
     */
    private static void closeQuietly(Connection c1, Connection c2) {
        if (c1 != null) {
            try {
                c1.close();
            } catch (Throwable th) {
            }
        }
        if (c2 != null) {
            try {
                c2.close();
            } catch (Throwable th) {
            }
        }
    }

    /** Sanitizes a filename by replacing restricted characters. */
    private static String sanitizeName(String fileName) {
        // Null and empty names come back unchanged; each listed character, including '.', becomes
        // '_'.
        if (null != fileName && fileName.length() > 0) {
            char[] chars = fileName.toCharArray();
            for (int i = chars.length - 1; i >= 0; i--) {
                char c = chars[i];
                if (c == ':' || c == '?' || c == '<' || c == '>' || c == '*'
                        || c == '"' || c == '|' || c == '.' || c == '/'
                        || c == '\\') {
                    chars[i] = '_';
                }
            }
            fileName = new String(chars);
        }
        return fileName;
    }

    /**
     * Opens dir and, if it isn't a directory, tries mkdir. When that fails, the parent is ensured
     * first, recursively, and mkdir is retried. For example, "root/a/b/" is trimmed to "root/a/b"
     * and the recursion runs on "root/a/".
     */
    private static void ensureDirectory(String dir) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(dir,
                Connector.READ);
        if (!fc.isDirectory()) {
            fc.close();
            fc = (FileConnection) Connector.open(dir, Connector.WRITE);
            try {
                fc.mkdir();
                fc.close();
            } catch (Throwable e) {
                if (dir.endsWith("/")) {
                    dir = dir.substring(0, dir.length() - 1);
                }
                ensureDirectory(dir.substring(0, dir.lastIndexOf('/') + 1));
                fc.mkdir();
            }
        }
        try {
            fc.close();
        } catch (Throwable e) {

        }
    }

    /**
     * Deletes savePath/fileName and ignores any error, such as a missing file.
     */
    static void deleteDownload(DownloadInfo info) {
        try {

            FileConnection fc = (FileConnection) Connector.open(
                    joinPath(info.savePath, info.fileName), Connector.WRITE);
            fc.delete();
            fc.close();
        } catch (Throwable th) {
        }
    }
}
