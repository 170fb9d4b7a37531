/*
 * Callbacks a response parser invokes for an element's start, text, each attribute and end.
 */
package unnamed;

public interface ResponseParserCallback 
{
   public void startElement(String name) throws Exception;
   public void setText(String text) throws Exception;
   public void setAttribute(String name, String value)  throws Exception;
   public void endElement(String name);
}
