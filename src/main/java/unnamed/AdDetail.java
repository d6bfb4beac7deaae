package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One ad from the gateway: what the banner shows (layout, text, picture or frames) and what its
 * detail screen lists.
 */
public final class AdDetail {
    String adId;
    String slotDuration;
    int layout;
    String text;
    Image banner;
    FrameSource source;
    String title;
    String subtitle;
    Image image;
    String intro;
    PlayerInfo[] phones;
    ContactInfo contacts;
    ServerInfo[] addresses;
    CityInfo[] downloads;
    UnitInfo[] links;
    Thumbnail promotion;

    /**
     * This is package-private, so only this package builds one. Fields left unset stay null or 0.
     */
    AdDetail() {
    }
}
