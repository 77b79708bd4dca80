/*
 * Relays HTTP outcomes to the callback given at construction: failures pass the error as is,
 * successes pass access$2700's result for the owner and response.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

// 将请求结果转换后回调给调用方

class b extends HttpClient.ProtoResultCallback {

    final a b;

    final a.a_2 a_4;

    b(final a owner, final a.a_2 cb) {
        b = owner;
        a_4 = cb;
    }

    @Override
    public void onFailed(final HttpClient.HttpStateError error) {
        a_4.a(error);
    }

    @Override
    public void onSuccess(final String data) {
        a_4.a(a.access$2700(b, data));
    }

}
