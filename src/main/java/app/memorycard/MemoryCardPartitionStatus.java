/*
 * Lists four partition mount and format outcomes, each with a fixed integer code from 0 to 3.
 */
package app.memorycard;

public enum MemoryCardPartitionStatus {
    MEMORY_CARD_PARTITION_STATUS_MOUNT_OK(0),
    MEMORY_CARD_PARTITION_STATUS_MOUNT_FAILED(1),
    MEMORY_CARD_PARTITION_STATUS_FMT_ERROR(2),
    MEMORY_CARD_PARTITION_STATUS_ERROR(3);

    public int code;
    MemoryCardPartitionStatus(int code) {
        this.code = code;
    }
}
