/*
 * Builds a popup menu with zoom-in and zoom-out items for the viewer component and shows it at a
 * given point; each item's listener is given this menu and can reach the viewer through getViewer.
 */
package telmenix;

import java.awt.MenuItem;
import java.awt.PopupMenu;

class ZoomPopupMenu {
    private TelmeNix viewer;
    private PopupMenu menu;
    private MenuItem zoomInItem;
    private MenuItem zoomOutItem;

    /**
     * Any exception while building is discarded, so the menu fields keep whatever building
     * reached, possibly null.
     */
    public ZoomPopupMenu(TelmeNix viewer) {
        this.viewer = viewer;
        try {
            buildMenu();
        } catch (Exception ex) {
        }
    }

    /**
     * The popup is added to the viewer before show, since it is shown relative to the viewer and
     * must belong to its component hierarchy.
     */
    public void showAt(int x, int y) {
        viewer.add(menu);
        menu.show(viewer, x, y);
    }

    private void buildMenu() throws Exception {
        menu = new PopupMenu();
        zoomInItem = new MenuItem();
        zoomInItem.setLabel(decrypt("D}Oes%KE|j`QIh"));
        menu.add(zoomInItem);
        zoomOutItem = new MenuItem();
        zoomOutItem.setLabel(decrypt("_pO}'jjT"));
        menu.add(zoomOutItem);
        zoomOutItem.addActionListener(new ZoomOutListener(this));
        zoomInItem.addActionListener(new ZoomInListener(this));
    }

    static TelmeNix getViewer(ZoomPopupMenu menu) {
        return menu.viewer;
    }

    // Decodes a string by XOR against a five-character key.
    private static String decrypt(String str) {
        // Labels pass through here once, while the menu is built; as with the do-while form
        // generally, the input must not be empty.
        char[] crypt = str.toCharArray();
        int length = crypt.length;
        int i = 0;

        do {
            char ch = crypt[i];
            switch (i % 5) {
                case 0:
                    ch ^= (char) 0x5;
                    break;

                case 1:
                    ch ^= (char) 0x1F;
                    break;

                case 2:
                    ch ^= (char) 0x20;
                    break;

                case 3:
                    ch ^= (char) 0x10;
                    break;

                default:
                    ch ^= (char) 0x7;
                    break;
            }
            crypt[i] = ch;
            i++;
        } while (i < length);
        return new String(crypt);
    }
}
