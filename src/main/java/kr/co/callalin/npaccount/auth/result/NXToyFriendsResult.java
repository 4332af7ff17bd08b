/*
 * Holds friend and invite user lists for GetFriends. A four-argument constructor takes an explicit
 * request tag, so the same result shape can be used with other tags. The three-argument
 * constructor calls it with the GetFriends tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;

import java.util.List;

public class NXToyFriendsResult  extends NXToyResult {
    public NXToyFriendsResult(int statusCode, String errorCode, String errorMessage) {
        this(statusCode, errorCode, errorMessage, NXToyRequestTag.GetFriends.getValue());
    }

    /**
     * The only constructor here that calls the parent directly; each of the others ends up here.
     */
    public NXToyFriendsResult(int statusCode, String errorCode, String errorMessage, int requestTag) {
        super(statusCode, errorCode, errorMessage, requestTag);
    }

    public NXToyFriendsResult() {
        this(0, "", "");
    }

    public NXToyFriendsResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        /**
         * An int flag rather than a boolean, defaulting to 0.
         */
        public int hasNext;
        /**
         * friends and invites are separate lists of the same user model, and both are null until
         * set.
         */
        public List<NXToyUserInfo> friends;
        public List<NXToyUserInfo> invites;
    }
}
