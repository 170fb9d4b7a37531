/*
 * Sets up a disc in the player class, the bootstrap xlet, the menu's side of the link to it and an
 * HTTP server on loopback. The server looks up each request's path in answers, and tests fill that
 * map. All of this is static and shared by every test in a run, so insertDisc must come before
 * play, and play before any use of bootloader.
 */
package com.lormevio.bdlive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.dvb.io.ixc.IxcRegistry;

import com.lormevio.bdlive.remotes.MenuBootloaderRemote;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import player.DiscPlayer;

/**
 * A disc in the stand-in player, the menu, and an update server on loopback that answers
 * each path from a map: bytes, ENDLESS (a file that never ends) or SILENT (no answer for 2 s).
 */
class Bench
{
   /**
    * Compared by reference in answer, so only these two objects trigger the special answers.
    */
   static final Object ENDLESS = "endless";
   static final Object SILENT = "silent";

   static File disc;
   static File discFolder;
   static HttpServer server;
   /**
    * Synchronized, because server threads read it while the test thread writes it.
    */
   static Map answers = Collections.synchronizedMap(new HashMap());
   /**
    * Holds the request headers of each /update.xml call, in order of arrival.
    */
   static List updateRequests = Collections.synchronizedList(new ArrayList());

   static DisneyBootstrapXlet xlet;
   static DiscPlayer menuContext = new DiscPlayer(BootloaderAppIDs.MENU_APP_ID);
   static DiscPlayer.Menu menu = new DiscPlayer.Menu();
   static MenuBootloaderRemote bootloader;

   static void insertDisc(String bootProperties) throws Exception
   {
      File root = Files.createTempDirectory("bench").toFile();
      disc = new File(root, "disc");
      DiscPlayer.insertDisc(disc, new File(root, "buda"));
      // The folder where downloads land, one level below the organization folder.
      discFolder = new File(root, "buda/" + DiscPlayer.ORG_ID + "/" + DiscPlayer.DISC_ID);
      if (bootProperties != null)
      {
         write(new File(disc, "BDMV/JAR/88888/boot.properties"), bootProperties.getBytes());
      }
      // Port 0 lets the system pick a free port; setHost then writes that port into the permission
      // file.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // A pool of threads, so an endless or silent answer does not hold up other requests.
      server.setExecutor(Executors.newCachedThreadPool());
      server.createContext("/", new HttpHandler()
      {
         public void handle(HttpExchange exchange) throws IOException
         {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/update.xml"))
            {
               updateRequests.add(exchange.getRequestHeaders());
            }
            answer(exchange, answers.get(path));
         }
      });
      server.start();
      setHost("localhost:" + server.getAddress().getPort());
   }

   private static void answer(HttpExchange exchange, Object answer) throws IOException
   {
      try
      {
         if (answer == SILENT)
         {
            // Closes after 2 s without sending any headers, so a client with a shorter read
            // timeout times out.
            Thread.sleep(2000);
         }
         else if (answer == ENDLESS)
         {
            // Announces 2^30 bytes and sends zeros every 10 ms until a write fails once the client
            // closes; that IOException still closes the exchange in finally.
            exchange.sendResponseHeaders(200, 1L << 30);
            while (true)
            {
               exchange.getResponseBody().write(new byte[8192]);
               Thread.sleep(10);
            }
         }
         else if (answer == null)
         {
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
         }
         else
         {
            exchange.sendResponseHeaders(200, ((byte[]) answer).length);
            exchange.getResponseBody().write((byte[]) answer);
         }
      }
      catch (InterruptedException e)
      {
      }
      finally
      {
         exchange.close();
      }
   }

   /**
    * Names the update server in the disc's permission request file.
    */
   static void setHost(String host) throws IOException
   {
      // Written under JAR 80000, the directory the tests also pass to HttpUpdateClient.
      write(new File(disc, "BDMV/JAR/80000/" + DisneyBootstrapXlet.permissionFilePath),
         ("<n:permissionrequestfile xmlns:n=\"urn:BDA:bdmv;PRF\"><network><host action=\"connect\">" + host +
            "</host></network></n:permissionrequestfile>").getBytes());
   }

   /**
    * Starts the bootloader xlet and, as the menu, binds the listener and looks the bootloader up.
    * @return what the xlet printed while it started.
    */
   static String play() throws Exception
   {
      xlet = new DisneyBootstrapXlet();
      xlet.initXlet(new DiscPlayer(BootloaderAppIDs.BOOTLOADER_APP_ID));
      PrintStream console = System.out;
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // Autoflush, so every line is in the buffer before System.out is restored.
      System.setOut(new PrintStream(output, true));
      try
      {
         xlet.startXlet();
      }
      finally
      {
         System.setOut(console);
      }
      // The menu's listener must be bound before the bootloader reports any state to it.
      IxcRegistry.bind(menuContext, BootloaderAppIDs.BOOTSTRAP_LISTENER_NAME, menu);
      bootloader = lookupBootloader();
      return output.toString();
   }

   static MenuBootloaderRemote lookupBootloader() throws Exception
   {
      // The name has the form /organization/application/remote name.
      return (MenuBootloaderRemote) IxcRegistry.lookup(menuContext,
         "/" + DiscPlayer.ORG_ID + "/" + BootloaderAppIDs.BOOTLOADER_APP_ID + "/" + BootloaderAppIDs.MENU_BOOTLOADER_REMOTE_NAME);
   }

   static String url(String path)
   {
      return "http://localhost:" + server.getAddress().getPort() + path;
   }

   /**
    * Serves an update answer with status 200 that lists the given files.
    */
   static void serveUpdate(String files)
   {
      // The answer has status 200 and update version 3.
      answers.put("/update.xml", ("<updateResponse><statusCode id=\"200\" type=\"success\">Update available</statusCode>" +
         "<update version=\"3\" targetTitle=\"1\">" + files + "</update></updateResponse>").getBytes());
   }

   /**
    * One file of an update answer: serves content at path and lists it with its size.
    */
   static String file(String element, String path, Object content, long size, String localStorage)
   {
      // size need not match the content, so a test can list a huge or endless file.
      answers.put(path, content);
      return "<" + element + " uri=\"" + url(path) + "\" fileSizeInBytes=\"" + size + "\" localStorage=\"" + localStorage + "\"/>";
   }

   static String file(String element, String path, byte[] content, String localStorage)
   {
      return file(element, path, content, content.length, localStorage);
   }

   static void waitFor(int state) throws InterruptedException
   {
      // Returns quietly after 10 s even if the state never came; callers check the states
      // afterwards.
      long end = System.currentTimeMillis() + 10000;
      synchronized (menu)
      {
         while (!menu.states.contains(Integer.valueOf(state)) && System.currentTimeMillis() < end)
         {
            // The wait holds menu's monitor, which wait needs, and the 100 ms limit re-checks the
            // clock.
            menu.wait(100);
         }
      }
   }

   static void write(File file, byte[] content) throws IOException
   {
      file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(file);
      out.write(content);
      out.close();
   }
}
