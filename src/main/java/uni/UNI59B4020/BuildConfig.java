package uni.UNI59B4020;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI59B4020";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "35394234303230";
  public static final String OAK = "YOUR_OAK_PLACEHOLDER";
  public static final int VERSION_CODE = 1012;
  public static final String VERSION_NAME = "1.0.12";
}
