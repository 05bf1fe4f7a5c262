package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 */
public class ActionItem {

    private Drawable icon;
    private String title;
    /**
     * -1 marks an item without an action id, and the no-argument constructor keeps it.
     */
    private int id = -1;
    private boolean checked;

    /**
     * Constructor.
     */
    public ActionItem() {
        this(-1, null, null);
    }

    /**
     * Constructor with drawable as parameter.
     * @param id action id
     * @param title action title
     * @param icon {@link Drawable} action icon
     */
    public ActionItem(int id, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    /**
     * Get action title.
     * @return action title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Get icon of action.
     * @return {@link Drawable} action icon
     */
    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * Return action id.
     * @return action id
     */
    public int getId() {
        return this.id;
    }

    /**
     * Nothing in this class sets checked, so it stays false. ActionPopupWindow stays open after a
     * click only for checked items.
     */
    public boolean isChecked() {
        return checked;
    }

}
