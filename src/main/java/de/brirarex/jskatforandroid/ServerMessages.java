package de.brirarex.jskatforandroid;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains all possible Serverresponses without additional data
 *
 */
public enum ServerMessages {
    /**
     * Each constant carries the exact wire text the server sends, and lookups compare that text
     * case-sensitively, so a renamed string silently stops matching.
     */
    ACTIVATE_LAST_STICH_BUTTON("activateLastStichButton"),
    ADD_BOCK_RAMSCH_SYMBOL("addBockRamschSymbol"),
    ALLE_WEG("alleWeg"),
    BUBEN_10ER_EINSORTIEREN("buben10erEinsortieren"),
    CARD_VALIDATED("cardValidated"),
    CLEANUP("cleanup"),
    CLEAR_REIZWERTE("clearReizwerte"),
    DISABLE_LAUNCH("disableLaunch"),
    ENABLE_LAUNCH("enableLaunch"),
    GET_AUTH("getAuth"),
    GET_VERSION("getVersion"),
    GH_JA("gHJa"),
    GH_NEIN("gHNein"),
    GIVE_USER_NAME("giveUserName"),
    HIDE_ALLEINSPIELER("hideAlleinspieler"),
    HIDE_CONTRA("hideContra"),
    HIDE_DRAN_SIGN("hideDranSign"),
    HIDE_JUNGFRAU("hideJungfrau"),
    HIDE_JUNGFRAU_ALL("hideJungfrauAll"),
    HIDE_WAIT_LABEL("hideWaitLabel"),
    IP("ip"),
    KARTE_LEGEN("karteLegen"),
    KICK("kick"),
    KICKED("kicked"),
    /**
     * An user not in your friend list wants to login
     */
    NEW_PLAYER("newPlayer"),
    /**
     * The Authentification failed
     */
    NO_AUTHENTIFICATION("noAuthentification"),
    /**
     * You are not authorized to access this game
     */
    NOT_A_FRIEND("notAFriend"),
    /**
     * Too many sessions are active
     */
    TOO_MANY_SESSIONS("tooManySessions"),
    NOTICE("notice"),
    PLAY_CONTRA_SOUND("playContraSound"),
    PLAY_RE_SOUND("playReSound"),
    RAMSCH("ramsch"),
    REACTION_WARNING("reactionWarning"),
    REIZ_ENDE_0("reizEnde0"),
    REIZ_ENDE_1("reizEnde1"),
    REIZ_ENDE_2("reizEnde2"),
    RESTLICHE_AUGEN_AN("restlicheAugenAn"),
    SAG_0("sag0"),
    SAG_1("sag1"),
    SAG_2("sag2"),
    SET_ID("setId"),
    SHOW_ABRECHNUNGS_BUTTON("showAbrechnungsButton"),
    /**
     * Shows the button if you can declare a Alleinspieler
     */
    SHOW_ALLEINSPIELER("showAlleinspieler"),
    SHOW_CARD("showCard"),
    SHOW_CONTRA("showContra"),
    /**
     * The other player thinks
     */
    SHOW_DENKT("showDenkt"),
    SHOW_GAME("showGame"),
    SHOW_GH_FRAGE("showGHFrage"),
    SHOW_HOER("showHoer"),
    SHOW_JUNGFRAU("showJungfrau"),
    SHOW_LOBBY_ACTIVE("showLobbyActive"),
    SHOW_LOBBY_PASSIVE("showLobbyPassive"),
    SHOW_PKTE("showPkte"),
    SHOW_RE("showRe"),
    SHOW_SAG("showSag"),
    SHOW_SAG_RAMSCH("showSagRamsch"),
    SHOW_SCHENK_FRAGE("showSchenkFrage"),
    SHOW_SCHENK_FRAGE_INTERESSE("showSchenkFrageInteresse"),
    SHOW_SCHENK_FRAGE_MITSPIELER("showSchenkFrageMitspieler"),
    /**
     * You can declare an Alleinspieler and see the skat
     */
    SHOW_SKAT_FRAGE("showSkatFrage"),
    /**
     * You can declare an Alleinspieler and see the skat at Ramsch
     */
    SHOW_SKAT_FRAGE_RAMSCH("showSkatFrageRamsch"),
    /**
     * Set the trumpf
     */
    SHOW_TRUMPF_WAEHLEN("showTrumpfWaehlen"),
    /**
     * Set the trumpf even you are playing by hand
     */
    SHOW_TRUMPF_WAEHLEN_HAND("showTrumpfWaehlenHand"),
    SKAT_0("skat0"),
    SKAT_1("skat1"),
    SKAT_ACCEPTED("skatAccepted"),
    SKAT_DENIED("skatDenied"),
    SKAT_JA("skatJa"),
    SKAT_NEIN("skatNein"),
    SKAT_SCHIEBEN("skatSchieben"),
    START_PLAYER("startPlayer"),
    STOP_WAITING("stopWaiting"),
    TRUMPF("trumpf"),
    UPDATE_LAST_VORHAND("updateLastVorhand"),
    USER_LOST("userLost"),
    VERSION_OUTDATED("versionOutdated"),
    WAIT_OR_END("waitOrEnd"),
    WRONG_PASSWORD("wrongPassword");

    /**
     * Filled once in the static block from values(), so every constant is registered before any
     * lookup can run.
     */
    private static Map<String, ServerMessages> messageTextToEnum = new HashMap<String, ServerMessages>();

    static {
        for (ServerMessages message : values()) {
            // If two constants ever shared a message text, the later one in declaration order
            // would overwrite the earlier in this map.
            messageTextToEnum.put(message.getMessage(), message);
        }
    }

    private final String message;

    ServerMessages(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Gets the enum by a string of the message
     *
     * @param messageContent full message to identify the message
     * @return the enum
     */
    public static ServerMessages getByMsgText(String messageContent) {
        // Returns null for any text not listed here, including messages that carry extra data, so
        // callers must handle null.
        return messageTextToEnum.get(messageContent);
    }
}
