/*
 * Adapts the AppNext SDK to the mediation interface i. The adapter reports a fixed version string
 * and the name "AppNext". It counts as ready only after a(Context, JSONObject) has built its
 * configuration object from the given JSON. Each factory method passes the adapter itself into the
 * new object it creates, and the two Activity-based factories also call a(activity) on that object
 * before returning it. The object returned by g() is created along with the adapter, and the same
 * instance is returned on every call.
 */
package com.bribetra.sdk.appnext;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.h.g_2;
import com.bribetra.sdk.mediation.e_2;
import com.appnext.ads.interstitial.Interstitial;

import org.json.JSONObject;

public class AppNextMediationAdapter implements com.bribetra.sdk.mediation.i {

    /**
     * Null until a(Context, JSONObject) runs. a() tests this field for readiness and c() returns
     * it, so c() yields null before configuration.
     */
    private f a = null;
    private i b = new i();

    public AppNextMediationAdapter() {
        // references the AppNext SDK so a missing dependency shows up on construction
        Interstitial.class.getSimpleName();
    }

    @Override
    public String b(Context context) {
        return "2.3.1.471";
    }

    @Override
    public String f() {
        return "AppNext";
    }

    @Override
    public boolean a() {
        return (this.a != null);
    }

    @Override
    public void a(Context context, JSONObject object) throws com.bribetra.sdk.d.b.b {
        // Each call replaces the earlier object. If construction throws, the assignment never
        // happens and the previous value stays.
        this.a = new f(object);
    }

    @Override
    public e_2 c() {
        return this.a;
    }

    @Override
    public boolean d() {
        return false;
    }

    @Override
    public boolean e() {
        return true;
    }

    @Override
    public void a(Context context) {

    }

    @Override
    public com.bribetra.sdk.mediation.c_2 b() {
        return null;
    }

    @Override
    public void a(g_2 adapterListener) {
    }

    @Override
    public com.bribetra.sdk.mediation.b.a a(Activity activity) {
        c_2 res = new c_2(this);
        res.a(activity);
        return res;
    }

    @Override
    public com.bribetra.sdk.mediation.c.c_2 c(Context context) {
        return new e(this, context);
    }

    @Override
    public com.bribetra.sdk.mediation.d.a b(Activity activity) {
        h res = new h(this);
        res.a(activity);
        return res;
    }

    @Override
    public com.bribetra.sdk.mediation.a.a a(Context context, com.bribetra.sdk.h.c.c_2 request, boolean forExchange) {
        return new a(this, context, request, forExchange);
    }

    @Override
    public com.bribetra.sdk.mediation.e.c_2 g() {
        return this.b;
    }

}
