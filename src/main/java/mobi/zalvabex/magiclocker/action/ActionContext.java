/*
 * Holds optional scheme and URI text that the "uri" action formats when launched.
 */
package mobi.zalvabex.magiclocker.action;

import mobi.zalvabex.magiclocker.element.FormattedText;

public final class ActionContext {
    public FormattedText scheme;
    public FormattedText uri;
}
