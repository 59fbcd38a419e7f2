/*
 * Bridges Unity script calls to Android features: photo capture and album picking, QR scanning and
 * creation, audio recording and playback, clipboard, sharing, image saving, vibration and
 * permission prompts. Most methods are static and read UnityPlayer.currentActivity each time they
 * are called. Several methods instead use mActivity, which only getAutoPermission assigns, so it
 * must run before SaveImage, saveImageBitmap, MakeQR or OpenMicrophone. Results flow back to Unity
 * through UnitySendMessage. QRScan stores the target object and callback names, and the
 * one-argument javaSendMessageToUnity later reads them. Runtime permissions go through
 * showCameraDialog, which runs the given listener's success only after the user taps the yes
 * button.
 */
package com.rentetor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.rentetor.audio.RecordAudioUtil;
import com.rentetor.picture.PhotoActivity;
import com.rentetor.zxinglibrary.QRcodeBridgeActivity;
import com.rentetor.zxinglibrary.encode.CodeCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class PluginSdkManager {

	/**
	 * Lazily created instance returned by getSDKInterface; the static methods below do not use it.
	 */
	private static PluginSdkManager sdkManager;
	/**
	 * Unity object and method names set by QRScan and read by the one-argument
	 * javaSendMessageToUnity; both are null until QRScan runs.
	 */
	public static String mObjectName,mCallbackName;

	/**
	 * Activity captured by getAutoPermission; it stays null until that call, and every method that
	 * reads it depends on that order.
	 */
	public static Activity mActivity;

	/**
	 * Fetched on the first Vibration call and reused afterwards, so VibrationCancel has nothing to
	 * cancel before then.
	 */
	static Vibrator mVibrator;
	private PluginSdkManager() {

	}
	
	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static PluginSdkManager getSDKInterface() {
		if (sdkManager == null) {
			// 同步锁
			synchronized (PluginSdkManager.class) {
				sdkManager = new PluginSdkManager();
			}
		}
		return sdkManager;
	}

	public static void init(String appId,String appSign,String userId){}

	public static void onDestory(){}


	/**
	 * Starts PhotoActivity in camera mode with cropping type 1, passing the Unity callback target
	 * and the output folder, file name and size as extras for that activity to use.
	 */
	public static void SettingAvaterFromCamera(String objectName, 
																							  							String funcName,
																                                              			String folderName,
																                                               			String fileName,
																                                               			int photoSize){
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoActivity.class);
		intent.putExtra("cutType", 1);
		intent.putExtra("type", "TakePhoto");
		intent.putExtra("packageName", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("objectName", objectName);
		intent.putExtra("funcName", funcName);
		intent.putExtra("folderName", folderName);
		intent.putExtra("fileName", fileName);
		intent.putExtra("photoSize", photoSize);
		// Only the first entry, CAMERA, is checked below.
		String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			// Dialog type 1 shows the camera text; the activity starts only when the user taps
			// yes, and cancel does nothing.
			showCameraDialog(1, new OnValueGetLinstener() {
				@Override
				public void success() {
					UnityPlayer.currentActivity.startActivity(intent);
				}

				@Override
				public void cancel(Object cancel) {

				}
			});
		}else {
			UnityPlayer.currentActivity.startActivity(intent);
		}
	}
	/**
	 * Same flow as SettingAvaterFromCamera, except that it opens the album and the prompt shows
	 * the file-permission text (type 0).
	 */
	public static void SettingAvaterFromPhotoLibrary(String objectName, 
																							  							String funcName,
																                                              			String folderName,
																                                               			String fileName,
																                                               			int photoSize){
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoActivity.class);
		intent.putExtra("cutType", 1);
		intent.putExtra("type", "OpenAlbum");
		intent.putExtra("packageName", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("objectName", objectName);
		intent.putExtra("funcName", funcName);
		intent.putExtra("folderName", folderName);
		intent.putExtra("fileName", fileName);
		intent.putExtra("photoSize", photoSize);
		String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			showCameraDialog(0, new OnValueGetLinstener() {
				@Override
				public void success() {
					UnityPlayer.currentActivity.startActivity(intent);
				}

				@Override
				public void cancel(Object cancel) {

				}
			});
		}else {
			UnityPlayer.currentActivity.startActivity(intent);
		}
	}
	/**
	 * Chooses album (0) or camera (1) from type and takes the cropping type from the caller; any
	 * other type value adds no "type" extra.
	 */
	public static void ListenImgFromAlbum(String objectName, 
																							  							String funcName,
																                                              			String folderName,
																                                               			String fileName,
																                                               			int type, int cutType,
																                                               			int photoSize){
		Intent intent = new Intent(UnityPlayer.currentActivity,PhotoActivity.class);
		switch (type){
			case 0:
				intent.putExtra("type","OpenAlbum");//调用相册
				break;
			case 1:
				intent.putExtra("type","TakePhoto");//调用拍照
				break;
			
		}

		intent.putExtra("cutType",cutType);
		intent.putExtra("packageName", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("objectName", objectName);
		intent.putExtra("funcName", funcName);
		intent.putExtra("folderName", folderName);
		intent.putExtra("fileName", fileName);
		intent.putExtra("photoSize", photoSize);
		String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			// Type 0 (file text) is shown whether type asked for the album or the camera.
			showCameraDialog(0, new OnValueGetLinstener() {
				@Override
				public void success() {
					UnityPlayer.currentActivity.startActivity(intent);
				}

				@Override
				public void cancel(Object cancel) {

				}
			});
		}else {
			UnityPlayer.currentActivity.startActivity(intent);
		}
	}
	// 调试模式
	public static void setsDebugLog(String islog) {
		// Only the string "1" has an effect, and it passes false to setDebug; any other value
		// leaves the logger setting as it is. A null argument throws NullPointerException.
		if (islog.equals("1")) {
			SDkLoger.setDebug(false);
		} 
	}

	// 呼麦
	public static void OpenVoice(String roomCard) {

	};

	public static void CloseVoice(String roomCard) {

	};

	// 真人
	public static void OpenMicrophone(String roomCard) {
				// Both RECORD_AUDIO and the audio-read permission are checked, using mActivity, so
				// getAutoPermission must have run first or this check fails on a null activity.
				if (ContextCompat.checkSelfPermission(mActivity, allpermissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mActivity, allpermissions[1]) != PackageManager.PERMISSION_GRANTED) {
					showCameraDialog(2, new OnValueGetLinstener() {
						@Override
						public void success() {
							// Request code 666 matches the one getAutoPermission uses, so one
							// result handler can serve both requests.
							ActivityCompat.requestPermissions(mActivity,allpermissions,666);
						}

						@Override
						public void cancel(Object cancel) {

						}
					});
				}

	};

	public static void CloseMicrophone(String roomCard) {

	};

	public static void LogoutRoom(String params){

	};

	public static void SetAllPlayStreamVolume(String code){

	};
	
	public static void SoundChangeType(String code){

	};

	public static void SoundChange(String code){

	};
	
	public static void SetPlayVolume(String streamID,String code){

	};

	public static void SetCaptureVolume(String soundLevel){

	};

	public static void StartSoundLevelMonitor(int para){

	};

    public static void StopSoundLevelMonitor(){

	};

	public static void EnterRoom(String key,String token){

	};

	// 录音
	public static void StartAudio(String FileName, String audioInterval) {
		// Each audio method forwards to the RecordAudioUtil singleton; recording and playback get
		// the current Unity activity as their context.
		RecordAudioUtil.getSDKInterface().StartAudio(UnityPlayer.currentActivity, FileName, audioInterval);
	};

	public static void PauseRecording() {
		RecordAudioUtil.getSDKInterface().PauseRecording();
	};

	public static void ResumeRecording() {
		RecordAudioUtil.getSDKInterface().ResumeRecording();
	};

	public static void StopRecording() {
		RecordAudioUtil.getSDKInterface().StopRecording();
	};

	// 播放
	public static void PlayingAudio(String URL) {
		RecordAudioUtil.getSDKInterface().PlayingAudio(UnityPlayer.currentActivity, URL);
	};

	public static void PausePlaying() {
		RecordAudioUtil.getSDKInterface().pausePlaying();
	};

	public static void ResumePlaying() {
		RecordAudioUtil.getSDKInterface().resumePlaying();
	};
	
	public static void StopPlayingAudio() {
		RecordAudioUtil.getSDKInterface().StopPlayingAudio();
	};

	// 销毁
	public static void AudioDestroy() {
		// Tears down playback first and then recording, on the same singleton.
		RecordAudioUtil.getSDKInterface().Playingdestroy();
		RecordAudioUtil.getSDKInterface().Recordingdestroy();
	}

	public static void copyToClipboard(String str) {
		SDkLoger.e("Unity", "copyToClipboard-->" + str);
		ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts a single plain-text item on the clipboard, replacing whatever was there before.
		ClipData cd = ClipData.newPlainText("UNIU", str);
		cm.setPrimaryClip(cd);
	}

	/**
	 * Returns the text of the first clip item. It returns "" when there is no clip, the clip has
	 * no items, or the first item carries no text, so Unity never receives null.
	 */
	public static String GetClipboard() {
		SDkLoger.e("Unity", "GetClipboard-->");
		ClipboardManager  mClipboardManager= (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (mClipboardManager.hasPrimaryClip()){
			ClipData clipData = mClipboardManager.getPrimaryClip();
			if (clipData != null && clipData.getItemCount() > 0){

				ClipData.Item item = clipData.getItemAt( 0);
				CharSequence info = item.getText();
				if (info != null) {
					return info.toString();
				}
			}
		}
		return "";
		
	}

	// 调用unity--》分享文字内容
	public static void ShareText(String ShareTo, String Content) {
		Intent textIntent = new Intent(Intent.ACTION_SEND);
		textIntent.putExtra(Intent.EXTRA_TEXT,Content);
		textIntent.setType("text/plain");
		Log.e("unity","ShareText");
		// ShareTo becomes the chooser title; the intent carries only EXTRA_TEXT.
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(textIntent, ShareTo));
	}

	// 调用unity--》分享图片
	public static void ShareImage(String ShareTo, String path) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = new File(path);
		Log.e("unity", "path:"+file.getAbsolutePath());
		// The authority is the package name plus ".fileprovider". FileProvider.getUriForFile
		// throws IllegalArgumentException when the file lies outside the provider's configured
		// paths.
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName()+".fileprovider", file));
		intent.setType("image/*");
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "share"));

	}

	// 保存图片，保存到本地
	public static void SaveImage(final byte[] imagearray) {
		// Decoding and saving are posted to the main looper, so the call returns to Unity at once
		// and a failure cannot be reported back.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 保存图片
				if (imagearray == null || imagearray.length == 0) {
					Log.e("SaveImage", "Input byte array is nullor empty.");
					return;
				}
				try {
					// decodeByteArray returns null for bytes it cannot decode; saveBitmap then
					// logs the error and returns "".
					Bitmap bitmap = BitmapFactory.decodeByteArray(imagearray, 0, imagearray.length);
					saveBitmap(mActivity, bitmap, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 保存图片到指定目录：Pictures/SaveImages
	 */
	public static String saveBitmap(Context context, Bitmap bmp, boolean isNear) {
		if (bmp == null) {
			Log.e("ImageUtils", "saveBitmap error: bitmap is null");
			return "";
		}

		// The name is the current millisecond count plus ".jpg", so two saves within the same
		// millisecond produce the same name.
		String displayName = System.currentTimeMillis() + ".jpg";
		String savedPath = "";

		// From Android Q the image goes through MediaStore and the method returns a content URI
		// string; older versions write a file directly and return its absolute path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "SaveImages");
			// IS_PENDING = 1 keeps the new row hidden from other apps until the JPEG is fully
			// written; it is cleared to 0 once the stream is closed, and a failed write deletes it.
			values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				try {
					OutputStream fos = context.getContentResolver().openOutputStream(uri);
					if (fos != null) {
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						// savedPath is set only after the stream has closed, so an empty value
						// below means either openOutputStream gave null or the write threw.
						savedPath = uri.toString();
						values.clear();
						values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
						context.getContentResolver().update(uri, values, null, null);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (savedPath.isEmpty()) {
					context.getContentResolver().delete(uri, null, null);
				}
			}
		} else {
			// Below Q the method writes straight into the public Pictures/SaveImages folder,
			// creating it if needed; isNear only decides whether the media scanner is told about
			// the file.
			File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File appDir = new File(pictureFolder, "SaveImages");
			if (!appDir.exists()) {
				appDir.mkdirs();
			}

			File file = new File(appDir, displayName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				savedPath = file.getAbsolutePath();

				if (isNear) {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.e("saveimage","savedPath:"+savedPath);
		return savedPath;
	}

	/**
	 * Converts dp to pixels and rounds half up. Example: with density 2.75, 280 dp gives 280 *
	 * 2.75 + 0.5 = 770.5, which becomes 770 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * Writes the bitmap as a JPEG into the app's external "QrCodeGame" folder, shows a toast
	 * through mActivity, and optionally registers the file with the media store. It returns the
	 * file path, or "" on failure.
	 */
	public static String saveImageBitmap(Context context, Bitmap bmp, boolean isNear) {
		String displayName = System.currentTimeMillis() + ".jpg";
		String savedPath = "";
		// requireNonNull throws NullPointerException when external storage is unavailable, so the
		// method fails with that exception before reaching any file code.
		String sdCardDir =Objects.requireNonNull(context.getExternalFilesDir("QrCodeGame")).getAbsolutePath() + "/";
		if (sdCardDir != null) {
			File file = new File(sdCardDir);
			if (!file.exists()){
				try {
					file.mkdirs();
				}catch (Exception e){
					e.printStackTrace();
				}
			}

		}

		File file = new File(sdCardDir, displayName);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write returns "" and skips the toast.
			return savedPath;
		}
		try {
			// Uses mActivity rather than context, so getAutoPermission must have run first. If the
			// toast or the media insert throws, the method returns "" even though the file already
			// exists on disk.
			Toast.makeText(mActivity, ResourceUtil.getStringId(mActivity, "saved_album"), Toast.LENGTH_SHORT).show();
			if (isNear) {
				//保存图片后发送广播通知更新数据库
				MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),displayName, null);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return savedPath;
	}

	/**
	 * Builds <external storage>/Android/data/<package>/files/<filename>, creates that folder, and
	 * writes the bitmap there as filename_SM in JPEG form. A null bitmap still creates the folder
	 * but writes no file.
	 */
	public static void SaveBitmap(Bitmap bm, String filename,
			String filename_SM) {
		FileOutputStream fOut = null;
		String folderPath = Environment.getExternalStorageDirectory().toString()
				+ "/Android/data/"
				+ UnityPlayer.currentActivity.getPackageName() + "/files/"
				+ filename;// 外置存放
		try {
			File folder = new File(folderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			if (bm != null) {
				fOut = new FileOutputStream(folderPath + "/" + filename_SM);// 外置存放
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends Content to an explicitly named Unity object and method; the logging on either side
	 * brackets the send.
	 */
	public static void javaSendMessageToUnity(String ObjectName, String CallbackName, String Content) {
		SDkLoger.e("SDKManager", "##ObjectName-->" + ObjectName + "##callbackName-->" + CallbackName + "##messageContent-->" + Content);
		UnityPlayer.UnitySendMessage(ObjectName, CallbackName, Content);
		SDkLoger.e("SDKManager", "SendOver-->FullParam");
	}

	/**
	 * time is passed to Vibrator.vibrate as a duration in milliseconds.
	 */
	public static void Vibration(long time){
		//震动
		if(mVibrator == null){
            mVibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Service.VIBRATOR_SERVICE);

		}
		mVibrator.vibrate(time);
		Log.e("SdkManager","###:ScreenShark");
		
		
	};

	public static void VibrationCancel(){
		//震动取消
		if(mVibrator!=null){
			mVibrator.cancel();	
		}
		
		
	};

	/**
	 * Stores the callback target for the scan result, then opens the scanner activity. A second
	 * call before the result arrives replaces the stored target.
	 */
	public static void QRScan(String objectname, String QRcallbackName) {
		mObjectName = objectname;
		mCallbackName = QRcallbackName;
		Log.e("SdkManager", "###:QRScan");
		UnityPlayer.currentActivity.startActivity(new Intent(UnityPlayer.currentActivity, QRcodeBridgeActivity.class));
	}

	
	/**
	 * Delivers to the names stored by the last QRScan; before any QRScan both are null.
	 */
	public static void javaSendMessageToUnity(String message) {
		UnityPlayer.UnitySendMessage(mObjectName, mCallbackName, message);
		Log.e("SDKManager", "SendOver-->FullParam--content="+message);
	}

	/**
	 * Creates a 400 x 400 QR bitmap, saves a copy through saveImageBitmap with isNear set, and
	 * returns the JPEG bytes. Returns an empty array when no bitmap is produced; getBitmapArray
	 * can still return null if compression throws.
	 */
	public static byte[] MakeQR(String content) {
		Log.e("SdkManager", "###:MakeQR:" + content);
		Bitmap bit = CodeCreator.createQRCode(content, 400, 400, null);
		if (bit != null) {
			saveImageBitmap(mActivity, bit, true);
			return getBitmapArray(bit);
		} else {
			return new byte[0];
		}
	}

	/**
	 * Captures the current Unity activity into mActivity for later calls, then asks for
	 * RECORD_AUDIO and the audio-read permission behind the voice prompt (type 2). Nothing is
	 * requested while both are already granted.
	 */
	public static void getAutoPermission(){
		mActivity = UnityPlayer.currentActivity;
		String[] permissions = allpermissions;
		if (ContextCompat.checkSelfPermission(mActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mActivity, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
			showCameraDialog(2, new OnValueGetLinstener() {
				@Override
				public void success() {
					// 申请与上面检查的相同的权限
					ActivityCompat.requestPermissions(mActivity,permissions,666);
				}

				@Override
				public void cancel(Object cancel) {

				}
			});
		}
	}
	/**
	 * The pair that getAutoPermission and OpenMicrophone check and request. From API 33,
	 * READ_MEDIA_AUDIO takes the place of READ_EXTERNAL_STORAGE for audio files.
	 */
	public static String[] allpermissions= {Manifest.permission.RECORD_AUDIO,Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE};

	String sss = "{\"type\":\"0\"," +
			"\"streamList\":[{" +
			"\"streamID\":\"10013\"}]}";
	/**
	 * Same QR creation as MakeQR, but it saves nothing and returns null instead of an empty array
	 * on failure.
	 */
	public  byte[] TestMakeQR(String content) {
		Bitmap bit = CodeCreator.createQRCode(content, 400, 400, null);
		if (bit != null) {
			byte[] bytes = getBitmapArray(bit);
			if (bytes != null) {
				return bytes;
			}
		}
		return null;
	}



	/**
	 * Compresses the bitmap to JPEG at quality 100. It returns the bytes, or null if any exception
	 * occurs.
	 */
	public static byte[] getBitmapArray(Bitmap bit) {
		ByteArrayOutputStream outputStream = null;
		byte[] buffer = null;
		try {
			// 初始化outputStream
			int byteCount = bit.getWidth() * bit.getHeight() * 4;
			outputStream = new ByteArrayOutputStream(byteCount);
			if (bit != null) {
				bit.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				buffer = outputStream.toByteArray();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks; a missing file or a read error
	 * propagates to the caller as an exception.
	 */
	public static byte[] readStream(String path) throws Exception {
		FileInputStream inStream = new FileInputStream(path);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Turns each byte into two lowercase hex digits, masking with 0xFF so negative bytes become
	 * 128 to 255. For example, -1 gives "ff" and 10 gives "a", which is padded to "0a". An empty
	 * array gives "".
	 */
	public static String byte2hex(byte[] buffer) {

		StringBuffer h = new StringBuffer();

		for (int i = 0; i < buffer.length; i++) {

			String temp = Integer.toHexString(buffer[i] & 0xFF);

			if (temp.length() == 1) {

				h.append("0" + temp);

			} else {

				h.append(temp);

			}

		}

		return h.toString();
	}

	/**
	 * Appends each byte in binary without padding, then drops the last character. For example, {5,
	 * 1} gives "101" + "1" = "1011", which becomes "101". An empty array makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String byte2hex2(byte[] b) {

		StringBuffer result = new StringBuffer();
		for (int n = 0; n < b.length; n++) {
			result.append(Long.toString(b[n] & 0xff, 2));
		}
		String binary = result.toString();
		binary = binary.substring(0, binary.length() - 1);
		return binary;
	}


	/**
	 * Shows a centered 280 x 200 dp dialog built from the "permission_dialog" layout, with text
	 * chosen by permissionType: 0 for file, 1 for camera and 2 for voice. Other values keep the
	 * layout's own text.
	 */
	public static void showCameraDialog(int permissionType,OnValueGetLinstener onGetLinstener){

		final Activity context = UnityPlayer.currentActivity;
		View InputContent = View.inflate(context, ResourceUtil.getLayoutId(context,"permission_dialog"), null);
		final Dialog dialog = new Dialog(context,
				ResourceUtil.getStyleId(context,"commondialogstyle"));
		dialog.setContentView(InputContent);

		TextView text_permission = InputContent
				.findViewById(ResourceUtil.getId(context,"text_permission"));
		TextView btn_no = InputContent
				.findViewById(ResourceUtil.getId(context,"btn_no"));
		TextView btn_yes = InputContent
				.findViewById(ResourceUtil.getId(context,"btn_yes"));
		switch (permissionType){
			case 0:
			text_permission.setText(ResourceUtil.getStringId(context,"uniu_permission_file"));
				break;
			case 1:
			text_permission.setText(ResourceUtil.getStringId(context,"uniu_permission_camera"));
				break;
			case 2:
				text_permission.setText(ResourceUtil.getStringId(context,"uniu_permission_voice"));
				break;
		}

		// The no button only dismisses the dialog; the listener's cancel is not called from here.
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// success runs before dismiss, so the caller's follow-up work, such as starting an
				// activity or requesting permissions, begins while the dialog is still showing.
				onGetLinstener.success();
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = dip2px(context,280);
		params.height =   dip2px(context,200);
		dialogWindow.setAttributes(params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	/**
	 * Callback for showCameraDialog: success runs when the user taps yes, and cancel is never
	 * invoked by this class.
	 */
	public interface OnValueGetLinstener {
		void success();
		void cancel(Object cancel);
	}
}
