package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects the files that a binding unit manifest lists, as they lie in the disc's part
 * of the binding unit data area.
 */
public class FileCollector implements ResponseParserCallback
{
   private File discDirectory = new File(DeviceInfo.getRootPath() + File.separator +
      IdentifierUtils.getOrganizationId() + File.separator + IdentifierUtils.getUnformattedDiscId());
   private String elementName = "";
   private ArrayList files = new ArrayList();

   public void startElement(String name)
   {
      elementName = name;
   }

   public void setText(String text)
   {
   }

   public void setAttribute(String name, String value)
   {
      if (elementName.equals("BUDAFile") && name.equals("name"))
      {
         files.add(new File(discDirectory, value));
      }
   }

   public void endElement(String name)
   {
   }

   public ArrayList getFiles()
   {
      return files;
   }
}
