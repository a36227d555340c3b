/*
 * Binds the three RateDialog view fields from the layout: inject looks up each id as a required
 * view and casts it to the field's type, and reset sets the same fields back to null.
 */
package com.jalsario.fishes.application.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalsario.fishes.pro.wallpaper.R;

public class RateDialog$$ViewInjector<T extends RateDialog> implements ButterKnife.Injector<T> {
  /**
   * The quoted field names are only labels for the error reported when a lookup or cast fails.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_text, "field 'title'");
    target.title = finder.castView(view, R.id.dialog_text, "field 'title'");
    view = finder.findRequiredView(source, R.id.dialog_button_no, "field 'buttonNo'");
    target.buttonNo = finder.castView(view, R.id.dialog_button_no, "field 'buttonNo'");
    view = finder.findRequiredView(source, R.id.dialog_button_yes, "field 'buttonYes'");
    target.buttonYes = finder.castView(view, R.id.dialog_button_yes, "field 'buttonYes'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.buttonNo = null;
    target.buttonYes = null;
  }
}
