/*
 * Serves downloaded HLS video from local storage over HTTP. A request for /m3u8File.m3u8 opens
 * that path as a file and records its folder, and later segment requests read from that folder.
 */
package com.zenbefen.android.community.video;

import fi.iki.elonen.NanoHTTPD;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class VideoServer extends NanoHTTPD {

	/**
	 * DownloadDBHelper.updateWatchTime also uses this port to strip the local playback prefix from
	 * a URI.
	 */
	public final static int DEFAULT_SERVER_PORT = 12345;

	/**
	 * Set by the latest playlist request and shared by every segment request after it; until then
	 * segment requests get a null response.
	 */
	private String videoFolder;

	public VideoServer() {
		super(DEFAULT_SERVER_PORT);
	}

	@Override
	public Response serve(IHTTPSession session) {
		Response response = null;
		try {
			String uri = session.getUri();
			if (uri.endsWith(".m3u8")) {
				if (!uri.endsWith("/m3u8File.m3u8")) {
					throw new FileNotFoundException(uri);
				}
				FileInputStream fis = new FileInputStream(new File(uri));
				videoFolder = uri.replace("/m3u8File.m3u8", "");
				response = new Response(Response.Status.OK, "video/ts", fis);
			} else {
				if (videoFolder == null) {
					throw new FileNotFoundException(uri);
				}
				// Only the first path segment is kept, so /seg1.ts and /seg1.ts/x both open
				// videoFolder/seg1.ts.
				FileInputStream fis = new FileInputStream(new File(videoFolder, uri.split("/")[1]));
				response = new Response(Response.Status.OK, "video/ts", fis);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return response;
	}
}
