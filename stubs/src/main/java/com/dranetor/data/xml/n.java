// Stand-in for the maker's XML data engine: a document node from which the records of a query are cut.
package com.dranetor.data.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class n {
   private final Node node;

   n(Node node) {
      this.node = node;
   }

   /**
    * The records under this node: one per element at the deepest table path of the fields, each a
    * list of the fields holding that element's values (a field of an outer table takes the value of
    * the record's enclosing element).
    */
   public List a(List fields) {
      List records = new ArrayList();
      Element root =
         node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
      QName[] recordPath = null;
      for (int k = 0; k < fields.size(); ++k) {
         QName[] path = ((g) fields.get(k)).tablePath();
         if (recordPath == null || path.length > recordPath.length) {
            recordPath = path;
         }
      }
      if (root == null || recordPath == null || !matches(root, recordPath[0])) {
         return records;
      }
      List chains = new ArrayList();
      collect(root, recordPath, 1, new ArrayList(), chains);
      for (int r = 0; r < chains.size(); ++r) {
         List chain = (List) chains.get(r);
         List record = new ArrayList();
         for (int k = 0; k < fields.size(); ++k) {
            g field = (g) fields.get(k);
            record.add(field.withValue(valueOf(chain, recordPath, field)));
         }
         records.add(record);
      }
      return records;
   }

   private static void collect(Element element, QName[] path, int depth, List chain, List chains) {
      List here = new ArrayList(chain);
      here.add(element);
      if (depth == path.length) {
         chains.add(here);
         return;
      }
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child instanceof Element && matches((Element) child, path[depth])) {
            collect((Element) child, path, depth + 1, here, chains);
         }
      }
   }

   private static String valueOf(List chain, QName[] recordPath, g field) {
      QName[] tablePath = field.tablePath();
      int shared = 0;
      while (shared < tablePath.length
         && shared < recordPath.length
         && tablePath[shared].equals(recordPath[shared])) {
         ++shared;
      }
      if (shared == 0) {
         return null;
      }
      Element element = (Element) chain.get(shared - 1);
      for (int p = shared; p < tablePath.length && element != null; ++p) {
         element = firstChild(element, tablePath[p]);
      }
      if (element == null) {
         return null;
      }
      QName name = field.l();
      if (field.m()) {
         String uri = name.getNamespaceURI();
         Node attribute =
            uri == null || uri.length() == 0
               ? element.getAttributeNode(name.getLocalPart())
               : element.getAttributeNodeNS(uri, name.getLocalPart());
         return attribute == null ? null : attribute.getNodeValue();
      }
      Element child = firstChild(element, name);
      return child == null ? null : child.getTextContent();
   }

   private static Element firstChild(Element element, QName name) {
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child instanceof Element && matches((Element) child, name)) {
            return (Element) child;
         }
      }
      return null;
   }

   static boolean matches(Node element, QName name) {
      return qname(element).equals(name);
   }

   static QName qname(Node node) {
      String uri = node.getNamespaceURI();
      String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
      String prefix = node.getPrefix();
      return new QName(uri == null ? "" : uri, local, prefix == null ? "" : prefix);
   }
}
