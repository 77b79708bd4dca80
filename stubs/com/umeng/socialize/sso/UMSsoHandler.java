/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): the sign-in to a platform
 * through its own client app. No platform client is installed here, so none signs in.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
}
