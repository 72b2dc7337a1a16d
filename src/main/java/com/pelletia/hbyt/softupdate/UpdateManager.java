/*
 * Compares the server's update.json with the installed version name and, when the server's is
 * newer, offers to download and install it. checkUpdate starts CheckUpdateTask, whose background
 * step fills versionName, apkUrl and description. The notice dialog reads those fields, and its
 * update button opens the progress dialog and starts DownloadApkTask, which writes apkFile and
 * hands it to the installer. The download dialog's cancel button and the download loop share
 * cancelUpdate.
 */
package com.pelletia.hbyt.softupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.network.GetWeatherHttpService;
import com.pelletia.hbyt.network.NetworkManager;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.StyleAlertDialog;
import com.pelletia.huabeiyt.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 软件更新：从服务器读取更新信息（UPDATESOFT_URL/update.json，
 * 形如{"versionName":"1.1","url":"apk地址","description":"更新说明"}），
 * 与当前版本比较，有新版本时提示下载并安装
 */
public class UpdateManager {

	private Context mContext;
	private String caller;// "mainActivity"：启动时自动检查；"GRZX"：个人中心手动检查
	private String versionName;// 服务器上的版本号
	private String apkUrl;// 安装包地址
	private String description;// 更新说明
	private File apkFile;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * Set on the main thread by the cancel button and read by the download loop in the background.
	 */
	private boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查软件更新
	 *
	 * @param caller 调用处
	 */
	public void checkUpdate(String caller) {
		this.caller = caller;
		// Each call runs a new task. caller decides whether a failure or a no-update result is
		// shown.
		new CheckUpdateTask().execute(new String[] {});
	}

	/**
	 * 获取当前软件版本号
	 */
	public String getVersionName(Context context) {
		String name = "";
		try {
			// If the package is not found the name stays empty. isNewer then throws while parsing,
			// and CheckUpdateTask reports a failed check.
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 逐段比较版本号，如1.1比1.0新
	 */
	private boolean isNewer(String server, String local) {
		String[] s = server.split("\\.");
		String[] l = local.split("\\.");
		// Missing segments count as 0, so 1.0 equals 1 and 1.0.1 is newer than 1.0. Segments
		// compare as numbers, so 1.10 is newer than 1.9.
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			// A non-numeric segment, as in "1.0-beta", throws NumberFormatException, which the
			// calling task catches.
			int a = i < s.length ? Integer.parseInt(s[i]) : 0;
			int b = i < l.length ? Integer.parseInt(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		// Equal versions are not newer, so no dialog appears.
		return false;
	}

	/**
	 * 检查更新的异步任务
	 */
	public class CheckUpdateTask extends AsyncTask<String, Void, Boolean> {
		private boolean hasNew = false;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// All three fields are written here in the background before onPostExecute reads
				// them on the main thread.
				String result = GetWeatherHttpService.HttpGet(ConstantUtils.UPDATESOFT_URL + "/update.json");
				JSONObject jo = new JSONObject(result);
				versionName = jo.getString("versionName");
				apkUrl = jo.getString("url");
				// optString gives an empty string when description is absent, whereas a missing
				// versionName or url fails the whole check.
				description = jo.optString("description");
				hasNew = isNewer(versionName, getVersionName(mContext));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed check falls to the else branch. Only the "GRZX" caller gets a toast, for
			// either no update or a failure.
			if (result && hasNew) {
				showNoticeDialog();
			} else if ("GRZX".equals(caller)) {
				// 启动时的自动检查不提示
				if (result) {
					ToastUtil.makeText(mContext, mContext.getString(R.string.soft_update_no), 1000).show();
				} else {
					ToastUtil.makeText(mContext, "检查更新失败,请稍后再试", 1000).show();
				}
			}
		}
	}

	/**
	 * 提示有新版本
	 */
	private void showNoticeDialog() {
		final StyleAlertDialog dialog = new StyleAlertDialog(mContext, R.style.MyDialog);
		StringBuilder msg = new StringBuilder(mContext.getString(R.string.soft_update_title));
		msg.append(" ").append(versionName);
		if (!TextUtils.isEmpty(description)) {
			msg.append("\n").append(description);
		}
		// 提示当前网络类型
		if (HuabeiYTApplication.mNetType == NetworkManager.TYPE_WIFI) {
			// Any mNetType other than NetworkManager.TYPE_WIFI picks the mobile-network string.
			msg.append("\n").append(mContext.getString(R.string.soft_update_wifi));
		} else {
			msg.append("\n").append(mContext.getString(R.string.soft_update_3g));
		}
		dialog.setTitleMsg(msg.toString());
		dialog.setPositiveButton(mContext.getString(R.string.soft_update_updatebtn),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		dialog.setNegativeButton(mContext.getString(R.string.soft_update_later),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 显示下载进度并开始下载
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		builder.setView(v);
		// Dismissing only closes the dialog. The task sees cancelUpdate at its next loop check and
		// returns false.
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkTask().execute(new String[] {});
	}

	/**
	 * 下载安装包到ConstantUtils.APP_DOWNLOAD
	 */
	public class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				URLConnection conn = new URL(apkUrl).openConnection();
				// The content length is the 100% mark, so 512 of 2048 bytes publishes 25.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File dir = new File(ConstantUtils.APP_DOWNLOAD);
				dir.mkdirs();
				// The file name is the URL's text after the last slash, so ".../app-1.1.apk"
				// becomes "app-1.1.apk". An existing file with that name is overwritten.
				apkFile = new File(dir, apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				// 点击取消后停止下载
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					publishProgress((int) (count * 100f / length));
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// A cancelled download returns false although no error occurred. onPostExecute checks
			// cancelUpdate to skip the failure toast.
			return !cancelUpdate;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread with the percentage passed to publishProgress.
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed on every outcome. After a cancel, the button has already dismissed it.
			mDownloadDialog.dismiss();
			if (result) {
				installApk();
			} else if (!cancelUpdate) {
				ToastUtil.makeText(mContext, "下载失败,请稍后再试", 1000).show();
			}
		}
	}

	/**
	 * 安装下载好的安装包
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is required when mContext is not an activity context. The APK MIME type set
		// above routes the intent to the system package installer.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
