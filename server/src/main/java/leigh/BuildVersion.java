package leigh;

/**
 * The version that banners and logs show; kept equal to the version in the Maven build.
 */
public final class BuildVersion {
    public static final String MASSIVE_VERSION = "1.0-SNAPSHOT";

    private BuildVersion() {
    }
}
