/*
 * Stand-in for the text helper bundled with ksoap2: only the members the app calls.
 */
package org.ksoap2.apache.http.util;

public final class TextUtils {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
