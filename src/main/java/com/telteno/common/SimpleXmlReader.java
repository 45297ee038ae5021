/*
 * Reads a small XML file once and answers element texts by a slash-separated path from the root
 * element, e.g. "fsimport/fsmav/key". An internal DTD subset is accepted; external entities and
 * DTDs are never fetched, since the file may come from shared storage.
 */
package com.telteno.common;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimpleXmlReader {
    private static final String LOG_TAG = "SimpleXmlReader";
    private static final String PATH_SEPARATOR = "/";

    private Document mDocument = null;

    public SimpleXmlReader(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            mDocument = builder.parse(file);
        } catch (Exception e) {
            FsLog.e(LOG_TAG, e.getMessage());
            mDocument = null;
        }
    }

    public boolean isXmlFileValid() {
        return mDocument != null;
    }

    /**
     * @return the text of the element at the path, "" for an empty element, or null when the file
     *         is invalid or the path leads nowhere.
     */
    public String getStringValue(String path) {
        if (mDocument == null) {
            return null;
        }
        String[] names = path.split(PATH_SEPARATOR);
        Element element = mDocument.getDocumentElement();
        if (element == null || !element.getTagName().equals(names[0])) {
            return null;
        }
        for (int i = 1; i < names.length && element != null; i++) {
            element = findChild(element, names[i]);
        }
        return element != null ? element.getTextContent() : null;
    }

    private static Element findChild(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                return (Element) node;
            }
        }
        return null;
    }
}
