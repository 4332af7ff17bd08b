/*
 * Names the integration-test step attached to a log entry. Each constant holds a string from the
 * nested Define class, and getName hands that string to NXToyLogManager.log, which passes it to
 * every logger. Every constant's string equals its own identifier, so getName returns the
 * identifier for all constants except NotDefine, which maps to an empty string. Loggers receive
 * the Define strings, not the enum identifiers, so renaming a constant without changing its Define
 * value leaves the logged name as it was, and the reverse also holds.
 */
package com.callalin.core.toylog.constant;

/**
 * Declaration order fixes ordinal() and the order of values(). Inserting a constant mid-list
 * renumbers every later one, though the logging path here reads only getName.
 */
public enum NXToyIntegrationTestCode {

    /**
     * Default for every ToyLog level method. getName turns it into an empty string, so entries
     * from d, i, e and the other level methods carry no test name.
     */
    NotDefine(Define.NotDefine),

    /** Function RegionFoundation */
    GetManifestOrPlist(Define.GetManifestOrPlist),

    /** Function UseToy */
    ActivateToy(Define.ActivateToy),
    /**
     * Each constructor argument must name a field of Define or the enum will not compile, so a new
     * code needs its Define string added with it.
     */
    ActivateDaum(Define.ActivateDaum),
    ActivateFacebook(Define.ActivateFacebook),
    ActivateTwitter(Define.ActivateTwitter),
    ActivateGoogleSignIn(Define.ActivateGoogleSignIn),
    ActivateNaverLogin(Define.ActivateNaverLogin),
    ActivateVkontakte(Define.ActivateVkontakte),
    EnterToy(Define.EnterToy),
    Maintenance(Define.Maintenance),
    /**
     * ToyLog.it is the ToyLog method that accepts one of these constants; the ToyLog level methods
     * all pass NotDefine instead.
     */
    UseNGSM(Define.UseNGSM),
    /**
     * A callback step is its own constant with its own string, so a call and its callback appear
     * as separate names in the log.
     */
    EnterToyCallback(Define.EnterToyCallback),
    GetUserInfo(Define.GetUserInfo),
    GetUserInfoCallback(Define.GetUserInfoCallback),
    SetNPOption(Define.SetNPOption),
    GetLocale(Define.GetLocale),
    GetCountry(Define.GetCountry),
    GetCountryLetterCode(Define.GetCountryLetterCode),
    LoadLocatedCountry(Define.LoadLocatedCountry),
    SetLocale(Define.SetLocale),
    SetCountry(Define.SetCountry),

    /** Function UseAccount */
    LoginBySelector(Define.LoginBySelector),
    /**
     * Constants under one Function heading are grouped only by where they sit. No field records
     * the group, so loggers see just the bare name.
     */
    LoginByType(Define.LoginByType),
    Logout(Define.Logout),
    LogoutUser(Define.LogoutUser),
    UnregisterAccount(Define.UnregisterAccount),
    UnregisterAccountCallback(Define.UnregisterAccountCallback),
    ShowAccount(Define.ShowAccount),
    ShowAccountButNotLoginUser(Define.ShowAccountButNotLoginUser),
    ChangeAccount(Define.ChangeAccount),
    AlertGuestAccount(Define.AlertGuestAccount),
    UseTPA(Define.UseTPA),
    RestoreAccount(Define.RestoreAccount),
    LoginCallback(Define.LoginCallback),
    ShowTerms(Define.ShowTerms),
    DismissAgreeToTerms(Define.DismissAgreeToTerms),
    BackupGuestData(Define.BackupGuestData),
    RestoreGuestData(Define.RestoreGuestData),
    ShowSecondPassword(Define.ShowSecondPassword),
    ShowSecondPasswordCallback(Define.ShowSecondPasswordCallback),

    /** Function ShowBanner */
    GetBanner(Define.GetBanner),
    ShowBanner(Define.ShowBanner),
    ShowBannerCallback(Define.ShowBannerCallback),

    /** Function ShowPromotionBanner */
    GetPromotionBanner(Define.GetPromotionBanner),
    GetPromotionBannerCallback(Define.GetPromotionBannerCallback),
    ShowPromotionBanner(Define.ShowPromotionBanner),
    ShowPromotionBannerCallback(Define.ShowPromotionBannerCallback),

    /** Function ShowEndingBanner */
    ShowEndingBanner(Define.ShowEndingBanner),

    /** Function ShowToday */
    ShowToday(Define.ShowToday),

    /** Function UseADID */
    UseADID(Define.UseADID),

    /** Function ShareToSNS */
    ShareToSNS(Define.ShareToSNS),

    /** Function ShowOfferwall */
    ShowOfferwall(Define.ShowOfferwall),

    /** Function UsePush */
    SetPushVersion(Define.SetPushVersion),
    /**
     * getName returns the stored literal unchanged, so loggers get its exact characters and letter
     * case.
     */
    RegisterPushToken(Define.RegisterPushToken),
    ReceivePushNotification(Define.ReceivePushNotification),
    DispatchLocalNotification(Define.DispatchLocalNotification),
    CancelLocalNotification(Define.CancelLocalNotification),
    CancelAllLocalNotification(Define.CancelAllLocalNotification),

    /** Function ShowCustomerCenter */
    ShowBasePlate(Define.ShowBasePlate),
    ShowNotice(Define.ShowNotice),
    ShowFAQ(Define.ShowFAQ),
    ShowHelpCenter(Define.ShowHelpCenter),
    /**
     * No length limit or shortening is applied before the name reaches the loggers, so even a long
     * identifier like this one is passed on whole.
     */
    SetOrientationMaskInPlistForShowHelpCenter(Define.SetOrientationMaskInPlistForShowHelpCenter),
    ShowWebView(Define.ShowWebView),
    ShowForum(Define.ShowForum),
    ShowSettlementFund(Define.ShowSettlementFund),

    /** Function UsePushPolicy */
    GetPushPolicy(Define.GetPushPolicy),
    SetPushPolicy(Define.SetPushPolicy),
    ShowPushPolicyMenu(Define.ShowPushPolicyMenu),

    /** Function ConnectSNS */
    ConnectSNS(Define.ConnectSNS),
    GetSNSConnectionStatus(Define.GetSNSConnectionStatus),
    GetSNSTokenList(Define.GetSNSTokenList),
    GetSNSUserInfo(Define.GetSNSUserInfo),
    GetSNSFriendList(Define.GetSNSFriendList),
    DisconnectSNS(Define.DisconnectSNS),

    /** Function RequestProduct */
    RequestProducts(Define.RequestProducts),
    AddApplicationMethodToRequestPayment(Define.AddApplicationMethodToRequestPayment),
    /**
     * valueOf and name() work on the identifier, and that matches the Define string for every
     * constant. getName differs from them only for NotDefine, where it returns an empty string.
     */
    RequestPayment(Define.RequestPayment),

    /** Function RestoreProduct */
    RestoreProduct(Define.RestoreProduct),

    /** Function ShowWebShop */
    ShowWebShop(Define.ShowWebShop),
    HandleURLForWebShop(Define.HandleURLForWebShop),

    /** Function UseOneStore */
    UseOneStore(Define.UseOneStore),

    /** Function ConnectGamePlatform */
    ConnectGamePlatform(Define.ConnectGamePlatform),
    DisconnectGamePlatform(Define.DisconnectGamePlatform),
    LogoutGamePlatform(Define.LogoutGamePlatform),
    /**
     * Each enum value is a single instance, so code can compare them with == or use them as switch
     * labels and map keys.
     */
    IsEnableGamePlatform(Define.IsEnableGamePlatform),

    /** Function ShowLeaderBoard */
    ShowLeaderBoard(Define.ShowLeaderBoard),
    ShowAllLeaderBoard(Define.ShowAllLeaderBoard),
    SubmitScore(Define.SubmitScore),
    LoadCurrentPlayerLeaderboardScore(Define.LoadCurrentPlayerLeaderboardScore),

    /** Function ShowAchievement */
    ShowAchievement(Define.ShowAchievement),
    LoadAchievementData(Define.LoadAchievementData),
    SetStepsAchievementImmediate(Define.SetStepsAchievementImmediate),
    IncrementAchievementImmediate(Define.IncrementAchievementImmediate),
    UnlockAchievementImmediate(Define.UnlockAchievementImmediate),

    /** Function CaptureScreen */
    CaptureScreen(Define.CaptureScreen),

    /** Function GetPlayerStats */
    GetPlayerStats(Define.GetPlayerStats),

    /** Function ShowRuntimePermission */
    ShowRuntimePermission(Define.ShowRuntimePermission),

    /**
     * Constants after the last Function heading sit outside any group; placement has no effect on
     * what is logged.
     */
    GetNexonSN(Define.GetNexonSN),

    /**
     * The semicolon on the next line ends the constant list. A new constant goes before it, with a
     * comma added after this one.
     */
    GetNexonSNByNaverChannel(Define.GetNexonSNByNaverChannel)
    ;

    /**
     * Final and set once in the constructor, so a constant's string cannot change after the enum
     * is loaded.
     */
    private final String functionName;

    /**
     * Enum constructors are implicitly private, so only the constants above call this. Reading
     * Define fields here is allowed because they are constants of another class; the enum's own
     * non-constant static fields could not be read while its constants are being built.
     */
    NXToyIntegrationTestCode(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Compares by content with equals, so NotDefine, or any constant given the same string, yields
     * an empty name. Example: NotDefine holds "NotDefine", which matches, so it returns "";
     * GetBanner holds "GetBanner" and returns it as is.
     */
    public String getName() {
        // functionName comes from a string literal for every constant, so it is never null and
        // this equals call cannot throw.
        return functionName.equals(Define.NotDefine)? "" : functionName;
    }

    /**
     * A private inner class that only holds string constants and is never instantiated. It is
     * reachable only from this enum, so other code works with the enum constants. Its fields can
     * be static only because each is a compile-time constant; on older language levels, a
     * non-constant initializer here would not compile.
     */
    private class Define {
        /**
         * getName compares against this same field, so editing the literal still hides NotDefine.
         * A value equal to another field's literal would hide that constant's name too.
         */
        public final static String NotDefine = "NotDefine";

        /**
         * A field here has no effect unless a constant passes it to the constructor; an unused one
         * compiles but never reaches a logger.
         */
        public final static String GetManifestOrPlist = "GetManifestOrPlist";

        public final static String ActivateToy = "ActivateToy";
        public final static String ActivateDaum = "ActivateDaum";
        public final static String ActivateFacebook = "ActivateFacebook";
        public final static String ActivateTwitter = "ActivateTwitter";
        public final static String ActivateGoogleSignIn = "ActivateGoogleSignIn";
        public final static String ActivateNaverLogin = "ActivateNaverLogin";
        public final static String ActivateVkontakte = "ActivateVkontakte";
        public final static String EnterToy = "EnterToy";
        public final static String Maintenance = "Maintenance";
        public final static String UseNGSM = "UseNGSM";
        public final static String EnterToyCallback = "EnterToyCallback";
        public final static String GetUserInfo = "GetUserInfo";
        public final static String GetUserInfoCallback = "GetUserInfoCallback";
        public final static String SetNPOption = "SetNPOption";
        public final static String GetLocale = "GetLocale";
        public final static String GetCountry = "GetCountry";
        public final static String GetCountryLetterCode = "GetCountryLetterCode";
        public final static String LoadLocatedCountry = "LoadLocatedCountry";
        public final static String SetLocale = "SetLocale";
        public final static String SetCountry = "SetCountry";

        /**
         * Two fields holding the same literal would give two constants the same logged name.
         * Loggers could not tell them apart, since only the string is passed on.
         */
        public final static String LoginBySelector = "LoginBySelector";
        public final static String LoginByType = "LoginByType";
        public final static String Logout = "Logout";
        public final static String LogoutUser = "LogoutUser";
        public final static String UnregisterAccount = "UnregisterAccount";
        public final static String UnregisterAccountCallback = "UnregisterAccountCallback";
        public final static String ShowAccount = "ShowAccount";
        public final static String ShowAccountButNotLoginUser = "ShowAccountButNotLoginUser";
        public final static String ChangeAccount = "ChangeAccount";
        public final static String AlertGuestAccount = "AlertGuestAccount";
        public final static String UseTPA = "UseTPA";
        public final static String RestoreAccount = "RestoreAccount";
        public final static String LoginCallback = "LoginCallback";
        public final static String ShowTerms = "ShowTerms";
        public final static String DismissAgreeToTerms = "DismissAgreeToTerms";
        public final static String BackupGuestData = "BackupGuestData";
        public final static String RestoreGuestData = "RestoreGuestData";
        public final static String ShowSecondPassword = "ShowSecondPassword";
        public final static String ShowSecondPasswordCallback = "ShowSecondPasswordCallback";

        public final static String GetBanner = "GetBanner";
        public final static String ShowBanner = "ShowBanner";
        public final static String ShowBannerCallback = "ShowBannerCallback";

        public final static String GetPromotionBanner = "GetPromotionBanner";
        public final static String GetPromotionBannerCallback = "GetPromotionBannerCallback";
        public final static String ShowPromotionBanner = "ShowPromotionBanner";
        public final static String ShowPromotionBannerCallback = "ShowPromotionBannerCallback";

        public final static String ShowEndingBanner = "ShowEndingBanner";

        public final static String ShowToday = "ShowToday";

        public final static String UseADID = "UseADID";

        public final static String ShareToSNS = "ShareToSNS";

        public final static String ShowOfferwall = "ShowOfferwall";

        /**
         * The strings contain no spaces or separators and getName does not escape them, so they
         * appear in logs exactly as written.
         */
        public final static String SetPushVersion = "SetPushVersion";
        public final static String RegisterPushToken = "RegisterPushToken";
        public final static String ReceivePushNotification = "ReceivePushNotification";
        public final static String DispatchLocalNotification = "DispatchLocalNotification";
        public final static String CancelLocalNotification = "CancelLocalNotification";
        public final static String CancelAllLocalNotification = "CancelAllLocalNotification";

        public final static String ShowBasePlate = "ShowBasePlate";
        public final static String ShowNotice = "ShowNotice";
        public final static String ShowFAQ = "ShowFAQ";
        public final static String ShowHelpCenter = "ShowHelpCenter";
        public final static String SetOrientationMaskInPlistForShowHelpCenter = "SetOrientationMaskInPlistForShowHelpCenter";
        public final static String ShowWebView = "ShowWebView";
        public final static String ShowForum = "ShowForum";
        public final static String ShowSettlementFund = "ShowSettlementFund";

        public final static String GetPushPolicy = "GetPushPolicy";
        public final static String SetPushPolicy = "SetPushPolicy";
        public final static String ShowPushPolicyMenu = "ShowPushPolicyMenu";

        public final static String ConnectSNS = "ConnectSNS";
        public final static String GetSNSConnectionStatus = "GetSNSConnectionStatus";
        public final static String GetSNSTokenList = "GetSNSTokenList";
        public final static String GetSNSUserInfo = "GetSNSUserInfo";
        public final static String GetSNSFriendList = "GetSNSFriendList";
        public final static String DisconnectSNS = "DisconnectSNS";

        public final static String RequestProducts = "RequestProducts";
        public final static String AddApplicationMethodToRequestPayment = "AddApplicationMethodToRequestPayment";
        public final static String RequestPayment = "RequestPayment";

        public final static String RestoreProduct = "RestoreProduct";

        public final static String ShowWebShop = "ShowWebShop";
        public final static String HandleURLForWebShop = "HandleURLForWebShop";

        public final static String UseOneStore = "UseOneStore";

        public final static String ConnectGamePlatform = "ConnectGamePlatform";
        public final static String DisconnectGamePlatform = "DisconnectGamePlatform";
        public final static String LogoutGamePlatform = "LogoutGamePlatform";
        public final static String IsEnableGamePlatform = "IsEnableGamePlatform";

        public final static String ShowLeaderBoard = "ShowLeaderBoard";
        public final static String ShowAllLeaderBoard = "ShowAllLeaderBoard";
        public final static String SubmitScore = "SubmitScore";
        public final static String LoadCurrentPlayerLeaderboardScore = "LoadCurrentPlayerLeaderboardScore";

        public final static String ShowAchievement = "ShowAchievement";
        public final static String LoadAchievementData = "LoadAchievementData";
        public final static String SetStepsAchievementImmediate = "SetStepsAchievementImmediate";
        public final static String IncrementAchievementImmediate = "IncrementAchievementImmediate";
        public final static String UnlockAchievementImmediate = "UnlockAchievementImmediate";

        public final static String CaptureScreen = "CaptureScreen";

        public final static String GetPlayerStats = "GetPlayerStats";

        public final static String ShowRuntimePermission = "ShowRuntimePermission";

        public final static String GetNexonSN = "GetNexonSN";

        /**
         * The field order follows the enum list but matters only for reading, since each constant
         * refers to its field by name.
         */
        public final static String GetNexonSNByNaverChannel = "GetNexonSNByNaverChannel";
    }
}
