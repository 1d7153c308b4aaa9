package com.zenrelix.callu;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class ClientHolder {

    static DbxClientV2 client;

    /**
     * Returns the client; init must have been called first.
     */
    public static DbxClientV2 getClient(){
        if (client == null){
            throw new IllegalStateException("Client not initialized.");
        }

        return client;
    }

    /**
     * Only the first call builds the client. Later calls, even with a different appId, change
     * nothing until unlinking clears it.
     */
    public static void init(String appId)
    {
        if(client == null) {
            DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("ID");
            builder.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()));
            DbxRequestConfig parameter = builder.build();

            client = new DbxClientV2(parameter, appId);
        }
    }

}
