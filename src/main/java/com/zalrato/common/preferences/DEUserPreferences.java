/*
 * Static helpers read and write typed values in the app's default SharedPreferences, fetching that
 * store from the given Context on every call. Getters fall back to a default ("", false, 0 or one
 * the caller passes), and setters return the result of commit(); any exception goes to DEBug and
 * becomes that default or false. Named accessors wrap these for fixed keys. setSchoolName also
 * stores a derived eight-character hash and hands the Context to DEFileManager, and
 * setMessagingToken keeps the previous token under a second key. The school list is stored as one
 * JSON array string.
 */
package com.zalrato.common.preferences;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.models.School;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DEUserPreferences extends Fragment {

	/**
	 * Keys under which each value is stored; the named accessors below read and write only through
	 * these.
	 */
	public static String PREF_REGISTER_CODE = "registerCode";
	public static String PREF_SCHOOL_NAME = "schoolName";
	public static String PREF_SCHOOL_HASH = "schoolHash";
	public static String PREF_MESSAGING_TOKEN = "messagingRegistrationToken";
	public static String PREF_OLD_TOKEN = "messagingOldToken";
	public static String PREF_PASSWORD = "password";
	public static String PREF_TMPDATA = "tempData";
    public static String PREF_NOCOMMIT = "noCommit";
    public static String PREF_SHOW_NOTIFICATIONS = "showNotifications";
    public static String PREF_SCHOOLS = "schools";

	/**
	 * Returns "" both for a missing key and for a failed read, so callers cannot tell an unset
	 * value from an error. A key holding another type throws ClassCastException, which lands in
	 * the catch.
	 */
	public static String getString(Context context, String tag) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			return sharedPref.getString(tag, "");
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "getString", e);
		}
		return "";
	}

	/**
	 * commit() writes synchronously and reports whether the value reached storage; false is also
	 * returned when an exception is caught.
	 */
	public static Boolean setString(Context context, String tag, String value) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(tag, value);

			return editor.commit();
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "setString", e);
		}
		return false;
	}

	/**
	 * A missing key and a failed read both give false.
	 */
	public static Boolean getBoolean(Context context, String tag) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			return sharedPref.getBoolean(tag, false);
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "getBoolean", e);
		}
		return false;
	}

	/**
	 * Unlike the other helpers this has no try block, so any exception reaches the caller.
	 */
	public static boolean hasSetting(Context context, String tag) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.contains(tag);
	}

	/**
	 * The caller's default is used both when the key is absent and when reading throws.
	 */
	public static Boolean getBoolean(Context context, String tag, boolean default_value) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			return sharedPref.getBoolean(tag, default_value);
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "getBoolean", e);
		}
		return default_value;
	}

	public static Boolean setBoolean(Context context, String tag, Boolean value) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(tag, value);

			return editor.commit();
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "setBoolean", e);
		}
		return false;
	}

	/**
	 * Delegates with 0 as the default.
	 */
	public static int getInt(Context context, String tag) {
		return getInt(context, tag, 0);
	}

	public static int getInt(Context context, String tag, int default_value) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			return sharedPref.getInt(tag, default_value);
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "getInt", e);
		}
		return default_value;
	}

	public static Boolean setInt(Context context, String tag, int value) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(tag, value);

			return editor.commit();
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "setInt", e);
		}
		return false;
	}

	public static String getRegisterCode(Context context) {
		return getString(context, PREF_REGISTER_CODE);
	}

	public static Boolean setRegisterCode(Context context, String registerCode) {
		return setString(context, PREF_REGISTER_CODE, registerCode);
	}

	public static String getSchoolName(Context context) {
		return getString(context, PREF_SCHOOL_NAME);
	}

	/**
	 * The hash is written before the name and its result is ignored, so the return value reflects
	 * only the name write.
	 */
	public static Boolean setSchoolName(Context context, String schoolName) {
		setSchoolHash(context, schoolName);

		return setString(context, PREF_SCHOOL_NAME, schoolName);
	}

	public static String getSchoolHash(Context context) {
		return getString(context, PREF_SCHOOL_HASH);
	}

	// Sums the characters into hashSize buckets and maps each bucket onto the character list
	private static final String calculateHashString(String schoolName, int hashSize) {
		// One running sum per output character. Example: "abc" with hashSize 8 gives sums 97, 98,
		// 99 and five zeros.
		int[] characterCount = new int[hashSize];

		// Position i feeds bucket i % hashSize, so characters hashSize apart share a bucket. A
		// name shorter than hashSize leaves its trailing buckets at 0. A null name throws
		// NullPointerException here.
		for (int i = 0; i < schoolName.length(); i++) {
			String c = schoolName.substring(i,i+1);
			int idx = i % hashSize;
			// Adds the character's UTF-16 code to its bucket.
			characterCount[idx] += c.charAt(0);
		}

		String result = "";
		String charlist = "abcdefghijklmonpqrstuvwxyz0123456789";

		for (int i = 0; i < hashSize; i++) {
			// Reduces each sum to an index from 0 to 35. For "abc": 97 % 36 = 25 gives 'z', 98
			// gives 26 and '0', 99 gives 27 and '1', and each zero bucket gives 'a', so the result
			// is "z01aaaaa".
			int idx = characterCount[i] % charlist.length();
			String c = charlist.charAt(idx) + "";
			result += c;
		}
		return result;
	}

	/**
	 * Always uses eight buckets. Equal names give equal hashes, and different names can collide.
	 */
	public static Boolean setSchoolHash(Context context, String schoolName) {
        String hash = calculateHashString(schoolName, 8);

	   	Boolean result = setString(context, PREF_SCHOOL_HASH, hash);

        // The Context goes to DEFileManager after the hash is stored, whether or not the write
        // succeeded.
        DEFileManager.setContext(context);

        return result;
	}

	public static String getOldMessagingToken(Context context) {
		return getString(context, PREF_OLD_TOKEN);
	}
	
	public static String getMessagingToken(Context context) {
		return getString(context, PREF_MESSAGING_TOKEN);
	}

	/**
	 * The current token is read before it is overwritten, so PREF_OLD_TOKEN ends up with the prior
	 * value ("" on the first call). The result of that first write is ignored.
	 */
	public static Boolean setMessagingToken(Context context, String token) {
		String old_token = getString(context, PREF_MESSAGING_TOKEN);

		setString(context, PREF_OLD_TOKEN, old_token);

		return setString(context, PREF_MESSAGING_TOKEN, token);
	}

	public static String getPassword(Context context) {
		return getString(context, PREF_PASSWORD);
	}

	public static Boolean setPassword(Context context, String password) {
		return setString(context, PREF_PASSWORD, password);
	}
	
	public static Boolean setTempData(Context context, String fileData) {
		return setString(context, PREF_TMPDATA, fileData);
	}

	public static String getTempData(Context context) {
		return getString(context, PREF_TMPDATA);
	}

	public static Boolean getNoCommit(Context context) {
		return getBoolean(context, PREF_NOCOMMIT);
	}

	public static Boolean setNoCommit(Context context, Boolean noCommit) {
		return setBoolean(context, PREF_NOCOMMIT, noCommit);
	}

	public static Boolean getShowNotifications(Context context) {
		// Notifications are shown until the user turns them off.
		return getBoolean(context, PREF_SHOW_NOTIFICATIONS, true);
	}

	public static Boolean setShowNotifications(Context context, Boolean showNotifications) {
		return setBoolean(context, PREF_SHOW_NOTIFICATIONS, showNotifications);
	}

	/**
	 * Each School's toString() must be valid JSON object text. Otherwise the JSONObject
	 * constructor throws, nothing is written, false is returned and the previously stored list
	 * stays. An empty list stores "[]".
	 */
	public static Boolean setSchools(Context context, List<School> schools){
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			JSONArray jsonSchools = new JSONArray();
			for (School school : schools) {
				JSONObject jsonObject = new JSONObject(school.toString());
				jsonSchools.put(jsonObject);
			}
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(PREF_SCHOOLS, jsonSchools.toString());

			return editor.commit();
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "setSchools", e);
		}
		return false;
	}

	/**
	 * When nothing has been stored, "" is not a valid JSON array, so the parse throws and null is
	 * returned. Callers therefore get null, not an empty list, both for a list that was never
	 * saved and for unreadable data.
	 */
	public static ArrayList<School> getSchools(Context context) throws JSONException {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			JSONArray jsonArr =new JSONArray(sharedPref.getString(PREF_SCHOOLS, ""));
			ArrayList<School> schools = new ArrayList<School>();
			for ( int i=0; i < jsonArr.length(); i++) {
				JSONObject schoolObj = jsonArr.getJSONObject(i);
				// Every entry needs "name", "registerCode" and "schemaName". If one is missing,
				// getString throws and the whole list comes back null.
				School school = new School(schoolObj.getString("name"), schoolObj.getString("registerCode"), schoolObj.getString("schemaName"));
				schools.add(school);
			}
			return schools;
		} catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "getSchools", e);
		}
		return null;
	}

    /**
     * Removes every key in the default preferences, including any that other code writes there,
     * not just the keys declared above.
     */
    public static Boolean clear(Context context) {
        try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.clear();
			return editor.commit();
        } catch (Exception e) {
			new DEBug(DEUserPreferences.class.getSimpleName(), "setRegisterCode", e);
        }
        return false;
    }

}
