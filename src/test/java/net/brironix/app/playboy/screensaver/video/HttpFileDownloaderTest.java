/*
 * Tests the busy flag of HttpFileDownloader against a local JDK HTTP server whose handler waits on
 * a latch, so the first download, run on its own thread, stays in progress while the test tries a
 * second one. The test polls isDownloading until that first download has begun. It then releases
 * the latch, joins the thread, and checks the callbacks, the written file and the reported length.
 * Last, it downloads from a response that gives no length.
 */
package net.brironix.app.playboy.screensaver.video;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpFileDownloaderTest {

	/**
	 * Records the callbacks. buffered counts calls and ignores the percentage. complete stays null
	 * until the completion callback runs, so "never called" can be told apart from false.
	 */
	static class Result implements HttpFileDownloader.DownloadFileCallback {
		int buffered = 0;
		Boolean complete = null;

		public void onDownloadFileBuffered(int percentage) {
			buffered++;
		}

		public void onDownloadFileComplete(boolean result) {
			complete = result;
		}
	}

	@Test
	public void busyFlagRefusesOtherRequestsUntilTheDownloadEndsAndUnknownLengthReadsAll() throws Exception {
		byte[] body = new byte[9000];
		// One non-zero byte means a zero-filled file cannot pass the byte comparison.
		body[1] = 1;
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// /known: length given, sent once released; /chunked: no length
		server.createContext("/", ex -> {
			try { release.await(); } catch (InterruptedException e) { }
			// With the JDK server, a length of 0 sends the body chunked with no Content-Length;
			// /known declares all 9000 bytes.
			ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/chunked") ? 0 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// A cached pool lets other exchanges be served while a handler sits parked on the latch.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		File first = File.createTempFile("first", ".mp4"), second = File.createTempFile("second", ".mp4");
		Result r1 = new Result(), r2 = new Result();
		Thread t = new Thread(() -> {
			try { HttpFileDownloader.download(base + "/known", first.getPath(), r1); } catch (Exception e) { }
		});
		t.start();
		// Waiting for the flag guarantees that the next request arrives while the first is still
		// in progress.
		while (!HttpFileDownloader.isDownloading())
			Thread.sleep(5);

		// The refused request never calls back, so complete stays null.
		HttpFileDownloader.download(base + "/known", second.getPath(), r2);
		assertNull(r2.complete);
		assertEquals(-1, HttpFileDownloader.getAvailableBytes(base + "/known"));

		// Releasing the latch unblocks every handler waiting on it.
		release.countDown();
		// Joining with a cap means a hung download fails the assertions below instead of blocking
		// forever.
		t.join(10000);
		assertEquals(Boolean.TRUE, r1.complete);
		assertTrue(r1.buffered > 0);
		assertArrayEquals(body, Files.readAllBytes(first.toPath()));
		assertFalse(HttpFileDownloader.isDownloading());
		assertEquals(body.length, HttpFileDownloader.getAvailableBytes(base + "/known"));

		// Runs on the test thread, so r2 is already final when the call returns. With no length,
		// no buffered percentage is reported.
		HttpFileDownloader.download(base + "/chunked", second.getPath(), r2);
		assertEquals(Boolean.TRUE, r2.complete);
		assertEquals(0, r2.buffered);
		assertArrayEquals(body, Files.readAllBytes(second.toPath()));
		assertEquals(-1, HttpFileDownloader.getAvailableBytes(base + "/chunked"));
		server.stop(0);
	}
}
