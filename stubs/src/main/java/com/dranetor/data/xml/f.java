// Stand-in for the maker's XML data engine: one connection to an XML source (local file, HTTP, stream or web service),
// reading the document with the JDK's DOM and taking its tables from the document's own structure.
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbForeignKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads an XML document from handed-over bytes, a SOAP 1.1 call to a web service, or a file or
 * HTTP location (with the pending query string appended for non-file locations). The bytes are
 * decoded by the encoding named in the XML declaration, or UTF-8 otherwise, with a leading
 * byte-order mark dropped, and then parsed into a DOM. The DOM walk makes one table for each
 * element path with non-xmlns attributes or leaf child elements, and those become its fields.
 * try__2 keeps only the tables under the named root. The qualifier and name lookups search that
 * list. The connect methods, and a changed query for a remote source, clear the document so that
 * the next read fetches it again.
 */
public class f {
   private static final Pattern ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([^\"']+)[\"']");

   private final long preReadBytes;
   private boolean convertMultiValue;
   private String externalNamespace;
   private String serviceUserId;
   private String servicePassword;
   private com.dranetor.data.xml.a.a serviceDescription;
   private String serviceUrl;
   private String serviceName;
   private String portName;
   private String methodName;
   private List methodParameters;
   private String repositoryPath;
   private String securityFileLocation;
   private int socketTimeout;
   private boolean validateXml;
   private long maxCacheSize;
   private String xmlUrl;
   private String userId;
   private String password;
   private String xmlLocation;
   private String schemaUrl;
   private byte[] streamData;
   private String query = "";
   private QName root;
   private Document document;
   private final List tables = new ArrayList();

   public f(long preReadBytes) {
      this.preReadBytes = preReadBytes;
   }

   public void a(boolean convertMultiValue) {
      this.convertMultiValue = convertMultiValue;
   }

   public void char__2(String externalNamespace) {
      this.externalNamespace = externalNamespace;
   }

   /** The credentials the web service is called with. */
   public void a(String userId, String password) {
      this.serviceUserId = userId;
      this.servicePassword = password;
   }

   /** The web service's description, read again unless the cached one is of the same address. */
   public void a(com.dranetor.data.xml.a.a cached, String url, String userId, String password, String location) {
      this.serviceUrl = url;
      this.serviceDescription =
         cached != null && url != null && url.equals(cached.try_())
            ? cached
            : new com.dranetor.data.xml.a.a(url, userId, password, location);
   }

   public void a(String service, String port, String method, List parameters) {
      this.serviceName = service;
      this.portName = port;
      this.methodName = method;
      this.methodParameters = parameters;
   }

   public void case_(String repositoryPath) {
      this.repositoryPath = repositoryPath;
   }

   public void for__2(String securityFileLocation) {
      this.securityFileLocation = securityFileLocation;
   }

   public void a(Integer socketTimeout) {
      this.socketTimeout = socketTimeout == null ? 0 : socketTimeout.intValue();
   }

   /** Closes the connection: drops the document and its tables. */
   public void char_() {
      document = null;
      tables.clear();
   }

   public void if__6(boolean validateXml) {
      this.validateXml = validateXml;
   }

   public void a(long maxCacheSize) {
      this.maxCacheSize = maxCacheSize;
   }

   /** Connects to a document without schema and reads its tables. */
   public void if_(String url, String userId, String password, String location) {
      a(url, userId, password, location);
      try__2("");
   }

   /** The schema the document is described by. */
   public void a(String schemaUrl, String userId, String password, String location, int kind) {
      this.schemaUrl = schemaUrl;
   }

   /** Connects to a document. */
   public void a(String url, String userId, String password, String location) {
      this.xmlUrl = url;
      this.userId = userId;
      this.password = password;
      this.xmlLocation = location;
      this.document = null;
   }

   /** Connects to a document handed over as bytes (the second block, a schema, is not read here). */
   public void if__2(byte[] xml, byte[] schema, String location) {
      this.streamData = xml;
      this.xmlLocation = location;
      this.document = null;
      try__2("");
   }

   /** Reads the document's tables: those under the root of that name, or all for "". */
   public void try__2(String rootName) {
      load();
      tables.clear();
      Map found = new LinkedHashMap();
      collect(document.getDocumentElement(), new ArrayList(), found);
      List all = new ArrayList(found.values());
      for (int k = 0; k < all.size(); ++k) {
         c table = (c) all.get(k);
         if (rootName == null || rootName.length() == 0 || qualifier(table.goto_()[0]).equals(rootName)) {
            tables.add(table);
         }
      }
   }

   /** Whether the document has been read. */
   public boolean byte_() {
      return document != null;
   }

   /** Reads the document's structure for the design-time field check. */
   public void a(int runtimeLocation) {
      if (document == null || tables.isEmpty()) {
         try__2("");
      }
   }

   public c[] int__2() {
      return (c[]) tables.toArray(new c[tables.size()]);
   }

   /** The qualifiers: the names of the tables' root elements. */
   public String[] case__2() {
      List names = new ArrayList();
      for (int k = 0; k < tables.size(); ++k) {
         String name = qualifier(((c) tables.get(k)).goto_()[0]);
         if (!names.contains(name)) {
            names.add(name);
         }
      }
      return (String[]) names.toArray(new String[names.size()]);
   }

   /** The tables under that qualifier (or the table of that name). */
   public c[] new_(String qualifier) {
      List found = new ArrayList();
      for (int k = 0; k < tables.size(); ++k) {
         c table = (c) tables.get(k);
         if (qualifier.length() == 0 || qualifier(table.goto_()[0]).equals(qualifier)) {
            found.add(table);
         }
      }
      if (found.isEmpty()) {
         c table = byte__2(qualifier);
         if (table != null) {
            found.add(table);
         }
      }
      return (c[]) found.toArray(new c[found.size()]);
   }

   /** The table of that name (plain, dotted with its qualifiers, or after a "/"), or null. */
   public c byte__2(String tableName) {
      if (tableName == null) {
         return null;
      }
      String name = tableName.substring(tableName.lastIndexOf('/') + 1);
      for (int k = 0; k < tables.size(); ++k) {
         c table = (c) tables.get(k);
         if (table.try_().equals(name) || dotted(table.goto_()).equals(name)) {
            return table;
         }
      }
      return null;
   }

   /** The web-service method's parameters, or null when the source is no web service or has none. */
   public b[] for_() {
      if (serviceDescription == null) {
         return null;
      }
      String[] names = serviceDescription.a(serviceName, portName, methodName);
      if (names == null) {
         return null;
      }
      b[] parameters = new b[names.length];
      for (int k = 0; k < names.length; ++k) {
         parameters[k] = new b(names[k]);
      }
      return parameters;
   }

   /** Foreign keys to that table: an XML document declares none. */
   public DbForeignKeyInfo[] if__4(String tableName) {
      return null;
   }

   /** The query string ("?name=value&...") the next read sends along. */
   public void int_(String query) {
      String next = query == null ? "" : query;
      if (!next.equals(this.query)) {
         this.query = next;
         if (xmlUrl != null && !new java.io.File(xmlUrl).isFile() || serviceDescription != null) {
            document = null;
         }
      }
   }

   public void a(QName root) {
      this.root = root;
   }

   /** The document's text for a query's parser. */
   public Reader if__3() {
      return new StringReader(text(fetch()));
   }

   private void load() {
      if (document == null) {
         document = l.parse(new StringReader(text(fetch())));
      }
   }

   private byte[] fetch() {
      if (streamData != null) {
         return streamData;
      }
      if (serviceDescription != null) {
         return callService();
      }
      String location = xmlUrl;
      if (query.length() > 1 && !new java.io.File(xmlUrl).isFile()) {
         location = xmlUrl + (xmlUrl.indexOf('?') >= 0 ? "&" + query.substring(1) : query);
      }
      InputStream in =
         "FromHttp".equalsIgnoreCase(xmlLocation)
            ? q.a(location, userId, password, socketTimeout)
            : q.a(location);
      return q.readAll(in);
   }

   /** Calls the web-service method (SOAP 1.1, the query's values as the method's child elements). */
   private byte[] callService() {
      StringBuilder body = new StringBuilder();
      String ns = externalNamespace == null ? "" : " xmlns=\"" + escape(externalNamespace) + "\"";
      body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
         .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>")
         .append('<').append(methodName).append(ns).append('>');
      String[] pairs = query.length() > 1 ? query.substring(1).split("&") : new String[0];
      for (int k = 0; k < pairs.length; ++k) {
         int eq = pairs[k].indexOf('=');
         if (eq > 0) {
            String name = pairs[k].substring(0, eq);
            body.append('<').append(name).append('>').append(escape(pairs[k].substring(eq + 1)))
               .append("</").append(name).append('>');
         }
      }
      body.append("</").append(methodName).append("></soapenv:Body></soapenv:Envelope>");
      try {
         HttpURLConnection connection =
            (HttpURLConnection) new URL(serviceUrl.replaceFirst("(?i)\\?wsdl$", "")).openConnection();
         if (socketTimeout > 0) {
            connection.setConnectTimeout(socketTimeout);
            connection.setReadTimeout(socketTimeout);
         }
         connection.setDoOutput(true);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
         connection.setRequestProperty("SOAPAction", "\"" + methodName + "\"");
         if (serviceUserId != null && serviceUserId.length() > 0) {
            String pair = serviceUserId + ":" + (servicePassword == null ? "" : servicePassword);
            connection.setRequestProperty(
               "Authorization",
               "Basic " + java.util.Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
         }
         OutputStream out = connection.getOutputStream();
         out.write(body.toString().getBytes(StandardCharsets.UTF_8));
         out.close();
         return q.readAll(connection.getInputStream());
      } catch (IOException e) {
         throw new r(DbError.DbErr_InvalidArgument, "WebServiceLocation", e.getMessage());
      }
   }

   private static String escape(String text) {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }

   private static String text(byte[] data) {
      String head = new String(data, 0, Math.min(data.length, 200), StandardCharsets.ISO_8859_1);
      Charset charset = StandardCharsets.UTF_8;
      Matcher matcher = ENCODING.matcher(head);
      if (head.startsWith("<?xml") && matcher.find() && Charset.isSupported(matcher.group(1))) {
         charset = Charset.forName(matcher.group(1));
      }
      String text = new String(data, charset);
      return text.startsWith("\uFEFF") ? text.substring(1) : text;
   }

   /** Every element with attributes or leaf child elements is a table at its path; those are its fields. */
   private static void collect(Element element, List path, Map found) {
      List here = new ArrayList(path);
      here.add(n.qname(element));
      QName[] tablePath = (QName[]) here.toArray(new QName[here.size()]);
      String key = dotted(tablePath) + "|" + here.toString();
      NamedNodeMap attributes = element.getAttributes();
      for (int k = 0; k < attributes.getLength(); ++k) {
         Attr attribute = (Attr) attributes.item(k);
         if (attribute.getName().startsWith("xmlns")) {
            continue;
         }
         table(found, key, tablePath).field(n.qname(attribute), true).observe(attribute.getValue());
      }
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (!(child instanceof Element)) {
            continue;
         }
         Element childElement = (Element) child;
         if (isLeaf(childElement)) {
            table(found, key, tablePath).field(n.qname(childElement), false).observe(childElement.getTextContent());
         } else {
            collect(childElement, here, found);
         }
      }
   }

   private static c table(Map found, String key, QName[] path) {
      c table = (c) found.get(key);
      if (table == null) {
         table = new c(path);
         found.put(key, table);
      }
      return table;
   }

   private static boolean isLeaf(Element element) {
      if (element.getAttributes().getLength() > 0) {
         NamedNodeMap attributes = element.getAttributes();
         for (int k = 0; k < attributes.getLength(); ++k) {
            if (!((Attr) attributes.item(k)).getName().startsWith("xmlns")) {
               return false;
            }
         }
      }
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child instanceof Element) {
            return false;
         }
      }
      return true;
   }

   private static String qualifier(QName name) {
      String prefix = name.getPrefix();
      return (prefix == null || prefix.length() == 0 ? "" : prefix + ":") + name.getLocalPart();
   }

   private static String dotted(QName[] path) {
      StringBuilder name = new StringBuilder();
      for (int p = 0; p < path.length; ++p) {
         if (p > 0) {
            name.append('.');
         }
         name.append(qualifier(path[p]));
      }
      return name.toString();
   }
}
