package mobi.zalvabex.magiclocker.resources;

/**
 * Empty marker class.
 */

public final class ResourceMarker
{
}
