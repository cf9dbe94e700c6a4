package com.google.android.gms.ads;

/**
 * Each constant is a string resource ID for lookups such as getString, sharing the 0x7F06 package
 * and type prefix; the low bits index the entry.
 */
public final class R$string {
	public static final int accept = 0x7F060009;
	public static final int auth_google_play_services_client_facebook_display_name = 0x7F06000A;
	public static final int auth_google_play_services_client_google_display_name = 0x7F06000B;
	public static final int common_google_play_services_unknown_issue = 0x7F060000;
	/**
	 * These decimal IDs continue the hex sequence: 2131099660 equals 0x7F06000C, following
	 * accept's 0x7F06000B neighbour.
	 */
	public static final int create_calendar_message = 2131099660;
	public static final int create_calendar_title = 2131099661;
	public static final int decline = 2131099662;
	public static final int store_picture_message = 2131099663;
	public static final int store_picture_title = 2131099664;
}
