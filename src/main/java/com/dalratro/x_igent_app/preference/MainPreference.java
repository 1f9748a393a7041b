/*
 * Wraps one private SharedPreferences file with typed save and load helpers, a login-session
 * writer, salted password hashing and a logout routine that wipes stored state. Every instance
 * opens the same file and holds one Editor, and each save method commits synchronously before
 * returning, so a value is on disk when the call ends. Passwords are stored only as a "salt:hash"
 * string from hashPassword and are checked by recomputing with the stored salt. Logout clears the
 * file, empties four helpers' tables, restores the installed flag and broadcasts the logout
 * locally.
 */
package com.dalratro.x_igent_app.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.dalratro.x_igent_app.helper.DatabaseHelperAdmin;
import com.dalratro.x_igent_app.helper.DatabaseHelperDelayPanic;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class MainPreference {
	// Shared Preferences
	private final SharedPreferences pref;
	/**
	 * One editor is created per instance and reused by every save, so puts from different methods
	 * share it until the next commit.
	 */
	private final SharedPreferences.Editor editor;

	// Shared pref mode
	private static final int PRIVATE_MODE = 0;

	// Sharedpref file name
	private static final String PREF_NAME = "XigentPref";

	private static final String KEY_IS_LOGIN = "isLogin";
	public static final String KEY_RINGER_MODE = "ringerMode";
	public static final String IS_EMERGE_STATE = "emergeState";
	public static final String IS_EMERGE_BUSY = "emergeBusy";
	/**
	 * Holds the same key string as KEY_LOCATION_TIME, so both names read and write a single stored
	 * value.
	 */
	public static final String KEY_UPDATE_TIME = "locationTime";
	public static final String KEY_LATITUDE = "latitudeValue";
	public static final String KEY_LONGITUDE = "longitudeValue";
	public static final String KEY_LOCATION_TIME = "locationTime";
	public static final String KEY_SHORTCUT_KEY = "shortcutKey";
	public static final String KEY_TUTORIAL = "tutorial";
	public static final String KEY_STEP_TUTORIAL = "stepTutorial";
	public static final String KEY_PANIC_SESSION = "session";
	public static final String KEY_TIME_PRESSED = "timePressed";
	public static final String KEY_ROLE = "roleValue";
	public static final String KEY_WIDGET_COUNT = "widgetCount";
	public static final String KEY_WIDGET_TIME_STAMP = "widgetTimeStamp";
	public static final String KEY_MEDIA_BUTTON_COUNT = "mediaButtonCount";
	public static final String KEY_MEDIA_BUTTON_TIME_STAMP = "mediaButtonTimeStamp";
	public static final String KEY_COLLABORATION_PANIC_BUTTON = "collaborationPanicButton";
	public static final String KEY_MODE = "modeValue";
	/**
	 * Written back as true at the end of logoutUser, so it survives the clear.
	 */
	public static final String KEY_IS_OLD_INSTALLED = "newInstalled";

	private static final String KEY_IS_REMEMBER = "isRemember";
	public static final String KEY_EMAIL = "emailValue";
	public static final String KEY_PASSWORD = "passwordValue";
	public static final String KEY_NAME = "nameValue";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_PHONE = "phoneValue";
	public static final String KEY_BIRTH_DATE = "birthDateValue";
	public static final String KEY_GENDER = "genderValue";

	@SuppressLint("CommitPrefEdits")
	public MainPreference(Context context) {
		// Mode 0 equals Context.MODE_PRIVATE, so the file is private to this app.
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public void saveIntegerPreference(String keyPref, int value) {
		editor.putInt(keyPref, value);
		// commit changes
		editor.commit();
	}

	public int loadIntegerPreference(String keyPref) {
		// A key that was never saved reads as 0, which a caller cannot tell apart from a stored 0.
		return pref.getInt(keyPref, 0);
	}

	public void saveLongPreference(String keyPref, long value) {
		editor.putLong(keyPref, value);
		// commit changes
		editor.commit();
	}

	public long loadLongPreference(String keyPref) {
		return pref.getLong(keyPref, 0);
	}

	public void saveDoublePreference(String keyPref, double value) {
		// The double is narrowed to float before storage, so it keeps only float precision and
		// must be read back with loadFloatPreference; getInt or getLong on this key would throw
		// ClassCastException.
		editor.putFloat(keyPref, (float) value);
		// commit changes
		editor.commit();
	}

	public float loadFloatPreference(String keyPref) {
		return pref.getFloat(keyPref, (float) 0.0);
	}

	public void saveBooleanPreference(String keyPref, boolean value) {
		editor.putBoolean(keyPref, value);
		// commit changes
		editor.commit();
	}

	public boolean loadBooleanPreference(String keyPref) {
		// Absent keys read as false.
		return pref.getBoolean(keyPref, false);
	}

	public void saveStringPreference(String keyPref, String value) {
		editor.putString(keyPref, value);
		// commit changes
		editor.commit();
	}

	public String loadStringPreference(String keyPref) {
		// Absent keys give null, so callers must null-check the result.
		return pref.getString(keyPref, null);
	}

	/**
	 * Create login session
	 */
	public void createLoginSession(String email, String password, String name, String token, boolean remember, String phone) {
		// Storing login value as TRUE
		editor.putBoolean(KEY_IS_LOGIN, true);

		// Storing email in pref
		editor.putString(KEY_EMAIL, email);

		// Storing a salted hash of the password in pref, never the password itself
		editor.putString(KEY_PASSWORD, hashPassword(password, null));

		// Storing name in pref
		editor.putString(KEY_NAME, name);

		// Storing token in pref
		editor.putString(KEY_TOKEN, token);

		// The remember flag and phone go into the same single commit below, so the whole session
		// is written as one batch.
		editor.putBoolean(KEY_IS_REMEMBER, remember);

		editor.putString(KEY_PHONE, phone);

		// commit changes
		editor.commit();
	}

	/**
	 * Stores a new password as a salted PBKDF2 hash ("salt:hash" in Base64), like createLoginSession.
	 */
	public void savePasswordPreference(String password) {
		// A fresh random salt is drawn on each call, so saving the same password twice stores two
		// different strings.
		editor.putString(KEY_PASSWORD, hashPassword(password, null));
		// commit changes
		editor.commit();
	}

	/**
	 * True when the password matches the stored hash.
	 */
	public boolean isPasswordValue(String password) {
		// No stored value gives null and a colon index of -1, which makes the check false.
		String stored = pref.getString(KEY_PASSWORD, null);
		int colon = stored == null ? -1 : stored.indexOf(':');
		// The text before the first colon is reused as salt to rehash the candidate, and the full
		// "salt:hash" strings are compared; Base64 text contains no colon, and colon > 0 also
		// rejects an empty salt.
		return colon > 0 && stored.equals(hashPassword(password, stored.substring(0, colon)));
	}

	/**
	 * "salt:hash" of the password; a null salt takes a new random one.
	 */
	private static String hashPassword(String password, String salt) {
		try {
			if (salt == null) {
				// 16 random bytes form the salt, Base64-encoded without line breaks so the stored
				// string stays on one line.
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
			}
			// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output; a null password throws
			// NullPointerException at toCharArray.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Algorithm lookup failures surface as an unchecked exception, so callers are not
			// forced to handle them.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Clear session details
	 */
	public void logoutUser(Context context) {
		DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(context);
		DatabaseHelperAdmin dbAdmin = new DatabaseHelperAdmin(context);
		DatabaseHelperDelayPanic dbDelayPanic = new DatabaseHelperDelayPanic(context);
		DatabaseHelperPanicHistory dbPanicHistory = new DatabaseHelperPanicHistory(context);

		// Clearing all data from Shared Preferences
		editor.clear();
		// Preferences are cleared and committed before the tables are emptied, so login state is
		// already gone if a later step throws.
		editor.commit();
		dbWhitelist.deleteTable();
		dbAdmin.deleteTable();
		dbDelayPanic.deleteTable();
		dbPanicHistory.deleteTable();

		// Rewritten after the clear, so this one flag survives logout.
		saveBooleanPreference(MainPreference.KEY_IS_OLD_INSTALLED, true);

		// send local broadcast that the user logged out
		Intent localIntent = new Intent("com.dalratro.x_igent.fragmentsettings.BROADCAST_USER_LOGOUT");
		localIntent.putExtra("com.dalratro.x_igent.fragmentsettings.EXTRA_DATA", true);
		// Sent through LocalBroadcastManager, so only receivers registered in this process for
		// that action get it.
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
	}

	public SharedPreferences getGcmPreferences(Context context) {
		String className = context.getClass().getSimpleName();
		// Uses a separate file named after the caller's simple class name, so each distinct
		// Context class gets its own store, apart from PREF_NAME.
		return context.getSharedPreferences(className, Context.MODE_PRIVATE);
	}

	/**
	 * Each group starts at 0, the value loadIntegerPreference returns for a missing key, so an
	 * unset key reads as STATE_SAFE, ROLE_GENERAL, MODE_NORMAL or GENDER_NONE.
	 */
	public static final int STATE_SAFE = 0, STATE_EMERGE = 1;

	public static final int ROLE_GENERAL = 0, ROLE_POLICE = 1;

	public static final int MODE_NORMAL = 0, MODE_TEST = 1;

	public static final int GENDER_NONE = 0, GENDER_MALE = 1, GENDER_FEMALE = 2;

}
