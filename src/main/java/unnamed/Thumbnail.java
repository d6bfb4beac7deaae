/*
 * Plain holder for an icon image and five text fields of a thumbnail.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Thumbnail {
    String name;
    String description;
    Image icon;
    String title;
    String subtitle;
    String footer;

    Thumbnail() {
    }
}
