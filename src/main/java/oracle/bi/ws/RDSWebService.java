/*
 * Sends a SOAP request by HTTP POST that names an application, and turns each OBINode element in
 * the reply into a server and port Address. The constructor fixes the operation name once.
 * lookupOBIRDSWS then checks its inputs and writes the envelope, the method element and the
 * escaped application name in nesting order. It then streams the reply through a SAX parser whose
 * handler collects the addresses in order.
 */
package oracle.bi.ws;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RDSWebService
{
    /**
     * Opening tag of the operation element, built by the constructor and indented to sit inside
     * soap:Body; methodFoot is its matching closing tag.
     */
    String methodHeader;
    String methodFoot;


    /**
     * Declares the obis prefix on soap:Body, so the method and application elements written inside
     * it resolve to that namespace.
     */
    static final String soapMsgHeader =
"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> \n" +
"    <soap:Body xmlns:obis=\"http://oracle.bi.mas.lwccs/\">\n";

    static final String soapMsgFoot =
"    </soap:Body>\n" +
"</soap:Envelope>\n" ;

    static final String OBIRDSsoapMsgAppNameHeader =
"<obis:application>";

    static final String OBIRDSsoapMsgAppNameFooter =
"</obis:application>\n";


    /**
     * methodName goes into the tags unescaped, so it must be a valid XML name; for example
     * "getNodes" gives "<obis:getNodes>" and "</obis:getNodes>".
     */
    public RDSWebService(String methodName)
    {
        methodHeader = "        <obis:" + methodName + ">\n";
        methodFoot = "        </obis:" + methodName + ">\n";
    }


    /**
     * Immutable host and port pair for one node in the reply; toString renders, for example,
     * "host1:9710".
     */
    public static class Address
    {
        private final int port;
        private final String server;

        public Address(String server, int port)
        {
            this.port = port;
            this.server = server;
        }

        public int getPort()
        {
            return port;
        }

        public String getServer()
        {
            return server;
        }

        public String toString()
        {
            return server + ":" + port;
        }
    }


    // Support methods
    //
    private static SAXParser newSaxParser()
    {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try
        {
            // The reply comes from the network; do not resolve external entities
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return saxParserFactory.newSAXParser();
        }
        catch (ParserConfigurationException e)
        {
            // Parser setup failures become unchecked exceptions, so callers of lookupOBIRDSWS see
            // them as RuntimeException rather than IOException.
            throw new RuntimeException("Error in SAX parser config", e);
        }
        catch (SAXException e)
        {
            throw new RuntimeException("Error in SAX parser config", e);
        }
    }

    // Escapes text for use as XML element content
    private static String escapeXml(String text)
    {
        // Null passes straight through; lookupOBIRDSWS rejects a null name before calling this.
        // Quotes are left as they are, since the result is used only as element content.
        if (text == null)
            return null;
        // "&" must be replaced first; otherwise the "&" inside "&lt;" would itself become
        // "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * Queries the OBIRDS web service for the nodes of an application.
     *
     * @param urlString The URL of the web service
     * @param applicationName This is the name of the application being queried
     * @return The list of {@link Address} entries found in the reply
     * @throws IOException If the URL is invalid or the request or reply fails
     */
    public List lookupOBIRDSWS(String urlString, String applicationName) throws IOException
    {
        // Checks run in order (null URL, empty URL, malformed URL, then empty application), and
        // each failure is an IOException, so callers handle one exception type.
        if (urlString == null)
            throw new IOException("Null url");

        if (urlString.equals(""))
            throw new IOException("OBIRDSWS url is empty.");

        URL url;
        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            throw new IOException("OBIRDSWS URL " + urlString + " is malformed.");
        }

        if (applicationName == null || ("").equals(applicationName))
        {
            throw new IOException("OBIRDSWS application is empty");
        }

        InputStream in;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // setDoOutput must be set before getOutputStream is called; the request needs a body
            // for the SOAP envelope.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml");

            OutputStreamWriter out = new OutputStreamWriter(
            connection.getOutputStream());

            // These writes must stay in this order to nest correctly; with application "sales" the
            // method element contains <obis:application>sales</obis:application>.
            out.write(soapMsgHeader);
            out.write(this.methodHeader);
            out.write(OBIRDSsoapMsgAppNameHeader);
            out.write(escapeXml(applicationName));
            out.write(OBIRDSsoapMsgAppNameFooter);
            out.write(methodFoot);
            out.write(soapMsgFoot);

            // Closing the writer ends the request body, and getInputStream then reads the
            // response; an HTTP error status makes it throw IOException, which is rewrapped below.
            out.flush();
            out.close();
            in = connection.getInputStream();
         }
         catch (IOException e)
         {
            throw new IOException("Failed to open OBIRDSWS url: " + e.getMessage());
         }

         SAXParser saxParser = newSaxParser();
         SoapReplyHandler handler = new SoapReplyHandler();
         try
         {
             saxParser.parse(in, handler);
         }
         catch (SAXException e)
         {
             throw new IOException("Failed to parse OBIRDSWS reply: " + e.getMessage());
         }
         finally
         {
             // Closes the reply stream whether parsing succeeds or throws.
             in.close();
         }
         // Addresses come back in document order; a reply with no OBINode elements yields an empty
         // list.
         return handler.getAddressList();
    }


    private static class SoapReplyHandler extends DefaultHandler
    {
        /**
         * Filled by startElement as elements arrive and returned as is, without a copy.
         */
        private List addresses;
        public SoapReplyHandler()
        {
            addresses = new ArrayList();
        }

        public List getAddressList()
        {
            return addresses;
        }

        public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException
        {
            // qName is compared literally, so the element must appear as OBINode exactly as
            // written, with no prefix.
            if ("OBINode".equals(qName))
            {
                String server = attributes.getValue("Name");
                String portString = attributes.getValue("Port");

                // Port="9710" gives 9710; a missing or non-numeric Port makes parseInt throw
                // NumberFormatException, which is not a SAXException and leaves lookupOBIRDSWS
                // unwrapped. A missing Name gives a null server.
                int port = Integer.parseInt(portString);

                Address address = new Address(server, port);

                addresses.add(address);
            }
            else
            {
                if ("faultcode".equals(qName))
                {
                }
            }
        }
    }

}
