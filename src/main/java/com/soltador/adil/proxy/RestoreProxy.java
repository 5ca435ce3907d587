/*
 * Restores app data from a cloud backup kept in a folder named ADIL on Box or Dropbox. Each public
 * restore method records the service in dataService, authenticates, and on success posts a
 * background task 100 ms later. The task lists the backup folder, downloads the database file and
 * the config JSON, and rebuilds the images in a temporary directory with strip and thumbnail
 * copies. It then swaps that directory in for the app's image directory and either replaces the
 * database file outright or hands the file to RestoreDatabaseHelper. Progress and the outcome go
 * through reportProgress and reportResult, and the host must forward onActivityResult for Box and
 * onResume for Dropbox.
 */
package com.soltador.adil.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.box.boxandroidlibv2.dao.BoxAndroidCollection;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.filetransfer.IFileTransferListener;
import com.box.restclientv2.exceptions.BoxRestException;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.ListFolderError;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.soltador.adil.AppConstants;
import com.soltador.adil.db.DBManager;
import com.soltador.adil.util.CommonPref;
import com.soltador.adil.util.CommonUtil;
import com.soltador.common.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;

/**
 * proxy class to handle data restore. provides to
 * <ul><li>{@link #doBoxRestore()}</li><li>{@link #doDropboxRestore()}</li></ul>
 */
public class RestoreProxy extends IDataProxy {

	/**
	 * Shared instance, created lazily by getInstance and never replaced, so it stays bound to the
	 * first Activity passed in.
	 */
	static RestoreProxy instance;

	/**
	 * Created anew by each doBoxRestore call; onActivityResult and the RestoreBox task both reach
	 * it through this field.
	 */
	private BoxService boxService;

	/**
	 * Created by doDropboxRestore and set back to null by dispose, which also stops onResume from
	 * forwarding to it.
	 */
	private DropboxService dropboxService;

	private Activity activity;

	private Context mContext;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this proxy, so
	 * construction must happen on a thread with a Looper; the setup methods use it to start their
	 * tasks.
	 */
	final Handler handler = new Handler();

	/**
	 * Both fields hold the same object: the Activity form is what BoxService takes, and the
	 * Context form serves file paths, DBManager and DropboxService.
	 */
	public RestoreProxy(Activity context) {
		activity = context;
		this.mContext = context;
	}

	/**
	 * Completion is sent only as onRestoreFinished, tagged with the service chosen by the last
	 * doBoxRestore or doDropboxRestore call.
	 */
	@Override
	protected void reportResult(boolean isSuccess, String description) {
		if (progressListener != null) {
			progressListener.onRestoreFinished(isSuccess, dataService, description);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the Box authentication
		if (requestCode == BoxService.AUTH_REQUEST) {
			// Completes the sign-in started by boxService, so a Box restore only moves on once the
			// host forwards this result.
			boxService.onAuthenticated(resultCode, data);
		}
	}

	@Override
	public void onResume() {
		if (dropboxService != null) {
			dropboxService.onResume();
		}
	}

	@Override
	public void dispose() {
		// Failures while disposing are ignored; the field is cleared only when dispose returns
		// normally.
		try {
			if (dropboxService != null) {
				dropboxService.dispose();
				dropboxService = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Later calls ignore their argument and return the instance built on the first call.
	 */
	public static IDataProxy getInstance(Activity context) {
		if (instance == null) {
			instance = new RestoreProxy(context);
		}
		return instance;
	}

	@Override
	public void doBoxRestore() {
		dataService = DataService.BOX;
		boxService = new BoxService(activity);
		boxService.doAuthenticate(new AuthenticationListener() {
			@Override
			public void onSuccess() {
				// all set
				setupBoxRestore();
			}

			@Override
			public void onFailed(String message) {
				reportResult(false, message);
			}
		});
	}


	/**
	 * Runs from the authentication callback; the 100 ms post makes the task start on the Handler's
	 * thread instead of inside that callback.
	 */
	private void setupBoxRestore() {
		reportProgress(1.0f, "Box connection established.");
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new RestoreBox().execute();
			}
		}, 100);
	}


	/**
	 * Runs the whole Box restore off the UI thread; each failure path ends in reportResult(false,
	 * ...) except an authentication failure, which restarts sign-in and reports nothing.
	 */
	class RestoreBox extends AsyncTask<Void, Void, Void> {

		@SuppressLint("DefaultLocale")
		@Override
		protected Void doInBackground(Void... params) {
			try {
				reportProgress(0.2f, "Preparing...");
				BoxAndroidCollection list = boxService.getFolderItems(BOX_ROOT);
				reportProgress(0.4f, "Preparing...");
				BoxAndroidFolder backupFolder = null;
				// Matches the folder name against "adil" ignoring case, and the first matching
				// folder wins.
				for (BoxTypedObject boxTypedObject : list.getEntries()) {
					if (boxTypedObject instanceof BoxAndroidFolder) {
						BoxAndroidFolder folder = (BoxAndroidFolder) boxTypedObject;
						Logger.print(folder.getName().toLowerCase() + " : " + "ADIL".toLowerCase());
						if (folder.getName().toLowerCase().equals("ADIL".toLowerCase())) {
							backupFolder = folder;
							break;
						}
					}
				}

				if (backupFolder == null) {
					reportResult(false, "No Backup found.");
					return null;
				}
				reportProgress(0.65f, "Preparing...");
				// The second listing covers only the direct children of the backup folder.
				list = boxService.getFolderItems(backupFolder.getId());
				File dbFile = mContext.getDatabasePath(DBManager.DB_NAME);
				File backupDBFile = new File(dbFile.getParent(), DB_PATH);
				boolean isSqlBackup = false;
				BoxAndroidFolder imageFolder = null;
				int dbVersion = 1;
				reportProgress(1.0f, "Preparing...");
				// The outcome depends on listing order: a folder named IMAGE_DIR or "source" sets
				// isSqlBackup, and a later config "platform" value overrides it (only
				// "Android-Native" gives true), while a folder seen after the config overrides the
				// config in turn.
				for (BoxTypedObject boxTypedObject : list.getEntries()) {
					Logger.print(boxTypedObject.toString());
					if (boxTypedObject instanceof BoxAndroidFolder) {
						BoxAndroidFolder boxAndroidFolder = (BoxAndroidFolder) boxTypedObject;
						if (boxAndroidFolder.getName().equals(IMAGE_DIR)) {
							imageFolder = boxAndroidFolder;
							isSqlBackup = true;
						} else if (boxAndroidFolder.getName().equals("source")) {
							isSqlBackup = false;
							imageFolder = boxAndroidFolder;
						}
					} else if (boxTypedObject instanceof BoxAndroidFile) {
						BoxAndroidFile file = (BoxAndroidFile) boxTypedObject;
						if (file.getName().equals(DB_PATH)) {
							reportProgress(0.0f, "Downloading data files....");
							// Any older download is removed first so the new file does not sit on
							// stale data.
							if (backupDBFile.exists()) {
								backupDBFile.delete();
							}
							boxService.downloadFile(file.getId(), backupDBFile, new IFileTransferListener() {
								// Counts callbacks, not bytes: each one adds 0.1, so the tenth
								// callback reports 1.0 whatever the file size.
								float progress = 0;

								@Override
								public void onProgress(long numBytes) {
									Logger.print(numBytes);
									progress += 0.1f;
									reportProgress(progress, "Downloading data files....");
								}

								@Override
								public void onIOException(IOException e) {
									reportResult(false, "IO Error: " + e.getMessage());
								}

								@Override
								public void onComplete(String status) {
									reportProgress(1.0f, "Downloading data files....");
								}

								@Override
								public void onCanceled() {
								}
							});
							Logger.print(file.getName());
						} else if (file.getName().equals(CONFIC_FILE)) {
							reportProgress(0.0f, "Downloading config files....");
							// The config is read fully into memory and parsed as JSON; dbVersion
							// stays 1 if the config has no "dbVer" key or no config file is found.
							InputStream ins = boxService.downloadFile(file.getId());
							String configJSON = convertStreamToString(ins);
							JSONObject configObject = new JSONObject(configJSON);
							if (configObject.has("dbVer")) {
								dbVersion = configObject.getInt("dbVer");
							}
							if (configObject.has("platform")) {
								isSqlBackup = configObject.getString("platform").equals("Android-Native");
							}
							reportProgress(1.0f, "Downloading config files....");
						}
					}
				}
				Logger.print(isSqlBackup);
				// Images are built in a temporary directory first, so the existing image directory
				// is deleted only after all downloads and resizes have finished without throwing.
				if (imageFolder != null) {
					File tempImage = new File(mContext.getFilesDir(), "images_temp");
					dowloadAndSaveImages(imageFolder, tempImage);
					reportProgress(0.0f, "Cleaning up....");
					// delete existing image and database
					File imageFoler = CommonUtil.getImageDir(mContext);
					deleteDir(imageFoler);

					// move the folder to destinations
					boolean isRenamed = tempImage.renameTo(imageFoler);
					Logger.print(isRenamed);

					// delete all temp storage
					deleteDir(tempImage);
				}

				// With isSqlBackup true, only dbVersion 1 replaces the database file; any other
				// version leaves the database as it is.
				if (isSqlBackup) {
					// the backup file is a copy of the database itself
					if (dbVersion == 1) {
						reportProgress(0.5f, "Cleaning up....");
						// close existing database connections
						DBManager.getInstance(mContext).closeSqlConnection();

						reportProgress(0.65f, "Cleaning up....");
						// delete the database file
						dbFile.delete();
						// rename the backup file
						boolean isRenamed = backupDBFile.renameTo(dbFile);
						Logger.print(isRenamed);
						reportProgress(0.85f, "Cleaning up....");
						DBManager.getInstance(mContext);
					}
				} else {
					// php sql restore
					RestoreDatabaseHelper helper = new RestoreDatabaseHelper(mContext);
					helper.restoreDatabase(backupDBFile, new OnProgressListener() {
						@Override
						public void onProgress(float progress, String description) {
							reportProgress(progress, description);
						}

						@Override
						public void onRestoreFinished(boolean isSuccess, DataService service, String result) {
							// do nothing
						}

						@Override
						public void onBackupFinished(boolean isSuccess, DataService service, String description) {
							// do nothimg
						}
					});
				}
				reportProgress(1.0f, "Cleaning up....");
				reportResult(true, "");
				return null;

			} catch (BoxRestException e) {
				Logger.print(e);
				reportResult(false, e.getMessage());
			} catch (AuthFatalFailureException e) {
				Logger.print(e);
				// Sign-in restarts from the UI, and this run then ends without calling
				// reportResult.
				boxService.startAuthenticationFromUI();
			} catch (BoxServerException e) {
				Logger.print(e);
				reportResult(false, e.getMessage());
			} catch (InterruptedException e) {
				Logger.print(e);
				reportResult(false, e.getMessage());
			} catch (Exception e) {
				Logger.print(e);
				reportResult(false, e.getMessage());
			}
			return null;
		}

		/**
		 * Each entry of the image folder is downloaded into the "source" subfolder and then cut
		 * into a strip and a thumbnail of the same file name; the temporary tree is deleted and
		 * recreated first so no leftovers mix in.
		 */
		private void dowloadAndSaveImages(BoxAndroidFolder imagefolder, File tempImageFolder) throws BoxRestException,
				BoxServerException, AuthFatalFailureException, IllegalStateException, IOException, InterruptedException {
			reportProgress(0.0f, "Downloading images....");
			BoxAndroidCollection list = boxService.getFolderItems(imagefolder.getId());
			List<BoxTypedObject> images = list.getEntries();
			// create root image folder and sub folders
			if (tempImageFolder.exists()) {
				deleteDir(tempImageFolder);
			}
			tempImageFolder.mkdir();
			File srcFolder = new File(tempImageFolder, "source");
			srcFolder.mkdir();
			File stripFolder = new File(tempImageFolder, "strip");
			stripFolder.mkdir();
			File thumbFolder = new File(tempImageFolder, "thumb");
			thumbFolder.mkdir();

			// save images on disk
			int max = images.size();
			for (int i = 0; i < max; i++) {
				BoxAndroidFile imageFile = (BoxAndroidFile) images.get(i);
				if (imageFile == null) {
					continue;
				}
				File file = new File(srcFolder, imageFile.getName());
				// The listener ignores every event; the decode on the next line relies on the file
				// having been written when downloadFile returns.
				boxService.downloadFile(imageFile.getId(), file, new IFileTransferListener() {
					@Override
					public void onProgress(long numBytes) {
					}

					@Override
					public void onIOException(IOException e) {
					}

					@Override
					public void onComplete(String status) {
					}

					@Override
					public void onCanceled() {
					}
				});
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				// Takes a centred horizontal band. For a 600-pixel-tall bitmap and a strip height
				// of 200, yPos is (600 - 200) / 2 = 200 and the band covers rows 200 to 399; for a
				// 150-pixel-tall bitmap, yPos is max(0, -25) = 0 and the band is the full 150
				// rows.
				int height = Math.min(AppConstants.STRIP_HEIGHT, bm.getHeight());
				int yPos = Math.max(0, (bm.getHeight() - AppConstants.STRIP_HEIGHT) / 2);
				Bitmap stripBitmap = Bitmap.createBitmap(bm, 0, yPos, bm.getWidth(), height);
				saveBitmap(stripFolder, imageFile.getName(), stripBitmap);

				// Scales to a THUMB_SIZE square without keeping the aspect ratio, so non-square
				// images are stretched.
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bm, AppConstants.THUMB_SIZE, AppConstants.THUMB_SIZE, false);
				saveBitmap(thumbFolder, imageFile.getName(), thumbBitmap);
				// Progress per image, e.g. with 3 images: 0.33, 0.67, then 1.0.
				reportProgress((i + 1) / (float) max, "Downloading image " + (i + 1) + " of " + max);
			}
		}

		/**
		 * Reads with the platform default charset and adds "\n" after every line, so the result
		 * ends with a newline; on a read error it returns what was read so far, and the stream is
		 * always closed.
		 */
		private String convertStreamToString(InputStream in) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}
	}

	@Override
	public void doDropboxRestore() {
		dataService = DataService.DROPBOX;
		reportProgress(0.0f, "Authentcating to Dropbox");
		dropboxService = new DropboxService(mContext);
		dropboxService.doAuthenticate(new AuthenticationListener() {

			@Override
			public void onSuccess() {
				setupDropboxRestore();
			}

			@Override
			public void onFailed(String message) {
				reportResult(false, message);
			}
		});
	}

	/**
	 * Same 100 ms hand-off as the Box path, here starting the Dropbox task.
	 */
	private void setupDropboxRestore() {
		reportProgress(1.0f, "Dropbox connection established.");
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new RestoreDropbox().execute();
			}
		}, 100);

	}

	/**
	 * Dropbox counterpart of RestoreBox, with the same steps and ordering rules; the backup folder
	 * path "/ADIL" is matched as given rather than by scanning the root.
	 */
	class RestoreDropbox extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				reportProgress(0.12f, "Preparing....");
				ListFolderResult result = null;
				try {
					// A PATH error from the listing means the folder is absent and is reported as
					// "No Backup found"; any other error tag, or failure to read the tag, gives
					// the generic message.
					result = dropboxService.listFolder("/ADIL");
				} catch (ListFolderErrorException e) {
					try {
						ListFolderError error = e.errorValue;
						if (error.tag() == ListFolderError.Tag.PATH) {
							reportResult(false, "No Backup found");
							return null;
						}
					} catch (Exception e2) {

					}
					reportResult(false, "Unknown error.  Try again.");
					return null;
				}
				reportProgress(1.0f, "Preparing....");
				List<Metadata> list = result.getEntries();

				File dbFile = mContext.getDatabasePath(DBManager.DB_NAME);
				File backupDBFile = new File(dbFile.getParent() + File.separator + DB_PATH);
				boolean isSqlBackup = false;
				int dbVersion = 1;
				String imagePath = null;
				// As in the Box task, whichever of the config file or an image folder comes later
				// in the listing decides isSqlBackup; null entries are skipped.
				for (Metadata entry : list) {
					if (entry == null) {
						continue;
					}
					Logger.print(entry.toString());
					if (entry.getName().equals(CONFIC_FILE)) {
						reportProgress(0.0f, "Downloading config files....");
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						dropboxService.saveFile(entry, out);
						byte[] buf = new byte[out.size()];
						out.write(buf);
						String configJSON = new String(buf, "utf-8");
						// The JSON is parsed from out.toString(), the bytes that saveFile wrote
						// into the stream.
						JSONObject configObject = new JSONObject(out.toString());
						if (configObject.has("dbVer")) {
							dbVersion = configObject.getInt("dbVer");
						}
						if (configObject.has("platform")) {
							isSqlBackup = configObject.getString("platform").equals("Android-Native");
						}
						reportProgress(1.0f, "Downloading config files....");
					} else if (entry.getName().equals(DB_PATH)) {
						reportProgress(0.0f, "Downloading data files....");
						if (backupDBFile.exists()) {
							backupDBFile.delete();
						}
						// The stream is closed in finally, so a failed download still releases the
						// file handle before the exception reaches the outer catch.
						FileOutputStream fos = new FileOutputStream(backupDBFile);
						try {
							dropboxService.saveFile(entry, fos);
						} finally {
							fos.close();
						}
						reportProgress(1.0f, "Downloading data files....");
					} else if (entry.getName().equals(IMAGE_DIR)) {
						// Only the folder path is kept here; its contents are listed and
						// downloaded after the loop.
						imagePath = entry.getPathLower();
						isSqlBackup = true;
					} else if (entry.getName().equals("source")) {
						imagePath = entry.getPathLower();
						isSqlBackup = false;
					}
				}
				if (!TextUtils.isEmpty(imagePath)) {
					File tempImge = new File(mContext.getFilesDir(), "images_temp");
					downloadAndSaveImages(imagePath, tempImge);
					reportProgress(0.0f, "Cleaning up....");
					// delete existing image and database
					File imageFoler = CommonUtil.getImageDir(mContext);
					deleteDir(imageFoler);

					// move the folder to destinations
					boolean isRenamed = tempImge.renameTo(imageFoler);
					Logger.print(isRenamed);

					// delete all temp storage
					deleteDir(tempImge);
				}

				if (isSqlBackup) {
					// the backup file is a copy of the database itself
					if (dbVersion == 1) {
						reportProgress(0.5f, "Cleaning up....");
						// close existing database connections
						DBManager.getInstance(mContext).closeSqlConnection();

						reportProgress(0.65f, "Cleaning up....");
						// delete the database file
						dbFile.delete();
						// rename the backup file
						boolean isRenamed = backupDBFile.renameTo(dbFile);
						Logger.print(isRenamed);
						reportProgress(0.85f, "Cleaning up....");
						DBManager.getInstance(mContext);
					}
				} else {
					// php sql restore
					RestoreDatabaseHelper helper = new RestoreDatabaseHelper(mContext);
					helper.restoreDatabase(backupDBFile, new OnProgressListener() {
						@Override
						public void onProgress(float progress, String description) {
							reportProgress(progress, description);
						}

						@Override
						public void onRestoreFinished(boolean isSuccess, DataService service, String result) {
							// do nothing
						}

						@Override
						public void onBackupFinished(boolean isSuccess, DataService service, String description) {
							// do nothimg
						}
					});
				}
				reportProgress(1.0f, "Cleaning up....");
				reportResult(true, "");
			} catch (DbxException e) {
				reportResult(false, e.getMessage());
			} catch (FileNotFoundException e) {
				reportResult(false, "File Not Found.");
			} catch (Exception e) {
				reportResult(false, "Unknown error.  Try again.");
			}
			return null;
		}

		/**
		 * Mirrors dowloadAndSaveImages: fresh temporary tree, each entry saved into "source", then
		 * strip and thumbnail copies made with the same crop and scale arithmetic.
		 */
		private void downloadAndSaveImages(String imagePath, File tempImage) throws DbxException, IOException {
			reportProgress(0.0f, "Downloading images....");
			ListFolderResult list = dropboxService.listFolder(imagePath);
			List<Metadata> images = list.getEntries();
			// create root image folder and sub folders
			if (tempImage.exists()) {
				deleteDir(tempImage);
			}
			tempImage.mkdir();
			File srcFolder = new File(tempImage, "source");
			srcFolder.mkdir();
			File stripFolder = new File(tempImage, "strip");
			stripFolder.mkdir();
			File thumbFolder = new File(tempImage, "thumb");
			thumbFolder.mkdir();

			// save images on disk
			int max = images.size();
			for (int i = 0; i < max; i++) {
				Metadata imageFile = images.get(i);
				File file = new File(srcFolder, imageFile.getName());
				// Each image stream is closed in finally before decoding, so the bitmap is read
				// from a complete, closed file.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					dropboxService.saveFile(imageFile, fos);
				} finally {
					fos.close();
				}
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

				int height = Math.min(AppConstants.STRIP_HEIGHT, bm.getHeight());
				int yPos = Math.max(0, (bm.getHeight() - AppConstants.STRIP_HEIGHT) / 2);
				Bitmap stripBitmap = Bitmap.createBitmap(bm, 0, yPos, bm.getWidth(), height);
				saveBitmap(stripFolder, imageFile.getName(), stripBitmap);

				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bm, AppConstants.THUMB_SIZE, AppConstants.THUMB_SIZE, false);
				saveBitmap(thumbFolder, imageFile.getName(), thumbBitmap);
				reportProgress((i + 1) / (float) max, "Downloading image " + (i + 1) + " of " + max);
			}
		}
	}

	private void reAuthenticateUser() {
		// Clears the stored "DROPBOX" preference with a synchronous commit before calling
		// doDropboxBackup.
		CommonPref.getPrefEditor(mContext).putString("DROPBOX", "").commit();
		doDropboxBackup();
	}

	/**
	 * Always writes JPEG at quality 100 under the given name in folder f, whatever extension the
	 * name carries; the stream is flushed and closed only when compress returns normally.
	 */
	private void saveBitmap(File f, String name, Bitmap b) throws IOException {
		Logger.print("Save image " + name + " : " + f.getAbsolutePath());
		FileOutputStream out = new FileOutputStream(new File(f.getAbsolutePath(), name));
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete; a null or missing
	 * directory is a no-op.
	 */
	private void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		try {
			// listFiles returns null if the path cannot be listed; the resulting exception is
			// caught and logged and the directory is left in place.
			File files[] = dir.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					// recursively delete folder
					deleteDir(f);
				} else { // delete file
					f.delete();
				}
			}
			// delete the empty folder
			dir.delete();
		} catch (Exception e) {
			Logger.print(e);
		}
	}
}
