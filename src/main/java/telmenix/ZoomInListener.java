/*
 * Menu action listener that, on any action event, asks the popup menu's viewer to open its link.
 */
package telmenix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener implements ActionListener {
    private ZoomPopupMenu menu;

    ZoomInListener(ZoomPopupMenu menu) {
        this.menu = menu;
    }

    public void actionPerformed(ActionEvent event) {
        ZoomPopupMenu.getViewer(menu).openLink();
    }
}
