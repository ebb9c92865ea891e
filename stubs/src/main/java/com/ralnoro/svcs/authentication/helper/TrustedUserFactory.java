/*
 * Stand-in for the outside platform: makes the user context of a user of the settings file by trust of this
 * middle tier, in the domain set (no password; anyone not in the settings file is refused). Where the user
 * service has group logins enabled, a group of the settings file may be given as well.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.services.user.UserServiceInterface;

public class TrustedUserFactory
{
    private final UserServiceInterface userService;
    private String domain;

    public TrustedUserFactory(UserServiceInterface userService)
    {
        this.userService = userService;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public UserContextInterface create(String userId) throws TrustedAuthenticationException
    {
        if (userService == null) {
            throw new TrustedAuthenticationException("no user service");
        }
        boolean groupLogin = userService instanceof UserService && ((UserService) userService).isGroupLoginEnabled();
        UserContextInterface user = UserContext.trusted(userId, domain, groupLogin);
        if (user == null) {
            throw new TrustedAuthenticationException("unknown user " + userId);
        }
        return user;
    }
}
