// Stand-in for the host server's API.
package com.inet.usersandgroups.api.user;

import java.util.concurrent.CountDownLatch;

/**
 * Knows the user signed in on each thread, and whether it has started.
 */
public class UserManager
{
    private static final UserManager INSTANCE = new UserManager();

    private final ThreadLocal<UserAccount> current = new ThreadLocal<>();

    private final CountDownLatch ready = new CountDownLatch( 1 );

    public static UserManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the account signed in on this thread, null when nobody is
     */
    public UserAccount getCurrentUserAccount()
    {
        return current.get();
    }

    /**
     * Signs the account in on this thread; null signs out.
     */
    public void setCurrentUserAccount( UserAccount account )
    {
        current.set( account );
    }

    /**
     * Marks the user manager as started.
     */
    public void setReady()
    {
        ready.countDown();
    }

    /**
     * Returns once the user manager has started.
     */
    public void awaitReady() throws InterruptedException
    {
        ready.await();
    }
}
