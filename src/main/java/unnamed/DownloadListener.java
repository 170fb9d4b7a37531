/*
 * Callbacks for a download's progress, its end, its failure and its cancellation.
 */
package unnamed;

public interface DownloadListener
{
   /**
    * The count is only the bytes since the previous call, not a running total.
    */
   public void onDownloadProgress(long bytesDownloadedDelta);
   public void onDownloadComplete();
   public void onError(Exception e);
   public void onDownloadCancelled();
}
