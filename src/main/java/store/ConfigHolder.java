/*
 * Eagerly created singleton whose public response field stays null until some other code assigns
 * it.
 */
package store;

import net.welrolor.ConfigResponse;

/**
 * The player's items and flags as the game's server last sent them.
 */
public class ConfigHolder {

    private static final ConfigHolder instance = new ConfigHolder();
    public ConfigResponse.ConfigDetail response;

    public static ConfigHolder getInstance() {
        return instance;
    }
}
