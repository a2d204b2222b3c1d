/*
 * Runs one download and extraction from the command line, printing every listener value as it
 * arrives. A daemon thread watches standard input and switches the shared downloader to PAUSE.
 * When downloadFile returns, the final status and Last-Modified are printed, so that date can be
 * passed back as the third argument.
 */
import java.io.File;
import java.io.IOException;

import org.briterel.berlin.DownloadListener;
import org.briterel.berlin.ResumableDownloader;

/**
 * Does what the app's screen does: downloads and extracts a map zip, printing each progress message.
 * Pressing Enter while it runs pauses it; run it again with the printed Last-Modified to resume.
 *
 * java -cp target/classes example/DownloadExample.java URL ZIP_PATH [LAST_MODIFIED]
 */
public class DownloadExample {
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage: DownloadExample URL ZIP_PATH [LAST_MODIFIED]");
            return;
        }
        DownloadListener listener = message -> System.out.println(message.getValue());
        ResumableDownloader downloader =
                new ResumableDownloader(args.length > 2 ? args[2] : null, ResumableDownloader.DOWNLOADING);

        Thread pauseButton = new Thread(() -> {
            try {
                // read blocks until a byte or end of input arrives; -1 (closed input) or a status
                // other than DOWNLOADING leaves the status alone.
                if (System.in.read() != -1 && downloader.getStatus() == ResumableDownloader.DOWNLOADING)
                    downloader.setStatus(ResumableDownloader.PAUSE);
            } catch (IOException ignored) {
                // No console: nothing can pause it.
            }
        });
        // Daemon, so the JVM can exit after the download while this thread still blocks on
        // System.in.
        pauseButton.setDaemon(true);
        pauseButton.start();

        downloader.downloadFile(args[0], new File(args[1]).getAbsolutePath(), listener);
        System.out.println("Status: " + downloader.getStatusStr());
        System.out.println("Last-Modified: " + downloader.getLastModified());
    }
}
