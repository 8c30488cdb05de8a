package app.memorycard;

/**
 * Names three memory card states, each carrying a fixed integer code from 0 to 2.
 */
public enum MemoryCardStatus {
    MEMORY_CARD_STATUS_NO_FOUND(0),
    MEMORY_CARD_STATUS_USABLE(1),
    MEMORY_CARD_STATUS_EXCEPTION(2);

    public int code;
    MemoryCardStatus(int code) {
        this.code = code;
    }
}
