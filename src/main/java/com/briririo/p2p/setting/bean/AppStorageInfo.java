/*
 * Holds one storage partition's capacities in megabytes, its type, index, mount status and default
 * and selected flags, and carries them across Android Parcels. The Parcel constructor,
 * readFromParcel and writeToParcel share one fixed field order, so a change to one must be
 * mirrored in the other two. The selected flag never goes into a parcel. The format helpers turn
 * megabyte counts into gigabyte strings with two decimals.
 */
package com.briririo.p2p.setting.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import app.memorycard.MemoryCardPartitionStatus;

public class AppStorageInfo implements Parcelable {
    /**
     * 总容量(M)
     */
    public int total;
    /**
     * 空闲容量(M)
     */
    public int free;
    /**
     * 已使用容量(M)
     */
    public int used;
    /**
     * 存储类型
     */
    public int storageType;
    /**
     * 存储索引
     */
    public int storageIndex;
    /**
     * Defaults to the mount-OK code. The parcel format carries it after the defaultStorage byte.
     */
    public int status = MemoryCardPartitionStatus.MEMORY_CARD_PARTITION_STATUS_MOUNT_OK.code;

    /**
     * 是否是默认存储
     */
    public boolean defaultStorage;

    /**
     * Not written to or read from a parcel and not part of equals or hashCode, so it is false
     * again after a parcel round trip.
     */
    public boolean selected;

    /**
     * Divides megabytes by 1024 and rounds to two decimals with HALF_EVEN; for example free = 1536
     * gives 1.5, printed as "1.50G".
     */
    public String getFreeFormatStr() {
        return BigDecimal.valueOf((float) (free / 1024F)).setScale(2, RoundingMode.HALF_EVEN).toString() + "G";
    }

    public String getTotalFormatStr() {
        return BigDecimal.valueOf((float) (total / 1024F)).setScale(2, RoundingMode.HALF_EVEN).toString() + "G";
    }

    /**
     * Computes used space as total minus free and does not read the used field; for example total
     * = 4096 and free = 1024 give 3072 / 1024 = 3, printed as "3.00G".
     */
    public String getUsedFormatStr() {
        return BigDecimal.valueOf((float) ((total - free) / 1024F)).setScale(2, RoundingMode.HALF_EVEN).toString() + "G";
    }

    /**
     * Read order must match writeToParcel exactly: total, free, used, storageType, storageIndex,
     * then the defaultStorage byte, then status.
     */
    public AppStorageInfo(Parcel in) {
        total = in.readInt();
        free = in.readInt();
        used = in.readInt();
        storageType = in.readInt();
        storageIndex = in.readInt();
        defaultStorage = in.readByte() != 0;
        status = in.readInt();
    }

    @Override
    public String toString() {
        return "AppStorageInfo{" +
                "total=" + total +
                ", free=" + free +
                ", used=" + used +
                ", storageType=" + storageType +
                ", storageIndex=" + storageIndex +
                ", defaultStorage=" + defaultStorage +
                '}';
    }

    /**
     * Compares the five capacity and location ints plus status; defaultStorage and selected are
     * not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || AppStorageInfo.class != o.getClass()) {
            return false;
        }
        AppStorageInfo that = (AppStorageInfo) o;
        return total == that.total
                && free == that.free
                && used == that.used
                && storageType == that.storageType
                && storageIndex == that.storageIndex
                && status == that.status
                ;
    }

    /**
     * Hashes the same six fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(total, free, used, storageType, storageIndex, status);
    }

    public static final Creator<AppStorageInfo> CREATOR = new Creator<AppStorageInfo>() {
        @Override
        public AppStorageInfo createFromParcel(Parcel in) {
            return new AppStorageInfo(in);
        }

        @Override
        public AppStorageInfo[] newArray(int size) {
            return new AppStorageInfo[size];
        }
    };

    public AppStorageInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance using the same read order as the Parcel constructor.
     */
    public void readFromParcel(Parcel parcel) {
        total = parcel.readInt();
        free = parcel.readInt();
        used = parcel.readInt();
        storageType = parcel.readInt();
        storageIndex = parcel.readInt();
        defaultStorage = parcel.readByte() != 0;
        status = parcel.readInt();
    }

    /**
     * The boolean goes out as one byte, 1 or 0, which both readers turn back into a boolean with
     * != 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(total);
        parcel.writeInt(free);
        parcel.writeInt(used);
        parcel.writeInt(storageType);
        parcel.writeInt(storageIndex);
        parcel.writeByte((byte) (defaultStorage ? 1 : 0));
        parcel.writeInt(status);
    }
}
