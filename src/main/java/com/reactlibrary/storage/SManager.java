/*
 * Singleton holding the React context and an in-memory JSON array of trusted certificate details.
 * setContext must run first: it stores the context, which EncryptionHelper reads back through
 * getContext to derive its key, then decrypts and parses the list saved under "Storage_Trusted".
 * getTrusted and isTrusted read only the in-memory array. addTrusted appends an entry and writes
 * the whole list back encrypted, and clearTrusted empties both the array and the preferences file.
 */
package com.reactlibrary.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.reactlibrary.fingerprint.CertificateTrustDetails;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum SManager {
	INSTANCE;


	private static final String STORAGE_NAME = "Storage";
	private static final String TRUSTED = STORAGE_NAME + "_Trusted";
	private static final String UNTRUSTED = STORAGE_NAME +"_Untrusted";
	/**
	 * Static state shared through INSTANCE; it is null until setContext runs.
	 */
	private static ReactApplicationContext reactContext;
	/**
	 * Until setContext succeeds this stays null, and the other methods throw NullPointerException.
	 */
	private static JSONArray trusted = null;
	private static EncryptionHelper encHelper;

	public ReactApplicationContext getContext() {
		return reactContext;
	}

	/**
	 * The context is assigned before decryption because key derivation reads it back through
	 * getContext.
	 */
	public void setContext(ReactApplicationContext context) {
		reactContext = context;
		SharedPreferences prefs = reactContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		String str_trusted = prefs.getString(TRUSTED, "[]");
		String trustedDecrypted = "";
		if (!(str_trusted == "[]")) {
			try {
				encHelper = new EncryptionHelper();
				trustedDecrypted = encHelper.decryptMsg(str_trusted);
			} catch (InvalidKeySpecException | NoSuchAlgorithmException ske) {
				// A key-derivation failure returns early and leaves trusted as it was, which is
				// null on the first call.
				return;
			}
		}
		try {
			// A failed decryption gives null, which is treated as an empty list.
			if (trustedDecrypted == null || str_trusted == "[]") {
				trustedDecrypted = "[]";
			}

			trusted = new JSONArray(trustedDecrypted);// TRUSTED
		} catch (JSONException e) {
			// Data that does not parse as a JSON array also gives an empty list.
			trusted = new JSONArray();
		}
	}

	/**
	 * Builds a new array of objects from the stored JSON; a malformed entry throws JSONException.
	 */
	public CertificateTrustDetails[] getTrusted() throws JSONException {
		CertificateTrustDetails[] res = new CertificateTrustDetails[trusted.length()];
		for (int i = 0, l = trusted.length(); i < l; i++) {
			JSONObject ctd = trusted.getJSONObject(i);
			res[i] = CertificateTrustDetails.constructFromJSONObject(ctd);
		}
		return res;
	}

	/**
	 * Scans linearly and returns the stored entry that equals tc, not tc itself; it returns null
	 * when none matches.
	 */
	public CertificateTrustDetails isTrusted(CertificateTrustDetails tc) throws JSONException {
		for (int i = 0, l = trusted.length(); i < l; i++) {
			JSONObject ctd = trusted.getJSONObject(i);
			CertificateTrustDetails ctd2 = CertificateTrustDetails.constructFromJSONObject(ctd);
			if (ctd2.equals(tc)) {
				return ctd2;
			}
		}
		return null;
	}

	/**
	 * No equality check is made, so the same certificate can be added twice. The entry goes into
	 * memory before encryption, so a false return leaves it in memory while preferences keep the
	 * old list. commit() writes synchronously.
	 */
	public boolean addTrusted(CertificateTrustDetails cert) {
		try {
			trusted.put(cert.toJSONObject());
			SharedPreferences.Editor editor = reactContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit();
			String encrypted = "";
			try {
				encHelper = new EncryptionHelper();
				encrypted = encHelper.encryptMsg(trusted.toString());
			} catch (NoSuchAlgorithmException | InvalidKeySpecException ske) {
				return false;
			}
			if (encrypted == null) {
				return false;
			}
			editor.putString(TRUSTED, encrypted);
			editor.commit();
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	/**
	 * Removing index 0 once per original element empties the array. editor.clear() wipes the whole
	 * "Storage" file, including the DeviceID entry used by EncryptionHelper.
	 */
	public boolean clearTrusted() {
		for (int i = 0, l = trusted.length(); i < l; i++) {
			trusted.remove(0);
		}
		SharedPreferences.Editor editor = reactContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		return true;
	}
}
