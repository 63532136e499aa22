/*
 * Holds the app's custom permission string for push messages.
 */
package com.tordevan;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE=
				"com.tordevan.permission.JPUSH_MESSAGE";
	}

}
