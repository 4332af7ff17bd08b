/*
 * Carries the result of a provider sign-in: login type, user id, password as a char array,
 * optional email and business token, plus a withdrawal expiry and gcid that are set after
 * construction. The password is kept as chars so clearPasswordChars can overwrite them. The
 * char-array constructors and copy() duplicate the array so separate holders do not share it.
 * toString serializes to JSON with the password replaced and the email masked.
 */
package com.callalin.platform.auth.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NXPProviderAuthenticationInfo {
	private int loginType;
	private String id;
	private String email;
	private String fbBizToken;
	private Integer withdrawExpiresIn;
	private String gcid;
	private String naverAccessToken;
	private String password;
	private char[] passwordChars;

	public NXPProviderAuthenticationInfo(int loginType, String id, String password) {
		this(loginType, id, password, null);
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email) {
		this(loginType, id, password, email, null);
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email, String fbBizToken) {
		this.loginType = loginType;
		this.id = id;
		this.email = email;
		this.fbBizToken = fbBizToken;

		// Only the characters are stored; the password string itself is not assigned to a field.
		this.passwordChars = password.toCharArray();
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, char[] passwordChars) {
		this(loginType, id, passwordChars, null);
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, char[] passwordChars, String email) {
		this(loginType, id, passwordChars, email, null);
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, char[] passwordChars, String email, String fbBizToken) {
		this.loginType = loginType;
		this.id = id;
		if (passwordChars != null) {
			// A private copy, so zeroing the caller's array afterwards leaves this one intact and
			// vice versa; a null array leaves passwordChars null.
			this.passwordChars = Arrays.copyOf(passwordChars, passwordChars.length);
		}
		this.email = email;
		this.fbBizToken = fbBizToken;
	}

	public int getLoginType() {
		return loginType;
	}

	@NonNull
	public String getId() {
		return id;
	}

	@Nullable
	public char[] getPasswordChars() {
		// The password field takes precedence when non-blank; otherwise the stored array itself is
		// returned, not a copy, so a later clearPasswordChars on this object zeroes what the
		// caller holds.
		return NXStringUtil.isNotBlank(password) ? password.toCharArray() : passwordChars;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	@Nullable
	public String getFbBizToken() {
		return fbBizToken;
	}

	/**
	 * Overwrites every char with '\0' before dropping the reference; a second call finds null and
	 * does nothing.
	 */
	public void clearPasswordChars() {
		if(passwordChars != null) {
			Arrays.fill(passwordChars, '\0');
			passwordChars = null;
		}
	}

	public void setWithdrawExpiresIn(Integer withdrawExpiresIn) {
		this.withdrawExpiresIn = withdrawExpiresIn;
	}

	public Integer getWithdrawExpiresIn() {
		return withdrawExpiresIn;
	}

	public void setGcid(String gcid) {
		this.gcid = gcid;
	}

	public String getGcid() {
		return gcid;
	}

	public NXPProviderAuthenticationInfo copy() {
		char[] copiedPasswordChars = null;

		if (NXStringUtil.isNotEmpty(this.password)) {
			copiedPasswordChars = this.password.toCharArray();
		} else if (this.passwordChars != null) {
			copiedPasswordChars = Arrays.copyOf(this.passwordChars, this.passwordChars.length);
		}

		// withdrawExpiresIn and gcid are not constructor parameters, so they are set on the copy
		// below; the constructor copies the password array once more, leaving this object's array
		// unshared.
		NXPProviderAuthenticationInfo copiedProviderAuthenticationInfo =
				new NXPProviderAuthenticationInfo(this.loginType, this.id, copiedPasswordChars, this.email, this.fbBizToken);
		copiedProviderAuthenticationInfo.setWithdrawExpiresIn(this.withdrawExpiresIn);
		copiedProviderAuthenticationInfo.setGcid(this.gcid);

		return copiedProviderAuthenticationInfo;
	}

	@Override
	@NonNull
	public String toString() {
        Map<String, Object> toStringMap = new HashMap<>();

        toStringMap.put("loginType", this.loginType);
        toStringMap.put("id", this.id);
        // The password is always written as a fixed placeholder; gcid is left out entirely, while
        // fbBizToken is included as it is.
        toStringMap.put("pw", "hidden");
        toStringMap.put("email", NXStringUtil.getMaskedEmail(this.email));
        toStringMap.put("fbBizToken", this.fbBizToken);
        toStringMap.put("withdrawExpiresIn", this.withdrawExpiresIn);

        return NXJsonUtil.toJsonString(toStringMap);
	}

}
