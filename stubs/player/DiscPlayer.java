// Stand-in for the Blu-ray player and the disc's menu xlet (a device, not rebuilt): the start.
// It inserts a laid-out disc, starts the bootloader xlet, and as the menu (app 4001) binds a
// BootstrapListener that prints each state, then starts the bootloader, installs a downloaded
// update and stops it. Run: java player.DiscPlayer <disc root> <binding unit root>
package player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.io.ixc.IxcRegistry;

import com.lormevio.bdlive.BootloaderAppIDs;
import com.lormevio.bdlive.DisneyBootloaderStatus;
import com.lormevio.bdlive.DisneyBootstrapXlet;
import com.lormevio.bdlive.remotes.BootstrapListener;
import com.lormevio.bdlive.remotes.MenuBootloaderRemote;

public class DiscPlayer implements XletContext
{
   public static final String ORG_ID = "00000001";
   public static final String DISC_ID = "00112233445566778899aabbccddeeff";

   private String appId;

   public DiscPlayer(String appId)
   {
      this.appId = appId;
   }

   public Object getXletProperty(String key)
   {
      return key.equals("dvb.org.id") ? ORG_ID : key.equals("dvb.app.id") ? appId : null;
   }

   /**
    * Writes the disc's CERTIFICATE/id.bdmv, makes the disc's part of the binding unit area and
    * sets the properties a player sets.
    */
   public static void insertDisc(File disc, File bindingUnitRoot) throws IOException
   {
      byte[] id = new byte[60];
      System.arraycopy("BDID0200".getBytes("US-ASCII"), 0, id, 0, 8);
      String hex = ORG_ID + DISC_ID;
      for (int i = 0; i < 20; i++)
      {
         id[40 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      }
      new File(disc, "CERTIFICATE").mkdirs();
      FileOutputStream out = new FileOutputStream(new File(disc, "CERTIFICATE/id.bdmv"));
      out.write(id);
      out.close();
      new File(bindingUnitRoot, ORG_ID + "/" + DISC_ID).mkdirs();
      System.setProperty("bluray.vfs.root", disc.getAbsolutePath());
      System.setProperty("bluray.bindingunit.root", bindingUnitRoot.getAbsolutePath());
   }

   /**
    * The menu's listener: prints and keeps each state it receives.
    */
   public static class Menu implements BootstrapListener
   {
      public List states = new ArrayList();

      public synchronized void onBootloaderState(int state)
      {
         System.out.println("menu: " + nameOf(state));
         states.add(Integer.valueOf(state));
         notifyAll();
      }

      /**
       * Waits until a state other than DOWNLOAD_ACTIVE comes, and answers the last state.
       */
      public synchronized int await(long millis) throws InterruptedException
      {
         long end = System.currentTimeMillis() + millis;
         while ((states.isEmpty() || last() == DisneyBootloaderStatus.DOWNLOAD_ACTIVE) && System.currentTimeMillis() < end)
         {
            wait(Math.max(1, end - System.currentTimeMillis()));
         }
         return states.isEmpty() ? -1 : last();
      }

      private int last()
      {
         return ((Integer) states.get(states.size() - 1)).intValue();
      }
   }

   static String nameOf(int state)
   {
      Field[] fields = DisneyBootloaderStatus.class.getFields();
      for (int i = 0; i < fields.length; i++)
      {
         try
         {
            if (fields[i].getInt(null) == state)
            {
               return fields[i].getName();
            }
         }
         catch (IllegalAccessException e)
         {
         }
      }
      return String.valueOf(state);
   }

   public static void main(String[] args) throws Exception
   {
      insertDisc(new File(args[0]), new File(args[1]));
      Xlet xlet = new DisneyBootstrapXlet();
      xlet.initXlet(new DiscPlayer(BootloaderAppIDs.BOOTLOADER_APP_ID));
      xlet.startXlet();

      DiscPlayer menuContext = new DiscPlayer(BootloaderAppIDs.MENU_APP_ID);
      Menu menu = new Menu();
      IxcRegistry.bind(menuContext, BootloaderAppIDs.BOOTSTRAP_LISTENER_NAME, menu);
      MenuBootloaderRemote bootloader = (MenuBootloaderRemote) IxcRegistry.lookup(menuContext,
         "/" + ORG_ID + "/" + BootloaderAppIDs.BOOTLOADER_APP_ID + "/" + BootloaderAppIDs.MENU_BOOTLOADER_REMOTE_NAME);
      bootloader.createAndStartBootloader();
      if (menu.await(60000) == DisneyBootloaderStatus.DOWNLOAD_COMPLETE)
      {
         bootloader.installUpdate();
      }
      bootloader.stopBootloader();
      xlet.destroyXlet(true);
   }
}
