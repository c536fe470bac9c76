/*
 * Numbers nine game and ad event kinds from 0 to 8, and finds a kind by its number through a map
 * built once when the enum loads.
 */
package sdk.event;

import java.util.HashMap;
import java.util.Map;

public enum EventType {
    adButtonClick(0),
    adShow(1),
    adShowEnd(2),
    levelUp(3),
    startPlay(4),
    endPlay(5),
    getCoins(6),
    costCoins(7),
    gameInitInfo(8);

    public final static Map<Integer, EventType> map = new HashMap<>();

    static {
        for (EventType i : EventType.values()) {
            map.put(i.value, i);
        }
    }

    public static EventType fromValue(int value) {
        // An unknown number such as 9 yields null.
        return map.containsKey(value) ? map.get(value) : null;
    }

    public final int value;
    public int getValue() { return value; }
    EventType (int value) { this.value = value; }
}
