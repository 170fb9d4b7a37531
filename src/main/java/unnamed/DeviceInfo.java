/*
 * Hands out the player's and the disc's identifiers and locations, read from system properties and
 * the platform's DeviceAttribute and MediaAttribute. Each ID comes both as plain lowercase hex and
 * in the dashed 8-4-4-4-12 form that IdentifierUtils.formatId makes. Every call builds fresh
 * attribute objects, so nothing is cached between calls.
 */
package unnamed;

import java.io.File;

import com.aacsla.bluray.online.DeviceAttribute;
import com.aacsla.bluray.online.MediaAttribute;

public class DeviceInfo
{
   public static File getBaseDirectory()
   {
      return new File(System.getProperty("bluray.vfs.root"));
   }

   public static String getRootPath()
   {
      return System.getProperty("bluray.bindingunit.root");
   }

   static File getIdFile()
   {
      // The file is CERTIFICATE/id.bdmv under the virtual file system root;
      // IdentifierUtils.getOrganizationId reads its bytes.
      return new File(getBaseDirectory(), "CERTIFICATE" + File.separator + "id.bdmv");
   }

   public static boolean hasDeviceInfo()
   {
      return getIdFile().canRead();
   }

   public static boolean isPlayerInfoAvailable()
   {
      MediaAttribute media = new MediaAttribute();
      // Call this before the getters below: toHex fails with a NullPointerException when any of
      // these three values is null.
      return new DeviceAttribute().getDeviceBindingID() != null && media.getVolumeID() != null && media.getPMSN() != null;
   }

   public static String getPlayerId()
   {
      return IdentifierUtils.formatId(getUnformattedPlayerId());
   }

   public static String getVolumeId()
   {
      return IdentifierUtils.formatId(getUnformattedVolumeId());
   }

   public static String getPmsn()
   {
      return IdentifierUtils.formatId(IdentifierUtils.toHex(new MediaAttribute().getPMSN()));
   }

   public static String getUnformattedPlayerId()
   {
      return IdentifierUtils.toHex(new DeviceAttribute().getDeviceBindingID());
   }

   public static String getUnformattedVolumeId()
   {
      return IdentifierUtils.toHex(new MediaAttribute().getVolumeID());
   }
}
