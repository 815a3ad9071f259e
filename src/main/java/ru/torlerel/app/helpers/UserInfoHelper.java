/*
 * Stores a user's profile fields and a pending code flag in the app's default SharedPreferences,
 * with one string key per field. getUserInfo and setUserInfo read and write the eight profile
 * fields as a group through a UserInfo object. isCodeSent, setCode and clearCode work only on the
 * code and its sent flag, keys the profile methods never touch. setCode sets the flag and
 * clearCode removes it, so isCodeSent is true only after a setCode and before the next clearCode.
 */
package ru.torlerel.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserInfoHelper {

	private static final String KEY_FIRST_NAME = "userinfo_first_name";
	private static final String KEY_MIDDLE_NAME = "userinfo_middle_name";
	private static final String KEY_LAST_NAME = "userinfo_last_name";
	private static final String KEY_PASSPORT = "userinfo_passport";
	private static final String KEY_PHONE = "userinfo_phone";
	private static final String KEY_EMAIL = "userinfo_email";
	private static final String KEY_QUESTION = "userinfo_question";
	private static final String KEY_ANSWER = "userinfo_answer";
	private static final String KEY_CODE_SENT = "userinfo_code_sent";
	private static final String KEY_CODE = "userinfo_code";

	/**
	 * Fields that were never saved come back as empty strings rather than null, so a fresh install
	 * reads as a blank profile.
	 */
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		UserInfo info = new UserInfo();
		info.firstName = prefs.getString(KEY_FIRST_NAME, "");
		info.middleName = prefs.getString(KEY_MIDDLE_NAME, "");
		info.lastName = prefs.getString(KEY_LAST_NAME, "");
		info.passport = prefs.getString(KEY_PASSPORT, "");
		info.phone = prefs.getString(KEY_PHONE, "");
		info.email = prefs.getString(KEY_EMAIL, "");
		info.question = prefs.getString(KEY_QUESTION, "");
		info.answer = prefs.getString(KEY_ANSWER, "");
		return info;
	}

	/**
	 * apply() writes to disk in the background, but the new values are in memory at once, so a
	 * getUserInfo right after this sees them.
	 */
	public static void setUserInfo(Context context, UserInfo info) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs
				.edit()
				.putString(KEY_FIRST_NAME, info.firstName)
				.putString(KEY_MIDDLE_NAME, info.middleName)
				.putString(KEY_LAST_NAME, info.lastName)
				.putString(KEY_PASSPORT, info.passport)
				.putString(KEY_PHONE, info.phone)
				.putString(KEY_EMAIL, info.email)
				.putString(KEY_QUESTION, info.question)
				.putString(KEY_ANSWER, info.answer)
				.apply();
	}

	public static boolean isCodeSent(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_CODE_SENT, false);
	}

	/**
	 * commit() stores the code and the flag in one synchronous write, so both are saved before
	 * this method returns.
	 */
	public static void setCode(Context context, String code) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs
				.edit()
				.putString(KEY_CODE, code)
				.putBoolean(KEY_CODE_SENT, true)
				.commit();
	}

	/**
	 * Once the flag is removed, isCodeSent falls back to its default of false.
	 */
	public static void clearCode(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs
				.edit()
				.remove(KEY_CODE_SENT)
				.remove(KEY_CODE)
				.commit();
	}
}
