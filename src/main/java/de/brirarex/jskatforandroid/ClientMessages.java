/*
 * Lists the commands the client can send to the server; each constant carries the exact text that
 * goes on the wire, and getMessage returns that text.
 */
package de.brirarex.jskatforandroid;

/**
 * Contains all messages the client sends to the server, each with its wire text
 */
public enum ClientMessages {
    /**
     * Each wire text is the constant name in lower camel case, e.g. ADD_COMPUTER is sent as
     * addComputer, so name() cannot stand in for getMessage().
     */
    ADD_COMPUTER("addComputer"),
    BEREIT("bereit"),
    CHAT_MESSAGE("chatMessage"),
    CHECK_CARD("checkCard"),
    CONTINUE("continue"),
    GET_ACCOUNT_DETAILS("getAccountDetails"),
    GET_SKAT("getSkat"),
    GET_USER_NAMES("getUserNames"),
    GRAND_HAND_JA("grandHandJa"),
    GRAND_HAND_NEIN("grandHandNein"),
    HOER_JA("hoerJa"),
    HOER_NEIN("hoerNein"),
    KICK_PLAYER("kickPlayer"),
    LAUNCH_GAME("launchGame"),
    SAG_CONTRA("sagContra"),
    SAG_JA("sagJa"),
    SAG_NEIN("sagNein"),
    SAG_RE_JA("sagReJa"),
    SAG_RE_NEIN("sagReNein"),
    SCHENK_ANNEHMEN("schenkAnnehmen"),
    SCHENK_INTERESSE("schenkInteresse"),
    SCHENK_JA("schenkJa"),
    SCHENK_NEIN("schenkNein"),
    SKAT_JA("skatJa"),
    SKAT_NEIN("skatNein"),
    SKAT_WEG("skatWeg"),
    TRUMPF("trumpf"),
    WAIT_END("waitEnd");

    private final String message;

    ClientMessages(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
