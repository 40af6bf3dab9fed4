/*
 * Records a debug trail of a WebView session: visited URLs, back presses and load errors as text
 * lines, plus delayed JPEG screenshots saved under the app's external files directory. Nothing is
 * recorded until enableDebug is called. finishSession writes the history to a text file and zips
 * it with the screenshots into one archive named after the identifier. It then hands the archive
 * path and the debug email to SendCrmDebugDataAsyncTask and deletes the collected files. aHistory
 * and aScreenShots carry state between these steps, and cleanUp empties both.
 */
package com.jalbetor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.base.JalbetorApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebClientDebugger {

	private boolean enabled;
	private WebView webView;
	private String webViewIdentifier;
	/**
	 * Null when the external files directory is unavailable, in which case no screenshots, history
	 * or archive are written.
	 */
	private String storageDir;
	/**
	 * Bound to the looper of the thread that constructs this object; screenshots run on that
	 * thread.
	 */
	private Handler mHandler;
	/**
	 * Lines are written to the history file in the order they were added.
	 */
	private ArrayList<String> aHistory = new ArrayList<String>();
	/**
	 * Paths of every file to zip and later delete, including the history file once it has been
	 * written.
	 */
	private ArrayList<String> aScreenShots = new ArrayList<String>();

	private static final String HISTORY_FILE = "history.txt";
	private static final String DEBUG_FILE_POSTFIX = "_login_debug.zip";
	private static final String LOAD_ERROR_PREFIX = "Loading Error: ";
	private static final String USER_PRESSED_BACK = "User Pressed Back";
	private static final String TAG = "WebClientDebugger";
	private static final int SCREENSHOT_DELAY = 1000;

	public WebClientDebugger(WebView webView, boolean takeScreenShots) {
		this.webView = webView;
		mHandler = new Handler();
		File externalFile = JalbetorApplication.getAppContext()
				.getExternalFilesDir(null);
		if (externalFile != null) {
			storageDir = externalFile.getAbsolutePath() + "/";
		}
		if (takeScreenShots) {
			// setLayerType exists only from API 11.
			if (Utils.hasHoneycomb()) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	public void enableDebug() {
		enabled = true;
	}

	public void disableDebug() {
		// Removes any screenshot still waiting out its delay, so none fires after debugging stops.
		mHandler.removeCallbacks(rInternalTakeScreenShot);
		enabled = false;
	}

	public void addUrlToHistory(String url) {
		// Ignored while disabled, and that includes the back-press and load-error lines built on
		// this method.
		if (enabled) {
			aHistory.add(url);
		}
	}

	public void onBackPressedByUser() {
		addUrlToHistory(USER_PRESSED_BACK);
	}

	public void onLoadError(int errorCode, String description, String failUrl) {
		addUrlToHistory(LOAD_ERROR_PREFIX + errorCode + " " + description + " "
				+ failUrl);
	}

	public void setIdentifier(String identifier) {
		webViewIdentifier = identifier;
	}

	public void takeScreenShot() {
		// Each call posts another run one second later, and the capture checks enabled again when
		// it runs.
		mHandler.postDelayed(rInternalTakeScreenShot, SCREENSHOT_DELAY);
	}

	private Runnable rInternalTakeScreenShot = new Runnable() {
		@Override
		public void run() {
			if (enabled) {
				webView.setDrawingCacheEnabled(true);
				Bitmap bmp = webView.getDrawingCache();
				// When the drawing cache is null, the view is drawn into an RGB_565 bitmap of its
				// current size instead. An OutOfMemoryError there just skips this screenshot.
				if (bmp != null) {
					appendScreenShot(bmp);
				} else {

					try {
						bmp = Bitmap.createBitmap(webView.getWidth(),
								webView.getHeight(), Bitmap.Config.RGB_565);
						if (bmp != null) {
							Canvas c = new Canvas(bmp);
							webView.draw(c);
							appendScreenShot(bmp);
						}
					} catch (OutOfMemoryError e) {
						// do nothing
					}

				}
				webView.setDrawingCacheEnabled(false);

			}
		}
	};

	private void appendScreenShot(Bitmap bmp) {
		if (enabled && storageDir != null) {
			// A null identifier appears as "null" in the name. The millisecond timestamp keeps
			// names distinct between captures.
			String fileName = webViewIdentifier + "_"
					+ System.currentTimeMillis() + ".jpg";
			String filePath = storageDir + fileName;

			try {
				FileOutputStream out = new FileOutputStream(filePath);
				// Compresses at JPEG quality 20. The path is recorded only after the stream closes
				// without error.
				bmp.compress(Bitmap.CompressFormat.JPEG, 20, out);
				out.close();
				aScreenShots.add(filePath);
			} catch (IOException e) {
				LogUtils.LOGV(TAG, "Error compressing screenshot");
				e.printStackTrace();
			}
		}
	}

	public void finishSession() {
		if (enabled && storageDir != null) {
			try {
				File file = new File(storageDir, HISTORY_FILE);
				FileWriter fileWriter = new FileWriter(file);
				BufferedWriter writer = new BufferedWriter(fileWriter);

				for (String str : aHistory) {
					writer.append(str);
					writer.newLine();
				}
				writer.flush();
				writer.close();
				// The history file joins the list so that it is both zipped and deleted. The
				// archive itself is not in the list, so it survives cleanUp for the upload task.
				aScreenShots.add(storageDir + HISTORY_FILE);
				zip(aScreenShots, storageDir + webViewIdentifier
						+ DEBUG_FILE_POSTFIX);

				SendCrmDebugDataAsyncTask sendDebugData = new SendCrmDebugDataAsyncTask();
				sendDebugData.execute(JalbetorConfig.getDebugEmail(),
						storageDir + webViewIdentifier + DEBUG_FILE_POSTFIX);

			} catch (IOException e) {
				LogUtils.LOGV(TAG, "Error writing debug session");
				e.printStackTrace();
			}

			// Runs whether or not writing failed, so a failed session still deletes its files and
			// stops debugging.
			cleanUp();
			disableDebug();
		} else {
			// remove any collected files
			cleanUp();
		}

	}

	private static void zip(ArrayList<String> files, String zipFile)
			throws IOException {
		final int BUFFER_SIZE = 8192;
		BufferedInputStream origin = null;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile)));
		try {
			byte data[] = new byte[BUFFER_SIZE];

			for (String file : files) {
				FileInputStream fi = new FileInputStream(file);
				origin = new BufferedInputStream(fi, BUFFER_SIZE);
				try {
					// Each entry is named by the part of its path after the last slash. The source
					// stream is closed even when a copy fails.
					ZipEntry entry = new ZipEntry(file.substring(file
							.lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					origin.close();
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Deletion failures are swallowed, and both lists are cleared regardless.
	 */
	private void cleanUp() {
		try {
			for (String fileStr : aScreenShots) {
				File file = new File(fileStr);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
		}
		aScreenShots.clear();
		aHistory.clear();
	}

}
