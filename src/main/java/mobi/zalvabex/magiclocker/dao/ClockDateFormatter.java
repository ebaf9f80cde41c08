/*
 * Keeps the lock screen's time text and date text current. The constructor computes the time once,
 * then registers a TickReceiver for minute ticks, clock changes and timezone changes. Each
 * broadcast posts a RefreshTickTask to handler, which calls refreshTime on that handler's thread.
 * refreshTime stores the formatted time, and also stores the moment it used in currentDate, which
 * getDateText later formats. The date uses customFormatter once a pattern setter has built one,
 * else the fixed weekday-month-day format. Every pattern passes through localizePattern first.
 */
package mobi.zalvabex.magiclocker.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;

public final class ClockDateFormatter
{
  /**
   * hh gives hours 01 to 12 with no AM/PM marker, so 13:05 formats as "01:05".
   */
  private static final SimpleDateFormat timeFormat12h = new SimpleDateFormat("hh:mm");//原来不用日历同样也显示12小时制啊
  private static final SimpleDateFormat timeFormat24h = new SimpleDateFormat("HH:mm");
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d");

  /**
   * Matches each run of day letters: in SimpleDateFormat, d is day of month and D is day of year.
   */
  public static Pattern dayPattern = Pattern.compile("[dD]+");
  private Context context;
  private Date currentDate;
  
  public static Calendar calendar;

  /**
   * Kept by setCustomPattern so that resetPattern can go back to it after a saved pattern is
   * dropped.
   */
  private String defaultPattern = null;
  private boolean customPatternEnabled = false;

  private String currentPattern = null;
  private int patternIndex = 0;

  private SimpleDateFormat customFormatter = null;

  private String timeText;
  private SimpleDateFormat currentFormatter = null;

  /**
   * Handler() binds to the looper of the thread that constructs this object, so construction must
   * happen on a looper thread, and broadcast-driven refreshes run there.
   */
  final Handler handler = new Handler();

  private final BroadcastReceiver tickReceiver = new TickReceiver(this);

  public ClockDateFormatter(Context context)
  {
	calendar = Calendar.getInstance();
    this.context = context;
    // Done before registering, so getTimeText and getDateText have values before the first
    // broadcast arrives.
    this.refreshTime();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.TIME_TICK");
    filter.addAction("android.intent.action.TIME_SET");
    filter.addAction("android.intent.action.TIMEZONE_CHANGED");
    context.registerReceiver(this.tickReceiver, filter);
  }

  final void refreshTime()
  {
    synchronized (this)
    {
      // Read on every refresh, so a change to the system 12/24-hour setting shows at the next
      // tick.
      boolean is24Hour = DateFormat.is24HourFormat(this.context);
      this.currentFormatter = (is24Hour ? timeFormat24h : timeFormat12h);
      Date now = new Date();
      this.timeText = this.currentFormatter.format(now);
      this.currentDate = now;
      DataCenter.updateTime();
    }
  }

  //使能自定义格式，将标志和日期正规化格式 传入，激活即可。
  public final void setCustomPattern(boolean enabled, String datePattern)
  {
    String localPattern = localizePattern(datePattern);
    this.customFormatter = new SimpleDateFormat(localPattern);
    this.currentPattern = localPattern;
    this.defaultPattern = localPattern;
    this.patternIndex = 0;
    // In this class the flag only feeds isCustomPatternEnabled; getDateText uses customFormatter
    // whether or not it is enabled.
    this.customPatternEnabled = enabled;
    if (enabled)
      MagicLockerApplication.getInstance().settingsCache.markCustomizable();
  }
  
  public final boolean isCustomPatternEnabled()
  {
    return this.customPatternEnabled;
  }

  public final int getPatternIndex()
  {
    return this.patternIndex;
  }

  //装载已保存的日期格式，在SharedPreferences中。
  public final void loadSavedPattern()
  {
    SharedPreferences preferences = ThemeSettingsManager.getCurrentPreferences();
    // savePattern stores the pattern unlocalized, so it is localized here on load; with no saved
    // pattern, nothing changes.
    String pattern = preferences.getString("PREF_DATE_F_", null);
    int index = preferences.getInt("PREF_DATE_I_", 0);
    if (pattern != null)
    {
      pattern = localizePattern(pattern);
      this.customFormatter = new SimpleDateFormat(pattern);
      this.currentPattern = pattern;
      this.patternIndex = index;
    }
  }

  private static String localizePattern(String pattern)
  {
	  //如果是中国
	  if(Locale.getDefault().getCountry().equalsIgnoreCase("cn")){
		  Matcher matcher = dayPattern.matcher(pattern);
		  // $0 is the whole match, so each run keeps its letters and gets 日 appended as literal
		  // text: "MMMM d" becomes "MMMM d日" and "yyyy-MM-dd" becomes "yyyy-MM-dd日".
		  pattern = matcher.replaceAll("$0日");
		  return pattern;
	  }else{
		  return pattern;
	  }
  }

  public final void resetPattern()
  {
    SharedPreferences preferences = ThemeSettingsManager.getCurrentPreferences();
    preferences.edit().remove("PREF_DATE_F_").commit();
    preferences.edit().remove("PREF_DATE_I_").commit();
    this.currentPattern = this.defaultPattern;
    this.patternIndex = 0;
    // When defaultPattern is null, customFormatter is left as it was.
    if (this.currentPattern != null)
    {
      this.customFormatter = new SimpleDateFormat(this.currentPattern);
    }
  }

  //将标注好的日期格式 保存在SharedPreferences中
  public final void savePattern(String pattern, String index)
  {
    String localPattern = localizePattern(pattern);
    this.customFormatter = new SimpleDateFormat(localPattern);
    this.currentPattern = localPattern;
    // A non-numeric index throws NumberFormatException here, after the formatter and pattern are
    // already replaced but before anything is written.
    this.patternIndex = Integer.valueOf(index).intValue();

    SharedPreferences preferences = ThemeSettingsManager
        .getCurrentPreferences();
    // The raw pattern is saved, not localPattern, so loading it back appends 日 only once.
    preferences.edit()
        .putString("PREF_DATE_F_", pattern).commit();
    preferences.edit()
        .putInt("PREF_DATE_I_", this.patternIndex).commit();
  }

  public final void clearPattern()
  {
    // Afterwards getDateText falls back to dateFormat; the preferences are untouched, so
    // loadSavedPattern can restore the saved pattern.
    this.customFormatter = null;
    this.currentPattern = null;
    this.patternIndex = 0;
    this.defaultPattern = null;
    this.customPatternEnabled = false;
  }

  public final String getTimeText()
  {
    return this.timeText;
  }

  /*Object Name:
   *日期变量（格式化输出定制化）
   *
   *Object Member:
   *currentDate,DateFormat
   *
   *Object Method:
   *formatDate,getDateText
   * */

  public final String getDateText()
  {
    if (this.customFormatter != null)
    {
      return this.customFormatter.format(this.currentDate);
    }
    return dateFormat.format(this.currentDate);
  }

  public final String formatDate(SimpleDateFormat pattern,boolean needCurrentDate)
  {
	if(needCurrentDate){
		this.currentDate = new Date();
	}
	// With needCurrentDate true, the stored date moves to now, and getDateText also shows that
	// date until the next refresh, while timeText stays as it was; with false, the last refreshed
	// date is formatted.
	return pattern.format(this.currentDate);
  }
}
