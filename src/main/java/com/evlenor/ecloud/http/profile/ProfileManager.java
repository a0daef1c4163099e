/*
 * Singleton that caches one IProfile built by the installed factory on first lookup. factory must
 * be set before the first profile or getProfile call. Once built, the cached profile stays even if
 * a new factory is set later.
 */
package com.evlenor.ecloud.http.profile;

public class ProfileManager {
    private IProfileFactory mFactory;
    private IProfile        mProfile;

    public void factory(IProfileFactory factory) {
        mFactory = factory;
    }
    
    public static IProfile profile() {
        return inst.getProfile();
    }
    
    public IProfile getProfile() {
        if (mProfile == null) {
            mProfile = mFactory.createProfile();
        }

        return mProfile;
    }

    private ProfileManager(){}


    public static final ProfileManager inst     = Holder.holder;

    private static final class Holder{
        private static final ProfileManager holder   = new ProfileManager();
    }
}
