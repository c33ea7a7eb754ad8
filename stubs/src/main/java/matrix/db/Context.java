// Stand-in for the business-object kernel's context: a transaction flag, the undoing of its changes, and the caller's session.
package matrix.db;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayDeque;
import java.util.Deque;

public class Context {

	private final Session session;
	private boolean transactionActive;
	/** what undoes each change of the transaction, the latest first */
	private final Deque<Runnable> undo = new ArrayDeque<>();

	public Context(HttpServletRequest request) {
		session = new Session(request);
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public void start(boolean update) {
		transactionActive = true;
	}

	public void commit() {
		undo.clear();
		transactionActive = false;
	}

	/**
	 * Undoes the changes of the transaction and ends it.
	 */
	public void abort() {
		while (!undo.isEmpty()) {
			undo.pop().run();
		}
		transactionActive = false;
	}

	/**
	 * Records what undoes a change, should the transaction abort.
	 */
	public void onAbort(Runnable action) {
		undo.push(action);
	}

	public Session getSession() {
		return session;
	}

	/**
	 * The caller's session: its cookies and the server it reached.
	 */
	public static class Session {

		private final String cookieString;
		private final String host;

		Session(HttpServletRequest request) {
			StringBuilder cookies = new StringBuilder();
			for (Cookie cookie : request.getCookies() == null ? new Cookie[0] : request.getCookies()) {
				cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
			}
			cookieString = cookies.toString();
			host = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
		}

		public String getCookieString() {
			return cookieString;
		}

		public String getHost() {
			return host;
		}
	}
}
