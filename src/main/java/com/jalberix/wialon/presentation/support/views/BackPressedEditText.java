/*
 * Lets a screen react when the user dismisses the keyboard with Back by reporting that key to a
 * listener before the input method handles it. The listener is set with setOnImeBackListener and
 * is called from onKeyPreIme.
 */
package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit text that tells its listener when Back is pressed while the keyboard is up. */
public class BackPressedEditText extends AppCompatEditText {

  public interface OnImeBackListener {
    void onImeBack(BackPressedEditText editText);
  }

  private OnImeBackListener onImeBackListener;

  public BackPressedEditText(Context context) {
    super(context);
  }

  public BackPressedEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BackPressedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setOnImeBackListener(OnImeBackListener listener) {
    onImeBackListener = listener;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Only the release of Back counts, so one press calls the listener once rather than for both
    // down and up.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
        && onImeBackListener != null) {
      onImeBackListener.onImeBack(this);
    }
    // The listener does not consume the key: the base result is returned, so the event is still
    // dispatched as before.
    return super.onKeyPreIme(keyCode, event);
  }
}
