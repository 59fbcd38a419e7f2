/*
 * Robolectric tests of PluginSdkManager's static entry points, each run against a fresh Activity
 * set as UnityPlayer.currentActivity. They cover the microphone permission prompt and its buttons,
 * the debug log switch, the clipboard and share intents, and image saving to media and app
 * folders. They also cover messages to Unity, vibration and the byte and file helpers. What
 * reached Unity is read back from the log under the UnityPlayer tag; dialogs, permission requests,
 * toasts and inserts are read from Robolectric's shadows.
 */
package com.rentetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginSdkManagerTest {
	private Activity activity;

	@Before
	public void setUp() {
		// A new activity per test is made current for Unity, so no dialog, permission or started
		// intent carries over from an earlier test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// mVibrator is static, so it is cleared to keep one test's vibrator out of the next.
		PluginSdkManager.mVibrator = null;
		// Debug logging starts on in every test, since setsDebugLogOneTurnsTheLogOff switches the
		// static flag.
		SDkLoger.setDebug(true);
	}

	static Bitmap redBitmap() {
		// 40 x 20, so the decoded results can tell width and height apart.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	static List<ShadowLog.LogItem> unity() {
		return ShadowLog.getLogsForTag("UnityPlayer");
	}

	/**
	 * Asserts that the latest dialog is showing with the given prompt text, and returns it so its
	 * buttons can be pressed.
	 */
	private Dialog dialogShowing(int textId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView text = dialog.findViewById(ResourceUtil.getId(activity, "text_permission"));
		assertEquals(activity.getString(textId), text.getText().toString());
		return dialog;
	}

	@Test
	public void permissionPromptYesRequestsBothWithCode666() {
		// With neither audio permission granted in a new activity, this shows the voice prompt.
		PluginSdkManager.getAutoPermission();
		Dialog dialog = dialogShowing(com.rentetor.plugin.R.string.uniu_permission_voice);
		dialog.findViewById(ResourceUtil.getId(activity, "btn_yes")).performClick();
		assertFalse(dialog.isShowing());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Yes dismisses the prompt and requests both audio permissions in one call, with request
		// code 666.
		assertEquals(666, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO},
				request.requestedPermissions);
	}

	@Test
	public void openMicrophoneNoOnlyCloses() {
		PluginSdkManager.getAutoPermission();
		// The prompt that getAutoPermission opened is dismissed first, so the dialog checked next
		// is the one OpenMicrophone shows.
		ShadowDialog.getLatestDialog().dismiss();
		PluginSdkManager.OpenMicrophone("room");
		Dialog dialog = dialogShowing(com.rentetor.plugin.R.string.uniu_permission_voice);
		dialog.findViewById(ResourceUtil.getId(activity, "btn_no")).performClick();
		assertFalse(dialog.isShowing());
		// No only closes the prompt: no permission request is made.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void grantedPermissionsShowNoPrompt() {
		shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
		PluginSdkManager.getAutoPermission();
		PluginSdkManager.OpenMicrophone("room");
		// With both permissions already granted, neither call opens a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void setsDebugLogOneTurnsTheLogOff() {
		// 0 keeps logging on and 1 turns it off, so of the two lines only "on" is logged.
		PluginSdkManager.setsDebugLog("0");
		SDkLoger.e("DebugTest", "on");
		PluginSdkManager.setsDebugLog("1");
		SDkLoger.e("DebugTest", "off");
		assertEquals(1, ShadowLog.getLogsForTag("DebugTest").size());
	}

	@Test
	public void clipboardGivesBackWhatWasCopied() {
		// An empty clipboard reads as "", not null.
		assertEquals("", PluginSdkManager.GetClipboard());
		PluginSdkManager.copyToClipboard("room 42");
		assertEquals("room 42", PluginSdkManager.GetClipboard());
	}

	@Test
	public void shareTextOpensAChooser() {
		PluginSdkManager.ShareText("Share to", "hello");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// ShareText wraps a send intent carrying the text in a chooser; the inner intent is read
		// from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void saveImageWritesAJpegIntoPicturesSaveImages() {
		PluginSdkManager.getAutoPermission();
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// The test expects the first inserted image row to get id 1, and it collects the bytes
		// written to that row.
		resolver.registerOutputStream(android.content.ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
		// An empty array inserts nothing, so no media row is left behind.
		PluginSdkManager.SaveImage(new byte[0]);
		// Runs any work the save posted to the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(resolver.getInsertStatements().isEmpty());

		PluginSdkManager.SaveImage(PluginSdkManager.getBitmapArray(redBitmap()));
		shadowOf(Looper.getMainLooper()).idle();
		ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
		// The image is saved through MediaStore into Pictures/SaveImages as a JPEG. The decoded
		// width of 40 shows that the written bytes are the red bitmap.
		assertEquals("Pictures/SaveImages", values.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
		assertEquals("image/jpeg", values.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
		byte[] jpeg = written.toByteArray();
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// A null bitmap saves nothing and gives an empty path.
		assertEquals("", PluginSdkManager.saveBitmap(activity, null, true));
	}

	@Test
	public void saveBitmapWritesUnderTheAppsFiles() {
		PluginSdkManager.SaveBitmap(redBitmap(), "shots", "a.jpg");
		// SaveBitmap writes under the app's external files folder, in the given subfolder and with
		// the given name. A height of 20 shows it is the bitmap passed in.
		File file = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + activity.getPackageName() + "/files/shots/a.jpg");
		assertEquals(20, BitmapFactory.decodeFile(file.getPath()).getHeight());
	}

	@Test
	public void saveImageBitmapWritesIntoQrCodeGameAndToasts() {
		PluginSdkManager.getAutoPermission();
		String path = PluginSdkManager.saveImageBitmap(activity, redBitmap(), false);
		// The image goes into the app's QrCodeGame files folder, the returned path decodes as an
		// image, and the saved_album toast is shown.
		assertEquals(activity.getExternalFilesDir("QrCodeGame"), new File(path).getParentFile());
		assertNotNull(BitmapFactory.decodeFile(path));
		assertEquals(activity.getString(com.rentetor.plugin.R.string.saved_album), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesReachUnity() {
		// The three-argument form sends to the object and method named in the call. The
		// one-argument form sends to the target that QRScan stored, here Scanner.OnScan.
		PluginSdkManager.javaSendMessageToUnity("Main", "OnResult", "ok");
		PluginSdkManager.QRScan("Scanner", "OnScan");
		PluginSdkManager.javaSendMessageToUnity("code");
		// Messages show up as object.method(message), in the order they were sent.
		assertEquals("Main.OnResult(ok)", unity().get(0).msg);
		assertEquals("Scanner.OnScan(code)", unity().get(1).msg);
	}

	@Test
	public void vibrationStartsAndCancels() {
		// Cancelling before any vibration must not throw.
		PluginSdkManager.VibrationCancel();
		PluginSdkManager.Vibration(300);
		Vibrator vibrator = PluginSdkManager.mVibrator;
		assertTrue(shadowOf(vibrator).isVibrating());
		// The shadow records the duration in milliseconds as passed.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		PluginSdkManager.VibrationCancel();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void byteAndFileHelpers() throws Exception {
		// At density 2.625, 1 dip gives 3 pixels, not the 2 that truncating 2.625 would give.
		activity.getResources().getDisplayMetrics().density = 2.625f;
		assertEquals(3, PluginSdkManager.dip2px(activity, 1));
		// Each byte becomes two lowercase hex digits, and 0xFF, a negative byte, still gives ff.
		assertEquals("0aff", PluginSdkManager.byte2hex(new byte[]{0x0A, (byte) 0xFF}));
		// Each byte is written in binary with no padding: 5 gives 101 and 2 gives 10.
		assertEquals("1011", PluginSdkManager.byte2hex2(new byte[]{5, 2}));
		File file = new File(activity.getCacheDir(), "data.bin");
		byte[] data = new byte[3000];
		// A 3000-byte file that ends in 7 checks that readStream returns every byte, up to the
		// last one.
		data[2999] = 7;
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		assertArrayEquals(data, PluginSdkManager.readStream(file.getPath()));
		byte[] jpeg = PluginSdkManager.getBitmapArray(redBitmap());
		int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(5, 5);
		// JPEG is lossy, so the colour is checked within a range rather than exactly.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
	}
}
