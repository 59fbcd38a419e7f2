/*
 * Drives the plugin the way a Unity host would and prints what it sends: the permission prompt's
 * text, and the clipboard text round-tripped to a Unity object.
 */
package com.rentetor.example;

import android.app.Activity;
import android.widget.TextView;

import com.rentetor.PluginSdkManager;
import com.rentetor.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part under Robolectric (the player activity, then a game script's calls)
 * and prints what reaches Unity. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		// Set as the current Unity activity before any plugin call.
		UnityPlayer.currentActivity = player;

		PluginSdkManager.getAutoPermission();
		// The prompt's text view is read from the latest dialog, since no permission is granted
		// yet.
		TextView prompt = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(player, "text_permission"));
		System.out.println("Permission prompt: " + prompt.getText());

		PluginSdkManager.copyToClipboard("Hello from Unity");
		// The clipboard is read back and sent to GameManager.OnClipboard, so the log shows that it
		// reached Unity.
		PluginSdkManager.javaSendMessageToUnity("GameManager", "OnClipboard", PluginSdkManager.GetClipboard());
		// Prints every message logged under UnityPlayer, in order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println("Unity received: " + item.msg);
		}
	}
}
