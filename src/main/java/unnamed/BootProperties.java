/*
 * Lazily created single instance that reads boot.properties from the base directory's
 * BDMV/JAR/88888 folder and answers string and boolean lookups from it. Values are trimmed, and a
 * missing key or any error yields the caller's default.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class BootProperties
{
   private static BootProperties instance;
   private String filePath;
   private Properties properties;

   public static BootProperties getInstance()
   {
      if (instance == null)
      {
         instance = new BootProperties();
      }
      return instance;
   }

   private BootProperties()
   {
      // The default id 88888 matches the xlet's defaultId.
      this("88888");
   }

   private BootProperties(String bootloaderId)
   {
      filePath = buildFilePath(bootloaderId);
      loadProperties();
   }

   public boolean isTrackingEnabled()
   {
      return getBoolean("trackingEnabled", true);
   }

   public boolean getBoolean(String key, boolean defaultValue)
   {
      try
      {
         String value = getString(key);
         if (value == null)
         {
            return defaultValue;
         }
         // Any value other than true, ignoring case, gives false; for example, yes gives false.
         return "true".equalsIgnoreCase(value);
      }
      catch (Exception e)
      {
         return defaultValue;
      }
   }

   public String getString(String key)
   {
      return getStringOrDefault(key, null);
   }

   public String getStringOrDefault(String key, String defaultValue)
   {
      try
      {
         // Loads only on the first lookup; after that the cached set is reused.
         loadProperties();

         String value = properties.getProperty(key);

         if (value == null)
         {
            return defaultValue;
         }
         return value.trim();
      }
      catch (Exception e)
      {
         return defaultValue;
      }
   }

   private void loadProperties()
   {
      if (properties != null)
      {
         return;
      }
      // The empty set is assigned before reading, so a failed read is never retried and every
      // later lookup returns its default.
      properties = new Properties();
      readPropertiesFile();
   }

   private void readPropertiesFile()
   {
      try
      {
         FileInputStream fileInputStream = new FileInputStream(filePath);
         try
         {
            properties.load(fileInputStream);
         }
         finally
         {
            fileInputStream.close();
         }
      }
      catch (Exception e)
      {
         // Read errors are printed rather than thrown, so construction always completes.
         e.printStackTrace();
      }
   }

   private String buildFilePath(String bootloaderId)
   {
      StringBuffer buf = new StringBuffer();
      buf.append(DeviceInfo.getBaseDirectory().getAbsolutePath());
      buf.append(File.separator);
      buf.append("BDMV");
      buf.append(File.separator);
      buf.append("JAR");
      buf.append(File.separator);
      buf.append(bootloaderId);
      buf.append(File.separator);
      buf.append("boot.properties");
      return buf.toString();
   }
}
