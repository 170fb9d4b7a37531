/*
 * Parses an update response and carries out its download and install. Each resourceFile, bumfFile
 * or busfFile element starts a new ResourceEntry, which the following uri, size and local storage
 * attributes fill. Update and statusCode attributes set the version, target title and status.
 * startDownload then walks the entries in order into the organization directory, or its disc
 * subdirectory, recording the bumf and busf destinations. applyUpdate logs files missing from the
 * manifest and asks VFSManager to apply the update with those two paths, so it relies on a
 * download run having set both.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bluray.ti.DiscManager;
import org.bluray.vfs.PreparingFailedException;
import org.bluray.vfs.VFSManager;

public class UpdateResponseHandler extends StatusResponseParser
{
   protected final String uriTag = "uri";
   protected final String fileSizeTag = "fileSizeInBytes";
   protected final String localStorageTag = "localStorage";

   /**
    * Entries in document order; attribute handlers always write to currentResource, the most
    * recently added entry.
    */
   protected ArrayList resources = new ArrayList();
   protected ResourceEntry currentResource;

   protected String organizationId;
   protected String discId;

   protected File bumfFile;
   protected File busfFile;

   protected int targetTitle = 1;
   /**
    * Volatile so that a cancelDownload call from another thread reads the current downloader
    * reference.
    */
   protected volatile FileDownloader downloader = new FileDownloader();
   protected int bootloaderVersion;

   protected int requestedTitleId;

   public UpdateResponseHandler(int requestedTitleId)
   {
      this.requestedTitleId = requestedTitleId;
      organizationId = IdentifierUtils.getOrganizationId();
      // Organization and disc ids are fixed at construction and decide the download directory.
      discId = DiscManager.getDiscManager().getCurrentDisc().getId();
   }

   public void setValue(String value)
   {
   }

   public void startElement(String name)
   {
      elementName = name;

      // Each of the three file element kinds creates its own entry, so the bumf and busf files are
      // downloaded like any other resource.
      if (elementName.equals("resourceFile") || elementName.equals("bumfFile") || elementName.equals("busfFile"))
      {
         currentResource = new ResourceEntry();
         resources.add(currentResource);
      }
   }

   public void setText(String text)
   {
      if (elementName.equals("statusCode"))
      {
         statusCode = text;
      }
   }

   public void setAttribute(String name, String value)
   {
      if (elementName.equals("update"))
      {
         handleUpdateAttribute(name, value);
      }
      else if (elementName.equals("statusCode"))
      {
         handleStatusAttribute(name, value);
      }

      // A second, separate chain: update and status attributes go to the first chain, file
      // attributes to this one.
      if (elementName.equals("resourceFile"))
      {
         handleResourceAttribute(name, value);
      }
      else if (elementName.equals("bumfFile"))
      {
         handleBumfAttribute(name, value);
      }
      else if (elementName.equals("busfFile"))
      {
         handleBusfAttribute(name, value);
      }
   }

   protected void handleStatusAttribute(String name, String value)
   {
      if (name.equals("id"))
      {
         // Here an unparseable id defaults to 0, not the base class's 100.
         statusId = IdentifierUtils.parseIntOrDefault(value, 0);
      }

      if (name.equals("type"))
      {
         statusType = value;
      }
   }

   protected void handleUpdateAttribute(String name, String value)
   {
      if (name.equals("version"))
      {
         bootloaderVersion = IdentifierUtils.parseIntOrDefault(value, 0);
      }
      else if (name.equals("targetTitle"))
      {
         targetTitle = IdentifierUtils.parseIntOrDefault(value, 1);
      }
   }

   protected void handleResourceAttribute(String name, String value)
   {
      handleFileAttribute(name, value);
   }

   protected void handleFileAttribute(String name, String value)
   {
      if (name.equals(uriTag))
      {
         currentResource.setUri(value);
         // Zip detection uses only the suffix, so a uri ending in pack.zip is marked zipped and
         // later goes through the zip fetcher.
         if(value.endsWith("zip"))
         {
            Logger.log("Found zip file: "+value,400);
            currentResource.setZipped(true);
         }
      }
      else if (name.equals(fileSizeTag))
      {
         // The size stays a string until getTotalSize parses it.
         currentResource.setFileSize(value);
      }
      else if (name.equals(localStorageTag))
      {
         currentResource.setLocalStorage(value);
      }
   }

   protected void handleBumfAttribute(String name, String value)
   {
      // The flag marks the entry so the download loop records its destination as bumfFile.
      if (!currentResource.isBumf())
      {
         currentResource.setBumf(true);
      }
      handleFileAttribute(name, value);
   }

   protected void handleBusfAttribute(String name, String value)
   {
      if (!currentResource.isBusf())
      {
         currentResource.setBusf(true);
      }
      handleFileAttribute(name, value);
   }

   public int getStatusId()
   {
      return statusId;
   }

   public String getStatusCode()
   {
      return statusCode;
   }

   public long getTotalSize()
   {
      // Sums each entry's size with 0 as the parse default; for example, sizes 100 and 50 total
      // 150.
      long total = 0;

      for (int i = 0; i < resources.size(); i++)
      {
         total += IdentifierUtils.parseLongOrDefault(((ResourceEntry) resources.get(i)).getFileSize(), 0);
      }

      return total;
   }

   public void startDownload(DownloadListener listener, boolean forceDiscId)
   {
      // Runs on the calling thread; the listener receives exactly one terminal callback per run.
      downloadResources(listener, forceDiscId);
   }

   protected void downloadResources(DownloadListener listener, boolean forceDiscId)
   {
      Logger.log("UpdateResponseHandler downloadResources()",400);
      downloader.setListener(listener);
      String dataDir = getDownloadDirectory(forceDiscId);
      ZipResourceFetcher zipFetcher=new ZipResourceFetcher(requestedTitleId,dataDir);
      zipFetcher.setListener(listener);
      try
      {
         int downloadFileCount = resources.size();
         
         for (int i = 0; i < downloadFileCount; i++)
         {
            ResourceEntry resource = (ResourceEntry) resources.get(i);
            Logger.log("Downloading "+resource.getUri(),300);
            File destination = new File(dataDir, resource.getLocalStorage());
            // A local storage path resolving outside dataDir aborts the run with onError.
            if (!isInsideDirectory(new File(dataDir), destination))
            {
               listener.onError(new Exception("Local storage path outside download directory: " + resource.getLocalStorage()));
               return;
            }
            Logger.log("destination "+destination.getAbsolutePath(),300);
            if (resource.isBumf())
            {
               bumfFile = destination;
            }
            if (resource.isBusf())
            {
               busfFile = destination;
            }
            // A zipped entry that the fetcher cannot finish gives onError; a plain download
            // returning false gives onDownloadCancelled; either stops the loop.
            if(resource.isZipped())
            {
               if(!zipFetcher.fetch(resource))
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

         // Only reached when every entry succeeded; with no entries, completion is reported
         // immediately.
         listener.onDownloadComplete();
      }
      catch (Exception e)
      {
         // Any exception, including from the path check, ends the run through onError.
         listener.onError(e);
      }
   }

   public void cancelDownload()
   {
      downloader.cancel();
   }

   private static boolean isInsideDirectory(File baseDir, File file) throws IOException
   {
      // Appending the separator keeps a sibling such as /r/org2 from matching a base of /r/org;
      // both paths are canonical, so .. segments are resolved first.
      String basePath = baseDir.getCanonicalPath();
      if (!basePath.endsWith(File.separator))
      {
         basePath = basePath + File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
   }

   /**
    * With root /r, organization o and disc d, the result is /r/o/d when forceDiscId is set, and
    * /r/o otherwise.
    */
   protected String getDownloadDirectory(boolean forceDiscId)
   {
      StringBuffer buf = new StringBuffer();
      buf.append(DeviceInfo.getRootPath());
      buf.append(File.separator);
      buf.append(organizationId);

      if (forceDiscId)
      {
         buf.append(File.separator);
         buf.append(discId);
      }

      return buf.toString();
   }

   public void applyUpdate() throws PreparingFailedException
   {
      try
      {
         // Verification only logs missing files; its errors are printed and the update is still
         // requested.
         verifyFiles();

      }
      catch (Exception e)
      {
         e.printStackTrace();

      }

      Logger.log("Request Updating",300);
      Logger.log("bumf path "+bumfFile.getAbsolutePath(),400);
      Logger.log("busf path "+busfFile.getAbsolutePath(),400);
      // Uses the bumf and busf destinations recorded by the last download run.
      VFSManager.getInstance().requestUpdating(bumfFile.getAbsolutePath(), busfFile.getAbsolutePath(), true);
   }

   protected void verifyFiles() throws Exception
   {
      FileCollector fileCollector = new FileCollector();
      ManifestParser.parse(bumfFile, fileCollector);

      ArrayList files = fileCollector.getFiles();

      for (int j = 0; j < files.size(); j++)
      {
         File file = (File) files.get(j);

         if (!file.exists())
         {
            // Strips the root prefix by length, so with root /r the file /r/o/a.bin logs as
            // /o/a.bin.
            String relativePath = file.getAbsolutePath().substring(new File(DeviceInfo.getRootPath()).getAbsolutePath().length());
            Logger.log(relativePath + " does not exist!",200);
         }
      }
   }
}
