/*
 * Groups one town's texts, image, detail, thumbnail and arrays of player, server, city and unit
 * entries, all null until filled in.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TownInfo {
    String name;
    String description;
    String text;
    String code;
    Image image;
    PlayerInfo[] playerEntries;
    ServerInfo[] serverEntries;
    CityInfo[] cityEntries;
    UnitInfo[] itemEntries;
    ItemDetail detail;
    Thumbnail thumbnail;

    TownInfo() {
    }
}
