/*
 * Turns an action key string into a launch on the device. perform passes the key to launch, which
 * matches it case-insensitively against a fixed set of names and then either starts a matching
 * Intent or drives the application's music controller. A key beginning with "uri" instead builds a
 * view Intent from the optional ActionContext, whose scheme prefixes the formatted URI. Subclasses
 * reuse launch with other keys and override isChecked, isHome and perform to change what a key
 * means.
 */
package mobi.zalvabex.magiclocker.action;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

public class Action {
    private String key;
    /**
     * Null unless the two-argument constructor is used; only the "uri" branch of launch reads it,
     * and without it that branch falls back to about:blank.
     */
    private ActionContext context = null;

    public Action(String key) {
        this.key = key;
    }

    public Action(String key, ActionContext context) {
        this.key = key;
        this.context = context;
    }

    /**
     * Base actions never report a checked state, so ActionRegistry.run goes on to perform them.
     */
    public boolean isChecked() {
        return false;
    }

    public boolean isHome() {
        return key.equalsIgnoreCase("home");
    }

    public boolean perform(Activity parent) {
        return launch(parent, key);
    }

    protected final String getKey() {
        return key;
    }

    /**
     * Returns true after any branch finishes, including a key that matches no branch. It returns
     * false only when an ActivityNotFoundException reaches the outer catch; other exceptions
     * propagate to the caller.
     */
    protected final boolean launch(Activity parent, String action) {
        boolean result = false;
        try {
            if (action.equalsIgnoreCase("home")) {
                ActivityManager activityManager = (ActivityManager) parent.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for the three most recent tasks, where index 1 is the task just below the
                // current one. The home screen is started only when that task's top activity is
                // the system recents screen; otherwise nothing is launched.
                List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(3);
                @SuppressWarnings("deprecation")
                String recentActivityClassName = taskList.get(1).topActivity.getClassName();
                if (recentActivityClassName.endsWith("com.android.systemui.recent.RecentsActivity")) {
                    final Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    parent.startActivity(intent);
                }
            } else if (action.equalsIgnoreCase("phone.logs")) {
                // Views the call log directory type rather than a single entry.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android.cursor.dir/calls");
                parent.startActivity(intent);
            } else if (action.equalsIgnoreCase("sms.logs")) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setType("vnd.android-dir/mms-sms");
                intent.addCategory("android.intent.category.DEFAULT");
                parent.startActivity(intent);
            } else if (action.equalsIgnoreCase("music.player")) {
                try {
                    parent.startActivity(new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER, null));
                } catch (final ActivityNotFoundException e) {
                    final Intent playerIntent = new Intent("android.intent.action.MAIN");
                    playerIntent.setClassName("com.htc.music", "com.htc.music.HtcMusic");
                    parent.startActivity(playerIntent);
                }
            } else if (action.equalsIgnoreCase("camera.photo")) {
                parent.startActivity(new Intent("android.media.action.STILL_IMAGE_CAMERA", null));
            } else if (action.equalsIgnoreCase("browser")) {
                // Viewing about:blank opens whatever handles web URIs with an empty page.
                parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank")));
            } else if (action.equalsIgnoreCase("email.compose")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                parent.startActivity(intent);
            } else if (action.equalsIgnoreCase("email.gmail")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivity");
                parent.startActivity(intent);
            } else if (action.startsWith("uri")) {
                String url = "about:blank";
                String scheme = null;
                if (this.context != null) {
                    url = this.context.uri != null ? this.context.uri.format() : url;
                    scheme = this.context.scheme != null ? this.context.scheme.format() : scheme;
                }
                // A scheme adds its prefix only when the URI lacks it: scheme "tel" with URI "123"
                // gives "tel:123", while "tel:123" is left as is. Unknown schemes leave the URI
                // unchanged.
                if (scheme != null) {
                    if (scheme.equalsIgnoreCase("tel")) {
                        if (!url.startsWith("tel:")) {
                            url = "tel:" + url;
                        }
                    } else if (scheme.equalsIgnoreCase("mail")) {
                        if (!url.startsWith("mailto:")) {
                            url = "mailto:" + url;
                        }
                    } else if (scheme.equalsIgnoreCase("http")) {
                        if (!url.startsWith("http://")) {
                            url = "http://" + url;
                        }
                    } else if (scheme.equalsIgnoreCase("market")) {
                        if (!url.startsWith("market://")) {
                            url = "market://" + url;
                        }
                    } else if (scheme.equalsIgnoreCase("geo")) {
                        if (!url.startsWith("geo:")) {
                            url = "geo:" + url;
                        }
                    }
                }
                parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (action.equalsIgnoreCase("player.togglepause")) {
                // Player commands go to the application's music controller instead of an Intent.
                MagicLockerApplication.getInstance().musicController.playPause();
            } else if (action.equalsIgnoreCase("player.previous")) {
                MagicLockerApplication.getInstance().musicController.previous();
            } else if (action.equalsIgnoreCase("player.next")) {
                MagicLockerApplication.getInstance().musicController.next();
            } else if (action.equalsIgnoreCase("player.play")) {
                MagicLockerApplication.getInstance().musicController.play();
            } else if (action.equalsIgnoreCase("player.stop")) {
                MagicLockerApplication.getInstance().musicController.stop();
            }
            result = true;
        } catch (ActivityNotFoundException e) {
        }
        return result;
    }
}
