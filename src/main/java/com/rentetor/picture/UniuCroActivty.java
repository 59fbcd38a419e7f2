/*
 * A full-screen portrait crop screen. It loads the image at the "intentimg_uri" path, or photo.jpg
 * in the pictures directory when that path is empty. It rotates the image by its EXIF orientation
 * and hands it to ClipViewLayout with a clip type chosen from "cutType". The crop button clips the
 * image, scales it to photoSize width and writes a JPEG to
 * getExternalFilesDir(null)/folderName/fileName. The screen returns RESULT_OK only when that write
 * succeeds; cancel, a missing input or a failed write return RESULT_CANCELED.
 */
package com.rentetor.picture;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.rentetor.ResourceUtil;
import com.rentetor.SDkLoger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UniuCroActivty extends Activity {

	private ClipViewLayout mClipViewLayout;
    private String folderName="";
    public String fileName = "";
	public int photoSize;
	private File imgfile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lays content out edge to edge and hides the status and navigation bars.
		WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
		WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(this.getWindow(),
				this.getWindow().getDecorView());
		if (insetsController != null) {
			insetsController.hide(WindowInsetsCompat.Type.systemBars());
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this,"uniu_cropic"));
		
		mClipViewLayout = findViewById(ResourceUtil.getId(this,"clipViewLayout"));
		final ImageView btnCrop = findViewById(ResourceUtil.getId(this,"btn_crop"));
		final ImageView btnCancel = findViewById(ResourceUtil.getId(this,"btn_cancel"));

		RelativeLayout cropRe= findViewById(ResourceUtil.getId(this,"cro_relayout"));
		String imgPath = getIntent().getStringExtra("intentimg_uri");
		this.fileName = getIntent().getStringExtra("fileName");
		this.folderName = getIntent().getStringExtra("folderName");
		int cropType=getIntent().getIntExtra("cutType",0);
		photoSize=getIntent().getIntExtra("photoSize",512);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (imgPath != null && !imgPath.isEmpty()) {
			this.imgfile = new File(imgPath);
		} else {
			this.imgfile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()
					+ "/photo.jpg");
		}

		SDkLoger.e("photo", "imguri"+imgPath);
		if (!this.imgfile.exists()) {
			SDkLoger.e("photo", "imgfile is emty");
			// The caller reports eResult_Cancel.
			setResult(RESULT_CANCELED);
			finish();
		} else {
			Bitmap scaleBitmap = PhotoUtils.getBitmapFromUri(Uri.fromFile(this.imgfile),this);
			if (scaleBitmap == null) {
				SDkLoger.e("photo", "imgbitmap is null");
				// No result is set here, so the caller receives the default RESULT_CANCELED.
				finish();
				return ;
			}
			Bitmap imgbitmap = rotateBitmapByDegree(scaleBitmap,
					getOrientationRotate(this.imgfile
							.getAbsolutePath()));

			// cutType 2 selects clip type 1; 1, 3 and any other value select clip type 3.
			switch (cropType)
			{
				case 1:
				default:
					mClipViewLayout.setClipType(3);
					break;
				case 2:
					mClipViewLayout.setClipType(1);
					break;
				case 3:
					mClipViewLayout.setClipType(3);
					break;
			}
			mClipViewLayout.setBitmap(imgbitmap);
			mClipViewLayout.setImageSrc();
		}

		SDkLoger.e("photo", "----------------");
		btnCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDkLoger.e("btnCrop", "start");
				// A null clip shows a toast and keeps the screen open so the user can try again.
				Bitmap bitmap = mClipViewLayout.clip();
				if(bitmap == null){
					Toast.makeText(UniuCroActivty.this, ResourceUtil.getStringId(UniuCroActivty.this, "image_selection"), Toast.LENGTH_LONG).show();
					return;
				}
				Bitmap newBit = resizeBitmap(bitmap,photoSize,photoSize);
				// createBitmap can return the source itself when scaling is 1, so the source is
				// recycled only when it is a different bitmap.
				if(bitmap != newBit){
					bitmap.recycle();
				}
				if(newBit == null){
					return;
				}
				FileOutputStream croppedImage = null;
				try {
					SDkLoger.e("btnCrop", "fileName:"+fileName);
					File targetFile = new File(UniuCroActivty.this.getExternalFilesDir(null), folderName);
					if(!targetFile.exists()){
						targetFile.mkdirs();
					}
					SDkLoger.e("btnCrop", "croppedImage:" + targetFile.getAbsolutePath());
					croppedImage = new FileOutputStream(targetFile.getAbsolutePath()+"/"+fileName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				boolean saved = false;
				if(croppedImage != null){
					saved = newBit.compress(Bitmap.CompressFormat.JPEG, 100, croppedImage);
					try {
						croppedImage.flush();
						croppedImage.close();
					} catch (IOException e) {
						saved = false;
						e.printStackTrace();
					}

				}
				newBit.recycle();
				// An output that could not be written reports a cancel, as a missing input does.
				setResult(saved ? RESULT_OK : RESULT_CANCELED, null);
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
	}

	/**
	 * 压缩Bitmap为可处理大小
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		if(bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			SDkLoger.e("photo", "width" + width + "height" + height
					+ "---w" + w + "----h" + h);
			Matrix m = new Matrix();
			float scale = (float) w / width;
			m.postScale(scale, scale); // 长和宽放大缩小的比例
			try {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		}
		return null;

	}

	/**
	 * Degree 0 returns bm itself. Otherwise, 90 on 400x300 gives 300x400. The input is recycled
	 * whenever a new bitmap is made, so callers must use only the returned one; on
	 * OutOfMemoryError bm is returned as is.
	 */
	private static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if(degree == 0){
			return bm;
		}
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. Flip and transpose values, a missing tag
	 * and read errors all give 0.
	 */
	public static int getOrientationRotate(String imgpath) {
		int degree = 0;
		SDkLoger.e("photo", "intentimg_uri:"+imgpath);
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(imgpath);
			int option = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (option) {
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		SDkLoger.e("photo", "degree:"+degree);
		return degree;
	}
}
