/*
 * Runs HTTP requests concurrently, at most MAX_CONNECTIONS at a time. request() queues a Triple
 * and starts a dispatcher thread if none is set. The dispatcher waits on m_runningThreads for a
 * free slot, starts one worker thread per request and removes the request from the queue once its
 * worker is started. Each worker performs the request with two attempts as HttpHandler does, using
 * HttpHandler.writeBody for the body, then frees its slot and notifies the dispatcher.
 */
package com.dorridex.utils.network;

import com.dorridex.utils.Triple;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class MultiHttpHandler implements Runnable {

	private static final int RETRY_ATTEMPT = 2;
	private static final  int MAX_CONNECTIONS = 4;
	private String m_headers;
    public String m_lastURLTried = "";
	private String m_boundary;
	private static MultiHttpHandler s_instance;
	private Thread m_thread = null;
	/**
	 * Worker threads now running; its size is the number of connection slots in use, and it is
	 * also the monitor the dispatcher waits on.
	 */
	private Vector m_runningThreads = new Vector(MAX_CONNECTIONS);
	private Vector m_requestQueue = new Vector(5);

	private MultiHttpHandler() {

	}

	public static MultiHttpHandler get() {
		
			synchronized (MultiHttpHandler.class) {
				if (s_instance == null) {
					s_instance = new MultiHttpHandler();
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
			// As in HttpHandler, run() clears m_thread under this lock only when the queue is
			// empty, so a request added after that starts a new dispatcher.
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
			final Triple t;
			synchronized (m_requestQueue) {
				// close() clears the queue and forgets this dispatcher, which then stops and
				// leaves any later request to the dispatcher started for it.
				if (m_thread != Thread.currentThread())
					return;
				t = (Triple) m_requestQueue.elementAt(0);
			}

			synchronized (m_runningThreads) {
				// wait for a free connection slot
				while (m_runningThreads.size() == MAX_CONNECTIONS)
					try {
						// Woken by a finishing worker's notifyAll or by close(); the interrupt
						// from close() is swallowed and the loop re-checks the count.
						m_runningThreads.wait();
					} catch (InterruptedException e1) {
					}
				// a close() while this waited dropped the request
				if (!m_requestQueue.contains(t))
					return;

				Thread thread = new Thread() {
					public void run() {
						_request((String) t.first(), (byte[]) t.second(),
								(IHttpResponseReceiver) t.third(), 1);
					}
				};

				// Registered under the lock, so the worker's own removal in _request, which needs
				// the same lock, cannot run until the slot is counted.
				m_runningThreads.addElement(thread);
				thread.start();
			}

			synchronized (m_requestQueue) {
				// The request leaves the queue once its worker is started, not when it finishes,
				// so the queue holds only requests not yet dispatched.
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

	private void _request(final String url, final byte[] data,
			final IHttpResponseReceiver caller, final int retryNumber) {
		HttpURLConnection con = null;
		try {
			// Shared by all workers, so it holds whichever attempt set it last.
			m_lastURLTried = url;
			InputStream in = null;
			boolean failed = false;
			try {
				ByteArrayOutputStream sb = new ByteArrayOutputStream(1024);
				byte[] read = new byte[1024]; // Your buffer size.
				con = (HttpURLConnection) (new URL(url)).openConnection();
				if (data != null)
					HttpHandler.writeBody(con, m_boundary, m_headers, data);
				int nResponseCode = con.getResponseCode();
				if (nResponseCode != HttpURLConnection.HTTP_OK)
					throw new Exception("HTTP response code is not "
							+ HttpURLConnection.HTTP_OK);
				in = con.getInputStream();
				for (int i; (i = in.read(read)) > 0;) {
					sb.write(read, 0, i);
				}
				caller.handleHttpResponse(sb.toByteArray());
			} catch (Exception err) {
				failed = true;
				System.out.println(err);
				err.printStackTrace();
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
		} finally {
			// free this thread's connection slot and wake up the dispatcher
			synchronized (m_runningThreads) {
				// A retry runs as a nested _request in the same thread, so the innermost call
				// frees the slot when the last attempt ends and the outer calls then find no
				// match.
				for (int i = 0; i < m_runningThreads.size(); i++) {
					if (m_runningThreads.elementAt(i)
							.equals(Thread.currentThread())) {
						m_runningThreads.removeElementAt(i);
						m_runningThreads.notifyAll();
						break;
					}
				}
			}
		}
	}

	public void close() {
		synchronized (m_requestQueue) {
			m_requestQueue.removeAllElements();

			if (m_thread != null)
				m_thread.interrupt();

			m_thread = null;
		}
		try {
			synchronized (m_runningThreads) {
				for (int i = 0; i < m_runningThreads.size(); i++) {
					((Thread) m_runningThreads.elementAt(i)).interrupt();
				}

				// Workers still running later find themselves absent from the emptied list and
				// free nothing.
				m_runningThreads.removeAllElements();
				// wakes a dispatcher waiting for a slot, so it finds its request dropped
				m_runningThreads.notifyAll();
			}
		} catch (Exception ex) {
		}

	}

}
