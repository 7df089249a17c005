package com.appsflyer.plugin;

/**
 * A bridge that hands the script to the engine's own thread.
 */
public abstract class a_2 extends BaseJsBridge {

    protected abstract boolean K(String callScript, String param);

    @Override
    protected boolean sendToGame(String eventName, String result) {
        return K(eventName, result);
    }
}
