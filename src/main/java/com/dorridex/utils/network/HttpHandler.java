/*
 * Runs HTTP requests one at a time on a background worker thread, handing each response body or
 * failure to the IHttpResponseReceiver given with it. request() queues a Triple of URL, body and
 * receiver and starts a worker if none is set. run() takes the head of the queue, performs it
 * through _request() with up to two attempts, then removes it. The boundary and header settings
 * are shared by every queued request, and close() drops pending work.
 */
package com.dorridex.utils.network;

import com.dorridex.utils.Triple;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class HttpHandler implements Runnable {

	private static final int RETRY_ATTEMPT = 2;
	private String m_headers;
    public String m_lastURLTried = "";
	private String m_boundary;
	private static HttpHandler s_instance;
	private Thread m_thread = null;
	private Vector m_requestQueue = new Vector(5);

	private HttpHandler() {

	}

	/**
	 * Lazily creates the single shared instance; the class lock keeps two first callers from
	 * creating two.
	 */
	public static HttpHandler get() {
		synchronized (HttpHandler.class) {
			if (s_instance == null) {
				s_instance = new HttpHandler();
			}
		}
		return s_instance;
	}

	public void setBoundary(String boundary) {
		m_boundary = boundary;
	}

	public void request(String url, byte[] data, IHttpResponseReceiver caller) {
		synchronized (m_requestQueue) {
			m_requestQueue.addElement(new Triple(url, data, caller));
			// run() clears m_thread under this same lock, and only once the queue is empty, so a
			// request either joins a live worker's queue or starts a new worker.
			if (m_thread == null) {
				m_thread = new Thread(this);
				m_thread.start();
			}
		}
	}

	public void run() {
		int n = 0;

		synchronized (m_requestQueue) {
			n = m_requestQueue.size();
		}

		while (n > 0) {
			Triple t;
			synchronized (m_requestQueue) {
				// close() clears the queue and forgets this worker, which then stops and leaves
				// any later request to the worker started for it.
				if (m_thread != Thread.currentThread())
					return;
				t = (Triple) m_requestQueue.elementAt(0);
			}
			_request((String) t.first(), (byte[]) t.second(), (IHttpResponseReceiver) t
					.third(), 1);

			synchronized (m_requestQueue) {
				// removed by itself, as a close() meanwhile may have cleared it
				m_requestQueue.removeElement(t);
				n = m_requestQueue.size();
				if (n == 0)
					m_thread = null;
			}
		}
	}

	public void setHeaders(String headers) {
		m_headers = headers;
	}

	/**
	 * Sends data as a POST body: one multipart/form-data part framed by the boundary, with the
	 * header lines given to setHeaders (e.g. its Content-Disposition) before it. MultiHttpHandler
	 * sends its data the same way.
	 */
	static void writeBody(HttpURLConnection con, String boundary, String headers, byte[] data)
			throws IOException {
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = con.getOutputStream();
		out.write(("--" + boundary + "\r\n" + headers + "\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private void _request(final String url, final byte[] data,
			final IHttpResponseReceiver caller, final int retryNumber) {
		HttpURLConnection con = null;
		m_lastURLTried = url;
		InputStream in = null;
		boolean failed = false;
		try {
			ByteArrayOutputStream sb = new ByteArrayOutputStream(1024);
			byte[] read = new byte[1024]; // Your buffer size.
			// Without data no output is enabled, so HttpURLConnection sends its default GET;
			// writeBody switches it to a POST.
			con = (HttpURLConnection) (new URL(url)).openConnection();
			if (data != null)
				writeBody(con, m_boundary, m_headers, data);
			int nResponseCode = con.getResponseCode();
			if (nResponseCode != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP response code is not "
						+ HttpURLConnection.HTTP_OK);
			in = con.getInputStream();
			// read returns -1 at end of stream, which ends the loop; the whole body is buffered in
			// memory before the callback.
			for (int i; (i = in.read(read)) > 0;) {
				sb.write(read, 0, i);
			}
			caller.handleHttpResponse(sb.toByteArray());
		} catch (Exception err) {
			failed = true;
			System.out.println(err);
			err.printStackTrace();
			// The receiver hears of a failure only on the last attempt: attempt 1 fails silently
			// and retries as attempt 2, whose failure reports the message, URL and exception class
			// name.
			if (retryNumber >= RETRY_ATTEMPT) {
				caller.error(err.getMessage() + url + ":::"
						+ err.getClass().getName());
			}

		} finally {
			try {
				if (con != null)
					con.disconnect();
			} catch (Exception ex) {
			}
			try {
				if (in != null)
					in.close();
			} catch (IOException ex) {
			}
			System.gc();
			// only a failed attempt is retried
			if (failed && retryNumber < RETRY_ATTEMPT)
				_request(url, data, caller, retryNumber + 1);
		}
	}

	public void close() {
		synchronized (m_requestQueue) {
			m_requestQueue.removeAllElements();

			if (m_thread != null)
				m_thread.interrupt();

			m_thread = null;
		}

	}

}
