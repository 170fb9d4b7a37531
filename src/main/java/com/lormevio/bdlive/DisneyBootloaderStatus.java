/*
 * Integer status codes sent to the menu's bootstrap listener. Values 0 to 10 track connecting,
 * checking, downloading, stopping and installing an update, while 400 and 401 report a general
 * exception or a failed VFS preparation.
 */
package com.lormevio.bdlive;

public class DisneyBootloaderStatus
{
   // Bootloader states
   public static final int NOT_CONNECTED = 0;
   public static final int CONNECTION_TIMEOUT = 1;
   public static final int NO_UPDATE_AVAILABLE = 2;
   public static final int NOT_ENOUGH_SPACE = 3;
   public static final int BUDA_REMOVED = 4;
   public static final int DOWNLOAD_STARTED = 5;
   public static final int DOWNLOAD_ACTIVE = 6;
   public static final int DOWNLOAD_COMPLETE = 7;
   public static final int DOWNLOAD_CANCELLED = 8;
   public static final int BOOTLOADER_STOPPED = 9;
   public static final int VFS_UPDATE_COMPLETE = 10;

   // Errors
   public static final int EXCEPTION = 400;
   public static final int PREPARING_FAILED_EXCEPTION = 401;
}
