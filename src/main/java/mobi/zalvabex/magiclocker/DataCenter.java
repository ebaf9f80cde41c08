/*
 * Evaluates lock-screen expressions to integers with one shared JEP engine. The engine is fed by
 * built-in time, device, touch and music values, plus the setting, shortcut, gesture and control
 * variables found in the expressions. addExpression declares the variables an expression uses,
 * parses it once under each known key its text contains into expressionsByKey, and returns a
 * result slot. Each update or set method stores the value in valueMap, re-evaluates the
 * expressions filed under that key through updateExpressions, then binds the value in the engine.
 * syncResultCache copies the slots into an int array that getResult reads and later updates write.
 * resetState drops expressions and non-built-in variables before a new layout is registered.
 */
package mobi.zalvabex.magiclocker;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Comparative;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.zalvabex.magiclocker.dao.BatteryInfoReceiver;
import mobi.zalvabex.magiclocker.functions.ComparisonFunction;
import mobi.zalvabex.magiclocker.functions.MinMaxFunction;
import mobi.zalvabex.magiclocker.functions.string.StringLengthFunction;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

// 独立于 Activity 外，管理内置值、控制值和设置值，根据以上信息来动态计算表达式。
public final class DataCenter {
	// 用于完成格式化指定字符串键的缓存
	private static StringBuffer settingKeyBuffer = new StringBuffer();
	/**
	 * Reused by controlKey the way settingKeyBuffer is reused by settingKey: each call clears it
	 * and returns a new String of its contents, so callers never hold the buffer itself.
	 */
	private static StringBuffer controlKeyBuffer = new StringBuffer();

	// 根据正则表达式来判断给定字符串属于哪一类数据
	public static Pattern settingPattern = Pattern.compile("(\\$setting\\.\\w*)");
	/**
	 * Matches names such as $shortcut.camera.changed; addExpression files these under settingKeys,
	 * so resetState clears them along with the settings.
	 */
	public static Pattern shortcutChangedPattern = Pattern.compile("(\\$shortcut\\.\\w*\\.changed)");
	/**
	 * On $control.btn.x this pattern yields $control.btn.x, while controlPattern below also
	 * matches its prefix $control.btn because \w stops at the dot; collectControlKeysFor keeps
	 * both.
	 */
	public static Pattern controlPropertyPattern = Pattern.compile("(\\$control\\.\\w*\\.\\w*)");
	public static Pattern controlPattern = Pattern.compile("(\\$control\\.\\w*)");
	/**
	 * With the lazy +?, find stops after one digit, while matches still needs the whole string to
	 * be an optional sign followed by digits.
	 */
	public static Pattern numberPattern = Pattern.compile("[+-]?\\d+?");

	// 程序初次启动时就加入到表达式计算引擎中的常数
	private static List builtinKeys = new ArrayList();
	static {	
		// 根据时间值决定的属性
		builtinKeys.add("time");
		builtinKeys.add("touch_x");
		builtinKeys.add("touch_y");

		// 设备相关的属性
		builtinKeys.add("battery_level");
		builtinKeys.add("sms_unread_count");
		builtinKeys.add("call_missed_count");

		// 精细的时间属性
		builtinKeys.add("ampm");
		builtinKeys.add("hour12");
		builtinKeys.add("hour24");
		builtinKeys.add("minute");
		builtinKeys.add("second");
		builtinKeys.add("year");
		builtinKeys.add("month");
		builtinKeys.add("date");
		builtinKeys.add("day_of_week");

		// 屏幕大小信息
		builtinKeys.add("screen_width");
		builtinKeys.add("screen_height");

		builtinKeys.add("battery_state"); // 电池的充电状态
		builtinKeys.add("touch_begin_x"); // 触笔按下时的位置
		builtinKeys.add("touch_begin_y");

		// 状态栏高度，如果没有显示状态栏则为0
		builtinKeys.add("status_bar_height");

		// 铃声模式
		builtinKeys.add("ringer_mode");
		
		//音乐播放情况
		builtinKeys.add("music_state");

		// 音乐播放信息
		builtinKeys.add("music_track_name");
		builtinKeys.add("music_album_name");
		builtinKeys.add("music_artist_name");
	}
	
	// 状态栏高度，隐藏状态栏时为0
	public static int statusBarHeight = 0;
	
	// 手势的参数名称
	private static List gestureKeys = new ArrayList();
	static {
		// Suffixes that addExpression searches for after a dot; the text from the nearest
		// preceding $ through the suffix, such as swipe.move_x, becomes a gesture variable.
		gestureKeys.add("move_x");
		gestureKeys.add("move_y");
		gestureKeys.add("move_dist");
		gestureKeys.add("state");
		gestureKeys.add("up_x");
		gestureKeys.add("up_y");
	}
	
	/**
	 * Names of gesture variables found by addExpression; unlike settingKeys and controlKeys below,
	 * which accept duplicates, this list is checked before each add.
	 */
	private static List expressionKeys = new ArrayList();
	private static List settingKeys = new ArrayList();
	private static List controlKeys = new ArrayList();
	/**
	 * Maps normalized expression text to its Integer slot in resultList, so the same expression
	 * registered twice shares one slot.
	 */
	private static HashMap keyIndexMap = new HashMap();
	/**
	 * Maps a variable name to the list of ExpressionEntry objects that must be re-evaluated when
	 * that variable changes.
	 */
	private static HashMap expressionsByKey = new HashMap();
	/**
	 * Holds each slot's latest Integer result until syncResultCache copies it; resultCache stays
	 * null until then, and once it is set updateExpressions writes there instead.
	 */
	private static List resultList = new ArrayList();
	private static int[] resultCache = null;
	/**
	 * Set by updateUsageFlags when any normalized text mentions $second or a touch coordinate, and
	 * cleared only by resetState; updateSeconds and updateTouch do nothing while their flag is
	 * false.
	 */
	private static boolean secondUsed = false;
	private static boolean touchUsed = false;

	// 是否用到音乐播放情况
	public static boolean musicUsed = false;
	
	// 用于换算窗口大小和当前设备屏幕大小的缩放系数
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	
	/**
	 * Design size of the loaded layout, exposed as screen_width and screen_height and used as the
	 * divisor for scaleX and scaleY.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	
	// 定时器最长间隔
	public static long normalFrameInterval = 100; // 默认为 10FPS
	public static long touchedFrameInterval = 35;  // 默认为 28FPS
	
	// 两个散列表分别用于在计算中保存数值和字符串值
	public static HashMap valueMap = new HashMap();
	public static HashMap stringValueMap = new HashMap();
	
	/**
	 * Single engine holding every variable; expressions parsed from it read whatever values are
	 * bound at the moment they are evaluated.
	 */
	private static JEP engine = new JEP();
	static{
		// Static blocks and field initializers run in source order, so this block can use
		// builtinKeys, valueMap and the other collections declared above it, and it must stay
		// below them.
		engine.addStandardFunctions();
		engine.addStandardConstants();
		
		// 加入额外的数学函数
		engine.addFunction("min", new MinMaxFunction(false));
		engine.addFunction("max", new MinMaxFunction(true));
		engine.addFunction("le", new  ComparisonFunction(Comparative.LE));
		engine.addFunction("ge", new  ComparisonFunction(Comparative.GE));
		engine.addFunction("lt", new  ComparisonFunction(Comparative.LT));
		engine.addFunction("gt", new ComparisonFunction(Comparative.GT));
		engine.addFunction("eq", new ComparisonFunction(Comparative.EQ));
		engine.addFunction("len", new StringLengthFunction());
		
		// 初始化内置属性
		for(String key : (List<String>)builtinKeys){
			// Declaring every built-in with 0 lets any expression that names one parse before its
			// first real update.
			engine.addVariable(key, 0d);
		}
		
		// 初始化内置属性
		updateTouch(0, 0);
		// Placeholder values that stay in effect until refreshSystemStatus supplies real readings.
		// updateTouch does nothing here because touchUsed is still false.
		updateBatteryLevel(92);
		updateSmsUnreadCount(0);
		updateMissedCallCount(0);
		updateRingerMode(0);
		updateBatteryState(1);
		
		// 初始化音乐播放情况
		updateMusicState(false);
		updateMusicNames("", "", "");
	}
	
	//根据控件名获取快捷方式名
	public static String toShortcutName(String controlName){
		// Strips an optional leading $ and then the 9 characters of shortcut., so $shortcut.camera
		// gives camera; a name shorter than that throws StringIndexOutOfBoundsException.
		if(controlName.startsWith("$")){
			controlName = controlName.substring(1);
		}
		int index = "shortcut.".length();
		return controlName.substring(index); 
	}

	/**
	 * Builds setting.<name> in the shared buffer, so color gives setting.color; the returned
	 * String does not change on later calls.
	 */
	private static String settingKey(String name){
		return settingKeyBuffer.delete(0, settingKeyBuffer.length()).append("setting.").append(name).toString();
	}
	
	// 替换设置变量名使其可以标准化地存储在键值散列表中
	public static String toSettingName(String controlName){
		// Works like toShortcutName with the 8-character prefix setting., so $setting.color gives
		// color.
		if(controlName.startsWith("$")){
			controlName = controlName.substring(1);
		}
		int index = "setting.".length();
		return controlName.substring(index); 
	}

	// 格式化控制组件名
	public static String controlKey(String id){
		// btn becomes control.btn, the form under which control variables are stored in valueMap
		// and in the engine.
		return controlKeyBuffer.delete(0, controlKeyBuffer.length()).append("control.").append(id).toString();
	}
	
	// 将表达式格式化成控制表达式（去掉 $ 符号）
	public static String normalizeExpression(String input){
		// Usage flags are checked first because they look for $second, $touch_x and $music_, which
		// the replace then removes; $battery_level*2 comes back as battery_level*2.
		updateUsageFlags(input);
		return input.replace("$", "");
	}
	
	// 将表达式格式化成控制表达式（去掉 $ 符号）
	public static String normalizeKey(String key){
		// Same as normalizeExpression, used where the text is a variable name rather than a whole
		// expression; it likewise sets usage flags as a side effect.
		updateUsageFlags(key);
		return key.replace("$", "");
	}
	
	/**
	 * Files the parsed expression under key when its text contains that key, at most once per key,
	 * so updates to key re-evaluate it; throws IllegalAttributeException when parsing yields null.
	 */
	private static void registerExpressionFor(String expressionName, String key) throws IllegalAttributeException {
		// 寻找表达式中是否含有对应的属性名
		if(expressionName.contains(key)){
			// Reached on a plain substring test, so an expression is filed under every key whose
			// text appears anywhere inside it, not only under whole variable names; a key gets its
			// list on its first match.
			if(!expressionsByKey.containsKey(key)){
				expressionsByKey.put(key, new ArrayList());
			}
			List expressionList = (List)expressionsByKey.get(key);
			int listSize = expressionList.size();
			boolean expressionExists = false;
			for(int i = 0; i < listSize; i++){
				ExpressionEntry entry = (ExpressionEntry)expressionList.get(i);
				// Entries are compared case-insensitively, so battery_level*2 and BATTERY_LEVEL*2
				// count as the same expression under this key.
				if(entry.name.equalsIgnoreCase(expressionName)){
					expressionExists = true;
					break; // 这条表达式已经存在
				}
			}
			if(!expressionExists){
				// 建立这条表达式类型的索引记录
				// 因为需要一次性预编译好所有可能存在的表达式，所以对于存在依赖关系的属性名，
				// 在对应的组件属性中需要重新建立一遍相同的表达式
				ExpressionEntry entry = new ExpressionEntry();
				entry.name = expressionName;
				// Parsed separately for each key, so one expression text owns one Node per key it
				// is filed under.
				entry.expression = engine.parseExpression(expressionName);
				if(entry.expression == null){
					throw new IllegalAttributeException("DataCenter.getExpressionResultListIndex", "Failed to parse expression : " + expressionName);
				}
				expressionList.add(entry);
			}
		}
	}
	
	// 用于寻找哪些状态值的更新需要重新计算当前表达式
	private static void updateUsageFlags(String keyOrExp){

		// 只有使用到秒数值的表达式才需要注册秒定时器
		if (keyOrExp.contains("$second")) {
			secondUsed = true;
		}

		// 触摸值使用时才精细触摸坐标的定时回调
		if (keyOrExp.contains("$touch_x") || keyOrExp.contains("$touch_y")) {
			// Either coordinate sets this flag, since updateTouch updates both together.
			touchUsed = true;
		}

		// 使用到音乐播放情况的控制元件才进行音乐播放情况的初始化
		if (keyOrExp.contains("$music_")) {
			musicUsed = true;
		}
	}
	
	/**
	 * Returns the result slot for expressionName after declaring the setting, shortcut, gesture
	 * and control variables it mentions and filing its parsed form under every matching key; read
	 * the slot with getResult.
	 */
	public static int addExpression(String expressionName) throws IllegalAttributeException {
	
		// 首先收集其中的设置变量
		Matcher matcher = settingPattern.matcher(expressionName);
		while(matcher.find()){
			// 根据表达式中每个设置键更新数值
			String key = normalizeKey(matcher.group(1));
			// Not checked for duplicates, so a setting used in several expressions appears several
			// times; resetState removes each copy.
			settingKeys.add(key);
			engine.addVariable(key, 0d);
		}
		
		// 收集其中的快捷方式状态
		matcher = shortcutChangedPattern.matcher(expressionName);
		while(matcher.find()){
			// 根据表达式中每个设置键更新数值
			String key = normalizeKey(matcher.group(1));
			settingKeys.add(key);
			engine.addVariable(key, 0d);
		}
		
		// 解析出手势状态
		boolean gestureFound = true;
		String currentExpression = expressionName;
		List foundGestureNames = new ArrayList();
		while(gestureFound){
			gestureFound = false;
			for(int i = 0; i < gestureKeys.size(); i++){
				String gestureKey = "." + (String)gestureKeys.get(i);
				if(currentExpression.contains(gestureKey)){
					// With no $ before the suffix, lastIndexOf returns -1 and the name starts at
					// index 0.
					int startIndex = currentExpression.substring(0, currentExpression.indexOf(gestureKey)).lastIndexOf("$") + 1;
					int endIndex = currentExpression.indexOf(gestureKey);
					String gestureName = currentExpression.substring(startIndex, gestureKey.length() + endIndex);
					foundGestureNames.add(gestureName);
					// Removing the name also removes the suffix it ends with, so each pass shrinks
					// the text and the loop ends.
					currentExpression = currentExpression.replace(gestureName, "");
					gestureFound = true;
				}
			}
		}
		
		if(foundGestureNames.size() != 0){
			for(int i = 0; i < foundGestureNames.size(); i++){
				String gestureKey = (String)foundGestureNames.get(i);
				// Only new gesture names are added and declared with 0.
				if(!expressionKeys.contains(gestureKey)){
					expressionKeys.add(gestureKey);
					engine.addVariable(gestureKey, 0d);
				}
			}
		}
		
		collectControlKeysFor(expressionName);
		
		// 加入表达式结果索引
		String normalExpressionName = normalizeKey(expressionName);
		
		int expressionResultIndex; // 缓存结果索引
		// A new normalized expression takes the next free slot, for example 0 and then 1, with
		// result 0 until a key it uses is updated; a repeat returns its existing slot.
		if (!keyIndexMap.containsKey(normalExpressionName)) {
			expressionResultIndex = resultList.size();
			keyIndexMap.put(normalExpressionName, expressionResultIndex);
			resultList.add(0);
		} else {
			expressionResultIndex = ((Integer) keyIndexMap.get(normalExpressionName))
					.intValue();
		}
		
		// 首先编译好最基本的表达式
		int basicKeyCount = builtinKeys.size();
		for (int j = 0; j < basicKeyCount; j++) {
			// Checked against every built-in key and, below, every gesture, setting and control
			// key known so far, including those collected from earlier expressions.
			registerExpressionFor(normalExpressionName, (String)builtinKeys.get(j));
		}
		
		// 再编译手势状态键
		int expressionCount = expressionKeys.size();
		for (int j = 0; j < expressionCount; j++) {
			registerExpressionFor(normalizeKey(expressionName),
					(String) expressionKeys.get(j));
		}
	
		// 编译设定键
		int settingCount = settingKeys.size();
		for (int i = 0; i < settingCount; i++) {
			registerExpressionFor(normalizeKey(expressionName),
					(String) settingKeys.get(i));
		}
	
		// 编译组件状态键
		int controlCount = controlKeys.size();
		for (int i = 0; i < controlCount; i++) {
			registerExpressionFor(normalizeKey(expressionName),
					(String) controlKeys.get(i));
		}
		return expressionResultIndex;
	}
	
	public static int getResult(int index){
		// Reads 0 for every slot until syncResultCache has run; index must come from
		// addExpression, and an index at or past the cache length throws
		// ArrayIndexOutOfBoundsException.
		if(resultCache != null){
			return resultCache[index];
		} else{
			return 0;
		}
	}
	
	// 用于添加控件状态
	private static void collectControlKeysFor(String keyOrExp){
		// For $control.btn.x+$control.pad this adds control.btn.x, then control.btn and
		// control.pad, each declared with 0; repeats are added again.
		Matcher matcher = controlPropertyPattern.matcher(keyOrExp);
		while(matcher.find()){
			String keyOrExpPattern = normalizeKey(matcher.group(1));
			controlKeys.add(keyOrExpPattern);
			engine.addVariable(keyOrExpPattern, 0d);
		}
		
		// 若有控件名
		matcher = controlPattern.matcher(keyOrExp);
		while(matcher.find()){
			String keyOrExpPattern = normalizeKey(matcher.group(1));
			controlKeys.add(keyOrExpPattern);
			engine.addVariable(keyOrExpPattern, 0d);
		}
	}
	
	private synchronized static void updateExpressions(String key, int value){
		// Re-evaluates each expression filed under key and stores its truncated result in the
		// cache or in resultList; entries whose text has no slot are skipped. Holding the class
		// lock serializes evaluation with the other synchronized updates.
		List expressionList = (List)expressionsByKey.get(key);
		if (expressionList != null) {
			for (Object expressionObj : expressionList) {
				ExpressionEntry entry = (ExpressionEntry) expressionObj;
				Integer expressionResultIndex = (Integer) keyIndexMap
						.get(entry.name);
				if (expressionResultIndex != null) {
					// Before each evaluation the key is bound in the engine so the expression sees
					// the new value; the caller binds it again afterwards, which also covers keys
					// with no expressions.
					int resultIndex = expressionResultIndex.intValue();
					
					// 绑定到表达式计算引擎中
					engine.addVariable(key, value);

					// 重新计算表达式
					int result = 0;
					try {
						// Double.intValue truncates toward zero, so 7.9 gives 7 and -2.5 gives -2;
						// any failure, including a non-Double result, is logged and leaves 0.
						result = ((Double) engine.evaluate(entry.expression))
								.intValue();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					// 更新计算结果的缓存
					if (resultCache != null) {
						// Once syncResultCache has run, results go only to the array and
						// resultList keeps its older values.
						resultCache[resultIndex] = result;
					} else {
						resultList.set(resultIndex, result);
					}
				}
			}
		}
	}
	
	// 常用方法封装
	
	// 用于通过定时器更新秒数值
	public synchronized static void updateSeconds(){
		// Runs only after some expression has mentioned $second.
		if(secondUsed){
			Calendar calendar = Calendar.getInstance();
		
			int seconds = calendar.get(Calendar.SECOND);
			valueMap.put("second", seconds);
			updateExpressions("second", seconds);
			engine.addVariable("second", seconds);
		}
	}
	
	/**
	 * Each calendar field follows the same order: store it in valueMap, re-evaluate its
	 * dependents, then bind it in the engine. second is refreshed here even when secondUsed is
	 * false.
	 */
	public synchronized static void updateTime(){
		Calendar calendar = Calendar.getInstance();
		
		// time holds the millisecond within the current second, 0 to 999, not a full timestamp.
		int milliseconds = calendar.get(Calendar.MILLISECOND);
		valueMap.put("time", milliseconds);
		updateExpressions("time", milliseconds);
		engine.addVariable("time", milliseconds);
		
		// 12 小时表示法
		int hour12 = calendar.get(Calendar.HOUR);
		// Calendar.HOUR runs 0 to 11, so both noon and midnight give 0.
		valueMap.put("hour12", hour12);
		updateExpressions("hour12", hour12);
		engine.addVariable("hour12", hour12);
		
		// 24 小时表示法
		int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
		valueMap.put("hour24", hour24);
		updateExpressions("hour24", hour24);
		engine.addVariable("hour24", hour24);
		
		// 分钟
		int minute = calendar.get(Calendar.MINUTE);
		valueMap.put("minute", minute);
		updateExpressions("minute", minute);
		engine.addVariable("minute", minute);
		
		// 秒
		int second = calendar.get(Calendar.SECOND);
		valueMap.put("second", second);
		updateExpressions("second", second);
		engine.addVariable("second", second);

		// 年
		int year = calendar.get(Calendar.YEAR);
		valueMap.put("year", year);
		updateExpressions("year", year);
		engine.addVariable("year", year);
		
		// 月
		int month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based: January is 0 and December is 11.
		valueMap.put("month", month);
		updateExpressions("month", month);
		engine.addVariable("month", month);
		
		// 日
		int date = calendar.get(Calendar.DATE);
		valueMap.put("date", date);
		updateExpressions("date", date);
		engine.addVariable("date", date);
		
		// 星期
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday.
		valueMap.put("day_of_week", dayOfWeek);
		updateExpressions("day_of_week", dayOfWeek);
		engine.addVariable("day_of_week", dayOfWeek);
		
		// 上下午标志
		int amPm = calendar.get(Calendar.AM_PM);
		// Calendar.AM_PM gives 0 before noon and 1 after.
		valueMap.put("ampm", amPm);
		updateExpressions("ampm", amPm);
		engine.addVariable("ampm", amPm);
	}
	
	public synchronized static void updateRingerMode(int mode){
		valueMap.put("ringer_mode", mode);
		updateExpressions("ringer_mode", mode);
		engine.addVariable("ringer_mode", mode);
	}
	
	/**
	 * Shared by the three gesture update methods and used as their lock; updateExpressions also
	 * takes the class lock.
	 */
	private static StringBuffer keyBuffer = new StringBuffer();
	public static void updateMoveState(String gestureName, float x, float y, float distance){
		// 因为此方法可能会被调用很多次，不能使用 synchronized 修饰符
		synchronized(keyBuffer){
			// gestureName must be the name without $ as collected by addExpression; for example
			// swipe gives swipe.move_x.
			keyBuffer.delete(0, keyBuffer.length()).append(gestureName).append(".").append("move_x");
			valueMap.put(keyBuffer.toString(), (int)x);
			updateExpressions(keyBuffer.toString(), (int)x);
			// The engine receives the float value after dependents were evaluated with the
			// truncated int. For x = 12.7, valueMap stores 12 and dependents are re-evaluated with
			// 12, but later evaluations see 12.7.
			engine.addVariable(keyBuffer.toString(), x);
			
			keyBuffer.delete(0, keyBuffer.length()).append(gestureName).append(".").append("move_y");
			valueMap.put(keyBuffer.toString(), (int)y);
			updateExpressions(keyBuffer.toString(), (int)y);
			engine.addVariable(keyBuffer.toString(), y);
			
			keyBuffer.delete(0, keyBuffer.length()).append(gestureName).append(".").append("move_dist");
			valueMap.put(keyBuffer.toString(), (int)distance);
			updateExpressions(keyBuffer.toString(), (int)distance);
			engine.addVariable(keyBuffer.toString(), distance);
		}
	}
	
	public static void updateUpState(String gestureName, float x, float y){
		// 因为此方法可能会被调用很多次，不能使用 synchronized 修饰符
		synchronized(keyBuffer){
			// Same pattern as updateMoveState for the release point, with the same int-then-float
			// binding.
			keyBuffer.delete(0, keyBuffer.length()).append(gestureName).append(".").append("up_x");
			valueMap.put(keyBuffer.toString(), (int)x);
			updateExpressions(keyBuffer.toString(), (int)x);
			engine.addVariable(keyBuffer.toString(), x);
			
			keyBuffer.delete(0, keyBuffer.length()).append(gestureName).append(".").append("up_y");
			valueMap.put(keyBuffer.toString(), (int)y);
			updateExpressions(keyBuffer.toString(), (int)y);
			engine.addVariable(keyBuffer.toString(), y);
		}
	}
	
	public static void updateGestureState(String gestureName, int state){
		// 因为此方法可能会被调用很多次，不能使用 synchronized 修饰符
		synchronized(keyBuffer){
			// The state is an int, so valueMap, dependents and the engine all see the same number.
			keyBuffer.delete(0, keyBuffer.length()).append(gestureName).append(".").append("state");
			valueMap.put(keyBuffer.toString(), state);
			updateExpressions(keyBuffer.toString(), state);
			engine.addVariable(keyBuffer.toString(), state);
		}
	}
	
	public synchronized static void updateTouch(int x, int y){
		// Ignored until some expression mentions $touch_x or $touch_y; until then the engine keeps
		// its declared 0 for both.
		if(touchUsed){
			valueMap.put("touch_x", x);
			valueMap.put("touch_y", y);
			updateExpressions("touch_x", x);
			updateExpressions("touch_y", y);
			engine.addVariable("touch_x", x);
			engine.addVariable("touch_y", y);
		}
	}
	
	public synchronized static void updateTouchBegin(int x, int y){
		valueMap.put("touch_begin_x", x);
		valueMap.put("touch_begin_y", y);
		updateExpressions("touch_begin_x", x);
		updateExpressions("touch_begin_y", y);
		engine.addVariable("touch_begin_x", x);
		engine.addVariable("touch_begin_y", y);
	}
	
	public synchronized static void updateBatteryLevel(int percent){
		valueMap.put("battery_level", percent);
		updateExpressions("battery_level", percent);
		engine.addVariable("battery_level", percent);
	}
	
	public synchronized static void updateSmsUnreadCount(int smsUnreadCount){
		valueMap.put("sms_unread_count", smsUnreadCount);
		updateExpressions("sms_unread_count", smsUnreadCount);
		engine.addVariable("sms_unread_count", smsUnreadCount);
	}
	
	public synchronized static void updateMissedCallCount(int missedCallCount){
		valueMap.put("call_missed_count", missedCallCount);
		updateExpressions("call_missed_count", missedCallCount);
		engine.addVariable("call_missed_count", missedCallCount);
	}
	
	public synchronized static void updateScreenSize(Context c){
		// The real device size comes from MagicLockerApplication, while the values exposed to
		// expressions below are the layout's design size.
		int realScreenWidth = MagicLockerApplication.screenWidth;
		int realScreenHeight = MagicLockerApplication.screenHeight;
		
		// 在原来基础上加上状态栏的高度
		int height;
		if(MagicLockerApplication.enableHideStatusBar){
			statusBarHeight = 0;
			height = 0;
		}
		else{
			// 读取系统状态栏高度，读取失败时为默认值 38
			statusBarHeight = DataCenter.readStatusBarHeight(c);
			
			// 宽度不小于 540 的设备上使用固定高度 31
			if(realScreenWidth >= 540){
				height = 31;
			} else{
				height = statusBarHeight;
			}
		}
			
		// screen_width and screen_height report the design fields, 480 by 800 unless changed, not
		// the device size.
		valueMap.put("screen_width", screenWidth);
		valueMap.put("screen_height", screenHeight);
		valueMap.put("status_bar_height", height);

		updateExpressions("screen_width", screenWidth);
		updateExpressions("screen_height", screenHeight);
		updateExpressions("status_bar_height", height);
		engine.addVariable("screen_width", screenWidth);
		engine.addVariable("screen_height", screenHeight);
		engine.addVariable("status_bar_height", height);

		// 缩放系数
		scaleX = ((float)(realScreenWidth)) / ((float)screenWidth);
		scaleY = ((float)(realScreenHeight)) / ((float)screenHeight);
	}
	
	public synchronized static void updateBatteryState(int batteryState){
		valueMap.put("battery_state", batteryState);
		updateExpressions("battery_state", batteryState);
		engine.addVariable("battery_state", batteryState);
	}
	
	public synchronized static void setSettingInt(String key, int value){
		// Key color is stored as setting.color, the name addExpression derives from
		// $setting.color.
		String fullKey = settingKey(key);
		valueMap.put(fullKey, value);
		updateExpressions(fullKey, value);
		engine.addVariable(fullKey, value);
	}
	
	public synchronized static void setSettingString(String key, String value){
		// String settings go only to stringValueMap and the engine; no dependent expression is
		// re-evaluated.
		String fullKey = settingKey(key);
		stringValueMap.put(fullKey, value);
		engine.addVariable(fullKey, value);
	}
	
	public static int getSettingInt(String key){
		// Returns 0 for a setting never set as an int.
		key = settingKey(key);
		Integer result = (Integer)valueMap.get(key);
		if(result == null){
			return 0;
		} else{
			return result.intValue();
		}
	}
	
	public static String getSettingString(String key){
		// Returns null when the setting was never set as a string.
		key = settingKey(key);
		return (String)stringValueMap.get(key);
	}
	
	public synchronized static void setControlInt(String key, int value){
		// btn becomes control.btn, matching the variable collected from $control.btn.
		key = controlKey(key);
		valueMap.put(key, value);
		updateExpressions(key, value);
		engine.addVariable(key, value);
	}
	
	public synchronized static void setShortcutChanged(String shortcutName, int state){
		// camera gives shortcut.camera.changed, the name addExpression derives from
		// $shortcut.camera.changed.
		String key = "shortcut." + shortcutName + ".changed";
		valueMap.put(key, state);
		updateExpressions(key, state);
		engine.addVariable(key, state);
	}
	
	// 更新音轨信息
	public synchronized static void updateMusicNames(String track, String album, String artist) {
		// Null parts become empty strings in both the map and the engine, and no expression is
		// re-evaluated here.
		stringValueMap.put("music_track_name", (track != null) ? track : "");
		engine.addVariable("music_track_name", (track != null) ? track : "");
		stringValueMap.put("music_album_name", (album != null) ? album : "");
		engine.addVariable("music_album_name", (album != null) ? album : "");
		stringValueMap.put("music_artist_name", (artist != null) ? artist : "");
		engine.addVariable("music_artist_name", (artist != null) ? artist : "");
	}
	
	// 更新音乐播放状态
	public synchronized static void updateMusicState(boolean state) {
		// true is stored as 1 and false as 0, so expressions can test it numerically.
		int musicState = (true == state) ? 1 : 0;
		valueMap.put("music_state", musicState);
		updateExpressions("music_state", musicState);
		engine.addVariable("music_state", musicState);
	}
	
	/**
	 * Re-reads time, screen size and battery values; it needs the application instance from
	 * MagicLockerApplication and the last values held by BatteryInfoReceiver.
	 */
	public static void refreshSystemStatus(){
		// 当前时间和日期
		DataCenter.updateTime();
		
		// 屏幕尺寸
		DataCenter.updateScreenSize(MagicLockerApplication.getInstance().getBaseContext());
		
		// 电池状态
		DataCenter.updateBatteryState(BatteryInfoReceiver.getLastChargeState());
		
		// 电池容量
		DataCenter.updateBatteryLevel(BatteryInfoReceiver.getLastLevel());
	}
	
	// 以下代码用于处理与壁纸格式化参数的反向操作
	private static List argList = new ArrayList();
	/**
	 * With paramString, key is a format string and paramString a comma-separated list of names or
	 * expressions whose values fill it; without paramString, key itself is looked up and shown.
	 * argList is shared, so its monitor guards each call.
	 */
	public static String formatExpression(String key, String paramString){
		synchronized(argList){
			try{
				if (paramString != null) {
					// Pieces are not trimmed, so each one is looked up exactly as written between
					// the commas.
					String[] childKeys = paramString.split(",");
					String result;
					
					// 组建参数列表，如果有不能正确处理的参数，禁止将该文本写入界面
					argList.clear();
					int length = childKeys.length;
					for(int i = 0; i < length; i ++){
						// Each piece resolves from valueMap first, then from stringValueMap, then
						// as an expression evaluated now and truncated to int.
						Object value = valueMap.get(childKeys[i]);
						if(value != null){
							argList.add(value);
						} else{
							value = stringValueMap.get(childKeys[i]);
							if(value != null){
								argList.add(value);
							} else{
								boolean isValueResolved = false;
								try {
									Node exp = engine.parse(childKeys[i]);
									if(exp != null){
										int expResult = ((Double)engine.evaluate(exp)).intValue();
										argList.add(Integer.valueOf(expResult));
										isValueResolved = true;
									}
								} catch (ParseException e) {
									Log.e("DataCenter", childKeys[i]);
									e.printStackTrace();
								} catch (Exception e) {
									Log.e("DataCenter", childKeys[i]);
									e.printStackTrace();
								}
								  catch (Throwable e) {
									Log.e("DataCenter", childKeys[i]);
									e.printStackTrace();
								}
								if(!isValueResolved){
									// One unresolved piece blanks the whole text rather than
									// formatting it with a gap.
									return ""; // 不返回任何结果
								}
							}
						}
					}
					// Key %d%% with paramString battery_level, stored as 92, gives 92%.
					result = String.format(key, argList.toArray());
					return result;
				} else{
					// Without parameters a string value wins, then an int shown as decimal, else
					// key itself: battery_level gives 92 and an unknown hello gives hello.
					String result = (String)stringValueMap.get(key);
					if(result == null){
						// 如果不是特殊的参数，需要通过字符串形式存放，则试图转换为数字型显示
						Integer value = (Integer)valueMap.get(key);
						if(value != null){
							result = String.valueOf(value);
						}
					}
					if(result != null){
						return result;
					} else{
						return key;
					}
				}
			} catch(IllegalFormatConversionException e){
				// Raised, for example, when %d meets a String argument; the arguments are logged
				// and empty text is returned.
				Log.d("DataCenter", "expression=" + key + " argv=" + paramString);
				for(int i = 0; i < argList.size(); i++){
					Log.i("DataCenter", argList.get(i).toString());
				}
				e.printStackTrace();
				return "";
			}
		}
	}

	// 通过反射读取系统状态栏高度，读取失败时返回默认值 38
	private static int readStatusBarHeight(Context c){
		int result = 38;
		try {
			// Reads the status_bar_height field of the platform's internal dimen class by
			// reflection; any of the listed failures keeps the fallback.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object object = dimenClass.newInstance();
			// The field holds a resource id, which is turned into an int through its string form
			// before being resolved to pixels.
			int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(object).toString());
			result = c.getResources().getDimensionPixelSize(resourceId);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static int getStatusBarHeight(){
		return statusBarHeight;
	}

	// 用于将预乘的结果同步到常数缓存中，提高访问速度
	public static void syncResultCache(){
		// Call this after the layout's addExpression calls: the array gets the current slot count,
		// and any slot added later lies past its end until the next sync.
		resultCache = new int[resultList.size()];
		for(int i = 0; i < resultList.size(); i++){
			resultCache[i] = ((Integer)resultList.get(i)).intValue();
		}
	}
	
	// 重新设置所有的状态，用于重新设定锁屏界面
	public static void resetState(){
		// Drops every registered expression, slot and result, plus the gesture, setting and
		// control variables in valueMap and the engine; built-in variables keep their values and
		// musicUsed stays as set.
		keyIndexMap.clear();
		expressionsByKey.clear();
		resultList.clear();
		resultCache = null;
		
		// 清空表达式
		int count = expressionKeys.size();
		for(int i = 0; i < count; i++){
			String key = (String)expressionKeys.get(i);
			valueMap.remove(key);
			engine.removeVariable(key);
		}
		expressionKeys.clear();
		
		// 清空设置参数
		count = settingKeys.size();
		for(int i = 0; i < count; i++){
			String key = (String)settingKeys.get(i);
			valueMap.remove(key);
			engine.removeVariable(key);
			stringValueMap.remove(key);
		}
		settingKeys.clear();
		
		// 清空控件数值
		count = controlKeys.size();
		for(int i = 0; i < count; i++){
			String key = (String)controlKeys.get(i);
			valueMap.remove(key);
			engine.removeVariable(key);
		}
		controlKeys.clear();
		
		secondUsed = false;
		touchUsed = false;

		// 将定时器重设为默认的 28FPS 
		touchedFrameInterval = 35;
		normalFrameInterval = 100;
	}

	public static void setFrameRate(int normalFps, int touchedFps){
		// Intervals are whole milliseconds from integer division: 30 fps gives 33, anything above
		// 1000 gives 0, and 0 throws ArithmeticException.
		DataCenter.normalFrameInterval = 1000 / normalFps;
		DataCenter.touchedFrameInterval = 1000 / touchedFps;
	}
}
