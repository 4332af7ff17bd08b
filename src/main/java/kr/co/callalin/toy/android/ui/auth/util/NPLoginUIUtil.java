/*
 * Maps an integer login type to what the login screens show: drawable ids for icons and button
 * selectors, localized labels, and ordering weights. Each method first turns the int into an enum
 * with NXToyLoginType.convertIntLoginTypeToEnumLoginType and then switches on that enum, so every
 * table here must be updated when a login type is added. A type without a case gets a fallback
 * value: -1 for drawables, an empty string for labels and 100 for priorities. sortDisplayPriority
 * applies the weights to a list, reordering the caller's list in place by
 * getDisplayPriorityForIntegrationAccount. The class has no fields, and all its methods are
 * static.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPLoginUIUtil {

    /**
     * Returns the account icon drawable for a login type. The three NX types share one icon, and
     * LoginTypeNaverChannel shares the LoginTypeNaver icon. LoginTypeKakao, LoginTypeMapleId and
     * LoginTypePlayPark have no case here, so they get -1 even though the label methods below name
     * them.
     */
    public static int loginIconType(int type)
    {
        // -1 remains the result whenever no case matches, so a caller must check for it before
        // using the value as a drawable id.
        int return_resourceid = -1;

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(type))
        {
            case LoginTypeFaceBook :
                return_resourceid = R.drawable.btn_account_facebook;
                break;
            case LoginTypeNXCom :
            case LoginTypeNXNet :
            case LoginTypeNXArena :
                return_resourceid = R.drawable.btn_account_nexon;
                break;
            case LoginTypeGoogle :
                return_resourceid = R.drawable.btn_account_google;
                break;
            case LoginTypeTwitter :
                return_resourceid = R.drawable.btn_account_twitter;
                break;
            case LoginTypeNaverChannel :
            case LoginTypeNaver :
                return_resourceid = R.drawable.btn_account_naver;
                break;
            case LoginTypeEmail :
                return_resourceid = R.drawable.btn_account_email;
                break;
            case LoginTypeGuest :
                return_resourceid = R.drawable.btn_account_guest;
                break;
            case LoginTypeGameCenter :
                // LoginTypeGameCenter is the only entry here that maps to a white-variant
                // drawable.
                return_resourceid = R.drawable.btn_account_playgame_white;
                break;
            case LoginTypeVKontakte :
                return_resourceid = R.drawable.btn_account_vkontakte;
                break;
            case LoginTypeApple :
                return_resourceid = R.drawable.btn_account_apple;
                break;
        }

        return return_resourceid;
    }

    /**
     * Returns the localized short name for a login type by passing a string resource id to
     * NXToyLocaleManager.getString. It covers the same types as getLoginTypeButtonDisplayText and
     * returns the same strings, except that LoginTypeGameCenter gets nplogin_type_gamecenter_btn
     * here and nplogin_type_gamecenter_btn2 there.
     */
    public static String getNameFromLoginType(int type)
    {
        // Starts as an empty string, which is what any type without a case gets back.
        String name = "";

        // The manager is fetched once per call, before the switch, and is used only for getString.
        NXToyLocaleManager manager = NXToyLocaleManager.getInstance();
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(type))
        {
            case LoginTypeNXArena :
            case LoginTypeNXCom :
            case LoginTypeNXNet :
                name = manager.getString(R.string.nplogin_type_nexon_btn);
                break;
            case LoginTypeGoogle :
                name = manager.getString(R.string.nplogin_type_gplus_btn);
                break;
            case LoginTypeFaceBook :
                name = manager.getString(R.string.nplogin_type_facebook_btn);
                break;
            case LoginTypeTwitter :
                name = manager.getString(R.string.nplogin_type_twitter_btn);
                break;
            case LoginTypeNaverChannel :
            case LoginTypeNaver :
                name = manager.getString(R.string.nplogin_type_naver_btn);
                break;
            case LoginTypeEmail :
                name = manager.getString(R.string.nplogin_type_email_btn);
                break;
            case LoginTypeGuest :
                name = manager.getString(R.string.nplogin_type_guest_btn);
                break;
            case LoginTypeGameCenter :
                name = manager.getString(R.string.nplogin_type_gamecenter_btn);
                break;
            case LoginTypeVKontakte :
                name = manager.getString(R.string.nplogin_type_vkontakte_btn);
                break;
            case LoginTypeApple :
                name = manager.getString(R.string.nplogin_type_apple_signin_btn);
                break;
            case LoginTypeKakao :
                name = manager.getString(R.string.nplogin_type_kakao_btn);
                break;
            case LoginTypeMapleId:
                name = manager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case LoginTypePlayPark:
                name = manager.getString(R.string.nplogin_type_playpark_btn);
                break;
        }

        return name;
    }

    /**
     * Returns a TPA selector drawable, and only five types have one: LoginTypeFaceBook,
     * LoginTypeGuest, LoginTypeGoogle, LoginTypeNaver and LoginTypeApple. Unlike
     * getLoginSelectorResourceId, this method does not group LoginTypeNaverChannel with
     * LoginTypeNaver, so it gets -1.
     */
    public static int getTPALoginSelectorResourceId(int logintype)
    {
        // Named type but holds a drawable id; -1 means this login type has no TPA selector.
        int type = -1;

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(logintype))
        {
            case LoginTypeFaceBook :
                type = R.drawable.btn_facebook_login_tpa_selector;
                break;
            case LoginTypeGuest :
                type = R.drawable.btn_guest_login_tpa_selector;
                break;
            case LoginTypeGoogle :
                type = R.drawable.btn_google_login_tpa_selector;
                break;
            case LoginTypeNaver :
                type = R.drawable.btn_naver_login_tpa_selector;
                break;
            case LoginTypeApple :
                type = R.drawable.btn_apple_signin_tpa_selector;
                break;
        }

        return type;
    }

    /**
     * Returns the sign-in button selector drawable. It covers exactly the types that loginIconType
     * covers, grouped the same way (the three NX types together, the two Naver types together), so
     * any type with an icon also has a selector.
     */
    public static int getLoginSelectorResourceId(int logintype)
    {
        int type = -1;

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(logintype))
        {
            case LoginTypeFaceBook :
                type = R.drawable.btn_facebook_signin_selector;
                break;
            case LoginTypeTwitter :
                type = R.drawable.btn_twitter_signin_selector;
                break;
            case LoginTypeNXArena :
            case LoginTypeNXCom :
            case LoginTypeNXNet :
                type = R.drawable.btn_nexon_signin_selector;
                break;
            case LoginTypeGoogle :
                type = R.drawable.btn_google_signin_selector;
                break;
            case LoginTypeNaver :
            case LoginTypeNaverChannel:
                type = R.drawable.btn_naver_signin_selector;
                break;
            case LoginTypeGuest :
                type = R.drawable.btn_guest_signin_selector;
                break;
            case LoginTypeVKontakte :
                type = R.drawable.btn_vkontakte_signin_selector;
                break;
            case LoginTypeEmail :
                type = R.drawable.btn_email_signin_selector;
                break;
            case LoginTypeGameCenter :
                type = R.drawable.btn_gamecenter_signin_selector;
                break;
            case LoginTypeApple :
                type = R.drawable.btn_apple_signin_selector;
                break;
        }

        return type;
    }

    /**
     * Returns the sign-in button caption. Most types use an npres_sign_in_* string, but
     * LoginTypeKakao, LoginTypeMapleId and LoginTypePlayPark use the same nplogin_type_*_btn
     * strings that getNameFromLoginType returns, so both methods give identical text for those
     * three.
     */
    public static String getLoginButtonDisplayText(int logintype)
    {
        String returnstring = "";

        NXToyLocaleManager manager = NXToyLocaleManager.getInstance();

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(logintype))
        {
            case LoginTypeFaceBook :
                returnstring = manager.getString(R.string.npres_sign_in_facebook);
                break;
            case LoginTypeTwitter :
                returnstring = manager.getString(R.string.npres_sign_in_twitter);
                break;
            case LoginTypeNaverChannel :
            case LoginTypeNaver :
                returnstring = manager.getString(R.string.npres_sign_in_naver);
                break;
            case LoginTypeNXArena :
            case LoginTypeNXCom :
            case LoginTypeNXNet :
                returnstring = manager.getString(R.string.npres_sign_in_nexon);
                break;
            case LoginTypeGoogle :
                returnstring = manager.getString(R.string.npres_sign_in_google);
                break;
            case LoginTypeGuest :
                returnstring = manager.getString(R.string.npres_sign_in_guest);
                break;
            case LoginTypeVKontakte :
                returnstring = manager.getString(R.string.npres_sign_in_vkontakte);
                break;
            case LoginTypeGameCenter :
                returnstring = manager.getString(R.string.npres_sign_in_gamecenter);
                break;
            case LoginTypeEmail :
                returnstring = manager.getString(R.string.npres_sign_in_email);
                break;
            case LoginTypeApple :
                returnstring = manager.getString(R.string.npres_sign_in_apple);
                break;
            case LoginTypeKakao :
                returnstring = manager.getString(R.string.nplogin_type_kakao_btn);
                break;
            case LoginTypeMapleId:
                returnstring = manager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case LoginTypePlayPark:
                returnstring = manager.getString(R.string.nplogin_type_playpark_btn);
                break;
        }

        return returnstring;
    }

    /**
     * Returns the label for a login-type button, using the same resource for each type as
     * getNameFromLoginType except for LoginTypeGameCenter.
     */
    public static String getLoginTypeButtonDisplayText(int loginType)
    {
        String returnstring = "";

        NXToyLocaleManager manager = NXToyLocaleManager.getInstance();

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType))
        {
            case LoginTypeFaceBook :
                returnstring = manager.getString(R.string.nplogin_type_facebook_btn);
                break;
            case LoginTypeGoogle :
                returnstring = manager.getString(R.string.nplogin_type_gplus_btn);
                break;
            case LoginTypeTwitter :
                returnstring = manager.getString(R.string.nplogin_type_twitter_btn);
                break;
            case LoginTypeNXArena :
            case LoginTypeNXCom :
            case LoginTypeNXNet :
                returnstring = manager.getString(R.string.nplogin_type_nexon_btn);
                break;
            case LoginTypeNaver :
            case LoginTypeNaverChannel :
                returnstring = manager.getString(R.string.nplogin_type_naver_btn);
                break;
            case LoginTypeEmail :
                returnstring = manager.getString(R.string.nplogin_type_email_btn);
                break;
            case LoginTypeGuest :
                returnstring = manager.getString(R.string.nplogin_type_guest_btn);
                break;
            case LoginTypeGameCenter :
                // The _btn2 resource keeps this LoginTypeGameCenter label separate from the one
                // getNameFromLoginType returns.
                returnstring = manager.getString(R.string.nplogin_type_gamecenter_btn2);
                break;
            case LoginTypeVKontakte :
                returnstring = manager.getString(R.string.nplogin_type_vkontakte_btn);
                break;
            case LoginTypeApple :
                returnstring = manager.getString(R.string.nplogin_type_apple_signin_btn);
                break;
            case LoginTypeKakao :
                returnstring = manager.getString(R.string.nplogin_type_kakao_btn);
                break;
            case LoginTypeMapleId:
                returnstring = manager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case LoginTypePlayPark:
                returnstring = manager.getString(R.string.nplogin_type_playpark_btn);
                break;
        }

        return returnstring;
    }

    /**
     * Returns an ordering weight for a login type, where a smaller number comes first in an
     * ascending comparison. LoginTypeGoogle is 0, so it precedes LoginTypeFaceBook at 1, while
     * LoginTypeApple, LoginTypeGameCenter and LoginTypeGuest sit at the end with 9000, 9998 and
     * 9999. sortDisplayPriority does not use this table.
     */
    public static int getDisplayPriority(int logintype)
    {
        // 100 is the weight for each type without a case, such as LoginTypeNXNet, LoginTypeKakao,
        // LoginTypeMapleId and LoginTypePlayPark. That places them after LoginTypeVKontakte (11)
        // and before LoginTypeApple (9000), even though LoginTypeNXCom and LoginTypeNXArena sit at
        // 3 and 4.
        int Priority = 100;

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(logintype))
        {
            case LoginTypeFaceBook :
                Priority = 1;
                break;
            case LoginTypeTwitter :
                Priority = 2;
                break;
            case LoginTypeNXCom :
                Priority = 3;
                break;
            case LoginTypeNXArena:
                Priority = 4;
                break;
            case LoginTypeNaverChannel :
                Priority = 5;
                break;
            case LoginTypeEmail:
                Priority = 6;
                break;
            case LoginTypeNaver :
                Priority = 10;
                break;
            case LoginTypeVKontakte:
                Priority = 11;
                break;
            case LoginTypeGoogle :
                Priority = 0;
                break;
            case LoginTypeApple :
                Priority = 9000;
                break;

            case LoginTypeGuest:
                Priority = 9999;
                break;
            case LoginTypeGameCenter:
                Priority = 9998;
                break;
        }

        return Priority;
    }

    /**
     * Returns the weights sortDisplayPriority orders by. Compared with getDisplayPriority,
     * LoginTypeFaceBook leads at 0, LoginTypeApple moves up to 3 and LoginTypeTwitter drops to 6.
     * LoginTypeVKontakte moves back to 9000 but still comes before LoginTypeGameCenter and
     * LoginTypeGuest.
     */
    public static int getDisplayPriorityForIntegrationAccount(int logintype)
    {
        // Types with no case get 100, which puts them after LoginTypeEmail (11) and before
        // LoginTypeVKontakte (9000). Since several types can share 100, their order among
        // themselves comes only from the input list.
        int Priority = 100;

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(logintype))
        {
            case LoginTypeFaceBook :
                Priority = 0;
                break;
            case LoginTypeGoogle :
                Priority = 1;
                break;
            case LoginTypeNaver :
                Priority = 2;
                break;
            case LoginTypeNaverChannel :
                Priority = 10;
                break;
            case LoginTypeApple :
                Priority = 3;
                break;
            case LoginTypeNXCom :
                Priority = 4;
                break;
            case LoginTypeNXArena:
                Priority = 5;
                break;
            case LoginTypeTwitter :
                Priority = 6;
                break;
            case LoginTypeVKontakte:
                Priority = 9000;
                break;
            case LoginTypeEmail:
                Priority = 11;
                break;
            case LoginTypeGuest:
                Priority = 9999;
                break;
            case LoginTypeGameCenter:
                Priority = 9998;
                break;
        }

        return Priority;
    }

    /**
     * Sorts the given list of int login types in place, ascending by
     * getDisplayPriorityForIntegrationAccount, and returns nothing. For example, a list holding
     * LoginTypeGuest, LoginTypeEmail and LoginTypeGoogle has weights 9999, 11 and 1, so it ends up
     * as LoginTypeGoogle, LoginTypeEmail, LoginTypeGuest.
     */
    public static void sortDisplayPriority(List<Integer> membershipList) {
        // This log runs before the null check; string concatenation writes a null list as the text
        // "null" rather than throwing.
        ToyLog.d("setMembershipList :" + membershipList);

        // A null list is only logged, and the caller gets no signal that nothing was sorted.
        if (membershipList == null) {
            ToyLog.d("membershipList is null");
        } else if (membershipList.size() >= 2) {
            // Collections.sort is stable, so entries with equal weight, such as two types at the
            // default 100, keep their order from the input.
            Collections.sort(membershipList, new Comparator<Integer>() {
                @Override
                public int compare(Integer loginType1, Integer loginType2) {
                    // The subtraction cannot overflow because every weight lies between 0 and
                    // 9999, so the difference stays within plus or minus 9999. A negative result
                    // puts loginType1 first; for LoginTypeGoogle against LoginTypeEmail it is 1 -
                    // 11 = -10.
                    return getDisplayPriorityForIntegrationAccount(loginType1) - getDisplayPriorityForIntegrationAccount(loginType2);
                }
            });
        }
    }
}
