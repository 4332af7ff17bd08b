/*
 * Fluent builder for a purchase request. Callers set the product id in the constructor and chain
 * setters for the optional meta, service payload, item, character and serverless flag.
 * createPaymentInfo then turns it into the platform's PaymentInfo, adding the user id only at that
 * point. The class keeps no other state, and the setters do no validation.
 */
package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.PaymentInfo;

import org.json.JSONObject;

public class NXPPaymentInfo
{
	private String productId;

	private JSONObject meta;

	private JSONObject servicePayload;

	private String itemId;

	private String characterId;

	private boolean isServerless;

	/**
	 * Only the product id is set here. meta, servicePayload, itemId and characterId stay null and
	 * isServerless stays false until their setters run.
	 */
	public NXPPaymentInfo(String productId)
	{
		this.productId = productId;
	}

	public NXPPaymentInfo setProductId(String productId)
	{
		this.productId = productId;
		return this;
	}

	public NXPPaymentInfo setMeta(JSONObject meta)
	{
		this.meta = meta;
		return this;
	}

	public NXPPaymentInfo setServicePayload(JSONObject servicePayload)
	{
		this.servicePayload = servicePayload;
		return this;
	}

	public NXPPaymentInfo setItemId(String itemId)
	{
		this.itemId = itemId;
		return this;
	}

	public NXPPaymentInfo setCharacterId(String characterId)
	{
		this.characterId = characterId;
		return this;
	}

	public NXPPaymentInfo setIsServerless(boolean isServerless)
	{
		this.isServerless = isServerless;
		return this;
	}

	public String getProductId()
	{
		return this.productId;
	}

	public JSONObject getMeta()
	{
		return this.meta;
	}

	public JSONObject getServicePayload()
	{
		return this.servicePayload;
	}

	public String getItemId()
	{
		return this.itemId;
	}

	public boolean isServerless()
	{
		return this.isServerless;
	}

	public String getCharacterId()
	{
		return this.characterId;
	}

	/**
	 * Each call builds a new PaymentInfo keyed by productId, adds userId, then passes every field
	 * on as it is held, including nulls and the same JSONObject references.
	 */
	public PaymentInfo createPaymentInfo(String userId)
	{
		return new PaymentInfo(productId).setUserId(userId)
			.setMeta(meta)
			.setServicePayload(servicePayload)
			.setItemId(itemId)
			.setCharacterId(characterId)
			.setIsServerless(isServerless);
	}

	@Override
	public String toString()
	{
		// Null fields print as "null". JSON fields print as their JSON text through
		// JSONObject.toString.
		return "productId:" + productId + ", meta:" + meta + ", servicePayload:" + servicePayload + ", itemId:" + itemId + ", characterId:" + characterId + ", isServerless:" + isServerless;
	}


}
