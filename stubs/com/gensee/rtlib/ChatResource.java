/*
 * Stand-in for the live-class SDK's ChatResource (the SDK is not served): this replacement has
 * no chat resources to load.
 */
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {
	public static void initChatResource(Context context) {
	}
}
