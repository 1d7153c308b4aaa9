/*
 * Adapts the MoPub SDK to the mediation interface i. Configuration in a(Context, JSONObject) first
 * builds b from the JSON, then builds a from b together with d. Readiness and c() both depend on
 * b. The listener given to a(g_2) is written into a field of d. d exists for the adapter's whole
 * life, so a and that listener share the same d object whichever call comes first. Factory methods
 * pass the adapter itself into each new object they create.
 */
package com.bribetra.sdk.mopub;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.h.g_2;
import com.bribetra.sdk.mediation.e_2;
import com.mopub.common.MoPub;

import org.json.JSONObject;

public class MoPubMediationAdapter implements com.bribetra.sdk.mediation.i {

    /**
     * Package-visible and null until configuration. It is built from b and d, so it cannot exist
     * before b does.
     */
    f a = null;

    private h b = null;
    private e d = new e();
    private l e = new l();

    public MoPubMediationAdapter() {
        // references the MoPub SDK so a missing dependency shows up on construction
        MoPub.class.getSimpleName();
    }

    @Override
    public String b(Context context) {
        return "5.6.0";
    }

    @Override
    public String f() {
        return "MoPub";
    }

    @Override
    public boolean a() {
        return (this.b != null);
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public boolean e() {
        return true;
    }

    @Override
    public void a(Context context, JSONObject object) throws com.bribetra.sdk.d.b.b {
        this.b = new h(object);
        // b is assigned on the line above because it is an argument here. Swapping the two lines
        // would pass the old b, which is null on first configuration.
        this.a = new f(this.b, this.d);
    }

    @Override
    public e_2 c() {
        return this.b;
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
        // d is the same instance later handed to a's constructor, so setting the listener before
        // or after configuration reaches the same object.
        this.d.a = adapterListener;
    }

    @Override
    public com.bribetra.sdk.mediation.b.a a(Activity activity) {
        d res = new d(this);
        res.a(activity);
        return res;
    }

    @Override
    public com.bribetra.sdk.mediation.c.c_2 c(Context context) {
        return new g(this, context);
    }

    @Override
    public com.bribetra.sdk.mediation.d.a b(Activity activity) {
        j res = new j(this);
        res.a(activity);
        return res;
    }

    @Override
    public com.bribetra.sdk.mediation.a.a a(Context context, com.bribetra.sdk.h.c.c_2 request, boolean forExchange) {
        return new b(this, context, request, forExchange);
    }

    @Override
    public com.bribetra.sdk.mediation.e.c_2 g() {
        return this.e;
    }

}
