/*
 * Copies one URL into a file in 8192-byte chunks and reports each chunk to the listener. Another
 * thread may call cancel, which stops the copy between chunks. A listener must be set before
 * download, because it is called for every chunk.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader
{
   private DownloadListener listener;
   /**
    * Volatile, because cancel is called from a thread other than the one copying; once set it is
    * never cleared, so every later download returns false at once.
    */
   private volatile boolean cancelled;

   public void setListener(DownloadListener listener)
   {
      this.listener = listener;
   }

   public void cancel()
   {
      cancelled = true;
   }

   /**
    * Downloads uri into destination, telling the listener of each chunk.
    * @return false when the download was cancelled, true when it is whole.
    */
   public boolean download(String uri, File destination) throws IOException
   {
      // A download cancelled before it starts opens no connection and creates no file.
      if (cancelled)
      {
         return false;
      }
      destination.getParentFile().mkdirs();
      InputStream in = new URL(uri).openStream();
      try
      {
         OutputStream out = new FileOutputStream(destination);
         try
         {
            byte[] buffer = new byte[8192];
            int count;
            // The flag is checked before each read, so a cancel takes effect after at most one
            // more chunk is written; the part already written stays on disk.
            while (!cancelled && (count = in.read(buffer)) != -1)
            {
               out.write(buffer, 0, count);
               listener.onDownloadProgress(count);
            }
         }
         finally
         {
            out.close();
         }
      }
      finally
      {
         in.close();
      }
      // A cancel that lands after the last read still makes the result false.
      return !cancelled;
   }
}
