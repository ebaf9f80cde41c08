/*
 * Groups resource ids into nested classes by kind. The string, view id, layout and drawable ids
 * are copied from R, while ResourceIds holds three fixed int values. Code refers to an id as, for
 * example, Resource.Str.resetTitle rather than naming R directly.
 */
package mobi.zalvabex.magiclocker.resources;

/**
 * Resource ids that the customization screens read through this indirection, so that a theme
 * package can ship the same screens with its own R.
 */

public final class Resource
{
   /**
    * Holds resource IDs.
    *
    */
   public static final class ResourceIds
   {
      /**
       * Assigned in the static block rather than at declaration, so these are not constant
       * expressions: other classes read them at run time instead of having the values copied in
       * when compiled.
       */
      public static final int firstResId;
      public static final int themeCustomizationMore;
      public static final int themeCustomizationShortcuts;
      static
      {
         firstResId = 2130968578;
         themeCustomizationMore = 2130968579;
         themeCustomizationShortcuts = 2130968580;
      }
   }

   public static final class Str
   {
      /**
       * Each field copies one R.string id under a shorter name; the group covers the shortcut,
       * more-settings, reset and theme-detail texts.
       */
      public static final int shortcutsTitle = R.string.theme_shortcuts_title;
      public static final int shortcutSummary = R.string.theme_shortcut_summary;
      public static final int noShortcutsTitle = R.string.theme_no_shortcuts_title;
      public static final int noShortcutsSummary = R.string.theme_no_shortcuts_summary;
      public static final int moreSettingsTitle = R.string.theme_more_settings_title;
      public static final int noMoreSettings = R.string.theme_no_more_settings;
      public static final int resetCategoryTitle = R.string.theme_reset_category_title;
      public static final int resetTitle = R.string.theme_reset_title;
      public static final int resetSummary = R.string.theme_reset_summary;
      public static final int themeDetailTitle = R.string.theme_detail_title;
      public static final int themeNameLabel = R.string.theme_name_label;
      public static final int themeVersionLabel = R.string.theme_version_label;
      public static final int themeAuthorLabel = R.string.theme_author_label;
      public static final int themeDescriptionLabel = R.string.theme_description_label;
   }

   public static final class Id
   {
      /**
       * View ids copied from R.id under the same theme_ names.
       */
      public static final int themeIcon = R.id.theme_icon;
      public static final int themeBackground = R.id.theme_background;
      public static final int themeNameVersion = R.id.theme_name_version;
      public static final int themeAuthor = R.id.theme_author;
      public static final int themeDescription = R.id.theme_description;
   }

   public static final class Layout
   {
      /**
       * The only layout id in this class.
       */
      public static final int themeDetail = R.layout.theme_detail;
   }

   public static final class DrawableResources
   {
      /**
       * Three background drawables: a default one and two partner variants.
       */
      public static final int defaultBackground = R.drawable.theme_detail_bg_default;
      public static final int firstPartnerBackground = R.drawable.theme_detail_bg_partner1;
      public static final int secondPartnerBackground = R.drawable.theme_detail_bg_partner2;
   }
}
