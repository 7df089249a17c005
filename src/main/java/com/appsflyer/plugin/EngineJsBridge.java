/*
 * Maps sendToGame onto evalScript, passing the event name as the script to call and the result as
 * its parameter.
 */
package com.appsflyer.plugin;

/**
 * A bridge that hands the script to the engine's own thread.
 */
public abstract class EngineJsBridge extends BaseJsBridge {

    protected abstract boolean evalScript(String callScript, String param);

    @Override
    protected boolean sendToGame(String eventName, String result) {
        return evalScript(eventName, result);
    }
}
