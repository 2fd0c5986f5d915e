/*
 * A custom on/off switch built from an inflated layout with a knob view and a slot view. Every
 * state change goes through setCheckedInternal, which redraws the backgrounds, moves the knob by
 * swapping its RelativeLayout alignment rule, optionally slides it with a short animation first,
 * and notifies the change listener. A click toggles the state with animation, then calls the
 * separate toggle click listener. While disabled, the switch is always drawn as off but keeps its
 * stored value.
 */
package com.cmcm.freevpn.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import free.vpn.usa.unlock.proxy.leopard.R;

public class ToggleSwitchButton extends LinearLayout implements View.OnClickListener {
	public interface OnCheckedChangeListener {
		void onCheckedChanged(View buttonView, boolean isChecked);
	}
	
	View switchButton;
	View switchSlot;
	/**
	 * The stored value; it changes only while the switch is enabled, since the disabled branch
	 * returns before assigning it.
	 */
	boolean checked;
	boolean enabled = true;
	OnClickListener onToggleClickListener;
	OnCheckedChangeListener onCheckedChangeListener;
	
	public ToggleSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(getContext()).inflate(R.layout.toggle_switch_button, this);
		switchButton = findViewById(R.id.switch_check_button);
		switchSlot = findViewById(R.id.switch_check_slot);
		// The switch listens to its own clicks only if it is clickable when constructed.
		if (isClickable()) {
			setOnClickListener(this);
		}
		if (attrs != null) {
			// The initial state comes from the standard android:checked attribute and is applied
			// without notifying or animating.
			boolean checked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
			setCheckedInternal(checked, false, false);
		}
	}
	
	public ToggleSwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToggleSwitchButton(Context context) {
		this(context, null);
	}
	
	public void setChecked(boolean checked) {
		setCheckedInternal(checked, true, false);
	}
	public void setCheckedAnimated(boolean checked) {
		setCheckedInternal(checked, true, true);
	}
	private void setCheckedInternal(final boolean checked, boolean notify, boolean animate) {
		// Disabled: draw the off look and leave the stored value alone, so setEnabled(true)
		// redraws whatever value was last set.
		if (!enabled) {
			switchButton.setBackgroundResource(R.drawable.toggle_switch_btn_off);
			switchSlot.setBackgroundResource(R.drawable.toggle_switch_slot_off);
			return;
		}
		synchronized (this) {
			if (animate) {
				// no clicks while the knob is sliding
				if (isClickable()) {
					// The listener is put back in onAnimationEnd, so a tap during the slide cannot
					// start a second animation.
					setOnClickListener(null);
				}
				// Checked slides right by the slot width minus the knob width, for example 100
				// minus 40 gives 60 px; unchecked slides back by the knob's current x to reach the
				// left edge.
				float offsetX = checked ? (switchSlot.getMeasuredWidth()-switchButton.getMeasuredWidth()) : -switchButton.getX(); 
				switchButton.animate().translationXBy(offsetX).setDuration(100).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Once the slide ends, the alignment rule is swapped and the translation
						// reset, so the knob stays in the same spot but is now held there by
						// layout.
						updateViews(checked);
						switchButton.setTranslationX(0);
						if (isClickable()) {
							setOnClickListener(ToggleSwitchButton.this);
						}
					}
				}).start();
			} else {
				updateViews(checked);
			}
			if(!enabled){
	            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_btn_off));
	            switchSlot.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_slot_off));
			}
			// The listener fires only when the value actually changes, and with animation it fires
			// at once, before the slide finishes.
			if (notify && this.checked != checked && onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(this, checked);
			}
			this.checked = checked;
		}
	}
	private void updateViews(boolean checked) {
		if (checked) {
			switchButton.setBackgroundResource(R.drawable.toggle_switch_btn_on_default);
			switchSlot.setBackgroundResource(R.drawable.toggle_switch_slot_on_default);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switchButton.setLayoutParams(params);
		} else {
			switchButton.setBackgroundResource(R.drawable.toggle_switch_btn_off);
			switchSlot.setBackgroundResource(R.drawable.toggle_switch_slot_off);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			switchButton.setLayoutParams(params);
		}
	}
	
	public final boolean isChecked() {
		synchronized (this) {
			return checked;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		setCheckedInternal(checked, false, false);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		this.onCheckedChangeListener = l;
	}

	public void setOnToggleClickListener(OnClickListener l) {
		this.onToggleClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (enabled) {
			// The change listener runs first, then the toggle click listener.
			setCheckedInternal(!checked, true, true);
			if (onToggleClickListener != null) {
				onToggleClickListener.onClick(v);
			}
		}
	}
}
