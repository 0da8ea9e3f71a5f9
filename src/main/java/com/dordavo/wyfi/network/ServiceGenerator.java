/*
 * Exposes the base class's service factory through this subclass, passing context, interface and
 * base URL through unchanged.
 */
package com.dordavo.wyfi.network;

import android.content.Context;

public class ServiceGenerator extends BaseServiceGenerator {

    public static <S> S createService(Context ctx, Class<S> serviceClass, String apiBaseUrl) {
        return BaseServiceGenerator.createService(ctx, serviceClass, apiBaseUrl);
    }
}
