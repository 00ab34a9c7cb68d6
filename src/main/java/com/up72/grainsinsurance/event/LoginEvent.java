/*
 * Signals a change in login status; isLogin carries the new state.
 */
package com.up72.grainsinsurance.event;

public class LoginEvent {

    public boolean isLogin = false;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
