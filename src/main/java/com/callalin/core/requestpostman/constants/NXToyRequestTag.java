/*
 * Each request tag carries a fixed int, grouped by area in blocks of hundreds with gaps left
 * inside the blocks. Three static helpers turn an int SNS login type into the matching connect,
 * disconnect or user-info tag number. Each converts the int through NXToyLoginType, switches on
 * the constant and falls back to the generic tag for every other type, unknown numbers included.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Tags a result with the call it answers (NXToyResult.requestTag). Hosts tell results apart by
 * the int (NPAForUnreal hands it to native code), so the numbers are never changed. Grouped by
 * hundreds.
 */
public enum NXToyRequestTag {

    // account
    EnterToy(101),
    Login(102),
    Logout(103),
    LoginWithGCID(104),
    IsNewGCID(105),
    LinkGCIDToNPSN(106),
    MigrationForGcid(107),
    LinkPaidGoogleAccount(108),
    GetNexonSNByMembershipId(109),
    GetNexonSNByNaverChannel(110),
    GetEmailUserInfo(111),
    GetTokenList(112),
    GetPublicIP(113),
    GetSvcInfoForCS(114),
    GetSvcInfo(115),
    UnregisterService(116),
    UnregisterNexonMembership(117),

    // sns
    SNSConnect(201),
    SNSConnectFacebook(202),
    SNSConnectTwitter(203),
    /**
     * Disconnect starts at 211 and user info at 221, so each SNS call family sits in its own range
     * of ten, with gaps in between.
     */
    SNSDisconnect(211),
    SNSDisconnectFacebook(212),
    SNSDisconnectTwitter(213),
    GetSNSUserInfo(221),
    GetSNSUserInfoFacebook(222),
    GetSNSUserInfoTwitter(223),
    GetSNSUserInfoGoogle(224),
    GetSNSUserInfoVKontakte(225),
    GetSnsConnectionStatus(231),
    GetFriends(232),
    AppInviteFacebook(233),
    ShareFacebook(234),
    ShareImageFacebook(235),

    // terms and policies
    GetTermsList(301),
    AgreeTerms(302),
    SaveTermsOfAgree(303),
    GetPolicy(304),
    GetPolicyList(305),
    ValidatePolicy(306),
    GetEmailPolicy(307),
    PutEmailPolicy(308),
    DeleteEmailPolicy(309),
    GetPhoneNumberPolicy(310),
    PutPhoneNumberPolicy(311),
    DeletePhoneNumberPolicy(312),
    GetSmsEnabled(313),
    RequestPermissions(314),

    // push
    GetPushPolicy(401),
    SetPushPolicy(402),
    OnPush(403),
    OffPush(404),
    ShowPushMenu(405),
    ShowPushNSMSSetting(406),
    RecvRemoteNotification(407),

    // second password
    GetSecondPasswordInfo(501),
    SetupSecondPassword(502),
    SetSecondPassword(503),
    RegisterSecondPassword(504),
    UnregisterSecondPassword(505),
    ResetSecondPassword(506),
    VerifySecondPassword(507),
    SendSecondPasswordRegisteredEmail(508),

    // account menu, data migration, Nexon SN and country
    ShowAccountMenu(801),
    /**
     * The 800 block is declared before the 600, 900 and 700 blocks, so declaration order, ordinal
     * and values() do not follow the numbers; compare getValue instead.
     */
    ShowDataBackup(802),
    ShowDataRestore(803),
    GetMGToken(804),
    Migration(805),
    GetNexonSN(806),
    GetCountryFromServer(807),
    LoadLocatedCountry(808),

    // web, board and banners
    ShowNotice(601),
    ShowCommunity(602),
    ShowCustomWeb(603),
    CloseCustomWeb(604),
    GoCustomWebUrl(605),
    InAppWebView(606),
    CloseWeb(607),
    ShowOfferwall(608),
    BannerClick(609),
    BannerClosed(610),
    EndingBannerClick(611),
    EndingBannerClosed(612),
    EndingBannerExit(613),
    SchemeAction(614),
    FetchDeferredAppLink(615),

    // promotion and plate
    GetBanners(901),
    GetEndingBanner(902),
    GetPromotion(903),
    ShowPromotion(904),
    ShowPlate(905),

    // game platform
    ConnectGamePlatform(701),
    DisconnectGamePlatform(702),
    LogoutGamePlatform(703),
    GameServiceScreen(704),
    UnlockAchievementImmediate(705),
    IncrementAchievementImmediate(706),
    SetStepsAchievementImmediate(707),
    LoadAchievementData(708),
    SubmitScoreImmediate(709),
    LoadCurrentPlayerScore(710),
    ScreenCapture(711),
    GetPlayerStats(712),

    // billing and ads
    BillingRequestProducts(1001),
    BillingPayment(1002),
    BillingFinish(1003),
    BillingRestore(1004),
    BillingSimulatePromoPayment(1005),
    /**
     * 1011 leaves a gap after the billing tags.
     */
    GetAdvertisingId(1011);

    /**
     * The number reported to hosts; it is unique across the constants, though nothing here looks a
     * tag up by it.
     */
    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Connect and disconnect reach these only for the types NXPSNSManager.getSnsProvider takes. */
    public static int getSnsConnectCodeFromSnsType(int snsType) {
        // 6 (Facebook) gives 202 and 7 (Twitter) gives 203; Google's 8 and an unknown 99 both give
        // 201.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType)) {
            case LoginTypeFaceBook:
                return SNSConnectFacebook.value;
            case LoginTypeTwitter:
                return SNSConnectTwitter.value;
            default:
                return SNSConnect.value;
        }
    }

    public static int getSNSDisconnectCodeFromSnsType(int snsType) {
        // Same pattern for disconnect: 6 gives 212, 7 gives 213, and anything else gives 211.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType)) {
            case LoginTypeFaceBook:
                return SNSDisconnectFacebook.value;
            case LoginTypeTwitter:
                return SNSDisconnectTwitter.value;
            default:
                return SNSDisconnect.value;
        }
    }

    public static int getSnsUserInfoCodeFromSnsType(int snsType) {
        // Four types have their own tag: 6 gives 222, 7 gives 223, 8 gives 224 and 12 (VKontakte)
        // gives 225; Naver's 10 and unknown numbers give 221.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType)) {
            case LoginTypeFaceBook:
                return GetSNSUserInfoFacebook.value;
            case LoginTypeTwitter:
                return GetSNSUserInfoTwitter.value;
            case LoginTypeGoogle:
                return GetSNSUserInfoGoogle.value;
            case LoginTypeVKontakte:
                return GetSNSUserInfoVKontakte.value;
            default:
                return GetSNSUserInfo.value;
        }
    }
}
