package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popup menus: holds the PopupWindow and its content. A subclass that is a dismiss
 * listener is registered as the window's one.
 */
public class BasePopupWindow {

    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    private View rootView;

    public BasePopupWindow(Context context) {
        popupWindow = new PopupWindow(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (this instanceof PopupWindow.OnDismissListener) {
            popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) this);
        }
    }

    public void setContentView(View root) {
        rootView = root;
        popupWindow.setContentView(root);
    }

    /**
     * Puts the content in the window, sized to it, touchable and closed by a tap outside. Must be
     * called before the window is shown.
     */
    protected void preShow() {
        // A background is needed for outside taps to reach the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(rootView);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
