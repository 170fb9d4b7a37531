/*
 * Runs one update session against the host named in the disc's permission request file. The
 * constructor finds the host, and isAvailable fetches update.xml and keeps the parsed answer in
 * handler. The size, start and install calls all read that handler, so isAvailable must have
 * succeeded first. While a download runs, a daemon timer refreshes the session every timeout
 * milliseconds, and stop ends the timer, the download and its thread.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;

import org.bluray.system.RegisterAccess;
import org.bluray.vfs.PreparingFailedException;

/**
 * An update session with the update server that the permission request file names.
 */
public class HttpUpdateClient implements UpdateSession
{
   private StatusObserver observer;
   /**
    * In milliseconds, used both as the connect and read timeout of each request and as the refresh
    * period.
    */
   private int timeout;
   private DownloadListener errorListener;
   private HttpHeaders headers;
   private String host;
   private String language;

   private FeedUpdateResponseHandler handler;
   private Timer refreshTimer;
   private Thread downloadThread;

   public HttpUpdateClient(StatusObserver observer, int timeout, String permissionFilePath, String jarId,
      DownloadListener errorListener, HttpHeaders headers) throws Exception
   {
      this.observer = observer;
      this.timeout = timeout;
      this.errorListener = errorListener;
      this.headers = headers;

      // For example, jarId "80000" gives BDMV/JAR/80000/ followed by the permission file path
      // under the virtual file system root.
      File permissionFile = new File(DeviceInfo.getBaseDirectory(), "BDMV" + File.separator + "JAR" + File.separator +
         jarId + File.separator + permissionFilePath);
      HostListHandler hostList = new HostListHandler();
      ManifestParser.parse(permissionFile, hostList);
      // Only the first listed host is used; a file that lists no host makes get throw
      // IndexOutOfBoundsException.
      host = (String) hostList.getHosts().get(0);
   }

   public void setLanguage(String language)
   {
      this.language = language;
   }

   private FeedUpdateResponseHandler requestUpdate() throws Exception
   {
      HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/update.xml").openConnection();
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      for (int i = 0; i < headers.size(); i++)
      {
         connection.setRequestProperty(headers.getName(i), headers.getValue(i));
      }
      // Set after the custom headers, so it replaces any Accept-Language header they carry.
      connection.setRequestProperty("Accept-Language", language);

      // The parsed answer is built around the value of player status register 4.
      FeedUpdateResponseHandler response = new FeedUpdateResponseHandler(RegisterAccess.getInstance().getPSR(4));
      InputStream in = connection.getInputStream();
      try
      {
         ManifestParser.parse(in, response);
      }
      finally
      {
         in.close();
      }
      return response;
   }

   public boolean isAvailable() throws Exception
   {
      try
      {
         handler = requestUpdate();
      }
      catch (SocketTimeoutException e)
      {
         observer.onConnectionTimeout();
         return false;
      }
      // Any other status, 404 for example, counts as no update.
      return handler.getStatusId() == 200;
   }

   public boolean hasEnoughSpace()
   {
      return new File(DeviceInfo.getRootPath()).getUsableSpace() >= getDownloadSize();
   }

   public long getDownloadSize()
   {
      return handler.getTotalSize();
   }

   public void start(final DownloadListener listener)
   {
      refreshTimer = new Timer(true);
      // The first refresh runs one timeout after the start; with a timeout of 200 ms, refreshes
      // follow at 200, 400, 600 ms and so on.
      refreshTimer.schedule(new SessionRefreshTask(this), timeout, timeout);
      downloadThread = new Thread()
      {
         public void run()
         {
            handler.startDownload(listener, true);
            // The timer is cancelled once the download returns, whether it completed or was
            // cancelled.
            refreshTimer.cancel();
         }
      };
      downloadThread.start();
   }

   public void refresh()
   {
      try
      {
         // The new answer is discarded, so handler stays the one that isAvailable stored.
         requestUpdate();
      }
      catch (SocketTimeoutException e)
      {
         observer.onConnectionTimeout();
      }
      catch (Exception e)
      {
         errorListener.onError(e);
      }
   }

   public void install() throws PreparingFailedException
   {
      handler.applyUpdate();
   }

   public void stop()
   {
      // Before start there is no timer or thread, so stop does nothing.
      if (downloadThread == null)
      {
         return;
      }
      refreshTimer.cancel();
      handler.cancelDownload();
      try
      {
         // Waits until the download thread has returned, so no callback runs after stop returns.
         downloadThread.join();
      }
      catch (InterruptedException e)
      {
         Logger.logException(e, false);
      }
   }
}
