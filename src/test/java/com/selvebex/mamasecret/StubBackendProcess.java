/*
 * Starts the backend child process only when nothing accepts connections on local port 443. It
 * waits for a ready line in the child's output and offers HTTP GET helpers against the backend. A
 * shutdown hook stops the child when the JVM exits, and a daemon thread copies its output to a
 * log.
 */
package com.selvebex.mamasecret;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts stubs/server/StubBackend.java once per test JVM as a child process and reads the codes
 * its stand-in SMS gateway sent.
 */
public class StubBackendProcess {

	public static synchronized void ensureStarted() {
		// Robolectric's sandbox loaders may each load this class, so the port is what tells
		// whether a backend already runs.
		if (answers()) {
			return;
		}
		// Each path and the password can be overridden by a system property; the default paths are
		// relative to the working directory.
		String stubDir = System.getProperty("stub.server.dir", "stubs/server");
		String keystore = System.getProperty("stub.server.keystore", "target/stub-server.p12");
		String password = System.getProperty("stub.server.password", "stubpass");
		// Uses the running JDK's java launcher, which can run a single .java source file directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File log = new File("target", "stub-backend.log");
		log.getParentFile().mkdirs();
		try {
			ProcessBuilder pb = new ProcessBuilder(java, stubDir + "/StubBackend.java", keystore, password,
					stubDir + "/seed.txt");
			// Merging stderr into stdout lets the one pump thread drain both.
			pb.redirectErrorStream(true);
			final Process child = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					// destroy asks for a normal exit. After 5 seconds, or if the wait is
					// interrupted, the child is killed.
					child.destroy();
					try {
						if (!child.waitFor(5, TimeUnit.SECONDS)) {
							child.destroyForcibly();
						}
					} catch (InterruptedException e) {
						child.destroyForcibly();
					}
				}
			});
			final CountDownLatch ready = new CountDownLatch(1);
			final InputStream out = child.getInputStream();
			final OutputStream logOut = new FileOutputStream(log, true);
			// Keeps draining the child's output for its whole life, or it would block on a full pipe.
			Thread pump = new Thread("stub-backend-log") {
				@Override
				public void run() {
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(out, StandardCharsets.UTF_8))) {
						String line;
						while ((line = reader.readLine()) != null) {
							if (line.contains("STUB BACKEND READY")) {
								ready.countDown();
							}
							// Every line is logged, the ready marker included, and flushed at once
							// so the log is current if the child dies.
							logOut.write((line + "\n").getBytes(StandardCharsets.UTF_8));
							logOut.flush();
						}
					} catch (IOException e) {
						// the child has gone
					}
				}
			};
			// A daemon thread never keeps the JVM alive on its own.
			pump.setDaemon(true);
			pump.start();
			long deadline = System.currentTimeMillis() + 60000;
			// Polling every 200 ms notices a child that has exited within that time instead of
			// waiting out the 60-second deadline.
			while (!ready.await(200, TimeUnit.MILLISECONDS)) {
				if (!child.isAlive() || System.currentTimeMillis() > deadline) {
					child.destroyForcibly();
					throw new IllegalStateException("stub backend did not start, see " + log.getAbsolutePath());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot start stub backend", e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before turning the interrupt into an unchecked
			// exception.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while starting stub backend", e);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			// Any listener that accepts within 500 ms counts as a running backend, whatever
			// process it is.
			socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The last code the backend "texted" to phone, or null if none was sent. */
	public static String lastSmsCode(String phone) {
		try {
			String code = get("/stub/sms?phone=" + URLEncoder.encode(phone, "UTF-8"));
			// trim removes surrounding whitespace, such as a trailing newline, so callers get the
			// bare code.
			return code == null ? null : code.trim();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** GETs a path of the backend: the body, or null when it does not answer 200. */
	public static String get(String pathAndQuery) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://api.service.example" + pathAndQuery).openConnection();
			try {
				// Any status but 200 yields null; only I/O failures throw.
				if (connection.getResponseCode() != 200) {
					return null;
				}
				try (InputStream in = connection.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} finally {
				// disconnect runs on both the null path and the body path.
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub backend unreachable", e);
		}
	}
}
