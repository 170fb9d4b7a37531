/*
 * Holds one resource of an update answer: where to fetch it, its size, where it goes locally and
 * three flags. Setters store whatever they are given with no checks, and every flag starts false.
 */
package unnamed;

public class ResourceEntry
{
   private String uri;
   /**
    * Kept as the text it was given; nothing here parses or checks it.
    */
   private String fileSize;
   private String localStorage;
   private boolean zipped;
   private boolean bumf;
   private boolean busf;

   public String getUri()
   {
      return uri;
   }

   public void setUri(String uri)
   {
      this.uri = uri;
   }

   public String getFileSize()
   {
      return fileSize;
   }

   public void setFileSize(String fileSize)
   {
      this.fileSize = fileSize;
   }

   public String getLocalStorage()
   {
      return localStorage;
   }

   public void setLocalStorage(String localStorage)
   {
      this.localStorage = localStorage;
   }

   public boolean isZipped()
   {
      return zipped;
   }

   public void setZipped(boolean zipped)
   {
      this.zipped = zipped;
   }

   public boolean isBumf()
   {
      return bumf;
   }

   public void setBumf(boolean bumf)
   {
      this.bumf = bumf;
   }

   public boolean isBusf()
   {
      return busf;
   }

   public void setBusf(boolean busf)
   {
      this.busf = busf;
   }
}
