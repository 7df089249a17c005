/*
 * Eagerly created singleton holding one mutable Account; getAccount returns the same object as the
 * public field, so writes through either are shared.
 */
package store;

/**
 * The player's account as the game's server last sent it.
 */
public class AccountHolder {

    private static final AccountHolder instance = new AccountHolder();
    public Account account = new Account();

    public static AccountHolder getInstance() {
        return instance;
    }

    public Account getAccount() {
        return account;
    }

    public static class Account {
        public String uid;
    }
}
