package com.peldalin.selfplatform;

import android.app.Application;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.stubs.gateway.GatewayServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the gateway stand-in (stubs/java, GatewayServer) listening on the app's gwi_url, back at its seed
 * (stubs/gateway/seed.json), and GlobalSettings initialised with the test application.
 */
public final class TestGateway {

    private TestGateway() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        GatewayServer.start(app.getString(R.string.gwi_url));
        GatewayServer.reset();
        GlobalSettings.INSTANCE.init(app);
        return app;
    }
}
