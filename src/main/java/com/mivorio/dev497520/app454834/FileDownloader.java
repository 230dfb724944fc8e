/*
 * Downloads one URI per queued intent into a file on the IntentService worker thread and reports
 * through broadcasts: DOWNLOADING before connecting, PROGRESS through broadcastProgress, then
 * ERROR, CANCELLED or DOWNLOADED. Cancel intents are handled on the main thread in onStartCommand,
 * which sets volatile flags that the worker and the current DownloadTask read while a download
 * runs. currentUri ties a cancel request to the download in progress. A wifi lock is held only for
 * the duration of each download.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
   /**
    * Volatile because it is written on the main thread in onStartCommand and onDestroy and read on
    * the worker thread in onHandleIntent; it is not cleared in this class.
    */
   private volatile boolean cancelled;
   /**
    * Set per request in onHandleIntent; a cancel intent is matched against it.
    */
   private volatile String currentUri;
   /**
    * Replaced by a new task for each download; its cancelled flag is set from the main thread.
    */
   volatile DownloadTask downloadTask;

   public FileDownloader()
   {
      super("FileDownloader");
   }

   /**
    * Returns the target file after a download or when an existing file is kept. Returns null when
    * uri or toPath is null, or after an IOException has been broadcast as ERROR; other exceptions
    * propagate.
    */
   private File downloadFile(String uri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite)
   {
      if (uri != null && toPath != null)
      {
         File path = new File(toPath);
         // For a directory target the name comes from the URI, so a URI whose last path segment is
         // song.mp3 saved into a folder Music gives Music/song.mp3.
         if (path.isDirectory())
         {
            String fileStr = URLUtil.guessFileName(uri, null, null);
            if (fileStr == null)
               throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            path = new File(path, fileStr);
         }

         if (!overwrite)
         {
            // Keeping an existing file returns before any broadcast or network access.
            if (path.exists())
               return path;
         }

         WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Example-FileDownloader");

         try
         {
            if (wifiLock != null)
            {
               // Not reference-counted, so the single release in finally frees the lock however
               // many times it was acquired.
               wifiLock.setReferenceCounted(false);

               try
               {
                  wifiLock.acquire();
               }
               catch (UnsupportedOperationException uoe)
               {
                  // A failed acquire is only logged and the download continues without the lock.
                  uoe.printStackTrace();
               }
            }

            // The DOWNLOADING broadcast carries the resolved absolute path, not the requested
            // toPath.
            String toPath2 = path.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", uri);
            intent.putExtra("com.mivorio.dev497520.app454834.extra.TO_PATH", toPath2);
            sendBroadcast(intent);

            downloadTask = new DownloadTask(this, uri);
            if (uri == null)
               throw new IllegalArgumentException("spec cannot be null");
            // The connection is opened with the Accept header and timeouts of 30000 and 60000 ms.
            HttpURLConnection conn = HttpDownloadHelper.openConnection(uri, acceptHeader, null, 30000, 60000);

            if (conn != null)
            {
               if (unacceptableMimeTypes != null)
               {
                  if (HttpDownloadHelper.isUnacceptableContentType(conn, unacceptableMimeTypes))
                     throw new FileNotFoundException("Unacceptable content-type.");
               }

               HttpDownloadHelper.downloadToFile(conn, path, downloadTask);
            }

            return path;
         }
         catch (IOException ioe)
         {
            ioe.printStackTrace();
            broadcastError(uri, ioe.getMessage());
         }
         finally
         {
            // Runs on every exit, including uncaught exceptions, so the lock is never left held.
            if (wifiLock != null && wifiLock.isHeld())
               wifiLock.release();
         }
      }

      return null;
   }

   private void broadcastCancelled(String uri)
   {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.CANCELLED");
      intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", uri);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(intent);
   }

   private void broadcastError(String uri, String errorMessage)
   {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", uri);
      intent.putExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE", errorMessage);
      sendBroadcast(intent);
   }

   /**
    * Package-visible and final; progress and total are byte counts sent under the request URI.
    */
   final void broadcastProgress(String uri, long progress, long total)
   {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.PROGRESS");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", uri);
      intent.putExtra("com.mivorio.dev497520.app454834.extra.PROGRESS_BYTES", progress);
      intent.putExtra("com.mivorio.dev497520.app454834.extra.TOTAL_BYTES", total);
      sendBroadcast(intent);
   }

   @Override
   public void onDestroy()
   {
      // Flags the running task as well, so a download in progress stops when the service is
      // destroyed.
      cancelled = true;
      if (downloadTask != null)
         downloadTask.cancelled = true;

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      // A cancel was handled in onStartCommand.
      if ("com.mivorio.dev497520.app454834.FileDownloader.action.CANCEL".equals(intent.getAction()))
         return;
      currentUri = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FROM_URI");
      String toPath = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.TO_PATH");
      String acceptHeader = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ACCEPT_HEADER");
      ArrayList<String> list = intent.getStringArrayListExtra("com.mivorio.dev497520.app454834.extra.UNACCEPTABLE_MIME_TYPES");
      // Overwrite defaults to true when the extra is absent.
      boolean overwrite = intent.getBooleanExtra("com.mivorio.dev497520.app454834.extra.OVERWRITE", true);

      if (currentUri == null || toPath == null)
      {
         // The ERROR broadcast may carry a null URI here.
         broadcastError(currentUri, getString(R.string.error_invalid_parameters));
         return;
      }

      File file = downloadFile(currentUri, toPath, acceptHeader, list, overwrite);

      // Checked before the file, so a cancelled download reports CANCELLED even when downloadFile
      // returned a file.
      if (cancelled)
      {
         broadcastCancelled(currentUri);
      }
      else if (file != null)
      {
         // The AUTOPLAY extra is echoed from the request into the DOWNLOADED broadcast.
         boolean autoplay = intent.getBooleanExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
         String uri = currentUri;
         String toPathFinal = file.getAbsolutePath();

         Intent doneIntent = new Intent();
         doneIntent.setAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.DOWNLOADED");
         doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
         doneIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", uri);
         doneIntent.putExtra("com.mivorio.dev497520.app454834.extra.TO_PATH", toPathFinal);
         doneIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", autoplay);
         sendBroadcast(doneIntent);
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      String action;

      // This runs on the main thread before queuing, so a cancel takes effect while the worker is
      // still busy with an earlier intent.
      if (intent != null && (action = intent.getAction()) != null)
      {
         if (action.equals("com.mivorio.dev497520.app454834.FileDownloader.action.CANCEL"))
         {
            String uri = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FROM_URI");
            // A cancel without a URI cancels whatever is downloading
            if (uri == null || (uri.length() > 0) && uri.equals(currentUri))
            {
               cancelled = true;
               if (downloadTask != null)
                  downloadTask.cancelled = true;
               broadcastCancelled(currentUri);
               // Stops the service after flagging the cancel.
               stopSelf();
            }
         }
      }
      // Every intent, cancel intents included, is passed on for queuing to onHandleIntent,
      // which skips the cancels.
      return super.onStartCommand(intent, flags, startId);
   }
}
