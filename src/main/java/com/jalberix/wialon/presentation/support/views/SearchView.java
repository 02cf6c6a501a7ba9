/*
 * Builds the field from one edit text that fills the frame's width, with a search icon at its
 * start and the Search action key on the keyboard. The watcher added in the constructor forwards
 * the text after each change. Focus listeners are set on the inner edit text, so they receive that
 * field as their view.
 */
package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A one-line search field. Every change of its text goes to the query listener; its focus changes
 * go to the focus listener.
 */
public class SearchView extends FrameLayout {

  public interface OnSearchQueryListener {
    void onQueryChanged(String query);
  }

  private final AppCompatEditText editText;
  private OnSearchQueryListener queryListener;

  public SearchView(Context context) {
    this(context, null);
  }

  public SearchView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    editText = new AppCompatEditText(context);
    editText.setSingleLine(true);
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
    // This only sets the keyboard's action key; the query still reaches the listener solely
    // through the text watcher.
    editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    editText.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
    addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Text that changes while no listener is set is not reported later; an emptied field is
        // reported as an empty query.
        if (queryListener != null) {
          queryListener.onQueryChanged(s.toString());
        }
      }
    });
  }

  public void setOnSearchQueryListener(OnSearchQueryListener listener) {
    queryListener = listener;
  }

  public void setOnSearchFocusChangeListener(OnFocusChangeListener listener) {
    editText.setOnFocusChangeListener(listener);
  }

  public void setHint(CharSequence hint) {
    editText.setHint(hint);
  }

  /** Takes the focus from the field and hides the keyboard; the text stays. */
  public void clearSearchFocus() {
    editText.clearFocus();
    // The window token ties the hide request to this field's window; without the service, the
    // focus is still cleared.
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }
}
