/*
 * Base parser callback that remembers the latest element name. For statusCode elements, it stores
 * the text, the type attribute and the id attribute, parsed with a default of 100.
 */
package unnamed;

public class StatusResponseParser implements ResponseParserCallback
{
	protected int statusId = 100;
	protected String elementName = "";
	protected String statusCode = "";
	protected String statusType = "";
   
	public void startElement(String name) throws Exception
	{
		elementName = name;
	}
   
	public void setText(String text) throws Exception
	{
		// Text of any other element is ignored.
		if (elementName.equals("statusCode"))
		{
			statusCode = text;
		}
	}

	public void setAttribute(String name, String value) throws Exception
	{      
		if (elementName.equals("statusCode"))
		{
			if (name.equals("id"))
			{
				statusId = IdentifierUtils.parseIntOrDefault(value, 100);
			}
         
			else if (name.equals("type"))
			{
				statusType = value;
			}
		}   
	}   

	public void endElement(String name)
	{
	}
}
