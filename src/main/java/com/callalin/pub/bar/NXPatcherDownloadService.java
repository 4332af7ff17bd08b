/*
 * Runs a foreground Android service that downloads a list of patch files through a DownloadManager
 * queue, rebuilds delta files with xdelta3, and reports progress, per-file results and errors to a
 * PatchListener attached through the ServiceBinder. A start intent posts startDownload onto a
 * dedicated downloader thread, which loads saved size and count totals, indexes the files by temp
 * path and queues up to the configured number of concurrent transfers. DownloadNotifier receives
 * the queue's callbacks, moves delta decoding onto a second thread and hands results back to the
 * downloader thread, where it counts finished files, retries invalid ones up to three times and
 * queues the next files. When the network is lost, failed files wait in pendingDownloads until a
 * connectivity broadcast or a one-minute timeout decides whether to resume or give up. The
 * downloading flag, the progress throttle time and the network receiver are static, so they are
 * shared by all instances.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NXPatcherDownloadService extends Service
{
	/**
	 * Time of the last progress callback forwarded to the listener; because it is static, the 100
	 * ms throttle in onProgress spans every service instance.
	 */
	private static long lastProgressTime;

	/**
	 * Set when startDownload loads the file list and cleared on completion, connection timeout or
	 * destroy; read through isDownloading.
	 */
	private static boolean downloading;
	/**
	 * Unregistered from onDestroy, destroy, completion or timeout; each of those paths nulls it
	 * after unregistering, so only the first one to run unregisters it.
	 */
	private static NetworkReceiver networkReceiver;

	/**
	 * Index into downloadFiles of the next file not yet handed to the queue; only enqueueDownloads
	 * advances it, so retries and pending re-downloads leave it unchanged.
	 */
	private int nextFileIndex;
	/**
	 * Files finished in this run, counted when valid or when their retries are exhausted; the run
	 * ends when it equals downloadFiles.size().
	 */
	private int completedCount;

	private List<NXPatcher.PatchFileInfo> downloadFiles;

	/**
	 * Maps each file's absolute temp path, as built in startDownload, to its entry; queue
	 * callbacks are matched back to entries through findPatchFile.
	 */
	private Map<String, NXPatcher.PatchFileInfo> fileMap;

	/**
	 * Bytes already finished before this run, loaded from the saved update info; both progress and
	 * the notification bar are measured from it.
	 */
	private long prevSize;

	/**
	 * Total bytes of the whole update, prevSize included; a value of zero makes startDownload give
	 * up.
	 */
	private long totalSize;

	/**
	 * Files already finished before this run; added to completedCount in every progress callback.
	 */
	private int prevCount;

	/**
	 * prevCount plus the number of files loaded for this run.
	 */
	private int totalCount;

	private PatchListener listener;

	/**
	 * Runs xdelta3 decoding and validation on its own thread, so checking a large file does not
	 * hold up the downloader thread.
	 */
	private Handler diffHandler;

	/**
	 * Runs start commands, network resumes and DownloadNotifier's result bookkeeping, so
	 * completedCount, retryCounts and pendingDownloads are changed on this one thread.
	 */
	private Handler downloadHandler;

	private String handlerClassName;

	ConnectivityManager connectivityManager;

	NotificationManager notificationManager;

	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	private DownloadManager downloadQueue;

	/**
	 * Files whose transfer failed while the network was unusable; they are queued again by
	 * resumePendingDownloads, onFail or the next completion once getNetworkStatusForConfig no
	 * longer returns -1.
	 */
	private List<NXPatcher.PatchFileInfo> pendingDownloads;

	private String channelId = "patch_notification_channel";

	private DownloadNotifier notifier;

	/**
	 * Posted 60 s after a network failure; it ends the run with a connection error if the network
	 * is still unusable by then.
	 */
	private Runnable connectionTimeoutTask;	
	
	private NetworkChangeListener networkListener = null;

	/**
	 * True while an activity is in the foreground, updated by the lifecycle callbacks; the
	 * completion message is shown only while it is false.
	 */
	private boolean appVisible = true;

	/**
	 * Caches the system notification manager on the first call; the argument is used only for that
	 * first lookup.
	 */
	private NotificationManager getNotificationManager(Context Context)
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) Context.getSystemService(NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	/**
	 * Runs on the downloader thread for each start command. It reads the totals from the saved
	 * update info and stops if the total size is zero, then loads this run's file list, builds
	 * fileMap and queues the first batch. Example: prevCount 4 and 6 loaded files give totalCount
	 * 10.
	 */
	private void startDownload(Context targetContext)
	{
		Map<String, Object> prevValue = PatchFileManager.loadPrevUpdateInfo(getApplicationContext());

		totalSize = (Long) prevValue.get("com.callalin.pub.bar.patch.size_total");

		if (totalSize == 0L) {
			PatchLogger.error("Patch total size can't be 0 !!!");
			return;
		}

		// The connection error is reported and the start abandoned only when a listener is
		// attached; with no listener the run goes ahead.
		if (getNetworkStatusForConfig() == -1 && listener != null)
		{
			NXPatcher.Error error = NXPatcher.Error.build(getApplicationContext(), 80002, "Connection Error");
			listener.onError(error, null);
			return;
		}

		prevSize = (Long) prevValue.get("com.callalin.pub.bar.patch.size.prev");
		prevCount = (Integer) prevValue.get("com.callalin.pub.bar.patch.count.prev");

		FileGroupUtils.init(targetContext);

		downloading = true;
		downloadFiles = PatchFileManager.loadDownloadingInfo(targetContext.getApplicationContext());

		if (downloadFiles == null)
		{
			PatchLogger.error("Can't start download, Download files can't load");
			return;
		}
		
		totalCount = prevCount + downloadFiles.size();

		fileMap = new HashMap<>();
		for (NXPatcher.PatchFileInfo item : downloadFiles)
		{
			// fileMap is keyed by the absolute temp path for group/file; two entries with the same
			// group and name share one key, and the later one wins.
			String patchKey = item.getGroupName() + '/' + item.getFileName();
			fileMap.put(PatchFileManager.getTempFile(targetContext, patchKey).getAbsolutePath(), item);
		}

		PatchLogger.info("Download Files Loaded (" + downloadFiles.size() + ")");

		enqueueDownloads(targetContext);
	}

	/**
	 * Classifies the active network: -1 when none is connected or connecting, 1 for Wi-Fi, 0 for
	 * mobile, and 2 for any other connected type.
	 */
	private int getNetworkState()
	{
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = false;
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			isConnected = true;

		if (!isConnected)
			return -1;

		boolean isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

		boolean isCellular = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

		if (isWiFi)
			return 1;

		return isCellular ? 0 : 2;
	}

	/**
	 * Created on first use; once a teardown has nulled the field, the next call starts a fresh
	 * thread.
	 */
	private Handler getDiffHandler()
	{
		if (diffHandler == null)
		{
			HandlerThread diffThread = new HandlerThread("com.callalin.pub.bar.binaryDiff");
			diffThread.start();
			diffHandler = new Handler(diffThread.getLooper());
		}
		return diffHandler;
	}

	private Handler getDownloadHandler()
	{
		if (downloadHandler == null)
		{
			HandlerThread diffThread = new HandlerThread("com.callalin.pub.bar.downloader");
			diffThread.start();
			downloadHandler = new Handler(diffThread.getLooper());
		}
		return downloadHandler;
	}

	/**
	 * Called for each connectivity broadcast. On the downloader thread, if the network is usable
	 * under the cellular setting, it cancels the pending timeout, then either queues every waiting
	 * file again or, when none are waiting, fills the queue with the next files.
	 */
	private void resumePendingDownloads() {
		getDownloadHandler().post(new Runnable()
		{
			public void run()
			{
				int currentNetworkState = getNetworkStatusForConfig();
				if (currentNetworkState != -1)
				{
					getDownloadHandler().removeCallbacks(connectionTimeoutTask);

					if (pendingDownloads.isEmpty()) {
						enqueueDownloads(getApplicationContext());
					}
					else {
						for (NXPatcher.PatchFileInfo item : pendingDownloads) {
							downloadQueue.download(getApplicationContext(), item);
						}
						pendingDownloads.clear();
					}
				}
			}
		});
	}

	/**
	 * Static, so callers can check for a run in progress without binding to the service.
	 */
	static boolean isDownloading() {
		return downloading;
	}

	/**
	 * Registers only once. The first resume after a pause calls onVisibilityChanged(false) and the
	 * first pause after a resume calls onVisibilityChanged(true), so repeated events of the same
	 * kind are reported once.
	 */
	private void registerLifecycleCallbacks() {
		if (lifecycleCallbacks == null) {
			lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

				public void onActivityStarted(Activity activity) {}

				public void onActivityResumed(Activity activity) {
					if (!appVisible) {
						appVisible = true;
						if (listener != null) {
							listener.onVisibilityChanged(false);
						}
					}
				}

				public void onActivityPaused(Activity activity) {
					if (appVisible) {
						appVisible = false;
						if (listener != null) {
							listener.onVisibilityChanged(true);
						}
					}
				}

				public void onActivityStopped(Activity activity) {}

				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

				public void onActivityDestroyed(Activity activity) {}
			};
			getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
		}
	}

	/**
	 * Cancels the queue unless it is already cancelled; it neither stops the service nor detaches
	 * the listener.
	 */
	private void stopDownloads()
	{
		if (!downloadQueue.isCanceled()) {
			downloadQueue.cancel();
		}
	}

	private void unregisterLifecycleCallbacks() {
		Application application = getApplication();
		if (lifecycleCallbacks != null) {
			application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			lifecycleCallbacks = null;
		}
	}

	/**
	 * Applies the cellular setting to getNetworkState: when cellular is not allowed, mobile (0)
	 * becomes -1 and counts as no network, while other values pass through unchanged. Example: on
	 * mobile with cellular disallowed the result is -1, so failed files wait in pendingDownloads.
	 */
	int getNetworkStatusForConfig() {
		int currentNetworkState = getNetworkState();
		return NXPatcher.getConfig().getAllowCellular() ? currentNetworkState : (currentNetworkState == 0) ? -1 : currentNetworkState;
	}

	/**
	 * Fills the queue up to the configured concurrency from downloadFiles, starting at
	 * nextFileIndex. Example: limit 3, one active transfer and next index 4 of 10 start files 4
	 * and 5. If the queue is not active it returns without moving nextFileIndex.
	 */
	public void enqueueDownloads(Context parentContext)
	{
		if (parentContext == null || downloadFiles == null) {
			return;
		}

		int limit = NXPatcher.getConfig().getConcurrentNumber();
		int totalFiles = downloadFiles.size();
		int activeCount = downloadQueue.getActiveCount();

		// activeCount is incremented inside the test, so each pass takes one slot; the loop ends
		// when either slots or files run out.
		while (activeCount++ < limit && nextFileIndex < totalFiles)
		{
			if (downloadQueue.isActive()) {
				downloadQueue.download(parentContext, downloadFiles.get(nextFileIndex++));
				continue;
			}
			return;
		}
	}

	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	private final IBinder binder = new ServiceBinder();

	/**
	 * Sets up what start commands rely on: the native library, the connectivity receiver, the
	 * counters, the notifier tied to the downloader thread, the queue and the notification
	 * channel.
	 */
	public void onCreate()
	{
		super.onCreate();
		try
		{
			// A failed load is only logged, so the service still starts.
			System.loadLibrary("xdelta3patcher");
		}
		catch (UnsatisfiedLinkError ue)
		{
			PatchLogger.warn("Fail Load Library xdelta3patcher");
			ue.printStackTrace();
		}

		networkListener = new NetworkChangeListener() {
			public void onNetworkChanged() {
				resumePendingDownloads();
			}
		};
		networkReceiver = new NetworkReceiver(networkListener);
		// Every connectivity change calls resumePendingDownloads, which checks the network itself.
		IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, networkFilter);

		this.nextFileIndex = 0;
		this.completedCount = 0;
		this.pendingDownloads = new ArrayList();

		notifier = new DownloadNotifier(getApplicationContext(), getDownloadHandler(), getNotificationManager(getApplicationContext()));
		downloadQueue = new DownloadManager(notifier, NXPatcher.getConfig().getConcurrentNumber());

		// The channel is created once, named after the app and with lights off; later starts reuse
		// it.
		if (Build.VERSION.SDK_INT >= 26 && getNotificationManager(getApplicationContext()).getNotificationChannel(channelId) == null) {
			String applicationName = FileGroupUtils.getApplicationName(getApplicationContext());
			NotificationChannel channel = new NotificationChannel(channelId, applicationName, 2);
			channel.enableLights(false);
			getNotificationManager(getApplicationContext()).createNotificationChannel(channel);
		}

		// getNetworkState reads this field.
		connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
	}

	/**
	 * Cancels the progress notification unless the run completed, removes the timeout, drops the
	 * downloader handler and unregisters whatever is still registered.
	 */
	public void onDestroy()
	{
		if (!notifier.completed) {
			notifier.cancelNotification();
		}

		if (this.connectionTimeoutTask != null) {
			downloadHandler.removeCallbacks(connectionTimeoutTask);
		}
		downloadHandler = null;

		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		unregisterLifecycleCallbacks();
		super.onDestroy();
	}

	/**
	 * The action is read on the downloader thread. A null intent, which a restarted sticky service
	 * receives, or DOWNLOAD_START runs startDownload, DOWNLOAD_STOP cancels the queue, and any
	 * other action or a null action does nothing. The foreground notification and lifecycle
	 * callbacks are set up on every start.
	 */
	public int onStartCommand(final Intent startIntent, int flags, int startId)
	{
		super.onStartCommand(startIntent, flags, startId);

		getDownloadHandler().post(new Runnable() {
			@Override
			public void run() {
				if (startIntent != null) {
					String action = startIntent.getAction();
					if (action == null) {
						return;
					}
					switch (action) {
						case "com.callalin.pub.bar.action.DOWNLOAD_START":
							break;
						case "com.callalin.pub.bar.action.DOWNLOAD_STOP":
							stopDownloads();
							return;
						default:
							return;
					}
				}
				startDownload(getApplicationContext());
			}
		});

		if (startIntent != null && startIntent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name") != null)
		{
			handlerClassName = startIntent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name");
			PatchLogger.debug("Handler class name setting succeeded. - " + handlerClassName);
		}

		notifier.startForegroundNotification();
		registerLifecycleCallbacks();
		return START_STICKY;
	}

	/**
	 * Removing the app's task cancels the queue; this method does not stop the service itself.
	 */
	public void onTaskRemoved(Intent rootIntent) {
		stopDownloads();
	}

	/**
	 * Lets a bound client attach or detach the single PatchListener and cancel the queue;
	 * attaching a new listener replaces the old one.
	 */
	class ServiceBinder extends Binder
	{
		void setListener(NXPatcherDownloadService.PatchListener listener)
		{
			NXPatcherDownloadService.this.listener = listener;
		}

		void clearListener()
		{
			listener = null;
		}

		void stopDownloads()
		{
			NXPatcherDownloadService.this.stopDownloads();
		}
	}

	interface NetworkChangeListener
	{
		void onNetworkChanged();
	}

	/**
	 * Receives the queue's DownloadListener callbacks, keeps byte totals and retry counts, and
	 * owns the progress notification; the bookkeeping it posts runs on the handler given at
	 * construction.
	 */
	public class DownloadNotifier
			implements DownloadListener
	{
		private NotificationManager notificationManager;

		private Handler handler;

		/**
		 * Retry count per target path; a successful retry removes its key, so the keys left at the
		 * end are the files that were given up.
		 */
		private Map<String, Integer> retryCounts = null;

		private Notification.Builder builder = null;

		private PendingIntent contentIntent = null;

		Bitmap largeIcon = null;

		private long currentBytes;

		/**
		 * Increased by retryDownload and subtracted from every total computed in onProgress.
		 */
		private long skippedBytes;

		/**
		 * Time of the last notification posted by updateProgress; it starts at construction, so
		 * the first update waits 1.2 s.
		 */
		private long lastNotifyTime;

		/**
		 * Set once every file is done; it switches showNotification to the finished style and
		 * stops updateProgress.
		 */
		private boolean completed;

		/**
		 * Builds one shared Notification.Builder titled with the app name that opens the launcher
		 * activity when tapped, with the app icon as its large icon; an icon that is not a bitmap
		 * is drawn onto an ARGB bitmap at its intrinsic size.
		 */
		DownloadNotifier(Context context, Handler handler, NotificationManager notificationManager)
		{
			this.handler = handler;
			this.notificationManager = notificationManager;

			this.builder = new Notification.Builder(context);

			builder.setContentTitle(FileGroupUtils.getApplicationName(context));

			PendingIntent contentIntent = getContentIntent(context);

			if (contentIntent != null) {
				this.builder.setContentIntent(contentIntent);
			}

			if (largeIcon == null)
			{
				Resources res = getResources();
				Drawable icon = res.getDrawable(context.getApplicationInfo().icon);
				if ((icon instanceof BitmapDrawable)) {
					largeIcon = ((BitmapDrawable)icon).getBitmap();
				}
				else {
					Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					if (bitmap != null)
					{
						Canvas canvas = new Canvas(bitmap);
						icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						icon.draw(canvas);
						largeIcon = bitmap;
					}
				}
			}

			completed = false;
			lastNotifyTime = System.currentTimeMillis();
			skippedBytes = 0L;
		}

		/**
		 * Looks up the launcher activity by class name once and caches the PendingIntent; if the
		 * class cannot be loaded it returns null and the notification has no tap action.
		 */
		private PendingIntent getContentIntent(Context context)
		{
			if (contentIntent == null) {
				try
				{
					Intent contentIntent = new Intent(context, Class.forName(FileGroupUtils.getLauncherActivityName(context)));
					DownloadNotifier.this.contentIntent = PendingIntent.getActivity(context, 18322, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			return contentIntent;
		}

		/**
		 * Delta downloads are reported with .xd3 appended; the suffix is removed so both forms
		 * find the target file's entry. Example: '/tmp/g/a.pak.xd3' looks up '/tmp/g/a.pak'. An
		 * unknown path gives null.
		 */
		private NXPatcher.PatchFileInfo findPatchFile(String filePath)
		{
			NXPatcher.PatchFileInfo item;
			if (filePath.endsWith(".xd3")) {
				item = fileMap.get(filePath.substring(0, filePath.lastIndexOf(".xd3")));
			}
			else {
				item = NXPatcherDownloadService.this.fileMap.get(filePath);
			}
			return item;
		}

		/**
		 * Uses the shared builder, so the message replaces whatever that notification id showed,
		 * and the progress bar is cleared (0 of 0). Korean text is used when the default language
		 * is ko, English otherwise.
		 */
		private void showNetworkStoppedMessage(int notificationId)
		{
			boolean isKr = Locale.getDefault().getLanguage().equals("ko");
			String message = isKr ? "네트워크 문제로 다운로드가 중지되었습니다." : "Download has been stopped due to network issues.";
			showNotification(message, 0, 0, notificationId);
		}

		/**
		 * Called from onComplete when a file fails validation. It deletes the bad file and, while
		 * the count is below three, clears the delta status, resets the downloaded size and queues
		 * the whole file again; the count is raised either way. After three retries the count is
		 * 3, and the next invalid result is given up in onComplete.
		 */
		private void retryDownload(Context context, String keyPath)
		{
			if (context == null || fileMap == null || findPatchFile(keyPath) == null) {
				return;
			}

			NXPatcher.PatchFileInfo item = findPatchFile(keyPath);
			// The retry fetches the whole file, which completes under the target path.
			keyPath = keyPath.replaceAll("\\.xd3$", "");

			PatchFileManager.deleteInvalidFile(context, PatchFileManager.joinPath(item.getGroupName(), item.getFileName()));

			int retryCount = getRetryCount(keyPath);
			if (retryCount < 3)
			{
				// Bytes already reported for this file are discounted before it restarts from zero
				if (item.hasStatus())
				{
					// Example: a delta of 500 bytes with 200 downloaded adds 500 - 200 = 300 to
					// skippedBytes.
					skippedBytes += item.getStatus().getResourceSize() - item.getStatus().getDownloadedSize();
					item.setStatus(null);
				}
				else
				{
					skippedBytes += item.getResourceSize() - item.getDownloadedSize();
				}
				item.setDownloadedSize(0L);

				// Stored under the stripped path so the full file's completion finds the entry
				// directly.
				fileMap.put(keyPath, item);
				downloadQueue.download(getApplicationContext(), item);
				PatchLogger.debug("retryDownload : " + item.getFileName());
			}
			else
			{
				PatchLogger.error("Can't start download file : " + keyPath);
			}
			increaseRetryCount(keyPath, retryCount);
		}

		/**
		 * Creates the map on the first failure.
		 */
		private void increaseRetryCount(String keyPath, int retryCount) {
			if (retryCounts == null) {
				retryCounts = new HashMap<>();
			}
			retryCounts.put(keyPath, retryCount + 1);
		}

		/**
		 * Every message goes through the one builder; for a completed run it also sets
		 * auto-cancel, the done icon and the default notification sound. Below Jelly Bean it
		 * builds with getNotification, from Jelly Bean on with build().
		 */
		private void showNotification(String message, int progress, int maxProgress, int notificationId)
		{
			builder.setContentText(message);
			builder.setProgress(maxProgress, progress, false);
			builder.setLargeIcon(largeIcon);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(channelId);
			}

			if (completed)
			{
				builder.setAutoCancel(true);
				builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					notificationManager.notify(notificationId, builder.getNotification());
				}
				else {
					notificationManager.notify(notificationId, builder.build());
				}
			}
			else
			{
				builder.setSmallIcon(android.R.drawable.stat_sys_download);
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					notificationManager.notify(notificationId, builder.getNotification());
				}
				else {
					notificationManager.notify(notificationId, builder.build());
				}
			}
		}

		/**
		 * Returns 0 for a path that has never failed.
		 */
		private int getRetryCount(String keyPath)
		{
			return (retryCounts != null && retryCounts.get(keyPath) != null) ? retryCounts.get(keyPath).intValue() : 0;
		}

		/**
		 * Removes only id 18322, the id used by startForeground; completion and connection
		 * messages use 18321.
		 */
		private void cancelNotification()
		{
			notificationManager.cancel(18322);
		}

		/**
		 * Number of target paths that still hold a retry count.
		 */
		private int getFailedCount() {
			return (retryCounts != null) ? retryCounts.size() : 0;
		}

		/**
		 * Clears any 18321 message left by an earlier run, then makes the service a foreground
		 * service under 18322 using the shared builder.
		 */
		private void startForegroundNotification() {
			notificationManager.cancel(18321);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				this.builder.setChannelId(channelId);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				startForeground(18322, builder.build());
			}
			else {
				startForeground(18322, builder.getNotification());
			}
		}

		/**
		 * Converts the bytes done in this run into notification progress. A null progress message
		 * in the config removes the progress notification instead.
		 */
		private void updateProgress()
		{
			if (completed || listener == null) {
				return;
			}

			// Large totals are scaled down so the progress values fit in an int
			int progress;
			// Example: a total of 5,000,000,000, prevSize 0 and 2,500,000,000 done give progress
			// 250,000 of 500,000.
			if (totalSize > 2147483647L) 
				progress = (int)((currentBytes - prevSize) / 10000.0D);
			else 
				progress = (int)(currentBytes - prevSize);

			int maxProgress;
			if (totalSize > 2147483647L) 
				maxProgress = (int)((totalSize - prevSize) / 10000.0D);
			else 
				maxProgress = (int)(totalSize - prevSize);

			
			String message = NXPatcher.getConfig().getDownloadProgressMessage();
			if (message == null) {
				cancelNotification();
				return;
			}
			
			// {p} becomes the percentage, capped at 100 and formatted for the default locale with
			// up to two decimals; for example, 1 of 8 gives 12.5%.
			if (message.contains("{p}"))
			{
				double percentRate = (double) progress / maxProgress * 100.0D;
				if (percentRate > 100.0D) {
					percentRate = 100.0D;
				}
				NumberFormat numberFormat = NumberFormat.getNumberInstance();
				numberFormat.setMaximumFractionDigits(2);
				message = message.replace("{p}", numberFormat.format(percentRate) + "%");
			}

			Long currentTime = Long.valueOf(System.currentTimeMillis());
			// At most one notification is posted per 1.2 s; skipped updates are not replayed.
			if (currentTime.longValue() - lastNotifyTime > 1200L) {
				showNotification(message, progress, maxProgress, 18322);
				lastNotifyTime = currentTime.longValue();
			}
		}

		/**
		 * Full teardown: clears the downloading flag, removes the progress notification and the
		 * timeout, and drops both handlers so that onComplete ignores late results. It then
		 * unregisters the receiver and lifecycle callbacks, calls the listener's onStop and stops
		 * the service.
		 */
		void destroy()
		{
			PatchLogger.info("Downloader will destroy.");

			downloading = false;

			cancelNotification();

			if (connectionTimeoutTask != null) {
				handler.removeCallbacks(connectionTimeoutTask);
				connectionTimeoutTask = null;
			}

			diffHandler = null;
			handler = null;

			if (networkReceiver != null) {
				unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}

			if (listener != null) {
				listener.onStop();
				listener = null;
			}

			unregisterLifecycleCallbacks();
			stopSelf();
		}

		/**
		 * currentBytes is updated on every call, but the listener and notification see it only
		 * while the queue is active and more than 100 ms after the last forwarded call. Example:
		 * prevSize 1000, receiverSize 400 and skippedBytes 100 give 1300.
		 */
		@Override
		public void onProgress(long receiverSize)
		{
			currentBytes = (prevSize + receiverSize - skippedBytes);
			long currentProgressTime = System.currentTimeMillis();

			if (!downloadQueue.isActive() || currentProgressTime - lastProgressTime <= 100L) {
				return;
			}

			lastProgressTime = currentProgressTime;
			handler.post(new Runnable()
			{
				public void run()
				{
					if (listener != null) {
						listener.onProgress(currentBytes, prevCount + completedCount);
					}
					updateProgress();
				}
			});
		}

		@Override
		public void onError(String key, int errorCode, String errorMessage)
		{
			// The first error is reported once. The listener is then detached, the queue
			// cancelled and the service torn down.
			if (listener != null)
			{
				NXPatcher.Error error = NXPatcher.Error.build(getApplicationContext(), errorCode, errorMessage);
				listener.onError(error, null);
				listener = null;
			}

			stopDownloads();
			stopForeground(true);
		}

		/**
		 * Ignored once the queue is no longer active. Validation runs on the diff thread and the
		 * bookkeeping on the downloader thread. A valid file is copied into the patch directory
		 * and reported through onDownloaded; an invalid one is retried until its count reaches
		 * three and is then counted as done.
		 */
		@Override
		public void onComplete(final String keyPath, long fileSize)
		{
			final NXPatcher.PatchFileInfo item = findPatchFile(keyPath);

			if (!downloadQueue.isActive()) {
				return;
			}

			getDiffHandler().post(new Runnable()
			{
				public void run()
				{
					boolean isValid;
					if (item.hasStatus())
					{
						// Rebuild the target file from the installed file and the downloaded delta
						String sourcePath = PatchFileManager.getResourceFile(getApplicationContext(), item.getFileName()).getAbsolutePath();
							
						String patchKey = PatchFileManager.joinPath(item.getGroupName(), item.getStatus().getFileName());
						String patchFile = PatchFileManager.getTempFile(getApplicationContext(), patchKey).getAbsolutePath();

						String targetKey = PatchFileManager.joinPath(item.getGroupName(), item.getFileName());
						String targetPath = PatchFileManager.getTempFile(getApplicationContext(), targetKey).getAbsolutePath();

						// A zero result with a valid target clears the status, so the entry is
						// treated as a full file from then on; otherwise the target is deleted as
						// well. The delta file is deleted in both cases.
						int decodeResult = NXPatcherXDelta3Patch.xdelta3Decode(sourcePath, patchFile, targetPath);

						isValid = PatchFileManager.isTempFileValid(getApplicationContext(), item, true);

						PatchFileManager.deleteInvalidFile(getApplicationContext(), patchKey);
						if (decodeResult == 0 && isValid)
						{
							item.setStatus(null);
						}
						else
						{
							PatchFileManager.deleteInvalidFile(getApplicationContext(), targetKey);
						}
					}
					else
					{
						isValid = PatchFileManager.isPatchCached(getApplicationContext(), item, true);
					}

					final int retryCount = getRetryCount(keyPath);

					// A null handler means the run was already torn down, so the result is
					// dropped.
					if (handler != null)
					{
						final boolean finalValid = isValid;
						handler.post(new Runnable()
						{
							public void run()
							{
								if (finalValid)
								{
									PatchFileManager.copyToPatchDir(getApplicationContext(), item.getGroupName(), item.getFileName());
									if (listener != null) {
										listener.onDownloaded(item.getFileName(), PatchFileManager.resolvePath(getApplicationContext(), item.getFileName()));
									}
								}

								item.completeDownload(finalValid);
								// Given-up files also count toward completedCount, so the run can
								// still finish.
								if (finalValid || retryCount >= 3)
								{
									completedCount++;
									if ((finalValid) && (retryCount > 0)) {
										// A file that succeeds after retrying is removed from
										// retryCounts, so only given-up files count as failed.
										retryCounts.remove(keyPath);
									}
									else if (!finalValid) {
										// Given up: the invalid file goes, as on each retry.
										PatchFileManager.deleteInvalidFile(getApplicationContext(), PatchFileManager.joinPath(item.getGroupName(), item.getFileName()));
									}

									// On the last file it reports either error 80108 with the
									// entries of every given-up file, or the final progress and
									// onCompleted, then tears down as destroy does but without
									// onStop. The downloading groups are cleared only when a
									// listener is attached.
									if (completedCount == downloadFiles.size())
									{
										if (listener != null)
										{
											if (getFailedCount() > 0)
											{
												NXPatcher.Error downloadError = NXPatcher.Error.build(getApplicationContext(), 80108, "Downloads File");
												List<NXPatcher.PatchFileInfo> retryList = new ArrayList();
												for (String keyPath : retryCounts.keySet()) {
													retryList.add(findPatchFile(keyPath));
												}
												if (listener != null) {
													listener.onError(downloadError, retryList);
												}
											}
											else if (listener != null)
											{
												listener.onProgress(totalSize, totalCount);
												updateProgress();
												listener.onCompleted();
											}
											PatchFileManager.clearDownloadingGroups(getApplicationContext());
										}
										completed = true;
										downloading = false;
										stopForeground(true);
										String completionMsg = NXPatcher.getConfig().getDownloadCompletedMessage();
										// The completion message uses 18321, which stays after the
										// foreground notification is removed, and appears only
										// while no activity is visible.
										if ((completionMsg != null) && (!appVisible)) {
											showNotification(completionMsg, 0, 0, 18321);
										}
										if (connectionTimeoutTask != null)
										{
											handler.removeCallbacks(connectionTimeoutTask);
											connectionTimeoutTask = null;
										}
										diffHandler = null;
										handler = null;
										if (networkReceiver != null)
										{
											unregisterReceiver(networkReceiver);
											networkReceiver = null;
										}
										unregisterLifecycleCallbacks();
										stopSelf();
									}
									else
									{
										// Otherwise it fills free slots and, if the network is
										// usable again, queues the waiting files.
										if (downloadQueue.isActive()) {
											enqueueDownloads(getApplicationContext());
										}
										if (!pendingDownloads.isEmpty())
										{
											int currentNetworkState = getNetworkStatusForConfig();
											if (currentNetworkState != -1)
											{
												for (NXPatcher.PatchFileInfo item : pendingDownloads) {
													downloadQueue.download(getApplicationContext(), item);
												}
												pendingDownloads.clear();
											}
										}
									}
								}
								else
								{
									// Passes the key as reported; retryDownload removes the .xd3
									// suffix itself.
									retryDownload(getOuter().getApplicationContext(), keyPath);
								}
							}
						});
					}
				}
			});
		}

		/**
		 * Adds the failed file to pendingDownloads, then either queues every waiting file again if
		 * the network is usable, or shows the stopped message in the progress notification and
		 * arms the one-minute timeout. The timeout runnable is created once and reused, and
		 * resumePendingDownloads removes it when the network returns.
		 */
		@Override
		public void onFail(final String key, long receiverSize)
		{
			handler.post(new Runnable() {
				public void run() {
					pendingDownloads.add(findPatchFile(key));

					int currentNetworkState = getNetworkStatusForConfig();
					PatchLogger.info("Download Task Paused by network issue. Network State with Config = " + currentNetworkState);
					if (currentNetworkState != -1) {
						for (NXPatcher.PatchFileInfo item : pendingDownloads) {
							downloadQueue.download(getApplicationContext(), item);
						}
						pendingDownloads.clear();
					}
					else {
						PatchLogger.info("Download Stopped due to network Issue. Plz check network connection.");
						showNetworkStoppedMessage(18322);

						if (connectionTimeoutTask == null) {
							connectionTimeoutTask = new Runnable() {
								public void run() {
									// If the network came back within the minute, nothing happens;
									// otherwise the run ends with error 80002 and the same
									// teardown as completion, with the stopped message shown under
									// 18321 after the foreground notification is removed.
									int newNetworkState = getNetworkStatusForConfig();
									if (newNetworkState == -1) {
										stopForeground(true);
										showNetworkStoppedMessage(18321);
										NXPatcher.Error error = NXPatcher.Error.build(getApplicationContext(), 80002, "Connection Error");
										if (listener != null) {
											listener.onError(error, null);
										}
										downloading = false;

										if (connectionTimeoutTask != null) {
											handler.removeCallbacks(connectionTimeoutTask);
											connectionTimeoutTask = null;
										}
										diffHandler = null;
										handler = null;

										if (networkReceiver != null) {
											unregisterReceiver(networkReceiver);
											networkReceiver = null;
										}

										unregisterLifecycleCallbacks();
										stopSelf();
									}
								}
							};
						}
						if (handler != null) {
							handler.postDelayed(connectionTimeoutTask, 60000L);
						}
					}
				}
			});
		}

		/**
		 * Gives the posted runnables direct access to the service instance.
		 */
		final NXPatcherDownloadService getOuter()
		{
			return NXPatcherDownloadService.this;
		}
	}

	/**
	 * onProgress receives bytes and a file count that include earlier runs; the list passed to
	 * onError is null for connection and queue errors and holds the given-up files for error
	 * 80108.
	 */
	interface PatchListener
	{
		void onStop();

		void onProgress(long downloadedSize, int fileCount);

		void onCompleted();

		void onError(NXPatcher.Error error, List<NXPatcher.PatchFileInfo> failedFiles);

		void onDownloaded(String fileName, String filePath);

		void onVisibilityChanged(boolean visible);
	}
}
