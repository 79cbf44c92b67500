package lorlerio.myphotovideocollage.BasicCommon.LAServices;

/**
 * Web addresses the app opens.
 */
public class AppLinks {
    // Placeholder address: the real privacy policy address is not in the project's files.
    public static final String privacyPolicyUrl = "https://example.com/privacy-policy";
}
