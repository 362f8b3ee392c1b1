package SWZ.MobileService;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
