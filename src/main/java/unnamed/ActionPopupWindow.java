/*
 * Shows a list of ActionItem rows in a popup with an arrow that points at an anchor view. The
 * constructor inflates the content layout for the chosen style. addItem inflates one row per item
 * and inserts it into the item container, with a separator between rows in style 0. show measures
 * the content, picks the side of the anchor with more room, places the arrow, chooses an animation
 * and opens the popup. A row click reports its position and action id to the ActionSelectListener
 * and then dismisses unless the item is checked; onDismiss calls the DismissListener only for
 * dismissals without a selection, and updateIcons re-skins the rows by action id.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.zenteno.android.pogoda3.R;

/**
 * Deprecation warnings are suppressed for the whole class; Display.getWidth() and getHeight(),
 * used in show, are among the deprecated calls.
 */
@SuppressWarnings("deprecation")
public class ActionPopupWindow extends BasePopupWindow implements PopupWindow.OnDismissListener {

    /**
     * Root view inflated by setContentLayout; the container, both arrows and the scroll view are
     * looked up inside it once there and reused by addItem, show and updateIcons.
     */
    private View contentView;
    private ImageView arrowDown;
    private ImageView arrowUp;
    private ViewGroup itemContainer;
    private ActionSelectListener selectListener;
    private DismissListener dismissListener;
    /**
     * Kept in add order, so the position a row reports to the click callback indexes this list
     * through getItem.
     */
    private List<ActionItem> items = new ArrayList<ActionItem>();
    private Context context;
    /**
     * Reset to false by show and set by a row click that dismisses; onDismiss reads it to tell a
     * selection from any other dismissal.
     */
    private boolean itemSelected;
    /**
     * Next insertion index in itemContainer, counting separators as well as rows, while itemCount
     * counts rows only. Three rows in style 0 give the children row, separator, row, separator,
     * row, which leaves childIndex at 5 and itemCount at 3.
     */
    private int childIndex;
    private int itemCount;
    /**
     * 0 picks the button layouts with separators between rows; any other value picks the icon
     * layouts without separators.
     */
    private int layoutStyle;
    private int animationStyle;
    private LayoutInflater inflater;
    private ScrollView scrollView;

    /**
     * 0 means not yet measured; show fills it from the first measurement and then keeps it, so
     * rows added after the first show do not change the width used for placement.
     */
    private int popupWidth = 0;

    public ActionPopupWindow(Context context, int layoutstyle) {
        super(context);

        this.context = context;

        this.layoutStyle = layoutstyle;

        // Must be set before setContentLayout below, which inflates with it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentLayout(layoutstyle == 0 ? R.layout.button_popup_item : R.layout.icon_popup_item);

        // animation chosen from the arrow position
        animationStyle = 5;
        itemCount = 0;
    }

    /**
     * arrowId is the resource id of the arrow to show, and pos is the anchor centre measured from the
     * popup's left edge. For example, pos 100 with a 20 px arrow gives leftMargin 90. The width is
     * taken from arrowUp for both arrows.
     */
    private void setArrowPosition(int arrowId, int pos) {

        View showArrow = arrowId == R.id.arrow_up ? arrowUp : arrowDown;
        View hideArrow = arrowId == R.id.arrow_up ? arrowDown : arrowUp;
        final int arrowWidth = arrowUp.getMeasuredWidth();
        ((MarginLayoutParams) showArrow.getLayoutParams()).leftMargin = pos - arrowWidth / 2;
        showArrow.setVisibility(View.VISIBLE);
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * anchorCenterX is in screen coordinates, unlike the popup-relative pos taken by
     * setArrowPosition. In style 5 the screen is split into quarters: with screenWidth 1080 the
     * bounds are 270 and 810, so an arrowPos of 200 grows from the left, 500 from the centre and
     * 900 from the right. A style outside 1 to 5 sets no animation.
     */
    private void setAnimationForPosition(int screenWidth, int anchorCenterX, boolean onTop) {

        int arrowPos = anchorCenterX - arrowUp.getMeasuredWidth() / 2;

        switch (animationStyle) {
            // grow from left
            case 1:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;

            // grow from right
            case 2:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;

            // grow from center
            case 3:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;

            // reflect
            case 4:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
                break;

            // chosen from the arrow position
            case 5:
                if (arrowPos <= screenWidth / 4) {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                } else {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }

                break;
        }
    }

    /**
     * Get action item at an index.
     * @param index
     *            Index of item (position from callback)
     * @return {@link ActionItem} action item at the position
     */
    public ActionItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Add action item
     * @param item
     *            {@link ActionItem}
     */
    public void addItem(ActionItem item) {
        // Added to items before the row is built, so the position captured below from itemCount
        // matches this item's index in items.
        items.add(item);

        String title = item.getTitle();
        Drawable icon = item.getIcon();

        View container = layoutStyle == 0 ? inflater.inflate(R.layout.action_item, null) : inflater.inflate(R.layout.action_item_horizontal, null);

        ImageView image = (ImageView) container.findViewById(R.id.ivPopupItem);
        TextView text = (TextView) container.findViewById(R.id.tvPopupItem);

        // Each row fills the container width and takes its fixed height from the popup_item_height
        // dimension.
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.popup_item_height)));

        if (icon != null) {
            image.setImageDrawable(icon);
        } else {
            image.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        // Captured as finals for the click listener; position is the row's index in items and does
        // not count separators.
        final int position = itemCount;
        final int actionId = item.getId();

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onItemSelected(ActionPopupWindow.this, position, actionId);
                }
                // A checked item reports the click but keeps the popup open. Otherwise
                // itemSelected is set before dismiss() so that onDismiss skips the dismiss
                // listener.
                if (!getItem(position).isChecked()) {
                    itemSelected = true;
                    dismiss();
                }
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        // In style 0 a separator goes before every row except the first, taking the slot the row
        // would otherwise have.
        if (layoutStyle == 0 && itemCount != 0) {
            View separator = inflater.inflate(R.layout.action_list_separator, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            separator.setLayoutParams(params);
            separator.setPadding(0, 0, 0, 0);

            itemContainer.addView(separator, childIndex);
            childIndex++;
        }

        // Insertion starts at index 0, so any children the container's layout already holds stay
        // after the rows.
        itemContainer.addView(container, childIndex);
        itemCount++;
        childIndex++;
    }

    /**
     * Set on action item clickListener.
     * @param listener
     *            ActionItemSelectListener
     */
    public void setItemSelectListener(ActionSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Set listener for a dismissal without a selected item.
     * @param listener
     *            DismissListener
     */
    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Set content view.
     * @param layoutResourceId
     *            Resource id
     */
    public void setContentLayout(int layoutResourceId) {
        // Replaces the content view and looks up the container, arrows and scroll view again; the
        // constructor calls this before any addItem, which relies on itemContainer.
        contentView = inflater.inflate(layoutResourceId, null);

        itemContainer = (ViewGroup) contentView.findViewById(R.id.llActionPopupItemContainer);
        arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);

        scrollView = (ScrollView) contentView.findViewById(R.id.actionPopupScrollView);

        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setContentView(contentView);
    }

    /**
     * Show popup window. Popup is automatically positioned, on top or bottom of anchor view.
     */
    public void show(View anchor) {
        preShow();
        // Cleared on each showing so that onDismiss reports a dismissal without a selection.
        itemSelected = false;
        boolean onTop = false;
        // determine position for the arrow and popup

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // Measured here so that measuredH, and popupWidth on the first show, reflect the rows
        // added so far.
        contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int measuredH = contentView.getMeasuredHeight();

        if (popupWidth == 0) popupWidth = contentView.getMeasuredWidth();
        int requestedX = 0;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // If the popup would run past the right screen edge, its right edge is aligned with the
        // anchor's right edge and the result is clamped to 0. Example: screen 1080, anchor left
        // 900 and width 100, popup 400 gives 900 - 300 = 600, so the popup spans 600 to 1000.
        // Otherwise a wider anchor centres the popup and a narrower one left-aligns it.
        if (anchorRect.left + popupWidth > screenWidth) {
            requestedX = anchorRect.left - (popupWidth - anchor.getWidth());
            if (requestedX < 0) requestedX = 0;
        } else {
            if (anchor.getWidth() > popupWidth) {
                requestedX = anchorRect.centerX() - (popupWidth / 2);
            } else {
                requestedX = anchorRect.left;
            }
        }

        // Anchor centre relative to the popup's left edge; in the example above this is 950 - 600
        // = 350.
        final int arrowPos = anchorRect.centerX() - requestedX;

        int topSize = anchorRect.top;
        int bottomSize = screenHeight - anchorRect.bottom;

        // The popup goes on the side with more room; equal room puts it below.
        onTop = topSize > bottomSize;

        int requestedY = 0;

        // find Y
        if (onTop) {
            // Too tall for the space above: the popup is placed 15 px from the top, and the scroll
            // view is limited to the space above minus the anchor's height.
            if (measuredH > topSize) {
                requestedY = 15;
                scrollView.getLayoutParams().height = topSize - anchor.getHeight();
            } else {
                // Fits above, so its bottom edge meets the anchor's top.
                requestedY = anchorRect.top - measuredH;
            }

        } else {
            // Below the anchor, the scroll view height is capped at the remaining space when the
            // content is taller.
            requestedY = anchorRect.bottom;
            if (measuredH > bottomSize) {
                scrollView.getLayoutParams().height = bottomSize;
            }

        }

        // A popup above the anchor shows the down arrow, and one below it shows the up arrow.
        setArrowPosition(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos);
        setAnimationForPosition(screenWidth, anchorRect.centerX(), onTop);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, requestedX, requestedY);

    }

    /**
     * Re-themes each item's row by its action id. Ids 1 to 7 map to icon arrays, and any other id
     * keeps its icon. In style 0 a separator stands before every row but the first, so item i is
     * child 2 * i.
     */
    public void updateIcons(int skinId) {

        for (int i = 0; i < items.size(); i++) {

            View child = itemContainer.getChildAt(layoutStyle == 0 ? 2 * i : i);
            ImageView icon = (ImageView) child.findViewById(R.id.ivPopupItem);
            TextView title = (TextView) child.findViewById(R.id.tvPopupItem);

            LinearLayout ll = (LinearLayout) child.findViewById(R.id.llPopupItem);

            switch (items.get(i).getId()) {
                case 1:
                    // skinId indexes each CityNames array used in this loop, so it must be within
                    // the bounds of all of them.
                    icon.setImageResource(CityNames.FORECAST_ICONS[skinId]);
                    break;
                case 2:
                    icon.setImageResource(CityNames.LONG_TERM_ICONS[skinId]);
                    break;
                case 3:
                    icon.setImageResource(CityNames.MAP_ICONS[skinId]);
                    break;
                case 4:
                    icon.setImageResource(CityNames.FAVORITES_ICONS[skinId]);
                    break;
                case 5:
                    icon.setImageResource(CityNames.ALERTS_ICONS[skinId]);
                    break;
                case 6:
                    icon.setImageResource(CityNames.USERS_WEATHER_ICONS[skinId]);
                    break;
                case 7:
                    icon.setImageResource(CityNames.SETTINGS_ICONS[skinId]);
                    break;
            }

            // A missing or unreadable color XML drops the exception and leaves the title's text
            // color unchanged.
            ColorStateList csl = null;
            try {
                final XmlResourceParser xpp = context.getResources().getXml(CityNames.POPUP_TEXT_COLORS[skinId]);
                csl = ColorStateList.createFromXml(context.getResources(), xpp);
                xpp.close();
            } catch (Exception e) {
            }
            if (csl != null) title.setTextColor(csl);

            // The row background is set on every row whatever its action id.
            ll.setBackgroundResource(CityNames.POPUP_ITEM_BACKGROUNDS[skinId]);

        }
    }

    @Override
    public void onDismiss() {
        // The listener is called only when no row click caused the dismissal, as tracked by
        // itemSelected.
        if (!itemSelected && dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Told when the popup closes without a row selection.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Listener for item click
     */
    public interface ActionSelectListener {
        /**
         * On action item clickListener.
         * @param source
         *            ActionPopupWindow from where the event was called
         * @param position
         *            Position of clicked action.
         * @param actionId
         *            Id of clicked action item
         */
        void onItemSelected(ActionPopupWindow source, int position, int actionId);
    }

}
