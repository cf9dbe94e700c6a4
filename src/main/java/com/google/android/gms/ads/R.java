package com.google.android.gms.ads;

public final class R {

	/**
	 * Each constant is a string resource ID for lookups such as getString, sharing the 0x7F06 package
	 * and type prefix; the low bits index the entry.
	 */
	public static final class string {
		public static final int accept = 0x7F060009;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7F06000A;
		public static final int auth_google_play_services_client_google_display_name = 0x7F06000B;
		public static final int common_google_play_services_unknown_issue = 0x7F060000;
		public static final int create_calendar_message = 0x7F06000C;
		public static final int create_calendar_title = 0x7F06000D;
		public static final int decline = 0x7F06000E;
		public static final int store_picture_message = 0x7F06000F;
		public static final int store_picture_title = 0x7F060010;
	}
}
