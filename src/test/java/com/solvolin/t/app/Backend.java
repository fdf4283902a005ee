/*
 * Static access to the backend used by the tests. Every helper goes through start(), which returns
 * the Store. Changes and multi-step reads lock the Store object itself, so they don't interleave
 * with other code holding that lock.
 */
package com.solvolin.t.app;

import server.Server;
import server.Store;

/**
 * Test access to the backend stand-in (stubs/server, which stands in for the app's backend):
 * starts it once per JVM and reads or changes its in-memory store.
 */
public class Backend {

	/** Starts the stand-in on 127.0.0.1:80 and :443 (once per JVM). */
	public static Store start() {
		try {
			return Server.start();
		} catch (Exception e) {
			// A failed start becomes an unchecked exception, so tests can call this without
			// declaring exceptions.
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	public static Store store() {
		return start();
	}

	/** The SMS code last made for a number by smses/get_code, or null. */
	public static String smsCode(String phone) {
		synchronized (store()) {
			return store().smsCodes.get(phone);
		}
	}

	/** A token issued for a stored technician, as a login would give it (for starting logged in). */
	public static String token(String phone) {
		synchronized (store()) {
			// Looking up the technician and issuing the token under one lock keeps the two steps
			// consistent.
			return store().issueToken(store().techByPhone(phone));
		}
	}

	/** Sets a technician's approval status (3 failed, 5 waiting, 6 passed) and reason. */
	public static void setStatus(String phone, int status, String reason) {
		synchronized (store()) {
			Store.Rec t = store().techByPhone(phone);
			t.put("status", (long) status);
			t.put("passReason", reason == null ? "" : reason);
		}
	}

	/** Publishes a version; a null url points at the stand-in's own package for it. */
	public static void setVersion(String version, String url) {
		synchronized (store()) {
			store().version = version;
			// Without a url, the package link is built from the version name.
			store().versionUrl = url != null ? url : "http://www.app.example/car/apk/technician-" + version + ".apk";
		}
	}

	/** The last record of a table: "feedback", "saves" (ArchivesSave fields), "replies", "shares", "discuss", "praises", "amass", "chats", "ledger", "technicians". */
	public static Store.Rec last(String table) {
		return store().last(table);
	}
}
