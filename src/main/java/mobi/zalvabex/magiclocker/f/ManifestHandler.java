/*
 * Builds a tree of theme elements in ElementRegistry from SAX events. Each startElement creates an
 * Element2 through ElementRegistry, registers it to get an index, links it to the parent index on
 * top of the stack, and pushes its own index. endElement pops that index again. The stack is
 * seeded with the root sentinel, so top-level elements have no parent to add themselves to.
 * Creation failures become SAXExceptions that carry the parser's current line number.
 */
package mobi.zalvabex.magiclocker.f;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ManifestHandler extends DefaultHandler {
    private static String TAG = "LMManifestContentHandler";
    /**
     * Sentinel parent index for top-level elements. It is never a registered index, so it is never
     * looked up in ElementRegistry.
     */
    private static int mRootID = -1;
    List items;
    private Locator locator;
    private Stack mStack;

    public final void startDocument() {
        this.mStack = new Stack();
        this.mStack.push(mRootID);
        this.items = new ArrayList();
    }

    public final void endDocument() {
        this.mStack.pop();
        this.mStack = null;
    }

    /**
     * The parser supplies the locator before any element events, and startElement relies on it for
     * line numbers in its messages.
     */
    public final void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public final void characters(char[] ch, int start, int length) {
    }

    public final void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        Element2 element = null;
        try {
            // The element records the source line number (setLineNumber) before parsing its attributes.
            element = ElementRegistry.create(localName, attrs, this.locator.getLineNumber());
        } catch (IllegalAttributeException e) {
            e.printStackTrace();
            throw new SAXException("Illegal Attribute Error (line:" + this.locator.getLineNumber() + "):" + e + ")");
        } catch (Exception e) {
            e.printStackTrace();
            throw new SAXException("Unknown element (line:" + this.locator.getLineNumber() + "):" + localName);
        }
        // A null from create and an exception from create both end parsing with the same "Unknown
        // element" message.
        if (element == null) {
            throw new SAXException("Unknown element (line:" + this.locator.getLineNumber() + "): " + localName);
        }
        int parentIndex = ((Integer) this.mStack.peek()).intValue();
        element.setParentIndex(parentIndex);
        int index = ElementRegistry.register(element);
        element.setIndex(index);
        // Top-level elements keep -1 as their parent index and are not added as anyone's child.
        if (parentIndex != mRootID) {
            ElementRegistry.get(parentIndex).addChild(index);
        }
        this.mStack.push(index);
    }

    public final void endElement(String uri, String localName, String qName) {
        this.mStack.pop();
    }
}
