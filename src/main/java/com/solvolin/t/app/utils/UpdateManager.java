/*
 * Checks a server endpoint for the latest app version, downloads the package file to external
 * storage on a background thread, and opens the system installer on it. checkUpdate stores the
 * reported version and download URL in fields, and downloadPackage reads that URL, so a download
 * only has a target after a successful check. The download thread shares progress and canceled
 * with the caller and posts message codes to updateHandler, which passes them on to the
 * UpdateCallback. update opens the same saved file, so it has something to install only after a
 * completed download.
 */
package com.solvolin.t.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvolin.t.app.App;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.SimpleRequest;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.utils.ShowToast;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;

public class UpdateManager {	
	
    /**
     * Message codes posted to updateHandler; handleMessage maps each one to a single
     * UpdateCallback method.
     */
    private final static int UPDATE_CHECKCOMPLETED = 1;
    private final static int UPDATE_DOWNLOADING = 2;
    private final static int UPDATE_DOWNLOAD_ERROR = 3;
    private final static int UPDATE_DOWNLOAD_COMPLETED = 4;
    private final static int UPDATE_DOWNLOAD_CANCELED = 5;
    
    /**
     * The same file name under savefolder is used for writing the download and for handing it to
     * the installer, so each download replaces the previous one.
     */
    public final static String UPDATE_SAVENAME = "temp.apk";
	
	private Context ctx;
    private UpdateCallback callback;

	private String updateInfo;
	private String newVersion;
	private String curVersion;
	/**
	 * Root of external storage, resolved once when the instance is created.
	 */
	private String savefolder = Environment.getExternalStorageDirectory().getPath();
	private String downloadUrl;
	private Boolean hasNewVersion;
	/**
	 * The handler reads this field when it handles a message, not a value carried in the message,
	 * so several progress messages can report the same later value.
	 */
	private int progress;
	/**
	 * Set by cancelDownload from the caller's thread and checked once per chunk by the download
	 * loop; volatile so the loop sees the change.
	 */
	private volatile Boolean canceled;
	
	public UpdateManager(Context context,  UpdateCallback update_callback) {
		this.ctx = context;
        this.callback = update_callback;
		canceled = false;
		// The version name is read up front so checkUpdate can compare against it.
		getCurVersion();
	}
	
	public interface UpdateCallback {
		void checkUpdateCompleted(Boolean hasupdate, CharSequence obj);
		void downloadProgressChanged(int progress);
		void downloadCompleted(Boolean sucess, CharSequence errorinfo);
		void downloadCanceled();
	}

	public String getNewVersionName() {
		return newVersion;
	}
	
	public String getUpdateInfo() {
		return updateInfo;
	}
	
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the UpdateManager, and callbacks run there rather than on the download thread.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
                callback.checkUpdateCompleted(hasNewVersion, newVersion);
                break;
			case UPDATE_DOWNLOADING:
                callback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_ERROR:
                // msg.obj is the exception message, which can be null; String.valueOf turns null
                // into the text "null".
                callback.downloadCompleted(false,String.valueOf(msg.obj));
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
                callback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_CANCELED:
                callback.downloadCanceled();
				break;
			}
		}
	};
	
	/**
	 * Falls back to a fixed version name when the package lookup fails, so curVersion is still
	 * set.
	 */
	private void getCurVersion(){
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    		curVersion = pInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("update", e.getMessage());
    		curVersion = "1.1.1000";
    	}
	}
	
	public void checkUpdate() {
		hasNewVersion = false;
        // The analytics channel is sent as the from parameter.
        SimpleRequest request = new SimpleRequest("https://www.app.example/car/api/latestTechnicianVersion", SimpleRequest.TYPE_SINGLE);
        request.addParm("from", AnalyticsConfig.getChannel(App.getInstance()));
        request.request(new BaseClient.SimpleRequestHandler(){

            @Override
            public void onStart() {
            }

            @Override
            public void onServerError(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable throwable) {
                ShowToast.alertShortOfWhite(ctx, "网络异常");
            }

            @Override
            public void onSuccess(Object result) {
                RespondDataSingle retData = (RespondDataSingle)result;
                // Any errCode other than "0" counts as a failed check: only a toast is shown and
                // the callback is never invoked.
                if(!"0".equals(retData.getErrCode())){
                    ShowToast.alertShortOfWhite(ctx, "检查更新失败 : " + retData.getErrMsg());
                }else {
                    // Both values are kept in fields for getNewVersionName and downloadPackage.
                    String versionn = newVersion = retData.getStringItem("version");
                    downloadUrl = retData.getStringItem("url");

                    // Any difference in the version string counts as an update, with no ordering
                    // compared; a server "1.2" against a current "1.3" still reports true when a
                    // URL is present.
                    if (!curVersion.equals(versionn)) {
                        if (downloadUrl != null && !downloadUrl.isEmpty()) {
                            callback.checkUpdateCompleted(true, versionn);
                        }else{
                            callback.checkUpdateCompleted(false, versionn);
                        }
                    }else{
                        callback.checkUpdateCompleted(false, versionn);
                    }
                }
            }
        });
	}
	
	public void update() {
		// Hands the saved package to the system through ACTION_VIEW with the Android
		// package-archive MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savefolder, UPDATE_SAVENAME)),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);       
	}

	public void downloadPackage() {
		// Runs on its own thread because the network and file I/O block; results come back only
		// through updateHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(downloadUrl);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// Total size from the response, used as the divisor for the percentage.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(savefolder, UPDATE_SAVENAME);
					// Any earlier package with the same name is removed first.
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					byte buf[] = new byte[512];
					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream, and clamping to 0 keeps the count from
						// shrinking on that last pass; for example, 2048 of 4096 bytes gives
						// progress 50.
						count += Math.max(numread, 0);
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						updateHandler.sendMessage(updateHandler
								.obtainMessage(UPDATE_DOWNLOADING));
						// A non-positive read ends the loop as completed; the progress message for
						// that pass has already been sent.
						if (numread <= 0) {
							// 下载完成
							updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!canceled);// 点击取消就停止下载.
					
					// Only a cancellation sends this message; a completed download left the loop
					// through break.
					if (canceled){
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
					
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				}
			}
		}.start();		
	}
	
	public void cancelDownload(){
		// Only sets the flag; the download thread stops after its current chunk.
		canceled = true;
	}
}
