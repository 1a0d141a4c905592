/*
 * Shows a modal drop-down list of content actions under an anchor view. Tapping a row posts a
 * ContentActionRequestedEvent carrying the extra true flag and closes the popup. The popup width
 * comes from measuring every adapter row against a cap taken from the platform's
 * dialog_min_width_minor value, and the popup is then centred horizontally on the anchor.
 */
package com.ixdador.android.fragments.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.events.ContentActionRequestedEvent;

import java.util.List;

public class ContentActionListPopup {

  public static void launchDialog(final AppCompatActivity activity, View anchorView, final String contentId,
                                  final ContentItemType contentType, List<ContentAction> actions) {

    // set up the popup window adapter and listener
    final ListAdapter adapter = new ArrayAdapter<ContentAction>(activity,
      R.layout.action_list_dialog_item, android.R.id.text1, actions);
    // Double-brace initialisation makes an anonymous ListPopupWindow subclass, so the dismiss call
    // in the listener closes this popup; each row shows the action's toString in text1.
    ListPopupWindow listPopup = new ListPopupWindow(activity) {{
      setAdapter(adapter);
      setModal(true);
      setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          ContentAction action = (ContentAction)adapter.getItem(position);
          // This event constructor takes a fourth argument, unlike the one used by the
          // confirmation dialog.
          IxdadorApplication.getBus().post(new ContentActionRequestedEvent(contentId, contentType, action, true));
          dismiss();
        }
      });
    }};

    // align the popup window below the anchor view
    listPopup.setAnchorView(anchorView);

    // center the popup window on the anchor view
    int contentWidth = measureContentWidth(anchorView, adapter);
    listPopup.setContentWidth(contentWidth);
    // Example: an anchor 1200 px wide with a 1000 px cap gives content width 1000 and an offset of
    // 100; when the content is at least as wide as the anchor, the negative result is clamped to
    // 0.
    listPopup.setHorizontalOffset(Math.max(0, (anchorView.getWidth() - contentWidth) / 2));

    // show the popup window
    listPopup.show();
  }

  /**
   * Measures the popup's content width as the maximum of the anchor's width or the widest content
   * item, capped by the max allowable width.
   */
  private static int measureContentWidth(View anchorView, ListAdapter adapter) {
    Context context = anchorView.getContext();
    ViewGroup mMeasureParent = null;

    // Starting from the anchor's width keeps the popup at least as wide as the anchor unless the
    // cap is smaller.
    int contentWidth = anchorView.getWidth(); // Start with the anchor's width
    View itemView = null;
    int itemType = 0;

    final int maxWidth = getMaxPopupWidth(context);
    // AT_MOST lets each row report its natural width up to the cap; height is unconstrained
    // because only widths matter.
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    final int count = adapter.getCount();
    for (int i = 0; i < count; i++) {
      final int positionType = adapter.getItemViewType(i);
      // Mirrors list recycling: a row view is reused only while the view type stays the same, and
      // a type change forces the adapter to create a new one.
      if (positionType != itemType) {
        itemType = positionType;
        itemView = null;
      }

      if (mMeasureParent == null) {
        // Created once, and only when there is at least one row; it supplies a parent for the
        // adapter's views during measurement.
        mMeasureParent = new FrameLayout(context);
      }

      itemView = adapter.getView(i, itemView, mMeasureParent);
      itemView.measure(widthMeasureSpec, heightMeasureSpec);

      final int itemWidth = itemView.getMeasuredWidth();

      if (itemWidth > contentWidth) {
        contentWidth = itemWidth;
      }
    }

    // With an empty adapter the result is the smaller of the anchor width and the cap.
    return Math.min(contentWidth, maxWidth);
  }

  /**
   * Retrieve the maximum width of this popup.
   *
   * @return Max width of the popup in pixels
   */
  private static int getMaxPopupWidth(Context context) {
    final Resources res = context.getResources();
    final DisplayMetrics displayMetrics = res.getDisplayMetrics();
    final float displayWidth = displayMetrics.widthPixels;
    final TypedValue tv = new TypedValue();
    // The resource may resolve to a dimension or a fraction depending on device configuration.
    res.getValue(android.R.dimen.dialog_min_width_minor, tv, true);
    final float fractionMinWidth;
    switch (tv.type) {
      case TypedValue.TYPE_DIMENSION:
        fractionMinWidth = tv.getDimension(displayMetrics);
        break;
      case TypedValue.TYPE_FRACTION:
        // Both bases are the display width, so a fraction of 0.5 on a 1080-pixel display gives
        // 540.
        fractionMinWidth = tv.getFraction(displayWidth, displayWidth);
        break;
      default:
        // Any other value type falls back to 95% of the display width.
        fractionMinWidth = 0.95f * displayWidth;
        break;
    }

    return Math.round(fractionMinWidth);
  }
}
