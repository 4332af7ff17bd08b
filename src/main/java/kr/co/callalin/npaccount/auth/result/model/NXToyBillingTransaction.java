/*
 * Models a billing transaction whose state is a numbered enum that Gson reads and writes as its
 * numeric string. The rest of the record is its product and stamp identifiers, a service payload
 * string and an error object. Every field starts with a non-null default, so a new transaction is
 * Initialized with empty strings, an empty JSON object as payload and a fresh error record.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyBillingTransaction extends NXClassInfo {
    
    public static enum State {
        @SerializedName("0")  Initialized(0),
        @SerializedName("2")  PromotionInitialized(2),
        @SerializedName("3")  RecoverInitailzed(3),
        @SerializedName("5")  VendorChecked(5),
        @SerializedName("10") Issued(10),
        @SerializedName("15") VendorPurchased(15),
        @SerializedName("20") Purchased(20),
        @SerializedName("30") Consumed(30),
        @SerializedName("35") PaymentCompleted(35),
        @SerializedName("40") Verified(40),
        @SerializedName("50") Finished(50),
        @SerializedName("93") Canceled(93),
        @SerializedName("99") Failed(99);

        private final int value;
        
        State(int value) { this.value = value; }
        
        public int getValue() {
            return value;
        }

        /**
         * Maps a raw number back to its constant through an explicit switch. Numbers with no
         * constant, such as 1 or 100, return null, so callers must check for null.
         */
        public static State getStateFromValue(int value) {

            State State;

            switch(value) {
                case 0:   State = Initialized;   break;
                case 2:   State = PromotionInitialized;   break;
                case 3:   State = RecoverInitailzed;   break;
                case 5:   State = VendorChecked;   break;
                case 10:  State = Issued;  break;
                case 15:  State = VendorPurchased;  break;
                case 20:  State = Purchased;  break;
                case 30:  State = Consumed;  break;
                case 35:  State = PaymentCompleted;  break;
                case 40:  State = Verified;  break;
                case 50:  State = Finished;  break;
                case 93:  State = Canceled; break;
                case 99:  State = Failed; break;
                default:  State = null; break;
            }

            return State;
        }
    }

    public State                    state           = State.Initialized;
    public String                   productId       = "";
    public String                   stampId         = "";
    public String                   stampToken      = "";
    /**
     * Starts as the text of an empty JSON object rather than an empty string.
     */
    public String                   servicePayload  = "{}";
    public NXToyBillingTransactionError error           = new NXToyBillingTransactionError();
}
