/* Stand-in for okhttputils (com.zhy:okhttputils 2.0.x) GetBuilder: a GET request. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

/**
 * Unlike okhttputils, no addParams; urls go as given.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall() {
            @Override
            protected Request createRequest(Callback<?> callback) {
                return requestBuilder().get().build();
            }
        };
    }
}
