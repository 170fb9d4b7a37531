/*
 * Builds the HTTP request headers for an update check. Given an empty header set and available
 * device info, it adds disc, organization and protocol headers plus player identifiers: real
 * values when player info is available, zero UUIDs and a null PMSN otherwise. Otherwise it copies
 * the given headers in order. It then reads version data from a jar under the VFS root's BDMV/JAR
 * and appends Bootloader-Version, BDLiveFramework-Version and Core-Version headers, which stay
 * "unknown" when the jar or its entries cannot be read.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class VersionedRequestHeaders extends HttpHeaders
{
   private String bootloaderVersion;
   private String frameworkVersion;
   private String coreVersion;

   public VersionedRequestHeaders(HttpHeaders headers, String jarName, String versionFileName)
   {
      // An empty header set without device info copies nothing, so only the three version headers
      // are added.
      if (headers.size() == 0 && DeviceInfo.hasDeviceInfo())
      {
         add("Disc-Id", IdentifierUtils.getDiscId());
         add("Organization-Id", IdentifierUtils.getOrganizationId());
         add("Protocol-Id", "4");

         //If this disc supports our player information mechanism, then add its pieces
         if (DeviceInfo.isPlayerInfoAvailable())
         {
            add("Player-Id", DeviceInfo.getPlayerId());
            add("Volume-Id", DeviceInfo.getVolumeId());
            add("PMSN", DeviceInfo.getPmsn());

            add("Unformatted-Disc-Id", IdentifierUtils.getUnformattedDiscId());
            add("Unformatted-Player-Id", DeviceInfo.getUnformattedPlayerId());
            add("Unformatted-Volume-Id", DeviceInfo.getUnformattedVolumeId());

         }
         else //Otherwise set some defaults
         {
            add("Player-Id", "00000000-0000-0000-0000-000000000000");
            add("Volume-Id", "00000000-0000-0000-0000-000000000000");
            add("PMSN", "null");

            add("Unformatted-Disc-Id", "00000000-0000-0000-0000-000000000000");
            add("Unformatted-Player-Id", "00000000-0000-0000-0000-000000000000");
            add("Unformatted-Volume-Id", "00000000-0000-0000-0000-000000000000");

         }
      }
      else
      {
         for (int i = 0; i < headers.size(); i++)
         {
            add(headers.getName(i), headers.getValue(i));
         }
      }
      // Versions are read after the identity headers, so the version headers always come last.
      readVersions(jarName, versionFileName);

      add("Bootloader-Version", bootloaderVersion);
      add("BDLiveFramework-Version", frameworkVersion);
      add("Core-Version", coreVersion);
   }

   private void readVersions(String fileName, String versionFileName)
   {
      // Try to read the JAR file to get the versions
      bootloaderVersion = "unknown";
      frameworkVersion = "unknown";
      coreVersion = "unknown";

      try
      {
         // A bare name such as 80000 becomes 80000.jar.
         if (!fileName.endsWith(".jar"))
         {
            fileName = fileName + ".jar";
         }

         // Both readers open the same jar; an IOException from the first skips the framework and
         // core lookup.
         readBootloaderVersion(fileName, versionFileName);
         readFrameworkVersion(fileName);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   private void readFrameworkVersion(String fileName) throws IOException
   {
      StringBuffer buf = new StringBuffer();
      buf.append(System.getProperty("bluray.vfs.root"));
      buf.append(File.separator);
      buf.append("BDMV");
      buf.append(File.separator);
      buf.append("JAR");
      String dirName = buf.toString();
      File jarFile = new File(dirName, fileName);

      // A missing jar is only logged, leaving the framework and core versions as "unknown".
      if (!jarFile.exists())
      {
         Logger.log("Failed to read framework version from jar file.  Could not find file " + fileName, 200);
         return;
      }
      JarFile jar = new JarFile(jarFile);
      try
      {
         // The framework and core versions come from fixed entry names, each read only if present.
         JarEntry jarEntry = jar.getJarEntry("bdlive.version");

         if (jarEntry != null)
         {
            frameworkVersion = readVersionFromJar(jar, jarEntry);
         }

         jarEntry = jar.getJarEntry("core.version");

         if (jarEntry != null)
         {
            coreVersion = readVersionFromJar(jar, jarEntry);
         }
      }
      finally
      {
         // The jar is closed even when reading an entry fails.
         jar.close();
      }
   }

   private void readBootloaderVersion(String fileName, String versionFileName) throws IOException
   {
      StringBuffer buf = new StringBuffer();
      buf.append(System.getProperty("bluray.vfs.root"));
      buf.append(File.separator);
      buf.append("BDMV");
      buf.append(File.separator);
      buf.append("JAR");
      String dirName = buf.toString();
      File jarFile = new File(dirName, fileName);

      if (!jarFile.exists())
      {
         Logger.log("Failed to read bootloader version from jar file.  Could not find file " + fileName, 200);
         return;
      }
      JarFile jar = new JarFile(jarFile);
      try
      {
         // The entry name comes from the caller, unlike the fixed framework and core entry names.
         JarEntry jarEntry = jar.getJarEntry(versionFileName);

         if (jarEntry != null)
         {
            bootloaderVersion = readVersionFromJar(jar, jarEntry);
         }
      }
      finally
      {
         jar.close();
      }
   }

   private String readVersionFromJar(JarFile jarFile, JarEntry jarEntry) throws IOException
   {
      // Reads the entry as a properties file and joins release.number and version.number with a
      // dot; for example, 2 and 15 give 2.15, and a missing key appears as null in its part.
      Properties props = new Properties();
      props.load(jarFile.getInputStream(jarEntry));
      String releaseNumber = (String) props.get("release.number");
      String versionNumber = (String) props.get("version.number");
      return releaseNumber + "." + versionNumber;
   }
}
