// Stand-in for the maker's XML data engine: a web-service description (WSDL) read with the JDK's DOM.
package com.dranetor.data.xml.a;

import OCA.OCAdbdll.DbError;

import com.dranetor.data.xml.q;
import com.dranetor.data.xml.r;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class a {
   private final String uri;
   private final String userId;
   private final String password;
   private final Document wsdl;

   public a(String uri, String userId, String password, String location) {
      this.uri = uri;
      this.userId = userId;
      this.password = password;
      InputStream in = "FromHttp".equalsIgnoreCase(location) ? q.a(uri, userId, password) : q.a(uri);
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         this.wsdl = factory.newDocumentBuilder().parse(in, uri);
      } catch (SAXException | IOException | ParserConfigurationException e) {
         throw new r(DbError.DbErr_InvalidArgument, "WebServiceLocation", e.getMessage());
      } finally {
         try {
            in.close();
         } catch (IOException e) {
            // the description is read
         }
      }
   }

   public String try_() {
      return uri;
   }

   public String for_() {
      return userId;
   }

   public String int_() {
      return password;
   }

   /** The names of the description's services, or null when it has none. */
   public String[] if_() {
      return names(children(wsdl.getDocumentElement(), "service"));
   }

   /** The names of the service's ports. */
   public String[] a(String service) {
      Element element = named(children(wsdl.getDocumentElement(), "service"), service);
      return element == null ? null : names(children(element, "port"));
   }

   /** The names of the operations the port's binding offers. */
   public String[] if__3(String service, String port) {
      Element binding = binding(service, port);
      return binding == null ? null : names(children(binding, "operation"));
   }

   /** 2 when the description asks for WS-Security on its messages, else 0. */
   public int do__3(String service, String port) {
      return usesSecurity(wsdl.getDocumentElement()) ? 2 : 0;
   }

   /** The part names of the input message of the port type's operation of that name. */
   public String[] a(String service, String port, String method) {
      Element binding = binding(service, port);
      if (binding == null) {
         return null;
      }
      Element portType =
         named(children(wsdl.getDocumentElement(), "portType"), local(binding.getAttribute("type")));
      Element operation = portType == null ? null : named(children(portType, "operation"), method);
      List inputs = operation == null ? new ArrayList() : children(operation, "input");
      if (inputs.isEmpty()) {
         return null;
      }
      Element message =
         named(
            children(wsdl.getDocumentElement(), "message"),
            local(((Element) inputs.get(0)).getAttribute("message")));
      return message == null ? null : names(children(message, "part"));
   }

   private Element binding(String service, String port) {
      Element serviceElement = named(children(wsdl.getDocumentElement(), "service"), service);
      Element portElement = serviceElement == null ? null : named(children(serviceElement, "port"), port);
      if (portElement == null) {
         return null;
      }
      return named(children(wsdl.getDocumentElement(), "binding"), local(portElement.getAttribute("binding")));
   }

   private static boolean usesSecurity(Element element) {
      String ns = element.getNamespaceURI();
      if (ns != null && (ns.indexOf("secext") >= 0 || ns.indexOf("wss-wssecurity") >= 0)) {
         return true;
      }
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child instanceof Element && usesSecurity((Element) child)) {
            return true;
         }
      }
      return false;
   }

   private static String local(String qualified) {
      int colon = qualified.indexOf(':');
      return colon < 0 ? qualified : qualified.substring(colon + 1);
   }

   private static List children(Element parent, String localName) {
      List found = new ArrayList();
      for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child instanceof Element && localName.equals(child.getLocalName())) {
            found.add(child);
         }
      }
      return found;
   }

   private static Element named(List elements, String name) {
      for (int k = 0; k < elements.size(); ++k) {
         Element element = (Element) elements.get(k);
         if (element.getAttribute("name").equals(name)) {
            return element;
         }
      }
      return null;
   }

   private static String[] names(List elements) {
      if (elements.isEmpty()) {
         return null;
      }
      String[] result = new String[elements.size()];
      for (int k = 0; k < result.length; ++k) {
         result[k] = ((Element) elements.get(k)).getAttribute("name");
      }
      return result;
   }
}
