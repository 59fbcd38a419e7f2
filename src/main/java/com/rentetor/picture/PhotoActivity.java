/*
 * Gets one picture, either from the camera or from the gallery, and reports a single result string
 * back through PluginSdkManager to the objectName and funcName given in the launching intent, then
 * finishes. The intent extras are read into fields in onCreate, and every later callback reads
 * those fields. On the camera path the permission is checked first, then the camera writes into
 * photoFile through a FileProvider URI. On the gallery path the returned content URI is copied
 * into app storage. With cutType 0 the picture is copied straight to
 * getExternalFilesDir(null)/folderName/fileName; otherwise UniuCroActivty writes that file and its
 * result decides the report.
 */
package com.rentetor.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.rentetor.PluginSdkManager;
import com.rentetor.ResourceUtil;
import com.rentetor.SDkLoger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoActivity extends Activity {

    /**
     * Camera output target in the app pictures directory, or in the external storage root when
     * that directory is unavailable; it is also the crop screen's fallback input.
     */
    private File photoFile = null;
    private File cropPhotoFile = null;
    public String packageName = "";
    public String objectName = "";
    public String funcName = "";
    public String photoType;
    public String folderName = "";
    public String fileName = "";
    private Uri imageUri;
	public int photoSize;
    /**
     * Only eResult_Failed, eResult_Cancel and eResult_Success are sent here, as their enum names
     * via toString(), for example "eResult_Success".
     */
    public enum ENUM_AVATAR_RESULT
    {
        eResult_Failed,
        eResult_Camera,
        eResult_Picture,
        eResult_Cancel,
        eResult_Success,
        eResult_Finish
    };
    
    /**
     * Request codes that route onActivityResult; CRO_RESULT_REQUEST marks the return from the crop
     * screen.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    // 裁剪后的图片
    private static final int CRO_RESULT_REQUEST = 0xd9;

    /**
     * Matched in onRequestPermissionsResult; only the camera code is handled there.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 4;

    /**
     * Authority passed to FileProvider.getUriForFile, so it must equal a provider authority
     * declared for packageName.
     */
    private String providerStr;
    /**
     * 0 means use the picked image as is; any other value launches the crop screen and is
     * forwarded to it as its crop type.
     */
    public int cutType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cutType=this.getIntent().getIntExtra("cutType", 0);
        photoType=this.getIntent().getStringExtra("type");
        packageName=this.getIntent().getStringExtra("packageName");
        objectName=this.getIntent().getStringExtra("objectName");
        funcName=this.getIntent().getStringExtra("funcName");
        folderName=this.getIntent().getStringExtra("folderName");
        fileName=this.getIntent().getStringExtra("fileName");
        photoSize=this.getIntent().getIntExtra("photoSize",512);
        
        // For example packageName "a.b" gives the authority "a.b.fileprovider".
        providerStr = packageName +".fileprovider";
		// getExternalFilesDir returns null when shared storage is not available, which triggers
		// the fallback below.
		File picPath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(picPath != null){
			photoFile = new File(picPath, "photo.jpg");
			cropPhotoFile = new File(picPath, "crop_photo.jpg");
        }
		else{
			photoFile = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
			cropPhotoFile = new File(Environment.getExternalStorageDirectory(), "crop_photo.jpg");
		}
        // A recreated activity already has its camera or gallery request open.
        if (savedInstanceState == null) {
            // The type strings are compared constant-first, so a missing "type" extra gives null
            // without throwing and starts neither request.
            if ("TakePhoto".equals(photoType)) {
            	autoObtainCameraPermission();
            } else if ("OpenAlbum".equals(photoType)) {
                PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
            }
        }

        SDkLoger.e("----",providerStr+"!--!"+packageName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDkLoger.e("Unity","onActivityResult: " + requestCode + " resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

		// Any cancel reports eResult_Cancel. This includes backing out of the camera, the gallery
		// or the crop screen, and the crop screen's RESULT_CANCELED when its input file is missing.
		if(resultCode == RESULT_CANCELED){
			ChooserCancelled();
		}
		else if(resultCode == RESULT_OK){
			switch (requestCode) {
				case CODE_GALLERY_REQUEST:
					// A gallery result with no data URI is reported as a failure.
					if (data == null || data.getData() == null) {
						ChooserFailed();
					return;
					}

					SDkLoger.e("photo_star",data.getData().getPath());

					//返回的Uri为Content类型的Uri,不能直接复制，需要从ContentProvider中查询出数据保存到app私有目录下
					final String path =uriToFileApiQ(data.getData());
					if (path == null) {
						ChooserFailed();
						return;
					}
					// The Handler is bound to the main looper, so the crop launch or the report
					// runs 400 ms after onActivityResult has returned.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							//只是选择图片传递路径
							if(cutType!=0)
							{
								startCropActivity(path);
							}
							else {
								PluginSdkManager.javaSendMessageToUnity(objectName,funcName,ENUM_AVATAR_RESULT.eResult_Success.toString());
								finish();
							}
						}
					}, 400);
					break;
				// The camera wrote straight into photoFile through the FileProvider URI. The crop
				// screen reads that file by path, and without cropping it is copied to
				// folderName/fileName via the file-scheme branch of uriToFileApiQ.
				case CODE_CAMERA_REQUEST:
					if(cutType!=0)
					{
						startCropActivity(photoFile.getAbsolutePath());
						// Asks the media scanner to index the captured file; the scan runs
						// alongside the crop screen and nothing waits for it.
						MediaScannerConnection.scanFile(PhotoActivity.this, new String[]{photoFile.getAbsolutePath()}, null, null);
					}
					else {
						//只是选择图片传递路径
						if (uriToFileApiQ(Uri.fromFile(photoFile)) == null) {
							ChooserFailed();
							break;
						}
						new Handler().postDelayed(new Runnable() {
							public void run() {
								PluginSdkManager.javaSendMessageToUnity(objectName,funcName, ENUM_AVATAR_RESULT.eResult_Success.toString());
								finish();
							}
						}, 400);
					}
					break;

				// The crop screen returns RESULT_OK only after it has written the output file.
				// Result codes other than OK or CANCELED fall through both branches and report
				// nothing.
				case CRO_RESULT_REQUEST:
					PluginSdkManager.javaSendMessageToUnity(objectName,funcName,ENUM_AVATAR_RESULT.eResult_Success.toString());
					finish();
					break;
			}
		}
    }

    /**
     * Each report helper sends exactly one message and finishes, so callers return or break right
     * after calling one.
     */
    private void ChooserCancelled() {
        PluginSdkManager.javaSendMessageToUnity(objectName, funcName, ENUM_AVATAR_RESULT.eResult_Cancel.toString());
        finish();
    }

    private void ChooserFailed() {
        PluginSdkManager.javaSendMessageToUnity(objectName, funcName, ENUM_AVATAR_RESULT.eResult_Failed.toString());
        finish();
    }
    
    /**
     * Without the permission this only requests it. The grant callback calls this method again,
     * and that second call reaches the else branch. If storage is not mounted, the activity shows
     * a toast and finishes without sending any message.
     */
    private void autoObtainCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, CAMERA_PERMISSIONS_REQUEST_CODE);
        } else {
            if (hasSdcard()) {
            	// The content URI lets the camera app write into photoFile inside this app's
            	// storage.
            	imageUri = FileProvider.getUriForFile(this, providerStr, photoFile);
            	try {
            		PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            	}catch(Exception e){
            		e.printStackTrace();
            		ChooserFailed();
            	}
            } else {
                Toast.makeText(this, ResourceUtil.getStringId(this, "no_sdcard"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE://调用相机拍照
                // A denied or dismissed request leaves grantResults empty or not granted; this
                // shows a toast and finishes without reporting to the caller.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    autoObtainCameraPermission();
                } else {
                    Toast.makeText(this, ResourceUtil.getStringId(this, "allow_camera"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * The crop screen reads the image from path and writes folderName/fileName itself, so this
     * activity copies nothing when cropping.
     */
    public void startCropActivity(String path){
    	Intent intent = new Intent(this, UniuCroActivty.class);
		intent.putExtra("intentimg_uri",path);
		intent.putExtra("folderName",folderName);
		intent.putExtra("fileName",fileName);
		intent.putExtra("cutType",cutType);
		intent.putExtra("photoSize",photoSize);
		startActivityForResult(intent, CRO_RESULT_REQUEST);
    }

    /**
     * Returns "" for a null URI or scheme. For file URIs it returns the source path, not the copy.
     * Returns null when the copy fails.
     */
    private String uriToFileApiQ(Uri uri) {
        // A scheme that is neither file nor content also leaves file null and returns "".
        String filepath = "";
        if (uri == null || uri.getScheme() == null) {
            return filepath;
        }
        File file = null;
        InputStream inputStream;
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                file = new File(uri.getPath());
                if(cutType==0)
				{
					// Destination is getExternalFilesDir(null)/folderName/fileName; mkdirs creates
					// any missing parent folders.
					File targetFile = new File(this.getExternalFilesDir(null), folderName);
					if(!targetFile.exists()){
						targetFile.mkdirs();
					}
					File targetImgFile=new File(targetFile,fileName);

					copyStream(new FileInputStream(file),new FileOutputStream(targetImgFile));
				}
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
					if(cutType==0)
					{
						File targetFile = new File(this.getExternalFilesDir(null), folderName);
						if(!targetFile.exists()){
							targetFile.mkdirs();
						}
						File targetImgFile=new File(targetFile,fileName);
						copyStream(inputStream,new FileOutputStream(targetImgFile));
					}
					else
					{
						// If the pictures directory is null, the stream is closed and "" is
						// returned. startCropActivity("") then makes the crop screen fall back to
						// photo.jpg.
						File fileDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
						if(fileDir!=null)
						{
							File selectImgFile=new File(fileDir,"temp_pick.jpg");
							file=selectImgFile;
							copyStream(inputStream, new FileOutputStream(selectImgFile));
						}
						else {
							inputStream.close();
						}
					}
				}
            }
        } catch (Exception e) {
            // Any failure while opening or copying, including one thrown from copyStream, turns
            // into a null return.
            e.printStackTrace();
            return null;
        }
        if (file != null) {
            filepath = file.getAbsolutePath();
        }
        return filepath;
    }

    //代替content给的新文件导出新的文件
	public void copyStream(InputStream inputStream, OutputStream os) throws Exception {
		byte[] buffer = new byte[1024 * 4];
		int n = 0;
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		try {
			while (-1 != (n = bis.read(buffer))) {
				bos.write(buffer, 0, n);
			}
			bos.flush();
			if (os instanceof FileOutputStream) {
				try {
					FileOutputStream file_os = (FileOutputStream) os;
					file_os.getFD().sync();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} finally {
			bos.close();
			bis.close();
		}

	}
}
