package com.lormevio.bdlive;

public class BootloaderAppIDs
{
   /**
    * Menu unit level app id to discriminate between different menu implementations
    */
   public static final String MENU_APP_ID = "4001";

   /**
    * Menu unit level app id to discriminate between different bootloader implementations
    */
   public static final String BOOTLOADER_APP_ID = "4002";

   /**
    * The name of the service listed in the AMF for the menu bootloader remote object
    * interface.
    */
   public static final String MENU_BOOTLOADER_REMOTE_NAME = "menuBootloaderRemote";

   /**
    * The name of the service listed in the AMF for the bootstrap listener that will
    * listen for messages from the bootloader.
    */
   public static final String BOOTSTRAP_LISTENER_NAME = "bootstrapListener";
}
