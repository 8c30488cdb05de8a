/*
 * Three product kinds as plain constants with no payload. getEntries returns an EnumEntries list
 * that the static block builds once from values(), in declaration order.
 */
package com.renrilin.advantage.dealer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ProductType {
    MY_AIR,
    MY_LIGHTS,
    MY_PLACE;

    @NotNull
    public static EnumEntries<ProductType> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES;

    static {
        ProductType[] $values = values();
        $ENTRIES = EnumEntriesKt.enumEntries($values);
    }
}
