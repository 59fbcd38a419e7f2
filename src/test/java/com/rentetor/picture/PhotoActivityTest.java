/*
 * Robolectric tests of the photo flows that PluginSdkManager starts: taking a picture with the
 * camera or picking one from the gallery, optionally cropping it in UniuCroActivty, and saving it
 * under the app's external files folder before reporting to Unity. Each test calls a
 * PluginSdkManager entry, rebuilds the PhotoActivity it started and answers that activity's result
 * requests as Android would. It then checks the saved file and the last message logged under
 * UnityPlayer. In ListenImgFromAlbum the fifth argument picks the source, 0 for the gallery and 1
 * for the camera. The sixth picks the crop: 0 for none, 2 for a circle, and 1 or 3 for a square.
 */
package com.rentetor.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.rentetor.PluginSdkManager;
import com.rentetor.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
	private Activity player;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps the roots it found in a static cache, and each test has new folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		player = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = player;
		// External storage is mounted so that external files folders exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera permission is granted at application level, so the camera flow needs no
		// prompt.
		shadowOf(player.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// White, so the crop test can tell the picture from the dimmed mask.
		bitmap.eraseColor(Color.WHITE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static Intent request(Activity from) {
		// The request intent that PhotoActivity last started for a result.
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	private static void result(Activity to, Intent request, int resultCode, Intent data) {
		shadowOf(to).receiveResult(request, resultCode, data);
		// Hands the result back and then runs 400 ms of main-looper time. Work the activity posts
		// after the result, delayed or not, is then done before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Starts the crop screen that photo asked for, as Android would. */
	private static UniuCroActivty crop(PhotoActivity photo, Intent request) {
		// Built from PhotoActivity's own request intent, as Android would launch it, then idled so
		// its setup work runs.
		UniuCroActivty crop = Robolectric.buildActivity(UniuCroActivty.class, request).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return crop;
	}

	/** Presses button on the crop screen that photo asked for, and hands photo its result. */
	private static void pressInCrop(PhotoActivity photo, String button) {
		Intent cropRequest = request(photo);
		UniuCroActivty crop = crop(photo, cropRequest);
		crop.findViewById(ResourceUtil.getId(crop, button)).performClick();
		// The crop screen's result code goes back with no data.
		result(photo, cropRequest, shadowOf(crop).getResultCode(), null);
	}

	private static String lastUnityMessage() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("UnityPlayer");
		return items.get(items.size() - 1).msg;
	}

	private PhotoActivity startPhoto() {
		// The PluginSdkManager call started PhotoActivity from the player; the same intent builds
		// it here.
		return Robolectric.buildActivity(PhotoActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
	}

	/** Hands PhotoActivity a gallery pick: a content uri whose stream the test serves. */
	private static void pickFromGallery(PhotoActivity photo, byte[] image) {
		Intent pick = request(photo);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The uri only needs a stream behind it; the shadow resolver serves the given image bytes
		// for it.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(photo.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
		result(photo, pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void avatarFromCameraIsCroppedToPhotoSize() throws Exception {
		// The last argument, 128, is the avatar's side in pixels.
		PluginSdkManager.SettingAvaterFromCamera("Avatar", "OnAvatar", "avatars", "me.jpg", 128);
		PhotoActivity photo = startPhoto();
		Intent capture = request(photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera is told to write through a FileProvider uri with the plugin's authority.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.rentetor.plugin.fileprovider", output.getAuthority());
		// Writes a 600 x 400 photo as photo.jpg in the external Pictures folder, the file the
		// camera uri is expected to name, as the camera app would.
		try (FileOutputStream out = new FileOutputStream(new File(photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.jpg"))) {
			out.write(jpeg(600, 400));
		}
		result(photo, capture, Activity.RESULT_OK, null);

		Intent cropRequest = request(photo);
		UniuCroActivty crop = crop(photo, cropRequest);
		crop.findViewById(ResourceUtil.getId(crop, "btn_crop")).performClick();
		// Pressing crop finishes the crop screen.
		assertTrue(crop.isFinishing());
		result(photo, cropRequest, shadowOf(crop).getResultCode(), null);

		Bitmap saved = BitmapFactory.decodeFile(new File(photo.getExternalFilesDir(null), "avatars/me.jpg").getPath());
		// The 600 x 400 photo comes out as a 128 x 128 square, the requested size.
		assertEquals(128, saved.getWidth());
		assertEquals(128, saved.getHeight());
		assertEquals("Avatar.OnAvatar(eResult_Success)", lastUnityMessage());
	}

	@Test
	public void avatarFromGalleryIsCropped() {
		PluginSdkManager.SettingAvaterFromPhotoLibrary("Avatar", "OnAvatar", "avatars", "lib.jpg", 64);
		PhotoActivity photo = startPhoto();
		pickFromGallery(photo, jpeg(300, 500));
		pressInCrop(photo, "btn_crop");
		// A 300 x 500 picture is cropped to the requested width of 64.
		assertEquals(64, BitmapFactory.decodeFile(new File(photo.getExternalFilesDir(null), "avatars/lib.jpg").getPath()).getWidth());
		assertEquals("Avatar.OnAvatar(eResult_Success)", lastUnityMessage());
	}

	@Test
	public void albumPickWithoutCropIsAPlainCopy() throws Exception {
		byte[] image = jpeg(30, 20);
		PluginSdkManager.ListenImgFromAlbum("Album", "OnPick", "picks", "p.jpg", 0, 0, 512);
		PhotoActivity photo = startPhoto();
		pickFromGallery(photo, image);
		// With crop type 0 the saved file is a byte-for-byte copy of the picked JPEG, so the 512
		// size leaves the 30 x 20 image as it is.
		assertArrayEquals(image, PluginSdkManager.readStream(new File(photo.getExternalFilesDir(null), "picks/p.jpg").getPath()));
		assertEquals("Album.OnPick(eResult_Success)", lastUnityMessage());
		// PhotoActivity finishes after reporting to Unity.
		assertTrue(photo.isFinishing());
	}

	/** The view drawn into a bitmap: white where the picture shows, dimmed where the mask is. */
	private static int frameCornerPixel(UniuCroActivty crop) {
		ClipViewLayout clip = crop.findViewById(ResourceUtil.getId(crop, "clipViewLayout"));
		Bitmap shown = Bitmap.createBitmap(clip.getWidth(), clip.getHeight(), Bitmap.Config.ARGB_8888);
		clip.draw(new Canvas(shown));
		// clip() gives the cropped frame, and its size, centred in the view, locates the frame's
		// corner.
		Bitmap clipped = clip.clip();
		int left = (clip.getWidth() - clipped.getWidth()) / 2;
		int top = (clip.getHeight() - clipped.getHeight()) / 2;
		// Samples 4 pixels in from the frame's top-left corner: for a 400-wide view and a 300-wide
		// crop, left is 50 and x is 54. A circle's mask covers that point, but a square frame's
		// corner shows the picture.
		return Color.red(shown.getPixel(left + 4, top + 4));
	}

	@Test
	public void cutTypeTwoClipsACircleAndOthersASquare() {
		PluginSdkManager.ListenImgFromAlbum("Album", "OnPick", "picks", "c.jpg", 0, 2, 100);
		PhotoActivity photo = startPhoto();
		pickFromGallery(photo, jpeg(400, 400));
		UniuCroActivty circle = crop(photo, request(photo));
		// Cut type 2 dims the corner to a red value below 150.
		assertTrue(frameCornerPixel(circle) < 150);

		PluginSdkManager.ListenImgFromAlbum("Album", "OnPick", "picks", "s.jpg", 0, 3, 100);
		photo = startPhoto();
		pickFromGallery(photo, jpeg(400, 400));
		UniuCroActivty square = crop(photo, request(photo));
		// Cut type 3 leaves the white picture there, above 240.
		assertTrue(frameCornerPixel(square) > 240);
	}

	@Test
	public void cancelInTheCameraOrTheCropScreenTellsUnity() {
		PluginSdkManager.ListenImgFromAlbum("Album", "OnPick", "picks", "x.jpg", 1, 1, 100);
		PhotoActivity photo = startPhoto();
		// Source 1 asks the camera; cancelling it reports eResult_Cancel and closes PhotoActivity.
		result(photo, request(photo), Activity.RESULT_CANCELED, null);
		assertEquals("Album.OnPick(eResult_Cancel)", lastUnityMessage());
		assertTrue(photo.isFinishing());

		PluginSdkManager.ListenImgFromAlbum("Album", "OnCrop", "picks", "y.jpg", 0, 1, 100);
		photo = startPhoto();
		pickFromGallery(photo, jpeg(100, 100));
		// Cancel on the crop screen reports eResult_Cancel and saves no file.
		pressInCrop(photo, "btn_cancel");
		assertEquals("Album.OnCrop(eResult_Cancel)", lastUnityMessage());
		assertFalse(new File(photo.getExternalFilesDir(null), "picks/y.jpg").exists());
	}

	@Test
	public void failedCopyOrCropIsNoSuccess() throws Exception {
		// The camera app came back without writing the photo, so there is nothing to copy.
		PluginSdkManager.ListenImgFromAlbum("Album", "OnPick", "picks", "n.jpg", 1, 0, 512);
		PhotoActivity photo = startPhoto();
		// An OK result with nothing written gives eResult_Failed.
		result(photo, request(photo), Activity.RESULT_OK, null);
		assertEquals("Album.OnPick(eResult_Failed)", lastUnityMessage());

		// A file stands where the crop's output folder should be made.
		new File(player.getExternalFilesDir(null), "taken").createNewFile();
		PluginSdkManager.ListenImgFromAlbum("Album", "OnCrop", "taken", "c.jpg", 0, 1, 100);
		photo = startPhoto();
		pickFromGallery(photo, jpeg(100, 100));
		pressInCrop(photo, "btn_crop");
		// When the crop can't be saved, Unity hears eResult_Cancel, not eResult_Success.
		assertEquals("Album.OnCrop(eResult_Cancel)", lastUnityMessage());
	}

	@Test
	public void shareImageGoesThroughTheFileProvider() {
		File image = new File(player.getExternalFilesDir(null), "shot.png");
		PluginSdkManager.ShareImage("Share", image.getPath());
		Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.rentetor.plugin.fileprovider", uri.getAuthority());
		assertEquals("image/*", send.getType());
	}
}
