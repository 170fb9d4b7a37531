/*
 * Streams a zip from a URL and unpacks each entry under dataDir/localStorage, reporting the
 * compressed bytes read as progress. Entries whose paths lead outside that folder stop the unpack
 * with an IOException. A read or connect timeout returns false; other I/O errors propagate, and
 * files already unpacked stay.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a zipped resource and unpacks it into its local storage folder.
 */
public class ZipResourceFetcher
{
   /**
    * In milliseconds, applied separately to connecting and to each read.
    */
   private static final int TIMEOUT = 15000;

   /**
    * Appears only in the log line.
    */
   private int requestedTitleId;
   private String dataDir;
   private DownloadListener listener;

   public ZipResourceFetcher(int requestedTitleId, String dataDir)
   {
      this.requestedTitleId = requestedTitleId;
      this.dataDir = dataDir;
   }

   public void setListener(DownloadListener listener)
   {
      this.listener = listener;
   }

   /**
    * @return false when the transfer timed out, true when the zip is unpacked.
    */
   public boolean fetch(ResourceEntry resource) throws IOException
   {
      Logger.log("Unpacking " + resource.getUri() + " for title " + requestedTitleId, 400);
      File folder = new File(dataDir, resource.getLocalStorage());
      // The trailing separator makes the prefix check below reject a sibling such as assets2 when
      // the folder is assets.
      String folderPath = folder.getCanonicalPath() + File.separator;
      URLConnection connection = new URL(resource.getUri()).openConnection();
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      InputStream in = null;
      try
      {
         in = new FilterInputStream(connection.getInputStream())
         {
            // Only this array read is counted; FilterInputStream's read(byte[]) goes through it,
            // so the drain loop below is counted too.
            public int read(byte[] buffer, int offset, int length) throws IOException
            {
               int count = super.read(buffer, offset, length);
               if (count > 0)
               {
                  listener.onDownloadProgress(count);
               }
               return count;
            }
         };
         ZipInputStream zip = new ZipInputStream(in);
         byte[] buffer = new byte[8192];
         for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
         {
            // With localStorage "assets", an entry "../../escaped.txt" resolves two levels above
            // assets, outside the folder, and is refused before anything is written.
            File target = new File(folder, entry.getName());
            if (!target.getCanonicalPath().startsWith(folderPath))
            {
               throw new IOException("Zip entry outside " + resource.getLocalStorage() + ": " + entry.getName());
            }
            if (entry.isDirectory())
            {
               target.mkdirs();
               continue;
            }
            // Some zips have no entries for parent directories, so they are created here.
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try
            {
               int count;
               while ((count = zip.read(buffer)) != -1)
               {
                  out.write(buffer, 0, count);
               }
            }
            finally
            {
               out.close();
            }
         }
         // the zip's directory at its end counts as downloaded too
         while (in.read(buffer) != -1)
         {
         }
      }
      catch (SocketTimeoutException e)
      {
         // Files unpacked before the timeout are left in place.
         return false;
      }
      finally
      {
         if (in != null)
         {
            in.close();
         }
      }
      return true;
   }
}
