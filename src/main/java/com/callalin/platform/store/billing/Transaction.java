/*
 * Holds one purchase's data as it moves through billing steps, together with its current State and
 * a history of every state value it has entered. Package code builds it through chained setters
 * that return this. The meta, service payload and stamp parameter fields are never null, because
 * their setters replace null with an empty JSONObject and the constructor calls them with null.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction
{
	/**
	 * The numbers increase along the success path, with gaps between them. They are the values
	 * recorded in the state history.
	 */
	public enum State
	{
		Initialized(0),
		PromotionInitialized(2),
		RecoverInitialized(3),

		//Successful StateTransition
		VendorChecked(5),
		Issued(10),
		VendorPurchased(15),
		Purchased(20),
		VendorPreConsumed(29),
		Consumed(30),
		VendorPostConsumed(31),
		PaymentCompleted(35),
		Verified(40),
		Finished(50),

		// Non-recoverable Error
		Canceled(93),
		Failed(99);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The constructor always overwrites this default.
	 */
	private State state = State.Initialized;
	private String productId;
	private String stampId;
	private String stampToken;
	private JSONObject meta;
	private JSONObject servicePayload;
	private ProductInterface product;
	private String payload;
	private String userId;
	private Error error;
	private JSONObject stampParameters;
	private String encryptedUserId;
	/**
	 * Holds state values in the order they were set, with repeats kept. For example, new
	 * Transaction(VendorPurchased) followed by setState(Purchased) gives [15, 20].
	 */
	private ArrayList<Integer> stateTransitions;
	private String purchaseId;
	private String purchaseData;

	/**
	 * Calling setState records the starting state as the first history entry; the direct
	 * assignment before it is then repeated.
	 */
	Transaction(State state) {
		this.state = state;

		setMeta( null );
		setServicePayload( null );
		setStampParameters( null );
		setState( state );
	}

	public State getState() {
		return state;
	}
	public String getProductId()
	{
		return productId;
	}
	public String getStampId()
	{
		return stampId;
	}
	public String getStampToken() {
		return stampToken;
	}
	public String getUserId() {
		return userId;
	}

	public JSONObject getMeta() {
		return meta;
	}
	public String getPurchaseData() {
		return purchaseData;
	}
	/**
	 * This never throws on a null, because the field is always at least an empty object.
	 */
	public String getServicePayloadString() {
		return servicePayload.toString();
	}
	public JSONObject getServicePayload() {
		return servicePayload;
	}
	public ProductInterface getProduct() {
		return product;
	}

	public Error getError() {
		return error;
	}
	public String getPayload() {
		return payload;
	}
	public JSONObject getStampParameters() {
		return stampParameters;
	}
	public String getEncryptedUserId() {
		return encryptedUserId;
	}
	public String getPurchaseId() {
		return purchaseId;
	}

	/**
	 * Every call appends a value, even when the state does not change.
	 */
	Transaction setState(State state) {
		this.state = state;
		if( stateTransitions == null ) {
			stateTransitions = new ArrayList<Integer>();
		}
		stateTransitions.add(state.getValue());
		return this;
	}

	Transaction setProductId(String productId) {
		this.productId = productId;
		return this;
	}
	Transaction setStampId(String stampId) {
		this.stampId = stampId;
		return this;
	}
	Transaction setStampToken(String stampToken) {
		this.stampToken = stampToken;
		return this;
	}
	Transaction setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
		return this;
	}
	Transaction setProduct(ProductInterface product) {
		this.product = product;
		return this;
	}

	/**
	 * Builds an Error from the code; the other overload stores a ready-made Error.
	 */
	Transaction setError(Constants.ErrorCode error)
	{
		this.error = Error.createError(error);
		return this;
	}

	Transaction setError(Error error)
	{
		this.error = error;
		return this;
	}

	Transaction setPayload(String payload) {
		this.payload = payload;
		return this;
	}

	Transaction setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	Transaction setMeta(JSONObject meta) {
		this.meta = meta;
		if (this.meta == null) {
			this.meta = new JSONObject();
		}
		return this;
	}

	Transaction setServicePayload(JSONObject servicePayload) {
		this.servicePayload = servicePayload;
		if (this.servicePayload == null) {
			this.servicePayload = new JSONObject();
		}
		return this;
	}

	Transaction setStampParameters(JSONObject params) {

		this.stampParameters = params;
		if (this.stampParameters == null) {
			this.stampParameters = new JSONObject();
		}
		return this;
	}

	/**
	 * Sets only encryptedUserId, despite the parameter name; userId is left unchanged.
	 */
	Transaction setEncryptedUserId(String userId) {
		this.encryptedUserId = userId;
		return this;
	}

	Transaction setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
		return this;
	}

	/**
	 * Prints the state, ids, stamp token, the three JSON fields, payload, error and state history.
	 * The product, purchase id, purchase data and encrypted user id are not printed.
	 */
	@Override
	public String toString() {
		return  "{" +
			"state:" + state + ", productId:" + productId + ", stampId:" + stampId + ", stampToken:" + stampToken +
				", meta:" + meta + ", servicePayload:" + servicePayload + ", userId:" + userId + ", payload:" + payload + ", stampParameters:" + stampParameters +
				", error:" + error + ", stateTransitionInfo:" + stateTransitions + "}";

	}
}
