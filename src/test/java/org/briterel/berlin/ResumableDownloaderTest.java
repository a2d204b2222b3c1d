/*
 * Tests ResumableDownloader against a loopback HttpServer that serves an in-memory STORED zip and
 * records each request's Range header. A test runs a downloader with a listener that appends every
 * message value, then checks the bytes on disk, the extracted files, the status, the Last-Modified
 * and the message order. The recorded ranges show how many requests a run made and whether it
 * resumed: request 0, the header check, carries no Range.
 */
package org.briterel.berlin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResumableDownloaderTest {
    private static final String LAST_MODIFIED = "Wed, 16 Dec 2026 10:00:00 GMT";
    // Larger than one chunk, so a pause leaves a partial file.
    private static final String MAP = "berlin ".repeat(3000);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private byte[] served;
    /**
     * Turned off to serve responses without a Last-Modified header.
     */
    private boolean sendLastModified = true;
    /**
     * Range header of each request in order, "null" when absent; copy-on-write because the server
     * thread adds while the test thread reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Every listener value in order: Strings for text, Integers for percentages or counts.
     */
    private final List<Object> messages = new CopyOnWriteArrayList<>();
    private final DownloadListener listener = message -> messages.add(message.getValue());
    private File zipFile;

    @Before
    public void startServer() throws IOException {
        // A directory entry, the 21000-byte map (7 bytes repeated 3000 times) and a 5-byte readme.
        served = zip("maps/", "", "maps/berlin.map", MAP, "readme.txt", "hello");
        zipFile = new File(tmp.getRoot(), "city.zip");
        // Serves the zip with Content-Length and (unless turned off) Last-Modified, from the offset of a Range header if any.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/city.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Drops every non-digit, so "bytes=5300-" gives 5300, the offset to serve from; this
            // parses the open-ended form the tests expect.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (sendLastModified) exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
            // 206 for a Range request, and the length sent is only the part of the zip after from.
            exchange.sendResponseHeaders(range == null ? 200 : 206, served.length - from);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(served, from, served.length - from);
            } catch (IOException hungUp) {
                // The header check reads no body.
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsAndExtractsAFreshZip() throws IOException {
        ResumableDownloader downloader = new ResumableDownloader(null, ResumableDownloader.DOWNLOADING);
        downloader.downloadFile(url(), zipFile.getAbsolutePath(), listener);

        assertArrayEquals(served, Files.readAllBytes(zipFile.toPath()));
        assertEquals(MAP, read("maps/berlin.map"));
        assertEquals("hello", read("readme.txt"));
        assertEquals(ResumableDownloader.COMPLETE, downloader.getStatus());
        assertEquals(LAST_MODIFIED, downloader.getLastModified());
        // The zip is about 21 KB, so the MB figure shows 0.
        assertEquals(Arrays.asList("Preparing download...", "Downloading: 0 MB"), messages.subList(0, 2));
        int extracting = messages.indexOf("Extracting files...");
        // The last message before extraction is the Integer 100.
        assertEquals(100, messages.get(extracting - 1));
        // The maps/ directory entry is expected to give no message, so the map comes next; its
        // 21000 bytes round down to 0 MB.
        assertEquals("Extracting: maps/berlin.map 0 MB", messages.get(extracting + 1));
    }

    @Test
    public void resumesAPartialFileWithARangeRequest() throws IOException {
        // Half the zip on disk plus the matching stored date: the case where resuming is expected.
        Files.write(zipFile.toPath(), Arrays.copyOf(served, served.length / 2));
        new ResumableDownloader(LAST_MODIFIED, ResumableDownloader.DOWNLOADING)
                .downloadFile(url(), zipFile.getAbsolutePath(), listener);

        // Request 1 must start at the partial file's length, e.g. a 10600-byte zip gives
        // "bytes=5300-".
        assertEquals("bytes=" + served.length / 2 + "-", ranges.get(1));
        assertArrayEquals(served, Files.readAllBytes(zipFile.toPath()));
        // Index 2 follows the two texts, so it is the first percentage and already counts the half
        // on disk.
        assertTrue((Integer) messages.get(2) >= 50);
        assertEquals("hello", read("readme.txt"));
    }

    @Test
    public void startsOverOrOnlyExtractsWhenThePartialFileDoesNotFit() throws IOException {
        // Each call must restart without Range; here the stored date differs from the server's.
        assertStartsOver(Arrays.copyOf(served, 100), "Tue, 01 Dec 2026 10:00:00 GMT");
        // A partial file longer than the whole zip cannot be a prefix of it.
        assertStartsOver(Arrays.copyOf(served, served.length + 10), LAST_MODIFIED);
        sendLastModified = false;
        // With no Last-Modified from the server there is no date to match against.
        assertStartsOver(Arrays.copyOf(served, 100), LAST_MODIFIED);

        ranges.clear();
        sendLastModified = true;
        // zipFile now holds the full zip; deleting readme.txt shows whether extraction runs again.
        new File(tmp.getRoot(), "readme.txt").delete();
        ResumableDownloader whole = new ResumableDownloader(LAST_MODIFIED, ResumableDownloader.DOWNLOADING);
        whole.downloadFile(url(), zipFile.getAbsolutePath(), listener);
        // Only the header check: the file is already full size with a matching date, so no body is
        // fetched.
        assertEquals(1, ranges.size());
        assertEquals("hello", read("readme.txt"));
        assertEquals("Complete", whole.getStatusStr());
    }

    @Test
    public void pauseStopsAfterTheCurrentChunkAndKeepsThePartialFile() throws IOException {
        ResumableDownloader downloader = new ResumableDownloader(null, ResumableDownloader.DOWNLOADING);
        downloader.downloadFile(url(), zipFile.getAbsolutePath(), message -> {
            // Asks for a pause at the first percentage message.
            if (message.getValue() instanceof Integer) downloader.setStatus(ResumableDownloader.PAUSE);
        });

        assertEquals("Pause", downloader.getStatusStr());
        // Partial but not empty, and extraction never began.
        assertTrue(zipFile.length() > 0 && zipFile.length() < served.length);
        assertFalse(new File(tmp.getRoot(), "readme.txt").exists());
        assertEquals(LAST_MODIFIED, downloader.getLastModified());
    }

    @Test
    public void unzipReplacesFilesAndSkipsEntriesOutsideTheFolder() throws IOException {
        File dir = tmp.newFolder("out");
        File zip = tmp.newFile("in.zip");
        // "../x" would resolve to x in the temporary root, outside dir, so it must be skipped.
        Files.write(zip.toPath(), zip("maps/", "", "maps/berlin.map", MAP, "../x", "outside"));
        new File(dir, "maps").mkdir();
        // The stale content must be replaced by the zip's map.
        Files.writeString(new File(dir, "maps/berlin.map").toPath(), "old");

        new ResumableDownloader(null, ResumableDownloader.DOWNLOADING).unzip(zip.getPath(), dir.getPath(), listener);

        assertEquals(MAP, read("out/maps/berlin.map"));
        assertFalse(new File(tmp.getRoot(), "x").exists());
        assertEquals("Extracting: maps/berlin.map 0 MB", messages.get(0));
        assertEquals(100, messages.get(messages.size() - 1));
    }

    @Test
    public void copyAssetsCopiesEachNamedAssetAndSkipsAMissingOne() throws IOException {
        File assets = tmp.newFile("assets.zip");
        // The assets sit under an assets/ prefix in a zip added as an asset path, so folder maps
        // holds a.txt and b.txt.
        Files.write(assets.toPath(), zip("assets/maps/a.txt", "A", "assets/maps/b.txt", "B"));
        AssetManager assetManager = new AssetManager();
        assetManager.addAssetPath(assets.getPath());
        File dir = tmp.newFolder("copy");

        new ResumableDownloader(null, ResumableDownloader.DOWNLOADING).copyAssets(dir, "maps", assetManager,
                new String[] {"a.txt", "missing.txt", "b.txt"}, listener);

        // Only two Integers: missing.txt adds none and the count covers copied files only, so
        // b.txt reports 2, not 3.
        assertEquals(Arrays.asList(1, 2), messages);
        assertEquals("A", read("copy/a.txt"));
        assertEquals("B", read("copy/b.txt"));
    }

    /** Downloads over the given partial file and checks that the transfer started over. */
    private void assertStartsOver(byte[] partial, String storedLastModified) throws IOException {
        ranges.clear();
        Files.write(zipFile.toPath(), partial);
        new ResumableDownloader(storedLastModified, ResumableDownloader.DOWNLOADING)
                .downloadFile(url(), zipFile.getAbsolutePath(), listener);
        // Two requests, both without Range: the header check and a download from byte 0.
        assertEquals(Arrays.asList("null", "null"), ranges);
        // Old bytes are replaced, so even the longer partial file ends up exactly the served
        // length.
        assertArrayEquals(served, Files.readAllBytes(zipFile.toPath()));
    }

    private String url() {
        // The server was bound to port 0, so the OS picked a free port; it is read back here.
        return "http://localhost:" + server.getAddress().getPort() + "/city.zip";
    }

    private String read(String name) throws IOException {
        return Files.readString(new File(tmp.getRoot(), name).toPath());
    }

    /** A zip of names and texts whose local headers hold the sizes (STORED), as unzip's percentages need. */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(namesAndTexts[i]);
                // STORED entries need size and CRC set before putNextEntry, since ZipOutputStream
                // does not compute them for uncompressed data.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
