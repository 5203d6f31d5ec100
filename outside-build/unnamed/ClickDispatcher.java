/*
 * Dispatches one View click to a behavior picked by the kind byte: a plain callback, dialog
 * buttons, a search bar toggle, toolbar collapse, or a track-selection edit for any other kind.
 * The target is cast to the type that kind expects, so a mismatched pair throws ClassCastException
 * on the first click.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.Toolbar;
import androidx.leanback.widget.SearchBar;
import androidx.media3.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ClickDispatcher implements View.OnClickListener {
  public final byte kind;
  public final Object target;
  public ClickDispatcher(Object target, byte kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    Object target = this.target;
    switch (kind) {
      case 0:
        ((ClickHandler) target).handleClick();
        return;
      case 1:
        DialogController controller = (DialogController) target;
        Message message = null;
        // Message.obtain copies the stored message, so the same stored message can be sent again
        // on later clicks; a button with a null message sends nothing.
        if (view == controller.positiveButton && controller.positiveMessage != null) {
          message = Message.obtain(controller.positiveMessage);
        } else if (view == controller.negativeButton && controller.negativeMessage != null) {
          message = Message.obtain(controller.negativeMessage);
        } else if (view == controller.neutralButton) {
          Message neutralMessage = controller.neutralMessage;
          if (neutralMessage != null) {
            message = Message.obtain(neutralMessage);
          }
        }
        if (message != null) {
          message.sendToTarget();
        }
        // Posted after every click, even when no button message was sent.
        controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
        return;
      case 2:
        SearchBar searchBar = (SearchBar) target;
        if (searchBar.K) {
          searchBar.b();
          return;
        } else {
          searchBar.a();
          return;
        }
      case 3:
        // Collapses the expanded action view only when presenter b0 exists and holds one.
        ExpandedMenuPresenter presenter = ((Toolbar) target).b0;
        ExpandableMenuItem item = null;
        if (presenter != null) {
          item = presenter.currentExpandedItem;
        }
        if (item != null) {
          item.collapseActionView();
          return;
        }
        return;
      default:
        TrackSelectionView trackSelectionView = (TrackSelectionView) target;
        int i = TrackSelectionView.B;
        HashMap hashMap = trackSelectionView.v;
        // Views r and s set A and drop every override; any other view must carry a TrackTag.
        if (view == trackSelectionView.r) {
          trackSelectionView.A = true;
          hashMap.clear();
        } else if (view == trackSelectionView.s) {
          trackSelectionView.A = false;
          hashMap.clear();
        } else {
          trackSelectionView.A = false;
          Object tag = view.getTag();
          TrackTag trackTag = (TrackTag) tag;
          TrackGroupInfo groupInfo = trackTag.group;
          MediaTrackGroup mediaGroup = groupInfo.mediaGroup;
          int trackIndex = trackTag.trackIndex;
          TrackOverride override = (TrackOverride) hashMap.get(mediaGroup);
          if (override == null) {
            // When x is false, a new override replaces the rest, leaving at most one group
            // overridden.
            if (!trackSelectionView.x && !hashMap.isEmpty()) {
              hashMap.clear();
            }
            hashMap.put(mediaGroup, new TrackOverride(mediaGroup, PlayerConstants.of(trackIndex)));
          } else {
            ArrayList arrayList = new ArrayList(override.trackIndices);
            boolean isChecked = ((CheckedTextView) view).isChecked();
            boolean multiSelect = trackSelectionView.w && groupInfo.adaptiveSupported;
            // A checked track is removable only with multi-select, or with x set and more than one
            // entry in u; otherwise clicking it changes nothing.
            boolean canRemove = multiSelect || (trackSelectionView.x && trackSelectionView.u.size() > 1);
            if (isChecked && canRemove) {
              // Removes by value, not position: override [0, 2] and trackIndex 2 give [0];
              // clicking 0 next empties it and the group's entry is removed.
              arrayList.remove(Integer.valueOf(trackIndex));
              if (arrayList.isEmpty()) {
                hashMap.remove(mediaGroup);
              } else {
                hashMap.put(mediaGroup, new TrackOverride(mediaGroup, arrayList));
              }
            } else if (!isChecked) {
              if (multiSelect) {
                arrayList.add(Integer.valueOf(trackIndex));
                hashMap.put(mediaGroup, new TrackOverride(mediaGroup, arrayList));
              } else {
                hashMap.put(mediaGroup, new TrackOverride(mediaGroup, PlayerConstants.of(trackIndex)));
              }
            }
          }
        }
        // a() runs after every branch, including those that changed nothing.
        trackSelectionView.a();
        return;
    }
  }
}
