/*
 * Exposes one eagerly created, stateless instance through INSTANCE; the private constructor blocks
 * others.
 */
package buildconfig;

import org.jetbrains.annotations.NotNull;

public final class ComponentHolder {
    @NotNull
    public static final ComponentHolder INSTANCE;

    static {
        INSTANCE = new ComponentHolder();
    }

    private ComponentHolder() {
    }
}
