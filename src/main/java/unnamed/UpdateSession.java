/*
 * Declares the steps of an update session: checking availability and space, downloading to a
 * listener, setting a language, installing, stopping and refreshing.
 */
package unnamed;

import org.bluray.vfs.PreparingFailedException;

public interface UpdateSession
{
   public boolean isAvailable() throws Exception;
   public boolean hasEnoughSpace();
   public long getDownloadSize();
   public void start(DownloadListener listener);
   public void setLanguage(String language);
   public void install() throws PreparingFailedException;
   public void stop();
   public void refresh();
}
