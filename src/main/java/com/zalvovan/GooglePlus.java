/*
 * Builds a profile from the Google account last signed in on this device and the platform
 * session's player id. It answers through the listener before returning and makes no request to
 * the platform server.
 */
package com.zalvovan;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

/**
 * The GooglePlus channel: the profile of the Google account signed in on this device.
 */
public class GooglePlus {

    public interface RequestMyProfileListener {
        void onRequestMyProfile(Result result, GooglePlusProfile profile);
    }

    /**
     * Immutable. Its constructor is package-private, so only this package creates profiles.
     */
    public static class GooglePlusProfile {
        private final String playerID;
        private final String googlePlusID;
        private final String nickname;
        private final String profileImageURL;

        GooglePlusProfile(String playerID, String googlePlusID, String nickname, String profileImageURL) {
            this.playerID = playerID;
            this.googlePlusID = googlePlusID;
            this.nickname = nickname;
            this.profileImageURL = profileImageURL;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        // The context comes from the activity that ActivityManager holds, and is null until one is
        // set.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ActivityManager.getInstance().getApplicationContext());
        if (account == null) {
            // Without a signed-in account the listener gets INVALID_PARAMETER and a null profile.
            listener.onRequestMyProfile(new Result(Result.INVALID_PARAMETER), null);
            return;
        }
        // An account with no photo gives "" instead of null.
        String imageURL = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        // The player id comes from the platform session; the other three fields come from the
        // Google account.
        listener.onRequestMyProfile(new Result(Result.SUCCESS), new GooglePlusProfile(SessionImpl.getInstance().getPlayerID(),
                account.getId(), account.getDisplayName(), imageURL));
    }
}
