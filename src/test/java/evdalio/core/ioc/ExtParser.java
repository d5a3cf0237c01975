/*
 * ExtParser is a SAX handler that appends each element name it sees to a static list, which tests
 * inspect afterwards.
 */
package evdalio.core.ioc;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Test extension parser: records the tags it is handed.
 */
public class ExtParser extends DefaultHandler
{
	public static List<String> tags = new ArrayList<String>();

	public void startElement(String uri,String localName,String qName,Attributes attributes)
	{
		tags.add(qName);
	}

	public void endElement(String uri,String localName,String qName)
	{
		// End tags get a "/" prefix, so "<a><b/></a>" yields a, b, /b, /a.
		tags.add("/"+qName);
	}
}
