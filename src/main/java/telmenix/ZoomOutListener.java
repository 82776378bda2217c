/*
 * Menu action listener that, on any action event, looks up the popup menu's viewer and calls
 * navigateForward on it.
 */
package telmenix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener implements ActionListener {
    private ZoomPopupMenu menu;

    ZoomOutListener(ZoomPopupMenu menu) {
        this.menu = menu;
    }

    public void actionPerformed(ActionEvent event) {
        ZoomPopupMenu.getViewer(menu).navigateForward();
    }
}
