/*
 * Fluent holder for restore parameters: service payload, meta and character id. createRestoreInfo
 * turns it into the platform's RestoreInfo with a user id supplied at that point.
 */
package kr.co.callalin.npaccount.billing;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.billing.RestoreInfo;

import org.json.JSONObject;

public class NXPRestoreInfo
{
	private JSONObject servicePayload;

	private JSONObject meta;

	private String characterId;

	public NXPRestoreInfo setServicePayload(JSONObject servicePayload)
	{
		this.servicePayload = servicePayload;
		return this;
	}

	public NXPRestoreInfo setMeta(JSONObject meta)
	{
		this.meta = meta;
		return this;
	}

	public NXPRestoreInfo setCharacterId(String characterId)
	{
		this.characterId = characterId;
		return this;
	}

	public JSONObject getServicePayload()
	{
		return this.servicePayload;
	}

	public JSONObject getMeta()
	{
		return this.meta;
	}

	public String getCharacterId()
	{
		return this.characterId;
	}

	/**
	 * Unlike the payment builder, the user id goes into the RestoreInfo constructor and the other
	 * fields follow through setters, nulls included.
	 */
	public RestoreInfo createRestoreInfo(String userId)
	{
		return new RestoreInfo(userId).setServicePayload(servicePayload)
			.setMeta(meta)
			.setCharacterId(characterId);
	}

	@Override
	public String toString()
	{
		// Serializes this object's fields to JSON through NXJsonUtil instead of joining them by
		// hand.
		return NXJsonUtil.toJsonString(this);
	}
}
