/*
 * Drives the bootloader through the menu's remote, with update.xml and the files it lists served
 * by the bench. One disc and xlet serve the whole class, while each test sets its own answers, so
 * any path a test does not set gets a 404. The class is also the StatusObserver for sessions that
 * a test builds directly. Most tests start the bootloader, wait for a final state from the menu
 * and then check the states, the files in the disc folder or the recorded requests.
 */
package com.lormevio.bdlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;

import unnamed.DownloadProgressListener;
import unnamed.HttpHeaders;
import unnamed.HttpUpdateClient;
import unnamed.StatusObserver;
import unnamed.VersionedRequestHeaders;

/**
 * The menu's commands to the bootloader, against an update server on loopback.
 */
public class BootloaderTest implements StatusObserver
{
   /**
    * Filled with i cast to a byte, so the values wrap every 256 bytes: index 256 holds 0, and a
    * byte-for-byte check catches shifted or dropped chunks.
    */
   private static final byte[] MENU = new byte[20000];
   /**
    * JUnit builds a new instance for each test, so the count starts at zero in each.
    */
   private int timeouts;

   @BeforeClass
   public static void play() throws Exception
   {
      // No boot.properties is written.
      Bench.insertDisc(null);
      Bench.play();
      for (int i = 0; i < MENU.length; i++)
      {
         MENU[i] = (byte) i;
      }
   }

   @Before
   public void clearAnswers()
   {
      // Clears the answers so that no test relies on the answers of the one before.
      Bench.answers.clear();
   }

   public void onConnectionTimeout()
   {
      timeouts++;
   }

   private int startBootloader() throws Exception
   {
      // Clearing first means states holds only this start's reports.
      Bench.menu.states.clear();
      Bench.bootloader.createAndStartBootloader();
      // Waits at most 10000 ms; tests compare the result with a final state.
      return Bench.menu.await(10000);
   }

   private static byte[] zip(String[] names) throws Exception
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ZipOutputStream zip = new ZipOutputStream(bytes);
      for (int i = 0; i < names.length; i++)
      {
         zip.putNextEntry(new ZipEntry(names[i]));
         // Each entry holds its own name as content, so tests check a file by reading back its
         // name.
         zip.write(names[i].getBytes());
      }
      zip.close();
      return bytes.toByteArray();
   }

   private static void serveSample() throws Exception
   {
      // Four files: a plain resource, a zip unpacked into assets, a manifest listing
      // menu/menu.bin, and a signature file.
      Bench.serveUpdate(Bench.file("resourceFile", "/menu.bin", MENU, "menu/menu.bin") +
         Bench.file("resourceFile", "/assets.zip", zip(new String[] {"b.txt", "images/a.txt"}), "assets") +
         Bench.file("bumfFile", "/update.bumf", ("<manifest><Assets><Asset src=\"m\"><BUDAFile name=\"menu/menu.bin\"/>" +
            "</Asset></Assets></manifest>").getBytes(), "update.bumf") +
         Bench.file("busfFile", "/update.busf", "signature".getBytes(), "update.busf"));
   }

   @Test
   public void startAsksTheServerWithTheRequestHeadersAndLanguage() throws Exception
   {
      Bench.serveUpdate(Bench.file("resourceFile", "/menu.bin", MENU, "menu/menu.bin"));
      Bench.updateRequests.clear();

      assertEquals(DisneyBootloaderStatus.DOWNLOAD_COMPLETE, startBootloader());
      Headers headers = (Headers) Bench.updateRequests.get(0);
      assertEquals("00000001", headers.getFirst("Organization-Id"));
      assertEquals("00112233-4455-6677-8899-aabbccddeeff", headers.getFirst("Disc-Id"));
      assertEquals("eng", headers.getFirst("Accept-Language"));
      assertEquals("unknown", headers.getFirst("Bootloader-Version"));
   }

   @Test
   public void theVersionJarsAreClosedOnceRead() throws Exception
   {
      File jar = new File(Bench.disc, "BDMV/JAR/80001.jar");
      JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
      out.putNextEntry(new ZipEntry("disneyBootloader.version"));
      out.write("release.number=2\nversion.number=5\n".getBytes());
      out.close();

      HttpHeaders headers = new VersionedRequestHeaders(new HttpHeaders(), "80001", "disneyBootloader.version");
      // With the jar holding release 2 and version 5, the value at size minus 3 is "2.5".
      assertEquals("2.5", headers.getValue(headers.size() - 3));
      // On systems without /proc, listFiles returns null and the loop checks nothing.
      File[] descriptors = new File("/proc/self/fd").listFiles();
      for (int i = 0; descriptors != null && i < descriptors.length; i++)
      {
         assertFalse(jar.getCanonicalFile().equals(descriptors[i].getCanonicalFile()));
      }
   }

   @Test
   public void eachAnswerEndsInItsState() throws Exception
   {
      // A 404 status in the answer means there is no update.
      Bench.answers.put("/update.xml", "<updateResponse><statusCode id=\"404\">No update</statusCode></updateResponse>".getBytes());
      assertEquals(DisneyBootloaderStatus.NO_UPDATE_AVAILABLE, startBootloader());

      // A listed size of Long.MAX_VALUE / 2 is more than any usable space.
      Bench.serveUpdate(Bench.file("resourceFile", "/huge.bin", MENU, Long.MAX_VALUE / 2, "huge.bin"));
      assertEquals(DisneyBootloaderStatus.NOT_ENOUGH_SPACE, startBootloader());

      // A body that is not XML fails to parse.
      Bench.answers.put("/update.xml", "Service unavailable".getBytes());
      assertEquals(DisneyBootloaderStatus.EXCEPTION, startBootloader());

      // Opening and closing a socket on port 0 gives a port where nothing listens, so the
      // connection is refused.
      ServerSocket closed = new ServerSocket(0);
      closed.close();
      Bench.setHost("localhost:" + closed.getLocalPort());
      try
      {
         assertEquals(DisneyBootloaderStatus.EXCEPTION, startBootloader());
      }
      finally
      {
         // Restores the host so that later tests reach the bench's server.
         Bench.setHost("localhost:" + Bench.server.getAddress().getPort());
      }
   }

   @Test
   public void aServerThatDoesNotAnswerInTimeIsAConnectionTimeout() throws Exception
   {
      Bench.answers.put("/update.xml", Bench.SILENT);
      // With a 300 ms timeout against the 2 s silent answer, the read times out; the error
      // listener is null because a timeout in isAvailable does not reach it.
      HttpUpdateClient session = new HttpUpdateClient(this, 300, DisneyBootstrapXlet.permissionFilePath, "80000",
         null, new HttpHeaders());
      assertFalse(session.isAvailable());
      assertEquals(1, timeouts);
   }

   @Test
   public void updateLandsInTheDiscFolderByteForByte() throws Exception
   {
      serveSample();
      assertEquals(DisneyBootloaderStatus.DOWNLOAD_COMPLETE, startBootloader());
      // The first report is that the download has started.
      assertEquals(Integer.valueOf(DisneyBootloaderStatus.DOWNLOAD_ACTIVE), Bench.menu.states.get(0));

      assertArrayEquals(MENU, Files.readAllBytes(new File(Bench.discFolder, "menu/menu.bin").toPath()));
      assertEquals("b.txt", new String(Files.readAllBytes(new File(Bench.discFolder, "assets/b.txt").toPath())));
      assertEquals("images/a.txt", new String(Files.readAllBytes(new File(Bench.discFolder, "assets/images/a.txt").toPath())));
      Properties feed = new Properties();
      // feed.prp sits in the organization folder, one level above the disc folder.
      feed.load(new FileInputStream(new File(Bench.discFolder.getParentFile(), "feed.prp")));
      // This matches version="3" in the served answer.
      assertEquals("3", feed.getProperty("bootloaderVersion"));
   }

   @Test
   public void nothingIsWrittenOutsideTheDiscFolder() throws Exception
   {
      File outside = new File(Bench.discFolder.getParentFile(), "escaped.txt");

      // A localStorage path that climbs out of the disc folder must end in an error.
      Bench.serveUpdate(Bench.file("resourceFile", "/escaped.txt", MENU, "../escaped.txt"));
      assertEquals(DisneyBootloaderStatus.EXCEPTION, startBootloader());

      // The entry resolves from discFolder/assets up two levels, to the same file as outside.
      Bench.serveUpdate(Bench.file("resourceFile", "/slip.zip", zip(new String[] {"../../escaped.txt"}), "assets"));
      assertEquals(DisneyBootloaderStatus.EXCEPTION, startBootloader());
      assertFalse(outside.exists());
   }

   @Test
   public void installUpdatesTheVirtualFileSystem() throws Exception
   {
      serveSample();
      assertEquals(DisneyBootloaderStatus.DOWNLOAD_COMPLETE, startBootloader());
      Bench.bootloader.installUpdate();
      assertEquals(Integer.valueOf(DisneyBootloaderStatus.VFS_UPDATE_COMPLETE), Bench.menu.states.get(Bench.menu.states.size() - 1));
   }

   @Test
   public void installIsRefusedWithoutTheSignatureFile() throws Exception
   {
      serveSample();
      assertEquals(DisneyBootloaderStatus.DOWNLOAD_COMPLETE, startBootloader());
      // Removes the signature file listed in the sample before the install.
      new File(Bench.discFolder, "update.busf").delete();
      Bench.bootloader.installUpdate();
      assertEquals(Integer.valueOf(DisneyBootloaderStatus.PREPARING_FAILED_EXCEPTION), Bench.menu.states.get(Bench.menu.states.size() - 1));
   }

   @Test
   public void stopCancelsTheRunningDownload() throws Exception
   {
      Bench.serveUpdate(Bench.file("resourceFile", "/endless.bin", Bench.ENDLESS, 10000000, "endless.bin"));
      Bench.menu.states.clear();
      Bench.bootloader.createAndStartBootloader();
      // Waits up to 10 s; the endless file means the download cannot finish first.
      Bench.waitFor(DisneyBootloaderStatus.DOWNLOAD_ACTIVE);
      Bench.bootloader.stopBootloader();
      List states = Bench.menu.states;
      int count = states.size();
      assertEquals(Arrays.asList(new Integer[] {Integer.valueOf(DisneyBootloaderStatus.DOWNLOAD_CANCELLED),
         Integer.valueOf(DisneyBootloaderStatus.BOOTLOADER_STOPPED)}), states.subList(count - 2, count));
      assertFalse(states.contains(Integer.valueOf(DisneyBootloaderStatus.DOWNLOAD_COMPLETE)));
      // No report arrives after the stop.
      Thread.sleep(500);
      assertEquals(count, states.size());
   }

   @Test
   public void theSessionRefreshesWhileItDownloadsUntilStopped() throws Exception
   {
      Bench.serveUpdate(Bench.file("resourceFile", "/endless.bin", Bench.ENDLESS, 10000000, "endless.bin"));
      // A 200 ms timeout means a refresh about every 200 ms; 1000 ms leaves room for at least two.
      HttpUpdateClient session = new HttpUpdateClient(this, 200, DisneyBootstrapXlet.permissionFilePath, "80000",
         new DownloadProgressListener(), new HttpHeaders());
      assertTrue(session.isAvailable());
      int asked = Bench.updateRequests.size();
      session.start(new DownloadProgressListener());
      Thread.sleep(1000);
      assertTrue(Bench.updateRequests.size() >= asked + 2);

      session.stop();
      // a refresh that was already under way may still reach the server
      Thread.sleep(500);
      asked = Bench.updateRequests.size();
      Thread.sleep(500);
      assertEquals(asked, Bench.updateRequests.size());
   }
}
