/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): the sign-in to Sina Weibo.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
