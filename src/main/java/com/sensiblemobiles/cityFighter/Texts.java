/*
 * Two fixed level-start messages that share the same help paragraph and differ only in their first
 * sentence, which states whether sound is on or off.
 */
package com.sensiblemobiles.cityFighter;

/**
 * What the level-start screen says.
 */
public final class Texts {

    private static final String help = "Walk right with the right arrow to meet the enemies; up and down change your lane. "
            + "Attack with 1, 3, 7 and 9 or the drawn buttons. Knocked-out enemies and coins score. "
            + "Bonuses give a life or refill your bar, and the last one ends the level. "
            + "Left soft key: play and pause. Right soft key: menu.";

    public static final String soundOnText = "Sound is on. " + Texts.help;

    public static final String soundOffText = "Sound is off. " + Texts.help;
}
