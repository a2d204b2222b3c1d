package org.briterel.berlin;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helper class used to download a zip file, resuming a partial download if possible, and to extract it.
 */
public class ResumableDownloader {
    public static final int COMPLETE = 1;
    public static final int PAUSE = 2;
    public static final int ERROR = 3;
    public static final int DOWNLOADING = 0;
    public static final int BUFFER_SIZE = 8192;
    private File tempFile;
    private long fileLength = 0L;
    private String lastModified;
    private int timeout;
    private boolean startNewDownload;
    private boolean fileDownloaded;
    private volatile int status;
    private String[] statuses;

    public ResumableDownloader() { }

    public ResumableDownloader(String lastModified, int status) {
        this.lastModified = lastModified;
        // The same 9000 ms is used as both the connect timeout and the read timeout.
        this.timeout = 9000;
        this.startNewDownload = true;
        this.status = status;
        this.statuses = new String[] {"Downloading", "Complete", "Pause", "Error"};
    }

    public void downloadFile(String fileUrl, String pathName, DownloadListener listener) throws IOException {
        prepareDownload(fileUrl, pathName, listener);
        long bytesDownloaded = 0L;

        if (!this.fileDownloaded) {
            HttpURLConnection c = createConnection(fileUrl, listener);
            OutputStream os;
            setStatus(DOWNLOADING);

            // Resume download.
            if (!this.startNewDownload)
                c.setRequestProperty("Range", "bytes=" + this.tempFile.length() + "-");

            // Integer division truncates, so 5,500,000 bytes is shown as 5 MB.
            listener.progressUpdate(new Message("Downloading: " + this.fileLength / 1024 / 1024 + " MB"));
            InputStream is = new BufferedInputStream(c.getInputStream(), BUFFER_SIZE);

            // Start a new download or resume from where it stopped. A server that ignores Range
            // answers 200 with the whole file, which then replaces the partial one.
            if (!startNewDownload && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                // Counting starts at the bytes already on disk, so the percentage covers the whole
                // file. For example, with 40 of 100 MB present, the first resumed chunk reports
                // 40%.
                bytesDownloaded += this.tempFile.length();
                // Append mode must match the Range offset sent above, which is the temp file's
                // length.
                os = new FileOutputStream(pathName, true);
            } else {
                os = new FileOutputStream(pathName);
                // Last-Modified is stored only for a fresh download. getLastModified exposes it so
                // a later instance can be built with it and compare it on resume.
                this.lastModified = c.getHeaderField("Last-Modified");
            }

            try {
                byte data[] = new byte[BUFFER_SIZE];
                int count;
                // Status is checked before each read, so setStatus(PAUSE) or setStatus(ERROR)
                // stops the loop after the current chunk. The partial file is kept for a later
                // resume.
                while (getStatus() == DOWNLOADING && (count = is.read(data)) != -1) {
                    bytesDownloaded += count;
                    os.write(data, 0, count);
                    if (this.fileLength > 0)
                        listener.progressUpdate(new Message((int) (bytesDownloaded * 100 / this.fileLength)));
                }
            } finally {
                os.close();
                is.close();
                c.disconnect();
            }
        }

        // A paused or stopped transfer ends below fileLength and skips extraction. Without a length
        // (-1) the transfer is whole only if it was still running when the stream ended.
        if (this.fileDownloaded || (this.fileLength < 0 ? getStatus() == DOWNLOADING : bytesDownloaded >= this.fileLength)) {
            setStatus(COMPLETE);
            listener.progressUpdate(new Message("Extracting files..."));
            // Extracts next to the zip, so "/data/maps/city.zip" unpacks into "/data/maps". The
            // path must contain "/".
            unzip(pathName, pathName.substring(0, pathName.lastIndexOf("/")), listener);
        }
    }

    /**
     * Prepares for downloading a file.
     *
     * @param fileUrl  the path to the file which should be downloaded
     * @param pathToFile the path to downloaded file
     * @param listener reporting back the progress
     * @throws IOException
     */
    private void prepareDownload(String fileUrl, String pathToFile, DownloadListener listener) throws IOException {
        this.tempFile = new File(pathToFile);

        listener.progressUpdate(new Message("Preparing download..."));

        // This connection is used only to read headers that decide between resuming, restarting
        // and skipping the download.
        HttpURLConnection c = createConnection(fileUrl, listener);
        String lastMod = c.getHeaderField("Last-Modified");
        this.fileLength = c.getContentLength();

        boolean sameLastModified = lastMod != null && lastMod.equalsIgnoreCase(this.lastModified);
        // Start over when there is no partial file, when the partial file is larger than the
        // server's copy, or when the server's Last-Modified is missing or differs from the stored
        // value. Appending to a file from another version would corrupt it.
        this.startNewDownload = !this.tempFile.exists() || this.tempFile.length() > this.fileLength
                || !sameLastModified;
        // Exact size and the same Last-Modified mean the file is already complete, so downloadFile
        // skips the transfer and only extracts.
        this.fileDownloaded = this.tempFile.exists() && this.tempFile.length() == this.fileLength
                && sameLastModified;

        c.disconnect();
    }

    /**
     * Creates connection.
     *
     * @param fileUrl  the path to the file which should be downloaded
     * @param listener reporting back the progress
     * @throws IOException
     */
    private HttpURLConnection createConnection(String fileUrl, DownloadListener listener) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(fileUrl).openConnection();
        c.setDoInput(true);
        // Android's HttpURLConnection turns a GET into a POST when output is enabled.
        c.setDoOutput(false);
        c.setReadTimeout(timeout);
        c.setConnectTimeout(timeout);

        return c;
    }

    /**
     * @return the download status as text
     */
    public String getStatusStr() {
        // The array order must match the constants: DOWNLOADING=0, COMPLETE=1, PAUSE=2, ERROR=3.
        return this.statuses[getStatus()];
    }

    /**
     * @return the download status
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Sets the status of the download.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the lastModified
     */
    public String getLastModified() {
        return this.lastModified;
    }

    public void unzip(String pathToFile, String destDirectory, DownloadListener listener) throws IOException {
        File destDir = new File(destDirectory);

        if (!destDir.exists()) {
            // make directory if it doesn't exist
            destDir.mkdir();
        }

        ZipInputStream zis = new ZipInputStream(new FileInputStream(pathToFile));
        try {
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                String fileName = destDirectory + File.separator + ze.getName();
                File f = new File(fileName);

                // Verify if the file will be created within destDirectory.
                if (f.getCanonicalPath().startsWith(destDirectory + File.separator)) {
                    if (!ze.isDirectory()) {
                        // fileLength is reused as the entry's size, so extractFile's percentage is per
                        // entry.
                        this.fileLength = ze.getSize();
                        listener.progressUpdate(new Message("Extracting: " +
                                ze.getName() + " " + this.fileLength / 1024 / 1024 + " MB"));
                        extractFile(zis, fileName, listener);
                    } else {
                        f.mkdir();
                    }
                }

                zis.closeEntry();
                ze = zis.getNextEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Extracts a file contained within the zip.
     *
     * @param zipIn    input stream which iterates over the extracted files
     * @param filePath where to save the current file
     * @param listener reporting back the progress
     *
     * @throws IOException
     */
    private void extractFile(ZipInputStream zipIn, String filePath, DownloadListener listener) throws IOException {
        long bytesExtracted = 0L;
        // Data goes to a "_" file that replaces the target only after all of it is written. An
        // interrupted extraction leaves the previous file in place.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath + "_"));

        try {
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read;

            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
                bytesExtracted += read;
                if (this.fileLength > 0)
                    listener.progressUpdate(new Message((int) (bytesExtracted * 100 / this.fileLength)));
            }
        } finally {
            bos.close();
        }
        File tempFile = new File(filePath + "_");
        File destFile = new File(filePath);

        if (tempFile.exists()) {
            // Delete previous version of the file (if exists).
            if (destFile.exists())
                destFile.delete();
            tempFile.renameTo(destFile);
        }
    }

    /**
     * Copies files from assets to a directory on the device.
     *
     * @param dstDirFile directory where to copy the files
     * @param path       path to the assets directory
     * @param mgr        used to open the files contained in the assets
     * @param fileNames  files to be copied
     * @param listener   reporting back the progress
     *
     * @throws IOException
     */
    public void copyAssets(File dstDirFile, String path, AssetManager mgr, String[] fileNames, DownloadListener listener) throws IOException {
        int count = 0;
        for (String filename : fileNames) {
            try {
                InputStream in = mgr.open(path + "/" + filename);
                File dest = new File(dstDirFile, filename);
                OutputStream out = new FileOutputStream(dest);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
                // Progress here is the number of files copied, not a percentage. Files that fail
                // are logged, skipped and not counted.
                listener.progressUpdate(new Message(++count));
            } catch (IOException e) {
                Log.w("ContentValues", "Failed to copy asset file: " + filename + " , " + e);
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
