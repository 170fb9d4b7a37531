/*
 * Update handler variant that writes a feed.prp file holding the parsed bootloader version, then
 * downloads each parsed resource in order. Each resource is fetched through a zip fetcher or a
 * file downloader, and the bumf and busf destinations are recorded for a later applyUpdate.
 * Exactly one terminal callback ends each run: onError, onDownloadCancelled or onDownloadComplete.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FeedUpdateResponseHandler extends UpdateResponseHandler
{

   public FeedUpdateResponseHandler(int requestedTitleId)
   {
      super(requestedTitleId);
   }

   protected void downloadResources(DownloadListener listener, boolean forceDiscId)
   {
      Logger.log("UpdateResponseHandler downloadResources()", 400);
      // The feed file is written first; a failure there is handled inside writeFeedFile and does
      // not stop the downloads.
      writeFeedFile(listener, forceDiscId);

      downloader.setListener(listener);
      String dataDir = getDownloadDirectory(forceDiscId);
      ZipResourceFetcher zipFetcher = new ZipResourceFetcher(requestedTitleId, dataDir);
      zipFetcher.setListener(listener);
      try
      {
         int downloadFileCount = resources.size();

         for (int i = 0; i < downloadFileCount; i++)
         {
            ResourceEntry resource = (ResourceEntry) resources.get(i);
            Logger.log("Downloading " + resource.getUri(), 300);
            File destination = new File(dataDir, resource.getLocalStorage());
            // A local storage path resolving outside the data directory, such as ../x, aborts the
            // whole run with onError before anything is written for it.
            if (!isInsideDirectory(new File(dataDir), destination))
            {
               listener.onError(new Exception("Local storage path outside download directory: " + resource.getLocalStorage()));
               return;
            }
            Logger.log("destination " + destination.getAbsolutePath(), 300);
            // Bumf and busf destinations are recorded before the transfer, so they point at the
            // right files once the loop finishes.
            if (resource.isBumf())
            {
               bumfFile = destination;
            }
            if (resource.isBusf())
            {
               busfFile = destination;
            }
            if (resource.isZipped())
            {
               // A zipped entry that the fetcher cannot finish ends the run with onError; a plain
               // download returning false ends it with onDownloadCancelled instead.
               if (!zipFetcher.fetch(resource))
               {
                  //if the zipfetches timed out
                  listener.onError(new Exception("File Unzip Timeout Reached."));
                  return;
               }
            }
            else if (!downloader.download(resource.getUri(), destination))
            {
               //if the download did not finish
               listener.onDownloadCancelled();
               return;
            }

         }

         // Reached only after every entry succeeded; an empty resource list reports completion at
         // once.
         listener.onDownloadComplete();
      }
      catch (Exception e)
      {
         listener.onError(e);
      }
   }

   private static boolean isInsideDirectory(File baseDir, File file) throws IOException
   {
      String basePath = baseDir.getCanonicalPath();
      // The trailing separator stops a sibling such as /root/org2 from passing as inside
      // /root/org.
      if (!basePath.endsWith(File.separator))
      {
         basePath = basePath + File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
   }

   protected void writeFeedFile(DownloadListener listener, boolean forceDiscId)
   {
      // The feed file always goes in the organization directory, whatever forceDiscId says.
      String dataDir = getDownloadDirectory(false);
      File location = new File(dataDir, "feed.prp");

      try
      {
         FileOutputStream fos = new FileOutputStream(location);
         BufferedOutputStream bos = new BufferedOutputStream(fos);

         try
         {
            Properties feedProperties = new Properties();
            feedProperties.setProperty("bootloaderVersion", String.valueOf(bootloaderVersion));
            feedProperties.store(bos, "Properties for Media Feed API");
         }
         finally
         {
            fos.close();
            bos.close();
         }
      }
      catch (IOException e)
      {
         // On a write failure, the partial file is deleted and the error is printed, not passed
         // on.
         e.printStackTrace();
         location.delete();
      }
   }
}
