/*
 * Collects a theme's metadata from SAX events. startElement remembers the current element name,
 * and on <metadata> it creates a fresh ThemeMetadata and derives locale-specific title and
 * description tag names. characters appends text to the field that matches the current name.
 * endElement clears that name and, on </metadata>, lets any localized title or description replace
 * the plain ones. getMetadata stays null when no <metadata> element was seen.
 */
package mobi.zalvabex.magiclocker.f;

import java.io.StringReader;
import java.util.Locale;

import mobi.zalvabex.magiclocker.theme.ThemeMetadata;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class MetadataHandler extends DefaultHandler {
    private String descriptionTag;
    private String descriptionText;
    private ThemeMetadata metadata;
    private String name;
    private String titleTag;
    private String titleText;

    public MetadataHandler() {
        // Starts empty so the length checks in endElement never see null, even before any
        // <metadata> element.
        this.titleText = "";
        this.descriptionText = "";
    }

    // External entities resolve to nothing, so a theme file cannot pull in outside content.
    public final InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    public final void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
        this.name = localName;
        if ("metadata".equalsIgnoreCase(this.name)) {
            this.metadata = new ThemeMetadata();
            // The suffix is built from the default locale. A German locale de_DE gives "_de-de"
            // and tags such as "title_de-de". French with no country gives "_fr". English in any
            // country gives an empty suffix.
            Locale loc = Locale.getDefault();
            String suffix = loc.getLanguage().toLowerCase();
            if (!suffix.equalsIgnoreCase("en")) {
                suffix = "_" + suffix;
                if (loc.getCountry().length() != 0) {
                    suffix += "-";
                }
                suffix += loc.getCountry().toLowerCase();
            } else {
                suffix = "";
            }
            this.descriptionTag = "description" + suffix;
            this.titleTag = "title" + suffix;
            this.descriptionText = "";
            this.titleText = "";
        }
    }

    public final void endElement(String uri, String localName, String qName) {
        // Clearing the name drops whitespace between elements instead of appending it to the last
        // field.
        this.name = "";
        if (localName.equalsIgnoreCase("metadata") && this.metadata != null) {
            // Localized text wins only when some was found, so a theme without a translation keeps
            // its plain title and description.
            if (this.descriptionText.length() != 0) {
                this.metadata.description = this.descriptionText;
            }
            if (this.titleText.length() != 0) {
                this.metadata.title = this.titleText;
            }
        }
    }

    /**
     * Text is appended rather than assigned because SAX may deliver one element's text in several
     * calls.
     */
    public final void characters(char[] ch, int start, int length) {
        if (this.metadata != null) {
            String value = new String(ch, start, length);
            if ("title".equalsIgnoreCase(this.name)) {
                this.metadata.title += value;
            } else if ("author".equalsIgnoreCase(this.name)) {
                this.metadata.author += value;
            } else if ("version".equalsIgnoreCase(this.name)) {
                this.metadata.version += value;
            } else if ("magiclockerVersionCode".equalsIgnoreCase(this.name)) {
                this.metadata.versionCode += value;
                // The theme's schema is the app version it was made for.
                this.metadata.schemaVersion = this.metadata.versionCode;
            } else if ("action-request".equalsIgnoreCase(this.name)) {
                // text of action-request is ignored
            } else {
                // The plain tags are tested first. With an English locale the localized tags equal
                // "title" and "description", so these branches catch them and the localized
                // buffers stay empty.
                if ("description".equalsIgnoreCase(this.name)) {
                    this.metadata.description += value;
                } else if (this.titleTag.equalsIgnoreCase(this.name)) {
                    this.titleText += value;
                } else if (this.descriptionTag.equalsIgnoreCase(this.name)) {
                    this.descriptionText += value;
                }
            }
        }
    }

    public final ThemeMetadata getMetadata() {
        return this.metadata;
    }
}
