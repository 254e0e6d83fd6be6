package com.zenbefen.android.community;

import com.zenbefen.android.community.video.VideoServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * VideoServer serves a cached video (a folder with m3u8File.m3u8 and its segments) on localhost:12345: the playlist
 * by its absolute path, then the segments by name from the playlist's folder.
 */
public class VideoServerTest {
	/**
	 * The segment URL points back at the server's own port 12345 and names the segment only by
	 * file name.
	 */
	private static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nhttp://localhost:12345/0.ts\n#EXT-X-ENDLIST\n";
	private static final String SEGMENT = "segment 0 bytes";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VideoServer server;

	/**
	 * Stopping after each test frees the fixed port for the next test.
	 */
	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	private static void write(File file, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The body of a GET on the server, or "HTTP <status>" when it is not 200. */
	private static String get(String path) throws Exception {
		// The port is fixed, so tests using VideoServer cannot run side by side.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + VideoServer.DEFAULT_SERVER_PORT + path).openConnection();
		try {
			// A non-200 status is returned as text, so the tests compare statuses and bodies the
			// same way.
			if (c.getResponseCode() != 200) {
				return "HTTP " + c.getResponseCode();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
			}
			return body.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	@Test
	public void servesCachedPlaylistAndSegments() throws Exception {
		// The folder name is arbitrary; only the file names inside it matter to the server.
		File video = tmp.newFolder("cache", "5d41402abc4b2a76");
		write(new File(video, "m3u8File.m3u8"), PLAYLIST);
		write(new File(video, "0.ts"), SEGMENT);
		// Same content as the real playlist under another name, to show that only m3u8File.m3u8 is
		// served.
		write(new File(video, "other.m3u8"), PLAYLIST);
		server = new VideoServer();
		server.start();

		// no file (serve gives no response: NanoHTTPD answers 500): a segment before any playlist named its folder
		assertEquals("HTTP 500", get("/0.ts"));
		assertEquals(PLAYLIST, get(video.getAbsolutePath() + "/m3u8File.m3u8"));
		// The segment is now found, in the folder remembered from the playlist request above. The
		// order of these requests matters.
		assertEquals(SEGMENT, get("/0.ts"));
		// no file: a segment that is not cached, a playlist under another name
		assertEquals("HTTP 500", get("/1.ts"));
		assertEquals("HTTP 500", get(video.getAbsolutePath() + "/other.m3u8"));
	}
}
