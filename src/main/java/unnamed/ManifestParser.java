/*
 * Each parse builds a new SAX parser and a new handler, so the text buffer is never shared between
 * parses. An exception thrown by the callback is wrapped in SAXException, which stops the parse.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML and hands each element to a ResponseParserCallback: startElement, setAttribute for
 * each attribute, setText for text that is not blank, endElement.
 */
public class ManifestParser extends DefaultHandler
{
   private ResponseParserCallback callback;
   /**
    * Collects text across characters calls, because SAX may split one run of text over several
    * calls.
    */
   private StringBuffer text = new StringBuffer();

   private ManifestParser(ResponseParserCallback callback)
   {
      this.callback = callback;
   }

   public static void parse(File file, ResponseParserCallback callback) throws Exception
   {
      SAXParserFactory.newInstance().newSAXParser().parse(file, new ManifestParser(callback));
   }

   public static void parse(InputStream in, ResponseParserCallback callback) throws Exception
   {
      SAXParserFactory.newInstance().newSAXParser().parse(in, new ManifestParser(callback));
   }

   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
   {
      // Flushing here delivers text that comes before a child element ahead of that child's
      // startElement.
      flushText();
      try
      {
         // Uses qName: the default factory is not namespace aware, so names arrive with any
         // prefix, as in n:permissionrequestfile.
         callback.startElement(qName);
         for (int i = 0; i < attributes.getLength(); i++)
         {
            callback.setAttribute(attributes.getQName(i), attributes.getValue(i));
         }
      }
      catch (Exception e)
      {
         throw new SAXException(e);
      }
   }

   public void characters(char[] ch, int start, int length)
   {
      text.append(ch, start, length);
   }

   public void endElement(String uri, String localName, String qName) throws SAXException
   {
      flushText();
      callback.endElement(qName);
   }

   private void flushText() throws SAXException
   {
      String value = text.toString().trim();
      text.setLength(0);
      // Text that is only whitespace, such as indentation between elements, is dropped.
      if (value.length() > 0)
      {
         try
         {
            callback.setText(value);
         }
         catch (Exception e)
         {
            throw new SAXException(e);
         }
      }
   }
}
