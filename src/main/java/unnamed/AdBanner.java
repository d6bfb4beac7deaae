/*
 * Implements a singleton advertising banner widget for a MIDP game canvas, plus static helpers
 * that read device identifiers from system properties and derive a hashed device id. Callers
 * obtain it through getInstance, place it with setViewSize, and feed ads through updateItems.
 * updateItems either swaps content directly or captures before and after frames into offscreen
 * images and hands them to a randomly chosen transition effect. The state field drives everything:
 * render, update and the input handlers branch on it, and setState ties each state change to popup
 * visibility and to scheduling on UpdateThread. Input goes first to a detail or splash screen when
 * one is shown; otherwise the select key or a touch toggles the pressed style and triggers a
 * session refresh.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 广告条
 */
public final class AdBanner extends Widget {
    /**
     * Bold medium face used for the title row of the detail screen.
     */
    private static Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Small plain face shared by the banner title, the key popup, the measurements in computeWidth
     * and computeHeight, and the text rows of the detail screen.
     */
    final static Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * 隐藏状态, 不显示广告
     */
    static final int STATUS_HIDDEN = 1;
    /**
     * 切换广告, 播放过渡效果
     */
    static final int STATUS_CHANGE = 2;
    /**
     * 覆盖动画状态
     */
    static final int STATUS_COVER = 3;
    /**
     * 广告稳定显示状态
     */
    static final int STATUS_STABLE = 4;
    /**
     * 截图用, 绘制背景与内容
     */
    static final int STATUS_CAPTURE = 5;
    /**
     * 截图用, 只绘制背景
     */
    static final int STATUS_SWITCH = 6;
    /**
     * 显示界面
     */
    static final int STATUS_DETAIL = 7;
    /**
     * 无显示项
     */
    static final int LAYOUT_NONE = -1;
    /**
     * 标题与小图标
     */
    static final int LAYOUT_TEXT = 1;
    /**
     * 整幅图片
     */
    static final int LAYOUT_IMAGE = 2;
    /**
     * 图片, 标题与小图标
     */
    static final int LAYOUT_TEXT_IMAGE = 3;
    /**
     * 图片源
     */
    static final int LAYOUT_SINGLE = 4;
    /**
     * Prompt labels for keys 0 to 9, then * and #, indexed by selectedIndex. openPopup and
     * showDetail append further text to the label at that index.
     */
    private static String[] keyLabels = {
            "按0", "按1", "按2", "按3", "按4", "按5",
            "按6", "按7", "按8", "按9", "按*", "按#"
    };
    /**
     * The three tables below are indexed by the size bracket from getSizeIndex (0 for sizes under
     * 240, up to 3 for 480 and above). paddings is the inner margin: shifted left by one it covers
     * both sides, and by two it covers the four margins taken off a title's width.
     */
    private static int[] paddings = {2, 3, 4, 4};
    /**
     * Minimum cross-axis extent per bracket. It is also the side of the square given to the
     * content image in LAYOUT_TEXT_IMAGE.
     */
    private static int[] minSizes = {20, 32, 40, 56};
    /**
     * Icon box per bracket. Row 0 is its short side (14 in every bracket) and row 1 its long side.
     * Horizontal layout makes the icon offsets[0] wide and offsets[1] high, and vertical layout
     * swaps the two.
     */
    private static int[][] offsets = {{14, 14, 14, 14}, {24, 38, 48, 64}};
    /**
     * 广告状态
     */
    volatile int state = STATUS_HIDDEN;
    /**
     * 显示项
     */
    private int layoutMode = LAYOUT_NONE;
    /**
     * 中间状态图片
     */
    private Image cacheImage;
    /**
     * 中间状态图片2
     */
    private Image backBuffer;
    /**
     * 背景透明处理
     */
    private int[] pixelBuffer;
    /**
     * 选中按键
     */
    int selectKey;
    /**
     * 是否启用
     */
    boolean enabled = true;
    /**
     * 是否横向排列
     */
    private boolean sizeByContent = true;
    /**
     * 广告配置
     */
    private AdStyle config;
    /**
     * 当前使用的样式
     */
    private AdStyle currentConfig;
    /**
     * 是否启用过渡效果
     */
    private boolean useCache = true;
    /**
     * 过渡效果列表
     */
    private Hashtable providers;
    /**
     * 过渡效果
     */
    private Widget2 transition;
    /**
     * 变幻图片用的帧索引
     */
    private int frameCount;
    /**
     * 标题
     */
    private TextWidget titleItem;
    /**
     * 按键提示
     */
    private AnimatedPanel popup;
    /**
     * 按键提示标签索引
     */
    int selectedIndex = -1;
    /**
     * 内容
     */
    private ImageSprite contentItem;
    /**
     * 小图标
     */
    private ImageSprite imageItem;
    /**
     * 切换前的显示
     */
    private Displayable previousDisplay;
    /**
     * 当前所在界面
     */
    private ScrollPanel currentScreen;
    /**
     * 详情界面
     */
    private DialogScreen detailScreen;
    /**
     * 图片界面
     */
    private CenteredPanel splashScreen;
    /**
     * 监听器
     */
    ExitHandler listener;
    /**
     * 设定的X
     */
    private int lastX;
    /**
     * 设定的Y
     */
    private int lastY;
    /**
     * 设定的大小
     */
    private int requestedSize = -1;
    /**
     * 单例
     */
    static AdBanner instance;
    /**
     * 屏幕宽度
     */
    static int screenWidth;
    /**
     * 屏幕高度
     */
    static int screenHeight;
    /**
     * 平台名称
     */
    private static String platformName;
    /**
     * 设备ID
     */
    private static String deviceId;
    /**
     * 应用ID
     */
    static String appId;
    /**
     * 应用秘钥, 跟appId对应
     */
    static String appSecret;
    /**
     * 版本号
     */
    static String sdkVersion = "1.0";
    /**
     * 是否强制视为模拟器
     */
    private static boolean wtkOverride = false;
    /**
     * 超时时间, 毫秒
     */
    static long timeout = 30000L;
    /**
     * 开关
     */
    static boolean loadingFlag;
    /**
     * 检测模拟器标志
     */
    private static boolean platformChecked = false;
    /**
     * 是否为模拟器环境
     */
    private static boolean isEmulator;
    /**
     * IMEI串号
     */
    private static String imei = null;
    /**
     * IMSI串号
     */
    private static String imsi = null;
    /**
     * 短信中心号码
     */
    private static String smsCenter = null;

    /**
     * 创建广告条
     *
     * @param config 配置
     */
    private AdBanner(AdStyle config) {
        // setConfig replaces a null style with AdStyle.DEFAULT.
        this.setConfig(config);
        // The three effects are registered under their titles. The containsKey checks keep the
        // first effect when two report the same title, so providers can end up with fewer than
        // three entries.
        this.providers = new Hashtable(10);
        String key = ZoomEffect.getInstance().getTitle();
        if (!this.providers.containsKey(key)) {
            this.providers.put(key, ZoomEffect.getInstance());
        }
        key = FlyInOutEffect.getInstance().getTitle();
        if (!this.providers.containsKey(key)) {
            this.providers.put(key, FlyInOutEffect.getInstance());
        }
        key = WipeEffect.getInstance().getTitle();
        if (!this.providers.containsKey(key)) {
            this.providers.put(key, WipeEffect.getInstance());
        }
    }

    /**
     * Returns the single shared banner and creates it on the first call. Later calls reset the
     * style to AdStyle.DEFAULT and replace the listener.
     */
    public static final AdBanner getInstance(ExitHandler listener) {
        AdStyle config = AdStyle.DEFAULT;
        // The check runs before anything is touched, so a null listener leaves an existing
        // instance unchanged.
        if (listener == null) {
            throw new IllegalArgumentException("the adListener is null");
        }
        // Session.getInstance is reached only when the banner is first created; later calls reuse
        // whatever session already exists.
        if (instance == null) {
            instance = new AdBanner(config);
            // The session thread starts asking the gateway for ads.
            Session.getInstance();
        } else {
            instance.setConfig(config);
        }
        // The listener field always ends up holding the argument of the latest call.
        instance.listener = listener;
        // The static screen size is copied from GameCanvas on every call, so GameCanvas must
        // already have its dimensions when this runs.
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        return instance;
    }

    /**
     * One-shot setter: a second call throws, even when it passes the same value. A null argument
     * leaves the field null, so the id can still be set afterwards.
     */
    public static final void setAppId(String appId) {
        if (AdBanner.appId != null) {
            throw new IllegalArgumentException("the appID has been setted");
        }
        AdBanner.appId = appId;
    }

    public static final String getAppId() {
        return AdBanner.appId;
    }

    /**
     * Same one-shot rule as setAppId, applied to the secret.
     */
    public static final void setAppSecret(String appSecret) {
        if (AdBanner.appSecret != null) {
            throw new IllegalArgumentException("the appSecret has been setted");
        }
        AdBanner.appSecret = appSecret;
    }

    public static final void setPlatformOverride(boolean flag) {
        wtkOverride = false;
    }

    /**
     * Unlike appId and appSecret, this can be reassigned any number of times.
     */
    public static final void setSdkVersion(String sdkVersion) {
        AdBanner.sdkVersion = sdkVersion;
    }

    /**
     * Probes a fixed list of vendor-specific and generic system properties in order and keeps the
     * first non-empty value. When none is set, the empty string is cached. Because the cache is
     * then non-null, the probe runs only once and callers never receive null.
     */
    static final String getImei() {
        if (imei == null) {
            String mobile = null;
            if ((mobile = System.getProperty("com.sonyericsson.imei")) == null || mobile.length() <= 0) {
                mobile = System.getProperty("phone.imei");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = System.getProperty("com.nokia.IMEI");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = System.getProperty("com.nokia.mid.imei");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = System.getProperty("IMEI");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = System.getProperty("com.samsung.imei");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = System.getProperty("system.imei");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = "";
            }
            imei = mobile;
        }
        return imei;
    }

    /**
     * Same probe-and-cache pattern as getImei, over three properties, with the empty string cached
     * when none is set.
     */
    static final String getImsi() {
        if (imsi == null) {
            String mobile = null;
            if ((mobile = System.getProperty("com.lg.imsi")) == null || mobile.length() <= 0) {
                mobile = System.getProperty("system.imsi");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = System.getProperty("com.nokia.mid.imsi");
            }
            if (mobile == null || mobile.length() <= 0) {
                mobile = "";
            }
            imsi = mobile;
        }
        return imsi;
    }

    /**
     * Reads a single messaging property and caches it, using the empty string when it is absent or
     * empty.
     */
    static final String getSmsCenter() {
        if (smsCenter == null) {
            String mobile = null;
            if ((mobile = System.getProperty("wireless.messaging.sms.smsc")) == null || mobile.length() <= 0) {
                mobile = "";
            }
            smsCenter = mobile;
        }
        return smsCenter;
    }

    /**
     * 关闭会话与状态
     */
    public static final void release() {
        // The session is closed before the ad state. Neither call clears instance, so a later
        // getInstance returns the same banner without reaching Session.getInstance again.
        Session.getInstance().close();
        AdState.getInstance().close();
    }

    /**
     * The answer is decided once and cached in isEmulator. Because platformChecked is set first,
     * the override flag and the platform string seen on the first call fix the result for the rest
     * of the process.
     */
    static final boolean isWtk() {
        if (!platformChecked) {
            platformChecked = true;
            if (wtkOverride) {
                isEmulator = true;
            } else {
                // getProperty may return null on some platforms. A null value is treated as a
                // non-emulator platform.
                String platform = System.getProperty("microedition.platform");
                // Lower-casing makes the comparisons case-insensitive. For example, a platform
                // string ending in JavaSDK counts as an emulator, while j2me-phone does not,
                // because j2me must match exactly.
                String suffix = platform == null ? "" : platform.toLowerCase();
                if (suffix.equals("sunmicrosystems_wtk") || suffix.endsWith("javasdk") || suffix.equals("j2me")) {
                    isEmulator = true;
                } else {
                    isEmulator = false;
                }
            }
        }
        return isEmulator;
    }

    /**
     * 获取平台名称
     *
     * @return 平台名称
     */
    static final String getPlatform() {
        // Only a non-null result is cached. If the property is absent, every call queries it again
        // and returns null.
        if (platformName == null) {
            platformName = System.getProperty("microedition.platform");
        }
        return platformName;
    }

    /**
     * Builds the id once per process and keeps it in deviceId. An id returned by loadStoredId is
     * used unless IMEI or IMSI is available and hashes to a different value; in that case the
     * fresh hash replaces the stored one. With no stored id, the hash input depends on which
     * identifiers are available, and the result is saved through storeId.
     */
    static final String getDeviceId() {
        if (deviceId == null) {
            String imei = AdBanner.getImei();
            String imsi = AdBanner.getImsi();
            if (imei == null) {
                imei = "";
            }
            if (imsi == null) {
                imsi = "";
            }
            String result = DrawUtil.loadStoredId();
            if (result == null) {
                String obj = null;
                // The random fallback applies only when both IMEI and IMSI are empty. It mixes the
                // platform name, a random number and the current time with the fixed suffix. For
                // example, an IMEI of 123 with an empty IMSI instead hashes 123 followed by the
                // suffix.
                if (imei.length() <= 0 && imsi.length() <= 0) {
                    // 获取不到IMEI与IMSI时, 设备ID由平台名称, 随机数与当前时间组成
                    String tempStr;
                    tempStr = System.getProperty("microedition.platform");
                    result = DrawUtil.randomInt(Integer.MAX_VALUE) + "";
                    obj = System.currentTimeMillis() + "";
                    tempStr = tempStr + result + obj + "GLmTVNQ82cNACWQM";
                    obj = tempStr;
                } else {
                    obj = imei + imsi + "GLmTVNQ82cNACWQM";
                }
                result = Sha1Digest.getInstance().hash(obj);
                // 保存
                DrawUtil.storeId(result);
            } else if (imei.length() > 0 || imsi.length() > 0) {
                String savedId = imei + imsi + "GLmTVNQ82cNACWQM";
                savedId = Sha1Digest.getInstance().hash(savedId);
                if (!savedId.equals(result)) {
                    result = savedId;
                    DrawUtil.storeId(savedId);
                }
            }
            deviceId = result;
        }
        return deviceId;
    }

    /**
     * 设置显示位置与大小, X固定为0
     *
     * @param perfectX 理想的X
     * @param perfectY 理想的Y
     * @param size     理想的大小
     * @return true表示位置与大小可用, false表示无法满足
     */
    public final boolean setViewSize(int perfectX, int perfectY, int size) {
        if (0 >= GameCanvas.screenWidth) {
            throw new IllegalArgumentException("the perfectX [" + 0 + "] must between 0 and " + GameCanvas.screenWidth);
        } else if (perfectY < 0 || perfectY >= GameCanvas.screenHeight) {
            throw new IllegalArgumentException("the perfectY [" + perfectY + "] must between 0 and " + GameCanvas.screenHeight);
        } else if (size < 128) {
            throw new IllegalArgumentException("the size must bigger than 128");
        }
        boolean result = true;
        // When y, size and the pinned x of 0 all match the last accepted call, nothing is checked
        // again and the method returns true.
        if (this.lastX != 0 || this.lastY != perfectY || this.requestedSize != size) {
            // The bracket is sampled before requestedSize changes, so a bracket change can be
            // detected further down. The fit checks below measure with the current requestedSize,
            // which is replaced only after they pass.
            int sizeIndex = this.getSizeIndex();
            int screenHeight = GameCanvas.screenHeight;
            int screenWidth = GameCanvas.screenWidth;
            // 验证显示位置
            if (this.sizeByContent) {
                // 按宽度布局
                if (size > screenWidth) {
                    // Horizontal case: size is the banner width, so it must fit the screen width,
                    // and the computed height must fit below y. Example: on a 240x320 screen with
                    // a computed height of 38, y=300 fails because 300+38 exceeds 320.
                    result = false;
                } else if (perfectY + this.computeHeight() > screenHeight) {
                    // 无法满足显示大小
                    result = false;
                }
            } else if (perfectY + size > screenHeight) {
                // 无法满足显示大小
                result = false;
            } else if (this.computeWidth() > screenWidth) {
                // Vertical case: size runs down the screen, and computeWidth gives the cross
                // extent, which must fit the screen width.
                result = false;
            }
            // On success x is pinned to 0, whatever position the caller wanted.
            if (result) {
                this.lastX = 0;
                this.lastY = perfectY;
                // A new size invalidates pixelBuffer, whose length is width*height; captureFrame
                // allocates a new one on its next use.
                if (this.requestedSize != size) {
                    // 大小变更, 重置像素缓存
                    this.pixelBuffer = null;
                    this.requestedSize = size;
                }
                // 已显示时重新布局
                if (this.state != STATUS_HIDDEN) {
                    // If the new size falls into another bracket, the icon image is dropped and
                    // the session is posted code 3 with false, before the layout is redone.
                    if (sizeIndex != this.getSizeIndex()) {
                        // 尺寸档位变化, 清空小图标
                        if (this.imageItem != null) {
                            this.imageItem.setSource(null, null);
                        }
                        Session.getInstance().post(3, false);
                    }
                    // Layout is redone only while the banner is showing. A hidden banner picks up
                    // lastX, lastY and requestedSize at its next updateItems.
                    this.updateLayout();
                }
            }
        }
        return result;
    }

    /**
     * 计算广告布局宽度, 值可能大于显示区域
     *
     * @return 展开后的布局宽度
     */
    private int computeWidth() {
        // Horizontal: returns the width field, or else requestedSize, or else the screen width.
        // Vertical: returns the width of one plainFont glyph, raised to the bracket minimum, plus
        // padding on both sides. Example: in bracket 0 a 12-pixel glyph gives 20 + 2*2 = 24.
        int key = 0;
        if (this.sizeByContent) {
            if ((key = this.width) <= 0) {
                // 未指定时缺省为请求的大小或者整个屏幕宽度
                if (this.requestedSize <= 0) {
                    key = GameCanvas.screenWidth;
                } else {
                    key = this.requestedSize;
                }
            }
        } else {
            int sizeIndex = this.getSizeIndex();
            key = AdBanner.plainFont.stringWidth("\u4e00");
            if (key < minSizes[sizeIndex]) {
                // 不小于最小尺寸
                key = minSizes[sizeIndex];
            }
            key += paddings[sizeIndex] << 1;
        }
        return key;
    }

    /**
     * 计算广告布局高度, 值可能大于显示区域
     *
     * @return 展开后的布局高度
     */
    public final int computeHeight() {
        // Mirror of computeWidth. Horizontal: the small font's line height, raised to minSizes,
        // plus two paddings; for example, bracket 1 with a 14-pixel font gives 32 + 6 = 38.
        // Vertical: the height field, or else requestedSize, or else the screen height.
        int key = 0;
        if (this.sizeByContent) {
            int sizeIndex = this.getSizeIndex();
            key = AdBanner.plainFont.getHeight();
            if (key < minSizes[sizeIndex]) {
                // 不小于最小尺寸
                key = minSizes[sizeIndex];
            }
            key += paddings[sizeIndex] << 1;
        } else {
            if ((key = this.height) <= 0) {
                // 未指定时缺省为请求的大小或者整个屏幕高度
                if (this.requestedSize <= 0) {
                    key = GameCanvas.screenHeight;
                } else {
                    key = this.requestedSize;
                }
            }
        }
        return key;
    }

    /**
     * 设定选中键为数字键1, 并创建或更新按键提示
     *
     * @param x 未使用
     * @param y 未使用
     */
    public final void openPopup(int x, int y) {
        // 数字键1
        this.selectKey = 49;
        // Key code 49 is the MIDP code for the 1 key. selectedIndex 1 picks the matching label,
        // and isSelectKey needs a non-negative index before any key counts.
        this.selectedIndex = 1;
        if (this.popup == null) {
            // The popup is created and scheduled on UpdateThread only once; later calls just
            // relabel it. Its text colour comes from config.shadowColor, the same field
            // applyConfig uses.
            this.popup = new AnimatedPanel(keyLabels[1] + "\u67e5\u770b", this, AdBanner.plainFont, this.config.shadowColor);
            UpdateThread.getInstance().schedule(this.popup);
            return;
        }
        this.popup.setText(keyLabels[1] + "\u67e5\u770b");
    }

    /**
     * 设置是否启用广告
     *
     * @param inFlag 是否启用
     */
    public final void setEnabled(boolean inFlag) {
        // Only a real change does anything, and the widget is repositioned only when it is not
        // hidden. While disabled, every input handler and render return at once.
        if (this.enabled != inFlag) {
            this.enabled = inFlag;
            if (this.state != AdBanner.STATUS_HIDDEN) {
                super.updatePosition(true);
            }
        }
    }

    /**
     * 设置广告配置
     *
     * @param inConfig 广告配置
     */
    private void setConfig(AdStyle inConfig) {
        // Only the config reference changes here. The colours actually in use follow
        // currentConfig, which changes through applyConfig or when updateItems first sets it.
        if (inConfig == null) {
            inConfig = AdStyle.DEFAULT;
        }
        if (this.config != inConfig) {
            this.config = inConfig;
        }
    }

    /**
     * 获取广告配置
     *
     * @return 广告配置
     */
    public final AdStyle getConfig() {
        return this.config;
    }

    /**
     * 应用新的样式
     *
     * @param inConfig 广告配置项
     */
    private void applyConfig(AdStyle inConfig) {
        // The identity check skips all work when the style is already current. Otherwise the title
        // and popup are recoloured in place, and the background reads currentConfig at the next
        // paint.
        if (this.currentConfig != inConfig) {
            this.currentConfig = inConfig;
            if (this.titleItem != null) {
                this.titleItem.textColor = inConfig.highlightColor;
            }
            if (this.popup != null) {
                this.popup.textColor = inConfig.shadowColor;
                this.popup.color = inConfig.borderColor;
            }
        }
    }

    /**
     * 获取按下时使用的样式
     *
     * @return 下一个样式, 没有时为当前配置
     */
    private AdStyle resolveConfig() {
        // The pressed look is the style's next style, if it has one. Without one, resolveConfig
        // returns config itself, and applyConfig's identity check then changes nothing, so there
        // is no visible press feedback.
        AdStyle result = this.config.getNextStyle();
        if (result == null) {
            // 否则使用当前的
            result = this.config;
        }
        return result;
    }

    /**
     * 确认是否是选中按键
     *
     * @param keyCode 按键编码
     * @return 是否是选中按键
     */
    private boolean isSelectKey(int keyCode) {
        // A negative selectedIndex disables the select key even when the key codes match. It stays
        // -1 until openPopup runs.
        if (keyCode == this.selectKey && this.selectedIndex >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 处理按键按下
     *
     * @param keyCode 按键编码
     * @return 是否处理了此事件
     */
    public final boolean handleKeyDown(int keyCode) {
        // The detail or splash screen gets the key first when it is shown in STATUS_DETAIL. Only
        // if the screen declines and the key is the select key does the banner switch to its
        // pressed style.
        if (!this.enabled) {
            return false;
        }
        boolean result = false;
        if (this.currentScreen != null && this.currentScreen.isVisible() && this.state == AdBanner.STATUS_DETAIL) {
            // 界面显示时先交给界面处理
            result = this.currentScreen.handleKey(keyCode);
        }
        if (!result && this.isSelectKey(keyCode)) {
            this.applyConfig(this.resolveConfig());
            result = true;
        }
        return result;
    }

    /**
     * 处理按键抬起
     *
     * @param keyCode 按键编码
     * @return 是否处理了此事件
     */
    public final boolean handleKeyUp(int keyCode) {
        if (!this.enabled) {
            return false;
        }
        boolean result = false;
        if (this.currentScreen != null && this.currentScreen.isVisible() && this.state == AdBanner.STATUS_DETAIL) {
            // 界面显示时先交给界面处理
            result = this.currentScreen.onKeyUp(keyCode);
        }
        // Releasing the select key restores the normal style and asks the session for a refresh. A
        // key-down with no matching release leaves the pressed style on.
        if (!result && this.isSelectKey(keyCode)) {
            this.applyConfig(this.config);
            result = true;
            // 开始请求
            refresh();
        }
        return result;
    }

    /**
     * 处理按键重复
     *
     * @param keyCode 按键编码
     * @return 是否处理了此事件
     */
    public final boolean handleKeyRepeat(int keyCode) {
        if (!this.enabled) {
            return false;
        }
        boolean result = false;
        // Repeats go to the screen's key-press handler. The result is the screen's visibility
        // captured before that call, which the guard requires to be true, so any repeat reaching a
        // visible screen counts as handled whatever handleKey does.
        if (this.currentScreen != null && this.currentScreen.isVisible() && this.state == AdBanner.STATUS_DETAIL) {
            // 重复按键按按下处理
            boolean visible = this.currentScreen.isVisible();
            this.currentScreen.handleKey(keyCode);
            result = visible;
        }
        // A repeated select key is consumed without changing the style and without a refresh.
        if (!result && this.isSelectKey(keyCode)) {
            result = true;
        }
        return result;
    }

    /**
     * 处理触屏按下
     *
     * @param x 事件发生时的屏幕坐标
     * @param y 事件发生时的屏幕坐标
     * @return 是否处理了此事件
     */
    public final boolean handlePointerPressed(int x, int y) {
        if (!this.enabled) {
            return false;
        }
        boolean result = false;
        if (this.currentScreen != null && this.currentScreen.isVisible() && this.state == AdBanner.STATUS_DETAIL) {
            // 界面显示时先交给界面处理
            result = this.currentScreen.onPressed(x, y);
        }
        // pressed is cleared on every press the screen does not claim, and set only when the point
        // lies inside the banner. The release and drag handlers read this flag.
        if (!result) {
            this.pressed = false;
            if (super.contains(x, y)) {
                // 处理选中状态
                this.applyConfig(this.resolveConfig());
                this.pressed = true;
                result = true;
            }
        }
        return result;
    }

    /**
     * 处理触屏抬起
     *
     * @param x 事件发生时的屏幕坐标
     * @param y 事件发生时的屏幕坐标
     * @return 是否处理了此事件
     */
    public final boolean handlePointerReleased(int x, int y) {
        if (!this.enabled) {
            return false;
        }
        boolean result = false;
        if (this.currentScreen != null && this.currentScreen.isVisible() && this.state == AdBanner.STATUS_DETAIL) {
            // 界面显示时先交给界面处理
            result = this.currentScreen.onReleased(x, y);
        }
        if (!result) {
            // A release after an inside press always restores the style and consumes the event.
            // The refresh happens only if the release point is still inside, so dragging off the
            // banner cancels it.
            if (this.pressed) {
                this.applyConfig(this.config);
                result = true;
                if (super.contains(x, y)) {
                    // 开始请求
                    refresh();
                }
            }
        }
        // Cleared even when the screen consumed the release, so a press never carries over to the
        // next gesture.
        this.pressed = false;
        return result;
    }

    /**
     * 处理触屏拖动
     *
     * @param x 事件发生时的屏幕坐标
     * @param y 事件发生时的屏幕坐标
     * @return 是否处理了此事件
     */
    public final boolean handlePointerDragged(int x, int y) {
        if (!this.enabled) {
            return false;
        }
        boolean result = false;
        if (this.currentScreen != null && this.currentScreen.isVisible() && this.state == AdBanner.STATUS_DETAIL) {
            // 界面显示时先交给界面处理
            result = this.currentScreen.onDragged(x, y);
        }
        if (!result) {
            // A drag counts as handled only while a press that began on the banner is in progress.
            if (this.pressed) {
                // 按下后的拖动也视为已处理
                result = true;
            }
        }
        return result;
    }

    /**
     * 同时显示按键提示并加入更新
     */
    final void markDirty() {
        // Adds to the base behaviour by showing the popup and putting it on UpdateThread;
        // markClean undoes both. setState, closeScreen and the transition code call these to keep
        // the popup hidden during animations and screens.
        super.markDirty();
        if (this.popup != null) {
            this.popup.setVisible(true);
            UpdateThread.getInstance().schedule(this.popup);
        }
    }

    /**
     * 同时隐藏按键提示并停止其更新
     */
    final void markClean() {
        super.markClean();
        if (this.popup != null) {
            this.popup.setVisible(false);
            UpdateThread.getInstance().unschedule(this.popup);
        }
    }

    /**
     * 设置状态
     *
     * @param nextStatus 新的状态
     */
    final void setState(int nextStatus) {
        // Side effects run only on a real change, so setting the current state again does nothing.
        if (this.state != nextStatus) {
            this.state = nextStatus;
            switch (this.state) {
                case STATUS_CHANGE:
                    // CHANGE and COVER hide the popup and put the banner on UpdateThread, so
                    // update runs on every tick. Every other state, including DETAIL, shows the
                    // popup again and removes the banner from the schedule.
                    this.markClean();
                    // 改为周期更新
                    UpdateThread.getInstance().schedule(this);
                    return;
                case STATUS_COVER:
                    // 初始化控制参数
                    this.frame = 0;
                    // The COVER animation starts at frame 0 with alpha 16, and update steps both
                    // on each tick.
                    this.alpha = 16;
                    this.markClean();
                    // 改为周期更新
                    UpdateThread.getInstance().schedule(this);
                    return;
                default:
                    // 重置按键提示动画
                    if (this.popup != null) {
                        // The popup animation restarts from the current time each time a
                        // non-animated state is entered.
                        this.popup.resetAnimation(System.currentTimeMillis());
                    }
                    this.markDirty();
                    // 停止周期更新
                    UpdateThread.getInstance().unschedule(this);
                    break;
            }
        }
    }

    /**
     * 拨打指定电话
     *
     * @param inPhone 电话号码
     * @return 1 已拨打, 2 未处理, 3 出错
     */
    final int callPhone(String inPhone) {
        // Prefixes tel: to the number and passes it to platformRequest. In MIDP a true return
        // means the suite must exit before the request is served; that maps to 1 and false maps to
        // 2. Any throwable, such as an unsupported scheme, maps to 3, so 0 is never returned.
        int result = 0;
        try {
            if (((MIDlet) Game.midlet).platformRequest("tel:" + inPhone)) {
                result = 1;
            } else {
                result = 2;
            }
        } catch (final Throwable ex) {
            ex.printStackTrace();
            result = 3;
        }
        return result;
    }

    /**
     * 打开链接
     *
     * @param url 链接地址
     * @return 1 已打开, 2 未处理, 3 出错
     */
    final int openUrl(String url) {
        // Same result mapping as callPhone, with the URL passed unchanged.
        int result = 0;
        try {
            if (((MIDlet) Game.midlet).platformRequest(url)) {
                result = 1;
            } else {
                result = 2;
            }
        } catch (final Throwable ex) {
            ex.printStackTrace();
            result = 3;
        }
        return result;
    }

    /**
     * 刷新会话
     */
    private static void refresh() {
        // Failures are printed and swallowed, so the calling input handler still reports the event
        // as handled.
        try {
            Session.active.refresh();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示图片界面
     *
     * @param update 是否更新图片
     * @param image  图片
     */
    final synchronized void showSplash(boolean update, Image image) {
        // The default branch of setState calls markDirty, which shows the popup. The markClean
        // right after hides it again while the screen covers the banner.
        this.setState(STATUS_DETAIL);
        this.markClean();
        if (this.splashScreen == null) {
            // Created once, 10 pixels narrower and 5 pixels shorter than the screen, and reused
            // afterwards.
            this.splashScreen = CenteredPanel.getInstance(screenWidth - 10, screenHeight - 5);
        }
        // The screen currently shown becomes this screen's parent, which builds the back chain
        // that closeScreen walks.
        this.splashScreen.setParent(this.currentScreen);
        this.currentScreen = this.splashScreen;
        // With update false, the previous image is shown again unchanged.
        if (update) {
            CenteredPanel panel = this.splashScreen;
            if (panel.content == null) {
                panel.content = new ImageSprite(image, null, panel);
            } else {
                panel.content.setSource(image, null);
            }
            panel.content.setVisible(true);
            this.splashScreen.handleKey(-1, -1, false);
        }
        this.splashScreen.setVisible(true);
    }

    /**
     * 显示详情界面
     *
     * @param update 是否重建内容
     * @param detail 详情数据
     */
    final synchronized void showDetail(boolean update, AdDetail detail) {
        // Follows the same steps as showSplash: DETAIL state, popup hidden, the screen created on
        // first use and linked to the current screen as its parent.
        this.setState(STATUS_DETAIL);
        this.markClean();
        if (this.detailScreen == null) {
            this.detailScreen = DialogScreen.getInstance(AdBanner.screenWidth - 10, screenHeight - 5);
        }
        this.detailScreen.setParent(this.currentScreen);
        this.currentScreen = this.detailScreen;
        // A rebuild first clears children, the selection and entries. entries then gets one
        // element per row in display order: the shared stateHolder for headers and rows without an
        // action, or an Entry holding a type code and its data for rows with one.
        if (update) {
            DialogScreen screen = this.detailScreen;
            // 清空原有内容
            if (screen.children != null) {
                screen.children.removeAllElements();
            }
            screen.selected = null;
            screen.selectedIndex = -1;
            screen.entries.removeAllElements();
            // 标题
            String title = detail.title;
            if (screen.leftSoftKey == null) {
                screen.leftSoftKey = new TextWidget(title, null, AdBanner.boldFont, 0xFF000000, 1);
            } else {
                screen.leftSoftKey.setText(title);
                screen.leftSoftKey.textColor = 0xFF000000;
            }
            // 副标题
            String subtitle = detail.subtitle;
            // A missing or empty subtitle hides an earlier subtitle widget rather than removing
            // it.
            if (subtitle != null && subtitle.length() > 0) {
                if (screen.rightSoftKey == null) {
                    screen.rightSoftKey = new TextWidget(subtitle, null, AdBanner.plainFont, 0xFFAAAAAA, 1);
                } else {
                    screen.rightSoftKey.setText(subtitle);
                    screen.rightSoftKey.textColor = 0xFFAAAAAA;
                }
                screen.rightSoftKey.setVisible(true);
            } else if (screen.rightSoftKey != null) {
                screen.rightSoftKey.setVisible(false);
            }
            // 图片
            if (screen.titleBar == null) {
                screen.titleBar = new ImageSprite(null, null, screen);
            }
            screen.titleBar.setParent(screen);
            // The picture row, like each section header, adds stateHolder as its entry whether or
            // not it is visible.
            screen.entries.addElement(screen.stateHolder);
            Image picture = detail.image;
            if (picture != null) {
                screen.titleBar.setSource(picture, null);
                screen.titleBar.setVisible(true);
            } else {
                screen.titleBar.setVisible(false);
            }
            // 简介
            if (screen.extraLabel == null) {
                screen.extraLabel = new TextWidget("简单介绍", null, AdBanner.plainFont, 0xFFFFFFFF, 1);
            }
            screen.extraLabel.setParent(screen);
            screen.entries.addElement(screen.stateHolder);
            String intro = detail.intro;
            if (intro != null && intro.length() > 0) {
                if (screen.extraButton == null) {
                    screen.extraButton = new TextWidget(intro, screen, AdBanner.plainFont, 0xFF000000, -1);
                } else {
                    screen.extraButton.setText(intro);
                    screen.extraButton.textColor = 0xFF000000;
                }
                screen.extraButton.setVisible(true);
                screen.extraButton.setParent(screen);
                screen.entries.addElement(screen.stateHolder);
                screen.extraLabel.setVisible(true);
            } else {
                if (screen.extraButton != null) {
                    screen.extraButton.setVisible(false);
                }
                screen.extraLabel.setVisible(false);
            }
            // 联系方式
            if (screen.optionOne == null) {
                screen.optionOne = new TextWidget("联系方式", null, AdBanner.plainFont, 0xFFFFFFFF, 1);
            }
            screen.optionOne.setParent(screen);
            screen.entries.addElement(screen.stateHolder);
            PlayerInfo[] phones = detail.phones;
            // leftItems is sized from the sum of each phone's count, so count must equal the rows
            // that phone produces. That is 1 when neither flag is set, otherwise one per flag set.
            // Example: a phone with both flags needs count 2 and yields an Entry of type 0 and one
            // of type 1.
            if (phones != null && phones.length > 0) {
                int count = 0;
                for (int i = 0; i < phones.length; i++) {
                    count += phones[i].count;
                }
                screen.leftItems = new TextWidget[count];
                int index = 0;
                for (int i = 0; i < phones.length; i++) {
                    PlayerInfo phone = phones[i];
                    // A phone with neither flag gets a plain row showing the number, which cannot
                    // take focus.
                    if (!phone.enabled && !phone.visible) {
                        // 只显示号码
                        screen.leftItems[index] = new TextWidget("电话:" + phone.name, screen,
                                AdBanner.plainFont, 0xFF000000, -1);
                        ((Widget) screen.leftItems[index]).focused = false;
                        screen.leftItems[index].setParent(screen);
                        index++;
                        screen.entries.addElement(screen.stateHolder);
                    } else {
                        if (phone.enabled) {
                            screen.leftItems[index] = new TextWidget("拨打电话:" + phone.name, screen,
                                    AdBanner.plainFont, 0xFF000000, -1);
                            ((Widget) screen.leftItems[index]).focused = true;
                            screen.leftItems[index].setParent(screen);
                            index++;
                            screen.entries.addElement(new Entry(0, phone));
                        }
                        if (phone.visible) {
                            screen.leftItems[index] = new TextWidget("发送短信:" + phone.name, screen,
                                    AdBanner.plainFont, 0xFF000000, -1);
                            ((Widget) screen.leftItems[index]).focused = true;
                            screen.leftItems[index].setParent(screen);
                            index++;
                            screen.entries.addElement(new Entry(1, phone));
                        }
                    }
                }
            } else {
                screen.leftItems = null;
            }
            ContactInfo contacts = detail.contacts;
            if (contacts != null) {
                int index = 0;
                // centerItems is sized by contacts.count. Only non-null fields fill a slot, in the
                // fixed order shown, and none of these rows can take focus.
                screen.centerItems = new TextWidget[contacts.count];
                if (contacts.msn != null) {
                    TextWidget item = new TextWidget("MSN:" + contacts.msn, screen, AdBanner.plainFont, 0xFF000000, -1);
                    ((Widget) item).focused = false;
                    item.setParent(screen);
                    screen.centerItems[index++] = item;
                    screen.entries.addElement(screen.stateHolder);
                }
                if (contacts.qq != null) {
                    TextWidget item = new TextWidget("QQ:" + contacts.qq, screen, AdBanner.plainFont, 0xFF000000, -1);
                    ((Widget) item).focused = false;
                    item.setParent(screen);
                    screen.centerItems[index++] = item;
                    screen.entries.addElement(screen.stateHolder);
                }
                if (contacts.email != null) {
                    TextWidget item = new TextWidget("EMAIL:" + contacts.email, screen, AdBanner.plainFont, 0xFF000000, -1);
                    ((Widget) item).focused = false;
                    item.setParent(screen);
                    screen.centerItems[index++] = item;
                    screen.entries.addElement(screen.stateHolder);
                }
                if (contacts.fax != null) {
                    TextWidget item = new TextWidget("FAX:" + contacts.fax, screen, AdBanner.plainFont, 0xFF000000, -1);
                    ((Widget) item).focused = false;
                    item.setParent(screen);
                    screen.centerItems[index] = item;
                    screen.entries.addElement(screen.stateHolder);
                }
            } else {
                screen.centerItems = null;
            }
            // The contact header is shown when there are either phone rows or other contact rows.
            if (screen.leftItems == null && screen.centerItems == null) {
                screen.optionOne.setVisible(false);
            } else {
                screen.optionOne.setVisible(true);
            }
            // 联系地址
            if (screen.optionTwo == null) {
                screen.optionTwo = new TextWidget("联系地址", null, AdBanner.plainFont, 0xFFFFFFFF, 1);
            }
            screen.optionTwo.setParent(screen);
            screen.entries.addElement(screen.stateHolder);
            ServerInfo[] addresses = detail.addresses;
            // Each address becomes a focusable row with an Entry of type 2. Downloads use type 3,
            // links type 4 and the promotion type 5.
            if (addresses != null && addresses.length > 0) {
                screen.rightItems = new TextWidget[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    ServerInfo address = addresses[i];
                    screen.rightItems[i] = new TextWidget(address.label, screen, AdBanner.plainFont, 0xFF000000, -1);
                    ((Widget) screen.rightItems[i]).focused = true;
                    screen.rightItems[i].setParent(screen);
                    screen.entries.addElement(new Entry(2, address));
                }
                screen.optionTwo.setVisible(true);
            } else {
                screen.rightItems = null;
                screen.optionTwo.setVisible(false);
            }
            // 下载链接
            if (screen.optionThree == null) {
                screen.optionThree = new TextWidget("下载链接", null, AdBanner.plainFont, 0xFFFFFFFF, 1);
            }
            screen.optionThree.setParent(screen);
            screen.entries.addElement(screen.stateHolder);
            CityInfo[] downloads = detail.downloads;
            if (downloads != null && downloads.length > 0) {
                screen.bottomItems = new TextWidget[downloads.length];
                for (int i = 0; i < downloads.length; i++) {
                    CityInfo download = downloads[i];
                    // A download row shows the name followed by the hint in brackets.
                    screen.bottomItems[i] = new TextWidget(download.name + "【" + download.hint + "】", screen,
                            AdBanner.plainFont, 0xFF000000, -1);
                    ((Widget) screen.bottomItems[i]).focused = true;
                    screen.bottomItems[i].setParent(screen);
                    screen.entries.addElement(new Entry(3, download));
                }
                screen.optionThree.setVisible(true);
            } else {
                screen.bottomItems = null;
                screen.optionThree.setVisible(false);
            }
            // 了解更多
            if (screen.optionFour == null) {
                screen.optionFour = new TextWidget("了解更多", null, AdBanner.plainFont, 0xFFFFFFFF, 1);
            }
            screen.optionFour.setParent(screen);
            screen.entries.addElement(screen.stateHolder);
            UnitInfo[] links = detail.links;
            if (links != null && links.length > 0) {
                screen.extraItems = new TextWidget[links.length];
                for (int i = 0; i < links.length; i++) {
                    UnitInfo link = links[i];
                    screen.extraItems[i] = new TextWidget(link.name, screen, AdBanner.plainFont, 0xFF000000, -1);
                    ((Widget) screen.extraItems[i]).focused = true;
                    screen.extraItems[i].setParent(screen);
                    screen.entries.addElement(new Entry(4, link));
                }
                screen.optionFour.setVisible(true);
            } else {
                screen.extraItems = null;
                screen.optionFour.setVisible(false);
            }
            // 推广条
            Thumbnail promotion = detail.promotion;
            if (promotion != null) {
                if (screen.bottomBar == null) {
                    screen.bottomBar = new DialogPanel();
                }
                screen.bottomBar.setVisible(true);
                String text = promotion.description;
                // Without touch input, the key label at selectedIndex is appended to the promotion
                // text as a hint.
                if (!GameCanvas.getInstance().hasPointerEvents() && instance.selectedIndex >= 0) {
                    // 无触屏时提示按键
                    text = text + "【" + AdBanner.keyLabels[instance.selectedIndex] + "搜索】";
                }
                DialogPanel bar = screen.bottomBar;
                Image icon = promotion.icon;
                if (bar.titleLabel == null) {
                    bar.titleLabel = new ImageSprite(icon, null, bar);
                } else {
                    bar.titleLabel.setSource(icon, null);
                }
                bar.messageLabel.setText(text);
                bar.messageLabel.textColor = 0xFF000000;
                // When there is no promotion, an earlier promotion bar is only hidden and adds no
                // entry.
                screen.entries.addElement(new Entry(5, promotion));
            } else if (screen.bottomBar != null) {
                screen.bottomBar.setVisible(false);
            }
            // 选中第一个可选项
            Vector items = screen.children;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Widget item = (Widget) items.elementAt(i);
                if (item.isVisible() && item.focused) {
                    screen.selected = item;
                    screen.selectedIndex = i;
                    break;
                }
            }
            this.detailScreen.handleKey(-1, -1, false);
        }
        this.detailScreen.setVisible(true);
    }

    /**
     * 关闭当前界面, 有上一界面时回到上一界面, 否则恢复广告显示
     */
    final synchronized void closeScreen() {
        // Requires a current screen; with none, the first line throws NullPointerException. With a
        // parent, only visibility swaps and the banner stays in DETAIL. At the root, the banner
        // returns to STABLE and the screen is dropped.
        ScrollPanel previous = this.currentScreen.parent2;
        // The screen is unlinked before either branch, so the closed screen no longer points at
        // its former parent.
        this.currentScreen.setParent((ScrollPanel) null);
        if (previous != null) {
            this.currentScreen.setVisible(false);
            previous.setVisible(true);
            this.currentScreen = previous;
            return;
        }
        this.setState(STATUS_STABLE);
        // setState has side effects only on a change, so this explicit markDirty makes sure the
        // popup comes back even if the state was already STABLE.
        this.markDirty();
        this.currentScreen.setVisible(false);
        this.currentScreen = null;
    }

    /**
     * 在MIDlet环境中显示指定的Displayable
     *
     * @param display 指定的Displayable
     */
    final void showDisplay(Displayable display) {
        // Only the first call records the Displayable being replaced, so after nested calls
        // restoreDisplay still returns to the one shown before the first. Any failure is printed
        // and ignored.
        try {
            Display midletDisplay = Display.getDisplay(Game.midlet);
            if (this.previousDisplay == null) {
                this.previousDisplay = midletDisplay.getCurrent();
            }
            midletDisplay.setCurrent(display);
        } catch (final Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 恢复显示
     */
    final void restoreDisplay() {
        // Clearing the saved Displayable after the switch lets the next showDisplay record a fresh
        // one.
        try {
            Display.getDisplay(Game.midlet).setCurrent(this.previousDisplay);
            this.previousDisplay = null;
        } catch (final Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 渲染
     *
     * @param gc 图形上下文
     */
    public final void render(Graphics gc) {
        // Dispatches on state. STABLE draws the banner; COVER draws it and then the base widget's
        // own paint over it. CAPTURE and SWITCH draw into whatever Graphics is passed, which is
        // how offscreen frames are made. DETAIL draws only the current screen. Throwables are
        // printed rather than passed to the caller.
        if (!this.enabled) {
            return;
        }
        try {
            switch (this.state) {
                case AdBanner.STATUS_HIDDEN:
                    // 隐藏状态下不显示
                    return;
                case AdBanner.STATUS_CHANGE:
                    boolean stableFlag = true;
                    if (this.transition != null) {
                        // Each render advances the effect by one frame index, and a true result
                        // from draw ends it. With no transition set, the banner goes straight to
                        // STABLE on its first CHANGE render.
                        this.transition.handleInput(this.frameCount++);
                        stableFlag = this.transition.draw(super.getAbsoluteX(), super.getAbsoluteY(), this.computeWidth(), this.computeHeight(), this.sizeByContent, gc);
                    }
                    // 过渡结束, 进入稳定状态
                    if (stableFlag) {
                        // state is assigned directly rather than through setState, so the popup
                        // animation reset in setState is skipped. markDirty and unschedule are
                        // done here by hand instead.
                        this.state = STATUS_STABLE;
                        this.markDirty();
                        this.updatePosition(true);
                        // 不再自动更新
                        UpdateThread.getInstance().unschedule(this);
                    }
                    return;
                case AdBanner.STATUS_COVER:
                    this.paintContent(gc);
                    super.paint(gc);
                    return;
                case AdBanner.STATUS_STABLE:
                    this.paintContent(gc);
                    return;
                case AdBanner.STATUS_CAPTURE:
                    this.paintBackground(gc);
                    this.paintItems(gc);
                    return;
                case AdBanner.STATUS_SWITCH:
                    this.paintBackground(gc);
                    return;
                case AdBanner.STATUS_DETAIL:
                    if (this.currentScreen != null) {
                        this.currentScreen.render(gc);
                    }
                    break;
                default:
                    break;
            }
        } catch (final Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 绘制背景层, 使用背景色或背景绘制器
     *
     * @param gc 图形上下文
     */
    private final void paintBackground(Graphics gc) {
        // Reads currentConfig rather than config, so the pressed style applies. A null
        // currentConfig, as before any updateItems, draws nothing. useDefault fills bgColor;
        // otherwise the style's background renderer paints and is told the orientation.
        AdStyle config = this.currentConfig;
        if (config != null) {
            if (config.useDefault) {
                // 颜色背景层
                gc.setColor(config.bgColor);
                gc.fillRect(this.x, this.y, this.width, this.height);
                return;
            }
            Renderable background = config.background;
            if (background != null) {
                background.paint(this.x, this.y, this.width, this.height, gc, this.sizeByContent);
            }
        }
    }

    /**
     * 绘制广告元素
     *
     * @param gc 图形上下文
     */
    private final void paintItems(Graphics gc) {
        TextWidget textItem = null;
        ImageSprite sprite = null;
        // Draw order within a layout is title, then content, then icon, each only once it has been
        // created. The icon must also be visible, which handleKey sets from whether it has an
        // image.
        switch (this.layoutMode) {
            case LAYOUT_TEXT:
                // 标题
                textItem = this.titleItem;
                if (textItem != null) {
                    textItem.render(gc);
                }
                sprite = this.imageItem;
                if (sprite != null && sprite.isVisible()) {
                    sprite.render(gc);
                }
                break;
            case LAYOUT_IMAGE:
                // 图片
                sprite = this.contentItem;
                if (sprite != null) {
                    sprite.render(gc);
                }
                break;
            case LAYOUT_TEXT_IMAGE:
                // 标题
                textItem = this.titleItem;
                if (textItem != null) {
                    textItem.render(gc);
                }
                // 内容
                sprite = this.contentItem;
                if (sprite != null) {
                    sprite.render(gc);
                }
                // 小图标
                sprite = this.imageItem;
                if (sprite != null && sprite.isVisible()) {
                    sprite.render(gc);
                }
                break;
            case LAYOUT_SINGLE:
                sprite = this.contentItem;
                if (sprite != null) {
                    sprite.render(gc);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绘制内容, 需要时按透明度绘制
     *
     * @param gc 图形上下文
     */
    private final void paintContent(Graphics gc) {
        // 绘制按键提示
        if (this.popup != null) {
            // The popup is drawn first, before the banner itself.
            this.popup.render(gc);
        }
        // An opacity other than 100 blends the captured background and items together through
        // applyAlpha. A transparency other than 100 blends only the background and then draws the
        // items unblended. With both at 100, the banner is drawn straight.
        if (this.currentConfig.opacity != 100) {
            // 背景与内容一起按透明度绘制
            int[] pixels = this.captureFrame(false);
            if (pixels != null) {
                // drawRGB uses the banner width as the scan length and processes alpha, placing
                // the buffer at the banner's screen position.
                gc.drawRGB(DrawUtil.applyAlpha(pixels, this.currentConfig.opacity, true), 0, this.width, this.x, this.y, this.width, this.height, true);
            }
            return;
        }
        if (this.currentConfig.transparency != 100) {
            // 只有背景按透明度绘制
            int[] pixels = this.captureFrame(true);
            if (pixels != null) {
                gc.drawRGB(DrawUtil.applyAlpha(pixels, this.currentConfig.transparency, true), 0, this.width, this.x, this.y, this.width, this.height, true);
            }
            // 再绘制内容
            this.paintItems(gc);
            return;
        }
        this.paintBackground(gc);
        this.paintItems(gc);
    }

    /**
     * 载入图片, 调整显示
     *
     * @param inTitle    标题
     * @param inImage    主图片
     * @param inIcon     小图标
     * @param inSource   图片源
     * @param layoutMode 显示项
     */
    final synchronized void updateItems(String inTitle, Image inImage, Image inIcon, FrameSource inSource, int layoutMode) {
        // An unknown layout code sets LAYOUT_NONE and changes nothing else.
        this.layoutMode = layoutMode;
        switch (layoutMode) {
            case LAYOUT_TEXT:
            case LAYOUT_IMAGE:
            case LAYOUT_TEXT_IMAGE:
            case LAYOUT_SINGLE:
                // 非初始与稳定状态直接变
                if (this.state != AdBanner.STATUS_HIDDEN && this.state != AdBanner.STATUS_STABLE) {
                    this.updateItems(inTitle, inImage, inIcon, inSource);
                    return;
                }
                Widget2 temp = null;
                // 随机一个效果
                if (this.state != STATUS_HIDDEN && this.useCache && this.providers.size() > 0) {
                    int index = DrawUtil.randomInt(this.providers.size());
                    Enumeration enumeration = this.providers.elements();
                    for (int i = 0; i <= index; i++) {
                        temp = (Widget2) enumeration.nextElement();
                    }
                }
                Widget2 tempTransition = temp;
                if (tempTransition != null) {
                    this.transition = null;
                    // 切换状态
                    this.setState(STATUS_CHANGE);
                    // 抓取变更前的画面
                    Image oldImage;
                    // The old frame is drawn by switching state to CAPTURE and translating by
                    // -x,-y, so the banner's screen position lands at the image origin; the state
                    // is then restored.
                    if (this.state == STATUS_HIDDEN) {
                        oldImage = null;
                    } else {
                        int w = this.computeWidth();
                        int h = this.computeHeight();
                        // cacheImage is reallocated only when the banner size changes. The new
                        // frame goes into backBuffer, so the old frame in cacheImage is not
                        // overwritten.
                        if (this.cacheImage == null || this.cacheImage.getWidth() != w || this.cacheImage.getHeight() != h) {
                            this.cacheImage = Image.createImage(w, h);
                        }
                        int stateCache = this.state;
                        this.state = STATUS_CAPTURE;
                        Graphics gc = this.cacheImage.getGraphics();
                        gc.translate(-this.x, -this.y);
                        this.render(gc);
                        this.state = stateCache;
                        oldImage = this.cacheImage;
                    }
                    // 载入图片并更新
                    this.updateItems(inTitle, inImage, inIcon, inSource);
                    // 抓取变更后的画面
                    Image newImage;
                    if (this.state == STATUS_HIDDEN) {
                        newImage = null;
                    } else {
                        int w = this.computeWidth();
                        int h = this.computeHeight();
                        if (this.backBuffer == null || this.backBuffer.getWidth() != w || this.backBuffer.getHeight() != h) {
                            this.backBuffer = Image.createImage(w, h);
                        }
                        int stateCache = this.state;
                        this.state = STATUS_CAPTURE;
                        Graphics gc = this.backBuffer.getGraphics();
                        gc.translate(-this.x, -this.y);
                        this.render(gc);
                        this.state = stateCache;
                        newImage = this.backBuffer;
                    }
                    // 调整相关变量
                    this.frameCount = 0;
                    // The effect is installed only after both frames exist and frameCount is reset
                    // to 0, so its first render starts at frame 0 with both images set.
                    this.transition = tempTransition;
                    tempTransition.setImages(oldImage, newImage);
                    return;
                }
                // 无效果直接变
                this.updateItems(inTitle, inImage, inIcon, inSource);
                // Without an effect, the content changes at once and the banner becomes STABLE;
                // for a hidden banner this is how it first appears.
                this.setState(STATUS_STABLE);
                return;
            default:
                this.layoutMode = LAYOUT_NONE;
                return;
        }
    }

    /**
     * 载入图片, 调整显示
     *
     * @param inTitle  标题
     * @param inImage  主图片
     * @param inIcon   小图标
     * @param inSource 图片源
     */
    private final void updateItems(String inTitle, Image inImage, Image inIcon, FrameSource inSource) {
        // currentConfig is copied from config only on first use; later style changes come through
        // applyConfig.
        if (this.currentConfig == null) {
            this.currentConfig = this.config;
        }
        // 根据显示项
        switch (this.layoutMode) {
            // Each widget is created the first time its layout needs it and updated in place
            // afterwards.
            case LAYOUT_TEXT:
                // 更新标题
                if (this.titleItem == null) {
                    this.titleItem = new TextWidget(inTitle, this, AdBanner.plainFont, this.currentConfig.highlightColor, 1);
                } else {
                    this.titleItem.setText(inTitle);
                    this.titleItem.textColor = this.currentConfig.highlightColor;
                }
                // 更新小图标
                if (this.imageItem == null) {
                    this.imageItem = new ImageSprite(inIcon, null, this);
                } else {
                    this.imageItem.setSource(inIcon, null);
                }
                break;
            case LAYOUT_IMAGE:
                // 更新内容
                if (this.contentItem == null) {
                    this.contentItem = new ImageSprite(inImage, null, this);
                } else {
                    this.contentItem.setSource(inImage, null);
                }
                break;
            case LAYOUT_TEXT_IMAGE:
                // 更新内容
                if (this.contentItem == null) {
                    this.contentItem = new ImageSprite(inImage, null, this);
                } else {
                    this.contentItem.setSource(inImage, null);
                }
                // 更新标题
                if (this.titleItem == null) {
                    this.titleItem = new TextWidget(inTitle, this, AdBanner.plainFont, this.currentConfig.highlightColor, 1);
                } else {
                    this.titleItem.setText(inTitle);
                    this.titleItem.textColor = this.currentConfig.highlightColor;
                }
                // 更新小图标
                if (this.imageItem == null) {
                    this.imageItem = new ImageSprite(inIcon, null, this);
                } else {
                    this.imageItem.setSource(inIcon, null);
                }
                break;
            case LAYOUT_SINGLE:
                // 更新内容
                if (this.contentItem == null) {
                    // LAYOUT_SINGLE takes a FrameSource instead of a still image.
                    this.contentItem = new ImageSprite(null, inSource, this);
                } else {
                    this.contentItem.setSource(null, inSource);
                }
                break;
            default:
                break;
        }
        // 更新布局
        this.updateLayout();
    }

    /**
     * 更新布局
     */
    private final void updateLayout() {
        // Horizontal: the width is the requested size or the full screen width, and the height is
        // computed. Vertical swaps the two roles. handleKey then places the children and the
        // banner itself.
        if (this.sizeByContent) {
            this.width = (this.requestedSize <= 0 ? GameCanvas.screenWidth : this.requestedSize);
            this.height = computeHeight();
        } else {
            int fixedHeight = this.requestedSize <= 0 ? GameCanvas.screenHeight : this.requestedSize;
            this.width = computeWidth();
            this.height = fixedHeight;
        }
        this.handleKey(this.width, this.height, this.sizeByContent);
    }

    /**
     * 进行布局, 确定子项位置与大小
     *
     * @param inWidth  理想的宽度
     * @param inHeight 理想的高度
     * @param inValue  是否横向排列
     */
    final void handleKey(int inWidth, int inHeight, boolean inValue) {
        // Lays out the banner, with inValue true meaning horizontal. LAYOUT_TEXT and
        // LAYOUT_TEXT_IMAGE use titleItem and imageItem without null checks; updateItems creates
        // both for those modes.
        int paddingValue = 0;
        int temp = 0;
        if (inValue) {
            switch (this.layoutMode) {
                case LAYOUT_TEXT:
                    temp = this.getSizeIndex();
                    paddingValue = paddings[temp];
                    // Example in bracket 1 with width 240: the icon box is 14x38 at x 226, and the
                    // title gets 240-14-12 = 214 pixels starting at x 3. Both are centred
                    // vertically by halving the spare height.
                    if (this.imageItem.image != null) {
                        // 小图标靠右
                        this.imageItem.setVisible(true);
                        this.imageItem.handleKey(offsets[0][temp], offsets[1][temp], inValue);
                        this.imageItem.offsetX = inWidth - offsets[0][temp];
                        this.imageItem.offsetY = ((this.height - this.imageItem.height) >> 1);
                        // 标题
                        this.titleItem.handleKey(inWidth - offsets[0][temp] - (paddingValue << 2), -1, inValue);
                        this.titleItem.offsetX = paddingValue;
                        this.titleItem.offsetY = ((this.height - this.titleItem.height) >> 1);
                    } else {
                        // 无小图标时
                        this.imageItem.setVisible(false);
                        this.titleItem.handleKey(inWidth - (paddingValue << 2), -1, inValue);
                        this.titleItem.offsetX = paddingValue;
                        this.titleItem.offsetY = ((this.height - this.titleItem.height) >> 1);
                    }
                    // 内容隐藏
                    if (this.contentItem != null) {
                        this.contentItem.setVisible(false);
                    }
                    break;
                case LAYOUT_IMAGE:
                    // 内容占满区域
                    this.contentItem.handleKey(inWidth, inHeight, inValue);
                    this.contentItem.offsetX = 0;
                    this.contentItem.offsetY = 0;
                    this.contentItem.setVisible(true);
                    break;
                case LAYOUT_TEXT_IMAGE:
                    temp = this.getSizeIndex();
                    paddingValue = paddings[temp];
                    // 左侧内容
                    this.contentItem.handleKey(minSizes[temp], minSizes[temp], true);
                    this.contentItem.offsetX = paddingValue;
                    this.contentItem.offsetY = ((this.height - this.contentItem.height) >> 1);
                    this.contentItem.setVisible(true);
                    if (this.imageItem.image != null) {
                        // 小图标靠右
                        this.imageItem.setVisible(true);
                        this.imageItem.handleKey(offsets[0][temp], offsets[1][temp], inValue);
                        this.imageItem.offsetX = inWidth - offsets[0][temp];
                        this.imageItem.offsetY = ((this.height - this.imageItem.height) >> 1);
                        // 标题
                        this.titleItem.handleKey(inWidth - minSizes[temp] - offsets[0][temp] - (paddingValue << 2), -1, inValue);
                        this.titleItem.offsetX = minSizes[temp] + (paddingValue << 1);
                        this.titleItem.offsetY = ((this.height - this.titleItem.height) >> 1);
                    } else {
                        // 无小图标时
                        this.imageItem.setVisible(false);
                        this.titleItem.handleKey(inWidth - minSizes[temp] - (paddingValue << 2), -1, inValue);
                        this.titleItem.offsetX = minSizes[temp] + (paddingValue << 1);
                        this.titleItem.offsetY = ((this.height - this.titleItem.height) >> 1);
                    }
                    break;
                case LAYOUT_SINGLE:
                    // 内容占满区域
                    this.contentItem.handleKey(inWidth, inHeight, inValue);
                    this.contentItem.offsetX = 0;
                    this.contentItem.offsetY = 0;
                    this.contentItem.setVisible(true);
                    break;
                default:
                    break;
            }
        } else {
            // 纵向排列
            switch (this.layoutMode) {
                case LAYOUT_TEXT:
                    temp = this.getSizeIndex();
                    paddingValue = paddings[temp];
                    // Vertical mirror of the text layout: the icon box is 38x14 at the bottom (y =
                    // height - 14 in bracket 1), and the title is limited in height and centred
                    // horizontally.
                    if (this.imageItem.image != null) {
                        // 小图标靠下
                        this.imageItem.setVisible(true);
                        this.imageItem.handleKey(offsets[1][temp], offsets[0][temp], inValue);
                        this.imageItem.offsetX = ((this.width - this.imageItem.width) >> 1);
                        this.imageItem.offsetY = inHeight - offsets[0][temp];
                        // 标题
                        this.titleItem.handleKey(-1, inHeight - offsets[0][temp] - (paddingValue << 2), inValue);
                        this.titleItem.offsetX = ((this.width - this.titleItem.width) >> 1);
                        this.titleItem.offsetY = paddingValue;
                    } else {
                        // 无小图标时
                        this.imageItem.setVisible(false);
                        this.titleItem.handleKey(-1, inHeight - (paddingValue << 2), inValue);
                        this.titleItem.offsetX = ((this.width - this.titleItem.width) >> 1);
                        this.titleItem.offsetY = paddingValue;
                    }
                    // 内容隐藏
                    if (this.contentItem != null) {
                        this.contentItem.setVisible(false);
                    }
                    break;
                case LAYOUT_IMAGE:
                    // 内容占满区域
                    this.contentItem.handleKey(inWidth, inHeight, inValue);
                    this.contentItem.offsetX = 0;
                    this.contentItem.offsetY = 0;
                    this.contentItem.setVisible(true);
                    break;
                case LAYOUT_TEXT_IMAGE:
                    temp = this.getSizeIndex();
                    paddingValue = paddings[temp];
                    // 上方内容
                    this.contentItem.handleKey(minSizes[temp], minSizes[temp], true);
                    this.contentItem.offsetX = ((this.width - this.contentItem.width) >> 1);
                    this.contentItem.offsetY = paddingValue;
                    this.contentItem.setVisible(true);
                    if (this.imageItem.image != null) {
                        // 小图标靠下
                        this.imageItem.setVisible(true);
                        this.imageItem.handleKey(offsets[1][temp], offsets[0][temp], inValue);
                        this.imageItem.offsetX = ((this.width - this.imageItem.width) >> 1);
                        this.imageItem.offsetY = inHeight - offsets[0][temp];
                        // 标题
                        this.titleItem.handleKey(-1, inHeight - minSizes[temp] - offsets[0][temp] - (paddingValue << 2), inValue);
                        this.titleItem.offsetX = ((this.width - this.titleItem.width) >> 1);
                        this.titleItem.offsetY = minSizes[temp] + (paddingValue << 1);
                    } else {
                        // 无小图标时
                        this.imageItem.setVisible(false);
                        this.titleItem.handleKey(-1, inHeight - minSizes[temp] - (paddingValue << 2), inValue);
                        this.titleItem.offsetX = ((this.width - this.titleItem.width) >> 1);
                        this.titleItem.offsetY = minSizes[temp] + (paddingValue << 1);
                    }
                    break;
                case LAYOUT_SINGLE:
                    this.contentItem.handleKey(inWidth, inHeight, inValue);
                    this.contentItem.offsetX = 0;
                    this.contentItem.offsetY = 0;
                    this.contentItem.setVisible(true);
                    break;
                default:
                    break;
            }
        }
        // 确定自身位置
        this.x = this.lastX;
        this.y = this.lastY;
        // 判断右边是否不够
        if (this.x + this.width > AdBanner.screenWidth) {
            this.x = AdBanner.screenWidth - this.width;
        }
        // 判断下面是否不够
        if (this.y + this.height > AdBanner.screenHeight) {
            this.y = AdBanner.screenHeight - this.height;
        }
        // A horizontal banner puts the popup below when it fits, otherwise above; a vertical
        // banner puts it to the right, otherwise left. anchor is its offset from the banner and
        // clipX/clipY its screen origin. Example: a banner at y 282, height 38, with a 20-high
        // popup on a 320 screen gives 340 > 320, so anchor -20 and clipY 262.
        if (this.popup != null) {
            this.popup.textColor = this.currentConfig.shadowColor;
            this.popup.color = this.currentConfig.borderColor;
            this.popup.handleKey(-1, -1, inValue);
            if (inValue) {
                this.popup.offsetX = 0;
                // 判断下边是否够放下, 否则放在上边
                if (this.y + this.height + this.popup.height <= screenHeight) {
                    this.popup.anchor = this.height;
                    this.popup.clipX = this.x;
                    this.popup.clipY = this.y + this.height;
                } else {
                    this.popup.anchor = -this.popup.height;
                    this.popup.clipX = this.x;
                    this.popup.clipY = this.y - this.popup.height;
                }
            } else {
                this.popup.offsetY = 0;
                // 判断右边是否够放下, 否则放在左边
                if (this.x + this.width + this.popup.width <= AdBanner.screenWidth) {
                    this.popup.anchor = this.width;
                    this.popup.clipX = this.x + this.width;
                    this.popup.clipY = this.y;
                } else {
                    this.popup.anchor = -this.popup.width;
                    this.popup.clipX = this.x - this.popup.width;
                    this.popup.clipY = this.y;
                }
            }
            // 触发动画
            this.popup.resetAnimation(System.currentTimeMillis());
        }
    }

    /**
     * 截取当前对象的帧
     *
     * @param inFlag true时只截取背景, 否则截取背景与内容
     * @return 对象中RGB数据数组
     */
    private final int[] captureFrame(boolean inFlag) {
        // Renders into cacheImage with the state switched for the call: SWITCH for the background
        // only, CAPTURE for background and items. The pixels are then copied into pixelBuffer,
        // allocated once at width*height and reused. In HIDDEN nothing is captured and the old
        // buffer, possibly null, is returned.
        Image result;
        if (this.state == AdBanner.STATUS_HIDDEN) {
            result = null;
        } else {
            int w = this.computeWidth();
            int h = this.computeHeight();
            if (this.cacheImage == null || this.cacheImage.getWidth() != w || this.cacheImage.getHeight() != h) {
                this.cacheImage = Image.createImage(w, h);
            }
            // 保存状态
            int stateCache = this.state;
            // The state is swapped back right after render, so other callers never see SWITCH or
            // CAPTURE.
            this.state = inFlag ? STATUS_SWITCH : STATUS_CAPTURE;
            Graphics gc = this.cacheImage.getGraphics();
            gc.translate(-this.x, -this.y);
            this.render(gc);
            // 重置状态
            this.state = stateCache;
            result = this.cacheImage;
        }
        if (result != null) {
            if (this.pixelBuffer == null) {
                this.pixelBuffer = new int[this.width * this.height];
            }
            // getRGB uses the banner width as the scan length, matching the scan length drawRGB
            // uses in paintContent.
            result.getRGB(this.pixelBuffer, 0, this.width, 0, 0, this.width, this.height);
        }
        return this.pixelBuffer;
    }

    /**
     * 更新状态
     *
     * @param systemTime 当前系统时间
     * @param event      更新事件
     */
    final void update(long systemTime, BoundsTracker event) {
        // Runs on each tick while the banner is scheduled. CHANGE marks the banner bounds for
        // repaint. COVER does the same, cycles frame through 0 to 7 and raises alpha by 16 up to
        // 160 (16, 32, ... 144, then 160, after which it stops).
        switch (this.state) {
            case AdBanner.STATUS_CHANGE:
                event.include(this.x, this.y, this.x + this.width, this.y + this.height);
                return;
            case AdBanner.STATUS_COVER:
                event.include(this.x, this.y, this.x + this.width, this.y + this.height);
                this.frame += 1;
                if (this.frame >= 8) {
                    this.frame = 0;
                }
                if (this.alpha <= 144) {
                    this.alpha += 16;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据设定大小, 或者按排列方向取屏幕宽度或高度, 确认尺寸档位
     *
     * @return 尺寸档位索引
     */
    final int getSizeIndex() {
        int temp = 0;
        int index = 0;
        // The size is requestedSize, or else the screen width for horizontal and the screen height
        // for vertical. Brackets: below 240 is 0, 240 to 319 is 1, 320 to 479 is 2, and 480 and up
        // is 3. Example: a 176-wide screen with no requested size gives 0, so padding 2 and
        // minimum 20.
        temp = this.requestedSize <= 0 ? (this.sizeByContent ? GameCanvas.screenWidth : GameCanvas.screenHeight) : this.requestedSize;
        if (temp < 240) {
            index = 0;
        } else if (temp < 320) {
            index = 1;
        } else if (temp < 480) {
            index = 2;
        } else {
            index = 3;
        }
        return index;
    }

    /**
     * 横向排列时获取布局宽度, 否则获取布局高度
     *
     * @return 排列方向上的布局大小
     */
    static final int getAdWidth() {
        // Reads the static instance, so getInstance must have run first or this throws
        // NullPointerException.
        if (AdBanner.instance.sizeByContent) {
            return AdBanner.instance.computeWidth();
        }
        return AdBanner.instance.computeHeight();
    }

    /**
     * 横向排列时获取布局高度, 否则获取布局宽度
     *
     * @return 垂直于排列方向的布局大小
     */
    static final int getAdHeight() {
        // Counterpart of getAdWidth: returns the extent across the banner's axis, with the same
        // need for an existing instance.
        if (AdBanner.instance.sizeByContent) {
            return AdBanner.instance.computeHeight();
        }
        return AdBanner.instance.computeWidth();
    }

}
