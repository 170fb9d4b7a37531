/*
 * DownloadListener that sums progress deltas into a private total, while completion, cancellation
 * and errors are only logged.
 */
package unnamed;

public class DownloadProgressListener implements DownloadListener
{
   private long bytesDownloaded;
   
   public void onDownloadProgress(long bytesDownloadedDelta)
   {
      bytesDownloaded += bytesDownloadedDelta;
   }
   
   public void onDownloadComplete()
   {
      Logger.log("download complete",400);
   }

   public void onError(Exception e)
   {
      Logger.logException(e, true);
   }
   
   public void onDownloadCancelled()
   {
      Logger.log("download cancelled",400);
   }
   
   

}
