package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlays {

    /**
     * Array of attrs used to read the 'theme' attribute.
     */
    private static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};

    /**
     * Array of attrs used to read the 'materialThemeOverlay' attribute.
     */
    private static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    private MaterialThemeOverlays() {
    }

    @StyleRes
    private static int readThemeAttr(
            @NonNull Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        // Index 0 is android:theme and index 1 the Material theme attr, in themeAttrs order.
        int pTheme = a.getResourceId(0, 0);
        int theme = a.getResourceId(1, 0);
        a.recycle();
        // android:theme wins when both are set; 0 means neither is set.
        return pTheme != 0 ? pTheme : theme;
    }

    @StyleRes
    private static int readOverlayAttr(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        // Also consults the default style attr and resource, so a style can supply the overlay.
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int theme = a.getResourceId(0, 0);
        a.recycle();
        return theme;
    }

    /**
     * Creates a new Material themed Context from the given base context and the
     * overlay specified by the given attrs. If the baseContext is already themed
     * with that overlay, it is returned instead.
     *
     * @param baseContext Context to create the themed Context.
     * @param attrs       AttributeSet where the Material Theme overlay should be looked for.
     * @param defStyleAttr Default style theme attribute.
     * @param defStyleRes Default style resource for the theme.
     * @return A Material themed Context, or the baseContext if no overlay was specified
     *         or it already uses the overlay.
     */
    @NonNull
    public static Context createThemedContext(
            @NonNull Context baseContext,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        int overlayThemeResId = readOverlayAttr(baseContext, attrs, defStyleAttr, defStyleRes);
        // Compared by resource id, so a context wrapped with this same overlay is returned as is.
        final boolean isAlreadyThemedContext =
                baseContext instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) baseContext).getThemeResId() == overlayThemeResId;

        // Wrap only when an overlay is set and the context doesn't already use it.
        if (overlayThemeResId != 0 && !isAlreadyThemedContext) {
            Context themedContext = new ContextThemeWrapper(baseContext, overlayThemeResId);
            // Read from baseContext and attrs, not from the new wrapper.
            int pTheme = readThemeAttr(baseContext, attrs);

            if (pTheme != 0) {
                // Applied with force true after the overlay, so the view's own theme overrides
                // matching overlay values.
                themedContext.getTheme().applyStyle(pTheme, true);
            }

            return themedContext;
        }
        return baseContext;
    }
}
