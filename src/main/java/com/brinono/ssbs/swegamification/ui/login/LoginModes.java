/*
 * Names the three login screens that LoginFragment switches between.
 */
package com.brinono.ssbs.swegamification.ui.login;

public enum LoginModes {
    LOGIN_CHOICE, LOGIN_SSO, LOGIN_GAME
}
