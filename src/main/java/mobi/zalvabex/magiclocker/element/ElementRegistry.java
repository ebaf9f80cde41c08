/*
 * Maps markup tag names to element classes and keeps every created element in one shared list
 * addressed by index. create looks up a tag, instantiates its class reflectively and parses the
 * attributes; register then appends the element and returns the index that parents store in their
 * children lists and that get resolves later. Every access to the list is synchronized on it.
 * reset clears only the subtree reachable from index 0 before emptying the whole list.
 */
package mobi.zalvabex.magiclocker.element;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.element.frame.AlphaAnimation;
import mobi.zalvabex.magiclocker.element.frame.AlphaFrame;
import mobi.zalvabex.magiclocker.element.frame.PositionAnimation;
import mobi.zalvabex.magiclocker.element.frame.PositionFrame;
import mobi.zalvabex.magiclocker.element.frame.Rotate3DAnimation;
import mobi.zalvabex.magiclocker.element.frame.Rotate3DFrame;
import mobi.zalvabex.magiclocker.element.frame.RotationAnimation;
import mobi.zalvabex.magiclocker.element.frame.RotationFrame;
import mobi.zalvabex.magiclocker.element.frame.ScaleAnimation;
import mobi.zalvabex.magiclocker.element.frame.ScaleFrame;
import mobi.zalvabex.magiclocker.element.frame.ValueAnimation;
import mobi.zalvabex.magiclocker.element.frame.ValueFrame;
import mobi.zalvabex.magiclocker.controls.DefaultContainer;
import mobi.zalvabex.magiclocker.controls.GestureEvent;
import mobi.zalvabex.magiclocker.controls.PressedOffState;
import mobi.zalvabex.magiclocker.controls.PressedOnState;
import mobi.zalvabex.magiclocker.controls.Stepper;
import mobi.zalvabex.magiclocker.controls.StepperDecrementTrigger;
import mobi.zalvabex.magiclocker.controls.StepperIncrementTrigger;
import mobi.zalvabex.magiclocker.controls.Toggle;
import mobi.zalvabex.magiclocker.controls.UnpressedOffState;
import mobi.zalvabex.magiclocker.controls.UnpressedOnState;
import mobi.zalvabex.magiclocker.controls.UnpressedOnlyContainer;
import mobi.zalvabex.magiclocker.element2.ActionElement;
import mobi.zalvabex.magiclocker.element2.BackgroundElement;
import mobi.zalvabex.magiclocker.element2.BitmapNumberElement;
import mobi.zalvabex.magiclocker.element2.BlendLayer;
import mobi.zalvabex.magiclocker.element2.ChildrenNode;
import mobi.zalvabex.magiclocker.element2.ClockTextElement;
import mobi.zalvabex.magiclocker.element2.CollectionNode;
import mobi.zalvabex.magiclocker.element2.DefaultElement;
import mobi.zalvabex.magiclocker.element2.EffectElement;
import mobi.zalvabex.magiclocker.element2.GroupElement;
import mobi.zalvabex.magiclocker.element2.ImageNode;
import mobi.zalvabex.magiclocker.element2.OptionNode;
import mobi.zalvabex.magiclocker.element2.PathNode;
import mobi.zalvabex.magiclocker.element2.ResourceBinding;
import mobi.zalvabex.magiclocker.element2.RewardElement;
import mobi.zalvabex.magiclocker.element2.SequenceNode;
import mobi.zalvabex.magiclocker.element2.SettingElement;
import mobi.zalvabex.magiclocker.element2.SoundElement;
import mobi.zalvabex.magiclocker.element2.SpriteGroup;
import mobi.zalvabex.magiclocker.element2.TextElement;
import mobi.zalvabex.magiclocker.element2.TriggerElement;
import mobi.zalvabex.magiclocker.element2.TriggerElement2;
import mobi.zalvabex.magiclocker.element2.TriggerSprite;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

import org.xml.sax.Attributes;

public final class ElementRegistry {
	/**
	 * Keys are lowercase tag names; values are Element2 subclasses that need an accessible
	 * no-argument constructor for newInstance.
	 */
	private static final HashMap elementTypes = new HashMap();
	/**
	 * A position in this list is an element's identity; entries are only appended, or all removed
	 * at once by reset, so indexes stay valid until then.
	 */
	private static ArrayList elements = new ArrayList();
	
	static {
		elementTypes.put("magiclocker", SpriteGroup.class);
		elementTypes.put("image", ImageNode.class);
		elementTypes.put("text", TextElement.class);
		elementTypes.put("time", BitmapNumberElement.class);
		elementTypes.put("sourcesanimation", ValueAnimation.class);
		elementTypes.put("date", ClockTextElement.class);
		elementTypes.put("mask", BlendLayer.class);
		elementTypes.put("trigger", TriggerElement2.class);
		elementTypes.put("triggersprite", TriggerSprite.class);
		elementTypes.put("triggertarget", TriggerElement.class);
		elementTypes.put("triggerscene", DefaultElement.class);
		elementTypes.put("normalstate", ChildrenNode.class);
		elementTypes.put("reachedstate", SequenceNode.class);
		elementTypes.put("unlockedstate", GroupElement.class);
		elementTypes.put("touchedstate", CollectionNode.class);
		elementTypes.put("path", PathNode.class);
		elementTypes.put("position", PositionFrame.class);
		elementTypes.put("action", ResourceBinding.class);
		elementTypes.put("alphaanimation", AlphaAnimation.class);
		elementTypes.put("alpha", AlphaFrame.class);
		elementTypes.put("positionanimation", PositionAnimation.class);
		elementTypes.put("sizeanimation", ScaleAnimation.class);
		elementTypes.put("size", ScaleFrame.class);
		elementTypes.put("sourcesanimation", ValueAnimation.class);
		elementTypes.put("source", ValueFrame.class);
		// A repeated key replaces the earlier mapping, so sourcesanimation stays ValueAnimation,
		// while rotationanimation and rotation end up as RotationAnimation and RotationFrame from
		// the later puts.
		elementTypes.put("rotationanimation", ValueAnimation.class);
		elementTypes.put("rotation", ValueFrame.class);
		elementTypes.put("wallpaper", BackgroundElement.class);
		elementTypes.put("rotationanimation", RotationAnimation.class);
		elementTypes.put("rotation", RotationFrame.class);
		elementTypes.put("shortcut", ActionElement.class);
		elementTypes.put("sound", SoundElement.class);
		elementTypes.put("setting", SettingElement.class);
		elementTypes.put("option", OptionNode.class);
		elementTypes.put("effect", EffectElement.class);
		elementTypes.put("rotate3danimation", Rotate3DAnimation.class);
		elementTypes.put("rotate3d", Rotate3DFrame.class);
		elementTypes.put("controlgroup", UnpressedOnlyContainer.class);
		elementTypes.put("button", DefaultContainer.class);
		elementTypes.put("event", GestureEvent.class);
		elementTypes.put("checkbox", Toggle.class);
		elementTypes.put("uncheckednormalstate", UnpressedOffState.class);
		elementTypes.put("uncheckedtouchedstate", PressedOffState.class);
		elementTypes.put("checkednormalstate", UnpressedOnState.class);
		elementTypes.put("checkedtouchedstate", PressedOnState.class);
		elementTypes.put("stepper", Stepper.class);
		elementTypes.put("minusbutton", StepperDecrementTrigger.class);
		elementTypes.put("plusbutton", StepperIncrementTrigger.class);
		elementTypes.put("reward", RewardElement.class);
	}
	
	/**
	 * The line is recorded before the attributes are parsed, so parse errors can name it.
	 */
	public static Element2 create(String tag, Attributes attrs, int line) throws IllegalAttributeException {
		Element2 e = null;
		// Lower-casing makes the lookup case-insensitive; e.g. Image and IMAGE both find
		// ImageNode. An unknown tag leaves e null.
		Class clazz = (Class)elementTypes.get(tag.toLowerCase());
		if (clazz != null) {
			try {
				e = (Element2)clazz.newInstance();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (InstantiationException ex) {
				ex.printStackTrace();
			}
		}
		
		if (e != null) {
			e.setLineNumber(line);
			// An IllegalAttributeException from parsing propagates, so the partly built element is
			// never returned.
			e.parseAttributes(attrs);
		}
		
		return e;
	}
	
	/**
	 * The add and the size read happen under one lock, so concurrent registrations each get their
	 * own index; the first element registered gets 0.
	 */
	public static int register(Element2 e) {
		synchronized(elements) {
			elements.add(e);
			return elements.size() - 1;
		}
	}
	
	public static Element2 get(int index) {
		Element2 e = null;
		synchronized(elements) {
			// Out-of-range or negative indexes yield null instead of throwing, so callers that
			// dereference the result must pass valid indexes.
			if (index < elements.size() && index >= 0) {
				e = (Element2)elements.get(index);
			}
		}
		return e;
	}
	
	public static Element2 getFirst() {
		Element2 e = null;
		synchronized(elements) {
			if (elements.size() == 0) return null;
			e = (Element2)elements.get(0);
		}
		return e;
	}
	
	public static void reset() {
		synchronized(elements) {
			// getFirst takes the same monitor again, which Java allows because the lock is
			// reentrant, and the list cannot change between its two calls while the lock is held.
			if (getFirst() != null) {
				// Clearing the first element recurses through its children by index, which must
				// happen before elements.clear() makes those indexes unresolvable.
				getFirst().clear();
			}
			// Once the list is emptied, register starts numbering again at 0.
			elements.clear();
			System.gc();
		}
	}
	
	public static void refreshTriggers() {
		synchronized(elements) {
			// The size is read once; no element can be added during the loop because register
			// needs the same lock.
			int size = elements.size();
			
			// clear the touch state before the triggers are reset
			DataCenter.updateTouchBegin(0, 0);
			
			for (int i = 0; i < size; ++i) {
				Element2 e = (Element2)elements.get(i);
				// instanceof also matches subclasses of TriggerElement2; other element types are
				// left untouched.
				if (e instanceof TriggerElement2) {
					((TriggerElement2)e).reset();
				}
			}
		}
	}
}
