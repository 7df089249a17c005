/*
 * The abstract transport that GameCallback calls; true means the event was delivered.
 */
package com.appsflyer.plugin;

/**
 * Sends one event and its result to the game's JavaScript.
 */
public abstract class BaseJsBridge {

    protected abstract boolean sendToGame(String eventName, String result);
}
