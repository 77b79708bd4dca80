/*
 * Stand-in for the WeChat Open SDK's BaseReq (served by no registry): a request to the WeChat
 * client.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
