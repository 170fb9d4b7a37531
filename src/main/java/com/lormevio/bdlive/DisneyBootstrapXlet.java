/*
 * Bootloader xlet that, once started, binds a remote handler in the IXC registry so the menu can
 * drive it. When the menu asks it to start, the handler looks up the menu's listener and calls
 * checkForUpdate. That builds an HTTP update session with versioned identity headers and the
 * player's menu language, and starts the download only if the update is available and fits in
 * storage, with this xlet as the download listener. Every outcome and progress step goes to the
 * listener as a status code. The handler writes the listener and started fields, and destroyXlet
 * stops any session and unbinds the handler.
 */
package com.lormevio.bdlive;

import com.lormevio.bdlive.remotes.BootstrapListener;
import com.lormevio.bdlive.remotes.MenuBootloaderRemote;

import java.io.File;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.bluray.system.RegisterAccess;
import org.dvb.io.ixc.IxcRegistry;

import unnamed.BootloaderStartAction;
import unnamed.DownloadListener;
import unnamed.HttpHeaders;
import unnamed.HttpUpdateClient;
import unnamed.IdentifierUtils;
import unnamed.Logger;
import unnamed.StatusObserver;
import unnamed.UpdateSession;
import unnamed.VersionedRequestHeaders;

public class DisneyBootstrapXlet implements Xlet, StatusObserver, DownloadListener
{
   /**
    * Remote handler bound under the menu bootloader name in startXlet; it sets listener and
    * started and calls checkForUpdate, installUpdate and stopBootloader on this instance.
    */
   private MenuBootloaderRemote menuRemote = new MenuRemoteHandler(this);

   /**
    * Null until checkForUpdate runs, so destroyXlet checks it before stopping.
    */
   protected UpdateSession updateSession;
   protected BootstrapListener listener;
   protected boolean started;
   private XletContext xletContext;

   public long downloadedBytes;
   /**
    * Starts at 1 so a progress callback arriving before checkForUpdate sets the real size does not
    * divide by zero.
    */
   public long totalBytes = 1;

   /**
    * Optional overrides: when either is non-null, createUpdateSession adds Disc-Id and
    * Organization-Id headers, and the getters return these instead of the IdentifierUtils values.
    */
   protected String organizationId;
   protected String discId;

   /**
    * Last whole percentage seen by onDownloadProgress, so each new value is handled once.
    */
   protected int lastPercent = 0;

   public static String defaultId = "88888";

   public final static String permissionFilePath =
      "com" + File.separator + "lormevio" + File.separator + "bdlive" + File.separator +
         "bluray.DisneyBootstrapXlet.perm";

   public DisneyBootstrapXlet()
   {
   }

   public void initXlet(XletContext context) throws XletStateChangeException
   {
      // The context is kept for the registry bind, unbind and lookup calls, which all need it.
      xletContext = context;
   }

   public void pauseXlet()
   {
   }

   public void startXlet() throws XletStateChangeException
   {
      // Register this bootloader instance by binding it in the registry so the menu can find it.
      try
      {
         // If the name is already bound, the exception is printed and the logger setup in this
         // block is skipped.
         IxcRegistry.bind(xletContext, BootloaderAppIDs.MENU_BOOTLOADER_REMOTE_NAME, menuRemote);
         Logger.execute(new BootloaderStartAction());
         Logger.setLogLevel(400);
      }
      catch (AlreadyBoundException e)
      {
         e.printStackTrace();
      }
   }

   public void destroyXlet(boolean unconditional) throws XletStateChangeException
   {
      if (updateSession != null)
      {
         updateSession.stop();
      }
      try
      {
         IxcRegistry.unbind(xletContext, BootloaderAppIDs.MENU_BOOTLOADER_REMOTE_NAME);
      }
      catch (NotBoundException e)
      {
         e.printStackTrace();
      }
   }

   protected void checkForUpdate()
   {
      try
      {
         // A new session replaces any earlier one; any exception from creating or querying it is
         // logged and reported as EXCEPTION.
         updateSession = createUpdateSession();

         if (updateSession.isAvailable())
         {
            if (updateSession.hasEnoughSpace())
            {
               // Counters are reset so a second check starts from 0 percent; the session then
               // reports through this object's DownloadListener methods.
               totalBytes = updateSession.getDownloadSize();
               downloadedBytes = 0;
               lastPercent = 0;

               updateSession.start(this);
            }
            else
            {
               Logger.log("Not enough space in persistent storage for update.", 200);
               notifyBootloaderState(DisneyBootloaderStatus.NOT_ENOUGH_SPACE);
            }
         }
         else
         {
            notifyBootloaderState(DisneyBootloaderStatus.NO_UPDATE_AVAILABLE);
         }
      }
      catch (Exception e)
      {
         Logger.logException(e);
         notifyBootloaderState(DisneyBootloaderStatus.EXCEPTION);
      }
   }

   protected UpdateSession createUpdateSession() throws Exception
   {
      // The jar name 80000 becomes 80000.jar under BDMV/JAR when the bootloader, framework and
      // core versions are read; the third argument names the jar entry holding the bootloader
      // version.
      VersionedRequestHeaders versionedRequestHeaders =
         new VersionedRequestHeaders(new HttpHeaders(), "80000", "disneyBootloader.version");

      // With neither override set, the identity headers come only from VersionedRequestHeaders,
      // which adds them itself because it receives an empty header set.
      if (organizationId != null || discId != null)
      {
         addRequestHeaders(versionedRequestHeaders);
      }

      UpdateSession updateSession = new HttpUpdateClient(this, 15000, getPermissionFilePath(), "80000", this, versionedRequestHeaders);

      updateSession.setLanguage(getLanguage());
      return updateSession;
   }

   protected BootstrapListener lookupBootstrapListener()
   {
      BootstrapListener bootstrapListener = null;
      long timeout = 3000;
      // With an organization id of 12345, the path is /12345/4001/bootstrapListener.
      final String bootstrapListenerPath = "/" + getOrganizationId() + "/" + BootloaderAppIDs.MENU_APP_ID + "/" + BootloaderAppIDs.BOOTSTRAP_LISTENER_NAME;
      long endTime = System.currentTimeMillis() + timeout;
      // Polls until a listener is found or 3000 ms have passed, sleeping 300 ms after each
      // attempt, which gives about ten attempts. Null is returned on timeout, and the menu handler
      // then reports NOT_CONNECTED.
      do
      {
         if (System.currentTimeMillis() < endTime)
         {
            try
            {
               bootstrapListener = (BootstrapListener) IxcRegistry.lookup(xletContext, bootstrapListenerPath);
            }
            catch (NotBoundException e)
            {
               e.printStackTrace();
            }
            catch (RemoteException e)
            {
               e.printStackTrace();
            }

            // Pause 300 milliseconds between lookup attempts.
            try
            {
               // The sleep also runs after a successful lookup, so even a first-try success takes
               // about 300 ms.
               Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
               e.printStackTrace();
            }
         }
         else
         {
            break;
         }
      } while (bootstrapListener == null);
      return bootstrapListener;
   }

   protected void notifyBootloaderState(int state)
   {
      // Without a listener, statuses are only logged; a failed remote call is logged too and never
      // thrown to the caller.
      if (listener == null)
      {
         Logger.log("No bootstrap listener for Bootloader State: " + state, 200);
         return;
      }
      try
      {
         listener.onBootloaderState(state);
      }
      catch (RemoteException e)
      {
         Logger.log("RemoteException for Bootloader State: " + state, 300);
      }
   }

   public void onConnectionTimeout()
   {
      notifyBootloaderState(DisneyBootloaderStatus.CONNECTION_TIMEOUT);
   }

   protected String getPermissionFilePath()
   {
      return permissionFilePath;
   }

   public void onDownloadComplete()
   {
      try
      {
         notifyBootloaderState(DisneyBootloaderStatus.DOWNLOAD_COMPLETE);
      }
      catch (Exception e)
      {
         Logger.logException(e, false);
         notifyBootloaderState(DisneyBootloaderStatus.EXCEPTION);
      }
   }

   public void onError(Exception e)
   {
      Logger.logException(e, false);
      notifyBootloaderState(DisneyBootloaderStatus.EXCEPTION);
   }

   public void onDownloadCancelled()
   {
      notifyBootloaderState(DisneyBootloaderStatus.DOWNLOAD_CANCELLED);
   }

   public void onDownloadProgress(long bytesDownloaded)
   {
      // Arguments are deltas, summed here and compared with totalBytes from the session.
      downloadedBytes += bytesDownloaded;

      // For example, 750 of 3000 bytes gives 25; the value is capped at 100, and DOWNLOAD_ACTIVE
      // is sent on every call below 100.
      int percentDownloaded = (int) ((downloadedBytes * 100) / totalBytes);
      percentDownloaded = Math.min(percentDownloaded, 100);

      if (percentDownloaded < 100)
      {
         notifyBootloaderState(DisneyBootloaderStatus.DOWNLOAD_ACTIVE);
      }

      // log progress at every 10 percent step
      if (percentDownloaded != lastPercent)
      {
         lastPercent = percentDownloaded;

         // Only a new percentage that is itself a multiple of 10 is logged, so a jump from 19 to
         // 21 logs nothing.
         if (lastPercent % 10 == 0)
         {
            Logger.log(percentDownloaded + "% downloaded", 300);
         }
      }
   }

   private String getLanguage()
   {
      String language = "eng";

      try
      {
         // Reads player status register 18 and keeps its low three bytes, one character each; any
         // exception leaves the default eng.
         RegisterAccess registerAccess = RegisterAccess.getInstance();
         int languageValue = registerAccess.getPSR(18);
         languageValue &= 0x00FFFFFF;
         return unpackLanguageCode(languageValue, 3);
      }
      catch (Exception e)
      {
         // return default language
      }
      return language;
   }

   private static String unpackLanguageCode(int languageCode, int length)
   {
      // each character of the language code occupies one byte,
      // so extract each character by masking and shifting its byte
      //  e.g.
      //  languageCode = 0x656E67 (eng)
      //  languageCode & 0xFF0000
      //    0x650000
      //  languageCode & 0x00FF00
      //    0x006E00
      //  languageCode & 0x0000FF
      //    0x000067

      StringBuffer language = new StringBuffer(length);
      // With a length of 2, only the two low bytes become characters.
      if (length > 2)
      {
         language.append((char) ((languageCode & 0xFF0000) >>> 16));
      }

      language.append((char) ((languageCode & 0x00FF00) >>> 8));
      language.append((char) ((languageCode & 0x0000FF)));

      return language.toString();
   }

   protected void addRequestHeaders(HttpHeaders headers) throws Exception
   {
      // Both getters prefer the override fields over the IdentifierUtils values.
      headers.add("Disc-Id", getDiscId());
      headers.add("Organization-Id", getOrganizationId());
   }

   public String getDiscId() throws Exception
   {
      if (discId != null)
      {
         return discId;
      }
      else
      {
         return IdentifierUtils.getDiscId();
      }
   }

   public String getOrganizationId()
   {
      if (organizationId != null)
      {
         return organizationId;
      }
      else
      {
         return IdentifierUtils.getOrganizationId();
      }
   }
}
