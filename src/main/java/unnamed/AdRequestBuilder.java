/*
 * Builds signed request URLs for five ad gateway calls from one shared instance. Each build method
 * clears three reused buffers, writes the endpoint and "?" into stringBuffer, then gathers encoded
 * parameters in queryBuffer. computeKey, called while writing rt, refreshes signKey, which
 * RandomUtil.sign then uses to compute sig over the query so far. The whole query including sig is
 * then sealed by Signer with a fresh nonce, and only the sealed text and the nonce go into the
 * returned URL. The methods are synchronized because all of them share the buffers and signKey.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import midlet.GameMidlet;

public final class AdRequestBuilder
{
  /**
   * Receives the endpoint first, then the final da, src and k parameters; its text is what each
   * build returns.
   */
  private final StringBuffer stringBuffer;
  /**
   * Holds the plain query that is signed and then sealed; it never appears in the returned URL as
   * is.
   */
  private final StringBuffer queryBuffer;
  /**
   * Passed to every RandomUtil.encode call in a build and emptied at the start of each build.
   */
  private final StringBuffer paramBuffer;
  /**
   * Screen width and height, read once in the constructor and sent as sw and sh in every request.
   */
  private int width;
  private int height;
  private static AdRequestBuilder instance;
  /**
   * Set by computeKey during each build and read by RandomUtil.sign later in the same build, so a
   * build must call computeKey before signing.
   */
  private String signKey;
  static final String[] imageUrls = new String[] { "http://static.youmi.net/files/pic/176.png", "http://static.youmi.net/files/pic/240.png", "http://static.youmi.net/files/pic/320.png", "http://static.youmi.net/files/pic/480.png" };
  
  /**
   * A Displayable must already be current on the MIDlet's Display when the first getInstance call
   * runs, since its size is read here; width and height are never read again, so later screen
   * changes are not picked up.
   */
  private AdRequestBuilder()
  {
    this.stringBuffer = new StringBuffer();
    this.paramBuffer = new StringBuffer();
    this.queryBuffer = new StringBuffer();
    
    Object adView = AdBanner.instance;GameMidlet midlet = Battle.midlet;Displayable disp=null;
    Display display = Display.getDisplay(midlet);
    disp = display.getCurrent();
    this.width = disp.getWidth();
    this.height = disp.getHeight();
  }
  
  /**
   * Creates the instance on the first call and returns that same one afterwards, so every caller
   * shares its buffers and screen size.
   */
  static final AdRequestBuilder getInstance()
  {
    if (instance == null) {
      instance = new AdRequestBuilder();
    }
    return instance;
  }
  

  
  /**
   * Returns "1" when AdBanner.isWtk() is true and "0" otherwise; every builder except cacapp sends
   * it as the ts parameter.
   */
  private static String booleanFlag()
  {
	  String flag = null;
	   if (AdBanner.isWtk()) {
       flag = "1";
    }
    else {
        flag = "0";
    }
    return flag;
  }
  
  // The signing key is the app secret plus a clock-dependent prefix of a fixed salt.
  private final String computeKey()
  {
	  Clock clock = null;
	  String timestamp = null;
    // The returned timestamp becomes the rt parameter, while the same clock's second decides the
    // key length below.
    clock = Clock.getInstance();timestamp = clock.getTimestamp();
    StringBuffer temp = new StringBuffer().append(AdBanner.appSecret);
    String addStr = "SIGNING_SALT_PLACEHOLDER";
    // For a non-negative second, getSecond() % 16 + 1 keeps the prefix between 1 and 16
    // characters, so the salt must be at least 16 long; for example, second 37 gives 37 % 16 + 1 =
    // 6 characters.
    temp.append(addStr.substring(0, clock.getSecond() % 16 + 1));
    this.signKey = temp.toString();
    return timestamp;
  }
  
  /**
   * Decimal text of RandomUtil.nextInt(Integer.MAX_VALUE); each build uses it both to seal the
   * query and as the plain k parameter.
   */
  private static String randomNonce()
  {
    return new StringBuffer().append(RandomUtil.nextInt(Integer.MAX_VALUE)).append("").toString();
  }
  

  
  /**
   * Builds the cacapp request; unlike the other builders it sends lbt, let and the active
   * session's lat and lon, so Session.active must be set, and it has no ts flag.
   */
  final synchronized String buildCacappUrl()
    throws UnsupportedEncodingException
  {
    // All three buffers are reused across calls, so each build empties them first; leftover text
    // would otherwise end up in this URL or its signature.
    this.stringBuffer.delete(0, this.stringBuffer.length());
    this.paramBuffer.delete(0, this.paramBuffer.length());
    this.stringBuffer.append("http://gw.youmi.net/cacapp").append("?");
    this.queryBuffer.delete(0, this.queryBuffer.length());
    
    // A last banner time of zero or less counts as none, and lbt goes out empty; a value of 1500
    // is sent as the encoded text "1500".
    if (Session.lastBannerTime <= 0L) {
      this.queryBuffer.append("lbt=");
    }
   else {
    this.queryBuffer.append("lbt=").append(RandomUtil.encode(new StringBuffer().append(Session.lastBannerTime).append("").toString(), this.paramBuffer));
    }
    
    // The last event time follows the same rule as lbt.
    if (Session.lastEventTime <= 0L) {
      this.queryBuffer.append("&let=");
    }
    else {
    this.queryBuffer.append("&let=").append(RandomUtil.encode( new StringBuffer().append(Session.lastEventTime).append("").toString(), this.paramBuffer));
    }
    
    this.queryBuffer.append("&lat=").append(RandomUtil.encode(Session.active.latitude, this.paramBuffer));
    
    this.queryBuffer.append("&lon=").append(RandomUtil.encode(Session.active.longitude, this.paramBuffer));
    
    this.queryBuffer.append("&scn=").append(RandomUtil.encode(AdBanner.getSmsCenter(), this.paramBuffer));
    
    this.queryBuffer.append("&aid=").append(RandomUtil.encode(AdBanner.getAppId(), this.paramBuffer));
    
    this.queryBuffer.append("&av=").append(RandomUtil.encode(AdBanner.sdkVersion, this.paramBuffer));
    
    // apn, bd, cn and pn are sent with empty values in every builder, and dd and dv both carry
    // AdBanner.getPlatform().
    this.queryBuffer.append("&apn=");
    this.queryBuffer.append("&bd=");
    this.queryBuffer.append("&cid=").append(RandomUtil.encode(AdBanner.getDeviceId(), this.paramBuffer));
    
    this.queryBuffer.append("&cn=");
    this.queryBuffer.append("&dd=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    
    this.queryBuffer.append("&dv=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    
    this.queryBuffer.append("&ei=").append(RandomUtil.encode(AdBanner.getImei(), this.paramBuffer));
    
    this.queryBuffer.append("&out=").append(RandomUtil.encode("0", this.paramBuffer));
    
    this.queryBuffer.append("&pn=");
    this.queryBuffer.append("&po=").append(RandomUtil.encode("java", this.paramBuffer));
    
    // computeKey must run here, before the signature below, because it both supplies the rt value
    // and sets the signKey that RandomUtil.sign reads.
    this.queryBuffer.append("&rt=").append(RandomUtil.encode(computeKey(), this.paramBuffer));
    
    this.queryBuffer.append("&sh=").append(RandomUtil.encode( new StringBuffer().append(this.height).append("").toString(), this.paramBuffer));
    
    this.queryBuffer.append("&si=").append(RandomUtil.encode(AdBanner.getImsi(), this.paramBuffer));
    
    this.queryBuffer.append("&src=").append(RandomUtil.encode("0", this.paramBuffer));
    
    this.queryBuffer.append("&sv=").append(RandomUtil.encode("2.0", this.paramBuffer));
    
    this.queryBuffer.append("&sw=").append(RandomUtil.encode(new StringBuffer().append(this.width).append("").toString(), this.paramBuffer));
    
    this.queryBuffer.append("&ver=").append(RandomUtil.encode("2.0", this.paramBuffer));
    
    // The signature covers the query text exactly as built so far, parameter order included; sig
    // itself is appended afterwards and is covered only by the Signer seal.
    String signature = RandomUtil.sign(this.queryBuffer.toString(), this.signKey);
    
    this.queryBuffer.append("&sig=").append(RandomUtil.encode(signature, this.paramBuffer));
    
    String nonce = randomNonce();
    // The nonce passed to Signer is the same one sent in plain as k, so the sealed text and k
    // belong together.
    String da = Signer.getInstance().sign(this.queryBuffer.toString(), nonce);
    
    // The returned text is the endpoint URL written to `stringBuffer` above, followed by "da=",
    // the sealed query and the nonce.
    this.stringBuffer.append("da=").append(da).append("&src=0&k=").append(nonce);
    
    // Later builds overwrite stringBuffer, but the String returned here is a separate copy.
    return this.stringBuffer.toString();
  }
  
  /**
   * Builds the reqad request; the query starts with the ad slot width and height from AdBanner and
   * the ts flag, then follows the same tail of device fields, rt, screen size and version values
   * as the other builders.
   */
  final synchronized String buildReqadUrl()
    throws UnsupportedEncodingException
  {
    this.stringBuffer.delete(0, this.stringBuffer.length());
    this.paramBuffer.delete(0, this.paramBuffer.length());
    this.stringBuffer.append("http://gw.youmi.net/reqad").append("?");
    this.queryBuffer.delete(0, this.queryBuffer.length());
    

    
    this.queryBuffer.append("adw=").append(RandomUtil.encode(new StringBuffer().append(AdBanner.getAdWidth()).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&adh=").append(RandomUtil.encode(new StringBuffer().append(AdBanner.getAdHeight()).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&ts=").append(RandomUtil.encode(booleanFlag(), this.paramBuffer));
    // reqad, prsad and clkad read the appId field directly, while cacapp and effad call
    // AdBanner.getAppId().
    this.queryBuffer.append("&aid=").append(RandomUtil.encode(AdBanner.appId, this.paramBuffer));
    this.queryBuffer.append("&av=").append(RandomUtil.encode(AdBanner.sdkVersion, this.paramBuffer));
    this.queryBuffer.append("&apn=");
    this.queryBuffer.append("&bd=");
    this.queryBuffer.append("&cid=").append(RandomUtil.encode(AdBanner.getDeviceId(), this.paramBuffer));
    this.queryBuffer.append("&cn=");
    this.queryBuffer.append("&dd=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&dv=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&ei=").append(RandomUtil.encode(AdBanner.getImei(), this.paramBuffer));
    this.queryBuffer.append("&out=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&pn=");
    this.queryBuffer.append("&po=").append(RandomUtil.encode("java", this.paramBuffer));
    // As in every builder, rt is written before signing so that signKey is fresh for this request.
    this.queryBuffer.append("&rt=").append(RandomUtil.encode(computeKey(), this.paramBuffer));
    this.queryBuffer.append("&sh=").append(RandomUtil.encode(new StringBuffer().append(this.height).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&si=").append(RandomUtil.encode(AdBanner.getImsi(), this.paramBuffer));
    this.queryBuffer.append("&src=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&sv=").append(RandomUtil.encode("2.0", this.paramBuffer));
    this.queryBuffer.append("&sw=").append(RandomUtil.encode(new StringBuffer().append(this.width).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&ver=").append(RandomUtil.encode("2.0", this.paramBuffer));
    

    
    String signature = RandomUtil.sign(this.queryBuffer.toString(), this.signKey);
    this.queryBuffer.append("&sig=").append(RandomUtil.encode(signature, this.paramBuffer));
    
    String nonce = randomNonce();
    String da = Signer.getInstance().sign(this.queryBuffer.toString(), nonce);
    
    this.stringBuffer.append("da=").append(da).append("&src=0&k=").append(nonce);
    
    return this.stringBuffer.toString();
  }
  
  /**
   * Reads the ad from Session.active.currentAd, so that ad must be set before this is called.
   */
  final synchronized String buildPrsadUrl()
    throws UnsupportedEncodingException
  {
    this.stringBuffer.delete(0, this.stringBuffer.length());
    this.paramBuffer.delete(0, this.paramBuffer.length());
    this.stringBuffer.append("http://gw.youmi.net/prsad").append("?");
    this.queryBuffer.delete(0, this.queryBuffer.length());
    
    // adId and slotDuration come from Session.active.currentAd; if Session.active or currentAd is
    // null, the build ends with a NullPointerException.
    this.queryBuffer.append("adid=").append(RandomUtil.encode(Session.active.currentAd.adId, this.paramBuffer));
    this.queryBuffer.append("&sd=").append(RandomUtil.encode(Session.active.currentAd.slotDuration, this.paramBuffer));
    this.queryBuffer.append("&ts=").append(RandomUtil.encode(booleanFlag(), this.paramBuffer));
    this.queryBuffer.append("&aid=").append(RandomUtil.encode(AdBanner.appId, this.paramBuffer));
    this.queryBuffer.append("&av=").append(RandomUtil.encode(AdBanner.sdkVersion, this.paramBuffer));
    this.queryBuffer.append("&apn=");
    this.queryBuffer.append("&bd=");
    this.queryBuffer.append("&cid=").append(RandomUtil.encode(AdBanner.getDeviceId(), this.paramBuffer));
    this.queryBuffer.append("&cn=");
    this.queryBuffer.append("&dd=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&dv=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&ei=").append(RandomUtil.encode(AdBanner.getImei(), this.paramBuffer));
    this.queryBuffer.append("&out=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&pn=");
    this.queryBuffer.append("&po=").append(RandomUtil.encode("java", this.paramBuffer));
    this.queryBuffer.append("&rt=").append(RandomUtil.encode(computeKey(), this.paramBuffer));
    this.queryBuffer.append("&sh=").append(RandomUtil.encode(new StringBuffer().append(this.height).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&si=").append(RandomUtil.encode(AdBanner.getImsi(), this.paramBuffer));
    this.queryBuffer.append("&src=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&sv=").append(RandomUtil.encode("2.0", this.paramBuffer));
    this.queryBuffer.append("&sw=").append(RandomUtil.encode(new StringBuffer().append(this.width).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&ver=").append(RandomUtil.encode("2.0", this.paramBuffer));
    
    String signature = RandomUtil.sign(this.queryBuffer.toString(), this.signKey);
    this.queryBuffer.append("&sig=").append(RandomUtil.encode(signature, this.paramBuffer));
    
    String nonce = randomNonce();
    String da = Signer.getInstance().sign(this.queryBuffer.toString(), nonce);
    
    this.stringBuffer.append("da=").append(da).append("&src=0&k=").append(nonce);
    
    return this.stringBuffer.toString();
  }
  
  /**
   * Builds the clkad request with the same fields as prsad, but reads the ad from
   * AdState.current.currentAd rather than Session.active, so that ad must be set before calling.
   */
  final synchronized String buildClkadUrl()
    throws UnsupportedEncodingException
  {
    this.stringBuffer.delete(0, this.stringBuffer.length());
    this.paramBuffer.delete(0, this.paramBuffer.length());
    this.stringBuffer.append("http://gw.youmi.net/clkad").append("?");
    this.queryBuffer.delete(0, this.queryBuffer.length());
    
    this.queryBuffer.append("adid=").append(RandomUtil.encode(AdState.current.currentAd.adId, this.paramBuffer));
    this.queryBuffer.append("&sd=").append(RandomUtil.encode(AdState.current.currentAd.slotDuration, this.paramBuffer));
    this.queryBuffer.append("&ts=").append(RandomUtil.encode(booleanFlag(), this.paramBuffer));
    this.queryBuffer.append("&aid=").append(RandomUtil.encode(AdBanner.appId, this.paramBuffer));
    this.queryBuffer.append("&av=").append(RandomUtil.encode(AdBanner.sdkVersion, this.paramBuffer));
    this.queryBuffer.append("&apn=");
    this.queryBuffer.append("&bd=");
    this.queryBuffer.append("&cid=").append(RandomUtil.encode(AdBanner.getDeviceId(), this.paramBuffer));
    this.queryBuffer.append("&cn=");
    this.queryBuffer.append("&dd=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&dv=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&ei=").append(RandomUtil.encode(AdBanner.getImei(), this.paramBuffer));
    this.queryBuffer.append("&out=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&pn=");
    this.queryBuffer.append("&po=").append(RandomUtil.encode("java", this.paramBuffer));
    this.queryBuffer.append("&rt=").append(RandomUtil.encode(computeKey(), this.paramBuffer));
    this.queryBuffer.append("&sh=").append(RandomUtil.encode( new StringBuffer().append(this.height).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&si=").append(RandomUtil.encode(AdBanner.getImsi(), this.paramBuffer));
    this.queryBuffer.append("&src=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&sv=").append(RandomUtil.encode("2.0", this.paramBuffer));
    this.queryBuffer.append("&sw=").append(RandomUtil.encode( new StringBuffer().append(this.width).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&ver=").append(RandomUtil.encode("2.0", this.paramBuffer));
    
    String signature = RandomUtil.sign(this.queryBuffer.toString(), this.signKey);
    this.queryBuffer.append("&sig=").append(RandomUtil.encode(signature, this.paramBuffer));
    
    String nonce = randomNonce();
    String da = Signer.getInstance().sign(this.queryBuffer.toString(), nonce);
    
    this.stringBuffer.append("da=").append(da).append("&src=0&k=").append(nonce);
    
    return this.stringBuffer.toString();
  }
  
  /**
   * Builds the effad request for an ad and event given by the caller rather than a stored current
   * ad; etype is sent as decimal text, so etype 3 becomes "3", and eid is encoded as given.
   */
  final synchronized String buildEffadUrl(String adId, int etype, String eid)
    throws UnsupportedEncodingException
  {
    this.stringBuffer.delete(0, this.stringBuffer.length());
    this.paramBuffer.delete(0, this.paramBuffer.length());
    this.stringBuffer.append("http://gw.youmi.net/effad").append("?");
    this.queryBuffer.delete(0, this.queryBuffer.length());
    
    this.queryBuffer.append("adid=").append(RandomUtil.encode(adId, this.paramBuffer));
    this.queryBuffer.append("&et=").append(RandomUtil.encode(new StringBuffer().append(etype).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&eid=").append(RandomUtil.encode(eid, this.paramBuffer));
    this.queryBuffer.append("&ts=").append(RandomUtil.encode(booleanFlag(), this.paramBuffer));
    this.queryBuffer.append("&aid=").append(RandomUtil.encode(AdBanner.getAppId(), this.paramBuffer));
    this.queryBuffer.append("&av=").append(RandomUtil.encode(AdBanner.sdkVersion, this.paramBuffer));
    this.queryBuffer.append("&apn=");
    this.queryBuffer.append("&bd=");
    this.queryBuffer.append("&cid=").append(RandomUtil.encode(AdBanner.getDeviceId(), this.paramBuffer));
    this.queryBuffer.append("&cn=");
    this.queryBuffer.append("&dd=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&dv=").append(RandomUtil.encode(AdBanner.getPlatform(), this.paramBuffer));
    this.queryBuffer.append("&ei=").append(RandomUtil.encode(AdBanner.getImei(), this.paramBuffer));
    this.queryBuffer.append("&out=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&pn=");
    this.queryBuffer.append("&po=").append(RandomUtil.encode("java", this.paramBuffer));
    this.queryBuffer.append("&rt=").append(RandomUtil.encode(computeKey(), this.paramBuffer));
    this.queryBuffer.append("&sh=").append(RandomUtil.encode(new StringBuffer().append(this.height).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&si=").append(RandomUtil.encode(AdBanner.getImsi(), this.paramBuffer));
    this.queryBuffer.append("&src=").append(RandomUtil.encode("0", this.paramBuffer));
    this.queryBuffer.append("&sv=").append(RandomUtil.encode("2.0", this.paramBuffer));
    this.queryBuffer.append("&sw=").append(RandomUtil.encode(new StringBuffer().append(this.width).append("").toString(), this.paramBuffer));
    this.queryBuffer.append("&ver=").append(RandomUtil.encode("2.0", this.paramBuffer));
    
    String signature = RandomUtil.sign(this.queryBuffer.toString(), this.signKey);
    this.queryBuffer.append("&sig=").append(RandomUtil.encode(signature, this.paramBuffer));
    
    String nonce = randomNonce();
    String da = Signer.getInstance().sign(this.queryBuffer.toString(), nonce);
    
    this.stringBuffer.append("da=").append(da).append("&src=0&k=").append(nonce);
    
    return this.stringBuffer.toString();
  }
}
