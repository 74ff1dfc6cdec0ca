/*
 * An event that holds one mutable visibility flag, false until set.
 */
package model;

public class PinYinToggleEvent {

    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
