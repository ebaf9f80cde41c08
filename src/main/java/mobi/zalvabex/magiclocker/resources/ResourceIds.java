package mobi.zalvabex.magiclocker.resources;

/**
 * Holds resource IDs.
 *
 */

public final class ResourceIds
{
   public static final int firstResId;
   public static final int secondResId;
   public static final int thirdResId;
   static
   {
      firstResId = 2130968578;
      secondResId = 2130968579;
      thirdResId = 2130968580;
   }
}
