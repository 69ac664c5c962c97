package androidx.navigation.common;

public final class R {
  private R() {}

  public static final class attr {
    public static int action = 0x7f030000;

    public static int argType = 0x7f030037;

    public static int destination = 0x7f030166;

    public static int enterAnim = 0x7f03019c;

    public static int exitAnim = 0x7f0301a7;

    public static int launchSingleTop = 0x7f03025a;

    public static int mimeType = 0x7f0302f9;

    public static int nullable = 0x7f030336;

    public static int popEnterAnim = 0x7f03035f;

    public static int popExitAnim = 0x7f030360;

    public static int popUpTo = 0x7f030361;

    public static int popUpToInclusive = 0x7f030362;

    public static int popUpToSaveState = 0x7f030363;

    public static int restoreState = 0x7f03037e;

    public static int route = 0x7f030383;

    public static int startDestination = 0x7f0303c0;

    public static int uri = 0x7f030489;

    private attr() {}
  }

  public static final class styleable {
    // Offsets into the matching attribute arrays below.
    public static int NavAction_android_id = 0;

    public static int NavAction_destination = 1;

    public static int NavAction_enterAnim = 2;

    public static int NavAction_exitAnim = 3;

    public static int NavAction_launchSingleTop = 4;

    public static int NavAction_popEnterAnim = 5;

    public static int NavAction_popExitAnim = 6;

    public static int NavAction_popUpTo = 7;

    public static int NavAction_popUpToInclusive = 8;

    public static int NavAction_popUpToSaveState = 9;

    public static int NavAction_restoreState = 10;

    public static int NavArgument_android_name = 0;

    public static int NavArgument_android_defaultValue = 1;

    public static int NavArgument_argType = 2;

    public static int NavArgument_nullable = 3;

    public static int NavDeepLink_android_autoVerify = 0;

    public static int NavDeepLink_action = 1;

    public static int NavDeepLink_mimeType = 2;

    public static int NavDeepLink_uri = 3;

    public static int NavGraphNavigator_startDestination = 0;

    public static int Navigator_android_id = 1;

    public static int Navigator_android_label = 0;

    public static int Navigator_route = 2;

    public static int[] NavAction = {
      0x010100d0,
      0x7f030166, 0x7f03019c, 0x7f0301a7, 0x7f03025a,
      0x7f03035f, 0x7f030360, 0x7f030361, 0x7f030362,
      0x7f030363, 0x7f03037e
    };

    public static int[] NavArgument = {
      0x01010003, 0x010101ed, 0x7f030037, 0x7f030336
    };

    public static int[] NavDeepLink = {
      0x010104ee, 0x7f030000, 0x7f0302f9, 0x7f030489
    };

    public static int[] NavGraphNavigator = {
      0x7f0303c0
    };

    public static int[] Navigator = {
      0x01010001, 0x010100d0, 0x7f030383
    };

    private styleable() {}
  }
}
