/*
 * Stand-in for the outside platform: the authentication service. The dashboard only holds it; sign-on itself is
 * the user service's logon (com.ralnoro.services.user.UserService).
 */
package com.ralnoro.svcs.authentication.client;

public interface AuthenticationServiceInterface
{
}
