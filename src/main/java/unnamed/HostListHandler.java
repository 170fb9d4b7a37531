/*
 * Collects the text of each element named host, ignoring case, into a list in document order.
 * Attributes are ignored, and the inherited status fields are never set.
 */
package unnamed;

import java.util.ArrayList;

public class HostListHandler extends StatusResponseParser
{
   private String currentElement;

   private ArrayList hosts = new ArrayList();

   public HostListHandler()
   {
   }

   public void startElement(String name)
   {
      currentElement = name;
   }

   public void setText(String text)
   {
      if (currentElement.equalsIgnoreCase("host"))
      {
         hosts.add(text);
      }
   }

   public void setAttribute(String name, String value)
   {
   }

   public ArrayList getHosts()
   {
      return hosts;
   }

}
