// Stand-in for the player's BD-J runtime (a device, not rebuilt): inter-xlet communication
// within one JVM, objects kept under /<dvb.org.id>/<dvb.app.id>/<name> of the binder.
package org.dvb.io.ixc;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.tv.xlet.XletContext;

public class IxcRegistry
{
   private static final Map bound = new HashMap();

   public static synchronized void bind(XletContext context, String name, Remote remote) throws AlreadyBoundException
   {
      String path = pathOf(context, name);
      if (bound.containsKey(path))
      {
         throw new AlreadyBoundException(path);
      }
      bound.put(path, remote);
   }

   public static synchronized void unbind(XletContext context, String name) throws NotBoundException
   {
      if (bound.remove(pathOf(context, name)) == null)
      {
         throw new NotBoundException(name);
      }
   }

   public static synchronized Remote lookup(XletContext context, String path) throws NotBoundException, RemoteException
   {
      Remote remote = (Remote) bound.get(path);
      if (remote == null)
      {
         throw new NotBoundException(path);
      }
      // Returns the bound object itself, whereas the DVB registry hands back a generated remote
      // stub.
      return remote;
   }

   private static String pathOf(XletContext context, String name)
   {
      return "/" + context.getXletProperty("dvb.org.id") + "/" + context.getXletProperty("dvb.app.id") + "/" + name;
   }
}
