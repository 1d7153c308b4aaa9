package com.zenrelix.callu;

import f.b.a.a0.b;
import f.b.a.f0.a;
import f.b.a.l_2;

public class ClientHolder {

    private static a client;

    /**
     * Returns the client; init must have been called first.
     */
    public static a getClient(){
        if (client == null){
            throw new IllegalStateException("Client not initialized.");
        }

        return client;
    }

    /**
     * Only the first call builds the client. Later calls, even with a different appId, change
     * nothing.
     */
    public static void init(String appId)
    {
        if(client == null) {
            l_2.b builder = l_2.e("ID");
            builder.b(new b(b.f()));
            l_2 parameter = builder.a();

            client = new a(parameter, appId);
        }
    }

}
