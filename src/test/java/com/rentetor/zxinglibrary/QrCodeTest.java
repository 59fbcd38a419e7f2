/*
 * Robolectric tests of the QR features PluginSdkManager gives Unity. Codes it makes are read back
 * with ZXing's QRCodeReader to prove they scan, and the scanner activity is fed built camera
 * frames. setUp makes a plain activity UnityPlayer.currentActivity, and results sent to Unity are
 * checked through log lines under the tag UnityPlayer.
 */
package com.rentetor.zxinglibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rentetor.PluginSdkManager;
import com.rentetor.ResourceUtil;
import com.rentetor.zxinglibrary.encode.CodeCreator;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
	private Activity player;

	@Before
	public void setUp() {
		player = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = player;
		PluginSdkManager.getAutoPermission();
	}

	private static String decode(byte[] jpeg) throws Exception {
		// When no code is found QRCodeReader throws, so the test fails rather than getting null.
		// Every image checked must be 400 pixels wide.
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(400, bitmap.getWidth());
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// ZXing needs packed ARGB ints, so the pixels are copied into one array with the width as
		// stride.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void makeQrGivesJpegBytesAndSavesACopy() throws Exception {
		assertEquals("room=42", decode(PluginSdkManager.MakeQR("room=42")));
		// One call leaves exactly one file in QrCodeGame.
		assertEquals(1, player.getExternalFilesDir("QrCodeGame").list().length);
		// Empty content gives an empty array here, while TestMakeQR gives null.
		assertArrayEquals(new byte[0], PluginSdkManager.MakeQR(""));
	}

	@Test
	public void testMakeQrGivesBytesOrNull() throws Exception {
		assertEquals("{\"type\":\"0\"}", decode(PluginSdkManager.getSDKInterface().TestMakeQR("{\"type\":\"0\"}")));
		assertNull(PluginSdkManager.getSDKInterface().TestMakeQR(""));
	}

	@Test
	public void logoKeepsTheCodeReadable() throws Exception {
		Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		logo.eraseColor(Color.RED);
		Bitmap code = CodeCreator.createQRCode("with logo", 400, 400, logo);
		// The centre pixel of a 400x400 code is red, so the logo covers the middle and decode must
		// still read it.
		assertEquals(Color.RED, code.getPixel(200, 200));
		assertEquals("with logo", decode(PluginSdkManager.getBitmapArray(code)));
	}

	/** An NV21 preview frame whose luminance plane holds content's code, or nothing. */
	private static byte[] frame(Camera camera, String content) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a width*height luminance plane followed by half as many chroma bytes. For
		// example, 320x240 gives 76800 + 38400 = 115200.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// 0xFF luminance is white, so a frame with no content holds nothing to find.
		Arrays.fill(data, (byte) 0xFF);
		if (content != null) {
			int side = Math.min(size.width, size.height);
			Bitmap code = CodeCreator.createQRCode(content, side, side, null);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					// Each luminance row is width bytes long, so the code's square of side
					// min(width, height) sits at the top left.
					data[y * size.width + x] = (byte) (code.getPixel(x, y) == Color.BLACK ? 0 : 0xFF);
				}
			}
		}
		return data;
	}

	private QRcodeBridgeActivity startScanner() {
		PluginSdkManager.QRScan("Scanner", "OnScan");
		// The activity is built from the very Intent QRScan started, so whatever that Intent
		// carries reaches it, and replies go to Scanner.OnScan.
		return Robolectric.buildActivity(QRcodeBridgeActivity.class, shadowOf(player).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void scanSendsTheDecodedTextToTheStoredObject() {
		// Granted before start, so the scanner opens the camera and previews.
		shadowOf(player.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		QRcodeBridgeActivity scanner = startScanner();
		Camera camera = scanner.camera;
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
		shadowOf(camera).invokePreviewCallback(frame(camera, "https://game.example/invite/7"));
		// Sent once as object.method(text), after which the scanner finishes.
		assertEquals("Scanner.OnScan(https://game.example/invite/7)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void scannerAsksForTheCameraAndBackLeaves() {
		QRcodeBridgeActivity scanner = startScanner();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA},
				shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
		// Without the permission, the scanner asks for it and opens no camera.
		assertNull(scanner.camera);
		scanner.findViewById(ResourceUtil.getId(scanner, "backIv")).performClick();
		assertTrue(scanner.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
	}
}
