/*
 * Reads and formats the identifiers and turns hex and number strings into values, never throwing
 * on bad input.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.bluray.ti.DiscManager;

public class IdentifierUtils
{
   /**
    * The Organization ID of id.bdmv, as 8 hex digits; null when it can't be read.
    */
   public static String getOrganizationId()
   {
      try
      {
         RandomAccessFile idFile = new RandomAccessFile(DeviceInfo.getIdFile(), "r");
         try
         {
            byte[] organizationId = new byte[4];
            // Reads the 4 bytes at offset 40 of id.bdmv; a file shorter than 44 bytes makes
            // readFully throw, and the result is null.
            idFile.seek(40);
            idFile.readFully(organizationId);
            return toHex(organizationId);
         }
         finally
         {
            idFile.close();
         }
      }
      catch (IOException e)
      {
         Logger.logException(e, false);
         return null;
      }
   }

   public static String getUnformattedDiscId()
   {
      return DiscManager.getDiscManager().getCurrentDisc().getId();
   }

   public static String getDiscId()
   {
      return formatId(getUnformattedDiscId());
   }

   public static int parseIntOrDefault(String value, int defaultValue)
   {
      try
      {
         // Whitespace is trimmed, so " 12 " gives 12; null, "abc" or an out-of-range value falls
         // to the default.
         return Integer.parseInt(value.trim());
      }
      catch (Exception e)
      {
         return defaultValue;
      }
   }

   public static long parseLongOrDefault(String value, long defaultValue)
   {
      try
      {
         return Long.parseLong(value.trim());
      }
      catch (Exception e)
      {
         return defaultValue;
      }
   }

   static String toHex(byte[] bytes)
   {
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < bytes.length; i++)
      {
         // Setting bit 0x100 forces three hex digits, and dropping the first keeps a leading zero:
         // byte 0x0A gives "10a" and then "0a"; byte -1 gives "1ff" and then "ff".
         hex.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
      }
      return hex.toString();
   }

   /**
    * 32 hex digits in groups of 8-4-4-4-12.
    */
   static String formatId(String hex)
   {
      // Needs at least 20 hex digits; for example, 00112233445566778899aabbccddeeff gives
      // 00112233-4455-6677-8899-aabbccddeeff.
      return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" +
         hex.substring(16, 20) + "-" + hex.substring(20);
   }
}
