/*
 * Callback through which each progress Message reaches the caller.
 */
package org.briterel.berlin;

/**
 * Receives the progress of a ResumableDownloader. The caller implements it and hands it in.
 */
public interface DownloadListener {
    void progressUpdate(Message message);
}
