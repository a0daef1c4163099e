/*
 * Single-method factory that ProfileManager calls to build the active IProfile.
 */
package com.evlenor.ecloud.http.profile;

public interface IProfileFactory {

    IProfile createProfile();
}
